package com.minobex.sp.product.coast.client.sched;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.product.coast.client.ConfigInfoCache;
import com.minobex.sp.product.coast.comm.xml.sched.ModifyScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.ReservationInfo;
import com.minobex.sp.product.coast.comm.xml.sched.RetrieveScheduleReqMessage;
import com.minobex.sp.product.coast.comm.xml.sched.ScheduleElement;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * Test server reservations (Tools menu "TS Scheduler"): the week of the selected test server,
 * browsed week by week; a click on an hour, or Reserve, opens a ReservationDialog. Schedules are
 * retrieved with RETRIEVE_SCHEDULE_REQUEST and reservations sent with MODIFY_SCHEDULE_REQUEST;
 * closing sends TERMINATE_SCHEDULE_REQUEST. Test servers added, renamed or deleted elsewhere
 * arrive through addElement, updateElement and deleteElement.
 */
public final class ReservationScheduler extends SSEJInternalFrame implements ReservationInterface
{
    private static ReservationScheduler instance;

    private final DefaultListModel<IdNamePair> tsModel = new DefaultListModel<IdNamePair>();
    private final JList<IdNamePair> tsList = new JList<IdNamePair>(tsModel);
    private final WeekScheduleView view = new WeekScheduleView();
    private final JPanel viewPanel = new JPanel(new BorderLayout());
    private final JLabel weekLabel = new JLabel();
    private int weekInd;

    public ReservationScheduler()
    {
        super("TS Scheduler", true, true, true, true);
        for (Object ts : ConfigInfoCache.getInstance().getIdNames())
        {
            tsModel.addElement((IdNamePair) ts);
        }
        tsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tsList.addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) load(); });
        view.size = new Dimension(760, 330);
        view.panel = viewPanel;
        view.setPreferredSize(view.size);
        view.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                Calendar cal = weekStart();
                if (view.timeAt(e.getX(), e.getY(), cal)) reserve(cal);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(button("Previous Week", () -> { weekInd--; load(); }));
        buttons.add(button("Next Week", () -> { weekInd++; load(); }));
        buttons.add(button("Reserve", () -> reserve(Calendar.getInstance(AppContext.getTimeZone()))));
        buttons.add(button("Print", view::printSchedule));
        buttons.add(button("Close", this::dispose));
        viewPanel.add(weekLabel, BorderLayout.NORTH);
        viewPanel.add(view, BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(tsList), BorderLayout.WEST);
        getContentPane().add(viewPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        instance = this;
        if (!tsModel.isEmpty()) tsList.setSelectedIndex(0); else load(); // the week shown from the start, a test server or none
        ClientLog.log("RS.opened");
    }

    public static ReservationScheduler getInstance()
    {
        return instance;
    }

    private static JButton button(String text, Runnable action)
    {
        JButton b = new JButton(text);
        b.addActionListener(e -> action.run());
        return b;
    }

    /** Sunday 0:00 of the week shown, in the server's time zone. */
    private Calendar weekStart()
    {
        Calendar cal = Calendar.getInstance(AppContext.getTimeZone());
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.WEEK_OF_YEAR, weekInd);
        return cal;
    }

    private void reserve(Calendar cal)
    {
        if (tsList.getSelectedValue() == null)
        {
            Dialogs.ShowErrorDialog(this, "Select a test server first");
            return;
        }
        new ReservationDialog(this, getLocationOnScreen(), cal, 1, true, AppContext.getTimeZone()).setVisible(true);
    }

    /** Retrieves the schedule of the week shown and draws the selected test server's part. */
    final void load()
    {
        IdNamePair ts = tsList.getSelectedValue();
        RetrieveScheduleReqMessage req = new RetrieveScheduleReqMessage();
        req.setWeekInd(weekInd);
        ServerResponse r = ServerConnection.getInstance().send(0, CoastRequestID.RETRIEVE_SCHEDULE_REQUEST, "PRODUCT", req.formatMessage(true), 15000L);
        Vector<ReservationInfo> reservations = new Vector<ReservationInfo>();
        if (r == null || r.getStatusCode() != 200)
        {
            Dialogs.ShowErrorDialog(this, "The schedule cannot be retrieved: " + (r == null ? ServerConnection.getInstance().getErrorDetail() : r.getStatusText()));
        }
        else if (r.getBody() != null && r.getBody().length() > 0)
        {
            try
            {
                NodeList schedules = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(r.getBody().getBytes("US-ASCII"))).getElementsByTagName(ScheduleElement.ELEMENT_SCHEDULE);
                ScheduleElement element = new ScheduleElement();
                element.setScheduleArray(reservations);
                for (int i = 0; i < schedules.getLength(); i++)
                {
                    element.parseElement(schedules.item(i));
                }
            }
            catch (Exception e)
            {
                ClientLog.log("RS.error " + e);
            }
        }
        view.loadEntries(reservations, weekStart(), ts == null ? "" : ts.getName());
        weekLabel.setText(view.getWeekTitle());
    }

    @Override
    public boolean makeReservation(ReservationInfo res)
    {
        res.setDeviceName(tsList.getSelectedValue().getName());
        Vector<ReservationInfo> change = new Vector<ReservationInfo>();
        change.add(res);
        ModifyScheduleReqMessage req = new ModifyScheduleReqMessage();
        req.setScheduleArray(change);
        ServerResponse r = ServerConnection.getInstance().send(0, CoastRequestID.MODIFY_SCHEDULE_REQUEST, "PRODUCT", req.formatMessage(true), 15000L);
        if (r == null || r.getStatusCode() != 200)
        {
            Dialogs.ShowErrorDialog(this, "The reservation was refused: " + (r == null ? ServerConnection.getInstance().getErrorDetail() : r.getStatusText()));
            return false;
        }
        load();
        return true;
    }

    public void addElement(IdNamePair ts)
    {
        tsModel.addElement(ts);
    }

    public void updateElement(IdNamePair ts)
    {
        for (int i = 0; i < tsModel.size(); i++)
        {
            if (tsModel.get(i).getId() == ts.getId()) tsModel.set(i, ts);
        }
    }

    public void deleteElement(IdNamePair ts)
    {
        for (int i = tsModel.size() - 1; i >= 0; i--)
        {
            if (tsModel.get(i).getId() == ts.getId()) tsModel.remove(i);
        }
    }

    @Override
    public void dispose()
    {
        instance = null;
        ServerConnection.getInstance().send(0, CoastRequestID.TERMINATE_SCHEDULE_REQUEST, "PRODUCT", new RequestBuilder().toXml(true), 500L);
        ClientLog.log("RS.disposed");
        super.dispose();
    }
}
