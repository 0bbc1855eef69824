package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.client.avp.VsaConfigFrame;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The VSA/AVP parameter (P_VSA) of a test case view: a count of the entries and a button that opens
 * their editor, VsaConfigFrame.
 */
@SuppressWarnings("serial")
public class VsaPane extends JPanel
{
	/** What the parameter takes. */
	public static class Attr
	{
		/** The node type, as P_VSA.protocol and VsaInfo.GetType read it ("vsa_c", "avp_s", "101"...) */
		public String type = "vsa";
		public int maxAttributes = 64;
		public boolean supportsOverrides;
		public boolean supportsCriteriaOperator;
		public boolean supportsInstances;
		/** the messages an instance filter or an override applies to; null: the defaults, any */
		public int[] messageSupportsInstances;
		public int[] messageSupportsOverrides;
	}

	public final Attr attr;
	private final ArrayList<VsaInfo> value = new ArrayList<VsaInfo>();
	private boolean editing = true;
	private final JLabel countLabel = new JLabel();
	private final JButton editButton = new JButton("Edit...");

	public VsaPane(Attr attr)
	{
		super(new BorderLayout(5, 0));
		this.attr = attr;
		add(countLabel, BorderLayout.CENTER);
		add(editButton, BorderLayout.EAST);
		StyleUtil.Apply(countLabel);
		StyleUtil.Apply(editButton);
		editButton.addActionListener(e -> {
			SSEJInternalFrame owner = SSEJInternalFrame.GetSSEJInternalFrame(this);
			VsaConfigFrame frame = new VsaConfigFrame(owner != null ? owner : new SSEJInternalFrame(), this);
			frame.addInternalFrameListener(new InternalFrameAdapter()
			{
				@Override
				public void internalFrameClosed(InternalFrameEvent ev)
				{
					showCount(); // the frame has written the edited list into value
				}
			});
			MainMenu.getInstance().addInternalFrame(frame, null);
		});
		showCount();
	}

	/** Shows the parameter's entries (copies). */
	@SuppressWarnings("unchecked")
	public void set(P_VSA p)
	{
		value.clear();
		for (Object o : p.vsas) value.add(new VsaInfo((VsaInfo) o));
		showCount();
	}

	/** The parameter as edited. */
	public P_VSA get()
	{
		P_VSA p = new P_VSA(new ArrayList<VsaInfo>(value));
		p.isCriteria = attr.supportsCriteriaOperator;
		p.protocol = attr.type;
		return p;
	}

	/** The list the editor changes in place. */
	public ArrayList<VsaInfo> getValue()
	{
		return value;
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

	void showCount()
	{
		countLabel.setText(value.size() + (VsaInfo.IsRadiusType(VsaInfo.GetType(attr.type)) ? " VSA(s)" : " AVP(s)"));
	}

	/** Checks the criteria: text formats take only == and !=; null when they are right. */
	public static String ValidateCriteria(Attr attr, List<VsaInfo> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			VsaInfo v = list.get(i);
			IdNamePair[] ops = isNumber(v) ? VsaInfo.INT_OPERATORS : VsaInfo.STR_OPERATORS;
			if (v.criteriaOperator != VsaInfo.OPER_NOT_PRESENT && IdNamePair.FindByValue(ops, v.criteriaOperator) == null)
			{
				return "Operator " + VsaInfo.GetOperatorDisplay(v.criteriaOperator) + " does not apply to the format of " + v.typeName + ", see #" + (i + 1);
			}
		}
		return null;
	}

	private static boolean isNumber(VsaInfo v)
	{
		return v.version == VsaInfo.VER_VSA ? v.format == VsaInfo.FMT_UINT32 || v.format == VsaInfo.FMT_UINT16
				: v.format == VsaInfo.AVP_UINT32 || v.format == VsaInfo.AVP_UINT64;
	}
}
