package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.avp.AvpDatabaseFrame;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The generic AVP parameter (a P_VSA with isGeneric set) of a test case view: a count of the AVPs
 * and a button that opens their database window, AvpDatabaseFrame.
 */
@SuppressWarnings("serial")
public class GenericAvpPane extends JPanel
{
	/** Told, when the AVP window closes, where each AVP moved: old index to new index (removed AVPs are absent). */
	public interface AvpUpdateListener
	{
		void avpsUpdated(HashMap<Integer, Integer> oldToNew);
	}

	public final VsaPane.Attr attr;
	private final AvpUpdateListener updateListener;
	private final ArrayList<VsaInfo> value = new ArrayList<VsaInfo>();
	private final P_VSA.Variable[] variables = new P_VSA.Variable[P_VSA.MAX_VARIABLES];
	private boolean editing = true;
	private final JLabel countLabel = new JLabel();
	private final JButton editButton = new JButton("Edit...");

	public GenericAvpPane(VsaPane.Attr attr, AvpUpdateListener updateListener)
	{
		super(new BorderLayout(5, 0));
		this.attr = attr;
		this.updateListener = updateListener;
		add(countLabel, BorderLayout.CENTER);
		add(editButton, BorderLayout.EAST);
		StyleUtil.Apply(countLabel);
		StyleUtil.Apply(editButton);
		editButton.addActionListener(e -> {
			SSEJInternalFrame owner = SSEJInternalFrame.GetSSEJInternalFrame(this);
			MainMenu.getInstance().addInternalFrame(new AvpDatabaseFrame(owner != null ? owner : new SSEJInternalFrame(), this), null);
		});
		countLabel.setText("0 AVP(s)");
	}

	/** Shows the parameter's AVPs and variables (copies). */
	public void set(P_VSA p)
	{
		value.clear();
		for (Object o : p.vsas) value.add(new VsaInfo((VsaInfo) o));
		for (int i = 0; i < variables.length; i++) variables[i] = p.variables[i];
		countLabel.setText(value.size() + " AVP(s)");
	}

	/** The parameter as edited. */
	public P_VSA get()
	{
		P_VSA p = new P_VSA(new ArrayList<VsaInfo>(value));
		p.isGeneric = true;
		p.protocol = attr.type;
		System.arraycopy(variables, 0, p.variables, 0, variables.length);
		return p;
	}

	/** The list the AVP window changes in place. */
	public ArrayList<VsaInfo> getValue()
	{
		return value;
	}

	/** The variables the AVPs' values may use; the variables dialog changes them in place. */
	public P_VSA.Variable[] getVariables()
	{
		return variables;
	}

	public AvpUpdateListener getAvpUpdateListener()
	{
		return updateListener;
	}

	public boolean isEditing()
	{
		return editing;
	}

	public void setWidgetEnabled(boolean enabled)
	{
		editing = enabled;
		editButton.setText(enabled ? "Edit..." : "View...");
	}
}
