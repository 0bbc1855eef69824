package com.minobex.sp.product.coast.comm.csv;

/** A test case's CSV pass/fail criterion: its status in the current run. */
public class CsvCriterion
{
    public enum Status
    {
        NONE, ACTIVE
    }

    Status status = Status.NONE;

    public void setStatus(Status status)
    {
        this.status = status;
    }
}
