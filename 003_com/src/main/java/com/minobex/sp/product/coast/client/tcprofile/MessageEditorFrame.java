/*
 * Edits one message of a test-case profile in an internal frame: the raw bytes live in a
 * MessagePanel controller, while tabs around it hold the verification range, the fill/padding
 * mode, up to 32 auto-fill entries and a DSCP value. The constructor pulls every starting value
 * from an EditorHost, and the Ok and Cancel buttons hand the frame back to that host through apply
 * and cancel. Auto-fill rows live in an AutoFillTableModel kept sorted by offset, and document
 * insert and remove events shift those offsets and the filler start. A synthetic fillerEntry
 * mirrors the filler start field. validateInputs2 returns the first error text or null, and
 * getProfile packs the current state into a new Message. The static flags set by readFeatureFlags
 * change how the constructor builds the type list and cell editors, so they must be read before a
 * frame is created.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.comm.xml.system.NameValue;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.common.TextAreaTableCellEditor;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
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
 * One object serves as the listener for buttons and the filler combo (actionPerformed dispatches
 * on the event source), for the filler start field's value (propertyChange), for offset callbacks
 * from AutoFillEntry objects (accept, since each entry is built with this), and for document
 * events (all three DocumentListener methods forward to shiftOffsets).
 */
public final class MessageEditorFrame extends SSEJInternalFrame implements MessageActionsInterface, ActionListener, PropertyChangeListener, Consumer, DocumentListener
{
    /**
     * These three references start as copies of the id -1 placeholder. The constructor replaces
     * them from the host, the Select buttons replace them from pickFileRef, validateInputs2 resets
     * or rebuilds them, and getProfile copies them into the Message whatever filler mode is
     * chosen.
     */
    private IdNamePair testDataRef = new IdNamePair(emptyRef);
    private IdNamePair certificateRef = new IdNamePair(emptyRef);
    private IdNamePair privateKeyRef = new IdNamePair(emptyRef);


    /**
     * Adapter that reads each starting value straight from the fields of one Message, so a host
     * only has to supply apply and pickFileRef. The getters are final; cancel can still be
     * overridden.
     */
    public abstract static class ProfileEditorHost implements EditorHost
    {
        /**
         * Source message that seeds the editor. It is read here and never written, and the getters
         * hand out its lists and arrays as they are.
         */
        private Message p;

        public ProfileEditorHost(Message p)
        {
            this.p = p;
        }

        @Override
        public final Object[][] getSavedAutoFills()
        {
            return p.autoFills;
        }

        @Override
        public final String getMessageHex()
        {
            return p.message;
        }

        @Override
        public final int getFillerStart()
        {
            return p.fillerDataPosition;
        }

        @Override
        public final int getPaddedSize()
        {
            return p.fillerDataSize;
        }

        @Override
        public final boolean isHeaderIncluded()
        {
            return p.incPreFillDataAsHdr;
        }

        @Override
        public final int getVerifyCount()
        {
            return p.checkResponseBytes;
        }

        @Override
        public final int getVerifyStart()
        {
            return p.checkPositionStart;
        }

        /**
         * Default cancel hides the frame and then disposes of it. The frame's own close operation
         * is DO_NOTHING_ON_CLOSE, and defaultClose routes through this method too.
         */
        @Override
        public void cancel(MessageEditorFrame editor)
        {
            editor.setVisible(false);
            editor.dispose();
        }

        @Override
        public final int getSendDelay()
        {
            return p.sendDelay;
        }

        /**
         * The message's fillerFile is the test data file reference. The constructor treats it as
         * present only when its id is not -1 and its name is non-empty.
         */
        @Override
        public final IdNamePair getTestDataRef()
        {
            return p.fillerFile;
        }

        @Override
        public final boolean isRegexEnabled()
        {
            return p.enableRegularExpressions;
        }

        /**
         * numCertEntries doubles as the signal for signed-content mode: a value above zero makes
         * the constructor pick filler option 3 on non-web protocols.
         */
        @Override
        public final int getEntryCount()
        {
            return p.numCertEntries;
        }

        @Override
        public final IdNamePair getCertificateRef()
        {
            return p.certFile;
        }

        @Override
        public final IdNamePair getKeyRef()
        {
            return p.privFile;
        }

        @Override
        public final String getFileFormat()
        {
            return p.fileFormat;
        }

        @Override
        public final ArrayList<IdNamePair> getDistributedFiles()
        {
            return p.distTdfs;
        }

        @Override
        public final ArrayList<Integer> getDistributedIndexes()
        {
            return p.distPcts;
        }

        @Override
        public final int getDscp()
        {
            return p.dscp;
        }
    }

    /**
     * Contract between the editor and its owner. The getters are read once, in the constructor, to
     * fill the widgets. apply runs on Ok and cancel runs on Cancel or defaultClose. pickFileRef
     * runs from the plain Select buttons, and a null result leaves the current reference
     * unchanged.
     */
    public interface EditorHost
    {
        public void apply(MessageEditorFrame editor);
        public String getMessageHex();
        public int getFillerStart();
        public int getPaddedSize();
        public boolean isHeaderIncluded();
        public int getVerifyCount();
        public int getVerifyStart();
        public void cancel(MessageEditorFrame editor);
        public int getSendDelay();
        public IdNamePair getTestDataRef();
        public boolean isRegexEnabled();
        public Object[][] getSavedAutoFills();
        public IdNamePair pickFileRef(IdNamePair ref);
        public int getEntryCount();
        public IdNamePair getCertificateRef();
        public IdNamePair getKeyRef();
        public String getFileFormat();
        public ArrayList<IdNamePair> getDistributedFiles();
        public ArrayList<Integer> getDistributedIndexes();
        public int getDscp();
    }

    /**
     * Column order relied on throughout: 0 is a computed 1-based row number, 1 the ActionChoice
     * type, 2 the format IdNamePair, 3 the offset and 4 the command or search pattern. The cell
     * editors, getValueAt, setValueAt and every TableUtil.GetValueAt call in this frame index by
     * these positions.
     */
    private static final String[] columnNames = new String[] { "#", "Type", "Format", "Offset", "Command/Search Pattern" };

    private final EditorHost host;
    private final String baseTitle;
    /**
     * Byte editor panel that owns the message data, the caret and selection, and the auto-fill
     * preview. It is created with this frame as its action sink before jbInit adds it to
     * editorPanel.
     */
    private MessagePanel controller = null;

    /**
     * Created lazily. browseFile starts a FileChooserLoadThread while this is null, and chooseFile
     * shows its open dialog through this field.
     */
    JFileChooser fileChooser = null;

    /**
     * The filler combo's index carries the mode everywhere: 0 no filler, 1 padding, 2 test data
     * file, 3 signed content, 4 distributed files. The web list holds only indexes 0 and 1, and
     * the signed list stops at 3.
     */
    private final static String[] webFillerOptions = { "No Filler", "Automatic Padding with Zs" };
    private final static String[] fillerOptionsWithSigned = { "No Filler", "Automatic Padding with Zs", "Insert Test Data File", "Signed Content" };
    private final static String[] fillerOptionsAll = { "No Filler", "Automatic Padding with Zs", "Insert Test Data File", "Signed Content", "Distributed TDFs (server only)" };

    private String dataProtocol = null;
    /**
     * True for the fb_http and fb_https protocols. It limits the filler options to the two web
     * entries, removes the Verification and Auto-Fill tabs, and stops the constructor from
     * choosing the file, signed or distributed modes.
     */
    private final boolean webProtocol;
    /**
     * Pane settings for the test data file: binary or text content, CSV allowed, and no CSV spec.
     */
    private static final TestDataFilePane.Attr textFileAttr;

    /**
     * Pane settings shared by the certificate pane and the private key pane: binary only, not CSV,
     * no new or embedded files, and file names matching the certificate extension pattern.
     */
    private static final TestDataFilePane.Attr certificateFileAttr;

    static
    {
        textFileAttr = new TestDataFilePane.Attr();
        textFileAttr.canBeBinary = true;
        textFileAttr.canBeText = true;
        textFileAttr.notCsv = false;
        textFileAttr.csvSpec = null;
    }
    static
    {
        certificateFileAttr = new TestDataFilePane.Attr();
        certificateFileAttr.canBeBinary = true;
        certificateFileAttr.canBeText = false;
        certificateFileAttr.notCsv = true;
        certificateFileAttr.allowNew = false;
        certificateFileAttr.embedded = false;
        certificateFileAttr.csvSpec = null;
        certificateFileAttr.filenameRegex = ".*(pem|cer|crt|der|pfx|p12|p7b|p7c)";
        certificateFileAttr.filenameDescription = "X509 Certificate files (*.pem,*.cer,*.crt,*.der,*.pfx,*.p12,*.p7b,*.p7c)";
    }

    /**
     * Scans the server's name/value pairs. The regex flag is raised by dmf_regex_search ON or by
     * feat_export SSE. The scan returns as soon as support_tcl_command is ON, so pairs after it
     * are not examined. Neither flag is ever set back to false here. Because both flags are static
     * and the constructor reads them, call this before creating a frame. Example:
     * [feat_export=SSE, support_tcl_command=ON] sets both flags, while [support_tcl_command=ON,
     * dmf_regex_search=ON] sets only the TCL flag.
     */
    public static final void readFeatureFlags(NameValue[] propertyInfo)
    {
        for (NameValue nameValue : propertyInfo)
        {
            if (nameValue.getName().equals("dmf_regex_search") && "ON".equals(nameValue.getValue()))
            {
                regexSearchSupported = true;
            }
            else if (nameValue.getName().equals("feat_export") && "SSE".equals(nameValue.getValue()))
            {
                regexSearchSupported = true;
            }
            if (nameValue.getName().equals("support_tcl_command") && "ON".equals(nameValue.getValue()))
            {
                tclCommandSupported = true;
                return;
            }
        }
    }

    /**
     * Holds the user's auto-fill rows. fillerEntry is not stored here; getAutoFills appends it
     * when it applies.
     */
    private final AutoFillTableModel entriesTableModel = new AutoFillTableModel();
    /**
     * Stands for the filler start as an auto-fill, so the byte editor can show and move it like
     * the others. An offset of -1 marks it unused, which the filler combo sets for modes 0 and 3
     * and which refreshAutoFillTable checks. Offset changes come back through accept, which copies
     * them into fillerStartField.
     */
    private final AutoFillEntry fillerEntry = new AutoFillEntry("CONTENT_FILL", Message.AF_ASCII, 0, "", this);

    /**
     * Snapshot of previously copied or extracted auto-fills taken from the constructor's list.
     * Column 0 of each row must be an ActionChoice, because the paste menu casts it when the user
     * picks a row.
     */
    private final Object[][] savedAutoFills;

    /**
     * Both flags are shared by every frame and only ever raised, by readFeatureFlags.
     */
    private static boolean tclCommandSupported = false;
    private static boolean regexSearchSupported = false;
    /**
     * Multi-line editor used for column 4 of TCL_Command rows, but only when TCL support is on.
     * Otherwise the pattern column uses the table's default editor.
     */
    private final TextAreaTableCellEditor tclEditor = new TextAreaTableCellEditor("TCL Command Editor");

    /**
     * A single combo serves as the column 2 editor for every row. Its model is swapped to the
     * formatGroup of whichever row is selected or being edited, so it only offers formats valid
     * for that row's type.
     */
    private final JComboBox formatCombo;
    private final DefaultCellEditor formatEditor;

    /**
     * While false, propertyChange does not call refreshAutoFillLater. Code sets fillerStartField
     * programmatically between listening = false and listening = true so those writes do not
     * trigger another preview refresh.
     */
    private boolean listening = true;

    /**
     * Construction order matters. The filler combo and table are built first, then the controller
     * and type wrappers, then jbInit (which needs typeCombo and controller), and only then are the
     * host values loaded. Any exception after that point is printed and the frame is left partly
     * filled. savedAutoFills must not be null, since it is copied with toArray.
     */
    public MessageEditorFrame(SSEJInternalFrame parent, EditorHost host, boolean enabled, String[] typesInfo, String dataProtocol, boolean allowSigned, ArrayList<Object[]> savedAutoFills)
    {
        super(parent);
        this.formatCombo = new JComboBox();
        this.formatEditor = new DefaultCellEditor(formatCombo);
        // The host is checked before anything reads it; every later step uses it.
        if (host == null)
        {
            throw new NullPointerException("actions is null");
        }
        this.webProtocol = ("fb_http".equals(dataProtocol) || "fb_https".equals(dataProtocol));

        // Choose the option list by protocol. Example: a non-web protocol with allowSigned true
        // gets four options, so index 4 (distributed) cannot be selected. With allowSigned false
        // all five are present.
        if (this.webProtocol)
        {
            fillerCombo = new JComboBox(webFillerOptions);
        }
        else if (allowSigned)
        {
            fillerCombo = new JComboBox(fillerOptionsWithSigned);
        }
        else
        {
            fillerCombo = new JComboBox(fillerOptionsAll);
        }
        // Chooses an editor per cell. Column 4 of a TCL_Command row uses tclEditor when TCL
        // support is on. Column 1 gets a fresh picker-panel editor on each call, so the typeCombo
        // editor set on the type column is reached only when a row's type is null. The cast
        // assumes every row's column 1 holds an ActionChoice.
        autoFillTable = new JTable()
        {
            @Override
            public TableCellEditor getCellEditor(final int row, int column)
            {
                final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, row, 1)).type;
                if (type != null)
                {
                    if (column == 4 && "TCL_Command".equals(type.toString()) && tclCommandSupported)
                    {
                        return tclEditor;
                    }
                    if (column == 1)
                    {
                        return new TableUtil.JPanelCellEditor(typeChooser, "Select Auto-Fill Type");
                    }
                }
                return super.getCellEditor(row, column);
            }
        };
        autoFillScroll = new JScrollPane(autoFillTable);

        this.host = host;
        this.baseTitle = "Message Editor";
        this.dataProtocol = dataProtocol;
        // Copied once, so later changes to the caller's list do not reach the paste menu.
        this.savedAutoFills = savedAutoFills.toArray(new Object[0][]);
        controller = new MessagePanel(this, webProtocol);

        // With TCL support the wrappers are built from the type names, otherwise through forTypes.
        // Both take the same typesInfo, and this array is the pool that every auto-fill row's
        // choice is picked from.
        if (tclCommandSupported)
        {
            typesWrappers = ActionChoice.fromNames(typesInfo);
        }
        else
        {
            typesWrappers = ActionChoice.forTypes(typesInfo);
        }
        // The picker needs the controller, so it is built after it. The table's column 1 editor
        // wraps this same picker.
        typeChooser = new AutoFillPicker(controller);
        try
        {
            // typeCombo must exist before jbInit, which sets its row count and its action
            // listener.
            typeCombo = new JComboBox<ActionChoice>(typesWrappers);
            jbInit();

            // The host stores the message as hex, and the controller receives the decoded bytes.
            controller.setData(Hexadecimal.Decode(host.getMessageHex()));

            // A stored verify count above zero means verification was on. The count and start are
            // still shown when it was off.
            verifyCheckBox.setSelected(host.getVerifyCount() > 0);
            verifyCountField.setText(host.getVerifyCount() + "");

            firstByteField.setText(host.getVerifyStart() + "");

            // A test data file counts as present only when its id is not -1 and its name is
            // non-empty, so a placeholder reference never selects mode 2.
            boolean haveLocalFile = (host.getTestDataRef().getId() != -1 && host.getTestDataRef().getName().length() > 0);
            boolean autopad = (host.getPaddedSize() > 0);
            int num = host.getEntryCount();
            // The distributed panel loads from a Message, so a temporary one carries just the two
            // distributed lists from the host.
            final ArrayList<IdNamePair> distFiles = host.getDistributedFiles();
            Message msg = new Message();
            msg.distTdfs = distFiles;
            msg.distPcts = host.getDistributedIndexes();
            distributedPanel.load(msg, enabled);

            // Picks the starting filler mode by priority: distributed (more than one file, only
            // when the five-option list is in use), then signed (entry count above zero), then
            // padding (padded size above zero), then test data file, then none. Example: non-web,
            // allowSigned true, numCertEntries 2 and padded size 100 give index 3, because signed
            // is checked before padding.
            if (!webProtocol && !allowSigned && distFiles.size() > 1)
            {
                fillerCombo.setSelectedIndex(4);
            }
            else if (!webProtocol && num > 0)
            {
                fillerCombo.setSelectedIndex(3);
            }
            else if (autopad)
            {
                fillerCombo.setSelectedIndex(1);
            }
            else if (!webProtocol && haveLocalFile)
            {
                fillerCombo.setSelectedIndex(2);
            }
            else
            {
                fillerCombo.setSelectedIndex(0);
            }
            // Snapshot of the mode just chosen, used below to decide which stored values are
            // shown.
            final boolean neither = fillerCombo.getSelectedIndex() == 0;
            final boolean ap = fillerCombo.getSelectedIndex() == 1;
            final boolean tdf = fillerCombo.getSelectedIndex() == 2;
            final boolean cert = fillerCombo.getSelectedIndex() == 3;
            if (ap)
            {
                // The padded size is shown only in padding mode. Other modes leave the field at
                // its initial state.
                paddedSizeField.setValue((long)host.getPaddedSize());
            }

            // The header option is cleared when no filler is chosen, whatever the host stored.
            includeHeaderCheckBox.setSelected(!neither && host.isHeaderIncluded());

            fillerStartField.setValue((long) host.getFillerStart());

            sendDelayField.setValue((long) host.getSendDelay());

            removeButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);

            // The entry count and file format are loaded in every mode, so switching to signed
            // content later shows the stored values.
            entryCountField.setValue((long) host.getEntryCount());
            fileFormatCombo.setSelectedItem(host.getFileFormat());
            
            // When the flag is off the checkbox is hidden, and getProfile only sets
            // enableRegularExpressions when the box is visible and selected.
            if (regexSearchSupported)
            {
                regexCheckBox.setSelected(host.isRegexEnabled());
            }
            else
            {
                // do not show regex search as an option if the feature flag is off
                regexCheckBox.setVisible(false);
            }

            // MAIN TABLE
            autoFillTable.setModel(entriesTableModel);
            // Installed after the model is set, so selection changes drive the buttons, the format
            // choices and the editor caret.
            autoFillTable.getSelectionModel().addListSelectionListener(selectionListener);
            
            // Moves the byte editor's caret to the selected row's offset when the table gains
            // focus. An offset that does not parse is ignored.
            autoFillTable.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusGained(FocusEvent e)
                {
                    int row = autoFillTable.getSelectedRow();
                    if (row >= 0)
                    {
                        Object valAt = autoFillTable.getValueAt(row, 3);
                        try
                        {
                            if (valAt != null)
                            {
                                int offset = Integer.parseInt(valAt.toString());
                                controller.selectOffset(offset);
                            }
                        }
                        catch (Exception exc)
                        {
                        }
                    }

                }
            });
            // offsetField is the column 3 editor, so each key release moves the byte editor's
            // caret to the offset being typed. Partial or invalid input is ignored.
            offsetField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    try
                    {
                        controller.selectOffset(Integer.parseInt(offsetField.getText()));
                    }
                    catch (Exception exc)
                    {
                    }
                }
            });
            offsetField.addPropertyChangeListener("value", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent e)
                {

                }
            });
            // Type uses typeCombo (reached only for rows with no type, see getCellEditor), format
            // uses the shared formatEditor, and offset uses a text editor around offsetField.
            typeColumn = autoFillTable.getColumnModel().getColumn(1);
            TableColumn formatColumn = autoFillTable.getColumnModel().getColumn(2);
            offsetColumn = autoFillTable.getColumnModel().getColumn(3);
            typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));
            formatColumn.setCellEditor(formatEditor);
            offsetColumn.setCellEditor(new TableUtil.TextCellEditor(offsetField));
            // Column order is fixed because all code indexes columns by position.
            autoFillTable.getTableHeader().setReorderingAllowed(false);
            autoFillTable.getTableHeader().setResizingAllowed(true);
            autoFillTable.getColumnModel().getColumn(0).setPreferredWidth(20);
            autoFillTable.getColumnModel().getColumn(0).setMaxWidth(25);
            offsetColumn.setPreferredWidth(55);
            offsetColumn.setMaxWidth(75);
            offsetColumn.setMinWidth(25);
            typeColumn.setPreferredWidth(190);
            typeColumn.setMaxWidth(210);
            typeColumn.setMinWidth(135);
            formatColumn.setPreferredWidth(100);
            formatColumn.setMaxWidth(135);
            formatColumn.setMinWidth(65);

            // Loads saved rows in the layout buildAutoFillArray writes: type tcl value, format id,
            // offset, pattern. The type is looked up by tcl value and matched to a wrapper by enum
            // name, falling back to wrapper 0 when none matches. Any failure in a row (a bad cast,
            // unknown type, format index out of range, unparsable offset) is logged and that row
            // is skipped.
            Object[][] afills = host.getSavedAutoFills();
            for (int i = 0; i < afills.length; i++)
            {
                try
                {
                    Integer fmtIndex = (Integer) afills[i][1];
                    Integer actionIndex = (Integer) afills[i][0];
                    Message.AutoFillType afType = Message.AutoFillType.FindByTclValue(actionIndex);
                    int afCombo = 0;
                    for (int j = 0; j < typesWrappers.length; j++)
                    {
                        if (typesWrappers[j].type.name().equals(afType.name()))
                        {
                            afCombo = j;
                            break;
                        }
                    }
                    Object autoFillVal = afills[i][3];
                    // TCL command patterns are stored as hex and shown as ISO-8859-15 text.
                    // buildAutoFillArray encodes them back with ISO-8859-15.
                    if ("TCL_Command".equals(afType.toString()) && tclCommandSupported)
                    {
                        // Example: a stored hex pattern is decoded to bytes and each byte becomes
                        // one ISO-8859-15 character in the editor.
                        final byte[] bytes = Hexadecimal.Decode(afills[i][3].toString());
                        autoFillVal = new String(bytes, "ISO-8859-15");
                    }
                    // Stored format ids are treated as 1-based indexes into Message.ALL_FORMATS. A bad
                    // entry is logged and skipped rather than stopping the load.
                    AutoFillEntry tmp = new AutoFillEntry(typesWrappers[afCombo], Message.ALL_FORMATS[fmtIndex - 1], Integer.parseInt(afills[i][2].toString()), (String) autoFillVal, this);
                    // Each row is added at the end, and reselectRows below re-sorts the table by
                    // offset after every row.
                    entriesTableModel.addEntry(tmp);
                }
                catch (Exception e)
                {
                    ClientLog.log("HAM.Invalid Auto-Fill: " + e);
                }
                reselectRows();
            }
            // Registered after the load, so formats of loaded rows are not corrected. From here
            // on, any model change checks that the selected row's format belongs to its type.
            autoFillTable.getModel().addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    ensureValidFormat();
                }
            });

            // With enabled false the frame is effectively read-only: Ok, Browse, header, verify
            // and send delay are disabled.
            okButton.setEnabled(enabled);
            browseButton.setEnabled(enabled);
            includeHeaderCheckBox.setEnabled(enabled && !neither);
            verifyCheckBox.setEnabled(enabled);
            sendDelayField.setEnabled(enabled);
            sendDelayLabel.setEnabled(enabled);

            // jbInit kept only one of the two file widgets: the TestDataFilePane when task
            // services exist, otherwise the plain name field. isVisible tells which one is live.
            testDataRef = host.getTestDataRef();
            if (tdf)
            {
                if (testDataPane.isVisible())
                {
                    testDataPane.set(new P_TestDataFile(testDataRef.getId(), testDataRef.getName()));
                }
                else
                {
                    fileNameField.setText(testDataRef.getName());
                }
            }

            // The certificate and key references follow the same rule: the panes are used when
            // present, otherwise the read-only name fields.
            certificateRef = host.getCertificateRef();
            privateKeyRef = host.getKeyRef();
            if (cert)
            {
                if (certPane.isVisible())
                {
                    certPane.set(new P_TestDataFile(certificateRef.getId(), certificateRef.getName()));
                    keyPane.set(new P_TestDataFile(privateKeyRef.getId(), privateKeyRef.getName()));
                }
                else
                {
                    certFileField.setText(certificateRef.getName());
                    keyFileField.setText(privateKeyRef.getName());
                }
            }
            // Web protocols have no verification or auto-fill tabs, so their values are forced off
            // here and cannot leak into getProfile.
            if (webProtocol)
            {

                tabs.remove(verifyPanel);
                tabs.remove(autoFillsPanel);

                // Just to make sure.
                verifyCheckBox.setSelected(false);
                sendDelayField.setValue((long) 0);
            }

            dscpField.setEnabled(enabled);
            // DSCP is loaded in all modes; validateInputs2 later requires 0 to 255.
            dscpField.setValue((long) host.getDscp());

            // ID 2 marks the initial load, which keeps the stored filler start
            actionPerformed(new ActionEvent(fillerCombo, 2, ""));
            // Runs the verify checkbox branch so the verify labels and fields start enabled only
            // when the box is both selected and enabled.
            actionPerformed(new ActionEvent(verifyCheckBox, 0, ""));
        }
        catch (Exception e)
        {
            // The frame is still returned after a load failure, with whatever was set before the
            // exception.
            e.printStackTrace();
        }
    }

    /**
     * Runs on every table model change. If the selected row's format is not one of the entries in
     * its type's formatGroup (compared by reference), the first entry of the group replaces it.
     * The write fires another change, which then finds a match and stops. Example: switching a row
     * to a type whose group lacks the current format resets column 2 to group[0].
     */
    private void ensureValidFormat()
    {
        int i = autoFillTable.getSelectedRow();
        if (i >= 0 && i < autoFillTable.getRowCount())
        {
            final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, i, 1)).type;
            if (type != null)
            {
                IdNamePair curr = (IdNamePair) TableUtil.GetValueAt(autoFillTable, i, 2);
                final IdNamePair[] choices = type.formatGroup;
                for (int j = 0; j < choices.length; j++)
                {
                    if (choices[j] == curr)
                    {
                        return;
                    }
                }
                autoFillTable.setValueAt(choices[0], i, 2);
            }
        }
    }

    /**
     * Does nothing unless the table sits directly in a viewport. Otherwise it takes the rectangle
     * of cell (0, 0) in view coordinates, offsets it by half of the free space in the view
     * (negated when the cell lies before that midpoint), and asks the viewport to scroll that
     * rectangle into view.
     */
    private static void centerFirstCell(JTable table, int row)
    {
        if ((table.getParent() instanceof JViewport) == false)
        {
            return;
        }
        JViewport viewport = (JViewport) table.getParent();
        Rectangle rect = table.getCellRect(0, 0, true);
        Rectangle viewRect = viewport.getViewRect();
        rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

        int centerX = (viewRect.width - rect.width) / 2;
        int centerY = (viewRect.height - rect.height) / 2;
        if (rect.x < centerX)
        {
            centerX = -centerX;
        }
        if (rect.y < centerY)
        {
            centerY = -centerY;
        }
        rect.translate(centerX, centerY);
        viewport.scrollRectToVisible(rect);
    }

    /**
     * Pending table edits are committed first so the row count is current. The item is disabled
     * when nothing was saved. Choosing it shows the saved rows in a read-only table, and Ok with a
     * row selected adds a new auto-fill of that row's type at the offset given to this method.
     */
    @Override
    public final JMenuItem getAvailablePastesMenuItem(final int offset)
    {
        TableUtil.CompleteEdits(autoFillTable);
        JMenuItem mi = new JMenuItem();
        mi.setEnabled(savedAutoFills.length > 0);
        mi.setText("Add Previously Copied/Extracted Auto-Fill");
        mi.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DefaultTableModel dtm = new DefaultTableModel(savedAutoFills, new Object[]
                {
                    "Auto-fill", "CMD# - MsgSide"
                })
                {
                    @Override
                    public final boolean isCellEditable(int nRow, int nCol)
                    {
                        return false;
                    }
                };
                final JTable savedTable = new JTable(dtm);
                JScrollPane scl = new JScrollPane();
                scl.setViewportView(savedTable);
                Boolean result = Dialogs.ShowOkCancel(MessageEditorFrame.this, scl, "Select from previously copied/extracted buffers");
                if (Boolean.TRUE == result && savedTable.getSelectedRow() >= 0)
                {
                    final ActionChoice choice = (ActionChoice) savedTable.getValueAt(savedTable.getSelectedRow(), 0);
                    addAutoFill(offset, choice.type);
                }
            }

        });
        return mi;
    }

    /**
     * The new row uses the type's first format, or AF_ASCII when no type is given, and the wrapper
     * found by matching enum ordinal (wrapper 0 when none matches). Nothing is added at 32 rows,
     * but the buttons are still refreshed. The text is synced before the add, the new last row is
     * selected, and reselectRows then sorts it into offset order. A divider above 250 pixels is
     * moved to 300 so the table stays in view.
     */
    @Override
    public final void addAutoFill(int pos, Message.AutoFillType thisType)
    {
        final IdNamePair fmt = (thisType != null) ? thisType.formatGroup[0] : Message.AF_ASCII;
        int afCombo = 0;
        if (thisType != null)
        {
            for (int j = 0; j < typesWrappers.length; j++)
            {
                if (typesWrappers[j].type.ordinal() == thisType.ordinal())
                {
                    afCombo = j;
                    break;
                }
            }
        }

        if (entriesTableModel.getRowCount() < 32)
        {
            controller.syncTextFromAutoFill(false);
            int rowNum = autoFillTable.getRowCount();
            entriesTableModel.addEntry(new AutoFillEntry(typesWrappers[afCombo], fmt, pos, "", this));
            autoFillTable.setRowSelectionInterval(rowNum, rowNum);
            controller.refreshAutoFillLater();
        }

        reselectRows();
        addButton.setEnabled(entriesTableModel.getRowCount() < 32);
        moveUpButton.setEnabled(entriesTableModel.canMoveUp(autoFillTable.getSelectedRows()));
        moveDownButton.setEnabled(entriesTableModel.canMoveDown(autoFillTable.getSelectedRows()));
        if (splitPane.getDividerLocation() < 250)
        {
            splitPane.setDividerLocation(300);
        }
    }

    /**
     * Listener for typeCombo. It loads the new type's formats into the shared format combo and
     * refreshes the table and preview. fireTableDataChanged drops the selection, so the row
     * selected beforehand is selected again afterwards.
     */
    final void onFillTypeChanged()
    {
        final ActionChoice item = ((ActionChoice) typeCombo.getSelectedItem());
        final Message.AutoFillType afType = item.type;
        if (afType != null)
        {
            formatCombo.setModel(new DefaultComboBoxModel(afType.formatGroup));
        }
        int row = autoFillTable.getSelectedRow();
        entriesTableModel.fireTableDataChanged();
        controller.syncTextFromAutoFill(false);
        controller.refreshAutoFillLater();
        if (row >= 0)
        {
            autoFillTable.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    /**
     * Closing the frame does the same as Cancel.
     */
    @Override
    public final void defaultClose()
    {
        host.cancel(this);
    }
    private TableColumn typeColumn;
    private TableColumn offsetColumn;

    /**
     * All three document callbacks forward the event's type, offset and length, and shiftOffsets
     * acts only on INSERT and REMOVE.
     */
    @Override
    public final void insertUpdate(DocumentEvent event)
    {
        shiftOffsets(event.getType(), event.getOffset(), event.getLength());
    }

    @Override
    public final void removeUpdate(DocumentEvent event)
    {
        shiftOffsets(event.getType(), event.getOffset(), event.getLength());
    }

    @Override
    public final void changedUpdate(DocumentEvent event)
    {
        shiftOffsets(event.getType(), event.getOffset(), event.getLength());
    }

    /**
     * Any active cell edit is stopped first, so a pending value cannot overwrite the shifted one.
     * Only offsets strictly after the edit position move. An insert adds its length. A removal
     * subtracts its length but clamps to the removal start when the offset fell inside the removed
     * span. Example: offsets 10 and 20, remove 5 bytes at 8: 10 becomes 8 and 20 becomes 15.
     * Inserting 3 at 10 leaves 10 and moves 20 to 23.
     */
    private void shiftOffsets(DocumentEvent.EventType eventType, int offset, int length)
    {
        if (autoFillTable.getEditorComponent() != null)
        {
            int row = autoFillTable.getEditingRow();
            int col = autoFillTable.getEditingColumn();
            TableCellEditor edit = autoFillTable.getCellEditor(row, col);
            edit.stopCellEditing();
        }

        boolean changed = false;
        for (int i = 0; i < autoFillTable.getRowCount(); i++)
        {
            try
            {
                // Rows whose offset does not parse are printed and left as they are.
                String str = autoFillTable.getModel().getValueAt(i, 3).toString();

                Integer val = Integer.valueOf(str);
                if (offset < val)
                {
                    if (DocumentEvent.EventType.INSERT == eventType)
                    {
                        autoFillTable.setValueAt(String.valueOf(val + length), i, 3);
                    }
                    else if (DocumentEvent.EventType.REMOVE == eventType)
                    {
                        if (val - length <= offset)
                        {
                            autoFillTable.setValueAt(String.valueOf(offset), i, 3);
                        }
                        else
                        {
                            autoFillTable.setValueAt(String.valueOf(val - length), i, 3);
                        }
                    }
                    changed = true;
                }
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
        if (changed)
        {
            entriesTableModel.fireTableDataChanged();
        }
        // The filler start is shifted by the same rule, but only while its field is enabled
        // (padding, test data file or distributed mode).
        if (fillerStartField.isEnabled())
        {
            int val = fillerStartField.getLong().intValue();
            if (offset < val)
            {
                if (DocumentEvent.EventType.INSERT == eventType)
                {
                    fillerStartField.setValue((long) (val + length));
                }
                else if (DocumentEvent.EventType.REMOVE == eventType)
                {
                    if (val - length <= offset)
                    {
                        fillerStartField.setValue((long) offset);
                    }
                    else
                    {
                        fillerStartField.setValue((long) (val - length));
                    }
                }
            }
        }
    }

    /**
     * Replaces every row with entries built from the diagram nodes: target as type, descriptor as
     * format, nextIndex as offset, label as pattern. Only the first 32 nodes are kept. The list is
     * cleared without an event, then sorted and announced with a single data-changed event.
     */
    @Override
    public final void updateAutofills(ArrayList<SequenceDiagramFrame.DiagramNode> nodes)
    {
        entriesTableModel.entries.clear();
        for (int i = 0; i < nodes.size(); i++)
        {
            if (entriesTableModel.getRowCount() < 32)
            {
                SequenceDiagramFrame.DiagramNode node = nodes.get(i);
                entriesTableModel.addEntry(new AutoFillEntry(node.target, node.descriptor, node.nextIndex, node.label, this));
            }
        }

        reselectRows();
        entriesTableModel.fireTableDataChanged();
    }

    @Override
    public final String getDataProtocol()
    {
        return dataProtocol;
    }

    @Override
    public final ActionChoice[] getTypesWrappers()
    {
        return typesWrappers;
    }

    @Override
    public final Object[][] getAutoFillArray()
    {
        return buildAutoFillArray();
    }

    /**
     * Produces one row per table row in the saved layout: type tcl value, format id, offset,
     * pattern. TCL_Command patterns are stored as hex of their ISO-8859-15 bytes when TCL support
     * is on, which reverses the decoding in the constructor. A row with no type leaves a null
     * slot, so the array length always equals the row count.
     */
    private Object[][] buildAutoFillArray()
    {
        Object[][] afillarray = new Object[autoFillTable.getRowCount()][];
        for (int i = 0; i < autoFillTable.getRowCount(); i++)
        {
            final Message.AutoFillType afType = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, i, 1)).type;
            if (afType != null)
            {
                IdNamePair fmt = (IdNamePair) TableUtil.GetValueAt(autoFillTable, i, 2);
                Object autoFillValue = autoFillTable.getValueAt(i, 4);

                if ("TCL_Command".equals(afType.toString()) && tclCommandSupported)
                {
                    final byte[] autoFillBytes = autoFillValue.toString().getBytes(Charset.forName("ISO-8859-15"));
                    autoFillValue = Hexadecimal.Encode(autoFillBytes);
                }
                afillarray[i] = new Object[]
                {
                    afType.tclValue, fmt.getId(), autoFillTable.getValueAt(i, 3), autoFillValue
                };
            }
        }
        return afillarray;
    }

    /**
     * Sorts the rows by offset and reselects the rows that were selected before the sort, at their
     * new indexes. Each setRowSelectionInterval replaces the selection, so with several rows only
     * the last stays selected. A single row is scrolled into view. Most offset changes call this
     * to keep the table in offset order.
     */
    final void reselectRows()
    {
        int[] morerows = entriesTableModel.sortRows(autoFillTable.getSelectedRows());
        for (int nRow: morerows)
        {
            autoFillTable.setRowSelectionInterval(nRow, nRow);
        }
        if (morerows.length == 1)
        {
            autoFillTable.scrollRectToVisible(autoFillTable.getCellRect(morerows[0], 0, true));
        }
    }

    /**
     * Returns a copy of the rows plus fillerEntry for padding, test data file and distributed
     * modes. The filler entry's offset is refreshed from the start field before it is added. In
     * modes 0 and 3 only the real rows are returned.
     */
    @Override
    public final ArrayList<AutoFillEntry> getAutoFills()
    {
        ArrayList<AutoFillEntry> tmp = new ArrayList<AutoFillEntry>(entriesTableModel.entries);

        if (fillerCombo.getSelectedIndex() != 0 && fillerCombo.getSelectedIndex() != 3)
        {
            // Add auto-filler here
            fillerEntry.offset = fillerStartField.getLong().intValue();
            tmp.add(fillerEntry);
        }

        return tmp;
    }

    /**
     * Rows whose offset became -1 are dropped as orphans, and the filler state is reconciled with
     * the filler entry. A filler entry with a negative offset switches the combo to "No Filler"
     * (unless in signed mode). The combo is disabled during that switch, so its own listener skips
     * the editor resync. Otherwise the start field takes the filler offset without firing
     * propertyChange, and mode 0 or 3 is switched to the test data file mode.
     */
    @Override
    public final void refreshAutoFillTable()
    {
        // Remove orphans
        for (Iterator<AutoFillEntry> it = entriesTableModel.entries.iterator(); it.hasNext();)
        {
            AutoFillEntry ent = it.next();
            if (ent.offset == -1)
            {
                it.remove();
            }
        }

        if (fillerEntry.offset < 0)
        {
            if (fillerCombo.getSelectedIndex() != 3)
            {
                boolean flag = fillerCombo.isEnabled();
                fillerCombo.setEnabled(false);
                fillerCombo.setSelectedIndex(0);
                fillerCombo.setEnabled(flag);
                actionPerformed(new ActionEvent(fillerCombo, 1, ""));
            }
            entriesTableModel.entries.remove(fillerEntry);
        }
        else
        {
            listening = false;
            fillerStartField.setValue((long) fillerEntry.offset);
            listening = true;

            if (fillerCombo.getSelectedIndex() == 0 || fillerCombo.getSelectedIndex() == 3)
            {
                fillerCombo.setSelectedIndex(2);
                actionPerformed(new ActionEvent(fillerCombo, 1, ""));
            }
        }

        entriesTableModel.fireTableDataChanged();
    }

    /**
     * Highlights the verification range in the byte editor. A negative count gives an empty range
     * at the start, and a negative start begins the range at 0. Example: first byte 4 and count 6
     * select 4 to 10; first byte 4 and count -1 select 4 to 4. Text that does not parse leaves the
     * highlight as it was.
     */
    private void updateVerifyRange()
    {
        try
        {
            int length = Integer.parseInt(verifyCountField.getText());
            int offset = Integer.parseInt(firstByteField.getText());

            if (length >= 0 && offset >= 0)
            {
                controller.selectRange(offset, offset + length);
            }
            else if (length < 0 && offset >= 0)
            {
                controller.selectRange(offset, offset);
            }
            else if (offset < 0 && length >= 0)
            {
                controller.selectRange(0, 0 + length);
            }
            else
            {
                controller.selectRange(0, 0);
            }
        }
        catch (Exception exc)
        {
        }
    }

    /**
     * Every title is prefixed with baseTitle, so setTitle("") in jbInit shows just the base text.
     */
    @Override
    public final void setTitle(String str)
    {
        super.setTitle(this.baseTitle + str);
    }

    private final JButton browseButton = new JButton();

    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();

    private final BorderLayout contentLayout = new BorderLayout();
    private Component strutBeforeCancel = Box.createHorizontalStrut(3);
    private Component strutBeforeOk = Box.createHorizontalStrut(3);
    private Component strutFirst = Box.createHorizontalStrut(3);

    private TitledBorder panelBorder = new TitledBorder("");
    private TitledBorder verifyBorder = new TitledBorder("");
    private final BorderLayout mainLayout = new BorderLayout();

    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel bottomPanel = new JPanel();
    private final JPanel editorPanel = new JPanel();

    private final JPanel verifyPanel = new JPanel();

    private JCheckBox verifyCheckBox = new JCheckBox();
    private final JLabel verifyBytesLabel = new JLabel();
    private LongTextField verifyCountField = new LongTextField(9);

    /**
     * Package-visible. Besides user edits, it is moved by shiftOffsets, by the filler combo (to
     * the editor's selection start) and by accept or refreshAutoFillTable (from fillerEntry). Its
     * value changes reach propertyChange.
     */
    final LongTextField fillerStartField = new LongTextField(4);
    private LongTextField paddedSizeField = new LongTextField(8);
    /**
     * Built in the constructor from one of the three option lists, so its selected index must be
     * read against the list in use.
     */
    private final JComboBox fillerCombo;
    private final JLabel fillerTypeLabel = new JLabel();
    private final JPanel fillerPanel = new JPanel();
    private final JLabel paddedSizeLabel = new JLabel();
    private JCheckBox includeHeaderCheckBox = new JCheckBox();

    private final JLabel fillerOffsetLabel = new JLabel();

    private LongTextField sendDelayField = new LongTextField();
    private final JLabel sendDelayLabel = new JLabel();

    private final JScrollPane autoFillScroll;
    private final JTable autoFillTable;
    private final JPanel autoFillsPanel = new JPanel();

    private JComboBox typeCombo;
    /**
     * Placeholder array, replaced in the constructor by the wrappers built from typesInfo.
     */
    private ActionChoice[] typesWrappers = new ActionChoice[Message.AutoFillType.values().length];
    private final AutoFillPicker typeChooser;
    private final JLabel offsetLabel = new JLabel();
    /**
     * Editor component for the offset column. Its key listener drives the caret as the user types.
     */
    private final LongTextField offsetField = new LongTextField(5);
    private final JScrollPane patternScroll = new SSEJScrollPane();

    private final JTabbedPane tabs = new JTabbedPane();

    private final JPanel testCaseOptionsPanel = new JPanel();
    private final JLabel dscpLabel = new JLabel();
    private final LongTextField dscpField = new LongTextField(3);
    private final JButton dscpButton = new JButton();

    /**
     * Ignores adjusting events and a disabled table. An empty selection disables remove and move.
     * Otherwise remove is enabled, move follows the same-offset rules of canMoveUp and
     * canMoveDown, the format combo gets the lead row's format group, and the byte editor's caret
     * jumps to that row's offset.
     */
    private final ListSelectionListener selectionListener = new ListSelectionListener()
    {
        @Override
        public final void valueChanged(ListSelectionEvent e)
        {
            if (e.getValueIsAdjusting())
            {
                return;
            }
            if (!autoFillTable.isEnabled())
            {
                return;
            }
            if (autoFillTable.getSelectionModel().isSelectionEmpty())
            {
                removeButton.setEnabled(false);
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            }
            else
            {
                removeButton.setEnabled(true);
                moveUpButton.setEnabled(entriesTableModel.canMoveUp(autoFillTable.getSelectedRows()));
                moveDownButton.setEnabled(entriesTableModel.canMoveDown(autoFillTable.getSelectedRows()));

                int row = autoFillTable.getSelectedRow();
                if (row >= 0)
                {
                    ActionChoice cmd = (ActionChoice) TableUtil.GetValueAt(autoFillTable, row, 1);
                    final Message.AutoFillType type = cmd.type;
                    if (type != null)
                    {
                        formatCombo.setModel(new DefaultComboBoxModel(type.formatGroup));
                    }

                    Object valAt = autoFillTable.getValueAt(row, 3);
                    try
                    {
                        if (valAt != null)
                        {
                            int offset = Integer.parseInt(valAt.toString());
                            controller.selectOffset(offset);
                        }
                    }
                    catch (Exception exc)
                    {
                    }
                }
            }
        }
    };

    /**
     * Package-visible buttons. Their enabled states are recomputed after every add, remove, move
     * or selection change.
     */
    final JButton addButton = new JButton();

    final JButton removeButton = new JButton();

    final JButton moveUpButton = new JButton(Icons.UP_ICON_16);

    final JButton moveDownButton = new JButton(Icons.DOWN_ICON_16);

    private JCheckBox regexCheckBox = new JCheckBox();

    private JButton selectFileButton = new JButton();
    private JTextField fileNameField = new JTextField();

    private TestDataFilePane testDataPane = new TestDataFilePane(textFileAttr);
    private JLabel firstByteLabel = new JLabel();
    private LongTextField firstByteField = new LongTextField(9);

    private JPanel autoFillButtonsPanel = new JPanel();
    private JPanel autoFillTablePanel = new JPanel();

    private BorderLayout buttonsLayout = new BorderLayout();
    private BorderLayout tableLayout = new BorderLayout();

    private JPanel eastSpacerPanel = new JPanel();

    /**
     * Placeholder reference with id -1. Field initializers take copies, while validateInputs2
     * assigns this shared instance directly.
     */
    private static final IdNamePair emptyRef = new IdNamePair(-1, "");

    private final JLabel entryCountLabel = new JLabel();
    private final LongTextField entryCountField = new LongTextField();
    private final JLabel fileFormatLabel = new JLabel();
    /**
     * Offers the file formats from Message. getProfile stores the selected item's text in signed
     * mode.
     */
    private final JComboBox fileFormatCombo = new JComboBox(Message.FILE_FORMATS);

    private final JLabel certFileLabel = new JLabel();
    private final JTextField certFileField = new JTextField();
    private final JButton certSelectButton = new JButton();
    private final TestDataFilePane certPane = new TestDataFilePane(certificateFileAttr);

    private final JLabel keyFileLabel = new JLabel();
    private final JTextField keyFileField = new JTextField();
    private final JButton keySelectButton = new JButton();
    private final TestDataFilePane keyPane = new TestDataFilePane(certificateFileAttr);

    /**
     * Builds the widgets. Most panels use a null layout with fixed bounds, so moving a widget
     * means changing its setBounds numbers. At the end it keeps one of two widget sets: without
     * task services the TestDataFilePane widgets are removed and the plain fields with Select
     * buttons stay; with task services the plain fields and buttons are removed instead.
     */
    private void jbInit() throws Exception
    {
        this.getContentPane().setLayout(contentLayout);
        StyleUtil.Apply(browseButton);
        browseButton.setText("Browse");
        browseButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                browseFile();
            }
        });
        browseButton.setVisible(true);
        browseButton.setEnabled(true);
        StyleUtil.Apply(okButton);
        okButton.setText("Ok");
        okButton.addActionListener(this);
        okButton.setEnabled(true);
        StyleUtil.Apply(cancelButton);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);
        // The frame's own close does nothing, so closing does not skip the host's cancel handling.
        this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        this.setResizable(true);
        this.setMaximumSize(new Dimension(65575, 65575));
        this.setMinimumSize(new Dimension(675, 525));
        this.setPreferredSize(new Dimension(675, 525));
        bottomPanel.setLayout(mainLayout);
        editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.X_AXIS));
        StyleUtil.Apply(verifyCheckBox);
        verifyCheckBox.setText("Receiving end should verify message");
        verifyCheckBox.addActionListener(this);

        verifyCheckBox.setBounds(5, 5, 240, 20);
        verifyPanel.add(verifyCheckBox);
        // Null layout: every child of this panel is placed by the setBounds calls.
        verifyPanel.setLayout(null);
        verifyBytesLabel.setEnabled(false);
        verifyBytesLabel.setText("Number of bytes to check:");
        StyleUtil.Apply(verifyBytesLabel);
        verifyCountField.setEnabled(false);
        verifyCountField.setColumns(9);
        verifyCountField.setToolTipText("<html><b>0 &lt= VALUE &lt= Msg Size &amp Segment Size</b></html>");
        // Both verify fields re-highlight the range in the byte editor when focused and after each
        // key release, so the user sees which bytes will be checked.
        verifyCountField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                updateVerifyRange();
            }
        });
        verifyCountField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                updateVerifyRange();
            }
        });
        firstByteField.setEnabled(false);
        firstByteField.setColumns(9);
        StyleUtil.Apply(firstByteLabel);
        firstByteField.setToolTipText("<html><b>0 &lt= VALUE &lt= Msg Size &amp Segment Size</b></html>");
        firstByteField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                updateVerifyRange();
            }
        });
        firstByteField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                updateVerifyRange();
            }
        });
        verifyPanel.setBorder(verifyBorder);
        verifyPanel.setMinimumSize(new Dimension(612, 62));
        verifyPanel.setPreferredSize(new Dimension(612, 62));
        fillerPanel.setLayout(null);

        fillerPanel.setBorder(panelBorder);
        sendDelayLabel.setText("Send Delay (ms)");
        StyleUtil.Apply(sendDelayLabel);
        sendDelayField.setColumns(10);
        sendDelayField.setToolTipText("<html><b>0 &lt= VALUE &lt= 2000000000</b></html>");

        autoFillsPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
        autoFillsPanel.setBorder(panelBorder);

        autoFillsPanel.setLayout(buttonsLayout);
        StyleUtil.ApplyIconBtn(new JButton[]
        {
            addButton
        });
        addButton.setIcon(Icons.NEW_ICON_16);

        addButton.setPreferredSize(new Dimension(25, 20));
        addButton.setBounds(5, 0, 25, 20);

        // Add, remove and the move buttons report to actionPerformed, which tells them apart by
        // source.
        addButton.addActionListener(this);
        addButton.setToolTipText(Strings.InBoldHtml("Add an Auto-Fill"));
        StyleUtil.ApplyIconBtn(new JButton[]
        {
            removeButton
        });
        removeButton.setIcon(Icons.REMOVE_ICON_16);
        removeButton.setPreferredSize(new Dimension(25, 20));
        removeButton.addActionListener(this);
        removeButton.setBounds(30, 0, 25, 20);
        removeButton.setToolTipText(Strings.InBoldHtml("Delete selected a Auto-Fill(s)"));

        StyleUtil.ApplyIconBtn(new JButton[]
        {
            moveUpButton
        });
        moveUpButton.setPreferredSize(new Dimension(25, 20));
        moveUpButton.setBounds(60, 0, 25, 20);

        moveUpButton.addActionListener(this);
        moveUpButton.setToolTipText(Strings.InBoldHtml("Move an Auto-Fill up when at same offset as one above"));
        StyleUtil.ApplyIconBtn(new JButton[]
        {
            moveDownButton
        });
        moveDownButton.setPreferredSize(new Dimension(25, 20));
        moveDownButton.setBounds(85, 0, 25, 20);
        moveDownButton.addActionListener(this);
        moveDownButton.setToolTipText(Strings.InBoldHtml("Move an Auto-Fill down when at same offset as one below"));
        autoFillScroll.setMaximumSize(new Dimension(612, 32767));
        autoFillScroll.setMinimumSize(new Dimension(425, 70));

        StyleUtil.Apply(regexCheckBox);
        regexCheckBox.setText("Enable Regular Expression Search Patterns");

        firstByteLabel.setText("First byte to check:");

        autoFillButtonsPanel.setLayout(null);
        autoFillTablePanel.setLayout(tableLayout);

        autoFillButtonsPanel.setMinimumSize(new Dimension(85, 25));
        autoFillButtonsPanel.setPreferredSize(new Dimension(85, 25));
        autoFillTablePanel.setMaximumSize(new Dimension(425, Integer.MAX_VALUE));
        autoFillTablePanel.setMinimumSize(new Dimension(425, 70));
        autoFillTablePanel.setPreferredSize(new Dimension(425, 70));
        eastSpacerPanel.setMinimumSize(new Dimension(20, 10));
        eastSpacerPanel.setPreferredSize(new Dimension(20, 10));

        // The Ok and Cancel row sits in the south panel with Browse, separated by fixed struts.
        getContentPane().add(southPanel, BorderLayout.SOUTH);
        southPanel.add(buttonPanel);
        buttonPanel.add(strutFirst, null);
        buttonPanel.add(browseButton, null);
        buttonPanel.add(strutBeforeOk, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(strutBeforeCancel, null);
        buttonPanel.add(cancelButton, null);
        editorPanel.add(controller);
        bottomPanel.add(editorPanel, BorderLayout.CENTER);
        // Top half holds the option tabs in a scroll pane with no horizontal bar; bottom half
        // holds the byte editor.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        patternScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        patternScroll.setViewportView(tabs);
        splitPane.setTopComponent(patternScroll);
        splitPane.setBottomComponent(bottomPanel);

        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(12);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        ((FlowLayout) fillerSettingsPanel.getLayout()).setVgap(0);
        fillerSettingsPanel.setBounds(10, 35, 585, 223);
        fillerPanel.add(fillerSettingsPanel);
        fillerOffsetPanel.setPreferredSize(new Dimension(585, 25));
        fillerSettingsPanel.add(fillerOffsetPanel);
        fillerOffsetPanel.setLayout(null);
        StyleUtil.Apply(fillerOffsetLabel);
        fillerOffsetLabel.setText("Filler Starting Offset");
        fillerOffsetLabel.setBounds(0, 0, 144, 20);

        fillerOffsetPanel.add(fillerOffsetLabel);
        StyleUtil.Apply(fillerStartField);
        fillerStartField.setValue(0L);
        fillerStartField.setBounds(165, 0, 75, 20);
        fillerStartField.setColumns(5);
        fillerStartField.setToolTipText("<html><b>0 (& last auto-fill) &lt= VALUE &lt= Msg Size</b></html>");
        fillerOffsetPanel.add(fillerStartField);
        // Focusing or typing in the filler start moves the byte editor's caret to that offset.
        // Partial input that does not parse is ignored.
        fillerStartField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                try
                {
                    controller.selectOffset(Integer.parseInt(fillerStartField.getText()));
                }
                catch (Exception exc)
                {
                }
            }
        });
        fillerStartField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                try
                {
                    controller.selectOffset(Integer.parseInt(fillerStartField.getText()));
                }
                catch (Exception exc)
                {
                }
            }
        });
        // Value changes trigger a preview refresh through propertyChange, unless listening is
        // false.
        fillerStartField.addPropertyChangeListener("value", this);
        StyleUtil.Apply(paddedSizeLabel);
        paddedSizeLabel.setText("Padded Msg Size");
        paddedSizeLabel.setBounds(317, 0, 125, 20);

        fillerOffsetPanel.add(paddedSizeLabel);
        StyleUtil.Apply(paddedSizeField);
        paddedSizeField.setBounds(450, 0, 75, 20);
        paddedSizeField.setColumns(8);
        paddedSizeField.setToolTipText("<html><b>User Defined Message Length &lt= VALUE &lt= 10000000</b></html>");

        fillerOffsetPanel.add(paddedSizeField);

        // Shown only in distributed mode, and removed altogether when there are no task services.
        distributedPanel.setPreferredSize(new Dimension(585, 150));
        fillerSettingsPanel.add(distributedPanel);

        testDataPanel.setPreferredSize(new Dimension(585, 25));
        fillerSettingsPanel.add(testDataPanel);
        testDataPanel.setLayout(null);

        StyleUtil.Apply(fileNameField);
        fileNameField.setBounds(165, 0, 365, 20);
        fileNameField.setEditable(false);
        fileNameField.setBackground(Color.white);
        testDataPanel.add(fileNameField);

        StyleUtil.Apply(selectFileButton);
        selectFileButton.setMargin(new Insets(2, 5, 2, 5));
        selectFileButton.setText("Select...");
        selectFileButton.setBounds(528, 0, 25, 20);
        selectFileButton.addActionListener(this);
        testDataPanel.add(selectFileButton);
        StyleUtil.Apply(testDataFileLabel);
        testDataFileLabel.setText("Test Data File");
        testDataFileLabel.setBounds(0, 0, 160, 20);
        testDataPanel.add(testDataFileLabel);
        testDataPane.setBounds(158, 0, 415, 20);
        testDataPanel.add(testDataPane);
        StyleUtil.Apply(fillerTypeLabel);
        fillerTypeLabel.setText("Fill/Padding Type");
        fillerTypeLabel.setBounds(5, 10, 132, 20);

        fillerPanel.add(fillerTypeLabel);
        certPanel.setPreferredSize(new Dimension(585, 125));

        certPanel.setLayout(null);
        fillerSettingsPanel.add(certPanel);
        StyleUtil.Apply(entryCountField);
        entryCountField.setToolTipText("<html><b>0 &lt= VALUE &lt= Num Entries in File</b></html>");
        entryCountField.setBounds(450, 50, 75, 20);
        certPanel.add(entryCountField);
        StyleUtil.Apply(signedHintLabel);
        // Signed mode relies on Signed_Start and Signed_End auto-fill rows, with an optional
        // Cert_Insert. validateInputs2 enforces these.
        signedHintLabel.setText("Use Auto-Fills <Signed_Start>/<Signed_End> to define range, <Cert_Insert> is Optional");
        signedHintLabel.setBounds(0, 75, 525, 20);
        certPanel.add(signedHintLabel);
        StyleUtil.ApplyIconBtn(new JButton[]
        {
            setRangeButton
        });
        // Range and insert buttons take their positions from the byte editor's selection.
        certPanel.add(setRangeButton);
        setRangeButton.setBounds(40, 100, 180, 20);
        setRangeButton.addActionListener(this);
        setRangeButton.setToolTipText(Strings.InBoldHtml("Set selected text to be signed (select first in Auto-Fill Editor),<br> or select range from ascii text to sign"));
        StyleUtil.ApplyIconBtn(new JButton[]
        {
            setCertInsertButton
        });
        certPanel.add(setCertInsertButton);
        setCertInsertButton.setBounds(230, 100, 140, 20);
        setCertInsertButton.addActionListener(this);
        setCertInsertButton.setToolTipText(Strings.InBoldHtml("Set Certificate Insert Offset to current cursor position<br>(select first in Auto-Fill Editor)"));
        certPane.setBounds(158, 0, 415, 20);
        certPanel.add(certPane);

        StyleUtil.Apply(certFileField);
        certFileField.setEditable(false);
        certFileField.setBackground(Color.WHITE);
        certFileField.setBounds(165, 0, 365, 20);
        certPanel.add(certFileField);

        StyleUtil.Apply(certFileLabel);
        certFileLabel.setText("Certificate Test Data File");
        certFileLabel.setBounds(0, 0, 160, 20);
        certPanel.add(certFileLabel);

        keyPane.setBounds(158, 25, 415, 20);
        certPanel.add(keyPane);

        StyleUtil.Apply(keyFileField);
        keyFileField.setEditable(false);
        keyFileField.setBackground(Color.WHITE);
        keyFileField.setBounds(165, 25, 365, 20);
        certPanel.add(keyFileField);
        
        StyleUtil.Apply(certSelectButton);
        certSelectButton.setText("Select...");
        certSelectButton.setBounds(528, 0, 25, 20);
        certSelectButton.addActionListener(this);
        certPanel.add(certSelectButton);

        StyleUtil.Apply(keyFileLabel);
        keyFileLabel.setText("Private Key Test Data File");
        keyFileLabel.setBounds(0, 25, 160, 20);
        certPanel.add(keyFileLabel);

        StyleUtil.Apply(fileFormatCombo);
        fileFormatCombo.setBounds(165, 50, 80, 20);
        certPanel.add(fileFormatCombo);        

        StyleUtil.Apply(entryCountLabel);
        entryCountLabel.setText("Number of Entries");
        entryCountLabel.setBounds(317, 50, 119, 20);
        certPanel.add(entryCountLabel);

        StyleUtil.Apply(keySelectButton);
        keySelectButton.setText("Select...");
        keySelectButton.setBounds(528, 25, 25, 20);
        keySelectButton.addActionListener(this);
        certPanel.add(keySelectButton);

        StyleUtil.Apply(fileFormatLabel);
        fileFormatLabel.setText("File Format");
        fileFormatLabel.setBounds(10, 50, 72, 20);
        certPanel.add(fileFormatLabel);

        includeHeaderPanel.setPreferredSize(new Dimension(585, 25));
        fillerSettingsPanel.add(includeHeaderPanel);
        includeHeaderPanel.setLayout(null);

        StyleUtil.Apply(includeHeaderCheckBox);
        includeHeaderCheckBox.setBounds(0, 0, 450, 20);
        includeHeaderCheckBox.setText("Include All Data Before Filler Start As Header In Every Segment");
        includeHeaderPanel.add(includeHeaderCheckBox);

        StyleUtil.Apply(fillerCombo);
        fillerCombo.setBounds(173, 10, 225, 20);
        fillerCombo.addActionListener(this);

        fillerPanel.add(fillerCombo);
        autoFillScroll.setViewportView(autoFillTable);

        // Tab order: Verification, Fill/Padding, Auto-Fill Fields, Test Case Options. Web
        // protocols later remove the first and third.
        tabs.addTab("Verification", null, verifyPanel, null);
        tabs.addTab("Fill/Padding", null, fillerPanel, null);
        tabs.addTab("Auto-Fill Fields", null, autoFillsPanel, null);
        tabs.addTab("Test Case Options", null, testCaseOptionsPanel, null);

        autoFillsPanel.add(autoFillButtonsPanel, BorderLayout.NORTH);
        autoFillsPanel.add(autoFillTablePanel, BorderLayout.CENTER);
        autoFillTablePanel.add(autoFillScroll, BorderLayout.CENTER);
        autoFillTablePanel.add(eastSpacerPanel, BorderLayout.EAST);

        testCaseOptionsPanel.setLayout(null);

        testCaseOptionsPanel.add(dscpLabel);
        dscpLabel.setBounds(5, 5, 80, 20);
        dscpLabel.setText("DSCP");
        StyleUtil.Apply(dscpLabel);

        testCaseOptionsPanel.add(dscpField);
        dscpField.setBounds(95, 5, 80, 20);
        dscpField.setToolTipText("0 <= VALUE <= 255");
        dscpField.setColumns(4);
        StyleUtil.Apply(dscpField);

        testCaseOptionsPanel.add(dscpButton);
        dscpButton.setText("...");
        dscpButton.setBounds(175, 5, 20, 20);
        dscpButton.addActionListener(this);
        StyleUtil.Apply(dscpButton);

        regexCheckBox.setBounds(250, 2, 285, 20);

        fillerPanel.setBounds(1, 1, 612, 108);
        verifyPanel.setBounds(1, 108, 612, 62);

        firstByteField.setBounds(415, 5, 100, 20);
        verifyCountField.setBounds(415, 30, 100, 20);
        sendDelayField.setBounds(120, 30, 75, 20);
        sendDelayLabel.setBounds(5, 30, 115, 20);
        firstByteLabel.setBounds(250, 5, 150, 20);
        verifyBytesLabel.setBounds(250, 30, 150, 20);

        autoFillButtonsPanel.add(addButton);
        autoFillButtonsPanel.add(removeButton);
        autoFillButtonsPanel.add(moveUpButton);
        autoFillButtonsPanel.add(moveDownButton);
        autoFillButtonsPanel.add(regexCheckBox);

        verifyPanel.add(firstByteField);
        verifyPanel.add(verifyCountField);
        verifyPanel.add(sendDelayField);
        verifyPanel.add(sendDelayLabel);
        verifyPanel.add(firstByteLabel);
        verifyPanel.add(verifyBytesLabel);

        StyleUtil.Apply(sendDelayField);
        StyleUtil.Apply(verifyCountField);
        StyleUtil.Apply(firstByteField);
        setClosable(true);

        typeCombo.setMaximumRowCount(12);
        // A type picked in typeCombo refreshes the format choices and the preview through
        // onFillTypeChanged.
        typeCombo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onFillTypeChanged();
            }
        });
        formatCombo.setMaximumRowCount(8);
        // Deferred so the divider is placed after the split pane has been laid out.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                splitPane.setDividerLocation(300);
            }
        });

        setTitle("");
        setMaximizable(true);
        setHelpTopic("help/start/env/msgeditover.htm", MainMenu.getInstance());
        setSize(new Dimension(600, 525));
        // With no task services the plain name fields and Select buttons stay. testDataPane is
        // also hidden, so its isVisible check reports false.
        if (TasServicesFactory.Instance() == null)
        {
            fillerSettingsPanel.remove(distributedPanel);
            testDataPanel.remove(testDataPane);
            // Besides removing it, the pane is hidden so that isVisible checks elsewhere treat the
            // plain field as the live one.
            testDataPane.setVisible(false);
            certPanel.remove(certPane);
            certPanel.remove(keyPane);
        }
        else
        {
            testDataPanel.remove(selectFileButton);
            testDataPanel.remove(fileNameField);
            certPanel.remove(certSelectButton);
            certPanel.remove(certFileField);
            certPanel.remove(keySelectButton);
            certPanel.remove(keyFileField);
            certSelectButton.setVisible(false);
            keySelectButton.setVisible(false);
        }
    }
    private final JLabel testDataFileLabel = new JLabel();
    private final JPanel certPanel = new JPanel();
    private final JPanel fillerOffsetPanel = new JPanel();
    private final JPanel testDataPanel = new JPanel();
    private final DistributedTdfPanel distributedPanel = new DistributedTdfPanel();
    private final JPanel fillerSettingsPanel = new JPanel();
    private final JPanel includeHeaderPanel = new JPanel();
    private final JLabel signedHintLabel = new JLabel();
    private final JButton setRangeButton = new JButton("Set Range to Selected Text");
    private final JButton setCertInsertButton = new JButton("Set Certificate Insert");

    /**
     * Rows are stored directly in entries, which the frame also reads and edits (clear, iterate,
     * move). The frame keeps them in offset order through sortRows.
     */
    final class AutoFillTableModel extends TableUtil.DeletableRowsTableModel
    {
        ArrayList<AutoFillEntry> entries = new ArrayList<AutoFillEntry>();

        /**
         * Inserts at a given index and announces only that row, so selections on other rows
         * survive.
         */
        public final void insertEntry(int row, AutoFillEntry insertme)
        {
            entries.add(row, insertme);
            fireTableRowsInserted(row, row);
        }

        public final void addEntry(AutoFillEntry insertme)
        {
            entries.add(insertme);
            fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
        }

        /**
         * Allows a move only for a single selected row that is not first and shares its offset
         * with the row above, since rows at different offsets are reordered by the next sort
         * anyway. A row with tcl value 100 may not pass above a row with tcl value 101 or a
         * URL-encode range marker, and a URL-encode marker may not pass above a row with tcl value
         * 101. Example: offsets 5 and 5 for two plain rows allow it; offsets 5 and 6 do not.
         */
        public final boolean canMoveUp(int[] selectedRows)
        {
            if (selectedRows.length != 1 || selectedRows[0] <= 0)
            {
                return false;
            }
            final int selIndex = selectedRows[0];
            AutoFillEntry one = entries.get(selIndex);
            AutoFillEntry two = entries.get(selIndex - 1);
            if (two.offset == one.offset)
            {
                if (one.choice.type.tclValue == 100)
                {
                    return (two.choice.type.tclValue != 101) && !two.choice.type.isUrlEncodeRange();
                }
                else if (one.choice.type.isUrlEncodeRange())
                {
                    return (two.choice.type.tclValue != 101);
                }
                else
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Mirror of canMoveUp for the row below. A row with tcl value 101 may not pass below a row
         * with tcl value 100 or a URL-encode marker, and a URL-encode marker may not pass below a
         * row with tcl value 100.
         */
        public final boolean canMoveDown(int[] selectedRows)
        {
            if (selectedRows.length != 1 || selectedRows[0] >= entries.size() - 2)
            {
                return false;
            }
            final int selIndex = selectedRows[0];
            AutoFillEntry one = entries.get(selIndex);
            AutoFillEntry two = entries.get(selIndex + 1);
            if (two.offset == one.offset)
            {
                if (one.choice.type.tclValue == 101)
                {
                    return two.choice.type.tclValue != 100 && !two.choice.type.isUrlEncodeRange();
                }
                else if (one.choice.type.isUrlEncodeRange())
                {
                    return (two.choice.type.tclValue != 100);
                }
                else
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Column 0 is never editable and columns 1, 3 and 4 are editable for valid rows. Column 2
         * is locked for TCL_Command rows when TCL support is on. Otherwise, when the shared format
         * combo is not at this row, the check also cancels any format edit, loads this row's
         * format group into the combo and, on a later event, selects the row's current format, so
         * the editor opens showing the right choices.
         */
        @Override
        public final boolean isCellEditable(int row, int col)
        {
            if (col == 4)
            {
                if (getValueAt(row, 1) != null)
                {
                    return true;
                }
            }
            if (col == 2)
            {
                if (row >= 0 && row < autoFillTable.getRowCount())
                {
                    final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, row, 1)).type;
                    if (type != null && "TCL_Command".equals(type.toString()) && tclCommandSupported)
                    {
                        return false;
                    }
                }
                // Combo format editor. If not current editor, then set up here
                int nTmpRow = autoFillTable.rowAtPoint(formatCombo.getLocation());
                // rowAtPoint on the combo's location finds the row where the shared editor
                // currently sits.
                if (nTmpRow != row)
                {
                    formatEditor.cancelCellEditing();
                    final ActionChoice tmp = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, row, 1));
                    if (tmp != null)
                    {
                        formatCombo.setModel(new DefaultComboBoxModel(tmp.type.formatGroup));
                    }
                    final IdNamePair format = (IdNamePair) TableUtil.GetValueAt(autoFillTable, row, 2);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            formatCombo.setSelectedItem(format);
                        }
                    });
                }
            }
            if (col != 0)
            {
                return true;
            }
            return false;
        }

        /**
         * Column 0 is the 1-based row number as a Long. Out-of-range rows give null.
         */
        @Override
        public final Object getValueAt(int row, int col)
        {
            if (row >= 0 && row < entries.size())
            {
                if (col == 0)
                {
                    return (long) (row + 1);
                }
                final AutoFillEntry info = entries.get(row);
                switch (col)
                {
                    case 1:
                        return info.choice;
                    case 2:
                        return info.format;
                    case 3:
                        return info.offset;
                    case 4:
                        return info.pattern;
                }
            }
            return null;
        }

        /**
         * Every write fires a cell update, which also runs ensureValidFormat. A type write only
         * resyncs when a different choice object is set. An offset write parses the text (a bad
         * number throws to the caller), resyncs the preview and re-sorts. A pattern write stores
         * the value's text.
         */
        @Override
        public final void setValueAt(Object aValue, int row, int col)
        {
            if (row >= 0 && row < entries.size())
            {
                final AutoFillEntry info = entries.get(row);
                switch (col)
                {
                    case 1:
                        if (info.choice != aValue)
                        {
                            info.choice = (ActionChoice) aValue;
                            controller.syncTextFromAutoFill(false);
                        }
                        break;
                    case 2:
                        info.format = (IdNamePair) aValue;
                        break;
                    case 3:
                        info.offset = Integer.parseInt(aValue.toString());
                        controller.syncTextFromAutoFill(false);
                        reselectRows();
                        break;
                    case 4:
                        info.pattern = aValue.toString();
                        break;
                }
                fireTableCellUpdated(row, col);
            }
        }

        /**
         * Maps entries back to row indexes by equals. An entry no longer in the list gives -1.
         */
        private int[] indexesOf(AutoFillEntry[] names)
        {
            final int nLength = names.length;

            int[] nRet = new int[nLength];
            for (int i = 0; i < nLength; i++)
            {
                final int nIndex = entries.indexOf(names[i]);
                nRet[i] = nIndex;
            }
            return nRet;
        }

        /**
         * Entries are captured before sorting so their new positions can be found afterwards.
         */
        private AutoFillEntry[] entriesAt(int[] indices)
        {
            AutoFillEntry nameEntries[] = new AutoFillEntry[indices.length];
            for (int i = 0; i < nameEntries.length; i++)
            {
                nameEntries[i] = entries.get(indices[i]);
            }
            return nameEntries;
        }

        /**
         * Sorts by offset with a stable sort, so rows at the same offset keep the order set with
         * move up and down. There are two exceptions at equal offsets: Signed_Start goes after
         * URL-encode start and end markers, and Signed_End goes before them. Example: at offset
         * 10, [Signed_Start, URL_Encode_Start] becomes [URL_Encode_Start, Signed_Start]. The
         * data-changed event clears the selection, so callers reselect using the returned indexes.
         */
        public final int[] sortRows(int[] rows)
        {
            AutoFillEntry[] morerows = entriesAt(rows);

            Collections.sort(entries, new Comparator()
            {
                @Override
                public final int compare(Object one, Object two)
                {
                    AutoFillEntry o1 = (AutoFillEntry) one;
                    AutoFillEntry o2 = (AutoFillEntry) two;
                    final int diff = o1.offset - o2.offset;
                    if (diff == 0)
                    {
                        if (o1.choice.type == Message.AutoFillType.Signed_Start)
                        {
                            if (o2.choice.type == Message.AutoFillType.URL_Encode_End || o2.choice.type == Message.AutoFillType.URL_Encode_Start)
                            {
                                return 1;
                            }
                        }
                        else if (o1.choice.type == Message.AutoFillType.Signed_End)
                        {
                            if (o2.choice.type == Message.AutoFillType.URL_Encode_End || o2.choice.type == Message.AutoFillType.URL_Encode_Start)
                            {
                                return -1;
                            }
                        }
                        else
                        {
                            if (o1.choice.type == Message.AutoFillType.URL_Encode_End || o1.choice.type == Message.AutoFillType.URL_Encode_Start)
                            {
                                if (o2.choice.type == Message.AutoFillType.Signed_Start)
                                {
                                    return -1;
                                }
                                if (o2.choice.type == Message.AutoFillType.Signed_End)
                                {
                                    return 1;
                                }
                            }
                        }
                    }
                    return diff;
                }
            });
            fireTableDataChanged();
            return indexesOf(morerows);
        }

        @Override
        public final int getRowCount()
        {
            return entries.size();
        }

        @Override
        public final int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public final String getColumnName(int n)
        {
            return columnNames[n];
        }

        /**
         * Removes from the highest index down so earlier removals do not shift later targets. This
         * expects the indexes in ascending order.
         */
        public final void removeRows(int[] selectedRows)
        {
            for (int i = selectedRows.length - 1; i >= 0; --i)
            {
                entries.remove(selectedRows[i]);
            }
            fireTableDataChanged();
        }
    }

    /**
     * Dispatches on the event source. Event ids matter only for the filler combo, where 2 marks
     * the initial load and 1 an internal refresh.
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        final Object o = e.getSource();
        if (o == okButton)
        {
            // The host decides what Ok does with the frame, such as validating and reading the
            // profile.
            host.apply(this);
        }
        else if (o == cancelButton)
        {
            host.cancel(this);
        }
        else if (o == verifyCheckBox)
        {
            // The verify fields are enabled only when the box is both selected and enabled, so a
            // read-only frame keeps them disabled.
            verifyBytesLabel.setEnabled(verifyCheckBox.isSelected() && verifyCheckBox.isEnabled());
            verifyCountField.setEnabled(verifyBytesLabel.isEnabled());
            firstByteLabel.setEnabled(verifyCheckBox.isSelected() && verifyCheckBox.isEnabled());
            firstByteField.setEnabled(firstByteLabel.isEnabled());
        }
        else if (o == keySelectButton)
        {
            // A null pick keeps the current reference and name.
            IdNamePair selection = host.pickFileRef(privateKeyRef);
            if (selection != null)
            {
                privateKeyRef = selection;
                keyFileField.setText(privateKeyRef.getName());
            }
        }
        else if (o == certSelectButton)
        {
            IdNamePair selection = host.pickFileRef(certificateRef);
            if (selection != null)
            {
                certificateRef = selection;
                certFileField.setText(certificateRef.getName());
            }
        }
        else if (o == selectFileButton)
        {
            IdNamePair selection = host.pickFileRef(testDataRef);
            if (selection != null)
            {
                testDataRef = selection;
                fileNameField.setText(testDataRef.getName());
            }
        }
        else if (o == addButton)
        {
            // The type comes from a popup that defaults to the first wrapper. The new row goes at
            // the top with offset 0 and the type's first format, a place that offset order also
            // gives it. Row 0 is then selected and scrolled to, and the move buttons are
            // re-evaluated for it.
            if (entriesTableModel.getRowCount() < 32)
            {
                controller.syncTextFromAutoFill(false);
                Message.AutoFillType afType = AutoFillPicker.pick(addButton, controller, typesWrappers[0].type);
                if (afType != null)
                {
                    ActionChoice[] acts = this.typesWrappers;
                    for (ActionChoice a : acts)
                    {
                        if (a.type == afType)
                        {
                            entriesTableModel.insertEntry(0, new AutoFillEntry(a, a.type.formatGroup[0], 0, "", this));
                            controller.refreshAutoFillLater();
                        }
                    }
                    addButton.setEnabled(entriesTableModel.getRowCount() < 32);
                    autoFillTable.setRowSelectionInterval(0, 0);
                    centerFirstCell(autoFillTable, 0);
                    moveUpButton.setEnabled(entriesTableModel.canMoveUp(autoFillTable.getSelectedRows()));
                    moveDownButton.setEnabled(entriesTableModel.canMoveDown(autoFillTable.getSelectedRows()));
                }
            }
        }
        else if (o == removeButton)
        {
            // Whether the auto-fill view was showing is recorded and the text synced before the
            // delete. The delete itself runs on a later event, after which the auto-fill tab is
            // restored if it was showing.
            final boolean switchTab = controller.switchToTextIfAutoFill();
            controller.syncTextFromAutoFill(false);
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    TableUtil.DeleteSelectedRows(autoFillTable);
                    addButton.setEnabled(entriesTableModel.getRowCount() < 32);
                    controller.refreshAutoFillLater();
                    if (switchTab)
                    {
                        controller.selectAutoFillTab();
                    }
                    moveUpButton.setEnabled(entriesTableModel.canMoveUp(autoFillTable.getSelectedRows()));
                    moveDownButton.setEnabled(entriesTableModel.canMoveDown(autoFillTable.getSelectedRows()));
                }
            });
        }
        else if (o == moveUpButton)
        {
            // MoveUp swaps the row with its neighbour in entries. On success the selection follows
            // the row up one.
            int selectedRow = autoFillTable.getSelectedRow();
            if (TableUtil.MoveUp(autoFillTable.getSelectedRow(), entriesTableModel.entries))
            {
                entriesTableModel.fireTableDataChanged();
                TableUtil.UpdateSelectedRow(selectedRow - 1, autoFillTable);
                controller.refreshAutoFillLater();
            }
        }
        else if (o == moveDownButton)
        {
            // Same as move up, one row down.
            int selectedRow = autoFillTable.getSelectedRow();
            if (TableUtil.MoveDown(autoFillTable.getSelectedRow(), entriesTableModel.entries))
            {
                entriesTableModel.fireTableDataChanged();
                TableUtil.UpdateSelectedRow(selectedRow + 1, autoFillTable);
                controller.refreshAutoFillLater();
            }
        }
        else if (o == setCertInsertButton)
        {
            // Uses the editor's cursor position in element 0. An existing Cert_Insert row is moved
            // there and nothing is added. Otherwise contentPos ends as the last row whose offset
            // is beyond the cursor. Example: cursor 15 with rows at 10, 20 and 30 gives contentPos
            // 2; the new row is inserted there and reselectRows then sorts it to index 1.
            int[] vals = controller.getSelection();
            if (vals != null && vals[0] >= 0)
            {
                int contentPos = -1;
                // loop through existing auto-fills, see if <Cert_Insert> is already used, and
                // where the last one after the cursor is in case it is not found
                for (int j = 0; j < autoFillTable.getRowCount(); j++)
                {
                    final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, j, 1)).type;
                    if (type != null && type == Message.AutoFillType.Cert_Insert)
                    {
                        autoFillTable.setValueAt(String.valueOf(vals[0]), j, 3);
                        reselectRows();
                        return;
                    }
                    try
                    {
                        Long offset = Long.valueOf(autoFillTable.getValueAt(j, 3).toString());
                        if (vals[0] < offset)
                        {
                            contentPos = j;
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // The 32-row cap applies. When the table is full no Cert_Insert is added and the
                // button does nothing.
                if (entriesTableModel.getRowCount() < 32)
                {
                    controller.syncTextFromAutoFill(false);
                    for (final ActionChoice tmp : typesWrappers)
                    {
                        if (tmp.type == Message.AutoFillType.Cert_Insert)
                        {
                            if (contentPos < 0)
                            {
                                entriesTableModel.addEntry(new AutoFillEntry(tmp, tmp.type.formatGroup[0], vals[0], "", this));
                            }
                            else
                            {
                                entriesTableModel.insertEntry(contentPos, new AutoFillEntry(tmp, tmp.type.formatGroup[0], vals[0], "", this));
                            }
                            controller.refreshAutoFillLater();
                        }
                    }
                    addButton.setEnabled(entriesTableModel.getRowCount() < 32);
                    autoFillTable.setRowSelectionInterval(0, 0);
                    centerFirstCell(autoFillTable, 0);
                    reselectRows();
                    moveUpButton.setEnabled(entriesTableModel.canMoveUp(autoFillTable.getSelectedRows()));
                    moveDownButton.setEnabled(entriesTableModel.canMoveDown(autoFillTable.getSelectedRows()));
                }
            }
            else
            {
                // A negative cursor position means no location is set in the byte editor.
                Dialogs.ShowErrorDialog(this, "Select location in Auto-Fill Editor first");
            }
        }
        else if (o == setRangeButton)
        {
            // Elements 1 and 2 of the returned array are used as the selected range's start and
            // end. An equal pair means nothing is selected.
            int[] vals = controller.getSelection();
            // If no text is selected, then popup a text pane with the full text in it and get the
            // selection from the user there.
            if (vals[1] == vals[2])
            {
                // selection is the same array as vals, so the caret listener writes the chosen
                // range straight into vals for the code below.
                final int[] selection = vals;
                JScrollPane scroll = new JScrollPane();
                JTextArea textArea = new JTextArea();
                textArea.setEditable(false);
                textArea.addCaretListener(new CaretListener()
                {
                    @Override
                    public void caretUpdate(CaretEvent e)
                    {
                        System.out.println(e.getDot() + " - " + e.getMark());
                        if (e.getDot() < e.getMark())
                        {
                            selection[1] = e.getDot();
                            selection[2] = e.getMark();
                        }
                        else
                        {
                            selection[2] = e.getDot();
                            selection[1] = e.getMark();
                        }
                    }
                });
                scroll.setViewportView(textArea);
                try
                {
                    // Each byte is shown as one ISO-8859-15 character, so caret positions in the
                    // text area equal byte offsets.
                    textArea.setText(new String(controller.getData(), "ISO-8859-15"));
                }
                catch (UnsupportedEncodingException ex)
                {
                    ex.printStackTrace();
                }
                scroll.setPreferredSize(new Dimension(500, 500));
                Boolean result = null;
                // The validator accepts only a non-empty forward range. Cancel or a failed dialog
                // leaves the auto-fills untouched.
                if ((result = Dialogs.ShowOkCancelInput(this, scroll, "Select Text to Sign",
                        new Dialogs.Validator()
                        {
                            @Override
                            public String validateInputs()
                            {
                                System.out.println("DONE:" + selection[1] + " - " + selection[2]);
                                if (selection[1] >= 0 && selection[1] < selection[2])
                                {
                                    return null;
                                }
                                return "No selection made";
                            }
                        }
                )) != Boolean.TRUE)
                {
                    return;
                }
            }
            // update existing signed content range fields
            for (int j = 0; j < autoFillTable.getRowCount(); j++)
            {
                // Existing range rows are moved to the new bounds, and their slots are set
                // negative so they are not added again below. Example: range 8 to 20 with only a
                // Signed_Start row moves that row to 8 and adds a Signed_End row at 20.
                final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, j, 1)).type;
                if (type != null)
                {
                    if (type == Message.AutoFillType.Signed_Start)
                    {
                        autoFillTable.setValueAt(String.valueOf(vals[1]), j, 3);
                        vals[1] = -1;
                    }
                    else if (type == Message.AutoFillType.Signed_End)
                    {
                        autoFillTable.setValueAt(String.valueOf(vals[2]), j, 3);
                        vals[2] = -2;
                    }
                }
            }
            if (vals[1] >= 0)
            {
                addAutoFill(vals[1], Message.AutoFillType.Signed_Start);
            }
            if (vals[2] >= 0)
            {
                addAutoFill(vals[2], Message.AutoFillType.Signed_End);
            }
            reselectRows();
        }
        else if (o == fillerCombo)
        {
            // The mode flags follow the combo index. Modes 0 and 3 mark fillerEntry unused. Each
            // panel is shown or enabled only for its mode, and the header option appears for any
            // mode except none.
            final boolean neither = fillerCombo.getSelectedIndex() == 0;
            final boolean ap = fillerCombo.getSelectedIndex() == 1;
            final boolean tdf = fillerCombo.getSelectedIndex() == 2;
            final boolean dist = fillerCombo.getSelectedIndex() == 4;
            final boolean cert = fillerCombo.getSelectedIndex() == 3;
            if (neither || cert)
            {
                fillerEntry.offset = -1;
            }
            fillerOffsetPanel.setVisible(ap || tdf || dist);

            fillerOffsetLabel.setEnabled(ap || tdf || dist);
            fillerStartField.setEnabled(fillerOffsetLabel.isEnabled());
            paddedSizeLabel.setVisible(ap);
            paddedSizeField.setVisible(ap);
            paddedSizeLabel.setEnabled(ap);
            paddedSizeField.setEnabled(ap);

            testDataPanel.setVisible(tdf);

            selectFileButton.setEnabled(tdf);
            fileNameField.setEnabled(tdf);
            testDataPane.setWidgetEnabled(tdf);

            distributedPanel.setVisible(dist);

            certPanel.setVisible(cert);
            certFileLabel.setEnabled(cert);
            certFileField.setEnabled(cert);
            certSelectButton.setEnabled(cert);
            certPane.setEnabled(cert);
            keyFileLabel.setEnabled(cert);
            keyFileField.setEnabled(cert);
            keySelectButton.setEnabled(cert);
            keyPane.setEnabled(cert);
            certPane.setWidgetEnabled(cert);
            keyPane.setWidgetEnabled(cert);
            entryCountLabel.setEnabled(cert);
            entryCountField.setEnabled(cert);
            fileFormatLabel.setEnabled(cert);
            fileFormatCombo.setEnabled(cert);
                    
            includeHeaderPanel.setVisible(!neither);
            includeHeaderCheckBox.setEnabled(!neither);
            // ID 2 is the initial load: keep the stored filler start
            if (e.getID() != 2)
            {
                fillerStartField.getLong().intValue();
                int intVal = 0;
                int[] vals = controller.getSelection();
                if (vals[0] >= 0)
                {
                    intVal = vals[0];
                }

                listening = false;
                fillerStartField.setValue((long) intVal);
                listening = true;
            }

            // ID 1 is an internal refresh: do not resync the editor
            if (fillerCombo.isEnabled() && e.getID() != 1)
            {
                // A resync runs only for user changes. refreshAutoFillTable disables the combo or
                // sends id 1 to avoid a refresh loop.
                controller.syncTextFromAutoFill(false);
                controller.refreshAutoFillLater();
            }
        }
        else if (dscpButton == o)
        {
            // Starts the dialog from the field's value, or 0 when the field is empty, and writes
            // the result back only when the dialog reports it was accepted after it closes.
            DscpDialog dialog = new DscpDialog((JFrame) SwingUtilities.getWindowAncestor(MessageEditorFrame.this));
            dialog.setLocationRelativeTo(MessageEditorFrame.this);
            Long val = (Long) dscpField.getValue();
            if (val == null)
            {
                val = 0L;
            }
            dialog.setDscp(val.intValue());
            dialog.setVisible(true);
            if (dialog.isAccepted())
            {
                dscpField.setValue((long) dialog.getDscp());
            }
        }
    }

    /**
     * Fired by value changes of fillerStartField. Programmatic writes switch listening off to skip
     * the refresh.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent e)
    {
        if (listening)
        {
            controller.refreshAutoFillLater();
        }
    }

    /**
     * True for every filler mode except index 0, including signed content.
     */
    @Override
    public final boolean msgBodyFillerSelected()
    {
        if (fillerCombo.getSelectedIndex() != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Offset callback from an AutoFillEntry. For the filler entry the start field is updated
     * silently. For a table row only that row's offset cell is redrawn; a row no longer in the
     * table is ignored.
     */
    @Override
    public final void accept(Object item)
    {
        AutoFillEntry entry = (AutoFillEntry) item;
        if (entry == fillerEntry)
        {
            listening = false;
            fillerStartField.setValue((long) fillerEntry.offset);
            listening = true;
        }
        else
        {
            int row = entriesTableModel.entries.indexOf(entry);
            if (row >= 0)
            {
                entriesTableModel.fireTableCellUpdated(row, 3);
            }
        }
    }

    /**
     * Commits each numeric field, resetting any that fail to parse to 0, and finishes table edits.
     * It then checks in order: send delay, verification, each auto-fill row, the filler mode,
     * empty message, stray signed rows and DSCP. The first failure selects the tab, focuses the
     * field and returns its message; null means every check passed. The file references are reset
     * or rebuilt here as a side effect.
     */
    public final String validateInputs2()
    {
        try
        {
            fillerStartField.commitEdit();
        }
        catch (Exception e1)
        {
            fillerStartField.setValue(0L);
        }
        try
        {
            verifyCountField.commitEdit();
        }
        catch (Exception e1)
        {
            verifyCountField.setValue(0L);
        }
        try
        {
            firstByteField.commitEdit();
        }
        catch (Exception e1)
        {
            firstByteField.setValue(0L);
        }
        try
        {
            paddedSizeField.commitEdit();
        }
        catch (Exception e1)
        {
            paddedSizeField.setValue(0L);
        }
        try
        {
            sendDelayField.commitEdit();
        }
        catch (Exception e1)
        {
            sendDelayField.setValue(0L);
        }
        try
        {
            entryCountField.commitEdit();
        }
        catch (Exception e1)
        {
            entryCountField.setValue(0L);
        }
        try
        {
            dscpField.commitEdit();
        }
        catch (Exception e1)
        {
            dscpField.setValue(0L);
        }
        TableUtil.CompleteEdits(autoFillTable);

        // If validation fails, return error message

        int msgSize;
        Long firstByteToCheck = null;
        Long bytesToCheck = null;
        // The size of the bytes currently in the editor bounds every offset check below.
        msgSize = controller.getData().length;
        bytesToCheck = 0L;
        firstByteToCheck = 0L;

        // sendDelayField error check
        final Long sendDelay = sendDelayField.getLong();
        // Send delay must lie in 0 to 2000000000.
        if (sendDelay == null || sendDelay < 0 || sendDelay > 2000000000)
        {
            tabs.setSelectedComponent(verifyPanel);
            sendDelayField.requestFocus();
            return Strings.GTEandLTE("Send Delay", "0", "2000000000");
        }

        // verifyCountField and firstByteField error check
        if (verifyCheckBox.isSelected())
        {
            // With verification on, the count and the first byte must each lie in 0 to the message
            // size, and first + count - 1 may not exceed it. Example: size 10, first 5, count 7
            // gives 11 and fails; first 4, count 7 gives 10 and passes.
            Long tmpInt = verifyCountField.getLong();
            if (tmpInt == null || tmpInt < 0 || tmpInt > msgSize)
            {
                tabs.setSelectedComponent(verifyPanel);
                verifyCountField.requestFocus();
                return Strings.GTEandLTE("Number of bytes to check", "0", String.valueOf(msgSize));
            }
            else
            {
                bytesToCheck = tmpInt;
            }

            tmpInt = firstByteField.getLong();
            if (tmpInt == null || tmpInt < 0 || tmpInt > msgSize)
            {
                tabs.setSelectedComponent(verifyPanel);
                firstByteField.requestFocus();
                return Strings.GTEandLTE("Offset of first byte to check", "0", String.valueOf(msgSize));
            }
            else if (tmpInt.intValue() + bytesToCheck.intValue() - 1 > msgSize)
            {
                tabs.setSelectedComponent(verifyPanel);
                verifyCountField.requestFocus();
                return Strings.GTEandLTE("[Offset of first byte to check] + [Number of bytes to check]", "0", String.valueOf(msgSize));
            }
            else
            {
                firstByteToCheck = tmpInt;
            }
        }
        else
        {
            // With verification off both values become null, and iMIN below falls back to 0.
            firstByteToCheck = null;
            bytesToCheck = null;
        }

        // Check auto-fills for out of range offsets
        final int iMAXOFFSET = msgSize;
        // Content must start after the verified bytes
        final int iMIN = (verifyCheckBox.isSelected()) ? firstByteToCheck.intValue() + bytesToCheck.intValue() : 0;
        // The largest offset among content rows, later the lower bound for the filler start.
        int iMaxAutoFillOffset = 0;
        boolean fHaveContent = false;
        // Slot 0 tracks Cert_Insert, slot 1 Signed_Start and slot 2 Signed_End; -1 means not seen
        // yet. The rows are kept so the offending rows can be selected later.
        int[] iOffsets =
        {
            -1, -1, -1
        };
        int[] iRows =
        {
            -1, -1, -1
        };
        // Nesting depth of URL-encode ranges: a start is rejected while one is open, and an end is
        // rejected unless exactly one is open.
        int iContentsConflictCount = 0;

        for (int i = 0; i < autoFillTable.getRowCount(); i++)
        {
            boolean found = false;
            final Message.AutoFillType type = ((ActionChoice) TableUtil.GetValueAt(autoFillTable, i, 1)).type;
            if (type == null)
            {
                tabs.setSelectedComponent(autoFillsPanel);
                return "Auto-Fill Type is invalid";
            }
            final IdNamePair fmt = (IdNamePair) TableUtil.GetValueAt(autoFillTable, i, 2);
            final IdNamePair[] vals = type.formatGroup;
            // Formats are matched by id here.
            for (int j = 0; j < vals.length; j++)
            {
                if (fmt.getId() == vals[j].getId())
                {
                    found = true;
                }
            }
            if (!found)
            {
                selectAutoFillRow(i);
                autoFillTable.setEditingColumn(2);
                autoFillTable.setEditingRow(i);
                return "Auto-Fill Format is invalid";
            }
            Long intObj;
            try
            {
                intObj = Long.valueOf(autoFillTable.getValueAt(i, 3).toString());
            }
            catch (Exception exc)
            {
                intObj = null;
            }
            // Every row's offset must parse and lie in 0 to the message size.
            if (intObj == null || intObj < 0 || intObj > msgSize)
            {
                selectAutoFillRow(i);
                autoFillTable.setEditingColumn(3);
                autoFillTable.setEditingRow(i);
                return Strings.GTEandLTE("Auto-Fill Offset", "0", "end of the message (" + msgSize + ")");
            }
            // Only content rows, not signed or URL-encode range markers, must start after the
            // verified bytes, raise the maximum offset and count as content. Example: iMIN 6
            // rejects a content row at 4 but accepts a Signed_Start at 4.
            if (!(type.isSignedContentRange() || type.isUrlEncodeRange()))
            {
                fHaveContent = true;
                if (iMaxAutoFillOffset < intObj.intValue())
                {
                    iMaxAutoFillOffset = intObj.intValue();
                }
                if (intObj.intValue() < iMIN)
                {
                    selectAutoFillRow(i);
                    autoFillTable.setEditingColumn(3);
                    autoFillTable.setEditingRow(i);
                    return "Auto-Fill Offset must be after the bytes to check";
                }
            }
            String insertIdent = (String) TableUtil.GetValueAt(autoFillTable, i, 4);
            // Patterns longer than 4095 characters are rejected.
            if (insertIdent != null && insertIdent.length() > 4095)
            {
                selectAutoFillRow(i);
                autoFillTable.setEditingColumn(4);
                autoFillTable.setEditingRow(i);
                return "Auto-Fill Search Pattern cannot exceed4095characters";
            }

            // At most one of each signed-content marker may appear; a second one is reported at
            // its row.
            if (type == Message.AutoFillType.Cert_Insert)
            {
                if (iOffsets[0] >= 0)
                {
                    selectAutoFillRow(i);
                    return "Only one Cert_Insert allowed, found a repeat";
                }
                iOffsets[0] = intObj.intValue();
                iRows[0] = i;
            }
            else if (type == Message.AutoFillType.Signed_Start)
            {
                if (iOffsets[1] >= 0)
                {
                    selectAutoFillRow(i);
                    return "Only one Signed_Start allowed, found a repeat";
                }
                iOffsets[1] = intObj.intValue();
                iRows[1] = i;
            }
            else if (type == Message.AutoFillType.Signed_End)
            {
                if (iOffsets[2] >= 0)
                {
                    selectAutoFillRow(i);
                    return "Only one Signed_End allowed, found a repeat";
                }
                iOffsets[2] = intObj.intValue();
                iRows[2] = i;
            }
            else if (type == Message.AutoFillType.URL_Encode_Start)
            {
                if (iContentsConflictCount > 0)
                {
                    selectAutoFillRow(i);
                    return "URL Encode sections cannot be nested, found repeat URL_Encode_Start";
                }
                ++iContentsConflictCount;
            }
            else if (type == Message.AutoFillType.URL_Encode_End)
            {
                if (iContentsConflictCount != 1)
                {
                    selectAutoFillRow(i);
                    return "Each URL_Encode_Start must have matching URL_Encode_End, found repeated URL_Encode_End";
                }
                --iContentsConflictCount;
            }
        }

        // BEGIN OF MSGBODYFILLER VALIDITY CHECKING

        final boolean intPad = fillerCombo.getSelectedIndex() == 1;
        final boolean extTdf = fillerCombo.getSelectedIndex() == 2;
        final boolean dist = fillerCombo.getSelectedIndex() == 4;
        final boolean certIns = fillerCombo.getSelectedIndex() == 3;

        // Reset the file references not picked through the plain fields before validating the
        // current selection
        if (!extTdf || testDataPane.isVisible())
        {
            // Each reference is cleared when its mode is off, or when the pane holds the choice
            // (the pane's current value rebuilds it below). The plain-field path keeps what the
            // Select button picked.
            testDataRef = emptyRef;
        }
        if (!certIns || certPane.isVisible())
        {
            certificateRef = emptyRef;
            privateKeyRef = emptyRef;
        }
        // In padding, test data file and distributed modes the filler start must be at or after
        // every content auto-fill and the verified bytes, and within the message. Example: size
        // 50, largest auto-fill 30 and iMIN 6 allow 30 to 50.
        if (intPad || extTdf || dist)
        {
            final Long intObj = fillerStartField.getLong();
            if (intObj == null || intObj < 0 || intObj < iMaxAutoFillOffset || intObj > iMAXOFFSET || intObj.intValue() < iMIN)
            {
                tabs.setSelectedComponent(fillerPanel);
                fillerStartField.requestFocus();
                return Strings.GTEandLTE("Filler Start", Math.max(iMaxAutoFillOffset, iMIN) + " (after auto-fills and bytes to check)", iMAXOFFSET
                        + " (defined msg size)");
            }
            fHaveContent = true;
        }
        if (intPad)
        {
            // The padded size must be at least the message size and at most 10000000.
            final Long pad = paddedSizeField.getLong();
            if ((pad == null) || (pad < msgSize))
            {
                tabs.setSelectedComponent(fillerPanel);
                paddedSizeField.requestFocus();
                return Strings.GT("Padded Message Size", msgSize + " (defined msg size)");
            }
            if (pad > 10000000)
            {
                tabs.setSelectedComponent(fillerPanel);
                paddedSizeField.requestFocus();
                return Strings.LTE("Padded Message Size", "10000000");
            }
        }
        else if (extTdf)
        {
            if (testDataPane.isVisible())
            {
                // validateInfo returns null for a bad choice; otherwise the reference is rebuilt
                // from its library and file name.
                P_TestDataFile retInfo = testDataPane.validateInfo();
                if (retInfo == null)
                {
                    tabs.setSelectedComponent(fillerPanel);
                    testDataPane.requestFocus();
                    return "Invalid Test Data File selection";
                }
                testDataRef = new IdNamePair(retInfo.library, retInfo.filename);

            }
            else if (testDataRef == null || testDataRef.getName().length() == 0)
            {
                tabs.setSelectedComponent(fillerPanel);
                selectFileButton.requestFocus();
                return "Invalid Test Data File selection";
            }
        }
        else if (dist)
        {
            // The store goes into a throwaway Message only to obtain the panel's error text, or
            // null.
            Message msg = new Message();
            String result = distributedPanel.store(msg);
            if (result != null)
            {
                return result;
            }
        }
        else if (certIns)
        {
            // Both the certificate and the key must be valid, through the panes or through the
            // plain references.
            if (certPane.isVisible())
            {
                P_TestDataFile retInfo = certPane.validateInfo();
                if (retInfo == null)
                {
                    tabs.setSelectedComponent(fillerPanel);
                    certPane.requestFocus();
                    return "Invalid X509 Certificate File selection";
                }
                certificateRef = new IdNamePair(retInfo.library, retInfo.filename);
                retInfo = keyPane.validateInfo();
                if (retInfo == null)
                {
                    tabs.setSelectedComponent(fillerPanel);
                    keyPane.requestFocus();
                    return "Invalid Private Key File selection";
                }
                privateKeyRef = new IdNamePair(retInfo.library, retInfo.filename);
            }
            else if (certificateRef == null || certificateRef.getName().length() == 0)
            {
                tabs.setSelectedComponent(fillerPanel);
                certSelectButton.requestFocus();
                return "Invalid X509 Certificate File selection";
            }
            else if (privateKeyRef == null || privateKeyRef.getName().length() == 0)
            {
                tabs.setSelectedComponent(fillerPanel);
                keySelectButton.requestFocus();
                return "Invalid Private Key File selection";
            }
            final Long entries = entryCountField.getLong();
            // The entry count must be above zero.
            if (entries == null || entries.intValue() <= 0)
            {
                tabs.setSelectedComponent(fillerPanel);
                entryCountField.requestFocus();
                return "Invalid Number of Entries";
            }
            // A Cert_Insert must lie between iMIN and the message size and outside the signed
            // range. Example: start 10 and end 40 reject an insert at 25 and accept one at 45.
            if (iOffsets[0] >= 0)
            {
                if (iOffsets[0] > iMAXOFFSET || iOffsets[0] < iMIN)
                {
                    tabs.setSelectedComponent(autoFillsPanel);
                    return Strings.GTEandLTE("Certificate Insert Start", Math.max(iMaxAutoFillOffset, iMIN) + " (after auto-fills and bytes to check)", iMAXOFFSET + " (defined msg size)");
                }
                else if (iOffsets[1] <= iOffsets[0] && iOffsets[0] <= iOffsets[2])
                {
                    tabs.setSelectedComponent(autoFillsPanel);
                    return "Certificate Insert Offset must not be inside the Signed Content";
                }
            }
            // Signed mode needs both range rows, with end strictly after start. A missing end
            // stays -1, which fails the second test.
            if (iOffsets[1] < 0)
            {
                tabs.setSelectedComponent(autoFillsPanel);
                return "Signed Content Start and Signed Content End must both be set";
            }
            else if (iOffsets[2] <= iOffsets[1])
            {
                tabs.setSelectedComponent(autoFillsPanel);
                return "Signed Content End must be > Signed Content Start";
            }
            fHaveContent = true;
        }
        // An empty message is allowed only when a filler mode or some auto-fill supplies content.
        if (msgSize == 0 && !fHaveContent)
        {
            return "The message cannot be empty if you are not auto-padding or filling";
        }

        // Signed-content rows outside signed mode are rejected, and all of them are selected so
        // the user can delete them in one step.
        if (!certIns && (iOffsets[0] >= 0 || iOffsets[1] >= 0 || iOffsets[2] >= 0))
        {
            tabs.setSelectedComponent(autoFillsPanel);
            autoFillTable.clearSelection();
            if (iOffsets[0] >= 0)
            {
                autoFillTable.addRowSelectionInterval(iRows[0], iRows[0]);
            }
            if (iOffsets[1] >= 0)
            {
                autoFillTable.addRowSelectionInterval(iRows[1], iRows[1]);
            }
            if (iOffsets[2] >= 0)
            {
                autoFillTable.addRowSelectionInterval(iRows[2], iRows[2]);
            }
            return "Signed Content Start/End and Certificate Insert Start must not be set if not using Signed Content\nClick Delete Button to Remove";
        }

        // DSCP is read from the field's committed value and must lie in 0 to 255.
        final Long dscpValue = (Long) dscpField.getValue();
        if (dscpValue == null || dscpValue < 0 || dscpValue > 255)
        {
            dscpField.requestFocus();
            return Strings.GTEandLTE("DSCP", "0", "255");
        }

        return null;
    }

    /**
     * Builds a new Message from the widgets. Run validateInputs2 first: it clears unused file
     * references and leaves the numeric fields with values. The verify fields are written only
     * when verification is on; filler position and padding only in the modes that use them. The
     * file references are copied whatever the mode.
     */
    public final Message getProfile()
    {
        Message p = new Message();
        p.message = Hexadecimal.Encode(controller.getData());

        if (verifyCheckBox.isSelected())
        {
            p.checkResponseBytes = verifyCountField.getLong().intValue();
            p.checkPositionStart = firstByteField.getLong().intValue();
        }

        if (fillerCombo.getSelectedIndex() == 1)
        {
            // Internal padding
            p.numCertEntries = 0;
            p.fillerDataPosition = fillerStartField.getLong().intValue();
            p.fillerDataSize = paddedSizeField.getLong().intValue();
            p.incPreFillDataAsHdr = includeHeaderCheckBox.isSelected();
        }
        else if (fillerCombo.getSelectedIndex() == 2)
        {
            p.numCertEntries = 0;
            p.fillerDataPosition = fillerStartField.getLong().intValue();
            p.incPreFillDataAsHdr = includeHeaderCheckBox.isSelected();
            // A filler size of -1 marks every mode that has no internal padding.
            p.fillerDataSize = -1;
        }
        else if (fillerCombo.getSelectedIndex() == 4)
        {
            p.numCertEntries = 0;
            p.fillerDataPosition = fillerStartField.getLong().intValue();
            p.fillerDataSize = -1;
            p.incPreFillDataAsHdr = includeHeaderCheckBox.isSelected();
            distributedPanel.store(p);
        }
        else if (fillerCombo.getSelectedIndex() == 3)
        {
            p.fileFormat = fileFormatCombo.getSelectedItem().toString();
            p.numCertEntries = entryCountField.getLong().intValue();
            p.incPreFillDataAsHdr = includeHeaderCheckBox.isSelected();
            p.fillerDataSize = -1;
        }
        else
        {
            p.numCertEntries = 0;
            p.fillerDataSize = -1;
        }

        // The regex option is stored only when the feature flag left the box visible and it is
        // ticked.
        if (regexCheckBox.isVisible() && regexCheckBox.isSelected())
        {
            p.enableRegularExpressions = true;
        }
        p.fillerFile = testDataRef;
        p.certFile = certificateRef;
        p.privFile = privateKeyRef;
        p.sendDelay = sendDelayField.getLong().intValue();
        p.autoFills = buildAutoFillArray();
        p.dscp = dscpField.getLong().intValue();

        return p;
    }

    /**
     * The first call shows the wait cursor and starts a thread to build the chooser; later calls
     * reuse the existing chooser.
     */
    final void browseFile()
    {
        if (fileChooser == null)
        {
            setUpHourGlass();
            new FileChooserLoadThread(this).start();
        }
        else
        {
            chooseFile(fileChooser);
        }
    }

    /**
     * Switches to the auto-fill tab and selects one row, so an error message points at its row.
     */
    private void selectAutoFillRow(int row)
    {
        tabs.setSelectedComponent(autoFillsPanel);
        autoFillTable.requestFocus();
        autoFillTable.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * The dialog is shown through the fileChooser field, and the chosen path is read from fc.
     */
    final void chooseFile(JFileChooser fc)
    {
        if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(MessageEditorFrame.this))
        {
            loadFile(fc.getSelectedFile().getPath());
        }
        repaint();
    }

    /**
     * Reads at most four times maxMessageSize bytes, stopping when available() reports nothing
     * more. chooseHexOrAscii decides how to read the text: 1 means hex, with spaces removed and
     * cut to twice maxMessageSize digits; 0 means raw bytes, cut to maxMessageSize. Example: a
     * maximum of 1000 reads up to 4000 bytes and keeps 2000 hex digits or 1000 raw bytes. Other
     * results leave the editor unchanged, and any exception shows one general error.
     */
    private void loadFile(String fileName)
    {
        try
        {
            final int MAXHEX_NOSPACES = maxMessageSize << 1;
            File file = new File(fileName);
            FileInputStream inputStream = new FileInputStream(file);

            int fileSize = (int) file.length();
            if (fileSize > MAXHEX_NOSPACES << 1)
            {
                fileSize = MAXHEX_NOSPACES << 1; // Hard limit -- cannot read any more than this
            }
            byte[] inputBuffer = new byte[fileSize];
            int bytesRead = 0;

            while (inputStream.available() > 0 && bytesRead < inputBuffer.length)
            {
                bytesRead += inputStream.read(inputBuffer, bytesRead, inputBuffer.length - bytesRead);
            }

            inputStream.close();
            int bMode = controller.chooseHexOrAscii(new String(inputBuffer));
            if (1 == bMode)
            {
                String bufStr = new String(inputBuffer).replaceAll(" ", "");
                if (bufStr.length() > MAXHEX_NOSPACES)
                {
                    String err = "Messages can only be up to " + maxMessageSize + " bytes in length"
                            + "\nOnly the first " + MAXHEX_NOSPACES + " Hex characters of the file will be inserted";
                    Dialogs.ShowErrorDialog(MessageEditorFrame.this, err);
                    bufStr = bufStr.substring(0, MAXHEX_NOSPACES);
                    controller.setData(Hexadecimal.Decode(bufStr));
                }
                else
                {
                    controller.setData(Hexadecimal.Decode(bufStr));
                }
            }
            else if (0 == bMode)
            {
                if (bytesRead >= maxMessageSize && file.length() > maxMessageSize)
                {
                    String err = "Messages can only be up to " + maxMessageSize + " bytes in length" + "\nOnly the first " + maxMessageSize + " bytes of the file will be inserted";
                    Dialogs.ShowErrorDialog(MessageEditorFrame.this, err);
                    byte[] tmp = new byte[maxMessageSize];
                    System.arraycopy(inputBuffer, 0, tmp, 0, maxMessageSize);
                    controller.setData(tmp);
                }
                else
                {
                    controller.setData(inputBuffer);
                }
            }
        }
        catch (Exception e)
        {
            Dialogs.ShowErrorDialog(MessageEditorFrame.this, "Unable to open or load the file");
        }
    }
    /**
     * Taken from MessagePanel once, when the class loads, and shared by every frame for the load
     * limits.
     */
    private static int maxMessageSize = MessagePanel.maxBytes;
    private final JPanel southPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
}
