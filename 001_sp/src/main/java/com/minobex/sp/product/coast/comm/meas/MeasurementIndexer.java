package com.minobex.sp.product.coast.comm.meas;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.SPLogger;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.comm.criteria.Criterion;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MTabFilter;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ScenarioInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptMeasurement;
import com.minobex.sp.product.coast.testcase.TasInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class MeasurementIndexer 
{
  protected final ArrayList<SourceMeasurement> srcMeas = new ArrayList<> ();

  // One TCMeasHolder per test case, one list per test session
  protected final ArrayList<TCMeasHolder> tsTcIndex[];
  // One entry per test case, each entry is a map of DMF_x keys to DMF names for the sub-total
  // dimension
  protected final ArrayList<Map<String, String>> tsTcDmfSubtotalIndex[];
  // A map identical to one tsTcDmfSubtotalIndex entry except for when conflicting DMF names are detected it maps to '||'
  // instead
  protected final Map<String, String> summaryDmfSubtotalIndex = new HashMap<>();

  protected final SourceMeasurement criteriaMeasurements[];
  protected final SourceMeasurement cpuMeasurements[];
  protected final List<MeasurementId> cpuMeasurementIds;

  private final Map<String, Integer> tabOrder = new HashMap<> ();
  private final List<String> tabList = new ArrayList<> ();
  
  // key is name + valueType + reportType (see createKey), value is a vector of the measurements sharing that key
  protected final HashMap keyIndex = new HashMap<> (200);

  // index into this list is the measurement id
  protected final ArrayList<Measurement> idIndex = new ArrayList<> ();
  
  protected final MIntervalInfo intervalInfo;
  protected final int numMeasurements;
  
  protected final int numSrcMeasurements;
  
  protected final SPLogger log = SPLogger.Instance();

  protected final SourceMeasurement elapsedTimeSrc;
  public final Measurement elapsedTime;
  
  protected final SourceMeasurement actualTimeSrc;
  public final Measurement actualTime;
  
  protected final SourceMeasurement iterationSrc;
  public final Measurement iteration;
  
  public static final int ELAPSED_TIME_INDEX = -99;
  protected static final String ELAPSED_TIME_VNAME = "_ElapsedTime_";

  public static final int ACTUAL_TIME_INDEX = -98;
  protected static final String ACTUAL_TIME_VNAME = "_ActualTime_";

  public static final int ITERATION_INDEX = -97;
  protected static final String ITERATION_VNAME = "_TestIteration_";

  public static final String PASS_FAIL_TAB = "Pass-Fail History";
  public static final String CPU_TAB = "TS CPU%";

  public final StringBuilder warnings = new StringBuilder();

  protected boolean useDmfSubtotalNames;

  @SuppressWarnings("unchecked")
  protected MeasurementIndexer (MasterSessionInfo msi, String[] headers, List<MeasurementId> measureBatteryId, 
                                MIntervalInfo intervalInfo, TasInterface tas)
  {
    
    int id=0;
    
    this.intervalInfo = intervalInfo;
    
    Vector<ScenarioInfo> sessions = msi.getSessions();
    
    java.util.HashSet<String> setMainTabsOnly = new java.util.HashSet();
    java.util.HashSet<String> setMainTabsOfSubTabs = new java.util.HashSet();
    
    int numTCs = 0;
    
    int numTSs = sessions.size();
    
    tsTcIndex = new ArrayList[sessions.size()];
    tsTcDmfSubtotalIndex = new ArrayList[tsTcIndex.length];
    
    Map<String, MTabFilter> filters = msi.getReportFilters();
    
    List<Criterion> critList = msi.getCriteria();
    criteriaMeasurements = new SourceMeasurement[critList.size()];
    
    
    for(int critIndex=0; critIndex < criteriaMeasurements.length; critIndex++)
    {
      // Default tab is "Pass-Fail History"
      String tab = PASS_FAIL_TAB;
      // More than 250 criteria are split into multiple tabs
      if(criteriaMeasurements.length > 250)
      {
        tab = PASS_FAIL_TAB + "_" + (critIndex / 250 + 1);
      }
      
      Criterion crit = critList.get(critIndex);
      // Criteria and CPU measurements are indexed before any test case, so they occupy ids 0..n-1
      // in idIndex; getSpreadsheets relies on this order.
      ScriptMeasurement def = new ScriptMeasurement(Short.MAX_VALUE, "C" + critIndex + " " + crit.getConditionStr(),
                                                    tab, 
                                                    "string",  "C"+critIndex, "", false, "");
      
      criteriaMeasurements[critIndex] = new SourceMeasurement(this.intervalInfo,"string",def.getVarName());
      
      SourceMeasurement src = criteriaMeasurements[critIndex];
      srcMeas.add(src);
      
      MString m = new MString(0, 0, def, this.intervalInfo, src);
      
      def.setId(id++);
      idIndex.add(m);
      
      Vector<Measurement> v = (Vector<Measurement>) keyIndex.get(createKey(def));
      if (null == v) {
        v = new Vector<> ();
        keyIndex.put(createKey(def), v);
      }
      
      v.add(m); 
    }
    
    
    // loop on measurement IDs
    cpuMeasurementIds = measureBatteryId;
    // Each CPU measurement id yields two sources, a count and a div over that count, so the array
    // is twice the list size.
    cpuMeasurements = new SourceMeasurement[cpuMeasurementIds.size() * 2];

    for(int i=0, j=0; i < cpuMeasurementIds.size(); i++)
    {
      int j2 = j + 1;
      
      // Default tab is "TS CPU%"
      String tab = CPU_TAB;
      // More than 250 CPU measurements are split into multiple tabs
      if(cpuMeasurements.length > 250)
      {
        // The split uses j2, the 1-based position of the div source, so for large lists the tab
        // number follows the count of sources, not the CPU index i.
        tab = CPU_TAB + "_" + (j2 / 250 + 1);
      }

      String name = measureBatteryId.get(i).name;

      ScriptMeasurement defCount = new ScriptMeasurement(Short.MAX_VALUE, name+"Cnt", tab, 
                                                         "int",  "CPU"+i+"Cnt", true, null);
      
      ScriptMeasurement def = new ScriptMeasurement(Short.MAX_VALUE, name, tab, 
                                                    "div",  "CPU"+i, false, "CPU"+i+"Cnt");
      
      SourceMeasurement srcc = new SourceMeasurement(this.intervalInfo,"int",defCount.getVarName());
      SourceMeasurement srcp = new SourceMeasurement(this.intervalInfo,"div",def.getVarName());
      
      cpuMeasurements[j++] = srcc;
      cpuMeasurements[j++] = srcp;
      
      srcMeas.add(srcc);
      srcMeas.add(srcp);

      MLong ml = new MLong(0, 0, defCount, this.intervalInfo, srcc);
      defCount.setId(id++); 
      idIndex.add(ml);
      
      Vector<Measurement> v = (Vector<Measurement>) keyIndex.get(createKey(defCount));
      if (null == v){
        v = new Vector<> ();
        keyIndex.put(createKey(defCount), v);
      }
      v.add(ml);
      
      // The div uses the count source as denominator, matching the "CPU"+i+"Cnt" extra field of
      // def.
      MDiv mc = new MDiv(0,0,def,this.intervalInfo,srcp,srcc);
      // Written back into the caller's MeasurementId so it can address the div measurement by its
      // idIndex id.
      cpuMeasurementIds.get(i).id = id; // added the measurement to global idIndex and has a new ID
      def.setId(id++); 
      idIndex.add(mc);

      v = (Vector<Measurement>) keyIndex.get(createKey(def));
      if (null == v){
        v = new Vector<> ();
        keyIndex.put(createKey(def), v);
      }
      v.add(mc);
    }


    for(int t=0; t < numTSs; t++) // for each scenario
    {
      List<ScriptInfo> tcs = sessions.get(t).getTestCases();
      
      numTCs = tcs.size();
      
      tsTcIndex[t] = new ArrayList<> (numTCs);
      tsTcDmfSubtotalIndex[t] = new ArrayList<>(numTCs);

      int tc = 0;

      for(ScriptInfo sci: tcs) // for each test case scenario
      {
        List<ScriptMeasurement> scriptMeas = sci.getMeasurements();

        if(sci.getLauncher() != null)
        {
          try
          {
            scriptMeas = sci.getLauncher().getMeasurements(tas, sci.getP2Parameters());
            
            // Set the Eth Stats
            sci.getEthStatMeasurements(scriptMeas);
            
            if(scriptMeas == null)
            {
              log.logPI("Using old static measurements for " + sci.toString());
              scriptMeas = sci.getLauncher().getMeasurements();
            }
          }
          catch(Throwable e)
          {
            log.logPI("Using old static measurements for " + sci.toString());
            log.logPI(SPLogger.convertStackTrace(e));
            scriptMeas = sci.getLauncher().getMeasurements();
          }
        }
        
        String sen = "", lv = "";

        int tcMeasSize = scriptMeas.size();

        // Capacity tcMeasSize/0.93 with load factor 0.95 leaves room for all var names without
        // rehashing; e.g. 93 measurements give capacity 100.
        HashMap<String, SourceMeasurement> vh = new HashMap<> ((int)(tcMeasSize/0.93), 0.95f);
        HashMap<String, ScriptMeasurement> defs = new HashMap<> ((int)(tcMeasSize/0.93), 0.95f);
        
        // Dependent measurements, resolved once all sources of the test case are known
        ArrayList<ScriptMeasurement> listRates = new ArrayList<> ();
        
        
        // Range of ids in idIndex that belong to this test case
        TCMeasHolder tcmh = new TCMeasHolder(vh, id, id+tcMeasSize);      
        tsTcIndex[t].add(tcmh);
        
        sen = "ts"+t+"::tc"+tc+"::";

        Map<String, String> dmfSubtotalNames = new HashMap<>();
        tsTcDmfSubtotalIndex[t].add(dmfSubtotalNames);
        IdNamePair[] dmfsInUse = sci.getDMFs();
        for(int k = 0; k < dmfsInUse.length; k++)
        {
          String shortName = dmfsInUse[k].getName();
          // Names are shortened to 12 characters with spaces replaced by underscores, so two DMFs
          // differing only past that length count as the same name.
          shortName = Strings.ShortenTo(shortName, 12).replaceAll(" ", "_");
          dmfSubtotalNames.put("DMF_" + k, shortName);
          // The summary keeps the first short name seen for each DMF slot; once two test cases
          // disagree it becomes "||" and stays so, since "||" never equals a short name.
          String existing = summaryDmfSubtotalIndex.get("DMF_" + k);
          if(existing != null && !existing.equals(shortName))
          {
            // Conflict, map to || instead
            summaryDmfSubtotalIndex.put("DMF_" + k, "||");
          }
          else if(existing == null)
          {
            summaryDmfSubtotalIndex.put("DMF_" + k, shortName);
          }
        }

        for (int i = 0; i < tcMeasSize; i++, id++)
        {
          ScriptMeasurement defOrg = scriptMeas.get(i);
          String varName = defOrg.getVarName();
          
          ScriptMeasurement defScript = new ScriptMeasurement(defOrg); 
          MTabFilter filter = filters.get(defScript.reportType);
          
          if(filter != null && filter.isShown(defScript.createKey()) == false)
          {
            defScript.setDbBlocked(true);
          }

          lv = defScript.valueType;
          
          SourceMeasurement src = vh.get(varName);
          
          // Measurements in one test case with the same var name share a single SourceMeasurement;
          // the source name is prefixed with "tsN::tcM::" so sources stay distinct across test
          // cases.
          if (null == src) // first measurement with this var name creates the source
          {
            src = new SourceMeasurement(this.intervalInfo, lv, sen + defScript.getVarName());

            srcMeas.add(src);

            vh.put(varName, src); // map for vars in a tc scenario

            defs.put(varName, defScript);  // used to detect counters sharing a var name
          }
          else
          {             
            // warn when a var name feeds more than one counter measurement
            if (defScript.rateType || defs.get(varName).rateType) {
              
            } else {
              ScriptMeasurement dv = defs.get(varName); // the first def with same var name of current def
              warnings.append(
                       "Measurement @varname="+defScript.getVarName()+" is being used as source of more than one counter measurement tab="+
                       defScript.reportType+" n="+defScript.name+" and tab="+
                       dv.reportType+" n="+dv.name+"\n"
                     );
            }
          }

          // A main tab may be used either alone or as the prefix of "main|sub" tabs, never both;
          // whichever form appears first wins and the other form throws.
          int maintabDelim = defScript.reportType.indexOf("|");
          if (maintabDelim==-1) {
            // we already e.g. had obo_term|Subtab2 but now we have obo_term itself -> this is an error
            if (setMainTabsOfSubTabs.contains(defScript.reportType)) {
              throw new RuntimeException("Measurement @varname="+defScript.getVarName()+" is on tab="+defScript.reportType+" which is already being used as tab of subtab");
            } else {
              setMainTabsOnly.add(defScript.reportType);
            }
          } else {
            String mainTab = defScript.reportType.substring(0, maintabDelim);
            // we already e.g. had obo_term but now we have obo_term|subtab -> this is an error
            if (setMainTabsOnly.contains(mainTab)) {
              throw new RuntimeException("Subtabbed measurement @varname="+defScript.getVarName()+" uses maintab="+mainTab+" which is already being used as only main tab");
            } else {
              setMainTabsOfSubTabs.add(mainTab);
            }
          }
          
          Measurement m = null;

          if (lv.equals("float")) {
            m = new MDouble(t, tc, defScript, this.intervalInfo, src);
          } else if (lv.equals("int")) {
            m = new MLong(t, tc, defScript, this.intervalInfo, src);
          } else if (lv.equals("time_s") || 
                     lv.equals("time_us")) {
            m = new MLongMax(t, tc, defScript, this.intervalInfo, src);
          } else if (defScript.valueType.equals("time_us_min")) {
            m = new MLongMin(t, tc, defScript, this.intervalInfo, src);
          } else if (defScript.valueType.equals("min_float")) {
            m = new MDoubleMin(t, tc, defScript, this.intervalInfo, src);
          } else if (defScript.valueType.equals("max_float")) {
            m = new MDoubleMax(t, tc, defScript, this.intervalInfo, src);
          } else if (lv.equals("string")) {
            m = new MString(t, tc, defScript, this.intervalInfo, src);
              
          } else if (lv.equals("rate") || lv.equals("rate_pair")) {
            // Reserve the id slot now so ids stay contiguous within the test case range
            // [tcmh.start, tcmh.end); the real measurement replaces the null once all sources of
            // the test case are known.
            defScript.setId(id);
            idIndex.add(null);
            listRates.add(defScript); // put names of rate measurements into a list for later processing
            continue;
          } else if (lv.equals("rate_list")) {
            defScript.setId(id);
            idIndex.add(null);
            listRates.add(defScript); // put names of rate measurements into a list for later processing
            continue;
          } else if (lv.equals("div") || lv.equals("div_us") || lv.equals("pct_ratio") || lv.equals("avg_float")) {
            defScript.setId(id);
            idIndex.add(null);
            listRates.add(defScript); // put names of dependent measurements into a list for later processing
            continue;
          } else if (lv.equals("div_pair")) {
            defScript.setId(id);
            idIndex.add(null);
            listRates.add(defScript); // put names of dependent measurements into a list for later processing
            continue;
          }
          

          // dependent measurements are indexed later
          defScript.setId(id);
          // The id assigned to a measurement always equals its position in idIndex; dependent
          // measurements reserve their slot with null here and fill it later via idIndex.set, so
          // the order of adds must not change.
          idIndex.add(m); // index integers are started from 0 hence actual integer ID of a measurement coincides with the index in this array
          
          Vector<Measurement> v = (Vector<Measurement>) keyIndex.get(defScript.createKey()); 
          if (null == v) {
            v = new Vector<> ();
            keyIndex.put(defScript.createKey(), v);
          }
          v.add(m);
        }
        // For each rate and dependent measurement, connect to the source
        for(int i = 0; i < listRates.size(); i++)
        {
          ScriptMeasurement def = listRates.get(i);
          
          if(null != def){
            SourceMeasurement src = vh.get( def.getVarName());
            
            if (null == src)
            {
              throw new RuntimeException("Source measurement at varName="+def.getVarName()+" not found");
            }

            Measurement m = null;
            if (def.valueType.equals("rate"))
            {
              MRateSum mr = new MRateSum(t, tc, def, this.intervalInfo, src);

              // A rate needs a numeric source, and a source can back only one rate; a second rate
              // on the same var name fails here.
              if (src.getType() == SourceMeasurement.TYPE.STRING || src.isRateable())
              {
                throw new RuntimeException("Source measurement at varName="+def.getVarName()+" not rateable");
              }
              else
              {
                src.makeRateable();
              }
              idIndex.set(def.getId(), mr);
              m=mr;
            }
            else if (def.valueType.equals("rate_pair"))
            {
              SourceMeasurement src1 = vh.get( def.refVar1);
              SourceMeasurement src2 = vh.get( def.refVar2);
            
              MRatePairSum mp = new MRatePairSum(t, tc, def, this.intervalInfo, src1, src2);
            
              // Unlike "rate", rate_pair and rate_list do not check whether the source is already
              // rateable, so several of them may share one source.
              src.makeRateable();

              idIndex.set(def.getId(), mp);
              m=mp;
            }
            else if (def.valueType.equals("rate_list"))
            {
              List<SourceMeasurement> sourceList = new ArrayList<> ();
              for (String vname : def.refVarList) {
                SourceMeasurement msm = vh.get(vname);
                if (msm==null) throw new RuntimeException("Source measurement at varName="+vname+" not found");
                sourceList.add(msm);
              }
              MRateListSum mp = new MRateListSum(t, tc, def, this.intervalInfo, sourceList);
              src.makeRateable();
              idIndex.set(def.getId(), mp);
              m=mp;
            }
            else if (def.valueType.equals("div") || def.valueType.equals("div_us"))
            {
              SourceMeasurement src2 = vh.get(def.extra); //denominator of this div
              if (null == src2)
                  throw new RuntimeException("Source (div) measurement at varName="+def.extra+" not found");
             
              
              MDiv md = new MDiv(t, tc, def, this.intervalInfo, src, src2);

              if (src.getType() == SourceMeasurement.TYPE.STRING)
              {
                 throw new RuntimeException("Source measurement at varName="+def.getVarName()+" not rateable");
              }
              else
              {
                 src.makeRateable();
              }
              idIndex.set(def.getId(), md);
              m = md;
            }
            else if (def.valueType.equals("pct_ratio") || def.valueType.equals("div_pair"))
            {
              // source1 and source2 are 1-based positions within this test case
              Measurement m1 = idIndex.get(tcmh.start+def.source1 - 1);
              Measurement m2 = idIndex.get(tcmh.start+def.source2 - 1); 
              if (null == m1)
                  throw new RuntimeException("Source (num) measurement at id="+def.source1+" not found");
              if (null == m2)
                  throw new RuntimeException("Measurement (div) measurement at id="+def.source2+" not found");
              
              MDivPair md = new MDivPair(t, tc, def, this.intervalInfo, src, m1, m2);
              idIndex.set(def.getId(), md);
              m = md;

            }
            else if (def.valueType.equals("avg_float"))
            {
              SourceMeasurement src2 = vh.get(def.extra); //denominator of this div
              if (null == src2)
                  throw new RuntimeException("Source (div) measurement at varName="+def.extra+" not found");
             
              MDiv md = new MDiv(t, tc, def, this.intervalInfo, src, src2);

              if (src.getType() == SourceMeasurement.TYPE.STRING)
              {
                 throw new RuntimeException("Source measurement at varName="+def.getVarName()+" not rateable");
              }
              else
              {
                 src.makeRateable();
              }
              idIndex.set(def.getId(), md);
              m = md;

            }
            else
            {
              throw new RuntimeException("Invalid dependent measurement type: "+def.valueType);
            }
            
            Vector<Measurement> v = (Vector<Measurement>) keyIndex.get(def.createKey());
            if (null == v){
              v = new Vector<> ();
              keyIndex.put(def.createKey(), v);
            }

            v.add(m);  
            
          }
        
        }

        tc++;
      }
    }
    
    // Counts are taken before the fixed elapsed, actual and iteration measurements are built,
    // since those are kept outside idIndex and srcMeas with negative ids.
    numMeasurements = idIndex.size();
    numSrcMeasurements = srcMeas.size();
    // finished indexing scriptMeasurements
    
    
    ScriptMeasurement elapsedTimeD = new ScriptMeasurement( ELAPSED_TIME_INDEX, 
                                                            "Elapsed Time" , "", "time_s", ELAPSED_TIME_VNAME, "", false, null);
    elapsedTimeSrc = new SourceMeasurement(this.intervalInfo,"time_s", ELAPSED_TIME_VNAME);
    elapsedTime = new Measurement(0, 0, elapsedTimeD, this.intervalInfo, true, elapsedTimeSrc);
    
    ScriptMeasurement actualTimeD = new ScriptMeasurement( ACTUAL_TIME_INDEX, 
                                                          "Actual Time" , "", "string", ACTUAL_TIME_VNAME, "", false, null);
    actualTimeSrc = new SourceMeasurement(this.intervalInfo,"string", ACTUAL_TIME_VNAME);
    actualTime = new MString(0, 0, actualTimeD, this.intervalInfo, actualTimeSrc);
    
    ScriptMeasurement iterationD = new ScriptMeasurement( ITERATION_INDEX, 
                                                          "Test Iteration" , "", "int", ITERATION_VNAME, "", false, null);
    iterationSrc = new SourceMeasurement(this.intervalInfo,"int", ITERATION_VNAME);
    iteration = new Measurement(0, 0, iterationD, this.intervalInfo, true, iterationSrc);
    
    
    // make list of reportTypes
    int sz = idIndex.size();
    int tabIndex = 0;
    // Tab order follows the first appearance of a top tab in id order, so criteria and CPU tabs
    // come before test case tabs.
    for (int i=0; i<sz; i++) {
      Measurement m =  idIndex.get(i);
      String tab = m.getDef().getTopTabName();
      
      if (tab!=null && tab.length() > 0) {
        if (null == tabOrder.get(tab)) {
          tabOrder.put(tab, tabIndex++);
        }
        String rt = m.getDef().reportType;
        int k = tabList.indexOf(rt);
        if (0 > k)  tabList.add(rt);
      }
    }
    
  }
  
  /**
   * tab index is order in which measurement tab shows in Summary, Report and Excel.
   * @param tab
   * @return 
   */
  public final int getTabIndex(String tab)
  {
    Integer i = tabOrder.get(tab);
    if (null != i) return i;
    else return 99;
  }

  /**
   * Collect the measurements of all test cases, grouped by report tab.
   * Optimized by passing in a place to store the tabnames vs. parsing the TreeMap keys later
   * @param tcove: per interval values when true
   * @param tabList: receives the report tab names
   * @return a map of report tab name to a map of measurement id to table entry
   */
  public final synchronized TreeMap getTabbedMeasurements(boolean tcove, ArrayList tabList) {

      TreeMap tabbed = new TreeMap(); // map of tabs
      TreeMap commonTab = new TreeMap(); 

      if (null != keyIndex) {

      for (Vector<Measurement>v: (Collection<Vector<Measurement>>) keyIndex.values())
      {
          Measurement[] ma = v.toArray(new Measurement[0]);

          // Unresolved dependent slots are null, so a key vector may hold null in first place and
          // is then skipped.
          if (ma[0] == null) continue;
        
          ScriptMeasurement sm = ma[0].getDef();
          
          if(sm.isBlocked())
          {
            continue;
          }
          
          if(sm.reportType.startsWith("Ethernet"))
          {
            continue;
          }
          
          // The first measurement of a key supplies the id and definition; all measurements
          // sharing the key are combined into one calculated entry.
          int measurementId = ma[0].getDef().getId();
          String units = "";
          if (sm.valueType.equals("time_s")) units =" (sec)";
          else if (sm.valueType.equals("time_us") || sm.valueType.equals("time_us_min") || sm.valueType.equals("div_us")) units =" (micro-sec)";

          MTableEntryCalculatedValue id = new MTableEntryCalculatedValue(measurementId, 
                  sm.name, sm.reportType, ma, 0, units, ma[0].isGraphable(), false); // belowMin, aboveMax
          id.setPerInterval(tcove);

          if (!id.hasBeenUsed()) continue;


          //adding measurement to all
          if (sm.reportType.equals("")) {//common

              commonTab.put(measurementId, id); // add to common

              // add to all lists in tabbed
              Iterator<TreeMap> it = tabbed.values().iterator();
              while (it.hasNext()) {
                  TreeMap m = it.next(); // each tab
                  m.put(measurementId, id);
              }
              continue;
          }

          //add to own list starting from commons
          TreeMap tabMap = (TreeMap) tabbed.get(sm.reportType);

          if (tabMap == null) {
              tabMap = new TreeMap(); 
              tabMap.putAll(commonTab); // add commons to each new tab
              tabbed.put(sm.reportType, tabMap);
          }

          tabMap.put(measurementId, id);
          
          // One column is kept for the row label, so 254 measurements per tab is the limit.
          if(tabMap.size() > 254)
          {
            throw(new RuntimeException("Measurement tab "+sm.reportType+" has more than 254 measurements!  Excel can only have 255 columns"));
          }
              
          
      }

      }

        tabList.addAll(this.tabList);
       
      return tabbed;

  }

  public final synchronized List<SpreadsheetTable> getSpreadsheets()
  {
    List<SpreadsheetTable> tables = new ArrayList<>();
    int i = 0;

    // Build a set of spreadsheet tabs for the criteria measurements
    // ONLY if we actually have data to put in them
    if(criteriaMeasurements.length > 0)
    {
      List<Measurement> measurements;
      // i starts after the criteria because CPU ids follow them directly in idIndex.
      i = criteriaMeasurements.length;
      int x = 0;
      // Tab count is length/250+1, so exactly 250 criteria give two tabs, the second empty; the
      // same holds for CPU below.
      int numTabsForCriteria = (criteriaMeasurements.length / 250) + 1;
      for(int c = 1; c <= numTabsForCriteria; c++)
      {
        // Default tab is "Pass-Fail History"
        String tab = PASS_FAIL_TAB;
        measurements = new ArrayList<> ();
        while(x < criteriaMeasurements.length)
        {
          // Criteria ids start at 0, so x is also the idIndex position.
          measurements.add(idIndex.get(x));
          if(++x % 250 == 0)
          {
            break;
          }
        }

        // More than 250 criteria are split into multiple tabs
        if(criteriaMeasurements.length > 250)
        {
          tab = tab + "_" + (c);
        }
        tables.add(new SpreadsheetTable(tab, -1, -1, measurements));
      }
    }
    
    if(cpuMeasurements.length > 0)
    {
    
      List<Measurement> measurements;
      int x = 0;
      int numTabsForCpu = (cpuMeasurements.length / 250) + 1;
      for(int c = 1; c <= numTabsForCpu; c++)
      {
        // Default tab is "TS CPU%"
        String tab = CPU_TAB;
        measurements = new ArrayList<> ();
        while(x < cpuMeasurements.length)
        {
          measurements.add(idIndex.get(i++));
          if(++x % 250 == 0)
          {
            break;
          }
        }

        // More than 250 CPU measurements are split into multiple tabs
        if(cpuMeasurements.length > 250)
        {
          tab = tab + "_" + (c);
        }
        tables.add(new SpreadsheetTable(tab, -1, -1, measurements));
      }
    }

    
    List<Measurement> measurements = new ArrayList<> ();
    measurements.add(elapsedTime);
    measurements.add(actualTime);
    measurements.add(iteration);

    tables.add(new SpreadsheetTable("", -1, -1, measurements));
    
     
    // Build a set of spreadsheet tabs for each test case measurement, based on
    // test case and report tab
    List<Measurement> measurements2;
    for(int t = 0; t < tsTcIndex.length; t++)
    {
      List<TCMeasHolder> tcs = tsTcIndex[t];
      
      for(int tc = 0; tc < tcs.size(); tc++)
      {
        HashMap<String, List<Measurement>> reportTabMeas = new HashMap<>();

        TCMeasHolder tcm = tcs.get(tc);

        // Relies on every id in the test case range being filled after construction; an unresolved
        // null slot would throw here.
        for(int ti = tcm.start; ti < tcm.end; ti++)
        {
          Measurement measurement = idIndex.get(ti);                  
          ScriptMeasurement sm = measurement.getDef();
          String reportTab = sm.reportType;
          
          // Strings can not be put in spreadsheets
          if(sm.valueType.equals("string") || sm.isDbBlocked() == true)
          {
            continue;
          }


          if(null == (measurements2 = reportTabMeas.get(reportTab)))
          {
            measurements2 = new ArrayList<> ();
            reportTabMeas.put(reportTab, measurements2);
          }
          measurements2.add(measurement);

        }

        for (Map.Entry<String, List<Measurement>> entry : reportTabMeas.entrySet()) {
            tables.add(new SpreadsheetTable(entry.getKey(), t, tc, entry.getValue()));
        }
      }
    }

    return tables;
  }


  
  /**
   * 
   * @param ts
   * @param tc
   * @param name: var name of the measurement
   * @return index of the measurement in idIndex, -1 if not found
   */
  public final synchronized int findMeasurement(int ts, int tc, String name)
  {
    int retVal = -1;
    try
    {
      TCMeasHolder tcm = tsTcIndex[ts].get(tc);

      for(int ti = tcm.start; ti < tcm.end; ti++)
      {
        Measurement measurement = idIndex.get(ti);                  
        ScriptMeasurement sm = measurement.getDef();

        if(name.equals(sm.getVarName()))
        {
          return ti;
        }
      }
    }
    catch(RuntimeException ex)
    {
    }
    
    return retVal;
  }
  
  /**
   * Get measurements from test case
   * @param ts
   * @param tc
   * @return 
   */
  public final ArrayList<ScriptMeasurement> getTcMeasurements(int ts, int tc)
  {
    ArrayList<ScriptMeasurement> measurements = new ArrayList<> ();
    
    if ((null==tsTcIndex) || (tsTcIndex.length<=ts) || (ts<0) || (null==tsTcIndex[ts])) 
    {
      return measurements;
    }
    
    try
    {
      TCMeasHolder tcm = tsTcIndex[ts].get(tc);
      
      if (null==tcm) 
      {
        return measurements;
      }

      for(int ti = tcm.start; ti < tcm.end; ti++)
      {
        Measurement measurement = idIndex.get(ti);                  
        measurements.add(measurement.getDef());
      }
    }
    catch(Exception ex)
    {
      log.logPS("MeasurementIndexer.getTcMeasuremets(ts,tc): "+ex);
    }
    
    return measurements;
  }


  public final synchronized TreeMap getTabbedMeasurements(int ts, int tc, boolean tcove, ArrayList tabList)
  {
    return getTabbedMeasurements(ts, tc, 0, tcove, tabList);
  }
  
  /**
   * Collect the measurements of one test case, grouped by report tab
   * @param ts
   * @param tc
   * @param idx
   * @param perInterval
   * @param tabList: receives the report tab names
   * @return 
   */
  public final synchronized TreeMap getTabbedMeasurements(int ts, int tc, int idx, boolean perInterval, ArrayList tabList)
  {
    TreeMap tabbed = new TreeMap(); // map of report tab name to measurements
      
    TreeMap commonTab = new TreeMap(); 
    
    if ((null==tsTcIndex) || (tsTcIndex.length<=ts) || (ts<0) || (null==tsTcIndex[ts])) 
    {
      return tabbed;
    }
    
    try
    {
      TCMeasHolder tcm = tsTcIndex[ts].get(tc);
      
      if (null==tcm) 
      {
        return tabbed;
      }

      for(int ti = tcm.start; ti < tcm.end; ti++)
      {
        Measurement measurement = idIndex.get(ti);                  
        ScriptMeasurement sm = measurement.getDef();

        if(sm.isBlocked())
        {
          continue;
        }

        int measurementId = sm.getId();

        String units = "";
        if (sm.valueType.equals("time_s")) units =" (sec)";
        else if (sm.valueType.equals("time_us") || sm.valueType.equals("time_us_min") || sm.valueType.equals("div_us")) units =" (micro-sec)";

        MTableEntryValue id = new MTableEntrySimpleValue(measurement, idx, units, measurement.isGraphable(),false); // belowMin, aboveMax
        id.setPerInterval(perInterval);

        if (!id.hasBeenUsed()) continue; // trying to avoid fetching nulls

        if (sm.reportType.equals(""))
        { // common
          //adding measurement to all
          commonTab.put(measurementId, id); // add to common

          // add to all lists in tabbed
          Iterator<TreeMap> it = tabbed.values().iterator();
          while (it.hasNext())
          {
            TreeMap m = it.next(); // each tab
            m.put(measurementId, id);
          }
        }
        else if (ts < 0 && tc < 0 && sm.reportType.startsWith("Ethernet"))
        {
          // Don't include Ethernet measurements in the summary tab
        }
        else
        { //add to own list starting from commons
          TreeMap tabMap = (TreeMap) tabbed.get(sm.reportType);

          if (tabMap == null)
          {
            tabMap = new TreeMap(); 
            tabMap.putAll(commonTab); // add commons to each new tab
            tabbed.put(sm.reportType, tabMap);
            // Tab names are appended in the order tabs are first met, which the caller uses
            // instead of the TreeMap's sorted keys.
            tabList.add(sm.reportType); // keep report tab names for caller
          }

          tabMap.put(measurementId, id);
        }
      }
    }
    catch(Exception ex)
    {
      log.logPS("MeasurementIndexer.getMeasurement(ts,tc, int): "+ex);
    }

    return tabbed;
    
  }
  
  
  public final synchronized TreeMap getMeasurements(List<MeasurementId> ids)
  {
    TreeMap r = new TreeMap();
    
    for (MeasurementId mid: ids) { // for each requested measurement
      try
      {
        MTableEntryValue inputValue = getMeasurement(mid, 0);
        // Keys are 1-based positions in the request order; requests that fail or throw are left
        // out, so later ones shift down.
        r.put(r.size()+1, inputValue);
      }
      catch(Exception ex)
      {
        log.logPI("MeasurementIndexer.getMeasurements() Not Found: "+mid+": "+ex);
      }
    }
    
    return r;
  }

  public final synchronized void getHeaderMeasurements(String[] hmeasurements, int idx)
  {
    hmeasurements[0] = elapsedTime.getRawValue(-1, idx);
    hmeasurements[1] = actualTime.getRawValue(-1, idx);
    hmeasurements[2] = iteration.getRawValue(-1, idx);
  }
  
  
  public final synchronized MTableEntryValue getMeasurement(MeasurementId measId, int idx)
  {
    if ("Elapsed Time".equals(measId.name)){
      measId.id = ELAPSED_TIME_INDEX;
      return new MTableEntrySimpleValue(elapsedTime, idx, "", false, false);
    } else if ("Actual Time".equals(measId.name)) {
      measId.id = ACTUAL_TIME_INDEX;
      return new MTableEntrySimpleValue(actualTime, idx, "", false, false);
    } else if ("Test Iteration".equals(measId.name)) {
      measId.id = ITERATION_INDEX;
      return new MTableEntrySimpleValue(iteration, idx, "", false, false);
    }
    
    
    // A negative ts means the whole run: the first id whose tab and name match selects a key, and
    // all measurements sharing that key are combined.
    if (measId.ts < 0) { // search all test cases
      for (int i=0; i < idIndex.size(); i++) {
        Measurement m0 = idIndex.get(i);
        if (m0.getDef().reportType.equals(measId.tab)) {
          if (m0.getDef().name.equals(measId.name)) {
              String k = m0.getDef().createKey();
              Vector<Measurement> v = (Vector<Measurement>) keyIndex.get(k);
              if (v!=null) {
                Measurement[] ma = v.toArray(new Measurement[0]);

                if (ma[0] == null) continue;

                ScriptMeasurement sm = ma[0].getDef();

                int measurementId = sm.getId();
                measId.id = i; // just set measurement ID from index in idIndex
                MTableEntryCalculatedValue elem = new MTableEntryCalculatedValue(measurementId,
                        measId.name, measId.tab, ma, idx, "", ma[0].isGraphable(), false); // belowMin, aboveMax
                elem.setPerInterval(measId.perInterval);
                return elem;
              }
          }
        }
      }
    } else {
        
      // Throws if ts or tc is out of range; nothing here catches it.
      TCMeasHolder tcm = tsTcIndex[measId.ts].get(measId.tc);
      // find the measurement of this test case by its report tab and name
      for(int ti = tcm.start; ti < tcm.end; ti++)
      {
        Measurement m = idIndex.get(ti);                  
        ScriptMeasurement sm = m.getDef();

        if(sm.reportType.equals(measId.tab))
        {
          if (sm.name.equals(measId.name)){
              measId.id = ti;
              MTableEntrySimpleValue elem = new MTableEntrySimpleValue(m, idx, "", m.isGraphable(), false); // belowMin, aboveMax
              elem.setPerInterval(measId.perInterval);
              return elem;
          }
        }
      }
    }
    
    return null;
  }

  public final synchronized String getMeasurementValues(ArrayList varNames, boolean raw)
  {
    // Initialize to a list of null measurements
    String[] mm = new String[varNames.size()];    
    
    int setCnt = 0; //number of currently found measurements
    if (null != keyIndex) {

        Iterator<Vector<Measurement>>it = keyIndex.values().iterator();
        // Each requested var name is filled from the first unblocked key it matches; the loop
        // stops once all names are found.
        while(it.hasNext() && setCnt < mm.length) // until all vnames found
        {
          Measurement[] ma = it.next().toArray(new Measurement[0]);
         
          if (ma[0] == null) continue;
          ScriptMeasurement sm = ma[0].getDef();

          if(sm.isBlocked())
          {
            continue;
          }
          
          String vname = ma[0].getDef().getVarName();
          int measurementId = ma[0].getDef().getId();
          int varIdx = varNames.indexOf(vname); //find varname in list of requested names

          if ((varIdx < 0) || (mm[varIdx] != null)) // not found or already found/set
          {
              continue;
          }
          String units = "";
          if (sm.valueType.equals("time_s")) units =" (sec)";
          else if (sm.valueType.equals("time_us") || sm.valueType.equals("time_us_min") || sm.valueType.equals("div_us")) units =" (micro-sec)";
          MTableEntryCalculatedValue mavg = new MTableEntryCalculatedValue(measurementId,
                  sm.name, sm.reportType, ma, 0, units, ma[0].isGraphable(), false);
          if(raw)
          {
            Value val = mavg.getRawValue(-1, 0);
            if(val == null)
            {
              continue;
            }
            mm[varIdx] = val.toString();
          }
          else
          {
            String strVal = mavg.getValue(-1, 0);
            if(strVal == null)
            {
              continue;
            }
            mm[varIdx] = strVal;
          }
          setCnt++;
        }
    }
    // The fixed time and iteration values are not in keyIndex, so they are looked up by var name
    // separately.
    if (setCnt < mm.length) // evaluate static measurements
    {
      int varIdx = varNames.indexOf(ELAPSED_TIME_VNAME); //find varname in list of requested names
      if (varIdx >= 0) mm[varIdx] = elapsedTimeSrc.getValue(-1, 0, false).toString();
      
      varIdx = varNames.indexOf(ACTUAL_TIME_VNAME); //find varname in list of requested names
      if (varIdx >= 0) mm[varIdx] = actualTimeSrc.getValue(-1, 0, false).toString();
      
      varIdx = varNames.indexOf(ITERATION_VNAME); //find varname in list of requested names
      if (varIdx >= 0) mm[varIdx] = iterationSrc.getValue(-1, 0, false).toString();
    }
    
    // Result has the form "/v1/v2/", with "null" for names not found.
    String s = "/";
    for (int ii=0; ii<mm.length; ii++) //collect all found measurements
    { 
      s += mm[ii]+"/";
    }

    return s;
  }


  
  // called from server worker to build measurement messages
  final Measurement getMeasurement(int id) {

    try
    {
       return idIndex.get(id);
    }
    catch(Exception ex)
    {
       log.logPS("MeasurementIndexer.getMeasurement(meas_id): "+ex);
       return null;
    }
  }
  
  final SourceMeasurement getSourceMeasurement(int id) {

    try
    {
       return srcMeas.get(id);
    }
    catch(Exception ex)
    {
       log.logPS("MeasurementIndexer.getSourceMeasurement(id): "+ex);
       return null; 
    }
  }
  
  protected long getCurrentIntervalPeriodSec() {
    return intervalInfo.getCurrentIntervalPeriodSec();
  }
  
  public final int getCurrentNumIntervals() {
    return intervalInfo.getCurrentNumIntervals();
  }
  
  public final boolean isKeeperInterval(int interval)
  {
    return intervalInfo.isKeeper(interval);
  }
  
  public final int getRemainingNumIntervals() {
    return (intervalInfo.maxNumIntervals - intervalInfo.getCurrentNumIntervals());
  }

  /**
   * Get the number of subtotal tabs
   * @return
   */
  public final int getNumberSubtotals()
  {
    return intervalInfo.subtotalTabs.size();  
  }
  
  /**
   * Get the subtotal tab names
   * @return
   */
  public final String[] getSubtotalTabs()
  {
    String[] names = new String[intervalInfo.getNumberOfSubtotalTabs()];
    for(int i=0; i < names.length; i++)
    {
      names[i] = intervalInfo.getSubtotalTab(i);
    }
    return names;
  }
  
  public final String[] getSubtotalTabs(int ts, int tc)
  {

      String[] names = new String[intervalInfo.getNumberOfSubtotalTabs()];
      for (int i = 0; i < names.length; i++) {
          names[i] = intervalInfo.getSubtotalTab(i);
          // A DMF tab takes the shared summary name unless test cases conflicted; then the name of
          // the given test case is used, and the "DMF_k" name stays when ts or tc is out of range.
          if(useDmfSubtotalNames && names[i].startsWith("DMF_"))
          {              
            // If we have an entry in summaryDmfSubtotalIndex with the name for the DMF
            String summaryDmfSubtotalIndexValue = summaryDmfSubtotalIndex.get(names[i]);
            if(summaryDmfSubtotalIndexValue != null && !"||".equals(summaryDmfSubtotalIndexValue))
            {
              names[i] = summaryDmfSubtotalIndexValue;
            }
            else if (ts < 0 || ts >= tsTcDmfSubtotalIndex.length || tc < 0)
            {
              // Ok
            }
            else
            {
              // Check the DMF name in this particular test case
              Map<String, String> dmfSubtotalNames = tsTcDmfSubtotalIndex[ts].get(tc);
              String name = dmfSubtotalNames.get(names[i]);
              if (name != null)
              {
                names[i] = name;
              }
            }
          }
      }
      return names;
  }
  
  public final String getSubtotalTab(final int index){
    return intervalInfo.getSubtotalTab(index);
  }
  
  /**
   * Find a subtotal tab and return its index, adding the name if it is not there yet
   * Returns -1 if the name is null or empty
   * @param subtotalTab: The subtotal tab name
   * @return
   */
  public final int getSubtotalTabIndex(final String subtotalTab)
  {
    int index = -1;
    // Make sure input is valid
    if(subtotalTab != null && subtotalTab.length() > 0)
    {
      index = intervalInfo.findSubtotalTab(subtotalTab);
      if(index < 0)
      {
        // Adds the name, so repeated calls with a new name return the index of the new entry.
        index = intervalInfo.addSubtotalTab(subtotalTab);
      }
    }
    return index;
  }
  
  /**
   * Find a subtotal tab and return its index
   * Returns -1 if the name is null or empty
   * Returns -2 if the name is not there
   * @param subtotalTab: The subtotal tab name
   * @return
   */
  public final int findSubtotalTabIndex(final String subtotalTab)
  {
    int index = -1;
    // Make sure input is valid
    if(subtotalTab != null && subtotalTab.length() > 0)
    {
      index = intervalInfo.findSubtotalTab(subtotalTab);
      if(index < 0)
      {
        // -2 separates a valid but unknown name from invalid input, which gives -1.
        index = -2;
      }
    }
    return index;
  }

  public final String getSubtotalLabel(int ts, int tc, String dim)
  {
    if(useDmfSubtotalNames && dim.startsWith("DMF_"))
    {
      // If we have an entry in summaryDmfSubtotalIndex with the name for the DMF
      // and we are not using the conflict designator '||'
      String summaryDmfSubtotalIndexValue = summaryDmfSubtotalIndex.get(dim);
      if(summaryDmfSubtotalIndexValue != null && !"||".equals(summaryDmfSubtotalIndexValue))
      {
        return summaryDmfSubtotalIndexValue;
      }
      else if (ts < 0 || ts >= tsTcDmfSubtotalIndex.length || tc < 0)
      {
        // Ok
      }
      else
      {
        // Check the DMF name in this particular test case
        Map<String, String> dmfSubtotalNames = tsTcDmfSubtotalIndex[ts].get(tc);
        String name = dmfSubtotalNames.get(dim);
        if (name != null)
        {
          return name;
        }
      }
    }
    return "";
  }

  public void setUseDmfSubtotalNames(boolean useDmfSubtotalNames)
  {
    this.useDmfSubtotalNames = useDmfSubtotalNames;
  }

  public final List[] getTsTcList() {
    return tsTcIndex;
  }

  protected synchronized void addInterval(boolean isCumulative) 
  {
    intervalInfo.addInterval(isCumulative);
    
    Iterator<SourceMeasurement> it = srcMeas.iterator();
    while (it.hasNext()) {
      it.next().addInterval(isCumulative);
    }
    // The fixed time and iteration values are never cumulative, whatever the caller passes.
    elapsedTimeSrc.addInterval(false);
    actualTimeSrc.addInterval(false);
    iterationSrc.addInterval(false);
  }
  
  /**
   * Combine every pair of adjacent measurement intervals.
   */
  protected synchronized void halveIntervals() {
    
    // The same halving map is applied to every source so all stay aligned with intervalInfo.
    int[] halved = intervalInfo.halveIntervals();

    Iterator<SourceMeasurement> it = srcMeas.iterator();
    while (it.hasNext()) {
      it.next().halveIntervals(halved);
    }
    elapsedTimeSrc.halveIntervals(halved);
    actualTimeSrc.halveIntervals(halved);
    iterationSrc.halveIntervals(halved);
  }

  public static final String createKey(ScriptMeasurement d)
  {
    // Plain concatenation, so different name, valueType, reportType splits can collide, e.g.
    // "ab"+"int"+"" and "a"+"bint"+"".
    return d.name+d.valueType+d.reportType;
  }
  
  /**
   * Holds a test case's var-name-to-source map and its half-open id range [start, end) in idIndex.
   */
  protected static class TCMeasHolder
  {

    public final HashMap<String, SourceMeasurement> hash;
    public final int start;
    public final int end;

    TCMeasHolder(HashMap<String, SourceMeasurement> hash, int start, int end)
    {
      this.hash = hash;
      this.start = start;
      this.end   = end;
    }

  }

}
