/*
 * Provides a Swing editor for one message's bytes, with tabs for a hex-ascii view, a text view, an
 * auto-fill view and, for the mqtt data protocol, an MQTT packet view. The text area and the hex
 * editor each hold their own copy of the data. When the tab changes, stateChanged copies the data
 * between views, converting bytes and text with ISO-8859-15, and the mode field records which view
 * was loaded last so the copy comes from the right source. The actions handler's document listener
 * is detached while content is reloaded, so loads are not reported as edits, and is reattached
 * only on the paths that call for it. Pastes, CR/CRLF inserts and the text document itself keep
 * the text within maxBytes.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.EditorCaret;
import com.minobex.sp.common.Hexadecimal;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.tcprofile.mqtt.ControlPacketPanel;
import com.minobex.sp.product.coast.comm.tcprofile.Message;
import com.minobex.sp.product.coast.comm.tcprofile.Message.AutoFillType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;
import javax.swing.text.TextAction;

/**
 * A panel allowing modification of a message
 */
public final class MessagePanel extends JPanel implements AutoFillEditor.ModelInterface, ActionListener, EventListener, CaretListener, ChangeListener {

	/**
	 * Read by stateChanged, setData and activate to decide whether the handler's document listener
	 * goes back on the text area; it is also copied into the hex editor.
	 */
	private boolean editable;
	/**
	 * The constructor queries it for the data protocol and for the paste submenu; it also serves
	 * as the document listener and as the auto-fill store.
	 */
	private final MessageActionsInterface actionsHandler;//Each text area gets a pointer to a 
	                                                                           //tabActionsHandler object that will respond to changes to the message
	private final JPanel hexTab     = new JPanel();
	private final JPanel hexToolbar = new JPanel();

	private final JTabbedPane tabs = new JTabbedPane();
	
	/**
	 * Backs the text and auto-fill views; its LimitedDocument refuses any insert that would take
	 * it past maxBytes.
	 */
	private final JTextArea    textArea   = new JTextArea(new MessagePanel.LimitedDocument());
	/**
	 * Edits text with auto-fill tokens; its content is written back into textArea when its view is
	 * left, when the data is read and when syncing.
	 */
	private final AutoFillEditor autoFillEditor = new AutoFillEditor(this);
	private final JPanel       textTab    = new JPanel();
	private final JPanel		autoFillTab= new JPanel();
	private final JPanel       textToolbar   = new JPanel();
	/**
	 * getTabModeIndex identifies the MQTT view by this scroll pane, not by mqttHelper.
	 */
	private final JScrollPane  mqttScroll = new JScrollPane(); //MQTT packet editor
    private final ControlPacketPanel mqttHelper = new ControlPacketPanel();

	protected JButton insertCrButton  = new JButton("+CR");
	protected JButton insertCrlfButton   = new JButton("+CRLF");
	private JButton forceCrlfButton = new JButton("All CRLF");
	private JButton hexInsertCrButton  = new JButton("+CR");
	private JButton hexInsertCrlfButton   = new JButton("+CRLF");
	private JButton hexForceCrlfButton = new JButton("All CRLF");
	/**
	 * Shows the lower end of the selection, set in caretUpdate.
	 */
	private JLabel offsetLabel   = new JLabel();
	private JLabel remainingLabel = new JLabel();
    /**
     * Caret dot seen by the previous caretUpdate; a move of exactly one step forward from it may
     * land between CR and LF.
     */
    private int lastCaret = 0;

	/**
     * "Enum" for editor modes for tracking what view we are in
     */
    enum EditorMode {
        HEX, TEXT, AUTO_FILL, MQTT
    }
    
    /**
     * View whose content is currently loaded. stateChanged reads it as the view being left before
     * overwriting it, so it must change only after the copy. It starts as HEX because the hex tab
     * is added first and becomes the selected tab.
     */
    private EditorMode mode = EditorMode.HEX;
    private JLabel     hexOffsetLabel = new JLabel();
    private JLabel     hexRemainingLabel = new JLabel();

	private final Keymap defaultKeymap = textArea.getKeymap();
	/**
	 * Ctrl-V is bound in a child keymap of the text area's default one, so every other binding
	 * still resolves through the parent.
	 */
	private final Keymap pasteKeymap = JTextComponent.addKeymap("Paste Map", defaultKeymap);
	private final JScrollPane  textScroll = new JScrollPane();                                              // TEXT Message View !!!!!
	
	private final JButton  insertBytesButton = new JButton("Insert Bytes");

	/**
	 * Backs the hex view; built in the constructor with MAX_SIZE_BYTES capacity and the same
	 * actions handler.
	 */
	private final HexAsciiPane hexEditor;                                                                                      // HEX Message View !!!!!
	
	private final BorderLayout layout 	= new BorderLayout();

	/**
	 * Right-click menu for the text area; refreshPasteMenu swaps its paste submenu entry each time
	 * the menu opens.
	 */
	private final JPopupMenu   popupMenu   = new JPopupMenu();
	private JMenuItem         pasteMenuItem= null;

	
    /**
     * Bound to Ctrl-V in pasteKeymap, so a keyboard paste goes through paste, with its hex/ascii
     * prompt and size checks, instead of the default paste.
     */
    public final class PasteAction extends TextAction {
    	private MessagePanel owner;
        public PasteAction() {
            super("getClipboard-action");
            owner = MessagePanel.this;
        }
        @Override
        public final void actionPerformed(ActionEvent e) {
                owner.paste();
        }
    }

    /**
     * Document for textArea that rejects oversized inserts whole and narrows inserted text to
     * ISO-8859-15.
     */
    public final class LimitedDocument extends PlainDocument {
    	private MessagePanel owner;
        public LimitedDocument() {
            super();
            this.owner = MessagePanel.this;
        }
        @Override
        public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
            // The insert is dropped, not truncated: with a limit of 10 and 8 characters present, a
            // 3-character insert adds nothing. The first rejection shows a dialog; later ones only
            // beep.
            if((getLength() + str.length()) > maxBytes) {
            	if (owner.showOverflowWarning) {
            		JOptionPane.showMessageDialog(owner, overflowMessage);
            		owner.showOverflowWarning = false;
            	} else
            		Toolkit.getDefaultToolkit().beep();
                return;
            }
          
            // Encoding and decoding again makes String.getBytes replace characters that
            // ISO-8859-15 cannot represent with '?', so the text holds only characters that map to
            // one byte each.
            try {
            	byte[] bytes;
            	bytes = str.getBytes("ISO-8859-15");
            	str = new String(bytes, "ISO-8859-15");
            } catch (UnsupportedEncodingException ex) {
            	System.out.println("Unable to encode/decode");
            }

            super.insertString(offset, str, a);
        }
    }

    /**
     * 
     * @deprecated Callers must specify the tabs actions handler
     */
    @Deprecated
    public MessagePanel () {
    	this(null, false);
    }

    public MessagePanel (MessageActionsInterface tActionsHandler) {
        this(tActionsHandler, false);
    }

    /**
     * Builds the hex, text and auto-fill tabs, the MQTT tab when the protocol is mqtt, and the
     * right-click menu. compact removes the auto-fill tab and the auto-fill, URL-encode, sign and
     * paste-submenu menu entries.
     */
    public MessagePanel (MessageActionsInterface tActionsHandler, boolean compact) {
        // A 1x1 grid makes the single tabbed pane fill the panel.
        super(new GridLayout(1, 1));

        this.actionsHandler = tActionsHandler;
        
        // The hex editor starts with a 50-byte buffer until setData or a tab change loads the
        // message.
        this.hexEditor	= new HexAsciiPane(new byte[50], Message.MAX_SIZE_BYTES, hexOffsetLabel, hexRemainingLabel, this.actionsHandler);


        try {

            final MessagePanel panel = this;
			this.textArea.setEditable(true);
			panel.textArea.setLineWrap(true);
			panel.textArea.setWrapStyleWord(true);
            panel.textArea.addCaretListener(this);
            this.textArea.setCaretPosition(0);     //Have to start cursor at beginning of the message
            panel.textArea.setCaret(new EditorCaret());
            this.textArea.requestFocus();
		
            StyleUtil.Apply(this.insertCrButton);     // + CR Button
            StyleUtil.Apply(this.insertCrlfButton);    // + CRLF Button   
            StyleUtil.Apply(this.forceCrlfButton);    // All CRLF Button

			this.insertCrButton.addActionListener(this.insertCrListener);
            this.insertCrlfButton.addActionListener(this.insertCrlfListener);
            this.forceCrlfButton.addActionListener(this.forceCrlfListener);
            
            // The CR and CRLF insert buttons stay disabled until the text area gains focus; the
            // focus listeners below manage them.
            this.insertCrButton.setEnabled(false);
            this.insertCrlfButton.setEnabled(false);

	           
            
            StyleUtil.Apply(this.offsetLabel);
            StyleUtil.Apply(this.remainingLabel); 
            
            StyleUtil.Apply(this.hexOffsetLabel);
            StyleUtil.Apply(this.hexRemainingLabel); 
            
            this.offsetLabel.setPreferredSize(new Dimension(150, 20));
            this.insertCrButton.setPreferredSize(new Dimension(50, 20));
            this.insertCrlfButton.setPreferredSize(new Dimension(65, 20));
            this.forceCrlfButton.setPreferredSize(new Dimension(75, 20)); 
            this.remainingLabel.setPreferredSize(new Dimension(200, 20));
            this.remainingLabel.setHorizontalAlignment(JLabel.RIGHT);
            
            this.insertCrButton.setToolTipText(Strings.InHtml("Insert CR (0d) at cursor location"));
            this.insertCrlfButton.setToolTipText(Strings.InHtml("Insert CRLF (0d0a) at cursor location"));
            this.forceCrlfButton.setToolTipText(Strings.InHtml("Replace all newlines with CRLF,<br>prefixing CR to solo LFs and suffixing LF to solo CRs"));
		
            panel.textToolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2)); 
            panel.textToolbar.add(panel.offsetLabel);
            panel.textToolbar.add(panel.insertCrButton);
            panel.textToolbar.add(panel.insertCrlfButton);
            panel.textToolbar.add(panel.forceCrlfButton);
            panel.textToolbar.add(panel.remainingLabel);
                        
            panel.textScroll.getViewport().add(panel.textArea);
            panel.textScroll.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
            panel.textScroll.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
           
            panel.textTab.setLayout(new BorderLayout());
            panel.textTab.add(panel.textScroll, BorderLayout.CENTER);
            panel.textTab.add(panel.textToolbar, BorderLayout.NORTH);

            panel.autoFillTab.setLayout(new BorderLayout());
            panel.autoFillTab.add(autoFillEditor, BorderLayout.CENTER);
            
            // When focus moves among the text area and the two insert buttons, the buttons stay
            // enabled, so clicking one does not disable it before its action runs; focus going
            // anywhere else disables both.
            panel.textArea.addFocusListener(new FocusAdapter() {
                public final void focusGained (FocusEvent e) {
                    panel.insertCrButton.setEnabled(true);
                    panel.insertCrlfButton.setEnabled(true);
                }

                public final void focusLost (FocusEvent e) {
                    if (panel.insertCrButton == e.getOppositeComponent()
                            || panel.insertCrlfButton == e.getOppositeComponent()) {
                        return;
                    } else {
                        panel.insertCrButton.setEnabled(false);
                        panel.insertCrlfButton.setEnabled(false);
                    }
                }
            });

            panel.insertCrButton.addFocusListener(new FocusAdapter() {
                public final void focusLost (FocusEvent e) {
                    if (panel.textArea == e.getOppositeComponent()
                            || panel.insertCrlfButton == e.getOppositeComponent()) {
                        return;
                    } else {
                        panel.insertCrButton.setEnabled(false);
                        panel.insertCrlfButton.setEnabled(false);
                    }
                }
            });

            panel.insertCrlfButton.addFocusListener(new FocusAdapter() {
                public final void focusLost (FocusEvent e) {
                    if (panel.textArea == e.getOppositeComponent()
                            || panel.insertCrButton == e.getOppositeComponent()) {
                        return;
                    } else {
                        panel.insertCrButton.setEnabled(false);
                        panel.insertCrlfButton.setEnabled(false);
                    }
                }
            });

            final KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V,
                    KeyEvent.CTRL_DOWN_MASK, false);
            PasteAction pasteAction = new PasteAction();
            
            //Setup the paste (ctrl-V) keyboard action
            panel.pasteKeymap.addActionForKeyStroke(pasteKey, pasteAction);
            panel.textArea.setKeymap(pasteKeymap); // Now has paste map combined with default map and new actionForKeyStroke

            // The panel's own actionPerformed serves this button and forwards to the hex editor's
            // insert-bytes prompt.
            this.insertBytesButton.addActionListener(this);

            this.hexInsertCrButton.setMargin(new Insets(2,5,2,5));
            this.hexInsertCrlfButton.setMargin(new Insets(2,5,2,5));
            StyleUtil.Apply(this.hexInsertCrButton);     // + CR Button
            StyleUtil.Apply(this.hexInsertCrlfButton);    // + CRLF Button   
            StyleUtil.Apply(this.hexForceCrlfButton);    // All CRLF Button

            // The hex toolbar buttons use the hex editor's own actions, not the text-area
            // listeners.
            this.hexInsertCrButton.addActionListener(this.hexEditor.insertCrAction);
            this.hexInsertCrlfButton.addActionListener(this.hexEditor.insertCrlfAction);
            this.hexForceCrlfButton.addActionListener(this.hexEditor.forceCrlfAction);

            StyleUtil.Apply(this.hexOffsetLabel);
            StyleUtil.Apply(this.hexRemainingLabel); 
            
            this.hexOffsetLabel.setPreferredSize(new Dimension(150, 20));
            this.hexInsertCrButton.setPreferredSize(new Dimension(50, 20));
            this.hexInsertCrlfButton.setPreferredSize(new Dimension(65, 20));
            this.hexForceCrlfButton.setPreferredSize(new Dimension(75, 20)); 
            this.hexRemainingLabel.setPreferredSize(new Dimension(200, 20));
            this.hexRemainingLabel.setHorizontalAlignment(JLabel.RIGHT);
            
            
            this.hexInsertCrButton.setToolTipText(Strings.InHtml("Insert CR (0d) at cursor location"));
            this.hexInsertCrlfButton.setToolTipText(Strings.InHtml("Insert CRLF (0d0a) at cursor location"));
            this.hexForceCrlfButton.setToolTipText(Strings.InHtml("Replace all newlines with CRLF,<br>prefixing CR to solo LFs and suffixing LF to solo CRs"));
            this.hexToolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
            this.hexToolbar.add(this.hexOffsetLabel); 
            this.hexToolbar.add(this.hexInsertCrButton);                               
            this.hexToolbar.add(this.hexInsertCrlfButton); 
            this.hexToolbar.add(this.hexForceCrlfButton); 
            this.hexToolbar.add(this.hexRemainingLabel); 
           
            
            this.hexTab.setLayout(this.layout);
            this.hexTab.add(BorderLayout.NORTH, this.hexToolbar);
            this.hexTab.add(BorderLayout.CENTER, this.hexEditor);
			
            this.add(this.tabs);                                                            // This is the panel with view options (TextArea, just Hex, etc.)
            // The listener is added before the tabs, so selecting the first tab as it is added
            // already runs stateChanged with both mode and target HEX.
            this.tabs.addChangeListener(this);
            tabs.addTab("Hex-Ascii Editor", hexTab);   
            tabs.addTab("Text Editor", textTab);
            tabs.addTab("Auto-Fill Editor", autoFillTab);
            // Removing the auto-fill tab shifts the index of any tab added after it.
            if (compact) {
            	tabs.remove(autoFillTab);
            }
            // The MQTT helper tab is only offered for the mqtt data protocol
            if (this.actionsHandler.getDataProtocol().equals("mqtt")) {
            	mqttScroll.setViewportView(mqttHelper);
            	tabs.addTab("MQTT Helper", mqttScroll);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The menu items share the toolbar listeners, so they insert at the text area caret.
        final JMenuItem crItem = new JMenuItem("Insert CR (0d)");
        crItem.addActionListener(insertCrListener);
        popupMenu.add(crItem);

        final JMenuItem crlfItem = new JMenuItem("Insert CRLF (0d0a)");
        crlfItem.addActionListener(insertCrlfListener);
        popupMenu.add(crlfItem);
        
        final JMenuItem crlfforceItem = new JMenuItem("Force Lines to CRLF (0d0a)");
        crlfforceItem.addActionListener(forceCrlfListener);
        popupMenu.add(crlfforceItem);

        final JMenuItem pasteItem = new JMenuItem("Paste");
        pasteItem.addActionListener(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                MessagePanel.this.paste();
            }
        });
        popupMenu.add(pasteItem);

        popupMenu.add(new JSeparator());


        final JMenuItem autoFillItem = new JMenuItem("Add Auto-Fill At Cursor/Selection Location");
		autoFillItem.addActionListener(new ActionListener() {
			public final void actionPerformed (ActionEvent event) {
				try {
					AutoFillType fill = AutoFillPicker.pick(textArea, MessagePanel.this, null);
					// A null result means no fill was picked, and nothing is added.
					if (fill != null) {
						// Only a reference to the fill is added here; it is filled in at time of send
						addAutoFill(textArea.getCaretPosition(), fill);      					// Adds Auto Fill reference to AutoFillTable 
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        if (!compact)
        	popupMenu.add(autoFillItem);                                                  // Menu item to add Auto-Fill at current cursor location or selection

        
        final JMenuItem urlencodeItem = new JMenuItem("URL Encode Selected Text and Auto-Fills (At Runtime)");
		urlencodeItem.addActionListener(new ActionListener() {
			public final void actionPerformed (ActionEvent event) {
				try {
					// The start marker goes at the selection start and the end marker at the
					// selection end; the item is enabled only for a non-empty selection.
					addAutoFill(textArea.getSelectionStart(),AutoFillType.URL_Encode_Start);      				// Adds Auto Fill reference to AutoFillTable 
					addAutoFill(textArea.getSelectionEnd(), AutoFillType.URL_Encode_End); 
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		urlencodeItem.setToolTipText(Strings.InBoldHtml("Wrap text in <URL_Encode_Start><URL_Encode_End> Auto-Fills"));
        if (!compact)
        	popupMenu.add(urlencodeItem);

        
        final JMenuItem signItem = new JMenuItem("Sign Selected Text and Auto-Fills (At Runtime)");
		signItem.addActionListener(new ActionListener() {
			public final void actionPerformed (ActionEvent event) {
				try {
					addAutoFill(textArea.getSelectionStart(),AutoFillType.Signed_Start);       // Adds Auto Fill reference to AutoFillTable
					addAutoFill(textArea.getSelectionEnd(), AutoFillType.Signed_End); 

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		signItem.setToolTipText(Strings.InBoldHtml("Wrap text in <Signed_Start><Signed_End> Auto-Fills"));
        if (!compact)
			popupMenu.add(signItem);
		
        // Built once here for the initial selection start, then rebuilt on each right-click by
        // refreshPasteMenu.
        pasteMenuItem = actionsHandler.getAvailablePastesMenuItem(textArea.getSelectionStart());
        if (!compact && pasteMenuItem != null)
        	popupMenu.add(pasteMenuItem);// will be null if there are no paste actions
		
		textArea.addMouseListener(new MouseAdapter() {
            public final void mouseClicked (MouseEvent event) {
                // Only the right button opens the menu. The insert and paste items are enabled
                // only while the text is shorter than maxBytes, and the URL-encode and sign items
                // only when a selection is non-empty.
                if (event.getButton() == MouseEvent.BUTTON3) {
                    crItem.setEnabled(textArea.getDocument().getLength() < maxBytes);
                    crlfItem.setEnabled(textArea.getDocument().getLength() < maxBytes);
                    pasteItem.setEnabled(textArea.getDocument().getLength() < maxBytes);
                    urlencodeItem.setEnabled(textArea.getSelectionStart() < textArea.getSelectionEnd());
                    signItem.setEnabled(textArea.getSelectionStart() < textArea.getSelectionEnd());
                    
					refreshPasteMenu();
					
                    popupMenu.show(event.getComponent(), event.getX(), event.getY());   // This displays the menu
                }
            }
        });
    }

    /**
     * Maps the selected tab component to an EditorMode ordinal, or -1 when none matches, for
     * example when no tab is selected. stateChanged, getData and getSelection treat -1 like the
     * text view.
     */
    private int getTabModeIndex(JTabbedPane pane) {
    	Component comp = pane.getSelectedComponent();
    	int i;
    	if (comp == hexTab) {
    		i = EditorMode.HEX.ordinal();
    	} else if (comp == textTab) {
    		i = EditorMode.TEXT.ordinal();
    	} else if (comp == autoFillTab) {
    		i = EditorMode.AUTO_FILL.ordinal();
    	} else if (comp == mqttScroll) {
            i = EditorMode.MQTT.ordinal();
        } else {
    		i = -1;
    	}
    	return i;
    }
    
    
    /**
     * Stores the flag for later listener reattachment and passes it to the hex editor. Only the
     * All CRLF buttons are enabled or disabled here; the text area's own editability is not
     * changed.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
        this.hexEditor.editable = editable;
        this.forceCrlfButton.setEnabled(editable);
        this.hexForceCrlfButton.setEnabled(editable);
    }
    
    /**
     * Moves the caret and selection to offset 0 in the view named by mode; the MQTT view is left
     * as it is.
     */
    public final void resetSelection() {
        int[] selection = new int[3];
    	if (mode == EditorMode.AUTO_FILL) {
    		this.autoFillEditor.setCaretOffsets(selection);          // All zeros provides 0,0 s,e
    	} else if (mode == EditorMode.TEXT) {
    		this.textArea.setCaretPosition(0);
    		this.textArea.setSelectionStart(0);
    		this.textArea.setSelectionEnd(0);
    	} else if (mode == EditorMode.HEX) {
            this.hexEditor.cursor = 0;
            selection[0] = 0;
            this.hexEditor.anchor = 0;
            selection[1] = 0;
    	}       
    }
    
    private int caretDot;
    private int caretMark;
    /**
     * Records dot and mark for deleteSelection, keeps the caret off the gap between CR and LF, and
     * refreshes the offset and remaining labels.
     */
    public final void caretUpdate (CaretEvent arg0) {
        caretDot = arg0.getDot();
        caretMark =  arg0.getMark();
        try {
        	// With no selection and any move other than a one-step advance, a caret between CR and
        	// LF is moved back before the CR. Example: in "ab" CR LF "c", a click at 3 reads CR LF
        	// at 2 and sets the caret to 2. At offset 0 the read at -1 throws and is ignored.
        	if (caretDot == caretMark && lastCaret != caretDot - 1) {
        		textArea.getDocument().getText(caretDot-1, 2);
        		if ("\r\n".equals(textArea.getDocument().getText(caretDot-1, 2))) {
        			textArea.setCaretPosition(caretDot-1);
        		}
        	}
        } catch (Exception e) {
        }
        lastCaret = caretDot;
        // Shows the lower of dot and mark.
        if (caretDot < caretMark) {
            this.offsetLabel.setText("Current Offset: " + caretDot);
        } else {
            this.offsetLabel.setText("Current Offset: " + caretMark);
        }
        // Bytes remaining is counted from Message.MAX_SIZE_BYTES, while inserts and pastes are
        // limited by maxBytes.
        this.remainingLabel.setText("Bytes Remaining: " + (Message.MAX_SIZE_BYTES - textArea.getText().length()));
    }
    
    /**
     * In auto-fill mode, copies the auto-fill editor's text into the text area and
     * reloads the auto-fill editor with it, keeping its caret offsets.
     */
    final void syncTextFromAutoFill(boolean saveMode) {
    	// Feeding the editor its own output redraws it; the caret offsets are saved before
    	// setContent and restored after it.
    	if (mode == EditorMode.AUTO_FILL) {
            final String content = this.autoFillEditor.tokenEditor.getContent(new ArrayList<>());
            this.textArea.setText(content);
            int[] offsets = autoFillEditor.getCaretOffsets();
            autoFillEditor.setContent(content);
            autoFillEditor.setCaretOffsets(offsets);
        }
    }
    
    /**
     * Select the data at the specified offset.
     *
     * @param offset the offset to be selected
     */
    final void selectOffset(int offset) {
    	// Selects a zero-length range at the offset.
    	selectRange(offset, offset);
    }
    
    /**
     * Select the data at the specified offsets.  In the text view nothing is
     * selected if the end offset is not before the end of the data.
     *
     * @param startOffset the start of the data to be selected
     * @param endOffset the end of the data to be selected
     */
    final void selectRange (int startOffset, int endOffset) {
        // Acts on the selected tab, not on mode. The auto-fill editor takes {caret, start, end}
        // with the caret at startOffset; the MQTT view ignores the call.
        int[] sel = {startOffset, startOffset, endOffset};
        int i = getTabModeIndex(tabs);
        if (i == EditorMode.HEX.ordinal()) {
            this.hexEditor.setSelection(startOffset, endOffset);
        } else if (i == EditorMode.TEXT.ordinal()) {
            if (endOffset < this.textArea.getDocument().getLength()) {
                this.textArea.setSelectionStart(startOffset);
                this.textArea.setSelectionEnd(endOffset);
            }
        } else if (i == EditorMode.AUTO_FILL.ordinal()) {
            this.autoFillEditor.setCaretOffsets(sel);
        }
    }
    
    /**
     * If editing an auto-fill, switch back to text before operating on it
     * @return true if the tab changed from auto-fill to text
     */
    final boolean switchToTextIfAutoFill() {
    	if (mode == EditorMode.AUTO_FILL) {
    		// Index 1 is the text tab in the order the tabs are added. stateChanged is also called
    		// directly, so the copy out of the auto-fill view has been made when this returns,
    		// even if selecting the tab fires no event.
    		this.tabs.setSelectedIndex(1);
    		stateChanged(new ChangeEvent(this.tabs));
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Select the Auto-Fill tab
     */
    final void selectAutoFillTab() {
		// Index 2 is the auto-fill tab in the non-compact tab order.
		this.tabs.setSelectedIndex(2);
		stateChanged(new ChangeEvent(this.tabs));
    }
    
    /**
     * Uses the dot and mark cached by the last caretUpdate, removes the selection and puts the
     * caret at its lower end. Example: dot 7 and mark 3 remove offsets 3 to 7 and leave the caret
     * at 3.
     */
    private void deleteSelection() {
        int dot = caretDot;
        int mark = caretMark;

        if (dot == mark) {
            return;
        } else if (dot > mark) {
            textArea.replaceSelection("");
            textArea.setCaretPosition(mark);
        }

        if (mark > dot) {
            textArea.replaceSelection("");
            textArea.setCaretPosition(dot);
        }
    }

    //Implements ChangeListener for the JTabbedPane
    public final void stateChanged(ChangeEvent e) {

        // i is the view being entered; mode still names the view being left.
        final int i = getTabModeIndex((JTabbedPane)(e.getSource()));

        // disable events during change
        textArea.getDocument().removeDocumentListener(MessagePanel.this.actionsHandler);
        
        // Selection of the view being left
        int[] sel = new int[3];
        if (mode == EditorMode.AUTO_FILL) {
            sel = this.autoFillEditor.getCaretOffsets();
        } else if (mode == EditorMode.TEXT) {
            sel[0] = this.textArea.getCaretPosition();
            sel[1] = this.textArea.getSelectionStart();
            sel[2] = this.textArea.getSelectionEnd();
        } else if (mode == EditorMode.HEX) {
            // The hex cursor is clamped to the data length. The end is taken as exclusive: it is
            // cursor+1 unless the anchor equals the cursor and the caret color is blue, which is
            // read here as an empty selection. Example: cursor 4 and anchor 2 give {4,2,5}.
            sel[0] = this.hexEditor.cursor;
            if (sel[0] > this.hexEditor.data.length) {
                sel[0] = this.hexEditor.data.length;
            }
            sel[1] = this.hexEditor.anchor;
            if (this.hexEditor.anchor == this.hexEditor.cursor && this.hexEditor.caretColor == Color.blue) {
                sel[2] = this.hexEditor.cursor;
            } else {
                sel[2] = this.hexEditor.cursor + 1;
            }
        }
        // Puts start before end, so a backward selection {4,6,2} becomes {4,2,6}.
        if (sel[1] > sel[2]) {
        	int ll = sel[2];
        	sel[2] = sel[1];
        	sel[1] = ll;
        }

        // A negative caret resets the whole selection to 0.
        if (sel[0] < 0) {
            sel[0] = 0;
            sel[1] = 0;
            sel[2] = 0;
        }
        
        final int[] selection = sel;
        
        // When leaving auto-fill, its tokens are written into the text area and, through
        // ISO-8859-15, into the hex editor, so both hold the edited content whatever the target;
        // the text area selection is then cleared.
        if (mode == EditorMode.AUTO_FILL) {
            this.textArea.setText(this.autoFillEditor.tokenEditor.getContent(new ArrayList<>()));
        	
        	try {
        		byte[] data;
        		data = this.textArea.getText().getBytes("ISO-8859-15");
        		if (data.length > 0) {
        			this.hexEditor.setData(data);
        		} else {
        			this.hexEditor.setData(new byte[0]);
        		}
        		                                                                           
        	} catch (Exception err) {
        		
        	}
        	
        	this.textArea.setSelectionStart(0);
               this.textArea.setSelectionEnd(0);
        } else if (mode == EditorMode.MQTT) {
            // When leaving MQTT, the packet built in the helper becomes the hex data.
            try {
                byte[] data = this.mqttHelper.getCurrentMsgBytes();
                String x = new String(data, "ISO-8859-15");
                if (data.length > 0) {
                    this.hexEditor.setData(data);
                } else {
                    this.hexEditor.setData(new byte[0]);
                }
            } catch (Exception err) {
            }
        }

        // Entering hex rebuilds the bytes from the text area, unless coming from hex or MQTT whose
        // bytes are already in the hex editor, and returns early, so none of
        // the text-mode steps below run.
        if (i == EditorMode.HEX.ordinal()) {
            final boolean keepHexData = mode == EditorMode.HEX || mode == EditorMode.MQTT;
            mode = EditorMode.HEX;
            try {
                // Set the Hexeditor with the new text
            	byte[] data;
            	// From text or auto-fill, the bytes come from the text area, which the auto-fill
            	// branch above has already refreshed.
            	data = keepHexData ? this.hexEditor.getData() : this.textArea.getText().getBytes("ISO-8859-15");
           
            	if (data.length > 0) {
            		this.hexEditor.setData(data);
            	} else {
            		this.hexEditor.setData(new byte[0]);
            	}
                
                // Restores the start and exclusive end taken from the previous view.
                this.hexEditor.setSelection(selection[1], selection[2]);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                warnUnsupportedEncoding();
                // Without ISO-8859-15, the platform default charset is used instead.
                this.hexEditor.setData(this.textArea.getText().getBytes());
            }
            return;
        }
       
        // Going to the auto-fill view
        if (i == EditorMode.AUTO_FILL.ordinal()) {
            // Set the Auto Fill Editor with the new text
            
        	try {
        		// The text comes from the text area unless the view being left is hex or MQTT,
        		// whose current bytes are only in the hex editor.
        		String text = this.textArea.getText();
        		if (mode == EditorMode.HEX || mode == EditorMode.MQTT) {
        			byte[] data;

        			data = this.hexEditor.getData();
        			text = new String(data, "ISO-8859-15");
        		}
        		
        		this.autoFillEditor.setContent(text);
        		this.autoFillEditor.setCaretOffsets(selection);
        		// Focus is requested after the current event has been processed.
        		SwingUtilities.invokeLater(new Runnable() {
        			public final void run() {
        				// Give focus to the AutoFillEditor text editor                                                       
                        MessagePanel.this.autoFillEditor.requestFocus(false);
        			}
        		});		
        	} catch (UnsupportedEncodingException e1) {
        		warnUnsupportedEncoding();
        		this.autoFillEditor.setContent(new String(this.hexEditor.getData()));			
        	}

        	// Leaving hex or MQTT also refreshes the text area, which later reads and tab changes
        	// use as the source for the auto-fill view.
        	if (mode == EditorMode.HEX || mode == EditorMode.MQTT) {
        		try {
        			// Set the textArea with the new text
            	   
        			this.textArea.setText(new String(this.hexEditor.getData(), "ISO-8859-15"));

        			// Position cursor at same caret
        			this.textArea.setCaretPosition(selection[0]);
        			this.textArea.setSelectionStart(selection[1]);
        			this.textArea.setSelectionEnd(selection[2]);

                    try {
        				Rectangle r1 = null;
        				Rectangle r2 = null;
        				try {
        					// The view rectangles of both selection ends are combined and scrolled
        					// into view; an offset outside the text throws, and the scroll is
        					// skipped.
        					r1 = this.textArea.modelToView2D(selection[1]).getBounds();
        					r2 = this.textArea.modelToView2D(selection[2]).getBounds();
        				} catch (BadLocationException e1) {
        					throw e1;
        				}

        				this.textArea.scrollRectToVisible(new Rectangle(r1.x,
        						r1.y, r2.x + r2.width,
        						r2.y + r2.height));
        			} catch (BadLocationException e1) {
        			}

                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            MessagePanel.this.textArea.requestFocus(false);
                        }
                    });

        		} catch (UnsupportedEncodingException e1) {
        			warnUnsupportedEncoding();
        			this.textArea.setText(new String(this.hexEditor.getData()));				
        		}  

        	}
        	// The listener is attached only after the reload, so the setText calls above are not
        	// reported as edits.
        	mode = EditorMode.AUTO_FILL;
        	if (this.editable)
        		this.textArea.getDocument().addDocumentListener(MessagePanel.this.actionsHandler);
        	return;
            
        } else if (i == EditorMode.MQTT.ordinal()) {
            try {
                // The helper parses the hex editor's bytes; a parse failure is only printed, and
                // the view still switches.
                this.mqttHelper.showMessageBytes(this.hexEditor.getData());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            mode = EditorMode.MQTT;
            return;
        } else {
            // Going to text mode
            if (mode == EditorMode.HEX || mode == EditorMode.MQTT) {
                try {
                    // Set the textArea with the new text
                    this.textArea.setText(new String(this.hexEditor.getData(), "ISO-8859-15"));
                    SwingUtilities.invokeLater(new Runnable() {
                        public final void run() {
                            MessagePanel.this.textArea.requestFocus(false);
                        }
                    });
                } catch (UnsupportedEncodingException e1) {
                    warnUnsupportedEncoding();
                    this.textArea.setText(new String(this.hexEditor.getData()));
                }
            }
            if (this.editable)
                this.textArea.getDocument().addDocumentListener(MessagePanel.this.actionsHandler);
            // The caret and selection carry over from the previous view; offsets beyond the new
            // text throw and are printed.
            try {
                // Position cursor at same caret	
                this.textArea.setCaretPosition(selection[0]);
                this.textArea.setSelectionStart(selection[1]);
                this.textArea.setSelectionEnd(selection[2]);
                try {
                    Rectangle r1 = null;
                    Rectangle r2 = null;
                    try {
                        r1 = this.textArea.modelToView2D(selection[1]).getBounds();
                        r2 = this.textArea.modelToView2D(selection[2]).getBounds();
                    } catch (BadLocationException e1) {
                        throw e1;
                    }
                    this.textArea.scrollRectToVisible(new Rectangle(r1.x, r1.y, r2.x + r2.width, r2.y + r2.height));
                } catch (BadLocationException e1) {
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // Reached only for the text target, since every other target returns earlier.
        mode = EditorMode.TEXT;
    }
    
    
    /**
     * Prompts when the text, with spaces removed, is only hex digits, and returns the option index
     * (0 Ascii, 1 Hex, 2 Cancel, or -1 if the dialog is closed). Other text returns 0 with no
     * dialog. Example: "48 65" becomes "4865" and prompts, "hello" does not; an empty string also
     * matches and prompts.
     */
    public final int chooseHexOrAscii (String string) {
        final String hexString = string.replaceAll(" ", "");
        if (hexString.matches("[0-9a-fA-F]*")) {
            Object[] choices = choiceOptions;
            return JOptionPane.showOptionDialog(MessagePanel.this.tabs,
                    "The clipboard appears to be Hex data.\nHow would you like it inserted?", "Notice!",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
        }
        return 0;
    }

    /**
     * Reads a string from the system clipboard and inserts it at the caret, as text or as decoded
     * hex, replacing any selection and keeping the result within maxBytes.
     */
    public final void paste () {
        int currentSize = textArea.getText().length();
        int selectedSize = 0;
        if (textArea.getSelectedText() != null)
            selectedSize = textArea.getSelectedText().length();

        // remaining is the length the text will have once the selection is replaced, not the space
        // left.
        int remaining = currentSize - selectedSize;

        // Example with a limit of 100: 100 characters with 5 selected give 95, which passes; with
        // nothing selected the paste stops here.
        if (remaining >= maxBytes) {
            Dialogs.ShowWarningDialog(tabs, "The message is already " + maxBytes
					   + " bytes in length\nMessages cannot be larger than " + maxBytes + " bytes\n");
            return;
        }

        try {
            String string;
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable content = systemClipboard.getContents(null);
            if (content != null) {
                if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    string = (String) (content.getTransferData(DataFlavor.stringFlavor));
                } else {
                    return;
                }
            } else {
                return;
            }

            // 1 is Hex and 0 is Ascii; Cancel and a closed dialog fall through to the final
            // return.
            int choice = chooseHexOrAscii(string);

            if (choice == 1) {
                string = string.replaceAll(" ", "");
                // Number of bytes the digits decode to, rounding an odd digit count up: 7 digits
                // count as 4 bytes.
                int amount = (string.length() / 2) + (string.length() % 2);

                // Truncation keeps two digits per free byte: with 95 characters and a limit of
                // 100, 10 digits are kept.
                if ((remaining + amount) > maxBytes) {
                    if (Boolean.TRUE == Dialogs.ShowOkCancel(tabs, (overflowMessage + "Only"     
                            + " the first " + ((maxBytes - remaining) << 1)      
                            + " Hex characters will be inserted."), "Warning!")) {
                        string = string.substring(0, (maxBytes - remaining) << 1);
                    } else {
                        return;
                    }
                }

                // An odd digit count remains only when the string fit without truncation, and the
                // user must confirm before it is decoded.
                if (string.length() % 2 != 0) {
                    Object response = Dialogs.ShowYesNo(MessagePanel.this, "Message being pasted is not in valid HEX format!\n"
                            + "The message will be padded with 0's.\nDo you wish to paste anyway?", "Warning!");

                    if (Boolean.TRUE != response) {
                        return;
                    }
                }

                deleteSelection(); // Remove any selected text. (replace it with the new text from the clipboard)

                // Each decoded byte becomes one character through ISO-8859-15, so the text keeps
                // the byte values.
                string = new String(Hexadecimal.Decode(string), "ISO-8859-15");

                textArea.insert(string, textArea.getCaretPosition());

            } else if (choice == 0) {
                /* Allow LF only input, optionally converting newlines to CRLF */

                if (!string.contains("\r\n") && string.contains("\n")) {
                    // Asked only when the text has LF but no CRLF at all. A choice above 1
                    // cancels, 0 converts, and any other choice keeps the newlines as they are.
                    int option = JOptionPane.showOptionDialog(this,
                            "The clipboard appears to have newlines as LF only.\nHow would you like newlines inserted?",
                            "Newline choice!", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                            HexAsciiPane.newlineOptions, "CRLF");
                    if (option > 1) {
                        return;
                    }
                    if (option == 0) {
                        // Replace as specified
                        StringBuilder sb = new StringBuilder(string);
                        // Inserts CR before each LF that has no CR before it, and LF after each CR
                        // that has no LF after it, then skips past the inserted character.
                        // Example: "a" LF "b" sees LF after 'a' at index 1, becomes "a" CR LF "b"
                        // and resumes at 'b'. A CR that is the final character gets no LF, since
                        // the loop ends first.
                        for (int i=0, previousChar=0; i < sb.length(); i++) {
                            final char c = sb.charAt(i);
                            if ('\n' == c && '\r' != previousChar) {
                                sb.insert(i, '\r');
                                previousChar = 0;
                                i++;
                                continue;
                            }
                            if ('\r' == previousChar && '\n' != c) {
                                sb.insert(i, '\n');
                                previousChar = 0;
                                i++;
                                continue;
                            }
                            previousChar = c;
                        }
                        string = sb.toString();
                    }
                }

                // The text is cut to maxBytes minus remaining characters after any newline
                // conversion, so added CRs count toward the limit.
                if ((remaining + string.length()) > maxBytes) {
                    Object response = Dialogs.ShowOkCancel(tabs,
                            (overflowMessage + "Only"
                            + " the first " + (maxBytes - remaining)
                            + " bytes will be inserted."), "Warning!");

                    if (Boolean.TRUE == response) {
                        string = string.substring(0, (maxBytes - remaining));
                    } else {
                        return;
                    }
                }

                deleteSelection(); // Remove any selected text. (replace it with the new text from the clipboard)
                
                // The round trip through ISO-8859-15 turns characters outside it into '?' before
                // insertion.
                String str2 = new String(string.getBytes("ISO-8859-15"), "ISO-8859-15");

                // The LimitedDocument limit still applies to this insert.
                textArea.insert(str2, textArea.getCaretPosition());

            } else {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deferred, so the reload runs after the current event; it rebuilds the auto-fill view from
     * the text area and keeps its caret offsets. Does nothing outside auto-fill mode.
     */
    final void refreshAutoFillLater() {
        if (mode == EditorMode.AUTO_FILL) {
        	SwingUtilities.invokeLater(new Runnable() {
        		public final void run() {
        			int[] sel = MessagePanel.this.autoFillEditor.getCaretOffsets();
        			MessagePanel.this.autoFillEditor.setContent(MessagePanel.this.textArea.getText());
        			MessagePanel.this.autoFillEditor.setCaretOffsets(sel);
        		}
        	});
        }
    }

    /**
     * Refresh the pastes menu if needed
     */
    final void refreshPasteMenu() {
    	// Removes the previous submenu item and appends a new one for the current selection start,
    	// so the item moves to the end of the menu.
    	if (pasteMenuItem != null)
    		popupMenu.remove(pasteMenuItem);
    	pasteMenuItem = actionsHandler.getAvailablePastesMenuItem(textArea.getSelectionStart());
    	if (pasteMenuItem != null)
    		popupMenu.add(pasteMenuItem);   // will be null if there are no paste actions
    }

    /**
     * Loads new message bytes into the view of the selected tab with both listeners detached. Only
     * the hex and MQTT tabs load the hex editor; for the text and auto-fill tabs the bytes go to
     * the text area, and the hex editor is rebuilt from it when the hex tab is entered.
     */
    final void setData (byte[] data) {
        // disable events during change
        textArea.getDocument().removeDocumentListener(MessagePanel.this.actionsHandler);
        hexEditor.setDocumentListener((DocumentListener)null);
        
        int i = getTabModeIndex(tabs);

        if (i == EditorMode.HEX.ordinal()) {
            this.hexEditor.setData(data);
            mode = EditorMode.HEX;
            // In the hex view the listener goes on the hex editor, not on the text area.
            this.hexEditor.setDocumentListener(MessagePanel.this.actionsHandler);
            
         } else {
           
            // Displays the binary file in the JTextArea as text
            try {
                this.textArea.setText(new String(data, "ISO-8859-15"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                warnUnsupportedEncoding();
                this.textArea.setText(new String(data));
            }          
            if (i == EditorMode.TEXT.ordinal()) {
            	mode = EditorMode.TEXT;
                if (this.editable)
                    this.textArea.getDocument().addDocumentListener(MessagePanel.this.actionsHandler);
            } else if (i == EditorMode.AUTO_FILL.ordinal()) {
            	// Set the Auto Fill Editor with the new text
            	try {
            		String text = this.textArea.getText();
            		if (mode == EditorMode.HEX || mode == EditorMode.MQTT) {
            			byte[] data1 = this.hexEditor.getData();

            			text = new String(data1, "ISO-8859-15");
            		}
            		
            		this.autoFillEditor.setContent(text);

            		SwingUtilities.invokeLater(new Runnable() {
            			public final void run() {
            				// Give focus to the AutoFillEditor text editor                                                       
                            MessagePanel.this.autoFillEditor.requestFocus(false);
            			}
            		});		
            	} catch (UnsupportedEncodingException e1) {
            		warnUnsupportedEncoding();
            		this.autoFillEditor.setContent(new String(this.hexEditor.getData()));			
            	}
            	mode = EditorMode.AUTO_FILL;
            } else if (i == EditorMode.MQTT.ordinal()) {
                this.hexEditor.setData(data);
                try {
                    this.mqttHelper.showMessageBytes(data);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                mode = EditorMode.MQTT;
            }
        }
        // Moves the caret to 0 in the newly loaded view.
        resetSelection();
        refreshAutoFillLater();
    }
    
    /** Whether edits are passed on to the actions handler; off while another message is loaded. */
    private boolean active = true;

    final boolean isActive() {
        return active;
    }

    /**
     * Detaches the handler from both the text area and the hex editor, so edits are not forwarded
     * until activate.
     */
    final void deactivate() {
        active = false;
        textArea.getDocument().removeDocumentListener(actionsHandler);
        hexEditor.setDocumentListener(null);
    }

    final void activate() {
        active = true;
        // The listener is removed first, so a repeated activate does not register it twice. Only
        // the hex view and an editable text view get it back; auto-fill and MQTT modes attach
        // nothing here.
        textArea.getDocument().removeDocumentListener(actionsHandler);
        if (mode == EditorMode.HEX) {
            hexEditor.setDocumentListener(actionsHandler);
        } else if (mode == EditorMode.TEXT && editable) {
            textArea.getDocument().addDocumentListener(actionsHandler);
        }
    }

    /** false: the auto-fills changed, so the auto-fill view is redrawn from the text. */
    final void setSynced(boolean synced) {
        // true needs no action.
        if (!synced) {
            refreshAutoFillLater();
        }
    }

    /**
     * Returns the bytes of the selected view. For auto-fill, the content is first written back
     * into the text area and the hex editor; the text view encodes the text area directly and
     * leaves the hex editor untouched.
     */
    final byte[] getData() {
        byte[] data;
    	int i = getTabModeIndex(tabs);
        if (i == EditorMode.HEX.ordinal()) {
            data = this.hexEditor.getData();
        } else if (i == EditorMode.AUTO_FILL.ordinal()) {
            final String content = this.autoFillEditor.tokenEditor.getContent(new ArrayList<>());
            // The text area is written only when the content differs, avoiding a document change
            // when nothing was edited.
            if (!content.equals(this.textArea.getText())) {
            	this.textArea.setText(content);
            }
        	
        	try {
        		
        		byte[] data1;
        		data1 = this.textArea.getText().getBytes("ISO-8859-15");

        		if (data1.length > 0) {
        			this.hexEditor.setData(data1);
        		} else {
        			this.hexEditor.setData(new byte[0]);
        		}
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        		warnUnsupportedEncoding();
        		// Falls back to the platform default charset.
        		return this.textArea.getText().getBytes();
        	} catch (Exception err) {
        		
        	}
            data = this.hexEditor.getData();
                    
        } else if (i == EditorMode.MQTT.ordinal()) {
            // The MQTT bytes are the packet as currently edited in the helper.
            data = this.mqttHelper.getCurrentMsgBytes();
        } else {
            // The text view, and a tab that matches no mode, encode the text area directly.
            try
        	{
        		byte[] data1;
        		data1 = this.textArea.getText().getBytes("ISO-8859-15");

                        
        			return data1;
        	} catch (UnsupportedEncodingException e1) {
        		e1.printStackTrace();
        		warnUnsupportedEncoding();
        		return this.textArea.getText().getBytes();
        	} 
        }

        return data;
    }

    /**
     *  Get the caret, selection start and selection end offsets of the current view
     *
     * @return the offsets as an array of 3 integers, or null for the MQTT view
     */

    public final int[] getSelection() {
        // The offsets use an exclusive end. In the text view, start and end stay 0 unless the
        // selection end is positive.
        int[] offsets;
    	int i = getTabModeIndex(this.tabs);
        if (i == EditorMode.HEX.ordinal()) {
            offsets = new int[3];
            offsets[0] = this.hexEditor.cursor;
            offsets[1] = this.hexEditor.anchor;
            // An anchor equal to the cursor with a blue caret counts as an empty selection;
            // otherwise the cursor byte is included, so cursor 3 and anchor 3 with another caret
            // color give {3,3,4}.
            if (this.hexEditor.anchor == this.hexEditor.cursor && this.hexEditor.caretColor == Color.blue) {
                offsets[2] = this.hexEditor.cursor;
            } else {
                offsets[2] = this.hexEditor.cursor + 1;
            }
        	return offsets;

        } 
        if (i == EditorMode.MQTT.ordinal()) {
            return null;
        }
        if (i == EditorMode.AUTO_FILL.ordinal()) {
        	return this.autoFillEditor.getCaretOffsets();

        } else {
            offsets = new int[3];
            offsets[0] = this.textArea.getCaretPosition();
            if (this.textArea.getSelectionStart() >= 0 && this.textArea.getSelectionEnd() > 0) {
                offsets[1] = this.textArea.getSelectionStart();
                offsets[2] = this.textArea.getSelectionEnd();
            }
        }

        // Puts start before end for the text view.
        if (offsets[1] > offsets[2]) {
            int ll = offsets[2];
            offsets[2] = offsets[1];
            offsets[1] = ll;
        }

        return offsets;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Runs when insertBytesButton is pressed.
        this.hexEditor.promptInsertBytes();
    }


    /**
     * Inserts at the caret, where LimitedDocument rejects it if the text is full; focus then
     * returns to the text area, so the insert buttons stay enabled.
     */
    private final ActionListener  insertCrlfListener = new ActionListener() {
        public final void actionPerformed (ActionEvent event) {
            textArea.insert("\r\n", textArea.getCaretPosition());
            textArea.requestFocus();
        }
    };

    private final ActionListener  insertCrListener = new ActionListener() {
        public final void actionPerformed (ActionEvent event) {
            textArea.insert("\r", textArea.getCaretPosition());
            textArea.requestFocus();
        }
    };

    /**
     * Walks the document, reading its length again on each pass as inserts grow it, with prior
     * holding the character before i. Example: "a" LF "b" gets a CR inserted at 1 and the walk
     * skips to 'b'; "a" CR "b" gets an LF inserted at 2. A CR at the very end gets no LF, since
     * the loop ends before a following character is checked.
     */
    private final ActionListener  forceCrlfListener = new ActionListener() {
        public final void actionPerformed (ActionEvent event) {
            try {
                String prior = "";
                for (int i = 0; i < textArea.getDocument().getLength(); i++) {
                    String str = textArea.getDocument().getText(i, 1);
                    if ("\n".equals(str) && !"\r".equals(prior)) {
                        textArea.insert("\r", i);
                        prior = "";
                        i++;
                    } else if ("\r".equals(prior) && !"\n".equals(str)) {
                        textArea.insert("\n", i);
                        prior = "";
                        i++;
                    } else {
                        prior = str;
                    }
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
            textArea.requestFocus();
        }
    };

    // The following code is for message size -------------
    static final String overflowMessage = "Messages can only be up to " + Message.MAX_SIZE_BYTES + " bytes in length.\n";
    /**
     * Size limit used by LimitedDocument, paste and the enabling of the right-click menu items.
     */
    static final int maxBytes = Message.MAX_SIZE_BYTES;

    /**
     * Cleared after the first overflow dialog so later rejections only beep; it is never set back.
     */
    private boolean 			showOverflowWarning = true;          // warning about size of message
    private boolean encodingWarned = false;

    /**
     * Shows the encoding dialog at most once per panel; later failures use their fallback
     * silently.
     */
    private final void warnUnsupportedEncoding() {
        if (encodingWarned)
            return;
        encodingWarned = true;
        JOptionPane.showMessageDialog(this,
                       "Your client does not support a required character set ISO-8859-15\n"
                + "and you cannot properly edit data messages.  Some control characters\n"
                + "may not be saved properly and/or translated between HEX and text views",
                        "Encoding Warning", JOptionPane.WARNING_MESSAGE);
    }

	/**
	 * The auto-fill model calls below are forwarded to the actions handler unchanged.
	 */
	public final void addAutoFill(int i, AutoFillType fillType) {	
		this.actionsHandler.addAutoFill(i, fillType);
	}

	public final void fireAutoFillDataChanged() {
		this.actionsHandler.refreshAutoFillTable();
	}

	public final JMenuItem getAvailablePastesMenuItem(int charIndex) {
		return actionsHandler.getAvailablePastesMenuItem(charIndex);
	}

	public final ArrayList<AutoFillEntry> getFills() {
		return this.actionsHandler.getAutoFills();
	}
	
	public final ActionChoice[] getTypesWrappers() {
		return this.actionsHandler.getTypesWrappers();
	}
	
	public final void saveAutoFillText() {
		// Switching to text and back writes the auto-fill content into the text area and reloads
		// the auto-fill view from it; outside auto-fill nothing happens.
		if (switchToTextIfAutoFill()) {
			selectAutoFillTab();
		}
	}

	/**
	 * The order gives the indices paste dispatches on: 0 Ascii, 1 Hex, 2 Cancel.
	 */
	private static final Object[] choiceOptions = {"Ascii", "Hex", "Cancel"};

}  // End class
