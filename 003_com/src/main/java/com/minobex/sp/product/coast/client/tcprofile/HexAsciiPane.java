/*
 * A Swing panel for viewing and editing a byte array as side-by-side hex and ASCII grids, with an
 * offset column, a column header, a vertical scroll bar, an Insert/Overwrite toggle and a
 * bytes-remaining label. The hex and ASCII views share this object's state: the data array,
 * cursor, anchor, firstRow and visibleRows, read through getters and drawn with the cell helpers.
 * Navigation and deletion keys go through handleKey, which moves the cursor or removes a byte and
 * then scrolls the cursor into view. Every edit builds a new array, assigns it to data, refreshes
 * the remaining-bytes text and reports the edit to the document listener as a TextEdit. Newline
 * insertion, CRLF forcing, pasting and byte insertion each check the length against maxLength
 * first.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.common.Hexadecimal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.UnsupportedEncodingException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.TextAction;

public final class HexAsciiPane extends JPanel implements AdjustmentListener, FocusListener, MouseWheelListener
{
	/**
	 * Edits never resize this array in place; they build a new array and reassign the field, so a
	 * reference a caller got from getData goes stale after the next edit.
	 */
	protected byte[] data;
	/**
	 * Byte offset of the caret; it may equal data.length, which is one past the last byte.
	 */
	int cursor;
	/**
	 * Other end of the selection; it is reset to the cursor whenever the cursor moves or focus
	 * returns.
	 */
	int anchor;
	/**
	 * Blue in normal use; setSelection turns it red when the requested end lies past the last
	 * byte.
	 */
	Color caretColor = Color.blue;
	protected static final Font monoFont = new Font("Monospaced", Font.PLAIN, 12);
	/**
	 * Width of one space in the monospaced font plus one pixel; every cell position is a multiple
	 * of it.
	 */
	protected final int charWidth;
	protected final int lineHeight;
	/**
	 * Used to lift text baselines so descenders stay inside their row.
	 */
	private int descent;
	private JLabel offsetLabel;
	private JLabel bytesLabel;
	/**
	 * Pixel inset added to every cell's x and y.
	 */
	protected int margin = 2;
	
	private final JPanel editorPanel;
	private final JScrollBar scrollBar;
	/**
	 * Index of the top displayed row. The scroll bar, mouse wheel and scrollToCursor all write it.
	 */
	private int firstRow = 0;
	/**
	 * Starts at 10 and is recomputed from the panel height in paint.
	 */
	private int visibleRows = 10;
	
	static final int bytesPerRow = com.minobex.sp.product.coast.comm.tcprofile.Message.BYTES_PER_ROW;
	
	HexView hexView;
	AsciiView asciiView;

	JToggleButton insertToggle = new JToggleButton("Insert");
	private JLabel bytesLeftLabel = new JLabel();

	/**
	 * Kept in step with insertToggle's selection by both the toggle listener and the Insert key.
	 */
	boolean insertMode = true;
	/**
	 * True if the hex view held focus at the last focus change, so focus can be handed back to the
	 * same view after toolbar or menu actions.
	 */
	boolean hexFocused;
	
	/**
	 * When false, Delete, Backspace edits, the context menu and Ctrl+V paste are all blocked.
	 */
	boolean editable = true;
	
	/**
	 * Upper bound on data.length that the insert and paste paths enforce.
	 */
	final int maxLength;
	String tooLongMessage;
	private String pasteTooLongMessage;
	
	/**
	 * With no external bytes label, the pane builds and shows its own bytes-left label.
	 */
	public HexAsciiPane(byte[] data, int maxLength, JLabel offsetLabel, MessageActionsInterface actions)
	{
		this(data, maxLength, offsetLabel, null, actions);
	}
	
	/**
	 * When actions is non-null it also serves as the document listener. Layout: the west side
	 * holds the offset column under the Insert toggle; the centre holds the hex grid under its
	 * column header, then the ASCII grid with the scroll bar, then a filler panel.
	 */
	public HexAsciiPane(byte[] data, int maxLength, JLabel offsetLabel, JLabel bytesLabel, MessageActionsInterface actions)
	{
		super();
		this.actions = actions;
		if (actions != null)
			documentListener = actions;
		this.maxLength = maxLength;
		tooLongMessage = "The message is already " + this.maxLength + " bytes in length\nMessages cannot be larger than " + this.maxLength + " bytes\n";
		pasteTooLongMessage = "Messages can only be up to " + this.maxLength + " bytes in length.\n";
		// Font metrics are taken before the views are built, because the drawing helpers the views
		// call rely on these fields.
		charWidth = getFontMetrics(monoFont).stringWidth(" ") + 1;
		lineHeight = getFontMetrics(monoFont).getHeight();
		descent = getFontMetrics(monoFont).getMaxDescent();
		this.offsetLabel = offsetLabel;
		this.bytesLabel = bytesLabel;
		this.data = data;

		addMouseWheelListener(this);
		scrollBar = new JScrollBar(JScrollBar.VERTICAL);			
		scrollBar.addAdjustmentListener(this);
		scrollBar.setMinimum(0);
		// This is only an initial maximum, for example 100 bytes / 10 = 10; paint resets the
		// scroll bar's range from the real row count.
		scrollBar.setMaximum(this.data.length / visibleRows);
		
		JPanel panel1 = new JPanel(new BorderLayout(1, 1));
		hexView = new HexView(this);
		panel1.add(hexView, BorderLayout.CENTER);
		panel1.add(new ColumnHeaderPanel(), BorderLayout.NORTH);

		JPanel westPanel = new JPanel(new BorderLayout(1, 1));
		westPanel.add(new OffsetPanel(), BorderLayout.CENTER);
		
		Dimension insToggleSize = new Dimension();
		// One character cell plus margins on both sides; with charWidth 8 and margin 2 that is 8 +
		// 4 + 1 = 13 pixels wide.
		insToggleSize.setSize(charWidth + (margin << 1) + 1, lineHeight + (margin << 1) + 1);

		insertToggle.setPreferredSize(insToggleSize);
		insertToggle.setMinimumSize(insToggleSize);
		insertToggle.setFont(new Font("Dialog", Font.PLAIN, 11));
		insertToggle.setMargin(new Insets(2,2,2,2));
		insertToggle.setSelected(true);
		insertToggle.setToolTipText("Set Insert/Overwrite Mode");
		insertToggle.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				if (insertToggle.isSelected())
				{
					insertToggle.setText("Insert");
				}
				else
				{
					insertToggle.setText("Overwrite");
				}
				// Focus goes back to whichever view last had it, so clicking the button does not
				// leave keyboard focus on the button.
				insertMode = insertToggle.isSelected();
				if (hexFocused)
					hexView.requestFocus();
				else
					asciiView.requestFocus();
				if (insertMode)
				{
					// Entering insert mode resets the hex view's caret column to the start of the
					// byte.
					hexView.caretColumn = 0;
					hexView.validate();
				}
			}	
		});
		
		westPanel.add(insertToggle, BorderLayout.NORTH);
		
		JPanel panel2 = new JPanel(new BorderLayout(1, 1));
		panel2.add(scrollBar, BorderLayout.EAST);
		asciiView = new AsciiView(this);
		panel2.add(asciiView, BorderLayout.CENTER);
		
		// Builds the bytes left label.
		if (bytesLabel == null)
		{
    		// Given the toggle's size so the label lines up with the toggle above the offset
    		// column.
    		bytesLeftLabel.setPreferredSize(insToggleSize);
    		bytesLeftLabel.setMinimumSize(insToggleSize);
    		bytesLeftLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    		updateBytesRemaining();
    		panel2.add(bytesLeftLabel, BorderLayout.NORTH);
		}
		
		JPanel panel3 = new JPanel(new BorderLayout(4, 0));
		panel3.add(panel1, BorderLayout.WEST);
		
		JPanel panel4 = new JPanel(new BorderLayout(4, 0));
		panel4.add(panel2, BorderLayout.WEST);
		// BorderLayout gives CENTER all leftover width, so this empty panel soaks up extra space
		// and the grids keep their preferred widths.
		panel4.add(new JPanel(), BorderLayout.CENTER);
		
		panel3.add(panel4, BorderLayout.CENTER);
		
		editorPanel = new JPanel();
		editorPanel.setLayout(new BorderLayout(1,1));
		editorPanel.add(panel3, BorderLayout.CENTER);
		editorPanel.add(westPanel, BorderLayout.WEST);
		
		// Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Ctrl+V fires while either view inside
		// editorPanel has focus.
		KeyStroke pkey = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
		Action act = new PasteAction();
		editorPanel.registerKeyboardAction(act, pkey, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);		
		
		setLayout(new BorderLayout(1,1));
		add(editorPanel, BorderLayout.CENTER);	

		// Also writes the initial "Current Offset" text.
		setCursorOffset(0);
	}
	
	/**
	 * Receives insert and remove notifications as TextEdit events; when it is null, edits are not
	 * reported.
	 */
	private DocumentListener documentListener;

	public final void setDocumentListener(DocumentListener documentListener)
	{
		this.documentListener = documentListener;
	}
	
	/**
	 * @return the data
	 */
	public final byte[] getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public final void setData(byte[] data) {
		// Stores the caller's array reference as given, with no copy.
		this.data = data;
		updateBytesRemaining();
		repaint();
	}
	
	// Display the bytes remaining
	final void updateBytesRemaining()
	{
		// For example, maxLength 100 and 40 bytes of data give "Bytes Left: 60".
		int remaining = maxLength - data.length;
		if (bytesLabel != null)
		{
			bytesLabel.setText("Bytes Remaining: " + remaining);
		} else 
		{
			bytesLeftLabel.setText("  Bytes Left: " + remaining);
		}
		bytesLeftLabel.validate();
	}
	
	public final void paint(Graphics g)
	{
		// One row of the height is kept for the column header; a height of 200 with lineHeight 15
		// gives 200 / 15 - 1 = 12 rows. When all the data fits, the count is clamped to the row
		// count and the view is reset to the top.
		visibleRows = getBounds().height / lineHeight - 1;
		final int rowCount = getRowCount();
		if (visibleRows > rowCount)
		{
			visibleRows = rowCount;
			firstRow = 0;
		}
		// Recomputed on every paint, so the thumb size (extent) and range track the current data
		// length and height.
		scrollBar.setValues(firstRow, visibleRows, 0, getRowCount());		
		scrollBar.setValueIsAdjusting(true);
		super.paint(g);
	}

	protected final void scrollToCursor()
	{
		// The current cursor row must be in between the first and last visible row
		final int row = cursor / 16;
		
		String msg1 = "- " + firstRow + "<" + row + "<" + (firstRow + visibleRows) + "(" + visibleRows + ")";
		
		// With firstRow 0 and 10 visible rows, row 12 takes the else branch and firstRow becomes
		// 12 - 9 = 3, which shows rows 3 to 12.
		if (row < firstRow)
		{
			// Cursor is higher than first row, so we move first row up to make cursor row the first row
			firstRow = row;
		}
		else if (row >= (firstRow + visibleRows))
		{
			// Cursor is lower than last row, so we move first row down to make cursor row the last row
			firstRow = row - (visibleRows - 1);
		}
		String msg2 = " - " + firstRow + "<" + row + "<" + (firstRow + visibleRows) + "(" + visibleRows + ")";
		repaint();
	}
	
	protected final int getFirstRow()
	{
		return firstRow;
	}
	
	protected final int getVisibleRows()
	{
		return visibleRows;
	}
	
	private int getRowCount()
	{
		// Rounds up. 33 bytes gives 48 / 16 = 3 rows, and an empty array gives 0 rows.
		return (data.length + 15) / 16;
	}
	
	protected final void fillCell(Graphics g, int col, int row, int charsWide)
	{
   		// Converts a character column and row to pixels; the fill is one pixel taller than a line
   		// so adjacent highlighted rows touch.
   		g.fillRect(col * charWidth + margin, row * lineHeight + margin, charsWide * charWidth, lineHeight + 1);
	}
	
	protected final void drawCellOutline(Graphics g, int col, int row, int cellWidth)
	{
   		// Shifted one pixel left so the outline does not clip the first glyph.
   		g.drawRect(col * charWidth + margin - 1, row * lineHeight + margin, cellWidth * charWidth, lineHeight);
	}
	
	protected final void drawText(Graphics g, String txt, int col, int row)
	{
		// The baseline sits at the bottom of the row minus the font descent; row 0 draws at
		// lineHeight - descent + margin.
		g.drawString(txt, col * charWidth + margin, (row+1) * lineHeight - descent + margin);	
	}

    /**
     * The end is treated as exclusive. setSelection(4, 8) leaves anchor 4 and cursor 7, the last
     * selected byte. An end past the data puts the cursor at data.length before the decrement,
     * which makes it the last byte. A bad start resets the anchor to 0.
     */
    public final void setSelection(int pSelStart, int pSelEnd)
    {
    	anchor = pSelStart;
        if (pSelStart > pSelEnd || pSelStart < 0)
            anchor = 0;

        if(pSelEnd <= (data.length-1))
        {
            caretColor = Color.blue;
            cursor = pSelEnd;
        }
        else
        {
            caretColor = Color.red;
            cursor = data.length;
        }

        if(pSelStart == pSelEnd)
        {
        	// An empty selection collapses onto the cursor exactly as focusGained does.
        	anchor = cursor;
            caretColor = Color.blue;
            hexFocused = hexView.hasFocus();
            repaint();
        }
        else
        {
        	cursor--;
        	scrollToCursor();
        }
        
        offsetLabel.setText("Current Offset: " + cursor);
    }
	
	public void focusGained(FocusEvent e)
	{
		// Regaining focus drops any selection and refreshes which view owns focus.
		anchor = cursor;
		caretColor = Color.blue;
		hexFocused = hexView.hasFocus();
		repaint();
	}
	
	public void focusLost(FocusEvent e)
	{
		repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// The scroll bar's value is the top row directly; negative values are clamped.
		firstRow = e.getValue();
		if (firstRow < 0)
			firstRow = 0;
		repaint();
	}
	
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Clamps so the last page stays full: with 50 rows, 10 visible and firstRow reaching 45,
		// it is pulled back to 40. The later check keeps it at 0 when all rows fit.
		firstRow += e.getUnitsToScroll();
		if (firstRow + visibleRows >= getRowCount())
		{
			firstRow = getRowCount() - visibleRows;
		}
		if (firstRow < 0)
			firstRow = 0;
		repaint();
	}
	
	/**
	 * Any cursor movement collapses the selection, scrolls the cursor into view and resets the hex
	 * caret column. The offset label is rewritten even when nothing moved.
	 */
	public final void handleKey(KeyEvent e)
	{
		int oldCursor = cursor;
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_INSERT:
			// setSelected on a toggle button fires no ActionEvent, so the toggle's label text is
			// set here as well.
			insertMode = !insertMode;
			String msg = "InsertMode- " + insertMode;

			if (insertMode)
			{
				insertToggle.setText("Insert");
				insertToggle.setSelected(true);
				hexView.caretColumn = 0;
				hexView.repaint();
			}
			else
			{
				insertToggle.setText("Overwrite");
				insertToggle.setSelected(false);
			}
			break;
		case KeyEvent.VK_DELETE:
			// Removes the byte under the cursor. At least two bytes must exist so the array never
			// becomes empty, and a caret at data.length deletes nothing. [A,B,C] with cursor 1
			// becomes [A,C] with cursor still 1.
			if (editable && data.length > 1 && cursor < data.length)
			{
				byte[] newData = new byte[data.length - 1];
				byte[] temp = data;
				System.arraycopy(temp, 0, newData, 0, cursor); // Copy data before cursor
				System.arraycopy(temp, cursor + 1, newData, cursor, data.length - (cursor + 1)); // Copy data after cursor
	
				data = newData;
				updateBytesRemaining();
	
				// If we're at the end of the data, move cursor back one notch
				if (cursor >= data.length)
					cursor = data.length - 1;
	
				scrollToCursor();
				if (documentListener != null)
				{
					// The reported offset is the cursor after the clamp above.
					TextEdit textEdit = new TextEdit(cursor, 1, DocumentEvent.EventType.REMOVE);
					documentListener.removeUpdate(textEdit);
				}
			}
			break;
			
		case KeyEvent.VK_BACK_SPACE:
			if( editable )
			{
				// Removes the byte before the cursor: [A,B,C] with cursor 2 becomes [A,C] with
				// cursor 1. In a read-only pane Backspace only moves left.
				if (cursor > 0)
				{
					byte[] newData = new byte[data.length - 1];
					byte[] temp = data;
					System.arraycopy(temp, 0, newData, 0, cursor - 1); // Copy data before cursor
					System.arraycopy(temp, cursor, newData, cursor - 1, data.length - cursor); // Copy data after cursor
	
					data = newData;
					updateBytesRemaining();
					cursor--;
	
					if (documentListener != null)
					{
						TextEdit textEdit = new TextEdit(cursor, 1, DocumentEvent.EventType.REMOVE);
						documentListener.removeUpdate(textEdit);
					}
				}
			}
			else
			{
				// If decrement won't result in negative cursor index
				if (cursor != 0)
					cursor--;
			}
			break;
		case KeyEvent.VK_HOME:
			cursor = 0;
			break;
		case KeyEvent.VK_END:
			// End stops on the last byte, while Right can advance one further, to data.length.
			cursor = data.length - 1;
			break;
		case KeyEvent.VK_PAGE_UP:
			// Moves only when a full page fits above; with 10 visible rows that needs cursor >=
			// 160, otherwise the key does nothing.
			if (cursor >= (16 * visibleRows))
			{
				cursor -= 16 * visibleRows;
			}
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (cursor < (data.length - (16 * visibleRows)))
			{
				cursor += 16 * visibleRows;
			}
			break;
		case KeyEvent.VK_LEFT:
			// If decrement won't result in negative cursor index
			if (cursor != 0)
				cursor--;
			break;
		case KeyEvent.VK_UP:
			// Only from the second row onward, so the cursor never goes negative.
			if (cursor > 15)
			{
				cursor -= 16;
			}
			break;
		case KeyEvent.VK_RIGHT:
			// If increment won't exceed end of array
			if (cursor != data.length)
				cursor++;
			break;
		case KeyEvent.VK_DOWN:
			// With 40 bytes and cursor 30, a 16-byte step would pass the end, so the cursor jumps
			// to 39. Data of 16 bytes or fewer does not move.
			if (cursor < (data.length - 16))
			{
				cursor += 16;
			}
			else if ((data.length - 16) > 0)
				cursor = data.length - 1;
			break;
		}

		if (cursor != oldCursor)
		{
			anchor = cursor;
			scrollToCursor();
			hexView.caretColumn = 0;
		}
		offsetLabel.setText("Current Offset: " + cursor);
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
		// Passed on to both views and the toggle so the whole editor greys out together.
		super.setEnabled(enabled);
		hexView.setEnabled(enabled);
		asciiView.setEnabled(enabled);
		insertToggle.setEnabled(enabled);
	}
	
	final void setCursorOffset(int offset)
	{
		// Sets the cursor without scrolling or repainting.
		cursor = offset;
		offsetLabel.setText("Current Offset: " + cursor);
	}

	
    /**
     * Menu handlers; each one delegates to the matching method below.
     */
    public final ActionListener insertCrAction = new ActionListener() 
    {
		public final void actionPerformed(ActionEvent e) 
		{
			insertNewline(false);
		}
	};
    public final ActionListener insertCrlfAction = new ActionListener() 
    {
		public final void actionPerformed(ActionEvent e) 
		{
			insertNewline(true);
		}
	};
    public final ActionListener forceCrlfAction = new ActionListener() 
    {
		public final void actionPerformed(ActionEvent e) 
		{
			convertLineEndings();
		}
	};

	/**
	 * Inserts CR (13), or CR LF (13, 10), at the cursor. If the result would exceed maxLength, it
	 * beeps and changes nothing; at length 99 with maxLength 100, a CRLF needs 101 and is refused.
	 */
	final void insertNewline(boolean crlf)
	{
		int length = 1;
		if (crlf)
			length++;

		if (data.length + length > maxLength)
		{
		    Toolkit.getDefaultToolkit().beep();
		}
		else
		{
			try
			{
				byte[] newData = new byte[data.length + length];
				byte[] temp = data;
				System.arraycopy(temp, 0, newData, 0, cursor); // Copy data before cursor
				try
				{
					// newData is longer than data by the inserted length, so these indexes fit
					// even when the cursor equals data.length. Any exception returns with data
					// unchanged.
					newData[cursor] = 13;
					if(crlf)
						newData[cursor+1] = 10;
				}
				catch(Exception exp) {return;}
				if (temp != null)
				{
					System.arraycopy(temp, cursor, newData, cursor + length, data.length - cursor); // Copy data after cursor
					data = newData;
					updateBytesRemaining();
				}

				// Reported before the cursor moves, so the start is the insertion offset.
				notifyInserted(cursor, length);

				// The caret lands just past the inserted bytes, with the selection collapsed.
				cursor += length;
				
				anchor = cursor;
				scrollToCursor();
				if(hexFocused)
					hexView.requestFocus();
				else
					asciiView.requestFocus();
			}
			catch(Exception expp) {return;}
		}
	}

	/**
	 * Rewrites line endings in place. A lone LF gets a CR inserted before it, and a CR that is not
	 * followed by LF gets an LF inserted after it. Each insertion goes through setData and
	 * insertTextBytes, so listeners are notified. The scan stops with a beep once the data reaches
	 * maxLength.
	 */
	final void convertLineEndings()
	{
		int i = 0;
		byte last = 0;
		if(data.length >= maxLength)
		{
		      Toolkit.getDefaultToolkit().beep();
		      return;
		}

		for(i = 0;i < data.length;i++)
		{
			byte b = data[i];
			if('\n' == b && 13 != last)
			{
				setData(insertTextBytes(data, 1, i, "\r"));
				last = 0;
				// Skips the inserted byte. For "a\nb", a CR is inserted at 1, i becomes 2 (the LF)
				// and the loop continues at 'b'.
				i++;
			}
			else if('\r' == last && 10 != b)
			{
				setData(insertTextBytes(data, 1, i, "\n"));
				last = 0;
				i++;
			}
			else
			{
				last = b;
			}
			if(data.length >= maxLength)
			{
		      Toolkit.getDefaultToolkit().beep();
		      return;
			}
		}
	}
	
	/**
	 * Only string clipboard contents are pasted. If the text with spaces removed contains nothing
	 * but hex digits, the user chooses Ascii, Hex or Cancel; otherwise the text is pasted as
	 * ASCII. Cancel (2) or a closed dialog (-1) matches no case, so nothing is pasted.
	 */
	public final void pasteFromClipboard()
	{
		int choice = 0;
		StringBuilder sb;
		String s;
		int newlineChoice = 0;
		
		
		if(data.length >= maxLength)
		{
			Dialogs.ShowWarningDialog(editorPanel, tooLongMessage);
			return;
		}
	
		try {
			Clipboard Cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable Clipdata = Cb.getContents(null);
			if (Clipdata == null)
				return;
	
			boolean textSupported = Clipdata.isDataFlavorSupported(DataFlavor.stringFlavor);
			if (textSupported)
			{

			    // Get the string from the clip.
			    s = (String) (Clipdata.getTransferData(DataFlavor.stringFlavor));
			    String h = s.replaceAll(" ", "");
			    
			    if(h.matches("[0-9a-fA-F]*"))
			    {
			    	choice = JOptionPane.showOptionDialog(editorPanel,
			    			"The clipboard appears to be Hex data.\nHow would you like it inserted?",
				    		"Notice!",
			    			JOptionPane.DEFAULT_OPTION,
			    			JOptionPane.QUESTION_MESSAGE,
			    			null,
			    			pasteOptions,
			    			pasteOptions[0]);
			    }

			    int l = 0;
			    switch(choice)
				{
		    	case 0:
		    		// When the text has LF but no CRLF, the user picks a newline style. Closing
		    		// the dialog returns -1, which is neither cancel nor CRLF, so the text is
		    		// pasted unchanged as with LF.
		    		if(!s.contains("\r\n") && s.contains("\n"))
		    		{
		    			newlineChoice = JOptionPane.showOptionDialog(editorPanel,
		    	    			"The clipboard appears to have newlines as LF only.\nHow would you like newlines inserted?",
		    		    		"Newline choice!",
		    	    			JOptionPane.DEFAULT_OPTION,
		    	    			JOptionPane.QUESTION_MESSAGE,
		    	    			null,
		    	    			newlineOptions,
		    	    			newlineOptions[0]);
		    	    	if(newlineChoice > 1)
		    	    		return;
		    	    	else if(newlineChoice == 0)
		    	    	{	// Turn every lone LF or CR into CRLF
		    		    	// Same pairing rule as convertLineEndings, applied to the string
		    		    	// before it becomes bytes.
		    		    	sb = new StringBuilder(s);
		    		    	l = 0;
		    		    	char lc = 0;
		    		    	for(l = 0;l < sb.length();l++)
		    		    	{	
		    		    		char c = sb.charAt(l);
		    		    		if('\n' == c && '\r' != lc)
		    		    		{
		    			    		sb.insert(l,'\r');
		    			    		lc = 0;
		    			    		l++;
		    		    		}
		    		    		else if('\r' == lc && '\n' != c)
		    		    		{
		    			    		sb.insert(l,'\n');
		    			    		lc = 0;
		    			    		l++;
		    		    		}
		    		    		else
		    		    			lc = c;
		    		    	}
			    		    s = sb.toString();
		    	    	}
		    		}
		    		// Under the single-byte ISO-8859-15 encoding each char becomes one byte. With
		    		// maxLength 100, 90 bytes of data and 25 chars, confirming pastes only the
		    		// first 10.
		    		l = s.length();
		    		if(data.length + l > maxLength)
		    		{
		    			choice = JOptionPane.showConfirmDialog(editorPanel,
		    					pasteTooLongMessage + "Only the first " + (maxLength - data.length) + " bytes will be pasted.",
			    				"Warning!",
		    					JOptionPane.OK_CANCEL_OPTION);
						if(JOptionPane.OK_OPTION != choice)
			    			return;
						l = (maxLength - data.length);
						s = s.substring(0, l);
		    		}

		    		// Inserted after the byte under the caret, not before it.
		    		setData(insertTextBytes(data, l, cursor+1, s));
		    		break;
		    		
		    	case 1:
		    		// Two hex digits make one byte. For an odd count such as "abc", confirming
		    		// padding raises l from 1 to 2.
		    		l = h.length()/2;
		    		if((h.length() % 2) != 0)
		    		{
		    			choice = JOptionPane.showConfirmDialog(this,
		    					"Message being pasted is not in valid HEX format!\n" +
		    							"The message will be padded with 0's.\n"+
		    							"Do you wish to paste anyway?",
			    				"Warning!",
		    					JOptionPane.YES_NO_OPTION);
		    			if(JOptionPane.YES_OPTION != choice)
		    				break;
		    			l++; // Account for padded 0
		    		}
		    		if(data.length + l > maxLength)
		    		{
		    			choice = JOptionPane.showConfirmDialog(editorPanel,
		    					pasteTooLongMessage + "Only the first " + ((maxLength - data.length) << 1) + " Hex characters will be pasted.",
			    				"Warning!",
		    					JOptionPane.OK_CANCEL_OPTION);
						if(JOptionPane.OK_OPTION != choice)
			    			break;
						l = (maxLength - data.length);
						h = h.substring(0, l<<1);
		    		}
		    		
		    		setData(insertHexBytes(data, l, cursor+1, h));
		    		break;
        	}
			}
		} catch (Exception e)
		{
			// Any clipboard or conversion failure is only printed, and the data keeps whatever
			// state it reached.
			System.out.println(e);
		}
	}
	
    public final void showContextMenu(MouseEvent evt)
    {
    	// Read-only panes get no menu at all.
    	if(!editable)
    		return;
    	
    	JPopupMenu popup = new JPopupMenu();

    	JMenuItem cri = new JMenuItem("Insert CR (0d)");
    	cri.addActionListener(insertCrAction);
    	popup.add(cri);
    	JMenuItem crlfi = new JMenuItem("Insert CRLF (0d0a)");
    	crlfi.addActionListener(insertCrlfAction);
    	popup.add(crlfi);
    	JMenuItem forceCrlf = new JMenuItem("Force all CRLF (0d0a)");
    	forceCrlf.addActionListener(forceCrlfAction);
    	popup.add(forceCrlf);
    	JMenuItem copyh = new JMenuItem("Copy Packet Data As Hex String");
    	copyh.addActionListener(copyHexAction);
    	popup.add(copyh);
    	JMenuItem copyAscii = new JMenuItem("Copy Raw Packet Bytes As Ascii String");
    	copyAscii.addActionListener(copyRawAction);
    	popup.add(copyAscii);
    	JMenuItem pasteItem = new JMenuItem("Paste");
    	pasteItem.addActionListener(new ActionListener()
    	{
			public final void actionPerformed(ActionEvent e)
			{
	    		pasteFromClipboard();
			}
    	});
    	popup.add(pasteItem);
    	if(actions != null)
    	{
    		popup.add(new JSeparator());
	    	JMenuItem addAF = new JMenuItem("Add Auto Fill");
	    	addAF.addActionListener(new ActionListener()
	    	{
	    		public final void actionPerformed(ActionEvent e)
	    		{
	    			// Reads the cursor field when the item is chosen, while the pastes submenu
	    			// below is built from the cursor as it was when the menu opened.
	    			actions.addAutoFill(cursor, null);
	    		}
	    	});
	    	popup.add(addAF);
    		popup.add(actions.getAvailablePastesMenuItem(cursor));
    	}
    	// Force CRLF stays enabled when full because convertLineEndings beeps on its own.
    	cri.setEnabled(data.length < maxLength);
    	crlfi.setEnabled(data.length < maxLength);
    	pasteItem.setEnabled(data.length < maxLength);
    	popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private ActionListener copyHexAction = new ActionListener()
    {
        public final void actionPerformed(ActionEvent e)
        {
        	try {
				// Copies the whole data array, not the selection.
				StringSelection data = new StringSelection(Hexadecimal.Encode(getData()));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
			} catch (HeadlessException e1) {
				ClientLog.error("HE.copyHex Headless?");
				e1.printStackTrace();
			}
        }
    };

    private ActionListener copyRawAction = new ActionListener()
    {
        public final void actionPerformed(ActionEvent e)
        {
        	try {
				// ISO-8859-15 maps each byte to one char, matching the encoding that
				// insertTextBytes uses on the way back in.
				StringSelection data = new StringSelection(new String(getData(), "ISO-8859-15"));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
			} catch (HeadlessException e1) {
				ClientLog.error("HE.copyRaw Headless?");
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				ClientLog.error("HE.copyRaw Unsupported Encoding?");
				e1.printStackTrace();
			}
        }
    };
    
    private final MessageActionsInterface actions;
    public final class PasteAction extends TextAction 
    {
    	private HexAsciiPane owner;

    	public PasteAction()
    	{
    		super("getClipboard-action");
			owner = HexAsciiPane.this;
    	}
    	
    	public final void actionPerformed(ActionEvent evt) 
        {
			// Checked at keystroke time, so Ctrl+V stays bound but does nothing in a read-only
			// pane.
			if (owner.editable)
				owner.pasteFromClipboard();
   	    }
    }

	final class ColumnHeaderPanel extends JPanel
	{
    	private HexAsciiPane owner;
		public ColumnHeaderPanel()
		{
			super();
			owner = HexAsciiPane.this;
			setLayout(new BorderLayout(1, 1));
		}
		
        public final Dimension getPreferredSize()
        {
            return getMinimumSize();
        }

        public final Dimension getMinimumSize()
        {
            // Three characters per byte across 16 bytes, plus margins: 48 character widths.
            return new Dimension((3 * charWidth * 16) + (2 * margin) + 1, lineHeight + (2 * margin) + 1);
        }

        public final void paint(Graphics g)
        {
            Dimension size = getMinimumSize();
            g.setColor(Color.white);
            g.fillRect(0,0,size.width,size.height);
            g.setColor(Color.black);
            g.setFont(monoFont);
            for (int i=0 ; i<16 ; i++)
            {
        		// Three columns per byte, with one extra column after byte 7 for the middle
        		// divider, so byte 8 starts at column 25.
        		int column = i * 3;
        		if(i > 7) column++;
                // Outlines the header of the column holding the cursor.
                if(i == (cursor % 16))
                	drawCellOutline(g, column, 0, 2);
        		String s = "00" + Integer.toHexString(i);
        		s = s.substring(s.length()-2);
        		if(i == 7) s += " "; // Give space for divider in middle
        		
       			drawText(g, s , column, 0);
            }
		}
	}

	final class OffsetPanel extends JPanel
	{
    	private HexAsciiPane owner;
		public OffsetPanel()
		{
			super();
			owner = HexAsciiPane.this;
			setLayout(new BorderLayout(1, 1));
		}
		
        public final Dimension getPreferredSize()
        {
            // Preferred height follows visibleRows, so the offset column grows with the grid.
            return new Dimension((8 * charWidth) + (2 * margin) + 1, (lineHeight * getVisibleRows()) + (2 * margin) + 1);
        }

        public final Dimension getMinimumSize()
        {
        	return new Dimension((8 * charWidth) + (2 * margin) + 1, lineHeight + (2 * margin) + 1);
        }

        public final void paint(Graphics g)
        {
            Dimension size = getPreferredSize();
            g.setColor(Color.white);
            g.fillRect(0,0,size.width,size.height);
            g.setColor(Color.black);
            g.setFont(monoFont);
        	int row = 0;
        	int firstRow = getFirstRow();
        	int lastRow = firstRow + getVisibleRows();
            for (int i=firstRow ; i<lastRow ; i++)
            {
            	// Outlines the label of the row that holds the cursor.
            	if(i == cursor/16)
            		drawCellOutline(g, 0, row, 8);
        		// Prints the row index padded to eight hex digits: row 26 gives "1a" and then
        		// "0000001a".
        		String s = "0000000000000" + Integer.toHexString(i);
        		s = s.substring(s.length()-8);
        		
        		drawText(g, s, 0, row++);
            }
		}
	}
	
	/**
	 * The index order must match the cases in pasteFromClipboard: 0 Ascii, 1 Hex, 2 Cancel.
	 */
	private static Object[] pasteOptions =
	{	"Ascii",
		"Hex",
		"Cancel"
	};
	/**
	 * Index 0 converts to CRLF, 1 keeps LF, and anything above 1 cancels.
	 */
	final static Object[] newlineOptions =
	{	"CRLF",
		"LF",
		"Cancel"
	};

	// Notifications from different actions
	final void notifyInserted(int start, int length)
	{
		// Wraps the range in an INSERT TextEdit for the listener.
		if(documentListener != null)
			documentListener.insertUpdate(new TextEdit(start, length,DocumentEvent.EventType.INSERT));
	}

	final void notifyChanged(int start, int length)
	{
		// Sends a CHANGE TextEdit of length one through insertUpdate.
		if(documentListener != null)
			documentListener.insertUpdate(new TextEdit(start, 1,DocumentEvent.EventType.CHANGE));
	}
	
	// Internal functions to handle inserting text/hex
	/**
	 * Inserts hex data at index with the given length, returning the result as a new byte[].
	 * An insert notification is sent to any listeners of this document.
	 * src is not affected.
	 */
	private byte[]insertHexBytes(byte[] src, int l, int index, String s)
	{
		byte[] temp;
		// A non-positive length returns src itself. Otherwise the index is clamped, an l-byte gap
		// is opened there and the decoded bytes are copied into it. If decoding fails, the gap
		// keeps Java's zero fill. For src [1,2,3], l 2 and index 1, the gap covers slots 1 and 2
		// and the result ends in [..,2,3].
		if(l <= 0) return src;
		if(index > src.length) index = src.length;
		if(index < 0) index = 0; 
		
		temp = new byte[src.length + l];
		byte[] d = null;

		if(index > 0)
			System.arraycopy(src, 0, temp, 0, index);
		if(index < src.length)
			System.arraycopy(src, index, temp, index + l, src.length - index);
		try{
			d = Hexadecimal.Decode(s);
			System.arraycopy(d, 0, temp, index, d.length);
		}	
			catch(Exception exp) {}
		// Unlike insertTextBytes, this notifies whichever array it was given.
		if(documentListener != null) notifyInserted(index, l);
		return temp;
	}

	/**
	 * Inserts text data at index with the given length returning the resulting byte array as referenced by source.
	 * If source is the the data in this panel, then an insert Notification will occur that can be caught
	 * by any listeners to this document.
	 * 
	 */
	private byte[]insertTextBytes(byte[] src, int l, int index, String s)
	{
		byte[] temp;
		// Same gap logic as insertHexBytes. An empty string leaves the gap as zero bytes, which
		// promptInsertBytes relies on.
		if(l <= 0) return src;
		if(index > src.length) index = src.length;
		if(index < 0) index = 0; 
		temp = new byte[src.length + l];
		byte[] d = null;
		if(index > 0)
			System.arraycopy(src, 0, temp, 0, index);
		if(index < src.length)
			System.arraycopy(src, index, temp, index + l, src.length - index);
		try{
			d = s.getBytes("ISO-8859-15");
			System.arraycopy(d, 0, temp, index, d.length);
		}	
			catch(Exception exp) {}
		// Notifies only when src is the pane's current data, so edits on other arrays stay silent.
		if(src == data) notifyInserted(index, l);
		return temp;
	}
	
	/**
	 * Inserts a user-chosen number of zero bytes after the caret. A cancelled prompt returns null
	 * and exits. A number too large can be truncated to the free room after confirmation. A
	 * non-numeric, zero or negative entry shows an error and asks again.
	 */
	public final void promptInsertBytes()
	{
		if(data.length >= maxLength)
		{
			JOptionPane.showMessageDialog(this.editorPanel, tooLongMessage, "Warning!", JOptionPane.WARNING_MESSAGE);
			return;
		}
	
		Object input = JOptionPane.showInputDialog(this,
	    		"Number of bytes to insert",
	    		"0");
		if(null == input) return;
		try
		{
			int nr = Integer.parseInt(input.toString());
			
		    if(data.length + nr > maxLength)
		    {
		    	int choice = JOptionPane.showConfirmDialog(this.editorPanel,
		    			pasteTooLongMessage + "Only " + (maxLength - data.length) + " bytes will be inserted.",
			    				"Warning!",
		    					JOptionPane.OK_CANCEL_OPTION);
				if(JOptionPane.OK_OPTION != choice)
					return;
				nr = maxLength - data.length;
		    }

		    if(nr > 0)
		    {
				setData(insertTextBytes(data, nr, cursor + 1, ""));
				return;
		    }
		}
		catch(Exception exp) {}
		JOptionPane.showMessageDialog(this.editorPanel, "Invalid number of bytes entered", "Warning!", JOptionPane.ERROR_MESSAGE);
		final HexAsciiPane th = this;
		// The new prompt is queued on the event thread rather than called directly, so it runs
		// after this call has returned.
		SwingUtilities.invokeLater(new Runnable() { public final void run() { th.promptInsertBytes();}});
	}
}
