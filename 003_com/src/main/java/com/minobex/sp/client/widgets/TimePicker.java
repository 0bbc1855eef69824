package com.minobex.sp.client.widgets;

import java.util.Date;
import java.util.TimeZone;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeListener;

/**
 * A date and time field (to the minute) shown in the given time zone. The flag of the setters
 * tells whether the change listeners hear of the new value.
 */
public class TimePicker extends JSpinner
{
    public TimePicker(TimeZone timeZone)
    {
        super(new SpinnerDateModel());
        DateEditor editor = new DateEditor(this, "yyyy-MM-dd HH:mm");
        editor.getFormat().setTimeZone(timeZone);
        setEditor(editor);
    }

    public Date getDate()
    {
        return (Date) getValue();
    }

    public long getTime()
    {
        return getDate().getTime() / 60000 * 60000;
    }

    public long getTimeInMillis()
    {
        return getTime();
    }

    public void setDate(Date date)
    {
        setValue(date);
    }

    public void setDate(Date date, boolean notify)
    {
        ChangeListener[] listeners = notify ? new ChangeListener[0] : getChangeListeners();
        for (ChangeListener l : listeners) if (l != getEditor()) removeChangeListener(l);
        setValue(date);
        for (ChangeListener l : listeners) if (l != getEditor()) addChangeListener(l);
    }

    public void setTime(long ms, boolean notify)
    {
        setDate(new Date(ms), notify);
    }

    public void setTimeInMillis(long ms, boolean notify)
    {
        setTime(ms, notify);
    }

    /** The date the field starts from: times before it cannot be chosen. */
    public void setReferenceDate(Date date)
    {
        ((SpinnerDateModel) getModel()).setStart(date);
    }
}
