package com.minobex.sp.product.coast.client.tsconfig;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongHexTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.tsconfig.TsConfigInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsLicenseInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Configuration editor for one test server: loadConfig fills the tabs from a TsConfigInfo, and
 * applyToConfig validates the widgets and writes them back into a TsConfigInfo. The frame keeps
 * its own copy in config and compares it with a freshly applied copy to detect unsaved changes.
 */
final class TsConfigFrame extends SSEJInternalFrame implements ActionListener {

    //Other Ethernet tab - port subnets
    private DefaultTableModel interfaceModel;
    /**
     * Ten header labels, indexed like InterfaceTableModel's columns: 0 name, 1 base IP, 2 mask, 3
     * pool IP, 4 number of IPs, 5 hybrid, 6 DHCP, 7 auto, 8 enabled on boot, 9 a blank filler
     * column that loadConfig always sets to an empty string and that is never editable. The HTML
     * line breaks give every header two lines, so the one-line labels line up with the two-line
     * "Enabled On Boot" header.
     */
    private final String[] interfaceColumns = {"<html><br/>Interface</html>", "<html><br/>IP</html>", "<html><br/>Mask</html>",
            "<html><br/>Pool IP</html>", "<html><br/># of IPs</html>", "<html><br/>Hybrid</html>",
            "<html><br/>DHCP</html>", "<html><br/>Auto</html>", "<html>Enabled<br/>On Boot</html>", ""};
    /**
     * Created only in the three-argument constructor, like the other table models; the no-argument
     * constructor leaves them null, so loadConfig and applyToConfig need a frame built the other
     * way.
     */
    private PortTableModel portModel;
    /**
     * Eight columns matching PortTableModel: 0 interface, 1 hybrid, 2 hybrid type, 3 promiscuous,
     * 4 VLAN support, 5 VLAN ID ranges, 6 disable IPv6 route advert, 7 blank filler. loadConfig
     * removes view columns from this set by fixed index, so the order here and the removal code
     * must stay in step.
     */
    private final String[] portColumns = {"<html><br/>Interface</html>", "<html><br/>Hybrid</html>",
            "<html><br/>Hybrid Type</html>", "<html><br/>Promiscuous</html>", "<html><br/>VLANs</html>",
            "<html>VLAN ID<br/>Ranges</html>", "<html>Disable V6<br/>Route Advert</html>", ""};
    private DefaultTableModel cardModel;
    /**
     * Column 5 holds the card flag taken from cardData[1]; the constructor removes it from the
     * view, so it is kept in the model and written back but never shown. Column 4 is a blank
     * filler.
     */
    private final String[] cardColumns = {"Interface", "Card Index", "Card Driver", "MU-MIMO", "", ""};
    private DefaultTableModel adapterModel;
    /**
     * Column 1 (Port) is filled from adapterData[3] and column 3 (vSIM Adapter) from
     * adapterData[4], so table indices do not match the config array indices.
     */
    private final String[] adapterColumns = {"Interface", "Port", "Driver", "vSIM Adapter", "LTE Offset", "Config on Boot", ""};
    private DefaultTableModel routeModel;
    /**
     * Same order as the route arrays in the config (destination, mask, gateway), so loadConfig and
     * applyToConfig copy index i to index i.
     */
    private final String[] routeColumns = {"Destination", "Mask", "Gateway"};
    /**
     * Display order must match TsConfigInfo.IPSEC_MODES, because loadConfig selects index 1 when
     * the IPsec mode equals IPSEC_MODES[1].
     */
    private static String[] ipsecModes = {"Dynamic IPsec Tunnels", "Static IPsec Tunnels"};
    /**
     * Combo index i shows level i+1, so loadConfig selects level minus one and applyToConfig
     * stores index plus one; a stored level outside 1 to 10 disables the combo instead of
     * selecting anything.
     */
    private static Integer[] ueInfoLevels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * applyToConfig and the Processes dialog compare the combo selection with these elements using
     * ==, which matches because loadConfig fills reserveResourcesCombo with these exact String
     * instances.
     */
    private static String[] reserveOptions = {"POLQA/VMAF/IVR", "Digital Signal Processing"};
    /**
     * Receives every operation that leaves the frame (refresh, apply, open, close, resync, backup,
     * restore); it is null only for a frame built with the no-argument constructor.
     */
    private final TsConfigActions actions;
    /**
     * Prepended to every title by the setTitle override; empty for the no-argument constructor.
     */
    private final String titlePrefix;
    private final TsInfo tsInfo;
    /**
     * Keeps loadConfig from adding the IPSec tab a second time when another configuration is
     * loaded into the same frame.
     */
    private boolean ipsecTabAdded = false;
    /**
     * Parsed in loadConfig from a supported thread model that starts with V1_FB3_; it sets how
     * many Process-n rows the Processes dialog lists and, when above 1, lets the Processes button
     * be enabled. loadConfig writes it only when such a model is listed, so a previous value can
     * remain.
     */
    private int fireballProcessCount = 0;
    /**
     * Empty means every process uses Fireball; otherwise a slash-separated list with one entry per
     * process, where "3" marks Fireball, e.g. "3/0/3" for three processes with the middle one not
     * using it. applyToConfig appends it to V1_FB to build the thread model, and several enable
     * checks treat a length of 2 or more as a per-process selection.
     */
    private String fireballSelection = "";
    /**
     * Set to false after the first Apply or Close with reserved resources or Fireball selected, so
     * this frame offers the license notice at most once.
     */
    private boolean showLicenseWarning = true;
    /**
     * True when the loaded config names any time sync mode; when false, the PTP section and NTP
     * radio are hidden and applyToConfig takes the NTP path and writes an empty time sync.
     */
    private boolean ntpEnabled = false;
    /**
     * One entry per interface row, true when the row was loaded with DHCP on and an
     * enabled-on-boot value of true; InterfaceTableModel.setValueAt reads it to clear the row's
     * addresses on the first DHCP edit.
     */
    private Boolean[] rowLocked;
    /**
     * Warning text of the loaded config; it is logged during loadConfig and shown above the raw
     * config text by the logs button.
     */
    private String warnings;
    /**
     * Only stored and returned through setBackupStatus and getBackupStatus.
     */
    private String backupStatus;
    /**
     * Decides whether the reserve-resource and external-app checkboxes stay enabled while Fireball
     * is selected; loadConfig derives it from the ts_fb_allows_other_threads option or license.
     */
    private boolean threadsAllowed;
    /**
     * Snapshot of the last loaded configuration. applyToConfig starts its output from it and takes
     * the fields this form does not edit from it, and actionPerformed compares it with a freshly
     * applied copy to detect unapplied edits.
     */
    private final TsConfigInfo config = new TsConfigInfo();
    /**
     * Keeps the Delete route button enabled only while a route row is selected.
     */
    private final ListSelectionListener routeSelectionListener = new ListSelectionListener() {
        @Override
        public final void valueChanged(ListSelectionEvent evt) {
            // Skips the intermediate events fired while a selection is still changing, so the
            // button state is set once per finished change.
            if (evt.getValueIsAdjusting()) {
                return;
            }
            // A disabled routes table, as on container platforms, leaves the button state
            // untouched.
            if (!routesTable.isEnabled()) {
                return;
            }
            // If cell selection is enabled, both row and column change events are fired
            if (evt.getSource() == routesTable.getSelectionModel()) {
                // An empty selection, for example right after the selected row was deleted, turns
                // Delete off.
                if (routesTable.getSelectionModel().isSelectionEmpty()) {
                    deleteRouteButton.setEnabled(false);
                    return;
                }
                deleteRouteButton.setEnabled(true);
            }
        }
    };
    private final JPanel buttonBar = new JPanel();
    private final JProgressBar progressBar = new JProgressBar();
    private final JPanel southPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();

    {
        new JPanel();
    }

    private final JPanel otherEthernetTab = new JPanel();
    private final JPanel wifiPanel = new JPanel(new BorderLayout());
    private final JPanel otaPanel = new JPanel(new BorderLayout());
    private final JPanel timeSyncPanel = new JPanel(new BorderLayout());
    private final JPanel performancePanel = new JPanel();
    private final JPanel generalTab = new JPanel();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel mainTab = new JPanel();
    private final JPanel mainFieldsPanel = new JPanel();
    private final JPanel routingPanel = new JPanel();
    private final JButton refreshButton = new JButton();
    private final JButton openButton = new JButton();
    private final JButton applyButton = new JButton();
    private final JButton closeButton = new JButton();
    /**
     * Holds the interface table above the port panel; loadConfig takes the split pane out and
     * shows only the interface table when the config has no ports.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private final JScrollPane interfaceScroll = new JScrollPane();
    private final StyledCellRenderer cellRenderer = new StyledCellRenderer();
    /**
     * One instance shared by every renderer override in this frame; each caller sets the light
     * gray background before returning it, marking cells that have no value.
     */
    private final DefaultTableCellRenderer grayRenderer = new DefaultTableCellRenderer();
    /**
     * Shared plain-text editor for String columns of the interface, port and routes tables.
     */
    private final DefaultCellEditor textEditor = new TableUtil.TextCellEditor(new JTextField());
    /**
     * The renderer and editor overrides choose by model column, so they keep working after
     * loadConfig removes columns from the view.
     */
    private final JTable interfaceTable = new JTable() {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int column) {
            // Converts to the model index because loadConfig may remove the Hybrid and DHCP
            // columns from the view, which shifts the view index of every later column.
            int mc = interfaceTable.convertColumnIndexToModel(column);
            // Hybrid and DHCP cells without a value are greyed out
            if (mc == 5 || mc == 6) {
                // Boolean values print as "true" or "false", at least four characters, so text
                // shorter than 2 means an empty cell with no value.
                if (getValueAt(row, column).toString().length() < 2) {
                    grayRenderer.setBackground(Color.LIGHT_GRAY);
                    return grayRenderer;
                }
            } else if (mc == 8 && getValueAt(row, column) == null) {
                grayRenderer.setBackground(Color.LIGHT_GRAY);
                return grayRenderer;
            }
            return cellRenderer;
        }

        @Override
        public final TableCellEditor getCellEditor(int row, int column) {
            int modelColumn = interfaceTable.convertColumnIndexToModel(column);
            // Address and count columns use the editor whose field takes only hex digits, colons,
            // dots and slashes, enough for IPv4, IPv6 and "/nn" mask text.
            if (modelColumn < 5) { // Name, IP, Mask, Pool IP, # of IPs
                return platformEditor;
            } else if (String.class == interfaceModel.getColumnClass(modelColumn)) {
                return textEditor;
            }
            return super.getCellEditor(row, column);
        }
    };
    private final JPanel portPanel = new JPanel(new BorderLayout());
    private final JPanel portHeaderPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
    private final JLabel portSubnetsLabel = new JLabel("Port-Subnets");
    private final JLabel portConfigLabel = new JLabel("Port Configuration ");
    /**
     * Made visible by loadConfig only when the config reports a DPDK version above 0.
     */
    private final JLabel dpdkLabel = new JLabel();
    private final JCheckBox limitMtuCheck = new JCheckBox("Limit ETH MTU to 2K Bytes");
    private final JScrollPane portScroll = new JScrollPane();
    /**
     * Accepts only the characters of a list such as 1,4-8,33; the full syntax check runs in
     * applyToConfig.
     */
    private final RegExTextField vlanIdField = new RegExTextField("[0-9,\\-]");
    private final DefaultCellEditor vlanEditor = new TableUtil.TextCellEditor(vlanIdField);
    private final JTable portTable = new JTable() {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int column) {
            int mc = convertColumnIndexToModel(column);
            // Columns other than Hybrid (1) and Promiscuous (3), and those two when they hold a
            // Boolean (text of at least two characters), use the styled renderer unless the Hybrid
            // Type rule just below applies.
            if ((mc != 1 && mc != 3) || portModel.getValueAt(row, mc).toString().length() >= 2) {
                // Hybrid Type is grayed when the row's Hybrid cell is empty or the type itself is
                // null, i.e. the port has no hybrid setting or no type.
                if (mc == 2 && (portModel.getValueAt(row, 1).toString().length() == 0
                        || portModel.getValueAt(row, 2) == null)) {
                    grayRenderer.setBackground(Color.LIGHT_GRAY);
                    return grayRenderer;
                }
                return cellRenderer;
            }
            // An empty Hybrid cell is grayed; a short Promiscuous value takes the default renderer
            // of view column 0 instead.
            if (mc == 1 && portModel.getValueAt(row, mc).toString().length() == 0) {
                grayRenderer.setBackground(Color.LIGHT_GRAY);
                return grayRenderer;
            }
            return super.getCellRenderer(row, 0);
        }

        @Override
        public final TableCellEditor getCellEditor(int row, int column) {
            int mColumn = convertColumnIndexToModel(column);
            if (mColumn <= 0) {
                return platformEditor;
            } else if (mColumn == 2) {
                return hybridTypeEditor;
            } else if (mColumn == 5) {
                return vlanEditor;
            } else if (String.class == portModel.getColumnClass(mColumn)) {
                return textEditor;
            }
            return super.getCellEditor(row, column);
        }
    };
    private final JScrollPane cardScroll = new JScrollPane();
    private final JTable cardTable = new JTable() {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int column) {
            // MU-MIMO cells hold a Boolean when known and the text "N/A" otherwise; the text case
            // borrows the renderer of String column 2 instead of drawing a checkbox.
            if (column == 3 && !(getValueAt(row, column) instanceof Boolean)) {
                return super.getCellRenderer(row, 2);
            }
            return cellRenderer;
        }
    };
    private final JScrollPane adapterScroll = new JScrollPane();
    private final JTable adapterTable = new JTable();
    private final JLabel tasIpLabel = new JLabel();
    /**
     * Read-only; loadConfig fills it with the TAS address, or hostname, address and description
     * when the TAS is resolved by DNS.
     */
    private final JTextField tasIpField = new JTextField();
    private final BorderLayout contentLayout = new BorderLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private Component hStrut1;
    private Component hStrut2;
    private Component hStrut3;
    private Border paddingBorder;
    private Border tabBorder;
    private TitledBorder titledBorder;
    private final BorderLayout generalTabLayout = new BorderLayout();
    private final BorderLayout mainTabLayout = new BorderLayout();

    //Routes tab
    private final JPanel routesPanel = new JPanel();
    private final JLabel routesLabel = new JLabel();
    private final JScrollPane routesScroll = new JScrollPane();
    /**
     * Every route cell uses the shared text editor, since all three route columns hold strings.
     */
    private final JTable routesTable = new JTable() {
        @Override
        public final TableCellEditor getCellEditor(int row, int col) {
            return textEditor;
        }
    };
    private final BorderLayout routingLayout = new BorderLayout();
    private final JPanel routeButtonsHolder = new JPanel();
    private final JPanel routeButtonsPanel = new JPanel();
    private final BorderLayout routesPanelLayout = new BorderLayout();
    private final BorderLayout routeButtonsHolderLayout = new BorderLayout();
    private final JButton addRouteButton = new JButton();
    private final JButton deleteRouteButton = new JButton();

    // main panel - management port
    private final JPanel mgmtPortHolder = new JPanel();
    private final BorderLayout mgmtPortHolderLayout = new BorderLayout();
    private final JLabel maskLabel = new JLabel();
    private final JPanel mgmtPortPanel = new JPanel();
    private final JPanel mgmtFieldsPanel = new JPanel();
    private final JLabel mgmtPortLabel = new JLabel();
    private final JLabel interfaceLabel = new JLabel();
    private final JTextField maskField = new JTextField();
    private final JPanel altIpv4Panel = new JPanel();
    private final JPanel speedPanel = new JPanel();
    private final JPanel ipFieldsPanel = new JPanel();
    private final JPanel interfaceFieldPanel = new JPanel();
    private final JTextField interfaceField = new JTextField();

    //time sync tab
    private final JPanel ntpHolder = new JPanel();
    private final BorderLayout ntpHolderLayout = new BorderLayout();
    /**
     * Constructed with this frame; actionPerformed compares event sources with its resyncButton,
     * and loadConfig and applyToConfig hand the NTP fields to it.
     */
    private final NtpConfigPanel ntpPanel = new NtpConfigPanel(this);

    private final JLabel duplexLabel = new JLabel();
    private final JComboBox duplexCombo = new JComboBox<>();
    private final JPanel poolPanel = new JPanel();
    private final JLabel ipCountLabel = new JLabel();
    private final JLabel ipCountV6Label = new JLabel();
    private final JLabel poolIpLabel = new JLabel();
    private final JPanel localPoolPanel = new JPanel();
    /**
     * applyToConfig commits this field and accepts only 0 to Integer.MAX_VALUE, and only when an
     * IPv6 pool start address is given.
     */
    private final LongTextField poolCountV6Field = new LongTextField(19, false);
    /**
     * applyToConfig commits this field and accepts only 0 to Integer.MAX_VALUE, and only when an
     * IPv4 pool start address is given.
     */
    private final LongTextField poolCountField = new LongTextField(19, false);
    private final JLabel poolIpV6Label = new JLabel();
    private final JLabel localInterfaceLabel = new JLabel();
    private final JPanel localFieldsPanel = new JPanel();
    private final JTextField poolIpV6Field = new JTextField();
    private final JTextField poolIpField = new JTextField();
    private final JPanel poolCountV6Panel = new JPanel();
    private final JPanel poolIpV6Panel = new JPanel();
    private final JPanel poolCountPanel = new JPanel();
    private final JPanel poolIpPanel = new JPanel();
    private final BorderLayout poolPanelLayout = new BorderLayout();
    private Component vStrut;
    private final JLabel ipLabel = new JLabel();
    private final JTextField ipField = new JTextField();
    private final JLabel hostnameLabel = new JLabel();
    private final JTextField hostnameField = new JTextField();
    private final JLabel gatewayLabel = new JLabel();
    private final JTextField gatewayField = new JTextField();
    private final JCheckBox autoNegotiateCheck = new JCheckBox();
    private final JLabel autoNegotiateLabel = new JLabel();
    private final JLabel speedLabel = new JLabel();
    private final JComboBox speedCombo = new JComboBox<>();
    private final JLabel ipv6GatewayLabel = new JLabel();
    private final JLabel spacerLabel = new JLabel();
    private final JTextField ipv6GatewayField = new JTextField();

    //IPSec tab
    private final JPanel ipsecTab = new JPanel();
    private final JPanel ipsecHeaderPanel = new JPanel();
    private final BorderLayout ipsecLayout = new BorderLayout();
    private final JLabel ipsecLabel = new JLabel();
    private Component ipsecStrut1;
    private final JComboBox ipsecModeCombo = new JComboBox<>();
    private Component ipsecStrut2;

    private final JPanel splitPanel = new JPanel();
    private final BorderLayout ethernetLayout = new BorderLayout();
    private final BorderLayout splitPanelLayout = new BorderLayout();

    {
        new LongHexTextField(4);
    }

    private JButton backupButton = new JButton();
    private JButton restoreButton = new JButton();
    private JLabel backupFileLabel = new JLabel();
    private final JLabel dataGenLabel = new JLabel();
    /**
     * The three mode radios map to thread models in applyToConfig: Legacy to V0, Max to V1,
     * Fireball to V1_FB3 or V1_FB followed by a per-process selection.
     */
    private final JRadioButton legacyRadio = new JRadioButton();
    private final JRadioButton maxRadio = new JRadioButton();
    private final JRadioButton fireballRadio = new JRadioButton();
    private final ButtonGroup fireballModeGroup = new ButtonGroup();
    private JPanel headerPanel = new JPanel();
    private JLabel versionLabel = new JLabel("  Version: ?");
    private JLabel nameLabel = new JLabel(" Name ");
    /**
     * The same character class is checked again in applyToConfig; a name typed with spaces is
     * stored with underscores.
     */
    private RegExTextField configNameField = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 32) {
        @Override
        public final void paint(Graphics graphics) {
            super.paint(graphics);
            // Hint text while no name is entered
            if (getText().length() == 0) {
                Color color = graphics.getColor();
                graphics.setColor(Color.LIGHT_GRAY);
                // Drawn after super.paint so the hint overlays the empty field, and the previous
                // color is restored so later painting keeps its color.
                graphics.drawString("Unnamed Configuration (enter a name)", 8, getHeight() - 5);
                graphics.setColor(color);
            }
        }
    };
    /**
     * Enabled only when the loaded config has a POLQA setting and Fireball is not selected or
     * threadsAllowed is true.
     */
    private JCheckBox reserveResourcesCheck = new JCheckBox("Reserve Resources for:");
    /**
     * Filled by loadConfig with the reserveOptions strings themselves: POLQA first, DSP second
     * only when the config has a DSP setting.
     */
    private JComboBox reserveResourcesCombo = new JComboBox<>();
    private JPanel countryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JLabel countryLabel = new JLabel("Country Code");
    /**
     * Items are TsConfigInfo.COUNTRY_CODES, so combo indices equal array indices in loadConfig and
     * in the country picker table.
     */
    private JComboBox countryCombo = new JComboBox<>(TsConfigInfo.COUNTRY_CODES);
    private JButton countryButton = new JButton("...");
    private JLabel ueInfoLabel = new JLabel("UE Info Level");
    private JComboBox ueInfoCombo = new JComboBox<>(ueInfoLevels);
    private JButton processesButton = new JButton("Processes...");
    private final JPanel ntpSection = new JPanel();
    private final JRadioButton ntpRadio = new JRadioButton();
    private final JPanel ptpSection = new JPanel();
    private final JRadioButton ptpRadio = new JRadioButton();
    private final ButtonGroup timeSyncGroup = new ButtonGroup();
    private final JPanel ptpOptionsPanel = new JPanel();
    private final JLabel ptpTransportLabel = new JLabel();
    private final JRadioButton ptpIpv4Radio = new JRadioButton();
    private final JRadioButton ptpEthernetRadio = new JRadioButton();
    private final ButtonGroup ptpTransportGroup = new ButtonGroup();
    private final JLabel ptpIpModeLabel = new JLabel();
    private final JRadioButton ptpMulticastRadio = new JRadioButton();
    private final JRadioButton ptpUnicastRadio = new JRadioButton();
    private final JRadioButton ptpHybridRadio = new JRadioButton();
    private final ButtonGroup ptpIpModeGroup = new ButtonGroup();
    private final JLabel ptpMasterLabel = new JLabel();
    /**
     * Read and validated only when PTP, IPv4 transport and unicast mode are all selected.
     */
    private final JTextField ptpMasterField = new JTextField();
    private final JPanel tasPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));
    private JLabel altIpv4Label = new JLabel();
    /**
     * Not placed in any panel; it only carries the loaded alternate interface name through to
     * applyToConfig.
     */
    private JTextField altIpv4NameField = new JTextField();
    private JTextField altIpv4Field = new JTextField();
    private JLabel altMaskLabel = new JLabel();
    private JTextField altMaskField = new JTextField();
    private JLabel altGatewayLabel = new JLabel();
    private JTextField altGatewayField = new JTextField();
    private final JPanel platformPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));
    private final JLabel platformLabel = new JLabel("Platform / OS:");
    private final JTextField platformField = new JTextField();
    /**
     * Accepts hex digits, colons, dots and slashes, covering IPv4, IPv6 and "/nn" text.
     */
    private RegExTextField platformEditorField = new RegExTextField("[0-9a-fA-F:./]");
    /**
     * Package-visible and shared by the interface and port tables for their address-style columns.
     */
    final DefaultCellEditor platformEditor = new TableUtil.TextCellEditor(platformEditorField);
    private final JPanel tasPortPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));
    /**
     * Unchecked means applyToConfig writes proxy port 0; disabled means it writes -1.
     */
    private final JCheckBox tasPortCheck = new JCheckBox("Connect to TAS TCP Port:");
    /**
     * Shows the stored proxy port, or 9998 when the config has none, in which case loadConfig also
     * disables it.
     */
    private final LongTextField tasPortField = new LongTextField(5, false);
    /**
     * Enabled by loadConfig only when the config has a remote test setting and the box is already
     * selected; otherwise it is hidden.
     */
    private final JCheckBox remoteTestCheck = new JCheckBox("Enable Remote Test/Auto TS Mode");
    private final JLabel mtuLabel = new JLabel("MTU");
    private final JTextField mtuField = new JTextField();
    private final JLabel padLabel1 = new JLabel();
    private final JLabel padLabel2 = new JLabel();
    private final JLabel padLabel3 = new JLabel();
    /**
     * Starts with TsConfigInfo.HYBRID_TYPES; loadConfig replaces these items whenever the config
     * lists its own hybrid types.
     */
    private final JComboBox hybridTypeCombo = new JComboBox<>(TsConfigInfo.HYBRID_TYPES);
    private final DefaultCellEditor hybridTypeEditor = new DefaultCellEditor(hybridTypeCombo);
    /**
     * Filled by resetColumns on the first load with all ten view columns, then used on later loads
     * to put back any column an earlier load removed.
     */
    private final TableColumn[] interfaceTableColumns = new TableColumn[10];
    /**
     * Same role as interfaceTableColumns for the eight port table columns.
     */
    private final TableColumn[] portTableColumns = new TableColumn[8];
    private final JButton logsButton = new JButton(Icons.LOGS_16);
    private final JPanel securityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    private final JLabel securityLabel = new JLabel("Advanced Security is ");
    private JCheckBox reserveExtAppsCheck = new JCheckBox("Reserve External Apps Cores:");
    /**
     * Items "1" up to getMaxExtAppsCores(), so the selected index plus one is the number of cores
     * stored.
     */
    private JComboBox extAppsCoresCombo = new JComboBox<>();
    private JCheckBox reserveFireballCheck = new JCheckBox("Reserve Fireball Cores:");
    /**
     * Items "1" up to one less than the data cores per process, so the selected index plus one is
     * the number of reserved Fireball cores.
     */
    private JComboBox fireballCoresCombo = new JComboBox<>();
    private JPanel ueInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 1));

    /**
     * Builds only the widgets; actions, tsInfo and the table models stay null and the title prefix
     * is empty.
     */
    public TsConfigFrame() {
        actions = null;
        tsInfo = null;
        titlePrefix = "";
        try {
            // Any exception while building the widgets is printed and construction continues.
            initComponents();
            // Places the divider at 66 percent of the split pane's height.
            splitPane.setDividerLocation(0.66);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * actions must not be null, and tsInfo is read at once to build the title prefix, so it must
     * be non-null as well.
     */
    public TsConfigFrame(SSEJInternalFrame frame, TsConfigActions actions, TsInfo tsInfo) {
        super(frame);
        if (actions == null) {
            // Rejects a missing callback at construction instead of at the first button press that
            // needs it.
            throw new NullPointerException("actions is null");
        }
        this.actions = actions;
        this.tsInfo = tsInfo;
        // For a server named ts1 reached through host, this gives "TS(ts1)@host Configuration ";
        // the setTitle override appends its argument to it.
        titlePrefix = "TS(" + tsInfo.getName() + ")@" + this.tsInfo.getSshIp() + " Configuration ";
        try {
            initComponents();
            // Replaces the "TS Configurator" title that initComponents set through the override
            // with the bare prefix.
            setTitle("");
            // The custom model supplies per-cell editability and Boolean column classes; the
            // widths are set after setModel because setModel rebuilds the column model from the
            // new model.
            interfaceModel = new InterfaceTableModel(interfaceColumns, 0);
            interfaceTable.setModel(interfaceModel);
            // Width caps keep the name, count and checkbox columns narrow so the address columns
            // take the remaining width.
            interfaceTable.getColumnModel().getColumn(0).setMaxWidth(90);
            interfaceTable.getColumnModel().getColumn(0).setPreferredWidth(70);
            interfaceTable.getColumnModel().getColumn(4).setMaxWidth(85);
            interfaceTable.getColumnModel().getColumn(5).setMaxWidth(65);
            interfaceTable.getColumnModel().getColumn(6).setMaxWidth(65);
            interfaceTable.getColumnModel().getColumn(7).setMaxWidth(65);
            interfaceTable.getColumnModel().getColumn(8).setMaxWidth(75);
            interfaceTable.getColumnModel().getColumn(8).setPreferredWidth(65);
            interfaceTable.setVisible(true);
            interfaceTable.setEnabled(true);

            portModel = new PortTableModel(portColumns, 0);
            portTable.setModel(portModel);
            // Same idea as the interface table: narrow caps on the name and flag columns, while
            // the VLAN ID column gets only a preferred width and can grow.
            portTable.getColumnModel().getColumn(0).setMaxWidth(90);
            portTable.getColumnModel().getColumn(0).setPreferredWidth(70);
            portTable.getColumnModel().getColumn(1).setMaxWidth(65);
            portTable.getColumnModel().getColumn(2).setPreferredWidth(100);
            portTable.getColumnModel().getColumn(2).setMaxWidth(120);
            portTable.getColumnModel().getColumn(3).setMaxWidth(95);
            portTable.getColumnModel().getColumn(3).setPreferredWidth(85);
            portTable.getColumnModel().getColumn(4).setMaxWidth(85);
            portTable.getColumnModel().getColumn(4).setPreferredWidth(65);
            portTable.getColumnModel().getColumn(5).setPreferredWidth(65);
            portTable.getColumnModel().getColumn(6).setPreferredWidth(85);
            portTable.getColumnModel().getColumn(6).setMaxWidth(95);
            portTable.setVisible(true);
            portTable.setEnabled(true);

            cardModel = new CardTableModel(cardColumns, 0);
            cardTable.setModel(cardModel);
            // Caps for name, index, driver and MU-MIMO leave the blank filler column to take the
            // rest of the width.
            cardTable.getColumnModel().getColumn(0).setMaxWidth(90);
            cardTable.getColumnModel().getColumn(0).setPreferredWidth(70);
            cardTable.getColumnModel().getColumn(1).setMaxWidth(90);
            cardTable.getColumnModel().getColumn(2).setMaxWidth(90);
            cardTable.getColumnModel().getColumn(3).setMaxWidth(85);
            // Removes model column 5 (the card flag) from the view; its value is still read and
            // written through cardModel.
            cardTable.getColumnModel().removeColumn(cardTable.getColumnModel().getColumn(5));
            cardTable.setVisible(true);
            cardTable.setEnabled(true);

            adapterModel = new AdapterTableModel(adapterColumns, 0);
            adapterTable.setModel(adapterModel);
            // Width caps for the read-only adapter columns; column 6 is the blank filler that
            // takes the remaining space.
            adapterTable.getColumnModel().getColumn(0).setMaxWidth(90);
            adapterTable.getColumnModel().getColumn(0).setPreferredWidth(70);
            adapterTable.getColumnModel().getColumn(1).setMaxWidth(100);
            adapterTable.getColumnModel().getColumn(1).setPreferredWidth(70);
            adapterTable.getColumnModel().getColumn(2).setMaxWidth(100);
            adapterTable.getColumnModel().getColumn(3).setMaxWidth(120);
            adapterTable.getColumnModel().getColumn(3).setPreferredWidth(90);
            adapterTable.getColumnModel().getColumn(4).setMaxWidth(100);
            adapterTable.getColumnModel().getColumn(4).setPreferredWidth(70);
            adapterTable.getColumnModel().getColumn(5).setMaxWidth(170);
            adapterTable.getColumnModel().getColumn(5).setPreferredWidth(110);
            adapterTable.setVisible(true);
            adapterTable.setEnabled(true);

            // Starts with one row whose cells are null until loadConfig sets the row count from
            // the config's routes.
            routeModel = new DefaultTableModel(routeColumns, 1);
            routesTable.setModel(routeModel);
            // Attaches the listener that enables Delete only while a route is selected.
            routesTable.getSelectionModel().addListSelectionListener(routeSelectionListener);

            // Initial size; setPreferredSize and setMinimumSize in initComponents set the other
            // bounds.
            setSize(new Dimension(700, 575));
            splitPane.setDividerLocation(0.66);
            otherEthernetTab.validate();
            // Connects the frame to its help page through the main menu.
            setHelpTopic("help/mng/ts/tsc/tsconfigover.htm", MainMenu.getInstance());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates struts and borders, styles and sizes the widgets, and builds the panel tree; it also
     * registers this frame as action listener on most buttons, radio buttons and checkboxes that
     * actionPerformed dispatches on.
     */
    private void initComponents() throws Exception {
        hStrut1 = Box.createHorizontalStrut(3);
        hStrut2 = Box.createHorizontalStrut(3);
        hStrut3 = Box.createHorizontalStrut(3);
        vStrut = Box.createVerticalStrut(0);
        paddingBorder = BorderFactory.createEmptyBorder(2, 2, 6, 2);
        tabBorder = BorderFactory.createEmptyBorder(2, 2, 6, 2);
        titledBorder = new TitledBorder("");
        ipsecStrut1 = Box.createHorizontalStrut(8);
        ipsecStrut2 = Box.createHorizontalStrut(8);
        getContentPane().setLayout(contentLayout);
        centerPanel.setLayout(centerLayout);
        mainTab.setLayout(mainTabLayout);
        refreshButton.setFont(StyleUtil.BOLD_FONT);
        refreshButton.setText("Refresh");
        refreshButton.addActionListener(this);
        openButton.setFont(StyleUtil.BOLD_FONT);
        openButton.setText("Open");
        openButton.addActionListener(this);
        applyButton.setFont(StyleUtil.BOLD_FONT);
        applyButton.setText("Apply");
        applyButton.addActionListener(this);
        closeButton.setFont(StyleUtil.BOLD_FONT);
        closeButton.setText("Close");
        closeButton.addActionListener(this);
        otherEthernetTab.setLayout(ethernetLayout);
        interfaceScroll.getViewport().setBackground(Color.white);
        interfaceScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        interfaceScroll.setMinimumSize(new Dimension(120, 120));
        performancePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        performancePanel.setPreferredSize(new Dimension(500, 105));
        // Absolute layout: every performance control below is placed with setBounds.
        performancePanel.setLayout(null);
        performancePanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        performancePanel.setBorder(titledBorder);
        // Closing through the window decoration does nothing, so leaving goes through the Close
        // button and its check for unapplied changes.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(true);
        setTitle("TS Configurator");
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setMaximizable(true);
        tabs.setBorder(tabBorder);
        generalTab.setLayout(generalTabLayout);
        mainFieldsPanel.setLayout(new BoxLayout(mainFieldsPanel, BoxLayout.Y_AXIS));
        centerPanel.setMinimumSize(new Dimension(435, 538));
        routingPanel.setLayout(routingLayout);
        routesScroll.getViewport().setBackground(Color.white);
        routesLabel.setFont(StyleUtil.BOLD_FONT);
        routesLabel.setText("Static Routes");
        routesPanel.setLayout(routesPanelLayout);
        routeButtonsHolder.setLayout(routeButtonsHolderLayout);
        addRouteButton.setText("Add");
        addRouteButton.addActionListener(this);
        deleteRouteButton.setText("Delete");
        deleteRouteButton.addActionListener(this);
        // Disabled until a route row is selected, as handled by routeSelectionListener.
        deleteRouteButton.setEnabled(false);
        routeButtonsPanel.setBorder(paddingBorder);
        mgmtPortLabel.setFont(StyleUtil.BOLD_FONT);
        mgmtPortLabel.setMaximumSize(new Dimension(350, 17));
        mgmtPortLabel.setMinimumSize(new Dimension(350, 17));
        mgmtPortLabel.setPreferredSize(new Dimension(350, 17));
        mgmtPortLabel.setText("Management Port");
        interfaceLabel.setFont(StyleUtil.MAIN_FONT);
        interfaceLabel.setMaximumSize(new Dimension(75, 17));
        interfaceLabel.setMinimumSize(new Dimension(75, 17));
        interfaceLabel.setPreferredSize(new Dimension(75, 17));
        interfaceLabel.setText("Interface");
        ipLabel.setFont(StyleUtil.MAIN_FONT);
        ipLabel.setMaximumSize(new Dimension(47, 17));
        ipLabel.setMinimumSize(new Dimension(47, 17));
        ipLabel.setPreferredSize(new Dimension(47, 17));
        ipLabel.setText("IP");
        hostnameLabel.setFont(StyleUtil.MAIN_FONT);
        hostnameLabel.setMaximumSize(new Dimension(58, 17));
        hostnameLabel.setMinimumSize(new Dimension(58, 17));
        hostnameLabel.setPreferredSize(new Dimension(58, 17));
        hostnameLabel.setText("Hostname");
        gatewayLabel.setFont(StyleUtil.MAIN_FONT);
        gatewayLabel.setMaximumSize(new Dimension(105, 17));
        gatewayLabel.setMinimumSize(new Dimension(105, 17));
        gatewayLabel.setPreferredSize(new Dimension(105, 17));
        gatewayLabel.setText("Gateway");
        autoNegotiateLabel.setFont(StyleUtil.MAIN_FONT);
        autoNegotiateLabel.setMaximumSize(new Dimension(125, 17));
        autoNegotiateLabel.setMinimumSize(new Dimension(125, 17));
        autoNegotiateLabel.setPreferredSize(new Dimension(125, 17));
        autoNegotiateLabel.setText("Auto Negotiate");
        speedLabel.setFont(StyleUtil.MAIN_FONT);
        speedLabel.setMaximumSize(new Dimension(55, 17));
        speedLabel.setMinimumSize(new Dimension(55, 17));
        speedLabel.setPreferredSize(new Dimension(55, 17));
        speedLabel.setText("Speed");
        duplexLabel.setFont(StyleUtil.MAIN_FONT);
        duplexLabel.setMaximumSize(new Dimension(55, 17));
        duplexLabel.setMinimumSize(new Dimension(55, 17));
        duplexLabel.setPreferredSize(new Dimension(55, 17));
        duplexLabel.setText("Duplex");
        ipv6GatewayLabel.setFont(StyleUtil.MAIN_FONT);
        ipv6GatewayLabel.setMaximumSize(new Dimension(105, 17));
        ipv6GatewayLabel.setMinimumSize(new Dimension(105, 17));
        ipv6GatewayLabel.setPreferredSize(new Dimension(55, 17));
        ipv6GatewayLabel.setText("IPv6 Gateway");
        spacerLabel.setFont(StyleUtil.MAIN_FONT);
        spacerLabel.setMaximumSize(new Dimension(105, 17));
        spacerLabel.setMinimumSize(new Dimension(105, 17));
        spacerLabel.setPreferredSize(new Dimension(105, 17));
        spacerLabel.setText("                  ");
        mgmtPortHolder.setLayout(mgmtPortHolderLayout);
        mgmtPortPanel.setBorder(titledBorder);
        mgmtPortPanel.setMinimumSize(new Dimension(209, 145));
        mgmtPortPanel.setPreferredSize(new Dimension(209, 145));
        mgmtPortPanel.setLayout(new BoxLayout(mgmtPortPanel, BoxLayout.Y_AXIS));
        mgmtFieldsPanel.setLayout(new BoxLayout(mgmtFieldsPanel, BoxLayout.X_AXIS));
        mgmtFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        altIpv4Panel.setLayout(new BoxLayout(altIpv4Panel, BoxLayout.Y_AXIS));
        altIpv4Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        altIpv4Panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 170));
        altIpv4Panel.setMinimumSize(new Dimension(40, 170));
        altIpv4Panel.setPreferredSize(new Dimension(50, 170));
        speedPanel.setLayout(new BoxLayout(speedPanel, BoxLayout.Y_AXIS));
        speedPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        speedPanel.setMaximumSize(new Dimension(120, 170));
        speedPanel.setMinimumSize(new Dimension(80, 170));
        speedPanel.setPreferredSize(new Dimension(90, 170));
        ipFieldsPanel.setLayout(new BoxLayout(ipFieldsPanel, BoxLayout.Y_AXIS));
        ipFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        ipFieldsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 170));
        ipFieldsPanel.setMinimumSize(new Dimension(47, 170));
        ipFieldsPanel.setPreferredSize(new Dimension(47, 170));
        interfaceFieldPanel.setLayout(new BoxLayout(interfaceFieldPanel, BoxLayout.Y_AXIS));
        interfaceFieldPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        interfaceFieldPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 170));
        interfaceFieldPanel.setMinimumSize(new Dimension(47, 170));
        interfaceFieldPanel.setPreferredSize(new Dimension(47, 170));

        // The management port fields are display-only, yet applyToConfig reads their text back
        // into the management port array.
        StyleUtil.Apply(interfaceField);
        interfaceField.setDisabledTextColor(Color.black);
        interfaceField.setBackground(Color.white);
        interfaceField.setEditable(false);
        interfaceField.setForeground(Color.DARK_GRAY);
        interfaceField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        interfaceField.setPreferredSize(new Dimension(100, 21));

        StyleUtil.Apply(ipField);
        ipField.setDisabledTextColor(Color.black);
        ipField.setBackground(Color.white);
        ipField.setEditable(false);
        ipField.setForeground(Color.DARK_GRAY);
        ipField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        ipField.setPreferredSize(new Dimension(100, 21));

        StyleUtil.Apply(hostnameField);
        hostnameField.setDisabledTextColor(Color.black);
        hostnameField.setBackground(Color.white);
        hostnameField.setEditable(false);
        hostnameField.setForeground(Color.DARK_GRAY);
        hostnameField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));

        StyleUtil.Apply(gatewayField);
        gatewayField.setDisabledTextColor(Color.black);
        gatewayField.setBackground(Color.white);
        gatewayField.setEditable(false);
        gatewayField.setForeground(Color.DARK_GRAY);
        gatewayField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        gatewayField.setMinimumSize(new Dimension(100, 21));
        gatewayField.setPreferredSize(new Dimension(100, 21));

        StyleUtil.Apply(ipv6GatewayField);
        ipv6GatewayField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        ipv6GatewayField.setPreferredSize(new Dimension(55, 21));
        ipv6GatewayField.setMinimumSize(new Dimension(55, 21));
        ipv6GatewayField.setBackground(Color.white);
        ipv6GatewayField.setEditable(false);
        ipv6GatewayField.setForeground(Color.DARK_GRAY);
        ipv6GatewayField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        ipv6GatewayField.setPreferredSize(new Dimension(100, 21));

        StyleUtil.Apply(autoNegotiateCheck);
        // Auto-negotiate, speed and duplex are display-only; refreshSpeedDuplex re-enables the
        // combos when auto-negotiation is off.
        autoNegotiateCheck.setEnabled(false);
        autoNegotiateCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
        autoNegotiateCheck.setMaximumSize(new Dimension(75, 21));
        autoNegotiateCheck.setMinimumSize(new Dimension(75, 21));
        autoNegotiateCheck.setPreferredSize(new Dimension(75, 21));

        StyleUtil.Apply(duplexCombo);
        duplexCombo.setEnabled(false);
        duplexCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        duplexCombo.setMaximumSize(new Dimension(75, 21));
        duplexCombo.setMinimumSize(new Dimension(75, 21));
        duplexCombo.setPreferredSize(new Dimension(75, 21));

        StyleUtil.Apply(speedCombo);
        speedCombo.setEnabled(false);
        speedCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        speedCombo.setMaximumSize(new Dimension(75, 21));
        speedCombo.setMinimumSize(new Dimension(75, 21));
        speedCombo.setPreferredSize(new Dimension(75, 21));

        StyleUtil.Apply(mtuLabel);
        mtuLabel.setFont(StyleUtil.MAIN_FONT);
        mtuLabel.setMaximumSize(new Dimension(58, 17));
        mtuLabel.setMinimumSize(new Dimension(58, 17));
        mtuLabel.setPreferredSize(new Dimension(58, 17));
        // The MTU label and field are disabled; the MTU still travels through slot 11 of the
        // management port array.
        mtuLabel.setEnabled(false);

        StyleUtil.Apply(mtuField);
        mtuField.setDisabledTextColor(Color.black);
        mtuField.setBackground(Color.white);
        mtuField.setForeground(Color.DARK_GRAY);
        mtuField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        mtuField.setMinimumSize(new Dimension(55, 21));
        mtuField.setPreferredSize(new Dimension(100, 21));
        mtuField.setEnabled(false);

        padLabel1.setPreferredSize(new Dimension(75, 42));
        padLabel2.setPreferredSize(new Dimension(75, 42));
        padLabel3.setPreferredSize(new Dimension(75, 42));

        // IPSEC
        ipsecTab.setLayout(ipsecLayout);
        ipsecLabel.setFont(StyleUtil.BOLD_FONT);
        ipsecLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        ipsecLabel.setText("IPSec Acceleration");
        StyleUtil.Apply(ipsecModeCombo);
        ipsecModeCombo.setMaximumSize(new Dimension(200, 21));
        ipsecModeCombo.setMinimumSize(new Dimension(200, 21));
        ipsecModeCombo.setPreferredSize(new Dimension(150, 21));
        ipsecHeaderPanel.setMaximumSize(new Dimension(32767, 50));
        ipsecHeaderPanel.setMinimumSize(new Dimension(217, 50));
        ipsecHeaderPanel.setPreferredSize(new Dimension(217, 50));
        ipsecHeaderPanel.setLayout(new BoxLayout(ipsecHeaderPanel, BoxLayout.X_AXIS));
        splitPanel.setLayout(splitPanelLayout);
        splitPanel.setBorder(BorderFactory.createEtchedBorder());
        otherEthernetTab.setBorder(null);
        backupButton.setFont(StyleUtil.BOLD_FONT);
        backupButton.setText("Backup");
        backupButton.addActionListener(this);
        restoreButton.setFont(StyleUtil.BOLD_FONT);
        restoreButton.setText("Restore");
        restoreButton.addActionListener(this);
        backupFileLabel.setFont(StyleUtil.MAIN_FONT);
        backupFileLabel.setText("Backup file created: ");
        mgmtPortHolder.add(mgmtPortPanel, "Center");
        mgmtPortPanel.add(mgmtPortLabel, null);
        mgmtPortPanel.add(mgmtFieldsPanel, null);
        ipFieldsPanel.add(maskLabel);
        maskLabel.setFont(StyleUtil.MAIN_FONT);
        maskLabel.setMaximumSize(new Dimension(75, 17));
        maskLabel.setMinimumSize(new Dimension(75, 17));
        maskLabel.setPreferredSize(new Dimension(75, 17));
        maskLabel.setText("Mask");
        StyleUtil.Apply(maskField);
        ipFieldsPanel.add(maskField);
        maskField.setDisabledTextColor(Color.black);
        maskField.setBackground(Color.white);
        maskField.setEditable(false);
        maskField.setForeground(Color.DARK_GRAY);
        maskField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        maskField.setPreferredSize(new Dimension(100, 21));
        maskField.setMinimumSize(new Dimension(100, 21));
        ipFieldsPanel.add(gatewayLabel, null);
        ipFieldsPanel.add(gatewayField, null);
        ipFieldsPanel.add(mtuLabel, null);
        ipFieldsPanel.add(mtuField, null);
        ipFieldsPanel.add(spacerLabel, null);
        ipFieldsPanel.add(padLabel1, null);
        mgmtFieldsPanel.add(interfaceFieldPanel, null);
        mgmtFieldsPanel.add(ipFieldsPanel, null);
        interfaceFieldPanel.add(interfaceLabel, null);
        interfaceFieldPanel.add(interfaceField, null);
        mgmtFieldsPanel.add(speedPanel, null);
        altIpv4Label.setText("Alternate IPv4 Address");
        altIpv4Label.setPreferredSize(new Dimension(200, 17));
        altIpv4Label.setMaximumSize(new Dimension(200, 17));
        altIpv4Label.setFont(new Font("Dialog", Font.PLAIN, 12));
        altIpv4Panel.add(altIpv4Label);
        altIpv4Field.setPreferredSize(new Dimension(100, 21));
        altIpv4Field.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        altIpv4Field.setForeground(Color.DARK_GRAY);
        altIpv4Field.setEditable(false);
        altIpv4Field.setDisabledTextColor(Color.BLACK);
        altIpv4Field.setBackground(Color.WHITE);
        altIpv4Panel.add(altIpv4Field);
        altMaskLabel.setText("Alternate IPv4 Mask");
        altMaskLabel.setPreferredSize(new Dimension(105, 17));
        altMaskLabel.setMaximumSize(new Dimension(200, 17));
        altMaskLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        altIpv4Panel.add(altMaskLabel);
        altMaskField.setPreferredSize(new Dimension(100, 21));
        altMaskField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        altMaskField.setForeground(Color.DARK_GRAY);
        altMaskField.setEditable(false);
        altMaskField.setDisabledTextColor(Color.BLACK);
        altMaskField.setBackground(Color.WHITE);
        altIpv4Panel.add(altMaskField);
        altGatewayLabel.setText("Alternate IPv4 Gateway");
        altGatewayLabel.setPreferredSize(new Dimension(55, 17));
        altGatewayLabel.setMaximumSize(new Dimension(200, 17));
        altGatewayLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        altIpv4Panel.add(altGatewayLabel);
        altGatewayField.setPreferredSize(new Dimension(55, 21));
        altGatewayField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        StyleUtil.Apply(altGatewayLabel);
        StyleUtil.Apply(altMaskLabel);
        StyleUtil.Apply(altIpv4Label);
        StyleUtil.Apply(altIpv4Field);
        StyleUtil.Apply(altMaskField);
        StyleUtil.Apply(altGatewayField);
        altIpv4Field.setDisabledTextColor(Color.black);
        altIpv4Field.setBackground(Color.white);
        altIpv4Field.setEditable(false);
        altIpv4Field.setForeground(Color.DARK_GRAY);
        altMaskField.setDisabledTextColor(Color.black);
        altMaskField.setBackground(Color.white);
        altMaskField.setEditable(false);
        altMaskField.setForeground(Color.DARK_GRAY);
        altGatewayField.setDisabledTextColor(Color.black);
        altGatewayField.setBackground(Color.white);
        altGatewayField.setEditable(false);
        altGatewayField.setForeground(Color.DARK_GRAY);
        altIpv4Panel.add(altGatewayField);
        mgmtFieldsPanel.add(altIpv4Panel, null);
        speedPanel.add(autoNegotiateLabel, null);
        speedPanel.add(autoNegotiateCheck, null);
        speedPanel.add(speedLabel, null);
        speedPanel.add(speedCombo, null);
        speedPanel.add(duplexLabel, null);
        speedPanel.add(duplexCombo, null);
        speedPanel.add(padLabel2, null);
        // Absolute layout for the PTP options, placed with setBounds below.
        ptpOptionsPanel.setLayout(null);
        ptpOptionsPanel.setPreferredSize(new Dimension(209, 75));
        ptpOptionsPanel.setMinimumSize(new Dimension(209, 75));
        ptpOptionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        ptpSection.setBorder(new TitledBorder(""));
        ptpOptionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        ntpHolder.setLayout(ntpHolderLayout);
        ntpHolder.setPreferredSize(new Dimension(209, 130));
        ntpHolder.setMinimumSize(new Dimension(209, 130));
        ntpHolder.setBorder(titledBorder);
        ntpHolder.setAlignmentX(Component.LEFT_ALIGNMENT);
        poolPanel.setLayout(poolPanelLayout);
        poolPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        poolPanel.setMinimumSize(new Dimension(100, 75));
        poolPanel.setPreferredSize(new Dimension(100, 75));
        ipCountLabel.setPreferredSize(new Dimension(60, 17));
        ipCountLabel.setMinimumSize(new Dimension(60, 17));
        ipCountLabel.setMaximumSize(new Dimension(60, 17));
        ipCountLabel.setFont(StyleUtil.MAIN_FONT);
        ipCountLabel.setText("# of IPs");
        ipCountV6Label.setText("# of IPs V6");
        ipCountV6Label.setPreferredSize(new Dimension(100, 17));
        ipCountV6Label.setMinimumSize(new Dimension(100, 17));
        ipCountV6Label.setMaximumSize(new Dimension(100, 17));
        ipCountV6Label.setFont(StyleUtil.MAIN_FONT);
        ipCountV6Label.setText("# of IPs V6");
        poolIpLabel.setFont(StyleUtil.MAIN_FONT);
        poolIpLabel.setText("Pool IP");
        poolIpLabel.setPreferredSize(new Dimension(60, 17));
        poolIpLabel.setMinimumSize(new Dimension(60, 17));
        poolIpLabel.setMaximumSize(new Dimension(60, 17));
        localPoolPanel.setLayout(new BoxLayout(localPoolPanel, BoxLayout.Y_AXIS));
        localPoolPanel.setPreferredSize(new Dimension(209, 55));
        localPoolPanel.setMinimumSize(new Dimension(209, 50));
        localPoolPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 53));
        localPoolPanel.setBorder(titledBorder);
        localPoolPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        StyleUtil.Apply(poolCountV6Field);
        StyleUtil.Apply(poolCountField);
        poolCountV6Field.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        poolCountField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        poolIpV6Label.setText("Pool IP V6");
        poolIpV6Label.setFont(StyleUtil.MAIN_FONT);
        poolIpV6Label.setMaximumSize(new Dimension(60, 17));
        poolIpV6Label.setMinimumSize(new Dimension(60, 17));
        poolIpV6Label.setPreferredSize(new Dimension(60, 17));
        poolIpV6Label.setText("Pool IP V6");
        localInterfaceLabel.setFont(StyleUtil.BOLD_FONT);
        localInterfaceLabel.setText("Local Interface");
        localFieldsPanel.setLayout(new BoxLayout(localFieldsPanel, BoxLayout.X_AXIS));
        localFieldsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        localFieldsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 40));
        localFieldsPanel.setMinimumSize(new Dimension(344, 40));
        localFieldsPanel.setPreferredSize(new Dimension(344, 40));
        StyleUtil.Apply(poolIpV6Field);
        StyleUtil.Apply(poolIpField);
        poolIpV6Field.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        poolIpField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        poolCountV6Panel.setLayout(new BoxLayout(poolCountV6Panel, BoxLayout.Y_AXIS));
        poolCountV6Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        poolCountV6Panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 45));
        poolCountV6Panel.setMinimumSize(new Dimension(125, 45));
        poolCountV6Panel.setPreferredSize(new Dimension(125, 45));
        poolIpV6Panel.setLayout(new BoxLayout(poolIpV6Panel, BoxLayout.Y_AXIS));
        poolIpV6Panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        poolIpV6Panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 45));
        poolIpV6Panel.setMinimumSize(new Dimension(125, 45));
        poolIpV6Panel.setPreferredSize(new Dimension(125, 45));
        poolCountPanel.setLayout(new BoxLayout(poolCountPanel, BoxLayout.Y_AXIS));
        poolCountPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        poolCountPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 45));
        poolCountPanel.setMinimumSize(new Dimension(125, 45));
        poolCountPanel.setPreferredSize(new Dimension(125, 45));
        poolIpPanel.setLayout(new BoxLayout(poolIpPanel, BoxLayout.Y_AXIS));
        poolIpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        poolIpPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 45));
        poolIpPanel.setMinimumSize(new Dimension(125, 45));
        poolIpPanel.setPreferredSize(new Dimension(125, 45));
        poolIpPanel.setActionMap(null);
        getContentPane().add(progressBar, "North");
        getContentPane().add(centerPanel, "Center");
        getContentPane().add(southPanel, "South");
        southPanel.add(buttonBar);
        centerPanel.add(tabs, "Center");
        // Tab indices used by applyToConfig when it selects the tab with an error: 0 Main, 1 Other
        // Ethernet, 5 Routing; the IPSec tab is appended later by loadConfig.
        tabs.add(mainTab, "Main");
        tabs.addTab("Other Ethernet", otherEthernetTab);
        tabs.addTab("Wi-Fi", wifiPanel);
        tabs.addTab("OTA", otaPanel);
        tabs.addTab("Time Sync", timeSyncPanel);
        timeSyncPanel.add(ntpSection, "North");
        ntpSection.setLayout(new BoxLayout(ntpSection, BoxLayout.Y_AXIS));
        timeSyncPanel.add(ptpSection, "Center");
        ptpSection.setLayout(new BoxLayout(ptpSection, BoxLayout.Y_AXIS));
        tabs.add(routingPanel, "Routing");
        mainTab.add(mainFieldsPanel, "North");
        mainFieldsPanel.add(securityPanel);
        buttonBar.add(refreshButton, null);
        buttonBar.add(backupButton);
        buttonBar.add(restoreButton);
        buttonBar.add(hStrut3, null);
        buttonBar.add(openButton, null);
        buttonBar.add(hStrut2, null);
        buttonBar.add(applyButton, null);
        buttonBar.add(hStrut1, null);
        buttonBar.add(closeButton, null);
        progressBar.setVisible(false);
        interfaceScroll.setViewportView(interfaceTable);
        portScroll.setViewportView(portTable);
        portPanel.add(portScroll, "Center");
        portPanel.add(portHeaderPanel, "North");
        portHeaderPanel.add(portConfigLabel);
        portHeaderPanel.add(dpdkLabel);
        portHeaderPanel.add(limitMtuCheck);
        portHeaderPanel.setPreferredSize(new Dimension(100, 30));
        dpdkLabel.setVisible(false);
        portConfigLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        StyleUtil.Apply(portConfigLabel);
        StyleUtil.Apply(portSubnetsLabel);
        StyleUtil.Apply(limitMtuCheck);
        portConfigLabel.setFont(StyleUtil.BOLD_FONT);
        portSubnetsLabel.setFont(StyleUtil.BOLD_FONT);
        // loadConfig shows it only when the config has a limit-MTU value; while hidden,
        // applyToConfig writes null for that setting.
        limitMtuCheck.setVisible(false);
        cardScroll.setViewportView(cardTable);
        adapterScroll.setViewportView(adapterTable);
        // Absolute positions inside performancePanel, which has no layout manager.
        reserveResourcesCheck.setBounds(10, 30, 170, 20);
        reserveResourcesCheck.setToolTipText(Strings.InBoldHtml("Select to reserve thread(s) on test server to process POLQA/VMAF/IVR or DSP<br/>Only valid when a TS-process is not in Fireball Mode</br/>or Fireball Mode with Hybrid vTS License (TS-License must be selected for resources to be reserved)"));
        reserveResourcesCheck.addActionListener(this);
        StyleUtil.Apply(reserveResourcesCheck);
        reserveResourcesCheck.setFont(StyleUtil.BOLD_FONT);
        reserveResourcesCombo.setBounds(180, 30, 200, 20);
        StyleUtil.Apply(reserveResourcesCombo);
        performancePanel.add(reserveResourcesCheck);
        performancePanel.add(reserveResourcesCombo);
        reserveExtAppsCheck.setBounds(10, 55, 210, 20);
        reserveExtAppsCheck.setToolTipText(Strings.InBoldHtml("Select to reserve thread(s) on test server to process External Apps<br/>Only valid when a TS-process is not in Fireball Mode<br/>or Fireball Mode with Hybrid vTS License (TS-License must be selected for resources to be reserved)"));
        reserveExtAppsCheck.addActionListener(this);
        StyleUtil.Apply(reserveExtAppsCheck);
        reserveExtAppsCheck.setFont(StyleUtil.BOLD_FONT);
        extAppsCoresCombo.setBounds(220, 55, 50, 20);
        StyleUtil.Apply(extAppsCoresCombo);
        performancePanel.add(reserveExtAppsCheck);
        performancePanel.add(extAppsCoresCombo);
        performancePanel.add(reserveFireballCheck);
        performancePanel.add(fireballCoresCombo);
        StyleUtil.Apply(reserveFireballCheck);
        reserveFireballCheck.setFont(StyleUtil.BOLD_FONT);
        StyleUtil.Apply(fireballCoresCombo);
        reserveFireballCheck.setBounds(10, 80, 210, 20);
        fireballCoresCombo.setBounds(220, 80, 50, 20);
        reserveFireballCheck.setToolTipText(Strings.InBoldHtml("Select to reserve Fireball cores(s) on test server to support test cases<br/>with mixed Fireball and Regular DMFs.<br/>Only applicable when using standard Fireball Mode"));
        // The item list, built in loadConfig, ends one below the data cores per process, matching
        // this tooltip.
        fireballCoresCombo.setToolTipText(Strings.InBoldHtml("Set the number of cores to reserve for Fireball (up to 1 less than total data cores available)"));
        reserveFireballCheck.addActionListener(this);

        // Advanced Security
        securityPanel.add(securityLabel);
        StyleUtil.Apply(securityLabel);
        securityLabel.setFont(StyleUtil.BOLD_FONT);
        securityLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        securityLabel.setHorizontalAlignment(SwingConstants.LEFT);
        countryPanel.add(countryLabel);
        countryPanel.add(countryCombo);
        countryPanel.add(countryButton);
        StyleUtil.ApplyIconBtn(new JButton[]{countryButton});
        countryButton.addActionListener(this);
        countryCombo.setMaximumRowCount(25);
        localPoolPanel.add(localInterfaceLabel, null);
        localPoolPanel.add(localFieldsPanel, null);
        poolIpPanel.add(vStrut, null);
        poolIpPanel.add(poolIpLabel, null);
        poolIpPanel.add(poolIpField, null);
        localFieldsPanel.add(poolIpPanel, null);
        localFieldsPanel.add(poolCountPanel, null);
        poolCountPanel.add(ipCountLabel, null);
        poolCountPanel.add(poolCountField, null);
        localFieldsPanel.add(poolIpV6Panel, null);
        poolIpV6Panel.add(poolIpV6Label, null);
        poolIpV6Panel.add(poolIpV6Field, null);
        localFieldsPanel.add(poolCountV6Panel, null);
        poolCountV6Panel.add(ipCountV6Label, null);
        poolCountV6Panel.add(poolCountV6Field, null);
        altIpv4Panel.add(padLabel3, null);
        ntpHolder.add(ntpPanel, "Center");
        mainFieldsPanel.add(tasPanel);
        mainFieldsPanel.add(platformPanel);
        mainFieldsPanel.add(tasPortPanel);
        mainFieldsPanel.add(ueInfoPanel);
        mainFieldsPanel.add(new JPanel());
        mainFieldsPanel.add(mgmtPortHolder, null);
        mainFieldsPanel.add(poolPanel, null);
        poolPanel.add(localPoolPanel, "Center");
        mainTab.add(generalTab, "Center");
        routingPanel.add(routesPanel, "Center");
        routesPanel.add(routesLabel, "North");
        routesPanel.add(routesScroll, "Center");
        routesScroll.setViewportView(routesTable);
        routeButtonsHolder.add(routeButtonsPanel, "North");
        routeButtonsPanel.add(addRouteButton, null);
        routeButtonsPanel.add(deleteRouteButton, null);
        routingPanel.add(routeButtonsHolder, "South");
        interfaceFieldPanel.add(ipLabel, null);
        interfaceFieldPanel.add(ipField, null);
        interfaceFieldPanel.add(hostnameLabel, null);
        interfaceFieldPanel.add(hostnameField, null);
        ipsecTab.add(ipsecHeaderPanel, "North");
        ipsecHeaderPanel.add(ipsecStrut2, null);
        ipsecHeaderPanel.add(ipsecLabel, null);
        ipsecHeaderPanel.add(ipsecStrut1, null);
        ipsecHeaderPanel.add(ipsecModeCombo, null);
        splitPanel.add(portSubnetsLabel, "North");
        otherEthernetTab.add(splitPanel, "Center");
        splitPanel.add(splitPane, "Center");
        splitPane.setLeftComponent(interfaceScroll);
        splitPane.setRightComponent(portPanel);
        generalTab.add(backupFileLabel, "South");
        generalTab.add(performancePanel, "North");
        wifiPanel.add(cardScroll, "Center");
        wifiPanel.add(countryPanel, "North");
        otaPanel.add(adapterScroll, "Center");
        dataGenLabel.setFont(StyleUtil.BOLD_FONT);
        performancePanel.add(dataGenLabel);
        dataGenLabel.setText("Data Gen Performance");
        dataGenLabel.setBounds(10, 5, 155, 20);
        StyleUtil.Apply(ntpRadio);
        ntpHolder.add(ntpRadio, "North");
        ntpRadio.setText("NTP");
        ntpRadio.setPreferredSize(new Dimension(60, 20));
        ntpRadio.setFont(StyleUtil.BOLD_FONT);
        timeSyncGroup.add(ntpRadio);
        ntpRadio.addActionListener(this);
        // NTP starts selected; loadConfig selects PTP when the config names another time sync
        // mode.
        ntpRadio.setSelected(true);
        StyleUtil.Apply(ptpRadio);
        ptpRadio.setText("PTP");
        ptpRadio.setPreferredSize(new Dimension(60, 20));
        ptpRadio.setFont(StyleUtil.BOLD_FONT);
        timeSyncGroup.add(ptpRadio);
        ptpRadio.addActionListener(this);
        ntpSection.add(ntpHolder, null);
        ptpSection.add(ptpRadio, null);
        ptpSection.add(ptpOptionsPanel, null);
        ptpTransportLabel.setFont(StyleUtil.MAIN_FONT);
        ptpTransportLabel.setText("PTP Transport Mode");
        ptpTransportLabel.setBounds(5, 2, 120, 20);
        ptpOptionsPanel.add(ptpTransportLabel);
        StyleUtil.Apply(ptpIpv4Radio);
        ptpOptionsPanel.add(ptpIpv4Radio);
        ptpIpv4Radio.setText("IPv4");
        ptpIpv4Radio.setBounds(125, 2, 60, 20);
        ptpTransportGroup.add(ptpIpv4Radio);
        ptpIpv4Radio.addActionListener(this);
        // IPv4 transport and multicast mode are the starting PTP selections until loadConfig
        // applies the config's values.
        ptpIpv4Radio.setSelected(true);
        StyleUtil.Apply(ptpEthernetRadio);
        ptpOptionsPanel.add(ptpEthernetRadio);
        ptpEthernetRadio.setText("Ethernet");
        ptpEthernetRadio.setBounds(185, 2, 80, 20);
        ptpTransportGroup.add(ptpEthernetRadio);
        ptpEthernetRadio.addActionListener(this);
        ptpIpModeLabel.setFont(StyleUtil.MAIN_FONT);
        ptpIpModeLabel.setText("PTP IP Mode");
        ptpIpModeLabel.setBounds(5, 25, 90, 20);
        ptpOptionsPanel.add(ptpIpModeLabel);
        StyleUtil.Apply(ptpMulticastRadio);
        ptpOptionsPanel.add(ptpMulticastRadio);
        ptpMulticastRadio.setText("Multicast");
        ptpMulticastRadio.setBounds(125, 25, 80, 20);
        ptpIpModeGroup.add(ptpMulticastRadio);
        ptpMulticastRadio.addActionListener(this);
        ptpMulticastRadio.setSelected(true);
        StyleUtil.Apply(ptpUnicastRadio);
        ptpOptionsPanel.add(ptpUnicastRadio);
        ptpUnicastRadio.setText("Unicast");
        ptpUnicastRadio.setBounds(205, 25, 80, 20);
        ptpIpModeGroup.add(ptpUnicastRadio);
        ptpUnicastRadio.addActionListener(this);
        StyleUtil.Apply(ptpHybridRadio);
        ptpOptionsPanel.add(ptpHybridRadio);
        ptpHybridRadio.setText("Hybrid");
        ptpHybridRadio.setBounds(285, 25, 80, 20);
        ptpIpModeGroup.add(ptpHybridRadio);
        ptpHybridRadio.addActionListener(this);
        ptpMasterLabel.setFont(StyleUtil.MAIN_FONT);
        ptpMasterLabel.setText("PTP Master IP");
        ptpMasterLabel.setBounds(5, 50, 120, 20);
        ptpOptionsPanel.add(ptpMasterLabel);
        StyleUtil.Apply(ptpMasterField);
        ptpMasterField.setBackground(Color.white);
        ptpMasterField.setForeground(Color.DARK_GRAY);
        ptpMasterField.setBounds(125, 50, 180, 20);
        ptpOptionsPanel.add(ptpMasterField);
        StyleUtil.Apply(legacyRadio);
        performancePanel.add(legacyRadio);
        legacyRadio.setText("Legacy");
        legacyRadio.setBounds(165, 5, 80, 20);
        fireballModeGroup.add(legacyRadio);
        legacyRadio.addActionListener(this);
        StyleUtil.Apply(maxRadio);
        performancePanel.add(maxRadio);
        maxRadio.setText("Max");
        maxRadio.setBounds(245, 5, 60, 20);
        fireballModeGroup.add(maxRadio);
        maxRadio.addActionListener(this);
        StyleUtil.Apply(fireballRadio);
        performancePanel.add(fireballRadio);
        fireballRadio.setText("Fireball");
        fireballRadio.setBounds(305, 5, 95, 20);
        fireballModeGroup.add(fireballRadio);
        fireballRadio.addActionListener(this);
        StyleUtil.Apply(processesButton);
        processesButton.setMargin(StyleUtil.ICON_BTN_INSETS);
        processesButton.setToolTipText(Strings.InBoldHtml("Enable Fireball on a per-TS-Process basis"));
        performancePanel.add(processesButton);
        processesButton.setBounds(400, 5, 95, 20);
        processesButton.addActionListener(this);
        // Kept hidden until loadConfig adds it as a tab, which happens only when an IPsec mode is
        // present.
        ipsecTab.setVisible(false);
        // With reordering off, the view column order changes only when loadConfig removes columns.
        interfaceTable.getTableHeader().setReorderingAllowed(false);
        portTable.getTableHeader().setReorderingAllowed(false);
        cardTable.getTableHeader().setReorderingAllowed(false);
        routesTable.getTableHeader().setReorderingAllowed(false);
        adapterTable.getTableHeader().setReorderingAllowed(false);
        autoNegotiateCheck.addActionListener(this);
        // Fills the IPSec combo in ipsecModes order, which loadConfig relies on when it selects
        // index 0 or 1.
        for (int i = 0; i < ipsecModes.length; i++) {
            ipsecModeCombo.addItem(ipsecModes[i]);
        }
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
        getContentPane().add(headerPanel, "North");
        headerPanel.setPreferredSize(new Dimension(1000, 20));
        headerPanel.setMinimumSize(new Dimension(500, 20));
        StyleUtil.Apply(versionLabel);
        versionLabel.setFont(StyleUtil.BOLD_FONT);
        headerPanel.add(versionLabel);
        StyleUtil.Apply(nameLabel);
        nameLabel.setFont(StyleUtil.BOLD_FONT);
        headerPanel.add(nameLabel);
        StyleUtil.Apply(configNameField);
        configNameField.setPreferredSize(new Dimension(250, 20));
        configNameField.setToolTipText(Strings.InBoldHtml("Enter a name to use when applying configuration<br>to be able to recall the saved configuration later"));
        headerPanel.add(configNameField);
        headerPanel.add(logsButton);
        tasIpLabel.setFont(StyleUtil.BOLD_FONT);
        tasIpLabel.setPreferredSize(new Dimension(100, 20));
        tasIpLabel.setText("TAS IP ");
        tasPanel.add(tasIpLabel);
        StyleUtil.Apply(tasIpField);
        tasIpField.setPreferredSize(new Dimension(250, 20));
        tasIpField.setEditable(false);
        tasIpField.setForeground(Color.DARK_GRAY);
        tasIpField.setBackground(Color.white);
        tasPanel.add(tasIpField);
        tasPanel.setPreferredSize(new Dimension(400, 22));

        StyleUtil.Apply(platformLabel);
        platformLabel.setPreferredSize(new Dimension(120, 20));
        platformLabel.setFont(StyleUtil.BOLD_FONT);
        platformPanel.add(platformLabel);

        StyleUtil.Apply(platformField);
        platformField.setPreferredSize(new Dimension(250, 20));
        platformField.setEditable(false);
        platformField.setForeground(Color.DARK_GRAY);
        platformField.setBackground(Color.white);
        platformPanel.add(platformField);
        platformPanel.setPreferredSize(new Dimension(500, 22));

        StyleUtil.Apply(tasPortCheck);
        tasPortCheck.setPreferredSize(new Dimension(190, 20));
        tasPortCheck.setFont(StyleUtil.BOLD_FONT);
        tasPortPanel.add(tasPortCheck);
        tasPortCheck.addActionListener(this);
        tasPortCheck.setToolTipText("Set the specific TAS TCP port to use for WebProxy");

        StyleUtil.Apply(tasPortField);
        tasPortField.setPreferredSize(new Dimension(50, 20));
        tasPortField.setToolTipText("Set the specific TAS TCP port to use for WebProxy");
        tasPortPanel.add(tasPortField);
        tasPortPanel.setPreferredSize(new Dimension(500, 22));

        StyleUtil.Apply(remoteTestCheck);
        remoteTestCheck.setFont(StyleUtil.BOLD_FONT);
        // Starts disabled; loadConfig enables it only under the conditions noted on the field.
        remoteTestCheck.setEnabled(false);
        remoteTestCheck.setBounds(10, 80, 300, 20);
        remoteTestCheck.setPreferredSize(new Dimension(250, 20));
        tasPortPanel.add(Box.createHorizontalStrut(10));
        tasPortPanel.add(remoteTestCheck);
        remoteTestCheck.setToolTipText("(DEPRECATED/DISABLED) Enable support for remote test, auto TS mode.  # of TS-Processes must be 1");
        remoteTestCheck.addActionListener(this);

        ueInfoLabel.setBounds(410, 30, 90, 20);
        ueInfoLabel.setPreferredSize(new Dimension(90, 20));
        StyleUtil.Apply(ueInfoLabel);
        ueInfoLabel.setFont(StyleUtil.BOLD_FONT);
        ueInfoPanel.add(ueInfoLabel);
        ueInfoCombo.setBounds(500, 30, 50, 20);
        ueInfoCombo.setPreferredSize(new Dimension(50, 20));
        StyleUtil.Apply(ueInfoCombo);
        ueInfoPanel.add(ueInfoCombo);

        StyleUtil.Apply(vlanIdField);
        vlanIdField.setToolTipText("A CSV list of VLAN IDs or ranges, e.g. 1,4-8,33");

        StyleUtil.Apply(hybridTypeCombo);

        StyleUtil.ApplyIconBtn(new JButton[]{logsButton});
        logsButton.addActionListener(this);

        // Minimum and preferred sizes let the tabs and fields fit without clipping the button bar.
        setMinimumSize(new Dimension(680, 585));
        setPreferredSize(new Dimension(680, 620));
    }

    /**
     * Only stores the value for getBackupStatus to return.
     */
    final void setBackupStatus(String backupStatus) {
        this.backupStatus = backupStatus;
    }

    final String getBackupStatus() {
        return backupStatus;
    }

    /**
     * Shows an indeterminate bar with the message; hideProgress only hides it, so the text is
     * replaced at the next call.
     */
    final void showProgress(String msg) {
        progressBar.setStringPainted(true);
        progressBar.setVisible(true);
        progressBar.setString(msg);
        progressBar.setIndeterminate(true);
    }

    final void hideProgress() {
        progressBar.setVisible(false);
    }

    @Override
    public final void setTitle(String title) {
        // Every title, including the one set during initComponents, starts with titlePrefix.
        super.setTitle(titlePrefix + title);
    }

    /**
     * Commits a cell edit that is still open so the model holds the typed value before it is read
     * or replaced.
     */
    private static void stopEditing(JTable table) {
        // getEditorComponent is non-null only while a cell is being edited, so tables not in edit
        // mode are left alone.
        if (table.getEditorComponent() != null) {
            table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
        }
    }

    /**
     * Copies the displayed values into the given configuration.
     *
     * @return an error message, or null when everything is valid
     */
    final String applyToConfig(TsConfigInfo config) {
        // Starts the target from the loaded snapshot through copyFrom; the setters below then
        // write the edited parts over it.
        config.copyFrom(this.config);

        // Each table's open edit must be committed first, otherwise the last typed cell would be
        // read at its old value.
        stopEditing(interfaceTable);
        stopEditing(portTable);
        stopEditing(routesTable);
        stopEditing(adapterTable);

        // Only OS deployments get the per-interface limit of 2000 IPs and the total IP limit
        // checked below.
        final boolean osInstall = "OS".equals(this.config.getDeploymentType());

        String newName = configNameField.getText();
        // An empty name skips the check; any other name must consist of the characters
        // configNameField accepts.
        if (newName.length() != 0 && !newName.matches("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]*")) {
            tabs.setSelectedIndex(0);
            configNameField.requestFocus();
            return "Configuration Name is invalid";
        }
        // Spaces become underscores, e.g. "lab config" is stored as "lab_config", and the field is
        // reset to show the stored form.
        config.setName(newName.replace(" ", "_"));
        configNameField.setValue(config.getName());

        // Scratch buffer for IpAddressUtil.ConvertIP; only its boolean result is used in this
        // method.
        final int[] vals = new int[32];
        // Running total of pool IP counts over non-loopback interfaces of OS deployments, checked
        // against the overall limit after the loop.
        int v4navg = 0;
        // Starts at 1 and grows by one for each interface added to v4navg, so upMax - 1 is the
        // number of counted interfaces.
        int upMax = 1;

        // Slot order is the management port layout of TsConfigInfo: 0 interface, 1 IP, 2 mask, 3
        // gateway, 4 hostname, 7 auto-negotiate, 8 speed, 9 duplex, 10 IPv6 gateway, 11 MTU. Slots
        // 5, 6 and 12 are empty.
        final String[] mgmtData = new String[13];
        mgmtData[0] = interfaceField.getText().trim();
        mgmtData[1] = ipField.getText().trim();
        mgmtData[4] = hostnameField.getText().trim();
        mgmtData[5] = "";
        mgmtData[3] = gatewayField.getText().trim();
        mgmtData[2] = maskField.getText().trim();
        mgmtData[6] = "";
        mgmtData[10] = ipv6GatewayField.getText().trim();
        mgmtData[12] = "";
        mgmtData[7] = Boolean.toString(autoNegotiateCheck.isSelected());
        mgmtData[11] = mtuField.getText().trim();
        // With auto-negotiation on, speed and duplex are stored empty; otherwise the selections
        // from the combos filled by refreshSpeedDuplex are stored.
        if (autoNegotiateCheck.isSelected()) {
            mgmtData[8] = "";
            mgmtData[9] = "";
        } else {
            mgmtData[8] = (String) speedCombo.getSelectedItem();
            mgmtData[9] = (String) duplexCombo.getSelectedItem();
        }
        config.setMgmtPort(mgmtData);

        // Alternate IPv4 data is written only when its address field has text; otherwise
        // setAltIpv4 is not called and the target keeps what copyFrom gave it.
        if (altIpv4Field.getText().length() > 0) {
            final String[] altData = new String[5];
            altData[0] = altIpv4NameField.getText();
            altData[1] = altIpv4Field.getText();
            altData[2] = altMaskField.getText();
            altData[3] = altGatewayField.getText();
            config.setAltIpv4(altData);
        }

        final String[] poolData = new String[4];
        poolData[0] = poolIpField.getText();
        poolData[1] = poolCountField.getText();
        poolData[2] = poolIpV6Field.getText();
        poolData[3] = poolCountV6Field.getText();
        // The IPv4 pool is checked only when its start address is given; a count without a start
        // address is rejected just below.
        if (poolData[0].length() > 0) {
            // The start address must parse and be IPv4, so IPv6 text here gets the invalid-address
            // message.
            if (IpAddressUtil.ConvertIP(poolData[0], vals) && IpAddressUtil.IsIPv4Address(poolData[0])) {
                try {
                    // commitEdit turns the typed text into the field's value before getLong reads
                    // it; text that does not parse lands in the catch with the same message.
                    poolCountField.commitEdit();
                    Long numIps = poolCountField.getLong();
                    // Accepts 0 through Integer.MAX_VALUE; e.g. 2147483648 is rejected, and so is
                    // a null value.
                    if (numIps == null || numIps < 0L || numIps > Integer.MAX_VALUE) {
                        poolCountField.requestFocus();
                        return "Local Interface - # IPs must be 0 to " + Integer.MAX_VALUE;
                    }
                } catch (ParseException e) {
                    poolCountField.requestFocus();
                    return "Local Interface - # IPs must be 0 to " + Integer.MAX_VALUE;
                }
            } else {
                poolIpField.requestFocus();
                return "Local Interface - Invalid starting pool address: " + poolData[0];
            }
        } else if (poolData[1].trim().length() > 0) {
            poolCountField.requestFocus();
            return "There must be a local loopback port starting pool address if number of nodes is filled out";
        }

        // The IPv6 pool repeats the IPv4 checks, except that the start address must not be IPv4.
        if (poolData[2].length() > 0) {
            if (IpAddressUtil.ConvertIP(poolData[2], vals) && !IpAddressUtil.IsIPv4Address(poolData[2])) {
                try {
                    poolCountV6Field.commitEdit();
                    Long numIps = poolCountV6Field.getLong();
                    if (numIps == null || numIps < 0L || numIps > Integer.MAX_VALUE) {
                        poolCountV6Field.requestFocus();
                        return "Local Interface - V6 pool # IPs must be 0 to " + Integer.MAX_VALUE;
                    }
                } catch (ParseException e) {
                    poolCountV6Field.requestFocus();
                    return "Local Interface - V6 pool # IPs must be 0 to " + Integer.MAX_VALUE;
                }
            } else {
                poolIpV6Field.requestFocus();
                return "Local Interface - Invalid V6 starting pool address: " + poolData[2];
            }
        } else if (poolData[3].trim().length() > 0) {
            poolCountV6Field.requestFocus();
            return "There must be a local loopback V6 starting pool address if number of nodes is filled out";
        }
        // Both pools are stored only after both passed their checks, as the raw field text.
        config.setLocalPool(poolData);

        ArrayList<String[]> newInterfaces = new ArrayList<>();
        String tableMustBeFilledOutMsg;
        // Pool ranges accepted so far, keyed by interface name, used to reject overlapping pools.
        Map<String, BigInteger[]> ips = new HashMap<>();
        final int ifrc = interfaceModel.getRowCount();
        for (int i = 0; i < ifrc; i++) {
            // Columns 1 to 4 are cast to String, while 5 and 6 go through toString because they
            // can hold a Boolean or text.
            final String port = interfaceModel.getValueAt(i, 0).toString().trim();
            tableMustBeFilledOutMsg = "Interface '" + port + "' - ";
            final String ipMask = ((String) interfaceModel.getValueAt(i, 2)).trim();
            final String baseIp = ((String) interfaceModel.getValueAt(i, 1)).trim();
            final String poolIp = ((String) interfaceModel.getValueAt(i, 3)).trim();
            final String poolCount = ((String) interfaceModel.getValueAt(i, 4)).trim();
            final String hybrid = interfaceModel.getValueAt(i, 5).toString().trim();
            final String dhcp = interfaceModel.getValueAt(i, 6).toString().trim();
            // Auto and Enabled On Boot hold a Boolean or null; Enabled On Boot is null when the
            // loaded interface had no value.
            final Boolean auto = (Boolean) interfaceModel.getValueAt(i, 7);
            final Boolean onBootEnabled = (Boolean) interfaceModel.getValueAt(i, 8);

            // Only interfaces enabled on boot and not using DHCP are validated
            if ((Boolean.TRUE == onBootEnabled) && (!DataUtil.IsTrue(dhcp))) {
                // An interface whose name contains "v6" after its first character, e.g. "eth1v6",
                // is treated as IPv6, and its addresses must then not be IPv4.
                final boolean v6 = port.indexOf("v6") > 0;
                if (baseIp.length() <= 0) {
                    tabs.setSelectedIndex(1);
                    focusCell(interfaceTable, i, 1);
                    return tableMustBeFilledOutMsg + "Base address must be filled out";
                } else if ((!IpAddressUtil.ConvertIP(baseIp, vals)) || IpAddressUtil.IsIPv4Address(baseIp) == v6) {
                    tabs.setSelectedIndex(1);
                    focusCell(interfaceTable, i, 1);
                    return tableMustBeFilledOutMsg + "Invalid Base address";
                } else if (ipMask.length() <= 0) {
                    tabs.setSelectedIndex(1);
                    focusCell(interfaceTable, i, 2);
                    return tableMustBeFilledOutMsg + "Mask must be filled out";
                } else {
                    // The mask may be given as an address or in CIDR form ("/nn")
                    if (!ipMask.startsWith("/")) {
                        // A mask written as an address must be valid and of the interface's
                        // version.
                        if (!IpAddressUtil.IsValidMask(ipMask)) {
                            tabs.setSelectedIndex(1);
                            focusCell(interfaceTable, i, 2);
                            return tableMustBeFilledOutMsg + "Invalid IP Mask: " + ipMask;
                        } else {
                            if (IpAddressUtil.IsIPv4Address(ipMask) == v6) {
                                tabs.setSelectedIndex(1);
                                focusCell(interfaceTable, i, 2);
                                return tableMustBeFilledOutMsg + "Mask address doesn't match interface version (V4 vs V6)";
                            }
                        }
                    } else {
                        // A "/nn" mask is checked for the interface's version; the second argument
                        // is true for IPv4.
                        if (!IpAddressUtil.IsValidCidrMask(ipMask, !v6)) {
                            tabs.setSelectedIndex(1);
                            focusCell(interfaceTable, i, 2);
                            return tableMustBeFilledOutMsg + "Invalid IP Mask: " + ipMask;
                        }
                    }
                }
                // Pool fields are optional, but filling either one requires a valid pool start
                // address of the right version and a count.
                if (poolIp.length() > 0 || poolCount.length() > 0) {
                    if (poolIp.length() <= 0) {
                        tabs.setSelectedIndex(1);
                        focusCell(interfaceTable, i, 3);
                        return tableMustBeFilledOutMsg + "Pool address must be filled out";
                    } else if (!IpAddressUtil.ConvertIP(poolIp, vals) || IpAddressUtil.IsIPv4Address(poolIp) == v6) {
                        tabs.setSelectedIndex(1);
                        focusCell(interfaceTable, i, 3);
                        return tableMustBeFilledOutMsg + "Invalid Pool address";
                    }
                    int cnt;
                    try {
                        // An empty or non-numeric count throws NumberFormatException and is
                        // reported as not decimal.
                        cnt = Integer.parseInt(poolCount);
                        // Only non-loopback interfaces of OS deployments are limited to 0 to 2000
                        // and added to the overall total; loopback pools and other deployments
                        // skip this.
                        if (!port.startsWith("lo") && osInstall) {
                            if (cnt > 2000 || cnt < 0) {
                                tabs.setSelectedIndex(1);
                                focusCell(interfaceTable, i, 4);
                                return tableMustBeFilledOutMsg + "# of IPs cannot be greater than 2000";
                            }
                            v4navg += cnt;
                            ++upMax;
                        }
                        final int[] vals2 = new int[8];
                        // Given the pool start, mask and count, IsValidSubnet returns error text
                        // or null.
                        String error = IpAddressUtil.IsValidSubnet(poolIp, ipMask, cnt);
                        if (error != null) {
                            tabs.setSelectedIndex(1);
                            focusCell(interfaceTable, i, 3);
                            return tableMustBeFilledOutMsg + error;
                        }
                        if (!IpAddressUtil.ConvertIP(poolIp, vals2)) {
                            // stops checking the remaining interfaces
                            break;
                        }
                        // The range from the pool start over cnt addresses is compared with every
                        // range accepted so far; the first overlap is reported with the earlier
                        // interface's name.
                        final BigInteger[] ipRange = IpAddressUtil.GetIpRangeInteger(poolIp, cnt);
                        for (Map.Entry<String, BigInteger[]> entry : ips.entrySet()) {
                            if (IpAddressUtil.Intersects(entry.getValue(), ipRange)) {
                                tabs.setSelectedIndex(1);
                                focusCell(interfaceTable, i, 4);
                                return tableMustBeFilledOutMsg + "Addresses overlap the address range defined by '" + entry.getKey() + "' subnet";
                            }
                        }
                        // Only validated pools enter the map, so interfaces skipped by the on-boot
                        // and DHCP condition never take part in overlap checks.
                        ips.put(port, ipRange);
                    } catch (final NumberFormatException nfe) {
                        tabs.setSelectedIndex(1);
                        focusCell(interfaceTable, i, 4);
                        return tableMustBeFilledOutMsg + "# of IPs must be a decimal number";
                    }
                }
            }

            // Rows reach this point whether or not they were validated. Array order: 0 name, 1
            // base, 2 mask, 3 pool, 4 count, 5 enabled on boot, 6 auto, 9 hybrid, 10 DHCP; slots 7
            // and 8 are empty.
            final String[] ifaceData = new String[11];
            ifaceData[0] = port;
            ifaceData[1] = baseIp;
            ifaceData[2] = ipMask;
            ifaceData[3] = poolIp;
            ifaceData[4] = poolCount;
            if (onBootEnabled != null) {
                // Stores "true" or "false"; a null on-boot value becomes an empty string, which
                // loadConfig turns back into null.
                ifaceData[5] = interfaceModel.getValueAt(i, 8).toString();
            } else {
                ifaceData[5] = "";
            }
            // A missing auto value is stored as "true", matching loadConfig, which shows any value
            // not starting with "false" as checked.
            ifaceData[6] = (auto == null) ? "true" : String.valueOf(auto);
            ifaceData[7] = "";
            ifaceData[8] = "";
            ifaceData[9] = hybrid;
            ifaceData[10] = dhcp;
            newInterfaces.add(ifaceData);
        }

        // Example: with three counted interfaces upMax is 4, so the limit is 24000 + 5 * 3 =
        // 24015, and a total of 24016 fails with "must be less than 24016".
        if (osInstall && v4navg > 24000 + 5 * (upMax - 1)) {
            tabs.setSelectedIndex(1);
            return "Total number of IPs across all ports must be less than " + (24001 + 5 * (upMax - 1));
        }
        config.setInterfaces(newInterfaces);

        // First hybrid type met on a hybrid port; every later hybrid port must use the same one.
        String hybridType = "";
        Map<String, String[]> newInterfacesMap = new HashMap<>();
        ArrayList<String[]> ports = new ArrayList<>();
        final int prc = portModel.getRowCount();
        for (int i = 0; i < prc; ++i) {
            final String port = portModel.getValueAt(i, 0).toString().trim();
            final String errPrefix = "PortInfo '" + port + "' - ";
            final String hybrid = portModel.getValueAt(i, 1).toString().trim();
            // GetStringAt can return null here, meaning the port has no hybrid type, and such
            // ports skip the type checks.
            final String hybridT = TableUtil.GetStringAt(portModel, i, 2);
            final String promiscuous = portModel.getValueAt(i, 3).toString().trim();
            String vlans = portModel.getValueAt(i, 4).toString().trim();
            String vlansId = "";
            // A VLAN cell of "Supported" becomes "true" and brings the ID ranges along, any other
            // text such as "N/A" becomes "false", and an empty cell stays empty.
            if (vlans.length() > 0) {
                if ("Supported".equals(vlans)) {
                    vlans = "true";
                    vlansId = portModel.getValueAt(i, 5).toString().trim();
                } else {
                    vlans = "false";
                }
            }
            final String disableV6 = portModel.getValueAt(i, 6).toString().trim();
            // A hybrid port with a type needs a non-empty type, and every hybrid port must share
            // it, e.g. types "A" then "B" fail on the second port.
            if (DataUtil.TRUE.equals(hybrid) && hybridT != null) {
                if (hybridType.length() == 0) {
                    if (hybridT.length() == 0) {
                        tabs.setSelectedIndex(1);
                        focusCell(portTable, i, 2);
                        return "If Hybrid mode is enabled, please select a Hybrid Type";
                    }
                } else {
                    if (!hybridType.equals(hybridT)) {
                        tabs.setSelectedIndex(1);
                        focusCell(portTable, i, 2);
                        return "All ports using Hyrbid mode must use the same Hybrid Type";
                    }
                }
                hybridType = hybridT;
            }
            // Array order: 0 name, 1 hybrid, 2 promiscuous, 3 VLANs, 4 VLAN IDs, 5 disable V6, 6
            // hybrid type, the same indices loadConfig reads ports with.
            final String[] pd = new String[7];
            pd[0] = port;
            pd[1] = hybrid;
            pd[6] = hybridT;
            pd[2] = promiscuous;
            pd[3] = vlans;
            pd[4] = vlansId;
            pd[5] = disableV6;
            ports.add(pd);
            // Keyed by port name so each interface can find its physical port after this loop.
            newInterfacesMap.put(port, pd);

            if (DataUtil.TRUE.equals(vlans) && vlansId.length() > 0) {
                // A value made only of commas, e.g. ",,", splits to an empty array and gets the
                // must-be-filled-out message.
                final String[] vlanIds = vlansId.split(",");
                if (vlanIds.length == 0) {
                    tabs.setSelectedIndex(1);
                    focusCell(portTable, i, 5);
                    return errPrefix + "VLAN IDs must be filled out, CSV of VLAN IDs or ranges (e.g. 1,4-6,99)";
                } else {
                    // The full syntax check is done by TsConfigInfo.validateVlanIds, which returns
                    // error text or null.
                    String error = TsConfigInfo.validateVlanIds(vlansId);
                    if (error != null) {
                        tabs.setSelectedIndex(1);
                        focusCell(portTable, i, 5);
                        return errPrefix + "VLAN IDs " + error;
                    }
                }
            }

            // Hybrid on a port is not allowed when one of its interfaces uses DHCP
            if (DataUtil.IsTrue(hybrid)) {
                for (final String[] ifaceData : newInterfaces) {
                    // GetPhysicalName gives the port name that each interface is matched against,
                    // so both V4 and V6 interfaces of a hybrid port are checked.
                    final String portFromI = TsPhyInfo.GetPhysicalName(ifaceData[0]);
                    if (port.equals(portFromI) && DataUtil.IsTrue(ifaceData[10])) {
                        tabs.setSelectedIndex(1);
                        focusCell(portTable, i, 1);
                        return errPrefix + "Hybrid is not allowed if either V4 or V6 port is using DHCP";
                    }
                }
            }
        }

        // Interfaces take the hybrid setting of their physical port
        for (final String[] ifaceData : newInterfaces) {
            final String[] portInfo = newInterfacesMap.get(TsPhyInfo.GetPhysicalName(ifaceData[0]));
            // An empty hybrid value on the port leaves the interface's own hybrid value in place.
            if (portInfo != null && portInfo[1].length() > 0) {
                ifaceData[9] = portInfo[1];
            }
        }

        config.setPorts(ports);

        // A hidden checkbox means the config had no such setting, so null is written to keep it
        // absent.
        if (limitMtuCheck.isVisible()) {
            config.setLimitMtu2k(Boolean.valueOf(limitMtuCheck.isSelected()));
        } else {
            config.setLimitMtu2k((Boolean) null);
        }
        // Remote test mode is written only when the snapshot had it; otherwise null keeps it
        // absent.
        if (this.config.getRemoteTestMode() != null) {
            config.setRemoteTestMode(Boolean.valueOf(remoteTestCheck.isSelected()));
        } else {
            config.setRemoteTestMode((Boolean) null);
        }

        // Proxy port encoding: -1 when the checkbox is disabled, 0 when unchecked, otherwise the
        // field value checked to 1 to 65535; e.g. 70000 fails with the ValidationException
        // message.
        if (tasPortCheck.isEnabled()) {
            if (tasPortCheck.isSelected()) {
                try {
                    config.setProxyPort(tasPortField.getGTEandLTE("Proxy Port", 1L, 65535L).intValue());
                } catch (ValidationException e) {
                    tasPortField.requestFocus();
                    return e.getMessage();
                }
            } else {
                config.setProxyPort(0);
            }
        } else {
            config.setProxyPort(-1);
        }

        ArrayList<String[]> newCards = new ArrayList<>();
        final int ifrc2 = cardModel.getRowCount();
        for (int i = 0; i < ifrc2; i++) {
            // Array order: 0 name, 1 flag from the hidden column 5, 2 card index, 3 driver, 4
            // MU-MIMO.
            final String[] ci = new String[7];
            ci[0] = cardModel.getValueAt(i, 0).toString().trim();
            ci[3] = cardModel.getValueAt(i, 2).toString().trim();
            ci[2] = cardModel.getValueAt(i, 1).toString().trim();

            // A String value here is the "N/A" text for an unknown MU-MIMO state and is stored as
            // an empty string.
            Object v = TableUtil.GetValueAt(cardTable, i, 3);
            if (v instanceof String) {
                ci[4] = "";
            } else if ((Boolean) v) {
                ci[4] = "true";
            } else {
                ci[4] = "false";
            }
            ci[1] = cardModel.getValueAt(i, 5).toString().trim();
            newCards.add(ci);
        }
        config.setCards(newCards);

        ArrayList<String[]> newAdapters = new ArrayList<>();
        final int ifrc3 = adapterModel.getRowCount();
        for (int i = 0; i < ifrc3; i++) {
            // Always a Boolean, because loadConfig fills this column with Boolean.valueOf.
            final Boolean configOnBoot = (Boolean) adapterModel.getValueAt(i, 5);
            // Array order: 0 name, 1 config on boot, 2 driver, 4 vSIM adapter, 5 LTE offset.
            final String[] d = new String[6];
            d[0] = adapterModel.getValueAt(i, 0).toString().trim();
            d[1] = configOnBoot.toString();
            d[2] = adapterModel.getValueAt(i, 2).toString();
            d[4] = adapterModel.getValueAt(i, 3).toString();
            d[5] = adapterModel.getValueAt(i, 4).toString();
            newAdapters.add(d);
        }
        config.setAdapters(newAdapters);

        ArrayList<String[]> newRoutes = new ArrayList<>();
        final int irc = routeModel.getRowCount();
        for (int i = 0; i < irc; ++i) {
            tableMustBeFilledOutMsg = "Static Route row-" + (i + 1) + " - ";

            final String mask = ((String) routeModel.getValueAt(i, 1)).trim();
            final String destination = ((String) routeModel.getValueAt(i, 0)).trim();
            final String gateway = ((String) routeModel.getValueAt(i, 2)).trim();

            // A route with any empty field is rejected, with focus on the first empty one in
            // destination, mask, gateway order.
            if ((mask.length() <= 0) || (destination.length() <= 0) || (gateway.length() <= 0)) {
                // Index 5 is the Routing tab.
                tabs.setSelectedIndex(5);
                if (destination.length() <= 0) {
                    focusCell(routesTable, i, 0);
                } else if (mask.length() <= 0) {
                    focusCell(routesTable, i, 1);
                } else {
                    focusCell(routesTable, i, 2);
                }
                return tableMustBeFilledOutMsg + "All fields (destination/mask/gateway) must be filled out";
            }

            if (!IpAddressUtil.ConvertIP(destination, vals)) {
                tabs.setSelectedIndex(5);
                focusCell(routesTable, i, 0);
                return tableMustBeFilledOutMsg + "Invalid Destination Address";
            }

            final boolean vv4 = IpAddressUtil.IsIPv4Address(destination);
            // Short "/nn" forms, e.g. "/24" for IPv4 or "/64" for IPv6, go to IsValidCidrMask;
            // anything else must be an address-form mask of the destination's version.
            if (!mask.matches(vv4 ? "/[0-9]{1,2}" : "/[0-9]{1,3}")) {
                if (!IpAddressUtil.IsValidMask(mask)) {
                    tabs.setSelectedIndex(5);
                    focusCell(routesTable, i, 1);
                    return tableMustBeFilledOutMsg + "Invalid IP Mask: " + mask;
                } else if (IpAddressUtil.IsIPv4Address(mask) != vv4) {
                    tabs.setSelectedIndex(5);
                    focusCell(routesTable, i, 1);
                    return tableMustBeFilledOutMsg + "Mask doesn't match destination version (V4 vs V6)";
                }
            } else if (!IpAddressUtil.IsValidCidrMask(mask, vv4)) {
                tabs.setSelectedIndex(5);
                focusCell(routesTable, i, 1);
                return tableMustBeFilledOutMsg + "Invalid IP Mask: " + mask;
            }

            // The gateway must parse and have the destination's IP version.
            if (!IpAddressUtil.ConvertIP(gateway, vals)) {
                tabs.setSelectedIndex(5);
                focusCell(routesTable, i, 2);
                return tableMustBeFilledOutMsg + "Invalid Gateway Address";
            } else if (IpAddressUtil.IsIPv4Address(gateway) != vv4) {
                tabs.setSelectedIndex(5);
                focusCell(routesTable, i, 2);
                return tableMustBeFilledOutMsg + "Gateway address doesn't match destination version (V4 vs V6)";
            } else {
                final String[] rd = new String[3];
                rd[0] = destination;
                rd[2] = gateway;
                rd[1] = mask;
                newRoutes.add(rd);
            }
        }
        config.setStaticRoutes(newRoutes);

        // PTP settings are written only when the loaded config had time sync and PTP is chosen;
        // when the loaded config had none, the NTP branch runs and writes an empty time sync.
        if (!ntpRadio.isSelected() && ntpEnabled) {
            if (ptpRadio.isSelected() && ntpEnabled) {
                // NTP values are cleared when PTP is used
                config.setNtpCredentials(new String[config.getNtpCredentials().length]);
                config.setTimeSync("ptp");
                // With IPv4 transport the IP mode is stored as well; unicast also needs a valid
                // master address.
                if (ptpIpv4Radio.isSelected()) {
                    config.setPtpTransport("ipv4");
                    if (ptpUnicastRadio.isSelected()) {
                        config.setPtpIpMode("unicast");
                        // IsValidAddress returns error text or null, and the error ends the apply
                        // with the field name prepended.
                        String errorMsg = IpAddressUtil.IsValidAddress(ptpMasterField.getText(), true, false);
                        if (errorMsg != null) {
                            return "PTP Master IP: " + errorMsg;
                        }
                        config.setPtpMasterIp(ptpMasterField.getText());
                    } else if (ptpMulticastRadio.isSelected()) {
                        config.setPtpIpMode("multicast");
                    } else {
                        config.setPtpIpMode("hybrid");
                    }
                } else {
                    config.setPtpTransport("ethernet");
                }
            }
        } else {
            // NTP field errors end the apply like any other field error.
            String errorMsg = ntpPanel.applyToConfig(config);
            if (errorMsg != null) {
                return errorMsg;
            }
            // An empty time sync keeps the feature off when the loaded config had none.
            config.setTimeSync(ntpEnabled ? "ntp" : "");
        }

        try {
            if (ipsecTabAdded && ipsecModeCombo.getSelectedIndex() >= 0) {
                String[] modes = TsConfigInfo.IPSEC_MODES;
                ipsecModeCombo.getSelectedIndex();
            }
        } catch (Exception e) {
        }

        // Deployment type is not edited in this frame; it is taken from the snapshot.
        config.setDeploymentType(this.config.getDeploymentType());

        // The thread model is written only when the loaded config had one, which is when
        // loadConfig enabled dataGenLabel.
        if (dataGenLabel.isEnabled()) {
            // Fireball core reservation is reset first and set again only for plain V1_FB3 below.
            if (this.config.getReserveFireballCores() != null) {
                config.setReserveFireballCores(false);
                config.setFireballReservedCores(Integer.valueOf(0));
            }
            if (fireballRadio.isEnabled() && fireballRadio.isSelected()) {
                // A per-process selection such as "3/0" gives thread model "V1_FB3/0"; an empty
                // selection, "3" or a disabled Processes button gives "V1_FB3".
                if (processesButton.isEnabled() && fireballSelection.length() > 0 && !fireballSelection.equals("3")) {
                    config.setThreadModel("V1_FB" + fireballSelection);
                } else {
                    config.setThreadModel("V1_FB3");
                    if (reserveFireballCheck.isEnabled()) {
                        config.setReserveFireballCores(reserveFireballCheck.isSelected());
                        if (reserveFireballCheck.isSelected()) {
                            // Combo index 0 stands for one core, so index plus one is stored; e.g.
                            // the third item stores 3.
                            config.setFireballReservedCores(Integer.valueOf(fireballCoresCombo.getSelectedIndex() + 1));
                        } else {
                            config.setFireballReservedCores(Integer.valueOf(0));
                        }
                    }
                }
            } else if (maxRadio.isSelected()) {
                config.setThreadModel("V1");
            } else {
                config.setThreadModel("V0");
            }
        }

        // Each reservation is written only when the snapshot had that field; a disabled checkbox
        // forces both to false.
        if (reserveResourcesCheck.isEnabled()) {
            if (this.config.getReservePolqa() != null) {
                // POLQA is reserved when the box is checked with the first option selected, DSP
                // when it is checked with the second; == works because the combo holds these same
                // instances.
                config.setReservePolqa(reserveResourcesCheck.isSelected() && reserveResourcesCombo.getSelectedItem() == reserveOptions[0]);
            }
            if (this.config.getReserveDsp() != null) {
                config.setReserveDsp(reserveResourcesCheck.isSelected() && reserveResourcesCombo.getSelectedItem() == reserveOptions[1]);
            }
        } else {
            config.setReservePolqa(false);
            config.setReserveDsp(false);
        }
        // External app cores: 0 when unchecked, otherwise index plus one; left as loaded when the
        // snapshot had no value.
        if (reserveExtAppsCheck.isEnabled()) {
            if (this.config.getExtAppsCores() != null) {
                config.setExtAppsCores(Integer.valueOf(0));
                if (reserveExtAppsCheck.isSelected()) {
                    config.setExtAppsCores(Integer.valueOf(extAppsCoresCombo.getSelectedIndex() + 1));
                }
            }
        } else if (this.config.getExtAppsCores() != null) {
            config.setExtAppsCores(Integer.valueOf(0));
        }

        // Country is written only when the combo is visible, which loadConfig allows only when the
        // config had a country code.
        if (countryCombo.isVisible()) {
            config.setCountryCode(countryCombo.getSelectedItem().toString());
        }

        // Platform details and other read-only fields are taken from the snapshot.
        config.setPlatform(this.config.getPlatform());
        config.setOs(this.config.getOs());
        config.setPlatformDetails(this.config.getPlatformDetails());
        config.setImageInfo(this.config.getImageInfo());
        config.setOsDetails(this.config.getOsDetails());
        config.setTsOptions(this.config.getTsOptions());
        config.setHostname(this.config.getHostname());
        config.setMgmtAddressMode(this.config.getMgmtAddressMode());
        config.setTasHostname(this.config.getTasHostname());
        // Stores index plus one, e.g. index 4 gives level 5; a disabled combo leaves the level
        // from the snapshot.
        if (ueInfoCombo.isEnabled()) {
            config.setUeInfoLevel(ueInfoCombo.getSelectedIndex() + 1);
        }

        // Null tells the callers that everything passed.
        return null;
    }

    /**
     * Selects the cell and opens its editor so the user lands on the failing value; editCellAt
     * does not open an editor on cells the model marks as not editable.
     */
    private static void focusCell(final JTable table, final int row, final int col) {
        table.requestFocus();
        table.setRowSelectionInterval(row, row);
        table.setColumnSelectionInterval(col, col);
        table.editCellAt(row, col);
    }

    /**
     * Needs a frame built with the three-argument constructor. Copies config into the snapshot,
     * then rebuilds every widget and table from it; simpleName is the backup file name, or empty
     * when there is none.
     */
    final void loadConfig(TsConfigInfo config, String simpleName) {
        // The snapshot is replaced first because the enable logic below and every later
        // actionPerformed call read this.config.
        this.config.copyFrom(config);

        // Open edits are committed before row counts change, so no editor is left on a row being
        // replaced.
        stopEditing(interfaceTable);
        stopEditing(portTable);
        stopEditing(routesTable);
        stopEditing(adapterTable);

        // Either the client option set to ON or a license for the same key allows reserved threads
        // alongside Fireball.
        threadsAllowed = "ON".equalsIgnoreCase(AppContext.getOption("ts_fb_allows_other_threads"));
        if (!threadsAllowed) {
            threadsAllowed = TsLicenseInfo.IsLicensedAtLeastOnce("ts_fb_allows_other_threads");
        }

        if (config.isAdvancedSecurity()) {
            securityLabel.setText("Advanced Security is ON");
        } else {
            securityLabel.setText("Advanced Security is OFF");
        }

        // Warnings are logged once per load and kept for the logs button.
        warnings = config.getWarnings();
        if (warnings.length() > 0) {
            ClientLog.log("TSC.warnings:\n" + warnings);
        }

        // The logs button shows the raw config text, so it appears only when raw text exists.
        logsButton.setVisible(this.config.raw != null);

        dataGenLabel.setToolTipText("Total TS Cores: " + config.getTotalCores() + "  Data Cores Available per TS-Process: " + config.getDataCoresPerProcess());

        // Main Panel : Management Port
        String label = "";
        String newLabel;
        // Example: a dynamic management address that uses a VPN gives "Management Port - Dynamic -
        // Using DHCP - Using VPN to TAS".
        if ("dynamic".equals(config.getMgmtAddressMode())) {
            newLabel = label + " - Dynamic - Using DHCP";
        } else {
            newLabel = label + " - Static";
        }
        if (config.getUsingVpn() != null && config.getUsingVpn()) {
            newLabel = newLabel + " - Using VPN to TAS";
        }
        if (config.getTasHostingVpn() != null && config.getTasHostingVpn()) {
            newLabel = newLabel + " - is TAS hosting VPN";
        }
        mgmtPortLabel.setText("Management Port" + newLabel);

        String newTimeSync = config.getTimeSync();
        // Any non-empty time sync other than "ntp" is treated as PTP; within PTP only "ethernet"
        // selects Ethernet transport, and an unknown IP mode falls back to multicast.
        if (newTimeSync != null && newTimeSync.length() != 0) {
            if ("ntp".equals(newTimeSync)) {
                ntpEnabled = true;
                ntpRadio.setSelected(true);
            } else {
                ntpEnabled = true;
                ptpRadio.setSelected(true);
                if (!"ethernet".equals(config.getPtpTransport())) {
                    ptpIpv4Radio.setSelected(true);
                    String mode = config.getPtpIpMode();
                    if (!"multicast".equals(mode)) {
                        if ("unicast".equals(mode)) {
                            ptpUnicastRadio.setSelected(true);
                            ptpMasterField.setText(config.getPtpMasterIp());
                        } else if ("hybrid".equals(mode)) {
                            ptpHybridRadio.setSelected(true);
                        } else {
                            ptpMulticastRadio.setSelected(true);
                        }
                    } else {
                        ptpMulticastRadio.setSelected(true);
                    }
                } else {
                    ptpEthernetRadio.setSelected(true);
                }
            }
        } else {
            // No time sync mode: the PTP section and NTP radio are hidden just below.
            ntpEnabled = false;
        }
        // Runs after the radios are set so the PTP option controls follow the selection.
        updateEnabledStates();
        ptpSection.setVisible(ntpEnabled);
        ntpRadio.setVisible(ntpEnabled);

        if (config.getVersion() != null && config.getVersion().length() > 0) {
            versionLabel.setText(" Version: " + config.getVersion());
        } else {
            versionLabel.setText(" Version: Unknown");
        }

        configNameField.setValue(config.getName());
        // Restore is offered only when a backup file name was given.
        restoreButton.setEnabled(simpleName.length() > 0);

        // Example: platform "vm" with an empty OS shows "vm / ".
        String s = "";
        if (config.getPlatform().length() > 0) {
            s = config.getPlatform();
        }
        s += " / ";
        if (config.getOs().length() > 0) {
            s += config.getOs();
        }
        platformField.setText(s);

        // A positive proxy port checks the box and shows the port; 0 or less shows 9998 and
        // disables the field, and a negative port also disables the checkbox below.
        tasPortCheck.setSelected(config.getProxyPort() > 0);
        if (config.getProxyPort() > 0) {
            tasPortField.setValue((long) config.getProxyPort());
        } else {
            tasPortField.setValue(9998L);
            tasPortField.setEnabled(false);
        }
        remoteTestCheck.setEnabled(config.getRemoteTestMode() != null && remoteTestCheck.isSelected());
        if (remoteTestCheck.isEnabled()) {
            remoteTestCheck.setSelected(config.getRemoteTestMode());
        } else {
            remoteTestCheck.setVisible(false);
        }
        // The TAS port option is locked when the config marks it unavailable with a negative port
        // or remote test mode is selected.
        if (config.getProxyPort() < 0 || remoteTestCheck.isSelected()) {
            tasPortCheck.setEnabled(false);
        }

        String bFile = "";
        if (restoreButton.isEnabled()) {
            bFile = "Backup file created: " + simpleName;
        }
        backupFileLabel.setText(bFile);
        backupFileLabel.setVisible(bFile.length() > 0);

        // Items run from "1" to data cores minus one, e.g. 4 data cores give "1", "2" and "3"; no
        // items are added when reserving Fireball cores is unsupported.
        fireballCoresCombo.removeAllItems();
        boolean fireballReserveSupported = config.getReserveFireballCores() != null && config.getDataCoresPerProcess() != null;
        if (config.getDataCoresPerProcess() != null && fireballReserveSupported) {
            for (int i = 1; i < config.getDataCoresPerProcess().intValue(); i++) {
                fireballCoresCombo.addItem(String.valueOf(i));
            }
        }

        // All thread model controls start disabled with Legacy selected, and only the supported
        // models are enabled below.
        dataGenLabel.setEnabled(false);
        legacyRadio.setEnabled(false);
        fireballRadio.setEnabled(false);
        processesButton.setEnabled(false);
        maxRadio.setEnabled(false);
        legacyRadio.setSelected(true);
        String aCurrent = config.getThreadModel();
        // Cleared on every load and refilled only from a V1_FB3_ entry in the supported list.
        fireballSelection = "";
        if (aCurrent != null && aCurrent.length() != 0) {
            dataGenLabel.setEnabled(true);
            fireballRadio.setToolTipText(Strings.InHtml("Fireball enabled when TS has 1 TS-Processes<br>otherwise will revert to Max after registration"));
            // An empty supported list enables Legacy and Max only.
            if (config.getSupportedThreadModels().size() > 0) {
                Iterator iterator = config.getSupportedThreadModels().iterator();
                while (iterator.hasNext()) {
                    String aSupported = (String) iterator.next();
                    ClientLog.log("TSC.THRMODEL Supported:  " + aSupported);
                    if ("V0".equals(aSupported.trim())) {
                        legacyRadio.setEnabled(true);
                    } else if ("V1".equals(aSupported.trim())) {
                        maxRadio.setEnabled(true);
                    } else if ("V1_FB3".equals(aSupported.trim())) {
                        fireballRadio.setEnabled(true);
                    } else if (aSupported.trim().startsWith("V1_FB3_")) {
                        // The process limit follows the "V1_FB3_" prefix
                        fireballProcessCount = Short.parseShort(aSupported.substring(5 + 2));
                        // Example: current model "V1_FB3/0/3" gives selection "3/0/3", and
                        // "V1_FB3" gives "3"; any other model also gives "3".
                        if (aCurrent.startsWith("V1_FB") && aCurrent.length() > 5) {
                            fireballSelection = aCurrent.substring(5);
                        } else {
                            fireballSelection = "3";
                        }
                        fireballRadio.setToolTipText(Strings.InHtml("Fireball enabled when TS has up to " + fireballProcessCount
                                + " TS-Processes<br>otherwise will revert to Max after registration"));
                        ClientLog.log("TSC.FBPP:  " + fireballProcessCount + ":" + fireballSelection);
                    }
                }
            } else {
                legacyRadio.setEnabled(true);
                maxRadio.setEnabled(true);
                fireballRadio.setToolTipText("Fireball not supported");
            }
            // Selects the radio matching the current model, ignoring case; other models starting
            // with V1_FB select Fireball only when a process count was found.
            if ("V0".equalsIgnoreCase(aCurrent)) {
                legacyRadio.setSelected(true);
            } else if ("V1".equalsIgnoreCase(aCurrent)) {
                maxRadio.setSelected(true);
            } else if ("V1_FB3".equalsIgnoreCase(aCurrent)) {
                fireballRadio.setSelected(true);
                // The Processes button needs at least two processes to choose between.
                if (fireballProcessCount > 1) {
                    processesButton.setEnabled(true);
                }
                // The reserve flag is shown as checked only when reservation is supported and the
                // config has it set to TRUE.
                reserveFireballCheck.setSelected(fireballReserveSupported && Boolean.TRUE == config.getReserveFireballCores());
                fireballCoresCombo.setEnabled(reserveFireballCheck.isEnabled() && reserveFireballCheck.isSelected());
                // A stored count is used only when it is not above the item count, and it is then
                // selected at index count-1.
                if (config.getFireballReservedCores() != null && config.getFireballReservedCores().intValue() > 0
                        && config.getFireballReservedCores().intValue() <= fireballCoresCombo.getItemCount()) {
                    // Example: 2 reserved cores selects item "2" at index 1.
                    fireballCoresCombo.setSelectedIndex(config.getFireballReservedCores().intValue() - 1);
                }
            } else if (fireballProcessCount > 0 && aCurrent.startsWith("V1_FB")) {
                fireballRadio.setSelected(true);
                processesButton.setEnabled(true);
            }
        } else {
            dataGenLabel.setEnabled(false);
            legacyRadio.setSelected(true);
            fireballRadio.setToolTipText("Fireball not supported");
        }

        // Country controls show only when the snapshot has a country code; the combo then selects
        // the entry with the matching name and keeps its previous selection when none matches.
        countryCombo.setVisible(this.config.getCountryCode().length() > 0);
        countryButton.setVisible(countryCombo.isVisible());
        countryLabel.setVisible(countryCombo.isVisible());
        for (int i = 0; i < TsConfigInfo.COUNTRY_CODES.length; i++) {
            if (TsConfigInfo.COUNTRY_CODES[i].name.equals(this.config.getCountryCode())) {
                countryCombo.setSelectedIndex(i);
                break;
            }
        }
        // Levels 1 to 10 map to indices 0 to 9, e.g. level 3 selects index 2.
        if (this.config.getUeInfoLevel() > 0 && this.config.getUeInfoLevel() <= ueInfoLevels.length) {
            ueInfoCombo.setSelectedIndex(this.config.getUeInfoLevel() - 1);
            ueInfoCombo.setEnabled(true);
            ueInfoLabel.setEnabled(true);
        } else {
            ueInfoCombo.setEnabled(false);
            ueInfoLabel.setEnabled(false);
        }

        // Uses the same slot layout that applyToConfig writes for the management port.
        final String[] ifaceData = config.getMgmtPort();
        interfaceField.setText(ifaceData[0].toString());
        ipField.setText(ifaceData[1].toString());
        ipv6GatewayField.setText(ifaceData[10].toString());
        hostnameField.setText(ifaceData[4].toString());
        gatewayField.setText(ifaceData[3].toString());
        maskField.setText(ifaceData[2].toString());
        mtuField.setText(ifaceData[11].toString());
        autoNegotiateCheck.setSelected(Boolean.valueOf(ifaceData[7].toString()));
        // Refills the speed and duplex combos before the stored values are selected; with
        // auto-negotiation on they stay empty and the selections have no effect.
        refreshSpeedDuplex();
        speedCombo.setSelectedItem(ifaceData[8]);
        duplexCombo.setSelectedItem(ifaceData[9]);

        final String[] altData = config.getAltIpv4();
        // Alternate IPv4 fields are set only from an array of at least five slots; otherwise they
        // keep their earlier text.
        if (altData != null && altData.length >= 5) {
            altIpv4NameField.setText(altData[0].toString());
            altIpv4Field.setText(altData[1].toString());
            altMaskField.setText(altData[2].toString());
            altGatewayField.setText(altData[3].toString());
        }

        final String[] poolData = config.getLocalPool();
        // A null local pool hides the panel and clears the fields, so applyToConfig then sees
        // empty pool text and skips the pool checks.
        if (poolData == null) {
            poolPanel.setVisible(false);
            poolIpField.setText("");
            poolCountField.setText("");
            poolIpV6Field.setText("");
            poolCountV6Field.setText("");
        } else {
            poolPanel.setVisible(true);
            poolIpField.setText(poolData[0].toString());
            poolCountField.setText(poolData[1].toString());
            poolIpV6Field.setText(poolData[2].toString());
            poolCountV6Field.setText(poolData[3].toString());
        }

        // The NTP panel loads its own fields from the same config.
        ntpPanel.loadConfig(config);

        // Puts back every interface column removed by an earlier load before this load decides
        // which ones to remove.
        resetColumns(interfaceTable, interfaceTableColumns);
        // The Boolean type determines how a column is displayed - checkbox vs plain text
        boolean removeDhcpColumn = true;
        boolean showHybridColumn = false;
        final ArrayList interfaces = config.getInterfaces();
        int l3 = interfaces.size();
        interfaceModel.setRowCount(l3);
        rowLocked = new Boolean[l3];
        for (int i = 0; i < l3; i++) {
            final String[] ifData = (String[]) interfaces.get(i);
            interfaceModel.setValueAt(ifData[0], i, 0);
            interfaceModel.setValueAt(ifData[1], i, 1);
            interfaceModel.setValueAt(ifData[2], i, 2);
            interfaceModel.setValueAt(ifData[3], i, 3);
            interfaceModel.setValueAt(ifData[4], i, 4);
            // When the config has ports, the hybrid text is kept as a string and the DHCP column
            // stays; without ports, a non-empty hybrid value becomes a checkbox and the Hybrid
            // column is shown.
            if (config.getPorts().size() > 0) {
                interfaceModel.setValueAt(ifData[9], i, 5);
                removeDhcpColumn = false;
            } else if (ifData[9].length() > 0) {
                interfaceModel.setValueAt(Boolean.valueOf(ifData[9]), i, 5);
                showHybridColumn = true;
            } else {
                interfaceModel.setValueAt(ifData[9], i, 5);
            }
            rowLocked[i] = Boolean.FALSE;
            // The row is locked only when DHCP is on and enabled on boot is true; see
            // InterfaceTableModel.setValueAt.
            if (ifData[10].length() > 0) {
                Boolean dIP = Boolean.valueOf(ifData[10]);
                interfaceModel.setValueAt(dIP, i, 6);
                rowLocked[i] = dIP && Boolean.valueOf(ifData[5]);
            } else {
                interfaceModel.setValueAt("", i, 6);
            }
            // Any value not starting with "false", including an empty one, shows Auto as checked.
            if (ifData[6].startsWith("false")) {
                interfaceModel.setValueAt(Boolean.FALSE, i, 7);
            } else {
                interfaceModel.setValueAt(Boolean.TRUE, i, 7);
            }

            if (ifData[5].length() == 0) {
                interfaceModel.setValueAt(null, i, 8);
            } else {
                interfaceModel.setValueAt(Boolean.valueOf(ifData[5]), i, 8);
            }

            // The filler column always holds an empty string.
            interfaceModel.setValueAt("", i, 9);
        }

        final TableColumnModel cm = interfaceTable.getColumnModel();
        // Column 6 is removed before column 5 so that removing it does not shift the index of
        // column 5.
        if (removeDhcpColumn) {
            cm.removeColumn(cm.getColumn(6));
        }
        if (!showHybridColumn) {
            cm.removeColumn(cm.getColumn(5));
        }

        // Keeps HYBRID_TYPES when the config lists no types of its own.
        if (config.getHybridTypes().size() > 0) {
            hybridTypeCombo.removeAllItems();
            for (String typeName : config.getHybridTypes()) {
                hybridTypeCombo.addItem(typeName);
            }
        }

        boolean showSupported = false;
        boolean showDisableV6 = false;
        boolean showPromiscuous = false;
        boolean showHybrid = false;
        boolean showHybridType = false;
        final ArrayList ports = config.getPorts();
        l3 = ports.size();
        resetColumns(portTable, portTableColumns);
        // loading makes PortTableModel.setValueAt skip its hybrid-type sharing while rows are
        // filled and only remember the last non-empty type.
        portModel.loading = true;
        portModel.setRowCount(l3);
        for (int i = 0; i < l3; i++) {
            final String[] ifData = (String[]) ports.get(i);
            portModel.setValueAt(ifData[0], i, 0);
            if (ifData[1].length() > 0) {
                portModel.setValueAt(Boolean.valueOf(ifData[1]), i, 1);
                showHybrid = true;
            } else {
                portModel.setValueAt(ifData[1], i, 1);
            }
            // Hybrid Type is shown when any port has a non-null type.
            if (ifData[6] != null) {
                showHybridType = true;
            }
            portModel.setValueAt(ifData[6], i, 2);

            if (ifData[2].length() > 0) {
                portModel.setValueAt(Boolean.valueOf(ifData[2]), i, 3);
                showPromiscuous = true;
            } else {
                portModel.setValueAt(ifData[2], i, 3);
            }
            // Default VLAN ID text, replaced by the stored IDs for ports that support VLANs.
            portModel.setValueAt("N/A", i, 5);
            if (ifData[3].length() > 0) {
                if (DataUtil.TRUE.equals(ifData[3])) {
                    // Supported
                    showSupported = true;
                    portModel.setValueAt("Supported", i, 4);
                    portModel.setValueAt(ifData[4], i, 5);
                } else {
                    // Not supported
                    portModel.setValueAt("N/A", i, 4);
                }
            } else {
                // Unknown if supported
                portModel.setValueAt(ifData[3], i, 4);
            }
            if (ifData[5].length() > 0) {
                portModel.setValueAt(Boolean.valueOf(ifData[5]), i, 6);
                showDisableV6 = true;
            } else {
                portModel.setValueAt(ifData[5], i, 6);
            }
            portModel.setValueAt("", i, 7);
        }
        portModel.loading = false;

        // Columns without values are removed rather than hidden
        TableColumnModel cm2 = portTable.getColumnModel();
        // Removed from the highest index down so each getColumn index still names the intended
        // column, e.g. dropping 6 first leaves 5 and 4 where they were.
        if (!showDisableV6) {
            cm2.removeColumn(cm2.getColumn(6));
        }
        if (!showSupported) {
            cm2.removeColumn(cm2.getColumn(5)); // VLAN ID Ranges
            cm2.removeColumn(cm2.getColumn(4)); // VLANs
        }
        if (!showPromiscuous) {
            cm2.removeColumn(cm2.getColumn(3)); // Promiscuous
        }
        if (!showHybrid) {
            cm2.removeColumn(cm2.getColumn(2)); // Hybrid Type
            cm2.removeColumn(cm2.getColumn(1)); // Hybrid
        } else if (!showHybridType) {
            cm2.removeColumn(cm2.getColumn(2));
        }

        // The checkbox is shown only when the config has a limit-MTU value, and then reflects it.
        limitMtuCheck.setVisible(config.getLimitMtu2k() != null);
        if (limitMtuCheck.isVisible()) {
            limitMtuCheck.setSelected(config.getLimitMtu2k());
        }

        final ArrayList cards = config.getCards();
        l3 = cards.size();
        cardModel.setRowCount(l3);
        for (int i = 0; i < l3; i++) {
            final String[] cardData = (String[]) cards.get(i);
            cardModel.setValueAt(cardData[0], i, 0);
            cardModel.setValueAt(cardData[2], i, 1);
            cardModel.setValueAt(cardData[3], i, 2);
            // MU-MIMO: "true" and "false" become checkbox values, anything else becomes "N/A",
            // which CardTableModel keeps read-only.
            if ("true".equals(cardData[4])) {
                cardModel.setValueAt(Boolean.TRUE, i, 3);
            } else if ("false".equals(cardData[4])) {
                cardModel.setValueAt(Boolean.FALSE, i, 3);
            } else {
                cardModel.setValueAt("N/A", i, 3);
            }
            // Stores the card flag in the hidden column 5 that applyToConfig writes back to slot
            // 1.
            cardModel.setValueAt(Boolean.valueOf(cardData[1]), i, 5);
            cardModel.setValueAt("", i, 4);
        }

        final ArrayList adapters = config.getAdapters();
        l3 = adapters.size();
        adapterModel.setRowCount(l3);
        for (int i = 0; i < l3; i++) {
            final String[] adapterData = (String[]) adapters.get(i);
            adapterModel.setValueAt(adapterData[0], i, 0);
            // Column 1 (Port) shows adapterData[3] and column 3 shows adapterData[4]; the table
            // indices differ from the array indices.
            adapterModel.setValueAt(adapterData[3], i, 1);
            adapterModel.setValueAt(adapterData[2], i, 2);
            adapterModel.setValueAt(adapterData[4], i, 3);
            adapterModel.setValueAt(adapterData[5], i, 4);
            adapterModel.setValueAt(Boolean.valueOf(adapterData[1]), i, 5);
            adapterModel.setValueAt("", i, 6);
        }

        final ArrayList routes = config.getStaticRoutes();
        l3 = routes.size();
        // Replaces the initial single route row with the config's routes.
        routeModel.setRowCount(l3);
        for (int i = 0; i < l3; i++) {
            final Object[] routeData = (Object[]) routes.get(i);
            routeModel.setValueAt(routeData[0], i, 0);
            routeModel.setValueAt(routeData[2], i, 2);
            routeModel.setValueAt(routeData[1], i, 1);
        }

        // A DNS-resolved TAS shows hostname, IP and description and widens both labels to 140 so
        // the two fields line up; otherwise both labels use 120.
        if ("dynamic".equals(config.getTasAddressMode())) {
            tasIpLabel.setPreferredSize(new Dimension(140, 20));
            tasIpLabel.setText("TAS resolved by DNS:");
            tasIpField.setText(config.getTasHostname() + "/" + config.getTasIp() + " " + AppContext.getTasDescription());
            platformLabel.setPreferredSize(new Dimension(140, 20));
        } else {
            tasIpLabel.setPreferredSize(new Dimension(120, 20));
            tasIpLabel.setText("TAS IP Address: ");
            tasIpField.setText(config.getTasIp());
            platformLabel.setPreferredSize(new Dimension(120, 20));
        }

        // The mode comes from TsConfigInfo.getIpsecMode(); the tab is added at most once per
        // frame.
        if (TsConfigInfo.getIpsecMode() != null) {
            if (!ipsecTabAdded) {
                tabs.add(ipsecTab, "IPSec");
                ipsecTabAdded = true;
            }
            if (TsConfigInfo.IPSEC_MODES[1].equals(TsConfigInfo.getIpsecMode())) {
                ipsecModeCombo.setSelectedIndex(1);
            } else {
                ipsecModeCombo.setSelectedIndex(0);
            }
        }

        // Reservation controls are rebuilt only when the config has a POLQA setting; DSP is
        // offered as a second option only if present, and when both are set DSP is the one
        // selected.
        if (config.getReservePolqa() != null) {
            reserveResourcesCombo.removeAllItems();
            reserveResourcesCombo.addItem(reserveOptions[0]);
            boolean reserveDsp = false;
            if (config.getReserveDsp() != null) {
                reserveResourcesCombo.addItem(reserveOptions[1]);
                reserveDsp = config.getReserveDsp();
            }
            reserveResourcesCombo.updateUI();
            reserveResourcesCheck.setSelected(config.getReservePolqa() || reserveDsp);
            if (reserveResourcesCheck.isSelected()) {
                if (reserveDsp) {
                    reserveResourcesCombo.setSelectedItem(reserveOptions[1]);
                } else {
                    reserveResourcesCombo.setSelectedItem(reserveOptions[0]);
                }
            }
            // External app cores: the combo lists 1 to getMaxExtAppsCores(), e.g. a stored 2 with
            // a maximum of 4 selects index 1, and a stored count above the maximum selects the
            // first item.
            int c = 0;
            if (config.getExtAppsCores() != null) {
                c = config.getExtAppsCores();
            }
            reserveExtAppsCheck.setSelected(c > 0);
            extAppsCoresCombo.removeAllItems();
            for (int i = 1; i <= config.getMaxExtAppsCores(); i++) {
                extAppsCoresCombo.addItem(String.valueOf(i));
            }
            if (reserveExtAppsCheck.isSelected()) {
                if (c <= config.getMaxExtAppsCores()) {
                    extAppsCoresCombo.setSelectedIndex(c - 1);
                } else {
                    extAppsCoresCombo.setSelectedIndex(0);
                }
            }
        }
        // While Fireball is selected, the reserve options stay enabled only when threadsAllowed is
        // true.
        reserveResourcesCheck.setEnabled(this.config.getReservePolqa() != null && (!fireballRadio.isSelected() || threadsAllowed));
        reserveResourcesCombo.setEnabled(reserveResourcesCheck.isSelected() && reserveResourcesCheck.isEnabled());
        reserveExtAppsCheck.setEnabled(this.config.getExtAppsCores() != null && (!fireballRadio.isSelected() || threadsAllowed));
        extAppsCoresCombo.setEnabled(reserveExtAppsCheck.isSelected() && reserveExtAppsCheck.isEnabled());
        // Reserving Fireball cores needs support in the config, Fireball selected, at least one
        // core item and no per-process selection (length below 2).
        reserveFireballCheck.setEnabled(fireballReserveSupported && fireballRadio.isSelected() && fireballCoresCombo.getItemCount() > 0 && fireballSelection.length() < 2);
        fireballCoresCombo.setEnabled(reserveFireballCheck.isEnabled() && reserveFireballCheck.isSelected());

        // Tab 1 shows the DPDK version, e.g. version 2 gives "Other Ethernet DPDK-2".
        if (config.getDpdkVersion() > 0) {
            tabs.setTitleAt(1, "Other Ethernet DPDK-" + config.getDpdkVersion());
            dpdkLabel.setVisible(true);
            dpdkLabel.setText(" DPDK Enabled V-" + config.getDpdkVersion() + "   ");
        } else {
            tabs.setTitleAt(1, "Other Ethernet");
            dpdkLabel.setVisible(false);
        }

        // Without ports the split pane is taken out and the interface table fills the panel by
        // itself.
        if (portModel.getRowCount() == 0) {
            splitPanel.removeAll();
            splitPane.removeAll();
            splitPanel.add(interfaceScroll, "Center");
        } else {
            splitPane.setDividerLocation(0.66);
        }
        splitPanel.validate();
        // A synthetic event whose source matches no control runs the last else branch of
        // actionPerformed, which recomputes the dependent enable states for the loaded values.
        actionPerformed(new ActionEvent("", 0, "updateDisplay"));
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == refreshButton) {
            ClientLog.log("TSC.refresh");
            TsConfigInfo current = new TsConfigInfo();
            // Unapplied edits are found by applying the widgets to a fresh config and comparing it
            // with the snapshot; a validation error also counts as a change and leads to the
            // confirmation.
            if (null == applyToConfig(current) && config.equals(current)) {
                actions.refresh();
            } else {
                // The diff is only logged and does not change what happens next.
                String changes = config.diff(current);
                if (changes != null && changes.length() > 0) {
                    ClientLog.log("TSC.Changed: " + changes);
                }
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                        "Configuration was changed without applying\nAre you sure you want to refresh a new one?",
                        "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
                    actions.refresh();
                }
            }
        } else if (source == openButton) {
            ClientLog.log("TSC.open");
            TsConfigInfo current = new TsConfigInfo();
            if (null == applyToConfig(current) && config.equals(current)) {
                actions.open();
            } else if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                    "Configuration was changed without applying\nAre you sure you want to open a new one?",
                    "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
                actions.open();
            }
        } else if (source == applyButton) {
            ClientLog.log("TSC.apply");
            boolean dhcpTestServers = false;
            boolean optionOn = "ON".equals(AppContext.getOption("dchp_test_servers"));
            // The cached dhcp_test_servers value, when present, decides; the client option is used
            // only when the cache has no value.
            String value = ConfigInfoCache.getInstance().getValue("dhcp_test_servers");
            if (value != null) {
                dhcpTestServers = "ON".equalsIgnoreCase(value);
            } else if (optionOn) {
                dhcpTestServers = true;
            }
            // Container servers are warned when the name differs from the hostname, when the DHCP
            // option is off, or both; other servers are warned only when the option is on and the
            // names differ.
            if ("container".equalsIgnoreCase(config.getPlatform())) {
                if (!config.getHostname().equals(tsInfo.getName())) {
                    if (dhcpTestServers) {
                        Dialogs.ShowWarningDialog(this,
                                "A Container TS is expected to use DHCP/Discovery and the TS Name must match the TS Hostname, but does not");
                    } else {
                        Dialogs.ShowWarningDialog(this,
                                "Two Warnings:\n\nA Container TS is expected to use DHCP/Discovery and the TS Name must match the TS Hostname, but does not\nA Container TS is expected to use DHCP/Discovery and the TAS dhcp_test_servers option is not turned on");
                    }
                } else if (!dhcpTestServers) {
                    Dialogs.ShowWarningDialog(this,
                            "A Container TS is expected to use DHCP/Discovery and the TAS dhcp_test_servers option is not turned on");
                }
            } else if (dhcpTestServers && !config.getHostname().equals(tsInfo.getName())) {
                Dialogs.ShowWarningDialog(this,
                        "The TAS dhcp_test_servers option is turned on so the TS Name must match the TS Hostname, but does not");
            }
            // The license notice is offered on the first Apply with reserved resources or Fireball
            // selected; afterwards showLicenseWarning stays false for this frame.
            if (reserveResourcesCheck.isSelected() || fireballRadio.isSelected()) {
                if (showLicenseWarning) {
                    ConfirmDialogs.showOnce(this, "Information",
                            "<html>You have enabled POLQA/VMAF/IVR, DSP, EXT APPs or Fireball on the test server.  These features are<br/>also controlled by license or other TS Administration settings.  If the test server is not<br/>licensed for these features, or for example, not provisioned with the correct number of processes,<br/>when the TS registers with the TAS, these features will be automatically disabled.  Pay attention<br/>to your TS Administration General tab for indications if your features are enabled.<br/><br/>For example, if you have enabled Fireball and POLQA/VMAF/IVR, but are not licensed for Fireball, when<br/>the test server registers Fireball will be disabled and only Max Mode with POLQA/VMAF/IVR will enabled.<br/>If you had enabled Fireball without Reserving (extra) Resources, and are not license for Fireball,<br/>when the test server registers Fireball will be disabled and Max Mode will be in effect.<br/><br/><b>Read the Help or contact Support for more information</b><br/> </html>",
                            "TsCfg.LicWarn");
                }
                showLicenseWarning = false;
            }
            // None of the warnings above stops the apply; the action always runs.
            actions.apply();
        } else if (source == closeButton) {
            ClientLog.log("TSC.close");
            if (reserveResourcesCheck.isSelected() || fireballRadio.isSelected()) {
                if (showLicenseWarning) {
                    ConfirmDialogs.showOnce(this, "Information",
                            "<html>You have enabled POLQA/VMAF/IVR, DSP, EXT APPs or Fireball on the test server.  These features are<br/>also controlled by license or other TS Administration settings.  If the test server is not<br/>licensed for these features, or for example, not provisioned with the correct number of processes,<br/>when the TS registers with the TAS, these features will be automatically disabled.  Pay attention<br/>to your TS Administration General tab for indications if your features are enabled.<br/><br/>For example, if you have enabled Fireball and POLQA/VMAF/IVR, but are not licensed for Fireball, when<br/>the test server registers Fireball will be disabled and only Max Mode with POLQA/VMAF/IVR will enabled.<br/>If you had enabled Fireball without Reserving (extra) Resources, and are not license for Fireball,<br/>when the test server registers Fireball will be disabled and Max Mode will be in effect.<br/><br/><b>Read the Help or contact Support for more information</b><br/> </html>",
                            "TsCfg.LicWarn");
                }
                showLicenseWarning = false;
            }
            // Same change check as Refresh and Open, but here the validation error is also logged
            // and the original raw text is logged with the diff.
            TsConfigInfo current = new TsConfigInfo();
            String error = applyToConfig(current);
            if (error != null || !config.equals(current)) {
                if (error != null) {
                    ClientLog.log("TSC.ValidationError: " + error);
                }
                String changes = config.diff(current);
                if (changes != null && changes.length() > 0) {
                    ClientLog.log("TSC.Changed: " + changes);
                    ClientLog.log("TSC.Original:\n" + config.raw);
                }
                // A closing session closes without asking.
                if (MainMenu.getSession().isClosing() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                        "Configuration was changed without applying\nAre you sure you want to close?", "Confirmation",
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) {
                    actions.close();
                }
            } else {
                actions.close();
            }
        } else if (source == addRouteButton) {
            ClientLog.log("TSC.addStaticRoute");
            // New routes start with empty strings, which applyToConfig's trim and empty-field
            // checks then catch.
            routeModel.addRow(new Object[]{"", "", ""});
        } else if (source == deleteRouteButton) {
            // Commits an open edit first so the editor is not left on the removed row.
            stopEditing(routesTable);
            // With no selection getSelectedRow returns -1 and nothing is removed.
            if (0 <= routesTable.getSelectedRow()) {
                routeModel.removeRow(routesTable.getSelectedRow());
            }
        } else if (source == backupButton) {
            ClientLog.log("TSC.backup");
            actions.backup();
        } else if (source == restoreButton) {
            ClientLog.log("TSC.restore " + backupFileLabel.getText());
            if (JOptionPane.showConfirmDialog(this,
                    "Do you want to restore the test server from the last backup?\n" + backupFileLabel.getText(),
                    "Restore Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                actions.restore();
            } else {
                ClientLog.log("TSC.restore cancelled");
            }
        } else if (source == ntpPanel.resyncButton) {
            ClientLog.log("TSC.resync");
            actions.resync();
        } else if (source == autoNegotiateCheck) {
            // Toggling auto-negotiation refills and enables the speed and duplex combos, or
            // empties and disables them.
            refreshSpeedDuplex();
        } else if (source == processesButton) {
            ClientLog.log("TSC.FBSelector " + fireballProcessCount + ":"
                    + (fireballSelection.length() == 0 ? "ALL" : fireballSelection));
            // Label shown for processes not using Fireball, e.g. "Max Mode + DSP" or "Max Mode
            // only".
            String msg = "Max Mode";
            if (reserveResourcesCheck.isSelected()) {
                if (reserveResourcesCombo.getSelectedItem() == reserveOptions[0]) {
                    msg = msg + " + " + reserveResourcesCombo.getSelectedItem();
                } else if (reserveResourcesCombo.getSelectedItem() == reserveOptions[1]) {
                    msg = msg + " + DSP";
                }
            } else {
                msg = msg + " only";
            }
            DefaultListModel<FireballProcess> model = new DefaultListModel<>();
            Set<String> processNames = new TreeSet<>();
            // An empty or one-character selection means every process uses Fireball, so every
            // entry starts enabled.
            if (fireballSelection.length() <= 1) {
                for (int i = 0; i < fireballProcessCount; i++) {
                    String name = "Process-" + i;
                    processNames.add(name);
                    FireballProcess process = new FireballProcess(name, msg);
                    model.addElement(process);
                    process.fireball = true;
                }
            } else {
                // "3" marks a Fireball process, one entry per process separated by "/"
                String[] selections = fireballSelection.split("/");
                for (int i = 0; i < fireballProcessCount; i++) {
                    String name = "Process-" + i;
                    processNames.add(name);
                    FireballProcess process = new FireballProcess(name, msg);
                    if (selections.length > i) {
                        process.fireball = "3".equals(selections[i]);
                    }
                    model.addElement(process);
                }
            }
            JList<FireballProcess> list = new JList<>(model);
            list.setCellRenderer(new FireballProcessRenderer());
            // Mouse handling for the list is delegated to FireballProcessToggler.
            list.addMouseListener(new FireballProcessToggler(this, list, model));
            fireballSelection.split("/");
            JScrollPane pane = new JScrollPane();
            pane.setViewportView(list);
            pane.setPreferredSize(new Dimension(50, 125));
            // Nothing changes on Cancel; on OK the flags of the list entries are read back.
            if (JOptionPane.showConfirmDialog(processesButton, pane, "Enable Fireball Per Process",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                boolean anyDisabled = false;
                boolean anyEnabled = false;
                String selection = "";
                // Rebuilds the selection, e.g. three processes with only the middle one off give
                // "3/0/3".
                for (int i = 0; i < model.size(); i++) {
                    if (selection.length() > 0) {
                        selection = selection + "/";
                    }
                    FireballProcess process = model.elementAt(i);
                    if (process.fireball) {
                        selection = selection + "3";
                        anyEnabled = true;
                    } else {
                        anyDisabled = true;
                        selection = selection + "0";
                    }
                }
                // A mixed selection is kept; all enabled or all disabled resets it to empty.
                if (anyDisabled && anyEnabled) {
                    fireballSelection = selection;
                } else {
                    fireballSelection = "";
                }
                ClientLog.log("TSC.FBSelector OK " + (fireballSelection.length() == 0 ? "ALL" : fireballSelection));
                // Re-dispatches with reserveFireballCheck as the source; that source has no branch
                // of its own, so the last else branch recomputes the enable states for the new
                // selection.
                actionPerformed(new ActionEvent(reserveFireballCheck, 0, ""));
            } else {
                ClientLog.log("TSC.FBSelector Cancelled");
            }
        } else if (source == countryButton) {
            // Builds a read-only two-column table of every country code and its description for
            // picking a code.
            Object[][] rows = new Object[TsConfigInfo.COUNTRY_CODES.length][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new String[]{TsConfigInfo.COUNTRY_CODES[i].name, TsConfigInfo.COUNTRY_CODES[i].value};
            }
            DefaultTableModel model = new DefaultTableModel(rows, new Object[]{"Code", "Authority/Channels/Frequencies"});
            JTable table = new JTable(model) {
                @Override
                public final boolean isCellEditable(int row, int col) {
                    return false;
                }

                @Override
                public final TableCellRenderer getCellRenderer(int row, int col) {
                    return cellRenderer;
                }
            };
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(55);
            JScrollPane pane = new JScrollPane();
            pane.setViewportView(table);
            // The picker starts with the combo's current entry selected and scrolled into view.
            table.setRowSelectionInterval(countryCombo.getSelectedIndex(), countryCombo.getSelectedIndex());
            table.scrollRectToVisible(table.getCellRect(countryCombo.getSelectedIndex(), 0, true));
            // Only a TRUE result counts as OK, and exactly one row must be selected before the
            // combo changes.
            if (Boolean.TRUE == Dialogs.ShowOkCancelInput(this, pane, "Select Country Code", null)
                    && table.getSelectedRowCount() == 1) {
                countryCombo.setSelectedIndex(table.getSelectedRow());
            }
        } else if (reserveResourcesCheck == source) {
            // Recomputes after a click; checking the box enables its combo, unchecking disables
            // it.
            reserveResourcesCheck.setEnabled(config.getReservePolqa() != null && (!fireballRadio.isSelected() || threadsAllowed));
            reserveResourcesCombo.setEnabled(reserveResourcesCheck.isSelected() && reserveResourcesCheck.isEnabled());
        } else if (reserveExtAppsCheck == source) {
            reserveExtAppsCheck.setEnabled(config.getExtAppsCores() != null && (!fireballRadio.isSelected() || threadsAllowed));
            extAppsCoresCombo.setEnabled(reserveExtAppsCheck.isSelected() && reserveExtAppsCheck.isEnabled());
        } else if (logsButton == source) {
            JScrollPane pane = new SSEJScrollPane();
            JTextArea area = new JTextArea();
            area.setEditable(false);
            pane.getViewport().add(area);
            // Warnings, if any, are placed above the raw config text.
            String text = config.raw;
            if (warnings != null && warnings.length() > 0) {
                text = warnings + "\n\n.tsConfig: \n" + text;
            }
            area.setText(text);
            pane.setPreferredSize(new Dimension(650, 700));
            Dialogs.ShowInfoDialog(this, pane, ".tsConfig");
        } else {
            // Default branch for radio buttons, other checkboxes and synthetic events: recomputes
            // every dependent enable state from the current selections.
            reserveResourcesCheck.setEnabled(config.getReservePolqa() != null && (!fireballRadio.isSelected() || threadsAllowed));
            reserveResourcesCombo.setEnabled(reserveResourcesCheck.isSelected() && reserveResourcesCheck.isEnabled());
            reserveExtAppsCheck.setEnabled(config.getExtAppsCores() != null && (!fireballRadio.isSelected() || threadsAllowed));
            extAppsCoresCombo.setEnabled(reserveExtAppsCheck.isSelected() && reserveExtAppsCheck.isEnabled());
            processesButton.setEnabled(fireballRadio.isEnabled() && fireballRadio.isSelected() && fireballProcessCount > 1);
            // The TAS port option needs remote test off and a proxy port that is not negative.
            tasPortCheck.setEnabled(!remoteTestCheck.isSelected() && config.getProxyPort() >= 0);
            tasPortField.setEnabled(tasPortCheck.isSelected() && tasPortCheck.isEnabled() && !remoteTestCheck.isSelected());
            reserveFireballCheck.setEnabled(fireballCoresCombo.getItemCount() > 0 && fireballSelection.length() < 2 && fireballRadio.isSelected());
            // A per-process selection longer than two characters, such as "3/0", also clears the
            // reserve flag.
            if (fireballSelection.length() > 2) {
                reserveFireballCheck.setSelected(false);
            }
            fireballCoresCombo.setEnabled(reserveFireballCheck.isEnabled() && reserveFireballCheck.isSelected() && fireballSelection.length() < 2);
            // Container platforms then lock the pools, UE info, core options and whole tabs on top
            // of the general rules above.
            if ("container".equals(config.getPlatform())) {
                reserveExtAppsCheck.setEnabled(false);
                extAppsCoresCombo.setEnabled(false);
                fireballCoresCombo.setEnabled(false);
                poolIpField.setEnabled(false);
                poolCountField.setEnabled(false);
                poolCountV6Field.setEnabled(false);
                poolIpV6Field.setEnabled(false);
                ueInfoCombo.setEnabled(false);
                SSEJFrame.EnableComps(wifiPanel, false);
                SSEJFrame.EnableComps(otaPanel, false);
                SSEJFrame.EnableComps(timeSyncPanel, false);
                SSEJFrame.EnableComps(routingPanel, false);
                SSEJFrame.EnableComps(mgmtFieldsPanel, false);
            }
        }
        updateEnabledStates();
    }

    /**
     * Chains enable states, each control's flag feeding the next, so e.g. the master IP field is
     * enabled only when PTP, IPv4 transport and unicast are all selected and the platform is not a
     * container.
     */
    private void updateEnabledStates() {
        final boolean notContainer = !"container".equalsIgnoreCase(config.getPlatform());
        final boolean ptpSelected = ptpRadio.isEnabled() && ptpRadio.isSelected();
        ptpTransportLabel.setEnabled(ptpSelected && notContainer);
        ptpIpv4Radio.setEnabled(ptpTransportLabel.isEnabled());
        ptpEthernetRadio.setEnabled(ptpTransportLabel.isEnabled());
        // The NTP panel is enabled exactly when PTP is not, and never on container platforms.
        ntpPanel.setEnabled(!ptpSelected && notContainer);
        ntpPanel.updateEnabledState();
        ptpIpModeLabel.setEnabled(ptpIpv4Radio.isEnabled() && ptpIpv4Radio.isSelected());
        ptpMulticastRadio.setEnabled(ptpIpModeLabel.isEnabled());
        ptpUnicastRadio.setEnabled(ptpIpModeLabel.isEnabled());
        ptpHybridRadio.setEnabled(ptpIpModeLabel.isEnabled());
        ptpMasterLabel.setEnabled(ptpUnicastRadio.isEnabled() && ptpUnicastRadio.isSelected());
        ptpMasterField.setEnabled(ptpMasterLabel.isEnabled());
    }

    /**
     * Both combos are emptied first, so with auto-negotiation on they stay empty and disabled, and
     * applyToConfig then stores empty speed and duplex.
     */
    private void refreshSpeedDuplex() {
        speedCombo.removeAllItems();
        duplexCombo.removeAllItems();
        if (autoNegotiateCheck.isSelected()) {
            speedCombo.setEnabled(false);
            duplexCombo.setEnabled(false);
            return;
        }
        for (int i = 0; i < TsConfigInfo.SPEEDS.length; i++) {
            speedCombo.addItem(TsConfigInfo.SPEEDS[i]);
        }
        for (int i = 0; i < TsConfigInfo.DUPLEX_MODES.length; i++) {
            duplexCombo.addItem(TsConfigInfo.DUPLEX_MODES[i]);
        }
        speedCombo.setEnabled(true);
        duplexCombo.setEnabled(true);
    }

    /**
     * Remembers the table's columns on first use, afterwards restores all of them.
     */
    private static void resetColumns(JTable table, TableColumn[] columns) {
        // A null first slot means the first call: the current view columns are recorded and the
        // table is left as it is.
        if (columns[0] == null) {
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                columns[i] = columnModel.getColumn(i);
            }
            return;
        }
        // Removing every saved column and adding them back in array order restores the full set in
        // its original order.
        for (int i = 0; i < columns.length; i++) {
            TableColumn column = columns[i];
            if (column != null) {
                table.getColumnModel().removeColumn(column);
            }
        }
        for (int i = 0; i < columns.length; i++) {
            table.addColumn(columns[i]);
        }
    }

    /**
     * Only known MU-MIMO cells (Boolean values) are editable.
     */
    final class CardTableModel extends DefaultTableModel {
        public CardTableModel(String[] columns, int rows) {
            // Always starts with no rows; loadConfig sets the row count.
            super(columns, 0);
        }

        @Override
        public final boolean isCellEditable(int row, int col) {
            if (col == 3 && getValueAt(row, col) instanceof Boolean) {
                return true;
            }
            return false;
        }

        @Override
        public final Class getColumnClass(int column) {
            // Columns 3 and 5 report Boolean so JTable renders and edits them as checkboxes; a
            // String in column 3 is drawn by cardTable's renderer instead.
            if (column != 3 && column != 5) {
                return String.class;
            }
            return Boolean.class;
        }
    }

    /**
     * Read-only model whose columns all report String, so Config on Boot shows its Boolean as
     * text.
     */
    final class AdapterTableModel extends DefaultTableModel {
        public AdapterTableModel(String[] columns, int rows) {
            super(columns, 0);
        }

        @Override
        public final boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public final Class getColumnClass(int column) {
            if (column == 5) {
                return String.class;
            }
            return String.class;
        }
    }

    /**
     * Editability depends on each row's content rather than on fixed columns.
     */
    final class InterfaceTableModel extends DefaultTableModel {
        private TsConfigFrame owner;

        public InterfaceTableModel(String[] columnNames, int rows) {
            super(columnNames, 0);
            owner = TsConfigFrame.this;
        }

        @Override
        public final boolean isCellEditable(int row, int col) {
            // The name column and loopback rows (names starting with "lo") are never editable.
            if (col <= 0) {
                return false;
            }
            if (getValueAt(row, 0).toString().startsWith("lo")) {
                return false;
            }
            // Hybrid and DHCP are editable only while they hold a Boolean, whose text has at least
            // four characters; empty text marks them as not applicable.
            if (5 == col && getValueAt(row, col).toString().length() < 3) {
                return false;
            }
            if (6 == col && getValueAt(row, col).toString().length() < 3) {
                return false;
            }
            if (9 <= col) {
                return false;
            }
            // A null Enabled On Boot value stays read-only.
            if (8 == col && getValueAt(row, 8) == null) {
                return false;
            }
            // While DHCP is on, base IP, mask and pool IP are locked, but the number of IPs stays
            // editable.
            if (Boolean.TRUE == getValueAt(row, 6) && (col == 1 || col == 3 || col == 2)) {
                return false;
            }
            return true;
        }

        @Override
        public final Class getColumnClass(int column) {
            // Boolean classes give checkbox rendering and editing for columns 5 to 8.
            if (column != 8 && column != 5 && column != 6 && column != 7) {
                return String.class;
            }
            return Boolean.class;
        }

        @Override
        public final void setValueAt(Object value, int row, int col) {
            super.setValueAt(value, row, col);
            // Applies only to a row loaded as locked, and the flag is cleared so later DHCP
            // toggles leave the addresses alone.
            if (col == 6 && owner.rowLocked[row]) {
                // Base, pool, mask and # of IPs are cleared once DHCP is toggled
                owner.rowLocked[row] = Boolean.FALSE;
                super.setValueAt("", row, 1);
                super.setValueAt("", row, 3);
                super.setValueAt("", row, 2);
                super.setValueAt("", row, 4);
            }
        }
    }

    /**
     * Keeps every hybrid port on one hybrid type when the user edits the table.
     */
    final class PortTableModel extends DefaultTableModel {
        /**
         * Last hybrid type set, given to ports when Hybrid is turned on.
         */
        private String lastHybridType = "";
        /**
         * Set by loadConfig while filling rows, so setValueAt stores values without sharing types
         * across rows.
         */
        boolean loading = false;
        private TsConfigFrame owner;

        public PortTableModel(String[] columnNames, int rows) {
            super(columnNames, 0);
            owner = TsConfigFrame.this;
        }

        @Override
        public final boolean isCellEditable(int row, int col) {
            if (col <= 0) {
                return false;
            }
            if (1 == col) {
                // Container platforms cannot change Hybrid or Hybrid Type.
                if ("container".equals(owner.config.getPlatform())) {
                    return false;
                }
                // Boolean values ("true" or "false") are longer than three characters, so only
                // Boolean cells are editable and empty text is not.
                if (getValueAt(row, col).toString().length() > 3) {
                    return true;
                }
                return false;
            }
            if (2 == col) {
                if ("container".equals(owner.config.getPlatform())) {
                    return false;
                }
                // The type is editable only on hybrid ports that already have a non-null type.
                if (Boolean.TRUE == getValueAt(row, 1) && getValueAt(row, col) != null) {
                    return true;
                }
                return false;
            }
            if (3 == col) {
                if (getValueAt(row, col).toString().length() > 3) {
                    return true;
                }
                return false;
            }
            if (4 == col) {
                return false;
            }
            if (5 == col && Boolean.TRUE != getValueAt(row, col - 1)) {
                return true;
            }
            if (6 == col) {
                if (getValueAt(row, col).toString().length() > 3) {
                    return true;
                }
                return false;
            }
            if (9 <= col) {
                return false;
            }
            return true;
        }

        @Override
        public final Class getColumnClass(int column) {
            if (column != 1 && column != 3 && column != 4 && column != 6) {
                return String.class;
            }
            return Boolean.class;
        }

        @Override
        public final void setValueAt(Object value, int row, int col) {
            super.setValueAt(value, row, col);
            // During loading only the value is stored and the last non-empty type remembered.
            if (loading) {
                if (col == 2 && value != null && value.toString().length() > 0) {
                    lastHybridType = value.toString();
                }
                return;
            }
            // All hybrid ports share the same hybrid type
            if (col == 2) {
                // A type chosen on one row is copied to every hybrid row, e.g. choosing "A" on one
                // port sets "A" on every port whose Hybrid is TRUE.
                for (int i = 0; i < getRowCount(); i++) {
                    if (Boolean.TRUE == getValueAt(i, 1)) {
                        super.setValueAt(value, i, col);
                    }
                }
                lastHybridType = value.toString();
                // Fires a full data change because other rows changed as well.
                fireTableDataChanged();
                return;
            }
            if (col == 1) {
                // Turning Hybrid on gives every hybrid row, the new one included, the last used
                // type; turning it off empties this row's type.
                if (Boolean.TRUE == value) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (Boolean.TRUE == getValueAt(i, 1)) {
                            super.setValueAt(lastHybridType, i, 2);
                        }
                    }
                    fireTableDataChanged();
                    return;
                }
                super.setValueAt("", row, 2);
            }
        }
    }

    /**
     * Callbacks for operations this frame triggers but does not perform itself; actionPerformed
     * calls them after its checks and confirmations.
     */
    interface TsConfigActions {
        void refresh();

        void apply();

        void open();

        void close();

        void resync();

        void backup();

        void restore();
    }

    /**
     * One entry of the Processes dialog; its fireball flag is read back to build
     * fireballSelection.
     */
    final class FireballProcess {
        private final String name;
        private final String msg;
        private boolean fireball = false;

        public FireballProcess(String aName, String theMsg) {
            name = aName;
            // Prefixed with "-" so toString reads e.g. "Process-1-Max Mode only".
            msg = "-" + theMsg;
        }

        public final boolean isFireballEnabled() {
            return fireball;
        }

        public final void setFireballEnabled(boolean fireball) {
            this.fireball = fireball;
        }

        @Override
        public final String toString() {
            // Enabled entries show "-Fireball Enabled" instead of the mode label.
            return name + (fireball ? "-Fireball Enabled" : msg);
        }
    }

    /**
     * One checkbox reused for every list row and reconfigured on each call.
     */
    final class FireballProcessRenderer extends JCheckBox implements ListCellRenderer {
        @Override
        public final Component getListCellRendererComponent(JList list, Object object, int row, boolean isSel, boolean hasFocus) {
            setEnabled(list.isEnabled());
            // The check mark mirrors the process's fireball flag; the list selection state is not
            // drawn.
            setSelected(((FireballProcess) object).isFireballEnabled());
            setFont(list.getFont());
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setText(object.toString());
            return this;
        }
    }
}
