/*
 * Shows the parsed flows beside the parsed packets in a split pane and, when flows are selected,
 * highlights every packet of those flows in the packet table. The loader it receives is the one
 * the wizard parses into, and the wizard fills both tables once parsing succeeds.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class StreamSelectorPanel extends JPanel implements ListSelectionListener
{
	public StreamSelectorPanel(PcapLoader pcapLoader)
	{
		this.data = pcapLoader;
	    try
	    {
	        this.setLayout(new BorderLayout());
	        // The flow list gets the left 350 pixels, and the divider can be collapsed with one
	        // click.
	        splitPane.setOneTouchExpandable(true);
	        splitPane.setDividerLocation(350);
	        streamListPanel.setLayout(new BorderLayout());
	        StyleUtil.Apply(streamHint);
	        streamHint.setText("  Select between 1 and 325 Streams");
	        streamHint.setVerticalAlignment(SwingConstants.CENTER);
	        streamHint.setHorizontalAlignment(SwingConstants.LEFT);
	        StyleUtil.Apply(streamScroll);
	        streamScroll.setLayout(new ScrollPaneLayout());
	        streamScroll.setViewportView(streamTable);
	        streamTable.setRowSelectionAllowed(true);
	        streamTable.setColumnSelectionAllowed(false);
	        // This panel listens to its own flow selection so it can keep the packet highlight in
	        // step.
	        streamTable.getSelectionModel().addListSelectionListener(this);
	        streamListPanel.add(streamHint, BorderLayout.NORTH);
	        streamListPanel.add(streamScroll, null);
	        streamListPanel.getPreferredSize();
	        splitPane.setLeftComponent(streamListPanel);
	        packetViewPanel.setLayout(new BorderLayout());
	        StyleUtil.Apply(packetHint);
	        packetHint.setText(" View Packets");
	        packetHint.setVerticalAlignment(SwingConstants.CENTER);
	        packetHint.setHorizontalAlignment(SwingConstants.LEFT);
	        StyleUtil.Apply(packetScroll);
	        packetScroll.setLayout(new ScrollPaneLayout());
	        packetScroll.setViewportView(packetTable);
	        packetViewPanel.add(packetHint, BorderLayout.NORTH);
	        packetViewPanel.add(packetScroll, null);
	        packetViewPanel.getPreferredSize();
	        splitPane.setRightComponent(packetViewPanel);
	        this.add(splitPane, BorderLayout.CENTER);
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }
	}

	@Override
	public final void valueChanged(ListSelectionEvent e)
	{
        // Only events from the flow table are handled, and they are handled on every change,
        // including while a selection drag is still in progress.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (lsm == streamTable.getSelectionModel())
        {
	        // user selected a different stream
	        int[] selectedRows = streamTable.getSelectedRows();
	        // Clearing first makes the packet highlight match the current flow selection; an empty
	        // flow selection leaves no packets selected.
	        packetTable.clearSelection();
	        boolean rectangleVisible = false;
	        for (int r : selectedRows)
	        {
	        	// select all packets
		        Flow flow = data.flows.get(r);
		        
		        for(PacketRecord p : flow.packets)
		        {
		        	// A packet's number is used as its row in the packet table; for example, a
		        	// flow with packets 3 and 7 selects rows 3 and 7.
		        	packetTable.addRowSelectionInterval(p.number, p.number);
		        	// Only the first packet of the first selected flow is scrolled into view.
		        	if (!rectangleVisible)
		        	{
		        		packetTable.scrollRectToVisible(packetTable.getCellRect(p.number, 0, false));
		        		rectangleVisible = true;
		        	}
		        }
	        }
        }
	}

	final PcapLoader data;
	private JScrollPane streamScroll = new JScrollPane();
	private JScrollPane packetScroll = new JScrollPane();
	private JLabel streamHint = new JLabel();
	private JLabel packetHint = new JLabel();
	private JPanel streamListPanel = new JPanel();
	private JPanel packetViewPanel = new JPanel();
	/**
	 * Built during field initialization from the two panels declared just above, which already
	 * exist at that point.
	 */
	private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, streamListPanel, packetViewPanel);
	final FlowTable streamTable = new FlowTable(true);
	final PacketTable packetTable = new PacketTable();
}
