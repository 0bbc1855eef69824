package com.minobex.sp.client.widgets;

/** Shows the progress of a long task and tells it whether the user cancelled it. */
public interface ProgressControllerInterface
{
    void init(String title, String message);

    void update(int percent, String message);

    /** The percentage alone, the message left as it is. */
    default void update(int percent)
    {
        update(percent, null);
    }

    void update(String message);

    boolean isCanceled();

    void done();
}
