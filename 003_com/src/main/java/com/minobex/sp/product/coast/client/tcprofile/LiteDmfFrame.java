/*
 * Shows a Lite data message flow profile in an internal frame that holds a DmfEditorPanel, with a
 * row of buttons along the bottom. Every button click goes through actionPerformed. Save and Close
 * requests go to the EditorHost. Imports go to the Studio XML helper or to the PCAP and PDML
 * wizards. Convert validates the profile, asks for repository details, runs
 * LiteToAdvancedConverter and saves each result through saveDmf, which talks to the server and
 * asks before overwriting. Which buttons show is set by the constructor from the edit mode and the
 * license properties, and showProfile or a Studio import refreshes it after a profile is loaded.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.DesktopLayout;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.tcprofile.lite.DmfEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.LiteToAdvancedConverter;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.tcprofile.StudioXmlElement;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRequest;
import com.minobex.sp.product.coast.comm.xml.system.SaveResult;
import com.jalririx.ls.pcap.PcapImportWizard;
import com.minobex.sp.product.coast.client.message.PdmlWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

public final class LiteDmfFrame extends SSEJInternalFrame implements ActionListener {
    /**
     * Taken from DmfFrame.defaultSize, so both kinds of frame share one default size.
     */
    public static final Dimension defaultSize = DmfFrame.defaultSize;

    /**
     * Shared by all instances. The editing constructor passes the current value to loadIcon and
     * stores whatever it returns.
     */
    private static ImageIcon icon = null;

    /**
     * Directory of the last approved Studio XML file, shared by every frame of this class so the
     * next import opens there. It stays null until the first approved choice.
     */
    private static File lastDirectory = null;

    /**
     * Receives save requests (canClose) and close requests (register). It is null only when the
     * frame is built with the no-argument constructor.
     */
    private final DmfEditorPanel.EditorHost editorHost;
    /**
     * Put in front of every title by setTitle. It is empty for the no-argument constructor.
     */
    private final String titlePrefix;
    private final JPanel buttonPanel = new JPanel();
    private final BorderLayout borderLayout = new BorderLayout();

    private Component glue;
    private final JButton saveButton;
    private Component spacer;
    private final JButton closeButton;
    private Component spacerLeft;
    private Border panelBorder;

    private JButton importStudioButton;

    private JButton importPcapButton;
    private final JButton importPdmlButton = new JButton();

    private JButton convertButton;
    private JButton pauseButton;

    private Component leadingStrut;
    private JButton saveCloseButton;

    /**
     * Editor in the center of the frame. The imports, the hidden save-as shortcuts and the pause
     * button all act on it.
     */
    protected final DmfEditorPanel editorPanel;

    /**
     * Builds a frame with no host, a default panel and a 600x500 size. Exceptions from buildUi are
     * printed rather than thrown.
     */
    public LiteDmfFrame() {
        saveButton = new JButton();
        closeButton = new JButton();
        new TitledBorder("");
        new ButtonGroup();
        importStudioButton = new JButton();
        importPcapButton = new JButton();
        convertButton = new JButton();
        pauseButton = new JButton();
        leadingStrut = Box.createHorizontalStrut(8);
        saveCloseButton = new JButton();
        editorHost = null;
        titlePrefix = "";
        editorPanel = new DmfEditorPanel();
        try {
            buildUi();
            setSize(new Dimension(600, 500));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * forEdit decides whether the save and import controls show, and isNew set to false marks the
     * panel as an existing profile through setNotNew.
     */
    public LiteDmfFrame(SSEJInternalFrame parentForm, DmfEditorPanel.EditorHost actions, boolean forEdit, boolean isNew) {
        super(parentForm);
        saveButton = new JButton();
        closeButton = new JButton();
        new TitledBorder("");
        new ButtonGroup();
        importStudioButton = new JButton();
        importPcapButton = new JButton();
        convertButton = new JButton();
        pauseButton = new JButton();
        leadingStrut = Box.createHorizontalStrut(8);
        saveCloseButton = new JButton();
        icon = loadIcon(icon, "/dmf.gif");
        // The host is checked before the panel is built, because the panel gets it and the Close
        // and Save buttons call it.
        if (null == actions)
            throw new NullPointerException("actions is null");
        editorHost = actions;
        titlePrefix = "Lite Data Message Flow ";
        editorPanel = new DmfEditorPanel(editorHost, this, forEdit);

        if (!isNew)
            editorPanel.setNotNew();

        // Studio import is allowed when the import_studio_xml property is licensed, or when
        // feat_export is "SSE". The same "SSE" override appears in every license check in this
        // class.
        boolean importStudioLicensed = Strings.IsLicensed(AppContext.getProperty("import_studio_xml"));
        if (!importStudioLicensed && "SSE".equals(AppContext.getProperty("feat_export"))) {
            importStudioLicensed = true;
        }

        importStudioButton.setVisible(forEdit && importStudioLicensed);
        // Convert starts hidden. showProfile and importStudioXml decide its visibility once a
        // profile type is known.
        convertButton.setVisible(false);
        // Pause shows only in view mode, and only when the host prefix has no "::sub". For
        // example, a prefix "flow::sub1" hides it.
        pauseButton.setVisible(!forEdit && -1 == editorHost.getPrefix().indexOf("::sub"));

        saveButton.setVisible(forEdit);
        saveCloseButton.setVisible(forEdit);

        try {
            buildUi();
            // The 600x500 size is set only when the desktop is not in Maximize mode.
            if (MainMenu.getInstance().getWindowMode() != DesktopLayout.DesktopMode.Maximize)
                setSize(new Dimension(600, 500));
            setHelpTopic("help/params/data/parmdmf.htm", MainMenu.getInstance());
            // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Alt+Shift+A reaches saveAsTcl
            // whichever child has focus.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift A"), "saveAsTcl");
            getRootPane().getActionMap().put("saveAsTcl", new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    editorPanel.saveAsTcl();
                }
            });
            // The Alt+Shift+X XML save-as shortcut exists only under the same license test as the
            // Studio import button.
            if (importStudioLicensed) {
                getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt shift X"), "saveAsXml");
                getRootPane().getActionMap().put("saveAsXml", new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        editorPanel.saveAsXml();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The frame is closable once it is built. setUpHourGlass and cleanUpHourGlass switch this
        // off and on around busy periods.
        setClosable(true);
    }

    /**
     * Hands the panel to the host's register, the same call the Close button makes.
     */
    public void defaultClose() {
        editorHost.register(editorPanel);
    }

    /**
     * After a busy period this allows closing again and reselects the frame. A vetoed selection is
     * ignored.
     */
    public void cleanUpHourGlass() {
        super.cleanUpHourGlass();
        setClosable(true);
        try {
            setSelected(true);
        } catch (Exception ignore) {
        }
    }

    /**
     * Closing is blocked while the hourglass is shown.
     */
    public void setUpHourGlass() {
        super.setUpHourGlass();
        setClosable(false);
    }

    /**
     * Loads the profile into the panel, lets the panel set the pause button's state, and then
     * works out whether Convert applies.
     */
    public void showProfile(TcProfileInfo dmf) {
        editorPanel.updateDisplay(dmf);
        editorPanel.loadTrafficState(pauseButton);

        // Convert needs a profile type of at most 1 with ts_data_cust licensed, or the "SSE"
        // override, and it only ever shows when Save shows (edit mode). For example, a type 4
        // profile keeps it hidden unless the override applies.
        boolean isLicensed = editorPanel.getDmf().type <= 1 && isTsDataLicensed("cust");

        if (!isLicensed && "SSE".equals(AppContext.getProperty("feat_export"))) {
            isLicensed = true;
        }

        convertButton.setVisible(saveButton.isVisible() && isLicensed);
    }

    /**
     * Lays out a horizontal box of buttons along the south edge and the editor in the center. Both
     * constructors set button visibility before calling this.
     */
    private void buildUi() throws Exception {

        glue = Box.createGlue();
        spacer = Box.createHorizontalStrut(12);
        spacerLeft = Box.createHorizontalStrut(8);
        panelBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
        getContentPane().setLayout(borderLayout);
        // Closing from the title bar does nothing by itself, so closing goes through code such as
        // defaultClose and the Close buttons.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setResizable(true);
        // Goes through the overridden setTitle. With the editing constructor the result is "Lite
        // Data Message Flow  - Lite Data Message Flow", with two spaces because titlePrefix
        // already ends in a space.
        setTitle("Lite Data Message Flow");
        setMinimumSize(new Dimension(605, 485));
        setPreferredSize(new Dimension(605, 568));
        buttonPanel.setBorder(panelBorder);
        saveButton.setText("Save");
        saveCloseButton.setText("Save and Close");
        closeButton.setText("Close");
        closeButton.setVisible(true);
        saveCloseButton.addActionListener(this);
        saveButton.addActionListener(this);
        closeButton.addActionListener(this);

        importStudioButton.setText("Import Studio XML");
        importStudioButton.setToolTipText("Import from Mu Scenario XML");
        importStudioButton.addActionListener(this);

        importPcapButton.setText("Import PCAP");
        importPcapButton.setToolTipText("Import from PCAP");
        importPcapButton.addActionListener(this);

        importPdmlButton.setText("Import PDML");
        importPdmlButton.setToolTipText("Import from a PDML file (packet dissections exported by Wireshark)");
        importPdmlButton.addActionListener(this);

        convertButton.setText("Convert To aDMF");
        convertButton.addActionListener(this);
        convertButton.setToolTipText("Save a copy of the Lite DMF converted to an Advanced DMF");

        pauseButton.setText("Pause Traffic");
        pauseButton.addActionListener(this);
        pauseButton.setToolTipText("Pauses or Resumes Traffic for all instances of this DMF");


        // The order of the adds below is the left-to-right order of the buttons.
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(leadingStrut, null);
        buttonPanel.add(importStudioButton, null);
        buttonPanel.add(importPcapButton, null);
        buttonPanel.add(importPdmlButton, null);
        buttonPanel.add(convertButton, null);
        buttonPanel.add(pauseButton, null);
        // The glue takes the spare width and pushes Save, Save and Close, and Close to the right
        // edge.
        buttonPanel.add(glue, null);
        buttonPanel.add(saveButton, null);
        buttonPanel.add(saveCloseButton, null);
        buttonPanel.add(spacerLeft, null);
        buttonPanel.add(closeButton, null);
        buttonPanel.add(spacer, null);
        getContentPane().add(editorPanel, java.awt.BorderLayout.CENTER);

    }

    /**
     * A name that is empty or ends in "/" shows as "<New>". For example, "lib/" gives the frame
     * name "Lite DMF - <New>". profileName must not be null.
     */
    @Override
    public void setTitle(String profileName) {
        if (profileName.endsWith("/") || profileName.length() <= 0) {
            profileName = "<New>";
        }
        super.setTitle(titlePrefix + " - " + profileName);
        setName("Lite DMF - " + profileName);
    }

    /**
     * Builds the property key from the source, so "cust" checks "ts_data_cust". It returns true
     * when that key is licensed or when feat_export is "SSE".
     */
    public static boolean isTsDataLicensed(String dataSource) {
        if (!Strings.IsLicensed(AppContext.getProperty("ts_data_" + dataSource))) {
            if ("SSE".equals(AppContext.getProperty("feat_export")))
                return true;
            return false;
        }
        return true;
    }

    /**
     * Lets the user pick one .xml file, with directories listed only for navigation. The chooser
     * starts in lastDirectory if that is still a directory. Cancelling leaves the editor
     * unchanged.
     */
    private void importStudioXml() {
        JFileChooser chooser = new JFileChooser();
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        chooser.setDialogTitle("Open Mu Conversion XML File");
        chooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().endsWith(".xml");
            }

            public String getDescription() {
                return "XML file (.xml)";
            }
        });
        final File curDir = lastDirectory;
        if (curDir != null && curDir.isDirectory())
            chooser.setCurrentDirectory(curDir);

        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        // The directory is remembered only after the user approves a file.
        lastDirectory = chooser.getCurrentDirectory();
        final File xmlFile = chooser.getSelectedFile();

        // If the parsed node cannot be turned into a profile, the converter's message is shown and
        // the editor keeps its current profile.
        final Node xmlNode = TextEncoder.getInstance().parse(xmlFile);
        final StudioXmlElement studioConverter = new StudioXmlElement();
        if (!studioConverter.parseElement(xmlNode)) {
            Dialogs.ShowErrorDialog(this, studioConverter.getErrorMessage());
            return;
        }
        final TcProfileInfo dmf = studioConverter.getInfo();
        // Import warnings and host index compaction are reported, but the import goes on.
        final String errMsg = dmf.getImportWarning();
        if (errMsg != null) {
            Dialogs.ShowWarningDialog(this, errMsg);
        }
        if (dmf.wereHostIndexesCompacted()) {
            Dialogs.ShowWarningDialog(this, "Host indexes were compacted and optimized to 0-based");
        }
        // The imported text is cut to the repository limits: 1024 characters for the description,
        // 64 for the name and 30 for each keyword.
        RepositoryItemInfo dmfInfo = dmf.getCommon();
        if (dmfInfo.getDescription().length() > 1024) {
            dmfInfo.setDescription(Strings.ShortenTo(dmfInfo.getDescription(), 1024));
        }
        if (dmfInfo.getName().length() > 64) {
            dmfInfo.setName(Strings.ShortenTo(dmfInfo.getName(), 64));
        }
        // adjust imported keywords to the allowed characters and length
        for (int i = 0; i < dmfInfo.getKeywords().size(); i++) {
            String keyword = dmfInfo.getKeywords().get(i);
            // Every character outside letters, digits, '_', '-' and apostrophe is replaced with
            // '0'. For example "a.b c" becomes "a0b0c". Allowed characters are kept.
            keyword = keyword.replaceAll("[^a-zA-Z0-9_\\-']", "0");
            if (keyword.length() > 30) {
                keyword = Strings.ShortenTo(keyword, 30);
            }
            dmfInfo.getKeywords().set(i, keyword);
        }
        // Type 4 is set before display, which fails the "type <= 1" test below, so Convert stays
        // hidden unless the "SSE" override applies.
        dmf.type = 4;
        // Only the editor display is replaced here. Nothing reaches the server until the user
        // saves.
        editorPanel.updateDisplay(dmf);
        boolean isLicensed = editorPanel.getDmf().type <= 1 && isTsDataLicensed("cust");
        if (!isLicensed && "SSE".equals(AppContext.getProperty("feat_export"))) {
            isLicensed = true;
        }
        convertButton.setVisible(saveButton.isVisible() && isLicensed);
    }

    /**
     * Works out which button was clicked by comparing the event source with each button field.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == convertButton) {
            // A validation error skips the conversion and is shown by the error check at the end
            // of this branch.
            String err = editorPanel.validateCurrent();
            if (err == null) {
                final TcProfileInfo dmf = editorPanel.getDmf();
                // oldInfo and orgInfo are the same object, so setting meta1 to "cust" below
                // changes oldInfo too. That is why meta1 is set back to "lite" after it is
                // restored.
                final RepositoryItemInfo oldInfo = dmf.getCommon();
                // Save As with dialog
                RepositoryItemInfo orgInfo = editorPanel.getDmf().getCommon();
                // The original uid is passed only for a profile already stored (id > 0). Otherwise
                // -1 is passed for both uid arguments.
                int orginalUid = -1;
                if (orgInfo != null && orgInfo.getId() > 0) {
                    orginalUid = orgInfo.getUid();
                }

                if (orgInfo != null)
                    orgInfo.setMeta1("cust");
                final RepositoryItemDialog2 dmfSaveDlg = new RepositoryItemDialog2(MainMenu.getInstance(), "Save converted Advanced DMF", 4, orginalUid, orginalUid, orgInfo);
                // The save dialog opens 75 pixels right of and 50 pixels below the frame's
                // top-left corner.
                final Point p = new Point(getLocationOnScreen());
                p.x += 75;
                p.y += 50;
                dmfSaveDlg.setLocation(p);
                // A null result means the dialog was cancelled. Nothing is converted, and the
                // original info is still restored below.
                final RepositoryItemInfo latestInfo = dmfSaveDlg.showModal(4);
                if (latestInfo != null) {
                    // The version is cleared, and the id and meta2 of the original are kept on the
                    // new info.
                    latestInfo.setVersion("");
                    if (orgInfo != null) {
                        latestInfo.setId(orgInfo.getId());
                        latestInfo.setMeta2(orgInfo.getMeta2());
                    }
                    dmf.setCommon(latestInfo);

                    // convert
                    final LiteToAdvancedConverter ltdc = new LiteToAdvancedConverter(dmf);
                    // convert returns an error message, or null on success. A single lite profile
                    // can yield several converted profiles.
                    err = ltdc.convert();
                    if (err == null) {
                        // Save converted DMF(s) to repository
                        for (TcProfileInfo cvtDmf : ltdc.getConvertedDmfs()) {
                            // Each converted profile takes the uid and meta1 chosen in the dialog.
                            cvtDmf.getCommon().setUid(latestInfo.getUid());
                            cvtDmf.getCommon().setMeta1(latestInfo.getMeta1());
                            // A name longer than 64 characters stops the loop with an error.
                            // Profiles saved before it stay saved.
                            if (cvtDmf.getCommon().getName().length() > 64) {
                                logError("DMF name is too long: " + cvtDmf.getCommon().getName());
                                break;
                            }
                            // possibleReplace is false, so an existing name is reported first and
                            // the user is asked before any overwrite.
                            Boolean saved = saveDmf(cvtDmf, false);
                            // The identity comparison works because saveDmf returns only the
                            // Boolean.TRUE or Boolean.FALSE constant, or null.
                            if (Boolean.TRUE != saved)
                                break; // stop on an error or when the user declined to overwrite
                        }
                    }
                }
                // Runs whatever the outcome, so the lite editor gets back its own common info.
                dmf.setCommon(oldInfo);
                dmf.getCommon().setMeta1("lite");
            }
            if (err != null) {
                Dialogs.ShowErrorDialog(this, err);
            }
        } else if (e.getSource() == closeButton) {
            editorHost.register(editorPanel); // close
        } else if (e.getSource() == saveButton) {
            editorHost.canClose(editorPanel); // save
        } else if (e.getSource() == saveCloseButton) {
            // The frame closes only when the host's canClose returns true.
            if (editorHost.canClose(editorPanel)) {
                editorHost.register(editorPanel); // close
            }        
        } else if (e.getSource() == pauseButton) {
            editorPanel.togglePause(pauseButton);             
        } else if (e.getSource() == importStudioButton) {
            importStudioXml();
        } else if (e.getSource() == importPcapButton) {
            // The wizard gets this frame and the panel. Nothing here waits for its result.
            new PcapImportWizard(this, editorPanel);
        } else if (e.getSource() == importPdmlButton) {
            new PdmlWizard(this, editorPanel);
        }
    }

    /**
     * Saves the DMF to the server, asking the user before an existing DMF is overwritten.
     *
     * @param dmfToSave the dmf to be saved
     * @param possibleReplace if true an existing DMF with the same name may be replaced
     * @return true if saved, false if not due to an error and null if the user declined to overwrite
     */
    private final Boolean saveDmf(TcProfileInfo dmfToSave, boolean possibleReplace) {
        // Each pass builds a new element and request from the current profile. The loop repeats
        // only after the user agrees to overwrite, with possibleReplace then set to true.
        while (true) {
            final ServerConnection sc = ServerConnection.getInstance();
            final TcProfileElement tmd = new TcProfileElement();
            tmd.setInfo(dmfToSave);

            SaveRequest req = new SaveRequest();
            SaveResult res = new SaveResult();
            req.setXml(tmd.formatElement());
            req.setOverwrite(possibleReplace);
            req.setCopyType(0);

            // The profile's current uid goes as the previous library.
            req.setPreviousLibrary(dmfToSave.getCommon().getUid());
            ServerResponse sr;
            // The save DMF request goes to "PRODUCT" with a 60 second timeout. A null response
            // means the send failed.
            if ((sr = sc.send(1, CoastRequestID.SAVE_DMF_REQUEST, "PRODUCT", req.toXml(true), 60000L)) == null) {
                logError("Error sending Save DMF request to the server: " + sc.getLastError());
                return Boolean.FALSE;
            }

            // Status 200 means saved, and 350 means a profile with that name exists. Both carry a
            // result whose XML updates the profile.
            if (sr.getStatus() == 200 || sr.getStatus() == 350) {
                if (!res.parse(sr.getData())) {
                    logError(res.getErrorMessage());
                    return Boolean.FALSE;
                }
                tmd.parseElement(res.getXml());
                // The server's common info replaces the local one, so a repeated pass sends the
                // values the server returned.
                dmfToSave.setCommon(tmd.getInfo().getCommon());

                if (sr.getStatus() == 350) {
                    final int whatToDo = JOptionPane.showConfirmDialog(this,
                            "DMF with the name '" + dmfToSave.getCommon().getName() + "' already exists, overwrite?", "DMF Exists", JOptionPane.YES_NO_OPTION);
                    // Yes sends the request again with overwrite allowed. No returns null so the
                    // caller can tell a refusal from a failure.
                    if (whatToDo == JOptionPane.YES_OPTION) {
                        possibleReplace = true;
                    } else {
                        return null;
                    }
                } else {
                    return Boolean.TRUE;
                }
            } else {
                final String err = sr.getMessage();
                // A "REPLACE" message leads to an overwrite question. Any other message is logged
                // and gives FALSE.
                if (sr.getMessage().equals("REPLACE")) {
                    final String name = dmfToSave.getCommon().getName();
                    final String msg;
                    // the warning depends on whether the new DMF has or may have sub flows
                    if (dmfToSave.getSubflows().length > 0 || "Y".equals(dmfToSave.getCommon().getMeta2())) {
                        msg = "Attempted to replace an existing DMF named '" + name + "'\nthat cannot have sub flows with one that can/does.\nAny DMFs that include the existing DMF as a subflow\nwill now fail.  Overwrite?";
                    } else {
                        msg = "Attempted to replace an existing DMF named '" + name + "'\nthat can have sub flows with one that cannot, overwrite?";
                    }
                    final int whatToDo = JOptionPane.showConfirmDialog(this, msg, "DMF Replace", JOptionPane.YES_NO_OPTION);
                    if (whatToDo == JOptionPane.YES_OPTION) {
                        possibleReplace = true;
                    } else {
                        return null;
                    }
                } else {
                    logError(err);
                    return Boolean.FALSE;
                }
            }
        }
    }

    /**
     * Writes the message to the client log with a "DC.error " prefix and also shows it in an error
     * dialog.
     */
    private final void logError(String err) {
        ClientLog.log("DC.error " + err);
        Dialogs.ShowErrorDialog(this, err);
    }
}
