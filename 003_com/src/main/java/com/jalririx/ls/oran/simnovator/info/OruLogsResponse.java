package com.jalririx.ls.oran.simnovator.info;

import java.util.ArrayList;

/** The O-RU logs answer to a KPI query: the entries after the asked start time. */
public class OruLogsResponse
{
    public ArrayList<OruPreviousLogs> previousLogs = new ArrayList<>();
}
