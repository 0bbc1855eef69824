/*
 * Builds a fixed-layout Swing panel that estimates the network load of a traffic profile. From a
 * header size, segment size, control-packet counts and a transaction rate, it derives total and
 * per-direction throughput, packets per transaction, packets per second and average packet size,
 * and draws ratio charts. calculate_ is the hub: it checks the fields, asks the server in one
 * request for the sizes of the files referenced by CommandRow entries, sums Tx (primary) and Rx
 * (secondary) bytes and packets per transaction, adds any subflow traffic, and writes the results
 * back. Focusing a throughput field sets editingRate or editingTgtRate, which makes calculate_
 * solve for the rate instead and then run forward again. validate copies the checked inputs into
 * an AdvanceDataInfo, and updateDisplay loads one into the fields.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.RatioChart;
import com.minobex.sp.comm.xml.system.AdminMessageRequest;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;
import com.minobex.sp.product.coast.comm.xml.system.CoastRequestID;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemInfo;
import com.minobex.sp.product.coast.comm.xml.system.RepositoryItemsParser;
import com.minobex.sp.product.coast.testcase.BaseDiagT;
import com.minobex.sp.product.coast.testcase.TasServicesFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel used as a dialog body; it is also the listener for its own Calculate button and
 * target-rate checkbox, through actionPerformed.
 */
public class AdvanceDataCalculateDiag extends BaseDiagT implements ActionListener
{	
	private final JLabel jLblTransRate = new JLabel();
	private final DoubleTextField jTxtTransRate = new DoubleTextField();
	private final JLabel jLblHeader = new JLabel();
	private final JButton jBtnCalculate = new JButton();
	private final JPanel jPnlChart = new JPanel();
	private final JPanel jPnlChart1 = new JPanel();
	
	private final JLabel jLblHeaderSize = new JLabel();
	private final LongTextField jTxtHeaderSize = new LongTextField(5, false);	
	
	private final JLabel jLblSegmentSize = new JLabel();
	private final LongTextField jTxtSegmentSize = new LongTextField(5, false);
	
	private final JLabel jLblAvgPacketSize = new JLabel();
	private final JLabel jLblPackets = new JLabel();
	private final JLabel jLblPacketsRate = new JLabel();
	
	private final JLabel jLblNumTxRxCtlPkts = new JLabel();
	private final JLabel jLblTxRxThroughput = new JLabel();
	private final JLabel jLblTxRxPktSize = new JLabel();
	private final JLabel jLblTxRxPpt = new JLabel();
	private final JLabel jLblTxRxPps = new JLabel();
	
	private final JLabel jLblTx = new JLabel();
	private final LongTextField jTxtNumTxCtlPkts = new LongTextField(3, false);
	private final DoubleTextField jTxtTxThroughput = new DoubleTextField();
	private final DoubleTextField jTxtTxPktSize = new DoubleTextField();
	private final LongTextField jTxtTxPpt = new LongTextField(2, false);
	private final DoubleTextField jTxtTxPps = new DoubleTextField();
	
	private final JLabel jLblRx = new JLabel();
	private final LongTextField jTxtNumRxCtlPkts = new LongTextField(3, false);
	private final DoubleTextField jTxtRxThroughput = new DoubleTextField();
	private final DoubleTextField jTxtRxPktSize = new DoubleTextField();
	private final LongTextField jTxtRxPpt = new LongTextField(2, false);
	private final DoubleTextField jTxtRxPps = new DoubleTextField();
	
	
	private final JLabel jLblThroughput = new JLabel();
	private final DoubleTextField jTxtThroughput = new DoubleTextField();
	
	private final JCheckBox jChkTgtTransRate = new JCheckBox();
	private final DoubleTextField jTxtTgtTransRate = new DoubleTextField();
	private final JLabel jLblTgtThroughput = new JLabel();
	private final DoubleTextField jTxtTgtThroughput = new DoubleTextField();
	private final JLabel jLblTgtAvgPacketSize = new JLabel();
	private final JLabel jLblTgtPackets = new JLabel();
	private final JLabel jLblTgtPacketsRate = new JLabel();
	
	private final JLabel jLblTgtTx = new JLabel();
	private final DoubleTextField jTxtTgtTxThroughput = new DoubleTextField();
	private final DoubleTextField jTxtTgtTxPktSize = new DoubleTextField();
	private final LongTextField jTxtTgtTxPpt = new LongTextField(2, false);
	private final DoubleTextField jTxtTgtTxPps = new DoubleTextField();
	
	private final JLabel jLblTgtRx = new JLabel();
	private final DoubleTextField jTxtTgtRxThroughput = new DoubleTextField();
	private final DoubleTextField jTxtTgtRxPktSize = new DoubleTextField();
	private final LongTextField jTxtTgtRxPpt = new LongTextField(2, false);
	private final DoubleTextField jTxtTgtRxPps = new DoubleTextField();
	
	private final JPanel jPnlTgtChart = new JPanel();

	
	/**
	 * Profile rows scanned by calculate_; only CommandRow entries contribute bytes and packets.
	 */
	private final ArrayList<ProfileItem> rows;
	/**
	 * Optional subflow references, each cast to IdNamePair in calculate_; null skips the subflow
	 * step entirely.
	 */
	private final Object[] subflows;
	/**
	 * Upper bound for the transaction rate, taken from the AdvanceDataInfo given to the
	 * constructor; checkTransactionRate uses it, while validate checks against info.maxRate.
	 */
	private final double maxRate; 
	/**
	 * True while the total throughput field is being typed into; calculate_ then derives the
	 * transaction rate from the typed throughput instead of the other way round.
	 */
	private boolean editingRate = false;
	/**
	 * Same as editingRate but for the target throughput and target rate; it is also cleared when
	 * the target checkbox is unticked.
	 */
	private boolean editingTgtRate = false;
	
	/**
	 * Widgets are built before updateDisplay fills them, because updateDisplay ends in calculate_,
	 * which reads those widgets and may query the server. Any exception during setup is printed
	 * and the panel is left as far as it got.
	 */
	public AdvanceDataCalculateDiag(ArrayList<ProfileItem> rows, Object[] subflows, AdvanceDataInfo info, boolean update) 
	{
		this.rows = rows;
		this.subflows = subflows;
		this.maxRate = info.maxRate;
		try 
		{
			jbInit();
			updateDisplay(info);
			Dialogs.DisableEnterEscapeKey(this);
		}
		catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Entry point from the base dialog; the cast requires info to be an AdvanceDataInfo.
	 */
	public String validate(BaseDiagT.DiagInfo info) 
	{ 
		return validate((AdvanceDataInfo)info);
	}
	
	/**
	 * Copies the inputs into info and returns null if they are acceptable, or else an error
	 * message with focus moved to the offending field. Checks run in order, so only the first
	 * problem is reported. A ValidationException from a range getter ends the method with its
	 * message.
	 */
	public String validate(AdvanceDataInfo info)
	{
		// The fields keep typed text uncommitted when focus leaves, so it must be committed before
		// the getters read values.
		commitEdit();
		
		try
		{
			// The getters enforce 0..65535 for header size and 64..65535 for segment size; header
			// size is narrowed further to at most 100 below.
			info.headerSize = (int) jTxtHeaderSize.getGTEandLTE("Header Size", 0L, 65535L).longValue();
			info.segmentSize = (int) jTxtSegmentSize.getGTEandLTE("Segment Size", 64L, 65535L).longValue();
			info.transRate = jTxtTransRate.getDouble();
			info.numTxCtlPkts = jTxtNumTxCtlPkts.getLong().intValue();
			info.numRxCtlPkts = jTxtNumRxCtlPkts.getLong().intValue();			
			final double v = info.transRate; 
			if(v != info.transRate)
			{
				jTxtTransRate.setValue(v);
				jTxtTransRate.setCaretPosition(0);
				jTxtTransRate.requestFocus();
				return "Transaction Rate will be adjusted";
			}
			
			// The rate must lie in (0, maxRate]; with maxRate 1000, a rate of 1000 passes and 0
			// fails.
			if (info.transRate > info.maxRate || info.transRate <= 0.0)
			{
				jTxtTransRate.setCaretPosition(0);
				jTxtTransRate.requestFocus();
				return "Transaction Rate must be greater than 0.0 and less than or equal to " + info.maxRate;
			}
			
			if (info.headerSize > 100) 
			{
				jTxtHeaderSize.setCaretPosition(0);
				jTxtHeaderSize.requestFocus();
				return Strings.LTE("Header size", "100");
			}
			
			// With no header, no control packets are allowed, so a nonzero count is reset to 0 in
			// its field and reported instead of accepted.
			if(info.headerSize == 0)
			{
				if(info.numTxCtlPkts != 0)
				{
					jTxtNumTxCtlPkts.setValue(0L);
					jTxtNumTxCtlPkts.setCaretPosition(0);
					jTxtNumTxCtlPkts.requestFocus();
					return "# of Tx Control Packets must be 0 when Header Size is 0";
				}
				if(info.numRxCtlPkts != 0)
				{
					jTxtNumRxCtlPkts.setValue(0L);
					jTxtNumRxCtlPkts.setCaretPosition(0);
					jTxtNumRxCtlPkts.requestFocus();
					return "# of Rx Control Packets must be 0 when Header Size is 0";
				}
			}
			
			// -1 marks the target rate as unused; updateDisplay reads any negative value as an
			// unticked checkbox.
			if(jTxtTgtTransRate.isEnabled() == false)
			{
				info.tgtTransRate = -1.0;
				return null;
			}
			
			info.tgtTransRate = jTxtTgtTransRate.getDouble();
			
			if (info.tgtTransRate > info.maxRate || info.tgtTransRate <= 0.0)
			{
				jTxtTgtTransRate.setCaretPosition(0);
				jTxtTgtTransRate.requestFocus();
				return "Target Transation Rate must be greater than 0.0 and less than or equal to " + info.maxRate;
			}
			
			return null;
		}
		catch(ValidationException e)
		{
			return e.getMessage();
		}
	}
	/**
	 * Commits every input field that calculate_ and validate read. Exceptions are swallowed, so a
	 * field whose text does not parse keeps its last committed value; since one try covers all the
	 * calls, a failure also leaves the fields after it uncommitted.
	 */
	private void commitEdit()
	{
		try
		{
			jTxtThroughput.commitEdit();
			jTxtHeaderSize.commitEdit();
			jTxtSegmentSize.commitEdit();
			jTxtTransRate.commitEdit();
			jTxtNumTxCtlPkts.commitEdit();
			jTxtNumRxCtlPkts.commitEdit();
			if(jTxtTgtTransRate.isEnabled()) {jTxtTgtTransRate.commitEdit();}
		}
		catch(Exception e) {}
	}
	/**
	 * Loads info into the fields and then recalculates. Negative sizes and counts, and a
	 * nonpositive rate or throughput, count as unset and leave the field unchanged.
	 */
	private void updateDisplay(AdvanceDataInfo info)
	{
		jTxtTransRate.setToolTipText("0 < VALUE < " + info.maxRate);
		jTxtTgtTransRate.setToolTipText("0 < VALUE < " + info.maxRate);
		if(info.headerSize >= 0){jTxtHeaderSize.setValue((long)info.headerSize);jTxtHeaderSize.setCaretPosition(0);}
		if(info.segmentSize >= 0){jTxtSegmentSize.setValue((long)info.segmentSize);jTxtSegmentSize.setCaretPosition(0);}
		// A stored positive throughput is shown read-only, since throughput is normally an output
		// of calculate_.
		if(info.throughput > 0.0){jTxtThroughput.setValue(info.throughput);jTxtThroughput.setCaretPosition(0);jTxtThroughput.setEditable(false);}
		if(info.transRate > 0.0){jTxtTransRate.setValue(info.transRate);jTxtTransRate.setCaretPosition(0);}
		if(info.numTxCtlPkts >= 0){jTxtNumTxCtlPkts.setValue((long)info.numTxCtlPkts);jTxtNumTxCtlPkts.setCaretPosition(0);}
		if(info.numRxCtlPkts >= 0){jTxtNumRxCtlPkts.setValue((long)info.numRxCtlPkts);jTxtNumRxCtlPkts.setCaretPosition(0);}
		
		// A nonnegative target rate ticks the checkbox; otherwise the target field is set to 0.0
		// and the box is left unticked.
		if(info.tgtTransRate >= 0)
		{
			jChkTgtTransRate.setSelected(true);
			jTxtTgtTransRate.setValue(info.tgtTransRate);
			jTxtTgtTransRate.setCaretPosition(0);
		}
		else
		{
			jChkTgtTransRate.setSelected(false);
			jTxtTgtTransRate.setValue(0.0);
		}
		
		// Sends a synthetic checkbox event so the target widgets' enabled state matches the
		// checkbox set above; setSelected alone does not fire an ActionEvent.
		actionPerformed(new ActionEvent(jChkTgtTransRate, -1, ""));
		
		// Fills every derived field and chart from the loaded values; this may send a server
		// request.
		calculate_();
	}
	
	/**
	 * Handles the Calculate button and the target-rate checkbox; other sources are ignored.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(jBtnCalculate == ae.getSource())
		{
			calculate_();
		}
		else if(jChkTgtTransRate == ae.getSource())
		{
			final boolean enabled = jChkTgtTransRate.isSelected();
			// The target rate field stays editable whenever it is enabled, while every target
			// output field follows the checkbox for enabled state but is never editable.
			jTxtTgtTransRate.setEnabled(enabled);
			jTxtTgtTransRate.setEditable(true);
			jLblTgtThroughput.setEnabled(enabled);
			jTxtTgtThroughput.setEnabled(enabled);
			jTxtTgtThroughput.setEditable(false);
			jLblTgtTx.setEnabled(enabled);
			jLblTgtRx.setEnabled(enabled);
			jTxtTgtTxThroughput.setEnabled(enabled);
			jTxtTgtRxThroughput.setEnabled(enabled);
			jTxtTgtTxPktSize.setEnabled(enabled);
			jTxtTgtRxPktSize.setEnabled(enabled);
			jTxtTgtTxPpt.setEnabled(enabled);
			jTxtTgtRxPpt.setEnabled(enabled);
			jTxtTgtTxPps.setEnabled(enabled);
			jTxtTgtRxPps.setEnabled(enabled);
			jTxtTgtTxThroughput.setEditable(false);
			jTxtTgtRxThroughput.setEditable(false);
			jTxtTgtTxPktSize.setEditable(false);
			jTxtTgtRxPktSize.setEditable(false);
			jTxtTgtTxPpt.setEditable(false);
			jTxtTgtRxPpt.setEditable(false);
			jTxtTgtTxPps.setEditable(false);
			jTxtTgtRxPps.setEditable(false);	
			
			// If the box is cleared during target reverse mode, the forward inputs are made
			// editable again and the mode is dropped; otherwise calculate_ would keep routing into
			// setTargetRate for a disabled target.
			if(enabled == false && editingTgtRate)
			{
				jTxtTransRate.setEditable(true);
				jTxtHeaderSize.setEditable(true);
				jTxtSegmentSize.setEditable(true);				
				jTxtThroughput.setEditable(false);
				editingTgtRate = false;
			}
		}
	}
	
	/**
	 * Reverse calculation: divides the typed total throughput by the bits per transaction to get
	 * the rate, clears editingRate and reruns calculate_ forward. For example, 126400 bits/s over
	 * 10112 Tx plus 2528 Rx bits per transaction gives 10 trans/s. If the throughput field is
	 * empty or not positive, nothing happens and editingRate stays set.
	 */
	private void setRate(final double txBitsPerTrans, final double rxBitsPerTrans)
	{
		double tp;
		if(jTxtThroughput.getText().length() > 0 && (tp = jTxtThroughput.getDouble()) > 0.0)
		{
			double rate = tp/(txBitsPerTrans+rxBitsPerTrans);
			jTxtTransRate.setValue(rate);
			editingRate = false;
			
			calculate_();
		}
	}
	
	/**
	 * Target counterpart of setRate: target rate = typed target throughput / (Tx + Rx bits per
	 * transaction); it then clears editingTgtRate and reruns calculate_.
	 */
	private void setTargetRate(final double txBitsPerTrans, final double rxBitsPerTrans)
	{
		double tgtTp;
		if(jTxtTgtThroughput.getText().length() > 0 && (tgtTp = jTxtTgtThroughput.getDouble()) > 0.0)
		{
			double tgtRate = tgtTp/(txBitsPerTrans+rxBitsPerTrans);
			jTxtTgtTransRate.setValue(tgtRate);
			editingTgtRate = false;
			
			calculate_();
		}
	}
	
	/**
	 * Main calculation, run by the button, the Enter key, focus changes and updateDisplay. It
	 * returns early, after an error dialog, on a bad or missing input or a failed size query;
	 * subflow warnings are shown but do not stop it. In a reverse mode it hands off to setRate or
	 * setTargetRate, which call it again once the flag is cleared.
	 */
	private final void calculate_()
	{
		commitEdit();
		// -1 marks an empty field so the mandatory checks below can tell empty from typed; control
		// packet counts default to 0 when left empty.
		double transRate = -1.0;
		int headerSize = -1, segmentSize = -1, numTxCtlPkts = 0, numRxCtlPkts = 0,
				txPackets = 0, rxPackets = 0;
		// Target figures are produced only while the target rate field is enabled, that is while
		// the checkbox is ticked.
		final boolean calTgtRate = jTxtTgtTransRate.isEnabled();
		double tgtTransRate = -1.0;
		try 
		{
			if(jTxtTransRate.getText().length() > 0) {transRate = jTxtTransRate.getDouble();}
			if(jTxtHeaderSize.getText().length() > 0) {headerSize = jTxtHeaderSize.getLong().intValue();}
			if(jTxtSegmentSize.getText().length() > 0) {segmentSize = jTxtSegmentSize.getLong().intValue();}
			if(jTxtNumTxCtlPkts.getText().length() > 0) {numTxCtlPkts = jTxtNumTxCtlPkts.getLong().intValue();}
			if(jTxtNumRxCtlPkts.getText().length() > 0) {numRxCtlPkts = jTxtNumRxCtlPkts.getLong().intValue();}
			if(jTxtTgtTransRate.getText().length() > 0) {tgtTransRate = jTxtTgtTransRate.getDouble();}
		} 
		catch(Exception e) {Dialogs.ShowErrorDialog(this, "Illegal Value");return;}
		
		// Segment size is used as a divisor when counting packets, so it is required before any of
		// that work.
		if(segmentSize == -1) {Dialogs.ShowErrorDialog(this, "Segment size field is mandatory");return;}
		if(headerSize == -1) {Dialogs.ShowErrorDialog(this, "Header size field is mandatory");return;}
		if(transRate <= 0.0) {Dialogs.ShowErrorDialog(this, "Transaction Rate is mandatory and must be greater than 0.0");return;}
		if(headerSize == 0 && (numTxCtlPkts > 0 || numRxCtlPkts > 0))
		{
			Dialogs.ShowErrorDialog(this, "# of Control Packets must be 0 if Header Size is 0");
			return;
		}
		if(calTgtRate) 
		{
			if(tgtTransRate <= 0.0)
			{
				if(jTxtTgtTransRate.getText().length() <= 0) 
				{
					Dialogs.ShowErrorDialog(this, "Target Network Transaction Rate field is mandatory");
					return;
				}
				// An empty target rate is always an error, but a nonpositive one is tolerated in
				// target reverse mode, where setTargetRate replaces it.
				if (!editingTgtRate)
				{
					Dialogs.ShowErrorDialog(this, "Target Network Transaction Rate must be greater than 0.0");
					return;
				}
			}
		}
		
		// Byte totals per transaction for each direction; they become bits only at the end,
		// through the shift by 3.
		int transTxBitsPerTran = 0;
		int transRxBitsPerTran = 0;
		
		StringBuilder errors = new StringBuilder();
		ArrayList<IdNamePair> files = new ArrayList<IdNamePair>();
		// Maps id + "_" + name to the item returned by the server; the second pass looks items up
		// with the same key format.
		HashMap<String, RepositoryItemInfo> hash = new HashMap<String, RepositoryItemInfo>();
		
		// Collect the test data files whose sizes have to be queried from the server
		for(ProfileItem item : rows)
		{
			// First pass: for each enabled primary and secondary block, collects the file whose
			// size is needed. A block whose fixedSize exceeds its own size needs no lookup,
			// because that fixed size is used instead.
			if(item instanceof CommandRow)
			{
				CommandRow commandRow = (CommandRow)item;
				
				if(commandRow.hasPrimary() && commandRow.isPrimaryEnabled())
				{
					// Own size is getBaseSize() plus half the length of the data string; for
					// instance, base 20 with a 40-character data string gives 40.
					int fileSize = commandRow.primary.getBaseSize() + commandRow.primary.data.length()/2;
					if(!(commandRow.primary.fixedSize > 0 && commandRow.primary.fixedSize > fileSize)
							&& commandRow.primary.fileRef.getName().length() > 0)
					{
						files.add(commandRow.primary.fileRef);
					}
				}
				
				if(commandRow.hasSecondary() && commandRow.isSecondaryEnabled())
				{
					int fileSize = commandRow.secondary.getBaseSize() + commandRow.secondary.data.length()/2;
					// This continue ends only the current row, and the secondary block is the last
					// one looked at in a row, so it just skips the file lookup.
					if(commandRow.secondary.fixedSize > 0 && commandRow.secondary.fixedSize > fileSize)
					{
						continue;
					}
					
					if(commandRow.secondary.fileRef.getName().length() > 0)
					{
						files.add(commandRow.secondary.fileRef);
					}
					else if(commandRow.secondary.subflowRefs.size() > 0)
					{
						// Picks the subflow reference with the largest positive count, keeping the
						// first on ties; counts 2, 5, 5 choose the second reference. If every
						// count is 0 or less, nothing is added. subflowRefs is indexed in step
						// with subflowCounts.
						int max = 0;
						IdNamePair addRef = null;
						for(int i = 0; i < commandRow.secondary.subflowCounts.size(); i++)
						{
							if(max < (Integer) commandRow.secondary.subflowCounts.get(i))
							{
								max = (Integer) commandRow.secondary.subflowCounts.get(i);
								addRef = (IdNamePair) commandRow.secondary.subflowRefs.get(i);
							}
						}
						
						if(addRef != null)
						{
							files.add(addRef);
						}
					}
				}
			}
		}
		
		
		// getTdfSizes returns null on any server or parse failure, after showing an error, so the
		// calculation stops there.
		Vector<RepositoryItemInfo> tdfs = getTdfSizes(files);
		if(tdfs == null) {return;}
		for(RepositoryItemInfo info : tdfs)
		{
			hash.put(info.getId() + "_" + info.getName(), info);
		}
		
		for(ProfileItem item : rows)
		{
			if(item instanceof CommandRow)
			{
				CommandRow commandRow = (CommandRow)item;
				
				// Second pass: adds each enabled primary block to the Tx totals and each enabled
				// secondary block to the Rx totals. It makes the same choice between fixedSize and
				// looked-up size as the first pass, so every lookup below has a matching request.
				if(commandRow.isPrimaryEnabled() && commandRow.hasPrimary())
				{
					int tmpBitsPerTran = 0;
					int fileSize = commandRow.primary.getBaseSize();
					fileSize += commandRow.primary.data.length()/2;
										
					// fixedSize overrides the size only when it is set and larger than the block's
					// own size; a smaller fixedSize is ignored.
					if(commandRow.primary.fixedSize > 0 && commandRow.primary.fixedSize > fileSize)
					{
						tmpBitsPerTran = SegmentMath.countPackets(
								commandRow.primary.fixedSize, 
								headerSize, 
								segmentSize, 
								numTxCtlPkts);
						
						transTxBitsPerTran += tmpBitsPerTran;
						// Data packets are the ceiling of size over segment size: 3000 bytes in
						// 1460-byte segments is 2 whole segments plus 80 bytes left over, so 3
						// packets, to which the Tx control packets are added.
						int pkts = (commandRow.primary.fixedSize/segmentSize);
						
						if((commandRow.primary.fixedSize % segmentSize) > 0)
						{
							pkts++;
						}
						txPackets += pkts;
						txPackets += numTxCtlPkts;
					}
					else	
					{
						// The matched item's getUid() value is added to fileSize. The lookup
						// assumes the server returned an item for this key; a missing one yields
						// null and a NullPointerException out of calculate_.
						if(commandRow.primary.fileRef.getName().length() > 0)
						{						
							fileSize += hash.get(commandRow.primary.fileRef.getId() + "_" + commandRow.primary.fileRef.getName()).getUid();	
						}

						tmpBitsPerTran = SegmentMath.countPackets(
								fileSize, 
								headerSize, 
								segmentSize, 
								numTxCtlPkts);						
									
						transTxBitsPerTran += tmpBitsPerTran;
						int pkts = (fileSize/segmentSize);
						
						if((fileSize % segmentSize) > 0)
						{
							pkts++;
						}
						txPackets += pkts;
						txPackets += numTxCtlPkts;
					}
				}
				
				if(commandRow.hasSecondary() && commandRow.isSecondaryEnabled())
				{
					int tmpBitsPerTran = 0;
					int fileSize = commandRow.secondary.getBaseSize();
					fileSize += commandRow.secondary.data.length()/2;
					
					if(commandRow.secondary.fixedSize > 0 && commandRow.secondary.fixedSize > fileSize)
					{
						// Rx blocks pass an extra argument of 1 to countPackets, which Tx blocks
						// do not.
						tmpBitsPerTran = SegmentMath.countPackets(
								commandRow.secondary.fixedSize, 
								headerSize, 
								segmentSize, 
								numRxCtlPkts,
								1);
						
						transRxBitsPerTran += tmpBitsPerTran;
						int pkts = (commandRow.secondary.fixedSize/segmentSize);
						
						if((commandRow.secondary.fixedSize % segmentSize) > 0)
						{
							pkts++;
						}
						rxPackets += pkts;
						rxPackets += numRxCtlPkts;
					}
					else	
					{

						if(commandRow.secondary.fileRef.getName().length() > 0)
						{						
							fileSize += hash.get(commandRow.secondary.fileRef.getId() + "_" + commandRow.secondary.fileRef.getName()).getUid();	
						}
						else if(commandRow.secondary.subflowRefs.size() > 0)
						{
							// Repeats the first pass's choice of the highest-count subflow
							// reference, so the key looked up here is the one that was requested.
							int max = 0;
							IdNamePair addRef = null;
							for(int i = 0; i < commandRow.secondary.subflowCounts.size(); i++)
							{
								if(max < (Integer) commandRow.secondary.subflowCounts.get(i))
								{
									max = (Integer) commandRow.secondary.subflowCounts.get(i);
									addRef = (IdNamePair) commandRow.secondary.subflowRefs.get(i);
								}
							}
							
							if(addRef != null)
							{						
								fileSize += hash.get(addRef.getId() + "_" + addRef.getName()).getUid();	
							}
							
						}
						
						tmpBitsPerTran = SegmentMath.countPackets(
								fileSize, 
								headerSize, 
								segmentSize, 
								numRxCtlPkts,
								1);						
									
						transRxBitsPerTran += tmpBitsPerTran;
						int pkts = (fileSize/segmentSize);
						
						if((fileSize % segmentSize) > 0)
						{
							pkts++;
						}
						rxPackets += pkts;
						rxPackets += numRxCtlPkts;
					}
				}
			}
		}
		
		// Adds the traffic of each subflow, as reported by
		// TasServicesFactory.Instance().getDmfTrafficMixInfo, to the per-transaction totals. It
		// also collects warnings about subflows that are unknown, unbounded or too slow for the
		// chosen rates. Nothing is added when no instance exists.
		if(this.subflows != null)
		{
			ArrayList<IdNamePair> subFlowList = new ArrayList<IdNamePair>();
			for(Object i : this.subflows)
			{
				subFlowList.add((IdNamePair)i);
			}
			
			if(TasServicesFactory.Instance() != null)
			{
				// Entry i is named from subFlowList.get(i), so the returned list is assumed to
				// follow the request's order.
				List<MixInfo> trafficInfo = TasServicesFactory.Instance().getDmfTrafficMixInfo(new ArrayList<IdNamePair>(subFlowList));
				
				for(int i = 0; i < trafficInfo.size(); i++)
				{
					MixInfo entry = trafficInfo.get(i);
					
					
					if(entry.protocol.length() == 0)
					{
						errors.append("Subflow '" + subFlowList.get(i).getName()  + 
								"' not found or not using protocol supported by this feature\n");
					}
					
					// An unlimited count (0) is taken as 1 for every protocol except rtpfile, with
					// a warning; rtpfile keeps 0, so its bytes and packets multiply out to
					// nothing.
					if(entry.transactions == 0 && !"rtpfile".equals(entry.protocol))
					{
						entry.transactions = 1;
						
						errors.append("Subflow '" + subFlowList.get(i).getName()  + 
								"' will not complete with unlimited transactions, assuming 1\n");
					}
					
					// Subflow bytes and packets are scaled by their transaction count, after a
					// zero count was taken as 1 above.
					transTxBitsPerTran = transTxBitsPerTran + (entry.txBytes * entry.transactions);
					txPackets = txPackets +  (entry.txPackets * entry.transactions);
					transRxBitsPerTran = transRxBitsPerTran + (entry.rxBytes * entry.transactions);
					rxPackets = rxPackets +  (entry.rxPackets * entry.transactions);
					
					// transLength is how long the subflow's transactions take at its own rate, and
					// 0 when there is only one. It is compared with 1 / rate, the time one main
					// transaction lasts: 10 transactions at 2 trans/s take 5 s, longer than the
					// 0.1 s of a 10 trans/s mainflow, so a warning is added.
					double transLength = entry.transactions == 1 ? 0 : entry.transactions / entry.transactionRate;
					
					if((1/jTxtTransRate.getDouble()) < transLength)
					{
						errors.append("Subflow '" + subFlowList.get(i).getName()  + 
								"' will take too long to execute ("+transLength+"s) relative to mainflow rate (" + 
								jTxtTransRate.getDouble()+"trans/s)\n");
					}
					
					
					if((1/jTxtTgtTransRate.getDouble()) < transLength)
					{
						errors.append("Subflow '" + subFlowList.get(i).getName()  + 
								"' will take too long to execute ("+transLength+"s) relative to target transaction rate (" + 
								jTxtTgtTransRate.getDouble()+"trans/s)\n");
					}
				}
			}
		}
		
		// Warnings are logged and shown, but the calculation still completes with the summed
		// totals.
		if(errors.length() > 0)
		{
			ClientLog.log("DE.aDMF calculate errors: " + errors.toString());
			Dialogs.ShowErrorDialog(this, errors.toString());
		}
		
		try 
		{
			// Any exception in this block blanks the throughput field rather than showing a
			// dialog.
			transRate = jTxtTransRate.getDouble();
			double tp;
			// Each control packet adds headerSize bytes, and the byte total is shifted left by 3
			// to give bits: 1500 bytes plus 2 control packets of 40 bytes is 1580 bytes, or 12640
			// bits.
			double transTxBitsPerSecond = (transTxBitsPerTran+(headerSize*numTxCtlPkts)) << 3;// Tx bits per transaction
			double transRxBitsPerSecond = (transRxBitsPerTran+(headerSize*numRxCtlPkts)) << 3;// Rx bits per transaction
			// In a reverse mode no forward results are written here; the setter derives the rate
			// and, when it succeeds, calls calculate_ again, which then passes this point with the
			// flag cleared.
			if(editingRate)
			{
				setRate(transTxBitsPerSecond, transRxBitsPerSecond);
				return;
			}
			else if(editingTgtRate)
			{
				setTargetRate(transTxBitsPerSecond, transRxBitsPerSecond);
				return;
			}
			
			double transTxRxAvg = 1.0*1000*transTxBitsPerSecond/(transTxBitsPerSecond+transRxBitsPerSecond);
			String txPercent = String.format("%3.3f", ((double)transTxRxAvg)/10);	
			String rxPercent = String.format("%3.3f", 100-(((double)transTxRxAvg)/10));	
			
			// Total throughput is bits per transaction times rate, kept to one decimal by scaling
			// by 10 before Math.round: 12640 bits at 10 trans/s gives 126400.0 bits/s.
			tp = Math.round((10*(transTxBitsPerSecond+transRxBitsPerSecond)*transRate));
			jTxtThroughput.setValue(tp/10);

			// Leaving reverse mode: inputs become editable again and the throughput field returns
			// to read-only output.
			jTxtTransRate.setEditable(true);
			jTxtHeaderSize.setEditable(true);
			jTxtSegmentSize.setEditable(true);				
			jTxtThroughput.setEditable(false);
			
			txPackets += numTxCtlPkts;
			rxPackets += numRxCtlPkts;
			
			// Average packet size per direction, in bytes, is bits per transaction over 8 times
			// the packet count; 12640 bits over 10 packets is 158 bytes. The per-second fields
			// below are scaled by the rate and rounded to one decimal in the same way.
			double txPktSize = transTxBitsPerSecond / (txPackets * 8);
			double rxPktSize = transRxBitsPerSecond / (rxPackets * 8);
			
			jTxtTxThroughput.setValue(Math.round(transTxBitsPerSecond * transRate * 10)/10.0);
			jTxtTxPktSize.setValue(Math.round(txPktSize * 10)/10.0);
			jTxtTxPpt.setValue((long) (txPackets));
			jTxtTxPps.setValue(Math.round(txPackets * transRate * 10)/10.0);
			
			jTxtRxThroughput.setValue(Math.round(transRxBitsPerSecond * transRate * 10)/10.0);
			jTxtRxPktSize.setValue(Math.round(rxPktSize * 10)/10.0);
			jTxtRxPpt.setValue((long) (rxPackets));
			jTxtRxPps.setValue(Math.round(rxPackets * transRate * 10)/10.0);
				
			jTxtNumTxCtlPkts.setEditable(true);
			jTxtNumRxCtlPkts.setEditable(true);
			jTxtTxThroughput.setEditable(false);
			jTxtRxThroughput.setEditable(false);
			jTxtTxPktSize.setEditable(false);
			jTxtRxPktSize.setEditable(false);
			jTxtTxPpt.setEditable(false);
			jTxtRxPpt.setEditable(false);
			jTxtTxPps.setEditable(false);
			jTxtRxPps.setEditable(false);
			
			// Target figures reuse the per-transaction bits, packet counts and packet sizes and
			// change only the rate, so they differ from the main figures only in the per-second
			// values.
			if(calTgtRate)
			{
				double i = jTxtTgtTransRate.getDouble();
				tp = Math.round((10*(transTxBitsPerSecond+transRxBitsPerSecond)*i));
				jTxtTgtThroughput.setValue(tp/10);
				jTxtTgtTxThroughput.setValue(Math.round(transTxBitsPerSecond * i * 10)/10.0);
				jTxtTgtTxPktSize.setValue(Math.round(txPktSize * 10)/10.0);
				jTxtTgtTxPpt.setValue((long) (txPackets));
				jTxtTgtTxPps.setValue(Math.round(txPackets * i * 10)/10.0);
				
				jTxtTgtRxThroughput.setValue(Math.round(transRxBitsPerSecond * i * 10)/10.0);
				jTxtTgtRxPktSize.setValue(Math.round(rxPktSize * 10)/10.0);
				jTxtTgtRxPpt.setValue((long) (rxPackets));
				jTxtTgtRxPps.setValue(Math.round(rxPackets * i * 10)/10.0);
				
				updateTargetAdvancedDataRatio(transTxBitsPerSecond, transRxBitsPerSecond, i, txPackets, rxPackets);
			}
			
			// The target widgets' editability is reset on every forward pass, even when the target
			// is disabled.
			jTxtTgtTransRate.setEditable(true);
			jTxtTgtThroughput.setEditable(false);
			jTxtTgtTxThroughput.setEditable(false);
			jTxtTgtRxThroughput.setEditable(false);
			jTxtTgtTxPktSize.setEditable(false);
			jTxtTgtRxPktSize.setEditable(false);
			jTxtTgtTxPpt.setEditable(false);
			jTxtTgtRxPpt.setEditable(false);
			jTxtTgtTxPps.setEditable(false);
			jTxtTgtRxPps.setEditable(false);
			
			// Summary labels and charts are redrawn last, from the same values written to the
			// fields above.
			updateAdvancedDataRatio(transTxBitsPerSecond, transRxBitsPerSecond, transRate, txPackets, rxPackets);
		}
		catch(Exception e)
		{
			jTxtThroughput.setText("");
		}
	}

	/**
	 * Sends one repository query, SIZE_TDF_REQUEST with a 30 s timeout, for all files. It returns
	 * the items, or null after showing an error dialog.
	 */
	public Vector<RepositoryItemInfo> getTdfSizes(List<IdNamePair> files)
	{
		ClientLog.log("DC.GetTdfSizes");
		ServerResponse serverResponse; 

		AdminMessageRequest amr = new AdminMessageRequest();
		RepositoryItemsParser itemsParser = new RepositoryItemsParser();

		// All file references go into one request, so an empty list still sends a request.
		amr.getTestDataFiles().addAll(files);

		// A null response means the request could not be sent; the connection's error text is
		// shown instead.
		if ((serverResponse = ServerConnection.getInstance().sendRequest(0, CoastRequestID.SIZE_TDF_REQUEST, 
				"PRODUCT", amr.toMessage(true), 30000L)) == null)
		{
			Dialogs.ShowErrorDialog(null, "Error sending Query Repository request to the server: " + ServerConnection.getInstance().getErrorMessage());
		}
		else if (serverResponse.getStatus() == 200)
		{
			// Items are returned only for status 200 with a parsable payload and a response
			// message of exactly OK; every other outcome shows a dialog with no owner window and
			// returns null.
			if (!itemsParser.parse(serverResponse.getPayload())) 
			{
				Dialogs.ShowErrorDialog(null, itemsParser.getErrorMessage());
			}
			else if(serverResponse.getMessage().equals("OK"))
			{
				return itemsParser.getItems();
			}
			else
			{
				Dialogs.ShowErrorDialog(null, serverResponse.getMessage());
			}					
		}
		else
		{
			Dialogs.ShowErrorDialog(null, serverResponse.getMessage());
		}
		return null;
	}
	
	/**
	 * Updates the main summary labels and both ratio charts. The parameters named BitsPerSecond
	 * hold bits per transaction; multiplying them by transRate gives bits per second.
	 */
	public  void updateAdvancedDataRatio(final double transTxBitsPerSecond, final double transRxBitsPerSecond, 
			final double transRate, final int txPackets, final int rxPackets)
	{
		try
		{
			// PPT is packets per transaction, and PPS is that count times the rate, rounded to one
			// decimal: 15 packets at 10 trans/s is 150.0.
			int totalPackets = txPackets + rxPackets;
			double packetsRate = totalPackets * transRate;
			
			jLblPackets.setText("Total PPT (p/tran) = " + totalPackets);
			jLblPacketsRate.setText("Total PPS (p/s) = " +  Math.round(10 * packetsRate)/10.0);
			// The weighted sum reduces to total bytes per transaction over total packets: (12640 +
			// 2528) / 8 = 1896 bytes over 15 packets gives 126.4.
			jLblAvgPacketSize.setText("Average Packet Size (bytes/p) = " + 
					(
							(txPackets * (transTxBitsPerSecond/(8 * txPackets))) + 
							(rxPackets * (transRxBitsPerSecond/(8 * rxPackets)))
					) / totalPackets
			);
			// The first chart compares Tx and Rx throughput in bits per second; the old chart is
			// removed before the new one is added, so the panel holds a single chart.
			RatioChart c = new RatioChart(
					55, 
					new String[]{"Client-To-Server (Tx) " + (transTxBitsPerSecond * transRate), "Server-To-Client (Rx) " + (transRxBitsPerSecond * transRate)},
					new double[]{(transTxBitsPerSecond * transRate), (transRxBitsPerSecond * transRate)}
					);		
			
			jPnlChart.removeAll();
			jPnlChart.add(c, BorderLayout.CENTER);
			c.setSize(360, 200);
			
			jPnlChart.repaint();
		}
		catch(Exception e)
		{
			// A failure here blanks the throughput field, but the packet chart below is still
			// attempted.
			jTxtThroughput.setText("");
		}
		
		try 
		{
			// The second chart compares Tx and Rx packets per transaction; if it fails, its panel
			// is emptied.
			RatioChart p = new RatioChart(
					55, 
					new String[]{"Tx PPT " +txPackets, "Rx PPT " +rxPackets},
					new double[]{txPackets,rxPackets}
					);		
			
			jPnlChart1.removeAll();
			jPnlChart1.add(p, BorderLayout.CENTER);
			p.setSize(360, 200);
			jPnlChart1.repaint();
		}
		catch(Exception e)
		{
			jPnlChart1.removeAll();
		}
	}
	
	/**
	 * Target counterpart of updateAdvancedDataRatio, filling the target labels and the single
	 * target chart; transRate here is the target rate. On failure, only the target chart panel is
	 * emptied.
	 */
	public  void updateTargetAdvancedDataRatio(final double transTxBitsPerSecond, final double transRxBitsPerSecond, 
			final double transRate, final int txPackets, final int rxPackets)
	{
		try
		{
			int totalPackets = txPackets + rxPackets;
			double packetsRate = totalPackets * transRate;
			
			jLblTgtPackets.setText("Total Target PPT (p/tran) = " + totalPackets);
			jLblTgtPacketsRate.setText("Total Target PPS (p/s) = " +  Math.round(10 * packetsRate)/10.0);
			jLblTgtAvgPacketSize.setText("Average Target Packet Size (bytes/p) = " + 
					(
							(txPackets * (transTxBitsPerSecond/(8 * txPackets))) + 
							(rxPackets * (transRxBitsPerSecond/(8 * rxPackets)))
					) / totalPackets
			);
			
			RatioChart c = new RatioChart(
					55, 
					new String[]{"Target Client-To-Server (Tx) " + (transTxBitsPerSecond * transRate), "Target Server-To-Client (Rx) " + (transRxBitsPerSecond * transRate)},
					new double[]{(transTxBitsPerSecond * transRate), (transRxBitsPerSecond * transRate)}
					);				
			
			jPnlTgtChart.removeAll();
			jPnlTgtChart.add(c, BorderLayout.CENTER);
			c.setSize(360, 200);
			
			jPnlTgtChart.repaint();
		}
		catch(Exception e)
		{
			jPnlTgtChart.removeAll();
		}
	}
	/**
	 * Caps temp at maxRate with an error dialog. Then, when maxRate is at most 1001 and the
	 * per-transaction timer 1000 / temp is not a whole number of milliseconds, it offers a rate
	 * that is. Returns the accepted value and updates the rate field's text to match.
	 */
	double checkTransactionRate(double temp)
	{
		if(temp > maxRate){
			Dialogs.ShowErrorDialog(this, Strings.LTE("Transaction Rate", String.valueOf(maxRate)));
			temp = maxRate;
			jTxtTransRate.setText(temp+"");
		}
		final double DENOMINATOR = 1000;	
		double newRate;
		// Timer in ms per transaction: 300 trans/s gives 3.333 ms, with fractional part 0.333.
		double timerMS = 1.0/temp*DENOMINATOR;
		final double res = timerMS % 1.0;
		// The timer only has 1 ms granularity, so offer a rate that gives a whole number of ms
		if(maxRate <= DENOMINATOR+1 && res != 0.0)
		{
			// The timer is rounded to the nearest ms, halves going up, and the rate is recomputed:
			// 3.333 ms rounds to 3 ms, giving 333.33 trans/s; 400 trans/s gives 2.5 ms, which
			// rounds up to 3 ms.
			int add = 1;
			if(res < 0.5){add = 0;}
			newRate = 1.0/(((int)timerMS + add)/DENOMINATOR);
			if(newRate != temp)
			{
				// The user decides; any answer but Yes keeps temp unchanged.
				int resC = JOptionPane.showConfirmDialog(this, 
						"The Transaction Rate of " + temp + " (trans/s) results in a timer of " + timerMS + 
						" (ms/trans).\nThe system can only guarantee a timer granularity of 1 ms.\nWould you like to use an adjusted rate of " + newRate +" (trans/s)?", 
						"Transaction Rate Adjustment",JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				
				if(resC == JOptionPane.YES_OPTION)
				{
					temp = newRate;
					jTxtTransRate.setText(temp+"");
				}
			}
		}
		return temp;
	}

	/**
	 * Places every widget at fixed coordinates and wires the listeners; the constructor calls it
	 * before any value is loaded.
	 */
	private void jbInit() throws Exception
	{
		// With a null layout, each component's setBounds decides its position and size.
		setLayout(null);
		
		setPreferredSize(new Dimension(800, 615));
		StyleUtil.Apply(jLblHeader);
		jLblHeader.setHorizontalAlignment(SwingConstants.CENTER);
		add(jLblHeader);
		jLblHeader.setText("Click button to calculate");
		jLblHeader.setBounds(10, 5, 365, 20);
		
		StyleUtil.Apply(jLblTransRate);
		add(jLblTransRate);
		jLblTransRate.setHorizontalAlignment(SwingConstants.TRAILING);
		jLblTransRate.setText("Transaction Rate (trans/s)");
		jLblTransRate.setBounds(10, 35, 208, 20);
		StyleUtil.Apply(jTxtTransRate);
		add(jTxtTransRate);
		jTxtTransRate.setBounds(225, 35, 150, 20);
		// PERSIST keeps typed text without committing it when focus leaves, which is why
		// commitEdit runs before every read.
		jTxtTransRate.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jLblHeaderSize);
		add(jLblHeaderSize);
		jLblHeaderSize.setHorizontalAlignment(SwingConstants.TRAILING);
		jLblHeaderSize.setText("Header Size (bytes)");
		jLblHeaderSize.setBounds(10, 60, 208, 20);
		StyleUtil.Apply(jTxtHeaderSize);
		add(jTxtHeaderSize);
		jTxtHeaderSize.setBounds(225, 60, 150, 20);
		jTxtHeaderSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtSegmentSize);
		add(jTxtSegmentSize);
		jTxtSegmentSize.setBounds(225, 85, 150, 20);
		jTxtSegmentSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jLblSegmentSize);
		add(jLblSegmentSize);
		jLblSegmentSize.setHorizontalAlignment(SwingConstants.TRAILING);
		jLblSegmentSize.setText("Segment Size (bytes)");
		jLblSegmentSize.setBounds(10, 85, 208, 20);
		
		StyleUtil.Apply(jLblThroughput);
		add(jLblThroughput);
		jLblThroughput.setHorizontalAlignment(SwingConstants.TRAILING);
		jLblThroughput.setText("Total Throughput (bits/s)");
		jLblThroughput.setBounds(10, 110, 208, 20);
		StyleUtil.Apply(jTxtThroughput);
		add(jTxtThroughput);
		jTxtThroughput.setBounds(225, 110, 150, 20);
		jTxtThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Focusing the throughput field enters reverse mode: the inputs that feed the forward
		// calculation become read-only, so the only change the next calculate_ sees is the typed
		// throughput.
		jTxtThroughput.addFocusListener (new FocusAdapter ()
				{
					public final void focusGained (FocusEvent e)
					{
						editingRate = true;
						jTxtTransRate.setEditable(false);				
						jTxtHeaderSize.setEditable(false);
						jTxtSegmentSize.setEditable(false);
						jTxtNumTxCtlPkts.setEditable(false);
						jTxtNumRxCtlPkts.setEditable(false);
						jTxtThroughput.setEditable(true);
						jTxtTgtTransRate.setEditable(false);
					}
		
					// Leaving the field recalculates only if reverse mode is still on; setRate
					// clears the flag after a successful solve.
					public final void focusLost (FocusEvent e)
					{
						if(editingRate)
						{
							calculate_();
						}
					}			
				}
	        );
		
		// Enter solves at once and moves focus to the rate field; by then editingRate is off if
		// the solve succeeded, so the following focus loss does not repeat it.
		jTxtThroughput.addKeyListener(new KeyAdapter()
				{
					public final void keyReleased(KeyEvent ke)
					{
						if(ke.getKeyCode() == KeyEvent.VK_ENTER)
						{
							calculate_();
							jTxtTransRate.requestFocus();
						}
					}
				}
		);

		StyleUtil.Apply(jLblNumTxRxCtlPkts);
		add(jLblNumTxRxCtlPkts);
		jLblNumTxRxCtlPkts.setBounds(10, 215, 165, 20);
		jLblNumTxRxCtlPkts.setText("# of Packets (p/trans)");
		jLblNumTxRxCtlPkts.setHorizontalAlignment(SwingConstants.TRAILING);

		
		StyleUtil.Apply(jLblTxRxPktSize);
		add(jLblTxRxPktSize);
		jLblTxRxPktSize.setBounds(10, 265, 165, 20);
		jLblTxRxPktSize.setText("Packet Size (bytes/p)");
		jLblTxRxPktSize.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblTxRxThroughput);
		add(jLblTxRxThroughput);
		jLblTxRxThroughput.setBounds(10, 240, 165, 20);
		jLblTxRxThroughput.setText("Throughputs (bits/s)");
		jLblTxRxThroughput.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblTxRxPpt);
		add(jLblTxRxPpt);
		jLblTxRxPpt.setBounds(10, 290, 165, 20);
		jLblTxRxPpt.setText("PPT (p/trans)");
		jLblTxRxPpt.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblTxRxPps);
		add(jLblTxRxPps);
		jLblTxRxPps.setBounds(10, 315, 165, 20);
		jLblTxRxPps.setText("PPS (p/s)");
		jLblTxRxPps.setHorizontalAlignment(SwingConstants.TRAILING);

		StyleUtil.Apply(jLblTx);
		StyleUtil.Apply(jLblTx);
		add(jLblTx);
		jLblTx.setBounds(185, 190, 100, 20);
		jLblTx.setText("Tx");
		jLblTx.setHorizontalAlignment(SwingConstants.CENTER);
		
		StyleUtil.Apply(jTxtTxPps);
		add(jTxtTxPps);
		jTxtTxPps.setBounds(185, 315, 100, 20);
		jTxtTxPps.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTxPpt);
		add(jTxtTxPpt);
		jTxtTxPpt.setBounds(185, 290, 100, 20);
		jTxtTxPpt.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTxPktSize);
		add(jTxtTxPktSize);
		jTxtTxPktSize.setBounds(185, 265, 100, 20);
		jTxtTxPktSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTxThroughput);
		add(jTxtTxThroughput);
		jTxtTxThroughput.setBounds(185, 240, 100, 20);
		jTxtTxThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtNumTxCtlPkts);
		add(jTxtNumTxCtlPkts);
		jTxtNumTxCtlPkts.setBounds(185, 215, 100, 20);
		jTxtNumTxCtlPkts.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jLblRx);
		add(jLblRx);
		jLblRx.setBounds(295, 190, 100, 20);
		jLblRx.setText("Rx");
		jLblRx.setHorizontalAlignment(SwingConstants.CENTER);
		
		StyleUtil.Apply(jTxtNumRxCtlPkts);
		add(jTxtNumRxCtlPkts);
		jTxtNumRxCtlPkts.setBounds(295, 215, 100, 20);
		jTxtNumRxCtlPkts.setFocusLostBehavior(JFormattedTextField.PERSIST);
	
		StyleUtil.Apply(jTxtRxPktSize);
		add(jTxtRxPktSize);
		jTxtRxPktSize.setBounds(295, 265, 100, 20);
		jTxtRxPktSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtRxThroughput);
		add(jTxtRxThroughput);
		jTxtRxThroughput.setBounds(295, 240, 100, 20);
		jTxtRxThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtRxPpt);
		add(jTxtRxPpt);
		jTxtRxPpt.setBounds(295, 290, 100, 20);
		jTxtRxPpt.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtRxPps);
		add(jTxtRxPps);
		jTxtRxPps.setBounds(295, 315, 100, 20);
		jTxtRxPps.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jBtnCalculate);
		jBtnCalculate.setMargin(new Insets(1, 1, 1, 1));
		add(jBtnCalculate);
		jBtnCalculate.setText("Calculate");
		jBtnCalculate.setBounds(235, 345, 150, 20);
		// Clicks arrive in this panel's actionPerformed.
		jBtnCalculate.addActionListener(this);
		jBtnCalculate.setToolTipText("Will update throughput if all fields are filled out");
		
		// Charts are added at BorderLayout.CENTER in these panels, and each redraw replaces the
		// previous one.
		jPnlChart.setBounds(20, 370, 365, 115);
		jPnlChart.setLayout(new BorderLayout());
		add(jPnlChart);
		jTxtTransRate.setCaretPosition(0);
		jTxtThroughput.setCaretPosition(0);
		
		jPnlChart1.setBounds(20, 490, 365, 115);
		jPnlChart1.setLayout(new BorderLayout());
		add(jPnlChart1);
		
		StyleUtil.Apply(jLblPackets);
		add(jLblPackets);
		jLblPackets.setBounds(5, 160, 185, 20);
		jLblPackets.setHorizontalAlignment(SwingConstants.TRAILING);

		StyleUtil.Apply(jLblPacketsRate);
		add(jLblPacketsRate);
		jLblPacketsRate.setBounds(195, 160, 185, 20);
		jLblPacketsRate.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblAvgPacketSize);
		add(jLblAvgPacketSize);
		jLblAvgPacketSize.setBounds(100, 135, 275, 20);
		jLblAvgPacketSize.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jChkTgtTransRate);
		add(jChkTgtTransRate);
		jChkTgtTransRate.setHorizontalAlignment(SwingConstants.TRAILING);
		jChkTgtTransRate.setText("Target Network Transaction Rate");
		jChkTgtTransRate.setBounds(385, 35, 215, 20);
		// Ticking or clearing the box goes through actionPerformed, which enables or disables
		// every target widget.
		jChkTgtTransRate.addActionListener(this);
		
		StyleUtil.Apply(jTxtTgtTransRate);
		add(jTxtTgtTransRate);
		jTxtTgtTransRate.setBounds(605, 35, 150, 20);
		jTxtTgtTransRate.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jLblTgtThroughput);
		add(jLblTgtThroughput);
		jLblTgtThroughput.setHorizontalAlignment(SwingConstants.TRAILING);
		jLblTgtThroughput.setText("Total Target Throughput (bits/s)");
		jLblTgtThroughput.setBounds(385, 110, 208, 20);
		
		StyleUtil.Apply(jTxtTgtThroughput);
		add(jTxtTgtThroughput);
		jTxtTgtThroughput.setBounds(605, 110, 150, 20);
		jTxtTgtThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Same reverse-mode switch as the throughput field, but for the target: it sets
		// editingTgtRate and freezes the rate, size and control-packet inputs.
		jTxtTgtThroughput.addFocusListener (new FocusAdapter ()
				{
					public final void focusGained (FocusEvent e)
					{
						editingTgtRate = true;
						jTxtTgtTransRate.setEditable(false);
						jTxtTransRate.setEditable(false);
						jTxtHeaderSize.setEditable(false);
						jTxtSegmentSize.setEditable(false);
						jTxtNumTxCtlPkts.setEditable(false);
						jTxtNumRxCtlPkts.setEditable(false);
						jTxtTgtThroughput.setEditable(true);						
					}
		
					public final void focusLost (FocusEvent e)
					{
						if(editingTgtRate)
						{
							calculate_();
						}
					}			
				}
	        );
		
		// Enter solves for the target rate and moves focus to the target rate field.
		jTxtTgtThroughput.addKeyListener(new KeyAdapter()
		{
			public final void keyReleased(KeyEvent ke)
			{
				if(ke.getKeyCode() == KeyEvent.VK_ENTER)
				{
					calculate_();
					jTxtTgtTransRate.requestFocus();
				}
			}
		});
		jTxtTgtThroughput.setCaretPosition(0);
		
		StyleUtil.Apply(jLblTgtPackets);
		add(jLblTgtPackets);
		jLblTgtPackets.setBounds(385, 160, 208, 20);
		jLblTgtPackets.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblTgtPacketsRate);
		add(jLblTgtPacketsRate);
		jLblTgtPacketsRate.setBounds(610, 160, 200, 20);
		jLblTgtPacketsRate.setHorizontalAlignment(SwingConstants.TRAILING);
		
		StyleUtil.Apply(jLblTgtAvgPacketSize);
		add(jLblTgtAvgPacketSize);
		jLblTgtAvgPacketSize.setBounds(475, 135, 275, 20);
		jLblTgtAvgPacketSize.setHorizontalAlignment(SwingConstants.TRAILING);
		
		
		StyleUtil.Apply(jLblTgtTx);
		StyleUtil.Apply(jLblTgtTx);
		add(jLblTgtTx);
		jLblTgtTx.setBounds(420, 190, 100, 20);
		jLblTgtTx.setText("Target Tx");
		jLblTgtTx.setHorizontalAlignment(SwingConstants.CENTER);
		
		StyleUtil.Apply(jTxtTgtTxPps);
		add(jTxtTgtTxPps);
		jTxtTgtTxPps.setBounds(420, 315, 100, 20);
		jTxtTgtTxPps.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtTxPpt);
		add(jTxtTgtTxPpt);
		jTxtTgtTxPpt.setBounds(420, 290, 100, 20);
		jTxtTgtTxPpt.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtTxPktSize);
		add(jTxtTgtTxPktSize);
		jTxtTgtTxPktSize.setBounds(420, 265, 100, 20);
		jTxtTgtTxPktSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtTxThroughput);
		add(jTxtTgtTxThroughput);
		jTxtTgtTxThroughput.setBounds(420, 240, 100, 20);
		jTxtTgtTxThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jLblTgtRx);
		add(jLblTgtRx);
		jLblTgtRx.setBounds(530, 190, 100, 20);
		jLblTgtRx.setText("Target Rx");
		jLblTgtRx.setHorizontalAlignment(SwingConstants.CENTER);
	
		StyleUtil.Apply(jTxtTgtRxPktSize);
		add(jTxtTgtRxPktSize);
		jTxtTgtRxPktSize.setBounds(530, 265, 100, 20);
		jTxtTgtRxPktSize.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtRxThroughput);
		add(jTxtTgtRxThroughput);
		jTxtTgtRxThroughput.setBounds(530, 240, 100, 20);
		jTxtTgtRxThroughput.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtRxPpt);
		add(jTxtTgtRxPpt);
		jTxtTgtRxPpt.setBounds(530, 290, 100, 20);
		jTxtTgtRxPpt.setFocusLostBehavior(JFormattedTextField.PERSIST);
		
		StyleUtil.Apply(jTxtTgtRxPps);
		add(jTxtTgtRxPps);
		jTxtTgtRxPps.setBounds(530, 315, 100, 20);
		jTxtTgtRxPps.setFocusLostBehavior(JFormattedTextField.PERSIST);

		jPnlTgtChart.setBounds(400, 370, 365, 115);
		jPnlTgtChart.setLayout(new BorderLayout());
		add(jPnlTgtChart);
	}

	/**
	 * Values edited by this panel: passed to the constructor and filled by validate. A negative
	 * tgtTransRate means no target rate.
	 */
	public static class AdvanceDataInfo extends BaseDiagT.DiagInfo
	{
		double transRate = 1.0;
		double tgtTransRate = 1.0;
		/**
		 * Default bound that validate checks transRate and tgtTransRate against.
		 */
		double maxRate = 1000;
		int headerSize = 0; 
		int segmentSize = 0;
		double throughput = 1.0;
		int numTxCtlPkts = 0;
		int numRxCtlPkts = 0;
		
		AdvanceDataInfo(){}

		AdvanceDataInfo(final AdvanceDataInfo e)
		{
			copyFrom(e);
		}
		
		/**
		 * Copies every field, maxRate included; e must be an AdvanceDataInfo, or the cast throws
		 * ClassCastException.
		 */
		public void copyFrom(final BaseDiagT.DiagInfo e)
		{
			final AdvanceDataInfo f = (AdvanceDataInfo)e;
			this.transRate = f.transRate;
			this.headerSize = f.headerSize;
			this.segmentSize = f.segmentSize;
			this.throughput = f.throughput;
			this.numTxCtlPkts = f.numTxCtlPkts;
			this.numRxCtlPkts = f.numRxCtlPkts;			
			this.tgtTransRate = f.tgtTransRate;
			this.maxRate = f.maxRate;
		}
		
		/**
		 * Compares every value except maxRate with ==, so two infos that differ only in maxRate
		 * are equal.
		 */
		public boolean equals(final Object o)
		{
			if(o instanceof AdvanceDataInfo)
			{
			AdvanceDataInfo f = (AdvanceDataInfo) o;
			if(this.transRate == f.transRate && 
					this.headerSize == f.headerSize && 
					this.segmentSize == f.segmentSize && 
					this.throughput == f.throughput && 
					this.numTxCtlPkts == f.numTxCtlPkts &&
					this.numRxCtlPkts == f.numRxCtlPkts &&
					this.tgtTransRate == f.tgtTransRate){
				return true;
			}
			}
			return false;
		}
	}
}
