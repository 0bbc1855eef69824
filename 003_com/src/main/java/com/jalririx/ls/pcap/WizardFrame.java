/*
 * Provides a resizable internal frame with a page area in the centre and a Help, Back, Next and
 * Cancel button bar below, and forwards each button press to a WizardListener. Pages are swapped
 * in with showPage, which keeps only one page and sets a help topic by page type; currentPage
 * returns that page. The listener decides which page comes next and sets the buttons' enabled
 * state and text.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class WizardFrame extends SSEJInternalFrame
{
	 public interface WizardListener
	 {
	     void onNext(WizardFrame wizard);
	
	     void onBack(WizardFrame wizard);
	
	     void onCancel(WizardFrame wizard);
	
	     void onHelp();
	 }
	 
	
	 /**
	  * Any exception from building the components is swallowed in this form.
	  */
	 public WizardFrame()
	 {
	  try
	  {
	      this.initComponents();
	  }
	  catch (Exception ex)
	  {
	  }
	 }
	
	 /**
	  * Field initializers run before this body, so initComponents finds every button and panel
	  * already created.
	  */
	 public WizardFrame(WizardListener listener, SSEJInternalFrame parent)
	 {
	  super(parent);
	 	  this.listener = listener;
	      try
	      {
	          this.initComponents();
	      }
	      catch (Exception ex)
	      {
	          ex.printStackTrace();
	      }
	 }
	
	 private void initComponents() throws Exception
	 {
	     // These replace the 8-pixel spacers made at field initialization with wider ones.
	     backSpacer = javax.swing.Box.createHorizontalStrut(20);
	     cancelSpacer = javax.swing.Box.createHorizontalStrut(20);
	     nextSpacer = javax.swing.Box.createHorizontalStrut(34);
	     this.setMaximizable(true);
	     this.setClosable(true);
	     this.setResizable(true);
	     this.getContentPane().setLayout(outerLayout);
	     buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
	     backButton.setFont(new java.awt.Font("Dialog", 0, 12));
	     backButton.setText("Back");
	     nextButton.setFont(new java.awt.Font("Dialog", 0, 12));
	     nextButton.setText("Next");
	     helpButton.setFont(new java.awt.Font("Dialog", 0, 12));
	     helpButton.setText("Help");
	     cancelButton.setFont(new java.awt.Font("Dialog", 0, 12));
	     cancelButton.setText("Cancel");
	     this.setTitle("PCAP To DMF Wizard");
	     pageHolder.setLayout(pageLayout);
	     buttonBar.setBorder(border);
	     this.getContentPane().add(buttonBar, BorderLayout.SOUTH);
	     this.getContentPane().add(pageHolder, BorderLayout.CENTER);
	     // The glue after Help pushes Back, Next and Cancel to the right edge.
	     buttonBar.add(helpButton, null);
	     buttonBar.add(glue);
	     buttonBar.add(backButton, null);
	     buttonBar.add(backSpacer);
	     buttonBar.add(nextButton, null);
	     buttonBar.add(nextSpacer);
	     buttonBar.add(cancelButton, null);
	     buttonBar.add(cancelSpacer);
	     nextButton.addActionListener(new ActionListener()
	     {
	         @Override
	         public void actionPerformed(ActionEvent e)
	         {
	             next();
	         }
	     });
	     cancelButton.addActionListener(new ActionListener()
	     {
	         @Override
	         public void actionPerformed(ActionEvent e)
	         {
	             cancel();
	         }
	     });
	     backButton.addActionListener(new ActionListener()
	     {
	         @Override
	         public void actionPerformed(ActionEvent e)
	         {
	             back();
	         }
	     });
	     helpButton.addActionListener(new ActionListener()
	     {
	         @Override
	         public void actionPerformed(ActionEvent e)
	         {
	             help(e);
	         }
	     });
	 }
	
	 @Override
	 public final void dispose()
	 {
	     // Hides the frame before the superclass disposes it.
	     this.setVisible(false);
	     super.dispose();
	 }
	
	 @Override
	 public final void defaultClose()
	 {
	     // Closing the frame is treated as Cancel, so the listener cleans up the same way in both
	     // cases.
	     listener.onCancel(this);
	 }
	
	 final void next()
	 {
	  	try
		{
	  		// An OutOfMemoryError raised inside onNext on this thread is shown as an error dialog
	  		// instead of propagating out of the button handler.
	  		listener.onNext(this);
		}
	  	catch(OutOfMemoryError e)
	  	{
	  		Dialogs.ShowErrorDialog(this, "Not enough memory to read this PCAP");
	  	}
	 }
	
	 final void back()
	 {
	     listener.onBack(this);
	 }
	
	 final void cancel()
	 {
	     listener.onCancel(this);
	 }
	
	 final void help(ActionEvent e)
	 {
	  // The root pane's openHelp action takes precedence; the listener's onHelp is called only
	  // when no such action is registered.
	  Action openHelp = getRootPane().getActionMap().get("openHelp");
	  if(openHelp != null)
	   {
	   ClientLog.log("PcapIWF.help");
	   openHelp.actionPerformed(e);
	   return;
	   }
	
	     listener.onHelp();
	 }
	
	 private WizardListener listener;
	 private final BorderLayout outerLayout = new BorderLayout();
	 private final JPanel buttonBar = new JPanel();
	 public final JButton backButton = new JButton();
	 public final JButton nextButton = new JButton();
	 private JButton helpButton = new JButton();
	 private final JButton cancelButton = new JButton();
	 private final JPanel pageHolder = new JPanel();
	 private final BorderLayout pageLayout = new BorderLayout();
	 private Component nextSpacer = javax.swing.Box.createHorizontalStrut(8);
	 private Component cancelSpacer = javax.swing.Box.createHorizontalStrut(8);
	 private final Component glue = javax.swing.Box.createGlue();
	 private Component backSpacer = javax.swing.Box.createHorizontalStrut(8);
	 private final javax.swing.border.TitledBorder border = new javax.swing.border.TitledBorder("");
	
	 public final JPanel currentPage()
	 {
	     // A page must have been shown first, because getComponent(0) throws on an empty holder.
	     return (JPanel) pageHolder.getComponent(0);
	 }
	
	 public final void showPage(JPanel page)
	 {
	     // Removing everything first keeps exactly one page in the holder, which currentPage
	     // relies on.
	     pageHolder.removeAll();
	     pageHolder.add(page);
			
	     // Revalidate and repaint are needed because the holder's children change after the frame
	     // is already visible.
	     pageHolder.revalidate();
	     pageHolder.repaint();
	     
		 // Each known page type points the frame's help at its own section; any other panel leaves
		 // the previous topic in place.
		 if (page instanceof StreamReassemblyPanel)
		 {
			 setHelpTopic("help/tops/data/enhanced/importing_pcap_to_dmf.htm#reassemble_packets_into_messages", MainMenu.getInstance());
		 }
		 else if (page instanceof StreamSelectorPanel)
		 {
			 setHelpTopic("help/tops/data/enhanced/importing_pcap_to_dmf.htm#select_streams_connections_5-tuples", MainMenu.getInstance());
		 }
		 else if (page instanceof PcapImportPanel)
		 {
			 setHelpTopic("help/tops/data/enhanced/importing_pcap_to_dmf.htm#select_a_pcap_file", MainMenu.getInstance());
		 }
	 }
}
