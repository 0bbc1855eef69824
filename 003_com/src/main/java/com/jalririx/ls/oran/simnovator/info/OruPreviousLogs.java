package com.jalririx.ls.oran.simnovator.info;

import java.util.ArrayList;

/** One O-RU log entry: time in seconds, direction (UL, DL or none), the message line followed by its data lines. */
public class OruPreviousLogs
{
    public long timestamp;
    public String direction;
    public ArrayList<String> data = new ArrayList<>();
}
