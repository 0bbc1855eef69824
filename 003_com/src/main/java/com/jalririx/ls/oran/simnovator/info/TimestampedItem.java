package com.jalririx.ls.oran.simnovator.info;

/** A statistics or log sample placed on a time axis: its absolute time in ms, and its elapsed time when it has one. */
public interface TimestampedItem
{
    Double getElapsedTime();

    long getAbsoluteTime();
}
