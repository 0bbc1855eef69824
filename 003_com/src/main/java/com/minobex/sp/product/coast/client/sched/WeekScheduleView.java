/*
 * Draws a seven-day by 24-hour grid of one resource's reservations as a Swing component, prints
 * it, and maps a point back to a date and hour. loadEntries keeps the reservations for the
 * resource and week, clips those crossing the week edges into copies, and gives overlapping shared
 * entries the top or bottom half of a row before repainting. paintComponent hands off to
 * paintGrid, which derives all cell geometry from size, draws the grid, then labels and entries.
 * The geometry paintGrid stores in hourWidth, cellHeight, hourX and dayY is what timeAt reads, so
 * timeAt only finds cells after a paint. SchedulePrinter prints through paintGrid, scaled down to
 * fit the page.
 */
package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Displays a graphical week view of schedule entries.
 */

public final class WeekScheduleView extends JComponent
{
    /**
     * Device name a reservation must match to be shown; loadEntries sets it from its probe
     * argument.
     */
    String resourceId;
    /**
     * All layout in paintGrid is derived from this size, so it must be set before the first paint.
     */
    Dimension size;
    JPanel panel;
    Vector<ReservationInfo> items;
    Calendar cal;
    /**
     * Used both for the row label dates and for turning entry start times into weekday and hour,
     * so the two agree.
     */
    private final TimeZone tz = AppContext.getTimeZone();

    /**
     * Rebuilt on every loadEntries call; clipped reservations are held as new ReservationInfo
     * objects filled by copyFrom, not the objects in items.
     */
    private Vector<Entry> entries = new Vector<Entry>(); // list of entries

    /**
     * Recomputed on every paintGrid and read afterwards by timeAt.
     */
    private int cellHeight;
    private int hourWidth;

    /**
     * Indexed by row from Sunday, while paintLabels pairs them with consecutive dates from the
     * week start, so the names match the dates only when that start is a Sunday.
     */
    private static String[] dayNames =
    {
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday",
    };

    /**
     * Twenty-five labels, one per vertical grid line, so both midnight edges of the 24 hour
     * columns get a label.
     */
    private static String[] hourLabels =
    {
        "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
        "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
    };
    /**
     * Cell origins as laid out by paintGrid, before the drawing shift of +25 horizontally and -40
     * vertically; timeAt hit-tests against these.
     */
    private int[] hourX = new int[24];
    private int[] dayY = new int[7];

    /**
     * month is one-based, unlike Calendar.MONTH.
     */
    int day, month, year; // first week day

    /**
     * Load the entries of the given resource for the week starting at cal.
     */
    public final void loadEntries(Vector<ReservationInfo> scheds, Calendar cal, String probe)
    {
        // Parameters for schedule display
        this.items = scheds;
        this.cal = cal;
        this.resourceId = probe;
        // One is added here and subtracted again wherever a Calendar is rebuilt from these fields.
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.year = cal.get(Calendar.YEAR);

        entries.removeAllElements();

        // Create intermediate list of entries
        long week_start = cal.getTimeInMillis();
        // Seven days is 604,800,000 ms, which still fits int arithmetic before widening to long.
        long week_end = cal.getTimeInMillis() + (7*24*3600000);

        for (int i = 0; i < items.size(); i++)
        {
            ReservationInfo s = items.elementAt(i);
            // overlapsWeek accepts only reservations that start or end inside the week, so one
            // starting before the week ends inside it and one ending after it starts inside it;
            // the two branches below cover both crossings.
            if (overlapsWeek(s, resourceId, cal))
            {
                // Truncate the schedules at the beginning and end of week
                if (s.getStartTime() < cal.getTimeInMillis())
                {
                    ReservationInfo s2 = new ReservationInfo();
                    s2.copyFrom(s);
                    // Durations are whole hours, truncated; an entry ending 5.5 hours after the
                    // week start becomes 5 hours from the week start.
                    long duration = (s.getEndTime() - week_start) / 3600000;
                    s2.setDuration((int) duration);
                    s2.setStartTime(cal.getTimeInMillis());
                    s = s2;
                }
                else if (s.getEndTime() > week_end)
                {
                    ReservationInfo s2 = new ReservationInfo();
                    s2.copyFrom(s);
                    // A reservation starting 4 hours before week_end is cut to 4 hours, ending at
                    // the close of the last row.
                    s2.setDuration((int) ((week_end - s.getStartTime()) / 3600000));
                    s = s2;
                }
                // The constructor ignores this argument and always leaves half unset at -1.
                Entry e = new Entry(s, -1);
                entries.addElement(e);
            }
        }

        // Organize entries
        for (int i = 0; i < entries.size(); i++)
        {
            Entry e0 = entries.elementAt(i);
            // An entry no earlier entry overlapped takes the top half.
            if (e0.half == -1)
            {
                e0.half = 0;
            }
            // Only later entries are compared, so each pair is checked once, from the earlier
            // entry's side.
            for (int j = i + 1; j < entries.size(); j++)
            {
                boolean overlap;
                Entry e = entries.elementAt(j);
                ReservationInfo s = e.item;
                ReservationInfo s0 = e0.item;
                if (s.getDeviceName().equals(s0.getDeviceName()))
                {
                    long start = s0.getStartTime();
                    // Overlap means the later entry starts within the earlier one's hour span: A
                    // at 8:00 for 2 hours and B at 9:00 put B in the bottom half, but B at 10:00
                    // does not overlap.
                    long end = start + (s0.getDuration() * 3600000);

                    long t = s.getStartTime();
                    overlap = t >= start && t < end;
                } else {
                    overlap = false;
                }
                if (overlap)
                {
                    // A later outer pass may reassign this entry again, so the last assignment
                    // wins.
                    if (e0.half == 0)
                    {
                        e.half = 1;
                    }
                    else
                    {
                        e.half = 0;
                    }
                }
            }
        }

        // Paint entries
        panel.repaint();
    }

    /**
     * Pairs a possibly clipped reservation with its half slot, 0 for the top of the day row and 1
     * for the bottom; only non-dedicated reservations use it.
     */
    final class Entry
    {
        ReservationInfo item;
        int half;
        Entry(ReservationInfo s, int half)
        {
            this.item = s;
            this.half = -1; // -1=unset, 0=first,1=second half
        }
    }

    @Override
    public final void paintComponent(Graphics g)
    {
        paintGrid(g);
    }

    /**
     * With size 900x400, labels take 100 px left and 100 px top, rows are (400-100)/8 = 37 px and
     * hour columns (900-100)/30 = 26 px, so the 24 columns end at x 724 and the 7 rows at y 359.
     */
    private void paintGrid(Graphics g)
    {
        // Label column width
        int labelWidth = size.width / 9;

        // Set Time Label Height
        int x1, y1, x2, y2;
        int labelHeight = size.height / 4;

        // Recalculate row sizes
        cellHeight = (size.height - labelHeight) / 8;
        this.hourWidth = (size.width - labelWidth) / 30;

        x1 = labelWidth;
        y1 = labelHeight;
        x2 = labelWidth;
        y2 = labelHeight;

        // Update the row positions
        for (int i = 0; i < 24; i++)
        {
            hourX[i] = x2;
            x2 += hourWidth;
        }
        for (int i = 0; i < 7; i++)
        {
            dayY[i] = y2;
            y2 += cellHeight;
        }

        // Paint background (labels + table area)
        g.setColor(Color.white);
        // Every later drawing step is shifted by the same +25 and -40, so background, lines,
        // labels and blocks line up.
        g.fillRect(labelWidth + 25, labelHeight - 40, x2 - x1, y2 - y1);

        // Draw grid
        g.setColor(Color.black);

        x1 = labelWidth;
        y1 = labelHeight;
        
        // Eight horizontal lines bound seven rows; 25 vertical lines bound 24 columns.
        for (int i = 0; i < 8; i++)
        {
            g.drawLine(x1 + 25, y1 - 40, x2 + 25, y1 - 40);
            y1 += cellHeight;
        }
        for (int i = 0; i < 25; i++)
        {
            g.drawLine(x1 + 25, labelHeight - 40, x1 + 25, y2 - 40);
            x1 += hourWidth;
        }

        // Draw labels
        paintLabels((Graphics2D) g, labelWidth, labelHeight, hourWidth, cellHeight);

        // Paint entries
        paintEntries((Graphics2D) g, labelWidth, labelHeight, hourWidth, cellHeight);
    }

    public final String getWeekTitle()
    {
        return new String("  Week of " + month + "/" + day + "/" + year);
    }

    private void paintLabels(Graphics2D g2, int labelWidth, int labelHeight, int hourWidth, int cellHeight)
    {
        Font f = new Font("SansSerif", Font.PLAIN, 12);
        g2.setFont(f);
        g2.setColor(Color.black);

        // Paint column labels
        int y = labelHeight * 9 / 10;
        int x = labelWidth;

        // Each hour label sits 5 px left of its grid line, which is drawn at +25, with its
        // baseline at 90% of labelHeight less the 40 px shift.
        for (int i = 0; i < 25; i++)
        {
            g2.drawString(hourLabels[i], x + 20, y - 40);
            x += hourWidth;
        }

        // Paint row labels
        int x1 = labelWidth / 4;
        int y1 = labelHeight;

        // Only the date fields are set; day and month are read back, and add rolls over month
        // ends, taking the 31st to the 1st of the next month.
        Calendar c1 = Calendar.getInstance(tz);
        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.MONTH, month - 1);
        c1.set(Calendar.DAY_OF_MONTH, day);

        g2.setFont(new Font("Dialog", Font.PLAIN, 12));

        for (int i = 0; i < 7; i++)
        {
            int d = c1.get(Calendar.DAY_OF_MONTH);
            int m = c1.get(Calendar.MONTH) + 1;

            // The baseline sits three quarters of the way down each row after the shift.
            g2.drawString(dayNames[i] + " " + m + "/" + d, x1, y1 - 40 + (cellHeight / 4 * 3));
            y1 += cellHeight;
            c1.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void paintEntries(Graphics2D g2, int labelWidth, int labelHeight, int hourWidth, int cellHeight)
    {
        // Paint schedule entries
        String thisUserName = AppContext.getCurrentUser().getName();
        Color fc = Color.blue;
        Calendar c1 = Calendar.getInstance(tz);
        for (int i = 0; i < entries.size(); i++)
        {
            Entry e = entries.elementAt(i);
            ReservationInfo s = e.item;
            // Only the hour is read, so an entry starting at 9:30 is drawn from the 9:00 column.
            c1.setTimeInMillis(s.getStartTime());
            int dow = c1.get(Calendar.DAY_OF_WEEK);
            int tod = c1.get(Calendar.HOUR_OF_DAY);
            int len = s.getDuration();

            Color color = Color.lightGray;
            // Cyan marks the current user's reservations but only for dedicated blocks; shared
            // ones are always drawn gray.
            if (s.getUserId().equals(thisUserName))
            {
                color = Color.cyan;
            }
            // Entries running past midnight are split by day: Tuesday 22:00 for 5 hours draws 2
            // hours at the end of the Tuesday row and 3 at the start of Wednesday.
            boolean done = false;
            while (!done)
            {
                int len2;
                if ((tod + len) > 24)
                {
                    len2 = 24 - tod;
                }
                else
                {
                    len2 = len;
                    done = true;
                }
                // These equal hourX[tod] and dayY[dow - 1]; DAY_OF_WEEK runs from 1 for Sunday to
                // 7 for Saturday, giving rows 0 to 6.
                int startX = labelWidth + tod * hourWidth;
                int startY = labelHeight + (dow - 1) * cellHeight;
                // Dedicated reservations fill the whole row height; others take the half chosen in
                // loadEntries.
                if (s.getDedicated())
                {
                    // Paint the full cell height, start time
                    paintBlock(g2, startX + 25, startY - 40, hourWidth * len2, cellHeight, s.getUserIdCropped(len2), color);
                }
                else
                {
                    // Paint first or second half, start time
                    if (e.half == 0)
                    {
                        paintBlock(g2, startX + 25, startY - 40, hourWidth * len2, cellHeight / 2, s.getUserIdCropped(len2), Color.GRAY);
                    }
                    else
                    {
                        paintBlock(g2, startX + 25, startY - 40 + (cellHeight / 2), hourWidth * len2, cellHeight / 2, s.getUserIdCropped(len2), Color.GRAY);
                    }
                }
                if (!done)
                {
                    dow++;
                    tod = 0;
                    len -= len2;
                    // A segment falling after Saturday is dropped rather than wrapping to Sunday.
                    if (dow == 8)
                    {
                        done = true;
                    }
                }
            }
        }
    }

    /**
     * Fills the block, outlines its four edges in black, then writes the label in bold 2 px in
     * from the left with its baseline three quarters down.
     */
    private static void paintBlock(Graphics2D g2, int x1, int y1, int dx, int dy, String label, Color color)
    {
        // Paint schedule entry into a pre-determined cell
        g2.setColor(color);
        g2.fillRect(x1, y1, dx, dy);
        g2.setColor(Color.BLACK);
        g2.drawLine(x1, y1, x1 + dx, y1);
        g2.drawLine(x1, y1 + dy, x1 + dx, y1 + dy);
        g2.drawLine(x1, y1, x1, y1 + dy);
        g2.drawLine(x1 + dx, y1, x1 + dx, y1 + dy);
        g2.setFont(new Font("Dialog", Font.BOLD, 12));
        g2.drawString(label, x1 + 2, y1 + (dy * 3 / 4));
    }

    /**
     * Only page 0 is printed; a cancelled dialog prints nothing, and printer failures are only
     * written to standard output.
     */
    public final void printSchedule()
    {
        PrinterJob pj;
        pj = PrinterJob.getPrinterJob();
        pj.setPrintable(new SchedulePrinter(panel));

        if (pj.printDialog())
        {
            try
            {
                pj.print();
            }
            catch (PrinterException e1)
            {
                System.out.println("Printer Error: " + e1.getMessage());
            }
        }
    }

    /**
     * After the device name matches, the reservation counts when its start or its end lies in the
     * half-open week from start to start plus seven days; one starting before and ending after the
     * week matches neither test.
     */
    public static boolean overlapsWeek(ReservationInfo res, String resourceId, Calendar cal)
    {
        boolean b = false;
        if (res.getDeviceName().equals(resourceId))
        {
            long start1 = res.getStartTime();
            long end1 = res.getEndTime();
            long start2 = cal.getTimeInMillis();
            long end2 = start2 + (7*24*3600000);
            b = (start1 >= start2 && start1 < end2) ||
                (end1 >= start2 && end1 < end2);
        }
        return b;
    }

    /**
     * On a hit, cal is set to the cell's date and hour with minutes, seconds and milliseconds
     * zeroed, and true is returned; otherwise cal is untouched. Before any paint the widths are 0,
     * so nothing matches.
     */
    public final boolean timeAt(int x, int y, Calendar cal)
    {
        boolean row_found = false;
        boolean col_found = false;
        int row = 0;
        int col = 0;
        // This scan sets row_found once x lies in an hour column, leaving col at that hour; with
        // columns from x=100 every 26 px, x=150 gives col 1.
        while (!row_found && col != 24)
        {
            if (x >= hourX[col] && x < (hourX[col] + hourWidth))
            {
                row_found = true;
            }
            else
            {
                col++;
            }
        }
        // Runs only after an hour hit and sets col_found once y lies in a day row; with rows from
        // y=100 every 37 px, y=180 gives row 2.
        while (row_found && !col_found && row != 7)
        {
            if (y >= dayY[row] && y < (dayY[row] + cellHeight))
            {
                col_found = true;
            }
            else
            {
                row++;
            }
        }
        if (col_found && row_found)
        {
            // In the scheduling area
            // Determine date and time [0-23] from row/col
            cal.set(Calendar.YEAR, this.year);
            cal.set(Calendar.MONTH, this.month - 1);
            // day + row may pass the month end; a lenient Calendar, the default, rolls it into the
            // next month.
            cal.set(Calendar.DAY_OF_MONTH, this.day + row);
            cal.set(Calendar.HOUR_OF_DAY, col);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return true;
        }
        return false;
    }

    final class SchedulePrinter implements Printable
    {
        private JPanel panel;
        private WeekScheduleView owner = WeekScheduleView.this;
        
        public SchedulePrinter(JPanel p)
        {
            panel = p;
        }
        
        @Override
        public final int print(Graphics g, PageFormat pf, int pageIndex)
        {
            int result;
            Graphics2D g2;
            
            if (pageIndex != 0)
            {
                result = NO_SUCH_PAGE;
            }
            else
            {
                g2 = (Graphics2D) g;
                // Moves the origin into the printable area so the grid starts inside the margins.
                g2.translate(pf.getImageableX(), pf.getImageableY());
               
                // Calculate scale factor
                double sf = 1.0;
                
                double aw = pf.getImageableWidth();
                double ah = pf.getImageableHeight();
                double pw = panel.getWidth();
                double ph = panel.getHeight();
                
                // The height check keeps the smaller of the two factors, so the panel fits both
                // ways.
                if (pw > aw)
                {
                    sf = aw / pw;
                }
                if (ph > ah)
                {
                    sf = Math.min(sf, ah / ph);
                }
                // Calculate scale factor to print
                sf = Math.min(sf, 1.0);
                // The factor never exceeds 1, so a small panel prints at screen size, while a 900
                // px wide panel on a 468-unit imageable width prints at 0.52.
                if (sf != 1.0)
                {
                    g2.scale(sf, sf);
                }
                
                // Layout still comes from the size field, while the scale came from the panel's
                // width and height.
                owner.paintGrid(g2); // delegate
                
                // Let the caller know we printed a page
                result = PAGE_EXISTS;
            }

            return result;
        }
    }

    @Override
    public final Dimension getMinimumSize()
    {
        // The same size field that paintGrid lays out from.
        return size;
    }
}
