/*
 * Holds the event data settings of a profile: a description text plus an ordered list of
 * EventArgument entries, each with a name, an integer type and a pattern, with both levels
 * reachable from Tcl through TclAccess. Arguments are added by create, which appends a default
 * entry and returns it. They are later reached by index through getChildHandle or getAttribute and
 * removed by deleteChild. Setters check length and character rules before storing a value.
 * dumpTclConfig writes the description and then, for each argument, an ls::create command followed
 * by that argument's own ls::config lines.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclAccess;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.ArrayList;
import java.util.List;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class EventDataInfo implements TclAccess
{	
	public String description;
	public List<EventArgument> eventArgs;
    
	/**
	 * One event argument; it has no children, so every child operation throws.
	 */
	public static class EventArgument implements TclAccess 
	{
		public String name;
		public int type;
		public String pattern;
		
		/**
		 * Defaults are an empty name and pattern with type 0; the setters would reject both empty
		 * strings.
		 */
		public EventArgument()
		{
			name = "";
			type = 0;
			pattern = "";
		}
		
		public EventArgument(EventArgument v)
		{
			// Name and pattern are immutable strings, so the copy shares nothing with the source
			// that can change.
			copyFrom(v);
		}
		 
		public void copyFrom(EventArgument v) {
	    	this.name = v.name;
	    	this.type = v.type;
	    	this.pattern = v.pattern;
	    }
    
		
	    /** Return true if the given Object o is equal to this.
	     */
	    public boolean equals(Object o) {
	        if( o == null || !(o instanceof EventArgument) ) {
	            return false;
	        }
	
	        EventArgument ol = (EventArgument)o;
	        
	        // Name and pattern are compared as exact, case-sensitive text.
	        if( !this.name.equals(ol.name) )
	            return false;
	        
	        if (this.type != ol.type)
	            return false;
	        
	        if (!this.pattern.equals(ol.pattern))
	        	return false;
	        
	        return true;
	    }
	    
	    public void dumpTclConfig(String ref, StringBuilder sb) 
	    {
	    	// With ref "a", the output is three lines such as ls::config a -Name "x"; the type is
	    	// written unquoted because it is an integer.
	    	String prefix = "\nls::config " + ref;
	        sb.append(prefix + " -Name \"" + XMLHandler.EscapeForTcl(name) + "\"");
	        sb.append(prefix + " -Type " + type);
	        sb.append(prefix + " -Pattern \"" + XMLHandler.EscapeForTcl(pattern) + "\"");
	    }
	    
		@Override
	    public TclObject getAllAttributes() throws TclException {
	        TclUtil nav = new TclUtil();
	        nav.add("Name",name);
	        nav.add("Type", type);
	        nav.add("Pattern", pattern);

	        return nav.getList();
	    }
	
	    @Override
	    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
	        // Lowercasing makes the attribute lookup case-insensitive.
	        String attrName = ref.name.toLowerCase();
	
	        if (attrName.equals("children") || attrName.startsWith("children-")) {
	            throw TclUtil.NoChildrenMsg("EventArgument");
	        } else if (attrName.equals("name")) {
	            return TclUtil.CreatePair("Name", name);
	        } else if (attrName.equals("type")) {
	            return TclUtil.CreatePair("Type", type);
	        } else if (attrName.equals("pattern")) {
	            return TclUtil.CreatePair("Pattern", pattern);
	        } else {
	            throw TclUtil.UnknownAttribute("EventArgument", attrName);
	        }
	    }
		
		@Override
		public TclAccess getChildHandle(List<TclJavaObjectRef> list) throws TclException {
			TclUtil.DisplayTrace(list);
			throw TclUtil.NoChildrenMsg("EventArgument");
		}
	
	//  ---------------------------------------------------------------------------------------------------------------------
	    @Override
	    public void setAttribute(TclJavaObjectRef ref, TclObject attrVal) throws TclException {
	        String attrName = ref.name.toLowerCase();
	        if( attrName.equals("children") || attrName.equals("children-") ) {
	            throw TclUtil.NoChildrenMsg("EventArgument");
	        } else if (attrName.equals("name")) {
	        	String name = attrVal.toString();
	        	// Names must be 1 to 128 letters, digits or underscores, so "my-buf" fails on the
	        	// dash; on rejection the field keeps its old value.
	        	if (name.length() < 1 || name.length() > 128)
	        		throw TclUtil.GenericException("Event Buffer Name must be between 1 and 128 characters.");
	        	else if (!name.matches("[a-zA-Z0-9_]*"))
	        		throw TclUtil.GenericException("Event Buffer Name must consist of valid letters and numbers only");
	        	this.name = name;
	        } else if (attrName.equals("type")) {
	      		// The type is parsed as an integer with no range check.
	      		this.type = TclUtil.ParseInt(attrVal);
	      	} else if(attrName.equals("pattern")) {
	      		String pattern = attrVal.toString();
	        	// Patterns must be 1 to 128 printable ASCII characters, space through tilde, so a
	        	// tab or a non-ASCII letter is rejected.
	        	if (pattern.length() < 1 || pattern.length() > 128)
	        		throw TclUtil.GenericException("Event Buffer Pattern must be between 1 and 128 characters.");
	        	else if (!pattern.matches("[\\x20-\\x7E]*"))
	        		throw TclUtil.GenericException("Event Buffer Pattern must consist of valid ASCII Characters");
	        	this.pattern = pattern;
	      	} else {
	            throw TclUtil.UnknownWritableAttribute("EventArgument", attrName);
	        }
	    }

	    @Override
	    public void deleteChild(TclJavaObjectRef ref) throws TclException {
	        throw TclUtil.NoChildrenMsg("EventArgument");
	    }

	    @Override
	    public TclAccess create(String childType, TclObject... args) throws TclException {
	        throw TclUtil.NoChildrenMsg("EventArgument");
	    }
		
	}

	/**
	 * Returns the live list, so changes made to it change this object.
	 */
	public final List<EventArgument> getEventArgs(){
		return eventArgs;
	}
	
	public EventDataInfo()
	{
		// Starts with an empty description and no arguments.
		description = new String();
		eventArgs = new ArrayList<EventArgument>();
	}
	
	/**
	 * Copies the argument list of v, so adding or deleting arguments on one object does not
	 * affect the other; the EventArgument objects themselves are shared.
	 */
	public EventDataInfo(EventDataInfo v)
	{
		copyFrom(v);
	}
	 
	public void copyFrom(EventDataInfo v) {
    	this.description = v.description;
    	this.eventArgs = new ArrayList<EventArgument>(v.eventArgs);
    }
    
	
    /** Return true if the given Object o is equal to this.
     */
    public boolean equals(Object o) {
        if( o == null || !(o instanceof EventDataInfo) ) {
            return false;
        }

        EventDataInfo ol = (EventDataInfo)o;
        
        if( !this.description.equals(ol.description) )
            return false;
        
        // List equality compares the arguments pairwise, in order, through EventArgument.equals.
        if (!this.eventArgs.equals(ol.eventArgs))
            return false;
        
        return true;
    }
    
    public void dumpTclConfig(String ref, StringBuilder sb) 
    {
        // The description is quoted and escaped for Tcl.
        sb.append("\nls::config " + ref + " -Description \"" + XMLHandler.EscapeForTcl(description) + "\"");
    	
        for (int i = 0; i < eventArgs.size(); ++i) {
            EventArgument o = eventArgs.get(i);
            sb.append("\nls::create EventArgument -under " + ref);
            // Each argument is addressed as ref.EventArgument(i), so with ref "e" the second
            // argument's lines begin ls::config e.EventArgument(1).
            o.dumpTclConfig(ref + ".EventArgument(" + i + ")",sb );
        }
    }
    
	@Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil nav = new TclUtil();
        nav.add("Description",description);

        TclUtil tcl = new TclUtil();
        for (int i = 0; i < eventArgs.size(); ++i) {
            EventArgument a = eventArgs.get(i);
            // The stored argument objects are listed, not copies.
            tcl.add("EventArgument" + i, a);
        }
        nav.add(TclUtil.CreatePair("children", tcl.getList()));
	
        return nav.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
    	
        String attrName = ref.name.toLowerCase();
        TclObject rval;

        // Only the exact names children and children-eventargument reach the child branch; any
        // other children- name ends at UnknownAttribute.
        if (attrName.equals("children") || attrName.equals("children-eventargument")) {

            int index = ref.index;
            // attrName has already been lowercased, so it is compared with the lowercase child
            // name. After parsing, an empty child name lists all arguments.
            attrName = TclUtil.ParseChild(attrName);
            if (attrName.length() == 0) {
                TclUtil nav = new TclUtil();
                for (int i = 0; i < eventArgs.size(); ++i) {
                    nav.add("EventArgument" + i,eventArgs.get(i));
                }
                rval = nav.getList();
            } else if (attrName.equals("eventargument")) {
                // A negative index lists all arguments; an index from 0 to size minus 1 returns
                // that one, and a larger index throws.
                if (index < 0) {
                    TclUtil nav = new TclUtil();
                    for (int i = 0; i < eventArgs.size(); ++i) {
                        nav.add("EventArgument" + i, eventArgs.get(i));
                    }
                    rval = nav.getList();
                } else if (index < eventArgs.size()) {
                    rval = TclUtil.CreatePair("EventArgument" + index, eventArgs.get(index));
                } else {
                    throw TclUtil.GenericException("No EventArgument at index " + index);
                }
            } else {
                throw TclUtil.UnknownChild("EventDataInfo", attrName);
            }
        }
        else if( attrName.equals("description") ) {
            return TclUtil.CreatePair("Description",description);
        } 
        else {
        	throw TclUtil.UnknownAttribute("EventDataInfo", attrName);        	
        }
        return rval;
    }
    @Override
    public TclAccess getChildHandle(List<TclJavaObjectRef> list) throws TclException {
        TclUtil.DisplayTrace(list);
        TclJavaObjectRef ref = list.get(0);
        String attrName = ref.name.toLowerCase();
        // An index of zero or below selects the first argument, and the stored object is returned,
        // so writes through the handle persist.
        final int instanceIndex = (ref.index <=0) ? 0 : ref.index;

        if (attrName.equals("eventargument")) {
            if (instanceIndex < eventArgs.size()) {
                return eventArgs.get(instanceIndex);
                    
            } 
        } else {
            throw TclUtil.UnknownChild("EventDataInfo", attrName);
        }
        throw TclUtil.GenericException("No EventArgument at index " + instanceIndex);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject attrVal) throws TclException {
        String attrName = ref.name.toLowerCase();
        
        try{
	        if (attrName.equals("children") || attrName.equals("children-eventargument")) {
	        	
		    	TclUtil.ParseChild(attrName);
		        throw TclUtil.GenericException("No Writeable children");
		        
		    } else if (attrName.equals("description")) {
	        	String description = attrVal.toString();        	
	        	// The description may be empty but no longer than 128 characters, and only
	        	// printable ASCII from space to tilde is accepted.
	        	if (description.length() > 128)
	        		throw TclUtil.GenericException("Event Description cannot exceed 128 characters.");
	    	    else if (!description.matches("[\\x20-\\x7E]*"))
	    	    	throw TclUtil.GenericException("Event Description must consist of valid ASCII Characters");
	        	this.description = description;
	        }
	        else {
	        	throw TclUtil.UnknownWritableAttribute("EventDataInfo", attrName);
	        }
	    }
        catch (Exception ex) {
    		throw TclUtil.NotAnInteger(attrVal);
    	}
    }

    @Override
    public void deleteChild(TclJavaObjectRef ref) throws TclException {
        // A negative index is treated as 0, so it deletes the first argument.
        int index = (ref.index > 0) ? ref.index : 0;

        String attrName = ref.name.toLowerCase();
        if ("eventargument".equals(attrName)) {
            TclUtil.DeleteListItem(this.eventArgs, index, "EventArgument");
        } else {
            throw TclUtil.UndeletableChild("EventDataInfo", attrName);
        }
    }
    @Override
    public TclAccess create(String childType, TclObject... args) throws TclException {
        String attrName = childType.toLowerCase();
        if (attrName.equals("eventargument")) {
            // The new argument is appended with default values and returned so the caller can set
            // its fields; its index equals the previous argument count.
            EventArgument eventArgument = new EventArgument();
            eventArgs.add(eventArgument);
            return eventArgument;               
        }
        throw TclUtil.UnknownChild("EventDataInfo", attrName);
    }
   
}
