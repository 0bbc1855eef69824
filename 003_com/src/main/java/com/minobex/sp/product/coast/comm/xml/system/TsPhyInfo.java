/*
 * Holds one physical interface entry of a test server: its name, base address, mask and IP count,
 * plus driver, speed, mode flags, reservation state, daemon-port assignment and the set of test
 * run ids using it. Constructors build an entry from a string array, explicit values, another
 * entry or defaults, and each pairs the entry with a capture-status object keyed by the physical
 * name. The Tcl config layer reads the fields through getAllAttributes and getAttribute and writes
 * name, base, mask and numIps through setAttribute. Only the run-id set is guarded by a lock; the
 * other fields are read and written without synchronization.
 */
package com.minobex.sp.product.coast.comm.xml.system;

import com.minobex.sp.common.ConfigAttribute;
import com.minobex.sp.common.TclConfigNode;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.product.coast.testcase.IpCheckWidget;
import com.minobex.sp.product.coast.testcase.P_TestNode;

import java.util.HashSet;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * One entry of the test server's physical interface table.
 */
public class TsPhyInfo extends TclConfigNode {
	private String name;
	private String base;
	private String mask;
	private int numIps;
	private boolean down;
	private String driver = "";
	private String license = "";
	private String speed = "";
	private boolean hybrid = false;     // hybrid mode
	private boolean promiscuous = false;    // promiscuous mode
	private String vlanIds = "";
	private boolean disableRteAdvert = false;


	private boolean capturing;

	private boolean reserved;
	private int assignedDaemonPort;
	private int lastKnownAssignedDaemonPort;
	/**
	 * Final, so the capture status is fixed at construction; every constructor except the copy
	 * constructor creates a new one.
	 */
	private final TsPortCaptureStatusInfo captureStatus;


	/**
	 * Test program ids currently using this port; after construction, every method that reads or
	 * changes the set locks on the set itself.
	 */
	private final HashSet<Integer> tests = new HashSet<Integer>();

	public TsPhyInfo(String[] info) {
		super("TsPhyInfo");
		if (info == null) {
			throw new NullPointerException("info is null");
		}

		if (info.length > 0 && info[0] != null) {
			this.name = info[0];
		}
		if (info.length > 1 && info[1] != null) {
			this.base = info[1];
		}
		if (info.length > 2 && info[2] != null) {
			this.mask = info[2];
		}
		if (info.length > 3 && info[3] != null) {
			try {
				this.numIps = Integer.parseInt(info[3]);
			} catch (NumberFormatException nfe) {
				this.numIps = 0;
			}
		}
		captureStatus = new TsPortCaptureStatusInfo(getPhysicalName(), TsPortCaptureStatusInfo.PortType.Eth);
	}

	/**
	 * Copies every field, but takes the run ids through getTests, so the copy gets its own set
	 * while the capture status stays shared.
	 */
	public TsPhyInfo(TsPhyInfo phyInfo) {
		super("TsPhyInfo");
		this.name = phyInfo.name;
		this.base = phyInfo.base;
		this.mask = phyInfo.mask;
		this.numIps = phyInfo.numIps;
		this.capturing = phyInfo.capturing;
		this.down = phyInfo.down;
		this.reserved = phyInfo.reserved;
		// The copy shares this capture-status object with the source entry, so capture state seen
		// through either is the same.
		this.captureStatus = phyInfo.captureStatus;       // just a pointer to the same object
		this.driver = phyInfo.driver;
		this.license = phyInfo.license;
		this.speed = phyInfo.speed;
		this.hybrid = phyInfo.hybrid;
		this.promiscuous = phyInfo.promiscuous;
		this.vlanIds = phyInfo.vlanIds;
		this.disableRteAdvert = phyInfo.disableRteAdvert;
		this.assignedDaemonPort = phyInfo.assignedDaemonPort;
		this.lastKnownAssignedDaemonPort = phyInfo.lastKnownAssignedDaemonPort;
		this.tests.addAll(phyInfo.getTests());
	}

	/**
	 * Capturing, down and reserved stay false here, and driver, license, speed and VLAN ids keep
	 * their empty-string initializers.
	 */
	public TsPhyInfo(String name, String base, String mask, int numIps) {
		super("TsPhyInfo");
		this.name = name;
		this.base = base;
		this.mask = mask;
		this.numIps = numIps;

		captureStatus = new TsPortCaptureStatusInfo(getPhysicalName(), TsPortCaptureStatusInfo.PortType.Eth);
	}

	public TsPhyInfo(String name, String base, String mask, int numIps, boolean capturing, boolean down,
					 String driver, String speed, boolean hybridMode, boolean promiscuousMode, String vlanMap,
					 boolean disableRteAdvert, boolean reserved, String testIds, String license) {
		super("TsPhyInfo");
		this.name = name;
		this.base = base;
		this.mask = mask;
		this.numIps = numIps;
		this.capturing = capturing;
		this.down = down;
		this.reserved = reserved;

		this.speed = speed;
		this.hybrid = hybridMode;
		this.promiscuous = promiscuousMode;
		this.vlanIds = vlanMap;
		this.disableRteAdvert = disableRteAdvert;
		this.driver = driver;
		this.license = license;

		// The capture status is created after the name is assigned, so it is keyed by the physical
		// form of the name just set.
		this.captureStatus = new TsPortCaptureStatusInfo(this.getPhysicalName(), TsPortCaptureStatusInfo.PortType.Eth);

		// The run ids come as a comma-separated list; entries that do not parse are skipped, e.g.
		// "4,x,9" gives {4, 9}, and null or "" gives an empty set.
		if (testIds != null && testIds.length() > 0) {
			for (String s : testIds.split(",")) {
				try {
					tests.add(Integer.parseInt(s));
				} catch (NumberFormatException ignore) {
				}
			}
		}

	}


	public TsPhyInfo() {
		super("TsPhyInfo");
		this.name = "";
		this.base = "";
		this.mask = "";
		this.numIps = 0;
		// The capture status gets the empty name directly instead of going through
		// getPhysicalName.
		this.captureStatus = new TsPortCaptureStatusInfo(name, TsPortCaptureStatusInfo.PortType.Eth);

		this.driver = "";
		this.license = "";
		this.speed = "";
		this.hybrid = false;
		this.promiscuous = false;
		this.vlanIds = "";
		this.disableRteAdvert = false;
	}

	public final String getBase() {
		return base;
	}

	/**
	 * setBase, setMask, setDriver, setLicense, setSpeed and setName reject null, unlike
	 * setVlanInfo, which accepts any value.
	 */
	public final void setBase(String base) {
		if (base == null) {
			throw new NullPointerException("base is null");
		}
		this.base = base;
	}

	public final String getMask() {
		return mask;
	}

	public final void setMask(String mask) {
		if (mask == null) {
			throw new NullPointerException("mask is null");
		}
		this.mask = mask;
	}

	public final String getDriver() {
		return this.driver;
	}

	public final void setDriver(String driver) {
		if (driver == null) {
			throw new NullPointerException("driver is null");
		}
		this.driver = driver;
	}

	public final String getLicense() {
		return this.license;
	}

	public final void setLicense(String license) {
		if (license == null) {
			throw new NullPointerException("license is null");
		}
		this.license = license;
	}

	public final String getSpeed() {
		return speed;
	}

	public final void setSpeed(String speed) {
		if (speed == null) {
			throw new NullPointerException("speed is null");
		}
		this.speed = speed;
	}

	public final boolean isHybrid() {
		return hybrid;
	}

	public final void setHybrid(boolean hybrid) {
		this.hybrid = hybrid;
	}

	public final boolean isPromisc() {
		return promiscuous;
	}

	public final void setPromisc(boolean promisc) {
		this.promiscuous = promisc;
	}

	public final String getVlanInfo() {
		return vlanIds;
	}

	public final void setVlanInfo(String vlanIds) {
		this.vlanIds = vlanIds;
	}

	public final boolean isDisableRteAdvert() {
		return disableRteAdvert;
	}

	public final void setDisableRteAdvert(boolean disableRteAdvert) {
		this.disableRteAdvert = disableRteAdvert;
	}

	public final int getNumIps() {
		return numIps;
	}

	public final void setNumIps(int numIps) {
		this.numIps = numIps;
	}

	public final String getName() {
		return name;
	}

	/**
	 * The physical name is derived from the stored name on every call through P_TestNode, so it
	 * always reflects the current name.
	 */
	public final  String getPhysicalName() {
		return GetPhysicalName(this.name);
	}

	public final void setName(String name) {
		if (name == null) {
			throw new NullPointerException("name is null");
		}
		this.name = name;
		// The capture status is keyed by the physical name, so it must follow every name change,
		// here and through setAttribute("name").
		captureStatus.setId(getPhysicalName());
	}

	public final void setCapturing(boolean capturing) {
		this.capturing = capturing;
	}

	public final TsPortCaptureStatusInfo getCaptureStatus() {
		return captureStatus;
	}

	public final boolean isCapturing() {
		return capturing;
	}

	public final boolean isReserved() {
		return reserved;
	}

	public final void setReserved(boolean reserved) {
		this.reserved = reserved;
	}

	public final int getAssignedDaemonPort() {
		return assignedDaemonPort;
	}

	public final int getLastKnownAssignedDaemonPort() {
		return lastKnownAssignedDaemonPort;
	}

	/**
	 * A positive port both sets the current and the last known port and records the test id if it
	 * is positive. Zero or a negative port clears only the current port and releases the id. For
	 * example, (5000, 7) gives assigned 5000, last known 5000 and tests {7}; then (0, 7) gives
	 * assigned 0, last known still 5000 and tests {}.
	 */
	public final void setAssignedDaemonPort(int assignedDaemonPort, int testProgId) {
		this.assignedDaemonPort = assignedDaemonPort;
		if (assignedDaemonPort > 0) {
			lastKnownAssignedDaemonPort = assignedDaemonPort;
			if (testProgId > 0) {
				synchronized (tests) {
					tests.add(testProgId);
				}
			}
		} else {
			// -2 releases all tests on this port
			if (testProgId != -2) {
				synchronized (tests) {
					tests.remove(testProgId);
				}
			} else {
				synchronized (tests) {
					tests.clear();
				}
			}
		}
	}

	/**
	 * Releases one run id like a non-positive setAssignedDaemonPort call, but leaves both daemon
	 * port values unchanged.
	 */
	public final void removeRunId(int testProgId) {
		synchronized (tests) {
			tests.remove(testProgId);
		}
	}

	public final boolean isDown() {
		return down;
	}

	public final boolean isUp() {
		return !down;
	}

	public final void setDown(boolean down) {
		this.down = down;
	}

	/**
	 * The snapshot lets callers iterate or change the result without holding the lock or affecting
	 * this entry.
	 */
	public final HashSet<Integer> getTests() {
		synchronized (tests) {
			// Return a copy
			return new HashSet<Integer>(tests);
		}
	}

	/**
	 * Joins the ids in HashSet iteration order, so the order is not stable; an empty set gives "".
	 * The full-argument constructor parses this same comma format back.
	 */
	public final String getTestsString() {
		StringBuilder builder = new StringBuilder();
		synchronized (tests) {
            for (Integer wo : tests) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(wo);
            }

		}
		return builder.toString();
	}

	/**
	 * Only name, base, mask and IP count take part; capture, reservation, driver and mode flags
	 * are ignored as well.
	 */
	public final boolean phyEquals(TsPhyInfo phyInfo) {
		// Note - we don't count down time

		return (phyInfo.getName().equals(this.name) &&
				phyInfo.getBase().equals(this.base) &&
				phyInfo.getMask().equals(this.mask) &&
				phyInfo.getNumIps() == this.numIps);
	}

	/**
	 * @param baseIpAddress - the first IP address of the range to check
	 * @param numberToUse   - how many IP addresses to use starting from baseIpAddress
	 * @return true if the whole range lies within [base, base + numIps] of this entry
	 */
	public final boolean containedIn(String baseIpAddress, int numberToUse) {
		// Each address is unpacked into an eight-slot octet array by IpCheckWidget before the
		// range arithmetic.
		final int[] aoctets = new int[8];
		final int[] eoctets = new int[8];
		final int[] abase = new int[8];
		final int[] ebase = new int[8];

		IpCheckWidget.ConvertIP(baseIpAddress, aoctets);
		IpCheckWidget.ConvertIP(base, abase);
		// remember, the range to check against is numIps (as configured in the phys table)
		IpCheckWidget.CalculateEnd(aoctets, eoctets, numberToUse);
		IpCheckWidget.CalculateEnd(abase, ebase, numIps);
		// Both ends must fall inside the configured range; checking only the start would accept a
		// range that begins inside but runs past the configured end.
		if (!IpCheckWidget.InRange(aoctets, abase, ebase)) {
			return false;
		}
		if (!IpCheckWidget.InRange(eoctets, abase, ebase)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// Gives the base address only, not the name.
		return base;
	}

	/**
	 * @param LogicalPort - the composite or non-composite port name
	 * @return true if this TsPhy table entry's port matches the logical or physical name
	 */
	public final boolean isSamePhysicalPort(String LogicalPort) {
		// Both sides are reduced to their physical name, so a composite port name matches the
		// entry for its underlying physical port.
		String p = GetPhysicalName(LogicalPort);
		if (p.equals(this.getPhysicalName())) {
			return true;
		}
		return false;
	}

	public static final String GetPhysicalName(String LogicalPort) { return P_TestNode.GetPhysicalName(LogicalPort); }

	/**
	 * Writes one ls::config line, beginning with a newline, holding only the four fields that
	 * setAttribute can also write; the three strings are wrapped in double quotes.
	 */
	public void dumpTclConfig(String className, StringBuilder b) {
		String indent = "\nls::config " + className;
		b.append(indent + " -Name \"" + name);
		b.append("\" -Base \"" + base);
		b.append("\" -Mask \"" + mask);
		b.append("\" -NumIps " + numIps);
	}

	@Override
	public TclObject getAllAttributes() throws TclException {
		TclUtil list = new TclUtil();
		list.add("Base", base);
		list.add("DisableRteAdvert", disableRteAdvert);
		list.add("Driver", driver);
		list.add("Hybrid", hybrid);
		if (captureStatus.isCapturing()) {
			list.add("IsCapturing", true);
		}
		list.add("Mask", mask);
		list.add("Name", name);
		list.add("NumIps", numIps);
		list.add("Promiscuous", promiscuous);
		if(reserved) {
			list.add("Reserved", reserved);
		}
		list.add("RunIds", getTestsString());

		list.add("Speed", speed);
		list.add("VlanIds", vlanIds);
		return list.getList();
	}

	@Override
	public TclObject getAttribute(ConfigAttribute attr) throws TclException {
		// Attribute names match case-insensitively. Children queries return an empty string
		// because this entry has no child nodes, and both iscapturing and capturestatus report the
		// capture status object's state.
		String attrName = attr.name.toLowerCase();
		if (attrName.equals("children") || attrName.startsWith("children-")) {
			return TclString.newInstance("");
		}
		if (attrName.equals("name")) {
			return TclUtil.CreatePair("Name", name);
		} else if (attrName.equals("base")) {
			return TclUtil.CreatePair("Base", base);
		} else if (attrName.equals("driver")) {
			return TclUtil.CreatePair("Driver", driver);
		} else if (attrName.equals("speed")) {
			return TclUtil.CreatePair("Speed", speed);
		} else if (attrName.equals("iscapturing")) {
			return TclUtil.CreatePair("IsCapturing", captureStatus.isCapturing());
		} else if (attrName.equals("capturestatus")) {
			return TclUtil.CreatePair("CaptureStatus", captureStatus.isCapturing());
		} else if (attrName.equals("mask")) {
			return TclUtil.CreatePair("Mask", mask);
		} else if (attrName.equals("numips")) {
			// The IP count is returned as a string here, while getAllAttributes passes it as an
			// int.
			return TclUtil.CreatePair("NumIps", String.valueOf(numIps));
		} else if (attrName.equals("reserved")) {
			return TclUtil.CreatePair("Reserved", reserved);
		} else if (attrName.equals("runids")) {
			return TclUtil.CreatePair("RunIds", getTestsString());
		} else if (attrName.equals("hybrid")) {
			return TclUtil.CreatePair("Hybrid", hybrid);
		} else if (attrName.equals("promiscuous")) {
			return TclUtil.CreatePair("Promiscuous", promiscuous);
		} else if (attrName.equals("vlanids")) {
			return TclUtil.CreatePair("VlanIds", vlanIds);
		} else if (attrName.equals("disablerteadvert")) {
			return TclUtil.CreatePair("DisableRteAdvert", disableRteAdvert);
		}
		// Any name not handled above, including driver-only names such as license, ends in an
		// unknown-attribute error.
		throw TclUtil.UnknownAttribute("TsPhyInfo", attrName);
	}

	@Override
	public void setAttribute(ConfigAttribute attr, TclObject value) throws TclException {
		// Only name, base, mask and numips are writable; the other readable attributes fall
		// through to the unknown-attribute error.
		String attrName = attr.name.toLowerCase();
		if (attrName.equals("name")) {
			// The name goes through setName so the capture status id follows the rename.
			setName(value.toString());
			return;
		} else if (attrName.equals("base")) {
			// Base and mask are assigned directly from the Tcl value instead of going through
			// setBase and setMask.
			this.base = value.toString();
			return;
		} else if (attrName.equals("mask")) {
			this.mask = value.toString();
			return;
		} else if (attrName.equals("numips")) {
			this.numIps = TclUtil.ParseInt(value);
			return;
		}
		throw TclUtil.UnknownAttribute("TsPhyInfo", attrName);
	}
}
