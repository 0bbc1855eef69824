/*
 * Shows a window that scans the Wi-Fi interfaces of the listed test servers and aggregates what
 * they see by SSID. The window is a single instance. On open and on Refresh, it asks each server
 * in the shared list for its info and makes one table row per Wi-Fi interface. Scan starts a
 * background thread that sends a scan command for each ticked row, waits for each reply, and posts
 * the CSV body of each reply back to the Swing event thread. There, importScanCsv adds the entries
 * to four SSID-keyed maps and rebuilds the summary table, whose selected SSID fills the detail
 * table. The scanThread field is non-null only while a scan runs, and the controls that change the
 * row set or the maps stay disabled until run's finally block clears it on the event thread.
 */
package com.minobex.sp.product.coast.client;

import com.jalririx.ls.tdfutil.CsvFileParser;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.StreamUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFiInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Listens to its own buttons, to the selection of both result tables, and runs the scan loop as
 * its own Runnable.
 */
public final class WifiAggregateScanFrame extends SSEJFrame implements ActionListener, Runnable, ListSelectionListener
{
  ///////////
  // data
  ///////////
  private static WifiAggregateScanFrame instance = null;
  /**
   * Static, so one chooser is created on first export and reused by every later instance of the
   * frame.
   */
  private static SSEJFileChooser exportChooser = null;
  /**
   * Set by the Filter dialog, and appended unchanged to each WLAN name in the scan command and in
   * the progress label.
   */
  private String filter = "";
  /**
   * Non-null from the moment Scan starts the thread until the end-of-scan task on the event thread
   * sets it back to null; setValueAt, Refresh and Scan all check it.
   */
  Thread scanThread;
  /**
   * Holds IdNamePair entries; reloadServers casts each element to that type, so any other element
   * type fails there.
   */
  private DefaultListModel serverList;
  /**
   * Per SSID, every imported row in the ROW_SIZE slot layout, kept in arrival order; both the
   * detail view and the raw export read it.
   */
  private HashMap<String, ArrayList<Object[]>> rowsBySsid = new HashMap<String, ArrayList<Object[]>>();
  /**
   * Per SSID, an Integer array indexed by the STAT_ constants, updated one reading at a time by
   * importScanCsv.
   */
  private HashMap<String, Integer[]> statsBySsid = new HashMap<String, Integer[]>();
  private HashMap<String, HashSet<String>> bssidsBySsid = new HashMap<String, HashSet<String>>();
  /**
   * Per SSID, the distinct server-name plus interface-name strings that reported it; its size
   * becomes the summary's Wlans count.
   */
  private HashMap<String, HashSet<String>> wlanKeysBySsid = new HashMap<String, HashSet<String>>();
  /**
   * Static, so the timeout used by the last scan becomes the starting value of the field in a
   * frame created later.
   */
  private static Long defaultTimeout = 60L;

  // widgets
  private final com.minobex.sp.client.widgets.StyledCellRenderer cellRenderer = new com.minobex.sp.client.widgets.StyledCellRenderer();
  /**
   * Sends the info requests in reloadServers and the scan commands in run.
   */
  private final TsCommandSender scanController;
  private final ScanRowModel scanModel;
  private final JTable serverTable;
  private final JTable ssidDetailTable;
  private final JTable summaryTable;
  private final DefaultTableModel ssidDetailModel;
  private final DefaultTableModel summaryModel;
  private JPanel serverPanel = new JPanel(new BorderLayout());
  private JPanel serverHeaderPanel = new JPanel();
  private JLabel serverLabel = new JLabel(" Select Test Server Wlans to scan");
  private JPanel ssidPanel = new JPanel(new BorderLayout());
  private JPanel ssidHeaderPanel = new JPanel();
  private JLabel ssidLabel = new JLabel(" SSID Aggregated Signal Strength");
  private JPanel detailPanel = new JPanel(new BorderLayout());
  private JLabel detailLabel = new JLabel(" Selected SSID's Details");
  private JScrollPane serverScroll = new JScrollPane(), detailScroll = new JScrollPane(), ssidScroll = new JScrollPane();
  private JPanel topPanel = new JPanel();
  /**
   * Package-visible, like the timeout widgets below, while most other widgets are private.
   */
  final JButton refreshButton = new JButton(Icons.RECYCLE_16), scanButton = new JButton("Scan");
  private JButton copyButton = new JButton(Icons.COPY_ICON_16);
  final JButton exportSummaryButton = new JButton(Icons.EXPORT_16);
  final JButton exportRawButton = new JButton(Icons.EXPORT_16);
  private JButton filterButton = new JButton("Filter");
  private JPanel bottomPanel = new JPanel();
  private JLabel statusLabel = new JLabel();
  private JSplitPane mainSplit = new JSplitPane(), rightSplit = new JSplitPane();

  final JLabel timeoutLabel = new JLabel("Timeout (s) ");
  /**
   * Holds the per-scan wait in seconds; the Scan handler accepts only 1 to 999.
   */
  final LongTextField timeoutField = new LongTextField(3, false);


  ///////////////
  // TableModel
  ///////////////

  static String[] rawColumnNamesInclude = new String[]{"Include", "TS", "Interface"};
  /**
   * Indexes into rawColumnNamesInclude; getColumnClass, isCellEditable and getValueAt branch on
   * these.
   */
  static int COL_INCLUDE = 0;
  static int COL_TS = 1;
  static int COL_INTERFACE = 2;
  /**
   * Backs the server table with three parallel lists; index i of each list describes the same
   * interface, and reloadServers adds to all three together so that they stay the same length.
   */
  final class ScanRowModel extends AbstractTableModel
  {
    List<Boolean> included = new ArrayList<>();
    List<TsInfo> servers = new ArrayList<>();
    List<TsWiFiInfo> wifiNodes = new ArrayList<>();
    /**
     * Counts rows by wifiNodes, so getValueAt still guards each list on its own and returns an
     * empty string for an out-of-range index.
     */
    public int getRowCount()
    {
      return wifiNodes.size();
    }

    public Class getColumnClass(int columnIndex)
    {
      if (columnIndex == COL_INCLUDE)
      {
        return Boolean.class;
      }
      return super.getColumnClass(columnIndex);
    }

    public int getColumnCount()
    {
      return rawColumnNamesInclude.length;
    }

    public String getColumnName(int columnIndex)
    {
      return rawColumnNamesInclude[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return columnIndex == COL_INCLUDE;
    }

    /**
     * Edits are dropped while a scan runs, so the include flags that run reads by index cannot
     * change under it.
     */
    public void setValueAt(Object v, int rowIndex, int columnIndex)
    {
      if (scanThread == null && columnIndex == COL_INCLUDE)
      {
        included.set(rowIndex, (Boolean) v);
      }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      if (columnIndex == COL_INCLUDE)
      {
        if (rowIndex >= 0 && rowIndex < included.size())
        {
          return included.get(rowIndex);
        }
      }
      else if (columnIndex == COL_TS)
      {
        if (rowIndex >= 0 && rowIndex < servers.size())
        {
          return servers.get(rowIndex);
        }
      }
      else if (columnIndex == COL_INTERFACE)
      {
        if (rowIndex >= 0 && rowIndex < wifiNodes.size())
        {
          return wifiNodes.get(rowIndex).getName();
        }
      }
      return "";
    }
  }

  /**
   * Column headers of the detail table, and the order in which valueChanged fills each detail row.
   */
  private static String[] rawColumnNames = new String[]{"TS", "Interface", "SSID", "BSSID","Signal (dBm)", "Channel", "Frequency (MHz)"};
  /**
   * These are slots in the internal Object[] rows that importScanCsv builds, not columns of
   * rawColumnNames; slots 5 to 7 are never filled.
   */
  private static int SSID_IDX = 0;
  private static int BSSID_IDX = 1;
  private static int SIGNAL_IDX = 2;
  private static int CHANNEL_IDX = 3;
  private static int FREQ_IDX = 4;
  private static int TS_IDX = 8;
  private static int IFACE_IDX = 9;
  /**
   * Length of each internal row, and also of the header-to-column lookup array in importScanCsv.
   */
  private static int ROW_SIZE = 10;

  /**
   * Every header is also the first CSV line that TableUtil writes for the summary export.
   */
  private static String[] summaryColumnNames = new String[]{"SSID", "Min (dBm)", "Max (dBm)", "Avg (dBm)",  "Wlans", "BSSIDs"};
  private static int SUMMARY_COL_SSID = 0;
  static int SUMMARY_COL_AVG = 3;

  //        Min       Max      Sum      Cnt            Wlans  Bssids
  private static int STAT_MIN = 0, STAT_MAX = 1, STAT_SUM = 2, STAT_COUNT = 3, STAT_WLANS = 4, STAT_BSSIDS = 5;

  /**
   * Builds all tables and layouts, then fills the server table through reloadServers, which needs
   * scanModel and the export buttons to exist already.
   */
  private WifiAggregateScanFrame(DefaultListModel serverList, TsCommandSender controller)
  {
    super("Aggregate Scan of Wi-Fi Radios");
    this.scanController = controller;
    this.serverList = serverList;
    this.scanModel = new ScanRowModel();
    this.serverTable = new JTable(scanModel);
    // Read-only detail model; it reports Integer for every column after the second, which the
    // auto-created row sorter uses to choose how to compare that column.
    this.ssidDetailModel = new DefaultTableModel(rawColumnNames, 0)
    {
      @Override
      public Class getColumnClass(int columnIndex)
      {
        if (columnIndex > 1)
        {
          return Integer.class;
        }
        return super.getColumnClass(columnIndex);
      }

      @Override
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    };
    this.ssidDetailTable = new JTable(ssidDetailModel);
    // Read-only summary model; typing Avg as Float and the counts as Integer lets the row sorter
    // sort those columns by number instead of by text.
    this.summaryModel = new DefaultTableModel(summaryColumnNames, 0)
    {
      @Override
      public Class getColumnClass(int columnIndex)
      {
        if (columnIndex == SUMMARY_COL_SSID)
        {
          return String.class;
        }
        if (columnIndex == SUMMARY_COL_AVG)
        {
          return Float.class;
        }
        return Integer.class;
      }

      @Override
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    };
    // The override returns an empty tooltip for every mouse position in the summary table.
    this.summaryTable = new JTable(summaryModel)
    {
      public String getToolTipText(MouseEvent e)
      {
        return "";
      }
    };

    // The table is non-editable at the model level as well, so this editor only applies if a model
    // ever allows editing.
    JTextField tf = new JTextField();
    tf.setEditable(false);
    // The frame listens to both selection models; valueChanged tells them apart by comparing the
    // event source with the summary selection model.
    ssidDetailTable.getSelectionModel().addListSelectionListener(this);
    ssidDetailTable.getTableHeader().setReorderingAllowed(false);
    ssidDetailTable.setDefaultEditor(Object.class, new DefaultCellEditor(tf));
    ssidDetailTable.setAutoCreateRowSorter(true);
    ssidDetailTable.setDefaultRenderer(String.class, cellRenderer);
    ssidDetailTable.setDefaultRenderer(Object.class, cellRenderer);
    ssidDetailTable.setDefaultRenderer(Integer.class, cellRenderer);
    ssidDetailTable.setCellSelectionEnabled(true);

    // Single selection, because valueChanged shows the details of one SSID only.
    summaryTable.getSelectionModel().addListSelectionListener(this);
    summaryTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    summaryTable.setAutoCreateRowSorter(true);
    summaryTable.getTableHeader().setReorderingAllowed(false);
    summaryTable.setDefaultRenderer(String.class, cellRenderer);
    summaryTable.setDefaultRenderer(Object.class, cellRenderer);
    summaryTable.setDefaultRenderer(Integer.class, cellRenderer);
    summaryTable.setDefaultRenderer(Float.class, cellRenderer);


    serverTable.getTableHeader().setReorderingAllowed(false);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(topPanel, BorderLayout.NORTH);
    getContentPane().add(mainSplit, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
    topPanel.add(exportRawButton);
    topPanel.add(Box.createGlue());
    topPanel.add(timeoutLabel);
    topPanel.add(timeoutField);

    topPanel.add(Box.createHorizontalStrut(5));
    topPanel.add(scanButton);
    topPanel.add(filterButton);
    topPanel.add(copyButton);
    topPanel.add(Box.createGlue());
    bottomPanel.add(statusLabel);
    StyleUtil.Apply(timeoutLabel);
    StyleUtil.Apply(timeoutField);
    StyleUtil.Apply(scanButton);
    StyleUtil.Apply(filterButton);
    StyleUtil.Apply(statusLabel);
    StyleUtil.ApplyIconBtn(new JButton[]{copyButton});
    StyleUtil.ApplyIconBtn(new JButton[]{exportRawButton, exportSummaryButton, refreshButton});
    refreshButton.addActionListener(this);
    scanButton.addActionListener(this);
    filterButton.addActionListener(this);
    copyButton.addActionListener(this);
    exportRawButton.setToolTipText(Strings.InBoldHtml("Export all raw scan data to csv file"));
    exportSummaryButton.setToolTipText(Strings.InBoldHtml("Export summary ssid signal data to csv file"));
    refreshButton.setToolTipText(Strings.InBoldHtml("Refresh test server information"));
    scanButton.setToolTipText(Strings.InBoldHtml("Scan all selected wlans"));
    filterButton.setToolTipText(Strings.InBoldHtml("Set Scan Filter"));
    copyButton.setToolTipText(Strings.InBoldHtml("Copy selected row's SSIDs and BSSIDs to clipboard for pasting to test case"));
    copyButton.setEnabled(false);


    timeoutField.setColumns(4);
    timeoutField.setPreferredSize(new Dimension(55,20));
    timeoutField.setMaximumSize(new Dimension(75,20));
    timeoutField.setValue(defaultTimeout);
    timeoutField.setToolTipText(Strings.InBoldHtml(Strings.GTEandLTE("How many seconds TAS waits for TS to send each scan's results<br>","1","999")));

    serverScroll.getViewport().add(serverTable);
    mainSplit.setLeftComponent(serverPanel);
    mainSplit.setRightComponent(rightSplit);
    mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
    rightSplit.setLeftComponent(ssidPanel);
    rightSplit.setRightComponent(detailPanel);
    rightSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
    rightSplit.setResizeWeight(0.33);
    mainSplit.setResizeWeight(0.33);
    mainSplit.setOneTouchExpandable(true);
    rightSplit.setOneTouchExpandable(true);

    detailScroll.getViewport().add(ssidDetailTable);
    ssidScroll.getViewport().add(summaryTable);
    StyleUtil.Apply(ssidLabel);
    StyleUtil.Apply(detailLabel);
    StyleUtil.Apply(serverLabel);

    ssidLabel.setFont(StyleUtil.BOLD_FONT);
    detailLabel.setFont(StyleUtil.BOLD_FONT);
    serverLabel.setFont(StyleUtil.BOLD_FONT);
    ssidLabel.setForeground(StyleUtil.TITLE_COLOR);
    serverLabel.setForeground(StyleUtil.TITLE_COLOR);
    detailLabel.setForeground(StyleUtil.TITLE_COLOR);
    ssidLabel.setBackground(Color.LIGHT_GRAY);
    detailLabel.setBackground(Color.LIGHT_GRAY);
    serverLabel.setBackground(Color.LIGHT_GRAY);
    ssidPanel.setBackground(Color.LIGHT_GRAY);
    detailPanel.setBackground(Color.LIGHT_GRAY);
    serverPanel.setBackground(Color.LIGHT_GRAY);
    ssidHeaderPanel.setBackground(Color.LIGHT_GRAY);
    detailPanel.setBackground(Color.LIGHT_GRAY);
    serverHeaderPanel.setBackground(Color.LIGHT_GRAY);

    serverPanel.add(serverScroll, BorderLayout.CENTER);
    serverPanel.add(serverHeaderPanel, BorderLayout.NORTH);
    serverHeaderPanel.setLayout(new BoxLayout(serverHeaderPanel, BoxLayout.X_AXIS));
    serverHeaderPanel.add(refreshButton);
    serverHeaderPanel.add(serverLabel);
    ssidPanel.add(ssidScroll, BorderLayout.CENTER);
    ssidPanel.add(ssidHeaderPanel, BorderLayout.NORTH);
    ssidHeaderPanel.setLayout(new BoxLayout(ssidHeaderPanel, BoxLayout.X_AXIS));
    ssidHeaderPanel.add(exportSummaryButton);
    ssidHeaderPanel.add(ssidLabel);
    detailPanel.add(detailScroll, BorderLayout.CENTER);
    detailPanel.add(detailLabel, BorderLayout.NORTH);

    // Column 0 is the Include checkbox; capping its width leaves room for the server and interface
    // columns.
    TableColumn includeCol = serverTable.getColumnModel().getColumn(0);
    includeCol.setMaxWidth(100);

    exportRawButton.addActionListener(this);
    exportSummaryButton.addActionListener(this);
    copyButton.setVisible(false);

    // Runs once here; showWindow calls it again whenever the frame is made visible.
    reloadServers();



    // help key to this frame
    MainMenu.getMainMenu().bindHelpKey(getRootPane(), "help/mng/ts/managing_test_server_wifi.htm#Aggregate_Scan");
  }

  /**
   * Rebuilds the server table from scratch, so every interface comes back ticked and earlier
   * untick choices are lost.
   */
  private void reloadServers()
  {
    ClientLog.log("WASRF.initialize");
    scanModel.included.clear();
    scanModel.servers.clear();
    scanModel.wifiNodes.clear();

    // The export buttons stay off until a scan finishes; run's end-of-scan task turns them back
    // on.
    exportRawButton.setEnabled(false);
    exportSummaryButton.setEnabled(false);

    for(int i = 0; i < serverList.size(); ++i)
    {
      IdNamePair testDataFileRef = (IdNamePair)serverList.getElementAt(i);
      TsInfo ti[] = new TsInfo[1];
      // Makes one blocking request per listed server; ti is a one-element array the call fills
      // with the server's info.
      ServerResponse sr = scanController.requestTsInfo(testDataFileRef, false, null, ti);
      // A server is added only when the reply code is 200 and info was returned; a failed server
      // adds no rows and shows no error.
      if (sr.getCode() == 200 && ti[0] != null)
      {
        ClientLog.log("WASRF.TS" + ti[0].getName());
        // Every Wi-Fi node of the server becomes one row, so a server with three interfaces adds
        // three rows that share the same TsInfo.
        for (TsWiFiInfo wifiNode : (List<TsWiFiInfo>) (List) ti[0].getWifiNodes())
        {
          scanModel.included.add(true);
          scanModel.servers.add(ti[0]);
          scanModel.wifiNodes.add(wifiNode);
        }
      }
    }

    // One table-changed event after all rows are added, because the lists were changed directly
    // and not through the model.
    scanModel.fireTableDataChanged();

  }

  @Override
  public void dispose()
  {
    // Interrupts the scan; the scan loop stops before the next WLAN, so a scan already sent may
    // still run until it answers or times out.
    if (scanThread != null)
    {
      scanThread.interrupt();
    }
    super.dispose();
    // Clearing the instance makes the next showWindow call build a new frame.
    instance = null;
  }

  /**
   * Scan either starts a scan or offers to stop the running one; the other buttons edit the
   * filter, export, copy or reload.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == scanButton)
    {
      // Moves the typed text into the field's value; a parse failure is ignored and the range
      // check below decides on whatever getLong returns.
      try { timeoutField.commitEdit(); } catch (ParseException ex) { /*ignored*/}
      final Long timeout = timeoutField.getLong();

      if (timeout != null && timeout >= 1 && timeout <= 999)
      {
        // scanThread is tested first, so the shared busy flag is claimed only when this frame is
        // not already scanning; if the flag is already taken, the stop dialog below is shown
        // instead.
        if (scanThread == null && TsWifiScanHandler.setBusy(true))
        {
          // Results from earlier scans are dropped, so the summary and the exports cover only this
          // scan.
          rowsBySsid.clear();
          statsBySsid.clear();
          bssidsBySsid.clear();
          wlanKeysBySsid.clear();
          summaryModel.setRowCount(0);
          ssidDetailModel.setRowCount(0);

          refreshButton.setEnabled(false);
          scanButton.setEnabled(false);
          timeoutLabel.setEnabled(false);
          timeoutField.setEnabled(false);
          exportRawButton.setEnabled(false);
          exportSummaryButton.setEnabled(false);


          // The thread runs this frame's run method; the controls disabled just above are
          // re-enabled by its end-of-scan task.
          scanThread = new Thread(this);
          scanThread.start();
        }
        else
        {
          ClientLog.log("WASRF.WifiScan scan already running");
          // The interrupt only reaches this frame's own thread; when the busy flag is held
          // elsewhere, scanThread is null here and Yes has no effect.
          Boolean results = Dialogs.ShowYesNo(this, "Would you like to stop the scan?", "Scan already running");
          if (Boolean.TRUE == results && scanThread != null)
          {
            scanThread.interrupt();
          }
          return;
        }
        // The hourglass is reached only after a thread starts, because the stop branch returns
        // first; cleanUpHourGlass runs in run's finally block.
        setUpHourGlass();
      }
      else
      {
        ClientLog.log("WSRF.scan invalid timeout");
        Dialogs.ShowErrorDialog(this, Strings.GTEandLTE("Timeout", "1", "999"));
      }
    }
    else if (e.getSource() == refreshButton)
    {
      // Reloading clears the lists that the scan loop reads by index, so it is refused while a
      // scan runs.
      if (scanThread == null)
      {
        reloadServers();
      }
    }
    else if (e.getSource() == filterButton)
    {
      // The returned filter replaces the old one and is shown in the button's tooltip.
      filter = ScanFilterDialog.edit(this, filterButton);
      filterButton.setToolTipText(Strings.InBoldHtml("Set Scan Filter<br>Currently: " + filter));
    }
    else if (e.getSource() == exportSummaryButton)
    {
      exportFile(true);
    }
    else if (e.getSource() == exportRawButton)
    {
      exportFile(false);
    }
    else if (e.getSource() == copyButton)
    {
      // Builds one line per selected detail row: the text of cells 0 and 1 joined by a comma, each
      // line ending in a newline.
      int[] rows = ssidDetailTable.getSelectedRows();
      if (rows.length > 0)
      {
        StringBuilder sb = new StringBuilder();
        for (int row : rows)
        {
          sb.append(TableUtil.GetStringAt(ssidDetailTable, row, 0)).append(",");
          sb.append(TableUtil.GetStringAt(ssidDetailTable, row, 1)).append("\n");
        }
        StringSelection stringSelection = new StringSelection(sb.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
        ClientLog.log("WASRF.copy " + rows.length + " Selected SSIDs and BSSIDs copied to clipboard");
      }
    }

  }
  /**
   * Any selection change in either table updates the copy button; only a change in the summary
   * table reloads the detail rows.
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    copyButton.setEnabled(ssidDetailTable.getSelectedRowCount() > 0);
    if (e.getSource() == summaryTable.getSelectionModel())
    {
      if (summaryTable.getSelectedRowCount() > 0)
      {
        // Reads the SSID through TableUtil at the selected row of the summary table, which may be
        // sorted.
        String ssid = TableUtil.GetStringAt(summaryTable, summaryTable.getSelectedRow(), 0);
        ssidDetailModel.setRowCount(0);
        // Every summary row comes from a key of statsBySsid, and importScanCsv fills rowsBySsid
        // for the same key at the same time, so the list is present.
        ArrayList<Object[]> rows = rowsBySsid.get(ssid);
        for (Object [] row : rows)
        {
          // Reorders the internal slots into the rawColumnNames order; the SSID comes from the
          // selection because every row in the list shares it.
          ssidDetailModel.addRow(new Object[]{row[TS_IDX], row[IFACE_IDX], ssid, row[BSSID_IDX], row[SIGNAL_IDX], row[CHANNEL_IDX], row[FREQ_IDX]});
        }
      }
    }
  }

  /**
   * Returns 0 for text that is not a whole number, for example "-67" gives -67 and "n/a" gives 0;
   * a null input also gives 0, because Integer.parseInt rejects null with NumberFormatException.
   */
  private static int parseIntSafe(Object data)
  {
    int n = 0;
    try   { n = Integer.parseInt((String) data); }
    catch (NumberFormatException e)  {  n = 0;  }
    return n;
  }

  /**
   * Runs on the event thread, posted by run once per successful reply, so only the event thread
   * changes the four maps and the tables during a scan.
   */
  final void importScanCsv(String ts, String iFace, String data)
  {
    // A body without a comma is treated as holding no entries, but the summary is still rebuilt.
    if (data.contains(",") )
    {
      CsvFileParser tdf = new CsvFileParser(data, true);
      String err = tdf.parseFile();
      if (err == null)
      {
        // Needs a header line plus at least one data line.
        if (tdf.data.length > 1)
        {
          String[] header = tdf.data[0];
          // Maps each internal slot to its CSV column; a slot whose header is absent keeps the
          // default 0 and so reads the first column.
          int[] idx = new int[ROW_SIZE];

          for (int i = 0; i < header.length; ++i)
          {
            int c = -1;
            String hf = header[i];
            if (hf != null)
            {
              // Headers are matched by prefix, for example "Signal (dBm)" starts with "Sig" and
              // fills SIGNAL_IDX; the first header checked is 0, the last matching header wins,
              // and unmatched headers are ignored.
              if (hf.startsWith("SS"))
              {
                c = SSID_IDX;
              }
              else if (hf.startsWith("BS"))
              {
                c = BSSID_IDX;
              }
              else if (hf.startsWith("Sig"))
              {
                c = SIGNAL_IDX;
              }
              else if (hf.startsWith("Cha"))
              {
                c = CHANNEL_IDX;
              }
              else if (hf.startsWith("Fre"))
              {
                c = FREQ_IDX;
              }
            }
            if (c >= 0)
            {
              idx[c] = i;
            }
          }

          // Starts at 1 to skip the header row.
          for (int i = 1; i < tdf.data.length; i++)
          {
            Object[] row = new Object[ROW_SIZE];
            String[] r = tdf.data[i];
            String ssId = r[idx[SSID_IDX]];
            // Entries with a null or empty SSID are skipped and counted nowhere.
            if (ssId != null && ssId.length() != 0)
            {
              row[SSID_IDX] = r[idx[SSID_IDX]];
              row[BSSID_IDX] =  r[idx[BSSID_IDX]];
              row[SIGNAL_IDX] = parseIntSafe(r[idx[SIGNAL_IDX]]);
              row[CHANNEL_IDX] = parseIntSafe(r[idx[CHANNEL_IDX]]);
              row[FREQ_IDX] = parseIntSafe(r[idx[FREQ_IDX]]);
              row[TS_IDX] = ts;
              row[IFACE_IDX] = iFace;
              ArrayList<Object[]> rows = rowsBySsid.get(ssId);
              if (rows == null)
              {
                rows = new ArrayList<>();
                rowsBySsid.put(ssId, rows);
              }
              rows.add(row);
              HashSet<String> bssids = bssidsBySsid.get(ssId);
              if (bssids == null)
              {
                bssids = new HashSet<>();
                bssidsBySsid.put(ssId, bssids);
              }
              bssids.add((String)row[BSSID_IDX]);
              HashSet<String> wlans = wlanKeysBySsid.get(ssId);
              if(wlans == null)
              {
                wlans = new HashSet<>();
                wlanKeysBySsid.put(ssId, wlans);
              }
              // Server name and interface name are joined without a separator to form the key that
              // counts distinct WLANs.
              wlans.add((String)row[TS_IDX] + (String)row[IFACE_IDX]);
              Integer[] stats = statsBySsid.get(ssId);
              if (stats == null)
              {
                // Min starts at 100 and max at -100, so a first reading between those bounds
                // replaces both; for readings -60 then -70, min goes 100 to -60 to -70 and max
                // goes -100 to -60.
                stats = new Integer[]{100, -100, 0, 0, 0, 0, 0};
                statsBySsid.put(ssId, stats);
              }
              Integer s =  (Integer)row[SIGNAL_IDX];
              if (s > stats[STAT_MAX])
              {
                stats[STAT_MAX] = s;
              }
              if (s < stats[STAT_MIN])
              {
                stats[STAT_MIN] = s;
              }
              // Sum and count are kept instead of a running average; rebuildSummary divides them.
              stats[STAT_SUM] += s;
              stats[STAT_COUNT]++;
              stats[STAT_WLANS] = wlans.size();
              stats[STAT_BSSIDS] = bssids.size();
            }
          }
        }
      }
    }
    // Rebuilds the whole summary after each reply, so the table grows as the replies arrive.
    rebuildSummary();
  }

  /**
   * Row order follows HashMap iteration over SSIDs; the table's row sorter can reorder them.
   */
  private void rebuildSummary()
  {
    summaryModel.setRowCount(0);
    for (String ssid : statsBySsid.keySet())
    {
      Integer[] stats = statsBySsid.get(ssid);
      // Count is at least 1 for every key, because a stats entry is created only together with its
      // first reading.
      float raw = (((float)stats[STAT_SUM]) * 10f) / (float)(stats[STAT_COUNT]);
      // Rounds the average to one decimal place: sum -184 over count 3 gives -613.33, which rounds
      // to -613 and then becomes -61.3.
      float avg = (float) Math.round(raw) / 10f;

      summaryModel.addRow(new Object[]{ssid, stats[STAT_MIN], stats[STAT_MAX], avg, stats[STAT_WLANS], stats[STAT_BSSIDS]});
    }
  }

  static
  {
    // scan data file filter, created but not used
    new FileFilter()
    {

      @Override
      public boolean accept(File f)
      {
        if (f.isDirectory())
        {
          return true;
        }
        else if (f.isFile() && f.getName().endsWith(".xml"))
        {
          return true;
        }
        return false;
      }

      @Override
      public String getDescription()
      {
        return "Scan Data (*.xml)";
      }
    };
  }

  /**
   * Summary export writes the summary table as shown; raw export writes every stored row from
   * rowsBySsid.
   */
  private void exportFile(boolean toSummary)
  {
    final String exportType = toSummary ? "Summary Table" : "Raw Scan Data";
    ClientLog.log("WASRF.ExportToFile " + exportType);
    // The chooser only accepts the CSV filter; title and approve tooltip are reset on every call
    // because both kinds of export share it.
    if (exportChooser == null)
    {
      // Create the file chooser dialog
      exportChooser = SSEJFileChooser.NewInstance(this);
      exportChooser.setAcceptAllFileFilterUsed(false);
      exportChooser.setApproveButtonText("Export");
      exportChooser.addChoosableFileFilter(SSEJFileChooser.CSV_FILE_FILTER);
    }
    exportChooser.setDialogTitle("Export " + exportType + " to CSV file");
    exportChooser.setApproveButtonToolTipText("Export the " + exportType  + " to CSV file");

    // keep asking until the export is written or the dialog is cancelled
    for (int status = JFileChooser.APPROVE_OPTION; status == JFileChooser.APPROVE_OPTION;)
    {
      // The loop starts as if approved, so the dialog shows at least once; it repeats until the
      // user cancels or a file is written.
      status = exportChooser.showSaveDialog(this);
      if (status == JFileChooser.APPROVE_OPTION)
      {
        ClientLog.log("WASRF.ExportToFile " + exportChooser.getSelectedFile().getAbsolutePath());
        // With the accept-all filter turned off, this only fails if the chooser offers another
        // filter; the dialog then reopens after the error.
        if (exportChooser.getFileFilter() == SSEJFileChooser.CSV_FILE_FILTER)
        {
          // When this returns null, nothing is written and the dialog opens again.
          File filename = exportChooser.getSelectedFile(".csv");
          if (filename != null)
          {
            if (toSummary)
            {
              writeSummaryCsv(filename);
            }
            else
            {
              writeRawCsv(filename);
            }
            // Ends the loop after one write attempt; the error text the writer returns is not
            // shown.
            status = JFileChooser.CANCEL_OPTION;
          }
        }
        else
        {
          Dialogs.ShowErrorDialog(this, "Invalid File Type");
        }

      }
    }
  }

  /**
   * Returns null on success or an error message; the writer is closed in finally whether or not
   * the write succeeded.
   */
  private String writeSummaryCsv(File file)
  {
    if (file != null)
    {
      FileWriter fstream = null;
      try
      {
        JScrollPane scroll = new JScrollPane();
        fstream = new FileWriter(file);
        // TableUtil writes the rows of summaryTable.
        TableUtil.ExportToCsv(fstream, summaryTable);
        ClientLog.log("WASRF.ExportToCSV DONE " + file.getAbsolutePath());
      }
      catch (IOException ex)
      {
        // The return in catch still runs the finally block, so the file is closed on failure too.
        return ex.getMessage();
      }
      finally
      {
        StreamUtil.closeQuietly(new Closeable[]{fstream});
      }
    }
    else
    {
      return "Invalid file or table";

    }
    return null;
  }

  /**
   * Writes a fixed header line and then one line per stored row, grouped by SSID in HashMap order;
   * values are written as plain text between commas, with no quoting.
   */
  private String writeRawCsv(File file)
  {
    if (file != null)
    {
      FileWriter fstream = null;
      try
      {
        JScrollPane scroll = new JScrollPane();
        fstream = new FileWriter(file);

        int rowCount = rowsBySsid.size();
        // Uses the same columns and order as the detail table.
        fstream.write("TS,Interface,SSID,BSSID,Signal Strength (dBm),Channel,Frequency (MHz)\n");

        try
        {
          // Any failure while writing rows, including an unchecked one, is logged and returned as
          // the message; the outer finally still closes the file.
          for (String ssid : rowsBySsid.keySet())
          {
            ArrayList<Object[]> rows = rowsBySsid.get(ssid);
            for (Object[] row : rows)
            {
              fstream.write(String.valueOf(row[TS_IDX]));
              fstream.write(",");
              fstream.write(String.valueOf(row[IFACE_IDX]));
              fstream.write(",");
              fstream.write(String.valueOf(ssid));
              fstream.write(",");
              fstream.write(String.valueOf(row[BSSID_IDX]));
              fstream.write(",");
              fstream.write(String.valueOf(row[SIGNAL_IDX]));
              fstream.write(",");
              fstream.write(String.valueOf(row[CHANNEL_IDX]));
              fstream.write(",");
              fstream.write(String.valueOf(row[FREQ_IDX]));
              fstream.write("\n");

            }
            // Flushes after each SSID group, so a later failure keeps the groups already written.
            fstream.flush();
          }
        }
        catch (Exception ex)
        {
          ClientLog.log("WASRF.Exception " + ex);

          return ex.getMessage();
        }
        ClientLog.log("WASRF.ExportToCSV DONE " + file.getAbsolutePath());
      }
      catch (IOException ex)
      {
        return ex.getMessage();
      }
      finally
      {
        StreamUtil.closeQuietly(new Closeable[]{fstream});
      }
    }
    else
    {
      return "Invalid file or table";

    }
    return null;
  }


  // task
  public void run()
  {
    // Collects one line per failed row, shown in a single dialog after the loop, so a failed
    // server does not stop the others.
    StringBuilder errors = new StringBuilder();
    // The dialog can be cancelled; the loop checks isCanceled before each row.
    final ProgressDialog pd = new ProgressDialog(this, "Download", "Report Download Progress", new ProgressDialog.ProgressDialogOptions()
    {
      @Override
      public boolean isCancelable()
      {
        return true;
      }

      @Override
      public boolean closeOnFinish()
      {
        return true;
      }
    });

    pd.init("Scan Progress", "WLANs");

    // Read from the field on this background thread; the Scan handler already checked that it lies
    // in the 1 to 999 range.
    final Long timeout = timeoutField.getLong();
    // Kept static so a frame built later starts with this value.
    defaultTimeout = timeout;

    try
    {
      // Reads scanModel by index; Refresh is refused and setValueAt ignored while scanThread is
      // set, so the lists stay fixed during the loop.
      for(int i = 0; i < scanModel.getRowCount(); i++)
      {
        // Cancel and interrupt are checked only between rows; a scan already sent runs until it
        // answers or times out.
        if(pd.isCanceled() || Thread.currentThread().isInterrupted())
        {
          showError("Scan canceled");
          break;
        }

        // Progress counts every row, ticked or not; with 3 rows, i = 1 gives 33.3, which rounds to
        // 33, and i = 2 gives 67.
        int pct = (int) Math.round(i * 100.0 / scanModel.getRowCount());
        pd.update(pct);

        if(!scanModel.included.get(i))
        {
          continue; // skip
        }

        try
        {
          StringBuilder body = new StringBuilder();
          final String wlan = scanModel.wifiNodes.get(i).getName();
          final TsInfo ts = scanModel.servers.get(i);
          String label = ts.getName() + "-" + wlan + "-" + filter;

          pd.update(pct, label);

          // A server whose status does not start with "READ" or that has no WLANs is skipped, with
          // a log entry only, and adds nothing to the error list.
          if(!ts.getStatus().startsWith("READ") || ts.getWifiNodes().size() == 0)
          {
            ClientLog.log("WASRF.scan " + label + " skipped not READY or no WLANs");
            continue;
          }
          // scan and get result
          ClientLog.log("WASRF.scan " + label + " timeout=" + timeout);
          // The filter is appended straight onto the interface name in the command, and the
          // timeout is passed as whole seconds.
          ServerResponse sr = scanController.sendWifiScan(ts.getId(), wlan + filter, timeout.intValue(), null);
          // Blocks this thread until the reply arrives, writing its text into body; the returned
          // response replaces the one from the send.
          sr = scanController.awaitResponse(sr, body);
          if(sr.getCode() == 200)
          {
            // Success requires code 200 and a response body of exactly "OK"; the scan data itself
            // is the text collected in body.
            if("OK".equals(sr.getBody()))
            {
              ClientLog.log("WASRF.scan received OK");
              // Parsing is handed to the event thread because it changes the maps and table models
              // that the UI reads; body is a new builder on every pass, so each task reads only
              // its own reply.
              SwingUtilities.invokeLater(new Runnable()
              {
                @Override
                public void run()
                {
                  WifiAggregateScanFrame.this.importScanCsv(ts.getName(), wlan, body.toString());
                }
              });
            }
            else
            {
              ClientLog.log("WASRF.scan failed: " + sr.getBody());
              // A reply with code 200 but a body other than "OK" counts as a failure and is
              // reported the same way as a non-200 code.
              errors.append("\nFailed to scan " + label + ": " + sr.getBody());
            }
          }
          else
          {
            ClientLog.log("WASRF.scan failed: " + sr.getBody());
            errors.append("\nFailed to scan " + label + ": " + sr.getBody());
          }
        }
        catch(Throwable ex)
        {
          // Catching Throwable for each row lets the loop go on to the next WLAN after any
          // failure.
          ClientLog.log("WASRF.scan failed: " + ex);
          errors.append("\nFailed to scan row " + i + ": " + ex);
        }
      }
      ClientLog.log("WASRF.scan complete");
      // Shown only after the loop, so an interrupted scan can show both the cancel message and the
      // errors gathered before it.
      if(errors.length() > 0)
      {
        showError("There were errors:" + errors.toString());
      }
    }
    catch(Throwable t)
    {
      // Reached only by failures outside the per-row try, such as a failed progress update.
      ClientLog.log("WASRF.Wscan failed: " + t);
      showError("Failed to scan wlan: " + t);
    }
    finally
    {
      // Resets on the event thread whatever way the loop ended, so the frame cannot be left in the
      // scanning state.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          pd.dispose();
          // Clearing this is what allows Scan, Refresh and edits to the include column again.
          scanThread = null;
          cleanUpHourGlass();
          refreshButton.setEnabled(true);
          scanButton.setEnabled(true);
          timeoutLabel.setEnabled(true);
          timeoutField.setEnabled(true);
          exportRawButton.setEnabled(true);
          exportSummaryButton.setEnabled(true);
          // Releases the shared busy flag claimed when the scan started, so another scan can claim
          // it.
          TsWifiScanHandler.setBusy(false);
        }
      });
    }
  }

  /**
   * Can be called from the scan thread; the dialog is always opened later on the event thread.
   */
  private void showError(final String message)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        Dialogs.ShowErrorDialog(WifiAggregateScanFrame.this, message);
      }
    });
  }

  //////////////////////////
  // window open and close
  //////////////////////////
  public static void showWindow(Component source, DefaultListModel testServerList, TsCommandSender controller)
  {
    // Creates the single frame lazily; only the first call's server list and controller are used
    // until the frame is disposed.
    if (instance == null)
    {
      instance = new WifiAggregateScanFrame(testServerList, controller);
      instance.setLocationRelativeTo(source);
      instance.setSize(700, 600);
    }

    // Each time a hidden frame is shown, the server table is reloaded, so a new frame loads twice:
    // in the constructor and here.
    if (!instance.isVisible())
    {
      instance.setVisible(true);
      instance.reloadServers();
    }
    else
    {
      // bring the frame to front
      instance.toFront();
      instance.requestFocus();
    }
  }

  public static void closeWindow()
  {
    // Hides and disposes the frame; dispose also interrupts a running scan and clears the
    // instance.
    if (instance != null)
    {
      instance.setVisible(false);
      instance.dispose();
    }
    // Cleared here as well, so the next showWindow call builds a fresh frame.
    instance = null;
  }

  /////////////////////////////////////////////////////////////////
  // static initialization
  // registers the close window listener on the menu
  /////////////////////////////////////////////////////////////////
  static
  {
    // Runs once when the class is first loaded, so the main menu's close-windows action reaches
    // this frame only after the class has been used.
    MainMenu.getMainMenu().setCloseWindowsListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        WifiAggregateScanFrame.closeWindow();
      }
    });
  }
}
