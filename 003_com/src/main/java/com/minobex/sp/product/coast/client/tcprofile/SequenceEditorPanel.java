/*
 * Edits the ordered row sequence of one profile (Stream2) in a Swing panel, along with its subflow
 * list, paste buffers, security options and flags. loadProfile expands each stored command into
 * Command, Wait For Event, action and transaction rows, which are held both in the rows list and
 * as components of rowsPanel. Insert, delete, move and paste rebuild both in the same order and
 * update the per-type counts in SequenceRowType objects that rebuildInsertMenu reads.
 * validateProfile checks the client and the server view with validateSequence before saveToProfile
 * writes rows back. The two-argument constructor must be used, since it sets host and selection.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.DmfReference;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.ProfileConstants;
import com.minobex.sp.product.coast.comm.tcprofile.Stream2;
import com.minobex.sp.product.coast.testcase.BaseDiagT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class SequenceEditorPanel extends JPanel implements ClipboardOwner, ActionListener
{
    /**
     * Static, so every editor panel in the JVM shares it: rows copied in one editor can be pasted
     * in another. The Clipboard(String) constructor makes a private clipboard, separate from the
     * system clipboard.
     */
    static Clipboard sequenceClipboard = new Clipboard("Sequence Clipboard");
    /**
     * Passed as the requestor to getContents whenever the clipboard is read; copyRow and
     * copySequence set it to the panel that last put rows on the clipboard.
     */
    public  static SequenceEditorPanel lastClipboardOwner;

    /**
     * Model for subflowCombo: index 0 is the "Add" label shown at rest, 1 opens a new profile and
     * 2 picks existing DMFs, as handled by onInsertChoice.
     */
    private static final Object[] insertModes = { "    Add   ", "New", "Existing" };

    /**
     * Inserts a row of one fixed type directly after the selected row; rebuildInsertMenu creates
     * one listener per menu item and binds it to the type that item shows.
     */
    final class InsertAfterListener implements ActionListener
    {
        private final SequenceRowType rt;
        private SequenceEditorPanel owner = SequenceEditorPanel.this;

        public InsertAfterListener(SequenceRowType rt)
        {
            this.rt = rt;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Nothing happens when no row is selected or the selection is not a ProfileItem.
            Component c = owner.selection.selected;

            if (c != null && c instanceof ProfileItem)
            {
                Component[] comps = owner.rowsPanel.getComponents();
                boolean found = false;
                int k = 0;

                // Finds the selected row by identity among rowsPanel's children; k is then its
                // position, and insertRow uses the same position in the rows list, so the panel
                // must show all rows in list order, as it does in the Combined view.
                while (!found && k < comps.length)
                {
                    if (c == comps[k])
                        found = true;
                    else
                        k++;
                }

                // If the selected row is child 2, the new row goes to position 3; if it is not
                // found among the shown children, the row is appended (index -1).
                if (found)
                    owner.insertRow(rt, k+1);
                else
                    owner.insertRow(rt, -1);
            }
        }
    } // end - InsertAfterListener class

    /**
     * One insertable row type. The label is shown in the insert combo and menus and is also the
     * type name passed to SequenceRowFactory. absent and count track how many rows of the type the
     * sequence holds; rebuildInsertMenu offers Transaction Start and End only while absent and
     * offers Command only while the count is below 2048.
     */
    static final class SequenceRowType
    {
        private String label;
        boolean absent;
        int count;

        SequenceRowType(String s)
        {
            label = s;
            absent = true;
            count = 0;
        }

        /**
         * Returning the label lets the combo and menus display the type directly and lets callers
         * pass type.toString() to the row factory.
         */
        public final String toString()
        {
            return label;
        }
    } // end - SequenceRowType

    /**
     * Subflows of this profile as SubflowEntry items; every row receives its contents through
     * setSubflows, and saveToProfile writes them back.
     */
    DefaultListModel subflowListModel = new DefaultListModel();

    /**
     * Package-visible flags read by refreshState and initComponents; editing controls need both
     * editable and canEdit.
     */
    boolean editable = false;
    boolean securityEnabled = false;
    boolean redirectEnabled = false;
    boolean flowEnabled = true;

    /**
     * Fixed by the two-argument constructor; when false, no right-click popups are registered and
     * selection is bound to a detached panel.
     */
    private boolean canEdit = true;
    /**
     * Derived from the profile's Meta2 value in loadProfile ("N" means no subflows), set back to
     * true by the Allow button and forced false by refreshState when the profile name contains
     * "::sub".
     */
    private boolean subflowsAllowed = true;

    /**
     * False while the Client or Server filter shows only part of the rows; right-click popups are
     * ignored then, since positions in rowsPanel would not match positions in rows.
     */
    private boolean rowsVisible = true; // True if all rows are shown

    /**
     * Full ordered sequence, including rows hidden by the view filter; saving, validating and
     * numbering all iterate this list, not rowsPanel.
     */
    private final ArrayList<ProfileItem> rows = new ArrayList<ProfileItem>();
    private final SequenceRowType commandType = new SequenceRowType("Command");
    private final SequenceRowType transactionStartType = new SequenceRowType("Transaction Start");
    private final SequenceRowType transactionEndType = new SequenceRowType("Transaction End");
    private final SequenceRowType startSubType = new SequenceRowType("Start Sub");
    private final SequenceRowType stopSubType = new SequenceRowType("Stop Sub");
    private final SequenceRowType sendEventType = new SequenceRowType("Send Event");
    private final SequenceRowType waitForEventType = new SequenceRowType("Wait For Event");
    private final SequenceRowType gotoType = new SequenceRowType("Goto Command");

    private ProfileContext host;

    /**
     * rowPopup appears on a right-click over a row, sequencePopup on a right-click over empty
     * panel space.
     */
    final private JPopupMenu rowPopup, sequencePopup;

    /**
     * Ten buffer values, sizes and names copied from and to the profile; subflowChoices uses the
     * names to label Copy and Paste choices.
     */
    BufferDiag.BufferSettings bufferSettings = new BufferDiag.BufferSettings();

    private final SecurityDiag.SecuritySettings securitySettings = new SecurityDiag.SecuritySettings();

    /**
     * Private copy filled by loadProfile through copyFrom; its Meta2 value decides whether Start
     * Sub and Stop Sub are offered.
     */
    private Stream2 profile = new Stream2();

    /**
     * Holds the highlighted row that delete, move, copy, paste and Insert After act on.
     */
    private final SelectionState selection;

    //===== Begin - Component Declarations =====
    private Border emptyBorder;
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JButton deleteButton = new JButton();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel contentPanel = new JPanel();
    private final JPanel toolbarPanel = new JPanel();
    private final JScrollPane scrollPane = new JScrollPane();
    private final JPanel rowsPanel = new JPanel();
    private final JComboBox insertCombo = new JComboBox();
    private Component strutLeft;
    private Component strutRight;

    private JPanel viewPanel = new JPanel();
    private JCheckBox stopOnErrorCheck = new JCheckBox();
    private Component glue = Box.createGlue();

    // Subflows
    private JPanel subflowPanel = new JPanel();
    /**
     * Border of the subflow panel; topPanel uses the separate subflowsBorder.
     */
    private TitledBorder subflowBorder =  new TitledBorder("");
    private JScrollPane subflowScrollPane = new JScrollPane();
    protected JComboBox subflowCombo = new JComboBox();
    protected JButton viewEditButton = new JButton();
    protected JButton removeButton = new JButton();
    protected JList subflowList = new JList();

    private JLabel subflowLabel = new JLabel();
    private JLabel dmfsLabel = new JLabel();

    private JRadioButton combinedRadio = new JRadioButton();
    private JRadioButton clientRadio = new JRadioButton();
    private JRadioButton serverRadio = new JRadioButton();
    private JButton diagramButton = new JButton();

    private JLabel viewLabel = new JLabel();
    private ButtonGroup viewGroup = new ButtonGroup();

    private JButton pasteBuffersButton = new JButton();
    private JButton allowButton = new JButton();
    private JButton securityButton = new JButton();
    protected JCheckBox supportRedirectCheck = new JCheckBox();
    private JMenuItem pasteBeforeItem = null;
    private JMenuItem pasteAfterItem = null;
    private JMenuItem copySequenceItem = null;
    private JMenuItem copySequenceMenuItem = null;
    private JMenuItem pasteToEndItem = null;
    private JMenuItem replaceSequenceItem = null;
    private JMenuItem replaceSequenceMenuItem = null;
    private JMenuItem viewDiagramItem = null;

    private BorderLayout outerLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel topButtonPanel = new JPanel();
    /**
     * Shows or hides subflowPanel; starts selected so the subflows are visible.
     */
    private JToggleButton toggleSubflowsButton = new JToggleButton();
    private TitledBorder subflowsBorder = new TitledBorder("");
    /**
     * Two Insert After menus with the same entries, one in each popup, because a Swing menu item
     * can belong to only one parent at a time.
     */
    private JMenu insertAfterMenu = new JMenu("Insert After");
    private JMenu insertAfterMenuEmpty = new JMenu("Insert After");
    private final JCheckBox keepActiveCheck = new JCheckBox();
    //===== End - Component Declarations =====

    public SequenceEditorPanel()
    {
        // Builds only the layout: host, both popups and selection stay null, so any method that
        // reads them needs the two-argument constructor instead.
        try
        {
            initComponents();
            subflowList.setModel(subflowListModel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // needed since compiler complains about final variables not initialized if not set here
        rowPopup = null;
        // Java requires each final field to be assigned on every constructor path, so the popups
        // and selection are set to null here.
        sequencePopup = null;
        selection = null;
    }

    public SequenceEditorPanel(ProfileContext host, boolean canEdit)
    {
        // host is required up front because rebuildInsertMenu, refreshState and validation all ask
        // it for the protocol.
        if (host == null)
            throw new NullPointerException("context is null");

        this.host = host;
        profile = new Stream2();

        this.canEdit = canEdit;

        try
        {
            initComponents();
            subflowList.setModel(subflowListModel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Runs after initComponents so insertCombo and the Insert After menus exist; it reads host
        // and the empty profile.
        rebuildInsertMenu();

        // With editing allowed, selection watches rowsPanel; otherwise it gets a throwaway panel,
        // so clicks on the shown rows go to no selection handler.
        if (this.canEdit)
        {
            selection = new SelectionState(rowsPanel, rows);
        }
        else
        {
            selection = new SelectionState(new JPanel(), rows);
        }

        if (this.canEdit)
        {
            // Right-click (BUTTON3) handler that decides between the row popup and the sequence
            // popup and enables their items first; the popups are created further down but are
            // only read when a click occurs.
            rowsPanel.addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        if (!rowsVisible) return;

                        if (e.getButton() == MouseEvent.BUTTON3)
                        {
                            // getComponentAt uses rowsPanel coordinates; a hit on a row gives the
                            // row popup, while gaps or the panel itself give the sequence popup.
                            Component comp = rowsPanel.getComponentAt(e.getPoint());

                            if (comp != null && comp instanceof ProfileItem)
                            {
                                viewDiagramItem.setEnabled(true);

                                // Paste Before, Paste After and Replace Sequence are enabled only
                                // while the shared clipboard holds something.
                                Transferable t = sequenceClipboard.getContents(lastClipboardOwner);

                                if (t != null)
                                {
                                    pasteBeforeItem.setEnabled(true);
                                    pasteAfterItem.setEnabled(true);

                                    replaceSequenceItem.setEnabled(true);
                                }
                                else
                                {
                                    pasteBeforeItem.setEnabled(false);
                                    pasteAfterItem.setEnabled(false);
                                    replaceSequenceItem.setEnabled(false);
                                }

                                rowPopup.show(e.getComponent(), e.getX(), e.getY());
                            }
                            else
                            {
                                // The sequence popup appears only while insertCombo is enabled,
                                // which updateViewFilter ties to editing rights and the Combined
                                // view.
                                if (insertCombo.isEnabled())
                                {
                                    // Copy Sequence is pointless with no rows, so it is disabled
                                    // then.
                                    if (rows.isEmpty())
                                        copySequenceMenuItem.setEnabled(false);
                                    else
                                        copySequenceMenuItem.setEnabled(true);

                                    Transferable t = sequenceClipboard.getContents(lastClipboardOwner);

                                    if (t != null)
                                    {
                                        pasteToEndItem.setEnabled(true);
                                        replaceSequenceMenuItem.setEnabled(true);
                                    }
                                    else
                                    {
                                        pasteToEndItem.setEnabled(false);
                                        replaceSequenceMenuItem.setEnabled(false);
                                    }

                                    sequencePopup.show(e.getComponent(), e.getX(), e.getY());
                                }
                            }
                        }
                    }
                });
        }

        // -- Create popup menu --
        rowPopup = new JPopupMenu();
        // The final popup fields are assigned exactly once here; items that act on the selected
        // row go into rowPopup, items that act on the whole sequence into sequencePopup.
        sequencePopup = new JPopupMenu();

        // Both Insert After menus start empty at this point and are filled by rebuildInsertMenu,
        // which already ran above and runs again whenever counts change.
        rowPopup.add(insertAfterMenu);
        sequencePopup.add(insertAfterMenuEmpty);

        JMenuItem item = new JMenuItem("Delete", KeyEvent.VK_D);
        item.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    deleteRow();
                }
            }
        );
        rowPopup.add(item);

        item = new JMenuItem("Move First", KeyEvent.VK_F);
        item.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    moveFirst();
                }
            }
        );
        rowPopup.add(item);

        item = new JMenuItem("Move Last", KeyEvent.VK_L);
        item.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    moveLast();
                }
            }
        );
        rowPopup.add(item);

        item = new JMenuItem("Copy Row", KeyEvent.VK_C);
        item.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    copyRow();
                }
            }
        );
        rowPopup.add(item);

        // Separate Copy Sequence and Replace Sequence items exist for each popup because one menu
        // item cannot sit in two menus; actionPerformed routes both copies to the same method.
        copySequenceItem = new JMenuItem("Copy Sequence", KeyEvent.VK_S);
        copySequenceItem.addActionListener(this);
        rowPopup.add(copySequenceItem);

        copySequenceMenuItem = new JMenuItem("Copy Sequence", KeyEvent.VK_S);
        copySequenceMenuItem.addActionListener(this);
        sequencePopup.add(copySequenceMenuItem);

        pasteBeforeItem = new JMenuItem("Paste Before", KeyEvent.VK_B);
        pasteBeforeItem.addActionListener(this);
        rowPopup.add(pasteBeforeItem);

        pasteAfterItem = new JMenuItem("Paste After", KeyEvent.VK_A);
        pasteAfterItem.addActionListener(this);
        rowPopup.add(pasteAfterItem);

        pasteToEndItem = new JMenuItem("Paste To End", KeyEvent.VK_E);
        pasteToEndItem.addActionListener(this);
        sequencePopup.add(pasteToEndItem);

        replaceSequenceItem = new JMenuItem("Replace Sequence", KeyEvent.VK_R);
        replaceSequenceItem.addActionListener(this);
        rowPopup.add(replaceSequenceItem);

        replaceSequenceMenuItem = new JMenuItem("Replace Sequence", KeyEvent.VK_R);
        replaceSequenceMenuItem.addActionListener(this);
        sequencePopup.add(replaceSequenceMenuItem);

        viewDiagramItem = new JMenuItem("View Sequence Diagram", KeyEvent.VK_V);
        viewDiagramItem.addActionListener(this);
        rowPopup.add(viewDiagramItem);
    }

    // Pastes the clipboard rows in front of the selected row.
    private void pasteBefore()
    {
        // Clones the clipboard rows in front of the selected row by rebuilding rowsPanel and rows
        // in one pass. commandCount ends as the number of Command rows strictly before the
        // selection and gotoCount as the number of Command rows pasted; both go to every existing
        // Goto row through applyGotoTargets. If nothing is selected, the clipboard is read but
        // nothing changes.
        ClientLog.log("DMF Command pasted before");

        ArrayList<ProfileItem> copiedRows = clipboardRows();

        if (copiedRows == null)
            return;

        ClientLog.log("DMF Sequence pasted before");

        int commandCount = 0;

        // Only the first copiedRows.size() entries are counted, that is, the whole clipboard.
        int gotoCount = countCommands(copiedRows, copiedRows.size());

        Component c = selection.selected;

        if (c != null && c instanceof ProfileItem)
        {
            // The child array is captured before removeAll so the old order can be replayed; only
            // ProfileItem children are added back.
            Component[] comps = rowsPanel.getComponents();

            rowsPanel.removeAll();
            // rows is cleared together with the panel and refilled in the same loop, so both end
            // in the same order.
            rows.clear();

            boolean found = false;
            int k = 0;
            int index = 1;

            // Count the Command rows in front of the selected row
            while (!found && k < comps.length)
            {
                if (comps[k] instanceof ProfileItem && "Command".equals(((ProfileItem) comps[k]).typeName))
                    commandCount++;

                if (c == comps[k])
                {
                    found = true;
                    // The search counts the selected row too, so one is taken back when it is a
                    // Command. Example: Command, Command, Goto, Command(selected) counts 3, then
                    // 2.
                    if ("Command".equals(((ProfileItem) c).typeName))
                        commandCount--;
                }
                else
                    k++;
            }

            // Second pass replays the old children, putting the clones just before the selected
            // row when it is reached.
            for (k = 0; k < comps.length; k++)
            {
                if (comps[k] instanceof ProfileItem)
                {
                    ProfileItem pi = (ProfileItem) comps[k];

                    if (c == comps[k])
                    {
                        // Clone and insert into row and vector.
                        int gotoLimit = index - 1;

                        for (int j = 0; j < copiedRows.size(); j++)
                        {
                            // Each paste clones from the clipboard list with this panel's host, so
                            // the clipboard content stays unchanged and can be pasted again.
                            ProfileItem item = SequenceRowFactory.CloneSequenceRow(host, copiedRows.get(j));

                            // Rows the factory cannot clone are skipped without stopping the
                            // paste.
                            if (item == null)
                                continue;

                            rowsPanel.add(item);
                            rows.add(item);

                            // Counts the pasted row by its type and, for a Goto row, sets its
                            // target offset; this also rebuilds the insert menu once per pasted
                            // row.
                            updateRowCounts(item.typeName, item, gotoLimit);

                            index = item.renumber(index);

                            // Pasted rows may come from another profile, so they get this panel's
                            // current subflow list.
                            item.setSubflows(subflowListModel.toArray());
                            item.setHighlighted(false);
                        }
                    }

                    // Insert the comp and add into rows vector.
                    rowsPanel.add(pi);
                    rows.add(pi);

                    index = pi.renumber(index);

                    // Existing Goto rows, including those after the insertion point, get the count
                    // of commands ahead of the insertion and the count of commands pasted.
                    applyGotoTargets(pi.typeName, pi, commandCount, gotoCount);
                    pi.setHighlighted(false);
                }
            }

            // Renumbers the Command rows in final order and pushes the subflow list and command
            // count to every other row.
            refreshRowNumbers();

            rowsPanel.validate();
            scrollPane.validate();
        }
    }

    // Pastes the clipboard rows behind the selected row.
    private void pasteAfter()
    {
        // Same rebuild as pasteBefore, but the clones follow the selected row, and commandCount
        // here includes the selected row when it is a Command; that value is both the Goto
        // adjustment for existing rows and the target offset for pasted Goto rows. Example:
        // Command, Command(selected), Command with two pasted Commands gives commandCount 2 and
        // gotoCount 2.
        ClientLog.log("DMF Command pasted after");

        ArrayList<ProfileItem> copiedRows = clipboardRows();

        if (copiedRows == null)
            return;

        ClientLog.log("DMF Sequence pasted after");

        int commandCount = 0;

        int gotoCount = countCommands(copiedRows, copiedRows.size());

        Component c = selection.selected;

        if (c != null && c instanceof ProfileItem)
        {
            Component[] comps = rowsPanel.getComponents();

            rowsPanel.removeAll();
            rows.clear();

            boolean found = false;
            int k = 0;
            int index = 1;

            // Count the Command rows up to and including the selected row
            while (!found && k < comps.length)
            {
                if (comps[k] instanceof ProfileItem && "Command".equals(((ProfileItem) comps[k]).typeName))
                    commandCount++;

                if (c == comps[k])
                    found = true;
                else
                    k++;
            }

            for (k = 0; k < comps.length; k++)
            {
                if (comps[k] instanceof ProfileItem)
                {
                    ProfileItem pi = (ProfileItem) comps[k];

                    // Insert the comp and add into rows vector.
                    rowsPanel.add(pi);
                    rows.add(pi);
                    pi.setHighlighted(false);

                    index = pi.renumber(index);

                    // Goto targets of existing rows are adjusted before the clones follow, using
                    // the counts found by the search above.
                    applyGotoTargets(pi.typeName, pi, commandCount, gotoCount);

                    if (c == comps[k])
                    {
                        // Clone and insert into row and vector.
                        for (int j = 0; j < copiedRows.size(); j++)
                        {
                            ProfileItem copied = copiedRows.get(j);
                            ProfileItem item = SequenceRowFactory.CloneSequenceRow(host, copied);

                            if (item == null)
                                continue;

                            rowsPanel.add(item);
                            rows.add(item);

                            // Pasted Goto rows get an offset equal to the number of Command rows
                            // up to and including the selection.
                            updateRowCounts(item.typeName, item, commandCount);

                            index = item.renumber(index);

                            item.setSubflows(subflowListModel.toArray());
                            item.setHighlighted(false);
                        }
                    }
                }
            }

            refreshRowNumbers();

            rowsPanel.validate();
            scrollPane.validate();
        }
    }

    /**
     * Dispatches every button, check box, radio button and popup item that registered this panel
     * by comparing the event source by identity; sources that match nothing are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == securityButton)
        {
            SecurityDiag dlg = new SecurityDiag(securitySettings, canEdit);
            // A copy of the settings taken before the dialog is passed along with the live object,
            // which the dialog receives as well.
            SecurityDiag.SecuritySettings oldSettings = new SecurityDiag.SecuritySettings(securitySettings);
            BaseDiagT.ShowDialog(dlg, securitySettings, 0, oldSettings, "Security Options", this);
        }
        else if (e.getSource() == pasteBuffersButton)
        {
            BufferDiag.ShowDialog(bufferSettings, this);
        }
        else if (e.getSource() == supportRedirectCheck)
        {
            // The host is told about the redirect toggle; the check box state itself is only read
            // later by saveToProfile.
            host.redirectChanged();
        }
        else if (e.getSource() == toggleSubflowsButton)
        {
            subflowPanel.setVisible(toggleSubflowsButton.isSelected());

            if (toggleSubflowsButton.isSelected())
                toggleSubflowsButton.setText("- Hide Subflows");
            else
                toggleSubflowsButton.setText("+ Show Subflows");
        }
        else if (e.getSource() == deleteButton)
        {
            deleteRow();
        }
        else if (e.getSource() == diagramButton)
        {
            showDiagram();
        }
        else if (e.getSource() == combinedRadio)
        {
            // All three view radio buttons lead to updateViewFilter, which reads whichever is now
            // selected.
            updateViewFilter();
        }
        else if (e.getSource() == clientRadio)
        {
            updateViewFilter();
        }
        else if (e.getSource() == serverRadio)
        {
            updateViewFilter();
        }
        else if (e.getSource() == viewEditButton)
        {
            viewEditSubflow();
        }
        else if (e.getSource() == removeButton)
        {
            // Removes every selected subflow, then selects the entry that moved into the first
            // removed position, or the last entry if the list got shorter than that.
            SequenceEditorPanel s = this;
            int index = s.subflowList.getSelectedIndex();

            if (0 <= index)
            {
                // Clear selection.
                int indices[] = s.subflowList.getSelectedIndices();
                // Indices come back ascending, so removing from the highest down keeps the lower
                // ones valid. Example: selection [1, 3] removes 3 and then 1.
                for (int i = indices.length - 1; i >= 0; i--)
                    s.subflowListModel.remove(indices[i]);

                index = indices[0];

                // Make new selection.
                if (s.subflowListModel.getSize() > index)
                    s.subflowList.setSelectedIndex(index);
                else if (s.subflowListModel.getSize() > 0)
                    s.subflowList.setSelectedIndex(s.subflowListModel.getSize() - 1);

                s.refreshRowNumbers();
                s.refreshState();
            }

            // Adding is disabled once the list reaches 324 entries, so removing below that limit
            // enables the Add combo again for editors.
            if (s.subflowListModel.getSize() < 324)
                s.subflowCombo.setEnabled(s.canEdit);

            // stopOnErrorCheck is enabled exactly when editable && canEdit, so an empty list is
            // also disabled when the panel is not editable.
            if (s.subflowListModel.size() == 0 && !s.stopOnErrorCheck.isEnabled())
            {
                s.subflowList.setEnabled(false);
                s.removeButton.setEnabled(false);
            }
        }
        else if (e.getSource() == allowButton)
        {
            SequenceEditorPanel s = this;

            // On Yes, Meta2 is cleared, so rebuildInsertMenu again offers Start Sub and Stop Sub
            // and loadProfile-style checks no longer see "N".
            int result = JOptionPane.showConfirmDialog(this, "Do you want to allow this DMF to have subflows?\nIf you save this DMF with subflows, this DMF cannot itself be a subflow.", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION)
            {
                s.subflowsAllowed = true;
                SSEJFrame.EnableComps(s.subflowPanel, s.editable && s.subflowsAllowed && s.flowEnabled);
                s.profile.getInfo().setMeta2(null);
                s.subflowCombo.setEnabled(s.editable && s.canEdit && s.subflowsAllowed && s.flowEnabled);
                s.allowButton.setVisible(false);
                s.rebuildInsertMenu();
                s.refreshState();
            }
        }
        else if (e.getSource() == copySequenceItem)
        {
            copySequence();
        }
        else if (e.getSource() == copySequenceMenuItem)
        {
            copySequence();
        }
        else if (e.getSource() == pasteBeforeItem)
        {
            pasteBefore();
        }
        else if (e.getSource() == pasteAfterItem)
        {
            pasteAfter();
        }
        else if (e.getSource() == pasteToEndItem)
        {
            pasteAtEnd(false);
        }
        else if (e.getSource() == replaceSequenceItem)
        {
            pasteAtEnd(true);
        }
        else if (e.getSource() == replaceSequenceMenuItem)
        {
            pasteAtEnd(true);
        }
        else if (e.getSource() == viewDiagramItem)
        {
            showDiagram();
        }
    }

    /**
     * Recomputes every control's enabled and visible state from editable, canEdit, the security,
     * redirect and flow flags, the host protocol and the subflow count, then reapplies the view
     * filter. It ends with updateViewFilter, which overrides the insertCombo state set here
     * according to the selected view.
     */
    final void refreshState()
    {
        rebuildInsertMenu();

        String protocol = host.getProtocol();
        // The fb_http and fb_https protocols get no paste buffers, no stop on error, no subflows
        // and no security button.
        boolean isHttp = "fb_http".equals(protocol) || "fb_https".equals(protocol);

        boolean flowAllowed = flowEnabled && !isHttp;

        insertCombo.setEnabled(editable && canEdit && combinedRadio.isSelected());
        stopOnErrorCheck.setEnabled(editable && canEdit);
        pasteBuffersButton.setEnabled(!isHttp);
        pasteBuffersButton.setVisible(!isHttp);
        stopOnErrorCheck.setVisible(!isHttp);

        if (isHttp)
        {
            // saveToProfile stores stop on error only when the check is selected and enabled, and
            // its enabled state does not depend on protocol, so clearing it here keeps the flag
            // false for these protocols.
            stopOnErrorCheck.setSelected(false);
        }

        SSEJFrame.EnableComps(subflowPanel, editable && subflowsAllowed && flowAllowed);
        // Keep Active only matters when there are subflows, so it is disabled while the list is
        // empty.
        keepActiveCheck.setEnabled(editable && canEdit && subflowListModel.size() > 0);

        if (flowAllowed)
        {
            String proName = host.getProfileName();
            // A profile whose name contains "::sub" is used as a subflow itself, so subflows are
            // turned off and the Allow button is hidden.
            if (proName.indexOf("::sub") != -1)
            {
                // Already being used as a subflow, can't have subflows
                subflowsAllowed = false;
                subflowPanel.setToolTipText("");
                subflowList.setToolTipText("");
                allowButton.setVisible(false);
            }
            else if (!subflowsAllowed)
            {
                subflowPanel.setToolTipText("This DMF can be a subflow and therefore itself cannot have subflows.");
                subflowList.setToolTipText("This DMF can be a subflow and therefore itself cannot have subflows.");
                allowButton.setVisible(editable);
                allowButton.setEnabled(editable);
            }
            else
            {
                subflowPanel.setToolTipText("");
                subflowList.setToolTipText("");
                allowButton.setVisible(false);
            }
        }
        else
        {
            allowButton.setVisible(false);
        }

        // The whole subflow area, the toggle and the security button are hidden when flows are
        // disabled or the protocol is fb_http or fb_https.
        toggleSubflowsButton.setVisible(flowAllowed);
        subflowPanel.setVisible(flowAllowed);
        subflowCombo.setEnabled(editable && canEdit && subflowsAllowed && flowAllowed);
        removeButton.setEnabled(editable && canEdit && subflowsAllowed);
        securityButton.setEnabled(securityEnabled);
        securityButton.setVisible(flowAllowed);
        supportRedirectCheck.setEnabled(editable && redirectEnabled);
        supportRedirectCheck.setVisible(redirectEnabled);

        updateViewFilter();
    }

    // Rebuilds the insert combo and the Insert After menus from the row types that can still be added
    final void rebuildInsertMenu()
    {
        // The first entry is a placeholder string, so combo index 0 means nothing chosen
        // (insertFromPopup checks for index above 0) and the menu loop below starts at 1. Setting
        // a new DefaultComboBoxModel also selects that placeholder again after each insertion.
        Vector items = new Vector();
        items.add("      Add  ");
        // Command is offered only while fewer than 2048 Command rows exist, matching the limit
        // validateProfile checks.
        if (commandType.count < 2048)
            items.add(commandType);

        // Fireball http does NOT support these so exit
        if ("fb_http".equals(host.getProtocol()) || "fb_https".equals(host.getProtocol()))
        {
            // For these protocols the combo shows at most Command, and the method returns before
            // the Insert After menus are rebuilt.
            insertCombo.setModel(new DefaultComboBoxModel(items));
            return;
        }

        // Transaction Start and End are offered only while none exists, so the menus allow at most
        // one of each.
        if (transactionStartType.absent)
            items.add(transactionStartType);

        if (transactionEndType.absent)
            items.add(transactionEndType);

        // Subflow rows are not offered when the profile is marked "N"
        if (!"N".equals(profile.getInfo().getMeta2()))
        {
            items.add(startSubType);
            items.add(stopSubType);
        }

        items.add(sendEventType);
        items.add(waitForEventType);
        items.add(gotoType);

        insertCombo.setModel(new DefaultComboBoxModel(items));

        insertAfterMenu.removeAll();
        insertAfterMenuEmpty.removeAll();
        JMenuItem itm;

        // Every entry after index 0 is a SequenceRowType, so the cast holds; each type gets one
        // item in each popup menu.
        for (int i = 1; i < items.size(); i++)
        {
            final SequenceRowType rt = (SequenceRowType) items.get(i);
            itm = new JMenuItem(rt.toString());
            itm.addActionListener(new InsertAfterListener(rt));
            insertAfterMenu.add(itm);

            itm = new JMenuItem(rt.toString());
            itm.addActionListener(new InsertAfterListener(rt));
            insertAfterMenuEmpty.add(itm);
        }
    }

    /**
     * Copies p into the private profile and restores all panel state from it, then rebuilds the
     * rows from its commands. Ends by refreshing numbering, menus, enablement and the view filter,
     * so it can be called again to replace the shown profile.
     */
    public void loadProfile(Stream2 p)
    {
        profile.copyFrom(p);

        subflowsAllowed = !"N".equals(profile.getInfo().getMeta2());

        stopOnErrorCheck.setSelected(profile.isStopOnError());
        keepActiveCheck.setSelected(profile.isKeepActive());

        // Exactly ten entries of each buffer array are copied, so both the profile arrays and
        // bufferSettings arrays need at least ten elements.
        System.arraycopy(profile.getBufferValues(), 0, bufferSettings.values, 0, 10);
        System.arraycopy(profile.getBufferSizes(), 0, bufferSettings.sizes, 0, 10);
        System.arraycopy(profile.getBufferNames(), 0, bufferSettings.names, 0, 10);

        supportRedirectCheck.setSelected(profile.isSupportRedirect());

        // Now load security settings

        securitySettings.sslEnabled = profile.isSslEnabled();

        // SSL fields are read only when SSL is on; otherwise securitySettings keeps its earlier
        // values for them.
        if (securitySettings.sslEnabled)
        {
            securitySettings.sslVersion = profile.getSslVersion();
            securitySettings.cipherSuites = profile.getCipherSuites();
            securitySettings.certificate = profile.getCertificate();
            securitySettings.sessionResumption = profile.getSessionResumption();
            securitySettings.clientCertAuth = profile.getClientCertAuth();
            securitySettings.totalRatio = profile.getTotalRatio();
            securitySettings.renegotiation = profile.getRenegotiation();
            securitySettings.keyLength = profile.getKeyLength();
            securitySettings.verifyPeer = profile.getVerifyPeer();
        }

        securitySettings.hostSslEnabled = profile.isHostSslEnabled();

        // Host SSL and DTLS reuse some of the same fields (cipher suites, certificate, ratio and
        // others), so a later enabled block overwrites those values with the same getters.
        if (securitySettings.hostSslEnabled)
        {
            securitySettings.cipherSuites = profile.getCipherSuites();
            securitySettings.certificate = profile.getCertificate();
            securitySettings.totalRatio = profile.getTotalRatio();
            securitySettings.renegotiation = profile.getRenegotiation();
            securitySettings.keyLength = profile.getKeyLength();
            securitySettings.verifyPeer = profile.getVerifyPeer();
        }

        securitySettings.dtlsEnabled = profile.isDtlsEnabled();

        if (securitySettings.dtlsEnabled)
        {
            securitySettings.dtlsCipherSuites = profile.getDtlsCipherSuites();
            securitySettings.certificate = profile.getCertificate();
            securitySettings.totalRatio = profile.getTotalRatio();
            securitySettings.dtlsVersion = profile.getDtlsVersion();
        }

        // Subflows
        subflowListModel.removeAllElements();
        // The subflow list is rebuilt from the profile, wrapping each DmfReference in a
        // SubflowEntry.
        for (Iterator iter = profile.getSubflows().iterator(); iter.hasNext();)
        {
            subflowListModel.addElement(new SubflowEntry((DmfReference) iter.next()));
        }

        rowsPanel.removeAll();
        rows.clear();

        // Counts restart from zero before the rows are recreated; the Goto count is not part of
        // this reset.
        clearRowCounts();

        int num = 1;
        int off;

        // For each stored command, rows are emitted in order: an optional Transaction Start, one
        // Wait For Event row per triple of waitEvents, the Command row, one row per triple of
        // actions, then an optional Transaction End.
        for (Iterator iter = profile.getCommands().iterator(); iter.hasNext();)
        {
            ProfileConstants pc = (ProfileConstants) iter.next();
            ProfileItem row;

            // is Transaction Start?
            if (!(commandType.count <= 0 || commandType.count != profile.getTransactionStart()))
            {
                row = SequenceRowFactory.CreateSequenceRow(host, transactionStartType.toString());
                rowsPanel.add(row);
                rows.add(row);
                num = row.renumber(num);
                transactionStartType.absent = false;
                transactionStartType.count++;
            }

            off = 0;

            if (pc.waitEvents.length > 0)
            {
                // waitEvents holds triples; row.load receives the offset of each triple.
                for (off = 0; off < pc.waitEvents.length; off += 3)
                {
                    row = SequenceRowFactory.CreateSequenceRow(host, waitForEventType.toString());
                    row.load(profile, pc, off);
                    waitForEventType.absent = false;
                    waitForEventType.count++;
                    rowsPanel.add(row);
                    rows.add(row);
                }
            }

            off = 0;

            row = SequenceRowFactory.CreateSequenceRow(host, commandType.toString());
            row.load(profile, pc, off);
            rowsPanel.add(row);
            rows.add(row);
            num = row.renumber(num);
            commandType.count++;
            commandType.absent = false;

            // Actions are read only when their length is a non-zero multiple of three; the third
            // element of each triple picks the row type.
            if (pc.actions.length > 0 && pc.actions.length % 3 == 0)
            {
                for (off = 0; off < pc.actions.length; off += 3)
                {
                    int k = pc.actions[off + 2];

                    // Code 1 gives Start Sub, 2 gives Stop Sub, the GOTO code gives a Goto row,
                    // and any other code gives a Send Event row.
                    if (k == 1)
                    {
                        row = SequenceRowFactory.CreateSequenceRow(host, startSubType.toString());
                        row.load(profile, pc, off);
                        rowsPanel.add(row);
                        rows.add(row);
                        num = row.renumber(num);
                        startSubType.count++;
                        startSubType.absent = false;
                    }
                    else if (k == 2)
                    {
                        row = SequenceRowFactory.CreateSequenceRow(host, stopSubType.toString());
                        row.load(profile, pc, off);
                        rowsPanel.add(row);
                        rows.add(row);
                        num = row.renumber(num);
                        stopSubType.count++;
                        stopSubType.absent = false;
                    }
                    else if (k == ProfileConstants.GOTO.getCode())
                    {
                        // Goto rows loaded here do not increase gotoType.count.
                        row = SequenceRowFactory.CreateSequenceRow(host, gotoType.toString());
                        row.load(profile, pc, off);
                        rowsPanel.add(row);
                        rows.add(row);
                        num = row.renumber(num);

                        // Goto rows need the number of commands
                        row.setCommandCount(profile.getCommands().size());
                    }
                    else
                    {
                        row = SequenceRowFactory.CreateSequenceRow(host, sendEventType.toString());
                        row.load(profile, pc, off);
                        rowsPanel.add(row);
                        rows.add(row);
                        num = row.renumber(num);
                        sendEventType.count++;
                        sendEventType.absent = false;
                    }
                }
            }

            // is Transaction End?
            if (commandType.count - 1 == profile.getTransactionEnd())
            {
                if (iter.hasNext())
                {
                    row = SequenceRowFactory.CreateSequenceRow(host, transactionEndType.toString());
                    rowsPanel.add(row);
                    rows.add(row);
                    num = row.renumber(num);
                    transactionEndType.absent = false;
                    transactionEndType.count++;
                }
            }
        }

        // The counts changed during loading, so the menu is rebuilt to hide Transaction Start and
        // End if they now exist.
        rebuildInsertMenu();

        rowsPanel.validate();
        scrollPane.validate();
        // Scrolls to the top and resets scroll increments for the new row count.
        scrollRows(-1);
        diagramButton.setEnabled(rows.size() > 0);
        refreshRowNumbers();
        refreshState();
    }

    /**
     * Creates and places every child component and registers the listeners. Most panels use a null
     * layout with fixed bounds, while rowsPanel stacks rows vertically with BoxLayout. Every
     * editing control starts disabled because editable is still false; refreshState enables them
     * later.
     */
    private void initComponents() throws Exception
    {
        emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        strutLeft = Box.createHorizontalStrut(8);
        strutRight = Box.createHorizontalStrut(8);

        setLayout(outerLayout);

        bottomPanel.setLayout(bottomLayout);

        deleteButton.setMargin(new Insets(2, 5, 2, 5));
        deleteButton.setText("Delete");
        deleteButton.addActionListener(this);

        contentPanel.setLayout(contentLayout);

        toolbarPanel.setBorder(emptyBorder);
        toolbarPanel.setLayout(null);

        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        rowsPanel.setAlignmentX((float) 0.5);

        rowsPanel.setMaximumSize(new Dimension(3333, 3333));
        rowsPanel.setMinimumSize(new Dimension(639, 25));

        // Choosing an entry in the insert combo inserts it when the popup closes; cancelling first
        // resets to the placeholder so the close inserts nothing.
        insertCombo.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuCanceled(PopupMenuEvent e)
                {
                    insertCombo.setSelectedIndex(0);
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                    try
                    {
                        insertFromPopup();
                    }
                    catch (RuntimeException ex)
                    {
                        // A failure while inserting is printed and the popup still closes
                        // normally.
                        ex.printStackTrace();
                    }
                }

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
            });

        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

        topButtonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        toggleSubflowsButton.setMargin(new Insets(1, 2, 1, 2));
        toggleSubflowsButton.setText("- Hide Subflows");
        toggleSubflowsButton.setSelected(true);
        toggleSubflowsButton.addActionListener(this);

        topPanel.setBorder(subflowsBorder);

        StyleUtil.Apply(diagramButton);
        viewPanel.setLayout(null);
        stopOnErrorCheck.setFont(StyleUtil.MAIN_FONT);
        stopOnErrorCheck.setText("Stop on Error");
        keepActiveCheck.setFont(StyleUtil.MAIN_FONT);
        keepActiveCheck.setText("Keep Active Until All Subflows Complete");
        keepActiveCheck.setToolTipText("Keeps the main flow active until all subflows complete");

        subflowPanel.setBorder(subflowBorder);
        subflowPanel.setMaximumSize(new Dimension(32000, 110));
        subflowPanel.setPreferredSize(new Dimension(20, 110));
        subflowPanel.setLayout(null);
        subflowPanel.setVisible(toggleSubflowsButton.isSelected());

        subflowScrollPane.getViewport().setBackground(Color.white);
        subflowLabel.setText("Subflow");
        dmfsLabel.setText("DMFs");
        viewPanel.setMinimumSize(new Dimension(463, 25));
        viewPanel.setPreferredSize(new Dimension(463, 25));

        diagramButton.setText("Sequence Diagram");
        diagramButton.setToolTipText("View Sequence Diagram");
        diagramButton.setFont(StyleUtil.MAIN_FONT);
        diagramButton.addActionListener(this);

        combinedRadio.setFont(StyleUtil.MAIN_FONT);
        combinedRadio.setText("Combined");
        combinedRadio.addActionListener(this);

        clientRadio.setText("Client");
        clientRadio.addActionListener(this);

        serverRadio.setText("Server");
        serverRadio.addActionListener(this);

        viewGroup.add(combinedRadio);
        viewGroup.add(clientRadio);
        viewGroup.add(serverRadio);
        combinedRadio.setSelected(true);
        viewLabel.setFont(StyleUtil.MAIN_FONT);
        viewLabel.setText("View:");

        subflowScrollPane.getViewport().add(subflowList);

        subflowCombo.setMinimumSize(new Dimension(81, 21));
        subflowCombo.setPreferredSize(new Dimension(81, 21));
        subflowCombo.setModel(new DefaultComboBoxModel(insertModes));

        // Selecting New or Existing acts when the popup closes or when Enter is typed;
        // onInsertChoice then resets the combo to "Add".
        subflowCombo.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuCanceled(PopupMenuEvent e)
                {
                    subflowCombo.setSelectedIndex(0);
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                    try
                    {
                        onInsertChoice();
                    }
                    catch (RuntimeException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                }
            });

        subflowCombo.addKeyListener(new KeyAdapter()
            {
                public void keyTyped(KeyEvent e)
                {
                    if (e.getKeyChar() == '\n')
                        onInsertChoice();
                }
            });

        subflowList.addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // View/Edit needs exactly one selected subflow; Remove needs at least one and
                    // canEdit.
                    boolean enabled = 0 <= subflowList.getSelectedIndex();
                    viewEditButton.setEnabled(subflowList.getSelectedIndices().length == 1);
                    removeButton.setEnabled(enabled && canEdit);
                }
            });

        subflowList.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // A double-click opens the subflow only when View/Edit is enabled, that is,
                    // with a single selection.
                    if (e.getClickCount() == 2)
                    {
                        if (viewEditButton.isEnabled())
                            viewEditSubflow();
                    }
                }
            });

        viewEditButton.setMinimumSize(new Dimension(81, 21));
        viewEditButton.setPreferredSize(new Dimension(81, 21));
        viewEditButton.setMargin(new Insets(2, 5, 2, 5));
        viewEditButton.setText("View/Edit");
        viewEditButton.addActionListener(this);

        removeButton.setMinimumSize(new Dimension(81, 21));
        removeButton.setPreferredSize(new Dimension(81, 21));
        removeButton.setMargin(new Insets(2, 5, 2, 5));
        removeButton.setText("Remove");
        removeButton.addActionListener(this);
        securityButton.setEnabled(securityEnabled);
        securityButton.setText("Security");
        StyleUtil.Apply(securityButton);
        securityButton.addActionListener(this);
        supportRedirectCheck.setEnabled(redirectEnabled);
        supportRedirectCheck.setText("Support Redirect");
        StyleUtil.Apply(supportRedirectCheck);
        supportRedirectCheck.addActionListener(this);
        scrollPane.getViewport();
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(viewPanel, BorderLayout.NORTH);
        scrollPane.getViewport().add(rowsPanel, null);
        strutLeft.setBounds(338, 18, 122, 21);
        strutRight.setBounds(325, 18, 122, 21);
        glue.setBounds(284, 18, 122, 21);
        stopOnErrorCheck.setBounds(5, 2, 122, 21);
        deleteButton.setBounds(351, 2, 85, 21);
        insertCombo.setBounds(200, 2, 125, 21);
        subflowCombo.setBounds(65, 2, 85, 21);
        viewEditButton.setBounds(65, 24, 85, 21);
        removeButton.setBounds(65, 47, 85, 21);
        dmfsLabel.setBounds(4, 28, 122, 21);
        subflowLabel.setBounds(4, 4, 122, 21);
        subflowScrollPane.setBounds(155, 1, 396, 70);
        allowButton.setBounds(4, 47, 60, 20);
        keepActiveCheck.setBounds(4, 75, 250, 21);
        combinedRadio.setBounds(51, 4, 122, 18);
        clientRadio.setBounds(207, 5, 122, 18);
        serverRadio.setBounds(434, 5, 152, 18);
        viewLabel.setBounds(5, 5, 122, 20);
        toolbarPanel.add(strutLeft);
        toolbarPanel.add(strutRight);
        toolbarPanel.add(glue);
        toolbarPanel.add(stopOnErrorCheck);
        toolbarPanel.add(deleteButton);
        toolbarPanel.add(insertCombo);
        subflowPanel.add(subflowCombo); // Add
        subflowPanel.add(viewEditButton); // View/Edit
        subflowPanel.add(removeButton); // Remove
        subflowPanel.add(dmfsLabel); // DMFs
        subflowPanel.add(subflowLabel); // Subflow

        subflowPanel.add(subflowScrollPane); // List
        subflowPanel.add(allowButton); // Allow
        subflowPanel.add(keepActiveCheck);

        viewPanel.add(combinedRadio);
        viewPanel.add(serverRadio);
        viewPanel.add(clientRadio);
        viewPanel.add(viewLabel);

        insertCombo.setMaximumRowCount(15);
        allowButton.setMargin(new Insets(2, 2, 2, 2));
        allowButton.setText("Allow");
        allowButton.setToolTipText("Allow subflows on this DMF");
        allowButton.addActionListener(this);
        StyleUtil.Apply(pasteBuffersButton);
        pasteBuffersButton.setText("Paste Buffers");
        pasteBuffersButton.addActionListener(this);

        bottomPanel.setPreferredSize(new Dimension(500, 30));
        toolbarPanel.setPreferredSize(new Dimension(500, 24));

        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(toolbarPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(topButtonPanel);
        topPanel.add(subflowPanel);

        topButtonPanel.add(toggleSubflowsButton);
        topButtonPanel.add(pasteBuffersButton);
        topButtonPanel.add(securityButton);
        topButtonPanel.add(supportRedirectCheck);
        topButtonPanel.add(diagramButton);

        deleteButton.setEnabled(editable && canEdit);
        insertCombo.setEnabled(editable && canEdit);
        subflowCombo.setEnabled(editable && canEdit);
        removeButton.setEnabled(editable && canEdit);
        viewEditButton.setEnabled(false);
        subflowList.setEnabled(editable);
        stopOnErrorCheck.setEnabled(editable && canEdit);
        keepActiveCheck.setEnabled(editable && canEdit);
        subflowLabel.setEnabled(editable && canEdit);
        dmfsLabel.setEnabled(editable && canEdit);
    }

    /**
     * Writes the panel state into p and returns it. The subflows are written only while
     * subflowList is enabled. Command and transaction data are cleared first and then filled by
     * each row's save in sequence order.
     */
    private Stream2 saveToProfile(Stream2 p)
    {
        // Stop on error and keep active are saved only when their check boxes are both selected
        // and enabled.
        p.setStopOnError(stopOnErrorCheck.isSelected() && stopOnErrorCheck.isEnabled());
        p.setKeepActive(keepActiveCheck.isSelected() && keepActiveCheck.isEnabled());

        System.arraycopy(bufferSettings.values, 0, p.getBufferValues(), 0, 10);
        System.arraycopy(bufferSettings.sizes, 0, p.getBufferSizes(), 0, 10);
        System.arraycopy(bufferSettings.names, 0, p.getBufferNames(), 0, 10);

        // Redirect support is saved only while the check box is visible, which refreshState ties
        // to redirectEnabled.
        p.setSupportRedirect(supportRedirectCheck.isVisible() && supportRedirectCheck.isSelected());

        p.setSslEnabled(securitySettings.sslEnabled);

        if (securitySettings.sslEnabled)
        {
            p.setSslVersion(securitySettings.sslVersion);
            p.setCipherSuites(securitySettings.cipherSuites);
            p.setCertificate(securitySettings.certificate);
            p.setSessionResumption(securitySettings.sessionResumption);
            p.setClientCertAuth(securitySettings.clientCertAuth);
            p.setTotalRatio(securitySettings.totalRatio);
            p.setRenegotiation(securitySettings.renegotiation);
            p.setKeyLength(securitySettings.keyLength);
            p.setVerifyPeer(securitySettings.verifyPeer);
        }
        
        p.setHostSslEnabled(securitySettings.hostSslEnabled);

        if (securitySettings.hostSslEnabled)
        {
            p.setCipherSuites(securitySettings.cipherSuites);
            p.setCertificate(securitySettings.certificate);
            p.setTotalRatio(securitySettings.totalRatio);
            p.setRenegotiation(securitySettings.renegotiation);
            p.setKeyLength(securitySettings.keyLength);
            p.setVerifyPeer(securitySettings.verifyPeer);
        }
        
        p.setDtlsEnabled(securitySettings.dtlsEnabled);

        if (securitySettings.dtlsEnabled)
        {
            p.setCertificate(securitySettings.certificate);
            p.setTotalRatio(securitySettings.totalRatio);
            p.setDtlsVersion(securitySettings.dtlsVersion);
            p.setDtlsCipherSuites(securitySettings.dtlsCipherSuites);
        }
        
        // Save the subflow list
        p.getCommands().clear();
        p.getSubflows().clear();
        // -1 marks no Transaction Start or End; a row's save can then replace these markers.
        p.setTransactionStart((short) -1);
        p.setTransactionEnd((short) -1);

        if (subflowList.isEnabled())
        {
            for (Enumeration e = subflowListModel.elements(); e.hasMoreElements();)
            {
                p.getSubflows().add((DmfReference) e.nextElement());
            }
        }

        ArrayList<ProfileItem> pl = new ArrayList<ProfileItem>();
        ArrayList<ProfileItem> cl = new ArrayList<ProfileItem>();

        // Every row writes itself into p in order and gets the same two scratch lists.
        for (ProfileItem pi : rows)
        {
            pi.save(p, pl, cl);
        }

        // By default, end the transaction at the last command.
        if (p.getTransactionEnd() == -1)
        {
            p.setTransactionEndDefault((short) (p.getCommands().size() - 1));
        }

        return p;
    }

    /**
     * Returns null on success or the first error message. It checks the subflow limit, the
     * protocol row rules, then the client view and the server view. Only when everything passes
     * does it fill the given profile through saveToProfile. The parameter hides the profile field.
     */
    public String validateProfile(Stream2 profile)
    {
        String msg;

        // Collect the subflow list
        ArrayList subflows = new ArrayList();

        if (this.subflowList.isEnabled())
        {
            // More than 324 subflows is refused, and focus moves to the Remove button.
            if (subflowListModel.getSize() > 324)
            {
                removeButton.requestFocus();
                return "A maximum of 324 subflows is allowed";
            }

            for (Enumeration e = subflowListModel.elements(); e.hasMoreElements();)
            {
                subflows.add(e.nextElement());
            }
        }

        ProfileItem[] sr = rows.toArray(new ProfileItem[0]);

        // These protocols allow no rows at all; other protocols allow at most 2048 Command rows.
        if (host.getProtocol() == "raw" || host.getProtocol() == "ping" || host.getProtocol() == "udp" || host.getProtocol() == "tcp" || host.getProtocol() == "sctp")
        {
            if (sr.length > 0)
                return "There cannot be any sequencing of commands/messages with the selected protocol";
        }
        else
        {
            if (commandType.count > 2048)
            {
                return "DMFs can only have up to 2048 Command Rows (Req/Rsp Message Pairs)";
            }
        }

        // Both views are checked in turn, and each message is prefixed with the view that failed.
        if ((msg = validateSequence(subflows, sr, true)) != null)
            return "Client Sequence: " + msg;

        if ((msg = validateSequence(subflows, sr, false)) != null)
            return "Server Sequence: " + msg;

        saveToProfile(profile);

        return msg;
    }

    /**
     * Walks all rows once from one side's point of view and returns the first rule broken,
     * selecting the offending row where there is one, or null when all rules hold. Indexes it
     * records (transaction rows, subflow start and stop) are positions in sr, which includes rows
     * of the other side.
     */
    private final String validateSequence(ArrayList subflowList, ProfileItem[] sr, boolean clientPOV)
    {
        String protocol = host.getProtocol();
        boolean isHttp = "fb_http".equals(protocol) || "fb_https".equals(protocol);

        ArrayList subflows = new ArrayList();
        ArrayList loopSubs = new ArrayList();
        ArrayList stackedSubs = new ArrayList();

        ArrayList inCmdEvents = new ArrayList();

        boolean haveTransStart = false;
        boolean haveTransEnd = false;
        int transStartI = -2;
        int transEndI = -1;

        int minSubIndex[] = new int[subflowList.size()];
        int maxSubIndex[] = new int[subflowList.size()];

        boolean foundSide = false;
        boolean prevCmd = false;
        int prevField = 0;
        int totalLength = 0;

        // For fb_http and fb_https at least one row must apply to this side; the first such row of
        // any type clears the flag.
        boolean needCommand = isHttp; // need one

        Arrays.fill(minSubIndex, -1);
        Arrays.fill(maxSubIndex, -1);

        for (int i = 0; i < sr.length; i++)
        {
            // applyTo 0 means both sides. The client view also takes rows with applyTo 1, and the
            // server view takes every row whose applyTo is not 1.
            if (sr[i].getApplyTo() == 0 || clientPOV == (sr[i].getApplyTo() == 1))
            {
                needCommand = false;

                // Verify that Wait For Event (inCmdEvents.size() > 0) is followed by either a Command or another Wait For Event
                if (inCmdEvents.size() > 0 && !(sr[i] instanceof CommandRow) && sr[i].getRowType() != "Wait For Event")
                {
                    selectRow(sr[i]);

                    return "A Wait For Event row cannot be followed by anything other than another Wait For Event or Command row\nor two consecutive Command rows if the first one doesn't 'Apply To' Both sides";
                }

                if (sr[i].getRowType() == "Transaction Start")
                {
                    if (isHttp)
                    {
                        return "Inner loops are not supported with Fireball DMFs";
                    }

                    if (haveTransStart)
                    {
                        return "Only one Transaction Start can appear in a sequence";
                    }

                    // Entering the transaction restarts the tracking of preceding rows and of
                    // whether a command has been seen on this side.
                    haveTransStart = true;
                    foundSide = false;
                    prevCmd = false;
                    prevField = 0;
                    transStartI = i;
                }
                else if (sr[i].getRowType() == "Transaction End")
                {
                    if (isHttp)
                    {
                        return "Inner loops are not supported with Fireball DMFs";
                    }

                    if (haveTransEnd)
                    {
                        return "Only one Transaction End can appear in a sequence";
                    }

                    haveTransEnd = true;
                    prevCmd = false;
                    prevField = 0;
                    transEndI = i;

                    // Subflows still running at the Transaction End are kept so they can be
                    // compared against those started inside the loop.
                    stackedSubs.addAll(subflows);
                }
                else if (sr[i].getRowType() == "Start Sub")
                {
                    // prevCmd is true after a Command, Start Sub, Stop Sub, Send Event or Goto
                    // row, and false after a Wait For Event or transaction row.
                    if (!prevCmd)
                    {
                        selectRow(sr[i]);
                        return "The Start Subflow row must be preceded by a Command, Stop Subflow, or Send Event row";
                    }

                    prevCmd = true;
                    prevField++;

                    String s;

                    // validateRow is expected to add the started subflow to the end of subflows,
                    // which the next lines read.
                    if ((s = sr[i].validateRow(subflowList, subflows, inCmdEvents)) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }

                    // Once a Transaction Start has been seen, every later start is recorded as
                    // started inside the loop.
                    if (transStartI >= 0) // Inside Loop
                    {
                        // Save to loop list.
                        loopSubs.add(subflows.get(subflows.size() - 1));
                    }
                    try
                    {
                        // minSubIndex records, per subflow in the profile list, the position of
                        // its most recent start; -1 means never started.
                        int x = subflowList.indexOf(subflows.get(subflows.size() - 1));
                        if (x >= 0)
                            minSubIndex[x] = i;
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else if (sr[i].getRowType() == "Stop Sub")
                {
                    if (!prevCmd)
                    {
                        selectRow(sr[i]);
                        return "The Stop Subflow row must be preceded by a Command, Start Subflow, or Send Event row";
                    }

                    prevCmd = true;
                    prevField++;

                    ArrayList pc = new ArrayList();
                    pc.addAll(subflows);

                    String s;

                    if ((s = sr[i].validateRow(subflowList, subflows, inCmdEvents)) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }

                    // If validateRow removed nothing from the running list, this stop matched no
                    // start.
                    if (pc.size() == subflows.size())
                        return "If you use Stop Subflow, you must have matching Start Subflow.";

                    // The stopped subflow is the one no longer in the list
                    try
                    {
                        // Removing every still-running subflow from the snapshot leaves the one
                        // just stopped at index 0.
                        for (Object o : subflows)
                            pc.remove(o);

                        int x = subflowList.indexOf(pc.get(0));

                        if (x >= 0)
                            maxSubIndex[x] = i;
                    }
                    catch (Exception ex)
                    {
                    }
                }
                else if (sr[i].getRowType() == "Wait For Event")
                {
                    if (isHttp)
                    {
                        return "Events are not supported with Fireball DMFs";
                    }

                    // After a command-like row the consecutive count restarts, then this wait is
                    // counted.
                    if (prevCmd)
                        prevField = 0;

                    prevCmd = false;
                    prevField++;

                    String s;

                    if ((s = sr[i].validateRow(subflowList, subflows, inCmdEvents)) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }
                }
                else if (sr[i].getRowType() == "Send Event" || sr[i] instanceof GotoRow)
                {
                    if (isHttp)
                    {
                        return "Events/Goto are not supported with Fireball DMFs";
                    }

                    if (!prevCmd)
                    {
                        selectRow(sr[i]);
                        return "A Goto or Send Event row must be preceded by a Command, Start Subflow, or Send Event row";
                    }

                    prevCmd = true;
                    prevField++;

                    String s;

                    if ((s = sr[i].validateRow(subflowList, subflows, inCmdEvents)) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }
                }
                else if (sr[i] instanceof CommandRow)
                {
                    String s;
                    if ((s = sr[i].validateRow(subflowList, subflows, inCmdEvents)) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }

                    CommandRow cr = (CommandRow) sr[i];

                    if ((s = CommandRow.validateAll()) != null)
                    {
                        selectRow(sr[i]);
                        return s;
                    }

                    // Message data lengths are summed over all Command rows of this view and
                    // checked against the limit after the loop.
                    totalLength += cr.clientMessage.data.length();
                    totalLength += cr.serverMessage.data.length();

                    prevCmd = true;
                    prevField = 0;

                    inCmdEvents.clear();

                    // foundSide is set only by commands seen before any Transaction End in this
                    // view, and reset by a Transaction Start.
                    if (transEndI == -1)
                        foundSide = true;
                }

                String srErr = sr[i].getError();

                if (srErr != null)
                {
                    selectRow(sr[i]);
                    return "Error in " + srErr;
                }

                // Start Sub, Stop Sub, Send, Goto and Wait rows all add to prevField. Example: a
                // Command followed by five Send Event rows fails on the fifth.
                if (prevField > 4)
                {
                    selectRow(sr[i]);
                    return "There cannot be more than 4 consecutive Send/Wait events per Command";
                }
            }
        }

        // The limit compares the character count with twice 10000000 and reports half the count as
        // bytes.
        if (totalLength > 10000000 * 2)
            return "Total Message Data cannot be greater than 10000000 bytes.   Total for this DMF: " + (totalLength / 2);

        if (inCmdEvents.size() > 0)
        {
            // The view's last row was a Wait For Event with no Command after it; sr[sr.length - 1]
            // is the last row overall.
            selectRow(sr[sr.length - 1]);
            return "Wait For Event row must be followed by a Command row";
        }

        // This section runs only when at least one transaction row was found in this view.
        if (!(transStartI == -2 && transEndI == -1))
        {
            // Fix defaults.
            if (transEndI == -1)
                transEndI = sr.length;

            if (transStartI == -2)
                transStartI = -1;

            // Inside
            if (transStartI + 1 >= transEndI)
            {
                if (transStartI >= 0 && sr[transStartI] instanceof ProfileItem)
                    selectRow((ProfileItem) sr[transStartI]);

                return "Transaction Start must be at least one command before Transaction End.";
            }

            // needTrans starts true when the loop begins at the first row or has no start, and
            // stays true only for the protocol and transport pairs checked below.
            boolean needTrans = transStartI <= 0;

            if (needTrans)
            {
                String proName = host.getProtocol();
                String tranName = host.getTransport();

                needTrans = false;

                if (proName == "http" || proName == "smtp" || proName == "pop3" || proName == "imap" || proName == "http2" || proName == "webauth" || proName == "oauth" || proName == "oidc" ||
                    proName == "ftp" || proName == "ftps" || proName == "ftps_implicit")
                {
                    needTrans = true;
                }
                else if (proName == "rtcp" && (tranName == "tcp" || tranName == "sctp"))
                {
                    needTrans = true;
                }
                else if (proName == "rtp" && (tranName == "tcp" || tranName == "sctp"))
                {
                    needTrans = true;
                }
                else if (proName == "sip" && (tranName == "tcp" || tranName == "sctp"))
                {
                    needTrans = true;
                }
                else if (proName == "rtsp" && (tranName == "tcp" || tranName == "sctp"))
                {
                    needTrans = true;
                }
                else if (proName == "wsp" && tranName == "http")
                {
                    needTrans = true;
                }
                else if (proName == "wv" && tranName == "http")
                {
                    needTrans = true;
                }
                else if (proName == "mms" && tranName == "http")
                {
                    needTrans = true;
                }
                else if (proName == "cust" && (tranName == "tcp" || tranName == "sctp"))
                {
                    needTrans = true;
                }
            }

            // With these protocols a loop starting at the first command must run through the last one
            if (needTrans && transEndI < sr.length - 1)
            {
                if (sr[transEndI] instanceof ProfileItem)
                    selectRow((ProfileItem) sr[transEndI]);

                return "Transaction End must be after the last command or not used at\nall when using the selected protocol and the transaction/loop\nstarts at the first command.";
            }

            // Validate Loop subflows - must start/stop inside loop
            for (int i = 0; i < stackedSubs.size(); i++)
            {
                // A subflow both started after the Transaction Start and still running at the
                // Transaction End left the loop while running.
                if (loopSubs.contains(stackedSubs.get(i)))
                {
                    return "All subflows started within a loop must be stopped within the loop: " + stackedSubs.get(i);
                }
            }
        }

        // make sure that we have at least one command before return defined Transaction/Loop
        if (transStartI >= 0 && !foundSide)
        {
            if (sr[transStartI] instanceof ProfileItem)
                selectRow((ProfileItem) sr[transStartI]);

            return "There must be at least one Command row that applies to each side inside\n" + "the Transaction Start and Transaction End.  If you use a Command that applies\n" + "to only the Client or Server side, you must be sure to include one for\n" + "the other side and/or Both sides.";
        }

        // Now test subflow limits.
        for (int i = 0; i < minSubIndex.length; i++)
        {
            int min = minSubIndex[i];
            int max = maxSubIndex[i];

            // Each subflow in the profile list is checked by its latest start and stop positions.
            if (max != -1 && min == -1)
            {
                if (sr[max] instanceof ProfileItem)
                    selectRow((ProfileItem) sr[max]);

                return "If you use Stop Subflow, you must have matching Start Subflow.";
            }

            // Must be at least one command prior to stop up.
            if (max != -1)
            {
                // At least one row must separate start and stop. Example: start 3, stop 4 fails.
                if (max <= min + 1)
                {
                    if (sr[min] instanceof ProfileItem)
                        selectRow((ProfileItem) sr[min]);

                    return "Start Subflow must be at least one command before Stop Subflow.";
                }
            }

            if (min >= 0 && max != -1)
            {
                // Cannot cross Trans/Loop boundary
                if (transStartI > min && transStartI < max)
                {
                    if (sr[transStartI] instanceof ProfileItem)
                        selectRow((ProfileItem) sr[transStartI]);

                    return "The Start Subflow and Stop Subflow cannot cross the Transaction/Loop boundary.";
                }

                if (transEndI > min && transEndI < max)
                {
                    if (sr[transEndI] instanceof ProfileItem)
                        selectRow((ProfileItem) sr[transEndI]);

                    return "The Start Subflow and Stop Subflow cannot cross the Transaction/Loop boundary.";
                }
            }
        }

        if (needCommand)
        {
            return "There must be at least one command for Fireball DMFs, both client/server views";
        }

        return null;
    }

    // ----------------------------------------------------------------------
    //  updateViewFilter
    // ----------------------------------------------------------------------

    private void updateViewFilter()
    {
        // Rebuilds rowsPanel's children from rows for the selected view; rows itself is never
        // changed here. The Client view drops rows with applyTo 2, the Server view drops rows with
        // applyTo 1, and both disable insertion and deletion, since positions in the panel would
        // not match positions in rows. The selection highlight is cleared first.
        if (selection.selected != null)
        {
            selection.selected.setHighlighted(false);
        }

        Iterator iter = rows.iterator();

        if (clientRadio.isSelected())
        {
            rowsPanel.removeAll();
            rowsVisible = false;

            while (iter.hasNext())
            {
                ProfileItem c = (ProfileItem) iter.next();

                if (c.getApplyTo() != 2)
                    rowsPanel.add(c);
            }

            insertCombo.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        else if (serverRadio.isSelected())
        {
            rowsPanel.removeAll();
            rowsVisible = false;

            while (iter.hasNext())
            {
                ProfileItem c = (ProfileItem) iter.next();

                if (c.getApplyTo() != 1)
                    rowsPanel.add(c);
            }

            insertCombo.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        else
        {
            rowsVisible = true;
            rowsPanel.removeAll();

            while (iter.hasNext())
            {
                ProfileItem c = (ProfileItem) iter.next();
                rowsPanel.add(c);
            }

            rowsPanel.invalidate();
            scrollPane.getViewport().revalidate();

            // stopOnErrorCheck is enabled exactly when editable && canEdit, so insertion is
            // allowed under the same condition.
            insertCombo.setEnabled(stopOnErrorCheck.isEnabled());
            deleteButton.setEnabled(editable && canEdit);
        }

        // SelectionState is told whether all rows are visible.
        selection.allRowsShown = rowsVisible;

        rowsPanel.repaint();
        scrollPane.validate();
    }

    /**
     * Walks rows in order: each Command row gets the next number from renumber, and every other
     * row gets the current subflow list and the Command count, which Goto rows need. Also enables
     * the diagram button only when rows exist.
     */
    final void refreshRowNumbers()
    {
        ProfileItem item = null;
        isSubflowProtocol();

        Object[] o = subflowListModel.toArray();

        int num = 1;

        for (Iterator iter = rows.iterator(); iter.hasNext();)
        {
            item = (ProfileItem) iter.next();
            if (item instanceof CommandRow)
            {
                CommandRow cr = (CommandRow) item;
                num = cr.renumber(num);
            }
            else if (item instanceof ProfileItem)
            {
                item.setSubflows(o);
                item.setCommandCount(commandType.count);
            }
        }

        diagramButton.setEnabled(rows.size() > 0);
    }

    final void insertFromPopup()
    {
        // Index 0 is the placeholder, so closing the combo without a choice inserts nothing.
        if (insertCombo.getSelectedIndex() > 0)
        {
            insertRow((SequenceRowType) insertCombo.getSelectedItem(), -1);
        }
    }

    // Inserts the row at the given index, or at the end if index < 0
    final void insertRow(SequenceRowType type, int index)
    {
        // index is a position in both rows and rowsPanel, so it must be valid in both; a negative
        // index appends to both. The new row becomes the selection and is highlighted, and the
        // type's count rises, so the menu may drop Transaction Start or End once added. A null
        // type does nothing.
        if (type != null)
        {
            ProfileItem row = SequenceRowFactory.CreateSequenceRow(host, type.toString());

            if (index < 0)
            {
                rowsPanel.add(row);
                rows.add(row);
            }
            else
            {
                rowsPanel.add(row, index);
                rows.add(index, row);
            }

            type.absent = false;
            type.count++;

            rebuildInsertMenu();

            row.setSubflows(subflowListModel.toArray());
            row.setHighlighted(true);

            if (selection.selected != null)
                selection.selected.setHighlighted(false);

            selection.selected = row;

            // The row is already last, so moveLast only rebuilds the panel and numbers in the same
            // order.
            if (index < 0)
                moveLast();

            refreshRowNumbers();

            // Appended rows scroll the view to the bottom so the new row is visible.
            if (index < 0)
                scrollRows(1);
        }
    }

    /**
     * Removes the selected row from panel and list, selects the row that followed it in the panel
     * (none when the last row was removed), then lowers the count of the removed row's type. When
     * a transaction type's count reaches 0 it is marked absent, so the menus offer it again.
     */
    final void deleteRow()
    {
        ProfileItem nextRow = null;
        Component c = selection.selected;

        if (c != null)
        {
            Component[] comps = rowsPanel.getComponents();

            // The loop stops one short of the end because the last row has no successor; reaching
            // only there leaves nextRow null.
            for (int i = 0; i < comps.length - 1 && nextRow == null; i++)
            {
                if (comps[i] instanceof ProfileItem && c == comps[i])
                {
                    nextRow = (ProfileItem) comps[i + 1];
                }
            }

            rowsPanel.remove(c);
            rows.remove(c);
            scrollPane.validate();

            selection.clearSelection();

            // Select the row that followed the deleted one.
            if (nextRow != null)
                selectRow(nextRow);

            // Update the counts of each type
            ProfileItem item = (ProfileItem) c;

            if (item.getRowType() == "Transaction Start")
            {
                transactionStartType.count--;

                if (transactionStartType.count == 0)
                    transactionStartType.absent = true;
            }
            else if (item.getRowType() == "Transaction End")
            {
                transactionEndType.count--;

                if (transactionEndType.count == 0)
                    transactionEndType.absent = true;
            }
            else if (item.getRowType() == "Start Sub")
            {
                startSubType.count--;
            }
            else if (item.getRowType() == "Stop Sub")
            {
                stopSubType.count--;
            }
            else if (item.getRowType() == "Command")
            {
                commandType.count--;
            }
            else if (item.getRowType() == "Send Event")
            {
                sendEventType.count--;
            }
            else if (item.getRowType() == "Wait For Event")
            {
                waitForEventType.count--;
            }


            rebuildInsertMenu();

            refreshRowNumbers();
            rowsPanel.repaint();
            // scroll position.
            scrollRows(0);
        }
    }

    /**
     * Lists the autofill actions available to the Command row with commandIndex row, drawn from
     * the Command rows before it; if no row has that index, all Command rows are used. Each entry
     * is a pair of an ActionChoice and a label "N - client" or "N - server".
     */
    final ArrayList subflowChoices(int row)
    {
        ArrayList<Object> autofills = new ArrayList<Object>();

        for (ProfileItem item : rows)
        {
            if (!(item instanceof CommandRow))
                continue;

            CommandRow cr = (CommandRow) item;

            // Reached where we want?
            if (cr.commandIndex == row)
                break;

            // Now add the autofills of the commands before it

            if (cr.clientMessage.autoFills.length > 0)
            {
                for (int k = 0; k < cr.clientMessage.autoFills.length; k++)
                {
                    Message.AutoFillType af = Message.AutoFillType.FindByTclValue(((Integer) cr.clientMessage.autoFills[k][0]).intValue());
                    // Only the linked type is collected; when the same linked type occurs again,
                    // remove and add keep a single copy at the newest position, so it is labelled
                    // with the later command.
                    Message.AutoFillType rf = af.getLinked();

                    // Move a repeated entry to the end
                    if (rf != null)
                    {
                        autofills.remove(rf);
                        autofills.add(rf);
                    }
                }
            }

            // "s" marks the switch from client to server autofills, and the Integer added after
            // the server autofills marks the end of one command.
            autofills.add("s"); // Switch from client to server

            if (cr.serverMessage.autoFills.length > 0)
            {
                for (int k = 0; k < cr.serverMessage.autoFills.length; k++)
                {
                    Message.AutoFillType af = Message.AutoFillType.FindByTclValue(((Integer) cr.serverMessage.autoFills[k][0]).intValue());
                    Message.AutoFillType rf = af.getLinked();

                    // Move a repeated entry to the end
                    if (rf != null)
                    {
                        autofills.remove(rf);
                        autofills.add(rf);
                    }
                }
            }

            autofills.add(Integer.valueOf(cr.commandIndex)); // Adds row marker
        }

        // The walk numbers commands from 1 and starts on the client side. Example: client
        // autofills of command 1, then "s", then its marker: a choice before "s" gets "1 -
        // client", a choice after it gets "1 - server", and the marker moves on to "2 - client".
        int current = 1;
        String name = "client";
        ArrayList ret = new ArrayList();

        for (int i = 0; i < autofills.size(); i++)
        {
            if (autofills.get(i) instanceof Message.AutoFillType)
            {
                Message.AutoFillType af = (Message.AutoFillType) autofills.get(i);
                String s;

                // Copy and Paste choices are named after the buffer, and bufferIndex is 1-based,
                // so buffer 1 uses names[0].
                if (af.toString().startsWith("Copy"))
                    s = "Copy_" + bufferSettings.names[af.bufferIndex - 1];
                else if (af.toString().startsWith("Paste"))
                    s = "Paste_" + bufferSettings.names[af.bufferIndex - 1];
                else
                    s = af.toString();

                ret.add(new Object[]{new ActionChoice(af, s), current + " - " + name});
            }
            else
            {
                if (autofills.get(i).equals("s"))
                {
                    name = "server";
                }
                else
                {
                    current++;
                    name = "client";
                }
            }
        }

        return ret;
    }

    /**
     * Moves the selected row to the top by replaying rowsPanel's children with it first; rows is
     * rebuilt in the same order and each row is renumbered in turn.
     */
    final void moveFirst()
    {
        ProfileItem item = null;
        Component c = selection.selected;

        if (c != null && c instanceof ProfileItem)
        {
            item = (ProfileItem) c;

            Component[] comps = rowsPanel.getComponents();

            rowsPanel.removeAll();
            rows.clear();

            rowsPanel.add(item);
            rows.add(item);

            int i = 1;

            i = item.renumber(i);

            for (int j = 0; j < comps.length; j++)
            {
                if (c != comps[j] && comps[j] instanceof ProfileItem)
                {
                    item = (ProfileItem) comps[j];

                    rowsPanel.add(item);
                    rows.add(item);

                    i = item.renumber(i);
                }
            }

            rowsPanel.validate();
            scrollPane.validate();
        }
    }

    /**
     * Moves the selected row to the bottom, rebuilding rows and the panel in the new order and
     * renumbering as it goes.
     */
    final void moveLast()
    {
        ProfileItem item = null;
        Component c = selection.selected;

        if (c != null && c instanceof ProfileItem)
        {
            item = (ProfileItem) c;

            Component[] comps = rowsPanel.getComponents();

            rowsPanel.removeAll();
            rows.clear();

            int i = 1;

            for (int j = 0; j < comps.length; j++)
            {
                if (c != comps[j] && comps[j] instanceof ProfileItem)
                {
                    ProfileItem other = (ProfileItem) comps[j];

                    rowsPanel.add(other);
                    rows.add(other);

                    i = other.renumber(i);
                }
            }

            rowsPanel.add(item);
            rows.add(item);

            item.renumber(i);

            rowsPanel.validate();
            scrollPane.validate();
        }
    }

    private final void scrollRows(int dir)
    {
        // A positive dir scrolls to the bottom, a negative dir to the top, and 0 keeps the
        // position.
        JScrollBar vsb = scrollPane.getVerticalScrollBar();

        if (dir > 0)
            vsb.setValue(vsb.getMaximum());
        else if (dir < 0)
            vsb.setValue(0);

        if (rowsPanel.getComponentCount() > 0)
        {
            // Increments scale with the scroll range per row. Example: maximum 1000 with 10 rows
            // gives a unit increment of 36 and a block increment of 106.
            vsb.setUnitIncrement((int) (vsb.getMaximum() * 0.36) / rowsPanel.getComponentCount());
            vsb.setBlockIncrement((int) (vsb.getMaximum() * 1.06) / rowsPanel.getComponentCount());
        }
    }

    // True for the application protocols listed below
    private final boolean isSubflowProtocol()
    {
        String p = host.getProtocol();

        return (p == "http" || p == "pop3" || p == "imap" || p == "smtp" || p == "http2" || p == "rtsp" || p == "wv" || p == "wsp" || p == "cust" || p == "mms" || p == "webauth" || p == "oauth" || p == "oidc");
    }

    final void setRowsEnabled(boolean enabled)
    {
        for (ProfileItem pi : rows)
        {
            // Every row is made editable exactly when editable and canEdit are both true.
            pi.setEditable(editable && canEdit);
        }
    }

    private final void selectRow(ProfileItem pi)
    {
        // Moves focus to the row, scrolls it into view and makes it the only highlighted
        // selection.
        pi.requestFocus();
        rowsPanel.scrollRectToVisible(pi.getBounds());
        selection.clearSelection();
        selection.selected = pi;
        pi.setHighlighted(true);
    }

    // This method handles the combo boxes on the Subflows line.  The FIRST line labeled Add is Option 0.

    final void onInsertChoice()
    {
        // Index 1 (New) opens a blank profile through the host; index 2 (Existing) lets the user
        // pick DMFs and adds those not already listed. Either way the combo returns to index 0,
        // and adding is disabled once the list reaches 324 entries.
        if (1 == subflowCombo.getSelectedIndex())
        {
            host.openProfile(new Stream2(), true);
        }
        else if (2 == subflowCombo.getSelectedIndex())
        {
            // execute this later in the Swing event loop
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        DmfReference[] tests;
                        if ((tests = host.selectDmfs()) != null)
                        {
                            for (DmfReference test : tests)
                            {
                                SubflowEntry s = new SubflowEntry(test);
                                // contains relies on SubflowEntry equality, so choosing a DMF that
                                // is already listed adds nothing.
                                if (!subflowListModel.contains(s))
                                {
                                    subflowListModel.addElement(s);
                                }
                            }
                        }

                        refreshRowNumbers();
                        refreshState();

                        if (subflowListModel.getSize() >= 324)
                        {
                            subflowCombo.setEnabled(false);
                        }
                    }
                });
        }

        subflowCombo.setSelectedIndex(0);

        if (subflowListModel.getSize() >= 324)
        {
            subflowCombo.setEnabled(false);
        }

        refreshState();
    }

    final void viewEditSubflow()
    {
        Stream2 prof;

        // Needs a selection; if the host finds no profile for the chosen reference, nothing opens.
        if (0 <= subflowList.getSelectedIndex())
        {
            if ((prof = host.getProfile((DmfReference) subflowList.getSelectedValue())) != null)
                host.openProfile(prof, false);
        }
    }

    final void copyRow()
    {
        // Puts a clone of the selected row, as a one-element list, on the shared clipboard and
        // records this panel as owner. The clone is made without a host; pastes clone it again
        // with the pasting panel's host.
        ClientLog.log("DMF Command copied");

        Component c = selection.selected;

        if (c != null && c instanceof ProfileItem)
        {
            ArrayList rl = new ArrayList();

            ProfileItem item = (ProfileItem) (c);

            rl.add(SequenceRowFactory.CloneSequenceRow(null, item));

            RowTransferable cp = new RowTransferable(rl);

            sequenceClipboard.setContents(cp, this);
            lastClipboardOwner = this;
        }
    }

    private void copySequence()
    {
        // Clones every row shown in rowsPanel, in panel order, so later edits do not change what
        // was copied.
        ClientLog.log("DMF Sequence copied");
        ArrayList sequence = new ArrayList();

        Component[] comps = rowsPanel.getComponents();

        for (int i = 0; i < comps.length; i++)
        {
            if (comps[i] instanceof ProfileItem)
            {
                ProfileItem item = (ProfileItem) comps[i];

                sequence.add(SequenceRowFactory.CloneSequenceRow(host, item));
            }
        }

        RowTransferable cp = new RowTransferable(sequence);

        sequenceClipboard.setContents(cp, this);
        lastClipboardOwner = this;
    }

    private void pasteAtEnd(boolean clearSequence)
    {
        // false appends the clipboard rows after the existing ones; true replaces the whole
        // sequence with them. An empty clipboard does nothing.
        ArrayList<ProfileItem> copiedRows = clipboardRows();
        if (copiedRows != null)
        {
            pasteRows(copiedRows, clearSequence);
        }
    }

    /**
     * Rebuilds the sequence, either replaying the existing rows or dropping them, then appends a
     * fresh clone of each clipboard row. commandCount, the number of existing Command rows,
     * becomes the target offset of pasted Goto rows; when replacing it is 0 and all counts,
     * including the Goto count, restart.
     */
    private void pasteRows(ArrayList<ProfileItem> copiedRows, boolean clearSequence)
    {
        ClientLog.log("DMF Sequence pasted at end");
        int commandCount = 0;
        Component[] comps = rowsPanel.getComponents();
        rowsPanel.removeAll();
        rows.clear();

        int num = 1;

        // Count the commands before add in the new sequence
        for (int k = 0; k < comps.length; k++)
        {
            if (comps[k] instanceof ProfileItem)
            {
                if ("Command".equals(((ProfileItem) comps[k]).typeName))
                    commandCount++;
            }
        }

        // The replaceSequenceItem has been chosen, so this clears the sequence by not filling it with the original rows
        if (!clearSequence)
        {
            for (int k = 0; k < comps.length; k++)
            {
                if (comps[k] instanceof ProfileItem)
                {
                    ProfileItem item = (ProfileItem) comps[k];
                    // Insert the comp and add into rows vector.
                    rowsPanel.add(item);
                    rows.add(item);
                    item.setHighlighted(false);
                    num = item.renumber(num);
                }
            }
        }
        else
        {
            commandCount = 0;
            clearRowCounts();
            gotoType.count = 0;
            gotoType.absent = true;
        }

        for (int j = 0; j < copiedRows.size(); j++)
        {
            // Cloning with this panel's host leaves the clipboard list untouched, so it can be
            // pasted again.
            ProfileItem item = SequenceRowFactory.CloneSequenceRow(host, (ProfileItem) copiedRows.get(j));

            if (item == null)
                continue;

            rowsPanel.add(item);
            rows.add(item);

            updateRowCounts(item.typeName, item, commandCount);

            num = item.renumber(num);
            item.setSubflows(subflowListModel.toArray());
            item.setHighlighted(false);
        }

        refreshRowNumbers();
        rowsPanel.validate();
        scrollPane.validate();
    }

    private static ArrayList<ProfileItem> clipboardRows()
    {
        // Returns the list stored on the shared clipboard when it offers RowTransferable.FLAVOR,
        // otherwise null; a read failure is printed and also gives null. The list returned is the
        // clipboard's own, so callers clone each row before using it.
        Transferable clipData = sequenceClipboard.getContents(lastClipboardOwner);

        if ((clipData != null) && (clipData.isDataFlavorSupported(RowTransferable.FLAVOR)))
        {
            try
            {
                ArrayList<ProfileItem> rowClip = (ArrayList<ProfileItem>) (clipData.getTransferData(RowTransferable.FLAVOR));
                if (rowClip != null)
                {
                    return rowClip;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // Marks every row type except Goto as absent with a count of 0
    private void clearRowCounts()
    {
        // Used by loadProfile and by Replace Sequence; pasteRows resets the Goto count separately.
        commandType.count = 0;
        commandType.absent = true;
        transactionStartType.count = 0;
        transactionStartType.absent = true;
        transactionEndType.count = 0;
        transactionEndType.absent = true;
        startSubType.count = 0;
        startSubType.absent = true;
        stopSubType.count = 0;
        stopSubType.absent = true;
        sendEventType.count = 0;
        sendEventType.absent = true;
        waitForEventType.count = 0;
        waitForEventType.absent = true;
    }

    /**
     * Raises the count of the row's type and marks it present; for a Goto row it also sets the
     * target offset to gotoLimit. The insert menu is rebuilt on every call, so pasting many rows
     * rebuilds it once per row.
     */
    private void updateRowCounts(String rowType, ProfileItem item, int gotoLimit)
    {
        if ("Command".equals(rowType))
        {
            commandType.absent = false;
            commandType.count++;
        }
        else if ("Transaction Start".equals(rowType))
        {
            transactionStartType.absent = false;
            transactionStartType.count++;
        }
        else if ("Transaction End".equals(rowType))
        {
            transactionEndType.absent = false;
            transactionEndType.count++;
        }
        else if ("Start Sub".equals(rowType))
        {
            startSubType.absent = false;
            startSubType.count++;
        }
        else if ("Stop Sub".equals(rowType))
        {
            stopSubType.absent = false;
            stopSubType.count++;
        }
        else if ("Send Event".equals(rowType))
        {
            sendEventType.absent = false;
            sendEventType.count++;
        }
        else if ("Wait For Event".equals(rowType))
        {
            waitForEventType.absent = false;
            waitForEventType.count++;
        }
        else if ("Goto Command".equals(rowType))
        {
            gotoType.absent = false;
            gotoType.count++;
            ((GotoRow) item).setTargetOffset(gotoLimit);
        }

        rebuildInsertMenu();
    }

    private static void applyGotoTargets(String rowType, ProfileItem item, int firstTarget, int newTarget)
    {
        // Only Goto rows are changed; they receive both counts through adjustTarget.
        if ("Goto Command".equals(rowType))
        {
            ((GotoRow) item).adjustTarget(firstTarget, newTarget);
        }
    }

    private static int countCommands(ArrayList<ProfileItem> rl, int numItems)
    {
        // Counts the Command rows among the first numItems entries of rl.
        int gotoCount = 0;

        for (int i = 0; i < numItems; i++)
        {
            if ("Command".equals(rl.get(i).typeName))
                gotoCount++;
        }
        return gotoCount;
    }

    /**
     * Nothing needs releasing when another owner replaces the clipboard contents.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    public ArrayList<ProfileItem> getRows()
    {
        // Returns the panel's own list, not a copy, so changes to it change the edited sequence.
        return rows;
    }

    private void showDiagram()
    {
        // Validates into a fresh Stream2, which also selects the failing row on error, and opens a
        // diagram of the main flow plus every subflow the host can resolve. Subflows the host
        // cannot find are left out.
        if (rows.size() == 0) return;

        Stream2 profile = new Stream2();
        String errMsg = validateProfile(profile);

        if (errMsg != null)
        {
            Dialogs.ShowErrorDialog(this, "Invalid DMF: " + errMsg);
            return;
        }

        ArrayList<Stream2> flows = new ArrayList<Stream2>();
        ArrayList<String> names = new ArrayList<String>();

        names.add("Mainflow");
        flows.add(profile);

        for (int i = 0; i < subflowListModel.getSize(); i++)
        {
            DmfReference subflow = (DmfReference) subflowListModel.getElementAt(i);

            Stream2 p = host.getProfile(subflow);

            if (p != null)
            {
                names.add(subflow.getName());
                flows.add(p);
            }
        }

        SSEJInternalFrame sseFrame = SSEJInternalFrame.GetSSEJInternalFrame(this);
        SequenceDiagramFrame sseDiagFrame = new SequenceDiagramFrame(flows, sseFrame);
        sseDiagFrame.setVisible(true);

        // The diagram frame joins the main menu's desktop when there is one, otherwise the desktop
        // pane that contains this panel.
        if (MainMenu.getMainMenu() != null)
        {
            MainMenu.getMainMenu().addInternalFrame(sseDiagFrame, sseFrame);
        }
        else
        {
            JDesktopPane dp = SSEJInternalFrame.GetDesktopPane(this);
            dp.add(sseDiagFrame);
        }
    }
}
