/*
 * Shows a message editor definition in an internal frame. The left pane is a tree with separate
 * roots for master fields, master IEs and message steps, and the right pane shows the editing
 * panel of the selected node. loadEditor copies a MessageEditorInfo into editorData, builds the
 * nodes, relinks cross references and selects a first node. Save and Tcl export both rebuild a
 * fresh MessageEditorInfo from the tree through validateFields. A successful save replaces
 * editorData and notifies the listener. Closing compares the tree's export with editorData to
 * decide whether to warn about unsaved changes.
 */
package com.minobex.sp.product.coast.client.message2;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.IdNameRegistry;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SteFileFilter;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.client.MessageSaver;
import com.minobex.sp.product.coast.comm.me.MessageDefinition;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageField;
import com.minobex.sp.product.coast.comm.me.MessageInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_MessageEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tcl.lang.TclException;

/**
 * The frame is its own tree selection listener, so the right-hand pane follows the selected node.
 * The constructor only builds an empty tree and the widgets; loadEditor must run afterwards to
 * fill the tree.
 */
public final class MessageEditorFrame extends SSEJInternalFrame implements TreeSelectionListener
{
    public static final Dimension DEFAULT_SIZE = new Dimension(1000, 650);

    /**
     * Called once after each successful save with a "MessageEditor" property event whose old and
     * new values are the same P_MessageEditor.
     */
    private final PropertyChangeListener changeListener;
    /**
     * Gates the Save button, the tree popup menus and the unsaved-changes prompt on close, and is
     * handed to every node so it can allow or block editing.
     */
    private final boolean writable;
    /**
     * Looked up from PROTO_ATTRS by the constructor's index. It decides the counter-mode list,
     * whether IE nodes are built, the maximum IE nesting depth and the title label.
     */
    private final MessageEditorInfo.Attr protocol;
    /**
     * Holds the state that was last loaded or saved. hasUnsavedChanges compares a fresh export of
     * the tree against it, and saveEditor replaces it after a successful save.
     */
    private MessageEditorInfo editorData = new MessageEditorInfo();
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root", true);
    private final MessageTreeModel treeModel;
    /**
     * Handles popup menus, selection, expansion and relinking for the tree. Its manager is passed
     * to every IE and message node it builds.
     */
    private final ReplicaManager treeMenuController;
    private final JSplitPane splitPane = new JSplitPane();
    private final JScrollPane detailScroll = new SSEJScrollPane();
    private final JPanel detailPanel = new JPanel();
    private final JScrollPane treeScroll = new SSEJScrollPane();
    private final JPanel treePanel = new JPanel();
    private final JTree tree = new JTree(rootNode);
    private final JTextArea notesArea = new JTextArea();
    private final JPanel buttonPanel = new JPanel();
    private final JButton closeButton = new JButton();
    private final JButton saveButton = new JButton();
    private final SSEJInternalFrame parentFrame;
    /**
     * When true, loadEditor puts counterPanel at the top of the frame and validateFields copies
     * the combo's index into the exported counterType.
     */
    private final boolean counterMode;
    private final JPanel counterPanel = new JPanel();
    /**
     * The entries depend on the protocol: GTP0 and GTP1 list context counter modes, and every
     * other protocol lists bearer counter modes.
     */
    private final JComboBox counterModeCombo;
    private final JLabel counterModeLabel = new JLabel();

    /**
     * Static, so the icon is shared by every frame of this class. The constructor's local variable
     * of the same name shadows it when the renderer is built.
     */
    private static ImageIcon messageIcon = null;

    /**
     * Creates a new Message Editor frame.
     *
     * @param parent        the parent frame
     * @param protocolIndex the protocol index
     * @param writable      true if the message editor may be edited and saved
     * @param listener      notified when the message editor has been saved
     * @param counterMode   true to show the instance counter mode selection
     */
    public MessageEditorFrame(SSEJInternalFrame parent, int protocolIndex, boolean writable,
            PropertyChangeListener listener, boolean counterMode) {
        super(parent);
        messageIcon = loadIcon(messageIcon, "/me_message.gif");
        setClosable(true);
        setResizable(true);
        this.parentFrame = parent;
        this.changeListener = listener;
        this.writable = writable;
        this.counterMode = counterMode;
        // Look up the protocol for this protocol index
        protocol = MessageEditorInfo.PROTO_ATTRS.get(protocolIndex);
        if (protocol == null) {
            System.err.println("Invalid ME Protocol: " + protocolIndex);
        }

        // Both loadEditor and validateFields check the selected index against
        // BEARER_COUNTER_MODES.length, whichever list the combo was built from.
        if (protocol.id == MessageEditorInfo.ME_PROTO_GTP0.getId() || protocol.id == MessageEditorInfo.ME_PROTO_GTP1.getId()) {
            counterModeCombo = new JComboBox(MessageEditorInfo.CONTEXT_COUNTER_MODES);
        } else {
            counterModeCombo = new JComboBox(MessageEditorInfo.BEARER_COUNTER_MODES);
        }

        // The second argument is true only when a protocol was found and that protocol has master
        // IEs.
        this.treeModel = new MessageTreeModel(rootNode, protocol != null && protocol.hasMasterIes);

        tree.setModel(treeModel);

        // Built after the model is installed on the tree, so the controller works on the model
        // that loadEditor fills.
        treeMenuController = new ReplicaManager(tree, protocol, writable);

        // Icons for the tree nodes
        final ImageIcon fieldIcon = new ImageIcon(this.getClass().getResource("/me_field.gif"));
        final ImageIcon ieIcon = new ImageIcon(this.getClass().getResource("/me_ie.gif"));
        final ImageIcon messageIcon = new ImageIcon(this.getClass().getResource("/me_message.gif"));
        tree.setCellRenderer(new NodeIconRenderer(fieldIcon, ieIcon, messageIcon));
        // With single selection, getLastSelectedPathComponent in valueChanged always refers to
        // exactly one node.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new TreeMouseHandler());

        // Any failure while laying out the widgets is printed and swallowed, so the constructor
        // still returns a frame.
        try {
            jbInit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void defaultClose() {
        close();
    }

    /**
     * Builds "Message Editor - <protocol label> - <category>" and also names the component "ME -
     * <category>". A null or empty name gives "<New>". Otherwise the name is prefixed with a
     * library label taken from the uid of editorData.common. For example, the name "Attach" with
     * uid 0 becomes "Global/Attach".
     */
    @Override
    public void setTitle(String name) {
        String category = "<New>";
        if (name != null && name.length() > 0) {
            category = name;
            RepositoryItemInfo eoRepoItem = editorData.common;
            int eoRepoType = eoRepoItem.getUid();
            String libCategory = "";
            if (eoRepoType == 0) {
                libCategory = "Global";
            } else if (eoRepoType > 0) {
                IdNameRegistry registry = AppContext.getIdNameRegistry();
                String libPrefix = registry.lookupName(eoRepoType);
                if (libPrefix != null) {
                    libCategory = libPrefix;
                } else {
                    libCategory = "lib:" + eoRepoType;
                }
            } else if (eoRepoType < -4) {
                libCategory = "lib:" + eoRepoType;
                for (LibraryInfo lib : ConfigInfoCache.getInstance().getLibrariesByName().values()) {
                    if (lib.getId() == eoRepoType) {
                        libCategory = lib.toString();
                        break;
                    }
                }
            }

            // A uid from -4 to -1 leaves libCategory empty, so the title shows the bare name with
            // no prefix.
            if (libCategory.length() > 0) {
                category = libCategory + "/" + category;
            }

        }
        if (protocol != null) {
            super.setTitle("Message Editor - " + protocol.label + " - " + category);
        } else {
            super.setTitle("Message Editor - " + category);
        }
        this.setName("ME - " + category);
    }

    /**
     * Assigns each field of eo into the existing editorData, so the lists are shared with eo
     * rather than copied. Nodes are appended after any existing children, so a second call would
     * add a second set of nodes. The build order is IEs, master fields, IE relinking, messages,
     * message relinking, then a whole-tree relink and refresh.
     */
    public void loadEditor(MessageEditorInfo eo) {

        editorData.common = eo.common;
        editorData.protocol = eo.protocol;
        editorData.protoAttr = eo.protoAttr;
        editorData.messages = eo.messages;
        editorData.masterFields = eo.masterFields;
        editorData.masterIes = eo.masterIes;
        editorData.counterType = eo.counterType;

        if (counterMode) {
            this.getContentPane().add(counterPanel, BorderLayout.NORTH);
            // A stored counter type outside the BEARER_COUNTER_MODES range is ignored, and the
            // combo keeps its default selection.
            if (editorData.counterType >= 0 && editorData.counterType < MessageEditorInfo.BEARER_COUNTER_MODES.length) {
                counterModeCombo.setSelectedIndex(editorData.counterType);
            }
        }


        // Build the tree

        // Build IEs
        if (protocol.hasMasterIes) {
            for (MessageInfoElement eoIe : editorData.masterIes) {
                IeNode aNode = new IeNode(eoIe, treeModel, writable, treeMenuController.manager);
                treeModel.insertNodeInto(aNode, treeModel.getIeRoot(), treeModel.getIeRoot().getChildCount());
            }
        }
        // Build Master Fields
        for (MessageField eoMasterField : editorData.masterFields) {
            ElementNode2 mfNode = new ElementNode2(eoMasterField, writable, treeModel);
            treeModel.insertNodeInto(mfNode, treeModel.getMasterFieldRoot(), treeModel.getMasterFieldRoot().getChildCount());
        }
        // Now that all elements are loaded, relink them to master fields, iEs, and other nested IEs
        {
            // Relinking waits until both IE and master-field nodes exist, so references between
            // them resolve whatever order they were inserted in.
            for (int index = 0; index < treeModel.getIeRoot().getChildCount(); index++) {
                IeNode aNode = (IeNode) treeModel.getIeRoot().getChildAt(index);
                aNode.relinkFields();
                aNode.relinkNested();
            }
        }

        // Build Message nodes
        for (MessageDefinition eoMessage : editorData.messages) {
            MessageStep aNode = new MessageStep(eoMessage, treeModel, writable, treeMenuController.manager);
            treeModel.insertNodeInto(aNode, treeModel.getMessageRoot(), treeModel.getMessageRoot().getChildCount());
        }
        // Now that all elements are loaded, relink them to master fields, iEs, and other nested IEs
        {
            for (int index = 0; index < treeModel.getMessageRoot().getChildCount(); index++) {
                MessageStep messageStepNode = (MessageStep) treeModel.getMessageRoot().getChildAt(index);
                messageStepNode.relinkFields();
                messageStepNode.relinkNested();
            }

        }

        // Runs after the per-section relinks, so the controller sees a fully built tree.
        treeMenuController.relinkAll();
        treeMenuController.refreshAll();

        // Expand the tree
        tree.expandRow(0);

        // Receives the first child of the message root, or else of the IE root, or else of the
        // master-field root. It is then selected so the detail pane is filled. For example, with
        // no messages and two IEs, the first IE is selected.
        DefaultMutableTreeNode secondNode = null;
        {   // Expand Message Tree
            DefaultMutableTreeNode node = treeModel.getMessageRoot();
            if (node.isLeaf()) {
                // do nothing
            } else {
                treeMenuController.expandNode(node);
                secondNode = (DefaultMutableTreeNode) node.getChildAt(0);
            }
        }
        // Expand IE Tree
        if (protocol.hasMasterIes) {
            DefaultMutableTreeNode node = treeModel.getIeRoot();
            if (node.isLeaf()) {
                // do nothing
            } else {
                treeMenuController.expandNode(node);
                if (secondNode == null) {
                    secondNode = (DefaultMutableTreeNode) node.getChildAt(0);
                }
            }
        }
        // Expand the Master Field Tree
        {
            // Expands the model's root path so that the section roots stay reachable once the root
            // itself is hidden below.
            tree.expandPath(new TreePath(treeModel.getRootNode().getPath()));

            DefaultMutableTreeNode node = treeModel.getMasterFieldRoot();
            if (node.isLeaf()) {
                // do nothing
            } else {
                treeMenuController.expandNode(node);
                if (secondNode == null) {
                    secondNode = (DefaultMutableTreeNode) node.getChildAt(0);
                }
            }
        }
        if (secondNode != null) {
            treeMenuController.selectNode(secondNode);
        }

        // The root is hidden, so the section roots appear as top-level entries, each with its own
        // expand handle.
        tree.setShowsRootHandles(true);
        tree.setScrollsOnExpand(true);
        tree.setRootVisible(false);

        // Stays disabled for read-only editors, so save can only be reached when writable is true.
        saveButton.setEnabled(writable);

        // Set frame title
        setTitle(eo.common.getName());
        // Title is derived from editorData.common, which was just copied from eo, so the
        // repository item must not be null here.
        System.gc();
    }

    /// Private Code -------------------------------------------------------------------------------------------------------------------------------------


    private void jbInit() throws Exception {
        // The split pane fills the centre, with the tree on the left and the detail pane on the
        // right. The detail pane starts with the blank notes panel. The buttons sit at the bottom.
        // counterPanel is built here but is only added to the frame by loadEditor in counter mode.
        this.getContentPane().setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(950, 700));
        this.getContentPane().add(splitPane, BorderLayout.CENTER);
        splitPane.setRightComponent(detailScroll);
        {
            detailPanel.setLayout(new BorderLayout());
            detailPanel.setPreferredSize(new Dimension(600, 400));
            detailPanel.setBackground(Color.white);
            detailScroll.setViewportView(detailPanel);
            {
                detailPanel.add(notesArea, BorderLayout.CENTER);
                notesArea.setText("");
            }
        }
        {
            treePanel.setLayout(new BorderLayout());
            treePanel.add(tree, BorderLayout.CENTER);
            treeScroll.setViewportView(treePanel);
            splitPane.setLeftComponent(treeScroll);
            tree.setFont(StyleUtil.MAIN_FONT);
        }
        // The divider sits 275 pixels from the left, which gives the tree its starting width.
        splitPane.setDividerLocation(275);
        {
            this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            FlowLayout flowLayout1 = new FlowLayout();
            flowLayout1.setHgap(20);
            flowLayout1.setAlignment(FlowLayout.RIGHT);
            buttonPanel.setLayout(flowLayout1);
            // BorderLayout uses only the preferred height of a SOUTH component and stretches its
            // width, so the 0 width has no effect and the bar is 35 pixels tall.
            buttonPanel.setPreferredSize(new Dimension(0, 35));
            {
                buttonPanel.add(saveButton);
                StyleUtil.Apply(saveButton);
                saveButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e) {
                        save();
                    }
                });
                saveButton.setText("Save");
            }
            {
                buttonPanel.add(closeButton);
                StyleUtil.Apply(closeButton);
                closeButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(final ActionEvent e) {
                        close();
                    }
                });
                closeButton.setText("Close");
            }
        }
        {
            // The panel uses a null layout, so the label and combo are placed by setBounds. The
            // label sits at x 10 with width 130, and the combo at x 160 with width 400.
            counterPanel.setLayout(null);
            counterPanel.setPreferredSize(new Dimension(0, 40));
            {
                StyleUtil.Apply(counterModeLabel);
                counterModeLabel.setText("Instance Counter Mode");
                counterModeLabel.setBounds(10, 10, 130, 20);
                counterPanel.add(counterModeLabel);
            }
            {
                StyleUtil.Apply(counterModeCombo);
                counterModeCombo.setBounds(160, 10, 400, 20);
                counterPanel.add(counterModeCombo);
            }
        }


        // Set help topic
        setHelpTopic("help/params/common/message_editor.htm", MainMenu.getInstance());

        // WHEN_IN_FOCUSED_WINDOW makes Alt+Shift+A reach saveAsTcl whichever component of the
        // frame has focus. No button or menu item leads to this export.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift A"), "saveAsTcl");
        getRootPane().getActionMap().put("saveAsTcl", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e) {
                saveAsTcl();
            }
        });
    }

    /**
     * Validates the tree into a fresh MessageEditorInfo and turns it into a Tcl script. The script
     * is shown read-only, and is written to a chosen file only after "Save to File". The
     * repository item comes from the loaded editorData, not from a save dialog, and nothing here
     * changes editorData.
     */
    private void saveAsTcl() {
        ClientLog.log("ME.AsTcl");
        // Validate
        MessageEditorInfo tempEditorData = new MessageEditorInfo();
        String error = validateFields(tempEditorData);
        if (error != null) {
            showError("ME must be valid to save as Tcl, error: " + error, this);
            return;
        }
        // Setup for persisting
        tempEditorData.common = editorData.common;
        tempEditorData.protoAttr = this.protocol;
        String script = tempEditorData.dumpTclConfig();

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setPreferredSize(new Dimension(400, 500));
        JTextArea text = new JTextArea(script);
        text.setEditable(false);
        scrollPane.setViewportView(text);

        Object[] options = {"Save to File", "Cancel"};
        final JOptionPane te = new JOptionPane(scrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options);
        final JDialog dialog = te.createDialog(this, "Message Editor As Tcl");
        dialog.setResizable(true);

        dialog.setVisible(true);
        // getValue returns the chosen option object, compared here by identity. Cancel, or closing
        // the dialog, yields some other value and stops the export.
        if (te.getValue() != options[0]) {
            return;
        }

        ClientLog.log("ME.Save to Tcl File");
        final SSEJFileChooser chooser = new FileChooserFactory("SATcl")
        {
            @Override
            public void approveSelection() {
                File file = getSelectedFile();
                String path = file.getAbsolutePath();

                // When the active filter's description contains "tcl", a missing ".tcl" suffix is
                // appended, checked case-insensitively. For example "msgs" becomes "msgs.tcl",
                // while "A.TCL" is left as it is. With the accept-all filter the name is kept
                // unchanged.
                if (getFileFilter().getDescription().indexOf("tcl") >= 0) {
                    if (!path.toLowerCase().endsWith(".tcl")) {
                        setSelectedFile(new File(path + ".tcl"));
                        file = getSelectedFile();
                    }
                }
                // A false result from the existing-file warning returns without approving, so the
                // chooser stays open for another choice.
                if (!Dialogs.ShowFileExistsWarning(this, file)) {
                    return;
                }
                super.approveSelection();
            }
        };
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileFilter(new SteFileFilter("tcl"));
        chooser.setApproveButtonText("Save Tcl Script");
        int result = chooser.showSaveDialog(this);
        // A cancelled chooser, or one with no file chosen, ends the export with nothing written.
        if (result != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return;
        }
        File file = chooser.getSelectedFile();
        FileWriter writer = null;
        ClientLog.log("ME.Saving to file: " + file.getAbsolutePath());
        // Write and close failures are only logged through ClientLog; the user sees no error
        // dialog.
        try {
            writer = new FileWriter(file);
            writer.write(script);
        } catch (IOException ex) {
            ClientLog.log("ME.error: " + ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ClientLog.log("ME.error(close): " + ex);
                }
            }
        }

    }

    /**
     * Save runs in this order: export the tree and check it, let the repository dialog supply the
     * name and location, validate the complete record, then hand it to saveEditor. Any error is
     * shown in a dialog and leaves editorData unchanged.
     */
    private void save() {
        // Validate
        MessageEditorInfo tempEditorData = new MessageEditorInfo();
        String error = validateFields(tempEditorData);
        if (error != null) {
            showError(error, this);
            return;
        }

        // Fill in info from the repository panel and determine our repository ID
        RepositoryItemInfo eoRepoInfo = editorData.common;
        // Stays -1 when there is no repository item or its uid is -1, and that value is passed on
        // to the dialog.
        int repoUid = -1;
        if (eoRepoInfo != null && eoRepoInfo.getUid() != -1) {
            repoUid = eoRepoInfo.getUid();
        }

        // Ensure that meta1 and meta2 are valid
        if (eoRepoInfo != null) {
            // The protocol id and counter type are stored as decimal strings, so counter type 2
            // becomes "2". They are written into the loaded item before the dialog sees it.
            eoRepoInfo.setMeta1(String.valueOf(tempEditorData.protocol));
            eoRepoInfo.setMeta2(String.valueOf(tempEditorData.counterType));
        }

        // Invoke Repository Item Dialog
        RepositoryItemDialog2 dlg = new RepositoryItemDialog2(MainMenu.getInstance(), "Save Message Editor",
                2, repoUid, eoRepoInfo);
        // The dialog opens 75 pixels right of and 50 pixels below the frame's position on screen.
        Point p2 = new Point(this.getLocationOnScreen());
        p2.x += 75;
        p2.y += 50;
        dlg.setLocation(p2);
        RepositoryItemInfo savedRepoInfo = dlg.showModal(2);
        // A null result means the dialog was dismissed, and nothing is saved.
        if (savedRepoInfo == null) {
            return;
        }

        // Put info from the repository panel in the temporary editor data
        savedRepoInfo.setVersion("");
        // With a loaded item, the meta values set above are carried over. Without one, they are
        // computed from the protocol id and the exported counter type.
        if (eoRepoInfo != null) {
            savedRepoInfo.setMeta1(eoRepoInfo.getMeta1());
            savedRepoInfo.setMeta2(eoRepoInfo.getMeta2());
        } else {
            savedRepoInfo.setMeta1(String.valueOf(protocol.id));
            savedRepoInfo.setMeta2(String.valueOf(tempEditorData.counterType));
        }

        // Setup for persisting
        tempEditorData.common = savedRepoInfo;

        // Validate before saving
        try {
            // validate may throw TclException, and its message is treated like any other
            // validation error.
            error = tempEditorData.validate();
        } catch (TclException e) {
            error = e.getMessage();
        }
        if (error != null) {
            showError(error, this);
            return;
        }
        this.saveEditor(tempEditorData, false);
    }

    /**
     * Sends the record to MessageSaver. Code 350 on a first try means the name is taken: the user
     * is asked, and a Yes retries once with overWrite true. Any other code except 200 shows the
     * server message. Because the retry passes true, the recursion goes at most one level deep.
     */
    private void saveEditor(final MessageEditorInfo tempEditorData, final boolean overWrite) {
        MessageSaver saver = new MessageSaver();
        ServerResponse response = saver.save(tempEditorData, overWrite, null);
        if (overWrite == false && response.getCode() == 350) {
            int answer = JOptionPane.showConfirmDialog(this,
                    "A Message Editor with this name already exists, overwrite?", "Message Editor Exists",
                    JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                saveEditor(tempEditorData, true);
            }
            return;
        }
        if (response.getCode() != 200) {
            showError(response.getMessage(), this);
            return;
        }

        // The event carries the saved uid, name and meta1 together with this frame's counter-mode
        // flag.
        P_MessageEditor def = new P_MessageEditor(tempEditorData.common.getUid(), tempEditorData.common
                .getName(), tempEditorData.common.getMeta1(), counterMode);
        // Replacing editorData makes later unsaved-change checks compare against the saved record.
        this.editorData = tempEditorData;
        setTitle(tempEditorData.common.getName());

        changeListener.propertyChange(new PropertyChangeEvent(this, "MessageEditor", def, def));
        System.gc();
    }

    /**
     * Asks for confirmation only when the editor is writable, the tree differs from editorData,
     * and the main menu is not logging out. Answering No keeps the frame open. Otherwise the frame
     * is hidden and disposed, and the parent frame loses its hourglass and becomes closable again.
     */
    private void close() {
        if (writable) {
            if (hasUnsavedChanges() && !MainMenu.getMainMenu().isLoggingOut()) {
                int answer = JOptionPane.showConfirmDialog(this,
                        "You have unsaved changes, are you sure you want to close?" + "\n"
                        + "Choose Yes to close the Message Editor without saving.", "Confirm", JOptionPane.YES_NO_OPTION);
                if (answer != JOptionPane.YES_OPTION) {
                    return; // forget closing
                }
            }
        }
        this.setVisible(false);
        this.dispose();

        parentFrame.cleanUpHourGlass();
        parentFrame.setClosable(true);
        System.gc();
    }


    /**
     * Exports the tree into eo and returns the first error message, or null when the tree is
     * valid. Sections are checked in order: master fields, IEs, then messages. On an error the
     * offending node is selected and the export stops, so eo holds only the entries that came
     * before it. Note that selecting a node also changes the detail pane.
     */
    private String validateFields(MessageEditorInfo eo) {
        String error = null;

        // Setup id of current protocol
        eo.protocol = protocol.id;
        eo.protoAttr = protocol;

        // Outside counter mode, or when the combo index is out of range, eo keeps the
        // counterModeIndex that MessageEditorInfo starts with.
        if (counterMode) {
            if (counterModeCombo.getSelectedIndex() >= 0 && counterModeCombo.getSelectedIndex() < MessageEditorInfo.BEARER_COUNTER_MODES.length) {
                eo.counterType = counterModeCombo.getSelectedIndex();
            }
        }

        // Masterfields Definitions
        // - Master Fields names are unique
        {
            // Set.add returns false for a name already present. For example, a second master field
            // named "seq" gives "Master Field names must be unique; seq is a duplicate".
            Set<String> masterFieldNames = new HashSet<String>();
            for (int index = 0; index < treeModel.getMasterFieldRoot().getChildCount(); index++) {
                Object child = treeModel.getMasterFieldRoot().getChildAt(index);
                if (child != null && child instanceof ElementNode2) {
                    MessageField tempEoMasterField = new MessageField();
                    error = ((ElementNode2) child).exportField(tempEoMasterField);
                    if (error == null && !masterFieldNames.add(tempEoMasterField.name)) {
                        error = "Master Field names must be unique; " + tempEoMasterField.name + " is a duplicate";
                    }
                    if (error != null) {
                        treeMenuController.selectNode((TreeNode) child);
                        break;
                    }
                    eo.masterFields.add(tempEoMasterField);
                }
            }
        }
        // Master IEs:
        // - Master IEs names are unique
        if (error == null) {
            Set<String> masterIeNames = new HashSet<String>();
            for (int index = 0; index < treeModel.getIeRoot().getChildCount(); index++) {
                Object child = treeModel.getIeRoot().getChildAt(index);
                if (child != null && child instanceof IeNode) {
                    MessageInfoElement tempEoIe = new MessageInfoElement();
                    tempEoIe.setProtoAttr(protocol);
                    error = ((IeNode) child).exportElement(tempEoIe);
                    if (error == null && !masterIeNames.add(tempEoIe.name)) {
                        error = "Master IE names must be unique; " + tempEoIe.name + " is a duplicate";
                    }
                    if (error == null) {
                        // - when nesting IEs, the nesting depth can not exceed that defined by the protocol
                        IeNode ieNode = (IeNode) child;
                        // The depth check returns straight away, without selecting the node and
                        // without adding this IE to eo.
                        if (ieNode.exceedsDepth(protocol.maxIeLevel)) {
                            return tempEoIe.name + ", IEs can only be nested " + protocol.maxIeLevel + " levels deep";
                        }
                    }
                    if (error != null) {
                        treeMenuController.selectNode((TreeNode) child);
                        break;
                    }
                    eo.masterIes.add(tempEoIe);
                }
            }
        }
        // Messages
        // - Messages cannot be defined in a message step more than once, based on type, instance, and subtype
        if (error == null) {
            Set<String> messageSteps = new HashSet<String>();
            for (int index = 0; index < treeModel.getMessageRoot().getChildCount(); index++) {
                Object child = treeModel.getMessageRoot().getChildAt(index);
                if (child != null && child instanceof MessageStep) {
                    MessageDefinition tempEoMessage = new MessageDefinition();
                    tempEoMessage.protoAttr = protocol;
                    MessageStep messageStepNode = (MessageStep) child;
                    error = messageStepNode.saveTo(tempEoMessage);

                    // The key joins type, instance and procedure type with underscores. For
                    // example, type 1, instance 0 and procedure type 2 give "1_0_2", and a second
                    // message with the same three values is rejected.
                    if (error == null && !messageSteps.add(tempEoMessage.standardType + "_" + tempEoMessage.instance + "_"
                            + tempEoMessage.msgProcedureType)) {
                        error = "A message, identified by Type and Instance, can only be defined once";
                    }
                    if (error != null) {
                        treeMenuController.selectNode(messageStepNode);
                        break;
                    } else {
                        eo.messages.add(tempEoMessage);
                    }
                }
            }
        }

        return error;
    }

    private static void showError(String error, Component parent) {
        JOptionPane.showMessageDialog(parent, error, "Error!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reverse lookup that returns the name of the first pair whose value equals the given value.
     * For example, pairs ("Request","1") and ("Response","2") with value "2" give "Response". A
     * null array, or no match, gives "<UNKNOWN/RESELECT>".
     */
    public static String findNameByValue(NVPair[] args, String value) {
        if (args != null) {
            for (NVPair descrip : args) {
                if (descrip.value.equals(value)) {
                    return descrip.name;
                }
            }
        }
        // no match found
        return "<UNKNOWN/RESELECT>";
    }

    /**
     * Enables or disables all the components in the given container, recursively.
     *
     * @param container the container whose children will be disabled
     * @param enabled   the enabled flag
     */
    public static final void setEnabledRecursive(Container container, boolean enabled) {
        // The container itself is left as it is; only its descendants change. A child that is not
        // a Container raises ClassCastException on the cast, which is caught, and the loop goes on
        // to the next sibling.
        Component[] c = container.getComponents();
        for (int i = 0; i < c.length; i++) {
            c[i].setEnabled(enabled);
            try {
                setEnabledRecursive((Container) c[i], enabled);
            } catch (ClassCastException ex) {
                // not a container
                ex.printStackTrace();
            }
        }
    }

    /**
     * An invalid tree counts as unsaved. Otherwise the result depends on MessageEditorInfo.equals
     * between a fresh export and editorData. Running validateFields here can also move the
     * selection to an offending node.
     */
    private boolean hasUnsavedChanges() {
        MessageEditorInfo tempEditorData = new MessageEditorInfo();
        String error = validateFields(tempEditorData);
        if (error != null) {
            return true;
        } // invalid
        if (!editorData.equals(tempEditorData)) {
            return true;
        } // changed
        return false;
    }

    /**
     * Clears the highlight on the previously selected element and shows a panel for the new node.
     * Message steps and direct children of the master-field or IE roots show their own panel.
     * Deeper elements, and IE and message nodes, show the panel of an enclosing node. Any other
     * node falls through to the blank detail panel, since panel is still null there.
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode oldLeadNode = null;

        if (e.getOldLeadSelectionPath() != null) {
            oldLeadNode = (DefaultMutableTreeNode) e.getOldLeadSelectionPath().getLastPathComponent();
        }
        if (oldLeadNode != null) {
            if (oldLeadNode instanceof ElementNode) {
                ((ElementNode) oldLeadNode).setHighlighted(false);
            }
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return;
        }

        TreeNode parent = null;
        javax.swing.JPanel panel = null;
        if (node instanceof ElementNode) {
            parent = node.getParent();
            if (parent != null) {
                // Message steps and top-level fields and IEs have a panel of their own. Deeper
                // elements need the ancestor climb below.
                if (node instanceof MessageStep || treeModel.getMasterFieldRoot() == parent || treeModel.getIeRoot() == parent) {
                    ElementNode elementNode = (ElementNode) node;
                    panel = elementNode.getPanel();
                    showDetailPanel(panel);
                } else {
                    // crawl for message node and show message panel
                    while (parent != null) {
                        if (parent instanceof MessageStep) {
                            panel = ((MessageStep) parent).getEditPanel();
                            // toggle to make it visible
                            if (panel.getParent() == null) {
                                showDetailPanel(panel);
                                break;
                            }
                        } else if (parent.getParent() == treeModel.getIeRoot()) {
                            ElementNode elementNode = (ElementNode) parent;
                            panel = elementNode.getPanel();
                            showDetailPanel(panel);
                        } else if (parent.getParent() == treeModel.getMasterFieldRoot()) {
                            ElementNode elementNode = (ElementNode) parent;
                            panel = elementNode.getPanel();
                            showDetailPanel(panel);
                        }
                        parent = parent.getParent();
                    }

                }
                // The new element is highlighted only when it has a parent; the old highlight was
                // cleared above in either case.
                ElementNode elementNode = (ElementNode) node;
                elementNode.setHighlighted(true);
            }
            return;
        } else if (MessageTreeModel.isIeNode(node)) {
            // crawl for message node and show message panel
            parent = node.getParent();
            // IE and message nodes climb to the nearest enclosing MessageStep whose edit panel is
            // not yet displayed. With no such step, the pane is left as it was.
            while (parent != null) {
                if (parent instanceof MessageStep) {
                    panel = ((MessageStep) parent).getEditPanel();
                    // toggle to make it visible
                    if (panel.getParent() == null) {
                        showDetailPanel(panel);
                        break;
                    }
                }
                parent = parent.getParent();
            }
            return;
        } else if (MessageTreeModel.isMessageNode(node)) {
            // crawl for message node and show message panel
            parent = node.getParent();
            while (parent != null) {
                if (parent instanceof MessageStep) {
                    panel = ((MessageStep) parent).getEditPanel();
                    // toggle to make it visible
                    if (panel.getParent() == null) {
                        showDetailPanel(panel);
                        break;
                    }
                }
                parent = parent.getParent();
            }
            return;
        }
        showDetailPanel(panel);
    }

    /**
     * A null panel restores the default blank detailPanel, so the pane is never left empty.
     */
    private void showDetailPanel(JPanel panel) {
        if (panel != null) {
            detailScroll.setViewportView(panel);
        } else {
            detailScroll.setViewportView(detailPanel);
        }
    }

    class NodeIconRenderer extends DefaultTreeCellRenderer
    {
        private final Icon fieldIcon;
        private final Icon ieIcon;
        private final Icon messageIcon;

        public NodeIconRenderer(Icon fieldIcon, Icon ieIcon, Icon messageIcon) {
            this.fieldIcon = fieldIcon;
            this.ieIcon = ieIcon;
            this.messageIcon = messageIcon;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {
            // The superclass sets the text and selection colours first; only the icon is then
            // replaced. Nodes of any other kind keep the default icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof ElementNode2) {
                setIcon(fieldIcon);
            } else if (value instanceof IeNode) {
                setIcon(ieIcon);
            } else if (value instanceof MessageStep) {
                setIcon(messageIcon);
            }

            return this;
        }

    }

    /**
     * Opens the controller's popup menu on right-click, but only for writable editors. It first
     * selects the node nearest the click so the menu acts on that node.
     */
    final class TreeMouseHandler extends MouseAdapter
    {
        private MessageEditorFrame owner;

        private TreeMouseHandler() {
            owner = MessageEditorFrame.this;
        }

        /**
         * Both press and release are checked, because Swing reports the popup trigger on press on
         * some platforms and on release on others.
         */
        public final void mousePressed(MouseEvent e) {
            handlePopup(e);
        }

        public final void mouseReleased(MouseEvent e) {
            handlePopup(e);
        }

        private void handlePopup(MouseEvent e) {
            if (owner.writable && e.isPopupTrigger() && e.getComponent() == owner.tree) {

                // select the node under the mouse
                TreePath path = owner.tree.getClosestPathForLocation(e.getX(), e.getY());
                // getClosestPathForLocation picks the nearest row, so a click on empty space below
                // the last row still targets that row.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

                JPopupMenu popup = owner.treeMenuController.getPopupMenu();
                if (node != null && popup != null) {
                    owner.treeMenuController.selectNode((TreeNode) node);
                    // do not bring up a menu on the root node, we should never do anything with that node
                    if (owner.treeModel.getRootNode() == node) {
                        return;
                    }
                    // The menu is updated for this node before it is shown at the click position.
                    owner.treeMenuController.updatePopupMenu(node);
                    popup.show(owner.tree, e.getX(), e.getY());
                }
            }
        }
    }
}
