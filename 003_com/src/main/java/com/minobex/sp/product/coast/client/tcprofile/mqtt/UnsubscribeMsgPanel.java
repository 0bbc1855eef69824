/*
 * Builds the bytes of an MQTT UNSUBSCRIBE packet from a Swing form with a packet ID field and a
 * one-column table of topics. The table has between 1 and 20 rows, set through a count combo or
 * add and remove buttons. getMsgBytes encodes the packet ID and every topic under a fixed header.
 * setMessageInfo loads a decoded UnsubscribeMessage into the form. When decoding reported an
 * error, it instead shows a RawMsgPanel whose bytes are sent unchanged. The combo selection and
 * the inner model's row count are kept matched by hand, with the combo's listener detached during
 * programmatic selection, and enableFields re-runs after every change.
 */
package com.minobex.sp.product.coast.client.tcprofile.mqtt;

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
 * The panel listens to its own buttons, combo and table selection, and actionPerformed branches on
 * the event source.
 */
public final class UnsubscribeMsgPanel extends JPanel implements MqttMsgPanelInterface, ActionListener, ListSelectionListener
{
  /**
   * Header text for the two view columns. The row-number column is computed and has no stored
   * slot.
   */
  private static final String[] COLUMN_NAMES =
  {
    "<html><center>#</center></html>",
    "<html><center>Topic</center></html>",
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
   * Items 1 to 20, so selected index i means i + 1 topic rows.
   */
  private final JComboBox countCombo;
  private final JTextField topicField = new JTextField();
  private final UnsubscribeTableModel model = new UnsubscribeTableModel();
  private final JTable table = new JTable();
  /**
   * Its visibility switches getMsgBytes between re-encoding the form and returning the raw bytes.
   */
  private final RawMsgPanel messageInfoPanel = new RawMsgPanel("UNSUBSCRIBE", this);

  public UnsubscribeMsgPanel()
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
    // Selection changes feed enableFields, because removal depends on a valid selected row.
    table.getSelectionModel().addListSelectionListener(this);
    table.setRowHeight(18);

    TableColumn col;
    // The row-number column is fixed at 35 pixels.
    col = table.getColumnModel().getColumn(0);
    col.setMaxWidth(35);
    col.setMinWidth(35);
    col.setPreferredWidth(35);
    // Topic column
    col = table.getColumnModel().getColumn(1);
    // Topic cells are edited through topicField. This panel has no QoS column.
    col.setCellEditor(new DefaultCellEditor(topicField));

    // Do the GUI design
    try
    {
      final UnsubscribeMsgPanel panel = this;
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
      // The tooltip gives the unsigned 16-bit range used when the packet ID is encoded.
      packetIdField.setToolTipText("<html><b>" + 0 + " &lt= VALUE &lt= " + 65535 + "</b></html>");

      addButton.setToolTipText("Add a Topic entry");
      removeButton.setToolTipText("Remove the selected Topic entry");

      countCombo.setToolTipText("Set number of Topic entries");

      messageInfoPanel.setVisible(false);

      StyleUtil.Apply(topicField);

      // This call fires the combo's action event with the listener already attached, so
      // actionPerformed grows the empty model to its first row and sets the button states.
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
    // The raw panel's action source brings the editable form back without changing the table.
    if ((src = e.getSource()) == messageInfoPanel.actionSource)
    {
      setMessageInfoMode(false);
    }
    else if (src == addButton)
    {
      // Commits any in-progress cell edit before the row count changes, so a half-typed topic
      // reaches the model.
      TableUtil.CompleteEdits(table);
      model.setRowCount(model.getRowCount() + 1);
      // setSelectedIndex fires an action event, so the listener is removed to stop the combo from
      // re-entering and resizing the table. The add button is disabled at 20 rows, which keeps the
      // new index at most 19.
      countCombo.removeActionListener(this);
      countCombo.setSelectedIndex(model.getRowCount() - 1);
      countCombo.addActionListener(this);
    }
    else if (src == removeButton)
    {
      TableUtil.CompleteEdits(table);
      // Deleting every selected row can empty the table, so one blank row is restored to keep the
      // combo index valid.
      TableUtil.DeleteSelectedRows(table, model);
      if (model.getRowCount() == 0)
        model.setRowCount(1);
      countCombo.removeActionListener(this);
      // Clamped to index 19, the last of the 20 combo items, in case the model holds more rows
      // than the combo offers.
      countCombo.setSelectedIndex(Math.min(model.getRowCount(), 20) - 1);
      countCombo.addActionListener(this);
    }
    else if (src == countCombo)
    {
      TableUtil.CompleteEdits(table);
      // The selected index plus one becomes the row count. Shrinking removes rows from the end.
      model.setRowCount(countCombo.getSelectedIndex() + 1);
    }
    // Called for every event source, so button states follow the current row count and selection.
    enableFields();
  }

  @Override
  public final void enableFields()
  {
    // Twenty rows is the most the combo can represent.
    addButton.setEnabled(model.getRowCount() < 20);
    // At least two rows and an in-range selection are required, so the single remaining row cannot
    // be removed with this button.
    removeButton.setEnabled(model.getRowCount() > 1 && table.getSelectedRow() >= 0 && table.getSelectedRow() < model.getRowCount());
  }

  @Override
  public final byte[] getMsgBytes()
  {
    // If displaying an error, then just send those bytes without re-calculating them
    if ( messageInfoPanel.isVisible())
      return messageInfoPanel.getRawBytes();

    // Flushes any open edit so the bytes reflect the table as displayed.
    TableUtil.CompleteEdits(table);

    ArrayList<byte[]> bytes = new ArrayList<byte[]>();
    // Encode the packet ID field
    bytes.add(MqttCodec.encodeUnsignedShort(packetIdField.getLong()));
    // Add in all the topics fields, one for each table row
    int count  = model.getRowCount();
    for (int i = 0; i < count; i ++)
    {
      // Each row contributes only its encoded topic. Three rows, for example, give packet ID,
      // topic1, topic2, topic3.
      bytes.add(MqttCodec.encodeString(model.getTopic(i)));
    }
    // Concatenate all the encoded fields
    byte[] payload = MqttCodec.concat(bytes);
    // Now calculate the all the 'remaining length' fixed header bytes, add them to the start of the list.
    byte[] header = MqttCodec.buildFixedHeader((byte) 10, (byte)2, payload.length);
    // The list is cleared and refilled with the header before the payload, because the header's
    // remaining length depends on the finished payload's length. Type 10 with flags 2 is the MQTT
    // UNSUBSCRIBE fixed header.
    bytes.clear();
    bytes.add(header);
    bytes.add(payload);
    // Put the entire message bytes together and return them
    return MqttCodec.concat(bytes);
  }

  @Override
  public final void setMessageInfo(MqttMessageInfo info)
  {
    // When decoding reported an error, the raw bytes are shown for editing regardless of the
    // info's type.
    if (info.errorMessage != null)
    {
      messageInfoPanel.showMessageInfo(info);
      setMessageInfoMode(true);
      return;
    }

    // Infos of any other packet type leave the form untouched.
    if (!(info instanceof UnsubscribeMessage))
      return;

    UnsubscribeMessage publish = (UnsubscribeMessage) info;

    if (info.errorMessage != null)
    {
      // Error message and show the message, let the user edit the bytes
      messageInfoPanel.showMessageInfo(info);
      setMessageInfoMode(true);
      return;
    }

    setMessageInfoMode(false);
    packetIdField.setValue( (long) publish.packetId);
    // A decoded message with no topics still gets one blank row, keeping the one-row minimum the
    // combo assumes.
    if (publish.topics.size() == 0)
    {
      model.setRowCount(1);
    }
    else
    {
      model.setRowCount(publish.topics.size());
    }
    // View column 1 writes the decoded topic text into the row's single stored slot.
    for (int i = 0; i < publish.topics.size(); i++)
    {
      MqttCodec.EncodedTopic topic = publish.topics.get(i);
      model.setValueAt(topic.topic, i, 1);
    }

    countCombo.removeActionListener(this);
    // The combo is clamped to its last item when more than 20 topics were decoded, and its
    // listener is detached so the table is not resized.
    countCombo.setSelectedIndex(Math.min(model.getRowCount(), 20) - 1);
    countCombo.addActionListener(this);
  }

  private void setMessageInfoMode(boolean showMessageInfo)
  {
    // The form parts and the raw panel are switched opposite each other, so one view shows at a
    // time.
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
    // MQTT UNSUBSCRIBE packet type, matching the header built in getMsgBytes.
    return (byte) 10;
  }

  @Override
  public final MqttMessageInfo getMessageInfo(byte[] msgBytes)
  {
    // UnsubscribeMessage reads the packet ID at payloadOffset and then decodes topics one after
    // another until the bytes run out. If parsing throws, it sets errorMessage, which
    // setMessageInfo checks first.
    return new UnsubscribeMessage(msgBytes);
  }

  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    enableFields();
  }


  /**
   * Each row is a one-element array holding the topic text. View column 1 maps to index 0, and
   * column 0 is derived from the row index.
   */
  final class UnsubscribeTableModel extends TableUtil.DeletableRowsTableModel
  {
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

    public final int getRowCount()
    {
      return rows.size();
    }

    public final boolean isCellEditable(int rowIndex, int colIndex)
    {
      // The row-number column is read-only.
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
      // Only view column 1 is stored. Writes to any other column are ignored.
      if ((colIndex > 0) && (colIndex <= 1))
      {
        Object[] row = rows.get(rowIndex);
        row[colIndex - 1] = aValue;
      }
    }

    public final Object getValueAt(int rowIndex, int colIndex)
    {
      if (colIndex <= 0)
      {
        // Row numbers start at 1.
        return rowIndex + 1;
      }
      else if ((colIndex > 0) && (colIndex <= 1))
      {
        Object[] objects = rows.get(rowIndex);
        return objects[colIndex - 1];
      }
      return null;
    }

    public final void removeRows(int[] rowArray)
    {
      // Removes from the last index to the first so that, for ascending indexes, removing a row
      // does not shift the rows still to be removed. The int argument selects ArrayList's
      // index-based remove.
      for (int i = rowArray.length - 1; i >= 0; i--)
      {
        rows.remove(rowArray[i]);
      }
      fireTableDataChanged();
    }

    public final void setRowCount(int toValue)
    {
      // An unchanged count fires no table event.
      if (toValue == rows.size())
        return;
      while (toValue > rows.size())
      {
        // Added rows hold an empty topic.
        rows.add(new Object[] { ""});
      }
      while (toValue < rows.size())
      {
        // Excess rows are trimmed from the end.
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
        // A bad row index throws here and is caught, leaving the blank default as the result.
        Object obj = rows.get(row)[0];
        val = String.valueOf(obj);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return val;
    }
  }
}
