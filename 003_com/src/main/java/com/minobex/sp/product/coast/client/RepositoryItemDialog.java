/*
 * Modal Swing dialog for browsing repository items library by library, filtering them and
 * returning the one or several items the user picks. The static entry points build a dialog,
 * restore the size, divider and library remembered in static fields, show it, then save the new
 * size and divider and return the stored result once the modal call comes back. Choosing a library
 * in the selector fires an action at the dialog. That action recomputes permissions through
 * updateEnabledState, which loads the library's items into allItems; refreshItemList then narrows
 * them into visibleItems for the table. Delete, copy/move and rename act on the table selection,
 * with deletions running on a worker thread.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The dialog is its own ActionListener: buttons, the library selector and both filter fields all
 * report to actionPerformed, which tells them apart by event source.
 */
public final class RepositoryItemDialog extends JDialog implements ActionListener
{
    /**
     * Index in the library selector at the last accept or cancel, restored by every entry point
     * except selectItemAtIndex when it is given an explicit library.
     */
    private static int lastSelectedIndex = 0;
    /**
     * Divider position saved when a dialog closes; it is restored only together with
     * lastDialogSize, so its starting 0 is never applied.
     */
    private static int lastDividerLocation = 0;
    /**
     * Null until the first dialog closes, which makes the entry points use the 775x350 default
     * size.
     */
    private static Dimension lastDialogSize = null;
    /**
     * Last accepted item name per repository type, indexed by mode, so mode must lie in 0..16 or
     * acceptSelection and updateEnabledState throw ArrayIndexOutOfBoundsException.
     */
    private static String[] lastSelectedNames = new String[17];
    /**
     * Whole table selection at the last accept; Cancel resets it to null, and it is read through
     * getLastSelectedItems.
     */
    private static RepositoryItemInfo[] lastSelectedItems = null;
    /**
     * One weights array handed to the LibraryTable of every dialog instance.
     */
    private static int[] tableColumnWeights = {1, 1};


    /**
     * Performs the server queries for library contents, category lookups and deletions.
     */
    private final RepositoryQuery requestHandler = new RepositoryQuery();
    /**
     * The user captured when the dialog is built; updateEnabledState reads its library id and
     * permission flags.
     */
    private final AppContext.User permissions = AppContext.getCurrentUser();
    /**
     * Repository type passed as repoType; it chooses the table columns, whether Rename is shown,
     * the multi-select rule for Select, the delete path and the slot in lastSelectedNames.
     */
    private final int mode;
    /**
     * Single result returned by selectItem-style calls; it stays null unless acceptSelection
     * passes its checks.
     */
    private RepositoryItemInfo selectedResult = null;
    /**
     * Result of selectItems; set only when at least one row is selected at accept time.
     */
    private RepositoryItemInfo[] selectedResults = null;
    /**
     * Items of the current library or category as returned by the server, minus any the caller's
     * ItemFilter rejects; the keyword filter reads this same vector.
     */
    private final Vector<RepositoryItemInfo> allItems = new Vector<>();
    /**
     * Filtered copy of allItems that is actually shown in the table.
     */
    private final Vector<RepositoryItemInfo> visibleItems = new Vector<>();
    /**
     * Optional caller filter; when null, every loaded item stays in allItems.
     */
    private final ItemFilter itemFilter;
    /**
     * Recomputed by updateEnabledState for each library and read by the selection listener when it
     * enables Delete and Rename.
     */
    private boolean canModify = false;
    /**
     * False for SSE libraries; recomputed together with canModify.
     */
    private boolean canCopyMove = false;
    /**
     * True only for selectItems, letting Select accept more than one row in any mode.
     */
    private final boolean selectMode;

    /**
     * Caller hook applied in refreshItemList; items for which accept returns false are dropped
     * from the loaded list.
     */
    public interface ItemFilter
    {
        public boolean accept(RepositoryItemInfo item);
    }

    /**
     * Returns the static selection from the most recent accept across all dialogs, or null after a
     * Cancel.
     */
    public static RepositoryItemInfo[] getLastSelectedItems()
    {
        return lastSelectedItems;
    }

    /**
     * @param isApp - ignored
     */
    public static RepositoryItemInfo selectItem(Window parent, String title, int repoType, boolean isApp, TsInfo tsInfo)
    {
        // Always passes true for isApp and null for the library list, so the selector shows its
        // default libraries.
        return selectItemWithFilter(parent, title, repoType, true, tsInfo, null);
    }

    public static RepositoryItemInfo selectItemWithFilter(Window parent, String title, int repoType, boolean isApp,
            TsInfo tsInfo, ItemFilter filter)
    {
        // Passing null for librariesToLoad makes the constructor build the selector from the
        // repository type alone.
        return selectItemFromLibraries(parent, title, repoType, isApp, tsInfo, filter, null);
    }

    public static RepositoryItemInfo selectItemFromLibraries(Window parent, String title, int repoType, boolean isApp,
            TsInfo tsInfo, ItemFilter filter, Collection<LibraryInfo> librariesToLoad)
    {
        // selectMode false limits Select to one row unless mode is 4.
        final RepositoryItemDialog dialog = new RepositoryItemDialog(parent, title, repoType, filter, librariesToLoad, false);
        // The divider is restored only when a previous size exists, because on the first show
        // jbInit's default of 200 should stand.
        if (lastDialogSize == null)
        {
            dialog.setSize(new Dimension(775, 350));
        }
        else
        {
            dialog.setSize(lastDialogSize);
            dialog.mainSplitPane.setDividerLocation(lastDividerLocation);
        }
        // Selecting the library fires the selector's event, which reaches actionPerformed and
        // loads that library's items.
        dialog.libraryPanel.setSelectedIndex(lastSelectedIndex);

        // parent must be non-null because its location positions the dialog 100 pixels right of
        // and below the parent.
        Point location = parent.getLocation();
        dialog.setLocation((int) location.getX() + 100, (int) location.getY() + 100);

        // Deferred so it runs once the modal dialog is on screen: focus goes to the table, and
        // toggling always-on-top raises the window.
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                dialog.requestFocusInWindow();
                dialog.itemTable.requestFocus();
                dialog.setAlwaysOnTop(true);
                dialog.setAlwaysOnTop(false);
                // Runs the permission check and library load again after display, so the buttons
                // and the remembered item selection reflect the table as shown.
                dialog.updateEnabledState();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        // Blocks here because the dialog is document-modal; control returns after acceptSelection
        // hides it or Cancel disposes it.
        dialog.setVisible(true);

        // Saved after the modal call so the next dialog of any kind opens with the same size and
        // divider.
        lastDialogSize = dialog.getSize();
        lastDividerLocation = dialog.mainSplitPane.getDividerLocation();

        dialog.dispose();
        // Null when the user cancelled or closed the window, since acceptSelection is the only
        // code that sets it.
        return dialog.selectedResult;
    }

    /**
     * Same flow as selectItemFromLibraries, but selectMode is true and the whole selection array
     * is returned.
     */
    public static RepositoryItemInfo[] selectItems(Window parent, String title, int repoType, boolean isApp,
            TsInfo tsInfo, ItemFilter filter, Collection<LibraryInfo> librariesToLoad)
    {
        final RepositoryItemDialog dialog = new RepositoryItemDialog(parent, title, repoType, filter, librariesToLoad, true);
        if (lastDialogSize == null)
        {
            dialog.setSize(new Dimension(775, 350));
        }
        else
        {
            dialog.setSize(lastDialogSize);
            dialog.mainSplitPane.setDividerLocation(lastDividerLocation);
        }
        dialog.libraryPanel.setSelectedIndex(lastSelectedIndex);

        Point location = parent.getLocation();
        dialog.setLocation((int) location.getX() + 100, (int) location.getY() + 100);

        SwingUtilities.invokeLater(() ->
        {
            try
            {
                dialog.requestFocusInWindow();
                dialog.itemTable.requestFocus();
                dialog.setAlwaysOnTop(true);
                dialog.setAlwaysOnTop(false);
                dialog.updateEnabledState();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        dialog.setVisible(true);

        lastDialogSize = dialog.getSize();
        lastDividerLocation = dialog.mainSplitPane.getDividerLocation();

        dialog.dispose();
        // Null if the dialog was cancelled, or set to the full set of selected rows by
        // acceptSelection.
        return dialog.selectedResults;
    }

    /**
     * Opens on a given library when libIdx is non-null; otherwise it opens on the remembered
     * index.
     */
    public static RepositoryItemInfo selectItemAtIndex(Window parent, String title, int repoType, Integer libIdx,
            boolean isApp, ItemFilter filter)
    {
        // The seven-argument constructor passes on only parent, title, repoType and filter, with
        // no library list and selectMode false.
        final RepositoryItemDialog dialog = new RepositoryItemDialog(parent, title, repoType, true, null, filter, false);
        if (lastDialogSize == null)
        {
            dialog.setSize(new Dimension(775, 350));
        }
        else
        {
            dialog.setSize(lastDialogSize);
            dialog.mainSplitPane.setDividerLocation(lastDividerLocation);
        }

        if (libIdx != null)
        {
            // selectLibrary takes the caller's library index and bypasses lastSelectedIndex.
            dialog.libraryPanel.selectLibrary(libIdx);
        }
        else
        {
            dialog.libraryPanel.setSelectedIndex(lastSelectedIndex);
        }

        Point location = parent.getLocation();
        dialog.setLocation((int) location.getX() + 100, (int) location.getY() + 100);

        SwingUtilities.invokeLater(() ->
        {
            try
            {
                dialog.requestFocusInWindow();
                dialog.itemTable.requestFocus();
                dialog.setAlwaysOnTop(true);
                dialog.setAlwaysOnTop(false);
                dialog.updateEnabledState();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        dialog.setVisible(true);

        lastDialogSize = dialog.getSize();
        lastDividerLocation = dialog.mainSplitPane.getDividerLocation();

        dialog.dispose();
        return dialog.selectedResult;
    }

    /**
     * Forwards to the main constructor with a null library list and selectMode false.
     */
    private RepositoryItemDialog(Window parent, String title, int repoType, boolean isApp, TsInfo tsInfo, ItemFilter filter, boolean selectMode)
    {
        this(parent, title, repoType, filter, null, false);
    }

    /**
     * libraryPanel and itemTable are final and assigned here, before jbInit, because jbInit places
     * both into the layout.
     */
    private RepositoryItemDialog(Window parent, String title, int repoType, ItemFilter filter, Collection<LibraryInfo> librariesToLoad, boolean selectMode)
    {
        // DOCUMENT_MODAL blocks the parent's window hierarchy and makes setVisible(true) wait
        // until the dialog closes.
        super(parent, title, java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        mode = repoType;
        itemFilter = filter;
        this.selectMode = selectMode;

        // A null library list lets the selector choose its libraries from mode alone; otherwise
        // only the given libraries are offered.
        if (librariesToLoad == null)
        {
            libraryPanel = new LibrarySelector(mode, this);
        }
        else
        {
            libraryPanel = new LibrarySelector(mode, librariesToLoad, this);
        }

        // Picks the table's column style and header label by repository type; any other mode gets
        // the table's default columns.
        if (mode == 6 || mode == 12)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.NAME_COLUMN_STYLE, "Test Case");
        }
        else if (mode == 2)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.NAME_COLUMN_STYLE, "Protocol");
        }
        else if (mode == 4)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.NAME_COLUMN_STYLE, "Protocol");
        }
        else if (mode == 8)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.FLOW_COLUMN_STYLE, "I/F - Flow ID");
        }
        else if (mode == 10)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.OPERATION_COLUMN_STYLE, "TC-ODC-Operation");
        }
        else if (mode == 16)
        {
            itemTable = new LibraryTable(tableColumnWeights, LibraryTable.FLOW_COLUMN_STYLE, "I/F - Flow ID");
        }
        else
        {
            itemTable = new LibraryTable(tableColumnWeights);
        }
        // Layout errors are printed rather than thrown, so a dialog is still returned even if
        // jbInit fails partway.
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the component tree: library selector on the left of the main split pane, and on the
     * right the name and keyword filters above the item table with the button row below.
     */
    private void jbInit() throws Exception
    {
        // Spacers are created here rather than at their declarations, so they must exist before
        // being added to buttonPanel further down.
        leftGlue = Box.createHorizontalGlue();
        spacerBeforeCancel = Box.createHorizontalStrut(5);
        spacerAfterDelete = Box.createHorizontalStrut(5);
        southSpacer = Box.createVerticalStrut(6);
        buttonRowSpacer = Box.createVerticalStrut(8);
        labelGlue = Box.createHorizontalGlue();
        spacerBeforeDelete = Box.createHorizontalStrut(5);
        spacerBeforeRename = Box.createHorizontalStrut(5);

        getContentPane().setLayout(new BorderLayout());

        northPanel.setLayout(northLayout);
        northPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        northPanel.setMaximumSize(new Dimension(32767, 27));
        northPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        centerPanel.setLayout(centerLayout);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        cancelButton.setFont(StyleUtil.MENU_FONT);
        cancelButton.setMaximumSize(new Dimension(85, 25));
        cancelButton.setMinimumSize(new Dimension(85, 25));
        cancelButton.setPreferredSize(new Dimension(85, 25));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);

        copyMoveButton.setFont(StyleUtil.MENU_FONT);
        copyMoveButton.setMargin(new Insets(0, 0, 0, 0));
        copyMoveButton.setMaximumSize(new Dimension(130, 25));
        copyMoveButton.setMinimumSize(new Dimension(130, 25));
        copyMoveButton.setPreferredSize(new Dimension(130, 25));
        copyMoveButton.setText("Copy/Move");
        copyMoveButton.setToolTipText("Copy or move the selected item(s) to another library");
        copyMoveButton.addActionListener(this);

        // Rename is only offered in mode 0
        renameButton.setVisible(mode == 0);
        renameButton.setFont(StyleUtil.MENU_FONT);
        renameButton.setMaximumSize(new Dimension(105, 25));
        renameButton.setMinimumSize(new Dimension(105, 25));
        renameButton.setPreferredSize(new Dimension(105, 25));
        renameButton.setText("Rename");
        renameButton.setToolTipText("Rename the selected item");
        renameButton.addActionListener(this);

        selectButton.setFont(StyleUtil.MENU_FONT);
        selectButton.setMaximumSize(new Dimension(85, 25));
        selectButton.setMinimumSize(new Dimension(85, 25));
        selectButton.setPreferredSize(new Dimension(85, 25));
        selectButton.setText("Select");
        // Makes Enter press Select, which goes through acceptSelection.
        getRootPane().setDefaultButton(selectButton);
        selectButton.addActionListener(this);

        southPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        southPanel.setMaximumSize(new Dimension(32767, 50));
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fileNamePanel.setLayout(new BoxLayout(fileNamePanel, BoxLayout.X_AXIS));
        fileNameLabel.setFont(StyleUtil.MENU_FONT);
        fileNameLabel.setText("File Name:       ");
        fileNameLabelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        fileNameLabelPanel.setMaximumSize(new Dimension(80, 32767));
        fileNameLabelPanel.setMinimumSize(new Dimension(80, 17));
        fileNameLabelPanel.setPreferredSize(new Dimension(80, 17));
        fileNameField.setAlignmentX(Component.LEFT_ALIGNMENT);
        fileNamePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        fileNamePanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

        deleteButton.setFont(StyleUtil.MENU_FONT);
        deleteButton.setMaximumSize(new Dimension(85, 25));
        deleteButton.setMinimumSize(new Dimension(85, 25));
        deleteButton.setPreferredSize(new Dimension(85, 25));
        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete selected item(s) (Delete)");
        deleteButton.addActionListener(this);

        StyleUtil.Apply(keywordFilterLabel);
        keywordFilterLabel.setText("Filter by Keyword(s):       ");

        StyleUtil.Apply(nameFilterLabel);
        nameFilterLabel.setText("Filter by Name:");

        StyleUtil.Apply(filterSpacerLabel);
        filterSpacerLabel.setText("   ");

        tableScrollPane.getViewport().setBackground(Color.white);

        getContentPane().add(mainSplitPane, BorderLayout.CENTER);
        mainSplitPane.setLeftComponent(libraryPanel);
        // Gives the library side a third of any extra width when the dialog is resized.
        mainSplitPane.setResizeWeight(0.33);
        mainSplitPane.setDividerLocation(200);
        mainSplitPane.setDividerSize(5);
        mainSplitPane.setRightComponent(rightPanel);

        rightPanel.add(northPanel, BorderLayout.NORTH);
        northPanel.add(filterSplitPane, BorderLayout.NORTH);

        rightPanel.add(centerPanel, BorderLayout.CENTER);
        buttonPanel.add(spacerBeforeDelete, null);
        buttonPanel.add(deleteButton, null);
        buttonPanel.add(spacerAfterDelete, null);
        buttonPanel.add(copyMoveButton, null);
        buttonPanel.add(spacerBeforeRename, null);
        buttonPanel.add(renameButton, null);
        // Horizontal glue pushes Select and Cancel to the right end of the row, with Delete,
        // Copy/Move and Rename on the left.
        buttonPanel.add(leftGlue, null);
        buttonPanel.add(selectButton, null);
        buttonPanel.add(spacerBeforeCancel, null);
        buttonPanel.add(cancelButton, null);
        centerPanel.add(tableScrollPane, BorderLayout.CENTER);
        fileNameLabelPanel.add(fileNameLabel, null);
        fileNameLabelPanel.add(labelGlue, null);
        fileNamePanel.add(fileNameLabelPanel, null);
        fileNamePanel.add(fileNameField, null);
        southPanel.add(southSpacer, null);

        keywordPanel.setLayout(new BoxLayout(keywordPanel, BoxLayout.Y_AXIS));
        nameFilterPanel.setLayout(new BoxLayout(nameFilterPanel, BoxLayout.Y_AXIS));
        keywordPanel.add(keywordFilterLabel, null);
        keywordPanel.add(keywordFilter, null);
        filterSplitPane.setRightComponent(keywordPanel);

        filterSplitPane.setLeftComponent(nameFilterPanel);
        filterSplitPane.setDividerSize(5);

        nameFilterPanel.add(nameFilterLabel, null);
        nameFilterPanel.add(nameFilter, null);
        nameFilterPanel.add(filterSpacerLabel, null);

        southPanel.add(buttonRowSpacer, null);
        southPanel.add(buttonPanel, null);
        rightPanel.add(southPanel, BorderLayout.SOUTH);

        // Multiple selection is allowed in every mode; the selection listener decides whether
        // Select accepts more than one row.
        itemTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        itemTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A left double-click accepts only when exactly one row is selected, so
                // double-clicking inside a multi-row selection does nothing.
                if ((e.getClickCount() == 2) && (e.getButton() == MouseEvent.BUTTON1))
                {
                    if (itemTable.getSelectedRowCount() == 1)
                    {
                        acceptSelection();
                    }
                }
            }
        });

        // Re-enables buttons on each selection change using canModify and canCopyMove from the
        // last updateEnabledState.
        itemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // In mode 4 or in selectMode, Select accepts one or more rows; otherwise exactly
                // one row is required.
                if (mode == 4 || selectMode)
                {
                    selectButton.setEnabled(itemTable.getSelectedRowCount() > 0);
                }
                else
                {
                    selectButton.setEnabled(itemTable.getSelectedRowCount() == 1);
                }

                // In category view the table lists results from a category query, so delete,
                // copy/move and rename are all switched off.
                if (itemTable.isCategoryView())
                {
                    deleteButton.setEnabled(false);
                    copyMoveButton.setEnabled(false);
                    renameButton.setEnabled(false);
                }
                else
                {
                    if (itemTable.getSelectedRowCount() == 1)
                    {
                        RepositoryItemInfo selected = itemTable.getSelectedItem();
                        deleteButton.setEnabled(canModify);
                        // System items cannot be copied or moved, and the same check also blocks
                        // Rename.
                        copyMoveButton.setEnabled(canCopyMove && !selected.isSystem());
                        if (canModify && canCopyMove && !selected.isSystem())
                        {
                            renameButton.setEnabled(true);
                        }
                        else
                        {
                            renameButton.setEnabled(false);
                        }
                    }
                    else
                    {
                        // Multi-row selections allow Delete and Copy/Move under the same
                        // permission flags, but never Rename.
                        deleteButton.setEnabled(canModify && itemTable.getSelectedRowCount() > 1);
                        copyMoveButton.setEnabled(canCopyMove && itemTable.getSelectedRowCount() > 1);
                        renameButton.setEnabled(false);
                    }
                }
            }
        });

        // Disable buttons until data is loaded
        deleteButton.setEnabled(false);
        // Stays disabled until a selection event or updateEnabledState turns it on.
        selectButton.setEnabled(false);
        copyMoveButton.setEnabled(false);
        renameButton.setEnabled(false);

        tableScrollPane.setViewportView(itemTable);
        getRootPane().setDefaultButton(selectButton);

        // setup delete key accelerator
        AbstractAction deleteKeyAction = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Delete only acts when the button is enabled, so the key obeys the same
                // permission and selection rules.
                if (deleteButton.isEnabled())
                {
                    deleteButton.doClick();
                }
            }
        };
        // Bound on the root pane for the whole focused window, so Delete works whichever child
        // component has focus.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        getRootPane().getActionMap().put("delete", deleteKeyAction);
    }


    /**
     * Its divider position is saved to lastDividerLocation when a dialog closes.
     */
    private final JSplitPane mainSplitPane = new JSplitPane();
    private final LibrarySelector libraryPanel;
    private final JPanel rightPanel = new JPanel(new BorderLayout());
    private final JPanel northPanel = new JPanel();
    private final BorderLayout northLayout = new BorderLayout();
    private final JPanel centerPanel = new JPanel();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final JButton cancelButton = new JButton();
    private final JButton selectButton = new JButton();
    private final JButton copyMoveButton = new JButton();
    private final JButton renameButton = new JButton();
    private Component leftGlue;
    private Component spacerBeforeCancel;
    private Component spacerAfterDelete;
    private final SSEJScrollPane tableScrollPane = new SSEJScrollPane();
    private final JPanel southPanel = new JPanel();
    private final JPanel fileNamePanel = new JPanel();
    private final JPanel fileNameLabelPanel = new JPanel();
    private final JLabel fileNameLabel = new JLabel();
    private final JTextField fileNameField = new JTextField();
    private Component southSpacer;
    private Component buttonRowSpacer;
    private Component labelGlue;
    private final JButton deleteButton = new JButton();
    private Component spacerBeforeDelete;
    private Component spacerBeforeRename;
    private final JLabel keywordFilterLabel = new JLabel();
    private final LibraryTable itemTable;
    /**
     * Built from allItems as a field initializer so it shares that vector; updateKeywords must run
     * after every reload to rebuild its keyword list.
     */
    private final KeywordFilter keywordFilter = new KeywordFilter(allItems, this);
    private final JSplitPane filterSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private final JPanel nameFilterPanel = new JPanel();
    private final JPanel keywordPanel = new JPanel();
    private final JLabel nameFilterLabel = new JLabel();
    private final JLabel filterSpacerLabel = new JLabel();
    /**
     * Sends an action to this dialog when the name filter changes, which triggers refreshItemList.
     */
    private final FilterField nameFilter = new FilterField(this);

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // A change in either filter only re-filters the loaded items and makes no server call.
        if (e.getSource() == nameFilter || e.getSource() == keywordFilter)
        {
            refreshItemList();
        }
        else //this is a click on a button or the tree
            if (e.getSource() == libraryPanel) //if source equals, its the tree and it has a switch-library event
            {
                // libraryChanged means a different library was chosen, so permissions are
                // recomputed and the library is reloaded through updateEnabledState.
                if (e.getActionCommand().equals("libraryChanged"))
                {
                    //user selected a new library
                    updateEnabledState();
                }
                else //this is a selection event in the tree
                {
                    // Buttons are turned off before the query because a category result is shown
                    // in category view, where they stay disabled.
                    deleteButton.setEnabled(false);
                    copyMoveButton.setEnabled(false);
                    renameButton.setEnabled(false);
                    // Passes the event's id and action command to the server query unchanged.
                    ServerResponse response = requestHandler.queryByAction(mode, e.getID(), e.getActionCommand(), null);
                    Collection<RepositoryItemInfo> repositoryItems = RepositoryQuery.getItems(response);
                    // On failure the previous items stay in the table and only an error dialog is
                    // shown.
                    if (repositoryItems != null)
                    {
                        allItems.clear();
                        allItems.addAll(repositoryItems);
                        keywordFilter.updateKeywords();
                        // Set before refreshItemList so the table redraws in category mode and the
                        // selection listener keeps the edit buttons disabled.
                        itemTable.setCategoryView(true);
                        refreshItemList();
                    }
                    else
                    {
                        showRequestError(response);
                    }
                }
            }
            else if (e.getSource() == cancelButton)
            {
                // Cancel clears the static selection and remembers the current library;
                // selectedResult is still null, so the caller gets null.
                lastSelectedItems = null;
                lastSelectedIndex = libraryPanel.getSelectedIndex();
                dispose();
            }
            else if (e.getSource() == copyMoveButton)
            {
                copyOrMoveSelected();
            }
            else if (e.getSource() == renameButton)
            {
                // The selection listener enables Rename only for one row, so the array normally
                // has exactly one item.
                RepositoryItemInfo[] toRenames = itemTable.getSelectedItems();
                RepositoryItemInfo toRename = null;
                if (toRenames.length == 1)
                {
                    toRename = toRenames[0];
                }
                else
                {
                    // shouldn't happen as only one item can be selected at a time
                    Dialogs.ShowErrorDialog(this, "No item selected");
                    return;
                }

                // The rename dialog receives every loaded item together with the target and
                // returns the new name, or null when nothing is to change.
                String newName = ItemRenameDialog.showRenameDialog(
                        this,
                        allItems.toArray(new RepositoryItemInfo[allItems.size()]),
                        toRename);
                if (newName != null)
                {
                    // Only the local item object gets the new name; the table is redrawn from its
                    // model so the change shows at once.
                    toRename.setName(newName);
                    ((AbstractTableModel) itemTable.getModel()).fireTableDataChanged();
                }
            }
            else if (e.getSource() == selectButton)
            {
                acceptSelection();
            }
            else if (e.getSource() == copyMoveButton)
            {
                copyOrMoveSelected();
            }
            else if (e.getSource() == deleteButton)
            {
                RepositoryItemInfo[] selectedItems = itemTable.getSelectedItems();
                // Reachable through the Delete key or button; an empty selection is reported and
                // nothing is deleted.
                if (selectedItems.length == 0)
                {
                    Dialogs.ShowWarningDialog(this, "No item selected");
                    return;
                }

                ClientLog.log("RFC.delete");
                Boolean confirmDelete = Dialogs.ShowYesNo(this,
                        "This will permanently delete the item(s) and all of its associated data!  Continue?", "Delete Item(s)");
                // Compared against Boolean.TRUE so that a null answer (dialog closed) counts as
                // No.
                if (Boolean.TRUE == confirmDelete)
                {
                    // Deletion runs off the event thread so the progress dialog can update and be
                    // cancelled while server requests run.
                    Thread deleteThread = new Thread(new DeleteItemsTask(selectedItems));
                    deleteThread.start();
                }
            }
    }

    /**
     * Shared by Select, Enter and double-click; on success it hides the dialog, which lets the
     * blocked entry point return.
     */
    final void acceptSelection()
    {
        // Cleared first so a rejected item does not leave a stale result from an earlier attempt.
        selectedResult = null;
        selectedResults = null;

        RepositoryItemInfo selected = itemTable.getSelectedItem();

        if (selected != null)
        {
            //
            // Verify this item can be selected...
            //
            String err;
            // IsLicensed returns an error message, or null when the item may be used; on a message
            // the dialog stays open.
            if ((err = LibraryInfo.IsLicensed(selected)) != null)
            {
                Dialogs.ShowErrorDialog(this, err);
                return;
            }
            selectedResult = selected;
            lastSelectedItems = itemTable.getSelectedItems();
            // Recorded per mode so that updateEnabledState can reselect this name next time a
            // dialog of the same type opens.
            lastSelectedNames[mode] = selected.getName();
            lastSelectedIndex = libraryPanel.getSelectedIndex();
            if (selected.isSystem())
            {
                copyMoveButton.setEnabled(false);
                renameButton.setEnabled(false);
            }

            // selectedResult is the item getSelectedItem returns, while selectedResults holds
            // every selected row for selectItems.
            RepositoryItemInfo [] selectedItems = itemTable.getSelectedItems();
            if (selectedItems.length > 0)
            {
                selectedResults = selectedItems;
            }
        }
        else
        {
            Dialogs.ShowWarningDialog(this, "No item selected");
            return;
        }

        // Hiding rather than disposing lets setVisible(true) in the entry point return; the entry
        // point disposes afterwards.
        setVisible(false);
    }

    /**
     * Drops system items from the selection with one warning each, shows CopyMoveDialog for the
     * rest, and reloads the library if anything was copied or moved.
     */
    private void copyOrMoveSelected()
    {
        RepositoryItemInfo[] selectedItems_orig = itemTable.getSelectedItems();

        /*
         *  If user selects any of the protected test, it won't be included in the selectedItems for copy/move operation
         *  This will not allow copy/move operation only for protected tests.
         */
        List<RepositoryItemInfo> selectedItemsList = new ArrayList<RepositoryItemInfo>();
        // For example, selecting three items of which one is a system item shows one warning and
        // passes the other two on.
        for (RepositoryItemInfo selectedItem : selectedItems_orig)
        {
            if (selectedItem.isSystem())
            {
                ClientLog.log("Protected test is not allowed to Copy/Move");
                Dialogs.ShowWarningDialog(this, selectedItem.getName() + " is a protected test, not allowed to Copy/Move");
            }
            else
            {
                selectedItemsList.add(selectedItem);
            }
        }

        RepositoryItemInfo[] selectedItems = selectedItemsList.toArray(new RepositoryItemInfo[0]);
        // If every selected item was a system item the list is empty and only the No item selected
        // warning appears.
        if (selectedItems != null && (selectedItems.length > 0))
        {
            boolean copiedOrMoved = CopyMoveDialog.showDialog(this, selectedItems);
            if (copiedOrMoved)
            {
                // reload the current library
                loadLibrary(libraryPanel.getSelectedLibraryId());
            }
        }
        else
        {
            Dialogs.ShowWarningDialog(this, "No item selected");
        }
    }

    /**
     * Called on every library change and once after the dialog is shown; it recomputes canModify
     * and canCopyMove, updates the buttons, reloads the library and reselects the remembered name.
     */
    public final void updateEnabledState()
    {
        //Determine what the user is permitted to do in this library
        int selectedLibraryId = libraryPanel.getSelectedLibraryId();
        int sessionLibraryId = permissions.getLibraryId();
        canModify = false; // Start pessimistic and grant as required

        canCopyMove = !LibraryInfo.IsSSE(selectedLibraryId); // SSE items cannot be moved or copied
        final boolean isLibAdmin = permissions.hasPermission(11);
        final boolean isLibManager = permissions.hasPermission(19);
        // Permissions are checked in order 10, then 11, then 19, then the plain user, and the
        // first match decides canModify.
        if (permissions.hasPermission(10)) // Over-ride admin check
        {
            canModify = true;
        }
        else if (isLibAdmin)
        {
            // Admin is not allowed to manage the SSE library
            canModify = !LibraryInfo.IsSSE(selectedLibraryId);
        }
        else if (isLibManager)
        {
            // If in the same library
            if ((sessionLibraryId == LibraryInfo.GetTopLibraryId(selectedLibraryId)) ||
                (selectedLibraryId == 0) ||
                LibraryInfo.IsCustomLibrary(selectedLibraryId))
            {
                canModify = true;
            }
        }
        else
        {
            // A plain user may modify only within their own top-level library, or in a custom
            // library whose top library passes the check below.
            if (sessionLibraryId == LibraryInfo.GetTopLibraryId(selectedLibraryId))
            {
                // Have access to the same library, therefore allow modify
                canModify = true;
            }
            // If in a Custom Library and they are a member of the same sub-category of it, they have modify rights
            else if (LibraryInfo.IsCustomLibrary(selectedLibraryId))
            {
                // Looks up the top-level library of the selected custom library among the cached
                // libraries; if none matches, canModify stays false.
                Map<?, LibraryInfo> libs = ConfigInfoCache.getInstance().getLibrariesByName();
                for (LibraryInfo tmpLib : libs.values())
                {
                    if (tmpLib.getId() == LibraryInfo.GetTopLibraryId(selectedLibraryId))
                    {
                        // They must belong to a group to be able to write to it
                        // OR globalWritable must be enabled
                        if (tmpLib.isGlobalWritable() || (tmpLib.getUserGroupId() != null))
                        {
                            canModify = true;
                        }
                        // Found a major-library for the current library, stop looping to end this routine
                        break;
                    }
                }
            }
        }
        //
        // Enable the appropriate buttons
        //
        deleteButton.setEnabled(canModify && (itemTable.getSelectedRowCount() > 0));
        // Copy/Move depends only on the library not being SSE and a non-empty selection, not on
        // canModify.
        copyMoveButton.setEnabled(canCopyMove && (itemTable.getSelectedRowCount() > 0));
        renameButton.setEnabled(canCopyMove && canModify && (itemTable.getSelectedRowCount() == 1));
        // Loading after the buttons are set replaces the table contents, and the selection
        // listener then recomputes the buttons from the new selection.
        loadLibrary(selectedLibraryId);

        // Reselects the name remembered for this mode if it is present in the freshly loaded
        // table.
        if (lastSelectedNames[mode] != null)
        {
            itemTable.selectItemByName(lastSelectedNames[mode]);
        }
    }

    /**
     * Fetches a library's items, replaces allItems, rebuilds the keyword list and shows them in
     * normal, non-category view.
     */
    private void loadLibrary(int libraryId)
    {
        ServerResponse response = requestHandler.queryLibrary(libraryId, mode, null);
        Collection<RepositoryItemInfo> repositoryItems = RepositoryQuery.getItems(response);
        // On error the current items remain and an error dialog is shown.
        if (repositoryItems == null)
        {
            showRequestError(response);
            return;
        }

        // Load the new (all) items into the list
        allItems.clear();
        allItems.addAll(repositoryItems);

        // Update the keyword filter
        keywordFilter.updateKeywords();

        // Leaving category view lets the selection listener enable the edit buttons again.
        itemTable.setCategoryView(false);

        refreshItemList();
    }

    /**
     * Filters are applied in a fixed order: the caller's ItemFilter trims allItems itself, then
     * the keyword and name filters narrow a fresh copy in visibleItems.
     */
    private void refreshItemList()
    {
        if (itemFilter != null)
        {
            // Rejected items are removed from allItems through the iterator, so they also leave
            // the list the keyword filter reads.
            for (Iterator<RepositoryItemInfo> it = allItems.iterator(); it.hasNext(); )
            {
                RepositoryItemInfo item = it.next();
                if (!itemFilter.accept(item))
                {
                    it.remove();
                }
            }
        }

        // Clear the existing items in the visible list
        visibleItems.clear();
        // Add all currently loaded items to the filter list
        // So that it can apply the filters
        visibleItems.addAll(allItems);
        // Apply Filters
        keywordFilter.filterByKeywords(visibleItems);
        // Both filters work in place on visibleItems, so an item is shown only if it passes both.
        nameFilter.filterByName(visibleItems);

        // Update the table model
        itemTable.setItems(visibleItems);
    }

    /**
     * Logs the response and shows its message, or a generic text when the response or its message
     * is null.
     */
    private void showRequestError(ServerResponse response)
    {
        ClientLog.log("RFC.error " + response);
        if ((response != null) && (response.getMessage() != null))
        {
            Dialogs.ShowErrorDialog(this, response.getMessage());
        }
        else
        {
            Dialogs.ShowErrorDialog(this, "Unable to process request");
        }
    }

    /**
     * Runnable run on a new thread by the delete branch; it deletes items one at a time under a
     * cancellable progress dialog and then refreshes the table on the event thread.
     */
    final class DeleteItemsTask implements Runnable
    {
        private final ProgressDialog progressDialog;
        private final RepositoryItemInfo[] itemsToDelete;

        DeleteItemsTask(RepositoryItemInfo[] toDelete)
        {
            itemsToDelete = toDelete;
            // The progress dialog is created in the constructor, which runs on the event thread
            // before the worker thread starts.
            progressDialog = new ProgressDialog(RepositoryItemDialog.this, "Deleting items", "", new ProgressDialog.ProgressDialogOptions(true, false));
            progressDialog.init("Deleting Items", "");
            progressDialog.setAlwaysOnTop(true);
            progressDialog.setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        }

        /**
         * Returns true only when the validated response has status 200; otherwise the error is
         * shown and the item stays in the lists.
         */
        private boolean deleteItem(RepositoryItemInfo item)
        {
            ClientLog.log("RFC.deleting " + item.getName());
            ServerResponse response = requestHandler.requestDelete(item, null);
            ServerResponse error;
            if ((error = ServerResponse.validate(response)).getStatusCode() == 200)
            {
                return true;
            }
            else
            {
                showDeleteError(error);
                return false;
            }
        }

        /**
         * Same as deleteItem but uses the legacy delete request and validator, used only when mode
         * is 3.
         */
        private boolean deleteLegacyItem(RepositoryItemInfo item)
        {
            ClientLog.log("RFC.deleting " + item.getName());
            ServerResponse response = requestHandler.requestLegacyDelete(item, null);
            ServerResponse error;
            if ((error = RepositoryQuery.validateLegacyDelete(response)).getStatusCode() == 200)
            {
                return true;

            }
            else
            {
                showDeleteError(error);
                return false;
            }
        }

        /**
         * Called from the worker thread, so the error dialog is shown through invokeAndWait, which
         * pauses the delete loop until the user closes it; on the event thread only the log line
         * is written.
         */
        private void showDeleteError(final ServerResponse response)
        {
            ClientLog.log("RFC.error " + response);

            if (!SwingUtilities.isEventDispatchThread())
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if ((response != null) && (response.getMessage() != null))
                            {
                                Dialogs.ShowErrorDialog(progressDialog, response.getMessage());
                            }
                            else
                            {
                                Dialogs.ShowErrorDialog(progressDialog, "Unable to process request");
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    ClientLog.log("RFC.exception processFailure" + e);
                }
            }
        }

        @Override
        public void run()
        {
            // Mode 3 items go through the legacy delete request; every other mode uses the
            // standard delete.
            if (mode == 3)
            {
                for (int i = 0; i < itemsToDelete.length; i++)
                {
                    // Cancel is checked before each item, so the item already in progress finishes
                    // and the remaining ones are skipped.
                    if (progressDialog.isCanceled())
                    {
                        ClientLog.log("RFC.delete canceled");
                        break;
                    }
                    // Percent reflects items already done: with 4 items it shows 0, 25, 50 and 75,
                    // and done() closes the dialog afterwards.
                    int percent = (int) ((i * 100.0) / itemsToDelete.length);
                    progressDialog.update(percent, "Deleting: " + itemsToDelete[i]);

                    // An item is removed from both vectors only after the server confirms the
                    // delete, so failed items stay listed.
                    if (deleteLegacyItem(itemsToDelete[i]))
                    {
                        allItems.removeElement(itemsToDelete[i]);
                        visibleItems.removeElement(itemsToDelete[i]);
                    }
                }
            }
            else
            {
                for (int i = 0; i < itemsToDelete.length; i++)
                {
                    if (progressDialog.isCanceled())
                    {
                        ClientLog.log("RFC.delete canceled");
                        break;
                    }
                    int percent = (int) ((i * 100.0) / itemsToDelete.length);
                    progressDialog.update(percent, "Deleting: " + itemsToDelete[i]);

                    if (deleteItem(itemsToDelete[i]))
                    {
                        allItems.removeElement(itemsToDelete[i]);
                        visibleItems.removeElement(itemsToDelete[i]);
                    }
                }
            }

            // Table and progress updates are handed to the event thread, once every item has been
            // processed or after a cancel.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    itemTable.setItems(visibleItems);
                    progressDialog.done();
                }
            });
        }
    }
}
