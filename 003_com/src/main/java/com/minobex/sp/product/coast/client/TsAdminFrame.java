/*
 * Administers TS entries in a Swing internal frame, with the TS list on the left and, for the
 * selected entry, editable fields, status tabs and action buttons. Selecting an entry sends a
 * retrieve through commSender. Notifications from ConfigChangeDispatcher
 * (handleNotificationMessage) then replace tsInfo and call refreshDisplay, which reloads the
 * fields and rebuilds every table model. Each edit reruns checkForChanges, which compares the
 * widgets with tsInfo and switches between refreshControls and refreshEditControls. Apply sends
 * the edits through modifyTs. The open frame is tracked in the static instance, and the tab,
 * bounds and copied profiles survive in static fields.
 */
package com.minobex.sp.product.coast.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.XMLNodeRspMessage;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.assign.Assignment;
import com.minobex.sp.product.coast.client.tsconfig.CertFilesDialog;
import com.minobex.sp.product.coast.client.tsconfig.TsConfigDialog;
import com.minobex.sp.product.coast.client.tsconfig.TsDebugAndTracingDiag;
import com.minobex.sp.product.coast.client.tsconfig.TsLogRetrieveDialog;
import com.minobex.sp.product.coast.client.tsconfig.UeTeamViewerDiag;
import com.minobex.sp.product.coast.comm.tsconfig.TsCommunications;
import com.minobex.sp.product.coast.comm.xml.assign.TsAssignElement;
import com.minobex.sp.product.coast.comm.xml.assign.TsUserAssignInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsBufferInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsCpuInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInformationElement;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUeInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWiFiInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsWwanInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.w3c.dom.Node;

public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
    /**
     * Static, so loadIcon in the constructor fills it once and later frames reuse the same icon.
     */
    private static ImageIcon tsIcon = null;
    
    /**
     * The frame that is currently open. The constructor nulls it, populate sets it to this and
     * dispose clears it, so getInstance returns null while no frame is built or open.
     */
    static TsAdminFrame instance = null;
    static IdNamePair sharedTsSettings = null;

    /**
     * Tab index that dispose saves and initLayout restores on the next frame; -1 means no tab has
     * been saved yet.
     */
    private static int selectedIndex = -1;
    /**
     * Bounds that dispose saves; populate reapplies them to the next frame through a deferred
     * setBounds.
     */
    private static Rectangle lastBounds = null;    
    
    /**
     * State of the selected TS as last retrieved or notified. checkForChanges compares every
     * editable widget against it, and reset swaps in an empty instance.
     */
    TsInfo tsInfo;
    
    /**
     * Refilled from tsInfo.getNetworkProfiles by refreshDisplay whenever the editable fields are
     * reloaded.
     */
    private final ArrayList<TsNetworkProfileInfo> networkProfiles;
    /**
     * Assignments received with notification 10; isOwnedByUser searches them for an entry naming
     * both this TS and the current user.
     */
    private ArrayList<TsUserAssignInfo> items;
    
    /**
     * True while refreshDisplay runs, so table events fired by its own model reloads cannot switch
     * the Apply button on inside refreshEditControls.
     */
    private boolean loading;
    
    /**
     * Name passed to addTs; when addElement later inserts an entry with the same name, ignoring
     * case, it selects that entry and clears this back to "".
     */
    private String pendingName;
    
    /**
     * Compared by identity with the list selection in the list listener to detect a real change of
     * TS, and used to restore the selection when the user cancels a switch.
     */
    IdNamePair selectedProfile;
    /**
     * License id picked from the license menu or loaded from tsInfo; modifyTs sends it, and the
     * General table reads it for the process-count rows.
     */
    int licenseId;
    
    private final boolean exportEnabled;
    /**
     * Decided once in the constructor. It lets the management address stay blank and switches the
     * host placeholder and tooltips.
     */
    private final boolean allowIpDiscovery;
    private boolean vw2Dev;
    private final boolean hasMaxTsDays;
    private final boolean byLicense;
    private final boolean teamViewerForAll;
    private final boolean altPermissions;
    /**
     * Shown in the General table's temperature label; it stays 0 when the setting is missing or
     * not an integer, and 0 leaves the threshold out of the label.
     */
    private int temperatureThreshold;
    
    // Tool tips by row name for the general table
    private static final Map<String, String> toolTips = new HashMap<>();
    /**
     * Keyed by the item text in column 0 of the General table; generalTable.getToolTipText looks
     * rows up here.
     */
    static 
    {
        toolTips.put("Memory", "Total memory available on the TS");
        toolTips.put("Real Address (Proxied)", "True address of the TS, behind the Proxy");
        toolTips.put("License Server State", "Indicates is Test Server is reserved for running tests (License Server Licenses)");
        toolTips.put("vTS Max Cores", "Total cores that are available to the vTS");
        toolTips.put("vTS Enabled Cores", "Total cores that are being used by the vTS (Configured)");
        toolTips.put("Supports Remote Test", "Remote TS testing mode is enabled, allowing Remote TS Test Sessions");
    }
    
    /**
     * Rows of the Ethernet table (tsTable), one Object[] per interface in interfaceColumnNames
     * order, rebuilt by refreshDisplay.
     */
    private final PhysicalPortTableModel configModel = new PhysicalPortTableModel();
    /**
     * Certificate file names shown in certList; refreshDisplay refills it from tsInfo.getFiles.
     */
    private final DefaultListModel listModel;
    
    // Interface table column names
    public final static String[] interfaceColumnNames =
    {
        "Interface", "Pool IP", "Mask", "# of IPs", "Type", "Speed", "Hybrid", "Promisc", "VLAN IDs", "No-Rte-Advert", "Test RIDs", ""
    };
    
    /**
     * Rows of the Wi-Fi table, laid out by the columnNames array declared below.
     */
    private final LabelTableModel interfaceTableModel = new LabelTableModel();
    
    // Wireless table column names
    public final static String[] columnNames =
    {
        "Interface", "Card #", "Radio #", "802.11 Version", "Card Driver", "MU-MIMO", "Test RIDs", ""
    };
    
    /**
     * Rows of the WWAN modem table, laid out by portColumnNames.
     */
    private final PortTableModel wwanModel = new PortTableModel();
    
    // Modem table column names
    public final static String[] portColumnNames =
    {
        "Interface", "Port", "Technology", "Driver", "Firmware", "vSIM Adapter", "LTE Offset", "Test RID", ""
    };
    
    /**
     * Rows of the UE table, laid out by licenseOptions.
     */
    private final StatusTableModel ueModel = new StatusTableModel();
    
    /**
     * UE table columns. refreshDisplay fills rows by these positions, so State at index 2 is the
     * cell StatusTableModel colours and Setup at index 7 is the only editable one.
     */
    public static final String[] licenseOptions = { "SN#", "MEID", "State", "USB Slot#", "Manufacturer", "Product/Device", "App Version", "Setup", "Test RID",
        "WD Version", "MDN", "Battery (%)", "Temp (F)", "Memory Free (MB)", "Disk Free (GB)", ""
    };
    
    /**
     * Network profile rows edited in profileTable. hasProfileChanges compares them with tsInfo,
     * and modifyTs validates and sends them.
     */
    final NetworkProfileModel profileTableModel = new NetworkProfileModel();
    public static final String[] ENTRY_NAMES =
    { 
        "Name", "Starting IP", "Mask", "# of Nodes", "Next Hop", "VLAN ID", "Outbound Port", ""
    };
    
    /**
     * First user group choice, with id 0. refreshDisplay falls back to it when the TS has no
     * private group or its group id is not in the combo.
     */
    private static final IdNamePair defaultProfile = new IdNamePair(0, "Available to Everyone");
    /**
     * Clipboard for copying, cutting and pasting network profiles; because it is static, rows
     * copied in one frame can be pasted in a later one.
     */
    private static final ArrayList<TsNetworkProfileInfo> cachedProfiles = new ArrayList<>();
    
    /**
     * Model behind serverList. addElement keeps it sorted, and its size is checked against maxTs
     * before Add is enabled.
     */
    private final DefaultListModel<IdNamePair> listModel2;
    
    /**
     * Cap on TS entries from the "max_ts" property; Add is disabled once the list holds this many.
     */
    private final int maxTs;
    
    /**
     * Sends every server request made by this frame; dispose stops it.
     */
    final TsCommandSender commSender;
    
    private final Assignment assignPanel;
    
    /**
     * y of the limit-processes row in bottomPanel's absolute layout; the license row sits 30
     * pixels and the user group row 55 pixels below it.
     */
    private int maxRows;
    
    /**
     * Installed by refreshDisplay as the String and Integer renderer of every table while the TS
     * status is empty or NOT_READY; enabledRenderer replaces it otherwise.
     */
    private final StyledCellRenderer disabledRenderer;
    private final StyledCellRenderer enabledRenderer;
    
    /**
     * Grey hint painted in the empty host field; the constructor changes it to "<to be
     * discovered>" when IP discovery is allowed.
     */
    private String placeholderText;
    
    private final JPanel mainPanel = new JPanel();
    
    private final JPanel bottomPanel;
    private final JLabel ipLabel;
    private final RegExTextField hostField;
    
    private final JPanel bottomPanel2;
    private final BoxLayout bottomLayout;
    private final JButton addButton;
    private final JButton editButton;
    private final JButton applyButton;
    private final JButton copyButton;
    private final JButton closeButton;
    private Border emptyBorder;
    private final JPanel buttonPanel;
    private final BoxLayout buttonLayout;
    
    private final JTabbedPane mainTabs;
    private final JPanel ethernetPanel;
    private final JPanel networkTab;
    private Component focusComponent;
    
    private final JPanel buttonPanel2;
    private final BoxLayout pageLayout;
    
    private final JPanel footerPanel;
    private final BoxLayout contentLayout;
    private final JButton applyButton2;
    private final JLabel statusLabel;
    private final JButton helpButton;
    private final JLabel statusLabel2;
    
    private final JPanel actionPanel;
    /**
     * Result of permission check 18 in populate. It gates every edit and most actions, and is
     * false until populate runs.
     */
    private boolean connected;
    /**
     * Result of permission check 11 in populate; together with connected it allows Abort, and
     * alone it shows and enables teamViewerBox.
     */
    private boolean restartable;
    private final JButton upgradeButton;
    
    private final JScrollPane generalScroll;
    
    private final JTable tsTable;
    
    private final JScrollPane interfaceScrollPane;
    private final JTable wifiTable;
    
    private final JPanel interfacePanel;
    private final BoxLayout interfaceLayout;
    
    private final JScrollPane radioScrollPane;
    private final JTable wwanTable;
    
    private final JPanel modemPanel;
    private final BoxLayout modemLayout;
    
    private final JScrollPane modemScrollPane;
    
    private final UeSetupFrame.StatusCellEditor statusCellEditor = new UeSetupFrame.StatusCellEditor();
    private final JTable ueTable;
    
    private final JPanel bodyPanel = new JPanel();
    private final JButton addButton2;
    
    private final JTabbedPane tabbedPane;
    
    private final JPanel certPanel;
    private BorderLayout borderLayout;
    private JScrollPane listScrollPane;
    private JPanel listPanel;
    private JLabel listLabel;
    private JList certList;
    protected JButton actionButton;
    
    private JPanel generalPanel;
    private BoxLayout generalLayout;
    private JScrollPane generalScrollPane;
    private final SystemInfoTableModel licenseController = new SystemInfoTableModel();    
    private JTable generalTable;
    
    private JPanel splitPanel;
    private JSplitPane mainSplit;
    private BorderLayout splitLayout;
    JList<IdNamePair> serverList;
    private JPanel errorPanel2;
    private BorderLayout errorLayout;
    private JLabel errorLabel;
    private JScrollPane errorScrollPane2;
    private JPanel gridPanel;
    private JPanel buttonPanel3;
    private BorderLayout buttonLayout2;
    private JButton helpButton2;
    private BoxLayout bottomLayout2;
    private Component glueLeft;
    private Component glueRight;
    private Component horizontalStrut;
    private Border emptyBorder2;
    
    private JButton startButton;
    private JButton debugButton;
    private JButton restartButton;
    private JButton closeButton2;
    
    private final JPanel actionBarPanel;
    private final Component horizontalGlue;
    
    private final JPanel limitPanel;
    private final JScrollPane limitScrollPane;
    private final JPanel eastPanel;
    private final JTextPane infoPane;
    private final JToolBar metaToolBar;
    final MetaDataTable dataContext;
    private final JButton addLicenseButton;
    private final JButton metaAddButton;
    private final JButton editLicenseButton;
    private final JButton metaCopyButton;
    private final JButton metaPasteButton;
    private final JButton browseButton;
    private final JButton metaDownButton;
    private final JLabel licenseLabel;
    private final JTextField licenseField;
    private final JCheckBox limitProcessesBox;
    private final JComboBox<Integer> forceProcessCombo;

    private final JPanel errorsPanel;
    private final JScrollPane errorScrollPane;
    
    private final JPanel errorPanel;
    private final JButton errorsHelpButton;
    private final JButton clearErrorsButton;
    private final DefaultTableModel errorTableModel;
    private final JTable errorTable;
    
    private final JButton browseButton2;
    private final JPopupMenu contextMenu;
    private final JPanel captureButtonsPanel;
    private final JButton forceStopButton;
    private final JLabel mtuLabel;
    private final JCheckBox autoResizeCheck;
    
    private final JPanel scanPanel;
    private final JButton reloadButton;
    private final JButton aggregateScanButton;
    private final JLabel userGroupLabel;
    private final JComboBox<IdNamePair> userGroupCombo;
    
    private final JPanel remotePanel;
    
    private final JButton adbStatusButton;
    private final JButton disconnectButton;
    private final JButton teamViewerButton;
    private final JButton remoteSetupButton;
    
    private final JPanel sshPanel;
    private final JButton wwanUpgradeButton;
    private final JButton abortButton;
    private final JCheckBox sshAddressCheck;
    
    private final RegExTextField sshAddressField;
    
    private final JLabel sshPortLabel;
    private final LongTextField sshPortField;
    private final JCheckBox autoCheckBox;
    private final JCheckBox teamViewerBox;
    
    private final JPanel accessPanel;
    private final JToolBar accessToolBar;
    private final JButton accessButton1;
    private final JButton accessButton2;
    private final JButton accessButton3;
    private final JButton accessButton4;
    private final JButton accessButton5;
    private final JScrollPane accessScrollPane;

    private final RegExTextField nameEditor;
    private final RegExTextField addressEditor;
    private final RegExTextField ipEditorField;
    private final LongTextField portEditorField;
    private final LongTextField portEditor;

    private final TableCellEditor nameCellEditor;
    private final TableCellEditor addressCellEditor;
    private final TableCellEditor ipCellEditor;
    private final TableCellEditor portCellEditor;
    private final TableCellEditor portCellEditor2;

    private final JTable profileTable;
    
    /**
     * Splits the UE tab into the UE table above and the connectionState details panel below.
     */
    private JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
    /**
     * Shows the UE picked in ueTable; it is set from tsInfo.getUes by row index and cleared when
     * the TS is not ready.
     */
    OwnerPanel connectionState;
    
    private final CpuBufferPanel cpuBuffersPanel;
    private BorderLayout mainLayout = new BorderLayout();
  /**
   * Checked by checkForChanges before it queues a refreshDisplay after edits are undone.
   */
  private boolean updating = false;
  /**
   * Compared with tsInfo.getRequestedLicense in checkForChanges as part of the unchanged test.
   */
  int requestedLicense = 0;
    
    /**
     * Builds every widget, reads feature flags from application properties and the cached
     * configuration, lays the frame out, then selects dataFileRef in the list, or the first entry
     * when it is null.
     */
    public TsAdminFrame(IdNamePair dataFileRef)
    {
    	tsInfo = new TsInfo();
    	networkProfiles = new ArrayList<>();
    	items = new ArrayList<>();
    	loading = false;
    	pendingName = "";
    	selectedProfile = null;
    	licenseId = 0;
    	commSender = new TsCommandSender();
    	maxRows = 100;
    	disabledRenderer = new StyledCellRenderer();
    	enabledRenderer = new StyledCellRenderer();
    	placeholderText = "<Must be filled out>";
    	bottomPanel = new JPanel();
    	ipLabel = new JLabel();
    	// Accepts only characters from this pattern and paints the grey placeholder while it is
    	// empty and enabled.
    	hostField = new RegExTextField("[a-zA-Z0-9.:;-]")
    	{
    		@Override
    		public final void paint(Graphics g)
    		{
    			super.paint(g);
    			if (getText().length() == 0 && isEnabled() == true)
    			{
    				// Draw hint text on the blank string
    				Color oldColor = g.getColor();
    				g.setColor(Color.LIGHT_GRAY);
    				// Vertically centres the hint: for a field 20 high and a font 15 high the
    				// baseline is 20/2 + (15-5)/2 = 15.
    				g.drawString(placeholderText, 5, (getHeight() / 2) + ((g.getFontMetrics().getHeight() - 5) / 2));
    				g.setColor(oldColor);
    			}
    		}
    	};
    	bottomPanel2 = new JPanel();
    	bottomLayout = new BoxLayout(bottomPanel2, BoxLayout.Y_AXIS);
    	addButton = new JButton();
    	editButton = new JButton();
    	applyButton = new JButton();
    	copyButton = new JButton();
    	closeButton = new JButton();
    	buttonPanel = new JPanel();
    	buttonLayout = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
    	mainTabs = new JTabbedPane();
    	ethernetPanel = new JPanel();
    	networkTab = new JPanel();
    	buttonPanel2 = new JPanel();
    	pageLayout = new BoxLayout(buttonPanel2, BoxLayout.X_AXIS);
    	footerPanel = new JPanel();
    	contentLayout = new BoxLayout(footerPanel, BoxLayout.X_AXIS);
    	applyButton2 = new JButton();
    	statusLabel = new JLabel();
    	helpButton = new JButton(Icons.HELP_ICON_16);
    	statusLabel2 = new JLabel();
    	actionPanel = new JPanel();
    	connected = false;
    	restartable = false;
    	upgradeButton = new JButton();
    	generalScroll = new JScrollPane();
    	// Ethernet table whose Hybrid, Promisc and No-Rte-Advert columns (6, 7, 9) choose a
    	// renderer from each cell's own class. The model's getColumnClass uses the first row only,
    	// so other rows may hold a different class.
    	tsTable = new JTable()
    	{
    		@Override
    		public final TableCellRenderer getCellRenderer(int rowIndex, int colIndex)
    		{
    			Class<?> columnClass = getColumnClass(colIndex);

                Object value;
                if ((colIndex == 6 || colIndex == 7 || colIndex == 9) && (value = getValueAt(rowIndex, colIndex)) != null)
    			{
    				columnClass = value.getClass();
    			}
                
                TableCellRenderer renderer = getDefaultRenderer(columnClass);
    			
                return renderer;
    		}
    	};
    	interfaceScrollPane = new JScrollPane();
    	wifiTable = new JTable();
    	interfacePanel = new JPanel();
    	interfaceLayout = new BoxLayout(interfacePanel, BoxLayout.Y_AXIS);
    	radioScrollPane = new JScrollPane();
    	wwanTable = new JTable();
    	modemPanel = new JPanel();
    	modemLayout = new BoxLayout(modemPanel, BoxLayout.Y_AXIS);
    	modemScrollPane = new JScrollPane();
    	// Column 7 (Setup) uses the shared StatusCellEditor. StatusTableModel marks only that
    	// column editable, and its setValueAt stores nothing.
    	ueTable = new JTable()
    	{
    		@Override
    		public final TableCellEditor getCellEditor(int row, int col)
    		{
                switch (col)
    			{
                case 7:
                	return statusCellEditor;
    			}
                
    			return super.getCellEditor(row, col);
    		}
    	};
    	new BoxLayout(bodyPanel, BoxLayout.Y_AXIS);
    	addButton2 = new JButton();
    	tabbedPane = new JTabbedPane();
    	certPanel = new JPanel();
    	borderLayout = new BorderLayout();
    	listScrollPane = new JScrollPane();
    	listPanel = new JPanel();
    	listLabel = new JLabel();
    	certList = new JList();
    	actionButton = new JButton();
    	generalPanel = new JPanel();
    	generalLayout = new BoxLayout(generalPanel, BoxLayout.Y_AXIS);
    	generalScrollPane = new JScrollPane();
    	// Shows SystemInfoTableModel rows, with tooltips looked up in toolTips by the item text of
    	// the hovered row.
    	generalTable = new JTable(licenseController)
    	{
    		@Override
    		public String getToolTipText(MouseEvent e)
    		{
    			String tip = null;
    			java.awt.Point p = e.getPoint();
    			int rowIndex = rowAtPoint(p);
    			columnAtPoint(p);

    			try
    			{
    				// Rows after the first only; rowAtPoint gives -1 over empty space, which this
    				// also skips, and any lookup failure below leaves the tip null.
    				if (rowIndex > 0)
    				{
    					tip = toolTips.get(getValueAt(rowIndex, 0).toString());
    				}
    			}
    			catch (RuntimeException e1)
    			{
    				// no tip for rows without a value
    			}
    			return tip;
    		}
    	};
    	splitPanel = new JPanel();
    	mainSplit = new JSplitPane();
    	splitLayout = new BorderLayout();
    	serverList = new JList<>();
    	errorPanel2 = new JPanel();
    	errorLayout = new BorderLayout();
    	errorLabel = new JLabel();
    	errorScrollPane2 = new JScrollPane();
    	gridPanel = new JPanel();
    	new GridLayout();
    	buttonPanel3 = new JPanel();
    	buttonLayout2 = new BorderLayout();
    	helpButton2 = new JButton();
    	bottomLayout2 = new BoxLayout(buttonPanel3, BoxLayout.X_AXIS);
    	glueLeft = Box.createGlue();
    	glueRight = Box.createGlue();
    	horizontalStrut = Box.createHorizontalStrut(5);
    	emptyBorder2 = BorderFactory.createEmptyBorder(5, 0, 5, 0);
    	startButton = new JButton();
    	debugButton = new JButton();
    	restartButton = new JButton();
    	closeButton2 = new JButton();
    	actionBarPanel = new JPanel();
    	horizontalGlue = Box.createHorizontalGlue();
    	limitPanel = new JPanel();
    	limitScrollPane = new JScrollPane();
    	eastPanel = new JPanel();
    	infoPane = new JTextPane();
    	metaToolBar = new JToolBar();
    	dataContext = new MetaDataTable();
    	addLicenseButton = new JButton();
    	metaAddButton = new JButton();
    	editLicenseButton = new JButton();
    	metaCopyButton = new JButton();
    	metaPasteButton = new JButton();
    	browseButton = new JButton();
    	metaDownButton = new JButton();
    	licenseLabel = new JLabel("Requested License");
    	licenseField = new JTextField();
    	limitProcessesBox = new JCheckBox("Limit # processes to ");
    	// Only 1 or 4 processes can be chosen; refreshDisplay maps a stored forced count of 1 or 4
    	// back to index 0 or 1.
    	forceProcessCombo = new JComboBox(new Integer[]{1, 4});
    	errorsPanel = new JPanel();
    	errorScrollPane = new JScrollPane();
    	errorPanel = new JPanel();
    	errorsHelpButton = new JButton(Icons.HELP_ICON_16);
    	clearErrorsButton = new JButton("Clear");
    	// Single read-only column listing tsInfo messages, or one "NONE" row when there are none.
    	errorTableModel = new DefaultTableModel(new String[]
    			{
    					"Recent Errors/Warnings"
    			}, 0)
    	{
    		@Override
    		public boolean isCellEditable(int row, int column)
    		{
    			return false;
    		}
    	};
    	errorTable = new JTable(errorTableModel);
    	browseButton2 = new JButton("...");
    	contextMenu = new JPopupMenu();
    	captureButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    	forceStopButton = new JButton("Force Captures Stopped");
    	mtuLabel = new JLabel(Strings.InBoldHtml("<i>Limiting ETH MTU to 2000 Bytes</i>"));
    	autoResizeCheck = new JCheckBox("Fit Columns", true);
    	scanPanel = new JPanel();
    	reloadButton = new JButton("Scan");
    	aggregateScanButton = new JButton("Aggregate Scan");
    	userGroupLabel = new JLabel("Private User Group");
    	userGroupCombo = new JComboBox<>();
    	remotePanel = new JPanel();
    	adbStatusButton = new JButton("Scan");
    	disconnectButton = new JButton("Upgrade");
    	teamViewerButton = new JButton("TeamViewer");
    	remoteSetupButton = new JButton("Setup");
    	sshPanel = new JPanel();
    	wwanUpgradeButton = new JButton("Upgrade");
    	abortButton = new JButton(Icons.STOP_ICON_16);
    	sshAddressCheck = new JCheckBox("SSH Address");
    	// Same character set as the host field; refresh methods enable it only while
    	// sshAddressCheck is checked.
    	sshAddressField = new RegExTextField("[a-zA-Z0-9.:;-]")
    	{
    		@Override
    		public final void paint(Graphics g)
    		{
    			super.paint(g);

    			if (getText().length() == 0 && isEnabled() == true)
    			{
    				Color oldColor = g.getColor();

    				g.setColor(Color.LIGHT_GRAY);
    				g.setColor(oldColor);
    			}
    		}
    	};
    	sshPortLabel = new JLabel("SSH Port");
    	sshPortField = new LongTextField(5, false);
    	autoCheckBox = new JCheckBox("Control Plane Accelerator");
    	teamViewerBox = new JCheckBox("Allow any user to access TeamViewer");
    	accessPanel = new JPanel();
    	accessToolBar = new JToolBar();
    	accessButton1 = new JButton();
    	accessButton2 = new JButton();
    	accessButton3 = new JButton();
    	accessButton4 = new JButton();
    	accessButton5 = new JButton();
    	accessScrollPane = new JScrollPane();
    	// Profile cell editors: names accept this wide character set, addresses only hex digits,
    	// colons and dots, and the mask editor also a slash.
    	nameEditor = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
    	addressEditor = new RegExTextField("[0-9a-fA-F:.]");
    	ipEditorField = new RegExTextField("[0-9a-fA-F:./]");
    	// Up to 8 digits for # of Nodes and up to 4 digits for VLAN ID.
    	portEditorField = new LongTextField(8, false);
    	portEditor = new LongTextField(4, false);
    	nameCellEditor = new DefaultCellEditor(nameEditor);
    	addressCellEditor = new DefaultCellEditor(addressEditor);
    	ipCellEditor = new DefaultCellEditor(ipEditorField);
    	portCellEditor = new DefaultCellEditor(portEditorField);
    	portCellEditor2 = new DefaultCellEditor(portEditor);
    	// Routes each profile column to its editor. Name and Outbound Port use the name editor,
    	// Starting IP and Next Hop the address editor, Mask the slash-aware editor, and # of Nodes
    	// and VLAN ID the numeric ones; column 7 falls to the default.
    	profileTable = new JTable()
    	{
    		@Override
    		public final TableCellEditor getCellEditor(int row, int col)
    		{
    			switch (col)
    			{
	    			case 0:
	    			case 6:
	    				return nameCellEditor;
	    			case 1:
	    			case 4:
	    				return addressCellEditor;
	    			case 2:
	    				return ipCellEditor;
	    			case 3:
	    				return portCellEditor;
	    			case 5:
	    				return portCellEditor2;
    			}
    			return super.getCellEditor(row, col);
    		}
    	};
    	connectionState = new OwnerPanel();
    	cpuBuffersPanel = new CpuBufferPanel();
    	listModel = new DefaultListModel();
    	listModel2 = new DefaultListModel<>();
    	// Short.parseShort throws when "max_ts" is missing or not a short. That happens outside
    	// the try below, so the constructor fails before any layout.
    	maxTs = Short.parseShort(AppContext.getProperty("max_ts"));
    	// Export counts as enabled only when the property is exactly "SSE".
    	exportEnabled = "SSE".equals(AppContext.getProperty("feat_export"));
    	hasMaxTsDays = AppContext.getProperty("max_ts_days") != null;
    	byLicense = "ByLicense".equalsIgnoreCase(AppContext.getProperty("ts_licensing"));
    	// Both flags need the cached setting to be exactly "ON".
    	teamViewerForAll = "ON".equals(ConfigInfoCache.getInstance().getSetting("teamviewer_for_all"));
    	altPermissions = "ON".equals(ConfigInfoCache.getInstance().getSetting("ts_admin_alternate_permissions"));
    	// Receives this frame; registerAssignHandler later makes it request assignment data.
    	assignPanel = new Assignment(this);
    	try
    	{
    		// A parse failure, including a missing setting, leaves the threshold at 0.
    		temperatureThreshold = Integer.parseInt(ConfigInfoCache.getInstance().getSetting("tp_threshold"));
    	}
    	catch (Exception e1)
    	{
    		temperatureThreshold = 0;
    	}
    	// VW2 is on when the property is ON, or when export is enabled and the cached setting is
    	// ON; populate uses it to show the VW2.0 button.
    	vw2Dev = "ON".equals(AppContext.getProperty("vw_2_dev"));
    	if (exportEnabled && "ON".equals(ConfigInfoCache.getInstance().getSetting("vw_2_dev")))
    	{
    		vw2Dev = true;
    	}
    	// The cached setting wins over the application property
    	boolean dhcpProperty = "ON".equals(AppContext.getProperty("dchp_test_servers"));
    	String dhcpSetting;
    	// Any value of the cached "dhcp_test_servers" setting decides, and "ON" in any case allows
    	// discovery. The "dchp_test_servers" property counts only when that setting is absent:
    	// setting "off" with property "ON" still disables it.
    	if ((dhcpSetting = ConfigInfoCache.getInstance().getSetting("dhcp_test_servers")) != null)
    	{
    		allowIpDiscovery = "ON".equalsIgnoreCase(dhcpSetting);
    	}
    	else if (dhcpProperty)
    	{
    		allowIpDiscovery = true;
    	}
    	else
    	{
    		allowIpDiscovery = false;
    	}
    	if (allowIpDiscovery)
    	{
    		placeholderText = "<to be discovered>";
    	}
    	try
    	{
    		// Subscribes to notification 11, which handleNotificationMessage parses as TS
    		// information; dispose removes this handler.
    		ConfigChangeDispatcher.getInstance().addHandler(11, this);
    		certList.setModel(listModel);
    		// getInstance returns null until populate sets the field again.
    		instance = null;
    		// Components are configured before initLayout so the layout places widgets that are
    		// already set up; the server is selected after, then the assignment handler last.
    		applyCompactLayout();
    		initLayout();
    		populate(dataFileRef);
    		setHelpTopic("help/mng/ts/tsover.htm", MainMenu.getInstance());
    		setName("TS Admin");
    		// Passes the static field so a later frame gets the icon already loaded.
    		tsIcon = loadIcon(tsIcon, "/ts_16x16.png");
    		// Hidden unless the licensing supports the accelerator; modifyTs ignores a checked box
    		// that is not visible.
    		autoCheckBox.setVisible(TsLicenseInfo.SupportsControlPlaneAccelerator());
    		// Runs after populate because its test reads connected, which populate sets.
    		registerAssignHandler();
    	}
    	catch (Exception e1)
    	{
    		// Any failure in layout or population is printed to standard error, and the
    		// constructor still returns.
    		e1.printStackTrace();
    	}
    }
	
	public static TsAdminFrame getInstance()
	{
	    // Null while no frame is open.
	    return instance;
	}

    /* Initialize all of the GUI components used. */
    private void initLayout() throws Exception
    {
        // The content pane becomes splitPanel: mainSplit with the TS list left and the detail
        // panel right, and Help/Close along the bottom.
        splitPanel = (JPanel) this.getContentPane();
        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);

        focusComponent = Box.createHorizontalStrut(5);
        mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        mainPanel.setSize(new Dimension(425, 380));
        mainPanel.setToolTipText("");
        mainPanel.setBounds(new Rectangle(-2, 0, 508, 500));
        mainPanel.setLayout(mainLayout);
        this.setClosable(true);
        this.setIconifiable(true);
        this.setTitle("Test Server Administration");
        // The minimum size keeps the absolute-layout rows of bottomPanel from collapsing below 550
        // by 400.
        this.setMinimumSize(new Dimension(550, 400));
        this.setPreferredSize(new Dimension(675, 450));
        this.setSize(new Dimension(675, 450));
        this.setResizable(true);

        final FlowLayout gridLayout = new FlowLayout();
        gridLayout.setVgap(1);
        gridLayout.setHgap(1);

        final FlowLayout accessToolBarLayout = new FlowLayout();
        accessToolBarLayout.setVgap(2);
        accessToolBarLayout.setHgap(1);
        accessToolBarLayout.setAlignment(FlowLayout.LEFT);
        // Toolbar over the profile table; its layout is left-aligned with a 1-pixel gap so the
        // five small buttons sit together.
        accessToolBar.setLayout(accessToolBarLayout);
        accessToolBar.setFloatable(false);

        // accessButton1 adds a profile, 2 deletes, 4 cuts, 3 copies and 5 pastes; actionPerformed
        // handles all five.
        accessButton1.setIcon(Icons.NEW_ICON_16);
        accessButton1.setPreferredSize(new Dimension(25, 20));
        accessButton1.addActionListener(this);
        accessButton1.setToolTipText("Add a new row");
        accessButton2.setIcon(Icons.REMOVE_ICON_16);
        accessButton2.setPreferredSize(new Dimension(25, 20));
        accessButton2.addActionListener(this);
        accessButton2.setToolTipText("Delete the selected rows");

        accessButton4.setIcon(Icons.CUT_ICON_16);
        accessButton4.setPreferredSize(new Dimension(25, 20));
        accessButton4.addActionListener(this);
        accessButton4.setToolTipText("Cut the selected rows to clipboard");
        accessButton3.setIcon(Icons.COPY_ICON_16);
        accessButton3.setPreferredSize(new Dimension(25, 20));
        accessButton3.addActionListener(this);
        accessButton3.setToolTipText("Copy the selected rows to clipboard");
        accessButton5.setIcon(Icons.PASTE_ICON_16);
        accessButton5.setPreferredSize(new Dimension(25, 20));
        accessButton5.addActionListener(this);
        accessButton5.setToolTipText("Paste the clipboard network profile data");

        accessToolBar.add(accessButton1);
        accessToolBar.add(accessButton2);
        accessToolBar.add(new JLabel(" "));
        accessToolBar.add(accessButton4);
        accessToolBar.add(accessButton3);
        accessToolBar.add(accessButton5);

        accessPanel.setLayout(new BorderLayout());
        accessPanel.add(accessToolBar, BorderLayout.NORTH);
        accessPanel.add(accessScrollPane, BorderLayout.CENTER);
        accessScrollPane.getViewport().add(profileTable);
        // Any change to the profile table marks the frame as edited through checkForChanges, which
        // lets the pending edits be applied.
        profileTableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent event)
            {
                TsAdminFrame.this.checkForChanges();
            }
        });

        StyleUtil.Apply(nameEditor);
        StyleUtil.Apply(addressEditor);
        StyleUtil.Apply(ipEditorField);
        StyleUtil.Apply(portEditorField);
        StyleUtil.Apply(portEditor);
        // The tooltip names the VLAN range, while the editor itself limits input to four digits.
        portEditor.setToolTipText("Valid Range 1-4095, 0 indicates N/A");

        // The Ethernet tab holds two inner tabs: the interface table and the network profile
        // table.
        mainTabs.add(networkTab, "Default Port-Subnets");
        mainTabs.add(accessPanel, "Network Profiles");

        ethernetPanel.setLayout(new BorderLayout());
        ethernetPanel.add(mainTabs, BorderLayout.CENTER);

        bottomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        bottomPanel.setMaximumSize(new Dimension(3200, 110));
        bottomPanel.setMinimumSize(new Dimension(300, 90));
        bottomPanel.setPreferredSize(new Dimension(355, 160));
        // Absolute positioning: every child of bottomPanel gets setBounds, and fixed rows at y 5,
        // 25 and 50 plus the maxRows-based rows make up the layout.
        bottomPanel.setLayout(null);
        ipLabel.setFont(StyleUtil.BOLD_FONT);
        ipLabel.setText("Management IP Address");

        StyleUtil.Apply(hostField);
        bottomPanel2.setLayout(bottomLayout);
        bottomPanel2.setAlignmentX(Component.LEFT_ALIGNMENT);
        bottomPanel2.setAlignmentY(Component.CENTER_ALIGNMENT);
        bottomPanel2.setBorder(emptyBorder);
        // Add, Rename, Delete and Apply start disabled; checkForChanges enables them through
        // refreshControls, refreshEditControls or disableAll.
        addButton.setEnabled(false);

        StyleUtil.Apply(addButton);
        addButton.setIcon(Icons.NEW_ICON_16);
        addButton.setToolTipText("Add a new Test Server");
        addButton.addActionListener(this);
        editButton.setEnabled(false);
        editButton.setText("Rename");
        StyleUtil.Apply(editButton);
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setToolTipText("Rename the selected Test Server");
        editButton.addActionListener(this);
        applyButton.setEnabled(false);
        applyButton.setMargin(StyleUtil.BUTTON_INSETS);
        applyButton.setText("Apply");
        applyButton.setIcon(Icons.SAVE_ICON_16);
        applyButton.setToolTipText("Apply the changes to the Test Server");
        applyButton.addActionListener(this);
        // actionPerformed handles copyButton by confirming and sending a TS delete request.
        copyButton.setEnabled(false);
        StyleUtil.Apply(copyButton);
        copyButton.setMargin(StyleUtil.BUTTON_INSETS);
        copyButton.setToolTipText("Delete the selected Test Server");
        copyButton.addActionListener(this);
        copyButton.setIcon(Icons.REMOVE_ICON_16);
        closeButton.setText("Close");
        closeButton.addActionListener(this);

        // Button panel to lay out
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel.setToolTipText("");
        buttonPanel.setLayout(buttonLayout);

        networkTab.setLayout(new BorderLayout());
        networkTab.setBorder(BorderFactory.createRaisedBevelBorder());
        generalPanel.setLayout(generalLayout);
        generalPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        buttonPanel2.setLayout(pageLayout);

        footerPanel.setLayout(contentLayout);
        footerPanel.setPreferredSize(new Dimension(370, 20));
        footerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        footerPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        footerPanel.setMaximumSize(new Dimension(370, 20));
        footerPanel.setMinimumSize(new Dimension(370, 20));
        statusLabel.setFont(StyleUtil.BOLD_FONT);
        statusLabel.setMaximumSize(new Dimension(80, 20));
        statusLabel.setPreferredSize(new Dimension(80, 0));
        statusLabel.setMinimumSize(new Dimension(80, 0));
        statusLabel.setPreferredSize(new Dimension(65, 0));
        statusLabel.setText("  Status: ");
        statusLabel.setToolTipText("If an error status is reported, search the help for it");
        helpButton.addActionListener(this);
        helpButton.setToolTipText("Click to get information about the TS Statuses");
        StyleUtil.Apply(helpButton);
        helpButton.setPreferredSize(new Dimension(25, 18));
        buttonPanel2.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel2.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel2.setBorder(BorderFactory.createRaisedBevelBorder());
        buttonPanel2.setMaximumSize(new Dimension(3204, 100));
        buttonPanel2.setMinimumSize(new Dimension(50, 85));
        buttonPanel2.setPreferredSize(new Dimension(330, 90));
        statusLabel2.setFont(StyleUtil.MAIN_FONT);
        statusLabel2.setPreferredSize(new Dimension(265, 0));
        statusLabel2.setFont(new Font("Monospaced", Font.PLAIN, 12));
        statusLabel2.setMaximumSize(new Dimension(265, 18));
        statusLabel2.setMinimumSize(new Dimension(265, 18));
        statusLabel2.setBackground(Color.white);
        statusLabel2.setOpaque(true);
        statusLabel2.setToolTipText("If an error status is reported, search the help for it");

        // actionButton opens the certificate file dialog; refresh methods enable it from the TS
        // status.
        actionButton.setEnabled(false);
        generalScroll.getViewport().setBackground(Color.white);

        generalScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        certPanel.setLayout(borderLayout);
        listLabel.setText("Available (IPSec) Certificate/Key files");
        actionButton.setText("Manage...");
        actionButton.setIcon(Icons.SETTINGS_16);
        actionButton.addActionListener(this);

        splitPanel.setLayout(splitLayout);

        errorPanel2.setLayout(errorLayout);
        gridPanel.setLayout(gridLayout);

        actionPanel.setMaximumSize(new Dimension(430, 140));
        actionPanel.setBorder(new EmptyBorder(1, 1, 4, 0));  // Set outside Empty Border
        actionPanel.setPreferredSize(new Dimension(430, 135));
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.Y_AXIS));

        helpButton2.setText("Help");
        helpButton2.setIcon(Icons.HELP_ICON_16);
        helpButton2.addActionListener(this);
        helpButton2.setToolTipText("Click to get help with Test Server Admnistration");
        StyleUtil.Apply(helpButton2);

        buttonPanel3.setLayout(buttonLayout2);
        buttonPanel3.setBorder(emptyBorder2);
        certPanel.setBorder(BorderFactory.createRaisedBevelBorder());

        buttonPanel.add(focusComponent, null);
        buttonPanel.add(tabbedPane, null);
        // General, Ethernet, Wi-Fi, Certificate Files, Meta Data, Info and CPUs/Buffers take
        // indexes 0 to 6. refreshDisplay inserts OTA and UE tabs at index 4 when modems or UEs
        // exist.
        tabbedPane.add(generalPanel, "General");
        tabbedPane.add(ethernetPanel, "Ethernet");
        tabbedPane.add(interfacePanel, "Wi-Fi");
        tabbedPane.add(certPanel, "Certificate Files");
        tabbedPane.add(limitPanel, "Meta Data");
        tabbedPane.add(errorsPanel, "Info");
        tabbedPane.add(cpuBuffersPanel, "CPUs/Buffers");
        certPanel.add(listScrollPane, "Center");
        certPanel.add(listPanel, "South");

        hostField.setBounds(2, 25, 310, 20);

        StyleUtil.Apply(sshAddressField);
        sshAddressField.setBounds(155, 50, 310, 20);
        sshAddressField.setToolTipText("Enter the SSH IP Address of the TS");
        // Any property change of the SSH address field reruns checkForChanges.
        sshAddressField.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                TsAdminFrame.this.checkForChanges();
            }
        });

        StyleUtil.Apply(sshAddressCheck);
        sshAddressCheck.setToolTipText(Strings.InHtml("Set the IP Address to use accessing the TS via SSH.<br/>" +
                "Only needs to be set when different from the Management IP Address or Proxied Real Address"));
        sshAddressCheck.setFont(StyleUtil.BOLD_FONT);
        sshAddressCheck.setBounds(2, 50, 100, 20);
        // Toggling the box reaches the final branch of actionPerformed, which reruns
        // checkForChanges; the refresh methods then enable the field only while the box is
        // checked.
        sshAddressCheck.addActionListener(this);

        applyButton.setBounds(375, 25, 90, 20);

        bottomPanel.add(sshAddressCheck);
        bottomPanel.add(sshAddressField);
        bottomPanel.add(hostField);
        bottomPanel.add(applyButton);

        errorPanel2.add(errorLabel, BorderLayout.NORTH);
        errorPanel2.add(gridPanel, BorderLayout.SOUTH);
        gridPanel.add(addButton);
        gridPanel.add(copyButton);
        gridPanel.add(editButton);
        splitPanel.add(buttonPanel3, BorderLayout.SOUTH);
        buttonPanel3.add(horizontalStrut);
        buttonPanel3.add(helpButton2);
        buttonPanel3.add(glueLeft);
        buttonPanel3.add(closeButton);
        buttonPanel3.add(glueRight);
        buttonPanel3.add(Box.createHorizontalStrut(5));
        ipLabel.setBounds(2, 5, 296, 20);
        bottomPanel.add(ipLabel);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel2, BorderLayout.SOUTH);
        // Left side: the TS list with Add, Delete and Rename beneath it.
        mainSplit.add(errorPanel2, "left");
        mainSplit.add(mainPanel, "right");
        errorScrollPane2.getViewport().add(serverList);
        errorPanel2.add(errorScrollPane2, BorderLayout.CENTER);
        splitPanel.add(mainSplit, BorderLayout.CENTER);
        // The TS list starts 180 pixels wide.
        mainSplit.setDividerLocation(180);

        listPanel.add(actionButton);
        networkTab.add(generalScroll, BorderLayout.CENTER);
        networkTab.add(captureButtonsPanel, BorderLayout.NORTH);
        captureButtonsPanel.add(autoResizeCheck);
        StyleUtil.Apply(autoResizeCheck);
        autoResizeCheck.addActionListener(this);
        autoResizeCheck.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
        captureButtonsPanel.add(mtuLabel);
        // Hidden until SystemInfoTableModel.refresh finds the TS limits its Ethernet MTU.
        mtuLabel.setVisible(false);
        captureButtonsPanel.add(forceStopButton);
        forceStopButton.addActionListener(this);
        // Shown by refreshDisplay only when captures are running on a READY TS and the user has
        // permission.
        forceStopButton.setVisible(false);
        generalScroll.getViewport().add(tsTable, null);
        interfacePanel.setLayout(interfaceLayout);
        interfacePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // Wi-Fi tab: the scan buttons sit above the radio table.
        interfacePanel.add(scanPanel, null);
        interfacePanel.add(interfaceScrollPane, null);
        interfaceScrollPane.getViewport().add(wifiTable, null);
        scanPanel.add(reloadButton);
        reloadButton.addActionListener(this);
        reloadButton.setToolTipText("Scan WLAN for SSIDs");
        scanPanel.add(aggregateScanButton);
        aggregateScanButton.addActionListener(this);
        aggregateScanButton.setToolTipText("Scan multiple WLANs for SSIDs");

        // The modem panel becomes the OTA tab only when refreshDisplay finds WWAN rows.
        modemPanel.setLayout(modemLayout);
        modemPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        modemPanel.add(sshPanel);
        modemPanel.add(modemScrollPane, null);
        modemScrollPane.getViewport().add(wwanTable, null);
        // Remote panel of the UE tab: scan, upgrade, setup and remote access buttons.
        remotePanel.add(teamViewerBox);
        teamViewerBox.addActionListener(this);
        remotePanel.add(adbStatusButton);
        adbStatusButton.addActionListener(this);
        adbStatusButton.setToolTipText("Scan UE for ADB Status");
        remotePanel.add(disconnectButton);
        disconnectButton.addActionListener(this);
        disconnectButton.setToolTipText("Upgrade UE Application");
        remotePanel.add(remoteSetupButton);
        remoteSetupButton.addActionListener(this);
        remoteSetupButton.setToolTipText(Strings.InHtml("Run handset_setup.py on selected phones"));
        remotePanel.add(teamViewerButton);
        teamViewerButton.addActionListener(this);
        // Stays disabled until the ueTable listener sees exactly one selected row.
        teamViewerButton.setEnabled(false);
        teamViewerButton.setToolTipText(Strings.InHtml(
                "Get TeamViewer ID from Phone then either directly launch<br/>" +
                        "TeamViewer Client or just provide the TeamViewer ID<br/>" +
                        "See Help Documentation for all the details and requirements"));
        sshPanel.add(wwanUpgradeButton);
        wwanUpgradeButton.addActionListener(this);
        wwanUpgradeButton.setToolTipText("Upgrade WWAN Modem");
        // bodyPanel is the UE tab, inserted by refreshDisplay when UEs exist.
        bodyPanel.setLayout(new BorderLayout());
        bodyPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        bodyPanel.add(remotePanel, BorderLayout.NORTH);
        bodyPanel.add(mainSplitPane, BorderLayout.CENTER);

        mainSplitPane.setLeftComponent(radioScrollPane);
        mainSplitPane.setRightComponent(connectionState);
        // The UE table gets the top 85 pixels and the UE details the rest.
        mainSplitPane.setDividerLocation(85);
        radioScrollPane.getViewport().add(ueTable, null);
        generalPanel.add(generalScrollPane, null);
        generalScrollPane.getViewport().add(generalTable, null);

        generalTable.getColumnModel().getColumn(0).setMinWidth(50);
        bottomPanel2.add(buttonPanel2, null);
        footerPanel.add(statusLabel, null);
        footerPanel.add(helpButton, null);
        footerPanel.add(statusLabel2, null);
        footerPanel.add(abortButton, null);
        actionPanel.add(footerPanel);
        buttonPanel2.add(actionPanel, null);
        actionBarPanel.hashCode();

        actionBarPanel.setBorder(new EmptyBorder(2, 0, 2, 0));
        actionBarPanel.setPreferredSize(new Dimension(930, 80));
        actionBarPanel.setMaximumSize(new Dimension(730, 80));
        // Absolute layout: Recycle, Upgrade and Configure at y 5, and Connect, Logs, Debug/Trace
        // and VW2.0 at y 32, in columns at x 5, 95, 185 and 295.
        actionBarPanel.setLayout(null);
        actionPanel.add(actionBarPanel);

        applyButton2.setBounds(5, 5, 90, 25);
        // applyButton2 is the Recycle action, handled in actionPerformed with a confirmation.
        applyButton2.setText("Recycle");
        applyButton2.setIcon(Icons.RECYCLE_16);
        applyButton2.setToolTipText("Recycle the selected Test Server");

        applyButton2.addActionListener(this);
        applyButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        actionBarPanel.add(applyButton2);
        upgradeButton.setEnabled(false);
        upgradeButton.setBounds(95, 5, 90, 25);
        upgradeButton.setText("Upgrade");
        upgradeButton.setToolTipText("Upgrade the selected Test Server");

        upgradeButton.addActionListener(this);
        upgradeButton.setIcon(Icons.UPGRADE_16);
        upgradeButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        actionBarPanel.add(upgradeButton);
        addButton2.setEnabled(false);
        addButton2.setBounds(185, 5, 110, 25);
        addButton2.setText("Configure");
        addButton2.setToolTipText("Configure the selected Test Server");

        addButton2.addActionListener(this);
        addButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        addButton2.setIcon(Icons.SETTINGS_16);
        actionBarPanel.add(addButton2);

        startButton.setMargin(StyleUtil.BUTTON_INSETS);
        startButton.setText("Connect");
        startButton.addActionListener(this);
        startButton.setBounds(5, 32, 90, 25);
        startButton.setToolTipText("Launch utility terminal/shell window to TS");
        startButton.setIcon(Icons.TERMINAL_16);
        actionBarPanel.add(startButton);

        restartButton.setText("Logs");
        restartButton.addActionListener(this);
        restartButton.setBounds(95, 32, 90, 25);
        restartButton.setToolTipText("Retrieve Test Server Log files");
        restartButton.setIcon(Icons.LOGS_16);
        actionBarPanel.add(restartButton);
        debugButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        debugButton.setText("Debug/Trace");
        debugButton.addActionListener(this);
        debugButton.setBounds(185, 32, 110, 25);
        debugButton.setToolTipText("Set Debug Mode and/or Trace Level on Test Server");
        debugButton.setIcon(Icons.DEBUG_16);
        actionBarPanel.add(debugButton);

        closeButton2.setMargin(StyleUtil.CHECKBOX_INSETS);
        closeButton2.setText("VW2.0");
        closeButton2.addActionListener(this);
        closeButton2.setBounds(295, 32, 60, 25);
        closeButton2.setToolTipText("VW2.0 Test Information");
        actionBarPanel.add(closeButton2);

        abortButton.setMargin(StyleUtil.CHECKBOX_INSETS);
        abortButton.addActionListener(this);
        abortButton.setBounds(325, 32, 25, 20);
        abortButton.setPreferredSize(new Dimension(25, 20));
        abortButton.setToolTipText("Abort all tests running on this TS");

        buttonPanel2.add(horizontalGlue);
        mainPanel.add(bottomPanel, BorderLayout.NORTH);

        bottomPanel.add(limitProcessesBox);
        StyleUtil.Apply(limitProcessesBox);
        limitProcessesBox.setFont(StyleUtil.BOLD_FONT);
        // With maxRows at 75 after applyCompactLayout, this row sits at y 75, below the SSH
        // address row at 50.
        limitProcessesBox.setBounds(2, maxRows, 160, 20);
        limitProcessesBox.addActionListener(this);
        limitProcessesBox.setToolTipText(Strings.InHtml(
                "Limits the # of TS-Processes on the TS when TS-License supports more than one.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(forceProcessCombo);
        StyleUtil.Apply(forceProcessCombo);
        forceProcessCombo.setBounds(165, maxRows, 55, 20);
        forceProcessCombo.addActionListener(this);
        forceProcessCombo.setToolTipText(Strings.InHtml(
                "Limits the # of TS-Processes on the TS when TS-License supports more than one.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(autoCheckBox);
        StyleUtil.Apply(autoCheckBox);
        autoCheckBox.setFont(StyleUtil.BOLD_FONT);
        autoCheckBox.setBounds(245, maxRows, 180, 20);
        autoCheckBox.addActionListener(this);
        autoCheckBox.setToolTipText(Strings.InHtml(
                "Enable multiple control cores on the TS.<br/>" +
                        "Requires a license and a TS in the correct configuration"));

        bottomPanel.add(sshPortLabel);
        StyleUtil.Apply(sshPortLabel);
        sshPortLabel.setFont(StyleUtil.BOLD_FONT);
        sshPortLabel.setBounds(315, 5, 60, 20);

        bottomPanel.add(sshPortField);
        StyleUtil.Apply(sshPortField);
        // 22 is also the value checkForChanges assumes when the field is empty.
        sshPortField.setValue(22L);
        sshPortField.setBounds(315, 25, 55, 20);
        sshPortField.setToolTipText(Strings.InHtml(
                "Set the port used for SSH communication to the TS from TAS and Client.<br/>" +
                        "Default value is 22 and should not be changed unless using Proxy, NAT, or other special routing.<br/>" +
                        "Range allowed is 1 to 65535.<br/>" +
                        "The TAS will determine the IP address to use for SSH in this precedence order:<br/>" +
                        "User defined SSH Address, Proxied Real Address, or Management IP Address"));
        // Edits to the port rerun checkForChanges so Apply follows them.
        sshPortField.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                TsAdminFrame.this.checkForChanges();
            }
        });

        bottomPanel.add(licenseField);
        StyleUtil.Apply(licenseField);
        // Read-only; only the license menu opened by browseButton2 changes it.
        licenseField.setEditable(false);
        licenseField.setBounds(130, maxRows + 30, 275, 20);

        bottomPanel.add(licenseLabel);
        StyleUtil.Apply(licenseLabel);
        licenseLabel.setFont(StyleUtil.BOLD_FONT);
        licenseLabel.setBounds(2, maxRows + 30, 125, 20);
        bottomPanel.add(browseButton2);
        StyleUtil.Apply(browseButton2);
        browseButton2.setFont(StyleUtil.BOLD_FONT);
        browseButton2.setBounds(405, maxRows + 30, 25, 20);
        browseButton2.addActionListener(this);
        bottomPanel.add(userGroupLabel);
        StyleUtil.Apply(userGroupLabel);
        userGroupLabel.setBounds(2, maxRows + 55, 125, 20);
        userGroupLabel.setFont(StyleUtil.BOLD_FONT);
        bottomPanel.add(userGroupCombo);
        StyleUtil.Apply(userGroupCombo);
        userGroupCombo.setBounds(130, maxRows + 55, 275, 20);
        // Changing the group reaches the final branch of actionPerformed and reruns
        // checkForChanges.
        userGroupCombo.addActionListener(this);
        userGroupCombo.setToolTipText(Strings.InHtml("Set to a user group to prevent Test Operators outside<br/>" +
                                                             "the user group from viewing/using this Test Server"));
        listScrollPane.getViewport().add(certList);
        certList.setFont(StyleUtil.MAIN_FONT);

        limitPanel.setLayout(new BorderLayout());
        limitPanel.add(limitScrollPane, BorderLayout.CENTER);

        errorsPanel.setLayout(new BorderLayout());
        errorsPanel.add(errorScrollPane, BorderLayout.CENTER);
        errorScrollPane.getViewport().add(errorTable, null);

        errorTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        errorPanel.add(errorsHelpButton);
        errorPanel.add(clearErrorsButton);
        errorsPanel.add(errorPanel, BorderLayout.SOUTH);
        clearErrorsButton.addActionListener(this);
        clearErrorsButton.setIcon(Icons.DELETE_ICON_16);
        clearErrorsButton.setToolTipText(Strings.InHtml("Delete the recent errors and warnings for the TS"));
        errorsHelpButton.setToolTipText("Click to get information about the TS Info/Errors/Warnings tab");
        StyleUtil.Apply(helpButton);
        errorsHelpButton.addActionListener(this);
        limitPanel.add(eastPanel, BorderLayout.NORTH);
        eastPanel.setLayout(new BorderLayout());
        eastPanel.add(metaToolBar, BorderLayout.SOUTH);
        eastPanel.add(infoPane, BorderLayout.NORTH);

        // Hint for the Meta Data tab; the pane is disabled for editing and takes the toolbar's
        // background.
        infoPane.setText("Click F5 in test case fields to select Meta Data");
        infoPane.setEnabled(true);
        infoPane.setEditable(false);
        infoPane.setBackground(metaToolBar.getBackground());

        final FlowLayout librarianToolBarLayout = new FlowLayout();
        librarianToolBarLayout.setVgap(2);
        librarianToolBarLayout.setHgap(1);
        librarianToolBarLayout.setAlignment(FlowLayout.LEFT);
        metaToolBar.setLayout(librarianToolBarLayout);
        metaToolBar.setFloatable(false);
        // metaAddButton adds a row, addLicenseButton deletes, editLicenseButton cuts,
        // metaCopyButton copies, metaPasteButton pastes, and browseButton and metaDownButton move
        // rows up and down.
        metaToolBar.add(metaAddButton);
        metaAddButton.setIcon(Icons.NEW_ICON_16);
        metaAddButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(addLicenseButton);
        addLicenseButton.setIcon(Icons.REMOVE_ICON_16);
        addLicenseButton.setPreferredSize(new Dimension(25, 20));
        metaAddButton.addActionListener(this);
        addLicenseButton.addActionListener(this);
        metaToolBar.add(new JLabel(" "));
        metaToolBar.add(editLicenseButton);
        editLicenseButton.setIcon(Icons.CUT_ICON_16);
        editLicenseButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaCopyButton);
        metaCopyButton.setIcon(Icons.COPY_ICON_16);
        metaCopyButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaPasteButton);
        metaPasteButton.setIcon(Icons.PASTE_ICON_16);
        metaPasteButton.setPreferredSize(new Dimension(25, 20));

        metaToolBar.add(new JLabel(" "));

        metaToolBar.add(browseButton);

        browseButton.setIcon(Icons.UP_ICON_16);
        browseButton.setPreferredSize(new Dimension(25, 20));
        metaToolBar.add(metaDownButton);
        metaDownButton.setIcon(Icons.DOWN_ICON_16);
        metaDownButton.setPreferredSize(new Dimension(25, 20));

        editLicenseButton.addActionListener(this);
        metaCopyButton.addActionListener(this);
        metaPasteButton.addActionListener(this);
        browseButton.addActionListener(this);
        metaDownButton.addActionListener(this);

        StyleUtil.Apply(metaAddButton);
        StyleUtil.Apply(addLicenseButton);
        StyleUtil.Apply(editLicenseButton);
        StyleUtil.Apply(metaCopyButton);
        StyleUtil.Apply(metaPasteButton);
        StyleUtil.Apply(browseButton);
        StyleUtil.Apply(metaDownButton);
        metaAddButton.setMnemonic('A');
        editLicenseButton.setMnemonic('u');
        metaCopyButton.setMnemonic('C');
        metaPasteButton.setMnemonic('P');
        browseButton.setMnemonic('U');
        metaDownButton.setMnemonic('n');
        applyButton.setMnemonic('E');
        addLicenseButton.setMnemonic('D');
        metaAddButton.setToolTipText("Add a new row");
        editLicenseButton.setToolTipText("Cut the selected rows to clipboard");
        metaCopyButton.setToolTipText("Copy the selected rows to clipboard");
        metaPasteButton.setToolTipText("Paste the clipboard meta data");
        addLicenseButton.setToolTipText("Delete the selected rows");
        browseButton.setToolTipText("Move the selected rows up");
        metaDownButton.setToolTipText("Move the selected rows down");

        // Meta data rows are compared with tsInfo in checkForChanges and supply the ".label" names
        // the interface models append.
        limitScrollPane.setViewportView(dataContext);
        // Any meta data change reruns checkForChanges.
        dataContext.model.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(final TableModelEvent event)
            {
                TsAdminFrame.this.checkForChanges();
            }
        });

        // Restore the previously selected tab
        if (selectedIndex >= 0 && selectedIndex < tabbedPane.getTabCount())
        {
            // The bounds check matters because OTA and UE tabs exist only after a refresh. A saved
            // index of 8 with the 7 tabs present here is not restored.
            tabbedPane.setSelectedIndex(selectedIndex);
        }

        if (allowIpDiscovery)
        {
            hostField.setToolTipText(Strings.InHtml(
                    "Leave blank to let TAS discover TS management IP Address via TS Registration.<br/>" +
                            "If you already know the correct address, enter it, however it might be replaced.<br/>" +
                            "When the TAS receives registration message, it will match the reported hostname<br/>" +
                            "to a provisioned TS name and associate the sender's IP Address with the matching TS.<br/>" +
                            "Make sure all TSs are provisioned with names that match their configured hostnames."));
            // Returning early keeps the discovery tooltip instead of the plain one below.
            return;
        }
        hostField.setToolTipText("Enter the Management IP Address of the TS");
    }

    /**
     * Clears the selection, the fields and all tables, and resets the button states.
     */
    final void reset() {
      certList.setSelectedIndex(-1);

      // The empty TsInfo is what checkForChanges and the refresh methods compare against next. The
      // discovery flag is copied so a blank address stays acceptable.
      tsInfo = new TsInfo();
      tsInfo.setIpDiscovery(allowIpDiscovery);

      hostField.setText("");
      sshAddressField.setText("");
      // Backing lists are cleared directly; updateUI below repaints the Ethernet table.
      licenseController.items.clear();
      profileTableModel.profiles.clear();
      configModel.rows.clear();
      interfaceTableModel.rows.clear();
      wwanModel.rows.clear();
      ueModel.rows.clear();
      dataContext.clearRows();
      errorTableModel.getDataVector().clear();

      tsTable.updateUI();
      listModel.clear();

      // Add stays on while room is left: with maxTs 10 and 9 entries it is enabled, with 10 it is
      // not.
      addButton.setEnabled(connected && listModel2.getSize() < maxTs);
      editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);

      applyButton.setEnabled(false);
      copyButton.setEnabled(false);
      addButton2.setEnabled(false);
      applyButton2.setEnabled(false);
      statusLabel2.setText("");
      TableUtil.CompleteEdits(dataContext);
   }

   @Override
   public final void caretUpdate(CaretEvent event)
   {
      // Fires on each caret move in the host field, so Apply and the action buttons follow every
      // keystroke.
      checkForChanges();
   }

	/**
	 * Dispatches on the event source. Sources without their own branch, such as limitProcessesBox,
	 * forceProcessCombo, autoCheckBox, userGroupCombo, teamViewerBox and sshAddressCheck, reach
	 * the final branch and rerun checkForChanges.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object source;
		if ((source = e.getSource()) == this.addButton)
		{
			// Opens the add dialog, which loops until an add request is sent or the user cancels.
			showAddDialog();
		}
		else if (source == editButton)
			renameTs(false);
		else if (source == closeButton)
		{
			ClientLog.log("TSA.Close");
			dispose();
		}
		else if (source == addButton2)
		{
			ClientLog.log("TSA.ConfigDialog");
			// Opens the configuration dialog for the loaded TS.
			new TsConfigDialog(this, tsInfo);
		}
		else if (source == debugButton)
		{
			// Get the selected item from the list
			if (serverList.getSelectedValue() != null)
				TsDebugAndTracingDiag.ShowDialog(this, tsInfo);
		}
		else if (source == closeButton2)
		{
			ClientLog.log("TSA.VW2");
			// Asks the server for the VW2 data of the loaded TS and waits for the reply.
			ServerResponse response = commSender.requestVw2Config(tsInfo.getId(), null);
			XMLNodeRspMessage importResponse = new XMLNodeRspMessage();
			if (response == null)
			{
				// A null response means the request could not be sent; the connection's last error
				// is shown.
				Dialogs.ShowErrorDialog(this, "Error sending VW2 request to the server: " + ServerConnection.getInstance().getLastError());
			}
			else
			{
				if (response.getCode() != 200)
				{
					showRequestError(response);
				}
				else
				{
					// The XML reply carries a JSON string, which Gson re-renders with indentation
					// before display.
					if (importResponse.parseMessage(response.getContent(), true))
					{
						String s = importResponse.getXmlNodeString();
						try
						{
							JsonObject je = JsonParser.parseString(s).getAsJsonObject();
							Gson gson = new GsonBuilder().setPrettyPrinting().create();
							s = gson.toJson(je);
						}
						catch (Exception ex)
						{
							// JSON that does not parse is still shown, prefixed by the parser's
							// message, so the raw text can be inspected or saved.
							showVw2Json(ex.getMessage() + "\n\n\n" + s);
							ClientLog.log("VW2 JSOn Invalid");
							return;
						}
						showVw2Json(s);
						ClientLog.log("VW2 OK");
					}
					else
					{
						ClientLog.log("VW2 parse error: " + importResponse.getErrorMessage());
						Dialogs.ShowErrorDialog(this, importResponse.getErrorMessage());
					}
				}
			}
		}
		else if (source == abortButton)
		{
			ClientLog.log("TSA.AbortTests");
			// Only a 200 reply counts as success; otherwise the response is shown as text, and
			// String.valueOf prints "null" for a missing one.
			ServerResponse sr = TsCommandSender.awaitResponse(commSender.abortAllTests(serverList.getSelectedValue(), null));

			if (sr != null && sr.getCode() == 200)
			{
				Dialogs.ShowInfoDialog(this, "Aborts sent to all tests", "Success");
			}
			else
				Dialogs.ShowErrorDialog(this, String.valueOf(sr), null);
		}
		else if (source == copyButton)
		{
			// Deleting needs a selected entry and an explicit Yes.
			if (serverList.getSelectedIndex() >= 0)
			{
				// Only Yes continues. The apply button is disabled before the
				// delete request is sent.
				if (JOptionPane.showConfirmDialog(this, "Delete this TS and all of its associated data. \nContinue?", "Delete TS", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				{
					applyButton.setEnabled(false);
					TsDeleteReply callback = new TsDeleteReply(this);
					ClientLog.log("TSA.Delete: TS: " + serverList.getSelectedValue());
					ServerResponse sr = TsCommandSender.awaitResponse(commSender.deleteTs(serverList.getSelectedValue(), callback));

					if (sr.getCode() != 200)
					{
						ClientLog.log("TSA.Delete failed send: " + sr.getText());
						Dialogs.ShowErrorDialog(this, "Failed sending delete TS: " + sr.getText(), null);
					}
					else
					{
						// Marks the frame busy while the reply is pending; selectTs refuses to
						// change the selection while the hour glass is up.
						setUpHourGlass();
					}
				}

			}
			else
			{
				Dialogs.ShowErrorDialog(this, "TS does not exist", serverList);
			}
		}
		else if (source == helpButton2)
		{
			ClientLog.log("TSA.Help");
			try
			{
				// Runs the "openHelp" action from the root pane's action map; any failure,
				// including a missing action, is only logged.
				getRootPane().getActionMap().get("openHelp").actionPerformed(e);
			}
			catch (Exception e1)
			{
				ClientLog.log("TSA.Help failed to load: " + e1);
			}
		}
		else if (source == helpButton)
		{
			ClientLog.log("TSA.HelpStatus");
			// Status and error help open as web pages instead of through the help action.
			MainMenu.openWebPage("/help/mng/ts/tsstatusover.htm");
		}
		else if (source == errorsHelpButton)
		{
			ClientLog.log("TSA.HelpErrors");
			MainMenu.openWebPage("/help/mng/ts/view_errors.htm");
		}
		else if (source == restartButton)
		{
			if (serverList.getSelectedValue() != null)
			{
				String name;
				// A null address skips the dialog.
				if ((name = TsCommunications.DetermineTsAddress(this, tsInfo)) != null)
				{
					new TsLogRetrieveDialog(MainMenu.getInstance(), this, tsInfo, name);
				}
			}
		}
		else if (source == actionButton)
		{
			ClientLog.log("TSA.ManageIpSecDialog");
			String name;
			if ((name = TsCommunications.DetermineTsAddress(this, tsInfo)) != null)
			{
				new CertFilesDialog(MainMenu.getInstance(), this, tsInfo, name);
			}
		}
		else if (source == reloadButton)
		{
			// Scans the interface named in column 0 of the selected Wi-Fi row; nothing starts when
			// no name is found.
			int row = wifiTable.getSelectedRow();
			String ifce = TableUtil.GetStringAt(wifiTable, row, 0);
			ClientLog.log("TSA.WifiScan " + ifce + " on " + tsInfo.getName());

			if (ifce != null)
			{
				TsWifiScanHandler.startScan(reloadButton, tsInfo, ifce, commSender, null);
			}

		}
		else if (source == adbStatusButton)
		{
			ClientLog.log("TSA.UeScan on " + tsInfo.getName());
			// Starts a UE scan on the loaded TS; only a 200 reply reports success.
			ServerResponse sr = TsCommandSender.awaitResponse(commSender.startUeScan(tsInfo.getId(), null));
			if (sr != null && sr.getCode() == 200)
			{
				Dialogs.ShowInfoDialog(this, "UE Scan Initiated on TS", "Success");
			}
			else
				Dialogs.ShowErrorDialog(this, String.valueOf(sr), null);
		}
		else if (source == disconnectButton)
		{
			ClientLog.log("TSA.UeUpgrade on " + tsInfo.getName());
			// The upgrade window gets the whole TS list, not only the loaded TS.
			UeUpgradeFrame.show(this, listModel2, this.selectedProfile, commSender);
		}
		else if (source == teamViewerButton)
		{
			ClientLog.log("TSA.UeTeamViewer on " + tsInfo.getName());
			String name;
			if ((name = TsCommunications.DetermineTsAddress(this, tsInfo)) != null)
			{
				int[] rows;
				// Remote access needs exactly one selected UE row and passes the text in column 0
				// of that row.
				if ((rows = ueTable.getSelectedRows()).length == 1)
				{
					final String msisdn = TableUtil.GetStringAt(ueModel, rows[0], 0);
					UeTeamViewerDiag.ShowDialog(this, tsInfo, name, msisdn);
				}
			}
		}
		else if (source == remoteSetupButton)
		{
			ClientLog.log("TSA.UeSetup on " + tsInfo.getName());
			// The setup window also gets the whole TS list.
			UeSetupFrame.showFrame(this, listModel2, this.selectedProfile, commSender);
		}
		else if (source == wwanUpgradeButton)
		{
			ClientLog.log("TSA.WwanUpgrade on " + tsInfo.getName());

			// An empty name asks the server to upgrade every modem.
			String wwanName = "";

			int row = wwanTable.getSelectedRow();
			if(row < 0)
			{
				Object[] options = {"Upgrade All", "Cancel"};

				// With no row selected only "Upgrade All" (option 0) continues. Closing the dialog
				// returns -1, which cancels like "Cancel".
				if (0 != JOptionPane.showOptionDialog(this,
						"Would you like to upgrade all wwans?",
						"Upgrade wwan modem firmware",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]))
					return;
			}
			else
			{
				// Read from wwanModel.rows, not through the table, so the raw name is used without
				// any meta data label suffix.
				String wwan = (String) wwanModel.rows.get(row)[0];
				Object[] options = {"Upgrade " + wwan, "Upgrade All", "Cancel"};

				int option = JOptionPane.showOptionDialog(this,
						"Would you like to upgrade selected wwan or all wwans?",
						"Upgrade wwan modem firmware",
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]);

				// Option 0 upgrades only the selected modem, option 1 all, and anything else,
				// including closing the dialog, cancels.
				switch (option)
				{
					case 0:
						wwanName = wwan;
						break;
					case 1:
						wwanName = "";
						break;
					default:
						return;
				}

				ClientLog.log("TSA.WwanUpgrade details=" + wwanName);
			}

			ServerResponse sr = TsCommandSender.awaitResponse(commSender.upgradeWwan(tsInfo.getId(), wwanName, null));
			// The result is only logged; a 200 reply whose text is "OK" counts as accepted.
			if (sr.getCode() == 200)
			{
				if ("OK".equals(sr.getText()))
				{
					ClientLog.log("TSA.WwanUpgrade received OK");
				}
				else
				{
					ClientLog.log("TSA.WwanUpgrade failed: " + sr.getText());
				}
			}
			else
			{
				ClientLog.log("TSA.WwanUpgrade failed: " + sr.getText());
			}
		}
		else if (source == this.aggregateScanButton)
		{
			// Opens the multi-WLAN scan window for the whole TS list.
			WifiAggregateScanFrame.showWindow(this.aggregateScanButton, listModel2, commSender);
		}
		else if (source == metaAddButton)
		{
			// The meta data buttons map straight to MetaDataTable operations, and its model
			// listener then reruns checkForChanges.
			dataContext.addRow();
		}
		else if (source == metaCopyButton)
		{
			dataContext.copyRows();
		}
		else if (source == editLicenseButton)
		{
			dataContext.cutRows();
		}
		else if (source == addLicenseButton)
		{
			dataContext.deleteRows();
		}
		else if (source == metaDownButton)
		{
			dataContext.moveRowsDown();
		}
		else if (source == metaPasteButton)
		{
			dataContext.pasteRows();
		}
		else if (source == browseButton)
		{
			dataContext.moveRowsUp();
		}
		else if (source == accessButton1)
		{
			// Appends an empty profile; the model listener and the direct call both rerun
			// checkForChanges.
			profileTableModel.profiles.add(new TsNetworkProfileInfo());
			profileTableModel.fireTableDataChanged();
			checkForChanges();
		}

		else if (source == accessButton2)
		{
			// After deleting, a single selection left on the last row moves up one when more than
			// two rows remain; with 5 rows and row 4 selected it moves to row 3.
			TableUtil.DeleteSelectedRows(profileTable, profileTableModel);
			if(profileTable.getSelectedRowCount() == 1 && profileTable.getSelectedRow() == profileTable.getRowCount() - 1 && profileTable.getRowCount() > 2)
			{
				profileTable.setRowSelectionInterval(profileTable.getRowCount()-2,profileTable.getRowCount()-2);
			}
			checkForChanges();
		}
		else if (source == accessButton3 || source == accessButton4)
		{
			int[] rowIndexes;
			if ((rowIndexes = profileTable.getSelectedRows()).length > 0)
			{
				// Finishes any open cell edit first so the text being typed is part of the copied
				// profiles.
				TableUtil.CompleteEdits(profileTable);
				// The clipboard is replaced, not appended to.
				cachedProfiles.clear();
				for (int rowIndex : rowIndexes)
				{
					// Selected indexes at or past the profile count are skipped.
					if (rowIndex < profileTableModel.profiles.size())
					{
						TsNetworkProfileInfo profileEntry;
						cachedProfiles.add(new TsNetworkProfileInfo((profileEntry = profileTableModel.profiles.get(rowIndex))));
					}
				}

				if(source == accessButton4)
					profileTableModel.removeRows(rowIndexes);
				checkForChanges();
			}
		}
		else if (source == accessButton5)
		{
			if(cachedProfiles.size() > 0)
			{
				TableUtil.CompleteEdits(profileTable);
				int[] rows = profileTable.getSelectedRows();
				ArrayList<TsNetworkProfileInfo> copyData = new ArrayList<>();
				// Each paste builds new profiles from the clipboard, so pasting twice inserts two
				// separate sets of objects.
				for (TsNetworkProfileInfo tsNetworkProfileInfos : cachedProfiles)
					copyData.add(new TsNetworkProfileInfo(tsNetworkProfileInfos));
				// Pasted rows go in before the last selected row when that row is within the list,
				// else at the end. With rows 1 and 3 selected among 5 profiles they are inserted
				// at index 3.
				if (rows.length > 0 && rows[rows.length - 1] < profileTableModel.profiles.size())
				{
					profileTableModel.profiles.addAll(rows[rows.length - 1], copyData);
					profileTableModel.fireTableDataChanged();
				}
				else
				{
					profileTableModel.profiles.addAll(copyData);
					profileTableModel.fireTableDataChanged();
				}
				checkForChanges();
			}
		}
		else if (source == applyButton)
		{
			// Passes true through to the TsModifyReply; dispose passes false.
			modifyTs(true);
		}
		else if (source == applyButton2)
		{
			if (serverList.getSelectedIndex() >= 0)
			{
				// The warning text depends on whether an address has been entered yet.
				String msg = (hostField.getText().length() == 0) ?
						"This test server has not established its IP Address yet. \nContinue?" :
						"This will restart communications to the Test Server. \nContinue?";
				// Only an explicit Yes continues; No or closing the dialog returns.
				if (Dialogs.ShowYesNo(this, msg, "Reset TS") != Boolean.TRUE)
				{
					return;
				}

				TsRecycleReply callback = new TsRecycleReply(this);
				ClientLog.log("TSA.Recycle: TS: " + serverList.getSelectedValue());
				// Recycles the selected TS and waits for the send result; a 200 reply marks the
				// frame busy until the reply arrives.
				ServerResponse sr = TsCommandSender.awaitResponse(commSender.recycleTs(serverList.getSelectedValue(), false, false, callback));

				if (sr.getCode() != 200)
				{
					ClientLog.log("TSA.Recycle failed send: " + sr.getText());
					Dialogs.ShowErrorDialog(this, "Failed sending recycle TS: " + sr.getText(), null);
				}
				else
				{
					setUpHourGlass();
				}
			}
			else
			{
				Dialogs.ShowErrorDialog(this, "TS does not exist", serverList);
			}

		}
		else if (source == startButton)
		{
			String fn;
			if ((fn = TsCommunications.DetermineTsAddress(this, tsInfo)) != null)
			{
				// Opens the terminal dialog as user "cfguser" on the TS's configured SSH port.
				SshConnectDiag.ShowDialog(this, "help/mng/ts/telnet_to_test_server.htm", "Connect to Test Server Virtual Terminal", fn, "cfguser", tsInfo.getSshPort());

			}
		}
		else if (source == upgradeButton)
		{
			TsAdminFrame tsAdminFrame = this;
			ClientLog.log("TSA.UpgradeDialog");
			// A NOT_READY TS needs an extra confirmation before the upgrade window opens.
			if (tsAdminFrame.tsInfo.getStatus().startsWith("NOT_READY"))
			{
				ClientLog.log("TSA.UpgradeDialog NOT_READY warning");
				if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(tsAdminFrame, "This test server is not communicating with this TAS.\nDo not upgrade if this TS is owned by another TAS.\nAre you sure you want to try to upgrade?\n", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
				{
					ClientLog.log("TSA.UpgradeDialog cancelled");
					return;
				}
			}
			// The frame stays busy and cannot be closed until TsUpgradeFrame calls upgradeComplete
			// or upgradeCancel, both of which restore closing.
			tsAdminFrame.setUpHourGlass();
			tsAdminFrame.setClosable(false);
			new TsUpgradeFrame(tsAdminFrame, tsAdminFrame, tsAdminFrame.tsInfo, tsAdminFrame.serverList.getSelectedValue());
		}
		else if (e.getSource() == browseButton2)
		{
			contextMenu.pack();
			contextMenu.validate();
			// Opens the license menu to the left of the button by the menu's own width.
			contextMenu.show(browseButton2, -contextMenu.getPreferredSize().width, 0);
		}
		else if (e.getSource() instanceof JMenuItem)
		{
			// Menu items built by refreshDisplay carry the license id as action command, and the
			// "0-No License" item carries 0.
			licenseId = Integer.parseInt(e.getActionCommand());
			if (licenseId <= 0 && limitProcessesBox.isSelected())
			{
				// A license id of 0 or below cannot limit processes, so the limit box is cleared.
				limitProcessesBox.setSelected(false);
			}
			TsLicenseInfo tslic = TsLicenseInfo.GetLicense(licenseId);
			if (tslic != null)
			{
				// Show the "number of cores to use" option based on settings in the license, not what the TS supports
				limitProcessesBox.setEnabled(this.connected && tslic.numTsProcesses>1 && licenseId > 0);
				// The combo is usable only while the limit box is both checked and enabled.
				forceProcessCombo.setEnabled(limitProcessesBox.isSelected() && limitProcessesBox.isEnabled());
				// The accelerator box needs a license with more than one control core and a real
				// license id.
				autoCheckBox.setEnabled(this.connected && tslic.maxCtlCores>1 && licenseId > 0 );
				// The tooltip tells apart a license that allows the accelerator on a TS with at
				// most one control core from one the TS supports too.
				if (autoCheckBox.isEnabled() && tsInfo.getMaxControlCores() <= 1)
					autoCheckBox.setToolTipText(Strings.InHtml("Selecting CPA will not work, the selected license supports CPA, but the TS does not.<br/>"
							+ "Check your TS configuration, read TS install documentation, and/or contact support to resolve"));
				else if (autoCheckBox.isEnabled())
					autoCheckBox.setToolTipText(Strings.InHtml("Select to enable Control Plane Accelerator (CPA) feature.<br/>"
							+ "The selected license and the TS currently support the feature"));
				else
					autoCheckBox.setToolTipText(Strings.InHtml("Enables the Control Plane Accelerator (CPA) feature.<br/>Requires a TS-License with CPA included "
							+ "and a TS with the supported configuration"));
			}
			else
			{
				// An id with no known license disables and clears every license-dependent option.
				limitProcessesBox.setEnabled(false);
				limitProcessesBox.setSelected(false);
				forceProcessCombo.setEnabled(false);
				autoCheckBox.setEnabled(false);
			}
			// The field shows the chosen menu text, and the tooltip repeats it in case the field
			// is too narrow.
			licenseField.setText(((JMenuItem) e.getSource()).getText());
			licenseField.setToolTipText(licenseField.getText());
			licenseField.setBackground(Color.white);
			licenseField.setCaretPosition(0);
			checkForChanges();
			// Rebuilds the General rows, several of which depend on licenseId.
			licenseController.refresh();
		}
		else if (e.getSource() == clearErrorsButton)
		{
			ClientLog.log("TSA.ClearWarnings");
			ServerResponse resp = TsCommandSender.awaitResponse(commSender.clearWarnings(tsInfo.getId(), null));
			if (resp.getCode() == 200)
			{
				if ("OK".equals(resp.getText()))
				{
					// Only a 200 reply with text "OK" clears the table; it then shows the single
					// "NONE" row.
					errorTableModel.setRowCount(0);
					if (tabbedPane.getTabCount() == 5)
					{
						tabbedPane.remove(errorsPanel);
					}
					errorTableModel.addRow(new Object[]{"NONE"});
					ClientLog.log("TSA.OK");
				}
				else
				{
					ClientLog.log("TSA.ClearWarnings failed: " + resp.getText());
					Dialogs.ShowErrorDialog(this, "Failed to clear warnings/errors: " + resp.getText(), null);
				}
			}
			else
			{
				ClientLog.log("TSA.ClearWarnings failed send: " + resp.getText());
				Dialogs.ShowErrorDialog(this, "Failed sending clear warnings/error request: " + resp.getText(), null);
			}
		}
		else if (e.getSource() == forceStopButton)
		{
			ClientLog.log("TSA.ForceStopCapture TS" + tsInfo.getName() + " all");
			// Stops captures on all interfaces of the TS; only a failed send is reported.
			ServerResponse resp = TsCommandSender.awaitResponse(commSender.stopCapture(tsInfo.getId(), "all", null));
			if (resp.getCode() != 200)
			{
				ClientLog.log("TSA.ForceStopCapture failed send: " + resp.getText());
				Dialogs.ShowErrorDialog(this, "Failed sending stop capture: " + resp.getText(), null);
			}
		}
		else if (e.getSource() == autoResizeCheck)
		{
			if(autoResizeCheck.isSelected())
			{
				// Fit mode squeezes all columns into the view, while off mode keeps their widths
				// and adds a horizontal scrollbar.
				tsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				autoResizeCheck.setToolTipText("Uncheck to let columns expand with a horizontal scrollbar");
			}
			else
			{
				tsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				autoResizeCheck.setToolTipText("Check to fit columns into viewable space");
			}
		}
		else
		{
			// Covers the checkboxes and combos that only change edit state.
			checkForChanges();
		}
	}

  /**
   * Shows the JSON in a read-only text area inside a resizable modal dialog. "Save to File" opens
   * a save chooser and writes the text to the chosen file.
   */
  private void showVw2Json(String json)
  {
    JScrollPane sp = new JScrollPane();
    sp.setPreferredSize(new Dimension(400, 500));
    JTextArea ta = new JTextArea(json);
    ta.setEditable(false);
    sp.setViewportView(ta);

    JOptionPane jop = new JOptionPane(sp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, new String[] { "Save to File", "Cancel" });
    JDialog dialog = jop.createDialog(this, "VW2 JSON");
    dialog.setResizable(true);
    dialog.setVisible(true);  // Modal dialog
    // Identity comparison works because the option pane returns the same literal object that was
    // passed in its options array.
    if(jop.getValue() == "Save to File")
    {
      String name = "VW2";
      ClientLog.log("TSA.Save to " + name + " JSON File");
      
      SSEJFileChooser fc;

      // Chooser that fixes the extension and confirms an overwrite before it accepts a file.
      fc = new FileChooserFactory("SA " + name + " JSON")
      {
        @Override
        public void approveSelection()
        {
          File file = getSelectedFile();
          String name = file.getAbsolutePath();
          // With the json filter active, "out/vw2" becomes "out/vw2.json", while "out/a.JSON" is
          // kept because the test lower-cases the name.
          if(getFileFilter().getDescription().indexOf("json") >= 0 && (!name.toLowerCase().endsWith(".json")))
          {
            setSelectedFile(new File(name + ".json"));
            file = getSelectedFile();
          }
          // Only a true answer from the overwrite warning lets the chooser close with approval.
          boolean wantSave = Dialogs.ShowFileExistsWarning(this, file);
          if(wantSave)
          {
            super.approveSelection();
          }
        }
      };
      fc.setAcceptAllFileFilterUsed(true);
      fc.setFileFilter(new SteFileFilter("json"));
      fc.setApproveButtonText("Save " + name + " JSON Format");
      

      int returnVal = fc.showSaveDialog(this);
      if(returnVal == SSEJFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null)
      {
        File file = fc.getSelectedFile();
        ClientLog.log("TSA.Saving to file: " + file.getAbsolutePath());
        FileWriter fileWriter = null;
        try
        {
          // Write failures are only logged, and the writer is closed in finally even after a
          // failed write.
          fileWriter = new FileWriter(file);
          fileWriter.write(json);
        }
        catch(IOException ex)
        {
          ClientLog.log("MSM.error: " + ex);
        }
        finally
        {
          if(fileWriter != null)
          {
            try
            {
              fileWriter.close();
            }
            catch(IOException ex)
            {
              ClientLog.log("MSM.error(close): " + ex);
            }
          }
        }
      }
    }
  }
  
  @Override
  public final  void dispose()
  {
    // With Apply enabled, Cancel (null) keeps the frame open, Yes runs modifyTs(false) and closes
    // only if it returns true, and No closes and drops the edits.
    boolean proceed = true;
    if(applyButton.isEnabled())
    {
      Boolean result = Dialogs.ShowYesNoCancel(instance, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
      if(result == null)
      {
        return;
      }
      if (result)
      {
        proceed = modifyTs(false);
      }
    }
    if(proceed)
    {
      // Teardown mirrors the constructor: the sender stops and handler 11 is unregistered.
      commSender.stop();
      ConfigChangeDispatcher.getInstance().removeHandler(11);
      // Same condition as registerAssignHandler, so handler 10 is removed only where it was added,
      // and assignPanel is sent request 4.
      if (altPermissions && !connected)
      {
        ConfigChangeDispatcher.getInstance().removeHandler(10);
        assignPanel.sendRequest(4);
      }

      // Saved in static fields so the next frame reopens on the same tab and at the same bounds.
      selectedIndex = tabbedPane.getSelectedIndex();

      lastBounds = getBounds();

      setVisible(false);
      // instance is cleared before super.dispose so getInstance no longer returns a closing frame.
      TsAdminFrame.instance = null;
      super.dispose();

    }
  }


  /**
   * Sets maxRows to 75 and a smaller preferred size for bottomPanel. It must run before
   * initLayout, which reads maxRows for row positions.
   */
  private void applyCompactLayout()
  {
    // Compact layout
    maxRows = 75;

    bottomPanel.setPreferredSize(new Dimension(325, 160));

  }

  /**
   * Fills models and wires listeners after layout. It sets instance, loads user groups and the TS
   * list, configures every table, reads permissions, then selects select by name or id, or the
   * first entry when select is null.
   */
  private void populate(IdNamePair select)
  {
    TsAdminFrame.instance = this;

    java.util.List<IdNamePair> userGroups = AppContext.getUserGroups();
    // The "Available to Everyone" entry (id 0) comes first, so index 0 is the fallback
    // refreshDisplay uses.
    userGroupCombo.addItem(defaultProfile);
    for (IdNamePair tdfr : userGroups)
    {
      userGroupCombo.addItem(tdfr);
    }

    profileTable.setModel(profileTableModel);
    profileTable.setEnabled(true);
    profileTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    profileTable.getTableHeader().setReorderingAllowed(false);
    profileTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        int [] idx = profileTable.getSelectedRows();
        // Delete, cut and copy need more than one selected row, or one row inside the profile
        // list. Paste needs a non-empty clipboard, and all of them need Add enabled.
        accessButton2.setEnabled(accessButton1.isEnabled() && (idx.length > 1 || (idx.length == 1 && idx[idx.length-1] < profileTableModel.profiles.size())));
        accessButton4.setEnabled(accessButton2.isEnabled());
        accessButton3.setEnabled(accessButton2.isEnabled());

        accessButton5.setEnabled(accessButton1.isEnabled() && cachedProfiles.size() > 0);
      }
    });
    TableUtil.CompleteEdits(profileTable);
    // Profile cells become editable only with the connected permission, read from the field's
    // value at this point.
    profileTableModel.editable = connected;

    tsTable.setModel(configModel);
    tsTable.setEnabled(true);

    // Caps keep short columns narrow so the wider address and tests columns get the spare width.
    tsTable.getColumnModel().getColumn(3).setPreferredWidth(55);
    tsTable.getColumnModel().getColumn(3).setMaxWidth(70);
    tsTable.getColumnModel().getColumn(0).setPreferredWidth(70);
    tsTable.getColumnModel().getColumn(0).setMaxWidth(110);
    tsTable.getColumnModel().getColumn(2).setPreferredWidth(110);
    tsTable.getColumnModel().getColumn(1).setPreferredWidth(140);
    tsTable.getColumnModel().getColumn(2).setMaxWidth(200);
    tsTable.getColumnModel().getColumn(1).setMaxWidth(200);
    tsTable.getColumnModel().getColumn(4).setMaxWidth(185);
    tsTable.getColumnModel().getColumn(5).setMaxWidth(55);
    tsTable.getColumnModel().getColumn(6).setPreferredWidth(55);
    tsTable.getColumnModel().getColumn(6).setMaxWidth(65);
    tsTable.getColumnModel().getColumn(7).setPreferredWidth(65);
    tsTable.getColumnModel().getColumn(7).setMaxWidth(75);
    tsTable.getColumnModel().getColumn(8).setPreferredWidth(85);
    tsTable.getColumnModel().getColumn(9).setPreferredWidth(95);
    tsTable.getColumnModel().getColumn(9).setMaxWidth(105);
    tsTable.getColumnModel().getColumn(10).setPreferredWidth(65);
    tsTable.getColumnModel().getColumn(10).setMaxWidth(85);
    tsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tsTable.getTableHeader().setReorderingAllowed(false);
    

    wifiTable.setModel(interfaceTableModel);
    wifiTable.setEnabled(true);
    wifiTable.getColumnModel().getColumn(0).setPreferredWidth(65);
    wifiTable.getColumnModel().getColumn(0).setMaxWidth(100);
    wifiTable.getColumnModel().getColumn(1).setPreferredWidth(60);
    wifiTable.getColumnModel().getColumn(1).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(2).setPreferredWidth(60);
    wifiTable.getColumnModel().getColumn(2).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(3).setPreferredWidth(100);
    wifiTable.getColumnModel().getColumn(3).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(4).setPreferredWidth(85);
    wifiTable.getColumnModel().getColumn(4).setMaxWidth(125);
    wifiTable.getColumnModel().getColumn(5).setPreferredWidth(70);
    wifiTable.getColumnModel().getColumn(5).setMaxWidth(85);
    wifiTable.getColumnModel().getColumn(6).setPreferredWidth(65);
    wifiTable.getColumnModel().getColumn(6).setMaxWidth(85);
    wifiTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wifiTable.getTableHeader().setReorderingAllowed(false);

    wifiTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        // Scan needs actionButton enabled, exactly one selected row, and status text starting with
        // " READ", the space-prefixed form written by updateStatusColor such as " READY".
        reloadButton.setEnabled(actionButton.isEnabled() && (wifiTable.getSelectedRowCount() == 1) && statusLabel2.getText().startsWith(" READ"));
      }
    });

    wwanTable.setModel(wwanModel);
    wwanTable.setEnabled(true);
    wwanTable.getColumnModel().getColumn(1).setMaxWidth(55);
    wwanTable.getColumnModel().getColumn(7).setMaxWidth(85);
    wwanTable.getColumnModel().getColumn(0).setMaxWidth(100);
    wwanTable.getColumnModel().getColumn(2).setMaxWidth(110);
    wwanTable.getColumnModel().getColumn(3).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(4).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(5).setMaxWidth(200);
    wwanTable.getColumnModel().getColumn(5).setPreferredWidth(90);
    wwanTable.getColumnModel().getColumn(6).setMaxWidth(95);

    wwanTable.getColumnModel().getColumn(0).setPreferredWidth(85);
    wwanTable.getColumnModel().getColumn(2).setPreferredWidth(85);
    wwanTable.getColumnModel().getColumn(3).setPreferredWidth(90);
    wwanTable.getColumnModel().getColumn(4).setPreferredWidth(130);
    wwanTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    wwanTable.getTableHeader().setReorderingAllowed(false);

    ueTable.setModel(ueModel);
    ueTable.setEnabled(true);
    ueTable.getColumnModel().getColumn(0).setMaxWidth(150);
    ueTable.getColumnModel().getColumn(1).setMaxWidth(150);
    ueTable.getColumnModel().getColumn(3).setMaxWidth(85);
    ueTable.getColumnModel().getColumn(4).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(5).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(6).setMaxWidth(100);
    ueTable.getColumnModel().getColumn(7).setMaxWidth(200);
    ueTable.getColumnModel().getColumn(2).setMaxWidth(120);

    ueTable.getColumnModel().getColumn(0).setPreferredWidth(85);
    ueTable.getColumnModel().getColumn(1).setPreferredWidth(110);
    ueTable.getColumnModel().getColumn(3).setPreferredWidth(70);
    ueTable.getColumnModel().getColumn(4).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(5).setPreferredWidth(120);
    ueTable.getColumnModel().getColumn(2).setPreferredWidth(85);

    ueTable.getColumnModel().getColumn(10).setPreferredWidth(110);
    ueTable.getColumnModel().getColumn(10).setMaxWidth(125);
    ueTable.getColumnModel().getColumn(9).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(9).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(12).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(12).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(11).setPreferredWidth(100);
    ueTable.getColumnModel().getColumn(11).setMaxWidth(100);
    ueTable.getColumnModel().getColumn(13).setPreferredWidth(80);
    ueTable.getColumnModel().getColumn(13).setMaxWidth(120);
    ueTable.getColumnModel().getColumn(14).setPreferredWidth(80);
    ueTable.getColumnModel().getColumn(14).setMaxWidth(120);
    
    ueTable.getColumnModel().getColumn(8).setPreferredWidth(65);
    ueTable.getColumnModel().getColumn(8).setMaxWidth(85);

    ueTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ueTable.getTableHeader().setReorderingAllowed(false);
    ueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        // Remote access needs exactly one selected UE, plus the all-users setting, an enabled
        // actionButton or a checked teamViewerBox.
        teamViewerButton.setEnabled((ueTable.getSelectedRowCount() == 1) && (teamViewerForAll || actionButton.isEnabled() || teamViewerBox.isSelected()));
        
        int [] rows = ueTable.getSelectedRows();
        if (rows.length == 1)
        {
          // The row index matches the UE list because refreshDisplay adds one row per UE in list
          // order.
          TsUeInfo ueInfo = tsInfo.getUes().get(rows[0]);
          connectionState.setUeInfo(ueInfo);
        } 
        else
        {
          connectionState.setUeInfo(null);
        }
      }
    });

    // Both permissions are read once here; connected gates editing everywhere and restartable
    // gates Abort and teamViewerBox.
    connected = AppContext.getInstance().hasPermission(18);
    restartable = AppContext.getInstance().hasPermission(11);
    // Only restartable users see the box, and only when the all-users setting is off.
    teamViewerBox.setVisible(restartable && (!teamViewerForAll));

    TableUtil.CompleteEdits(dataContext);
    dataContext.setEditingEnabled(connected);

    // The VW2.0 button exists only in VW2 mode.
    closeButton2.setVisible(vw2Dev);

    for(int i = 0; i < ConfigInfoCache.getInstance().getIdNameCount().intValue(); i++)
    {
      // The list starts in the cache's order; later additions go through the sorted insert in
      // addElement.
      listModel2.add(i, ConfigInfoCache.getInstance().getIdName(i));
    }
    serverList.setModel(listModel2);
    serverList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent ev)
      {
        // Events that land on the current selectedProfile do nothing, so restoring the old
        // selection below does not prompt again.
        if(selectedProfile != serverList.getSelectedValue())
        {
          boolean discardChanges = false;
          // Finishes any open meta data edit so Apply's state includes it before deciding whether
          // edits are pending.
          TableUtil.CompleteEdits(dataContext);
          if(applyButton.isEnabled() && selectedProfile != null && selectedProfile != serverList.getSelectedValue())
          {
            Boolean result = Dialogs.ShowYesNoCancel(instance, "You have unsaved changes, would you like to save before switching?", "Unsaved Changes");
            if(result == null)
            {
              // Cancel puts the old selection back and keeps the edits.
              serverList.setSelectedValue(selectedProfile, true);
              return;
            }
            else if(result)
            {
              // Yes puts the old selection back and clicks Apply, so modifyTs sends the edits for
              // the TS they were made on.
              serverList.setSelectedValue(selectedProfile, true);
              applyButton.doClick();
              return;
            }
            // No drops the edits and continues with the switch.
            discardChanges = true;
          }
          int index = serverList.getSelectedIndex();
          if(index >= 0)
          {
            // Intermediate adjusting events are skipped unless edits were dropped. refreshControls
            // turns Apply off, so the refreshDisplay that follows the retrieve reloads the fields
            // instead of keeping the edited values.
            if(discardChanges || !ev.getValueIsAdjusting())
            {
              if(discardChanges)
              {
                refreshControls();
              }
              retrieveTs();
            }
          }
          else
          {
            // With nothing selected, the views are cleared and checkForChanges takes the
            // disableAll path.
            selectedProfile = null;
            refreshDisplay();
            reset();
            checkForChanges();
          }
        }
      }
    });

    
    dataContext.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public final void valueChanged(ListSelectionEvent ev)
      {
        int [] idx = dataContext.getSelectedRows();
        // Same rule as the profile table: delete, cut, copy and move need several rows or one row
        // within the meta data.
        addLicenseButton.setEnabled(metaAddButton.isEnabled() && (idx.length > 1 || (idx.length == 1 && idx[idx.length-1] < dataContext.model.rows.size())));
        editLicenseButton.setEnabled(addLicenseButton.isEnabled());
        
        metaCopyButton.setEnabled(addLicenseButton.isEnabled());
        
        metaPasteButton.setEnabled(metaAddButton.isEnabled());
        browseButton.setEnabled(addLicenseButton.isEnabled());

        metaDownButton.setEnabled(addLicenseButton.isEnabled());
      }
    });
    
    
    
    // Every caret move in the host field reruns checkForChanges through caretUpdate.
    hostField.addCaretListener(this);

    setUpHourGlass();
    cleanUpHourGlass();

    // With nothing selected yet this takes the disableAll path, so every TS action starts off.
    checkForChanges();

    if(listModel2.size() > 0)
    {
      if(select == null)
      {
        // Selecting the first entry fires the list listener, which retrieves that TS.
        serverList.getSelectionModel().setSelectionInterval(0, 0);
      }
      else
      {
        // selectTs matches by name or id; if nothing matches, the list stays unselected.
        selectTs(select);
      }
    }
    if(lastBounds != null)
    {
      // Deferred to a later event so the saved bounds apply after the constructor has finished.
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public final void run()
        {
          setBounds(lastBounds);
        }
      });
    }
  }

  /**
   * Runs only with alternate permissions on and without the connected permission. It listens for
   * notification 10 and has assignPanel send requests 0 and 1, and the resulting assignments drive
   * isOwnedByUser.
   */
  private void registerAssignHandler()
  {
    if (altPermissions && !connected)
    {
      ConfigChangeDispatcher.getInstance().addHandler(10, this);
      assignPanel.sendRequest(0);
      assignPanel.sendRequest(1);
    }
  }

  // Compares the edited values with the loaded server info and updates the apply state
  final void checkForChanges()
  {
    int index = serverList.getSelectedIndex();
    // Without a selection every TS control is disabled instead of compared.
    if(index == -1)
    {
      disableAll();
      return;
    }
    boolean processesChanged = false;
    // The box state must match whether a forced count is stored: a checked box with a stored 0
    // counts as a change.
    if(limitProcessesBox.isSelected() != tsInfo.getForceNumProcesses() > 0)
    {
      processesChanged = true;
    }
    // With the box checked the combo value must equal the stored count: combo 4 against a stored 1
    // counts as a change.
    if(limitProcessesBox.isSelected() && forceProcessCombo.getItemAt(forceProcessCombo.getSelectedIndex()).intValue() != tsInfo.getForceNumProcesses())
    {
      processesChanged = true;
    }
    IdNamePair userGroup = userGroupCombo.getItemAt(userGroupCombo.getSelectedIndex());
    String host = hostField.getText();
    // An empty port field counts as 22, so clearing it matches a TS stored with the default port.
    Long sshPort = sshPortField.getLong() == null ? 22L : sshPortField.getLong().longValue();
    // A disabled SSH field compares as "", so unchecking the box counts as removing a stored SSH
    // address.
    String sshAddr = sshAddressField.isEnabled() ? sshAddressField.getText() : "";
    // Every editable value must match tsInfo for the frame to count as unchanged; any difference
    // falls through to edit mode.
    if(host.equals(tsInfo.getIp()) && requestedLicense == tsInfo.getRequestedLicense() && !processesChanged
        && tsInfo.getMetaData().equals(dataContext.model.rows)
        && userGroup.getId() == tsInfo.getPrivateUserGroup() && tsInfo.getSshPort() == sshPort.longValue()
        && tsInfo.getSshAddr().equals(sshAddr)
        && tsInfo.requestCtrlAccelerator() == autoCheckBox.isSelected() && tsInfo.isAnyTeamViewer() == teamViewerBox.isSelected()
        && !hasProfileChanges())
    {
      // If Apply was still on, the edits were just undone, so a refreshDisplay is queued.
      // refreshControls turns Apply off first, which lets that later refresh reload the fields.
      if(applyButton.isEnabled() && !updating)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public final void run()
          {
            refreshDisplay();
          }
        });
      }
      refreshControls();
      return;
    }
    refreshEditControls();
  }

	private void refreshEditControls()
	{
		// Edit mode: actions that act on the saved TS state stay disabled until the edits are
		// applied or undone.
		setTitle("Test Server Administration - " + tsInfo.getName() + " <edits pending>");

		if (!applyButton.isEnabled() && !loading)
		{
            // Apply is turned on at most once per edit session and never while refreshDisplay is
            // loading. It needs the connected permission plus an address, IP discovery, a profile
            // change or an SSH address.
            applyButton.setEnabled(connected && (hostField.getText().length() > 0 || allowIpDiscovery || hasProfileChanges() || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0))));
		}
		copyButton.setEnabled(connected);

		addButton2.setEnabled(false);
		upgradeButton.setEnabled(false);
		actionButton.setEnabled(false);
		reloadButton.setEnabled(false);
		aggregateScanButton.setEnabled(false);
        adbStatusButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        remoteSetupButton.setEnabled(disconnectButton.isEnabled());
        wwanUpgradeButton.setEnabled(false);
		applyButton2.setEnabled(false);
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		// Connect, Logs and Debug stay usable in edit mode as long as some address text exists.
		startButton.setEnabled(hostField.getText().length() > 0 || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0)));
		restartButton.setEnabled(startButton.isEnabled());
		debugButton.setEnabled(startButton.isEnabled());
		closeButton2.setEnabled(true);
        abortButton.setEnabled(false);

        if (dataContext.model.editable != connected) dataContext.setEditingEnabled(connected);
        if (profileTableModel.editable != connected) profileTableModel.editable = connected;

        accessButton1.setEnabled(connected);
        accessButton2.setEnabled(connected && profileTable.getSelectedRows().length > 0);
        accessButton4.setEnabled(accessButton2.isEnabled());
        accessButton3.setEnabled(accessButton2.isEnabled());
        accessButton5.setEnabled(connected && cachedProfiles.size() > 0);
        metaAddButton.setEnabled(connected);
        addLicenseButton.setEnabled(connected);
		clearErrorsButton.setEnabled(connected && errorTableModel.getRowCount() > 0);
		browseButton2.setEnabled(connected);
        forceProcessCombo.setEnabled(limitProcessesBox.isEnabled() && limitProcessesBox.isSelected());

		sshPortLabel.setEnabled(connected);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		sshAddressCheck.setEnabled (connected);
		// The SSH address field follows its checkbox.
		sshAddressField.setEnabled (sshAddressCheck.isSelected());
        teamViewerBox.setEnabled(restartable);
    }

	private void refreshControls()
	{
		// No-pending-edits mode: Apply is off, and the actions are enabled from permission,
		// address text, ownership and the status prefix.
		setTitle("Test Server Administration - " + tsInfo.getName());

		applyButton.setEnabled(false);

        // True when the host field, or the enabled SSH address field, holds text.
        final boolean readyText = hostField.getText().length() > 0 || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0));
        final boolean canReload = isOwnedByUser();
		final boolean selectedItem = connected && serverList.getSelectedIndex() >= 0;
		final String cur = tsInfo.getStatus();

		// Recycle is allowed either with the connected permission or when the user owns the TS.
		applyButton2.setEnabled(readyText && (connected || canReload));
		upgradeButton.setEnabled(!cur.startsWith("RUNNING") && selectedItem && readyText);
		// For example "NEEDS_LICENSE..." or "RUNNING..." qualifies, while "NOT_READY" or an empty
		// status does not.
		actionButton.setEnabled((cur.startsWith("READY") || cur.startsWith("RUNNING") || cur.equals("NEEDS_UPGRADE") || cur.startsWith("NEEDS_LICENSE")) && selectedItem && readyText);
        reloadButton.setEnabled(actionButton.isEnabled() && wifiTable.getSelectedRowCount() == 1 && statusLabel2.getText().startsWith(" READ"));
        adbStatusButton.setEnabled(actionButton.isEnabled() && ueTable.getRowCount() > 0);
        disconnectButton.setEnabled(actionButton.isEnabled() && ueTable.getRowCount() > 0);
        remoteSetupButton.setEnabled(disconnectButton.isEnabled());
        // Modem upgrade is offered only in READY, not in the other states that enable
        // actionButton.
        wwanUpgradeButton.setEnabled(cur.startsWith("READY") && actionButton.isEnabled() && wwanTable.getRowCount() > 0);
		aggregateScanButton.setEnabled(actionButton.isEnabled() && wifiTable.getRowCount() > 0);
		addButton2.setEnabled(readyText && connected && !cur.startsWith("RUNNING"));
		startButton.setEnabled(readyText);
		restartButton.setEnabled(readyText);
		debugButton.setEnabled(readyText);
		closeButton2.setEnabled(true);
        // && binds tighter than ||, so Abort needs RUNNING plus either both permissions or
        // ownership of the TS.
        abortButton.setEnabled((connected && restartable || canReload) && cur.startsWith("RUNNING"));

        // allow Add if there is additional room for TS registration entries
        addButton.setEnabled(connected && listModel2.getSize() < maxTs);
		editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);
		copyButton.setEnabled(connected);

        if (dataContext.model.editable != connected) dataContext.setEditingEnabled(connected);
		metaAddButton.setEnabled(connected);
		addLicenseButton.setEnabled(connected);
		clearErrorsButton.setEnabled(connected && errorTableModel.getRowCount() > 0);
		browseButton2.setEnabled(connected);
        forceProcessCombo.setEnabled(limitProcessesBox.isEnabled() && limitProcessesBox.isSelected());

		sshPortLabel.setEnabled(connected);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		// Unlike edit mode, the SSH address box stays enabled here even without the connected
		// permission.
		sshAddressCheck.setEnabled (true);
		sshAddressField.setEnabled (sshAddressCheck.isSelected());
	}

	private void disableAll()
	{
		// No TS is selected: every TS-specific control is switched off, while Add and Rename still
		// follow permission and list state.
		sshPortLabel.setEnabled(false);
		sshPortField.setEnabled(sshPortLabel.isEnabled());
		
		hostField.setEnabled(false);
		sshAddressField.setEnabled(false);
		sshAddressCheck.setEnabled(false);

		limitProcessesBox.setEnabled(false);
		forceProcessCombo.setEnabled(false);
		autoCheckBox.setEnabled(false);

		licenseLabel.setEnabled(false);
		browseButton2.setEnabled(false);
		licenseField.setEnabled(false);
        userGroupLabel.setEnabled(false);
        userGroupCombo.setEnabled(false);

		applyButton.setEnabled(false);

        addButton.setEnabled(connected && listModel2.getSize() < maxTs);
		editButton.setEnabled(connected && serverList.getSelectedIndices().length == 1);

		applyButton2.setEnabled(false);
		upgradeButton.setEnabled(false);
		actionButton.setEnabled(false);
		reloadButton.setEnabled(false);
		aggregateScanButton.setEnabled(false);
        adbStatusButton.setEnabled(false);
        disconnectButton.setEnabled(false);
        remoteSetupButton.setEnabled(false);
        wwanUpgradeButton.setEnabled(false);
		addButton2.setEnabled(false);
		startButton.setEnabled(false);
		restartButton.setEnabled(false);
		debugButton.setEnabled(false);
		closeButton2.setEnabled(false);
        abortButton.setEnabled(false);
		tsTable.setEnabled(false);
		ueTable.setEnabled(false);

		statusLabel2.setForeground(Color.BLACK);
	    statusLabel2.setBackground(Color.WHITE);

		clearErrorsButton.setEnabled(false);
		teamViewerBox.setEnabled(false);

        if (dataContext.model.editable) dataContext.setEditingEnabled(false);
		metaAddButton.setEnabled(false);
		addLicenseButton.setEnabled(false);
		clearErrorsButton.setEnabled(false);

		editLicenseButton.setEnabled(false);
		metaCopyButton.setEnabled(false);
		metaPasteButton.setEnabled(false);
		browseButton.setEnabled(false);
		metaDownButton.setEnabled(false);

		// Clearing the status makes later status-prefix tests and the grey test in refreshDisplay
		// see an empty string.
		tsInfo.setStatus("");
		setTitle("Test Server Administration");
	}
	
	private boolean hasProfileChanges()
	{
	    // Counts must match first, then each pair must be equal in order, so reordering counts as
	    // a change: [a, b] against [b, a] returns true.
	    List<TsNetworkProfileInfo> profileList = tsInfo.getNetworkProfiles();
	    if(profileTableModel.profiles.size() == profileList.size())
	    {
	        for(int i=0; i<profileTableModel.profiles.size(); i++)
	        {
	            if(!profileList.get(i).equals(profileTableModel.profiles.get(i)))
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    return true;
	}

	private void updateStatusColor()
	{
		// The leading space is what the " READ" tests in the Wi-Fi scan checks expect.
		statusLabel2.setText(" " + tsInfo.getStatus());
        // Upgrade and the certificate button need an address in an enabled field and a selected
        // entry.
        upgradeButton.setEnabled((hostField.getText().length() > 0 && hostField.isEnabled() || (sshAddressField.isEnabled() && (sshAddressField.getText().length() > 0)))&& serverList.getSelectedIndex() >= 0);
		actionButton.setEnabled(upgradeButton.isEnabled());

		if (tsInfo.getStatus().startsWith("RUNNING"))
		{
			statusLabel2.setForeground(Color.BLACK);
			statusLabel2.setBackground(Color.GREEN);

			try
			{
				// Status format is "RUNNING [n]..." - extract the 'n' portion, dropping a trailing 'r'
				String status = tsInfo.getStatus(), statusValue;
				// "RUNNING [" is 9 characters, so the value runs from index 9 to the "]". "RUNNING
				// [3r]" gives "3r", then "3", then 3 and orange; "RUNNING [2]" gives yellow, and
				// "RUNNING [1]" stays green.
				statusValue = status.substring(9, status.indexOf("]"));

				if (statusValue.endsWith("r")) statusValue = Strings.TrimEnd(statusValue, 1); 
				short s = Short.parseShort(statusValue);

				// A count of 2 shows yellow, more than 2 shows orange

                if (s <=2)
                {
                    if (s > 1) statusLabel2.setBackground(Color.YELLOW);
                }
                else statusLabel2.setBackground(Color.ORANGE);
			}
			catch  (Exception e)
			{
				// A status without "]" or with a non-numeric value throws here; the error is
				// logged and the label stays green.
				ClientLog.log("TA.unable to set TS status color: " + e);
			}
		}
		else if (tsInfo.getStatus().startsWith("READY"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.WHITE);
		}
		else if (tsInfo.getStatus().startsWith("NOT_READY"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.RED);
		}
		else if (tsInfo.getStatus().startsWith("NEEDS_UPGRADE"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.ORANGE);
		}
		else if (tsInfo.getStatus().startsWith("NOT_SUPPORTED"))
		{
			statusLabel2.setForeground(Color.BLACK);
		    statusLabel2.setBackground(Color.ORANGE);
		}
		else
		{
			// Any status not matched above, including an empty one, shows white on black.
			statusLabel2.setForeground(Color.WHITE);
		    statusLabel2.setBackground(Color.BLACK);
		}
	}
    
    /**
     * Refreshes all views of this frame from the current TS information.
     */
	 final void refreshDisplay()
	    {
	        // Set for the whole refresh so table events from reloading models cannot switch Apply
	        // on; cleared at the end.
	        loading = true;
	        int selTabIdx = tabbedPane.getSelectedIndex();

	        tsInfo.setIpDiscovery(allowIpDiscovery);
	        hostField.setEnabled(connected);
	        tsTable.setEnabled(true);
	        ueTable.setEnabled(true);
	        // Starts from the default group, then looks up a positive private group id; an id not
	        // in the combo leaves the default selected.
	        userGroupCombo.setSelectedIndex(0);

	        int privateUserGroup = tsInfo.getPrivateUserGroup();
    		if(privateUserGroup > 0){ 
    			for (int i = 0; i < userGroupCombo.getItemCount(); ++i)
    	    	{
    	    	    if (userGroupCombo.getItemAt(i).getId() == privateUserGroup)
    	    	    {
    	    	    	userGroupCombo.setSelectedIndex(i);
    	    	    	break;
    	    	    }
    	    	}
    		} 
	        
	        // Editable fields are reloaded only when no edits are pending, so a notification
	        // arriving mid-edit updates status and tables but keeps the user's input.
	        if (!applyButton.isEnabled())
	        {
	            hostField.setText(tsInfo.getIp());
	            
	            if (tsInfo.getSshAddr().length() > 0)
	    		{
	    			sshAddressCheck.setSelected(true);
	    			sshAddressField.setText(tsInfo.getSshAddr());
	    		}
	            else
	    		{
	    			sshAddressCheck.setSelected(false);
	    			sshAddressField.setEnabled(false);
	    			sshAddressField.setText("");
	    		}

	            licenseId = tsInfo.getRequestedLicense();

	            limitProcessesBox.setSelected(tsInfo.getForceNumProcesses() > 0);
            
	            // Only 1 and 4 map to combo entries; any other positive count is logged and the
	            // combo keeps its selection.
	            if (tsInfo.getForceNumProcesses() == 1) { forceProcessCombo.setSelectedIndex(0); }
	            else if (tsInfo.getForceNumProcesses() == 4) { forceProcessCombo.setSelectedIndex(1); }
	            else if (tsInfo.getForceNumProcesses() > 0) { ClientLog.log("TA.invalid forcenumprocesses: " + tsInfo.getForceNumProcesses()); }
            
	            autoCheckBox.setSelected(tsInfo.requestCtrlAccelerator());
	            teamViewerBox.setSelected(tsInfo.isAnyTeamViewer());
	                
	            boolean supported = false;
	            TsLicenseInfo lic;
	            String desc;
	            
	            // The license decides which of the limit and accelerator controls can be used.
	            if ((lic = TsLicenseInfo.GetLicense(licenseId)) != null)
	            {
	            	this.limitProcessesBox.setEnabled(connected && lic.numTsProcesses > 1 && licenseId > 0);
	            	this.forceProcessCombo.setEnabled(this.limitProcessesBox.isEnabled() && this.limitProcessesBox.isSelected());
	            	this.autoCheckBox.setEnabled(connected && lic.maxCtlCores > 1 && licenseId > 0);
	            	if(this.autoCheckBox.isEnabled() && tsInfo.getMaxControlCores() <= 1)
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Selecting CPA will not work, the selected license supports CPA, but the TS does not.<br/>" +
	            			"Check your TS configuration, read TS install documentation, and/or contact support to resolve"));
	            	}
	            	else if(this.autoCheckBox.isEnabled())
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Select to enable Control Plane Accelerator (CPA) feature.<br/>" +
	            			"The selected license and the TS currently support the feature"));
	            	} else
	            	{
	            		this.autoCheckBox.setToolTipText(Strings.InHtml("Enables the Control Plane Accelerator (CPA) feature.<br/>" +
	            			"Requires a TS-License with CPA included and a TS with the supported configuration"));
	            	}
	                
	                // The description reads prefix-name, for example "7-Standard".
	                desc = lic.prefix + "-" + lic.name;
	                
	                // Show licenses available
	                if (lic.maxCount < serverList.getModel().getSize() && !byLicense)
	                {
	                    // The count is shown only when the license pool is smaller than the number
	                    // of TSs and licensing is not by license: maxCount 3 with 5 TSs listed
	                    // adds the suffix.
	                    desc += " (Remaining: " + lic.remaining + ")";
	                }

	                // The license is supported only if it matches the TS performance group and level
	                if (tsInfo.getPerformanceGroup() == lic.group && tsInfo.getPerformanceGroup() > 0
	                        && tsInfo.getRequestedLicense() == lic.prefix && tsInfo.getMaxGroupLevel() >= lic.level)
	                {
	                    // Example: a TS in performance group 2 with max level 3, requesting prefix
	                    // 7 of a group-2, level-2 license, counts as supported and shows on white.
	                    supported = true;
	                }
	            }
	            else if (tsInfo.getRequestedLicense() == 0)
	            {
	                desc = "0-No License";
	            	this.limitProcessesBox.setEnabled(false);
	            	this.forceProcessCombo.setEnabled(false);
	            	this.autoCheckBox.setEnabled(false);
	            }
	            else
	            {
	                desc = "UNKNOWN LICENSE id=" + (tsInfo.getRequestedLicense());
	            	this.limitProcessesBox.setEnabled(false);
	            	this.forceProcessCombo.setEnabled(false);
	            	this.autoCheckBox.setEnabled(false);
	            }

	                if (supported)
	                {
	                    licenseField.setBackground(Color.WHITE);
	                    licenseField.setText(desc);
	                }
	                else
	                {
	                    // Not supported shows on orange, with the "<NOT SUPPORTED>" prefix only
	                    // for a known license with a non-zero prefix.
	                    licenseField.setBackground(Color.orange);
	                    if (lic != null && lic.prefix != 0)
	                    {
	                    	licenseField.setText("<NOT SUPPORTED> "+desc);
	                    } else
	                    {
	                        licenseField.setText(desc);
	                    }
	                }
	                licenseField.setToolTipText(licenseField.getText());
	                licenseField.setCaretPosition(0);

	            // Rebuild the license selection menu
	            contextMenu.removeAll();
	            // "0-No License" always comes first, with action command "0".
	            IdNamePair noLicense = new IdNamePair(0, "0-No License");
	            JMenuItem item = new JMenuItem(noLicense.getName());
	            item.setActionCommand(String.valueOf(noLicense.getId()));
	            item.addActionListener(this);
	            item.setBackground(Color.white);
	            item.setFont(StyleUtil.MAIN_FONT);
	            contextMenu.add(item);
	            // A TS with performance group 0 that is NOT_READY is offered every group;
	            // otherwise only its own group.
	            if (tsInfo.getPerformanceGroup() == 0 && tsInfo.getStatus().startsWith("NOT_READY"))
	            {
	                for (TsLicenseInfo groupLic : TsLicenseInfo.GetAllGroups(new boolean[] { true }))
	                {
	                    IdNamePair option = null;
	                    // Group-0 entries use their level as id and are skipped at level 0; the
	                    // other entries use their prefix.
	                    if (groupLic.group == 0)
	                    {
	                        if (groupLic.level != 0)
	                        {
	                            String label = groupLic.prefix + "-" + groupLic.name;
	                            if (!byLicense)
	                            {
	                                // Example labels: maxCount 3 with 5 TSs and remaining 1 gives
	                                // "(Remaining: 1 of 3)", and remaining -1 gives "(Remaining:
	                                // None of 3)".
	                                if (groupLic.maxCount < serverList.getModel().getSize())
	                                {
	                                    if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                    else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                                }
	                                else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                            }
	                            option = new IdNamePair(groupLic.level, label);
	                        }
	                    }
	                    else
	                    {
	                        String label = groupLic.prefix + "-" + groupLic.name;
	                        if (!byLicense)
	                        {
	                            if (groupLic.maxCount < serverList.getModel().getSize())
	                            {
	                                if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                            }
	                            else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                        }
	                        option = new IdNamePair(groupLic.prefix, label);
	                    }
	                    if (option != null)
	                    {
	                        JMenuItem optionItem = new JMenuItem(option.getName());
	                        optionItem.setActionCommand(String.valueOf(option.getId()));
	                        optionItem.addActionListener(this);
	                        optionItem.setBackground(Color.white);
	                        optionItem.setFont(StyleUtil.MAIN_FONT);
	                        contextMenu.add(optionItem);
	                    }
	                }
	            }
	            else
	            {
	                for (TsLicenseInfo groupLic : TsLicenseInfo.GetGroup(tsInfo.getPerformanceGroup(), new boolean[] { true }))
	                {
	                    IdNamePair option = null;
	                    if (groupLic.group == 0)
	                    {
	                        if (groupLic.level != 0)
	                        {
	                            String label = groupLic.prefix + "-" + groupLic.name;
	                            if (!byLicense)
	                            {
	                                if (groupLic.maxCount < serverList.getModel().getSize())
	                                {
	                                    if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                    else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                                }
	                                else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                            }
	                            option = new IdNamePair(groupLic.level, label);
	                        }
	                    }
	                    else if (groupLic.level <= tsInfo.getMaxGroupLevel())
	                    {
	                        String label = groupLic.prefix + "-" + groupLic.name;
	                        if (!byLicense)
	                        {
	                            if (groupLic.maxCount < serverList.getModel().getSize())
	                            {
	                                if (groupLic.remaining < 0) { label += " (Remaining: None of " + groupLic.maxCount + ")"; }
	                                else { label += " (Remaining: " + groupLic.remaining + " of " + groupLic.maxCount + ")"; }
	                            }
	                            else if (groupLic.maxCount <= 0) { label += " (None)"; }
	                        }
	                        option = new IdNamePair(groupLic.prefix, label);
	                    }
	                    if (option != null)
	                    {
	                        JMenuItem optionItem = new JMenuItem(option.getName());
	                        optionItem.setActionCommand(String.valueOf(option.getId()));
	                        optionItem.addActionListener(this);
	                        optionItem.setBackground(Color.white);
	                        optionItem.setFont(StyleUtil.MAIN_FONT);
	                        contextMenu.add(optionItem);
	                    }
	                }
	            }
	            
	            TableUtil.CompleteEdits(dataContext);
	            // Meta data and profiles are reloaded with the other editable fields, so pending
	            // edits to them are kept too.
	            dataContext.model.setRows(tsInfo.getMetaData());
	            TableUtil.CompleteEdits(profileTable);
	            profileTableModel.setProfiles(tsInfo.getNetworkProfiles());
	            networkProfiles.clear();
	            networkProfiles.addAll(tsInfo.getNetworkProfiles());
	        }
	        
	        // License, user group and SSH port controls follow the connected permission whether or
	        // not edits are pending.
	        licenseLabel.setEnabled(connected);
	        browseButton2.setEnabled(connected);
	        licenseField.setEnabled(connected);
	        userGroupLabel.setEnabled(connected);
	        userGroupCombo.setEnabled(connected);
	        sshPortLabel.setEnabled(connected);
	        sshPortField.setEnabled(sshPortLabel.isEnabled());
	        // The SSH port is reloaded from tsInfo on every refresh, unlike the host and SSH
	        // address fields.
	        sshPortField.setValue((long) tsInfo.getSshPort());
	        
	        // updateStatusColor below replaces this text with the space-prefixed form.
	        statusLabel2.setText(tsInfo.getStatus());
	        upgradeButton.setEnabled((hostField.getText().length() > 0 && hostField.isEnabled() || (sshAddressField.isEnabled() && sshAddressField.getText().length() > 0)) && serverList.getSelectedIndex() >= 0);
	        actionButton.setEnabled(upgradeButton.isEnabled());
	        updateStatusColor();

	        // Selections are saved so selectRow can restore them once the rows are rebuilt.
	        int  selectedGenRow = generalTable.getSelectedRow();
	        int  selectedInterfaceRow = tsTable.getSelectedRow();
	        int  selectedModemRow = wwanTable.getSelectedRow();
	        int  selectedUeRow = ueTable.getSelectedRow();
	        int  selectedWifiRow = wifiTable.getSelectedRow();
	        
	        configModel.rows.clear();
	        interfaceTableModel.rows.clear();
	        wwanModel.rows.clear();
	        ueModel.rows.clear();

	        // Rebuilds the General rows from the new tsInfo.
	        licenseController.refresh();
	        errorTableModel.setRowCount(0);
	        boolean hasErrors = false;
	        Iterator<String> messages = tsInfo.getMessages().iterator();
	        if (messages.hasNext())
	        {
	            while (messages.hasNext())
	            {
	            	String err = messages.next();
	            	// A single message containing "ERROR: " titles the tab Errors; otherwise it
	            	// reads Warnings.
	            	if (err.contains("ERROR: ")) { hasErrors = true; }
	                errorTableModel.addRow(new Object[] { err });
	            }
	            if (hasErrors) { tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Errors"); }
	            else { tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Warnings"); }
	        }
	        else
	        {
	            tabbedPane.setTitleAt(tabbedPane.indexOfComponent(errorsPanel), "Info");
	            errorTableModel.addRow(new Object[] { "NONE" });
	        }

	        boolean capturing = false;
	        for (Iterator<TsPhyInfo> itr = tsInfo.getNodeIps().iterator(); itr.hasNext(); )
	        {
	        	TsPhyInfo node = itr.next();
	        	Object[] row = new Object[interfaceColumnNames.length];
	            String name = node.getName();
	            // Reserved interfaces show as "R[name]", and interfaces that are down show in red
	            // after a down arrow.
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            if (node.isUp())             
	            {
	            	row[0] = name; 
	            } 
	            else 
	            {
	            	row[0] = "<html><font color='red'>\u2193<b>" + name + "</b></font color='red'></html>"; 
	            }
	            row[1] = node.getBase();
	            row[2] = node.getMask();
	            row[3] = node.getNumIps();
	            row[4] = node.getDriver();
	            row[5] = node.getSpeed();
	            // Flags show as "X" or an empty cell.
	            row[6] = node.isHybrid() ?  "X" : "";
	            row[7] = node.isPromisc() ?  "X" : "";
	            row[8] = node.getVlanInfo();
	            row[9] = node.isDisableRteAdvert() ?  "X" : "";
	            row[10] = node.getTestsString();
	            row[11] = "";
	            
	            // A capture on any Ethernet, Wi-Fi or WWAN interface sets the flag that shows
	            // forceStopButton.
	            if (node.isCapturing()) { capturing = true; }
	            configModel.rows.add(row);
	        }
	        tsTable.updateUI();
	        
	        for (Iterator<TsWiFiInfo> itr = tsInfo.getWifiNodes().iterator(); itr.hasNext(); )
	        {
	        	TsWiFiInfo node = itr.next();
	        	Object[] row = new Object[columnNames.length];
	            String name = node.getName();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            row[0] = name;
	           
	            row[1] = node.getPsylockeIndex();
	            // Non-positive radio indexes show "N/A".
	            row[2] = (node.getRadioIndex() > 0) ? node.getRadioIndex() : "N/A";
	            row[3] = node.get80211Version();
	            row[4] = node.getCardVersion();
	            row[5] = node.getMimo();
	            row[6] = node.getTestsString();
	            row[7] = "";
	            
	            if (node.isCapturing()) { capturing = true; }
	            interfaceTableModel.rows.add(row);
	        }
	        wifiTable.updateUI();
	        
	        for (Iterator<TsWwanInfo> itr = tsInfo.getWwans().iterator(); itr.hasNext(); )
	        {
	        	TsWwanInfo node = itr.next();
	            Object[] row = new Object[portColumnNames.length];
	            String name = node.getName();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            if (node.isUp()) { row[0] = name; } else { row[0] = "<html><font color='red'>\u2193<b>" + name + "</b></font color='red'></html>"; }
	            // Ports of 0 or below and negative LTE offsets show "N/A", and a test RID appears
	            // only when positive.
	            row[1] = (node.getPort() > 0) ? node.getPort() : "N/A";
	            row[2] = node.getTechnology();
	            row[3] = node.getDriverVersion();
	            row[4] = node.getFirmwareVersion();
	            row[5] = node.getSimAdapter();
	            row[6] = (node.getLteOffset() >= 0) ? node.getLteOffset() : "N/A";
	            row[7] = (node.getReservedRid() > 0) ? String.valueOf(node.getReservedRid()) : "";
	            row[8] = "";

	            if (node.isCapturing()) { capturing = true; }
	            wwanModel.rows.add(row);
	        }
	        // indexOfComponent gives -1 for an absent panel. The OTA tab goes in at index 4, ahead
	        // of Meta Data, and is removed when no modems remain.
	        boolean exists = tabbedPane.indexOfComponent(modemPanel) > 2;
	        boolean hasRadios = wwanModel.rows.size() > 0;
	        if (hasRadios && !exists)   { tabbedPane.insertTab("OTA", null, modemPanel, "USB LTE Radios", 4);  tabbedPane.updateUI();   }
	        else if (exists && !hasRadios) { tabbedPane.remove(modemPanel);  tabbedPane.updateUI();  }
	        wwanTable.updateUI();

	        for (Iterator<TsUeInfo> itr = tsInfo.getUes().iterator(); itr.hasNext(); )
	        {
	        	TsUeInfo node = itr.next();
	            Object[] row = new Object[licenseOptions.length];
	            String name = node.getSerialNum();
	            if (node.isReserved()) { name = "R[" + name + "]"; }
	            row[0] = name; 
	            row[1] = node.getMeid();
	            row[3] = node.getUsbSlotId();
	            row[4] = node.getManufacturer();
	            row[5] = node.getProduct() + "/" + node.getDevice();
	            row[6] = node.getAppVersion();
	            row[7] = node.getSetupBitmaskSummary();
	            // State is filled out of column order; StatusTableModel reads it at index 2 for
	            // colouring.
	            row[2] = node.getState();
	            row[8] = node.getReservedRid() > 0 ? String.valueOf(node.getReservedRid()) : "";
	            row[9] = node.getWatchdogVersion();
	            row[10] = node.getMdn();
	            row[11] = node.getBattery();
	            row[12] = node.getTemperature();
	            row[13] = node.getSysAvailMemory();
	            row[14] = node.getDiskFree();
	            row[15] = "";
	            ueModel.rows.add(row);
	        }
	        ueTable.updateUI();

	        exists = tabbedPane.indexOfComponent(bodyPanel) > 2;
	        hasRadios = ueModel.rows.size() > 0;
	        // The UE tab also goes in at index 4, so with both present UE comes before OTA.
	        if (hasRadios && !exists)   {tabbedPane.insertTab("UE", null, bodyPanel, "USB UEs", 4);  tabbedPane.updateUI();   }
	        else if (exists && !hasRadios) { tabbedPane.remove(bodyPanel);  tabbedPane.updateUI();  }
	        // Force Stop shows only for a user with permission, a running capture and a READY TS.
	        forceStopButton.setVisible(connected && capturing && tsInfo.getStatus().startsWith("READY"));
	        teamViewerButton.setVisible(teamViewerForAll || connected || tsInfo.isAnyTeamViewer());
	        remoteSetupButton.setVisible(connected);
	        adbStatusButton.setVisible(connected);
	        disconnectButton.setVisible(connected);
	        listModel.clear();
	        for (Object fileName : tsInfo.getFiles()) { listModel.addElement(fileName); }

	        // Each saved selection is restored only if the row still exists.
	        selectRow(selectedGenRow, generalTable);
	        selectRow(selectedInterfaceRow, tsTable);
	        selectRow(selectedModemRow, wwanTable);
	        selectRow(selectedWifiRow, wifiTable);
	        selectRow(selectedUeRow, ueTable);

	        // An empty status (after reset) or a NOT_READY one turns every table grey with the
	        // disabled renderer.
	        boolean enabled = (tsInfo.getStatus().length() != 0 && !tsInfo.getStatus().startsWith("NOT_READY"));

	        if (!enabled)
	        {
	            tsTable.setBackground(Color.lightGray);
	            wifiTable.setBackground(Color.lightGray);
	            certList.setBackground(Color.lightGray);
	            generalTable.setBackground(Color.lightGray);
	            generalTable.setEnabled(false);
	            generalTable.setDefaultRenderer(String.class, disabledRenderer);
	            tsTable.setDefaultRenderer(String.class, disabledRenderer);
	            tsTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            wifiTable.setDefaultRenderer(String.class, disabledRenderer);
	            wifiTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            generalScroll.getViewport().setBackground(Color.lightGray);
	            interfaceScrollPane.getViewport().setBackground(Color.lightGray);
	            radioScrollPane.getViewport().setBackground(Color.lightGray);
	            
	            listScrollPane.getViewport().setBackground(Color.lightGray);
	            generalScrollPane.getViewport().setBackground(Color.lightGray);
	           
	            ueTable.setBackground(Color.lightGray);
	            ueTable.setDefaultRenderer(String.class, disabledRenderer);
	            ueTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            modemScrollPane.getViewport().setBackground(Color.lightGray);
	            wwanTable.setBackground(Color.lightGray);
	            wwanTable.setDefaultRenderer(String.class, disabledRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, disabledRenderer);
	            radioScrollPane.getViewport().setBackground(Color.lightGray);
	            connectionState.setUeInfo(null);
	        }
	        else
	        {

	            tsTable.setBackground(Color.white);
	            wifiTable.setBackground(Color.white);
	            
	            certList.setBackground(Color.white);
	            generalTable.setBackground(Color.white);
	            generalTable.setEnabled(true);
	            generalTable.setBackground(Color.white);
	            generalTable.setDefaultRenderer(String.class, new StyledCellRenderer());
	            
	            generalTable.setDefaultRenderer(String.class, enabledRenderer);
	            tsTable.setDefaultRenderer(String.class, enabledRenderer);
	            tsTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            wifiTable.setDefaultRenderer(String.class, enabledRenderer);
	            wifiTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            wwanTable.setDefaultRenderer(String.class, enabledRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            ueTable.setDefaultRenderer(String.class, enabledRenderer);
	            ueTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            generalScroll.getViewport().setBackground(Color.white);
	            interfaceScrollPane.getViewport().setBackground(Color.white);
	            radioScrollPane.getViewport().setBackground(Color.white);
	            
	            listScrollPane.getViewport().setBackground(Color.white);
	            generalScrollPane.getViewport().setBackground(Color.white);
	         
	            // The UE details are restored for the saved row while it is still in range.
	            if(selectedUeRow >= 0 && selectedUeRow < tsInfo.getUes().size()) {
	            	connectionState.setUeInfo(tsInfo.getUes().get(selectedUeRow));
	            }
	            ueTable.setBackground(Color.white);
	            ueTable.setDefaultRenderer(String.class, enabledRenderer);
	            ueTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            modemScrollPane.getViewport().setBackground(Color.white);
	            wwanTable.setBackground(Color.white);
	            wwanTable.setDefaultRenderer(String.class, enabledRenderer);
	            wwanTable.setDefaultRenderer(Integer.class, enabledRenderer);
	            radioScrollPane.getViewport().setBackground(Color.white);
	        }
	        
	        refreshSubviews();
	        
	        // When tab removal leaves fewer tabs than the saved index, the first tab is selected.
	        if (tabbedPane.getTabCount() > selTabIdx) { tabbedPane.setSelectedIndex(selTabIdx); }
	        else { tabbedPane.setSelectedIndex(0); }
	        
	        // Push the latest CPU and buffer statistics to their panel
	        CpuBufferPanel cpuPanel = this.cpuBuffersPanel;
	        TsCpuInfo cpuInfo = tsInfo.getCpuInfo();
	        TsBufferInfo bufferInfo = tsInfo.getBufferInfo();
	        // Pushes the latest CPU and buffer statistics into the CPUs/Buffers tab through its
	        // two updaters.
	        BufferTableUpdater bufferUpdate = new BufferTableUpdater(cpuPanel, bufferInfo);
	        CpuTableUpdater cpuUpdate = new CpuTableUpdater(cpuPanel, cpuInfo);
	        cpuPanel.cpuTable.update(cpuUpdate);
	        cpuPanel.bufferTable.update(bufferUpdate);
	
	        loading = false;
	    }

    /**
     * Selects the entry matching ts by name, ignoring case, or by id, and scrolls to it. It
     * refuses while a request is pending or ts is null. A match fires the list listener, which
     * retrieves that TS.
     */
    public final boolean selectTs(IdNamePair ts)
    {
        if (hasHourGlass() || ts == null)
            return false;
        for (int i = 0; i < listModel2.getSize(); ++i)
        {
            IdNamePair item;
            // Entries whose text is empty are skipped.
            if ((item = listModel2.get(i)).toString().length() > 0 && (ts.getName().equalsIgnoreCase(item.toString()) || ts.getId() == item.getId()))
            {
                serverList.getSelectionModel().setSelectionInterval(i, i);
                serverList.scrollRectToVisible(serverList.getCellBounds(i, i));
                return true;
            }
        }
        return false;
    }

    /**
     * Empty text is rejected; anything InetAddress.getByName accepts passes, literal or resolvable
     * host name, and a host name may cause a lookup on the calling thread.
     */
    private static boolean isResolvableAddress(String address, boolean unused)
    {
        if (address.length() == 0)
            return false;
        try
        {
            InetAddress.getByName(address);
            return true;
        }
        catch (Exception e1)
        {
            return false;
        }
    }

    final void retrieveTs()
    {
        int selectedIndex;
        // Sends a retrieve for the selected entry with a TsRetrieveReply callback. A 200 send
        // result marks the frame busy; any other status shows the send error.
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            IdNamePair selectedValue = serverList.getSelectedValue();
            TsRetrieveReply callback = new TsRetrieveReply(this, selectedValue);
            ClientLog.log("TSA.Retrieve: TS: " + selectedValue);
            ServerResponse request;
            ServerResponse response;
            if ((response = TsCommandSender.awaitResponse(request = commSender.createRetrieveRequest(selectedValue, true, callback, null))).getStatusCode() != 200)
            {
                ClientLog.log("TSA.Retrieve failed send: " + response.getStatusText());
                String message = "Failed sending retrieve TS: " + response.getStatusText();
                JComponent component = null;
                String s1 = message;
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, s1, component);
                return;
            }
            setUpHourGlass();
        }
        else
        {
            JComponent component = null;
            String message = "Test Server not selected";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, message, component);
        }
    }

    /**
     * Loops so a failed add reopens the dialog with the typed values. It returns true once addTs
     * has sent a request, and false on cancel.
     */
    final boolean showAddDialog()
    {
        ClientLog.log("TSA.AddDialog");
        JPanel panel;
        (panel = new JPanel()).setLayout(null);
        // Uses the same character sets as the rename dialog and the host field.
        RegExTextField field = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
        RegExTextField field1 = new RegExTextField("[a-zA-Z0-9.:;-]")
        {
            // Draws the placeholder text while the field is empty
            @Override
            public final void paint(Graphics graphics)
            {
                super.paint(graphics);
                if (getText().length() == 0)
                {
                    Color color = graphics.getColor();
                    graphics.setColor(Color.LIGHT_GRAY);
                    graphics.drawString(TsAdminFrame.this.placeholderText, 5, getHeight() / 2 + (graphics.getFontMetrics().getHeight() - 5) / 2);
                    graphics.setColor(color);
                }
            }
        };
        JLabel label = new JLabel("Name");
        if (allowIpDiscovery)
        {
            label.setText("Hostname");
            field1.setToolTipText(Strings.InHtml("Leave blank to let TAS discover TS management IP Address via TS Registration.<br/>If you already know the correct address, enter it, however it might be replaced.<br/>When the TAS receives registration message, it will match the reported hostname<br/>to a provisioned TS name and associate the sender's IP Address with the matching TS.<br/>Make sure all TSs are provisioned with names that match their configured hostnames."));
        }
        else
        {
            field1.setToolTipText("Enter the Management IP Address of the TS");
        }
        StyleUtil.Apply(label);
        StyleUtil.Apply(field);
        StyleUtil.Apply(field1);
        label.setBounds(5, 0, 235, 20);
        field.setBounds(5, 20, 235, 20);
        panel.add(label);
        panel.add(field);
        JLabel label1 = new JLabel("Management IP Address");
        if (allowIpDiscovery)
            label1.setText("Management IP Address (Optional)");
        label1.setBounds(5, 45, 235, 20);
        field1.setBounds(5, 65, 235, 20);
        panel.add(label1);
        panel.add(field1);
        panel.setPreferredSize(new Dimension(250, 100));
        StyleUtil.Apply(label1);
        int keepGoing = 1;
        while (keepGoing != 0)
        {
            // Queued on each pass because the dialog is modal; the focus request runs once the
            // dialog's event loop is pumping.
            SwingUtilities.invokeLater(new TsNameFocuser(this, field));
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this, panel, "Add New Test Server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
            {
                if (addTs(field.getText(), field1.getText()))
                    return true;
                continue;
            }
            keepGoing = 0;
        }
        return false;
    }

    /**
     * Checks the name, the address and the TS count in that order, shows the first failure and
     * returns false; a sent request returns true.
     */
    private boolean addTs(String name, String address)
    {
        if (TsInfo.validateName(name))
        {
            // && binds tighter than ||. With discovery on, a blank address passes without a
            // lookup; with it off, a blank address fails isResolvableAddress and shows "Invalid IP
            // Address".
            if (allowIpDiscovery && address.length() == 0 || isResolvableAddress(address, false))
            {
                // Any text that is not an IPv4 literal, host names included, is replaced by the
                // resolved address text when that differs: "fe80::1" becomes "fe80:0:0:0:0:0:0:1".
                // A failed lookup leaves the text unchanged.
                if (address.length() > 0 && !IpAddressUtil.IsIPv4Address(address))
                    try
                    {
                        String hostAddress = InetAddress.getByName(address).getHostAddress();
                        if (!address.equals(hostAddress))
                        {
                            Dialogs.ShowInfoDialog(this, "IPv6 addresses will be converted to unpadded full format", "IPv6 Warning");
                            address = hostAddress;
                        }
                    }
                    catch (UnknownHostException e1)
                    {
                    }
                // The count comes from ConfigInfoCache, not from the list model.
                if (ConfigInfoCache.getInstance().getIdNameCount().intValue() < maxTs)
                {
                    TsAddReply callback = new TsAddReply(this);
                    // Remembered so addElement can select the new entry when it appears.
                    pendingName = name;
                    ClientLog.log("TSA.Add TS" + name + "@" + address);
                    ServerResponse request;
                    ServerResponse response;
                    if ((response = TsCommandSender.awaitResponse(request = commSender.createAddRequest(name, address, callback))).getStatusCode() == 200)
                    {
                        setUpHourGlass();
                        return true;
                    }
                    ClientLog.log("TSA.Add failed send: " + response.getStatusText());
                    String message = "Failed sending add TS: " + response.getStatusText();
                    JComponent component = null;
                    String s2 = message;
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, s2, component);
                }
                else
                {
                    JComponent component = null;
                    String message = "Maximum number of TSs exceeded";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, component);
                }
            }
            else
            {
                JComponent component = null;
                String message = "Invalid IP Address";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, component);
            }
        }
        else
        {
            JComponent component = null;
            String message = "Invalid Test Server Name";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, message, component);
        }
        return false;
    }

    private boolean modifyTs(boolean z)
    {
        // The id of the selected entry goes into the TsInfo that is sent.
        int b1 = serverList.getSelectedValue().getId();
        if (tsInfo.getStatus().startsWith("RUNNING"))
            Dialogs.ShowInfoDialog(this, "Only Network Profile and Meta Data can be modified when TS is in RUNNING State.", "RUNNING TS Modify Warning");
        int selectedIndex;
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            String s = serverList.getSelectedValue().toString();
            // Unchecked means a forced count of 0.
            int forcedProcesses = limitProcessesBox.isSelected() ? forceProcessCombo.getItemAt(forceProcessCombo.getSelectedIndex()) : 0;
            // A hidden accelerator box never requests the accelerator.
            boolean requestCtrlAccelerator = autoCheckBox.isSelected() && autoCheckBox.isVisible();
            TsLicenseInfo info;
            if (forcedProcesses > 0 && (info = TsLicenseInfo.GetLicense(licenseId)) != null)
            {
                // With a 4-process license, forcing 4 is rejected while the controls are enabled
                // and reset to 0 when they are not; forcing 1 passes.
                if (forcedProcesses >= info.numTsProcesses)
                    if (limitProcessesBox.isEnabled() && forceProcessCombo.isEnabled())
                    {
                        Dialogs.ShowInfoDialog(this, "The selected license does not support limiting the selected number of processes", "Limiting Processes Warning");
                        ClientLog.log("TSA.Modify rejected forced processes: " + forcedProcesses);
                        return false;
                    }
                    else
                    {
                        ClientLog.log("TSA.Modify reseting forced processes to off from: " + forcedProcesses);
                        forcedProcesses = 0;
                    }
                // A license with at most one control core unchecks the accelerator instead of
                // rejecting the edit.
                if (requestCtrlAccelerator && info.maxCtlCores <= 1)
                {
                    autoCheckBox.setSelected(false);
                    ClientLog.log("TSA.Modify deselecting multi control cores");
                    requestCtrlAccelerator = false;
                }
            }
            Long.valueOf(tsInfo.getSshPort());
            Long sshPort;
            try
            {
                // The port must be 1 to 65535: 70000 is rejected and focus returns to the field.
                sshPort = sshPortField.getGTEandLTE("SSH Port", 1L, 65535L);
            }
            catch (ValidationException e1)
            {
                sshPortField.requestFocus();
                Dialogs.ShowErrorDialog(this, e1.getMessage());
                return false;
            }
            int fnpProcesses = forcedProcesses;
            TsLicenseInfo info1 = null;
            // The process check applies only when the TS's data-gen performance text contains
            // "Fireball".
            boolean contains = tsInfo.getDataGenPerformance().contains("Fireball");
            if ((info1 = TsLicenseInfo.GetLicense(licenseId)) != null && contains)
            {
                Long l2 = DataUtil.GetLong(info1.getLicenseValue("ts_fb"));
                int numTsProcesses = info1.numTsProcesses;
                if (forcedProcesses > 0)
                    numTsProcesses = forcedProcesses;
                // Example: a license with 4 processes, a "ts_fb" value above 0 and a maximum of 2
                // asks for confirmation, while forcing 1 process skips the question.
                if (l2 != null && l2 > 0L && info1.maxFireballProcesses < numTsProcesses)
                {
                    Boolean b2 = Dialogs.ShowYesNo(this, "In order to use Fireball with the selected license,\nyou must limit number of processes to " + info1.maxFireballProcesses + " or fewer.\n\nChoose No and fix this if you intend to use Fireball", "Apply the Changes?");
                    if (!Boolean.TRUE.equals(b2))
                    {
                        ClientLog.log("TSA.Modify rejected fireball confirmation: " + info1.numTsProcesses + info1.maxFireballProcesses + forcedProcesses);
                        return false;
                    }
                }
            }
            TableUtil.CompleteEdits(profileTable);
            ArrayList list = new ArrayList();
            int rowIndex = 0;
            // Each profile is validated and then checked for a duplicate name; the offending row
            // is selected before the error appears.
            for (TsNetworkProfileInfo profile : profileTableModel.profiles)
            {
                TsNetworkProfileInfo profileInfo;
                String message;
                if ((message = (profileInfo = profile).validate()) != null)
                {
                    profileTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    Dialogs.ShowErrorDialog(this, message);
                    return false;
                }
                // Names must differ exactly: two rows named "lab" fail, while "lab" and "Lab"
                // pass.
                if (list.contains(profileInfo.getName()))
                {
                    profileTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    Dialogs.ShowErrorDialog(this, "Duplicate profile names (" + profileInfo.getName() + ")");
                    return false;
                }
                ++rowIndex;
                list.add(profileInfo.getName());
            }
            boolean selected = teamViewerBox.isSelected();
            boolean ipDiscoveryEnabled = tsInfo.isIpDiscoveryEnabled();
            String s3 = hostField.getText();
            TableUtil.CompleteEdits(dataContext);
            // The name checked is the list entry's text, since renaming goes through renameTs.
            if (TsInfo.validateName(s))
            {
                // Without discovery the address must resolve; this branch shows the error and
                // returns nothing sent.
                if (!ipDiscoveryEnabled && !isResolvableAddress(s3, false))
                {
                    RegExTextField field = hostField;
                    String message = "Invalid IP Address";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, field);
                }
                else
                {
                    // The converted address is also written back to the host field so the user
                    // sees what will be sent.
                    if (!ipDiscoveryEnabled && !IpAddressUtil.IsIPv4Address(s3))
                        try
                        {
                            String hostAddress = InetAddress.getByName(s3).getHostAddress();
                            if (!s3.equals(hostAddress))
                            {
                                Dialogs.ShowInfoDialog(this, "IPv6 addresses will be converted to unpadded full format", "IPv6 Warning");
                                hostField.setText(hostAddress);
                                s3 = hostAddress;
                            }
                        }
                        catch (UnknownHostException e1)
                        {
                        }
                    // Changing the address of a TS that discovery has already matched, one with a
                    // fingerprint and a stored address, needs a Yes.
                    if (allowIpDiscovery && s3.length() > 0 && !s3.equals(tsInfo.getIp()) && tsInfo.getFingerprint().length() > 0 && tsInfo.getIp().length() > 0)
                    {
                        Boolean b2 = Dialogs.ShowYesNo(this, "TS IP Discovery is enabled and this TS seems to have been discovered already. You\nare trying to change its IP Address, only do this if you know its exact IP Address.\nRecycle the TS to clear the discovered association and fingerpint.\nIf you are unsure, please read the help for how to manage TS IP Discovery", "Apply the Changes?");
                        if (!Boolean.TRUE.equals(b2))
                        {
                            ClientLog.log("TSA.Modify rejected TS IP Discovery confirmation: " + tsInfo.getIp() + " vs " + s3);
                            return false;
                        }
                    }
                    int sshPortValue = sshPort.intValue();
                    String sshAddress;
                    String sshError;
                    // The SSH address is validated only when the field is enabled and not empty.
                    if ((sshAddress = sshAddressField.isEnabled() ? sshAddressField.getText() : "").length() > 0 && (sshError = IpAddressUtil.Validate(sshAddress, false)) != null)
                    {
                        Dialogs.ShowErrorDialog(this, "Invalid SSH Address (" + sshAddress + "): " + sshError);
                        return false;
                    }
                    String address = s3;
                    IdNamePair itemAt = userGroupCombo.getItemAt(userGroupCombo.getSelectedIndex());
                    TsModifyReply callback = new TsModifyReply(this, address, sshAddress, sshPortValue, fnpProcesses, selected, itemAt, z);
                    // Changing the license while licensing by license and in the "LocallyReserved"
                    // state needs an explicit OK.
                    if (byLicense && licenseId != tsInfo.getRequestedLicense() && "LocallyReserved".equals(tsInfo.getReservedLicenseState()) && JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, "Modifying the Requested License while License Server is offline and current License Server state is LocallyReserved\n will result in the Test Server being unreservable until connection to License Server is restored if licensed by TS Type", "Modify Requested License", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
                        return false;
                    ClientLog.log("TSA.Apply: TS: " + s + " newIP=" + s3 + " lic_id=" + licenseId + " fnp=" + fnpProcesses + " ug=" + itemAt);
                    TsInfo newInfo;
                    (newInfo = new TsInfo(b1, s, s3, licenseId, fnpProcesses, "")).setMetaData(dataContext.model.rows);
                    newInfo.setNetworkProfiles(profileTableModel.profiles);
                    newInfo.setPrivateUserGroup(itemAt.getId());
                    newInfo.setSshAddr(sshAddress);
                    newInfo.setSshPort(sshPortValue);
                    newInfo.setAnyTeamViewer(selected);
                    // The accelerator flag is set only when the license is known; control cores
                    // are the license maximum when requested, else 1.
                    if (info1 != null)
                        newInfo.setRequestCtrlAccelerator(requestCtrlAccelerator);
                    if (info1 != null && requestCtrlAccelerator)
                        newInfo.setNumControlCores(info1.maxCtlCores);
                    else
                        newInfo.setNumControlCores(1);
                    ServerResponse request;
                    ServerResponse response;
                    if ((response = TsCommandSender.awaitResponse(request = commSender.createModifyRequest(newInfo, callback))).getStatusCode() == 200)
                    {
                        // A 200 send result marks the frame busy until the TsModifyReply arrives.
                        setUpHourGlass();
                    }
                    else
                    {
                        ClientLog.log("TSA.Apply failed send: " + response.getStatusText());
                        String message = "Failed sending modify TS: " + response.getStatusText();
                        JComponent component = null;
                        String s5 = message;
                        TsAdminFrame tsAdminFrame1 = this;
                        Dialogs.ShowErrorDialog(this, s5, component);
                    }
                }
            }
            else
            {
                JList list1 = serverList;
                String message = "Invalid TS Name\nMaximum length 64 characters";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, list1);
            }
        }
        else
        {
            JList list1 = serverList;
            String s = "TS does not exist";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, s, list1);
        }
        return false;
    }

    /**
     * Prompts for a new name prefilled with the current one. An unchanged name or a cancel sends
     * nothing; otherwise the name is validated and a rename request goes out with a TsRenameReply.
     */
    private boolean renameTs(boolean z)
    {
        int selectedIndex;
        if ((selectedIndex = serverList.getSelectedIndex()) >= 0)
        {
            ClientLog.log("TSA.RenameDialog");
            String s = serverList.getSelectedValue().toString();
            int b1 = serverList.getSelectedValue().getId();
            JPanel panel;
            (panel = new JPanel()).setLayout(null);
            RegExTextField field;
            (field = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]")).setText(s);
            JLabel label = new JLabel("New Name");
            if (allowIpDiscovery)
                label.setText("New Hostname");
            StyleUtil.Apply(label);
            StyleUtil.Apply(field);
            label.setBounds(5, 0, 235, 20);
            field.setBounds(5, 20, 235, 20);
            panel.add(label);
            panel.add(field);
            panel.setPreferredSize(new Dimension(250, 100));
            StyleUtil.Apply(label);
            String newName = null;
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this, panel, "Rename Test Server", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))
            {
                try
                {
                    // A failed commit is ignored; getText still returns the typed text.
                    field.commitEdit();
                }
                catch (ParseException e1)
                {
                }
                if (!s.equals(field.getText()))
                    newName = field.getText();
                else
                {
                    JComponent component2 = null;
                    String message = "Name not changed";
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, message, component2);
                }
            }
            if (newName == null)
                return false;
            ClientLog.log("TSA.Rename to " + newName);
            if (TsInfo.validateName(newName))
            {
                TsRenameReply callback = new TsRenameReply(this, false);
                ClientLog.log("TSA.Rename: TS: " + s + " to " + newName);
                ServerResponse request;
                ServerResponse response;
                if ((response = TsCommandSender.awaitResponse(request = commSender.createRenameRequest(b1, newName, callback))).getStatusCode() == 200)
                {
                    // Marks the frame busy while the rename reply is pending.
                    setUpHourGlass();
                }
                else
                {
                    ClientLog.log("TSA.Apply failed send: " + response.getStatusText());
                    String message = "Failed sending modify TS: " + response.getStatusText();
                    JComponent component2 = null;
                    String s3 = message;
                    TsAdminFrame tsAdminFrame1 = this;
                    Dialogs.ShowErrorDialog(this, s3, component2);
                }
            }
            else
            {
                JList list = serverList;
                String message = "Invalid TS Name\nMaximum length 64 characters";
                TsAdminFrame tsAdminFrame1 = this;
                Dialogs.ShowErrorDialog(this, message, list);
            }
        }
        else
        {
            JList list = serverList;
            String s = "TS does not exist";
            TsAdminFrame tsAdminFrame1 = this;
            Dialogs.ShowErrorDialog(this, s, list);
        }
        return false;
    }

    /**
     * Recycles the selected entry with a TsRestartReply, passing z on as the second flag; a 200
     * send result marks the frame busy.
     */
    final void recycleTs(boolean z)
    {
        TsRestartReply callback = new TsRestartReply(this);
        ClientLog.log("TSA.Recycle: TS: " + serverList.getSelectedValue());
        ServerResponse request;
        ServerResponse response;
        if ((response = TsCommandSender.awaitResponse(request = commSender.createRecycleRequest(serverList.getSelectedValue(), true, z, callback))).getStatusCode() == 200)
        {
            setUpHourGlass();
            return;
        }
        ClientLog.log("TSA.Restart failed send: " + response.getStatusText());
        String message = "Failed sending restart TS: " + response.getStatusText();
        JComponent component = null;
        String s1 = message;
        TsAdminFrame tsAdminFrame1 = this;
        Dialogs.ShowErrorDialog(this, s1, component);
    }

    @Override
    public final void handleNotificationMessage(int messageId, String s, Node node)
    {
        // Message 11 carries TS information and message 10 the assignments; any other id is only
        // logged.
        if (messageId == 11)
        {
            TsInformationElement o;
            if ((o = new TsInformationElement()).parseElement(node))
            {
                // Updates for any TS other than the loaded one are ignored.
                if (tsInfo.getId() == o.getTsInfo().getId())
                {
                    tsInfo.setStatus(o.getTsInfo().getStatus());
                    // The whole TsInfo is replaced, then license counts and every view are
                    // refreshed.
                    tsInfo = o.getTsInfo();
                    TsLicenseInfo.SetLicenseCounts(o.getLicenseCounts());
                    refreshDisplay();
                }
            }
            else
                ClientLog.log("TSA.notification Bad Ts Update");
            return;
        }
        if (messageId == 10)
        {
            TsAssignElement assignment;
            if (!(assignment = new TsAssignElement()).parseTsAssignments(node))
            {
                ClientLog.log("TSA.notification Bad Ts Assign Update");
                return;
            }
            // Replaces the assignment list that isOwnedByUser searches.
            items = assignment.getTsAssignments();
        }
        else
            ClientLog.log("TSA.notification Unexpected NID");
    }

    @Override
    public final void addElement(IdNamePair ts)
    {
        // Inserts ts before the first entry that sorts after it, ignoring case: adding "beta" to
        // [alpha, gamma] puts it at index 1, and a name sorting last is appended.
        int size = listModel2.getSize();
        for (int i = 0; i < size; ++i)
        {
            IdNamePair elementAt = listModel2.getElementAt(i);
            if (ts.toString().compareToIgnoreCase(elementAt.toString()) < 0)
            {
                listModel2.insertElementAt(ts, i);
                // Selecting the pending entry fires the list listener, which retrieves the new TS.
                if (ts.getName().equalsIgnoreCase(pendingName))
                {
                    pendingName = "";
                    serverList.setSelectedIndex(i);
                }
                return;
            }
        }
        listModel2.addElement(ts);
        if (ts.getName().equalsIgnoreCase(pendingName))
        {
            pendingName = "";
            serverList.setSelectedIndex(listModel2.getSize() - 1);
        }
    }
	
	@Override
	public final void deleteElement(IdNamePair item)
	{
		// Removes the entry with a matching id and clears the selection, which makes the list
		// listener reset the views.
		for (int i=0; i < listModel2.getSize(); i++)
		{
			if (listModel2.getElementAt(i).getId() == item.getId())
			{
				listModel2.removeElementAt(i);
				serverList.setSelectedIndex(-1);// unselect current item
				break;
			}
		}
		refreshList();
	}
	
	public final void updateElement(IdNamePair item)
	{
		// Renames the entry in place; the model fires no event for this, so refreshList repaints
		// the list.
		for (int i=0; i < listModel2.getSize(); i++)
		{
			if (listModel2.getElementAt(i).getId() == item.getId())
			{
				listModel2.getElementAt(i).setName(item.getName());
				break;
			}
		}
		refreshList();
	}

	@Override
	public final void upgradeCancel()
	{
		// The busy state ends and closing, turned off when the upgrade started, is allowed again.
		cleanUpHourGlass();
		if (!isClosable())
		{
			ClientLog.log("TSA.Upgrade cancelled");
			setClosable(true);
		}
	}
	
	@Override
	public final void upgradeComplete()
	{
		// Also recolours the status and repaints the list after the upgrade.
		ClientLog.log("TSA.Upgrade Completed");
		cleanUpHourGlass();
		setClosable(true);
		updateStatusColor();
		refreshList();
	}
	
	void showRequestError(ServerResponse response)
	{
		// A null response or a missing status text falls back to a generic message, with the
		// response logged.
		if (response != null && response.getStatusText() != null)
		{
			ClientLog.log("TSA.failure: Reason: " + response.getStatusText());
			Dialogs.ShowErrorDialog(this, response.getStatusText());
		}
		else
		{
			ClientLog.log("TSA.failure: Response: " + response);
			Dialogs.ShowErrorDialog(this, "Unable to Process Request");
		}
	}
	
	private boolean isOwnedByUser()
	{
		// Ownership applies only under alternate permissions for users without the connected
		// permission. Either the user is in the TS's private group, or an assignment names this TS
		// and the current user.
		if (connected || !altPermissions)
			return false;
		// If owned by group then it's the user's if the user is in the group
		int ugi = tsInfo.getPrivateUserGroup();
		if (ugi > 0 && AppContext.isInUserGroup(ugi))
			return true;
		for (TsUserAssignInfo ueic : items)
		{
			TsUserAssignInfo item = ueic;
			if (item.getDeviceName().equals(tsInfo.getName()) && item.getUserName().equals(AppContext.getCurrentUser().getUserName()))
			{
				return true;
			}
		}
		return false;
	}
		
	private static void selectRow(int rowIndex, JTable table)
	{
		// An index of -1 or beyond the rebuilt rows is ignored.
		if (rowIndex >= 0 && rowIndex < table.getRowCount())
			table.setRowSelectionInterval(rowIndex, rowIndex);
	}

	// Redraws the server list after entries were renamed, removed or upgraded
	private void refreshList()
	{
		serverList.repaint();
	}

	// Redraws the detail tables after a refresh changed their rows
	private void refreshSubviews()
	{
		tsTable.repaint();
		wifiTable.repaint();
		wwanTable.repaint();
		ueTable.repaint();
		profileTable.repaint();
	}

	/**
	 * Editable profile list behind profileTable, with columns from ENTRY_NAMES; the last column is
	 * blank and never editable.
	 */
	final class NetworkProfileModel extends TableUtil.DeletableRowsTableModel
	{
		/**
		 * Switched with the connected permission by populate and by the refresh methods.
		 */
		public boolean editable = false;
		private String[] columnNames = ENTRY_NAMES;
		final ArrayList<TsNetworkProfileInfo> profiles = new ArrayList<>();
		
		/**
		 * A null list leaves the table empty; each item is wrapped in a new TsNetworkProfileInfo
		 * built from it.
		 */
		public final void setProfiles(List<TsNetworkProfileInfo> items)
		{
			profiles.clear();
			if (items != null)
			{
				for (TsNetworkProfileInfo item : items)
				{
					profiles.add(new TsNetworkProfileInfo(item));
				}
			}
			fireTableDataChanged();
		}
		
		/**
		 * Removes from the highest index down so lower indexes stay valid: [1, 3] removes 3, then
		 * 1. A single selected row past the list only beeps.
		 */
		public final void removeRows(int[] selectedRows)
		{
			if (profiles.size() > 0)
			{
				for (int i=selectedRows.length-1; i >= 0; --i)
				{
					if (selectedRows[i] < profiles.size())
						profiles.remove(selectedRows[i]);
					else if (selectedRows.length == 1)
					{
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
			else if (selectedRows.length == 1)
			{
				Toolkit.getDefaultToolkit().beep();
			}
			fireTableDataChanged();
		}

		@Override
		public final int getColumnCount()
		{ return columnNames.length; }
		@Override
		public final int getRowCount()
		{ return profiles.size(); }
		@Override
		public final String getColumnName(int column)
		{ return columnNames[column]; }
		@Override
		public final Object getValueAt(int rowIndex, int colIndex)
		{ 
			TsNetworkProfileInfo item = profiles.get(rowIndex);
			switch (colIndex)
			{
				case 0:
					return item.getName();
				case 1:
					return item.getStartingIpAddress();
				case 2:
					return item.getMask();
				case 3:
					return item.getNumNodes();
				case 4:
					return item.getNextHop();
				case 5:
					return item.getVlanId();
				case 6:
					return item.getOutboundPort();
				case 7:
					return "";
				default:
					return null;
			}
		}
		@Override
		public final Class getColumnClass(int c)
		{ return getValueAt(0, c).getClass(); }
		@Override
		public final boolean isCellEditable(int row, int col)
		{ 
			// Columns 0 to 6 are editable, and only while editable is set.
			if (col >= 0 && col < 7 && editable)
				return true; 
			return false; 
		}
		@Override
		public final void setValueAt(Object value, int row, int col)
		{ 
			TsNetworkProfileInfo item = profiles.get(row);
			switch (col)
			{
				case 0:
					item.setName((String) value);
					break;
				case 1:
					item.setStartingIpAddress((String) value);
					break;
				case 2:
					item.setMask((String) value);
					break;
				case 3:
					// Text that is not a number is ignored and the old value stays: "12a" leaves #
					// of Nodes unchanged.
					try { item.setNumNodes(Integer.valueOf((String) value)); } catch (Exception ignore) { }
					break;
				case 4:
					item.setNextHop((String) value);
					break;
				case 5:
					try { item.setVlanId(Integer.valueOf((String) value)); } catch (Exception ignore) { }
					break;
				case 6:
					item.setOutboundPort((String) value);
					break;
			}
			// Every cell edit fires a change, which reruns checkForChanges through the listener
			// added in initLayout.
			fireTableDataChanged();
		}
	}

	/**
	 * Read-only Ethernet rows. Column 0 gets a label from meta data appended, and the other cells
	 * return the stored objects with their own types.
	 */
	final class PhysicalPortTableModel extends AbstractTableModel
	{
	    private String[] columnNames = interfaceColumnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    PhysicalPortTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    	{
	    		// When TsPhyInfo.GetPhysicalName gives "eth1" and meta data holds "eth1.label"
	    		// with value "uplink", the cell shows the stored name followed by " (uplink)".
	    		String id = TsPhyInfo.GetPhysicalName((String) rows.get(rowIndex)[colIndex]) + ".label";
	    		for (NVPair nv : frame.dataContext.model.rows)
	    		{
	    			if (nv.name.equals(id))
	    				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
	    		}
	    	}
	    	// Raw objects keep their class, so numeric cells use the Integer renderers set by
	    	// refreshDisplay.
	    	return rows.get(rowIndex)[colIndex];
	    	
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	/**
	 * Read-only Wi-Fi rows; every cell is returned as a String.
	 */
	final class LabelTableModel extends AbstractTableModel
	{
	    private String[] columnNames = TsAdminFrame.columnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    LabelTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    	{
	    		// Uses the stored name as is, so a reserved interface shown as "R[name]" is looked
	    		// up as "R[name].label".
	    		String id = rows.get(rowIndex)[colIndex] + ".label";
	    		for (NVPair nv : frame.dataContext.model.rows)
	    		{
	    			if (nv.name.equals(id))
	    				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
	    		}
	    	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	/**
	 * Read-only WWAN rows with the same meta data label lookup on column 0 and String cells.
	 */
	final class PortTableModel extends AbstractTableModel
	{
	    private String[] columnNames = portColumnNames;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    private TsAdminFrame frame;
	    PortTableModel() { frame = TsAdminFrame.this; }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
        	if (colIndex == 0)
        	{
        		String id = rows.get(rowIndex)[colIndex] + ".label";
        		for (NVPair nv : frame.dataContext.model.rows)
        		{
        			if (nv.name.equals(id))
        				return rows.get(rowIndex)[colIndex] + " (" +nv.value+")";  
        		}
        	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	/**
	 * UE rows returned as Strings, with the State column coloured.
	 */
	final class StatusTableModel extends AbstractTableModel
	{
	    private String[] columnNames = licenseOptions;
	    final ArrayList<Object[]> rows = new ArrayList<>();
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return rows.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 2)
	    	{
	    		String state = String.valueOf(rows.get(rowIndex)[2]);
		    	// "offline" shows in bold red and "unauthorized" in bold orange; other states are
		    	// plain.
		    	if ("offline".equals(state))
		    		return String.valueOf(Strings.InBoldHtml("<font color=RED>" + state + "</font>"));
		    	else if ("unauthorized".equals(state))
		    		return String.valueOf(Strings.InBoldHtml("<font color=ORANGE>" + state + "</font>"));
	    	}
	    	return String.valueOf(rows.get(rowIndex)[colIndex]);
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { 
	    	// Only Setup (column 7) is editable so its StatusCellEditor can open; setValueAt
	    	// stores nothing.
	    	if (col == 7)
	    		return true;
	    	return false;
	    }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
	
	/**
	 * Two-column General rows: refresh builds the item names from tsInfo, and getValueAt computes
	 * each value on demand.
	 */
	final class SystemInfoTableModel extends AbstractTableModel
	{
	    private String[] columnNames = {"Item", "Value"};
	    final ArrayList<String> items = new ArrayList<>();
	    private TsAdminFrame frame;
	    
	    SystemInfoTableModel() { frame = TsAdminFrame.this; }
	    
	    public final void refresh()
	    {
	    	// Also toggles the MTU notice on the Ethernet tab.
	    	frame.mtuLabel.setVisible(frame.tsInfo.isEm2k());
	    	items.clear();
	    	if (frame.tsInfo.hasCaution())
	    		items.add("CAUTION");
	    	if (frame.tsInfo.getUpgradeProgress().length() > 0)
	    		items.add("Upgrade Progress");
	    	items.add("Version");
	    	items.add("Using License"); 
	    	if (frame.tsInfo.getHostname().length() > 0)
	    		items.add("Hostname");
	    	if (frame.tsInfo.getVpnPublicAddr().length() > 0)
	    		items.add("Non-VPN Public Address");	
	    	if (frame.tsInfo.getProxyAddr().length() > 0)
	    		items.add("Real Address (Proxied)");
	    	// A positive memory value adds both Platform/OS and Memory.
	    	if (frame.tsInfo.getMemory() > 0)
		    	{
		    		items.add("Platform/OS"); 
		    		items.add("Memory"); 
		    	}
	    	if (frame.tsInfo.getRemainingMemory() >= 0)
	    		items.add("Remaining Memory");
	    	if (frame.tsInfo.getRemainingDisk() >= 0)
	    		items.add("Remaining Disk");
	    	if (frame.tsInfo.getTemperature() > 0)
	    	{
	    		// A threshold of 95 gives the label "Temperature (Threshold 95F)".
	    		if (frame.temperatureThreshold > 0)
			    	items.add("Temperature (Threshold " + frame.temperatureThreshold + "F)");
	    		else
	    			items.add("Temperature");
	    	}
			items.add("Performance Group");
		    items.add("IPSec Accelerator"); 
		    if (frame.tsInfo.getTimeSyncType().length() > 0)
		    	items.add("Time Sync Protocol"); 
		    
		    items.add("Data Gen Performance");
		    
		    items.add("# Licensed Processes");
		    TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
		    // The process limit row appears only when the license limits processes below its total
		    // and has a positive "ts_fb" value.
		    if (lic != null && lic.maxFireballProcesses > 0 && (lic.maxFireballProcesses < lic.numTsProcesses))
		    {
			    Long fbLimit = DataUtil.GetLong(lic.getLicenseValue("ts_fb"));
			    if (fbLimit != null && fbLimit > 0)
			    	items.add("Max Fireball Processes");
		    }
		    
		    if (frame.tsInfo.getMtCores() > 0)
		    {
		    	items.add("vTS Max Cores"); 
		    	items.add("vTS Enabled Cores");
		    }
		    // Control core rows appear when the TS or its request uses more than one control core,
		    // and only if the accelerator is supported.
		    if ((frame.tsInfo.getMaxControlCores() > 1 || frame.tsInfo.getNumControlCores() > 1 || frame.tsInfo.requestCtrlAccelerator()) && TsLicenseInfo.SupportsControlPlaneAccelerator())			    
		    {
		    	items.add("Requested/Licensed Control Cores Per Process"); 
		    	items.add("Maximum Control Cores Per Process"); 
		    	items.add("Current Control Cores Per Process"); 
		    }
		    if (frame.tsInfo.getDCores() > 0)
		    	items.add("Data Regular Cores Per Process");
	    	if (frame.tsInfo.getFbCores() > 0)
	    		items.add("Data Fireball Cores Per Process");
	    	if (frame.tsInfo.supportsMmDmf())
	    		items.add("Supports TC Mixed Mode DMFs");	
	    	if (frame.tsInfo.qosEnabled())
	    		items.add("Reserving POLQA/VMAF/IVR Resources");	
	    	if (frame.tsInfo.dspEnabled())
	    		items.add("Reserving DSP Resources");
	    	if (frame.tsInfo.getExtAppsCores() > 0)
	    		items.add("Reserving External Apps Cores");
	    	if (frame.tsInfo.isEm2k())
	    		items.add("Limit ETH MTU to 2K");
    		if (frame.tsInfo.supportsRemoteTest())
    			items.add("Supports Remote Test");
	    	if (frame.tsInfo.getReservedLicenseState().length() > 0)
	    		items.add("License Server State");	
	    	if (frame.tsInfo.canCapture())
	    		items.add("ETH Driver");
	    	if (frame.tsInfo.getDebugMode() != null && frame.tsInfo.getDebugMode())
	    		items.add("Debug Mode");
	    	// A trace row appears when a trace mode is set and the level differs from 31.
	    	if (frame.tsInfo.getTraceMode().length() > 0 && frame.tsInfo.getTraceLevel() != 31)
	    		items.add("Trace Mode");
	    	if (frame.tsInfo.getSnapshotMask() > 0)
	    		items.add("Snapshot Mask");
	    	if (frame.tsInfo.getUeInfoLevel() != 1)
	    		items.add("UE Info Level");
	    	// Any value other than -1 adds the minutes row, and the TS day row too when
	    	// "max_ts_days" is set.
	    	if (frame.tsInfo.getTsMinutes() != -1)
	    	{
	    		items.add("Today's TS Process Minutes");
	    		if (frame.hasMaxTsDays)
	    			items.add("Today's TS Day Used");
	    	}
	    	if (frame.tsInfo.hasAdvancedSecurity())
	    	{
	    		items.add("Advanced Security");
	    	}
	    	fireTableDataChanged();
	    }
	    
	    @Override
		public final int getColumnCount()
	    { return columnNames.length; }
	    @Override
		public final int getRowCount()
	    { return items.size(); }
	    @Override
		public final String getColumnName(int column)
	    { return columnNames[column]; }
	    @Override
		public final Object getValueAt(int rowIndex, int colIndex)
	    { 
	    	if (colIndex == 0)
	    		return items.get(rowIndex);
	    	if (colIndex == 1)
	    	{
	    		final String item = items.get(rowIndex); 
	    		// == matches because refresh adds these same string literals, which the JVM
	    		// interns; the temperature label is built at runtime, so it is matched with
	    		// startsWith below.
	    		if (item == "Version")
	    			return frame.tsInfo.getVersion();
	    		if (item == "Using License")
	    			return frame.tsInfo.getUsingLicense();    				
	    		if (item == "Platform/OS") 
		    		return frame.tsInfo.getPlatform() + "/" + frame.tsInfo.getOS();
	    		if (item == "Data Gen Performance")
	    			return frame.tsInfo.getAllDataGenPerformance();
	    		if (item == "vTS Max Cores") 
		    		return frame.tsInfo.getMtCores();
	    		if (item == "vTS Enabled Cores") 
		    		return frame.tsInfo.getMtCurCores();
	    		if (item == "Requested/Licensed Control Cores Per Process") 
		    		return frame.tsInfo.getNumControlCores();
	    		if (item == "Maximum Control Cores Per Process") 
		    		return frame.tsInfo.getMaxControlCores();
	    		if (item == "Current Control Cores Per Process") 
		    		return frame.tsInfo.getControlCores();
	    		if (item == "IPSec Accelerator")
	    			return frame.tsInfo.getIpSecAccelerator();
	    		if (item == "Time Sync Protocol")
	    			return frame.tsInfo.getTimeSyncType();	    		
	    		if (item == "Debug Mode")
	    			return frame.tsInfo.getDebugMode() == null ? "Unknown" : frame.tsInfo.getDebugMode().toString();
	    		if (item == "Trace Mode")
	    			return frame.tsInfo.getTraceMode();
	    		if (item == "Snapshot Mask")
	    			return String.valueOf(frame.tsInfo.getSnapshotMask());
	    		if (item == "UE Info Level")
	    			return frame.tsInfo.getUeInfoLevel();
	    		if (item.startsWith("Temperature"))
	    			return frame.tsInfo.getTemperature() + "F";
	    		if (item == "Memory")
	    			return frame.tsInfo.getMemory() + "G"; 
	    		if (item == "Remaining Memory")
	    		{
	    			// Values above 9999 are divided by 1000 and shown with G; smaller ones show as
	    			// M, so 5000 reads "5000M".
	    			if (frame.tsInfo.getRemainingMemory() > 9999)
	    				return (frame.tsInfo.getRemainingMemory()/1000) + "G";
	    			return frame.tsInfo.getRemainingMemory() + "M"; 
	    		}
	    		if (item == "Remaining Disk")
	    		{
	    			// 2.5 becomes 2500 and shows "2500M", while 12.0 becomes 12000, which is above
	    			// 9999, so it shows "12.0G".
	    			int num = Math.round(frame.tsInfo.getRemainingDisk()*1000);
	    			if (num > 9999)
	    				return frame.tsInfo.getRemainingDisk() + "G";
	    			return num + "M";
	    		}
	    		if (item == "Hostname")
	    			return frame.tsInfo.getHostname();
	    		if (item == "Non-VPN Public Address")
	    			return frame.tsInfo.getVpnPublicAddr();
	    		if (item == "Real Address (Proxied)")
	    			return String.valueOf(frame.tsInfo.getProxyAddr());
	    		if (item == "Limit ETH MTU to 2K")
	    			return String.valueOf(frame.tsInfo.isEm2k());
	    		if (item == "Supports Remote Test")
	    			return String.valueOf(frame.tsInfo.supportsRemoteTest());
	    		if (item == "License Server State")
	    			return String.valueOf(frame.tsInfo.getReservedLicenseState());
	    		if (item == "Performance Group")
	    			return TsLicenseInfo.GetPerformanceGroupName(frame.tsInfo.getPerformanceGroup());
	    		if (item == "Reserving POLQA/VMAF/IVR Resources")
	    			return String.valueOf(frame.tsInfo.qosEnabled());
	    		if (item == "Reserving DSP Resources")
	    			return String.valueOf(frame.tsInfo.dspEnabled());
	    		if (item == "Reserving External Apps Cores")
	    			return String.valueOf(frame.tsInfo.getExtAppsCores());
	    		if (item == "ETH Driver") 
	    			return "Kernel Mode (no vlan, overriding port-subnets, or individual port capture)";
	    		
	    		if (item == "Maximum License Level")
	    			return frame.tsInfo.getMaxGroupLevel();
	    		if (item == "# Licensed Processes")
	    		{
	    			TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
	    			// Without a known license the count shows "1".
	    			return lic != null ? lic.numTsProcesses : "1";
	    		}
	    		if (item == "Max Fireball Processes")
	    		{
	    			TsLicenseInfo lic = TsLicenseInfo.GetLicense(frame.licenseId);
	    			return lic != null ? lic.maxFireballProcesses : "";
	    		}
	    		if (item == "Upgrade Progress")
	    			return frame.tsInfo.getUpgradeProgress();
	    		if (item == "Today's TS Process Minutes")
	    			return frame.tsInfo.getTsMinutes();
	    		// Used when the day flag is set; otherwise more than 60 minutes is "Overlimit", so
	    		// 75 minutes reads Overlimit and 30 minutes reads Unused.
	    		if (item == "Today's TS Day Used")
	    			return (frame.tsInfo.isTsDay() ? "Used" : (frame.tsInfo.getTsMinutes() > 60 ? "Overlimit" : "Unused"));
	    		if (item == "Advanced Security")
	    			return (frame.tsInfo.hasAdvancedSecurity() ? "ON" : "OFF");
	    		if (item == "CAUTION") 
	    			return "Configuration issues were reported, see Warnings/Errors tab and/or Real-Time Logs";
	    		if (item == "Data Regular Cores Per Process") 
		    		return frame.tsInfo.getDCores();
	    		if (item == "Data Fireball Cores Per Process") 
		    		return frame.tsInfo.getFbCores();
	    		if (item == "Supports TC Mixed Mode DMFs") 
		    		return String.valueOf(frame.tsInfo.supportsMmDmf());
	    		// Items with no mapping above show "N/A".
	    		return "N/A";
	    	}
	    	return "";
	    }
	    @Override
		public final Class getColumnClass(int c)
	    { return getValueAt(0, c).getClass(); }
	    @Override
		public final boolean isCellEditable(int row, int col)
	    { return false; }
	    @Override
		public final void setValueAt(Object value, int row, int col)
	    { }
	}
}
