/*
 * Shows the saved VSA or AVP templates of one library and vendor in a sortable, filterable table,
 * so the user can view them, delete them, or add them to a test case. loadLibraries starts the
 * flow: it fills the vendor combo from AvpDatabase, restores the selections kept in static fields,
 * and calls refresh, which sends an asynchronous list request to the server. The filter narrows
 * the avps list into TemplateTable, whose TemplateTableModel re-sorts its own row list in place
 * whenever rows change or a header is clicked. Add and Cancel are passed to the
 * VsaTemplateFrameListener. Delete sends one server request per template, in a chain. Opening the
 * vendor editor, viewing a template or sending a delete shows the hour glass and makes the frame
 * unclosable.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.product.coast.client.FilterField;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Used to select saved VSA or AVP templates to add to a test case.
 */
public final class VsaTemplateFrame extends SSEJInternalFrame implements ActionListener 
{
    /**
     * Callback contract for the owner of this frame. Each method receives the frame itself, so the
     * receiver can read the chosen templates through the public getSelectedAvps.
     */
    interface VsaTemplateFrameListener {
        void onAdd(VsaTemplateFrame frame);
        void onCancel(VsaTemplateFrame frame);
    }
    
    // KEEP THESE STATIC SO THE SELECTIONS ARE AUTOMATICALLY SAVED BETWEEN INSTANCES
    private static int savedLibraryIndex = 0;
    /**
     * Both indices are written by every refresh and read back by loadLibraries, so a new frame
     * opens on the last library and vendor used.
     */
    private static int savedVendorIndex = 0;
    
    /**
     * The order matters: refresh and deleteAvps test only for index 0 ("Basic"), which maps to
     * library -3, while any other index maps to library 0.
     */
    private final String[] libraryNames = new String[] {"Basic", "Global"};

    /**
     * Receives Add, Cancel and window-close events. It is never null-checked, so a null listener
     * fails on the first such event.
     */
    private final VsaTemplateFrameListener listener;
    private final boolean editable;        // True if the client is allowed to make updates
    /**
     * Chooses the window title in the constructor, and refresh then picks its request sub-type
     * from that title.
     */
    private final int kind;                // 0=VSA, 1=AVP
    private final int mode;
    private final VsaPane.Attr attr;

    /**
     * Full, unfiltered template list for the current library and vendor. applyFilter only reads
     * it, and the table holds a filtered copy. It is package-visible, so code outside this class
     * can replace its contents.
     */
    ArrayList<VsaInfo> avps = new ArrayList<VsaInfo>();
    /**
     * Supplies the vendor list for the vendor combo and is passed to the vendor editor and to the
     * template viewer.
     */
    final AvpDatabase avpDatabase;
    /**
     * Set while loadLibraries changes the combos from code. Those changes fire action events that
     * would otherwise start a refresh for each step.
     */
    private boolean updating = false;

    private final JPopupMenu popupMenu = new JPopupMenu();

    private final JPanel mainPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JButton addButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * Sets the 4-pixel gap between Delete and Cancel in the button row. gap below sets the 8-pixel
     * gap between Add and Delete.
     */
    private Component spacer = Box.createHorizontalStrut(4);
    private final JPanel vendorRow = new JPanel();
    private final JPanel templatePanel = new JPanel();
    private final JPanel selectorRow = new JPanel();
    private final JPanel vendorButtonPanel = new JPanel();
    private final JPanel vendorPanel = new JPanel();
    final JComboBox vendorCombo = new JComboBox();
    private final JLabel vendorLabel = new JLabel();
    private final JButton vendorsButton = new JButton();
    private final JScrollPane scrollPane = new JScrollPane();
    private final TemplateTable table = new TemplateTable();
    private final FlowLayout buttonLayout = new FlowLayout();
    private final JLabel templatesLabel = new JLabel();
    private final JPanel libraryPanel = new JPanel();
    private final JLabel libraryLabel = new JLabel();
    private final JLabel filterLabel = new JLabel();
    /**
     * Overrides painting so that an empty field shows a light-gray hint, and the real text
     * replaces it as soon as one character is typed.
     */
    private final FilterField filterField = new FilterField(this)
            {
                @Override
                public final void paint(Graphics g)
                {
                    super.paint(g);
                    if(getText().length() == 0)
                    {
                        Color saved = g.getColor();
                        g.setColor(Color.LIGHT_GRAY);
                        // The baseline is centred using the font height. For example, with a field
                        // 21 pixels high and a font height of 15, y = 10 + (15 - 5) / 2 = 15.
                        g.drawString("Filter by Name/Code", 5, this.getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2);
                        g.setColor(saved);
                    }
                }
            };
    private final JComboBox libraryCombo = new JComboBox(libraryNames);
    private final JPanel filterPanel = new JPanel();
    private TitledBorder border = new TitledBorder("");
    private final JButton deleteButton = new JButton();
    private Component gap = Box.createHorizontalStrut(8);

    public VsaTemplateFrame(final AvpDatabase avpDatabase1, final VsaTemplateFrameListener listener, final int kind, final int mode, final VsaPane.Attr attr)
    {
        this.avpDatabase = avpDatabase1;
        this.listener = listener;
        this.kind = kind;
        this.mode = mode;
        this.attr = attr;
        // Read once per frame. It only decides whether Delete is enabled for the "Basic" library.
        // Delete is always enabled for "Global".
        this.editable = AppContext.getCurrentUser().hasPermission(21);

        try 
        {
            // A failure while building the layout is printed and not rethrown, so the frame is
            // still created, possibly incomplete.
            jbInit();

            // A kind other than 0 or 1 leaves the title unset, and refresh then takes the non-VSA
            // (AVP) branch.
            if(kind == 0)
            {
                setTitle("VSA Saved Templates");
            }
            else if (kind == 1)
            {
                setTitle("AVP Saved Templates");
            }
            setHelpTopic("help/start/env/winvsas.htm", MainMenu.getInstance());
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    // Closing the window acts like Cancel
    @Override
    public final void defaultClose()
    {
        // Goes through the same listener path as the Cancel button, so the owner alone decides
        // what happens to the frame.
        listener.onCancel(this);
    }

    // Builds and lays out the window's components
    private void jbInit() throws Exception 
    {
        // Content pane stacks the main panel above the button row.
        this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
        this.setClosable(true);
        this.setMaximizable(true);

        // Add 
        addButton.setMaximumSize(new Dimension(79, 25));
        addButton.setMinimumSize(new Dimension(79, 25));
        addButton.setPreferredSize(new Dimension(79, 25));
        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setToolTipText("Add the selected template(s) to the test case");
        addButton.addActionListener(this);
        
        // Cancel
        cancelButton.setMaximumSize(new Dimension(85, 25));
        cancelButton.setMinimumSize(new Dimension(85, 25));
        cancelButton.setPreferredSize(new Dimension(85, 25));
        cancelButton.setMargin(new Insets(2, 2, 2, 2));
        cancelButton.setMnemonic('C');
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);
        
        // Main
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
        vendorRow.setLayout(new BoxLayout(vendorRow, BoxLayout.X_AXIS));
        vendorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        vendorLabel.setMaximumSize(new Dimension(350, 17));
        vendorLabel.setMinimumSize(new Dimension(350, 17));
        vendorLabel.setPreferredSize(new Dimension(350, 17));
        vendorLabel.setText("Vendor");
        vendorPanel.setLayout(new BoxLayout(vendorPanel, BoxLayout.Y_AXIS));
        vendorsButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        vendorsButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        vendorsButton.setMaximumSize(new Dimension(35, 21));
        vendorsButton.setMinimumSize(new Dimension(35, 21));
        vendorsButton.setPreferredSize(new Dimension(35, 21));
        vendorsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        vendorsButton.setMargin(new Insets(2, 2, 2, 2));
        vendorsButton.setMnemonic('V');
        vendorsButton.setText("...");
        vendorsButton.addActionListener(this);
        templatePanel.setLayout(new BoxLayout(templatePanel, BoxLayout.Y_AXIS));
        selectorRow.setAlignmentX(Component.CENTER_ALIGNMENT);
        selectorRow.setMaximumSize(new Dimension(450, 50));
        selectorRow.setMinimumSize(new Dimension(450, 50));
        selectorRow.setPreferredSize(new Dimension(450, 50));
        selectorRow.setLayout(new BoxLayout(selectorRow, BoxLayout.X_AXIS));
        vendorPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        vendorPanel.setMaximumSize(new Dimension(370, 38));
        vendorPanel.setMinimumSize(new Dimension(370, 38));
        vendorPanel.setPreferredSize(new Dimension(370, 38));
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel.setMaximumSize(new Dimension(300, 35));
        buttonPanel.setLayout(buttonLayout);
        vendorButtonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        vendorButtonPanel.setMaximumSize(new Dimension(80, 38));
        vendorButtonPanel.setMinimumSize(new Dimension(80, 38));
        vendorButtonPanel.setPreferredSize(new Dimension(80, 38));
        vendorButtonPanel.setLayout(new BoxLayout(vendorButtonPanel, BoxLayout.X_AXIS));
        // Fixes the window at 450 x 350, and the same size is used as its minimum and preferred
        // size further down.
        this.setNormalBounds(new java.awt.Rectangle(10, 10, 450, 350));
        this.setResizable(true);

        this.setMinimumSize(new Dimension(450, 350));
        this.setPreferredSize(new Dimension(450, 350));
        vendorCombo.setMaximumSize(new Dimension(350, 21));
        vendorCombo.setMinimumSize(new Dimension(350, 21));
        vendorCombo.setPreferredSize(new Dimension(350, 21));
        vendorCombo.addActionListener(this);
        templatesLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        templatesLabel.setMaximumSize(new Dimension(420, 17));
        templatesLabel.setMinimumSize(new Dimension(420, 17));
        templatesLabel.setPreferredSize(new Dimension(420, 17));
        templatesLabel.setText("Templates");
        scrollPane.setMinimumSize(new Dimension(420, 132));
        scrollPane.setPreferredSize(new Dimension(420, 132));
        libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        libraryLabel.setMaximumSize(new Dimension(100, 17));
        libraryLabel.setMinimumSize(new Dimension(100, 17));
        libraryLabel.setPreferredSize(new Dimension(100, 17));
        libraryLabel.setText("Library");
        libraryCombo.setMaximumSize(new Dimension(100, 21));
        libraryCombo.setMinimumSize(new Dimension(100, 21));
        libraryCombo.setPreferredSize(new Dimension(100, 21));
        libraryCombo.addActionListener(this);
        filterLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        filterLabel.setMaximumSize(new Dimension(200, 17));
        filterLabel.setMinimumSize(new Dimension(200, 17));
        filterLabel.setPreferredSize(new Dimension(200, 17));
        filterLabel.setText("Filter");
        filterField.setAlignmentX(Component.CENTER_ALIGNMENT);
        filterField.setMaximumSize(new Dimension(200, 21));
        filterField.setMinimumSize(new Dimension(200, 21));
        filterField.setPreferredSize(new Dimension(200, 21));
        libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.Y_AXIS));
        filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
        libraryPanel.setMaximumSize(new Dimension(120, 38));
        libraryPanel.setMinimumSize(new Dimension(120, 38));
        libraryPanel.setPreferredSize(new Dimension(120, 38));
        filterPanel.setMaximumSize(new Dimension(200, 38));
        filterPanel.setMinimumSize(new Dimension(200, 38));
        filterPanel.setPreferredSize(new Dimension(200, 38));
        mainPanel.setMaximumSize(new Dimension(32872, 32872));
        // The border has an empty title. It only frames the template label and table.
        templatePanel.setBorder(border);

        // Delete
        deleteButton.setMaximumSize(new Dimension(85, 25));
        deleteButton.setMinimumSize(new Dimension(85, 25));
        deleteButton.setPreferredSize(new Dimension(85, 25));
        deleteButton.setMargin(new Insets(2, 2, 2, 2));
        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete the selected template(s) from the TAS");
        deleteButton.addActionListener(this);

        // FlowLayout keeps insertion order, so the row reads Add, gap, Delete, spacer, Cancel.
        // Delete, the spacer and Cancel are appended further down.
        buttonPanel.add(addButton, null);
        buttonPanel.add(gap, null);

        this.getContentPane().add(mainPanel, null);
        mainPanel.add(centerPanel, null);
        centerPanel.add(vendorRow, null);
        centerPanel.add(selectorRow, null);
        selectorRow.add(libraryPanel, null);
        libraryPanel.add(libraryLabel, null);
        libraryPanel.add(libraryCombo, null);

        selectorRow.add(filterPanel, null);
        filterPanel.add(filterLabel, null);
        filterPanel.add(filterField, null);


        centerPanel.add(templatePanel, null);
        templatePanel.add(templatesLabel, null);
        templatePanel.add(scrollPane, null);
        scrollPane.getViewport().add(table, null);

        vendorRow.add(vendorPanel, null);
        vendorPanel.add(vendorLabel, null);
        vendorPanel.add(vendorCombo, null);
        vendorRow.add(vendorButtonPanel, null);
        vendorButtonPanel.add(vendorsButton, null);

        // The button row is added to the content pane after mainPanel, so it sits below the table.
        getContentPane().add(buttonPanel, null);
        buttonPanel.add(deleteButton, null);
        buttonPanel.add(spacer, null);
        buttonPanel.add(cancelButton, null);
        this.setSize(new Dimension(450, 350));

        // Several rows may be chosen at once, so Add and Delete can act on many templates. The
        // TemplateTable constructor already sets this same mode.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public final void mouseClicked(MouseEvent e)
            {
                // A right click replaces any multi-row selection with the single clicked row, so
                // View acts on the row under the pointer.
                if (e.getButton() == MouseEvent.BUTTON3) 
                {
                    final int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
                    table.getSelectionModel().setSelectionInterval(row,row);
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // The popup currently has one entry, View, reachable with the V key while the menu is
        // open.
        JMenuItem item = new JMenuItem("View", KeyEvent.VK_V);
        item.addActionListener(new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                viewSelected();
            }
        });
        popupMenu.add(item);

    }

    /** Filter field, Add, Delete, Vendors or Cancel button, and library/vendor selection */
    @Override
    public final void actionPerformed(final ActionEvent evt) 
    {
        final Object source = evt.getSource();
        // One handler serves the filter field, all four buttons and both combos. The event source
        // decides the branch.
        if(filterField == source) 
        {
            applyFilter();
        } 
        else if(cancelButton == source) 
        {
            listener.onCancel(this);
        } 
        else if(addButton == source) 
        {
            listener.onAdd(this);
        } 
        else if(deleteButton == source) 
        {
            // Check that they really mean it.
            ArrayList<VsaInfo> selected = getSelectedAvps();
            // With no rows selected, Delete does nothing and shows no dialog.
            if(selected.size() > 0)
            {
                // Cancel or closing the dialog deletes nothing.
                if(JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the VSA/AVP Template(s)?", "Delete confirmation", JOptionPane.OK_CANCEL_OPTION))
                {
                    deleteAvps(selected.iterator());
                }
            }
        } 
        else if(vendorsButton == source) 
        {
            final TestDataFileRef selectedVendor = (TestDataFileRef) vendorCombo.getSelectedItem();
            // The vendor editor shares the same AvpDatabase and is given the vendor that was
            // current when it opened.
            final VendorFrame vf = new VendorFrame(avpDatabase, new TemplateVendorRefresher(this, selectedVendor));
            vf.load();
            MainMenu.getInstance().addInternalFrame(vf, null);
            // While the vendor editor is open, this frame shows the hour glass and cannot be
            // closed. TemplateVendorRefresher receives the vendor that was selected when the button was pressed.
            setUpHourGlass();
            setClosable(false);
        }
        else if(libraryCombo == source || vendorCombo == source) 
        {
            // Any user change of library or vendor reloads the list from the server. Changes made
            // from code during loadLibraries are stopped by the updating flag inside refresh.
            refresh();
        }
    }

    /**
     * View the selected VSA/AVP. 
     */
    final void viewSelected() 
    {
        // Both outcomes of the editor do the same thing: dispose it, then undo the hour glass and
        // the non-closable state set below.
        final VsaEditFrame.EditListener lcs = new VsaEditFrame.EditListener() 
        {
            @Override
            public final void confirm(VsaEditFrame vf) 
            {
                vf.dispose();
                cleanUpHourGlass();
                setClosable(true);
            }

            @Override
            public final void dismiss(VsaEditFrame vf) 
            {
                vf.dispose();
                cleanUpHourGlass();
                setClosable(true);
            }
        };

        // JTable returns the lowest selected index. If several rows are selected, only the topmost
        // one is opened.
        int i = table.getSelectedRow();
        if(i < 0)
            return;

        if (!table.getSelectionModel().isSelectionEmpty()) 
        {
            // Each call opens a new editor on the row's VsaInfo, passing this frame's mode and
            // attribute.
            final VsaEditFrame vf = new VsaEditFrame(avpDatabase, lcs, this, false, mode, attr);
            vf.load(table.model.getAvp(i));
            MainMenu.getInstance().addInternalFrame(vf, null);
            setUpHourGlass();
            setClosable(false);
        }
    }

    /**
     * Loads the vendor list into the vendor combo box and restores the saved selections. 
     */
    final void loadLibraries() 
    {
        // The Runnable runs once the vendors are loaded. It rebuilds the combo and then does a
        // single refresh for the restored selection.
        avpDatabase.loadVendors(this, new Runnable() 
        {
            @Override
            public final void run() 
            {
                updating = true;
                // setModel and the setSelectedIndex calls below fire action events. While updating
                // is true, refresh returns at once for each of them.
                vendorCombo.setModel(new DefaultComboBoxModel(avpDatabase.vendors.toArray()));
                // Clamps the saved index to the new list. For example, a saved index of 5 with 3
                // vendors selects index 2.
                vendorCombo.setSelectedIndex(Math.min(savedVendorIndex, vendorCombo.getItemCount() - 1));
                libraryCombo.setSelectedIndex(savedLibraryIndex);
                updating = false;
                // Called after updating is cleared, so this is the one refresh that actually sends
                // a request.
                refresh();
            }
        });
    }

    /**
     * Hit the server for the list of VSAs/AVPs to populate the table.
     */
    final void refresh() 
    {
        // Skips refreshes triggered while loadLibraries is changing the combos.
        if(updating) return;

        // Stores the selection before the request, so it persists even if the server never
        // answers.
        savedLibraryIndex = libraryCombo.getSelectedIndex();
        savedVendorIndex = vendorCombo.getSelectedIndex();

        final VsaInfo reqavp = new VsaInfo();
        TestDataFileRef vendor = (TestDataFileRef) vendorCombo.getSelectedItem();
        // Same library mapping as in deleteAvps. "Basic" limits Delete to users with the edit
        // permission.
        if (libraryCombo.getSelectedIndex() == 0)
        {
            reqavp.setLibrary((short) -3);
            deleteButton.setEnabled(editable);
        }
        else
        {
            reqavp.setLibrary((short) 0);
            deleteButton.setEnabled(true);
        }
        reqavp.setValue(" ");
        // The request carries only the library, the vendor id and a fixed value, and no template
        // name, so it asks for the whole list.
        reqavp.vendorId = vendor.getId();

        final VsaReqMessage req = new VsaReqMessage();
        req.setVsa(reqavp);

        // The request sub-type is chosen from the window title, which the constructor sets from
        // kind: 5 for the VSA title, 7 otherwise.
        if(getTitle().startsWith("VSA"))
        {
            req.setSubRequest((short) 5);
        }
        else
        {
            req.setSubRequest((short) 7);
        }

        final TemplateListResponseHandler rh = new TemplateListResponseHandler(this);
        // The request is asynchronous with a 10000 ms timeout. The table is filled later by the
        // TemplateListResponseHandler, not by this method.
        ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", req.formatMessage(true), rh, 10000L);

    }

    /**
     * Filter the list of VSAs/AVPs in the table based on the text entered into the filter field. 
     */
    final void applyFilter() 
    {
        // Rebuilds the table contents from the full avps list on every call, so filters never
        // stack.
        final int listSize = avps.size();
        final ArrayList<VsaInfo> filteredAvps = new ArrayList<VsaInfo>();
        // The lowercase filter is matched against lowercase name and type name, and against the
        // type written in decimal. An empty filter matches every template.
        final String f = filterField.getText().toLowerCase();

        int selectedRow = -1;
        final VsaInfo selectedAvp = table.getSelectedAvp();

        for (int i = 0; i < listSize; i++) 
        {
            final VsaInfo avp = avps.get(i);
            // Substring match. For example, a filter of "26" keeps a template whose type is 26 or
            // 260, or whose name contains "26".
            if (avp.getName().toLowerCase().contains(f)
                    || avp.typeName.toLowerCase().contains(f)
                    || String.valueOf(avp.type).contains(f)) 
            {
                filteredAvps.add(avp);
                // Rows are compared by identity, so the same selected VsaInfo object is found again in
                // the filtered list. If it is filtered out, the selection is dropped.
                if (avp == selectedAvp) 
                {
                    selectedRow = filteredAvps.size() - 1;
                }
            }
        }

        // setAvps re-applies the current column sort to the filtered rows before the selection
        // below is set.
        table.setAvps(filteredAvps);
        if (selectedRow >= 0) 
        {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Delete the VSAs/AVPs from the TAS.
     */
    final void deleteAvps(final Iterator<VsaInfo> i) 
    {
        // Templates are deleted one per request rather than in a batch. Each call sends a single
        // delete and passes the same iterator to the TemplateDeleteResponseHandler, so the chain stops once
        // the iterator runs out.
        if (!i.hasNext()) 
        {
            return;
        }
        // Takes the next template from the selection. The same iterator, now advanced, goes to the
        // response handler.
        final VsaInfo avp = i.next();
        // req and avp are the same object, so the selected VsaInfo in the table has its template type
        // and vendorId overwritten before it is sent.
        final VsaInfo req = avp;
        // The vendor is read at each step, so every delete in the chain uses whichever vendor is
        // selected when that request is sent.
        final TestDataFileRef selectedVendor = (TestDataFileRef) vendorCombo.getSelectedItem();
        if (libraryCombo.getSelectedIndex() == 0)
        {
            avp.setLibrary((short) -3);
        }
        else
        {
            avp.setLibrary((short) 0);
        }
        req.vendorId = selectedVendor.getId();
        final VsaReqMessage ar = new VsaReqMessage();
        ar.setVsa(req);
        // Sub-type 6 is the delete request, unlike 5 and 7 used for listing in refresh.
        ar.setSubRequest((short) 6);
        ClientLog.log("VT.deleting: " + avp.vendorId + ":" + avp.getName());
        final TemplateDeleteResponseHandler rh = new TemplateDeleteResponseHandler(this, i);
        // The hour glass and the non-closable state are set again for each template in the chain.
        setUpHourGlass();
        setClosable(false);
        ServerConnection.getInstance().send(0, CoastRequestID.VSA_REQUEST, "PRODUCT", ar.formatMessage(true), rh, 10000L);
    }

    /**
     * View rows equal model indices because the table has no row sorter and sorting reorders the
     * model list itself. Returns templates in ascending row order, and an empty list when nothing
     * is selected.
     */
    public final ArrayList<VsaInfo> getSelectedAvps() 
    {
        final ArrayList<VsaInfo> templates = new ArrayList<VsaInfo>();

        final int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) 
        {
            templates.add(table.model.getAvp(rows[i]));
        }

        return templates;
    }

    /**
     * Show an error in a popup dialog.
     */
    final void showError(String msg) 
    {
        // Logs the message before showing it, and the dialog blocks until the user closes it.
        ClientLog.log("VT.error: " + msg);
        javax.swing.JOptionPane.showMessageDialog(this, msg, "Error!", javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Read-only table that shares one renderer for all cells and sorts by clicking a column
     * header.
     */
    static final class TemplateTable extends JTable
    {
        /**
         * Computed once, from the default font, when the table is created. It is the width of 'w'
         * minus 2 pixels, and is used per character to size the name column.
         */
        private int columnWidth = getFontMetrics(getFont()).charWidth('w') - 2;
        private int sortColumn = 0;
        /**
         * Starts true, and setAvps sorts with it, so rows first appear in ascending name order.
         * The first header click flips it to descending.
         */
        private boolean ascending = true;
        final TemplateTableModel model = new TemplateTableModel();
        private final StyledCellRenderer renderer = new StyledCellRenderer();
        /**
         * Ensures that column widths are set only on the first load, so later loads keep any width
         * the user dragged.
         */
        private boolean firstLoad = true;

        TemplateTable()
        {
            try 
            {
                setModel(model);
                setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                setShowGrid(false);
                getTableHeader().setReorderingAllowed(false);

                // Column 3 (Value) gets no limits and takes whatever width is left.
                getColumnModel().getColumn(0).setMaxWidth(450);
                getColumnModel().getColumn(1).setMaxWidth(80);
                getColumnModel().getColumn(2).setMinWidth(75);
                getColumnModel().getColumn(2).setMaxWidth(300);

                // Listen for sort requests
                this.getTableHeader().addMouseListener(new MouseAdapter() {
                    public void mouseClicked(final MouseEvent e) {
                        // A double click sends a second event with click count 2. It is skipped so
                        // that one double click sorts only once.
                        if (e.getClickCount() > 1) {
                            return;
                        }
                        e.consume();
                        final int i = getTableHeader().columnAtPoint(e.getPoint());
                        sortBy(i);
                    }
                });
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
            }
        }

        @Override
        public final TableCellRenderer getCellRenderer(int row, int col) 
        {
            return renderer;
        }

        /**
         * Every click flips the direction, even when it moves to a different column, so the new
         * column starts in the opposite order to the previous one.
         */
        protected final void sortBy(int column) 
        {
            sortColumn = column;
            ascending = !ascending;
            updateHeaders();
        }

        /**
         * Updates sort arrows in the headers.
         */
        private void updateHeaders() {
            // The two HTML character references show an up or down triangle. This works because
            // each header is wrapped in html tags below.
            final String arrow = ascending ? "&#x25B2;" : "&#x25BC;";
            final TableColumnModel cm = tableHeader.getColumnModel();

            // Clears the arrow from every header first, so only the current sort column shows one.
            for (int i = 0; i < getColumnCount(); i++) {
                final TableColumn tc = cm.getColumn(i);
                tc.setHeaderValue("<html>" + getColumnName(i) + "</html>");
            }

            final TableColumn tc = cm.getColumn(sortColumn);
            tc.setHeaderValue("<html>" + getColumnName(sortColumn) + "  " + arrow + "</html>");
            // Sorts the model in place, so row order and the indices used by getSelectedRows
            // change with it.
            model.sort(sortColumn, ascending);
            model.fireTableDataChanged();
            tableHeader.repaint();
        }

        final VsaInfo getSelectedAvp() 
        {
            // Uses the topmost selected row. Returns null when nothing is selected, which
            // applyFilter treats as "no row to reselect".
            return getSelectedRow() != -1 ? model.getAvp(getSelectedRow()) : null;
        }

        /**
         * Copies the given rows into the model rather than keeping the caller's list, so filtering
         * never changes the frame's own avps list.
         */
        public final void setAvps(final List<VsaInfo> avps) 
        {
            model.widestName = "";
            model.avps.clear();
            for (int i = 0; i < avps.size(); i++) 
            {
                VsaInfo avp = avps.get(i);
                model.avps.add(avp);
                if (model.widestName.length() < avp.getName().length()) 
                {
                    model.widestName = avp.getName();
                }
            }
            model.fireTableDataChanged();
            if (firstLoad) 
            {
                // The name column is sized for at least 25 characters. For example, with
                // columnWidth 7, a widest name of 30 characters gives 210 pixels and one of 10
                // characters gives 175 pixels.
                int w = model.widestName.length();
                if (w < 25) 
                {
                    w = 25;
                }
                getColumnModel().getColumn(0).setPreferredWidth(w * columnWidth);
                getColumnModel().getColumn(2).setPreferredWidth(200);
                this.setIntercellSpacing(new Dimension(0, 0));
                firstLoad = false;
            }
            // Re-applies the current sort column and direction to the new rows and refreshes the
            // arrow.
            updateHeaders();
        }

    }

    static final class TemplateTableModel extends AbstractTableModel 
    {
        /**
         * The column order here must match the cases in getValueAt and sort, and the width limits
         * set in the TemplateTable constructor.
         */
        private static String[] columnNames = {"Template Name", "Type/Code", "Type Name", "Value"};
            /**
             * The row list shown by the table. TemplateTable.setAvps fills it and sort reorders it
             * in place.
             */
            List<VsaInfo> avps = new ArrayList<VsaInfo>();
        private final DateFormat mediumDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        /**
         * setAvps resets this to an empty string before its length is ever read, so this starting
         * value is never used for sizing.
         */
        public String widestName = "12345678901234567890";

        /**
         * Scans every row and keeps the first longest name. Ties keep the earlier row.
         */
        private void updateWidestName() {
            widestName = "";
            for (int i = 0; i < avps.size(); i++) 
            {
                VsaInfo avp = avps.get(i);
                if (widestName.length() < avp.getName().length()) 
                {
                    widestName = avp.getName();
                }
            }
        }

        @Override
        public final boolean isCellEditable(int row, int col) 
        {
            // Every cell is read-only, so edits go only through the View editor.
            return false;
        }

        @Override
        public final void setValueAt(Object value, int row, int col) 
        {
        }

        @Override
        public final String getColumnName(int col) 
        {
            return columnNames[col];
        }

        @Override
        public final int getColumnCount() 
        {
            return columnNames.length;
        }

        @Override
        public final int getRowCount() 
        {
            return avps.size();
        }

        /**
         * Column 1 returns the raw type field and column 3 the raw value field. Any column index
         * outside 0 to 3 gives null.
         */
        @Override
        public final Object getValueAt(int row, int col) 
        {
            switch (col) 
            {
                case 0:
                    return avps.get(row).getName();
                case 1:
                    return avps.get(row).type;
                case 2:
                    return avps.get(row).typeName;
                case 3:
                    return avps.get(row).value;
            }
            return null;
        }

        public final VsaInfo getAvp(int row) 
        {
            // Throws for an index outside the list, so callers pass only selected rows or filtered
            // indices.
            return avps.get(row);
        }

        /**
         * All comparators but column 1 compare strings case-insensitively and negate the result
         * for descending order. Column 1 is sorted by TemplateTypeComparator. A null name, typeName or value
         * would throw during sorting.
         */
        protected final void sort(final int column, final boolean ascending) 
        {
            switch (column) 
            {
                case 0:
                    Collections.sort(avps, new Comparator() 
                    {
                        @Override
                        public final int compare(Object o1, Object o2) 
                        {
                            VsaInfo a1 = (VsaInfo) o1;
                            VsaInfo a2 = (VsaInfo) o2;
                            if (ascending) 
                            {
                                return a1.getName().compareToIgnoreCase(a2.getName());
                            }
                            return -1 * a1.getName().compareToIgnoreCase(a2.getName());
                        }
                    });
                    break;
                case 1:
                    Collections.sort(avps, new TemplateTypeComparator(this, ascending));
                    break;
                case 2:
                    Collections.sort(avps, new Comparator() 
                    {
                        @Override
                        public final int compare(Object o1, Object o2) 
                        {
                            VsaInfo a1 = (VsaInfo) o1;
                            VsaInfo a2 = (VsaInfo) o2;
                            if (ascending) 
                            {
                                return a1.typeName.compareToIgnoreCase(a2.typeName);
                            }
                            return -1 * a1.typeName.compareToIgnoreCase(a2.typeName);
                        }
                    });
                    break;
                case 3:
                    Collections.sort(avps, new Comparator() 
                    {
                        @Override
                        public final int compare(Object o1, Object o2) 
                        {
                            VsaInfo a1 = (VsaInfo) o1;
                            VsaInfo a2 = (VsaInfo) o2;
                            if (ascending) 
                            {
                                return a1.value.compareToIgnoreCase(a2.value);
                            }
                            return -1 * a1.value.compareToIgnoreCase(a2.value);
                        }
                    });
            }
            // Sorting keeps the same rows, so this recomputes the same widest name.
            // fireTableDataChanged then tells the table the order has changed.
            updateWidestName();
            fireTableDataChanged();
        }
    }


}
