/*
 * Builds a Swing editor for one UlpInfo profile. The editor has a ULP section (version,
 * network-initiated start, QoP), a client section (IMSI, LTE serving and neighbour cells, timers,
 * positioning technologies, test data file) and a server section (positioning method, E-SLP
 * address, ST timers, test data file). loadProfile copies a UlpInfo into the widgets.
 * collectSettings validates the widgets and writes them back into a caller-supplied UlpInfo,
 * returning the first error message or null. Checkbox and combo events go through actionPerformed,
 * which always ends in updateEnabledState, so field enabling follows the current selections. The
 * choice between a name field with a Select button and an embedded TestDataFilePane for test data
 * files is made once at construction.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.tcprofile.UlpInfo;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A JPanel that is also the ActionListener for its own checkboxes, combos and buttons. Every
 * registered widget routes its events back through actionPerformed.
 */
@SuppressWarnings("serial")
public final class UlpTcProfileEditorPanel extends JPanel implements ActionListener {
    /**
     * mainPanel is the scroll pane's view and stacks the ULP, client and server sections
     * vertically. Each section uses absolute positioning, so its preferred size must cover its
     * furthest child.
     */
    private final JScrollPane scrollPane = new SSEJScrollPane();
    private final JPanel mainPanel = new JPanel();
    private final JPanel ulpPanel = new JPanel();
    private final JPanel clientPanel = new JPanel();
    private final JPanel serverPanel = new JPanel();
    private final JPanel lteServingCellPanel = new JPanel();
    private final JPanel qopPanel = new JPanel();
    private final JPanel neighborCellPanel = new JPanel();
    /**
     * Installed on this panel in buildUi so that the scroll pane, added without a constraint,
     * fills the whole panel.
     */
    private final BorderLayout borderLayout = new BorderLayout();

    private final JLabel imsiLabel = new JLabel();
    /**
     * Restricts typing to digits with at most 15 characters. collectSettings still checks the
     * final text against exactly fifteen digits.
     */
    private final RegExTextField imsiField = new RegExTextField("[0-9]", 15);
    private final JLabel ut1Label = new JLabel();
    private final LongTextField ut1Field = new LongTextField(3);
    private final JLabel ut2Label = new JLabel();
    private final LongTextField ut2Field = new LongTextField(3);
    private final JLabel ut3Label = new JLabel();
    private final LongTextField ut3Field = new LongTextField(3);
    private final JLabel posPeriodLabel = new JLabel();
    private final LongTextField posPeriodField = new LongTextField(5);
    private final JLabel mccLabel = new JLabel();
    private final RegExTextField mccField = new RegExTextField("[0-9]", 3);
    private final JLabel mncLabel = new JLabel();
    private final RegExTextField mncField = new RegExTextField("[0-9]", 3);
    private final JLabel cellIdLabel = new JLabel();
    private final LongTextField cellIdField = new LongTextField(9);
    private final JLabel physCellIdLabel = new JLabel();
    private final LongTextField physCellIdField = new LongTextField(3);
    private final JLabel tacLabel = new JLabel();
    private final RegExTextField tacField = new RegExTextField("[0-9]", 5);
    private final JLabel rsrpLabel = new JLabel();
    /**
     * The second constructor argument is true on exactly the fields whose accepted range in
     * collectSettings starts at -1, the value the tooltips describe as Not Set.
     */
    private final LongTextField rsrpField = new LongTextField(2, true);
    private final JLabel rsrqLabel = new JLabel();
    private final LongTextField rsrqField = new LongTextField(2, true);
    private final JLabel timingAdvanceLabel = new JLabel();
    private final LongTextField timingAdvanceField = new LongTextField(4, true);
    private final JCheckBox includeQopCheck = new JCheckBox("Include QoP");
    private final JLabel horizontalAccuracyLabel = new JLabel();
    private final LongTextField horizontalAccuracyField = new LongTextField(3);
    private final JLabel verticalAccuracyLabel = new JLabel();
    private final LongTextField verticalAccuracyField = new LongTextField(3, true);
    private final JLabel maxLocationAgeLabel = new JLabel();
    private final LongTextField maxLocationAgeField = new LongTextField(5, true);
    private final JLabel delayLabel = new JLabel();
    private final LongTextField delayField = new LongTextField(2, true);
    private final JLabel neighborCountLabel = new JLabel();
    /**
     * The options are 0 to 8 in order, so the selected index equals the selected count.
     * updateEnabledState relies on this when it reads the index instead of the item.
     */
    private final JComboBox neighborCountCombo = new JComboBox(neighborCountOptions);
    private final JScrollPane neighborScrollPane = new JScrollPane();
    /**
     * The table is bound to this model in configureTable. The model's row count is kept equal to
     * the neighbour-count combo's value by actionPerformed.
     */
    private final NeighborCellTable neighborTable = new NeighborCellTable();
    private final NeighborCellTableModel neighborTableModel = new NeighborCellTableModel(neighborColumnNames);
    /**
     * These fields back the per-column cell editors that NeighborCellTable.getCellEditor returns.
     * Their limits match the neighbour ranges checked in collectSettings: 3 digits for cell id,
     * and the -1-capable 2-digit fields for RSRP and RSRQ.
     */
    private final LongTextField physCellIdEditorField = new LongTextField(3);
    private final LongTextField rsrpEditorField = new LongTextField(2, true);
    private final LongTextField rsrqEditorField = new LongTextField(2, true);
    private final DefaultCellEditor physCellIdEditor = new DefaultCellEditor(physCellIdEditorField);
    private final DefaultCellEditor rsrpEditor = new DefaultCellEditor(rsrpEditorField);
    private final DefaultCellEditor rsrqEditor = new DefaultCellEditor(rsrqEditorField);
    private final JLabel positionMethodLabel = new JLabel();
    private final JComboBox positionMethodCombo = new JComboBox(positionMethods);
    /**
     * Each file row has two alternative editors placed at the same bounds: a text field with a
     * Select button, and a TestDataFilePane. hideUnavailableFileControls removes one set.
     */
    private final JCheckBox applyClientFileCheck = new JCheckBox("Apply Test Data File to ULP Client");
    private final TestDataFilePane clientTestDataPane = new TestDataFilePane(clientTestDataAttr);
    private final JTextField clientFileField = new JTextField();
    private final JButton clientFileSelectButton = new JButton();
    private final JCheckBox applyServerFileCheck = new JCheckBox("Apply Test Data File to ULP Server");
    private final TestDataFilePane serverTestDataPane = new TestDataFilePane(serverTestDataAttr);
    private final JTextField serverFileField = new JTextField();
    private final JButton serverFileSelectButton = new JButton();
    private final JPanel posTechPanel = new JPanel();
    private final TitledBorder posTechBorder = StyleUtil.CreateTitledBorder("Pos Technology");
    private final JCheckBox setAssistedAgpsCheck = new JCheckBox("SET-assisted A-GPS");
    private final JCheckBox setBasedAgpsCheck = new JCheckBox("SET-based A-GPS");
    private final JCheckBox autonomousGpsCheck = new JCheckBox("Autonomous GPS");
    private final JCheckBox afltCheck = new JCheckBox("AFLT");
    private final JCheckBox ecidCheck = new JCheckBox("E-CID");
    private final JCheckBox eotdCheck = new JCheckBox("E-OTD");
    private final JCheckBox otdoaCheck = new JCheckBox("OTDOA");

    /**
     * The external listener is notified only when the ULP version changes. Its event has this
     * panel as source and the selected version index as the action command.
     */
    private ActionListener actionListener = null;
    /**
     * When false, updateEnabledState disables every component, and every collect method returns
     * null without writing to the profile.
     */
    private boolean editable = true;
    private final JLabel ulpVersionLabel = new JLabel("ULP Version");
    private final JComboBox ulpVersionCombo = new JComboBox(ulpVersions);
    private final JCheckBox initiatedByNetworkCheck = new JCheckBox("Initiated by Network");
    private final JLabel startTimeLabel = new JLabel("Start Time (s)");
    private final LongTextField startTimeField = new LongTextField(5, false);
    private final JLabel startRateLabel = new JLabel("Start Rate (subscribers/s)");
    private final DoubleTextField startRateField = new DoubleTextField();
    private final JCheckBox eslpEnableCheck = new JCheckBox("E-SLP Address");
    private final JComboBox eslpTypeCombo = new JComboBox(eslpAddressTypes);
    private final JTextField eslpAddressField = new JTextField();
    private final JLabel st1Label = new JLabel("ST1 Time (s)");
    private final LongTextField st1Field = new LongTextField(3, false);
    private final JLabel st2Label = new JLabel("ST2 Time (s)");
    private final LongTextField st2Field = new LongTextField(3, false);
    private final JCheckBox startSetIpCheck = new JCheckBox("Starting SET IP Address");
    private final JTextField startSetIpField = new JTextField();

    /**
     * Supplies the file chooser and the display names for the name-field mode. It is null with the
     * no-argument constructor, in which case the Select buttons do nothing.
     */
    private final ProfileContext testDataResolver;
    /**
     * An id of -1 with an empty name means no file has been chosen. collectSettings rejects an
     * empty name when the apply-file checkbox is selected.
     */
    private IdNamePair clientTestDataRef = new IdNamePair(-1, "");
    private IdNamePair serverTestDataRef = new IdNamePair(-1, "");

    /**
     * The columns of the client CSV test data file. The neighbour entries form eight Phys Cell Id,
     * RSRP and RSRQ triples, indexed 0 to 7, which matches the combo's maximum of 8 neighbour
     * cells.
     */
    private static final String[] ulpColumnNames = {"Ulp Version",
            "Initiated by Network", "Starting IMSI", "MCC", "MNC", "Cell Identity", "Physical Cell Id",
            "TAC", "RSRP Result", "RSRQ Result", "Timing Advance", "Neighbor Cell Num",
            "Neighbor Phys Cell Id[0]", "Neighbor RSRP Result[0]", "Neighbor RSRQ Result[0]",
            "Neighbor Phys Cell Id[1]", "Neighbor RSRP Result[1]", "Neighbor RSRQ Result[1]",
            "Neighbor Phys Cell Id[2]", "Neighbor RSRP Result[2]", "Neighbor RSRQ Result[2]",
            "Neighbor Phys Cell Id[3]", "Neighbor RSRP Result[3]", "Neighbor RSRQ Result[3]",
            "Neighbor Phys Cell Id[4]", "Neighbor RSRP Result[4]", "Neighbor RSRQ Result[4]",
            "Neighbor Phys Cell Id[5]", "Neighbor RSRP Result[5]", "Neighbor RSRQ Result[5]",
            "Neighbor Phys Cell Id[6]", "Neighbor RSRP Result[6]", "Neighbor RSRQ Result[6]",
            "Neighbor Phys Cell Id[7]", "Neighbor RSRP Result[7]", "Neighbor RSRQ Result[7]",
            "UT1 Time", "UT2 Time", "UT3 Time", "Pos Period",
            "Config Qop", "QoP Horizontal Accuracy",
            "QoP Vertical Accuracy", "QoP Max Location Age", "QoP Delay",
            "Pos Tech SET-assisted A-GPS", "Pos Tech SET-based A-GPS", "Pos Tech Autonomous GPS",
            "Pos Tech AFLT", "Pos Tech E-CID", "Pos Tech E-OTD", "Pos Tech OTDOA"
    };

    /**
     * Static initialisers run in textual order, so ulpColumnNames must stay above this block and
     * this block must stay above clientTestDataAttr, which reads clientCsvAttr.
     */
    private static TdfCsvAttr clientCsvAttr = new TdfCsvAttr();
    static {
        clientCsvAttr.name = "Client Configuration file";
        clientCsvAttr.multiplierLabel = "Subscribers";
        clientCsvAttr.columns = new TdfCsvAttr.ColumnAttr[ulpColumnNames.length];
        for (int i = 0; i < ulpColumnNames.length; ++i)
            clientCsvAttr.columns[i] = new TdfCsvAttr.ColumnAttr(ulpColumnNames[i]);
    }

    /**
     * Passed to clientTestDataPane, so the embedded pane describes its file through the client CSV
     * column spec, with new files allowed.
     */
    private static final TestDataFilePane.Attr clientTestDataAttr = new TestDataFilePane.Attr();
    static {
        clientTestDataAttr.canBeBinary = false;
        clientTestDataAttr.canBeText = false;
        clientTestDataAttr.notCsv = false;
        clientTestDataAttr.allowNew = true;
        clientTestDataAttr.embedded = true;
        clientTestDataAttr.csvSpec = clientCsvAttr;
    }

    /**
     * The columns of the server CSV test data file: the ULP-level, QoP, positioning method, ST
     * timer, E-SLP and SET IP settings.
     */
    private static final String[] serverColumnNames = {"Ulp Version",
            "Initiated by Network", "Config Qop", "QoP Horizontal Accuracy",
            "QoP Vertical Accuracy", "QoP Max Location Age", "QoP Delay",
            "Position Method", "ST1 Time (s)",
            "ST2 Time (s)", "E-SLP Addr Enable", "E-SLP Addr Type", "E-SLP Addr", "SET IP Address"
    };

    /**
     * Built the same way as clientCsvAttr, with one column attribute per server column name, and
     * read by serverTestDataAttr below.
     */
    private static TdfCsvAttr serverCsvAttr = new TdfCsvAttr();
    static {
        serverCsvAttr.name = "Client Configuration file";
        serverCsvAttr.multiplierLabel = "Subscribers";
        serverCsvAttr.columns = new TdfCsvAttr.ColumnAttr[serverColumnNames.length];
        for (int i = 0; i < serverColumnNames.length; ++i)
            serverCsvAttr.columns[i] = new TdfCsvAttr.ColumnAttr(serverColumnNames[i]);
    }
    private static final TestDataFilePane.Attr serverTestDataAttr = new TestDataFilePane.Attr();
    static {
        serverTestDataAttr.canBeBinary = false;
        serverTestDataAttr.canBeText = false;
        serverTestDataAttr.notCsv = false;
        serverTestDataAttr.allowNew = true;
        serverTestDataAttr.embedded = true;
        serverTestDataAttr.csvSpec = serverCsvAttr;
    }

    /**
     * Instance fields such as neighborCountCombo read these statics while they initialise. That
     * works because class initialisation finishes before any constructor runs.
     */
    private static final Integer[] neighborCountOptions = {0,1,2,3,4,5,6,7,8};
    private static final String[] neighborColumnNames = {"Physical Cell ID", "RSRP Result", "RSRQ Result"};

    /**
     * Must run before buildUi, which puts the table into its scroll pane. Fixed columns and a
     * width cap on the cell-id column keep the three-column layout stable inside the fixed
     * 480-pixel scroll area.
     */
    private final void configureTable() {
        neighborTable.setModel(neighborTableModel);
        neighborTable.getTableHeader().setReorderingAllowed(false);
        neighborTable.getTableHeader().setResizingAllowed(false);
        neighborTable.setRowSelectionAllowed(false);
        neighborTable.setRowHeight(18);
        TableColumn col = neighborTable.getColumnModel().getColumn(0);
        col.setPreferredWidth(100);
        col.setMaxWidth(150);
    }

    /**
     * Editable panel without a ProfileContext. In the name-field mode, the Select buttons
     * therefore have no effect, and names are shown unresolved.
     */
    public UlpTcProfileEditorPanel() {
        editable = true;
        testDataResolver = null;
        configureTable();
        // An exception while building is printed and swallowed, so construction always succeeds,
        // even if the layout is left partly built.
        try {
            buildUi();
            hideUnavailableFileControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the resolver used for choosing and naming test data files, and whether the profile may
     * be edited. Construction follows the same order as the no-argument constructor.
     */
    public UlpTcProfileEditorPanel(ProfileContext testDataResolver, boolean editable) {
        this.editable = editable;
        this.testDataResolver = testDataResolver;
        configureTable();
        try {
            buildUi();
            hideUnavailableFileControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public final void setActionListener(ActionListener al) {
        actionListener = al;
    }

    /**
     * Lays out the ULP section inside ulpPanel with absolute bounds. Rows are 25 pixels apart,
     * starting at y=5, and the QoP box sits below the Include QoP checkbox.
     */
    private final void buildLayout() {
        // UlpVersionCombo
        StyleUtil.Apply(ulpVersionLabel);
        ulpVersionLabel.setBounds(5, 5, 120, 20);
        ulpPanel.add(ulpVersionLabel);
        // ulpVersionCombo
        StyleUtil.Apply(ulpVersionCombo);
        ulpVersionCombo.setBounds(145, 5, 120, 20);
        // Changing the version reaches actionPerformed, which forwards it to the external listener
        // and refreshes enabling.
        ulpVersionCombo.addActionListener(this);
        ulpPanel.add(ulpVersionCombo);
        // initiated by network
        StyleUtil.Apply(initiatedByNetworkCheck);
        initiatedByNetworkCheck.setBounds(5, 30, 250, 20);
        initiatedByNetworkCheck.addActionListener(this);
        ulpPanel.add(initiatedByNetworkCheck);
        // start time
        StyleUtil.Apply(startTimeLabel);
        startTimeLabel.setBounds(30, 55, 215, 20);
        ulpPanel.add(startTimeLabel);
        // start time field
        StyleUtil.Apply(startTimeField);
        startTimeField.setBounds(260, 55, 160, 20);
        startTimeField.setToolTipText(Strings.GTEandLTE("Value", "0", "65535"));
        ulpPanel.add(startTimeField);
        // start rate label
        StyleUtil.Apply(startRateLabel);
        startRateLabel.setBounds(30, 80, 215, 20);
        ulpPanel.add(startRateLabel);
        // start rate filed
        StyleUtil.Apply(startRateField);
        startRateField.setBounds(260, 80, 160, 20);
        startRateField.setToolTipText(Strings.GTEandLTE("Value", "0.001", "1000"));
        ulpPanel.add(startRateField);
        // start set ip check box
        StyleUtil.Apply(startSetIpCheck);
        startSetIpCheck.setToolTipText("Starting SET IP Address should be configured when the Host Type is Remote "
                + "and the Network Host is emulated by LandSlide");
        startSetIpCheck.setBounds(25, 105, 224, 20);
        startSetIpCheck.addActionListener(this);
        ulpPanel.add(startSetIpCheck);
        // start set ip field
        StyleUtil.Apply(startSetIpField);
        startSetIpField.setToolTipText("IPv4 or IPv6");
        startSetIpField.setBounds(260, 105, 160, 20);
        ulpPanel.add(startSetIpField);
        // qop panel
        ulpPanel.add(qopPanel);
        qopPanel.setBorder(StyleUtil.CreateTitledBorder("QoP"));
        qopPanel.setLayout(null);
        qopPanel.setPreferredSize(new Dimension(240, 300));
        // The box spans y=155 to 235, which fits inside ulpPanel's preferred height of 245. The
        // preferred size set just above has no effect under the null layout of ulpPanel; only
        // these bounds count.
        qopPanel.setBounds(5, 155, 450, 80);
        qopPanel.add(horizontalAccuracyLabel);
        StyleUtil.Apply(horizontalAccuracyLabel);
        horizontalAccuracyLabel.setText("Horizontal Accuracy");
        horizontalAccuracyLabel.setBounds(15, 20, 120, 20);
        qopPanel.add(horizontalAccuracyField);
        StyleUtil.Apply(horizontalAccuracyField);
        horizontalAccuracyField.setBounds(160, 20, 60, 20);
        horizontalAccuracyField.setToolTipText("0 <= VALUE <= 127");
        qopPanel.add(verticalAccuracyLabel);
        StyleUtil.Apply(verticalAccuracyLabel);
        verticalAccuracyLabel.setText("Vertical Accuracy");
        verticalAccuracyLabel.setBounds(15, 45, 120, 20);
        qopPanel.add(verticalAccuracyField);
        StyleUtil.Apply(verticalAccuracyField);
        verticalAccuracyField.setBounds(160, 45, 60, 20);
        verticalAccuracyField.setToolTipText("0 <= VALUE <= 127 (-1 means Not Set)");
        qopPanel.add(maxLocationAgeLabel);
        StyleUtil.Apply(maxLocationAgeLabel);
        maxLocationAgeLabel.setText("Maximum Location Age");
        maxLocationAgeLabel.setBounds(235, 20, 140, 20);
        qopPanel.add(maxLocationAgeField);
        StyleUtil.Apply(maxLocationAgeField);
        maxLocationAgeField.setBounds(380, 20, 60, 20);
        maxLocationAgeField.setToolTipText("0 <= VALUE <= 65535 (-1 means Not Set)");
        qopPanel.add(delayLabel);
        StyleUtil.Apply(delayLabel);
        delayLabel.setText("Delay");
        delayLabel.setBounds(235, 45, 120, 20);
        qopPanel.add(delayField);
        StyleUtil.Apply(delayField);
        delayField.setBounds(380, 45, 60, 20);
        delayField.setToolTipText("0 <= VALUE <= 7 (-1 means Not Set)");
        StyleUtil.Apply(includeQopCheck);
        // Toggling QoP goes through actionPerformed to updateEnabledState, which enables or
        // disables the four QoP fields together.
        includeQopCheck.setBounds(5, 130, 120, 20);
        includeQopCheck.addActionListener(this);
        ulpPanel.add(includeQopCheck);
    }

    /**
     * Appends the Server section to mainPanel. buildUi calls it last, so this section ends up at
     * the bottom of the vertical stack.
     */
    private final void buildServerPanel() {
        mainPanel.add(serverPanel);
        serverPanel.setBorder(StyleUtil.CreateTitledBorder("Server"));
        serverPanel.setLayout(null);
        serverPanel.setPreferredSize(new Dimension(240, 155));
        // Position Method Combo
        serverPanel.add(positionMethodLabel);
        StyleUtil.Apply(positionMethodLabel);
        positionMethodLabel.setText("Positioning Method");
        positionMethodLabel.setBounds(20, 20, 160, 20);
        serverPanel.add(positionMethodCombo);
        StyleUtil.Apply(positionMethodCombo);
        positionMethodCombo.setBounds(240, 20, 240, 20);
        // eslp address enable check box
        StyleUtil.Apply(eslpEnableCheck);
        eslpEnableCheck.setBounds(15, 45, 150, 20);
        eslpEnableCheck.addActionListener(this);
        serverPanel.add(eslpEnableCheck);
        // eslp address type
        StyleUtil.Apply(eslpTypeCombo);
        eslpTypeCombo.setBounds(240, 45, 80, 20);
        eslpTypeCombo.addActionListener(this);
        serverPanel.add(eslpTypeCombo);
        // eslp address field
        StyleUtil.Apply(eslpAddressField);
        eslpAddressField.setBounds(330, 45, 150, 20);
        serverPanel.add(eslpAddressField);
        // st1 time
        StyleUtil.Apply(st1Label);
        st1Label.setBounds(20, 70, 120, 20);
        serverPanel.add(st1Label);
        StyleUtil.Apply(st1Field);
        st1Field.setBounds(240, 70, 120, 20);
        st1Field.setToolTipText(Strings.GTEandLTE("ST1 Time", "0", "255"));
        serverPanel.add(st1Field);
        // st2 time
        StyleUtil.Apply(st2Label);
        st2Label.setBounds(20, 95, 120, 20);
        st2Field.setToolTipText(Strings.GTEandLTE("ST2 Time", "0", "255"));
        serverPanel.add(st2Label);
        StyleUtil.Apply(st2Field);
        st2Field.setBounds(240, 95, 120, 20);
        serverPanel.add(st2Field);
        // Test data file of ulp server
        serverPanel.add(applyServerFileCheck);
        StyleUtil.Apply(applyServerFileCheck);
        applyServerFileCheck.setBounds(15, 120, 220, 20);
        applyServerFileCheck.addActionListener(this);
        serverPanel.add(serverFileField);
        StyleUtil.Apply(serverFileField);
        serverFileField.setBounds(240, 120, 120, 20);
        serverPanel.add(serverFileSelectButton);
        serverFileSelectButton.setText("Select...");
        StyleUtil.Apply(serverFileSelectButton);
        serverFileSelectButton.setBounds(360, 120, 80, 20);
        serverFileSelectButton.addActionListener(this);
        serverPanel.add(serverTestDataPane);
        // Shares x=240 and y=120 with serverFileField and the Select button. Only one of the two
        // survives hideUnavailableFileControls.
        serverTestDataPane.setBounds(240, 120, 220, 20);
    }

    /**
     * Assembles the scroll pane, the ULP section and the client section, then the server section.
     * The add order sets the top-to-bottom order under the page-axis BoxLayout.
     */
    private void buildUi() throws Exception {
        setLayout(borderLayout);
        this.add(scrollPane);
        // With no horizontal scrollbar, sections wider than the viewport are clipped rather than
        // scrolled. Only vertical scrolling is possible.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setViewportView(mainPanel);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.setMinimumSize(new Dimension(480, 825));
        // ULP Panel
        StyleUtil.Apply(ulpPanel);
        mainPanel.add(ulpPanel);
        ulpPanel.setLayout(null);
        // Height 245 covers the lowest ULP child, the QoP box ending at 155+80=235.
        ulpPanel.setPreferredSize(new Dimension(400, 245));
        buildLayout();
        // client panel
        mainPanel.add(clientPanel);
        clientPanel.setBorder(StyleUtil.CreateTitledBorder("Client"));
        clientPanel.setLayout(null);
        // Height 615 covers the lowest client child, the file row at y=580 with height 20, which
        // ends at 600.
        clientPanel.setPreferredSize(new Dimension(400, 615));
        clientPanel.add(imsiLabel);
        StyleUtil.Apply(imsiLabel);
        imsiLabel.setText("Starting IMSI");
        imsiLabel.setBounds(20, 20, 120, 20);
        clientPanel.add(imsiField);
        StyleUtil.Apply(imsiField);
        imsiField.setBounds(140, 20, 120, 20);
        imsiField.setToolTipText("Must be 15 decimal digits");
        clientPanel.add(ut1Label);
        StyleUtil.Apply(ut1Label);
        ut1Label.setText("UT1 Time (s)");
        ut1Label.setBounds(300, 20, 120, 20);
        clientPanel.add(ut1Field);
        StyleUtil.Apply(ut1Field);
        ut1Field.setBounds(420, 20, 120, 20);
        ut1Field.setToolTipText("0 <= VALUE <= 255");
        clientPanel.add(ut2Label);
        StyleUtil.Apply(ut2Label);
        ut2Label.setText("UT2 Time (s)");
        ut2Label.setBounds(300, 45, 120, 20);
        clientPanel.add(ut2Field);
        StyleUtil.Apply(ut2Field);
        ut2Field.setBounds(420, 45, 120, 20);
        ut2Field.setToolTipText("0 <= VALUE <= 255");
        clientPanel.add(ut3Label);
        StyleUtil.Apply(ut3Label);
        ut3Label.setText("UT3 Time (s)");
        ut3Label.setBounds(300, 70, 120, 20);
        clientPanel.add(ut3Field);
        StyleUtil.Apply(ut3Field);
        ut3Field.setBounds(420, 70, 120, 20);
        ut3Field.setToolTipText("0 <= VALUE <= 255");
        clientPanel.add(posPeriodLabel);
        StyleUtil.Apply(posPeriodLabel);
        posPeriodLabel.setText("POS Period (s)");
        posPeriodLabel.setBounds(300, 95, 120, 20);
        clientPanel.add(posPeriodField);
        StyleUtil.Apply(posPeriodField);
        posPeriodField.setBounds(420, 95, 120, 20);
        posPeriodField.setToolTipText("0 <= VALUE <= 86400");

        clientPanel.add(lteServingCellPanel);
        lteServingCellPanel.setPreferredSize(new Dimension(240, 300));
        lteServingCellPanel.setLayout(null);
        lteServingCellPanel.setBorder(StyleUtil.CreateTitledBorder("LTE Serving Cell Info"));
        // The serving-cell box runs from y=45 to 290. The neighbour box starts at 300, and the UT
        // and POS Period fields sit beside it at x=300.
        lteServingCellPanel.setBounds(20, 45, 240, 245);
        // Test data file of ulp client
        clientPanel.add(applyClientFileCheck);
        StyleUtil.Apply(applyClientFileCheck);
        applyClientFileCheck.setBounds(20, 580, 220, 20);
        applyClientFileCheck.addActionListener(this);
        clientPanel.add(clientFileField);
        StyleUtil.Apply(clientFileField);
        clientFileField.setBounds(240, 580, 120, 20);
        clientPanel.add(clientFileSelectButton);
        clientFileSelectButton.setText("Select...");
        StyleUtil.Apply(clientFileSelectButton);
        clientFileSelectButton.setBounds(360, 580, 80, 20);
        clientFileSelectButton.addActionListener(this);
        clientPanel.add(clientTestDataPane);
        // The pane overlaps the name field and Select button at x=240, in the same way as on the
        // server side.
        clientTestDataPane.setBounds(240, 580, 220, 20);

        lteServingCellPanel.add(mccLabel);
        StyleUtil.Apply(mccLabel);
        mccLabel.setText("MCC");
        mccLabel.setBounds(20, 30, 80, 20);
        lteServingCellPanel.add(mccField);
        StyleUtil.Apply(mccField);
        mccField.setBounds(120, 30, 80, 20);
        mccField.setToolTipText("Must be 3 decimal digits");
        lteServingCellPanel.add(mncLabel);
        StyleUtil.Apply(mncLabel);
        mncLabel.setText("MNC");
        mncLabel.setBounds(20, 55, 80, 20);
        lteServingCellPanel.add(mncField);
        StyleUtil.Apply(mncField);
        mncField.setBounds(120, 55, 80, 20);
        mncField.setToolTipText("Must be 2 or 3 decimal digits");
        lteServingCellPanel.add(cellIdLabel);
        StyleUtil.Apply(cellIdLabel);
        cellIdLabel.setText("Cell ID");
        cellIdLabel.setBounds(20, 80, 80, 20);
        lteServingCellPanel.add(cellIdField);
        StyleUtil.Apply(cellIdField);
        cellIdField.setBounds(120, 80, 80, 20);
        cellIdField.setToolTipText("0 <= VALUE <= 268435455");
        lteServingCellPanel.add(physCellIdLabel);
        StyleUtil.Apply(physCellIdLabel);
        physCellIdLabel.setText("Physical Cell ID");
        physCellIdLabel.setBounds(20, 105, 100, 20);
        lteServingCellPanel.add(physCellIdField);
        StyleUtil.Apply(physCellIdField);
        physCellIdField.setBounds(120, 105, 80, 20);
        physCellIdField.setToolTipText("0 <= VALUE <= 503");
        lteServingCellPanel.add(tacLabel);
        StyleUtil.Apply(tacLabel);
        tacLabel.setText("TAC");
        tacLabel.setBounds(20, 130, 80, 20);
        lteServingCellPanel.add(tacField);
        StyleUtil.Apply(tacField);
        tacField.setBounds(120, 130, 80, 20);
        tacField.setToolTipText("00000 <= VALUE <= 65535 (Must be 5 Decimal digits)");
        lteServingCellPanel.add(rsrpLabel);
        StyleUtil.Apply(rsrpLabel);
        rsrpLabel.setText("RSRP Result");
        rsrpLabel.setBounds(20, 155, 80, 20);
        lteServingCellPanel.add(rsrpField);
        StyleUtil.Apply(rsrpField);
        rsrpField.setBounds(120, 155, 80, 20);
        rsrpField.setToolTipText("0 <= VALUE <= 97 (-1 means Not Set)");
        lteServingCellPanel.add(rsrqLabel);
        StyleUtil.Apply(rsrqLabel);
        rsrqLabel.setText("RSRQ Result");
        rsrqLabel.setBounds(20, 180, 80, 20);
        lteServingCellPanel.add(rsrqField);
        StyleUtil.Apply(rsrqField);
        rsrqField.setBounds(120, 180, 80, 20);
        rsrqField.setToolTipText("0 <= VALUE <= 34 (-1 means Not Set)");
        lteServingCellPanel.add(timingAdvanceLabel);
        StyleUtil.Apply(timingAdvanceLabel);
        timingAdvanceLabel.setText("Timing Advance");
        timingAdvanceLabel.setBounds(20, 205, 100, 20);
        lteServingCellPanel.add(timingAdvanceField);
        StyleUtil.Apply(timingAdvanceField);
        timingAdvanceField.setBounds(120, 205, 80, 20);
        timingAdvanceField.setToolTipText("0 <= VALUE <= 1282 (-1 means Not Set)");
        clientPanel.add(neighborCellPanel);
        neighborCellPanel.setBorder(StyleUtil.CreateTitledBorder("LTE Neighbor Cell Info"));
        neighborCellPanel.setLayout(null);
        neighborCellPanel.setPreferredSize(new Dimension(240, 300));
        // Spans y=300 to 465. The positioning-technology panel starts at 476.
        neighborCellPanel.setBounds(20, 300, 520, 165);
        neighborCellPanel.add(neighborCountLabel);
        StyleUtil.Apply(neighborCountLabel);
        neighborCountLabel.setBounds(20, 20, 200, 20);
        neighborCountLabel.setText("Number of Neighbor Cells");
        neighborCellPanel.add(neighborCountCombo);
        StyleUtil.Apply(neighborCountCombo);
        neighborCountCombo.setBounds(220, 20, 140, 20);
        neighborCountCombo.addActionListener(this);
        neighborCellPanel.add(neighborScrollPane);
        StyleUtil.Apply(neighborScrollPane);
        neighborScrollPane.setBounds(20, 50, 480, 100);
        // The table's parent becomes a JViewport inside this scroll pane.
        // NeighborCellTable.setEnabled walks up that chain to enable or disable the scroll pane as
        // well.
        neighborScrollPane.setViewportView(neighborTable);
        neighborTable.setFont(StyleUtil.MAIN_FONT);
        neighborTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final FlowLayout posTechLayout;
        StyleUtil.Apply(posTechPanel);
        // The cast relies on JPanel's default FlowLayout still being in place after
        // StyleUtil.Apply.
        posTechLayout = (FlowLayout)posTechPanel.getLayout();
        posTechLayout.setAlignment(FlowLayout.LEFT);
        posTechPanel.setBounds(20, 476, 520, 100);
        posTechPanel.setBorder(posTechBorder);
        clientPanel.add(posTechPanel);
        StyleUtil.Apply(setAssistedAgpsCheck);
        // Each checkbox is 150 wide. With the default gap of 5, three fit across the 520-wide
        // panel (5+3×155=470) and a fourth would not, so the seven boxes wrap into three rows.
        setAssistedAgpsCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(setAssistedAgpsCheck);
        StyleUtil.Apply(setBasedAgpsCheck);
        setBasedAgpsCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(setBasedAgpsCheck);
        StyleUtil.Apply(autonomousGpsCheck);
        autonomousGpsCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(autonomousGpsCheck);
        StyleUtil.Apply(afltCheck);
        afltCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(afltCheck);
        StyleUtil.Apply(ecidCheck);
        ecidCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(ecidCheck);
        StyleUtil.Apply(eotdCheck);
        eotdCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(eotdCheck);
        StyleUtil.Apply(otdoaCheck);
        otdoaCheck.setPreferredSize(new Dimension(150,20));
        posTechPanel.add(otdoaCheck);

        buildServerPanel();
    }

    /**
     * Chooses the file-selection mode. When TasServicesFactory.Instance() is non-null, only the
     * TestDataFilePane widgets stay; otherwise only the name fields and Select buttons stay.
     */
    private void hideUnavailableFileControls() {
        if(TasServicesFactory.Instance() != null) {
            // keep only the test data file panes
            clientPanel.remove(clientFileSelectButton);
            clientPanel.remove(clientFileField);
            // The button's own visible flag, not whether it is showing on screen, records the
            // mode. loadProfile and collectSettings test isVisible() on the Select buttons to pick
            // the matching path.
            clientFileSelectButton.setVisible(false);
            serverPanel.remove(serverFileSelectButton);
            serverPanel.remove(serverFileField);
            serverFileSelectButton.setVisible(false);
        } else {
            // keep only the file name fields and select buttons
            clientPanel.remove(clientTestDataPane);
            serverPanel.remove(serverTestDataPane);
        }
    }

    /**
     * Copies every part of the profile into the widgets, then fires a synthetic ULP-version event.
     * That event notifies the external listener and recomputes enabled states. The argument must
     * not be null.
     */
    public final void loadProfile(UlpInfo tps) {
        UlpInfo settings = tps;
        // ulpVersion is stored as the decimal index into ulpVersions, so "1" selects "3.0.0". A
        // non-numeric string throws NumberFormatException from Integer.valueOf.
        ulpVersionCombo.setSelectedIndex(Integer.valueOf(settings.ulpVersion));
        initiatedByNetworkCheck.setSelected(settings.initByNet);
        if (initiatedByNetworkCheck.isSelected()) {
            startTimeField.setValue((long)settings.startTime);
            startRateField.setValue(settings.startRate);
            startSetIpCheck.setSelected(settings.startSetIpAddrEn);
            if (settings.startSetIpAddrEn) {
                startSetIpField.setText(settings.startSetIpAddr);
            } else {
                startSetIpField.setText("");
            }
        } else {
            // A profile that is not network-initiated shows defaults (start time 5, rate 1.0, no
            // SET IP) instead of its stored values.
            startSetIpCheck.setSelected(false);
            startTimeField.setValue(5L);
            startRateField.setValue(1.0);
            startSetIpField.setText("");
        }
        includeQopCheck.setSelected(settings.qopEn);
        if (includeQopCheck.isSelected()) {
            horizontalAccuracyField.setValue((long)settings.qopHorAcc);
            verticalAccuracyField.setValue((long)settings.qopVerAcc);
            maxLocationAgeField.setValue((long)settings.qopMaxLocAge);
            delayField.setValue((long)settings.qopDelay);
        } else {
            // When QoP is off, the fields show 0 for horizontal accuracy and -1 (Not Set) for the
            // other three.
            horizontalAccuracyField.setValue(0L);
            verticalAccuracyField.setValue(-1L);
            maxLocationAgeField.setValue(-1L);
            delayField.setValue(-1L);
        }
        imsiField.setValue(settings.imsi);
        mccField.setValue(settings.mcc);
        mncField.setValue(settings.mnc);
        cellIdField.setValue((long)settings.cellId);
        physCellIdField.setValue((long)settings.physCellId);
        tacField.setValue(settings.tac);
        rsrpField.setValue((long)settings.rsrpResult);
        rsrqField.setValue((long)settings.rsrqResult);
        timingAdvanceField.setValue((long)settings.ta);
        ut1Field.setValue((long) settings.ut1Time);
        ut2Field.setValue((long) settings.ut2Time);
        ut3Field.setValue((long) settings.ut3Time);
        posPeriodField.setValue((long)settings.posPeriod);
        applyClientFileCheck.setSelected(settings.clnCfgFileEn);
        if (applyClientFileCheck.isSelected()) {
            // In field mode the reference is kept, so collectSettings can write it back unchanged.
            // The display name replaces the raw name only when a resolver exists and the name is
            // non-empty.
            if (clientFileSelectButton.isVisible()) {
                clientTestDataRef = settings.clnCfgFile;
                clientFileField.setText(clientTestDataRef.getName());
                if (testDataResolver != null && clientTestDataRef.getName().length() > 0) {
                    clientFileField.setText(testDataResolver.getDisplayName(clientTestDataRef));
                }
            } else {
                clientTestDataPane.set(new P_TestDataFile(settings.clnCfgFile.getId(), settings.clnCfgFile.getName()));
            }
        }
        // The explicit setRowCount below makes sure the rows exist before setValueAt writes into
        // them. An empty list skips both the resize and the fill.
        neighborCountCombo.setSelectedItem(settings.neighborCells.size());
        if (settings.neighborCells.size() > 0) {
            neighborTableModel.setRowCount(settings.neighborCells.size());
            for (int i = 0; i < settings.neighborCells.size(); ++i) {
                neighborTableModel.setValueAt(settings.neighborCells.get(i).physCellId, i, 0);
                neighborTableModel.setValueAt(settings.neighborCells.get(i).rsrpResult, i, 1);
                neighborTableModel.setValueAt(settings.neighborCells.get(i).rsrqResult, i, 2);
            }
        }
        // Each positioning technology is stored as an int, and only the value 1 ticks its box.
        setAssistedAgpsCheck.setSelected(settings.setAssistedAGps == 1);
        setBasedAgpsCheck.setSelected(settings.setBasedAGps == 1);
        autonomousGpsCheck.setSelected(settings.autoGps == 1);
        afltCheck.setSelected(settings.aflt == 1);
        ecidCheck.setSelected(settings.ecid == 1);
        eotdCheck.setSelected(settings.eotd == 1);
        otdoaCheck.setSelected(settings.otdoa == 1);

        // The server settings are read from the same UlpInfo object as the client settings.
        final UlpInfo serverSettings = tps;
        positionMethodCombo.setSelectedItem(serverSettings.srvPosMethod);
        eslpEnableCheck.setSelected(serverSettings.eslpAddrEn);
        if (serverSettings.eslpAddrEn) {
            eslpTypeCombo.setSelectedIndex(serverSettings.eslpAddrType);
            eslpAddressField.setText(serverSettings.eslpAddr);
        } else {
            // With the E-SLP address disabled, the type resets to index 0 (FQDN) and the address
            // field is filled with a fixed default host name.
            eslpTypeCombo.setSelectedIndex(0);
            eslpAddressField.setText("e-slp.lte.911.example");
        }
        st1Field.setValue((long)serverSettings.st1Time);
        st2Field.setValue((long)serverSettings.st2Time);
        applyServerFileCheck.setSelected(serverSettings.srvCfgFileEn);
        if (applyServerFileCheck.isSelected()) {
            if (serverFileSelectButton.isVisible()) {
                serverTestDataRef = serverSettings.srvCfgFile;
                serverFileField.setText(serverTestDataRef.getName());
                if (testDataResolver != null && serverTestDataRef.getName().length() > 0) {
                    serverFileField.setText(testDataResolver.getDisplayName(serverTestDataRef));
                }
            } else {
                serverTestDataPane.set(new P_TestDataFile(serverSettings.srvCfgFile.getId(), serverSettings.srvCfgFile.getName()));
            }
        }
        // This event has the same shape as createUlpVersionEvent's, and it must come last so that
        // enabling reflects all the values loaded above.
        actionPerformed(new ActionEvent(ulpVersionCombo, -1, ""));
    }
    
    /**
     * Enables or disables dependent widgets from the current checkbox and combo states. In
     * read-only mode it disables the whole panel and returns immediately.
     */
    public final void updateEnabledState() {
        if (!editable) {
            SSEJFrame.EnableComps(this, false);
            return;
        }
        // ---- ULP Panel ----
        boolean enable = initiatedByNetworkCheck.isSelected();
        startTimeLabel.setEnabled(enable);
        startTimeField.setEnabled(enable);
        startRateLabel.setEnabled(enable);
        startRateField.setEnabled(enable);
        startSetIpCheck.setEnabled(enable);
        // The SET IP field needs both network initiation and its own checkbox. For example, a
        // ticked SET IP box stays greyed out while Initiated by Network is clear.
        startSetIpField.setEnabled(enable && startSetIpCheck.isSelected());
        enable = includeQopCheck.isSelected();
        horizontalAccuracyLabel.setEnabled(enable);
        horizontalAccuracyField.setEnabled(enable);
        verticalAccuracyLabel.setEnabled(enable);
        verticalAccuracyField.setEnabled(enable);
        maxLocationAgeLabel.setEnabled(enable);
        maxLocationAgeField.setEnabled(enable);
        delayLabel.setEnabled(enable);
        delayField.setEnabled(enable);

        // Including isEnabled means the file widgets also go disabled if the checkbox itself has
        // been disabled elsewhere.
        enable = applyClientFileCheck.isSelected() && applyClientFileCheck.isEnabled();
        clientFileField.setEnabled(enable);
        clientFileSelectButton.setEnabled(enable);
        clientTestDataPane.setWidgetEnabled(enable);

        // The index is used as the count. A count of 0 disables the table, which also ends any
        // edit in progress and disables its scroll pane.
        int neighborCount = neighborCountCombo.getSelectedIndex();
        neighborTable.setEnabled (neighborCount > 0 && neighborCountCombo.isEnabled());

        if (!editable) {
            SSEJFrame.EnableComps(this, false);
            return;
        }

        enable = eslpEnableCheck.isSelected();
        eslpAddressField.setEnabled(enable);
        eslpTypeCombo.setEnabled(enable);

        enable = applyServerFileCheck.isSelected() && applyServerFileCheck.isEnabled();
        serverFileField.setEnabled(enable);
        serverFileSelectButton.setEnabled(enable);
        serverTestDataPane.setWidgetEnabled(enable);
    }

    /**
     * Validates and writes the ULP-level fields into tps. It returns the first error message, or
     * null. Start values are written only when network initiation is on, and QoP values only when
     * QoP is on. Fields that are skipped keep whatever tps already held.
     */
    private final String collectUlpSettings(UlpInfo tps) {
        if (!editable) {
            return null;
        }
        try {
            // commitEdit pushes the typed text into each field's value before it is read. Any
            // exception from it, or from a range check below, is caught, and its message becomes
            // the result.
            startTimeField.commitEdit();
            startRateField.commitEdit();
            horizontalAccuracyField.commitEdit();
            verticalAccuracyField.commitEdit();
            maxLocationAgeField.commitEdit();
            delayField.commitEdit();
            UlpInfo settings = tps;
            // Stored as the index in decimal, for example "0" for 2.0.0. loadProfile reverses this
            // with Integer.valueOf.
            settings.ulpVersion = ulpVersionCombo.getSelectedIndex() + "";
            // A selected but disabled checkbox counts as not network-initiated.
            settings.initByNet = initiatedByNetworkCheck.isSelected() && initiatedByNetworkCheck.isEnabled();
            if (settings.initByNet) {
                settings.startTime = startTimeField.getGTEandLTE("Start Time", 0L, 65535L).intValue();
                settings.startRate = startRateField.getGTEandLTE("Start Rate", 0.001, 1000.0);
                settings.startSetIpAddrEn = startSetIpCheck.isSelected();
                if (settings.startSetIpAddrEn) {
                    String validInput = startSetIpField.getText();
                    if (validInput == null) {
                        startSetIpField.requestFocus();
                        return "Starting SET IP Address Only allows IPv4 or IPv6 ";
                    }
                    // The helper's result is treated as an error text, and null means the address
                    // is accepted as IPv4 or IPv6.
                    String errMsg = IpAddressUtil.IsValidAddress(validInput, true);
                    if (errMsg != null) {
                        startSetIpField.requestFocus();
                        return "Starting SET IP Address Only allows IPv4 or IPv6 ";
                    }
                    settings.startSetIpAddr = startSetIpField.getText();
                }
            }
            // qopEn is always written, but the four QoP values are written only when it is true.
            settings.qopEn = includeQopCheck.isSelected();
            if (settings.qopEn) {
                settings.qopHorAcc = horizontalAccuracyField.getGTEandLTE("Horizontal Accuracy", 0L, 127L).intValue();
                settings.qopVerAcc = verticalAccuracyField.getGTEandLTE("Vertical Accuracy", -1L, 127L).intValue();
                settings.qopMaxLocAge = maxLocationAgeField.getGTEandLTE("Maximum Location Age", -1L, 65535L).intValue();
                settings.qopDelay = delayField.getGTEandLTE("Delay", -1L, 7L).intValue();
            }
        } catch (Exception ex) {
            return ex.getMessage();
        }
        return null;
    }

    /**
     * Validates and writes the server-side fields into tps. It returns the first error message, or
     * null. If the positioning combo has no selection, srvPosMethod is left unchanged.
     */
    private final String collectServerSettings(UlpInfo tps) {
        if (!editable) {
            return null;
        }
        try {
            st1Field.commitEdit();
            st2Field.commitEdit();
            UlpInfo settings = tps;
            if (positionMethodCombo.getSelectedIndex() != -1 && positionMethodCombo.getSelectedItem() != null) {
                String positionMethod = positionMethodCombo.getSelectedItem().toString();

                // Maps the version combo's index back to its label, so the checks below compare
                // labels rather than indices.
                String ulpVersionSelectedItem = ulpVersions[ulpVersionCombo.getSelectedIndex()];

                // With 2.0.0 selected, choosing for example "gss" returns an error that names
                // 3.0.0 as the required version, and moves focus to the positioning combo.
                if(ulpVersions[0].equals(ulpVersionSelectedItem)) {
                    // ULP 2.0.0 selected: these methods require 3.0.0
                    for(String positionMethodWillBeChecked : ulp3OnlyPositionMethods){
                        if(positionMethodWillBeChecked.equals(positionMethod)){
                            positionMethodCombo.requestFocus();
                            return "Current Selected Position Method can only be used when ULP Version is "+ulpVersions[1];
                        }
                    }
                }

                // check if positionMethod is valid
                boolean isPositionMethodValid = false;
                // Accepts only names found in positionMethods. The combo is built from that list,
                // so this check matches the combo's own entries.
                for (String availablePositionMethod : positionMethods) {
                    if(availablePositionMethod.equals(positionMethod))
                        isPositionMethodValid = true;
                }
                if (!isPositionMethodValid) {
                    positionMethodCombo.requestFocus();
                    return "Positioning Method is invalid";
                }
                settings.srvPosMethod = positionMethod;
            }
            // As with network initiation, the E-SLP address counts as enabled only when its
            // checkbox is both selected and enabled.
            settings.eslpAddrEn = eslpEnableCheck.isSelected() && eslpEnableCheck.isEnabled();
            if (settings.eslpAddrEn) {
                settings.eslpAddrType = eslpTypeCombo.getSelectedIndex();
                String eslpAddress = eslpAddressField.getText();
                if (eslpAddress == null) {
                    eslpAddressField.requestFocus();
                    return "ESLP Address Type is invalid";
                }
                // Type index 0 is FQDN, and its only check is a length from 1 to 255 characters.
                // Any other index is validated as an IPv4 or IPv6 address.
                if (settings.eslpAddrType == 0) {
                    // FQDN
                    if (eslpAddress.length() > 255 || eslpAddress.length() <= 0) {
                        eslpAddressField.requestFocus();
                        return "ESLP Address is not valid FQDN";
                    }
                } else {
                    //IP
                    String errMsg = IpAddressUtil.IsValidAddress(eslpAddress, true);
                    if (errMsg != null) {
                        eslpAddressField.requestFocus();
                        return "ESLP Address is not valid IPv6 or IPv4, " + errMsg;
                    }
                }
                settings.eslpAddr = eslpAddress;
            }
            settings.st1Time = st1Field.getGTEandLTE("ST1 Time", 0L, 255L).intValue();
            settings.st2Time = st2Field.getGTEandLTE("ST2 Time", 0L, 255L).intValue();
            // The file reference comes from whichever mode is active. In field mode a missing name
            // is rejected; in pane mode the pane's validateInfo result is used, and a null result
            // is rejected.
            settings.srvCfgFileEn = applyServerFileCheck.isSelected();
            if (settings.srvCfgFileEn) {
                if (serverFileSelectButton.isVisible()) {
                    if (serverTestDataRef == null || serverTestDataRef.getName().length() == 0) {
                        serverFileSelectButton.requestFocus();
                        return "Invalid ULP Server Test Data File";
                    }
                    settings.srvCfgFile = serverTestDataRef;
                } else {
                    P_TestDataFile serverTestDataFile = serverTestDataPane.validateInfo();
                    if (serverTestDataFile == null) {
                        serverTestDataPane.requestFocus();
                        return "Invalid ULP Server Test Data File";
                    }
                    settings.srvCfgFile = new IdNamePair(serverTestDataFile.library, serverTestDataFile.filename);
                }
            }
        } catch (Exception ex) {
            return ex.getMessage();
        }
        return null;
    }

    /**
     * Entry point for saving. It checks and writes the ULP section first, then the client fields,
     * then the server section, and stops at the first error message. On success it returns null.
     * Fields written before an error stay written in tps.
     */
    public final String collectSettings(UlpInfo tps) {
        if (!editable) {
            return null;
        }
        String err = collectUlpSettings(tps);
        if (err != null) { return err; }
        try {
            imsiField.commitEdit();
            mccField.commitEdit();
            mncField.commitEdit();
            cellIdField.commitEdit();
            physCellIdField.commitEdit();
            tacField.commitEdit();
            rsrpField.commitEdit();
            rsrqField.commitEdit();
            timingAdvanceField.commitEdit();
            ut1Field.commitEdit();
            ut2Field.commitEdit();
            ut3Field.commitEdit();
            posPeriodField.commitEdit();
            // Ends any open neighbour-cell edit, so the values typed into the table reach the
            // model before it is read.
            TableUtil.CompleteEdits(neighborTable);

            UlpInfo settings = tps;
            // The whole text must be exactly fifteen digits. The field's own per-character limit
            // does not ensure the length.
            if (!imsiField.getString().matches("[0-9]{15}")) {
                imsiField.requestFocus();
                return "Starting IMSI must be 15 decimal digits";
            }
            settings.imsi = imsiField.getString();
            if (!mccField.getString().matches("[0-9]{3}")) {
                mccField.requestFocus();
                return "MCC must be 3 decimal digits";
            }
            settings.mcc = mccField.getString();
            if (!mncField.getString().matches("[0-9]{2,3}")) {
                mncField.requestFocus();
                return "MNC must be 2 or 3 decimal digits";
            }
            settings.mnc = mncField.getString();
            settings.cellId = cellIdField.getGTEandLTE("Cell Identity", 0L, 268435455L).intValue();
            settings.physCellId = physCellIdField.getGTEandLTE("Physical Cell Id", 0L, 503L).intValue();
            // Five digits are required, and then the value is capped at 65535. For example,
            // "00123" passes as 123, while "70000" matches the pattern but fails the range check.
            if (!tacField.getString().matches("[0-9]{5}")) {
                tacField.requestFocus();
                return "TAC Must be 5 decimal digits";
            }
            int tac = Integer.parseInt(tacField.getString());
            if (tac < 0 || tac > 65535) {
                tacField.requestFocus();
                return "TAC Must between 00000 to 65535";
            }
            settings.tac = tacField.getString();
            settings.rsrpResult = rsrpField.getGTEandLTE("RSRP Result", -1L, 97L).intValue();
            settings.rsrqResult = rsrqField.getGTEandLTE("RSRQ Result", -1L, 34L).intValue();
            settings.ta = timingAdvanceField.getGTEandLTE("Timing Advance", -1L, 1282L).intValue();
            settings.ut1Time = ut1Field.getGTEandLTE("UT1 Time", 0L, 255L).intValue();
            settings.ut2Time = ut2Field.getGTEandLTE("UT2 Time", 0L, 255L).intValue();
            settings.ut3Time = ut3Field.getGTEandLTE("UT3 Time", 0L, 255L).intValue();
            settings.posPeriod = posPeriodField.getGTEandLTE("Pos Period", 0L, 86400L).intValue();
            settings.clnCfgFileEn = applyClientFileCheck.isSelected();
            if (settings.clnCfgFileEn) {
                // The same two-mode file check as on the server side, applied to the client
                // reference or the client pane.
                if (clientFileSelectButton.isVisible()) {
                    if (clientTestDataRef == null || clientTestDataRef.getName().length() == 0) {
                        clientFileSelectButton.requestFocus();
                        return "Invalid ULP Client Test Data File";
                    }
                    settings.clnCfgFile = clientTestDataRef;
                } else {
                    P_TestDataFile clientTestDataFile = clientTestDataPane.validateInfo();
                    if (clientTestDataFile == null) {
                        clientTestDataPane.requestFocus();
                        return "Invalid ULP Client Test Data File";
                    }
                    settings.clnCfgFile = new IdNamePair(clientTestDataFile.library, clientTestDataFile.filename);
                }
            }

            // After processNeighborCells(val), each entry of settings.neighborCells is filled from
            // table row i. This depends on the table having at least that many rows, which
            // actionPerformed keeps equal to the combo value.
            if (neighborCountCombo.getSelectedIndex() != -1 && neighborCountCombo.getSelectedItem() != null) {
                int val = (Integer)neighborCountCombo.getSelectedItem();
                if (val > 8 || val < 0) { neighborCountCombo.requestFocus(); return "Number of Neighbor Cells can only be great or equal to 0 or less than or equal to 8"; }
                settings.processNeighborCells(val);
                for (int i = 0; i < settings.neighborCells.size(); ++i) {
                    // Each cell is checked against its column's range before it is stored. The
                    // default row {1, -1, -1} passes all three checks.
                    if ((Integer)neighborTableModel.getValueAt(i, 0) < 0 || (Integer)neighborTableModel.getValueAt(i, 0) > 503) { return "Physical Cell Id must be greater or equal to 0, or less or equal than 503"; }
                    settings.neighborCells.get(i).physCellId = (Integer)neighborTableModel.getValueAt(i, 0);
                    if ((Integer)neighborTableModel.getValueAt(i, 1) < -1 || (Integer)neighborTableModel.getValueAt(i, 1) > 97) { return "RSRP Result must be greater or equal to -1, or less or equal than 97"; }
                    settings.neighborCells.get(i).rsrpResult = (Integer)neighborTableModel.getValueAt(i, 1);
                    if ((Integer)neighborTableModel.getValueAt(i, 2) < -1 || (Integer)neighborTableModel.getValueAt(i, 2) > 34) { return "RSRQ Result must be greater or equal to -1, or less or equal than 34"; }
                    settings.neighborCells.get(i).rsrqResult = (Integer)neighborTableModel.getValueAt(i, 2);
                }
            }
            // Each positioning-technology checkbox becomes 1 when ticked and 0 otherwise, which
            // mirrors the == 1 tests in loadProfile.
            settings.setAssistedAGps = setAssistedAgpsCheck.isSelected() ? 1 : 0;
            settings.setBasedAGps = setBasedAgpsCheck.isSelected() ? 1 : 0;
            settings.autoGps = autonomousGpsCheck.isSelected() ? 1 : 0;
            settings.aflt = afltCheck.isSelected() ? 1 : 0;
            settings.ecid = ecidCheck.isSelected() ? 1 : 0;
            settings.eotd = eotdCheck.isSelected() ? 1 : 0;
            settings.otdoa = otdoaCheck.isSelected() ? 1 : 0;
        } catch (Exception ex) {
            return ex.getMessage();
        }

        // The server section runs only after every client check has passed.
        String err2 = collectServerSettings(tps);
        if(err2 != null) return err2;

        return null;
    }
    
    /**
     * Never added to any container. It only supplies the look-and-feel's normal and disabled text
     * colours for the table header.
     */
    private static final JTextField placeholderField = new JTextField();
    
    /**
     * A JTable with fixed per-column editors whose renderers and header follow the table's enabled
     * state.
     */
    final class NeighborCellTable extends JTable {
        /**
         * Columns 0, 1 and 2 get editors with the cell-id, RSRP and RSRQ input limits. Any other
         * column falls back to the default editor.
         */
        @Override
        public final TableCellEditor getCellEditor(int row, int column) {
            if (column == 0) {
                return physCellIdEditor;
            }
            if (column == 1) {
                return rsrpEditor;
            }
            if (column == 2) {
                return rsrqEditor;
            }
            return super.getCellEditor(row, column);
        }
        
        @Override
        public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            // Disabling each rendered cell makes the values look greyed out whenever the table is
            // disabled.
            Component lwg = super.prepareRenderer(renderer, row, column);
            lwg.setEnabled(isEnabled());
            return lwg;
        }
        
        /**
         * Disabling first completes any open edit, so a typed value is not lost. It then greys the
         * header with the placeholder's disabled colour and clears the selection, and it also
         * enables or disables the enclosing scroll pane.
         */
        @Override
        public final void setEnabled(boolean enable) {
            super.setEnabled(enable);
            if (!enable) {
                TableUtil.CompleteEdits(this);
                getTableHeader().setForeground(placeholderField.getDisabledTextColor());
                clearSelection();
            } else {
                getTableHeader().setForeground(placeholderField.getForeground());                
            }
            // The scroll pane is found through the viewport. If the table is not inside a
            // JScrollPane yet, only the table itself changes.
            Container p1 = getParent();
            if (p1 instanceof JViewport) {
                Container p2 = p1.getParent();
                if (p2 instanceof JScrollPane) {
                    JScrollPane scroller = ((JScrollPane)p2);
                    scroller.setEnabled(enable);
                }
            }
        }
    }

    /**
     * A table model holding neighbour-cell rows as three Integer cells each: physical cell id,
     * RSRP and RSRQ.
     */
    final class NeighborCellTableModel extends TableUtil.DeletableRowsTableModel {
        private final String columnNames[];
        /**
         * Each array has exactly three entries, matching the three column names.
         */
        private final ArrayList<Integer[]> rows = new ArrayList<>();
        
        NeighborCellTableModel(String[] columnNames) {
            this.columnNames = columnNames;
        }
        
        @Override
        public final String getColumnName(int col) {
            return columnNames[col];
        }

        public final int getRowCount() {
            return rows.size();
        }

        public final int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Returns the stored Integer. collectSettings casts it back to Integer.
         */
        public final Object getValueAt(int row, int col) {
            return rows.get(row)[col];
        }

        /**
         * Stores the parsed int of the value's text, so Integers from loadProfile and strings
         * typed in an editor both end up as Integer. Text that is not a number throws
         * NumberFormatException.
         */
        @Override
        public final void setValueAt(Object val, int row, int column) {
            rows.get(row)[column] = Integer.parseInt(val.toString());
        }
        
        /**
         * Deletes the given rows via TableUtil.DeleteRows, then tells the table to redraw
         * everything.
         */
        public final void removeRows(int[] rownums) {
            TableUtil.DeleteRows(rownums, rows);
            fireTableDataChanged();            
        }
        
        /**
         * Grows or shrinks the list from the end, keeping existing rows. For example, going from 1
         * row to 3 appends two default rows, and going back to 1 drops the last two.
         */
        public final void setRowCount(int newRowCount) {
            while (newRowCount > rows.size()) {
                // New rows start with cell id 1, and RSRP and RSRQ at -1, a value the range checks
                // in collectSettings accept.
                rows.add(new Integer[]{1, -1, -1});
            }
            while (newRowCount < rows.size()) {
                rows.remove(rows.size() - 1);
            }
            fireTableDataChanged();
        }
        
        /**
         * Every cell is editable in the model. Editing is blocked by disabling the table when the
         * count is 0 or the panel is read-only.
         */
        @Override
        public final boolean isCellEditable(int row, int col) {
            return true;
        }

    }

    /**
     * Builds the same event loadProfile fires, with the version combo as source and an id of -1.
     * Callers can pass it to actionPerformed to re-announce the current version and refresh
     * enabling.
     */
    public final ActionEvent createUlpVersionEvent() {
        return new ActionEvent(ulpVersionCombo, -1, "");
    }

    /**
     * Dispatches on the event source. The neighbour combo resizes the table, the Select buttons
     * pick files, and the version combo notifies the external listener. Every path, including
     * plain checkbox toggles, then falls through to updateEnabledState.
     */
    public final void actionPerformed(ActionEvent event) {
        Object source;
        // The null and -1 checks guard against a combo with no selection before the item is cast
        // to Integer.
        if ((source = event.getSource()) == neighborCountCombo) {
            if (neighborCountCombo.getSelectedItem() != null && neighborCountCombo.getSelectedIndex() != -1) {
                int val = (Integer)neighborCountCombo.getSelectedItem();
                neighborTableModel.setRowCount(val);
            }
        } else if (source == clientFileSelectButton) {
            if (testDataResolver != null) {
                // The current reference is passed so the chooser can start from it. A null result,
                // or one with an empty name, leaves the previous choice unchanged.
                IdNamePair ref = testDataResolver.selectTestDataFile(clientTestDataRef);
                if (ref != null && ref.getName().length() > 0) {
                    clientTestDataRef = ref;
                    clientFileField.setText(testDataResolver.getDisplayName(ref));
                }
            }
        } else if (source == serverFileSelectButton) {
            if (testDataResolver != null) {
                IdNamePair ref = testDataResolver.selectTestDataFile(serverTestDataRef);
                if (ref != null && ref.getName().length() > 0) {
                    serverTestDataRef = ref;
                    serverFileField.setText(testDataResolver.getDisplayName(ref));
                }
            }
        }else if(source == ulpVersionCombo && actionListener != null){
            // The event carries this panel as source and the version index as text, for example
            // "1" for 3.0.0.
            actionListener.actionPerformed(new ActionEvent(this, -1,""+ulpVersionCombo.getSelectedIndex()));
        }
        // Runs after every handled or unhandled event, so toggling any registered checkbox updates
        // dependent widgets at once.
        updateEnabledState();
    }
    
    /**
     * Index 0 is FQDN and index 1 is IP. collectServerSettings treats index 0 as FQDN and any
     * other index as an IP address.
     */
    private static final String[] eslpAddressTypes = {"FQDN", "IP"};
    /**
     * With ulpVersions[0] selected, collectServerSettings rejects these positioning methods. They
     * also appear at the end of positionMethods.
     */
    private static String[] ulp3OnlyPositionMethods = {"generic_set_assisted","generic_set_based","gss","other"};
    /**
     * Fills the positioning combo and serves as the list of accepted names in
     * collectServerSettings.
     */
    private static final String[] positionMethods = {
            "ecid", "otdoa", "agps_set_based", "agps_set_assisted", "agps_set_assisted_pref", "agps_set_based_pref",
            "autonomous_gps", "aflt", "eotd", "no_position",
            "historical_data_retrieval", "agnss_set_based", "agnss_set_assisted", "agnss_set_assisted_pref",
            "agnss_set_based_pref", "autonomous_gnss", "session_info_query",
            // only valid with ULP 3.0.0
            "generic_set_assisted", "generic_set_based", "gss", "other"};

    /**
     * The combo indices are what gets stored in UlpInfo.ulpVersion, so changing this order changes
     * how saved profiles load.
     */
    private static final String[] ulpVersions = {"2.0.0", "3.0.0"};
}
