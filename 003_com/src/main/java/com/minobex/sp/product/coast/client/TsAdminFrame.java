package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.client.assign.Assignment;
import com.minobex.sp.product.coast.comm.util.UeInfoCriteriaUtil;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsNetworkProfileInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Internal admin window for TS (Test Server) records; the constructor builds every widget and
 * reads the feature flags that decide which controls appear and how they behave.
 */
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener
{
    private static ImageIcon tsIcon = null;
    
    /**
     * Single-window reference; the constructor clears it before building the components.
     */
    static TsAdminFrame instance = null;
    /**
     * Settings applied by every new frame during construction; may be null.
     */
    static TestDataFileRef sharedTsSettings = null;

    /**
     * Static, so the last selection and window bounds survive after the frame is closed and
     * reopened.
     */
    private static int selectedIndex = -1;
    private static Rectangle lastBounds = null;    
    
    TsInfo tsInfo;
    
    private final ArrayList<TsNetworkProfileInfo> networkProfiles;
    private ArrayList<UeInfoCriteriaUtil> items;
    
    private boolean loading;
    
    private String pendingName;
    
    TestDataFileRef selectedProfile;
    int licenseId;
    
    private final boolean exportEnabled;
    private final boolean allowIpDiscovery;
    private boolean vw2Dev;
    private final boolean hasMaxTsDays;
    private final boolean byLicense;
    private final boolean teamViewerForAll;
    private final boolean altPermissions;
    private int temperatureThreshold;
    
    // Tool tips by row name for the general table
    private static final Map<String, String> toolTips = new HashMap<>();
    static 
    {
        toolTips.put("Memory", "Total memory available on the TS");
        toolTips.put("Real Address (Proxied)", "True address of the TS, behind the Proxy");
        toolTips.put("License Server State", "Indicates is Test Server is reserved for running tests (License Server Licenses)");
        toolTips.put("vTS Max Cores", "Total cores that are available to the vTS");
        toolTips.put("vTS Enabled Cores", "Total cores that are being used by the vTS (Configured)");
        toolTips.put("Supports Remote Test", "Remote TS testing mode is enabled, allowing Remote TS Test Sessions");
    }
    
    private final PhysicalPortTableModel configModel = new PhysicalPortTableModel();
    private final DefaultListModel listModel;
    
    // Interface table column names
    public final static String[] interfaceColumnNames =
    {
        "Interface", "Pool IP", "Mask", "# of IPs", "Type", "Speed", "Hybrid", "Promisc", "VLAN IDs", "No-Rte-Advert", "Test RIDs", ""
    };
    
    private final LabelTableModel interfaceTableModel = new LabelTableModel();
    
    // Wireless table column names
    public final static String[] columnNames =
    {
        "Interface", "Card #", "Radio #", "802.11 Version", "Card Driver", "MU-MIMO", "Test RIDs", ""
    };
    
    private final PortTableModel wwanModel = new PortTableModel();
    
    // Modem table column names
    public final static String[] portColumnNames =
    {
        "Interface", "Port", "Technology", "Driver", "Firmware", "vSIM Adapter", "LTE Offset", "Test RID", ""
    };
    
    private final StatusTableModel ueModel = new StatusTableModel();
    
    public static final String[] licenseOptions = { "SN#", "MEID", "State", "USB Slot#", "Manufacturer", "Product/Device", "App Version", "Setup", "Test RID",
        "WD Version", "MDN", "Battery (%)", "Temp (F)", "Memory Free (MB)", "Disk Free (GB)", ""
    };
    
    final NetworkProfileModel profileTableModel = new NetworkProfileModel();
    public static final String[] ENTRY_NAMES =
    { 
        "Name", "Starting IP", "Mask", "# of Nodes", "Next Hop", "VLAN ID", "Outbound Port", ""
    };
    
    /**
     * Shared entry with id 0 that stands for no owner restriction.
     */
    private static final TestDataFileRef defaultProfile = new TestDataFileRef(0, "Available to Everyone");
    /**
     * Static, so the cached profiles are shared by every frame instance in the client.
     */
    private static final ArrayList<TsNetworkProfileInfo> cachedProfiles = new ArrayList<>();
    
    private final DefaultListModel<TestDataFileRef> listModel2;
    
    private final int maxTs;
    
    final TsCommandSender commSender;
    
    private final Assignment assignPanel;
    
    private int maxRows;
    
    private final StyledCellRenderer disabledRenderer;
    private final StyledCellRenderer enabledRenderer;
    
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
    private boolean connected;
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
    JList<TestDataFileRef> serverList;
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
    private final JComboBox<TestDataFileRef> userGroupCombo;
    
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
    
    private JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
    OwnerPanel connectionState;
    
    private final TsListener cpuBuffersPanel;    
    
    TsAdminFrame()
    {
    	tsInfo = new TsInfo();
    	networkProfiles = new ArrayList<>();
    	items = new ArrayList<>();
    	loading = false;
    	pendingName = "";
    	selectedProfile = null;
    	licenseId = 0;
    	commSender = new TsCommandSender();
    	// Upper bound used for table rows; starts at 100.
    	maxRows = 100;
    	disabledRenderer = new StyledCellRenderer();
    	enabledRenderer = new StyledCellRenderer();
    	// Hint shown in an empty host field; replaced when IP discovery is allowed.
    	placeholderText = "<Must be filled out>";
    	bottomPanel = new JPanel();
    	ipLabel = new JLabel();
    	// Host characters are limited to letters, digits, '.', ':', ';' and '-', which covers host
    	// names and IPv4 or IPv6 addresses.
    	hostField = new RegExTextField("[a-zA-Z0-9.:;-]")
    	{
    		@Override
    		public final void paint(Graphics g)
    		{
    			super.paint(g);
    			// The hint is drawn only when the field is empty and enabled, after the normal
    			// paint so it sits on top of the background.
    			if (getText().length() == 0 && isEnabled() == true)
    			{
    				// Draw hint text on the blank string
    				Color oldColor = g.getColor();
    				g.setColor(Color.LIGHT_GRAY);
    				// Vertically centres the hint: with a 30 px field and 17 px font height, y =
    				// 15 + (12 / 2) = 21.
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
    	tsTable = new JTable()
    	{
    		@Override
    		public final TableCellRenderer getCellRenderer(int rowIndex, int colIndex)
    		{
    			Class<?> columnClass = getColumnClass(colIndex);

                Object value;
                // Columns 6, 7 and 9 render by the runtime class of the cell value instead of the
                // declared column class, so a Boolean shows as a checkbox and any other value as
                // text; a null value falls back to the column class.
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
    	ueTable = new JTable()
    	{
    		@Override
    		public final TableCellEditor getCellEditor(int row, int col)
    		{
                // Column 7 always uses the shared status editor; every other column keeps the
                // table's default editor.
                switch (col)
    			{
                case 7:
                	return statusCellEditor;
    			}
                
    			return super.getCellEditor(row, col);
    		}
    	};
    	// The BoxLayout is built and thrown away without being installed on bodyPanel.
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
    				// The comparison is strict, so row 0 never gets a tooltip, and a point outside
    				// the table gives -1, which also gets none.
    				if (rowIndex > 0)
    				{
    					// The lookup goes by the text in column 0; a row whose label is not in
    					// toolTips gets a null tip.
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
    	// The GridLayout is created and discarded.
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
    	// Only 1 or 4 can be chosen as a forced process limit.
    	forceProcessCombo = new JComboBox(new Integer[]{1, 4});
    	errorsPanel = new JPanel();
    	errorScrollPane = new JScrollPane();
    	errorPanel = new JPanel();
    	errorsHelpButton = new JButton(Icons.HELP_ICON_16);
    	clearErrorsButton = new JButton("Clear");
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
    	// Column fitting starts switched on.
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
    	sshAddressField = new RegExTextField("[a-zA-Z0-9.:;-]")
    	{
    		@Override
    		public final void paint(Graphics g)
    		{
    			super.paint(g);

    			// The colour is set and restored with nothing drawn between, so no hint text
    			// appears in this field.
    			if (getText().length() == 0 && isEnabled() == true)
    			{
    				Color oldColor = g.getColor();

    				g.setColor(Color.LIGHT_GRAY);
    				g.setColor(oldColor);
    			}
    		}
    	};
    	sshPortLabel = new JLabel("SSH Port");
    	// Five digits, enough for port numbers up to 65535.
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
    	// Allowed name characters include punctuation and space; the pattern is applied per
    	// character, so it limits what can be typed but not the length.
    	nameEditor = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
    	addressEditor = new RegExTextField("[0-9a-fA-F:.]");
    	ipEditorField = new RegExTextField("[0-9a-fA-F:./]");
    	portEditorField = new LongTextField(8, false);
    	portEditor = new LongTextField(4, false);
    	nameCellEditor = new DefaultCellEditor(nameEditor);
    	addressCellEditor = new DefaultCellEditor(addressEditor);
    	ipCellEditor = new DefaultCellEditor(ipEditorField);
    	portCellEditor = new DefaultCellEditor(portEditorField);
    	portCellEditor2 = new DefaultCellEditor(portEditor);
    	profileTable = new JTable()
    	{
    		@Override
    		public final TableCellEditor getCellEditor(int row, int col)
    		{
    			// Editors are picked by column so each cell accepts only its own character set:
    			// columns 0 and 6 use the name filter, 1 and 4 hex digits with ':' and '.', 2 also
    			// allows '/', 3 up to 8 digits and 5 up to 4 digits.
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
    	cpuBuffersPanel = new TsListener();
    	listModel = new DefaultListModel();
    	listModel2 = new DefaultListModel<>();
    	// Short.parseShort throws NumberFormatException when "max_ts" is absent or not a number in
    	// the short range (-32768..32767); this line sits outside the try block, so construction
    	// of the frame fails.
    	maxTs = Short.parseShort(AppContext.getProperty("max_ts"));
    	// Export is enabled only when the property is exactly "SSE".
    	exportEnabled = "SSE".equals(AppContext.getProperty("feat_export"));
    	// Only the presence of "max_ts_days" matters, not its value.
    	hasMaxTsDays = AppContext.getProperty("max_ts_days") != null;
    	byLicense = "ByLicense".equalsIgnoreCase(AppContext.getProperty("ts_licensing"));
    	// Setting values must be exactly "ON"; the check is case-sensitive, unlike the DHCP
    	// setting.
    	teamViewerForAll = "ON".equals(ConfigInfoCache.getInstance().getSetting("teamviewer_for_all"));
    	altPermissions = "ON".equals(ConfigInfoCache.getInstance().getSetting("ts_admin_alternate_permissions"));
    	assignPanel = new Assignment(this);
    	// Any parse failure, including a missing setting, leaves the threshold at 0.
    	try
    	{
    		temperatureThreshold = Integer.parseInt(ConfigInfoCache.getInstance().getSetting("tp_threshold"));
    	}
    	catch (Exception e1)
    	{
    		temperatureThreshold = 0;
    	}
    	vw2Dev = "ON".equals(AppContext.getProperty("vw_2_dev"));
    	// vw2Dev turns on when the application property is ON, or when export is enabled and the
    	// cached setting is ON; the setting can never turn it off.
    	if (exportEnabled && "ON".equals(ConfigInfoCache.getInstance().getSetting("vw_2_dev")))
    	{
    		vw2Dev = true;
    	}
    	// The cached setting wins over the application property
    	boolean dhcpProperty = "ON".equals(AppContext.getProperty("dchp_test_servers"));
    	String dhcpSetting;
    	// The "dhcp_test_servers" setting, when present, decides alone: "on" in any case enables
    	// discovery and any other value disables it, even when the application property is ON.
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
    	// When addresses can be discovered, the blank host field hints that it may stay empty
    	// instead of showing the "must be filled out" hint.
    	if (allowIpDiscovery)
    	{
    		placeholderText = "<to be discovered>";
    	}
    	try
    	{
    		// Registers for change notifications of type 11 before the components are built, so
    		// notifications can arrive while the window is still being set up.
    		ChangeNotificationManager.getInstance().register(11, this);
    		certList.setModel(listModel);
    		instance = null;
    		// Components are configured before initLayout so the layout places widgets that are
    		// already set up; shared settings are applied after, then defaults last.
    		configureComponents();
    		initLayout();
    		applySharedSettings(sharedTsSettings);
    		setHelpTopic("help/mng/ts/tsover.htm", MainMenu.getInstance());
    		setName("TS Admin");
    		// loadIcon takes the current static icon, so the image can be kept between frames
    		// instead of loaded again.
    		tsIcon = loadIcon(tsIcon, "/ts_16x16.png");
    		// The control plane accelerator option appears only when the licence reports support
    		// for it.
    		autoCheckBox.setVisible(TsLicenseInfo.SupportsControlPlaneAccelerator());
    		applyDefaults();
    	}
    	catch (Exception e1)
    	{
    		e1.printStackTrace();
    	}
    }
}
