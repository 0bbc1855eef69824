/*
 * Builds the bytes of an MQTT SUBSCRIBE packet from a Swing form with a packet ID field and a
 * table of topic and requested-QoS rows. The row count is driven three ways: a combo offering 1 to
 * 20, an add button and a remove button. getMsgBytes encodes the table. setMessageInfo fills the
 * form from a decoded SubscribeMessage. When decoding reported an error, it instead swaps the form
 * for a RawMsgPanel, whose bytes are then returned unchanged. The inner table model's row count
 * and the combo selection are kept in step by hand: the combo's listener is detached whenever code
 * moves its selection, and enableFields re-runs after each change.
 */
package com.minobex.sp.product.coast.client.tcprofile.mqtt;

import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The panel is its own listener for the buttons, the combo and table selection, so actionPerformed
 * tells events apart by their source.
 */
public final class SubscribeMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener, ListSelectionListener
{
  /**
   * Header text for the three view columns. Column 0 is a computed row number and has no slot in
   * the stored model rows.
   */
  private static final String[] COLUMN_NAMES =
  {
    "<html><center>#</center></html>",
    "<html><center>Topic</center></html>",
    "<html><center>Requested QoS</center></html>",
  };

  // Main Panels
  private final JPanel packetIdPanel = new JPanel();
  private final JPanel topicControlsPanel = new JPanel();

  // Panel Fields
  private final JLabel packetIdLabel = new JLabel("Packet ID");
  private final LongTextField packetIdField = new LongTextField(5, false);
  private final JLabel numberOfTopicsLabel = new JLabel("Number of Topics");
  private final JScrollPane tableScroll = new JScrollPane();
  private final JButton addButton = new JButton();
  private final JButton removeButton = new JButton();
  /**
   * Holds the strings 1 to 20, so selected index i stands for i + 1 table rows.
   */
  private final JComboBox countCombo;
  private final JTextField topicField = new JTextField();
  /**
   * Editor list for the QoS column. New rows start at the first of these levels.
   */
  private final JComboBox<TestDataFileRef> qosCombo = new JComboBox<>(MqttCodec.QOS_LEVELS);
  private final SubscribeTableModel model = new SubscribeTableModel();
  private final JTable table = new JTable();
  /**
   * Replaces the form when a decoded message carries an error. Whether it is visible decides where
   * getMsgBytes takes its bytes from.
   */
  private final RawMsgPanel messageInfoPanel = new RawMsgPanel("SUBSCRIBE", this);

  public SubscribeMsgPanel()
  {
    String[] itemArray = new String[20];
    for (int i = 0; i < itemArray.length; i++)
    {
      itemArray[i] = String.valueOf(i + 1);
    }
    countCombo = new JComboBox(itemArray);
    countCombo.setMaximumRowCount(20);;

    table.setModel(model);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(true);
    table.setRowSelectionAllowed(true);
    // The remove button depends on a valid selected row, so selection changes re-run enableFields
    // through valueChanged.
    table.getSelectionModel().addListSelectionListener(this);
    table.setRowHeight(18);

    TableColumn col;
    // The row-number column is pinned at 35 pixels.
    col = table.getColumnModel().getColumn(0);
    col.setMaxWidth(35);
    col.setMinWidth(35);
    col.setPreferredWidth(35);
    // Topic column
    col = table.getColumnModel().getColumn(1);
    // Topic cells edit through a plain text field. The QoS column below edits through qosCombo, so
    // its cells hold TestDataFileRef objects, which getQos needs in order to read a level.
    col.setCellEditor(new DefaultCellEditor(topicField));
    // QoS column
    col = table.getColumnModel().getColumn(2);
    col.setPreferredWidth(165);
    col.setMinWidth(150);
    col.setMaxWidth(250);
    col.setCellEditor(new DefaultCellEditor(qosCombo));

    // Do the GUI design
    try
    {
      final SubscribeMsgPanel panel = this;
      panel.setPreferredSize(new java.awt.Dimension(620, 262));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      panel.add(Box.createRigidArea(new Dimension(50, 5)));
      panel.packetIdPanel.setPreferredSize(new java.awt.Dimension(610, 20));
      panel.packetIdPanel.setMinimumSize(new java.awt.Dimension(500, 20));
      panel.packetIdPanel.setMaximumSize(new java.awt.Dimension(10000, 20));
      panel.packetIdPanel.setLayout(new BoxLayout(panel.packetIdPanel, BoxLayout.X_AXIS));

      // Packet ID Panel
      panel.add(panel.packetIdPanel);
      panel.add(Box.createRigidArea(new Dimension(50, 5)));

      panel.packetIdPanel.add(Box.createRigidArea(new Dimension(10, 20)));
      StyleUtil.Apply(panel.packetIdLabel);
      panel.packetIdLabel.setPreferredSize(new java.awt.Dimension(150, 20));
      panel.packetIdLabel.setMinimumSize(new java.awt.Dimension(150, 20));
      panel.packetIdLabel.setMaximumSize(new java.awt.Dimension(150, 20));
      panel.packetIdPanel.add(panel.packetIdLabel);

      StyleUtil.Apply(panel.packetIdField);
      panel.packetIdField.setPreferredSize(new java.awt.Dimension(100, 20));
      panel.packetIdField.setMinimumSize(new java.awt.Dimension(100, 20));
      panel.packetIdField.setMaximumSize(new java.awt.Dimension(100, 20));
      panel.packetIdPanel.add(panel.packetIdField);

      panel.packetIdPanel.add(Box.createHorizontalGlue());

      // The Topic buttons panel
      panel.topicControlsPanel.setPreferredSize(new java.awt.Dimension(610, 20));
      panel.topicControlsPanel.setMinimumSize(new java.awt.Dimension(500, 20));
      panel.topicControlsPanel.setMaximumSize(new java.awt.Dimension(10000, 20));
      panel.topicControlsPanel.setLayout(new BoxLayout(panel.topicControlsPanel, BoxLayout.X_AXIS));

      panel.add(panel.topicControlsPanel);
      panel.add(Box.createRigidArea(new Dimension(50, 5)));

      panel.topicControlsPanel.add(Box.createRigidArea(new Dimension(10, 20)));
      StyleUtil.Apply(panel.addButton);
      panel.addButton.setPreferredSize(new java.awt.Dimension(25, 20));
      panel.addButton.setMinimumSize(new java.awt.Dimension(25, 20));
      panel.addButton.setMaximumSize(new java.awt.Dimension(25, 20));
      panel.addButton.setIcon(Icons.NEW_ICON_16);
      panel.addButton.addActionListener(this);
      panel.topicControlsPanel.add(panel.addButton);

      // The removeButton
      StyleUtil.Apply(panel.removeButton);
      panel.removeButton.setPreferredSize(new java.awt.Dimension(25, 20));
      panel.removeButton.setMinimumSize(new java.awt.Dimension(25, 20));
      panel.removeButton.setMaximumSize(new java.awt.Dimension(25, 20));
      panel.removeButton.setIcon(Icons.REMOVE_ICON_16);
      panel.removeButton.addActionListener(this);
      panel.topicControlsPanel.add(panel.removeButton);

      // The countCombo box
      StyleUtil.Apply(panel.countCombo);
      panel.countCombo.setPreferredSize(new java.awt.Dimension(60, 20));
      panel.countCombo.setMinimumSize(new java.awt.Dimension(60, 20));
      panel.countCombo.setMaximumSize(new java.awt.Dimension(60, 20));
      panel.countCombo.addActionListener(this);
      panel.topicControlsPanel.add(panel.countCombo);

      // The "Number of Topics" label
      panel.topicControlsPanel.add(Box.createRigidArea(new java.awt.Dimension(20, 20)));
      StyleUtil.Apply(panel.numberOfTopicsLabel);
      panel.numberOfTopicsLabel.setPreferredSize(new java.awt.Dimension(150, 20));
      panel.numberOfTopicsLabel.setMinimumSize(new java.awt.Dimension(150, 20));
      panel.numberOfTopicsLabel.setMaximumSize(new java.awt.Dimension(150, 20));
      panel.topicControlsPanel.add(panel.numberOfTopicsLabel);

      // Topics Table Panel
      StyleUtil.Apply(panel.tableScroll);
      panel.tableScroll.setPreferredSize(new java.awt.Dimension(610, 250));
      panel.table.setFont(StyleUtil.MAIN_FONT);
      panel.tableScroll.setViewportView(panel.table);
      panel.add(panel.tableScroll);

      panel.add(panel.messageInfoPanel);

      panel.add(Box.createVerticalGlue());

      // Further, field specific configuration
      packetIdField.setValue( 0L);
      // The tooltip shows the unsigned 16-bit range that encodeUnsignedShort receives the packet
      // ID in.
      packetIdField.setToolTipText("<html><b>" + 0 + " &lt= VALUE &lt= " + 65535 + "</b></html>");

      addButton.setToolTipText("Add a Topic entry");
      removeButton.setToolTipText("Remove the selected Topic entry");

      countCombo.setToolTipText("Set number of Topic entries");

      // The panel starts in form mode. setMessageInfo or the raw panel's action switches between
      // modes later.
      messageInfoPanel.setVisible(false);

      StyleUtil.Apply(topicField);
      StyleUtil.Apply(qosCombo);

      // JComboBox fires an action event on this call even though index 0 is already selected.
      // Because the listener is attached by now, actionPerformed grows the initially empty model
      // to one row and sets the button states.
      countCombo.setSelectedIndex(0);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    Object src;
    // An event from the raw panel's action source returns to the editable form and leaves the
    // table as it was.
    if ((src = e.getSource()) == messageInfoPanel.actionSource)
    {
      setMessageInfoMode(false);
    }
    else if (src == addButton)
    {
      // Commits any open cell edit so a half-typed value reaches the model before the row count
      // changes.
      TableUtil.CompleteEdits(table);
      model.setRowCount(model.getRowCount() + 1);
      // setSelectedIndex fires an action event that would re-enter this method, so the listener is
      // detached while the combo catches up. For example, going from 3 to 4 rows selects index 3,
      // the item 4. The add button is disabled at 20 rows, so the index stays within the combo.
      countCombo.removeActionListener(this);
      countCombo.setSelectedIndex(model.getRowCount() - 1);
      countCombo.addActionListener(this);
    }
    else if (src == removeButton)
    {
      TableUtil.CompleteEdits(table);
      // After the delete the combo follows the new row count; deleting every selected row can
      // empty the table, so one blank row is restored to keep the combo index valid.
      TableUtil.DeleteSelectedRows(table, model);
      if (model.getRowCount() == 0)
        model.setRowCount(1);
      countCombo.removeActionListener(this);
      // Clamped to the combo's last index because setMessageInfo can load more than 20 rows, which
      // the combo cannot show.
      countCombo.setSelectedIndex(Math.min(model.getRowCount(), countCombo.getItemCount()) - 1);
      countCombo.addActionListener(this);
    }
    else if (src == countCombo)
    {
      TableUtil.CompleteEdits(table);
      // Index 0 means one row and index 19 means twenty. Shrinking drops rows from the end.
      model.setRowCount(countCombo.getSelectedIndex() + 1);
    }
    // Runs for every event source, so button states follow the new row count and selection.
    enableFields();
  }

  @Override
  public final void enableFields()
  {
    // Adding stops at 20 rows, the highest count the combo offers.
    addButton.setEnabled(model.getRowCount() < 20);
    // Removal needs at least two rows and a selected row inside the model's range, so this button
    // is disabled when only one row is left.
    removeButton.setEnabled(model.getRowCount() > 1 && table.getSelectedRow() >= 0 && table.getSelectedRow() < model.getRowCount());
  }

  @Override
  public final byte[] getMsgBytes()
  {
    // If displaying an error, then just send those bytes without re-calculating them
    if ( messageInfoPanel.isVisible())
      return messageInfoPanel.getRawBytes();

    // Commits any open edit so the encoded bytes match what the table shows.
    TableUtil.CompleteEdits(table);

    ArrayList<byte[]> bytes = new ArrayList<byte[]>();
    // Encode the packet ID field
    bytes.add(MqttCodec.encodeUnsignedShort(packetIdField.getLong()));
    // Add in all the topics fields, one for each table row
    int count  = model.getRowCount();
    for (int i = 0; i < count; i ++)
    {
      // Each row adds its encoded topic followed by one QoS byte. Two rows, for example, give
      // packet ID, topic1, qos1, topic2, qos2 in that order.
      bytes.add(MqttCodec.encodeString(model.getTopic(i)));
      byte[] qos = { model.getQos(i) };
      bytes.add(qos);
    }
    // Concatenate all the encoded fields
    byte[] payload = MqttCodec.concat(bytes);
    // Now calculate the all the 'remaining length' fixed header bytes, add them to the start of the list.
    byte[] header = MqttCodec.buildFixedHeader((byte) 8, (byte)2, payload.length);
    // The list is reused: it is cleared and refilled as header then payload. This order is needed
    // because the fixed header's remaining length can only be built once the payload length is
    // known. Type 8 with flags 2 is the MQTT SUBSCRIBE fixed header.
    bytes.clear();
    bytes.add(header);
    bytes.add(payload);
    // Put the entire message bytes together and return them
    return MqttCodec.concat(bytes);
  }

  @Override
  public final void setMessageInfo(MqttMessageInfo info)
  {
    // A decoding error takes precedence over the packet type. The raw bytes are shown for editing
    // and the form is hidden.
    if (info.errorMessage != null)
    {
      messageInfoPanel.showMessageInfo(info);
      setMessageInfoMode(true);
      return;
    }

    // An info of any other packet type is ignored, and the form keeps its current contents.
    if (!(info instanceof SubscribeMessage))
      return;

    SubscribeMessage publish = (SubscribeMessage) info;

    if (info.errorMessage != null)
    {
      // Error message and show the message, let the user edit the bytes
      messageInfoPanel.showMessageInfo(info);
      setMessageInfoMode(true);
      return;
    }

    setMessageInfoMode(false);
    packetIdField.setValue( (long) publish.packetId);

    // An empty topic list still yields one blank row, so the model keeps the one-row minimum that
    // the combo's lowest item represents.
    if (publish.topicQosList.size() == 0)
    {
      model.setRowCount(1);
    }
    else
    {
      model.setRowCount(publish.topicQosList.size());
    }

    // These are view column indexes: 1 stores the topic and 2 stores the QOS_LEVELS entry that
    // findTopicQos matches to the decoded QoS value.
    for (int i = 0; i < publish.topicQosList.size(); i++)
    {
      MqttCodec.TopicQos topicQos = publish.topicQosList.get(i);
      model.setValueAt(topicQos.topic, i, 1);
      TestDataFileRef q = MqttCodec.findTopicQos(MqttCodec.QOS_LEVELS, topicQos.qos);
      model.setValueAt(q, i, 2);
    }
    countCombo.removeActionListener(this);
    // More than 20 decoded topics all stay in the model, but the combo index is clamped to its
    // last item. The listener is detached so this selection does not resize the table.
    countCombo.setSelectedIndex(Math.min(model.getRowCount(), countCombo.getItemCount()) - 1);
    countCombo.addActionListener(this);
  }

  private void setMessageInfoMode(boolean showMessageInfo)
  {
    // The three form parts and the raw panel are toggled opposite each other, so exactly one view
    // shows.
    packetIdPanel.setVisible(!showMessageInfo);
    topicControlsPanel.setVisible(!showMessageInfo);
    tableScroll.setVisible(!showMessageInfo);
    messageInfoPanel.setVisible(showMessageInfo);
  }

  @Override
  public final JPanel getPanel()
  {
    return this;
  }

  @Override
  public final byte getPacketType()
  {
    // MQTT SUBSCRIBE packet type, matching the type passed to buildFixedHeader in getMsgBytes.
    return (byte) 8;
  }

  @Override
  public final MqttMessageInfo getMessageInfo(byte[] msgBytes)
  {
    // Decoding is left to SubscribeMessage. setMessageInfo checks the result's errorMessage before
    // using its fields.
    return new SubscribeMessage(msgBytes);
  }

  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    enableFields();
  }


  /**
   * Stores each row as a two-element array of topic and QoS entry. View column c maps to array
   * index c - 1, and column 0 is derived from the row index.
   */
  final class SubscribeTableModel extends TableUtil.DeletableRowsTableModel
  {
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

    public final int getRowCount()
    {
      return rows.size();
    }

    public final boolean isCellEditable(int rowIndex, int colIndex)
    {
      // Row numbers are read-only. The topic and QoS cells can be edited.
      return (colIndex > 0);
    }

    public final int getColumnCount()
    {
      return COLUMN_NAMES.length;
    }

    public final String getColumnName(int column)
    {
      return COLUMN_NAMES[column];
    }

    public final void setValueAt(Object aValue, int rowIndex, int colIndex)
    {
      // Writes to column 0 or to any column past 2 are ignored without error.
      if ((colIndex > 0) && (colIndex <= 2))
      {
        Object[] row = rows.get(rowIndex);
        row[colIndex - 1] = aValue;
      }
    }

    public final Object getValueAt(int rowIndex, int colIndex)
    {
      if (colIndex <= 0)
      {
        // Row numbers are shown 1-based.
        return rowIndex + 1;
      }
      else if ((colIndex > 0) && (colIndex <= 2))
      {
        Object[] objects = rows.get(rowIndex);
        return objects[colIndex - 1];
      }
      return null;
    }

    public final void removeRows(int[] rowArray)
    {
      // Walks the indexes from last to first so that, for ascending indexes, earlier removals do
      // not shift rows still waiting to be removed. rowArray[i] is an int, so this calls the
      // index-based remove.
      for (int i = rowArray.length - 1; i >= 0; i--)
      {
        rows.remove(rowArray[i]);
      }
      // A single data-changed event is fired after all removals.
      fireTableDataChanged();
    }

    public final void setRowCount(int toValue)
    {
      // An unchanged count returns early without firing a table event.
      if (toValue == rows.size())
        return;
      while (toValue > rows.size())
      {
        // New rows get an empty topic and a TestDataFileRef built from the first QoS level.
        rows.add(new Object[] { "", new TestDataFileRef(MqttCodec.QOS_LEVELS[0])});
      }
      while (toValue < rows.size())
      {
        // Shrinking removes rows from the end, so the earliest rows survive.
        rows.remove(rows.size() - 1);
      }
      fireTableDataChanged();
    }

    /**
     * Returns a string representation of the topic at the specified row, or a blank string if it can't be read.
     *
     * @param row  The row which contains the topic
     * @return The topic text of the row, otherwise a blank string
     */
    public final String getTopic(int row)
    {
      String val = "";
      try
      {
        // An out-of-range row throws here. The exception is caught and the blank default is
        // returned.
        Object obj = rows.get(row)[0];
        val = String.valueOf(obj);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return val;
    }

    /**
     * Returns the requested QoS value at the specified row, or 0 if it can't be read.
     *
     * @param row  The row which contains the QoS value
     * @return The QoS value of the row, otherwise 0
     */
    public final byte getQos(int row)
    {
      int val = 0;
      Object val2;
      try
      {
        Object obj = rows.get(row)[1];
        // obj must be of type TestDataFileRef
        if (obj instanceof TestDataFileRef)
        {
          // Any other cell content leaves the value at 0.
          val2 = obj;
          TestDataFileRef ref3 = (TestDataFileRef)val2;
          // The id is narrowed to a byte on return, keeping only its low 8 bits. An id of 2 gives
          // the byte 0x02.
          val = ref3.getId();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return (byte)val;
    }
  }
}
