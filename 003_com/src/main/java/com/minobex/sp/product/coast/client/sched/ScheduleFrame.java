package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.framework.ClientListenerHub;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientWindowInterface;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.product.ProductLoginAction;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleElement;
import com.minobex.sp.product.coast.comm.xml.sched.TestScheduleInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Node;

/**
 * The test scheduler (Tools menu "Test Scheduler"): the week of scheduled test sessions on a grid
 * (ScheduleGrid2) and as a table, with adding (SchedulerPanel), deleting, pausing and resuming
 * schedules and disabling them for a time (ScheduleDisableDialog), through ScheduleCommands. The
 * schedule is asked for on opening (TEST_RETRIEVE_SCHEDULE_REQUEST) and arrives, with every
 * change, as notification 9 ({@code <schedule>}); closing sends TEST_TERMINATE_SCHEDULE_REQUEST.
 */
public final class ScheduleFrame extends SSEJInternalFrame implements ClientWindowInterface
{
    static final int SCHEDULE_NOTIFICATION = 9;
    private static ScheduleFrame instance;

    private final TimeZone tz = AppContext.getTimeZone();
    private final ScheduleCommands commands = new ScheduleCommands(this);
    private final ArrayList<TestScheduleInfo> sessions = new ArrayList<TestScheduleInfo>();
    /** The disable entries (schedules with no test), by user; TestScheduleInfo.DISABLE_ALL_USERS for all. */
    private final Map<String, TestScheduleInfo> sessionsByUser = new HashMap<String, TestScheduleInfo>();
    private final Calendar weekStart = Calendar.getInstance(tz);
    private final JPanel gridPanel = new JPanel(new BorderLayout());
    private final ScheduleGrid2 grid;
    private final JLabel weekLabel = new JLabel();
    private final JCheckBox allUsersBox = new JCheckBox("All Users");
    final ScheduleTable scheduleTable = new ScheduleTable();

    public ScheduleFrame()
    {
        super("Test Scheduler", true, true, true, true);
        weekStart.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - weekStart.get(Calendar.DAY_OF_WEEK));
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        weekStart.set(Calendar.MILLISECOND, 0);
        grid = new ScheduleGrid2(gridPanel, weekStart, sessions, sessionsByUser);
        grid.setPreferredSize(new Dimension(640, 220));
        grid.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                grid.cellAt(e.getPoint());
                ArrayList<TestScheduleInfo> cell = grid.selectedSessions();
                scheduleTable.setSelectedEntry(cell == null || cell.isEmpty() ? null : cell.get(0));
            }
        });
        JPanel top = new JPanel();
        top.add(button("Previous Week", () -> week(-1)));
        top.add(weekLabel);
        top.add(button("Next Week", () -> week(1)));
        top.add(allUsersBox);
        allUsersBox.addActionListener(e -> refresh());
        JPanel buttons = new JPanel();
        buttons.add(button("Add", this::add));
        buttons.add(button("Delete", this::delete));
        buttons.add(button("Pause", () -> pause(true)));
        buttons.add(button("Resume", () -> pause(false)));
        buttons.add(button("Disable", this::disableSchedules));
        buttons.add(button("Close", this::dispose));
        scheduleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().add(top, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gridPanel, new JScrollPane(scheduleTable));
        // the week grid gets most of the height when the window opens, the table the rest
        split.setDividerLocation(300);
        split.setResizeWeight(0.7);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(760, 560);
        instance = this;
        ClientListenerHub.getInstance().register(this);
        refresh();
        commands.retrieveSchedule(0);
        ClientLog.log("TSch.opened");
    }

    public static ScheduleFrame getInstance()
    {
        return instance;
    }

    private static JButton button(String text, Runnable action)
    {
        JButton b = new JButton(text);
        b.addActionListener(e -> action.run());
        return b;
    }

    private void week(int weeks)
    {
        weekStart.add(Calendar.WEEK_OF_YEAR, weeks);
        refresh();
    }

    private void refresh()
    {
        weekLabel.setText("Week of " + String.format("%tF", weekStart));
        grid.refresh(allUsersBox.isSelected());
        scheduleTable.model.fireTableDataChanged();
    }

    /** The schedule selected in the table, null when none is. */
    final TestScheduleInfo getSelectedSchedule()
    {
        int row = scheduleTable.getSelectedRow();
        return row < 0 ? null : sessions.get(row);
    }

    /** Schedules the test sessions chosen in a SchedulerPanel, each as its own repeating schedule. */
    private void add()
    {
        SchedulerPanel panel = new SchedulerPanel(e -> { }, tz, ProductLoginAction.isDtaLicensed());
        if (Dialogs.ShowOkCancelInput(this, panel, "Schedule Test Sessions", () -> panel.hasSessions() ? panel.getValidationError() : "Add a test session to schedule") != Boolean.TRUE)
        {
            return;
        }
        for (RepositoryItemInfo rii : panel.getSessions())
        {
            int stop = panel.getStopDuration();
            int abort = panel.getAbortDuration();
            TestScheduleInfo entry = new TestScheduleInfo(panel.getStartTime(), AppContext.getInstance().getUserId(), stop > 0 ? stop : panel.getRepeatInterval(),
                    false, stop > 0, Math.max(abort, 0), false, abort > 0, rii.getType() == RepositoryItemInfo.TYPE_DTA_TEST, rii);
            entry.setRecurring(true);
            entry.setRepeatType(TestScheduleInfo.Repeat.Interval);
            entry.setIntervalDuration(panel.getRepeatInterval());
            if (!commands.skipSchedule(entry))
            {
                return;
            }
        }
    }

    /** A schedule sent with no duration is taken off the schedule. */
    private void delete()
    {
        TestScheduleInfo selected = getSelectedSchedule();
        if (selected != null && Dialogs.ShowYesNo(this, "Delete the schedule of " + selected.getTestName() + "?", "Delete Schedule") == Boolean.TRUE)
        {
            TestScheduleInfo gone = new TestScheduleInfo();
            gone.copyFrom(selected);
            gone.setDuration(0);
            commands.skipSchedule(gone);
        }
    }

    private void pause(boolean paused)
    {
        TestScheduleInfo selected = getSelectedSchedule();
        if (selected != null)
        {
            ArrayList<TestScheduleInfo> list = new ArrayList<TestScheduleInfo>();
            list.add(selected);
            commands.setSchedulesPaused(list, paused);
        }
    }

    private void disableSchedules()
    {
        TestScheduleInfo existing = sessionsByUser.get(AppContext.getInstance().getUserId());
        Calendar now = Calendar.getInstance(tz);
        now.setTime(new Date());
        new ScheduleDisableDialog(this, commands, now, 60, tz, existing, existing != null, false).setVisible(true);
    }

    /** The schedule as the TAS sends it: disable entries have no test. */
    @Override
    public void handleNotificationMessage(int type, String name, Node node)
    {
        if (type != SCHEDULE_NOTIFICATION)
        {
            return;
        }
        ArrayList<TestScheduleInfo> list = new ArrayList<TestScheduleInfo>();
        TestScheduleElement element = new TestScheduleElement();
        element.setScheduleArray(list);
        if (!element.parseElement(node))
        {
            ClientLog.log("TSch.error " + element.getErrorMessage());
            return;
        }
        SwingUtilities.invokeLater(() -> {
            TestScheduleInfo selected = getSelectedSchedule();
            sessions.clear();
            sessionsByUser.clear();
            for (TestScheduleInfo s : list)
            {
                if (s.getRii() == null) sessionsByUser.put(s.getUserId(), s);
                else sessions.add(s);
            }
            refresh();
            if (selected != null) scheduleTable.reselectEntry(selected);
        });
    }

    @Override
    public void dispose()
    {
        instance = null;
        ClientListenerHub.getInstance().unregister(this);
        ServerConnection.getInstance().send(0, CoastRequestID.TEST_TERMINATE_SCHEDULE_REQUEST, "PRODUCT", new RequestBuilder().toXml(true), 500L);
        ClientLog.log("TSch.disposed");
        super.dispose();
    }

    /** The schedules as a table: test, type, user, start, duration, repeat and state. */
    final class ScheduleTable extends JTable
    {
        final AbstractTableModel model = new AbstractTableModel()
        {
            private final String[] columns = {"Test", "Type", "User", "Start", "Duration (min)", "Repeats", "State"};

            @Override
            public int getRowCount() { return sessions.size(); }

            @Override
            public int getColumnCount() { return columns.length; }

            @Override
            public String getColumnName(int c) { return columns[c]; }

            @Override
            public Object getValueAt(int row, int c)
            {
                TestScheduleInfo s = sessions.get(row);
                switch (c)
                {
                case 0: return s.getTestName();
                case 1: return s.getTestType();
                case 2: return s.getUserId();
                case 3: return String.format("%tF %<tR", new Date(s.getStartTime()));
                case 4: return s.getDuration();
                case 5: return s.getRestDisplayRepeatInterval();
                default: return s.getPaused() ? "Paused" : "Active";
                }
            }
        };

        ScheduleTable()
        {
            setModel(model);
        }

        /** Selects the row of this schedule; null clears the selection. */
        void setSelectedEntry(TestScheduleInfo entry)
        {
            int row = entry == null ? -1 : sessions.indexOf(entry);
            if (row < 0) clearSelection();
            else setRowSelectionInterval(row, row);
        }

        /** Selects the schedule that stands for this one after a reload (same user, start and test). */
        void reselectEntry(TestScheduleInfo entry)
        {
            for (int i = 0; i < sessions.size(); i++)
            {
                if (sessions.get(i).scheduleEqual(entry)) setRowSelectionInterval(i, i);
            }
        }
    }
}
