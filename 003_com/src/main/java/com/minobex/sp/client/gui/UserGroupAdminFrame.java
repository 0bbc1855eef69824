/*
 * Provides a Swing internal frame for managing user groups. On the left is a filterable group list
 * sorted by name; on the right are a name field and two sorted user lists, members and available,
 * and users move between them by buttons, double-click or drag and drop. Selecting one group
 * copies its UserGroupInfo from AppContext into storedInfo and editedInfo and fills the form. Edit
 * or New switches to a mode where cancelButton is enabled and editButton reads Save; a disabled
 * groupList marks adding rather than editing. Saving reads the form into editedInfo, validates it
 * and sends a UserGroupNotification on the shared ServerConnection, with operation 18 from
 * saveNewGroup, 19 from saveGroupChanges and 20 from the delete button, and the group list is then
 * rebuilt from AppContext. The static instance is set once construction succeeds, and the public
 * upsertGroup and removeGroup let other code change the group list while the frame is open.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ServerConnection;
import com.minobex.sp.client.framework.ServerResponse;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.comm.xml.system.BitFlags;
import com.minobex.sp.comm.xml.system.RequestBuilder;
import com.minobex.sp.comm.xml.system.Request;
import com.minobex.sp.comm.xml.system.UserGroupNotification;
import com.minobex.sp.comm.xml.system.UserGroupInfo;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The frame is its own action, key, list-selection and drag-and-drop listener, so each handler
 * below tells the widgets apart by comparing the event source.
 */
@SuppressWarnings("serial")
public final class UserGroupAdminFrame extends SSEJInternalFrame 
									   implements DragGestureListener, DragSourceListener, DropTargetListener,
									   			  ActionListener, KeyListener, ListSelectionListener
{
	/**
	 * Flavor offered by both drag sources and checked in drop. Its transfer data is the one
	 * TestDataFileRef at the source list's lowest selected index at the moment the drop reads it.
	 */
	static final DataFlavor userFlavor = new DataFlavor(com.minobex.sp.comm.xml.system.TestDataFileRef.class, "User-Idnamepair");
	
	/**
	 * Set only at the end of a constructor run that threw nothing, and cleared in dispose, so
	 * getInstance returns null while no working frame is open.
	 */
	public static UserGroupAdminFrame instance = null;
	private static ImageIcon userIcon = null;
	
	/**
	 * The group ref chosen by the last normal group selection. While editing or adding,
	 * valueChanged forces the group list back to this entry.
	 */
	private com.minobex.sp.comm.xml.system.TestDataFileRef selectedEntry = null;
	
    private final ServerConnection connection;
    
	/**
	 * editedInfo holds what the form shows or what was read from it. storedInfo holds the group as
	 * last loaded or saved. dispose compares the two to decide whether to ask about unsaved
	 * changes.
	 */
	private final UserGroupInfo editedInfo = new UserGroupInfo();
	private final UserGroupInfo storedInfo = new UserGroupInfo();
	
	/**
	 * canEdit comes from privilege 6 and gates New, Delete and moving users. canEditGroups comes
	 * from flag 10 or 11 and is needed in addition for the Edit button.
	 */
	private boolean canEdit = false;
	private boolean canEditGroups = false;

	/**
	 * Set by the snap-back branch of valueChanged and cleared only at the end of a normal
	 * selection pass. While it is set, a selection pointing at a different entry brings up a
	 * warning.
	 */
	private boolean ignoringSelection = false;
	
	/**
	 * The unfiltered group refs, rebuilt by reloadAll and changed by upsertGroup and removeGroup.
	 * groupListModel is only the filtered, sorted view that applyFilter builds from this list.
	 */
	final ArrayList<com.minobex.sp.comm.xml.system.TestDataFileRef> allGroups = new ArrayList<com.minobex.sp.comm.xml.system.TestDataFileRef>();
	
    /**
     * One drag source per user list, so dragGestureRecognized can tell which list started a
     * gesture by comparing the source.
     */
    private DragSource availableDragSource = new DragSource();
    private DragSource membersDragSource = new DragSource();
    private final DropTarget availableDropTarget;
    private final DropTarget membersDropTarget;

    private final JSplitPane splitPane = new JSplitPane();
    private final JPanel groupPanel = new JPanel();
    private final JPanel detailPanel = new JPanel();
    private Border detailBorder;
    private final JButton cancelButton = new JButton();
    private final JButton editButton = new JButton();
    private final JScrollPane groupListScroll = new JScrollPane();
    private final JPanel groupButtonPanel = new JPanel();
    private final JButton newButton = new JButton();
    private final JButton deleteButton = new JButton();
    /**
     * Each key release in this field re-runs applyFilter through keyReleased.
     */
    private final JTextField filterField = new JTextField()
    {
        @Override
        public final void paint(Graphics g)
        {
            // The hint is drawn after normal painting so the field background does not cover it.
            super.paint(g);
            // hint text while the field is empty
            if (getText().length() == 0)
            {
                Color color = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                // Vertically centres the hint text. For example, a height of 20 and a font height
                // of 15 put the baseline at 20 / 2 + (15 - 5) / 2 = 15.
                g.drawString("Filter by Name", 5, getHeight() / 2 + (g.getFontMetrics().getHeight() - 5) / 2);
                // Restores the caller's colour so later painting with this Graphics is unaffected.
                g.setColor(color);
            }
        }
    };
    private final JPanel bottomPanel = new JPanel();
    private final JButton helpButton = new JButton();
    private final JButton closeButton = new JButton();
    /**
     * One glue after Help and one after Close split the free width, so Close sits midway between
     * Help and the right edge.
     */
    private final Component helpGlue = Box.createHorizontalGlue();
    private final Component closeGlue = Box.createHorizontalGlue();
    /**
     * These hold the filtered groups, the current group's members and the users not in it.
     * loadAvailableUsers and populateForm place each user entry from AppContext in one of the two
     * user models, and every move takes it out of one and into the other.
     */
    private final DefaultListModel<com.minobex.sp.comm.xml.system.TestDataFileRef> groupListModel = new DefaultListModel<>();
    private final DefaultListModel<com.minobex.sp.comm.xml.system.TestDataFileRef> membersModel = new DefaultListModel<>();
    private final DefaultListModel<com.minobex.sp.comm.xml.system.TestDataFileRef> availableModel = new DefaultListModel<>();
    private final JPanel editButtonPanel = new JPanel();
    private JPanel listsPanel = new JPanel();
    private JPanel userListsPanel = new JPanel();
    private JScrollPane availableScroll = new JScrollPane();
    private JPanel membersPanel = new JPanel();
    private JScrollPane membersScroll = new JScrollPane();
    private JPanel moveButtonPanel = new JPanel();
    private final JList<com.minobex.sp.comm.xml.system.TestDataFileRef> groupList = new JList<>(groupListModel);
    protected final JList<com.minobex.sp.comm.xml.system.TestDataFileRef> availableList = new JList<>(availableModel);
    protected final JList<com.minobex.sp.comm.xml.system.TestDataFileRef> membersList = new JList<>(membersModel);
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    private Component buttonStrut = Box.createVerticalStrut(10);
    private Component bottomGlue = Box.createVerticalGlue();
    private Component topGlue = Box.createVerticalGlue();
    private JLabel membersLabel = new JLabel("Users in Group");
    private JLabel availableLabel = new JLabel("Available Users");
    private JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    private JLabel nameLabel = new JLabel("User Group Name:");
    /**
     * Name entry limited by the pattern given to RegExTextField. It is enabled only in edit and
     * add mode.
     */
    private RegExTextField nameField = new RegExTextField("[a-zA-Z0-9]", 20);
    private Component rightStrut = Box.createHorizontalStrut(10);
    private Component leftStrut = Box.createHorizontalStrut(10);
    private JPanel fillerPanel = new JPanel();
	
	/**
	 * Create the frame.
	 */
	UserGroupAdminFrame()
	{
		connection = ServerConnection.getInstance();
		// The drop targets are built before the try because these final fields must be assigned on
		// every path. Each one registers this frame as the listener for its list.
		availableDropTarget = new DropTarget(availableList, this);
        membersDropTarget = new DropTarget(membersList, this);
		
		try
		{
			// Cleared first, so a failed construction leaves getInstance returning null rather
			// than an earlier frame.
			instance = null;
			buildUI();
			
			// Privileges are read after buildUI but before reloadAll and the state methods, which
			// use canEdit to enable New and Delete.
			BitSet flags = AppContext.getPrivileges().getFlags();
			this.canEditGroups = (BitFlags.isSet(flags, 10) || BitFlags.isSet(flags, 11));
			this.canEdit = AppContext.getPrivileges().hasPrivilege(6);
			
			// The models are filled before the selection listeners are attached below, so filling
			// the group list does not run valueChanged.
			reloadAll();
			
			groupList.addListSelectionListener(this);	
			availableList.addListSelectionListener(this);
			membersList.addListSelectionListener(this);
			
			availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			membersList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// Replaces the single-selection mode set in buildUI, which lets the delete branch act
			// on several groups at once.
			groupList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			cancelButton.setEnabled(false);
			editButton.setEnabled(false);
			
			// Construction ends in idle state: loadAvailableUsers empties the form, and
			// showIdleState disables the detail controls until a group is selected.
			showViewState();
			loadAvailableUsers();
			showIdleState();

			instance = this;// Only set if no exception occurred
			
			setHelpTopic("help/mng/usergroups/usergroupover.htm", MainMenu.getInstance());
			setName("User Group Admin");
			setResizable(true);
			
			userIcon = loadIcon(userIcon, "/userroot_16x16.png");
			
            // A move gesture on either user list starts a drag through dragGestureRecognized.
            membersDragSource.createDefaultDragGestureRecognizer(membersList, 
                    DnDConstants.ACTION_MOVE, this);
            availableDragSource.createDefaultDragGestureRecognizer(availableList, 
                    DnDConstants.ACTION_MOVE, this);            
		} 
		catch (Exception e)
		{
			// A failure is only printed. The frame object still exists, but instance stays null.
			e.printStackTrace();
		}
	}

	/**
	 * Lays out the split pane, the detail form and the bottom bar, and registers listeners. It
	 * loads no data and must run before reloadAll fills the models.
	 */
	private void buildUI()
	{
		detailBorder = BorderFactory.createEmptyBorder(10, 5, 0, 0);
		detailPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		detailPanel.setLayout(new BorderLayout());
		detailPanel.setBorder(detailBorder);
		detailPanel.setMinimumSize(new Dimension(430, 305));
		detailPanel.setPreferredSize(new Dimension(430, 305));
		detailPanel.setToolTipText("");
		setClosable(true);
		BorderLayout contentLayout = new BorderLayout();
		contentLayout.setVgap(2);
		getContentPane().setLayout(contentLayout);
		getContentPane().add(splitPane);
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(groupPanel);
		splitPane.setRightComponent(detailPanel);
		// built but not applied to any panel
		FlowLayout buttonLayout = new FlowLayout();
		buttonLayout.setVgap(2);
		buttonLayout.setHgap(1);
		buttonLayout.setAlignment(FlowLayout.LEFT);
		editButton.setMnemonic('E');
		detailPanel.add(editButtonPanel, BorderLayout.SOUTH);
		FlowLayout editPanelLayout = new FlowLayout(FlowLayout.LEADING);
		editPanelLayout.setVgap(1);
		editPanelLayout.setHgap(1);
		editButtonPanel.setLayout(editPanelLayout);
		editButton.setEnabled(false);
		// The strut pushes Edit and Cancel 150 pixels to the right within the bottom row of the
		// detail panel.
		editButtonPanel.add(Box.createHorizontalStrut(150));
		editButtonPanel.add(editButton);
		editButton.setText("Edit");
		editButton.setIcon(Icons.EDIT_ICON_16);
		editButton.addActionListener(this);
		editButtonPanel.add(cancelButton);
		cancelButton.setText("Cancel");
		detailPanel.add(listsPanel, BorderLayout.CENTER);
		listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));
		listsPanel.add(userListsPanel);
		userListsPanel.setLayout(new BoxLayout(userListsPanel, BoxLayout.X_AXIS));
		userListsPanel.add(leftStrut);
		membersPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		userListsPanel.add(membersPanel);
		membersPanel.setPreferredSize(new Dimension(200, 200));
		membersPanel.setMaximumSize(new Dimension(250, 2000));
		membersPanel.setMinimumSize(new Dimension(100, 20));
		membersPanel.setLayout(new BorderLayout(0, 0));
		membersPanel.add(membersScroll, BorderLayout.CENTER);
		membersScroll.setColumnHeaderView(membersLabel);
		membersScroll.setViewportView(membersList);
		// The Add and Remove buttons sit in a vertical box between two glues, so they stay centred
		// in the column between the members list and the available list.
		moveButtonPanel.setPreferredSize(new Dimension(35, 10));
		membersPanel.add(moveButtonPanel, BorderLayout.EAST);
		moveButtonPanel.setLayout(new BoxLayout(moveButtonPanel, BoxLayout.Y_AXIS));
		moveButtonPanel.add(topGlue);
		addButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		addButton.setPreferredSize(new Dimension(95, 20));
		// Add points left and Remove points right because the members list sits to the left of the
		// available list.
		addButton.setIcon(Icons.LEFT_ICON_16);
		moveButtonPanel.add(addButton);
		addButton.addActionListener(this);
		addButton.setMargin(new Insets(2, 2, 2, 2));
		addButton.setToolTipText("Add selected users to the group (also double-click or drag and drop)");
		moveButtonPanel.add(buttonStrut);
		removeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		removeButton.setMargin(new Insets(2, 2, 2, 2));
		removeButton.setPreferredSize(new Dimension(95, 20));
		removeButton.setIcon(Icons.RIGHT_ICON_16);
		removeButton.setHorizontalTextPosition(SwingConstants.LEFT);
		moveButtonPanel.add(removeButton);
		removeButton.addActionListener(this);
		removeButton.setToolTipText("Remove selected users from the group (also double-click or drag and drop)");
		moveButtonPanel.add(bottomGlue);
		membersLabel.setFont(StyleUtil.BOLD_FONT);
		// double-click on a member moves it back to the available users
		membersList.addMouseListener(new MouseAdapter()
		{
			@Override
			public final void mousePressed(MouseEvent me)
			{
				// Acts only on a left double-click. availableList is enabled only in edit or add
				// mode with canEdit, so this guard keeps the members fixed in view mode and for
				// users without canEdit.
				if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1)
				{
					if (!availableList.isEnabled())
					{
						return;
					}
					// locationToIndex gives -1 on an empty list; a click below the last row maps
					// to the nearest row, so that row is moved.
					int index = membersList.locationToIndex(me.getPoint());
					if (index >= 0)
					{
						com.minobex.sp.comm.xml.system.TestDataFileRef entry = membersModel.remove(index);
						if (entry != null)
						{
							// Inserts before the first user whose lower-cased name is not smaller,
							// keeping the list sorted case-insensitively. For example, moving Bob
							// into [alice, carol] finds bob greater than alice and smaller than
							// carol, so it lands at index 1.
							for (int i = 0; i < availableModel.size(); ++i)
							{
								if (entry.getName().toLowerCase().compareTo(availableModel.get(i).getName().toLowerCase()) <= 0)
								{
									availableModel.add(i, entry);
									entry = null;
									break;
								}
							}
						}
						// entry is still set only when no larger name was found, so the user is
						// appended at the end.
						if (entry != null)
						{
							availableModel.addElement(entry);
						}
					}
				}
			}
		});
		availableScroll.setAlignmentX(Component.RIGHT_ALIGNMENT);
		availableScroll.setMinimumSize(new Dimension(100, 20));
		availableScroll.setPreferredSize(new Dimension(200, 2000));
		availableScroll.setMaximumSize(new Dimension(250, 2000));
		userListsPanel.add(availableScroll);
		availableScroll.setViewportView(availableList);
		availableLabel.setFont(StyleUtil.BOLD_FONT);
		availableScroll.setColumnHeaderView(availableLabel);
		userListsPanel.add(rightStrut);
		userListsPanel.add(fillerPanel);
		fillerPanel.setPreferredSize(new Dimension(10, 1000));
		fillerPanel.setMaximumSize(new Dimension(250, 1000));
		cancelButton.addActionListener(this);
		groupPanel.setLayout(new BorderLayout());
		groupPanel.add(groupListScroll);
		groupListScroll.setViewportView(groupList);
		groupList.setModel(groupListModel);
		// The constructor later overrides this with multiple selection.
		groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupPanel.add(groupButtonPanel, BorderLayout.SOUTH);
		FlowLayout groupButtonLayout = new FlowLayout();
		groupButtonLayout.setVgap(1);
		groupButtonLayout.setHgap(1);
		groupButtonPanel.setLayout(groupButtonLayout);
		groupButtonPanel.add(newButton);
		newButton.setIcon(Icons.NEW_ICON_16);
		newButton.addActionListener(this);
		groupButtonPanel.add(deleteButton);
		deleteButton.setIcon(Icons.REMOVE_ICON_16);
		deleteButton.addActionListener(this);
		deleteButton.setEnabled(false);
		groupPanel.add(filterField, BorderLayout.NORTH);
		filterField.setToolTipText("Filter SUTs by matching Name or IP Address or Type");
		filterField.addKeyListener(this);
		namePanel.add(nameLabel);
		namePanel.add(nameField);
		detailPanel.add(namePanel, BorderLayout.NORTH);
		StyleUtil.Apply(nameLabel);
		nameLabel.setFont(StyleUtil.BOLD_FONT);
		StyleUtil.Apply(nameField);
		nameLabel.setPreferredSize(new Dimension(130, 20));
		nameField.setPreferredSize(new Dimension(300, 20));
		setIconifiable(true);
		setMaximizable(true);
		setTitle("User Group Administration");
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setSize(new Dimension(949, 499));
		setMinimumSize(new Dimension(475, 360));
		setPreferredSize(new Dimension(655, 450));
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add(helpButton);
		helpButton.setText("Help");
		helpButton.setIcon(Icons.HELP_ICON_16);
		helpButton.addActionListener(this);
		bottomPanel.add(helpGlue);
		bottomPanel.add(closeButton);
		closeButton.setText("Close");
		closeButton.addActionListener(this);
		bottomPanel.add(closeGlue);
		newButton.setToolTipText("Add a user group to the system");
		deleteButton.setToolTipText("Delete user group(s) from the system");
		// double-click on an available user adds it to the group
		availableList.addMouseListener(new MouseAdapter()
		{
			@Override
			public final void mousePressed(MouseEvent me)
			{
				int index;
				// A left double-click on a row moves that one user into membersModel at its
				// case-insensitive sorted place, ahead of any equal name.
				if (me.getClickCount() == 2 && me.getButton() == MouseEvent.BUTTON1
						&& (index = availableList.locationToIndex(me.getPoint())) >= 0)
				{
					com.minobex.sp.comm.xml.system.TestDataFileRef entry = availableModel.remove(index);
					if (entry != null)
					{
						for (int i = 0; i < membersModel.size(); ++i)
						{
							if (entry.getName().toLowerCase().compareTo(membersModel.get(i).getName().toLowerCase()) <= 0)
							{
								membersModel.add(i, entry);
								entry = null;
								break;
							}
						}
					}
					if (entry != null)
					{
						membersModel.addElement(entry);
					}
				}
			}
		});
	}
	
	/**
	 * Returns null until a constructor has completed, and again after dispose.
	 */
	public static UserGroupAdminFrame getInstance()
	{
		return instance;
	}

	/**
	 * Single dispatcher for every button. Edit and Cancel mean different things per mode, which is
	 * read from whether cancelButton and groupList are enabled.
	 */
	public final void actionPerformed(ActionEvent e) 
    {
    	Object src = e.getSource();
    	
        if (closeButton == src)
        {
        	ClientLog.log("UGA.close");
        	// dispose may leave the frame open if the user cancels the unsaved-changes prompt or
        	// the save fails.
        	this.dispose();
        }
        
        else if (cancelButton == src)
        {
        	// Edit mode keeps groupList enabled with the group selected, while add mode disables
        	// it; this test tells the two apart.
        	if (groupList.isEnabled() && groupList.getSelectedIndex() != -1)
        	{
            	ClientLog.log("UGA.canceled edit");
            	// user has opted to cancel editing
				this.populateForm(storedInfo);
	        	showViewState();
        	}
        	else
        	{
            	ClientLog.log("UGA.canceled add");
            	// user has opted to cancel adding
            	loadAvailableUsers();
            	// Cancelling an add ends in idle: the form was just emptied and no group stays
            	// selected.
            	showIdleState();
            	groupList.clearSelection();
        	}
        }
        
        else if (filterField == src)
        {
            applyFilter();
        }

        else if (editButton == src)
        {
        	// cancelButton is enabled only in edit or add mode, so there Edit acts as Save.
        	// Otherwise this enters edit mode for the selected group.
        	if (cancelButton.isEnabled())
        	{
            	// user is saving
        		if (groupList.isEnabled())
        		{
	            	// edit existing item
        			saveGroupChanges();
        		}
        		else
        		{
	            	// adding a new item
        			saveNewGroup();
        		}
        	}
        	
        	else
        	{                       
	        	// user has opted to edit the group
	        	nameField.setEnabled(true);
				// Edit mode enables the form but leaves groupList enabled, which is how Cancel and
				// Save later recognise editing rather than adding.
				membersLabel.setEnabled(true);
				availableLabel.setEnabled(true);
				availableScroll.setEnabled(true);
				membersScroll.setEnabled(true);
				availableList.setEnabled(true);
				membersList.setEnabled(true);
				newButton.setEnabled(false);
				deleteButton.setEnabled(false);
	        	filterField.setEditable(false);
	        	editButton.setText("Save");
	        	editButton.setIcon(Icons.SAVE_ICON_16);
	        	cancelButton.setEnabled(true);
	        	editButton.setToolTipText("Save the user group's changes");
	        	cancelButton.setToolTipText("Cancel edit mode, discard changes");

	        	// Overrides the true set above: without canEdit the available list stays disabled,
	        	// and so does double-click removal from members, which checks that list.
	        	availableList.setEnabled(canEdit);
	        	// Add and Remove start enabled only if a row is already selected; valueChanged
	        	// keeps them in step after that.
	        	addButton.setEnabled(canEdit && availableList.getSelectedIndex() >= 0);
	        	removeButton.setEnabled(canEdit && membersList.getSelectedIndex() >= 0);
			    setTitle("User Group Administration - " + storedInfo.getName() + " <EDITING>");
        	}
        }
        
        else if (deleteButton == src)
        {
        	ClientLog.log("UGA.delete");
        	// More than one index arrives only because the constructor switched groupList to
        	// multiple selection.
        	int[] indices = groupList.getSelectedIndices();
		    if (indices != null && indices.length > 0)
		    {
		    	// Only an explicit TRUE proceeds; null or FALSE from the dialog changes nothing.
		    	Boolean yes = Dialogs.ShowYesNo("Delete these user groups(s) and all of their associated data. \nContinue?", "Delete User Group(s)");
		    	if (Boolean.TRUE.equals(yes))
		    	{
		        	// Each selected group is sent as its own request, starting from the last
		        	// selected index.
		        	for (int i = indices.length - 1; i >= 0; --i)
		        	{
		        		int idx = indices[i];
		        		com.minobex.sp.comm.xml.system.TestDataFileRef entry = groupList.getModel().getElementAt(idx);
		        		ClientLog.log("UGA.deleting " + entry.getId() + ":" + entry.getName());
		        		RequestBuilder rb = new RequestBuilder();
		        		// The notification carries only the group's id and name, and the request
		        		// uses operation 20.
		        		UserGroupNotification ugn = new UserGroupNotification();
		        		ugn.getInfo().setId(entry.getId());
		        		ugn.getInfo().setName(entry.getName());
		        		rb.addPayload(ugn.getPayload());
		        		rb.setOperation(20);
		        		ServerResponse resp = sendRequest(20, rb, 15000);
		        		// A null response means nothing came back, so the connection's last error
		        		// is shown instead.
		        		if (resp == null)
		        		{
		        			showError("Error sending delete user request to the server: " + connection.getLastError(), false, null);
		        			// Any failure returns at once, so groups not yet reached in the walk
		        			// are not sent.
		        			return;
		        		}
		        		// Only status 200 counts as success here, while saveNewGroup expects 201.
		        		if (resp.getStatus() != 200)
		        		{
		        			if (resp.getMessage() != null)
		        			{
		        				ClientLog.log("UGA.error: " + resp.getMessage());
		        				Dialogs.ShowErrorDialog(getParent(), resp.getMessage());
		        				return;
		        			}
		        			ClientLog.log("UGA.error: Unable to process request");
		        			Dialogs.ShowErrorDialog(getParent(), "Unable to Process Request");
			        		return;
		        		}

				    	// After each success the default button is cleared and the lists
				    	// refreshed. reloadAll rebuilds the groups from AppContext.userGroups, so
				    	// the group disappears once that list no longer holds it.
				    	getRootPane().setDefaultButton(null);
						showViewState();
			    		loadAvailableUsers();
			    		
			    		ClientLog.log("UGA.delete OK");
			    		this.reloadAll();
		        	}
		    	}
		    }
		    else
		    {
		    	showError("A user group is not selected", false, groupList);
		    }
        }
        
        else if (newButton == src)
        {
        	ClientLog.log("UGA.add");
            // Starts from the current group's id and name and the users now in membersModel, so a
            // new group begins with the current members.
            UserGroupInfo info = new UserGroupInfo();
        	info.setId(storedInfo.getId());
        	info.setName(storedInfo.getName());
        	info.getUsers().clear();
        	for (int i = 0; i < membersModel.size(); ++i)
        	{
        		info.getUsers().add(membersModel.get(i).getId());
        	}
    		// set the edit form to the common info;
        	if (groupList.getSelectedIndex() >= 0)
        	{
        		// With a selection the dialog starts with the stored name, for example "sales"
        		// when sales is selected. With no selection it starts empty.
        		info.setName(storedInfo.getName());
        	}
        	else
        	{
        		info.setName("");
        	}
        	
        	// Clearing the selection runs valueChanged, whose no-selection branch empties
        	// membersModel through loadAvailableUsers. This is why the member ids were copied into
        	// info first.
        	groupList.clearSelection();
        	
            JPanel panel = new JPanel();
            // Null layout, so the label and field are placed by the explicit bounds below.
            panel.setLayout(null);
            
            RegExTextField namef = new RegExTextField("[a-zA-Z0-9]", 20);
            StyleUtil.Apply(namef);
            namef.setText(info.getName());
            
            JLabel namel = new JLabel("User Group Name");
            StyleUtil.Apply(namel);

            namel.setBounds(5, 0, 185, 20);
            namef.setBounds(5,  20, 185, 20);
            panel.add(namel);
            panel.add(namef);
            panel.setPreferredSize(new Dimension(150, 60));
            
            // Queued with invokeLater rather than run now, so it runs later on the event thread,
            // after this handler has opened the dialog.
            SwingUtilities.invokeLater(new NewUserGroupNameFocuser(this, namef));

            // The validator gets the field and this frame; only a TRUE result starts add mode.
            Boolean ok = Dialogs.ShowOkCancelInput(this, panel, "Add New User Group",
                    new NewUserGroupNameValidator(this, namef));            
	    	
			if (ok != null && ok.booleanValue() == true)
			{
				// Id 0 is set for the group being created before it is sent.
				info.setId(0);
				info.setName(namef.getText());
				// save entered information to the editedInfo
				editedInfo.copyFrom(info);
				// populateForm puts the carried-over member ids back into membersModel and sets
				// the name field.
				populateForm(info);
				nameField.setEnabled(true);
				membersLabel.setEnabled(true);
				availableLabel.setEnabled(true);
				availableScroll.setEnabled(true);
				membersScroll.setEnabled(true);
				availableList.setEnabled(true);
				membersList.setEnabled(true);
				newButton.setEnabled(false);
				deleteButton.setEnabled(false);
	        	filterField.setEditable(false);
	        	editButton.setText("Save");
	        	editButton.setIcon(Icons.SAVE_ICON_16);
	        	// Save is enabled only with canEdit. saveNewGroup also requires a disabled
	        	// groupList, which is set below.
	        	editButton.setEnabled(canEdit);
	        	cancelButton.setEnabled(true);
	        	editButton.setToolTipText("Save the new user group");
	        	cancelButton.setToolTipText("Cancel add mode, discard new user group");
	        	groupList.setEnabled(false);
	        	addButton.setEnabled(canEdit && availableList.getSelectedIndex() >= 0);
	        	removeButton.setEnabled(canEdit && membersList.getSelectedIndex() >= 0);
	        	// While adding, storedInfo keeps the earlier group's id and users but loses its
	        	// name.
	        	storedInfo.setName("");
			    setTitle("User Group Administration - " + editedInfo.getName() + " <ADDING>");
			}
			else
			{
				ClientLog.log("UGA.canceled");
			}
        }
        
        else if (addButton == src)
        {
        	addSelectedUsers();
        }
        
        else if (removeButton == src)
        {
        	removeSelectedUsers();
        }
        
        else if (helpButton == src)
        {
        	ClientLog.log("UGA.Help");
        	try
        	{
        		// Runs the root pane's openHelp action. A missing action or any failure inside it
        		// is caught and only logged.
        		getRootPane().getActionMap().get("openHelp").actionPerformed(e);
        	}
        	catch (Exception ex)
        	{
        		ClientLog.log("UGA.Help failed to load: " + ex);
        	}
        }
        
        else if (src instanceof JRadioButton)
        {
        	if (this.storedInfo.equals(editedInfo)) {}
       }
    }

	/**
	 * Checks for unsaved edits before closing. The form is read into editedInfo, and the user is
	 * prompted only in edit or add mode when it differs from storedInfo. Cancel keeps the frame
	 * open, Yes saves and stays open if the save fails, and No closes without saving.
	 */
	@Override
	public final void dispose() 
	{
		// check with the user for un-submitted changes
		this.readFormInto(editedInfo);
		boolean canExit = true;
		
		if (cancelButton.isEnabled() && editedInfo.equals(storedInfo) == false)
		{
			Boolean answer = Dialogs.ShowYesNoCancel(this, "You have unsaved changes, would you like to save before exiting?", "Unsaved Changes");
			if (answer == null)
			{
				canExit = false;
			}
			else if (answer == Boolean.TRUE)
			{
				// save what we can
				if (groupList.isEnabled())
				{
					canExit = saveGroupChanges();
				}
				else
				{
					canExit = saveNewGroup();
				}
			}
		}
		
		if (canExit)
		{
			setVisible(false);
			setVisible(false);
			// Clearing instance makes getInstance report that no frame is open.
			UserGroupAdminFrame.instance = null;
			super.dispose();
		}
	}
	
    /**
     * View state for one selected group. Members are shown read-only, the available list is
     * greyed, and New, Delete and Edit are enabled from the privileges and the current selection.
     */
    private void showViewState()
    {
    	// leaving edit mode
		nameField.setEnabled(false);
		membersLabel.setEnabled(true);
		availableLabel.setEnabled(false);
		availableScroll.setEnabled(false);
		membersScroll.setEnabled(true);
		availableList.setEnabled(false);
		membersList.setEnabled(true);
    	
		// New needs canEdit and fewer than 32 entries in groupListModel; for example, 31 listed
		// groups still allow one more.
		newButton.setEnabled(canEdit && groupListModel.size() < 32);
		deleteButton.setEnabled(canEdit && groupList.getSelectedIndex() >= 0);
		// Edit follows the Delete state just computed, so it needs canEdit, a selected group and
		// canEditGroups.
		editButton.setEnabled(deleteButton.isEnabled() && canEditGroups);
    	filterField.setEditable(true);
    	editButton.setText("Edit");
    	editButton.setIcon(Icons.EDIT_ICON_16);
    	cancelButton.setEnabled(false);
    	editButton.setToolTipText("Edit the user group");
    	cancelButton.setToolTipText("Cancel edit mode");
    	            				
    	addButton.setEnabled(false);
    	removeButton.setEnabled(false);
    	// Re-enabled here because add mode disables groupList.
    	groupList.setEnabled(true);
        setTitle("User Group Administration - " + storedInfo.getName() + " <VIEWING>");
    }
    
    /**
     * Uses the same button rules as showViewState but disables every detail control and sets a
     * plain title. It is used when no single group is selected.
     */
    private void showIdleState()
    {
    	// leaving edit mode
		nameField.setEnabled(false);
		membersLabel.setEnabled(false);
		availableLabel.setEnabled(false);
		availableScroll.setEnabled(false);
		membersScroll.setEnabled(false);
		availableList.setEnabled(false);
		membersList.setEnabled(false);
    	
		newButton.setEnabled(canEdit && groupListModel.size() < 32);
		deleteButton.setEnabled(canEdit && groupList.getSelectedIndex() >= 0);
		editButton.setEnabled(deleteButton.isEnabled() && canEditGroups);
    	filterField.setEditable(true);
    	editButton.setText("Edit");
    	editButton.setIcon(Icons.EDIT_ICON_16);
    	cancelButton.setEnabled(false);
    	editButton.setToolTipText("Edit the user group");
    	cancelButton.setToolTipText("Cancel edit mode");
    	            				
    	addButton.setEnabled(false);
    	removeButton.setEnabled(false);
    	groupList.setEnabled(true);
        setTitle("User Group Administration");
    }
    
    /**
     * Empties the form and puts every user from AppContext into availableModel in case-insensitive
     * name order, leaving membersModel empty. Several paths call it just to clear the detail side.
     */
    @SuppressWarnings("unchecked")
    private void loadAvailableUsers()
    {
        this.setTitle("User Group Administration");
		membersLabel.setText("Users in Group");
    	membersModel.clear();
        availableModel.clear();
        nameField.setText("");
        
        for (com.minobex.sp.comm.xml.system.TestDataFileRef entry : AppContext.getUserList().getEntries())
        {
            int i = 0;
            // Each name is lower-cased once and inserted before the first listed name it does not
            // exceed. Equal names therefore end in reverse order: two users named Ann appear in
            // the opposite order to getEntries.
            String name = entry.getName().toLowerCase();
            
            if (entry != null)
            {
                while (i < availableModel.size())
                {
                    if (name.compareTo(availableModel.get(i).getName().toLowerCase()) <= 0) // <= 0 if name is "less than" Idname
                    {
                        availableModel.add(i, entry);
                        entry = null;
                        break;
                    }
                    ++i;
                }
                
                // No larger name was found, so the user is appended.
                if (entry != null)
                {
                	availableModel.addElement(entry);
                }
            }
        }
    }

	/**
	 * Returns the index of the first listed group whose toString equals groupName ignoring case,
	 * skipping refs with an empty toString. A null name or no match gives -1.
	 */
	private int indexOfGroup(String groupName)
	{
		if (groupName == null) return -1;
		int size = groupListModel.size();
		com.minobex.sp.comm.xml.system.TestDataFileRef itm =  null;
		for (int i=0; i<size; ++i)
		{
			itm = groupListModel.get(i);
			String curItm = itm.toString();
			if (curItm.length() > 0 && groupName.equalsIgnoreCase(itm.toString()))
			{
				return i;
			}
		}
		return -1;
	}
    
    /**
     * Creates the group being added. It requires add mode, seen as a disabled groupList with no
     * selection, and returns true only when the server answers 201; the list is then reloaded and
     * the new group selected by name if it is listed.
     */
    private boolean saveNewGroup()
    {
    	if (groupList.isEnabled() || groupList.getSelectedIndex() >= 0)
    	{
    		ClientLog.log("UGA.saveNewUserGroup invalid state");
    		return false;
    	}

    	ClientLog.log("UGA.saveNewUserGroup " + nameField.getText());
		
    	// validateInput checks the raw name field and the member count before the form is copied;
    	// editedInfo.validate then runs its own check.
    	if (validateInput() == false) return false;
    	
    	readFormInto(editedInfo);
		String name = editedInfo.getName();
		ClientLog.log(String.format("UGA.Add " + "Name:%s Users%s", name, editedInfo.getUsersCsv()));
    	
		String err = editedInfo.validate();
		if (err != null)
		{
        	showError(err, false, nameField);
    	    return false;
		}
		
    	RequestBuilder rb = new RequestBuilder();
    	UserGroupNotification ugn = new UserGroupNotification();
    	ugn.setInfo(editedInfo);
    	rb.addPayload(ugn.getPayload());
    	rb.setOperation(18);
    	// Sent straight through connection.send with operation 18 and 15000 as the wait, not
    	// through sendRequest.
    	ServerResponse resp = connection.send(0, 18, null, rb.encode(true), 15000L);
    	
    	if (resp == null)
    	{
    		Dialogs.ShowErrorDialog(this, "Error sending create account request to the server: " + connection.getLastError());
    		return false;
    	}
    	
    	// Creation counts only with status 201. Any other status shows the server's message and
    	// stays in add mode.
    	if (resp.getStatus() != 201)
    	{
    		Dialogs.ShowErrorDialog(this, resp.getMessage());
    		return false;
    	}

    	this.showViewState();
    	// The filter is cleared so the rebuilt list cannot hide the new group.
    	this.filterField.setText("");
    	this.reloadAll();
    	
		// Looked up by name because editedInfo still holds id 0. If AppContext.userGroups does not
		// yet hold the group, the selection is cleared.
		int idx = indexOfGroup(name);
		
		if (idx >= 0)
		{
			groupList.setSelectedIndex(idx);
		}
		else
		{
			groupList.clearSelection();
		}
		
    	return true;
    }

    /**
     * Sends the edits for the selected group. It requires exactly one selected group whose id
     * matches editedInfo's, and returns true only on status 200; storedInfo then takes the saved
     * values and view state returns.
     */
    private boolean saveGroupChanges()
    {
    	com.minobex.sp.comm.xml.system.TestDataFileRef item = groupList.getSelectedValue();
    	
    	if (item == null || groupList.getSelectedIndices().length > 1)
    	{
    		// Passing true makes showError also reset the user lists through loadAvailableUsers.
    		showError("UGA.saveUserGroup invalid state", true, null);
    	    return false;
    	}

    	// Rejects a form that was loaded for a different group than the one now selected.
    	if (item.getId() != editedInfo.getId())
    	{
    		showError("UGA.saveUserGroup invalid state", true, null);
    	    return false;
    	}
    	ClientLog.log("UGA.saveUserGroup " + nameField.getText());
		
    	if (validateInput() == false) return false;
    	
    	readFormInto(editedInfo);
    	
		ClientLog.log(String.format("UGA.saveUserGroup " + "Id:%d Name:%s Users%s", item.getId(), editedInfo.getName(), editedInfo.getUsersCsv()));
    	
		String err = editedInfo.validate();
		if (err != null)
		{
        	showError(err, false, nameField);
    	    return false;
		}
		
    	RequestBuilder rb = new RequestBuilder();
    	UserGroupNotification ugn = new UserGroupNotification();
    	ugn.setInfo(editedInfo);
    	rb.addPayload(ugn.getPayload());
    	rb.setOperation(19);
    	// Goes through sendRequest with operation 19.
    	ServerResponse resp = sendRequest(19, rb, 15000);
    	if (resp == null)
    	{
    		Dialogs.ShowErrorDialog(this, "Error sending modify account request: " + connection.getLastError());
    		return false;
    	}
    	if (resp.getStatus() != 200)
    	{
    		Dialogs.ShowErrorDialog(this, resp.getMessage());
    		return false;
    	}

    	// storedInfo now matches the saved form, so a later dispose finds no unsaved changes.
    	this.storedInfo.copyFrom(editedInfo);
    	// showViewState below sets the Edit button's state again after the confirmation dialog.
    	editButton.setEnabled(false);
		Dialogs.ShowInfoDialog(this, "User \"" + editedInfo.getName() + "\" successfully modified.", "Confirmation");
		ClientLog.log("UGA.save OK");
		
    	populateForm(editedInfo);
    	showViewState();
    	return true;
    }
    
    /**
     * Rebuilds groupListModel from allGroups, keeping groups whose lower-cased name contains the
     * lower-cased filter text and inserting each in case-insensitive order. For example, the
     * filter "ad" keeps Admins and Leads. The group selected before is reselected if it is still
     * listed.
     */
    private void applyFilter()
    {
    	int count = allGroups.size();
    	String filter = filterField.getText().toLowerCase();
    	// Captured before clear, which drops the selection along with the rows.
    	com.minobex.sp.comm.xml.system.TestDataFileRef selected = groupList.getSelectedValue();
    	groupListModel.clear();
    	for (int i=0; i<count; ++i)
    	{
    		com.minobex.sp.comm.xml.system.TestDataFileRef tdf = allGroups.get(i);
    		String str = tdf.getName().toLowerCase();
    		if (filter == null || filter.length() == 0 || str.toLowerCase().contains(filter))
    		{
                int k = 0;
                
                while (k < groupListModel.size())
                {
                    if (str.compareTo(groupListModel.get(k).getName().toLowerCase()) <= 0)
                    {
                        groupListModel.add(k, tdf);
                        tdf = null;
                        break;
                    }
                    ++k;
                }
                
                if (tdf != null)
                {
                	groupListModel.addElement(tdf);
                }
        	}
    	}
    	
    	// setSelectedValue matches with equals and scrolls to the row. If the group was filtered
    	// out, nothing is selected.
    	if (selected != null)
    	{
    		groupList.setSelectedValue(selected, true);
    	}
    }
            
    /**
     * Moves every selected available user into membersModel at its sorted place. Indices run from
     * last to first so each removal leaves the lower indices still valid: for [1, 3] row 3 goes
     * first, whereas removing row 1 first would shift the old row 3 to index 2.
     */
    private void addSelectedUsers()
    {
    	int[] indices = availableList.getSelectedIndices();
    	
        if (indices.length > 0)
        {
        	for (int i = indices.length - 1; i >= 0; --i)
        	{
        		int index = indices[i];
        	    com.minobex.sp.comm.xml.system.TestDataFileRef entry = availableModel.remove(index);
                
                if (entry != null)
                {
                    int k = 0;
                    String name = entry.getName().toLowerCase();
                    
                    while (k < membersModel.size())
                    {
                        if (name.compareTo(membersModel.get(k).getName().toLowerCase()) <= 0)
                        {
                            membersModel.add(k, entry);
                            entry = null;
                            break;
                        }
                        ++k;
                    }
                }
                
                if (entry != null)
                {
                	membersModel.addElement(entry);
                }
        	}
        }
    }
    
    /**
     * Does the reverse of addSelectedUsers, moving selected members back into availableModel in
     * the same descending order and with the same sorted placement.
     */
    private void removeSelectedUsers()
    {
    	int[] indices = membersList.getSelectedIndices();
    	
        if (indices.length > 0)
        {
        	for (int i = indices.length - 1; i >= 0; --i)
        	{
        		int index = indices[i];
        	    com.minobex.sp.comm.xml.system.TestDataFileRef entry = membersModel.remove(index);
                
                if (entry != null)
                {
                    int k = 0;
                    String name = entry.getName().toLowerCase();
                    
                    while (k < availableModel.size())
                    {
                        if (name.compareTo(availableModel.get(k).getName().toLowerCase()) <= 0) // <= 0 if name is "less than" Idname
                        {
                            availableModel.add(k, entry);
                            entry = null;
                            break;
                        }
                        ++k;
                    }
                }
                
                if (entry != null)
                {
                	availableModel.addElement(entry);
                }
        	}
        }
    }
    
    /**
     * Fails when Strings.ValidateUserName returns a non-empty message for the name field, or when
     * membersModel is empty. Each failure is shown and returns false; a null or empty message
     * counts as valid.
     */
    private boolean validateInput()
    {
    	String err = null;
    	
    	if ((err = Strings.ValidateUserName(this.nameField.getText())) != null && err.length() > 0)
    	{
        	showError(err, false, null);
    	    return false;
    	}

    	if (membersModel.size() == 0)
    	{
    		err = "Invalid User Group, at least one user is required";
        	showError(err, false, null);
    	    return false;
    	}
    	
    	return true;
    }
    
	/**
	 * Replaces info's user ids with the ids in membersModel, in display order, and takes the name
	 * from nameField. Other fields of info, such as its id, are left unchanged.
	 */
	private void readFormInto(UserGroupInfo info)
	{
    	info.getUsers().clear();
    	
    	for (int i = 0; i < membersModel.size(); ++i)
    	{
    		com.minobex.sp.comm.xml.system.TestDataFileRef entry = membersModel.get(i);
    		info.getUsers().add(entry.getId());
    	}
		
		info.setName(nameField.getText());
	}
	
    /**
     * Splits the AppContext user list by info's user ids: matches go to membersModel and the rest
     * to availableModel, both in case-insensitive name order. The name field is set last.
     */
    @SuppressWarnings("unchecked")
    private void populateForm(UserGroupInfo info)
    {
        membersModel.removeAllElements();
        availableModel.removeAllElements();
		
        ArrayList<com.minobex.sp.comm.xml.system.TestDataFileRef> allItems = AppContext.getUserList().getEntries();
        // A working copy of the ids. Each match is removed so an id is used only once, and ids
        // with no matching user are simply left over.
        ArrayList<Integer> itmsToRemove = new ArrayList<Integer>(info.getUsers());
        
        for (com.minobex.sp.comm.xml.system.TestDataFileRef entry : allItems)
        {
            int i = 0;
            String name = entry.getName().toLowerCase();
            
            for (i = 0; i < itmsToRemove.size(); ++i)
            {
            	if (entry != null && entry.getId() == itmsToRemove.get(i))
            	{
                    itmsToRemove.remove(i);
            		
                    // add this entry to the members model
                    int k = 0;
                    while (k < membersModel.size())
                    {
                        if (name.compareTo(membersModel.get(k).getName().toLowerCase()) <= 0) // <= 0 if name is "less than" Idname
                        {
                        	membersModel.add(k, entry);
                            entry = null;
                            break;
                        }
                        ++k;
                    }
                    
                    // Appended when no larger name exists. entry is set to null on both paths so
                    // the same user is not also placed in availableModel.
                    if (entry != null)
                    {
                    	membersModel.addElement(entry);
                    	entry = null;
                    	break;
                    }
            	}
            }
            
            if (entry != null)
            {
                // if entry is not null at this point, then it is an available user
                int k = 0;
                while (k < availableModel.size()) 
                {
                    if (name.compareTo(availableModel.get(k).getName().toLowerCase()) <= 0) // <= 0 if name is "less than" Idname
                    {
                        availableModel.add(k, entry);
                        entry = null;
                        break;
                    }
                    ++k;
                }
                
                if (entry != null)
                {
                	availableModel.addElement(entry);
                }            	
            }
        }
        
        nameField.setText(info.getName());
    }
    
    /**
     * Encodes the request and passes it to the shared connection with the given opcode and a 15000
     * ms limit. Callers treat a null result as a failed send.
     */
    private ServerResponse sendRequest(int opcode, Request req, int millis)
    {
    	return connection.send(0, opcode, null, req.encode(true), 15000L);
    }

    /**
     * Resets the user lists and the form, copies the id and name of each group in
     * AppContext.userGroups into allGroups, and rebuilds the visible list through applyFilter.
     */
    private void reloadAll()
    {
    	this.loadAvailableUsers();
        allGroups.clear();
        for(UserGroupInfo info : AppContext.userGroups)
        {
        	allGroups.add(new com.minobex.sp.comm.xml.system.TestDataFileRef(info.getId(), info.getName()));
        }
        applyFilter();
    }
    
    /**
     * Logs and shows err. When reloadFromServer is true it also runs loadAvailableUsers, emptying
     * the form. A text field passed in gets focus with its whole text selected so it can be
     * retyped.
     */
    private void showError(String err, boolean reloadFromServer, JComponent errField)
    {
		ClientLog.log("UGA.error " + err);
    	Dialogs.ShowErrorDialog(this, err);
    	
    	if (reloadFromServer)
    	{
    		loadAvailableUsers();
    	}

    	if (errField != null)
    	{
    		if (errField instanceof JTextField)
    		{
    			errField.requestFocus();
    			((JTextField)errField).select(0, ((JTextField)errField).getText().length());
    		}
    		else if (errField instanceof JComboBox)
    		{
    			((JComboBox<?>)errField).getEditor().selectAll();
    		}
    	}
    }

    /**
     * Renames the group with a matching id in allGroups, or appends a new entry. The
     * visible list is then re-filtered and repainted.
     */
    public final void upsertGroup(UserGroupInfo ugi)
    {
        // Matches by id only, so a renamed group keeps its slot in allGroups while applyFilter
        // re-sorts the visible list.
        for (int i = 0; i < allGroups.size(); ++i)
        {
        	if (allGroups.get(i).getId() == ugi.getId())
            {
        		allGroups.get(i).setName(ugi.getName());
            	applyFilter();
            	groupList.repaint();
            	return;
            }
        }

    	// With no id match the group is appended to allGroups; its place in the view comes from
    	// the sorted insert in applyFilter.
    	allGroups.add(new com.minobex.sp.comm.xml.system.TestDataFileRef(ugi.getId(), ugi.getName()));
    	applyFilter();
    	groupList.repaint();
    }
    
    /**
     * Removes the group with the matching id from allGroups and the visible list. If it was
     * selected, the detail form is cleared first.
     */
    public final void removeGroup(UserGroupInfo ugi)
    {
        // allGroups is cleaned first so a later applyFilter cannot bring the group back.
        allGroups.removeIf(group -> group.getId() == ugi.getId());
        for (int i = 0; i < groupListModel.size(); ++i)
        {
            if (groupListModel.get(i).getId() == ugi.getId())
            {
                // Deleted
                if (groupList.getSelectedIndex() == i)
                {
                 	// it's selected, so clear everything
                	loadAvailableUsers();
                	showIdleState();
                	groupList.clearSelection();
                }
            	// Only the first row with this id is removed, then the method returns.
            	groupListModel.remove(i);
            	groupList.repaint();
            	return;
            }
        }
    }

	/**
	 * Handles selection in all three lists. For the user lists it only enables Add or Remove,
	 * which needs canEdit, a selected row and editButton reading Save, that is, edit or add mode.
	 * For the group list it either pins the selection while editing, loads the single selected
	 * group, or returns to idle when several or no groups are selected.
	 */
	public final void valueChanged(ListSelectionEvent e)
    {
    	// Skips intermediate events during a drag-select, so the form loads once per finished
    	// change.
    	if (e.getValueIsAdjusting()) return;    	
    	if (e.getSource() == availableList)
    	{
    		addButton.setEnabled(canEdit && availableList.getSelectedIndex() >= 0 && editButton.getText().startsWith("S"));
    		return;
    	}
    	else if (e.getSource() == membersList)
    	{
    		removeButton.setEnabled(canEdit && membersList.getSelectedIndex() >= 0 && editButton.getText().startsWith("S"));
        	return;
    	}
    	
    	filterField.validate();
    	
    	// In edit or add mode the group selection is pinned: it is set back to selectedEntry's
    	// row, and the method returns before the flag reset at its end.
    	if (cancelButton.isEnabled())
    	{
    		int idx = groupList.getSelectedIndex();
    		
    		// The warning appears only when ignoringSelection is already set from an earlier pass
    		// through this branch and the index points at another entry.
    		if (ignoringSelection && idx >= 0 && selectedEntry != groupListModel.get(idx))
    		{
            	Dialogs.ShowWarningDialog(detailPanel, "Finish editing the current user before switching");
    		}
    		ignoringSelection = true;
    		idx = groupListModel.indexOf(selectedEntry);
	    	groupList.setSelectedIndex(idx);
    		return;
    	}
    	
    	int[] indices = groupList.getSelectedIndices();
    	int index = groupList.getSelectedIndex();
    	if (indices.length == 1 && index != -1)
		{
            com.minobex.sp.comm.xml.system.TestDataFileRef ir = groupList.getSelectedValue();
            String str = null;
            // Groups with an empty name are not loaded. A name that fails ValidateUserName shows
            // an error and the form keeps its previous content.
            if (ir != null && groupList.getSelectedIndices().length <= 1 && (str = ir.getName()).length() != 0)
            {
            	String err = Strings.ValidateUserName(str);
            	if (err != null && err.length() > 0)
            	{
    				Dialogs.ShowErrorDialog(this, err);
            	}
            	else
            	{
	                // change the text box contents 
	                UserGroupInfo info = AppContext.getUserGroup(ir.getId());
	                
	                // The group is read from AppContext by id; if none is found, the form is left
	                // as it was.
	                if (info != null)
	                {
	                	// Both copies start out equal, so dispose sees no unsaved changes until
	                	// the form is edited.
	                	storedInfo.copyFrom(info);
	                	editedInfo.copyFrom(storedInfo);
	                	this.populateForm(editedInfo);
	                	this.showViewState();
	                }
            	}
            }
            
            this.selectedEntry = groupListModel.get(index);
            // Runs after showViewState and overrides its result: here Edit and Delete both need
            // canEdit and canEditGroups.
            editButton.setEnabled(canEdit && canEditGroups);
            deleteButton.setEnabled(editButton.isEnabled());      
		}
    	else if (indices.length > 1)
    	{
            // With several groups selected the form is emptied and only Delete may be enabled.
            loadAvailableUsers();
            showIdleState();
			editButton.setEnabled(false);
            deleteButton.setEnabled(canEdit && canEditGroups);
            
    	}
    	else if (index == -1)
    	{
            // With no selection the form is emptied and both Edit and Delete are turned off.
            loadAvailableUsers();
            showIdleState();
        	editButton.setEnabled(false);
            deleteButton.setEnabled(false);
    	}
    	// Reached only outside edit and add mode, since the pinning branch returns before this
    	// point.
    	ignoringSelection = false;
    }

	public final void keyPressed(KeyEvent e){}

	/**
	 * Each key release in the filter field re-runs applyFilter, so the list follows every typed or
	 * deleted character.
	 */
	public final void keyReleased(KeyEvent e)
	{
		applyFilter();
	}

	public final void keyTyped(KeyEvent e){}

	/**
	 * The drag-source and drop-target feedback callbacks are empty; only drop and
	 * dragGestureRecognized do any work.
	 */
	public final void dragEnter(DragSourceDragEvent e) {}

	public final void dragOver(DragSourceDragEvent e) {}

	public final void dropActionChanged(DragSourceDragEvent e) {}

	public final void dragExit(DragSourceEvent e) {}

	public final void dragDropEnd(DragSourceDropEvent e) {}

    public final void dragEnter(DropTargetDragEvent e) {}

    public final void dragOver(DropTargetDragEvent e) {}

    public final void dropActionChanged(DropTargetDragEvent e) {}

    public final void dragExit(DropTargetEvent e){}

	/**
	 * Moves one user between the lists, with the event source deciding the direction. A drop on
	 * the available list takes the ref out of membersModel, and a drop on the members list takes
	 * it out of availableModel; both insert at the sorted place. A ref not found in the other
	 * model, as when dropping on the list it came from, changes nothing.
	 */
	public final void drop(DropTargetDropEvent e)
	{
		try
		{
        if (e.getSource() == availableDropTarget)
        {
            e.getLocation();
            Transferable tr = e.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            
            for (DataFlavor flavor : flavors)
            {
                try
                {
                    if (flavor.equals(userFlavor))
                    {                       
                        com.minobex.sp.comm.xml.system.TestDataFileRef itmToMove = (com.minobex.sp.comm.xml.system.TestDataFileRef) tr.getTransferData(userFlavor);
                        
                        // indexOf compares with equals, so the transferred ref must equal one held
                        // in membersModel.
                        int idx = membersModel.indexOf(itmToMove);
                        
                        if (idx >= 0)
                        {
                            int i = 0;
                            com.minobex.sp.comm.xml.system.TestDataFileRef entry = membersModel.remove(idx);
                            
                            if (entry != null)
                            {
                                String name = entry.getName().toLowerCase();
                                while (i < availableModel.size()) 
                                {                           
                                    if (name.compareTo(availableModel.get(i).getName().toLowerCase()) <= 0)
                                    {
                                    	availableModel.add(i, entry);
                                        entry = null;
                                        break;
                                    }
                                    ++i;
                                }
                            }
                                                
                            if (entry != null)
                            {
                                availableModel.addElement(entry);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    // A failure reading one flavor is printed, and the loop goes on to the next
                    // flavor.
                    ex.printStackTrace();
                }
            }
        }
        
        else if (e.getSource() == membersDropTarget)
        {
            Point p = e.getLocation();
            availableList.locationToIndex(p);
            Transferable tr = e.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            
            for (DataFlavor flavor : flavors)
            {
                try
                {
                    if (flavor.equals(userFlavor))
                    {                       
                        com.minobex.sp.comm.xml.system.TestDataFileRef itmToMove = (com.minobex.sp.comm.xml.system.TestDataFileRef) tr.getTransferData(userFlavor);
                        
                        int idx = availableModel.indexOf(itmToMove);
                        
                        if (idx >= 0)
                        {
                            int i = 0;
                            com.minobex.sp.comm.xml.system.TestDataFileRef entry = availableModel.remove(idx);
                            
                            if (entry != null)
                            {
                                String name = entry.getName().toLowerCase();
                                while (i < membersModel.size()) 
                                {                           
                                    if (name.compareTo(membersModel.get(i).getName().toLowerCase()) <= 0)
                                    {
                                    	membersModel.add(i, entry);
                                        entry = null;
                                        break;
                                    }
                                    ++i;
                                }
                            }
                                                
                            if (entry != null)
                            {
                                membersModel.addElement(entry);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }	
		}
        catch (Exception ex) 
        {
        	ex.printStackTrace();
        }
		finally
		{
			// Runs even after an exception, so the drag source is always told the drop finished
			// with success.
			e.dropComplete(true);
		}
	}

	/**
	 * Starts a drag from whichever user list raised the gesture. The Transferable reads the list's
	 * selection only when getTransferData is called, so with several rows selected only the lowest
	 * is moved, and with none selected it yields null.
	 */
	public final void dragGestureRecognized(DragGestureEvent e)
	{
        if (e.getDragSource() == membersDragSource)
        {
            Transferable tr = new Transferable()
            {
                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    if (flavor.equals(userFlavor)){return true;}
                    return false;
                }
            
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[]{userFlavor};
                }
            
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException
                {
                    // getSelectedIndex returns the lowest selected index of the members list at
                    // the time of the drop.
                    if (flavor.equals(userFlavor) && membersList.getSelectedIndex() >= 0) 
                    {
                        return membersModel.get(membersList.getSelectedIndex());
                    }
                    
                	return null;
                }
            };
        
            // Starts the drag with the link-drop cursor and this frame as the drag-source
            // listener.
            membersDragSource.startDrag(e, DragSource.DefaultLinkDrop, tr, this);
        }
        
        else if (e.getDragSource() == availableDragSource)
        {
            Transferable tr = new Transferable()
            {
                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    if (flavor.equals(userFlavor)){return true;}
                    return false;
                }
            
                public DataFlavor[] getTransferDataFlavors()
                {
                    return new DataFlavor[]{userFlavor};
                }
            
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException,IOException
                {
                    if (flavor.equals(userFlavor) && availableList.getSelectedIndex() >= 0) 
                    {
                        return availableModel.get(availableList.getSelectedIndex());
                    }
                    
                	return null;
                }
            };
            
            availableDragSource.startDrag(e, DragSource.DefaultLinkDrop, tr, this);
        }
	}
}
