/*
 * Shows one message as a row: a truncated hex and ASCII preview, its byte count, how many bytes
 * exceed Message.MAX_SIZE_HEX, a Request/Response combo that MessageCommandsPanel reads later, and
 * the sender role. View opens the full data as ASCII. Edit opens a hex-only editor whose OK writes
 * back into the MessageData. TDF moves oversized data into a Test Data File through TdfCreator.
 * Each change goes through refresh, which redraws the previews and recomputes which buttons are
 * enabled.
 */
package com.minobex.sp.product.coast.client.message;

import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.tcprofile.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public final class MessageEditorPanel extends JPanel
{
	// -----------------------
	// Members
	// -----------------------
	private final MessageData message;
	private final SSEJInternalFrame frame;
	/**
	 * depth is passed on, plus one, to the TDF creation call and the convert action.
	 */
	private int depth;
    private JLabel asciiLabel = new JLabel();
    private JLabel hexLabel = new JLabel();
    private JFormattedTextField asciiField = new JFormattedTextField();
    private JFormattedTextField hexField = new JFormattedTextField();
    private JButton viewButton = new JButton();
    private JButton editButton = new JButton();
    private JLabel lengthLabel = new JLabel();
    private JFormattedTextField lengthField = new JFormattedTextField();
    private JLabel removeLabel = new JLabel();
    private JFormattedTextField removeField = new JFormattedTextField();
	/**
	 * MessageCommandsPanel.validateCommands reads this combo directly, so its items must stay the
	 * MESSAGE_TYPES strings.
	 */
	protected JComboBox typeCombo = new JComboBox(MessageData.MESSAGE_TYPES);
	private JLabel typeLabel = new JLabel();
	private JFormattedTextField senderField = new JFormattedTextField();
	private JLabel senderLabel = new JLabel();
	private final JButton tdfButton = new JButton();

	/**
	 * Construct the panel
	 */
	public MessageEditorPanel(SSEJInternalFrame theFrame, MessageData nmessage, int depth)
	{
		this.frame = theFrame;
		message = nmessage;
		this.depth = depth;

		// Fills the previews and sets the enabled state of the buttons from the message before the
		// layout is built.
		refresh();
		typeCombo.setSelectedItem(nmessage.messageType);
		senderField.setText(nmessage.role);


		try
		{
			StyleUtil.Apply(asciiLabel);
			asciiLabel.setBounds(new Rectangle(5, 33, 79, 22));
			asciiLabel.setText("Ascii Preview");
			StyleUtil.Apply(hexLabel);
			hexLabel.setBounds(new Rectangle(5, 59, 79, 22));
			hexLabel.setText("Hex Preview");
			StyleUtil.Apply(viewButton);
			viewButton.setBounds(new Rectangle(352, 33, 68, 22));
			viewButton.setText("View");
			viewButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					viewAscii();
				}
			});
			StyleUtil.Apply(editButton);
			editButton.setBounds(new Rectangle(352, 59, 68, 22));
			StyleUtil.Apply(typeCombo);
			typeCombo.setBounds(new Rectangle(93, 5, 117, 22));
			typeCombo.setActionCommand("TYPE");
			editButton.setMargin(new Insets(2, 5, 2, 5));
			editButton.setText("Edit");
			editButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e) {
					editHex();
				}
			});
			lengthLabel.setFont(new java.awt.Font("Dialog", 0, 12));
			lengthLabel.setBounds(new Rectangle(5, 87, 79, 22));
			lengthLabel.setText("# of Bytes");
			removeLabel.setFont(new java.awt.Font("Dialog", 0, 12));
			removeLabel.setBounds(new Rectangle(163, 87, 115, 22));
			removeLabel.setText("# of Bytes to Remove");
			setBorder(BorderFactory.createEtchedBorder());
			// With a null layout, every child is placed by the fixed bounds set in this block.
			setLayout(null);
			asciiField.setEditable(false);
			asciiField.setBounds(new Rectangle(90, 33, 256, 22));
			senderField.setEditable(false);
			senderField.setBounds(new Rectangle(262, 5, 80, 22));
			typeCombo.setEditable(false);
			hexField.setEditable(false);
			hexField.setBounds(new Rectangle(90, 59, 256, 22));
			lengthField.setEditable(false);
			lengthField.setBounds(new Rectangle(90, 87, 67, 22));
			removeField.setEditable(false);
			removeField.setBounds(new Rectangle(291, 87, 55, 22));
			asciiField.setBackground(Color.white);
			typeCombo.setBackground(Color.white);
			senderField.setBackground(Color.white);
			hexField.setBackground(Color.white);
			lengthField.setBackground(Color.white);
			removeField.setBackground(Color.white);
			typeLabel.setFont(new java.awt.Font("Dialog", 0, 12));
			typeLabel.setBounds(new Rectangle(5, 5, 82, 22));
			typeLabel.setText("Message Type");
			senderLabel.setFont(new java.awt.Font("Dialog", 0, 12));
			senderLabel.setBounds(new Rectangle(216, 5, 40, 22));
			senderLabel.setText("Sender");
			this.add(asciiLabel, null);
			this.add(asciiField, null);
			this.add(viewButton, null);
			this.add(hexLabel, null);
			this.add(hexField, null);
			this.add(editButton, null);
			this.add(typeLabel, null);
			this.add(typeCombo, null);
			this.add(lengthField, null);
			this.add(lengthLabel, null);
			this.add(removeLabel, null);
			this.add(removeField, null);
			this.add(senderLabel, null);
			this.add(senderField, null);
			this.add(tdfButton,null);
			
			// tdf button
			tdfButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					convertToTdf();
				}
			});
			tdfButton.setText("TDF");
			tdfButton.setToolTipText("Convert message to a Test Data File (TDF)");
			tdfButton.setBounds(new Rectangle(352, 87, 68, 23));
			StyleUtil.Apply(tdfButton);
			
			
			this.setMaximumSize(new Dimension(430, 115));
			this.setMinimumSize(new Dimension(365, 106));
			this.setPreferredSize(new Dimension(430, 115));
		}

		catch (Exception ex)
		{
		}
	}

	/**
	 * Refresh displayed fields
	 */
	final private void refresh()
	{
		// A message whose hex was fully moved to a TDF (empty hex, tdfOffset 0 or more, and a TDF
		// set) shows the TDF name in both previews instead of data.
		String hex = message.hex;
		if (hex.length() == 0 && (message.tdfOffset >= 0 && message.tdf != null) ) 
		{
			String s = "<TDF: " + message.tdf.getName() + " >";
			hexField.setText(s);
			asciiField.setText(s);
		}
		else 
		{
			// The hex preview keeps 34 digits (17 bytes) and then adds an ellipsis; the ASCII
			// preview decodes the first 70 digits (35 bytes). Example: 100 hex digits show 34
			// digits plus ... and 35 characters plus ....
			if (hex.length() > 34) 
			{
				hex = hex.substring(0, 34) + "...";
			}
			hexField.setText(hex);
			hex = message.hex;
			if (hex.length() > 70) 
			{
				hex = hex.substring(0, 70);
				hex = hexToAscii(hex);
				hex += "...";
			} 
			else 
			{
				hex = hexToAscii(hex);
			}

			asciiField.setText(hex);
		}
		// Putting the caret at 0 keeps the start of long text in view.
		asciiField.setCaretPosition(0);
		hexField.setCaretPosition(0);

		updateLengthFields();
	}

	// ------------------------------
	// Hex to Ascii Conversion
	// ------------------------------
	private static String hexToAscii(String hex)
	{
		// Decodes hex digit pairs to bytes and reads them as ISO-8859-15, one character per byte;
		// if decoding throws, the input hex is shown unchanged.
		byte[] data = null;
		try
		{
			data = Hexadecimal.Decode(hex);
			return new String(data, "ISO-8859-15");
		}
		catch (Exception e)
		{
			return hex;
		}
	}
	
	
    private void updateLengthFields()
    {
        // lengthBytes is a count of hex digits, and the byte figures divide it by 2. Example: 10
        // digits over MAX_SIZE_HEX gives 5 bytes to remove.
        int lengthBytes = message.hex.length();
        lengthField.setValue((long)(lengthBytes / 2));
        int removeBytes = 0;
        if (lengthBytes > Message.MAX_SIZE_HEX)
        {
            removeBytes = (lengthBytes - Message.MAX_SIZE_HEX) / 2;
        }
        removeField.setValue((long)removeBytes);
        // Oversized data is highlighted, and the TDF button is enabled only while no TDF is set
        // yet.
        if (removeBytes > 0)
        {
            removeField.setForeground(Color.RED);
            removeField.setBackground(Color.yellow);
            tdfButton.setEnabled(message.tdf == null); 
            editButton.setEnabled(true);
            viewButton.setEnabled(true);

        }
        else
        {
            removeField.setForeground(lengthField.getForeground());
            removeField.setBackground(Color.white);
            tdfButton.setEnabled(false);
            // Within the limit, Edit and View are disabled only when the hex is empty and a TDF
            // holds the data.
            editButton.setEnabled(message.hex.length() > 0 || message.tdf == null);
            viewButton.setEnabled(message.hex.length() > 0 || message.tdf == null);
        }
    }
    
	//	------------------------------
	//	View the current hex data as ASCII
	//	in a JTextPane (marked as non-editable)
	//	------------------------------

	public final void viewAscii()
	{
		// The pane's OK/Cancel result is not read, so closing the dialog with either button
		// changes nothing.
		JOptionPane pane = new JOptionPane();
		JDialog dialog = null;
		JPanel myPanel = new JPanel();
		JScrollPane myScroll = new JScrollPane();
		JTextPane myText = new JTextPane();

		myText.setText(hexToAscii(message.hex));

		myText.setEditable(false);
		myText.setBackground(Color.white);
		myText.setMinimumSize(new Dimension(400, 400));
		
		myScroll.getViewport().add(myText);

		myPanel.setLayout(new BorderLayout());
		myPanel.add(myScroll, BorderLayout.CENTER);

		pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		pane.setMessage(myPanel);
		dialog = pane.createDialog(frame, "View Message As ASCII");
		dialog.setResizable(true);
		dialog.setSize(400, 400);
		dialog.setVisible(true);
	}

	//	------------------------------
	// Edit the current hex data
	//	------------------------------
	public final void editHex()
	{

		JOptionPane pane = new JOptionPane();
		JDialog dialog = pane.createDialog(frame, "View/Edit Message As Hex");
		JPanel myPanel = new JPanel();
		JScrollPane myScroll = new JScrollPane();
		final JTextPane myText = new JTextPane();

		myText.setFont(new java.awt.Font("Monospaced", 0, 12));
		myText.setText(message.hex);
        myText.setBackground(Color.white);
		myText.setMinimumSize(new Dimension(400, 400));
		
        ((AbstractDocument)myText.getDocument()).setDocumentFilter(new HexDocumentFilter());
        
		myScroll.getViewport().add(myText);

		myPanel.setLayout(new BorderLayout());
		myPanel.add(myScroll, BorderLayout.CENTER);
		pane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		pane.setMessage(myPanel);
		
		// The default note applies when a TDF already exists; with no TDF it is replaced by the
		// instructions below, and the selection menu is added.
		JTextPane desc = new JTextPane();
		desc.setText("This message has already been modified to create and associate a TDF as Filler Data.");
		desc.setEnabled(false);
		desc.setEditable(false);
		desc.setBackground(myPanel.getBackground());
		desc.setDisabledTextColor(Color.black);
		myPanel.add(desc, BorderLayout.NORTH);
		
	    if (message.tdf == null)
	    {
    		desc.setText("To assist in handling over-sized messages, selected hex digits " 
    		        + "can be saved as binary data.  The binary data can be "
    		        + "save to file or uploaded to the TAS as a Test Data File and "
    		        + "used as Content Fill.  Just select some text and right-click the mouse.");
    		
	        // The popup opens on a right-click only while some text is selected, and both of its
	        // actions are built around that text pane.
	        final JPopupMenu menu = new JPopupMenu();
	        menu.add(new SaveSelectionAction(myText, pane));
	        myText.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e)
	            {
	                if (e.getButton() == MouseEvent.BUTTON3 && myText.getSelectedText() != null 
	                        && myText.getSelectedText().length() > 0) 
	                {
	                    menu.show(e.getComponent(), e.getX(), e.getY());
	                } 
	            } 
	        });
	        menu.add(new ConvertSelectionAction(myText, message, dialog, depth + 1));
	    }

		
		dialog.setResizable(true);
		dialog.setSize(400, 400);
		dialog.setLocationRelativeTo(this);
		// createDialog returns a modal dialog, so this call blocks until the user closes it.
		dialog.setVisible(true);
		// Only OK, whose pane value is the integer 0, copies the edited text back and refreshes
		// the row; Cancel or closing the window leaves the message as it was.
		if (pane.getValue() != null && "0".equals(pane.getValue().toString())) 
		{
			message.hex = myText.getText();
			refresh();
		} 
	}

	/**
	 * Restricts the edit pane to hex digits. Inserts and removals are routed through replace,
	 * which lets removals (empty text) straight through and throws BadLocationException for text
	 * containing any other character, so that edit is refused. Example: typing 0a passes, but
	 * pasting 0A 1B fails on the space.
	 */
	@SuppressWarnings("serial")
    public final class HexDocumentFilter extends DocumentFilter
    {    
        public void insertString(DocumentFilter.FilterBypass bypass, int offset, String str, AttributeSet attrs) throws BadLocationException 
        {
            if(str == null)
            {
                return;
            }
            // We don't check word length on insert
            replace(bypass, offset, 0, str, attrs);
        }

        public void remove(DocumentFilter.FilterBypass bypass, int offset, int length) throws BadLocationException 
        {
            replace(bypass, offset, length, "", null);
        }

        public void replace(DocumentFilter.FilterBypass bypass, int offset, int length, String text, AttributeSet attrs) throws BadLocationException 
        {
            // Check if the text consists only of hex digits (0-9,A-F,a-f).
            if (text.length() > 0)
            {
                if (!text.matches("[0-9a-fA-F]*"))
                {
                    throw new BadLocationException(text, offset);
                }
            }
            bypass.replace(offset, length, text, attrs);
        }
    }

	/**
	 * Refuses data shorter than MAX_SIZE_HEX digits, then passes the bytes to TdfCreator.createTdf
	 * and changes the message only when that call returns true.
	 */
	protected final void convertToTdf()
	{
		try 
		{
			if (message.hex.length() < Message.MAX_SIZE_HEX)
			{
				JOptionPane.showMessageDialog(frame, "Message does not need to be converted to TDF", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Special case: Preserve the CRLF.CRLF which is often at the end
			String dmfHex = message.hex;
			boolean shouldCopy = false;
	        if (message.hex.endsWith("0D0A2E0D0A"))
	        {
	            int ans = JOptionPane.showConfirmDialog(
                                            frame, 
                                            "The message ends with the standard <CRLF>.<CRLF>.\n" +
                                               "Do you want to keep .<CRLF> in the DMF and the rest in the TDF?",
                                            "<CRLF>",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only Yes sets shouldCopy; No or closing the dialog leaves it false.
                if (ans == JOptionPane.YES_OPTION) 
                {
                    shouldCopy = true;
                }
	        }

			if (shouldCopy) 
			{
				// Cuts 6 hex digits (.<CRLF>) from the end of the copy.
				dmfHex = dmfHex.substring(0, dmfHex.length() - 6);
			}

			// The hex up to any kept tail is sent to the TDF.
			byte [] binary = Hexadecimal.Decode(dmfHex);

			// newTdf is handed to createTdf and becomes message.tdf only when createTdf reports
			// success.
			final IdNamePair newTdf = new IdNamePair(-1, "");
			boolean ok = TdfCreator.createTdf(binary, SSEJInternalFrame.GetWindowForComponent(frame), newTdf, depth + 1);
			if (ok)
			{
				message.tdf = newTdf;
				message.tdfOffset = 0;
				if (shouldCopy) 
				{
					// The DMF keeps only the 6 digits cut from the copy, .<CRLF> as the dialog
					// names them; without the split, the DMF hex becomes empty and the TDF holds
					// all the data.
					message.hex = message.hex.substring(dmfHex.length());
				} 
				else 
				{
					message.hex = "";
				}							
				editButton.setEnabled(false);
				viewButton.setEnabled(false);
				tdfButton.setEnabled(false);
				// refresh recomputes the button states through updateLengthFields, so Edit and
				// View are enabled again when a tail was kept; with empty hex the previews show
				// the TDF name.
				refresh();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
