/*
 * Shows the action catalogue of one action mode as a filterable two-column table from which
 * actions are added to a flow by button, double-click or drag. The inner table model holds the
 * store's full list and rebuilds a filtered view whenever a filter item, the clear item, the name
 * text or the ODC-only flag changes. Row indices in that filtered view are what getSelectedAction
 * and the arrow-key handling use. Add requests go to flowListener, which the owner must assign
 * before the button or a double-click is used, since it is called without a null check. A drag
 * hands over the selected action under ACTION_FLAVOR.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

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

// Common Action Table
@SuppressWarnings("serial")
public final class ActionPalette extends JPanel implements DragGestureListener, DragSourceListener, ActionListener, KeyListener, ListSelectionListener
{
    /**
     * Built once per class load from the P_HttpFlow.Action class, and a drop target must match
     * this flavor to receive a dragged action.
     */
    static final DataFlavor ACTION_FLAVOR;
    /**
     * Passed to the store to choose the catalogue. Mode 1 also changes the filter menu: it adds
     * Bootstrapping and leaves out Signaling, Media and Provisional.
     */
    final int actionMode;

    private DragSource dragSource = new DragSource();

    private ActionTableModel tableModel;
    /**
     * Package-visible and set by the owner; the button and the double-click handler both call it.
     */
    ActionListener flowListener;
    
    private JPanel filterPanel  = new JPanel();
    private JPanel buttonPanel  = new JPanel();
    private JScrollPane scrollPane  = new JScrollPane();
    protected final JTable table;

    protected final JButton addButton = new JButton("Add to Flow");

    private JButton filterButton = new JButton("Filter by");
    private JPopupMenu filterMenu = new JPopupMenu();
    private JMenuItem clearFilterItem= new JMenuItem("Clear Filter");
    protected final JCheckBoxMenuItem successItem = new JCheckBoxMenuItem("Success");
    protected final JCheckBoxMenuItem failItem = new JCheckBoxMenuItem("Fail");
    protected final JCheckBoxMenuItem authItem = new JCheckBoxMenuItem("Auth");
    protected final JCheckBoxMenuItem noAuthItem = new JCheckBoxMenuItem("No Auth");
    protected final JCheckBoxMenuItem signalingItem = new JCheckBoxMenuItem("Signaling Actions");
    protected final JCheckBoxMenuItem mediaItem = new JCheckBoxMenuItem("Media Actions");
    protected final JCheckBoxMenuItem provisionalItem = new JCheckBoxMenuItem("Provisional Messages");
    protected final JCheckBoxMenuItem independentItem = new JCheckBoxMenuItem("Independent Messages");
    protected final JCheckBoxMenuItem othersItem = new JCheckBoxMenuItem("Others");
    protected final JCheckBoxMenuItem bootstrapItem = new JCheckBoxMenuItem("Bootstrapping");
    /**
     * After normal painting, an empty field gets a grey "Filter by Name" hint drawn over it. The
     * baseline is half the height plus half of (font height - 5), so a 20-pixel field with a
     * 15-pixel font draws at y = 10 + 5 = 15.
     */
    protected final JTextField nameFilter = new JTextField()
    {
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            if (getText().length() == 0)
            {
                Color c = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawString("Filter by Name", 5,
                        getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2);
                g.setColor(c);
            }
        }
    };

    static
    {
        String[] filterSubstrings = {"success", "fail", "auth re", "no auth"};
        ACTION_FLAVOR = new DataFlavor(P_HttpFlow.Action.class, "HTTP-Flow-Action");
    }

    public ActionPalette(int actionMode)
    {
        this.actionMode = actionMode;

        // The model's constructor filters at once and reads nameFilter and the check items, which
        // the field initializers have already created.
        tableModel = new ActionTableModel();
        table = new JTable(tableModel);

        try
        {
            // BEGIN Action Details content
            ActionPalette palette = this;
            palette.setLayout(new BorderLayout(0, 0));
            FlowLayout layout = (FlowLayout)palette.filterPanel.getLayout();
            layout.setVgap(2);
            layout.setAlignment(FlowLayout.LEFT);
            layout = (FlowLayout)palette.buttonPanel.getLayout();
            layout.setVgap(2);
            layout.setAlignment(FlowLayout.LEFT);
            palette.add(palette.filterPanel, BorderLayout.NORTH);
            palette.add(palette.buttonPanel, BorderLayout.SOUTH);
            palette.add(palette.scrollPane, BorderLayout.CENTER);


            StyleUtil.Apply(palette.addButton);
            palette.addButton.setPreferredSize(new Dimension(100, 20));
            palette.addButton.setIcon(Icons.LEFT_END_ICON_16);
            palette.buttonPanel.add(palette.addButton);
            // Stays disabled until valueChanged sees a selected row.
            palette.addButton.setEnabled(false);
            palette.addButton.setToolTipText(Strings.InBoldHtml("Add selected Actions to Flow (double-click)"));
            palette.addButton.addActionListener(palette);

            StyleUtil.Apply(palette.nameFilter);
            palette.nameFilter.setPreferredSize(new Dimension(100, 20));
            palette.nameFilter.setColumns(15);
            palette.nameFilter.addKeyListener(palette);
            palette.filterPanel.add(palette.nameFilter);
            palette.scrollPane.setViewportView(palette.table);

            palette.table.getSelectionModel().addListSelectionListener(palette);
            palette.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A left double-click with a row selected, while the palette is enabled, sends the
            // same add request as the button, with addButton as the event source.
            palette.table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    if (palette.isEnabled() && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && palette.table.getSelectedRowCount() > 0)
                    {
                        palette.flowListener.actionPerformed(new ActionEvent(palette.addButton, 0, ""));
                    }
                }
            });

            
            // BEGIN SUCCESS/FAIL Filter List
            palette.filterButton.setToolTipText(Strings.InBoldHtml("Select none to show all, otherwise select one or<br>more and only the checked/selected will be shown"));
            StyleUtil.Apply(palette.filterButton);
            palette.filterButton.setPreferredSize(new Dimension(80, 20));
            palette.filterMenu.add(palette.clearFilterItem);
            // In mode 1 these three items stay off the menu. They still exist and are reset by
            // Clear Filter, but they remain unselected and so add no class ids.
            if (palette.actionMode != 1)
            {
                palette.filterMenu.add(palette.signalingItem);
                palette.filterMenu.add(palette.mediaItem);
                palette.filterMenu.add(palette.provisionalItem);
            }
            palette.filterMenu.add(palette.independentItem);
            palette.filterMenu.add(palette.othersItem);
            palette.filterMenu.add(palette.successItem);
            palette.filterMenu.add(palette.failItem);
            palette.filterMenu.add(palette.authItem);
            palette.filterMenu.add(palette.noAuthItem);
            if (palette.actionMode == 1)
            {
                palette.filterMenu.add(palette.bootstrapItem);
                // This listener is attached only in mode 1, where the item is on the menu.
                palette.bootstrapItem.addActionListener(palette);
            }
            palette.filterPanel.add(palette.filterButton);
            palette.clearFilterItem.addActionListener(palette);
            palette.signalingItem.addActionListener(palette);
            palette.mediaItem.addActionListener(palette);
            palette.provisionalItem.addActionListener(palette);
            palette.independentItem.addActionListener(palette);
            palette.othersItem.addActionListener(palette);
            palette.successItem.addActionListener(palette);
            palette.failItem.addActionListener(palette);
            palette.authItem.addActionListener(palette);
            palette.noAuthItem.addActionListener(palette);
            palette.filterButton.addActionListener(palette);
            // END SUCCESS/FAIL Filter List
            
            // END Action Details content

            // START DnD
            dragSource.createDefaultDragGestureRecognizer(this.table, DnDConstants.ACTION_MOVE, this);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }

    }
    
    /**
     * When true, actions marked forOdcOnly are included; the view is refiltered immediately.
     */
    final void setOdcOnly(boolean odcOnly)
    {
        tableModel.showOdcOnly = odcOnly;
        tableModel.applyFilter();
    }
    
    /**
     * Returns a new Action built from the selected row of the filtered view, or null when no row
     * is selected.
     */
    final P_HttpFlow.Action getSelectedAction()
    {
        P_HttpFlow.Action action = null;
        int row = table.getSelectedRow();
        if (row >= 0)
        {
            action = new P_HttpFlow.Action(tableModel.actions.get(row));
        }
        return action;
    }

    /**
     * Branch order matters: every checkbox item just refilters. Clear Filter is a plain JMenuItem,
     * so it reaches its own branch, which unchecks every item before refiltering.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source == this.filterButton)
        {
            filterMenu.show(filterButton, 0, filterButton.getHeight());
        }
        else if (source instanceof JCheckBoxMenuItem)
        {
            tableModel.applyFilter();
        }
        else if (source == clearFilterItem)
        {
            successItem.setSelected(false);
            failItem.setSelected(false);
            authItem.setSelected(false);
            noAuthItem.setSelected(false);
            signalingItem.setSelected(false);
            mediaItem.setSelected(false);
            provisionalItem.setSelected(false);
            independentItem.setSelected(false);
            othersItem.setSelected(false);
            bootstrapItem.setSelected(false);
            tableModel.applyFilter();
        }
        else if (source == addButton)
        {
            this.flowListener.actionPerformed(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        // Deferred because keyTyped arrives before the field's text includes the typed character;
        // filtering later sees the updated text.
        SwingUtilities.invokeLater(() -> tableModel.applyFilter());
    }

    /**
     * Up and Down move the table selection while focus stays in the name field, staying within 0
     * and the last row. With no selection, Down gives -1 + 1 = 0 and selects the first row. Enter
     * selects the only row when exactly one remains. Each handled key is consumed so the field
     * does not act on it.
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            int row;
            if (tableModel.getRowCount() == 1)
            {
                row = 0;
                table.setRowSelectionInterval(0,0);
            }
            else
            {
                row = table.getSelectedRow();
            }
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_UP)
        {
            int row = table.getSelectedRow();
            if (row > 0 ) table.setRowSelectionInterval(row - 1, row - 1);
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int row = table.getSelectedRow() + 1;
            if (row < tableModel.getRowCount())
            {
                table.setRowSelectionInterval(row, row);
            }
            e.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        addButton.setEnabled(table.getSelectedRowCount() > 0);
    }


    /**
     * allActions is the store's full list, and actions is the filtered view in store order that
     * the table displays.
     */
    final class ActionTableModel extends AbstractTableModel
    {
        boolean showOdcOnly = false;
        private ArrayList<P_HttpFlow.Action> allActions;
        final ArrayList<P_HttpFlow.Action> actions;

        ActionTableModel()
        {
            allActions =  DefaultHttpFlowStore.Instance(actionMode).getActions();
            actions = new ArrayList<P_HttpFlow.Action>();
            applyFilter();
        }

        /**
         * Drops ODC-only actions unless showOdcOnly is set, then applies a case-insensitive name
         * substring test. If any type item is checked, an action must also match at least one of
         * them, either by name substring or by classId. For example, with Success and Media
         * checked, "Register Success" (classId 1) and "Play" (classId 2) are kept, but "Invite"
         * (classId 1) is dropped.
         */
        private void applyFilter()
        {
            actions.clear();

            // Get the name filter
            String nameFilter = ActionPalette.this.nameFilter.getText().toLowerCase();
            // Empty text turns the name test off rather than matching only empty names.
            if (nameFilter.length() == 0) nameFilter = null;
            // Get the type filters
            ArrayList<String> acceptedSubstrings = new ArrayList<String>();
            ArrayList<Integer> acceptedClassIds = new ArrayList<Integer>();
            if (authItem.isSelected()) acceptedSubstrings.add("auth re");
            if (noAuthItem.isSelected()) acceptedSubstrings.add("no auth");
            if (successItem.isSelected()) acceptedSubstrings.add("success");
            if (failItem.isSelected()) acceptedSubstrings.add("fail");
            if (signalingItem.isSelected()) acceptedClassIds.add(1);
            if (mediaItem.isSelected()) acceptedClassIds.add(2);
            if (provisionalItem.isSelected()) acceptedClassIds.add(3);
            if (othersItem.isSelected()) acceptedClassIds.add(4);
            if (independentItem.isSelected()) acceptedClassIds.add(5);
            if (bootstrapItem.isSelected()) acceptedSubstrings.add("bootstrapping");

            // Apply name only filter if no types selected
            boolean filterByType = !(acceptedSubstrings.isEmpty() && acceptedClassIds.isEmpty());
            for (P_HttpFlow.Action action : allActions)
            {
                boolean include = true;

                // Check if have signaling or media filter selected, if so then those are included only if
                // they match.  If anything else is selected, then it must match at least one.
                if (!showOdcOnly && action.forOdcOnly)
                {
                    continue;
                }

                if (nameFilter != null && !action.name.toLowerCase().contains(nameFilter))
                    continue;

                if (filterByType)
                {
                    include = false;
                    String loweredName = action.name.toLowerCase();
                    for (String substring : acceptedSubstrings)
                    {
                        if (loweredName.contains(substring))
                            include = true;
                    }
                    for (Integer id : acceptedClassIds)
                    {
                        if (action.classId == id.intValue())
                            include = true;
                    }
                    if (!include) continue;
                }

                actions.add(action);
            }
            // Tells the table that the whole row set may have changed.
            fireTableDataChanged();
        }

        @Override
        public int getRowCount()
        {
            return actions.size();
        }

        @Override
        public int getColumnCount()
        {
            return 2;
        }

        @Override
        public String getColumnName(int col)
        {
            if (col == 0)
                return "Name";
            else
                return "Description";
        }

        /**
         * An out-of-range row is printed and yields null instead of throwing to the table.
         */
        @Override
        public Object getValueAt(int r, int col)
        {
            try
            {
                P_HttpFlow.Action action = actions.get(r);
                switch (col)
                {
                case 0:
                    return action.name;
                case 1:
                    return action.notes;
                default:
                    break;
                }
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * These drag-source callbacks do nothing; they exist only to complete DragSourceListener.
     */
    public void dragEnter(DragSourceDragEvent e)
    {
    }
    public void dragOver(DragSourceDragEvent e)
    {
    }
    public void dropActionChanged(DragSourceDragEvent e)
    {
    }
    public void dragExit(DragSourceEvent e)
    {
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent e)
    {
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent e)
    {
        // getTransferData calls getSelectedAction when the drop target asks, so it returns the
        // selection at that moment. Any other flavor yields null.
        Transferable transferable = new Transferable()
               {
                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                        if (flavor.equals(ACTION_FLAVOR))
                        {
                                return true;
                        }
                        return false;
                }
            
                public DataFlavor[] getTransferDataFlavors()
                {
                        return new DataFlavor[] { ACTION_FLAVOR };
                }
            
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
                {
                    if (flavor.equals(ACTION_FLAVOR))
                    {
                        return getSelectedAction();
                    }
                    return null;
                }
            };

        // Starts the drag with the link cursor, although the recognizer was registered for a move
        // action.
        dragSource.startDrag(e, DragSource.DefaultLinkDrop, transferable, this);
    }

}
