/*
 * Edits one Message in a Swing panel. The message bytes are shown and changed through a
 * MessagePanel held as controller. Tabs above it edit a table of AutoFillEntry rows, a filler
 * choice, a verification byte range and a DSCP value. updateDisplay copies a Message into the
 * widgets; validateInputs2 checks every widget and only when all checks pass writes the values
 * back into that same Message. Byte edits arrive as document events that shift every auto-fill
 * offset and the filler start so they keep pointing at the same data. The filler start is also
 * mirrored by contentFill, a synthetic entry that getAutoFills appends and whose offset changes
 * come back through accept and refreshAutoFillTable.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.client.TestFileDiag;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Panel that allows user to edit a Message Action.
 */
public final class MessageEditorPanel extends JPanel implements MessageActionsInterface,
        ActionListener,
        PropertyChangeListener,
        Consumer,
        DocumentListener,
        ListSelectionListener {


    /**
     * Headers of the five table columns. AutoFillTableModel maps column 0 to the 1-based row
     * number and columns 1 to 4 to an entry's choice, format, offset and pattern, so every column
     * index used in this class depends on this order.
     */
    private static final String[] COLUMN_NAMES = new String[]{"#", "Type", "Format", "Offset", "Command/Search Pattern"};

    /**
     * Used by the table's getCellEditor override as the Type column editor; built in the
     * constructor once the controller exists.
     */
    private final AutoFillPicker autoFillPicker;

    /**
     * Entries of fillerCombo, whose positions are the FILLER_ constants below, so reordering this
     * array changes the meaning of every selected-index check in the class.
     */
    private final static String[] fillerOptions = new String[]{
            "No Filler",
            "Automatic Padding with Zs",
            "Insert Test Data File",
            "Signed Content"
    };
    private static final int FILLER_NONE = 0;
    private static final int FILLER_PAD = 1;
    private static final int FILLER_TDF = 2;
    private static final int FILLER_CERT = 3;

    /**
     * A selection change runs actionPerformed; calls made from inside this class pass event ids 0,
     * 1 or 2 to choose which side effects run there.
     */
    private final JComboBox fillerCombo = new JComboBox(fillerOptions);
    private JCheckBox includeHeaderCheck = new JCheckBox();
    private final JLabel tdfLabel = new JLabel();
    /**
     * The library choosers are used when TasServicesFactory has an instance; otherwise the
     * constructor removes them and keeps the plain text fields with Select buttons. binaryFileAttr
     * is static, so it is already set up when these instance fields are built.
     */
    private final TestDataFilePane tdfChooser = new TestDataFilePane(binaryFileAttr);
    private final TestDataFilePane certChooser = new TestDataFilePane(certFileAttr);
    /**
     * The private key chooser reuses the certificate attributes, so it accepts the same filename
     * pattern as the certificate chooser.
     */
    private final TestDataFilePane keyChooser = new TestDataFilePane(certFileAttr);
    private final JTextField tdfField = new JTextField();
    private final JButton selectTdfButton = new JButton();
    private final AutoFillTableModel tableModel = new AutoFillTableModel();
    /**
     * For column 1 of a row whose type is not null, the editor is the AutoFillPicker wrapped in a
     * panel editor. Every other cell uses the column editors installed in jbInit. The row's
     * ActionChoice is read before the column is checked, so every row must hold a wrapper in
     * column 1.
     */
    private final JTable table = new JTable() {
        @Override
        public final TableCellEditor getCellEditor(int row, int column) {
            ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, row, 1);
            Message.AutoFillType type = wrapper.type;

            if (type != null && column == 1) {
                return new TableUtil.JPanelCellEditor(autoFillPicker, "Select Auto-Fill Type");
            } else {
                return super.getCellEditor(row, column);
            }
        }
    };
    /**
     * Column handles kept from jbInit to set widths and editors.
     */
    private TableColumn typeColumn;
    private TableColumn offsetColumn;
    private TableColumn formatColumn;
    /**
     * One ActionChoice per AutoFillType, offered in the Type combo. setPasteBufferNames rebuilds
     * it, and because its order need not follow enum ordinals, addAutoFill falls back to a search.
     */
    private ActionChoice[] typeWrappers = new ActionChoice[Message.AutoFillType.values().length];
    private final String dataProtocol;
    /**
     * Synthetic entry whose offset mirrors the filler start field. An offset of -1 marks that no
     * content filler is active, which refreshAutoFillTable and actionPerformed both rely on.
     */
    private final AutoFillEntry contentFill;
    // false while the filler start is set programmatically, so the editor is not refreshed
    private boolean notifyChanges = true;
    private final JComboBox fillValueCombo = new JComboBox();
    /**
     * Filler start offset. Its value changes reach propertyChange and refresh the controller
     * unless notifyChanges is false at the time.
     */
    final LongTextField fillStartField = new LongTextField(5, false);

    private final BorderLayout mainLayout = new BorderLayout();
    private TitledBorder fillBorder;
    private TitledBorder verifyBorder;
    private JCheckBox verifyCheck = new JCheckBox();
    private final JLabel bytesLabel = new JLabel();
    private LongTextField bytesCountField = new LongTextField(9, false);
    private LongTextField paddedSizeField = new LongTextField(8, false);
    private final JPanel fillPanel = new JPanel();
    private final JLabel paddedSizeLabel = new JLabel();
    private final JLabel fillStartLabel = new JLabel();
    /**
     * Scroll pane around the auto-fill table; tableScrollTop wraps the whole tab set and can be
     * hidden by the collapse toggle.
     */
    private final JScrollPane tableScroll;
    private final JPanel autoFillPanel = new JPanel();
    private final JLabel autoFillTitle = new JLabel();

    private final JTabbedPane tabs = new JTabbedPane();
    private final JPanel verifyPanel = new JPanel();
    private final JPanel bottomPanel = new JPanel();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final JPanel autoFillHolder = new JPanel();
    /**
     * Holds the message bytes for this panel, which feeds it data, reads its selection and asks it
     * to refresh auto-fill markers after table or filler changes.
     */
    private final MessagePanel controller;
    private final JButton addButton = new JButton();
    private final JButton removeButton = new JButton();
    private final JButton upButton = new JButton(Icons.UP_ICON_16);
    private final JButton downButton = new JButton(Icons.DOWN_ICON_16);
    private final JButton setCertInsertButton = new JButton("Set Certificate Insert");
    private final JButton setRangeButton = new JButton("Set Range to Selected Text");
    private final JCheckBox regexCheck = new JCheckBox();
    private final JLabel fillTypeLabel = new JLabel();
    private final JComboBox fillTypeCombo = new JComboBox();
    /**
     * Editor of the Format column. Its combo model is swapped to the formatGroup of the relevant
     * row's type by valueChanged, by fillTypeCombo events and by isCellEditable.
     */
    private final DefaultCellEditor valueCellEditor = new DefaultCellEditor(fillValueCombo);
    private final LongTextField offsetField = new LongTextField(5, false);
    private final JLabel firstByteLabel = new JLabel();
    private final LongTextField firstByteField = new LongTextField(9, false);
    private final JScrollPane tableScrollTop = new SSEJScrollPane();

    private final JPanel topPanel = new JPanel();
    private final BorderLayout topLayout = new BorderLayout();
    private final JPanel tableNorthPanel = new JPanel();
    private final JPanel tableCenterPanel = new JPanel();
    private final BorderLayout autoFillLayout = new BorderLayout();
    private final BorderLayout tableCenterLayout = new BorderLayout();
    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel eastSpacer = new JPanel();

    private final JTextField certField = new JTextField();
    private final JButton selectCertButton = new JButton();
    private final JLabel certLabel = new JLabel();
    private final JTextField keyField = new JTextField();
    private final JButton selectKeyButton = new JButton();
    private final JLabel keyLabel = new JLabel();
    private final JComboBox fileFormatCombo = new JComboBox(Message.FILE_FORMATS);
    private final JLabel fileFormatLabel = new JLabel();
    private final JLabel entriesLabel = new JLabel();
    private final LongTextField entriesField = new LongTextField();
    private final JLabel dscpLabel = new JLabel();
    private final LongTextField dscpField = new LongTextField(3);
    private final JButton dscpButton = new JButton();
    private final JLabel rangeHelpLabel = new JLabel();
    private final JPanel tdfPanel = new JPanel();
    private final JPanel certPanel = new JPanel();
    private final JPanel fillStartPanel = new JPanel();
    private final JPanel fillHolder = new JPanel();
    private final JPanel headerPanel = new JPanel();
    private final JToggleButton collapseToggle = new JToggleButton();
    private final JPanel testCasePanel = new JPanel();
    private final JLabel optionsLabel = new JLabel();
    private final JPanel optionsPanel = new JPanel();
    /**
     * Used only as the component name set at the end of jbInit.
     */
    private final String title;
    /**
     * Fixed at construction; combined with each widget's own condition to decide whether the
     * widget is enabled.
     */
    private final boolean editable;
    /**
     * Receives forwarded document events. It is set to null for a moment while this panel reads or
     * writes controller data, so events raised during those calls neither reach it nor shift
     * offsets.
     */
    private DocumentListener documentListener = null;
    /**
     * Current file references of the test data file filler and of the Signed Content filler.
     * validateInputs2 resets those of fillers that are not selected and then writes them into the
     * profile.
     */
    private IdNamePair testDataFile;
    private IdNamePair certFile;
    private IdNamePair privateKeyFile;

    /**
     * Placeholder references: id -1 for no certificate or key file, id 0 for no test data file.
     * The constructor gives the fields copies, while validateInputs2 assigns these shared
     * instances directly.
     */
    private static final IdNamePair noneValue = new IdNamePair(-1, "");
    private static final IdNamePair zeroValue = new IdNamePair(0, "");


    /**
     * Test data file chooser attributes: binary and text files are allowed and CSV is not
     * excluded.
     */
    private final static TestDataFilePane.Attr binaryFileAttr = new TestDataFilePane.Attr();

    static {
        binaryFileAttr.canBeBinary = true;
        binaryFileAttr.canBeText = true;
        binaryFileAttr.notCsv = false;
        binaryFileAttr.csvSpec = null;
    }

    /**
     * Certificate and key chooser attributes: binary only, no CSV, no new or embedded files, and
     * file names must match filenameRegex.
     */
    private static final TestDataFilePane.Attr certFileAttr = new TestDataFilePane.Attr();

    static {
        certFileAttr.canBeBinary = true;
        certFileAttr.canBeText = false;
        certFileAttr.notCsv = true;
        certFileAttr.allowNew = false;
        certFileAttr.embedded = false;
        certFileAttr.csvSpec = null;
        certFileAttr.filenameRegex = ".*(pem|cer|crt|der|pfx|p12|p7b|p7c)";
        certFileAttr.filenameDescription = "X509 Certificate files (*.pem,*.cer,*.crt,*.der,*.pfx,*.p12,*.p7b,*.p7c)";
    }

    /**
     * Buffer labels, twenty in all. Copy and paste choices are labelled Copy_ or Paste_ plus the
     * entry at index bufferIndex - 1; for example, bufferIndex 3 uses element 2.
     */
    private String[] pasteBufferNames = new String[20];

    /**
     * Stored by updateDisplay from its allowEdit argument.
     */
    private boolean canEdit = true;

    /**
     * Buffers copied in other messages, as rows of {ActionChoice, source label}.
     * getAvailablePastesMenuItem works on a copy extended with this message's earlier copy
     * entries.
     */
    private ArrayList<Object[]> pastedBuffers = new ArrayList<>();

    /**
     * Message being edited. validateInputs2 writes into it, and updateDisplay(null) clears it.
     */
    private Message profile = new Message();

    /**
     * Only events arriving while this listener is non-null are forwarded and shift auto-fill
     * offsets, so passing null stops both.
     */
    public void setDocumentListener(DocumentListener dl) {
        documentListener = dl;
    }

    /**
     * Runs after the controller changes entries. It drops rows whose offset became -1, then
     * reconciles the filler combo with contentFill. A negative contentFill offset means the
     * content filler is gone, so unless Signed Content is chosen the combo falls back to No
     * Filler. A non-negative offset means it exists, so the start field is updated silently and No
     * Filler or Signed Content switches to Test Data File.
     */
    @Override
    public void refreshAutoFillTable() {
        // Entries that were removed through the controller come back with offset -1 and are taken
        // out of the table here.
        for (Iterator<AutoFillEntry> iterator = tableModel.rows.iterator(); iterator.hasNext(); ) {
            AutoFillEntry entry = iterator.next();
            if (entry.offset == -1) {
                iterator.remove();
            }
        }

        if (contentFill.offset < 0) {
            if (fillerCombo.getSelectedIndex() != FILLER_CERT) {
                // Disable the combo while resetting it to NONE so the selection change does not
                // refresh the editor, then update the widgets directly
                boolean f = fillerCombo.isEnabled();
                fillerCombo.setEnabled(false);
                fillerCombo.setSelectedIndex(FILLER_NONE);
                fillerCombo.setEnabled(f);
                // Event id 1 makes actionPerformed update the widgets and reset the filler start
                // without asking the controller for another refresh.
                actionPerformed(new ActionEvent(fillerCombo, 1, ""));
            }
            // Keeps contentFill out of the regular table rows when the content filler is absent.
            tableModel.rows.remove(contentFill);
        } else {
            // notifyChanges is off while the value is set, so propertyChange does not send a
            // refresh back to the controller that caused the change.
            notifyChanges = false;
            fillStartField.setValue((long) contentFill.offset);
            notifyChanges = true;
            if ((fillerCombo.getSelectedIndex() == FILLER_NONE) || (fillerCombo.getSelectedIndex() == FILLER_CERT)) {
                fillerCombo.setSelectedIndex(FILLER_TDF);
                // Event id 0 runs both side effects: the filler start is reset to the controller's
                // selected offset and the controller is refreshed.
                actionPerformed(new ActionEvent(fillerCombo, 0, ""));
            }
        }
        // Redraws the table after rows were removed.
        tableModel.fireTableDataChanged();
    }

    /**
     * Receives an entry whose offset the controller changed. For contentFill, the filler start
     * field is updated without notifying the controller again. Any other entry repaints its Offset
     * cell (column 3); entries not in the table are ignored.
     */
    @Override
    public void accept(Object entry) {
        AutoFillEntry autoFillEntry = (AutoFillEntry) entry;
        if (autoFillEntry == contentFill) {
            notifyChanges = false;
            fillStartField.setValue((long) contentFill.offset);
            notifyChanges = true;
        } else {
            int row = tableModel.rows.indexOf(entry);
            if (row >= 0) {
                tableModel.fireTableCellUpdated(row, 3);
            }
        }
    }


    /**
     * After a type change, a row whose format is not one of that type's formats gets the type's
     * first format. Formats are compared by identity, so only the shared instances from
     * type.formatGroup count as matching.
     */
    private void syncFormatToType() {
        // Works only on the selected row, and runs after every table model event through the
        // listener added in jbInit, including sorts and offset shifts.
        int row = table.getSelectedRow();
        if (row >= 0 && row < table.getRowCount()) {
            ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, row, 1);
            Message.AutoFillType type = wrapper.type;
            if (type != null) {
                IdNamePair format = (IdNamePair) TableUtil.GetValueAt(table, row, 2);
                boolean ok = false;
                IdNamePair[] types = type.formatGroup;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == format) {
                        ok = true;
                        break;
                    }
                }
                if (!ok) {
                    // The first format of the group is the same default used when rows are added.
                    table.setValueAt(types[0], row, 2);
                }
            }
        }
    }

    /**
     * Both handlers select, in the controller, the byte range given by the two verification fields
     * whenever one of those fields gains focus or a key is released in it.
     */
    private final FocusAdapter focusHandler = new FocusAdapter() {

        @Override
        public final void focusGained(FocusEvent e) {
            updateEncodeRange();
        }
    };

    private final KeyAdapter keyHandler = new KeyAdapter() {

        @Override
        public final void keyReleased(KeyEvent e) {
            updateEncodeRange();
        }
    };

    /**
     * Returns without scrolling when the table is not directly inside a viewport. Otherwise the
     * first cell's rectangle is made relative to the view and moved by half the spare width and
     * height, negated when the cell lies before that midpoint. Example: in a 400 by 200 view with
     * a 20 by 16 cell at 0,0, centerX 190 and centerY 92 become -190 and -92 before
     * scrollRectToVisible.
     */
    private static void scrollTableToRow(JTable table, int row) {
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport parent = (JViewport) table.getParent();
        Rectangle rect = table.getCellRect(0, 0, true);
        Rectangle viewRect = parent.getViewRect();
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);
        int centerX = (viewRect.width - rect.width) / 2;
        int centerY = (viewRect.height - rect.height) / 2;
        if (rect.x < centerX) {
            centerX = -centerX;
        }
        if (rect.y < centerY) {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);
        parent.scrollRectToVisible(rect);
    }


    /**
     * Builds the panel. contentFill starts at offset 0 with ASCII format, the file references
     * start as placeholder copies, and the buffer names start as twenty copies of "n". The
     * controller and picker are created before jbInit lays out the widgets that use them.
     */
    public MessageEditorPanel(boolean editable, String dataProtocol) {
        this.editable = editable;
        this.title = "Message Editor";
        this.dataProtocol = dataProtocol;
        this.contentFill = new AutoFillEntry("CONTENT_FILL", Message.AF_ASCII, 0, "", this);
        testDataFile = new IdNamePair(zeroValue);
        certFile = new IdNamePair(noneValue);
        privateKeyFile = new IdNamePair(noneValue);
        Arrays.fill(pasteBufferNames, "n");
        // Runs before the controller exists; with no table rows yet, the branch that asks the
        // controller for a refresh is not reached.
        setPasteBufferNames(pasteBufferNames);
        fillStartField.setValue(0L);
        // The controller is given this panel, which implements MessageActionsInterface.
        controller = new MessagePanel(this);
        controller.setEditable(editable);
        tableScroll = new JScrollPane(table);

        // The picker needs the controller, so it is created after it.
        autoFillPicker = new AutoFillPicker(controller);

        try {
            jbInit();
            // must be after jbInit
            if (TasServicesFactory.Instance() == null) {
                // Without a services instance, the library choosers are removed and the text
                // fields with Select buttons stay; with one, the reverse. tdfChooser is also
                // hidden because updateDisplay and validateInputs2 choose between the chooser and
                // the text field by testing tdfChooser.isVisible().
                tdfPanel.remove(tdfChooser);
                tdfChooser.setVisible(false);
                certPanel.remove(certChooser);
                certPanel.remove(keyChooser);
            } else {
                tdfPanel.remove(selectTdfButton);
                tdfPanel.remove(tdfField);
                certPanel.remove(selectCertButton);
                certPanel.remove(certField);
                certPanel.remove(selectKeyButton);
                certPanel.remove(keyField);
                selectCertButton.setVisible(false);
                selectKeyButton.setVisible(false);
            }
            // F1 and Ctrl+F1 anywhere in the focused window open the message editor help page in a
            // new browser target.
            AbstractAction wikiAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MainMenu.getInstance().loadWebPage("help/start/env/msgeditover.htm", "_blank");
                }
            };
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "openHelp");
            this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
            this.getActionMap().put("openHelp", wikiAction);

            this.setSize(new Dimension(600, 650));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the buffer names, rebuilds the type choices and the Type combo, and relabels
     * existing Copy_ and Paste_ rows with the new wrapper of the same type. The combo listener is
     * removed while the combo is refilled so the item changes do not run actionPerformed. The
     * controller is asked to refresh only if some row changed.
     */
    public void setPasteBufferNames(String[] propNames) {
        this.pasteBufferNames = propNames;
        typeWrappers = ActionChoice.fromNames(propNames);
        fillTypeCombo.removeActionListener(this);
        fillTypeCombo.removeAllItems();
        for (ActionChoice cw : typeWrappers) {
            fillTypeCombo.addItem(cw);
        }
        fillTypeCombo.addActionListener(this);
        // Check existing entries and update the names for those that are using paste buffers
        boolean refresh = false;
        for (int r = 0; r < tableModel.getRowCount(); r++) {
            try {
                ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, r, 1);
                Message.AutoFillType type = wrapper.type;
                // Only copy and paste types carry a buffer name in their label, so only their rows
                // can need relabelling.
                boolean imp = type.name().startsWith("Copy_") || type.name().startsWith("Paste_");
                if (imp) {
                    for (ActionChoice tw : typeWrappers) {
                        if (tw.type == wrapper.type && !tw.displayName.equals(wrapper.displayName)) {
                            tableModel.setValueAt(tw, r, 1); // update the AutoFillEntry
                            refresh = true;
                        }
                    }
                }
            } catch (Exception e1) {
                // A row that fails is logged and the loop goes on with the next row.
                ClientLog.log("MEP.setPasteBufferNames " + e1);
                e1.printStackTrace();
            }
        }
        if (refresh) {
            controller.refreshAutoFillLater();
        }
    }


    /**
     * @param profile The data from which this will show the values. Set to null to not show or edit anything.
     */
    public void updateDisplay(Message profile, boolean allowEdit, ArrayList<Object[]> newPastedBuffers) {
        // A null profile sets the editor data to two spaces, empties the table and hides the panel
        // instead of loading anything.
        if (profile == null) {
            this.profile = null;
            controller.setData("  ".getBytes());
            controller.resetSelection();
            tableModel.rows.clear();
            tableModel.fireTableDataChanged();
            this.setVisible(false);
            return;
        }

        this.pastedBuffers = newPastedBuffers;
        this.profile = profile;
        this.canEdit = allowEdit;

        // Remembers whether the controller was active, deactivates it while loading, and
        // reactivates it at the end only if it was active before.
        boolean newAttr = controller.isActive();

        controller.deactivate();
        try {
            // The stored message is hex text. If it fails to parse, the failure is logged and the
            // controller keeps its previous data.
            controller.setData(Hexadecimal.Decode(this.profile.message.trim()));
            controller.resetSelection();
        } catch (ParseException e) {
            ClientLog.log("MEP.updateDisplay " + e);
            e.printStackTrace();
        }

        // Verification counts as on exactly when the stored byte count is positive.
        verifyCheck.setSelected(this.profile.checkResponseBytes > 0);
        bytesCountField.setText("" + this.profile.checkResponseBytes);
        firstByteField.setText("" + this.profile.checkPositionStart);

        verifyCheck.setEnabled(editable);
        updateBytesFields();

        boolean isTdf = this.profile.fillerFile.getId() != -1 && this.profile.fillerFile.getName().length() > 0;
        int paddedSize = this.profile.fillerDataSize;
        int entries = this.profile.numCertEntries;

        // Chooses the filler by priority. Certificate entries above 0 select Signed Content;
        // otherwise a positive padded size selects padding; otherwise a file with an id other than
        // -1 and a non-empty name selects a test data file; otherwise No Filler is chosen.
        if (entries > 0) {
            fillerCombo.setSelectedIndex(FILLER_CERT);
        } else if (paddedSize > 0) {
            fillerCombo.setSelectedIndex(FILLER_PAD);
        } else if (isTdf) {
            fillerCombo.setSelectedIndex(FILLER_TDF);
        } else {
            fillerCombo.setSelectedIndex(FILLER_NONE);
        }
        final boolean isNone = fillerCombo.getSelectedIndex() == FILLER_NONE;
        final boolean isPadded = fillerCombo.getSelectedIndex() == FILLER_PAD;
        final boolean isTDF = fillerCombo.getSelectedIndex() == FILLER_TDF;
        final boolean isCert = fillerCombo.getSelectedIndex() == FILLER_CERT;

        testDataFile = this.profile.fillerFile;
        if (isTDF) {
            // Chooser visibility tells whether the library chooser or the text field mode was set
            // up in the constructor.
            if (tdfChooser.isVisible()) {
                tdfChooser.set(new P_TestDataFile(testDataFile.getId(), testDataFile.getName()));
            } else {
                tdfField.setText(testDataFile.getName());
            }
        } else {
            // When the test data file filler is not used, the chooser is cleared with id -1.
            tdfChooser.set(new P_TestDataFile(-1, ""));
        }

        certFile = this.profile.certFile;
        privateKeyFile = this.profile.privFile;
        if (isCert) {
            if (certChooser.isVisible()) {
                certChooser.set(new P_TestDataFile(certFile.getId(), certFile.getName()));
                keyChooser.set(new P_TestDataFile(privateKeyFile.getId(), privateKeyFile.getName()));
            } else {
                certField.setText(certFile.getName());
                keyField.setText(privateKeyFile.getName());
            }
        }
        includeHeaderCheck.setEnabled(editable && isPadded);
        includeHeaderCheck.setSelected(!isNone && this.profile.incPreFillDataAsHdr);
        fillStartField.setValue((long) this.profile.fillerDataPosition);
        paddedSizeField.setValue((long) this.profile.fillerDataSize);
        entriesField.setValue((long) entries);
        fileFormatCombo.setSelectedItem(this.profile.fileFormat);
        // Event id 2 updates widget visibility and enablement and refreshes the controller, but
        // keeps the filler start just loaded from the profile.
        actionPerformed(new ActionEvent(fillerCombo, 2, ""));
        removeButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        regexCheck.setVisible(false);
        table.clearSelection();

        // Rebuilds the rows from profile.autoFills. Each row holds the type's tcl value, a format
        // code used as a 1-based index into Message.ALL_FORMATS, the offset as any object whose
        // text parses as an int, and the pattern.
        tableModel.rows.clear();
        Object[][] entries1 = this.profile.autoFills;
        for (int i = 0; i < entries1.length; i++) {
            try {
                // Any exception while converting a row skips that row without a message.
                int ti = 0;
                Integer t = (Integer) entries1[i][1];

                Integer val = (Integer) entries1[i][0];
                // The wrapper with the same type name is chosen; if none matches, index 0 is used.
                Message.AutoFillType type = Message.AutoFillType.FindByTclValue(val);

                for (int j = 0; j < typeWrappers.length; j++) {
                    if (typeWrappers[j].type.name().equals(type.name())) {
                        ti = j;
                    }
                }
                tableModel.addRow(new AutoFillEntry(typeWrappers[ti],
                        Message.ALL_FORMATS[t - 1],
                        Integer.parseInt(entries1[i][2].toString()), (String) entries1[i][3], this));
            } catch (Exception e) {
            }
            // Sorting after each added row keeps the table ordered by offset while it fills.
            reselectRows();
        }

        tableModel.fireTableDataChanged();
        dscpField.setValue((long) this.profile.dscp);
        dscpField.setEnabled(editable);

        if (newAttr) {
            controller.activate();
        }
        this.setVisible(true);
    }

    /**
     * Appends an entry of the given type at offset, using the type's first format; a null type
     * uses the first wrapper with ASCII format. At 32 rows nothing is added and only the re-sort
     * and button updates run. The new row is appended and selected, then reselectRows sorts the
     * table and follows it to its sorted place.
     */
    @Override
    public void addAutoFill(int offset, Message.AutoFillType type) {
        int i = 0;
        IdNamePair format = Message.AF_ASCII;
        if (type != null) {
            i = type.ordinal();
            format = type.formatGroup[0];
        }
        ActionChoice ac = typeWrappers[i];
        if (ac.type.ordinal() != i) {
            // wrapper and type ordinals are out of sync, so just find it.
            for (int ti = 0; ti < typeWrappers.length; ti++) {
                if (typeWrappers[ti].type.ordinal() == i) {
                    ac = typeWrappers[ti];
                    break;
                }
            }
        }

        if (tableModel.getRowCount() < 32) {
            // The listener is stashed only around setSynced(false), so document events raised
            // during that call neither reach it nor shift offsets.
            DocumentListener dl = documentListener; //stash
            documentListener = null;  // disable document update events

            controller.setSynced(false);

            documentListener = dl;  // restore

            // Insert at end always to preserve relative order of others at that offset
            // and sort later.
            int newRowNum = table.getRowCount();
            tableModel.addRow(new AutoFillEntry(ac, format, offset, "", this));
            controller.refreshAutoFillLater();
            table.setRowSelectionInterval(newRowNum, newRowNum);
        }

        reselectRows();

        addButton.setEnabled(editable && tableModel.getRowCount() < 32);
        upButton.setEnabled(editable && tableModel.canMoveUp(table.getSelectedRows()));
        downButton.setEnabled(editable && tableModel.canMoveDown(table.getSelectedRows()));

        // Reopens the top area to the default 225 pixels when the divider has been dragged above
        // 150.
        if (splitPane.getDividerLocation() < 150) {
            splitPane.setDividerLocation(225);
        }
    }

    @Override
    public String getDataProtocol() {
        return this.dataProtocol;
    }

    @Override
    public ActionChoice[] getTypesWrappers() {
        return typeWrappers;
    }

    /**
     * Serializes each row as {type tclValue, format id, offset, pattern}, the layout updateDisplay
     * reads back. A row whose type is null leaves a null element in the returned array.
     */
    @Override
    public Object[][] getAutoFillArray() {
        Object[][] orows = new Object[table.getRowCount()][];

        for (int i = 0; i < table.getRowCount(); i++) {
            ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, i, 1);
            Message.AutoFillType type = wrapper.type;
            if (type != null) {
                IdNamePair format = (IdNamePair) TableUtil.GetValueAt(table, i, 2);
                orows[i] = new Object[]{type.tclValue, // Action type (serialized)
                        format.getId(), // format code lookup
                        TableUtil.GetValueAt(table, i, 3), // offset
                        table.getValueAt(i, 4)  // command or search pattern
                };
            }
        }
        return orows;
    }

    public Message getProfile() {
        return profile;
    }

    /**
     * Table model backed directly by rows. Other members of the panel also change rows and then
     * fire their own change events.
     */
    final class AutoFillTableModel extends TableUtil.DeletableRowsTableModel {

        ArrayList<AutoFillEntry> rows = new ArrayList<AutoFillEntry>();

        /**
         * Inserting at a given index lets the add and cert-insert actions place a row before the
         * rest; callers sort later if needed.
         */
        public void insertRow(int row, AutoFillEntry entry) {
            rows.add(row, entry);
            fireTableRowsInserted(row, row);
        }

        public void addRow(AutoFillEntry entry) {
            rows.add(entry);
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }


        /**
         * Allows a move up only for a single selected row whose upper neighbour has the same
         * offset. Among types, tclValue 100 cannot pass above 101 or a buffer type, and a buffer
         * type cannot pass above 101. Several selected rows, row 0 and different offsets all
         * return false.
         */
        public boolean canMoveUp(int[] rows) {
            if (rows.length == 1 && rows[0] > 0) {
                int t = rows[0];
                AutoFillEntry entry = this.rows.get(t);
                AutoFillEntry prev = this.rows.get(t - 1);
                if (prev.offset == entry.offset) {
                    if (entry.choice.type.tclValue == 100) {
                        return (prev.choice.type.tclValue != 101 && !prev.choice.type.isBuffer());
                    } else if (entry.choice.type.isBuffer()) {
                        return !(prev.choice.type.tclValue == 101);
                    }

                    return true;
                }
            }
            return false;
        }

        /**
         * Mirror of canMoveUp: the row below must share the offset, tclValue 101 cannot pass below
         * 100 or a buffer type, and a buffer type cannot pass below 100.
         */
        public boolean canMoveDown(int[] rows) {
            if (rows.length == 1 && rows[0] < this.rows.size() - 1) {
                int t = rows[0];
                AutoFillEntry entry = this.rows.get(t);
                AutoFillEntry next = this.rows.get(t + 1);
                if (next.offset == entry.offset) {
                    if (entry.choice.type.tclValue == 101) {
                        return (next.choice.type.tclValue != 100 && !next.choice.type.isBuffer());
                    } else if (entry.choice.type.isBuffer()) {
                        return !(next.choice.type.tclValue == 100);
                    }

                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 4 && getValueAt(row, 1) != null) {
                return true;
            }

            if (col == 2) {
                // Auto-fill type may have changed but the value not updated, workaround is to set the value in the combo box in the invokeLater
                int cur = table.rowAtPoint(fillValueCombo.getLocation());
                if (cur != row) {
                    valueCellEditor.cancelCellEditing();
                    ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, row, 1);
                    if (wrapper != null) {
                        fillValueCombo.setModel(new DefaultComboBoxModel(wrapper.type.formatGroup));

                    }
                    final IdNamePair format = (IdNamePair) TableUtil.GetValueAt(table, row, 2);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fillValueCombo.setSelectedItem(format);
                        }
                    });
                }
            }

            if (col != 0) {
                return true;
            }

            return false;
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (row < 0 || row >= rows.size()) {
                return null;
            }
            if (col == 0) {
                return row + 1;
            }
            AutoFillEntry e = rows.get(row);
            switch (col) {
                case 1:
                    return e.choice;
                case 2:
                    return e.format;
                case 3:
                    return e.offset;
                case 4:
                    return e.pattern;
            }
            return null;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            if (row < 0 || row >= rows.size()) {
                return;
            }
            AutoFillEntry e = rows.get(row);
            switch (col) {
                case 1:
                    // Identity check: assigning the same wrapper again does not mark the
                    // controller out of sync.
                    if (e.choice != value) {
                        e.choice = (ActionChoice) value;
                        controller.setSynced(false);
                    }
                    break;
                case 2:
                    e.format = (IdNamePair) value;
                    break;
                case 3:
                    if (value instanceof String) {
                        e.offset = Integer.parseInt(value.toString());
                    } else {
                        e.offset = ((Long) value).intValue();
                    }
                    controller.setSynced(false);
                    reselectRows();
                    break;
                case 4:
                    e.pattern = value.toString();
                    break;
            }
            fireTableCellUpdated(row, col);
        }

        /**
         * Maps entries to their positions in the current order via indexOf; an entry that is
         * absent gives -1.
         */
        private int[] indexesOf(AutoFillEntry[] entries) {
            int[] i = new int[entries.length];
            for (int j = 0; j < entries.length; j++) {
                i[j] = rows.indexOf(entries[j]);
            }
            return i;
        }

        private AutoFillEntry[] entriesAt(int[] rows) {
            AutoFillEntry[] e = new AutoFillEntry[rows.length];
            for (int i = 0; i < e.length; i++) {
                e[i] = this.rows.get(rows[i]);
            }
            return e;
        }

        /**
         * @param rows A list of rows
         * @return A new list of the new locations of those entries.
         */
        public int[] sortRows(int[] rows) {
            final AutoFillEntry[] entries = entriesAt(rows);
            Collections.sort(this.rows, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {


                    AutoFillEntry a1 = (AutoFillEntry) o1;
                    AutoFillEntry a2 = (AutoFillEntry) o2;

                    // Ascending by offset; for example, offsets 4 and 10 give -6, so the entry at
                    // 4 comes first.
                    int d = a1.offset - a2.offset;
                    {
                        if (d == 0) {
                            if (a1.choice.type == Message.AutoFillType.Signed_Start) {
                                if (a2.choice.type == Message.AutoFillType.URL_Encode_End || a2.choice.type == Message.AutoFillType.URL_Encode_Start) {
                                    return 1;
                                }
                            } else if (a1.choice.type == Message.AutoFillType.Signed_End) {
                                if (a2.choice.type == Message.AutoFillType.URL_Encode_End || a2.choice.type == Message.AutoFillType.URL_Encode_Start) {
                                    return -1;
                                }
                            } else if (a1.choice.type == Message.AutoFillType.URL_Encode_End || a1.choice.type == Message.AutoFillType.URL_Encode_Start) {
                                if (a2.choice.type == Message.AutoFillType.Signed_Start) {
                                    return -1;
                                } else if (a2.choice.type == Message.AutoFillType.Signed_End) {
                                    return 1;
                                }
                            }
                        }
                    }
                    return d;
                }
            });
            fireTableDataChanged();
            // Found after firing, because the returned positions are those of the sorted list.
            return indexesOf(entries);
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int col) {
            return COLUMN_NAMES[col];
        }

        /**
         * Removes from the highest index down so earlier removals do not shift later indexes. The
         * indexes must be ascending, as JTable.getSelectedRows returns them; for example, [1, 3]
         * removes 3 and then 1.
         */
        public void removeRows(int[] rows) {
            for (int i = rows.length - 1; i >= 0; i--) {
                this.rows.remove(rows[i]);
            }
            fireTableDataChanged();
        }
    }

    /**
     * Sorts the table, then re-selects the previously selected entries at their new positions one
     * by one, and scrolls a single moved row into view. It is called after offset edits and row
     * additions so the table order follows offsets.
     */
    private void reselectRows() {
        int[] rows = tableModel.sortRows(table.getSelectedRows());
        // Now need to re-select the ones that were moved
        for (int r1 : rows) {
            table.setRowSelectionInterval(r1, r1);
        }
        if (rows.length == 1) {
            table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
        }
    }

    @Override
    public JMenuItem getAvailablePastesMenuItem(final int serOffset) {
        // Commits any open cell edit so getAutoFillArray reads the typed values.
        TableUtil.CompleteEdits(table);
        final ArrayList<Object[]> paste = new ArrayList<Object[]>(this.pastedBuffers);
        Object[][] afs = getAutoFillArray();
        for (int i = 0; i < afs.length; i++) {
            Integer evalOffset = Integer.parseInt(afs[i][2].toString());
            // The scan stops at the first row at or beyond serOffset, relying on the table's
            // offset order.
            if (evalOffset >= serOffset) {
                break;
            }

            // Entry types for which getPasteOperation returns null make no buffer available and
            // are skipped.
            Message.AutoFillType prev = Message.AutoFillType.FindByTclValue((Integer) afs[i][0]);
            prev = prev.getPasteOperation();
            if (prev == null) {
                continue;
            }
            // Replace an earlier buffer entry of the same type
            for (Iterator<Object[]> iterator = paste.iterator(); iterator.hasNext(); ) {
                Object[] objects = iterator.next();
                ActionChoice ac = (ActionChoice) objects[0];
                if (ac.type == prev) {
                    iterator.remove();
                    break;
                }
            }

            // Labels follow setPasteBufferNames: Copy_ or Paste_ plus the name at bufferIndex - 1,
            // or else the type's own name.
            String name;
            if (prev.toString().startsWith("Copy")) {
                name = "Copy_" + pasteBufferNames[prev.bufferIndex - 1];
            } else if (prev.toString().startsWith("Paste")) {
                name = "Paste_" + pasteBufferNames[prev.bufferIndex - 1];
            } else {
                name = prev.toString();
            }
            paste.add(new Object[]{new ActionChoice(prev, name), "This message"});

        }

        JMenuItem item = new JMenuItem();
        // Disabled when nothing is available or the panel is read-only.
        item.setEnabled(editable && paste.size() > 0);
        item.setText("Add Previously Copied/Extracted Auto-Fill");
        item.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                String[] cols = new String[]{"Auto-fill", "Copied From Message #"};

                DefaultTableModel dtm = new DefaultTableModel(paste.toArray(new Object[0][]), cols) {

                    @Override
                    public boolean isCellEditable(int r, int c) {
                        return false;
                    }
                };


                JTable pasteTable = new JTable(dtm);
                JScrollPane scrollPane = new JScrollPane();
                scrollPane.setViewportView(pasteTable);
                scrollPane.setPreferredSize(new Dimension(325, 200));

                Boolean b = Dialogs.ShowOkCancel(MessageEditorPanel.this, scrollPane, "Select from previously copied/extracted buffers");
                // An entry is added only on OK with a selected row; column 0 holds the
                // ActionChoice.
                if (Boolean.TRUE == b && pasteTable.getSelectedRow() >= 0) {
                    ActionChoice ac = (ActionChoice) pasteTable.getValueAt(pasteTable.getSelectedRow(), 0);
                    addAutoFill(serOffset, ac.type);
                }
            }
        });
        return item;
    }

    /**
     * Validates the inputs and, if they are valid, stores them in the profile.
     *
     * @return An error message if the data is invalid, or null if there are no problems
     * or the panel is not visible.
     */
    public String validateInputs2() {
        if (!this.isVisible()) {
            return null;
        }

        // Each formatted field commits its typed text. Text that cannot be parsed resets that
        // field to 0 instead of failing validation.
        try {
            fillStartField.commitEdit();
        } catch (Exception pEx) {
            fillStartField.setValue(Long.valueOf(0));
        }
        try {
            bytesCountField.commitEdit();
        } catch (Exception pEx) {
            bytesCountField.setValue(Long.valueOf(0));
        }
        try {
            firstByteField.commitEdit();
        } catch (Exception pEx) {
            firstByteField.setValue(Long.valueOf(0));
        }
        try {
            paddedSizeField.commitEdit();
        } catch (Exception pEx) {
            paddedSizeField.setValue(Long.valueOf(0));
        }
        try {
            entriesField.commitEdit();
        } catch (Exception pEx) {
            entriesField.setValue(Long.valueOf(0));
        }
        try {
            dscpField.commitEdit();
        } catch (Exception pEx) {
            dscpField.setValue(Long.valueOf(0));
        }

        // Completes table edits, then reads the message size with document forwarding turned off.
        TableUtil.CompleteEdits(table);
        DocumentListener dl = documentListener; //stash
        documentListener = null;  // disable document update events till done
        int msgSize = controller.getData().length;
        documentListener = dl;    // restore so can update when finished

        // Bytes to verify (check)
        Long vc = Long.valueOf(0);
        Long vf = Long.valueOf(0);
        if (verifyCheck.isSelected()) {
            vc = bytesCountField.getLong();
            if (vc == null || vc < 1 || vc > msgSize) {
                tabs.setSelectedComponent(verifyPanel);
                bytesCountField.requestFocus();
                return Strings.GTEandLTE("Number of bytes to check", "1", String.valueOf(msgSize));
            }
            vf = firstByteField.getLong();
            if (vf == null || vf < 0 || vf > msgSize) {
                tabs.setSelectedComponent(verifyPanel);
                firstByteField.requestFocus();
                return Strings.GTEandLTE("Offset of first byte to check", "0", String.valueOf(msgSize));
            }

            // Example: with msgSize 10, first byte 4 and count 7, 7 + 4 - 1 = 10 passes and vc
            // becomes 11; a count of 8 gives 11 and fails.
            if ((vc.intValue() + vf.intValue() - 1) > msgSize) {
                tabs.setSelectedComponent(verifyPanel);
                bytesCountField.requestFocus();
                return Strings.GTEandLTE("[Offset of first byte to check] + [Number of bytes to check]", "0", String.valueOf(msgSize));
            }

            vc = vf + vc;
        }

        // Offsets and rows of the single Cert_Insert, Signed_Start and Signed_End entries, at
        // indexes 0, 1 and 2; -1 means not present.
        final int[] certIndex = new int[]{-1, -1, -1};
        final int[] certRow = new int[]{-1, -1, -1};
        // openEnc counts open URL encode sections. maxAutoOffset is the largest offset of
        // non-range entries, and hasCmds records that such an entry or a filler exists.
        Integer openEnc = 0;
        int maxAutoOffset = 0;
        boolean hasCmds = false;
        // If any of the autofill offsets are in the range of the verifyCheck region, fail
        for (int r = 0; r < table.getRowCount(); r++) {
            boolean valueOk = false;
            ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, r, 1);
            Message.AutoFillType type = wrapper.type;
            if (type == null) {
                tabs.setSelectedComponent(autoFillPanel);
                return "Auto-Fill Type is invalid";
            }

            IdNamePair format = (IdNamePair) TableUtil.GetValueAt(table, r, 2);
            // check that the format code is valid for the type
            IdNamePair[] info = type.formatGroup;
            for (int i = 0; i < info.length; i++) {
                if (format.getId() == info[i].getId()) {
                    valueOk = true;
                }
            }
            if (!valueOk) {
                showAutoFillRow(r);
                table.setEditingColumn(2);
                table.setEditingRow(r);
                return "Auto-Fill Format is invalid";
            }

            Integer afo = null;
            try {
                afo = (Integer) TableUtil.GetValueAt(table, r, 3);
            } catch (Exception pEx) { }
            // Offsets from 0 to msgSize inclusive are accepted, so an entry may sit just after the
            // last byte.
            if (afo == null || afo < 0 || afo > msgSize) {
                showAutoFillRow(r);
                table.setEditingColumn(3);
                table.setEditingRow(r);
                return Strings.GTEandLTE("Auto-Fill Offset", "0", "end of the message (" + msgSize + ")");
            } else if (!(type.isSignedContentRange() || type.isUrlEncodeRange())) {
                hasCmds = true;
                if (maxAutoOffset < afo) {
                    maxAutoOffset = afo;
                }
                // Example: verifying 7 bytes from byte 4 gives vc 11, so a command at offset 10 is
                // rejected and one at 11 passes.
                if (afo < vc) {
                    showAutoFillRow(r);
                    table.setEditingColumn(3);
                    table.setEditingRow(r);
                    return "Auto-Fill Offset must be after the bytes to check";
                }
            }

            String pt = (String) TableUtil.GetValueAt(table, r, 4);
            if (pt != null && pt.length() > 200) {
                showAutoFillRow(r);
                table.setEditingColumn(4);
                table.setEditingRow(r);
                return "Auto-Fill Search Pattern cannot exceed 200 characters";
            }

            // Each signed-content marker may appear once. Its offset and row are recorded for the
            // checks after the loop.
            if (type == Message.AutoFillType.Cert_Insert) {
                if (certIndex[0] >= 0) {
                    showAutoFillRow(r);
                    return "Only one Cert_Insert allowed, found a repeat";
                }
                certIndex[0] = afo;
                certRow[0] = r;
            } else if (type == Message.AutoFillType.Signed_Start) {
                if (certIndex[1] >= 0) {
                    showAutoFillRow(r);
                    return "Only one Signed_Start allowed, found a repeat";
                }
                certIndex[1] = afo;
                certRow[1] = r;
            } else if (type == Message.AutoFillType.Signed_End) {
                if (certIndex[2] >= 0) {
                    showAutoFillRow(r);
                    return "Only one Signed_End allowed, found a repeat";
                }
                certIndex[2] = afo;
                certRow[2] = r;
            } else if (type == Message.AutoFillType.URL_Encode_Start) {
                if (openEnc > 0) {
                    showAutoFillRow(r);
                    return "URL Encode sections cannot be nested, found repeat URL_Encode_Start";
                }
                openEnc++;
            } else if (type == Message.AutoFillType.URL_Encode_End) {
                if (openEnc != 1) {
                    showAutoFillRow(r);
                    return "Each URL_Encode_Start must have matching URL_Encode_End, found repeated URL_Encode_End";
                }
                openEnc--;
            }
        }

        final boolean isPadded = fillerCombo.getSelectedIndex() == FILLER_PAD;
        final boolean isTDF = fillerCombo.getSelectedIndex() == FILLER_TDF;
        final boolean isCert = fillerCombo.getSelectedIndex() == FILLER_CERT;
        // The file refs of fillers that are not selected are reset before the filler checks, so
        // the profile never keeps a file from a filler that is no longer chosen.
        if (!isTDF) {
            testDataFile = zeroValue;
        }
        if (!isCert) {
            certFile = noneValue;
            privateKeyFile = noneValue;
        }

        // Fill Start
        if (isPadded || isTDF) {
            // The filler start must not be before any command offset or the verified region, and
            // must lie within the message. Example: maxAutoOffset 20, vc 11 and msgSize 30 allow
            // 20 to 30.
            Integer fillStart = fillStartField.getLong().intValue();
            if (fillStart == null || fillStart < 0 || fillStart < maxAutoOffset || fillStart > msgSize || fillStart < vc) {
                tabs.setSelectedComponent(fillPanel);
                fillStartField.requestFocus();
                return Strings.GTEandLTE("Filler Start", (Math.max(maxAutoOffset, vc) + " (after auto-fills and bytes to check)"), String.valueOf(msgSize) + " (defined msg size)");
            }
            hasCmds = true;
        }

        // Padded Size
        if (isPadded) {
            // Padded size must be at least the current message size and at most 10000000.
            Long ps = paddedSizeField.getLong();
            if (ps == null || ps < msgSize) {
                tabs.setSelectedComponent(fillPanel);
                paddedSizeField.requestFocus();
                return Strings.GT("Padded Message Size", (msgSize + " (defined msg size)"));
            } else if (ps > 10000000L) {
                tabs.setSelectedComponent(fillPanel);
                paddedSizeField.requestFocus();
                return Strings.LTE("Padded Message Size", "10000000");
            }
        } else if (isTDF) {
            // With the library chooser, the selection is validated and turned into a library and
            // filename pair. With the text field, the file picked through the Select button must
            // have a name.
            if (tdfChooser.isVisible()) {
                P_TestDataFile p = tdfChooser.validateInfo();
                if (p == null) {
                    tabs.setSelectedComponent(fillPanel);
                    tdfChooser.requestFocus();
                    return "Invalid Test Data File selection";
                }
                testDataFile = new IdNamePair(p.library, p.filename);
            } else if (testDataFile == null || testDataFile.getName().length() == 0) {
                tabs.setSelectedComponent(fillPanel);
                selectTdfButton.requestFocus();
                return "Invalid Test Data File selection";
            }
        } else if (isCert) {
            // Same two modes as for the test data file, but both a certificate and a private key
            // file are required.
            if (certChooser.isVisible()) {
                P_TestDataFile p = certChooser.validateInfo();
                if (p == null) {
                    tabs.setSelectedComponent(fillPanel);
                    certChooser.requestFocus();
                    return "Invalid X509 Certificate File selection";
                }
                certFile = new IdNamePair(p.library, p.filename);
                p = keyChooser.validateInfo();
                if (p == null) {
                    tabs.setSelectedComponent(fillPanel);
                    keyChooser.requestFocus();
                    return "Invalid Private Key File selection";
                }
                privateKeyFile = new IdNamePair(p.library, p.filename);
            } else {
                if (certFile == null || certFile.getName().length() == 0) {
                    tabs.setSelectedComponent(fillPanel);
                    selectCertButton.requestFocus();
                    return "Invalid X509 Certificate File selection";
                }
                if (privateKeyFile == null || privateKeyFile.getName().length() == 0) {
                    tabs.setSelectedComponent(fillPanel);
                    selectKeyButton.requestFocus();
                    return "Invalid Private Key File selection";
                }
            }
            // Signed Content needs a positive number of entries.
            Long entryCount = entriesField.getLong();
            if (entryCount == null || entryCount.intValue() <= 0) {
                tabs.setSelectedComponent(fillPanel);
                entriesField.requestFocus();
                return "Invalid Number of Entries";
            }

            // Signed Content
            if (certIndex[0] >= 0) {
                if (certIndex[0] > msgSize || certIndex[0] < vc) {
                    tabs.setSelectedComponent(autoFillPanel);
                    return Strings.GTEandLTE("Certificate Insert Start", (Math.max(maxAutoOffset, vc) + " (after auto-fills and bytes to check)"), String.valueOf(msgSize) + " (defined msg size)");
                }
                if (certIndex[1] <= certIndex[0] && certIndex[0] <= certIndex[2]) {
                    tabs.setSelectedComponent(autoFillPanel);
                    return "Certificate Insert Offset must not be inside the Signed Content";
                }
            }
            // Both markers are required, with End strictly after Start; a missing End (-1) also
            // fails the second check.
            if (certIndex[1] < 0) {
                tabs.setSelectedComponent(autoFillPanel);
                return "Signed Content Start and Signed Content End must be set";
            }
            if (certIndex[2] <= certIndex[1]) {
                tabs.setSelectedComponent(autoFillPanel);
                return "Signed Content End must be > Signed Content Start";
            }

        } else if (msgSize == 0 && !hasCmds) {
            return "The message cannot be empty if you are not auto-padding or filling";
        }

        // Signed content markers are refused unless Signed Content is chosen. Their rows are
        // selected so they can be deleted directly.
        if (!isCert && (certIndex[0] >= 0 || certIndex[1] >= 0 || certIndex[2] >= 0)) {
            tabs.setSelectedComponent(autoFillPanel);
            table.clearSelection();
            if (certIndex[0] >= 0) {
                table.addRowSelectionInterval(certRow[0], certRow[0]);
            }
            if (certIndex[1] >= 0) {
                table.addRowSelectionInterval(certRow[1], certRow[1]);
            }
            if (certIndex[2] >= 0) {
                table.addRowSelectionInterval(certRow[2], certRow[2]);
            }
            return "Signed Content Start/End and Certificate Insert Start must not be set if not using Signed Content\n" +
                    "Click Delete Button to Remove";
        }

        // DSCP comes from the field's committed value and must be in 0..255.
        final Long decs = (Long) dscpField.getValue();
        if (decs == null || decs < 0 || decs > 255) {
            dscpField.requestFocus();
            return Strings.GTEandLTE("DSCP", "0", "255");
        }

        // No check can fail from here on, so the profile is changed only after every check has
        // passed.
        documentListener = null;  // disable document update events till done
        // Bytes are stored back as hex text, the form updateDisplay decodes.
        profile.message = Hexadecimal.Encode(controller.getData());
        documentListener = dl;    // restore so can update when finished

        if (verifyCheck.isSelected()) {
            // The count and first byte are stored as entered, not the end offset vc computed
            // above.
            profile.checkResponseBytes = bytesCountField.getLong().intValue();
            profile.checkPositionStart = firstByteField.getLong().intValue();
        } else {
            profile.checkResponseBytes = 0;
            profile.checkPositionStart = 0;
        }

        // Each filler stores its own fields. fillerDataSize -1 marks a filler without padding and
        // numCertEntries 0 one without certificates, matching how updateDisplay infers the filler.
        if (isPadded) {
            profile.fillerDataPosition = fillStartField.getLong().intValue();
            profile.fillerDataSize = paddedSizeField.getLong().intValue();
            profile.incPreFillDataAsHdr = includeHeaderCheck.isSelected();
            profile.numCertEntries = 0;
        } else if (isTDF) {
            profile.fillerDataPosition = fillStartField.getLong().intValue();
            profile.incPreFillDataAsHdr = includeHeaderCheck.isSelected();
            profile.fillerDataSize = -1;
            profile.numCertEntries = 0;
        } else if (isCert) {
            profile.fileFormat = fileFormatCombo.getSelectedItem().toString();
            profile.numCertEntries = entriesField.getLong().intValue();
            profile.incPreFillDataAsHdr = includeHeaderCheck.isSelected();
            profile.fillerDataSize = -1;
        } else {
            profile.fillerDataPosition = 0;
            profile.incPreFillDataAsHdr = false;
            profile.fillerDataSize = -1;
            profile.numCertEntries = 0;
        }

        // Regular expressions are enabled only while regexCheck is both shown and ticked;
        // updateDisplay hides it.
        if (regexCheck.isVisible() && regexCheck.isSelected()) {
            profile.enableRegularExpressions = true;
        } else {
            profile.enableRegularExpressions = false;
        }

        // File references of unselected fillers were reset above, so only the chosen filler's
        // files are saved.
        profile.fillerFile = testDataFile;
        profile.certFile = certFile;
        profile.privFile = privateKeyFile;
        profile.autoFills = this.getAutoFillArray();
        profile.dscp = dscpField.getLong().intValue();

        return null;
    }

    /**
     * All three document callbacks forward the event as changedUpdate to the registered listener
     * and then shift offsets. With no listener registered, nothing happens, which keeps this
     * panel's own data reads and writes from moving offsets.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        if (documentListener != null) {
            documentListener.changedUpdate(e);
            adjustOffsets(e.getType(), e.getOffset(), e.getLength());
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (documentListener != null) {
            documentListener.changedUpdate(e);
            adjustOffsets(e.getType(), e.getOffset(), e.getLength());
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        if (documentListener != null) {
            documentListener.changedUpdate(e);
            adjustOffsets(e.getType(), e.getOffset(), e.getLength());
        }
    }

    /**
     * Keeps auto-fill offsets and the filler start on the same bytes after an edit of elength
     * bytes at eoffset. Offsets at or before eoffset stay. An insert adds elength; a removal
     * subtracts it but never goes below eoffset. Example: removing 5 bytes at 10 moves 20 to 15
     * and 12 to 10, while inserting 3 at 10 moves 12 to 15 and leaves 10.
     */
    private void adjustOffsets(DocumentEvent.EventType etype, int eoffset, int elength) {
        // An open cell editor is stopped first so its pending value is committed before the
        // offsets are recalculated.
        if (table.getEditorComponent() != null) {
            // make sure the cell editor controller is up to date
            int row = table.getEditingRow();
            int col = table.getEditingColumn();
            table.getCellEditor(row, col).stopCellEditing();
        }

        boolean rt = false;

        for (int r = 0; r < table.getRowCount(); r++) {
            try {
                Number acO = (Number) TableUtil.GetValueAt(table, r, 3);
                int aco = acO.intValue();
                if (eoffset < aco) {
                    if (DocumentEvent.EventType.INSERT == etype) {
                        // Values are passed as Long, which setValueAt converts with intValue.
                        table.setValueAt((long) (aco + elength), r, 3);
                    } else if (DocumentEvent.EventType.REMOVE == etype) {
                        if (aco - elength <= eoffset) {
                            table.setValueAt((long) eoffset, r, 3);
                        } else {
                            table.setValueAt((long) (aco - elength), r, 3);
                        }
                    }
                    rt = true;
                }
            } catch (Exception e) {
                // A row whose offset is not a Number is printed and skipped.
                System.out.println(e);
            }
        }

        if (rt) {
            tableModel.fireTableDataChanged();
        }

        // The filler start moves the same way, but only while its field is enabled, that is, when
        // the panel is editable and padding or a test data file filler is chosen.
        if (fillStartField.isEnabled()) {
            int fst = fillStartField.getLong().intValue();
            if (eoffset < fst) {
                if (DocumentEvent.EventType.INSERT == etype) {
                    fillStartField.setValue((long) (fst + elength));
                } else if (DocumentEvent.EventType.REMOVE == etype) {
                    if (fst - elength <= eoffset) {
                        fillStartField.setValue((long) (eoffset));
                    } else {
                        fillStartField.setValue((long) (fst - elength));
                    }
                }
            }
        }
    }

    /**
     * Lays out a vertical split with the option tabs above (Verification, Fill/Padding, Auto-Fill
     * Fields, Test Case Options) and the controller below; most tab contents use absolute bounds.
     * It also registers listeners on the buttons, combos, fields and table, and installs the
     * column editors.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        Box.createHorizontalStrut(3);
        Box.createHorizontalStrut(3);

        topPanel.setLayout(topLayout);
        bottomPanel.setLayout(bottomLayout);
        autoFillHolder.setLayout(new BoxLayout(autoFillHolder, BoxLayout.Y_AXIS));

        // The controller fills the lower half of the split.
        autoFillHolder.add(controller);
        bottomPanel.add(autoFillHolder, BorderLayout.CENTER);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        tableScrollTop.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollTop.setViewportView(tabs);
        topPanel.add(tableScrollTop, BorderLayout.CENTER);
        topPanel.add(optionsPanel, BorderLayout.NORTH);
        splitPane.setTopComponent(topPanel);
        splitPane.setBottomComponent(bottomPanel);
        splitPane.setOneTouchExpandable(true);

        splitPane.setDividerSize(10);
        splitPane.setDividerLocation(225);
        this.add(splitPane, BorderLayout.CENTER);

        StyleUtil.Apply(collapseToggle);
        collapseToggle.setText("-");
        // Created hidden; its branch in actionPerformed shows or hides the tab area.
        collapseToggle.setVisible(false);
        collapseToggle.addActionListener(this);
        optionsPanel.add(collapseToggle);
        StyleUtil.Apply(optionsLabel);
        optionsLabel.setText("Message Options");
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        optionsPanel.setPreferredSize(new Dimension(250, 22));
        optionsPanel.add(optionsLabel);

        this.fillBorder = new TitledBorder("");
        this.verifyBorder = new TitledBorder("");
        verifyCheck.setMargin(new Insets(0, 0, 0, 0));
        verifyCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
        verifyCheck.setText("Receiving end should verify message");
        StyleUtil.Apply(verifyCheck);
        verifyCheck.addActionListener(this);

        verifyPanel.setLayout(null);
        tabs.addTab("Verification", null, verifyPanel, null);
        bytesLabel.setEnabled(false);
        bytesLabel.setText("Number of bytes to check:");
        StyleUtil.Apply(bytesLabel);
        StyleUtil.Apply(bytesCountField);
        bytesCountField.setEnabled(false);
        bytesCountField.setColumns(9);
        bytesCountField.setToolTipText("<html><b>0 &lt= VALUE &lt= Msg Size &amp Segment Size</b></html>");
        // Focus or a key release in either verification field highlights that byte range through
        // updateEncodeRange.
        bytesCountField.addFocusListener(focusHandler);
        bytesCountField.addKeyListener(keyHandler);
        firstByteField.setEnabled(false);
        firstByteField.setColumns(9);
        StyleUtil.Apply(firstByteLabel);
        StyleUtil.Apply(firstByteField);
        firstByteField.setToolTipText("<html><b>0 &lt= VALUE &lt= Msg Size &amp Segment Size</b></html>");


        firstByteField.addFocusListener(focusHandler);
        firstByteField.addKeyListener(keyHandler);
        verifyPanel.setBorder(verifyBorder);

        verifyPanel.setMinimumSize(new Dimension(612, 62));
        verifyPanel.setPreferredSize(new Dimension(612, 185));

        firstByteLabel.setText("First byte to check:");
        verifyCheck.setBounds(5, 5, 255, 20);
        firstByteLabel.setBounds(5, 32, 255, 20);
        bytesLabel.setBounds(250, 30, 255, 20);
        firstByteField.setBounds(135, 31, 55, 20);
        bytesCountField.setBounds(415, 30, 55, 20);

        verifyPanel.add(verifyCheck, null);
        verifyPanel.add(firstByteLabel, null);
        verifyPanel.add(bytesLabel, null);
        verifyPanel.add(firstByteField, null);
        verifyPanel.add(bytesCountField, null);

        fillPanel.setLayout(null);

        fillPanel.setPreferredSize(new Dimension(612, 185));
        fillPanel.setBorder(fillBorder);
        tabs.addTab("Fill/Padding", null, fillPanel, null);

        // fillHolder keeps its JPanel FlowLayout with no vertical gap. Each filler sub-panel is
        // 585 wide inside a 585-wide holder, so the visible ones wrap one per line.
        FlowLayout panelLayout = (FlowLayout) fillHolder.getLayout();
        panelLayout.setVgap(0);
        fillHolder.setBounds(10, 35, 585, 223);
        fillPanel.add(fillHolder);

        fillStartPanel.setPreferredSize(new Dimension(585, 25));

        fillHolder.add(fillStartPanel);
        fillStartPanel.setLayout(null);

        StyleUtil.Apply(fillStartLabel);
        fillStartLabel.setText("Filler Starting Offset");
        fillStartLabel.setBounds(0, 0, 144, 20);
        fillStartPanel.add(fillStartLabel);
        StyleUtil.Apply(fillStartField);
        fillStartField.setBounds(163, 0, 75, 20);
        fillStartField.setColumns(5);
        fillStartField.setToolTipText("<html><b>0 (& last auto-fill) &lt= VALUE &lt= Msg Size</b></html>");
        fillStartPanel.add(fillStartField);


        // show the filler start offset in the editor
        fillStartField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    controller.selectOffset(Integer.parseInt(fillStartField.getText()));
                } catch (Exception ex) {
                }
            }
        });
        fillStartField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                try {
                    controller.selectOffset(Integer.parseInt(fillStartField.getText()));
                } catch (Exception ex) {

                }
            }
        });
        // Only this field reports value changes to propertyChange.
        fillStartField.addPropertyChangeListener("value", this);

        StyleUtil.Apply(paddedSizeLabel);
        paddedSizeLabel.setText("Padded Msg Size");
        paddedSizeLabel.setBounds(317, 0, 125, 20);
        fillStartPanel.add(paddedSizeLabel);
        StyleUtil.Apply(paddedSizeField);
        paddedSizeField.setBounds(450, 0, 75, 20);
        paddedSizeField.setColumns(8);
        paddedSizeField.setToolTipText("<html><b>User Defined Message Length &lt= VALUE &lt= 10000000</b></html>");
        fillStartPanel.add(paddedSizeField);

        tdfPanel.setPreferredSize(new Dimension(585, 25));
        fillHolder.add(tdfPanel);
        tdfPanel.setLayout(null);
        StyleUtil.Apply(tdfLabel);
        tdfLabel.setText("Test Data File");
        tdfLabel.setBounds(0, 0, 180, 20);
        tdfPanel.add(tdfLabel);


        StyleUtil.Apply(tdfField);
        tdfField.setBounds(163, 0, 365, 20);
        tdfField.setEditable(false);
        tdfField.setBackground(Color.white);
        tdfPanel.add(tdfField);

        StyleUtil.Apply(selectTdfButton);
        selectTdfButton.setMargin(new Insets(2, 5, 2, 5));
        selectTdfButton.setText("Select...");
        selectTdfButton.setBounds(528, 0, 25, 20);
        selectTdfButton.addActionListener(this);
        tdfPanel.add(selectTdfButton);
        tdfChooser.setBounds(158, 0, 415, 20);
        // Both the text field with its Select button and the chooser are added at overlapping
        // bounds; the constructor removes one of the pairs.
        tdfPanel.add(tdfChooser);

        StyleUtil.Apply(fillTypeLabel);
        fillTypeLabel.setText("Fill/Padding Type");
        fillTypeLabel.setBounds(5, 10, 132, 20);

        fillPanel.add(fillTypeLabel);
        certPanel.setPreferredSize(new Dimension(585, 125));
        certPanel.setLayout(null);
        fillHolder.add(certPanel);
        StyleUtil.Apply(rangeHelpLabel);
        rangeHelpLabel.setText("Use Auto-Fills <Signed_Start>/<Signed_End> to define range, <Cert_Insert> is Optional");
        rangeHelpLabel.setBounds(0, 75, 525, 20);
        certPanel.add(rangeHelpLabel);

        StyleUtil.ApplyIconBtn(setRangeButton);
        certPanel.add(setRangeButton);
        setRangeButton.setBounds(40, 100, 180, 20);
        setRangeButton.addActionListener(this);
        setRangeButton.setToolTipText(Strings.InBoldHtml("Set selected text to be signed (select first in Auto-Fill Editor),<br> or select range from ascii text to sign"));

        StyleUtil.ApplyIconBtn(setCertInsertButton);
        certPanel.add(setCertInsertButton);
        setCertInsertButton.setBounds(230, 100, 140, 20);
        setCertInsertButton.addActionListener(this);
        setCertInsertButton.setToolTipText(Strings.InBoldHtml("Set Certificate Insert Offset to current cursor position<br>(select first in Auto-Fill Editor)"));

        StyleUtil.Apply(certLabel);
        certLabel.setText("Certificate Test Data File");
        certLabel.setBounds(0, 0, 180, 20);
        certPanel.add(certLabel);

        StyleUtil.Apply(certField);
        certField.setEditable(false);
        certField.setBackground(Color.WHITE);
        certField.setBounds(163, 0, 365, 20);
        certPanel.add(certField);

        StyleUtil.Apply(selectCertButton);
        selectCertButton.setText("Select...");
        selectCertButton.setBounds(528, 0, 25, 20);
        selectCertButton.addActionListener(this);
        certPanel.add(selectCertButton);
        certChooser.setBounds(158, 0, 415, 20);
        certPanel.add(certChooser);

        StyleUtil.Apply(keyLabel);
        keyLabel.setText("Private Key Test Data File");
        keyLabel.setBounds(0, 25, 180, 20);
        certPanel.add(keyLabel);

        StyleUtil.Apply(keyField);
        keyField.setEditable(false);
        keyField.setBackground(Color.WHITE);
        keyField.setBounds(163, 25, 365, 20);
        certPanel.add(keyField);

        StyleUtil.Apply(selectKeyButton);
        selectKeyButton.setText("Select...");
        selectKeyButton.setBounds(528, 25, 25, 20);
        selectKeyButton.addActionListener(this);
        certPanel.add(selectKeyButton);
        keyChooser.setBounds(158, 25, 415, 20);
        certPanel.add(keyChooser);

        StyleUtil.Apply(entriesLabel);
        entriesLabel.setText("Number of Entries");
        entriesLabel.setBounds(317, 50, 119, 20);
        certPanel.add(entriesLabel);

        StyleUtil.Apply(entriesField);
        entriesField.setToolTipText("<html><b>0 &lt= VALUE &lt= Num Entries in File</b></html>");
        entriesField.setBounds(450, 50, 75, 20);
        certPanel.add(entriesField);

        StyleUtil.Apply(fileFormatLabel);
        fileFormatLabel.setText("File Format");
        fileFormatLabel.setBounds(10, 50, 72, 20);
        certPanel.add(fileFormatLabel);

        StyleUtil.Apply(fileFormatCombo);
        fileFormatCombo.setBounds(163, 50, 80, 20);
        certPanel.add(fileFormatCombo);

        headerPanel.setPreferredSize(new Dimension(585, 25));
        fillHolder.add(headerPanel);
        headerPanel.setLayout(null);
        StyleUtil.Apply(includeHeaderCheck);
        includeHeaderCheck.setBounds(0, 0, 450, 20);
        includeHeaderCheck.setText("Include All Data Before Filler Start As Header In Every Segment");
        headerPanel.add(includeHeaderCheck);

        StyleUtil.Apply(fillerCombo);
        fillerCombo.setBounds(173, 10, 225, 20);
        // Filler changes reach actionPerformed, which shows the panel for the chosen filler and
        // enables its fields.
        fillerCombo.addActionListener(this);
        fillPanel.add(fillerCombo);
        tableScroll.setViewportView(table);

        autoFillPanel.setAlignmentY(TOP_ALIGNMENT);
        autoFillPanel.setPreferredSize(new Dimension(612, 185));
        tabs.addTab("Auto-Fill Fields", null, autoFillPanel, null);


        autoFillPanel.setBorder(fillBorder);
        autoFillPanel.setLayout(autoFillLayout);


        addButton.setMaximumSize(new Dimension(32, 20));
        addButton.setMargin(new Insets(2, 2, 2, 2));
        addButton.setIcon(Icons.NEW_ICON_16);

        removeButton.setMaximumSize(new Dimension(56, 20));
        removeButton.setMargin(new Insets(2, 2, 2, 2));
        removeButton.setIcon(Icons.REMOVE_ICON_16);

        upButton.setMaximumSize(new Dimension(32, 20));
        upButton.setMargin(new Insets(2, 2, 2, 2));
        downButton.setMaximumSize(new Dimension(56, 20));
        downButton.setMargin(new Insets(2, 2, 2, 2));
        StyleUtil.ApplyIconBtn(addButton, removeButton, upButton, downButton);
        tableScroll.setMaximumSize(new Dimension(612, 32767));

        tableScroll.setMinimumSize(new Dimension(425, 70));


        autoFillTitle.setFont(new Font("Dialog", Font.BOLD, 12));
        autoFillTitle.setText("Auto-Fill Fields");
        StyleUtil.Apply(regexCheck);
        regexCheck.setText("Enable Regular Expression Search Patterns");


        tableNorthPanel.setLayout(null);
        tableCenterPanel.setLayout(tableCenterLayout);

        tableNorthPanel.setMinimumSize(new Dimension(85, 25));
        tableNorthPanel.setPreferredSize(new Dimension(85, 25));

        tableCenterPanel.setMaximumSize(new Dimension(425, Integer.MAX_VALUE));
        tableCenterPanel.setMinimumSize(new Dimension(425, 70));
        tableCenterPanel.setPreferredSize(new Dimension(425, 70));

        eastSpacer.setMinimumSize(new Dimension(20, 10));
        eastSpacer.setPreferredSize(new Dimension(20, 10));
        tableScroll.setViewportView(table);

        addButton.addActionListener(this);
        removeButton.addActionListener(this);
        upButton.addActionListener(this);
        downButton.addActionListener(this);
        autoFillPanel.add(tableNorthPanel, BorderLayout.NORTH);
        autoFillPanel.add(tableCenterPanel, BorderLayout.CENTER);
        regexCheck.setBounds(250, 2, 55, 20);
        tableNorthPanel.add(regexCheck);
        tableCenterPanel.add(tableScroll, BorderLayout.CENTER);
        tableCenterPanel.add(eastSpacer, BorderLayout.EAST);

        addButton.setBounds(5, 0, 25, 20);
        removeButton.setBounds(30, 0, 25, 20);
        upButton.setBounds(60, 0, 25, 20);
        downButton.setBounds(85, 0, 25, 20);
        tableNorthPanel.add(addButton);
        tableNorthPanel.add(removeButton);
        tableNorthPanel.add(upButton);
        tableNorthPanel.add(downButton);

        fillTypeCombo.setMaximumRowCount(12);
        fillValueCombo.setMaximumRowCount(8);

        addButton.setToolTipText(Strings.InBoldHtml("Add an Auto-Fill"));
        removeButton.setToolTipText(Strings.InBoldHtml("Delete selected a Auto-Fill(s)"));
        upButton.setToolTipText(Strings.InBoldHtml("Move an Auto-Fill up when at same offset as one above"));
        downButton.setToolTipText(Strings.InBoldHtml("Move an Auto-Fill down when at same offset as one below"));

        table.setModel(tableModel);
        // Selection changes run valueChanged, which updates the buttons, the format combo model
        // and the controller's selected offset.
        table.getSelectionModel().addListSelectionListener(this);

        // Focusing the table selects the selected row's offset in the controller; an offset that
        // does not parse is ignored.
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    Object val = table.getValueAt(row, 3);
                    try {
                        if (val != null) {
                            int offset = Integer.parseInt(val.toString(), 10);
                            controller.selectOffset(offset);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        });
        // Every model change re-checks the selected row's format against its type.
        tableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                syncFormatToType();
            }
        });

        // Typing in the offset cell editor selects the typed offset in the controller as the user
        // types.
        offsetField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                try {
                    controller.selectOffset(Integer.parseInt(offsetField.getText()));
                } catch (Exception ex) {
                }
            }
        });
        typeColumn = table.getColumnModel().getColumn(1);
        formatColumn = table.getColumnModel().getColumn(2);
        offsetColumn = table.getColumnModel().getColumn(3);

        // The getCellEditor override replaces this editor with the picker for rows whose type is
        // not null.
        typeColumn.setCellEditor(new DefaultCellEditor(fillTypeCombo));
        formatColumn.setCellEditor(valueCellEditor);
        offsetColumn.setCellEditor(new TableUtil.TextCellEditor(offsetField));

        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(true);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(20);
        this.table.getColumnModel().getColumn(0).setMaxWidth(25);
        offsetColumn.setPreferredWidth(55);
        offsetColumn.setMaxWidth(75);
        offsetColumn.setMinWidth(25);
        typeColumn.setPreferredWidth(190);
        typeColumn.setMaxWidth(210);
        typeColumn.setMinWidth(135);
        formatColumn.setPreferredWidth(100);
        formatColumn.setMaxWidth(135);
        formatColumn.setMinWidth(65);

        tabs.addTab("Test Case Options", null, testCasePanel, null);
        testCasePanel.setLayout(null);

        testCasePanel.add(dscpLabel);
        dscpLabel.setBounds(5, 5, 80, 20);
        dscpLabel.setText("DSCP");
        StyleUtil.Apply(dscpLabel);

        testCasePanel.add(dscpField);
        dscpField.setBounds(95, 5, 80, 20);
        dscpField.setToolTipText("0 <= VALUE <= 255");
        dscpField.setColumns(4);
        StyleUtil.Apply(dscpField);

        testCasePanel.add(dscpButton);
        dscpButton.setText("...");
        dscpButton.setBounds(175, 5, 20, 20);
        dscpButton.addActionListener(this);
        StyleUtil.Apply(dscpButton);

        this.setName(this.title + "");
    }

    /**
     * Switches to the Auto-Fill tab and selects row i to point at a validation error; any
     * exception is ignored.
     */
    private void showAutoFillRow(int i) {
        try {
            tabs.setSelectedComponent(autoFillPanel);
            table.requestFocus();
            table.getSelectionModel().setSelectionInterval(i, i);
        } catch (Exception e) {
        }
    }

    public final byte[] getMessageBytes() {
        return controller.getData();
    }

    /**
     * @return True if any of the fillers were selected. False if none was selected
     */
    @Override
    public boolean msgBodyFillerSelected() {
        if (fillerCombo.getSelectedIndex() != FILLER_NONE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ArrayList<AutoFillEntry> getAutoFills() {
        ArrayList<AutoFillEntry> rows = new ArrayList<AutoFillEntry>(tableModel.rows);
        if (fillerCombo.getSelectedIndex() != FILLER_NONE && fillerCombo.getSelectedIndex() != FILLER_CERT) {
            contentFill.offset = fillStartField.getLong().intValue();
            rows.add(contentFill);
        }
        return rows;
    }

    /**
     * The verification fields are enabled only when the panel is editable and the verify box is
     * both ticked and enabled.
     */
    private void updateBytesFields() {
        bytesLabel.setEnabled(editable && verifyCheck.isSelected() && verifyCheck.isEnabled());
        bytesCountField.setEnabled(bytesLabel.isEnabled());
        firstByteLabel.setEnabled(editable && verifyCheck.isSelected() && verifyCheck.isEnabled());
        firstByteField.setEnabled(firstByteLabel.isEnabled());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == fillerCombo) {
            final boolean refreshEditor = e.getID() != 1;
            final boolean resetFillStart = e.getID() != 2;
            final boolean isNone = fillerCombo.getSelectedIndex() == FILLER_NONE;
            final boolean isPadded = fillerCombo.getSelectedIndex() == FILLER_PAD;
            final boolean isTDF = fillerCombo.getSelectedIndex() == FILLER_TDF;
            final boolean isCert = fillerCombo.getSelectedIndex() == FILLER_CERT;
            if (isNone || (isCert)) {
                // No Filler and Signed Content have no content filler, so contentFill is marked
                // absent with -1.
                contentFill.offset = -1;
            }
            fillStartPanel.setVisible(isPadded || isTDF);
            fillStartLabel.setEnabled(editable && (isPadded || isTDF));
            fillStartField.setEnabled(fillStartLabel.isEnabled());

            paddedSizeLabel.setVisible(isPadded);
            paddedSizeField.setVisible(isPadded);
            paddedSizeLabel.setEnabled(editable && isPadded);
            paddedSizeField.setEnabled(editable && isPadded);

            tdfPanel.setVisible(isTDF);
            selectTdfButton.setEnabled(editable && isTDF);
            tdfField.setEnabled(editable && isTDF);
            tdfChooser.setWidgetEnabled(editable && isTDF);

            certPanel.setVisible(isCert);
            certLabel.setEnabled(editable && isCert);
            certField.setEnabled(editable && isCert);
            selectCertButton.setEnabled(editable && isCert);
            certChooser.setEnabled(editable && isCert);

            keyLabel.setEnabled(editable && isCert);
            keyField.setEnabled(editable && isCert);
            selectKeyButton.setEnabled(editable && isCert);
            keyChooser.setEnabled(editable && isCert);

            certChooser.setWidgetEnabled(editable && isCert);
            keyChooser.setWidgetEnabled(editable && isCert);

            entriesLabel.setEnabled(editable && isCert);
            entriesField.setEnabled(editable && isCert);
            fileFormatLabel.setEnabled(editable && isCert);
            fileFormatCombo.setEnabled(editable && isCert);

            headerPanel.setVisible(!isNone);
            includeHeaderCheck.setEnabled(editable && !isNone);

            // The filler start is reset to the first element of the controller's selection, or to
            // 0 when that element is negative.
            if (resetFillStart) {
                fillStartField.getLong().intValue();
                int start;

                int[] offsets = controller.getSelection();
                if (offsets[0] >= 0) {
                    start = offsets[0];
                } else {
                    start = 0;
                }

                notifyChanges = false;
                fillStartField.setValue((long) start);
                notifyChanges = true;
            }
            // A disabled combo, as during the reset in refreshAutoFillTable, never triggers a
            // refresh here.
            if (fillerCombo.isEnabled() && refreshEditor) {
                controller.getData();
                controller.refreshAutoFillLater();
            }
        } else if (src == verifyCheck) {
            updateBytesFields();
        } else if (src == addButton) {
            // Inserts the picked type at row 0 with offset 0 and its first format, at most 32
            // rows; cancelling the picker adds nothing. Row 0 with offset 0 keeps the table in
            // offset order without a sort.
            if (tableModel.getRowCount() < 32) {
                controller.setSynced(false);

                Message.AutoFillType picked = AutoFillPicker.pick(addButton, controller, typeWrappers[0].type);
                if (picked != null) {
                    for (ActionChoice choice : typeWrappers) {
                        if (choice.type == picked) {
                            tableModel.insertRow(0, new AutoFillEntry(choice, choice.type.formatGroup[0], 0, "", MessageEditorPanel.this));
                            controller.refreshAutoFillLater();
                        }
                    }
                    addButton.setEnabled(editable && tableModel.getRowCount() < 32);
                    table.setRowSelectionInterval(0, 0);
                    scrollTableToRow(table, 0);
                    upButton.setEnabled(editable && tableModel.canMoveUp(table.getSelectedRows()));
                    downButton.setEnabled(editable && tableModel.canMoveDown(table.getSelectedRows()));
                }

            }
        } else if (src == removeButton) {

            // TableUtil deletes the selected rows, then the buttons and controller are brought up
            // to date.
            TableUtil.DeleteSelectedRows(this.table);
            addButton.setEnabled(editable && tableModel.getRowCount() < 32);
            upButton.setEnabled(editable && tableModel.canMoveUp(table.getSelectedRows()));
            downButton.setEnabled(editable && tableModel.canMoveDown(table.getSelectedRows()));
            controller.refreshAutoFillLater();
        } else if (src == upButton) {
            // Rows are swapped in tableModel.rows through TableUtil. The selection follows to row
            // - 1 or row + 1 only when a move happened. The buttons are enabled only where
            // canMoveUp and canMoveDown allow it.
            int row = table.getSelectedRow();
            boolean moved = TableUtil.MoveUp(table.getSelectedRow(), tableModel.rows);
            if (moved) {
                tableModel.fireTableDataChanged();
                TableUtil.UpdateSelectedRow(row - 1, table);
                controller.refreshAutoFillLater();
            }
        } else if (src == downButton) {
            int row = table.getSelectedRow();
            boolean moved = TableUtil.MoveDown(table.getSelectedRow(), tableModel.rows);
            if (moved) {
                tableModel.fireTableDataChanged();
                TableUtil.UpdateSelectedRow(row + 1, table);
                controller.refreshAutoFillLater();
            }
        } else if (src == selectTdfButton) {
            // The dialog edits selection.file. A null result keeps the current file, and any
            // failure is shown in an error dialog.
            try {
                TestFileDiag.Selection selection = new TestFileDiag.Selection();
                selection.file = testDataFile;
                TestFileDiag.ShowDialog(selection, this);
                if (selection.file != null) {
                    testDataFile = selection.file;
                    tdfField.setText(testDataFile.getName());
                }
            } catch (Throwable pEx) {
                Dialogs.ShowErrorDialog(this, "Selecting TDF failed" + pEx);
            }
        } else if (src == fillTypeCombo) {
            // The format combo gets the new type's formats. The table then redraws, and the model
            // listener runs syncFormatToType, which replaces a format that no longer fits.
            ActionChoice wrapper = (ActionChoice) fillTypeCombo.getSelectedItem();
            Message.AutoFillType type = wrapper.type;
            if (type != null) {
                this.fillValueCombo.setModel(new DefaultComboBoxModel(type.formatGroup));
            }
            int row = table.getSelectedRow();
            tableModel.fireTableDataChanged();
            controller.refreshAutoFillLater();
            if (row >= 0) {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        } else if (src == collapseToggle) {

            // Hides or shows the scrolling tab area and revalidates so the split gives the space
            // to the controller.
            boolean show = !collapseToggle.isSelected();
            tableScrollTop.setVisible(show);
            topPanel.validate();
            this.validate();
            if (!show) {
                collapseToggle.setText("-");
            } else {
                collapseToggle.setText("+");
            }
        } else if (src == selectKeyButton) {
            try {
                TestFileDiag.Selection selection = new TestFileDiag.Selection();
                selection.file = privateKeyFile;
                TestFileDiag.ShowDialog(selection, this);
                if (selection.file != null) {
                    privateKeyFile = selection.file;
                    keyField.setText(privateKeyFile.getName());
                }
            } catch (Throwable pEx) {
                Dialogs.ShowErrorDialog(this, "Selecting Private Key file failed" + pEx);
            }
        } else if (src == selectCertButton) {
            try {
                TestFileDiag.Selection selection = new TestFileDiag.Selection();
                selection.file = certFile;
                TestFileDiag.ShowDialog(selection, this);
                if (selection.file != null) {
                    certFile = selection.file;
                    certField.setText(certFile.getName());
                }
            } catch (Throwable pEx) {
                Dialogs.ShowErrorDialog(this, "Selecting X509 Certificate file failed" + pEx);
            }
        } else if (src == setCertInsertButton) {
            // Places the cert insert at the first element of the controller's selection. An
            // existing Cert_Insert row is moved there. Otherwise a new row is inserted before the
            // last row with a greater offset, or appended, and the table is sorted.
            int[] offsets = controller.getSelection();
            if (offsets == null || offsets[0] < 0) {
                Dialogs.ShowErrorDialog(this, "Select location in Auto-Fill Editor first");
                return;
            }
            int rowToAdjust = -1;
            for (int r = 0; r < table.getRowCount(); r++) {
                ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, r, 1);
                Message.AutoFillType type = wrapper.type;
                if (type != null && type == Message.AutoFillType.Cert_Insert) {
                    // Passed as a String, which setValueAt parses.
                    table.setValueAt("" + offsets[0], r, 3);
                    reselectRows();
                    return;
                }
                try {
                    Long offset = Long.valueOf(table.getValueAt(r, 3).toString());
                    if (offsets[0] < offset) {
                        rowToAdjust = r;
                    }
                } catch (Exception pE) {
                    // not yet set so ignore
                }
            }
            if (tableModel.getRowCount() < 32) {
                controller.setSynced(false);
                for (ActionChoice choice : typeWrappers) {
                    if (choice.type == Message.AutoFillType.Cert_Insert) {
                        if (rowToAdjust < 0) {
                            tableModel.addRow(new AutoFillEntry(choice, choice.type.formatGroup[0], offsets[0], "", MessageEditorPanel.this));
                        } else {
                            tableModel.insertRow(rowToAdjust, new AutoFillEntry(choice, choice.type.formatGroup[0], offsets[0], "", MessageEditorPanel.this));
                        }
                        controller.refreshAutoFillLater();
                    }
                }
                addButton.setEnabled(editable && tableModel.getRowCount() < 32);
                table.setRowSelectionInterval(0, 0);
                scrollTableToRow(table, 0);
                reselectRows();
                upButton.setEnabled(editable && tableModel.canMoveUp(table.getSelectedRows()));
                downButton.setEnabled(editable && tableModel.canMoveDown(table.getSelectedRows()));
            }
        } else if (src == setRangeButton) {
            // range[1] and range[2] are the selection start and end; equal values mean no range.
            // The user then picks one in a read-only text view of the bytes decoded as
            // ISO-8859-15, a single-byte charset, so character positions equal byte offsets. The
            // caret listener writes into range directly.
            final int[] range = controller.getSelection();
            if (range[1] == range[2]) {
                final JScrollPane textScroller = new JScrollPane();
                final JTextArea area = new JTextArea();
                area.setEditable(false);
                area.addCaretListener(new CaretListener() {
                    @Override
                    public void caretUpdate(CaretEvent e) {
                        System.out.println(e.getDot() + " - " + e.getMark());
                        // Dot and mark are ordered so range[1] always holds the smaller position.
                        if (e.getDot() < e.getMark()) {
                            range[1] = e.getDot();
                            range[2] = e.getMark();
                        } else {
                            range[2] = e.getDot();
                            range[1] = e.getMark();
                        }
                    }
                });
                textScroller.setViewportView(area);
                try {
                    area.setText(new String(controller.getData(), "ISO-8859-15"));
                } catch (UnsupportedEncodingException pE) {
                    pE.printStackTrace();
                }
                textScroller.setPreferredSize(new Dimension(500, 500));

                Dialogs.Validator v = new Dialogs.Validator() {
                    @Override
                    public String validateInputs() {
                        System.out.println("DONE:" + range[1] + " - " + range[2]);
                        // OK is refused until a non-empty selection exists.
                        if (range[1] < 0 || range[1] >= range[2]) {
                            return "No selection made";
                        }
                        return null;
                    }
                };
                Boolean go = Dialogs.ShowOkCancelInput(this, textScroller, "Select Text to Sign", v);
                if (go != Boolean.TRUE) {
                    return;
                }
            }
            // Existing Signed_Start and Signed_End rows are moved to the range. Their slot is then
            // set negative so no second row of that type is added below.
            for (int r = 0; r < table.getRowCount(); r++) {
                ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, r, 1);
                Message.AutoFillType type = wrapper.type;

                if (type != null) {
                    if (type == Message.AutoFillType.Signed_Start) {
                        table.setValueAt("" + range[1], r, 3);
                        range[1] = -1;
                    } else if (type == Message.AutoFillType.Signed_End) {
                        table.setValueAt(String.valueOf(range[2]), r, 3);
                        range[2] = -2;
                    }
                }
            }
            // Missing markers are added through addAutoFill, which also sorts them.
            if (range[1] >= 0) {
                addAutoFill(range[1], Message.AutoFillType.Signed_Start);
            }
            if (range[2] >= 0) {
                addAutoFill(range[2], Message.AutoFillType.Signed_End);
            }
            reselectRows();
        } else if (src == dscpButton) {
            // The dialog starts from the field's value, or 0 when the field is empty; its choice
            // is written back only if accepted.
            DscpDialog dscpSelector = new DscpDialog((JFrame) SwingUtilities.getWindowAncestor(this));
            dscpSelector.setLocationRelativeTo(this);
            Long value = (Long) dscpField.getValue();
            if (value == null) {
                value = 0L;
            }
            dscpSelector.setDscp(value.intValue());
            dscpSelector.setVisible(true);
            if (dscpSelector.isAccepted()) {
                dscpField.setValue((long) dscpSelector.getDscp());
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        if (!table.isEnabled()) {
            return;
        }
        if (table.getSelectionModel().isSelectionEmpty()) {
            removeButton.setEnabled(false);
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        } else {
            removeButton.setEnabled(editable);
            upButton.setEnabled(editable && tableModel.canMoveUp(table.getSelectedRows()));
            downButton.setEnabled(editable && tableModel.canMoveDown(table.getSelectedRows()));
        }
        int row = table.getSelectedRow();
        if (row >= 0) {
            ActionChoice wrapper = (ActionChoice) TableUtil.GetValueAt(table, row, 1);
            Message.AutoFillType type = wrapper.type;
            if (type != null) {
                this.fillValueCombo.setModel(new DefaultComboBoxModel(type.formatGroup));
            }
            try {
                Number x_offset = (Number) TableUtil.GetValueAt(table, row, 3);
                if (x_offset != null) {
                    controller.selectOffset(x_offset.intValue());
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (notifyChanges) {
            controller.refreshAutoFillLater();
        }
    }

    @Override
    public void updateAutofills(ArrayList<SequenceDiagramFrame.DiagramNode> nodes) {
        tableModel.rows.clear();
        for (int i = 0; i < nodes.size(); i++) {
            if (tableModel.getRowCount() < 32) {
                SequenceDiagramFrame.DiagramNode node = nodes.get(i);
                Integer.toString(node.nextIndex);
                tableModel.addRow(
                        new AutoFillEntry(
                                node.target,
                                node.descriptor,
                                node.nextIndex,
                                node.label,
                                MessageEditorPanel.this
                        ));
            }
        }
        reselectRows();
        tableModel.fireTableDataChanged();
    }

    /**
     * Selects in the controller the verified bytes, from the first byte to first byte + count - 1
     * inclusive. Example: first byte 4 and count 3 select 4 to 6. A count of 0 selects just the
     * first byte, and a negative first byte starts at 0. Text that does not parse leaves the
     * selection unchanged.
     */
    private void updateEncodeRange() {
        int dataLen, offset;
        try {
            dataLen = Integer.parseInt(bytesCountField.getText()) - 1;
            offset = Integer.parseInt(firstByteField.getText());
            if (dataLen >= 0 && offset >= 0) {
                controller.selectRange(offset, offset + dataLen);
            } else if (dataLen < 0 && offset >= 0) {
                controller.selectRange(offset, offset);
            } else if (offset < 0 && dataLen >= 0) {
                controller.selectRange(0, 0 + dataLen);
            } else {
                controller.selectRange(0, 0);
            }
        } catch (Exception e) {
        }
    }


}
