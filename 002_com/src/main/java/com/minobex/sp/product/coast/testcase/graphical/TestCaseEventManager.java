/*
 * Routes test-case events from their sources to interested widgets. Listeners register either in
 * flat lists, which hear every event of one target kind, or in maps keyed by a device, stack or
 * protocol number or a view panel id. Each fire method builds one event and passes it first to the
 * flat list and then to the keyed list for that id. Optional duplicate filtering keeps the last
 * delivered state or value per key in register maps and drops a repeat. SUT and test node updates,
 * and string-typed generic events, are relayed to their own listener lists; nothing is
 * synchronized and every callback runs on the thread that fired.
 */
package com.minobex.sp.product.coast.testcase.graphical;

import com.minobex.sp.product.coast.testcase.SutUpdateEvent;
import com.minobex.sp.product.coast.testcase.SutUpdateListener;
import com.minobex.sp.product.coast.testcase.TestNodeUpdateEvent;
import com.minobex.sp.product.coast.testcase.TestNodeUpdateListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * The TestCaseEventManager tracks which listeners (widgets) have an interest in events from a
 * particular device, stack, protocol or view panel, and notifies them as requested by the application.
 *
 */

public class TestCaseEventManager implements SutUpdateListener, TestNodeUpdateListener
{
    /**
     * Generic listeners are registered per event type and notified through fireGenericTcEvent.
     * 
     * There may be multiple listeners for one event type.
     * 
     */
    
    final ArrayList <TcEventListener> deviceListeners = new ArrayList <TcEventListener> ();
    /**
     * The flat lists are filled by the add methods that take no id, and their listeners hear every
     * event of that kind whatever its key; duplicates are kept, so a listener added twice is
     * called twice.
     */
    final ArrayList <TcEventListener> stackListeners = new ArrayList <TcEventListener> ();
    final ArrayList <TcEventListener> protocolListeners = new ArrayList <TcEventListener> ();
    final ArrayList <TcEventListener> loadListeners = new ArrayList <TcEventListener> ();
    final ArrayList <TcEventListener> viewPanelListeners = new ArrayList <TcEventListener> ();
    final ArrayList <TcEventListener> panelListeners = new ArrayList <TcEventListener> ();
    /**
     * A keyed listener only hears events whose key equals the id it registered with; the list for
     * a key is created on first registration and is never removed.
     */
    final Map <Integer, List<TcEventListener>> devicesListeners = new HashMap <Integer, List<TcEventListener>> ();
    final Map <Integer, List<TcEventListener>> stacksListeners = new HashMap <Integer, List<TcEventListener>> ();
    final Map <Integer, List<TcEventListener>> protocolsListeners = new HashMap <Integer, List<TcEventListener>> ();
    final Map <String, List<TcEventListener>> viewPanelsListeners = new HashMap <String, List<TcEventListener>> ();    
    /**
     * Receivers of the updates this manager relays from its own updateOccurred methods.
     */
    final ArrayList <SutUpdateListener> sutListeners = new ArrayList <SutUpdateListener> ();       
    final ArrayList <TestNodeUpdateListener> testNodeListeners = new ArrayList <TestNodeUpdateListener> ();  
    
    /**
     * Keyed by the exact type string that fireGenericTcEvent later matches against
     * GenericTcEvent.eventType.
     */
    final Map <String, List<GenericTcEventListener>> genericListeners = new HashMap <String, List<GenericTcEventListener>> ();
    
    /**
     * handleStateEvent receives both state-change and value-change events; setEventManager lets a
     * widget register itself, as TestCasePanelHeader does through addPanelListener.
     */
    public interface TcEventListener extends EventListener {
        public void handleStateEvent(TestCaseEvent event);
        public void handleFocusEvent (TestCaseEvent event);
        public void setEventManager (TestCaseEventManager eventManager);
    }

    public interface TcEventGenerator {
        public void setEventManager (TestCaseEventManager eventManager);    
    }
    
    /**
     * The ActionEvent id is one of the EVENT_ constants and the action command carries the key as
     * text, for example "7" for device 7; target, state and value are extra fields read through
     * the getters.
     */
    public static class TestCaseEvent extends ActionEvent {
        
        /**
         * Passed as the ActionEvent id: fireFocusEvent, fireStateChangeEvent and
         * fireValueChangeEvent use EVENT_FOCUS, EVENT_STATE_CHANGE and EVENT_VALUE_CHANGE.
         */
        public static final int EVENT_FOCUS        = 3000;
        public static final int EVENT_STATE_CHANGE = 3001;
        public static final int EVENT_LOAD_CHANGE  = 3002;
        public static final int EVENT_VALUE_CHANGE = 3003;

        /**
         * The target picks the listener lists; TARGET_VIEW_PANEL has no case in the focus and
         * state switches, so such calls reach no one there.
         */
        public static final int TARGET_DEVICE = 0;
        public static final int TARGET_STACK = 1;
        public static final int TARGET_PROTOCOL = 2;
        public static final int TARGET_VIEW_PANEL = 3;
        public static final int TARGET_SETTINGS = 4;

        public static final int PANEL_DIAGRAM = 0;
        public static final int PANEL_SETTINGS = 1;
        public static final int PANEL_GRAPH = 2;

        public static final int STATE_HIDE = 0;
        public static final int STATE_SHOW = 1;
        
        /**
         * STATE_SUT and STATE_NODE share their values with STATE_SHOW and STATE_HIDE, so a state
         * number must be read together with the event's target.
         */
        public static final int STATE_SUT = 1;
        public static final int STATE_NODE = 0;
        
        public static final int STATE_DISABLED = 2;
        
        /**
         * These defaults remain when a constructor does not set the field: a focus event has state
         * -1 and value "", a state event has value "".
         */
        private int state = -1;
        private int target = -1;
        private String value = "";
                
        public TestCaseEvent(Object source, int target, int id, String idStr) {
            super (source, id, idStr);
            this.target = target;
        }
        
        public TestCaseEvent(Object source, int target, int id, String idStr, int state) {
            super (source, id, idStr);
            this.target = target;
            this.state = state;
        }
        
        public TestCaseEvent(Object source, int target, int id, String idStr, String value) {
            super (source, id, idStr);
            this.target = target;
            this.value = value;
        }
        
        public int getState() {
            return state;
        }
    
        public int getTarget() {
            return target;
        }
        
        public String getValue() {
            return value;
        }
        
    }
    
    public static class GenericTcEvent extends EventObject
    {
        /**
         * The is*Event checks and the id getters read a prefixed type such as "de:5", where the
         * part after the colon is the id.
         */
        static public final String TYPE_DEVICE = "0";
        static public final String TYPE_STACK = "1";
        static public final String TYPE_PROTOCOL = "2";
        static public final String TYPE_VIEW_PANEL = "3";

        /**
         * Text forms of the TestCaseEvent state numbers; VALUE_SUT and VALUE_NODE share their
         * values with VALUE_SHOW and VALUE_HIDE.
         */
        static public final String VALUE_HIDE = "0";
        static public final String VALUE_SHOW = "1";
        
        static public final String VALUE_SUT = String.valueOf(1);
        static public final String VALUE_NODE = String.valueOf(0);

        static public final String VALUE_DISABLED = String.valueOf(2);


        public final String eventType;

        public final String eventId;
        public final String eventValueStr;
        
        /**
         * eventId and eventValueStr stay null with this constructor.
         */
        public GenericTcEvent(Object source, String type) {
            super(source);
            this.eventType = type;
            this.eventId = null;
            this.eventValueStr = null;
        }

        public GenericTcEvent(Object source, String type, String eventId, String value) {
            super(source);
            this.eventType = type;
            this.eventId = eventId;
            this.eventValueStr = value;
        }
        
        /**
         * These checks call startsWith on eventType, so an event built with a null type throws
         * NullPointerException here.
         */
        public boolean isViewPanelEvent() {
            return eventType.startsWith("vpe:");
        }

        public boolean isDeviceEvent() {
            return eventType.startsWith("de:");
        }

        public boolean isProtocolEvent() {
            return eventType.startsWith("pe:");
        }

        public boolean isStackEvent() {
            return eventType.startsWith("se:");
        }
        
        /**
         * The result keeps the colon: "de:5" gives ":5". With no colon, indexOf returns -1,
         * substring throws, and the catch returns null.
         */
        public String getTcEventIdString() { 
            try {
                return eventType.substring(eventType.indexOf(":"));
            } catch (Exception ex) { }
            return null;
        }
        
        /**
         * For "de:5" the substring is ":5" and the id is 5. A type with no colon or a non-numeric
         * tail returns -1, which looks the same as a parsed id of -1.
         */
        public int getTcEventIdInt() { 
            try {
                // skip the ':' separator before parsing the id
                return Integer.parseInt(eventType.substring(eventType.indexOf(":")).substring(1));
            } catch (Exception ex) { }
            return -1;
        }
    }
    
    public interface GenericTcEventListener extends EventListener {
        public void eventOccurred(GenericTcEvent e);
    }

    public TestCaseEventManager() { }

    /*
     * 
     * Use to determine if the event manager will filter out duplicate events or not.
     * 
     * Filtering has no effect on listener management, registration.  It only affects whether
     * or not an event is actually fired (to listeners).
     * 
     */
    
    private boolean filteringEventsEnabled = false;

    /**
     * Turning filtering off clears all four registers, so later fire calls find no stored value
     * and deliver every event; turning it back on starts from empty registers, not from values
     * stored earlier.
     */
    public void setFilteringEventsEnabled(boolean filteringEventsEnabled) {
        this.filteringEventsEnabled = filteringEventsEnabled;
        if (filteringEventsEnabled == false) {
            deviceEventRegister.clear();
            stackEventRegister.clear();
            protocolEventRegister.clear();
            viewPanelEventRegister.clear();
        }
    }    
    
    public boolean isfilteringEventsEnabled() {
        return filteringEventsEnabled;
    }        
    
    /**
     * Last fired value per key, so that duplicate events can be filtered out.
     * 
     * Map key is either a string (for ViewPanel events) or long (for all other event types).
     * 
     */
    final Map<String, String> viewPanelEventRegister = new HashMap <String, String> ();
    /**
     * The values are the last delivered states, stored as Long. Only fireStateChangeEvent reads
     * these three maps, and fireValueChangeEvent reads the string one.
     */
    final Map<Long, Long> deviceEventRegister = new HashMap <Long, Long> ();
    final Map<Long, Long> stackEventRegister = new HashMap <Long, Long> ();
    final Map<Long, Long> protocolEventRegister = new HashMap <Long, Long> ();
    
    
    /**
     * Adding the same listener twice under one type calls it twice per event.
     */
    public void addGenericListener(String type, GenericTcEventListener listener) {
        List<GenericTcEventListener> iListener = genericListeners.get(type);
        if (iListener == null) {
            iListener = new ArrayList<GenericTcEventListener>();
            genericListeners.put(type, iListener);
        }
        iListener.add(listener);
    }

    /**
     * Removes only the first occurrence; an unknown type or listener is ignored, and an emptied
     * list stays in the map.
     */
    public void removeGenericListener(String type, GenericTcEventListener listener) {
        List<GenericTcEventListener> devices = genericListeners.get(type);
        if (devices != null) {
            devices.remove(listener);
        }
    }
    
    
    /**
     * The deprecated add methods put the listener in a flat list, so it hears events for every id
     * of that kind.
     */
    @Deprecated // Use integer version
    public void addInterfaceListener(final TcEventListener listener) {
        stackListeners.add(listener);
    }
    
    @Deprecated // Use integer version
    public void addProtocolListener(final TcEventListener listener) {
        protocolListeners.add(listener);
    }

    @Deprecated // Use integer version
    public void addDeviceListener(final TcEventListener listener) {
        deviceListeners.add(listener);
    }
    
    
    public void addLoadListener(final TcEventListener listener) {
        loadListeners.add(listener);
    }      

    @Deprecated // Use string version
    public void addViewPanelListener(final TcEventListener listener) {
        viewPanelListeners.add(listener);
    }    
    
    /**
     * Panel listeners get focus and state events fired with TARGET_SETTINGS.
     */
    public void addPanelListener(final TcEventListener listener) {
        panelListeners.add(listener);
    }
    
    public void addSutUpdateListener(final SutUpdateListener listener) {   
        sutListeners.add(listener);   
    }
    
    public void addTestNodeUpdateListener(final TestNodeUpdateListener listener) {   
        testNodeListeners.add(listener);   
    }
    
    /**
     * 
     * @param stack is the stack number.
     * @param l is the listener. 
     * 
     */
    public void addInterfaceListener(int stack, final TcEventListener l) {
        // The int key autoboxes to Integer, which matches the lookups in fireFocusEvent and
        // fireStateChangeEvent; this listener then hears only events for this stack number.
        List<TcEventListener> iListener = stacksListeners.get(stack);
        if (iListener == null) {
            iListener = new ArrayList<TcEventListener>();
            stacksListeners.put(stack, iListener);
        }
        iListener.add(l);
    }
    
    /**
     * 
     * @param prot is the protocol number.
     * @param l is the listener. 
     * 
     */
    public void addProtocolListener(int prot, final TcEventListener l) {
        // Same pattern as the stack version, for events whose key is this protocol number.
        List <TcEventListener> pListener = protocolsListeners.get(prot);
        if (pListener == null) {
            pListener = new ArrayList <TcEventListener> ();
            protocolsListeners.put(prot, pListener);
        }
        pListener.add(l);
    }
    
    /**
     * 
     * @param device is the device number.
     * @param l is the listener. 
     * 
     */
    public void addDeviceListener(int device, final TcEventListener l) {
        // Same pattern again, for events whose key is this device number.
        List <TcEventListener> dListener = devicesListeners.get(device);
        if (dListener == null) {
            dListener = new ArrayList <TcEventListener> ();
            devicesListeners.put(device, dListener);
        }
        dListener.add(l);
    }
    /**
     * 
     * @param pid is the view panel id.
     * @param l is the listener. 
     * 
     */
    public void addViewPanelListener(String pid, final TcEventListener l) {
        // The id must equal the key string later passed to fireValueChangeEvent.
        List <TcEventListener> vpListener = viewPanelsListeners.get(pid);
        if (vpListener == null) {
            vpListener = new ArrayList <TcEventListener> ();
            viewPanelsListeners.put(pid, vpListener);
        }
        vpListener.add(l);
    }
    
    
    /**
     * Listeners are called in registration order, and a type with none registered does nothing. A
     * listener that adds to the same list during the loop makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    public void fireGenericTcEvent(GenericTcEvent event) {
        List<GenericTcEventListener> listeners = genericListeners.get(event.eventType);
        if (listeners != null) {
            for (GenericTcEventListener l : listeners) {
                l.eventOccurred(event);
            }
        }
    }

    /**
     * Focus events keep the caller's source and carry id as the action command. TARGET_VIEW_PANEL
     * and unknown targets leave both lists null, so no one is called. TARGET_SETTINGS reaches only
     * panel listeners, because panels have no keyed map.
     */
    @SuppressWarnings("deprecation")
    public void fireFocusEvent(Object source, int target, int id) {
        TestCaseEvent tce = new TestCaseEvent(source, target, TestCaseEvent.EVENT_FOCUS, Integer.toString(id));
        ArrayList<TcEventListener> list = null;
        List<TcEventListener> tcelist = null;
        switch(target) {
            case TestCaseEvent.TARGET_DEVICE:
                list = deviceListeners;
                // get returns null when nobody registered for this id, and the null check below
                // skips it.
                tcelist = devicesListeners.get(id);
                break;
            case TestCaseEvent.TARGET_STACK:
                list = stackListeners;
                tcelist = stacksListeners.get(id);
                break;
            case TestCaseEvent.TARGET_PROTOCOL:
                list = protocolListeners;
                tcelist = protocolsListeners.get(id);
                break;
            case TestCaseEvent.TARGET_SETTINGS:
                list = panelListeners;
                break;
        }
        if (list != null) {
            for (final TcEventListener l: list) {
                l.handleFocusEvent(tce);
            }         
        }        
        if (tcelist != null) {
            for (final TcEventListener l: tcelist) {
                l.handleFocusEvent(tce);
            }         
        }
    }

    /**
     * State events always use the manager as source. For a device, stack or protocol target, a
     * state equal to the one stored for that key returns before any listener runs. With filtering
     * on, firing device 7 with STATE_SHOW twice stores 7 to 1 and drops the second call; a
     * following STATE_HIDE is delivered and stores 0.
     */
    @SuppressWarnings("deprecation")
    public void fireStateChangeEvent(int target, int key, int state) {
        ArrayList<TcEventListener> list = null;
        List<TcEventListener> tcelist = null;
        TestCaseEvent tce = null;
        
        final Long lkey = new Long(key);
        
        Long lstate = null;
        
        switch(target) {
            case TestCaseEvent.TARGET_DEVICE:

                // With filtering off the register is empty, so lstate is null and the event goes
                // through.
                lstate = deviceEventRegister.get(lkey);
                if ((lstate != null) && (lstate.longValue() == state)) {
                    return;
                }
                
                // The register is written before listeners run, so a listener that fires the same
                // state for this key again is filtered out.
                if (filteringEventsEnabled == true) 
                    deviceEventRegister.put(lkey, new Long(state));
                
                list = deviceListeners;
                tcelist = devicesListeners.get(key);
                break;
                
            case TestCaseEvent.TARGET_STACK:
                
                lstate = stackEventRegister.get(lkey);
                if ((lstate != null) && (lstate.longValue() == state)) {
                    return;
                }       
                
                if (filteringEventsEnabled == true)
                    stackEventRegister.put(lkey, new Long(state));
                
                list = stackListeners;
                tcelist = stacksListeners.get(key);
                break;
                
            case TestCaseEvent.TARGET_PROTOCOL:
                
                lstate = protocolEventRegister.get(lkey);
                if ((lstate != null) && (lstate.longValue() == state)) {
                    return;
                } 
            
                if (filteringEventsEnabled == true)
                    protocolEventRegister.put(lkey, new Long(state));
                
                list = protocolListeners;
                tcelist = protocolsListeners.get(key);
                break;                
                
            // Settings events are never filtered and have no keyed list.
            case TestCaseEvent.TARGET_SETTINGS:
                list = panelListeners;
                break;
        }
        // The event is built only when a flat list was chosen, and the keyed loop sits inside this
        // check, so a view panel or unknown target reaches no one.
        if (list != null) {
        	tce = new TestCaseEvent(this, target, TestCaseEvent.EVENT_STATE_CHANGE, Integer.toString(key), state);

            for (final TcEventListener l: list) {
                l.handleStateEvent(tce);
            }
            if (tcelist != null) {
                for (final TcEventListener l: tcelist) {
                    l.handleStateEvent(tce);
                }         
            }                
        }
    }
    
    
    /**
     * The target argument is stored in the event but does not choose listeners. Every call goes to
     * the view panel lists: the flat list first, then the listeners registered under key.
     */
    public void fireValueChangeEvent(int target, String key, String value) {
        TestCaseEvent tce = null;
        
        String val = viewPanelEventRegister.get(key);
        
        // Only a non-empty value equal to the stored one is dropped; null or "" is always
        // delivered. With filtering on, firing key "p1" with "a" twice delivers it once, while
        // firing "" twice delivers it twice.
        if (value != null) {
            if (value.length() != 0 && value.equals(val)) {
                return;
            }
        }
        
        // A null value is stored too, so the next lookup for this key returns null and nothing is
        // treated as a repeat.
        if (filteringEventsEnabled == true)
            viewPanelEventRegister.put(key, value);
        
        tce = new TestCaseEvent(this, target, TestCaseEvent.EVENT_VALUE_CHANGE, key, value);
        
        for (final TcEventListener l: viewPanelListeners) {
            l.handleStateEvent(tce);
        }       
        
        List<TcEventListener> tcelist = viewPanelsListeners.get(key);
        if (tcelist != null) {
            for (final TcEventListener l: tcelist) {
                l.handleStateEvent(tce);
            }         
        }
    }

    /**
     * Passes each SUT update unchanged to the registered SUT listeners in registration order;
     * final keeps subclasses from changing this relay.
     */
    @Override
    public final void updateOccurred(SutUpdateEvent e) {
        if (sutListeners != null) {
            for (final SutUpdateListener l: sutListeners) {
                l.updateOccurred(e);
            }
        }
    }
    
    /**
     * Same relay for test node updates, to the test node listeners.
     */
    @Override
    public final void updateOccurred(TestNodeUpdateEvent e) { 
        if (testNodeListeners != null) {
            for (final TestNodeUpdateListener l: testNodeListeners) {
                l.updateOccurred(e);
            }         
        }        
    }
}
