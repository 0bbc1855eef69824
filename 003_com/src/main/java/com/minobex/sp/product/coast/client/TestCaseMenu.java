/*
 * Internal frame for editing one test case's settings held in a ScriptInfo, with a toolbar for the
 * name, the auto-abort timeout, tags and intent, and extra phys, the test case's own view panel in
 * the centre, and a button row below. The five-argument constructor copies the ScriptInfo values
 * into the controls. The caller's ViewHandler supplies the centre panel and decides what OK,
 * Update, Cancel/close and View Measurements do, while saveTo, hasChanges and the getters expose
 * the edited values. The ScriptInfo-only constructor loads the test case itself through
 * TestCaseManager and builds its own ViewHandler, whose save, update and cancel just close the
 * frame and restore the parent. Tag edits go to the vwTags field and reach a ScriptInfo only
 * through saveTo; the Extra Phys picker writes the checked phy names back as one space-separated
 * string.
 */
package com.minobex.sp.product.coast.client;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.framework.ClientPrefKeys;
import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.gui.AppContext;
import com.minobex.sp.client.gui.MainMenu;
import com.minobex.sp.client.widgets.CollapsablePanelHeader;
import com.minobex.sp.client.widgets.Dialogs;
import com.minobex.sp.client.widgets.GapFlowLayout;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.common.DoubleTextField;
import com.minobex.sp.common.Icons;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.ueinfocriteria.UeInfoCriteriaPanel;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsInfo;
import com.minobex.sp.product.coast.comm.xml.system.TsPhyInfo;
import com.minobex.sp.product.coast.comm.xml.system.VwTagsInfo;
import com.minobex.sp.product.coast.testcase.LauncherInterface;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.Phy;
import com.minobex.sp.product.coast.testcase.TestCaseInterface;
import com.minobex.sp.product.coast.testcase.ViewInterface;
import com.minobex.sp.product.coast.testcase.WifiPhy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public final class TestCaseMenu extends SSEJInternalFrame implements ActionListener
{
	/**
	 * Callbacks through which the frame defers to its owner: getPanel gives the centre content,
	 * getPanelSize sizes the frame, save, update and cancel run for OK, Update and Cancel/close,
	 * and showMeasurements serves the measurements button. getView2 is used only by the meta data
	 * button, to fetch the selected SUTs.
	 */
	public interface ViewHandler
	{
		JPanel getPanel();
		ViewInterface getView2();
		Dimension getPanelSize();
        void save(TestCaseMenu m);
        void update(TestCaseMenu m);
		void cancel(TestCaseMenu m);
		void showMeasurements(TestCaseMenu m);
	}

	/**
	 * Source of the initial control values and of the name used in the title and in log lines; the
	 * five-argument constructor rejects null here.
	 */
	private final ScriptInfo scriptInfo;
	/**
	 * Stays null in the ScriptInfo-only constructor, which makes pickExtraPhys do nothing for such
	 * a frame.
	 */
	private final TestCaseSystem testCaseSystem;
	private final ViewHandler callbacks;
	/**
	 * Filled from scriptInfo's tags by copyFrom in each constructor; the tags dialog edits this
	 * object and saveTo copies it into the target's tags, so Cancel leaves the ScriptInfo's tags
	 * untouched.
	 */
	private final VwTagsInfo vwTags = new VwTagsInfo();
    /**
     * Static, so every instance shares the icon that the five-argument constructor loads through
     * loadIcon.
     */
    private static ImageIcon icon = null;
    private final JPanel buttonPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    /** The test case's UE info criteria, taken into it by saveTo */
    private final UeInfoCriteriaPanel ueInfoCriteriaPanel = new UeInfoCriteriaPanel();
    private final JButton okButton = new JButton();
    private Component northStrut;
    private Component southStrut;
    private Component glueSpacer;
    private Component leftStrut;
    private Component rightStrut;
    private final BorderLayout contentLayout = new BorderLayout();
    private final JButton measurementsButton = new JButton();
    private final JButton helpButton = new JButton();
    private final JButton tclHelpButton = new JButton();
    private final JButton metaDataButton = new JButton();
    private final BorderLayout centerLayout = new BorderLayout();
    private final JButton cancelButton = new JButton();
    private Component toolbarStrut;
    private JToolBar toolBar = new JToolBar();
    private JLabel nameLabel = new JLabel();
    /**
     * The paint override draws a grey hint over the field whenever it holds no text; typed text is
     * painted normally by super.paint.
     */
    private RegExTextField nameField = new RegExTextField("[a-zA-Z0-9_\\-+=@#%^\\[\\],.~ ]",64) {
        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            if (getText().length() == 0) {
                final Color oldColor = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                // The hint is roughly centred vertically: for a field 20 px high and a font 15 px
                // high, y = 20/2 + (15-5)/2 = 15, with a 5 px left inset.
                g.drawString("<enter a test case instance name>", 5, this.getHeight()/2 + (g.getFontMetrics().getHeight()-5)/2);
                g.setColor(oldColor);
            }
        }
    };
    private Component nameStrut = Box.createHorizontalStrut(13);
    private JLabel intentLabel = new JLabel("  Intent of Test:  ");
    /**
     * The combo's items come from ScriptInfo.INTENT_OF_TESTS; getIntentOfTest reads the selected
     * pair's value back out.
     */
    private JComboBox<NVPair> intentCombo = new JComboBox<>(new DefaultComboBoxModel<>(ScriptInfo.INTENT_OF_TESTS));
    private Component intentStrut = Box.createHorizontalStrut(13);
    private TitledBorder toolBarBorder = new TitledBorder("");
    private Component extraPhysStrut = Box.createHorizontalStrut(5);
    private JLabel extraPhysLabel = new JLabel();
    private JTextField extraPhysField = new JTextField();
    private JButton extraPhysButton = new JButton();
    private final JButton updateButton = new JButton("Update");
    private Component buttonStrut;
    private final JButton tagsButton = new JButton("Tags");
    private final JCheckBox abortCheckBox = new JCheckBox("Abort Test Session if not RUNNING " );
    /**
     * Seconds before auto-abort; jbInit sets 10 as the default, which stays shown when the
     * ScriptInfo has no abort time.
     */
    private final LongTextField abortSecondsField = new LongTextField(5,false);
    private final JLabel abortSecondsLabel = new JLabel("(s) after ");
    private final JComboBox<String> abortStateCombo = new JComboBox<>(ScriptInfo.ABORT_STATES);
    /**
     * The three grouping panels use zero-gap FlowLayouts so each group's controls sit tight
     * together inside the toolbar.
     */
    private final JPanel tagsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    private final JPanel physPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    private final JPanel abortPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

    public TestCaseMenu(SSEJInternalFrame parent, final ScriptInfo scr)
    {
        super(parent);
        scriptInfo = scr;
        testCaseSystem = null;
        // The tags are taken from the script before the view is built so the tags dialog has a
        // working copy from the start.
        vwTags.copyFrom(scriptInfo.getVwTags());
        final TestCaseManager tcman = TestCaseManager.getInstance();
        final LauncherInterface launcher = tcman.loadTestCase(null, scr);
        // The lock on the launcher is held for the whole of building this frame, including jbInit
        // and the view's display update, so other code that synchronizes on the same launcher
        // waits until construction finishes.
        synchronized (launcher)
        {
            // The test case is created against a fresh TestCaseSystem with an empty TsInfo rather
            // than a live system.
            final TestCaseInterface tcInterface = launcher.create(new TestCaseSystem(new TsInfo(),null));
            final ViewInterface view = tcInterface.getView();

	        callbacks = new ViewHandler()
	        {
		        private LauncherInterface loader = launcher;
		        public JPanel getPanel()
		        {
			        // A view that provides its own panel is used as is; otherwise the diagram,
			        // graph and settings panels are stacked, each under a collapsable header.
			        JPanel p = view.getJPanel();
			        if (p == null)
			        {
				        // Width becomes the widest section and height the sum of headers plus
				        // sections, e.g. a 300x100 diagram and a 400x200 settings panel, each with
				        // a 20 px header, give 400 by 340.
				        int height=0, width=0;
						// build a buffer
                        JPanel settingsPanel = view.getSettingsPanel();
                        JPanel diagramPanel = view.getDiagramPanel();
						JPanel graphPanel = view.getGraphPanel();
						JPanel panel = new JPanel(new FlowLayout());

		        		if (diagramPanel != null)
                        {
                        	String key;
	                        CollapsablePanelHeader headerPanel = new CollapsablePanelHeader("Test Case Diagram", diagramPanel);
                        	panel.add(headerPanel);
                        	panel.add(diagramPanel);
                        	width = Math.max(width, diagramPanel.getPreferredSize().width);
					        height = height + headerPanel.getPreferredSize().height
                        	        + diagramPanel.getPreferredSize().height;
							key = ClientPrefKeys.COLLAPSE_TC_DIAGRAM.getKey();
							// The diagram starts collapsed when the stored preference exists and
							// is anything other than "false"; a missing key or "false" expands it.
							if (ClientPreferences.getInstance().get(key) != null && !(ClientPreferences.getInstance().get(key).equals("false")))
                            {
	                            headerPanel.setCollapsed();
                            }
                            else
                            {
	                        	headerPanel.setExpanded();
                            }
                        }
						if (graphPanel != null)
						{
                    		CollapsablePanelHeader headerPanel = new CollapsablePanelHeader("Attempted Load", graphPanel);
                        	panel.add(headerPanel);
                        	panel.add(graphPanel);
					        width = Math.max(width, graphPanel.getPreferredSize().width);
					        height = height + headerPanel.getPreferredSize().height
					                + graphPanel.getPreferredSize().height;

                        }
				        if (settingsPanel != null)
				        {
                            CollapsablePanelHeader headerPanel = new CollapsablePanelHeader("Test Case Settings", settingsPanel);
	                    	panel.add(headerPanel);
							panel.add(settingsPanel);
                        	width = Math.max(width, settingsPanel.getPreferredSize().width);
					        height = height + headerPanel.getPreferredSize().height
					                + settingsPanel.getPreferredSize().height;
                        }
						// An explicit preferred size lets the scroll pane scroll over the whole
						// stack instead of squeezing it into the viewport.
						panel.setPreferredSize(new Dimension(width, height));

						p = new JPanel(new BorderLayout());
				        // The outer panel adds 10 px to each side of the stack, so the 400x340
				        // example becomes 410x350.
				        p.setPreferredSize(new Dimension(width+10, height+10));
						SSEJScrollPane scrollPane = new SSEJScrollPane();
						p.add(scrollPane, BorderLayout.CENTER);
				        scrollPane.getViewport().add(panel);
			        }
 			        return p;
				}

		        public ViewInterface getView2()
		        {
			        return view;
		        }

		        public void save(TestCaseMenu dlg)
		        {
			        // The frame that opened this one had an hour glass and was made non-closable
			        // while it waited; every outcome of this handler undoes both before disposing.
			        parent.cleanUpHourGlass();  // turn off the hour glass
			        parent.setClosable(true);
			        dlg.dispose();              // close the dummy test case menu window
		        }

                public void update(TestCaseMenu dlg)
                {
                    parent.cleanUpHourGlass();  // turn off the hour glass
                    parent.setClosable(true);
                    dlg.dispose();              // close the dummy test case menu window
                }

		        public void cancel(TestCaseMenu dlg)
		        {
			        parent.cleanUpHourGlass();  // turn off the hour glass
			        parent.setClosable(true);
                    dlg.dispose();              // close the dummy test case menu window
		        }

		        public void showMeasurements(TestCaseMenu tcMenu)
		        {
			        // The two-argument form is tried first with no test case and an empty map; a
			        // null result falls back to the no-argument form.
			        ArrayList measurements = loader.getMeasurements(null, new HashMap<>());

                    if (measurements == null)
                    {
                        measurements = loader.getMeasurements();
                    }

			        // An empty list gets an error dialog instead of an empty measurements window.
			        if (measurements.size() == 0)
			        {
				        Dialogs.ShowErrorDialog(tcMenu, "No Measurements Associated with this Test Case");
				        return;
			        }

			        // The measurements are copied into a Vector for the frame, which is registered
			        // with the main menu next to this frame and brought to the front.
			        MeasurementsFrame meas = new MeasurementsFrame(new Vector<>(measurements));
			        MainMenu.getInstance().addInternalFrame(meas, tcMenu);
                    // A vetoed selection is only printed; the measurements window stays open
                    // either way.
                    try { meas.setSelected(true); }
                    catch (PropertyVetoException pve)
                    {
                        System.out.println("Exception occurred in TestCaseMenu: " + pve.toString());
                    }
		        }

		        @Override
		        public Dimension getPanelSize()
		        {
			        // This relies on the view's own panel being non-null; getPanel's stacked panel
			        // is not consulted here.
			        return view.getJPanel().getPreferredSize();
		        }
	        };

            // Any failure while building the layout is printed and swallowed, so the constructor
            // still returns a frame, possibly only partly set up.
            try
            {
                jbInit();
                setTitle(getTitle() + " - " + scriptInfo.toString());
                setName("TC-" + scriptInfo.toString());
                // The view panel fills the centre; BorderLayout.NORTH already holds the spacer
                // strut from jbInit.
                centerPanel.add(callbacks.getPanel(), BorderLayout.CENTER);
                // The view is filled from the script's P2 parameters before the display state is
                // set.
                view.updateDisplay(scr.getP2Parameters());
                view.setDisplayState(2);
                setHelpTopic("help/start/env/wintcsetting.htm", MainMenu.getInstance());
                installHelpKey(toolBar);
                installHelpKey(buttonPanel);
                // The meta data button is hidden in this form because it needs the TestCaseSystem,
                // which is null here.
                metaDataButton.setVisible(false);
                // Intent and tags controls appear only when the feat_export property is "SSE" or
                // in_touch_report is "ON"; otherwise jbInit leaves them hidden.
                if ("SSE".equals(AppContext.getProperty("feat_export")) || "ON".equals(AppContext.getProperty("in_touch_report")))
                {
                    intentLabel.setVisible(true);
                    intentCombo.setVisible(true);
                    tagsButton.setVisible(true);
                    int idx;
                    // Only a found index above 0 is applied; 0 or a negative result leaves the
                    // combo on its first entry, which the combo model selects by default.
                    if ((idx = NVPair.FindIndexByValue(ScriptInfo.INTENT_OF_TESTS, scr.getIntentOfTest())) > 0) {
                        intentCombo.setSelectedIndex(idx);
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println("Exception occurred in TestCaseMenu: " + ex.toString());
                ex.printStackTrace();
            }
        }
    }


	/**
	 * Main public constructor for the TestCaseMenu.
 	 * Use this constructor to create the TestCaseMenu when all fields are known.
     */
    public TestCaseMenu(final ScriptInfo scriptInfo,
				       TestCaseSystem tcSystem,
				       final ViewHandler callbacks,
				       final SSEJInternalFrame parent,
                       boolean showUpdate)
    {
        super(parent);
	    // The icon is loaded through the shared static field before anything else.
	    icon = loadIcon(icon, "/tc.gif");
        if (scriptInfo == null)
        {
            // A null script is rejected before any control is touched, because the title, name and
            // every control value come from it.
            throw new NullPointerException("TestCaseMenu test case is null");
        }
        this.scriptInfo = scriptInfo;
	    this.callbacks = callbacks;
	    this.testCaseSystem = tcSystem;
	    vwTags.copyFrom(scriptInfo.getVwTags());
	    try
        {
            jbInit();
            setTitle(getTitle() + " - " + scriptInfo.toString());
            setName("TC-" + scriptInfo.toString());
            // getPanel is called on the caller's handler here and getPanelSize further down, so
            // the handler must be ready before this constructor runs.
            centerPanel.add(callbacks.getPanel(), BorderLayout.CENTER);
            ueInfoCriteriaPanel.setScript(scriptInfo);
            ueInfoCriteriaPanel.setBorder(new TitledBorder("UE Info Criteria"));
            ueInfoCriteriaPanel.setPreferredSize(new Dimension(400, 140));
            // BorderLayout keeps only the last component added to a region, so the criteria panel
            // takes the SOUTH slot that jbInit gave southStrut.
            centerPanel.add(ueInfoCriteriaPanel, BorderLayout.SOUTH);
		    // A linked test case keeps its name: the field is disabled but still shows the name.
		    nameField.setEnabled(!scriptInfo.isLinked());  // cannot change the name of a linked test case
            nameField.setText(scriptInfo.getName());
		    extraPhysField.setText(scriptInfo.getAssociatedPhysString());
		    // Moving the caret to 0 makes a long phy list show from its start in the narrow field.
		    extraPhysField.setCaretPosition(0);
            // An abort time of 0 or less means no auto-abort; the seconds field is only
            // overwritten when a time is set, otherwise it keeps jbInit's 10.
            abortCheckBox.setSelected(scriptInfo.getAbortAfterS() > 0);
            if (abortCheckBox.isSelected()) {
                abortSecondsField.setValue((long) scriptInfo.getAbortAfterS());
            }
            // Only a match with the second abort state selects index 1; any other value selects
            // the first state.
            if (scriptInfo.getAbortStartTimerAfter().equals(ScriptInfo.ABORT_STATES[1])) {
                abortStateCombo.setSelectedIndex(1);
            }
            else {
                abortStateCombo.setSelectedIndex(0);
            }
            // The seconds field, its label and the state combo are enabled together with the
            // checkbox, the same rule actionPerformed applies when the box is toggled.
            abortSecondsField.setEnabled(abortCheckBox.isSelected());
            abortSecondsLabel.setEnabled(abortSecondsField.isEnabled());
            abortStateCombo.setEnabled(abortSecondsField.isEnabled());
            if ("SSE".equals(AppContext.getProperty("feat_export")) || "ON".equals(AppContext.getProperty("in_touch_report")))
            {
                intentLabel.setVisible(true);
                intentCombo.setVisible(true);
                tagsButton.setVisible(true);
                int idx;
                if ((idx = NVPair.FindIndexByValue(ScriptInfo.INTENT_OF_TESTS, scriptInfo.getIntentOfTest())) > 0) {
                    intentCombo.setSelectedIndex(idx);
                }
            }
            setHelpTopic("help/start/env/wintcsetting.htm", MainMenu.getInstance());
		    // The frame is sized to the view panel's preferred size and the criteria below it, which
		    // overrides the 410x235 that jbInit set.
		    setSize(callbacks.getPanelSize().width, callbacks.getPanelSize().height + 140);
            // F1 is bound on both the toolbar and the button row so it works whichever of them
            // holds the focused control.
            installHelpKey(toolBar);
            installHelpKey(buttonPanel);
            // Update is shown only when the caller asks for it; Ok and Cancel are always present.
            updateButton.setVisible(showUpdate);
        }
        catch (Exception ex)
        {
            System.out.println("Exception occurred in TestCaseMenu: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Allow this dialog to honor the F1 key for the help page
     */
    private void installHelpKey(JComponent component)
    {
        // The help page opens in a new browser target through the main menu, separate from the
        // help button's MainMenu.showHelp path.
        AbstractAction helpAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                MainMenu.getInstance().loadWebPage("help/start/env/wintcsetting.htm", "_blank");
            }
        };
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire when any descendant of the
        // component has focus, not only the component itself.
        InputMap inp = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inp.put(KeyStroke.getKeyStroke("F1"), "openHelpTc");
        // Plain F1 and Ctrl+F1 map to the same action name, so both open the same page.
        inp.put(KeyStroke.getKeyStroke("control F1"), "openHelpTc");
        component.getActionMap().put("openHelpTc", helpAction);
    }

    /**
  	 * Build all GUI components
  	 * @throws Exception
  	 */
	private void jbInit() throws Exception
    {
	    // Both constructors call this first; it creates every strut, lays out the three regions
	    // and registers this frame as the listener for each button.
	    northStrut  = Box.createVerticalStrut(10);
	    southStrut  = Box.createVerticalStrut(7);
	    glueSpacer = Box.createGlue();
	    leftStrut   = Box.createHorizontalStrut(5);
	    rightStrut  = Box.createHorizontalStrut(5);
	    toolbarStrut= Box.createHorizontalStrut(8);
        buttonStrut = Box.createHorizontalStrut(5);

	    this.setClosable(true);
	    // With DO_NOTHING_ON_CLOSE Swing does not hide the frame on the title-bar close, leaving
	    // closing to this class's code.
	    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	    this.setIconifiable(true);
	    this.setMaximizable(true);
	    this.setResizable(true);
	    this.setTitle("Test Case");
	    this.setAlignmentX(Component.LEFT_ALIGNMENT);
	    this.setMinimumSize(new Dimension(400, 200));
	    // This 410x235 size is what the ScriptInfo-only constructor keeps; the five-argument
	    // constructor resizes from the view's panel afterwards.
	    this.setPreferredSize(new Dimension(410, 235));
	    this.getContentPane().setLayout(contentLayout);
	    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	    buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
	    centerPanel.setLayout(centerLayout);
	    // The centre panel asks for at least 600x350 regardless of the frame size set below.
	    centerPanel.setMinimumSize(new Dimension(600, 350));
	    centerPanel.setPreferredSize(new Dimension(600, 350));
	    okButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    okButton.setMaximumSize(new Dimension(75, 25));
	    okButton.setMinimumSize(new Dimension(75, 25));
	    okButton.setPreferredSize(new Dimension(75, 25));
	    okButton.setText("Ok");
	    okButton.addActionListener(this);
	    measurementsButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    measurementsButton.setText("View Measurements");
	    measurementsButton.addActionListener(this);
	    helpButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    helpButton.setIcon(Icons.HELP_ICON_16);
	    helpButton.setToolTipText("Try F1 for Context Sensitive Help");
	    helpButton.addActionListener(this);

	    tclHelpButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    tclHelpButton.setIcon(Icons.TCL_HELP_16);
	    tclHelpButton.setToolTipText("Show Tcl API Information (F2)");
	    tclHelpButton.addActionListener(this);
	    // The Tcl and meta data buttons are not focusable, so clicking them leaves focus on the
	    // parameter field that actionPerformed inspects through getFocusOwner.
	    tclHelpButton.setFocusable(false);

	    metaDataButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    metaDataButton.setIcon(Icons.META_DATA_16);
	    metaDataButton.setToolTipText("Show Meta Data Dialog (F5)");
	    metaDataButton.addActionListener(this);
	    metaDataButton.setFocusable(false);

	    cancelButton.setFont(new Font("Dialog", Font.BOLD, 12));
	    cancelButton.setMaximumSize(new Dimension(80, 25));
	    cancelButton.setMinimumSize(new Dimension(80, 25));
	    cancelButton.setPreferredSize(new Dimension(80, 25));
	    cancelButton.setMargin(StyleUtil.BUTTON_INSETS);
	    cancelButton.setText("Cancel");
	    cancelButton.addActionListener(this);
        updateButton.setFont(new Font("Dialog", Font.BOLD, 12));
        updateButton.setMaximumSize(new Dimension(85, 25));
        updateButton.setMinimumSize(new Dimension(85, 25));
        updateButton.setPreferredSize(new Dimension(85, 25));
        updateButton.setToolTipText("Send any test case changes to the running test server and keep window open");
        updateButton.addActionListener(this);

	    GapFlowLayout gapFlowLayout = new GapFlowLayout(0, 1, 3);
	    toolBar.setLayout(gapFlowLayout);
	    toolBar.setFloatable(false);
	    toolBar.add(Box.createHorizontalStrut(5));
	    toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
	    toolBar.setBorder(toolBarBorder);
	    nameLabel.setText("Name: ");
	    nameLabel.setToolTipText("Set the name of this instance (Avoid using [ ] characters)");
	    StyleUtil.Apply(nameLabel);
	    StyleUtil.Apply(nameField);
	    // A very large maximum width lets the toolbar's layout stretch the name field while its
	    // height stays at 21.
	    nameField.setMaximumSize(new Dimension(2147, 21));
	    nameField.addKeyListener(new KeyAdapter()
	    {
		    public void keyPressed(KeyEvent ke)
		    {
			    if (ke.getKeyCode() == KeyEvent.VK_F1)
			    {
			    }
		    }
	    });

	    nameField.setMinimumSize(new Dimension(150, 20));
	    nameField.setPreferredSize(new Dimension(250, 20));
	    nameField.setText("");
	    nameField.setToolTipText(nameLabel.getToolTipText());
	    StyleUtil.Apply(extraPhysLabel);
	    StyleUtil.Apply(extraPhysField);
        StyleUtil.Apply(extraPhysButton);
	    // The phys field is read-only; its text is changed only through the "..." picker.
	    extraPhysField.setEditable(false);
	    extraPhysField.setBackground(Color.white);
	    extraPhysButton.setPreferredSize(new Dimension(25, 20));
	    extraPhysField.setMinimumSize(new Dimension(75, 20));
	    extraPhysField.setPreferredSize(new Dimension(75, 20));
	    extraPhysButton.setMaximumSize(new Dimension(25, 20));
	    extraPhysField.setMaximumSize(new Dimension(150, 20));
	    extraPhysField.setToolTipText("<html>Set the list of phys that will be forced<br>to be associated this test case<html>");
	    extraPhysButton.setToolTipText("<html>Set the list of phys that will be forced<br>to be associated this test case<html>");
        StyleUtil.Apply(abortCheckBox);
        abortCheckBox.setMaximumSize(new Dimension(200, 20));
        abortCheckBox.addActionListener(this);
        StyleUtil.Apply(abortSecondsField);
        // The seconds field also reports to actionPerformed, but no branch there handles it, so
        // pressing Enter in it has no effect.
        abortSecondsField.addActionListener(this);
        abortSecondsField.setPreferredSize(new Dimension(75,20));
        // The default of 10 seconds lies within the 1 to 65535 range the tooltip states.
        abortSecondsField.setValue(10L);
        StyleUtil.Apply(abortSecondsLabel);
        abortSecondsLabel.setMaximumSize(new Dimension(200, 20));
        StyleUtil.Apply(abortStateCombo);
        abortStateCombo.setMaximumSize(new Dimension(200, 20));
        abortCheckBox.setToolTipText("Enable automatic abort of test session if test case does not reach RUNNING in expected time");
        abortSecondsField.setToolTipText("How many seconds to wait before aborting the test session," + Strings.GTEandLTE("","1","65535"));
        abortStateCombo.setToolTipText(Strings.InHtml("The test case action that will in effect start the timer<br/>Select INIT to start the timer when INITIALIZING or INITIALIZED is received by the TAS<br/>Select START to start timer when STARTING or STARTED is received by the TAS"));
        abortPanel.add(abortCheckBox);
        abortPanel.add(abortSecondsField);
        abortPanel.add(abortSecondsLabel);
        abortPanel.add(abortStateCombo);
        abortPanel.setMaximumSize(new Dimension(270, 20));
        tagsPanel.add(tagsButton);
        tagsPanel.add(intentLabel);
        tagsPanel.add(intentCombo);
        physPanel.add(extraPhysLabel);
        physPanel.add(extraPhysField);
        physPanel.add(extraPhysButton);
	    StyleUtil.Apply(tagsButton);
	    tagsButton.addActionListener(this);
	    tagsButton.setToolTipText("Set the VisionWorks TAGs");
	    // Tags and intent start hidden; the constructors show them only when the feature
	    // properties allow.
	    tagsButton.setVisible(false);

	    intentLabel.setVisible(false);
	    intentCombo.setVisible(false);
	    StyleUtil.Apply(intentLabel);
	    StyleUtil.Apply(intentCombo);
	    intentCombo.setPreferredSize(new Dimension(130, 20));
	    intentCombo.setMaximumSize(new Dimension(160, 20));
	    intentCombo.setToolTipText("Override the Intent of Test set for the Test Session in Report Options");
	    intentLabel.setToolTipText(intentCombo.getToolTipText());


	    extraPhysLabel.setText("   Extra Phys: ");
	    extraPhysButton.setText("...");
	    extraPhysButton.addActionListener(this);

	    // The north and south struts give vertical padding around the view panel until a
	    // constructor fills the centre.
	    centerPanel.add(northStrut,         BorderLayout.NORTH);
	    centerPanel.add(southStrut,         BorderLayout.SOUTH);
	    buttonPanel.add(rightStrut, null);
	    buttonPanel.add(measurementsButton, null);
        buttonPanel.add(extraPhysStrut);
	    buttonPanel.add(tclHelpButton, null);
	    buttonPanel.add(metaDataButton, null);
	    buttonPanel.add(helpButton, null);
	    // The glue pushes Update, Ok and Cancel to the right end of the row, leaving measurements,
	    // Tcl help, meta data and help on the left.
	    buttonPanel.add(glueSpacer, null);
        buttonPanel.add(updateButton);
        buttonPanel.add(buttonStrut);
	    buttonPanel.add(okButton, null);
	    buttonPanel.add(leftStrut, null);
	    buttonPanel.add(cancelButton, null);
	    buttonPanel.add(toolbarStrut, null);

	    // Toolbar
	    toolBar.add(nameLabel);
	    toolBar.add(nameField);
        toolBar.add(nameStrut);
        toolBar.add(abortPanel);
        toolBar.add(Box.createHorizontalStrut(15));
        toolBar.add(tagsPanel);
		toolBar.add(Box.createHorizontalStrut(15));
		toolBar.add(physPanel);
        toolBar.add(intentStrut);
	    // The content pane gets the centre panel, the button row SOUTH and the toolbar NORTH.
	    setSize(new Dimension(410, 235));
	    this.getContentPane().add(centerPanel, BorderLayout.CENTER);
	    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	    this.getContentPane().add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Handle the button panel actions
     * @param ev - The action event which occurred
     */
    public final void actionPerformed(ActionEvent ev)
    {
        // Sources are compared by identity against the fields, so only this class's own controls
        // are handled.
        Object src = ev.getSource();

        if (src == okButton)
        {
            ClientLog.log("TestCaseMenu.OK:" + scriptInfo.toString());
            try
            {
                // save is expected to validate; any exception keeps the frame open and shows the
                // message instead of closing.
                callbacks.save(this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "TC Validation Failed: " + ex, "Error!", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else if (src == updateButton)
        {
            ClientLog.log("TestCaseMenu.Update:" + scriptInfo.toString());
            try
            {
                // Update sends changes through the handler without a close of its own; a failure
                // is only reported.
                callbacks.update(this);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "TC Update Failed: " + ex, "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (src == cancelButton)
        {
            // Cancel follows the same path as the title-bar close, ending in callbacks.cancel.
            defaultClose();
        }
        else if (src == measurementsButton)
        {
	        ClientLog.log("TestCaseMenu.ShowMeasurements: " + scriptInfo);
	        callbacks.showMeasurements(this);
        }
	    else if (src == helpButton)
	    {
		    ClientLog.log("TestCaseMenu.HELP:" + scriptInfo);
		    String cn = scriptInfo.getClassName();
		    // Help opens only when the script has a class name longer than one character.
		    if( cn != null && cn.length() > 1)
		    {
			    MainMenu.showHelp("help/start/env/wintcsetting.htm");
		    }
	    }
	    else if (src == tclHelpButton)
	    {
			try
			{
				// F2 info is provided by the focused parameter control registering a "showVar"
				// action in its action map; with no such action the user is told to select a
				// parameter first.
				Component c = getFocusOwner();
				Action act = null;
				if (c instanceof JComponent)
				{
					ActionMap am = ((JComponent)c).getActionMap();
					act = am.get("showVar");
				}
				if (act != null)
				{
					act.actionPerformed(new ActionEvent(this, 0, "F2 button"));
				}
				else
				{
					Dialogs.ShowInfoDialog(this,
							"Select a parameter then click this button or F2 to see Tcl API informatin",
							"Tcl API Information");
				}
			}
			catch (Exception ex)
			{
				ClientLog.log("TestCaseMenu.F2 Invalid Value");
                Dialogs.ShowErrorDialog(this, "Invalid action for field");
            }
	    }
	    else if (src == metaDataButton)
	    {
		    // The dialog gets the TestCaseSystem's meta data and TsInfo plus the view's selected
		    // SUTs; a null result means it was dismissed and nothing changes.
		    try
		    {
			    // Show the dialog
			    String value = MetaDataSelectorDiag.
					    ShowDialog(this, testCaseSystem.metaDataInfo, testCaseSystem.tsInfo,
							    callbacks.getView2().getSelectedSuts(), scriptInfo);
			    if (value == null) return;

			    // Push the value to the selected control
			    Component c = getFocusOwner();
			    // The more specific numeric fields are tried before the plain text branch, so they
			    // get a parsed value; a value that does not parse throws and shows the "Invalid
			    // value" dialog.
			    if (c instanceof LongTextField)
			    {
				    ((LongTextField)c).setValue(Long.parseLong(value));
			    }
			    else if (c instanceof DoubleTextField)
			    {
				    ((DoubleTextField)c).setValue(Double.parseDouble(value));
			    }
			    else if (c instanceof JTextField)
			    {
				    ((JTextField)c).setText(value);
			    }
		    }
		    catch (Exception ex)
		    {
			    ClientLog.log("TestCaseMenu.F5 Invalid Value");
			    Dialogs.ShowErrorDialog(this, "Invalid value for field");
		    }
		    catch (Throwable t)
		    {
			    // Error-level throwables, as opposed to exceptions, are taken to mean the test
			    // case lacks the meta data support and get their own message.
			    ClientLog.log("TestCaseMenu.F5 TestCase does not support SUT info");
			    Dialogs.ShowErrorDialog(this, "This test case does not support the Meta Data button, use F5");
		    }
	    }
	    else if (src == extraPhysButton)
	    {
		    pickExtraPhys();
	    }
	    else if (src == tagsButton)
	    {
		    // The tags dialog works on vwTags, not on scriptInfo, so nothing is stored until
		    // saveTo.
		    TagsDialog.show(this, vwTags);
        }
        else if (src == abortCheckBox)
        {
            // Unchecking the box greys out the timeout controls; getAbortAfterS then reports 0
            // whatever the field holds.
            abortSecondsField.setEnabled(abortCheckBox.isSelected());
            abortSecondsLabel.setEnabled(abortSecondsField.isEnabled());
            abortStateCombo.setEnabled(abortSecondsField.isEnabled());
        }
    }

    /**
     * Given a panel construct a buffered image from it
     * @param p - The panel to use
     * @return Buffered image of this panel
     */
    public static BufferedImage renderPanel(JPanel p)
    {
        BufferedImage bi = null;

        if(p != null)
        {
            // The panel is made visible for the capture, and its earlier visibility is restored at
            // the end.
            boolean isVisible = p.isVisible();
            p.setVisible(true);
            p.repaint();
            // createImage can return null, for example when the panel is not displayable, and then
            // the method returns null.
            Image img = p.createImage(p.getPreferredSize().width, p.getPreferredSize().height);

            if (img != null)
            {
                Graphics g = img.getGraphics();
                // paintComponent paints the panel through a temporary container into the image,
                // sized to the panel's preferred size.
                SwingUtilities.paintComponent(g, p, new JPanel(), new Rectangle(p.getPreferredSize()));
                g.dispose();
                // The cast relies on the image made by createImage being a BufferedImage.
                bi = (BufferedImage) img;
            }

            p.setVisible(isVisible);
        }
        return bi;
    }

	public final ScriptInfo getScriptInfo()
	{
		return scriptInfo;
	}

    public final String getTestCaseName()
    {
        return nameField.getText();
    }

    private String getIntentOfTest()
    {
       // The selected pair's value, not its display name, is what saveTo stores and hasChanges
       // compares.
       int index = intentCombo.getSelectedIndex();
	   NVPair nvPair = intentCombo.getItemAt(index);
	   return nvPair.value;
    }

    public final String getExtraPhys()
    {
        return extraPhysField.getText();
    }

    private int getAbortAfterS()
    {
        // An unchecked box yields 0, matching the ScriptInfo convention that 0 means no
        // auto-abort; a checked box yields the field's long narrowed to int.
        if (abortCheckBox.isSelected()) {
            return abortSecondsField.getLong().intValue();
        }
        else {
            return 0;
        }
    }

    private String getAbortStartTimerAfter()
    {
        return abortStateCombo.getItemAt(abortStateCombo.getSelectedIndex());
    }

    /**
     * Save the display settings associated with this view to the assigned save buffer
     */
	public final void saveTo(ScriptInfo toScr)
    {

	    // Only the name, intent, extra phys, tags and the two abort settings are written to toScr
	    // here.
	    toScr.setName(nameField.getText());
	    toScr.setIntentOfTest(getIntentOfTest());
	    toScr.setAssociatedPhys(extraPhysField.getText());
	    VwTagsInfo tags = toScr.getVwTags();
	    // The edited tags are copied into the target's existing tag object rather than replacing
	    // it.
	    tags.copyFrom(vwTags);
        toScr.setAbortAfterS(getAbortAfterS());
        toScr.setAbortStartTimerAfter(getAbortStartTimerAfter());
        ueInfoCriteriaPanel.clearCriteria(); // into the test case shown
    }

	public final boolean hasChanges(ScriptInfo fromScr)
    {
        // The same six values saveTo writes are compared here, returning at the first difference;
        // the phy text is compared as a whole string, including spacing.
        if (!nameField.getText().equals(fromScr.getName()) ) return true;
	    if( !getIntentOfTest().equals(fromScr.getIntentOfTest()) ) return true;
	    if( !extraPhysField.getText().equals(fromScr.getAssociatedPhysString()) ) return true;
	    if (!vwTags.equals(fromScr.getVwTags())) return true;
        if (getAbortAfterS() != fromScr.getAbortAfterS()) return true;
        if (!getAbortStartTimerAfter().equals(fromScr.getAbortStartTimerAfter())) return true;

	    return false;
    }

    /**
     * Cleanup on Dispose of the window
     */
    @Override
	public final void dispose()
    {
	    // Hiding before super.dispose takes the frame off screen first.
	    this.setVisible(false);
        super.dispose();
    }

    /**
     * Handle the default close action
     */
	@Override
	public final void defaultClose()
    {
        ClientLog.log("TestCaseMenu.Cancel/X:" + scriptInfo.toString());
	    // The handler decides what closing means; the built-in handler only restores the parent
	    // and disposes.
	    callbacks.cancel(this);
    }

	/*
	PhyItem's represent the checkbox items that show up in the Pick Extra Phys list
	 */
	final class PhyItem
	{
		/**
		 * The label is the phy name shown in the list and matched against the field's tokens.
		 */
		private final String label;
		/**
		 * Check state lives on the item, not in the list's selection, and is toggled by the mouse
		 * listener in pickExtraPhys.
		 */
		private boolean checked = false;

		public PhyItem(String s)
		{
			label = s;
		}
		public boolean isChecked()
		{
			return checked;
		}
		public void setChecked(boolean state)
		{
			checked = state;
		}
		public String toString()
		{
			return label;
		}
	}

	/**
	 * One checkbox is reused to paint every row, taking its state from the PhyItem and its colours
	 * and font from the list.
	 */
	final class PhyItemRenderer extends JCheckBox implements ListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
													  boolean isSelected, boolean hasFocus)
		{
			// Set the state of the checkbox
			setEnabled(list.isEnabled());
			// The cast assumes the list model holds only PhyItem values.
			setSelected(((PhyItem)value).isChecked());
			setFont(list.getFont());
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			setText(value.toString());
			return this;
		}
	}

	private void pickExtraPhys()
	{
        ClientLog.log("TestCaseMenu.ExtraPhys " + extraPhysField.getText());
        // Without a TestCaseSystem there are no phys to list, so the button does nothing.
        if (testCaseSystem != null )
        {
            DefaultListModel<PhyItem> model = new DefaultListModel<>();

            // The TreeSet sorts the names and drops duplicates, so two phys that map to the same
            // physical name show up as one entry.
            final Set<String> sorter = new TreeSet<>(); // use a sorted set to get the item names sorted
            for (final Phy p : testCaseSystem.getPhys())
            {
                // Phy names starting with "lo" are left out of the list.
                if (p.name.startsWith("lo"))
                {
                    continue; // skip a phy in loopback mode
                }
                // Wired phys are listed by their physical name from TsPhyInfo; wifi phys below use
                // their own names.
                sorter.add(TsPhyInfo.GetPhysicalName(p.name));
            }
            for (final WifiPhy p : testCaseSystem.getWifiPhys())
            {
                sorter.add(p.getName());
            }

            // populate the model from the sorted set.
            for(String s : sorter)
            {
                model.addElement(new PhyItem(s));
            }

            final JList<PhyItem>list = new JList<>(model);
            list.setCellRenderer(new PhyItemRenderer());
            // Add a mouse listener to handle changing selection
            list.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e) {
                // A click toggles the item under the pointer and repaints just that row; list
                // selection plays no part in the result.
                int index = list.locationToIndex(e.getPoint());
                PhyItem item = model.elementAt(index);
                item.setChecked(!item.isChecked());
                list.repaint(list.getCellBounds(index, index));
                }
            });
            // The current text is split on single spaces after trimming, e.g. "eth1 eth2 " gives
            // "eth1" and "eth2"; an empty field gives one empty token.
            String[] toks = extraPhysField.getText().trim().split(" ");

            JScrollPane js = new JScrollPane();
            js.getViewport().add(list);
            js.setPreferredSize(new Dimension(50, 125));

            // Marry existing list item to selected names, select items that are in the List
            ArrayList<Integer> listIn = new ArrayList<>();
            // Items whose names appear among the tokens start checked; names in the field that are
            // no longer listed are dropped if the user presses OK.
            for(int i=0;i<model.getSize();i++)
            {
                PhyItem item = model.getElementAt(i);
                for(int k=0; k<toks.length; k++)
                {
                    if (toks[k].equals(item.toString()))
                    {
                        listIn.add(i);
                        item.setChecked(true);
                    }
                }
            }

            // The list is shown in a modal OK/Cancel dialog; Cancel or closing leaves the field
            // unchanged.
            int resp = JOptionPane.showConfirmDialog(
                    this, js, "Pick Extra Phys to Associate",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

            if (resp == JOptionPane.OK_OPTION)
            {
                // The checked names are joined in sorted order, each followed by a space, e.g.
                // "eth1 wlan0 ".
                String s = "";
                for(int i=0;i<model.size();i++)
                {
                    PhyItem item = model.elementAt(i);
                    if (item.isChecked())
                    {
                        s += item.toString() + " ";
                    }
                }
                extraPhysField.setText(s);
                extraPhysField.setCaretPosition(0);
                ClientLog.log("TestCaseMenu.ExtraPhys OK " + extraPhysField.getText());
            }
            else
            {
                ClientLog.log("TestCaseMenu.ExtraPhys Cancelled");
            }
        }
	}
}
