/*
 * Lets a user edit the mandatory and optional parameters of one ISUP message, shown in an
 * IsupParameterTable with a toolbar to add, remove and reset optional parameters. setMessages
 * hands the message to the table, and both the table and the toolbar edit that same msg object in
 * place. defaultMsg is only read, as the source for a reset. Every change of active state, message
 * or table selection ends in updateButtons, which works out the toolbar buttons from the message,
 * the selection and the enabled state.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.TestServerPicker;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * Allows for editing of the parameters of a ISUP message in a table 
 */
public final class IsupParameterPanel extends JPanel implements ListSelectionListener
{
    private boolean active = false; // true if editable 
    /**
     * The message being edited; the table and Reset change its lists and parameter objects in
     * place rather than replacing it.
     */
    private P_SipFlow.Msg msg;
    /**
     * The template that Reset copies from; while it is null the Reset button stays disabled.
     */
    private P_SipFlow.Msg defaultMsg;

    private final IsupParameterTable paramTable = new IsupParameterTable();
    private final OptionalParamToolBar toolBar = new OptionalParamToolBar();
    private final JScrollPane scrollPane = new JScrollPane();
	

	/**
	 * Puts the toolbar above and the table in a scrolled centre. This panel listens to the table's
	 * selection, so button states follow the selected rows.
	 */
	IsupParameterPanel()
    {
		try
		{
                        setLayout(new BorderLayout());
                        add(toolBar, BorderLayout.NORTH);
                        add(scrollPane, BorderLayout.CENTER);
                        scrollPane.getViewport().add(paramTable);
                        paramTable.getSelectionModel().addListSelectionListener(this);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * active records whether the message may be edited at all, while active_enabled drives the
	 * Swing enabled state. updateButtons reads both, so the toolbar is refreshed only after both
	 * are set.
	 */
	final void setActive(boolean active, boolean active_enabled)
    {
        this.active = active; // active, but may be disabled
		super.setEnabled(active_enabled);
        paramTable.setActiveState(active, active_enabled);
        toolBar.updateButtons();
    }

	@Override
    public final void valueChanged(ListSelectionEvent e)
    {
        // Whether Remove applies depends on the selected rows, so each selection change works out
        // the buttons again.
        toolBar.updateButtons();
    }

    
    /**
     * Keeps both references so the toolbar can later reset msg from defaultMsg.
     */
    final void setMessages(P_SipFlow.Msg msg, P_SipFlow.Msg defaultMsg)
    {
        this.msg = msg;
        this.defaultMsg = defaultMsg;
        paramTable.setMessage(msg);
        toolBar.updateButtons();
    }

    final String getValidationError()
    {
        return paramTable.getValidationError();
    }

    /**
     * True when at least one optional parameter is not yet in the table, which is what Add offers;
     * an empty optional list gives false. It reads msg directly, and updateButtons calls it only
     * after checking that msg is set.
     */
    final boolean hasDisabledOptional()
    {
        for (P_SipFlow.IsupParameter ip : (ArrayList<P_SipFlow.IsupParameter>) (ArrayList) msg.optional)
        {
            if (!ip.optionalEnabled) return true;
        }
        return false;
    }

    /**
     * Acts on the enclosing panel's message and table through owner.
     */
    final class OptionalParamToolBar extends JToolBar implements ActionListener
    {
        private final JButton addButton = new JButton(Icons.NEW_ICON_16);
        private final JButton removeButton = new JButton(Icons.REMOVE_ICON_16);
        private final JButton resetButton = new JButton("Reset");
        private IsupParameterPanel owner;

        OptionalParamToolBar()
        {
            super();
            this.owner = IsupParameterPanel.this;
            try
            {
                setLayout(new FlowLayout(FlowLayout.LEADING, 1, 2));
                setFloatable(false);

                addButton.setToolTipText("Add an optional parameter");
                add(addButton);
                addButton.addActionListener(this);

                removeButton.setToolTipText("Remove selected optional parameter");
                add(removeButton);
                removeButton.addActionListener(this);

                resetButton.setToolTipText("Reset to default parameters");
                add(resetButton);
                resetButton.addActionListener(this);

                StyleUtil.Apply(resetButton);
                StyleUtil.ApplyIconBtn(new JButton[]{addButton, removeButton});
            }
            catch (Exception e)
            {
            }
        }

        /**
         * When the toolbar is narrower than its preferred width, the height is forced to 50 so
         * buttons that FlowLayout wraps onto a second row still have room. Otherwise the requested
         * size is kept.
         */
        @Override
        public final void setSize(int width, int height)
        {
            if (width < super.getPreferredSize().width)
            {
                super.setSize(width, 50);
            }
            else
            {
                super.setSize(width, height);
            }
        }

        @Override
        public final void setSize(Dimension d)
        {
            // Also checks the current width, so a toolbar that is already too narrow keeps the
            // height of 50.
            if (d.width < super.getPreferredSize().width || getWidth() < super.getPreferredSize().width)
            {
                super.setSize(new Dimension(d.width, 50));
            }
            else
            {
                super.setSize(d);
            }
        }

        @Override
        public final Dimension getPreferredSize()
        {
            // Matches setSize: it reports a height of 50 while the current width is below the
            // natural preferred width, so the layout reserves the taller size.
            Dimension d = super.getPreferredSize();
            if (getWidth() < d.width)
            {
                return new Dimension(d.width, 50);
            }
            else
            {
                return d;
            }
        }

        @Override
        public final void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            if (source == addButton)
            {
                ClientLog.log("IMEP.addOptional");
                // Each disabled optional reaches the picker with its optionalParams index as id,
                // and enableOptional uses that index to find the parameter again. A null result
                // means nothing was chosen.
                List<IdNamePair> list = owner.paramTable.getDisabledOptionals();
                Object selected = TestServerPicker.selectItems((Window) SwingUtilities.getRoot(this), this, "Select Optional Parameter", new Vector<IdNamePair>(list), true, true);
                if (selected != null)
                {
                    for (IdNamePair tdr : (List<IdNamePair>) selected)
                    {
                        owner.paramTable.enableOptional(tdr.getId());
                    }
                }
            }
            else if (source == removeButton)
            {
                ClientLog.log("IMEP.removeOptional");
                owner.paramTable.removeSelectedOptionals();
            }
            else if (source == resetButton)
            {
                ClientLog.log("IMEP.reset");
                // Reset clears and refills the lists of msg rather than assigning a new message,
                // so anything else holding msg sees the reset. The default is taken through a new
                // Msg built from defaultMsg.
                owner.msg.mandatory.clear();
                owner.msg.optional.clear();
                P_SipFlow.Msg newMsg = new P_SipFlow.Msg(owner.defaultMsg);
                owner.msg.mandatory.addAll(newMsg.mandatory);
                owner.msg.optional.addAll(newMsg.optional);
                // The table model holds its own copies of the lists, so it must be reloaded from
                // msg. updateButtons then reflects the new optional states.
                owner.paramTable.setMessage(owner.msg);
                owner.toolBar.updateButtons();
            }
        }

        final void updateButtons()
        {
            // A missing message, or one without any optional parameters, turns off all three
            // buttons, Reset included.
            if (owner.msg == null || owner.msg.optional.size() == 0 )
            {
                addButton.setEnabled(false); 
                removeButton.setEnabled(false);
                resetButton.setEnabled(false);
            }
            else
            {
                // Otherwise each button also needs the panel to be active and enabled. For
                // example, with an enabled optional row selected but no defaultMsg, Remove is on
                // and Reset is off.
                boolean enabled = owner.active && owner.isEnabled();
                addButton.setEnabled(enabled && owner.hasDisabledOptional());
                removeButton.setEnabled(enabled && owner.paramTable.findSelectedOptionalRow() >= 0);
                resetButton.setEnabled(enabled && owner.defaultMsg != null);
            }
        }
    }
}
