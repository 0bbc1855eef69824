/*
 * Provides a Swing panel that edits one Ethernet test-node entry of a model map: the physical
 * interface, node count, starting IP, optional MAC, default or next-hop routing, forced outbound
 * port and optional PPPoE transport, plus values edited through TestNodeAdvDiag and kept in the
 * shared info object. setWidgetInfo fills the combos and limits, setVarName fixes the key prefix,
 * set(Map) loads a map into the widgets, and validate(Map) checks them through validateNode and
 * validateFields before writing a P_TestNode and suffixed string entries back. The static Validate
 * and GenerateReport methods check or describe the same map shape without a panel. Edits reach at
 * most one ChangeListener directly and one TestNodeUpdateListener through notifyUpdateListener,
 * which sends only when a tracked value differs from the last one sent.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * JPanel widget used to pick an Physical Interface to represent the model for Eth and ATM I/F types.
 */
@SuppressWarnings({"serial"})
public class TestNodePane extends JPanel implements ModelWidgetInterface, ActionListener, FocusListener
{
	// Bit flags for Attr.type. setWidgetInfo tests BOTH first, then V4, then V6, so a type of
	// V4|V6 (0x3) has no BOTH bit and keeps only the IPv4 phys.
	public static final int V4 = 0x1;
	public static final int V6 = 0x2;
	public static final int BOTH = 0x4;

	// Five hex pairs that each end in a colon, then a final pair and at most one '#'.
	// "00:1A:2B:3C:4D:5E" and "00:1A:2B:3C:4D:5E#" both match, but the "#(...)" wrapper does not,
	// so callers strip it before matching.
	public static final String MAC_VALIDATE = "([0-9a-fA-F][0-9a-fA-F][:]){5}([0-9a-fA-F][0-9a-fA-F])[#]{0,1}";
	// Suffixes added to varName to form the model keys, for example "Node1" + INBOUND gives
	// "Node1DiscIn". The values under these keys are written as strings and read back through
	// DataUtil.GetLong or DataUtil.GetString.
	public static final String INBOUND = "DiscIn";
	public static final String OUTBOUND = "DiscOut";
	public static final String DELAY = "Delay";
	public static final String PORT = "XPort";
	public static final String TRANSPORT = "Transport";
	public static final String ENABLED = "En";
	public static final String ERR_INJ = "ErrInj";
	public static final String ERR_DIST = "ErrDist";
	public static final String SRC_IP = "SrcIp";

	// IPv6 keys that set, validateNode and Validate read or write only when the matching Attr show
	// flag is on.
	public static final String ZERO_CHKSUM = "Ipv6AllowZeroChecksum";
	public static final String NUMBER_OF_SOLICITS = "Ipv6ForcedSolicits";
	public static final String SOLICIT_TIMEOUT = "Ipv6SolicitTimeout";

	// Taken from the first two entries of TestNodeAdvDiag.DIST_TYPES. Validate accepts only
	// distribution index 0 or 1, and its messages treat 0 as Fixed.
	public static final String FIXED = TestNodeAdvDiag.DIST_TYPES[0];
	public static final String RANDOM = TestNodeAdvDiag.DIST_TYPES[1];

	// Decides at construction which widgets are shown, which checks run, and which character
	// filter macField gets.
	private final Attr attr;
	// Set by setWidgetInfo. In set, a value of 1 or less forces the count field to this value and
	// disables it. validateFields skips the upper bound only when the value is -1.
	private int maxNodeCount;
	// A value of -1 makes validateFields use maxNodeCount as the cap on count times multiplier.
	private int maxTotalLinksOrNodes = -1;
	// Last value committed in numNodesField, reported to the ChangeListener as "numNodes".
	private Long nodeCountValue = 0L;
	// A value of 0 means no multiplier; setRncsMultiplier stores any non-positive argument as 0.
	private int rncsMultiplier = 0;
	// Upper MTU bound for validateNode; setWidgetInfo lowers it to 2000 when the interface reports
	// "ts.arch" as "32".
	private int mtuLimit = 9300;
	// Cleared by setWidgetEnabled whenever the widget or its parent is off. While it is false,
	// validateNode and validateMultiCastMacAddress return null without checking anything.
	private boolean active = true;
	// When true, updateLayout shows the plain MAC label instead of the checkbox, and the MAC field
	// is enabled without the checkbox being ticked. set turns it on for a PPPoE transport, and
	// setMacMandatory sets it directly.
	private boolean macMandatory = false;
	private boolean portIncrementedMode;
	private TasInterface tasInterface;
	private boolean widgetEnabled = true;
	private boolean parentEnabled = true;
	// Decides whether notifyUpdateListener tracks the IP text (true) or the MAC text (false).
	// PPPoE selection clears it.
	private boolean ipAddrEnabled = true;
	private ChangeListener changeListener = null;
	// Interfaces kept after the type filter in setWidgetInfo, in the same order they are added to
	// phyCombo.
	private ArrayList phys = new ArrayList();
	private String varName = null;
	// One object shared with the advanced dialog through ShowDialog and read by validateNode. set
	// copies into it with copyFrom instead of replacing it, so both always work on the same
	// instance.
	private final TestNodeAdvDiag.Info info = new TestNodeAdvDiag.Info();
	// parentContainer, tabbedPane and tabComponents are found once, on the first setWidgetEnabled
	// call, and reused after that.
	private Container parentContainer = null;
	private JTabbedPane tabbedPane = null;
	private Component[] tabComponents = null;
	private TestNodeUpdateListener updateListener = null;
	// When true, a change in the parent enabled state triggers an update notification.
	private boolean stateUpdates;
	private int diagramKey = 0;
	// The last values sent to updateListener. notifyUpdateListener compares against them so that
	// it sends an event only when something has changed.
	private String lastPhyName = "";
	private String lastValue = "";
	private int lastNodeCount;
	private boolean lastEnabled;

	private final JLabel physLabel = new JLabel();
	private final PhyComboBox phyCombo = new PhyComboBox();
	private final LongTextField numNodesField = new LongTextField(8, false);
	private final JLabel numNodesLabel = new JLabel();
	// Accepts only hex digits, '.', ':' and '/', so both IPv4 and IPv6 text can be typed.
	private final RegExTextField baseIpField = new RegExTextField("[0-9a-fA-F.:/]");

	private final JLabel startingIpLabel = new JLabel();
	private final JRadioButton defaultRoutingRadio = new JRadioButton();
	private final JRadioButton nextHopRadio = new JRadioButton();
	private final RegExTextField nextHopField = new RegExTextField("[0-9a-fA-F.:/]");
	private final JLabel outboundPortLabel = new JLabel();
	private final JComboBox forcePortCombo = new JComboBox();
	private final JLabel transportLabel = new JLabel();
	private final JRadioButton ethRadio = new JRadioButton();
	private final JRadioButton pppoeRadio = new JRadioButton();
	private final ButtonGroup transportGroup = new ButtonGroup();
	private final ButtonGroup nextHopGroup = new ButtonGroup();  // exclusive selection of default routing & next hop address
	private Border border = BorderFactory.createEmptyBorder(1, 2, 2, 1);
	private JButton advancedButton = new JButton();
	private final JCheckBox macCheckBox = new JCheckBox();
	private final JLabel macLabel = new JLabel();

	// Its filter is chosen in the constructor; the incrementer form also lets '#', '(' and ')' be
	// typed.
	private final RegExTextField macField;

	public TestNodePane()
	{
		this(new Attr());
	}

	// Builds the MAC filter from attrs, binds F5 and control-F5 to the metadata action, then lays
	// out the widgets. An exception from jbInit is only printed, which can leave the panel partly
	// built.
	public TestNodePane(Attr attrs)
	{
		attr = attrs;
		if (attr.allowMacIncrementer)
		{
			macField = new RegExTextField("[0-9a-fA-F:#\\(\\)]");
		}
		else
		{
			macField = new RegExTextField("[0-9a-fA-F:]");
		}

		// METADATA POPUP
		final AbstractAction showMetaData = new AbstractAction()
		{
			public void actionPerformed(ActionEvent keyEvent)
			{
				try
				{
					final Collection suts = new ArrayList();
					// Only a Map value is used, and only its values go to selectMetaData.
					Object value = tasInterface.getObject("SelectedSuts");
					if (value != null && value instanceof Map)
					{
						suts.addAll(((Map) value).values());
					}
					// The focus owner is read before selectMetaData runs, so the field that had
					// focus when F5 was pressed is known even if the selection step moves focus.
					final Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
					String selection = tasInterface.selectMetaData(getParent(), suts);
					if (selection == null)
					{
						// no value selected, exit without doing anything
						return;
					}
					else if (selection.startsWith("{"))
					{
						Map<String, Object> map = new HashMap<>();
						// Runs the panel's own validation into a scratch map to get the current
						// node. On an error, the panel is left unchanged and the failing field is
						// named in a dialog.
						String f = validate(map);
						if (f != null)
						{
							System.out.println("Invalid Value");
							Dialogs.ShowErrorDialog(null, "Invalid value for field: " + f);
						}
						else
						{
							P_TestNode p = DataUtil.GetP_TestNode(map.get(varName));
							if (p != null)
							{
								JSONObject jo = null;
								try
								{
									jo = (JSONObject) new JSONParser().parse(selection);
								}
								catch (Exception e)
								{
									System.out.println("Invalid JSON Value: " + selection);
									Dialogs.ShowErrorDialog(null, "Invalid JSON value: " + selection);
								}
								p.updateParam(jo);
								set(map);
							}
						}
					}
					else
					{
						try
						{
							Object o = keyEvent.getSource();
							// A key binding fires with this panel as its source, so the focus
							// owner captured earlier becomes the target field instead.
							if (keyEvent.getSource() instanceof TestNodePane)
							{
								o = c;
							}

							// The numeric field types are tested first so their text is parsed as
							// a number. For example, "abc" into a LongTextField throws
							// NumberFormatException, and the catch below shows the invalid-value
							// dialog.
							if (o instanceof LongTextField)
							{
								LongTextField l = (LongTextField) o;
								l.setValue(Long.parseLong(selection));
							}
							else if (o instanceof DoubleTextField)
							{
								DoubleTextField d = (DoubleTextField) o;
								d.setValue(Double.parseDouble(selection));
							}
							else if (o instanceof JTextField)
							{
								JTextField t = (JTextField) o;
								t.setText(selection);
							}
							else if (o instanceof JFormattedTextField)
							{
								JFormattedTextField t = (JFormattedTextField) o;
								t.setText(selection);
							}
						}
						catch (Exception e)
						{
							System.out.println("Invalid Value");
							Dialogs.ShowErrorDialog(null, "Invalid value for field");
						}
					}
				}
				catch (Throwable e1)
				{
					System.out.println("TAS does not support Meta Data Selector " + e1);
					Dialogs.ShowErrorDialog(getParent(), "TAS does not support Meta Data Selector");
				}
			}
		};
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F5 work while any child field of this panel has
		// focus.
		InputMap inputMap = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(KeyStroke.getKeyStroke("F5"), "showMetaData");
		inputMap.put(KeyStroke.getKeyStroke("control F5"), "showMetaData");
		getActionMap().put("showMetaData", showMetaData);

		try
		{
			jbInit();
			// Replaces the default "# of Nodes" text that jbInit set. updateLayout then moves rows
			// according to attr.
			numNodesLabel.setText(attr.nodeLabel);
			updateLayout();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Uses a null layout with absolute bounds. The vertical positions set here are only starting
	// values; updateLayout recomputes most of them from attr.
	private void jbInit() throws Exception
	{
		this.setLayout(null);
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.setBorder(border);
		this.setPreferredSize(new Dimension(315, 205));

		//physLabel
		physLabel.setFont(StyleUtil.MAIN_FONT);
		physLabel.setText("Physical Interface");
		physLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		// phyCombo
		StyleUtil.Apply(phyCombo);

		//numNodesLabel
		numNodesLabel.setFont(StyleUtil.MAIN_FONT);
		numNodesLabel.setText("# of Nodes");
		numNodesLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		//startingIpLabel
		startingIpLabel.setFont(StyleUtil.MAIN_FONT);
		startingIpLabel.setText(attr.startingIpLabel);
		startingIpLabel.setVerticalAlignment(SwingConstants.BOTTOM);

		//defaultRoutingRadio
		StyleUtil.Apply(defaultRoutingRadio);
		// Default routing starts selected, and nextHopField starts disabled to match.
		defaultRoutingRadio.setSelected(true);
		defaultRoutingRadio.setText("Default Routing");
		defaultRoutingRadio.addActionListener(this);

		//nextHopRadio
		StyleUtil.Apply(nextHopRadio);
		nextHopRadio.setText("Next Hop IP Address");
		nextHopRadio.addActionListener(this);

		//defaultRoutingRadio
		defaultRoutingRadio.setBounds(new Rectangle(10, 100, 147, 20));
		nextHopRadio.setBounds(new Rectangle(10, 120, 150, 20));
		nextHopField.setBounds(new Rectangle(165, 120, 145, 20));
		this.add(defaultRoutingRadio);
		this.add(nextHopRadio);
		this.add(nextHopField);

		//nextHopField
		StyleUtil.Apply(nextHopField);
		nextHopField.setEnabled(false);

		//outboundPortLabel
		outboundPortLabel.setFont(StyleUtil.MAIN_FONT);
		outboundPortLabel.setText("Outbound Traffic Port:");

		//forcePortCombo
		StyleUtil.Apply(forcePortCombo);
		outboundPortLabel.setBounds(new Rectangle(10, 145, 145, 20));
		forcePortCombo.setBounds(new Rectangle(165, 145, 145, 20));
		this.add(outboundPortLabel);
		this.add(forcePortCombo);

		//transportLabel.
		transportLabel.setFont(StyleUtil.MAIN_FONT);
		transportLabel.setText("Transport");

		//ethRadio
		StyleUtil.Apply(ethRadio);
		ethRadio.setSelected(true);
		ethRadio.setText("IP/Ethernet");
		ethRadio.setToolTipText("Set Transport to Ethernet, requires User Mode Lan");
		// The action commands "ETH" and "PPPoE" are the exact strings that validateNode stores
		// under the TRANSPORT key and that set and Validate compare against.
		ethRadio.setActionCommand("ETH");

		//pppoeRadio
		StyleUtil.Apply(pppoeRadio);
		pppoeRadio.setText("IP/PPPoE");
		pppoeRadio.setActionCommand("PPPoE");
		pppoeRadio.setToolTipText("Set Transport to PPPoE, requires User Mode Lan");

		// layout
		transportLabel.setBounds(new Rectangle(10, 170, 100, 20));
		ethRadio.setBounds(new Rectangle(105, 170, 100, 20));
		pppoeRadio.setBounds(new Rectangle(210, 170, 100, 20));
		this.add(transportLabel);
		this.add(ethRadio);
		this.add(pppoeRadio);

		// isMac
		StyleUtil.Apply(macCheckBox);
		macCheckBox.setText("MAC Address");
		macCheckBox.addActionListener(this);
		macCheckBox.setFont(StyleUtil.MAIN_FONT);

		macLabel.setText("MAC Address");
		macLabel.setFont(StyleUtil.MAIN_FONT);

		this.add(macLabel);
		this.add(macCheckBox);
		this.add(macField);
		macLabel.setBounds(new Rectangle(10, 70, 200, 20));
		// The checkbox and the plain label share one spot; updateLayout shows only one of them,
		// depending on macMandatory.
		macCheckBox.setBounds(new Rectangle(10, 70, 130, 20));
		macField.setBounds(new Rectangle(140, 70, 165, 20));
		StyleUtil.Apply(macField);
		macField.setToolTipText("MAC address with colon delimiters");
		
		transportGroup.add(ethRadio);
		transportGroup.add(pppoeRadio);

		//advancedButton
		StyleUtil.Apply(advancedButton);
		advancedButton.setText("Advanced...");
		advancedButton.addActionListener(this);
		this.add(advancedButton);
		advancedButton.setBounds(new Rectangle(192, 95, 100, 20));

		// Losing focus on the IP field triggers notifyUpdateListener, so typed IP changes reach
		// the update listener.
		baseIpField.addFocusListener(this);
		nextHopGroup.add(defaultRoutingRadio);
		nextHopGroup.add(nextHopRadio);
		forcePortCombo.setMaximumRowCount(12);
		phyCombo.setMaximumRowCount(12);
		StyleUtil.Apply(baseIpField);
		StyleUtil.Apply(numNodesField);
		this.add(numNodesLabel, null);
		this.add(numNodesField, null);
		this.add(phyCombo, null);
		this.add(baseIpField, null);
		this.add(physLabel, null);
		this.add(startingIpLabel, null);
		numNodesLabel.setBounds(new Rectangle(230, 0, 70, 20));
		numNodesField.setBounds(new Rectangle(230, 20, 75, 20));
		phyCombo.setBounds(new Rectangle(10, 20, 205, 20));
		baseIpField.setBounds(new Rectangle(120, 45, 185, 20));
		physLabel.setBounds(new Rectangle(10, 0, 205, 20));
		startingIpLabel.setBounds(new Rectangle(10, 45, 205, 20));
		// The "value" property changes when an edit is committed. The listener records the new
		// count and reuses the numNodesField branch of actionPerformed to inform both listeners.
		numNodesField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				nodeCountValue = numNodesField.getLong();
				actionPerformed(new ActionEvent(numNodesField, -1, ""));
			}
		});

		// A committed MAC change is reported because notifyUpdateListener tracks the MAC text when
		// IP editing is off.
		macField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				notifyUpdateListener();
			}
		});
	}

	// set property values into UI widget
	public final void set(Map p)
	{
		phyCombo.setSelectedIndex(0);
		this.setEnabled(widgetEnabled);

		// for consistency in config display
		physLabel.setEnabled(widgetEnabled);
		numNodesLabel.setEnabled(widgetEnabled);
		startingIpLabel.setEnabled(widgetEnabled);
		phyCombo.setEnabled(widgetEnabled);
		numNodesField.setEnabled(widgetEnabled);
		baseIpField.setEnabled(widgetEnabled);

		macCheckBox.setEnabled(widgetEnabled);
		macLabel.setEnabled(widgetEnabled);
		macField.setEnabled(widgetEnabled);
		defaultRoutingRadio.setEnabled(widgetEnabled);
		nextHopRadio.setEnabled(widgetEnabled);
		outboundPortLabel.setEnabled(widgetEnabled);
		forcePortCombo.setEnabled(widgetEnabled);

		// The node and every suffixed value are looked up under varName, so setVarName must run
		// first.
		P_TestNode pNode = DataUtil.GetP_TestNode(p.get(varName));
		if (pNode != null && pNode.isEth() && ((attr.type & V4 | V6 | BOTH) != 0))
		{
			TestNodeAdvDiag.Info myInfo = new TestNodeAdvDiag.Info();

			// NOTE: the error injection parameters are stored in the model separate from the P_TestNode
			Long l = DataUtil.GetLong(p.get(varName + ERR_INJ));
			// An index outside ALL_ERROR_TYPES, for example -1 or the array length, becomes 0.
			// This keeps later lookups by this index in bounds and skips the secondary error
			// values.
			if (l == null || l.intValue() < 0 || l.intValue() >= TestNodeAdvDiag.ALL_ERROR_TYPES.length)
			{
				l = 0L;
			}

			// Only the VLAN values that attr allows are copied; the others keep the fresh Info
			// defaults.
			if (!attr.hideVlan)
			{
				myInfo.h = pNode.vlanId;
				if (attr.supportUserPriority)
				{
					myInfo.i = pNode.userPriority;
				}
				if (attr.supportsVlanDynamic)
				{
					myInfo.o = pNode.vlanDynamic;
				}
				if (attr.supportMultipleVlans)
				{
					myInfo.j = pNode.numVlan;
					myInfo.k = pNode.uniqueVlanAddr;
				}
				if (attr.supportsInnerVlan)
				{
					myInfo.l = pNode.innerVlanId;
					myInfo.n = pNode.vlanTagType;
				}
			}

			if (attr.showMtu)
			{
				myInfo.m = pNode.mtu;
			}

			myInfo.q = pNode.ethStats;

			myInfo.a = l.intValue();
			// The secondary values depend on the index: 1 reads the inbound count, 5 reads the
			// source IP, 6 or 7 read the delay. Distribution and outbound are read for any
			// positive index.
			if (myInfo.a > 0)
			{
				l = DataUtil.GetLong(p.get(varName + ERR_DIST));
				if (l != null)
				{
					myInfo.b = l.intValue();
				}
				l = DataUtil.GetLong(p.get(varName + OUTBOUND));
				if (l != null)
				{
					myInfo.e = l.intValue();
				}
				if (myInfo.a == 1)
				{
					l = DataUtil.GetLong(p.get(varName + INBOUND));
					if (l != null)
					{
						myInfo.d = l.intValue();
					}
				}
				else if (myInfo.a == 5)
				{
					String ip = DataUtil.GetString(p.get(varName + SRC_IP));
					if (ip != null)
					{
						myInfo.c = ip;
					}
				}
				else if (myInfo.a == 7 || myInfo.a == 6)
				{
					l = DataUtil.GetLong(p.get(varName + DELAY));
					if (l != null)
					{
						myInfo.f = l.intValue();
					}
				}
			}

			l = DataUtil.GetLong(p.get(varName + PORT));
			if (l != null)
			{
				myInfo.g = l.intValue();
			}

			// The flag becomes true only when the stored string equals DataUtil.TRUE; any other
			// value leaves it false.
			if (attr.showIpv6AllowZeroChecksum)
			{
				String b = DataUtil.GetString(p.get(varName + ZERO_CHKSUM));
				if (DataUtil.TRUE.equals(b))
				{
					myInfo.p = true;
				}
			}

			if (attr.showPublicIp)
			{
				myInfo.r = pNode.publicIpEn;
				myInfo.s = pNode.publicIp;
			}


			if (attr.showForcedIpv6Solicitations)
			{
				l = DataUtil.GetLong(p.get(varName + NUMBER_OF_SOLICITS));
				// The count is accepted only in 1..10, and the timeout only when the count is
				// above 1 and the timeout is in 1..65535. A count of 3 with a timeout of 500 gives
				// t true, u 3 and v 500; a count of 0 leaves the Info defaults.
				if (l != null && l > 0 && l <= 10)
				{
					myInfo.t = l > 0 && l <= 10;
					myInfo.u = l;
					if (myInfo.u > 1)
					{
						l = DataUtil.GetLong(p.get(varName + SOLICIT_TIMEOUT));
						if (l != null && l > 0 && l <= 65535)
						{
							myInfo.v = l;
						}
					}
				}
			}

			startingIpLabel.setText("Starting IP");
			// Because myInfo started fresh, any advanced value not loaded above goes back to its
			// Info default here.
			info.copyFrom(myInfo);

			if (!attr.hideNextHop)
			{
				// A non-empty next hop selects the next-hop radio; the field is enabled only in
				// edit mode. An empty value leaves the radio group as it was.
				nextHopField.setValue(pNode.nextHop);
				if (pNode.nextHop.length() > 0)
				{
					nextHopRadio.setSelected(true);
					nextHopField.setEnabled(widgetEnabled);
				}
			}

			if (!attr.hideForcePort)
			{
				if (pNode.forcedEthInterface.length() > 0)
				{
					forcePortCombo.setSelectedItem(pNode.forcedEthInterface);
				}
			}

			if (!attr.hideMacOption)
			{
				// An empty MAC clears the text but leaves the checkbox as it was. The synthetic
				// event below then enables macField to match the checkbox and notifies the
				// listeners.
				if (pNode.mac.length() > 0)
				{
					macField.setText(pNode.mac);
					macCheckBox.setSelected(true);
				}
				else
				{
					macField.setText("");
				}

				actionPerformed(new ActionEvent(macCheckBox, -1, ""));
			}

			// If selecting the phy runs phyCombo's action handler, that handler writes phy.base
			// into the IP field. Setting the stored IP after the phy keeps the stored value.
			phyCombo.setSelectedPhy(pNode.nodeInterface);
			baseIpField.setValue(pNode.ip);
			numNodesField.setValue((long) pNode.numLinksOrNodes);
			nodeCountValue = (long) pNode.numLinksOrNodes;

			// A PPPoE transport turns macMandatory on; ETH does not turn it off.
			if (attr.hasPPPoE)
			{
				String tport = DataUtil.GetString(p.get(varName + TRANSPORT));
				if ("PPPoE".equals(tport))
				{
					pppoeRadio.setSelected(true);
					macMandatory = true;
				}
				else
				{
					ethRadio.setSelected(true);
				}
			}
		}
		else
		{
			// default/unknown...
			phyCombo.setSelectedIndex(0);
			numNodesField.setValue(1L);
			nodeCountValue = 1L;
			baseIpField.setValue("");
		}

		// With at most one node, the count is fixed at maxNodeCount and the label changes to "IP
		// Address".
		if (maxNodeCount <= 1)
		{
			startingIpLabel.setText("IP Address");
			numNodesField.setValue((long) maxNodeCount);
			numNodesField.setEnabled(false);
			numNodesLabel.setEnabled(false);
		}
		else
		{
			numNodesField.setToolTipText("1 <= VALUE <= " + maxNodeCount);
		}

		// The port is read again and clamped to 0..65535, so 70000 becomes 0. This runs even when
		// no node was found, and it overrides the unchecked copy made above.
		if (!attr.hideAdvanced)
		{
			Long l = DataUtil.GetLong(p.get(varName + PORT));
			if (l == null || l.intValue() < 0 || l.intValue() > 65535)
			{
				l = 0L;
			}
			info.g = l.intValue();
		}
	}

	// validates and stores the values into the map, returns an error message or null
	public final String validate(Map p)
	{
		String f = validateNode(p);
		if (f != null)
		{
			// make sure this area is visible in the ScrollPane
			this.scrollRectToVisible(new Rectangle(0, 0, 50, 50));

			// select the enclosing tabs so the invalid field is shown
			Component c = this;
			Container parent = this.getParent();
			while (parent != null)
			{
				// c tracks the nearest ancestor panel below the tab pane, which is the component
				// the tab pane holds.
				if (parent instanceof JTabbedPane && c != null)
				{
					try
					{
						((JTabbedPane) parent).setSelectedComponent(c);
					}
					catch (RuntimeException e)
					{
						return f;
					}
				}
				else if (parent instanceof JPanel)
				{
					JPanel panel = (JPanel) parent;
					// A panel wider than 500 pixels is treated as the outer page, and the walk
					// stops without selecting a tab. setWidgetEnabled uses the same width rule.
					if (panel.getWidth() > 500)
					{
						return f;
					}
					else
					{
						c = panel;
					}
				}

				parent = parent.getParent();
			}
		}

		return f;
	}

	// Returns the first error, prefixed with the widget name, or writes the node and its suffixed
	// values into p and returns null. It checks the phy choice, commits pending edits, lets
	// validateFields build the base node, then checks info only while advancedButton is enabled,
	// and finally copies the info values into a new node.
	private final String validateNode(Map p)  // returns an error message or null
	{
		if (!active)
		{
			return null;
		}

		// Index 0 is the "< Choose >" placeholder that setWidgetInfo adds, so a disabled combo is
		// the only case allowed to have no real phy.
		if (phyCombo.isEnabled() && phyCombo.getSelectedIndex() <= 0)
		{
			phyCombo.requestFocus();
			return getName() + ": Invalid Interface selection";
		}

		// commit any edits that maybe pending
		try
		{
			// Pending text must be committed first; otherwise getLong and getString would return
			// the values from before the last edit.
			numNodesField.commitEdit();
			macField.commitEdit();
			nextHopField.commitEdit();
			baseIpField.commitEdit();
		}
		catch (ParseException e)
		{
			return getName() + ": Invalid field value " + e.getMessage();
		}

		Phy selectedPhy = phyCombo.getSelectedPhy();
		if (selectedPhy != null || phyCombo.isEnabled() == false)
		{
			// get the property attributes
			P_TestNode[] pNodeArray = new P_TestNode[1];
			String f = validateFields(pNodeArray);   // this method knows what validation is need to attributes  
			if (f != null)
			{
				return getName() + ": " + f;
			}

			if (attr.hasPPPoE)
			{
				if (pppoeRadio.isSelected() && selectedPhy != null)
				{
					// PPPoE needs a phy whose name starts with "eth", for example "eth0".
					if (!selectedPhy.name.startsWith("eth"))  // only eth widget can have PPPoE
					{
						return getName() + ": A physical Ethernet interface must be selected when IP/PPPoE is selected";
					}
				}
				p.put(varName + TRANSPORT, transportGroup.getSelection().getActionCommand());
			}

			// The advanced checks run only while advancedButton is enabled. setWidgetEnabled ties
			// it to the parent state, and PPPoE selection disables it.
			if (advancedButton.isEnabled())
			{
				if (info.a < 0 || info.a >= TestNodeAdvDiag.ALL_ERROR_TYPES.length)
				{
					return getName() + ": Advanced..., invalid Error Inject";
				}

				if (info.a > 0)
				{
					if (info.b < 0 || info.b > TestNodeAdvDiag.DIST_TYPES.length)
					{
						return getName() + ": Advanced..., invalid Error Distribution";
					}

					if (info.e < 0 || info.e > 1000000)
					{
						return getName() + ":  Advanced..., invalid Outbound Packet value";
					}

					if (info.a == 1 && (info.d < 0 || info.d > 1000000))
					{
						return getName() + ":  Advanced..., invalid Inbound Packet value";
					}
					else if (info.a == 5 && (info.c == null || info.c.length() < 5 || info.d > 1000000))
					{
						return getName() + ":  Advanced..., invalid Bad Source IP";
					}
				}

				if (!attr.hideAdvancedPorts)
				{
					if (info.g < 0 || info.g > 65535)
					{
						return getName() + ": Advanced... Port number must be between 0 (default) and 65535";
					}

					// A port of 0 means default and is not written.
					if (info.g > 0)
					{
						p.put(varName + PORT, String.valueOf(info.g));
					}
				}

				if (!attr.hideVlan)
				{
					// VlanId validation    
					if (attr.supportUserPriority && (info.i < 0 || info.i > 7))
					{
						return getName() + ": Advanced... VLAN User Priority must be between 0 (OFF) and 7";
					}
					boolean dynamicOn = false;
					// A dynamic VLAN forces the VLAN ID to 0 and skips the multiple-VLAN and
					// inner-VLAN checks.
					if (attr.supportsVlanDynamic && info.o > 0)
					{
						dynamicOn = true;
						info.h = 0;
					}
					else if (info.h < 0 || info.h > 4095)
					{
						return getName() + ": Advanced... VLAN ID must be between 1 (default) and 4095";
					}

					if (!dynamicOn)
					{
						// Example: 12 nodes with 4 VLANs starting at ID 100 passes, since 4 <= 12,
						// 104 <= 4095 and 12 % 4 == 0. With 5 VLANs, the divisibility check fails.
						// With fewer than 2 nodes, the VLAN count is set back to 1.
						if (attr.supportMultipleVlans && info.j > 1)
						{
							int nNodes = getNodeCount();
							if (nNodes < 2)
							{
								info.j = 1;
							}
							else
							{
								if (info.j > nNodes)
								{
									return getName() + ": Advanced... Number of VLANs must be between 1 and " + getNodeCount();
								}
								else if ((info.h + info.j) > 4095)
								{
									return ": Advanced... Starting VLAN ID + Number of VLANS exceeds max VLAN ID value (4095)";
								}
								else if ((nNodes % info.j) > 0)
								{
									return attr.nodeLabel + " must be evenly divisible by Number of VLANS";
								}
								else if (info.k && !attr.hasStartingIp)
								{
									return getName() + ": Advanced... Unique Addresses for multiple VLANs is invalid when the Starting IP Address is disabled";
								}
							}
						}

						if (attr.supportsInnerVlan)
						{
							if (info.l < 0 || info.l > 4095)
							{
								return getName() + ": Advanced... Inner VLAN ID must be between 1 (default) and 4095";
							}
							else if (info.n < 0 || info.n > TestNodeAdvDiag.VLAN_TAG_TYPES.length)
							{
								return getName() + ": Advanced..., invalid VLAN Tag Type";
							}
						}
					}
				}

				if (attr.showMtu)
				{
					// With the 9300 limit, an MTU of 9000 passes; with the 2000 limit, the same
					// value fails. The lower bound is 123.
					if (info.m < 123 || info.m > mtuLimit)
					{
						return Strings.GTEandLTE(": Advanced... MTU", "123", String.valueOf(mtuLimit));
					}
				}
				
				// The zero-checksum flag is kept only when the selected phy's display text
				// contains "v6"; otherwise it is cleared before being saved.
				if (info.p && (this.getSelectedPhy() == null || !this.getSelectedPhy().contains("v6")))
				{
					info.p = false;
				}

				if (attr.showPublicIp)
				{
					if (info.r)
					{
						if (info.s == null || info.s.length() < 5 || !info.s.matches("[0-9a-fA-F.:/]*"))
						{
							return getName() + ":  Advanced..., invalid Public IP Address";
						}
					}
				}
			}

			int mult = 1;
			if (rncsMultiplier > 0)
			{
				mult = rncsMultiplier;
			}
			// Copies the node that validateFields built, then overlays the advanced values from
			// info, so both sources end up in one stored node.
			P_TestNode pNode = new P_TestNode(pNodeArray[0]);      // copy the validated values
			pNode.type = "eth";
			pNode.linkMultiplier = mult;
			pNode.vlanId = info.h;
			pNode.userPriority = info.i;
			pNode.numVlan = info.j;
			pNode.uniqueVlanAddr = info.k;
			pNode.mtu = info.m;
			pNode.innerVlanId = info.l;
			pNode.vlanTagType = info.n;
			pNode.vlanDynamic = info.o;
			pNode.ethStats = info.q;
			pNode.publicIpEn = info.r;
			pNode.publicIp = info.s;

			// save model params to map
			p.put(varName, pNode);
			p.put(varName + ERR_INJ, String.valueOf(info.a));
			// The zero-checksum entry is written only for a non-IPv4 starting address.
			if (attr.showIpv6AllowZeroChecksum)
			{
				if (!IpAddressUtil.IsIPv4Address(pNode.ip))
				{
					p.put(varName + ZERO_CHKSUM, String.valueOf(info.p));
				}
			}
			// The secondary values are written only when positive, and the source IP only for
			// index 5. Zero values are left out, not written as "0".
			if (info.a > 0)
			{
				p.put(varName + ERR_DIST, String.valueOf(info.b));

				if (info.a == 1 && info.d > 0)
				{
					p.put(varName + INBOUND, String.valueOf(info.d));
				}
				if (info.e > 0)
				{
					p.put(varName + OUTBOUND, String.valueOf(info.e));
				}
				if (info.a == 5)
				{
					p.put(varName + SRC_IP, info.c);
				}
				if (info.f > 0)
				{
					p.put(varName + DELAY, String.valueOf(info.f));
				}
			}
			if (attr.showForcedIpv6Solicitations)
			{
				// When the forced flag is off, the count is stored as 0. For example, t false with
				// u 4 writes "0", and then no timeout is written.
				if (info.u >= 0 && info.u <= 10)
				{
					info.u = info.t ? info.u : 0;
					p.put(varName + NUMBER_OF_SOLICITS, String.valueOf(info.u));
					if (info.u > 1)
					{
						if (info.v >= 0 && info.v <= 65535)
						{
							p.put(varName + SOLICIT_TIMEOUT, String.valueOf(info.v));
						}
					}
				}
			}
		}
		return null;
	}

	// Action Event handler for radio buttons and combos
	public final void actionPerformed(ActionEvent e)
	{
		// phy combo selection
		if (e.getSource() == phyCombo)
		{
			jCboPhy_actionPerformed(e);
		}
		else if (e.getSource() == macCheckBox)
		{
			macField.setEnabled(macCheckBox.isSelected());
			if (changeListener != null)
			{
				changeListener.changeOccurred(this, "mac", String.valueOf(macCheckBox.isSelected()));
			}
			notifyUpdateListener();
		}
		else if (e.getSource() == defaultRoutingRadio)
		{
			// Choosing default routing clears any typed next hop, so validateFields never sees a
			// stale one.
			nextHopField.setEnabled(nextHopRadio.isSelected());
			nextHopField.setText("");
		}
		else if (e.getSource() == nextHopRadio)
		{
			nextHopField.setEnabled(nextHopRadio.isSelected());
		}
		else if (e.getSource() == ethRadio)
		{
			if (ethRadio.isSelected() && changeListener != null)
			{
				setNextHopEnabled(true);
				setIpAddrEnabled(true);
				setAdvancedEnabled(true);
				changeListener.changeOccurred(this, "transport", "Eth");
			}
		}
		else if (e.getSource() == pppoeRadio)
		{
			// PPPoE disables next hop, IP and advanced editing, and it takes effect only when a
			// ChangeListener is registered.
			if (pppoeRadio.isSelected() && changeListener != null)
			{
				setNextHopEnabled(false);
				setIpAddrEnabled(false);
				setAdvancedEnabled(false);
				changeListener.changeOccurred(this, "transport", "PPPoE");
			}
		}
		else if (e.getSource() == advancedButton)
		{
			// Copies the panel's attr flags into the dialog attributes and passes info, which the
			// dialog works on. Type 0 opens the dialog for editing and 2 opens it for viewing
			// only.
			TestNodeAdvDiag.Attr attrD = new TestNodeAdvDiag.Attr();

			final int type = (widgetEnabled ? 0 : 2);  // edit mode : view mode
			attrD.b = !attr.hideErrorInjection;
			attrD.a = !attr.hideAdvancedPorts;
			attrD.d = !attr.hideVlan;
			attrD.e = attr.supportUserPriority;
			attrD.c = attr.allowBadSourceIp;
			attrD.n = attr.showDupAndOutOfOrderErrors;
			attrD.f = attr.supportMultipleVlans;
			attrD.g = attr.supportsInnerVlan;
			attrD.m = attr.supportsVlanDynamic;
			attrD.j = getNodeCount();
			// With a single node, multiple VLANs cannot apply, so the VLAN count goes back to 1
			// and unique addressing is turned off before the dialog opens.
			if (attrD.j == 1)
			{
				info.j = 1;
				info.k = false;
			}
			attrD.h = attr.showMtu;
			attrD.i = mtuLimit;
			attrD.k = this.varName;
			attrD.l = baseIpField.isEnabled();

			if (this.getSelectedPhy() != null)
			{
				// ipv6 allow zero checksum flag does not apply to ipv4 links
				attrD.o = attr.showIpv6AllowZeroChecksum;
				// The dialog is told the phy is IPv6 when the combo's display text contains "v6".
				attrD.p = this.getSelectedPhy().contains("v6");
			}

			attrD.q = attr.showPublicIp;
			attrD.r = attr.showForcedIpv6Solicitations;
			TestNodeAdvDiag.ShowDialog(this, type, attrD, tasInterface, info);
		}
		else if (e.getSource() == numNodesField)
		{
			if (changeListener != null)
			{
				changeListener.changeOccurred(this, "numNodes", String.valueOf(nodeCountValue));
			}
			notifyUpdateListener();
		}
	}

	public void focusGained(FocusEvent e)
	{
	}

	// Losing focus on the IP field is when typed IP text is reported.
	public void focusLost(FocusEvent e)
	{
		notifyUpdateListener();
	}

	// Commits any typed text before reading, so an uncommitted count still counts. A parse failure
	// is ignored and the last committed value is used, and an empty field gives 0.
	public final int getNodeCount()
	{
		try
		{
			numNodesField.commitEdit();
		}
		catch (ParseException pe)
		{
		}
		Long l = numNodesField.getLong();
		return l != null ? l.intValue() : 0;
	}

	// When a real phy is chosen, it writes the phy's base address as the starting IP, restores the
	// label (or "IP Address" for at most one node), and clears the next hop unless the next-hop
	// radio is selected. It reports "type" as "eth", or null for the placeholder, and then
	// notifies the update listener.
	public final void jCboPhy_actionPerformed(ActionEvent e)
	{
		Phy phy = phyCombo.getSelectedPhy();
		if (phy != null)
		{
			updateLayout();
			baseIpField.setValue(phy.base);
			// A base address without ':' is taken as IPv4.
			if (phy.base.indexOf(":") == -1)
			{
				// IPv4
				if (maxNodeCount <= 1)
				{
					startingIpLabel.setText("IP Address");
				}
				else
				{
					startingIpLabel.setText(attr.startingIpLabel);
				}

				if (attr.hideNextHop || !nextHopRadio.isSelected())
				{
					nextHopField.setValue("");
				}
			}
			else
			{
				// IPv6
				if (maxNodeCount <= 1)
				{
					startingIpLabel.setText("IP Address");
				}
				else
				{
					startingIpLabel.setText(attr.startingIpLabel);
				}

				if (attr.hideNextHop || !nextHopRadio.isSelected())
				{
					nextHopField.setValue("");
				}
			}

			if (changeListener != null)
			{
				changeListener.changeOccurred(this, "type", "eth");
			}
		}
		else
		{
			if (changeListener != null)
			{
				changeListener.changeOccurred(this, "type", null);
			}
		}

		notifyUpdateListener();
	}

	// Stacks the optional rows from y 70 downwards and sets the preferred height. Example: with
	// MAC, advanced, next hop and force port shown and no PPPoE, y goes 70→95 (advanced at 95)→100
	// (routing)→120→145 (port)→170, so the height is 175.
	private void updateLayout()
	{
		int baseY = 70;  // first row  (numNdeLabel, numeNodesField, phyCombo, baseIpField, physLabel, stdLabel);

		numNodesLabel.setVisible(!attr.hideNumNodes);
		numNodesField.setVisible(!attr.hideNumNodes);
		numNodesField.setToolTipText("1 <= VALUE <= " + maxNodeCount);

		baseIpField.setVisible(true);
		startingIpLabel.setVisible(true);

		if (attr.hideNumNodes)
		{
			phyCombo.setBounds(new Rectangle(10, 20, 285, 20));
		}
		else
		{
			phyCombo.setBounds(new Rectangle(10, 20, 205, 20));
		}

		macCheckBox.setVisible(!attr.hideMacOption);
		macLabel.setVisible(!attr.hideMacOption);
		macField.setVisible(!attr.hideMacOption);

		// When the next-hop rows are hidden, the advanced button takes a full row (+25); otherwise
		// the routing radio shares its height (+5).
		if (attr.hideMacOption)
		{
			baseY += 5;
		}
		else
		{
			// Only one of the checkbox or the plain label is visible, depending on macMandatory.
			macCheckBox.setVisible(!macMandatory);
			macLabel.setVisible(macMandatory);
			baseY += 25;
			
		}

		advancedButton.setVisible(!attr.hideAdvanced);

		if (!attr.hideAdvanced)
		{
			advancedButton.setBounds(new Rectangle(192, baseY, 100, 20));
			if (attr.hideNextHop)
			{
				baseY += 25;
			}
			else
			{
				baseY += 5;
								
			}
		}

		nextHopRadio.setVisible(!attr.hideNextHop);
		defaultRoutingRadio.setVisible(!attr.hideNextHop);
		nextHopField.setVisible(!attr.hideNextHop);
		if (!attr.hideNextHop)
		{
			defaultRoutingRadio.setBounds(new Rectangle(10, baseY, 147, 20));
			baseY += 20;
			nextHopRadio.setBounds(new Rectangle(10, baseY, 150, 20));  // next row
			nextHopField.setBounds(new Rectangle(165, baseY, 145, 20)); // next row
			// Keeps the next-hop field disabled in view mode even if the next-hop radio is
			// selected.
			nextHopField.setEnabled(widgetEnabled && nextHopRadio.isSelected()); // check if this should be enabled
			baseY += 25;  // next row for conditional components
		}

		outboundPortLabel.setVisible(!attr.hideForcePort);
		forcePortCombo.setVisible(!attr.hideForcePort);

		if (!attr.hideForcePort)
		{
			outboundPortLabel.setBounds(new Rectangle(10, baseY, 145, 20));
			forcePortCombo.setBounds(new Rectangle(165, baseY, 145, 20));
			baseY += 25;  // next row
		}

		transportLabel.setVisible(attr.hasPPPoE);
		ethRadio.setVisible(attr.hasPPPoE);
		pppoeRadio.setVisible(attr.hasPPPoE);

		if (attr.hasPPPoE)
		{
			// layout
			transportLabel.setBounds(new Rectangle(10, baseY, 100, 20));
			ethRadio.setBounds(new Rectangle(105, baseY, 100, 20));
			pppoeRadio.setBounds(new Rectangle(210, baseY, 100, 20));
			baseY += 25;  // next row
		}

		this.setPreferredSize(new Dimension(315, baseY+5));  // base has incremented to the final size + 5 for border
	}

	// Stores both enable flags, enables each child from on && parentOn, and clears active when
	// either flag is off. On the first call it finds the enclosing tab and collects the other
	// editable components. A tab is disabled only when the parent is off and none of those
	// components is enabled.
	public final void setWidgetEnabled(boolean on, boolean parentOn)
	{
		if (parentEnabled != parentOn)
		{
			if (stateUpdates)
			{
				notifyUpdateListener();
			}
		}
		parentEnabled = parentOn;
		widgetEnabled = on;
		super.setEnabled(parentOn && widgetEnabled);
		if (widgetEnabled && parentOn)
		{
			if (active == false)
			{
				active = true;
			}
		}
		else
		{
			active = false;
		}

		physLabel.setEnabled(parentOn && widgetEnabled);
		numNodesLabel.setEnabled(parentOn && widgetEnabled);
		startingIpLabel.setEnabled(parentOn && widgetEnabled);
		phyCombo.setEnabled(parentOn && widgetEnabled);
		numNodesField.setEnabled(parentOn && widgetEnabled);
		baseIpField.setEnabled(parentOn && widgetEnabled);
		macCheckBox.setEnabled(parentOn && widgetEnabled && macCheckBox.isVisible());

		macLabel.setEnabled(parentOn && widgetEnabled);
		// The MAC field is editable when its checkbox is usable and ticked, or when a MAC is
		// mandatory and the widget is on.
		macField.setEnabled((macCheckBox.isEnabled() && macCheckBox.isSelected()) || (parentOn && widgetEnabled && macMandatory));
		nextHopRadio.setEnabled(parentOn && widgetEnabled);
		defaultRoutingRadio.setEnabled(parentOn && widgetEnabled);
		// Advanced follows only the parent flag, so the dialog can still be opened for viewing
		// when the widget itself is off.
		advancedButton.setEnabled(parentOn);    // advanced is enabled for view
		if (parentOn && widgetEnabled)
		{
			nextHopField.setEnabled(nextHopRadio.isSelected());
		}
		else
		{
			nextHopField.setEnabled(false);
		}

		outboundPortLabel.setEnabled(parentOn && widgetEnabled);
		forcePortCombo.setEnabled(parentOn && widgetEnabled);
		transportLabel.setEnabled(parentOn && widgetEnabled);
		ethRadio.setEnabled(parentOn && widgetEnabled);
		pppoeRadio.setEnabled(parentOn && widgetEnabled);

		// The search runs only once. If it first runs before this panel has a parent,
		// parentContainer stays this panel with no tab pane for all later calls.
		if (parentContainer == null)
		{
			ArrayList cList = new ArrayList();
			Container parent = getParent();
			parentContainer = this;  // in case there is no JTabbedPane, then use the TestNodePane 
			while (parent != null)
			{
				if (parent instanceof JTabbedPane)
				{
					// the reference to this tabbed pane is kept for the lifetime of this object
					tabbedPane = (JTabbedPane) parent;
					break;
				}
				else
				{
					// Each ancestor below the tab pane contributes its editable components, and
					// the outermost one becomes the component looked up in the tab pane. The walk
					// also stops at a container wider than 500 pixels.
					parentContainer = parent;
					if (this != parentContainer)
					{
						collectComponents(parent, cList);
					}
					if (parentContainer.getWidth() > 500)
					{
						break;
					}
				}
				parent = parent.getParent();
			}
			tabComponents = (Component[]) cList.toArray(new Component[0]);
		}

		if (tabbedPane != null)
		{
			boolean enabled = parentEnabled;
			if (!enabled)
			{
				// if any component of the parent is enabled, we can still enable this tab
				for (Component c : tabComponents)
				{
					if (c.isEnabled() == true)
					{
						enabled = true;
						break;
					}
				}
			}
			int i = tabbedPane.indexOfComponent(parentContainer);
			if (i >= 0)
			{
				tabbedPane.setEnabledAt(i, enabled);
			}
		}
	}

	// collects the editable components of the parent, used to decide if the tab stays enabled
	private final void collectComponents(Container parent, ArrayList<Component> comps)
	{
		Component[] cList;
		for (Component c : (cList = parent.getComponents()))
		{
			if ((c instanceof JTextComponent) || (c instanceof JComboBox) || (c instanceof JRadioButton) || (c instanceof JCheckBox))
			{
				comps.add(c);
			}
			else if (c instanceof Container && c != this)
			{
				collectComponents((Container) c, comps);
			}
		}
	}

	// Passing true changes nothing; the next-hop widgets are enabled again only through
	// setWidgetEnabled or updateLayout.
	public final void setNextHopEnabled(boolean en)
	{
		if (!en)
		{
			defaultRoutingRadio.setSelected(true);
			nextHopRadio.setEnabled(false);
			nextHopField.setEnabled(false);
		}
	}

	// Passing false disables the IP widgets; passing true only records the flag, which
	// notifyUpdateListener reads.
	public final void setIpAddrEnabled(boolean en)
	{
		if (!en)
		{
			startingIpLabel.setEnabled(false);
			baseIpField.setEnabled(false);
		}
		ipAddrEnabled = en;
	}

	public final void setPortIncrementedMode(boolean portIncrMode)
	{
		portIncrementedMode = portIncrMode;
	}

	public final void setPhyEnabled(boolean en)
	{
		if (!en)
		{
			phyCombo.setEnabled(false);
			physLabel.setEnabled(false);
		}
	}

	public final void setAdvancedEnabled(boolean en)
	{
		if (!en)
		{
			advancedButton.setEnabled(false);
		}
	}

	// Fills pnode[0] with the basic node values, or returns an error text and moves focus to the
	// field at fault. Nothing is built while the panel itself is disabled, and a null array throws
	// at once. The checks run in order: phy, count, multiplied total, IP syntax, MAC, next hop,
	// address family, subnet range.
	public final String validateFields(P_TestNode[] pnode)
	{
		if (pnode == null)
		{
			throw new NullPointerException("P_TestNode[] value is null!");
		}

		// The next hop is cleared for default routing, and the IP for a disabled field, so the
		// values read below match what is stored.
		if (defaultRoutingRadio.isSelected())
		{
			nextHopField.setValue("");
		}

		String nextHopString = nextHopField.getString();

		if (!baseIpField.isEnabled())
		{
			baseIpField.setValue("");
		}

		String ipString = baseIpField.getString();
		int linkMultiplier = 1;

		if (rncsMultiplier > 0)
		{
			linkMultiplier = rncsMultiplier;
		}
		if (isEnabled())
		{
			Phy phy = null;

			if (phyCombo.isEnabled())
			{
				phy = phyCombo.getSelectedPhy();
				if (phy == null)
				{
					phyCombo.requestFocus();
					return "Invalid Interface Selection";
				}
			}

			// now check numLinksOrNodes
			Long numNodes = 1L;

			if (numNodesField.isVisible())
			{
				try
				{
					if (numNodesField.isVisible())
					{
						numNodes = numNodesField.getLong();
						if (numNodes == null || numNodes.intValue() <= 0)
						{
							numNodesField.requestFocus();
							return attr.nodeLabel + " is out of range";
						}
					}
					if (maxNodeCount != -1 && numNodes.intValue() > maxNodeCount)
					{
						numNodesField.requestFocus();
						return attr.nodeLabel + " must be between 1 and " + maxNodeCount;
					}
				}
				catch (Exception ex)
				{
					numNodesField.requestFocus();
					return "Invalid Number of Nodes";
				}
			}

			// Example: 10 nodes with multiplier 3 and no port incrementing give a multiplied total
			// of 30 and require 30 addresses. With ignoreNumNodes, the count counts as 1, so the
			// multiplier alone, 3, is compared to the cap.
			int maxTotal = maxTotalLinksOrNodes;
			if (maxTotalLinksOrNodes == -1)
			{
				maxTotal = maxNodeCount;
			}

			int totalLinksOrNodes = numNodes.intValue();
			if (attr.ignoreNumNodes)
			{
				totalLinksOrNodes = 1;
			}
			int multipliedTotal = totalLinksOrNodes;
			int totalNodesToEnsure = totalLinksOrNodes;

			// Port-incremented mode needs only one address. With multiplier 2, it needs one more
			// than the node count, for example 11 for 10 nodes.
			if (this.portIncrementedMode)
			{
				totalNodesToEnsure = 1;
				if (rncsMultiplier == 2)
				{
					// This is the case where the last Multi-Homed Node crosses a subnet even if the 
					// number of nodes does not because incrementing the last octet.
					totalNodesToEnsure = totalLinksOrNodes + 1;
				}
			}
			else
			{
				if (rncsMultiplier > 1)
				{
					totalNodesToEnsure *= rncsMultiplier;
				}
			}

			if (rncsMultiplier > 0)
			{
				multipliedTotal *= rncsMultiplier;
				if (multipliedTotal > maxTotal)
				{
					if (attr.ignoreNumNodes)
					{
						return "Number of " + attr.linkMultiplierLabel + " (" + rncsMultiplier + ") must be between 1 and " + maxTotal;
					}
					else
					{
						numNodesField.requestFocus();
						return attr.nodeLabel + " * " + attr.linkMultiplierLabel +
								" (" + totalLinksOrNodes + " * " + rncsMultiplier + "=" + multipliedTotal +
								") must be between 1 and " + maxTotal;
					}
				}
			}

			// now check IP address
			if (baseIpField.isEnabled())
			{
				try
				{
					if (ipString == null || ipString.length() == 0)
					{
						throw new Exception("ip len=0");
					}
					// getByName parses a literal address without a lookup; any other text in the
					// field is resolved as a host name.
					InetAddress.getByName(ipString);
				}
				catch (Exception ex)
				{
					baseIpField.requestFocus();
					return "Invalid Base IP Address";
				}
			}

			// now check MAC
			String macString = "";
			if (!attr.hideMacOption)
			{
				if (macField.isEnabled())
				{
					String macText = macField.getText();
					if (macText == null || macText.length() == 0)
					{
						macField.requestFocus();
						return "Invalid MAC Address";
					}
					// The incrementer form "#(...)" is matched after the '#(' prefix is removed
					// and Strings.TrimEnd trims the end. The stored value keeps the original text.
					if (attr.allowMacIncrementer)
					{
						if (macText.startsWith("#(") && macText.endsWith(")"))
						{
							macText = Strings.TrimEnd(macText.substring(2), 1);
						}
					}
					if (!macText.matches(MAC_VALIDATE))
					{
						macField.requestFocus();
						return "Invalid MAC Address";
					}
					macString = macField.getText();
				}
			}

			try
			{
				if (!attr.hideNextHop)
				{
					if (nextHopRadio.isSelected())
					{
						if (nextHopString == null || nextHopString.length() == 0)
						{
							throw new Exception("Next hop");
						}
					}

					// The next hop is checked against the IP family of the selected phy's base.
					// The catch below turns any exception here, including the empty next-hop case
					// thrown above, into a generic message.
					String nhresult =
							(!nextHopRadio.isSelected() ? null : IpAddressUtil.IsValidAddress(nextHopString, IpAddressUtil.IsIPv4Address(phyCombo.getSelectedPhy().base), false));
					if (nhresult != null)
					{
						return "Invalid Next Hop Address: " + nhresult;
					}
				}
			}
			catch (Exception ex)
			{
				nextHopField.requestFocus();
				return "Invalid Next Hop Address";
			}

			String outPort = "";
			if (!attr.hideForcePort)
			{
				// Index 0 is the "<Normal Routing>" entry, which leaves the outbound port empty.
				if (forcePortCombo.getSelectedIndex() > 0)
				{
					outPort = forcePortCombo.getSelectedItem().toString();
				}
			}

			// The starting IP must match the phy's family (a ':' means IPv6). It must then pass
			// ContainedIn first for one address and then for totalNodesToEnsure addresses. In the
			// second case, the message gives the last address the test case needs and the last
			// address in the subnet.
			if (baseIpField.isEnabled() && phy != null)
			{
				// First, check IP in Phy Subnet
				if (phy.base.indexOf(":") == -1)
				{
					// Phy is IPv4
					if (ipString.indexOf(":") != -1)
					{
						baseIpField.requestFocus();
						return "Base Address must be IPv4";
					}

					if (!attr.hideNextHop && nextHopRadio.isSelected())
					{
						if (nextHopField.getText().indexOf(":") != -1)
						{
							nextHopField.requestFocus();
							return "Next Hop Address must be IPv4";
						}
					}
				}
				else
				{
					// Phy is IPv6
					if (ipString.indexOf(":") == -1)
					{
						baseIpField.requestFocus();
						return "Base Address must be IPv6";
					}

					if (!attr.hideNextHop && nextHopRadio.isSelected())
					{
						if (nextHopField.getText().indexOf(":") == -1)
						{
							nextHopField.requestFocus();
							return "Next Hop Address must be IPv6";
						}
					}
				}

				if (!IpAddressUtil.ContainedIn(phy.base, phy.numIps, ipString, 1))
				{
					baseIpField.requestFocus();
					return "Starting IP is outside the subnet's range";
				}
				else
				{
					if (!IpAddressUtil.ContainedIn(phy.base, phy.numIps, ipString, totalNodesToEnsure))
					{
						int[] tempStart = new int[8];
						int[] tempEnd = new int[8];
						int[] tempBase = new int[8];
						int[] tempBaseEnd = new int[8];
						IpAddressUtil.ConvertIP(ipString, tempStart);
						IpAddressUtil.ConvertIP(phy.base, tempBase);
						IpAddressUtil.CalculateEnd(tempStart, tempEnd, totalNodesToEnsure);
						IpAddressUtil.CalculateEnd(tempBase, tempBaseEnd, phy.numIps);
						String str = IpAddressUtil.ConvertToString(tempBaseEnd);
						String tcStr = IpAddressUtil.ConvertToString(tempEnd);
						String msg;
						msg = ",\nLast in TC=" + tcStr + " Last in Subnet=" + str;
						baseIpField.requestFocus();
						if (this.portIncrementedMode)
						{
							if (rncsMultiplier == 2)
							{
								msg = "IP addresses w/Multi-Homed Nodes, 1 + " + attr.nodeLabel + ", 1 + " + totalLinksOrNodes + " = (" + totalNodesToEnsure + ") are out of the subnet's range" + msg;
							}
							else
							{
								msg = "IP address is outside the subnet range " + msg;
							}
						}
						else
						{
							if (rncsMultiplier > 0)
							{
								if (attr.ignoreNumNodes)
								{
									msg = "IP addresses over number of " + attr.linkMultiplierLabel + " (" + multipliedTotal + ") are out of the subnet's range" + msg;
								}
								else
								{
									msg = "IP addresses over " + attr.nodeLabel + " * " + attr.linkMultiplierLabel +
											" (" + numNodes.intValue() + " * " + rncsMultiplier + " = " + multipliedTotal +
											") are out of the subnet's range" + msg;
								}
							}
							else
							{
								msg = "IP addresses over " + attr.nodeLabel + " (" + numNodes.intValue() + ") are out of the subnet's range" + msg;
							}
						}
						return msg;
					}
				}
			}

			// numLinksOrNodes stores the adjusted count, so it is 1 when ignoreNumNodes is set.
			pnode[0] = new P_TestNode();         // data for this widget
			pnode[0].type = "eth";
			pnode[0].numLinksOrNodes = totalLinksOrNodes;
			pnode[0].ip = ipString;
			pnode[0].nextHop = nextHopString;
			pnode[0].forcedEthInterface = outPort;
			pnode[0].mac = macString;

			if (phy != null)
			{
				pnode[0].linkMultiplier = linkMultiplier;
				pnode[0].nodeInterface = phy.name;
				pnode[0].portIncrementedMode = portIncrementedMode;
			}
			else
			{
				pnode[0].linkMultiplier = 1;

			}
		}
		return null;
	}

	public final void setVarName(String name)
	{
		varName = name;
	}

	public final void setRncsMultiplier(int mult)
	{
		// A negative or zero value becomes 0; for example, -3 is stored as 0.
		if (mult > 0)
		{
			rncsMultiplier = mult;
		}
		else
		{
			rncsMultiplier = 0;
		}
	}

	public final void setMaxTotalLinksOrNodes(int max)
	{
		maxTotalLinksOrNodes = max;
	}

	// The layout is updated first because macMandatory decides whether the checkbox is visible,
	// and the checkbox's enabled state depends on that.
	public final void setMacMandatory(boolean mandatory, boolean on)
	{
		macMandatory = mandatory;
		updateLayout();
		macCheckBox.setEnabled(macCheckBox.isVisible() && on);
		macLabel.setEnabled(on);
		macField.setEnabled(on && (macMandatory || macCheckBox.isSelected()));
	}

	// Records the interface and node limit, adjusts the MTU limit, filters the phys by attr.type,
	// and appends them to phyCombo after the placeholder. The outbound-port combo gets each
	// physical name once, skipping names starting with "lo".
	public final void setWidgetInfo(ArrayList physList, int mn, TasInterface ti)
	{
		tasInterface = ti;

		maxNodeCount = mn;

		// the TAS architecture bits set the MTU max limit: 2000 for 32-bit, else 9300
		if (ti != null)
		{
			if ("32".equals(tasInterface.getObject("ts.arch")))
			{
				mtuLimit = 2000;
			}
		}

		if ((attr.type & BOTH) != 0)
		{
			phys = physList;
		}
		else if ((attr.type & V4) != 0)
		{
			phys = filterPhysByType(physList, true);
		}
		else if ((attr.type & V6) != 0)
		{
			phys = filterPhysByType(physList, false);
		}
		else
		{
			phys = new ArrayList();
		}

		// The listener is removed while items are added, because adding the first item to an empty
		// combo selects it and would otherwise run jCboPhy_actionPerformed.
		phyCombo.removeActionListener(this);

		// display placeholder for no selection
		phyCombo.addItem("< Choose >");
		forcePortCombo.addItem("<Normal Routing>");
		HashMap map = new HashMap();
		for (int i = 0; i < phys.size(); i++)
		{
			Phy phy = (Phy) phys.get(i);
			String name = P_TestNode.GetPhysicalName(phy.name);
			phyCombo.addPhy(phy);
			// Do not add loopback interfaces
			if (!phy.name.startsWith("lo"))
			{
				// Map.put returns null only for a new key, so two phys that share a physical name
				// add one entry.
				if (null == map.put(name, ""))
				{
					// each physical name is added only once
					forcePortCombo.addItem(name);
				}
			}
		}
		phyCombo.addActionListener(this);
	}

	// A base containing ':' counts as IPv6. The result is a new list, and the input list is left
	// unchanged.
	private static ArrayList filterPhysByType(ArrayList phys, boolean v4)
	{
		ArrayList list = new ArrayList();
		Iterator it = phys.iterator();
		while (it.hasNext())
		{
			Phy phy = (Phy) it.next();
			if (v4 && phy.base.indexOf(":") == -1)
			{
				list.add(phy);
			}
			else if (!v4 && phy.base.indexOf(":") != -1)
			{
				list.add(phy);
			}
		}
		return list;
	}

	// Appends name/value pairs describing the stored node to report: a summary line, the
	// transport, the error injection with its secondary values, the port, and the IPv6 options. A
	// missing node adds a single "Not FOUND??" pair.
	public static void GenerateReport(final String name, final String desc, final Attr attr, final Map p,
									  final ArrayList report)
	{
		P_TestNode ethNode = DataUtil.GetP_TestNode(p.get(name));
		if (ethNode == null)
		{
			report.add(new NVPair(desc + " [" + name + "]", "Not FOUND??"));
			return;
		}

		report.add(new NVPair(desc + " [" + name + "]", "ETH I/F: " + ethNode.nodeInterface + " StartingIP:" + ethNode.ip + " #ips:" + ethNode.numLinksOrNodes +
				" NextHop:" + ethNode.nextHop + " VLAN_ID (0==off):" + ethNode.vlanId + " USER_PRIORITY (0==off):" + ethNode.userPriority + " NumVLAN:" + ethNode.numVlan +
				"UniqueAddr:" + ethNode.uniqueVlanAddr + " OutPort:" + ethNode.forcedEthInterface + " CustMAC:" + ethNode.mac + " MTU:" + ethNode.mtu +
				" Public IP (0==off):" + ethNode.publicIpEn + " StartingPublicIP:" + ethNode.publicIp));

		if (attr.hasPPPoE)
		{
			String s = DataUtil.GetString(p.get(name + TRANSPORT));
			if (s != null)
			{
				report.add(new NVPair(desc + ", Transport [" + name + TRANSPORT + "]", s));
			}
		}

		Long l = DataUtil.GetLong(p.get(name + ERR_INJ));
		// Out-of-range indexes count as 0, like in set, so the ALL_ERROR_TYPES lookup stays in
		// bounds.
		if (l == null || l.intValue() < 0 || l.intValue() >= TestNodeAdvDiag.ALL_ERROR_TYPES.length)
		{
			l = 0L;
		}

		report.add(new NVPair(desc + ", Error Inject [" + name + ERR_INJ + "]", TestNodeAdvDiag.ALL_ERROR_TYPES[l.intValue()]));

		if (l.intValue() > 0)
		{
			Long dist = DataUtil.GetLong(p.get(name + ERR_DIST));
			// Only distribution 0 or 1 is accepted; anything else is shown as the first entry of
			// DIST_TYPES.
			if (dist == null || dist.intValue() < 0 || dist.intValue() > 1)
			{
				dist = 0L;
			}

			report.add(new NVPair(desc + ", Error Distribution [" + name + ERR_DIST + "]", TestNodeAdvDiag.DIST_TYPES[dist.intValue()]));
			report.add(new NVPair(desc + ", Outbound Distribution [" + name + OUTBOUND + "]", "1 of " + DataUtil.GetString(p.get(name + OUTBOUND))));

			if (l.intValue() == 5)
			{
				report.add(new NVPair(desc + ", Bad Source IP [" + name + SRC_IP + "]", p.get(name + SRC_IP)));
			}
			else if (l.intValue() == 1)
			{
				report.add(new NVPair(desc + ", Inbound Distribution [" + name + INBOUND + "]", "1 of " + DataUtil.GetString(p.get(name + INBOUND))));
			}
			else if (l.intValue() == 7 || l.intValue() == 6)
			{
				report.add(new NVPair(desc + ", Delay (Packets) [" + name + DELAY + "]", DataUtil.GetLong(p.get(name + DELAY))));
			}
		}

		if (!attr.hideAdvancedPorts)
		{
			String s = DataUtil.GetString(p.get(name + PORT));
			report.add(new NVPair(desc + " Port (null == default) [" + name + PORT + "]", s));
		}

        if (attr.showIpv6AllowZeroChecksum)
        {
            if (ethNode.ip != null && !IpAddressUtil.IsIPv4Address(ethNode.ip))
            {
                report.add(new NVPair(desc + " IPv6 Allow Zero Checksum [" + name + ZERO_CHKSUM + "]", p.get(name + ZERO_CHKSUM)));
            }
        }   
        
        if (attr.showForcedIpv6Solicitations)
        {
            l = DataUtil.GetLong(p.get(name + NUMBER_OF_SOLICITS));
            if (l != null && l >= 0 && l <= 10)
            {
                report.add(new NVPair(desc + " IPv6 Forced Solicitations(0==off)[" + name + NUMBER_OF_SOLICITS + "]",  p.get(name + NUMBER_OF_SOLICITS)));
                if (l > 1)
                {
                    l = DataUtil.GetLong(p.get(name + SOLICIT_TIMEOUT));
                    if (l != null && l > 0 && l <= 65535)
                    {
                        report.add(new NVPair(desc + " IPv6 Forced Solicitations Timeout [" + name + SOLICIT_TIMEOUT + "]", p.get(name + SOLICIT_TIMEOUT)));
                    }
                }
            }
        }


	}

	// Checks a stored node without a panel. It appends messages to report and returns true if any
	// error was found. Some invalid or unsupported values are reset in pNode or p and reported as
	// warnings without setting errors. A node whose interface matches no phy fails with "Invalid
	// Interface Selection".
	public static boolean Validate(final Map p, final ArrayList phys, final TasInterface ti,
								   final String pfx, final String name, final Attr attr, final StringBuffer report)
	{
		boolean errors = false;
		final String pfx1 = pfx;
		final String pfx2 = pfx + " [" + name + "] ";

		P_TestNode pNode = DataUtil.GetP_TestNode(p.get(name));
		if (pNode == null)
		{
			report.append(pfx2 + "Invalid Or Missing");
			errors = true;
		}
		else
		{
			// As in validateFields, -1 makes maxNodes the cap on count times multiplier.
			int maxTotal = attr.maxTotalLinksOrNodes;
			if (attr.maxTotalLinksOrNodes == -1)
			{
				maxTotal = attr.maxNodes;
			}

			pNode.portIncrementedMode = attr.portIncrementedMode;
			if (attr.linkMultiplier > 0)
			{
				pNode.linkMultiplier = attr.linkMultiplier;
			}

			boolean ifaceFound = false;
			// Without a physical selection, any node is accepted. With one, the interface name
			// must be non-empty and equal one phy name exactly.
			if (!attr.hasPhysical || pNode.nodeInterface != null && pNode.nodeInterface.length() > 0)
			{
				boolean v6 = false;
				if (!attr.hasPhysical)
				{
					// no phy selection in the model, any phy is accepted
					ifaceFound = true;
				}
				else
				{
					for (int i = 0; i < phys.size(); i++)
					{
						Phy phy = (Phy) phys.get(i);
						if (pNode.nodeInterface.equals(phy.name))      // exact match for name
						{
							// v6 stays set after the loop and decides the family used for the
							// next-hop check below. Without a physical selection it stays false,
							// so the next hop is checked as IPv4.
							v6 = phy.base.indexOf(":") == -1 ? false : true;
							if ((attr.type & V4) != 0)
							{
								if (v6)   // expecting V4
								{
									errors = true;
									report.append(pfx2 + "Invalid IP type, was V6 expected V4");
								}
							}
							// we want to continue with logic below w/o short circuiting out of selected phy
							ifaceFound = true;

							if (pNode.numLinksOrNodes <= 0)
							{
								errors = true;
								report.append(pfx2 + "Invalid " + attr.nodeLabel);
							}
							if (pNode.linkMultiplier <= 0)
							{
								errors = true;
								report.append(pfx2 + "Invalid number of " + attr.linkMultiplierLabel);
							}

							// Example: 20 nodes with multiplier 2 give 40, which is compared with
							// maxTotal.
							int totalLinksOrNodes = pNode.numLinksOrNodes * pNode.linkMultiplier;
							if (totalLinksOrNodes > maxTotal)
							{
								String suffix = "), results in greater than max nodes (" + maxTotal + ")";
								errors = true;
								if (attr.ignoreNumNodes)
								{
									if (attr.linkMultiplier > 0)
									{
										report.append(pfx2 + "Invalid number of " + attr.linkMultiplierLabel + " (" + pNode.linkMultiplier + suffix);
									}
									else
									{
										report.append(pfx2 + "Invalid TestNode configuration, " + attr.nodeLabel + " (" + pNode.numLinksOrNodes + suffix);
									}
								}
								else
								{
									if (attr.linkMultiplier > 0)
									{
										report.append(pfx2 + "Invalid " + attr.nodeLabel + " (" + pNode.numLinksOrNodes + ") with " + attr.linkMultiplierLabel
												+ " multiplier (" + pNode.linkMultiplier + suffix);
									}
									else
									{
										report.append(pfx2 + "Invalid " + attr.nodeLabel + " (" + pNode.numLinksOrNodes + suffix);
									}
								}
							}

							if (attr.hasStartingIp)
							{
								if (!IpAddressUtil.ContainedIn(phy.base, phy.numIps, pNode.ip, 1))
								{
									errors = true;
									report.append(pfx2 + "Starting IP address is outside the subnet range");
								}
								else
								{
									if (!IpAddressUtil.ContainedIn(phy.base, phy.numIps, pNode.ip, pNode.getNumberOfIpAddresses()))
									{
										int[] tempStart = new int[8];
										int[] tempEnd = new int[8];
										int[] tempBase = new int[8];
										int[] tempBaseEnd = new int[8];
										IpAddressUtil.ConvertIP(pNode.ip, tempStart);
										IpAddressUtil.ConvertIP(phy.base, tempBase);
										IpAddressUtil.CalculateEnd(tempStart, tempEnd, pNode.getNumberOfIpAddresses());
										IpAddressUtil.CalculateEnd(tempBase, tempBaseEnd, phy.numIps);
										String str = IpAddressUtil.ConvertToString(tempBaseEnd);
										String tcStr = IpAddressUtil.ConvertToString(tempEnd);
										String msg = ", Last in TC=" + tcStr + " Last in Subnet=" + str;
										errors = true;
										if (attr.ignoreNumNodes)
										{
											if (attr.linkMultiplier > 0)
											{
												report.append(pfx2 + "IP addresses over " + attr.linkMultiplierLabel + " (" + pNode.linkMultiplier + ") are out of the subnet's range" + msg);
											}
											else
											{
												report.append(pfx2 + "Invalid TestNode configuration, " + attr.nodeLabel + " (" + pNode.numLinksOrNodes + ") are out of the subnet's range" + msg);
											}
										}
										else
										{
											if (pNode.portIncrementedMode)
											{
												if (pNode.linkMultiplier == 2)
												{
													report.append(pfx2 + "IP addresses over " + attr.nodeLabel + " with Incremented Ports and Multi-Homed multiplier, ( 1 + " + pNode.numLinksOrNodes + ") = " + totalLinksOrNodes + ") are out of the subnet's range" + msg);
												}
												else
												{
													report.append(pfx2 + "IP address with " + attr.nodeLabel + " with Incremented Ports is outside the subnet range " + msg);
												}
											}
											else
											{
												if (attr.linkMultiplier > 0)
												{
													report.append(
															pfx2 + "IP addresses over " + attr.nodeLabel + " * " + attr.linkMultiplierLabel + " (" + pNode.numLinksOrNodes + " * " + pNode.linkMultiplier + " = " + totalLinksOrNodes + ") are out of the subnet's range" + msg);
												}
												else
												{
													report.append(pfx2 + "IP addresses over " + attr.nodeLabel + " (" + pNode.numLinksOrNodes + ") are out of the subnet's range" + msg);
												}
											}
										}
									}
								}
								// The loop stops at the matched phy only when the starting IP is
								// checked; otherwise it continues over the remaining phys.
								break;
							}
							else if (!attr.hideVlan && attr.supportMultipleVlans && pNode.uniqueVlanAddr)
							{
								report.append(pfx2 + "Advanced: Unique Addresses for multiple VLANs is invalid when the Starting IP Address is disabled");
								errors = true;
							}
						}
					}
				}

				if (!attr.hideNextHop)
				{
					// A null next hop is an error, while an empty one means default routing and is
					// accepted.
					if (pNode.nextHop == null)
					{
						report.append(pfx2 + "Invalid Routing - Next Hop Selection");
						errors = true;
					}
					else if (pNode.nextHop.length() > 0)
					{
						boolean nhIsV4 = !v6;
						try
						{
							String nhresult = IpAddressUtil.IsValidAddress(pNode.nextHop, nhIsV4, false);
							if (nhresult != null)
							{
								report.append(pfx2 + "Invalid Next Hop Address: " + nhresult);
								errors = true;
							}
						}
						catch (Exception ex)
						{
							report.append(pfx2 + "Invalid Next Hop Address");
							errors = true;
						}
					}
				}
				else if (pNode.nextHop != null && pNode.nextHop.length() > 0)
				{
					report.append(pfx2 + "Next Hop not supported, will be ignored");
				}

				if (!attr.hideMacOption)
				{
					if (pNode.mac.length() > 0)
					{
						String macStr = pNode.mac;
						if (attr.allowMacIncrementer)
						{
							if (macStr.startsWith("#(") && macStr.endsWith(")"))
							{
								macStr = Strings.TrimEnd(macStr.substring(2), 1);
							}
						}
						if (!macStr.matches(MAC_VALIDATE))
						{
							errors = true;
							report.append(pfx2 + "Invalid MAC Address");
						}
					}
				}
				else if (pNode.mac.length() > 0)
				{
					report.append(pfx2 + "MAC Address not supported, will be ignored");
				}

				if (pNode.forcedEthInterface != null && pNode.forcedEthInterface.length() > 0)
				{
					// A forced port is cleared when the option is hidden. Otherwise it must equal
					// the physical name of one of the phys.
					if (attr.hideForcePort)
					{
						pNode.forcedEthInterface = "";
						report.append(pfx2 + "Forced Outbound Port not supported");
					}
					else
					{
						boolean foundForcePort = false;
						for (int i = 0; i < phys.size(); i++)
						{
							Phy phy = (Phy) phys.get(i);
							if (pNode.forcedEthInterface.equals(P_TestNode.GetPhysicalName(phy.name)))
							{
								foundForcePort = true;
								break;
							}
						}
						if (!foundForcePort)
						{
							report.append(pfx2 + "Forced Outbound Port " + pNode.forcedEthInterface + " not found");
							errors = true;
						}
					}
				}

				if (!attr.hideVlan)
				{
					if (attr.supportUserPriority && pNode.userPriority != 0)
					{
						if (pNode.userPriority < 0 || pNode.userPriority > 7)
						{
							report.append(pfx2 + "VLAN User Priority must be between 0 (OFF) and 7");
							errors = true;
						}
					}
					else if (pNode.userPriority != 0)
					{
						pNode.userPriority = 0;
						report.append(pfx2 + "Custom User Priority not supported, set to 0");
					}
					boolean dynamicOn = false;
					// A dynamic VLAN resets the fixed VLAN values with a warning; for example,
					// VLAN ID 100 becomes 0 and the VLAN count becomes 1.
					if (attr.supportsVlanDynamic && pNode.vlanDynamic > 0)
					{
						dynamicOn = true;
						if (pNode.vlanId != 0 || pNode.innerVlanId != 0 || pNode.numVlan > 1)
						{
							report.append(pfx2 + "Dynamic VLAN enabled, VLAN ID values and #VLANs reset");
							pNode.vlanId = 0;
							pNode.innerVlanId = 0;
							pNode.numVlan = 1; //min verified against node count
						}
					}
					else if (pNode.vlanId < 0 || pNode.vlanId > 4095)
					{
						errors = true;
						report.append(pfx2 + "Invalid VLAN ID");
					}
					if (!dynamicOn)
					{
						if (pNode.vlanDynamic > 0)
						{
							pNode.vlanDynamic = 0;
							report.append(pfx2 + "Dynamic VLAN not supported and disabled");
						}
						if (attr.supportMultipleVlans && pNode.vlanId > 0 && pNode.numLinksOrNodes > 1)
						{
							// The VLAN count must lie in 1..node count and divide the node count.
							// For example, 3 VLANs fail for 10 nodes because 10 % 3 is 1.
							if (pNode.numVlan <= 0 || pNode.numVlan > pNode.numLinksOrNodes || (pNode.numLinksOrNodes % pNode.numVlan) > 0)
							{
								errors = true;
								report.append(pfx2 + "Invalid Number of VLANs");
							}
						}
						else if (pNode.numVlan > 1)
						{
							report.append(pfx2 + "Multiple VLAN not supported, number of vlans set to 1");
							pNode.numVlan = 1;
						}
						if (attr.supportsInnerVlan)
						{
							if (pNode.innerVlanId < 0 || pNode.innerVlanId > 4095)
							{
								errors = true;
								report.append(pfx2 + "Invalid Inner VLAN ID");
							}
							else
							{
								if (pNode.innerVlanId != 0)
								{
									if (pNode.vlanTagType < 0 || pNode.vlanTagType > TestNodeAdvDiag.VLAN_TAG_TYPES.length)
									{
										errors = true;
										report.append(pfx2 + "Invalid VLAN Tag Type");
									}
								}
							}
						}
						else
						{
							if (pNode.innerVlanId != 0)
							{
								report.append(pfx2 + "Inner VLAN not supported, set to 0");
								pNode.innerVlanId = 0;
							}
						}
					}
				}
				else
				{
					if (pNode.vlanId != 0 || pNode.innerVlanId != 0 || pNode.numVlan > 1 || pNode.vlanDynamic > 0)
					{
						report.append(pfx2 + "VLAN not supported, VLAN values reset");
						pNode.vlanDynamic = 0;
						pNode.vlanId = 0;
						pNode.numVlan = 0;
						pNode.innerVlanId = 0;
						pNode.vlanDynamic = 0;
						pNode.userPriority = 0;
					}
				}

				if (attr.hasPPPoE)
				{
					String tport = DataUtil.GetString(p.get(name + TRANSPORT));

					if ("PPPoE".equals(tport))
					{
						// PPPoE is OK
					}
					else if ("ETH".equals(tport))
					{
						// ETH is OK
					}
					else
					{
						// anything but PPPoE or ETH is set to the ETH default
						p.put(name + TRANSPORT, "ETH");
						report.append(pfx1 + "Transport [" + name + TRANSPORT + "] upgraded to IP/Eth");
					}
				}
				if (attr.showMtu)
				{
					// the TAS architecture bits set the MTU max limit: 2000 for 32-bit, else 9300
					int mtuLimit = 9300;
					if (ti != null)
					{
						if ("32".equals(ti.getObject("ts.arch")))
						{
							mtuLimit = 2000;
						}
					}
					if (pNode.mtu < 123 || pNode.mtu > mtuLimit)
					{
						errors = true;
						report.append(pfx2 + "Invalid MTU");
					}
				}
				else
				{
					// When MTU editing is not offered, any value other than 1500 is reset to 1500.
					if (pNode.mtu != 1500)
					{
						pNode.mtu = 1500;
						report.append(pfx2 + "MTU configuration not allowed, reset to default");
					}
				}

				Long l = DataUtil.GetLong(p.get(name + ERR_INJ));
				// A missing error-injection entry is written as "0" so later reads find a value.
				if (l == null)
				{
					l = 0L;
					report.append(pfx1 + "Error Inject [" + name + ERR_INJ + "] set to default");
					p.put(name + ERR_INJ, l.toString());
				}

				if (l > 0)
				{
					// for all errors but Bad Source Ip
					if (l != 5)
					{
						Long dist = DataUtil.GetLong(p.get(name + ERR_DIST));
						if (dist == null || dist.intValue() < 0 || dist.intValue() > 1)
						{
							dist = 0L;
							p.put(name + ERR_DIST, String.valueOf(dist));
							report.append(pfx1 + "Error Inject - upgraded Error Distribution [" + name + ERR_DIST + "] to Fixed");
						}
						if (dist > 0)
						{
							// Random distribution is reset to Fixed for indexes 6 and 7.
							if (l == 7 || l == 6)
							{
								dist = 0L;
								p.put(name + ERR_DIST, String.valueOf(dist));
								report.append(pfx1 + "Error Inject - upgraded Error Distribution [" + name + ERR_DIST + "] to Fixed, Random not allowed with Duplicate Packet or Out-Of-Order Delivery");
							}
						}
						if (dist == 0 || l == 1)
						{
							Long outbound = DataUtil.GetLong(p.get(name + OUTBOUND));
							if (outbound != null && (outbound.intValue() < 0 || outbound.intValue() > 1000000))
							{
								if (outbound == 0)
								{
									report.append(pfx1 + "Error Inject - removed 0 value Outbound [" + name + OUTBOUND + "]");
									p.remove(name + OUTBOUND);
								}
								else
								{
									errors = true;
									report.append(pfx1 + "Error Inject - Outbound [" + name + OUTBOUND + "] is invalid");
								}
								outbound = 0L;
							}

							if (l == 7 || l == 6)
							{
								if (attr.showDupAndOutOfOrderErrors)
								{
									Long delay = DataUtil.GetLong(p.get(name + DELAY));
									if (delay != null && (delay.intValue() <= 0 || delay.intValue() > 1000000))
									{
										if (delay == 0)
										{
											report.append(pfx1 + "Error Inject - removed 0 value Delay (Packets) [" + name + DELAY + "]");
											p.remove(name + DELAY);
										}
										else
										{
											errors = true;
											report.append(pfx1 + "Error Inject - Delay (Packets) [" + name + DELAY + "] is invalid");
										}
										delay = 0L;
									}
									// For indexes 6 and 7, a positive delay must be smaller than a
									// positive outbound count; for example, delay 100 with
									// outbound 50 fails.
									if (delay != null && delay > 0 && outbound != null && outbound > 0 && delay >= outbound)
									{
										errors = true;
										report.append(pfx1 + "Error Inject - Delay (Packets) [" + name + DELAY + "] is invalid, > Outbound");
									}
								}
								else
								{
									errors = true;
									report.append(pfx1 + "Error Inject - " + TestNodeAdvDiag.ALL_ERROR_TYPES[l.intValue()].name + " [" + name + ERR_INJ + "] not allowed");
								}
							}
						}
						if (l == 1)
						{
							Long inbound = DataUtil.GetLong(p.get(name + INBOUND));
							if (inbound != null && (inbound.intValue() < 0 || inbound.intValue() > 1000000))
							{
								if (inbound == 0)
								{
									report.append(pfx1 + "Error Inject - removed 0 value Inbound [" + name + INBOUND + "]");
									p.remove(name + INBOUND);
								}
								else
								{
									errors = true;
									report.append(pfx1 + "Error Inject - Inbound [" + name + INBOUND + "] is invalid");
								}
							}
						}
					}
					else
					{
						// Bad Source Ip error is special
						if (attr.allowBadSourceIp)
						{
							String srcIp = DataUtil.GetString(p.get(name + SRC_IP));
							if (srcIp == null || srcIp.length() < 5 || !srcIp.matches("[0-9a-fA-F.:/]*"))
							{
								errors = true;
								report.append(pfx1 + "Error Inject - Bad Source IP [" + name + SRC_IP + "] is invalid");
							}
						}
						else
						{
							errors = true;
							report.append(pfx1 + "Error Inject - Bad Source IP [" + name + SRC_IP + "] not allowed");
						}
					}
				}

				if (!attr.hideAdvancedPorts)
				{
					l = DataUtil.GetLong(p.get(name + PORT));
					// A port outside 1..65535 is removed, which makes the default port apply.
					if (l != null && (l.intValue() <= 0 || l.intValue() > 65535))
					{
						p.remove(name + PORT);
						report.append(pfx1 + "Port Number [" + name + PORT + "] set to default value");
					}
				}
				String val;
                if (attr.showIpv6AllowZeroChecksum)
                {
                    if (pNode.ip != null && !IpAddressUtil.IsIPv4Address(pNode.ip))
                    {
                        val = DataUtil.GetString(p.get(name + ZERO_CHKSUM));
                        // Only DataUtil.TRUE or DataUtil.FALSE is kept; any other value is set to
                        // FALSE.
                        if (val == null || !(DataUtil.TRUE.equals(val) || DataUtil.FALSE.equals(val)))
                        {
                            report.append(pfx1 + "IPv6 Allow Zero Checksum [" + name + ZERO_CHKSUM + "=" + val + "->false] set to default value");
                            p.put(name + ZERO_CHKSUM, DataUtil.FALSE);
                        }
                    }
                }   

				if (attr.showPublicIp)
				{
					if (pNode.publicIpEn)
					{
						if (pNode.publicIp == null || pNode.publicIp.length() < 5 || !pNode.publicIp.matches("[0-9a-fA-F.:/]*"))
						{
							errors = true;
							report.append(pfx2 + "Invalid Starting Public IP");
						}
					}
				}
				else
				{
					if (pNode.publicIpEn)
					{
						report.append(pfx2 + "Public IP Address not supported, set disabled");
						pNode.publicIp = "";
						pNode.publicIpEn = false;
					}
				}

				if (attr.showForcedIpv6Solicitations)
				{
					l = DataUtil.GetLong(p.get(name + NUMBER_OF_SOLICITS));
					// A count outside 0..10, or a missing count, is reset to "0". A count above 1
					// needs a timeout in 0..65535; otherwise the timeout is reset to "0".
					if (l != null && l >= 0 && l <= 10)
					{
						if (l > 1)
						{
							l = DataUtil.GetLong(p.get(name + SOLICIT_TIMEOUT));
							if (l == null || l < 0 || l > 65535)
							{
								report.append(pfx1 + "IPv6 Forced Solicitations Timeout(ms) [" + name + SOLICIT_TIMEOUT + "=" + l + "->0] set to default value");
								p.put(name + SOLICIT_TIMEOUT, "0");
							}
								
						}
					}
					else
					{
						report.append(pfx1 + "IPv6 Forced Solicitations [" + name + NUMBER_OF_SOLICITS + "=" + l + "->0] set to default value");
						p.put(name + NUMBER_OF_SOLICITS, "0");
					}
				}
			}

			if (ifaceFound == false)
			{
				report.append(pfx2 + "Invalid Interface Selection");
				errors = true;
			}
		}

		return errors;
	}

	public final ArrayList getPhys()
	{
		return phys;
	}

	public final String getSelectedTransport()
	{
		if (attr.hasPPPoE)
		{
			return transportGroup.getSelection().getActionCommand();
		}
		return null;
	}

	public final String getSelectedType()
	{
		return "eth";
	}

	// Returns the combo's display text, not the phy name, and null while the combo is disabled.
	public final String getSelectedPhy()
	{
		if (!phyCombo.isEnabled())
		{
			return null;
		}
		return phyCombo.getSelectedItem().toString();
	}

	public final String getSelectedPhyName()
	{
		if (phyCombo.isEnabled())
		{
			// Index 0 is the placeholder, which has no phy.
			if (phyCombo.getSelectedIndex() != 0)
			{
				String name = phyCombo.getSelectedPhy().name;
				return P_TestNode.GetPhysicalName(name);  // name for eth0 = eth0, name for eth0:1 = eth0
			}
		}
		return null;
	}

	// PPPoE selection counts as a defined MAC because set makes the MAC mandatory for that
	// transport.
	public final boolean isMacDefined()
	{
		if (macCheckBox.isSelected() || (attr.hasPPPoE && pppoeRadio.isSelected()))
		{
			return true;
		}
		return false;
	}

	public final String getMacAddress()
	{
		return macField.getText();
	}

	// Returns a warning for a ticked MAC whose first octet is multicast. It returns null when the
	// panel is inactive, the option is hidden or uses the incrementer, the warning is turned off,
	// or the text does not commit.
	public String validateMultiCastMacAddress()
	{

		if (!active || attr.hideMacOption || attr.allowMacIncrementer || attr.disableMulticastMacWarning)
		{
			return null;
		}
		if (macCheckBox.isSelected())
		{
			try
			{
				macField.commitEdit();
				String mac = macField.getText();
				if (IsMultiCastMacAddress(mac))
				{
					return "MAC address [" + varName + "=" + mac + "] is a multicast address";
				}
			}
			catch (ParseException e)
			{
				return null;
			}

			return null;
		}
		else
		{
			return null;
		}

	}

	// Splits on ':' and needs exactly six parts. The address is multicast when the lowest bit of
	// the first octet is set: "01:00:5E:00:00:01" gives 0x01 & 1 = 1, which is true, while
	// "00:11:22:33:44:55" is false. A first part that is not hex gives false.
	public static boolean IsMultiCastMacAddress(String mac)
	{

		boolean isMulticastAddr = false;
		String[] bytes = mac.split(":");

		if (bytes.length == 6)
		{
			try
			{
				int b1 = Integer.parseInt(bytes[0], 16);
				if ((b1 & 0x01) == 1)
				{
					isMulticastAddr = true;
				}
			}
			catch (NumberFormatException e)
			{
				isMulticastAddr = false;
			}
		}

		return isMulticastAddr;
	}

	// Holds a single listener; each call replaces the previous one.
	public void addChangeListener(ChangeListener c)
	{
		changeListener = c;
	}

	public void setUpdateListener(TestNodeUpdateListener u)
	{
		updateListener = u;
	}

	public void setEnabledStateUpdates(boolean state)
	{
		stateUpdates = state;
	}

	public void setDiagramKey(int key)
	{
		diagramKey = key;
	}

	public final void fireUpdateEvent()
	{
		notifyUpdateListener();
	}

	// Returns at once without a varName. For a chosen phy, it sends an event when the phy name,
	// node count, tracked text (IP or MAC, according to ipAddrEnabled) or parent state differs
	// from the last one sent, then records the new values. For the placeholder, it sends "< Choose
	// >" once and then resets the tracked values.
	private void notifyUpdateListener()
	{
		if (varName == null)
		{
			return;
		}

		int nodeCount = getNodeCount();

		Phy phy = phyCombo.getSelectedPhy();

		if (phy != null)
		{
			if (updateListener != null)
			{
				String mac = macField.getText();
				String ip = baseIpField.getText();
				// Only one of these can be true: the IP is tracked while IP editing is on, and the
				// MAC otherwise.
				boolean ipChanged = ipAddrEnabled && !lastValue.equals(ip);
				boolean macChanged = !ipAddrEnabled && !lastValue.equals(mac);
				if (!lastPhyName.equals(phy.name) || lastNodeCount != nodeCount || ipChanged || macChanged || parentEnabled != lastEnabled)
				{
					lastPhyName = phy.name;
					lastNodeCount = nodeCount;
					if (ipAddrEnabled)
					{
						lastValue = ip;
					}
					else
					{
						// With IP editing off, the MAC text is tracked only when the option is
						// shown and ticked; otherwise an empty string is tracked.
						if (!attr.hideMacOption)
						{
							if (macCheckBox.isSelected())
							{
								lastValue = mac;
							}
							else
							{
								lastValue = "";
							}
						}
						else
						{
							lastValue = "";
						}
					}
					lastEnabled = parentEnabled;
					updateListener.updateOccurred(new TestNodeUpdateEvent(varName, phy.name, lastValue, nodeCount, diagramKey, parentEnabled));
				}
			}
		}
		else
		{
			if (updateListener != null)
			{
				if (!lastPhyName.equals("") || lastNodeCount != 0 || !lastValue.equals("") || parentEnabled != lastEnabled)
				{
					lastPhyName = "";
					lastNodeCount = nodeCount;
					lastValue = "";
					lastEnabled = parentEnabled;
					updateListener.updateOccurred(new TestNodeUpdateEvent(varName, "< Choose >", "< Choose >", nodeCount, diagramKey, parentEnabled));
				}
			}
		}
	}

	// Receives direct edits from this panel as field/value pairs; this panel sends "mac",
	// "transport", "type" and "numNodes".
	public interface ChangeListener
	{
		void changeOccurred(TestNodePane w, String field, String val);
	}

	class VpiHolder
	{
		public final int vpi;

		public VpiHolder(Integer v)
		{
			vpi = v.intValue();
		}

		/**
		 * Shows the value in upper-case hex and in decimal; for example, 255 becomes "0xFF/255".
		 */
		public String toString()
		{
			return "0x" + Integer.toHexString(vpi).toUpperCase() + "/" + vpi;
		}
	}

	// Per-use settings that decide which widgets are shown and which checks the panel, Validate
	// and GenerateReport apply; the default type is BOTH.
	public static final class Attr
	{
		public boolean hideNumNodes = false;
		public boolean hideAdvanced;
		public boolean hideNextHop;
		public String nodeLabel = "# of Nodes";
		public int maxNodes = 1;
		public int type = BOTH;
		public boolean hideAdvancedPorts = false;
		public String startingIpLabel = "Starting IP";
		public boolean allowBadSourceIp;
		public boolean hideVlan;
		public boolean supportUserPriority;
		public boolean supportMultipleVlans;
		public boolean supportsInnerVlan;
		public boolean supportsVlanDynamic = false;
		public boolean hideErrorInjection = false;
		public boolean hasPhysical = true;
		public boolean hasStartingIp = true;
		public boolean hideForcePort = false;
		public boolean hasPPPoE = false;
		public boolean hideMacOption = false;
		public boolean allowMacIncrementer = false;
		public boolean showMtu = false;
		public int linkMultiplier;
		public String linkMultiplierLabel = "RNCs";
		public boolean portIncrementedMode = false;
		/**
		 * A value of -1 makes Validate use maxNodes as the cap on count times multiplier.
		 */
		public int maxTotalLinksOrNodes = -1;
		public boolean ignoreNumNodes = false;
		public boolean showDupAndOutOfOrderErrors;
        public boolean showIpv6AllowZeroChecksum;
        public boolean showPublicIp = false;
        public boolean showForcedIpv6Solicitations = false;
        public boolean disableMulticastMacWarning = false;
	}
}
