package com.minobex.sp.client.widgets;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A progress bar inside a window (no dialog of its own) for a long task: the task's text is
 * painted on the bar; busy shows activity without a percentage. Safe to call from any thread.
 */
public class ImportProgressBar extends JProgressBar implements ProgressControllerInterface
{
    private volatile boolean cancelled;
    private boolean showLabel = true;
    private String runningTitle = "";
    private String doneTitle = "";

    public ImportProgressBar()
    {
        super(0, 100);
        setStringPainted(true);
        setString("");
    }

    @Override
    public void init(String title, String text)
    {
        cancelled = false;
        later(() -> {
            setIndeterminate(true);
            setString(showLabel ? text : "");
            setToolTipText(title);
        });
    }

    @Override
    public void update(int percent, String text)
    {
        later(() -> {
            if (percent >= 0)
            {
                setIndeterminate(false);
                setValue(percent);
            }
            setString(showLabel ? text : "");
        });
    }

    @Override
    public void update(String text)
    {
        later(() -> setString(showLabel ? text : ""));
    }

    public void update(int percent)
    {
        update(percent, getString());
    }

    @Override
    public boolean isCanceled()
    {
        return cancelled;
    }

    /** The task is to stop; isCanceled tells it so. */
    public void markCancelled()
    {
        cancelled = true;
    }

    public void markCancelled(boolean cancel)
    {
        cancelled = cancel;
    }

    @Override
    public void done()
    {
        later(() -> {
            setIndeterminate(false);
            setValue(0);
            setString(doneTitle);
        });
    }

    /** Shows activity (busy) or the idle bar. */
    public void setBusy(boolean busy)
    {
        later(() -> {
            setIndeterminate(busy);
            setString(busy ? runningTitle : doneTitle);
        });
    }

    /** The bar is titled with what runs, and with the done title once it is full. */
    @Override
    public void setValue(int n)
    {
        super.setValue(n);
        setBorder(javax.swing.BorderFactory.createTitledBorder(n >= getMaximum() ? doneTitle : runningTitle));
    }

    public void setShowLabel(boolean show) { showLabel = show; }
    public void setRunningTitle(String title) { runningTitle = title; }
    public void setDoneTitle(String title) { doneTitle = title; }

    private static void later(Runnable r)
    {
        if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeLater(r);
    }
}
