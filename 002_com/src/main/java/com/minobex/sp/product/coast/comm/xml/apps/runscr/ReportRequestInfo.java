/*
 * Holds one set of report generation options and moves it between three forms: an XML "ri"
 * element, Tcl attribute get/set calls, and a dump of ls::config script lines. parseFrom first
 * resets every field to the same defaults the field initializers use, then applies the attributes
 * it finds, and formatTo writes most values only when they differ from those defaults. A nested
 * VwTagsInfo travels with the options as the single child object. It is written into the XML and
 * read back only when inTouchOutput is set. validateReportOptions checks combinations of fields
 * against the scenarios of a test and returns a message, and most Tcl setters leave that
 * cross-checking to it.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/** Report generation options, stored as XML and exposed as Tcl attributes. */
public final class ReportRequestInfo extends TclAccessBase {

  /**
   * Values stored in format and written as the "f" attribute; FORMAT_MAX equals the highest of
   * them.
   */
  public static final int FORMAT_XLS = 0;
  public static final int FORMAT_CSV = 1;

  public static final int FORMAT_MAX = 1;

  /** Test Set scope summary report */
  public static final int SUMMARY = -1;
  /** All Test Set (*) scope  report */
  public static final int ALL = -2;
  /** All Test Set (*) &amp; All Test Cases (*) scope  report */
  public static final int EVERYTHING = -3;

  /**
   * formatTo writes autoSaveInterval only when it lies in this inclusive range, so a value such as
   * 30 or 1 is not written and reads back as 0.
   */
  public static final int MIN_AUTOSAVE_INTERVAL = 2;
  public static final int MAX_AUTOSAVE_INTERVAL = 24;

  /**
   * MAX_INTERVALS and MAX_TCS are parallel and must stay in ascending order of intervals, because
   * IsValidMaxIntervals runs Arrays.binarySearch on the first and walks it from the top. Entry i
   * pairs an interval count with the most test cases allowed at that count, for example 5000
   * intervals allow at most 15 test cases.
   */
  public static final Integer[] MAX_INTERVALS = new Integer[] {500, 1000, 2000, 5000, 10000, 20000};  // Max Intervals
  public static final Integer[] MAX_TCS =       new Integer[] { 200,  100,   50,   15,    10,     5};  // Max Test Cases

  /**
   * Held as strings because validateReportOptions and setAttribute compare the text of the value
   * against these entries, not its number.
   */
  public static final String[] INTERVAL_PERIODS = new String[] {"5", "10", "15", "30", "60", "120", "300", "600", "900"};

  public static final String[] SUBTOTALS = {"None", "Mobile Node", "DMF", "Subscriber Group"};
  public static final String[] L3_SUBTOTALS = {"None", "DMF"};

  /**
   * Index 0 maps to tsOverwrite true and index 1 to false; dumpTclConfig, getAllAttributes and
   * getAttribute pick the name by that rule.
   */
  public static final String[] FILE_MODES = {"Overwrite", "Append"};

  /**
   * Element name that formatTo opens and closes and that parseFrom requires on the node it is
   * given.
   */
  public static final String ELEMENT_DOC = "ri";

  /**
   * Built to the same length as ScriptInfo.INTENT_OF_TESTS, but entry 0 of that table is dropped
   * and the last slot becomes "Custom". With four source entries, entries 1, 2 and 3 land at 0, 1
   * and 2, and slot 3 holds "Custom". This block must stay above DEFAULT, whose construction reads
   * INTENT_OF_TESTS[0] during class initialization.
   */
  public static final String[] INTENT_OF_TESTS = new String[ScriptInfo.INTENT_OF_TESTS.length];
  static {
    for (int i = 1; i < INTENT_OF_TESTS.length; i++) {
      INTENT_OF_TESTS[i - 1] = ScriptInfo.INTENT_OF_TESTS[i].value;
    }
    INTENT_OF_TESTS[INTENT_OF_TESTS.length-1] = "Custom";
  }

  public boolean createDatabase;

  /**
   * Resolves to the equals(ReportRequestInfo) overload below, so the answer depends on exactly the
   * fields that method compares, checked against an instance built with the field initializers.
   */
  public final boolean isDefaultReport() {
    return DEFAULT.equals(this);
  }

  /**
   * Built once when the class loads, with every field at its initializer value. Nothing in this
   * class changes it.
   */
  private static final ReportRequestInfo DEFAULT = new ReportRequestInfo();

  /**
   * Autoboxes the argument and searches the sorted MAX_INTERVALS table. A non-negative index means
   * an exact match, so 700 or 1500 fail even though they lie within the table's range.
   */
  public static final boolean IsValidMaxIntervals(final int MaxIntervals) {
    return 0 <= Arrays.binarySearch(MAX_INTERVALS, MaxIntervals);
  }

  /**
   * Finds the largest table entry not above MaxIntervals by scanning downward, then checks the
   * test case count against the paired MAX_TCS entry. Example: 2000 intervals with 40 test cases
   * matches index 2, whose limit is 50, so the result is true; with 60 test cases it is false.
   * Values that are not in the table fail before the scan.
   */
  public static final boolean IsValidMaxIntervals(final int MaxIntervals, final int NumTestCases) {
    if (IsValidMaxIntervals(MaxIntervals)) {
      for(int i = MAX_INTERVALS.length - 1; i >= 0; i--) {
        if (MaxIntervals >= MAX_INTERVALS[i]) {
          return NumTestCases <= MAX_TCS[i];
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Passes "ReportOptions" to TclAccessBase; the tclName used in the Tcl error messages below
   * comes from the base class.
   */
  public ReportRequestInfo() {
    super("ReportOptions");
  }
  /**
   * Any new field, or any change to a default below, has to be repeated in the parseFrom reset
   * block, formatTo, parseFrom, equals, copyFrom, the Tcl getters and setters, and dumpTclConfig.
   * Otherwise round trips and isDefaultReport drift apart. -1 here, together with an empty name,
   * means no template; both must be set for either to be written.
   */
  public int measDbTemplateTdfLibrary = -1;
  public String measDbTemplateTdfName = "";
  public int format = FORMAT_XLS;
  /**
   * Test set and test case scope: 0 or above selects an entry, and the negative values SUMMARY,
   * ALL and EVERYTHING select wider scopes. validateReportOptions requires tc to equal ts when ts
   * is negative.
   */
  public int ts = -1;
  public int tc = -1;

  public boolean includeDiagrams;
  public boolean perInterval;
  /**
   * 0 means autosave is off; formatTo omits it and dumpTclConfig emits it as a commented line.
   */
  public int autoSaveInterval = 0;
  /**
   * Must be one of MAX_INTERVALS; 1000 is the default, so formatTo omits it and dumpTclConfig
   * comments it out.
   */
  public int maxIntervals = 1000;

  public String l47subtotal = "None";
  public boolean l47perSession = false;
  public boolean l47ClientPerPdu = false;

  public String l3subtotal = "None";
  public boolean l3PerSession = false;

  public boolean mobileAccessPerSession = false;
  public boolean mobileAccessPerBearer = false;
  public boolean coreNodesPerSession = false;
  public boolean tsRetrieveDisabled = false;
  public boolean tsReport = false;
  public boolean tsReportPerSession = false;
  public boolean tsReportPerMn = false;
  public boolean tsL3Rates = false;
  /**
   * Stored as overwrite but serialized inverted as the "apn" attribute, whose presence means
   * append.
   */
  public boolean tsOverwrite = true;
  /**
   * Start and count of the session and node ranges. validateReportOptions accepts -1 as a start
   * value, but formatTo writes only values above 0, so anything else reads back as 0.
   */
  public int startSession = 0;
  public int numSessions = 0;
  public int startMn = 0;
  public int numMns = 0;
  public boolean generateHtmlReport = false;
  public boolean generateTac = false;
  public boolean tacOnFailed = false;
  public boolean htmlRptUseTemplate = false;
  public int intervalGenerationTime = 1;
  public int initialIntervalPeriod = 15;
  public boolean useRealTimeForIntervals = false;
  public boolean inTouchOutput = false;
  /**
   * Holds one of the INTENT_OF_TESTS strings. It is written, read and validated only while
   * inTouchOutput is set.
   */
  public String intentOfTest = INTENT_OF_TESTS[0];
  public boolean vwCopy = true;
  public boolean cpuTsStats = false;
  public boolean cpuProcessStats = false;
  public boolean cpuAllCoreStats = false;
  /**
   * This instance is kept for the object's whole life; copyFrom and parseFrom overwrite its
   * contents instead of replacing it, so a handle returned by getChildHandle stays attached.
   */
  public VwTagsInfo vwTags = new VwTagsInfo();

  /**
   * Appends one "ri" element, self-closed unless inTouchOutput is set. f, ts and tc are always
   * written, and they are the only attributes parseFrom requires.
   */
  public void formatTo(final StringBuilder sb) {
    sb.append("<" + ELEMENT_DOC + " f=\"" + format + "\" ts=\"" + ts + "\" tc=\"" + tc + "\"");
    // parseFrom treats the presence of each boolean attribute as true whatever its value, so a
    // flag that is false must not reach the output for it to read back as false.
    XMLHandler.FormatAttribute(sb, "pi",        perInterval);
    if (autoSaveInterval >= MIN_AUTOSAVE_INTERVAL && autoSaveInterval <= MAX_AUTOSAVE_INTERVAL) {
      XMLHandler.FormatAttribute(sb, "si", autoSaveInterval);
    }
    if (maxIntervals != 1000) {
      XMLHandler.FormatAttribute(sb, "mi", maxIntervals);
    }
    // The written-only-when-true checks are there so that a false flag is not written at all and
    // parses back as false.
    if (createDatabase) {
      XMLHandler.FormatAttribute(sb, "db",        createDatabase);
    }
    if (generateHtmlReport) {
      XMLHandler.FormatAttribute(sb, "htr",       generateHtmlReport);
    }
    // tof is written only inside this branch, so tacOnFailed set without generateTac is lost on a
    // round trip.
    if (generateTac) {
      XMLHandler.FormatAttribute(sb, "tac",       generateTac);
      XMLHandler.FormatAttribute(sb, "tof",       tacOnFailed);
    }
    if (htmlRptUseTemplate) {
      XMLHandler.FormatAttribute(sb, "htrtmp",    htmlRptUseTemplate);
    }
    // The template pair is written only when both parts are set, so a library number without a
    // name reads back as -1 and an empty name.
    if (measDbTemplateTdfLibrary != -1 && measDbTemplateTdfName.length() > 0) {
      XMLHandler.FormatAttribute(sb, "tmlib",    measDbTemplateTdfLibrary);
      XMLHandler.FormatAttribute(sb, "tmn",    measDbTemplateTdfName);
    }
    if (includeDiagrams) {
      XMLHandler.FormatAttribute(sb, "diags",     includeDiagrams);
    }
    // "None" is the default, so it is left out and parseFrom restores it from its reset.
    if (!l47subtotal.equals("None")) {
      XMLHandler.FormatAttribute(sb, "l47st",    l47subtotal);
    }
    XMLHandler.FormatAttribute(sb, "l47ps",     l47perSession);
    XMLHandler.FormatAttribute(sb, "l47cppdu",     l47ClientPerPdu);
    XMLHandler.FormatAttribute(sb, "ops",      l3PerSession);
    if (!l3subtotal.equals("None")) {
      XMLHandler.FormatAttribute(sb, "l3st",     l3subtotal);
    }
    XMLHandler.FormatAttribute(sb, "mps",           mobileAccessPerSession);
    XMLHandler.FormatAttribute(sb, "mpb",           mobileAccessPerBearer);
    XMLHandler.FormatAttribute(sb, "cps",           coreNodesPerSession);
    XMLHandler.FormatAttribute(sb, "dts",           tsRetrieveDisabled);
    XMLHandler.FormatAttribute(sb, "tsr",           tsReport);
    XMLHandler.FormatAttribute(sb, "tsps",          tsReportPerSession);
    // tspsl3rt is written only when both per-session flags hold, matching the rule dumpTclConfig
    // uses for the same option.
    if (tsReportPerSession && l3PerSession) {
      XMLHandler.FormatAttribute(sb, "tspsl3rt",  tsL3Rates);
    }
    // Inverted: apn is true when the file mode is Append.
    XMLHandler.FormatAttribute(sb, "apn",           !tsOverwrite);

    XMLHandler.FormatAttribute(sb, "tsmn",          tsReportPerMn);
    // Only positive values are written. Zero and -1 are left out and parse back as 0.
    if (startSession > 0) {
      XMLHandler.FormatAttribute(sb, "ss",          startSession);
    }
    if (numSessions > 0) {
      XMLHandler.FormatAttribute(sb, "ns",          numSessions);
    }
    if (startMn > 0) {
      XMLHandler.FormatAttribute(sb, "sm",          startMn);
    }
    if (numMns > 0) {
      XMLHandler.FormatAttribute(sb, "nm",          numMns);
    }
    // Defaults here are 1 and 15, the same values parseFrom resets to, so omitted attributes read
    // back unchanged.
    if (intervalGenerationTime > 1) {
      XMLHandler.FormatAttribute(sb, "igt",         intervalGenerationTime);
    }
    if (initialIntervalPeriod != 15) {
      XMLHandler.FormatAttribute(sb, "iip",         initialIntervalPeriod);
    }
    XMLHandler.FormatAttribute(sb, "urt",           useRealTimeForIntervals);
    XMLHandler.FormatAttribute(sb, "ito",           inTouchOutput);
    // Intent and the inverted copy flag matter only for VisionWorks output and are read back by
    // parseFrom only when ito is present.
    if (inTouchOutput) {
      XMLHandler.FormatAttribute(sb, "iot",         intentOfTest);
      XMLHandler.FormatAttribute(sb, "vwc",         !vwCopy);
    }
    XMLHandler.FormatAttribute(sb, "cpu",         cpuTsStats);
    XMLHandler.FormatAttribute(sb, "cpup",         cpuProcessStats);
    XMLHandler.FormatAttribute(sb, "cpuc",         cpuAllCoreStats);

    // The nested vwtags content exists only in this branch, and parseFrom returns before looking
    // for it when ito is absent.
    if (inTouchOutput) {
      sb.append(" >");
      vwTags.formatTo(sb);
      XMLHandler.CloseElement(sb, ELEMENT_DOC);
    }
    else {
      sb.append(" />");
    }
  }

  /**
   * Returns false without touching any field when the node is not an "ri" element. Past that point
   * every field is first reset, so on a later failure the object holds a mix of defaults and
   * values already parsed, not its previous contents.
   */
  public boolean parseFrom(final Node ri) {
    if (ri.getNodeType() != Node.ELEMENT_NODE || !ri.getNodeName().equals(ELEMENT_DOC)) {
      return false;
    }

    // The reset makes parsing independent of earlier state: attributes that formatTo omitted
    // because they held defaults take those defaults again, instead of keeping values from a
    // previous parse or setter.
    this.createDatabase = false;
    this.generateHtmlReport = false;
    this.htmlRptUseTemplate = false;
    this.measDbTemplateTdfLibrary = -1;
    this.measDbTemplateTdfName = "";
    this.generateTac = false;
    this.tacOnFailed = false;
    this.format = FORMAT_XLS;
    ts = -1;
    tc = -1;
    includeDiagrams = false;
    perInterval = false;
    autoSaveInterval = 0;
    maxIntervals = 1000;

    l47subtotal = "None";
    l47perSession = false;
    l47ClientPerPdu = false;
    l3subtotal = "None";
    l3PerSession = false;
    mobileAccessPerSession = false;
    mobileAccessPerBearer = false;
    coreNodesPerSession = false;
    tsRetrieveDisabled = false;
    tsReport = false;
    tsReportPerSession = false;
    tsL3Rates = false;
    tsOverwrite = true;
    tsReportPerMn = false;
    startSession = 0;
    numSessions = 0;
    startMn = 0;
    numMns = 0;
    intervalGenerationTime = 1;
    initialIntervalPeriod = 15;
    useRealTimeForIntervals = false;
    inTouchOutput = false;
    intentOfTest = INTENT_OF_TESTS[0];
    vwCopy = true;
    cpuTsStats = false;
    cpuProcessStats = false;
    cpuAllCoreStats = false;
    // Resets the existing VwTagsInfo in place so that outside references to it stay valid.
    vwTags.copyFrom(new VwTagsInfo());

    final NamedNodeMap attr = ri.getAttributes();

    try {
      // f, ts and tc are required. If one is missing, getNamedItem returns null and the
      // dereference throws, and the catch below turns that into false; non-numeric text fails the
      // same way through parseInt.
      format = Integer.parseInt(attr.getNamedItem("f").getNodeValue());
      ts = Integer.parseInt(attr.getNamedItem("ts").getNodeValue());
      tc = Integer.parseInt(attr.getNamedItem("tc").getNodeValue());
      // For flag attributes only presence is tested; the attribute's value is never read.
      if (attr.getNamedItem("diags") != null) {
        includeDiagrams = true;
      }
      if (attr.getNamedItem("pi") != null) {
        perInterval = true;
      }

      // Optional attributes
      Node node = attr.getNamedItem("mi");
      if (node != null) {
        maxIntervals = Integer.parseInt(node.getNodeValue());
      }
      node = attr.getNamedItem("igt");
      if (node != null) {
        intervalGenerationTime = Integer.parseInt(node.getNodeValue());
      }

      if (attr.getNamedItem("db") != null) {
        createDatabase = true;
      }
      if (attr.getNamedItem("htr") != null) {
        generateHtmlReport = true;
      }
      if (attr.getNamedItem("htrtmp") != null) {
        htmlRptUseTemplate = true;
      }
      
      node = attr.getNamedItem("tmlib");
      if (node != null) {
        measDbTemplateTdfLibrary = Integer.parseInt(node.getNodeValue());
      }
      node = attr.getNamedItem("tmn");
      if (node != null) {
        measDbTemplateTdfName = node.getNodeValue();
      }
      
      if (attr.getNamedItem("tac") != null) {
        generateTac = true;
      }
      if (attr.getNamedItem("tof") != null) {
        tacOnFailed = true;
      }
      node = attr.getNamedItem("iip");
      if (node != null) {
        this.initialIntervalPeriod = Integer.parseInt(node.getNodeValue());
      }
      if (attr.getNamedItem("urt") != null) {
        useRealTimeForIntervals = true;
      }
      if (attr.getNamedItem("ito") != null) {
        inTouchOutput = true;
      }
      // iot and vwc are ignored unless ito is present, since formatTo writes them only in that
      // case.
      if (inTouchOutput) {
        node = attr.getNamedItem("iot");
        if (node != null) {
          this.intentOfTest = node.getNodeValue();
        }
        if (attr.getNamedItem("vwc") != null) {
          vwCopy = false;
        }
      }
      if (attr.getNamedItem("cpu") != null) {
        cpuTsStats = true;
      }
      if (attr.getNamedItem("cpup") != null) {
        cpuProcessStats = true;
      }
      if (attr.getNamedItem("cpuc") != null) {
        cpuAllCoreStats = true;
      }


      // ps is only read here and never written by formatTo. When present it switches on the
      // per-session L4-7, L3 and test server reports and skips every attribute in the else branch,
      // including the session and node ranges.
      if (attr.getNamedItem("ps") != null) {
        // Full report; the individual report attributes are not processed
        l47subtotal = "None";
        l47perSession = true;
        l3subtotal = "None";
        l3PerSession = true;
        tsReport = true;
        tsReportPerSession = true;
      } else {

        node = attr.getNamedItem("l47st");
        if (node != null) {
          l47subtotal = node.getNodeValue();
        }
        if (attr.getNamedItem("l47ps") != null) {
          l47perSession = true;
        }

        
        if (attr.getNamedItem("l47cppdu") != null) {
          l47ClientPerPdu = true;
        }

        node = attr.getNamedItem("l3st");
        if (node != null) {
          l3subtotal = node.getNodeValue();
        }
        if (attr.getNamedItem("ops") != null) {
          l3PerSession = true;
        }

        if (attr.getNamedItem("mps") != null) {
          mobileAccessPerSession = true;
        }
        if (attr.getNamedItem("mpb") != null) {
          mobileAccessPerBearer = true;
        }
        if (attr.getNamedItem("cps") != null) {
          coreNodesPerSession = true;
        }
        if (attr.getNamedItem("dts") != null) {
          tsRetrieveDisabled = true;
        }
        
        if (attr.getNamedItem("tsr") != null) {
          tsReport = true;
        }
        if (attr.getNamedItem("tsps") != null) {
          tsReportPerSession = true;
        }
        if (attr.getNamedItem("tspsl3rt") != null) {
          tsL3Rates = true;
        }

        if (attr.getNamedItem("apn") != null) {
          tsOverwrite = false;
        }

        if (attr.getNamedItem("tsmn") != null) {
          tsReportPerMn = true;
        }

        node = attr.getNamedItem("ss");
        if (node != null) {
          startSession = Integer.parseInt(node.getNodeValue());
        }

        node = attr.getNamedItem("ns");
        if (node != null) {
          numSessions = Integer.parseInt(node.getNodeValue());
        }

        node = attr.getNamedItem("sm");
        if (node != null) {
          startMn = Integer.parseInt(node.getNodeValue());
        }

        node = attr.getNamedItem("nm");
        if (node != null) {
          numMns = Integer.parseInt(node.getNodeValue());
        }
      }

      // Read without a range check, so a stored value outside 2 to 24 is accepted here even though
      // formatTo would not have written it.
      node = attr.getNamedItem("si");
      if (node != null) {
        autoSaveInterval = Integer.parseInt(node.getNodeValue());
      }

      // Without VisionWorks output any vwtags child is ignored, and vwTags keeps the default set
      // by the reset.
      if (!inTouchOutput) {
        return true;
      }

      // Look for VwTagsInfo element; only the first one is parsed
      final Iterator iterator = XMLHandler.FindNamedChildren(ri, new String[] {"vwtags"})[0].iterator();
      if (iterator.hasNext() && !vwTags.parseFrom((Node) iterator.next())) {
        return false;
      }

      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * Overloads Object.equals for this type only, and is chosen when the argument's static type is
   * ReportRequestInfo. The String fields of both objects are dereferenced, so neither object may
   * hold null in them, and ri itself must not be null. vwTags is compared through its own equals.
   */
  public boolean equals(final ReportRequestInfo ri) {

    return
      this.createDatabase == ri.createDatabase &&
        this.generateHtmlReport == ri.generateHtmlReport &&
        this.htmlRptUseTemplate == ri.htmlRptUseTemplate &&
        this.measDbTemplateTdfLibrary == ri.measDbTemplateTdfLibrary &&
        this.measDbTemplateTdfName.equals(ri.measDbTemplateTdfName) &&
        this.format == ri.format &&
        this.ts == ri.ts &&
        this.tc == ri.tc &&
        this.includeDiagrams == ri.includeDiagrams &&
        this.perInterval == ri.perInterval &&
        this.autoSaveInterval == ri.autoSaveInterval &&
        this.maxIntervals == ri.maxIntervals &&
        this.l47subtotal.equals(ri.l47subtotal) &&
        this.l47perSession == ri.l47perSession &&
        this.l47ClientPerPdu == ri.l47ClientPerPdu &&
        this.l3subtotal.equals(ri.l3subtotal) &&
        this.l3PerSession == ri.l3PerSession &&
        this.mobileAccessPerSession == ri.mobileAccessPerSession &&
        this.mobileAccessPerBearer == ri.mobileAccessPerBearer &&
        this.coreNodesPerSession == ri.coreNodesPerSession &&
        this.tsReport == ri.tsReport &&
        this.tsReportPerSession == ri.tsReportPerSession &&
        this.tsReportPerMn == ri.tsReportPerMn &&
        this.startSession == ri.startSession &&
        this.numSessions == ri.numSessions &&
        this.startMn == ri.startMn &&
        this.numMns == ri.numMns &&
        this.generateTac == ri.generateTac &&
        this.intervalGenerationTime == ri.intervalGenerationTime &&
        this.initialIntervalPeriod == ri.initialIntervalPeriod &&
        this.useRealTimeForIntervals == ri.useRealTimeForIntervals &&
        this.inTouchOutput == ri.inTouchOutput &&
        this.intentOfTest.equals(ri.intentOfTest) &&
        this.vwCopy == ri.vwCopy &&
        this.tsL3Rates == ri.tsL3Rates &&
        this.tsOverwrite == ri.tsOverwrite &&
        this.tsRetrieveDisabled == ri.tsRetrieveDisabled &&
        this.cpuTsStats == ri.cpuTsStats &&
        this.cpuProcessStats == ri.cpuProcessStats &&
        this.cpuAllCoreStats == ri.cpuAllCoreStats &&
        this.tacOnFailed == ri.tacOnFailed &&
        this.vwTags.equals(ri.vwTags);
  }

  /**
   * Copies field by field. Strings are immutable, so sharing their references is enough, while
   * vwTags is copied into this object's own instance so that existing handles to it remain valid.
   */
  public void copyFrom(final ReportRequestInfo ri) {
    this.createDatabase = ri.createDatabase;
    this.generateHtmlReport = ri.generateHtmlReport;
    this.htmlRptUseTemplate = ri.htmlRptUseTemplate;
    this.measDbTemplateTdfLibrary = ri.measDbTemplateTdfLibrary;
    this.measDbTemplateTdfName = ri.measDbTemplateTdfName;
    this.generateTac = ri.generateTac;
    this.tacOnFailed = ri.tacOnFailed;
    this.format = ri.format;
    this.includeDiagrams = ri.includeDiagrams;
    this.ts = ri.ts;
    this.tc = ri.tc;
    this.perInterval = ri.perInterval;
    this.autoSaveInterval = ri.autoSaveInterval;
    this.maxIntervals = ri.maxIntervals;
      this.l47subtotal = ri.l47subtotal;
      this.l47perSession = ri.l47perSession;
      this.l47ClientPerPdu = ri.l47ClientPerPdu;
      this.l3subtotal = ri.l3subtotal;
      this.l3PerSession = ri.l3PerSession;
      this.mobileAccessPerSession = ri.mobileAccessPerSession;
      this.mobileAccessPerBearer = ri.mobileAccessPerBearer;
      this.coreNodesPerSession = ri.coreNodesPerSession;
      this.tsRetrieveDisabled = ri.tsRetrieveDisabled;
      this.tsReport = ri.tsReport;
      this.tsReportPerSession = ri.tsReportPerSession;
      this.tsL3Rates = ri.tsL3Rates;
      this.tsReportPerMn = ri.tsReportPerMn;
      this.tsOverwrite = ri.tsOverwrite;
      this.startSession = ri.startSession;
      this.numSessions = ri.numSessions;
      this.startMn = ri.startMn;
      this.numMns = ri.numMns;
      this.intervalGenerationTime = ri.intervalGenerationTime;
      this.initialIntervalPeriod = ri.initialIntervalPeriod;
      this.useRealTimeForIntervals = ri.useRealTimeForIntervals;
      this.inTouchOutput = ri.inTouchOutput;
      this.intentOfTest = ri.intentOfTest;
      this.vwCopy = ri.vwCopy;
      this.cpuTsStats = ri.cpuTsStats;
      this.cpuProcessStats = ri.cpuProcessStats;
      this.cpuAllCoreStats = ri.cpuAllCoreStats;
      this.vwTags.copyFrom(ri.vwTags);
  }

  /**
   * Returns null when all checks pass, otherwise the message of the first check that fails, so the
   * order of the checks decides which error the caller sees.
   */
  public String validateReportOptions(final List<ScenarioInfo> scenarios, final boolean isVisionWorksLicensed) {

    // Accepts ts from EVERYTHING (-3) up to the last scenario index. With 4 scenarios, ts 4 fails
    // and ts 3 passes.
    if (ts < ReportRequestInfo.EVERYTHING || ts >= scenarios.size() ) {
      return "Invalid ts, must be -3 to number of TSs in test";
    }

    // A concrete test set needs tc from 0 up to that set's test case count, inclusive. A negative
    // scope needs the same negative value in tc, for example ts -2 with tc -2.
    if (ts >= 0) {
      if (tc < 0 || tc > scenarios.get(ts).getTestCases().size()) {
        return "Invalid tc for given ts";
      }
    }
    else if(tc != ts) {
      return "Invalid tc, must match ts when negative";
    }

    //
    // Start values may be -1; a startMn of -1 requires a numMns of -1
    //
    if (startMn < -1) {
      return "Invalid startMn, must be >= -1";
    }
    if (startSession < -1) {
      return "Invalid startSession, must be >= -1";
    }
    // -1 as a start means the whole range, so it must be paired with a count of -1. A start of 0
    // or more needs a count from 0 to 2000000. A startSession of -1 places no condition on
    // numSessions.
    if (startMn == -1 && numMns != -1) {
      return "Invalid numMs or startMn";
    }
    if (startMn >= 0 && (numMns < 0 || numMns > 2000000)) {
      return "Invalid numMs, must be between 0 and 2000000";
    }
    if (startSession >= 0 && (numSessions < 0 || numSessions > 2000000)) {
      return "Invalid numSessions, must be between 0 and 2000000";
    }
    // Compares the subtotal against SUBTOTALS using Strings.Contains.
    if (!Strings.Contains(SUBTOTALS, l47subtotal)) {
      return "Invalid L47Subtotal";
    }
    // The license check comes before the VwTagsInfo validation, so an unlicensed request reports
    // the license error even when its tags are also invalid.
    if (!isVisionWorksLicensed && inTouchOutput) {
      return "Not licensed for VisionWorks Output, set false";
    }
    if (inTouchOutput) {
      final String err = vwTags.validate(false);
      if (err != null) {
        return "VisionWorks TAGS " + err;
      }
    }
    // Compares the text of the number, so 45 becomes "45", is not in INTERVAL_PERIODS, and fails.
    if (!Strings.Contains(ReportRequestInfo.INTERVAL_PERIODS, String.valueOf(this.initialIntervalPeriod))) {
      return "InitialIntervalPeriod must be 5, 10, 15, 30, 60, 120, 300, 600, or 900";
    }
    // Uses the one-argument check, so only membership in MAX_INTERVALS is tested here, not the
    // MAX_TCS limit on test cases.
    if (!ReportRequestInfo.IsValidMaxIntervals(this.maxIntervals)) {
      return "RequestedMaxIntervals must be 500, 1000, 2000, 5000, 10000, or 20000";
    }
    
    return null;
  }  
  
  @Override
  public void setAttribute(final TclJavaObjectRef attr, final TclObject val) throws TclException {
    // Lower-casing makes attribute names case-insensitive; every branch below compares against
    // lower-case literals. Setters that only parse a value leave cross-field rules to
    // validateReportOptions.
    final String attribute = attr.name.toLowerCase();
    if (attribute.startsWith("children")) {
      throw TclUtil.NoChildrenMsg(tclName);
    }

    // A value that parses as a Tcl boolean is accepted with a warning and mapped to the first
    // subtotal, "None". Only when that parse throws is the value checked against SUBTOTALS, and
    // the result of CheckRange is stored.
    if (attribute.equals("l47subtotal")) {
      try {
        TclUtil.ParseBoolean(val);
        l47subtotal = SUBTOTALS[0];
        TclUtil.Log(TclUtil.LOG_WARNING, "Invalid but accepted true/false value, defaulting to NONE");
      }
      catch (TclException ex) {
        l47subtotal = TclUtil.CheckRange("L47Subtotal", val.toString(), ReportRequestInfo.SUBTOTALS);
      }
    }
    else if (attribute.equals("l3subtotal")) {
      l3subtotal = TclUtil.CheckRange("L3Subtotal", val.toString(), ReportRequestInfo.L3_SUBTOTALS);
    }
    else if (attribute.equals("l3persession")) {
      l3PerSession = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("createdatabase")) {
      createDatabase = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("generatehtmlreport")) {
      generateHtmlReport = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("htmlrptusetemplate")) {
      htmlRptUseTemplate = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("measdbtemplatetdflibrary")) {
      measDbTemplateTdfLibrary = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("measdbtemplatetdfname")) {
      measDbTemplateTdfName = val.toString();
    }
    else if (attribute.equals("generatetac")) {
      generateTac = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("taconlywhenfailed")) {
      tacOnFailed = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("format")) {
      format = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("includetcdiagrams")) {
      includeDiagrams = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("ts")) {
      ts = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("tc")) {
      tc = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("perinterval")) {
      perInterval = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("requestedmaxintervals")) {
      // Checked before assignment, so a rejected value leaves maxIntervals unchanged.
      final int i = TclUtil.ParseInt(val);
      if (!ReportRequestInfo.IsValidMaxIntervals(i)) {
        throw TclUtil.InvalidArguments("RequestedMaxIntervals must be 500, 1000, 2000, 5000, 10000, or 20000");
      }
      maxIntervals = i;
    }
    else if (attribute.equals("autosaveinterval")) {
      // No range check here; formatTo later writes only values from 2 to 24.
      autoSaveInterval = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("l47persession")) {
      l47perSession = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("l47clientperpdu")) {
      l47ClientPerPdu = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("mobileaccesspersession")) {
      mobileAccessPerSession = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("mobileaccessperbearer")) {
      mobileAccessPerBearer = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("corenodespersession")) {
      coreNodesPerSession = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tsreport")) {
      tsReport = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tsreportpersessionl3rates")) {
      tsL3Rates = TclUtil.ParseBoolean(val);
    }
    else if(attribute.equals("tsfilemode")) {
      // CheckRangeAsInt validates against FILE_MODES. Every result other than 1, the index of
      // Append, means overwrite.
      tsOverwrite = TclUtil.CheckRangeAsInt("TsFileMode", val.toString(), ReportRequestInfo.FILE_MODES) != 1;
    }
    else if (attribute.equals("tsreportpersession")) {
      tsReportPerSession = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tsretrievedisabled")) {
      tsRetrieveDisabled = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tsreportpermn")) {
      tsReportPerMn = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("startsession")) {
      startSession = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("numsessions")) {
      numSessions = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("startmn")) {
      startMn = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("nummns")) {
      numMns = TclUtil.ParseInt(val);
    }
    else if (attribute.equals("initialintervalperiod")) {
      // Two checks in sequence: the text must match one of INTERVAL_PERIODS, then the parsed
      // number must lie within 5 to 900. The second result is the one stored.
      TclUtil.CheckRange("InitialIntervalPeriod", val.toString(), ReportRequestInfo.INTERVAL_PERIODS);
      this.initialIntervalPeriod = (int)TclUtil.CheckRange("InitialIntervalPeriod", TclUtil.ParseInt(val), 5L, 900L);
    }
    else if (attribute.equals("userealtimeforintervals")) {
      useRealTimeForIntervals = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("visionworksreport") || attribute.equals("intouchoutput")) {
      inTouchOutput = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("visionworkscopy")) {
      vwCopy = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("visionworksintentoftest")) {
      intentOfTest = TclUtil.CheckRange("VisionWorksIntentOfTest", val.toString(), ReportRequestInfo.INTENT_OF_TESTS);
    }
    else if (attribute.equals("tscpustats")) {
      cpuTsStats = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tscpuprocessstats")) {
      cpuProcessStats = TclUtil.ParseBoolean(val);
    }
    else if (attribute.equals("tscpucorestats")) {
      cpuAllCoreStats = TclUtil.ParseBoolean(val);
    }
    else {
      throw TclUtil.UnknownAttribute(tclName, attribute);
    }
  }

  /**
   * Builds one ls::config line per option with tsTcHdr as the target. Options at their default or
   * false are written with a leading "##", so they appear in the script without being applied.
   * Example: autoSaveInterval 0 produces "## ls::config <hdr> -AutoSaveInterval 0". The L4-7, L3
   * and test server options from L47Subtotal onward are always written as active lines.
   */
  public void dumpTclConfig(final String tsTcHdr, final StringBuilder sb) {
    final String active = "\nls::config " + tsTcHdr + " -";
    final String comment = "\n## ls::config " + tsTcHdr + " -";
    // Any positive value is active here, while formatTo writes only values from 2 to 24.
    if (autoSaveInterval > 0) {
      sb.append(active + "AutoSaveInterval " + autoSaveInterval);
    } else {
      sb.append(comment + "AutoSaveInterval " + autoSaveInterval);
    }
    sb.append(active + "Format " + this.format + " -Ts " + this.ts + " -Tc " + this.tc);
    if (includeDiagrams) {
      sb.append(active + "IncludeTcDiagrams " + this.includeDiagrams);
    } else {
      sb.append(comment + "IncludeTcDiagrams " + this.includeDiagrams);
    }
    if(createDatabase) {
      sb.append(active + "CreateDatabase " + createDatabase);
    } else {
      sb.append(comment + "CreateDatabase " + createDatabase);
    }
    if(generateHtmlReport) {
      sb.append(active + "GenerateHtmlReport " + generateHtmlReport);
    } else {
      sb.append(comment + "GenerateHtmlReport " + generateHtmlReport);
    }
    if(generateTac) {
      sb.append(active + "GenerateTac " + generateTac + " -TacOnlyWhenFailed " + tacOnFailed);
    } else {
      sb.append(comment + "GenerateTac " + generateTac + " -TacOnlyWhenFailed " + tacOnFailed);
    }
    if (htmlRptUseTemplate) {
      sb.append(active + "HtmlRptUseTemplate " + htmlRptUseTemplate);
    }
    else {
      sb.append(comment + "HtmlRptUseTemplate " + htmlRptUseTemplate);
    }

    // The same pairing rule as formatTo: both template parts are active only when both are set.
    if (measDbTemplateTdfLibrary != -1 && measDbTemplateTdfName.length() > 0) {
      sb.append(active + "MeasDbTemplateTdfLibrary " + measDbTemplateTdfLibrary);
      sb.append(active + "MeasDbTemplateTdfName " + measDbTemplateTdfName);
    }
    else {
      sb.append(comment + "MeasDbTemplateTdfLibrary " + measDbTemplateTdfLibrary);
      sb.append(comment + "MeasDbTemplateTdfName " + measDbTemplateTdfName);
    }
    if(perInterval) {
      sb.append(active + "PerInterval " + perInterval);
    } else {
      sb.append(comment + "PerInterval " + perInterval);
    }
    if(this.initialIntervalPeriod != 15) {
      sb.append(active + "InitialIntervalPeriod " + this.initialIntervalPeriod);
    } else {
      sb.append(comment + "InitialIntervalPeriod " + this.initialIntervalPeriod);
    }
    if(this.maxIntervals != 1000) {
      sb.append(active + "RequestedMaxIntervals " + this.maxIntervals);
    } else {
      sb.append(comment + "RequestedMaxIntervals " + this.maxIntervals);
    }
    if(inTouchOutput) {
      sb.append(active + "VisionWorksReport " + inTouchOutput + " -VisionWorksIntentOfTest " + intentOfTest + " -VisionWorksCopy " + vwCopy);
    } else {
      sb.append(comment + "VisionWorksReport " + inTouchOutput + " -VisionWorksIntentOfTest " + intentOfTest + " -VisionWorksCopy " + vwCopy);
    }
    // The three CPU options share one line, which is active when any of them is true.
    if(cpuAllCoreStats || cpuProcessStats || cpuTsStats) {
      sb.append(active + "TsCpuStats " + cpuTsStats + " -TsCpuProcessStats " + cpuProcessStats + " -TsCpuCoreStats " + cpuAllCoreStats);
    } else {
      sb.append(comment + "TsCpuStats " + cpuTsStats + " -TsCpuProcessStats " + cpuProcessStats + " -TsCpuCoreStats " + cpuAllCoreStats);
    }
    if(useRealTimeForIntervals) {
      sb.append(active + "UseRealTimeForIntervals " + useRealTimeForIntervals);
    } else {
      sb.append(comment + "UseRealTimeForIntervals " + useRealTimeForIntervals);
    }

    // Subtotal values are quoted because entries such as "Mobile Node" contain spaces.
    sb.append(active + "L47Subtotal \"" + l47subtotal + "\"");
    sb.append(active + "L47PerSession " + l47perSession);
    sb.append(active + "L47ClientPerPdu " + l47ClientPerPdu);

    sb.append(active + "L3Subtotal \"" + l3subtotal + "\"");
    sb.append(active + "L3PerSession " + l3PerSession);

    sb.append(active + "MobileAccessPerSession " + mobileAccessPerSession);
    sb.append(active + "MobileAccessPerBearer " + mobileAccessPerBearer);
    sb.append(active + "CoreNodesPerSession " + coreNodesPerSession);
    sb.append(active + "TsRetrieveDisabled " + tsRetrieveDisabled);
    sb.append(active + "TsReport " + tsReport);
    sb.append(active + "TsFileMode " + (tsOverwrite ? FILE_MODES[0] : FILE_MODES[1]));
    sb.append(active + "TsReportPerSession " + tsReportPerSession);
    // Written only when both per-session flags hold, the same condition formatTo uses for
    // tspsl3rt.
    if (tsReportPerSession && l3PerSession) {
      sb.append(active + "TsReportPerSessionL3Rates " + tsL3Rates);
    }
    sb.append(active + "TsReportPerMn " + tsReportPerMn);
    sb.append(active + "StartSession " + this.startSession + " -NumSessions " + this.numSessions);
    // The trailing newline ends the last line of the block.
    sb.append(active + "StartMn " + this.startMn + " -NumMns " + this.numMns + "\n");
  }

  @Override
  public TclObject getAllAttributes() throws TclException {
    final TclUtil tclObj = new TclUtil();

    tclObj.add("AutoSaveInterval", this.autoSaveInterval);
    tclObj.add("CoreNodesPerSession", coreNodesPerSession);
    tclObj.add("CreateDatabase", this.createDatabase);
    tclObj.add("Format", this.format);
    tclObj.add("GenerateHtmlReport", this.generateHtmlReport);
    tclObj.add("GenerateTac", this.generateTac);
    tclObj.add("HtmlRptUseTemplate", this.htmlRptUseTemplate);
    tclObj.add("IncludeTcDiagrams", this.includeDiagrams);
    tclObj.add("InitialIntervalPeriod", this.initialIntervalPeriod);

    tclObj.add("L3PerSession", this.l3PerSession);
    tclObj.add("L3Subtotal", this.l3subtotal);

    tclObj.add("L47PerSession", this.l47perSession);
    tclObj.add("L47ClientPerPdu", this.l47ClientPerPdu);
    tclObj.add("L47Subtotal", this.l47subtotal);

    tclObj.add("MeasDbTemplateTdfLibrary", this.measDbTemplateTdfLibrary);
    tclObj.add("MeasDbTemplateTdfName", this.measDbTemplateTdfName);
    tclObj.add("MobileAccessPerSession", mobileAccessPerSession);
    tclObj.add("MobileAccessPerBearer", mobileAccessPerBearer);
    tclObj.add("NumMns", this.numMns);
    tclObj.add("NumSessions", this.numSessions);
    tclObj.add("PerInterval", this.perInterval);
    tclObj.add("RequestedMaxIntervals", this.maxIntervals);
    tclObj.add("StartMn", this.startMn);
    tclObj.add("StartSession", this.startSession);
    tclObj.add("TacOnlyWhenFailed", this.tacOnFailed);
    tclObj.add("Tc", this.tc);
    tclObj.add("Ts", this.ts);
    tclObj.add("TsCpuCoreStats", this.cpuAllCoreStats);
    tclObj.add("TsCpuProcessStats", this.cpuProcessStats);
    tclObj.add("TsCpuStats", this.cpuTsStats);
    // The file mode is reported by its FILE_MODES name rather than as the stored boolean.
    tclObj.add("TsFileMode", (this.tsOverwrite ? FILE_MODES[0] : FILE_MODES[1]));
    tclObj.add("TsReport", this.tsReport);
    tclObj.add("TsReportPerMn", this.tsReportPerMn);
    tclObj.add("TsReportPerSession", this.tsReportPerSession);
    tclObj.add("TsReportPerSessionL3Rates", this.tsL3Rates);
    tclObj.add("TsRetrieveDisabled", tsRetrieveDisabled);
    tclObj.add("UseRealTimeForIntervals", this.useRealTimeForIntervals);
    tclObj.add("VisionWorksCopy", this.vwCopy);
    tclObj.add("VisionWorksIntentOfTest", this.intentOfTest);
    tclObj.add("VisionWorksReport", this.inTouchOutput);

    // Children
    {
      final TclUtil children = new TclUtil();
      children.add("VwTagsInfo", this.vwTags);
      tclObj.add(TclUtil.CreatePair("children", children.getList()));
    }

    return tclObj.getList();
  }

  @Override
  public TclObject getAttribute(final TclJavaObjectRef ref) throws TclException {
    final String attribute = ref.name.toLowerCase();
    // Handles "children" and "children-<name>". An empty local name lists every child. For
    // vwtagsinfo, a negative index lists it, index 0 returns the single pair, and any other index
    // is an error, since there is exactly one VwTagsInfo.
    if (attribute.equals("children") || attribute.startsWith("children-")) {
      final String localName = TclUtil.ParseChild(attribute);
      if (localName.length() == 0) {
        final TclUtil children = new TclUtil();
        children.add("VwTagsInfo", this.vwTags);
        return children.getList();
      }
      if (localName.equals("vwtagsinfo")) {
        if (ref.index < 0) {
          final TclUtil children = new TclUtil();
          children.add("VwTagsInfo", vwTags);
          return children.getList();
        }
        else if (ref.index == 0) {
          return TclUtil.CreatePair("VwTagsInfo", vwTags);
        }
        else {
          throw TclUtil.GenericException("No VwTagsInfo object at index");
        }
      }
      throw TclUtil.GenericException("No such child " + localName);
    }
    else if(attribute.equals("l47subtotal")) {
      return TclUtil.CreatePair("L47Subtotal", this.l47subtotal);
    }
    else if(attribute.equals("l3persession")) {
      return TclUtil.CreatePair("L3PerSession", String.valueOf(l3PerSession));
    }
    else if(attribute.equals("l3subtotal")) {
      return TclUtil.CreatePair("L3Subtotal", this.l3subtotal);
    }
    else if(attribute.equals("format")) {
      return TclUtil.CreatePair("Format", String.valueOf(format));
    }
    else if(attribute.equals("generatetac")) {
      return TclUtil.CreatePair("GenerateTac", String.valueOf(generateTac));
    }
    else if(attribute.equals("taconlywhenfailed")) {
      return TclUtil.CreatePair("TacOnlyWhenFailed", String.valueOf(tacOnFailed));
    }
    else if(attribute.equals("includetcdiagrams")) {
      return TclUtil.CreatePair("IncludeTcDiagrams", String.valueOf(includeDiagrams));
    }
    else if(attribute.equals("createdatabase")) {
      return TclUtil.CreatePair("CreateDatabase", this.createDatabase);
    }
    else if(attribute.equals("generatehtmlreport")) {
      return TclUtil.CreatePair("GenerateHtmlReport", this.generateHtmlReport);
    }
    else if(attribute.equals("htmlrptusetemplate")) {
      return TclUtil.CreatePair("HtmlRptUseTemplate", this.htmlRptUseTemplate);
    }
    else if(attribute.equals("measdbtemplatetdflibrary")) {
      return TclUtil.CreatePair("MeasDbTemplateTdfLibrary", this.measDbTemplateTdfLibrary);
    }
    else if(attribute.equals("measdbtemplatetdfname")) {
      return TclUtil.CreatePair("MeasDbTemplateTdfName", this.measDbTemplateTdfName);
    }
    else if(attribute.equals("ts")) {
      return TclUtil.CreatePair("ts", String.valueOf(ts));
    }
    else if(attribute.equals("tc")) {
      return TclUtil.CreatePair("tc", String.valueOf(tc));
    }
    else if(attribute.equals("perinterval")) {
      return TclUtil.CreatePair("PerInterval", String.valueOf(perInterval));
    }
    else if(attribute.equals("requestedmaxintervals")) {
      return TclUtil.CreatePair("RequestedMaxIntervals", String.valueOf(this.maxIntervals));
    }
    else if(attribute.equals("autosaveinterval")) {
      return TclUtil.CreatePair("AutoSaveInterval", String.valueOf(this.autoSaveInterval));
    }
    else if(attribute.equals("l47persession")) {
      return TclUtil.CreatePair("L47perSession", String.valueOf(this.l47perSession));
    }
    else if(attribute.equals("l47clientperpdu")) {
      return TclUtil.CreatePair("L47ClientPerPdu", String.valueOf(this.l47ClientPerPdu));
    }
    else if(attribute.equals("mobileaccesspersession")) {
      return TclUtil.CreatePair("MobileAccessPerSession", String.valueOf(mobileAccessPerSession));
    }
    else if(attribute.equals("mobileaccessperbearer")) {
      return TclUtil.CreatePair("MobileAccessPerBearer", String.valueOf(mobileAccessPerBearer));
    }
    else if(attribute.equals("corenodespersession")) {
      return TclUtil.CreatePair("CoreNodesPerSession", String.valueOf(coreNodesPerSession));
    }
    else if(attribute.equals("tsretrievedisabled")) {
      return TclUtil.CreatePair("TsRetrieveDisabled", String.valueOf(tsRetrieveDisabled));
    }
    else if(attribute.equals("tsreport")) {
      return TclUtil.CreatePair("TsReport", String.valueOf(tsReport));
    }
    else if(attribute.equals("tsreportpersession")) {
      return TclUtil.CreatePair("TsReportPerSession", String.valueOf(tsReportPerSession));
    }
    else if(attribute.equals("tsreportpersessionl3rates")) {
      return TclUtil.CreatePair("TsReportPerSessionL3Rates", String.valueOf(tsL3Rates));
    }
    else if(attribute.equals("tsfilemode")) {
      return TclUtil.CreatePair("TsFileMode", (tsOverwrite?FILE_MODES[0]:FILE_MODES[1]));
    }
    else if(attribute.equals("tsreportpermn")) {
      return TclUtil.CreatePair("TsReportPerMn", String.valueOf(tsReportPerMn));
    }
    else if(attribute.equals("startsession")) {
      return TclUtil.CreatePair("StartSession", String.valueOf(startSession));
    }
    else if(attribute.equals("numsessions")) {
      return TclUtil.CreatePair("NumSessions", String.valueOf(numSessions));
    }
    else if(attribute.equals("startmn")) {
      return TclUtil.CreatePair("StartMn", String.valueOf(startMn));
    }
    else if(attribute.equals("nummns")) {
      return TclUtil.CreatePair("NumMns", String.valueOf(numMns));
    }
    else if(attribute.equals("initialintervalperiod")) {
      return TclUtil.CreatePair("InitialIntervalPeriod", String.valueOf(this.initialIntervalPeriod));
    }
    else if(attribute.equals("userealtimeforintervals")) {
      return TclUtil.CreatePair("UseRealTimeForIntervals", String.valueOf(this.useRealTimeForIntervals));
    }
    else if (attribute.equals("visionworksreport") || attribute.equals("intouchoutput")) {
      return TclUtil.CreatePair("VisionWorksReport", String.valueOf(inTouchOutput));
    }
    else if (attribute.equals("visionworksintentoftest")) {
      return TclUtil.CreatePair("VisionWorksIntentOfTest", intentOfTest);
    }
    else if (attribute.equals("visionworkscopy")) {
      return TclUtil.CreatePair("VisionWorksCopy", vwCopy);
    }
    else if(attribute.equals("tscpustats")) {
      return TclUtil.CreatePair("TsCpuStats", cpuTsStats);
    }
    else if(attribute.equals("tscpuprocessstats")) {
      return TclUtil.CreatePair("TsCpuProcessStats", cpuProcessStats);
    }
    else if(attribute.equals("tscpucorestats")) {
      return TclUtil.CreatePair("TsCpuCoreStats", cpuAllCoreStats);
    }

    // Reached only when no branch above returned, so any name not listed is reported as unknown.
    throw TclUtil.UnknownAttribute(tclName, attribute);
  }

  @Override
  public TclAccess getChildHandle(final List<TclJavaObjectRef> refList) throws TclException {
    TclUtil.DisplayTrace(refList);
    final String child = refList.get(0).name.toLowerCase();
    if (child.equals("vwtagsinfo")) {
      return vwTags;
    }
    throw TclUtil.UnknownChild(tclName, child);
  }
}
