/*
 * Draws one week of test sessions as a 7 by 24 grid of hour cells and tracks which cell is
 * selected. refresh rebuilds the cells from the shared session list. It drops other users'
 * sessions unless all users are shown, and expands recurring entries through expandOccurrences. It
 * removes occurrences that start inside the owner's disable period or the global one, then uses
 * overlapsWeek and cellRange to place the rest into cells. paintComponent then draws the grid, the
 * selection and the filled cells. cellAt, the arrow-key actions and selectedSessions all read and
 * change selectedIndex, which is the index into cells.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A swing component that draws one week of scheduled test sessions as a 7 x 24 grid of hour cells.
 * A cell can be selected with the mouse or the arrow keys, and the sessions of the selected cell
 * can be queried. Recurring sessions are expanded into their occurrences around the displayed week.
 */
public final class ScheduleGrid2 extends JComponent
{
	/**
	 * Set by each refresh call; when false, only sessions whose user id equals currentUser are
	 * placed on the grid.
	 */
	private boolean showAllUsers;
  /**
   * Reused by every paint so that getSize fills it in place.
   */
  private Dimension size = new Dimension();

  //  ScheduleGrid2 Fields

  //Map each weekly hour session cell to a grid element
  private final static int CELL_SIZE = 24;
  /**
   * Index is row * 24 + hour; row 0 is the day for which Calendar.DAY_OF_WEEK is 1, as cellRange
   * computes.
   */
  final HourCell cells[] = new HourCell[24*7]; // One for each hour of the week

  /**
   * The panel this grid adds itself to; refresh repaints it once the cells are rebuilt.
   */
  private JPanel parentPanel;

  /**
   * Held by reference, not copied; refresh recomputes weekEnd from its current time, so a caller
   * moving this Calendar is picked up at the next refresh.
   */
  private Calendar weekStart; // Start of the displayed week
  private Calendar weekEnd;     // One week after weekStart

  // These fields implement the 'currently selected' cell
  int selectedIndex = -1; // [0..167]; -1 means nothing selected
  /**
   * Only the up and down actions check this; left, right and mouse selection ignore it.
   */
  boolean locked = false;

  private final String currentUser = AppContext.getLogin().getUserName();

  // Time zone used to place sessions on the grid
  private final TimeZone timeZone = AppContext.getTimeZone();

  /**
   * Every entry is considered on each refresh; nothing here changes the list.
   */
  private final ArrayList<TestScheduleInfo> sessions;
  /**
   * Maps a user id to that user's disable period; the key "DISABLE_ALL_USERS" holds the period
   * that disables everyone.
   */
  private final Map<String, TestScheduleInfo> sessionsByUser;

  /**
   * Twenty-five labels, one for each vertical grid line, so "24" sits on the right edge of the
   * last hour.
   */
  private static String[] hourLabels = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
    "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23",
    "24"};

  //  ScheduleGrid2 Constructors

  public ScheduleGrid2(JPanel parentPanel, Calendar weekStart, ArrayList<TestScheduleInfo> sessions, Map<String, TestScheduleInfo> sessionsByUser)
  {
    this.sessions = sessions;
    this.weekStart = weekStart;
    // Cloned so that moving weekEnd never shifts the caller's weekStart.
    weekEnd = (Calendar)weekStart.clone();
    weekEnd.add(Calendar.WEEK_OF_YEAR, 1);
    parentPanel.add(this);
    this.parentPanel = parentPanel;
    this.sessionsByUser = sessionsByUser;

    // Every slot gets an empty cell up front, so refresh and drawCells never meet a null cell.
    for (int i = 0; i < cells.length; i++) {
      cells[i] = new HourCell();
    }

    try
    {
      AbstractAction upAction = new AbstractAction() {
        @Override
        public final void actionPerformed(ActionEvent event) {
          // Only rows 1 to 6 can move up; for example, index 30 becomes 6, while index 5 stays
          // where it is.
          if (selectedIndex > 23 && (!locked) && selectedIndex >= 0) selectedIndex -= 24;
          repaint();
        }
      };
      AbstractAction downAction = new AbstractAction() {
    		@Override
    		public final void actionPerformed(ActionEvent event) {
          // Indices below 144 can move down by one day, so the largest result is 143 + 24 = 167,
          // the last cell.
          if (selectedIndex < 132 + 12 && (!locked) && selectedIndex >= 0) selectedIndex += 24;
	        repaint();
    		}
      };
      AbstractAction leftAction = new AbstractAction() {
        @Override
        public final void actionPerformed(ActionEvent event) {
          // Only checks that a cell is selected, so moving left from index 24 lands on 23, the
          // last hour of the row above.
          if (selectedIndex >= 0) selectedIndex -= 1;
          repaint();
        }
      };
      AbstractAction rightAction = new AbstractAction() {
        @Override
        public final void actionPerformed(ActionEvent event) {
          if (selectedIndex >= 0) selectedIndex += 1;
          repaint();
        }
      };

      // These bindings fire while this component or a descendant has focus, which is why cellAt
      // requests focus.
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "upAction");
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "downAction");
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "leftAction");
      getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "rightAction");
      getActionMap().put("upAction", upAction);
      getActionMap().put("downAction", downAction);
      getActionMap().put("leftAction", leftAction);
      getActionMap().put("rightAction", rightAction);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  // ScheduleGrid2 Methods

  public final void refresh(boolean showAllUsers)
  {
    // Must be called before the cells hold any sessions; the constructor only creates empty cells.
    this.showAllUsers = showAllUsers;

    // Update the week range
    weekEnd.setTimeInMillis(weekStart.getTimeInMillis());
    // Together with the line above, this keeps weekEnd exactly one week after weekStart even if
    // weekStart was moved since the last call.
    weekEnd.add(Calendar.WEEK_OF_YEAR, 1);

    // Each cell is reset to its defaults so sessions from an earlier refresh or a different week
    // never carry over.
    for (HourCell cell : this.cells)
    {
      cell.sessions.clear();
      cell.color = Color.cyan;
      cell.html = new StringBuilder("<html>");
      cell.active = false;
      cell.allDisabled = false;
    }

    // Null when no global disable period exists; every use below is guarded for that case.
    TestScheduleInfo disableAllForAllUsers = this.sessionsByUser.get("DISABLE_ALL_USERS"); // may be null

    TestScheduleInfo tmpEntry;
    for(TestScheduleInfo entry : this.sessions)
    {
      // Skips entries owned by other users unless showAllUsers was passed as true.
      if (!this.showAllUsers && !this.currentUser.equals(entry.getUserId())) {
        continue;
      }

      ArrayList<TestScheduleInfo> occurrances = null;
      // A recurring entry is replaced by one copy per date in the two-week window around
      // weekStart.
      if (entry.getRecurring())
      {
        occurrances = expandOccurrences(entry);
      }
      // Non-recurring entries, for which expandOccurrences is not called, are handled as a single
      // occurrence.
      if (occurrances == null)
      {
        occurrances = new ArrayList<>();
        occurrances.add(entry);
      }

      // Remove occurrances starting within the owner's disable period
      tmpEntry = this.sessionsByUser.get(entry.getUserId());
      // Walks backwards so that removing index i does not shift the elements still to be checked.
      if (tmpEntry != null)
      {
        for(int i = occurrances.size()-1; i >= 0; --i)
        {
          TestScheduleInfo occ = occurrances.get(i);
          // An occurrence is dropped when its start lies in the half-open range from the disable
          // start to the disable end; a start equal to the disable end is kept.
          if (tmpEntry.getStartTime()<= occ.getStartTime() && tmpEntry.getEndTime() > occ.getStartTime())
          {
            occurrances.remove(i);
          }
        }
      }

      // Remove schedules overlapping disable all
      if (disableAllForAllUsers != null)
      {
        // Same half-open test as above, applied to the global disable period for every user's
        // occurrences.
        for(int i = occurrances.size()-1; i >= 0; --i)
        {
          TestScheduleInfo occ = occurrances.get(i);
          if (disableAllForAllUsers.getStartTime()<= occ.getStartTime() && disableAllForAllUsers.getEndTime() > occ.getStartTime())
          {
            occurrances.remove(i);
          }
        }
      }

      for (TestScheduleInfo occ : occurrances)
      {
        // Only the occurrence's times decide the cells; the cell stores the entry itself rather
        // than the expanded copy.
        if (overlapsWeek(occ))
        {
          HourRange range = cellRange(occ);
          for (int i = range.start; i < range.end; i++)
          {
            cells[i].addSession(entry, false);
          }
        }
      }
    }
    // The current user's own disable period is added after all regular sessions, so it sets active
    // last on each of its cells and paints them orange.
    tmpEntry = this.sessionsByUser.get(currentUser);
    if (tmpEntry != null)
    {
      if (overlapsWeek(tmpEntry))
      {
        HourRange range = cellRange(tmpEntry);
        for(int i = range.start; i < range.end; i++)
        {
          cells[i].addSession(tmpEntry, true);
        }
      }
    }
    // Added last, so its cells end up active with allDisabled set, and they paint magenta.
    if (disableAllForAllUsers != null) // Handle Disable All
    {
      if (overlapsWeek(disableAllForAllUsers))
      {
        HourRange range = cellRange(disableAllForAllUsers);
        for(int i = range.start; i < range.end; i++)
        {
          cells[i].addSession(disableAllForAllUsers, true);
        }
      }
    }

    this.parentPanel.repaint();
  }

  /**
   * Maps a mouse point to a cell index and selects it. The grid starts at x 20 and y 48, and both
   * coordinates are clamped into the grid, so a click outside it still selects the nearest edge
   * cell. For example, point (70, 100) gives x 50, col 2, y 52, row 2 and index 50.
   */
  final int cellAt(Point point)
  {
    int x = point.x - 20;
    if (x < 0) x = 0;
    else if (x >= 24*CELL_SIZE) x = 24*CELL_SIZE - 1;

    int col = (x / CELL_SIZE);

    int y = point.y - 2*CELL_SIZE;
    if (y < 0) y = 0;
    else if (y >= 7*CELL_SIZE) y = 7*CELL_SIZE - 1;

    int row = (y / CELL_SIZE);


		// Because of the clamping above, col is always 0..23 and row 0..6, so this test always
		// passes.
		if(!(col < 0 || col >= 24 || row < 0 || row*24+col >= cells.length))
    {
      selectedIndex = row*24 + col;
    }
    repaint();

    // Focus is taken so that the arrow-key bindings become active after a click.
    setFocusable(true);
    requestFocus();
		requestFocus(true);
    requestFocusInWindow();

    return selectedIndex;
  }

  /**
   * Returns the live list of the selected cell, not a copy, or null when nothing is selected or
   * the index lies past the last cell.
   */
  final ArrayList<TestScheduleInfo> selectedSessions()
  {
	  if ((selectedIndex < 0) || (selectedIndex >= cells.length)) {
      return null;
    }

    return cells[selectedIndex].sessions;
  }

  @Override
  public final void paintComponent(Graphics g0)
  {
    // The grid origin is W = 20 and H = 48; cellAt and drawCells use the same offsets as literals,
    // so all three must change together.
    Graphics2D g = (Graphics2D) g0;

    getSize(size); // uses existing object instead of new
    final int W = 20;
	  final int H = 48;
    g.setColor(new Color(120, 137, 157));
    // The frame and the background leave 3 * CELL_SIZE + 12 = 84 pixels free on the right.
    g.drawLine(0, 0, size.width-CELL_SIZE*3 - 12, 0);
    g.drawLine(0, size.height-10, size.width-CELL_SIZE*3 - 12, size.height-10);
    g.drawLine(size.width-CELL_SIZE*3 - 12, 0, size.width-CELL_SIZE*3 - 12, size.height - 10);
    
    g.setColor(new Color(184, 207, 229));
    g.fillRect(0, 1, size.width-CELL_SIZE*3 - 12, size.height-11);
    
    // draw the boxes
    g.setColor(Color.white);
    g.fillRect(W, H, CELL_SIZE*24, CELL_SIZE*7);   
    g.setColor(Color.black);
    // Draws eight horizontal lines for seven rows and, below, 25 vertical lines for 24 columns.
    for (int i = 0, y = H; i < 8; ++i) {
      g.drawLine(W, y, W+24*CELL_SIZE, y);
      y += CELL_SIZE;
    }
    for (int i = 0, x = W; i < 25; ++i) {
      g.drawLine(x, H, x, H+7*CELL_SIZE);
      x += CELL_SIZE;
    }
    
    // The yellow fill is drawn before drawCells, so a cell holding sessions covers it; the outline
    // further down is drawn after, so it stays visible.
    if (selectedIndex >= 0)
    {     
	    int row=selectedIndex/24;
	    int col=selectedIndex%24;
    	int x = W+col*CELL_SIZE; 
	    int y = H+row*CELL_SIZE;
      g.setColor(Color.yellow);
      g.fillRect(x, y, CELL_SIZE, CELL_SIZE);
      g.setColor(Color.black);
    }

    drawHourLabels(g);
    drawCells(g);

    // draws the outer edge
    if (selectedIndex >= 0)
    {
	    int row=selectedIndex/24;
	    int col=selectedIndex%24;
    	int x = W+col*CELL_SIZE; 
	    int y = H+row*CELL_SIZE;
	    if (hasFocus()) {
		    g.setColor(Color.blue);
      } else {
		    g.setColor(Color.blue.darker());
      }
      g.drawRect(x, y, CELL_SIZE, CELL_SIZE);
      g.drawRect(x-1, y-1, CELL_SIZE+2, CELL_SIZE+2);
    }

    // The header shows the start of the selected hour, weekStart plus selectedIndex hours; with no
    // selection it shows the hour before weekStart.
    Calendar cal = (Calendar) weekStart.clone();
    cal.add(Calendar.HOUR, selectedIndex);
    g.setFont(new Font("SansSerif", Font.PLAIN, 12));
    g.drawString(String.format("%1$ta %1$tb %1$td %1$tY %1$tH:%1$tM", cal), W, 15);
  }

  private static void drawHourLabels(Graphics2D g)
  {
    g.setFont(new Font("SansSerif", Font.PLAIN, 12));
    g.setColor(Color.black);
    int x = 20;
    for (String HOUR_LABEL : hourLabels)
    {
      // Each label starts 5 pixels left of its line, with its baseline at 43, just above the grid
      // top at 48.
      g.drawString(HOUR_LABEL, x - 5, 43); // offsets place each label above its grid line
      x += 24;
    }
  }

  private void drawCells(Graphics2D g)
  {
    int row = 0;
    int col = 0;
    for(HourCell cell : cells)
    {
      // col is read and then incremented, so x uses the current column; the wrap below moves to
      // the next row after hour 23.
      int x = 20 + (col++ * CELL_SIZE); // top left edge of the cell
      int y = 48 + (row * CELL_SIZE);
      if(cell.sessions.size() > 0)
      {
		    int w = CELL_SIZE, h = CELL_SIZE;
		    int colorX = x, colorY = y;
        Graphics2D g2 = g;
        // A cell counts as active when the last session added to it was active, so a disable
        // period added after regular sessions decides the colour.
        if (cell.active)
        {
          if (cell.allDisabled) {
		        g2.setColor(Color.MAGENTA);
          } else {
		        g2.setColor(Color.ORANGE);
          }
        } else {
				  g2.setColor(cell.color);
        }
        g2.fillRect(colorX, colorY, w, h);
        g2.setColor(Color.BLACK);
		    // draw little box
        g2.drawLine(colorX, colorY, colorX + w, colorY);
        g2.drawLine(colorX, colorY + h, colorX + w, colorY + h);
        g2.drawLine(colorX, colorY, colorX, colorY + h);
        g2.drawLine(colorX + w, colorY, colorX + w, colorY + h);

        // Active cells get no count; other cells show how many sessions they hold.
        if (!cell.active) {
          g2.setFont(new Font("Dialog", Font.BOLD, 12));
          g2.drawString(String.valueOf(cell.sessions.size()), colorX + 2, colorY + 18);
        }
      }

      // advance to next hour slot
      if(col >= 24)
      {
        col = 0;
        row++;
      }
    }
  }

  /**
   * Treats an occurrence as touching the week when its start lies in the half-open week range, its
   * end lies in the range that excludes weekStart, or it spans the whole week. For example, an
   * occurrence ending exactly at weekStart fails all three tests.
   */
  public final boolean overlapsWeek(TestScheduleInfo occ)
  {
    boolean result;

    Calendar entryBegin = Calendar.getInstance(timeZone);
    Calendar entryEnd = Calendar.getInstance(timeZone);
    entryBegin.setTimeInMillis(occ.getStartTime());
    entryEnd.setTimeInMillis(occ.getEndTime());

    // Is the beginning in the week range ([start,end))?
    result = entryBegin.compareTo(weekStart) >= 0 && entryBegin.compareTo(weekEnd) < 0;

    // Or, is the end in the week range ((start,end])?
    result = result || (entryEnd.compareTo(weekStart) > 0 && entryEnd.compareTo(weekEnd) <= 0);

    // Or, does it span the whole week range?
    result = result || (entryBegin.compareTo(weekStart) < 0 && entryEnd.compareTo(weekEnd) > 0);

    // A recurring entry that is not limiting always counts as overlapping, whatever its own times
    // are.
    if (!result) {
      // Does the schedule occur forever?
      result = occ.getRecurring() && !occ.isLimiting();
    }

    return result;
  }


  // Expands a recurring entry into its occurrences from one week before to one week after weekStart
  private ArrayList<TestScheduleInfo> expandOccurrences(TestScheduleInfo occ)
  {
    ArrayList<TestScheduleInfo> occurrances = new ArrayList<>();
    if (occ.getRecurring())
    {
      long from = weekStart.getTimeInMillis();
      long until = from;

      // 604800000 ms is 7 * 24 * 3600 * 1000, one week, so the window runs from one week before
      // weekStart to one week after it.
      from -= 604800000; // 1 week earlier in ms
      until += 604800000; // 1 week later in ms
      ArrayList<Long> dates = occ.getRecurringTimesForRange(from, until, timeZone);
      for(int i = 0; i < dates.size(); ++i)
      {
        TestScheduleInfo s = new TestScheduleInfo();
        s.copyFrom(occ);
        // Each copy gets one computed date as its start time; everything else comes from copyFrom.
        s.setStartTime(dates.get(i));
        occurrances.add(s);
      }
    }
    else
    {
      // refresh treats null as "use the entry itself".
      occurrances = null;
    }

    return occurrances;
  }

  /**
   * Computes the half-open cell range [start, end) that a session covers in the displayed week,
   * clamped to 0..168. An empty range has end equal to start.
   */
  private HourRange cellRange(TestScheduleInfo occ)
  {
    HourRange range = new HourRange();
    Calendar beginCal = Calendar.getInstance(timeZone);
    beginCal.setTimeInMillis(occ.getStartTime());

    // 168 marks a start at or after weekEnd; the range then stays empty because end can only
    // become 168.
    range.start = 24*7; // means ignore (skip caller + ignore draw/loop)
    if (beginCal.compareTo(weekStart) >= 0 && beginCal.compareTo(weekEnd) < 0) {
      // Calendar.DAY_OF_WEEK is 1 for Sunday, so for example a Tuesday 14:xx start gives (3 - 1) *
      // 24 + 14 = 62.
      range.start = (beginCal.get(Calendar.DAY_OF_WEEK)-1) * 24 + beginCal.get(Calendar.HOUR_OF_DAY);
    } else if (beginCal.before(weekStart)) {
      // -1 marks a start before the week; it becomes 0 below once the end is known to fall after
      // weekStart.
      range.start = -1;  // means start at 0, don't skip (skip caller + draw/loop 0..X)
    }

    beginCal.setTimeInMillis(occ.getEndTime());
    range.end = range.start; // if still out of range, range end == range.start so 0 + no loop/draw
    // An end at or before weekStart leaves end equal to start, so the caller's loop draws nothing.
    if (beginCal.after(weekStart)) {
      // Calendar.equals also compares the calendar's settings, not only the instant.
      if (beginCal.equals(weekEnd)) {
        range.end = 24*7;  // to end of the week
      }
      if (range.start < 0) {
        range.start = 0;
      }
      if (beginCal.after(weekEnd)) {
        range.end = 24*7;
      } else if (beginCal.compareTo(weekStart) >= 0 && beginCal.compareTo(weekEnd) < 0) {
        // This Calendar uses the default time zone, not timeZone, and holds the time one week
        // before the end.
        Calendar beginCalTest = Calendar.getInstance();
        beginCalTest.setTimeInMillis(beginCal.getTimeInMillis() - 7*24* 60*60*1000);
        // Only for sessions that started before the week: when the DST offset differs between the
        // end and one week earlier, the end is shifted by one hour (3600000 ms) against that
        // change before its cell is taken.
        if (beginCal.get(Calendar.DST_OFFSET) == 3600000 && beginCalTest.get(Calendar.DST_OFFSET) == 0 && range.start == 0) {
          beginCal.setTimeInMillis(beginCal.getTimeInMillis() - 60*60*1000);
        } else if (beginCal.get(Calendar.DST_OFFSET) == 0 && beginCalTest.get(Calendar.DST_OFFSET) == 3600000 && range.start == 0) {          
          beginCal.setTimeInMillis(beginCal.getTimeInMillis() + 60*60*1000);
        }
        // The +1 makes the hour holding the end inclusive. For example, a Tuesday 14:00 to 15:00
        // session gives start 62 and end 63 + 1 = 64, which fills cells 62 and 63.
        range.end = (beginCal.get(Calendar.DAY_OF_WEEK)-1) * 24 + beginCal.get(Calendar.HOUR_OF_DAY) + 1;
      }
    }
    return range;
  }

  /// @brief Holds the sessions falling into one hour of the week.
  ///        Hour 0 has data in cells[0], 8 has 8, 23 has 23. Add 24 each day. Up to [0..167]
  ///        @note A session longer than one hour is added to every cell it covers
  final class HourCell
  {
    /**
     * Accumulates one tooltip line per added session; tooltipHtml closes the tag.
     */
    StringBuilder html = new StringBuilder("<html>");
    /**
     * Stays cyan only while every session added since the last reset belongs to currentUser.
     */
    Color color = Color.cyan;
    final ArrayList<TestScheduleInfo> sessions = new ArrayList<>();
    boolean active = false;
    /**
     * Once set, it stays set until refresh resets the cell, so later lines in the same cell read
     * as all-tests-disabled.
     */
    boolean allDisabled = false;

    private HourCell() {}

    /**
     * Records a session in this cell and updates the flags, the colour and the tooltip line.
     * refresh passes true only for disable periods.
     */
    final void addSession(TestScheduleInfo s, boolean activeSchedule)
    {
			final String sowner = s.getUserId();
      sessions.add(s);
      active = activeSchedule;
      String owner = sowner;
	    // The global disable entry is shown under the owner name "Super User", which also marks
	    // the cell light grey unless currentUser has that exact name.
	    if ("DISABLE_ALL_USERS".equals(owner)) {
        allDisabled = true;
        owner = "Super User";
      }
	    if (!currentUser.equals(owner)) {
        color = Color.lightGray;
      }
      html.append(owner + ": ");
	    // A session with a rii shows its name; an active entry without one is a disable period;
	    // any other entry without one is reported as deleted.
	    if (s.getRii() != null) {
		    html.append(s.getRii().getName() + "<br>");
      } else if (active) {
        if (allDisabled) {
          html.append("All Tests Temporarily Disabled<br>");
        } else {
          html.append("Tests Temporarily Disabled<br>");
        }
      } else {
        html.append("TEST SESSION DELETED<br>");
      }
    }

    final String tooltipHtml() {
      // Null for an empty cell, so no tooltip text is produced for it.
      if (sessions.size() > 0) {
        return html.toString() + "</html>";
      } else {
        return null;
      }
    }

  }  // End Class HourCell

  /// @brief Range of hour cell indices [start,end) covered by a session
  final class HourRange
  {
    /**
     * Filled in only by cellRange; the caller loops from start up to, but not including, end.
     */
    public int start = 0;
    public int end = 0;

    private HourRange() {}
  }
}
