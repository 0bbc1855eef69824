/*
 * Shows a table of measurement rows: a few fixed rows (interval, elapsed time and an optional
 * trends row) followed by a user-editable list that is copied back to the session's
 * favorite-measure list after each edit. For every table row the tab keeps five parallel lists in
 * entries and foundInTest, one slot per value column, and these must stay index-aligned with
 * table.rows and the table model through every add, remove, move and trends insert. The refresh
 * methods look entries up in the controller's ChartSeries and write their text into cells through
 * ReportTable.setCell. A toolbar edits the list, steps through intervals via the controller, edits
 * the session's HTTP POST settings and toggles a row filter that hides rows without values. A
 * right-click menu offers graphing, Bits/Sec scaling and pass/fail criteria, and a static
 * QuickList model of measurement keys is shared by all instances.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.measure.ChartSeries;
import com.minobex.sp.product.coast.comm.measure.FavoritesCodec;
import com.minobex.sp.product.coast.comm.measure.MeasurementEntry;
import com.minobex.sp.product.coast.comm.measure.MeasurementKey;
import com.minobex.sp.product.coast.comm.xml.config.http.HttpPostConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * Custom Report Tab
 */
final class CustomReportTab extends JPanel implements ActionListener, ListSelectionListener
{
    /**
     * Five lists parallel to table.rows, one per value column: slot 0 feeds model column 5 and
     * slots 1 to 4 feed model columns 1 to 4 through setCell. Each slot holds the series entry for
     * that row, or null when none has been found yet.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final ArrayList<MeasurementEntry>[] entries = new ArrayList[5];
    /**
     * Same shape as entries; a FALSE slot marks a row whose lookup threw, so refreshAll and
     * refreshColumn skip looking it up again until refreshValues resets every slot to TRUE.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final ArrayList<Boolean>[] foundInTest = new ArrayList[5];

    private final ReportController controller;
    /**
     * Model index of the first user-editable row, equal to the number of fixed rows ahead of the
     * session list; the constructor sets it to 3 and refreshValues recomputes it when the trends
     * row is added or dropped. Remove, move and syncModel treat only rows from this index on as
     * user rows.
     */
    private int firstRow;
    /**
     * Chooses which session list backs the table (favoriteMeasures2 when true, favoriteMeasures
     * otherwise), hides the HTTP POST button and starts the tab with Hide Zeros on.
     */
    public boolean favoritesMode = false;

    private static String[] defaultFavoriteNames = new String[] { "Select Measurements" };
    /**
     * One model shared by every tab, holding keys the user pinned; addToQuickListButton appends to
     * it and openQuickListButton adds its rows to a table, and each of them saves only when the
     * row count changed.
     */
    static final QuickListModel<MeasurementKey> favoritesTableModel = new QuickListModel<MeasurementKey>(defaultFavoriteNames, "MFavorites")
    {
        // Every column of a row shows the key's toString text.
        @Override
        public final Object getValueAt(int row, int col) { return items.get(row).toString(); }
        // Serializes all items through FavoritesCodec under the name favorites; fromText reads the
        // same form back.
        @Override
        public final String toText() {
            StringBuilder sb = new StringBuilder();
            new FavoritesCodec().encode("favorites", sb, items);
            return sb.toString();
        }
        // Decodes into a scratch list first, so a non-null result from FavoritesCodec leaves the
        // current items untouched and is handed back to the caller. A null result replaces all
        // items and notifies listeners.
        @Override
        public final String fromText(final String s) {
            ArrayList<MeasurementKey> newItems = new ArrayList<>();
            String r = new FavoritesCodec().decode(TextEncoder.getInstance().decode(s), newItems);
            if (r == null) {
                items.clear();
                items.addAll(newItems);
                fireTableDataChanged();
            }
            return r;
        }
    };

    /**
     * Rows that always lead the table, ahead of the session list; refreshValues can later remove
     * TRENDS or reinsert it at lastDefaultIndex.
     */
    private static final MeasurementKey[] defaultKeys = new MeasurementKey[] {
            MeasurementKey.INTERVAL, MeasurementKey.ELAPSED_TIME, MeasurementKey.TRENDS,
    };
    // index of the optional trends row among the default rows
    private static final int lastDefaultIndex = defaultKeys.length - 1;
    /**
     * Becomes true the first time the filter runs while the session's selected index is not 1, and
     * nothing in this class resets it; before that, the filter shows every row while the index is
     * 1.
     */
    private boolean hasStartedOnce = false;

    /**
     * Used only to apply hideZerosFilter; no sort keys are set in this class, so view order
     * follows model order and convertRowIndexToModel maps past hidden rows.
     */
    private final TableRowSorter<TableUtil.GenericTableModel> sorter;

    /**
     * Keeps a row when its column-0 entry (the value shown in model column 5) reports hasValue.
     * Until hasStartedOnce flips and while the session index is 1 it keeps all rows. Any
     * exception, such as a null entry, also keeps the row.
     */
    private final RowFilter<TableUtil.GenericTableModel, Integer> hideZerosFilter = new RowFilter<TableUtil.GenericTableModel, Integer>()
    {
        @Override
        public final boolean include(final Entry<? extends TableUtil.GenericTableModel, ? extends Integer> entry)
        {
            try
            {
                if (!hasStartedOnce && controller.session.getSelectedIndex() == 1)
                    return true;
                else if (hasStartedOnce == false && controller.session.getSelectedIndex() != 1)
                    hasStartedOnce = true;
                // The entry identifier is the model row index, which lines up with entries[0].
                int rowno = entry.getIdentifier();

                return entries[0].get(rowno).hasValue();
            }
            catch (Exception ex)
            {
                return true;
            }
        }
    };
    /**
     * JTable whose rows list holds the MeasurementKey of each model row, in the same order as the
     * model and the tab's parallel entries lists, plus a per-key choice of unit scaling.
     */
    final class ReportTable extends JTable
    {
        /**
         * The same list object the tab passes in, so the tab's add, remove and move steps update
         * it directly.
         */
        final List<MeasurementKey> rows;
        private Vector headers;
        /**
         * Largest preferred width given to column 0 so far; it only grows.
         */
        private int maxWidth = 0;
        /**
         * Maps keyOf strings to the Bits/Sec scaling picked in the context menu (1 KBits, 2 MBits,
         * 3 GBits); no entry means plain Bits/Sec. The refresh methods pass the stored number to
         * MeasurementEntry.setAxis.
         */
        final HashMap columnByKey = new HashMap();
        private TableUtil.GenericTableModel model;

        /**
         * Builds the map key from field values rather than the key instance, so two key objects
         * with the same group, name, unit and qualifier share one scaling choice.
         */
        static String keyOf(MeasurementKey key)
        {
            // Unique per measurement group, name, unit and qualifier
            return key.group() + "_" + key.name() + "_" +
                   key.unit() + "_" + key.qualifier();
        }

        /**
         * Returns null when no scaling was chosen for this key.
         */
        public final Integer columnFor(MeasurementKey key)
        {
            return ((Integer) columnByKey.get(ReportTable.keyOf(key)));
        }
        public final void putColumn(MeasurementKey key, int col)
        {
            columnByKey.put(ReportTable.keyOf(key), col);
        }
        public final void clearColumn(MeasurementKey key)
        {
            columnByKey.remove(ReportTable.keyOf(key));
        }

        /**
         * Installs the DAClosure model built from headers, styles the columns and adds one model
         * row per key, with the key in column 0 and empty text elsewhere. Any exception is printed
         * and logged, leaving the table partly built.
         */
        public ReportTable(List<MeasurementKey> rows2, Vector headers)
        {
            rows = rows2;
            try
            {
                this.headers = headers;
                model = new DAClosure(this, this.headers, 0, CustomReportTab.this);

                setModel(model);
                getTableHeader().setEnabled(false);
                getTableHeader().setReorderingAllowed(false);
                ReportTable.this.setColumnSelectionAllowed(false);
                ReportTable.this.setRowSelectionAllowed(true);

                // Column 0 holds the key names; model column 5 holds the values that setCell
                // writes for entries slot 0, so it is styled apart from columns 1 to 4.
                TableColumn cn = ReportTable.this.getColumnModel().getColumn(0);
                DefaultTableCellRenderer cellRen = new DefaultTableCellRenderer();
                cellRen.setBackground(Color.lightGray);
                cn.setCellRenderer(cellRen);

                // Needs the model to have at least six columns; otherwise getColumn throws and the
                // catch skips the rest of setup.
                cn = ReportTable.this.getColumnModel().getColumn(5);
                cellRen = new DefaultTableCellRenderer();
                cellRen.setBackground(Color.white);
                cn.setCellRenderer(cellRen);
                // Styles columns 1 through headers.size() - 2 and leaves the last header's column
                // on the default renderer; column 5 is set to white again inside the loop. For
                // example, with 7 headers columns 1 to 5 are styled and column 6 is not.
                for (int i = 1; i < headers.size() - 1; ++i)
                {
                    cn = ReportTable.this.getColumnModel().getColumn(i);
                    if (i == 5)
                    {
                        cellRen = new DefaultTableCellRenderer();
                        cellRen.setBackground(Color.white);
                        cn.setCellRenderer(cellRen);
                    }
                    else
                    {
                        cellRen = new DefaultTableCellRenderer();
                        cellRen.setBackground(new Color(220, 220, 220));
                        cn.setCellRenderer(cellRen);
                    }
                }
                TableUtil.GenericTableModel tmodel = (TableUtil.GenericTableModel) ReportTable.this.getModel();
                for (MeasurementKey mk : rows)
                {
                    Vector v = new Vector();
                    v.add(mk);
                    v.add("");
                    v.add("");
                    v.add("");
                    v.add("");
                    v.add("");
                    tmodel.addRow(v);
                    // Blanks every column from 1 on, which also covers any model columns past the
                    // six values in the vector.
                    for (int i = 1; i < tmodel.getColumnCount(); ++i)
                    {
                        tmodel.setValueAt("", tmodel.getRowCount() - 1, i);
                    }
                    // About six pixels per character of the key text; a 20-character key asks for
                    // 120.
                    adjustWidth(mk.toString().length() * 6);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                AppLogger.getInstance().error("Exception occurred in MyTable: " + ex.toString());
            }
        }

        /**
         * Maps an entries index to a model column: 0 goes to model column 5, 1 to 4 go to the same
         * model column, and 5 or more are ignored. Row is a model index; a failing setValueAt
         * prints the arguments to standard output instead of throwing.
         */
        final void setCell(int row, int column, String value)
        {
            TableUtil.GenericTableModel tmodel = (TableUtil.GenericTableModel) ReportTable.this.getModel();
            try
            {
                if (column == 0)
                {
                    tmodel.setValueAt(value, row, 5);
                }
                else
                {
                    if (column < 5)
                    {
                        tmodel.setValueAt(value, row, column);
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println("setValueAt: row" + row + " ,cloumn" + column + " ,value: " + value);
            }
        }
        /**
         * Appends the key to rows and an empty row to the model, or returns false with no change
         * when rows already holds an equal key. It does not touch the tab's entries lists; callers
         * add those slots themselves.
         */
        final boolean addRow(MeasurementKey mk)
        {
            if (rows.contains(mk))
            {
                return false;
            }
            rows.add(mk);
            TableUtil.GenericTableModel tmodel = (TableUtil.GenericTableModel) this.getModel();
            Vector v = new Vector();
            v.add(mk);
            v.add("");
            v.add("");
            v.add("");
            v.add("");
            v.add("");
            tmodel.addRow(v);
            adjustWidth(mk.toString().length() * 6);
            return true;
        }

        /**
         * Widens column 0 only when the requested width is at least the largest so far, so
         * removing rows does not narrow it.
         */
        private final void adjustWidth(int length)
        {
            if (length >= maxWidth)
            {
                TableColumn cln = ReportTable.this.getColumnModel().getColumn(0);
                maxWidth = length;
                cln.setPreferredWidth(maxWidth);
            }
        }
    }

    private final ReportTable table;

    private final SSEJScrollPane scrollPane = new SSEJScrollPane();

    private final BorderLayout borderLayout = new BorderLayout();
    private JToolBar toolBar = new JToolBar();
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    private JButton upButton = new JButton();
    private JButton downButton = new JButton();

    private final JButton openQuickListButton = new JButton();
    private final JButton addToQuickListButton = new JButton();

    private final Component fixedStrut = Box.createHorizontalStrut(100);
    private final Component horizontalGlue = Box.createHorizontalGlue();
    private final Component glue = Box.createGlue();

    private final JLabel intervalLabel = new JLabel();
    private final JLabel currentIntervalLabel = new JLabel();
    private final JLabel ofLabel = new JLabel();
    private final JLabel intervalCountLabel = new JLabel();
    private final Component smallStrut = Box.createHorizontalStrut(3);
    private final Component wideStrut = Box.createHorizontalStrut(11);

    private final JButton firstButton = new JButton();
    private final JButton prevButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JButton lastButton = new JButton();

    private final JLabel goToLabel = new JLabel();
    private final LongTextField intervalField = new LongTextField(4, false);
    private final JButton goButton = new JButton();

    /**
     * Enabled whenever table.rows is non-empty, which the fixed rows already make true; hidden in
     * favorites mode.
     */
    private final JButton httpPostButton = new JButton("HTTP POST...");
    /**
     * Switches the sorter between hideZerosFilter and no filter; while it is selected,
     * valueChanged disables remove, up and down.
     */
    private final JCheckBox hideZerosCheck = new JCheckBox("Hide Zeros");

    /**
     * Registers this tab with the controller as a plain or favorite tab, then builds the table
     * from the fixed keys followed by a copy of the matching session list. The session list itself
     * is rewritten later, by syncModel.
     */
    CustomReportTab(ReportController mgr, boolean isFavorite)
    {
        this.controller = mgr;
        this.favoritesMode = isFavorite;

        List<MeasurementKey> mlist;
        if (favoritesMode)
        {
            controller.registerFavoriteTab(this);
            httpPostButton.setVisible(false);
            mlist =  controller.session.favoriteMeasures2;
        }
        else
        {
            controller.registerTab(this);
            mlist =  controller.session.favoriteMeasures;
        }

        // A copy, so table edits reach the session list only when syncModel writes the user rows
        // back.
        List<MeasurementKey> mlist2 = new ArrayList<>(mlist);
        mlist2.addAll(0, Arrays.asList(defaultKeys));

        // Always defaultKeys.length, which is 3, whatever the session list holds: for 4 session
        // keys mlist2 has 7 rows and firstRow is 3.
        firstRow = mlist2.size() - mlist.size();
        table = new ReportTable(mlist2, controller.headers);
        // The sorter wraps the model created inside ReportTable, so the table must be built first.
        sorter = new TableRowSorter<>((TableUtil.GenericTableModel) table.getModel());

        table.setRowSorter(sorter);

        // Creates each parallel list on the first row, then appends one null entry and one TRUE
        // flag per row per column, so every list starts with table.rows.size() slots.
        for (MeasurementKey mi : mlist2)
        {
            for (int i = 0; i < entries.length; ++i)
            {
                if (entries[i] == null)
                {
                    entries[i] = new ArrayList<>();
                    foundInTest[i] = new ArrayList<>();
                }
                entries[i].add(null);
                foundInTest[i].add(Boolean.TRUE);
            }
        }
        try
        {
            scrollPane.setViewportView(table);

            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            this.setLayout(borderLayout);

            add(scrollPane, BorderLayout.CENTER);

            StyleUtil.Apply(currentIntervalLabel);
            StyleUtil.Apply(goToLabel);
            StyleUtil.Apply(intervalLabel);
            StyleUtil.Apply(ofLabel);
            StyleUtil.Apply(intervalCountLabel);
            StyleUtil.Apply(goButton);
            StyleUtil.Apply(httpPostButton);
            StyleUtil.Apply(hideZerosCheck);

            add(toolBar, BorderLayout.NORTH);
            toolBar.setLayout(new GapFlowLayout(FlowLayout.LEFT, 1, 1));
            toolBar.setSize(new Dimension(300, 1));

            toolBar.add(new JLabel("  "));
            toolBar.add(addButton);
            toolBar.add(removeButton);
            toolBar.add(new JLabel("  "));
            toolBar.add(upButton);
            toolBar.add(downButton);
            toolBar.add(new JLabel("  "));
            toolBar.add(addToQuickListButton);
            toolBar.add(openQuickListButton);
            toolBar.add(fixedStrut);
            toolBar.add(horizontalGlue);

            toolBar.add(firstButton);
            toolBar.add(prevButton);
            toolBar.add(intervalLabel);
            toolBar.add(currentIntervalLabel);
            toolBar.add(ofLabel);
            toolBar.add(intervalCountLabel);
            toolBar.add(smallStrut);
            toolBar.add(nextButton);
            toolBar.add(lastButton);
            toolBar.add(wideStrut);

            toolBar.add(goToLabel);
            toolBar.add(intervalField);
            toolBar.add(goButton);

            toolBar.add(Box.createHorizontalStrut(5));
            toolBar.add(httpPostButton);

            toolBar.add(hideZerosCheck);

            toolBar.add(glue);
            toolBar.setFloatable(false);

            StyleUtil.Apply(addButton);
            StyleUtil.Apply(removeButton);
            StyleUtil.Apply(upButton);
            StyleUtil.Apply(downButton);
            StyleUtil.Apply(addToQuickListButton);
            StyleUtil.Apply(openQuickListButton);

            addButton.setMargin(new Insets(2, 0, 2, 0));
            removeButton.setMargin(new Insets(2, 0, 2, 0));
            upButton.setMargin(new Insets(2, 0, 2, 0));
            downButton.setMargin(new Insets(2, 0, 2, 0));

            addButton.setIcon(Icons.NEW_ICON_16);
            removeButton.setIcon(Icons.REMOVE_ICON_16);
            upButton.setIcon(Icons.UP_ICON_16);
            downButton.setIcon(Icons.DOWN_ICON_16);

            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            upButton.addActionListener(this);
            downButton.addActionListener(this);

            addButton.setMnemonic(KeyEvent.VK_A);
            removeButton.setMnemonic(KeyEvent.VK_DELETE);
            upButton.setMnemonic(KeyEvent.VK_UP);
            downButton.setMnemonic(KeyEvent.VK_DOWN);

            addButton.setEnabled(false);
            removeButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
            addToQuickListButton.setEnabled(false);

            firstButton.setEnabled(false);
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
            prevButton.setEnabled(false);
            goButton.setEnabled(false);
            intervalField.setEnabled(false);
            httpPostButton.setEnabled(false);

            addButton.setToolTipText("Add a measurement (Alt-A)");
            removeButton.setToolTipText("Remove selected measurement(s) (Alt-Delete). Only allowed when \"Hide Zeros\" is unchecked.");
            upButton.setToolTipText("Move selected measurement(s) up (Alt-Up). Only allowed when \"Hide Zeros\" is unchecked.");
            downButton.setToolTipText("Move selected measurement(s) down (Alt-Down).Only allowed when \"Hide Zeros\" is unchecked.");

            firstButton.setIcon(Icons.LEFT_END_ICON_16);
            firstButton.setHorizontalTextPosition(SwingConstants.LEFT);
            firstButton.setMaximumSize(new Dimension(250, 20));
            prevButton.setIcon(Icons.LEFT_ICON_16);

            intervalLabel.setText(" Interval ");
            currentIntervalLabel.setText("  0");
            ofLabel.setText(" of ");
            intervalCountLabel.setText("   0 ");

            lastButton.setIcon(Icons.RIGHT_END_ICON_16);
            lastButton.setMaximumSize(new Dimension(250, 20));
            nextButton.setIcon(Icons.RIGHT_ICON_16);

            goToLabel.setText("Go to interval ");
            intervalField.setPreferredSize(new Dimension(50, 20));
            intervalField.setColumns(4);
            goButton.setText("Go");
            goButton.setMaximumSize(new Dimension(250, 20));
            httpPostButton.setPreferredSize(new Dimension(100, 20));
            hideZerosCheck.setPreferredSize(new Dimension(100, 20));

            firstButton.setToolTipText("Display first intervals");
            prevButton.setToolTipText("Display older intervals");
            nextButton.setToolTipText("Display newer intervals");
            lastButton.setToolTipText("Display most recent intervals");

            goButton.setToolTipText("Goto specific interval");
            intervalField.setToolTipText("Enter specific interval to display");
            httpPostButton.setToolTipText(Strings.InHtml("Configure an HTTP POST of Favorite Measurements as JSON, send on each interval<br/>Example JSON: <br/>" +
                                                  "    {<br/>    \"_target_\": \"target from configuration\",<br/>" +
                                                  "      \"_test_\": \"name of the test session\",<br/>" +
                                                  "      \"_run_\": \"2020\\/11\\/04 16:14:44__RID-1\",<br/>" +
                                                  "      \"_interval_\": 44,<br/>" +
                                                  "      \"_elapsedTime_\": 220,<br/>" +
                                                  "      \"_actualTime_\": 1604528391188,<br/>" +
                                                  "      \"_iteration_\": 1,<br/>" +
                                                  "      \"L5-7 Client|Advanced::Sess_0::Command Transaction Count\": \"164\",<br/>" +
                                                  "      \"L5-7 Client|Advanced::Command Transaction Count\": \"490\",<br/>" +
                                                  "      \"L3 Client::Total Bytes Sent\": \"1301470\",<br/>" +
                                                  "      \"L3 Server::Total Bytes Received\": \"1301470\",<br/>" +
                                                  "      \"L3 Server::Total Bytes Sent\": \"16968214\",<br/>" +
                                                  "      \"L3 Client::Total Bytes Received\": \"16968214\"<br/> }"));
            hideZerosCheck.setToolTipText(Strings.InHtml("Hide measurements that have not been reported as a non-zero value yet."));

            firstButton.addActionListener(this);
            prevButton.addActionListener(this);
            lastButton.addActionListener(this);
            nextButton.addActionListener(this);
            intervalField.addActionListener(this);
            goButton.addActionListener(this);
            httpPostButton.addActionListener(this);
            hideZerosCheck.addActionListener(this);

            // Favorites tabs start filtered, so rows with no value in the value column are hidden
            // once the filter stops showing everything.
            if (favoritesMode)
            {
                hideZerosCheck.setSelected(true);
                sorter.setRowFilter(hideZerosFilter);
            }

            addToQuickListButton.setMargin(new Insets(2, 0, 2, 0));
            addToQuickListButton.setIcon(Icons.QUICKLIST_ADD_16);
            addToQuickListButton.addActionListener(this);
            addToQuickListButton.setToolTipText("Add to QuickList (Alt-I)");
            addToQuickListButton.setMnemonic(KeyEvent.VK_I);

            openQuickListButton.setMargin(new Insets(2, 0, 2, 0));
            openQuickListButton.setIcon(Icons.QUICKLIST_VIEW_16);
            openQuickListButton.setMnemonic(KeyEvent.VK_Q);
            openQuickListButton.addActionListener(this);
            openQuickListButton.setToolTipText("Open QuickList (Alt-Q)");

            // Selection changes drive button enabling through valueChanged.
            table.getSelectionModel().addListSelectionListener(this);
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public final void mousePressed(MouseEvent e)
                {
                    // A right-click first selects the row under the pointer, so that
                    // populateContextMenu reads it through getSelectedRow; the menu shows only
                    // when that method returns true.
                    if(e.getButton() == MouseEvent.BUTTON3)
                    {
                        int rowNum = table.rowAtPoint(new Point(e.getX(), e.getY()));
                        table.changeSelection(rowNum, 1, false, false);
                        JPopupMenu m = new JPopupMenu();
                        boolean showMenu = populateContextMenu(m);
                        if(showMenu)
                            m.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });

            // The 200-row cap is checked again after every add and remove and in valueChanged; the
            // QuickList onSelect handler stops adding at 200.
            addButton.setEnabled(table.rows.size() < 200);
            httpPostButton.setEnabled(table.rows.size() > 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            AppLogger.getInstance().error("Exception occurred in CustomReportTab: " + ex.toString());
        }
    }

    /**
     * Debug text listing the parallel lists, the row offset, the filter state and the main
     * collaborators.
     */
    @Override
    public final String toString()
    {
        return "CustomReportTab [entries=" + Arrays.toString(entries) + ", foundInTest=" + Arrays.toString(foundInTest)
                + ", myMgr=" + controller + ", firstRow=" + firstRow + ", isFavorite2=" + favoritesMode
                + ", hasStartedOnce=" + hasStartedOnce + ", sorter=" + sorter + ", filter=" + hideZerosFilter
                + ", scrollPane=" + scrollPane + ", table=" + table + "]";
    }

    /**
     * Dispatches on the event source. The same method also handles events whose source is
     * controller.session, which carry a delete or refresh command.
     */
    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        final Object src = ae.getSource();
        if (src == addButton)
        {
            int addedRow = addMeasurement(AddMeasurementPanel.showDialog(this, controller.session));
            if (addedRow >= 0)
                table.setRowSelectionInterval(addedRow, addedRow);
        }
        else if (src == removeButton)
        {
            // These are view indexes used without conversion; remove is enabled only with Hide
            // Zeros unchecked, when the sorter has no filter and view and model indexes match.
            int[] selRows = table.getSelectedRows();
            int skip = 0;
            for (int dr : selRows)
            {
                // Fixed rows are deselected here so that DeleteSelectedRows below leaves them in
                // the model.
                if (dr < firstRow)
                {
                    table.getSelectionModel().removeSelectionInterval(dr, dr);
                    skip++;
                }
            }
            int[] tmp = selRows;
            // getSelectedRows is ascending, so the fixed rows are the first skip entries and
            // copying from index skip keeps only user rows. For example, with firstRow 3 and
            // selection {1, 4, 5}, skip is 1 and {4, 5} remain.
            if(skip > 0)
            {
                selRows = new int[tmp.length - skip];
                System.arraycopy(tmp, skip, selRows, 0, selRows.length);
            }
            // The same indexes are removed from rows and from every parallel list before the model
            // loses the rows, which keeps them all aligned.
            TableUtil.DeleteRows(selRows, table.rows);
            for (int i = 0; i < entries.length; ++i)
            {
                TableUtil.DeleteRows(selRows, entries[i]);
                TableUtil.DeleteRows(selRows, foundInTest[i]);
            }
            TableUtil.DeleteSelectedRows(table);
            ClientLog.log("CRT.removed " + selRows.length + " rows");
            // Writes the remaining user rows back to the session list, then rechecks the 200-row
            // cap for add.
            syncModel();
            addButton.setEnabled(table.rows.size() < 200);
        }
        else if (src == upButton)
        {
            // Moves the same model indexes in rows, in every parallel list and in the model, then
            // reselects them at their new positions.
            int[] selRows = selectedRows();
            TableUtil.MoveUp(selRows, table.rows);
            for (int i = 0; i < entries.length; ++i)
            {
                TableUtil.MoveUp(selRows, entries[i]);
                TableUtil.MoveUp(selRows, foundInTest[i]);
            }
            TableUtil.MoveUp(selRows, (TableUtil.GenericTableModel) table.getModel());
            TableUtil.UpdateSelectedRows(selRows, table.getSelectionModel());
            syncModel();
        }
        else if (src == downButton)
        {
            int[] selRows = selectedRows();
            TableUtil.MoveDown(selRows, table.rows);
            for (int i = 0; i < entries.length; ++i)
            {
                TableUtil.MoveDown(selRows, entries[i]);
                TableUtil.MoveDown(selRows, foundInTest[i]);
            }
            TableUtil.MoveDown(selRows, (TableUtil.GenericTableModel) table.getModel());
            TableUtil.UpdateSelectedRows(selRows, table.getSelectionModel());
            syncModel();
        }
        else if (src == intervalField || src == goButton)
        {
            try
            {
                // commitEdit turns the typed text into the field's value before getLong reads it;
                // any exception from these steps or from gotoInterval shows the error dialog.
                intervalField.commitEdit();
                controller.gotoInterval(intervalField.getLong().intValue());
            }
            catch (Exception ex)
            {
                Dialogs.ShowErrorDialog(this, "Invalid interval entered");
            }
        }
        else if (src == httpPostButton)
        {
            ClientLog.log("CRT.HttpPostInfo editing");
            JLabel u = new JLabel("HTTP POST URL");
            JLabel tg = new JLabel("JSON Target");
            JLabel un = new JLabel("BASIC AUTH Username");
            JLabel pw = new JLabel("BASIC AUTH Password");
            // Each RegExTextField gets a character-class pattern and a maximum length (256, 256
            // and 64); the password field is a plain JPasswordField.
            RegExTextField urlfld = new RegExTextField("[a-zA-Z0-9._?~#\\-/:]", 256);
            RegExTextField tgfld = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 256);
            RegExTextField unfld = new RegExTextField("[\\x20-\\x7E]", 64);
            JPasswordField pwfld = new JPasswordField();
            JPanel tmp = new JPanel(new BorderLayout());
            JPanel ctn = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
            ctn.setPreferredSize(new Dimension(400, 105));
            ctn.setMaximumSize(new Dimension(400, 105));
            ctn.add(u);
            ctn.add(urlfld);
            ctn.add(tg);
            ctn.add(tgfld);
            ctn.add(un);
            ctn.add(unfld);
            ctn.add(pw);
            ctn.add(pwfld);
            StyleUtil.Apply(u);
            StyleUtil.Apply(tg);
            StyleUtil.Apply(un);
            StyleUtil.Apply(pw);
            StyleUtil.Apply(urlfld);
            StyleUtil.Apply(tgfld);
            StyleUtil.Apply(urlfld);
            StyleUtil.Apply(tgfld);
            StyleUtil.Apply(unfld);
            StyleUtil.Apply(pwfld);
            u.setPreferredSize(new Dimension(100, 20));
            tg.setPreferredSize(new Dimension(100, 20));
            un.setPreferredSize(new Dimension(150, 20));
            pw.setPreferredSize(new Dimension(150, 20));
            urlfld.setPreferredSize(new Dimension(295, 20));
            tgfld.setPreferredSize(new Dimension(295, 20));
            unfld.setPreferredSize(new Dimension(200, 20));
            pwfld.setPreferredSize(new Dimension(200, 20));
            // The fields start from the session's current validationConfig values.
            urlfld.setValue(controller.session.validationConfig.url);
            tgfld.setValue(controller.session.validationConfig.target);
            unfld.setValue(controller.session.validationConfig.username);
            pwfld.setText(controller.session.validationConfig.password);
            urlfld.setToolTipText("Fill out URL to POST too, must be http or https, empty URL disables the feature");
            tgfld.setToolTipText("Fill out the value for Target attribute, required field");
            unfld.setToolTipText("Fill out username for HTTP Basic Authorization, leave empty for no Auth");
            pwfld.setToolTipText("Fill out password, required when username is used");
            tmp.add(ctn, BorderLayout.WEST);

            // newInfo is handed to DClosure5 together with the four fields, and it is read below
            // only after OK.
            final HttpPostConfig newInfo = new HttpPostConfig();
            Boolean ok = Dialogs.ShowOkCancelInput(this, tmp, "Configure HTTP POST Output",
                    new DClosure5(this, urlfld, tgfld, unfld, newInfo, pwfld), new DClosure6(this));

            // Anything other than Boolean.TRUE, including null, is treated as cancel.
            if (Boolean.TRUE != ok)
            {
                ClientLog.log("CRT.HttpPostInfo canceled");
                return;
            }
            // Changes are kept only while the session's selected index is 1; at any other index
            // the dialog result is dropped after a warning.
            if (controller.session.getSelectedIndex() != 1)
            {
                Dialogs.ShowWarningDialog(this, "Changes will not be saved, make changes when test is completed");
            }
            else
            {
                // A null result from validate lets the values through; any other result only logs
                // the failure.
                if (null == newInfo.validate())
                {
                    ClientLog.log("CRT.HttpPostInfo updated");
                    HttpPostConfig current = controller.session.validationConfig;
                    // The session is marked modified when any of the four fields differs from the
                    // current config; assign runs either way.
                    if (!current.url.equals(newInfo.url) || !current.target.equals(newInfo.target)
                            || !current.username.equals(newInfo.username) || !current.password.equals(newInfo.password))
                    {
                        controller.session.modified = true;
                    }
                    controller.session.validationConfig.assign(newInfo);
                }
                else
                {
                    ClientLog.log("CRT.HttpPostInfo failed update");
                }
            }
        }
        else if (src == firstButton)
        {
            controller.firstInterval();
        }
        else if (src == lastButton)
        {
            controller.lastInterval();
        }
        else if (src == nextButton)
        {
            controller.newerIntervals();
        }
        else if (src == prevButton)
        {
            controller.olderIntervals();
        }
        else if (src == addToQuickListButton)
        {
            // Adds the key of each selected user row, skipping any already in the shared list, and
            // saves only when at least one was added; selectedRows gives model indexes, so
            // table.rows.get works while rows are filtered.
            final int startSize = favoritesTableModel.getRowCount();
            int[] selRows = selectedRows();
            for (int i = 0; i < selRows.length; ++i)
            {
                if(!favoritesTableModel.getDataVector().contains(table.rows.get(selRows[i])))
                    favoritesTableModel.add(table.rows.get(selRows[i]).copy());
            }
            if(startSize < favoritesTableModel.getRowCount())
                favoritesTableModel.save(); // Only save if model changed
        }
        else if (src == openQuickListButton)
        {
            final int startSize = favoritesTableModel.getRowCount();
            QuickListDialog.Options options = new QuickListDialog.Options();
            options.parent = MainMenu.getMainMenu();
            options.owner = this;
            options.model = CustomReportTab.favoritesTableModel;
            options.title = "Favorite Measurements QuickList";
            // onSelect adds each chosen key through addMeasurement, which ignores keys already in
            // the table, and stops once the table reports 200 rows, returning true in that case;
            // it then scrolls toward the last row.
            QuickListDialog.show(options, new QuickListDialog.Listener()
            {
                @Override
                public final boolean onSelect(int[] rows)
                {
                    boolean limitExceeded = false;
                    if (rows != null)
                    {
                        table.getRowCount();
                        for (int i = 0; i < rows.length; ++i)
                        {
                            if (table.getRowCount() >= 200)
                            {
                                limitExceeded = true;
                                break;
                            }
                            addMeasurement(CustomReportTab.favoritesTableModel.get(rows[i]).copy());
                        }
                        int endRow = table.getRowCount() - 1;
                        table.scrollRectToVisible(table.getCellRect(endRow, endRow, true));
                    }
                    return limitExceeded;
                }
            });
            // The shared model is saved only when its row count differs from the count before the
            // dialog.
            if(startSize != favoritesTableModel.getRowCount()) // Only save if model changed
                favoritesTableModel.save();
        }
        else if (src == controller.session)
        {
            // Session events use the action command: delete removes one user row and refresh makes
            // the model notify the table.
            List<MeasurementKey> temp = null;
            if(favoritesMode)
                temp = controller.session.favoriteMeasures2;
            else
                temp = controller.session.favoriteMeasures;
            List<MeasurementKey> fMeasures = temp;
            // The event ID carries the index within the session list, so the model row is firstRow
            // + ID, and the row-count check skips the delete when the table has no more rows than
            // that list. For example, firstRow 3 and ID 2 delete model row 5.
            if ("delete".equals(ae.getActionCommand()) && (table.getRowCount() > fMeasures.size()))
            {
                int dr = firstRow + ae.getID();
                int[] delrow = new int[] { dr };
                TableUtil.DeleteRows(delrow, table.rows);
                for (int x = 0; x < entries.length; ++x)
                {
                    TableUtil.DeleteRows(delrow, entries[x]);
                    TableUtil.DeleteRows(delrow, foundInTest[x]);
                }
                // Selecting the row lets DeleteSelectedRows remove it from the model after it has
                // left the parallel lists.
                table.setRowSelectionInterval(delrow[0], delrow[0]);
                TableUtil.DeleteSelectedRows(table);
                ClientLog.log("CRT.auto-removed row " + delrow[0]);
            }
            else if ("refresh".equals(ae.getActionCommand()))
            {
                ((TableUtil.GenericTableModel) table.getModel()).fireTableDataChanged();
            }
        }
        else if (src == hideZerosCheck)
        {

            // Firing a data change makes the table re-read its cells under the new filter.
            if (hideZerosCheck.isSelected() == false)
                sorter.setRowFilter(null);
            else
                sorter.setRowFilter(hideZerosFilter);
            ((TableUtil.GenericTableModel) table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Clears every value slot and cell, adds or removes the TRENDS fixed row to match whether the
     * series has a TRENDS entry, recomputes firstRow, then looks up fresh entries and values for
     * the user rows. Fixed rows above firstRow stay blank here; refreshAll fills all rows.
     */
    final void refreshValues()
    {
        List<MeasurementKey> temp = null;
       if(favoritesMode)
        {
            httpPostButton.setVisible(false);
            temp = controller.session.favoriteMeasures2;
        }
        else
            temp = controller.session.favoriteMeasures;
        List<MeasurementKey> fMeasures = temp;
        // Resetting foundInTest to TRUE lets later refreshes retry lookups that failed before.
        for (int col = 0; col < entries.length; ++col)
        {
            for (int row = 0; row < entries[col].size(); ++row)
            {
                entries[col].set(row, null);
                foundInTest[col].set(row, Boolean.TRUE);
                table.setCell(row, col, "");
            }
        }
        addButton.setEnabled(table.rows.size() < 200);
        ChartSeries series = controller.series;
        if (series != null)
        {
            MeasurementEntry trends = series.entryFor(MeasurementKey.TRENDS, 0);
            if (trends != null)
            {
                // Inserts TRENDS at index 2 in rows, the model and every parallel list together,
                // and only when it is not already there.
                if (table.rows.size() <= lastDefaultIndex || table.rows.get(lastDefaultIndex) != MeasurementKey.TRENDS)
                {
                    table.rows.add(lastDefaultIndex, MeasurementKey.TRENDS);
                    ((TableUtil.GenericTableModel) table.getModel()).insertRow(lastDefaultIndex, new Vector(Arrays.asList(MeasurementKey.TRENDS, "", "", "", "", "")));
                    for (int col = 0; col < entries.length; ++col)
                    {
                        entries[col].add(lastDefaultIndex, null);
                        foundInTest[col].add(lastDefaultIndex, Boolean.TRUE);
                    }
                    table.validate();
                }
            }
            else
            {
                if (table.rows.size() > lastDefaultIndex && table.rows.get(lastDefaultIndex) == MeasurementKey.TRENDS)
                {
                    // Index 2 here is lastDefaultIndex, the TRENDS slot, removed from rows and
                    // every parallel list before the model row goes.
                    int[] delrow = new int[] { 2 };
                    TableUtil.DeleteRows(delrow, table.rows);
                    for (int x = 0; x < entries.length; ++x)
                    {
                        TableUtil.DeleteRows(delrow, entries[x]);
                        TableUtil.DeleteRows(delrow, foundInTest[x]);
                    }
                    ((TableUtil.GenericTableModel) table.getModel()).removeRow(lastDefaultIndex);
                }
            }
            // firstRow follows the trends row: with 4 session keys it is 7 - 4 = 3 while TRENDS is
            // shown and 6 - 4 = 2 when it is not. With no series it keeps its previous value.
            firstRow = table.rows.size() - fMeasures.size();
        }
        for (int row = firstRow; row < table.rows.size(); ++row)
        {
            MeasurementKey mk = table.rows.get(row);
            if (mk == null)
            {
                continue;
            }
            for (int col = 0; col < entries.length; ++col)
            {
                // Offset passed to entryFor: entries slot 0 reads offset 0 and slots 1 to 4 read
                // offsets 3 to 6.
                int o = (col == 0) ? 0 : col + 2;
                try
                {
                    MeasurementEntry me = series.entryFor(mk, o);
                    if (null != me)
                    {
                        me.setUnit(mk.unit());
                        // The axis is the Bits/Sec scaling chosen in the context menu, or 0 when
                        // none was chosen.
                        Integer columnNo = table.columnFor(mk);
                        if (columnNo != null)
                        {
                            me.setAxis(columnNo);
                        }
                        else
                        {
                            me.setAxis(0);
                        }
                        entries[col].set(row, me);
                    }
                    else
                    {
                        entries[col].set(row, null);
                    }
                }
                catch (Exception ex)
                {
                    // A failed lookup disables the row in every column, not just this one.
                    ClientLog.log("CRT.updateDisplay failed to get " + mk + ", disabling");
                    for (int i = 0; i < foundInTest.length; ++i)
                    {
                        foundInTest[i].set(row, false);
                    }
                }
            }
            try
            {
                // A status of -2 or below means the subtotal is not reported yet and the row stays
                // blank; other values, -1 included, are passed to valueAt as the subtotal index.
                int subidx = series.findSubtotalStatus(mk.subtotalName());
                if (subidx <= -2) // subtotal not reported yet
                {
                }
                else // subtotal reported
                {
                    for (int col = 0; col < entries.length; ++col)
                    {
                        MeasurementEntry me = entries[col].get(row);
                        if (null != me)
                        {
                            String val = me.valueAt(subidx);
                            table.setCell(row, col, val);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ClientLog.log("CRT.updateDisplay failed to get Subtotal " + mk);
            }
        }
    }
    
    /**
     * Model indexes of the selected rows, dropping up to two leading ones that lie above firstRow;
     * relies on the selection being ascending, which the filter (no sorting) keeps.
     */
    private int[] selectedRows()
    {
        int[] selRows = table.getSelectedRows();
        // Converting through the sorter gives model indexes, which address table.rows and the
        // parallel lists even while Hide Zeros hides rows.
        for (int i = 0; i < selRows.length; ++i)
            selRows[i] = table.convertRowIndexToModel(selRows[i]);
        if(selRows.length > 0 && selRows[0] < firstRow)
        {
            int[] tmp = new int[selRows.length - 1];
            System.arraycopy(selRows, 1, tmp, 0, tmp.length);
            selRows = tmp;
        }
        if(selRows.length > 0 && selRows[0] < firstRow)
        {
            int[] tmp = new int[selRows.length - 1];
            System.arraycopy(selRows, 1, tmp, 0, tmp.length);
            selRows = tmp;
        }
        return selRows;
    }
    
    /**
     * Replaces the session list that matches favoritesMode with the user rows from firstRow on, so
     * the fixed rows stay out of it; called after each add, remove and move.
     */
    private void syncModel()
    {
        if(favoritesMode)
        {
            controller.session.favoriteMeasures2.clear();
            controller.session.favoriteMeasures2.addAll(table.rows.subList(firstRow, table.rows.size()));
        }
        else
        {
            controller.session.favoriteMeasures.clear();
            controller.session.favoriteMeasures.addAll(table.rows.subList(firstRow, table.rows.size()));
        }
        httpPostButton.setEnabled(table.rows.size() > 0);

    }

    /**
     * Matches by equals through List.contains.
     */
    final boolean contains(MeasurementKey mk)
    {
        return table.rows.contains(mk);
    }

    /**
     * Adds a key as the new last row and returns its model index; null returns -1, and a key
     * already present returns its existing index with no change. Without a series the row gets
     * empty slots for later refreshes to fill; with one, entries and current values are read
     * straight away.
     */
    final int addMeasurement(MeasurementKey mi)
    {
        if(mi == null)
        {
            ClientLog.log("CRT.add " + mi);
            return -1;
        }
        if (contains(mi))
        {
            ClientLog.log("CRT.add exists for " + mi);
            return table.rows.indexOf(mi);
        }
        
        // Null entries marked found let refreshAll and refreshColumn look this row up once a
        // series exists.
        if(controller.series == null)
        {
            for (int x = 0; x < entries.length; ++x)
            {
                entries[x].add(null);
                foundInTest[x].add(Boolean.TRUE);
            }
            ClientLog.log("CRT.add " + mi);
            table.addRow(mi);
            syncModel();
            addButton.setEnabled(table.rows.size() < 200);
            httpPostButton.setEnabled(table.rows.size() > 0);
            return table.rows.size() - 1;
        }
        
        // One lookup per value column, same offset rule as refreshValues; an exception appends
        // an empty slot for that column that is not looked up again.
        for (int x = 0; x < entries.length; ++x)
        {
            int o = (x == 0) ? 0 : x + 2;
            try
            {
                MeasurementEntry me = controller.series.entryFor(mi, o);
                if (null != me)
                {
                    me.setUnit(mi.unit());
                    entries[x].add(me);
                    foundInTest[x].add(Boolean.TRUE);
                }
                else
                {
                    entries[x].add(null);
                    foundInTest[x].add(Boolean.TRUE);
                }
            }
            catch (Exception ex)
            {
                ClientLog.log("CRT.addMeasurement failed to get " + mi);
                entries[x].add(null);
                foundInTest[x].add(Boolean.FALSE);
            }
        }
        ClientLog.log("CRT.add " + mi);
        table.addRow(mi);
        // The new row is the last model row, which matches the slot just appended to each list.
        int row = table.getModel().getRowCount() - 1;
        try
        {
            // A findSubtotal result of 0 or above also stores the subtotal's index on the key. A
            // negative result for a key with a subtotal name leaves the cells blank, while a key
            // with no subtotal name still reads values with that index.
            int subidx = controller.series.findSubtotal(mi.subtotalName());
            if (subidx>=0)
            {
                mi.setIndex(controller.series.subtotalIndexOf(mi.group(), mi.name(),mi.subtotalName()));
            }
            if (subidx < 0 && mi.subtotalName().length() != 0)
            {
                // subtotal not reported yet
            }
            else
            {
                for (int x = 0; x < entries.length; ++x)
                {
                    MeasurementEntry me = (MeasurementEntry) entries[x].get(row);
                    if (null != me)
                    {
                        String val = me.valueAt(subidx);
                        table.setCell(row, x, val);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ClientLog.log("CRT.addMeasurement failed to get Subtotal " + mi);
        }
        // Syncing last means the session list gains the key only after the row and its slots are
        // in place.
        syncModel();
        addButton.setEnabled(table.rows.size() < 200);
        httpPostButton.setEnabled(table.rows.size() > 0);
        return table.rows.size() - 1;
    }

    /**
     * Copies headers from controller.headers into columns 1 to count - 2 at the same index; column
     * 0 and the last column keep their headers.
     */
    final void refreshHeaders()
    {
        TableColumnModel cmod = table.getColumnModel();
        for (int col = 1; col < cmod.getColumnCount() - 1; ++col)
        {
            cmod.getColumn(col).setHeaderValue(controller.headers.get(col));
        }
        table.getTableHeader().validate();
        table.getTableHeader().repaint();
    }

    /** Update the values in the Toolbar based on current mgr data state */
    final void refreshToolbar()
    {
        ChartSeries s = controller.series;
        if (s != null)
        {
            int cntIntervals = s.getIntervalCount();
            int maxIntervals = s.getMaxIntervals();
            // Go is enabled once the series allows at least five intervals and is not disabled
            // again while a series exists. Next and last need a count below the maximum, previous
            // and first need a count of at least five; for example, 3 of 10 enables next and last
            // only.
            if (maxIntervals >= 5)
            {
                intervalField.setEnabled(true);
                goButton.setEnabled(true);
            }
            nextButton.setEnabled(cntIntervals < maxIntervals);
            lastButton.setEnabled(cntIntervals < maxIntervals);
            prevButton.setEnabled(cntIntervals >= 5);
            firstButton.setEnabled(cntIntervals >= 5);
            currentIntervalLabel.setText("  " + cntIntervals);
            intervalCountLabel.setText(" " + maxIntervals);
        }
        else
        {
            intervalField.setEnabled(false);
            goButton.setEnabled(false);
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
            prevButton.setEnabled(false);
            firstButton.setEnabled(false);
            currentIntervalLabel.setText("   0");
            intervalCountLabel.setText("  0");
        }
    }

    /**
     * Refills every row, fixed rows included, while holding the series lock, then refreshes
     * headers and reapplies the filter so hidden rows are re-evaluated. controller.series must not
     * be null, because synchronizing on null throws NullPointerException.
     */
    final void refreshAll()
    {
        ChartSeries series = controller.series;
        synchronized (series)
        {
            for (int row = 0; row < table.rows.size(); ++row)
            {
                MeasurementKey mk = table.rows.get(row);
                // Same subtotal rule as addMeasurement, except that a named subtotal that is not
                // found leaves the row's cells with their old text.
                int subidx = series.findSubtotal(mk.subtotalName());
                if (subidx>=0)
                {
                    mk.setIndex(controller.series.subtotalIndexOf(mk.group(), mk.name(),mk.subtotalName()));
                }
                if (subidx < 0 && mk.subtotalName().length() != 0)
                {
                    // subtotal not reported yet
                }
                else
                {
                    for (int col = 0; col < entries.length; ++col)
                    {
                        // Lookups run only for empty slots not marked failed, with offsets as in
                        // refreshValues; a failure disables the row in all columns.
                        if ((entries[col] == null) || (entries[col].get(row) == null && foundInTest[col].get(row)))
                        {
                            int o = (col == 0) ? 0 : col + 2;
                            try
                            {
                                MeasurementEntry me = series.entryFor(mk, o);
                                if (null != me)
                                {
                                    me.setUnit(mk.unit());
                                    entries[col].set(row, me);
                                }
                            }
                            catch (Exception ex)
                            {
                                ClientLog.log("CRT.refreshAll failed to get " + mk + ", disabling");

                                for (int i = 0; i < foundInTest.length; ++i)
                                {
                                    foundInTest[i].set(row, false);
                                }
                            }
                        }
                        MeasurementEntry me = (MeasurementEntry) entries[col].get(row);
                        if ( null != me)
                        {                       
                            Integer columnNo = table.columnFor(mk);
                            if (columnNo != null)
                            {
                                me.setAxis(columnNo);
                            }
                            else
                            {
                                // Unlike refreshColumn, a key with no scaling choice is reset to
                                // axis 0 here, so choosing plain Bits/Sec takes effect.
                                me.setAxis(0);
                            }
                            String val = me.valueAt(subidx);
                          
                            table.setCell(row, col, val);
                        }
                    }
                }
            }
        }
        refreshHeaders();
        if (hideZerosCheck.isSelected() == false)
            sorter.setRowFilter(null);
        else
            sorter.setRowFilter(hideZerosFilter);
    }

    /**
     * Refreshes one entries column (0 to 4) for all rows under the series lock and needs a
     * non-null series. Where there is no value it writes status text: Subtotal not reported yet
     * and Not found in test go to the slot-0 cell (model column 5), and a null from valueAt shows
     * Not reported yet in slot 0 and N/A in the other slots.
     */
    final void refreshColumn(final int col)
    {
        ChartSeries series = controller.series;
        synchronized (series)
        {
            for (int row = 0; row < table.rows.size(); ++row)
            {
                MeasurementKey mk = table.rows.get(row);
                int subidx = -2;
                try
                {
                    subidx = series.findSubtotalStatus(mk.subtotalName());
                    // A status of -2 means the subtotal is not reported yet; the row is skipped,
                    // as it also is when the status lookup throws.
                    if (subidx == -2) // subtotal not reported yet
                    {
                        table.setCell(row, 0, "Subtotal not reported yet");
                        continue;
                    }
                    else if (subidx>=0)
                    {
                        mk.setIndex(controller.series.subtotalIndexOf(mk.group(), mk.name(),mk.subtotalName()));
                    }
                }
                catch (Exception ex)
                {
                    ClientLog.log("CRT.refresh failed to get Subtotal " + mk);
                    continue;
                }
                MeasurementEntry mi = entries[col].get(row);
                if (mi == null && foundInTest[col].get(row))
                {
                    int o = (col == 0) ? 0 : col + 2;
                    try
                    {
                        mi = series.entryFor(mk, o);
                        if (null != mi)
                        {
                            // The axis is set only when a scaling was chosen; otherwise the entry
                            // keeps whatever axis it had.
                            Integer columnNo = table.columnFor(mk);
                            if(columnNo != null)
                                mi.setAxis(columnNo);
                            mi.setUnit(mk.unit());
                            entries[col].set(row, mi);
                        }
                    }
                    catch (Exception ex)
                    {
                        ClientLog.log("CRT.refresh failed to get " + mk + ", disabling");
                        for (int i = 0; i < foundInTest.length; ++i)
                        {
                            foundInTest[i].set(row, false);
                        }
                    }
                }
                if (mi != null)
                {
                    String val = mi.valueAt(subidx);
                    if (val != null)
                    {
                        table.setCell(row, col, val);
                    }
                    else if (col == 0)
                    {
                        table.setCell(row, col, "Not reported yet");
                    }
                    else
                    {
                        table.setCell(row, col, "N/A");
                    }
                }
                else
                {
                    table.setCell(row, 0, "Not found in test");
                }
            }
        }
        // Reapplying the filter makes the sorter re-evaluate hidden rows against the new values.
        if (hideZerosCheck.isSelected() == false)
            sorter.setRowFilter(null);
        else
            sorter.setRowFilter(hideZerosFilter);
    }

    /**
     * Enables buttons from the model-index selection after fixed rows are dropped. Up needs the
     * first selected row past firstRow, and down needs the last selected row above the final row;
     * for example, with firstRow 3 and rows {3, 4} in a 6-row table, up is off and down is on.
     */
    @Override
    public final void valueChanged(ListSelectionEvent lse)
    {
        int[] rows = selectedRows();
        boolean enabled = (rows.length > 0);
        addToQuickListButton.setEnabled(enabled);
        addButton.setEnabled(table.rows.size() < 200);
        httpPostButton.setEnabled(table.rows.size() > 0);
        if (hideZerosCheck.isSelected())
        {
            removeButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        else
        {
            removeButton.setEnabled(enabled);
            upButton.setEnabled(enabled && (rows[0] > firstRow));
            downButton.setEnabled(enabled
                    && (rows[rows.length - 1] < (table.getRowCount() - 1)));
        }
    }

    /**
     * Fills the popup for the selected row and returns true only when at least one graph item or
     * an enabled pass/fail item was added. It returns false before adding anything when nothing is
     * selected, there is no series, the series does not support the key, the row has no slot-0
     * entry, or a named subtotal is not found or has no value.
     */
    private boolean populateContextMenu(JPopupMenu popup)
    {
        int crow = table.getSelectedRow();
        if (crow < 0)
            return false;
        // table.rows and entries are indexed by model row, hence the conversion.
        crow = table.convertRowIndexToModel(crow);
        MeasurementKey mk = table.rows.get(crow);
        if (mk == null)
        {
            ClientLog.log("CRT.RC nothing selected");
            return false;
        }
        final ChartSeries series = controller.series;
        if (series == null)
        {
            return false;
        }
        if (!series.supports(mk))
        {
            ClientLog.log("CRT.RC not graphable for " + mk);
            return false;
        }
        if ((null == entries[0]) ||(null == entries[0].get(crow)))
        {
            ClientLog.log("CRT.RC not found for " + mk);
            return false;
        }
        if (mk.subtotalName().length() > 0)
        {
            // Only -1 ends the check at this point; a found index whose slot-0 value is null also
            // suppresses the menu.
            int si = series.findSubtotal(mk.subtotalName());
            if (-1 == si)
            {
                ClientLog.log("CRT.RC subtotal not reported for " + mk);
                return false;
            }
            else if (entries[0].get(crow).valueAt(si) == null)
            {
                ClientLog.log("CRT.RC subtotal value not reported for " + mk);
                return false;
            }
        }

        boolean any = false;
        final MeasurementKey key = mk;
        // One item per CSV criteria group: the graph panel's own item, relabelled short or long
        // according to settings, when the panel offers one for this key, and otherwise a disabled
        // placeholder with the same label.
        for (int i = 0; i < controller.session.csvCriteriaGroups.length; ++i)
        {
            JMenuItem gmi = controller.graphPanel(i).menuItemFor(key);
            if (gmi != null)
            {
                if (controller.settings.isAbbreviated())
                {
                    gmi.setText(RunscrReportMenu.graphMenuLabelsShort[i]);
                }
                else
                {
                    gmi.setText(RunscrReportMenu.graphMenuLabelsLong[i]);
                }
                popup.add(gmi);
                any = true;
            }
            else
            {
                // add a greyed menu item
                JMenuItem tmp = new JMenuItem(RunscrReportMenu.graphMenuLabelsLong[i]);
                if (controller.settings.isAbbreviated() == true)
                    tmp = new JMenuItem(RunscrReportMenu.graphMenuLabelsShort[i]);
                tmp.setEnabled(false);
                popup.add(tmp);
            }
        }
        // Unit scaling options for Bits/Sec measurements
        MeasurementEntry me = entries[0].get(crow);
        // The scaling choices appear only when the unit text contains both Bits and /Sec, and they
        // do not affect the return value.
        final String unit = me.unit();
        if (unit.contains("Bits") && unit.contains("/Sec"))
        {
            final JMenuItem displayBits = new JRadioButtonMenuItem("Display Bits/Sec");
            final JMenuItem displayKBits = new JRadioButtonMenuItem("Display KBits/Sec");
            final JMenuItem displayMBits = new JRadioButtonMenuItem("Display MBits/Sec");
            final JMenuItem displayGBits = new JRadioButtonMenuItem("Display GBits/Sec");

            // Stores the chosen scaling (none, 1, 2 or 3) in the table's per-key map and refills
            // all rows so that cells and axes follow it.
            ActionListener toggleListener = new ActionListener()
            {
                @Override
                public final void actionPerformed(final ActionEvent e)
                {
                    if (e.getSource() == displayBits)
                        table.clearColumn(key);
                    else if (e.getSource() == displayKBits)
                        table.putColumn(key, 1);
                    else if (e.getSource() == displayMBits)
                        table.putColumn(key, 2);
                    else if (e.getSource() == displayGBits)
                        table.putColumn(key, 3);
                    refreshAll();
                }
            };
            Integer crossOut = table.columnFor(key);
            ButtonGroup toggleButtonGroup = new ButtonGroup();
            toggleButtonGroup.add(displayBits);
            toggleButtonGroup.add(displayKBits);
            toggleButtonGroup.add(displayMBits);
            toggleButtonGroup.add(displayGBits);
            popup.add(new JSeparator());
            popup.add(displayBits);
            popup.add(displayKBits);
            popup.add(displayMBits);
            popup.add(displayGBits);
            // The item that matches the current choice is preselected and gets no listener, so
            // choosing it again does nothing.
            if (crossOut == null)
            {
                displayBits.setSelected(true);
                displayKBits.addActionListener(toggleListener);
                displayMBits.addActionListener(toggleListener);
                displayGBits.addActionListener(toggleListener);
            }
            else if (crossOut == 1)
            {
                displayKBits.setSelected(true);
                displayBits.addActionListener(toggleListener);
                displayMBits.addActionListener(toggleListener);
                displayGBits.addActionListener(toggleListener);
            }
            else if (crossOut == 2)
            {
                displayMBits.setSelected(true);
                displayBits.addActionListener(toggleListener);
                displayKBits.addActionListener(toggleListener);
                displayGBits.addActionListener(toggleListener);
            }
            else if (crossOut == 3)
            {
                displayGBits.setSelected(true);
                displayBits.addActionListener(toggleListener);
                displayKBits.addActionListener(toggleListener);
                displayMBits.addActionListener(toggleListener);
            }
        }
        if (controller.getPassFailCriteria() != null)
        {
            JMenuItem pfca = new JMenuItem("Add to Pass Fail Criteria");
            pfca.addActionListener(new ActionListener()
            {
                @Override
                public final void actionPerformed(final ActionEvent e)
                {
                    controller.getPassFailCriteria().addCriterion(key);
                }
            });
            // Criteria can be added only while the session's selected index is 1; at any other
            // index the item is shown disabled.
            pfca.setEnabled(controller.session.getSelectedIndex() == 1);
            popup.add(new JSeparator());
            popup.add(pfca);
            any |= pfca.isEnabled();
        }
        return any;
    }
}
