package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Panel of CONNACK: the session present flag and the return code. */
public final class ConnackMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener
{
    static final TestDataFileRef[] RETURN_CODES = {
        new TestDataFileRef("0 - Connection Accepted", 0),
        new TestDataFileRef("1 - Unacceptable protocol version", 1),
        new TestDataFileRef("2 - Identifier rejected", 2),
        new TestDataFileRef("3 - Server unavailable", 3),
        new TestDataFileRef("4 - Bad user name or password", 4),
        new TestDataFileRef("5 - Not authorized", 5)
    };
    private final JPanel fieldsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JCheckBox sessionPresentCheck = new JCheckBox("Session Present");
    private final JComboBox<TestDataFileRef> returnCodeCombo = new JComboBox<TestDataFileRef>(RETURN_CODES);
    private final RawMsgPanel rawPanel = new RawMsgPanel("CONNACK", this);

    public ConnackMsgPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        fieldsRow.add(sessionPresentCheck);
        fieldsRow.add(new JLabel("Return Code"));
        fieldsRow.add(returnCodeCombo);
        add(fieldsRow);
        add(rawPanel);
        setRawMode(false);
    }

    @Override
    public byte getPacketType()
    {
        return 2;
    }

    @Override
    public MqttMessageInfo getMessageInfo(byte[] msgBytes)
    {
        MqttMessageInfo mmi = new MqttMessageInfo(msgBytes);
        if (mmi.errorMessage == null && (mmi.remainingLength != 2 || (msgBytes[mmi.payloadOffset + 1] & 0xff) >= RETURN_CODES.length))
        {
            mmi.fail("A CONNACK holds the acknowledge flags and a return code of 0 to 5");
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
        sessionPresentCheck.setSelected((mmi.encodedBytes[mmi.payloadOffset] & 0x01) != 0);
        returnCodeCombo.setSelectedIndex(mmi.encodedBytes[mmi.payloadOffset + 1] & 0xff);
    }

    @Override
    public byte[] getMsgBytes()
    {
        if (rawPanel.isVisible())
        {
            return rawPanel.getRawBytes();
        }
        byte[] body = { (byte) (sessionPresentCheck.isSelected() ? 1 : 0), (byte) ((TestDataFileRef) returnCodeCombo.getSelectedItem()).getId() };
        return MqttCodec.concat(new ArrayList<byte[]>(Arrays.asList(MqttCodec.buildFixedHeader((byte) 2, (byte) 0, 2), body)));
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
