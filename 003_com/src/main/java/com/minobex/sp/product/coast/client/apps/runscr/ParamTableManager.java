package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.XmlTableCodec;
import com.minobex.sp.product.coast.testcase.OtaNodePane;
import com.minobex.sp.product.coast.testcase.ParameterOrganizer;
import com.minobex.sp.product.coast.testcase.ParameterOrganizer.PItem;
import com.minobex.sp.product.coast.testcase.ParameterOrganizer.PType;
import com.minobex.sp.product.coast.testcase.Phy;
import com.minobex.sp.product.coast.testcase.UeNodePane;
import com.minobex.sp.product.coast.testcase.WifiPhy;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class ParamTableManager {
  // Table Sorting Options

  private static String[] sortOptions = {"Default", "Sort by label", "Sort by variable"};
  final DefaultComboBoxModel sortModel = new DefaultComboBoxModel(sortOptions);


  // Row Filtering Options

  private static String[] filterOptions = {"Show All", "Filter by Type", "Filter by Instance"};
  final DefaultComboBoxModel filterModel = new DefaultComboBoxModel(filterOptions);
  /**
   * Indexed by script index; it has one entry per test case.
   */
  final boolean[] rowShown; // Test case is shown if true, hidden if false
  boolean nodeOnlyFilter;
  boolean favoritesOnly;

  // Favorites

  final List<String> favoriteList;
  final Map<String, String> favorites = new HashMap<String, String>();  // varname, varname

  // PhysicalNode Panes

  final ArrayList<ArrayList<Phy>> phyLists = new ArrayList<ArrayList<Phy>>();
  final ArrayList<ScriptInfo> scripts;

  // Map of script types to script indexes

  final Map<String, ArrayList<Integer>> scriptsByType = new HashMap<String, ArrayList<Integer>>();

  // A map of tab names to TabParams objects (which map varnames to script indexes)

  final Map<String, TabParams> tabs = new HashMap<String, TabParams>();

  // A map of varnames to an array of items indexed by tc index

  final Map<String, ParameterOrganizer.PItem[]> itemsByVarname = new HashMap<String, ParameterOrganizer.PItem[]>();

  // Table Model Labels Mapped to columns

  final ArrayList<String> labels;

  // All tab names across all test cases.  a sorted set of strings

  final Set<String> allVarnames;

  // All pending updates indexed by script/variable name

  final Map<String, ParamUpdate> pendingUpdates = new TreeMap<String, ParamUpdate>();
  private Map<String, ParamUpdate> baseUpdates = new TreeMap<String, ParamUpdate>();

  final ArrayList<ArrayList<WifiPhy>> wifiPhys;
  final ArrayList<ArrayList<UeNodePane.Ue>> uePanes;
  final ArrayList<ArrayList<OtaNodePane.Wwan>> otaPanes;


  /**
   * Builds per-tab and global varname maps, each holding one PItem array slot per test case. The
   * slot index is the position in testCases and matches labels.
   */
  ParamTableManager(ArrayList<ScriptInfo> testCases, ArrayList<ArrayList<Phy>> phys, List<String> favorites,
                    JComponent rootForLogo, ArrayList<ArrayList<WifiPhy>> wifiPhys,
                    ArrayList<ArrayList<UeNodePane.Ue>> uePanes, ArrayList<ArrayList<OtaNodePane.Wwan>> otaPanes) {
    phyLists.addAll(phys);
    this.wifiPhys = wifiPhys;
    this.uePanes = uePanes;
    this.otaPanes = otaPanes;

    this.scripts = testCases;

    rowShown = new boolean[scripts.size()];
    Arrays.fill(rowShown, true);

    // Default the selected options

    sortModel.setSelectedItem("Default");
    filterModel.setSelectedItem("Show All");

    // Build the favorites map;

    favoriteList = favorites;
    for (String param : favorites) {
      this.favorites.put(param, param);
    }

    // Organize the parameters by tab

    ArrayList<String> ll = new ArrayList<String>();
    int numTc = testCases.size();
    int col = 0;
    allVarnames = new TreeSet<String>();

    for (int i = 0; i < scripts.size(); i++) {
      ScriptInfo script = scripts.get(i);
      ArrayList<Integer> byType;
      if ((byType = scriptsByType.get(script.getType())) == null) {
        byType = new ArrayList<Integer>();
        scriptsByType.put(script.getType(), byType);
      }
      byType.add(i);

      ll.add(script.toString()); // Put this INSTANCE ID string in the column header

      // Get this script's parameters

      Map<String, List<PItem>> params = ParameterOrganizer.ParseParameterTabs(script);
      allVarnames.addAll(params.keySet());

      for (String tabName : params.keySet()) {

        // Get this table's parameters

        TabParams paramVars;
        if ((paramVars = tabs.get(tabName)) == null) {
          paramVars = new TabParams(tabName, numTc);
          tabs.put(tabName, paramVars);
        }

        List<PItem> tabParams = params.get(tabName);

        // For each parameter in this tab, populate it into our collection based on this collumn (col)

        for (PItem p : tabParams) {

          // Marks that this test case has at least one parameter on this tab; buildTable uses it
          // to choose columns.
          paramVars.present[col] = true;

          // Fill in the Tab -> Variables = array of TestCases

          ParameterOrganizer.PItem[] byVar;
          if ((byVar = paramVars.itemsByVarname.get(p.varname)) == null) {
            byVar = new ParameterOrganizer.PItem[numTc];
            paramVars.itemsByVarname.put(p.varname, byVar);
          }
          byVar[col] = p;

          // Fill in the Global variable -> test cases

          if ((byVar = itemsByVarname.get(p.varname)) == null) {
            byVar = new ParameterOrganizer.PItem[numTc];
            itemsByVarname.put(p.varname, byVar);
          }
          byVar[col] = p;
        }
      }
      col++;
    }

    labels = ll;
  }


  /**
   * Copies the selected column's value in each selected row to every other targeted test case that
   * already has that variable in the tab. Only the tab of the first selected row is searched, so
   * all selected rows are assumed to be on one tab.
   */
  final void applyValueAcross(JTable paramTable, int[] selectedRows, int selectedCol,
                              boolean[] targetTestcases) {
    // The value in each row in selectedCol gets copied across the row

    ParamTableModel tm = (ParamTableModel) paramTable.getModel();

    if (tm.getRowCount() == 0 || selectedRows.length == 0) {
      return;
    }

    // Get the row of the first selected cell and then its tab

    PItem firstPi = (PItem) tm.getValueAt(selectedRows[0], 0);
    if (firstPi == null) {
      return;
    }

    TabParams paramTab;
    if ((paramTab = tabs.get(firstPi.tab)) == null) {
      return;
    }

    for (int row : selectedRows) {
      PItem param = (PItem) TableUtil.GetValueAt(paramTable, row, selectedCol);

      if (param == null) {
        continue;
      }

      ClientLog.log("PCRM.applyValueAcross from " + param.tab + "-" + param.label + " " + paramTable.getColumnName(selectedCol));

      // Step through all tc param and row that this parameter is in

      PItem[] allVarVals;
      if ((allVarVals = paramTab.itemsByVarname.get(param.varname)) == null) {
        continue;
      }

      // For each test case, if the TC has the parameter, and if the TC is selected, then add to list of params to update

      for (int i = 0; i < scripts.size() && i < allVarVals.length; i++) {
        ScriptInfo script = scripts.get(i);

        // Skip if no parameler in this TC
        if (allVarVals[i] == null) {
          continue;
        }

        // Skip if the source TC
        if (script == param.tc) {
          continue;
        }

        // Skip if not selected

        if (!targetTestcases[i]) {
          continue;
        }

        // Queue the update for the target TC

        ParamUpdate pu = new ParamUpdate(script, script.getP2Parameters(), param.varname, param.pValue); // Copy param value to TC
        pendingUpdates.put(pu.key(), pu);

        // Update the PItem for the target TC's value from the Source TC's value

        allVarVals[i] = new PItem();
        allVarVals[i].label = param.label;
        allVarVals[i].tc = script;
        allVarVals[i].pString = param.pString;
        // The value is copied so later edits to a target's PItem don't change the source's value
        // object.
        allVarVals[i].pValue = XmlTableCodec.copyValue(param.pValue);
        allVarVals[i].tab = param.tab;
        allVarVals[i].varname = param.varname;
        allVarVals[i].type = param.type;

        // Update itemsByVarname so row renders correctly

        paramTab.present[i] = true;
        // The global map is replaced as well so both maps hold the same PItem for this test case.
        itemsByVarname.get(param.varname)[i] = allVarVals[i];

        ClientLog.log("PCRM.UPDATED " + script + " to " + param.pString);
      }
    }
  }

  /**
   * Marks in targetTestcases each test case other than the source that has the selected rows'
   * variables; it never clears a selection.
   */
  final void selectBasedOn(JTable paramTable, int[] selectedRows, int selectedCol, boolean[] targetTestcases) {
    // Select every test case that has the parameter of each selected row

    ParamTableModel tm = (ParamTableModel) paramTable.getModel();

    if (tm.getRowCount() == 0 || selectedRows.length == 0) {
      return;
    }

    // Get the row of the first selected cell and then its tab

    PItem firstPi = (PItem) tm.getValueAt(selectedRows[0], 0);
    if (firstPi == null) {
      return;
    }

    TabParams paramTab;
    if ((paramTab = tabs.get(firstPi.tab)) == null) {
      return;
    }

    for (int row : selectedRows) {
      PItem param = (PItem) TableUtil.GetValueAt(paramTable, row, selectedCol);

      if (param == null) {
        continue;
      }

      ClientLog.log("PCRM.selectTc Based On " + param.tab + "-" + param.label + " " + paramTable.getColumnName(selectedCol));

      // Step through all tc param and row that this parameter is in

      PItem[] allVarVals;
      if ((allVarVals = paramTab.itemsByVarname.get(param.varname)) == null) {
        continue;
      }

      // For each test case, if the TC has the parameter, then select it

      for (int i = 0; i < scripts.size() && i < allVarVals.length; i++) {
        ScriptInfo script = scripts.get(i);

        // Skip if no parameler in this TC
        if (allVarVals[i] == null) {
          continue;
        }

        // Skip if the source TC
        if (script == param.tc) {
          continue;
        }

        targetTestcases[i] = true;

        ClientLog.log("PCRM.SELECTED " + script);
      }
    }
  }

  /**
   * Makes each selected, shown target test case match the source column for the whole tab. It
   * first queues removal of every value the target already has, then copies every source value
   * across. The clearing pass must come first, or values that exist only in the target would
   * survive.
   */
  final void setTabValuesAcross(JTable paramTable, int selectedCol, boolean[] targetTestcases) {

    // The value in each row in selectedCol gets copied across the row

    ParamTableModel tm = (ParamTableModel) paramTable.getModel();

    if (tm.getRowCount() == 0) {
      return;
    }

    // Get the item of the first row and then its tab

    PItem firstPi = (PItem) tm.getValueAt(0, 0);
    if (firstPi == null) {
      return;
    }

    TabParams paramTab;
    if ((paramTab = tabs.get(firstPi.tab)) == null) {
      return;
    }

    ClientLog.log("PCRM.setTabValuesAcross from " + firstPi.tab + " in " + paramTable.getColumnName(selectedCol));

    // Loop through all selected test cases and clear their existing values

    for (int i = 0; i < paramTab.present.length; i++) {
      if (!paramTab.present[i]) {
        continue;
      }

      if (!isRowShown(i)) {
        continue;
      }

      ScriptInfo script = scripts.get(i);

      // Skip un-selected

      if (!targetTestcases[i]) {
        continue;
      }

      // Find this test case's column

      int selectedTcCol;
      // indexOf maps the script index back to its model column. Script indexes that are present in
      // the tab and shown appear in scrInds, so a column is always found here. The column equal to
      // selectedCol is the source and is skipped.
      if ((selectedTcCol = tm.scriptIndexes.indexOf(i)) == selectedCol) {
        continue; // skip if selected test case
      }

      ClientLog.log("PCRM.setTabValuesAcross replacing existing values in " + firstPi.tab + " for " + paramTable.getColumnName(selectedTcCol));

      // Clear each row for this tc and remove the value

      for (int row = 0; row < tm.getRowCount(); row++) {
        PItem param = (PItem) TableUtil.GetValueAt(paramTable, row, selectedTcCol);

        if (param == null) {
          continue;
        }

        // Step through all tc param and row that this parameter is in

        PItem[] allVarVals;
        // The source column is read through selectedTcCol here, but the removal is applied at
        // script index i, the target test case.
        if ((allVarVals = paramTab.itemsByVarname.get(param.varname)) == null) {
          continue;
        }

        // Skip if no parameter in this TC
        if (allVarVals[i] == null) {
          continue;
        }

        // Queue the removal for this TC

        ParamUpdate pu = new ParamUpdate(script, script.getP2Parameters(), param.varname, null); // Remove param from TC
        pendingUpdates.put(pu.key(), pu);

        // Clear the PItem for this TC

        allVarVals[i] = null;
      }
    }

    int totalUpdates = 0;

    for (int row = 0; row < tm.getRowCount(); row++) {
      PItem param = (PItem) TableUtil.GetValueAt(paramTable, row, selectedCol);

      if (param == null) {
        continue;
      }

      // Step through all tc param and row that this parameter is in

      PItem[] allVarVals;
      if ((allVarVals = paramTab.itemsByVarname.get(param.varname)) == null) {
        continue;
      }

      // For each test case, if the TC is selected, then add to list of params to update

      for (int i = 0; i < scripts.size() && i < allVarVals.length; i++) {
        // Skip if the source TC
        ScriptInfo script;
        // Unlike applyValueAcross, this pass does not require the target to already have the
        // parameter, so missing parameters are added.
        if ((script = scripts.get(i)) == param.tc) {
          continue;
        }

        // Skip un-selected
        if (!targetTestcases[i]) {
          continue;
        }

        // Queue the update for the target TC

        ParamUpdate pu = new ParamUpdate(script, script.getP2Parameters(), param.varname, param.pValue); // Copy param value to TC
        pendingUpdates.put(pu.key(), pu);

        // Update the PItem for the target TC's value from the Source TC's value

        allVarVals[i] = new PItem();
        allVarVals[i].label = param.label;
        allVarVals[i].tc = script;
        allVarVals[i].pString = param.pString;
        allVarVals[i].pValue = XmlTableCodec.copyValue(param.pValue);
        allVarVals[i].tab = param.tab;
        allVarVals[i].varname = param.varname;
        allVarVals[i].type = param.type;

        // Update itemsByVarname so row renders correctly

        paramTab.present[i] = true;
        itemsByVarname.get(param.varname)[i] = allVarVals[i];

        totalUpdates++;
      }
    }

    ClientLog.log("PCRM.Done set " + totalUpdates + " Total # of Parameters Updated");
  }

  /**
   * Returns null on success, or an error message otherwise. A source string containing a dot keeps
   * comp as a double, for example 2.5. Otherwise comp is rounded to a long, so 2.5 becomes "3".
   * The parse calls only check that the source is numeric, and their results are not used.
   */
  static String formatValue(Double comp, PItem fromParam, PItem toParam) {
    // Formats comp like the from parameter's value and stores it in the to parameter

    if (fromParam.type != PType.Basic || toParam.type != PType.Basic) {
      return "Incompatible Parameter Types";
    }

    // Assume that the from parameter is formatted correctly as a double
    try {
      if (fromParam.pString.contains(".")) {
        Double value = Double.parseDouble(fromParam.pString);
        toParam.pString = comp.toString();
        toParam.pValue = toParam.pString;
      }
      else {
        Long value = Long.parseLong(fromParam.pString);
        toParam.pString = String.valueOf(Math.round(comp));
      }
      
      toParam.pValue = toParam.pString;

      ClientLog.log("PCRM.formatValue from " + comp + " to " + toParam.pString + " for " + toParam.label);
    }
    catch (NumberFormatException nfe) {
      return "Non-numerical value for original parameter: " + fromParam.pString;
    }

    return null;
  }

  /**
   * Queues and stores newParam only when tcIndex is originalParam's own test case and the tab
   * already holds a value there. Otherwise it does nothing.
   */
  final void updateItem(int tcIndex, PItem originalParam, PItem newParam) {
    // Nothing to update without an original parameter

    if (originalParam == null) {
      return;
    }

    TabParams paramTab;
    if ((paramTab = tabs.get(originalParam.tab)) == null) {
      return;
    }

    // Step through all tc param and row that this parameter is in

    PItem[] allVarVals;
    if ((allVarVals = paramTab.itemsByVarname.get(originalParam.varname)) != null) {

      ScriptInfo script = scripts.get(tcIndex);

      // Skip if no parameler in this TC or if this TC is not the original parameter's TC

      if (allVarVals[tcIndex] == null || script != originalParam.tc) {
        return;
      }

      // Update the parameter table for that script's parameter

      ParamUpdate pu = new ParamUpdate(script, script.getP2Parameters(), newParam.varname, newParam.pValue);
      pendingUpdates.put(pu.key(), pu);

      // Replace the PItem for this TC with the new value

      allVarVals[tcIndex] = new PItem();
      allVarVals[tcIndex].label = newParam.label;
      allVarVals[tcIndex].tc = script;
      allVarVals[tcIndex].pString = newParam.pString;
      allVarVals[tcIndex].pValue = XmlTableCodec.copyValue(newParam.pValue);
      allVarVals[tcIndex].tab = newParam.tab;
      allVarVals[tcIndex].varname = newParam.varname;
      allVarVals[tcIndex].type = newParam.type;

      // Update itemsByVarname so row renders correctly
      paramTab.present[tcIndex] = true;
      itemsByVarname.get(newParam.varname)[tcIndex] = allVarVals[tcIndex];

      ClientLog.log("PCRM.UPDATED " + script + ":" + newParam.tab + ":" + newParam.label + " to " + newParam.pString);
    }
  }

  /**
   * The adjustment is a multiply by percentAmount/100 in percent mode, or an add otherwise.
   * Example: 200 at 150 percent gives 300; 200 plus 5 gives 205. A source without a dot is rounded
   * back to an integer.
   */
  final void adjustValueAcross(JTable paramTable, int[] selectedRows, boolean isPercent, Double percentAmount,
                               boolean[] targetTestcases) {
    // The value in each selected row is adjusted across the selected test cases

    ParamTableModel paramTm = (ParamTableModel) paramTable.getModel();

    if (paramTm.getRowCount() == 0) {
      return;
    }

    // Get the item of the first row and then its tab

    PItem firstParam = (PItem) paramTm.getValueAt(0, 0);
    if (firstParam == null) {
      return;
    }

    TabParams paramTab;
    if ((paramTab = tabs.get(firstParam.tab)) == null) {
      return;
    }

    // There is no source, just locate the param that the value was adjusted for and adjust that across

    for (int row : selectedRows) {

      // Grab the param from the first selected tc column

      PItem param = null;
      // The row's parameter is read from the first targeted test case that has a value, using the
      // column that the model maps to that test case index.
      for (int col = 0; param == null && col < targetTestcases.length; col++) {
        int tcCol;
        if (targetTestcases[col] && (tcCol = paramTm.scriptIndexes.indexOf(col)) >= 0) {
          param = (PItem) TableUtil.GetValueAt(paramTable, row, tcCol);
        }
      }
      if (param == null) {
        continue;
      }

      ClientLog.log("PCRM.adjustValueAcross from " + param.tab + "-" + param.label + " @ " + isPercent + "% or " + percentAmount);

      // Step through all tc param and row that this parameter is in

      PItem[] allVarVals;
      if ((allVarVals = paramTab.itemsByVarname.get(param.varname)) == null) {
        continue;
      }

      // For each test case, adjust the parameter value

      for (int i = 0; i < scripts.size() && i < allVarVals.length; i++) {

        // Skip if not selected
        if (!targetTestcases[i]) {
          continue;
        }

        ScriptInfo script = scripts.get(i);

        // Skip if no parameter in this TC
        PItem adjParam = allVarVals[i];
        if (adjParam == null) {
          continue;
        }

        ClientLog.log("PCRM.adjusting " + labels.get(i));


        if (adjParam.type != PType.Basic) {
          ClientLog.log("PCRM.adjust invalid parameter type " + adjParam.label + "/" + adjParam.type);
          continue;
        }

        // Sanity Check the value

        String value;
        // Only digits, minus signs and dots pass this check, and the empty string passes too. Such
        // values are then left to the parse, which throws and is caught below.
        if (!(value = (String) adjParam.pValue).matches("[\\-0-9.]*")) {
          ClientLog.log("PCRM.adjust invalid parameter value " + adjParam.pValue);
          continue;
        }

        boolean isFloat = value.contains(".");

        try {
          double result;
          if (isPercent) {
            result = Double.parseDouble(value) * (percentAmount / 100d);
            ClientLog.log("PCRM.adjust " + value + " * " + percentAmount + " / 100.0 = " + result);
          }
          else {
            result = Double.parseDouble(value) + percentAmount;
            ClientLog.log("PCRM.adjust " + value + " + " + percentAmount + " = " + result);
          }
          if (isFloat) {
            value = String.valueOf(result);
          }
          else {
            value = String.valueOf(Math.round(result));
            ClientLog.log("PCRM.adjust source was integer so rounding to " + value);
          }
        }
        catch (Exception ignore) {

          // Use a float

          try {
            if (isPercent) {
              value = String.valueOf(Double.parseDouble(value) * (percentAmount / 100d));
            }
            else {
              value = String.valueOf(Double.parseDouble(value) + percentAmount);
            }
          }
          catch (Exception e) {
            ClientLog.log("PCRM.adjust invalid parameter value " + adjParam.pValue);
            continue;
          }
        }

        // Queue the update for this TC

        ParamUpdate pu = new ParamUpdate(script, script.getP2Parameters(), adjParam.varname, value); // Copy adjusted value to TC
        pendingUpdates.put(pu.key(), pu);

        // Replace the PItem for this TC with the adjusted value

        allVarVals[i] = new PItem();
        allVarVals[i].label = adjParam.label;
        allVarVals[i].tc = script;
        allVarVals[i].pString = value;
        allVarVals[i].pValue = value;
        allVarVals[i].tab = adjParam.tab;
        allVarVals[i].varname = adjParam.varname;
        allVarVals[i].type = adjParam.type;

        // Update itemsByVarname so row renders correctly

        paramTab.present[i] = true;
        itemsByVarname.get(adjParam.varname)[i] = allVarVals[i];

        ClientLog.log("PCRM.UPDATED " + script + " to " + adjParam.pString);
      }
    }

  }

  /**
   * Rebuilds tabs, varname maps and pending updates from one replacement parameter map per script.
   * When the array length differs from the script count, it returns without changing anything.
   * Parsing runs on clones, so the live scripts only change once applyUpdates runs.
   */
  final void resetParameters(Map[] maps) {
    // Organize the parameters by tab

    int numTc = scripts.size();
    int col = 0;

    // The maps must line up with the script indexes; a mismatch would put values in the wrong
    // column.
    if (maps.length != scripts.size()) {
      return;
    }

    allVarnames.clear();
    tabs.clear();
    pendingUpdates.clear();
    itemsByVarname.clear();

    for (int i = 0; i < scripts.size(); i++) {
      ScriptInfo theScript = scripts.get(i);

      ScriptInfo clone = new ScriptInfo(scripts.get(i));
      clone.setP2Parameters(maps[i]);

      // Base update whose parameter map is cleared before the pending updates are applied

      ParamUpdate dummyUpdate = new ParamUpdate(theScript, theScript.getP2Parameters(), null, null);
      // The "Z" prefix plus the test case index gives one base entry per script; applyUpdates uses
      // these entries only for their parameter maps, which it clears before applying pending
      // updates.
      baseUpdates.put("Z" + i, dummyUpdate);

      // Add the test type to the set of updates

      ParamUpdate update = new ParamUpdate(theScript, theScript.getP2Parameters(), "TestType", theScript.getP2Parameters().get("TestType"));
      // Because applyUpdates clears the whole map first, TestType has to be requeued from the
      // current parameters or the reset would drop it. This key is the script string plus
      // "TestType", the same form key() builds, so a TestType entry found among the reset values
      // replaces this one.
      pendingUpdates.put(theScript + "TestType", update);

      // Get this script's parameters

      Map<String, List<PItem>> params = ParameterOrganizer.ParseParameterTabs(clone);
      allVarnames.addAll(params.keySet());

      for (String tabName : params.keySet()) {

        // Get this table's parameters

        TabParams paramVars;
        if ((paramVars = tabs.get(tabName)) == null) {
          paramVars = new TabParams(tabName, numTc);
          tabs.put(tabName, paramVars);
        }

        List<PItem> tabParams = params.get(tabName);

        // For each parameter in this tab, populate it into our collection based on this collumn (col)

        for (PItem p : tabParams) {

          p.tc = theScript;
          paramVars.present[col] = true;

          // Fill in the Tab -> Variables = array of TestCases

          ParameterOrganizer.PItem[] byVar;
          if ((byVar = paramVars.itemsByVarname.get(p.varname)) == null) {
            byVar = new ParameterOrganizer.PItem[numTc];
            paramVars.itemsByVarname.put(p.varname, byVar);
          }
          byVar[col] = p;

          // Fill in the Global variable -> test cases

          if ((byVar = itemsByVarname.get(p.varname)) == null) {
            byVar = new ParameterOrganizer.PItem[numTc];
            itemsByVarname.put(p.varname, byVar);
          }
          byVar[col] = p;

          // Add the reset value to the set of parameter values to apply to the script

          ParamUpdate defltUpdate = new ParamUpdate(theScript, theScript.getP2Parameters(), p.varname, p.pValue);
          pendingUpdates.put(defltUpdate.key(), defltUpdate);
        }
      }
      col++;
    }

  }

  // Table Sorter

  final class RowComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
      Vector row1 = (Vector) o1;
      Vector row2 = (Vector) o2;

      ParameterOrganizer.PItem item1 = (ParameterOrganizer.PItem) row1.get(0);
      ParameterOrganizer.PItem item2 = (ParameterOrganizer.PItem) row2.get(0);

      if (item1 == null && item2 == null) {
        return 0;
      }
      else if (item1 == null) {
        return -1;
      }

      // Sort by label

      if (sortModel.getSelectedItem() == "Sort by label") {
        return item1.label.toLowerCase().compareTo(item2.label.toLowerCase());
      }

      // Sort by variable

      if (sortModel.getSelectedItem() == "Sort by variable") {
        return item1.varname.toLowerCase().compareTo(item2.varname.toLowerCase());
      }

      // Default - preserve original insertion position

      return item1.originalRow - item2.originalRow;
    }
  }

  /**
   * Sorts the model's data vector in place and then fires a full data change so every view of the
   * model redraws. Both the row header and the main table share this model.
   */
  final void sortTable(JTable paramTable) {
    RowComparator frc = new RowComparator();
    ParamTableModel ptm = (ParamTableModel) paramTable.getModel();
    Vector rows = ptm.getDataVector();
    Collections.sort(rows, frc);
    ptm.fireTableDataChanged();
  }

  @SuppressWarnings("serial")
  final class ParamTableModel extends TableUtil.GenericTableModel {
    // A list of the script indexes in the order they are loaded in

    final ArrayList<Integer> scriptIndexes;

    ParamTableModel(Vector data, Vector titles, ArrayList<Integer> scriptIndexes) {
      super(data, titles);
      this.scriptIndexes = scriptIndexes;
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean isCellEditable(int row, int col) {
      // Column 0 holds the representative item, so it can't be edited. A null cell means the test
      // case lacks that variable.
      return (col > 0 && getValueAt(row, col) != null);
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      try {

        // The Boolean in column 0 is the favorites flag from buildTable; storing it queues no
        // parameter update.
        if (columnIndex == 0 && aValue instanceof Boolean) {

          super.setValueAt(aValue, rowIndex, columnIndex);
        }
        else if (aValue instanceof ParameterOrganizer.PItem) {
          ParameterOrganizer.PItem p = (ParameterOrganizer.PItem) aValue;

          super.setValueAt(aValue, rowIndex, columnIndex);

          // Add the update to the queue of updates

          ParamUpdate pu = new ParamUpdate(p.tc, p.tc.getP2Parameters(), p.varname, p.pValue);
          pendingUpdates.put(pu.key(), pu);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // This factory method builds one table that contains all the un-filtered fields and returns it

  final JTable buildTable(String forTab, JScrollPane forScrollPane) {
    // Get this table's parameters

    TabParams paramVars;
    if ((paramVars = tabs.get(forTab)) == null) {
      return null;
    }

    Vector data = new Vector();
    ArrayList<Integer> scrInds = new ArrayList<Integer>();
    Vector titles = new Vector();

    // Build the script indexes

    for (int i = 0; i < paramVars.present.length; i++) {
      // Only test cases that have this tab and pass the row filter get columns. scrInds is the
      // model's column-to-script map.
      if (paramVars.present[i] && isRowShown(i)) {
        scrInds.add(i);
      }
    }

    // Use a plain variable header for the Unknown tab or when no test case is shown

    if ("Unknown".equals(forTab) || scrInds.size() == 0) {
      titles.add(0, "Variable");
    }
    else {
      titles.add(0, "Label [Variable] / Variable");
    }

    // Add a new column on the front to display whether the table entry is a favorite or not

    titles.add(0, "Favorites");

    for (Map.Entry<String, ParameterOrganizer.PItem[]> p : paramVars.itemsByVarname.entrySet()) {
      Vector row = new Vector();

      boolean hasValues = false;

      // Add the representative tooltip

      ParameterOrganizer.PItem repItem = new ParameterOrganizer.PItem();
      repItem.label = "";
      repItem.tab = forTab;
      repItem.pString = p.getKey();
      repItem.varname = p.getKey();
      // Column 0 is the favorites flag and column 1 the representative item, so the rows line up
      // with titles.
      row.add(favorites.containsKey(repItem.varname));
      row.add(repItem);

      for (int i = 0; i < scrInds.size(); i++) {
        ParameterOrganizer.PItem item;
        if ((item = p.getValue()[scrInds.get(i)]) != null) {
          hasValues = true;

          // Replace the representative tooltip if variable matches item

          if (item.varname.equals(repItem.varname)) {
            repItem.label = item.label;
            repItem.pString = item.label;
          }
        }
      }

      // originalRow takes the count of rows kept so far, so kept rows get consecutive positions
      // starting at 0.
      repItem.originalRow = data.size();

      if (hasValues) {
        data.add(row);
      }
    }

    // Our renderers and editors
    final StyledCellRenderer renderer = new StyledCellRenderer();

    // Build the table
    final ParamTableModel ptm = new ParamTableModel(data, titles, scrInds);

    JTable paramTable = new JTable(ptm) {
      //  Returning the Class of each column will allow different
      //  renderers to be used based on Class

      @Override
      public Class<?> getColumnClass(int column) {
        return column == 0 ? Boolean.class : super.getColumnClass(column);
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        if (column > 0) {
          return (TableCellRenderer) renderer;
        }
        return super.getCellRenderer(row, column);
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return column == 0;
      }
    };

    paramTable.getTableHeader().setReorderingAllowed(false);

    paramTable.setAutoscrolls(true);
    paramTable.getTableHeader().setAutoscrolls(true);

    TableColumn dummy = paramTable.getColumnModel().getColumn(0);

    dummy.setMaxWidth(75);

    forScrollPane.getViewport().removeAll();
    forScrollPane.getViewport().add(paramTable);
    forScrollPane.validate();
    forScrollPane.repaint();

    paramTable.validate();
    paramTable.getTableHeader().validate();

    return paramTable;
  }

  final JTable buildTableWithHeaders(String forTab, final JScrollPane scrollPane, MouseListener mouseListener) {
    // Get this table's parameters

    TabParams paramVars;
    if ((paramVars = tabs.get(forTab)) == null) {
      return null;
    }

    Vector data = new Vector();
    ArrayList<Integer> scrInds = new ArrayList<Integer>();
    Vector titles = new Vector();

    // Build the column headers and script indexes

    for (int i = 0; i < paramVars.present.length; i++) {
      if (paramVars.present[i] && isRowShown(i)) {
        scrInds.add(i);
        titles.add("  " + labels.get(i) + "  ");
      }
    }

    // Use a plain variable header for the Unknown tab or when no test case is shown

    if ("Unknown".equals(forTab) || scrInds.size() == 0) {
      titles.add(0, "Variable");
    }
    else {
      titles.add(0, "Label [Variable] / Variable");
    }

    for (Map.Entry<String, ParameterOrganizer.PItem[]> p : paramVars.itemsByVarname.entrySet()) {
      Vector row = new Vector();

      boolean hasValues = false;

      // Add the representative tooltip

      ParameterOrganizer.PItem repItem = new ParameterOrganizer.PItem();
      repItem.label = "";
      repItem.tab = forTab;
      repItem.pString = p.getKey();
      repItem.varname = p.getKey();
      row.add(repItem);

      for (int i = 0; i < scrInds.size(); i++) {
        ParameterOrganizer.PItem item;
        // A null cell keeps the row aligned with the column headers.
        if ((item = p.getValue()[scrInds.get(i)]) == null) {
          row.add(null);
          continue;
        }
        // Filter by node type, or else by favorites

        if (nodeOnlyFilter) {
          if (!(item.type == PType.PSUT || item.type == PType.PNode)) {
            row.add(null);
            continue;
          }
        }
        else if (favoritesOnly) {
          if (!favorites.containsKey(item.varname)) {
            row.add(null);
            continue;
          }
        }

        hasValues = true;
        row.add(item);

        // Replace the representative tooltip if variable matches item

        if (item.varname.equals(repItem.varname)) {
          repItem.label = item.label;
          repItem.pString = item.label;
        }
      }

      repItem.originalRow = data.size();

      if (hasValues) {
        data.add(row);
      }
    }

    // Our renderers and editors
    final StyledCellRenderer renderer = new StyledCellRenderer();
    final ParamXRefCellEditor paramEditor = new ParamXRefCellEditor(phyLists, wifiPhys, uePanes, otaPanes);

    // Build the table
    final ParamTableModel ptm = new ParamTableModel(data, titles, scrInds);

    JTable paramTable = new JTable(ptm) {
      @Override
      public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);

        // Revalidate the column header when column widths change

        if (scrollPane != null && scrollPane.getColumnHeader() != null) {
          scrollPane.getColumnHeader().invalidate();
        }
      }

      @Override
      public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        if (columnClass == String.class) {
          return (TableCellRenderer) renderer;
        }
        return super.getDefaultRenderer(columnClass);
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        return (TableCellRenderer) renderer;
      }

      @Override
      public TableCellEditor getCellEditor(int row, int column) {
        return paramEditor;
      }

      @Override
      public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
        adjustHeaderWidth(dim);
      }

      @Override
      public void setSize(Dimension dim) {
        super.setSize(dim);
        adjustHeaderWidth(dim);
      }

      // Keeps the header at least 10 pixels wider than the size just set, using the header's own
      // preferred height.
      private void adjustHeaderWidth(Dimension dim) {
        if ((double) this.getTableHeader().getWidth() <= dim.getWidth()) {
          // up the width of the header by 10
          dim = new Dimension(dim.width + 10, this.getTableHeader().getPreferredSize().height);
          this.getTableHeader().setPreferredSize(dim);
        }
      }
    };

    // Adjust the various column widths to match their respective header renderers

    int headerHeight = 5;

    for (int col = 1; col < paramTable.getModel().getColumnCount(); col++) {
      TableColumn column = paramTable.getColumnModel().getColumn(col);

      // Get the column's HEADER renderer to determine size

      TableCellRenderer headerRenderer = column.getHeaderRenderer();
      if (headerRenderer == null) {
        headerRenderer = paramTable.getTableHeader().getDefaultRenderer();
      }
      Component comp = headerRenderer.getTableCellRendererComponent(paramTable, column.getHeaderValue(), false, false, 0, 0);

      column.setPreferredWidth(comp.getPreferredSize().width + 5);

      if (comp.getPreferredSize().height > headerHeight) {
        headerHeight = comp.getPreferredSize().height;
      }

      // Column widths come from the header label plus 5, clamped to 100–250, with a maximum of
      // 600.
      if (column.getPreferredWidth() < 100) {
        column.setPreferredWidth(100);
      }
      if (column.getPreferredWidth() > 250) {
        column.setPreferredWidth(250);
      }
      column.setMaxWidth(600);
    }

    Dimension hd = paramTable.getTableHeader().getPreferredSize();

    // Set the header height to be at least 20
    if (headerHeight < 20) {
      headerHeight = 20;
    }

    // Resize the header

    hd.height = headerHeight;
    paramTable.getTableHeader().setPreferredSize(hd);

    paramTable.getTableHeader().setReorderingAllowed(false);
    paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    paramTable.setAutoscrolls(true);
    paramTable.getTableHeader().setAutoscrolls(true);

    scrollPane.getViewport().removeAll();
    scrollPane.getViewport().add(paramTable);

    // Row header table sharing the main table's model

    JTable rowHeader = new JTable(paramTable.getModel()) {
      @Override
      public void columnMarginChanged(ChangeEvent e) {
        super.columnMarginChanged(e);

        // Revalidate the row header when column widths change

        setPreferredScrollableViewportSize(getSize());

        if (scrollPane != null && scrollPane.getRowHeader() != null) {
          scrollPane.getRowHeader().invalidate();
        }
      }

      @Override
      public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        if (columnClass == String.class) {
          return (TableCellRenderer) renderer;
        }
        return super.getDefaultRenderer(columnClass);
      }

      @Override
      public TableCellRenderer getCellRenderer(int row, int column) {
        return (TableCellRenderer) renderer;
      }
    };

    rowHeader.setFocusable(false);
    rowHeader.setSelectionModel(paramTable.getSelectionModel());

    rowHeader.getTableHeader().setReorderingAllowed(false);
    rowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    rowHeader.setAutoscrolls(false);

    // Complete pending edits in the main table when the row header selection changes

    rowHeader.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent lse) {
        // Ends any edit in the main table before the selection moves, so the edited value is
        // committed to the row it belongs to.
        TableUtil.CompleteEdits(paramTable);
      }
    });

    // Keep only the varname column in the row header

    while (rowHeader.getColumnCount() > 1) {
      TableColumnModel cm = (TableColumnModel) rowHeader.getColumnModel();
      cm.removeColumn(cm.getColumn(1));
    }

    rowHeader.addMouseListener(mouseListener);

    // Finally: remove the leftmost column from the main table

    paramTable.getColumnModel().removeColumn(paramTable.getColumnModel().getColumn(0));

    // Now adjust the row header width

    for (int i = 0; i < rowHeader.getColumnCount(); i++) {
      TableColumn tableColumn = rowHeader.getColumnModel().getColumn(i);

      TableCellRenderer headerRenderer = tableColumn.getCellRenderer();
      if (headerRenderer == null) {
        headerRenderer = rowHeader.getTableHeader().getDefaultRenderer();
      }
      int cellWidth = 100;
      for (int row = 0; row < rowHeader.getRowCount(); row++) {
        Component comp = headerRenderer.getTableCellRendererComponent(rowHeader, rowHeader.getValueAt(row, i), false, false, row, i);
        if (comp.getPreferredSize().width > cellWidth) {
          cellWidth = comp.getPreferredSize().width;
        }
      }
      tableColumn.setWidth(cellWidth);
      tableColumn.setPreferredWidth(cellWidth + 5);
    }

    // ADJUST THE WIDTH OF THE MAIN TABLE

    for (int i = paramTable.getColumnCount() - 1; i >= 0; i--) {
      TableColumn tableColumn = paramTable.getColumnModel().getColumn(i);

      TableCellRenderer headerRenderer = tableColumn.getCellRenderer();
      if (headerRenderer == null) {
        headerRenderer = paramTable.getTableHeader().getDefaultRenderer();
      }

      int cellWidth = 100;
      Component compHeader = headerRenderer.getTableCellRendererComponent(paramTable, tableColumn.getHeaderValue(), false, false, 0, i);
      if (compHeader.getPreferredSize().width > cellWidth) {
        cellWidth = compHeader.getPreferredSize().width;
      }

      for (int row = 0; row < paramTable.getRowCount(); row++) {

        Component compRow = headerRenderer.getTableCellRendererComponent(paramTable, paramTable.getValueAt(row, i), false, false, row, i);
        if (compRow.getPreferredSize().width > cellWidth) {
          cellWidth = compRow.getPreferredSize().width;
        }
      }
      tableColumn.setWidth(cellWidth);
      tableColumn.setPreferredWidth(cellWidth + 5);
    }

    // Finally, set the "corner cap" componet so it'll show the table headers
    // vs. an empty box

    scrollPane.getViewport().removeAll();
    scrollPane.setRowHeaderView(null);
    scrollPane.setColumnHeaderView(null);
    scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, null);

    if (paramTable.getColumnCount() > 0) {
      scrollPane.getViewport().add(paramTable);

      scrollPane.setRowHeaderView(rowHeader);
      scrollPane.setColumnHeaderView(paramTable.getTableHeader());

      // The row header's own table header fills the upper-left corner so the two header rows line
      // up.
      scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowHeader.getTableHeader());
    }
    else {
      scrollPane.getViewport().add(new JLabel("None for filtered viewed test cases", SwingConstants.CENTER));
    }

    scrollPane.validate();
    scrollPane.repaint();

    paramTable.validate();
    paramTable.getTableHeader().validate();

    return paramTable;
  }

  // Pending change to a script's parameter map, keyed by script and varname
  // A null value removes the parameter

  static final class ParamUpdate {
    ScriptInfo script;
    Map parameters;
    String varname;
    Object value;

    ParamUpdate(ScriptInfo script, Map parameters, String varname, Object value) {
      this.script = script;
      this.parameters = parameters;
      this.varname = varname;
      this.value = value;
    }

    /**
     * The key is the script's string form joined directly to the varname, so a later update for
     * the same script and variable replaces an earlier one in pendingUpdates. Two different
     * script/variable pairs that join to the same text would also collide.
     */
    final String key() {
      return script + varname;
    }
  }

  /**
   * Clears every script's parameter map listed in baseUpdates, then replays pendingUpdates in key
   * order, so a script ends up holding only the values queued for it. The clear must run first;
   * reversing the order would wipe the queued values just written.
   */
  final void applyUpdates() {
    // Clear the scripts' parameters

    for (ParamUpdate u : baseUpdates.values()) {
      u.parameters.clear();
      ClientLog.log("PCR.applyUpdates " + u.script + " cleared " + u.parameters);
    }

    // Apply each pending change to the appropriate parameter list

    for (ParamUpdate pu : pendingUpdates.values()) {
      ClientLog.log("PCR.applyUpdates " + pu.varname + " " + pu.parameters.get(pu.varname) + " to " + pu.value + " for " + pu.parameters);

      // A null value is a queued removal; setTabValuesAcross queues these when it clears a target
      // test case before copying.
      if (pu.value == null) {
        pu.parameters.remove(pu.varname);
      }
      else {
        pu.parameters.put(pu.varname, pu.value);
      }
    }
  }

  final boolean isRowShown(int i) {
    if (i < 0 || i >= rowShown.length) {
      return false;
    }
    // The identity comparison works because the combo model holds the same string constants as
    // sortOptions and filterOptions. A different String instance with equal text would not match.
    // Indexes outside rowShown count as hidden.
    return filterModel.getSelectedItem() == "Show All" || rowShown[i] == true;
  }

  /**
   * present[i] is true when test case i has any parameter on this tab. itemsByVarname is sorted by
   * name, which gives the default row order.
   */
  final static class TabParams {
    public boolean[] present;
    public final Map<String, ParameterOrganizer.PItem[]> itemsByVarname = new TreeMap<String, ParameterOrganizer.PItem[]>();

    public TabParams(String tabName, int numTestCases) {
      present = new boolean[numTestCases];
    }
  }
}
