/*
 * Lists the built-in SIP flow scripts that the store holds for one classId in a single-selection
 * table, so one can be set as the script with the button, a double-click or a drag.
 * ScriptTableModel keeps the store's script list and a visible subset. applyFilter rebuilds that
 * subset from the name field and two show flags, and the setters, typing and
 * removeUnsupportedScripts all end in that rebuild. A selected row enables the set button, whose
 * press goes on to the outside listener. F1 or Ctrl+F1 anywhere in the focused window opens a help
 * page through MainMenu, and a drag carries the selection under scriptFlavor.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.gui.MainMenu;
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
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public final class SipFlowScriptPanel extends JPanel implements DragGestureListener, DragSourceListener, ActionListener, KeyListener, ListSelectionListener
{
    /**
     * Chooses which store instance supplies the scripts; the model constructor reads it, so it is
     * set first.
     */
    private final int classId;
    private DragSource dragSource = new DragSource();

    private ScriptTableModel model;
    private JPanel headerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JScrollPane scrollPane = new JScrollPane();
    protected final JTable table;
    protected final JButton setButton = new JButton("Set as Script");
    /**
     * Shows the same grey hint as the action panel, only while the text is empty.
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
    
    /**
     * Receives the set request from the button and from double-clicks, and must be assigned before
     * either is used.
     */
    protected ActionListener listener;

    //<editor-fold defaultstate="collapsed" desc="ScriptTableModel">
    final static DataFlavor scriptFlavor = new DataFlavor(P_SipFlow.Script.class, "SIP-Flow-Script");

    /**
     * The table and getSelectedScript index visibleScripts. allScripts is the list the store
     * returned, and removeUnsupportedScripts edits it in place.
     */
    final class ScriptTableModel extends AbstractTableModel
    {
            final ArrayList<P_SipFlow.Script> allScripts;
            final ArrayList<P_SipFlow.Script> visibleScripts;
        ScriptTableModel()
        {
            allScripts = DefaultSipFlowStore.Instance(classId).getScripts();
            // Until applyFilter first runs, every script shows, including ODC-only ones even
            // though showOdcOnly starts false.
            visibleScripts = new ArrayList<>(allScripts);
        }

        boolean showSupplementary = true;
        boolean showOdcOnly = false;
        private void applyFilter()
        {
            visibleScripts.clear();

            // The name text is matched against the whole notes string, case-insensitively, and not
            // against getName().
            String filterStr = filterField.getText().toLowerCase();
            if (filterStr.length() == 0)
            {
                filterStr = null;
            }

            for (P_SipFlow.Script s : allScripts)
            {
                // Example: with showSupplementary false, a supplementary script is skipped even
                // when its notes match the text.
                if ((!showSupplementary && s.supplementary) ||
                    (!showOdcOnly && s.forOdcOnly) ||
                    (filterStr != null && !s.notes.toLowerCase().contains(filterStr)))
                {
                    continue;
                }
                visibleScripts.add(s);
            }            
            // Announces that all rows changed, so the table reloads and drops its selection.
            fireTableDataChanged();
        }


        @Override
        public final int getRowCount()
        {
            return visibleScripts.size();
        }

        @Override
        public final int getColumnCount()
        {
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
            try
            {
                final P_SipFlow.Script scr = visibleScripts.get(row);
                if (col == 0)
                {
                    return scr.getName();
                }
                else if (col == 1)
                {
                    // Description is notes with the first getName().length() characters cut off.
                    // Name "Basic" with notes "Basic call" shows " call". If notes is shorter than
                    // the name, substring throws, and the catch below shows null.
                    return scr.notes.substring(scr.getName().length());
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
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Init">
    /**
     * Create the panel.
     */
    public SipFlowScriptPanel(int classId)
    {
        this.classId = classId;
        // The model has to exist before the table that is built on it.
        model = new ScriptTableModel();
        table = new JTable(model);
        final SipFlowScriptPanel panel = this;

        try
        {
            setLayout(new BorderLayout(0, 0));
            
            ((FlowLayout)headerPanel.getLayout()).setVgap(2);((FlowLayout)headerPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            ((FlowLayout)buttonPanel.getLayout()).setVgap(2);((FlowLayout)buttonPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            
            add(headerPanel, BorderLayout.NORTH);
            add(buttonPanel, BorderLayout.SOUTH);
            add(scrollPane,  BorderLayout.CENTER);
                    
            StyleUtil.Apply(setButton);
            setButton.setPreferredSize(new Dimension(125, 22));
            setButton.setIcon(Icons.LEFT_ICON_16);                                                                
            buttonPanel.add(setButton);
            // Stays disabled until valueChanged sees a selected row.
            setButton.setEnabled(false);
            setButton.setToolTipText(Strings.InBoldHtml("Set selected built-in Script as the Script (double-click)"));
            setButton.addActionListener(panel);
                    
            StyleUtil.Apply(filterField);
            filterField.setPreferredSize(new Dimension(100, 20));
            filterField.setColumns(15);
            filterField.addKeyListener(panel);
            headerPanel.add(filterField);
            
            scrollPane.setViewportView(table);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.getSelectionModel().addListSelectionListener(this);
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public final void mousePressed(final MouseEvent e)
                {
                    if (!panel.isEnabled()) return;
                    // Unlike the action panel, a double-click here needs only a selected row
                    // before it calls listener with setButton as the source.
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && table.getSelectedRowCount() > 0)
                    {
                        listener.actionPerformed(new ActionEvent(setButton, 0, ""));
                    }
                }
            });

            // A move gesture on the table is handed to dragGestureRecognized.
            dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, this);
            AbstractAction helpAction = new AbstractAction() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    MainMenu.getInstance().loadWebPage("help/params/volte/sip_built-in_scripts.htm", "_blank");
                }
            };
            // WHEN_IN_FOCUSED_WINDOW makes the key work while any component in the window has
            // focus. Both keystrokes map to the same action key, which is bound to helpAction
            // below.
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp3");
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp3");
            this.getActionMap().put("openHelp3", helpAction);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Methods">
    final void setShowSupplementary(final boolean show) {
        model.showSupplementary = show;
        model.applyFilter();
    }

    final void setShowOdcOnly(final boolean show) {
        model.showOdcOnly = show;
        model.applyFilter();
    }
    
    final void removeUnsupportedScripts()
    {
        // The scripts with ids 30 and 31 are removed from allScripts itself, not only from the
        // view, so they stay gone after any later re-filter. The list comes from
        // FlowStore.Instance(classId).getScripts().
        Iterator<P_SipFlow.Script> iter = model.allScripts.iterator();
        while (iter.hasNext())
        {
            P_SipFlow.Script script = iter.next();
            if (script.id == 30 || script.id == 31)
            {
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // list remove inside the loop would raise.
                iter.remove();
            }
        }
        model.applyFilter();
    }
    
    final P_SipFlow.Script getSelectedScript()
    {
        // The row is used directly as an index into visibleScripts, so the table rows and that
        // list must keep the same order; -1 gives null.
        final int row = table.getSelectedRow();
        if (row >= 0)
        {
            // Builds a new Script from the model's entry and returns that, not the entry itself.
            return new P_SipFlow.Script(model.visibleScripts.get(row));
        }
        return null;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ActionListener">
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Only the set button is forwarded, and listener gets the original event.
        if (e.getSource() == setButton) listener.actionPerformed(e);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="KeyListener">
    @Override
    public final void keyTyped(KeyEvent e)
    {
        // The script list is re-filtered on every keystroke in the name field, once the field
        // holds the typed character.
        SwingUtilities.invokeLater(() -> model.applyFilter());
    }
    
    @Override
    public final void keyPressed(KeyEvent e)
    {
        // Enter selects the only row when exactly one is visible. Up and Down move within bounds,
        // so Down with no selection (-1 + 1 = 0) picks row 0. consume keeps the text field from
        // handling the keys.
        if (e.getKeyCode()==KeyEvent.VK_ENTER)
        {
            if (model.getRowCount()==1) {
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
            if (index > 0)
            {
                table.setRowSelectionInterval(index-1, index-1);                
            }
            e.consume();
        }
        else if (e.getKeyCode()==KeyEvent.VK_DOWN)
        {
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
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ListSelectionListener">
    @Override
    public final void valueChanged(final ListSelectionEvent e)
    {
        // Only a selected row is needed; unlike actions, scripts have no further condition.
        setButton.setEnabled(table.getSelectedRowCount() > 0);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DragSourceListener">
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
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DragGestureListener">
    @Override
    public final void dragGestureRecognized(DragGestureEvent e)
    {
        // A new Transferable is made for each drag. It calls getSelectedScript only when the data
        // is requested, so it returns null if the selection is gone by then.
        final Transferable t = new Transferable()
        {
            @Override
            public final boolean isDataFlavorSupported(DataFlavor flavor)
            {
                return flavor.equals(scriptFlavor) ? true : false;
            }

            @Override
            public final DataFlavor[] getTransferDataFlavors()
            {
                return new DataFlavor[]{scriptFlavor};
            }

            @Override
            public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
            {
                if (flavor.equals(scriptFlavor))
                {
                    return getSelectedScript();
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
    //</editor-fold>
}
