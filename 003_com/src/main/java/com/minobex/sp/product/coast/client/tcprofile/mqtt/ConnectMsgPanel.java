/*
 * Edits and decodes an MQTT CONNECT packet as a Swing form: labelled rows of inputs are stacked
 * vertically, and a RawMsgPanel below them takes their place in raw mode. getMsgBytes reads the
 * widgets to build the variable header (protocol name, level, connect flags, keep alive) and the
 * payload, then puts a fixed header in front. setMessageInfo works the other way: it loads a
 * parsed ConnectMessageInfo into the widgets, or hands unparsed data to the raw panel. The check
 * boxes and the raw panel share one listener, actionPerformed, which calls enableFields so that
 * dependent inputs follow their check box. setRawMode is the one switch between the row view and
 * the raw view.
 */
package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Listens to its own user name, password and will check boxes and to the raw panel. The clean
 * session box has no listener because no other widget depends on it.
 */
public final class ConnectMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener {
  private final JLabel            protocolLevelLabel    = new JLabel("Protocol Level");
  /**
   * The id of the selected entry is written as the protocol level byte after the protocol name.
   */
  private final JComboBox<TestDataFileRef>      protocolLevelCombo    = new JComboBox<TestDataFileRef>(MqttCodec.protocolLevels);
  /**
   * The id of the selected entry goes into bits 3 and 4 of the connect flags. setMessageInfo
   * selects by index, so each entry's position is expected to match its QoS value.
   */
  private final JComboBox<TestDataFileRef>      willQosCombo          = new JComboBox<TestDataFileRef>(MqttCodec.QOS_LEVELS);
  private final JCheckBox         cleanSessionCheck     = new JCheckBox("Clean Session");
  private final JCheckBox         willFlagCheck         = new JCheckBox("Will Flag");
  private final JLabel            willQosLabel          = new JLabel("Will QoS");
  private final JCheckBox         willRetainCheck       = new JCheckBox("Will Retain");
  private final JLabel            keepAliveLabel        = new JLabel("Keep Alive");
  /**
   * getMsgBytes reads this through getLong. A null result is sent as a keep alive of 0.
   */
  private final LongTextField     keepAliveField        = new LongTextField(5, false);
  private final JCheckBox         userNameCheck         = new JCheckBox("User Name");
  private final JCheckBox         passwordCheck         = new JCheckBox("Password");
  private final JTextField        userNameField         = new JTextField();
  private final JTextField        passwordField         = new JTextField();
  private final JPanel            userNameRow           = new JPanel();
  private final JPanel            passwordRow           = new JPanel();
  private final JPanel            flagsRow              = new JPanel();
  private final JPanel            protocolRow           = new JPanel();
  private final JPanel            keepAliveRow          = new JPanel();
  private final JPanel            clientIdRow           = new JPanel();
  private final JPanel            willTopicRow          = new JPanel();
  private final JPanel            willMessageRow        = new JPanel();
  private final JLabel            clientIdLabel         = new JLabel("Client ID");
  private final JTextField        clientIdField         = new JTextField();
  private final JLabel            willTopicLabel        = new JLabel("Will Topic");
  private final JTextField        willTopicField        = new JTextField();
  private final JLabel            willMessageLabel      = new JLabel("Will Message");
  private final JTextField        willMessageField      = new JTextField();
          
  /**
   * The panel receives this instance, and actionPerformed compares event sources with
   * rawPanel.actionSource to tell when to leave raw mode.
   */
  private final RawMsgPanel       rawPanel              = new RawMsgPanel("CONNECT", this);

  public ConnectMsgPanel() {
      
      super();
      try {
          // The panel lays its children out top to bottom. Each row is followed by a 5 pixel rigid
          // gap.
          this.setPreferredSize(new Dimension(620, 262));
          this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

          this.add(Box.createRigidArea(new Dimension(50, 5)));
              
              // Every row gets the same sizing: a fixed 20 pixel height through min and max, and a
              // 10000 pixel max width. This lets the vertical BoxLayout stretch rows sideways
              // without growing them taller.
              userNameRow.setPreferredSize(new Dimension(610, 20));
              userNameRow.setMinimumSize(new Dimension(500, 20));
              userNameRow.setMaximumSize(new Dimension(10000, 20));
              userNameRow.setLayout(new BoxLayout(userNameRow, BoxLayout.X_AXIS));
          this.add(userNameRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));
          
              userNameRow.add(Box.createRigidArea(new Dimension(10, 20)));
              
              StyleUtil.Apply(userNameCheck);
              userNameCheck.setPreferredSize(new Dimension(150, 20));
              userNameCheck.setMinimumSize(new Dimension(150, 20));
              userNameCheck.setMaximumSize(new Dimension(150, 20));
              // Toggling this box reaches enableFields through actionPerformed, which enables or
              // disables the user name field.
              userNameCheck.addActionListener(this);
              userNameRow.add(userNameCheck);
              
              StyleUtil.Apply(userNameField);
              userNameRow.add(userNameField);
          
              passwordRow.setPreferredSize(new Dimension(610, 20));
              passwordRow.setMinimumSize(new Dimension(500, 20));
              passwordRow.setMaximumSize(new Dimension(10000, 20));
              passwordRow.setLayout(new BoxLayout(passwordRow, BoxLayout.X_AXIS));
          this.add(passwordRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));
          
              passwordRow.add(Box.createRigidArea(new Dimension(10, 20)));
              
              StyleUtil.Apply(passwordCheck);
              passwordCheck.setPreferredSize(new Dimension(150, 20));
              passwordCheck.setMinimumSize(new Dimension(150, 20));
              passwordCheck.setMaximumSize(new Dimension(150, 20));
              // As with the user name box, this listener keeps the password field's enabled state
              // in step with the check.
              passwordCheck.addActionListener(this);
              passwordRow.add(passwordCheck);

              StyleUtil.Apply(passwordField);
              passwordRow.add(passwordField);
              
              flagsRow.setPreferredSize(new Dimension(610, 20));
              flagsRow.setMinimumSize(new Dimension(500, 20));
              flagsRow.setMaximumSize(new Dimension(10000, 20));
              flagsRow.setLayout(new BoxLayout(flagsRow, BoxLayout.X_AXIS));
          this.add(flagsRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              flagsRow.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(cleanSessionCheck);
              cleanSessionCheck.setPreferredSize(new Dimension(300, 20));
              cleanSessionCheck.setMinimumSize(new Dimension(300, 20));
              cleanSessionCheck.setMaximumSize(new Dimension(300, 20));
              flagsRow.add(cleanSessionCheck);
              
              StyleUtil.Apply(willFlagCheck);
              willFlagCheck.setPreferredSize(new Dimension(100, 20));
              // This listener drives the enabled state of the will QoS, will retain, will topic
              // and will message controls.
              willFlagCheck.addActionListener(this);
              flagsRow.add(willFlagCheck);
              
              protocolRow.setPreferredSize(new Dimension(610, 20));
              protocolRow.setMinimumSize(new Dimension(500, 20));
              protocolRow.setMaximumSize(new Dimension(10000, 20));
              protocolRow.setLayout(new BoxLayout(protocolRow, BoxLayout.X_AXIS));
          this.add(protocolRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              protocolRow.add(Box.createRigidArea(new Dimension(10, 20)));
              
              StyleUtil.Apply(protocolLevelLabel);
              protocolLevelLabel.setPreferredSize(new Dimension(150, 20));
              protocolLevelLabel.setMinimumSize(new Dimension(150, 20));
              protocolLevelLabel.setMaximumSize(new Dimension(150, 20));
              protocolRow.add(protocolLevelLabel);

              StyleUtil.Apply(protocolLevelCombo);
              protocolLevelCombo.setPreferredSize(new Dimension(100, 20));
              protocolLevelCombo.setMinimumSize(new Dimension(100, 20));
              protocolLevelCombo.setMaximumSize(new Dimension(100, 20));
              protocolRow.add(protocolLevelCombo);
              
              // The 60 pixel gap lines the will QoS label up with the will retain box in the next
              // row. Both start at 10 + 150 + 100 + 60 = 320 pixels.
              protocolRow.add(Box.createRigidArea(new Dimension(60, 20)));
              
              StyleUtil.Apply(willQosLabel);
              willQosLabel.setPreferredSize(new Dimension(105, 20));
              willQosLabel.setMinimumSize(new Dimension(105, 20));
              willQosLabel.setMaximumSize(new Dimension(105, 20));
              protocolRow.add(willQosLabel);
              
              StyleUtil.Apply(willQosCombo);
              willQosCombo.setPreferredSize(new Dimension(185, 20));
              willQosCombo.setMinimumSize(new Dimension(185, 20));
              willQosCombo.setMaximumSize(new Dimension(185, 20));
              protocolRow.add(willQosCombo);


              // The glue takes up extra width so the fixed-size widgets stay at the left.
              protocolRow.add(Box.createHorizontalGlue());

              keepAliveRow.setPreferredSize(new Dimension(610, 20));
              keepAliveRow.setMinimumSize(new Dimension(500, 20));
              keepAliveRow.setMaximumSize(new Dimension(10000, 20));
              keepAliveRow.setLayout(new BoxLayout(keepAliveRow, BoxLayout.X_AXIS));
          this.add(keepAliveRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              keepAliveRow.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(keepAliveLabel);
              keepAliveLabel.setPreferredSize(new Dimension(150, 20));
              keepAliveLabel.setMinimumSize(new Dimension(150, 20));
              keepAliveLabel.setMaximumSize(new Dimension(150, 20));
              keepAliveRow.add(keepAliveLabel);
              
              StyleUtil.Apply(keepAliveField);
              keepAliveField.setPreferredSize(new Dimension(100, 20));
              keepAliveField.setMinimumSize(new Dimension(100, 20));
              keepAliveField.setMaximumSize(new Dimension(100, 20));
              keepAliveRow.add(keepAliveField);

              keepAliveRow.add(Box.createRigidArea(new Dimension(60, 20)));
              
              StyleUtil.Apply(willRetainCheck);
              willRetainCheck.setPreferredSize(new Dimension(105, 20));
              willRetainCheck.setMinimumSize(new Dimension(105, 20));
              willRetainCheck.setMaximumSize(new Dimension(105, 20));
              keepAliveRow.add(willRetainCheck);
              
              // As in the protocol row, the glue absorbs spare width to the right of the retain
              // box.
              keepAliveRow.add(Box.createHorizontalGlue());
              
              clientIdRow.setPreferredSize(new Dimension(610, 20));
              clientIdRow.setMinimumSize(new Dimension(500, 20));
              clientIdRow.setMaximumSize(new Dimension(10000, 20));
              clientIdRow.setLayout(new BoxLayout(clientIdRow, BoxLayout.X_AXIS));
          this.add(clientIdRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              clientIdRow.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(clientIdLabel);
              clientIdLabel.setPreferredSize(new Dimension(150, 20));
              clientIdLabel.setMinimumSize(new Dimension(150, 20));
              clientIdLabel.setMaximumSize(new Dimension(150, 20));
              clientIdRow.add(clientIdLabel);
              
              StyleUtil.Apply(clientIdField);
              // The text field has no size limits of its own, so it fills the rest of the row's
              // width.
              clientIdRow.add(clientIdField);
              
              willTopicRow.setPreferredSize(new Dimension(610, 20));
              willTopicRow.setMinimumSize(new Dimension(500, 20));
              willTopicRow.setMaximumSize(new Dimension(10000, 20));
              willTopicRow.setLayout(new BoxLayout(willTopicRow, BoxLayout.X_AXIS));
          this.add(willTopicRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              willTopicRow.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(willTopicLabel);
              willTopicLabel.setPreferredSize(new Dimension(150, 20));
              willTopicLabel.setMinimumSize(new Dimension(150, 20));
              willTopicLabel.setMaximumSize(new Dimension(150, 20));
              willTopicRow.add(willTopicLabel);
              
              StyleUtil.Apply(willTopicField);
              willTopicRow.add(willTopicField);
              
              willMessageRow.setPreferredSize(new Dimension(610, 20));
              willMessageRow.setMinimumSize(new Dimension(500, 20));
              willMessageRow.setMaximumSize(new Dimension(10000, 20));
              willMessageRow.setLayout(new BoxLayout(willMessageRow, BoxLayout.X_AXIS));
          this.add(willMessageRow);
          this.add(Box.createRigidArea(new Dimension(50, 5)));

              willMessageRow.add(Box.createRigidArea(new Dimension(10, 20)));

              StyleUtil.Apply(willMessageLabel);
              willMessageLabel.setPreferredSize(new Dimension(150, 20));
              willMessageLabel.setMinimumSize(new Dimension(150, 20));
              willMessageLabel.setMaximumSize(new Dimension(150, 20));
              willMessageRow.add(willMessageLabel);
              
              StyleUtil.Apply(willMessageField);
              willMessageRow.add(willMessageField);

          // The raw panel sits below all the field rows and starts hidden. setRawMode swaps it
          // with the rows.
          this.add(rawPanel);
          
          this.add(Box.createVerticalGlue());

          // Keep alive defaults to 0. The tooltip gives the range 0 to 65535 because the value is
          // sent in two bytes.
          keepAliveField.setValue(0L);
          keepAliveField.setToolTipText("<html><b>0 &lt= VALUE &lt= 65535</b></html>");
          // The tooltip is only a hint. getMsgBytes sends whatever text is in the field.
          clientIdField.setToolTipText("<html><b>1-23 alphanumeric characters</b></html>");
          
          rawPanel.setVisible(false);
          
      } catch (Exception ex) {
          // A layout failure is printed and construction still completes, leaving the panel partly
          // built.
          ex.printStackTrace();
      }
  }

  @Override
  public final byte getPacketType() {
      // 1 is the MQTT CONNECT type. It is also this panel's index in ControlPacketPanel's list.
      return 1;
  }

  @Override
  public final MqttMessageInfo getMessageInfo(byte[] msgBytes) {
      // All parsing of the bytes happens in ConnectMessageInfo.
      return new ConnectMessageInfo(msgBytes);
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
      final Object source = e.getSource();
      // An event from the raw panel switches back to the field rows before enabled states are
      // refreshed.
      if (source == rawPanel.actionSource) {
          // Leave raw mode and show the field rows again; enableFields() below sets their enabled state
          setRawMode(false);
      }
      enableFields();
  }

  @Override
public final void enableFields() {
      // Disabling a field only greys it out and keeps its text. getMsgBytes decides what to send
      // from the check boxes, not from the enabled state.
      userNameField.setEnabled(userNameCheck.isSelected());
      passwordField.setEnabled(passwordCheck.isSelected());
      willQosLabel.setEnabled(willFlagCheck.isSelected());
      willQosCombo.setEnabled(willFlagCheck.isSelected());
      willRetainCheck.setEnabled(willFlagCheck.isSelected());
      willTopicLabel.setEnabled(willFlagCheck.isSelected());
      // The will text fields copy their label's state rather than the check box, which keeps each
      // label and field in step.
      willTopicField.setEnabled(willTopicLabel.isEnabled());
      willMessageLabel.setEnabled(willFlagCheck.isSelected());
      willMessageField.setEnabled(willMessageLabel.isEnabled());
  }
  
  @Override
  public final JPanel getPanel() {
      return this;
  }

  @Override
  public final byte[] getMsgBytes() {
      // In raw mode the raw panel's bytes are returned as they are, and every form field is
      // ignored.
      if (rawPanel.isVisible()) {
          return rawPanel.getRawBytes();
      }
      // The pieces are collected in order and joined by MqttCodec.concat. The list is reused later
      // for the header and the body.
      ArrayList<byte[]> byteArray = new ArrayList<byte[]>();
      // Protocol name, should be MQTT
      byteArray.add(MqttCodec.encodeString("MQTT"));
      // Protocol Level, as selected in the combo
      final TestDataFileRef pl = (TestDataFileRef)protocolLevelCombo.getSelectedItem();
      // The level id is narrowed to a single byte.
      byteArray.add(new byte[] { (byte)pl.getId() });
      // Build the connect flags field
      byte flags = 0;
      if (userNameCheck.isSelected()) flags |= 0x80;
      if (passwordCheck.isSelected()) flags |= 0x40;
      if (willFlagCheck.isSelected()) {
          flags |= 0x04;
          final TestDataFileRef qs = (TestDataFileRef)willQosCombo.getSelectedItem();
          // The QoS id is shifted into bits 3 and 4, so an id of 1 becomes 0x08 and an id of 2
          // becomes 0x10.
          flags |= (byte)((byte)qs.getId() << 3);
          // Will retain is only set when the will flag is on, because this whole block depends on
          // it.
          if (willRetainCheck.isSelected()) flags |= 0x20;
      }
      if (cleanSessionCheck.isSelected()) flags |= 0x02;
      byteArray.add(new byte[] { flags });
      // Keep alive timer
      final byte[] keepAliveBytes = { 0, 0 };
      // The value is split big-endian and only its low 16 bits are kept. For example, 300 = 0x012C
      // gives bytes 0x01 and 0x2C.
      final Long l = keepAliveField.getLong();
      if (l != null) {
          keepAliveBytes[0] = (byte)((l & 0xFF00L) >> 8);
          keepAliveBytes[1] = (byte)(l & 0x00FFL);
      }
      byteArray.add(keepAliveBytes);
      // Payload...
      // Client Id
      byteArray.add(MqttCodec.encodeString(clientIdField.getText()));
      // If Will was selected above, send Will topic and message
      if (willFlagCheck.isSelected()) {
          byteArray.add(MqttCodec.encodeString(willTopicField.getText()));
          byteArray.add(MqttCodec.encodeString(willMessageField.getText()));
      }
      // If User Name was selected above, Send user name
      if (userNameCheck.isSelected()) {
          byteArray.add(MqttCodec.encodeString(userNameField.getText()));
      }
      // If Password was selected above, Send  password
      if (passwordCheck.isSelected()) {
          byteArray.add(MqttCodec.encodeString(passwordField.getText()));
      }
      // This body holds both the variable header and the payload, and its length is used as the
      // remaining length in the fixed header.
      final byte[] payload = MqttCodec.concat(byteArray);
      final byte[] fixedHeader = MqttCodec.buildFixedHeader((byte)1, (byte)0, payload.length);
      // The list is emptied so it can be reused to join the header in front of the body.
      byteArray.clear();
      byteArray.add(fixedHeader);
      byteArray.add(payload);
      final byte[] msgBytes = MqttCodec.concat(byteArray);
      return msgBytes;
  }

  @Override
  public final void setMessageInfo(MqttMessageInfo mmi) {
      // Data that could not be parsed goes to the raw panel and leaves the form fields untouched.
      if (mmi.rawData != null) {
          rawPanel.showMessageInfo(mmi);
          setRawMode(true);
          return;
      }
      // An info object of any other type without raw data leaves the panel unchanged.
      if (mmi instanceof ConnectMessageInfo) {
          final ConnectMessageInfo connMsgInfo = (ConnectMessageInfo)mmi;
          if (mmi.rawData != null) {
              rawPanel.showMessageInfo(mmi);
              setRawMode(true);
              return;
          }
          // The rows are shown again in case an earlier message left the panel in raw mode.
          setRawMode(false);
          userNameCheck.setSelected(connMsgInfo.userNameFlag);
          passwordCheck.setSelected(connMsgInfo.passwordFlag);
          willFlagCheck.setSelected(connMsgInfo.willFlag);
          // The stored QoS is used directly as the combo index, so it must fall within the range
          // of MqttCodec.QOS_LEVELS.
          willQosCombo.setSelectedIndex(connMsgInfo.willQos);
          willRetainCheck.setSelected(connMsgInfo.willRetain);
          cleanSessionCheck.setSelected(connMsgInfo.cleanSession);
          // The stored keep alive is widened to long for the LongTextField.
          keepAliveField.setValue((long)connMsgInfo.keepAlive);
          clientIdField.setText(connMsgInfo.clientId);
          willTopicField.setText(connMsgInfo.willTopic);
          willMessageField.setText(connMsgInfo.willMessage);
          userNameField.setText(connMsgInfo.userName);
          // Enabled states are not refreshed here. ControlPacketPanel.showMessageBytes calls
          // actionPerformed afterwards, and that path runs enableFields.
          passwordField.setText(connMsgInfo.password);
      }
  }
  
  /**
   * Shows either the eight field rows or the raw panel, never both.
   */
  private void setRawMode(boolean on) {
      userNameRow.setVisible(!on);
      passwordRow.setVisible(!on);
      flagsRow.setVisible(!on);
      protocolRow.setVisible(!on);
      keepAliveRow.setVisible(!on);
      clientIdRow.setVisible(!on);
      willTopicRow.setVisible(!on);
      willMessageRow.setVisible(!on);
      rawPanel.setVisible(on);
  }
}
