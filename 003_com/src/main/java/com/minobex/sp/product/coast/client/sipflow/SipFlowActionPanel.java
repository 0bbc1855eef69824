/*
 * Lists the SIP flow actions that the store holds for one classId in a single-selection table, so
 * the user can pick one to add to a script with the button, a double-click or a drag. The nested
 * ActionTableModel keeps the store's full list and a visible subset. applyFilter rebuilds that
 * subset from the name field, the checked filter menu items, the panel's filters map and three
 * show flags, and every setter and filter control ends in that rebuild. Each selection change
 * re-runs canAddSelected, which weighs provisional actions against currentAction and enables the
 * add button. The add request goes on to the outside actionListener. A drag carries the selected
 * action under actionFlavor.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public final class SipFlowActionPanel extends JPanel implements DragGestureListener, DragSourceListener, ActionListener, KeyListener, ListSelectionListener
{
    /**
     * Chooses which store instance supplies the actions, and also takes part in the classId rules
     * in applyFilter.
     */
    final int classId;
    private ActionTableModel model;

    /**
     * applyFilter reads only the keys "MB2", "LE" and "E2". Only a Boolean.TRUE value counts as
     * on, so a missing key hides the matching actions just as false does.
     */
    Map<String, Boolean> filters = new HashMap<>();
    ActionListener actionListener;

    /**
     * A provisional action can be added only when this is non-null and supports it; null blocks
     * every provisional action.
     */
    private P_SipFlow.Action currentAction;

    private DragSource dragSource = new DragSource();

    private JPanel headerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JScrollPane scrollPane = new JScrollPane();
    private JTable table;
    protected final JButton addButton = new JButton("Add to Script");
    private JButton filterButton = new JButton("Filter by");
    private JPopupMenu filterMenu = new JPopupMenu();
    private JMenuItem clearFilterItem = new JMenuItem("Clear Filter");
    protected final JCheckBoxMenuItem successItem = new JCheckBoxMenuItem("Success");
    protected final JCheckBoxMenuItem failItem = new JCheckBoxMenuItem("Fail");
	protected final JCheckBoxMenuItem authItem = new JCheckBoxMenuItem("Auth");
    protected final JCheckBoxMenuItem noAuthItem = new JCheckBoxMenuItem("No Auth");
    protected final JCheckBoxMenuItem signalingItem = new JCheckBoxMenuItem("Signaling Actions");
    protected final JCheckBoxMenuItem mediaItem = new JCheckBoxMenuItem("Media Actions");
    protected final JCheckBoxMenuItem provisionalItem = new JCheckBoxMenuItem("Provisional Messages");
    protected final JCheckBoxMenuItem independentItem = new JCheckBoxMenuItem("Independent Messages");
    protected final JCheckBoxMenuItem othersItem = new JCheckBoxMenuItem("Others");
    /**
     * Draws a grey hint after the normal paint, and only while the field is empty. The y offset
     * lines the text up with the field's middle.
     */
    protected final JTextField filterField = new JTextField() {
        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            if (this.getText().length()==0) {
                Color old = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Filter by Name", 5, getHeight()/2 + ((g.getFontMetrics().getHeight()-5)/2));
                g.setColor(old);
            }
        }
    };

    //<editor-fold defaultstate="collapsed" desc="Init">
    /**
     * Create the panel.
     */
    public SipFlowActionPanel(int classId)
    {
        this.classId = classId;
        // The model has to exist before the table, because the table is built on it; its
        // constructor already reads the store for classId.
        model = new ActionTableModel();
        table = new JTable(model);
        final SipFlowActionPanel panel = this;
        // Any exception during setup is printed and the panel is left partly built; the
        // constructor does not fail.
        try
        {
            // The FlowLayout casts below rely on a new JPanel's default FlowLayout.
            setLayout(new BorderLayout(0, 0));
            ((FlowLayout)headerPanel.getLayout()).setVgap(2);((FlowLayout)headerPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            ((FlowLayout)buttonPanel.getLayout()).setVgap(2);((FlowLayout)buttonPanel.getLayout()).setAlignment(FlowLayout.LEFT);
                        
            add(headerPanel, BorderLayout.NORTH);
            add(buttonPanel, BorderLayout.SOUTH);
            add(scrollPane,  BorderLayout.CENTER);
            
            StyleUtil.Apply(addButton);
            addButton.setMargin(StyleUtil.ICON_BTN_INSETS);
            addButton.setPreferredSize(new Dimension(120, 22));
            addButton.setIcon(Icons.LEFT_ICON_16);                                                                
            buttonPanel.add(addButton);
            // Starts disabled; valueChanged enables it only while canAddSelected holds.
            addButton.setEnabled(false);
            addButton.setToolTipText(Strings.InBoldHtml("Add selected Actions to Script (double-click)"));
            addButton.addActionListener(panel);
                    
            StyleUtil.Apply(filterField);
            filterField.setPreferredSize(new Dimension(100, 20));
            filterField.setColumns(15);
            filterField.addKeyListener(panel);
            headerPanel.add(filterField);
                    
            scrollPane.setViewportView(table);
            table.getSelectionModel().addListSelectionListener(this);
            // With single selection, getSelectedRow names the one action that getSelectedAction
            // and the drag use.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public final void mousePressed(final MouseEvent e)
                {
                    if (!panel.isEnabled()) return;
                    // A double left-click applies the same canAddSelected check as the button,
                    // then calls actionListener directly with addButton as the source. The
                    // listener sees it exactly like a button press and must already be assigned.
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && panel.canAddSelected())
                    {
                        panel.actionListener.actionPerformed(new ActionEvent(panel.addButton, 0, ""));
                    }
                }
            });
                    
            filterButton.setToolTipText(Strings.InBoldHtml("Select none to show all, otherwise select one or<br>more and only the checked/selected will be shown"));
            StyleUtil.Apply(filterButton);
            filterButton.setPreferredSize(new Dimension(80, 20));
            filterMenu.add(clearFilterItem);
            filterMenu.add(signalingItem);
            filterMenu.add(mediaItem);
            filterMenu.add(provisionalItem);
            filterMenu.add(independentItem);
            filterMenu.add(othersItem);
            filterMenu.add(successItem);
            filterMenu.add(failItem);
			filterMenu.add(authItem);
            filterMenu.add(noAuthItem);
            headerPanel.add(filterButton);
            // Every menu item and the filter button report to this panel's actionPerformed, which
            // tells them apart by event source.
            clearFilterItem.addActionListener(panel);
            signalingItem.addActionListener(panel);
            mediaItem.addActionListener(panel);
            provisionalItem.addActionListener(panel);
            independentItem.addActionListener(panel);
            othersItem.addActionListener(panel);
            successItem.addActionListener(panel);
            failItem.addActionListener(panel);
			authItem.addActionListener(panel);
            noAuthItem.addActionListener(panel);
			filterButton.addActionListener(panel);

            // A move gesture on the table is handed to dragGestureRecognized.
            dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, this);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    final static DataFlavor actionFlavor;

    static
    {
        String[] successNames = new String[] {"success", "fail", "auth re", "no auth"};
        // A drop target has to accept this flavor to receive the dragged P_SipFlow.Action.
        actionFlavor = new DataFlavor(P_SipFlow.Action.class, "SIP-Flow-Action");
    }
    //</editor-fold>

    final void setFilters(Map<String, Boolean> newFilters)
    {
        // Skips the rebuild when both maps have the same size and each current key gives the same
        // value object in the new map. For example, {MB2=true} followed by {MB2=true} returns
        // early, while {MB2=false} replaces the map and refilters.
        if ((newFilters.size() == filters.size()))
        {
            boolean equal = true;
            for (String k : filters.keySet())
            {
                if (filters.get(k) != newFilters.get(k))
                {
                    equal = false;
                    break;
                }
            }            
            if (equal)
            {
                return;
            }
        }
        // The entries are copied into the panel's own map, so later changes to the caller's map do
        // not reach the filter.
        filters.clear();
        filters.putAll(newFilters);
        model.applyFilter();
    }
    
    final void setCurrentAction(final P_SipFlow.Action action)
    {
        currentAction = action;
        // valueChanged ignores its argument; calling it here re-checks the add button, because
        // provisional actions depend on currentAction.
        valueChanged(null);
    }

    final void setShowSupplementary(final boolean show)
    {
        // Each flag change takes effect at once through a full rebuild of the visible rows.
        model.showSupplementary = show;
        model.applyFilter();
    }

    final void setShowRestricted(final boolean show)
    {
        model.showRestricted = show;
        model.applyFilter();
    }

    final void setShowOdcOnly(final boolean show)
    {
        model.showOdcOnly = show;
        model.applyFilter();
    }
    
    final P_SipFlow.Action getSelectedAction()
    {
        // The row is used directly as an index into visibleActions, so the table rows and that
        // list must stay in the same order.
        final int row = table.getSelectedRow();
        if (row >= 0)
        {
            // Builds a new Action from the model's entry and returns that, not the entry itself;
            // null means nothing is selected.
            return new P_SipFlow.Action(model.visibleActions.get(row));
        }
        return null;
    }

    final boolean canAddSelected()
    {
        final P_SipFlow.Action action = getSelectedAction();
        if (action != null)
        {
            // A non-provisional action can always be added.
            if (!action.isProvisional())
            {
                return true;
            }
            return (currentAction != null) && (currentAction.supportsProvisionals(action));
        }
        return false;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // The source decides the branch. JCheckBoxMenuItem is tested before clearFilterItem; the
        // clear item is a plain JMenuItem, so it falls through to its own branch.
        if (e.getSource()==filterButton)
        {
            // Opens the menu at x 0 and y equal to the button height, just below the button.
            filterMenu.show(filterButton, 0, filterButton.getHeight());
        }
        else if (e.getSource() instanceof JCheckBoxMenuItem)
        {
            model.applyFilter();
        }
        else if (e.getSource()==clearFilterItem)
        {
            // setSelected fires no ActionEvent, so none of these calls re-enter this method; one
            // applyFilter after all nine unchecks is enough.
            successItem.setSelected(false);failItem.setSelected(false);
			authItem.setSelected(false);
            noAuthItem.setSelected(false);
            
            signalingItem.setSelected(false);mediaItem.setSelected(false);
            provisionalItem.setSelected(false);independentItem.setSelected(false);
            othersItem.setSelected(false);
            model.applyFilter();
        }
        else
        {
            if (e.getSource() == addButton)
            {
                actionListener.actionPerformed(e);
            }
        }
    }

    @Override
    public final void keyTyped(KeyEvent e)
    {
        // keyTyped re-filters on every keystroke in the name field, once the field holds
        // the typed character.
        SwingUtilities.invokeLater(() -> model.applyFilter());
    }

    @Override
    public final void keyPressed(KeyEvent e)
    {
        // While typing in the field, Enter selects the only row when exactly one remains. Up and
        // Down move the selection within bounds. consume stops the text field from also handling
        // these keys.
        if (e.getKeyCode()==KeyEvent.VK_ENTER)
        {
            if (model.getRowCount()==1)
            {
                table.setRowSelectionInterval(0, 0);
            }
            else
            {
                table.getSelectedRow();
            }
            e.consume();
        }
        else if (e.getKeyCode()==KeyEvent.VK_UP)
        {
            final int index = table.getSelectedRow();
            // Up does nothing on row 0 or when nothing is selected (-1).
            if (index > 0)
            {
                table.setRowSelectionInterval(index-1, index-1);                
            }
            e.consume();
        }
        else if (e.getKeyCode()==KeyEvent.VK_DOWN)
        {
            // With no selection getSelectedRow is -1, so Down selects row 0 if any rows exist; on
            // the last row index equals the row count and nothing moves.
            final int index = table.getSelectedRow()+1;
            if (index < model.getRowCount())
            {
                table.setRowSelectionInterval(index, index);
            }
            e.consume();
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }
    
    @Override
    public final void valueChanged(final ListSelectionEvent e)
    {
        // Runs for every selection event, including the cleared selection after a rebuild, so the
        // button tracks the current row.
        addButton.setEnabled(canAddSelected());
    }

    @Override
    public final void dragEnter(DragSourceDragEvent dsde) { }

    @Override
    public final void dragOver(DragSourceDragEvent dsde) { }

    @Override
    public final void dropActionChanged(DragSourceDragEvent dsde) { }

    @Override
    public final void dragExit(DragSourceEvent dse) { }

    @Override
    public final void dragDropEnd(DragSourceDropEvent dse) { }

    @Override
    public final void dragGestureRecognized(DragGestureEvent e)
    {
        // A new Transferable is made for each drag. getTransferData calls getSelectedAction only
        // when the data is requested, so it gives the selection at that moment, or null if none.
        final Transferable t = new Transferable()
        {
            @Override
            public final boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return flavor.equals(actionFlavor) ? true : false;
            }

            @Override
            public final DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[]{actionFlavor};
            }

            @Override
            public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
            {
                if (flavor.equals(actionFlavor))
                {
                    return getSelectedAction();
                }
                return null;
            }
        };
        // Begin dragging...
        dragSource.startDrag(e,
                             DragSource.DefaultLinkDrop,
                             t, // Transfer Data
                             this);
    }
    
    /**
     * The table reads rows and values only from visibleActions; allActions is the list returned by
     * the store and serves as the source for each rebuild.
     */
    final class ActionTableModel extends AbstractTableModel
    {
        private ArrayList<P_SipFlow.Action> allActions;
        final ArrayList<P_SipFlow.Action> visibleActions;

        ActionTableModel()
        {
            allActions = DefaultSipFlowStore.Instance(classId).getActions();
            // Until applyFilter first runs, every action shows, including restricted and ODC-only
            // ones that the default flags would hide.
            visibleActions = new ArrayList<>(allActions);
        }

        boolean showSupplementary = true;
        boolean showRestricted = false;
        boolean showOdcOnly = false;
        /**
         * Works in three steps: hard exclusions from the flags, classId and filters; then the
         * case-insensitive name text; then the menu type filter.
         */
        private void applyFilter()
        {
            visibleActions.clear();

            String filterStr = filterField.getText().toLowerCase();
            // Empty text becomes null, which means no name filter.
            if (filterStr.length() == 0)
            {
                filterStr = null;
            }
            final ArrayList<String> nameFilter = new ArrayList<>();
            final ArrayList<Integer> classFilter = new ArrayList<>();
			// The four outcome items become lowercase substrings that are searched for in the
			// action name.
			if (authItem.isSelected())
            {
                nameFilter.add("auth re");
            }
            if (noAuthItem.isSelected())
            {
                nameFilter.add("no auth");
            }
            if (successItem.isSelected())
            {
                nameFilter.add("success");
            }
            if (failItem.isSelected())
            {
                nameFilter.add("fail");
            }
            // The five category items become action classId values 1 to 5.
            if (signalingItem.isSelected())
            {
                classFilter.add(1);
            }
            if (mediaItem.isSelected())
            {
                classFilter.add(2);
            }
            if (provisionalItem.isSelected())
            {
                classFilter.add(3);
            }
            if (othersItem.isSelected())
            {
                classFilter.add(4);
            }
            if (independentItem.isSelected())
            {
                classFilter.add(5);
            }
            // The == comparison with Boolean.TRUE makes a missing (null) key count as off.
            final boolean showMb2 = Boolean.TRUE == filters.get("MB2") ;
            final boolean showLe = Boolean.TRUE == filters.get("LE");
            final boolean showE2 = Boolean.TRUE == filters.get("E2");
            // True when any of the nine menu items is checked.
            final boolean anyTypeFilter = !(nameFilter.isEmpty() && classFilter.isEmpty());
            for (P_SipFlow.Action a : allActions)
            {
                // Example: with panel classId 9 and an empty filters map, actions 384 and 386 are
                // skipped. A classId 8 action is kept only when showRestricted is set or the panel
                // itself is classId 8.
                if ((a.supplementary && !showSupplementary) ||
                    (a.forOdcOnly && !showOdcOnly) ||
                    (a.classId == 8 && !showRestricted && classId != 8) ||
                    (classId == 0 && !showMb2 && a.id >= 380 && a.id <= 383) ||
                    (classId == 9 && !showLe && a.id == 384) ||
                    (classId == 9 && !showE2 && a.id == 386) )
                {
                    continue;
                }

                if ((filterStr == null || a.name.toLowerCase().contains(filterStr)))
                {
                    if (anyTypeFilter)
                    {
                        // The checked items combine with OR. An action stays if its name contains
                        // any checked substring or its classId is any checked value. With Success
                        // and Media checked, a classId 2 action shows whatever its name, and so
                        // does "x success".
                        boolean show = false;
                        final String anameLower = a.name.toLowerCase();
                        for (String s : nameFilter)
                        {
                            if (anameLower.contains(s)) show = true;
                        }
                        for (int cId : classFilter)
                        {
                            if (a.classId == cId) show = true;
                        }
                        if (!show)
                        {
                            continue;
                        }
                    }
                    visibleActions.add(a);
                }
            }
            // Announces that all rows changed, which makes the JTable drop its selection.
            fireTableDataChanged();
        }


        @Override
        public final int getRowCount()
        {
            return visibleActions.size();
        }

        @Override
        public final int getColumnCount()
        {
            // Name and Description. getValueAt returns null for any column past 1.
            return 2;
        }

        @Override
        public final String getColumnName(int col)
        {
            if (col == 0)
            {
                return "Name";
            }
            return "Description";
        }

        @Override
        public final Object getValueAt(int row, int col)
        {
            // A bad row index (for example a stale row after the list shrinks) is printed and
            // shown as an empty cell.
            try
            {
                final P_SipFlow.Action act = visibleActions.get(row);
                if (col == 0)
                {
                    return act.name;
                }
                else if (col == 1)
                {
                    return act.notes;
                }
                return null;
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }
}
