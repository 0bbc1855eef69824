/*
 * Turns the parameters reported for a test script into lists of Line records grouped by tab. It
 * writes those lists, or a list of SUT name and IP pairs, to an Apache POI HSSF workbook or to CSV
 * text. parseTestCase asks the script's launcher for a map from tab to NVPair list, and
 * ProcessReports turns it into Lines, putting the test set and test case id only on each tab's
 * first line. The Iterator overloads expect entries of that shape, a tab key mapped to an
 * ArrayList of Line. On the workbook side each tab gets one or more sheets from AddSheet, and on
 * the CSV side each tab gets one table block.
 */
package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import com.minobex.sp.common.SPLogger;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

public final class ParameterConverter
{
  private static final SPLogger LLOG = SPLogger.Instance();
  /**
   * Row index at which AddToWorkbook starts looking for a place to continue on a new sheet; the
   * .xls format allows 65536 rows per sheet.
   */
  private static final int MAX_ROWS_PER_SHEET = 45000;
  private ParameterConverter()
  {
  }

  public static final HashMap parseTestCase(String ts, ScriptInfo scr, String sc)
  {
    HashMap micsMap = null;
    HashMap tabs = new HashMap();

    String testCaseId;
    {
      // For example, name "Foo", type "T", sc "S1" and version "2" give "Foo [T] / S1 ( 2 )",
      // which fills the test case column of each tab's first line.
      testCaseId = scr.getName() + " [" + scr.getType() + "] / " + sc + " ( " + scr.getVersion() + " )";
    }
                
    // A script without a class name yields no parameters, and null is returned.
    if (scr.getClassName() != null)
    {
    	if (scr.getLauncher() == null)
    	{
    		throw new NullPointerException("Launcher is null");
    	}
    	
    	// The result is cast by ProcessReports to a tab name mapped to an ArrayList of NVPair.
    	HashMap p2Map = scr.getLauncher().getReports(scr.getP2Parameters());
    	micsMap = new HashMap(scr.getP2Parameters().size(), (float) 0.60);

		try
		{
			// tabs starts empty for this call, so each tab's first line gets ts and testCaseId.
			ProcessReports(ts, testCaseId, micsMap, p2Map, tabs);
		}
        catch (RuntimeException ex)
		{
        	LLOG.logPS("Exception in ProcessReports for " + testCaseId + ":" + ex);
        	System.out.println("Exception in ProcessReports for " + testCaseId + ":" + ex);
        	// The failure is written to the SP log and to standard output, then thrown again
        	// unchanged.
        	throw ex;
		}
    }     
    return (micsMap);
  }

  public static final String createSuffix(int tsIndex, int tcIndex)
  {
    // For example, createSuffix(2, 5) returns "ts2:tc5".
    return "ts" + tsIndex + ":tc" + tcIndex;
  }

  public static final void AddToWorkbook(Iterator i, HSSFWorkbook wb, String sessionId)
  {
	while(i.hasNext())
	{
	  Map.Entry e = (Map.Entry)i.next();

	  // Each entry starts on a new sheet from AddSheet, with the title, gap and header rows
	  // already written.
	  HSSFSheet sheet = AddSheet(wb, e, sessionId);
	  
	  // Data starts at row 3; rows 0 to 2 are already used by the title, gap and header.
	  int rc = 3;
	  // count numbers the extra sheets; starting it at 1 makes the first one "_2".
	  int count = 1;
	  
	  String loopTsTc = null;
	  
	  ArrayList alist = (ArrayList)e.getValue();
	  int alistSize = alist.size();

	  for (int j = 0; j < alistSize; j++)
	  {
		HSSFRow row = sheet.createRow(rc++);
		
		Line l = (Line)alist.get(j);
		
		// Passing false leaves out the tab column, so the four cells line up with the Test Server,
		// Test Case, Parameter and Value headers.
		l.addToRow(row, false);
		
		// Once row index 45000 has been written, a new sheet starts only when this line's ts+tc
		// differs from the previous line's. ProcessReports fills those fields only on a tab's
		// first line per test case, so the break comes at a test case boundary. The line just
		// written stays on the old sheet.
		if (rc > MAX_ROWS_PER_SHEET)
		{
		  final String tstc = l.ts + l.tc;
		  if (!tstc.equals(loopTsTc))
		  {
		    // Later sheets pass this name as the session id, so the title reads e.g. "…Session:
		    // abc_2"; AddSheet adds a numeric suffix when "CFG-" plus the key is already taken.
		    String sheetName = sessionId + "_" + (++count);
		    LLOG.logPI("PC.addSheet " + sheetName);
		    sheet = AddSheet(wb, e, sheetName);
		    rc = 3;
		  }
		}
		// This is kept below the limit as well, so the first check after crossing it can see the
		// previous line.
		loopTsTc = l.ts + l.tc;
	  }
	  // Only the last sheet made for this entry gets the frozen top row.
	  sheet.createFreezePane((short)0, (short)1);
	}
  }

  private static HSSFSheet AddSheet(HSSFWorkbook wb, Map.Entry e, String sessionId)
  {
	// Each call adds a new font and a new cell style to the workbook.
	HSSFFont titleFont = wb.createFont();
	titleFont.setFontName("Arial");
	titleFont.setBold(true);
	titleFont.setFontHeightInPoints((short)10);

	HSSFCellStyle titleStyle = wb.createCellStyle();
	titleStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
	titleStyle.setAlignment(HorizontalAlignment.GENERAL);
	titleStyle.setIndention((short)0);
	titleStyle.setFont(titleFont);

	// Sheet names are built from the map key; a name already in the workbook gets a numeric suffix.
	String name = "CFG-" + e.getKey().toString();
	// For example, key "MAIN" gives "CFG-MAIN", then "CFG-MAIN_2" and "CFG-MAIN_3" while the
	// earlier names exist, because n is raised before use.
	int n = 1;
	while (wb.getSheet(name) != null)
	{
	  name = "CFG-" + e.getKey().toString() + "_" + (++n);
	}
	HSSFSheet sheet = wb.createSheet(name);
		
	// First row
	short rc = 0;
	short cc = 0;
	
	sheet.setDefaultColumnWidth((short)10);
	// Widths are in 1/256 of a character, so 3840, 7680, 8960 and 5120 give 15, 30, 35 and 20
	// characters.
	sheet.setColumnWidth((short)0, (short)3840);
	sheet.setColumnWidth((short)1, (short)7680);
	sheet.setColumnWidth((short)2, (short)8960);
	sheet.setColumnWidth((short)3, (short)5120);

	HSSFCell cell = sheet.createRow(rc++).createCell(cc);
	cell.setCellValue(new HSSFRichTextString("Test Case Parameters for Test Session: " + sessionId));
	cell.setCellStyle(titleStyle);

	// Skip one line
	sheet.createRow(rc++);

	// Header row
	cc = 0;
	HSSFRow hrow = sheet.createRow(rc++);
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("Test Server"));
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("Test Case"));
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("Parameter"));
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("Value..."));
	
	return sheet;
  }
    
  public static final void AddToCsv(Iterator i, StringBuilder sb, String sessionId)
  {
	String sep = System.getProperty("line.separator");
	
	// One title line comes before all tables; each entry then gets a "Table,CFG-<key>" line and a
	// header line before its data.
	sb.append(sep + "Test Case Parameters for Test Session: " + sessionId + sep);

	while(i.hasNext())
	{
	  Map.Entry e = (Map.Entry)i.next();
	  
	  sb.append(sep + "Table," + "CFG-" + e.getKey().toString() + sep);	  
	  sb.append("Test Server,Test Case, Parameter, Value..." + sep);
		
	  ArrayList alist = (ArrayList)e.getValue();
	  int alistSize = alist.size();
	  
	  for (int j = 0; j < alistSize; j++)
	  {
		Line l = (Line)alist.get(j);
		// Writes ts, tc, name and value; commas in the first three become spaces, and value is
		// added unchanged.
		l.addToRow(sb);
		sb.append(sep);
	  }
	}
  }
  
  public static final void AddToWorkbook(List<NVPair> list, HSSFWorkbook wb, String sessionId)
  {	  	
	HSSFFont titleFont = wb.createFont();
	titleFont.setFontName("Arial");
	titleFont.setBold(true);
	titleFont.setFontHeightInPoints((short)10);

	HSSFCellStyle titleStyle = wb.createCellStyle();
	titleStyle.setVerticalAlignment(VerticalAlignment.BOTTOM);
	titleStyle.setAlignment(HorizontalAlignment.GENERAL);
	titleStyle.setIndention((short)0);
	titleStyle.setFont(titleFont);

	// Unlike AddSheet, no suffix is tried here, so this works only if the workbook has no sheet
	// named "CFG-SUT INFO" yet; POI's createSheet rejects a duplicate name.
	HSSFSheet sheet = wb.createSheet("CFG-" + "SUT INFO");
		
	// First row
	short rc = 0;
	short cc = 0;
	sheet.setDefaultColumnWidth((short)10);
	sheet.setColumnWidth((short)0, (short)3840);
	sheet.setColumnWidth((short)1, (short)7680);
	sheet.setColumnWidth((short)2, (short)8960);
	sheet.setColumnWidth((short)3, (short)5120);

	HSSFCell cell = sheet.createRow(rc++).createCell(cc);
	cell.setCellValue(new HSSFRichTextString("SUTs used in Test Session: " + sessionId));
	cell.setCellStyle(titleStyle);

	// Skip one line
	sheet.createRow(rc++);

	// Header row
	cc = 0;
	HSSFRow hrow = sheet.createRow(rc++);
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("Name"));
	cell = hrow.createCell(cc++);
	cell.setCellStyle(titleStyle);
	cell.setCellValue(new HSSFRichTextString("IP"));
	
	cc = 0;
	int listSize = list.size();
	for (int j = 0; j < listSize; j++)
	{
	  // Each NVPair fills one row, with its name in column 0 and its IP value in column 1.
	  HSSFRow dRow = sheet.createRow(rc++);
	  cc = 0;
	  NVPair l = list.get(j);
	  
	  dRow.createCell(cc++).setCellValue(new HSSFRichTextString(l.name));
	  dRow.createCell(cc++).setCellValue(new HSSFRichTextString(l.value));
	}
	
	// Freezes rows 0 to 2, so the title, gap and header stay in view while scrolling.
	sheet.createFreezePane((short)0, (short)3);
  }
  
  public static final void AddToCsv(List<NVPair> list, StringBuilder sb, String sessionId)
  {
	String sep = System.getProperty("line.separator");
	
	sb.append(sep + "SUTs used in  Test Session: " + sessionId + sep);

	sb.append(sep + "Table," + "CFG-" + "SUT INFO" + sep);	  
	sb.append("Name, IP" + sep);
	
	int listSize = list.size();
	for (int j = 0; j < listSize; j++)
	{
	  NVPair l = list.get(j);
	  String val = l.name;
	  // replace , in name with space char
	  sb.append(val.replace(',', ' ') + ',');
	  // value is written unchanged and followed by a comma, so every data row ends in a comma.
	  sb.append(l.value + ',');
	  sb.append(sep);
	}
  }
    
  //////////////////
  // Helper classes
  /////////////////

  public static class Line
  {
    /**
     * Test set, test case, tab, parameter name and value; from ProcessReports, ts and tc are empty
     * on all but a tab's first line.
     */
    public final String ts;
    public final String tc;
    public final String tab;
    public final String name;
    public final String value;

    Line(String ts, String tc, String tab, String name, String value)
    {
      this.ts = ts;
      this.tc = tc;
      this.tab = tab;
      this.name = name;
      this.value = value;
    }

    public String toString()
    {
      // The first four fields are quoted, and value is not.
      return ("\"" + ts + "\",\"" + tc + "\",\"" + tab + "\",\"" + name + "\"," + value);
    }
        
    public final void addToRow(HSSFRow row)
    {
      // This overload includes the tab column, so it writes five cells.
      addToRow(row, true);
    }
        
    public final void addToRow(HSSFRow row, boolean addTab)
    {
      short cc = 0;
      row.createCell(cc++).setCellValue(new HSSFRichTextString(ts));
      row.createCell(cc++).setCellValue(new HSSFRichTextString(tc));
      if (addTab)
      {
        row.createCell(cc++).setCellValue(new HSSFRichTextString(tab));
      }
      row.createCell(cc++).setCellValue(new HSSFRichTextString(name));
      row.createCell(cc++).setCellValue(new HSSFRichTextString(value));
    }
    
    public final void addToRow(StringBuilder sb)
    {
      String val = ts;
      // replace , with space char
      sb.append(val.replace(',', ' ') + ',');
      val = tc;
      // replace , with space char
      sb.append(val.replace(',', ' ') + ',');
      val = name;
      sb.append(val.replace(',', ' ') + ',');
      sb.append(value);
    }
  }

  // Fills micsMap with the report lines of each tab
  private static String ProcessReports(String ts, String sc, HashMap micsMap, HashMap scrMap, HashMap tabs)
  {
    String warn = null;
 
    // Each key is a tab, and its value must be an ArrayList of NVPair; a null list throws
    // NullPointerException naming the tab.
    Iterator i = scrMap.keySet().iterator();
    while (i.hasNext())
    {
	  String tab = (String)i.next();
	  ArrayList array = (ArrayList)scrMap.get(tab);
	  ArrayList nvarray = new ArrayList();	  
	  if (array == null)
	  {
		throw new NullPointerException("Could not find Tab: " + tab);
	  }
	  for (NVPair p : (ArrayList<NVPair>)array)
	  {
        if (p == null)
        {
          throw new NullPointerException("NVPair is null, previous: " + nvarray.get(nvarray.size() - 1));
        }
        // Only add ts, and sc for the first parameter under a tab.
        if (tabs.put(tab, "") == null)
        {
          // put returns the previous value, so null means this tab has not been seen since
          // parseTestCase created tabs.
          nvarray.add(new Line(ts, sc, tab, p.name, p.value));
        }
        else
        {
          nvarray.add(new Line("", "", tab, p.name, p.value));
        }
      }
      // If micsMap already holds a list for this tab, the new lines are added after it rather than
      // replacing it.
      ArrayList al = (ArrayList)micsMap.get(tab);
      if (al != null)
      {
        al.addAll(nvarray);
      }
      else
      {
        micsMap.put(tab, nvarray);
      }
    }
    return (warn);
  }
}
