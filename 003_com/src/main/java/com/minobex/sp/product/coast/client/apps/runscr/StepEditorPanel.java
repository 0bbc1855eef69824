/*
 * Provides a Swing editor for a run script's list of steps, shown in a table, plus a toolbar for
 * the run settings: iterations, duration, auto-stop and abort time. The constructor builds the
 * buttons, popup menus and key bindings. Each of them calls a private insert, delete or move
 * method, and those methods hand the actual change to RunScriptModel. The constructor then loads
 * the model's config into toolbar fields that belong to the model and registers the panel as a
 * RunScriptListener. From then on, callbacks such as onRowInserted and onScriptAdded keep one
 * combo editor per row, held in four lists, in step with the table. Editing controls, row
 * selection and the mouse handlers are live only while the model's getSelectedIndex() returns 1,
 * and updateControls re-applies that rule after every change.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.common.TableUtil;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.TestStep;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The constructor dereferences scriptModel at once to take the toolbar fields, so a null model
 * fails before any widget is built.
 */
public final class StepEditorPanel extends JPanel implements RunScriptListener
{
    private final JPanel contentPanel = new JPanel();
    /**
     * Row background colours used by StepCellRenderer. The current row beats selection, and
     * selection beats the activity and state colours.
     */
    private static final Color CURRENT_ROW_COLOR = Color.green;
    private static final Color ACTIVITY_COLOR = Color.yellow;
    private static final Color STATE_COLOR = Color.pink;
    /**
     * Created during field initialisation, so StepTable's constructor already captures this panel
     * as its parent.
     */
    StepTable stepTable = new StepTable();
    private final JButton stepBuilderButton = new JButton();
    private final Component stepBuilderStrut = Box.createHorizontalStrut(5);
    private final JToolBar toolBar = new JToolBar();
    private final JLabel iterationsLabel = new JLabel();

    private final JLabel durationLabel = new JLabel();
    private final JLabel minutesColon = new JLabel();
    private final JLabel hoursColon = new JLabel();

    /**
     * These final fields are assigned from the model's own fields in the constructor, so the
     * toolbar shows the very component objects the model holds.
     */
    private final LongTextField iterationsField;
    private final LongTextField hoursField;
    private final LongTextField minutesField;
    private final LongTextField secondsField;
    private final JCheckBox abortCheckBox;
    private final LongTextField abortSecondsField;
    private final JCheckBox autoStopCheckBox;
    /**
     * A single text editor shared by column 5 of every row, unlike the per-row combo editors
     * below.
     */
    private final DefaultCellEditor textEditor = new TableUtil.TextCellEditor(new JTextField());
    private final JScrollPane tableScroll = new JScrollPane();
    private final BorderLayout contentLayout = new BorderLayout();

    // Data model for this panel
    private RunScriptModel scriptModel = null;
	/**
	 * Row painted in CURRENT_ROW_COLOR. The value -1 matches no row, so nothing is highlighted
	 * until setCurrentRow is called.
	 */
	private int currentRow = -1;

    /**
     * One combo editor per table row, with the list index equal to the row number.
     * StepTable.getCellEditor hands col1Editors out for column 1, col2 for column 2, col3 for
     * column 3 and col4 for column 4. Because buildEditors appends and onRowInserted inserts at
     * the row's position, these lists must follow the table's row order.
     */
    private final ArrayList<DefaultCellEditor> col1Editors = new ArrayList<DefaultCellEditor>();
    private final ArrayList<DefaultCellEditor> col2Editors = new ArrayList<DefaultCellEditor>();
    private final ArrayList<DefaultCellEditor> col3Editors = new ArrayList<DefaultCellEditor>();
    private final ArrayList<DefaultCellEditor> col4Editors = new ArrayList<DefaultCellEditor>();

    private final JMenuItem insertBelowItem = new JMenuItem();
    private final JPopupMenu tablePopup = new JPopupMenu();
    private final JPopupMenu scrollPopup = new JPopupMenu();
    
    private final JMenuItem insertLastItem = new JMenuItem();
    private final JMenu insertMenu = new JMenu();
    private final JMenuItem insertAboveItem = new JMenuItem();
    private final JMenuItem deleteItem = new JMenuItem();
    private final BorderLayout mainLayout = new BorderLayout();
    private final JPanel buttonPanel = new JPanel();
    private final JButton insertButton = new JButton(); 
    private final JButton deleteButton = new JButton();
    private final JButton moveUpButton = new JButton();
    private final JButton moveDownButton = new JButton();
    private Component spacer1 ;
	private Component spacer2;
	private Component spacer3;
    private final JMenuItem moveUpMenuItem = new JMenuItem();
    private final JMenuItem moveDownMenuItem = new JMenuItem();
    private final JMenuItem stepBuilderMenuItem = new JMenuItem();
    private final JMenuItem scrollStepBuilderItem = new JMenuItem();
    private final JPanel southPanel = new JPanel();
    private JLabel stepLabel = new JLabel();

    public StepEditorPanel(RunScriptModel scriptModel)
    {
    	// The toolbar controls come from the model instead of being created here. Whatever the
    	// user types in them is therefore held by the same objects the model already refers to.
    	iterationsField = scriptModel.iterationsField;
    	hoursField = scriptModel.durationField;
    	minutesField = scriptModel.hoursField;
    	secondsField = scriptModel.minutesField;
    	abortCheckBox = scriptModel.abortCheckBox;
    	abortSecondsField = scriptModel.abortSecondsField;
    	autoStopCheckBox = scriptModel.autoStopCheckBox;

        try
        {
            // Layout and wiring are wrapped in one try. Any exception is printed, and construction
            // still goes on to bind the model after the catch.
            spacer1 = Box.createHorizontalStrut(5) ;
			spacer2 = Box.createHorizontalStrut(5);
			spacer3 = Box.createHorizontalStrut(5);
			contentPanel.setLayout(contentLayout);

            // A single interval keeps the selection one contiguous block. The delete and move
            // methods rely on this, since they treat getSelectedRow() up to getSelectedRowCount()
            // rows later as the whole selection.
            stepTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            insertBelowItem.setText("Below");
            insertBelowItem.setMnemonic(KeyEvent.VK_B);
            insertBelowItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        insertBelow();
                    }
                });
            insertLastItem.setText("Last");
            insertLastItem.setMnemonic(KeyEvent.VK_L);
            // The accelerator labels the menu item. The Insert key also works without the menu
            // through the input-map binding at the end of the constructor.
            insertLastItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            insertLastItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        insertLast();
                    }
                });
            insertMenu.setText("Insert Step");
            insertMenu.setToolTipText("Insert a step");
            insertMenu.setMnemonic(KeyEvent.VK_I);
            insertMenu.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Add_Icon.png")));
            insertAboveItem.setText("Above");
            insertAboveItem.setMnemonic(KeyEvent.VK_A);
            insertAboveItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        insertAbove();
                    }
                });
            deleteItem.setText("Delete");
            deleteItem.setToolTipText("Delete selected step(s)");
            deleteItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Remove_Icon.png")));
            deleteItem.setMnemonic(KeyEvent.VK_D);
            // Delete is bound twice in the same way: as a menu accelerator here and as a
            // window-wide key binding after the model is attached.
            deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            deleteItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        deleteSteps();
                    }
                });
            this.setLayout(mainLayout);
            insertButton.setText("Insert");
            insertButton.setToolTipText("Insert a new step (Insert)");
            insertButton.setMargin(new Insets(1, 2, 1, 2));
            insertButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Add_Icon.png")));
            insertButton.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        insertStep();
                    }
                });
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            GridBagLayout gridBagLayout1 = new GridBagLayout();
            // Nine grid columns. Zero imposes no minimum width, and the last entry gives column 8,
            // the step builder strut, a minimum of 7 pixels.
            gridBagLayout1.columnWidths = new int[] {0,0,0,0,0,0,0,0, 7};

            buttonPanel.setLayout(gridBagLayout1);
            deleteButton.setText("Delete");
            deleteButton.setToolTipText("Delete selected step(s) (Delete)");
            deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__Remove_Icon.png")));
            deleteButton.setMargin(new Insets(1, 2, 1, 2));
            deleteButton.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        deleteSteps();
                    }
                });
            moveUpButton.setText("Move Up");
            moveUpButton.setToolTipText("Move selected step(s) up (Alt-Up)");
            moveUpButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__UpArrow_Icon.png")));
            moveUpButton.setMargin(new Insets(1, 2, 1, 2));
            // The arrow-key mnemonics match the Alt-Up and Alt-Down accelerators on the popup menu
            // items, so either path moves the block.
            moveUpButton.setMnemonic(KeyEvent.VK_UP);
            moveUpButton.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        moveUp();
                    }
                });
            moveDownButton.setText("Move Down");
            moveDownButton.setToolTipText("Move selected step(s) down (Alt-Down)");
            moveDownButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16__DownArrow_Icon.png")));
            moveDownButton.setMargin(new Insets(1, 2, 1, 2));
            moveDownButton.setMnemonic(KeyEvent.VK_DOWN);
            moveDownButton.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        moveDown();
                    }
                });

            moveUpMenuItem.setText("Move Up");
            moveUpMenuItem.setToolTipText("Move selected step(s) up");
            moveUpMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16__UpArrow_Icon.png")));
            moveUpMenuItem.setMnemonic(KeyEvent.VK_U);
            moveUpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_MASK));
            moveUpMenuItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        moveUpSelected();
                    }
                });
            moveDownMenuItem.setText("Move Down");
            moveDownMenuItem.setToolTipText("Move selected step(s) down");
            moveDownMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16__DownArrow_Icon.png")));

            moveDownMenuItem.setMnemonic(KeyEvent.VK_D);
            moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_MASK));
            moveDownMenuItem.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        moveDownSelected();
                    }
                });
            stepBuilderMenuItem.setText("Step Builder");
            stepBuilderMenuItem.setToolTipText("Open the step builder");
            stepBuilderMenuItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16_StepBuilder_Icon.png")));
            stepBuilderMenuItem.setMnemonic(KeyEvent.VK_B);
            stepBuilderMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK));
            stepBuilderMenuItem.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    openStepBuilder();
                }
            });
            scrollStepBuilderItem.setText("Step Builder");
            scrollStepBuilderItem.setIcon(new ImageIcon(this.getClass().getResource("/16x16_StepBuilder_Icon.png")));
            scrollStepBuilderItem.addActionListener(new ActionListener() 
            {
                
                @Override
                public void actionPerformed(ActionEvent e) 
                {
                    openStepBuilder();
                }
            });
            
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(1);
            southPanel.setLayout(flowLayout);
            southPanel.add(buttonPanel);

            contentPanel.add(southPanel, BorderLayout.SOUTH);
            // This bevel border replaces the empty border given to buttonPanel earlier; only the
            // last setBorder call takes effect.
            buttonPanel.setBorder(BorderFactory.createLoweredBevelBorder());
            stepLabel.setToolTipText("");
            stepLabel.setText("Step   ");
            this.add(contentPanel, BorderLayout.CENTER);
            contentPanel.add(tableScroll, BorderLayout.CENTER);

            GridBagConstraints stepLabelConstraints = new GridBagConstraints();
            stepLabelConstraints.gridx = 0;
            stepLabelConstraints.gridy = 0;
            stepLabelConstraints.insets = new Insets(2,0,2,0);
            buttonPanel.add(stepLabel, stepLabelConstraints);
            
            GridBagConstraints insertButtonConstraints = new GridBagConstraints();
            insertButtonConstraints.gridx = 1;
            insertButtonConstraints.gridy = 0;
            insertButtonConstraints.insets = new Insets(0, 0, 0, 0);
            buttonPanel.add(insertButton, insertButtonConstraints);

            GridBagConstraints spacer1Constraints = new GridBagConstraints();
            spacer1Constraints.gridx = 2;
            spacer1Constraints.gridy = 0;
            // ipady adds 20 pixels of internal height to each spacer strut. Together with the
            // 5-pixel top inset, this sets the button row's height.
            spacer1Constraints.ipady = 20;
			spacer1Constraints.insets = new Insets(5, 0, 0, 0);

            buttonPanel.add(spacer1, spacer1Constraints);
            
            GridBagConstraints deleteButtonConstraints = new GridBagConstraints();
            deleteButtonConstraints.gridx = 3;
            deleteButtonConstraints.gridy = 0;
            deleteButtonConstraints.insets = new Insets(0, 0, 0, 0);
            buttonPanel.add(deleteButton, deleteButtonConstraints);
            
            GridBagConstraints spacer2Constraints = new GridBagConstraints();
            spacer2Constraints.gridx = 4;
            spacer2Constraints.gridy = 0;
            spacer2Constraints.ipady = 20;
			spacer2Constraints.insets = new Insets(5, 0, 0, 0);

            buttonPanel.add(spacer2, spacer2Constraints);
            
            GridBagConstraints moveUpButtonConstraints = new GridBagConstraints();
            moveUpButtonConstraints.gridx = 5;
            moveUpButtonConstraints.gridy = 0;
            moveUpButtonConstraints.insets = new Insets(0, 0, 0, 0);
            buttonPanel.add(moveUpButton, moveUpButtonConstraints);

            GridBagConstraints spacer3Constraints = new GridBagConstraints();
            spacer3Constraints.gridx = 6;
            spacer3Constraints.gridy = 0;
            spacer3Constraints.ipady = 20;
			spacer3Constraints.insets = new Insets(5, 0, 0, 0);

            buttonPanel.add(spacer3, spacer3Constraints);

            GridBagConstraints moveDownButtonConstraints = new GridBagConstraints();
            moveDownButtonConstraints.gridx = 7;
            moveDownButtonConstraints.gridy = 0;
            moveDownButtonConstraints.insets = new Insets(0, 0, 0, 0);
            buttonPanel.add(moveDownButton, moveDownButtonConstraints);

            GridBagConstraints stepBuilderButtonConstraints = new GridBagConstraints();
            stepBuilderButtonConstraints.gridy = 0;
            // The step builder button goes in grid column 10, after the strut in column 8. Column
            // 9 stays empty.
            stepBuilderButtonConstraints.gridx = 10;

            GridBagConstraints stepBuilderSpacerConstraints = new GridBagConstraints();
            stepBuilderSpacerConstraints.gridx = 8;
            stepBuilderSpacerConstraints.gridy = 0;
            stepBuilderSpacerConstraints.ipady = 20;
            stepBuilderSpacerConstraints.insets = new Insets(5, 0, 0, 0);

            buttonPanel.add(stepBuilderStrut, stepBuilderSpacerConstraints);
            buttonPanel.add(stepBuilderButton, stepBuilderButtonConstraints);

            stepBuilderButton.setText("Step Builder");
            stepBuilderButton.setIcon(new ImageIcon(this.getClass().getResource("/16x16_StepBuilder_Icon.png")));
            stepBuilderButton.setToolTipText("Open the step builder (Alt-B)");
            stepBuilderButton.setMnemonic(KeyEvent.VK_B);
            stepBuilderButton.setMargin(new Insets(1, 5, 1, 5));
            stepBuilderButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    openStepBuilder();
                }
            });

            // The table is placed in the scroll pane's viewport. Clicks on the table itself reach
            // the table's own mouse listener, not the scroll pane's.
            tableScroll.getViewport().add(stepTable, null);
            tablePopup.add(insertMenu);
            tablePopup.add(deleteItem);
            tablePopup.add(moveUpMenuItem);
            tablePopup.add(moveDownMenuItem);
            tablePopup.add(new JSeparator());
            tablePopup.add(stepBuilderMenuItem);
            scrollPopup.add(scrollStepBuilderItem);
            insertMenu.add(insertAboveItem);
            insertMenu.add(insertBelowItem);
            insertMenu.add(insertLastItem);
            // A right press on the scroll pane shows the popup with only the step builder item.
            // This happens only in the editable mode, and the instanceof test skips the popup when
            // the component at that point is a JTable.
            tableScroll.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent event) {
                    if (event.getButton() == MouseEvent.BUTTON3)
                    {
                        // Inside this listener, scriptModel is the constructor parameter. The
                        // field of the same name is only assigned after the try block.
                        if (scriptModel.getSelectedIndex() == 1 && !(tableScroll.getComponentAt(event.getX(), event.getY()) instanceof JTable))
                        {
                            scrollPopup.show(event.getComponent(), event.getX(), event.getY());
                        }
                    }
                }
                
            });
            this.add(toolBar, BorderLayout.NORTH);
          GapFlowLayout gapFlowLayout1 = new GapFlowLayout(0,1,3);
          toolBar.setLayout(gapFlowLayout1);
          toolBar.setFloatable(false);

          toolBar.add(Box.createHorizontalStrut(5));

          iterationsLabel.setToolTipText(Strings.InHtml("How many times the test session sequence is repeatedly executed<br/>using a continuous Elapsed Time and single/shared result files"));
          toolBar.add(iterationsLabel);
          iterationsLabel.setText("Iterations");
          toolBar.add(iterationsField);
          iterationsField.setColumns(5);
          iterationsField.setToolTipText(Strings.GTEandLTE("Iterations", "1", "99999"));

          toolBar.add(Box.createHorizontalStrut(5));

          durationLabel.setToolTipText(Strings.InHtml("Parallel Test Duration: Duration that TCs should be in RUNNING state.<br/>Total Elapsed Time will be Duration plus Init+Start and Stop+Cleanup<br/>of all TCs followed by TS file transfers and results generation"));
          toolBar.add(durationLabel);
          durationLabel.setText(" Duration (HH:MM:SS)");
          toolBar.add(hoursField);
          hoursField.setColumns(5);
          hoursField.setToolTipText(Strings.GTEandLTE("Hours", "0", "99999"));
          toolBar.add(hoursColon);
          hoursColon.setText(":");
          toolBar.add(minutesField);
          minutesField.setColumns(2);
          minutesField.setToolTipText(Strings.GTEandLTE("Minutes", "0", "60 (accepts up to 99)"));
          toolBar.add(minutesColon);
          minutesColon.setText(":");
          toolBar.add(secondsField);
          secondsField.setColumns(2);
          secondsField.setToolTipText(Strings.GTEandLTE("Seconds", "0", "60 (accepts up to 99)"));
          hoursField.setPreferredSize(new Dimension(110, 20));
          minutesField.setPreferredSize(new Dimension(50, 20));
          secondsField.setPreferredSize(new Dimension(50, 20));
          // This second call replaces the 110×20 size set a few lines above, so the hours field
          // ends up 50 pixels wide.
          hoursField.setPreferredSize(new Dimension(50, 20)); 
          iterationsField.setPreferredSize(new Dimension(150, 20));

          toolBar.add(Box.createHorizontalStrut(5));

          autoStopCheckBox.setToolTipText(Strings.InHtml("Select to automatically stop a running parallel test when<br>all test cases are either STOPPED or UNITIALIZED.<br/>Only applicable for unlimited parallel tests without a limiting duration set<br/>Useful with auto-stopping TCs and when directly commanding TCs"));
          toolBar.add(autoStopCheckBox);
          
          toolBar.add(Box.createHorizontalStrut(5));
          
          abortSecondsField.setColumns(7);
          abortSecondsField.setPreferredSize(new Dimension(100, 20));
          
          toolBar.add(abortCheckBox);
          toolBar.add(abortSecondsField);

          abortCheckBox.setToolTipText(Strings.InHtml("Select to automatically abort the test after a given Elapsed Time as a catch all<br/>to protect against stuck TS or automation control steps"));
          // The abort tooltip wraps the bound text from GTEandLTE in HTML so that the embedded
          // line break is rendered.
          abortSecondsField.setToolTipText(Strings.InHtml(Strings.GTEandLTE("Number of (Elapsed Time) seconds to wait before automatically aborting the test<br/>", "0/Never or Parallel Test Duration", "9999999")));

          // Ticking or clearing the abort box runs updateControls, which enables abortSecondsField
          // to match the box.
          abortCheckBox.addActionListener(e -> updateControls());
          
          StyleUtil.Apply(toolBar, true);
        
            
            this.stepTable.addMouseListener(new MouseAdapter() {
                // Row where a left press began a possible drag. It stays -1 on a right press, on a
                // press while a combo popup is open, and when rowAtPoint finds no row, so
                // mouseReleased then moves nothing.
                private int pressedRow = -1;
                
                @Override
                public void mousePressed(MouseEvent e) {
                    pressedRow = -1;
                    if (e.getButton() == MouseEvent.BUTTON3) 
                    {
                        // The popup and the selection change apply only in the editable mode, so
                        // right clicks do nothing otherwise.
                        if (scriptModel.getSelectedIndex() == 1) {
                            int row = stepTable.rowAtPoint(new Point(e.getX(), e.getY()));
                            int selRowStart = stepTable.getSelectedRow();
                            int selRowEnd = selRowStart + stepTable.getSelectedRowCount();
                            // selRowEnd is exclusive. With rows 3–5 selected, start is 3 and end
                            // is 6. A right click on row 4 keeps all three rows selected, while a
                            // click on row 7 selects only row 7.
                            if (selRowStart == -1 || row < selRowStart || row > (selRowEnd-1))
                                // Multi-select should be preserved on right click if over a selected row
                                stepTable.changeSelection(row, 1, false, false);
                            tablePopup.show(e.getComponent(), e.getX(), e.getY());
                        }
                    } 
                    else if (e.getButton() == MouseEvent.BUTTON1)
                    {
                        Component c;
                        // When a combo editor's list is open, the click is choosing an item in it.
                        // Returning here leaves pressedRow at -1, so the release does not drag a
                        // row, and it also skips updateControls.
                        if ((c = stepTable.getEditorComponent()) != null && c instanceof JComboBox)
                        {
                            if (((JComboBox)(c)).isPopupVisible()) return;
                        }
                        pressedRow = stepTable.rowAtPoint(e.getPoint());
                    }
                    updateControls();
                }
                
                @Override
                public void mouseReleased(MouseEvent e) 
                {
                    // Dragging a step moves it one row at a time through the model. A press on row
                    // 2 and release on row 5 calls moveStepDown for 2, 3 and 4. A press on row 5
                    // and release on row 2 calls moveStepUp for 5, 4 and 3.
                    if (pressedRow >= 0 && scriptModel.getSelectedIndex() == 1)
                    {
                        int row = stepTable.rowAtPoint(e.getPoint());
                        if (row > pressedRow) 
                        {
                            // Each pass moves the same step, which after the previous pass sits at
                            // pressedRow+i, so the index walks along with it.
                            for (int i = 0; i < (row - pressedRow); i++)
                                scriptModel.moveStepDown(pressedRow + i);
                        }
                        else if (row >= 0 && row != pressedRow)
                        {
                            // A release outside every row gives -1. That fails both this test and
                            // the one above, so nothing moves.
                            for (int i = 0; i < (pressedRow - row); i++) 
                                scriptModel.moveStepUp(pressedRow - i);
                          }
                    }
                }
            });
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // The field is assigned only after the widgets exist. updateControls, onComboSelected,
        // getRowSelectionAllowed and the renderer all read it, so it must be set before
        // addListener lets the model call back.
        this.scriptModel = scriptModel;
        stepTable.setModel(this.scriptModel.getStepModel());
        stepTable.getTableHeader().setReorderingAllowed(false);
        // Needs the step model already installed, because buildEditors creates one set of editors
        // per row the table model currently reports.
        buildEditors();

        // The duration is split as seconds into H:M:S. For example, 3725 gives 1 hour with 125
        // left over, then 2 minutes, and 5 seconds remain.
        int partTime = scriptModel.getConfig().getDuration();

        int hrs = partTime/3600;
        partTime %= 3600;
        int min = partTime/60;
        partTime %= 60;
        int sec = partTime;

        hoursField.setValue((long) hrs);
        minutesField.setValue((long) min);
        secondsField.setValue((long) sec);
        iterationsField.setValue((long) scriptModel.getConfig().getLoops());
        // The abort box starts ticked only when the stored abort time is positive. Zero or less
        // leaves it clear, while the field still shows the stored number.
        abortCheckBox.setSelected(scriptModel.getConfig().getAbortSeconds()>0);
        abortSecondsField.setValue((long) scriptModel.getConfig().getAbortSeconds());
        autoStopCheckBox.setSelected(scriptModel.getConfig().isAutoStop());
        this.scriptModel.addListener(this);
        updateControls();
        // These widths for columns 0 and 5 are overwritten by configureColumnWidths on the next
        // lines, which sets 45 and 75.
        TableColumn typeColumn = stepTable.getColumnModel().getColumn(0);
        typeColumn.setPreferredWidth(15);
        TableColumn timeColumn = stepTable.getColumnModel().getColumn(5);
        timeColumn.setPreferredWidth(40);
        configureColumnWidths();
        // The renderer is registered for whatever class column 0 reports, so it paints every
        // column whose class matches.
        stepTable.setDefaultRenderer(stepTable.getColumnClass(0), new StepCellRenderer());
        // The Delete key clicks the button only while it is enabled. This way updateControls'
        // rules, such as the mode check and needing a selection, also govern the keyboard.
        AbstractAction deleteAction = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent ve) 
            {
               if (deleteButton.isEnabled()) deleteButton.doClick();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes the key work wherever focus is in the window, not only in
        // the table.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW ).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_criteria");
        getActionMap().put("delete_criteria", deleteAction);
        
        AbstractAction addAction = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent ve) 
            {
               // Insert takes the same route as Delete, so the key does nothing while
               // updateControls has the insert button disabled.
               if (insertButton.isEnabled()) insertButton.doClick();
            }
        };
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW ).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "add_action");
        getActionMap().put("add_action", addAction);
    }

    /**
     *  Sizes the target columns to fit the longest combo box entry and
     *  sets the widths of the remaining columns
     */
    private void configureColumnWidths()
    {
         // Target widths are taken from the type combo of row 0. Every type combo holds the same
         // items, because they are built from the same lists and changed together in onScriptAdded
         // and onScriptRemoved. With no rows, only the fixed widths below are applied.
         if (col1Editors.size() > 0)
         {
             DefaultCellEditor col2Editor = col1Editors.get(0);
             JComboBox col2ComboBox = (JComboBox)col2Editor.getComponent();
             int longest = 0;
             for (int i = 0; i < col2ComboBox.getItemCount(); ++i)
             {
                 // Length is measured in characters of each item's toString(), including the
                 // action names and the script entries.
                 if (longest < col2ComboBox.getItemAt(i).toString().length())
                 {
                     longest = col2ComboBox.getItemAt(i).toString().length();
                 }
             }
             TableColumn targetNameColumn = stepTable.getColumnModel().getColumn(1);
             // Roughly 6 pixels per character: a longest entry of 20 characters gives columns 1
             // and 3 a preferred width of 120.
             targetNameColumn.setPreferredWidth(longest*6);
             targetNameColumn = stepTable.getColumnModel().getColumn(3);
             targetNameColumn.setPreferredWidth(longest*6);
         }
        // Fixed preferred and maximum widths for the narrow columns 0, 2, 4 and 5. The caps stop
        // these columns from widening when the table is resized.
        TableColumn column = stepTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(45);
        column.setMaxWidth(65);
        column = stepTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(75);
        column.setMaxWidth(110);
        column = stepTable.getColumnModel().getColumn(5);
        column.setPreferredWidth(75);
        column.setMaxWidth(85);
        column = stepTable.getColumnModel().getColumn(4);
        column.setPreferredWidth(80);
        column.setMaxWidth(110);
    }

    /**
     * Used to mark a row, for example from outside the panel. The repaint lets StepCellRenderer
     * paint the new row green and the old one normally. Pass -1 to clear.
     */
    public void setCurrentRow(int row)
    {
        this.currentRow = row;
        stepTable.repaint();
    }

    private void insertStep()
    {
        // Passes mode 3 with the first selected row. These are the same arguments insertLast uses,
        // but no edit completion is called first.
        scriptModel.insertStep(3, stepTable.getSelectedRow());
    }

    private void deleteSteps()
    {
        // TableUtil.CompleteEdits is called before any row changes, as in the move and insert
        // handlers.
        TableUtil.CompleteEdits(stepTable);
        // Delete all rows selected
        int selRowStart = stepTable.getSelectedRow();
        // With nothing selected, getSelectedRow is -1 and no step is removed.
        if (selRowStart >= 0)
        {
            int selRowEnd = selRowStart + stepTable.getSelectedRowCount();
            stepTable.getSelectedRowCount();
            // Removal goes from the last selected row back to the first, so each index still names
            // its original row even if removing a row shifts the ones after it. Rows 2–4 are
            // removed in the order 4, 3, 2.
            for (int i=selRowEnd-1; i >= selRowStart; --i)
            {
                scriptModel.removeStep(i);               
            }
        }
        // Focus returns to the table so that keyboard actions continue there after a button was
        // clicked.
        stepTable.requestFocus();
    }

    private void moveUp()
    {
        // The buttons reach here, while the Alt-Up menu item goes straight to moveStepsUp.
        TableUtil.CompleteEdits(stepTable);
        moveStepsUp();
    }

    private void moveStepsUp()
    {
        int selRowStart = stepTable.getSelectedRow();
        // Can not move up if the selection starts at the first row
        if (selRowStart > 0)
        {
            TableUtil.CompleteEdits(stepTable);
            int selRowEnd = selRowStart + stepTable.getSelectedRowCount();
            for (int i=selRowStart; i < selRowEnd; ++i)
            {
                scriptModel.moveStepUp(i);               
            }
            // The end index is exclusive, so the new last selected row is selRowEnd - 2. For
            // selection 2–4, end is 5 and the new interval is 1 to 3.
            stepTable.setRowSelectionInterval(selRowStart - 1, selRowEnd - 1 - 1);            
            stepTable.scrollRectToVisible(stepTable.getCellRect(selRowStart - 1, 0, true));                
        }
        // Called even when nothing moved, so the enabled state always matches the current
        // selection.
        updateControls();
        stepTable.requestFocus();
    }

    private void moveDown()
    {
        TableUtil.CompleteEdits(stepTable);
        moveStepsDown();
    }

    private void moveStepsDown()
    {
        int selRowStart = stepTable.getSelectedRow();
        // Can not move down if nothing is selected or if the selection ends at the last row
        if (-1 != selRowStart)
        {
            TableUtil.CompleteEdits(stepTable);
            int selRowEnd = selRowStart + stepTable.getSelectedRowCount();
            // Nothing moves when the block already ends at the last row. With 6 rows and rows 2–4
            // selected, the end is 5, which is less than 6, so the move goes ahead.
            if (selRowEnd < stepTable.getRowCount())
            {
                // Rows are moved from the bottom of the block up. For rows 2–4, moveStepDown is
                // called for 4, 3 and 2, and the selection becomes 3–5 with row 5 scrolled into
                // view.
                for (int i=selRowEnd-1; i >= selRowStart; --i)
                {
                    scriptModel.moveStepDown(i);               
                }
                stepTable.setRowSelectionInterval(selRowStart + 1, selRowEnd + 1 - 1);            
                stepTable.scrollRectToVisible(stepTable.getCellRect(selRowEnd + 1 - 1, 0, true));                
            }
        }
        updateControls();
        stepTable.requestFocus();
    }

    private void insertBelow()
    {
        // The last selected row. Selection 2–4 gives 2+3-1 = 4. With nothing selected, the sum is
        // -1+0-1 = -2, and that value is passed on as it is.
        int row = stepTable.getSelectedRow() + stepTable.getSelectedRowCount() - 1;
        scriptModel.insertStep(2, row);
    }

    private void insertAbove()
    {
       TableUtil.CompleteEdits(stepTable);
        // Passes mode 1 with the first selected row, which is -1 when nothing is selected.
        scriptModel.insertStep(1, stepTable.getSelectedRow());
    }

    private void insertLast()
    {
       TableUtil.CompleteEdits(stepTable);
        // Passes mode 3 with the first selected row, after the same edit completion as
        // insertAbove.
        scriptModel.insertStep(3, stepTable.getSelectedRow());

    }

    private void buildEditors()
    {
        // A raw cast of the model's script list. Its entries fill both the type combos and the
        // target combos.
        ArrayList<ScheduleEntry> scripts = (ArrayList) scriptModel.getScripts();
        // One set of four editors is created per existing row. Every row gets its own combo
        // instances, so selecting an item in one row cannot show in another.
        for (int i=0; i<stepTable.getModel().getRowCount(); i++)
        {
            // Step type and script choices
            Vector<Object> values = new Vector<Object>(scripts);
            Vector<Object> scriptValues = new Vector<Object>(scripts);
            // Index 0 of a target combo is an empty string, so in onComboSelected index 0 stands
            // for no target.
            scriptValues.insertElementAt("", 0);

            for (int j=0; j < TestStep.ACTIONS.length; ++j)
            {
              values.insertElementAt(TestStep.ACTIONS[j], j);
            }

            final JComboBox col1Combo = new JComboBox(values);
            // Rebuilding the font as PLAIN with the same name and size removes any bold from the
            // look-and-feel default. The same is done for every combo and for the renderer.
            col1Combo.setFont(new Font(col1Combo.getFont().getName(),
                            Font.PLAIN,
                            col1Combo.getFont().getSize()));
            
            final DefaultCellEditor typeEditor = new DefaultCellEditor(col1Combo);
            col1Editors.add(i, typeEditor);
            col1Combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Column argument 0 makes indexOfEditor search col1Editors to find this
                    // combo's row.
                    onComboSelected(e, typeEditor, 0);
                }
            });

            // TargetName
            final JComboBox targetCombo = new JComboBox(scriptValues);

            targetCombo.setFont(new Font(targetCombo.getFont().getName(),
                               Font.PLAIN,
                               targetCombo.getFont().getSize()));
    
            final DefaultCellEditor targetEditor = new DefaultCellEditor(targetCombo );
            col3Editors.add(i, targetEditor);
            targetCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Column argument 1 makes indexOfEditor search col3Editors, and it selects the
                    // target-specific branch in onComboSelected.
                    onComboSelected(e, targetEditor, 1);
                }
            });

            // Activity choices
            values = new Vector<Object>(java.util.Arrays.asList(ScriptInfo.BASIC_ACTIVITIES));
            Vector<Object> values2 = new Vector<Object>(java.util.Arrays.asList(ScriptInfo.BASIC_STATES));

            JComboBox col2Combo = new JComboBox(values);
            col2Combo.setFont(new Font(col2Combo.getFont().getName(),
                            Font.PLAIN,
                            col2Combo.getFont().getSize()));
            DefaultCellEditor nextActionEditor = new DefaultCellEditor(col2Combo);
            col2Editors.add(i, nextActionEditor);
            col2Combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Activity and state choices only mark the script modified; they do not change
                    // other cells.
                    scriptModel.setModified(true);
                }
            });

            // State choices
            JComboBox col4Combo = new JComboBox(values2);
            col4Combo.setFont(new Font(col4Combo.getFont().getName(),
                            Font.PLAIN,
                            col4Combo.getFont().getSize()));         
            DefaultCellEditor stateEditor = new DefaultCellEditor(col4Combo);
            col4Editors.add(i, stateEditor);
            col4Combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    scriptModel.setModified(true);
                }
            });
        }
    }

    /**
     * Runs on every action event from a type or target combo. The row is found by looking the
     * editor up in its list, and the change is written straight into the step model.
     */
    private void onComboSelected(ActionEvent e, DefaultCellEditor editor, int column)
    {
       boolean isProtocol = false;
       JComboBox combo = (JComboBox)e.getSource();
       // Only combo indices 0 to 3 take this branch. Indices 2 and 3 also reset column 5 of the
       // row to "0".
       if (combo.getSelectedIndex() == 2 || combo.getSelectedIndex() == 3) isProtocol = true;
       if ((combo.getSelectedIndex() == 0 || combo.getSelectedIndex() == 1) || isProtocol)
       {
          if (isProtocol) scriptModel.getStepModel().setValueAt("0", indexOfEditor(editor, column), 5);
          // The type combo clears column 2 of its row, and the target combo clears column 4.
          if (column == 0) scriptModel.getStepModel().setValueAt("", indexOfEditor(editor, column), 2);
          else scriptModel.getStepModel().setValueAt("", indexOfEditor(editor, column), 4);
       }

       // If we selected a new target in column 3 we may need to change the state in the state column based on
       // preceding activity step for that target
       if (combo.getSelectedIndex()>0 && column!=0)
       {
           // The scan walks upward from the row above the edited one and stops at the nearest
           // earlier row whose column 1 equals the chosen target.
           int rowInEdit = indexOfEditor(editor, column);
           Object targetSelected = combo.getSelectedItem();
           // Used when no earlier row names this target, for example when the edited row is row 0.
           Object stateToUse = ScriptInfo.BASIC_STATES[0];
           TableModel model = stepTable.getModel();
           for (int ii=rowInEdit-1; ii>=0; --ii)
           {
               if(targetSelected.equals(model.getValueAt(ii, 1)))
               {
                   Object activity = model.getValueAt(ii, 2);
                   // The matched row's column 2 decides the state. BASIC_ACTIVITIES[3] gives
                   // BASIC_STATES[1], BASIC_ACTIVITIES[2] gives BASIC_STATES[0], and any other
                   // value gives an empty string.
                   if(ScriptInfo.BASIC_ACTIVITIES[3].equals(activity))
                   {
                       stateToUse = ScriptInfo.BASIC_STATES[1];
                   }
                   else if (ScriptInfo.BASIC_ACTIVITIES[2].equals(activity))
                   {
                       stateToUse = ScriptInfo.BASIC_STATES[0];
                   }
                   else
                   {
                       stateToUse = "";
                   }
                   break;
               }
           }
           // Written even when the scan found nothing, so a new target always replaces the old
           // state with the derived one.
           model.setValueAt(stateToUse, rowInEdit, 4);
       }
       this.scriptModel.setModified(true);
    }

    /**
     * The search is by identity, because DefaultCellEditor does not override equals. The position
     * found is the editor's row, and -1 means the editor is not in the list.
     */
    private int indexOfEditor(DefaultCellEditor editor, int column)
    {
        // Column 0 means the type combos and any other value the target combos. The activity and
        // state lists are never searched.
        ArrayList<DefaultCellEditor> theList = (column == 0 ? col1Editors:col3Editors);
        for (int i=0; i<theList.size(); i++)
        {
            if(theList.get(i).equals(editor))
                return i;
        }
        return -1;
    }

    @Override
    public void onScriptAdded(ScheduleEntry script, int configIdx)
    {
        // Edits are cancelled before item lists change. The new script is then appended to every
        // row's type and target combo, so all rows keep identical choices.
        TableUtil.CancelEdits(stepTable);
        for (DefaultCellEditor tcEd : col1Editors)
        {
            JComboBox cb = (JComboBox)tcEd.getComponent();
            cb.addItem(script);
        }
        for (DefaultCellEditor tcEd : col3Editors)
        {
            JComboBox cb = (JComboBox)tcEd.getComponent();
            cb.addItem(script);
        }
        // A longer script entry can widen columns 1 and 3, so the widths are recomputed.
        configureColumnWidths();
    }

    @Override
    public void onScriptRemoved(ScheduleEntry script, int configIdx)
    {
        TableUtil.CancelEdits(stepTable);
        for (DefaultCellEditor tcEd : col1Editors)
        {
            JComboBox cb = (JComboBox)tcEd.getComponent();
            // A combo currently showing the removed script is first set to no selection, then the
            // item is dropped from its list.
            if (null != cb.getSelectedItem() && cb.getSelectedItem().equals(script))
            {
                cb.setSelectedIndex(-1);
            }
            cb.removeItem(script);
        }
        for (DefaultCellEditor tcEd : col3Editors)
        {
            JComboBox cb = (JComboBox)tcEd.getComponent();
            if (null != cb.getSelectedItem() && cb.getSelectedItem().equals(script))
            {
                cb.setSelectedIndex(-1);
            }
            cb.removeItem(script);
        }
    }

    @Override
    public void onRowRemoved(int rowNumber)
    {
    }

    @Override
    public void onModelChanged()
    {
                // Re-reads the mode and selection so that buttons and toolbar fields match the
                // changed model.
                updateControls();
    }

    @Override
    public void onRowInserted(int rowNumber)
    {
        // Builds the same four editors as buildEditors does, for one new row. Inserting at
        // rowNumber shifts the editors of later rows down by one, which keeps each list index
        // equal to its table row.
        ArrayList<ScheduleEntry> scripts = (ArrayList) scriptModel.getScripts();
            Vector<Object> values = new Vector<Object>(scripts);
            Vector<Object> scriptValues = new Vector<Object>(scripts);
            for (int j=0; j < TestStep.ACTIONS.length; j++)
            {
              values.insertElementAt(TestStep.ACTIONS[j], j);
            }
            scriptValues.insertElementAt("", 0);

        Vector<Object> values2 = new Vector<Object>(java.util.Arrays.asList(ScriptInfo.BASIC_ACTIVITIES));
        Vector<Object> values3 = new Vector<Object>(java.util.Arrays.asList(ScriptInfo.BASIC_STATES));
        JComboBox col1Combo = new JComboBox(values);
        col1Combo.setFont(new Font(col1Combo.getFont().getName(),
                           Font.PLAIN,
                           col1Combo.getFont().getSize()));
        final DefaultCellEditor typeEditor = new DefaultCellEditor(col1Combo);
        
        col1Editors.add(rowNumber, typeEditor);
        col1Combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onComboSelected(e, typeEditor, 0);
            }
        });


        // TargetName
        JComboBox targetCombo = new JComboBox(scriptValues);
        targetCombo.setFont(new Font(targetCombo.getFont().getName(),
                           Font.PLAIN,
                           targetCombo.getFont().getSize()));

        final DefaultCellEditor targetEditor = new DefaultCellEditor(targetCombo);
        col3Editors.add(rowNumber, targetEditor);
        targetCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onComboSelected(e, targetEditor, 1);
            }
        });

        // Activity choices
        JComboBox col2Combo = new JComboBox(values2);
        col2Combo.setFont(new Font(col2Combo.getFont().getName(),
                           Font.PLAIN,
                           col2Combo.getFont().getSize()));
                           
		DefaultCellEditor nextActionEditor = new DefaultCellEditor(col2Combo);
		col2Editors.add(rowNumber, nextActionEditor);
        col2Combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scriptModel.setModified(true);
            }
        });

        // State choices
        JComboBox col4Combo = new JComboBox(values3);
        col4Combo.setFont(new Font(col4Combo.getFont().getName(),
                           Font.PLAIN,
                           col4Combo.getFont().getSize()));
                            
        DefaultCellEditor stateEditor = new DefaultCellEditor(col4Combo);
        col4Editors.add(rowNumber, stateEditor);
        col4Combo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                scriptModel.setModified(true);
            }
        });
        // Refreshes the buttons, since a new row can enable delete or move and disables the
        // duration fields.
        updateControls();
    }

    @Override
    public void onRowSelected(int rowNumber)
    {
        // An index past the end is clamped to the last row: 7 with 5 rows selects row 4. With no
        // rows, -1 is passed and selectRow ignores it.
        int rows = stepTable.getRowCount();
        if(rowNumber < rows)
                        stepTable.selectRow(rowNumber);
                else stepTable.selectRow(rows-1);
                updateControls();
    }
    
    /**
     * Works out every enabled state from the mode, the row count and the selection. It is called
     * after clicks, moves, inserts and model changes.
     */
    public void updateControls() 
    {
        if (scriptModel.getSelectedIndex() != 1) 
        {
            // Outside the editable mode, everything is switched off, including insert and the step
            // builder, and the table cannot take focus.
            SSEJFrame.EnableComps(toolBar, false);

            setEditControls(false, false, false, false);
            stepTable.setFocusable(false);
            return;
        }
        // The whole toolbar is enabled first, and the lines below then switch individual fields
        // off again. Reversing this order would leave the duration fields enabled.
        SSEJFrame.EnableComps(toolBar, true);
        
        stepTable.setFocusable(true);
        int selectedRow = stepTable.getSelectedRow();
        int rows = stepTable.getRowCount();
        boolean deleteEnabled = rows > 0 && selectedRow != -1;

        boolean moveUpEnabled = false;
        boolean moveDownEnabled = false;
        if(rows > 1 && selectedRow != -1)
        {
            // Based on the first selected row only. With 5 rows and row 4 selected, up is enabled
            // and down is not, because 4 < 4 is false.
            moveUpEnabled = selectedRow != 0;
            moveDownEnabled = selectedRow < rows - 1;
        }
        
        // Duration and auto-stop can be edited only while the table has no rows. The label's state
        // is set first and then copied to the other five controls.
        durationLabel.setEnabled(rows == 0);
        hoursField.setEnabled(durationLabel.isEnabled());
        minutesField.setEnabled(durationLabel.isEnabled());
        secondsField.setEnabled(durationLabel.isEnabled());
        hoursColon.setEnabled(durationLabel.isEnabled());
        minutesColon.setEnabled(durationLabel.isEnabled());
        autoStopCheckBox.setEnabled(durationLabel.isEnabled());
        
        // The abort seconds field follows the abort box, and the abort box itself stays enabled
        // with the toolbar.
        abortSecondsField.setEnabled(abortCheckBox.isSelected());
        
        setEditControls(true, deleteEnabled, moveUpEnabled, moveDownEnabled);
    }

    /**
     * The step builder button always shares the insert button's state.
     */
    private void setEditControls(boolean addEnabled, boolean deleteEnabled, boolean moveUpEnabled, boolean moveDownEnabled)
    {
        insertButton.setEnabled(addEnabled);
        deleteButton.setEnabled(deleteEnabled);
        moveUpButton.setEnabled(moveUpEnabled);
        moveDownButton.setEnabled(moveDownEnabled);
        stepBuilderButton.setEnabled(addEnabled);
    }

    /**
     * The menu path skips moveUp's edit completion. moveStepsUp still completes edits itself when
     * the selection can move.
     */
    private void moveUpSelected()
    {
        moveStepsUp();
    }

    private void moveDownSelected()
    {
        moveStepsDown();
    }

    private void openStepBuilder()
    {
       // A new StepBuilder is created on each call and given the model, this panel and the table.
       StepBuilder builder = new StepBuilder(scriptModel, this, stepTable);
       builder.openStepBuilder();
    }

    /**
     * A table that hands out per-row combo editors and allows row selection only in the editable
     * mode.
     */
    final class StepTable extends JTable
    {
        private StepEditorPanel parent;

        StepTable()
        {
            parent = StepEditorPanel.this;
        }

        @Override
        public final TableCellEditor getCellEditor(int row, int column)
        {
            // Columns 1–4 get the editor for this row from the matching list, column 5 gets the
            // shared text editor, and column 0 and any others get JTable's default.
            switch (column)
               {
                case 1:
                   return parent.col1Editors.get(row);
                case 2:
                   return parent.col2Editors.get(row);
                case 3:
                   return parent.col3Editors.get(row);
                case 4:
                   return parent.col4Editors.get(row);
                case 5:
                   return parent.textEditor;
                default:
                   return super.getCellEditor(row, column);
               }
        }

        public void selectRow(int index)
        {
            // Indices outside the table are ignored, so a -1 from onRowSelected on an empty table
            // does nothing.
            if (index >= 0 && index < getRowCount())
            {
                setRowSelectionInterval(index, index);
                scrollRectToVisible(getCellRect(index, 0, true));
                // Refreshes the panel's buttons after a selection made from code, since no mouse
                // handler runs in that case.
                parent.updateControls();
            }

        }

        @Override
        public boolean getRowSelectionAllowed()
        {
            // Returning false outside the editable mode stops rows from showing as selected while
            // editing is off.
            if (parent.scriptModel.getSelectedIndex() == 1)
            {
               return true;
            }
            return false;
        }


    }

    /**
     * A single renderer instance paints every cell. The whole row is coloured from the value in
     * its column 1.
     */
    final class StepCellRenderer extends DefaultTableCellRenderer
    {

        private StepEditorPanel parent;

        public StepCellRenderer()
        {
            super();
            parent = StepEditorPanel.this;
            this.setFont(new Font(this.getFont().getName(),
                               Font.PLAIN,
                               this.getFont().getSize()));

        }

        @Override
        public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col)
        {
           boolean isTestStep = false;
           boolean isStateStep = false;
           // Column 1 equal to ACTIONS[1] or ACTIONS[2] marks an activity row, and ACTIONS[3]
           // marks a state row. A null in column 1 leaves both flags false.
           if(table.getValueAt(row,1)!=null){
              if(table.getValueAt(row,1).equals(TestStep.ACTIONS[1])||table.getValueAt(row,1).equals(TestStep.ACTIONS[2]) ) isTestStep=true;
           }
           if(table.getValueAt(row,1)!=null){
              if(table.getValueAt(row,1).equals(TestStep.ACTIONS[3]) ) isStateStep = true;
           }

            // A null value clears the text, because this one component is reused for every cell
            // and would otherwise keep the previous cell's text.
            this.setText(value != null ? value.toString() : "");
            
            // The checks are made in order: the current row is green even when selected, then the
            // selection colour, then yellow for activity rows, pink for state rows and the plain
            // background. The else branch matters because the shared component would otherwise
            // keep the previous cell's colour.
            if (row == parent.currentRow)
            {
                this.setBackground(CURRENT_ROW_COLOR);
            }
            else if (isSelected)
            {
                this.setBackground(parent.stepTable.getSelectionBackground());
            }
            else if (isTestStep)
            {
                this.setBackground(ACTIVITY_COLOR);
            }
            else if (isStateStep)
            {
                this.setBackground(STATE_COLOR);
            }
            else
            {
                this.setBackground(parent.stepTable.getBackground());
            }

            return this;
        }

    }

}
