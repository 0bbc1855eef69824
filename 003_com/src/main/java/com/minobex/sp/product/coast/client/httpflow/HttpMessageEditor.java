/*
 * A two-tab Swing panel that edits the header and body text of one HTTP flow message, including
 * the filler tokens placed in that text. loadMessage copies the message's content into two
 * FullTokenEditor instances, or the default message's content when defaults are in use, and wraps
 * each Filler in an EditorFiller. applyEdits later reads the editors back into the same message.
 * Each editor has an EditorToolBar and an EditorPopupMenu. Both read the shared fields message,
 * defaultMessage, editable, active and quickListEnabled, so loadMessage or setEditFlags must run
 * before their enablement reflects a message. The default message is located through a
 * per-protocol DefaultHttpFlowStore.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.FullTokenEditor;
import com.minobex.sp.client.widgets.FullTokenEditor.FillerInterface;
import com.minobex.sp.client.widgets.FullTokenEditor.UpdateInterface;
import com.minobex.sp.comm.xml.system.TestDataFileRef;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.comm.http.DefaultHttpFlowStore;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_HttpFlow.Filler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class HttpMessageEditor extends JPanel implements ActionListener 
{
	/**
	 * Store chosen by the constructor's protocolId. It supplies the filler lists used for labels,
	 * the filler selector's data, the super flow and the action-message lookup used by
	 * findDefaultMessage.
	 */
	private final DefaultHttpFlowStore flowStore;
	
	// Wraps a flow filler for the token editor
	public final class EditorFiller implements FillerInterface
	{
		/**
		 * The wrapped Filler is the object itself, not a copy. When buildFillerWrappers wraps a
		 * message's list, the editor's setId and setOffset calls write straight into that
		 * message's fillers, and applyEdits stores these same objects back into the message.
		 */
		final Filler filler;
		/**
		 * Selects which store filler list getLabel reads, header or body.
		 */
		private boolean isHeader;
		EditorFiller(boolean isHeader, Filler f)
		{
			filler = f;
			this.isHeader = isHeader;
		}
		public int getId() {
			return filler.id;
		}
		public void setId(int id) {
			filler.id = id;
		}
		public void setOffset(int offset) {
			filler.offset = offset;
		}
		public int getOffset() {
			return filler.offset;
		}
		/**
		 * The label is the name of the store entry fetched with filler.id as the key. A filler
		 * whose id has no entry in the matching list cannot produce a label.
		 */
		public String getLabel() {
			if (isHeader)
				return flowStore.getHeaderFillers().get(filler.id).name;
			else
				return flowStore.getBodyFillers().get(filler.id).name;
		}
	}
	
	// The editor update handler
	final class EditorUpdateHandler implements UpdateInterface
	{
		private boolean isHeader;
		/**
		 * Callback object handed to a FullTokenEditor. The flag says whether it serves the header
		 * editor or the body editor.
		 */
		EditorUpdateHandler(boolean isHeader)
		{
			this.isHeader = isHeader;
		}
		public void fireFillerOffsetsChanged()
		{
		}
		public void fireFillerDeleted(FillerInterface fillerEdit)
		{
		}
		/**
		 * Opens the filler selector with tabbedPane as its parent and builds a Filler from the
		 * chosen reference's id, with 0 as the second argument. It inserts that filler into the
		 * editor picked by isHeader. It returns false only when the selector gives back null, and
		 * leaves the editor unchanged in that case.
		 */
		public boolean insertFiller(int offset)
		{
			TestDataFileRef fillerRef = null;
			fillerRef = HttpFillerSelectorDiag.SelectFiller(tabbedPane, isHeader, flowStore);
			if (fillerRef != null)
			{
				Filler newFiller = new Filler(fillerRef.getId(), 0);
				EditorFiller editorFiller = new EditorFiller(isHeader, newFiller);
				if (isHeader)
					headerEditor.insertFiller(editorFiller);
				else
					bodyEditor.insertFiller(editorFiller);
				return true;
			}
			else
				return false;
		}
	}
	
	/* ********************************************************************* */
	
	// Private instance data
	
	private final FullTokenEditor headerEditor;
	/**
	 * Both editors are final. The toolbars and popup menus compare their own editor against
	 * headerEditor by identity to decide whether they act on the header side or the body side.
	 */
	private final FullTokenEditor bodyEditor;

	// Non-visual
	
	P_HttpFlow flow;
	/**
	 * Index of the message being edited. findDefaultMessage uses it as an index into flow.steps
	 * for the flow with id 0, and into the super flow's messages for any other flow.
	 */
	private int msgIndex;
	/**
	 * Null while nothing is loaded. Toolbars and popup menus test it before doing anything.
	 */
	P_HttpFlow.Msg message;	// Current msg
	/**
	 * Set by loadMessage from findDefaultMessage and null when no default was found. The reset
	 * buttons and applyEdits act differently when it is null.
	 */
	P_HttpFlow.Msg defaultMessage;	// Default msg
	/**
	 * editable and active are always combined with a logical AND in updateEnabled and reset, so
	 * clearing either one locks both editors.
	 */
	boolean editable = true;
	/**
	 * Read only by the popup menu, where it decides whether "Open QuickList" can be enabled.
	 */
	boolean quickListEnabled = true;
	boolean active = true;
	
	/**
	 * Wrapper lists last given to the editors' setContent. In the no-message state both fields
	 * refer to one shared empty list.
	 */
	List<FullTokenEditor.FillerInterface> headerFillerWrappers;
	List<FullTokenEditor.FillerInterface> bodyFillerWrappers;

	
	// Toolbars
	/* ********************************************************************* */

	protected final EditorToolBar headerToolBar;
	/**
	 * Built in the constructor after both editors exist, because each toolbar attaches listeners
	 * and a popup menu to its editor.
	 */
	protected final EditorToolBar bodyToolBar;
	/**
	 * ToolBar for fields and fillers
	 */
	final class EditorToolBar extends JToolBar implements ActionListener, CaretListener
	{
		/**
		 * When selected, this side uses the default template. updateEnabled then makes the editor
		 * read-only, and applyEdits does not read the editor text.
		 */
		private final JCheckBox useDefaultBox = new JCheckBox("Use Default");
		private final JButton resetButton = new JButton("Reset");
		private final JLabel offsetLabel = new JLabel();
		private final JButton fillerButton = new JButton("Filler+");
		private final JButton fieldButton = new JButton("Field+");
		private final JToggleButton crlfButton = new JToggleButton("CRLF");
		private final JToggleButton crButton = new JToggleButton("CR");
		private final JToggleButton lfButton = new JToggleButton("LF");
		/**
		 * Makes the three line-ending toggles mutually exclusive. CRLF starts selected.
		 */
		private final ButtonGroup lineModeGroup = new ButtonGroup();
		private FullTokenEditor editor;
		
		/**
		 * Registers the toolbar as caret listener so the offset label follows the caret, and
		 * attaches a popup menu as the editor's mouse listener. Any exception thrown while the
		 * controls are laid out is swallowed, so the toolbar can end up only partly built.
		 */
		public EditorToolBar(FullTokenEditor editor)
		{
			this.editor = editor;
			this.editor.addCaretListener(this);
			this.editor.addMouseListener(new EditorPopupMenu(this, editor));
			try
			{
				FlowLayout lm = new FlowLayout(FlowLayout.LEADING);
				lm.setHgap(1);
				lm.setVgap(2);
				this.setFloatable(false);
				this.setLayout(lm);
				
				// DefaultBox
				StyleUtil.Apply(useDefaultBox);
				useDefaultBox.setToolTipText("Use the default template");
				// Fixed preferred sizes let the width-based height logic in setSize and
				// getPreferredSize work from a stable preferred width.
				useDefaultBox.setPreferredSize(new Dimension(105, 20));
				useDefaultBox.addActionListener(this);
				this.add(useDefaultBox);

				// Reset
				StyleUtil.Apply(resetButton);
				resetButton.setToolTipText("Reset to the default template");
				resetButton.setPreferredSize(new Dimension(55, 20));
				resetButton.addActionListener(this);
				this.add(resetButton);

				// Add Field
				fieldButton.setMargin(StyleUtil.BUTTON_INSETS);
				fieldButton.setToolTipText("Insert a standard field at current location");
				this.add(fieldButton);
				StyleUtil.Apply(fieldButton);
				fieldButton.setPreferredSize(new Dimension(55, 20));
				fieldButton.addActionListener(this);

				// Add Filler
				fillerButton.setMargin(StyleUtil.BUTTON_INSETS);
				fillerButton.setToolTipText("Insert a filler at current location (INSERT)");
				this.add(fillerButton);
				StyleUtil.Apply(fillerButton);
				fillerButton.setPreferredSize(new Dimension(55, 20));
				fillerButton.addActionListener(this);

				// Label
				this.add(new JLabel(" "));

				// CR LF Buttons
				StyleUtil.Apply(crlfButton);
				crlfButton.setForeground(Color.gray);
				crlfButton.setSelected(true);
				crlfButton.setMargin(new Insets(1, 1, 1, 1));
				crlfButton.setPreferredSize(new Dimension(45, 20));
				this.add(crlfButton);
				StyleUtil.Apply(crButton);
				crButton.setForeground(Color.gray);
				crButton.setMargin(new Insets(1, 1, 1, 1));
				crButton.setPreferredSize(new Dimension(30, 20));
				this.add(crButton);
				StyleUtil.Apply(lfButton);
				lfButton.setMargin(new Insets(1, 1, 1, 1));
				lfButton.setForeground(Color.gray);
				lfButton.setPreferredSize(new Dimension(30, 20));
				this.add(lfButton);
				
				lineModeGroup.add(crButton);
				lineModeGroup.add(crlfButton);
				lineModeGroup.add(lfButton);
				crButton.addActionListener(this);
				crlfButton.addActionListener(this);
				lfButton.addActionListener(this);
				crButton.setToolTipText("Set new line mode to CR only");
				crlfButton.setToolTipText("Set new line mode to CRLF");
				lfButton.setToolTipText("Set new line mode to LF only");
				
				// Offset label
				this.add(new JLabel(" "));
				StyleUtil.Apply(offsetLabel);
				this.add(offsetLabel);
				offsetLabel.setPreferredSize(new Dimension(150, 20));
			}
			catch (Exception exception)
			{
			}
		}
		
		/**
		 * When the width is less than the preferred width, the FlowLayout wraps the buttons onto a
		 * second row, so the height is forced to 50. With a preferred width of 600, setSize(400,
		 * 25) becomes 400 by 50, while setSize(700, 25) is applied unchanged.
		 */
		@Override
		public void setSize(int width, int height)
		{
			if ( width < super.getPreferredSize().width ) super.setSize(width, 50);
			else super.setSize(width, height);
		}
		@Override
		public void setSize(Dimension d)
		{
			// The current width is checked before it changes, so a widening resize still gets
			// height 50 once. For example, at width 400 with preferred width 600, setSize(700x25)
			// gives 700x50, and the next setSize(700x25) gives 700x25.
			if (d.width >= super.getPreferredSize().width)
			{
				if (this.getWidth() < super.getPreferredSize().width)
					super.setSize(new Dimension(d.width, 50));
				else
					super.setSize(d);
			}
			else
				super.setSize(new Dimension(d.width, 50));
		}
		@Override
		public Dimension getPreferredSize()
		{
			// Reports the taller two-row height while the current width is below the preferred
			// width, so the BorderLayout NORTH slot leaves room for the wrapped row.
			Dimension prefSize = super.getPreferredSize();
			if (this.getWidth() < prefSize.width) return new Dimension(prefSize.width, 50);
			return prefSize;
		}
		
		/**
		 * Dispatches on the event source. The line-mode branches act only when their toggle has
		 * become selected, set the editor's new-line mode and return focus to the editor.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			Object source = ae.getSource();
			if (source == fillerButton)
			{
				// Select and insert a filler
				TestDataFileRef fillerRef = null;
				// The header or body choice is passed as an identity check against headerEditor,
				// just as EditorUpdateHandler passes its flag.
				fillerRef = HttpFillerSelectorDiag.SelectFiller(this, editor == headerEditor, flowStore);
				if (fillerRef != null)
				{
					Filler newFiller = new Filler(fillerRef.getId(), 0);
					EditorFiller editorFiller = new EditorFiller(editor == headerEditor, newFiller);
					editor.insertFiller(editorFiller);
				}
			}
			else if (source == crButton)
			{
				if (crButton.isSelected())
				{
					crButton.setSelected(true);
					editor.setNewLineMode(FullTokenEditor.NewLineMode.CR);
					editor.requestFocus();
				}
			}
			else if (source == crlfButton)
			{
				if (crlfButton.isSelected())
				{
					crlfButton.setSelected(true);
					editor.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
					editor.requestFocus();
				}
			}
			else if (source == lfButton)
			{
				if (lfButton.isSelected())
				{
					lfButton.setSelected(true);
					editor.setNewLineMode(FullTokenEditor.NewLineMode.LF);
					editor.requestFocus();
				}
			}
			else if (source == fieldButton)
			{
				// Field insertion is logged, then delegated to the editor. A null name from the
				// dialog means nothing is inserted.
				String fieldName = HttpFieldSelectorDiag.Select(this, editor == headerEditor);
				if (fieldName != null)
				{
					ClientLog.log("HFME.addFiller: " + fieldName);
					editor.insertField(fieldName);
				}
			}
			else if (source == useDefaultBox)
			{
				// Toggling the box only recomputes the enablement of this toolbar's controls.
				// Message content changes only when applyEdits runs.
				updateEnabled();
			}
			else if (source == resetButton)
			{
				// Reloads only this side from the default message and rebuilds its wrappers. If no
				// default exists, nothing is reset and the flow id is logged instead.
				if (defaultMessage != null)
				{
					if (editor == headerEditor)
					{
						headerFillerWrappers = buildFillerWrappers(true, defaultMessage.headerFillers);
						headerEditor.setContent(defaultMessage.header, headerFillerWrappers);
						// The default message decides whether this side may be edited at all. If
						// it disallows headers, the box is forced on, so the editor stays locked
						// to the default.
						headerToolBar.useDefaultBox.setEnabled(active && editable && defaultMessage.allowsHeaders);
						if ( !defaultMessage.allowsHeaders ) headerToolBar.useDefaultBox.setSelected(true);
						headerEditor.setEnabled(active && editable && !useDefaultBox.isSelected() && defaultMessage.allowsHeaders);
					}
					else
					{
						bodyFillerWrappers = buildFillerWrappers(false, defaultMessage.bodyFillers);
						bodyEditor.setContent(defaultMessage.body, bodyFillerWrappers);
						bodyToolBar.useDefaultBox.setEnabled(active && editable && defaultMessage.allowsBody);
						if ( !defaultMessage.allowsBody ) bodyToolBar.useDefaultBox.setSelected(true);
						bodyEditor.setEnabled(active && editable && !useDefaultBox.isSelected() && defaultMessage.allowsBody);
					}
				}
				else
					ClientLog.log("HFME.reloadDefault: Invalid flow: " + flow.id);
			}
			editor.toTokenOffset(editor.getCaretPosition());
		}

		/**
		 * Converts the caret's document position into a token offset for the label. Any exception
		 * is printed and the label keeps its previous text.
		 */
		public void caretUpdate(CaretEvent e)
		{
			try
			{
				int offset = e.getDot();
				int line = editor.toTokenOffset(offset);
				offsetLabel.setText("Current Offset: " + line);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		/**
		 * With no message every control is disabled. Otherwise the box is enabled when editable,
		 * active and the message allows this side. All other controls follow en = editable &&
		 * active && !box.isSelected(). loadMessage selects the box whenever a side is not allowed,
		 * which also makes en false for that side.
		 */
		final void updateEnabled()
		{
			if (message == null)
			{
				editor.setEditable(false);
				useDefaultBox.setEnabled(false);
				resetButton.setEnabled(false);
				crButton.setEnabled(false);
				crlfButton.setEnabled(false);
				lfButton.setEnabled(false);
				fillerButton.setEnabled(false);
				fieldButton.setEnabled(false);
				offsetLabel.setEnabled(false);
			}
			else
			{
				if ( editor == headerEditor )
				{
					useDefaultBox.setEnabled(editable && active && message.allowsHeaders);
				}
				else
				{
					useDefaultBox.setEnabled(editable && active && message.allowsBody);	
				}
				boolean en = (editable && active && !useDefaultBox.isSelected());
				editor.setEditable(en);
				resetButton.setEnabled(en);
				crButton.setEnabled(en);
				crlfButton.setEnabled(en);
				lfButton.setEnabled(en);
				fillerButton.setEnabled(en);
				fieldButton.setEnabled(en);
				offsetLabel.setEnabled(en);
			}
		}
	}

	/**
	 * Popup menu for the editors
	 */
	final class EditorPopupMenu extends JPopupMenu 
			implements ActionListener, MouseListener
	{
		private EditorToolBar toolBar;
		private FullTokenEditor editor;
		/**
		 * Items are wired to this menu in the constructor. Their enablement is recomputed on each
		 * right click in mouseClicked.
		 */
		private final JMenuItem insertFillerItem = new JMenuItem("Insert Auto-Fill");
		private final JMenuItem insertFieldItem = new JMenuItem("Insert HTTP-Field");
		private final JMenu newLineMenu = new JMenu("New line mode");
		private final JRadioButtonMenuItem crlfItem = new JRadioButtonMenuItem("CRLF");
		private final JRadioButtonMenuItem crItem = new JRadioButtonMenuItem("CR");
		private final JRadioButtonMenuItem lfItem = new JRadioButtonMenuItem("LF");
		private final ButtonGroup lineModeGroup = new ButtonGroup();
		private final JMenuItem quickListOpenItem = new JMenuItem();
		private final JMenuItem quickListAddItem = new JMenuItem();

		/**
		 * Starts with "Add to QuickList" disabled. The three line-mode radio items share their own
		 * ButtonGroup, separate from the toolbar's toggle group.
		 */
		public EditorPopupMenu(EditorToolBar toolbar, FullTokenEditor editor)
		{
			this.toolBar = toolbar;
			this.editor = editor;
			try
			{
				// Quick List Add
				StyleUtil.Apply(quickListAddItem);
				StyleUtil.Apply(quickListOpenItem);

				quickListAddItem.setIcon(Icons.QUICKLIST_ADD_16);
				quickListAddItem.setToolTipText("Add message headers, SDP, and fillers to QuickList (Alt-I)");
				quickListAddItem.setText("Add to QuickList");
				quickListAddItem.setMnemonic('I');

				quickListOpenItem.setIcon(Icons.QUICKLIST_VIEW_16);
				quickListOpenItem.setMnemonic('Q');
				quickListOpenItem.setToolTipText("Open QuickList (Alt-Q)");
				quickListOpenItem.setText("Open QuickList");

				quickListAddItem.setEnabled(false);
				insertFillerItem.addActionListener(this);
				insertFieldItem.addActionListener(this);
				quickListOpenItem.addActionListener(this);
				quickListAddItem.addActionListener(this);

				crItem.addActionListener(this);
				crlfItem.addActionListener(this);
				lfItem.addActionListener(this);
				lineModeGroup.add(crItem);
				lineModeGroup.add(crlfItem);
				lineModeGroup.add(lfItem);
				newLineMenu.add(crlfItem);
				newLineMenu.add(crItem);
				newLineMenu.add(lfItem);

				this.add(insertFieldItem);
				this.add(insertFillerItem);
				this.add(newLineMenu);
				
				this.add(new JSeparator());
				this.add(quickListOpenItem);
				this.add(quickListAddItem);
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * Mirrors the toolbar. The radio items also set the matching toolbar toggle, so the
		 * toolbar and the menu show the same line mode.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if (source == insertFillerItem)
			{
				// Select and insert a filler
				TestDataFileRef fillerRef = null;
				fillerRef = HttpFillerSelectorDiag.SelectFiller(this, editor == headerEditor, flowStore);
				if (fillerRef != null)
				{
					Filler newFiller = new Filler(fillerRef.getId(), 0);
					EditorFiller editorFiller = new EditorFiller(editor == headerEditor, newFiller);
					editor.insertFiller(editorFiller);
				}
				return ;
			}
			else if (source == crItem)
			{
				toolBar.crButton.setSelected(crItem.isSelected());
				editor.setNewLineMode(FullTokenEditor.NewLineMode.CR);
				return ;
			}
			else if (source == lfItem)
			{
				toolBar.lfButton.setSelected(lfItem.isSelected());
				editor.setNewLineMode(FullTokenEditor.NewLineMode.LF);
				return ;
			}
			else if (source == crlfItem)
			{
				toolBar.crlfButton.setSelected(crlfItem.isSelected());
				editor.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
				return ;
			}
			else if (source == insertFieldItem)
			{
				String fieldName = HttpFieldSelectorDiag.Select(this, editor == headerEditor);
				if (fieldName != null)
				{
					ClientLog.log("HFME.insertField: " + fieldName);
					editor.insertField(fieldName);
				}
				return ;
			}
		}

		/**
		 * The menu opens only on a right click, and only when a message is loaded and this side is
		 * allowed. A double left click just logs the token under the pointer.
		 */
		public void mouseClicked(MouseEvent evt)
		{
			if (evt.getButton() == MouseEvent.BUTTON3)
			{
				if ( message == null )
				{
					return;
				}
				if ( editor == headerEditor && !message.allowsHeaders )
				{
					return;
				}
				if ( editor == bodyEditor && !message.allowsBody )
				{
					return;
				}
				// handle popup
				applyEdits();

				boolean sensitive = editor.isEditable();
				if (headerEditor == this.editor)
					sensitive = (sensitive && message != null && message.allowsHeaders && !message.useDefaultHeaders);
				else 
					sensitive = (sensitive && message != null && message.allowsBody && !message.useDefaultBody);
				insertFieldItem.setEnabled(sensitive);
				insertFillerItem.setEnabled(sensitive);
				newLineMenu.setEnabled(sensitive);
				// "Add to QuickList" is enabled when either side has content of its own. For
				// example, if headers are allowed with useDefaultHeaders false, it is enabled even
				// while the body uses its default.
				quickListAddItem.setEnabled(message != null && ((message.allowsHeaders && !message.useDefaultHeaders) || (message.allowsBody && !message.useDefaultBody)));
				quickListOpenItem.setEnabled(quickListEnabled && message != null && (message.allowsHeaders || message.allowsBody));
				
				int pos = editor.viewToModel2D(evt.getPoint());
				int line = editor.toTokenOffset(pos);
				// The token offset is mapped once more. Only when that result is zero or more are
				// the radio items synced from the toolbar toggles, and the editor's mode is then
				// set again to the selected one.
				int c = editor.toTokenOffset(line);
				if (c >= 0)
				{
					// sync the menu
					if (toolBar.crButton.isSelected())
					{
						crItem.setSelected(true);
						editor.setNewLineMode(FullTokenEditor.NewLineMode.CR);
					}
					if (toolBar.lfButton.isSelected())
					{
						lfItem.setSelected(true);
						editor.setNewLineMode(FullTokenEditor.NewLineMode.LF);
					}
					if (toolBar.crlfButton.isSelected())
					{
						crlfItem.setSelected(true);
						editor.setNewLineMode(FullTokenEditor.NewLineMode.CRLF);
					}
				}
				// Shown at the click point within the component that received the click.
				show(evt.getComponent(), evt.getX(), evt.getY());
			}
			else if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2)
			{
				int pos = editor.viewToModel2D(evt.getPoint());
				FullTokenEditor.Token token = editor.getTokenAt(pos);
				if (token != null)
					ClientLog.log("HFME.edit: " + token);
			}
		}

		public void mousePressed(MouseEvent evt)
		{
		}

		public void mouseReleased(MouseEvent evt)
		{
		}

		public void mouseEntered(MouseEvent evt)
		{
		}

		public void mouseExited(MouseEvent evt)
		{
		}
	}


	/**
	 * The editors come first because the toolbars attach to them, and tabbedPane already exists
	 * because field initializers run before this body. Both sides then start locked, with the box
	 * selected, and updateEnabled disables every control because no message is loaded yet.
	 * Exceptions here are swallowed.
	 */
	public HttpMessageEditor(final int protocolId) {
		this.flowStore = DefaultHttpFlowStore.Instance(protocolId);
		
		headerEditor = new FullTokenEditor(new EditorUpdateHandler(true));
		bodyEditor = new FullTokenEditor(new EditorUpdateHandler(false));
		headerToolBar = new EditorToolBar(headerEditor);
		bodyToolBar = new EditorToolBar(bodyEditor);
		
		try
		{
			initComponents();

			bodyEditor.setEnabled(false);
			bodyToolBar.useDefaultBox.setEnabled(false);
			headerEditor.setEnabled(false);
			headerToolBar.useDefaultBox.setEnabled(false);
			headerToolBar.useDefaultBox.setSelected(true);
			bodyToolBar.useDefaultBox.setSelected(true);
			headerToolBar.updateEnabled();
			bodyToolBar.updateEnabled();
			
			// HTTP help
			AbstractAction help = new AbstractAction()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// HTTP help
					String help = "help/params/ims/ut_http_tab.htm#Ut_Http_Messages";
					// Protocol ids 1 to 5 each select their own help page. Any other id keeps the
					// first page.
					if (protocolId == 1) help = "help/params/ims/uaub_flows_tab.htm#UaUb_Http_Messages";
					if (protocolId == 2) help = "help/params/ims/csc4_flows_tab.htm#Csc4_Http_Messages";
					if (protocolId == 3) help = "help/params/ims/le_flows_tab.htm#Le_Http_Messages";
					if (protocolId == 4) help = "help/params/ims/ub_flows_tab.htm#Ub_Http_Messages";
					if (protocolId == 5) help = "help/params/ims/pc3pc8_flows_tab.htm#Pc3Pc8_Http_Messages";
					MainMenu.getInstance().loadWebPage(help, "_blank");
				}
			};
			// Both F1 and Ctrl+F1 map to one action. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the
			// keys work while focus is in either editor or toolbar.
			getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
			getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
			getActionMap().put("openHelp", help);
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Load the editor with the message to edit
	 * @param flow The flow containing the message
	 * @param msgIndex The message index
	 * @param msg The message to edit, if null, then editor is cleared. Its header and body are replaced with the default message's when defaults are used.
	 */
	public final void loadMessage(P_HttpFlow flow, int msgIndex, P_HttpFlow.Msg msg)
	{
		// Identity comparison on all three arguments. When the same message is loaded again, the
		// editors keep their current text and only the toolbars are refreshed.
		if (flow == this.flow && this.msgIndex == msgIndex  && this.message == msg)
		{
			// Same message, only refresh the toolbars
			headerToolBar.updateEnabled();
			bodyToolBar.updateEnabled();
			return;
		}

		this.flow = flow;
		this.msgIndex = msgIndex;
		this.message = msg;
		
		// A new default lookup happens for every new non-null message. A failed lookup leaves
		// defaultMessage null.
		if (message != null) defaultMessage = findDefaultMessage();
		
		if ( message != null ) 
		{			
			// Both tabs are enabled first, then each one is disabled if its side is not allowed.
			// Tab 0 is Header and tab 1 is Body, following the order in initComponents.
			tabbedPane.setEnabledAt(0, true);
			tabbedPane.setEnabledAt(1, true);
			
			// headers
			if ( defaultMessage != null ) message.allowsHeaders = defaultMessage.allowsHeaders;
			if ( !message.allowsHeaders )
			{
				message.useDefaultHeaders = true;
				tabbedPane.setEnabledAt(0, false);
			}
			if ( message.useDefaultHeaders && defaultMessage != null )
			{
				message.header = defaultMessage.header;
				// The default's Filler objects are copied into the message's list, so edits never
				// reach the default.
				message.headerFillers.clear();
				for (Filler f : defaultMessage.headerFillers)
					message.headerFillers.add(new Filler(f));
			}
	
			// body
			if ( defaultMessage != null ) message.allowsBody = defaultMessage.allowsBody;
			if ( !message.allowsBody )
			{
				message.useDefaultBody = true;
				tabbedPane.setEnabledAt(1, false);
			}
			if ( message.useDefaultBody && defaultMessage != null )
			{
				message.body = defaultMessage.body;
				message.bodyFillers.clear();
				for (Filler f : defaultMessage.bodyFillers)
					message.bodyFillers.add(new Filler(f));
			}
			
			// The wrappers wrap the message's own Filler objects, which are fresh copies when the
			// default was just applied.
			headerFillerWrappers = buildFillerWrappers(true, message.headerFillers);
			bodyFillerWrappers = buildFillerWrappers(false, message.bodyFillers);
			
			headerEditor.setContent(message.header, headerFillerWrappers);
			bodyEditor.setContent(message.body, bodyFillerWrappers);
			
			// The editors are enabled only from the allow flags here. The updateEnabled calls at
			// the end then add the editable and active checks to the toolbar controls and to
			// editability.
			headerToolBar.useDefaultBox.setEnabled(message.allowsHeaders);
			headerToolBar.useDefaultBox.setSelected(message.useDefaultHeaders);
			bodyToolBar.useDefaultBox.setEnabled(message.allowsBody);
			bodyToolBar.useDefaultBox.setSelected(message.useDefaultBody);
			
			bodyEditor.setEnabled(message.allowsBody);
			headerEditor.setEnabled(message.allowsHeaders);	
		}
		else
		{
			tabbedPane.setEnabledAt(0, false);
			tabbedPane.setEnabledAt(1, false);
			
			headerFillerWrappers = new ArrayList<FullTokenEditor.FillerInterface>();
			// Both sides share one empty list because no fillers can exist without a message.
			bodyFillerWrappers = headerFillerWrappers;
						
			headerEditor.setContent("", headerFillerWrappers);
			bodyEditor.setContent("", bodyFillerWrappers);
			
			bodyEditor.setEnabled(false);
			bodyToolBar.useDefaultBox.setEnabled(false);
			headerEditor.setEnabled(false);
			headerToolBar.useDefaultBox.setEnabled(false);
			headerToolBar.useDefaultBox.setSelected(true);
			bodyToolBar.useDefaultBox.setSelected(true);	
			
			defaultMessage = null;
		}
		headerToolBar.updateEnabled();
		bodyToolBar.updateEnabled();
	}
	
	public final void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * Apply any edit changes to the message.
	 * @return always null
	 */
	public final String applyEdits()
	{
		// With no message, nothing is written. The return value is null on every path.
		if (message == null) return null;

		if ( message.allowsHeaders )
		{
			message.useDefaultHeaders = headerToolBar.useDefaultBox.isSelected();
			if (!headerToolBar.useDefaultBox.isSelected())
			{
				// getContent fills this list with the fillers currently in the editor. The cast
				// holds as long as every filler in the editor was created as an EditorFiller,
				// which is true of every insertion path in this class.
				List<FillerInterface> fillerWrappers = new ArrayList<FillerInterface>();
				message.header = headerEditor.getContent(fillerWrappers);
				message.headerFillers.clear();
				for (FillerInterface i : fillerWrappers)
				{
					EditorFiller ef = (EditorFiller)i;
					message.headerFillers.add(ef.filler);
				}
			}
			else if ( defaultMessage != null )
			{
				// When the default is used and one exists, the message's own header is emptied.
				// loadMessage fills it again from the default on the next load.
				message.header = "";
				message.headerFillers.clear();
			}
		}
		else
		{
			// A side that is not allowed is always forced to the default and cleared, whatever its
			// checkbox shows.
			message.useDefaultHeaders = true;
			message.header = "";
			message.headerFillers.clear();
		}
		if ( message.allowsBody )
		{
			message.useDefaultBody = bodyToolBar.useDefaultBox.isSelected();
			if (!bodyToolBar.useDefaultBox.isSelected())
			{
				List<FillerInterface> fillerWrappers = new ArrayList<FillerInterface>();
				message.body = bodyEditor.getContent(fillerWrappers);
				message.bodyFillers.clear();
				for (FillerInterface i : fillerWrappers)
				{
					EditorFiller ef = (EditorFiller)i;
					message.bodyFillers.add(ef.filler);
				}
			}
			else if ( defaultMessage != null )
			{
				message.body = "";
				message.bodyFillers.clear();
			}
		}
		else
		{
			message.useDefaultBody = true;
			message.body = "";
			message.bodyFillers.clear();
		}
		return null;
	}
	
	/**
	 * Set edit flags and refresh the header and body toolbars
	 * @param active Active state
	 * @param editable Editable state
	 */
	public final void setEditFlags(boolean active, boolean editable)
	{
		// The flags take effect immediately through updateEnabled. They are also read later, on
		// reset and when the popup opens.
		this.editable = editable;
		this.active = active;

		headerToolBar.updateEnabled();
		bodyToolBar.updateEnabled();
	}
		
	/**
	 * Build a list of FillerWrapper fillers from given list of Filler fillers 
	 * @param isHeader true for header fillers, false for body fillers
	 * @param fillers
	 * @return list of fillers
	 */
	public final List buildFillerWrappers(boolean isHeader, List<Filler> fillers)
	{
		// One wrapper per Filler, in the same order, each sharing its Filler with the source list.
		// An empty list gives an empty result.
		List<EditorFiller> fillerWrappers = new ArrayList<EditorFiller>();
		for (Filler f : fillers)
		{
			fillerWrappers.add(new EditorFiller(isHeader, f));
		}
		return fillerWrappers;
	}

	/**
	 * Find the default message of the current message
	 */
	private P_HttpFlow.Msg findDefaultMessage()
	{
		try
		{
			// For the flow with id 0, the path runs from the step at msgIndex to its action, then
			// to the action that holds the message, then to the message's position within that
			// action. The store resolves that action and position to the default message.
			if ( flow.id == 0 )
			{
				// default flow, try and get default flow message first and validate the same message
				P_HttpFlow.Step step = flow.steps.get(msgIndex);
				P_HttpFlow.Action action = step.action;
				action = action.findActionForMessage(message);
				if ( action == null )
				{
					ClientLog.log("HFME.checkMsg: Didn't find action for message?");
				}
				int idx = action.messages.indexOf(message);
				if ( idx < 0 )
				{
					ClientLog.log("HFME.checkMsg: Didn't find msg in action");
				}
				P_HttpFlow.Msg msg = flowStore.findActionMessage(action, idx);
				if ( msg != null )
				{
					ClientLog.log("HFME.checkMsg: FOUND DEFAULT: " + flow.id + " msgid: " + message.defaultId + "==" + msg.defaultId + " name: " + message.name);
					return msg;
				}
				ClientLog.log("HFME.checkMsg: Didn't find default message");
				return null;
			}
			else 
			{
				// try and get message default flow message at same index
				P_HttpFlow defFlow = flowStore.getSuperFlow();
				if ( defFlow != null )
				{
					// When msgIndex is past the end of the default flow's messages there is no
					// message at this index, so the content search below is used.
					P_HttpFlow.Msg defMsg = (msgIndex >= 0 && msgIndex < defFlow.messages.size()) ? defFlow.messages.get(msgIndex) : null;
					if ( defMsg == null || !defMsg.theSame(message))
					{
						ClientLog.log("HFME.checkMsg: Default message not at same index");
						// not there, so search for a matching message
						for ( P_HttpFlow.Msg msg : defFlow.messages )
						{
							if ( msg.theSame(message) )
							{
								return msg;
							}
						}
						ClientLog.log("HFME.checkMsg: Didn't find default message");
						return null;
					}
					return defMsg;
				}
				return null;
			}
		}
		catch( Exception e )
		{
			// Every failure ends as a null default. loadMessage then keeps the message's own
			// settings and content.
			e.printStackTrace();
		}
		return null;
	}

	/* ********************************************************************* */

	private void initComponents()
	{
		// Tab order matters, because loadMessage enables and disables tabs by index.
		setLayout(new BorderLayout());

		//---- tabbedPane ----
		add(tabbedPane, BorderLayout.CENTER);

		//======== headerPanel ========
		{
			headerPanel.setLayout(new BorderLayout(0, 0));

			//---- headerToolBar ----

			headerPanel.add(headerToolBar, BorderLayout.NORTH);
			headerPanel.add(headerScroll, BorderLayout.CENTER);

			//---- headerEditor ----
			headerScroll.getViewport().add(headerEditor);
		}
		tabbedPane.addTab("Header", headerPanel);

		//======== bodyPanel ========
		{
			bodyPanel.setLayout(new BorderLayout(0, 0));

			//---- bodyToolBar ----

			bodyPanel.add(bodyToolBar, BorderLayout.NORTH);
			bodyPanel.add(bodyScroll, BorderLayout.CENTER);

			//---- bodyEditor ----
			bodyScroll.getViewport().add(bodyEditor);
		}
		tabbedPane.addTab("Body", bodyPanel);

		// Fixed preferred and minimum sizes for the whole panel.
		setPreferredSize(new Dimension(200, 450));
		setMinimumSize(new Dimension(100, 50));
	}

	/**
	 * This field is declared after the constructor, but its initializer runs before the
	 * constructor body, so initComponents and the filler dialogs can always use it.
	 */
	protected final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	private JPanel headerPanel = new JPanel();
	private JScrollPane headerScroll = new JScrollPane();
	private JPanel bodyPanel = new JPanel();
	private JScrollPane bodyScroll = new JScrollPane();
}
