/*
 * Shows an ordered list of DMF entries (P_DMF.Pair) and keeps assignment data beside it. That data
 * is assignmentInfo.mainflows plus one P_DMF.AData per mainflow, and both follow the list model's
 * order. New and edited entries come from TasInterface dialogs, which report back through
 * dmfUpdater into insertDmf or replaceDmf. validate(Map) turns the list into a P_DMF through
 * validateFields and stores it under varName. When TasServicesFactory supplies a ProfileEditor,
 * that editor's panel replaces the built-in widgets and most setters forward to it.
 * setSystemInterface must run before the add, library and edit actions can open dialogs. The
 * static Clipboard is shared by every pane, and static Validate and GenerateReport work directly
 * on the map without a pane.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.common.DropDownButton;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel and additional supporting classes for the DMF List pane
 *
 */
public class DmfPane extends JPanel implements ModelWidgetInterface, ActionListener
{
    /**
     * Protocol filter handed to openDmf when the user picks the lite entry from the add button's
     * menu, in place of protocolFilter.
     */
    private static final Collection<String> liteProtocols = Arrays.asList(new String[]{"lite"});

    /**
     * Menu labels for the add button. actionPerformed compares the action command with
     * addLabels[1] to decide whether the new DMF is lite, so the order of the two labels matters.
     */
    private static final String[] addLabels = {"New DMF", "New Lite DMF"};
    /**
     * Menu shown instead of addLabels when lite DMFs are not licensed or protocolFilter excludes
     * "lite".
     */
    private static final String[] newDmfLabels = {"New DMF"};

    /**
     * Data is copied from one DMF pane instance to another via this static variable.
     */
    public static P_DMF Clipboard;

    /**
     * Set by setSystemInterface. While it is null, openNewDmf and openSelectedDmf do nothing and
     * the library button throws. insertDmf calls it directly, so it must be set before any DMF is
     * inserted.
     */
    TasInterface tasInterface;
    private String varName;
    /**
     * Defaults to a fresh Attr until setAssignmentAttr replaces it. assignmentAttrSet records
     * whether that happened, and validateFields skips every assignment check when it did not.
     */
    private DmfAssignmentsDiag.Attr assignmentAttr = new DmfAssignmentsDiag.Attr();
    private final JCheckBox tftCheckBox = null;
    /**
     * When set and it reports that only one DMF per secondary is allowed, validateFields also
     * checks how many instances each context or service instance has.
     */
    private TftSettingsUpdater tftUpdater = null;
    private final TargetHostUpdater targetHostUpdater = null;
    /**
     * Notified before the assignments, traffic mix and profile dialogs open, and with command
     * "updatedmfinfo" after an insert that has subflow data or a replace that changed something.
     */
    private ActionListener refresher = null;

    private boolean editable = true;
    private boolean assignmentAttrSet;
    private Component dialogParent;
    /**
     * Parallel to dmfListModel: mainflows[i] and list.get(i).mainflow are meant to match the pair
     * at model index i. Several methods rebuild mainflows from the model and insert fresh AData
     * where the list has fallen out of step.
     */
    private DmfAssignmentsDiag.Info assignmentInfo = new DmfAssignmentsDiag.Info();
    /**
     * Filled only by showTrafficMix, so atLeastOneDmfUsesDns reports false until the traffic mix
     * dialog has loaded data at least once.
     */
    private DmfTrafficMixDiag.Info trafficMixInfo = new DmfTrafficMixDiag.Info();
    /**
     * Primary and secondary counts set through updateAssignmentSettings. validateFields uses them
     * to size the context token array, and openProfile uses them to check bearer counts.
     */
    private int numPrimary = 1;
    private int numSecondary = 0;
    private int numNodes = 1; // Number of Network Host nodes
    /**
     * Subscriber count from setNumberSubscribers. MN to MN assignments require it to be even, and
     * it is copied into the dialog attributes before each dialog opens.
     */
    private int numSubscribers = 1;
    /**
     * When false, validateFields resets every row's transport to "Any" in the output set.
     */
    private boolean supportDualStack = false;
    /**
     * When true, validateFields rejects the list if any DMF's traffic mix info reports DNS use.
     */
    private boolean dnsQueryEnabled = false;
    private boolean assignmentsDirty;

    /**
     * Upper bound on the list size. It is checked by updateDisplay, validateFields, openNewDmf and
     * openProfile, and changed only by setFilter and setAssignmentAttr, within 0..325.
     */
    int maxDmfs = 325;
    /**
     * Null means no protocol filter. In validateFields a null filter instead rejects the webauth,
     * oauth, oidc and "fb_" protocols.
     */
    Collection<String> protocolFilter;
    /**
     * Set to true by setSystemInterface when either license check passes; nothing in this class
     * sets it back to false.
     */
    private Boolean liteLicensed = false;

    /**
     * When non-null, its panel is the whole UI and the built-in list widgets are not added to the
     * pane.
     */
    private ProfileEditor profileEditor = null;

    /**
     * Defines the displayed order of mainflows; the index of an entry here is the index used by
     * dmfUpdater, assignmentInfo and the subflow arrays.
     */
    final DefaultListModel<P_DMF.Pair> dmfListModel = new DefaultListModel<>();

    /**
     * Callback given to every openDmf call. The dialog reports a brand-new DMF through addDmf, or
     * an edit of the entry at dmfIndex through updateDmf.
     */
    private final TasInterface.DmfUpdater dmfUpdater = new TasInterface.DmfUpdater()
    {
        @Override
        public void addDmf(P_DMF.Pair newDmf)
        {
            insertDmf(newDmf);
        }

        @Override
        public void updateDmf(int dmfIndex, P_DMF.Pair newDmf)
        {
            P_DMF.Pair currentDMF = null;

            // An index outside the model, such as the list size passed by openNewDmf, makes the
            // update behave as an insert.
            if (dmfIndex >= 0 && dmfIndex < dmfListModel.size())
            {
                currentDMF = dmfListModel.get(dmfIndex);
            }

            if (currentDMF == null)
            {
                insertDmf(newDmf);

            } else if (!newDmf.equals(currentDMF) || currentDMF.protocol != null && !currentDMF.protocol.equals(newDmf.protocol))
            {
                // Replaces the entry only if the pair differs or the protocol changed; an equal
                // pair with the same protocol leaves the list and assignments untouched.
                replaceDmf(dmfIndex, currentDMF, newDmf);
            }
        }
    };

    /**
     * Callback that decides whether validateFields enforces at most one DMF instance per secondary
     * context or auxiliary service instance.
     */
    public interface TftSettingsUpdater
    {
        boolean onlyOneDmfPerSecondaryAllowed();
    }

    /**
     * Callback that insertDmf can use to ask for more Network Host nodes when a lite DMF needs
     * several; it returns the number of hosts available afterwards.
     */
    public interface TargetHostUpdater
    {
        int provideEnoughHosts(int neededNumberOfHosts);
    }

    private final JButton openTemplateButton = new JButton();   // Folder icon
    private final JButton saveTemplateButton = new JButton();   // Save icon
    private final JLabel profileLabel = new JLabel();           // "Profile:" label
    final JButton libraryButton = new JButton();

    /**
     * Construct the DMF pane
     */
    public DmfPane(String uninitializedDmf)
    {
        // Field initializers have all run before this body, so assignmentsButton exists here. It
        // serves as the dialog owner until updateDisplay(P_DMF, String) finds an enclosing window.
        dialogParent = assignmentsButton;
        try
        {
            // Throwable is caught so that a failure to create the editor falls back to the
            // built-in UI below instead of aborting construction.
            this.profileEditor = TasServicesFactory.Instance().createDataProfileEditor();
        } catch (Throwable t)
        {
            System.out.println("Unable to create editor");
            t.printStackTrace();
        }

        try
        {
            // Only one of the two UIs is assembled: the built-in list and buttons, or the editor's
            // panel centred in the same BorderLayout.
            if (profileEditor == null)
            {
                buildUi();
            } else
            {
                this.setLayout(borderLayout);
                this.add(profileEditor.getJPanel(), BorderLayout.CENTER);
                profileEditor.setPropertyChangeOwner(this);
            }

            // Runs for both UIs; with an editor the built-in widgets it touches are never added to
            // the pane.
            applyInitialState();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Also pushes the flag to the profile editor, passing true for its propagate argument.
     */
    public final void setEditable(boolean editable)
    {
        this.editable = editable;
        updateDisplay();
        if (profileEditor != null)
        {
            profileEditor.setWidgetEnabled(editable, true);
        }
    }

    /**
     * Recomputes every button's enabled state from editable, the current selection and the list
     * size. The edit button needs only a selection, not editable, so read-only panes can still
     * open a DMF for viewing.
     */
    public final void updateDisplay()
    {
        this.setEnabled(editable);
        this.dmfsLabel.setEnabled(editable);
        this.dmfList.setEnabled(true);
        this.editButton.setEnabled(this.dmfList.getSelectedValue() != null);
        this.removeButton.setEnabled(editable && this.dmfList.getSelectedValue() != null);
        // Lite entries appear in the add menu only when licensed and either no filter is set or
        // the filter includes "lite".
        if (liteLicensed && (protocolFilter == null || protocolFilter.contains("lite")))
        {
            this.addButton.setMenuItems(addLabels);
        } else
        {
            this.addButton.setMenuItems(newDmfLabels);
        }
        // Add and library are disabled once the list reaches maxDmfs; for example, with maxDmfs 10
        // and 10 entries both are off.
        this.addButton.setEnabled(editable && this.dmfListModel.getSize() < maxDmfs);
        this.libraryButton.setEnabled(editable && this.dmfListModel.getSize() < maxDmfs);
        this.assignmentsButton.setEnabled(editable && this.dmfListModel.getSize() > 0);
        // The assignments button stays hidden until setAssignmentAttr has run with showAssignments
        // set.
        this.assignmentsButton.setVisible(assignmentAttrSet && assignmentAttr.showAssignments);
        this.trafficMixButton.setEnabled(this.dmfListModel.getSize() > 0);
        this.openTemplateButton.setEnabled(editable);
        this.copyButton.setEnabled(this.dmfListModel.getSize() > 0);
        this.pasteButton.setEnabled(editable);
        this.saveTemplateButton.setEnabled(editable && this.dmfListModel.getSize() > 0);
        // Collects the model's entries into a list so P_DMF.SupportsHttpStats can decide whether
        // any DMF offers HTTP stats; the checkbox is enabled only if it is visible, the pane is
        // editable and that check passes.
        boolean hasHttp = P_DMF.SupportsHttpStats(IntStream.range(0, dmfListModel.size()).mapToObj(dmfListModel::getElementAt).collect(Collectors.toList()));
        this.httpStatsCheckBox.setEnabled(this.httpStatsCheckBox.isVisible() && editable && hasHttp);
    }

    /**
     * Re-populate the panel data
     *
     * @param newDmfSet the data to populate the panel at
     * @param varName   the variable name for the panel that appears in the output XML
     */
    public final void updateDisplay(P_DMF newDmfSet, String varName)
    {
        // Loads a whole DMF set: it replaces the list model and rebuilds assignmentInfo from
        // newDmfSet's list and aData.
        this.varName = varName;
        if (profileEditor != null)
        {
            profileEditor.updateDisplay(newDmfSet, this.varName);
        }

        // Walks up the parent chain to the first frame, internal frame or window and uses it as
        // the owner for the assignment and traffic mix dialogs; with no such ancestor the previous
        // owner is kept.
        for (Component c = this.getParent(); c != null; c = c.getParent())
        {
            if (c instanceof JFrame || c instanceof JInternalFrame || c instanceof Window)
            {
                dialogParent = c;
                break;
            }
        }

        // Kept so the DmfList property change below fires only when the entry count changed.
        int oldSize = this.dmfListModel.getSize();
        this.dmfListModel.clear();

        for (int i = 0; i < newDmfSet.list.length; ++i)
        {
            this.dmfListModel.addElement(newDmfSet.list[i]);
        }

        // mainflows gets a new array holding the same Pair references as newDmfSet.list, and list
        // is refilled with the same AData objects, so later edits to them are visible through
        // newDmfSet too.
        assignmentInfo.mainflows = new P_DMF.Pair[newDmfSet.list.length];
        assignmentInfo.list.clear();
        System.arraycopy(newDmfSet.list, 0, assignmentInfo.mainflows, 0, newDmfSet.list.length);

        for (int i = 0; i < newDmfSet.aData.length; ++i)
        {
            assignmentInfo.list.add(newDmfSet.aData[i]);
        }

        // A null httpStats leaves the checkbox in its current state.
        if (newDmfSet.httpStats != null)
        {
            httpStatsCheckBox.setSelected(newDmfSet.httpStats);
        }

        // Listeners hear only size changes; for example, swapping three DMFs for three different
        // ones fires no event.
        if (oldSize != this.dmfListModel.getSize())
        {

            this.firePropertyChange("DmfList", oldSize, this.dmfListModel.getSize());

        }

        this.updateDisplay();
    }

    /**
     * Returns each entry's toString in display order, or the editor's answer when an editor is in
     * use.
     */
    public final String[] getDmfs()
    {
        if (profileEditor == null)
        {
            String[] dmfs = new String[dmfListModel.getSize()];
            for (int i = 0; i < dmfs.length; i++)
            {
                dmfs[i] = dmfListModel.getElementAt(i).toString();
            }
            return dmfs;
        } else
        {
            return profileEditor.getDmfs();
        }
    }

    /**
     * Protocols in display order, parallel to getDmfs; entries with no protocol come back as null.
     */
    public final String[] getProtocols()
    {
        if (profileEditor == null)
        {
            String[] protocols = new String[dmfListModel.getSize()];
            for (int i = 0; i < protocols.length; i++)
            {
                protocols[i] = dmfListModel.getElementAt(i).protocol;
            }
            return protocols;
        } else
        {
            return profileEditor.getProtocols();
        }
    }

    /**
     * Reads the mix info cached by the last showTrafficMix call, not the current list.
     */
    public final boolean atLeastOneDmfUsesDns()
    {
        for (MixInfo tmi : trafficMixInfo.mixInfo)
        {
            if (tmi.hasDns)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Lookup goes through DefaultListModel.contains, so duplicates are judged by Pair.equals.
     */
    private final boolean containsDmf(Object dmf)
    {
        return this.dmfListModel.contains(dmf);
    }

    /**
     * Starting widget states: nothing is selected yet, so edit and remove are off, and add and
     * library are compared against 325, the same ceiling maxDmfs starts with.
     */
    private final void applyInitialState()
    {
        this.setEnabled(editable);
        this.dmfsLabel.setEnabled(editable);
        this.dmfList.setEnabled(true);
        this.dmfList.setBackground(Color.white);
        this.editButton.setEnabled(false);
        this.removeButton.setEnabled(false);
        this.addButton.setEnabled(editable && this.dmfListModel.getSize() < 325);
        this.libraryButton.setEnabled(editable && this.dmfListModel.getSize() < 325);
    }

    /**
     * Used if alternative UI is not used
     */
    private void buildUi() throws Exception
    {
        // One-pixel margins shared by the icon buttons.
        Insets ins = new Insets(1, 1, 1, 1);

        StyleUtil.Apply(addButton);
        this.addButton.setMargin(ins);
        this.addButton.setToolTipText("Add a new DMF");
        // The drop-down delivers menu choices to actionPerformed, which tells the lite choice
        // apart by its action command.
        this.addButton.addMenuActionListener(this);

        StyleUtil.Apply(libraryButton);
        this.libraryButton.setMargin(ins);
        this.libraryButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Open_Icon.png")));
        this.libraryButton.setToolTipText("Add existing DMF from library");
        this.libraryButton.addActionListener(this);

        this.editButton.setEnabled(false);
        StyleUtil.Apply(editButton);
        this.editButton.setMargin(ins);
        this.editButton.setIcon(new ImageIcon(getClass().getResource("/modify.gif")));
        this.editButton.setToolTipText("Edit the selected DMF (or just double-click on the DMF)");
        this.editButton.addActionListener(this);

        this.removeButton.setEnabled(false);
        StyleUtil.Apply(removeButton);
        this.removeButton.setMargin(ins);
        this.removeButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Remove_Icon.png")));
        this.removeButton.setToolTipText("Remove the selected DMF(s) from the test case");
        this.removeButton.addActionListener(this);

        this.profileLabel.setFont(StyleUtil.BOLD_FONT);
        this.profileLabel.setText("    Profile: ");

        // The west strut goes into the button row and the east strut into eastPanel.
        westSpacer = Box.createHorizontalStrut(5);
        eastSpacer = Box.createHorizontalStrut(5);

        this.setLayout(borderLayout);

        this.setFont(StyleUtil.MAIN_FONT);
        // Gives the east side a fixed 10-pixel width and the south side a 10-pixel height around
        // the list.
        this.eastPanel.setPreferredSize(new Dimension(10, 50));
        this.eastPanel.setLayout(new BoxLayout(this.eastPanel, BoxLayout.X_AXIS));
        this.buttonPanel.setLayout(buttonLayout);
        this.buttonLayout.setVgap(1);
        this.buttonLayout.setHgap(1);
        this.dmfsLabel.setFont(StyleUtil.BOLD_FONT);
        this.dmfsLabel.setText("DMFs: ");
        this.southPanel.setPreferredSize(new Dimension(200, 10));
        this.dmfList.setModel(dmfListModel);
        // Multiple selection lets removeSelectedDmfs delete several entries at once, while the
        // selection listener below allows editing only with exactly one selected.
        this.dmfList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.dmfList.setFont(StyleUtil.MAIN_FONT);

        StyleUtil.Apply(assignmentsButton);
        this.assignmentsButton.setMaximumSize(new Dimension(241, 22));
        this.assignmentsButton.setText("Instances and Assignments...");
        this.assignmentsButton.setToolTipText("View/edit the DMF instances and assignments");
        this.assignmentsButton.addActionListener(this);

        StyleUtil.Apply(trafficMixButton);
        this.trafficMixButton.setMaximumSize(new Dimension(161, 22));
        this.trafficMixButton.setToolTipText("Traffic Rates/Mix...");
        this.trafficMixButton.setMargin(ins);
        this.trafficMixButton.setText("Traffic Mix...");
        this.trafficMixButton.setIcon(new ImageIcon(getClass().getResource("/16x16__DataMixer_Icon.png")));
        this.trafficMixButton.addActionListener(this);

        StyleUtil.Apply(copyButton);
        this.copyButton.setMargin(ins);
        this.copyButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Copy_Icon.png")));
        this.copyButton.setToolTipText("Copy entire DMF profile to the clipboard");
        this.copyButton.addActionListener(this);

        StyleUtil.Apply(pasteButton);
        this.pasteButton.setMargin(ins);
        this.pasteButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Paste_Icon.png")));
        this.pasteButton.setToolTipText("Replace with DMF profile from the clipboard");
        this.pasteButton.addActionListener(this);

        StyleUtil.Apply(openTemplateButton);
        this.openTemplateButton.setMargin(ins);
        this.openTemplateButton.setIcon(new ImageIcon(getClass().getResource("/16x16__Open_Icon.png")));
        this.openTemplateButton.setToolTipText("Open DMF Profile Template from library");
        this.openTemplateButton.addActionListener(this);

        StyleUtil.Apply(saveTemplateButton);
        this.saveTemplateButton.setMargin(ins);
        this.saveTemplateButton.setIcon(new ImageIcon(getClass().getResource("/16x16__SaveAs_Icon.png")));
        this.saveTemplateButton.setToolTipText("Save as DMF Profile Template");
        this.saveTemplateButton.addActionListener(this);

        StyleUtil.ApplyIconBtn(addButton, openTemplateButton, libraryButton, removeButton, editButton, copyButton, saveTemplateButton, pasteButton, trafficMixButton);

        // The checkbox starts disabled; updateDisplay enables it once the list holds an
        // HTTP-capable DMF.
        StyleUtil.Apply(httpStatsCheckBox);
        this.httpStatsCheckBox.setToolTipText(Strings.InBoldHtml("Toggle HTTP specific measurements"));
        this.httpStatsCheckBox.addActionListener(this);
        this.httpStatsCheckBox.setEnabled(false);

        // The profile, copy/paste, assignment and mix controls start hidden; setAssignmentAttr
        // shows them according to its attribute flags.
        this.assignmentsButton.setVisible(false);
        this.trafficMixButton.setVisible(false);
        this.copyButton.setVisible(false);
        this.pasteButton.setVisible(false);
        this.openTemplateButton.setVisible(false);
        this.saveTemplateButton.setVisible(false);
        this.profileLabel.setVisible(false);

        // Assembles the pane: label, buttons and checkbox in one left-aligned row at the top, the
        // scrolling list in the centre, and spacer panels east and south.
        this.listScroll.getViewport().add(this.dmfList);
        this.eastPanel.add(this.eastSpacer, null);
        this.buttonPanel.add(this.dmfsLabel, null);
        this.buttonPanel.add(this.addButton);
        this.buttonPanel.add(this.libraryButton);
        this.buttonPanel.add(this.editButton);
        this.buttonPanel.add(this.removeButton);
        this.buttonPanel.add(this.profileLabel);
        this.buttonPanel.add(westSpacer);
        this.buttonPanel.add(this.openTemplateButton);
        this.buttonPanel.add(this.saveTemplateButton);
        this.buttonPanel.add(this.copyButton);
        this.buttonPanel.add(this.pasteButton);
        this.buttonPanel.add(assignmentsButton);
        this.buttonPanel.add(trafficMixButton);
        this.buttonPanel.add(Box.createHorizontalStrut(10));
        this.buttonPanel.add(this.httpStatsCheckBox);
        this.add(buttonPanel, BorderLayout.NORTH);
        this.add(listScroll, BorderLayout.CENTER);
        this.add(eastPanel, BorderLayout.EAST);
        this.add(southPanel, BorderLayout.SOUTH);

        // Keeps edit and remove in step with the selection: edit needs exactly one entry, and
        // remove needs editable plus at least one.
        dmfList.addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                final boolean hasSelection = 0 <= dmfList.getSelectedIndex();
                editButton.setEnabled(dmfList.getSelectedIndices().length == 1);
                removeButton.setEnabled(editable && hasSelection);
            }
        });

        // Double-clicking opens the selected DMF only when the edit button is enabled, which means
        // a single selection.
        dmfList.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && editButton.isEnabled())
                {
                    openSelectedDmf();
                }
            }
        });
    }

    @Override
    public String validate(Map simuHash)
    {
        if (!isEnabled())
        {
            return null;
        }
        String err;
        // A one-element array serves as an out-parameter that validateFields fills on success.
        P_DMF[] dmfSetOut = new P_DMF[1];
        if (profileEditor != null)
        {
            if ((err = profileEditor.validateFields(dmfSetOut)) != null)
            {
                return this.getName() + ": " + err;
            }
        } else
        {
            if ((err = this.validateFields(dmfSetOut)) != null)
            {
                // Scrolls the top-left area of the pane into view so the user sees the list when
                // the error is shown.
                scrollRectToVisible(new Rectangle(0, 0, 50, 150));
                return this.getName() + ": " + err;
            }

            // The HTTP stats flag is written only when the checkbox is visible and enabled;
            // otherwise the set keeps the value it was built with.
            if (httpStatsCheckBox.isVisible() && httpStatsCheckBox.isEnabled())
            {
                if (httpStatsCheckBox.isSelected())
                {
                    dmfSetOut[0].httpStats = true;
                } else
                {
                    dmfSetOut[0].httpStats = false;
                }
            }
        }

        simuHash.put(this.varName, dmfSetOut[0]);

        return null;  // Success!
    }

    /**
     * Handle button actions
     *
     * @param ev the button action event
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // Dispatches on the event source's identity; each button was registered with this pane as
        // its listener in buildUi.
        Object src;
        if ((src = ev.getSource()) == this.addButton)
        {
            // Menu action commands carry the item label, so matching addLabels[1] selects the lite
            // dialog.
            if (addLabels[1].equals(ev.getActionCommand()))
            {
                openNewDmf(true);
            } else
            {
                openNewDmf(false);
            }

        } else if (src == libraryButton)
        {
            // The library picker runs later on the event thread through invokeLater; the wait
            // cursor shows meanwhile.
            final DmfPane instance = this;

            if (tasInterface == null)
            {
                throw new NullPointerException("DMFPane was not initialized with TAS Interface");
            }

            instance.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            SwingUtilities.invokeLater(new DmfLibraryPicker(instance));

            if (instance.dmfListModel.getSize() >= instance.maxDmfs)
            {
                instance.addButton.setEnabled(false);
                instance.libraryButton.setEnabled(false);
            }

        } else if (src == this.editButton)
        {
            openSelectedDmf();

        } else if (src == this.removeButton)
        {
            removeSelectedDmfs();

        } else if (src == this.assignmentsButton)
        {
            this.jBtnAssignments_actionPerformed(ev);

        } else if (src == this.trafficMixButton)
        {
            showTrafficMix(ev);

        } else if (src == this.copyButton)
        {
            // Copy needs a non-empty list and paste needs editable, so both buttons are refreshed
            // after the action.
            copyToClipboard();
            copyButton.setEnabled(dmfListModel.getSize() > 0);
            pasteButton.setEnabled(editable);

        } else if (src == this.pasteButton)
        {
            pasteFromClipboard();
            copyButton.setEnabled(dmfListModel.getSize() > 0);
            pasteButton.setEnabled(editable);

        } else if (src == this.openTemplateButton)
        {
            openProfile(ev);
        } else if (src == this.saveTemplateButton)
        {
            saveProfile();
        }
    }

    /**
     * Copies only a list that passes validateFields. On failure it shows the message and leaves
     * Clipboard unchanged; on success Clipboard holds the very P_DMF that validateFields built.
     */
    public void copyToClipboard()
    {
        System.out.println("DP.copyToClipboard");

        String err;
        P_DMF[] dmfSetOut = new P_DMF[1];

        if ((err = this.validateFields(dmfSetOut)) != null)
        {
            scrollRectToVisible(new Rectangle(0, 0, 50, 150));
            JOptionPane.showMessageDialog(this, this.getName() + ": " + err);
        } else
        {
            Clipboard = dmfSetOut[0];
        }
    }

    /**
     * Loads the shared Clipboard object through updateDisplay, so this pane and the Clipboard then
     * share the same Pair and AData objects.
     */
    public void pasteFromClipboard()
    {
        System.out.println("DP.pasteFromClipboard: " + Clipboard);

        if (Clipboard != null)
        {
            this.updateDisplay(Clipboard, this.varName);
            assignmentsButton.setEnabled(editable && dmfListModel.size() > 0);
            trafficMixButton.setEnabled(editable && dmfListModel.size() > 0);
            copyButton.setEnabled(dmfListModel.getSize() > 0);
            pasteButton.setEnabled(editable);
            saveTemplateButton.setEnabled(editable && dmfListModel.getSize() > 0);
        }
    }

    /**
     * Lets the refresher run first, then asks the factory for a saved profile template; a null
     * result means nothing was chosen and the pane is left untouched.
     */
    public void openProfile(ActionEvent ev)
    {
        if (refresher != null)
        {
            refresher.actionPerformed(ev);
        }
        P_DMF dmfSet;
        if ((dmfSet = TasServicesFactory.Instance().openDmfProfile(this)) != null)
        {
            // Each DMF with a protocol must appear in allowedProtocols. The first one that does
            // not aborts the load with an error, and DMFs with no protocol are not checked.
            if (assignmentAttr.allowedProtocols != null)
            {
                for (P_DMF.Pair p : dmfSet.list)
                {
                    if (p.protocol != null)
                    {
                        boolean foundIt = false;
                        for (String allowedProtocol : assignmentAttr.allowedProtocols)
                        {
                            if (allowedProtocol.equals(p.protocol))
                            {
                                foundIt = true;
                                break;
                            }
                        }
                        if (!foundIt)
                        {
                            scrollRectToVisible(new Rectangle(0, 0, 50, 150));
                            showErrorDialog("The selected DMF Profile Template contains DMF(s) for protocols not supported by this test case.", this);
                            return;
                        }
                    }
                }
            }

            // A template with more DMFs than maxDmfs is rejected outright; for example, 12 DMFs
            // against a limit of 10.
            if (maxDmfs < dmfSet.list.length)
            {
                showErrorDialog("The selected DMF Profile Template contains more DMFs than allowed for this test case.", this);
                return;
            } else if (assignmentAttr.showAssignments)
            {
                // warn user if primary/secondaries, nodes in profile don't match the local assignments configuration
                int nodes = 1;
                // Node and bearer counts are one past the largest index used in any row, starting
                // from 1. For example, rows with nodes 0 and 2 and contexts 0 and 1 give 3 nodes
                // and 2 bearers.
                int bearers = 1;

                for (P_DMF.AData ad : dmfSet.aData)
                {
                    for (P_DMF.Row r : ad.rows)
                    {
                        if (r.node >= nodes)
                        {
                            nodes = r.node + 1; // profile number of nodes
                        }
                        if (r.context >= bearers)
                        {
                            bearers = r.context + 1; // profile number of Contexts
                        }
                    }
                }

                String label = "bearers";
                // Allowed bearers depend on the assignment type. With numPrimary 2 and
                // numSecondary 3, types 1 and 4 allow 2+3 = 5, type 0 allows 2+2*3 = 8, and any
                // other type allows 2.
                int bearerMax = numPrimary;
                if (assignmentAttr.type == 1 || assignmentAttr.type == 4)
                {
                    label = "service instances";
                    bearerMax += numSecondary;
                } else if (assignmentAttr.type == 0)
                {
                    label = "contexts";
                    bearerMax += numPrimary * numSecondary;
                }
                StringBuilder sb = new StringBuilder();
                if (numNodes < nodes)
                {
                    sb.append("\nNumber of nodes in profile: " + nodes);
                }
                if (bearerMax < bearers)
                {
                    sb.append("\nNumber of " + label + " in profile: " + bearers);
                }
                // A mismatch only warns the user; the template is still loaded by the
                // updateDisplay call below.
                if (sb.length() > 0)
                {
                    scrollRectToVisible(new Rectangle(0, 0, 50, 150));
                    showErrorDialog("The DMF Profile Template expects more nodes and contexts/bearers." + sb.toString(), this);
                }
            } else
            {
                // When assignments are not shown, every row is reset to node 0, context 0, client
                // port 0 and role 0 with no port override, so no hidden assignment data is carried
                // over from the template.
                for (P_DMF.AData ad : dmfSet.aData)
                {
                    for (P_DMF.Row r : ad.rows)
                    {
                        r.node = r.context = r.clientPort = 0;
                        r.overridePort = false;
                        r.role = 0;
                    }
                }
            }
            updateDisplay(dmfSet, varName);
        }
    }

    /**
     * Saves only a list that passes validateFields, showing the error otherwise; the factory
     * receives the validated set.
     */
    public void saveProfile()
    {
        String err;
        P_DMF[] dmfSetOut = new P_DMF[1];
        if ((err = this.validateFields(dmfSetOut)) != null)
        {
            scrollRectToVisible(new Rectangle(0, 0, 50, 150));
            showErrorDialog(this.getName() + ": " + err, this);
        } else
        {
            TasServicesFactory.Instance().saveDmfProfile(dmfSetOut[0], this);
        }
    }

    /**
     * Update the panel display with the data at simuHash
     *
     * @param simuHash the map containing the data to display
     */
    @Override
    public void set(Map simuHash)
    {
        // A missing or unreadable entry under varName loads an empty set, which clears the list
        // and the assignment data.
        P_DMF dmfSet = DataUtil.GetP_DMF(simuHash.get(this.varName));
        if (dmfSet != null)
        {
            this.updateDisplay(dmfSet, this.varName);
        } else
        {
            this.updateDisplay(new P_DMF(new P_DMF.Pair[0]), this.varName);
        }
    }

    /**
     * Shorthand for the full overload with dual stack and DNS query both turned off.
     */
    public final void updateAssignmentSettings(int np, int ns, int nnh)
    {
        updateAssignmentSettings(np, ns, nnh, false);
    }

    /**
     * Shorthand for the full overload with DNS query turned off.
     */
    public final void updateAssignmentSettings(int np, int ns, int nnh, boolean supportDualStack)
    {
        updateAssignmentSettings(np, ns, nnh, supportDualStack, false);
    }

    /**
     * Update the bearer/Ue/node parameter counts
     */
    public final void updateAssignmentSettings(int np, int ns, int nnh, boolean supportDualStack, boolean enableDns)
    {
        // Stores the new counts and flags, then forwards the same values to the profile editor if
        // one is in use.
        if (np != this.numPrimary)
        {
            this.numPrimary = np;
        }
        if (this.numSecondary != ns)
        {
            this.numSecondary = ns;
        }
        if (this.numNodes != nnh)
        {
            this.numNodes = nnh;
        }
        if (this.supportDualStack != supportDualStack)
        {
            this.supportDualStack = supportDualStack;
        }
        if (this.dnsQueryEnabled != enableDns)
        {
            this.dnsQueryEnabled = enableDns;
        }
        if (profileEditor != null)
        {
            profileEditor.updateSettings(np, ns, nnh, supportDualStack, enableDns);
        }
    }

    /**
     * Stored for the MN to MN even-count check and for the dialogs, then forwarded to the editor.
     */
    public void setNumberSubscribers(int numSubscribers)
    {
        this.numSubscribers = numSubscribers;
        if (profileEditor != null)
        {
            profileEditor.setNumberSubscribers(numSubscribers);
        }
    }

    /**
     * @return	null on success OR an error message
     */
    public final String validateFields(P_DMF[] dmfSetOut)
    {
        // A disabled pane passes without writing to dmfSetOut; callers reached through validate
        // never get here in that state.
        if (!isEnabled())
        {
            return null;
        }
        int count;
        // The list must hold between 1 and maxDmfs entries; with maxDmfs 10, both 0 and 11 entries
        // are errors.
        if ((count = dmfListModel.getSize()) <= 0)
        {
            return "At least one DMF must be included/selected";
        } else if (count > maxDmfs)
        {
            assignmentsButton.requestFocus();
            return "Too many DMFs selected to run, up to " + maxDmfs + " allowed";
        }
        // Validate each DMF
        P_DMF.Pair dmfPairsSelected[] = new P_DMF.Pair[count];
        for (int i = 0; i < dmfPairsSelected.length; ++i)
        {
            dmfPairsSelected[i] = dmfListModel.getElementAt(i);

            // DMFs without a protocol skip this check. With a filter the protocol must match one
            // entry exactly, and the failing DMF is selected so the user can see it.
            if (dmfPairsSelected[i].protocol != null)
            {
                if (protocolFilter != null)
                {
                    boolean match = false;
                    for (String protocol : protocolFilter)
                    {
                        if (protocol.equals(dmfPairsSelected[i].protocol))
                        {
                            match = true;
                            break;
                        }
                    }
                    if (!match)
                    {
                        dmfList.requestFocus();
                        dmfList.setSelectedIndex(i);
                        return "DMF " + dmfListModel.getElementAt(i).toString() + ", protocol " + dmfPairsSelected[i].protocol + " not supported in this test case";
                    }
                } else if ("webauth".equals(dmfPairsSelected[i].protocol) || "oauth".equals(dmfPairsSelected[i].protocol) || "oidc".equals(dmfPairsSelected[i].protocol) || dmfPairsSelected[i].protocol.startsWith("fb_"))
                {
                    return "DMF " + dmfPairsSelected[i].toString() + ", protocol " + dmfPairsSelected[i].protocol + " not supported";
                }
            }
        }

        // With DNS query enabled, the mix info for each DMF is fetched by library and name; any
        // DMF with DNS fails, and a null answer lets the check pass.
        if (dnsQueryEnabled)
        {

            List<DmfKey> keys = new ArrayList<>();
            for (P_DMF.Pair pair : dmfPairsSelected)
            {
                DmfKey k = new DmfKey(pair.library, pair.name);
                keys.add(k);
            }

            List<MixInfo> list = TasServicesFactory.Instance().getDmfTrafficMixInfo(keys);
            if (list != null)
            {
                for (MixInfo tmi : list)
                {
                    if (tmi.hasDns)
                    {
                        return "The test case is setup for Local Network Host and one or more DMFs are using DNS Query,\n" + "use Remote Network Host to use DNS Query in DMFs";
                    }
                }
            }
        }

        // Without assignment attributes the output holds just the DMF pairs, with no assignment
        // data.
        if (!assignmentAttrSet)
        {
            dmfSetOut[0] = new P_DMF(dmfPairsSelected);
            return null;
        }

        // The assignment data must cover every DMF: the mainflow count must equal the list size
        // and the AData list must be at least as long.
        if (dmfPairsSelected.length != assignmentInfo.mainflows.length || dmfPairsSelected.length > assignmentInfo.list.size())
        {
            assignmentsButton.requestFocus();
            return "DMF Assignment Data is not valid";
        }

        P_DMF[] subflowsDataSets = null;
        if (tasInterface != null)
        {
            // Subflows come back as one P_DMF per mainflow, in list order; a null answer means the
            // selection can't be checked.
            if ((subflowsDataSets = tasInterface.getSubflows(new P_DMF(dmfPairsSelected))) == null)
            {
                assignmentsButton.requestFocus();
                return "DMF Assignment Data is not valid";
            }
            // When the only allowed protocol is "rtp", a DMF with any subflow is rejected and its
            // index is selected in the list.
            if (protocolFilter != null && protocolFilter.size() == 1 && subflowsDataSets != null)
            {
                if (protocolFilter.iterator().hasNext() && "rtp".equals(protocolFilter.iterator().next()))
                {
                    for (int i = 0; i < subflowsDataSets.length; ++i)
                    {
                        if (subflowsDataSets[i].list.length > 0)
                        {
                            dmfList.requestFocus();
                            dmfList.setSelectedIndex(i);
                            return "DMF has a subflow, subflows not supported for VoLTE-RTP DMFs";
                        }
                    }
                }
            }
        }

        // One token per primary plus one per primary-secondary pair; numPrimary 2 and numSecondary
        // 3 give 2+6 = 8. Type 6 always uses 3 tokens.
        int numTokens = numPrimary + (numPrimary * numSecondary);
        if (assignmentAttr.type == 6)
        {
            numTokens = 3;
        }

        // usedTokens counts rows per context, usedNn marks Network Host nodes that have at least
        // one row, and numUe2UeInstances counts rows on node -1.
        final int[] usedTokens = new int[numTokens];
        final boolean[] usedNn = new boolean[numNodes];
        int numUe2UeInstances = 0;

        P_DMF.AData list[] = new P_DMF.AData[assignmentInfo.list.size()];
        for (int i = 0, j; i < list.length; ++i)
        {
            // Each output entry is a new AData built from the assignment entry, with mixType and
            // rate copied across explicitly.
            list[i] = new P_DMF.AData(assignmentInfo.list.get(i));
            list[i].mixType = assignmentInfo.list.get(i).mixType;
            list[i].rate = assignmentInfo.list.get(i).rate;

            P_DMF.Row[] row = list[i].rows;

            for (j = 0; j < row.length; ++j)
            {
                // A context index outside 0..numTokens-1 fails; with 8 tokens, context 8 is
                // invalid.
                if (row[j].context < 0 || row[j].context >= usedTokens.length)
                {
                    return "Invalid Context Selection in DMF Assignments";
                }
                ++usedTokens[row[j].context];

                // Node -1 (MN to MN) is allowed only when the attributes permit it and either
                // there are no Network Host nodes or both kinds may be mixed; otherwise nodes must
                // lie in 0..numNodes-1.
                int min = 0;
                if (assignmentAttr.allowUe2Ue && (this.numNodes == 0 || assignmentAttr.allowBothUeAndNh))
                {
                    min = -1;	// -1 for UE-to-UE
                }
                if (row[j].node < min || row[j].node >= this.numNodes)
                {
                    return "Invalid Node Selection in DMF Assignments";
                }
                // Real nodes are marked used. Each MN to MN row counts against maxUe2UeInstances
                // and must use a protocol from allowedUe2UeProtos, compared case-insensitively.
                if (row[j].node >= 0)
                {
                    usedNn[row[j].node] = true;
                } else if (row[j].node == -1)
                {
                    ++numUe2UeInstances;
                    if (numUe2UeInstances > assignmentAttr.maxUe2UeInstances)
                    {
                        return "Invalid Node Selection in DMF Assignments, only " + assignmentAttr.maxUe2UeInstances + " MN to MN allowed";
                    }
                    // If the assignment's mainflow has no protocol, the protocol comes from the
                    // equal pair in the current list; when none is found the protocol check is
                    // skipped.
                    String protocol = assignmentInfo.list.get(i).mainflow.protocol;
                    if (protocol == null)
                    {
                        for (int k = 0; k < dmfPairsSelected.length; ++k)
                        {
                            if (dmfPairsSelected[k].equals(assignmentInfo.list.get(i).mainflow))
                            {
                                protocol = dmfPairsSelected[k].protocol;
                                break;
                            }
                        }
                    }
                    if (protocol != null)
                    {
                        boolean supported = false;

                        for (String p : assignmentAttr.allowedUe2UeProtos)
                        {
                            if (p.equalsIgnoreCase(protocol))
                            {
                                supported = true;
                                break;
                            }
                        }
                        if (!supported)
                        {
                            return "Invalid Protocol for MN to MN DMF";
                        }
                    }
                    // MN to MN pairs subscribers, so an odd count such as 5 is rejected.
                    if (numSubscribers % 2 != 0)
                    {
                        return "There must an even number of subscribers when using MN to MN DMF";
                    }
                }
            }

            // Only the first entries line up with mainflows. Each needs subflow data and exactly
            // one row per flow, for example 3 rows for a DMF with 2 subflows.
            if (i < dmfPairsSelected.length)
            {
                if (subflowsDataSets[i] == null || subflowsDataSets[i].list == null)
                {
                    removeButton.requestFocus();
                    return "DMF " + dmfPairsSelected[i] + " no longer exists or is invalid";
                }
                if (row.length != subflowsDataSets[i].list.length + 1)
                {
                    assignmentsButton.requestFocus();
                    return "DMF Assignment Data needs to be updated (# of subflow DMFs changed)";
                }
            }
        }

        // Every Network Host node from 0 to numNodes-1 must host at least one DMF instance; with 3
        // nodes and rows only on nodes 0 and 2, this fails.
        for (int i = 0; i < usedNn.length; ++i)
        {
            if (!usedNn[i])
            {
                assignmentsButton.requestFocus();
                return "One or more Network Host nodes are not associated with DMF instances,\n" + "either reduce the number of nodes or assign a DMF to each of them";
            }
        }

        // Applies only when the TFT callback reports one DMF per secondary. Every context needs an
        // instance whenever there are secondaries, and non-primary slots may hold at most one.
        if (tftUpdater != null && tftUpdater.onlyOneDmfPerSecondaryAllowed())
        {

            String temp = "Service Instance";
            String temp2 = "Auxiliary ";

            // Type 0 words the messages with context and secondary; other types use service
            // instance and auxiliary.
            if (assignmentAttr.type == 0)
            {
                temp = "Context";
                temp2 = "Secondary ";
            }

            // Slots come in groups of 1+numSecondary, with the primary first. With numSecondary 2,
            // slots 0, 3 and 6 are primaries, and 1, 2, 4, 5, 7 and 8 may each have only one
            // instance.
            for (int i = 0; i < usedTokens.length; ++i)
            {
                if (usedTokens[i] == 0 && numSecondary != 0)
                {
                    return "\nManual TFT Configuration (including Starting Dest Port) is required\n" + "because one or more " + temp + "s do not have a DMF instance assigned\n";
                } else if (i > 0 && i % (1 + numSecondary) != 0 && usedTokens[i] > 1)
                {
                    if (tftCheckBox != null)
                    {
                        tftCheckBox.requestFocus();
                    }
                    return "\nManual TFT Configuration (including Starting Dest Port)\n" + "is required because there is more than one DMF instance on\n" + "a single " + temp2 + temp;
                }
            }
        }

        // If Dual Stack is NOT supported, transport types revert to "Any"
		if (!this.supportDualStack)
        {
            for (P_DMF.AData ed : list)
            {
                for (P_DMF.Row r : ed.rows)
                {
                    if (!"Any".equals(r.transport))
                    {
                        r.transport = "Any";
                    }
                }
            }
        }

        // Success packs the validated pairs with the rebuilt assignment list; transports have
        // already been reset when dual stack is off.
        dmfSetOut[0] = new P_DMF(dmfPairsSelected, list);

        return null;
    }

    /**
     * Adds a DMF unless it is null or already present. It first fetches the DMF's subflows and
     * adds only when that data exists; otherwise it shows an error and the list is unchanged.
     */
    final void insertDmf(P_DMF.Pair newDmf)
    {
        if (newDmf != null && !containsDmf(newDmf))
        {
            int oldSize = dmfListModel.getSize();
            P_DMF[] subflowsDataSets;
            if ((subflowsDataSets = tasInterface.getSubflows(new P_DMF(new P_DMF.Pair[]
            {
                newDmf
            }))) != null && subflowsDataSets[0] != null)
            {
                dmfListModel.addElement(newDmf);

                // One row for the mainflow plus one per subflow; a DMF with 2 subflows gets 3
                // rows.
                int rows = 1;
                P_DMF.Pair[] subdmfs = new P_DMF.Pair[0];
                if (subflowsDataSets[0].list != null)
                {
                    subdmfs = subflowsDataSets[0].list;
                    rows += subflowsDataSets[0].list.length;

                    if (refresher != null)
                    {
                        refresher.actionPerformed(new ActionEvent(this, 0, "updatedmfinfo"));
                    }

                    // Starts from the current node count. If the lite DMF needs more than one
                    // host, the TargetHostUpdater may raise it; if it is still short, a warning is
                    // shown but the DMF stays added.
                    int usr = numNodes;
                    if (subflowsDataSets[0].getNumberOfLiteDmfHosts() > 1)
                    {
                        if (targetHostUpdater != null)
                        {
                            usr = targetHostUpdater.provideEnoughHosts(subflowsDataSets[0].getNumberOfLiteDmfHosts());
                        }
                        if (usr < subflowsDataSets[0].getNumberOfLiteDmfHosts())
                        {
                            // Zero available hosts means the test case runs MN to MN only, so that
                            // case gets its own message; for example, a DMF needing 3 hosts
                            // against 1 node reports "only provides 1".
                            if (usr > 0)
                            {
                                DmfPane.showErrorDialog("Lite DMF '" + newDmf.toString()
                                        + "' expects " + subflowsDataSets[0].getNumberOfLiteDmfHosts()
                                        + " Network Host nodes but this test case only provides " + usr
                                        + "\nIncrease the number and/or fix instances and assignments before closing test case", this);
                            } else
                            {
                                DmfPane.showErrorDialog("Lite DMF '" + newDmf.toString()
                                        + "' expects " + subflowsDataSets[0].getNumberOfLiteDmfHosts()
                                        + " Network Host nodes but this test case is configured for MN to MN only"
                                        + "\nIncrease the number and/or fix instances and assignments before closing test case", this);
                            }
                        }
                    }

                }
                // Row 0 takes the mainflow's target host and row i takes subflow i-1's; every
                // other row field starts at zero, no override and transport "Any".
                P_DMF.AData dataElem = new P_DMF.AData(newDmf, subdmfs, new P_DMF.Row[rows]);

                for (int i = 0; i < dataElem.rows.length; ++i)
                {
                    int targetHost = subflowsDataSets[0].targetHost;
                    if (i > 0)
                    {
                        targetHost = subdmfs[i - 1].targetHost;
                    }
                    dataElem.rows[i] = new P_DMF.Row(targetHost, 0, "Any", false, 0, 0, 0L, 0L);
                }
                // If the assignment list is longer than the model, the new entry goes at the index
                // of the newly added DMF; otherwise it is appended.
                if (assignmentInfo.list.size() > dmfListModel.size())
                {
                    assignmentInfo.list.add(dmfListModel.size() - 1, dataElem);
                } else
                {
                    assignmentInfo.list.add(dataElem);
                }

                assignmentsButton.setEnabled(editable && dmfListModel.size() > 0);
                trafficMixButton.setEnabled(editable && dmfListModel.size() > 0);
                copyButton.setEnabled(editable && dmfListModel.getSize() > 0);
                saveTemplateButton.setEnabled(editable && dmfListModel.getSize() > 0);

                // Keep the assignment data aligned with the displayed mainflows
                ArrayList<P_DMF.Pair> mainflows = new ArrayList<>();
                // Realigns the lists by inserting a fresh AData at any index where the entry is
                // missing or names a different mainflow. For example, model [A, B] with list [B]
                // becomes [A, B].
                int dmfDisplaySize = this.dmfListModel.getSize();
                for (int i = 0; i < dmfDisplaySize; i++)
                {
                    P_DMF.Pair newPair = this.dmfListModel.getElementAt(i);
                    mainflows.add(newPair);
                    P_DMF.AData item;

                    if (assignmentInfo.list.size()
                            <= i
                            || (item = assignmentInfo.list.get(i)) == null
                            || !newPair.equals(item.mainflow)
                            )
                    {
                        assignmentInfo.list.add(i, new P_DMF.AData(newPair));
                    }
                }

                // mainflows is rebuilt from the model so it matches the displayed order after the
                // insert.
                assignmentInfo.mainflows = mainflows.toArray(new P_DMF.Pair[0]);

            } else
            {
                DmfPane.showErrorDialog("Invalid DMF, not licensed, missing subflows, or other issue", this);
            }

            // Listeners are told only when the insert actually grew the list.
            if (oldSize != dmfListModel.getSize())
            {
                this.firePropertyChange("DmfList", oldSize, dmfListModel.getSize());
            }
        }
    }

    /**
     * Applies an edited DMF at index: assignment entries for the old pair move to the new pair,
     * and the change flag also trips when any entry's protocol differs from the old pair's
     * protocol.
     */
    private final void replaceDmf(int index, P_DMF.Pair oldDmf, P_DMF.Pair newDmf)
    {
        boolean changed = false;
        for (P_DMF.AData entry : assignmentInfo.list)
        {
            if (entry.mainflow.equals(oldDmf))
            {
                entry.mainflow = newDmf;
                changed = true;
            } else if (!Objects.equals(entry.mainflow.protocol, oldDmf.protocol))
            {
                changed = true;
            }
        }

        // If the edited DMF now equals another entry and the protocol is unchanged, the edited
        // entry is dropped instead of creating a duplicate.
        if (containsDmf(newDmf) && (oldDmf.protocol == null || oldDmf.protocol.equals(newDmf.protocol)))
        {
            // Don't allow two of the same type of DMF
            dmfListModel.remove(index);
            if (index < assignmentInfo.list.size())
            {
                assignmentInfo.list.remove(index);
            }
            if (index < assignmentInfo.mainflows.length)
            {
                P_DMF.Pair[] oldList = assignmentInfo.mainflows;
                // Rebuilds mainflows without the removed slot; old [A, B, C, D] with index 1
                // becomes [A, C, D].
                assignmentInfo.mainflows = new P_DMF.Pair[oldList.length - 1];
                for (int i = 0; i < oldList.length; ++i)
                {
                    if (i != index)
                    {
                        assignmentInfo.mainflows[i > index ? i - 1 : i] = oldList[i];
                    }
                }
            }
        } else
        {
            // just replace the entry
            dmfListModel.setElementAt(newDmf, index);
            // Otherwise the pair is swapped in place in both the model and mainflows, which
            // assumes mainflows is at least index+1 long.
            assignmentInfo.mainflows[index] = newDmf;
        }
        if (changed)
        {
            // The old value -1 differs from any real size, so the event fires even though the
            // count may be unchanged.
            this.firePropertyChange("DmfList", -1, dmfListModel.getSize());

            if (refresher != null)
            {
                refresher.actionPerformed(new ActionEvent(this, 0, "updatedmfinfo"));
            }
        }
    }

    /**
     * Open a new DMF dialog
     *
     * @param lite supply lite or not
     */
    private void openNewDmf(boolean lite)
    {
        if (tasInterface == null)
        {
            return;
        }
        if (lite)
        {
            tasInterface.openDmf(null, this.editable, this, this.dmfListModel.size(), this.varName, dmfUpdater, liteProtocols);
        } else
        {
            tasInterface.openDmf(null, this.editable, this, this.dmfListModel.size(), this.varName, dmfUpdater, protocolFilter);
        }
        // Disables add and library right away if the list is already full when the dialog call
        // returns.
        if (this.dmfListModel.getSize() >= maxDmfs)
        {
            this.addButton.setEnabled(false);
            this.libraryButton.setEnabled(false);
            this.updateDisplay();
        }
    }

    /**
     * Stores the interface, marks lite as licensed if either license lookup passes, refreshes the
     * buttons and forwards the interface to the editor; a null argument is stored but triggers
     * nothing else.
     */
    public void setSystemInterface(TasInterface tasInterface)
    {
        this.tasInterface = tasInterface;

        if (this.tasInterface != null)
        {
            String s = this.tasInterface.getLicense("feat_export");
            if (s != null && s.equalsIgnoreCase("SSE"))
            {
                liteLicensed = true;
            } else
            {
                s = this.tasInterface.getLicense("ts_data_lite");
                if (s != null && Strings.IsLicensed(s))
                {
                    liteLicensed = true;
                }
            }

            updateDisplay();

            if (profileEditor != null)
            {
                profileEditor.setSystemInterface(tasInterface);
            }
        }
    }

    public final void setVarName(String varName)
    {
        this.varName = varName;
    }

    /**
     * The limit is mapped through DmfLimit and kept only when it lies in 0..325; for example, 400
     * leaves maxDmfs unchanged. The editor receives the unmapped value.
     */
    public final void setFilter(int maxDmfs, Collection<String> protocolFilter)
    {
        final int limit = DmfLimit(maxDmfs);
        if (limit >= 0 && limit <= 325)
        {
            this.maxDmfs = limit;
        }

        this.protocolFilter = protocolFilter;

        this.updateDisplay();

        if (profileEditor != null)
        {
            profileEditor.setFilter(maxDmfs, protocolFilter);
        }
    }

    /** The DMF limit for a maximum: -1 and 128 stand for the full 325, any other value for itself. */
    private static int DmfLimit(int max)
    {
        return (max == -1 || max == 128) ? 325 : max;
    }

    /**
     * Marks the attributes as set and applies the HTTP stats visibility and mainflow limit. Unless
     * the new editor is requested with both assignments and mixer, any editor is dropped and the
     * built-in UI is rebuilt.
     */
    public final void setAssignmentAttr(DmfAssignmentsDiag.Attr attr)
    {
        assignmentAttrSet = true;
        this.assignmentAttr = attr;
        httpStatsCheckBox.setVisible(attr.allowHttpStats);

        final int limit = DmfLimit(attr.maxMainflows);
        if (limit >= 0 && limit <= 325)
        {
            maxDmfs = limit;
        }

        try
        {

            // For example, useNewEditor true with showMixer false still rebuilds, because all
            // three flags must be set to keep the editor.
            final boolean rebuild = !(assignmentAttr.useNewEditor && assignmentAttr.showAssignments && assignmentAttr.showMixer);

            if (rebuild && profileEditor != null)
            {
                profileEditor = null;
                removeAll();
                buildUi();
                applyInitialState();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Button visibility follows the attributes whichever UI is active; the copy/paste flag
        // also controls the template buttons and the "Profile:" label.
        assignmentsButton.setVisible(assignmentAttr.showAssignments);
        this.trafficMixButton.setVisible(assignmentAttr.showMixer);
        this.copyButton.setVisible(assignmentAttr.showCopyPaste);
        this.pasteButton.setVisible(assignmentAttr.showCopyPaste);
        this.openTemplateButton.setVisible(assignmentAttr.showCopyPaste);
        this.saveTemplateButton.setVisible(assignmentAttr.showCopyPaste);
        this.profileLabel.setVisible(assignmentAttr.showCopyPaste);

        if (profileEditor != null)
        {
            profileEditor.setAssignmentAttr(attr);
        }
    }

    /**
     * Stored for validateFields and forwarded to the editor when one is in use.
     */
    public final void setTftUpdater(TftSettingsUpdater updater)
    {
        this.tftUpdater = updater;
        if (profileEditor != null)
        {
            profileEditor.setTftUpdater(updater);
        }
    }

    /**
     * Stored for the dialog and insert notifications, and forwarded to the editor when one is in
     * use.
     */
    public final void setRefresher(ActionListener ref)
    {
        this.refresher = ref;
        if (profileEditor != null)
        {
            profileEditor.setRefresher(ref);
        }
    }

    /**
     * These widgets are declared here but, like all field initializers, exist before the
     * constructor body runs.
     */
    private final JPanel eastPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final FlowLayout buttonLayout = new FlowLayout(FlowLayout.LEFT);
    private final JLabel dmfsLabel = new JLabel();
    private final JPanel southPanel = new JPanel();
    final JList dmfList = new JList<>();
    private final JScrollPane listScroll = new JScrollPane();
    final DropDownButton addButton = new DropDownButton();
    private final JButton removeButton = new JButton();
    private final JButton editButton = new JButton();
    private JButton assignmentsButton = new JButton();
    private JButton trafficMixButton = new JButton();
    private JButton copyButton = new JButton();
    private JButton pasteButton = new JButton();
    private final BorderLayout borderLayout = new BorderLayout();
    private Component eastSpacer;

    /**
     * Opens the single selected DMF with its index, so edits return through dmfUpdater.updateDmf
     * to the same position.
     */
    final void openSelectedDmf()
    {
        if (tasInterface != null && 0 <= dmfList.getSelectedIndex())
        {
            tasInterface.openDmf((P_DMF.Pair) dmfList.getSelectedValue(), editable, this, dmfList.getSelectedIndex(), varName, dmfUpdater, protocolFilter);
        }
    }

    private final void showError(String msg)
    {
        showErrorDialog(msg, this);
    }

    /**
     * Modal error box owned by parent; every error path in this class that shows a dialog goes
     * through it.
     */
    private static final void showErrorDialog(String msg, Component parent)
    {
        JOptionPane.showMessageDialog(parent, msg, "Error!", JOptionPane.ERROR_MESSAGE);
    }

    private Component westSpacer;

    /**
     * Removes the selected entries together with every AData whose mainflow equals a removed pair,
     * rebuilding mainflows after each removal.
     */
    private void removeSelectedDmfs()
    {
        int oldSize = dmfListModel.getSize();
        int[] inds = dmfList.getSelectedIndices();
        if (0 <= inds.length)
        {
            // JList returns selected indices in ascending order, so removing from the end keeps
            // the lower indices valid; selection [1, 3] removes 3 first, then 1.
            for (int i = inds.length - 1; 0 <= i; --i)
            {
                P_DMF.Pair pair = dmfListModel.getElementAt(inds[i]);
                dmfListModel.remove(inds[i]);

                ArrayList<P_DMF.Pair> mainflows = new ArrayList<>();
                int dmfDisplaySize = this.dmfListModel.getSize();
                for (int k = 0; k < dmfDisplaySize; k++)
                {
                    P_DMF.Pair newPair = this.dmfListModel.getElementAt(k);
                    mainflows.add(newPair);
                }
                assignmentInfo.mainflows = mainflows.toArray(new P_DMF.Pair[0]);

                for (Iterator<P_DMF.AData> iter = assignmentInfo.list.iterator(); iter.hasNext();)
                {
                    P_DMF.AData ri;
                    if ((ri = iter.next()).mainflow.equals(pair))
                    {
                        iter.remove();
                    }
                }

                // Once the list is empty, all assignment data is cleared as well.
                if (dmfListModel.size() == 0 && assignmentInfo.mainflows.length == 0)
                {
                    assignmentInfo.list.clear();
                    assignmentInfo.mainflows = new P_DMF.Pair[0];
                }
            }

            // Selects the entry just before the highest removed index; removing [1, 3] from five
            // entries selects index 2, and removing index 0 selects the new first entry.
            int newSelectedIndex = 0;
            if (inds[inds.length - 1] > 0)
            {
                newSelectedIndex = inds[inds.length - 1] - 1;
            }

            if (newSelectedIndex < this.dmfListModel.getSize() && !this.dmfListModel.isEmpty())
            {
                this.dmfList.setSelectedIndex(newSelectedIndex);
            }

        }

        // Add*/assignments*/traffixmix set enabled depending if all the DMFs were removed or not

        if (this.dmfListModel.getSize() < maxDmfs)
        {
            // Below the limit, add and library follow editable again, and the list-dependent
            // buttons follow whether entries remain.
            this.addButton.setEnabled(editable);
            this.libraryButton.setEnabled(editable);
            this.assignmentsButton.setEnabled(editable && this.dmfListModel.size() > 0);
            this.trafficMixButton.setEnabled(editable && dmfListModel.size() > 0);
            this.copyButton.setEnabled(editable && dmfListModel.getSize() > 0);
            this.saveTemplateButton.setEnabled(editable && dmfListModel.getSize() > 0);
        }

        this.removeButton.setEnabled(this.dmfList.getSelectedIndex() >= 0);

        this.updateDisplay();

        // Listeners hear the new size only when something was actually removed.
        if (oldSize != this.dmfListModel.getSize())
        {
            this.firePropertyChange("DmfList", oldSize, this.dmfListModel.getSize());
        }
    }

    /**
     * Passes the current counts into the attributes, realigns assignmentInfo with the list and
     * opens the assignments dialog on it; an empty list opens nothing.
     */
    public void jBtnAssignments_actionPerformed(ActionEvent e)
    {
        if (refresher != null)
        {
            refresher.actionPerformed(e);
        }

        assignmentAttr.numSubscribers = numSubscribers;
        assignmentAttr.numNodes = numNodes;
        assignmentAttr.numPrimary = numPrimary;
        assignmentAttr.numSecondary = numSecondary;
        assignmentAttr.supportDualStack = supportDualStack;

        int count;
        if ((count = dmfListModel.getSize()) > 0)
        {
            ArrayList<P_DMF.Pair> mainflows = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                P_DMF.Pair newPair = this.dmfListModel.getElementAt(i);
                mainflows.add(newPair);
                P_DMF.AData item;

                if (assignmentInfo.list.size()
                        <= i
                        || (item = assignmentInfo.list.get(i)) == null
                        || !newPair.equals(item.mainflow)
                        )
                {
                    assignmentInfo.list.add(i, new P_DMF.AData(newPair));
                }
            }

            assignmentInfo.mainflows = mainflows.toArray(new P_DMF.Pair[0]);

            DmfAssignmentsDiag.ShowDialog(assignmentInfo, assignmentAttr, tasInterface, 0, dialogParent);
            assignmentsDirty = false;
        }
    }

    /**
     * Like the assignments action, but it also fetches mix info by library and name. A null result
     * aborts before the dialog opens.
     */
    private void showTrafficMix(ActionEvent e)
    {
        if (refresher != null)
        {
            refresher.actionPerformed(e);
        }
        assignmentAttr.numSubscribers = numSubscribers;
        assignmentAttr.numNodes = numNodes;
        assignmentAttr.numPrimary = numPrimary;
        assignmentAttr.numSecondary = numSecondary;
        assignmentAttr.supportDualStack = supportDualStack;
        List<DmfKey> keys = new ArrayList<>();
        int count;
        if ((count = dmfListModel.getSize()) > 0)
        {
            ArrayList<P_DMF.Pair> mainflows = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
                P_DMF.Pair newPair = this.dmfListModel.getElementAt(i);
                mainflows.add(newPair);

                DmfKey k = new DmfKey(newPair.library, newPair.name);
                keys.add(k);

                P_DMF.AData item;

                if (assignmentInfo.list.size()
                        <= i
                        || (item = assignmentInfo.list.get(i)) == null
                        || !newPair.equals(item.mainflow)
                        )
                {
                    assignmentInfo.list.add(i, new P_DMF.AData(newPair));
                }
            }

            assignmentInfo.mainflows = mainflows.toArray(new P_DMF.Pair[0]);

            List<MixInfo> dmfInfo = TasServicesFactory.Instance().getDmfTrafficMixInfo(keys);

            if (dmfInfo == null)
            {
                return;
            }

            // The mix data shares the mainflows array and the AData list object with
            // assignmentInfo, so changes made in the mix dialog reach the assignment data.
            trafficMixInfo.mainflows = assignmentInfo.mainflows;
            trafficMixInfo.assignments = assignmentInfo.list;
            trafficMixInfo.mixInfo.clear();
            trafficMixInfo.mixInfo.addAll(dmfInfo);

            DmfTrafficMixDiag.Attr attr = new DmfTrafficMixDiag.Attr();
            attr.subs = this.numSubscribers;
            StringBuilder sb = new StringBuilder();
            for (MixInfo dmf : dmfInfo)
            {
                sb.append(dmf.errors);
            }
            // Per-DMF error text is joined and shown only when it is longer than five characters.
            if (sb.length() > 5)
            {
                JOptionPane.showMessageDialog(this, sb);
            }
            // Dialog mode 0 for an editable pane and 1 for read-only.
            final int ret = this.editable ? 0 : 1;
            DmfTrafficMixDiag.ShowDialog(trafficMixInfo, attr, tasInterface, ret, dialogParent);
        }
    }

    /**
     * Returns true if errors were found and appends prefixed messages to err. Some messages only
     * report corrections it makes to the set in simuHash, such as resetting flags, and those do
     * not set the result.
     */
    public static final boolean Validate(Map simuHash, TasInterface tasInterface, String prefix, StringBuffer err, String dmfVarName, DmfAssignmentsDiag.Attr attr)
    {
        boolean anyErrors = false;

        // Verify that every DMF protocol is supported
        P_DMF dmfSet;
        // -1 and 128 select the full limit of 325, as in setAssignmentAttr.
        final int maxMainflows = DmfLimit(attr.maxMainflows);
        // This returns true, meaning errors were found, as soon as the list is empty or has more
        // mainflows than the limit from attr.maxMainflows.
        if ((dmfSet = DataUtil.GetP_DMF(simuHash.get(dmfVarName))) == null || dmfSet.list.length == 0)
        {
            err.append(prefix + "Data Message Flow selection(s) invalid, no DMFs selected");
            return true;
        } else if (dmfSet.list.length > maxMainflows)
        {
            err.append(prefix + "Data Message Flow selection(s) invalid, more than " + maxMainflows + " mainflow DMFs");
            return true;
        }

        // Tri-state: null when HTTP stats are not allowed, otherwise false until some mainflow
        // supports them.
        Boolean supportsHttpStats = null;
        if (attr.allowHttpStats)
        {
            supportsHttpStats = false;
        }

        // One flag per single-instance protocol. It is set when an aData entry for a pair with
        // that protocol is found; a second pair or a second aData entry for that protocol is an
        // error.
        boolean[] usedSiDmf = new boolean[P_DMF.SINGLE_INSTANCE_DMFS.length];

        // Without an explicit allow-list, every protocol in P_DMF.ALL_DMFS_ is accepted.
        String[] allowedProtocols = (attr.allowedProtocols != null ? attr.allowedProtocols : P_DMF.ALL_DMFS_);

        for (P_DMF.Pair p : dmfSet.list)
        {
            if (p.protocol != null)
            {
                if (supportsHttpStats != null && p.supportsHttpStats())
                {
                    supportsHttpStats = true;
                }

                if (!Strings.Contains(allowedProtocols, p.protocol))
                {
                    err.append(prefix + "DMF " + p.toString() + ", protocol " + p.protocol + " not supported in this test case");
                    return true;
                }

                for (int i = 0; i < P_DMF.SINGLE_INSTANCE_DMFS.length; ++i)
                {
                    String name = P_DMF.SINGLE_INSTANCE_DMFS[i];

                    if (name.equals(p.protocol))
                    {
                        if (usedSiDmf[i])
                        {
                            err.append(prefix + "DMF " + p.toString() + ", only one instance of protocol " + name + " allowed per test case");
                            return true;
                        }

                        for (P_DMF.AData d : dmfSet.aData)
                        {
                            if (d.mainflow.equals(p))
                            {
                                if (usedSiDmf[i])
                                {
                                    err.append(prefix + "DMF " + p.toString() + ", only one instance of protocol " + name + " allowed per test case");
                                    return true;
                                } else
                                {
                                    usedSiDmf[i] = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The rest of the data message flow stuff is managed with the assignments dialog class
        P_DMF[] subflowsDataSets = null;
        // Subflows are needed for the rest of the checks; a null answer ends validation with an
        // error.
        if ((subflowsDataSets = tasInterface.getSubflows(new P_DMF(dmfSet.list))) == null)
        {

            err.append(prefix + "Unable to validate the Data Message Flow selection(s)");
            return true;
        }

        // When "rtp" is the only allowed protocol, each mainflow must resolve and must have no
        // subflows.
        if (attr.allowedProtocols != null && attr.allowedProtocols.length == 1 && subflowsDataSets != null)
        {
            if (attr.allowedProtocols.length > 0 && "rtp".equals(attr.allowedProtocols[0]))
            {
                for (int i = 0; i < subflowsDataSets.length; ++i)
                {
                    if (subflowsDataSets[i] == null)
                    {
                        err.append(prefix + "DMF '" + dmfSet.list[i] + "' not found");
                        return true;
                    }
                    if (subflowsDataSets[i].list.length > 0)
                    {
                        err.append(prefix + "DMF '" + dmfSet.list[i] + "' has subflows, VoLTE-RTP DMFs cannot have subflows");
                        return true;
                    }
                }
            }
        }

        if (attr.allowHttpStats)
        {
            // With HTTP stats allowed, an HTTP-capable set with no flag gets false, and a set
            // without HTTP mainflows loses its flag; when not allowed, any flag is removed.
            if (supportsHttpStats && dmfSet.httpStats == null)
            {
                err.append(prefix + "HTTP Stats enabler set to default");
                dmfSet.httpStats = false;
            } else if (!supportsHttpStats && dmfSet.httpStats != null)
            {
                err.append(prefix + "HTTP Stats enabler removed, no HTTP mainflows");
                dmfSet.httpStats = null;
            }
        } else if (dmfSet.httpStats != null)
        {
            err.append(prefix + "HTTP Stats enabler removed, unexpected");
            dmfSet.httpStats = null;
        }

        // Strict pause and UDP estimated stats flags are dropped when no mainflow supports them;
        // the UDP flag is also dropped without the "vw_owd_est_kpis" license.
        if (dmfSet.strictPause != null && dmfSet.strictPause)
        {
            if (!dmfSet.supportStrictPause())
            {
                err.append(prefix + "Strict Pause enabler removed, no supported mainflows");
                dmfSet.strictPause = null;
            }
        }

        if (dmfSet.udpEstStats != null && dmfSet.udpEstStats)
        {
            if (!dmfSet.supportsUdpEstStats())
            {
                err.append(prefix + "UDP Estimated Stats enabler removed, no UDP mainflows");
                dmfSet.udpEstStats = null;
            } else
            {
                if (!Strings.IsLicensed(tasInterface.getLicense("vw_owd_est_kpis")))
                {
                    err.append(prefix + "UDP Estimated Stats enabler removed, not licensed for it");
                    dmfSet.udpEstStats = null;
                }
            }
        }

        try
        {
            // Reads the subflow-roles permission from the interface before the assignment rules
            // run; any exception there or in the delegate counts as an error.
            attr.allowSubFlowRoles = Boolean.TRUE.equals(tasInterface.getObject("allowsSubflowRoles"));

            if (DmfAssignmentsDiag.Validate(simuHash, prefix, err, dmfVarName, dmfSet, subflowsDataSets, attr))
            {
                anyErrors = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            err.append(prefix + "Unable to validate the Data Message Flows");
            anyErrors = true;
        }

        // Without dual stack support, reset preferred transports to "Any" and check MN to MN assignments
        if (!attr.supportDualStack)
        {
            // b records whether any transport was reset. The MN to MN protocol and subscriber
            // checks inside this loop run only when dual stack is unsupported.
            boolean b = false;
            for (P_DMF.AData ed : dmfSet.aData)
            {
                for (P_DMF.Row r : ed.rows)
                {
                    if (!"Any".equals(r.transport))
                    {
                        b = true;
                        r.transport = "Any";
                    }

                    if (r.node == -1)
                    {
                        String protocol = ed.mainflow.protocol;
                        if (protocol == null)
                        {
                            for (P_DMF.Pair p : dmfSet.list)
                            {
                                if (p.equals(ed.mainflow))
                                {
                                    protocol = p.protocol;
                                    break;
                                }
                            }
                        }
                        if (protocol != null)
                        {
                            boolean supported = false;

                            for (String p : attr.allowedUe2UeProtos)
                            {
                                if (p.equalsIgnoreCase(protocol))
                                {
                                    supported = true;
                                    break;
                                }
                            }
                            if (!supported)
                            {
                                err.append(prefix + "Invalid Protocol for MN to MN DMF");
                                anyErrors = true;
                            }
                        }

                        // The subscriber count comes from "Sessions", or "NumMs" when that is
                        // missing; if neither is present the even-count check is skipped.
                        Long val = DataUtil.GetLong(simuHash.get("Sessions"));
                        if (val == null)
                        {
                            val = DataUtil.GetLong(simuHash.get("NumMs"));
                        }
                        if (val != null && val % 2 != 0)
                        {
                            err.append(prefix + "There must an even number of subscribers when using MN to MN DMF");
                            anyErrors = true;
                        }
                    }
                }
            }

            if (b)
            {
                err.append(prefix + "Dual Stack Preferred Transport set to default");
            }
        }

        return anyErrors;
    }

    /**
     * Appends name/value rows describing the set: a header, the HTTP stats flag if allowed and
     * true, one row per mainflow, the other flags when true, then the assignment report. A missing
     * or empty set produces one error row.
     */
    public static final void GenerateReport(Map simuHash, ArrayList results, String vN, String dmfVarName, DmfAssignmentsDiag.Attr attrs)
    {
        P_DMF dmfSet;
        if ((dmfSet = DataUtil.GetP_DMF(simuHash.get(dmfVarName))) == null || dmfSet.list == null || dmfSet.list.length == 0)
        {
            results.add(new NVPair("DMF data invalid", "Not found or empty"));
            return;
        }

        try
        {
            results.add(new NVPair("<Included DMF Definitions>", ""));
            if (attrs.allowHttpStats)
            {
                if (dmfSet.httpStats != null && dmfSet.httpStats)
                {
                    results.add(new NVPair("Data Profile [" + dmfVarName + "].HttpStats", true + ""));
                }
            }
            for (int i = 0; i < dmfSet.list.length; ++i)
            {
                results.add(new NVPair("Data Profile [" + dmfVarName + "]", dmfSet.list[i].toString()));
            }
            if (dmfSet.strictPause != null && dmfSet.strictPause)
            {
                results.add(new NVPair("Data Profile [" + dmfVarName + "].StrictPause", true + ""));
            }
            if (dmfSet.udpEstStats != null && dmfSet.udpEstStats)
            {
                results.add(new NVPair("Data Profile [" + dmfVarName + "].UdpEstStats", true + ""));
            }
            DmfAssignmentsDiag.GenerateReport(dmfSet, results, attrs);
        } catch (Exception e)
        {
            results.add(new NVPair("Couldn't read Data Profile data", e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * Alternative editor that DmfPane embeds and forwards its settings and queries to, when
     * TasServicesFactory provides one.
     */
    public static interface ProfileEditor
    {

        public JPanel getJPanel();

        public void setWidgetEnabled(boolean enabled, boolean propogate);

        void updateDisplay(P_DMF dmfSet, String varName);

        /**
         * Same contract as DmfPane.validateFields: null on success with output[0] filled,
         * otherwise an error message.
         */
        String validateFields(final P_DMF[] output);

        void enableFields();

        void updateSettings(int numPrimary, int numSecondary, int nodeCount, boolean supportDualStack, boolean enableDns);

        void setNumberSubscribers(int numSubscribers);

        void setSystemInterface(TasInterface tasInterface);

        void setFilter(int maxDmfs, Collection<String> protocolFilter);

        void setAssignmentAttr(DmfAssignmentsDiag.Attr attr);

        void setTftUpdater(TftSettingsUpdater tftUpdater);

        void setRefresher(ActionListener refresher);

        void setPropertyChangeOwner(JComponent owner);

        String[] getDmfs();

        String[] getProtocols();
    }

    /**
     * Visible only when the assignment attributes allow HTTP stats. updateDisplay enables it, and
     * validate reads its state into the output set.
     */
    private final JCheckBox httpStatsCheckBox = new JCheckBox("HTTP Stats");
}
