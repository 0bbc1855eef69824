/*
 * Edits a set of subscriber profiles: a combo box chooses how many profiles exist, and there is
 * one detail panel per possible profile, shown as tabs "Range#1" onward. Every detail panel is
 * created up front (MAX_SUBS of them), and only the first N are placed in the tab pane. Changing
 * the count rebuilds the tabs, stores the count in the shared nodal context and notifies its
 * listeners. validate makes the config's subscriber list match the count and checks each profile
 * through its panel, and updateDisplay loads a config back into the combo box and panels.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.SubsConfig;
import com.jalririx.ls.oran.simnovator.info.SubsConfigData;
import com.jalririx.ls.oran.simnovator.info.Subscriber;
import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.ValidationException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class SubscriberPanel extends JPanel implements ActionListener {
	
	private DuNodalContext nodalContext;
	private final JPanel topPanel = new JPanel();
	private final ArrayList<SubscriberDetailPanel> detailPanels = new ArrayList<SubscriberDetailPanel>();
	private final JTabbedPane tabbedPane = new JTabbedPane();	
	private final JLabel profilesLabel = new JLabel();
	/**
	 * The selected index is the profile count minus one; the first entry means one profile.
	 */
	private final JComboBox profileCountBox = new JComboBox(SubsConfig.NUM_SUBS);
	
	 /** Creates new form SubscriberPanel. */
	public SubscriberPanel(DuNodalContext nodalContext) {
		this.nodalContext = nodalContext;
		
		try {
			buildUi();
			// Stores the chosen count in the shared context, so selected index 2 gives numProfiles
			// 3.
			profileCountBox.addActionListener(x -> this.nodalContext.subs.numProfiles = (profileCountBox.getSelectedIndex() + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void buildUi() throws Exception   {
		
		this.setPreferredSize(new java.awt.Dimension(880, 800));
		this.setBorder(null);
        
		this.setLayout(new java.awt.BorderLayout());
		this.add(topPanel, java.awt.BorderLayout.NORTH);
		topPanel.setPreferredSize(new java.awt.Dimension(750, 45));
		topPanel.setBorder(null);
		topPanel.setLayout(null);
		
		StyleUtil.Apply(profilesLabel);
		profilesLabel.setText("Number of Profiles ");
		profilesLabel.setBounds(20, 10, 130, 20);
		topPanel.add(profilesLabel);
		
		StyleUtil.Apply(profileCountBox);
		profileCountBox.setBounds(150, 10, 50, 20);
		topPanel.add(profileCountBox);
		profileCountBox.setToolTipText("Set the number of profiles");
		// The panel also handles the same box's action events itself in actionPerformed, which
		// rebuilds the tabs.
		profileCountBox.addActionListener(this);
		
		// Panels exist for every possible profile even when fewer tabs are shown, so their
		// contents survive when the count is lowered and raised again.
		for (int i = 0; i < SubsConfig.MAX_SUBS; i++) {
			detailPanels.add(new SubscriberDetailPanel(nodalContext, i));
		}

		tabbedPane.add("Range#1", detailPanels.get(0));
		this.add(tabbedPane, java.awt.BorderLayout.CENTER);
	}
	
	public void enableFields () {
		SSEJFrame.EnableComps(this, this.isEnabled());
		for (int i = 0; i < SubsConfig.MAX_SUBS; i++) {			
			detailPanels.get(i).enableFields();
		}
	}
	
	@Override
    public void actionPerformed(ActionEvent evt)  {
		// Reads the selected tab before removeAll clears the tabs, so the selection can be
		// restored afterwards.
		enableFields();
		int index = tabbedPane.getSelectedIndex();
		if(evt.getSource() == profileCountBox) {
			tabbedPane.removeAll();
			
			int maxAllowed = profileCountBox.getSelectedIndex() + 1;
			for(int i =0; i< maxAllowed; i++) {
				// Stops at MAX_SUBS in case the combo box offers more entries than there are
				// detail panels.
				if(i >= SubsConfig.MAX_SUBS) {
					break;
				}
				tabbedPane.add("Range#" + (i + 1), detailPanels.get(i));
				detailPanels.get(i).enableFields();
			}
			// The old tab is reselected only if it still exists; going from tab 3 to a count of 2
			// leaves the default selection.
			if(index < tabbedPane.getTabCount()) {
				if(index >= 0) {
					tabbedPane.setSelectedIndex(index);  // keep the previously selected tab if it still exists
				}
			}
			// Tells the context's listeners that the profile layout changed.
			nodalContext.notifyListeners();	
		}
    }

	public String validate(SubsConfigData subsData)throws ValidationException{
		String errorMsg = null;
		try {
			int maxAllowed = profileCountBox.getSelectedIndex() + 1;
			for(int i =0; i< maxAllowed; i++) {
				// Grows the list by at most one entry per pass and trims every extra entry, while
				// index i is then read from it.
				if(maxAllowed > subsData.subsConfig.subs.size()) {
					subsData.subsConfig.subs.add(new Subscriber(i));
				}else while(maxAllowed < subsData.subsConfig.subs.size()) {
					//delete a profile
					subsData.subsConfig.subs.remove(maxAllowed);
				}
				
				// On the first profile that fails, its tab is brought to the front and that
				// message is returned; later profiles are not checked.
				if((errorMsg = detailPanels.get(i).validate(subsData.subsConfig.subs.get(i))) != null) {
					tabbedPane.setSelectedIndex(i);
					return errorMsg;
				}
			}

			// Once every profile passes, checks that hold across the whole config run.
			if((errorMsg = subsData.subsConfig.validate()) != null) {
				return errorMsg;
			}

			return null;
		}catch (ValidationException ve) {
			return ve.getMessage();
		}catch (Exception e) {
			ClientLog.log("SP.exception validating display " + e);
			e.printStackTrace();
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
	
	public void updateDisplay(SubsConfigData subsData)  {
		try{
			if (subsData != null) {
				// Setting the index fires the box's action listeners, which store the count and
				// rebuild the tabs; the tabs are then rebuilt again below.
				profileCountBox.setSelectedIndex(subsData.subsConfig.subs.size() - 1);
				tabbedPane.removeAll();
				for (int i = 0; i < SubsConfig.MAX_SUBS; i++) {
					// Panels beyond the loaded list are given a fresh Subscriber, so stale values
					// from an earlier config are cleared.
					Subscriber sub = new Subscriber(i);
					if(i< subsData.subsConfig.subs.size()) {
						sub = subsData.subsConfig.subs.get(i);
						tabbedPane.add("Range#" + (i + 1), detailPanels.get(i));
					}
					detailPanels.get(i).updateDisplay(sub);
				}
			}
			enableFields();
		} catch (Exception e) {
			ClientLog.log("SP.exception updating display " + e);
			e.printStackTrace();
		}
	}
}
