package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel of PUBLISH: DUP, QoS and RETAIN flags, the topic name, the packet ID (QoS 1 and 2 only)
 * and the application message as text.
 */
public final class PublishMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener
{
    private final JPanel fieldsPanel = new JPanel(new BorderLayout());
    private final JCheckBox dupCheck = new JCheckBox("DUP");
    private final JComboBox<TestDataFileRef> qosCombo = new JComboBox<TestDataFileRef>(MqttCodec.QOS_LEVELS);
    private final JCheckBox retainCheck = new JCheckBox("Retain");
    private final JTextField topicField = new JTextField(20);
    private final LongTextField packetIdField = new LongTextField(5, false);
    private final JTextArea payloadArea = new JTextArea(4, 40);
    private final RawMsgPanel rawPanel = new RawMsgPanel("PUBLISH", this);

    public PublishMsgPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(dupCheck);
        row.add(new JLabel("QoS"));
        row.add(qosCombo);
        row.add(retainCheck);
        row.add(new JLabel("Topic"));
        row.add(topicField);
        row.add(new JLabel("Packet ID"));
        row.add(packetIdField);
        packetIdField.setValue(1L);
        qosCombo.addActionListener(this);
        fieldsPanel.add(row, BorderLayout.NORTH);
        fieldsPanel.add(new JScrollPane(payloadArea), BorderLayout.CENTER);
        add(fieldsPanel);
        add(rawPanel);
        setRawMode(false);
        enableFields();
    }

    private int qos()
    {
        return ((TestDataFileRef) qosCombo.getSelectedItem()).getId();
    }

    @Override
    public byte getPacketType()
    {
        return 3;
    }

    @Override
    public MqttMessageInfo getMessageInfo(byte[] msgBytes)
    {
        MqttMessageInfo mmi = new MqttMessageInfo(msgBytes);
        try
        {
            if (mmi.errorMessage == null && ((mmi.flags >> 1) & 3) == 3)
            {
                mmi.fail("QoS 3 is not allowed");
            }
            else if (mmi.errorMessage == null)
            {
                new MqttCodec.EncodedTopic(msgBytes, mmi.payloadOffset);
            }
        }
        catch (RuntimeException e)
        {
            mmi.fail("Incomplete message or wrong encoded lengths for text fields, unable to fully parse");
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
        byte[] b = mmi.encodedBytes;
        dupCheck.setSelected((mmi.flags & 0x08) != 0);
        qosCombo.setSelectedIndex((mmi.flags >> 1) & 3);
        retainCheck.setSelected((mmi.flags & 0x01) != 0);
        MqttCodec.EncodedTopic topic = new MqttCodec.EncodedTopic(b, mmi.payloadOffset);
        topicField.setText(topic.topic);
        int offset = mmi.payloadOffset + topic.length;
        if (qos() > 0 && offset + 2 <= b.length)
        {
            packetIdField.setValue((long) MqttCodec.decodeUnsignedShort(b, offset));
            offset += 2;
        }
        payloadArea.setText(new String(b, offset, b.length - offset, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] getMsgBytes()
    {
        if (rawPanel.isVisible())
        {
            return rawPanel.getRawBytes();
        }
        ArrayList<byte[]> parts = new ArrayList<byte[]>();
        parts.add(MqttCodec.encodeString(topicField.getText()));
        if (qos() > 0)
        {
            parts.add(MqttCodec.encodeUnsignedShort(packetIdField.getLong()));
        }
        parts.add(payloadArea.getText().getBytes(StandardCharsets.UTF_8));
        byte[] body = MqttCodec.concat(parts);
        byte flags = (byte) ((dupCheck.isSelected() ? 0x08 : 0) | (qos() << 1) | (retainCheck.isSelected() ? 1 : 0));
        parts.clear();
        parts.add(MqttCodec.buildFixedHeader((byte) 3, flags, body.length));
        parts.add(body);
        return MqttCodec.concat(parts);
    }

    @Override
    public void enableFields()
    {
        packetIdField.setEnabled(qos() > 0);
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
        enableFields();
    }

    private void setRawMode(boolean on)
    {
        fieldsPanel.setVisible(!on);
        rawPanel.setVisible(on);
    }
}
