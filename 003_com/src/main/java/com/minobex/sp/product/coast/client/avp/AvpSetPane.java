/*
 * Shows a combo box of commands above a split pane, with an AvpTablePane holding the selected
 * command's AVP list on the left and an AvpDatabasePanel on the right. The constructor takes
 * (label, AVP list) pairs, builds one numbered combo entry per pair and keeps the lists in the
 * same order, so combo index i maps to avpSets.get(i). Picking an entry hands that list object
 * itself to the table, so table edits change the list stored here. The divider position is kept in
 * a static field: it is saved before AVP edits or updates and restored afterwards on the event
 * thread.
 */
package com.minobex.sp.product.coast.client.avp;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;
import com.minobex.sp.product.coast.testcase.GenericAvpPane;
import com.minobex.sp.product.coast.testcase.P_VSA;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public final class AvpSetPane extends JPanel implements ActionListener
{
    /**
     * One AVP list per command, in the order of the combo entries, so the combo's selected index
     * picks the list.
     */
    private ArrayList<ArrayList<P_VSA.VsaAvp>> avpSets = new ArrayList<ArrayList<P_VSA.VsaAvp>>();
    private JPanel selectorPanel = new JPanel(); 
    /**
     * Static, so one value is shared by every instance; 0 means nothing saved yet, and restoring
     * then centres the divider.
     */
    private static int dividerLocation = 0;
    private AvpDatabasePanel rightPane;
    private AvpTablePane leftPane;
    protected final JSplitPane splitPane = new JSplitPane();
    private JLabel commandLabel = new JLabel("Command: "); 
    private JComboBox selector; 
    
    public AvpSetPane(final SSEJInternalFrame owner, final GenericAvpPane avpPane, ArrayList<Object[]> avpSets)
    {
        rightPane = new AvpDatabasePanel(owner, avpPane, this);
        leftPane = new AvpTablePane(owner, avpPane);

        Vector v=new Vector();
        int lcv=1;
        for (Object[] cmdAvpPair : avpSets)
        {
            // The counter is post-incremented, so a first pair whose label prints as ABC gives the
            // entry " 1-ABC ", and the next pair gets 2.
            v.add(" "+lcv++ +"-"+cmdAvpPair[0]+" ");
            // Element 1 of each pair must be a list of VsaAvp; the list itself is stored, not a
            // copy.
            this.avpSets.add((ArrayList) cmdAvpPair[1]);
        }
        selector = new JComboBox(v);
        
        final AvpSetPane self = this;

            self.setLayout(new BorderLayout());
            self.add(splitPane, BorderLayout.CENTER);
            self.splitPane.setLeftComponent(leftPane);
            self.splitPane.setRightComponent(rightPane);
            self.add(selectorPanel, BorderLayout.NORTH);

            self.selectorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            StyleUtil.Apply(commandLabel);
            selectorPanel.add(commandLabel);
            
            StyleUtil.Apply(selector);
            selectorPanel.add(selector);
            selector.setMaximumRowCount(15);
            selector.addActionListener(this);

            self.splitPane.setDividerLocation(0.5);
            self.splitPane.setDividerSize(5);
            self.splitPane.setOneTouchExpandable(false);


        // A JComboBox built from a non-empty Vector starts with index 0 selected, so the first
        // command's list is shown; with no pairs the index is -1 and the table gets null, which
        // its model counts as zero rows.
        int i=selector.getSelectedIndex();
        if (i < 0)
            leftPane.setAvps((List<P_VSA.VsaAvp>) null);
        else
            leftPane.setAvps(this.avpSets.get(i));

        restoreDividerLocation();
    }

    final boolean confirmChanges()
    {
        saveDividerLocation();
        // The divider is saved before the right pane commits, and its boolean result is passed
        // straight to the caller.
        return rightPane.commit();
    }

   public void actionPerformed(ActionEvent actionEvent)
    {    
        if (actionEvent.getSource()==selector)
        {
            final int i=selector.getSelectedIndex();
            if (i < 0)
                leftPane.setAvps((List) null);
            else
                leftPane.setAvps(avpSets.get(i));
        }
        else
        if ("AVP_EDIT".equals(actionEvent.getActionCommand()))
        {
            // For AVP_EDIT the event ID acts as a flag: 0 saves the divider position and any other
            // value restores it.
            if (actionEvent.getID() == 0)
                saveDividerLocation();
            else
                restoreDividerLocation();
        }
        else
        if ("AVP_UPDATE".equals(actionEvent.getActionCommand()))
        {
            saveDividerLocation();
            // ID 959 marks an event sent by a SipFlowActionPanel: its selected rows are looked up
            // and appended to the shown list up to the table's size cap. Any other ID instead
            // strips negative-index entries from every command's list.
            if (actionEvent.getID() == 959)
            {
                SipFlowActionPanel avpPanel = (SipFlowActionPanel) actionEvent.getSource();
                int[] selRows = avpPanel.getSelectedRows();
                VsaInfo[] avps = new VsaInfo[selRows.length];
                for (int i = 0; i < selRows.length; i++)
                    avps[i] = avpPanel.getItem(selRows[i]);
                leftPane.appendAvps(avps);
            }
            else
            {
                for (ArrayList<P_VSA.VsaAvp> avpSet : avpSets)
                    for (Iterator<P_VSA.VsaAvp> a = avpSet.iterator();  a.hasNext();)
                    {
                        P_VSA.VsaAvp next = a.next();
                        if (next.index < 0)
                            a.remove();
                    }
            }
            // Runs on both branches, so unresolved entries also leave the list the table currently
            // shows.
            leftPane.removeUnresolvedAvps();
            restoreDividerLocation();
        }
    }

    private void saveDividerLocation()
    {
        dividerLocation = splitPane.getDividerLocation();
    }
    
    final void restoreDividerLocation()
    {
        // Deferred with invokeLater so the position is set after pending layout work; the
        // proportional 0.5 form depends on the split pane's current size.
        SwingUtilities.invokeLater(new Runnable()
        {
            public final void run()
            {
                if (dividerLocation == 0)
                    splitPane.setDividerLocation(0.5);
                else
                    splitPane.setDividerLocation(dividerLocation);
            }
        });
    }
}
