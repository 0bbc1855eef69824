package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** Panel of the reserved (invalid) packet types 0 and 15: their bytes can only be edited raw. */
public final class ReservedMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener
{
    private final RawMsgPanel rawPanel;
    private final byte packetType;

    public ReservedMsgPanel(byte packetType)
    {
        this.packetType = packetType;
        rawPanel = new RawMsgPanel("Invalid (" + packetType + ")", this);
        rawPanel.actionSource.setEnabled(false);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(rawPanel);
        rawPanel.showMessageInfo(getMessageInfo(MqttCodec.buildFixedHeader(packetType, (byte) 0, 0)));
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
        mmi.fail("Packet type " + packetType + " is reserved");
        return mmi;
    }

    @Override
    public void setMessageInfo(MqttMessageInfo mmi)
    {
        rawPanel.showMessageInfo(mmi);
    }

    @Override
    public byte[] getMsgBytes()
    {
        return rawPanel.getRawBytes();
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
    }
}
