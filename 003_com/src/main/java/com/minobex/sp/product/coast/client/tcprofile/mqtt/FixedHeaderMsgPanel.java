/*
 * Editor for control packets that carry only a fixed header. ControlPacketPanel uses it for
 * PINGREQ, PINGRESP and DISCONNECT. In normal mode it shows just an information label, and in raw
 * mode a RawMsgPanel. The packet type comes from the id of the TestDataFileRef passed to the
 * constructor, and getMsgBytes produces a fixed header with remaining length 0 unless raw mode is
 * active.
 */
package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.StyleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FixedHeaderMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener  {
  private final JPanel     headerPanel             = new JPanel();
  private final JLabel     headerLabel             = new JLabel("This message contains a Fixed Header only.");
             
  /**
   * Built in the constructor rather than at the field because it needs the packet type's name.
   */
  private final RawMsgPanel rawPanel;
  private final byte packetType;
  private final byte flags;
  

  public FixedHeaderMsgPanel(TestDataFileRef type, byte flags) {
      super();
      // The type id is narrowed to a byte and later passed to buildFixedHeader.
      packetType = (byte)type.getId();
      this.flags = 0;
      rawPanel = new RawMsgPanel(type.getName(), this);
      try {
          this.setPreferredSize(new Dimension(620, 262));
          this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

          this.add(Box.createRigidArea(new Dimension(50, 5)));
              
              headerPanel.setPreferredSize(new Dimension(610, 20));
              headerPanel.setMinimumSize(new Dimension(500, 20));
              headerPanel.setMaximumSize(new Dimension(10000, 20));
              headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
          this.add(headerPanel);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              headerPanel.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(headerLabel);
              headerLabel.setPreferredSize(new Dimension(300, 20));
              headerLabel.setMinimumSize(new Dimension(300, 20));
              headerLabel.setMaximumSize(new Dimension(300, 20));
              headerPanel.add(headerLabel);              
              headerPanel.add(Box.createHorizontalGlue());
              
          // The raw panel sits below the label row and starts hidden.
          this.add(rawPanel);
          this.add(Box.createVerticalGlue());
          
          rawPanel.setVisible(false);
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  @Override
  public final byte getPacketType() {
      return packetType;
  }

  @Override
  public final MqttMessageInfo getMessageInfo(byte[] msgBytes) {
      // There is no body to decode, so the base info type is enough.
      return new MqttMessageInfo(msgBytes);
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
      final Object source = e.getSource();
      // An event from the raw panel brings the label row back.
      if (source == rawPanel.actionSource) {
          // Leave raw mode and show the header row again
          setRawMode(false);
      }
      enableFields();
  }

  @Override
  public final void enableFields() {
  }
  
  @Override
  public final JPanel getPanel() {
      return this;
  }

  @Override
  public final byte[] getMsgBytes() {
      // In raw mode the raw panel's bytes are returned as they are.
      if (rawPanel.isVisible()) {
          return rawPanel.getRawBytes();
      }
      ArrayList<byte[]> byteArray = new ArrayList<byte[]>();
      // Fixed header only, remaining length 0
      final byte[] fixedHeader = MqttCodec.buildFixedHeader(packetType, flags, 0);
      byteArray.clear();
      byteArray.add(fixedHeader);
      final byte[] msgBytes = MqttCodec.concat(byteArray);
      return msgBytes;
  }

  @Override
  public final void setMessageInfo(MqttMessageInfo mmi) {
      // Raw data switches to the raw view. Anything else shows the label row.
      if (mmi.rawData != null) {
          rawPanel.showMessageInfo(mmi);
          setRawMode(true);
      } else {
          setRawMode(false);
      }
  }
  
  /**
   * Shows either the label row or the raw panel, never both.
   */
  private void setRawMode(boolean on) {
      headerPanel.setVisible(!on);
      rawPanel.setVisible(on);
  }
}
