/*
 * A Swing panel that edits one message of a SIP flow: its header and body text, with filler tokens
 * embedded in each, plus an optional send delay. For ISUP messages it shows an ISUP parameter
 * panel instead of the two editor tabs. showMessage loads a message and finds its default template
 * in the flow store; the toolbars and popup menus drive editing; commitEdits writes the editors
 * back into the message. showMessage overwrites the editor content without saving it, so pending
 * edits survive only if commitEdits runs first. Copy, cut, drag and paste go through
 * MsgTransferHandler, and a static QuickList model shared by every instance stores named messages.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.FullTokenEditor;
import com.minobex.sp.client.widgets.FullTokenEditor.FillerInterface;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.sip.DefaultSipFlowStore;
import com.minobex.sp.product.coast.comm.flowrepository.QuickListTransfer;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Implements ActionListener only so the send delay check box can enable or disable the delay
 * field; the toolbars and popup menus have their own listeners.
 */
public final class SipMessageEditor extends JPanel implements ActionListener
{
  /**
   * Column titles for the QuickList table. Their order must match the cases 0 to 3 in
   * quickListModel.getValueAt: saved name from notes, message name, header preview, body preview.
   */
  private static String[] columnNames = {"Saved Name", "Message Type", "Headers", "Body"};

  /**
   * Store chosen by the constructor argument. It supplies the header and body filler catalogs,
   * default flows and action messages, body part templates and the list used to check copy
   * buffers.
   */
  private final DefaultSipFlowStore flowStore;
  /**
   * Replaces the tabs in the CENTER slot while an ISUP message is shown, and gives them back for
   * any other protocol.
   */
  private final IsupParameterPanel isupPanel = new IsupParameterPanel();
  private final FullTokenEditor headerEditor;
  private final FullTokenEditor bodyEditor;
  /**
   * Each toolbar wraps one editor, and the popup menu it creates reaches back into this panel's
   * fields. Both are built in the constructor right after their editors.
   */
  protected final EditorToolBar headerToolBar;
  protected final EditorToolBar bodyToolBar;
  /**
   * Tab index 0 holds the header editor and index 1 the body editor. The F1 help action and
   * showMessage's setEnabledAt calls depend on that order.
   */
  protected final JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
  private JPanel headerPanel = new JPanel();
  private JScrollPane headerScroll = new JScrollPane();
  private JPanel bodyPanel = new JPanel();
  private JScrollPane bodyScroll = new JScrollPane();
  /**
   * Holds the send delay check box and field along the top edge. showMessage hides it for messages
   * whose sendDelay is negative.
   */
  private JPanel delayPanel = new JPanel();
  private JCheckBox sendDelayCheck = new JCheckBox("Send Delay (ms)");
  private LongTextField sendDelayField = new LongTextField(5, false);

  /** Constructor - the id selects the FlowStore that provides the available fillers */
  public SipMessageEditor(int theNonGettysburgAddress)
  {
    // The editors must exist before the toolbars, because each EditorToolBar constructor registers
    // a caret listener and a popup mouse listener on the editor it is given. The boolean passed to
    // each EditorUpdater tells it which editor it serves when a filler is inserted.
    this.flowStore = DefaultSipFlowStore.Instance(theNonGettysburgAddress);
    // Body editor is a FullTokenEditor
    bodyEditor = new FullTokenEditor(new EditorUpdater(false));      
    // Header editor is a FullTokenEditor
    headerEditor = new FullTokenEditor(new EditorUpdater(true));
    headerToolBar = new EditorToolBar(this.headerEditor);
    bodyToolBar = new EditorToolBar(this.bodyEditor);
    try
    {
      setLayout(new BorderLayout());
      setPreferredSize(new Dimension(200, 450));
      setMinimumSize(new Dimension(100, 50));
      add(tabs, BorderLayout.CENTER);

      tabs.addTab("Headers", null, headerPanel, null);
      headerPanel.setLayout(new BorderLayout(0, 0));

      headerPanel.add(headerToolBar, BorderLayout.NORTH);
      headerPanel.add(headerScroll, BorderLayout.CENTER);
      headerScroll.getViewport().add(headerEditor);

      tabs.addTab("Body", null, bodyPanel, null);
      bodyPanel.setLayout(new BorderLayout(0, 0));
      bodyPanel.add(bodyToolBar, BorderLayout.NORTH);
      bodyPanel.add(bodyScroll, BorderLayout.CENTER);
      bodyScroll.getViewport().add(bodyEditor);

      delayPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      add(delayPanel, BorderLayout.NORTH);
      delayPanel.add(sendDelayCheck);
      delayPanel.add(sendDelayField);
      StyleUtil.Apply(sendDelayCheck);
      StyleUtil.Apply(sendDelayField);
      sendDelayCheck.setPreferredSize(new Dimension(120, 20));
      sendDelayField.setPreferredSize(new Dimension(55, 20));
      sendDelayCheck.addActionListener(this);
      sendDelayField.setToolTipText(Strings.GTEandLTE("Send Delay", "0/no-delay", "65535"));

      // Starts in the same state showMessage gives a null message: editors disabled and Use
      // Default selected. The first showMessage call then sets the real state.
      bodyEditor.setEnabled(false);
      bodyToolBar.useDefaultCheck.setEnabled(false);
      headerEditor.setEnabled(false);
      headerToolBar.useDefaultCheck.setEnabled(false);

      headerToolBar.useDefaultCheck.setSelected(true);
      bodyToolBar.useDefaultCheck.setSelected(true);

      // currentMsg is still null here, so refreshState takes its no-message branch: it makes both
      // editors read-only and disables every toolbar control.
      headerToolBar.refreshState();
      bodyToolBar.refreshState();

      // Each editor gets its own handler, and the handler's flag decides whether a copied fragment
      // counts as header or body when the clipboard asks if it has data.
      bodyEditor.setTransferHandler(new MsgTransferHandler(false));
      headerEditor.setTransferHandler(new MsgTransferHandler(true));
      
      // Picks the help page from the visible tab and the token under the caret. A caret on a
      // filler opens the filler help for that part; anything else opens the general message editor
      // help.
      AbstractAction helpAction = new AbstractAction() 
      {
        @Override
        public final void actionPerformed(ActionEvent ae) 
        {
          if (tabs.getSelectedIndex() == 1)
          {
            int pos = bodyEditor.getCaretPosition();
            FullTokenEditor.Token tok = bodyEditor.getTokenAt(pos);
            List<?> bodyFillers = bodyEditor.getFillerTokens();
            // indexOf gives -1 when the caret token is not one of the editor's filler tokens, so
            // standardLines is true for ordinary text and false when the caret sits on a filler.
            boolean standardLines = 0 > bodyFillers.indexOf(tok);
            if (standardLines)
            {
              MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm#SIP_Messages_Editor_Right_Column", "_blank");
            }
            else
            {
              MainMenu.getInstance().loadWebPage("help/params/ims/sdp_filler.htm#", "_blank");
            }
          }
          else
          {
            int pos = headerEditor.getCaretPosition();
            FullTokenEditor.Token tok = headerEditor.getTokenAt(pos);
            List<?> headerFillers = headerEditor.getFillerTokens();
            boolean standardLines = 0 > headerFillers.indexOf(tok);
            if (standardLines == false)
            {
              MainMenu.getInstance().loadWebPage("help/params/ims/sip_filler.htm#", "_blank");
            }
            else
            {
              MainMenu.getInstance().loadWebPage("help/params/ims/sip_control.htm#SIP_Messages_Editor_Right_Column", "_blank");
            }
          }
        }
      };
      
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F1 and Ctrl+F1 trigger help while focus is in any
      // child of this panel, including either editor.
      this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
      this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
      this.getActionMap().put("openHelp", helpAction);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * These three identify the message on screen. showMessage compares them by reference to decide
   * whether it must reload the editors.
   */
  P_SipFlow currentFlow;
  int currentStep;
  P_SipFlow.Msg currentMsg;
  /**
   * Template message from the flow store that matches currentMsg. It is null when none is found or
   * no message is shown. It supplies defaults, the reset content and the body part list.
   */
  P_SipFlow.Msg defaultMsg;

  /**
   * Shows msg, the step-th message of flow pf, or clears the editor when msg is null. Along the
   * way it copies the default's allowsHeaders and allowsSdp flags, and the default text when a
   * part uses its default, into msg itself.
   */
  public final void showMessage(P_SipFlow pf, int step, P_SipFlow.Msg msg)
  {
    // A repeated call with the same objects only refreshes the toolbars, so text typed but not yet
    // committed stays in the editors. openQuickList sets currentMsg to null first to force a full
    // reload.
    if  (pf == currentFlow && currentStep == step && currentMsg == msg)
    {
      // Same flow, same msg, no need to reset
      headerToolBar.refreshState();
      bodyToolBar.refreshState();
      return;
    }
    
    currentFlow = pf;
    currentStep = step;
    currentMsg = msg;

    // The default is looked up again on every change of message. The null-message branch below
    // clears it.
    if (currentMsg != null)
    {
      defaultMsg = findDefaultMessage();
    }

    if (currentMsg != null)
    {
      // ISUP messages have no header/body text to edit here, so the tabs are swapped out for the
      // ISUP panel.
      if ("isup".equals(currentMsg.protocol))
      {
        // tabs.getParent() == this tells whether the tabs are still in place, so the swap happens
        // only once when several ISUP messages are shown in a row.
        if (tabs.getParent() == this)
        {
          // Replace the header/body tabs with the ISUP panel
          remove(tabs);
          add(isupPanel, BorderLayout.CENTER);
          tabs.validate();
          isupPanel.validate();
          isupPanel.repaint();
          // Revalidates the container this panel sits in so the swapped component is laid out.
          // This assumes the panel has already been added to a parent.
          this.getParent().validate();
        }
        // Pass the editor state and the messages to the ISUP panel
        isupPanel.setActive(enabled, editable);
        isupPanel.setMessages(currentMsg, defaultMsg);
      }
      else
      {
        // sendDelay works in three ranges. Below 0 the message has no delay setting and the panel
        // is hidden; 0 means no delay and leaves the box unchecked; above 0 it is checked. For
        // example, 250 shows a checked box with 250, 0 shows an unchecked box with 0, and -1 hides
        // the panel.
        delayPanel.setVisible(currentMsg.sendDelay >= 0);
        sendDelayCheck.setSelected(currentMsg.sendDelay > 0);
        if (currentMsg.sendDelay > 0)
        {
          sendDelayField.setValue((long) currentMsg.sendDelay);
        }
        else
        {
          // Reset the send delay to zero
          sendDelayField.setValue((long) 0);
        }
        
        // Coming from an ISUP message, the ISUP panel is taken out and the tabs go back into the
        // CENTER slot.
        if (tabs.getParent() != this)
        {
          // Remove the ISUP panel
          remove(isupPanel);
          // Add back in the header/body tabs
          add(tabs, BorderLayout.CENTER);
          tabs.repaint();
        }
        // Enable both tabs
        tabs.setEnabledAt(0, true);
        tabs.setEnabledAt(1, true);

        // Take header support from the default message
        if (defaultMsg != null)
        {
          // The default message decides whether headers may be edited, and this overwrites the
          // flag stored on currentMsg.
          currentMsg.allowsHeaders = defaultMsg.allowsHeaders;
        }
        // A message that may not carry custom headers is forced onto the default headers, and its
        // tab is disabled.
        if (!currentMsg.allowsHeaders)
        {
          currentMsg.useDefaultHeaders = true;
          tabs.setEnabledAt(0, false);
        }
        // Text and fillers come from the default while Use Default applies. addAll copies
        // references, so afterwards both lists hold the same Filler objects.
        if (currentMsg.useDefaultHeaders && defaultMsg != null)
        {
          // Load the default headers
          currentMsg.header = defaultMsg.header;
          currentMsg.headerFillers.clear();
          currentMsg.headerFillers.addAll(defaultMsg.headerFillers);
        }
        // Take SDP support from the default message
        if (defaultMsg != null)
        {
          // Same rule as for headers: the default decides whether a custom body (SDP) is allowed.
          currentMsg.allowsSdp = defaultMsg.allowsSdp;
        }
        if (!currentMsg.allowsSdp)
        {
          currentMsg.useDefaultSdp = true;
          tabs.setEnabledAt(1, false);
        }
        if (currentMsg.useDefaultSdp && defaultMsg != null)
        {
          // Load the default sdp
          currentMsg.sdp = defaultMsg.sdp;
          currentMsg.sdpFillers.clear();
          currentMsg.sdpFillers.addAll(defaultMsg.sdpFillers);
        }

        // Handle fillers for editors
        headerFillers = wrapFillers(true, currentMsg.headerFillers);
        sdpFillers = wrapFillers(false, currentMsg.sdpFillers);
        headerEditor.setContent(currentMsg.header, headerFillers);
        bodyEditor.setContent(currentMsg.sdp, sdpFillers);
        // Handle State
        headerToolBar.useDefaultCheck.setEnabled(currentMsg.allowsHeaders);
        headerToolBar.useDefaultCheck.setSelected(currentMsg.useDefaultHeaders);
        bodyToolBar.useDefaultCheck.setEnabled(currentMsg.allowsSdp);
        bodyToolBar.useDefaultCheck.setSelected(currentMsg.useDefaultSdp);
        bodyEditor.setEnabled(currentMsg.allowsSdp);
        headerEditor.setEnabled(currentMsg.allowsHeaders);
      } 
    }
    else
    {
      // No message: the delay panel, tabs, editors and ISUP panel are all emptied and disabled,
      // and the default is dropped.
      delayPanel.setVisible(false);
      isupPanel.setMessages(new P_SipFlow.Msg(), null);
      isupPanel.setActive(false, false);
      tabs.setEnabledAt(0, false);
      tabs.setEnabledAt(1, false);
      headerFillers = new ArrayList<FillerInterface>();
      // Both editors get the same empty list object here. showMessage with a real message replaces
      // both fields with separate lists.
      sdpFillers = headerFillers;
      headerEditor.setContent("", headerFillers);
      bodyEditor.setContent("", sdpFillers);        
      bodyEditor.setEnabled(false);
      bodyToolBar.useDefaultCheck.setEnabled(false);
      headerEditor.setEnabled(false);
      headerToolBar.useDefaultCheck.setEnabled(false);
      headerToolBar.useDefaultCheck.setSelected(true);
      bodyToolBar.useDefaultCheck.setSelected(true);
      defaultMsg = null;
    }

    // The toolbars are refreshed after the Use Default boxes are set, because refreshState reads
    // them. actionPerformed(null) syncs the delay field's enabled state with the check box; that
    // method never reads its event argument.
    headerToolBar.refreshState();
    bodyToolBar.refreshState();
    actionPerformed(null);
  }

  /** Enables the send delay field when its check box is selected */
  @Override
  public final void actionPerformed(ActionEvent e) 
  {
    // Called by the check box and by showMessage. The field can only be edited while the box is
    // checked.
    sendDelayField.setEnabled(sendDelayCheck.isSelected());
  }

  /**
   * Writes the editor state back into currentMsg and returns null on success or a message
   * describing the first problem. Checks run in order: headers, body, send delay, copy buffers. An
   * early return leaves the parts already written in place.
   */
  public final String commitEdits()
  {
    if (currentMsg == null)
    {
      return null;
    }

    if ("isup".equals(currentMsg.protocol))
    {
      // ISUP messages are edited inside the ISUP panel, so only its validation result is passed on
      // here.
      return isupPanel.getValidationError();
    }

    if (currentMsg.allowsHeaders)
    {
      currentMsg.useDefaultHeaders = headerToolBar.useDefaultCheck.isSelected();
      if (!headerToolBar.useDefaultCheck.isSelected())
      {
        ArrayList<FillerInterface> newFillers = new ArrayList<FillerInterface>();
        // getContent returns the plain text and fills newFillers with the editor's filler objects.
        // The cast to FillerWrapper holds because every filler this class hands to the editors,
        // whether via setContent or insertFiller, is a FillerWrapper.
        String header = headerEditor.getContent(newFillers);
        currentMsg.header = header;
        currentMsg.headerFillers.clear();
        for (FillerInterface fm : newFillers)
        {
          FillerWrapper fw = (FillerWrapper)fm;
          currentMsg.headerFillers.add(fw.filler);
        }
        // Only CR, LF and printable ASCII 0x20 to 0x7E are accepted, so a tab or an accented
        // letter fails. The loop prints bytes below 0x20; since Java bytes are signed, this also
        // catches bytes of non-ASCII characters, and it prints any CR or LF bytes as well.
        if (currentMsg.header.matches("[\\r\\n\\x20-\\x7E]*") == false)
        {
          byte[] barr = currentMsg.header.getBytes();
          for (byte by : barr)
          {
            if (by < 0x20)
            {
              System.out.println("Invalid character: " + by);
            }
          }
          return "Invalid header content, only ASCII characters allowed";
        }
      }
      else if (defaultMsg != null)
      {
        // With Use Default selected and a default present, the stored custom header is emptied.
        // showMessage loads the default text again whenever this message is shown.
        currentMsg.header = "";
        currentMsg.headerFillers.clear();
      }
      // The Copy-to-Buffers button is visible only when the current flow supports supplementary
      // data (see refreshState). While it is hidden, any buffered header copies are discarded.
      if (!headerToolBar.copyBuffersButton.isVisible())
      {
        currentMsg.headerCopies.clear();
      }
    }
    else
    {
      // Headers not allowed: the message is reset to default headers with no custom text, fillers
      // or copies.
      currentMsg.useDefaultHeaders = true;
      currentMsg.header = "";
      currentMsg.headerFillers.clear();
      currentMsg.headerCopies.clear();
    }

    if (currentMsg.allowsSdp)
    {
      // The body follows the same rules as the header above, using the SDP fields and the body
      // copy list.
      currentMsg.useDefaultSdp = bodyToolBar.useDefaultCheck.isSelected();
      if (!bodyToolBar.useDefaultCheck.isSelected())
      {
        ArrayList<FillerInterface> newFillers = new ArrayList<FillerInterface>();
        String sdp = bodyEditor.getContent(newFillers);
        currentMsg.sdp = sdp;        
        currentMsg.sdpFillers.clear();
        for (FillerInterface fm : newFillers)
        {
          FillerWrapper fw = (FillerWrapper)fm;
          currentMsg.sdpFillers.add(fw.filler);
        }

        if (currentMsg.sdp.matches("[\\r\\n\\x20-\\x7E]*") == false)
        {
          return "Invalid body content, only ASCII characters allowed";
        }
      }
      else if (defaultMsg != null)
      {
        currentMsg.sdp = "";
        currentMsg.sdpFillers.clear();
      }
      if (!bodyToolBar.copyBuffersButton.isVisible())
      {
        currentMsg.bodyCopies.clear();
      }
    }
    else
    {
      currentMsg.useDefaultSdp = true;
      currentMsg.sdp = "";
      currentMsg.sdpFillers.clear();
      currentMsg.bodyCopies.clear();
    }
    
    // A negative sendDelay marks a message with no delay setting, and it is left unchanged.
    if (currentMsg.sendDelay >= 0)
    {
      if (sendDelayCheck.isSelected())
      {
        try
        {
          // commitEdit parses the typed text, and getGTEandLTE applies the 0 to 65535 range. Any
          // exception from either step becomes the returned error text, and sendDelay keeps its
          // old value.
          sendDelayField.commitEdit();
          currentMsg.sendDelay = sendDelayField.getGTEandLTE("Send Delay", 0L, 65535L).intValue();
        }
        catch (Exception ex)
        {
          return ex.getMessage();
        }
      }
      else
      {
        currentMsg.sendDelay = 0;
      }
    }

    // Validate the copy buffers against the available tokens
    final ArrayList fillers = flowStore.getCopySupportedHeaderFillers();
    final String invalidBufErr = currentMsg.validateBuffers(fillers);
    if (invalidBufErr != null)
    {
      return invalidBufErr;
    }

    return null;
  }
  
  /**
   * Finds the template that matches currentMsg. Flow id 0 marks a scenario flow, where the default
   * is found through the step's action and the message's index in that action. Any other id is a
   * protocol flow, where the default flow's messages are searched. Any exception is printed and
   * gives null.
   */
  private P_SipFlow.Msg findDefaultMessage()
  {
    try
    {
      if (currentFlow.id == 0)
      {
        // Scenario Flow
        P_SipFlow.Action currentAction = currentFlow.steps.get(currentStep).action;
        // Get the action (defaults are selected based on index in the Action.messages list)
        P_SipFlow.Action defaultAction = currentAction.findActionForMessage(currentMsg);
        if (defaultAction == null)
        {
          ClientLog.log("SPME.checkMsg: Didn't find action for message?");      
        }
        // Defaults are looked up by position in the action's message list. For example, the third
        // message of the action (index 2) maps to the store's action message at index 2.
        int index = defaultAction.messages.indexOf(currentMsg);
        if (index < 0) 
        {
          ClientLog.log("SPME.checkMsg: Didn't find msg in action");
        }
        P_SipFlow.Msg def = flowStore.findActionMessage(defaultAction, index);
        if (def == null)
        {
          // Didn't find the default message
          ClientLog.log("SPME.checkMsg: Didn't find default message");      
          return null;
        }
        // Got the default message
        ClientLog.log("SPME.checkMsg: FOUND DEFAULT: " + currentFlow.id + " msgid: " + currentMsg.defaultId + "==" + def.defaultId + " name: " + currentMsg.name);
        return def;
      }
      else
      {
        // Protocol flow, look up its default flow
        P_SipFlow def = flowStore.getDefaultSipFlow(currentFlow.id);
        if (def != null)
        {
          // Check the message at the same index
          P_SipFlow.Msg defMsg = (currentStep >= 0 && currentStep < def.messages.size()) ? def.messages.get(currentStep) : null;
          if (defMsg != null && defMsg.theSame(currentMsg))
          {
            return defMsg;
          }
          else
          {
            // Find first msg that matches default
            ClientLog.log("SPME.checkMsg: Default message not at same index");
            for (P_SipFlow.Msg dm : def.messages)
            {
              if (dm.theSame(currentMsg))
              {
                return dm;
              }
            }
            // No matching default message
            ClientLog.log("SPME.checkMsg: Didn't find default message");      
            return null;
          }
        }
        else
        {
          // Default flow not found
          return null;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }
  
    // DATA
  
  boolean editable = true;
  /**
   * Chooses the owner window of the QuickList dialog: the main menu window when true, otherwise
   * the window that contains this panel.
   */
  boolean useMainMenuOwner = true;
  /**
   * enabled and editable are set together by setEditState. Toolbars allow editing only when both
   * are true and Use Default is unchecked.
   */
  boolean enabled = true;
  /**
   * Wrappers last passed to each editor by showMessage or the Reset button.
   */
  List<FillerInterface> headerFillers;
  List<FillerInterface> sdpFillers;

  /**
   * Stores the flags first and then refreshes, because refreshState and the Reset handler read
   * enabled and editable from these fields.
   */
  public final void setEditState(boolean pbEnable, boolean pbEditable)
  {
    editable = pbEditable;
    enabled = pbEnable;
    headerToolBar.refreshState();
    bodyToolBar.refreshState();
    isupPanel.setActive(pbEnable, pbEditable);
  }

  /**
   * Wraps each Filler without copying it, so an offset set on a wrapper changes the Filler in the
   * given list. isHeader picks the catalog the wrapper uses for its label.
   */
  public final List wrapFillers(boolean isHeader, List<P_SipFlow.Filler> theFillers)
  {
    ArrayList<FillerInterface> wrappers = new ArrayList<FillerInterface>();
    for (P_SipFlow.Filler filler : theFillers)
    {
      wrappers.add(new SipMessageEditor.FillerWrapper(isHeader, filler));
    }
    return wrappers;
  }

  /**
   * Builds a new message holding only the selected slice of this editor's part, with copies of the
   * fillers inside it moved to offsets relative to the slice start. Returns null for an invalid
   * selection.
   */
  public final P_SipFlow.Msg copySelection(FullTokenEditor ste) {
    ClientLog.log("SPME.copy " + ((ste == headerEditor) ? "Header" : "Body"));

    int start = ste.getSelectionStart();
    int end = ste.getSelectionEnd();

    if (start < 0 || start > end || end < 0) {
      return null;
    }

    // Convert to token positions
    int ffStart = ste.editorToFillOffset(start);
    int ffEnd = ste.editorToFillOffset(end);

    P_SipFlow.Msg tf = new P_SipFlow.Msg();
    ArrayList<FillerInterface> fillers = new ArrayList<FillerInterface>();
    String fulText = ste.getContent(fillers);
    if (bodyEditor == ste) {
      tf.sdp = fulText.substring(ffStart, ffEnd);        
      for (int i = 0; i < fillers.size(); i++) {
        FillerInterface filler = fillers.get(i);
        int ff = filler.getOffset();
        // The loop assumes fillers are ordered by offset and stops at the first one past the end.
        // A filler exactly at the end is kept. For example, selection 10 to 20 keeps a filler at
        // 20 and stores it at 10.
        if (ff > ffEnd) {
          break;
        }
        if (ff >= ffStart) {
          // This rebases a copy of the filler, not the editor's own state. For example, a filler
          // at offset 12 in a selection starting at 10 is stored at offset 2.
          tf.sdpFillers.add(new P_SipFlow.Filler(filler.getId(), ff - ffStart));
        }
      }
    } else if (headerEditor == ste) {
      // Header slice: the same rebasing as for the body, stored in headerFillers.
      tf.header = fulText.substring(ffStart, ffEnd);        
      for (int i = 0; i < fillers.size(); i++) {
        FillerInterface filler = fillers.get(i);
        int ff = filler.getOffset();
        if (ff > ffEnd) {
          break;
        }
        if (ff >= ffStart) {
          tf.headerFillers.add(new P_SipFlow.Filler(filler.getId(), ff - ffStart));
        }
      }
    }
    return tf;
  } 

  /**
   * Pastes a copied message fragment into ste at the selection. The selection is deleted first,
   * then the text is rebuilt around the insertion point and handed to the editor together with the
   * merged filler list. Returns null on success or an error text.
   */
  final String pasteMsg(FullTokenEditor ste, P_SipFlow.Msg tf)
  {
    ClientLog.log("SPME.pasteMsg " + ((ste == headerEditor) ? "Header" : "Body"));

    int selStart = ste.getSelectionStart();
    int selEnd = ste.getSelectionEnd();
    if (selStart < 0 || selStart > selEnd || selEnd < 0) {
      return "Invalid insertion point";
    }

    int fullCaretPos = ste.getCaretPosition();
    fullCaretPos = ste.editorToFillOffset(fullCaretPos);

    // Pasting is only possible while the target part is allowed and Use Default is unchecked. The
    // current check box state is also copied into the message.
    if (ste == bodyEditor && currentMsg.allowsSdp) {
      currentMsg.useDefaultSdp = bodyToolBar.useDefaultCheck.isSelected();
      if (!bodyToolBar.useDefaultCheck.isSelected()) {
        // The insertion point is converted before the selection is deleted, since the deleted text
        // collapses to the selection start.
        int bodyTokPos = ste.editorToFillOffset(selStart);

        // Delete selection, if any
        if (selEnd > selStart && selStart >= 0)
        {
          // The selection is removed from the editor, so its own filler bookkeeping handles the
          // removal.
          ste.replaceSelection("");
        }        
        
        ArrayList<FillerInterface> existingFillers = new ArrayList<FillerInterface>();
        // The editor is read again after the deletion, so the text and offsets no longer include
        // the removed selection.
        String existingText = ste.getContent(existingFillers);
        if (bodyTokPos < 0 || bodyTokPos > existingText.length())
        {
          return "Invalid insertion point";
        }
        StringBuilder sb = new StringBuilder();
        // Include previous text up to point of insert
        sb.append(existingText.substring(0, bodyTokPos));
        // Insert the text to be pasted
        String bodyText = tf.sdp;
        // Curly double quotes become plain ones, which keeps the pasted text inside the ASCII
        // range that commitEdits requires.
        bodyText = bodyText.replace('\u201c', '"');
        bodyText = bodyText.replace('\u201d', '"');
        sb.append(bodyText);
        // Add existing text after point of insert
        sb.append(existingText.substring(bodyTokPos));

        // Now adjust all fillers after the insertion point (add the length of the inserted text)
        int offsetAdjust = bodyText.length();

        // Insert at position will be the first filler with an offset after insert point (could be a new first position or an existing position or could be appending at end)
        int insertAt = existingFillers.size();
        // Only fillers strictly after the insertion point move. For example, in "abcdef" with
        // fillers at 1 and 4, pasting "XY" at 3 moves the filler at 4 to 6, leaves the one at 1
        // alone, and sets insertAt to 1. A filler exactly at the insertion point stays before the
        // pasted text.
        for (int i = 0; i < existingFillers.size(); i++)
        {
          FillerInterface existingFiller = existingFillers.get(i);        
          int fillOffset = existingFiller.getOffset();
          if (fillOffset > bodyTokPos)
          {
            if (insertAt == existingFillers.size())
            {
              insertAt = i; // First filler with offset after insert point
            }
            
            int newOffset = fillOffset + offsetAdjust;

            // Set the offset to the new position (adjusted by length of inserted text)
            existingFiller.setOffset(newOffset);
          }
        }

        // Add the fillers from the pasted message to the existing fillers at insert point, adjusted by offset of start of insert
        for (int i = tf.sdpFillers.size() - 1; i >= 0; i--)
        {
          // Walking the pasted fillers backwards while always inserting at insertAt keeps them in
          // their original order. For example, A at 0 and B at 2 pasted at 3 end up as A at 3 and
          // B at 5, in that order.
          P_SipFlow.Filler filler = tf.sdpFillers.get(i);
          // Make a wrapper for the filler
          FillerWrapper fw = new FillerWrapper(false, new P_SipFlow.Filler(filler));
          int foff = fw.getOffset();
          int newOffset = foff + bodyTokPos;
          // Adjust the filler to the new offset
          fw.setOffset(newOffset);
          // Insert it in the list
          existingFillers.add(insertAt, fw);
        }
        // Now set the resulting text and fillers as the text of this editor
        ste.setContent(sb.toString(), existingFillers);
        // Set the caret position
        int newBodyTokPos = bodyTokPos + bodyText.length();
        // The caret goes just after the pasted text, converted back from a fill offset to an
        // editor offset because the rebuilt content may show fillers at a different width.
        int newBodyCaretPos = ste.fillToEditorOffset(newBodyTokPos);
        ste.setCaretPosition(newBodyCaretPos);
      }
      else
      {
        return "Message Body is not editable";
      }
    } else if (ste == headerEditor && currentMsg.allowsHeaders) {
      // The header branch mirrors the body branch, using tf.header and tf.headerFillers.
      currentMsg.useDefaultHeaders = headerToolBar.useDefaultCheck.isSelected();
      if (!headerToolBar.useDefaultCheck.isSelected()) {
        int tokPos = ste.editorToFillOffset(selStart);

        // Delete selection, if any
        if (selEnd > selStart && selStart >= 0)
        {
          ste.replaceSelection("");
        }        

        ArrayList<FillerInterface> existingFillers = new ArrayList<FillerInterface>();
        String existingText = ste.getContent(existingFillers);
        if (tokPos < 0 || tokPos > existingText.length())
        {
          return "Invalid insertion point";
        }
        StringBuilder sb = new StringBuilder();
        // Include previous text up to point of insert
        sb.append(existingText.substring(0, tokPos));
        // Insert the text to be pasted
        String bodyText = tf.header;
        bodyText = bodyText.replace('\u201c', '"');
        bodyText = bodyText.replace('\u201d', '"');
        sb.append(bodyText);
        // Add existing text after point of insert
        sb.append(existingText.substring(tokPos));

        // Now adjust all fillers after the insertion point (add the length of the inserted text)
        int offsetAdjust = bodyText.length();

        // Insert at position will be the first filler with an offset after insert point (could be a new first position or an existing position or could be appending at end)
        int insertAt = existingFillers.size();
        for (int i = 0; i < existingFillers.size(); i++)
        {
          FillerInterface existingFiller = existingFillers.get(i);        
          int fillOffset = existingFiller.getOffset();
          if (fillOffset > tokPos)
          {
            if (insertAt == existingFillers.size())
            {
              insertAt = i; // First filler with offset after insert point
            }
            
            int newOffset = fillOffset + offsetAdjust;

            // Set the offset to the new position (adjusted by length of inserted text)
            existingFiller.setOffset(newOffset);
          }
        }

        // Add the fillers from the pasted message to the existing fillers at insert point, adjusted by offset of start of insert
        for (int i = tf.headerFillers.size() - 1; i >= 0; i--)
        {
          P_SipFlow.Filler filler = tf.headerFillers.get(i);
          // Make a wrapper for the filler
          FillerWrapper fw = new FillerWrapper(true, new P_SipFlow.Filler(filler));
          int foff = fw.getOffset();
          int newOffset = foff + tokPos;
          // Adjust the filler to the new offset
          fw.setOffset(newOffset);
          // Insert it in the list
          existingFillers.add(insertAt, fw);
        }
        // Now set the resulting text and fillers as the text of this editor
        ste.setContent(sb.toString(), existingFillers);
        // Set the caret position
        int newTokPos = tokPos + bodyText.length();
        int newCaretPos = ste.fillToEditorOffset(newTokPos);
        ste.setCaretPosition(newCaretPos);
      }
      else
      {
        return "Message Body is not editable";
      }
    }
    else
    {
      return "Message Body is not editable";
    }

    return null;
  } 

  /**
   * Pastes plain text into ste at the selection. Curly quotes are straightened and line breaks
   * converted to the toolbar's line-ending mode. No fillers are added, but existing fillers after
   * the insertion point are shifted. Returns null or an error text.
   */
  final String pasteText(FullTokenEditor ste, String txt)
  {
    ClientLog.log("SPME.pasteTxt " + ((ste == headerEditor) ? "Header" : "Body"));

    // Replace typographic double quotes with plain ones
    String tmpText = txt.replace('\u201c', '"');
    tmpText = tmpText.replace('\u201d', '"');
    txt = tmpText;

    int selStart = ste.getSelectionStart();
    int selEnd = ste.getSelectionEnd();
    if (selStart < 0 || selStart > selEnd || selEnd < 0) {
      return "Invalid insertion point";
    }

    int caretPos = ste.getCaretPosition();
    caretPos = ste.editorToFillOffset(caretPos);        

    if (ste == bodyEditor && currentMsg.allowsSdp) {
      currentMsg.useDefaultSdp = bodyToolBar.useDefaultCheck.isSelected();
      if (!bodyToolBar.useDefaultCheck.isSelected()) {
        // Convert all lines to current newline mode
        String newLine = "!^^|";
        // Every line break is first replaced by a marker and the marker then by the chosen ending.
        // If the text already contains the marker, a longer one is used so that existing text is
        // not turned into line breaks.
        if (txt.contains(newLine)) 
        {
          newLine += "^&^&";
        }
        // The regex tries \r\n before \r or \n, so a CRLF pair counts as one break. For example,
        // "a\r\nb\nc" with LF selected becomes "a\nb\nc". If no toggle is selected, txt keeps its
        // original endings.
        String tmptxt = txt.replaceAll("\\r\\n|\\r|\\n", newLine);
        if (bodyToolBar.crlfToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\r\n");
        } 
        else if (bodyToolBar.lfToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\n");
        } 
        else if (bodyToolBar.crToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\r");
        }

        int bodyTokPos = ste.editorToFillOffset(selStart);

        // Delete selection, if any
        if (selEnd > selStart && selStart >= 0)
        {
          ste.replaceSelection("");
        }        

        ArrayList<FillerInterface> existingFillers = new ArrayList<FillerInterface>();
        String existingText = ste.getContent(existingFillers);
        if (bodyTokPos < 0 || bodyTokPos > existingText.length())
        {
          return "Invalid insertion point";
        }
        StringBuilder sb = new StringBuilder();
        // Include previous text up to point of insert
        sb.append(existingText.substring(0, bodyTokPos));
        // Insert the text to be pasted
        sb.append(txt);
        // Add existing text after point of insert
        sb.append(existingText.substring(bodyTokPos));

        // Now adjust all fillers after the insertion point (add the length of the inserted text)
        int offsetAdjust = txt.length();

        // Insert at position will be the first filler with an offset after insert point (could be a new first position or an existing position or could be appending at end)
        int insertAt = existingFillers.size();

        for (int i = 0; i < existingFillers.size(); i++)
        {
          FillerInterface existingFiller = existingFillers.get(i);        
          int fillOffset = existingFiller.getOffset();
          // Existing fillers after the insertion point move by the pasted length, for example by 5
          // for "hello". Plain text brings no fillers of its own.
          if (fillOffset > bodyTokPos)
          {
            if (insertAt == existingFillers.size())
            {
              insertAt = i; // First filler with offset after insert point
            }
            
            int newOffset = fillOffset + offsetAdjust;

            // Set the offset to the new position (adjusted by length of inserted text)
            existingFiller.setOffset(newOffset);
          }
        }

        // Now set the resulting text and fillers as the text of this editor
        ste.setContent(sb.toString(), existingFillers);
        // Set the caret position
        int newBodyTokPos = bodyTokPos + txt.length();
        int newBodyCaretPos = ste.fillToEditorOffset(newBodyTokPos);
        ste.setCaretPosition(newBodyCaretPos);
      }
      else
      {
        return "Message Body is not editable";
      }
    } 
    else if (ste == headerEditor && currentMsg.allowsHeaders) 
    {
      currentMsg.useDefaultHeaders = headerToolBar.useDefaultCheck.isSelected();
      if (!headerToolBar.useDefaultCheck.isSelected()) 
      {
        // The header branch converts line endings with the header toolbar's toggles, which may
        // differ from the body's.
        String newLine = "!^^|";
        if (txt.contains(newLine)) 
        {
          newLine += "^&^&";
        }
        String tmptxt = txt.replaceAll("\\r\\n|\\r|\\n", newLine);
        if (headerToolBar.crlfToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\r\n");
        } 
        else if (headerToolBar.lfToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\n");
        } 
        else if (headerToolBar.crToggle.isSelected()) 
        {
          txt = tmptxt.replace(newLine, "\r");
        }

        int tokPos = ste.editorToFillOffset(selStart);

        // Delete selection, if any
        if (selEnd > selStart && selStart >= 0)
        {
          ste.replaceSelection("");
        }        

        ArrayList<FillerInterface> existingFillers = new ArrayList<FillerInterface>();
        String existingText = ste.getContent(existingFillers);
        if (tokPos < 0 || tokPos > existingText.length())
        {
          return "Invalid insertion point";
        }
        StringBuilder sb = new StringBuilder();
        // Include previous text up to point of insert
        sb.append(existingText.substring(0, tokPos));
        // Insert the text to be pasted
        sb.append(txt);
        // Add existing text after point of insert
        sb.append(existingText.substring(tokPos));

        // Now adjust all fillers after the insertion point (add the length of the inserted text)
        int offsetAdjust = txt.length();

        // Insert at position will be the first filler with an offset after insert point (could be a new first position or an existing position or could be appending at end)
        int insertAt = existingFillers.size();

        for (int i = 0; i < existingFillers.size(); i++)
        {
          FillerInterface existingFiller = existingFillers.get(i);        
          int fillOffset = existingFiller.getOffset();
          if (fillOffset > tokPos)
          {
            if (insertAt == existingFillers.size())
            {
              insertAt = i; // First filler with offset after insert point
            }
            
            int newOffset = fillOffset + offsetAdjust;

            // Set the offset to the new position (adjusted by length of inserted text)
            existingFiller.setOffset(newOffset);
          }
        }

        // Now set the resulting text and fillers as the text of this editor
        ste.setContent(sb.toString(), existingFillers);
        // Set the caret position
        int newTokPos = tokPos + txt.length();
        int newCaretPos = ste.fillToEditorOffset(newTokPos);
        ste.setCaretPosition(newCaretPos);
      }
      else
      {
        return "Message Body is not editable";
      }
    }
    else
    {
      return "Message Body is not editable";
    }

    return null;
  } 
  
  /** Opens the SIP message QuickList */  
  final void openQuickList()
  {
    // The row count is taken before the dialog opens. If it differs afterwards, the list was
    // changed in the dialog and the model is saved.
    final int rowsBefore = quickListModel.getRowCount();

    QuickListDialog.Options setup = new QuickListDialog.Options();
    Window parent = null;
    if (this.useMainMenuOwner)
    {
      parent = MainMenu.getMainMenu();
    }
    else
    {
      parent = SwingUtilities.getWindowAncestor(this);
    }
    setup.owner = parent;
    setup.parent = this; // Location relative
    setup.selectable = true;
    setup.model = quickListModel;
    setup.title = "SIP Message QuickList";
    // The handler copies the chosen entry's header and body into currentMsg, but only for the
    // parts the message allows.
    QuickListDialog.show(setup, new QuickListDialog.SelectHandler()
    {
      @Override
      public final boolean onSelect(int[] rows)
      {
        // Only a single selected row is applied. No selection or several rows leave the message
        // unchanged.
        if (rows != null && rows.length == 1)
        {
          ClientLog.log("SPME.fromQuickList");
          P_SipFlow sflow = quickListModel.getItem(rows[0]);
          // Each QuickList entry is a flow holding one message. A copy of it is used so the saved
          // entry is not changed by later edits.
          P_SipFlow.Msg sm = new P_SipFlow.Msg(sflow.messages.get(0));
          if (currentMsg.allowsHeaders)
          {
            // An empty saved header means the entry had no custom headers, so the message goes
            // back to its default headers.
            currentMsg.useDefaultHeaders = (sm.header.length() == 0);
            currentMsg.header = sm.header;
            currentMsg.headerFillers.clear();
            currentMsg.headerFillers.addAll(sm.headerFillers);
          }
          if (currentMsg.allowsSdp)
          {
            currentMsg.useDefaultSdp = (sm.sdp.length() == 0);
            currentMsg.sdp = sm.sdp;
            currentMsg.sdpFillers.clear();
            currentMsg.sdpFillers.addAll(sm.sdpFillers);
          }
          
          // Clear the current message to force a reset
          P_SipFlow.Msg tmpMsg = currentMsg;
          // Clearing currentMsg defeats the same-message check in showMessage, so the editors are
          // reloaded from the updated message.
          currentMsg = null;
          showMessage(currentFlow, currentStep, tmpMsg);
        }

        return false;
      }
    });
    if (rowsBefore != quickListModel.getRowCount())
    {
      quickListModel.save();
    }    
  }

  /** Adds the current message to the QuickList */  
  final void addToQuickList()
  {
    // The current QuickList rows, read by the name validator to find duplicates.
    final List rows = quickListModel.getDataVector();

    // The name field is given a pattern of letters, digits, dots and hyphens, and starts out with
    // the text Default.
    final RegExTextField nameField = new RegExTextField("[a-zA-Z0-9.\\-]", 64);
    nameField.setName("Default");
    // The validator returns an error text to keep the dialog open, or null to accept the name. An
    // empty name is always rejected.
    final Boolean answer = Dialogs.ShowOkCancelInput(this, nameField, "Enter name for your message",
    new Dialogs.Validator()
    {
      @Override
      public final String validateInputs()
      {
        try
        {
          nameField.commitEdit();
          String name = nameField.getString();
          if (name == null || name.length() == 0)
          {
            return "Invalid Name, must be entered and unique for the Message Type in the QuickList";
          }
          // A duplicate prompt appears only when an entry has the same name and its message equals
          // the current one. The Yes/No answer decides between returning an error text and
          // returning null.
          for (int i = 0; i < rows.size(); i++)
          {
            P_SipFlow sf = (P_SipFlow) rows.get(i);
            if (sf.name.equals(name))
            {
              P_SipFlow.Msg msg = sf.messages.get(0);
              if (msg.equals(currentMsg))
              {
                if (Dialogs.ShowYesNo(this, "Duplicate name, overwrite?"))
                {                
                  return "Enter unique name";
                }
                else 
                {
                  return null;
                }
              }
            }
          }
        }
        catch (ParseException pe)
        {
          nameField.setText("Default");
          return "Invalid name";
        }
        return null;
      }
    });
    // answer may be null as well as FALSE, and equals covers both, so nothing is added unless OK
    // was confirmed.
    if (Boolean.TRUE.equals(answer))
    {
      ArrayList<P_SipFlow.Msg> msgs = new ArrayList<P_SipFlow.Msg>();
      // A copy of the current message is stored in a new one-message flow that carries the current
      // flow id. The entered name goes in notes, which QuickList column 0 shows.
      msgs.add(new P_SipFlow.Msg(currentMsg));
      P_SipFlow qlmsg = new P_SipFlow(currentFlow.id, msgs);
      qlmsg.notes = nameField.getString();
      final int rowsBefore = quickListModel.getRowCount();
      quickListModel.addItem(qlmsg);
      final int rowsAfter = quickListModel.getRowCount();
      // addItem may refuse the entry, and this is detected by the row count. For example, 4 rows
      // before and 5 after reports the message as item 4 and saves the model.
      if (rowsAfter > rowsBefore)
      {
        ClientLog.log("SPME.addToQuickList added at " + rowsBefore );
        Dialogs.ShowInfoDialog(SipMessageEditor.this, "Message '" + nameField.getString() + "' added as item " + rowsBefore + " in QuickList", "SIP Message Added");
        quickListModel.save();
      }
      else
      {
        ClientLog.log("SPME.addToQuickList Failed");
        Dialogs.ShowWarningDialog(SipMessageEditor.this, "Failed to add message to QuickList");
      }
    }
  }

  /**
   * Adapter that lets FullTokenEditor read and move a P_SipFlow.Filler directly. Offset and id
   * changes go into the shared Filler object, so the message's filler lists follow edits made in
   * the editor.
   */
  public final class FillerWrapper implements FullTokenEditor.FillerInterface
  {
    FillerWrapper(boolean isHeader, P_SipFlow.Filler filler)
    {
      this.filler = filler;
      this.isHeader = isHeader;
    }
    /**
     * Selects the catalog, header or body filler list of flowStore, that getLabel consults.
     */
    private boolean isHeader;
    final P_SipFlow.Filler filler;

    @Override
    public final int getId()
    {
      return filler.id;
    }
    @Override
    public final void setId(int id)
    {
      filler.id = id;
    }

    @Override
    public final void setOffset(int tokenPos)
    {
      filler.offset = tokenPos;
    }
    @Override
    public final int getOffset()
    {
      return filler.offset;
    }      

    @Override
    public final String getLabel()
    {
      try
      {
        // The label is looked up by filler id in the header or body catalog. Any failure during
        // the lookup gives "Unknown-Filler" instead of an exception.
        return this.isHeader ? flowStore.getHeaderFillers().get(filler.id).name : flowStore.getBodyFillers().get(filler.id).name;
      }
      catch (Exception e)
      {
        return "Unknown-Filler";
      }
    }
  }
  
  /**
   * Callback object for FullTokenEditor. Each editor has its own instance, whose isHeader flag
   * decides which filler catalog is offered and which editor receives the filler.
   */
  final class EditorUpdater implements FullTokenEditor.UpdateInterface
  {
    private boolean isHeader;
    
    EditorUpdater(boolean isHeader)
    {
      this.isHeader = isHeader;
    }
    
    @Override
    public final boolean insertFiller(int pos)
    {
      // Opens the filler chooser anchored to the tab pane. A null result means the user cancelled,
      // and false is returned so the editor inserts nothing.
      TestDataFileRef fillerDef = SipFillerSelectorDiag.SelectFiller(tabs, isHeader, flowStore);
      if (fillerDef != null)
      {
        // The filler is created with offset 0 and handed to the editor's insertFiller, which
        // places it in its own content.
        FillerWrapper text = new FillerWrapper(isHeader, new P_SipFlow.Filler(fillerDef.getId(), 0));
        if (this.isHeader)
        {
          headerEditor.insertFiller(text);
        }
        else
        {
          bodyEditor.insertFiller(text);
        }
        return true;
      }
      return false;
    }

    @Override
    public final void fireFillerDeleted(FillerInterface filler)
    {
    }
    @Override
    public final void fireFillerOffsetsChanged()
    {
    }
  }
  
  /**
   * Right-click menu for one editor, registered as that editor's mouse listener by EditorToolBar.
   * Only mouseClicked does anything; it sets each item's enabled state from the current message
   * before showing the menu.
   */
  final class EditorPopupMenu extends JPopupMenu implements ActionListener, MouseListener
  {
    private FullTokenEditor ste;
    private EditorToolBar par;
    private final JMenuItem insertFiller = new JMenuItem("Insert Auto-Fill");
    private final JMenuItem insertField = new JMenuItem("Insert SIP-Field");
    private final JMenu newLineMode = new JMenu("New line mode");
    private final JRadioButtonMenuItem newLineCRLF = new JRadioButtonMenuItem("CRLF");
    private final JRadioButtonMenuItem newLineCR = new JRadioButtonMenuItem("CR");
    private final JRadioButtonMenuItem newLineLF = new JRadioButtonMenuItem("LF");
    private final ButtonGroup allNewLines = new ButtonGroup();
    private final JMenuItem quickList = new JMenuItem();
    private final JMenuItem addToQuickList = new JMenuItem();

    /**
     * Constructor.
     */
    public EditorPopupMenu(EditorToolBar par, FullTokenEditor ste)
    {
      this.par = par;
      this.ste = ste;
      try
      {
        StyleUtil.Apply(addToQuickList);
        StyleUtil.Apply(quickList);
        addToQuickList.setIcon(Icons.QUICKLIST_ADD_16);
        addToQuickList.setToolTipText("Add Message, Header+Body, to QuickList (Alt-I)");
        addToQuickList.setText("Add to QuickList");
        addToQuickList.setMnemonic(KeyEvent.VK_I);
        quickList.setIcon(Icons.QUICKLIST_VIEW_16);
        quickList.setMnemonic(KeyEvent.VK_Q);
        quickList.setToolTipText("Open Message QuickList (Alt-Q)");
        quickList.setText("Open QuickList");
        // Starts disabled; mouseClicked enables it when either part of the message has custom
        // content.
        addToQuickList.setEnabled(false);
        this.insertFiller.addActionListener(this);
        this.insertField.addActionListener(this);
        this.quickList.addActionListener(this);
        this.addToQuickList.addActionListener(this);
        this.newLineCR.addActionListener(this);
        this.newLineCRLF.addActionListener(this);
        this.newLineLF.addActionListener(this);
        // The group makes the three line-ending items mutually exclusive, matching the toolbar's
        // toggle group.
        this.allNewLines.add(newLineCR);
        this.allNewLines.add(newLineCRLF);
        this.allNewLines.add(newLineLF);
        newLineMode.add(newLineCRLF);
        newLineMode.add(newLineCR);
        newLineMode.add(newLineLF);
        this.add(this.insertField);
        this.add(this.insertFiller);
        this.add(newLineMode);
        this.add(new JSeparator());
        this.add(quickList);
        this.add(addToQuickList);
      }
      catch (Exception e)
      {
      }
    }

    // ActionListener interface method
    @Override
    public final void actionPerformed(ActionEvent e)
    {
      final Object target = e.getSource();
      if (target == this.insertFiller)
      {
        // ste == headerEditor picks the header or the body filler catalog, for both the chooser
        // and the new wrapper.
        TestDataFileRef fillerDef = SipFillerSelectorDiag.SelectFiller(this, ste == headerEditor, flowStore);
        if (fillerDef != null)
        {        
          FillerWrapper text = new FillerWrapper((ste == headerEditor)?true:false, new P_SipFlow.Filler(fillerDef.getId(), 0));
          ste.insertFiller(text);
        }
      }
      else if (target == newLineCR)
      {
        // The menu choice is copied to the toolbar toggle, because pasteText and later popups read
        // the line-ending mode from the toggles.
        par.crToggle.setSelected(newLineCR.isSelected());
        ste.setNewLineMode(FullTokenEditor.NewLineMode.CR);
      }
      else if (target == newLineLF)
      {
        par.lfToggle.setSelected(newLineLF.isSelected());
        ste.setNewLineMode(FullTokenEditor.NewLineMode.LF);
      } 
      else if (target == newLineCRLF)
      {
        par.crlfToggle.setSelected(newLineCRLF.isSelected());
        ste.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
      } 
      else if (target == this.insertField)
      {
        String fullName = SipFieldSelectorDiag.Select(this, (ste == headerEditor)?true:false);
        if (fullName != null)
        {
          ClientLog.log("SPME.insertField: " + fullName);
          ste.insertField(fullName);
        }
      }      
      else if (target == addToQuickList)
      {
        // Nothing is added when no message is shown.
        if (currentFlow == null || currentMsg == null)
        {
          return;
        }
        ClientLog.log("SPME.addToQuickList");
        // Edits are committed first so the stored copy includes them. Any error is shown as a
        // warning, but the add dialog still opens afterwards.
        String errors = SipMessageEditor.this.commitEdits();
        if (errors != null)
        {
          ClientLog.log("SPME.addToQuickList Error: " + errors);
          Dialogs.ShowWarningDialog(EditorPopupMenu.this, "Invalid Message: " + errors);          
        }
        addToQuickList();
      }
      else if (target == quickList)
      {
        openQuickList();
      }
    }

    /**
     * MouseListener interface method.
     */
    @Override
    public final void mouseEntered(MouseEvent e)
    {
    }

    /**
     * MouseListener interface method.
     */
    @Override
    public final void mouseExited(MouseEvent e)
    {
    }

    /**
     * MouseListener interface method.
     */
    @Override
    public final void mousePressed(MouseEvent e)
    {
    }

    /**
     * MouseListener interface method.
     */
    @Override
    public final void mouseReleased(MouseEvent e)
    {
    }

    /**
     * MouseListener interface method.
     */
    @Override
    public final void mouseClicked(MouseEvent e)
    {
      // Only a right click (BUTTON3) opens the menu. A left double click just logs the token under
      // the mouse.
      if (e.getButton() != MouseEvent.BUTTON3)
      {
        if (e.getButton() == MouseEvent.BUTTON1)
        {
          if (e.getClickCount() == 2)
          {
            // Log the token under the cursor
            int mpos = ste.viewToModel2D(e.getPoint());
            FullTokenEditor.Token tok = ste.getTokenAt(mpos);
            if (tok != null)
            {
              ClientLog.log("SPME.edit: " + tok);
            }
          }
        }
        return;
      }
      // No menu for a missing message or for a part the message may not customise.
      if (currentMsg == null)
      {
        return;
      }
      
      if (ste == headerEditor && currentMsg.allowsHeaders == false)
      {
        return;
      }
      
      if (ste == bodyEditor && currentMsg.allowsSdp == false)
      {
        return;
      }
      
      // Commit the current edits before opening
      commitEdits();

      // Set the state of the right-click menu 
      {
        final EditorPopupMenu edp = EditorPopupMenu.this;
        // Header editor: edit items need allowsHeaders and custom headers; otherwise the body rule
        // with allowsSdp and custom SDP applies. If the editor is not editable, both branches give
        // false.
        final boolean enableEdit = (edp.ste.isEditable() && headerEditor == edp.ste) ? (edp.ste.isEditable() && currentMsg != null && currentMsg.allowsHeaders && !currentMsg.useDefaultHeaders) : (edp.ste.isEditable() && currentMsg != null && currentMsg.allowsSdp && !currentMsg.useDefaultSdp);
        
        edp.insertField.setEnabled(enableEdit);
        edp.insertFiller.setEnabled(enableEdit);
        edp.newLineMode.setEnabled(enableEdit);
        
        // Adding to the QuickList needs at least one part with custom content, since a copy with
        // only default parts has nothing of its own to store.
        edp.addToQuickList.setEnabled(
          currentMsg != null && 
          ((currentMsg.allowsHeaders && !currentMsg.useDefaultHeaders) || 
           (currentMsg.allowsSdp && !currentMsg.useDefaultSdp)));
        
        // Opening the QuickList only needs one part that may be customised, because a selected
        // entry is applied only to the allowed parts.
        edp.quickList.setEnabled((currentMsg != null) && (currentMsg.allowsHeaders || currentMsg.allowsSdp));

        int tokPos = -1;
        
        int pos = edp.ste.viewToModel2D(e.getPoint());
        int textPos = edp.ste.editorToFillOffset(pos);
        tokPos = edp.ste.editorToFillOffset(textPos);

        // Before showing the menu, the radio items and the editor's line mode are synced with
        // whichever toolbar toggle is selected. The toggle group allows at most one.
        if (tokPos >= 0)
        {
          // Set the new line type on the popup menu
          if (edp.par.crToggle.isSelected())
          {
            edp.newLineCR.setSelected(true);
            edp.ste.setNewLineMode(FullTokenEditor.NewLineMode.CR);
          }
          if (edp.par.lfToggle.isSelected())
          {
            edp.newLineLF.setSelected(true);
            edp.ste.setNewLineMode(FullTokenEditor.NewLineMode.LF);
          }
          if (edp.par.crlfToggle.isSelected())
          {
            edp.newLineCRLF.setSelected(true);
            edp.ste.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
          }
        }
      }
      // The menu appears at the click point inside the clicked component.
      show(e.getComponent(), e.getX(), e.getY());
    }
  } 
  
  /**
   * Toolbar above one editor. Use Default and Reset switch between the template and custom
   * content, other buttons insert fillers, fields or body parts, open or add to the QuickList, or
   * configure copy buffers, and three toggles pick the line ending. refreshState enables
   * everything from the owner's flags and the current message.
   */
  final class EditorToolBar extends JToolBar implements ActionListener, CaretListener
  {
    private FullTokenEditor ste;
    private final JCheckBox useDefaultCheck = new JCheckBox("Use Default");
    private final JButton resetButton = new JButton("Reset");
    private final JLabel caretPositionL = new JLabel("Current Offset: []");
    private final JButton quickList = new JButton(Icons.QUICKLIST_VIEW_16);
    private final JButton addToQuickList = new JButton(Icons.QUICKLIST_ADD_16);
    private final JButton fillerButton = new JButton("Filler+");
    private final JButton fieldButton = new JButton("Field+");
    private final JButton defaultBodyTemp = new JButton("Body Part+");
    private final JButton copyBuffersButton = new JButton("Copy-to-Buffers");
    private final JToggleButton crlfToggle = new JToggleButton("CRLF");
    private final JToggleButton crToggle = new JToggleButton("CR");
    private final JToggleButton lfToggle = new JToggleButton("LF");
    private final ButtonGroup allNewLines = new ButtonGroup();
    private SipMessageEditor owner;
    
    /*
     * Constructor to initialize the internal edit panel.
     */
    public EditorToolBar(FullTokenEditor te)
    {
      // Shortcut to the enclosing panel, used to reach its editors, store, messages and flags.
      owner = SipMessageEditor.this;
      this.ste = te;
      // The caret listener keeps the offset label current. The popup menu is created here and
      // attached to the editor as its mouse listener.
      this.ste.addCaretListener(this);
      this.ste.addMouseListener(new EditorPopupMenu(this, ste));
      try
      {
        FlowLayout toolLay = new FlowLayout(FlowLayout.LEADING);
        toolLay.setHgap(1);
        toolLay.setVgap(2);
        setFloatable(false);
        setLayout(toolLay);
        StyleUtil.Apply(useDefaultCheck);
        useDefaultCheck.setToolTipText("Use the default template");
        useDefaultCheck.setPreferredSize(new Dimension(105, 20));
        useDefaultCheck.addActionListener(this);
        add(useDefaultCheck);
        quickList.setMargin(StyleUtil.BUTTON_INSETS);
        quickList.setToolTipText("Insert a filler at current location (INSERT)");
        add(quickList);
        StyleUtil.Apply(quickList);
        quickList.setPreferredSize(new Dimension(25, 20));
        quickList.addActionListener(this);
        quickList.setMnemonic(KeyEvent.VK_Q);
        quickList.setToolTipText("Open QuickList (Alt-Q)");
        
        addToQuickList.setMargin(StyleUtil.BUTTON_INSETS);
        addToQuickList.setToolTipText("Open Message QuickList (Alt-Q)");
        add(addToQuickList);
        StyleUtil.Apply(addToQuickList);
        addToQuickList.setPreferredSize(new Dimension(25, 20));
        addToQuickList.addActionListener(this);
        addToQuickList.setToolTipText("Add Message, Header+Body, to QuickList (Alt-I)");
        addToQuickList.setMnemonic(KeyEvent.VK_I);

        StyleUtil.Apply(resetButton);
        resetButton.setToolTipText("Reset to the default template");
        resetButton.setPreferredSize(new Dimension(55, 20));
        resetButton.addActionListener(this);
        add(resetButton);
        this.fieldButton.setMargin(StyleUtil.BUTTON_INSETS);
        this.fieldButton.setToolTipText("Insert a standard field at current location");
        add(this.fieldButton);
        StyleUtil.Apply(this.fieldButton);
        this.fieldButton.setPreferredSize(new Dimension(55, 20));
        this.fieldButton.addActionListener(this);
        this.fillerButton.setMargin(StyleUtil.BUTTON_INSETS);
        this.fillerButton.setToolTipText("Insert a filler at current location (INSERT)");
        add(this.fillerButton);
        StyleUtil.Apply(this.fillerButton);
        this.fillerButton.setPreferredSize(new Dimension(55, 20));
        this.fillerButton.addActionListener(this);
        this.defaultBodyTemp.setMargin(StyleUtil.BUTTON_INSETS);
        this.defaultBodyTemp.setToolTipText("Insert a body part template at current location");
        add(this.defaultBodyTemp);
        StyleUtil.Apply(this.defaultBodyTemp);
        this.defaultBodyTemp.setPreferredSize(new Dimension(75, 20));
        this.defaultBodyTemp.addActionListener(this);
        
        this.copyBuffersButton.setMargin(StyleUtil.BUTTON_INSETS);
        this.copyBuffersButton.setToolTipText("Configure fillers copied to paste buffers");
        add(this.copyBuffersButton);
        StyleUtil.Apply(this.copyBuffersButton);
        this.copyBuffersButton.setPreferredSize(new Dimension(100, 20));
        this.copyBuffersButton.addActionListener(this);
        
        add(new JLabel(" "));
        StyleUtil.Apply(crlfToggle);
        crlfToggle.setForeground(Color.gray);
        // CRLF is selected by default, so pasted text and new lines use CRLF until another toggle
        // is chosen.
        crlfToggle.setSelected(true);
        crlfToggle.setMargin(new Insets(1, 1, 1, 1));
        crlfToggle.setPreferredSize(new Dimension(45, 20));
        add(crlfToggle);
        StyleUtil.Apply(crToggle);
        crToggle.setForeground(Color.gray);
        crToggle.setMargin(new Insets(1, 1, 1, 1));
        crToggle.setPreferredSize(new Dimension(30, 20));
        add(crToggle);
        StyleUtil.Apply(lfToggle);
        lfToggle.setMargin(new Insets(1, 1, 1, 1));
        lfToggle.setForeground(Color.gray);
        lfToggle.setPreferredSize(new Dimension(30, 20));
        add(lfToggle);

        // The group lets only one line-ending toggle be selected at a time.
        allNewLines.add(crToggle);
        allNewLines.add(crlfToggle);
        allNewLines.add(lfToggle);
        crToggle.addActionListener(this);
        crlfToggle.addActionListener(this);
        lfToggle.addActionListener(this);
        crToggle.setToolTipText("Set new line mode to CR only");
        crlfToggle.setToolTipText("Set new line mode to CRLF");
        lfToggle.setToolTipText("Set new line mode to LF only");
        add(new JLabel(" "));
        StyleUtil.Apply(caretPositionL);
        add(caretPositionL);
        caretPositionL.setPreferredSize(new Dimension(150, 20));
      }
      catch (Exception e)
      {
      }
    }
    
    /**
     * Caret listener method.
     */
    @Override
    public final void caretUpdate(CaretEvent e)
    {
      try
      {
        // The label shows the fill offset, the same coordinate used by filler offsets and body
        // part insertion, rather than the raw caret position.
        caretPositionL.setText("Current Offset: " + ste.editorToFillOffset(e.getDot()));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    /**
     * Overridden to fix the height at 50 when narrower than the preferred width.
     */
    @Override
    public final void setSize(int width, int height)
    {
      // When the bar is narrower than its preferred width, the height is forced to 50. For
      // example, with a preferred width of 600, setSize(400, 30) gives 400 by 50, while
      // setSize(700, 30) keeps 30.
      if (width < super.getPreferredSize().width)
      {
        super.setSize(width, 50);
        return;
      }
      super.setSize(width, height);
    }

    /**
     * Overridden to fix the height at 50 when narrower than the preferred width.
     */
    @Override
    public final void setSize(Dimension size)
    {
      // The requested size is used only when both the new width and the current width reach the
      // preferred width; otherwise the height becomes 50.
      if (size.width >= super.getPreferredSize().width && getWidth() >= super.getPreferredSize().width)
      {
        super.setSize(size);
        return;
      }
      super.setSize(new Dimension(size.width, 50));
    }

    /**
     * Overridden to report a height of 50 when narrower than the preferred width.
     */
    @Override
    public final Dimension getPreferredSize()
    {
      // Reports a height of 50 while the current width is below the preferred width, which matches
      // the setSize overrides so layout managers get the same answer.
      final Dimension s = super.getPreferredSize();
      if (getWidth() < s.width)
      {
        return new Dimension(s.width, 50);
      }
      return s;
    }

    // ActionListener interface method
    @Override
    public final void actionPerformed(ActionEvent e)
    {
      final Object target = e.getSource();
      if (target == fillerButton)
      {
        // The filler chooser is given this toolbar as its parent and the header or body catalog
        // that matches this editor.
        TestDataFileRef sel = SipFillerSelectorDiag.SelectFiller(this, ste==owner.headerEditor, owner.flowStore);
        if (sel != null)
        {
          // owner.new binds the inner FillerWrapper to the owning panel, whose flowStore supplies
          // the label.
          FillerWrapper text = owner.new FillerWrapper(ste==owner.headerEditor, new P_SipFlow.Filler(sel.getId(), 0));
          ste.insertFiller(text);
        }
      }
      else if (target == crToggle)
      {
        // Acts only when the toggle becomes selected. The editor's line mode is switched and focus
        // goes back to the editor so typing can continue.
        if (crToggle.isSelected())
        {
          crToggle.setSelected(true);
          ste.setNewLineMode(FullTokenEditor.NewLineMode.CR);
          ste.requestFocus();
        }
      }
      else if (target == crlfToggle)
      {
        if (crlfToggle.isSelected())
        {
          crlfToggle.setSelected(true);
          ste.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
          ste.requestFocus();
        }
      }
      else if (target == lfToggle)
      {
        if (lfToggle.isSelected())
        {
          lfToggle.setSelected(true);
          ste.setNewLineMode(FullTokenEditor.NewLineMode.LF);
          ste.requestFocus();
        }
      }
      else if (target == fieldButton)
      {
        String fullName = SipFieldSelectorDiag.Select(this, ste==owner.headerEditor);
        if (fullName != null)
        {
          ClientLog.log("SPME.addFiller: " + fullName);
          ste.insertField(fullName);
        }
      }      
      else if (target == this.defaultBodyTemp)
      {
        // Select the body template and insert it
        final DefaultListModel dlm = new DefaultListModel();
        // Lists the default message's body templates. refreshState shows this button only when a
        // default exists and has templates.
        for (IdNamePair btm : this.owner.defaultMsg.bodyTemplates)
        {
          dlm.addElement(btm);
        }
        final JList jl = new JList(dlm);
        
        Boolean sel = Dialogs.ShowOkCancelInput(this, jl, "Select Body Part to Insert @" + caretPositionL.getText(), new BodyPartChoiceValidator(this, jl));
        // The error dialog appears only when OK was pressed with a row selected and the body part
        // lookup or insertion failed. A cancel or an empty selection shows nothing.
        boolean hadError = true;
        if (Boolean.TRUE.equals(sel) && jl.getSelectedIndex() >= 0)
        {
          try
          {
            IdNamePair bptr = (IdNamePair) dlm.get(jl.getSelectedIndex());
            if (bptr != null)
            {
              P_SipFlow.Msg bodyAndFillers = this.owner.flowStore.findBodyPart(bptr.getId());
              if (bodyAndFillers != null)
              {
                // Fill offset of the caret, shown in the confirmation dialog before the body part
                // goes in at that point.
                int dotPos = this.ste.editorToFillOffset(this.ste.getCaretPosition());
                Dialogs.ShowInfoDialog(this, "Adding body part: " + bodyAndFillers.name, bptr.getName() + "@" + dotPos);
                this.insertMessage(bodyAndFillers);
                hadError = false;
              }
            }
          }
          catch (Exception er)
          {
          }
          
          if (hadError)
          {
            Dialogs.ShowErrorDialog(this, "Unable to add the body part");
          }
        }
      }
      else if (target == useDefaultCheck)
      {
        // Changing Use Default re-evaluates whether the editor and its buttons can be used. The
        // message flag itself is only updated by commitEdits or paste.
        refreshState();
      }
      else if (target == quickList)
      {
        owner.openQuickList();
      }
      else if (target == this.addToQuickList)
      {
        // Pass through - just open QL
        owner.openQuickList();
      }
      else if (target == copyBuffersButton)
      {
        // The copy buffers dialog edits the current message's header or body copy list directly.
        boolean isHeader = (this.ste == this.owner.headerEditor) ? true : false;
        if (isHeader)
        {
          CopyBuffersDialog.show(this, true/*isHeader*/, this.owner.currentMsg.headerCopies, owner.flowStore);
        }
        else
        {
          CopyBuffersDialog.show(this, false/*isHeader*/, this.owner.currentMsg.bodyCopies, owner.flowStore);
        }
      }
      else if (target == resetButton)
      {
        // Reload the editor from the default message
        if (this.owner.defaultMsg != null)
        {
          // Reset reloads only this toolbar's part from the default message into the editor.
          // currentMsg is not changed until commitEdits runs.
          if (this.ste == owner.headerEditor)
          {
            // Copy in headers
            owner.headerFillers = owner.wrapFillers(true, owner.defaultMsg.headerFillers);
            owner.headerEditor.setContent(owner.defaultMsg.header, owner.headerFillers);
            // The Use Default box is clickable only when the panel is enabled and editable and the
            // default allows custom headers. If it does not, the box is forced to selected.
            owner.headerToolBar.useDefaultCheck.setEnabled(owner.enabled && owner.editable && owner.defaultMsg.allowsHeaders);
            if (!owner.defaultMsg.allowsHeaders)
            {
              owner.headerToolBar.useDefaultCheck.setSelected(true);
            }
            // The editor stays enabled only while custom content is in use and allowed. With Use
            // Default selected, the reloaded text is shown disabled.
            owner.headerEditor.setEnabled(owner.enabled && owner.editable && ! this.useDefaultCheck.isSelected() && owner.defaultMsg.allowsHeaders);
          }
          else
          {
            // Copy in body
            owner.sdpFillers = owner.wrapFillers(false, owner.defaultMsg.sdpFillers);
            owner.bodyEditor.setContent(owner.defaultMsg.sdp, owner.sdpFillers);
            owner.bodyToolBar.useDefaultCheck.setEnabled(owner.enabled && owner.editable && owner.defaultMsg.allowsSdp);
            if (!owner.defaultMsg.allowsSdp)
            {
              owner.bodyToolBar.useDefaultCheck.setSelected(true);
            }
            owner.bodyEditor.setEnabled(owner.enabled && owner.editable && !this.useDefaultCheck.isSelected() && owner.defaultMsg.allowsSdp);
          }
        }
        else
        {
          ClientLog.log("SPME.reloadDefault: Invalid flow: " + owner.currentFlow.id);
        }
      }
      ste.editorToFillOffset(ste.getCaretPosition());
    }
    
    /**
     * Inserts a body part's SDP and fillers into the body editor at the caret fill offset. The
     * merge follows the same shifting rules as paste, and afterwards the inserted text is
     * selected. Returns null or an error text.
     */
    private String insertMessage(P_SipFlow.Msg msg)
    {
      if (owner.currentMsg.allowsSdp)
      {
        owner.currentMsg.useDefaultSdp = owner.bodyToolBar.useDefaultCheck.isSelected();
        if (!owner.bodyToolBar.useDefaultCheck.isSelected()) 
        {        
          int bodyTokPos = this.ste.editorToFillOffset(this.ste.getCaretPosition());
  
          ArrayList<FillerInterface> existingFillers = new ArrayList<FillerInterface>();
          String existingText = owner.bodyEditor.getContent(existingFillers);
          if (bodyTokPos < 0 || bodyTokPos > existingText.length())
          {
            return "Invalid insertion point";
          }
          StringBuilder sb = new StringBuilder();
          // Include previous text up to point of insert
          sb.append(existingText.substring(0, bodyTokPos));
          // Insert the message
          sb.append(msg.sdp);
          // Add existing text after point of insert
          sb.append(existingText.substring(bodyTokPos));
  
          // Now adjust all fillers after the insertion point (add the length of the inserted text)
          int offsetAdjust = msg.sdp.length();
  
          // Insert at position will be the first filler with an offset after insert point (could be a new first position or an existing position or could be appending at end)
          int insertAt = existingFillers.size();
          for (int i = 0; i < existingFillers.size(); i++)
          {
            FillerInterface existingFiller = existingFillers.get(i);        
            int fillOffset = existingFiller.getOffset();
            if (fillOffset > bodyTokPos)
            {
              if (insertAt == existingFillers.size())
              {
                insertAt = i; // First filler with offset after insert point
              }
              
              int newOffset = fillOffset + offsetAdjust;
  
              // Set the offset to the new position (adjusted by length of inserted text)
              existingFiller.setOffset(newOffset);
            }
          }
  
          // Add the fillers from the inserted message to the existing fillers at insert point, adjusted by offset of start of insert
          for (int i = msg.sdpFillers.size() - 1; i >= 0; i--)
          {
            // The backward walk with a fixed insertAt keeps the body part's fillers in order. Each
            // copy is moved by the insertion point, so a filler at 4 in a part inserted at 30
            // lands at 34.
            P_SipFlow.Filler filler = msg.sdpFillers.get(i);
            // Make a wrapper for the filler
            FillerWrapper fw = owner.new FillerWrapper(false, new P_SipFlow.Filler(filler));
            int foff = fw.getOffset();
            int newOffset = foff + bodyTokPos;
            // Adjust the filler to the new offset
            fw.setOffset(newOffset);
            // Insert it in the list
            existingFillers.add(insertAt, fw);
          }
          // Now set the resulting text and fillers as the text of this editor
          owner.bodyEditor.setContent(sb.toString(), existingFillers);
          // Select the inserted text
          int newBodyTokPos = bodyTokPos + msg.sdp.length();
          // Selection bounds are converted from fill offsets to editor offsets. The caret is
          // placed at the end first, then the start and end are set so the whole inserted body
          // part is selected.
          int newBodyStartPos = this.owner.bodyEditor.fillToEditorOffset(bodyTokPos);
          int newBodyEndPos = this.owner.bodyEditor.fillToEditorOffset(newBodyTokPos);
          this.owner.bodyEditor.requestFocus();
          this.owner.bodyEditor.setCaretPosition(newBodyEndPos);
          this.owner.bodyEditor.setSelectionStart(newBodyStartPos);
          this.owner.bodyEditor.setSelectionEnd(newBodyEndPos);
        }
        else
        {
          return "Message Body is not editable";
        }
      }
      else
      {
        return "Message Body is not editable";
      }

      return null;      
    }

    /**
     * Sets every control from the owner's state. Without a message everything is disabled and the
     * copy buffers button is hidden. Otherwise the editor and buttons are usable only when enabled
     * and editable are both true and Use Default is unchecked.
     */
    final void refreshState()
    {
      // Disabling the ISUP panel here also covers the case where no message is shown at all.
      if (owner.currentMsg == null)
      {
        ste.setEditable(false);
        useDefaultCheck.setEnabled(false);
        quickList.setEnabled(false);
        addToQuickList.setEnabled(false);
        resetButton.setEnabled(false);
        crToggle.setEnabled(false);
        crlfToggle.setEnabled(false);
        lfToggle.setEnabled(false);
        fillerButton.setEnabled(false);
        fieldButton.setEnabled(false);
        defaultBodyTemp.setEnabled(false);
        copyBuffersButton.setEnabled(false);
        copyBuffersButton.setVisible(false);
        caretPositionL.setEnabled(false);
        defaultBodyTemp.setVisible((owner.defaultMsg != null) && !owner.defaultMsg.bodyTemplates.isEmpty());
        owner.isupPanel.setActive(false, false);
        this.validate();
        return; // No active message
      }
      if (ste == owner.headerEditor)
      {
        useDefaultCheck.setEnabled(owner.editable && owner.enabled && owner.currentMsg.allowsHeaders);
      }
      else
      {
        useDefaultCheck.setEnabled(owner.editable && owner.enabled && owner.currentMsg.allowsSdp);
      }
      // For example, enabled and editable both true with Use Default unchecked makes the editor
      // editable. Checking Use Default, or a false flag from setEditState, makes it read-only.
      boolean isEditable = (owner.editable && owner.enabled && useDefaultCheck.isSelected() == false);
      ste.setEditable(isEditable);
      quickList.setEnabled(isEditable);
      addToQuickList.setEnabled(isEditable);
      resetButton.setEnabled(isEditable);
      crToggle.setEnabled(isEditable);
      crlfToggle.setEnabled(isEditable);
      lfToggle.setEnabled(isEditable);
      fillerButton.setEnabled(isEditable);
      fieldButton.setEnabled(isEditable);
      copyBuffersButton.setEnabled(isEditable);
      // Visibility depends only on the flow, not on editability. commitEdits reads it to decide
      // whether stored copy buffers are kept.
      copyBuffersButton.setVisible(owner.currentFlow != null && owner.currentFlow.isSupplementarySupported());
      defaultBodyTemp.setEnabled(isEditable);
      defaultBodyTemp.setVisible((owner.defaultMsg != null) && !owner.defaultMsg.bodyTemplates.isEmpty());
      caretPositionL.setEnabled(isEditable);
      this.validate();
    }  
  }
  
  /**
   * Clipboard and drag support for one editor. Copies export a message fragment with its fillers.
   * Pastes accept such a fragment or plain text and route them to pasteMsg or pasteText.
   */
  final class MsgTransferHandler extends TransferHandler
  {
    final boolean isHeader;
    /**
     * Flavor for a P_SipFlow.Msg passed by reference inside the same JVM. It stays null if the
     * class cannot be found.
     */
    DataFlavor msgFlavor;
    
    public MsgTransferHandler(boolean isHeader)
    {
      super();
      this.isHeader = isHeader;
      try
      {
        // The JVM-local object reference MIME type means the fragment can only be pasted within
        // this running application.
        msgFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=com.minobex.sp.product.coast.testcase.P_SipFlow$Msg");
      }
      catch (ClassNotFoundException cnfe)
      {
        cnfe.printStackTrace();
        System.out.println("Unable to create sipMsgFlavor");
      }
    }

    /**
     * Accepts a drop or paste if any offered flavor is the message flavor or plain text.
     */
    @Override
    public final boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
    {
      for (int i = 0; i < transferFlavors.length; i++)
      {
        if (msgFlavor.equals(transferFlavors[i]) || DataFlavor.stringFlavor.equals(transferFlavors[i]))
        {
          return true;
        }
      }
      
      return false;
    }

    /**
     * Fragments always come from the component's current selection, through copySelection.
     */
    @Override
    protected final Transferable createTransferable(JComponent comp)
    {
      final FullTokenEditor ste = (FullTokenEditor)comp;
      P_SipFlow.Msg tf = copySelection(ste);
      return new MsgTransferable(tf);
    }

    /**
     * Starts a drag and removes the selection when the action is a move.
     *
     * @param comp source component
     * @param action source action
     */
    @Override
    public final void exportAsDrag(JComponent comp, InputEvent e, int action)
    {
      // After the drag starts, a move removes the selection from this editor right away.
      super.exportAsDrag(comp, e, action);
      final Clipboard clipboard = comp.getToolkit().getSystemClipboard();

      removeSelectionIfMove(comp, action);
    }

    @Override
    public final void exportToClipboard(JComponent comp, Clipboard clipboard, int action) 
    {
      // Copy and cut both export a fragment. On success a cut then deletes the selection. If the
      // clipboard cannot be set, the export is reported with NONE and the exception is thrown
      // again.
      if ((action == COPY || action == MOVE) &&
          (getSourceActions(comp) & action) != 0) 
      {
        Transferable t = createTransferable(comp);
        if (t != null) 
        {
          try {
            clipboard.setContents(t, null);
            exportDone(comp, t, action);
            removeSelectionIfMove(comp, action);
            return;
          } catch (IllegalStateException ise) {
            exportDone(comp, t, NONE);
            throw ise;
          }
        }
      }
    }
    
    /**
     * Removes the selected text when the action was MOVE. An invalid or empty selection is left
     * alone.
     */
    private static void removeSelectionIfMove(JComponent comp, int action)
    {
      final FullTokenEditor ste = (FullTokenEditor)comp;
      
      // If we should remove the text
      if (action == MOVE)
      {
        int selStart = ste.getSelectionStart();
        int selEnd = ste.getSelectionEnd();
        if (selStart < 0 || selStart > selEnd || selEnd < 0)
        {
          return;
        }
        
        ste.editorToFillOffset(selStart);
        ste.editorToFillOffset(selEnd);

        // Delete the selection
        if (selEnd > selStart && selStart >= 0)
        {
          // The move removes the selected text the same way paste does.
          ste.replaceSelection("");
        }        
      }
    }

    /**
     * Both copy and cut/move are offered for the editors.
     */
    @Override
    public final int getSourceActions(JComponent c)
    {
      return COPY_OR_MOVE;
    }
    
    /**
     * Tries the message flavor first and falls back to plain text. A fragment that has no text for
     * the requested part throws UnsupportedFlavorException and is then pasted as a string if the
     * source offers one.
     */
    @Override
    public final boolean importData(JComponent comp, Transferable t)
    {     
      if (canImport(comp, t.getTransferDataFlavors()))
      {
        ClientLog.log("SPME.paste");

        try 
        {
          // See if objects are being transferred
          P_SipFlow.Msg tf = (P_SipFlow.Msg)t.getTransferData(msgFlavor);
          pasteMsg((FullTokenEditor)comp, tf);

          return true;
        }
        catch (UnsupportedFlavorException ufe)
        {
        } 
        catch (IOException ieo)
        {
          System.out.println("PASTE IO Error: " + ieo.getMessage());
        }
        catch (Exception ieo)
        {
          System.out.println("PASTE IO Error: " + ieo.getMessage());
        }

        try {
          String txt = (String)t.getTransferData(DataFlavor.stringFlavor);
          pasteText((FullTokenEditor)comp, txt);
        }
        catch (UnsupportedFlavorException ufe)
        {
          System.out.println("Paste-UnsupportedFlavor: " + ufe.getMessage());
        } 
        catch (IOException ieo)
        {
          System.out.println("PASTE IO Error: " + ieo.getMessage());
        }
      }
      
      return false;
    }  

    /**
     * Carries one copied message fragment. It only offers the message flavor, so other
     * applications see no text from it.
     */
    final class MsgTransferable implements Transferable
    {
      private final P_SipFlow.Msg msg;

      MsgTransferable(P_SipFlow.Msg msg)
      {
        this.msg = msg;
      }
      
      @Override
      public final Object getTransferData(DataFlavor df) throws UnsupportedFlavorException
      {
        if (this.isDataFlavorSupported(df))
        {
          return msg;
        }
        throw new UnsupportedFlavorException(df);
      }

      @Override
      public final DataFlavor[] getTransferDataFlavors()
      {
        return new DataFlavor[]{msgFlavor};
      }

      @Override
      public final boolean isDataFlavorSupported(DataFlavor df)
      {
        // The flavor counts as supported only if the part matching this handler has text. For
        // example, a header copy with an empty header reports false, and getTransferData then
        // throws.
        if (msgFlavor.equals(df) && ((isHeader && msg.header.length() != 0) || (!isHeader && msg.sdp.length() > 0)))
        {
          return true;
        }

        return false;
      }
      
      @Override
      public final String toString()
      {
        return "P_SipFlow.MsgTransferable: " + msg.name;
      }
    } 
  }


  /**
   * Shared by every editor instance. Each row is a one-message P_SipFlow whose notes hold the
   * saved name. The model converts its items to and from encoded XML.
   */
  static final QuickListModel<P_SipFlow> quickListModel = new QuickListModel<P_SipFlow>(columnNames, "QLSIPMSG")
  {
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
      final P_SipFlow sf = items.get(rowIndex);
      final P_SipFlow.Msg row = sf.messages.get(0);

      switch (columnIndex)
      {
        case 0:
          return sf.notes;
        case 1:
          return row.name;
        case 2:
          // Previews are cut to 50 characters. For example, a 120-character header shows its first
          // 50, while a 40-character header is shown whole.
          if (row.header.length() > 49)
          {
            return row.header.substring(0, 50);
          }
          return row.header;
        case 3:
          if (row.sdp.length() > 49)
          {
            return row.sdp.substring(0, 50);
          }
          return row.sdp;
      }
      return "";
    }
    
    @Override
    public final String toXml()
    {
      // QuickListTransfer turns the whole item list into the stored text form.
      final QuickListTransfer qlt = new QuickListTransfer();      
      return qlt.encode(items);
    }
    
    // Returns null on success, otherwise the error
    @Override
    public final String fromXml(String encodedText)
    {
      ArrayList<P_SipFlow> msgs = new ArrayList<P_SipFlow>();
      QuickListTransfer qlt = new QuickListTransfer();
      // The text is decoded and parsed into a new list first. The items are replaced and the table
      // refreshed only on success; on failure the old items remain and the parser's error is
      // returned.
      if (qlt.decode(msgs, TextEncoder.getInstance().decode(encodedText)))
      {
        items.clear();
        items.addAll(msgs);
        fireTableDataChanged();
        return null;
      }
      else
      {
        return qlt.getError();
      }
    }
  };  
}
