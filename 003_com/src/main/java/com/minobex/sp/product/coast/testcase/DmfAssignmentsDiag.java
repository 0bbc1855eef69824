/*
 * A Swing panel, shown as a dialog, that assigns each DMF mainflow instance and its subflows to a
 * node, a context, a preferred transport, a client port, a role, a rating group and a service id.
 * Static helpers upgrade, check and report stored assignments. updateDisplay(Info, ...) fills the
 * mainflow list and the table, calling refreshInfo, which asks the TasInterface for the subflows
 * of each mainflow. The user then adds or removes instance groups. validate(Info) walks the table
 * rows top-down and groups each mainflow row with the subflow rows below it, which carry library
 * -9999, into AData before writing them back into the Info. Table rows, mixTypes and rates are
 * kept in step index by index, and StringToIndex and IndexToString convert between context labels
 * and flat context indices for the Attr type.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.comm.xml.system.DmfKey;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.tcprofile.MixInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The panel is built through the constructor, then loaded with updateDisplay(Info, int, int).
 * ShowDialog performs both steps on a copy of the caller's Info before handing it to
 * BaseDiagT.ShowDialog.
 */
public class DmfAssignmentsDiag extends BaseDiagT
{
    private static final String[] ROLES = { "Default", "Client", "Server" }; // index matches the role value of a row
    /**
     * TRANSPORTS[0], "Any", is the transport of every default row, and it is forced onto all rows
     * whenever attr.supportDualStack is false.
     */
    private static final String[] TRANSPORTS = { "Any", "IPv4", "IPv6" };
    
    /**
     * The TYPE_ values are compared with attr.type by fillComboBox, StringToIndex, IndexToString,
     * validate and the table model to choose how the context column is labelled, numbered and
     * parsed.
     */
    public static final int TYPE_PRIM_SEC = 0;
    public static final int TYPE_MAIN_AUX = 1;
    public static final int TYPE_DEF_DED = 2;
    public static final int TYPE_NAT_CHUNKS = 3;
    public static final int TYPE_APN = 4;
    public static final int TYPE_SUB_GROUPS = 5;
    public static final int TYPE_HYBRID_ACCESS = 6;
    
    /**
     * The same Attr object is handed to the table model, so the numNodes value written by
     * updateDisplay is seen by both.
     */
    private final Attr attr;
    /**
     * Queried only in refreshInfo, for the subflow list of each mainflow.
     */
    private final TasInterface mySystem;
    /**
     * Read live by the selection listeners, the double-click handler and
     * InstanceTableModel.isCellEditable, so changing it takes effect on the next edit or selection
     * without rebuilding the table.
     */
    private boolean myEditable;
    
    /**
     * Holds the same order as listModel, so a selected index in jListDmfs is also an index into
     * mainflows and subflows.
     */
    private P_DMF.Pair[] mainflows;
    /**
     * subflows[h] is the subflow Pair list of mainflows[h], filled by refreshInfo; its length
     * fixes how many rows follow a mainflow row in the table.
     */
    private P_DMF.Pair[][] subflows;
    /**
     * Equals the row count of one instance group per mainflow as loaded; rows below this index
     * cannot be selected for removal or removed.
     */
    private int firstInstanceIndex = 0;

    /**
     * Holds the mainflow Pairs shown in jListDmfs; updateDisplay also uses it to skip assignments
     * whose mainflow is not in this list.
     */
    private final DefaultListModel listModel = new DefaultListModel();
    /**
     * mixTypes and rates hold one entry per table row: the AData mix settings on a mainflow row
     * and null on each subflow row. Every addRow or removeRow must be matched by an add or remove
     * here so that validate can read the settings by row index.
     */
    private final ArrayList<String> mixTypes = new ArrayList<>();
    private final ArrayList<Float> rates = new ArrayList<>();
    
    // -------------------------------------------------------------------------------
    // Columns
    // 0. Instance #
    // 1. DMF Library, Name - Protocol
    // 2. Node #
    // 3. Context or Main/Aux
    // 4. Preferred Transport
    // 5. Override Client Port boolean
    // 6. Enter Client Port (disabled if 5. false)
    // 7. Role
    // 8. Rating Group
    // 9. Service ID
    // -------------------------------------------------------------------------------
    private DefaultTableModel tableModel;

    /**
     * Header texts for the table; their order must match the COL_ constants below, and
     * InstanceTableModel.getColumnName replaces the COL_CONTEXT header for each Attr type.
     */
    private static final String[] COLUMNS = {
			"<html><center>Inst<br>#</center></html>",			// 0
			"<html><center>DMF<br>Library/Name</center></html>",// 1
			"<html><center>Node<br>Index</center></html>",		// 2
			"<html><center>Bearer or <br>Context</center></html>",
			"<html><center>Preferred<br>Transport</center></html>",
			"<html><center>Override<br>Client Port</center></html>",
			"<html><center>Client Port</center></html>",		// 6
			"<html><center>Role</center></html>",
			"<html><center>Rating<br>Group</center></html>",
			"<html><center>Service<br>ID</center></html>"
    								   };
    /**
     * Column indices into COLUMNS and into the Object[] built by createTableRow; the indices
     * COL_INSTANCE through COL_SERVICE_ID cover every position from 0 to 9.
     */
    private static final int COL_INSTANCE = 0;
    private static final int COL_DMF = 1;
    private static final int COL_NODE = 2;
    private static final int COL_CONTEXT = 3;
    private static final int COL_TRANSPORT = 4;
    private static final int COL_OVERRIDE = 5;
    private static final int COL_PORT = 6;
    private static final int COL_ROLE = 7;
    private static final int COL_RATING_GROUP = 8;
    private static final int COL_SERVICE_ID = 9;
    
    /**
     * Combo box used as the node cell editor; updateDisplay(Info, int, int) refills it with
     * "0".."numNodes-1" and, when permitted, "MN".
     */
    private final JComboBox jCboNodes = new JComboBox();
    private final JComboBox jCboContexts = new JComboBox(); // actually main/aux, p0/p1, d/b
    private final JCheckBox jChkOverride = new JCheckBox();
    /**
     * Text field editors for the three numeric columns, which the table model reports as Long; the
     * port field is 5 columns wide and the other two are 10.
     */
    private final LongTextField jTxtPort = new LongTextField(5);
    private final LongTextField jTxtRatingGroup = new LongTextField(10);
    private final LongTextField jTxtServiceId = new LongTextField(10);

    private final JComboBox jCboRoles = new JComboBox(ROLES);
    // -------------------------------------------------------------------------------
    
    JTable jTblInstances = new JTable();
    BorderLayout borderLayout3 = new BorderLayout();
    JScrollPane jScrollPaneInstances = new JScrollPane();
    
    private final JComboBox jCboTransport = new JComboBox(TRANSPORTS);
    private Component component5;
    private final JPanel jPanel5 = new JPanel();
    private final JPanel jPanel6 = new JPanel();
    private final JLabel jLabel4 = new JLabel();
    private final JList jListDmfs = new JList();
    private final JPanel jPanelList = new JPanel();
    private final JScrollPane jScrollPaneDmfs = new JScrollPane();
    private final BorderLayout borderLayout1 = new BorderLayout();
    protected JPanel jPnlInstances = new JPanel();
    protected BorderLayout borderLayout2 = new BorderLayout();
    JButton jBtnAdd = new JButton();
    JButton jBtnRemove = new JButton();
    protected JPanel jPanel1 = new JPanel();
    protected Component component1 = Box.createGlue();
    protected Component component2 = Box.createGlue();
    protected Component component3 = Box.createHorizontalStrut(5);
    
    
    /**
     * Dialog data: the mainflow Pairs offered in the list and one AData per instance group (a
     * mainflow row plus its subflow rows), in table order.
     */
    public static class Info extends DiagInfo
    {
    	public P_DMF.Pair[] mainflows = new P_DMF.Pair[0];
    	/**
    	 * Final, so copyFrom and validate refill the list in place rather than replacing it.
    	 */
    	public final ArrayList<P_DMF.AData> list = new ArrayList<>();
    	
    	public Info()
    	{
    		super();    		
    	}
    	
    	/**
    	 * Copy constructor; ShowDialog uses it so that edits land in a separate Info until the
    	 * dialog accepts them.
    	 */
    	public Info(Info s)
    	{
    		copyFrom(s);
    	}
    	
    	/**
    	 * Equality requires the same mainflows element by element and the same AData list in the
    	 * same order, each compared with its own equals.
    	 */
    	@Override
    	public boolean equals(Object o)
    	{
    		if (o == null || !(o instanceof Info)) return false;
    		Info v = (Info) o;
    		
    		if (Arrays.equals(mainflows, v.mainflows) && v.list.equals(list)) return true;
    		return false;
    	}

    	@Override
    	public void copyFrom(DiagInfo s)
    	{
            // The cast means that passing any other DiagInfo subtype throws ClassCastException.
            // The mainflow array is new, but its Pair elements are shared, while each AData is
            // rebuilt through its copy constructor.
            Info ss = (Info) s;
            list.clear();
            // no need to deep copy the pairs
            mainflows = new P_DMF.Pair[ss.mainflows.length];
            System.arraycopy(ss.mainflows, 0, mainflows, 0, mainflows.length);
            
            for (int a = 0; a < ss.list.size(); a++)
            {
            	P_DMF.AData data = ss.list.get(a);
                list.add(new P_DMF.AData(data));
            }
    	}    	
    }
    
    /**
     * Settings supplied by the caller that shape both the dialog and the static checks. numPrimary
     * and numSecondary give the context count numPrimary*(1+numSecondary), and numNodes sizes the
     * node-usage check.
     */
    public static class Attr
    {
    	// common
    	public int type = DmfAssignmentsDiag.TYPE_MAIN_AUX;
    	/**
    	 * When false, the context column is never editable, so every row keeps the context it was
    	 * loaded or created with.
    	 */
    	public boolean chooseContexts = false;
    	public int numSubscribers = 0;
    	/**
    	 * Overwritten by updateDisplay(Info, int, int); ShowDialog turns a negative value into 1.
    	 */
    	public int numNodes = 1;
    	public int numPrimary = 1;
    	public int numSecondary = 0;
    	public int maxMainflows = 325;
    	/**
    	 * Upper bound on the total number of table rows, counting mainflows and subflows, enforced
    	 * when adding, in validate and in the static Validate.
    	 */
    	public int maxInstances = 325;
    	/**
    	 * When true, the static Validate fails any test case whose DMFs report DNS use through the
    	 * traffic mix query.
    	 */
    	public boolean hasLocalNetworkHost = false;
    	public boolean supportDualStack = false;
    	public String[] allowedProtocols = null;
    	public boolean showAssignments = true;
    	public boolean showMixer = true;
    	public boolean showCopyPaste = true;
    	/**
    	 * Enables the "MN" node choice, which is stored as node -1; allowBothUeAndNh lets it
    	 * appear next to the numbered nodes, otherwise it is offered only when numNodes is 0.
    	 */
    	public boolean allowUe2Ue = false;
        public boolean allowBothUeAndNh = false;
    	public int maxUe2UeInstances = 1;
    	public String[] allowedUe2UeProtos = { "udp" };
   	
    	// new diagram
    	public boolean useNewEditor = false;
    	/**
    	 * When false, UpdateInstances rewrites every subflow row to carry the role of the first
    	 * row.
    	 */
    	public boolean allowSubFlowRoles = false;
    	public boolean allowHttpStats = false;
    	public boolean sessionControlEn = false;
    }
    
    /**
     * Builds the table model, lays out the components, then installs a cell editor and a width on
     * each column by COL_ index. The column model exists only after setModel, so the editor setup
     * must follow it. Delete and Insert key bindings are registered on the panel. Any exception is
     * printed and leaves a partly built panel.
     */
    public DmfAssignmentsDiag(Attr attr, TasInterface ti)
    {
        super();

        this.attr = attr;
        mySystem = ti;
        
        myEditable = true;

        try
        {
            // InstanceTableModel is an inner class, so its isCellEditable reads this panel's
            // myEditable at edit time.
            tableModel = new InstanceTableModel(COLUMNS, 0, this.attr);
            
            jbInit();
            
            jTblInstances.setModel(tableModel);

            jTblInstances.getTableHeader().setReorderingAllowed(false);
            jTblInstances.getTableHeader().setResizingAllowed(true);
            jTblInstances.setEnabled(true);
           
            fillComboBox(); // Must be called after jbinit
            
            TableColumn aCol;
            aCol = jTblInstances.getColumnModel().getColumn(COL_INSTANCE); // Instance #
            aCol.setPreferredWidth(35);
            aCol.setMaxWidth(55);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_NODE); // Node #
            // Node cells hold String values such as "0" or "MN"; validate turns them back into
            // numbers with Integer.parseInt.
            aCol.setCellEditor(new DefaultCellEditor(jCboNodes));
            aCol.setPreferredWidth(55);
            aCol.setMaxWidth(85);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_CONTEXT); // Context or Main/Aux (or D-x / B-y)
            aCol.setCellEditor(new DefaultCellEditor(jCboContexts));
            aCol.setPreferredWidth(85);
            aCol.setMaxWidth(100);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_TRANSPORT); // Preferred Transport
            aCol.setCellEditor(new DefaultCellEditor(jCboTransport));
            aCol.setPreferredWidth(85);
            aCol.setMaxWidth(100);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_OVERRIDE); // Override Client Port
            aCol.setCellEditor(new DefaultCellEditor(jChkOverride));
            aCol.setPreferredWidth(80);
            aCol.setMaxWidth(95);            
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_PORT); // Client Port
            // Port, rating group and service id cells use TableUtil.TextCellEditor wrapped around
            // LongTextField. validate reads them back with toString and a parse, so non-numeric
            // text fails there.
            aCol.setCellEditor(new TableUtil.TextCellEditor(jTxtPort));
            aCol.setPreferredWidth(65);
            aCol.setMaxWidth(85);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_ROLE); // Role
            aCol.setCellEditor(new DefaultCellEditor(jCboRoles));
            aCol.setPreferredWidth(65);
            aCol.setMaxWidth(85);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_RATING_GROUP);
            aCol.setCellEditor(new TableUtil.TextCellEditor(jTxtRatingGroup));
            aCol.setPreferredWidth(65);
            aCol.setMaxWidth(85);
            
            aCol = jTblInstances.getColumnModel().getColumn(COL_SERVICE_ID);
            aCol.setCellEditor(new TableUtil.TextCellEditor(jTxtServiceId));
            aCol.setPreferredWidth(65);
            aCol.setMaxWidth(85);
           
            // Runs after the model and columns are set, so the enabled state reflects myEditable,
            // which is true at this point.
            initialize();
            
            // Delete key triggers the Remove button
            AbstractAction deleteAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e)
				{
					if (jBtnRemove.isEnabled())
					{
						jBtnRemove.doClick();
					}
				}
            };
            // WHEN_IN_FOCUSED_WINDOW makes Delete act anywhere in the window. doClick goes through
            // the button listener, so removal follows the same checks as a mouse click and is
            // skipped while the button is disabled.
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_instance");
            getActionMap().put("delete_instance", deleteAction);
            
            // Insert key triggers the Add button
            AbstractAction insertAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e)
				{
					if (jBtnAdd.isEnabled())
					{
                        jBtnAdd.doClick();
					}
				}
            };
            // Insert is handled the same way, through jBtnAdd only when that button is enabled,
            // which requires a selected DMF in the list and an editable dialog.
            getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insert_action");
            getActionMap().put("insert_action", insertAction);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Path of the help page for this dialog, under the DMF mapping anchor.
     */
    protected final String getHelp()
    {
        return "help/params/data/datapane.htm#dmfmap";
    }
    
    /**
     * Only updates the flag and the panel and label state; the buttons keep their current state
     * until the next list or table selection event recomputes it.
     */
    public final void setEditable(boolean tf)
    {
    	myEditable = tf;
    	updateDisplay();
    }
    
    /**
     * Labels are added in context index order, so a label's position in the combo is the index
     * that StringToIndex returns and IndexToString expects. Example for TYPE_PRIM_SEC with
     * numPrimary 2 and numSecondary 1: P0, P0-S0, P1, P1-S0 for indices 0 to 3. Must run after
     * jbInit, and again if attr.type or the counts change.
     */
    private void fillComboBox()
    {
    	jCboContexts.removeAllItems();
		
    	if (attr.type == TYPE_MAIN_AUX)
    	{
    		// 0 = main
    		// 1 = aux-0
    		// 2 = aux-1
        	jCboContexts.addItem("Main");
        	// For TYPE_MAIN_AUX only numSecondary matters: Main is index 0 and Aux-i is index i+1.
        	for (int i = 0; i < attr.numSecondary; i++) jCboContexts.addItem("Aux-" + i);
        	jCboContexts.setToolTipText("Main: Main Svc Instance, Aux-n: Auxiliary Svc Instance n");
    	}
    	else if (attr.type == TYPE_PRIM_SEC)
    	{
    		// 0 = p-0, 0-s-0, 0-s-1
    		// 1 = p-1, 1-s-0, 1-s-1
    		for (int i = 0; i < attr.numPrimary; i++)
    		{
    			jCboContexts.addItem("P" + i);
    			for (int j = 0; j < attr.numSecondary; j++)
    			{
    				jCboContexts.addItem("P" + i + "-S" + j);
    			}
    		}
        	jCboContexts.setToolTipText("Pn-Primary Context n, Sn-Secondary Context n");
    	}
    	else if (attr.type == TYPE_NAT_CHUNKS)
    	{
    		// 0 = C-0
    		// 1 = C-1
    		for (int i = 0; i < attr.numPrimary; i++)
    		{
    			jCboContexts.addItem("C" + i);
    		}
        	jCboContexts.setToolTipText("Cn-Nat Chunk n");
    	}
    	else if (attr.type == TYPE_APN)
    	{
    		// 0 = APN-0
    		// 1 = APN-1
    		for (int i = 0; i < attr.numPrimary; i++)
    		{
    			jCboContexts.addItem("APN" + i);
    		}
    	}
    	else if (attr.type == TYPE_SUB_GROUPS)
    	{
    		// 0 = Default/All		(for sessions not belonging to a group)
    		// 1 = Group_1
    		// 2 = Group_2
    		// 3 = ...
    		jCboContexts.addItem("All Subs");
    		// Groups are numbered from 1, so index 0 is "All Subs" and there are numPrimary+1
    		// entries, matching the numAssigns+1 that validate allows for this type.
    		for (int i = 1; i <= attr.numPrimary; i++)
    		{
    			jCboContexts.addItem("Group" + i);
    		}
    	}
    	else if (attr.type == TYPE_HYBRID_ACCESS)
    	{
    		// 0 = Both
    		// 1 = LTE
    		// 2 = DSL
    		jCboContexts.addItem("Both");
    		// Hybrid access always offers three fixed entries, Both, LTE and DSL, as indices 0 to
    		// 2, regardless of the primary and secondary counts.
    		jCboContexts.addItem("LTE");
    		jCboContexts.addItem("DSL");
    	}
    	else // TYPE_DEF_DED
    	{
    		// 0 = D-0
    		// 1 = D-0-B-0
    		// 2 = D-0-B-1
    		// 3 = D-1
    		// 4 = ...
    		for (int i = 0; i < attr.numPrimary; i++)
    		{
    			// Same layout as TYPE_PRIM_SEC: each default bearer Dn is followed by its
    			// dedicated bearers Dn-Bm, giving numPrimary*(numSecondary+1) entries.
    			jCboContexts.addItem("D" + i);
    			for (int j = 0; j < attr.numSecondary; j++)
    			{
    				jCboContexts.addItem("D" + i + "-B" + j);
    			}
    		}
        	jCboContexts.setToolTipText("Dn-Default Bearer n, Bn-Dedicated Bearer n");
    	}
    }
    
    /**
     * The DMF list is kept enabled even in read-only mode so its contents stay visible and
     * selectable; selecting still cannot add rows because the listeners also test myEditable.
     */
    public final void updateDisplay()
    {
        // Enable/disable based on edit status
        setEnabled(myEditable);
        jLabel4.setEnabled(myEditable);
        jListDmfs.setEnabled(true);
    }
    
    /**
     * Called once from the constructor; the same as updateDisplay() but also paints the list
     * background white.
     */
    private void initialize()
    {
        // Enable/disable based on edit status
    	setEnabled(myEditable);
        jLabel4.setEnabled(myEditable);
        jListDmfs.setEnabled(true);
        jListDmfs.setBackground(Color.white);
    }

    /**
     * Stacks, top to bottom in a Y-axis BoxLayout, the caption row, the DMF list, the row of Add
     * and Remove buttons between glue, and the instance table. Both buttons start disabled and are
     * enabled only by the selection listeners installed at the end.
     */
    private void jbInit() throws Exception
    {
    	component5 = Box.createHorizontalStrut(5);
    	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setFont(com.minobex.sp.common.StyleUtil.MAIN_FONT);
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setAlignmentY(Component.CENTER_ALIGNMENT);

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMaximumSize(new Dimension(32767, 95));
        setMinimumSize(new Dimension(5757, 350));
        setPreferredSize(new Dimension(675, 350));
        
        jPanel5.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanel5.setPreferredSize(new Dimension(550, 75));
        jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.X_AXIS));
        
        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.X_AXIS));
        jPanel6.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanel6.setAlignmentY(Component.CENTER_ALIGNMENT);
        jPanel6.setMaximumSize(new Dimension(5550, 21));
        
        jLabel4.setAlignmentX(Component.CENTER_ALIGNMENT);
        jLabel4.setText("  Mainflow DMF Definitions included in this test case");
        
        jListDmfs.setModel(listModel);
        jListDmfs.setMinimumSize(new Dimension(50, 50));
        jListDmfs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        jPanelList.setLayout(borderLayout1);
        jPanelList.setMaximumSize(new Dimension(555, 70));
        jPanelList.setMinimumSize(new Dimension(0, 70));
        jPanelList.setPreferredSize(new Dimension(0, 0));
        
        jPnlInstances.setLayout(borderLayout2);
        
        jScrollPaneInstances.getViewport().setBackground(Color.white);
        
        StyleUtil.Apply(jBtnAdd);
        jBtnAdd.setMaximumSize(new Dimension(295, 20));
        jBtnAdd.setPreferredSize(new Dimension(295, 20));
        jBtnAdd.setText("Add Mainflow DMF Instance");
        jBtnAdd.setToolTipText("Add a Mainflow-Subflow Instance Group (Insert)");
        jBtnAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { jBtnAdd_actionPerformed(e); }
        });
        jBtnAdd.setEnabled(false);
        
        StyleUtil.Apply(jBtnRemove);
        jBtnRemove.setMaximumSize(new Dimension(155, 20));
        jBtnRemove.setPreferredSize(new Dimension(155, 20));
        jBtnRemove.setText("Remove Instance");
        jBtnRemove.setToolTipText("Remove a Mainflow-Subflow Instance Group (Delete)");
        jBtnRemove.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) { jBtnRemove_actionPerformed(e); }
        });
        jBtnRemove.setEnabled(false);

        // center them all
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));
        jPanel1.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanel1.setPreferredSize(new Dimension(0, 24));
        
        jPanel5.add(jPanelList, null);
        jPanelList.add(jScrollPaneDmfs, BorderLayout.CENTER);
        jScrollPaneDmfs.getViewport().add(jListDmfs, null);
        jPanel5.add(component5, null);
        add(jPanel6, null);
        jPanel6.add(jLabel4, null);
        add(jPanel5, null);
        add(jPanel1, null);
        add(jPnlInstances, null);
        jPnlInstances.add(jScrollPaneInstances, BorderLayout.CENTER);
        jScrollPaneInstances.getViewport().add(jTblInstances, null);
        
        jPanel1.add(component2);
        jPanel1.add(jBtnAdd);
        jPanel1.add(component3);
        jPanel1.add(jBtnRemove);
        jPanel1.add(component1);

        // This make the add button enabled only when a selection is made
        jListDmfs.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// The Add button follows the list selection: enabled only with a selected DMF and
				// an editable dialog.
				jBtnAdd.setEnabled((0 <= jListDmfs.getSelectedIndex()) && myEditable);
			}
        	});

        // Double-click will add an instance of the Dmf selection
        jListDmfs.addMouseListener(new MouseAdapter()
        {
			// Double-click calls the add handler directly, without checking the Add button; the
			// handler does nothing when no list entry is selected.
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					if (myEditable) jBtnAdd_actionPerformed(null);
				}
			}
        });
        
        // This make the remove button enabled only when a mainflow row (not a subflow row) is selected
        jTblInstances.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Recomputed on every table selection change: the button is first disabled, then enabled
        // only for a row at or past firstInstanceIndex whose Pair is a mainflow. getSelectedRow
        // returns -1 with no selection, which never passes because firstInstanceIndex is never
        // negative.
        jTblInstances.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				jBtnRemove.setEnabled(false);
				int rIdx = jTblInstances.getSelectedRow();
				
				if (rIdx >= firstInstanceIndex)
				{
					P_DMF.Pair tmp = (P_DMF.Pair) tableModel.getValueAt(rIdx, COL_DMF);
					if (tmp != null && tmp.library != -9999) // -9999 marks a subflow row
					{
						jBtnRemove.setEnabled(myEditable);
					}
				}
			}
        	});
    }

    /**
     * Loads v into the dialog; mode 0 means editable. It refills the node combo, the DMF list and
     * the table, and recomputes firstInstanceIndex. The table shows one mainflow row per sorted
     * AData, followed by a row for each of its subflows.
     */
    public void updateDisplay(Info v, int numNodes, int mode)
    {
        myEditable = (mode == 0);
        
    	attr.numNodes = numNodes;
        
        jCboNodes.removeAllItems();
        // Example: numNodes 2 with allowUe2Ue and allowBothUeAndNh gives "0", "1", "MN"; numNodes
        // 0 with allowUe2Ue gives only "MN".
        for (int a = 0; a < numNodes; a++) jCboNodes.addItem(String.valueOf(a));
        if (attr.allowUe2Ue) {
            if (attr.allowBothUeAndNh || numNodes == 0) {
        	        jCboNodes.addItem("MN");
            }
        }
    	
    	listModel.clear();
    	tableModel.setRowCount(0);
    	
    	// Keeps a reference to v's array, without copying it; validate writes this same array back
    	// into v.mainflows.
    	mainflows = v.mainflows;
        // Update the default main flows list
        for (int a = 0; a < mainflows.length; a++)
        {
        	listModel.addElement(mainflows[a]);
        }

        // Set all main/subflows (sub for each main)
        subflows = new P_DMF.Pair[v.mainflows.length][];
        
        // This call will init the subflows matrix based on what's in all possible mainflows
        P_DMF.AData[] sorted = refreshInfo(v.mainflows, v.list.toArray(new P_DMF.AData[0]));
        
        // rows before this index are the first mainflow instance and its subflows for each mainflow
        firstInstanceIndex = mainflows.length;
        // Example: two mainflows with 1 and 3 subflows give 2 + 1 + 3 = 6, so rows 0 to 5 are
        // protected from removal.
        for (int a = 0; a < subflows.length; a++)
        {
        	if (subflows[a] == null) continue;
        	firstInstanceIndex += subflows[a].length;
        }
        
        for (int x = 0; x < sorted.length; x++)
        {
        	P_DMF.AData data = sorted[x];

        	// contains compares with equals, so an AData is shown only if its mainflow equals an
        	// entry of v.mainflows.
        	if (!listModel.contains(data.mainflow)) // only do the instances that match this dmf list
        		continue;

        	P_DMF.Pair mainPair = data.mainflow;
        	
        	// Start with a row with Pair column set correctly, and the context correct
        	if (data.rows.length > 0)
        	{
        		tableModel.addRow(createTableRow(mainPair, data.rows[0]));
        	}
        	else // put in defaults
        	{
        		// An AData with no rows still gets a mainflow row, with node 0, context 0, "Any",
        		// no port override, role 0 and zero ids.
        		tableModel.addRow(createTableRow(mainPair, new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0)));
        	}
        	// Only the mainflow row carries the group's mix type and rate; subflow rows get null
        	// so that the lists stay one entry per row.
        	mixTypes.add(data.mixType); // mixTypes has 1:1 with rows
        	rates.add(data.rate);
        	
        	for (int b = 1; b < data.rows.length; b++)
        	{
        		P_DMF.Row r = data.rows[b];
        		
        		// refreshInfo pads rows to subflows.length+1, so this condition holds for every b
        		// in the loop and each subflow gets one row.
        		if (data.subflows.length >= b)
        		{
        			// Library -9999 marks the row as a subflow throughout this class; the italic
        			// HTML label shows "-Subn-" followed by the subflow's text.
        			P_DMF.Pair subPair = new P_DMF.Pair(-9999, "<html><i>-Sub" + (b-1) + "- " + data.subflows[b-1].toString() + "</i></html>");
        			tableModel.addRow(createTableRow(subPair, r));
        			mixTypes.add(null);
        			rates.add(null);
        		}
        	}
        }
        
        updateDisplay();
    }
    
    /**
     * Builds one table row in COLUMNS order. Column 0 stays null because the model computes the
     * instance number, the node becomes a label, the context index is turned into its label, and
     * the role number becomes a ROLES label.
     */
    private Object[] createTableRow(P_DMF.Pair pair, P_DMF.Row r)
    {
    	Object[] row = new Object[COLUMNS.length];
        
        // The row number column is supplied by the table model
        row[1] = pair;
        // Example: node -1 with allowUe2Ue, numNodes 2 and allowBothUeAndNh false shows "0",
        // because "MN" is not offered in that case.
        if (r.node < 0 && attr.allowUe2Ue) {
        		if (attr.numNodes == 0 || attr.allowBothUeAndNh) {
        			row[2] = "MN";
        		}
        		else {
        			row[2] = "0";
        		}
        } else {
        		row[2] = String.valueOf(r.node);
        }
        
        row[3] = IndexToString(r.context, attr);
        row[4] = r.transport;
        row[5] = r.overridePort;
        row[6] = r.clientPort;
        // Role 1 shows Client and role 2 shows Server; any other value, including negatives, shows
        // Default.
        if (r.role == 1)
        {
        	row[7] = ROLES[1];
        }
        else if (r.role == 2)
        {
        	row[7] = ROLES[2];
        }
        else
        {
        	row[7] = ROLES[0];
        }

        row[COL_RATING_GROUP] = r.ratingGroup;
        row[COL_SERVICE_ID] = r.serviceId;
        
        return row;
    }
    
    /**
     * Ends an in-progress cell edit so the typed value reaches the model before it is read.
     * getEditorComponent is non-null only while a cell is being edited.
     */
    private void completeEdits(JTable jt)
    {
    	if (jt.getEditorComponent() != null)
        {
    		jt.getCellEditor(jt.getEditingRow(), jt.getEditingColumn()).stopCellEditing();
        }
    }
    
    /**
     * Returns null when valid, otherwise a message. Any exception, such as a bad cast or a
     * NumberFormatException from parsing a cell, becomes an "Unable to validate" message rather
     * than propagating.
     */
    @Override
    protected final String validate(DiagInfo v)
    {
    	try
    	{
    		return validate((Info) v);
    	}
    	catch (Exception ex)
    	{
    		return "Unable to validate: " + ex;
    	}
    }
    
    /**
     * Walks the table rows in order, checking each row and grouping each mainflow row with the
     * subflow rows that follow it into an AData. On the first problem it selects that row and
     * returns a message. Only when everything passes are v.list and v.mainflows replaced.
     */
    public String validate(Info v)
    {
        completeEdits(jTblInstances);
        
        // mixTypes and rates are 1:1 with the table rows
        
        ArrayList<P_DMF.AData> list = new ArrayList<>();
        int prevMain = 0; // row of the current mainflow
        int mainIdx = 0; // index of the current mainflow in mainflows
        // Example: numPrimary 2 and numSecondary 1 give 4 contexts; TYPE_SUB_GROUPS with
        // numPrimary 3 and no secondaries gives 3+1 = 4; hybrid access is fixed at 3.
        int numAssigns = attr.numPrimary + (attr.numPrimary * attr.numSecondary);
        if (attr.type == TYPE_SUB_GROUPS) numAssigns += 1; // groups are numbered 0..n
        else if (attr.type == TYPE_HYBRID_ACCESS) numAssigns = 3; // Both | LTE | DSL
        // Indexed by context; the range check further down guarantees that context is below
        // numAssigns before subs[context] is incremented.
        int subs[] = new int[numAssigns]; // counts the times a context was used
        // Marks each node index that at least one row uses; after the loop every node must be
        // marked.
        boolean used[] = new boolean[attr.numNodes];
        P_DMF.Row rows[] = new P_DMF.Row[tableModel.getRowCount()];
        
        // go in order, any subflow MUST match the preceding mainflow instance
    	
    	int numUe2Ue = 0;
    	// Counts rows seen while fewer groups have been closed than there are mainflows, which is
    	// compared with maxInstances after the loop.
    	int unmappedInsts = 0;
    	int lastMainRole = 0;
    	int lastMainContext = 0;
    	
        for (int a = 0; a < tableModel.getRowCount(); a++) // subflow rows follow their mainflow row
        {
        	P_DMF.Pair thisPair = (P_DMF.Pair) tableModel.getValueAt(a, COL_DMF);
        	
        	String sNode = tableModel.getValueAt(a, COL_NODE).toString();
        	int node = -1;
            // "MN" leaves node at -1. It is rejected at once when the numbered nodes exist and
            // both kinds may not be mixed.
            if (attr.allowUe2Ue && ("MN".equals(sNode))) {
                if (!attr.allowBothUeAndNh && attr.numNodes > 0) {
                		jTblInstances.setRowSelectionInterval(a, a);
                		return "Invalid Node selection in instance " + a;
                }
            }
           	else {
            		node = Integer.parseInt(tableModel.getValueAt(a, COL_NODE).toString());
            }
            // An unknown label yields "INVALID?" from IndexToString, which parses to -1 and is
            // rejected by the context range check.
            int context = StringToIndex((String) tableModel.getValueAt(a, COL_CONTEXT), attr);
            String preferredTransport = (String) tableModel.getValueAt(a, COL_TRANSPORT);
            // The model returns "NA" for this column when dual stack is off, so the stored
            // transport is forced to "Any".
            if (!attr.supportDualStack) {
            	preferredTransport = TRANSPORTS[0];
            }
            boolean overridePort = ((Boolean) tableModel.getValueAt(a, COL_OVERRIDE)).booleanValue();
            long ratingGroup = Long.parseLong(tableModel.getValueAt(a, COL_RATING_GROUP).toString());
            long serviceId = Long.parseLong(tableModel.getValueAt(a, COL_SERVICE_ID).toString());

            int clientPort = 0;
            // The port cell is parsed only when override is checked; otherwise the stored port is
            // 0 whatever the cell holds.
            if (overridePort) clientPort = Integer.parseInt(tableModel.getValueAt(a, COL_PORT).toString());
            
            // role is selected in Combo box
            int role = 0;
            String sRole = (String) tableModel.getValueAt(a, COL_ROLE);
            if (ROLES[1].equals(sRole))
            {
            	       role = 1;
            }
            else if (ROLES[2].equals(sRole))
            {
            		role = 2;
            }
            else if (ROLES[0].equals(sRole))
            {
            	      role = 0;
            }
            else
            {
            		jTblInstances.setRowSelectionInterval(a, a);
            		return "Invalid Role selection in instance " + a;
            }
            
            // lastMainRole and lastMainContext come from the nearest mainflow row above, because a
            // subflow row always follows its mainflow row.
            if (thisPair.library == -9999) // subflow row
            {
            	if (lastMainRole != role) // sub role must equal main role
            	{
	        		jTblInstances.setRowSelectionInterval(a, a);
	        		return "Subflow Role selection must match mainflow in instance " + a;
            	}
            	
            	if (attr.type == TYPE_SUB_GROUPS && lastMainContext != context) // sub group must equal main group
            	{
	        		jTblInstances.setRowSelectionInterval(a, a);
	        		return "Subflow Sub Group selection must match mainflow in instance " + a;
            	}
            }
            
            // min is -1 only when "MN" is offered, so -1 is accepted exactly when the node combo
            // could produce it.
            int min = 0;
            if (attr.allowUe2Ue && (attr.numNodes == 0 || attr.allowBothUeAndNh)) {
            		min = -1;
            }
            
            if (node < min || node >= attr.numNodes) // Value of -1 is allowed to manage UE to UE sessions
            {
            		jTblInstances.setRowSelectionInterval(a, a);
        			return "Invalid Node selection in instance " + a;
            }  
            else if (node >= 0) {
            	if (node >= used.length) {
            		jTblInstances.setRowSelectionInterval(a, a);
            		return "Invalid Node selections in DMF Assignments, only " + attr.numNodes + " Nodes";
            	}
            	used[node] = true;
            }
            else if (attr.allowUe2Ue) {
            	    numUe2Ue++;
            		if (numUe2Ue > attr.maxUe2UeInstances) {
            			jTblInstances.setRowSelectionInterval(a, a);
            			return "Invalid Node selections in DMF Assignments, only " + attr.maxUe2UeInstances + " MN to MN allowed";
            		}
            }
            
            // Contexts run from 0 to numAssigns-1; -1 from an unparsed label is rejected here.
            if (context < 0 || context >= numAssigns) // Contexts are from 0 - numAssigns-1
            {
            	jTblInstances.setRowSelectionInterval(a, a);
            	return "Invalid Context selection in instance " + a;
            }
            
            // The port must be a 16-bit value, 0 to 65535, and it is checked only when override is
            // set.
            if (overridePort && (clientPort < 0 || clientPort > 65535))
            {
            	    jTblInstances.setRowSelectionInterval(a, a);
        			return "Invalid Port selection in instance " + a;
            }
            
            // Rating group and service id must both lie between 0 and LongTextField.MAX_UINT32.
            if (ratingGroup < 0 || ratingGroup > LongTextField.MAX_UINT32)
            {
        			jTblInstances.setRowSelectionInterval(a, a);
        			return "Invalid Rating Group selection n in instance " + a;
            }
            if (serviceId < 0 || serviceId > LongTextField.MAX_UINT32)
            {
        			jTblInstances.setRowSelectionInterval(a, a);
        			return "Invalid Service ID selection in instance " + a;
            }
            
            // A mainflow row closes the previous group: rows prevMain to a-1 must number
            // subflows[mainIdx].length+1. Example: a mainflow with 2 subflows at row 5 and the
            // next mainflow at row 8 gives 3 rows, which is accepted.
            if (thisPair.library != -9999) // mainflow row, close the previous instance group
            {
            	lastMainRole = role;
            	lastMainContext = context;
            	
            	if (a > 0)
            	{
            		P_DMF.Row _rows[] = new P_DMF.Row[a - prevMain];
            		System.arraycopy(rows, prevMain, _rows, 0, _rows.length);
            		
                	if (_rows.length != subflows[mainIdx].length + 1) // error
                	{
                		return "Invalid set of subflows for mainflow";
                	}
                	
            		P_DMF.AData data = new P_DMF.AData(mainflows[mainIdx], subflows[mainIdx], _rows);
            		// Mix settings come from the group's mainflow row and override the AData
            		// defaults only when not null.
            		if (mixTypes.get(prevMain) != null) data.mixType = mixTypes.get(prevMain);
            		if (rates.get(prevMain) != null) data.rate = rates.get(prevMain);
            		list.add(data);
            	}
            	prevMain = a;

            	// Finds the index of this row's mainflow by equals; if none matches, mainIdx keeps
            	// its previous value.
            	for (int idx = 0; idx < mainflows.length; idx++)
            	{
            		if (mainflows[idx].equals(thisPair))
            		{
            			mainIdx = idx;
            			break;
            		}
            	}
            }
            
            subs[context]++;
            // Every row, mainflow or subflow, is stored at its table index so that the copies
            // above and after the loop can slice out each group.
            rows[a] = new P_DMF.Row(node, context, preferredTransport, overridePort, clientPort, role, ratingGroup, serviceId);
            
            if (list.size() < mainflows.length) unmappedInsts++;
        } // ends a and loop of assignment settings

        // add in the remaining
       	P_DMF.Row _rows[] = new P_DMF.Row[tableModel.getRowCount() - prevMain];
	    System.arraycopy(rows, prevMain, _rows, 0, _rows.length);
	    
    	// The last group has no following mainflow row, so it is closed here with the same row
    	// count check.
    	if (_rows.length != subflows[mainIdx].length + 1) // error
    	{
    		return "Invalid set of subflows for mainflow";
    	}
	    
		P_DMF.AData data = new P_DMF.AData(mainflows[mainIdx], subflows[mainIdx], _rows);
		if (mixTypes.get(prevMain) != null) data.mixType = mixTypes.get(prevMain);
    	if (rates.get(prevMain) != null) data.rate = rates.get(prevMain);
    	list.add(data);
    	
        if (unmappedInsts > attr.maxInstances)
        {
        	// limit already reached by the first instance of each mainflow
        	return "A test case only have up to " + attr.maxInstances + " DMF Instances (mainflows + subflows).\nBecause you have reached this limit with just one mainflow\ninstance per included DMF Definitions, you will have to\nchoose cancel and remove one or more mainflow DMFs";
        }
        // rows has one entry per table row, so this counts mainflows and subflows together.
        if (rows.length > attr.maxInstances)
        {
            return "A test case only have up to " + attr.maxInstances + " DMF Instances (mainflows + subflows)";
        }
        
        // Every node index must be used by some row; otherwise the dialog asks the user to lower
        // the node count or assign more DMFs.
        for (int i = 0; i < used.length; i++)
        {
            if (!used[i])
            {
                return "One or more Network Host nodes are not associated with DMF instances,\neither reduce the number of nodes or assign a DMF to each of them";
            }
        }
                
        // Written only after every check passed; the list is refilled in place because Info.list
        // is final.
        v.list.clear();
        v.list.addAll(list);
        v.mainflows = this.mainflows;
        
        return null;
    }
    
    /**
     * Removes the selected mainflow row together with the subflow rows under it, removing the
     * matching mixTypes and rates entries at the same index. It then selects the nearest mainflow
     * row at or above the old position. Example: with rows 6 (main), 7 and 8 (subs) and 9 (main),
     * removing row 6 deletes three rows, and the old row 9 ends up at row 6 and is selected.
     */
    void jBtnRemove_actionPerformed(ActionEvent e)
    {
        completeEdits(jTblInstances);

        int idx = jTblInstances.getSelectedRow();
        
        // Rows of the first group of each mainflow, below firstInstanceIndex, are never removed
        // here.
        if (idx < firstInstanceIndex) return; // not valid
    	
    	P_DMF.Pair tmp = (P_DMF.Pair) tableModel.getValueAt(idx, COL_DMF);

        if (tmp != null && tmp.library != -9999)
        {
        	ClientLog.log("DmfAssign.RemoveInstance: " + tmp);
        	
            // remove the mainflow row and the subflow rows that follow it
            do
        	{
            	// Each pass removes the row at idx, so the next row moves up into idx; the loop
            	// stops at the end of the table or at the next mainflow row.
            	tableModel.removeRow(idx);
        		mixTypes.remove(idx);
        		rates.remove(idx);
        		if (idx < tableModel.getRowCount())
        		{
        			tmp = (P_DMF.Pair) tableModel.getValueAt(idx, COL_DMF);
        		}
        		else // end of table reached
        		{
        			tmp = null;
        		}
        	}
            while (idx < tableModel.getRowCount() && tmp.library == -9999);
		}

        // bounds check
        if (idx >= tableModel.getRowCount()) idx = tableModel.getRowCount() - 1;

        // Steps upward past subflow rows until it reaches a mainflow row or reaches
        // firstInstanceIndex, so the selection lands on a row that Remove accepts when one exists.
        while (idx >= firstInstanceIndex)
        {
        	tmp = (P_DMF.Pair) tableModel.getValueAt(idx, COL_DMF);
        	if (tmp != null && tmp.library != -9999) break;
        	idx -= 1;
        }

        jTblInstances.setRowSelectionInterval(idx, idx);
    }

    /**
     * Appends a new instance group for the selected DMF: a default mainflow row followed by one
     * default row per subflow. The mainflow row copies the mix settings of the first row holding
     * the same Pair object. Adding is refused if the table would exceed maxInstances; example:
     * with a limit of 325 and 323 rows, a DMF with 2 subflows needs 3 rows, and 326 is rejected.
     */
    void jBtnAdd_actionPerformed(ActionEvent e)
    {
    	ClientLog.log("DmfAssign.AddInstance: " + jListDmfs.getSelectedValue());
    	
    	int jlIdx = jListDmfs.getSelectedIndex();
        if (jlIdx >= 0)
        {
        	// The list index indexes subflows directly, since listModel and mainflows share the
        	// same order.
        	if (subflows[jlIdx].length + 1 + tableModel.getRowCount() > attr.maxInstances)
        	{
        		int i = attr.maxInstances;
        		displayError("Cannot have more than " + i + " DMF instances", this);
        		jBtnRemove.setEnabled(false);
        	}
        	else
        	{
        		int idx = tableModel.getRowCount();
        		P_DMF.Pair tmpPair = mainflows[jlIdx];
           		tableModel.addRow(createTableRow(tmpPair, new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0)));
           		
           		// find the first row of this mainflow to copy its mix settings
           		int idx2 = -1;
           		for (int a = 0; a < tableModel.getRowCount(); a++)
        	    {
        			// This comparison uses == on the Pair reference, not equals.
        			if (tmpPair == tableModel.getValueAt(a, COL_DMF))
        	    	{
    					idx2 = a;
    		    		break;
    	    		}
        	    }
           		
           		if (idx2 >= 0)
           		{
           			mixTypes.add(mixTypes.get(idx2));
           			rates.add(rates.get(idx2));
           		}
           		else
           		{
           			mixTypes.add("");
           			rates.add(0f);
           		}
	    	    for (int a = 0; a < subflows[jlIdx].length; a++)
	    	    {
	    	    	P_DMF.Pair tmpSubPair = new P_DMF.Pair(-9999, "<html><i>-Sub" + a + "- " + subflows[jlIdx][a].toString() + "</i></html>");
	    		       tableModel.addRow(createTableRow(tmpSubPair, new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0)));
           		   // Subflow rows carry no mix settings, keeping the lists aligned with table
           		   // rows.
           		   mixTypes.add(null);	// subflow rows carry no mix settings
		           rates.add(null);
	    	    }

	    	    // Select the new mainflow row
	    	    jTblInstances.setRowSelectionInterval(idx, idx);
        	} 	
        }
    }

    /**
     * Opens the dialog on a copy of v, so edits reach the copy first; both objects, the mode and
     * the title go to BaseDiagT.ShowDialog. A negative node count is treated as 1 before the panel
     * is built.
     */
    public static void ShowDialog(Info v, Attr attr, TasInterface ti, int mode, Component parent)
    {
    	if (attr.numNodes < 0) attr.numNodes = 1;
        DmfAssignmentsDiag diag = new DmfAssignmentsDiag(attr, ti);
        Info tmp = new Info(v);
        diag.updateDisplay(tmp, attr.numNodes, mode);
        String msg = "DMF Node/Context/Port Assignments";
        ClientLog.log("DmfAssign.Show");
        BaseDiagT.ShowDialog(diag, v, mode, tmp, msg, parent, true);
        ClientLog.log("DmfAssign.Disposed");
    }

    /**
     * Logs the message, then shows a modal error box over parent.
     */
    private static void displayError(String msg, Component parent)
    {
        ClientLog.log("DmfAssign error: " + msg);
        JOptionPane.showMessageDialog(parent, msg, "Error!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * For each mainflow h, stores its subflow list in subflows[h] and turns each input AData for
     * that mainflow into one whose rows are padded or cut to subflows+1. Matched entries of ad are
     * set to null so that later mainflows cannot claim them. The result keeps the original order
     * and drops entries that match no mainflow. Both ad and the transports of the returned rows
     * are changed in place.
     */
    final public P_DMF.AData[] refreshInfo(P_DMF.Pair[] mainflows, P_DMF.AData[] ad)
    {
        // With no assignments and no mainflows there is nothing to sort or fill.
        if (ad.length == 0 && mainflows.length == 0) return new P_DMF.AData[0];

        P_DMF.AData[] sorted = new P_DMF.AData[ad.length];
        // One query returns the subflow P_DMF for each mainflow, read by the same index h; a null
        // entry means the mainflow has no subflows.
        P_DMF[] newList = mySystem.getSubflows(new P_DMF(mainflows));

        int idx = 0;
        for (int h = 0; h < mainflows.length; h++)
        {
            // init sub flows first
        	P_DMF.Pair[] v;
        	if (newList[h] == null)
        	{
        		v = new P_DMF.Pair[0];
        	}
        	else
        	{
        		v = newList[h].list;
        	}
            subflows[h] = v;
           	int numinst = v.length;

            idx = 0;
            for (int a = 0; a < ad.length; a++)
            {
            	// Example: a mainflow with 2 subflows and an AData holding 1 row yields ai[0] from
            	// the data and default rows at ai[1] and ai[2]; rows beyond numinst+1 are dropped.
            	P_DMF.Row ai[] = new P_DMF.Row[numinst+1];
                if ((ad[a] != null) && (mainflows[h].equals(ad[a].mainflow)))
                {
                    P_DMF.Row criteria[] = ad[a].rows;
                    
                    // fill missing rows with defaults so there is one row per mainflow and subflow
                    if (criteria.length == 0)
                    {
                        ai[0] = new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0);
                    }
                    else
                    {
                        ai[0] = criteria[0];
                    }
                    	
                    for (int i = 1; i <= numinst; i++)
                    {
                        if (criteria.length <= i)
                        {
                            ai[i] = new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0);
                        }
                        else
                        {
                            ai[i] = criteria[i];
                        }
                    }

                    sorted[a] = new P_DMF.AData(mainflows[h], v, ai);
                    sorted[a].mixType = ad[a].mixType;
                    sorted[a].rate = ad[a].rate;
                    // Nulling the entry both marks it as used and keeps it out of the unmatched
                    // count of later passes.
                    ad[a] = null;
                }
                else if (ad[a] != null)
                {
                	// idx restarts for each mainflow, so after the last pass it counts the
                	// non-null entries of ad that matched no mainflow, and results is sized to
                	// hold only the matched ones.
                	idx += 1; // counts instances not matched to this mainflow
                }
            }
        }
        
        // filter out
        P_DMF.AData[] results = new P_DMF.AData[sorted.length - idx];
        idx = 0;
        for (int a = 0; a < sorted.length; a++)
    	{
        	// Copies the non-null entries in order, skipping the gaps left by unmatched positions.
        	if (sorted[a] != null && idx < results.length) results[idx++] = sorted[a];
    	}
        
        // Without dual stack every row in the results is set to "Any", matching what validate
        // stores.
        if (!attr.supportDualStack)
        {
            for (P_DMF.AData result : results)
            {
				for (P_DMF.Row row : result.rows)
				{
					if (!TRANSPORTS[0].equals(row.transport))
					{
						row.transport = TRANSPORTS[0];
					}
				}            	
			}
        }
        return results;
    }

    /**
     * Upgrades and checks the DMF data stored under path in testCases. DMFs with a null lookup are
     * dropped, missing assignments are generated, and instances are remapped to the current
     * subflow lists, with the result written back under path. Messages go to fwdLog. Returns true
     * when a check failed or when no valid DMF remains, in which case an empty P_DMF is stored
     * first.
     */
    public final static boolean Validate(Map testCases, String prefix, StringBuffer fwdLog, String path, P_DMF ud, P_DMF[] lookups, Attr attr)
    {
        // see if any have been removed but still exist in the UD
        boolean fail = false;
        
    	ArrayList<P_DMF.Pair> pairs = new ArrayList<>();
    	boolean miss = false;
    	// lookups runs parallel to ud.list: a null lookup marks a DMF definition that no longer
    	// resolves.
    	for (int a = 0; a < lookups.length; a++)
    	{
    		if (lookups[a] != null)
    		{
    			pairs.add(new P_DMF.Pair(ud.list[a]));
    		}
    		else
    		{
    			miss = true;
    			fwdLog.append(prefix + "Removed invalid/non-existing DMF: " + ud.list[a]);
    		}
    	}
    	
    	if (pairs.size() == 0)
    	{
    		fwdLog.append(prefix + "Data Message Flow selection(s) invalid");
    		testCases.put(path, new P_DMF(new P_DMF.Pair[0]));
    		return true;
    	}
    	// list without the missing DMFs
    	P_DMF.Pair[] thisList = ud.list;
    	// The trimmed list is used only when something was dropped; otherwise the stored array is
    	// kept as is.
    	if (miss) thisList = pairs.toArray(new P_DMF.Pair[0]);

    	int[][] cArr = GetContextArray(attr);
    	
    	// Without assignment data: 1 instance per dmf, node from DmfToNode and the first context
    	int node = 0;
    	ArrayList<P_DMF.AData> list = new ArrayList<>();
    	int instCount = 0;
    	// With no stored assignments, one instance group is built per DMF. The node comes from the
    	// DmfToNode entry and the context from the context array.
    	if (ud.aData.length == 0)
    	{
    		// DmfToNode entries that fail to parse stay 0; an absent entry leaves the array empty.
    		P_Array p_a = DataUtil.GetP_Array(testCases.get("DmfToNode"));
    		int[] dmfToNode = new int[0];
    	    if (p_a != null)
    	    {
    	    	dmfToNode = new int[p_a.array.size()];
    	    	for (int a = 0; a < dmfToNode.length; a++)
    	    	{
    	    		try
    	    		{
    	    			String str = p_a.array.get(a).toString();
    	    			dmfToNode[a] = Integer.parseInt(str);
    	    		}
    	    		catch (Exception e)
    	    		{
    	    			
    	    		}
    	    	}
    	    }
    	    
    	    // Determine the mode of operation
    	    boolean distMode = (attr.numSecondary > 0 || DataUtil.TRUE.equals(testCases.get("DmfDistributionEnabler")));
    		// Distributed mode is on when secondaries exist or the DmfDistributionEnabler entry is
    		// TRUE; it decides how contexts are spread below.
    		if (distMode) fwdLog.append(prefix + "Upgrading in distributed mode");
    		else fwdLog.append(prefix + "Upgrading in non-distributed mode");
    		
    	    boolean nodeErr = false;
    		int cIdx = 0;
    	    
    	    for (int a = 0; a < ud.list.length; a++)
    	    {
    	    	if (lookups[a] == null) continue;
    	    	P_DMF inst = lookups[a];

    	    	// if distMode == false, all the contexts used = 0, val will be same for every instance
    	    	P_DMF.Row[] rows = new P_DMF.Row[1 + inst.list.length];
    	    	
    	    	// When DmfToNode is shorter than the list, node keeps the value used for the
    	    	// previous DMF.
    	    	if (dmfToNode.length > a) node = dmfToNode[a];
    	    	
    	    	// An out-of-range node is replaced by 0 and reported once after the loop.
    	    	if (node < 0 || node >= attr.numNodes)
    	    	{
    	    		node = 0;
    	    		nodeErr = true;
    	    	}
    	    	// cIdx moves on per DMF only in distributed mode, wrapping back to the first primary
    	    	// after the last; otherwise every instance uses the first primary's context.
    	    	rows[0] = new P_DMF.Row(node, cArr[cIdx][0], TRANSPORTS[0], false, 0, 0, 0, 0);
    	    	instCount += 1;
    	    	for (int b = 0; b < inst.list.length; b++)
    	    	{
    	    		int cv;
    	    		// Subflow b uses secondary slot b+1 of the current primary, or the primary's own
    	    		// context when it has no such slot.
    	    		if (distMode && cArr[cIdx].length > b + 1) cv = cArr[cIdx][b + 1];
    	    		else cv = cArr[cIdx][0];
    	    		rows[b + 1] = new P_DMF.Row(node, cv, TRANSPORTS[0], false, 0, 0, 0, 0);
    	    		instCount += 1;
    	    	}
    	    	list.add(new P_DMF.AData(ud.list[a], inst.list, rows));
    	    	// Example with numPrimary 2 and numSecondary 1, where cArr is [[0,1],[2,3]]: DMF 0
    	    	// gets contexts 0 and 1, DMF 1 gets 2 and 3, and DMF 2 wraps back to 0.
    	    	if (distMode) cIdx = (cIdx + 1) % cArr.length;
    	    }
    	    
    	    // Now add an instance set for each remaining primary context
    	    if (!distMode)
    	    {
    	    	// In non-distributed mode each DMF is repeated for every other primary p, with all
    	    	// its rows on context cArr[p][0]. instCount counts rows, and the loops stop once
    	    	// maxInstances would be passed.
    	    	for (int p = 1; p < attr.numPrimary; p++)
    	    	{
    	    		if (instCount >= attr.maxInstances) break;
    	    		
    	    		int ctx = cArr[p][0];
    	    		
    	    		for (int a = 0; a < ud.list.length; a++)
    		    	{
    	    			if (lookups[a] == null) continue;
    	    			P_DMF inst = lookups[a];
    	    			
    		    		P_DMF.Row[] rows = new P_DMF.Row[inst.list.length + 1];
    		    		instCount += rows.length;
    		    		if (instCount > attr.maxInstances) break;
    		    		
    		    		if (dmfToNode.length > a) node = dmfToNode[a];
    		    		rows[0] = new P_DMF.Row(node, ctx, TRANSPORTS[0], false, 0, 0, 0, 0);
    	    	    	for (int b = 0; b < inst.list.length; b++)
    	    	    	{
    	    	    		rows[b + 1] = new P_DMF.Row(node, ctx, TRANSPORTS[0], false, 0, 0, 0, 0);
    	    	    	}
    	    	    	list.add(new P_DMF.AData(ud.list[a], inst.list, rows));
    		    	}
    	    	}
    	    }
    	    if (nodeErr) fwdLog.append(prefix + "One or more DMF Instances have invalid node or context assignments"); 
    		fwdLog.append(prefix + "DMFs and/or Assignments upgraded");
    		ud = new P_DMF(thisList, list.toArray(new P_DMF.AData[0]));
        	testCases.put(path, ud);
    	}
    	else
    	{
    		// Messages about extra instances go to this local buffer so that fwdLog gets one
    		// message per DMF.
    		StringBuffer sb2 = new StringBuffer(); // messages of the extra instances are not forwarded

        	for (int a = 0; a < ud.list.length; a++)
	    	{
        		if (lookups[a] == null) continue;
        		P_DMF nv = lookups[a];
        		  
	    		// aData entries up to the list length belong to the list entry with the same
	    		// index.
	    		ud.aData[a] = UpdateInstances(ud.aData[a], nv.list, attr.allowSubFlowRoles, prefix, fwdLog);
	    		
	    		// additional instances reside after the list entries, match them by library and name
	    		for (int b = ud.list.length; b < ud.aData.length; b++)
	    		{
	    			// Entries past the list length are further instances; they are matched to the
	    			// DMF by library and name, then remapped to the same subflow list.
	    			if (ud.aData[b].mainflow.library != ud.list[a].library) continue;
	        		if (!ud.aData[b].mainflow.name.equals(ud.list[a].name)) continue;
	        		else
	    			{
	        			ud.aData[b] = UpdateInstances(ud.aData[b], nv.list, attr.allowSubFlowRoles, prefix, sb2);
	    			}
	    		}
	    	}
        	
        	// If a DMF doesn't exist anymore rebuild the instances from the remaining ones
        	if (miss)
    	    {
    			// After a DMF is dropped, groups are rebuilt for the surviving DMFs from the rows
    			// at the same aData index, padding missing rows with defaults.
    			for (int a = 0; a < ud.list.length; a++)
    	    	{
    				if (lookups[a] == null) continue;
    				P_DMF inst = lookups[a];

    	    		P_DMF.Row[] rows = new P_DMF.Row[inst.list.length + 1];

    	    		P_DMF.Row[] list_at_a = new P_DMF.Row[0];
    	    		if (ud.aData.length > a) list_at_a = ud.aData[a].rows;
    	    		
	    		    if (list_at_a.length > 0) rows[0] = list_at_a[0];
	    		    else rows[0] = new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0);
	    		    	
	    	    	for (int b = 0; b < inst.list.length; b++)
	    	    	{
	    	    		if (list_at_a.length > b + 1) rows[b + 1] = list_at_a[b + 1];
		    		    else rows[b + 1] = new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0);
	    	    	}
	    	    	
	    	    	list.add(new P_DMF.AData(ud.list[a], inst.list, rows));
    	    	}

    			fwdLog.append(prefix + "DMF Assignments upgraded");
        		ud = new P_DMF(thisList, list.toArray(new P_DMF.AData[0]));
        		testCases.put(path, ud);
        	}
    	} // non-empty ud
        
        // now must make sure that each row entry index is valid for the provided settings
        String em = Validate(ud, attr);
        // The final range checks run on ud as rebuilt above, or as stored when nothing was
        // rebuilt.
        if (em != null)
        {
        	fwdLog.append(prefix + "DMF Assignments, " + em);
        	fail = true;
        }
        		
        // A local network host cannot serve DNS queries from DMFs, so any DMF whose mix info
        // reports DNS fails the test case.
        if (attr.hasLocalNetworkHost)
        {
        	List<DmfKey> dmfTrafficList = new ArrayList<>();
        	for (P_DMF.Pair dmf : ud.list)
        	{
        		dmfTrafficList.add(new DmfKey(dmf.library, dmf.name));
			}
        	// A null answer from the service skips this check.
        	List<MixInfo> trafficMixInfos = TasServicesFactory.Instance().getDmfTrafficMixInfo(dmfTrafficList);
        	if (trafficMixInfos != null)
        	{
        		for (MixInfo tmi : trafficMixInfos)
        		{
        			if (tmi.hasDns)
        			{
                        fwdLog.append(prefix + "The test case is setup for Local Network Host and one or more DMFs are using DNS Query,\nuse Remote Network Host to use DNS Query in DMFs");
                        fail = true;
        			}
        		}
        	}
        }
        return fail;
    }

    /**
     * Checks stored data against attr and returns the first problem as text, or null when the data
     * is valid. Every aData must have subflows+1 rows and a mainflow found in ud.list. At most one
     * tracert DMF is allowed. Contexts and nodes must be in range, only the allowed number of "MN"
     * rows may appear, no DNS mainflow may use the Server role, ids must lie within MAX_UINT32,
     * and every node must be used.
     */
    private static String Validate(P_DMF ud, Attr attr)
    {
		if (ud.list.length > ud.aData.length)
		{
			return "Data missing";
		}

		// Make sure total inst count is valid and dmf populated everywhere that it needs to be
		int totalInst = 0;
		boolean tracertDmfFound = false;
		boolean used[] = new boolean[attr.numNodes];
		int numUe2Ue = 0;
		
		for (int x = 0; x < ud.aData.length; x++)
		{
			// each aData must point to a valid dmf in the ud.list
			P_DMF.Pair inst_dmf = null;
            P_DMF.AData aData;
			// A null entry or a null mainflow invalidates the whole set.
			if ((aData= ud.aData[x]) == null || aData.mainflow == null) return "Invalid";
			if (aData.rows == null || aData.rows.length != aData.subflows.length + 1) return "Invalid";
			
			boolean match = false;
			for (int y = 0; y < ud.list.length; y++)
			{
				if (aData.mainflow.equals(ud.list[y]))
				{
					match = true;
					inst_dmf = ud.list[y];
					break;
				}
			}
			if (!match) return "Instance isn't matched with DMF Definition";
			
			totalInst += aData.rows.length;
        	
			// Same context count as validate(Info): numPrimary*(1+numSecondary), plus one for sub
			// groups, or 3 for hybrid access.
			int numAssigns = attr.numPrimary + (attr.numPrimary * attr.numSecondary);
			if (attr.type == TYPE_SUB_GROUPS) numAssigns +=1;
			else if (attr.type == TYPE_HYBRID_ACCESS) numAssigns = 3;
			
			String err_wy = "Instances(" + x + ") ";
			
			// only 1 tracert DMF allowed
			if ("tracert".equals(aData.mainflow.protocol))
			{
				if (tracertDmfFound) return err_wy + "Can only have 1 tracert DMF per test case";
				else tracertDmfFound = true;
			}
			
			int mainCont = 0;
			P_DMF.Row[] arr = aData.rows;
			for (int y = 0; y < arr.length; y++)
			{
				String err = "Instances(" + x + ").Row(" + y;
				if (y == 0)
				{
					err += "/Mainflow): ";
					mainCont = arr[y].context;
				}
				else
				{
					err += "/Subflow" + (y) + "): ";
					// Under sub groups each subflow row must sit in the same group as its mainflow
					// row, as the dialog also requires.
					if (attr.type == TYPE_SUB_GROUPS && mainCont != arr[y].context)
					{
						return err + "Subflow Sub Group (Context) selection must match mainflow";
					}
				}
								
				if (arr[y].context >= numAssigns || arr[y].context < 0)
				{
					return err + "Context/bearer is out of range: " + arr[y].context;
				}
				else if (arr[y].node >= 0)
				{
					if (arr[y].node >= attr.numNodes)
					{
		    				return err + "Node is out of range: " + arr[y].node;
					}
					else used[arr[y].node] = true; // usage check
				}
				else if (attr.allowUe2Ue && arr[y].node == -1) {
					if (++numUe2Ue > attr.maxUe2UeInstances) {
		    				return err + "Invalid Node selections in DMF Assignments, only one MN to MN allowed";
					}
				}
				else
				{
		    				return err + "Node is out of range: " + arr[y].node;
				}
				// check roles 
				if (y == 0)
				{
					// Only the mainflow row's role is checked against its protocol: role 2,
					// Server, is refused for DNS DMFs.
					String protocol = inst_dmf.protocol;
					boolean role_mismatch = (arr[y].role == 2 && "dns".equals(protocol));
					if (role_mismatch) return err + "The role cannot be SERVER for DNS DMFs";
				}
				// Only the upper bound of the port is checked here, and only when override is set.
				if (arr[y].overridePort && arr[y].clientPort > 65535)
				{
					return err + "Client port is out of range: " + arr[y].clientPort;
				}
				if (arr[y].ratingGroup < 0 || arr[y].ratingGroup > LongTextField.MAX_UINT32)
				{
					return err + "Rating group is out of range: " + arr[y].ratingGroup;
				}
				if (arr[y].serviceId < 0 || arr[y].serviceId > LongTextField.MAX_UINT32)
				{
					return err + "Service ID is out of range: " + arr[y].serviceId;
				}
			}
		}
		
		// valid number of instances
        if (totalInst > attr.maxInstances)
        {
            return "This test case only have up to " + attr.maxInstances + " DMF Instances";
        }
        
        // usage requirement
        for (int i = 0; i < used.length; i++)
        {
            if (!used[i])
            {
                return "One or more Network Host nodes are not associated with DMF instances,\neither reduce the number of nodes or assign a DMF to each of them";
            }
        }

        return null;
    }
    
    /**
     * Adapts one stored AData to a new subflow list. When the count is unchanged, the new Pairs
     * are copied into v.subflows in place and v is returned. Otherwise the rows are regrouped into
     * a new AData: each group keeps its mainflow row and as many old subflow rows as fit, and new
     * slots get default rows. Example: 6 rows with 2 old subflows form 2 groups; with 1 new
     * subflow this leaves 4 rows, and with 3 new subflows it gives 8.
     */
    static P_DMF.AData UpdateInstances(P_DMF.AData v, P_DMF.Pair[] dmfs, boolean allowSubFlowRoles, String prefix, StringBuffer fwd)
    {
    	P_DMF.AData results = v;

    	int mrole = v.rows[0].role;
    	
    	if (v.subflows.length == dmfs.length)
    	{
    		// each subflow directly maps to a subflow
       		System.arraycopy(dmfs, 0, results.subflows, 0, dmfs.length);
    	}
    	else
    	{
    		// Stored rows may hold several consecutive instance groups, each subflows+1 rows long;
    		// numRamps is how many.
    		int numRamps = v.rows.length / (v.subflows.length + 1);
    		int ix =  numRamps * (dmfs.length + 1);
    		results = new P_DMF.AData(v.mainflow, dmfs, new P_DMF.Row[ix]);
    		
    		// remap the rows of each instance group
    		for (int a = 0; a < numRamps; a++)
    		{
    			int b = a * (v.subflows.length + 1); // record indexes for v
    			int x = a * (results.subflows.length + 1); // record indexes for results
				results.rows[x++] = v.rows[b++];
				
    			for (int c = 0; c < results.subflows.length; c++) // all subflows in the new mainflow DMF
    			{
    				if (v.subflows.length > c)
    				{
    					results.rows[x++] = new P_DMF.Row(v.rows[b++]);
    				}
    				else // new subflow gets default settings
    				{
    	                results.rows[x++] = new P_DMF.Row(0, 0, TRANSPORTS[0], false, 0, 0, 0, 0);
    				}
				}
    		}
    		
    		// announce it
    		if (v.subflows.length > dmfs.length) fwd.append(prefix + "DMF " + v.mainflow + " changed, subflows removed, Instances and Assignments removed");
    		else fwd.append(prefix + "DMF " + v.mainflow + " changed, subflows added, new Instances and Assignments set to default");
    	}
    	
    	// subflow roles must match the mainflow role
    	if (!allowSubFlowRoles)
    	{
	    	// Without allowSubFlowRoles, every row after the first gets the role of rows[0], and
	    	// each change writes a message to fwd.
	    	for (int x = 1; x < results.rows.length; x++) // start after the main
	    	{
	    		if (results.rows[x].role != mrole)
	    		{
	    			P_DMF.Row r = results.rows[x];
	    			results.rows[x] = new P_DMF.Row(r.node, r.context, r.transport, r.overridePort, r.clientPort, mrole, r.ratingGroup, r.serviceId);
	    			fwd.append(prefix + "DMF " + v.mainflow + " instance changed, a subflow's role selection set to match mainflow");
	    		}
	    	}
    	}
    	
    	return results;
    }
	
    /**
     * Adds report pairs: a header, one pair per mainflow row and one per subflow row, then an end
     * marker. Example of a TYPE_MAIN_AUX mainflow value: "0-Main-Any-not_overridden-Client-5-7",
     * with mix type and rate appended only when set. Mainflow roles print as ROLES labels, falling
     * back to Default when the index is out of range, while subflow roles print as numbers.
     */
    public final static void GenerateReport(P_DMF ud, ArrayList tests_rpt, Attr attr)
    {
		tests_rpt.add(new NVPair("--DMF Instances--", "node_idx-context-port-override-role-rating_grp-service_id-mixtype-rate"));

		for (int x = 0; x < ud.aData.length; x++)
		{
            P_DMF.AData data;
			P_DMF.Row mRow = (data= ud.aData[x]).rows[0];
			String context = IndexToString(mRow.context, attr);
			String port = "not_overridden";
			String r = ROLES[0];
			try
			{
				r = ROLES[mRow.role];
			}
			catch (Exception ee)
			{
				
			}
			if (mRow.overridePort) port = String.valueOf(mRow.clientPort);
			
			// mix type and rate are appended only when set
			String mixInit = "";
			if (data.mixType != null && data.mixType.length() > 0) mixInit += "-" + data.mixType;
			// The rate is appended only when it is positive, so a zero rate leaves no trailing
			// field.
			if (data.rate > 0) mixInit += "-" + data.rate;
			tests_rpt.add(new NVPair(data.mainflow.name, mRow.node + "-" + context + "-" + mRow.transport + "-" + port + "-" + r + "-" + mRow.ratingGroup + "-" + mRow.serviceId + mixInit));
			
			for (int y = 1; y < data.rows.length; y++)
			{
				P_DMF.Row tmpRow = data.rows[y];
				context = IndexToString(tmpRow.context, attr);
				port = "not_overridden";
				if (tmpRow.overridePort) port = String.valueOf(tmpRow.clientPort);
				
				tests_rpt.add(new NVPair(data.subflows[y-1].name, tmpRow.node + "-" + context + "-" + tmpRow.transport + "-" + port + "-" + tmpRow.role + "-" + tmpRow.ratingGroup + "-" + tmpRow.serviceId));
			}
		}
		tests_rpt.add(new NVPair("--End DMF Instances--", "----"));
    }
	
    /**
     * Numbers contexts in the same order as the combo labels: for each primary, its own index,
     * then its secondaries. Example: numPrimary 2 and numSecondary 2 give [[0,1,2],[3,4,5]].
     */
    public final static int[][] GetContextArray(Attr attrs)
    {
        int dc = 0;
        int[][] cArr = new int[attrs.numPrimary][];
        
        for (int a = 0; a < cArr.length; a++)
        {
        	cArr[a] = new int[attrs.numSecondary + 1];
        	cArr[a][0] = dc++;
        	for (int b = 1; b <(attrs.numSecondary + 1); b++)
        	{
        		cArr[a][b] = dc++;
        	}
        }
        
        return cArr;
    }

    // Convert from a table string to the index for the assignment row array
    public final static int StringToIndex(String context, Attr attr)
    {
    	// Parses a context label into its flat index using the same order as fillComboBox.
    	// "INVALID?" yields -1, while a label with an unexpected prefix yields 0, and a parse
    	// failure leaves 0 or the part already computed.
    	int ret = 0; // main or first value in the list
    	
    	if ("INVALID?".equals(context)) { ret = -1; } 
    	else if (attr.type == TYPE_MAIN_AUX)
    	{
    		if(!context.startsWith("Aux-")) return 0; // main
    		try
    		{
    			// Example: "Aux-2" gives 3, because index 0 is Main.
    			ret = Integer.parseInt(context.substring(4)) + 1; // go past Aux- prefix
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    	else if (attr.type == TYPE_NAT_CHUNKS)
    	{
    		if(!context.startsWith("C")) return 0;
    		try
    		{
    			ret = Integer.parseInt(context.substring(1));
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    	else if (attr.type == TYPE_DEF_DED)
    	{
       		// Example with numSecondary 2: "D1-B0" gives d=1 and c=1, so 1*2+1+1 = 4, the position
       		// of D1-B0 after D0, D0-B0, D0-B1 and D1. The substring after the dash skips the "B".
       		if(!context.startsWith("B") && !context.startsWith("D")) return 0;
       		else
       		{
       			if (attr.numSecondary > 0) // dedicated allowed
       			{
           			// parse Dn or Dn-Bm to the index
       				int dash = context.indexOf("-");
       				int c = 0;
       				
           			try
           			{
           				int d = 0;
           				if (dash > 0) // dedicated bearer specified
           				{
           					d = Integer.parseInt(context.substring(1, dash));
           					c = Integer.parseInt(context.substring(dash + 2)) + 1;
           				}
           				else d = Integer.parseInt(context.substring(1));
           				
           				int numSec = attr.numSecondary;
           				ret = d * numSec + d;
           				ret += c;
       				}
       				catch (Exception e)
           			{
           				
           			}
       			}
       			else // no dedicated bearers only default
       			{
       				try
       				{
       					ret = Integer.parseInt(context.substring(1));
       				}
           			catch (Exception e)
           			{
           				
           			}
       			}
       		}
    	}
    	else if (attr.type == TYPE_APN)
    	{
    		if(!context.startsWith("APN")) return 0; // APN0
    		try
    		{
    			ret = Integer.parseInt(context.substring(3));
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
    	else if (attr.type == TYPE_SUB_GROUPS)
    	{
    		if (context.startsWith("All")) ret = 0;
    		else if (context.startsWith("G"))
    		{
    			try
    			{
    				// Skips the five letters of "Group", so "Group3" gives 3.
    				ret = Integer.parseInt(context.substring(5));
    			}
    			catch (Exception e)
    			{
    				
    			}
    		}
    	}
    	else if (attr.type == TYPE_HYBRID_ACCESS)
    	{
    		if (context.startsWith("LTE")) ret = 1;
    		else if (context.startsWith("DSL")) ret = 2;
    		else ret = 0; // Both
    	}
    	else // TYPE_PRIM_SEC
    	{
    		// Same arithmetic as default and dedicated bearers: with numSecondary 1, "P1-S0" gives
    		// 1*1+1+1 = 3.
    		if(!context.startsWith("P") && !context.startsWith("D")) return 0;
    		else
    		{
    			if (attr.numSecondary > 0)
    			{
        			int cDash = context.indexOf("-");
        			int cCntr = 0;
        			
        			try
        			{
        				int cRamps = 0;
        				if (cDash > 0) // secondary specified
        				{
        					cRamps = Integer.parseInt(context.substring(1, cDash));
        					cCntr = Integer.parseInt(context.substring(cDash + 2)) + 1;
        				}
        				else cRamps = Integer.parseInt(context.substring(1));
        				
        				int numSec = attr.numSecondary;
        				ret = cRamps * numSec + cRamps;
        				ret += cCntr;
        			}
    				catch (Exception e)
        			{
        				
        			}
    			}
    			else // no secondaries, only primary
    			{
    				try
    				{
    					ret = Integer.parseInt(context.substring(1));
    				}
        			catch (Exception e)
        			{
        				
        			}
    			}
    		}
    	}
    	
    	return ret;
    }

	// Convert from an index to a table string for the assignment row array
    final public static String IndexToString(int index, Attr attr)
    {
    	// Turns a flat context index into its label by counting through the labels in fillComboBox
    	// order. When nothing matches and there is a single primary with no secondaries, it
    	// returns Main, C0, P0 or APN0 for those types and D0 for any other. Otherwise it returns
    	// "INVALID?", which StringToIndex maps to -1 so that validate rejects it.
    	if (attr.type == TYPE_MAIN_AUX)
    	{
    		// Any index of 0 or below shows as Main.
    		if (index <= 0) return "Main";
			else return "Aux-" + (index - 1);
    	}
    	else if(attr.type == TYPE_NAT_CHUNKS)
    	{
    		int val = 0;
    		for (int a = 0; a < attr.numPrimary; a++)
    		{
    			if (val++ == index) return "C" + a;
    		}
    	}
    	else if (attr.type == TYPE_PRIM_SEC)
    	{
    		int val = 0;
    		for (int a = 0; a < attr.numPrimary; a++)
    		{
       			if (val++ == index) return "P" + a;
       			else
       			{
       				for (int b = 0; b < attr.numSecondary; b++)
       				{
       					if (val++ == index) return "P" + a + "-S" + b;
       				}
       			}
    		}
    	}
    	else if (attr.type == TYPE_APN)
    	{
    		int val = 0;
    		for (int a = 0; a < attr.numPrimary; a++)
    		{
       			if (val++ == index) return "APN" + a;
    		}
    	}
    	else if (attr.type == TYPE_SUB_GROUPS)
    	{
    		if (index == 0) return "All Subs";
        	for (int a = 1; a <= attr.numPrimary; a++) // groups numbered 1..n
        	{
       			if (a == index) return "Group" + a;
       		}
    	}
    	else if (attr.type == TYPE_HYBRID_ACCESS)
    	{
    		if (index == 1) return "LTE";
    		else if (index == 2) return "DSL";
    		else return "Both";
    	}
    	else // TYPE_DEF_DED
    	{
    		int val = 0;
    		for (int a = 0; a < attr.numPrimary; a++)
    		{
       			if (val++ == index) return "D" + a;
       			else
       			{
       				for (int b = 0; b < attr.numSecondary; b++)
       				{
       					if (val++ == index) return "D" + a + "-B" + b;
       				}
       			}
    		}
    	}
    	
		if (attr.numPrimary == 1 && attr.numSecondary == 0)
		{
			if (attr.type == TYPE_MAIN_AUX) return "Main";
			else if (attr.type == TYPE_NAT_CHUNKS) return "C0";
			else if (attr.type == TYPE_PRIM_SEC) return "P0";
			else if (attr.type == TYPE_APN) return "APN0";
			else return "D0";
		}
				
		return "INVALID?";
	}

    /**
     * Table model whose answers depend on attr and on the panel's myEditable: it decides which
     * cells may be edited, supplies the instance number and the "NA" transport, sets the column
     * classes and names the context column by type.
     */
    class InstanceTableModel extends DefaultTableModel
    {
    	private Attr attr;

    	public InstanceTableModel(String[] columns, int rowCount, Attr attr)
    	{
    		super(columns, rowCount);
    		this.attr = attr;
    	}

    	@Override
    	public boolean isCellEditable(int row, int col)
    	{
    		// A read-only dialog locks every cell, whatever the column.
    		if (!myEditable) return false;
    		if (col == COL_INSTANCE) return false;
    		if (col == COL_DMF) return false;
    		if (col == COL_TRANSPORT && !attr.supportDualStack) return false;
    		if (col == COL_PORT)
    		{
    			// port only editable when the override is checked
    			Object override = getValueAt(row, COL_OVERRIDE);
    			// The port cell opens only while the override cell holds Boolean.TRUE.
    			if (override == null || !override.equals(Boolean.TRUE)) return false;
    		}
    		if (col == COL_CONTEXT)
    		{
    			// Sub groups and hybrid access always allow choosing, since their extra entries
    			// exist even with one primary.
    			if (!attr.chooseContexts) return false;
    			// Except for groups and tunnels, one primary with no secondaries leaves only one context to choose.
    			if (attr.type != TYPE_SUB_GROUPS && attr.type != TYPE_HYBRID_ACCESS
    					&& attr.numPrimary <= 1 && attr.numSecondary <= 0) return false;
    			return true;
    		}
    		return true;
    	}

    	@Override
    	public Object getValueAt(int row, int col)
    	{
    		// The instance column is the row index computed on each read, so it renumbers itself
    		// after removals and the stored null in column 0 is never shown.
    		if (col == COL_INSTANCE) return row;
    		if (col == COL_TRANSPORT && !attr.supportDualStack) return "NA";
    		return super.getValueAt(row, col);
    	}

    	@Override
    	public Class<?> getColumnClass(int col)
    	{
    		// Boolean makes the override column render as a check box; port, rating group and
    		// service id are reported as Long, and every other column as String.
    		if (col == COL_OVERRIDE) return Boolean.class;
    		if (col != COL_PORT && col != COL_RATING_GROUP && col != COL_SERVICE_ID) return String.class;
    		return Long.class;
    	}

    	@Override
    	public String getColumnName(int col)
    	{
    		// Only the context header changes with attr.type; the other headers come from COLUMNS.
    		if (col == COL_CONTEXT)
    		{
    			switch (attr.type)
    			{
    				case TYPE_MAIN_AUX:
    					return "<html><center>Service<br/>Instance</center></html>";
    				case TYPE_DEF_DED:
    					return "<html><center>Bearer<br>D-Def/B-Ded</center></html>";
    				case TYPE_NAT_CHUNKS:
    					return "<html><center>Nat Chunk</center></html>";
    				case TYPE_APN:
    					return "<html><center>APN</center></html>";
    				case TYPE_SUB_GROUPS:
    					return "<html><center>Group</center></html>";
    				case TYPE_HYBRID_ACCESS:
    					return "<html><center>Tunnel</center></html>";
    				default:
    					return "<html><center>Context</center></html>";
    			}
    		}
    		return DmfAssignmentsDiag.COLUMNS[col];
    	}
    }
}
