/*
 * Edits the list of VSA or AVP entries held by a VsaPane in an internal frame. The constructor
 * copies the pane's entries into a SipFlowActionPanel table and builds the toolbar. Button presses
 * go through actionPerformed, and the table reports selection, edit, remove and save through the
 * SipFlowActionListener callbacks. Edit and template frames are opened through MainMenu while this
 * frame shows the hourglass and cannot be closed, and their listeners restore it. Closing runs a
 * chain of validations and only on success writes the table rows back into the list obtained from
 * the pane. Template saves go to the server through sendTemplate, and the two QuickList models are
 * static, so every frame of the same kind shares them.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.comm.vsa.VsaReqMessage;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.testcase.P_VSA;
import com.minobex.sp.product.coast.testcase.VsaPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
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
 * The table calls back through the SipFlowActionListener methods, the buttons and filter combo
 * through actionPerformed, and run() only refreshes the table buttons.
 */
public final class VsaConfigFrame extends SSEJInternalFrame implements SipFlowActionPanel.SipFlowActionListener, ActionListener, Runnable
{
  /**
   * Taken from pane.isEditing(); when false the editing buttons are hidden, and the flag is passed
   * on to every VsaEditFrame opened from here.
   */
  private final boolean editable;
  /**
   * The pane's attributes: type gives the kind, supportsCriteriaOperator switches to criterion
   * mode, and maxAttributes caps the row count checked on close.
   */
  final VsaPane.Attr attr;
  /**
   * QuickList shared by every VSA frame, because the field is static. Rows are kept as VsaInfo copies,
   * and the Format column uses the VSA formatting.
   */
  private static QuickListModel<VsaInfo> vsaQuickListModel = new QuickListModel<>(new String[]{"Vendor ID", "Type-Name", "Type/Code", "Format", "Value"}, "QLVSAs")
  {
    // Column indexes follow the header array passed to the constructor; column 3 turns the numeric
    // format into a display name through the VSA format table.
    @Override public Object getValueAt(int rowIndex, int columnIndex)
    {
      VsaInfo avp = items.get(rowIndex);
      switch(columnIndex)
      {
        case 0:
          return avp.vendorId;
        case 1:
          return avp.typeName;
        case 2:
          return avp.type;
        case 3:
          return VsaInfo.FindVsaFormat(avp.format).getName();
        case 4:
          return avp.value;
        default:
          return "";
      }
    }

    // Serializes every row with VsaElement.formatList; fromXml is its reverse.
    @Override public String toXml()
    {
      var m = new VsaElement();
      return m.formatList(items);
    }

    // Parses into a scratch list first, so a failed parse leaves the current rows untouched and
    // returns the parser's error text; null means success.
    @Override public String fromXml(String encoded)
    {
      var avps = new ArrayList<VsaInfo>();
      var m = new VsaElement();
      if (m.parseList(TextEncoder.getInstance().decode(encoded), avps))
      {
        items.clear();
        items.addAll(avps);
        // Fired only after a successful replace, so listening tables redraw the new rows.
        fireTableDataChanged();
        return null;
      }

      return m.getErrorMessage();
    }
  };
  /**
   * QuickList shared by every AVP frame. It matches the VSA model except that the Format column
   * uses VsaInfo.FindAvpFormat and the persistence key is different.
   */
  static final QuickListModel<VsaInfo> avpQuickListModel = new QuickListModel<>(new String[]{"Vendor ID", "Type-Name", "Type/Code", "Format", "Value"}, "QLAVPs")
  {
    // Same column layout as the VSA model, but column 3 uses the AVP format table.
    @Override public Object getValueAt(int rowIndex, int columnIndex)
    {
      VsaInfo avp = items.get(rowIndex);
      switch (columnIndex) {
        case 0:
          return avp.vendorId;
        case 1:
          return avp.typeName;
        case 2:
          return avp.type;
        case 3:
          return VsaInfo.FindAvpFormat(avp.format).getName();
        case 4:
          return avp.value;
        default:
          return "";
      }
    }

    @Override public String toXml()
    {
      VsaElement m = new VsaElement();
      return m.formatList(items);
    }

    // Same replace-only-on-success rule as the VSA model: returns null on success, the parser
    // error otherwise.
    @Override public String fromXml(String encoded)
    {
      var avps = new ArrayList<VsaInfo>();
      var m = new VsaElement();
      if (m.parseList(TextEncoder.getInstance().decode(encoded), avps))
      {
        items.clear();
        items.addAll(avps);
        fireTableDataChanged();
        return null;
      }

      return m.getErrorMessage();
    }
  };
  /**
   * Replaced in the constructor by the list from pane.getValue(); closeEditor clears it and
   * refills it from the table only when every check passes.
   */
  private ArrayList<VsaInfo> items = new ArrayList<>();
  /**
   * Row being edited, so the edit listener can reselect it after confirm or dismiss; set to -1
   * when a new item is being created.
   */
  int editRow;
  /**
   * Result of VsaInfo.GetType(attr.type); decides Radius versus other handling, the title, the
   * active QuickList model and which message definitions apply.
   */
  private final int kind;
  /**
   * 0 for Radius kinds, 1 otherwise; given to AvpDatabase, stamped as version on QuickList and
   * template copies, and estimateSize branches on version 0.
   */
  final int valueType;
  /**
   * Points at one of the two static models, chosen in the constructor by kind.
   */
  private QuickListModel<VsaInfo> activeModel;
  /**
   * "VSA" or "AVP", used in dialog titles and error messages.
   */
  private String kindName = "";

  private final SSEJInternalFrame parentFrame;
  private final AvpDatabase context;
  final SipFlowActionPanel table;
  /**
   * Single entry; scopeCombo built from it is disabled.
   */
  private final String[] scopeNames = {"Global"};
  private final BorderLayout contentLayout = new BorderLayout();
  private final JButton newButton = new JButton();
  private final JButton addTemplateButton = new JButton();
  private final JButton removeButton = new JButton();
  private final JButton closeButton = new JButton();
  private final JButton moveUpButton = new JButton();
  private final JButton moveDownButton = new JButton();
  private final JButton saveTemplateButton = new JButton();
  private final JButton editButton = new JButton();
  private final JPanel tablePanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final JPanel southPanel = new JPanel();
  /**
   * Shown as the message body of the template name dialogs, so nameField and nameLabel are reused
   * by both save paths.
   */
  private final JPanel inputPanel = new JPanel();
  private final BorderLayout inputLayout = new BorderLayout();
  private final JPanel libraryPanel = new JPanel();
  private final JComboBox scopeCombo = new JComboBox(scopeNames);
  private final JPanel namePanel = new JPanel();
  private final JTextField nameField = new JTextField();
  private final JLabel libraryLabel = new JLabel();
  private final JLabel nameLabel = new JLabel();
  private BorderLayout centerLayout = new BorderLayout();
  private BorderLayout tableLayout = new BorderLayout();
  private final JPanel toolbar = new JPanel();
  private final JLabel filterLabel = new JLabel();
  private final JComboBox filterCombo = new JComboBox();
  private final JButton quickListButton = new JButton();
  private final JButton addQuickListButton = new JButton();
  /**
   * The text is replaced by onValueChanged with the running total.
   */
  private final JLabel dbSizeLabel = new JLabel("  DB Size (bytes)");


  public VsaConfigFrame(SSEJInternalFrame parent, VsaPane pane)
  {
    super(parent);
    parentFrame = parent;
    
    editable = pane.isEditing();

    attr = pane.attr;

    // Radius kinds get valueType 0 and everything else 1.
    kind = VsaInfo.GetType(attr.type);
    if (VsaInfo.IsRadiusType(kind))
      valueType = 0;
    else
      valueType = 1;

    // The database is built from valueType before the table, because the table and every child
    // edit frame share it.
    context = new AvpDatabase(valueType);

    table = new SipFlowActionPanel(this, context, false, attr.supportsCriteriaOperator);

    // Each stored entry is wrapped in a new VsaInfo before it goes into the table; addItem also
    // updates the size label for each row.
    items = pane.getValue();
    for (int i = 0; i < items.size(); ++i) addItem(new VsaInfo(items.get(i)));

    // Any exception while building the UI is only printed, leaving a partly built frame.
    try
    {
      StyleUtil.ApplyIconBtn(new JButton[]{addQuickListButton, quickListButton, newButton, addTemplateButton, moveUpButton, moveDownButton, saveTemplateButton, removeButton, editButton});

      addQuickListButton.setIcon(Icons.QUICKLIST_ADD_16);
      addQuickListButton.addActionListener(this);
      addQuickListButton.setToolTipText("Add to QuickList (Alt-I)");
      addQuickListButton.setMnemonic(KeyEvent.VK_I);
      quickListButton.setIcon(Icons.QUICKLIST_VIEW_16);        
      quickListButton.setMnemonic(KeyEvent.VK_Q); 
      quickListButton.addActionListener(this);        
      quickListButton.setToolTipText("Open QuickList (Alt-Q)");        


      // These start disabled; onSelectionChanged enables them once the table has a selection.
      addQuickListButton.setEnabled(false);
      removeButton.setEnabled(false);
      removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      removeButton.setMnemonic(KeyEvent.VK_R);
      removeButton.setToolTipText("Remove selected items (Alt-R or Delete)");
      removeButton.setIcon(Icons.REMOVE_ICON_16);
      removeButton.addActionListener(this);


      moveUpButton.setAlignmentX(Component.CENTER_ALIGNMENT);      
      moveUpButton.setIcon(Icons.UP_ICON_16);
      moveUpButton.addActionListener(this);
      moveUpButton.setToolTipText("Move item(s) up (Alt-UP)");
      moveUpButton.setEnabled(false);

      moveDownButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      moveDownButton.setIcon(Icons.DOWN_ICON_16);
      moveDownButton.addActionListener(this);
      moveDownButton.setToolTipText("Move item(s) down (Alt-DOWN)");
      moveDownButton.setEnabled(false);

      // Font style 1 is java.awt.Font.BOLD.
      closeButton.setFont(new java.awt.Font("Dialog", 1, 12));
      closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      closeButton.setText("Close");
      closeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
      closeButton.addActionListener(this);

      saveTemplateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      saveTemplateButton.setEnabled(false);
      saveTemplateButton.setMnemonic(KeyEvent.VK_S);
      saveTemplateButton.setIcon(Icons.SAVE_AS_ICON_16);
      saveTemplateButton.setToolTipText("Save as Template(s) (Alt-S)");
      saveTemplateButton.addActionListener(this);

      editButton.setEnabled(false);
      editButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      editButton.setIcon(Icons.EDIT_ICON_16);
      editButton.setMnemonic(KeyEvent.VK_E);
      editButton.setToolTipText("Edit item (Alt-E)");
      editButton.addActionListener(this);

      newButton.setAlignmentX(Component.CENTER_ALIGNMENT);
      newButton.setMnemonic(KeyEvent.VK_A);
      newButton.setToolTipText("Add new (Alt-A)");
      newButton.setIcon(Icons.NEW_ICON_16);
      newButton.addActionListener(this);


      addTemplateButton.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
      addTemplateButton.setMnemonic(KeyEvent.VK_O);
      addTemplateButton.setToolTipText("Add Template(s) (Alt-O)");
      addTemplateButton.setIcon(Icons.OPEN_ICON_16);
      addTemplateButton.addActionListener(this);

      getContentPane().setLayout(contentLayout);
      this.setMaximizable(true);
      this.setMinimumSize(new java.awt.Dimension(400, 200));
      this.setClosable(true);

      inputPanel.setLayout(inputLayout);

      nameField.setMaximumSize(new java.awt.Dimension(350, 21));
      nameField.setMinimumSize(new java.awt.Dimension(350, 21));
      nameField.setPreferredSize(new java.awt.Dimension(350, 21));

      libraryLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      libraryLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      libraryLabel.setMaximumSize(new java.awt.Dimension(70, 17));
      libraryLabel.setMinimumSize(new java.awt.Dimension(70, 17));
      libraryLabel.setPreferredSize(new java.awt.Dimension(70, 17));
      libraryLabel.setHorizontalAlignment(SwingConstants.LEFT);
      libraryLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      libraryLabel.setText("Library");
      libraryPanel.setLayout(new BoxLayout(libraryPanel, BoxLayout.Y_AXIS));
      namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));

      nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
      nameLabel.setMaximumSize(new java.awt.Dimension(350, 17));
      nameLabel.setMinimumSize(new java.awt.Dimension(350, 17));
      nameLabel.setPreferredSize(new java.awt.Dimension(350, 17));
      nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
      nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      nameLabel.setText("Name");

      scopeCombo.setEnabled(false);
      scopeCombo.setMaximumSize(new java.awt.Dimension(70, 21));
      scopeCombo.setMinimumSize(new java.awt.Dimension(70, 21));
      scopeCombo.setPreferredSize(new java.awt.Dimension(70, 21));

      inputPanel.setMaximumSize(new java.awt.Dimension(400, 38));
      inputPanel.setMinimumSize(new java.awt.Dimension(400, 38));
      inputPanel.setPreferredSize(new java.awt.Dimension(400, 38));
      libraryPanel.setMaximumSize(new java.awt.Dimension(80, 38));
      libraryPanel.setMinimumSize(new java.awt.Dimension(80, 38));
      libraryPanel.setPreferredSize(new java.awt.Dimension(80, 38));
      namePanel.setMaximumSize(new java.awt.Dimension(300, 38));
      namePanel.setMinimumSize(new java.awt.Dimension(300, 38));
      namePanel.setPreferredSize(new java.awt.Dimension(300, 38));

      this.setResizable(true);


      tablePanel.setLayout(tableLayout);
      getContentPane().add(centerPanel, BorderLayout.CENTER);
      getContentPane().add(southPanel, BorderLayout.SOUTH);
      this.setSize(new java.awt.Dimension(600, 250));
      centerPanel.setLayout(centerLayout);
      centerPanel.setMinimumSize(new java.awt.Dimension(600, 250));
      southPanel.add(closeButton, null);
      inputPanel.add(namePanel, BorderLayout.CENTER);
      namePanel.add(nameLabel, null);
      namePanel.add(nameField, null);
      centerPanel.add(tablePanel, BorderLayout.CENTER);
      tablePanel.add(table);
      getContentPane().add(toolbar, BorderLayout.NORTH);

      // This FlowLayout is configured but the toolbar gets a horizontal BoxLayout instead.
      FlowLayout f = new FlowLayout();
      f.setHgap(0);
      f.setAlignment(FlowLayout.LEFT);
      toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
      toolbar.setBorder(BorderFactory.createEmptyBorder(5, 1, 0, 1));
      toolbar.add(Box.createHorizontalStrut(5), null);
      toolbar.add(newButton, null);
      toolbar.add(addTemplateButton, null);
      toolbar.add(saveTemplateButton, null);
      toolbar.add(removeButton, null);

      toolbar.add(Box.createHorizontalStrut(5), null);
      toolbar.add(editButton, null);

      toolbar.add(Box.createHorizontalStrut(5), null);
      toolbar.add(addQuickListButton, null);
      toolbar.add(quickListButton, null);

      toolbar.add(Box.createHorizontalStrut(5), null);
      toolbar.add(moveUpButton, null);
      toolbar.add(moveDownButton, null);
      toolbar.add(Box.createHorizontalStrut(10), null);
      toolbar.add(filterLabel);
      filterLabel.setText("");
      toolbar.add(filterCombo);
      toolbar.add(dbSizeLabel);
      toolbar.add(Box.createGlue());

      filterCombo.setMaximumRowCount(15);
      filterCombo.setMaximumSize(new Dimension(400, 20));
      filterCombo.setToolTipText("Filter list to only show AVPs included in a specific message");
      StyleUtil.Apply(filterCombo);
      StyleUtil.Apply(filterLabel);
      filterCombo.addActionListener(this);

      dbSizeLabel.setToolTipText("An estimate of how big the database will need to be for this parameter");

      setHelpTopic("help/start/env/winvsas.htm", MainMenu.getInstance());

      // Set up the delete key

      Action deleteAction = new AbstractAction()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          if (removeButton.isEnabled())
          {
            removeButton.doClick();
          }
        }
      };

      // Bound WHEN_IN_FOCUSED_WINDOW so Delete works from any child with focus; the action clicks
      // removeButton only when it is enabled, so the key obeys the same selection and filter rules
      // as the button.
      this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_vsa");
      getActionMap().put("delete_vsa", deleteAction);

      // Read-only mode hides every editing button; editButton and closeButton stay visible so
      // entries can still be opened and the frame closed.
      quickListButton.setVisible(editable);
      addQuickListButton.setVisible(editable);
      newButton.setVisible(editable);
      addTemplateButton.setVisible(editable);
      removeButton.setVisible(editable);
      saveTemplateButton.setVisible(editable);
      moveUpButton.setVisible(editable);
      moveDownButton.setVisible(editable);

      String title;

      // Title and model both follow kind, with "Criterion" added when the attribute supports
      // criteria operators.
      if (VsaInfo.IsRadiusType(kind))
      {
        if (attr.supportsCriteriaOperator) {
          title = "VSA Criterion";
        } else {
          title = "VSA";
        }
        kindName = "VSA";
        activeModel = vsaQuickListModel;
      } else
      {
        if (attr.supportsCriteriaOperator) {
          title = "AVP Criterion";
        } else  {
          title = "AVP";
        }
        kindName = "AVP";
        activeModel = avpQuickListModel;
      }

      // These tooltips replace the generic ones set earlier with text naming the kind.
      setTitle(title + " Configuration");
      saveTemplateButton.setToolTipText("Save selected " + title + "(s) as Template(s) (Alt-S)");
      addQuickListButton.setToolTipText("Add to " + title + " QuickList (Alt-I)");
      quickListButton.setToolTipText("Open " + title + " QuickList (Alt-Q)");
      removeButton.setToolTipText("Remove selected " + title + "(s) (Alt-R or Delete)");
      moveUpButton.setToolTipText("Move " + title + "(s) up (Alt-UP)");
      moveDownButton.setToolTipText("Move " + title + "(s) down (Alt-DOWN)");
      saveTemplateButton.setToolTipText("Save as " + title + " Template(s) (Alt-S)");
      editButton.setToolTipText("Edit " + title + " (Alt-E)");
      newButton.setToolTipText("Add new " + title + " (Alt-A)");
      addTemplateButton.setToolTipText("Add " + title + " Template(s) (Alt-O)");

      // Registers this frame with the database as both the listener and the Runnable; run()
      // refreshes the table buttons.
      context.addUpdateListener(this, this);
      filterLabel.setText("");
      // Fills the filter combo; index 0 is the show-all text, which actionPerformed treats as no
      // filter.
      refreshFilter();
    }
    catch (Exception err)
    {
      err.printStackTrace();
    }

  }

  @Override
  public void defaultClose()
  {
    closeEditor();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Dispatches on the component that fired the event; one listener serves every button and the
    // filter combo.
    Object source = e.getSource();

    if (source == newButton)
    {
      // Create an empty item
      var frame = this;
      // The new item is added by VsaConfigEditListener when the edit frame confirms; this frame
      // stays busy and non-closable until then.
      VsaConfigEditListener listener = new VsaConfigEditListener(frame);
      VsaEditFrame c = new VsaEditFrame(context, listener, frame, editable, kind, attr);

      // Blank entry marked as a criterion when the attribute needs criteria, since closeEditor
      // rejects non-criteria rows in that mode.
      VsaInfo p = new VsaInfo();
      p.isCriteria = attr.supportsCriteriaOperator;
      c.populate(p, true);

      MainMenu mm = MainMenu.getInstance();
      mm.addInternalFrame(c, null);

      frame.setUpHourGlass();
      frame.setClosable(false);
      // Tells the edit path this is a new row rather than an edit of editRow.
      editRow = -1; // indicate this operation not for Edit button
    } else if (source == addTemplateButton)
    {
      var frame = this;
      VsaConfigTemplateAdder listener = new VsaConfigTemplateAdder(frame);
      // Template frame gets valueType and kind so it can list matching libraries;
      // VsaConfigTemplateAdder receives the chosen templates.
      VsaTemplateFrame c = new VsaTemplateFrame(context, listener, valueType, kind, attr);
      c.loadLibraries();

      MainMenu mm = MainMenu.getInstance();
      mm.addInternalFrame(c, null);

      frame.setUpHourGlass();
      frame.setClosable(false);
    } else if (source == removeButton)
    {
      onRemove();
    } else if (source == closeButton)
    {
      closeEditor();
    } else if (source == saveTemplateButton)
    {
      onSave();
    } else if (source == editButton)
    {
      onEdit();
    } else if (source == moveUpButton)
    {
      table.moveSelectedUp();
    } else if (source == moveDownButton)
    {
      table.moveSelectedDown();
    } else if (source == filterCombo && tablePanel.getComponentCount() > 0)
    {
      if (filterCombo.getSelectedIndex() > 0)
      {
        table.setFilter((VsaInfo.Message)filterCombo.getSelectedItem());
      }
      else
      {
        table.setFilter(null);
      }
      // Button state is refreshed because the visible rows have changed.
      table.refreshButtons();
    }
    else if (source == addQuickListButton)
    {
      ClientLog.log("VM.addToQuickList");
      // Row count before adding, so the model is saved only if at least one row was added.
      int start = activeModel.getRowCount();
      int[] sel = table.getSelectedRows();
      for (int j = 0; j < sel.length; ++j)
      {
        // Rows the model already contains are skipped; for example selecting 2 rows where one is
        // already listed grows the model from 3 to 4 rows and triggers a save.
        if (!activeModel.getDataVector().contains(table.getItem(sel[j])))
        {
          activeModel.addItem(new VsaInfo(table.getItem(sel[j])));
        }
      }
      if (start < activeModel.getRowCount())
      {
        activeModel.save();
      }
    }
    else if (source == quickListButton)
    {
      // Captured before the dialog so the select handler can mark every inserted copy.
      boolean criteria = attr.supportsCriteriaOperator;
      int start = activeModel.getRowCount();
      QuickListDialog.Options o = new QuickListDialog.Options();
        o.owner = MainMenu.getMainMenu();
        o.parent = this;
        o.model = activeModel;
        o.title = kindName + " QuickList";
        o.selectable = true;
      QuickListDialog.show(o, new QuickListDialog.SelectHandler() {
        @Override
        public boolean onSelect(int[] selected) {
          if (selected != null && selected.length > 0)
          {
            ClientLog.log("VM.fromQuickList");

            table.getItemCount();
            for (int i = 0; i < selected.length; ++i)
            {
              // Each chosen entry is copied, given this frame's valueType as version and the
              // criterion flag, then appended and the size total refreshed.
              VsaInfo v = new VsaInfo(activeModel.getItem(selected[i]));
              v.version = valueType;
              v.isCriteria = criteria;
              table.addItem(v);
              onValueChanged();
            }
            table.selectRow(-1);
          }
          // Always returns false to the dialog, whatever was selected.
          return false;
        }});
        // Compared after show returns, so any change in the model's row count during the dialog
        // leads to a save.
        if (start != activeModel.getRowCount())
        {
          activeModel.save();
        }
    }
  }

  @Override
  public void onRemove() {
    ClientLog.log("VM.remove");

    // Each selected entry's index is set to -1, walking from last to first, before removeSelected
    // drops the rows.
    int[] idx = table.getSelectedRows();
    for (int i = idx.length - 1; i >= 0; --i)
    {
      table.getItem(idx[i]).index = -1;
    }

    table.removeSelected();
    onValueChanged();
    repaint();
  }

  @Override
  public void run()
  {
    table.refreshButtons();
  }

  private void closeEditor()
  {
    ClientLog.log("VM.close");

    // Resets the combo to show-all, completes pending cell edits and clears the table filter, so
    // validation and the final write-back see every row.
    filterCombo.setSelectedIndex(0);
    table.completeEdits();
    table.setFilter(null);

    String err = null;
    // Works on a copy of the table rows; items is only touched once all checks pass.
    ArrayList<VsaInfo> list = new ArrayList<>(table.getItems());

    // CheckGroups receives the rows wrapped in a non-generic P_VSA tagged with this attribute's
    // protocol type.
    P_VSA p = new P_VSA(list);
    p.isGeneric = false;
    p.protocol = attr.type;
    err = VsaInfo.CheckGroups(p);
    if (err == null)
    {
      // n is the 1-based row number reported as "see #n" in the first failing entry's message.
      int n = 1;
      for(VsaInfo a : list)
      {
        // In criterion mode every row must be a criterion, checked before the row's own
        // validate().
        if (!a.isCriteria && attr.supportsCriteriaOperator)
        {
          err = "All " + kindName + "s must be criteria";
          break;
        }
        else
        {
          err = a.validate();
          if(err != null)
          {
            err += ", see #" + n;
            break;
          }
        }
        n++;
      }
    }

    if (err != null)
    {
      // Pulls the row number after '#' up to the next comma or the end and selects that row; for
      // "bad value, see #3" s is "3", no comma gives i = 1, r = 3 and row 2 is selected.
      int i = err.indexOf("#");
      if (i > 0)
      {
        String s;
        i = (s = err.substring(i + 1)).indexOf(',');
        if (i == -1)
        {
          i = s.length();
        }
        if (i > 0)
        {
          try
          {
            int r = Integer.parseInt(s.substring(0, i).trim());
            table.selectRow(r - 1);
          }
          catch (Exception x)
          {
            x.printStackTrace();
          }
        }
      }

    } else
    {
      // Message associations are checked only when the group and per-row checks found nothing.
      err = checkMessageAssociations();
    }

    if (err != null)
    {
      // Error text beginning "One" lets the user accept copying group message flags; none of the
      // messages built in this class begin with "One", so such text comes from the VsaInfo checks.
      // On yes, checkGroupIndicators rewrites the flags and may report unmatched group markers
      // instead.
      if (err.startsWith("One"))
      {
        // Note we allow the user to proceed if the only problem is mismatched group AVP values
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, err + "\n" + "Do you want to apply the message selections based on the Group AVP?", "AVP Grouping error", JOptionPane.YES_NO_OPTION))
        {
          return;
        }
        err = checkGroupIndicators();
      }

      if (err != null)
      {
        showError(err);
        return;
      }
    }

    // Row limit from the pane's attributes; e.g. maxAttributes 10 rejects an eleventh row.
    if (list.size() > attr.maxAttributes)
    {
      showError(Strings.LTE("Number of " + kindName + "s", attr.maxAttributes + ""));
      return;
    }

    if (attr.supportsCriteriaOperator)
    {
      // Criterion rows get a final check from VsaPane.ValidateCriteria against the attribute.
      err = VsaPane.ValidateCriteria(attr, list);
      if (err != null)
      {
        showError(err);
        return;
      }
    }

    // Results reach the pane's list only here, then the frame is disposed and the parent is
    // restored: hourglass removed, closable again and reselected, with any failure to select
    // ignored.
    items.clear();
    items.addAll(list);
    dispose();
    parentFrame.cleanUpHourGlass();
    parentFrame.setClosable(true);
    try
    {
      parentFrame.setSelected(true);
    }
    catch (Exception x)
    {
    }
  }

  @Override
  public void onSave()
  {
    ClientLog.log("VM.save");
    // One selected row asks for a full template name, several ask for a prefix, and no selection
    // does nothing.
    int[] sel = table.getSelectedRows();
    if (sel.length == 1)
    {
      saveTemplate();
    } else if (sel.length > 1)
    {
      saveTemplates(sel);
    }
  }

  @Override
  public void onEdit() {
    ClientLog.log("VM.edit");

    // Stored before the selection check, so editRow is negative when nothing is selected.
    int row = table.getSelectedRow();
    editRow = row;
    if (row < 0)
    {
      return;
    }

    final VsaInfo p = table.getItem(row);

    VsaEditFrame.EditListener listener = new VsaEditFrame.EditListener() {
        @Override
        public void confirm(VsaEditFrame caller)
        {
          ClientLog.log("VM.edit OK");

          VsaInfo tmp = new VsaInfo();
          // validateAndApply writes into a scratch entry and returns an error string or null.
          String err = caller.validateAndApply(tmp);

          if (err != null)
          {
            showError(err);
            return; // leave dialog up
          }

          // The edited values are applied to a scratch VsaInfo first and copied into the row only if
          // they validate. This way a failed edit leaves the row unchanged and the dialog stays
          // open.
          p.copyFrom(tmp);

          // After a confirmed edit the child frame closes, this frame becomes usable again, the
          // size total is refreshed and the edited row is reselected.
          caller.dispose();
          cleanUpHourGlass();
          setClosable(true);
          onValueChanged();
          table.selectRow(editRow);
        }

        @Override
        public void dismiss(VsaEditFrame caller)
        {
          ClientLog.log("VM.edit Cancelled");
          caller.dispose();
          cleanUpHourGlass();
          setClosable(true);
          table.selectRow(editRow);
        }
    };


    // The edit frame opens only with a selection; while it is up this frame is busy and cannot be
    // closed.
    if (!table.isNothingSelected())
    {
      VsaEditFrame c = new VsaEditFrame(context, listener, this, editable, kind, attr);
      c.load(this.table.getItem(row));

      MainMenu mm = MainMenu.getInstance();
      mm.addInternalFrame(c, null);

      setUpHourGlass();
      setClosable(false);
    }
  }

  private void saveTemplate()
  {
    String title;

    nameField.setText("");
    // Focus is requested through invokeLater so it runs once the modal dialog below is showing.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        nameField.requestFocus();
      }
    });
    nameLabel.setText("Template Name");
    title = "Save as " + kindName + " Template";

    int n = JOptionPane.showConfirmDialog
            (
                    this,
                    inputPanel,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE
            );

    if (n == JOptionPane.OK_OPTION)
    {
      // Names must be 1 to 64 characters; anything else stops the save after a warning.
      if (nameField.getText().length() <= 0 || nameField.getText().length() > 64)
      {
        JOptionPane.showMessageDialog(this, "Template names must be between 1 and 64 characters", "Warning!", JOptionPane.WARNING_MESSAGE);
        return;
      }

      int r = table.getSelectedRow();

      if (r < 0)
      {
        return;
      }

      // The template is a copy of the selected row with library 0, this frame's valueType as
      // version and the typed name; the row itself is unchanged.
      VsaInfo tmp = new VsaInfo(table.getItem(r));
      tmp.setLibrary((short) 0);
      tmp.version = valueType;
      tmp.setName(nameField.getText());
      // Sent without force, so an existing name produces a server conflict that sendTemplate turns
      // into an overwrite prompt.
      sendTemplate(tmp, false);
    }
  }

  private void saveTemplates(int[] names)
  {
    String title;

    nameField.setText("");
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        nameField.requestFocus();
      }
    });

    nameLabel.setText("Prefix (will be added to type name to create template names)");

    String[] opts;

    // Option index 0 "Save (Overwrite)" comes back as YES_OPTION and index 1 "Save
    // (w/Confirmation)" as NO_OPTION; Cancel or closing the dialog skips saving.
    opts = new String[]{"Save (Overwrite)", "Save (w/Confirmation)", "Cancel"};
    title = "Save (All Selected) as " + kindName + " Templates";

    int n = JOptionPane.showOptionDialog
            (
                    this,
                    inputPanel,
                    title,
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    opts,
                    opts[1]
            );


    if (n == JOptionPane.NO_OPTION || n == JOptionPane.YES_OPTION)
    {
      // The prefix may be empty and at most 32 characters.
      if (nameField.getText().length() > 32)
      {
        JOptionPane.showMessageDialog
                (
                        this,
                        "The prefix must be between 0 and 32 characters so that template names are under 64 characters",
                        "Warning!",
                        JOptionPane.ERROR_MESSAGE
                );
        return;
      }

      // Each selected row is saved under prefix plus its typeName, e.g. prefix "lab_" and typeName
      // "Origin" give "lab_Origin"; a negative row index stops the loop after the rows already
      // sent.
      for (int a = 0; a < names.length; ++a)
      {
        int r = names[a];
        if (r < 0)
        {
          return;
        }

        VsaInfo tmp = new VsaInfo(table.getItem(r));
        tmp.setLibrary((short) 0);
        tmp.version = valueType;
        tmp.setName(nameField.getText() + tmp.typeName);
        // Force is set only for the overwrite option; with confirmation each existing name is
        // asked about separately.
        sendTemplate(tmp, n == JOptionPane.YES_OPTION);
      }
    }
  }

  private void sendTemplate(VsaInfo tmp, boolean overwrite)
  {
    VsaReqMessage request = new VsaReqMessage();
    request.setVsa(tmp);
    // Sub-request 4 and the force flag tell the server to store the template and whether to
    // replace one of the same name.
    request.setSubRequest((short) 4);
    request.setForce(overwrite);

    ServerResponse response;
    // Sent on the VSA request channel with a 10000 timeout; a null response means the request
    // failed and the connection's error text is shown.
    response = ServerConnection.getInstance().sendRequest(0, CoastRequestID.VSA_REQUEST, "PRODUCT", request.formatMessage(true), 10000L);

    if (response == null)
    {
      showError("Error sending VSA/AVP Template request to the server: " + ServerConnection.getInstance().getError());
      return;
    }

    // 200 is success; 350 means the name exists, and on confirmation the same template is resent
    // with force set.
    if (response.getCode() != 200)
    {
      if (response.getCode() == 350)
      {
        int ch = JOptionPane.showConfirmDialog(this, kindName + " Template with the name '" + tmp.getName() + "' already exists, overwrite?", kindName + " Template Exists", JOptionPane.YES_NO_OPTION);

        if (ch == JOptionPane.YES_OPTION)
        {
          sendTemplate(tmp, true);
        }
      }
      else
      {
        // Other codes show the server's message, or a generic text when it sends none.
        if (response.getMessage() == null)
        {
          showError("Error saving template");
          ClientLog.log("VM.save Error No Reason");
        }
        else
        {
          showError(response.getMessage());
        }
      }
    }
    else
    {
      ClientLog.log("VM.saved: " + tmp.getName());
    }
  }

  final void addItem(VsaInfo p)
  {
    var list = context.avps;
    // Buttons and the size total are refreshed after each add, so the label stays in step as rows
    // are loaded.
    table.addItem(p);
    table.refreshButtons();
    onValueChanged();
    repaint();
  }

  @Override
  public void onSelectionChanged(boolean hasSelected)
  {
    editButton.setEnabled(hasSelected);
    // Removal also needs the show-all entry selected, so neither the button nor the Delete key
    // removes rows while a filter hides others.
    removeButton.setEnabled(hasSelected && filterCombo.getSelectedIndex() == 0);
    saveTemplateButton.setEnabled(hasSelected);
    addQuickListButton.setEnabled(hasSelected);
    moveUpButton.setEnabled(hasSelected);
    moveDownButton.setEnabled(hasSelected);
  }

  private String checkMessageAssociations()
  {
    String err = null;

    // Message definitions for this kind and criterion mode; the same list feeds the filter combo.
    VsaInfo.Message[] defs = VsaInfo.GetMessagesForType(kind, attr.supportsCriteriaOperator);

    for(int i = 0; i < table.getItemCount(); )
    {
      VsaInfo a = table.getItem(i);

      // First rule: the row must be flagged for some message; the post-increment selects the
      // 0-based row and reports it 1-based, e.g. row 2 is reported as "#3".
      if (!a.appliesToAtLeastOneMessage())
      {
        // Each AVP must apply to at least one message type
        table.selectRow(i++);
        return "Each " + kindName + " must apply to at least one message type, see #" + i;
      }
      else
      {
        // Each AVP must apply to at least one message type selected by the test
        boolean anyMatch = false;
        for (int j = 0; j < defs.length; ++j)
        {
          // Second rule: at least one of the row's message flags must belong to a definition that
          // matches this kind.
          if (defs[j].matches(kind) && a.getMessageInd(defs[j].id))
          {
            anyMatch = true;
            break;
          }
        }
        if (!anyMatch)
        {
          table.selectRow(i++);
          return "Each " + kindName + " must apply to at least one message active for the test, see #" + i;
        }
      }

      i += 1;
    }
    // err is never assigned in the loop, so reaching here returns null, meaning every row passed.
    return err;
  }


  private String checkGroupIndicators()
  {
    // tos is the group nesting depth; priorGroupKey holds the message flags of the outermost open
    // group row.
    int tos = 0;
    long[] priorGroupKey = null;
    int groupStartIdx = 0;

    // Kind 7 opens a group and kind 8 closes it
    for(int i = 0; i < table.getItemCount(); ++i)
    {
      // An opening row at depth 0 supplies the flags; a nested opener raises the depth but keeps
      // the outer flags.
      VsaInfo a = table.getItem(i);
      if (a.format == VsaInfo.AVP_GROUPED)
      {
        if (tos == 0)
        {
          priorGroupKey = a.getBoolsAsLongArray();
        }
        tos++;
        groupStartIdx = i;
      }

      if (tos > 0)
      {
        // While inside a group every row, including the opener and the closing row, is overwritten
        // with the outer group's flags, one array element at a time.
        for (int m = 0; m < priorGroupKey.length; m++) a.setBoolsFromLongArray(m, priorGroupKey);
      }

      if (a.format == VsaInfo.AVP_GROUPED_END)
      {
        tos--;
      }

      // Depth below zero means a close marker without an opener; e.g. rows group, x, end, end
      // reach -1 at row 3, which is selected.
      if (tos < 0)
      {
        table.selectRow(i);
        return "There are too many " + VsaInfo.AVP_FORMATS[8].getName() + " indicators, i.e. unmatched with " + VsaInfo.AVP_FORMATS[7].getName() + " AVPs";
      }
    }

    // Leftover depth means an unclosed group; the last opening row seen is selected.
    if (tos != 0)
    {
      table.selectRow(groupStartIdx);
      return "There are too many " + VsaInfo.AVP_FORMATS[7].getName() + " AVPs, i.e. unmatched with " + VsaInfo.AVP_FORMATS[8].getName() + " indicators";
    }

    return null;
  }

  private void refreshFilter()
  {
    VsaInfo.Message[] defs = VsaInfo.GetMessagesForType(kind, attr.supportsCriteriaOperator);

    // Index 0 is the show-all text; message entries matching this kind come first, followed by the
    // rest, all selectable as filters.
    filterCombo.removeAllItems();
    filterCombo.addItem("Show All " + kindName + "s, No Filtering");

    for (int i = 0; i < defs.length; ++i)
    {
      if (defs[i].matches(kind))
      {
        filterCombo.addItem(defs[i]);
      }
    }

    for (int i = 0; i < defs.length; ++i)
    {
      if (!defs[i].matches(kind))
      {
        filterCombo.addItem(defs[i]);
      }
    }
  }
  
  final void showError(String err)
  {
    ClientLog.log("VM.error: " + err);
    // Modal, so the caller continues only after the user dismisses it.
    JOptionPane.showMessageDialog(this, err, "Error!", JOptionPane.ERROR_MESSAGE);
  }


  @Override
  public void onValueChanged()
  {
    // Sums estimateSize over the table rows and shows the total in the toolbar label.
    int total = 0;
    for(var avp : table.getItems())
    {
      total += estimateSize(avp);
    }
    dbSizeLabel.setText("  DB Size (bytes): " + total);
  }

  /**
   * Calculates the size of the encoded value for an AVP.
   *
   * @param a AVP to calculate the size for.
   * @return Size of the encoded value if known, zero if not.
   */
  static int estimateSize(VsaInfo a)
  {
    // Version 0 rows (valueType for Radius kinds) use the first table; formats 6 and 9 are sized
    // differently between the two tables.
    if (a.version == 0)
    {
      return switch (a.format)
      {
        // Formats 1, 6 and 9 count characters only above 4, so a 4-character value gives 0 and a
        // 7-character one gives 7.
        case 1, 6, 9: yield a.value.length() > 4 ? a.value.length() : 0;
        // Format 2 takes half the length rounded up once it exceeds 4 characters; a 7-character
        // value gives ceil(3.5) = 4.
        case 2: yield a.value.length() > 4 ? (int) Math.ceil(a.value.length() / 2.0) : 0;
        // Format 3 is the character count, plus 10 when the value starts with "@".
        case 3: yield a.value.startsWith("@") ? a.value.length() + 10 : a.value.length();
        case 5: yield 16;
        case 10: yield 6;
        default: yield 0;
      };
    }

    // Other versions: format 6 is a fixed 8, format 9 falls to the default 0, and the rest match
    // the first table.
    return switch(a.format)
    {
      case 1: yield a.value.length() > 4 ? a.value.length() : 0;
      case 2: yield a.value.length() > 4 ? (int) Math.ceil(a.value.length() / 2.0) : 0;
      case 3: yield a.value.startsWith("@") ? a.value.length() + 10 : a.value.length();
      case 5: yield 16;
      case 6: yield 8;
      case 10: yield 6;
      default: yield 0;
    };
  }
}
