/*
 * Shows a dialog for editing the 20 name/value slots of a VwTagsInfo in a three-column table, and
 * writes the result back into the caller's object only when OK passes validation. Cancel rebuilds
 * the same values, checks them, and asks for confirmation before throwing changes away. A static
 * quick-list model keeps named tag profiles that can be serialized to XML, added from the table
 * and loaded back into it. The name column is edited through TagEditor, which offers an empty,
 * built-in or custom name. The static savedBounds field carries the window size and position from
 * one show call to the next.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.QuickListDialog;
import com.minobex.sp.client.widgets.QuickListModel;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.StyledCellRenderer;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.Node;

/**
 * Modal editor for one VwTagsInfo, reached through show; the table rows map one-to-one onto
 * tagsInfo.tags[0..19].
 */
@SuppressWarnings("serial")
public final class TagsDialog extends JDialog implements ActionListener
{
	//
	// Configure the QuickList list items display title
	//
	private static String[] previewTitle = new String[] { "TAGs Preview" };
	
	//
	// Create the QuickList
	//
	final static QuickListModel<VwTagsInfo> tagsQuickList = new QuickListModel<VwTagsInfo>(previewTitle, "QLVWTagsList")
	{
		/**
		 * Converts the TAG Items to a readable string
		 */
		public final Object getValueAt(int row, int col)
		{
	    	// Builds the preview text from the tags that have a name, each as
	    	// "T<slot>:name=value", joined by commas; for example slot 1 (Rig,A), an empty slot 2
	    	// and slot 3 (Op,B) give "T1:Rig=A,T3:Op=B".
	    	StringBuilder sb = new StringBuilder();
	    	int i = 1;
	    	VwTagsInfo tagsInfo = items.get(row);
	    	for (NVPair t : tagsInfo.tags)
	    	{
	    		if (t.name.length() > 0)
	    		{
	    	    	if (sb.length() > 0)
	    	    	{
	    	    		sb.append(",");
	    	    	}
	    			sb.append("T" + i + ":");
	    			sb.append(t.name + "=" + t.value);
	    		}
	    		// The counter advances for skipped empty slots as well, so each label is the tag's
	    		// 1-based slot number and not its position in the preview.
	    		++i;
	    	}
			// When no slot has a name the preview reads "Empty" instead of a blank cell.
			if (sb.length() == 0)
			{
				sb.append("Empty");
			}
			return sb.toString();
		}
		
		public final String toXml()
		{
			// Wraps each item's own formatTo output in one QLVWTagsList element, the counterpart
			// of the structure fromXml reads.
			StringBuilder sb = new StringBuilder();
			sb.append("<QLVWTagsList>\n");
			for (Object tags : items)
			{
				((VwTagsInfo)tags).formatTo(sb);
			}
			sb.append("</QLVWTagsList>");
			return sb.toString();
		}

		/**
		 * Parses the Quick-List Items from XML
		 */
		public final String fromXml(String parseData)
		{
			ArrayList<VwTagsInfo> toAdd = new ArrayList<VwTagsInfo>();

			// The text is decoded first, then only children named "vwtags" are collected; lists[0]
			// holds the matches for that single requested name.
			List<Node>[] lists = XMLHandler.FindNamedChildren(TextEncoder.getInstance().decode(parseData), new String[] { "vwtags" });
			for (Node o : lists[0])
			{
	    		VwTagsInfo item = new VwTagsInfo();
	    		// Items that fail to parse are logged and dropped, so one bad entry does not stop
	    		// the rest from loading.
	    		if (item.parseFrom(o))
	    		{
	    			toAdd.add(item);
	    		}
	    		else
	    		{
	    			ClientLog.log("VTED.QL parse Invalid Quicklist Item");
	    		}
			}

			// The old items are replaced only after the whole input has been read, and listeners
			// are told that the data changed.
			items.clear();
			items.addAll(toAdd);
			fireTableDataChanged();
			return null;			
		}		
	}; // End QuickList
	
	/**
	 * Column 0 holds the read-only 1-based tag number, column 1 the name and column 2 the value;
	 * getCellEditor, isCellEditable and the read-back loops rely on these indices.
	 */
	private static final String[] columnHeaders = new String[] { "TAG #", "Name", "Value" };

	/**
	 * Shared by every dialog instance: show stores the final bounds after the dialog closes and
	 * applies them to the next dialog.
	 */
	private static Rectangle savedBounds = null;

	/**
	 * The caller's object; it is changed only by copyFrom when OK succeeds, and Cancel compares
	 * the table against it.
	 */
	private final VwTagsInfo tagsInfo; // Original object
	
	private final DefaultListModel<String> defaultTagNameList = new DefaultListModel<String>();
	
    private final StyledCellRenderer rowRenderer = new StyledCellRenderer();
	
	private final BorderLayout borderLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final JPanel northPanel = new JPanel();
	private final JButton quickListViewButton = new JButton();
	private final JButton quickListAddButton = new JButton();
	private Component glue;
	private Component strut;
	private final JButton okButton = new JButton();
	private final JButton cancelButton = new JButton();
	private final JScrollPane tableScroll = new JScrollPane();
	private final TagEditor tagNameEditorPanel = new TagEditor();
	/**
	 * The tooltip describes names as 0-32 letters, digits or underscores.
	 */
	private final RegExTextField tagNameField = new RegExTextField("[a-zA-Z0-9_]", 32);
	{
		// editor for the name field is created but not used by the table
		new TableUtil.TextCellEditor(tagNameField);
	}
	/**
	 * Characters accepted in tag values; the tooltip set in layoutComponents lists the same set.
	 */
	private final RegExTextField tagValueField = new RegExTextField("[a-zA-Z0-9.;'\\-~`!@#$%^+|&(){}\\[\\] _]", 32);
	private final TableCellEditor tagValueEditor = new TableUtil.TextCellEditor(tagValueField);
	/**
	 * The name column is edited through the TagEditor panel wrapped in a panel cell editor with
	 * the title "Select/Edit TAG Name".
	 */
	private final TableCellEditor tagNameEditor = new TableUtil.JPanelCellEditor(tagNameEditorPanel, "Select/Edit TAG Name");
	private final JTable tagTable = new JTable()
	{		
		/**
         * Use specialized editors for the name and value columns
         */
        @Override
        public final TableCellEditor getCellEditor(int row, int column)
        {
        	// Column 1 gets the TagEditor panel editor and column 2 the restricted text editor;
        	// column 0 falls through to the default editor but is never edited, because
        	// isCellEditable rejects it.
        	if (column == 1)
        	{
        		return tagNameEditor;
        	}
        	else if(column == 2)
        	{
        		return tagValueEditor;
        	}
            return super.getCellEditor(row, column);
        }

        /**
         * All cells use the shared renderer
         */
        @Override
        public final TableCellRenderer getCellRenderer(int row, int column)
        {
            return rowRenderer;
        }

        @Override
        public final boolean isCellEditable(int row, int column)
        {
            return column > 0; // cant edit first column
        }

		@Override
		public final void setValueAt(Object aValue, int row, int column)
		{
			super.setValueAt(aValue, row, column);
		}		
	};

	/**
	 * Public no-argument form: it edits a fresh empty VwTagsInfo, sets no table model or title,
	 * and only prints layout failures.
	 */
	public TagsDialog() throws HeadlessException
	{
		this.tagsInfo = new VwTagsInfo();
		try
		{
			layoutComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private TagsDialog(Window parent, final VwTagsInfo tagsInfo, String helpLink) throws HeadlessException
	{
		// DOCUMENT_MODAL blocks input to the parent's document while the dialog is open, so
		// setVisible in show does not return until the dialog is disposed.
		super(parent, "Set VisionWorks Tags", Dialog.ModalityType.DOCUMENT_MODAL);

		// Binds the help key so help opens at the anchor chosen by show.
		MainMenu.bindHelpKeyStatic(helpLink, getRootPane());
		
		this.tagsInfo = tagsInfo;

		try
		{
			// Creates a fresh 20-row model and fills it from tags[0..19]; tagsInfo.tags must have
			// at least 20 entries, or the resulting exception skips the rest of the setup.
			tagTable.setModel(new DefaultTableModel(columnHeaders, 20));
			for (int i = 0; i < 20; ++i)
			{
				tagTable.setValueAt(String.valueOf(i + 1), i, 0);
				tagTable.setValueAt(tagsInfo.tags[i].name, i, 1);
				tagTable.setValueAt(tagsInfo.tags[i].value, i, 2);
			}
			// The number column stays narrow and the name column is capped, so resizing mainly
			// widens the value column.
			tagTable.getColumnModel().getColumn(0).setPreferredWidth(50);
			tagTable.getColumnModel().getColumn(0).setMaxWidth(85);
			tagTable.getColumnModel().getColumn(1).setPreferredWidth(200);
			tagTable.getColumnModel().getColumn(1).setMaxWidth(285);
			tagTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

			// Layout runs after the model is set, so the table is placed with its columns already
			// sized.
			layoutComponents();
			
		    for(String n : VwTagsInfo.DEFAULT_TAG_NAMES)
		    {
				defaultTagNameList.addElement(n);
		    }
		}
		catch (Exception e)
		{
			// Any failure during setup is only printed, and the dialog is still shown in whatever
			// state it reached.
			e.printStackTrace();
		}
	}

	public static void show(Component relTo, VwTagsInfo tags)
	{
		String helpLink;
		// The help anchor depends on whether the dialog is opened from an internal frame or from
		// another component.
		final Window parent = SSEJInternalFrame.GetWindowForComponent(relTo);
		if (relTo instanceof SSEJInternalFrame)
		{
			helpLink="/help/start/env/wintcsetting.htm#VwTags";
		}
		else
		{
			helpLink="/help/start/howto/testrpt/custautorpt.htm#VwTags";
		}
		TagsDialog tagsDialog = new TagsDialog(parent, tags, helpLink);
		// The first dialog is packed, forced to 500x540 and centred on relTo; every later dialog
		// reuses the bounds the previous one closed with.
		if (savedBounds != null)
		{
			tagsDialog.setBounds(savedBounds);
		}
		else
		{
			tagsDialog.pack();
			tagsDialog.setSize(new Dimension(500, 540));
			tagsDialog.setLocationRelativeTo(relTo);
		}
		tagsDialog.setVisible(true);
		// Runs after the modal dialog has been disposed, so it records any moving or resizing the
		// user did.
		savedBounds = tagsDialog.getBounds();
	}

    /**
     * Builds the content pane: the OK/Cancel row at the bottom, the table in the centre and the
     * quick-list buttons at the top.
     */
    private void layoutComponents() throws Exception
    {
        // Closing the window disposes it directly, without Cancel's confirmation, and leaves
        // tagsInfo unchanged.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        glue = Box.createGlue();
        strut = Box.createHorizontalStrut(5);
        getContentPane().setLayout(borderLayout);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        okButton.setMaximumSize(new Dimension(85, 25));
        okButton.setMinimumSize(new Dimension(85, 25));
        okButton.setPreferredSize(new Dimension(85, 25));
        okButton.setText("Ok");
        okButton.addActionListener(this);
        cancelButton.setMaximumSize(new Dimension(85, 25));
        cancelButton.setMinimumSize(new Dimension(85, 25));
        cancelButton.setPreferredSize(new Dimension(85, 25));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // The glue pushes OK and Cancel to the right, and the strut keeps a 5-pixel gap between
        // them.
        buttonPanel.add(glue, null);
        buttonPanel.add(okButton, null);
        buttonPanel.add(strut, null);
        buttonPanel.add(cancelButton, null);
        getContentPane().add(tableScroll, BorderLayout.CENTER);
        tableScroll.setViewportView(tagTable);
        tagTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With reordering off, view column indices always equal model indices, which the fixed
        // column checks in getCellEditor and the reads by index depend on.
        tagTable.getTableHeader().setReorderingAllowed(false);
        StyleUtil.Apply(tagValueField);
        StyleUtil.Apply(tagNameField);
        tagNameField.setToolTipText("Set a custom TAG name, 0-32 letters, numbers, _, must start with letter, e.g. MyTag1, MY_TAG_2");
        tagValueField.setToolTipText("Set the TAG value, 0-32 of these characters [a-zA-Z0-9.;'\\-~`!@#$%^+|&(){}\\[\\] _]");
        
        // add quick list buttons
        getContentPane().add(northPanel, BorderLayout.NORTH);
        northPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        northPanel.add(Box.createHorizontalStrut(10));
        northPanel.add(quickListAddButton);
        quickListAddButton.setMargin(new Insets(1, 2, 1, 2));
        quickListAddButton.setIcon(Icons.QUICKLIST_ADD_16);
        quickListAddButton.addActionListener(this);
        quickListAddButton.setToolTipText("Add Tags Profile to QuickList (Alt-I)");
        quickListAddButton.setMnemonic(KeyEvent.VK_I);
        northPanel.add(quickListViewButton);
        quickListViewButton.setMargin(new Insets(1, 2, 1, 2));
        quickListViewButton.setIcon(Icons.QUICKLIST_VIEW_16);
        quickListViewButton.setMnemonic(KeyEvent.VK_Q);
        quickListViewButton.addActionListener(this);
        quickListViewButton.setToolTipText("Open Tags Profile QuickList (Alt-Q)");
    }

	/**
	 * Handle button clicks
	 */
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            // OK collects the table into a fresh object; the caller's object is overwritten and
            // the dialog closed only when every row validates, otherwise the first error is shown
            // with its row selected.
            final VwTagsInfo tags = new VwTagsInfo();
            final String msg = findFirstError(tags);
            if (msg == null)
            {
                this.tagsInfo.copyFrom(tags);
                dispose();
                return;
            }
            Dialogs.ShowErrorDialog(this, msg);
        }
        else if (e.getSource() == cancelButton)
        {
            // Cancel reads and validates the rows like findFirstError, but asks at each invalid
            // row whether to go on instead of stopping at the first one.
            final VwTagsInfo curinfo = new VwTagsInfo();
            TableUtil.CompleteEdits(tagTable);
            for (int i = 0; i < curinfo.tags.length; ++i)
            {
                curinfo.tags[i].name = TableUtil.GetStringAt(tagTable, i, 1);
                curinfo.tags[i].value = TableUtil.GetStringAt(tagTable, i, 2);
                if (curinfo.tags[i].name == null)
                {
                    curinfo.tags[i].name = "";
                }
                if (curinfo.tags[i].value == null)
                {
                    curinfo.tags[i].value = "";
                }
                final String err = VwTagsInfo.ValidateTag(curinfo.tags[i]);
                if (err != null)
                {
                    tagTable.setRowSelectionInterval(i, i);
                    // Any answer other than the Boolean.TRUE instance, including null, leaves the
                    // dialog open.
                    if (Boolean.TRUE != Dialogs.ShowYesNo(this,
                            "There are errors, are you sure?", "Confirmation"))
                    {
                        return;
                    }
                }
            }
            // Closes at once when the table still equals the original; otherwise it closes only if
            // the user confirms discarding the changes.
            if (this.tagsInfo.equals(curinfo) ||
                    Boolean.TRUE == Dialogs.ThereAreChangesConfirmation(this))
            {
                dispose();
            }
        }
        else if (quickListAddButton == e.getSource())
        {
        	ClientLog.log("VWTED.addToQuickList");
            // Only a profile whose tags all validate is added, and the quick list is saved right
            // away.
            final VwTagsInfo tags = new VwTagsInfo();
        	String msg = findFirstError(tags);
        	if (msg != null)
        	{
        		Dialogs.ShowErrorDialog(this, msg);
        		return;
        	}
        	tagsQuickList.addItem(tags);
        	tagsQuickList.save();
        }
        else if (quickListViewButton == e.getSource())
        {
        	// Opens the shared quick-list model in a selectable list dialog, with this dialog as
        	// parent and owner.
        	final QuickListDialog.Options options = new QuickListDialog.Options();
        	options.parent = this;
        	options.owner = this;
        	options.model = tagsQuickList;
        	options.title = "VisionWorks TAGs List QuickList";
        	options.selectable = true;
        	final QuickListDialog.SelectHandler selectHandler = new QuickListDialog.SelectHandler()
			{
				public final boolean onSelect(int[] listIndex)
				{
					// A selection is applied only when exactly one item is chosen; its tags are
					// copied and written into all 20 rows, replacing the current table contents.
					if (listIndex != null && listIndex.length == 1)
					{
						ClientLog.log("VWTED.fromQuickList");
						final VwTagsInfo tags = new VwTagsInfo();
						tags.copyFrom(tagsQuickList.getItem(listIndex[0]));
						for (int i = 0; i < 20; ++i)
						{
							tagTable.setValueAt(String.valueOf(i + 1), i, 0);
							tagTable.setValueAt(tags.tags[i].name, i, 1);
							tagTable.setValueAt(tags.tags[i].value, i, 2);
						}
					}
					return false;
				}
			};
        	// The row count is compared before and after the list dialog, and the list is saved
        	// only when the count has changed.
        	int count = tagsQuickList.getRowCount();
			QuickListDialog.show(options, selectHandler);
			if (count != tagsQuickList.getRowCount())
			{
				tagsQuickList.save();
			}
        }
    }
    
    /**
     * Copies the table's values into the specified tags object and validates them
     * @param tags
     * stores table editor values
     * @return error message of the first invalid tag, or null if there are none
     */
    private String findFirstError(final VwTagsInfo tags)
    {
        // CompleteEdits runs first so that a cell still open in an editor is finished before the
        // cells are read.
        TableUtil.CompleteEdits(tagTable);
        for (int i = 0; i < tags.tags.length; ++i)
        {
            // Null cells become empty strings, so ValidateTag and any later copyFrom always see
            // non-null names and values.
            tags.tags[i].name = TableUtil.GetStringAt(tagTable, i, 1);
            tags.tags[i].value = TableUtil.GetStringAt(tagTable, i, 2);
            if (tags.tags[i].name == null)
            {
                tags.tags[i].name = "";
            }
            if (tags.tags[i].value == null)
            {
                tags.tags[i].value = "";
            }
            final String err = VwTagsInfo.ValidateTag(tags.tags[i]);
            if (err != null)
            {
                // Stops at the first invalid row and selects it; later rows are not copied, so
                // tags is complete only when null is returned.
                tagTable.setRowSelectionInterval(i, i);
                return err;
            }
        }
        return null;
    }


    /**
     * Name-column editor with three radio choices; updateDisplay loads a name into the controls
     * and getInfo reads the chosen name back.
     */
    final class TagEditor extends TableUtil.JPanelEditor<String> implements ActionListener
    {
		private final JComboBox<String> tagNameCombo = new JComboBox<String>(VwTagsInfo.DEFAULT_TAG_NAMES);
		private final JPanel noTagPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		private final JPanel builtInPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		private final JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 2));
		private final ButtonGroup radioGroup = new ButtonGroup();		
		private final JRadioButton emptyRadio = new JRadioButton("Empty/NoTag");
		private final JRadioButton builtInRadio = new JRadioButton("Built-in");
		private final JRadioButton customRadio = new JRadioButton("Custom");
		/**
		 * Draws grey "Custom TAG Name" hint text while the field is empty; with a height of 20 and
		 * a font height of 15 the baseline lands at 10 + 5 = 15.
		 */
		private final RegExTextField customNameField = new RegExTextField("[a-zA-Z0-9_]", 32)
		{
			@Override
			public final void paint(Graphics g)
			{
				super.paint(g);
				if(this.getText().length() == 0)
				{
					Color oldColor = g.getColor();
					g.setColor(Color.LIGHT_GRAY);
					g.drawString("Custom TAG Name", 5, this.getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2);
					g.setColor(oldColor);
				}
			}
		};
		/**
		 * Cached JOptionPane that hosts this panel; it is found lazily in actionPerformed and
		 * cleared in updateDisplay.
		 */
		private JOptionPane optionPane = null;
		         
		TagEditor()
		{
			this.setMinimumSize(new Dimension(430, 65));
	        this.setPreferredSize(new Dimension(460, 85));
			
			// With no layout manager, the three row panels are placed by hand at y = 0, 30 and 55,
			// each 25 pixels high and 450 wide.
			this.setLayout(null);
			customNameField.setToolTipText("Set a custom TAG name, 0-32 letters, numbers, _, must start with letter, e.g. MyTag1, MY_TAG_2");
			tagNameCombo.setToolTipText("Set a known TAG name, or select empty/no-tag, or custom");
			StyleUtil.Apply(tagNameCombo);
			StyleUtil.Apply(customNameField);
			emptyRadio.setPreferredSize(new java.awt.Dimension(100, 20));
			builtInRadio.setPreferredSize(new java.awt.Dimension(100, 20));
			customRadio.setPreferredSize(new java.awt.Dimension(100, 20));
			tagNameCombo.setPreferredSize(new java.awt.Dimension(250, 20));
			customNameField.setPreferredSize(new java.awt.Dimension(250, 20));
			// Choosing the "Custom" entry in the combo enables the custom field and also selects
			// the Custom radio.
			tagNameCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					customNameField.setEnabled(tagNameCombo.getSelectedItem() == "Custom");
					if (customNameField.isEnabled())
					{
						customRadio.setSelected(true);
					}
				}					
			});
			customRadio.addActionListener(this);
			noTagPanel.add(emptyRadio);
			noTagPanel.add(new JPanel());
			customPanel.add(customRadio);
			customPanel.add(customNameField);
			builtInPanel.add(builtInRadio);
			builtInPanel.add(tagNameCombo);
			noTagPanel.setBounds(0, 0, 450, 25);
			builtInPanel.setBounds(0, 30, 450, 25);
			customPanel.setBounds(0, 55, 450, 25);
			radioGroup.add(emptyRadio);
			radioGroup.add(builtInRadio);
			radioGroup.add(customRadio);
			StyleUtil.Apply(emptyRadio);
			StyleUtil.Apply(builtInRadio);
			StyleUtil.Apply(customRadio);
			emptyRadio.addActionListener(this);
			builtInRadio.addActionListener(this);
			customRadio.addActionListener(this);			
			emptyRadio.setHorizontalAlignment(SwingConstants.LEFT);
			builtInRadio.setHorizontalAlignment(SwingConstants.LEFT);
			customRadio.setHorizontalAlignment(SwingConstants.LEFT);
			this.add(noTagPanel);
			this.add(builtInPanel);
			this.add(customPanel);
		}

        /**
         * Always reports no error, so the panel itself never blocks a value; names are validated
         * by ValidateTag when OK or Cancel is pressed.
         */
        public final String validateDisplay()
        {
        	return null;
        }
        
    	public final void actionPerformed(ActionEvent e)
    	{
    		// A radio click only switches which input is enabled: the combo for Built-in, the text
    		// field for Custom, and neither for Empty.
    		if (e.getSource() instanceof JRadioButton)
    		{
    			tagNameCombo.setEnabled(builtInRadio.isSelected());
    			customNameField.setEnabled(customRadio.isSelected());
    			return;    			
    		}
    		Container parent = this.getParent();
    		// Any other event walks up the ancestors, starting above the direct parent, to find
    		// the enclosing JOptionPane; setting OK_OPTION on it closes that pane.
    		while (optionPane == null && parent != null)
    		{
    			parent = parent.getParent();
    			if (parent instanceof JOptionPane)
    			{
    				optionPane = (JOptionPane) parent;
    				break;
    			}
    		}
    		if (optionPane != null)
    		{
    			optionPane.setValue(JOptionPane.OK_OPTION);
    		}
    	}
		 
		/**
		 * Returns the custom text, "" for no tag, or otherwise the combo's selected item; this
		 * includes the case where no radio is selected.
		 */
		public final String getInfo()
		{
			if (customRadio.isSelected())
			{
				return customNameField.getText();
			}
			else if (emptyRadio.isSelected())
			{
				return "";
			}
			return tagNameCombo.getItemAt(tagNameCombo.getSelectedIndex());
		}
	
		public final void updateDisplay(String value)
		{						
			// The cached option pane is cleared on each load, because every edit can be hosted in
			// a different pane.
			optionPane = null;
			final String newName = value;
			customNameField.setValue("");
			// A null or empty name means no tag: the combo resets to index 0 and both inputs are
			// disabled.
			if(newName == null || newName.length() == 0)
			{
				// The new TAG name is A NOTAG
				tagNameCombo.setEnabled(false);
				tagNameCombo.setSelectedIndex(0);
				customNameField.setEnabled(false);
				emptyRadio.setSelected(true); // select the no-tag option
				return;
			}
			// An exact, case-sensitive match against a combo entry selects the built-in choice;
			// for example "MyTag1" matches nothing and falls through to the custom branch.
			for (int i = 0; i < tagNameCombo.getItemCount(); ++i)
			{
				if (tagNameCombo.getItemAt(i).equals(newName))
				{
					// The new TAG name is A BUILTIN
					tagNameCombo.setEnabled(true);
					tagNameCombo.setSelectedIndex(i);
					customNameField.setEnabled(false);
					builtInRadio.setSelected(true); // select the built-in option
					return;
				}
			}
			// A name that is not built in is shown in the enabled custom field with the Custom
			// radio selected.
			tagNameCombo.setEnabled(false);
			customNameField.setValue(newName);
			customNameField.setEnabled(true);
			customRadio.setSelected(true); // select the custom option
		}
    }    
}
