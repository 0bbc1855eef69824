/*
 * Shows a list of AVPs taken from a GenericAvpPane in an internal frame where they can be added,
 * edited, removed, reordered, sent to the QuickList or saved on the server as templates, and
 * writes the result back when the frame closes. The constructor puts a new VsaInfo built from each
 * source AVP into avpTablePane, and every action works on those objects. Opening an AvpEditor or
 * template window disables closing and shows the hour glass, and the editor listener undoes both.
 * close() checks groups and the AVP limit, replaces the caller's list in place, reports each AVP's
 * old index against its new row, and then unlocks the parent frame.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.GenericAvpPane;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Window for viewing and editing the AVP database
 */
public final class AvpDatabaseFrame extends SSEJInternalFrame implements SipFlowActionPanel.SipFlowActionListener, ActionListener, Runnable
{
    private final SSEJInternalFrame parentFrame;
    private final boolean editing;
    private final VsaPane.Attr attr;

    /**
     * Shared by the table pane, each AvpEditor and the template window, and setupView registers
     * this frame on it.
     */
    private final AvpDatabase tableModel = new AvpDatabase(1);

    /**
     * Column headers for the QuickList model; their order must match the cases in
     * AvpQuickListModel.getValueAt (0 vendor ID through 4 value).
     */
    private static String[] columnNames = {"Vendor ID", "Attribute-Name", "Code", "Format", "Value"};

    /**
     * Holds the working AVPs shown in the table; the caller's list is not changed until close()
     * copies these items back.
     */
    final SipFlowActionPanel avpTablePane = new SipFlowActionPanel(this, tableModel, false);

    private final P_VSA.Variable[] variables;

    // The main AVP list
    private final ArrayList<VsaInfo> avps;
    /**
     * May be null; close() checks it before reporting the old-to-new index map.
     */
    private final GenericAvpPane.AvpUpdateListener avpUpdateListener;

    // quick list
    static
    {
        // the created model is not kept here
        new AvpQuickListModel();
    }
    /**
     * Assigned in setupView from VsaConfigFrame.avpQuickListModel and null before then; both
     * QuickList button handlers read it.
     */
    private QuickListModel<VsaInfo> avpTable;
    
    private final String[] libraryNames = new String[] {"Global"};

    //---------------------------------------------------------------------
    //  Local Objects
    //---------------------------------------------------------------------
    private final JButton addButton = new JButton();
    private final JButton addFromTemplateButton = new JButton();
    private final JButton saveTemplateButton = new JButton();
    private final JButton removeButton = new JButton();

    private final JButton editButton = new JButton();
    private final JButton closeButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JButton quickListViewButton = new JButton();
    private final JButton quickListAddButton = new JButton();

    private final JPanel listPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();

    private final JPanel namePanel = new JPanel();
    private final BorderLayout frameLayout = new BorderLayout();
    private final BorderLayout namePanelLayout = new BorderLayout();
    private final BorderLayout centerLayout = new BorderLayout();
    private final BorderLayout listLayout = new BorderLayout();

    private final JPanel libraryPanel = new JPanel();
    private final JComboBox libraryCombo = new JComboBox(libraryNames);
    private final JPanel nameFieldPanel = new JPanel();
    /**
     * Reused by both save-as-template dialogs through namePanel; each dialog clears it and sets
     * nameLabel's text first.
     */
    private final JTextField nameField = new JTextField();

    private final JLabel libraryLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JButton variablesButton = new JButton("Variables...");
    /**
     * onValueChanged replaces this text with the estimated total size of all items in the table.
     */
    private final JLabel dbSizeLabel = new JLabel("  DB Size (bytes)");

    //---------------------------------------------------------------------
    //  Implementation
    //---------------------------------------------------------------------
    public AvpDatabaseFrame(SSEJInternalFrame parent, GenericAvpPane avpEditor)
    {
        super(parent);
        this.parentFrame = parent;
        this.avpUpdateListener = avpEditor.getAvpUpdateListener();
        this.editing = avpEditor.isEditing();
        this.attr = avpEditor.attr;
        // The reference is kept so close() can clear and refill this same list, which lets the
        // caller see the edited AVPs.
        this.avps = avpEditor.getValue();
        for (VsaInfo avp : avpEditor.getValue())
        {
            // Adds a new VsaInfo built from each source AVP, not the source object itself, so
            // edits in the table act on the pane's own objects.
            addAvp(new VsaInfo(avp));
        }
        this.variables = avpEditor.getVariables();
        try
        {            
            // An exception from building the window is only printed, and the constructor still
            // returns a frame.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //-----------------------------------------------------------------
    //    Method: jbInit
    //   Purpose: Build the window's components
    //-----------------------------------------------------------------
    private void jbInit() throws Exception
    {
        // Applies the icon-button style to the toolbar buttons; Close and Variables are left out
        // and keep their own text styling.
        StyleUtil.ApplyIconBtn(new JButton[] {quickListAddButton, quickListViewButton, addButton, addFromTemplateButton,
                moveUpButton, moveDownButton, saveTemplateButton,
                removeButton, editButton});
        quickListAddButton.setIcon(Icons.QUICKLIST_ADD_16);
        quickListAddButton.addActionListener(this);
        quickListAddButton.setToolTipText("Add to QuickList (Alt-I)");
        quickListAddButton.setMnemonic(KeyEvent.VK_I);
        quickListViewButton.setIcon(Icons.QUICKLIST_VIEW_16);
        quickListViewButton.setMnemonic(KeyEvent.VK_Q);
        quickListViewButton.addActionListener(this);
        quickListViewButton.setToolTipText("Open QuickList (Alt-Q)");
        // Buttons that need a selection start disabled; onSelectionChanged turns them on and off
        // together.
        quickListAddButton.setEnabled(false);
        removeButton.setEnabled(false);
        removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        removeButton.setMnemonic(KeyEvent.VK_R);
        removeButton.setToolTipText("Remove selected AVPs (Alt-R or Delete)");
        removeButton.setIcon(Icons.REMOVE_ICON_16);
        removeButton.addActionListener(this);
        moveUpButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        moveUpButton.setIcon(Icons.UP_ICON_16);
        moveUpButton.addActionListener(this);
        moveUpButton.setToolTipText("Move AVP(s) up (Alt-UP)");
        moveUpButton.setEnabled(false);
        moveDownButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        moveDownButton.setIcon(Icons.DOWN_ICON_16);
        moveDownButton.addActionListener(this);
        moveDownButton.setToolTipText("Move AVP(s) down (Alt-DOWN)");
        moveDownButton.setEnabled(false);
        closeButton.setFont(new Font("Dialog", Font.BOLD, 12));
        closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        closeButton.setText("Close");
        closeButton.setMargin(new Insets(2, 2, 2, 2));
        closeButton.addActionListener(this);
        saveTemplateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        saveTemplateButton.setEnabled(false);
        saveTemplateButton.setMnemonic(KeyEvent.VK_S);
        saveTemplateButton.setIcon(Icons.SAVE_AS_ICON_16);
        saveTemplateButton.setToolTipText("Save as AVP Template(s) (Alt-S)");
        saveTemplateButton.addActionListener(this);
        editButton.setEnabled(false);
        editButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        editButton.setIcon(Icons.EDIT_ICON_16);
        editButton.setMnemonic(KeyEvent.VK_E);
        editButton.setToolTipText("Edit AVP (Alt-E)");
        editButton.addActionListener(this);
        addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        addButton.setMnemonic(KeyEvent.VK_A);
        addButton.setToolTipText("Add new AVP (Alt-A)");
        addButton.setIcon(Icons.NEW_ICON_16);
        addButton.addActionListener(this);
        addFromTemplateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        addFromTemplateButton.setMnemonic(KeyEvent.VK_O);
        addFromTemplateButton.setToolTipText("Add AVP Template(s) (Alt-O)");
        addFromTemplateButton.setIcon(Icons.OPEN_ICON_16);
        addFromTemplateButton.addActionListener(this);
        variablesButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        variablesButton.setPreferredSize(new Dimension(100, 20));
        variablesButton.addActionListener(this);
        variablesButton.setToolTipText("Edit the AVP Variables (Alt-V)");
        getContentPane().setLayout(frameLayout);
        setMaximizable(true);
        setMinimumSize(new Dimension(400, 200));
        setClosable(true);
        namePanel.setLayout(namePanelLayout);
        nameField.setMaximumSize(new Dimension(350, 21));
        nameField.setMinimumSize(new Dimension(350, 21));
        nameField.setPreferredSize(new Dimension(350, 21));
        libraryLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        libraryLabel.setMaximumSize(new Dimension(70, 17));
        libraryLabel.setMinimumSize(new Dimension(70, 17));
        libraryLabel.setPreferredSize(new Dimension(70, 17));
        libraryLabel.setHorizontalAlignment(SwingConstants.LEFT);
        libraryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        libraryLabel.setText("Library");
        libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.Y_AXIS));
        nameFieldPanel.setLayout(new BoxLayout(nameFieldPanel, BoxLayout.Y_AXIS));
        nameLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        nameLabel.setMaximumSize(new Dimension(350, 17));
        nameLabel.setMinimumSize(new Dimension(350, 17));
        nameLabel.setPreferredSize(new Dimension(350, 17));
        nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        nameLabel.setText("Name");
        libraryCombo.setEnabled(false);
        libraryCombo.setMaximumSize(new Dimension(70, 21));
        libraryCombo.setMinimumSize(new Dimension(70, 21));
        libraryCombo.setPreferredSize(new Dimension(70, 21));
        namePanel.setMaximumSize(new Dimension(400, 38));
        namePanel.setMinimumSize(new Dimension(400, 38));
        namePanel.setPreferredSize(new Dimension(400, 38));
        libraryPanel.setMaximumSize(new Dimension(80, 38));
        libraryPanel.setMinimumSize(new Dimension(80, 38));
        libraryPanel.setPreferredSize(new Dimension(80, 38));
        nameFieldPanel.setMaximumSize(new Dimension(300, 38));
        nameFieldPanel.setMinimumSize(new Dimension(300, 38));
        nameFieldPanel.setPreferredSize(new Dimension(300, 38));
        setResizable(true);
        listPanel.setLayout(listLayout);
        // Toolbar at the top, AVP table in the center, Close button at the bottom.
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        this.setSize(new Dimension(600, 250));
        centerPanel.setLayout(centerLayout);
        centerPanel.setMinimumSize(new Dimension(600, 250));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 0, 1));
        buttonPanel.add(Box.createHorizontalStrut(5), null);
        buttonPanel.add(addButton, null);
        buttonPanel.add(addFromTemplateButton, null);
        buttonPanel.add(saveTemplateButton, null);
        buttonPanel.add(removeButton, null);
        buttonPanel.add(Box.createHorizontalStrut(5), null);
        buttonPanel.add(editButton, null);
        buttonPanel.add(Box.createHorizontalStrut(5), null);
        buttonPanel.add(quickListAddButton, null);
        buttonPanel.add(quickListViewButton, null);
        buttonPanel.add(Box.createHorizontalStrut(5), null);
        buttonPanel.add(moveUpButton, null);
        buttonPanel.add(moveDownButton, null);
        buttonPanel.add(Box.createHorizontalStrut(5), null);
        buttonPanel.add(variablesButton, null);
        buttonPanel.add(dbSizeLabel);
        buttonPanel.add(Box.createGlue(), null);
        bottomPanel.add(closeButton, null);
        // namePanel is never added to the frame; it is the message component passed to the
        // save-template dialogs.
        namePanel.add(nameFieldPanel, BorderLayout.CENTER);
        nameFieldPanel.add(nameLabel, null);
        nameFieldPanel.add(nameField, null);
        centerPanel.add(listPanel, BorderLayout.CENTER);
        listPanel.add(avpTablePane);
        saveTemplateButton.setToolTipText("Save selected AVP(s) as templates");
        dbSizeLabel.setToolTipText("An estimate of how big the database will need to be for this parameter");
        setTitle("AVP Database");
        setHelpTopic("help/start/env/winvsas.htm", MainMenu.getInstance());
        // The Delete key goes through removeButton, so it only acts when the button is enabled and
        // it still asks for confirmation in onRemove.
        AbstractAction deleteAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (removeButton.isEnabled())
                    removeButton.doClick();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Delete work wherever focus is inside this frame, not just
        // when the table has it.
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_vsa");
        this.getActionMap().put("delete_vsa", deleteAction);
        // Must run last, after the buttons exist and the constructor has filled the table, because
        // it sets visibility and numbers each row's index.
        setupView();
    }

    @Override
    public void defaultClose()
    {
        // Closing the window goes through the same checks as the Close button, so an invalid list
        // keeps the frame open.
        close();
    }

    //-----------------------------------------------------------------
    //    Method: actionPerformed
    //   Purpose: Handle button clicks for the window
    //-----------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == addButton)
        {
            this.onAddNew();
        }
        else if (source == addFromTemplateButton)
        {
            ClientLog.log("GAM.addFromTemplate");
            // The template window gets this frame through the adder, and this frame disables
            // closing and shows the hour glass; nothing in this method undoes that.
            AvpDatabaseFrameTemplateAdder listener = new AvpDatabaseFrameTemplateAdder(this);
            VsaTemplateFrame templateWindow = new VsaTemplateFrame(tableModel, listener, 1, 0, this.attr);
            templateWindow.loadLibraries();
            MainMenu.getInstance().addInternalFrame(templateWindow, null);
            setUpHourGlass();
            setClosable(false);
        }
        if (source == removeButton)
        {
            onRemove();
            return;
        }
        if (source == closeButton)
        {
            close();
            return;
        }
        if (source == saveTemplateButton)
        {
            onSave();
            return;
        }
        if (source == editButton)
        {
            onEdit();
            return;
        }
        if (source == moveUpButton)
        {
            avpTablePane.moveSelectedUp();
            return;
        }
        if (source == moveDownButton)
        {
            avpTablePane.moveSelectedDown();
            return;
        }
        if (source == quickListAddButton)
        {
            ClientLog.log("GAM.addToQuickList");
            // The row count is read first so the QuickList is saved only when at least one new
            // entry was added. For example, with 3 rows selected and 1 already present, 2 copies
            // are added and save() runs.
            int itemCount = avpTable.getRowCount();
            int[] plist = avpTablePane.getSelectedRows();
            for (int idx=0; idx < plist.length; idx++)
            {
                // Skips items the QuickList already contains, using the list's contains check, so
                // adding a row twice does not duplicate it.
                if (!avpTable.getDataVector().contains(avpTablePane.getItem(plist[idx])))
                {
                    avpTable.addItem(new VsaInfo(avpTablePane.getItem(plist[idx])));
                }
            }
            if (itemCount < avpTable.getRowCount())
            {
                avpTable.save();
            }
            return;
        }
        if (source == quickListViewButton)
        {
            int itemCount = avpTable.getRowCount();

            QuickListDialog.Options s = new QuickListDialog.Options();
            s.owner = MainMenu.getMainMenu();
            s.parent = this;
            s.model = avpTable;
            s.title = "AVP QuickList";
            s.selectable = true;
            QuickListDialog.show(s, new QuickListDialog.SelectHandler()
            { 
                public boolean onSelect(int[] ar)
                {
                    if (ar != null && ar.length > 0)
                    {
                        ClientLog.log("GAM.fromQuickList");
                        // Each chosen QuickList entry is added as a new VsaInfo with version set
                        // to 1, and the size label is refreshed after each one; selectRow(-1) then
                        // clears the selection.
                        int curPos = avpTablePane.getItemCount();
                        for (int idx = 0; idx < ar.length; idx++)
                        {
                            VsaInfo a = new VsaInfo(avpTable.getItem(ar[idx]));
                            a.version = 1;
                            avpTablePane.addItem(a);
                            onValueChanged();
                        }
                        avpTablePane.selectRow(-1);
                    }
                    return false;
                }
            });                
            // The list is saved only if its row count has changed by the time show returns.
            if (itemCount != avpTable.getRowCount())
            {
                avpTable.save();
            }
            return;
        }
        if (source == variablesButton)
        {
            AvpVariablesDialog.show(this, -1, this.variables);
            return;
        }
    }

    //-----------------------------------------------------------------
    //    Method: Remove
    //   Purpose: Confirms and removes the selected AVPs
    //-----------------------------------------------------------------
    @Override
    public void onRemove()
    {
        ClientLog.log("GAM.remove");
        if (!ConfirmDialogs.confirm(this, "<html>Delete selected AVPs?<br>Deleting AVPs from database will delete them from all commands.</html>", "GDAVPDELCF"))
            return;
        // Every selected row gets index -1 before removeSelected, because after removal these
        // positions no longer point at the same items.
        int[] plist = avpTablePane.getSelectedRows();
        for (int idx=plist.length-1; idx >= 0; idx--)
        {
            VsaInfo tmp = avpTablePane.getItem(plist[idx]);
            tmp.index = -1;     // to show it is removed
        }
        avpTablePane.removeSelected();
        onValueChanged();
        repaint();
    }

    /**
     * Refreshes the table pane's buttons
     */
    @Override
    public void run()
    {
        avpTablePane.refreshButtons();
    }

    private void close()
    {
        ClientLog.log("GAM.close");
        // The filter is cleared first so the items read on the next line are taken with no filter
        // applied.
        avpTablePane.setFilter((VsaInfo.Message) null);
        final ArrayList<VsaInfo> newAvps = new ArrayList<>(avpTablePane.getItems());
        final P_VSA vsa = new P_VSA(newAvps);
        vsa.isGeneric = true;
        vsa.protocol = this.attr.type;
        // CheckGroups returns null when the group structure is acceptable, or otherwise an error
        // text.
        final String msg = VsaInfo.CheckGroups(vsa);
        if (msg != null)
        {
            // Selects the row named after '#' in the error text, which is 1-based and ends at the
            // first comma or at the end of the text. For "...#12, ..." numStr is "12, ...", the
            // comma is at 2, "12" parses, and row 11 is selected. A '#' at position 0 or a comma
            // right after it selects nothing.
            int idx = msg.indexOf("#");
            if (idx > 0)
            {
                String numStr = msg.substring(idx + 1);
                idx = numStr.indexOf(',');
                if (idx == -1)
                    idx = numStr.length();
                if (idx > 0)
                {
                    try
                    {
                        avpTablePane.selectRow(Integer.parseInt(numStr.substring(0, idx).trim())-1);
                    }
                    catch(Exception ignore)
                    {
                        ignore.printStackTrace();
                    }
                }
            }
        }
        // On any group error the frame stays open and the caller's list is left untouched.
        if (msg != null)
        {
            showError(msg);
            return;
        }
             
        final int size = newAvps.size();
        // For example, with maxAttributes 10, an 11th AVP blocks closing and the limit is shown in
        // the error.
        if (size > this.attr.maxAttributes)
        {
            showError(Strings.LTE("Number of AVPs", String.valueOf(this.attr.maxAttributes)));
            return;
        }

        // update the main AVP list
        avps.clear();
        // Clearing and refilling, rather than assigning a new list, keeps the caller's reference
        // valid.
        avps.addAll(newAvps);

        if (this.avpUpdateListener != null)
        {
            // map each AVP's original index to its new position
            HashMap<Integer,Integer> avpPosLookup = new HashMap<>();
            for (int i = 0; i < size; i++)
            {
                // index was set to each row's starting position in setupView, so the map sends old
                // position to new row. If B at 0 and A at 1 are swapped to A, B, the map is {1→0,
                // 0→1}. When two items share an index, the later row wins.
                avpPosLookup.put(avps.get(i).index, i);
            }
            this.avpUpdateListener.avpsUpdated(avpPosLookup);
        }

        // After this frame goes away, the parent's hour glass is cleared and the parent can be
        // closed again; a refused setSelected is ignored.
        dispose();
        parentFrame.cleanUpHourGlass();
        parentFrame.setClosable(true);
        try
        {
            parentFrame.setSelected(true);
        }
        catch (Exception ignore) { }
    }

    @Override
    public void onSave()
    {
        ClientLog.log("GAM.save");
        // One selected row asks for a full template name, several rows ask for a shared prefix,
        // and no selection does nothing.
        int[] selRows = avpTablePane.getSelectedRows();
        if (selRows.length == 1)
        {
            saveAsTemplate();
        }
        else if (selRows.length > 1)
        {
            saveAllAsTemplates(selRows);
        }
    }

    @Override
    public void onEdit()
    {
        ClientLog.log("GAM.edit");

        // row is captured for the listener, which selects it again after the editor closes.
        final int row = avpTablePane.getSelectedRow();
        if (row < 0)
            return;

        final VsaInfo avp = avpTablePane.getItem(row);
        
        AvpEditor.EditorListener listener = new AvpEditor.EditorListener()
        {
            public void onAccept(AvpEditor ae)
            {
                ClientLog.log("GAM.edit OK");
                // The editor fills a fresh VsaInfo and the selected AVP is only overwritten once
                // validation passes; on error the editor stays open and this frame stays locked.
                VsaInfo a = new VsaInfo();
                String errStr;
                if ((errStr = ae.validateInput(a)) != null)
                {
                    showError(errStr);
                    return;
                }
                // Copying into the existing object keeps the table row pointing at the same
                // VsaInfo instance.
                avp.copyFrom(a);

                ae.dispose();
                // Accept and Cancel both undo the hour glass and disabled closing set when the
                // editor opened; an accept that fails validation undoes neither.
                cleanUpHourGlass();
                setClosable(true);
                onValueChanged();

                avpTablePane.selectRow(row);
            }

            public void onCancel(AvpEditor ae)
            {
                ClientLog.log("GAM.edit Cancelled");
                ae.dispose();
                cleanUpHourGlass();
                setClosable(true);
                avpTablePane.selectRow(row);
            }
        };

        if (!avpTablePane.isNothingSelected())
        {
            // The editor gets the shared table model, the variables and this frame's editing flag;
            // this frame is locked until the listener above runs.
            AvpEditor ae = new AvpEditor(tableModel, variables, listener, this, editing, this.attr);
            ae.loadAvp(avpTablePane.getItem(row));
            MainMenu.getInstance().addInternalFrame(ae, null);
            setUpHourGlass();
            setClosable(false);
        }
    }

    /*
     * Open an AvpEditor so that the user can start to fill in the blanks of the new VsaInfo
     */
    private void onAddNew()
    {
        ClientLog.log("GAM.addNew");
        // The new AVP is added through AvpDatabaseFrameEditorListener, which holds this frame; the
        // frame is locked the same way as in onEdit.
        AvpDatabaseFrameEditorListener listener = new AvpDatabaseFrameEditorListener(this);
        AvpEditor ae = new AvpEditor(tableModel, variables, listener, this, editing, this.attr);
        ae.loadAvp(new VsaInfo(), true);
        MainMenu.getInstance().addInternalFrame(ae, null);
        setUpHourGlass();
        setClosable(false);
    }


    private void saveAsTemplate()
    {
        nameField.setText("");
        
        // showConfirmDialog blocks while the modal dialog runs its own event loop, so the queued
        // focus request runs once the dialog is showing.
        SwingUtilities.invokeLater(new Runnable()
        { 
            public void run() { nameField.requestFocus(); } 
        } );
        nameLabel.setText("Template Name");

        int option = JOptionPane.showConfirmDialog(this, namePanel, "Save as AVP Template", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (option == JOptionPane.OK_OPTION)
        {
            // Names must be 1 to 64 characters; a rejected name closes the dialog without saving
            // anything.
            if (nameField.getText().length() <= 0 || nameField.getText().length() > 64)
            {
                Dialogs.ShowErrorDialog(this, "Template names must be between 1 and 64 characters");
                return;
            }
            // The selection is read again after the dialog closes, and nothing is saved if it is
            // now empty.
            int viewRow = avpTablePane.getSelectedRow();
            if (viewRow < 0)
                return;

            VsaInfo vsaCopy = new VsaInfo(avpTablePane.getItem(viewRow));
            // The copy gets cleared flags and version 1 while the table row keeps its own values;
            // overwrite is false, so a name clash is handled by the 350 reply in sendTemplate.
            vsaCopy.autoIncrement = vsaCopy.override = vsaCopy.remove = false;
            vsaCopy.version = 1;
            vsaCopy.setName(nameField.getText());

            sendTemplate(vsaCopy, false);
        }
    }

    private void saveAllAsTemplates(int[] selRows)
    {
        nameField.setText("");

        SwingUtilities.invokeLater(new Runnable()
        { 
            public void run() { nameField.requestFocus(); } 
        });
        nameLabel.setText("Prefix (will be added to type name to create template names)");

        // Index 0 forces overwrite, index 1 asks on each name clash, index 2 cancels, and the
        // confirming choice is the default button.
        final String[] OPTIONS = new String[] {"Save (Overwrite)", "Save (w/Confirmation)", "Cancel"};
        int option = JOptionPane.showOptionDialog(this, namePanel, "Save (All Selected) as AVP Templates", 
                                                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, OPTIONS, OPTIONS[1]);
        if (option == 1 || option == 0)
        {
            // The prefix may be empty and is capped at 32 characters so that prefix plus type name
            // fits within 64.
            if (nameField.getText().length() > 32)
            {
                Dialogs.ShowErrorDialog(this, "The prefix must be between 0 and 32 characters so that template names are under 64 characters");
                return;
            }
            for (int i=0; i < selRows.length; i++)
            {
                int viewRow = selRows[i];
                // A negative row ends the loop, so that row and every row after it are skipped.
                if (viewRow < 0)
                    return;

                VsaInfo vsaCopy = new VsaInfo(avpTablePane.getItem(viewRow));
                vsaCopy.autoIncrement = vsaCopy.override = vsaCopy.remove = false;
                vsaCopy.version = 1;
                // Each template name is the prefix followed by the AVP's typeName; prefix "lab_"
                // with typeName "Session-Id" gives "lab_Session-Id".
                vsaCopy.setName(nameField.getText() + vsaCopy.typeName);
                sendTemplate(vsaCopy, option == 0);
            }
        }
    }

    @Override
    public void onSelectionChanged(boolean hasSelection)
    {
        // The same six buttons are set disabled in jbInit, and all of them follow whether any row
        // is selected.
        editButton.setEnabled(hasSelection);
        removeButton.setEnabled(hasSelection);
        saveTemplateButton.setEnabled(hasSelection);
        quickListAddButton.setEnabled(hasSelection);
        moveUpButton.setEnabled(hasSelection);
        moveDownButton.setEnabled(hasSelection);
    }

    private void sendTemplate(VsaInfo template, boolean overwrite)
    {
        VsaReqMessage req = new VsaReqMessage();
        req.setVsa(template);
        // The sub-request code and force flag go into the message, with force set only when
        // overwriting is wanted.
        req.setSubRequest((short) 4);
        req.setForce(overwrite);

        // A null response means the request failed before any reply arrived, and the connection's
        // last error is shown.
        ServerResponse response = ServerConnection.getInstance().sendRequest(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), 10000L);
        if (response == null)
        {
            showError("Error sending VSA/AVP Template request to the server: " + ServerConnection.getInstance().getLastError());
            return;
        }
        if (response.getCode() == 200)
        {
            ClientLog.log("GAM.saved: " + template.getName());
            return;
        }
        // Code 350 means the name exists; if the user agrees, the same template is sent again with
        // force set.
        if (response.getCode() == 350)
        {
            String msg = "AVP Template with the name '" + template.getName() + "' already exists, overwrite?";
            int option = JOptionPane.showConfirmDialog(this, msg, "AVP Template Exists", JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION)
            {
                sendTemplate(template, true);
            }
            return;
        }

        // Any other code shows the server's message, or a generic text if there is none.
        if (response.getMessage() == null)
        {
            showError("Error saving template");
            ClientLog.log("GAM.save Error No Reason");            
        }
        else
        {
            showError(response.getMessage());
        }
    }

    private void setupView()
    {
        // When not editing, the add, template, remove, QuickList-view and move buttons are hidden,
        // but Edit stays visible and AvpEditor receives the editing flag.
        quickListViewButton.setVisible(editing);
        quickListViewButton.setVisible(editing);
        addButton.setVisible(editing);
        addFromTemplateButton.setVisible(editing);
        removeButton.setVisible(editing);
        saveTemplateButton.setVisible(editing);
        moveUpButton.setVisible(editing);
        moveDownButton.setVisible(editing);

        // Numbers each row's index by its starting position, which close() uses as the key of the
        // old-to-new map.
        for (int idx=0; idx < avpTablePane.getItemCount(); idx++)
        {
            avpTablePane.getItem(idx).index = idx;
        }
        // Uses the QuickList model held by VsaConfigFrame, not the one created in this class's
        // static block.
        avpTable = VsaConfigFrame.avpQuickListModel;
        tableModel.addUpdateListener(this, this);
    }


    final void addAvp(VsaInfo avp)
    {
        ArrayList<VsaInfo> avpList = tableModel.avps;
        // Buttons and the size label are refreshed on each add; during construction this runs
        // before jbInit.
        avpTablePane.addItem(avp);
        avpTablePane.refreshButtons();
        onValueChanged();
        this.repaint();
    }

    final void showError(String err)
    {
        ClientLog.log("GAM.error: " + err);
        Dialogs.ShowErrorDialog(this, err);
    }

    @Override
    public void onValueChanged()
   	{
        // Sums VsaConfigFrame.estimateSize over all table items; AVPs estimated at 20, 24 and 32
        // give "DB Size (bytes): 76".
        int size = 0;
        for (VsaInfo avp : avpTablePane.getItems())
        {
            size += VsaConfigFrame.estimateSize(avp);
        }   		
        dbSizeLabel.setText("  DB Size (bytes): " + size);
   	}

    /**
     * QuickList table model for VsaInfo rows that saves and loads its items as XML text through
     * VsaElement.
     */
    private static class AvpQuickListModel extends QuickListModel<VsaInfo>
    {
    	public AvpQuickListModel()
    	{
    		super(columnNames, "QLGENAVPs");
    	}

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            VsaInfo p = items.get(rowIndex);
            switch(columnIndex)
            {
                case 0: return p.vendorId;
                case 1: return p.typeName;
                case 2: return p.type;
                // The format code is shown as the name of its matching AVP format.
                case 3: return VsaInfo.FindAvpFormat(p.format).getName();
                case 4: return p.value;
            }
            // Any column outside 0 to 4 shows an empty string.
            return "";
        }
        
    	/*
    	 * Return a serialized form of the table as text.
    	 */
    	@Override
        public String toXml()
    	{
            VsaElement ldr = new VsaElement();
            return ldr.formatList(items);
    	}

    	/*
    	 * Takes the serialized text and replaces the list with the AVPs it contains
    	 * Must return the errorMessage if there is one
    	 */
    	@Override
        public String fromXml(String textData)
    	{
            // Parses into a temporary list so the current items stay unchanged when parsing fails;
            // it returns null on success or the loader's error message.
            ArrayList<VsaInfo> avps = new ArrayList<>();
            VsaElement ldr = new VsaElement();
            org.w3c.dom.Node xmlData = TextEncoder.getInstance().decode(textData);
            if (ldr.parseList(xmlData, avps)) // populate the avps list with the loaded AVPs
            {
                items.clear();
                items.addAll(avps);
                // Listeners are notified only after the list has been replaced.
                fireTableDataChanged();
                return null;
            }
            return ldr.getErrorMessage();
    	}
    }

}
