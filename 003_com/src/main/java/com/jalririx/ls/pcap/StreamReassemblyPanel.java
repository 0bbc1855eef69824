/*
 * Lets a user pick one captured flow and merge several of its packets into one message. setStreams
 * clears the remap, stores copies of the given flows for the left table, and lists the given
 * flows' packets on the right. Selecting a flow lists its packets sorted by index. Selecting two
 * or more of them enables the reassemble button when they share one direction and total less than
 * Message.MAX_SIZE_BYTES. Pressing the button folds matching selected packets into the first one:
 * it adds their sizes, removes them from the flow's packet list, and records each removed index in
 * indexRemap. The panel listens to both tables' selection models and to the button, telling the
 * source apart in valueChanged.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class StreamReassemblyPanel extends JPanel implements ActionListener, ListSelectionListener {
	/**
	 * The flows shown in the stream table. These are rebuilt as copies on every setStreams call.
	 */
	private List<Flow> streamCopies = new ArrayList<>();
	/**
	 * Maps each merged-away packet index to the index it was folded into. For example, merging 7
	 * and 9 into 5 stores 7→5 and 9→5. It is cleared by setStreams and left package-visible for
	 * readers.
	 */
	final HashMap<Integer, Integer> indexRemap = new HashMap<>();

	private JScrollPane streamScroll = new JScrollPane();
	private JScrollPane packetScroll = new JScrollPane();

	private JPanel flipPanel = new JPanel();
	final JCheckBox flipCheckBox = new JCheckBox();


	private JLabel streamHint = new JLabel();

	private JPanel packetPanel = new JPanel();
	private JLabel packetHint = new JLabel();
	private JButton reassembleButton = new JButton();

	private JPanel leftPanel = new JPanel();
	private JPanel rightPanel = new JPanel();

	private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);

	private FlowTable streamTable = new FlowTable(false);
	private PacketTable packetTable = new PacketTable();

	public StreamReassemblyPanel() {
		try {
			setLayout(new BorderLayout());
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerLocation(350);

			leftPanel.setLayout(new BorderLayout());
			flipPanel.setLayout(new BorderLayout());
			StyleUtil.Apply(flipCheckBox);
			flipCheckBox.setMargin(new Insets(2, 10, 2, 2));
			flipCheckBox.setText("Flip Source/Dest");
			flipCheckBox.setToolTipText("Flip the Source and Destination IP/Ports when importing to DMF");
			flipPanel.add(flipCheckBox, BorderLayout.NORTH);
			StyleUtil.Apply(streamHint);
			streamHint.setText(" Select single stream to analyze packets");
			streamHint.setVerticalAlignment(SwingConstants.CENTER);
			streamHint.setHorizontalAlignment(SwingConstants.LEFT);
			flipPanel.add(streamHint, BorderLayout.SOUTH);
			StyleUtil.Apply(streamScroll);
			streamScroll.setViewportView(streamTable);
			streamTable.setRowSelectionAllowed(true);
			streamTable.setColumnSelectionAllowed(false);
			streamTable.getSelectionModel().addListSelectionListener(this);
			// Single selection keeps reassembly to one flow, which both valueChanged and
			// actionPerformed require.
			streamTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			leftPanel.add(flipPanel, BorderLayout.NORTH);
			leftPanel.add(streamScroll);
			leftPanel.getPreferredSize();
			splitPane.setLeftComponent(leftPanel);

			// RIGHT-------------------------------------------------------------------
			packetTable.getSelectionModel().addListSelectionListener(this);
			// Multiple intervals let non-adjacent packets be chosen for one merge.
			packetTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			StyleUtil.Apply(packetHint);
			packetHint.setText("Select multiple packets to combine into one message");
			packetHint.setVerticalAlignment(SwingConstants.CENTER);
			packetHint.setHorizontalAlignment(SwingConstants.LEFT);
			StyleUtil.Apply(reassembleButton);
			reassembleButton.setText("Select Stream");
			reassembleButton.setToolTipText("<html>Combine multiple packets into one application-layer message,<br/>each message must be less than 65535 bytes</html>");
			reassembleButton.addActionListener(this);
			// Stays disabled until valueChanged finds a valid packet selection.
			reassembleButton.setEnabled(false);
			StyleUtil.Apply(packetScroll);
			packetScroll.setViewportView(packetTable);
			rightPanel.setLayout(new BorderLayout());
			rightPanel.add(packetPanel, BorderLayout.NORTH);
			packetPanel.add(packetHint);
			packetPanel.add(reassembleButton);
			rightPanel.add(packetScroll);
			rightPanel.getPreferredSize();

			splitPane.setRightComponent(rightPanel);
			this.add(splitPane, BorderLayout.CENTER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selection changed in the stream table or the packet table
	 */
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		ListSelectionModel l = (ListSelectionModel) e.getSource();

		if (l == streamTable.getSelectionModel()) { // Selected a stream in the left panel
			List<Flow> streams = streamTable.getSelectedFlows();
			// Waits for the final selection event, so the packet list is not rebuilt while the
			// user is still dragging.
			if (!l.getValueIsAdjusting()) {
				if (streams.size() > 0) {
					showPackets(streams);
					reassembleButton.setEnabled(false);
					reassembleButton.setText("Select Packets");
				} else {
					// With no flow selected, the right table lists the packets of every flow in
					// the table.
					showPackets(streamCopies);
					reassembleButton.setEnabled(false);
					reassembleButton.setText("Select Stream");
				}
			}
			return;
		}
		// Otherwise packet table

		int tot = 0;
		boolean ok = false;
		int[] p = packetTable.getSelectedRows();
		List<Flow> streams = streamTable.getSelectedFlows();
		// Requires exactly one flow and at least two packets. With one flow and fewer packets
		// selected, the button resets to "Select Packets"; with no flow selected, it is left
		// unchanged.
		if (streams.size() == 1 && p.length > 1) {
			PacketRecord.Direction d = PacketRecord.Direction.NotSet;
			Flow s = streams.get(0);

			for (int n : p) {
				// Table row numbers index straight into the flow's packet list, which relies on
				// the table listing that list in the same order.
				PacketRecord pr = s.packets.get(n);
				tot += pr.size;
				// The first packet sets the reference direction. Any later packet with a different
				// direction disables the button and stops the loop.
				if (d == PacketRecord.Direction.NotSet) {
					d = pr.direction;
				}
				if (d != pr.direction) {
					ok = false;
					break;
				}
				// Recomputed after each packet, so the result reflects the whole total. For
				// example, sizes 1400, 1400 and 200 give 3000, which is enabled only if 3000 is
				// below the limit.
				ok = (tot < Message.MAX_SIZE_BYTES);
			}
			reassembleButton.setEnabled(ok);
			// If the loop stopped on a direction mismatch, the label shows the total only up to
			// that packet.
			reassembleButton.setText("Reassemble " + tot + "(bytes)");
		} else if (streams.size() == 1) {
			reassembleButton.setEnabled(false);
			reassembleButton.setText("Select Packets");
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int[] p = packetTable.getSelectedRows();
		List<Flow> streams = streamTable.getSelectedFlows();
		if (streams.size() == 1 && p.length > 1) {
			StringBuilder sb = new StringBuilder();
			Flow s = streams.get(0);
			// The lowest selected row is kept, and the other selected packets are merged into it.
			PacketRecord a = s.packets.get(p[0]); // Keep the first packet
			// Walks backward because the selected rows come in ascending order. For rows 2, 4 and
			// 5, removing 5 before 4 keeps row 4 pointing at the right packet, and row 2 is never
			// removed.
			for (int x = p.length - 1; x > 0; x--) {
				PacketRecord b = s.packets.get(p[x]);
				// Only packets sent to the same destination IP as the kept packet are merged; the
				// rest stay in the list.
				if (b.destIp.equals(a.destIp)) {
					indexRemap.put(b.index, a.index);
					sb.append(b.index + ", ");
					s.packets.remove(p[x]);
					// The kept record is changed in place, so its larger size shows once the table
					// is refreshed below.
					a.size += b.size;
				}
			}
			sb.append("into " + a.index);
			ClientLog.log("MSP.reassembled " + sb.toString());
			// Shows the flow's own edited list directly, without the index sort that showPackets
			// applies.
			packetTable.setPackets(s.packets);
		}

	}

	final void setStreams(List<Flow> streams) {
		// Clears earlier merges and copies so the remap and the stream table reflect only the new
		// flows.
		indexRemap.clear();
		streamCopies.clear();
		for (Flow s : streams) {
			streamCopies.add(s.copy());
		}
		// The stream table shows copies; the packet view shows the given flows
		streamTable.setFlows(streamCopies);
		showPackets(streams);
	}

	/**
	 * Collects the packets of all the given flows into a new list sorted by ascending index,
	 * leaving the order of each flow's own packet list unchanged.
	 */
	private final void showPackets(List<Flow> ss) {
		final List<PacketRecord> all = new ArrayList<>();
		for (Flow s : ss) {
			for (PacketRecord p : s.packets) {
				all.add(p);
			}
		}
		java.util.Collections.sort(all, new Comparator() {
			@Override
			public final int compare(Object o1, Object o2) {
				PacketRecord a = (PacketRecord) o1;
				PacketRecord b = (PacketRecord) o2;
				return a.index - b.index;
			}
		});
		packetTable.setPackets(all);
	}

}
