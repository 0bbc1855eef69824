/*
 * Provides an internal window that loads a test suite, either uploaded from a local .ste file or
 * picked from suites already stored on the server, shows its items sorted into per-type tabs, lets
 * the user choose a target library, a rename rule and clearing options, and then asks the server
 * to import it. Every server exchange is an IMPORT_TEST_SUITE_REQUEST told apart by an operation
 * number: requestImportLock takes a lock, the server unpacks the suite, the item list is read,
 * refreshContents re-reads it when an option changes, and importSuite starts the import, with
 * unlockImports sent on cancel, reset and close. Loading runs on background threads while screen
 * changes are posted with invokeLater, and the frame itself serves as the upload's progress
 * controller. After contents are shown, a Swing timer counts down an idle timeout and cancels the
 * importer if it is left open too long. A static field points to the most recently constructed
 * importer until it is disposed.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ImportProgressBar;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.comm.xml.system.ImportResponse;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.ParamList;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.SuiteImportInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Implements ActionListener only for ticks of timeoutTimer; every button, box and combo listener
 * is an anonymous class, so the frame's own actionPerformed sees timer events alone.
 */
@SuppressWarnings({"CodeBlock2Expr", "Convert2Diamond", "Convert2Lambda"})
public final class TestSuiteImporter extends SSEJInternalFrame implements ProgressControllerInterface, ActionListener
{
    // Shared connection for every request and the upload; the blocking send calls here treat a
    // null ServerResponse as a send failure and read getLastError for the reason shown to the
    // user.
    final ServerConnection tasClient = ServerConnection.getInstance();

    // The constructor's setViewportView calls decide where each table appears: rootTable sits in
    // derivedTab under the root test case heading, derivedTable in derivedPanel for derived or
    // saved test cases, and sessionTable in rootTab for test sessions.
    final JTable rootTable = new JTable();
    final JTable derivedTable = new JTable();
    final JTable sessionTable = new JTable();


    // Created on the first local browse and reused afterwards, so its filter, approver and last
    // directory carry over between browses.
    private javax.swing.JFileChooser fileChooser;
    
    // Each model is replaced by populateTabs on every contents load and stays null until the first
    // one.
    private ItemTableModel rootModel = null;
    private ItemTableModel derivedModel = null;
    private ItemTableModel sessionModel = null;
    private ItemTableModel dmfModel = null;
    private ItemTableModel dataProfileModel = null;
    private ItemTableModel msgEditorModel = null;
    private ItemTableModel tcSequencerModel = null;
    private ItemTableModel sipFlowModel = null;
    private ItemTableModel tdfModel = null;
    private ItemTableModel tcTemplateModel = null;

    // Target library id sent as the value of the first parameter in refreshContents; 0 goes with
    // the global library names and also makes loadSuiteContents populate the tabs straight from
    // its own reply.
    private int libraryId = 0;                  // default to global
    // Heading suffixes placed after a tilde in the tab labels, kept with a leading space; a
    // LibraryInfo whose toString is Lab becomes " Lab Library", so the sessions heading reads
    // "Test Sessions ~ Lab Library".
    private String selectedLibraryName = " (Global Library)";
    private String sessionLibraryName = " (Global Library)";
    private String dataLibraryName = " (Global Library)";
    // Replaced by the third value of the unpack reply; DEEP hides the library, rename and option
    // controls, shows Root Test Cases Only, needs a confirmation before import and can lead to a
    // license prompt, while any other value takes the shallow path.
    private String importMode = "SHALLOW";
    private final JLabel hintLabel = new JLabel("Click Browse to select Test Suite");
    private Component hintSpacer;
    // Text for either rename action; refreshContents sends it after a "p" for Prefixed or an "s"
    // for Suffixed.
    private String renamePrefix = "";
    private RenameAction renameAction = RenameAction.None;
    // The declaration order is relied on: changeRenameAction enables the text field when the
    // selected combo index is above 0, which means Prefixed or Suffixed.
    enum RenameAction { None, Prefixed, Suffixed }

    // Idle timeout in milliseconds, 300000 unless the gui_import_timeout_s setting replaces it; a
    // value of 0 turns the countdown off because loadSuiteContents starts the timer only when this
    // is positive.
    private int timeoutMs = 300000;              // user adjustable idle timeout
    // Recomputed by loadSuiteContents before each start; actionPerformed takes timeoutMs minus
    // this value as the countdown length drawn on the progress bar.
    private int timerInitialDelayMs = 210000;
    // Moment the countdown began; 0 means no countdown is armed, and a tick arriving then only
    // stops the timer without cancelling anything.
    private long timerStartMs = 0L;             // start time in msec
    // Delivers ticks to this frame's actionPerformed; the 30000 ms delay given here is replaced by
    // loadSuiteContents with a computed initial delay and 5000 ms repeats before each start.
    private final Timer timeoutTimer = new Timer(30000, this);

    // Set by the constructor and cleared in dispose, so getInstance returns null once the importer
    // is closed.
    private static TestSuiteImporter instance = null;

    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel mainPanel = new JPanel();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JScrollPane rootScroll = new JScrollPane();
    private final JScrollPane derivedScroll = new JScrollPane();
    private final JScrollPane sessionScroll = new JScrollPane();
    private final BorderLayout rootLayout = new BorderLayout();
    private final BorderLayout derivedLayout = new BorderLayout();
    private final BorderLayout sessionLayout = new BorderLayout();
    private final JPanel rootTab = new JPanel();
    final JPanel derivedTab = new JPanel();
    private final JPanel derivedPanel = new JPanel();
    private final JLabel rootEmptyLabel = new JLabel();
    private final JPanel browsePanel = new JPanel();
    private final JLabel derivedLabel = new JLabel();
    private final JLabel derivedTitleLabel = new JLabel();
    private final JPanel buttonPanel = new JPanel();

    private final JTabbedPane importTabs = new JTabbedPane();

    private final JButton browseButton = new JButton();
    private final JButton installedButton = new JButton();
    private Component spacer1;
    final JButton importButton = new JButton();
    private final JButton cancelButton = new JButton();
    private Component spacer2;

    private final JPanel headerPanel = new JPanel();
    private final JLabel suiteNameCaption = new JLabel();
    final JLabel suiteNameLabel = new JLabel();
    final ImportProgressBar progressBar = new ImportProgressBar();
    private final JPanel suiteRow = new JPanel();

    private final JPanel libraryRow = new JPanel();
    private final JLabel libraryCaption = new JLabel();
    // Trimmed to the libraries the user may target by initLibraryChoices; its selection listener
    // acts only while the combo is visible.
    private final LibraryComboBox libraryCombo = new LibraryComboBox(false);

    private Component libraryStrut;
    private Component libraryGlue;
    private Component headerStrut;

    private final JScrollPane dmfScroll = new JScrollPane();
    private final JTable dmfTable = new JTable();
    private final BorderLayout dmfLayout = new BorderLayout();
    private final JPanel dmfPanel = new JPanel();
    private final JLabel dmfLabel = new JLabel();
    private final JScrollPane msgScroll = new JScrollPane();
    private final JTable msgTable = new JTable();
    private final BorderLayout msgLayout = new BorderLayout();
    private final JPanel msgPanel = new JPanel();
    private final JLabel msgLabel = new JLabel();
    private final JScrollPane dataScroll = new JScrollPane();
    private final JTable dataTable = new JTable();
    private final BorderLayout dataLayout = new BorderLayout();
    private final JPanel dataPanel = new JPanel();
    private final JLabel dataLabel = new JLabel();
    private final JScrollPane seqScroll = new JScrollPane();
    private final JTable seqTable = new JTable();
    private final BorderLayout seqLayout = new BorderLayout();
    private final JPanel seqPanel = new JPanel();
    private final JLabel seqLabel = new JLabel();
    private final JScrollPane sipScroll = new JScrollPane();
    private final JTable sipTable = new JTable();
    private final BorderLayout sipLayout = new BorderLayout();
    private final JPanel sipPanel = new JPanel();
    private final JLabel sipLabel = new JLabel();
    private final JScrollPane tcTemplateScroll = new JScrollPane();
    private final JTable tcTemplateTable = new JTable();
    private final BorderLayout tcTemplateLayout = new BorderLayout();
    private final JPanel tcTemplatePanel = new JPanel();
    private final JLabel tcTemplateLabel = new JLabel();
    private final JLabel vsaLabel = new JLabel();
    private final JLabel tdfLabel = new JLabel();
    private final JPanel tdfPanel = new JPanel();
    private final BorderLayout tdfLayout = new BorderLayout();
    private final JTable tdfTable = new JTable();
    private final JScrollPane tdfScroll = new JScrollPane();
    private final BorderLayout vsaLayout = new BorderLayout();
    private final JPanel vsaPanel = new JPanel();
    private final JTabbedPane vsaTabs = new JTabbedPane();


    private final JPanel renamePanel = new JPanel();
    private final JLabel renameCaption = new JLabel();
    private Component renameStrut = Box.createHorizontalStrut(8);
    private final JButton changeButton = new JButton();
    private Component renameGlue1 = Box.createGlue();
    private Component renameGlue2 = Box.createGlue();
    private final JPanel renamePreviewPanel = new JPanel();
    private final BorderLayout renamePreviewLayout = new BorderLayout();
    private final JTextPane renamePreview = new JTextPane();
    private Component optionsStrut1 = Box.createVerticalStrut(4);
    private Component optionsStrut2 = Box.createVerticalStrut(8);
    private final Component optionsHStrut = Box.createHorizontalStrut(5);
    // These option states reach the server only through refreshContents, which turns each into a
    // named flag; importSuite clears all of them just before sending the import request.
    private final JCheckBox clearTestNodesBox = new JCheckBox("Clear TestNodes");
    private final JCheckBox clearSutParamsBox = new JCheckBox("Clear SUT Parameters");
    private final JPanel optionsPanel = new JPanel();
    private final JCheckBox includeSutsBox = new JCheckBox("Include SUTs");
    private final JCheckBox keepServerIdsBox = new JCheckBox("Maintain Test Server IDs");
    private final JPanel sutPanel = new JPanel();
    private final BorderLayout sutLayout = new BorderLayout();
    private final JScrollPane sutScroll = new JScrollPane();
    private final JTable sutTable = new JTable();
    private ItemTableModel sutModel = null;
    private final JPanel rootOnlyPanel = new JPanel();
    private final JCheckBox rootOnlyBox = new JCheckBox("Root Test Cases Only");
    private final JCheckBox matchingSutsBox = new JCheckBox("Use Matching SUTs");

    /**
     * Constructs the form and sets it up for interaction
     */
    public TestSuiteImporter()
    {
        // The whole setup sits in one try block, and an exception is only printed, which leaves
        // the frame partly built.
        try
        {
            // Replaces several of the spacer components built by the field initialisers, for
            // example optionsStrut1 becomes 6 pixels high instead of 4.
            optionsStrut2 = Box.createVerticalStrut(8);
            optionsStrut1 = Box.createVerticalStrut(6);
            renameGlue2 = Box.createGlue();
            renameGlue1 = Box.createHorizontalStrut(5);
            renameStrut = Box.createHorizontalStrut(8);

            spacer1 = Box.createGlue();
            spacer2 = Box.createHorizontalStrut(5);
            libraryStrut = Box.createHorizontalStrut(18);
            libraryGlue = Box.createGlue();
            headerStrut = Box.createVerticalStrut(8);
            hintSpacer = Box.createVerticalStrut(25);
            getContentPane().setLayout(contentLayout);
            mainPanel.setLayout(mainLayout);
            rootTab.setLayout(rootLayout);
            derivedTab.setLayout(derivedLayout);
            derivedPanel.setLayout(sessionLayout);
            rootEmptyLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            rootEmptyLabel.setText("No items for import (No Test Suite Selected)");
            browsePanel.setLayout(new BoxLayout(browsePanel, BoxLayout.Y_AXIS));
            derivedLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            derivedLabel.setText("Root Test Cases ~ (Basic Library)");
            derivedTitleLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            derivedTitleLabel.setText("Saved Test Cases (Global Library)");
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            browseButton.setFont(new Font("Dialog", Font.BOLD, 12));
            browseButton.setMaximumSize(new Dimension(90, 25));
            browseButton.setMinimumSize(new Dimension(90, 25));
            browseButton.setPreferredSize(new Dimension(90, 25));
            browseButton.setMargin(new Insets(2, 2, 2, 2));
            browseButton.setText("Browse");
            browseButton.setMnemonic('B');
            browseButton.setToolTipText("Browse to select test suite to import (without storing on Landslide Manager)");
            // Shows the busy cursor first and queues a SuiteFileBrowser for this frame on the
            // event thread instead of running it inside this click, so the cursor change can paint
            // before the chooser opens.
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    ClientLog.log("TSI.browse");
                    setUpHourGlass();
                    SwingUtilities.invokeLater(new SuiteFileBrowser(TestSuiteImporter.this));
                }
            });
            installedButton.setFont(new Font("Dialog", Font.BOLD, 12));
            installedButton.setMaximumSize(new Dimension(90, 25));
            installedButton.setMinimumSize(new Dimension(90, 25));
            installedButton.setPreferredSize(new Dimension(90, 25));
            installedButton.setMargin(new Insets(2, 1, 2, 1));
            installedButton.setMnemonic('T');
            installedButton.setText("Installed");
            installedButton.setToolTipText("View test suites stored on Landslide Manager");
            installedButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    browseInstalledSuites();
                }
            });
            // Stays disabled until populateTabs has shown a suite's contents.
            importButton.setEnabled(false);
            importButton.setFont(new Font("Dialog", Font.BOLD, 12));
            importButton.setMaximumSize(new Dimension(85, 25));
            importButton.setMinimumSize(new Dimension(85, 25));
            importButton.setPreferredSize(new Dimension(85, 25));
            importButton.setText("Import");
            importButton.setMnemonic('I');
            importButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    importSuite();
                }
            });
            cancelButton.setFont(new Font("Dialog", Font.BOLD, 12));
            cancelButton.setMaximumSize(new Dimension(85, 25));
            cancelButton.setMinimumSize(new Dimension(85, 25));
            cancelButton.setPreferredSize(new Dimension(85, 25));
            cancelButton.setMnemonic('C');
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    cancelImport();
                }
            });
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            browsePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            setClosable(true);
            setIconifiable(true);
            setMaximizable(true);
            setResizable(true);
            setTitle("Test Suite Importer");
            setMaximumSize(new Dimension(883647, 2147483647));
            setMinimumSize(new Dimension(650, 400));

            derivedScroll.getViewport().setBackground(Color.white);
            sessionScroll.getViewport().setBackground(Color.white);

            rootScroll.getViewport().setBackground(Color.white);

            headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

            suiteNameCaption.setFont(new Font("Dialog", Font.BOLD, 12));
            suiteNameCaption.setText("Test Suite: ");


            headerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            suiteRow.setLayout(new BoxLayout(suiteRow, BoxLayout.X_AXIS));


            progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
            // The bar's visibility also acts as the busy flag: doDefaultCloseAction asks for
            // confirmation only while it is shown, and update ignores calls while it is hidden.
            progressBar.setVisible(false);
            progressBar.setRunningTitle("Test Suite Upload Progress");
            progressBar.setDoneTitle("Test Suite Uploaded");

            suiteRow.setAlignmentX(Component.LEFT_ALIGNMENT);
            suiteRow.setAlignmentY(Component.CENTER_ALIGNMENT);

            rootTable.setBackground(Color.white);

            derivedTable.setBackground(Color.white);

            sessionTable.setBackground(Color.white);

            libraryCaption.setFont(new Font("Dialog", Font.BOLD, 12));
            libraryCaption.setAlignmentX(Component.CENTER_ALIGNMENT);
            libraryCaption.setText("Target Library:");
            libraryRow.setLayout(new BoxLayout(libraryRow, BoxLayout.X_AXIS));
            libraryRow.setAlignmentX(Component.LEFT_ALIGNMENT);
            hintLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
            hintLabel.setToolTipText("");
            hintLabel.setText("To begin, click Browse and select Test Suite");
            libraryCombo.setMaximumSize(new Dimension(300, 21));
            libraryCombo.setMinimumSize(new Dimension(300, 21));
            libraryCombo.setPreferredSize(new Dimension(300, 21));
            libraryCombo.setFont(new java.awt.Font("Dialog", 0, 12));
            libraryCombo.setToolTipText(Strings.InBoldHtml("Choose the library to import all items into"));
            dmfTable.setBackground(Color.white);
            dmfPanel.setLayout(dmfLayout);
            msgTable.setBackground(Color.white);
            msgPanel.setLayout(msgLayout);
            tcTemplateTable.setBackground(Color.white);
            tcTemplatePanel.setLayout(tcTemplateLayout);
            tdfPanel.setLayout(tdfLayout);
            tdfTable.setBackground(Color.white);
            optionsPanel.setLayout(new javax.swing.BoxLayout(optionsPanel, javax.swing.BoxLayout.X_AXIS));
            renamePanel.setLayout(new javax.swing.BoxLayout(renamePanel, javax.swing.BoxLayout.X_AXIS));
            renameCaption.setText("Renaming Action");
            changeButton.setPreferredSize(new Dimension(100, 20));
            changeButton.setMargin(new Insets(2, 5, 2, 5));
            changeButton.setText("Change");
            changeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    changeRenameAction();
                }
            });
            changeButton.setEnabled(false);
            dataTable.setBackground(Color.white);
            dataPanel.setLayout(dataLayout);
            dataPanel.add(dataLabel, BorderLayout.NORTH);
            dataPanel.setVisible(false);
            dataPanel.add(dataScroll, BorderLayout.CENTER);
            dataScroll.setViewportView(dataTable);
            dataLabel.setFont(StyleUtil.BOLD_FONT);
            dataLabel.setText("No items for import (No Test Suite Selected)");
            seqTable.setBackground(Color.white);
            seqPanel.setLayout(seqLayout);
            seqPanel.add(seqLabel, BorderLayout.NORTH);
            seqPanel.setVisible(false);
            seqPanel.add(seqScroll, BorderLayout.CENTER);
            seqScroll.setViewportView(seqTable);
            seqLabel.setFont(StyleUtil.BOLD_FONT);
            seqLabel.setText("No items for import (No Test Suite Selected)");
            sipTable.setBackground(Color.white);
            sipPanel.setLayout(sipLayout);
            sipPanel.add(sipLabel, BorderLayout.NORTH);
            sipPanel.setVisible(false);
            sipPanel.add(sipScroll, BorderLayout.CENTER);
            sipScroll.setViewportView(sipTable);
            sipLabel.setFont(StyleUtil.BOLD_FONT);
            sipLabel.setText("No items for import (No Test Suite Selected)");
            sutPanel.setLayout(sutLayout);
            sutPanel.add(sutScroll, BorderLayout.CENTER);
            sutScroll.setViewportView(sutTable);
            sutScroll.getViewport().setBackground(Color.white);
            changeButton.setToolTipText(Strings.InBoldHtml("Add a prefix or suffix to all items in the test suite"));
            clearTestNodesBox.setPreferredSize(new Dimension(180, 20));
            clearTestNodesBox.setToolTipText(Strings.InBoldHtml("Select to clear the test case TestNode parameters in the test suite<br>Only uncheck this if importing test suite to same TAS"));
            clearTestNodesBox.setMargin(new Insets(2, 5, 2, 5));
            // Re-reads the item list from the server so the tabs reflect the new TestNode clearing
            // choice.
            clearTestNodesBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if (renamePreviewPanel.isVisible())
                    {
                        refreshContents();
                    }
                }
            });
            clearSutParamsBox.setPreferredSize(new Dimension(180, 20));
            clearSutParamsBox.setToolTipText(Strings.InBoldHtml("Select to clear the test case SUT parameters in the test suite<br>Only uncheck this if importing test suite to same TAS"));
            clearSutParamsBox.setMargin(new Insets(2, 5, 2, 5));
            clearSutParamsBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Clearing SUT parameters and including SUTs exclude each other here: checking
                    // Clear SUT Parameters while Include SUTs is on unchecks both Include SUTs and
                    // Use Matching SUTs.
                    if (includeSutsBox.isSelected() && clearSutParamsBox.isSelected())
                    {
                        includeSutsBox.setSelected(false);
                        matchingSutsBox.setSelected(false);
                    }
                    if (renamePreviewPanel.isVisible())
                    {
                        refreshContents();
                    }
                }
            });
            // Starts checked, so no DoNotClearSuts flag is sent until the user unchecks it; the
            // TestNodes box starts unchecked, so DoNotClearTestNodes is sent by default.
            clearSutParamsBox.setSelected(true);
            includeSutsBox.setPreferredSize(new Dimension(150, 20));
            includeSutsBox.setToolTipText(Strings.InBoldHtml("Select to import SUT definitions included in the test suite<br>Only select this if you want to add/replace these SUTs on your TAS"));
            includeSutsBox.setMargin(new Insets(2, 5, 2, 5));
            includeSutsBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // The reverse rule: checking Include SUTs unchecks Clear SUT Parameters, and
                    // Use Matching SUTs is cleared whenever SUTs are not included or parameters
                    // are cleared. Example: with Clear on, turning Include on unchecks Clear, so
                    // the second test is false and Matching keeps its state.
                    if (includeSutsBox.isSelected() && clearSutParamsBox.isSelected())
                    {
                        clearSutParamsBox.setSelected(false);
                    }
                    if (!includeSutsBox.isSelected() || clearSutParamsBox.isSelected())
                    {
                        matchingSutsBox.setSelected(false);
                    }
                    if (renamePreviewPanel.isVisible())
                    {
                        refreshContents();
                    }
                }
            });
            matchingSutsBox.setPreferredSize(new Dimension(150, 20));
            matchingSutsBox.setToolTipText(Strings.InBoldHtml("Select to replace SUT selections included in the test suite<br>with SUTs already defined in the TAS that have matching IP Addresses"));
            matchingSutsBox.setMargin(new Insets(2, 5, 2, 5));
            matchingSutsBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if (renamePreviewPanel.isVisible())
                    {
                        // Checking Use Matching SUTs forces what it depends on, Include SUTs on
                        // and Clear SUT Parameters off, so refreshContents sends ReuseSuts
                        // together with IncludeSuts.
                        if (matchingSutsBox.isSelected())
                        {
                            includeSutsBox.setSelected(true);
                            clearSutParamsBox.setSelected(false);
                        }
                        refreshContents();
                    }
                }
            });
            matchingSutsBox.setSelected(false);
            keepServerIdsBox.setPreferredSize(new Dimension(200, 20));
            keepServerIdsBox.setToolTipText(Strings.InBoldHtml("Select to keep test server IDs in test sessions, otherwise IDs will be cleared forcing a reassignment<br>Only select this if importing test suite to same TAS"));
            keepServerIdsBox.setMargin(new Insets(2, 5, 2, 5));
            keepServerIdsBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if (renamePreviewPanel.isVisible())
                    {
                        refreshContents();
                    }
                }
            });
            changeButton.setEnabled(false);
            renamePreviewPanel.setLayout(renamePreviewLayout);
            renamePreview.setBackground(renamePreviewPanel.getBackground());
            renamePreview.setBorder(BorderFactory.createEtchedBorder());
            renamePreview.setText("No items will be renamed");
            renamePreview.setEditable(false);
            suiteNameLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
            optionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            rootOnlyPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            renamePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            renamePreviewPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            tdfPanel.add(tdfLabel, BorderLayout.NORTH);
            tdfPanel.setVisible(false);
            tdfPanel.add(tdfScroll, BorderLayout.CENTER);
            tdfScroll.setViewportView(tdfTable);
            tdfScroll.getViewport().setBackground(Color.white);
            dmfLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            dmfLabel.setText("No items for import (No Test Suite Selected)");
            msgLabel.setFont(StyleUtil.BOLD_FONT);
            msgLabel.setText("No items for import (No Test Suite Selected)");
            tcTemplateLabel.setFont(StyleUtil.BOLD_FONT);
            tcTemplateLabel.setText("No items for import (No Test Suite Selected)");
            vsaLabel.setText("VSA/AVP Templates ~ ");
            vsaLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            tdfLabel.setText("Test Data Files ~ ");
            tdfLabel.setFont(new Font("Dialog", Font.BOLD, 12));
            vsaPanel.setLayout(vsaLayout);
            vsaPanel.setMinimumSize(new Dimension(248, 45));
            vsaPanel.setPreferredSize(new Dimension(454, 421));
            vsaTabs.setMinimumSize(new Dimension(5, 50));
            vsaTabs.setPreferredSize(new Dimension(5, 0));

            getContentPane().add(mainPanel, BorderLayout.CENTER);
            mainPanel.add(browsePanel, BorderLayout.CENTER);
            derivedPanel.add(derivedTitleLabel, BorderLayout.NORTH);
            derivedPanel.add(sessionScroll, BorderLayout.CENTER);
            sessionScroll.setViewportView(derivedTable);
            dmfPanel.add(dmfLabel, BorderLayout.NORTH);
            dmfPanel.setVisible(false);
            dmfPanel.add(dmfScroll, BorderLayout.CENTER);
            dmfScroll.setViewportView(dmfTable);
            msgPanel.add(msgLabel, BorderLayout.NORTH);
            msgPanel.setVisible(false);
            msgPanel.add(msgScroll, BorderLayout.CENTER);
            msgScroll.setViewportView(msgTable);
            tcTemplatePanel.add(tcTemplateLabel, BorderLayout.NORTH);
            tcTemplatePanel.setVisible(false);
            tcTemplatePanel.add(tcTemplateScroll, BorderLayout.CENTER);
            tcTemplateScroll.setViewportView(tcTemplateTable);
            vsaPanel.add(vsaLabel, BorderLayout.NORTH);
            vsaPanel.add(vsaTabs, BorderLayout.CENTER);
            vsaPanel.setVisible(false);
            browsePanel.add(hintLabel, null);
            browsePanel.add(hintSpacer, null);
            browsePanel.add(importTabs, null);
            // rootTab starts as an untitled placeholder tab; populateTabs removes all tabs and
            // re-adds each one with its item count.
            importTabs.addTab("", rootTab);
            derivedTab.add(derivedScroll, BorderLayout.CENTER);
            derivedScroll.setViewportView(rootTable);
            derivedTab.add(derivedLabel, BorderLayout.NORTH);
            derivedTab.setVisible(false);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.add(browseButton, null);
            buttonPanel.add(optionsHStrut, null);
            buttonPanel.add(installedButton, null);
            buttonPanel.add(spacer1, null);
            buttonPanel.add(importButton, null);
            buttonPanel.add(spacer2, null);
            buttonPanel.add(cancelButton, null);
            mainPanel.add(headerPanel, BorderLayout.NORTH);
            headerPanel.add(progressBar, null);
            headerPanel.add(suiteRow, null);
            headerPanel.add(headerStrut, null);
            headerPanel.add(libraryRow, null);
            suiteRow.add(suiteNameCaption, null);
            suiteRow.add(suiteNameLabel, null);
            suiteRow.add(renameGlue2);
            libraryRow.add(libraryCaption, null);
            libraryRow.add(libraryStrut, null);
            libraryRow.add(libraryCombo, null);
            libraryRow.add(libraryGlue, null);
            headerPanel.add(optionsStrut2);
            headerPanel.add(optionsPanel, null);
            optionsPanel.add(keepServerIdsBox);
            optionsPanel.add(clearTestNodesBox);
            optionsPanel.add(clearSutParamsBox);
            optionsPanel.add(includeSutsBox);
            optionsPanel.add(matchingSutsBox);
            headerPanel.add(rootOnlyPanel, null);
            headerPanel.add(optionsStrut1);
            headerPanel.add(renamePanel, null);
            renamePanel.add(renameCaption);
            renamePanel.add(renameStrut);
            renamePanel.add(changeButton);
            renamePanel.add(renameGlue1);
            renamePanel.add(renamePreviewPanel);
            renamePreviewPanel.add(renamePreview, BorderLayout.CENTER);
            // Everything but the hint and the placeholder tab starts hidden; initLibraryChoices
            // then applies the same empty-form reset.
            renamePanel.setVisible(false);
            optionsPanel.setVisible(false);
            derivedTab.setVisible(false);
            derivedPanel.setVisible(false);
            rootTab.add(rootEmptyLabel, BorderLayout.NORTH);
            rootTab.add(rootScroll, BorderLayout.CENTER);
            rootScroll.setViewportView(sessionTable);
            setSize(new Dimension(675, 475));
            rootOnlyPanel.setLayout(new BoxLayout(rootOnlyPanel, BoxLayout.X_AXIS));
            rootOnlyPanel.setPreferredSize(new Dimension(185, 20));
            rootOnlyPanel.setMinimumSize(new Dimension(185, 20));
            rootOnlyPanel.setMaximumSize(new Dimension(185, 20));
            rootOnlyBox.setPreferredSize(new Dimension(180, 20));
            rootOnlyBox.setMargin(new Insets(2, 5, 2, 5));
            // populateTabs shows Root Test Cases Only just for DEEP suites, so this refresh runs
            // only while the box is on screen.
            rootOnlyBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) 
                {
                    if (rootOnlyPanel.isVisible())
                    {
                        refreshContents();
                    }
                }
            });
            rootOnlyPanel.add(rootOnlyBox);

            // Published before the library choices are set up, so getInstance already returns this
            // frame during the rest of construction.
            instance = this;
            initLibraryChoices();
            setHelpTopic("help/mng/libs/import.htm", MainMenu.getInstance());
            setFrameIcon(Icons.IMPORT_16);

            // Reads the idle timeout in seconds; a missing or empty setting keeps 300000 ms and a
            // number outside 0..65535 is logged and ignored.
            String seconds = ConfigInfoCache.getInstance().getSetting("gui_import_timeout_s");
            try
            {
                if (seconds == null || seconds.length() == 0)
                {
                    ClientLog.log("TSI.TimeoutTimer: Set to default value (" + timeoutMs + ")");
                }
                else
                {
                    int s = Integer.parseInt(seconds);
                    if (s < 0 || s > 65535)
                    {
                        ClientLog.log("TSI.TimeoutTimer: Set to default " + (timeoutMs / 1000) + "s value due to invalid value: " + s);
                    }
                    else
                    {
                        ClientLog.log("TSI.TimeoutTimer: Set to " + s + "s");
                        // A value such as 120 becomes 120000 ms; 65535 s is the largest accepted,
                        // which stays well inside int range after multiplying by 1000.
                        timeoutMs = s * 1000;
                    }
                }
            }
            catch (Exception ex)
            {
                ClientLog.log("TSI.TimeoutTimer: Set to default value (" + timeoutMs + ") due to invalid value: " + ex);
                // Non-numeric text makes parseInt throw, and the default is restored here.
                timeoutMs = 300000;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The close button has been pressed
     */
    @Override
    public void doDefaultCloseAction()
    {
        Boolean confirmed;

        if (progressBar.isVisible())
        {
            ClientLog.log("TSI.prompted to close");
            confirmed = Dialogs.ShowYesNo(this, "Are you sure you want to close and cancel operation?", "Confirmation");
            // Comparing against Boolean.TRUE treats both a No and a null answer as keep the window
            // open.
            if (confirmed != Boolean.TRUE)
            {
                return;
            }
        }

        defaultClose();
    }


    /**
     * Performs clean up and close of the internal frame
     */
    @Override
    public void dispose()
    {
        ClientLog.log("TSI.dispose");
        // Hiding comes first because isCanceled reports true once the frame is invisible, which
        // lets a running UploadThread see the close. After the frame is disposed the server lock
        // is released and the countdown is stopped and disarmed, so a queued tick cannot cancel a
        // second time.
        setVisible(false);

        instance = null;

        super.dispose();

        unlockImports();
        timeoutTimer.stop();
        timerStartMs = 0L;
    }


    /**
     * Returns the instance of the JInternalFrame in-charge of displaying/uploading/etc a suite
     */
    public static TestSuiteImporter getInstance()
    {
        return instance;
    }


    // Resets the form to its empty state, trims the library list to what the current user may
    // target, hooks the selection listener, and preselects a library from saved preferences.
    private void initLibraryChoices()
    {
        libraryCaption.setVisible(false);
        libraryCombo.setVisible(false);
        libraryCombo.setBackground(java.awt.Color.white);
        renamePanel.setVisible(false);
        optionsPanel.setVisible(false);
        rootOnlyPanel.setVisible(false);
        changeButton.setEnabled(false);
        derivedPanel.setVisible(false);
        derivedTab.setVisible(false);
        dmfPanel.setVisible(false);
        vsaPanel.setVisible(false);
        tdfPanel.setVisible(false);
        sutPanel.setVisible(false);
        rootTab.setVisible(true);
        hintLabel.setVisible(true);
        hintSpacer.setVisible(true);

        final AppContext.User cu = AppContext.getCurrentUser();
        // Right 10 or right 11 keeps every library. With right 19, libraries outside the user's
        // top library group are removed unless they have id 0 or are custom; otherwise a custom
        // library from another group also has to be globally writable to stay.
        if (cu.hasRight(10) || cu.hasRight(11))
        {
            // OK, show all
        }
        else if (cu.hasRight(19))
        {
            // Walks from the last index down so removeItemAt does not shift items that are still
            // to be checked.
            for (int i = libraryCombo.getItemCount() - 1; i >= 0; i--)
            {
                final LibraryInfo li = libraryCombo.getItemAt(i);
                if (cu.getTopLibraryId() != li.getTopLibraryId() && li.getId() != 0 && !li.isCustomLibrary())
                {
                    // Not in my Top library group, and not the global  
                    libraryCombo.removeItemAt(i);
                }
            }
        }
        else
        {
            for (int i = libraryCombo.getItemCount() - 1; i >= 0; i--)
            {
                final LibraryInfo li = libraryCombo.getItemAt(i);
                if (cu.getTopLibraryId() != li.getTopLibraryId() && li.getId() != 0 && (!li.isCustomLibrary() || !li.isGlobalWritable()))
                {
                    // Not in my Top library group, and not the global, and (is not a custom library or it is read only)
                    libraryCombo.removeItemAt(i);
                }
            }
        }
        libraryCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Returns early while the combo is hidden, so selections made during setup or
                // while a suite is loading do not send a server refresh.
                if (!libraryCombo.isVisible()) return;

                ClientLog.log("TSI.changeLibrary LIB:"+libraryCombo.getSelectedItem());

                // Falls back to the global library when the selection is not a LibraryInfo, then
                // copies the chosen library into all three heading names before re-reading the
                // contents.
                libraryId = 0;                          // default to global
                selectedLibraryName = " (Global Library)";
                sessionLibraryName = " (Global Library)";
                dataLibraryName = sessionLibraryName;

                if (libraryCombo.getSelectedItem() instanceof LibraryInfo)
                {
                    final LibraryInfo li = (LibraryInfo)libraryCombo.getSelectedItem();
                    libraryId = li.getId();
                    selectedLibraryName = " " + li.toString() + " Library";
                    sessionLibraryName = selectedLibraryName;
                    dataLibraryName = selectedLibraryName;
                }
                refreshContents();
            }
        });

        // SUITE_IMPORT.value picks the source: 0 uses SUITE_IMPORT.last and any other number
        // SUITE_IMPORT.specific. When the value is missing or not a number, the catch saves the
        // user name as last and 0 as value, so the lookup below reads that user name back.
        int value = 0;
        String def = AppContext.getCurrentUser().getUserName();
        try
        {
            value = Integer.parseInt(ClientPreferences.instance().get("SUITE_IMPORT.value"));
        }
        catch (Exception e)
        {
            ClientPreferences.instance().set("SUITE_IMPORT.last", def);
            ClientPreferences.instance().set("SUITE_IMPORT.value", String.valueOf(0));
            ClientPreferences.instance().save();
            libraryCombo.selectByName(def);
        }

        String choice;
        if (value == 0)
        {
            choice = ClientPreferences.instance().get("SUITE_IMPORT.last");
        }
        else
        {
            choice = ClientPreferences.instance().get("SUITE_IMPORT.specific");
        }
        // A null choice leaves the combo on its default selection.
        if (choice != null) libraryCombo.selectByName(choice);
    }


    // Lets the user pick a suite already stored on the server, resets the form, captures the
    // current library choice, and has a background thread ask the server to unpack that suite by
    // file name. No lock is requested first; loadSuiteFromServer handles a BUSY reply itself.
    final void browseInstalledSuites()
    {
        ClientLog.log("TSI.available");
        // User chooses a file to import
        final String fn = InstalledSuitePicker.pick(MainMenu.getInstance(), this);
        if (fn != null)
        {
            // Releases any lock this client still holds from an earlier load before a new one
            // starts.
            unlockImports();

            progressBar.setStringPainted(true);
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);
            progressBar.setString("Unpacking Test Suite...");

            // Before selection
            hintLabel.setVisible(false);
            hintSpacer.setVisible(false);
            libraryCaption.setVisible(false);
            libraryCombo.setVisible(false);
            changeButton.setEnabled(false);
            renamePanel.setVisible(false);
            optionsPanel.setVisible(false);
            rootOnlyPanel.setVisible(false);
            renameAction = RenameAction.None;
            renamePreview.setText("No items will be renamed");
            // After selection
            libraryId = 0;                          // default to global
            selectedLibraryName = " (Global Library)";
            sessionLibraryName = " (Global Library)";
            dataLibraryName = sessionLibraryName;
            // The combo is hidden from here on and its listener ignores changes, so the current
            // choice is captured now for the headings and refreshContents.
            if (libraryCombo.getSelectedItem() instanceof LibraryInfo)
            {
                final LibraryInfo li = (LibraryInfo) libraryCombo.getSelectedItem();
                libraryId = li.getId();
                selectedLibraryName = " " + li.toString() + " Library";
                sessionLibraryName = selectedLibraryName;
                dataLibraryName = selectedLibraryName;
            }

            ClientLog.log("TSI.loading " + fn + " from TAS");

            // Have the server load the chosen suite
            new Thread("Importer")
            {
                // The unpack call can take up to five minutes, so it runs off the event thread; on
                // failure ResetUiTask is queued to unlock and hide the bar, and the busy cursor is
                // cleared either way.
                public void run()
                {
                    if (!loadSuiteFromServer("false", fn))
                    {
                        SwingUtilities.invokeLater(new ResetUiTask());
                    }
                    cleanUpHourGlass();
                }
            }.start();
        }
    }


    /**
     * Imports the test suite into the remote system
     */
    final void importSuite()
    {
        ClientLog.log("TSI.import");

        // Stops and disarms the idle countdown so it cannot auto-cancel while the long import
        // runs.
        progressBar.setVisible(false);
        progressBar.setToolTipText("");
        timerStartMs = 0L;
        timeoutTimer.stop();

        // For shallow imports the chosen library name is saved as SUITE_IMPORT.last, which
        // initLibraryChoices preselects next time while SUITE_IMPORT.value is 0; DEEP imports skip
        // this, because their library combo is hidden, and ask the user to confirm instead.
        if (!importMode.equals("DEEP"))
        {
            String lib = ((LibraryInfo)libraryCombo.getSelectedItem()).toString();
            ClientPreferences.instance().set("SUITE_IMPORT.last", lib);
            ClientPreferences.instance().save();
        }
        else
        {
            Boolean confirmed = ConfirmDialogs.confirm(this,
                                                       "<html>Import of an official test suite can take a very long time, during<br/>" +
                                                       "which your client cannot make any other requests to the TAS.<br/>" +
                                                       "Please wait for completion.   Consider starting test server<br/>" +
                                                       "upgrades before importing an official test suite.<br/>" +
                                                       "<br/>" +
                                                       "Continue with test suite import?<br/> </html>",
                                                       "OTSIW");

            if (!confirmed)
            {
                return;
            }
        }

        // Returns the form to its empty state before sending, option boxes included; the request
        // built below carries only an operation number, and the options reached the server earlier
        // through refreshContents.
        libraryCaption.setVisible(false);
        libraryCombo.setVisible(false);
        renamePanel.setVisible(false);

        // Reset options
        clearTestNodesBox.setSelected(false);
        clearSutParamsBox.setSelected(false);
        matchingSutsBox.setSelected(false);
        includeSutsBox.setSelected(false);
        optionsPanel.setVisible(false);
        rootOnlyPanel.setVisible(false);
        rootOnlyBox.setSelected(false);
        // Reset form
        derivedPanel.setVisible(false);
        derivedTab.setVisible(false);
        dmfPanel.setVisible(false);
        vsaPanel.setVisible(false);
        tdfPanel.setVisible(false);
        sutPanel.setVisible(false);
        rootTab.setVisible(true);
        rootEmptyLabel.setText("No items for import (No Test Suite Selected)");
        hintLabel.setVisible(true);
        importTabs.removeAll();
        importTabs.addTab("", rootTab);
        hintSpacer.setVisible(true);

        // Set progress bar
        progressBar.setString("Importing Test Suite (monitor real-time logs)");
        progressBar.setVisible(true);
        setUpHourGlass();

        // Operation 2 is sent asynchronously: the reply goes to SuiteImportResponseHandler with
        // this frame and a fresh SuiteImportInfo, and the call itself reports -1 only when the
        // request could not be sent.
        RequestBuilder rl = new RequestBuilder();
        SuiteImportInfo data = new SuiteImportInfo();


        rl.setOperation(2);

        final SuiteImportResponseHandler imrHandler = new SuiteImportResponseHandler(this, data);
        // 20 mins, this may take awhile
        if (tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT", rl.build(true),  imrHandler, 1200000L
        ) == -1)
        {
            ClientLog.log("TSI.error sending request");
            Dialogs.ShowErrorDialog(this, "Error sending request, see Real-Time Logs");
            cleanUpHourGlass();
        }
    }


    // dispose sends the unlock request as well, so the server gets it twice on this path.
    final void cancelImport()
    {
        ClientLog.log("TSI.cancel");
        unlockImports();
        dispose();
    }


    // Asks for a rename rule in a small OK/Cancel dialog and, when it is accepted and valid,
    // stores it, updates the preview text and re-reads the contents so the server applies the new
    // names.
    final void changeRenameAction()
    {
        ClientLog.log("TSI.changeRename");
        JPanel p = new JPanel();
        final JComboBox<RenameAction> cbo = new JComboBox<RenameAction>(RenameAction.values());
        cbo.setSelectedItem(renameAction);

        final RegExTextField prefixOrSuffix = new RegExTextField("[a-zA-Z0-9_]", 10);
        prefixOrSuffix.setPreferredSize(new Dimension(80, 20));
        cbo.setPreferredSize(new Dimension(100, 20));
        if (renamePrefix.length() > 0)
        {
            prefixOrSuffix.setText(renamePrefix);
        }
        else
        {
            prefixOrSuffix.setText("");
        }
        cbo.setMinimumSize(new Dimension(50, 20));

        cbo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Index 0 is None, so the text field is usable only for Prefixed or Suffixed.
                prefixOrSuffix.setEnabled(cbo.getSelectedIndex()>0);
            }
        });
        prefixOrSuffix.setEnabled(renameAction != RenameAction.None);
        p.add(cbo);
        p.add(prefixOrSuffix);
        
        if (JOptionPane.showConfirmDialog(this, p, "Renaming Action", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            String err = null;
            if (cbo.getSelectedItem() == null)
            {
                err = "Invalid Rename Action";
            }
            else
            {
                renameAction = (RenameAction) cbo.getSelectedItem();
                renamePrefix = prefixOrSuffix.getText();
                // An empty prefix or suffix turns the action back to None. A prefix must start
                // with a letter, digit or space, so "_tmp" is refused with an error while "tmp_"
                // passes; suffixes have no first-character rule.
                if (RenameAction.Prefixed == renameAction)
                {
                    char[] ca = renamePrefix.toCharArray();
                    if (ca.length == 0)
                    {
                        renameAction = RenameAction.None;
                    }
                    else
                    {
                        String first = String.valueOf(ca[0]);
                        if (!first.matches("[a-zA-Z0-9 ]"))
                        {
                            err = "First letter of prefix must be a letter or number";
                        }
                    }
                }
                else if (RenameAction.Suffixed == renameAction)
                {
                    if (renamePrefix.length() == 0) renameAction = RenameAction.None;
                }
            }
            if (err != null)
            {
                ClientLog.log("TSI.error: "+err);
                Dialogs.ShowErrorDialog(this, err);
            }
            else
            {
                if (RenameAction.None == renameAction)
                {
                    renamePreview.setText("No items will be renamed");
                }
                else
                {
                    // The enum name is printed as it stands: Prefixed with tmp_ gives the text The
                    // name of each item will be Prefixed with "tmp_".
                    renamePreview.setText(String.format("The name of each item will be %s with \"%s\"",renameAction,renamePrefix));
                }
                ClientLog.log("TSI.rename: "+renamePreview.getText());
                refreshContents();
            }
        }
        ClientLog.log("TSI.changeRename DONE");
    }


    // Runs after the Browse button has set the busy cursor; every exit has to clear it, either
    // here on cancel or later along the upload path.
    final void browseLocalFile()
    {
        // User chooses a file to upload
        if (fileChooser == null)
        {
            fileChooser = FileChooserFactory.create(this, "TSI", new TestSuiteFileApprover());
            fileChooser.setSelectedFile(null);
            fileChooser.rescanCurrentDirectory();
            fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
            fileChooser.setDialogTitle("Select Test Suite");
            fileChooser.resetChoosableFileFilters();
            fileChooser.setApproveButtonText("Select");
            fileChooser.setApproveButtonMnemonic('S');
            fileChooser.setApproveButtonToolTipText("Select Test Suite to Import");
            fileChooser.setAcceptAllFileFilterUsed(false);

            javax.swing.filechooser.FileFilter ff;
            ff = new SteFileFilter("ste", "Test Suite files only (*.ste)");
            fileChooser.setFileFilter(ff);
            fileChooser.setSelectedFile(new File(""));
        }
        // Any result other than approve, including closing the dialog, clears the busy cursor and
        // leaves the form as it was.
        int rc = fileChooser.showOpenDialog(this);
        if (rc != JFileChooser.APPROVE_OPTION)
        {
            cleanUpHourGlass();
            return;
        }

        // Before selection
        hintLabel.setVisible(false);
        hintSpacer.setVisible(false);
        libraryCaption.setVisible(false);
        libraryCombo.setVisible(false);
        changeButton.setEnabled(false);
        renamePanel.setVisible(false);
        optionsPanel.setVisible(false);
        rootOnlyPanel.setVisible(false);
        renameAction = RenameAction.None;
        renamePreview.setText("No items will be renamed");

        // Captures the combo choice now, since the combo is hidden and its listener ignores
        // changes until populateTabs shows it again.
        libraryId = 0;                          // default to global
        selectedLibraryName = " (Global Library)";
        sessionLibraryName = " (Global Library)";
        dataLibraryName = sessionLibraryName;
        if (libraryCombo.getSelectedItem() instanceof LibraryInfo)
        {
            final LibraryInfo li = (LibraryInfo) libraryCombo.getSelectedItem();
            libraryId = li.getId();
            selectedLibraryName = " " + li.toString() + " Library";
            sessionLibraryName = selectedLibraryName;
            dataLibraryName = selectedLibraryName;
        }

        // UI has changed, wait for it to process and then try to upload
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Drops any lock this client still holds, then asks for a new one;
                // requestImportLock may show dialogs and repeat the request after an override.
                unlockImports();

                ClientLog.log("TSI.locking");

                if (requestImportLock(false))
                {
                    // The selected file is read after the chooser has closed and handed to
                    // UploadThread, which does the upload and unpack off the event thread.
                    ClientLog.log("TSI.uploading: " + fileChooser.getSelectedFile());

                    // Start a background thread so UI can do animated hour glass and progress updates
                    new UploadThread(fileChooser.getSelectedFile()).start();
                }
                else
                {
                    // Without a lock the form stays empty, any lock is released again and the busy
                    // cursor is cleared.
                    ClientLog.log("TSI.LOCKED");
                    unlockImports();
                    cleanUpHourGlass();
                }
            }
        });
    }


    // Hides the progress bar and sends operation 4 as a blocking request with a 25 s limit; the
    // reply is not examined, so callers use it on each reset path without checking a result.
    private void unlockImports()
    {
        progressBar.setVisible(false);
        RequestBuilder request = new RequestBuilder();
        request.setOperation(4);

        tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT", request.build(true), 25000L);
    }


    // Asks for the import lock with operation 99 and a force_flag parameter, blocking up to 25 s.
    // A 200 reply of OK grants it and returns true. BUSY asks whether to override: Yes repeats
    // with force_flag true, No resets the form. Any other message, a non-200 code or no reply
    // shows an error; all of these paths end in false.
    private boolean requestImportLock(boolean force)
    {
        while (true)
        {
            // Try and get a lock
            RequestBuilder request = new RequestBuilder();
            request.setOperation(99);
            NameValue nv = new NameValue("force_flag", String.valueOf(force));
            ParamList param = new ParamList();
            param.add(nv);
            request.setBody(param.toXml());

            ServerResponse svrResp = tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT", request.build(true), 25000L);
            if (svrResp != null && svrResp.getCode() == 200)
            {
                // Is the server locked with someone else's upload? 
                if (svrResp.getMessage().equals("BUSY"))
                {
                    // Ask to override
                    ClientLog.log("TSI.locked, prompt for override");
                    int answer = JOptionPane.showConfirmDialog(this, "Imports are currently locked by another user, would you like to override?", "Imports Locked", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION)
                    {
                        ClientLog.log("TSI.forcing");
                        force = true;

                        // Try again
                        continue;
                    }
                    else
                    {
                        // reset GUI
                        libraryCaption.setVisible(false);
                        renamePanel.setVisible(false);
                        optionsPanel.setVisible(false);
                        rootOnlyPanel.setVisible(false);
                        libraryCombo.setVisible(false);
                        derivedPanel.setVisible(false);
                        derivedTab.setVisible(false);
                        dmfPanel.setVisible(false);
                        vsaPanel.setVisible(false);
                        tdfPanel.setVisible(false);
                        sutPanel.setVisible(false);
                        rootTab.setVisible(true);
                        rootEmptyLabel.setText("No items for import (No Test Suite Selected)");
                        hintLabel.setVisible(true);
                        hintSpacer.setVisible(true);
                    }
                }
                // error occurred?
                else if (!svrResp.getMessage().equals("OK"))
                {
                    ClientLog.log("TSI.error: " + svrResp.getCode() + ": " + svrResp.getMessage());
                    Dialogs.ShowErrorDialog(this, svrResp.getMessage());
                }
                else
                    return true;
            }
            else
            {
                if (svrResp == null)
                {
                    ClientLog.log("TSI.error sending request");
                    Dialogs.ShowErrorDialog(this, "Error sending Start Import Test Suite request to the server: " + tasClient.getLastError());
                }
                else
                {
                    ClientLog.log("TSI.error: " + svrResp.getCode() + ": " + svrResp.getMessage());
                    Dialogs.ShowErrorDialog(this, svrResp.getMessage());
                }
            }
            // Reached by every path that neither returned nor continued, so the loop repeats only
            // after an accepted override.
            return false;
        }
    }

    
    // Queued on the event thread after a failed load or upload; releases the lock, clears the busy
    // cursor and hides the progress bar.
    final class ResetUiTask implements Runnable
    {
        private TestSuiteImporter outer = TestSuiteImporter.this;
        @Override
        public void run()
        {
            outer.unlockImports();
            outer.cleanUpHourGlass();
            outer.progressBar.setVisible(false);
        }
    }


    // Has the server unpack a suite with operation 0, sending force_flag and, for a stored suite,
    // its file name, with a five minute limit. On OK it shows the suite name and version, records
    // the import mode and returns the result of loadSuiteContents. BUSY is handled as in
    // requestImportLock, retrying with force_flag true on Yes; every error shows a dialog and ends
    // in false.
    private boolean loadSuiteFromServer(String force, String fn)
    {
        while (true)
        {
            RequestBuilder request = new RequestBuilder();
            // A fresh ImportResponse per loop pass means a retried request parses into a new
            // object.
            ImportResponse resp = new ImportResponse();
            request.setOperation(0);
            NameValue nv = new NameValue("force_flag", force);
            ParamList param = new ParamList();
            param.add(nv);
            if (fn != null)
            {
                param.getItems().add(new NameValue("filename", fn));
            }
            request.setBody(param.toXml());

            ServerResponse svrResp = tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT", request.build(true), 300000L);
            if (svrResp == null)
            {
                ClientLog.log("TSI.error sending request");
                Dialogs.ShowErrorDialog(this, "Error sending Start Import Test Suite request to the server: " + tasClient.getLastError());
                break;
            }

            if (svrResp.getCode() == 200)
            {
                // Is the server locked with someone else's upload?
                if (svrResp.getMessage().equals("BUSY"))
                {
                    // Ask to override
                    ClientLog.log("TSI.locked, prompt for override");
                    int answer = JOptionPane.showConfirmDialog(this, "Imports are currently locked by another user, would you like to override?", "Imports Locked", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION)
                    {
                        ClientLog.log("TSI.forcing");
                        force = "true";

                        // Try again
                        continue;
                    }
                    else
                    {
                        // reset GUI
                        libraryCaption.setVisible(false);
                        renamePanel.setVisible(false);
                        optionsPanel.setVisible(false);
                        rootOnlyPanel.setVisible(false);
                        libraryCombo.setVisible(false);
                        derivedPanel.setVisible(false);
                        derivedTab.setVisible(false);
                        dmfPanel.setVisible(false);
                        vsaPanel.setVisible(false);
                        tdfPanel.setVisible(false);
                        sutPanel.setVisible(false);
                        rootTab.setVisible(true);
                        rootEmptyLabel.setText("No items for import (No Test Suite Selected)");
                        hintLabel.setVisible(true);
                        hintSpacer.setVisible(true);

                        break;
                    }
                }

                // error occurred?
                else if (!svrResp.getMessage().equals("OK"))
                {
                    ClientLog.log("TSI.error: " + svrResp.getCode() + ": " + svrResp.getMessage());
                    Dialogs.ShowErrorDialog(this, svrResp.getMessage());
                    break;
                }
                // suite was unpacked on the server OK?
                else if (!resp.parse(svrResp.getBody()))
                {
                    ClientLog.log("TSI.error parsing response: " + resp.getError());
                    Dialogs.ShowErrorDialog(this, resp.getError());
                    break;
                }
                else
                {
                    // get the name and version out
                    List<?> nvList = resp.getParams();
                    // The first three entries of the response are taken by position: suite name,
                    // version, then import mode.
                    String suiteName = ((NameValue) nvList.get(0)).getValue();
                    String suiteVersion = ((NameValue) nvList.get(1)).getValue();
                    // Recorded before loadSuiteContents runs, because that method reads it to
                    // decide on the license prompt and on which populate path to take.
                    importMode = ((NameValue) nvList.get(2)).getValue();

                    // Show the suite name and version
                    suiteNameLabel.setText(suiteName + " (" + suiteVersion + ")");

                    progressBar.setVisible(false);
                    ClientLog.log("TSI.reading contents");
                    // Passing false skips the license prompt on the first request;
                    // loadSuiteContents prompts only after the server rejects the request and the
                    // user chooses to retry a DEEP suite.
                    final boolean rtn = loadSuiteContents(suiteName, suiteVersion, false);
                    return rtn;
                }
            }
            else
            {
                ClientLog.log("TSI.error: " + svrResp.getCode() + ": " + svrResp.getMessage());
                Dialogs.ShowErrorDialog(this, svrResp.getMessage());
                break;
            }
        }
        return false;
    }


    // Splits the flat name/value list from the server into per-type lists, rebuilds every table
    // model, re-adds one tab per non-empty type with its count, then labels headings for DEEP or
    // shallow mode. Entries named "-" are section markers whose value names the section; other
    // entries go to the current section, the root test case list until the first marker.
    private void populateTabs(List<NameValue> nvList)
    {
        // Save this so we can restore it
        Component comp = importTabs.getSelectedComponent();

        importTabs.removeAll();		// Get rid of any tabs


        ArrayList<NameValue> tcList = new ArrayList<NameValue>();
        ArrayList<NameValue> derivedTcList = new ArrayList<NameValue>();
        ArrayList<NameValue> sesList = new ArrayList<NameValue>();
        ArrayList<NameValue> dmfList = new ArrayList<NameValue>();
        ArrayList<NameValue> dpList = new ArrayList<NameValue>();
        ArrayList<NameValue> msgList = new ArrayList<NameValue>();
        ArrayList<NameValue> vsaList = new ArrayList<NameValue>();
        ArrayList<NameValue> tdfList = new ArrayList<NameValue>();
        ArrayList<NameValue> tcTplList = new ArrayList<NameValue>();
        ArrayList<NameValue> tcSeqList = new ArrayList<NameValue>();
        ArrayList<NameValue> sipList = new ArrayList<NameValue>();
        ArrayList<NameValue> sutList = new ArrayList<NameValue>();

        // Current section
        Collection<NameValue> which = tcList;

        // Example: "-"/SESSION, a/x, "-"/DMF, b/y, c/z puts a in the session list and b and c in
        // the DMF list, giving tabs "1 Tests" and "2 DMFs".
        for (int i = 0; i < nvList.size(); i++)
        {
            NameValue nv = nvList.get(i);
            if (nv.getName().equals("-"))
            {
                // Process divider
                if (nv.getValue().equals("ROOT"))
                {
                    which = tcList;
                }
                else if (nv.getValue().equals("DERIVED"))
                {
                    which = derivedTcList;
                }
                else if (nv.getValue().equals("SESSION"))
                {
                    which = sesList;
                }
                else if (nv.getValue().equals("DMF"))
                {
                    which = dmfList;
                }
                else if (nv.getValue().equals("MSGEDITORS"))
                {
                    which = msgList;
                }
                else if (nv.getValue().equals("VSAS"))
                {
                    which = vsaList;
                }
                else if (nv.getValue().equals("TDFS"))
                {
                    which = tdfList;
                }
                else if (nv.getValue().equals("TCTEMPLATES"))
                {
                    which = tcTplList;
                }
                else if (nv.getValue().equals("DATAPROFILES"))
                {
                    which = dpList;
                }
                else if (nv.getValue().equals("TCSEQ"))
                {
                    which = tcSeqList;
                }
                else if (nv.getValue().equals("SIPFLOWS"))
                {
                    which = sipList;
                }
                else if (nv.getValue().equals("SAPEE"))
                {
                    which = null;			// Dont do anything with this
                }
                else if (nv.getValue().equals("SUTS"))
                {
                    which = sutList;
                }
                else
                {
                    // Unknown sections are added to the TDF list
                    which = tdfList;
                }
            }
            else
            {
                // Entries after a SAPEE marker are dropped until the next marker because the
                // current section is null.
                if (which != null)
                {
                    which.add(nv);
                }
            }
        }

        rootModel = new ItemTableModel(tcList);
        rootTable.setModel(rootModel);

        derivedModel = new ItemTableModel(derivedTcList);
        derivedTable.setModel(derivedModel);

        sessionModel = new ItemTableModel(sesList);
        sessionTable.setModel(sessionModel);

        dmfModel = new ItemTableModel(dmfList);
        dmfTable.setModel(dmfModel);

        dataProfileModel = new ItemTableModel(dpList);
        dataTable.setModel(dataProfileModel);

        msgEditorModel = new ItemTableModel(msgList);
        msgTable.setModel(msgEditorModel);

        tcSequencerModel = new ItemTableModel(tcSeqList);
        seqTable.setModel(tcSequencerModel);

        sipFlowModel = new ItemTableModel(sipList);
        sipTable.setModel(sipFlowModel);

        tcTemplateModel = new ItemTableModel(tcTplList);
        tcTemplateTable.setModel(tcTemplateModel);

        tdfModel = new ItemTableModel(tdfList);
        tdfTable.setModel(tdfModel);

        populateVsaTabs(vsaList);

        sutModel = new ItemTableModel(sutList);
        sutTable.setModel(sutModel);

        // A suite is now on screen, so importing is allowed.
        importButton.setEnabled(true);

        if (derivedTcList.isEmpty())
        {
            derivedPanel.setVisible(false);


        }
        else
        {
            derivedPanel.setVisible(true);
        }

        // removeAll has already cleared the tabs; rootTab, which holds the test sessions table,
        // comes back as the first tab only when there are sessions.
        importTabs.remove(rootTab);
        if (sesList.isEmpty())
        {
            rootTab.setVisible(false);

        }
        else
        {
            rootTab.setVisible(true);
            importTabs.addTab(sesList.size() + " Tests", rootTab);
        }
        // Derived TCs first
        derivedPanel.setVisible(!derivedTcList.isEmpty());
        if (derivedPanel.isVisible())
        {
            importTabs.addTab(derivedTcList.size() + " Test Cases", derivedPanel);
        }


        // now DMFs and the rest
        dmfPanel.setVisible(!dmfList.isEmpty());
        if (dmfPanel.isVisible())
        {
            importTabs.addTab(dmfList.size() + " DMFs", dmfPanel);
        }
        msgPanel.setVisible(!msgList.isEmpty());
        if (msgPanel.isVisible())
        {
            importTabs.addTab(msgList.size() + " Message Editors", msgPanel);
        }
        dataPanel.setVisible(!dpList.isEmpty());
        if (dataPanel.isVisible())
        {
            importTabs.addTab(dpList.size() + " Data Profiles", dataPanel);
        }
        seqPanel.setVisible(!tcSeqList.isEmpty());
        if (seqPanel.isVisible())
        {
            importTabs.addTab(tcSeqList.size() + " TC Sequencers", seqPanel);
        }
        sipPanel.setVisible(!sipList.isEmpty());
        if (sipPanel.isVisible())
        {
            importTabs.addTab(sipList.size() + " SIP Flows", sipPanel);
        }
        tcTemplatePanel.setVisible(!tcTplList.isEmpty());
        if (tcTemplatePanel.isVisible())
        {
            importTabs.addTab(tcTplList.size() + " TC Templates", tcTemplatePanel);
        }
        vsaPanel.setVisible(!vsaList.isEmpty());
        if (vsaPanel.isVisible())
        {
            importTabs.addTab(vsaList.size() + " VSAs/AVPs", vsaPanel);
        }
        tdfPanel.setVisible(!tdfList.isEmpty());
        if (tdfPanel.isVisible())
        {
            importTabs.addTab(tdfList.size() + " TDFs", tdfPanel);
        }
        sutPanel.setVisible(!sutList.isEmpty());
        if (sutPanel.isVisible())
        {
            importTabs.addTab(sutList.size() + " SUTs", sutPanel);
        }

        // DEEP suites get the root test cases as an extra last tab and fixed Basic, System and
        // Extended headings with no library choice; the other mode shows the library names
        // captured from the combo, for example "Test Sessions ~ Lab Library".
        if (importMode.equals("DEEP"))
        {
            derivedTab.setVisible(true);
            importTabs.addTab(tcList.size() + " Root Test Cases", derivedTab);
            changeButton.setEnabled(false);
            renamePanel.setVisible(false);
            optionsPanel.setVisible(false);
            rootOnlyPanel.setVisible(true);
            libraryCaption.setVisible(false);
            libraryCombo.setVisible(false);
            derivedTitleLabel.setText("Derived Test Cases ~ (Extended Library)");
            dmfLabel.setText("Data Message Flows ~ (Basic/System Libraries)");
            msgLabel.setText("Message Editors ~ (Basic Library)");
            tcTemplateLabel.setText("TC Templates ~ (Basic Library)");

            rootEmptyLabel.setText("Test Sessions ~ (Basic/System Libraries)");
            vsaLabel.setText("VSA/AVP Templates ~ (Basic Library)");
        }
        else
        {
            changeButton.setEnabled(true);
            renamePanel.setVisible(true);
            optionsPanel.setVisible(true);
            rootOnlyPanel.setVisible(false);
            derivedTab.setVisible(false);
            libraryCaption.setVisible(true);
            libraryCombo.setVisible(true);
            derivedTitleLabel.setText("Saved Test Cases ~" + selectedLibraryName);
            dmfLabel.setText("Data Message Flows ~" + dataLibraryName);
            msgLabel.setText("Message Editors ~ (Global Library)");
            dataLabel.setText("Data Profiles ~ (Global Library)");
            seqLabel.setText("TC Sequencers ~ (Global Library)");
            sipLabel.setText("SIP Flows ~ (Global Library)");
            tcTemplateLabel.setText("TC Templates ~ (Global Library)");

            rootEmptyLabel.setText("Test Sessions ~" + sessionLibraryName);
            vsaLabel.setText("VSA/AVP Templates ~ (Global Library)");
            tdfLabel.setText("Test Data Files ~ " + dataLibraryName);
            libraryCaption.setText("Target Library:");
        }

        // Restore tab
        if (comp != null && 0 <= importTabs.indexOfComponent(comp))
        {
            importTabs.setSelectedComponent(comp);
        }
    }


    // Builds one sub-tab per VSA group: an entry named "+" starts a new list titled by its
    // getTitle, and later entries are added to it as "name / value". Example: +, a/1, b/2 gives
    // one tab listing "a / 1" and "b / 2". Entries before the first "+" go into a panel that is
    // never added to vsaTabs.
    private final void populateVsaTabs(ArrayList<NameValue> vsaList)
    {
        vsaTabs.removeAll();

        int size = vsaList.size();
        ItemListPanel ilp = new ItemListPanel();
        for (int i = 0; i < size; i++)
        {
            NameValue nv = vsaList.get(i);
            if (nv.getName().equals("+"))
            {
                ilp = new ItemListPanel();
                vsaTabs.add(nv.getTitle(), ilp);
            }
            else
            {
                ilp.items.addElement(nv.getName() + " / " + nv.getValue());
            }
        }
    }


    
    // Checks the chooser's selection before it is accepted. An existing file must have the ste
    // extension. Otherwise the path plus ".ste" is tried, so typing suite selects suite.ste when
    // it exists; a directory becomes the chooser's current directory and is accepted, and anything
    // else shows a not-found message and is refused.
    public static final class TestSuiteFileApprover implements SSEJFileChooser.Approver
    {
        @Override
        public final boolean approve(JFileChooser fc)
        {
            final String path = fc.getSelectedFile().getAbsolutePath();
            final File f = new File(path);
            // unless it is a directory, lets set the file name to be .ste
            if (fc.getSelectedFile().isFile())
            {
                // File name must end with .ste
                if (!SteFileFilter.extensionOf(f).equals("ste"))
                {
                    JOptionPane.showMessageDialog(fc, "Test Suite files must end with extension \".ste\", try again.", "Invalid file selected", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else
            {
                File f2 = new File(path + ".ste");
                if (f2.isFile())
                {
                    fc.setSelectedFile(f2);
                }
                else if (fc.getSelectedFile().isDirectory())
                {
                    fc.setCurrentDirectory(fc.getSelectedFile());
                }
                else
                {
                    JOptionPane.showMessageDialog(fc, "Test Suite file " + f2.getName() + " not found.", "File Not Found", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            return true;
        }
    }

    // Fetches the unpacked suite's item list with operation 1, shows it, and arms the idle
    // countdown. The loop repeats only when the server answers with a non-OK message and the user
    // chooses to try again, which turns the license prompt on for DEEP suites. It returns false on
    // a cancelled prompt, a send failure, a declined retry, a parse error or a non-200 code.
    private boolean loadSuiteContents(String suiteName, String suiteVersion, boolean licenseKeyPrompted)
    {
        
        while (true)
        {
            String licenseKey = "";

            // if this is a Deep Individual Import, bring up a small dialog to get the license key
            if (importMode.equals("DEEP") && licenseKeyPrompted)
            {
                ClientLog.log("TSI.prompt for license key: " + suiteName + " version: " + suiteVersion);
                licenseKey = JOptionPane.showInputDialog(this,
                                                         "Test Suite Name: " + suiteName + "\n" +
                                                         "Version: " + suiteVersion + "\n" +
                                                         "\n" +
                                                         "Importing this Test Suite requires a license key, please enter the license key.",
                                                         "License Key Needed", JOptionPane.INFORMATION_MESSAGE);

                if (licenseKey == null)
                // cancel cleanly
                {
                    return false;
                }
            }

            // Ask the server for the suite contents
            RequestBuilder request = new RequestBuilder();
            ImportResponse resp = new ImportResponse();

            request.setOperation(1);
            // licenseKey cannot be null here, since a null answer has already returned, so the
            // license parameter goes with every request, holding the entered key after a prompt.
            if (licenseKey != null)
            {
                NameValue nv = new NameValue("license", licenseKey);
                ParamList param = new ParamList();
                param.add(nv);
                request.setBody(param.toXml());
            }
            // 5 mins, this may take awhile
            final ServerResponse serverResponse = tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT",
                                                                  request.build(true),  300000L);
            if (serverResponse == null)
            {
                ClientLog.log("TSI.error sending request");
                Dialogs.ShowErrorDialog(this, "Error sending Test Suite License Key message to the server: " + tasClient.getLastError());
                break;
            }
            if (serverResponse.getCode() == 200)
            {
                // error occurred?
                if (!serverResponse.getMessage().equals("OK"))
                {
                    ClientLog.log("TSI.error: " + serverResponse.getMessage());
                    int answer = JOptionPane.showConfirmDialog(this,
                                                               serverResponse.getMessage() + ".  Try again?", "License Key Error", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so this test matches
                    // a Yes answer.
                    if (answer == JOptionPane.OK_OPTION)
                    {
                        ClientLog.log("TSI.trying again");
                        licenseKeyPrompted = true;
                        continue;
                    }
                    break;
                }

                // suite was unpacked on the server OK?
                if (!resp.parse(serverResponse.getBody()))
                {
                    ClientLog.log("TSI.error parsing response: " + resp.getError());
                    Dialogs.ShowErrorDialog(this, resp.getError());
                    break;
                }

                ClientLog.log("TSI.displaying contents");
                ParamList param = new ParamList();
                param.addAll(resp.getParams());

                // If a target library has been chosen, refresh the on screen items for it (shallow imports only)
                if (libraryId != 0 && !importMode.equals("DEEP"))
                {
                    refreshContents();
                }
                else
                {
                    populateTabs(param.getItems());
                }

                // With the default 300000 ms the first tick comes after 210000 ms and then every
                // 5000 ms, so the bar counts down the last 90 s. A 60000 ms timeout is under
                // 100000, so the countdown starts halfway, after 30000 ms.
                if (timeoutMs > 0)
                {
                    // Go 90s early to auto cancel
                    timerStartMs = System.currentTimeMillis();
                    timeoutTimer.stop();
                    if (timeoutMs >= 100000) timerInitialDelayMs = timeoutMs - 90000;
                    else timerInitialDelayMs = timeoutMs / 2;
                    timeoutTimer.setInitialDelay(timerInitialDelayMs);
                    timeoutTimer.setDelay(5000);
                    timeoutTimer.setCoalesce(true);
                    timeoutTimer.setRepeats(true);
                    timeoutTimer.start();
                    ClientLog.log("TSI.TimeoutTimer: Started with initial delay=" + timerInitialDelayMs);
                }
                return true;
            }
            else
            {
                ClientLog.log("TSI.error: " + serverResponse.getCode() + ": " + serverResponse.getMessage());
                Dialogs.ShowErrorDialog(this, serverResponse.getMessage());
                break;
            }
        }
        return false;
    }

    // Asks again for the suite's item list with operation 5, sending the rename rule, target
    // library and option flags, and fills the tabs from the reply. It blocks whichever thread
    // calls it for up to 300000 ms, including the event thread when an option listener calls it.
    // Every failure shows an error dialog and returns false.
    private boolean refreshContents()
    {
        RequestBuilder request = new RequestBuilder();
        request.setOperation(5);
        ImportResponse resp = new ImportResponse();

        // The first parameter carries the rename rule in its name and the library id in its value;
        // Prefixed with tmp_ and library 7 gives the name ptmp_ and the value 7, and with no
        // rename the name holds neither letter nor text.
        String s = "";
        if (RenameAction.Prefixed == renameAction)
        {
            s = "p"+renamePrefix;
        }
        else if (RenameAction.Suffixed == renameAction)
        {
            s = "s"+renamePrefix;
        }
        NameValue nv = new NameValue(s, Integer.toString(libraryId));
        ParamList param = new ParamList();
        param.add(nv);
        // A flag is sent when an unchecked clear box or a checked include, keep or root-only box
        // asks for it; ReuseSuts is nested, so it is only ever sent together with IncludeSuts.
        if (!clearTestNodesBox.isSelected())
        {
            nv = new NameValue("DoNotClearTestNodes", "true");
            param.getItems().add(nv);
            ClientLog.log("TSI.DoNotClearTestNodes");
        }
        if (!clearSutParamsBox.isSelected())
        {
            nv = new NameValue("DoNotClearSuts", "true");
            param.getItems().add(nv);
            ClientLog.log("TSI.DoNotClearSuts");
        }
        if (includeSutsBox.isSelected())
        {
            nv = new NameValue("IncludeSuts", "true");
            param.getItems().add(nv);
            ClientLog.log("TSI.IncludeSuts");

            if (matchingSutsBox.isSelected())
            {
                nv = new NameValue("ReuseSuts", "true");
                param.getItems().add(nv);
                ClientLog.log("TSI.ReuseSuts");
            }
        }
        if (keepServerIdsBox.isSelected())
        {
            nv = new NameValue("DoNotClearTestServerIds", "true");
            param.getItems().add(nv);
            ClientLog.log("TSI.DoNotClearTestServerIds");
        }
        if (rootOnlyBox.isSelected())
        {
            nv = new NameValue("RootOnly", "true");
            param.getItems().add(nv);
            ClientLog.log("TSI.RootOnly");
        }
        request.setBody(param.toXml());

        final ServerResponse svrResp = tasClient.send(0, CoastRequestID.IMPORT_TEST_SUITE_REQUEST, "PRODUCT", request.build(true), 300000L);
        if (svrResp == null)
        {
            ClientLog.log("TSI.error sending request");
            Dialogs.ShowErrorDialog(this, "Error sending Test Suite ReDisplay message to the server: " + tasClient.getLastError());
            return false;
        }
        if (svrResp.getCode() == 200)
        {
            if (!svrResp.getMessage().equals("OK"))
            {
                ClientLog.log("TSI.error: " + svrResp.getMessage());
                Dialogs.ShowErrorDialog(this, "Error switching target libraries: " + svrResp.getMessage());
                return false;
            }

            // suite was unpacked on the server OK?
            if (!resp.parse(svrResp.getBody()))
            {
                ClientLog.log("TSI.error parsing response: " + resp.getError());
                Dialogs.ShowErrorDialog(this, resp.getError());
                return false;
            }

            ClientLog.log("TSI.displaying contents");
            param = new ParamList();
            param.addAll(resp.getParams());

            populateTabs(param.getItems());
            return true;
        }

        ClientLog.log("TSI.error: " + svrResp.getCode() + ": " + svrResp.getMessage());
        Dialogs.ShowErrorDialog(this, svrResp.getMessage());

        return false;
    }

    // Uploads the chosen file and then has the server unpack it, all off the event thread, passing
    // this frame to the upload as its progress controller.
    final class UploadThread extends Thread
    {
        private final File file;

        UploadThread(File f)
        {
            this.file = f;
        }

        public void run()
        {
            final TestSuiteImporter outer = TestSuiteImporter.this;
            // Shows the progress bar through an invokeLater before the blocking upload begins.
            init("Uploading Test Suite", "Uploading Test Suite");
            final ServerResponse svrResp = tasClient.upload(file.getAbsolutePath(), "import/import.ste", 20000, TestSuiteImporter.this);
            // A null reply means the transfer could not be made, and getLastError supplies the
            // reason for the dialog.
            if (svrResp == null)
            {
                ClientLog.log("TSI.error transferring file");
                Dialogs.ShowErrorDialog(outer, "Error transferring " + file.getName() + " to the server for import: " + tasClient.getLastError());
                SwingUtilities.invokeLater(new ResetUiTask());
                return;
            }
            else if (svrResp.getCode() != 200)
            {
                // A non-200 reply after the frame was hidden is reported to the frame's owner as a
                // cancel, and no reset is queued, because dispose has already hidden the frame and
                // sent the unlock.
                if (TestSuiteImporter.this.isCanceled())
                {
                    Dialogs.ShowErrorDialog(TestSuiteImporter.this.getOwner(), "Upload canceled");
                    return;
                }

                ClientLog.log("TSI.error transferring file: " + svrResp.getMessage());
                Dialogs.ShowErrorDialog(outer, "Error transferring " + file.getName() + " to the server for import: " + svrResp.getMessage());

                SwingUtilities.invokeLater(new ResetUiTask());
                return;
            }
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setStringPainted(true);
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                    progressBar.setString("Unpacking Test Suite...");
                    progressBar.setToolTipText("");
                }
            });
            try { Thread.sleep(100); } catch (InterruptedException ie) { } // let the UI update

            ClientLog.log("TSI.unpacking");
            // No file name is passed, unlike browseInstalledSuites, so the unpack request carries
            // only the force flag.
            if (!loadSuiteFromServer("false", null))
            {
                SwingUtilities.invokeLater(new ResetUiTask());
            }

            // Reached after a successful or a failed unpack, so the busy cursor set by Browse is
            // always cleared on this path.
            cleanUpHourGlass();
        }
    }


    // Read-only two-column view of one section: column 0 shows each entry's name and column 1 its
    // value under the Action heading. Rows are copied into an array when the model is built, so
    // later changes to the list do not reach the table.
    final class ItemTableModel extends AbstractTableModel
    {
        private final String columnNames[] = { "Name", "Action" };
        private Object rows[][];

        public ItemTableModel(ArrayList<NameValue>list)
        {
            fillRows(list);
        }

        private void fillRows (ArrayList<NameValue> list)
        {
            // An empty list gives a zero-row array, so the table shows only its headers.
            Object data[][] = new Object[list.size()][2];
            for (int i=0; i<list.size(); i++)
            {
                NameValue nv = list.get(i);
                data[i][0] = nv.getName();
                data[i][1] = nv.getValue();
            }
            rows = data;
        }

        public Object getValueAt(int row, int column)
        {
            return rows[row][column];
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.length;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        @Override
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // isCellEditable refuses every cell, so values change here only when code calls this,
            // not through table editing.
            rows[rowIndex][columnIndex] = aValue;
        }
    }

    // One VSA group's list; populateVsaTabs adds "name / value" strings to items, and the JList
    // shows them inside a scroll pane.
    final class ItemListPanel extends JPanel
    {
        final DefaultListModel items = new DefaultListModel();
        private JList list = new JList(items);

        ItemListPanel()
        {
            JScrollPane sp = new JScrollPane();
            sp.setViewportView(list);
            setLayout(new java.awt.BorderLayout());
            add(sp, BorderLayout.CENTER);
        }
    }


    /**
     * Hides the progress bar
     */
    public final synchronized void done()
    {
        // Synchronized like init, though the change to the bar itself is made directly on the
        // calling thread.
        progressBar.setVisible(false);
    }


    public final boolean isCanceled()
    {
        // Cancellation is read from visibility: dispose hides the frame first, so an upload in
        // progress sees true once the window closes or times out.
        return !isVisible();
    }


    public final synchronized void init(final String title, final String msg)
    {
        // Posts the setup to the event thread so a background caller such as UploadThread can use
        // it; the bar gets a maximum of 100 and msg as its text.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar.setMaximum(100);
                progressBar.setString(msg);
                progressBar.setStringPainted(true);
                progressBar.setVisible(true);
                progressBar.setToolTipText("");
            }
        });
    }


    /**
     * Updates the progress bar percentage and text while it is shown.
     * Values outside 0..100 make the progress bar indeterminate.
     *
     * @param value - number between 0 and 100 of the percent done
     * @param msg - text message indicating the action being taking place
     */
    public final void update(final int value, final String msg)
    {
        // Runs on the event thread and only while the bar is visible. Values outside 0..100, such
        // as the -1 sent by update(String), switch the bar to indeterminate; in-range values set
        // the position without turning indeterminate mode off. A null msg hides the text.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // don't update on cancel
                if (progressBar.isVisible())
                {
                    if (value < 0 || value > 100)
                    {
                        progressBar.setIndeterminate(true);
                    }
                    else
                    {
                        progressBar.setValue(value);
                    }
                    progressBar.setStringPainted(msg != null);
                    if (msg != null)
                    {
                        progressBar.setString(msg);
                    }
                }
            }
        });
    }


    public final void update(final String msg)
    {
        // Passes -1 so only the message changes and the bar runs indeterminate.
        update(-1, msg);
    }


    public final void update(final int value)
    {
        // Builds its own text: update(42) shows "Image Upload Progress 42%".
        update(value, "Image Upload Progress " + value + "%");
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        // When timerStartMs is 0, endTime is just timeoutMs, which the current clock has long
        // passed, so a tick in that state only hides the bar and stops the timer.
        final long endTime = timerStartMs + timeoutMs;
        if (System.currentTimeMillis() > endTime)
        {
            progressBar.setVisible(false);
            progressBar.setString("");
            progressBar.setToolTipText("");
            timeoutTimer.stop();
            // Cancels only when a countdown is armed and the window is still shown; disarming
            // first keeps a later tick from cancelling again.
            if (timerStartMs > 0 && isVisible())
            {
                timerStartMs = 0L;
                // Cancel current import activity
                cancelImport();
                String msg = "Import canceled due to timeout";
                ClientLog.log("TSI.TimeoutTimer: Auto-Canceled");
                // cancelImport has already disposed the frame, so the notice is parented to the
                // main menu instead.
                Dialogs.ShowInfoDialog(MainMenu.getInstance(), msg, "Auto-canceled");
            }
        }
        else
        {
            // Draws the remaining seconds as a filling bar. With defaults, len is 90000 ms and the
            // maximum 90; on the first tick about 89999 ms remain, integer division gives 89, left
            // is 90 and the value 0, and five seconds later left is 85 and the value 5.
            long len = timeoutMs - timerInitialDelayMs;
            long left = 1L + (endTime - System.currentTimeMillis()) / 1000L;
            String msg = "Import will timeout in " + left + "s";
            ClientLog.log("TSI.TimeoutTimer: " + msg);
            progressBar.setStringPainted(true);
            progressBar.setVisible(true);
            progressBar.setIndeterminate(false);
            progressBar.setMaximum((int)(len/1000L));
            progressBar.setValue((int)(len/1000L - left));
            progressBar.setString(msg);
            progressBar.setToolTipText("Test Suite Importer will automatically cancel if left open too long to prevent locking out others");
        }
    }
}
