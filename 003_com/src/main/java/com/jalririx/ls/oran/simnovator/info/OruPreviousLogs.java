package com.jalririx.ls.oran.simnovator.info;

import java.util.ArrayList;

/** One O-RU log entry: time in seconds, the O-RU, cell and eAxC it concerns, SFN, message type, direction (UL, DL or none), the message line followed by its data lines. */
public class OruPreviousLogs
{
    public long timestamp;
    public Long ru_id;
    public Long cell_id;
    public Long eaxc_id;
    public Double SFN;
    public String message_type;
    public String direction;
    public ArrayList<String> data = new ArrayList<>();
}
