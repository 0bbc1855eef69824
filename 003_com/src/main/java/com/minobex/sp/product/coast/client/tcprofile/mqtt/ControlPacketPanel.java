/*
 * Hosts one message editor per MQTT control packet type and shows the one picked in a combo box,
 * below a fixed header row. The panels list is indexed by packet type, so entry n must handle type
 * n. The combo handler and showMessageBytes both depend on this. showMessageBytes decodes bytes
 * with the matching editor and selects it. getCurrentMsgBytes asks the visible editor to encode
 * its contents.
 */
package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ControlPacketPanel extends JPanel implements ActionListener {
  /**
   * These entries are shared between the combo array and the panel constructors, so each panel's
   * name and type id match its combo entry.
   */
  private static TestDataFileRef pubAckType       = new TestDataFileRef("PUBACK", 4);
  private static TestDataFileRef pubRecType       = new TestDataFileRef("PUBREC", 5);
  private static TestDataFileRef pubRelType       = new TestDataFileRef("PUBREL", 6);
  private static TestDataFileRef pubCompType      = new TestDataFileRef("PUBCOMP", 7);
  private static TestDataFileRef unsubAckType     = new TestDataFileRef("UNSUBACK", 11);
  private static TestDataFileRef pingReqType      = new TestDataFileRef("PINGREQ", 12);
  private static TestDataFileRef pingRespType     = new TestDataFileRef("PINGRESP", 13);
  private static TestDataFileRef disconnectType   = new TestDataFileRef("DISCONNECT", 14);
  /**
   * Each entry's position equals its id, from 0 to 15. This keeps combo indices, packet type
   * values and panels indices aligned.
   */
  private static TestDataFileRef[] packetTypes  = {
      new TestDataFileRef("Invalid (0)", 0),
      new TestDataFileRef("CONNECT", 1),
      new TestDataFileRef("CONNACK", 2),
      new TestDataFileRef("PUBLISH", 3),
      pubAckType,
      pubRecType,
      pubRelType,
      pubCompType,
      new TestDataFileRef("SUBSCRIBE", 8),
      new TestDataFileRef("SUBACK", 9),
      new TestDataFileRef("UNSUBSCRIBE", 10),
      unsubAckType,
      pingReqType,
      pingRespType,
      disconnectType,
      new TestDataFileRef("Invalid (15)", 15)
  };

  /**
   * The panels are added in packet type order in the constructor. Their positions must match the
   * ids in packetTypes.
   */
  private final ArrayList<MqttMsgPanelInterface> panels = new ArrayList<MqttMsgPanelInterface>();
  private final JComboBox<TestDataFileRef> packetTypeCombo = new JComboBox<TestDataFileRef>(packetTypes);
  private final JLabel packetTypeLabel = new JLabel("Control Packet Type");
  /**
   * Stays null until the first combo action installs a panel.
   */
  private MqttMsgPanelInterface currentPanel = null;
  private final JPanel headerPanel = new JPanel();

  public ControlPacketPanel() {
      super();
      try {
          this.setPreferredSize(new Dimension(630, 200));
          this.setLayout(new BorderLayout());
              headerPanel.setPreferredSize(new Dimension(620, 20));
              headerPanel.setMaximumSize(new Dimension(10000, 20));
              headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
          this.add(headerPanel, BorderLayout.NORTH);
              headerPanel.add(Box.createRigidArea(new Dimension(10, 20)));
              StyleUtil.Apply(packetTypeLabel);
              packetTypeLabel.setMinimumSize(new Dimension(150, 20));
              packetTypeLabel.setMaximumSize(new Dimension(150, 20));
              packetTypeLabel.setPreferredSize(new Dimension(150, 20));
              headerPanel.add(packetTypeLabel);
              StyleUtil.Apply(packetTypeCombo);
              packetTypeCombo.setMinimumSize(new Dimension(150, 20));
              packetTypeCombo.setMaximumSize(new Dimension(150, 20));
              packetTypeCombo.setPreferredSize(new Dimension(150, 20));
              // Selecting a type swaps the center panel through actionPerformed.
              packetTypeCombo.addActionListener(this);
              headerPanel.add(packetTypeCombo);
              headerPanel.add(Box.createHorizontalGlue());
          // These adds fill indices 0 to 15 in the same order as packetTypes. Inserting or
          // reordering one would send bytes to the wrong editor.
          panels.add(new ReservedMsgPanel((byte) 0x00));
          panels.add(new ConnectMsgPanel());
          panels.add(new ConnackMsgPanel());
          panels.add(new PublishMsgPanel());
          panels.add(new AckMsgPanel(pubAckType, (byte) 0x00));
          panels.add(new AckMsgPanel(pubRecType, (byte) 0x00));
          // PUBREL is built with fixed-header flags 0x02, the reserved flag value MQTT requires
          // for that packet type. The other acknowledgements use 0.
          panels.add(new AckMsgPanel(pubRelType, (byte) 0x02));
          panels.add(new AckMsgPanel(pubCompType, (byte) 0x00));
          panels.add(new SubscribeMsgPanel());
          panels.add(new SubackMsgPanel());
          panels.add(new UnsubscribeMsgPanel());
          panels.add(new AckMsgPanel(unsubAckType, (byte) 0x00));
          panels.add(new FixedHeaderMsgPanel(pingReqType, (byte) 0x00));
          panels.add(new FixedHeaderMsgPanel(pingRespType, (byte) 0x00));
          panels.add(new FixedHeaderMsgPanel(disconnectType, (byte) 0x00));
          // Type 15 is reserved, like type 0.
          panels.add(new ReservedMsgPanel((byte) 0x0F));
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }
  
  public final String showMessageBytes(byte[] msgBytes) {
      // With no bytes, the CONNECT editor is shown as the default.
      if (msgBytes == null || msgBytes.length == 0) {
          packetTypeCombo.setSelectedIndex(1);
          actionPerformed(new ActionEvent(packetTypeCombo, -1, ""));
          return null;
      }
      // The packet type taken from the bytes is used directly as the index into panels.
      final byte msgType = MqttCodec.packetTypeOf(msgBytes);
      final MqttMsgPanelInterface panel = panels.get(msgType);
      final MqttMessageInfo mmi = panel.getMessageInfo(msgBytes);
      // The editor is loaded before it is shown, so the later enableFields call sees the loaded
      // check box states.
      panel.setMessageInfo(mmi);
      packetTypeCombo.setSelectedIndex(msgType);
      // Calling the handler directly installs the selected panel and refreshes its enabled fields
      // once the combo index is set.
      actionPerformed(new ActionEvent(packetTypeCombo, -1, ""));
      return null;
  }
  
  public final byte[] getCurrentMsgBytes() {
      // Returns null until some panel has been shown.
      if (currentPanel != null) {
          return currentPanel.getMsgBytes();
      }
      return null;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
      final Object source = e.getSource();
      if (source == packetTypeCombo) {
          final int packetType = ((TestDataFileRef)packetTypeCombo.getSelectedItem()).getId();
          // The guard keeps a combo id outside panels from causing an index error.
          if (packetType >= 0 && packetType < panels.size()) {
              if (currentPanel != null) {
                  // The previous editor is removed first, so the CENTER slot holds only one panel.
                  // Reselecting the same type just swaps it for itself.
                  remove(currentPanel.getPanel());
              }
              currentPanel = panels.get(packetType);
              panels.get(packetType).enableFields();
              add(currentPanel.getPanel(), BorderLayout.CENTER);
              // The container is laid out again so the new center panel appears.
              validate();
          }
      }
  }
}
