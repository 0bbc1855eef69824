/*
 * Holds the status of one run: numeric id and client id, name, state, user, client, and the lists
 * of ts and sut names. Plain getters and setters are used by RunStatusElement when it writes and
 * reads XML. The no-argument constructor gives empty strings and empty lists, which the XML parser
 * fills in place. update merges another record into this one field by field.
 */
package com.minobex.sp.product.coast.comm.xml.stat;

import java.util.ArrayList;

public final class RunStatusInfo
{
    public final static String DISCONNECTED_SESSION = "[DISCONNECTED SESSION]";
    /**
     * These fields are package-private so that RunStatusElement can loop over tsNames and sutNames
     * directly while formatting.
     */
    int runId = 0;
    String runName = "";
    String runState = "";
    int runClientId;
    String runClient = "";
    String runUser = "";
    ArrayList<String> tsNames;
    ArrayList<String> sutNames;

    public RunStatusInfo()
    {
        runId = 0;
        runName = "";
        runState  = "";
        runUser = "";
        runClient = "";
        runId = 0;
        tsNames = new ArrayList<String>();
        sutNames = new ArrayList<String>();
    }
    
    /**
     * ts is rebuilt as a new list holding each element's toString, so a list of any objects is
     * accepted, and a null ts leaves tsNames null. sut is stored as the given list itself, so
     * later changes the caller makes to it show up here.
     */
    public RunStatusInfo(int id, String name, String state, String user, int clientId, String client, ArrayList ts, ArrayList sut)
    {
        runId = id;
        runName = name;
        runState = state;
        runUser = user;
        runClient = client;
        runClientId = clientId;
        if(ts != null)
        {
            tsNames = new ArrayList<String>();
            for(Object o : ts)
                tsNames.add(o.toString());
        }
        sutNames = sut;
    }

    public int getId() {
        return runId;
    }

    public String getName() {
        return runName;
    }

    public String getState() {
        return runState;
    }

    public String getUser() {
        return runUser;
    }

    public String getClient() {
        return runClient;
    }
    
    public int getClientId() {
        return runClientId;
    }

    public ArrayList getSutNames() {
        return sutNames;
    }

    public ArrayList getTsNames() {
        return tsNames;
    }

    public void setId(int id) {
        runId = id;
    }

    public void setName(String name) {
        runName = name;
    }

    public void setState(String state) {
        runState = state;
    }
    
    public void setUser(String user) {
        this.runUser = user;
    }

    public void setClient(String client) {
        this.runClient = client;
    }

    public void setClientId(int clientId) {
        this.runClientId = clientId;
    }

    public void setSutNames(ArrayList sutName) {
        this.sutNames = sutName;
    }

    public void setTsNames(ArrayList tsNames) {
        this.tsNames = tsNames;
    }
    
    /**
     * Example: id 4, name r1 and state running give "(4) r1: STATE = running".
     */
    public String toString() {
        return "(" + runId + ") " + runName + ": STATE = " + runState;
    }

//  Fills in attributes of this run status that are unset (null, or -1 for the client id) from the
//  source;  this only adds attributes and does not remove or change an attribute that already has
//  a different value in the source.
    public void update(RunStatusInfo source)
    {
        // The no-argument constructor sets the strings to empty rather than null. A record built
        // that way therefore takes a string from source only where a setter has stored null.
        if(getUser() == null)
            setUser(source.getUser());
        if(getClient() == null)
            setClient(source.getClient());
        if(getClientId() == -1)
            setClientId(source.getClientId());        
        if(getState() == null)
            setState(source.getState());
        if(getTsNames() == null)
            setTsNames(source.getTsNames());
        if(getSutNames() == null)
            setSutNames(source.getSutNames());
    }    
}
