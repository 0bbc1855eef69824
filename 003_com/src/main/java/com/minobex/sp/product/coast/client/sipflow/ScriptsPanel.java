/*
 * Shows the SIP scripts of one test case as an editable, numbered table with a toolbar for adding,
 * removing, reordering and copying scripts to and from a shared QuickList. The table model reads
 * and writes the caller's list of P_SipFlow objects directly, so every change here also changes
 * that list. The panel reports changes to the listener passed to its constructor through action
 * commands such as SCRIPT_SELECTED, SCRIPT_MOVED and SCRIPT_DELETED. updateButtonStates runs after
 * each selection change and after each add or remove, enabling buttons from the current selection
 * and row count.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.AppLogger;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.flowrepository.QuickListTransfer;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BorderLayout;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public final class ScriptsPanel extends javax.swing.JPanel implements java.awt.event.ActionListener, javax.swing.event.ListSelectionListener
{
  
  /**
   * Index order matters: getValueAt shows entry 0 when a script's reset flag is true, and
   * setValueAt clears the flag only on an exact match with entry 1.
   */
  static final String[] resetOptions = new String[] { "Starts New", "Continuation" };

  final JTable table;
  /**
   * Receives this panel's notifications; actionPerformed and valueChanged call it with no null
   * check, so it must be set for the panel to work.
   */
  ActionListener listener;

  private JComboBox resetCombo = new JComboBox(resetOptions);
  /**
   * Combo editor installed on column 2, so the reset mode can only be picked from resetOptions.
   */
  private TableCellEditor resetEditor = new DefaultCellEditor(resetCombo);
  private JToolBar toolBar = new JToolBar();
  private JScrollPane scrollPane = new JScrollPane();
  
  final JButton openButton = new JButton();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();
  private JButton moveUpButton = new JButton();
  private JButton moveDownButton = new JButton();
  private JButton quickListViewButton = new JButton();
  private JButton quickListAddButton = new JButton();
  private JButton callersButton = new JButton();

  final ScriptTableModel model;
  
  private static String[] columnNames = { "Name", "Mode" };
  /**
   * Static, so one QuickList is shared by every ScriptsPanel in the client; it shows a script's
   * name and a label for its mode.
   */
  static final QuickListModel<P_SipFlow> scriptQuickList = new QuickListModel<P_SipFlow>(columnNames, "QLSIPSCRIPTs")
  {
    @Override
    public Object getValueAt(int row, int column) 
    {
      P_SipFlow script = items.get(row);
      switch (column)
      {
        case 0: return script.name;
        case 1: 
          // Mode labels: ODC script, ODC with supplementary, plain script shown as
          // "Supplementary", and "<Unknown>" for any other value.
          if(script.mode == P_SipFlow.MODE_ODC_SCRIPT)
          {
            return "ODC Script";
          }
          else if(script.mode == P_SipFlow.MODE_ODC_SUPPLEMENTARY)
          {
            return "ODC w/Supplementary"; 
          }
          else if(script.mode == P_SipFlow.MODE_SCRIPT)
          {
            return "Supplementary";
          }
          else
          {
            return "<Unknown>";
          }
        default: return "";
      }
    }

    @Override
    public String toXml()
    {
      // Serializes the current items through QuickListTransfer to produce the stored text.
      QuickListTransfer transfer = new QuickListTransfer();
      return transfer.serialize(items);
    }

    @Override
    public String fromXml(String data)
    {
      // Parses into a temporary list first, so a failed parse leaves the current items untouched.
      ArrayList<P_SipFlow> list = new ArrayList<P_SipFlow>();
      
      QuickListTransfer transfer = new QuickListTransfer();
      if (transfer.parse(list, TextEncoder.getInstance().decode(data)))
      {
        items.clear();
        items.addAll(list);
        fireTableDataChanged();
        // A null return means success; on failure the parser's error text is returned instead.
        return null;
      }
      return transfer.getError();
    }
    
  };
  
  public ScriptsPanel(ArrayList<P_SipFlow> scripts, ActionListener listener)
  {
    new DragSource();
    new JPanel();
    // The model wraps the caller's list itself, so edits here show up in that list.
    model = new ScriptTableModel(scripts);
    table = new JTable(model);
    this.listener = listener;
    try
    {
      // A failure while building the UI is only printed, leaving the panel partly built.
      jbInit();
    } 
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit()
  {
    this.setLayout(new BorderLayout(0, 0));
    this.add(toolBar, BorderLayout.NORTH);
    this.add(scrollPane, BorderLayout.CENTER);
    toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
    toolBar.setFloatable(false);
    
    // Gives the icon-button style to every toolbar button except callersButton, which is styled
    // separately below.
    StyleUtil.ApplyIconBtn(new JButton[] { addButton, openButton, removeButton, moveUpButton, moveDownButton, quickListAddButton, quickListViewButton });
    addButton.setIcon(Icons.NEW_ICON_16);
    addButton.setToolTipText(Strings.InBoldHtml("Add another blank script to test case"));
    toolBar.add(addButton);
    addButton.addActionListener(this);
    
    openButton.setIcon(Icons.OPEN_ICON_16);
    openButton.setToolTipText(Strings.InBoldHtml("Add another script based on template"));
    toolBar.add(openButton);
    openButton.addActionListener(this);
    
    removeButton.setIcon(Icons.REMOVE_ICON_16);
    removeButton.setToolTipText(Strings.InBoldHtml("Delete/Remove selected script(s) from test case"));
    toolBar.add(removeButton);
    removeButton.addActionListener(this);

    toolBar.add(Box.createHorizontalStrut(5));
    
    moveUpButton.setIcon(Icons.UP_ICON_16);
    moveUpButton.setToolTipText(Strings.InBoldHtml("Move selected script(s) up"));
    toolBar.add(moveUpButton);
    moveUpButton.addActionListener(this);
    
    moveDownButton.setIcon(Icons.DOWN_ICON_16);
    moveDownButton.setToolTipText(Strings.InBoldHtml("Move selected script(s) down"));
    toolBar.add(moveDownButton);
    moveDownButton.addActionListener(this);
    
    toolBar.add(Box.createHorizontalStrut(5));

    quickListAddButton.setIcon(Icons.QUICKLIST_ADD_16);
    toolBar.add(quickListAddButton);
    quickListAddButton.addActionListener(this);
    
    quickListViewButton.setIcon(Icons.QUICKLIST_VIEW_16);
    toolBar.add(quickListViewButton);
    quickListViewButton.addActionListener(this);
    
    quickListAddButton.setToolTipText("Add to QuickList (Alt-I)");
    quickListAddButton.setMnemonic('I');

    quickListViewButton.setMnemonic('Q');
    quickListViewButton.setToolTipText("Open QuickList (Alt-Q)");
    // Stays disabled until a row is selected; updateButtonStates then ties it to removeButton.
    quickListAddButton.setEnabled(false);
    
    toolBar.add(Box.createHorizontalStrut(5));
    StyleUtil.ApplyIconBtn(new JButton[] { callersButton });
    callersButton.setIcon(Icons.RESULTS_TABLE_16);
    callersButton.setToolTipText(Strings.InBoldHtml("View all Callers' configurations across all Scripts"));
    toolBar.add(callersButton);
    callersButton.addActionListener(this);
    
    scrollPane.setViewportView(table);
    
    // Single selection, so the multi-row paths below get at most one index from the table.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    table.addMouseListener(new java.awt.event.MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // A left double-click with a row selected passes an event with openButton as its source
        // straight to the external listener, without the "OPEN_SCRIPT" command that the button
        // click sends.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
        {
          if (table.getSelectedRowCount() > 0)
          {
            if (listener != null)
            {
              listener.actionPerformed(new ActionEvent(openButton, 0, ""));
            }
          }
        }
      }
    });
    
    // Column indexes refer to the model's three columns: 0 is the row number, 1 the name and 2 the
    // reset mode.
    table.getColumnModel().getColumn(0).setMaxWidth(40);
    table.getColumnModel().getColumn(2).setPreferredWidth(100);
    table.getColumnModel().getColumn(2).setMaxWidth(120);
    table.getColumnModel().getColumn(2).setCellEditor(resetEditor);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == openButton)
    {
      listener.actionPerformed(new ActionEvent(this, 0, "OPEN_SCRIPT"));
    }
    else if (e.getSource() == addButton)
    {
      P_SipFlow script = new P_SipFlow();
      // Numbering continues from the row count: with 2 rows the new script is called "Script_3"; a
      // name can repeat after rows are removed.
      script.name = "Script_" + (model.getRowCount() + 1);
      model.scripts.add(script);
      model.fireTableDataChanged();
      updateButtonStates();
    }
    else if (e.getSource() == removeButton)
    {      
      if (completeEdits())
      {
        // The count before and after tells whether anything was deleted, so SCRIPT_DELETED is sent
        // only when rows actually went away.
        int rows = model.getRowCount();
        TableUtil.DeleteSelectedRows(table, model);
        if (rows!= model.getRowCount())
        {
          listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_DELETED"));
        }
      }
      updateButtonStates();
    }
    else if (e.getSource() == moveUpButton)
    {
      int[] selected = table.getSelectedRows();
      // Only the first selected row is checked; index 0 cannot move up.
      if (selected.length > 0 && canMoveUp(selected[0]))
      {
        if (completeEdits())
        {
          TableUtil.CompleteEdits(table);
          // fireTableDataChanged makes the JTable clear its selection, so the selected indexes are
          // shifted using the flags MoveUp returns and then selected again.
          boolean[] orig = TableUtil.MoveUp(selected, model.scripts);
          model.fireTableDataChanged();
          TableUtil.MoveUp(orig, selected);
          TableUtil.UpdateSelectedRows(selected, table.getSelectionModel());
          // Scrolls so the last moved row stays in view.
          table.scrollRectToVisible(table.getCellRect(selected[selected.length - 1], 0, true));
          listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_MOVED"));
        }
      }
    }
    else if (e.getSource() == moveDownButton)
    {
      int[] selected = table.getSelectedRows();
      // Only the last selected row is checked; it must not be the final row.
      if (selected.length > 0 && canMoveDown(selected))
      {
        if (completeEdits())
        {
          TableUtil.CompleteEdits(table);
          boolean[] orig = TableUtil.MoveDown(selected, model.scripts);
          model.fireTableDataChanged();
          TableUtil.MoveDown(orig, selected);
          TableUtil.UpdateSelectedRows(selected, table.getSelectionModel());
          table.scrollRectToVisible(table.getCellRect(selected[selected.length - 1], 0, true));
          listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_MOVED"));
        }
      }
    }
    else if (e.getSource() == quickListAddButton)
    {
      ClientLog.log("SFSMP.addToQuickList");
      // Keeping the count before adding lets the list be saved only when something new was added.
      int rowC = scriptQuickList.getRowCount();
      
      int[] selected = table.getSelectedRows();
      for(int i = 0; i < selected.length; i++)
      {
        // Skips any script the QuickList already contains, so selecting a script that is already
        // there adds nothing.
        if (!scriptQuickList.getDataVector().contains(model.scripts.get(selected[i])))
        {
          // new script
          scriptQuickList.addItem(new P_SipFlow(model.scripts.get(selected[i])));
        }
      }
      
      if(rowC < scriptQuickList.getRowCount())
      {
        scriptQuickList.save();
      }
      
    }
    else if (e.getSource() == quickListViewButton)
    {
      int rowC = scriptQuickList.getRowCount();
      QuickListDialog.Options options = new QuickListDialog.Options();
      options.parent = MainMenu.getMainMenu();
      options.owner = javax.swing.SwingUtilities.getWindowAncestor(this);
      options.selectable = true;
      options.model = scriptQuickList;
      options.title = "SIP Scripts QuickList";
      // Chosen entries are copied and appended to this test case's scripts; the row-count limit
      // that updateButtonStates applies is not checked here.
      QuickListDialog.show(options, new QuickListDialog.SelectHandler()
      {
        @Override
        public boolean onSelect(int[] selected)
        {
          if(selected != null && selected.length > 0)
          {
            ClientLog.log("SFSMP.fromQuickList");
            for(int i =0; i < selected.length; i++)
            {
              P_SipFlow s = new P_SipFlow(scriptQuickList.getItem(selected[i]));
              model.scripts.add(s);
            }
            model.fireTableDataChanged();
          }
          return false;
        }
      });
      // The list is saved when its row count differs from the count before the dialog was shown.
      if(rowC != scriptQuickList.getRowCount())
      {
        scriptQuickList.save();
      }
      return;
    }
    else if (e.getSource() == callersButton)
    {
      try
      {
        // Any exception while building the caller table, such as a caller whose name is not a
        // column, ends up in this error dialog.
        showCallerConfigTable();
      } 
      catch (Exception ex)
      {
        ClientLog.log("SFSMP.error " + AppLogger.stackTrace(ex));
        Dialogs.ShowErrorDialog(this, "Callers are invalid, cannot be viewed");
      }
    }
  } 

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Runs for every selection event, including those sent while the selection is still changing.
    updateButtonStates();
    listener.actionPerformed(new ActionEvent(this, 0, "SCRIPT_SELECTED"));
  }

  /**
   * Ends any edit in progress and then returns true, so callers always go on with their action.
   */
  boolean completeEdits()
  {
    TableUtil.CompleteEdits(table);
    return true;
  }
    
  private static boolean canMoveUp(int from)
  {
    if (from > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * For selected rows {3} with 5 scripts: last = 3 < 4 gives true; with {4} it gives false.
   */
  private boolean canMoveDown(int[] selected)
  {
    if (selected != null && selected.length > 0)
    {
      int last = selected[selected.length - 1];
      if (last >= 0 && last < model.scripts.size() - 1)
      {
        return true;
      }
    }
    return false;
  }
  
  void updateButtonStates()
  {
    // When the panel is enabled, every child is enabled first and the selection-dependent buttons
    // are then narrowed; when disabled, only the toolbar is disabled.
    if (this.isEnabled())
    {
      SSEJFrame.EnableComps(this, true);
      removeButton.setEnabled(table.getSelectedRowCount() > 0);
      quickListAddButton.setEnabled(removeButton.isEnabled());
      moveUpButton.setEnabled(canMoveUp(table.getSelectedRow()));
      moveDownButton.setEnabled(canMoveDown(table.getSelectedRows()));
      // Adding from blank or from a template is allowed only while there are fewer than 10
      // scripts.
      addButton.setEnabled(table.getRowCount() < 10);
      openButton.setEnabled(addButton.isEnabled());
    }
    else
    {
      SSEJFrame.EnableComps(toolBar, false);
    }
  }

  /**
   * Table view of the shared script list: column 0 is a 1-based row number, 1 the name, and 2 the
   * reset mode shown as a resetOptions label.
   */
  final class ScriptTableModel extends TableUtil.DeletableRowsTableModel
  {

    final ArrayList<P_SipFlow> scripts;

    ScriptTableModel(ArrayList<P_SipFlow> scripts)
    {
      this.scripts = scripts;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      // Only the row-number column is read-only.
      if (columnIndex != 0)
      {
        return true;
      }
      return false;
    }

    @Override
    public int getRowCount()
    {
      return scripts.size();
    }

    @Override
    public int getColumnCount()
    {
      return 3;
    }

    @Override
    public String getColumnName(int column)
    {
      if(column == 0)
      {
        return "#";
      }
      else if(column == 1)
      {
        return "Name";
      }
      else if (column == 2)
      {
        return "Reset/Continue";
      }
      else
      {
        return "";
      }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
      try
      {
        // Out-of-range rows throw here; the exception is printed and null is returned.
        P_SipFlow script = scripts.get(rowIndex);
        if (columnIndex == 0)
        {
          return (rowIndex + 1);
        }
        else if (columnIndex == 1)
        {
          return script.name;
        }
        else if (columnIndex == 1)
        {
          return script.name;
        }
        else if(columnIndex == 2)
        {
          if (script.reset)
          {
            return resetOptions[0];
          }
          else
          {
            return resetOptions[1];
          }
        }
        else
        {
          return null;
        }
      } 
      catch (Exception ex)
      {
        ex.printStackTrace();
        return null;
      }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
      if (columnIndex == 1)
      {
        scripts.get(rowIndex).name = (String) aValue;
        // Renames are reported to the listener; changes to the reset mode are not.
        listener.actionPerformed(new ActionEvent(ScriptsPanel.this, 0, "SCRIPT_RENAMED"));
      }
      else if (columnIndex == 2)
      {
        // Any value other than "Continuation" sets reset to true, including null.
        if (resetOptions[1].equals(aValue))
        {
          scripts.get(rowIndex).reset = false;
        } 
        else
        {
          scripts.get(rowIndex).reset = true;
        }
      }
    }
    
    public void removeRows(int[] rows)
    {
      // Rows are removed from the shared list itself and the whole table is refreshed.
      TableUtil.DeleteRows(rows, scripts);
      fireTableDataChanged();
    }

  }
  
  /**
   * Shows a dialog containing the caller configuration table with no editing.
   */
  private void showCallerConfigTable()
  {
    //columns
    Vector<String> columns = new Vector<String>();
    // Column 0 is the script number; each assigned caller name gets its own column in
    // ASSIGNED_CALLERS order, and indexOf finds it later.
    columns.add("Script #");
    for(String s : P_SipFlow.ASSIGNED_CALLERS)
    {
      columns.add(s);
    }
    
    //build data
    Vector<Vector<String>> rows = new Vector<Vector<String>>();
    for(P_SipFlow s:model.scripts)
    {
      Vector<String> v = new Vector<String>();
      
      // The row count before this row is added gives a 1-based script number: the first script
      // gets "1".
      v.add(String.valueOf(rows.size() + 1));
      
      Iterator iterator = s.callerObjs.iterator();
      while (iterator.hasNext())
      {
        P_SipFlow.Caller c = (P_SipFlow.Caller) iterator.next();
        // Cell text is "type / spec", plus " #-in-list=N" only for caller "B" when N is over 1,
        // and always " #-calls=N".
        String cInfo = c.type + " / " + c.spec;
        
        if("B".equals(c.name) && c.numSubsPerGroup > 1)
        {
          cInfo += " #-in-list=" + c.numSubsPerGroup;
        }
        
        cInfo += " #-calls=" + c.numCallGroups;

        // A name missing from columns gives -1; the insert branch is then skipped and set(-1)
        // throws, and the exception reaches the handler in actionPerformed.
        int col = columns.indexOf(c.name);

        // Inserting needs col to be no larger than the row's current size: with v = ["1"] and col
        // 1 the text is inserted; with col 3 the insert throws.
        if(v.size() <= col)
        {
          v.insertElementAt(cInfo, col);
        }
        else
        {
          v.set(col,cInfo);
        }
      }
      rows.add(v);
    }
    
    JScrollPane pane = new JScrollPane();
    // Read-only table built from the two vectors; rows with fewer cells than columns show blanks.
    final JTable t = new JTable(rows, columns){
      public boolean isCellEditable(int r, int c)
      {
        return false;
      }
    }; 
    pane.getViewport().add(t);
    
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pane,BorderLayout.CENTER);
    
    // The dialog only displays the table; nothing is returned or saved.
    Dialogs.ShowOkCancelInput(this, panel, "Caller Configuration Table View", null);
  }
}
