/*
 * Holds one command's configuration and exposes it to Tcl scripts through the TclAccess interface:
 * whether it applies to the client and server side, a client and a server Message, event sends
 * (triggers), event waits (waits) and per-send event data. Triggers and waits are flat int arrays
 * of triples, and the inner WaitTriggerTclAccess handle reads and writes one triple by its triple
 * number through the enclosing instance. create and deleteChild grow and shrink these arrays three
 * ints at a time, and keep evtDataInfo slots lined up with trigger triple numbers. dumpTclConfig
 * writes the state back out as ls::config and ls::create script lines.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Arrays;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public final class Command implements TclAccess
{
	/**
	 * Event ids with their names, used as the EventId part of trigger and wait triples; ids run
	 * from 2 to 29 with no gaps.
	 */
	public static final IdNamePair EVT_STOP_SUB = new IdNamePair(2, "SUBFLOW_STOP");
    public static final IdNamePair EVT_TRANS_START = new IdNamePair(3, "TRANS_START");
    public static final IdNamePair EVT_TRANS_COMPLETE = new IdNamePair(4, "TRANS_COMPLETE");
    public static final IdNamePair EVT_RESTART_SOCKET = new IdNamePair(5, "RESTART_SOCKET");
    public static final IdNamePair EVT_USER1 = new IdNamePair(6, "USER_DEFINED_EVENT_1");
    public static final IdNamePair EVT_USER2 = new IdNamePair(7, "USER_DEFINED_EVENT_2");
    public static final IdNamePair EVT_USER3 = new IdNamePair(8, "USER_DEFINED_EVENT_3");
    public static final IdNamePair EVT_USER4 = new IdNamePair(9, "USER_DEFINED_EVENT_4");
    public static final IdNamePair EVT_USER5 = new IdNamePair(10, "USER_DEFINED_EVENT_5");
    public static final IdNamePair EVT_USER6 = new IdNamePair(11, "USER_DEFINED_EVENT_6");
    public static final IdNamePair EVT_USER7 = new IdNamePair(12, "USER_DEFINED_EVENT_7");
    public static final IdNamePair EVT_USER8 = new IdNamePair(13, "USER_DEFINED_EVENT_8");
    public static final IdNamePair EVT_USER9 = new IdNamePair(14, "USER_DEFINED_EVENT_9");
    public static final IdNamePair EVT_USER10 = new IdNamePair(15, "USER_DEFINED_EVENT_10");
    public static final IdNamePair EVT_SOCKET_OPEN = new IdNamePair(16, "SOCKET_OPEN");
    public static final IdNamePair EVT_GOTO = new IdNamePair(17, "GOTO");
    public static final IdNamePair EVT_START_IPSEC_1 = new IdNamePair(18, "IPSEC_TUNNEL_1_START");
    public static final IdNamePair EVT_START_IPSEC_2 = new IdNamePair(19, "IPSEC_TUNNEL_2_START");
    public static final IdNamePair EVT_START_IPSEC_3 = new IdNamePair(20, "IPSEC_TUNNEL_3_START");
    public static final IdNamePair EVT_START_IPSEC_4 = new IdNamePair(21, "IPSEC_TUNNEL_4_START");
    public static final IdNamePair EVT_STOP_IPSEC_1 = new IdNamePair(22, "IPSEC_TUNNEL_1_STOP");
    public static final IdNamePair EVT_STOP_IPSEC_2 = new IdNamePair(23, "IPSEC_TUNNEL_2_STOP");
    public static final IdNamePair EVT_STOP_IPSEC_3 = new IdNamePair(24, "IPSEC_TUNNEL_3_STOP");
    public static final IdNamePair EVT_STOP_IPSEC_4 = new IdNamePair(25, "IPSEC_TUNNEL_4_STOP");
    public static final IdNamePair EVT_EXECUTE_AKA = new IdNamePair(26, "EXECUTE_AKA");
    public static final IdNamePair EVT_WEBAUTH_LOGOUT = new IdNamePair(27, "WEBAUTH_LOGOUT");
    public static final IdNamePair EVT_OAUTH_NETWORK_CHALLENGE = new IdNamePair(28, "OAUTH_NETWORK_CHALLENGE");
    public static final IdNamePair MQTT_CONTROL_PKT_EVENT = new IdNamePair(29, "MQTT_CONTROL_PKT_EVENT");

	/**
	 * Equal to the highest id declared above (MQTT_CONTROL_PKT_EVENT), so it has to be raised
	 * whenever an event with a larger id is added.
	 */
	public static final int MAX_EVT_ID = 29;
    
    /**
     * Holds 26 of the 28 event pairs above, leaving out EVT_STOP_SUB and EVT_GOTO, and is not in
     * id order: SOCKET_OPEN (16) comes right after RESTART_SOCKET (5).
     */
    public static final IdNamePair[] EVENTS = new IdNamePair[] {
            EVT_TRANS_START, EVT_TRANS_COMPLETE,
            EVT_RESTART_SOCKET, EVT_SOCKET_OPEN,
            EVT_USER1, EVT_USER2, EVT_USER3, EVT_USER4, EVT_USER5,
            EVT_USER6, EVT_USER7, EVT_USER8, EVT_USER9, EVT_USER10,
            EVT_START_IPSEC_1, EVT_START_IPSEC_2, EVT_START_IPSEC_3, EVT_START_IPSEC_4,
            EVT_STOP_IPSEC_1, EVT_STOP_IPSEC_2, EVT_STOP_IPSEC_3, EVT_STOP_IPSEC_4,
            EVT_EXECUTE_AKA, EVT_WEBAUTH_LOGOUT, EVT_OAUTH_NETWORK_CHALLENGE, MQTT_CONTROL_PKT_EVENT};
    
    public static final int EVT_START = 1;
    public static final int EVT_STOP = 2; 

    // Fake targets - should be negative
    public static final IdNamePair TRG_MAINFLOW     = new IdNamePair(-1, "<MainFlow>");
    /**
     * Both target ids are negative, so they cannot collide with any event id declared above, all
     * of which are positive.
     */
    public static final IdNamePair TRG_EXTERNAL     = new IdNamePair(-2, "<External>");
    
    public boolean clientSide = true;
    public boolean serverSide = true;

    public Message client = new Message();
    public Message server = new Message();

    /**
     * Flat list of send-event triples: offset 0 is AppliesTo, 1 is TargetId and 2 is EventId, so
     * triple n starts at n*3 and the length is kept a multiple of three.
     */
    public int[] triggers = new int[0];
    /**
     * Flat list of wait triples laid out like triggers, but with SourceId instead of TargetId at
     * offset 1.
     */
    public int[] waits = new int[0];
    
    /**
     * Slot i belongs to send-event triple i; the array can be longer than triggers.length/3 and
     * can hold null slots, which dumpTclConfig skips.
     */
    public EventDataInfo [] evtDataInfo = new EventDataInfo[0];  // data for each trigger event

    transient int[][] filtered_events;

    public Command() {}

    /**
     * Copy constructor: Messages are rebuilt through their own copy constructor and the int arrays
     * get fresh copies, but arraycopy on evtDataInfo copies references, so both Commands share the
     * same EventDataInfo objects.
     */
    public Command(Command src)
    {
        clientSide = src.clientSide;
        serverSide = src.serverSide;
        client = new Message(src.client);
        server = new Message(src.server);
        triggers = new int[src.triggers.length];
        System.arraycopy(src.triggers, 0, triggers, 0, triggers.length);
        waits = new int[src.waits.length];
        System.arraycopy(src.waits, 0, waits, 0, waits.length);
        evtDataInfo = new EventDataInfo[src.evtDataInfo.length];
        System.arraycopy(src.evtDataInfo, 0, evtDataInfo, 0, evtDataInfo.length);
    }

    public final boolean isEmptyCommand()
    {
        // A message type of 0 means that side has no message, so a command is empty only when both
        // sides are 0.
        return ((server.type == 0) && (client.type == 0));
    }

    public final boolean hasBothSides()
    {
        return (client.type != 0 && server.type != 0);
    }

    public final boolean isClientCommand()
    {
        // Tests for type exactly 1; any other nonzero client type leaves this false even though
        // isEmptyCommand would also be false.
        return (client.type == 1);
    }

    public final boolean isServerCommand()
    {
        return (server.type == 1);
    }

    public final boolean equals(Object o)
    {
    	// The instanceof test also returns false for a null argument.
    	if (!(o instanceof Command))
    	{
    		return false;
    	}
    	
    	Command that = (Command) o;
    	
    	// The side flags are checked first; each following check returns false as soon as one part
    	// differs, and Arrays.equals on evtDataInfo compares slot by slot with
    	// EventDataInfo.equals, treating two null slots as equal.
    	if (this.clientSide == that.clientSide && this.serverSide == that.serverSide)
    	{
    		if (!this.client.equals(that.client))
        	{
        		return false;
        	}
    		if (!this.server.equals(that.server))
        	{
        		return false;
        	}
    		if (!Arrays.equals(this.triggers, that.triggers))
        	{
        		return false;
        	}
    		if (!Arrays.equals(this.waits, that.waits))
        	{
        		return false;
        	}
    		if (!Arrays.equals(this.evtDataInfo, that.evtDataInfo))
        	{
        		return false;
        	}    		
    		
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Writes each setting as a script line starting with a newline; for triggers {1,-1,3} and
     * parentPath P the send part reads "ls::create SendEvent -under P -AppliesTo 1 -TargetId -1
     * -EventId 3".
     */
    public void dumpTclConfig(String parentPath, StringBuilder sb)
    {
        String prefix = "\nls::config " + parentPath;
        sb.append(prefix + " -AppliesToClientSide " + clientSide);
        sb.append(prefix + " -AppliesToServerSide " + serverSide);
        // Steps three ints at a time, so it depends on triggers.length being a multiple of three;
        // a shorter final triple would index past the end.
        for (int i = 0; i < triggers.length; i+=3)
        {
            sb.append("\nls::create SendEvent -under " + parentPath);
            sb.append(" -AppliesTo " + triggers[i]);
            sb.append(" -TargetId " + triggers[i+1]);
            sb.append(" -EventId " + triggers[i+2]);
        }
        for (int i = 0; i < waits.length; i+=3)
        {
            sb.append("\nls::create WaitForEvent -under " + parentPath);
            sb.append(" -AppliesTo " + waits[i]);
            sb.append(" -SourceId " + waits[i+1]);
            sb.append(" -EventId " + waits[i+2]);
        }
        // Message settings are written after the SendEvent and WaitForEvent lines and before the
        // event data.
        client.dumpTclConfig(parentPath + ".ClientMessage", sb);
        server.dumpTclConfig(parentPath + ".ServerMessage", sb);
        
        // Writes event data only for slots that have a matching trigger triple; extra slots past
        // triggers.length/3 and null or missing slots produce no output.
        for (int i = 0; i < triggers.length/3; i++) {
        	
        	EventDataInfo data = ((evtDataInfo==null || evtDataInfo.length<=i || evtDataInfo[i]==null)?null:evtDataInfo[i]); 
        	if (data!=null) {
        		data.dumpTclConfig(parentPath + ".EventData(" + i + ")", sb);
        	}
        }
    }

    @Override
    public TclObject getAllAttributes() throws TclException
    {
        // Returns the two side flags plus a "children" pair; send handles are named by triple
        // number, so triggers of length 6 give SendEvent0 and SendEvent1.
        TclUtil attrs = new TclUtil();
        attrs.add("AppliesToClientSide", clientSide);
        attrs.add("AppliesToServerSide", serverSide);

        TclUtil children = new TclUtil();
        for (int i = 0; i < triggers.length; i+=3)
        {
            int n = i/3;
            children.add("SendEvent" + n, new WaitTriggerTclAccess(false, n));
        }
        for (int i = 0; i < waits.length; i+=3)
        {
            int n = i/3;
            children.add("WaitForEvent" + n, new WaitTriggerTclAccess(true, n));
        }
        children.add("ClientMessage", client);
        children.add("ServerMessage", server);
        
        // Every evtDataInfo slot is listed, null ones included, even past the number of trigger
        // triples.
        for (int i=0; i<evtDataInfo.length; i++) {
        	children.add("EventData"+i, evtDataInfo[i]);
        }

        attrs.add(TclUtil.CreatePair("children", children.getList()));
        return attrs.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef r) throws TclException
    {
        // Names are matched case-insensitively; "children" alone or with a "children-" suffix
        // selects the child lookup, and TclUtil.ParseChild is expected to return the suffix type,
        // with an empty string meaning all children.
        String name = r.name.toLowerCase();
        if (name.equals("children") || name.startsWith("children-"))
        {
            int idx = r.index;
            String type = TclUtil.ParseChild(name);
            if (type.length() ==0)
            {
                // This listing puts ClientMessage and ServerMessage first, unlike
                // getAllAttributes, which lists them after the events.
                TclUtil children = new TclUtil();
                children.add("ClientMessage", client);
                children.add("ServerMessage", server);
                for (int i = 0; i < triggers.length; i+=3)
                {
                    int n = i/3;
                    children.add("SendEvent" + n, new WaitTriggerTclAccess(false, n));
                }
                for (int i = 0; i < waits.length; i+=3)
                {
                    int n = i/3;
                    children.add("WaitForEvent" + n, new WaitTriggerTclAccess(true, n));
                }
                for (int i=0; i<evtDataInfo.length; i++) {
                	children.add("EventData"+i, evtDataInfo[i]);
                }
                return children.getList();
            }
            if (type.equals("waitforevent"))
            {
                // A negative index lists every child of this kind, whereas a non-negative one
                // returns just a single named pair.
                if (idx < 0)
                {
                    TclUtil children = new TclUtil();
                    for (int i = 0; i < waits.length; i+=3)
                    {
                        int n = i/3;
                        children.add("WaitForEvent" + n, new WaitTriggerTclAccess(true, n));
                    }
                    return children.getList();
                }
                if (idx < waits.length)
                {
                    return TclUtil.CreatePair("WaitForEvent" + idx, new WaitTriggerTclAccess(true, idx));
                }
                throw TclUtil.GenericException("No WaitForEvent at index " + idx);
            }
            if (type.equals("sendevent"))
            {
                if (idx < 0)
                {
                    TclUtil children = new TclUtil();
                    for (int i = 0; i < triggers.length; i+=3)
                    {
                        int n = i/3;
                        children.add("SendEvent" + n, new WaitTriggerTclAccess(false, n));
                    }
                    return children.getList();
                }
                if (idx < triggers.length)
                {
                    return TclUtil.CreatePair("SendEvent" + idx, new WaitTriggerTclAccess(false, idx));
                }
                throw TclUtil.GenericException("No SendEvent at index " + idx);
            }
            // The message children are singletons: a negative index or 0 returns the message, and
            // any higher index is an error.
            if (type.equals("clientmessage"))
            {
                if (idx < 0)
                {
                    return TclUtil.CreatePair("ClientMessage", client);
                }
                if (idx < 1)
                {
                    return TclUtil.CreatePair("ClientMessage", client);
                }
                throw TclUtil.GenericException("No ClientMessage at index " + idx);
            }
            if (type.equals("servermessage"))
            {
                if (idx < 0)
                {
                    return TclUtil.CreatePair("ServerMessage", server);
                }
                if (idx < 1)
                {
                    return TclUtil.CreatePair("ServerMessage", server);
                }
                throw TclUtil.GenericException("No ServerMessage at index " + idx);
            }

            if (type.equals("eventdata"))
            {
                // A negative index returns all event data pairs, null slots included.
                if (idx < 0)
                {
                     TclUtil children = new TclUtil();
                     for (int i = 0; i < evtDataInfo.length; i++)
                     {
                          children.add("EventData" + i, evtDataInfo[i]);
                     }
                     return children.getList();
                }
                if (idx < evtDataInfo.length)
                {
                     return TclUtil.CreatePair("EventData" + idx, evtDataInfo[idx]);
                }
                throw TclUtil.GenericException("No EventData at index " + idx);
            }


            throw TclUtil.UnknownChild("Command", type);
        }
        // Only the two side flags are readable as plain attributes; anything else ends in
        // UnknownAttribute.
        if (name.equals("appliestoclientside"))
        {
            return TclUtil.CreatePair("AppliesToClientSide", clientSide);
        }
        if (name.equals("appliestoserverside"))
        {
            return TclUtil.CreatePair("AppliesToServerSide", serverSide);
        }
        throw TclUtil.UnknownAttribute("Command", name);
    }


    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> stack) throws TclException
    {
        // Only the first element of the stack is used to pick the child; the rest of the path is
        // left to the returned handle.
        TclUtil.DisplayTrace(stack);
        TclJavaObjectRef child = stack.get(0);
        String type = child.name.toLowerCase();
        // A negative or zero index selects the first child of that kind, so index -1 and index 0
        // resolve to the same child.
        int idx = child.index <= 0? 0: child.index;
        {
            if (type.equals("waitforevent"))
            {
                // Accepts the index only if its whole triple fits, e.g. with waits of length 6
                // index 1 passes (5 < 6) and index 2 fails (8 < 6 is false).
                if (idx*3+2 < waits.length)
                {
                    return new WaitTriggerTclAccess(true, idx);
                }
                throw TclUtil.GenericException("No WaitForEvent at index " + idx);
            }
            if (type.equals("sendevent"))
            {
                if (idx*3+2 < triggers.length)
                {
                    return new WaitTriggerTclAccess(false, idx);
                }
                throw TclUtil.GenericException("No SendEvent at index " + idx);
            }
            if (type.equals("clientmessage"))
            {
                if (idx < 1)
                {
                    return client;
                }
                throw TclUtil.GenericException("No ClientMessage at index " + idx);
            }
            if (type.equals("servermessage"))
            {
                if (idx < 1)
                {
                    return server;
                }
                throw TclUtil.GenericException("No ServerMessage at index " + idx);
            }
            
            if (type.equals("eventdata"))
            {
            	// The slot may hold null, and that null is returned as the handle.
            	if (idx < evtDataInfo.length)
            	{
                    return evtDataInfo[idx];
            	}
            	throw TclUtil.GenericException("No SendEvent at index " + idx);
            }
            
            throw TclUtil.UnknownChild("Command", type);
        }
    }
    
    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException
    {
        String lower = ref.name.toLowerCase();
        try
        {
            // Children cannot be set here; this branch always raises an error after parsing the
            // name.
            if (lower.equals("children") || lower.equals("children-tc"))
            {
                int idx = ref.index;
                TclUtil.ParseChild(lower);
                throw TclUtil.GenericException("No Command at index " + idx);
            }
            else if (lower.equals("appliestoclientside"))
            {
                // Side flags are parsed from the Tcl value as booleans.
                this.clientSide = TclUtil.ParseBoolean(val);
            }
            else if (lower.equals("appliestoserverside"))
            {
                this.serverSide = TclUtil.ParseBoolean(val);
            }
            else
            {
                throw TclUtil.UnknownAttribute("Command", lower);
            }
        }
        catch (Exception ex)
        {
            throw TclUtil.NotAnInteger(val);
        }
    }

    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException
    {
        // Non-positive indexes are clamped to 0, as in getChildHandle, so deleting with a negative
        // index removes the first triple.
        int idx = ref.index <= 0? 0: ref.index;
        String type = ref.name.toLowerCase();
        if ("waitforevent".equals(type))
        {
            if (idx*3+2 >= waits.length)
            {
                throw TclUtil.GenericException("No WaitForEvent at index " + idx);
            }

            // Removes triple idx by copying the ints before and after it into an array three
            // shorter; for waits of length 9 and idx 1, pos is 3, old[0..3) is kept and old[6..9)
            // moves to positions 3..6.
            int[] old = waits;
            waits = new int[old.length-3];
            int pos = idx*3;
            if (pos > 0)
            {
                System.arraycopy(old, 0, waits, 0, pos);
            }
            // cnt is the count of ints after the removed triple; it is zero when the last triple
            // is removed, so the second copy is skipped.
            int cnt = waits.length-pos;
            if (cnt > 0)
            {
                System.arraycopy(old, pos+3, waits, pos, cnt);
            }
            return;
        }
        if ("sendevent".equals(type))
        {
            if (idx*3+2 >= triggers.length)
            {
                throw TclUtil.GenericException("No SendEvent at index " + idx);
            }
            int[] old = triggers;
            triggers = new int[old.length-3];
            int pos = idx*3;
            if (pos > 0)
            {
                System.arraycopy(old, 0, triggers, 0, pos);
            }
            int cnt = triggers.length-pos;
            if (cnt > 0)
            {
                System.arraycopy(old, pos+3, triggers, pos, cnt);
            }
            
            // Remove event data info at the corresponding index -- DO NOT RESIZE THE ARRAY
            if (idx<evtDataInfo.length) {
            	EventDataInfo[] origArray = evtDataInfo;            	
            	for (int i=0; i<idx; i++) {
            		evtDataInfo[i] = origArray[i];
            	}            	
            	// Rearrange array -- DO NOT RESIZE THE ARRAY
            	for (int i=idx; i<origArray.length-1; i++) {
            		evtDataInfo[i] = origArray[i+1];
            	}
            }
            
            return;
        }
        // Only SendEvent and WaitForEvent children can be deleted; the messages and event data can
        // only be removed together with their send.
        throw TclUtil.UndeletableChild("Command", type);
    }

    @Override
    public TclAccess create(String suggestedName, TclObject... attrs) throws TclException
    {
        String type = suggestedName.toLowerCase();
        if (type.equals("waitforevent"))
        {
            // New wait triples are added at the end filled with zeros, and the handle's number is
            // the old triple count, e.g. waits of length 6 gives handle 2.
            int[] o = waits;
            waits = new int[o.length+3];
            System.arraycopy(o, 0, waits, 0, o.length);
            return new WaitTriggerTclAccess(true, o.length/3);
        }
        if (type.equals("sendevent"))
        {
        	// Adjustment to eventDataInfo
        	EventDataInfo[] origEventDataInfoArray = evtDataInfo;
        	// The new trigger's triple number is also its evtDataInfo slot; with triggers of
        	// length 6 and evtDataInfo of length 2, slot is 2 and the array grows to 3 entries.
        	int slot = triggers.length/3;
        	if (slot >= origEventDataInfoArray.length) {
        		evtDataInfo = new EventDataInfo[slot+1];
        		System.arraycopy(origEventDataInfoArray, 0, evtDataInfo, 0, origEventDataInfoArray.length);
        	}
        	// When the array is already long enough, any old object left in the slot is replaced
        	// by a fresh EventDataInfo.
        	evtDataInfo[slot] = new EventDataInfo();
        	
        	// Adjustment to triggers
            int[] o = triggers;
            // The trigger array grows after the event data slot is prepared, so both now agree on
            // triple number o.length/3.
            triggers = new int[o.length+3];
            System.arraycopy(o, 0, triggers, 0, o.length);
            return new WaitTriggerTclAccess(false, o.length/3);
        }

        throw TclUtil.UnknownChild("Command", type);
    }

    /**
     * Non-static so it reads the enclosing Command's current waits or triggers on every call;
     * index is a triple number, not an array offset, so after a deleteChild a handle with a higher
     * number points at the triple that moved into its place.
     */
    public class WaitTriggerTclAccess extends TclAccessBase
    {
        boolean isWaits; // else triggers
        final int index;
        public WaitTriggerTclAccess(boolean isWaits, int index)
        {
            super(isWaits? "WaitForEvent": "SendEvent");
            this.isWaits = isWaits;
            this.index = index;
        }

        @Override
        public TclObject getAllAttributes() throws TclException
        {
            TclUtil attrs = new TclUtil();
            // Attributes are listed in the order AppliesTo, EventId, then SourceId or TargetId,
            // which is not their order within the triple.
            if (isWaits && index*3+2 < waits.length)
            {
                attrs.add("AppliesTo", waits[index*3]);
                attrs.add("EventId", waits[index*3+2]);
                attrs.add("SourceId", waits[index*3+1]);
            }
            else if (!isWaits && index*3+2 < triggers.length)
            {
                attrs.add("AppliesTo", triggers[index*3]);
                attrs.add("EventId", triggers[index*3+2]);
                attrs.add("TargetId", triggers[index*3+1]);
            }
            else
            {
                throw TclUtil.GenericException("No " + tclName + " at index " + index);
            }
            return attrs.getList();
        }

        @Override
        public TclObject getAttribute(TclJavaObjectRef r) throws TclException
        {
            // The bounds check is repeated on every call because the enclosing arrays can be
            // replaced by create or deleteChild after this handle was made.
            int idx = index*3;
            int[] val = null;
            if (isWaits && (idx+2) < waits.length)
            {
                val = waits;
            }
            else if (!isWaits && (idx+2) < triggers.length)
            {
                val = triggers;
            }
            else
            {
                throw TclUtil.GenericException("No " + tclName + " at index " + index);
            }

            String name = r.name.toLowerCase();
            if (name.equals("children") || name.equals("children-tc"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            if (name.equals("appliesto"))
            {
                return TclUtil.CreatePair("AppliesTo", val[idx]);
            }
            // TargetId and SourceId both read offset 1, so either name works on either kind of
            // handle.
            if (name.equals("targetid"))
            {
                return TclUtil.CreatePair("TargetId", val[idx+1]);
            }
            if (name.equals("sourceid"))
            {
                return TclUtil.CreatePair("SourceId", val[idx+1]);
            }
            if (name.equals("eventid"))
            {
                return TclUtil.CreatePair("EventId", val[idx+2]);
            }
            throw TclUtil.UnknownAttribute(tclName, name);
        }

        @Override
        public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException
        {
            int idx = index*3;
            int[] array = null;
            if (isWaits && (idx+2) < waits.length)
            {
                array = waits;
            }
            else if (!isWaits && (idx+2) < triggers.length)
            {
                array = triggers;
            }
            else
            {
                throw TclUtil.GenericException("No " + tclName + " at index " + index);
            }

            String name = ref.name.toLowerCase();
            if (name.equals("children") || name.equals("children-tc"))
            {
                throw TclUtil.NoChildrenMsg(tclName);
            }
            if (name.equals("appliesto"))
            {
                // Values are parsed as ints and written straight into the shared array, so the
                // change shows at once in the enclosing Command and in its dumped script.
                array[idx] = TclUtil.ParseInt(val);
            }
            else if (name.equals("targetid"))
            {
                array[idx+1] = TclUtil.ParseInt(val);
            }
            else if (name.equals("sourceid"))
            {
                array[idx+1] = TclUtil.ParseInt(val);
            }
            else if (name.equals("eventid"))
            {
                array[idx+2] = TclUtil.ParseInt(val);
            }
            else
            {
                throw TclUtil.UnknownWritableAttribute(tclName, name);
            }
        }
    }

}
