package com.minobex.sp.product.coast.client.apps.runscr;

/** Told by RunScriptModel when its test cases or automation steps change. */
interface RunScriptListener
{
    void onScriptAdded(ScheduleEntry script, int configIdx);

    void onScriptRemoved(ScheduleEntry script, int configIdx);

    void onRowRemoved(int rowNumber);

    void onRowInserted(int rowNumber);

    /** A step row was deleted; rowNumber is the row that now stands in its place. */
    void onRowSelected(int rowNumber);

    void onModelChanged();
}
