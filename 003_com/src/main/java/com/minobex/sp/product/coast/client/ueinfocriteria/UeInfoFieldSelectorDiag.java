/*
 * A modal Swing dialog that lets the user pick one field name from a per-type list, narrowed by a
 * case-insensitive substring typed into a filter box. The static Select method builds the
 * candidate set: it uses the TC_FIELDS entry for the type if there is one, otherwise a sorted copy
 * of that type's default array, plus the common fields for most types. Keys typed in the filter
 * box drive the dialog: Enter picks a row, Up and Down move the selection, and any other key
 * re-filters the list. The filter text and window size are kept in statics between calls, but only
 * after a field was actually chosen.
 */
package com.minobex.sp.product.coast.client.ueinfocriteria;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Warnings are suppressed because DefaultListModel and JList are used without type arguments.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UeInfoFieldSelectorDiag extends JDialog implements ActionListener, KeyListener, MouseListener, ListSelectionListener
{
	// Select merges these into most types' sets, all except CDMA Voice, AMF Node, Network Host and
	// UMTS. Many names also appear in the per-type arrays (PCSCF_IP is in both this array and the
	// PGW array), and the TreeSet keeps one copy. Unlike the per-type arrays, this array has no
	// leading empty entry.
	public static final String[] DEFAULT_COMMON_FIELDS = new String[]{"IMS_STATE", "CALLED_PARTY", "POLQA_MIN", "PCSCF_IP", "PUBLIC_URI", "PRIVATE_URI", "POLQA_AVG", "POLQA_MAX", "PEVQ_MIN", "PEVQ_AVG", "PEVQ_MAX", "POLQA_CODEC", "PEVQ_CODEC", "DED_POLQA_MIN", "DED_POLQA_AVG", "DED_POLQA_MAX", "DED_POLQA_CODEC", "DED_PEVQ_MIN", "DED_PEVQ_AVG", "DED_PEVQ_MAX", "DED_PEVQ_CODEC", "VolteKeyPair", "OPENVPN_ENABLED", "OPENVPN_SERVER_ADDR", "OPENVPN_SETUP_TIME", "OPENVPN_SETUP_STATUS", "OPENVPN_CLIENT_TUN_ADDR", "OPENVPN_RMT_TELNET_STATUS", "OPENVPN_RMT_SSH_STATUS", "OPENVPN_RMT_PING_STATUS", "VM_FACEBOOK_STATUS", "VM_INSTAGRAM_STATUS", "VM_SPEED_STATUS", "VM_TWITTER_STATUS", "VM_GOOGLEMAPS_STATUS", "VM_GMAIL_STATUS", "VM_NETFLIX_STATUS", "VM_YOUTUBE_STATUS", "VM_ST_UPLD_THROUGHPUT", "VM_ST_DWNL_THROUGHPUT", "MMS_SEND_ORIGNATOR", "MMS_SEND_TERMINATOR", "MMS_SEND_STATUS", "MMS_RECEIVE_STATUS", "MMS_RECEIVE_URL", "MMS_RECEIVE_CONTENT_TYPE", "MMS_RECEIVE_CONTENT_LENGTH", "MMS_RECEIVE_ORIGINATOR", "MMS_RECEIVE_TERMINATOR", "MMS_SEND_MESSAGE_ID", "MMS_SEND_UUID", "MMS_RECEIVE_MESSAGE_ID", "MMS_RECEIVE_UUID", "MMS_SEND_ACK_TIME", "MMS_SEND_FROM_TYPE", "MMS_SEND_TO_TYPE", "MMS_RECEIVE_FROM_TYPE", "MMS_RECEIVE_TO_TYPE", "MMS_SEND_MMSC", "MMS_RECEIVE_MMSC", "MMS_SEND_TIME", "MMS_RECEIVE_TIME", "VIDEO_RESOLUTION", "VIDEO_RESOLUTION_CHANGE_TIME", "VIDEO_BUFFER_TIME", "VIDEO_BUFFER_START_TIME", "VIDEO_LENGTH", "VIDEO_LOAD_TIME", "VIDEO_URL", "VIDEO_STATUS", "VOLTE_SVD", "FTP_URL", "FTP_TEST_TYPE", "FTP_DWNL_SIZE", "FTP_DWNL_AVG_SPEED", "FTP_UPLD_SIZE", "FTP_UPLD_AVG_SPEED", "FTP_DURATION", "FTP_STATUS", "StUpldStatus", "StDwnlStatus", "StStatus", "LATENCY_TEXT", "VOLTE_CALL_TYPE", "StPacketLoss"};
	// Each per-type array starts with an empty entry, which sorts first in the TreeSet. It is
	// listed only while the filter is empty, because no non-empty key is contained in it.
	public static final String[] DEFAULT_PGW_FIELDS = new String[]{"", "APN", "CALLED_PARTY", "DED_BC_IDX", "DED_DOWNLINK_TEID_D", "DED_EBI", "DED_PEVQ_AVG", "DED_PEVQ_CODEC", "DED_PEVQ_MAX", "DED_PEVQ_MIN", "DED_POLQA_AVG", "DED_POLQA_CODEC", "DED_POLQA_MAX", "DED_POLQA_MIN", "DED_QCI", "DED_STATE", "DED_UPLINK_TEID_D", "DOWNLINK_TEID", "EBI", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "IMEI", "IMSI", "IMS_STATE", "LMA_IP", "MAG_IP", "PCSCF_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "PGW_IP", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "QCI", "SGW_IP", "STATE", "UE_IP", "UPLINK_TEID"};
	public static final String[] DEFAULT_MME_FIELDS = new String[]{"", "APN", "CALLED_PARTY", "DED_BC_IDX", "DED_DOWNLINK_TEID_D", "DED_EBI", "DED_PEVQ_AVG", "DED_PEVQ_CODEC", "DED_PEVQ_MAX", "DED_PEVQ_MIN", "DED_POLQA_AVG", "DED_POLQA_CODEC", "DED_POLQA_MAX", "DED_POLQA_MIN", "DED_QCI", "DED_STATE", "DED_UPLINK_TEID_D", "DOWNLINK_TEID", "EBI", "ECGI", "EDRX_PAGE_BUFFER_TIME", "EDRX_REFERENCE_TIME", "ENB_IP", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "GNB_CSG_ID", "GNB_IP", "GUMMEI", "IMEI", "IMSI", "IMS_STATE", "MCC_MNC", "MME_IP", "PCSCF_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "QCI", "SGW_IP", "SIP_INVITE_REQ_FROM_DISPLAY_NAME", "SIP_INVITE_REQ_P_ASSERTED_IDENTITY_DISPLAY_NAME", "SIP_INVITE_REQ_X_CALLGUARDIAN_UCAT_HDR_VALUE", "SIP_INVITE_REQ_X_CALLGUARDIAN_UREP_HDR_VALUE", "SIP_INVITE_RES_REASON_CAUSE", "SIP_INVITE_RES_REASON_PHRASE", "SIP_INVITE_RES_REASON_PROTOCOL", "SIP_INVITE_RES_REASON_TEXT", "SIP_INVITE_RES_STATUS_CODE", "STATE", "T3324_TIME", "T3412_EXT_TIME", "T3412_TIME", "TAC", "UE_HASH_ID_TYPE", "UE_IP", "UE_IPV4", "UE_IPV6", "UPLINK_TEID", "WEA_MESSAGE"};
	public static final String[] DEFAULT_SGW_FIELDS = new String[]{"", "AMBR_DL", "AMBR_UL", "APN", "CALLED_PARTY", "DED_BC_IDX", "DED_DOWNLINK_TEID_D", "DED_EBI", "DED_GBR_DL", "DED_GBR_UL", "DED_MBR_DL", "DED_MBR_UL", "DED_PEVQ_AVG", "DED_PEVQ_CODEC", "DED_PEVQ_MAX", "DED_PEVQ_MIN", "DED_POLQA_AVG", "DED_POLQA_CODEC", "DED_POLQA_MAX", "DED_POLQA_MIN", "DED_QCI", "DED_STATE", "DED_UPLINK_TEID_D", "DOWNLINK_TEID", "EBI", "GBR_DL", "GBR_UL", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "IMEI", "IMSI", "IMS_STATE", "MBR_DL", "MBR_UL", "MME_IP", "PCSCF_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "PGW_IP", "PGW_U_IP", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "QCI", "SGW_IP", "SGW_U_IP", "STATE", "UE_IP", "UPF_U_IP", "UPLINK_TEID"};
	public static final String[] DEFAULT_HA_FIELDS = new String[]{"", "FA_IP", "HA_IP", "MNNAI", "MN_IP", "STATE"};
	public static final String[] DEFAULT_WIFI_FIELDS = new String[]{"", "ACCESS_CNTRL_PORT", "ACCESS_DATA_PORT", "ACTIVE_HELLO_INT_SEC", "AP_BSSID", "AP_WAN_IP", "BONDING_KEY_VALUE", "BSSID", "BYPASS_BW_CHK_INT_SEC", "CALLED_PARTY", "CAUSE_CODE", "CLIENT_ID_NUM", "CLIENT_STATE", "CW_BSSID_ADDR", "CW_DEST_ADDR", "CW_DEST_DATA_ADDR", "DATA_CHAN_ENCAP", "DHCP_IP_ASSIGN_TIME", "DSL_DOWNSTREAM_BW", "DSL_TUNNEL_STATE", "DSL_UPSTREAM_BW", "FREQ_MHZ", "FULL_ECN_SUPPORT", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "GW_CNTRL_PORT", "GW_DATA_PORT", "HAG_SUT_IP", "HELLO_RETRY_TIMES", "HG_DSL_TUNNEL_IP", "HG_IP_PRIMARY", "HG_IP_SECONDARY", "HG_LTE_TUNNEL_IP", "IDLE_HELLO_INT_SEC", "IDLE_TIMEOUT_SEC", "IMS_STATE", "INNER_VLAN_PROTO_ID", "INNER_VLAN_TAG", "LTE_TUNNEL_STATE", "MAC", "NOISE_DELTA_5_DBM", "NO_TRAF_MON_INT_SEC", "OUTER_VLAN_PROTO_ID", "OUTER_VLAN_TAG", "PCSCF_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "RTT_DIFF_THRESH_MSEC", "RTT_THRESH_COMPLIANCE", "RTT_THRESH_VIOLATION", "SESSION_ID", "SIGNAL_DELTA_10_DBM", "SNR_DELTA", "SSID", "STATE", "TUNNEL_TYPE", "TX_BITRATE_MCS_WIDTH", "UE_IP", "WIFI_GW_IP", "WTP_NAME"};
	public static final String[] DEFAULT_IPAPP_FIELDS = new String[]{"", "CALLED_PARTY", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "IMS_STATE", "PCSCF_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "UE_IP"};
	public static final String[] DEFAULT_UE_FIELDS = new String[]{"", "APN", "AndroidBuild", "AndroidVer", "AppVer", "Arch", "BSSID", "DHCP_IP_ASSIGN_TIME", "DL_PACKETS", "DeviceName", "ENODE_ID", "ENodeB", "FIRMWARE", "FREQ_MHZ", "GUTI", "GpsLat", "GpsLong", "HW_TYPE", "IMEI", "IMSI", "IP_ADDR", "Imei", "Imsi", "LOCAL_CELL_ID", "Lac", "LocalCellId", "MAC", "MCC_MNC", "MCC_MNC_5G", "MMEC", "MMEGI", "MccMnc", "Mdn", "Model", "NOISE_DELTA_5_DBM", "Network", "OPERATOR", "Operator", "PCELL_EARFCN", "PHYSICAL_CELL_ID", "PcellBand", "PcellEarfcn", "PhysicalCellId", "REGISTRATION_STATE", "REJECT_CAUSE", "RF_BAND", "RSRP", "RSRQ", "RSSI", "Roaming", "SESSION_END_REASON", "SIGNAL_DELTA_10_DBM", "SNR", "SNR_DELTA", "SSID", "STATE", "STATUS_OF_CLIENT", "SigStrength", "Sn", "TAC", "TX_BITRATE_MCS_WIDTH", "UEIPv4", "UEIPv6", "UE_IP", "UL_PACKETS", "UtcTime"};
	public static final String[] DEFAULT_CDMAVOICE_FIELDS = new String[]{"", "CALLED_PARTY", "CALLING_PARTY", "CLEAR_CAUSE", "DIRECTION", "FLASH_CALLED_PARTY", "FLASH_CALLING_PARTY", "FLASH_TYPE", "IMSI", "LOCAL_RTP_IP", "LOCAL_RTP_PORT", "PEER_RTP_IP", "PEER_RTP_PORT", "STATE"};
	public static final String[] DEFAULT_AMF_FIELDS = new String[]{"", "CALLED_PARTY", "DNN_NAME", "GETS_COMBINED_PIN_PHONE", "GETS_PHONE_NUMBER", "GETS_PIN_NUMBER", "IMS_STATE", "LOCAL_GTPU_IP", "LOCAL_GTPU_TEID", "LOCAL_IP", "MCC_MNC_5G", "NSSAI", "PCSCF_IP", "PDU_SESSION_EST_TIME", "PDU_SESSION_ID", "PEER_GTPU_IP", "PEER_GTPU_TEID", "PEER_IP", "PEVQ_AVG", "PEVQ_CODEC", "PEVQ_MAX", "PEVQ_MIN", "PLMN_ID", "POLQA_AVG", "POLQA_CODEC", "POLQA_MAX", "POLQA_MIN", "PRIVATE_URI", "PUBLIC_URI", "REG_TIME", "STATE", "SUPI", "UE_IPV4", "UE_IPV6"};
	public static final String[] DEFAULT_AMF_NODE_FIELDS = new String[]{"", "DNN_NAME", "LOCAL_GTPU_IP", "LOCAL_GTPU_TEID", "LOCAL_IP", "MCC_MNC_5G", "NSSAI", "PDU_SESSION_EST_TIME", "PDU_SESSION_ID", "PDU_SESSION_TYPE", "PEER_GTPU_IP", "PEER_GTPU_TEID", "PEER_IP", "PLMN_ID", "REG_TIME", "SSC_MODE", "STATE", "SUPI", "UE_IPV4", "UE_IPV6"};
	public static final String[] DEFAULT_SMF_FIELDS = new String[]{"", "DNN_NAME", "MCC_MNC_5G", "N11_STATE", "NSSAI", "PDU_SESSION_EST_TIME", "PDU_SESSION_ID", "PDU_SESSION_TYPE", "PLMN_ID", "STATE", "SUPI", "UE_IPV4", "UE_IPV6"};
	public static final String[] DEFAULT_UPF_FIELDS = new String[]{"", "DNN_NAME", "N4_STATE", "PDU_SESSION_EST_TIME", "PDU_SESSION_ID", "PDU_SESSION_TYPE", "STATE", "SUPI", "UE_IPV4", "UE_IPV6"};
	public static final String[] DEFAULT_UMTS_FIELDS = new String[]{"", "APN", "DOWNLINK_TEID", "EBI", "IMEI", "IMSI", "MCC_MNC", "RNC_IP", "SGSN_IP", "STATE", "UE_IP", "UE_IPV4", "UE_IPV6", "UPLINK_TEID"};
	public static final String[] DEFAULT_NETWORK_HOST_FIELDS = new String[]{"", "HOST_IP"};

	// Maps a type name, as passed to Select, to its default field array. Select looks the name up
	// here when TC_FIELDS has no entry, so the name must be a key in one of the two maps.
	public static final Map<String, String[]> DEFAULT_TC_FIELDS = new HashMap<String, String[]>();

	static
	{
		DEFAULT_TC_FIELDS.put("AMF Nodal", DEFAULT_AMF_FIELDS);
		DEFAULT_TC_FIELDS.put("PGW Nodal", DEFAULT_PGW_FIELDS);
		DEFAULT_TC_FIELDS.put("MME Nodal", DEFAULT_MME_FIELDS);
		DEFAULT_TC_FIELDS.put("HA Nodal", DEFAULT_HA_FIELDS);
		DEFAULT_TC_FIELDS.put("Wifi Offload Gateway Nodal", DEFAULT_WIFI_FIELDS);
		DEFAULT_TC_FIELDS.put("SGW Nodal", DEFAULT_SGW_FIELDS);
		DEFAULT_TC_FIELDS.put("IP Application Node", DEFAULT_IPAPP_FIELDS);
		DEFAULT_TC_FIELDS.put("UE Node", DEFAULT_UE_FIELDS);
		DEFAULT_TC_FIELDS.put("CDMA Voice Nodal", DEFAULT_CDMAVOICE_FIELDS);

		DEFAULT_TC_FIELDS.put("SMF Nodal", DEFAULT_SMF_FIELDS);
		DEFAULT_TC_FIELDS.put("UMTS", DEFAULT_UMTS_FIELDS);
		DEFAULT_TC_FIELDS.put("UPF Nodal", DEFAULT_UPF_FIELDS);
		DEFAULT_TC_FIELDS.put("Network Host", DEFAULT_NETWORK_HOST_FIELDS);
		// Both gNB CU variants share another type's array: NSA uses the MME list here, and SA uses
		// the AMF list on the next line.
		DEFAULT_TC_FIELDS.put("gNB CU NSA Nodal", DEFAULT_MME_FIELDS);
		DEFAULT_TC_FIELDS.put("gNB CU SA Nodal", DEFAULT_AMF_FIELDS);
		DEFAULT_TC_FIELDS.put("AMF Node", DEFAULT_AMF_NODE_FIELDS);
	}

	// A per-type override. When it holds a set for the type, Select shows that set as it is,
	// without adding the common fields. Nothing in this class writes to it.
	public static Map<String, TreeSet<String>> TC_FIELDS = new HashMap<>();

	// The last filter text. It is put back into the box each time the dialog opens, and it is
	// updated only when a field was selected, so Cancel keeps the earlier filter.
	private static String TextFilter = "";

	// Starts at 250 by 300 and follows the same rule as TextFilter: it is updated only after a
	// successful selection.
	private static Dimension LastSize = new Dimension(250, 300);

	// Stays null unless the Select button is clicked. Cancel and closing the window both leave it
	// null.
	private String selectedField = null;
	// The full, unfiltered field set. Each refresh rebuilds the list model from it, so the model
	// holds only the matching subset. When it comes from Select it is a TreeSet, so the rows
	// follow case-sensitive order, for example "APN" before "AndroidBuild".
	private final Collection<String> fields;

	protected final DefaultListModel listModel = new DefaultListModel();
	protected final JScrollPane jScrollFields = new JScrollPane();
	protected final JList jListFields = new JList(listModel);
	protected final JTextField jTxtFilter = new JTextField()
	{
		@Override
		public final void paint(Graphics g)
		{
			// The normal field is painted first so the hint is drawn on top of the empty box
			// rather than underneath it.
			super.paint(g);
			if (getText().length() == 0)
			{
				// The caller's colour is saved here and restored after drawing, so later painting
				// is not tinted gray.
				Color c = g.getColor();
				g.setColor(Color.LIGHT_GRAY);
				// The baseline is roughly centred. With a height of 20 and a font height of 15 it
				// comes to 10 + (15 - 5) / 2 = 15 pixels.
				g.drawString("Filter by Name", 5, getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2); // light gray hint text while the field is empty
				g.setColor(c);
			}
		}
	};
	protected final JPanel jPnlTop = new JPanel();
	// jbInit casts this panel's layout to FlowLayout, which relies on JPanel's default layout
	// manager.
	protected final JPanel jPnlGroups = new JPanel();
	protected final JPanel jPnlButtons = new JPanel();
	protected final JButton jBtnSelect = new JButton("Select");
	protected final JButton jBtnCancel = new JButton("Cancel");

	// The model is first filled with every field. Select then calls refresh, which replaces the
	// rows with the filtered subset. Any exception during setup is printed and swallowed, so the
	// dialog can still open half built.
	public UeInfoFieldSelectorDiag(Collection<String> fields)
	{
		this.fields = fields;
		try
		{
			jbInit();
			for (String field : this.fields)
				listModel.addElement(field);

			AbstractAction actHelp = new AbstractAction()
			{
				@Override
				public final void actionPerformed(ActionEvent evt)
				{
					MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm#SIP_Messages_Editor_Right_Column", "_blank");
				}
			};

			// WHEN_IN_FOCUSED_WINDOW lets F1 and Ctrl+F1 open help even while the filter box has
			// focus.
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "openHelp");
			getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_DOWN_MASK), "openHelp");
			getRootPane().getActionMap().put("openHelp", actHelp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// The cast is needed because the JList is raw. The result is null when no row is selected.
	String getSelectedFiller()
	{
		String sel = (String) jListFields.getSelectedValue();
		if (sel != null)
		{
			return sel;
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		Object s = evt.getSource();
		// The sources are compared by identity. Only the two buttons register this listener.
		if (s == jBtnSelect)
		{
			selectedField = getSelectedFiller();
			// Disposing closes the modal dialog, which lets setVisible(true) in Select return so
			// it can read selectedField.
			dispose();
		}
		else if (s == jBtnCancel)
		{
			selectedField = null;
			dispose();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent lse)
	{
		// This keeps the Select button in step with the list selection. mouseClicked checks the
		// same enabled state before a double-click picks a row.
		jBtnSelect.setEnabled(jListFields.getSelectedValue() != null);
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	// This listener is attached only to the filter box, so these keys work while the user is
	// typing. Consuming each handled key stops the text field from also acting on it.
	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// A single remaining match is picked at once. For example, on PGW Nodal the filter
			// "imsi" leaves only IMSI, and Enter returns it. With several rows, Enter does nothing
			// until a row is selected.
			if (jListFields.getModel().getSize() == 1)
			{
				jListFields.setSelectedIndex(0);
				jBtnSelect.doClick();
			}
			else if (jListFields.getSelectedIndex() >= 0)
			{
				jBtnSelect.doClick();
			}
			e.consume();
		}
		else if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			int idx = jListFields.getSelectedIndex();
			// With index 0, or -1 when nothing is selected, Up does nothing.
			if (idx > 0)
			{
				jListFields.setSelectedIndex(idx - 1);
			}
			e.consume();
		}
		else if (e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			// With nothing selected the index is -1 + 1 = 0, so Down selects the first row. At the
			// last row the bound check stops it.
			int idx = jListFields.getSelectedIndex() + 1;
			if (idx < jListFields.getModel().getSize())
			{
				jListFields.setSelectedIndex(idx);
			}
			e.consume();
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Runs after every key release except the arrow keys and Enter, so navigation keeps the
		// highlighted row.
		if (e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN && e.getKeyCode() != KeyEvent.VK_ENTER)
			refresh();
	}

	@Override
	public void mouseClicked(MouseEvent evt)
	{
		// Only a left double-click counts, and only while a row is selected.
		if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1 && jBtnSelect.isEnabled())
		{
			jBtnSelect.doClick();
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	// Runs on each filtering key release. Clearing the model also drops the selection, so the user
	// must pick a row again after typing. For example, "polqa_m" leaves DED_POLQA_MAX,
	// DED_POLQA_MIN, POLQA_MAX and POLQA_MIN, in that order.
	private void refresh()
	{
		listModel.clear();
		String key = jTxtFilter.getText().toLowerCase();
		if (key.length() == 0)
		{
			// A null key marks an empty filter, in which case every field is added, including the
			// empty entry.
			key = null;
		}

		for (String filler : fields)
		{
			if (key == null || filler.toLowerCase().contains(key))
			{
				listModel.addElement(filler);
			}
		}
	}

	// Lays out the list in the centre, the groups panel above the filter box at the top, and the
	// buttons at the bottom. The constructor calls this before filling the model, so the listeners
	// are attached first.
	private void jbInit()
	{
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(jScrollFields, BorderLayout.CENTER);
		jScrollFields.setViewportView(jListFields);
		jListFields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListFields.addListSelectionListener(this);
		jListFields.addMouseListener(this);

		getContentPane().add(jPnlTop, BorderLayout.NORTH);
		jPnlTop.setLayout(new BorderLayout(0, 0));
		jPnlTop.add(jTxtFilter, BorderLayout.SOUTH);
		StyleUtil.Apply(jTxtFilter);

		// The box's height is fixed at 20 pixels, and the hint's vertical position is computed
		// from that height.
		jTxtFilter.setPreferredSize(new Dimension(100, 20));

		jTxtFilter.addKeyListener(this);

		FlowLayout fl = (FlowLayout) jPnlGroups.getLayout();
		fl.setAlignment(FlowLayout.LEFT);
		fl.setVgap(2);
		fl.setHgap(2);

		jPnlTop.add(jPnlGroups, BorderLayout.NORTH);

		getContentPane().add(jPnlButtons, BorderLayout.SOUTH);

		jPnlButtons.add(jBtnSelect);
		jBtnSelect.addActionListener(this);
		jPnlButtons.add(jBtnCancel);
		jBtnCancel.addActionListener(this);

	}

	// Opens the dialog for the given type name and blocks until it closes. Returns the chosen
	// field name, or null if the user cancelled or closed the window.
	public static String Select(Component owner, String cpeType)
	{
		TreeSet<String> s = TC_FIELDS.get(cpeType);
		if (s == null)
		{
			s = new TreeSet<String>();
			// A new TreeSet is built from the array on every call, so the shared default arrays
			// are never changed and the rows come out sorted without duplicates. The result is not
			// stored in TC_FIELDS.
			s.addAll(Arrays.asList(DEFAULT_TC_FIELDS.get(cpeType)));
			// these types do not get the common fields
			if (!cpeType.startsWith("CDMA V") && !"AMF Node".equals(cpeType) && !"Network Host".equals(cpeType) && !"UMTS".equals(cpeType))
			{
				// For example, "MME Nodal" gets the common fields added, but "UMTS" does not. The
				// startsWith test matches "CDMA Voice Nodal".
				s.addAll(Arrays.asList(DEFAULT_COMMON_FIELDS));
			}
		}
		UeInfoFieldSelectorDiag fs = new UeInfoFieldSelectorDiag(s);
		// setText fires no key events, so the explicit refresh after it is what applies the
		// restored filter to the list.
		fs.jTxtFilter.setText(TextFilter);
		fs.setTitle("Select Field");
		fs.refresh();
		fs.pack();
		// pack computes a layout first, then the remembered size overrides the packed size.
		fs.setPreferredSize(LastSize);
		fs.setSize(LastSize);
		fs.setResizable(true);
		// The modality must be set before setVisible(true) for that call to block until the dialog
		// is disposed.
		fs.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		fs.setLocationRelativeTo(owner);
		fs.jTxtFilter.requestFocus();
		// Selecting all the restored text means the first key typed replaces the old filter
		// instead of adding to it.
		fs.jTxtFilter.selectAll();
		fs.setVisible(true);
		// When the window is closed with its close button rather than a button here, this releases
		// the hidden dialog.
		fs.dispose();
		// Filter text and size are remembered only when a field was chosen, so a cancelled visit
		// does not change them.
		if (fs.selectedField != null)
		{
			TextFilter = fs.jTxtFilter.getText();
			LastSize = fs.getSize();
		}
		return fs.selectedField;

	}

}
