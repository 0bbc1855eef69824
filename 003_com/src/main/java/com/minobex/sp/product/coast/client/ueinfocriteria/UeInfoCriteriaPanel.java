/*
 * Shows one script's UE info criteria in a table and lets the user add, edit, delete, reorder and
 * copy them to and from a quick list, through toolbar buttons, a right-click menu and the Insert
 * and Delete keys. setScript loads a ScriptInfo's criteria into the table model. After every
 * selection or permission change, updateButtons works out which controls are enabled.
 * actionPerformed routes each button, menu and status event by its source. Edit actions stay
 * disabled until setScript has given the model a non-null script, and the add and edit paths rely
 * on that script being present. The static quickListModel is shared by every instance of this
 * panel, and overallStatus gathers the statuses reported during a run.
 */
package com.minobex.sp.product.coast.client.ueinfocriteria;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterionElement;
import com.minobex.sp.product.coast.comm.ueinfocriteria.UeInfoCriterion;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public final class UeInfoCriteriaPanel extends JPanel implements ActionListener
{
    /**
     * The quick list has a single column, so getValueAt below ignores the column index.
     */
    private static String[] quickListHeaders = { "Select Criteria" };
    /**
     * Static, so every panel reads and writes the same quick list; items are converted to and from
     * XML through UeInfoCriterionElement.
     */
    static final QuickListModel<UeInfoCriterion> quickListModel = new QuickListModel<UeInfoCriterion>(quickListHeaders, "QLPFUeCriteria")
    {
        // Returns the criterion's full description for whatever column is asked, since the one
        // header means only column 0 is shown.
        public final Object getValueAt(int row, int column)
        {
            UeInfoCriterion c = items.get(row);
            return c.getFullDescription();
        }

        @Override
        public final String toXml()
        {
            // UeInfoCriterionElement.Format appends the XML for all items to the builder.
            StringBuilder builder = new StringBuilder();
            UeInfoCriterionElement.Format(builder, items);
            return builder.toString();
        }

        @Override
        public final String fromXml(String str)
        {
            List<UeInfoCriterion> cs = new ArrayList<>();
            // Decodes the text, then parses it into a temporary list, so a parse error leaves the
            // current items untouched; the return value is the error message, or null on success.
            String error = UeInfoCriterionElement.Parse(TextEncoder.getInstance().decode(str), cs);
            if (error == null)
            {
                // On success the old items are replaced as a whole and listeners are told the data
                // changed.
                items.clear();
                items.addAll(cs);
                fireTableDataChanged();
            }
            return error;
        }
    };

    /**
     * HTML warning shown when adding a criterion to a script that monitors no UEs.
     */
    private static String UE_INFO_WARNING =
            Strings.InHtml("Do not forget to enable UE Info Monitoring for this test case<br>and set UE Info Level > 1 on the test server for UE Info Criteria to work");
    /**
     * Scripts already warned; membership uses ScriptInfo equals/hashCode, and the set is never
     * cleared, so each script is warned at most once for this panel's lifetime.
     */
    private final HashSet warnedScripts = new HashSet();
    
    // If editable is false the table is read-only
    private boolean readOnly = false;
    /**
     * Result of applyPermissions; when false, every edit control is disabled in updateButtons.
     */
    private boolean editable = true;
    /**
     * Starts PENDING and is only raised by status events in actionPerformed, never reset here.
     */
    private UeInfoCriterion.Status overallStatus = UeInfoCriterion.Status.PENDING;

    /**
     * Package-visible; its model holds the criteria list and the current scriptInfo used by every
     * action below.
     */
    final UeInfoCriteriaTable criteriaTable = new UeInfoCriteriaTable();
    private final Component leftSpacer = Box.createHorizontalStrut(5);
    private final JButton addButton = new JButton();
    private final JScrollPane tableScroll = new JScrollPane();
    private Component editSpacer = Box.createHorizontalStrut(5);
    private final BorderLayout tableLayout = new BorderLayout();
    private final JButton deleteButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JPanel tablePanel = new JPanel();
    private final BorderLayout panelLayout = new BorderLayout();
    /**
     * Shown by handleMouse on a right click over the table or the empty scroll area.
     */
    private final JPopupMenu contextMenu = new JPopupMenu("Criterion Options");
    private final JPanel toolBar = new JPanel();
    private Component deleteSpacer = Box.createHorizontalStrut(5);
    private final JButton editButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private Component quickListSpacer = Box.createHorizontalStrut(5);
    private final JMenuItem addMenuItem = new JMenuItem();
    private final JMenuItem deleteMenuItem = new JMenuItem();
    private final JMenuItem editMenuItem = new JMenuItem();
    private final JMenuItem addToQuickListMenuItem = new JMenuItem();
    private final JMenuItem openQuickListMenuItem = new JMenuItem();

    private final JButton openQuickListButton = new JButton();
    private final JButton addToQuickListButton = new JButton();

    /**
     * Builds the components, then sets the starting button state; with no script yet,
     * updateButtons disables all editing.
     */
    public UeInfoCriteriaPanel()
    {
        try
        {
            // Any exception from jbInit is printed and construction carries on, so the panel may
            // be only partly laid out.
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        updateButtons();

        criteriaTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                handleMouse(evt);
            }
        });

        // Listening on the scroll pane too lets a right click below the last row open the menu;
        // handleMouse then skips row selection because the component is not the table.
        tableScroll.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                handleMouse(evt);
            }
        });

        criteriaTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtons();
            }
        });

        // Bound with WHEN_IN_FOCUSED_WINDOW so Insert works anywhere in the window; going through
        // doClick only when the button is enabled keeps the key under the same rules as the
        // button.
        Action addAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (addButton.isEnabled())
                {
                    addButton.doClick();
                }
            }
        };
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "add_action");
        getActionMap().put("add_action", addAction);

        // Same pattern for the Delete key, which stays inert whenever the delete button is
        // disabled.
        Action deleteAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (deleteButton.isEnabled())
                {
                    deleteButton.doClick();
                }
            }
        };
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_criteria");
        getActionMap().put("delete_criteria", deleteAction);
    }

    /**
     * Sets up icons, tooltips, mnemonics and listeners for every button and menu item, then lays
     * out the toolbar above the scrolling table and fills the context menu.
     */
    private void jbInit() throws Exception
    {
        addButton.addActionListener(this);
        addButton.setMargin(new Insets(1, 2, 1, 2));
        addButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Add_Icon.png")));
        addButton.setToolTipText("Add a new criterion (Insert)");
        deleteButton.setToolTipText("Delete the selected criteria (Delete)");
        deleteButton.setMargin(new Insets(1, 2, 1, 2));
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Remove_Icon.png")));
        deleteButton.addActionListener(this);
        // Mnemonic on Delete makes Alt+Delete press this button as well.
        deleteButton.setMnemonic(KeyEvent.VK_DELETE);

        ///////////////////////////////////////////////////////////////////////
        toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        // The quick list buttons are added first, so they sit left of the spacer and the edit
        // buttons added later.
        toolBar.add(addToQuickListButton);
        addToQuickListButton.setMargin(new Insets(1, 2, 1, 2));
        addToQuickListButton.setIcon(new ImageIcon(getClass().getResource("/quicklistadd.gif")));
        addToQuickListButton.addActionListener(this);
        addToQuickListButton.setToolTipText("Add to QuickList (Alt-I)");
        addToQuickListButton.setMnemonic(KeyEvent.VK_I);
        toolBar.add(openQuickListButton);
        openQuickListButton.setMargin(new Insets(1, 2, 1, 2));
        openQuickListButton.setIcon(new ImageIcon(getClass().getResource("/quicklist.gif")));
        openQuickListButton.setMnemonic(KeyEvent.VK_Q);
        openQuickListButton.addActionListener(this);
        openQuickListButton.setToolTipText("Open QuickList (Alt-Q)");
        ///////////////////////////////////////////////////////////////////////

        tablePanel.setLayout(tableLayout);
        this.setLayout(panelLayout);

        editButton.setMargin(new Insets(1, 2, 1, 2));
        editButton.setIcon(new ImageIcon(this.getClass().getResource("/modify.gif")));
        editButton.addActionListener(this);
        editButton.setMnemonic(KeyEvent.VK_E);
        editButton.setToolTipText("Edit the selected criterion (Alt-E)");

        moveUpButton.setToolTipText("Move selected criteria up (Alt-Up)");
        moveUpButton.setMargin(new Insets(1, 2, 1, 2));
        moveUpButton.setIcon(Icons.UP_ICON_16);
        moveUpButton.setMnemonic(KeyEvent.VK_UP);
        moveUpButton.addActionListener(this);

        moveDownButton.setToolTipText("Move selected criteria down (Alt-Down)");
        moveDownButton.setMargin(new Insets(1, 2, 1, 2));
        moveDownButton.setIcon(Icons.DOWN_ICON_16);
        moveDownButton.setMnemonic(KeyEvent.VK_DOWN);
        moveDownButton.addActionListener(this);

        addMenuItem.setText("Add Criterion");
        addMenuItem.setMnemonic(KeyEvent.VK_A);
        addMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        addMenuItem.setIcon(Icons.ADDNEW_ICON_16);
        addMenuItem.addActionListener(this);

        deleteMenuItem.setText("Delete Criteria");
        deleteMenuItem.setMnemonic(KeyEvent.VK_D);
        deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        deleteMenuItem.setIcon(Icons.REMOVE_ICON_16);
        deleteMenuItem.addActionListener(this);
        
        editMenuItem.setText("Edit Criterion");
        editMenuItem.setMnemonic(KeyEvent.VK_E);
        editMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK));
        editMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/modify.gif")));
        editMenuItem.addActionListener(this);
        
        addToQuickListMenuItem.setText("Add to QuickList");
        addToQuickListMenuItem.setIcon(new ImageIcon(getClass().getResource("/quicklistadd.gif")));
        addToQuickListMenuItem.addActionListener(this);
        addToQuickListMenuItem.setMnemonic(KeyEvent.VK_I);
        addToQuickListMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK));

        openQuickListMenuItem.setText("Open QuickList");
        openQuickListMenuItem.setIcon(new ImageIcon(getClass().getResource("/quicklist.gif")));
        openQuickListMenuItem.addActionListener(this);
        openQuickListMenuItem.setMnemonic(KeyEvent.VK_Q);
        openQuickListMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_DOWN_MASK));

        ///////////////////////////////////////////////////////////////////////
        // TOOL BAR
        ///////////////////////////////////////////////////////////////////////
        toolBar.add(leftSpacer);
        // Toolbar order after the quick list buttons: add, delete, edit, move up, move down, then
        // trailing spacers.
        toolBar.add(addButton);
        toolBar.add(deleteButton);
        toolBar.add(editButton);
        toolBar.add(moveUpButton);
        toolBar.add(moveDownButton);
        toolBar.add(editSpacer);
        toolBar.add(deleteSpacer);
        toolBar.add(quickListSpacer);
        StyleUtil.ApplyIconBtn(new JButton[] { addButton, deleteButton, editButton, moveUpButton, moveDownButton, addToQuickListButton, openQuickListButton });

        tablePanel.add(tableScroll, BorderLayout.CENTER);
        // The table goes into the scroll pane's viewport so its header and scrolling work.
        tableScroll.getViewport().add(criteriaTable, null);
        tablePanel.add(toolBar, BorderLayout.NORTH);
        this.add(tablePanel, BorderLayout.CENTER);

        ///////////////////////////////////////////////////////////////////////
        contextMenu.add(addMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(deleteMenuItem);
        contextMenu.add(editMenuItem);
        contextMenu.addSeparator();
        contextMenu.add(addToQuickListMenuItem);
        contextMenu.add(openQuickListMenuItem);
    }

    /**
     * A running test makes the table read-only, and editing needs both permission and no run:
     * canEditTc true with isRunning true gives readOnly true and editable false.
     */
    public final void applyPermissions(boolean canEditTc, boolean isRunning)
    {
        readOnly = isRunning;
        editable = canEditTc && !readOnly;
        
        updateButtons();
    }

    /**
     * Delegates to the model's applyCriteria, the same call setScript makes before switching
     * scripts.
     */
    public final void clearCriteria()
    {
        criteriaTable.model.applyCriteria();
    }

    /**
     * Repaints only while read-only (a run in progress), and only when the update is for the very
     * ScriptInfo object being shown.
     */
    public final void onScriptUpdated(ScriptInfo si)
    {
        // Only refresh while the table is read-only
        if (readOnly)
        {
            if (criteriaTable.model.scriptInfo == si)
            {
                criteriaTable.model.fireTableDataChanged();
            }
        }
    }
    
    /**
     * Calls applyCriteria on the model before its list is cleared, then copies in the new script's
     * criteria and sets each index to its position, so three criteria get 0, 1 and 2. The
     * applyPermissions call clears readOnly, keeps the current editable value and refreshes the
     * buttons.
     */
    public final void setScript(ScriptInfo si)
    {
        UeInfoCriteriaTableModel model = criteriaTable.model;
        model.applyCriteria();
        model.criteria.clear();
        model.scriptInfo = si;
        if (si != null)
        {
            // addAll adds references, so the index writes below also change the script's own
            // criterion objects.
            model.criteria.addAll(si.getCriteria());
            for (int i = 0; i < model.criteria.size(); i++)
            {
                model.criteria.get(i).index = i;
            }
        }
        model.fireTableDataChanged();
        applyPermissions(editable, false);
    }
    
    /**
     * Add is allowed below 300 rows; opening the quick list follows the same rule because it
     * appends rows. Adding to the quick list needs a selection. For example, an editable script
     * with 300 rows and one row selected disables add and open quick list but enables add to quick
     * list.
     */
    public final void updateButtons()
    {
        int row = criteriaTable.getSelectedRow();
        int count = criteriaTable.getRowCount();
        int sectionSize = criteriaTable.getSelectedRowCount();
        
        boolean allowAdd = count < 300;

        // Conditions to support Delete, Edit and QuickList
        boolean oneOrMoreSelected = count > 0 && row != -1;
        
        if (editable && criteriaTable.model.scriptInfo != null)
        {
            TableUtil.EnableFunctions(criteriaTable, editButton, deleteButton, moveUpButton, moveDownButton);
            // The context menu has no move items, so those slots are passed as null.
            TableUtil.EnableFunctions(criteriaTable, editMenuItem, deleteMenuItem, null, null);
        }
        else
        {
            allowAdd = false;
            oneOrMoreSelected = false;
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            deleteButton.setEnabled(false);
            deleteMenuItem.setEnabled(false);            
            editButton.setEnabled(false);
            editMenuItem.setEnabled(false);
        }
        
        addButton.setEnabled(allowAdd);
        addMenuItem.setEnabled(allowAdd);
        
        addToQuickListMenuItem.setEnabled(oneOrMoreSelected);
        openQuickListMenuItem.setEnabled(allowAdd);
        
        addToQuickListButton.setEnabled(oneOrMoreSelected);
        openQuickListButton.setEnabled(allowAdd);
    }
    
    /**
     * A right click shows the context menu with Delete hidden when not editable. A double click on
     * the table edits the selection.
     */
    private void handleMouse(MouseEvent evt)
    {
        if (evt.getButton() == MouseEvent.BUTTON3)
        {
            deleteMenuItem.setVisible(editable);

            if (evt.getComponent() == criteriaTable)
            {
                // If the clicked row is not already selected it becomes the only selection, so the
                // menu acts on it; clicking inside a multi-row selection keeps that selection. A
                // click below the rows gives -1, which selectRow ignores.
                int currentRow = criteriaTable.rowAtPoint(evt.getPoint());
                int[] selRows = criteriaTable.getSelectedRows();
                boolean currentRowIsSelected = false;
                for (int i = 0; i < selRows.length; ++i)
                {
                    if (selRows[i] == currentRow)
                    {
                        currentRowIsSelected = true;
                        break;
                    }
                }

                if (!currentRowIsSelected)
                {
                    criteriaTable.selectRow(currentRow);
                }
            }

            contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
        else if (evt.getClickCount() == 2)
        {
            if (evt.getComponent() == criteriaTable)
            {
                // Double click only edits when the edit button is enabled, so it follows the same
                // rules as the button.
                if (editButton.isEnabled())
                {
                    editCriterion();
                }
            }
        }
    }

    /**
     * Edits the first selected criterion in a dialog. If the dialog reports a change, the data is
     * refreshed and the same row reselected, since a full data change clears a JTable's selection.
     */
    private void editCriterion()
    {
        int row = criteriaTable.getSelectedRow();
        UeInfoCriterion criterion = criteriaTable.selectedCriterion();
        
        if (criterion != null)
        {
            // scriptInfo is dereferenced here; edit is only enabled while a script is set.
            boolean editOrCreated = UeInfoCriterionEditor.showCriterionDialog(criterion, criteriaTable.model, criteriaTable.model.scriptInfo.getType(), UeInfoCriteriaPanel.this);

            if (editOrCreated)
            {
                criteriaTable.model.fireTableDataChanged();
                criteriaTable.selectRow(row);
            }
        }
    }
    
    /**
     * Dispatches on the event source; an event whose source is this panel carries a status update
     * rather than a user action.
     */
    public final void actionPerformed(ActionEvent e)
    {
        if (addButton == e.getSource() || addMenuItem == e.getSource())
        {
            // Warn once per script when no UEs are monitored, then append a new criterion
            if (!warnedScripts.contains(criteriaTable.model.scriptInfo) && criteriaTable.model.scriptInfo.getUeInfoItemsConfig().totalMonitoredUes == 0)
            {
                Dialogs.ShowWarningDialog(this, UE_INFO_WARNING);
                warnedScripts.add(criteriaTable.model.scriptInfo);
            }
            // A null result (dialog cancelled) adds nothing, but the buttons are still refreshed.
            UeInfoCriterion criterion = UeInfoCriterionEditor.showConditionDialog(criteriaTable.model.scriptInfo.getType(), UeInfoCriteriaPanel.this);
            if (criterion != null)
            {
                criteriaTable.model.addCriterion(criterion);
                criteriaTable.model.fireTableDataChanged();
                updateButtons();
                int idx = criteriaTable.model.getRowCount() - 1;
                // Scrolls to the last row after the refresh.
                criteriaTable.scrollRectToVisible(criteriaTable.getCellRect(idx, idx, true));
            }
            updateButtons();
        }
        else if (deleteButton == e.getSource() || deleteMenuItem == e.getSource())
        {
            UeInfoCriteriaTable t = criteriaTable;
            int row = t.getSelectedRow();
            if (row >= 0)
            {
                
                // always get the row at the edge, as the DELETE causes this to
                // shift up in rows.
                for (int i = (row + t.getSelectedRowCount()) - 1; i >= row; i--)
                {
                    int row_id = i;
                    UeInfoCriteriaTable ft = t;
                    // Any cell edit in progress is stopped first so the editor does not write into
                    // a row that is being removed.
                    if (ft.getEditorComponent() != null)
                    {
                        ft.getCellEditor(ft.getEditingRow(), ft.getEditingColumn()).stopCellEditing();
                    }
                    // Rows are removed only when the model is deletable, and the remaining rows
                    // are then renumbered; the table is refreshed either way.
                    if (ft.model.deletable)
                    {
                        ft.model.criteria.remove(row_id);
                        ft.model.renumberRows();
                    }
                    ft.model.fireTableDataChanged();
                }
            }
         // still select a row, just not the one just deleted.
            if (row < t.getRowCount())
            {
                t.selectRow(row);
            }
            else if (t.getRowCount() > 0)
            {
                t.selectRow(t.getRowCount() - 1);
            }

            criteriaTable.requestFocus();
            updateButtons();
        }
        else if(editButton == e.getSource() || editMenuItem == e.getSource())
        {
            editCriterion();
        }
        else if (moveUpButton == e.getSource())
        {
            // TableUtil reorders the criteria list; the selection is then read, indexes renumbered
            // to match positions, and that selection applied again through TableUtil.
            TableUtil.MoveSelectedRowsUp(criteriaTable, criteriaTable.model, criteriaTable.model.criteria);
            int[] selectedRows = criteriaTable.getSelectedRows(); 

            criteriaTable.model.renumberRows();
            TableUtil.UpdateSelectedRows(selectedRows, criteriaTable.getSelectionModel());
            criteriaTable.requestFocus();
        }
        else if (moveDownButton == e.getSource())
        {
            // Mirror of move up for the downward direction.
            TableUtil.MoveSelectedRowsDown(criteriaTable, criteriaTable.model, criteriaTable.model.criteria);
            int[] selectedRows = criteriaTable.getSelectedRows();

            criteriaTable.model.renumberRows();
            TableUtil.UpdateSelectedRows(selectedRows, criteriaTable.getSelectionModel());
            criteriaTable.requestFocus();
        }
        else if (addToQuickListMenuItem == e.getSource() || addToQuickListButton == e.getSource())
        {
            ClientLog.log("CP.addToQuickList");
            // Each selected criterion is added as a copy, so later edits in the table do not alter
            // the quick list entry.
            int sizeBeforeAdd = quickListModel.getRowCount();

            Map<UeInfoCriterion, UeInfoCriterion> m = new HashMap<>();
            int[] selectedRows = criteriaTable.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++)
            {

            	UeInfoCriterion criterion = new UeInfoCriterion();
            	criterion.copyFrom(criteriaTable.model.findCriterion(selectedRows[i]));
            	
                m.put(criteriaTable.model.findCriterion(selectedRows[i]), criterion);
                quickListModel.addItem(criterion);
            }
            // Saves only if the quick list actually grew, for example not when nothing was
            // selected.
            if (sizeBeforeAdd < quickListModel.getRowCount())
            {
                quickListModel.save();
            }

        }
        else if (openQuickListMenuItem == e.getSource() || openQuickListButton == e.getSource())
        {
            // Opens the shared quick list in selectable mode, owned by the main menu and centred
            // on this panel.
            QuickListDialog.Options cfg = new QuickListDialog.Options();
            cfg.selectable = true;
            cfg.owner = MainMenu.getMainMenu();
            cfg.parent = UeInfoCriteriaPanel.this;
            cfg.model = quickListModel;
            cfg.title = "Pass/Fail Criteria QuickList";

            QuickListDialog.SelectHandler addHandler = new QuickListDialog.SelectHandler()
            {
                // Appends copies of the chosen quick list items, stopping at 300 rows and
                // returning true to report the limit. With 298 rows and 5 chosen, two are added
                // and the third pass stops. Copies start with status NA.
                @Override
                public boolean onSelect(int[] selectedRows)
                {
                    boolean maxItemsReached = false;
                    if (selectedRows != null && selectedRows.length > 0)
                    {
                        ClientLog.log("CP.fromQuickList");
                        int fromIndex = criteriaTable.model.getRowCount();
                        Map<UeInfoCriterion, UeInfoCriterion> m = new HashMap<>();
                        for (int i = 0; i < selectedRows.length; i++)
                        {
                            if (criteriaTable.model.getRowCount() >= 300)
                            {
                                maxItemsReached = true;
                                break;
                            }

                            // Use new copy
                            UeInfoCriterion criterion = new UeInfoCriterion();
                            criterion.copyFrom(quickListModel.getItem(selectedRows[i]));
                            
                            criterion.setStatus(UeInfoCriterion.Status.NA);
                            criterion.index = criteriaTable.model.getRowCount();
                            m.put(quickListModel.getItem(selectedRows[i]), criterion);
                            criteriaTable.model.addCriterion(criterion);
                        }
                        
                        // Sets the index of each appended row to its position, starting from the
                        // old row count.
                        for(int i = fromIndex; i < criteriaTable.model.getRowCount(); i++)
                        {
                            UeInfoCriterion c = criteriaTable.model.getCriterion(i);
                            c.index = i;
                        }

                        // Refresh and scroll to the last item
                        criteriaTable.model.fireTableDataChanged();
                        updateButtons();
                        int idx = criteriaTable.model.getRowCount() - 1;
                        criteriaTable.scrollRectToVisible(criteriaTable.getCellRect(idx, idx, true));
                    }
                    return maxItemsReached;
                }
            };
            // The quick list size is compared once show returns, and the list is saved only if the
            // dialog changed its size.
            int sizeBeforeAdd = quickListModel.getRowCount();
            QuickListDialog.show(cfg, addHandler);

            if (sizeBeforeAdd != quickListModel.getRowCount())
            {
                quickListModel.save();
            }
        }
        else if (this == e.getSource())
        { // a new status arrived for the row given by the modifiers; update the cells.
        	// The row index arrives in the event modifiers and the status name in the action
        	// command. Any runtime failure, such as a bad row or status name, is printed and the
        	// update is dropped.
        	try
        	{
	            UeInfoCriterion tc = criteriaTable.model.findCriterion(e.getModifiers());
	            tc.setStatus(UeInfoCriterion.Status.ValueOf(e.getActionCommand()));
	            criteriaTable.model.fireTableCellUpdated(e.getModifiers(), 2);
	            criteriaTable.model.fireTableCellUpdated(e.getModifiers(), 3);
	            // Invalidates the table's layout after the two cell updates so the new status is
	            // laid out again.
	            criteriaTable.invalidate();
	            
	            // Combine the new status into the overall criteria status.
	            UeInfoCriterion.Status olds = overallStatus;
	            UeInfoCriterion.Status news = tc.getStatus();
	            // Precedence is FAILED, then INVALID, then PASSED, else PENDING. For example
	            // PASSED followed by INVALID gives INVALID, while PENDING followed by NA or
	            // OCCURRED stays PENDING.
	            overallStatus = (olds == UeInfoCriterion.Status.FAILED || news == UeInfoCriterion.Status.FAILED) ? UeInfoCriterion.Status.FAILED :
	                            (olds == UeInfoCriterion.Status.INVALID || news == UeInfoCriterion.Status.INVALID) ? UeInfoCriterion.Status.INVALID :
	                            (olds == UeInfoCriterion.Status.PASSED || news == UeInfoCriterion.Status.PASSED) ? UeInfoCriterion.Status.PASSED : 
	                            UeInfoCriterion.Status.PENDING;
	        }
	        catch(RuntimeException ex)
	        {
	        	ex.printStackTrace();
	        }
        }
    }
}
