/*
 * A Swing panel that edits the HTTP flows of one interface in one of three layouts: a single
 * supplementary flow (flowId 0), a list of ODC scripts with one row selected, or a super flow
 * (flowId 999). set(Map) reads a sequence map, fills the flow fields and chooses the layout, and
 * validate(Map) writes the edited flows back under keys built from attr.varPrefix. Selection
 * events from the step list or the super-flow list decide which message HttpMessageEditor shows,
 * and pending edits are applied before the selection switches. Most actions end in enableFields,
 * which recomputes enablement from odcMode, flowId and the use-default boxes. The toolbar opens
 * and saves repository templates through RepositoryClient, and undock moves mainSplit into a modal
 * dialog and back again.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.RepositoryClient;
import com.minobex.sp.product.coast.client.RepositoryItemDialog;
import com.minobex.sp.product.coast.client.RepositoryItemDialog2;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.comm.http.HttpFlowInfo;
import com.minobex.sp.product.coast.comm.xml.system.LibraryInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.SaveRepositoryItemRspMessage;
import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.HttpFlowEditorPanel;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;

@SuppressWarnings("serial")
public final class HttpFlowPanel extends JPanel implements HttpFlowEditorPanel.HttpFlowEditor, ModelWidgetInterface, DropTargetListener, ActionListener, ListSelectionListener
{
  /**
   * Size of the undock dialog when it was last closed. It is static, so every panel shares it.
   * While it is null, the dialog takes the main window's size.
   */
  private static Dimension dialogSize = null;
  private static final Insets toolBarInsets = new Insets(1, 1, 1, 1);
  private static Dimension buttonSize = new Dimension(25, 20);
  private static Insets noInsets = new Insets(0, 0, 0, 0);
  
  private final HttpFlowEditorPanel.Attr attr;
  /**
   * validate stores settings into the sequence only while this is zero.
   */
  private int displayState;
  /**
   * Saved position of the outerSplit divider, restored each time the ODC layout or the docked view
   * is rebuilt. It starts at 80 pixels.
   */
  private int dividerLocation = 80;
  /**
   * Combined with isEnabled() to decide whether the user may edit. setWidgetEnabled sets it
   * separately from the Swing enabled flag.
   */
  private boolean widgetEnabled = true;
  /**
   * set() and openTemplate assign 999 only together with superFlow, so superFlow is non-null
   * whenever this is 999. Any positive value blocks adding actions and built-ins.
   */
  private int flowId = 0;  // use 0 for supplementary
  /**
   * Chooses between the ODC list layout and the single-flow layouts. It changes only through
   * setOdcMode, which also re-lays out the panel.
   */
  private boolean odcMode;
  
  /**
   * Repository library uid and template name of the last opened or saved template. The name field
   * shows them as "library/name" only when flowName is non-empty and the library is found in
   * ConfigInfoCache.
   */
  private int libraryId = -1;
  private String flowName = "";
  
  /**
   * Rows of the script table. scriptListPanel receives this same list in the constructor, so code
   * that changes it must fire the matching table-model event. validate accepts 1 to 10 rows in ODC
   * mode.
   */
  private final ArrayList<P_HttpFlow> flows = new ArrayList<P_HttpFlow>();
  /**
   * The entry of flows that is selected in ODC mode, compared by identity against the entries of
   * flows. It is null when no row is selected, which enableFields treats as "disable everything
   * but the script list".
   */
  private P_HttpFlow odcFlow;
  private P_HttpFlow supplementaryFlow;
  /**
   * Null until set() or openTemplate loads a super flow.
   */
  private P_HttpFlow superFlow;

  /**
   * The message currently loaded into messagePanel. The selection handlers compare it by identity
   * so that selecting the same message again does not reload it.
   */
  private P_HttpFlow.Msg selectedMsg = null;

  private final JPanel leftPanel;
  private final JToolBar toolBar;
  private final JButton openButton;
  private final JButton saveButton;
  private final JTextField nameField;
  private final JButton undockButton;
  private JSplitPane mainSplit;
  private JTabbedPane tabs;
  private BuiltinsPanel builtinsPanel;
  private ActionPalette actionsPanel;
  private HttpMessageEditor messagePanel;
  private HttpFlowPanel2 stepsPanel;
  private HttpFlowPanel3 superFlowPanel;

  /**
   * Vertical split used only by the ODC layout: scriptListPanel on top and mainSplit below.
   */
  private JSplitPane outerSplit;
  private ScriptListPanel scriptListPanel;
  
  public HttpFlowPanel()
  {
    this(new HttpFlowEditorPanel.Attr());
  }

  /**
   * Builds every widget before init() lays them out. odcFlow starts as the only row of flows, and
   * the step list gets this panel as its drop listener. Any exception from init or the key
   * bindings is printed, and the constructor still returns.
   */
  public HttpFlowPanel(HttpFlowEditorPanel.Attr attr)
  {
    this.leftPanel = new JPanel();
    this.toolBar = new JToolBar();
    this.openButton = new JButton();
    this.saveButton = new JButton();
    // When the field is empty outside ODC mode, it paints a grey placeholder 2 pixels from the
    // left and 5 pixels above the bottom edge. The original graphics colour is restored after
    // drawing.
    this.nameField = new JTextField()
    {
      @Override
      public final void paint(Graphics g)
      {
        super.paint(g);
        if (getText().length() == 0 && !odcMode)
        {
          Color c = g.getColor();
          g.setColor(Color.LIGHT_GRAY);
          g.drawString("Last Saved/Opened HTTP Flow Template (none)", 2, getHeight() - 5);
          g.setColor(c);
        }
      }
    };
    this.undockButton = new JButton();
    this.mainSplit = new JSplitPane();
    this.tabs = new JTabbedPane();

    this.outerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // The script list shares flows by reference and sends its events to this panel, which
    // actionPerformed recognizes by source identity.
    this.scriptListPanel = new ScriptListPanel(flows, this);
    this.attr = attr;
    
    // odcFlow and supplementaryFlow start as blank flows for this interface. superFlow stays null.
    odcFlow= new P_HttpFlow();
    odcFlow.interfaceName = attr.getInterfaceName();
    supplementaryFlow = new P_HttpFlow();
    supplementaryFlow.interfaceName = odcFlow.interfaceName;
    superFlow = null;
    
    messagePanel = new HttpMessageEditor(attr.interfaceIndex);
    builtinsPanel = new BuiltinsPanel(attr.interfaceIndex);
    actionsPanel = new ActionPalette(attr.interfaceIndex);
    stepsPanel = new HttpFlowPanel2(attr.interfaceIndex);
    superFlowPanel = new HttpFlowPanel3(attr.interfaceIndex);
    // Drops on the step list arrive in drop() below.
    new DropTarget(stepsPanel.stepList, this);
    
    flows.add(odcFlow);
    try
    {
      init();
      
      // Add F1 key as help
      AbstractAction helpAction = new AbstractAction()
      {
        @Override
        public final void actionPerformed(ActionEvent e)
        {

          // The page depends on attr.interfaceIndex. Any index other than 1 to 6 keeps this
          // default page.
          String helpPage = "help/params/ims/ut_http_tab.htm#Ut_Http_Messages";
          if (attr.interfaceIndex == 1)
          {
            helpPage = "help/params/ims/uaub_flows_tab.htm#UaUb_Http_Messages";
          }
          else if (attr.interfaceIndex == 2)
          {
            helpPage = "help/params/ims/csc4_flows_tab.htm#Csc4_Http_Messages";
          }
          else if (attr.interfaceIndex == 3)
          {
            helpPage = "help/params/ims/le_flows_tab.htm#Le_Http_Messages";
          }
          else if (attr.interfaceIndex == 4)
          {
            helpPage = "help/params/ims/ub_flows_tab.htm#Ub_Http_Messages";
          }
          else if (attr.interfaceIndex == 5)
          {
            helpPage = "help/params/ims/pc3pc8_flows_tab.htm#Pc3Pc8_Http_Messages";
          }
          else if (attr.interfaceIndex == 6)
          {
            helpPage = "help/params/ims/webrtc_flows_tab.htm#WebRTC_Http_Messages";
          }
          MainMenu.getInstance().loadWebPage(helpPage, "_blank");          
        }
      };
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 and Ctrl+F1 work while focus is on any
      // component inside this panel.
      this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
      this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
      this.getActionMap().put("openHelp", helpAction);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  public final void setDisplayState(int v)
  {
    displayState = v;
  }

  /**
   * Loads the panel from a sequence map. The single flow under varPrefix+"HttpFlow" is tried
   * first, then the store's super flow; if neither is present, the numbered flows
   * HttpFlow1..HttpFlowN are read. The branch that runs sets flowId, the flow objects and the
   * layout, and every path ends in enableFields.
   */
  public final void set(Map sequence)     
  {
    this.setBounds(10, 20, 745, 400);
    
    HttpFlowPanel  p = this;
    
    // TestType is used only to filter the built-in scripts below.
    String testType = DataUtil.GetString(sequence.get("TestType"));

    // Clear out states

    p.flows.clear();
    // flows is first rebuilt from the store's non-supplementary scripts. Each one becomes a copy
    // with id 0, normal mode and useDefault on. These rows remain only when no later branch clears
    // flows.
    for (Object item : DefaultHttpFlowStore.Instance(p.attr.interfaceIndex).getScripts())
    {
      P_HttpFlow.Script script = (P_HttpFlow.Script) item;
      if (script.supplementary)
      {
        continue;
      }
      // Scripts 30 and 31 are skipped for the IMS-NODE test type
      if ("IMS-NODE".equals(testType) && (script.id == 30 || script.id == 31) )
      {
        continue;
      }
      final P_HttpFlow p_h_s = new P_HttpFlow(script);
      p_h_s.interfaceName = p.attr.getInterfaceName();
      p_h_s.id = 0;
      p_h_s.mode = P_HttpFlow.MODE_NORMAL;
      p_h_s.notes = script.notes;
      p_h_s.name = script.getName();
      p_h_s.useDefault = true;  // default to using built-in
      p.flows.add(p_h_s);
    }

    // Try loading a single flow first.
    P_HttpFlow myHttpFlow = DataUtil.GetP_HttpFlow(sequence.get(attr.varPrefix +  "HttpFlow"));
    // A sequence without its own flow falls back to the store's super flow, if the store has one.
    if (myHttpFlow == null)
    {
      myHttpFlow = DefaultHttpFlowStore.Instance(attr.interfaceIndex).getSuperFlow();
    }
    if (myHttpFlow != null)
    {
      P_HttpFlow p_h_f = new P_HttpFlow(myHttpFlow);
      p_h_f.interfaceName = attr.getInterfaceName();
      myHttpFlow = new P_HttpFlow(p_h_f);      
      
      // The branches test isOdc() first, then id 0, then id 999. A non-ODC flow with any other id
      // changes no flow or layout; only libraryId, flowName and the name field are updated.
      if (p_h_f.isOdc())
      {
        flowId = 0;
        odcFlow = new P_HttpFlow(p_h_f);
        p.flows.clear(); // the stored flow replaces the built-ins, as a valid count does below
        p.flows.add(odcFlow);
        p.scriptListPanel.tableModel.fireTableDataChanged();
        messagePanel.loadMessage(odcFlow, -1, null);
        p.stepsPanel.rebuildRows();
        // applyOdcLayout replaces odcFlow with a blank flow and reselects the current table row,
        // so odcFlow ends up as that row's flow, or null when no row is selected.
        applyOdcLayout();
      }
      else if (p_h_f.id == 0)
      {
        flowId = 0;
        supplementaryFlow = new P_HttpFlow(p_h_f);
        messagePanel.loadMessage(supplementaryFlow, -1, null);
        p.stepsPanel.rebuildRows();
        applySupplementaryLayout();
      }
      else if (p_h_f.id == 999)
      {
        flowId = p_h_f.id;
        superFlow = new P_HttpFlow(p_h_f);
        messagePanel.loadMessage(p.superFlow, -1, null);
        applySuperFlowLayout();
        p.superFlowPanel.rebuildRows();
      }
      
      // Example: name "Reg" in a library that the cache shows as "Lib1" gives "Lib1/Reg". An empty
      // name or an unknown library blanks the field.
      libraryId = p_h_f.library;
      flowName = p_h_f.name;
      LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
      if ( flowName.length() > 0 && li != null)
      {  
        nameField.setText(li.toString() + "/" + flowName);
      }
      else
      {
        nameField.setText("");   
      } 
      enableFields();
      return;
    }

    // No single HTTP Flow, load the numbered flows

    flowId = 0;
    Long httpFlowCnt = DataUtil.GetLong(sequence.get(attr.varPrefix +  "HttpFlowCnt"));
    // A missing count, or one outside 1 to 10, becomes 1 and keeps the built-in rows, so
    // HttpFlow1, if present, is appended after them. A count in range clears flows first. For
    // example, 3 reads HttpFlow1 to HttpFlow3, and 12 reads only HttpFlow1. The else-if condition
    // is always true when it is reached.
    if ( httpFlowCnt == null || (httpFlowCnt < 1) || (httpFlowCnt > 10) )
    {
      httpFlowCnt = 1L;
    }
    else if (httpFlowCnt > 0)
    {
      p.flows.clear();
    }
    
    // Missing entries are skipped, so flows can end with fewer rows than the count.
    for (int i = 1; i <= httpFlowCnt && i<=10; ++i)
    {
      P_HttpFlow http_flow = DataUtil.GetP_HttpFlow(sequence.get(attr.varPrefix +  "HttpFlow" + i));
      if (http_flow == null)
      {
        continue;
      }  
      
      // Both branches add a copy. A non-ODC flow is only logged.
      if (http_flow.isOdc())
      {
        p.flows.add(new P_HttpFlow(http_flow));
      }
      else
      {
        ClientLog.log("HFEPI.INVALID HTTP SCRIPT TYPE");
        p.flows.add(new P_HttpFlow(http_flow));
      }
    }
    p.scriptListPanel.tableModel.fireTableDataChanged();
    // This path ends in the ODC layout when the panel is already in ODC mode, and in the
    // supplementary layout otherwise. setOdcMode only switches layout when the mode actually changes.
    if (odcMode)
    {
      applyOdcLayout();
    }
    else
    {
      applySupplementaryLayout();
    }
    p.stepsPanel.rebuildRows();
    enableFields();
  }

  /**
   * Replaces the steps of the active flow with those of a built-in script. The ODC path rewrites
   * the selected odcFlow, which it dereferences directly, so a row must be selected. The other
   * path rewrites supplementaryFlow. Super-flow mode (flowId above 0) and a null script are
   * rejected with an error dialog.
   */
  private void addBuiltinFlow(P_HttpFlow.Script script)
  {
    if (flowId > 0)
    {
      Dialogs.ShowErrorDialog(this, "Must be using Supplemental Services to add a Builtin Flow");
      return;
    }
    
    if (script == null)
    {
      Dialogs.ShowErrorDialog(this, "Builtin Flow not selected");
      return;
    }
    
    if (odcMode)
    {
      scriptListPanel.stopEditing();
      
      // flowId is 0 here, because positive values returned above.
      odcFlow.id = flowId;
      odcFlow.mode = P_HttpFlow.MODE_ODC;
      odcFlow.steps.clear();
      // addAll puts the script's own Step objects into the flow, not copies of them.
      odcFlow.steps.addAll(script.steps);
      odcFlow.notes = script.notes;
      odcFlow.name = script.getName();
      odcFlow.useDefault = true;
  
      stepsPanel.setFlow(odcFlow);
      scriptListPanel.tableModel.fireTableRowsUpdated(flows.indexOf(odcFlow), flows.indexOf(odcFlow));
      
      // The divider is saved first so that applyOdcLayout puts outerSplit back at the same
      // position.
      dividerLocation = outerSplit.getDividerLocation();
      applyOdcLayout();
      repaint();
      return;
    }  
    
    supplementaryFlow.id = 0;
    supplementaryFlow.mode = P_HttpFlow.MODE_NORMAL;
    supplementaryFlow.steps.clear();
    supplementaryFlow.steps.addAll(script.steps);
    supplementaryFlow.notes = script.notes;
    supplementaryFlow.name = script.getName();
    supplementaryFlow.useDefault = true;

    applySupplementaryLayout();
    repaint();
  }

  public final void setNumberOfSubscribers(int numberOfSubscribers)
  {
    // Not used by this editor
  }
  
  
  /**
   * Does nothing when the mode is unchanged. Otherwise it switches the action and built-in
   * palettes to match the new mode. On leaving ODC mode, flowId 999 selects the super-flow layout
   * and any other id selects the supplementary layout.
   */
  public final void setOdcMode(boolean v)
  {
    if (odcMode != v)
    {
      odcMode = v;
      
      actionsPanel.setOdcOnly(odcMode);
      builtinsPanel.setOdcOnly(odcMode);
      
      if (v)
      {
        applyOdcLayout();
      }
      else
      {
        if (flowId == 999)
        {
          applySuperFlowLayout();
        }
        else
        {
          applySupplementaryLayout();
        }
      }
    }
  }
  
  /**
   * Shows scriptListPanel over mainSplit, with stepsPanel in the left pane. odcFlow is set to a
   * new blank flow that is not in flows, so selectCurrentRow always treats the table's selected
   * row as a new choice. That row becomes odcFlow, or, when no row is selected, odcFlow becomes
   * null once edits apply. The returned error string is ignored.
   */
  private void applyOdcLayout()
  { 
    openButton.setToolTipText(Strings.InBoldHtml("Open an existing HTTP Script Template (Alt-O)"));
    saveButton.setToolTipText(Strings.InBoldHtml("Save selected HTTP Script as a Template (Alt-S)"));
    nameField.setToolTipText(Strings.InBoldHtml("Displays the last HTTP Script name (And last saved template library/name)"));
    undockButton.setToolTipText(Strings.InBoldHtml("Pop out the selected HTTP Script into a resizable dialog"));

    // Both splits are removed before one is added back, so neither is added twice. Removing a
    // component that is not a child does nothing.
    remove(mainSplit);
    remove(outerSplit);
    leftPanel.remove(superFlowPanel);
    leftPanel.remove(stepsPanel);
    leftPanel.add(stepsPanel, BorderLayout.CENTER);
    
    outerSplit.setRightComponent(mainSplit);
    // In a vertical split, the left component is the top pane.
    outerSplit.setLeftComponent(scriptListPanel);

    odcFlow = new P_HttpFlow(attr.getInterfaceName());
    selectCurrentRow();
    
    add(outerSplit);
    // The saved divider position is applied after outerSplit is added to the panel.
    outerSplit.setDividerLocation(dividerLocation);
    
    invalidate();
  }
  
  /**
   * Puts mainSplit directly in the panel and binds stepsPanel to supplementaryFlow, with the
   * use-default box taken from that flow. The name field is refreshed from libraryId and flowName
   * with the same rule that set() uses.
   */
  private void applySupplementaryLayout()
  {
    openButton.setToolTipText(Strings.InBoldHtml("Open an existing HTTP Supplementary Script Template (Alt-O)"));
    saveButton.setToolTipText(Strings.InBoldHtml("Save selected HTTP Supplementary Script as a Template (Alt-S)"));
    nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved HTTP Supplementary Script Template"));
    undockButton.setToolTipText(Strings.InBoldHtml("Pop out the HTTP Supplementary Script into a resizable dialog"));

    remove(mainSplit);
    remove(outerSplit);

    stepsPanel.useDefaultBox.setSelected(supplementaryFlow.useDefault);
    leftPanel.remove(superFlowPanel);
    leftPanel.remove(stepsPanel);    
    leftPanel.add(stepsPanel, BorderLayout.CENTER);

    stepsPanel.setFlow(supplementaryFlow);
    stepsPanel.useDefaultBox.setSelected(supplementaryFlow.useDefault);
    add(mainSplit);
    invalidate();

    LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(libraryId);
    if ( flowName.length() > 0 && li != null)
    {  
      nameField.setText(li.toString() + "/" + flowName);
    }
    else
    {
      nameField.setText("");   
    }     
  }

  /**
   * Swaps superFlowPanel into the left pane and keeps the mainSplit divider where it was across
   * the remove and add. Only the Message tab stays enabled. superFlow must be non-null, which the
   * flowId 999 invariant provides.
   */
  private void applySuperFlowLayout()
  {
    int oldDividerLoc = mainSplit.getDividerLocation();
  
    remove(mainSplit);
    remove(outerSplit);
    
    superFlowPanel.useDefaultBox.setSelected(superFlow.useDefault);
    superFlowPanel.setFlow(superFlow);
    
    leftPanel.remove(stepsPanel);
    leftPanel.remove(outerSplit);
    leftPanel.add(superFlowPanel, BorderLayout.CENTER);
    add(mainSplit);
    mainSplit.setDividerLocation(oldDividerLoc);
    
    tabs.setEnabledAt(0, true);
    // init removes both extra tabs or neither, so a count above 1 means indices 1 and 2 both
    // exist.
    if (tabs.getTabCount() > 1)
    {
      tabs.setEnabledAt(1, false);
      tabs.setEnabledAt(2, false);
    }
    
    // Requires super flow panel to be loaded and configured for use default
    actionPerformed(new ActionEvent(superFlowPanel.useDefaultBox, 0, "update"));
    invalidate();
  }
  
  
  private String selectCurrentRow()
  {
    return selectRow(scriptListPanel.table.getSelectedRow());
  }

  /**
   * Makes row newIndex the selected ODC flow. Pending message edits and the use-default choice are
   * applied to the outgoing flow first; if either fails, its error is returned and nothing
   * switches. A negative index clears the selection and shows a blank, disabled step list.
   * Reselecting the current row only refreshes the label. Here the label falls back to the plain
   * name, not a blank, when the library is unknown.
   */
  private String selectRow(int newIndex)
  {
    String errMsg;
    
    if (newIndex < 0)
    {
      // Nothing is selected, so there are no edits to apply.
      if (odcFlow == null)
      {
        return null;
      }
      else if ((errMsg = messagePanel.applyEdits()) != null)
      {
        return errMsg;
      }
      else if ((errMsg = stepsPanel.applyUseDefault()) != null)
      {
        return errMsg;
      }
      odcFlow = null;
      stepsPanel.setFlow(new P_HttpFlow(attr.getInterfaceName()));
      stepsPanel.useDefaultBox.setSelected(true);
      stepsPanel.setEnabled(false);
      stepsPanel.updateButtons();
      nameField.setText("");
    }
    else
    {
      // The index comes from the script table, whose rows are the entries of flows.
      final P_HttpFlow newFlow = flows.get(newIndex);
      if (newFlow == odcFlow)
      {
        // Already selected, just update the label
        LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(odcFlow.library);
        if ( odcFlow.name.length() > 0 && li != null)
        {  
          nameField.setText(li.toString() + "/" + odcFlow.name);
        }
        else
        {
          nameField.setText(odcFlow.name);  
        }
        return null;
      }
      
      if (newFlow == null)
      {
        // Invalid
        return "Invalid selection";
      }
      else if ((errMsg = messagePanel.applyEdits()) != null)
      {
        return errMsg;
      }
      else if ((errMsg = stepsPanel.applyUseDefault()) != null)
      {
        return errMsg;
      }
      odcFlow = newFlow;
      stepsPanel.setFlow(odcFlow);
      stepsPanel.useDefaultBox.setSelected(odcFlow.useDefault);
      stepsPanel.setEnabled(true);
      stepsPanel.updateButtons();

      LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(odcFlow.library);
      if ( odcFlow.name.length() > 0 && li != null)
      {  
        nameField.setText(li.toString() + "/" + odcFlow.name);
      }
      else
      {
        nameField.setText(odcFlow.name);  
      }
    }     
    // Reached after a new row is selected or after a deselect. It loads the message that matches
    // the step selection.
    updateMessageSelection();
    return null;
  }
  
  
  /**
   * One name for each row of flows, in table order. Empty names are included.
   */
  public final ArrayList<String> getScripts()
  {
    ArrayList<String> scripts = new ArrayList<String>();
    for (P_HttpFlow hf : flows)
    {
      scripts.add(hf.name);
    }
    return scripts;  
  }
  
  /**
   * First enables or disables every descendant according to isEnabled() and widgetEnabled, then
   * adjusts for the current mode. ODC mode with no row selected disables everything except the
   * script list. Super-flow mode enables only the Message tab and reloads the selected message.
   * Any other state enables the steps panel, all tabs and the toolbar, and loads the message of
   * the selected step. The splits are always left enabled so that their dividers can move.
   */
  public final void enableFields() 
  {
    SSEJFrame.EnableComps(this, this.isEnabled() && widgetEnabled);
    // This case is tested before flowId 999, so it takes priority.
    if (odcMode && odcFlow == null)
    {
      messagePanel.setEditFlags(false, false);
      tabs.setSelectedIndex(0);
      // With the toolbar disabled, Open and Save cannot act while no ODC row is selected.
      SSEJFrame.EnableComps(toolBar, false);
      tabs.setEnabledAt(0, false);
      if (tabs.getTabCount() > 1)
      {
        tabs.setEnabledAt(1, false);
        tabs.setEnabledAt(2, false);
      }
      stepsPanel.setEnabled(false);
      stepsPanel.updateButtons();
      scriptListPanel.setEnabled(widgetEnabled && isEnabled());
      scriptListPanel.updateEnabledState();
    }
    else if (flowId == 999)
    {
      // Tabs
      tabs.setEnabledAt(0, true);
      if (tabs.getTabCount() > 1)
      {
        tabs.setEnabledAt(1, false);
        tabs.setEnabledAt(2, false);
      }
      
      superFlowPanel.setEnabled(this.isEnabled());
      superFlowPanel.updateEnabledState();
      if (superFlowPanel.useDefaultBox.isSelected())
      {
        messagePanel.setEditFlags(false, false);
      }
      else
      {
        messagePanel.setEditFlags(widgetEnabled, this.isEnabled());
      }

      // Any exception from reading the selected message, such as an index outside
      // superFlow.messages, is logged and leaves the message panel as it was.
      try
      {
        int index = superFlowPanel.selectedMessageIndex();
        if (index >= 0)
        {
          P_HttpFlow.Msg msg = superFlow.messages.get(index);
          if (msg != null)
          {
            messagePanel.loadMessage(superFlow, index, msg);
            tabs.setSelectedIndex(0);
          }
        }
      }
      catch (Exception ex)
      {
        ClientLog.log("HSFC.selectflow issue: " + ex);
        ex.printStackTrace();
      }
    }
    else
    {
      if (stepsPanel.useDefaultBox.isSelected())
      {
        messagePanel.setEditFlags(false, false);
      }
      else
      {
        messagePanel.setEditFlags(widgetEnabled, this.isEnabled());
      }

      // The message panel shows the flow being edited: the selected odcFlow in ODC mode, otherwise
      // supplementaryFlow.
      P_HttpFlow mf = supplementaryFlow;
      if (odcMode)
      {
        mf = odcFlow;
      }
      
      P_HttpFlow.Msg msg = null;
      HttpFlowPanel2.MessageRow mr = stepsPanel.selectedMessage();
      if (mr != null)
      {
        int stepIndex = stepsPanel.selectedStepIndex();
        msg = mr.msg;
        messagePanel.loadMessage(mf, stepIndex, msg);
      }
      else
      {
        messagePanel.loadMessage(mf, -1, null);
      }
      tabs.setEnabledAt(0, true);
      if (tabs.getTabCount() > 1)
      {
        tabs.setEnabledAt(1, true);
        tabs.setEnabledAt(2, true);
      }
      stepsPanel.setEnabled(true);
      stepsPanel.updateButtons();
      SSEJFrame.EnableComps(toolBar, this.widgetEnabled && this.isEnabled());
      this.openButton.setEnabled(this.widgetEnabled && isEnabled());
      this.saveButton.setEnabled(this.widgetEnabled && isEnabled());
      scriptListPanel.setEnabled(widgetEnabled && isEnabled());
      scriptListPanel.updateEnabledState();
    }
    
    mainSplit.setEnabled(true);
    outerSplit.setEnabled(true);
  }
  
  /**
   * Overloads Container.validate(). The no-argument call in the undock branch is Swing's layout
   * pass. This method applies pending edits, stamps the edited flows and puts them into the
   * sequence, and returns the first error string or null. When the panel is disabled or
   * displayState is not zero, it returns null and leaves the sequence untouched. The save button
   * also calls it with a throwaway map, only to check the flows and push edits into them.
   */
  public final String validate(Map sequence)
  {
    String errStr;
    
    // Store the current settings into the sequence
    if (this.isEnabled() && displayState == 0)
    {
      // The super-flow branch is chosen by the interface attributes, not by flowId.
      if (attr.isSuperFlowInterface())
      {
        if (superFlow == null)
        {
          return "HTTP Flow is not set";
        }
        else if ((errStr = messagePanel.applyEdits()) != null)
        {
          return errStr;
        }
        else
        {
          // The flow records libraryId and flowName, so the sequence keeps the name of the
          // template it came from.
          superFlow.interfaceName = attr.getInterfaceName();
          superFlow.library = libraryId;
          superFlow.name = flowName;
          superFlow.useDefault = superFlowPanel.useDefaultBox.isSelected();
          superFlow.mode = P_HttpFlow.MODE_NORMAL;
          
          sequence.put(attr.varPrefix + "HttpFlow", superFlow);
        }
      }
      else if (odcMode)
      {
        if ((errStr = messagePanel.applyEdits()) != null)
        {
          return errStr;
        }
        else if (flows.size() > 0 && flows.size() <= 10)
        {
          // The count is stored as a string. Example: three rows give "3" plus HttpFlow1 to
          // HttpFlow3. Every row is changed in place to id 0 and ODC mode. A list with 0 or more
          // than 10 rows returns the range message instead.
          sequence.put(attr.varPrefix + "HttpFlowCnt", String.valueOf(flows.size()));
          if (odcFlow != null)
          {
            // Applied only when a row is selected. Its error string is not checked here.
            stepsPanel.applyUseDefault();
          }
          for (int index = 1; index <= flows.size(); index++)
          {
            P_HttpFlow http_flow = flows.get(index-1);
            http_flow.interfaceName = attr.getInterfaceName();
            http_flow.id = 0;
            http_flow.mode = P_HttpFlow.MODE_ODC;
            sequence.put(attr.varPrefix +  "HttpFlow" + index, http_flow);
          }
        }
        else
        {
          return Strings.GTEandLTE("Number of HTTP Scripts", "1", "10");
        } 
      }
      else
      {
        if (supplementaryFlow == null)
        {
          return "HTTP Flow is not set";
        }
        else if ((errStr = messagePanel.applyEdits()) != null)
        {
          return errStr;
        }
        
        // The error string from applyUseDefault is not checked on this path.
        stepsPanel.applyUseDefault();
        supplementaryFlow.interfaceName = attr.getInterfaceName();
        supplementaryFlow.id = 0;
        supplementaryFlow.mode = P_HttpFlow.MODE_NORMAL;
        supplementaryFlow.library = libraryId;
        supplementaryFlow.name = flowName;
        supplementaryFlow.mode = P_HttpFlow.MODE_NORMAL;
        
        sequence.put(attr.varPrefix + "HttpFlow", supplementaryFlow);      
      }
    }
    return null;
  }

  public final JPanel getJPanel()
  {
    return this;
  }

  /**
   * canRun drives the Swing enabled flag, and widgetEnabled controls editing, including the steps
   * panel's editable flag. Neither change calls enableFields.
   */
  public final void setWidgetEnabled(boolean widgetEnabled, boolean canRun)
  {
    this.setEnabled(canRun);
    this.widgetEnabled = widgetEnabled;
    stepsPanel.editable = this.widgetEnabled;
  }
  
  /**
   * Lays out the toolbar (open, save, name field, glue, undock) above the steps panel. mainSplit
   * gets leftPanel on the left and the Message, Actions and Built-ins tabs on the right. This
   * panel is registered as the listener for both lists and both use-default boxes.
   */
  private void init() {
    this.setPreferredSize(new Dimension(755, 450));
    this.setLayout(new BorderLayout(0, 0));

    leftPanel.setLayout(new BorderLayout());
    leftPanel.add(stepsPanel, BorderLayout.CENTER);
    leftPanel.add(this.toolBar, BorderLayout.NORTH);

    this.toolBar.setLayout(new BoxLayout(this.toolBar, BoxLayout.X_AXIS));
    this.toolBar.setFloatable(false);
    StyleUtil.Apply(this.openButton);
    this.toolBar.add(this.openButton);
    this.openButton.setIcon(Icons.OPEN_ICON_16);
    this.openButton.setMnemonic('O');
    this.openButton.addActionListener(this);

    StyleUtil.Apply(this.saveButton);
    this.toolBar.add(this.saveButton);
    this.saveButton.setIcon(Icons.SAVE_ICON_16);
    this.saveButton.setMnemonic('S');
    this.saveButton.addActionListener(this);
    this.toolBar.addSeparator();
    this.toolBar.add(this.nameField);
    this.toolBar.add(Box.createGlue());
    StyleUtil.Apply(this.undockButton);
    this.toolBar.add(this.undockButton);
    this.undockButton.setIcon(Icons.UNDOCK_16);
    this.undockButton.setMnemonic('D');
    this.undockButton.addActionListener(this);
    this.nameField.setEditable(false);
    undockButton.setPreferredSize(buttonSize);
    undockButton.setMargin(noInsets);
    openButton.setPreferredSize(buttonSize);
    openButton.setMargin(noInsets);
    this.saveButton.setPreferredSize(buttonSize);
    this.saveButton.setMargin(noInsets);
    this.toolBar.setMargin(toolBarInsets);
    this.openButton.setToolTipText(Strings.InBoldHtml("Open an existing HTTP Flow Template (Alt-O)"));
    this.saveButton.setToolTipText(Strings.InBoldHtml("Save selected HTTP Flow as a Template (Alt-S)"));
    this.nameField.setToolTipText(Strings.InBoldHtml("Displays the last opened/saved HTTP Flow Template"));
    this.undockButton.setToolTipText(Strings.InBoldHtml("Pop out the HTTP Flow into a resizable dialog"));
    this.mainSplit.setResizeWeight(0.5);
    this.mainSplit.setDividerSize(5);

    this.add(this.mainSplit);
    this.mainSplit.setLeftComponent(leftPanel);
    stepsPanel.stepList.addListSelectionListener(this);
    superFlowPanel.list.addListSelectionListener(this);
    superFlowPanel.useDefaultBox.addActionListener(this);
    
    this.mainSplit.setRightComponent(this.tabs);
    this.tabs.addTab("Message", this.messagePanel);
    this.tabs.addTab("Actions", this.actionsPanel);
    this.tabs.addTab("Built-ins", this.builtinsPanel);
    this.mainSplit.setDividerLocation(0.30);
    stepsPanel.useDefaultBox.addActionListener(this);
    
    // The palettes get this panel as their listener. actionPerformed recognizes their add and
    // apply buttons by identity.
    actionsPanel.flowListener = this;
    builtinsPanel.flowListener = this;
    
    // Remove the Actions and Built-ins tabs if no scripts are available
    if (DefaultHttpFlowStore.Instance(attr.interfaceIndex).getScripts().size() == 0)
    {
      // Indices shift after the first removal, so calling removeTabAt(1) twice removes Actions and
      // then Built-ins. Only Message remains, which is why other code checks getTabCount() > 1.
      this.tabs.removeTabAt(1);
      this.tabs.removeTabAt(1);
    }
  }

  /**
   * Dispatches on the identity of the event source. Every path except the early return in the save
   * branch ends in enableFields.
   */
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    
    if (this.openButton == source)
    {
      this.openTemplate(false);
    }
    else if (this.saveButton == source)
    {
      final HttpFlowPanel p = this;
      ClientLog.log("HFEPI.Save HTTP Flow/Script Template");
      String errStr;
      // Edits are applied first, then validate runs against a throwaway map to check the flows and
      // push edits into the flow objects. Any error is shown, and nothing is saved.
      if ((errStr = p.messagePanel.applyEdits()) == null)
      {
        errStr = p.validate(new HashMap<String, Object>());
      }
      if (errStr != null) 
      {
        showError(errStr, p);
      }
      else
      {
        // The mode goes into meta1 and the interface name into meta2. openTemplate filters on
        // both, so a script saved with meta1 "0" is offered only while flowId is 0.
        int mode = p.flowId;
        HttpFlowInfo t;

        final String name;
        final int library;
        
        if (p.flowId > 0)
        {
          t = new HttpFlowInfo(p.superFlow);
          name = p.superFlow.name;
          library = p.superFlow.library;
          mode = p.flowId;
        }
        else if (p.odcMode)
        {
          // This return skips the enableFields call at the end of the method, so it is called
          // here.
          if (p.odcFlow == null)
          {
            ClientLog.log("HFEPI.Save HTTP ODC Script Template, no selection");
            enableFields();
            return;
          }
          t = new HttpFlowInfo(p.odcFlow);
          name = p.odcFlow.name;
          library = p.odcFlow.library;
          mode = 0;
        }
        else
        {
          t = new HttpFlowInfo(p.supplementaryFlow);
          name = p.supplementaryFlow.name;
          library = p.supplementaryFlow.library;
          mode = 0;
        }
        RepositoryItemInfo info = t.getCommon();
        info.setName(name);
        // The uid is preset to the flow's own library before the dialog opens.
        info.setUid(library);
        int type = info.getType();
        
        info.setMeta1(String.valueOf(mode));
        info.setMeta2(p.attr.getInterfaceName());

        
        final int libraryId = p.libraryId;
        String kindName = " Flow";
        if (mode == 0)
        {
          kindName = " Script";
        }
        else if (mode == 999)
        {
          kindName = " Super Flow";
        }
        String title = p.attr.getInterfaceName() + kindName;
        
        RepositoryItemDialog2 rid = new RepositoryItemDialog2(MainMenu.getMainMenu(),
                                                             "Save HTTP " + title + " ID=" + p.flowId + " Template", 
                                                             type,
                                                             libraryId,
                                                             info);
        rid.setLocationRelativeTo(MainMenu.getMainMenu());
        info = rid.showModal(type);
        // A null result means the dialog was cancelled, and nothing is saved.
        if (info != null)
        {
          // The meta fields are written again on the info the dialog returned before it goes back
          // into t.
          info.setVersion("");  
          info.setMeta1(String.valueOf(mode));
          info.setMeta2(p.attr.getInterfaceName());
          
          t.setCommon(info);
          p.saveTemplate(t, false);
          // libraryId and flowName follow the dialog's choice after saveTemplate returns, and the
          // name field then shows them.
          p.libraryId = info.getUid();
          p.flowName = info.getName();
          
          LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(p.libraryId);
          if ( p.flowName.length() > 0 && li != null)
          {  
            p.nameField.setText(li.toString() + "/" + p.flowName);
          }
          else
          {
            p.nameField.setText("");   
          } 
        }
      }
    }
    else if (this.undockButton == source)
    {
      final HttpFlowPanel p = this;
      ClientLog.log("HFEPI.ShowingAsDialog");
      // In ODC mode, mainSplit sits inside outerSplit. Adding it to the dialog takes it out of its
      // old parent, so no remove is needed there.
      if (!p.odcMode)
      {
        p.remove(p.mainSplit);
      }
      p.add(new JLabel("EDITING IN DIALOG"));
      p.undockButton.setVisible(false);
      p.openButton.setVisible(false);
      p.saveButton.setVisible(false);
      p.messagePanel.quickListEnabled = false;
      // The divider position is kept so that it can be restored after docking.
      p.dividerLocation = p.outerSplit.getDividerLocation();
      
      JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(p), "HTTP Flow Editor");
      dialog.getContentPane().add(p.mainSplit, BorderLayout.CENTER);
      JPanel buttonPanel = new JPanel();
      dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      JButton closeButton = new JButton("Close");
      buttonPanel.add(closeButton);
      closeButton.addActionListener(new HttpFlowDialogCloser(p, dialog));
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      // Because the dialog is modal, setVisible blocks until it closes, and the docking code below
      // runs afterwards.
      dialog.setModal(true);
      dialog.setResizable(true);
      dialog.pack();
      // The first undock uses the main window's size. Later undocks reuse the last closed size,
      // which is shared by all panels.
      if (dialogSize == null)
      {
        dialog.setSize(MainMenu.getInstance().getSize());
      }

      else
      {
        dialog.setSize(dialogSize);
      }
      dialog.setLocationRelativeTo(MainMenu.getMainMenu());
      
      dialog.setVisible(true);
      dialog.dispose();
      ClientLog.log("HFEPI.Docking");
      dialogSize = dialog.getSize();
      // removeAll also drops the "EDITING IN DIALOG" label. In ODC mode the outer split is put
      // back in its place.
      p.removeAll();
      if (p.odcMode)
      {
        // mainSplit goes back into the bottom pane of outerSplit.
        p.outerSplit.setRightComponent(this.mainSplit);
        p.add(p.outerSplit);
      }
      else
      {
        p.add(p.mainSplit);
      }
      p.undockButton.setVisible(true);
      p.openButton.setVisible(true);
      p.saveButton.setVisible(true);
      p.messagePanel.quickListEnabled = true;
      p.outerSplit.setDividerLocation(p.dividerLocation);
      p.validate();
    }
    else if (this.stepsPanel.useDefaultBox == source)
    {
      // A selected use-default box makes the message editor read-only. Otherwise editing follows
      // widgetEnabled and isEnabled().
      if (stepsPanel.useDefaultBox.isSelected())
      {
        messagePanel.setEditFlags(false, false);
      }
      else
      {
        messagePanel.setEditFlags(widgetEnabled, this.isEnabled());
      }
    }
    else if (this.superFlowPanel.useDefaultBox == source)
    {
      if (superFlowPanel.useDefaultBox.isSelected())
      {
        messagePanel.setEditFlags(false, false);
      }
      else
      {
        messagePanel.setEditFlags(widgetEnabled, this.isEnabled());
      }
    }
    else if (this.actionsPanel.addButton == source)
    {
      ClientLog.log("HFEPI.addActions");
      
      P_HttpFlow.Action action = actionsPanel.getSelectedAction();
      final HttpFlowPanel p = this;
      // Actions can be added only when flowId is 0, that is, in supplementary or ODC mode.
      if (this.flowId > 0)
      {
        Dialogs.ShowErrorDialog(p, "Must be using Supplemental Services to add any Actions");
      }
      else
      {
        P_HttpFlow.Step step = new P_HttpFlow.Step(action);
        p.stepsPanel.addStep(step); 
      }
    }
    else if (this.builtinsPanel.applyButton == source)
    {
      ClientLog.log("HFEPI.setFlow");
      addBuiltinFlow(builtinsPanel.getSelectedScript());
    }
    
    else if (this.scriptListPanel == source && odcMode)
    {
      String evtName = e.getActionCommand();
      if ("OPEN_SCRIPT".equals(evtName) && odcMode)
      {
        openTemplate(true);
      }
      else if (!"SCRIPT_SELECTED".equals(evtName))
      {
        selectCurrentRow();
      }
      else
      {
        // Selection event only, normal other validation will occur
        selectCurrentRow();
      }
    }
      
    enableFields();
  }

  /**
   * Runs for both the step list and the super-flow list. The handler is chosen by which flow
   * messagePanel.flow refers to, compared by identity, with flowId 999 as the last case. Before
   * another message is loaded, pending edits are applied; their errors are only logged, so the
   * selection still moves. Unchanged selections leave the editor alone.
   */
  @Override
  public final void valueChanged(ListSelectionEvent e)
  {
    if (supplementaryFlow == messagePanel.flow)
    {
      final HttpFlowPanel p = this;
      int selectedStepIndex;
      P_HttpFlow.Step step = null;
      stepsPanel.updateButtons();
      selectedStepIndex = p.stepsPanel.selectedStepIndex();
      // No flow, or a step index outside the flow's steps, clears the editor, but only if a
      // message was loaded.
      if (p.supplementaryFlow == null || selectedStepIndex < 0 || selectedStepIndex >= p.supplementaryFlow.steps.size())
      {
        if (p.selectedMsg != null)
        {
          String errStr = p.messagePanel.applyEdits();
          if (errStr != null)
          {
            ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
          }
          p.messagePanel.loadMessage(p.supplementaryFlow, -1, null);
          p.selectedMsg = null;
        }
      }
      else
      {
        step = p.supplementaryFlow.steps.get(selectedStepIndex);
        HttpFlowPanel2.MessageRow messageRow = p.stepsPanel.selectedMessage();
        final P_HttpFlow.Msg msg;
        if (step == null || messageRow == null)
        {
          if (p.selectedMsg != null)
          {
            String errStr = p.messagePanel.applyEdits();
            if (errStr != null)
            {
              ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
            }
            p.messagePanel.loadMessage(p.supplementaryFlow, -1, null);
            p.selectedMsg = null;
          }
        }
        else
        {
          // When hasAction() is true, the row's own msg is used. Otherwise the message is looked
          // up in the step's action by the row's position().
          if (messageRow.hasAction())
          {
            msg = messageRow.msg;
            if (msg == null)
            {
              if (p.selectedMsg != null)
              {
                String errStr = p.messagePanel.applyEdits();
                if (errStr != null)
                {
                  ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
                }
                p.messagePanel.loadMessage(p.supplementaryFlow, -1, null);
                // msg is null here, so the loaded-message marker is cleared.
                p.selectedMsg = msg;
              }
            }
            else if (p.selectedMsg != msg)
            {
              String errStr = p.messagePanel.applyEdits();
              if (errStr != null)
              {
                ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
              }
              p.messagePanel.loadMessage(p.supplementaryFlow, selectedStepIndex, msg);
              p.selectedMsg = msg;
            }
          }
          else
          {
            int sequencePosition = messageRow.position();
            msg = step.action.messages.get(sequencePosition);
            if (msg == null)
            {
              if (p.selectedMsg != null)
              {
                String errStr = p.messagePanel.applyEdits();
                if (errStr != null)
                {
                  ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
                }
                p.messagePanel.loadMessage(p.supplementaryFlow, -1, null);
                p.selectedMsg = msg;
              }
            }
            else if (p.selectedMsg != msg)
            {
              String errStr = p.messagePanel.applyEdits();
              if (errStr != null)
              {
                ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
              }
              p.messagePanel.loadMessage(p.supplementaryFlow, selectedStepIndex, msg);
              p.selectedMsg = msg;
            }
          }
        }
      }
    }
    else if (odcFlow == messagePanel.flow)
    {
      // ODC selection uses the same logic as row switching.
      updateMessageSelection();
    }
    else if (flowId == 999)
    {
      HttpFlowPanel  p = this;
      // In a super flow, the list index indexes superFlow.messages directly.
      int selectedMsgIndex = p.superFlowPanel.selectedMessageIndex();
      if (p.superFlow != null && selectedMsgIndex >= 0 && selectedMsgIndex < p.superFlow.messages.size())
      {
        P_HttpFlow.Msg msg = p.superFlow.messages.get(selectedMsgIndex);
        if (msg != null)
        {
          if (p.selectedMsg != msg)
          {
            String errStr = p.messagePanel.applyEdits();
            if (errStr != null)
            {
              ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
            }
            p.messagePanel.loadMessage(p.superFlow, selectedMsgIndex, msg);
            p.tabs.setSelectedIndex(0);
            p.selectedMsg = msg;
          }
        }
        else
        {
          if (p.selectedMsg != null)
          {
            String errStr = p.messagePanel.applyEdits();
            if (errStr != null)
            {
              ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
            }
            p.messagePanel.loadMessage(p.superFlow, -1, null);
            p.selectedMsg = msg;
          }
        }
      }
      else
      {
        if (p.selectedMsg != null)
        {
          String errStr = p.messagePanel.applyEdits();
          if (errStr != null)
          {
            ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
          }
          p.messagePanel.loadMessage(p.superFlow, -1, null);
          p.selectedMsg = null;
        }
      }
    }
  }

  // Used for Message Panel update
  private void updateMessageSelection()
  {
    HttpFlowPanel p = this;
    
    String errStr;
    int stepIndex;
    P_HttpFlow.Step step = null;
    p.stepsPanel.updateButtons();
    stepIndex = p.stepsPanel.selectedStepIndex();
    
    if (p.odcFlow != null && stepIndex >= 0 && stepIndex < p.odcFlow.steps.size())
    {
      step = p.odcFlow.steps.get(stepIndex);
      HttpFlowPanel2.MessageRow messageRow = p.stepsPanel.selectedMessage();
      
      if (step == null || messageRow == null)
      {
        if (p.selectedMsg != null)
        {
          String errStr2 = p.messagePanel.applyEdits();
          if (errStr2 != null)
          {
            ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr2); 
          }
          p.messagePanel.loadMessage(p.odcFlow, -1, null);
          p.selectedMsg = null;
        }
      }
      else
      {
        P_HttpFlow.Msg msg;        
        if (messageRow.hasAction())
        {
          msg = messageRow.msg;
          if (msg == null)
          {
            if (p.selectedMsg != null)
            {
              errStr = p.messagePanel.applyEdits();
              if (errStr != null)
              {
                ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
              }
              p.messagePanel.loadMessage(p.odcFlow, -1, null);
              p.selectedMsg = null;
            }
          }
          else if (p.selectedMsg != msg)
          {
            errStr = p.messagePanel.applyEdits();
            if (errStr != null)
            {
              ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
            }
            p.messagePanel.loadMessage(p.odcFlow, stepIndex, msg);
            p.selectedMsg = msg;
          }
        }
        else
        {
          int sequencePosition = messageRow.position();
          
          msg = step.action.messages.get(sequencePosition);
          if (msg == null)
          {
            if (p.selectedMsg != null)
            {
              errStr = p.messagePanel.applyEdits();
              if (errStr != null)
              {
                ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
              }
              p.messagePanel.loadMessage(p.odcFlow, -1, null);
              p.selectedMsg = null;
            }
          }
          else if (p.selectedMsg != msg)
          {
            errStr = p.messagePanel.applyEdits();
            if (errStr != null)
            {
              ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr); 
            }
            p.messagePanel.loadMessage(p.odcFlow, stepIndex, msg);
            p.selectedMsg = msg;
          }
        }
      }
    }
    else if (p.selectedMsg != null)
    {
      String errStr2 = p.messagePanel.applyEdits();
      if (errStr2 != null)
      {
        ClientLog.log("HFEPI.valueChanged msg validation ERROR: " + errStr2); 
      }
      p.messagePanel.loadMessage(p.odcFlow, -1, null);
      p.selectedMsg = null;
    }
  }
  
  /**
   * The drag-feedback callbacks do nothing; only drop() acts.
   */
  @Override
  public final void dragEnter(DropTargetDragEvent e)
  {
  }

  @Override
  public final void dragOver(DropTargetDragEvent e)
  {
  }

  @Override
  public final void dropActionChanged(DropTargetDragEvent e)
  {
  }

  @Override
  public final void dragExit(DropTargetEvent e)
  {
  }

  /**
   * Handles each data flavor the transfer offers, so a transfer with both flavors adds an action
   * step and also applies a script. The drop is always reported as complete, even when an
   * exception was printed.
   */
  @Override
  public final void drop(DropTargetDropEvent dtde)
  {
    HttpFlowPanel p = this;
    try
    {
      // ONLY on STEP LIST
      Point location = dtde.getLocation();
      // JList.locationToIndex gives the row nearest the pointer, or -1 for an empty list.
      int idropIndex = p.stepsPanel.stepList.locationToIndex(location);

      Transferable t = dtde.getTransferable();
      
      DataFlavor[] flavors = t.getTransferDataFlavors();
      
      for (int i = 0; i < flavors.length; ++i)
      {
        DataFlavor flavor = flavors[i];
        
        if (flavor.equals(ActionPalette.ACTION_FLAVOR))
        {
          try
          {
            P_HttpFlow.Action action = (P_HttpFlow.Action) t.getTransferData(ActionPalette.ACTION_FLAVOR);
            if (idropIndex >= 0)
            {
              // The row under the pointer is selected before addStep runs. An empty list keeps its
              // current selection.
              p.stepsPanel.stepList.setSelectedIndex(idropIndex);
            }
            p.stepsPanel.addStep(new P_HttpFlow.Step(action));
          }
          catch (Exception ex2)
          {
            ex2.printStackTrace();
          }
        }
        else if (flavor.equals(BuiltinsPanel.SCRIPT_FLAVOR))
        {
          try
          {
            P_HttpFlow.Script script = (P_HttpFlow.Script) t.getTransferData(BuiltinsPanel.SCRIPT_FLAVOR);
            // A dropped script goes through the same mode and null checks as the Built-ins apply
            // button.
            addBuiltinFlow(script);
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    { 
      dtde.dropComplete(true);
    }
  }

  /**
   * Lets the user pick a repository template for this interface and mode, fetches and parses it,
   * and installs its flow. append is used only in ODC mode, where it adds the template as a new
   * row instead of overwriting the selected one.
   */
  private void openTemplate(boolean append)
  {
    final int mode;
    ClientLog.log("HFEPI.Open HTTP Flow Template");
    final HttpFlowPanel p = this;

    // Super-flow mode uses flowId; every other state uses 0.
    mode = p.flowId > 0 ? p.flowId : 0;

    HttpFlowInfo t = (new HttpFlowInfo(new P_HttpFlow()));
    t.flow.interfaceName = p.attr.getInterfaceName();
    
    final String modeStr = String.valueOf(mode);
    final String interfaceName = p.attr.getInterfaceName();
    // Items that have no meta2 are accepted only when this panel's interface is the first entry of
    // P_HttpFlow.INTERFACES.
    final boolean isFirst = interfaceName.equals(P_HttpFlow.INTERFACES[0]);
    
    RepositoryItemDialog.ItemFilter itemFilter = new RepositoryItemDialog.ItemFilter()
    {
      @Override
      public final boolean accept(RepositoryItemInfo pii)
      {
        if (interfaceName.equals(pii.getMeta2()) || (isFirst && pii.getMeta2() == null)) 
        {
          // meta1 must equal the mode string, compared case-insensitively; for example, "999" for
          // a super flow.
          return modeStr.equalsIgnoreCase(pii.getMeta1());
        }

        return false;
      }
    };    

    String kindName = " Flow";
    if (mode == 0)
    {
      kindName = " Script";
    }

    String title = t.flow.interfaceName + kindName;
    
    // When a template name is known, the dialog is preset to its library.
    Integer rowId = null;
    if (p.flowName.length() > 0)
    {
      rowId = p.libraryId;
    }
    RepositoryItemInfo info = RepositoryItemDialog.selectItemAtIndex(MainMenu.getMainMenu(),    
                                                                     "Select HTTP " + title + " ID=" + mode + " Template",
                                                                     16,
                                                                     rowId,
                                                                     true,
                                                                     itemFilter);
    if (info != null)
    {
      ClientLog.log("HFEPI.Opening " + info.getName());
      Node[] nodes = new Node[1];
      RepositoryClient rc = new RepositoryClient();
      ServerResponse response = rc.fetch(info, null, nodes);
      // Success requires both code 200 and status text "OK". Anything else shows the status text.
      if (response.getCode() == 200 && "OK".equals(response.getStatusText()))
      {
        String errStr = t.parse(nodes[0]);
        if (errStr == null)
        {
          if (t.flow != null)
          {
            // The parsed flow is copied and rebound to this panel's interface.
            t.flow = new P_HttpFlow(t.flow);
            t.flow.interfaceName = p.attr.getInterfaceName();
          }
          else return;

          // ODC opens return before libraryId and flowName are updated. Overwriting copies into
          // the existing odcFlow object, so its row in flows changes in place. enableFields
          // disables the toolbar when no row is selected.
          if (p.odcMode)
          {
            if (append)
            {
              t.flow.name = info.getName();
              t.flow.library = info.getUid();
              p.flows.add(t.flow);
              p.scriptListPanel.tableModel.fireTableRowsInserted(p.flows.size()-1, p.flows.size()-1);
            }
            else
            {
              p.odcFlow.copyFrom(t.flow);
              p.odcFlow.name = info.getName();
              p.odcFlow.library = info.getUid();
              p.stepsPanel.setFlow(p.odcFlow);
              p.scriptListPanel.tableModel.fireTableRowsUpdated(flows.indexOf(p.odcFlow), flows.indexOf(p.odcFlow));
              p.selectCurrentRow();
              p.stepsPanel.rebuildRows();
            }
            return;
          }
          else if (p.flowId != t.flow.id)
          {
            showError("Mismatched flow IDs/Modes, expected " + p.flowId + " not " + t.flow.id, p);
          }
          else if (p.flowId == 999)
          {
            p.superFlow = t.flow;
            p.applySuperFlowLayout();
            p.superFlowPanel.rebuildRows();
          }
          else if (p.flowId == 0)
          {
            p.supplementaryFlow = t.flow;
            p.stepsPanel.setFlow(p.supplementaryFlow);
            p.stepsPanel.rebuildRows();
          }
          
          p.libraryId = info.getUid();
          p.flowName = info.getName();
          
          LibraryInfo li = ConfigInfoCache.getInstance().getLibrary(p.libraryId);
          if ( p.flowName.length() > 0 && li != null)
          {  
            p.nameField.setText(li.toString() + "/" + p.flowName);
          }
          else
          {
            p.nameField.setText("");   
          }
        }
        else
        {
          showError("Failed to parse sequence: " + errStr, p);
        }
      }
      else
      {
        showError(response.getStatusText(), p);
      }
    }
  }

  /**
   * Sends the formatted flow to the repository. It returns nothing and reports the outcome only
   * through dialogs.
   */
  private void saveTemplate(HttpFlowInfo t, boolean overwrite)
  {
    ClientLog.log("HFEPI.Saving As " + t.getCommon().getName());
    
    RepositoryClient rc = new RepositoryClient();
    ServerResponse response = rc.save(t.format(), 16, overwrite, null);
    // EXISTS on a non-overwrite save prompts the user and then recurses once with
    // overwrite=true. The overwrite flag stops any further recursion. Any other code other than
    // 200 is shown as an error.
    if (!overwrite && response.getCode() == SaveRepositoryItemRspMessage.EXISTS)
    {
      Boolean yes = Dialogs.ShowYesNo(this, "A HTTP Flow with this name already exists, overwrite?", "HTTP FLow Exists");
      // Any result other than Boolean.TRUE, including null, leaves the existing item in place.
      if (yes == Boolean.TRUE)
      {
        ClientLog.log("HFEPI.Overwriting");
        saveTemplate(t, true);
      }
    }
    else if (response.getCode() != 200)
    {
      showError(response.getMessage(), this);
    }
  }
  
  /**
   * Logs the message, then shows it in an error dialog placed over p.
   */
  private static void showError(String errStr, Component p)
  {
    ClientLog.log("HFEPI.Error: " + errStr);
    Dialogs.ShowErrorDialog(p, errStr);
  }
}
