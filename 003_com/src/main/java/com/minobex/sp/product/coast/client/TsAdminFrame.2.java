package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.client.assign.Assignment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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

/**
 * Internal frame for administering test servers. It listens for configuration changes, upgrade
 * events, button actions and caret moves in its text fields.
 */
@SuppressWarnings("all")
public final class TsAdminFrame extends SSEJInternalFrame implements ClientWindowInterface, CoastChangeNotificationInterface, UpgradeTsInterface, ActionListener, CaretListener {	
	private static ImageIcon tsIcon = null; 
	
	/**
	 * The single frame currently exposed through getInstance; it is null while a new frame is
	 * being constructed.
	 */
	static TsAdminFrame instance = null;

	TestDataFileRef selectedProfile = null;
	
	private final boolean exportEnabled, allowIpDiscovery, hasMaxTsDays, byLicense, teamViewerForAll, altPermissions;
   
	private static final Map<String, String> toolTips;

	private final DefaultListModel listModel;

	public static final String[] columnNames;
	public static final String[] portColumnNames, licenseOptions;
	
	private final DefaultListModel<TestDataFileRef> listModel2;
	/**
	 * Upper limit on the number of test servers, read once when the frame is built.
	 */
	private final int maxTs;
	
	private final Assignment assignPanel;
	/**
	 * Shown in address cells that still lack a value; it changes to a discovery hint when IP
	 * discovery is allowed.
	 */
	private String placeholderText = "<Must be filled out>";
	
	private final JPanel buttonPanel2 = new JPanel();
	private final BoxLayout contentLayout = new BoxLayout(footerPanel, BoxLayout.X_AXIS);
	private final JPanel bodyPanel = new JPanel();
	{
		new BoxLayout(bodyPanel, BoxLayout.Y_AXIS);
	}
	
	private final JButton addButton2 = new JButton();
	
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JPanel certPanel = new JPanel();
	private BorderLayout borderLayout = new BorderLayout();
	private JScrollPane listScrollPane = new JScrollPane();
	private JPanel listPanel = new JPanel();
	private JLabel listLabel = new JLabel();
	private JList certList = new JList();
	protected JButton actionButton = new JButton();
	
	private JPanel generalPanel = new JPanel();
	private BoxLayout generalLayout = new BoxLayout(generalPanel,BoxLayout.Y_AXIS);
	private JScrollPane generalScrollPane = new JScrollPane();
	private final LicenseController licenseController = new LicenseController();
	private JTable generalTable = new JTable(licenseController)
	{
		public final String getToolTipText(MouseEvent event) 
		{ 
			String tip = null;
			Point point = event.getPoint();
			int row = rowAtPoint(point), column = columnAtPoint(point);
			try {
				// Row 0 never gets a tooltip; other rows look up their tip by the text in column
				// 0, and a missing key yields null, meaning no tooltip.
				if (row > 0)
					tip = toolTips.get((getValueAt(row, 0)).toString());
			}catch (RuntimeException e1) {}
			return tip;
		}

	};
	private JPanel splitPanel = new JPanel();
	private JSplitPane mainSplit = new JSplitPane();
	private BorderLayout splitLayout = new BorderLayout();
	JList<TestDataFileRef> serverList = new JList<>();
	private JPanel errorPanel2 = new JPanel();
	private BorderLayout errorLayout = new BorderLayout();
	private JLabel errorLabel = new JLabel();
	private JScrollPane errorScrollPane2 = new JScrollPane();
	private JPanel gridPanel = new JPanel();
	{
		new GridLayout();
	}
	private JPanel buttonPanel3 = new JPanel();
	private BorderLayout buttonLayout2 = new BorderLayout();
	private JButton helpButton2 = new JButton();
	private BoxLayout bottomLayout2 = new BoxLayout(buttonPanel3, BoxLayout.X_AXIS);
	private Component glueLeft = Box.createGlue(), glueRight = Box.createGlue(); 
	private Component horizontalStrut = Box.createHorizontalStrut(5);
	private Border emptyBorder2 = BorderFactory.createEmptyBorder(5, 0, 5, 0); 
	private JButton startButton = new JButton(), debugButton = new JButton(), restartButton = new JButton(), closeButton2 = new JButton(); 
	private final JPanel actionBarPanel = new JPanel();
	private final Component horizontalGlue = Box.createHorizontalGlue();
	private final JPanel limitPanel = new JPanel();
	private final JScrollPane limitScrollPane = new JScrollPane();
	private final JPanel eastPanel = new JPanel();
	private final JTextPane infoPane = new JTextPane();
	private final JToolBar metaToolBar = new JToolBar();
	final MetaDataTable dataContext= new MetaDataTable();
	private final JButton addLicenseButton = new JButton();
	private final JButton metaAddButton = new JButton();
	private final JButton editLicenseButton = new JButton();
	private final JButton metaCopyButton = new JButton();
	private final JButton metaPasteButton = new JButton();
	private final JButton browseButton = new JButton();
	private final JButton metaDownButton = new JButton();
	private final JLabel licenseLabel = new JLabel("Requested License");
	private final JTextField licenseField = new JTextField();
	private final JCheckBox limitProcessesBox = new JCheckBox("Limit # processes to ");
	/**
	 * Only 1 or 4 may be chosen as the forced process count.
	 */
	private final JComboBox<Integer> forceProcessCombo = new JComboBox<>(new Integer[] { 1, 4 });
	private final JPanel errorsPanel = new JPanel();
	private final JScrollPane errorScrollPane = new JScrollPane();
	private final JPanel errorPanel = new JPanel();
	private final JButton errorsHelpButton = new JButton(Icons.HELP_ICON_16), clearErrorsButton = new JButton("Clear");
	/**
	 * The single-column model holds one message per row.
	 */
	@SuppressWarnings("serial")
	private final DefaultTableModel errorTableModel = new DefaultTableModel(new String[] {"Recent Errors/Warnings" }, 0)
	{
        // The error list is display-only; rows are added or cleared in code, never typed by the
        // user.
        public final boolean isCellEditable(int row, int column)
        {
        	return false;
        }
	};
	private final JTable errorTable = new JTable(errorTableModel);
	private final JButton browseButton2 = new JButton("...");
	private final JPopupMenu contextMenu = new JPopupMenu();
	private final JPanel captureButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
	private final JButton forceStopButton = new JButton("Force Captures Stopped");
	private final JLabel mtuLabel = new JLabel(Strings.InBoldHtml("<i>Limiting ETH MTU to 2000 Bytes</i>"));
	/**
	 * Starts checked, so columns fit the table width by default.
	 */
	private final JCheckBox autoResizeCheck = new JCheckBox("Fit Columns", true);
	private final JPanel scanPanel = new JPanel();
	private final JButton reloadButton = new JButton("Scan");
	private final JButton aggregateScanButton = new JButton("Aggregate Scan");
	private final JLabel userGroupLabel = new JLabel("Private User Group");
	private final JComboBox<TestDataFileRef> userGroupCombo = new JComboBox<>();
	private final JPanel remotePanel = new JPanel();
	private final JButton adbStatusButton = new JButton("Scan");
	private final JButton disconnectButton = new JButton("Upgrade");
	private final JButton teamViewerButton = new JButton("TeamViewer");
	private final JButton remoteSetupButton = new JButton("Setup");
	private final JPanel sshPanel = new JPanel();
	private final JButton wwanUpgradeButton = new JButton("Upgrade");
	private final JButton abortButton = new JButton(Icons.STOP_ICON_16);
	private final JCheckBox sshAddressCheck = new JCheckBox("SSH Address");
	/**
	 * Only letters, digits and . : ; - are accepted, which covers host names and IPv4 or IPv6
	 * addresses.
	 */
	private final RegExTextField sshAddressField = new RegExTextField("[a-zA-Z0-9.:;-]")
	{
        public void paint(Graphics g)
        {
            super.paint(g);
            if ((getText().length() == 0) && isEnabled())
            {
                Color clr = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.setColor(clr);
            }
        }
	};
	private final JLabel sshPortLabel = new JLabel("SSH Port");
	private final LongTextField sshPortField = new LongTextField(5, false);
	private final JCheckBox autoCheckBox = new JCheckBox("Control Plane Accelerator");
	private final JCheckBox teamViewerBox = new JCheckBox("Allow any user to access TeamViewer");
	private final JPanel accessPanel = new JPanel();
	private final JToolBar accessToolBar = new JToolBar();
	private final JButton accessButton1 = new JButton();
	private final JButton accessButton2 = new JButton();
	private final JButton accessButton3 = new JButton();
	private final JButton accessButton4 = new JButton();
	private final JButton accessButton5 = new JButton();
	private final JScrollPane accessScrollPane = new JScrollPane();
	
	/**
	 * The name filter allows printable punctuation and spaces but no quotes other than the
	 * apostrophe.
	 */
	private final RegExTextField nameEditor = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]");
	private final RegExTextField addressEditor = new RegExTextField("[0-9a-fA-F:.]");
	private final RegExTextField ipEditorField = new RegExTextField("[0-9a-fA-F:./]");
	private final LongTextField portEditorField = new LongTextField(8, false), portEditor = new LongTextField(4, false);
	private final TableCellEditor nameCellEditor = new DefaultCellEditor( nameEditor );
	private final TableCellEditor addressCellEditor = new DefaultCellEditor( addressEditor );
	private final TableCellEditor ipCellEditor = new DefaultCellEditor( ipEditorField );
	private final TableCellEditor portCellEditor = new DefaultCellEditor( portEditorField );
	private final TableCellEditor portCellEditor2 = new DefaultCellEditor( portEditor );
	
	private final JTable profileTable = new JTable()
	{
		public final TableCellEditor getCellEditor(int row, int col)
		{
	        // Each profile column gets an editor whose filter fits its content: columns 0 and 6
	        // take names, 1 and 4 hex or dotted addresses, 2 addresses with a prefix slash, 3 an
	        // 8-digit number and 5 a 4-digit number. Any other column falls back to the table
	        // default.
	        switch (col)
	        {
	            case 0: case 6: 
	            	return nameCellEditor;
	            case 1: case 4: 
	            	return(addressCellEditor);
	            case 2: 
	            	return(ipCellEditor);
	            case 3: 
	            	return(portCellEditor);
	            case 5: 
	            	return(portCellEditor2);
	            default: 
	            	break;
	        }
	        return super.getCellEditor(row, col);
		}
		
	};
	
	private JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);;
	TsListener cpuBuffersPanel;
	private final OwnerPanel connectionState;
	
	public static TsAdminFrame getInstance()
	{
	    return instance;
	}
	
	@SuppressWarnings("unchecked")
	public TsAdminFrame(TestDataFileRef dataFileRef)
	{
		cpuBuffersPanel = new TsListener();
		connectionState = new OwnerPanel();
		listModel = new DefaultListModel<>();
		listModel2 = new DefaultListModel<>();
		// Parsed as a short, so the max_ts property must be present and fit in -32768..32767;
		// otherwise the NumberFormatException escapes the constructor, because this line runs
		// before the try block.
		maxTs = Short.parseShort(AppContext.getProperty("max_ts"));
		// Export is enabled only when the property is exactly "SSE", case included; a missing
		// property disables it.
		exportEnabled = "SSE".equals(AppContext.getProperty("feat_export"));
		// Only the presence of max_ts_days matters here, not its value.
		hasMaxTsDays = AppContext.getProperty("max_ts_days") != null;
		// Unlike the export flag above, the licensing mode is compared without regard to case.
		byLicense = "ByLicense".equalsIgnoreCase(AppContext.getProperty("ts_licensing"));
		// These two settings come from the cached server configuration, not the local properties,
		// and must be exactly "ON".
		teamViewerForAll = "ON".equals(ConfigInfoCache.getInstance().getSetting("teamviewer_for_all"));
		altPermissions = "ON".equals(ConfigInfoCache.getInstance().getSetting("ts_admin_alternate_permissions"));
		assignPanel = new Assignment(this);
		"ON".equals(AppContext.getProperty("dchp_test_servers"));
		// The cluster setting is tri-state: "ON" in any case enables IP discovery, any other set
		// value disables it, and an unset value (null) enables it.
		final String dhcpTestServers = ConfigInfoCache.getInstance().getSetting("dhcp_test_servers");

		// if its on then always discover, if off never discover; discover when not set
		if (dhcpTestServers != null)
		{
			allowIpDiscovery = "ON".equalsIgnoreCase(dhcpTestServers);
		}
		else
		{
			allowIpDiscovery = true;
		}
		// With discovery on, empty address cells show that the address will be found later rather
		// than demanding manual entry.
		if (allowIpDiscovery)
		{
			placeholderText = "<to be discovered>";
		}
		// Anything thrown from here on is only printed, so the frame can still be returned with a
		// partly built layout or no server selected.
		try
		{		
			ConfigChangeDispatcher.getInstance().addHandler(11, this);
		
			certList.setModel(listModel);

			// Cleared before the components are built so that getInstance does not hand out an
			// earlier frame while this one is only half set up.
			instance = null;
	        initComponents();
	        initLayout();
	        // Runs after initComponents and initLayout, because selecting a server fills widgets
	        // that must already exist.
	        selectServer(dataFileRef);
	        setHelpTopic("help/mng/ts/tsover.htm", MainMenu.getInstance());
	        setName("TS Admin");
	        // The static icon is passed in and the result stored back, so every frame shares one
	        // loaded image.
	        tsIcon = loadIcon(tsIcon, "/ts_16x16.png");
	        completeSetup();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
