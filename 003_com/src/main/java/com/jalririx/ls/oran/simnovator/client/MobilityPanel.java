/*
 * Holds a fixed set of per-profile editors and shows the first N of them as tabs, with N chosen in
 * a "Number of Profiles" combo. loadConfig sets that count from the loaded profile list and passes
 * each profile to its MobilityDetailPanel. applyToConfig resizes the config's profile list to the
 * chosen count, applies each tab in order, stops at the first error, and then runs the
 * configuration-wide check.
 */
package com.jalririx.ls.oran.simnovator.client;

import com.jalririx.ls.oran.simnovator.info.Mobility;
import com.jalririx.ls.oran.simnovator.info.MobilityConfig;
import com.jalririx.ls.oran.simnovator.info.MobilityConfigData;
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

class MobilityPanel extends JPanel implements ActionListener {
    private DuNodalContext nodalContext;
    
    private final JPanel headerPanel = new JPanel();
    /**
     * All MAX_PROFILES editors are created once and kept for the panel's lifetime; changing the
     * count only adds or removes tabs, so hidden editors keep what was typed in them.
     */
    private final ArrayList<MobilityDetailPanel> detailPanels = new ArrayList<>();
    private final JTabbedPane profileTabs = new JTabbedPane();
    private final JLabel profileCountLabel = new JLabel();
    private final JComboBox profileCountCombo = new JComboBox<>(MobilityConfig.NUM_MOB);

    MobilityPanel(DuNodalContext nodalContext) {
        this.nodalContext = nodalContext;
    	try {
            buildLayout();
            profileCountCombo.addActionListener(e -> profileCountCombo.getSelectedIndex());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void buildLayout() throws Exception {
    	this.setPreferredSize(new Dimension(880, 800));
		this.setBorder(null);
		this.setLayout(new BorderLayout());
		this.add(headerPanel, BorderLayout.NORTH);
		
		headerPanel.setPreferredSize(new Dimension(750, 45));
		headerPanel.setBorder(null);
		headerPanel.setLayout(null);
		StyleUtil.Apply(profileCountLabel);
		profileCountLabel.setText("Number of Profiles ");
		profileCountLabel.setBounds(20, 10, 130, 20);
		headerPanel.add(profileCountLabel);
		StyleUtil.Apply(profileCountCombo);
		profileCountCombo.setBounds(150, 10, 50, 20);
		headerPanel.add(profileCountCombo);
		profileCountCombo.setToolTipText("Set the number of profiles");
		profileCountCombo.addActionListener(this);
		
		// Builds every editor up front, but shows only the first tab until the count combo or
		// loadConfig sets more.
		for (int i=0; i < MobilityConfig.MAX_PROFILES; i++) {
			detailPanels.add(new MobilityDetailPanel(nodalContext, i));
		}
		profileTabs.add("Profile#1", detailPanels.get(0));
		add(profileTabs, BorderLayout.CENTER);
	}
    
	/**
	 * Pushes the panel's enabled state to the header, then lets each detail panel, shown or
	 * hidden, apply its own combo-based rules.
	 */
	final void updateEnabledState() {
		SSEJFrame.EnableComps(this, isEnabled());
		for (int i=0; i < MobilityConfig.MAX_PROFILES; i++) {
			detailPanels.get(i).updateEnabledState();
		}
	}
	
    @Override
    public void actionPerformed(ActionEvent e) {
		// A change of the count combo rebuilds the tabs: selected index k gives k+1 tabs, capped
		// at MAX_PROFILES, and each shown editor refreshes its enabled state.
		updateEnabledState();
		int mobProIndex = profileTabs.getSelectedIndex();
		if(e.getSource() == profileCountCombo) {
			profileTabs.removeAll();
        	for(int i=0;i<profileCountCombo.getSelectedIndex()+1 && i<MobilityConfig.MAX_PROFILES;i++) {
        		profileTabs.add("Profile#"+(i+1), detailPanels.get(i));
        		detailPanels.get(i).updateEnabledState();
        	}
        	// The tab that was selected stays selected when it still exists after the rebuild.
        	if(mobProIndex < profileTabs.getTabCount() && mobProIndex > -1)
        		profileTabs.setSelectedIndex(mobProIndex);  
		}
	}

    /**
     * Returns null on success, or the first error message. A failing tab is selected before its
     * message is returned, and exceptions are turned into messages rather than thrown.
     */
    final String applyToConfig(MobilityConfigData mcd) {
		try	{
			// Selected index k means k+1 profiles.
			int numRnges = profileCountCombo.getSelectedIndex() + 1;
			for (int i=0; i < numRnges; i++) {
				// Only one profile is added per pass of the loop; surplus profiles are removed together.
				if (numRnges > mcd.mobilityConfig.profiles.size()) {
					mcd.mobilityConfig.profiles.add(new Mobility());
				} else if (numRnges < mcd.mobilityConfig.profiles.size()) {
					mcd.mobilityConfig.profiles.subList(numRnges, mcd.mobilityConfig.profiles.size()).clear();
				}
				String errMsg = null;
				// Applying editor i to profile i needs the list to be at least i+1 long. Going
				// from 1 to 3 profiles, pass 0 grows it to 2 and pass 1 grows it to 3, so each
				// get(i) finds an entry.
				if ((errMsg = detailPanels.get(i).applyToMobility(mcd.mobilityConfig.profiles.get(i))) != null) {
					profileTabs.setSelectedIndex(i);
					return errMsg;
				}
			}
			// Runs only after every tab applied cleanly, and checks the whole configuration
			// against the current subscriber profile count.
			String errMsg = mcd.mobilityConfig.validate(nodalContext.subs.numProfiles);
			if (errMsg != null) {
				return errMsg;
			}
		
		} catch (ValidationException e) {
			return e.getMessage();
		} catch (Exception e) {
	        ClientLog.log("MP.exception validating display " + e);
	        e.printStackTrace();
	        return e.getMessage() != null ? e.getMessage() : e.toString();
	    }
	    return null;
	}
    
    final void loadConfig(MobilityConfigData mcd) {
    	try	{
    		if(mcd != null) {   			
	    		// The count combo is set from the profile list size: 3 loaded profiles select
	    		// index 2.
	    		profileCountCombo.setSelectedIndex(mcd.mobilityConfig.profiles.size()-1);
	    		profileTabs.removeAll();
				// Editors past the loaded count receive a fresh Mobility and no tab, so stale
				// values from an earlier load do not remain in hidden editors.
				for (int i = 0 ; i < MobilityConfig.MAX_PROFILES; i++) {
					Mobility m = new Mobility();
					if (i < mcd.mobilityConfig.profiles.size()) {
						m = mcd.mobilityConfig.profiles.get(i);
						profileTabs.add("Profile#"+(i+1), detailPanels.get(i));
					}
					detailPanels.get(i).loadMobility(m);
				}	    							
    		} 
    		// Runs even when mcd is null, so enabled states still follow the panel's enabled flag.
    		updateEnabledState();
    	} catch (Exception e) {
	        ClientLog.log("MP.exception updating display " + e);
	        e.printStackTrace();
	    }
    }

}
