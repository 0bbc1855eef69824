/*
 * Lets the user manage test server upgrade (TSU) images held on the server: list them, upload new
 * ones, delete them, and start upgrades on one, several or all test servers. Building the frame
 * sends an asynchronous image-list request, and refreshImageList later fills the list and enables
 * the buttons. The Upgrade click can pass through an Advanced Security confirmation, then branches
 * to one async request for the single TS, to a query thread and selection table for chosen TSs, or
 * to an upgrader thread for all of them. The combo index (0, 1 or 2) is the action code carried
 * through every path and request. Progress-bar visibility serves as the busy flag: init shows it,
 * done hides it, and closing asks for confirmation while it is visible.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.ProgressControllerInterface;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.ProductConstants;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.TsImageListRequest;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsUpgradeRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class TsUpgradeFrame extends SSEJInternalFrame implements ProgressControllerInterface, ActionListener, ListSelectionListener
	{
    /**
     * Shared connection used for every request this frame sends; its getLastError text goes into
     * the logs and error dialogs after a failed send.
     */
    final ServerConnection requestSender = ServerConnection.getInstance();
    /**
     * Holds only the "Warnings" entry added in jbInit, and is handed to WarningsFrame together
     * with the error text from a list refresh.
     */
    private final Vector warnings = new Vector();
    final UpgradeTsInterface upgradeCallback;  // Told of cancellation when this frame is disposed
    /**
     * The TS the frame was opened for: its id goes into delete and single-TS upgrade requests, and
     * its name into the radio label and log lines.
     */
    private final IdNamePair tsRecord;
    /**
     * Backing data for imageList; refreshImageList replaces it wholesale, a successful delete
     * removes one name, and offerOfficialUpgrade checks it for the official version string.
     */
    private Vector<String> imageFiles = new Vector<>();
    final TsUpgradeRequest upgradeRequest = new TsUpgradeRequest();
    final String ip;
    /**
     * Built on the first Browse click and then reused, so later Browse clicks keep the chooser's
     * last directory and settings.
     */
    private JFileChooser fileChooser = null;
    private final JPanel contentPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JPanel listPanel = new JPanel();
    private final JButton upgradeButton = new JButton();
    private final JLabel statusLabel = new JLabel();
    private final SSEJScrollPane listScroll = new SSEJScrollPane();
    private final JList imageList = new JList();
    private final JButton closeButton = new JButton();
    private final JButton browseButton = new JButton();
    private Component leftSpacer, westSpacer;
    private final JButton deleteButton = new JButton();
    private Component browseGap, topSpacer, closeGap;
    private final BorderLayout contentLayout = new BorderLayout();
    private final BorderLayout panelLayout = new BorderLayout();
    private final JPanel topPanel = new JPanel();
    private Component leftGlue;
    private Component rightGlue;
    private final JPopupMenu contextMenu = new JPopupMenu();
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem upgradeMenuItem = new JMenuItem();
    /**
     * Right-click handler for the image list, attached in refreshImageList once the list has data;
     * it selects the row under the pointer before showing the Delete/Upgrade popup.
     */
    private final MouseListener listMouseListener = new MouseAdapter()
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            // getLastVisibleIndex is negative when the list shows no entries, so an empty list
            // gets no popup; only the right mouse button (BUTTON3) opens the menu.
            if (imageList.getLastVisibleIndex() >= 0 && e.getButton() == MouseEvent.BUTTON3)
            {
                Point pt = e.getPoint();
                // locationToIndex returns the nearest cell, so a right-click below the last entry
                // selects that last entry, and the popup then acts on it.
                int index = imageList.locationToIndex(pt);
                imageList.setSelectedIndex(index);
                contextMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    /**
     * Its visibility is the frame's busy state: init shows it, done hides it, update only paints
     * while it is visible, and doDefaultCloseAction asks before closing while it is shown.
     */
    private final JProgressBar progressBar = new JProgressBar();
    private Component progressSpacer;
    private JRadioButton singleTsButton = new JRadioButton();
    private JRadioButton allReadyButton = new JRadioButton();
    private JRadioButton allProvisionedButton = new JRadioButton();
    private JRadioButton selectTsButton = new JRadioButton();

    /**
     * Holds the four target choices so exactly one is selected; single-TS is preselected in jbInit
     * and the other three are enabled only when more than one TS is known.
     */
    private ButtonGroup targetGroup = new ButtonGroup();
    private JCheckBox optimizeBox = new JCheckBox("Optimized TSU");
    /**
     * The selected index is the action code passed to every upgrade method: 0 uploads and
     * upgrades, 1 only uploads, 2 upgrades with a file already on the TS. The static actionLabels
     * is set at class load, before any instance field, so reading it here works.
     */
    private JComboBox actionCombo = new JComboBox(actionLabels);

    /**
     * Shown through ConfirmDialogs.showOnce before each action that uploads (0 or 1); all three
     * upgrade paths pass the same key.
     */
    private static final String uploadWarning =
            Strings.InHtml("TS upgrades files (TSU) are very large and can take a long time to upload.<br/>" +
                    "Monitor the Real-Time Logs to see the progress of each file upload.<br/>" +
                    "The TAS will be unable to process any other requests for this Client until the upload<br/>" +
                    "is complete.   The TS Upgrade Dialog will timeout after 20 minutes, but the transfer<br/>" +
                    "may still be underway.   Watch the Real-Time logs for completion and if you see errors<br/>" +
                    "check your network connection between TAS and TS.  And if Client locks up, logout and login.<br/>");

    /**
     * Static, so every frame shares one icon; jbInit passes the current value to loadIcon on each
     * construction.
     */
    private static ImageIcon icon = null;
    private static int count = 0;
    /**
     * Sent as the product type argument with every request this frame makes.
     */
    private static String productType = "PRODUCT";

    /**
     * Index order must match the action codes above; the labels also appear in log lines as
     * actionLabels[action].
     */
    private static final String[] actionLabels = new String[]{"Upload TSU file and initiate upgrade", "Only upload TSU file", "Initiate upgrade using TSU file on TS"};
    /**
     * Keyed by TS id and static, so choices outlive this frame; showTsSelection writes every row's
     * final tick here after the user confirms.
     */
    static final HashMap<Integer, Boolean> tsSelections = new HashMap<>(); // Saves select/unselect choice for each TS

	public TsUpgradeFrame(SSEJInternalFrame parentFrame, UpgradeTsInterface upgradeCallback, TsInfo tsInfo, IdNamePair tsRecord)
    	{
        super(parentFrame);
        this.upgradeCallback = upgradeCallback;
        ip = tsInfo.getIp();
        this.tsRecord = tsRecord;
        // A failure while building the UI is only printed; the constructor still runs the isClosed
        // check below.
        try
        {
           jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Shown on the desktop over the window it was opened from, unless the image list request already failed.
        if (!isClosed())
        {
            MainMenu.getInstance().addInternalFrame(this, parentFrame);
        }
    }

	/**
	 * Lays out the frame, then, in this order, hides the progress bar, labels the single-TS radio,
	 * enables the multi-TS radios, and requests the image list; the request comes last because a
	 * send failure disposes the frame.
	 */
	private void jbInit() throws Exception
	{
        leftSpacer = Box.createHorizontalStrut(5);
        westSpacer = Box.createVerticalStrut(8);
        browseGap = Box.createHorizontalStrut(5);
        topSpacer = Box.createVerticalStrut(8);
        closeGap = Box.createHorizontalStrut(5);
        leftGlue = Box.createGlue();
        rightGlue = Box.createGlue();
        progressSpacer = Box.createVerticalStrut(8);
        contentPanel.setLayout(panelLayout);
        upgradeButton.setFont(StyleUtil.BOLD_FONT);
        upgradeButton.setMaximumSize(new Dimension(90, 25));
        upgradeButton.setMinimumSize(new Dimension(90, 25));
        upgradeButton.setPreferredSize(new Dimension(90, 25));
        upgradeButton.setMargin(new Insets(1, 1, 1, 1));
        upgradeButton.setText("Upgrade");
        upgradeButton.addActionListener(this);
        statusLabel.setFont(StyleUtil.BOLD_FONT);
        statusLabel.setText("Available Test Server Images:        ");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Upgrade Test Server");
        setAlignmentX(Component.LEFT_ALIGNMENT);
        // Initial size of the internal frame; the inner panels below carry their own fixed
        // preferred sizes.
        setSize(new Dimension(387, 346));
        getContentPane().setLayout(contentLayout);
        contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.setMaximumSize(new Dimension(400, 250));
        contentPanel.setMinimumSize(new Dimension(400, 250));
        contentPanel.setPreferredSize(new Dimension(400, 250));
        contentPanel.setBounds(new Rectangle(21, 23, 455, 245));
        listPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        listPanel.setMaximumSize(new Dimension(350, 200));
        listPanel.setMinimumSize(new Dimension(350, 200));
        listPanel.setPreferredSize(new Dimension(350, 200));
        listScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        imageList.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Single selection keeps Delete and Upgrade working on exactly one file name, which they
        // read with getSelectedValue.
        imageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPanel.setMaximumSize(new Dimension(550, 40));
        buttonPanel.setMinimumSize(new Dimension(550, 40));
        buttonPanel.setPreferredSize(new Dimension(550, 40));
        closeButton.addActionListener(this);
        closeButton.setText("Close");
        closeButton.setPreferredSize(new Dimension(85, 25));
        closeButton.setMinimumSize(new Dimension(85, 25));
        closeButton.setMaximumSize(new Dimension(85, 25));
        closeButton.setFont(StyleUtil.BOLD_FONT);
        browseButton.setFont(StyleUtil.BOLD_FONT);
        browseButton.setMaximumSize(new Dimension(90, 25));
        browseButton.setMinimumSize(new Dimension(90, 25));
        browseButton.setPreferredSize(new Dimension(90, 25));
        browseButton.setMargin(new Insets(1, 1, 1, 1));
        browseButton.setToolTipText("Browse client directories for Test Server Image to load to TAS");
        browseButton.setText("Browse");
        browseButton.addActionListener(this);
        deleteButton.setFont(StyleUtil.BOLD_FONT);
        deleteButton.setMaximumSize(new Dimension(85, 25));
        deleteButton.setMinimumSize(new Dimension(85, 25));
        deleteButton.setPreferredSize(new Dimension(85, 25));
        deleteButton.setToolTipText("Delete the highlighted Test Server Image from the TAS");
        deleteButton.setText("Delete");
        deleteButton.addActionListener(this);
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        deleteMenuItem.setText("Delete");
        deleteMenuItem.addActionListener(this);
        upgradeMenuItem.setText("Upgrade");
        upgradeMenuItem.addActionListener(this);
        singleTsButton.setText("Test Server: ");
        allReadyButton.setText("All Connected/READY Test Servers");
        allProvisionedButton.setText("All Provisioned Test Servers");
        selectTsButton.setText("Select Test Servers");

        // Top area from top to bottom: progress bar, action combo, Optimized box, the four target
        // radios, and the status label placed above the image list.
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.add(progressBar);
        topPanel.add(topSpacer);
        topPanel.add(actionCombo);
        topPanel.add(Box.createVerticalStrut(5));
        topPanel.add(optimizeBox);
        topPanel.add(Box.createVerticalStrut(10));
        topPanel.add(singleTsButton);
        topPanel.add(selectTsButton);
        topPanel.add(allReadyButton);
        topPanel.add(allProvisionedButton);
        topPanel.add(Box.createVerticalStrut(5));

        StyleUtil.Apply(actionCombo);
        StyleUtil.Apply(optimizeBox);
        actionCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Optimized is on by default; unticking it pops the disk-space warning in actionPerformed.
        optimizeBox.setSelected(true);
        optimizeBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        actionCombo.setMaximumSize(new Dimension(300, 20));
        selectTsButton.setToolTipText(Strings.InHtml("Select the test servers after clicking Upgrade button<br/>"));
        allProvisionedButton.setToolTipText(Strings.InHtml("The 'All Provisioned Test Servers' option will attempt to upgrade all<br/>" +
                "test servers provisioned in this TAS, regardless of their state.<br/>" +
                "If there are any test servers shared with other TASs, use with caution<br/>" +
                "Do not use this option to upgrade test servers running 12.0 or earlier"));
        actionCombo.setToolTipText(Strings.InHtml("Chose the actions to execute, you have 3 options<br/>" +
                "<l><li>Upload a TSU and initiate an upgrade using that TSU</li>" +
                "<li>Upload a TSU for upgrade later, allowing testing to continue</li>" +
                "<li>Initiate upgrade using previously uploaded TS, file must be there already</li></l>" +
                "<br/>Click F1 to read the Documentation for more details"));
        optimizeBox.setToolTipText(Strings.InHtml("Select to attempt to minimize size of file transferred to the TS<br/>" +
                "by taking up more processing time and disk space on the TAS.<br/>" +
                "Recommended for slower networks as long as the TAS has a few gigs of<br/>" +
                "extra hard drive space.<br/><br/>" +
                "Click F1 to read the Documentation for more details"
        ));

        // Only these three controls need immediate reactions; the other radios are read when
        // Upgrade is clicked.
        allProvisionedButton.addActionListener(this);
        optimizeBox.addActionListener(this);
        actionCombo.addActionListener(this);

        targetGroup.add(allProvisionedButton);
        targetGroup.add(allReadyButton);
        targetGroup.add(singleTsButton);
        targetGroup.add(selectTsButton);
        // With one TS, single-TS stays the only usable target because the others are disabled
        // further down.
        singleTsButton.setSelected(true);

        topPanel.add(progressSpacer);
        topPanel.add(statusLabel);

        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.add(listScroll);
        listScroll.setViewportView(imageList);
        listPanel.setSize(new Dimension(175, 200));

        contentPanel.add(listPanel, BorderLayout.CENTER);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(leftGlue);
        buttonPanel.add(browseButton);
        buttonPanel.add(browseGap);
        buttonPanel.add(deleteButton);
        buttonPanel.add(leftSpacer);
        buttonPanel.add(upgradeButton);
        buttonPanel.add(closeGap);
        buttonPanel.add(closeButton);
        buttonPanel.add(rightGlue);
        contentPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.add(westSpacer, BorderLayout.WEST);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        contextMenu.add(deleteMenuItem);
        contextMenu.add(upgradeMenuItem);
        // The close box does nothing by itself, so closing goes through doDefaultCloseAction,
        // which checks whether work is in progress.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // List selection drives the Delete and Upgrade enabled state through valueChanged.
        imageList.addListSelectionListener(this);

        warnings.addElement("Warnings");
        // Hides the progress bar from the start, so the frame does not count as busy until init is
        // called.
        done();
        singleTsButton.setText("Test Server " + tsRecord.getName() + " Only");
        // The multi-TS targets are offered only when the cached id/name list holds two or more
        // entries; with one or zero they stay disabled.
        boolean multipleServers = ConfigInfoCache.getInstance().getIdNames().size() > 1;
        selectTsButton.setEnabled(multipleServers);
        allReadyButton.setEnabled(multipleServers);
        allProvisionedButton.setEnabled(multipleServers);
        // Sent asynchronously; if the send fails, requestImageList disposes the frame, which the
        // constructor then sees through isClosed.
        requestImageList(true);
        setHelpTopic("help/mng/ts/tsupgrade.htm", MainMenu.getInstance());
        setName("TS Upgrade");
        icon = loadIcon(icon, "/ts_16x16.png");
    }

    /**
     * One handler for all buttons, menu items, the combo, the Optimized box and the All
     * Provisioned radio; it dispatches on the event source.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == browseButton)
        {
            // The hourglass is set before the chooser opens; a cancel clears it here, while an
            // approved file leaves it set for the upload run.
            TsUpgradeFrame.this.setUpHourGlass();

            if (fileChooser == null)
            {
                fileChooser = FileChooserFactory.create(this, "UTM", new TsuFileApprover());
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
                fileChooser.setApproveButtonText("Upload");
                fileChooser.setApproveButtonMnemonic('U');
                fileChooser.setApproveButtonToolTipText("Upload the selected TS image file to TAS");
                fileChooser.rescanCurrentDirectory();
                fileChooser.setDialogTitle("Select TS Image to Upload to TAS");
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(new SteFileFilter("tsu"));
                fileChooser.setSelectedFile(new File(""));
            }

            // The chooser only opens while the frame is showing.
            if (isVisible())
            {
                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                {
                    ClientLog.log("TSU.upload: " + fileChooser.getSelectedFile());
                    // The upload runs on a new thread so the chooser can close and the frame stays
                    // responsive during a long transfer.
                    UploadTask uploadTask = new UploadTask(fileChooser.getSelectedFile());
                    new Thread(uploadTask).start();
                }
                else
                {
                    TsUpgradeFrame.this.cleanUpHourGlass();
                }
            }
        }
        else if (e.getSource() == deleteMenuItem || e.getSource() == deleteButton)    // Delete
        {
            // Delete is enabled only while a row is selected, and the popup selects a row first,
            // so a file name is normally present here.
            final String fileName = (String) imageList.getSelectedValue();
            final TsUpgradeFrame frame = this;
            ClientLog.log("TSU.delete" + fileName );
            Boolean answer = Dialogs.ShowYesNo(frame, "Are you sure you want to delete " + fileName + " from the TAS?", "Delete File");

            if (Boolean.TRUE == answer)
            {
                final AdminMessageRequest rec = new AdminMessageRequest();
                rec.setId(tsRecord.getId());
                rec.setFileName(fileName);
                // Synchronous call made inside the click handler: the frame waits up to 300000 ms
                // (5 minutes) for the server's reply.
                final ServerResponse r = requestSender.sendRequest(0, CoastRequestID.DELETE_TS_UPGRADE_REQUEST,
                        productType, rec.toXml(true), 300000L);

                // A null response means the request could not be sent at all, as opposed to a
                // reply that reports an error.
                if (r == null)
                {
                    ClientLog.log("TSU.error sending delete request " + requestSender.getLastError());
                    Dialogs.ShowErrorDialog(frame, "Error sending Delete Test Server Image request to the server: " + requestSender.getLastError());
                }
                else if (r.getStatus() == 200)
                {
                    // Status 200 means deleted; the name is dropped from the local list rather
                    // than asking the server for the list again.
                    ClientLog.log("TSU.deleted");
                    Dialogs.ShowInfoDialog(frame, "File Deleted", "Delete File");
                    imageFiles.remove(fileName);
                    imageList.setListData(imageFiles);
                    imageList.updateUI();
                    imageList.clearSelection();
                }
                else if (r.getStatus() == 202)
                {
                    // Status 202 is a reply carrying an error message about the delete; any other
                    // status goes to the generic error display.
                    ClientLog.log("TSU.error " + r.getMessage());
                    Dialogs.ShowErrorDialog(frame, "Error deleting the file: " + r.getMessage());
                }
                else
                {
                    showRequestError(r);
                }
            }
        }
        else if (e.getSource() == upgradeMenuItem || e.getSource() == upgradeButton)    // Upgrade
        {
            final TsUpgradeFrame frame = this;

            String fileName = null;
            // Actions 0 and 1 upload the highlighted image and need a selection; action 2 uses a
            // file already on the TS, so fileName stays null.
            if (actionCombo.getSelectedIndex() < 2)
            {
                fileName = (String)imageList.getSelectedValue();

                if (fileName == null)
                {
                    Dialogs.ShowWarningDialog(frame, "No file selected for Test Server upgrade");
                    return;
                }
            }

            // The version check below applies only while Advanced Security is on; otherwise the
            // upgrade starts directly.
            if (AppContext.isAdvancedSecurityOn())
            {
                // Yields major*100+minor, for example 2106 for a coast_21.6 name, or -1 when
                // fileName is null or does not parse; with action 2 it is always -1, so the
                // warning below always shows.
                int v = parseTsuVersion(fileName);

                // Warn for a TSU older than 21.6; a TSU without a version number is treated as older too
                if (v < 2106)
                {
                    ClientLog.log("TSU.warning about TS Downgrade with Advanced Security ON to " + fileName);
                    final JPanel p = new JPanel();
                    final JTextPane tp = new JTextPane();
                    // Below 1906 (19.6) the text warns that any TS with Advanced Security will
                    // become inoperable; from 1906 to 2105 it adds that vTSs back to 19.6 are
                    // supported.
                    if (v < 1906)
                    {
                        tp.setText("Upgrading (or downgrading) to a TSU older than 19.6 on a TAS using Advanced Security should only be done " +
                                "on TSs that do not have Advanced Security enabled otherwise the TS will become inoperable.  " +
                                "Please confirm the TSs and/or that you accept the risks by typing YES.");
                    }
                    else
                    {
                        tp.setText("Upgrading (or downgrading) to a TSU older than 21.6 on a TAS using Advanced Security should only be done " +
                                "on real TSs that do not have Advanced Security enabled or vTSs (supported back to 19.6).  Otherwise, the real TSs " +
                                "will become inoperable.  " +
                                "Please confirm the TSs and/or that you accept the risks by typing YES.");
                    }
                    final JLabel lab = new JLabel("Confirm with 'yes' ");
                    // The field accepts only the letters Y, E and S in either case and is limited
                    // to 3 characters; AdvancedSecurityConfirmValidator receives tf, and its result
                    // decides whether the dialog returns TRUE.
                    final JTextField tf = new RegExTextField("[YESyes]", 3);

                    // Read-only so the pane acts as a wrapped message next to the input field.
                    tp.setEditable(false);
                    tp.setOpaque(true);

                    // Nimbus overrides plus the default style's background make the text pane
                    // match the panel colour instead of looking like an input box.
                    final UIDefaults uiDefaults = new UIDefaults();
                    uiDefaults.put("TextPane.background", new ColorUIResource(p.getBackground()));
                    uiDefaults.put("TextPane[Enabled].backgroundPainter", p.getBackground());
                    tp.putClientProperty("Nimbus.Overrides", uiDefaults);
                    tp.putClientProperty("Nimbus.Overrides.InheritDefaults", true);
                    tp.setBackground(p.getBackground());
                    Style style = ((StyledDocument) tp.getDocument()).getStyle("default");
                    if (style != null)
                    {
                        StyleConstants.setBackground(style, p.getBackground());
                    }

                    // Fixed sizes let the flow-laid panel put the text above and the label and
                    // field on one row below.
                    p.setPreferredSize(new Dimension(380, 110));
                    tp.setPreferredSize(new Dimension(370, 70));
                    lab.setPreferredSize(new Dimension(120, 20));
                    tf.setPreferredSize(new Dimension(40, 20));

                    p.add(tp);
                    p.add(lab);
                    p.add(tf);
                    tf.requestFocusInWindow();
                    tf.requestFocus();

                    StyleUtil.Apply(tf);
                    StyleUtil.Apply(lab);
                    // Only an explicit TRUE continues; cancelling, closing the dialog, or a
                    // validator rejection returns without starting anything.
                    if (Boolean.TRUE != Dialogs.ShowOkCancelInput(frame, p, "Advanced Security Confirmation", new AdvancedSecurityConfirmValidator(frame, tf)))
                    {
                        ClientLog.log("TSU.canceled");
                        return;
                    }
                    ClientLog.log("TSU.OK/YES Accepted risks with Advanced Security ON");
                }
            }

            // Exactly one target radio is selected because all four share targetGroup.
            if (singleTsButton.isSelected())
            {
                upgradeSingleTs(actionCombo.getSelectedIndex(), fileName, optimizeBox.isSelected());
            }
            else if (selectTsButton.isSelected())
            {
                upgradeSelectedTs(actionCombo.getSelectedIndex(), fileName, optimizeBox.isSelected());
            }
            else  // All
            {
                // Both "all" choices end here; the readyOnly flag is true for the Connected/READY
                // radio and false for All Provisioned.
                upgradeAllTs(actionCombo.getSelectedIndex(), fileName, optimizeBox.isSelected(), allReadyButton.isSelected());
            }
        }
        else if (e.getSource() == closeButton)
        {
            // Goes through dispose, so the callback is told of cancellation as with the close box.
            dispose();
        }
        else if (e.getSource() == actionCombo)
        {
            // Action 2 uploads nothing, so the Optimized box and the image list are disabled;
            // Upgrade needs a selected image unless the action is 2.
            optimizeBox.setEnabled(actionCombo.getSelectedIndex() < 2);
            imageList.setEnabled(actionCombo.getSelectedIndex() < 2);
            upgradeButton.setEnabled((imageList.getSelectedIndex() >= 0) || (actionCombo.getSelectedIndex() == 2));
        }
        else if (e.getSource() == allProvisionedButton)
        {
            // Warns on every click of the radio, including when it is already selected.
            Dialogs.ShowWarningDialog(this, "The 'All Provisioned Test Servers' option will attempt to upgrade all\n" +
                    "test servers provisioned in this TAS, regardless of their state.\n" +
                    "If there are any test servers shared with other TASs, use with caution\n" +
                    "Do not use this option to upgrade test servers running 12.0 or earlier");
        }
        else if (e.getSource() == optimizeBox)
        {
            // Warns only when the box has just been cleared; ticking it again shows nothing.
            if (!optimizeBox.isSelected())
            {
                Dialogs.ShowWarningDialog(this, "Using Optimized TSU will try to reduce the size of the TSU sent to\n" +
                "the TS to the bare minimum.   Make sure the TS has enough hard\n" +
                "drive space to handle the full TSU when disabling Optimized TSU.\n" +
                "Read the Documentation for more information.  Click OK then click F1");
            }

        }
    }

    /**
     * Keeps Delete tied to a selection and Upgrade to a selection or action 2; the same Upgrade
     * rule is applied when the combo changes.
     */
    public void valueChanged(ListSelectionEvent e)
	{
        deleteButton.setEnabled(imageList.getSelectedIndex() >= 0);
        upgradeButton.setEnabled((imageList.getSelectedIndex() >= 0) || (actionCombo.getSelectedIndex() == 2));
    }

    @Override
    public void doDefaultCloseAction()
    {
        // A visible progress bar means an operation is running: the user must confirm before it
        // closes, and answering No leaves the frame open.
        if (progressBar.isVisible())
        {
            ClientLog.log("TSU.prompted to close");
            final Boolean answer = Dialogs.ShowYesNo(this, "Are you sure you want to close and cancel operation?", "Confirmation");
            if (answer == Boolean.TRUE)
            {
                dispose();
            }
            return;
        }

        // Otherwise it closes as the Close button does
        dispose();
    }

    @Override
    public void dispose()
    {
        ClientLog.log("TSU.dispose");
        // The callback may be null, in which case disposal just closes the frame.
        if (upgradeCallback != null)
        {
            upgradeCallback.upgradeCancel();
        }
        // Hiding first makes isCanceled return true, so any background work that polls it sees the
        // cancellation.
        setVisible(false);
        super.dispose();
    }

    void showRequestError(ServerResponse response)
    {
        // Covers both a missing response and a reply with no message by showing a generic text.
        if (response == null || response.getMessage() == null)
        {
            ClientLog.log("TSU.error " + response);
            Dialogs.ShowErrorDialog(TsUpgradeFrame.this, "Unable to Process Request");
        }
        else
        {
            ClientLog.log("TSU.error " + response.getMessage());
            Dialogs.ShowErrorDialog(TsUpgradeFrame.this, response.getMessage());
        }
    }

    /**
     * Sends one asynchronous upgrade request for the frame's own TS; the response handler receives
     * the frame and action and finishes the operation.
     */
    private void upgradeSingleTs(int action, final String fileName, final boolean optimized)
    {
        final TsUpgradeFrame frame = this;
        {
            ClientLog.log("TSU.upgradeThisTs '" + actionLabels[action] + "' ts=" + tsRecord.getName() + " optimized=" + optimized + " file=" + fileName);
            setUpHourGlass();
            // The close box is disabled while the request is outstanding; it is re-enabled here
            // only if the send fails.
            setClosable(false);
            init("", "Processing TS Upgrade");

            final AdminMessageRequest rec = new AdminMessageRequest();
            rec.setId(tsRecord.getId());
            // The file name comes from the list's current selection rather than the fileName
            // argument, so the selection must already point at the intended image.
            if (action < 2)
            {
                rec.setFileName((String) imageList.getSelectedValue()); // Upload
            }
            // The action code and the "optimized"/"normal" mode travel as one IdNamePair appended
            // to the request's params.
            ArrayList list = rec.getParams();
            if (optimized)
            {
                list.add(new IdNamePair(action, "optimized"));
            }
            else
            {
                list.add(new IdNamePair(action, "normal"));
            }
            rec.setParams(list);
            final TsUpgradeResponseHandler postQuery = new TsUpgradeResponseHandler(TsUpgradeFrame.this, action);
            // Action 2 only starts an upgrade and gets 300000 ms (5 minutes); uploads get 1200000
            // ms (20 minutes), matching the time given in uploadWarning.
            int timeout = (action == 2) ? 300000 : 1200000;
            if (action != 2)
            {
                ConfirmDialogs.showOnce(this, "Warning", uploadWarning, "TsUpgUpload.IntWarn");
            }
            final int sid = requestSender.sendRequestAsync(0, CoastRequestID.UPGRADE_TS_REQUEST,
                    productType,
                    rec.toXml(true), postQuery, timeout);
            // A sid of -1 is treated as a failed send: the busy state is undone, the error is
            // shown, and the whole frame is disposed.
            if (sid == -1)
            {
                setClosable(true);
                done();
                ClientLog.log("TSU.error sending upgrade request "+  requestSender.getLastError());
                Dialogs.ShowErrorDialog(frame, "Error sending request, see Real-Time Logs\n");
                frame.dispose();
            }
            else if (actionCombo.getSelectedIndex() < 2)
            {
                // On success the bar text names the image being uploaded, or says an upgrade is
                // being started for action 2; update(String) makes the bar indeterminate.
                update("Uploading " + imageList.getSelectedValue() + " to test server");
            }
            else
            {
                update("Initiating upgrade on test server");
            }
        }
    }

    /**
     * Starts the all-TS run on a background thread after setting the busy state; readyOnly
     * separates Connected/READY TSs from all provisioned ones.
     */
    private void upgradeAllTs(final int action, final String fileName, final boolean optimized, final boolean readyOnly)
    {
        {
            ClientLog.log("TSU.upgradeAll '" + actionLabels[action] + "' ready_only=" + readyOnly + " optimized=" + optimized + " file="+fileName);
            setUpHourGlass();
            setClosable(false);
            // The upload warning is shown before init, so it appears before the progress bar does.
            if (action != 2)
            {
                ConfirmDialogs.showOnce(this, "Warning", uploadWarning, "TsUpgUpload.IntWarn");
            }
            init("", "Processing TS Upgrade");
            // Iteration over the test servers runs on its own thread so the dialog stays
            // responsive; AllTsUpgrader receives the targets and options.
            new Thread(new AllTsUpgrader(this, action, fileName, readyOnly, optimized), "TS Upgrader").start();
        }
    }

    /**
     * Only starts the query thread; the busy state set here is undone in showTsSelection before
     * the user picks TSs.
     */
    private void upgradeSelectedTs(int action, final String fileName, final boolean optimized)
    {
        {
            ClientLog.log("TSU.upgradeSelected1 '" + actionLabels[action] + " optimized=" + optimized + " file="+fileName);
            setUpHourGlass();
            setClosable(false);
            init("", "Querying TS information");
            new Thread(new TsSelectionQuerier(this, action, fileName, optimized), "TS querier").start();
        }
    }

    /**
     * Each row of list is expected to hold the select Boolean in column 0 and a IdNamePair in
     * column 1; the dialog's choices are written back into list and remembered per TS id in
     * tsSelections.
     */
    void showTsSelection(Object[][] list, final int action, final String fileName, final boolean optimized)
    {
        // Ends the querying busy state so the frame is usable while the selection dialog is open.
        ClientLog.log("TSU.upgradeSelected2");
        done();
        cleanUpHourGlass();
        setClosable(true);

        Object[] columnNames = {"Select", "Name", "Status", "Version"};
        final DefaultTableModel model = new DefaultTableModel();
        final StyledCellRenderer cellRenderer = new StyledCellRenderer();
        // setDataVector copies the array rows into the model's own vectors, so ticks made in the
        // table do not reach list until they are copied back further down.
        model.setDataVector(list, columnNames);

        final JCheckBox allBox = new JCheckBox("All");
        final JCheckBox selectedBox = new JCheckBox("Selected Rows");
        final JLabel totalLabel = new JLabel("  Total TS: 0");

        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The table customises rendering, editing and column class so that only the Select column
        // can change.
        final JTable table = new JTable(model)
        {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column)
            {
                // Every cell, the Boolean column included, is drawn by the same
                // StyledCellRenderer.
                return cellRenderer;
            }

            @Override
            public boolean isCellEditable(int r, int c)
            {
                // Only the Select column is editable; name, status and version are display only.
                if (c == 0)
                {
                    return true;
                }

                return false;
            }

            @Override
            public Class getColumnClass(int column)
            {
                if (column == 0)
                {
                    // Declaring Boolean for column 0 makes JTable use its checkbox editor for the
                    // Select cells.
                    return Boolean.class;
                }
                else
                {
                    return super.getColumnClass(column);
                }
            }
        };
        // Recounts ticked rows after every model change so the total label stays current; a model
        // with 3 of 5 rows ticked shows "Total TS: 3".
        model.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent tableModelEvent)
            {
                int total = 0;

                for (int i = 0; i < model.getRowCount(); i++)
                {
                    final Boolean selected = ((Boolean) TableUtil.GetValueAt(model, i, 0));
                    if (selected)
                    {
                        total++;
                    }
                }
                totalLabel.setText("  Total TS: " + total);
            }
        });
        table.getTableHeader().setReorderingAllowed(false);
        // Sorting changes only the view order; model row indices keep the order of list, which the
        // copy-back loop relies on.
        table.setAutoCreateRowSorter(true);
        table.getColumnModel().getColumn(0).setMaxWidth(60);  // checkbox
        table.getColumnModel().getColumn(2).setMaxWidth(180); // status
        table.getColumnModel().getColumn(3).setMaxWidth(170); // version
        table.getColumnModel().getColumn(2).setPreferredWidth(140); // status
        table.getColumnModel().getColumn(3).setPreferredWidth(130); // version
        final JScrollPane tableScrollPane = new JScrollPane();
        tableScrollPane.getViewport().add(table);
        panel.add(tableScrollPane, BorderLayout.CENTER);
        panel.add(top, BorderLayout.NORTH);
        top.add(allBox);
        top.add(selectedBox);
        top.add(totalLabel);
        allBox.setToolTipText("Toggle select column of all rows to match this checkbox");
        selectedBox.setToolTipText("Toggle select column of highlighted/selected rows to match this checkbox");
        panel.setPreferredSize(new Dimension(600, 250));
        // Sets every model row to the checkbox state, then fires one data-changed event so the
        // view and total refresh together.
        allBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                final boolean selected = allBox.isSelected();
                for (int i=0; i < model.getRowCount(); i++)
                {
                    model.setValueAt(selected, i, 0);
                }
                model.fireTableDataChanged();
            }
        });
        // table.setValueAt takes view row indices and maps them to model rows, so the highlighted
        // rows are updated correctly even after sorting.
        selectedBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                final int[] selected = table.getSelectedRows();
                final boolean state = selectedBox.isSelected();
                for (int r : selected)
                {
                    table.setValueAt(state, r, 0);
                }
            }
        });

        // The same count as the listener, run once to show the initial total before any edit.
        int total = 0;
        for (int i=0; i < model.getRowCount(); i++)
        {
            final Boolean selected = ((Boolean) TableUtil.GetValueAt(model, i, 0));
            if (selected)
            {
                total++;
            }
        }
        totalLabel.setText("  Total TS: "+total);

        String title = "Select TSs";
        if (action == 0)
        {
            title += " to upload and upgrade to " + fileName;
        }
        else if (action == 1)
        {
            title += " to upload " + fileName;
        }
        else
        {
            title += " to initiate upgrade";
        }

        // The validator returns null only when at least one TS is ticked and the user answers Yes
        // to the list of names; otherwise it returns a message.
        Boolean res = Dialogs.ShowOkCancelInput(TsUpgradeFrame.this, panel, title, new Dialogs.Validator()
        {
            @Override
            public String validateInputs()
            {
                // Collects each ticked row's column 1 value as text for the confirmation list.
                DefaultListModel listModel = new DefaultListModel();
                boolean selected = false;

                for (int i=0; i < model.getRowCount(); i++)
                {
                    Object check = model.getValueAt(i, 0);
                    if (Boolean.TRUE.equals(check))
                    {
                        selected = true;
                        listModel.addElement(model.getValueAt(i, 1).toString());
                    }
                }
                if (!selected)
                {
                    return "Please select a TS";
                }
                else
                {
                    final JScrollPane scrollPane = new JScrollPane();
                    final JList jList = new JList(listModel);
                    scrollPane.getViewport().add(jList);
                    scrollPane.setPreferredSize(new Dimension(350, 150));
                    // A second, nested confirmation lists the chosen TS names; answering No
                    // returns "Fix selection" so the selection can be changed.
                    if (!Boolean.TRUE.equals(Dialogs.ShowYesNo(panel, scrollPane, "Confirmation: Upgrade these Test Servers?")))
                    {
                        return "Fix selection";
                    }
                }
                return null;
            }
        });

        // Cancelling the selection dialog restores the idle state and sends nothing.
        if (!Boolean.TRUE.equals(res))
        {
            done();
            cleanUpHourGlass();
            setClosable(true);
            return;
        }

        // Enters the busy state again because the upgrade requests are about to go out.
        setUpHourGlass();
        setClosable(false);
        if (action != 2)
        {
            ConfirmDialogs.showOnce(this, "Warning", uploadWarning, "TsUpgUpload.IntWarn");
        }

        int numSelected = 0;

        // Writes each model tick back into list by model index and counts the ticked rows; with
        // rows ticked true, false, true the count is 2.
        for (int i=0; i < list.length; i++)
        {
            final IdNamePair tsRec = ((IdNamePair) list[i][1]);
            list[i][0] = model.getValueAt(i, 0);
            ClientLog.log("TSU.selectedTs "+ tsRec.getName() + ":" + list[i][0]);
            // Remembers the choice per TS id in the static map, so it outlives this frame.
            tsSelections.put(tsRec.getId(), (Boolean) list[i][0]);
            if ((Boolean)list[i][0])
            {
                numSelected++;
            }
        }

        final int totalToSend = numSelected;

        // The upgrader thread receives the updated list and the selected count.
        init("", "Processing TS Upgrade");

        (new Thread(new SelectedTsUpgrader(this, action, fileName, totalToSend, list, optimized), "TS Upgrader")).start();
    }

    // Sends one upgrade request for the TS with the given id; errors are appended to errorMsg
    final boolean sendUpgradeRequest(final int action, final String fileName, final int id, final boolean optimized, final StringBuilder errorMsg)
    {
        // Builds the same request as a single-TS upgrade, but for the given id, and waits for the
        // reply on the calling thread.
        final AdminMessageRequest rec = new AdminMessageRequest();
        rec.setId(id);
        // fileName is null for action 2, so no file name is set.
        if (fileName != null)
        {
            rec.setFileName(fileName);
        }
        ArrayList list = rec.getParams();
        if (optimized)
        {
            list.add(new IdNamePair(action, "optimized"));
        }
        else
        {
            list.add(new IdNamePair(action, "normal"));
        }
        rec.setParams(list);

        // Same timeouts as the single-TS path: 5 minutes for action 2, 20 minutes when a file is
        // uploaded.
        int timeout = (action == 2) ? 300000 : 1200000;
        final ServerResponse r = requestSender.sendRequest(0, CoastRequestID.UPGRADE_TS_REQUEST,
                productType,
                rec.toXml(true), timeout);

        // On a failed send or a non-200 reply, a line ending in a newline is appended, so errors
        // from several TSs can build up in one StringBuilder.
        if (r == null)
        {
            ClientLog.log("TSU.error sending request");
            errorMsg.append("Error sending Upgrade Test Server request to the server: " + requestSender.getLastError() + "\n");
        }
        else if (r.getStatus() == 200)
        {
            // Only status 200 counts as success.
            return true;
        }
        else
        {
            ClientLog.log("TSU.error response " + r.getMessage());
            errorMsg.append("Error upgrading the Test Server: " + r.getMessage() + "\n");
        }

        return false;
    }

    // Called by callback once request completed
    void refreshImageList(boolean ref, final Vector<String> files, String errMsg)
    {
        // Stores the given vector as the backing data, so later deletes change that same vector.
        imageFiles = files;
        imageList.setListData(imageFiles);
        imageList.updateUI();

        // The condition reduces to errMsg being non-empty and ref being true; errMsg must be
        // non-null because its length is read.
        if ((errMsg.length() != 0 || files.size() != 0 || !ref) && errMsg.length() > 0 && ref)
        {
            final Boolean answer = Dialogs.ShowYesNo(MainMenu.getInstance(), "Some warnings exist. \nDisplay Warnings?", "Test Server Administration");
            if (Boolean.TRUE == answer)
            {
                WarningsFrame.getInstance().setWarnings(errMsg, warnings);
                // The warnings frame is placed over this frame's owner.
                MainMenu.getInstance().addInternalFrame(WarningsFrame.getInstance(), getOwner());
            }
        }
        // Resets the text set during loading; offerOfficialUpgrade may later add the system
        // version to it.
        statusLabel.setText("Available Test Server Images");
        statusLabel.setToolTipText("");

        // The right-click popup is enabled only now, after the list has data.
        imageList.addMouseListener(listMouseListener);

        // The first image is auto-selected so Delete and Upgrade are usable at once; with an empty
        // list both stay disabled, except Upgrade for action 2, which needs no file.
        if (imageList.getModel().getSize() > 0)
        {
           imageList.setSelectedIndex(0);
           deleteButton.setEnabled(true);
           upgradeButton.setEnabled(true);
        }
        else
        {
            deleteButton.setEnabled(false);
            upgradeButton.setEnabled(actionCombo.getSelectedIndex() == 2);
        }
    }

    /**
     * Sends the image-list request asynchronously with a 45000 ms timeout; the handler is always
     * built with true, whatever firstLoad holds.
     */
    void requestImageList(boolean firstLoad)
    {
        final TsImageListRequest rec = new TsImageListRequest();
        TsuImageListResponseHandler postQuery = new TsuImageListResponseHandler(this, true);
        final int sid = requestSender.sendRequestAsync(0, CoastRequestID.LIST_TS_UPGRADES_REQUEST,
                productType,
                rec.toXml(true), postQuery, 45000L);
        // If the send fails, the frame is disposed, so a constructor still running sees it closed
        // and does not add it to the desktop.
        if (sid == -1)
        {
            ClientLog.log("TSU.error sending list tsu request "+  requestSender.getLastError());
            Dialogs.ShowErrorDialog(this, "Error sending request, see Real-Time Logs\n");
            dispose();
        }
    }

    /**
     * Offers an upgrade to the system's official TS version when an image with that exact name is
     * on the list, or warns when it is missing; it does nothing when no official version is set.
     */
    final void offerOfficialUpgrade()
    {
        final String officialTsVersion = ProductConstants.Instance().getTsVersion();

        if (officialTsVersion != null && officialTsVersion.length() > 0)
        {
            statusLabel.setText("Available Test Server Images (system ver=" + officialTsVersion + ")");

            // The official version string must equal an image file name exactly for the offer to
            // appear.
            if (imageFiles.contains(officialTsVersion))
            {
                imageList.setSelectedValue(officialTsVersion, true);
                final JPanel panel = new JPanel();
                final JRadioButton justThisButton = new JRadioButton("Just Test Server " + tsRecord.getName());
                final JRadioButton selectButton = new JRadioButton("Select Test Servers");
                final JRadioButton readyButton = new JRadioButton("All Connected/READY Test Servers");
                final JRadioButton provButton = new JRadioButton("All Provisioned Test Servers");
                // The Optimized option starts ticked; it is added to the panel only with the
                // multi-TS choices, so with a single TS it stays ticked and hidden.
                final JCheckBox optCheck = new JCheckBox("Optimized TSU");
                optCheck.setSelected(true);
                optCheck.addActionListener(e -> {
                    if (!optCheck.isSelected())
                    {
                        Dialogs.ShowWarningDialog(this, "Using Optimized TSU will try to reduce the size of the TSU sent to\n" +
                                "the TS to the bare minimum.   Make sure the TS has enough hard\n" +
                                "drive space to handle the full TSU when disabling Optimized TSU.\n" +
                                "Read the Documentation for more information.  Click OK then click F1");
                    }
                });

                final JLabel label = new JLabel();
                label.setText("Would you like to upgrade to the official TS, version (" + officialTsVersion + ")?");
                final ButtonGroup group = new ButtonGroup();
                group.add(justThisButton);
                group.add(selectButton);
                group.add(readyButton);
                group.add(provButton);

                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(label);
                panel.add(justThisButton);
                // The multi-TS choices and the Optimized box appear only when the main frame's
                // multi-TS radios are enabled, that is when more than one TS is known.
                if (allProvisionedButton.isEnabled())
                {
                    selectButton.setEnabled(allProvisionedButton.isEnabled());
                    provButton.setEnabled(allProvisionedButton.isEnabled());
                    readyButton.setEnabled(allProvisionedButton.isEnabled());
                    provButton.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            if (provButton.isSelected() && provButton.isEnabled())
                            {
                                Dialogs.ShowWarningDialog(TsUpgradeFrame.this, "The 'All Provisioned Test Servers' option will attempt to upgrade all\n" +
                                        "test servers provisioned in this TAS, regardless of their state.\n" +
                                        "If there are any test servers shared with other TASs, use with caution\n" +
                                        "Do not use this option to upgrade test servers running 12.0 or earlier");
                            }
                        }
                    });
                    panel.add(selectButton);
                    panel.add(readyButton);
                    panel.add(provButton);
                    panel.add(optCheck);
                }
                // The single-TS option is preselected, as in the main frame.
                justThisButton.setSelected(true);
                final Boolean res = Dialogs.ShowYesNo(this, panel, "Test Server Administration");
                if (Boolean.TRUE == res)
                {
                    // The official image is selected again because upgradeSingleTs reads the file
                    // name from the list selection.
                    imageList.clearSelection();
                    imageList.setSelectedValue(officialTsVersion, true);
                    if (justThisButton.isSelected())
                    {
                        singleTsButton.setSelected(true);
                        optimizeBox.setSelected(optCheck.isSelected());
                        // The offer always uses action 0, upload and upgrade, and mirrors the
                        // chosen target into the main frame's radios.
                        upgradeSingleTs(0, officialTsVersion, optCheck.isSelected());
                    }
                    else if (selectButton.isSelected())
                    {
                        selectTsButton.setSelected(true);
                        upgradeSelectedTs(0, officialTsVersion, optCheck.isSelected());
                    }
                    else
                    {
                        // readyOnly is true only for the Connected/READY choice; otherwise the
                        // main frame switches to All Provisioned.
                        if (readyButton.isSelected())
                            allReadyButton.setSelected(true);
                        else
                            allProvisionedButton.setSelected(true);
                        upgradeAllTs(0, officialTsVersion, optCheck.isSelected(), readyButton.isSelected());
                    }
                }
            }
            else
            {
                Dialogs.ShowWarningDialog(this,  "The official TS (" +
                        officialTsVersion + ") is not found on this TAS.\n" +
                        "Be sure to upgrade to a compatible TS version.");
            }
        }
    }

    /**
     * Turns a TSU file name into major*100+minor, or returns -1 when it cannot.
     */
    private static  int parseTsuVersion(String fileName)
    {
        // Anything null, shorter than 6 characters, or not ending in ".tsu" gives -1.
        if (fileName == null || fileName.length() < 6 || !fileName.endsWith(".tsu"))
            return -1;

        // The greedy pattern removes everything up to and including the last "coast_", so
        // "x/coast_21.6.2.tsu" becomes "21.6.2.tsu".
        final String parse = fileName.replaceFirst(".*coast_", "");

        try
        {
            // Splitting on dots gives ["21","6","2","tsu"]; fewer than two parts cannot hold a
            // major and a minor number.
            final String[] parts = parse.split("[.]");
            if (parts.length < 2)
                return -1;
            // 21*100+6 = 2106; a non-numeric first part, as in "x_21.6.tsu", throws and gives -1.
            return (Short.parseShort(parts[0])) * 100 + Short.parseShort(parts[1]);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    // --------------------------- Dialog Helpers ------------------------------------------------------

    public synchronized void done()
    {
        // Leaving the busy state: hiding the bar lets the frame close without a prompt, and later
        // update calls stop painting.
        progressBar.setVisible(false);
        progressSpacer.setVisible(false);
    }

    /**
     * A hidden frame counts as cancelled, which happens once dispose has run.
     */
    public boolean isCanceled()
    {
        if (!isVisible())
        {
            return true;
        }

        return false;
    }

    /**
     * The bar is shown later on the event thread, so this can be called from any thread; desc is
     * not used.
     */
    public synchronized void init(final String desc, final String title)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Values run from 0 to 100, so update's percentages map straight onto the bar.
                progressBar.setMaximum(100);
                progressBar.setString(title);
                progressBar.setStringPainted(true);
                progressBar.setVisible(true);
                progressSpacer.setVisible(true);
            }
        });
    }

    /**
     * Percentage form: update(40) shows "Image Upload Progress 40%".
     */
    public void update(final int current)
    {
        update(current, "Image Upload Progress " + current + "%");
    }
    public void update(final int current, final String label)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Updates are dropped while the bar is hidden, so progress that arrives after done
                // has no visible effect.
                if (progressBar.isVisible())
                {
                    if (current >= 0 && current <= 100)
                    {
                        progressBar.setValue(current);
                    }
                    else
                    {
                        // Any value outside 0..100, such as the -1 used by update(String),
                        // switches the bar to indeterminate mode.
                        progressBar.setIndeterminate(true);
                    }
                    // A null label turns off the bar text; otherwise it replaces the text.
                    progressBar.setStringPainted(label != null);
                    if (label != null)
                    {
                        progressBar.setString(label);
                    }
                }
            }
        });
    }

    @Override
    public void update(final String label)
    {
        // Text-only progress passes -1, so the bar turns indeterminate.
        update(-1, label);
    }

    /**
     * Holds the chosen TSU file and starts the upload thread; it runs on its own thread started
     * from the Browse handler.
     */
    final class UploadTask implements Runnable
    {
        final File tsuFile;

        UploadTask(File file)
        {
            tsuFile = file;
        }

        /**
         * Gives the upload thread access to the owning frame for progress and dialogs.
         */
        TsUpgradeFrame getFrame() { return TsUpgradeFrame.this; }

        @Override
        public void run()
        {
            try
            {
                // The catch covers only a failure to create or start the upload thread, and clears
                // the hourglass in that case.
                new TsuUploadThread(this).start();
            }
            catch (Exception ex)
            {
                ClientLog.log("TSU.exception during upload: "+ ex);
                Dialogs.ShowWarningDialog(TsUpgradeFrame.this, "Exception during upload: " + ex);
                cleanUpHourGlass();
            }
        }
    }

    /**
     * Approval check for the chooser's Upload button; a false return keeps the chooser open.
     */
    final class TsuFileApprover implements SSEJFileChooser.Approver
    {
        private TsuFileApprover()
        {
        }

        @Override
        public boolean approve(final JFileChooser fc)
        {
            // A second File object is built from the absolute path so the ".tsu" check works on
            // the full path.
            final String chosenFilePath = fc.getSelectedFile().getAbsolutePath();
            final File chosenFile = new File(chosenFilePath);
            // An existing file must have the "tsu" extension; any other file is rejected with an
            // error dialog.
            if (fc.getSelectedFile().isFile())
            {
                if (!SteFileFilter.getExtension(chosenFile).equals("tsu"))
                {
                    Dialogs.ShowErrorDialog(fc, "Test Server Upgrade files must end with extension \".tsu\", try again.");
                    return false;
                }
            }
            else
            {
                // A typed name without the extension is retried with ".tsu" added, so "image"
                // selects "image.tsu" when that file exists.
                File check = new File(chosenFilePath + ".tsu");
                if (check.isFile())
                {
                    fc.setSelectedFile(check);
                }
                else if (fc.getSelectedFile().isDirectory())
                {
                    // A directory name moves the chooser into that directory.
                    fc.setCurrentDirectory(fc.getSelectedFile());
                }
                else
                {
                    // Neither a file, nor a file with ".tsu" added, nor a directory: the path is
                    // logged and rejected.
                    ClientLog.log("TSU.fileNotFound " + chosenFilePath);
                    Dialogs.ShowErrorDialog(fc, "Test Server file " + chosenFilePath + " not found.");
                    return false;
                }
            }

            return true;
        }
    }

}
