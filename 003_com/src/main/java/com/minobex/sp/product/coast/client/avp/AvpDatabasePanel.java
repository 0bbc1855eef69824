/*
 * Shows the AVPs of a generic AVP pane as an editable list and lets the user add new ones, add
 * them from templates or from the shared QuickList, and edit, delete, reorder or save them as
 * server-side templates. Every change goes to avpListPanel, a working list built from the pane's
 * AVPs in the constructor. Only commit copies that list back into the pane's list and reports each
 * AVP's old position against its new one. While an editor or dialog is open, the owner frame is
 * locked and the parent listener gets AVP_EDIT events with id 0 before and id 1 after. Insert and
 * reorder send AVP_UPDATE events. A label keeps a running estimate of the database size.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.ConfirmDialogs;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.GenericAvpPane;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Acts as the list panel's callback target, the click handler for every toolbar button and a
 * Runnable. onRemove, onSave and onEdit are also reached from the toolbar through actionPerformed.
 */
final class AvpDatabasePanel  extends JPanel implements SipFlowActionPanel.SipFlowActionListener, ActionListener, Runnable 
{
  /**
   * Copied from the pane. It decides which editing buttons initialize shows, and every AvpEditor
   * receives it.
   */
  private boolean editing;

  /**
   * Attribute settings from the pane: commit reads its type and maxAttributes, and the editors and
   * template frame receive it.
   */
  private VsaPane.Attr vsaAttr;
  private final P_VSA.Variable[] variables;
  /**
   * The pane's list as returned by getValue. The panel leaves it alone until commit clears it and
   * refills it from the list panel.
   */
  private final ArrayList<VsaInfo> avps;
  /**
   * QuickList model taken from VsaConfigFrame in initialize, so it is still null while the
   * constructor adds the pane's AVPs.
   */
  private QuickListModel<VsaInfo> table;

  /**
   * Owner frame: it gets an hourglass and is made non-closable while an editor or template frame
   * is open, and both edit callbacks undo this.
   */
  final SSEJInternalFrame frame;
  /**
   * Parent listener; every event it gets from this panel has avpListPanel as its source.
   */
  private final ActionListener listener;

  private final AvpDatabase avpDatabase = new AvpDatabase(1);
  /**
   * Working copy of the AVP list, built with this panel as its listener and sharing avpDatabase.
   */
  final SipFlowActionPanel avpListPanel = new SipFlowActionPanel(this, avpDatabase, true);
  private final String[] groupNames = {"Global"};
  private final JLabel titleLabel = new JLabel("Available AVPs / AVP Database");
  private final BorderLayout mainLayout = new BorderLayout();
  private final JButton insertButton = new JButton();
  private final JButton addButton = new JButton();
  private final JButton templateButton = new JButton();
  private final JButton saveTemplateButton = new JButton();
  private final JButton deleteButton = new JButton();
  private final JButton editButton = new JButton();
  private final JButton quickListButton = new JButton();
  private final JButton addToQuickListButton = new JButton();
  private final GenericAvpPane.AvpUpdateListener avpUpdateListener;

  private final JButton upButton = new JButton();
  private final JButton downButton = new JButton();
  private final JPanel northPanel = new JPanel();
  private final JPanel toolbarPanel = new JPanel();
  /**
   * Used as the message body of both save-as-template dialogs. It holds only namePanel, whose
   * label each save method sets before showing it.
   */
  private final JPanel templatePanel = new JPanel();
  private final BorderLayout templateLayout = new BorderLayout();
  private final JPanel libraryPanel = new JPanel();
  private final JComboBox libraryCombo = new JComboBox(groupNames);
  private final JPanel namePanel = new JPanel();
  private final JTextField nameField = new JTextField();
  private final JLabel libraryLabel = new JLabel();
  private final JLabel nameLabel = new JLabel();
  private final JButton variablesButton = new JButton("Variables...");
  private final JLabel dbSizeLabel = new JLabel("  DB Size (bytes)");

  /**
   * Logs the message with the panel's log prefix before showing the modal error dialog.
   */
  final void showError(String s)
  {
    ClientLog.log("GADBP.error: " + s);
    Dialogs.ShowErrorDialog(this, s);
  }

  /**
   * Appends one AVP, refreshes button states and recomputes the size label, so the estimate stays
   * current after every single addition.
   */
  final void addAvp(VsaInfo avp)
  {
    avpListPanel.addItem(avp);
    avpListPanel.refreshButtons();
    onValueChanged();
    this.repaint();
  }

  /**
   * Copies the editing flag, attributes, variables and AVP list from the pane, fills the list
   * panel, builds the toolbar and layout, and then calls initialize. An exception thrown while
   * building the UI or in initialize is printed and swallowed, so the constructor itself never
   * throws it.
   */
  public AvpDatabasePanel(SSEJInternalFrame owner, GenericAvpPane pane, ActionListener listener) 
  {
    this.frame = owner;
    this.listener = listener;
    this.avpUpdateListener = pane.getAvpUpdateListener();
    this.editing = pane.isEditing();
    this.vsaAttr = pane.attr;
    this.avps = pane.getValue();
    // addAvp runs before variables is assigned. This works because adding uses only the list panel
    // and the size label, which field initializers have already created.
    for (VsaInfo avp : pane.getValue())
      addAvp(avp);
    this.variables = pane.getVariables();
    try
    {
      // Icon button styling
      StyleUtil.ApplyIconBtn(new JButton[]{addToQuickListButton, quickListButton, upButton, downButton, saveTemplateButton, deleteButton, editButton, addButton, templateButton, insertButton});

      this.addToQuickListButton.setIcon(Icons.QUICKLIST_ADD_16);
      this.addToQuickListButton.addActionListener(this);
      this.addToQuickListButton.setToolTipText("Add to QuickList (Alt-I)");
      this.addToQuickListButton.setMnemonic(KeyEvent.VK_I);
      this.quickListButton.setIcon(Icons.QUICKLIST_VIEW_16);
      this.quickListButton.setMnemonic(KeyEvent.VK_Q);
      this.quickListButton.addActionListener(this);
      this.quickListButton.setToolTipText("Open QuickList (Alt-Q)");
      // Buttons that act on a selection start disabled, and onSelectionChanged turns them on.
      this.addToQuickListButton.setEnabled(false);
      this.insertButton.setEnabled(false);
      this.insertButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.insertButton.setMnemonic(KeyEvent.VK_M);
      this.insertButton.setToolTipText("Insert selected AVPs into message (Alt-M or Drag and Drop)");
      this.insertButton.setIcon(Icons.LEFT_ICON_16);

      this.insertButton.addActionListener(this);
      this.addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.addButton.setMnemonic(KeyEvent.VK_A);
      this.addButton.setToolTipText("Add new AVP to database (Alt-A)");
      this.addButton.setIcon(Icons.NEW_ICON_16);
      this.addButton.addActionListener(this);
      this.templateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.templateButton.setMnemonic(KeyEvent.VK_O);
      this.templateButton.setToolTipText("Add AVP Templates to database (Alt-O)");
      this.templateButton.setIcon(Icons.OPEN_ICON_16);
      this.templateButton.addActionListener(this);
      this.deleteButton.setEnabled(false);
      this.deleteButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.deleteButton.setMnemonic(KeyEvent.VK_R);
      this.deleteButton.setToolTipText("Remove selected AVPs (Alt-R or Delete)");
      this.deleteButton.setIcon(Icons.DELETE_ICON_16);
      this.deleteButton.addActionListener(this);
      this.upButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.upButton.setIcon(Icons.UP_ICON_16);
      this.upButton.setToolTipText("Move selected AVP(s) up");
      this.upButton.addActionListener(this);
      this.downButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.downButton.setIcon(Icons.DOWN_ICON_16);
      this.downButton.setToolTipText("Move selected AVP(s) down");
      this.downButton.addActionListener(this);
      this.saveTemplateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.saveTemplateButton.setEnabled(false);
      this.saveTemplateButton.setIcon(Icons.SAVE_AS_ICON_16);
      this.saveTemplateButton.setToolTipText("Save selected AVP(s) as template(s)");
      this.saveTemplateButton.addActionListener(this);
      this.editButton.setEnabled(false);
      this.editButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      this.editButton.setIcon(Icons.EDIT_ICON_16);
      this.editButton.setMnemonic(KeyEvent.VK_E);
      this.editButton.setToolTipText("Edit selected AVP (Alt-E or Double-Click)");
      this.editButton.addActionListener(this);
      this.variablesButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      variablesButton.setPreferredSize(new Dimension(100, 20));
      variablesButton.addActionListener(this);
      variablesButton.setToolTipText("Edit the AVP Variables (Alt-V)");
      this.setLayout(mainLayout);
      setMinimumSize(new Dimension(400, 200));
      templatePanel.setLayout(templateLayout);
      nameField.setMaximumSize(new Dimension(350, 21));
      nameField.setMinimumSize(new Dimension(350, 21));
      nameField.setPreferredSize(new Dimension(350, 21));
      libraryLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      libraryLabel.setMaximumSize(new Dimension(70, 17));
      libraryLabel.setMinimumSize(new Dimension(70, 17));
      libraryLabel.setPreferredSize(new Dimension(70, 17));
      libraryLabel.setHorizontalAlignment(SwingConstants.LEFT);
      libraryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      libraryLabel.setText("Library");
      libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.Y_AXIS));
      namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
      nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      nameLabel.setMaximumSize(new Dimension(350, 17));
      nameLabel.setMinimumSize(new Dimension(350, 17));
      nameLabel.setPreferredSize(new Dimension(350, 17));
      nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
      nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      nameLabel.setText("Name");
      libraryCombo.setEnabled(false);
      libraryCombo.setMaximumSize(new Dimension(70, 21));
      libraryCombo.setMinimumSize(new Dimension(70, 21));
      libraryCombo.setPreferredSize(new Dimension(70, 21));
      templatePanel.setMaximumSize(new Dimension(400, 38));
      templatePanel.setMinimumSize(new Dimension(400, 38));
      templatePanel.setPreferredSize(new Dimension(400, 38));
      libraryPanel.setMaximumSize(new Dimension(80, 38));
      libraryPanel.setMinimumSize(new Dimension(80, 38));
      libraryPanel.setPreferredSize(new Dimension(80, 38));
      namePanel.setMaximumSize(new Dimension(300, 38));
      namePanel.setMinimumSize(new Dimension(300, 38));
      namePanel.setPreferredSize(new Dimension(300, 38));
      // Title and toolbar are stacked in the north area, and the AVP list fills the center.
      this.add(northPanel, BorderLayout.NORTH);
      this.add(avpListPanel, BorderLayout.CENTER);
      this.setSize(new Dimension(600, 250));
      northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
      northPanel.add(titleLabel);
      northPanel.add(toolbarPanel);
      toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
      titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
      // Struts group the toolbar into insert, add and template, edit, delete, up and down, save,
      // QuickList, and variables plus size label.
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(insertButton);
      toolbarPanel.add(Box.createHorizontalStrut(10), null);
      toolbarPanel.add(addButton, null);
      toolbarPanel.add(templateButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(editButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(deleteButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(upButton, null);
      toolbarPanel.add(downButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(saveTemplateButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(addToQuickListButton, null);
      toolbarPanel.add(quickListButton, null);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      toolbarPanel.add(variablesButton, null);
      toolbarPanel.add(dbSizeLabel);
      toolbarPanel.add(Box.createHorizontalStrut(3), null);
      templatePanel.add(namePanel, BorderLayout.CENTER);
      namePanel.add(nameLabel, null);
      namePanel.add(nameField, null);
      // The tooltip describes the label's number as an estimate; onValueChanged computes it.
      dbSizeLabel.setToolTipText("An estimate of how big the database will need to be for this parameter");     
      
      // Delete by KeyStroke
      AbstractAction action = new AbstractAction() 
      {
        public void actionPerformed(ActionEvent e) 
        {
          if (deleteButton.isEnabled())
            deleteButton.doClick();
        }
      };
      // WHEN_IN_FOCUSED_WINDOW makes Delete work whenever this panel's window has focus, not only
      // when the panel itself does. The action respects the button's enabled state.
      this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_vsa");
      this.getActionMap().put("delete_vsa", action);

      // Runs last because it numbers the AVPs added above and reads the editing flag for button
      // visibility.
      initialize();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Dispatches on the button that fired. Delete, save-as-template and edit go through the same
    // methods the list panel calls back.
    Object src = e.getSource();
    if (src == insertButton)
    {
      ClientLog.log("GADBP.insertToMessage");
      // The panel only reports the request (id 959); the parent listener does the insertion, using
      // the list panel as the event source.
      listener.actionPerformed(new ActionEvent(avpListPanel, 959, "AVP_UPDATE"));
    }
    else if (src == addButton)
    {
      ClientLog.log("GADBP.addNew");
      // Pass listener to frame ...
      final AvpDatabasePanelEditorListener avpListener = new AvpDatabasePanelEditorListener(this);
      listener.actionPerformed(new ActionEvent(avpListPanel, 0, "AVP_EDIT"));
      AvpEditor avpEditor = new AvpEditor(avpDatabase, variables, avpListener, frame, editing, vsaAttr);
      avpEditor.loadAvp(new VsaInfo(), true);
      MainMenu.getInstance().addInternalFrame(avpEditor, null);
      // Locks the owner frame until the editor's listener releases it. Because the editor is added
      // as a separate internal frame, the id 1 event fires right after it opens, not after it
      // closes.
      frame.setUpHourGlass();
      frame.setClosable(false);
      listener.actionPerformed(new ActionEvent(avpListPanel, 1, "AVP_EDIT"));
    }
    else if (src == templateButton)
    {
      ClientLog.log("GADBP.addFromTemplate");
      final AvpDatabasePanelTemplateAdder avpListener = new AvpDatabasePanelTemplateAdder(this);
      listener.actionPerformed(new ActionEvent(avpListPanel, 0, "AVP_EDIT"));
      // Pins the preferred size to the current size before the template frame is added.
      setPreferredSize(getSize());
      VsaTemplateFrame vsaTemplateFrame = new VsaTemplateFrame(avpDatabase, avpListener, 1, 0, vsaAttr);
      vsaTemplateFrame.loadLibraries();
      MainMenu.getInstance().addInternalFrame(vsaTemplateFrame, null);
      frame.setUpHourGlass();
      frame.setClosable(false);
      listener.actionPerformed(new ActionEvent(avpListPanel, 1, "AVP_EDIT"));
    }
    else if (src == deleteButton)
    {
      onRemove();
    }
    else if (src == saveTemplateButton)
    {
      onSave();
    }
    else if (src == editButton)
    {
      onEdit();
    }
    else if (src == upButton)
    {
      // Reordering changes positions only, so the parent gets an AVP_UPDATE event (id 960) and the
      // size label stays as it is.
      avpListPanel.moveSelectedUp();
      listener.actionPerformed(new ActionEvent(avpListPanel, 960, "AVP_UPDATE"));
    }
    else if (src == downButton)
    {
      avpListPanel.moveSelectedDown();
      listener.actionPerformed(new ActionEvent(avpListPanel, 960, "AVP_UPDATE"));
    }
    else if (src == variablesButton)
    {
      AvpVariablesDialog.show(this, -1, variables);
    }
    else
    if (src == addToQuickListButton)
    {
      ClientLog.log("GADBP.addToQuickList");
      // Row count before adding; the QuickList is saved only if at least one new entry was
      // appended. For example, 2 selected rows of which 1 is already listed raise the count by 1
      // and trigger a save.
      int start = table.getRowCount();
      int[] rows = avpListPanel.getSelectedRows();
      for (int r = 0; r < rows.length; r++)
      {
        // Add only AVPs not already in the QuickList
        if (!table.getDataVector().contains(avpListPanel.getItem(rows[r])))
        {
          // Stores a copy, so later edits to the list item do not change the QuickList entry.
          table.addItem(new VsaInfo(avpListPanel.getItem(rows[r])));
        }
      }
      if (start < table.getRowCount())
        table.save();
    }
    else
    if (src == quickListButton)
    {
      // The count taken before the dialog catches any growth or shrinkage of the QuickList made
      // inside it, and either one triggers a save.
      int start = table.getRowCount();
      QuickListDialog.Options options = new QuickListDialog.Options();
      options.owner = MainMenu.getMainMenu();
      options.parent = this;
      options.model = table;
      options.title = "AVP QuickList";
      options.selectable = true;
      QuickListDialog.show(options,
          new QuickListDialog.SelectHandler() 
      {
        public boolean onSelect(int[] rows)
        {
          // Each chosen QuickList entry is copied, reset to version 1 and appended. Entries
          // already in the list are not skipped, so choosing the same one twice adds two AVPs.
          if (rows != null && rows.length > 0)
          {
            ClientLog.log("GADBP.fromQuickList");
            avpListPanel.getItemCount();
            for (int r = 0; r < rows.length; r++)
            {
              VsaInfo newAVP = new VsaInfo(table.getItem(rows[r]));
              newAVP.version = 1;
              avpListPanel.addItem(newAVP);
            }
            // Row -1 is passed after the loop, so no single row stays selected after the
            // additions.
            avpListPanel.selectRow(-1);
          }
          return false;
        }
      });
      if (start != table.getRowCount())
        table.save();
    }
  }

  /**
   * Asks for confirmation first; declining changes nothing and sends no event.
   */
  @Override
  public void onRemove()
  {
    ClientLog.log("GADBP.remove");
    final String ConsistTitle = "GDAVPDELCF";
    final String ConsistMsg = "<html>Delete selected AVPs?<br>Deleting AVPs from database will delete them from all commands.</html>";
    boolean delete = ConfirmDialogs.confirm(this, ConsistMsg, ConsistTitle);    
    if (!delete)
    {
      return;
    }
    int[] rows = avpListPanel.getSelectedRows();
    for (int i = rows.length-1; i >= 0; i--)
    {
      // Removed entries are marked with index -1 before removal, so any code still holding these
      // VsaInfo objects can see they are no longer at a position.
      avpListPanel.getItem(rows[i]).index = -1;
    }
    avpListPanel.removeSelected();
    onValueChanged();
    this.repaint();
    // The size label is updated first, then the parent gets AVP_UPDATE id 960, the same event
    // reordering sends.
    listener.actionPerformed(new ActionEvent(avpListPanel, 960, "AVP_UPDATE"));
  }

  /**
   * Re-evaluates the list panel's button states when run.
   */
  @Override
  public void run()
  {
    avpListPanel.refreshButtons();
  }

  /**
   * Picks the naming mode by selection size: one row asks for a full template name, several rows
   * ask for a prefix. An empty selection does nothing.
   */
  @Override
  public void onSave()
  {
    ClientLog.log("GADBP.save");
    int[] rows = avpListPanel.getSelectedRows();
    if (rows.length == 1)
    {
      saveSingleAsTemplate();
    }
    else if (rows.length > 1)
    {
      saveSelectedAsTemplates(rows);
    }
  }

  /**
   * The row is captured once and reused by both callbacks, so the same row is reselected after
   * accept or cancel.
   */
  @Override
  public void onEdit()
  {
    ClientLog.log("GADBP.edit");
    final int row = avpListPanel.getSelectedRow();
    if (row < 0)
      return;
    final VsaInfo avp = avpListPanel.getItem(row);
    // The editor validates into a fresh VsaInfo, and the selected entry is overwritten only on
    // success. On error the editor stays open and the original is unchanged.
    final AvpEditor.EditorListener avpListener = new AvpEditor.EditorListener()
    {
      public void onAccept(AvpEditor avpEditor)
      {
        ClientLog.log("GADBP.edit OK");
        VsaInfo newAvp = new VsaInfo();
        final String errorText = avpEditor.validateInput(newAvp);
        if (errorText != null)
        {
          showError(errorText);        
          return;
        }

        avp.copyFrom(newAvp);
        avpEditor.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
        onValueChanged();
        avpListPanel.selectRow(row);
      }
      
      // Cancel only closes the editor and releases the owner frame; the stored AVP and the size
      // label stay as they were.
      public void onCancel(AvpEditor avpEditor)
      {
        ClientLog.log("GADBP.edit Cancelled");
        avpEditor.dispose();
        frame.cleanUpHourGlass();
        frame.setClosable(true);
        avpListPanel.selectRow(row);
      }
    };
    if (!avpListPanel.isNothingSelected())
    {
      listener.actionPerformed(new ActionEvent(avpListPanel, 0, "AVP_EDIT"));
      final AvpEditor avpEditor = new AvpEditor(avpDatabase, variables, avpListener, frame, editing, vsaAttr);
      // The editor is loaded with the stored item itself; onAccept writes to it only through
      // copyFrom after validation succeeds.
      avpEditor.loadAvp(avpListPanel.getItem(row));
      MainMenu.getInstance().addInternalFrame(avpEditor, null);
      frame.setUpHourGlass();
      frame.setClosable(false);
      listener.actionPerformed(new ActionEvent(avpListPanel, 1, "AVP_EDIT"));
    }
  }

  /**
   * Asks for a template name for the one selected AVP and sends a copy of it, leaving the list
   * entry unchanged.
   */
  private void saveSingleAsTemplate()
  {
    nameField.setText("");
    // Queued with invokeLater so the focus request runs while the modal dialog below is pumping
    // events and the field is on screen.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        nameField.requestFocus();
      }
    });        
    nameLabel.setText("Template Name");
    // The dialog is modal, so the id 0 and id 1 AVP_EDIT events bracket exactly the time it is
    // open.
    listener.actionPerformed(new ActionEvent(avpListPanel, 0, "AVP_EDIT"));
    int dialogResult = JOptionPane.showConfirmDialog(this, templatePanel, "Save as AVP Template", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    listener.actionPerformed(new ActionEvent(avpListPanel, 1, "AVP_EDIT"));
    if (dialogResult != JOptionPane.OK_OPTION)
      return;
    // Accepts names of 1 to 64 characters: an empty field or a 65-character name shows an error
    // and saves nothing.
    if (nameField.getText().length() <= 0 || nameField.getText().length() > 64)
    {
      showError("Template names must be between 1 and 64 characters");
      return;
    }
    int row = avpListPanel.getSelectedRow();
    if (row < 0)
      return;

    // The template copy has autoIncrement, override and remove cleared and version set to 1, so
    // these per-message settings are not stored in the template.
    VsaInfo newAvp = new VsaInfo(avpListPanel.getItem(row));
    newAvp.autoIncrement = newAvp.override = newAvp.remove = false;
    newAvp.version = 1;
    newAvp.setName(nameField.getText());
    saveTemplate(newAvp, false);
  }

  /**
   * Saves each selected AVP as a template named prefix plus type name, sending one server request
   * per row.
   */
  private void saveSelectedAsTemplates(final int[] selectedRows)
  {
    nameField.setText("");
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        nameField.requestFocus();
      }
    });        
    listener.actionPerformed(new ActionEvent(avpListPanel, 0, "AVP_EDIT"));
    nameLabel.setText("Prefix (will be added to type name to create template names)");
    final String overwriteButton = "Save (Overwrite)";
    final String saveButton = "Save (w/Confirmation)";
    final String cancelButton = "Cancel";
    // Options are given in the order overwrite, confirm, cancel, so the result is 0 for overwrite
    // and 1 for confirm. Cancel gives 2, and closing the dialog gives JOptionPane.CLOSED_OPTION
    // (-1).
    int dialogResult = JOptionPane.showOptionDialog(this, templatePanel, "Save (All Selected) as AVP Templates", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[]{overwriteButton, saveButton, cancelButton}, saveButton);
    listener.actionPerformed(new ActionEvent(avpListPanel, 1, "AVP_EDIT"));
    if (dialogResult != 1 && dialogResult != 0)
      return;
    // With overwrite chosen, existing templates are replaced without asking. Otherwise
    // saveTemplate asks for each name that already exists.
    boolean overwrite = dialogResult == 0 ? true : false;
    // An empty prefix is allowed. A 32-character prefix followed by the type name becomes each
    // template's name.
    if (nameField.getText().length() > 32)
    {
      showError("The prefix must be between 0 and 32 characters so that template names are under 64 characters");
      return;
    }
    for (int i = 0; i < selectedRows.length; i++)
    {
      int row = selectedRows[i];
      if (row < 0)
        return;
      VsaInfo newAvp = new VsaInfo(avpListPanel.getItem(row));
      newAvp.autoIncrement = newAvp.override = newAvp.remove = false;
      newAvp.version = 1;
      // For example, a prefix "Lab_" and type name "Session-Id" give the template name
      // "Lab_Session-Id".
      newAvp.setName(nameField.getText() + newAvp.typeName);
      saveTemplate(newAvp, overwrite);
    }
  }

  /**
   * Enables or disables all seven selection-dependent buttons together. QuickList and Variables
   * stay as they are.
   */
  @Override
  public void onSelectionChanged(boolean selected)
  {
    insertButton.setEnabled(selected);
    editButton.setEnabled(selected);
    deleteButton.setEnabled(selected);
    saveTemplateButton.setEnabled(selected);
    addToQuickListButton.setEnabled(selected);
    upButton.setEnabled(selected);
    downButton.setEnabled(selected);
  }

  /**
   * Sends one template to the server and waits for the response. Code 200 is success, code 350
   * leads to an overwrite question, and any other code shows the server's message or a generic
   * error.
   */
  private void saveTemplate(final VsaInfo avp, boolean overwrite)
  {
    final VsaReqMessage request = new VsaReqMessage();
    request.setVsa(avp);
    request.setSubRequest((short)4);
    // force carries the overwrite choice. A retry after confirmation sets it to true, so the
    // second request does not ask again.
    request.setForce(overwrite);
    ServerResponse resp = ServerConnection.getInstance().sendRequest(0, CoastRequestID.VSA_REQUEST, "PRODUCT", request.formatMessage(true), 10000L);
    if(resp == null)
    {
      showError("Error sending VSA/AVP Template request to the server: " + ServerConnection.getInstance().getLastError());
      return;
    }
    if (resp.getCode() != 200 )
    {
      if (resp.getCode() == 350)
      {
        // Recursion happens at most once per template, because the retry passes overwrite as true.
        int resp2 = JOptionPane.showConfirmDialog(this, "AVP Template with the name '" + avp.getName() + "' already exists, overwrite?", "AVP Template Exists", JOptionPane.YES_NO_OPTION);
        if(resp2 == JOptionPane.YES_OPTION)
          saveTemplate(avp, true);
      }
      else
      {
        if (resp.getMessage() != null)
          showError(resp.getMessage());
        else
        {
          showError("Error saving template");
          ClientLog.log("GADBP.save Error No Reason");
        }
      }

    }
    else
    {
      ClientLog.log("GADBP.saved: " + avp.getName());
    }
  }

  /**
   * Must run after the pane's AVPs are in the list. It hides the editing-only buttons when not
   * editing, numbers the items and attaches the shared QuickList model.
   */
  private void initialize()
  {
    quickListButton.setVisible(editing);
    quickListButton.setVisible(editing);
    addButton.setVisible(editing);
    templateButton.setVisible(editing);
    deleteButton.setVisible(editing);
    saveTemplateButton.setVisible(editing);

    upButton.setVisible(editing);
    downButton.setVisible(editing);

    // Each item's index records its starting position, which commit later reports as the old
    // position.
    for(int i = 0; i < avpListPanel.getItemCount(); i++)
      avpListPanel.getItem(i).index = i;        
    table = VsaConfigFrame.avpQuickListModel;
    this.avpDatabase.addUpdateListener(frame, this);
    avpListPanel.setFilter((VsaInfo.Message)null);
  }

  /**
   * Returns false and leaves the pane's list untouched when there are more AVPs than
   * maxAttributes, for example 11 AVPs with a limit of 10. Otherwise it replaces the pane's list
   * with the working list and returns true.
   */
  final boolean commit()
  {
    ClientLog.log("GADBP.close");

    // A separate copy of the working list is checked, stored and mapped below.
    final ArrayList<VsaInfo> result = new ArrayList<>(avpListPanel.getItems());
    P_VSA vsa = new P_VSA(result);
    vsa.isGeneric = true;
    vsa.protocol = vsaAttr.type;
    final String errorText = VsaInfo.CheckGroups(vsa);
    if ( errorText != null)
    {
      // Select row that has error
      int rrr = errorText.indexOf("#");
      if (rrr > 0)
      {
        String lineStr = errorText.substring(rrr + 1);
        int commaPosition = lineStr.indexOf(',');
        if (commaPosition == -1)
          commaPosition = lineStr.length();
        if (commaPosition > 0)
        {
          try
          {
            String lineNumberStr = lineStr.substring(0, commaPosition).trim();
            int lineNumber = Integer.parseInt(lineNumberStr);
            // A number that does not parse is printed and skipped, and the error text is still
            // shown below.
            avpListPanel.selectRow(lineNumber - 1);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }

    }
    if ( errorText != null)
    {
      showError(errorText);
    }
    if(result.size() > vsaAttr.maxAttributes)
    {
      showError(Strings.LTE("Number of AVPs", String.valueOf(vsaAttr.maxAttributes)));
      return false;
    }
    // The pane's own list object is cleared and refilled, so anything else that references it sees
    // the new contents.
    avps.clear();
    avps.addAll(result);
    if (avpUpdateListener != null)
    {
      // Keys are each AVP's stored index and values its new position. For example, starting with
      // A(0), B(1), C(2), deleting B and moving C up gives [C, A] and the map {2→0, 0→1}. Entries
      // with the same index keep only the last position.
      HashMap<Integer, Integer> new2old = new HashMap<>();
      for (int i = 0; i < result.size(); i++)
      {
        new2old.put(result.get(i).index, i);
      }
      avpUpdateListener.avpsUpdated(new2old);
    }
    return true;
  }

  static
  {
    String[] headers =
      {"Vendor ID", "Attribute-Name", "Code", "Format", "Value"};
  }

  /** Updates the label showing the estimated database size */
  @Override
  public void onValueChanged() 
  {
    // For example, three AVPs with estimates of 12, 20 and 8 make the label read "DB Size (bytes):
    // 40"; an empty list shows 0.
    int totalSize = 0;
    for (VsaInfo avp : avpListPanel.getItems())
    {
      totalSize += VsaConfigFrame.estimateSize(avp);
    }
    dbSizeLabel.setText("  DB Size (bytes): " + totalSize);
  }
  
  
}
