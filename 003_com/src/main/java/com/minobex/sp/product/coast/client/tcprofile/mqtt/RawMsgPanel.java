package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The bytes of a packet that could not be read into its panel's fields, as editable hex with the
 * reason; actionSource (Edit Fields) tells the owning panel to go back to its fields.
 */
public final class RawMsgPanel extends JPanel
{
    public final JButton actionSource = new JButton("Edit Fields");
    private final JLabel errorLabel = new JLabel();
    private final JTextArea hexArea = new JTextArea(6, 48);

    public RawMsgPanel(String title, ActionListener listener)
    {
        super(new BorderLayout(4, 4));
        setBorder(StyleUtil.CreateTitledBorder(title + " (raw bytes)"));
        setPreferredSize(new Dimension(610, 200));
        errorLabel.setForeground(Color.red);
        hexArea.setLineWrap(true);
        hexArea.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
        actionSource.addActionListener(listener);
        JPanel south = new JPanel(new BorderLayout());
        south.add(actionSource, BorderLayout.EAST);
        add(errorLabel, BorderLayout.NORTH);
        add(new JScrollPane(hexArea), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public void showMessageInfo(MqttMessageInfo mmi)
    {
        errorLabel.setText(mmi.errorMessage == null ? "" : mmi.errorMessage);
        byte[] bytes = mmi.rawData != null ? mmi.rawData : mmi.encodedBytes;
        hexArea.setText(bytes == null ? "" : Hexadecimal.Encode(bytes));
    }

    /** The bytes as edited; the hex that does not parse gives no bytes. */
    public byte[] getRawBytes()
    {
        try
        {
            return Hexadecimal.Decode(hexArea.getText().replaceAll("\\s", ""));
        }
        catch (ParseException e)
        {
            errorLabel.setText("Not hex: " + e.getMessage());
            return new byte[0];
        }
    }
}
