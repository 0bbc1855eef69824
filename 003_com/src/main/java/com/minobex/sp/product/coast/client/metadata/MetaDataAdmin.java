/*
 * Provides an internal frame for managing meta data files, each a list of name/value pairs stored
 * per library on the server. Choosing a library in the combo loads its sorted file names into the
 * left list. Choosing a file loads its pairs into the table on the right and keeps a copy in
 * savedPairs. hasUnsavedChanges compares that copy with the table before a library switch, a file
 * switch, a new file or a close. Every server call goes through MetaDataFileService and counts as
 * successful only when the response code is 200 and the message is "OK". Editing controls follow
 * the editable flag, which a permission check sets during construction.
 */
package com.minobex.sp.product.coast.client.metadata;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.StreamUtil;
import com.minobex.sp.product.coast.client.LibraryComboBox;
import com.minobex.sp.product.coast.client.MetaDataFileService;
import com.minobex.sp.product.coast.client.MetaDataTable;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Frame registered in the static instance: the constructor sets it and dispose clears it, so
 * getInstance returns null before construction finishes and after a close. The frame is the
 * ActionListener for every button and for the library combo, and the selection listener for the
 * file list.
 */
@SuppressWarnings("serial")
public final class MetaDataAdmin extends SSEJInternalFrame implements ActionListener, CaretListener, ListSelectionListener
{
	/**
	 * Shared frame icon, passed to loadIcon at the end of construction and replaced by its result.
	 */
	static
    private ImageIcon frameIcon = null;
	private static MetaDataAdmin instance = null;
    
    /**
     * Library whose files are listed. It is set only after refreshFileList lists files
     * successfully, so a failed listing leaves the previous library as the combo's fallback.
     */
    private LibraryInfo library = null;
    /**
     * Name of the file whose pairs are in the table, or null when none is loaded. While it is
     * null, hasUnsavedChanges reports no changes and saveFile only commits pending edits.
     */
    private String selectedFileName = null;
    /**
     * Snapshot of the pairs as last loaded or saved, held as separate NVPair copies so edits made
     * in the table do not change it.
     */
    private final ArrayList<NVPair> savedPairs = new ArrayList<>();
    /**
     * Result of the permission check in the constructor; it gates adding files, table editing,
     * importing, deleting and saving.
     */
    private boolean editable = false;
    private final MetaDataFileService fileService = new MetaDataFileService();

    /**
     * Backing model of the file list; refreshFileList rebuilds it, addFile scans it for duplicate
     * names and deleteSelected reads names from it by index.
     */
    final DefaultListModel fileListModel = new DefaultListModel();

    public static MetaDataAdmin getInstance()
    {
        return instance;
    }
    
    private final JButton closeButton = new JButton();
    private final JButton saveButton = new JButton();
    private final JButton helpButton = new JButton();
	private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final Component buttonGlue = Box.createGlue();
	private final Component buttonStrut = Box.createHorizontalStrut(8);
    private final Border buttonBorder = BorderFactory.createEmptyBorder(5, 0, 5, 0);
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel rightPanel = new JPanel();
    private final JScrollPane tableScrollPane = new JScrollPane();
    private final JPanel hintPanel = new JPanel();
    private final JTextPane hintPane = new JTextPane();
    private final JToolBar toolBar = new JToolBar();
    private final MetaDataTable metaDataTable = new MetaDataTable();
    private final JButton deleteRowButton = new JButton();
    private final JButton addRowButton = new JButton();
    private final JButton cutButton = new JButton();
    private final JButton copyButton = new JButton();
    private final JButton pasteButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private final JButton importButton = new JButton();
    private Component toolBarStrut = Box.createHorizontalStrut(10);
    private Component toolBarWideStrut = Box.createHorizontalStrut(20);
    private JPanel leftPanel = new JPanel();
    private JScrollPane fileScrollPane = new JScrollPane();
    private JPanel headerPanel = new JPanel();
    private JLabel libraryLabel = new JLabel("Library");
    private LibraryComboBox libraryCombo = new LibraryComboBox(false);
    private JPanel listPanel = new JPanel();
    private JPanel listHeaderPanel = new JPanel();
    private JList fileList = new JList(fileListModel);
    private JPanel listButtonPanel = new JPanel();
    private JButton addFileButton = new JButton("Add");
    private JButton deleteFileButton = new JButton("Delete");
    
    /**
     * Builds the layout, wires the listeners, reads the edit permission and then triggers the
     * first library load. Any exception during setup is only printed, which can leave the frame
     * partly built.
     */
    MetaDataAdmin()
    {
        new StyledCellRenderer();
        new StyledCellRenderer();
        try
        {

            instance = null;
            setClosable(true);
            setIconifiable(true);
            setTitle("Global Meta Data - ");
            setMinimumSize(new Dimension(550, 400));
            setPreferredSize(new Dimension(625, 450));
            setSize(new Dimension(625, 450));
            setResizable(true);
            getContentPane().setLayout(contentLayout);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            getContentPane().add(splitPane, BorderLayout.CENTER);
            splitPane.setRightComponent(rightPanel);

            closeButton.setFont(StyleUtil.BOLD_FONT);
            closeButton.setMaximumSize(new Dimension(85, 25));
            closeButton.setMinimumSize(new Dimension(85, 25));
            closeButton.setPreferredSize(new Dimension(85, 25));
            closeButton.setText("Close");
            closeButton.addActionListener(this);

            helpButton.setMaximumSize(new Dimension(85, 25));
            helpButton.setMinimumSize(new Dimension(85, 25));
            helpButton.setPreferredSize(new Dimension(85, 25));
            helpButton.setFont(StyleUtil.BOLD_FONT);
            helpButton.setText("Help");
            helpButton.setIcon(Icons.HELP_ICON_16);
            helpButton.addActionListener(this);

            // The button row runs strut, Help, glue, Save, strut, Close, wide strut. The glue
            // takes up the spare width, so Help stays at the left while Save and Close sit at the
            // right.
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.setBorder(buttonBorder);
            buttonPanel.add(buttonStrut);
            buttonPanel.add(helpButton);
            buttonPanel.add(buttonGlue);

            saveButton.setText("Save");
            saveButton.setPreferredSize(new Dimension(85, 25));
            saveButton.setMinimumSize(new Dimension(85, 25));
            saveButton.setMaximumSize(new Dimension(85, 25));
            saveButton.setFont(StyleUtil.BOLD_FONT);
            saveButton.addActionListener(this);
            saveButton.setIcon(Icons.SAVE_ICON_16);

            buttonPanel.add(saveButton);
            buttonPanel.add(toolBarStrut);
            buttonPanel.add(closeButton);
            buttonPanel.add(toolBarWideStrut);
        
            rightPanel.setLayout(new BorderLayout());
            rightPanel.add(tableScrollPane, BorderLayout.CENTER);
            rightPanel.add(hintPanel, BorderLayout.NORTH);
            hintPanel.setLayout(new BorderLayout());
            hintPanel.add(toolBar, BorderLayout.SOUTH);
            hintPanel.add(hintPane, BorderLayout.NORTH);
            hintPane.setText("Click F5 in test case fields to select Meta Data");
            hintPane.setEnabled(true);
            hintPane.setEditable(false);
            hintPane.setBackground(toolBar.getBackground());
            
            // Toolbar
            FlowLayout toolBarLayout = new FlowLayout();
            toolBarLayout.setVgap(2);
            toolBarLayout.setHgap(1);
            toolBarLayout.setAlignment(FlowLayout.LEFT);
            toolBar.setLayout(toolBarLayout);
            toolBar.setFloatable(false);
            toolBar.add(addRowButton);
            addRowButton.setIcon(Icons.NEW_ICON_16);
            addRowButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(deleteRowButton);
            deleteRowButton.setIcon(Icons.REMOVE_ICON_16);
            deleteRowButton.setPreferredSize(new Dimension(25, 20));
            addRowButton.addActionListener(this);
            deleteRowButton.addActionListener(this);
            toolBar.add(new JLabel(" "));
            toolBar.add(cutButton);
            cutButton.setIcon(Icons.CUT_ICON_16);
            cutButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(copyButton);
            copyButton.setIcon(Icons.COPY_ICON_16);
            copyButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(pasteButton);
            pasteButton.setIcon(Icons.PASTE_ICON_16);
            pasteButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(new JLabel(" "));
            toolBar.add(moveUpButton);
            moveUpButton.setIcon(Icons.UP_ICON_16);
            moveUpButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(moveDownButton);
            moveDownButton.setIcon(Icons.DOWN_ICON_16);
            moveDownButton.setPreferredSize(new Dimension(25, 20));
            toolBar.add(new JLabel(" "));
            toolBar.add(importButton);
            importButton.setIcon(Icons.IMPORT_16);
            importButton.setPreferredSize(new Dimension(25, 20));
            cutButton.addActionListener(this);
            copyButton.addActionListener(this);
            pasteButton.addActionListener(this);
            moveUpButton.addActionListener(this);
            moveDownButton.addActionListener(this);
            importButton.addActionListener(this);
            StyleUtil.Apply(addRowButton);
            StyleUtil.Apply(deleteRowButton);
            StyleUtil.Apply(cutButton);
            StyleUtil.Apply(copyButton);
            StyleUtil.Apply(pasteButton);
            StyleUtil.Apply(moveUpButton);
            StyleUtil.Apply(moveDownButton);
            StyleUtil.Apply(importButton);
            addRowButton.setMnemonic('A');
            cutButton.setMnemonic('u');
            copyButton.setMnemonic('C');
            pasteButton.setMnemonic('P');
            moveUpButton.setMnemonic('U');
            moveDownButton.setMnemonic('n');
            deleteRowButton.setMnemonic('D');
            importButton.setMnemonic('I');
            addRowButton.setToolTipText("Add a new row");
            cutButton.setToolTipText("Cut the selected rows to clipboard");
            copyButton.setToolTipText("Copy the selected rows to clipboard");
            pasteButton.setToolTipText("Paste the clipboard meta data");
            deleteRowButton.setToolTipText("Delete the selected rows");
            moveUpButton.setToolTipText("Move the selected rows up");
            moveDownButton.setToolTipText("Move the selected rows down");
            importButton.setToolTipText("Import Meta Data from CSV file (name, value), add to end of list");
            tableScrollPane.setViewportView(metaDataTable);
            
            metaDataTable.model.addTableModelListener(new TableModelListener(){
                @Override
                public void tableChanged(TableModelEvent tme) {
                    
                }});
            
            splitPane.setLeftComponent(leftPanel);
            leftPanel.setLayout(new BorderLayout(0, 0));
            leftPanel.add(headerPanel, BorderLayout.NORTH);
            headerPanel.setLayout(new BorderLayout(0, 0));
            headerPanel.add(libraryLabel, BorderLayout.NORTH);
            headerPanel.add(libraryCombo, BorderLayout.SOUTH);
            leftPanel.add(listPanel, BorderLayout.CENTER);
            listPanel.setLayout(new BorderLayout(0, 0));
            listPanel.add(fileScrollPane, BorderLayout.CENTER);
            fileScrollPane.setViewportView(fileList);
            listPanel.add(listHeaderPanel, BorderLayout.NORTH);
            FlowLayout listButtonPaneLayout = (FlowLayout) listButtonPanel.getLayout();
            listButtonPaneLayout.setVgap(0);
            listButtonPaneLayout.setHgap(0);
            leftPanel.add(listButtonPanel, BorderLayout.SOUTH);
            listButtonPanel.add(addFileButton);
            addFileButton.setIcon(Icons.NEW_ICON_16);
            addFileButton.addActionListener(this);
            listButtonPanel.add(deleteFileButton);
            deleteFileButton.setIcon(Icons.REMOVE_ICON_16);
            deleteFileButton.addActionListener(this);
            
            // From here on getInstance returns this frame; the unsaved-changes dialogs in the
            // handlers below pass this field as their parent.
            MetaDataAdmin.instance = this;
            // Edit rights come from this single check; the file buttons, import, Save, Delete and
            // table editing all read the flag rather than checking again.
            editable = AppContext.getInstance().hasPermission(19);
            TableUtil.CompleteEdits(metaDataTable);
            metaDataTable.setEditingEnabled(editable);
            importButton.setEnabled(editable);
            metaDataTable.enableInputMethods(false);
            addFileButton.setEnabled(editable);
            // Delete and Save start disabled because no file is selected yet; valueChanged enables
            // them once one is.
            deleteFileButton.setEnabled(false);
            saveButton.setEnabled(false);
            
            // Recomputes the row toolbar whenever the table selection changes. Add and Paste
            // follow editable, while Delete, Cut, Copy, Move Up and Move Down also need a
            // selection that lies inside the model rows.
            metaDataTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent lse)
                {
                    int[] selRows = metaDataTable.getSelectedRows();
                    addRowButton.setEnabled(editable);
                    // With several rows selected, Delete is enabled on editable alone. With one
                    // row, its index must be below rows.size(), so with three rows index 2
                    // qualifies and index 3 does not. An empty selection leaves it disabled.
                    deleteRowButton.setEnabled(addRowButton.isEnabled()
                                               && ((selRows.length > 1)
                                                   || (selRows.length == 1 && selRows[selRows.length - 1] < metaDataTable.model.rows.size())));
                    cutButton.setEnabled(deleteRowButton.isEnabled());
                    copyButton.setEnabled(deleteRowButton.isEnabled());
                    pasteButton.setEnabled(addRowButton.isEnabled());
                    moveUpButton.setEnabled(deleteRowButton.isEnabled());
                    moveDownButton.setEnabled(deleteRowButton.isEnabled());
                }
            });

            // Load the Library list
            setUpHourGlass();
            cleanUpHourGlass();
            // The combo listener is attached before the first item is selected, so a selection
            // event from the next call reaches actionPerformed and selectLibrary, which lists that
            // library's files.
            libraryCombo.addActionListener(this);
            libraryCombo.setSelectedItem(libraryCombo.getItemAt(0));
            fileList.addListSelectionListener(this);
            // No file is loaded yet, so the row toolbar starts fully disabled, overriding whatever
            // the table selection listener set.
            metaDataTable.clearSelection();
            deleteRowButton.setEnabled(false);
            cutButton.setEnabled(false);
            copyButton.setEnabled(false);
            addRowButton.setEnabled(false);
            pasteButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            
            setHelpTopic("help/mng/metadataadmin.htm", MainMenu.getInstance());
            this.setName("Meta Data");
            frameIcon = loadIcon(frameIcon, "/16_MetaDataEdit.png");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void caretUpdate(CaretEvent ce)
    {
    }

    /**
     * Dispatches on the identity of the event source. File-level actions go to this class's
     * methods, and some of those prompt about unsaved changes first. Row-level actions go straight
     * to the MetaDataTable, and their changes stay unsaved until Save.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if (source == closeButton)
        {
            ClientLog.log("MDM.Close");
            // dispose is overridden below, so the unsaved-changes prompt there can still stop the
            // close.
            dispose();
        }
        else if (source == saveButton)
            saveFile();
        else if (source == deleteFileButton)
            deleteSelected();
        else if (source == addFileButton)
            addFile();
        else if (source == helpButton)
        {
            ClientLog.log("MDM.Help");
            try
            {
                // Help runs the openHelp action from the root pane's action map. If that key is
                // not registered, get returns null, and the resulting exception is caught and
                // logged.
                getRootPane().getActionMap().get("openHelp").actionPerformed(event);
            } catch (Exception ex) {
                ClientLog.log("MDM.Help failed to load: " + ex);
            }
        }
        else if (source == addRowButton)
            metaDataTable.addRow();
        else if (source == copyButton)
            metaDataTable.copyRows();
        else if (source == cutButton)
            metaDataTable.cutRows();
        else if (source == deleteRowButton)
            metaDataTable.deleteRows();
        else if (source == moveDownButton)
            metaDataTable.moveRowsDown();
        else if (source == pasteButton)
            metaDataTable.pasteRows();
        else if (source == moveUpButton)
            metaDataTable.moveRowsUp();
        else if (source == importButton)
            importCsv();
        else if (source == libraryCombo)
            selectLibrary();
    }

    /**
     * Reacts to the file list selection. A newly selected name is loaded after the unsaved-changes
     * prompt. An empty selection clears the table and selectedFileName and disables Delete, Save,
     * Add Row, Paste, Import and table editing.
     */
    @Override
    public void valueChanged(ListSelectionEvent lse)
    {
        Object oSel = fileList.getSelectedValue();
        if (oSel != null)
        {
            String sel = (String) oSel;
            // Delete and Save are enabled as soon as any file is selected, provided editing is
            // permitted.
            deleteFileButton.setEnabled(editable);
            saveButton.setEnabled(editable);
            if (sel != selectedFileName)
            {
                // If the user answers No, nothing is saved, and loadFile then replaces the table
                // rows, discarding the edits.
                if (hasUnsavedChanges())
                {
                    ClientLog.log("MDM.Changes confirmation");
                    Boolean ret = Dialogs.ShowYesNoCancel(MetaDataAdmin.instance, "You have unsaved changes, would you like to save before switching?", "Unsaved Changes");
                    if (ret == null)
                    {
                        // User cancelled out of the dialog, switch back to the file they were in.
                        fileList.setSelectedValue(selectedFileName, true);
                        return;
                    }
                    else if (ret.booleanValue())
                    {
                        // User decided they wanted to save their changes, so do it.
                        saveFile();
                    }
                }
                // If the server load fails, the table, snapshot and selectedFileName keep the
                // previous file while the list highlights the new name.
                loadFile(sel);
            }
        }
        else
        {
            // The title shows only the library. substring(7) drops the seven characters "Global ",
            // so the frame name becomes "Meta Data - " followed by the library's string form.
            setTitle("Global Meta Data - " + library);
            setName(getTitle().substring(7));
            this.metaDataTable.clearRows();
            selectedFileName = null;
            deleteFileButton.setEnabled(false);
            saveButton.setEnabled(false);
            addRowButton.setEnabled(false);
            pasteButton.setEnabled(false);
            metaDataTable.setEditingEnabled(false);
            importButton.setEnabled(false);
        }
        // Add File depends only on the permission flag, so it stays available with or without a
        // selection.
        addFileButton.setEnabled(editable);
    }

    /**
     * Closes the frame after the unsaved-changes prompt: Cancel returns without closing, Yes saves
     * first and No discards the edits.
     */
    @Override
    public void dispose()
    {
        if (hasUnsavedChanges())
        {
            ClientLog.log("MDM.Changes confirmation");
            Boolean ret = Dialogs.ShowYesNoCancel(MetaDataAdmin.instance, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
            if (ret == null)
            {
                // User cancelled out of the dialog, don't do anything.
                return;
            }
            else if (ret.booleanValue())
            {
                // User decided they wanted to save their changes, so do it.
                saveFile();
            }
        }
        this.getBounds();
        setVisible(false);
            
        // Clearing the static reference makes getInstance return null after the close.
        MetaDataAdmin.instance = null;
        super.dispose();
        ClientLog.log("MDM.Closed");
    }

    /**
     * Reports whether the table differs from savedPairs, first by row count and then row by row on
     * name and value with equals. Order counts, so saved [(a,1),(b,2)] against table [(b,2),(a,1)]
     * differs on the first name.
     */
    private boolean hasUnsavedChanges()
    {
        if (selectedFileName == null)
            return false;
        
        // Pending cell edits are committed first, so a value still being typed takes part in the
        // comparison.
        TableUtil.CompleteEdits(metaDataTable);

        // A count mismatch, such as an added or deleted row, decides the result without comparing
        // any contents.
        if (savedPairs.size() != metaDataTable.model.rows.size())
        {
            ClientLog.log("MDM.changes exist");
            return true;
        }
        
        List<NVPair> selectedPairs = metaDataTable.model.rows;
        
        for (int x = 0; x < savedPairs.size(); x++)
        {
            if (!savedPairs.get(x).name.equals(selectedPairs.get(x).name))
            {
                ClientLog.log("MDM.changes exist name " + savedPairs.get(x).name + " != " + selectedPairs.get(x).name);
                return true;
            }
            if (!savedPairs.get(x).value.equals(selectedPairs.get(x).value))
            {
                ClientLog.log("MDM.changes exist value " + savedPairs.get(x).value + " != " + selectedPairs.get(x).value);
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a file with an empty pair list on the server, then lists and loads it. It returns
     * false when there is no library, the name is a duplicate or the save fails, and that false
     * makes the dialog loop in addFile() ask again.
     */
    private boolean addFile(String name)
    {
        if (library == null)
            return false;
        
        ClientLog.log("MDM.add to lib=" + this.library + " name=" + name);
        
        // The duplicate check is an exact, case-sensitive equals against the listed names, so
        // "Data" and "data" can coexist.
        for (Enumeration enu = this.fileListModel.elements(); enu.hasMoreElements();)
        {
            Object file = enu.nextElement();
            if (file.equals(name))
            {
                ClientLog.log("MDM.exists");
                Dialogs.ShowErrorDialog(this, "That name already exists");
                return false;
            }
        }
        
        // The table is emptied first because its rows are what gets saved, so the new file starts
        // with no pairs.
        metaDataTable.clearRows();
 
        ServerResponse sr = fileService.saveFile(library.getId(), name, metaDataTable.model.rows, null);
        if (sr.getCode() == 200 && "OK".equals(sr.getMessage()))
        {
            refreshFileList();
            fileList.setSelectedValue(name, true);
            deleteFileButton.setEnabled(editable);
            saveButton.setEnabled(editable);
            // selectedFileName is cleared just before loadFile, which then sets it to the new name
            // along with the snapshot, title and row controls.
            selectedFileName = null;
            loadFile(name);
            return true;
        }
        else
        {
            ClientLog.log("MDM.error " + sr);
            return false;
        }
    }

    /**
     * Saves the table rows under the current library and file; with no file loaded it only commits
     * pending edits.
     */
    private void saveFile()
    {
        TableUtil.CompleteEdits(metaDataTable);
        if (selectedFileName != null)
        {
            ClientLog.log("MDM.save lib=" + library + " name=" + selectedFileName);
            ServerResponse sr = fileService.saveFile(library.getId(), selectedFileName, metaDataTable.model.rows, null);
            
            if (sr.getCode() == 200 && "OK".equals(sr.getMessage()))
            {
                // The snapshot is rebuilt only after a confirmed save, so after a failed save
                // hasUnsavedChanges still reports the edits.
                savedPairs.clear();
                for (NVPair pair : metaDataTable.model.rows)
                {
                    savedPairs.add(new NVPair(pair.name, pair.value));
                }
            }
            else
            {
                // The server's message is shown as the error text.
                ClientLog.log("MDM.error " + sr);
                Dialogs.ShowErrorDialog(this, sr.getMessage());
            }
        }
        
    }

    /**
     * Fetches the named file's pairs into a local list. Only on success does it swap them into the
     * table, rebuild the snapshot and enable editing according to the permission flag. On failure
     * it only writes a log entry, and the current table stays as it was.
     */
    private void loadFile(String name)
    {
        if (library == null)
            return;
        hasUnsavedChanges();
        ArrayList<NVPair> results = new ArrayList();
        ClientLog.log("MDM.loadFile lib=" + library + " name=" + name);
        ServerResponse sr = fileService.loadFile(library.getId(), name, results, null);

        if (sr.getCode() == 200 && "OK".equals(sr.getMessage()))
        {
            // The rows are replaced in place in the model's own list, and the model then reports
            // that the whole data set changed so the table repaints.
            metaDataTable.model.rows.clear();
            metaDataTable.model.rows.addAll(results);
            metaDataTable.model.fireTableDataChanged();
           
            // The snapshot copies are made from results, so later edits to the table's NVPair
            // objects do not reach savedPairs.
            savedPairs.clear();
            for (NVPair pair : results)
            {
                savedPairs.add(new NVPair(pair.name, pair.value));
            }
            this.selectedFileName = name;
            addRowButton.setEnabled(editable);
            pasteButton.setEnabled(editable);
            metaDataTable.setEditingEnabled(editable);
            importButton.setEnabled(editable);
            // The title holds the library and the file, for example "Global Meta Data -
            // Lib1/config", and the frame name is the same text without the leading "Global ".
            setTitle("Global Meta Data - " + library + "/" + name);
            this.setName(getTitle().substring(7));
        }
        else
        {
            ClientLog.log("MDM.error " + sr);
        }
    }

    /**
     * Asks for a new file name and creates the file. The unsaved-changes prompt runs first, and
     * Cancel aborts. Clearing the list selection then unloads the current file through
     * valueChanged before the dialog opens.
     */
    private void addFile()
    {
        if (hasUnsavedChanges())
        {
            ClientLog.log("MDM.Changes confirmation");
            Boolean ret = Dialogs.ShowYesNoCancel(MetaDataAdmin.instance, "You have unsaved changes, would you like to save before switching?", "Unsaved Changes");
            if (ret == null)
            {
                // User cancelled out of the dialog, don't do anything.
                return;
            }
            else if (ret.booleanValue())
            {
                // User decided they wanted to save their changes, so do it.
                saveFile();
            }
        }
        fileList.clearSelection();
        ClientLog.log("MDM.AddDialog");
        JPanel inputPanel = new JPanel();
        JCheckBox toggleDefault = new JCheckBox("Create Default User Meta Data File");
        toggleDefault.setToolTipText(Strings.InBoldHtml("Creates the _user_meta_data_ file that is automatically loaded in test cases"));
        // With no layout manager, each component is placed by setBounds, and the panel's preferred
        // size is set explicitly to 300 by 65.
        inputPanel.setLayout(null);
        inputPanel.setPreferredSize(new Dimension(300, 65));
        RegExTextField fileField = new RegExTextField("[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]", 64);
        StyleUtil.Apply(fileField);
        JLabel nameLabel = new JLabel("Name");
        StyleUtil.Apply(nameLabel);
        StyleUtil.Apply(toggleDefault);
        toggleDefault.setBounds(5, 0, 275, 22);
        nameLabel.setBounds(5, 0, 275, 22);
        fileField.setBounds(5, 25, 275, 22);
        // The default-file checkbox is offered only in a user library that is not a sub-library,
        // and only when "_user_meta_data_" is not already listed. In that case the label and field
        // move down to y 25 and y 45, below the checkbox at y 0.
        if (((LibraryInfo)libraryCombo.getSelectedItem()).isUserLibrary() && !((LibraryInfo)libraryCombo.getSelectedItem()).isSubLibrary())
        {
            if(!fileListModel.contains("_user_meta_data_"))
            {
                nameLabel.setBounds(5, 25, 275, 22);
                fileField.setBounds(5, 45, 275, 22);
                inputPanel.add(toggleDefault);
                toggleDefault.addActionListener(new DefaultMetaDataFileToggler(this, fileField, toggleDefault));
            }
        }
        inputPanel.add(nameLabel);
        inputPanel.add(fileField);
        // Repeats the dialog until a file is created or the user cancels. OK with a name that
        // addFile(String) rejects, such as a duplicate, reopens the same panel with the same text.
        boolean establishing = true;
        while(establishing)
        {
            // The focuser is queued on the event thread before the dialog call, once for each pass
            // through the loop.
            SwingUtilities.invokeLater(new MetaDataNameFocuser(this, fileField));
            Boolean ret = Dialogs.ShowOkCancelInput(this, inputPanel, "Add New Meta Data File", new MetaDataFileNameValidator(this, fileField));
            if (ret == Boolean.TRUE)
                establishing = !addFile(fileField.getText());
            else
                establishing = false;
        }
    }

    /**
     * Lists the files of the library currently chosen in the combo. The snapshot and
     * selectedFileName are cleared up front whatever the outcome, so no unsaved changes are
     * reported afterwards. On success the list, library, title and controls are reset; on failure
     * the combo is pointed back at the previous library.
     */
    private void refreshFileList()
    {
        fileList.clearSelection();
        savedPairs.clear();
        selectedFileName = null;
        LibraryInfo newLib = (LibraryInfo) libraryCombo.getSelectedItem();
        ArrayList<String> fileNames = new ArrayList<>();
        ClientLog.log("MDM.listFiles lib=" + newLib);
        ServerResponse sr = fileService.listFiles(newLib.getId(), fileNames, null);
        if (sr.getCode() == 200 && "OK".equals(sr.getMessage()))
        {
            fileListModel.clear();
            // Names are sorted case-insensitively, so ["beta", "Alpha", "_x"] becomes ["_x",
            // "Alpha", "beta"], because '_' comes before 'a' once case is folded.
            Collections.sort(fileNames, new Comparator() {
                public int compare(Object o1, Object o2)
                {
                    String s1 = (String) o1;
                    String s2 = (String) o2;
                    s1 = s1;
                    int returnValue = s1.compareToIgnoreCase(s2);
                    return returnValue;
                }
            });
            for (String name : fileNames)
            {
                fileListModel.addElement(name);
            }
            // The library field changes only here, after a successful listing, which keeps it
            // usable as the fallback in the else branch and in selectLibrary.
            this.library = newLib;
            setTitle("Global Meta Data - " + library);
            this.setName(getTitle().substring(7));
            metaDataTable.clearRows();
            deleteFileButton.setEnabled(false);
            saveButton.setEnabled(false);
            addRowButton.setEnabled(false);
            pasteButton.setEnabled(false);
            metaDataTable.setEditingEnabled(false);
            importButton.setEnabled(false);
        }
        else
        {
            ClientLog.log("MDM.error " + sr);
            libraryCombo.setSelectedItem(this.library);
        }
    }

    /**
     * Handles a combo change. After the unsaved-changes prompt, where Cancel puts the combo back
     * to the current library, the newly chosen library's files are listed.
     */
    private void selectLibrary()
    {
        if (hasUnsavedChanges())
        {
            ClientLog.log("MDM.Changes confirmation");
            Boolean ret = Dialogs.ShowYesNoCancel(MetaDataAdmin.instance, "You have unsaved changes, would you like to save before switching?", "Unsaved Changes");
            if (ret == null)
            {
                // User cancelled out of the dialog, restore the previous library.
                libraryCombo.setSelectedItem(library);
                return;
            }
            else if (ret.booleanValue())
                saveFile(); // User decided they wanted to save their changes, so do it.
        }
        
        refreshFileList();
    }

    /**
     * Deletes every selected file on the server after one confirmation, then lists the library
     * again. A failed delete is only logged, and the loop goes on with the remaining names.
     */
    private void deleteSelected()
    {
        ClientLog.log("MDM.deleteSelected");
        if (Boolean.TRUE == Dialogs.ShowOkCancel(this, "Delete Selected Meta Data File(s)", "Delete Confirmation"))
        {
            // Complete any edits in progress
            TableUtil.CompleteEdits(metaDataTable);
            
            // Loop through the selected file indexes in reverse and delete them one at a time.
            int[] indexes = this.fileList.getSelectedIndices();
            if (indexes != null && indexes.length > 0)
            {
                for (int x = indexes.length - 1; x >= 0; x--)
                {
                    // fileListModel does not change until refreshFileList, so each index still
                    // maps to the name it had when the selection was read.
                    String deletedName = (String) fileListModel.get(indexes[x]);
                    ClientLog.log("MDM.delete lib=" + library + " name=" + deletedName);
                    ServerResponse sr = fileService.deleteFile(library.getId(), deletedName, null);
                    if (sr.getCode() == 200 && "OK".equals(sr.getMessage()))
                        ClientLog.log("MDM.deleted");
                    else
                        ClientLog.log("MDM.error " + sr);
                }
                // Listing again rebuilds the list from the server, so names that failed to delete
                // reappear, and the table is cleared.
                fileList.clearSelection();
                refreshFileList();                
            }
        }
    }
    
    /**
     * Lets the user pick a CSV file and appends its rows to the table. The chooser reopens after
     * an "Invalid File Type" error and closes on Cancel or after one import attempt.
     */
    private void importCsv()
    {
        // Complete any edits in progress
        TableUtil.CompleteEdits(metaDataTable);
        
        SSEJFileChooser fc = SSEJFileChooser.NewInstance(this);
        fc.setDialogTitle("Import from CSV to Meta Data");
        fc.setAcceptAllFileFilterUsed(false);
        fc.setApproveButtonText("Import");
        fc.setApproveButtonToolTipText("Import from CSV");
        fc.addChoosableFileFilter(SSEJFileChooser.CSV_FILE_FILTER);
        boolean retry = true;
        while (retry)
        {
            int currentSetting = fc.showOpenDialog(this);

            if (currentSetting == SSEJFileChooser.APPROVE_OPTION)
            {
                // Get the current filechooser properties.
                File selectedFile = fc.getSelectedFile();
                ClientLog.log("MDM.ImportFromFile " + selectedFile.getAbsolutePath());

                boolean ok = false;
                if (fc.getFileFilter() == SSEJFileChooser.CSV_FILE_FILTER)
                {
                    // The extension check is case-sensitive, so "data.csv" is accepted and
                    // "DATA.CSV" is rejected as an invalid file type.
                    if (selectedFile.getName().endsWith(".csv"))
                    {
                        ok = true;
                        importFromFile(selectedFile);
                    }
                }
                if (!ok)
                    Dialogs.ShowErrorDialog(this, "Invalid File Type");
                else
                    retry = false;
            }
            else
                retry = false;
        }
    }

    /**
     * Appends one table row per line of the file and returns an error message, or null on success.
     * Rows go into the model as each line is read, so lines read before an exception remain in the
     * model's rows.
     */
    private String importFromFile(File file)
    {
        String error = null;
        if (file != null)
        {
            FileReader mdReader = null;
            try
            {
                mdReader = new FileReader(file);

                LineNumberReader metaDataReader = new LineNumberReader(mdReader);
                String line;
                while (null != (line = metaDataReader.readLine()))
                {
                    // Each line is split at every comma, and quote characters are kept as text.
                    // "host,example" gives name host and value example, while "host" or "host,"
                    // sets only the name and leaves the value empty. A third field and any after
                    // it are ignored.
                    String[] entry = line.split(",");
                    // The new row's index is the size before the add, so setValueAt targets the
                    // blank pair appended on the next line; columns 0 and 1 receive the name and
                    // the value.
                    int newRow = metaDataTable.model.rows.size();
                    metaDataTable.model.rows.add(new NVPair("",""));
                    for (int x = 0; x < 2; x++)
                    {
                        if (entry.length > x)
                            metaDataTable.setValueAt(entry[x], newRow, x);
                    }
                }
                ClientLog.log("MDM.ImportFromCSV DONE " + file.getAbsolutePath());
                // One data-changed event after the loop refreshes the table for all the appended
                // rows.
                metaDataTable.model.fireTableDataChanged();
                metaDataReader.close();

            } catch (Exception e) {
                ClientLog.log("MDM.Exception: " + e);
                error = e.getMessage();
            } finally
            {
                // The reader is also closed here, which covers the exception path.
                StreamUtil.closeAll(mdReader);
            }
        } else
        {
            // A null file gets the fixed error message and nothing is read.
            ClientLog.log("MDM.ImportFromCSV Invalid File ");
            error = "Invalid file or table";
        }
        return error;
    }
}
