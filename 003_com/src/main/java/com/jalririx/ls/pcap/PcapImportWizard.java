/*
 * Drives a three-page Swing wizard that turns a PCAP capture into a lite DMF model: page one picks
 * a file, page two picks flows and page three reassembles them. The WizardFrame calls back onNext,
 * onBack and onCancel, and onNext starts ParseThread or ConvertThread. Their results return on the
 * event thread through showParseResult and importDmf. One PcapLoader is shared by those threads
 * and the stream panel, and selectedStreams and flipped are written here and read by
 * ConvertThread. A successful import ends in onCancel, which disposes the frame and drops the
 * wizard's references.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.ProgressDialog;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.client.tcprofile.lite.DmfEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

public final class PcapImportWizard implements PcapImportPanel.BrowseListener, WizardFrame.WizardListener, ActionListener
{
	/**
	 * Holds the parsed flows and records; the stream panel reads this same instance, and both
	 * onBack from page two and onCancel empty it.
	 */
	final PcapLoader loader = new PcapLoader();
    /**
     * Taken from the file page's flip checkbox when leaving page one and passed on to importFlows
     * during conversion.
     */
    boolean flipped = false;
    List<Flow> selectedStreams;

    private WizardFrame wizard;
    private PcapImportPanel filePanel;
    private StreamSelectorPanel streamPanel;
    StreamReassemblyPanel reassemblePanel = new StreamReassemblyPanel();
    private DmfEditorPanel liteDmf;
	private SSEJInternalFrame parentFrame;
    JFileChooser fileChooser = null;

    public PcapImportWizard(SSEJInternalFrame desktop, final DmfEditorPanel dmfPanel)
    {
        liteDmf = dmfPanel;
        liteDmf.getDmf();
        parentFrame = desktop;

        filePanel = new PcapImportPanel(this);
        streamPanel = new StreamSelectorPanel(loader);
        wizard = new WizardFrame(this, parentFrame);
        wizard.setTitle("PCAP to DMF Wizard Page 1 of 3 Select PCAP File");
        wizard.showPage(filePanel);
        wizard.backButton.setEnabled(false);
        wizard.nextButton.setEnabled(false);
        
		// Under the main menu the frame gets a fixed size and is registered there; otherwise it is
		// added to the parent's desktop pane directly and its close is routed to defaultClose.
		if (MainMenu.getMainMenu() != null)
		{
			wizard.setSize(560, 500);
			MainMenu.getMainMenu().addInternalFrame(wizard, parentFrame);
		}
		else
		{
			JDesktopPane desktopPane = SSEJInternalFrame.GetDesktopPane(parentFrame);
			if (desktopPane != null)
			{
				desktopPane.add(wizard);
			}
			wizard.addInternalFrameListener(new InternalFrameAdapter()
			{
				@Override
				public final void internalFrameClosing(InternalFrameEvent event)
				{
					wizard.defaultClose();
				}
			});
	
			wizard.pack();
			wizard.setVisible(true);
			// setSelected can refuse the selection; the failure is only logged, so the wizard
			// still opens.
			try
			{
				wizard.setSize(550, 500);
				wizard.setSelected(true);
			}
			catch (Exception e)
			{
				ClientLog.log("PcapIW.exception " + e);
				e.printStackTrace();
			}
		}
        
        // Puts the parent into its busy state; onCancel undoes this.
        if (parentFrame != null)
        {
        	parentFrame.setUpHourGlass();
        }
    }

    @Override
    public final void browseRequested(PcapImportPanel importPanel)
    {
    	// On first use the chooser is built on a background thread, and this method is then queued
    	// again on the event thread; that second call finds the chooser set and shows it.
    	if(fileChooser == null)
    	{
	    	new Thread(){
	    		@Override
	    		public final void run(){
	    			try{
	                fileChooser = new SSEJFileChooser();
	                fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	                PcapFileFilter filter = new PcapFileFilter();
	                fileChooser.addChoosableFileFilter(filter);
	                fileChooser.setFileFilter(filter);
	                SwingUtilities.invokeLater(new Runnable()
	                {
	                	@Override
						public final void run()
	                    {
	                        browseRequested(importPanel);
	                    }
	                });
		    		}catch(Exception e){
		    			ClientLog.log("PcapIW.exception " + e);
		    			e.printStackTrace();
		    		}
	    		}
	    	}.start();
	        return;
    	}
    	
    	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        try
        {
            // Only an approved choice records the file and enables Next; cancelling leaves page
            // one as it was.
            if (JFileChooser.APPROVE_OPTION == fileChooser.showDialog(parentFrame, "Select"))
            {
            	ClientLog.log("PcapIW.selected " + fileChooser.getSelectedFile().getAbsolutePath());
            	importPanel.setFilePath(fileChooser.getSelectedFile());
                wizard.nextButton.setEnabled(true);
            }
        }
        catch (Exception e)
        {
        	ClientLog.log("PcapIW.exception " + e);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
    }

    @Override
    public final void onNext(WizardFrame theWizard)
    {
        ClientLog.log("PcapIW.next");
        theWizard.backButton.setEnabled(true);
        JPanel currentPage = theWizard.currentPage();
        currentPage.validate();

        // The page currently shown decides the step, so each Next press acts on exactly one page.
        if (currentPage instanceof PcapImportPanel)
        {
            PcapImportPanel importPage = (PcapImportPanel) currentPage;
            try
            {
                flipped = importPage.flipCheckBox.isSelected();
                // The preview field's long value is narrowed to int for the loader's data limit.
                loader.dataLimit = importPage.timingPreviewField.getLong().intValue();
                File pcapFile = (File) importPage.getFilePath();
                if (pcapFile == null)
                {
                	ClientLog.log("PcapIW.error No file selected");
                    Dialogs.ShowErrorDialog(theWizard, "No file selected");
                    return;
                }
                ClientLog.log("PcapIW.parsingFile");
                StringBuilder result = new StringBuilder();
                ProgressDialog progressDialog = new ProgressDialog(theWizard, "PCAP Parsing Status", "Opening PCAP File", new ProgressDialog.ProgressDialogOptions(false, false));
	            // The wizard stays on page one here; the page changes only when showParseResult
	            // runs after parsing finishes.
	            Thread t = new ParseThread(this, pcapFile, result, progressDialog, theWizard);
	            theWizard.setUpHourGlass();	
	            t.start();
            }
            catch (Exception e)
            {
            	ClientLog.log("PcapIW.exception " + e);
                e.printStackTrace();
                Dialogs.ShowErrorDialog(theWizard, "Exception Occurred Reading/Parsing Pdml:\n" + e.getMessage());
            }
        }
        else if (currentPage instanceof StreamSelectorPanel)
        {
            StreamSelectorPanel viewerPage = (StreamSelectorPanel) currentPage;
            List<Flow> streams = viewerPage.streamTable.getSelectedFlows();
            // Only a null or empty selection is rejected at this point.
            if (streams == null || streams.size() <= 0)
            {
                Dialogs.ShowErrorDialog(theWizard, "Select between 1 and 325 streams");
                return;
            }
            reassemblePanel.setStreams(streams);
            // Kept for ConvertThread, which reads this list and may swap its endpoints.
            selectedStreams = streams;
            theWizard.showPage(reassemblePanel);
            theWizard.setTitle("PCAP to DMF Wizard Page 3 of 3 Reassemble Packets");
            theWizard.nextButton.setText("Finish");
        }
        else if (currentPage instanceof StreamReassemblyPanel)
        {
            StreamReassemblyPanel reassemblePage = (StreamReassemblyPanel) currentPage;
            HashMap indexRemap = reassemblePage.indexRemap;
            // finalize
            if (selectedStreams == null || selectedStreams.size() == 0)
            {
            	ClientLog.log("PcapIW.error No streams selected");
                Dialogs.ShowErrorDialog(theWizard, "Invalid Stream Selection");
                return;
            }

            // Without a target editor panel, pressing Finish does nothing.
            if (liteDmf != null)
            {
            	ClientLog.log("PcapIW.finalConversion");
                ProgressDialog progressDialog = new ProgressDialog(theWizard, "PCAP Conversion Status", "Importing Packets to Lite DMF", new ProgressDialog.ProgressDialogOptions(false, false));
                Thread t = new ConvertThread(this, indexRemap, progressDialog, theWizard);
	            theWizard.setUpHourGlass();			
                t.start();
            }
        }
    }
    
    @Override
    public final void onBack(WizardFrame theWizard)
    {
        ClientLog.log("PcapIW.back");
        theWizard.nextButton.setText("Next");
        JPanel currentPage = theWizard.currentPage();
        if (currentPage instanceof PcapImportPanel)
        {
            theWizard.backButton.setEnabled(false);
        }
        else if (currentPage instanceof StreamSelectorPanel)
        {
            theWizard.backButton.setEnabled(false);
            theWizard.showPage(filePanel);
            theWizard.setTitle("PCAP to DMF Wizard Page 1 of 3 Select PCAP File");
            // Going back to page one discards the parsed data, so the next file starts from an
            // empty loader.
            loader.clear();
        }
        else if (currentPage instanceof StreamReassemblyPanel)
        {
            // Only a non-empty remap asks for confirmation; declining or closing the dialog keeps
            // the user on page three.
            if (reassemblePanel.indexRemap.size() > 0)
            {
                // warn
                Boolean r = Dialogs.ShowOkCancel(theWizard, "You will lose your reassembled messages if you go back", "Confirmation?");
                if (r == null || r != Boolean.TRUE)
                {
                    return;
                }
            }
            theWizard.backButton.setEnabled(true);
            theWizard.showPage(streamPanel);
            theWizard.setTitle("PCAP to DMF Wizard Page 2 of 3 Select Streams/Connections/5tuples");
        }
    }

    @Override
    public final void onCancel(WizardFrame theWizard)
    {
    	ClientLog.log("PcapIW.cancel");
        theWizard.dispose();
		if (parentFrame != null)
		{
			parentFrame.cleanUpHourGlass();
		}
        // The null check makes the cleanup run once; a later call, for example after importDmf
        // already closed the wizard, only logs and disposes again.
        if (wizard != null)
        {
	        loader.unparsed.clear();
	        loader.flows.clear();
	        loader.records.clear();
	        wizard = null;
	        filePanel = null;
	        streamPanel = null;
	        reassemblePanel = null;
	        liteDmf = null;
	        parentFrame = null;
	        fileChooser = null;
        }
    }

    @Override
    public final void onHelp()
    {
    	ClientLog.log("PcapIW.help");
    }

    final class PcapFileFilter extends FileFilter
    {
        @Override
        public final boolean accept(File f)
        {
            // Directories are accepted so the user can navigate; files must end in .pcap or .cap,
            // compared case-sensitively, so NAME.PCAP is rejected.
            if (f.isDirectory())
            {
                return true;
            }
            String name = f.getName();
            if (!(name.endsWith(".pcap") || name.endsWith(".cap")))
            {
                return false;
            }
            return true;
        }

        @Override
        public final String getDescription()
        {
            return "*.pcap/*.cap";
        }
    }

    final void showParseResult(WizardFrame theWizard, StringBuilder result)
    {
        // check on result
        if (result.length() > 0)
        {
        	ClientLog.log("PcapIW.error " + result.toString());
            Dialogs.ShowErrorDialog(theWizard, result.toString());
            if (result.toString().contains("capture format") || loader.flows.isEmpty())
            {
            	ClientLog.log("PcapIW.failedToParse, staying on pcap selector");
                // failure: stay on this panel
                return;
            }
        }
        // else parsed successfully
        theWizard.showPage(streamPanel);
        theWizard.setTitle("PCAP to DMF Wizard Page 2 of 3 Select Streams/Connections/5tuples");

        // streamPanel.data is this wizard's loader, so the tables show what ParseThread just read.
        streamPanel.streamTable.setFlows(streamPanel.data.flows);
        streamPanel.packetTable.setPackets(streamPanel.data.payloadPackets);
        ClientLog.log("PcapIW.parsed, showing stream selector");
    }

    final void importDmf(WizardFrame theWizard, TcProfileInfo dmfModel)
    {
		// More than 2048 messages only triggers a warning; the import still goes ahead.
		if (dmfModel.liteMessages.size() > 2048)
		{
			Dialogs.ShowWarningDialog(theWizard, "DMFs can only have up to 2048 Command Rows (Client-Server Req/Rsp Message Pairs),\n" +
					"this PCAP will create a DMF containing " + dmfModel.liteMessages.size() + " Command Rows.");
		}
    	try
    	{
	        TcProfileInfo originalModel = liteDmf.getDmf();
	        // The new model takes on the current DMF's settings and keeps only its own connections
	        // and messages; if reading the current DMF throws, the imported model is used
	        // unchanged.
	        if (originalModel != null)
	        {
	            // carry over the settings of the DMF currently shown
	            // copies: copyFrom empties and refills the lists in place
	            final List<Connection5Tuple> connections = new ArrayList<Connection5Tuple>(dmfModel.liteConnections);
	            final List<Message> messages = new ArrayList<Message>(dmfModel.liteMessages);
	            dmfModel.copyFrom(originalModel);
	            dmfModel.liteConnections = connections;
	            dmfModel.liteMessages = messages;
	        }
    	}
    	catch(Exception e)
    	{
    		ClientLog.log("PcapIW.exception " + e);
    		e.printStackTrace();
    	}
        
        dmfModel.setDataProtocol(TcProfileInfo.LITE);
        liteDmf.updateDisplay(dmfModel);
        ClientLog.log("PcapIW.import OK");
        // Closes the wizard and releases its state once the model has been handed to the editor.
        onCancel(theWizard);
    }
}
