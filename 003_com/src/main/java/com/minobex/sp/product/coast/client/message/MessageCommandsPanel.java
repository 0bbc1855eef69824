/*
 * Builds the panel that groups the script's messages into DMF commands. It shows a column of
 * CommandRow link controls beside a column of MessageEditorPanel rows, one pair for each message
 * with non-empty hex, under a read-only help text. The constructor works out each message's role
 * and Request/Response type, pre-links a response to the row before it, and may set the script's
 * transport. CommandRow.setState keeps neighbouring rows consistent, and validateCommands reads
 * the user's choices back into the MessageData objects.
 */
package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public final class MessageCommandsPanel extends JPanel
{
	/**
	 * Shown at the top in a disabled, non-editable text pane; the byte limit comes from
	 * Message.MAX_SIZE_BYTES.
	 */
	private static final String HELP_TEXT =
		"Group each message into DMF Commands and ensure each message is under " + Message.MAX_SIZE_BYTES + " bytes."
		+ "   For larger messages you can use the 'TDF' button to automatically convert the message data to a Test Data File and associate the TDF as Filler Data.";

	private final CommandSequence script;
	/**
	 * Both arrays are sized to every message in the script but filled from index 0 only for
	 * messages with non-empty hex, so trailing entries can stay null; entry i in each array, and
	 * child i of rowPanel, describe the same message.
	 */
	private final CommandRow[] commandRows;
	private final MessageData[] messages;
	
	// -----------------------
	// Gui Components
	// -----------------------
	private final BorderLayout layout = new BorderLayout();
	private final JPanel contentPanel = new JPanel();
	private final JPanel commandPanel = new JPanel();
	private final JPanel rowsWrapper = new JPanel();
	private final JTextPane descriptionPane = new JTextPane();
    private JScrollPane scrollPane = new JScrollPane();
    
    /**
     * principal panel for containing the MessageEditorPanel rows 
     */
    private JPanel rowPanel = new JPanel();

    // -----------------------------------------------------------------------
    // Construct the panel
    // -----------------------------------------------------------------------
    public MessageCommandsPanel(SSEJInternalFrame theFrame, CommandSequence theScript, String firstRole)
    {
        // An empty lastRole marks that no kept message has been seen yet, so the first one takes
        // firstRole as its message type.
        String lastRole = "";
        String lastMessageType = firstRole;
        // ----------------------
        // Set the Script shortcut
        // ----------------------
        script = theScript;
        // Fetch the messages
        ArrayList messageList = script.getMessageList();

        MessageData[] msgArray = (MessageData[])messageList.toArray(new MessageData[0]);

        commandRows = new CommandRow[msgArray.length];
        messages = new MessageData[msgArray.length];
        int index = -1;

        for(int m = 0; m < msgArray.length; ++m)
        {
            MessageData message = msgArray[m];
            // Every message, kept or not, has its command number and TDF link cleared here; -1
            // marks unassigned, and MessageEditorPanel.refresh treats tdfOffset -1 as no TDF.
            message.commandNumber = -1;
            message.tdfOffset = -1;
            message.tdf = null;

            if (message.hex.length() > 0)
            {
                ++index;
                messages[index] = message;
                commandRows[index] = new CommandRow(index, 0);
                commandPanel.add(commandRows[index]);
                message.updateRole(script.clientAddress);
                // A change of role flips the message type
                if (lastRole.length() == 0 || lastRole == message.role)
                {
                    // Example with firstRole Request and roles Client, Server, Server, Client: the
                    // types come out Request, Response, Response, Request, since only a change of
                    // role flips the previous type.
                    message.messageType = lastMessageType;
                }
                else
                {
                    if (lastMessageType == "Request")
                    {
                        message.messageType = "Response";
                    }
                    else
                    {
                        message.messageType = "Request";
                    }
                }
                // ----------------------------------------------------------------------
                // A response from the opposite role is linked to the previous row
                // when that row is still unlinked
                // ----------------------------------------------------------------------
                if (index > 0 && message.role != lastRole && message.messageType == "Response")
                {
                    // With roles Client then Server and types Request then Response, an unlinked
                    // previous row (state 0) becomes the first of a pair (2) and this row the
                    // second (3). A previous row in any other state, such as the second half of an
                    // earlier pair, is instead offered a Link button through state 1.
                    if (commandRows[index - 1].getState() == 0)
                    {
                        commandRows[index - 1].setState(2);
                        commandRows[index].setState(3);
                    }
                    else
                    {
                        commandRows[index - 1].setState(1);
                    }

                }
                lastRole = message.role;
                lastMessageType = message.messageType;

                // --------------------------------------------------------------------------------------------------------
                // Capture the transport mechanism
                // --------------------------------------------------------------------------------------------------------
                int pi;
                // Detection runs only while the transport is empty or raw, so the first message
                // naming UDP or TCP fixes it and later messages leave it alone, while an
                // unrecognised name sets raw and lets the next message try. Example: protocolBase
                // 3 and fieldOffset 1 give pi 3, read only when protocols has at least four
                // entries.
                if ((script.transport.length() == 0 || "raw".equals(script.transport))
                    && (pi = (script.protocolBase + message.fieldOffset)-1) > 0 && pi < message.protocols.length) 
                {
                    String tran = message.protocols[pi];
                    if ("UDP".equalsIgnoreCase(tran)) 
                    {
                        script.transport = "udp";
                    } 
                    else if ("TCP".equalsIgnoreCase(tran)) 
                    {
                        script.transport = "tcp";
                    } 
                    else 
                    {
                        // cannot determine TCP or UDP...
                        script.transport = "raw";
                    }
                }
                // ----------------------------------
                // Add the message panel to the 
                // command and message panels
                // ----------------------------------
                MessageEditorPanel messagePanel = new MessageEditorPanel(theFrame, message, index);
                // Editor panels are added in the same order as the command rows, and
                // validateCommands relies on this to pair rowPanel children with commandRows and
                // messages by index.
                rowPanel.add(messagePanel);
            }
        }
        // Numbering waits until all rows exist, because the linking done in the loop changes which
        // rows start a command.
        updateCommandLabels();
        
        // ----------------------
        // GUI initialization
        // ----------------------
        try
        {
            this.setLayout(layout);
            // -----------------------------------------------
            // Configure text pane with the help description
            // -----------------------------------------------
            descriptionPane.setText(HELP_TEXT);
            // Disabled so the help cannot be focused or edited; the disabled text colour keeps it
            // black and the background matches the command column.
            descriptionPane.setEnabled(false);
            descriptionPane.setEditable(false);
            descriptionPane.setBackground(commandPanel.getBackground());
            descriptionPane.setDisabledTextColor(Color.black);
            commandPanel.setLayout(new BoxLayout(commandPanel, BoxLayout.Y_AXIS));
            // -----------------------
            // Build the layout
            // -----------------------
            contentPanel.setLayout(new BorderLayout());
            rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));
            rowsWrapper.setLayout(new BorderLayout());
            rowsWrapper.add(rowPanel, BorderLayout.WEST);
            contentPanel.add(rowsWrapper, BorderLayout.CENTER);
            contentPanel.add(commandPanel, BorderLayout.WEST);
            this.add(descriptionPane, BorderLayout.NORTH);            
            this.add(scrollPane, BorderLayout.CENTER);
            scrollPane.getViewport().add(contentPanel);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		// setup scrollbar move quantities
		JScrollBar bar = scrollPane.getVerticalScrollBar();
        bar.setValue(bar.getMaximum());
		if (commandPanel.getComponentCount() > 0) 
		{
			// Steps are spread by row count: with a maximum of 100 and 4 rows, the unit step is
			// (int)(100 * 0.3) / 4 = 7 and the block step is 100 / 4 = 25. The guard avoids
			// dividing by zero when no message had hex.
			bar.setUnitIncrement((int)(bar.getMaximum() * 0.3) / commandPanel.getComponentCount());
			bar.setBlockIncrement(bar.getMaximum() / commandPanel.getComponentCount());
		}
        bar.setValue(0);
    }

	/**
	 * Returns null when every row is valid, otherwise a text naming the first failing row; rows
	 * checked before a failure keep the values written back into their MessageData, and later rows
	 * are untouched.
	 */
	public final String validateCommands()
	{
		int number = 0;
		Component[] compArray = rowPanel.getComponents();
		MessageData lastMessage = null;
		
		
		for (int a=0; a < compArray.length; a++)
		{
			MessageEditorPanel mep = (MessageEditorPanel)compArray[a];
			CommandRow row = commandRows[a];
			MessageData thisMessage = messages[a];
			String messageType = (String)mep.typeCombo.getSelectedItem();
			if (messageType == null) 
			{
				return "Invalid Message Type in command # " + (number) + ", overall row # " + (a + 1);
			}
			// A state 3 row joins the previous row's command, so number is not advanced for it,
			// and its selected type must differ from the previous message's: Request after Request
			// is rejected, Response after Request passes.
			if (row.getState() == 3) 
			{
				if (lastMessage != null && lastMessage.messageType == messageType) 
				{
					return 
						"Invalid Message Type in command # " + (number) + ", overall row # " + (a + 1)
						+ ",\npairs of messages in one command must be opposite types";
				}
			} 
			else 
			{
				// number counts only rows that start a command, so the first such row becomes
				// command 1 and the row linked to it also gets 1.
				number++;
			}
			if (thisMessage.hex.length() > Message.MAX_SIZE_HEX) 
			{
				return 
					"Invalid Message Length in command # " + (number) + ", overall row # " + (a + 1) 
					+ ",\nmessages must be less than " + Message.MAX_SIZE_BYTES + " bytes (" 
					+ Message.MAX_SIZE_HEX + " HEX characters)";
			}
			thisMessage.commandNumber = number;
			thisMessage.messageType = messageType;
			lastMessage = thisMessage;
		}
		return null;
	}

	/**
	 * Numbers commands from 1 and skips state 3 rows, because they share the previous row's number
	 * and their label is hidden. Example: states 2, 3, 0, 1 give labels 1, hidden, 2, 3.
	 */
	private void updateCommandLabels()
	{
		int realCommand = 1;
		// The null check stops at the first slot left unfilled because messages were skipped.
		for(int row = 0; row < commandRows.length && commandRows[row] != null; ++row)
		{
			if (commandRows[row].getState() == 3) 
			{
				continue;
			}
			commandRows[row].setCommandNumber(realCommand);
			++realCommand;
		}
	}

    /**
     * One link control for each kept message, using the states 0 to 3 listed below; rows read and
     * change their neighbours through the enclosing commandRows array.
     */
    final class CommandRow extends JPanel
    {
        // --------------------------------------------------
		// state configurations
		// 0 -- no link, top and bottom border
		// 1 -- can link to next, top and bottom border
		// 2 -- linked to the next row, no bottom border
		// 3 -- linked to the previous row, no top border
		// --------------------------------------------------
		
		// -------------------------------------------------
		// per state borders for this button's display state
		// -------------------------------------------------
        private final Border defaultBorder;
        private final Border linkedBorder;
        private final Border linkedBottomBorder;
        
        // -------------------------------------------------
        // The row index (0 to N-1)
		// -------------------------------------------------
		private final int commandIndex;

        // -------------------------------------------------
		// Link/unlink button for this 'panel' in the stack layout
        // -------------------------------------------------
        private final JButton linkButton;
        
        // -------------------------------------------------
        // The current state of THIS link button panel
        // -------------------------------------------------
        private int state;
        
        // -------------------------------------------------
		// Set once this row has become linkable
        // -------------------------------------------------
        private boolean linked;
        
        // -------------------------------------------------
        // The display label for this panel 
        // -------------------------------------------------
        private final JLabel commandLabel = new JLabel();
        
        // --------------------------------------
        // Constructor
        // --------------------------------------
        public CommandRow(final int index, int state)
		{
			commandIndex = index;
            EtchedBorder eb = (EtchedBorder) BorderFactory.createEtchedBorder();
            Color hl = eb.getHighlightColor(this);
            Color sh = eb.getShadowColor(this);
            // Only the top, left and bottom edges are drawn, each as a highlight line over a
            // shadow line; the state 2 border drops the bottom edge and the state 3 border drops
            // the top, so a linked pair reads as one box.
            defaultBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, hl), BorderFactory.createMatteBorder(1, 1, 1, 0, sh));
            linkedBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, hl), BorderFactory.createMatteBorder(1, 1, 0, 0, sh));
            linkedBottomBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, hl), BorderFactory.createMatteBorder(0, 1, 1, 0, sh));
			this.setMaximumSize(new Dimension(100, 115));
			this.setMinimumSize(new Dimension(100, 115));
			this.setPreferredSize(new Dimension(100, 115));
			// With a null layout, the label and button are placed by the fixed bounds below inside
			// the 100 x 115 row.
			this.setLayout(null);
            this.setBorder(defaultBorder); 
            linkButton = new JButton("Link");
            linkButton.setBounds(new Rectangle(5, 80, 85, 20));
            this.add(linkButton,null);
			commandLabel.setBounds(new Rectangle(5, 43, 85, 20));
			this.add(commandLabel, null);
            this.setCommandNumber(index);
            linkButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Link pairs this row with the next one (states 2 and 3); Unlink frees the
                    // next row to state 0 and puts this one back to 1, after which the rules in
                    // setState may adjust either row.
                    if (linkButton.getText() == "Link")
                    {
						commandRows[index + 1].setState(3);
                        setState(2);
						linkButton.setText("Unlink");
                    }
					else
					{
						commandRows[index + 1].setState(0);
                        setState(1);
						linkButton.setText("Link");
					}
					updateCommandLabels();
                }
            });
			// Every row starts unlinked; the enclosing constructor then moves rows into pair
			// states.
			setState(0);
        }

		final int getState()
		{
			return state;
        }

		// -------------------------------------------------
		// Change displayed state
		// -------------------------------------------------
        final void setState(int newState)
		{
			// Applies newState to this row, then walks back to earlier rows as needed. linked
			// records that a row has once reached state 1, and such a row is raised from 0 to 1 so
			// it keeps its Link button.
			CommandRow source = this;
            repeat_for_previous:
			for(;;)
            { 
				if (source.linked && newState == 0) 
				{
					newState = 1;
				}
				// A row cannot offer a link when the next row is already linked
				if (newState == 1 && source.commandIndex + 1 < commandRows.length
						&& commandRows[source.commandIndex + 1].state > 1)
				{
					// Example: asking row 1 for state 1 while row 2 is in state 2 yields 0, since
					// row 2 starts its own pair and cannot be joined.
					newState = 0;
				}
	
				switch(newState)
				{
					case 0: // no link
						source.setBorder(source.defaultBorder);
						source.commandLabel.setVisible(true);
						source.linkButton.setVisible(false);
						break;
				
					case 1: // has message, is linkable
						source.setBorder(source.defaultBorder);
						source.linkButton.setVisible(true);
						source.linkButton.setText("Link");
						source.commandLabel.setVisible(true);
						source.linked = true;
						break;
				
					case 2: 
						source.setBorder(source.linkedBorder);
						source.linkButton.setVisible(true);
						source.linkButton.setText("Unlink");
						source.commandLabel.setVisible(true);
						break;
				
					case 3:
						source.setBorder(source.linkedBottomBorder);
						source.commandLabel.setVisible(false);
						source.linkButton.setVisible(false);
						break;
				}
				source.state = newState;
	
				// Only a previous row that has been linkable is touched. If this row ends at 0 or
				// 1, an unlinked previous row is offered a link by a recursive call. If this row
				// becomes 2, a previous row in state 1 is run again with 0, and the rules above
				// keep it at 0 because this row is now 2, which hides its Link button.
				if (source.commandIndex > 0 && commandRows[source.commandIndex - 1].linked)
				{
					if(newState <= 1 && commandRows[source.commandIndex - 1].state == 0)
					{
						commandRows[source.commandIndex - 1].setState(1);
					}
					if (newState == 2 && commandRows[source.commandIndex - 1].state == 1)
					{
						newState = 0;
						source = commandRows[source.commandIndex - 1];
						continue repeat_for_previous;
					}
				}
				break;
            } // end: repeat_for_previous:
		}
		
		// -------------------------------------------------
		// Set the label for this command number
		// -------------------------------------------------
		final void setCommandNumber(final int realCommand)
		{
			commandLabel.setText("Command# " + realCommand);
		}
    }  
}
