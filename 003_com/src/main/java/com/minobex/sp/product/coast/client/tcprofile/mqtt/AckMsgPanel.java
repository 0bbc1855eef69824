package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Panel of the acknowledgements that carry a packet ID only (PUBACK, PUBREC, PUBREL, PUBCOMP, UNSUBACK). */
public final class AckMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener
{
    private final JPanel fieldsRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final LongTextField packetIdField = new LongTextField(5, false);
    private final RawMsgPanel rawPanel;
    private final byte packetType;
    private final byte flags;

    public AckMsgPanel(TestDataFileRef type, byte flags)
    {
        packetType = (byte) type.getId();
        this.flags = flags;
        rawPanel = new RawMsgPanel(type.getName(), this);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JLabel label = new JLabel("Packet ID");
        StyleUtil.Apply(label);
        fieldsRow.add(label);
        fieldsRow.add(packetIdField);
        packetIdField.setValue(1L);
        add(fieldsRow);
        add(rawPanel);
        setRawMode(false);
    }

    @Override
    public byte getPacketType()
    {
        return packetType;
    }

    @Override
    public MqttMessageInfo getMessageInfo(byte[] msgBytes)
    {
        MqttMessageInfo mmi = new MqttMessageInfo(msgBytes);
        if (mmi.errorMessage == null && mmi.remainingLength != 2)
        {
            mmi.fail("An acknowledgement holds a 2-byte packet ID only");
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
    }

    @Override
    public byte[] getMsgBytes()
    {
        if (rawPanel.isVisible())
        {
            return rawPanel.getRawBytes();
        }
        return MqttCodec.concat(new ArrayList<byte[]>(Arrays.asList(MqttCodec.buildFixedHeader(packetType, flags, 2),
                MqttCodec.encodeUnsignedShort(packetIdField.getLong()))));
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
