package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import javax.swing.JPanel;

/** The editor panel of one MQTT control packet type in the MQTT helper. */
public interface MqttMsgPanelInterface
{
    byte getPacketType();

    /** Reads packet bytes the way this panel's type is laid out. */
    MqttMessageInfo getMessageInfo(byte[] msgBytes);

    /** Shows a read packet (raw when it could not be read). */
    void setMessageInfo(MqttMessageInfo mmi);

    /** The packet built from the fields (or the raw bytes shown). */
    byte[] getMsgBytes();

    void enableFields();

    JPanel getPanel();
}
