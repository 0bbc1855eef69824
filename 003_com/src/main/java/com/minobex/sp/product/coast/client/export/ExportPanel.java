/*
 * Swing panel for choosing items to export. A split pane holds, on the left, a vendor combo box
 * over a table of items to pick from plus two arrow buttons, and on the right the table of chosen
 * items. The panel never moves rows itself. Button clicks and vendor changes become ActionEvents
 * that are passed, with the panel's ExportMode, to the ExportListener. The handler then updates
 * the tables through the public methods and the package-visible table fields. Selecting rows in
 * the left table enables one arrow button, and selecting rows in the right table enables the
 * other.
 */
package com.minobex.sp.product.coast.client.export;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.export.ExportListener.ExportMode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

/**
 * Add/Remove AVPs for export
 * Lists the vendors and allows a user to select AVPs to export
 *
 */
public final class ExportPanel extends JPanel implements ActionListener, ItemListener, ListSelectionListener {

    private final ExportMode mode;
    private final ExportListener listener;
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel leftPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final JScrollPane availableScroll = new JScrollPane();
    private final JPanel availableHeader = new JPanel();
    private final JLabel toBeExportedLabel = new JLabel();
    private final JPanel toBeExportedPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JScrollPane toBeExportedScroll = new JScrollPane();
    private final JPanel filterPanel = new JPanel();
    /**
     * availableTable is shown in the right pane under the "To Be Exported" label, and
     * toBeExportedTable in the left pane under the vendor filter; the alias fields below point at
     * the same two objects.
     */
    final ExportTable availableTable;
    final ExportTable toBeExportedTable;
    /** The handler's names for the two tables: the one picked from and the one to be exported. */
    final ExportTable libraryTable;
    final ExportTable exportTable;
    private final JButton removeButton = new JButton();
    private final JButton addButton = new JButton();
    private final JLabel availableLabel = new JLabel();
    private final JComboBox vendorCombo = new JComboBox();

    /**
     * Test mode with no listener means fireEvent drops every event. Any exception while building
     * the components is printed, and the panel keeps whatever was built up to that point.
     */
    public ExportPanel()
    {
        this.mode = ExportMode.Test;
        this.listener = null;
        availableTable = new ExportTable(false);
        toBeExportedTable = new ExportTable(true);
        libraryTable = toBeExportedTable;
        exportTable = availableTable;
        try
        {
            initComponents();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The listener may be null, in which case events are dropped as in the no-argument
     * constructor.
     */
    public ExportPanel(ExportMode mode, ExportListener listener)
    {
        this.mode = mode;
        this.listener = listener;
        availableTable = new ExportTable(false);
        toBeExportedTable = new ExportTable(true);
        libraryTable = toBeExportedTable;
        exportTable = availableTable;

        try
        {
            initComponents();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives -1 when the combo has no selection, for example before setVendors has run or after it
     * was given an empty list.
     */
    final int selectedVendorId()
    {
        IdNamePair v = (IdNamePair) vendorCombo.getSelectedItem();
        if (v != null)
            return v.getId();
        return -1;
    }

    /**
     * A resize weight of 0.45 gives the left pane 45% of any extra width. The selection listeners
     * and the combo's item listener are attached last, so valueChanged and itemStateChanged fire
     * only after everything is in place.
     */
    private void initComponents() throws Exception
    {
        setLayout(new BorderLayout());
        setBounds(100, 100, 525, 375);
        add(splitPane);
        splitPane.setDividerSize(5);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        splitPane.setResizeWeight(0.45);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(toBeExportedPanel);
        toBeExportedPanel.setLayout(new BorderLayout());
        toBeExportedPanel.add(toBeExportedScroll);
        toBeExportedScroll.setViewportView(toBeExportedTable);
        toBeExportedPanel.add(filterPanel, BorderLayout.NORTH);
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        filterPanel.setLayout(fl);
        leftPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.setBorder(new EmptyBorder(55, 0, 0, 0));
        buttonPanel.setLayout(null);
        // The BoxLayout replaces the null layout set just above and stacks the two buttons
        // vertically, pushed down by the 55-pixel empty top border.
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(removeButton);
        removeButton.setIcon(new ImageIcon(getClass().getResource("/arro3e2.gif"))); // NOI18N
        removeButton.setBounds(5, 55, 106, 26);
        removeButton.setToolTipText("Add selected to the To Be Exported List");
        removeButton.addActionListener(this);
        removeButton.setEnabled(false);
        buttonPanel.add(addButton);
        addButton.setBounds(116, 55, 106, 26);
        addButton.setIcon(new ImageIcon(getClass().getResource("/arro3e3.gif"))); // NOI18N
        addButton.setToolTipText("Remove selected from To Be Exported List");
        addButton.addActionListener(this);
        addButton.setEnabled(false);
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(availableScroll);
        availableScroll.setViewportView(availableTable);
        rightPanel.add(availableHeader, BorderLayout.NORTH);
        fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        availableHeader.setLayout(fl);
        availableHeader.add(toBeExportedLabel);
        toBeExportedLabel.setText("To Be Exported");
        filterPanel.add(availableLabel);
        availableLabel.setText("Available Items by Vendor");
        StyleUtil.Apply(availableLabel);
        StyleUtil.Apply(toBeExportedLabel);
        StyleUtil.Apply(vendorCombo);
        filterPanel.add(vendorCombo);
        toBeExportedTable.getSelectionModel().addListSelectionListener(this);
        availableTable.getSelectionModel().addListSelectionListener(this);
        vendorCombo.addItemListener(this);
    }

    /**
     * In Avp mode the list is copied first, so the caller's list stays unchanged, and its first
     * entry is replaced by id 0 named "Diameter". For example, [(10,"A"),(20,"B")] becomes
     * [(0,"Diameter"),(20,"B")]. An empty list is used as is. Both table models get the same
     * id-to-name map, and the combo gets a fresh model built from the list.
     */
    public final void setVendors(List<IdNamePair> vendorList)
    {
        if (mode == ExportMode.Avp && vendorList.size() > 0)
        {
            vendorList = new ArrayList<IdNamePair>(vendorList);
            vendorList.set(0, new IdNamePair(0, "Diameter"));
        }
        toBeExportedTable.model.setVendorNames(vendorList);
        availableTable.model.setVendorNames(vendorList);
        vendorCombo.setModel(new DefaultComboBoxModel(vendorList.toArray()));
    }

    /**
     * Fills the left table with the given items, minus any whose name already appears among the
     * right table's rows for the selected vendor, then sorts by column 0. Removal edits the
     * caller's list in place and walks from the end, so each removal leaves the indices still to
     * visit unchanged. For example, names [a,b,c] with b already exported leave [a,c].
     */
    public final void excludeExported(List<VsaInfo> allAvpsList)
    {
        int vendorId = selectedVendorId();
        Set<String> values = availableTable.model.keysForVendor(vendorId);
        for (int i = allAvpsList.size() - 1; i >= 0; --i)
            if (values.contains(allAvpsList.get(i).getName()))
            {
                allAvpsList.remove(i);
            }
        toBeExportedTable.setItems(allAvpsList);
        toBeExportedTable.sortByColumn(0);
    }

    final int getVendorId()
    {
        return selectedVendorId();
    }

    /** Shows the templates of the selected vendor that are not already to be exported. */
    final void setVendorTemplates(List<VsaInfo> templates)
    {
        excludeExported(templates);
    }

    /** Puts the templates to pick from back in vendor order. */
    final void reset()
    {
        toBeExportedTable.sortByColumn(0);
    }

    /**
     * Drops from the left table each row whose name matches a right-table row of the selected
     * vendor. removeItems compares names only, whatever the left row's vendor.
     */
    public final void removeExported()
    {
        int vendorId = selectedVendorId();
        Set<String> values = availableTable.model.keysForVendor(vendorId);
        toBeExportedTable.removeItems(values);
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        // The handler tells the two buttons apart by the command "add" or "remove", with this
        // panel as the event source and the panel's mode passed alongside.
        if (event.getSource() == addButton)
            fireEvent(new ActionEvent(this, 10, "add"));
        else if (event.getSource() == removeButton)
            fireEvent(new ActionEvent(this, 5, "remove"));
    }

    @Override
    public final void itemStateChanged(ItemEvent ie)
    {
        // Runs for each ItemEvent from the combo. Swing sends one event for the deselected item
        // and one for the newly selected item, so a single vendor change can reach the listener as
        // two "chgVendor" events.
        selectedVendorId();
        fireEvent(new ActionEvent(this, 16, "chgVendor"));
    }

    @Override
    public final void valueChanged(ListSelectionEvent lse)
    {
        // Each button is enabled only while its source table has a selected row: addButton follows
        // the right table and removeButton the left one.
        addButton.setEnabled(availableTable.getSelectedRowCount() > 0);
        removeButton.setEnabled(toBeExportedTable.getSelectedRowCount() > 0);
    }

    private void fireEvent(ActionEvent aev)
    {
        if (listener != null)
            listener.handleAction(mode, aev);
    }
}
