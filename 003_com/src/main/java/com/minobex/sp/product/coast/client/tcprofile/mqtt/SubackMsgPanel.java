package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.common.LongTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Panel of SUBACK: the packet ID and one return code a topic (0, 1, 2 or 128), comma separated. */
public final class SubackMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener
{
    private final JPanel fieldsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final LongTextField packetIdField = new LongTextField(5, false);
    private final JTextField returnCodesField = new JTextField("0", 20);
    private final RawMsgPanel rawPanel = new RawMsgPanel("SUBACK", this);

    public SubackMsgPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        fieldsRow.add(new JLabel("Packet ID"));
        fieldsRow.add(packetIdField);
        fieldsRow.add(new JLabel("Return Codes"));
        fieldsRow.add(returnCodesField);
        packetIdField.setValue(1L);
        add(fieldsRow);
        add(rawPanel);
        setRawMode(false);
    }

    @Override
    public byte getPacketType()
    {
        return 9;
    }

    @Override
    public MqttMessageInfo getMessageInfo(byte[] msgBytes)
    {
        MqttMessageInfo mmi = new MqttMessageInfo(msgBytes);
        if (mmi.errorMessage == null && mmi.remainingLength < 3)
        {
            mmi.fail("A SUBACK holds a packet ID and at least one return code");
        }
        return mmi;
    }

    @Override
    public void setMessageInfo(MqttMessageInfo mmi)
    {
        if (mmi.rawData != null)
        {
            rawPanel.showMessageInfo(mmi);
            setRawMode(true);
            return;
        }
        setRawMode(false);
        packetIdField.setValue((long) MqttCodec.decodeUnsignedShort(mmi.encodedBytes, mmi.payloadOffset));
        StringBuilder codes = new StringBuilder();
        for (int i = mmi.payloadOffset + 2; i < mmi.encodedBytes.length; i++)
        {
            codes.append(codes.length() > 0 ? "," : "").append(mmi.encodedBytes[i] & 0xff);
        }
        returnCodesField.setText(codes.toString());
    }

    @Override
    public byte[] getMsgBytes()
    {
        if (rawPanel.isVisible())
        {
            return rawPanel.getRawBytes();
        }
        String[] codes = returnCodesField.getText().trim().split("\\s*,\\s*");
        byte[] body = new byte[codes.length];
        for (int i = 0; i < codes.length; i++)
        {
            body[i] = (byte) Integer.parseInt(codes[i]);
        }
        byte[] id = MqttCodec.encodeUnsignedShort(packetIdField.getLong());
        return MqttCodec.concat(new ArrayList<byte[]>(Arrays.asList(MqttCodec.buildFixedHeader((byte) 9, (byte) 0, 2 + body.length), id, body)));
    }

    @Override
    public void enableFields()
    {
    }

    @Override
    public JPanel getPanel()
    {
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == rawPanel.actionSource)
        {
            setRawMode(false);
        }
    }

    private void setRawMode(boolean on)
    {
        fieldsRow.setVisible(!on);
        rawPanel.setVisible(on);
    }
}
