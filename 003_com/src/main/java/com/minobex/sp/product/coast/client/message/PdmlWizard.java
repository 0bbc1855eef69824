/*
 * Runs a five-page Swing wizard that reads a PDML export, lets the user choose IPs, ports and a
 * layer, adjusts the resulting messages, and applies the built profile to the DmfEditorPanel it
 * was opened from. onNext and onBack dispatch on the type of the current page: forward steps
 * create fresh page objects, and backward steps reshow the stored ones. The IP, port, layer and
 * message pages all receive the same CommandSequence, which PacketParser fills from the parsed
 * packet tree. A "PDML" checkbox opens or closes a viewer frame that follows the current page.
 * onFinish and onCancel dispose the frame and null every field through release, so an instance is
 * used for one run only.
 */
package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.SSEJFileChooser;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.product.coast.client.tcprofile.lite.DmfEditorPanel;
import com.minobex.sp.product.coast.comm.tcprofile.Connection5Tuple;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.jalririx.ls.pcap.WizardFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

/** 
 * Message Profile Wizard for parsing .pdml files.
 */
final public class PdmlWizard
implements FilePage.Listener, WizardFrame.WizardListener, PdmlViewer.Listener,
           ActionListener
{
   /**
    * Created once in the constructor around pdmlData; it fills that sequence from the packet tree,
    * then builds field ranges and the final profile from it.
    */
   private PacketParser converter;
   private WizardFrame wizardFrame;
   /**
    * Stored page instances let onBack reshow a page as it was left, while onNext replaces each one
    * with a newly built page.
    */
   private IpPage ipPage;
   private PortPage portPage;
   private LayerPage layerPage;
   private MessageCommandsPanel messagePage;
   private FilePage filePage;
   /**
    * The editor that supplies the settings for the new profile and receives it on Finish; when
    * null, the hourglass calls and the apply step are skipped.
    */
   private DmfEditorPanel  tcProfile;
   /**
    * The selection and message state shared with every page after the file page; it is cleared
    * whenever a file is re-parsed or the user returns to the file page.
    */
   private CommandSequence pdmlData;
   private Component parentComponent = null;
   /**
    * Built lazily on a worker thread by PdmlFileLoader; null means the chooser has not been
    * created yet.
    */
   JFileChooser fileChooser = null;
   /**
    * Non-null only while the viewer frame is open; setViewerVisible creates it and sets it back to
    * null.
    */
   private PdmlViewer viewer;
   
   /** Creates a new instance of PdmlWizard */
   public PdmlWizard(Component parent, DmfEditorPanel profile)
   {
      super();
      this.parentComponent = parent;
      this.tcProfile = profile;
      // The wizard frame calls back into this object's onNext, onBack, onFinish and onCancel.
      this.wizardFrame = new WizardFrame(this, SSEJInternalFrame.GetSSEJInternalFrame(profile));
      this.wizardFrame.setTitle("PDML to DMF Wizard Page 1 of 5 Select PDML File");
      this.pdmlData = new CommandSequence();
      this.converter = new PacketParser(pdmlData);
      this.filePage = new FilePage(this);
      this.wizardFrame.showPage(filePage);
      // Both buttons start disabled, and browseFile enables Next only after a file is approved.
      this.wizardFrame.backButton.setEnabled(false);
      this.wizardFrame.nextButton.setEnabled(false);

      // When a main menu exists it hosts the frame; otherwise the frame is added to the editor's
      // desktop pane and shown and sized by hand.
      if (MainMenu.getMainMenu() != null)
      {
         this.wizardFrame.setSize(560, 500);
         MainMenu.getMainMenu().addInternalFrame(wizardFrame, profile.getInternalFrame());
      }
      else
      {
         JDesktopPane desktop = SSEJInternalFrame.GetDesktopPane(profile);

         if (null != desktop)
         {
            desktop.add(wizardFrame);
         }

         // Closing the frame through its title bar is routed to defaultClose.
         wizardFrame.addInternalFrameListener(new InternalFrameAdapter()
         {
            public final void internalFrameClosing(InternalFrameEvent event)
            {
               wizardFrame.defaultClose();
            }
         });
         wizardFrame.pack();
         wizardFrame.setVisible(true);
         System.out.println("Should be visible");
         // setSelected on an internal frame can throw PropertyVetoException; the trace is printed
         // and the wizard stays shown.
         try
         {
            wizardFrame.setSize(550, 500);
            wizardFrame.setSelected(true);
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }

      // The hourglass set here on the editor frame is removed in onFinish.
      if (null != tcProfile)
      {
         tcProfile.getInternalFrame().setUpHourGlass();
      }
   } // ctor


   /**
    * Guarded on wizardFrame, so a second call does nothing; the message array is emptied before
    * the sequence is dropped, so any other holder of the same sequence sees no messages.
    */
   private void release()
   {
      if (null != wizardFrame)
      {
         converter = null;

         wizardFrame = null;
         ipPage = null;
         portPage = null;
         layerPage = null;
         messagePage = null;
         filePage = null;
         tcProfile = null;

         pdmlData.messages = new MessageData[0];
         pdmlData = null;
         parentComponent = null;
         fileChooser = null;
         viewer = null;
      }
   } // release

   /**
    * Directories are accepted so the user can navigate; files are matched by a case-sensitive name
    * suffix, so "trace.PDML" is hidden.
    */
   final class PdmlFileFilter extends FileFilter
   {
      public final boolean accept(File f)
      {
         if (f.isDirectory())
            return true;

         String extension = f.getName();

         if (extension.endsWith(".pdml") || extension.endsWith(".xml"))
         {
            return true;
         }
         else
         {
            return false;
         }
      }

      public final String getDescription()
      {
         return "*.pdml/*.xml";
      }
   }	// PdmlFileFilter

   //
   // Builds the file chooser on a separate thread, then reopens the
   // browse dialog on the event thread
   //
   private final class PdmlFileLoader extends Thread
   {
      final FilePage page;
      final PdmlWizard wizard;

      PdmlFileLoader(PdmlWizard wizard, FilePage page)
      {
         this.wizard = wizard;
         this.page = page;
      }

      public final void run()
      {
         try
         {
            // Runs off the event thread and assigns the outer wizard's fileChooser, which decides
            // the branch browseFile takes next.
            fileChooser = new SSEJFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            PdmlFileFilter f = new PdmlFileFilter();
            fileChooser.addChoosableFileFilter(f);
            fileChooser.setFileFilter(f);
            // Hands control back to the event thread, where browseFile now finds a chooser and
            // shows the dialog.
            SwingUtilities.invokeLater(new PdmlFileLoaderTask(this));
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }

   } // PdmlFileLoader

   /**
    * Static, so it reaches the wizard and page only through the loader that created it.
    */
   private final static class PdmlFileLoaderTask
   implements Runnable
   {
      private PdmlFileLoader loader;

      PdmlFileLoaderTask(PdmlFileLoader loader)
      {
         this.loader = loader;
      }

      public final void run()
      {
         loader.wizard.browseFile(loader.page);
      } // run
   } // PdmlFileLoaderTask

   /**
    * The first call only starts the loader thread; the loader's task calls this method again once
    * the chooser exists, so one click leads to the dialog either way.
    */
   public final void browseFile(FilePage page)
   {
      // If hasn't been loaded yet
      if (null == fileChooser)
      {
         (new PdmlFileLoader(this, page)).start();
      }
      else
      {
         fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
         try
         {
            // The dialog is modal; any exception from it is dropped and the page is left
            // unchanged.
            int retval = fileChooser.showDialog(parentComponent, "Select");

            if (JFileChooser.APPROVE_OPTION == retval)
            {
               // Next is enabled only on approval, so cancelling leaves it in its earlier state.
               page.setFile(fileChooser.getSelectedFile());
               wizardFrame.nextButton.setEnabled(true);
            }
         }
         catch (Exception ex)
         {
         }
      }
   } // browseFile


   /*
    * Load whole pdml file into one node tree.
    */
   private static Node parsePdml(File pdmlFile) throws Exception
   {
      // readLine strips line terminators and the lines are joined with no separator, so "a\nb"
      // becomes "ab"; the reader is closed in finally and errors from close are ignored.
      BufferedReader xmlFile = new BufferedReader(new FileReader(pdmlFile));
      StringBuilder xmlText = new StringBuilder();
      String xmlLine;
      try
      {
         while ((xmlLine = xmlFile.readLine()) != null)
         {
            xmlText.append(xmlLine);
         }
      }
      finally
      {
         try
         {
            xmlFile.close();
         }
         catch (IOException ex)
         {
         }
      }

      TextEncoder enc = TextEncoder.getInstance();
      // A null result is passed back to onNext, which shows an error dialog and stays on the file
      // page.
      Node node = enc.decode(xmlText.toString());
      if (node == null)
      {
         System.out.println("Parse error: node is null ");
         return null;
      }

      return node;
   }	// parsePdml

   public final void actionPerformed(ActionEvent ev)
   {
      // Only the checkbox whose action command is "PDML" toggles the viewer; other events are
      // ignored.
      if (ev.getSource() instanceof JCheckBox && "PDML".equals(ev.getActionCommand()))
      {
         setViewerVisible(((JCheckBox) ev.getSource()).isSelected());
      }
   }

   /**
    * Fills the viewer with the content for the current page; on the file page or the message page
    * nothing is shown.
    */
   private void attachViewer(PdmlViewer viewer)
   {
      JPanel panel = wizardFrame.currentPage();

      if (panel instanceof LayerPage)
      {
         viewer.showLayers(pdmlData);
      }
      else if (panel instanceof PortPage)
      {
         viewer.showPorts(pdmlData);
      }
      else if (panel instanceof IpPage)
      {
         viewer.showIps(pdmlData);
      }
   }	// attachViewer


   /**
    * Asking to show an open viewer, or to hide a closed one, does nothing; hiding disposes the
    * frame and clears the field.
    */
   private void setViewerVisible(boolean show)
   {
      if (show)
      {
         if (viewer == null)
         {
            viewer = new PdmlViewer(this, wizardFrame);
            viewer.setTitle("PDML Viewer");
            attachViewer(viewer);
            viewer.setSize(400, 400);

            if (MainMenu.getMainMenu() != null)
            {
               MainMenu.getMainMenu().addInternalFrame(viewer, wizardFrame);
               viewer.setVisible(true);
            }
            else
            {
               JDesktopPane desktop = SSEJInternalFrame.GetDesktopPane(wizardFrame);

               if (null != desktop)
               {
                  desktop.add(viewer);
               }

               viewer.addInternalFrameListener(
               new InternalFrameAdapter()
               {
                  public final void internalFrameClosing(InternalFrameEvent event)
                  {
                     viewer.defaultClose();
                  }
               }
               );
               viewer.setVisible(true);
               try
               {
                  viewer.setSelected(true);
               }
               catch (Exception ex)
               {
               }
            }

            // The current page is told about the new viewer, and on the port and IP pages the
            // viewer also marks the current selections.
            JPanel panel = wizardFrame.currentPage();

            if (panel instanceof LayerPage)
            {
               ((LayerPage) panel).setViewer(viewer);
            }
            else if (panel instanceof PortPage)
            {
               ((PortPage) panel).setViewer(viewer);
               viewer.selectPorts(pdmlData);
            }
            else if (panel instanceof IpPage)
            {
               ((IpPage) panel).setViewer(viewer);
               viewer.selectIps(pdmlData);
            }
         }
      }
      else
      {
         if (viewer != null)
         {
            viewer.setVisible(false);
            viewer.dispose();
            viewer = null;
         }
      }
   }	// setViewerVisible


   /**
    * Each branch either moves to the next page or returns and leaves the user on the current one,
    * which happens when parsing fails, a selection check fails, or a dialog is declined.
    */
   public final void onNext(WizardFrame wizard)
   {
      wizard.backButton.setEnabled(true);
      JPanel panel = wizard.currentPage();
      // The page is validated before its fields are read.
      panel.validate();

      if (panel instanceof FilePage)
      {
         // Clearing before each re-parse means that returning to the file page and going forward
         // again does not mix old packets with new ones.
         pdmlData.clear();
         FilePage filePage = (FilePage) panel;

         try
         {
            // The delta option is copied onto the sequence before parsePackets runs.
            pdmlData.useDeltas = filePage.optionCheckBox.isSelected();
            Node packetList = parsePdml(filePage.getFile());

            if (null == packetList)
            {
               JOptionPane.showMessageDialog(wizard, "Error Occurred Reading/Parsing Pdml");
               return;
            }
            else
            {
               converter.parsePackets(packetList);
            }

            // A new IpPage is built on every pass so that it reflects the newly parsed data.
            ipPage = new IpPage(wizard, pdmlData, this);
            wizard.showPage(ipPage);
            wizard.setTitle("PDML to DMF Wizard Page 2 of 5 Select IPs");
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(wizard, "Exception Occurred Reading/Parsing Pdml:\n" + ex.getMessage());
         }
      }
      else if (panel instanceof IpPage)
      {
         IpPage ippage = (IpPage) panel;

         // If checkSelection returns false, no new page is built and the user stays on the IP
         // page.
         if (ippage.checkSelection())
         {
            portPage = new PortPage(wizard, pdmlData, this);
            // viewer may be null here, which tells the page that no viewer is open.
            portPage.setViewer(viewer);
            wizard.showPage(portPage);
            wizard.setTitle("PDML to DMF Wizard Page 3 of 5 Select Ports");

            if (null != viewer)
            {
               viewer.showPorts(pdmlData);
               viewer.selectPorts(pdmlData);
            }
         }
      }
      else if (panel instanceof PortPage)
      {
         PortPage page = (PortPage) panel;

         if (page.checkSelection())
         {
            layerPage = new LayerPage(wizard, pdmlData, this);
            layerPage.setViewer(viewer);
            wizard.showPage(layerPage);
            wizard.setTitle("PDML to DMF Wizard Page 4 of 5 Select Layer(s)");

            if (null != viewer)
            {
               viewer.showLayers(pdmlData);
            }
         }
      }
      else if (panel instanceof LayerPage)
      {
         LayerPage page = (LayerPage) panel;
         page.validate();

         // Next does something here only when a layer is chosen, meaning a non-negative index and
         // a non-empty name.
         if (pdmlData.layerIndex >= 0 && pdmlData.layerName.length() > 0)
         {
            StringBuilder badItems = new StringBuilder();

            // buildFieldRanges appends its problem descriptions to badItems, and any text there
            // triggers the warnings dialog.
            ArrayList fieldRangeSets[] = converter.buildFieldRanges(pdmlData.getMessageList(), badItems);

            if (badItems.length() > 0)
            {
               // Choosing Back or closing the warnings dialog keeps the user on the layer page.
               if (!displayWarnings(wizard, badItems.toString()))
               {
                  return;
               }
            }

            // The missing-fields dialog appears only when at least one range set is returned;
            // Cancel there also keeps the user on this page.
            if ((null != fieldRangeSets) && fieldRangeSets.length > 0)
            {
               if (false == fillMissingFields(wizard, fieldRangeSets))
               {
                  return;
               }
            }

            // Only the first message with non-empty hex is examined: its role is set from the
            // client address, and if that role is "Server" the user chooses whether it starts as a
            // Response; the loop then breaks. With messages [empty, server], the one at index 1
            // decides the result.
            String defaultMessageType = "Request";
            ArrayList msgList = pdmlData.getMessageList();
            for (int msgIdx = 0; msgIdx < msgList.size(); ++msgIdx)
            {
               MessageData msgData = (MessageData) msgList.get(msgIdx);
               if (msgData.hex.length() <= 0)
               {
                  continue;
               }

               msgData.updateRole(pdmlData.clientAddress);

               if (msgData.role == "Server")
               {
                  if (displayInitialMsgTypeDialog(wizard))
                  {
                     defaultMessageType = "Response";
                  }
               }

               break;
            }

            // On the last page the Next button becomes Finish, and the next click reaches the
            // MessageCommandsPanel branch.
            messagePage = new MessageCommandsPanel(wizard, pdmlData, defaultMessageType);
            wizard.showPage(messagePage);
            wizard.setTitle("PDML to DMF Wizard Page 5 of 5 Adjust Messages");
            wizard.nextButton.setText("Finish");
         }
      }
      else if (panel instanceof MessageCommandsPanel)
      {
         MessageCommandsPanel page = (MessageCommandsPanel) panel;
         String error;

         // validateCommands returns error text or null; with an error the dialog is shown and
         // nothing is built.
         if ((error = page.validateCommands()) != null)
         {
            JOptionPane.showMessageDialog(wizard, error, "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }

         if (pdmlData.layerIndex >= 0 && pdmlData.layerName.length() > 0)
         {
            TcProfileInfo newprofile = null;
            newprofile = converter.buildProfile();

            if (null != tcProfile)
            {
               // Exceeding 2048 messages only triggers a warning; the profile is still applied.
               if (newprofile.liteMessages.size() > 2048)
               {
                  JOptionPane.showMessageDialog(wizard, "DMFs can only have up to 2048 Command Rows (Client-Server Req/Rsp Message Pairs),\n" +
                                                "this PDML will create a DMF containing " + newprofile.liteMessages.size() + " Command Rows." , "Warning", JOptionPane.WARNING_MESSAGE);
               }

               try
               {
                  // If copying the current stream's settings fails, the error is printed and the
                  // new profile is applied with whatever settings it already has.
                  // the settings of the DMF shown, with the imported connection and messages
                  List<Connection5Tuple> connections = new ArrayList<Connection5Tuple>(newprofile.liteConnections);
                  List<Message> messages = new ArrayList<Message>(newprofile.liteMessages);
                  // The lists are copied before copyFrom and put back after it, so the imported
                  // connections and messages survive whatever copyFrom assigns to those fields.
                  newprofile.copyFrom(tcProfile.getDmf());
                  newprofile.liteConnections = connections;
                  newprofile.liteMessages = messages;
               }
               catch (Exception ie)
               {
                  ie.printStackTrace();
               }

               // Set after copyFrom, so the copied settings cannot override the LITE protocol.
               newprofile.setDataProtocol(TcProfileInfo.LITE);
               tcProfile.updateDisplay(newprofile);
               // The wizard closes here only when tcProfile is non-null; otherwise Finish leaves
               // it open.
               onFinish(wizard);
            }
         }
      }
   } // onNext

   /**
    * Backward steps reshow the stored page objects and point them at the current viewer, so
    * earlier selections are kept.
    */
   public final void onBack(WizardFrame wizard)
   {
      JPanel panel = wizard.currentPage();

      if (panel instanceof FilePage)
      {
         wizard.backButton.setEnabled(false);
      }
      else if (panel instanceof IpPage)
      {
         // Going back to the file page clears the parsed data, hides the viewer and drops the
         // reference to it.
         pdmlData.clear();
         wizard.backButton.setEnabled(false);
         wizard.showPage(filePage);
         wizard.setTitle("PDML to DMF Wizard Page 1 of 5 Select PDML File");
         if (viewer != null)
         {
            viewer.setVisible(false);
            viewer = null;
         }
      }
      else if (panel instanceof PortPage)
      {
         wizard.backButton.setEnabled(true);
         ipPage.setViewer(viewer);
         wizard.showPage(ipPage);
         wizard.setTitle("PDML to DMF Wizard Page 2 of 5 Select IPs");

         if (null != viewer)
         {
            viewer.showIps(pdmlData);
            viewer.selectIps(pdmlData);
         }
      }
      else if (panel instanceof LayerPage)
      {
         wizard.backButton.setEnabled(true);
         portPage.setViewer(viewer);
         wizard.showPage(portPage);
         wizard.setTitle("PDML to DMF Wizard Page 3 of 5 Select Ports");

         if (null != viewer)
         {
            viewer.showPorts(pdmlData);
            viewer.selectPorts(pdmlData);
         }
      }
      else if (panel instanceof MessageCommandsPanel)
      {
         wizard.backButton.setEnabled(true);
         layerPage.setViewer(viewer);
         wizard.showPage(layerPage);
         wizard.setTitle("PDML to DMF Wizard Page 4 of 5 Select Layer(s)");
         // Restores the label that onNext changed to Finish.
         wizard.nextButton.setText("Next");

         if (null != viewer)
         {
            viewer.showLayers(pdmlData);
         }
      }
   } // onBack


   /**
    * The viewer is closed before the wizard frame is disposed, and the hourglass is cleared while
    * tcProfile is still set, because release nulls it.
    */
   public final void onFinish(WizardFrame wizard)
   {
      setViewerVisible(false);
      wizard.dispose();

      if (null != tcProfile)
      {
         tcProfile.getInternalFrame().cleanUpHourGlass();
      }
      
      release();
   } // onFinish


   /**
    * Cancel takes the same teardown path as Finish, without applying a profile.
    */
   public final void onCancel(WizardFrame wizard)
   {
      onFinish(wizard);
   }

   public final void onHelp()
   {
   }

   /**
    * After setViewerVisible(false) the viewer field is null, so the current page is handed null
    * and treats the viewer as closed.
    */
   public final void onViewerClosed()
   {
      JPanel panel = wizardFrame.currentPage();

      // Inform the page that viewer is now closed
      setViewerVisible(false);

      if (panel instanceof LayerPage)
      {
         ((LayerPage) panel).setViewer(viewer);
      }
      else if (panel instanceof PortPage)
      {
         ((PortPage) panel).setViewer(viewer);
      }
      else if (panel instanceof IpPage)
      {
         ((IpPage) panel).setViewer(viewer);
      }
   }	// onViewerClosed


   /**
    * Returns true only when Next is chosen; Back or closing the dialog returns false. With custom
    * options, getValue returns the chosen option object, and because string literals are interned
    * the reference comparison matches "Next".
    */
   private final boolean displayWarnings(WizardFrame wizard, String warnings)
   {
      JOptionPane panel = new JOptionPane();
      panel.setOptionType(JOptionPane.OK_CANCEL_OPTION);

      String panelText = warnings + "\n\n";

      JScrollPane scrollPane = new JScrollPane();
      JTextArea ta = new JTextArea();
      scrollPane.getViewport().add(ta);
      ta.setText("One or more packets contain suspicious fields or data.\n\n" +
                 "Carefully review the messages that are created from these packets\n" +
                 "If you notice anything, review the PDML for these packets and/or\n" +
                 "compare the PDML to the source pcap trace.  Sometimes the PDML\n" +
                 "export can be inaccurate.  Wireshark/Ethereal is known to occasionally\n" +
                 "not include the fully reassembled segmented messages.\n\n" +
                 "Here is the list of the suspicious items:\n\n" + panelText);

      ta.setEditable(false);

      // Places the caret at the start so the text area opens scrolled to the top.
      ta.setSelectionStart(0);
      ta.setSelectionEnd(0);
      scrollPane.setPreferredSize(new Dimension(450, 200));
      panel.setMessage(scrollPane);
      panel.setOptions(new Object[]
            {
               "Back", "Next"
            }
      );
      panel.setInitialValue("Next");

      JDialog dialog = panel.createDialog(wizard, "PDML Warning(s)");
      dialog.setResizable(true);
      // Binds the import help topic to the dialog's root pane.
      MainMenu.bindHelpKeyStatic("help/tops/data/enhanced/importdmfhowto.htm#missing", dialog.getRootPane());
      dialog.setVisible(true);

      boolean userAction = panel.getValue() == "Next";

      dialog.dispose();
      return userAction;
   }	// displayWarnings


   /**
    * Returns true only when Response is chosen; Request or closing the dialog returns false, and
    * the caller keeps "Request".
    */
   private final boolean displayInitialMsgTypeDialog(WizardFrame wizard)
   {
      JOptionPane panel = new JOptionPane();
      panel.setOptionType(JOptionPane.OK_CANCEL_OPTION);

      String panelText = "The first message appears to be sent by the server,\n" +
                         "do you want to treat it as a Response (Recommended)\n" +
                         "or a Request?  (i.e. Maybe it is a response to the\n" +
                         "socket opening, like a server welcome message)";

      panel.setMessage(panelText);
      panel.setOptions(new Object[]
            {
               "Request", "Response"
            }
      );
      panel.setInitialValue("Response");

      JDialog dialog = panel.createDialog(wizard, "Initial Message Type");
      dialog.setResizable(true);
      dialog.pack();
      MainMenu.bindHelpKeyStatic("help/tops/data/enhanced/importdmfhowto.htm#missing", dialog.getRootPane());
      dialog.setVisible(true);

      boolean userAction = panel.getValue() == "Response";

      dialog.dispose();
      return userAction;

   }	// display Message Type dialog


   /**
    * Returns true for Fill, after substituting the fill values into the masked ranges, and for
    * Don't Fill; it returns false for Cancel or when the dialog is closed, and the caller then
    * stays on the layer page.
    */
   private final boolean fillMissingFields(WizardFrame wizard,
                                           ArrayList fieldRangeSets[])
   {
      JOptionPane panel;
      boolean userAction;
      panel = new JOptionPane();
      panel.setOptionType(JOptionPane.OK_CANCEL_OPTION);

      MissingFieldsPanel mfPanel = new MissingFieldsPanel(pdmlData, fieldRangeSets);
      panel.setMessage(mfPanel);
      panel.setOptions(new Object[]
            {
               "Fill", "Don't Fill", "Cancel"
            }
      );
      panel.setInitialValue("Fill");

      JDialog dialog = panel.createDialog(wizard, "PDML Missing fields");
      MainMenu.bindHelpKeyStatic("help/tops/data/enhanced/importdmfhowto.htm#missing", dialog.getRootPane());
      dialog.setVisible(true);

      // getValue is null when the dialog is closed without choosing an option.
      if (null == panel.getValue())
      {
         userAction = false;
      }
      else if (panel.getValue() == "Fill")
      {
         String d1;
         String d2;
         d1 = mfPanel.fillByteField.getString();
         d2 = mfPanel.fillWordField.getString();
         // The first two characters of each field's text are dropped before padding.
         d1 = d1.substring(2);
         d2 = d2.substring(2);

         // The byte value is padded to two characters: empty becomes "00", and "A" becomes "A0";
         // longer text is used as it is.
         if (d1.length() == 0)
         {
            d1 = "00";
         }
         else if (d1.length() == 1)
         {
            d1 += "0";
         }

         // The word value is right-padded with zeros to at least four characters, so "1" becomes
         // "1000".
         while (d2.length() < 4)
         {
            d2 += "0";
         }

         // The byte value comes first and the word value second in the array passed to
         // substituteMasked.
         PacketParser.substituteMasked(pdmlData.getMessageList(), fieldRangeSets, new String[]
                                    {
                                       d1, d2
                                    }
                                   );

         userAction = true;
      }
      else if (panel.getValue() == "Don't Fill")
      {
         userAction = true;
      }
      else
      {
         // Cancel, and any other value, returns false.
         userAction = false;
      }

      dialog.dispose();
      return userAction;

   }	// fillMissingFields

}
