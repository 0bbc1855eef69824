/*
 * Holds one stream's settings as public mutable fields, seeded with fixed placeholder IPv4
 * addresses, ports and MACs, along with the element and attribute names used when streams are
 * written to or read from XML. The nested PacketInsert class describes one packet loop; its copy
 * constructor and equals cover the same six fields, so a fresh copy compares equal to its source
 * until either one is changed.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

public class SapeeStream
{
    public static final int MAX_NAME_CHARS = 96;
    /**
     * Regex character class that matches one allowed name character: a letter, digit, underscore,
     * hyphen or dot; the hyphen is escaped and the dot sits inside brackets, so both match
     * literally.
     */
    public static final String NAME_CHARS = "[a-zA-Z0-9_\\-.]";
    public static final String DEF_SRC_IPV4 = "1.1.1.1";
    public static final String DEF_DEST_IPV4 = "2.2.2.2";
    public static final String DEF_SRC_PORT = "1";
    public static final String DEF_DEST_PORT = "2";
    public static final String DEF_SRC_IPV6 = "aaaa:aaaa:aaaa:aaaa:aaaa:aaaa:aaaa:aaaa";
    public static final String DEF_DEST_IPV6 = "bbbb:bbbb:bbbb:bbbb:bbbb:bbbb:bbbb:bbbb";
    public static final String DEF_SRC_MAC = "00:00:00:00:00:0a";
    public static final String DEF_DEST_MAC = "00:00:00:00:00:0b";
    public static final int DEF_IPv4 = 4;
    public static final int DEF_IPv6 = 6;

    public static final String E_STREAMS = "SapeeStreams";
    public static final String E_STREAM = "Stream";
    public static final String E_STREAM_OLD = "SapeeStream"; // for old saves
    public static final String E_DISPLAY_NAME = "DisplayName";
    public static final String E_FILENAME = "Filename";
    public static final String E_TYPE = "Type";
    public static final String E_IP_VER = "IPVersion";
    public static final String E_ORIG_CLIENT = "OriginalClient";
    public static final String E_ORIG_SERVER = "OriginalServer";
    public static final String E_IP = "IP";
    public static final String E_PORT = "Port";
    public static final String E_MAC = "Mac";
    public static final String E_CLOSE = "Close";
    public static final String E_STARTTIME = "StartTime";
    public static final String E_DATA_START = "DataStartTime";
    public static final String E_LOOPS = "PacketLoops";
    public static final String E_LOOP = "PacketLoop";
    public static final String E_TIMERS = "Timers";
    public static final String E_TIMER = "Timer";
    public static final String E_VARIABLES = "Variables";
    public static final String E_VARIABLE = "Variable";
    public static final String E_VALUE = "Value";

    public static final String E_START = "Start";
    public static final String E_START_ORDER = "StartOrder";
    public static final String E_STOP = "Stop";
    public static final String E_STOP_ORDER = "StopOrder";
    public static final String E_ITERATIONS = "Iterations";

	public static final String A_NAME = "Name";
	
	public final static String[] TYPES = new String[]{"TCP", "UDP" };

    public int id;

    public String filename = "";
    public String name = "";
    public String description = "";
	/**
	 * Starts as TYPES[0], so a new stream is TCP until set otherwise.
	 */
	public String type = TYPES[0];
    public String closeType = "";

    // Always Four-Tuple
    public String clientIp = DEF_SRC_IPV4;
    public String clientPort = DEF_SRC_PORT;
    public String serverIp = DEF_DEST_IPV4;
    public String serverPort = DEF_DEST_PORT;

    // Distinct Layer 2 MACs
    public String clientMac = DEF_SRC_MAC;
    public String serverMac = DEF_DEST_MAC;
    
    public long dataStart = 0xa0;

    public boolean needDataStart = true;

    public int startTime = 0;

	public int ipVersion = DEF_IPv4;
    
	public SapeeStream() {
	}

    /**
     * One fields-only record serves both time-based loops (start, stop) and order-based loops
     * (startOrder, stopOrder), alongside a name and an iteration count.
     */
    public static final class PacketInsert {  
        public String name = ""; // Both Time-based and Order-based Packet Loops
        public int start;
        public int stop;
        public int startOrder;
        public int stopOrder;
        public int iteration;

        public PacketInsert() {
        }

        /**
         * Copies each of the six fields, so later changes to either object leave the other
         * unchanged.
         */
        public PacketInsert(PacketInsert src) {
            this.name = src.name;
            this.iteration = src.iteration;
            this.start = src.start;
            this.startOrder = src.startOrder;
            this.stop = src.stop;
            this.stopOrder = src.stopOrder;
        }

		@Override
		public boolean equals(Object other) {
			// instanceof is false for null and for other types, so both of those return false
			// without touching any field.
			if (other instanceof PacketInsert) {
				PacketInsert pi = (PacketInsert)other;
				// Every field takes part, and name is compared by content rather than by
				// reference.
				return this.name.equals(pi.name) && 
						this.start == pi.start && 
						this.startOrder == pi.startOrder && 
						this.stop == pi.stop && 
						this.stopOrder == pi.stopOrder && 
						this.iteration == pi.iteration; 
			}
			return false;
		}
    }
}
