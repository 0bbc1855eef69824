package com.minobex.sp.client.widgets;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;

/** A progress bar titled with what runs, and with the done title once it is full. */
public class ImportProgressBar extends JProgressBar
{
    private String runningTitle = "";
    private String doneTitle = "";

    public void setRunningTitle(String title) { runningTitle = title; }

    public void setDoneTitle(String title) { doneTitle = title; }

    @Override
    public void setValue(int n)
    {
        super.setValue(n);
        setBorder(BorderFactory.createTitledBorder(n >= getMaximum() ? doneTitle : runningTitle));
    }
}
