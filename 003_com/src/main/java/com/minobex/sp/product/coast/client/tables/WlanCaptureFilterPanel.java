/*
 * Edits the WLAN capture filter settings in a Swing panel: a message count, which 802.11 frame
 * types to capture, an include or exclude list of sub-types, a MAC address, and a sniffer-mode
 * channel and width. updateDisplay copies a WlanCaptureConfig into the widgets. actionPerformed
 * then keeps the enabled states and the derived sub-type text in step as the user clicks. The
 * inner SubTypeTableModel keeps one selection array per frame type and shows a checkbox/name
 * column pair for each checked frame type, so it is rebuilt whenever those boxes change.
 * validateDisplay builds a fresh config from the widgets through applyConfig and returns an error
 * message or the config's own validation result; getInfo then returns that config.
 */
package com.minobex.sp.product.coast.client.tables;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.tool.capture.WlanCaptureConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public final class WlanCaptureFilterPanel extends TableUtil.JPanelEditor<WlanCaptureConfig> implements ActionListener
{
  /**
   * Assigned only by validateDisplay, so getInfo returns null until validation has run once;
   * updateDisplay uses a local of the same name and leaves this field alone.
   */
  private WlanCaptureConfig config;
  /**
   * Must be initialized before subTypeTable, whose initializer passes it to the JTable
   * constructor; field initializers run in textual order.
   */
  protected SubTypeTableModel subTypeModel = new SubTypeTableModel();
  /**
   * Captured in the constructor once the table exists; rebuildColumns uses it to narrow the
   * checkbox columns.
   */
  protected TableColumnModel columnModel = null;

  private JLabel                             messageCountLabel          = new JLabel("# of Messages");
  private LongTextField                      messageCountField          = new LongTextField(7, false);
  protected final JCheckBox                  dataPacketsBox             = new JCheckBox("Data Packets");
  protected final JCheckBox                  mgmtPacketsBox             = new JCheckBox("Management Packets");
  protected final JCheckBox                  controlPacketsBox          = new JCheckBox("Control Packets");
  protected final JCheckBox                  subTypeFilterBox           = new JCheckBox("Sub-Type Filters");

  private JRadioButton                       includeButton              = new JRadioButton("Include");
  private JRadioButton                       excludeButton              = new JRadioButton("Exclude");
  private ButtonGroup                        modeGroup                  = new ButtonGroup();
  private JPanel                             frameTypePanel             = new JPanel();
  private JPanel                             snifferPanel               = new JPanel();
  private JScrollPane subTypeScroll      = new JScrollPane();

  /**
   * Renderer and editor are picked per cell from the class of the cell's value rather than per
   * column, because a checkbox column holds Booleans only for rows inside its own list. For
   * example, if the data list is shorter than the management list, the lower rows of the data pair
   * return "" and get a blank String renderer instead of a checkbox.
   */
  private JTable                             subTypeTable               = new JTable(subTypeModel)
                                                                        {
                                                                          public final TableCellRenderer getCellRenderer(int row, int column)
                                                                          {
                                                                            return this.getDefaultRenderer(getModel().getValueAt(row, column).getClass());
                                                                          }

                                                                          public final TableCellEditor getCellEditor(int row, int column)
                                                                          {
                                                                            return this.getDefaultEditor(getModel().getValueAt(row, column).getClass());
                                                                          }
                                                                        };
  private JCheckBox macFilterBox                = new JCheckBox("MAC Address");
  /**
   * The pattern admits only hex digits, colons and hyphens; the full six-pair layout is checked
   * only in applyConfig.
   */
  private RegExTextField macField               = new RegExTextField("[0-9a-fA-F:\\-]*")
                                                  {
                                                    public final void paint(Graphics g)
                                                    {
                                                      super.paint(g);

                                                      // An empty field gets a gray hint drawn over the
                                                      // normal paint; a baseline 5 pixels above the bottom
                                                      // keeps the hint inside the 20-pixel-high field.
                                                      if (this.getText().length() == 0)
                                                      {
                                                        Color org = g.getColor();
                                                        g.setColor(Color.LIGHT_GRAY);
                                                        g.drawString("MAC Address", 2, this.getHeight() - 5);
                                                        g.setColor(org);
                                                      }
                                                    }
                                                  };

  private JCheckBox channelBox                  = new JCheckBox("Channel");
  /**
   * applyConfig's width rule depends on the order of this array: indexes 0 to 10 are the entries
   * its message calls channels 1-11.
   */
  private JComboBox<String> channelCombo                = new JComboBox<>(WlanCaptureConfig.CHANNELS);
  private JCheckBox widthBox                    = new JCheckBox("Width (Mhz)");
  /**
   * Only indexes 0 and 1 pass applyConfig's width check for the low channels; its message names
   * them as 20 and 40.
   */
  private JComboBox<String> widthCombo                  = new JComboBox<>(WlanCaptureConfig.WIDTHS);

  /**
   * Read-only display of the CSV from getSubTypeList. applyConfig saves this text as the sub-type
   * list, so it must be refreshed after every selection change; actionPerformed and setValueAt
   * both refresh it.
   */
  protected final JTextField                 subTypeText                = new JTextField()
                                                                        {
                                                                          public final void paint(Graphics g)
                                                                          {
                                                                            super.paint(g);

                                                                            if (this.getText().length() == 0)
                                                                            {
                                                                              Color org = g.getColor();
                                                                              g.setColor(Color.LIGHT_GRAY);
                                                                              g.drawString("Sub-type List", 2, this.getHeight() - 5);
                                                                              g.setColor(org);
                                                                            }
                                                                          }
                                                                        };

  {
    // Instance initializers run before the constructor body, so the field already has its bounds
    // when the null-layout panel adds it.
    subTypeText.setBounds(230, 35, 425, 20);
    subTypeText.setColumns(10);
  }

  public WlanCaptureFilterPanel()
  {
    // With no layout manager, every position comes from the setBounds calls below, and the
    // preferred size has to be given explicitly because nothing computes it.
    this.setLayout(null);
    this.setPreferredSize(new Dimension(680, 345));
    includeButton.setBounds(355, 9, 100, 20);
    includeButton.setToolTipText(Strings.InBoldHtml("Filter packet capturing by including only certain sub-types"));
    StyleUtil.Apply(messageCountLabel);
    this.add(messageCountLabel);
    messageCountLabel.setBounds(5, 10, 110, 20);
    StyleUtil.Apply(includeButton);
    this.add(includeButton);
    // Adding both buttons to the group makes Include and Exclude mutually exclusive.
    modeGroup.add(includeButton);
    includeButton.addActionListener(this);
    excludeButton.setBounds(460, 9, 100, 20);
    excludeButton.setToolTipText(Strings.InBoldHtml("Filter packet capturing by excluding certain sub-types"));
    StyleUtil.Apply(excludeButton);
    this.add(excludeButton);
    modeGroup.add(excludeButton);
    excludeButton.addActionListener(this);
    StyleUtil.Apply(subTypeText);
    this.add(subTypeText);
    subTypeText.setEditable(false);
    this.subTypeText.setToolTipText(Strings.InBoldHtml("List of selected sub-types"));
    StyleUtil.Apply(messageCountField);
    this.add(messageCountField);
    messageCountField.setBounds(115, 10, 75, 20);
    this.messageCountField.setToolTipText(Strings.InBoldHtml("Set size of capture buffer by number of messages captured, up to 1000000"));
    this.subTypeFilterBox.setToolTipText(Strings.InBoldHtml("Filter packet capturing by list of sub-types"));
    subTypeFilterBox.setBounds(208, 9, 142, 20);
    StyleUtil.Apply(subTypeFilterBox);
    this.add(subTypeFilterBox);
    frameTypePanel.setBounds(11, 65, 180, 102);
    frameTypePanel.setBorder(StyleUtil.CreateTitledBorder("802.11 Frame Types"));
    this.add(frameTypePanel);
    frameTypePanel.setLayout(null);
    StyleUtil.Apply(dataPacketsBox);
    dataPacketsBox.setBounds(5, 20, 170, 20);
    frameTypePanel.add(dataPacketsBox);
    dataPacketsBox.addActionListener(this);
    this.dataPacketsBox.setToolTipText(Strings.InBoldHtml("Capture 802.11 data packets"));
    StyleUtil.Apply(mgmtPacketsBox);
    mgmtPacketsBox.setBounds(5, 45, 170, 20);
    frameTypePanel.add(mgmtPacketsBox);
    mgmtPacketsBox.addActionListener(this);
    this.mgmtPacketsBox.setToolTipText(Strings.InBoldHtml("Capture 802.11 management packets"));
    this.controlPacketsBox.setToolTipText(Strings.InBoldHtml("Capture 802.11 control packets"));
    controlPacketsBox.setBounds(5, 70, 170, 20);
    controlPacketsBox.addActionListener(this);
    StyleUtil.Apply(controlPacketsBox);
    frameTypePanel.add(controlPacketsBox);
    macFilterBox.setBounds(11, 180, 115, 20);
    StyleUtil.Apply(macFilterBox);
    this.add(macFilterBox);
    macFilterBox.addActionListener(this);
    macFilterBox.setToolTipText(macField.getToolTipText());
    StyleUtil.Apply(macField);
    this.add(macField);
    macField.setBounds(36, 204, 155, 20);
    macField.setColumns(10);
    macField.setToolTipText(Strings.InBoldHtml("Filter captured packets by MAC Address"));
    snifferPanel.setBounds(10, 243, 186, 79);
    snifferPanel.setBorder(StyleUtil.CreateTitledBorder("Sniffer Mode Only"));
    snifferPanel.setToolTipText(Strings.InBoldHtml("Channel/Width is only valid in sniffer mode when no<br>test case client UEs groups using the radio"));
    this.add(snifferPanel);
    snifferPanel.setLayout(null);
    channelBox.setBounds(5, 20, 95, 20);
    channelBox.setToolTipText(Strings.InBoldHtml("Select the channel to listen on in sniffer mode only"));
    snifferPanel.add(channelBox);
    StyleUtil.Apply(channelBox);
    StyleUtil.Apply(channelCombo);
    channelCombo.setBounds(100, 20, 58, 20);
    channelCombo.setMaximumRowCount(15);
    // Copies the tooltip set on channelBox just above, so these two lines must stay in this order.
    channelCombo.setToolTipText(channelBox.getToolTipText());
    channelCombo.addActionListener(this);
    snifferPanel.add(channelCombo);
    widthBox.setBounds(5, 45, 95, 20);
    snifferPanel.add(widthBox);
    widthBox.setToolTipText(Strings.InBoldHtml("Select the width in Mhz to listen on channel, for sniffer mode only"));
    StyleUtil.Apply(widthBox);
    widthCombo.setBounds(100, 45, 58, 20);
    snifferPanel.add(widthCombo);
    widthCombo.setMaximumRowCount(15);
    StyleUtil.Apply(widthCombo);
    widthCombo.setToolTipText(widthBox.getToolTipText());
    channelBox.addActionListener(this);
    widthBox.addActionListener(this);
    subTypeScroll.setBounds(208, 65, 447, 270);
    this.add(subTypeScroll);
    subTypeScroll.setViewportView(subTypeTable);
    subTypeFilterBox.addActionListener(this);
    this.columnModel = subTypeTable.getColumnModel();
    // Table clicks are sent to actionPerformed with the table as source; its first branch decodes
    // the row and column.
    TableUtil.AddClickCellSelectionListener(subTypeTable, this);
  }

  /**
   * Single handler for the check boxes, radio buttons, channel combo and table clicks.
   * updateDisplay passes null, which skips every branch and only refreshes the enabled states and
   * the sub-type text at the end.
   */
  public final void actionPerformed(ActionEvent e)
  {
    if (e != null)
    {
      if (subTypeTable == e.getSource())
      {
        // Clicks do nothing while the filter is inactive, so a disabled table cannot change the
        // selections.
        if (this.isEnabled() && this.subTypeModel.active)
        {
          // Event id carries the clicked row, the command ends with the clicked column
          int row = e.getID();
          String cmd = e.getActionCommand();
          // For example, a command ending in ":3" yields column 3.
          cmd = cmd.substring(cmd.lastIndexOf(":") + 1);
          short col = Short.parseShort(cmd);
          // Odd columns hold names, each paired with the checkbox column to its left. Clicking
          // column 3 (the management names when data is also shown) flips column 2 in the same
          // row. A value that is not a Boolean ("" past the end of a shorter list) has no
          // checkbox, so nothing is toggled.
          if (col % 2 == 1)
          {
            // Sub-type name click toggles the checkbox beside it
            Object sel = TableUtil.GetValueAt(subTypeTable, row, col - 1);
            if (sel instanceof Boolean)
              subTypeTable.setValueAt(!(Boolean) sel, row, col - 1);
          }
        }
      }
      else if (subTypeFilterBox == e.getSource())
      {
        // Columns are rebuilt before setActive because setActive fires a data change that the
        // table renders against the current column set.
        this.subTypeModel.rebuildColumns();

        this.subTypeModel.setActive(subTypeFilterBox.isSelected() && this.isEnabled()); // causes spreadsheet row update also

        subTypeTable.setEnabled(subTypeFilterBox.isSelected() && this.isEnabled());
        subTypeScroll.setEnabled(subTypeFilterBox.isSelected() && this.isEnabled());
      }
      else if (dataPacketsBox == e.getSource() || mgmtPacketsBox == e.getSource() || controlPacketsBox == e.getSource())
      {
        // The click that just cleared the last frame type is undone by re-checking its own box.
        // For example, unchecking Data while Management and Control are already off selects Data
        // again.
        if (!dataPacketsBox.isSelected() && !mgmtPacketsBox.isSelected() && !controlPacketsBox.isSelected())
        {
          ((JCheckBox) e.getSource()).setSelected(true); // re-check one
          Dialogs.ShowWarningDialog(this, "At least one type must be selected");
        }
        // Rebuilt on every frame-type click so that the sub-type column pairs follow the boxes.
        this.subTypeModel.rebuildColumns();
      }
      else if (channelBox == e.getSource())
      {
        // warningCount is static, so the warning appears only for the first two clicks on any
        // channel box in the program, whether checking or unchecking.
        if (warningCount++ < 2)
        {
          Dialogs.ShowWarningDialog(this, "Sniffer mode is enabled when your WLAN is selected in the 'Extra Phys' of the \n" +
                  "test case and not associated with any UE clients/groups.\n" +
                  "When in sniffer mode, channel filter is required, otherwise do not use a channel filter");
        }
      }
    }
    // Runs after every event, including null. The width box follows the channel box, and the width
    // combo needs the width box both enabled and selected, so a width can only be chosen after a
    // channel.
    messageCountLabel.setEnabled(this.isEnabled());
    messageCountField.setEnabled(this.isEnabled());
    includeButton.setEnabled(this.isEnabled() && subTypeFilterBox.isSelected());
    excludeButton.setEnabled(this.isEnabled() && subTypeFilterBox.isSelected());
    macField.setEnabled(this.isEnabled() && macFilterBox.isSelected());
    channelCombo.setEnabled(isEnabled() && channelBox.isSelected());
    widthBox.setEnabled(isEnabled() && channelBox.isSelected());
    widthCombo.setEnabled(widthBox.isEnabled() && widthBox.isSelected());

    // Empty when the sub-type filter box is unchecked, because getSubTypeList returns "" in that
    // case.
    subTypeText.setText(subTypeModel.getSubTypeList());
  }

  /**
   * Starts from a copy of editObject, which updateDisplay assigns, so fields with no widget, such
   * as snifferMode, carry into the result. Returns null when the panel is disabled, the message of
   * the first failed check, the message of any caught exception, or otherwise whatever the
   * config's validate returns.
   */
  private String applyConfig(WlanCaptureConfig rv_config)
  {
    rv_config.copyFrom(editObject);
    // When disabled, the copied config is left unchanged and null reports no error.
    if (!this.isEnabled())
      return null; // save of object requested even when we're disabled
    String p_archive_file = null;
    // A parse failure here is not reported; the checks below still run against the fields.
    try
    {
      this.macField.commitEdit();
      this.messageCountField.commitEdit();
    }
    catch (ParseException ignored)
    {
    }
    boolean f_sniffer_mode = true;
    try
    {
      this.messageCountField.requestFocus();
      // The value is not kept here; messageCount is read again from the field further down.
      messageCountField.getGTEandLTE("# of Messages", 1L, 1000000L).intValue();
      String mac_addr = null;
      if (macFilterBox.isSelected())
      {
        mac_addr = macField.getString();
        // Requires exactly six hex pairs separated by ':' or '-'. For example, "00:1A:2b:3C:4d:5E"
        // passes, "001A2B3C4D5E" fails, and mixed separators such as "00-1A:2b:3C:4d:5E" also
        // pass.
        if (!(mac_addr.matches("([0-9a-fA-F][0-9a-fA-F][:\\-]){5}([0-9a-fA-F][0-9a-fA-F])")))
        {
          this.macField.requestFocus();
          return "Invalid MAC Address";
        }
      }
      // Repeated here because updateDisplay can load a config with all three frame types off, and
      // no click check runs in that case.
      if (!dataPacketsBox.isSelected() && !mgmtPacketsBox.isSelected() && !controlPacketsBox.isSelected())
      {
        this.dataPacketsBox.requestFocus();
        return "At least one type must be selected";
      }
      // Tests the displayed text, so sub-types selected under unchecked frame types do not count;
      // getSubTypeList skips them.
      if (subTypeFilterBox.isSelected() && subTypeText.getText().length() == 0)
      {
        subTypeTable.requestFocus();
        return "At least one sub-type must be selected";
      }
      // Checked only when both boxes are selected. For example, channel index 5 with width index 2
      // fails, width index 0 or 1 passes, and channel index 11 or higher allows any width.
      if (channelBox.isSelected() && widthBox.isSelected() && channelCombo.getSelectedIndex() < 11 && widthCombo.getSelectedIndex() > 1)
      {
        widthCombo.requestFocus();
        return "Width must be 20 or 40 for Channels 1-11";
      }
      // snifferMode comes from the copied editObject. The channel box is turned on before
      // returning, so the user only has to pick a channel and validate again.
      if (rv_config.snifferMode && !channelBox.isSelected())
      {
        channelBox.setSelected(true);
        channelCombo.requestFocus();
        return "Channel filter must be selected when in Sniffer Mode (wlan is only an Extra Phy)";
      }
      rv_config.captureMode = WlanCaptureConfig.CAPTURE_MODES[1]; // Save always
      rv_config.messageCount = messageCountField.getLong().intValue();
      rv_config.dataPackets = dataPacketsBox.isSelected();
      rv_config.mgmtPackets = mgmtPacketsBox.isSelected();
      rv_config.controlPackets = controlPacketsBox.isSelected();
      // Cleared fields are stored as "" rather than null; updateDisplay calls length() on them, so
      // the empty string keeps the round trip working.
      if (macFilterBox.isSelected())
        rv_config.macAddress = macField.getString();
      else
        rv_config.macAddress = "";
      // At most one of the include and exclude lists is non-empty. updateDisplay relies on this to
      // choose the radio button.
      if (subTypeFilterBox.isSelected())
      {
        if (includeButton.isSelected())
        {
          rv_config.includeSubTypes = subTypeText.getText();
          rv_config.excludeSubTypes = "";
        }
        else
        {
          rv_config.excludeSubTypes = subTypeText.getText();
          rv_config.includeSubTypes = "";
        }
      }
      else
        rv_config.includeSubTypes = rv_config.excludeSubTypes = "";
      if (channelBox.isSelected())
      {
        rv_config.channel = channelCombo.getSelectedItem().toString();
        if (widthBox.isSelected())
          rv_config.width = widthCombo.getSelectedItem().toString();
        else
          rv_config.width = "";
      }
      else
        rv_config.channel = "";
      // f_sniffer_mode is true at this point, and whatever validate returns becomes this method's
      // result.
      p_archive_file = rv_config.validate(f_sniffer_mode);
      return p_archive_file;
    }
    catch (Exception e)
    {
      // Any exception raised during the copy and checks becomes the returned message.
      return e.getMessage();
    }
  }

  public final String validateDisplay()
  {
    // A new config is created on every call and assigned before validation, so getInfo returns the
    // latest attempt even when it failed.
    config = new WlanCaptureConfig("wlan");
    String err = applyConfig(config);
    return err;
  }

  public final Object getInfo()
  {
    return config;
  }

  /**
   * Widgets are loaded first, then editObject. Next, actionPerformed(null) refreshes the enabled
   * states and the sub-type text. Finally the table columns and active state are rebuilt, because
   * the frame-type boxes may have changed.
   */
  public final void updateDisplay(Object config_obj)
  {
    WlanCaptureConfig config = (WlanCaptureConfig) config_obj;
    messageCountField.setValue((long) config.messageCount);
    this.dataPacketsBox.setSelected(config.dataPackets);
    this.mgmtPacketsBox.setSelected(config.mgmtPackets);
    this.controlPacketsBox.setSelected(config.controlPackets);
    // The filter box is on when either list is non-empty. Include is chosen only for a non-empty
    // include list; otherwise Exclude is selected, even when both lists are empty.
    this.subTypeFilterBox.setSelected(config.includeSubTypes.length() > 0 || config.excludeSubTypes.length() > 0);
    includeButton.setSelected(config.includeSubTypes.length() > 0);
    excludeButton.setSelected(!includeButton.isSelected());
    macFilterBox.setSelected(config.macAddress.length() > 0);
    macField.setValue(config.macAddress);
    // Sniffer mode forces the channel box on even with an empty channel. A non-editable JComboBox
    // ignores an item not in its list, so an empty channel leaves the combo's current choice.
    channelBox.setSelected(config.snifferMode ? true : config.channel.length() > 0);
    if (this.channelBox.isSelected())
    {
      channelCombo.setSelectedItem(config.channel);
    }
    this.widthBox.setSelected(config.width.length() > 0);
    if (this.widthBox.isSelected())
    {
      widthCombo.setSelectedItem(config.width);
    }
    // Only one list is loaded into the selection arrays, matching the single-list rule applyConfig
    // writes.
    if (config.includeSubTypes.length() > 0)
    {
      this.subTypeModel.selectSubTypes(config.includeSubTypes);
    }
    else if (config.excludeSubTypes.length() > 0)
    {
      this.subTypeModel.selectSubTypes(config.excludeSubTypes);
    }
    else
    {
      this.subTypeModel.selectSubTypes("");
    }
    this.editObject = config;

    SSEJFrame.EnableComps(this, this.isEnabled());
    // A null event runs only the enable-state and text refresh in actionPerformed.
    this.actionPerformed(null);
    this.subTypeModel.rebuildColumns();
    this.subTypeModel.setActive(subTypeFilterBox.isSelected() && this.isEnabled()); // causes spreadsheet row update also
    this.subTypeTable.setEnabled(subTypeFilterBox.isSelected() && this.isEnabled());
    this.subTypeScroll.setEnabled(subTypeFilterBox.isSelected() && this.isEnabled());
  }

  // Local data
  private static final String[] colNames =
          {"X", "Sub-Type"};

  /**
   * Static, so it counts the channel warnings shown by every instance of this panel together.
   */
  private static int            warningCount = 0;

  // Table configuration
  final class SubTypeTableModel extends AbstractTableModel
  {
    /**
     * When false, checkbox columns read as FALSE and cannot be edited, while the selection arrays
     * keep their values.
     */
    private boolean active = false;

    /**
     * Parallel lists: pair k (columns 2k and 2k+1) uses selectionLists.get(k) and
     * typeNames.get(k), and columnNames holds two entries per pair.
     */
    private ArrayList<String> columnNames = new ArrayList<>();
    private ArrayList<boolean[]> selectionLists = new ArrayList<>();
    private ArrayList<String[]>   typeNames = new ArrayList<>();

    /**
     * These arrays outlive rebuilds, so unchecking and rechecking a frame type keeps its sub-type
     * choices. selectionLists holds these same arrays, so table edits land directly in them.
     */
    private boolean[] dataSelected = new boolean[WlanCaptureConfig.DATA_SUB_TYPES.length];
    private boolean[] mgmtSelected = new boolean[WlanCaptureConfig.MGMT_SUB_TYPES.length];
    private boolean[] controlSelected = new boolean[WlanCaptureConfig.CONTROL_SUB_TYPES.length];

    /**
     * Replaced in rebuildColumns by the length of the longest shown list.
     */
    private int rowCount = this.dataSelected.length + this.mgmtSelected.length + this.controlSelected.length;

    /**
     * Wrapping the list in commas makes only whole names match. For example, "a,bc" becomes
     * ",a,bc," which contains ",bc," but not ",b,". Every entry is reset, and names must have no
     * spaces around the commas to match.
     */
    final void selectSubTypes(String subTypes)
    {
      subTypes = ("," + subTypes + ",");
      // Set selections for each list
      for (int i = 0; i < this.dataSelected.length; i++)
        this.dataSelected[i] = subTypes.contains("," + WlanCaptureConfig.DATA_SUB_TYPES[i] + ",");
      for (int i = 0; i < this.mgmtSelected.length; i++)
        this.mgmtSelected[i] = subTypes.contains("," + WlanCaptureConfig.MGMT_SUB_TYPES[i] + ",");
      for (int i = 0; i < this.controlSelected.length; i++)
        this.controlSelected[i] = subTypes.contains("," + WlanCaptureConfig.CONTROL_SUB_TYPES[i] + ",");
    }

    /**
     * For example, with Data and Control checked, the columns are X, Data Sub-Type, X, Cntl
     * Sub-Type. The control pair is index 1 at columns 2-3, and rowCount is the larger of the two
     * list lengths.
     */
    final void rebuildColumns()
    {
      this.rowCount = 0;
      this.columnNames.clear();
      this.selectionLists.clear();
      this.typeNames.clear();
      if (dataPacketsBox.isSelected())
      {
        columnNames.add("X");
        columnNames.add("Data Sub-Type");
        this.selectionLists.add(this.dataSelected);
        this.typeNames.add(WlanCaptureConfig.DATA_SUB_TYPES);
        this.rowCount = this.dataSelected.length; // Row count is the longest selected sub-type list
      }
      if (mgmtPacketsBox.isSelected())
      {
        columnNames.add("X");
        columnNames.add("Mgmt Sub-Type");
        this.selectionLists.add(this.mgmtSelected);
        this.typeNames.add(WlanCaptureConfig.MGMT_SUB_TYPES);
        // Expand table rows if needed
        if (this.rowCount < this.mgmtSelected.length)
        {
          this.rowCount = this.mgmtSelected.length;
        }
      }
      if (controlPacketsBox.isSelected())
      {
        columnNames.add("X");
        columnNames.add("Cntl Sub-Type");
        this.selectionLists.add(this.controlSelected);
        this.typeNames.add(WlanCaptureConfig.CONTROL_SUB_TYPES);
        // Expand table rows if needed
        if (this.rowCount < this.controlSelected.length)
        {
          this.rowCount = this.controlSelected.length;
        }
      }
      // A structure change makes the JTable recreate its columns from the model and discard the
      // old widths, so the widths are set after this call.
      this.fireTableStructureChanged();
      // Narrows checkbox columns 0, 2 and 4 only when the pair they belong to exists; counts above
      // 1, 3 and 5 mean one, two or three pairs.
      if (columnModel.getColumnCount() > 1)
      {
        columnModel.getColumn(0).setMaxWidth(45);
        columnModel.getColumn(0).setPreferredWidth(25);
      }
      if (columnModel.getColumnCount() > 3)
      {
        columnModel.getColumn(2).setMaxWidth(45);
        columnModel.getColumn(2).setPreferredWidth(25);
      }
      if (columnModel.getColumnCount() > 5)
      {
        columnModel.getColumn(4).setMaxWidth(45);
        columnModel.getColumn(4).setPreferredWidth(25);
      }
    }

    public SubTypeTableModel()
    {
    }

    /**
     * Firing a data change makes the table re-read every cell, so the checkboxes switch between
     * the stored values and FALSE.
     */
    final void setActive(boolean f_active)
    {
      this.active = f_active;
      this.fireTableDataChanged(); // causes edit/render update
    }

    /**
     * Lists data, then management, then control sub-types. delim stays null until the first entry,
     * so no leading comma appears. For example, one data and one control selection give "d,c" with
     * those names.
     */
    final String getSubTypeList()
    {
      // CSV list of selections in the currently selected frame types
      if (!subTypeFilterBox.isSelected())
        return "";
      String delim = null;
      StringBuilder sel_types = new StringBuilder();
      // Build list of all selections in data, mgmt, and control
      for (int ix = 0; ix < this.dataSelected.length; ix++)
        if (this.dataSelected[ix] && dataPacketsBox.isSelected())
        {
          if (delim != null)
          {
            sel_types.append(delim);
          }
          sel_types.append(WlanCaptureConfig.DATA_SUB_TYPES[ix]);
          delim = ",";
        }
      for (int ix = 0; ix < this.mgmtSelected.length; ix++)
        if (this.mgmtSelected[ix] && mgmtPacketsBox.isSelected())
        {
          if (delim != null)
          {
            sel_types.append(delim);
          }
          sel_types.append(WlanCaptureConfig.MGMT_SUB_TYPES[ix]);
          delim = ",";
        }
      for (int ix = 0; ix < this.controlSelected.length; ix++)
        if (this.controlSelected[ix] && controlPacketsBox.isSelected())
        {
          if (delim != null)
          {
            sel_types.append(delim);
          }
          sel_types.append(WlanCaptureConfig.CONTROL_SUB_TYPES[ix]);
          delim = ",";
        }
      return sel_types.toString();
    }

    /**
     * Only checkbox columns inside their own list are editable. For example, in a pair whose list
     * is shorter than rowCount, the rows past that list's length stay read-only.
     */
    public final boolean isCellEditable(int row, int column)
    {
      boolean f_editable = false;
      if (active && column % 2 == 0)
      {
        // Only rows within this column's sub-type list are editable
        if (row < this.selectionLists.get(column / 2).length)
          f_editable = true;
      }
      return f_editable;
    }


    public final String getColumnName(int col)
    {
      return columnNames.get(col);
    }

    /**
     * Taken from row 0: Boolean for checkbox columns (FALSE when inactive) and String for names; a
     * failed lookup yields "" and so String.
     */
    public final Class getColumnClass(int col)
    {
      Class type = this.getValueAt(0, col).getClass();
      return type;
    }

    /**
     * With the filter box off, the table shows no rows and no columns, even though rebuildColumns
     * may have filled the lists.
     */
    public final int getRowCount()
    {
      return (subTypeFilterBox.isSelected() ? this.rowCount : 0);
    }

    public final int getColumnCount()
    {
      return (subTypeFilterBox.isSelected() ? this.columnNames.size() : 0);
    }

    /**
     * A row past a shorter list throws inside the try and is caught, giving "" as a blank cell.
     */
    public final Object getValueAt(int row, int col)
    {
      Object obj = "";
      try
      {
        if (col % 2 == 0)
        {
          if (active)
            obj = this.selectionLists.get(col / 2)[row];
          else
            obj = Boolean.FALSE;
        }
        else if (col == 1 || col % 2 == 1)
        {
          obj = this.typeNames.get(col / 2)[row];
        }
      }
      catch (Exception ignored)
      {
        obj = "";
      }
      return obj;
    }

    /**
     * Writes straight into the shared selection array; name columns ignore writes. subTypeText is
     * refreshed here because applyConfig reads the list from it.
     */
    public final void setValueAt(Object value, int row, int column)
    {
      if (column % 2 == 0)
      {
        this.selectionLists.get(column / 2)[row] = (Boolean) value;
        this.fireTableCellUpdated(row, column);
        subTypeText.setText(subTypeModel.getSubTypeList());
      }
    }
  }
}
