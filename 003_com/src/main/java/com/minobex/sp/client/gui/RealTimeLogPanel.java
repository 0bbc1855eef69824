/*
 * Builds a dockable Swing panel that shows a capped, color-coded stream of log text and flags new
 * warnings and errors while it is collapsed. The constructor puts a toolbar above a scrolling text
 * pane and registers the panel as the action listener for all its buttons, so actionPerformed
 * routes every click. restore puts the panel on the right side of the shared split pane with the
 * main component on the left. minimize pulls both out of the split pane and docks the panel,
 * shrunk to toolbar height, at the bottom of the parent panel. The toggle button's current icon
 * records which layout is active, and appendLog checks it to decide whether to raise notices.
 */
package com.minobex.sp.client.gui;

import com.minobex.sp.client.framework.ClientPreferences;
import com.minobex.sp.client.widgets.LogTextPane;
import com.minobex.sp.client.widgets.SSEJScrollPane;
import com.minobex.sp.product.coast.testcase.DataUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.Painter;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The last fully built instance is kept in a static field so other code can reach it through
 * getInstance.
 */
public final class RealTimeLogPanel extends javax.swing.JPanel implements ActionListener
{
    private final javax.swing.JPanel outerPanel = new javax.swing.JPanel();
    private final javax.swing.JPanel contentPanel = new javax.swing.JPanel();
    private final javax.swing.JCheckBox autoScrollBox = new javax.swing.JCheckBox();
    private final ImageIcon searchIcon;
    private final javax.swing.JButton closeButton = new javax.swing.JButton();
    private final javax.swing.JButton toggleButton = new javax.swing.JButton();
    private final Icon iconifyIcon;
    private final Icon maximizeIcon;
    private final Icon closeIcon;
    private final javax.swing.JLabel titleLabel = new javax.swing.JLabel();
    private final javax.swing.JButton searchButton = new javax.swing.JButton();
    private final javax.swing.JLabel spacerLabel = new javax.swing.JLabel();
    private final javax.swing.JLabel infoLabel = new javax.swing.JLabel();
    private final javax.swing.JButton warningButton = new javax.swing.JButton();
    private final javax.swing.JButton errorButton = new javax.swing.JButton();
    private final javax.swing.JToolBar toolBar = new javax.swing.JToolBar();
    /**
     * logPane is the view of this scroll pane, and its document holds all appended log text.
     */
    private final com.minobex.sp.client.widgets.SSEJScrollPane scrollPane = new SSEJScrollPane();
    private final javax.swing.JTextPane logPane = new LogTextPane();
    /**
     * Metrics for the same monospaced 12-point font that logPane is given, so the widths computed
     * in appendLog match what the pane draws.
     */
    private final java.awt.FontMetrics fontMetrics;

    /**
     * These are supplied by the caller. restore and minimize move this panel and mainComponent
     * between splitPane and parentPanel, and logsButton is recolored to signal unseen warnings or
     * errors.
     */
    private final JSplitPane splitPane;
    private final javax.swing.JPanel parentPanel;
    private final java.awt.Component mainComponent;
    private final javax.swing.JButton logsButton;

    static
    {
        String[] levelNames =
                {"Fatal        ",
                 "Error        ",
                 "Warning      ",
                 "Informational"};
        String[] verbNames =
                {"Operations",
                 "SysAdmin  ",
                 "System    "};
    }

    /**
     * Cap on the number of appended entries kept in the pane. loadMaxLogs reloads it from the
     * RTL.maxLogs preference, or sets 100 when that is unset.
     */
    private int maxLogs = 100;
    /**
     * Only refreshSettings changes this, and it can only clear it, when RTL.notify reads as
     * DataUtil.FALSE. Nothing in this class sets it back to true, so once notices are off they
     * stay off for this panel.
     */
    private boolean notifyEnabled = true;

    /**
     * If the constructor's try block throws, the exception is printed and this stays null, so
     * getInstance returns null.
     */
    private static RealTimeLogPanel instance = null;

    /**
     * Counts successful appendLog calls. Once the cap is reached the count is held at maxLogs,
     * because each further append removes one leading line.
     */
    private int logCount = 0;

    /**
     * Divider position saved by minimize and reapplied by restore after clamping.
     */
    private int lastDividerLocation = 0;
    /**
     * Mirrors autoScrollBox; scrollToEnd moves the caret only while this is true.
     */
    private boolean autoScroll = true;
    /**
     * True while a mouse button is held on the vertical scroll bar, so new logs don't pull the
     * view away from where the user is dragging.
     */
    boolean scrollDragging = false;

    /**
     * Loaded by refreshSettings. appendLog raises notices only for logs starting with userPrefix,
     * unless showAllLogs came back true from the permission check. Both are read only in the
     * minimized state, which minimize enters after calling refreshSettings.
     */
    private String userPrefix;
    private boolean showAllLogs;

    public static RealTimeLogPanel getInstance()
    { return instance; }

    /* Creates a new instance of RealTimeLogPanel */
    public RealTimeLogPanel(JSplitPane splitPane, javax.swing.JPanel parent, java.awt.Component mainComponent, javax.swing.JButton logsButton)
    {
        scrollPane.getVerticalScrollBar();
        fontMetrics = logPane.getFontMetrics(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));

        this.splitPane = splitPane;
        this.parentPanel = parent;
        this.mainComponent = mainComponent;
        this.logsButton = logsButton;
        maxLogs = loadMaxLogs();
        instance = this;

        java.net.URL imgURL;
        imgURL = this.getClass().getResource("/searchlogs_16x16.png");
        searchIcon = new ImageIcon(imgURL);
        // The icon goes on the search button only when its image loaded fully; otherwise the
        // button shows just its text.
        if (java.awt.MediaTracker.COMPLETE == searchIcon.getImageLoadStatus())
        {
            searchButton.setIcon(searchIcon);
        }

        final RealTimeLogPanel panel = this;
        // Under Nimbus, the title-pane button looks come from the look and feel's Painter objects,
        // wrapped as 16x16 icons. Each paints at a fixed 20x20 size and ignores x and y.
        if (UIManager.getLookAndFeel() instanceof javax.swing.plaf.nimbus.NimbusLookAndFeel)
        {
            iconifyIcon = new Icon() {
                private Painter painter = (Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.iconifyButton\"[Enabled].backgroundPainter");
                public final void paintIcon(Component counter, Graphics g, int x, int y) {
                    painter.paint((Graphics2D) g, counter, 20, 20);
                }
                public final int getIconWidth() { return 16; }
                public final int getIconHeight() { return 16; }
            };
            maximizeIcon = new Icon() {
                private Painter painter = (Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.maximizeButton\"[Enabled].backgroundPainter");
                public final void paintIcon(Component counter, Graphics g, int x, int y) {
                    painter.paint((Graphics2D) g, counter, 20, 20);
                }
                public final int getIconWidth() { return 16; }
                public final int getIconHeight() { return 16; }
            };
            closeIcon = new Icon() {
                private Painter painter = (Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.closeButton\"[Enabled].backgroundPainter");
                public final void paintIcon(Component counter, Graphics g, int x, int y) {
                    painter.paint((Graphics2D) g, counter, 20, 20);
                }
                public final int getIconWidth() { return 16; }
                public final int getIconHeight() { return 16; }
            };
        }
        else
        {
            // Other look and feels supply ready-made internal-frame icons through UIManager.
            iconifyIcon = UIManager.getIcon("InternalFrame.iconifyIcon");
            maximizeIcon = UIManager.getIcon("InternalFrame.maximizeIcon");
            closeIcon = UIManager.getIcon("InternalFrame.closeIcon");
        }
        try
        {
            instance = null;
            splitPane.addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (toggleButton.getIcon() == maximizeIcon)
                    {
                        if ("lastDividerLocation".equals(evt.getPropertyName()) && true)
                        {
                            int toolBarHeight = toolBar.getHeight();
                            int location = splitPane.getDividerLocation();
                            if (location < splitPane.getHeight() - toolBarHeight - 5)
                            {
                                if (true)
                                {
                                    Object original = evt.getNewValue(), modified = evt.getOldValue();
                                }
                            }
                        }
                    }
                }
            });

            // Borderless, zero-margin, non-focusable buttons keep the toolbar compact, and the
            // buttons never take keyboard focus.
            closeButton.setFocusable(false);
            closeButton.setBorderPainted(false);
            closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
            closeButton.setIcon(closeIcon);
            closeButton.addActionListener(panel);
            closeButton.setToolTipText("Close the Real-Time Logs panel");
            toggleButton.setFocusable(false);
            toggleButton.setBorderPainted(false);
            toggleButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
            // The toggle button starts with the iconify icon, which marks the restored state.
            // Later code compares icon identity with == to tell the two states apart.
            toggleButton.setIcon(iconifyIcon);
            toggleButton.addActionListener(panel);

            titleLabel.setIcon(new ImageIcon(getClass().getResource("/logsicon_16x16.png")));
            titleLabel.setText("  Real-Time Logs  ");
            // A click on the title toggles between states the same way the toggle button does.
            // Events with a click count other than one are ignored.
            titleLabel.addMouseListener(new java.awt.event.MouseAdapter()
            {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent evt)
                {
                    if (evt.getClickCount() == 1)
                    {
                        if (toggleButton.getIcon() == maximizeIcon)
                        {
                            restore();
                        }
                        else
                        {
                            minimize();
                        }
                    }
                }
            });

            spacerLabel.setText("  ");
            infoLabel.setText("Info");
            warningButton.setText("<html><b><font color=##FF6414>Warning(s) occurred, click here to view</font></b></html>");
            errorButton.setText("<html><b><font color=#FF3737>Error(s) occurred, click here to view</font></b></html>");
            errorButton.setBackground(Color.yellow);
            infoLabel.setVisible(false);
            // The status buttons stay hidden until appendLog reveals one while the panel is
            // minimized.
            warningButton.setVisible(false);
            errorButton.setVisible(false);
            // Both status buttons go through actionPerformed, which clicks the toggle button to
            // restore the panel.
            warningButton.addActionListener(panel);
            errorButton.addActionListener(panel);

            searchButton.setName("JMenuItem5");
            searchButton.setText("Search");
            searchButton.addActionListener(panel);
            searchButton.setOpaque(false);
            searchButton.setBorderPainted(false);

            toolBar.setFloatable(false);
            toolBar.setName("RTSystemMonitorJMenuBar");

            logPane.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));

            toolBar.add(titleLabel);
            toolBar.add(searchButton);
            toolBar.add(spacerLabel);
            toolBar.add(infoLabel);
            toolBar.add(warningButton);
            toolBar.add(errorButton);
            // The glue pushes auto-scroll, toggle and close to the right end of the toolbar.
            toolBar.add(javax.swing.Box.createGlue());
            toolBar.add(autoScrollBox);
            toolBar.add(toggleButton);
            toolBar.add(closeButton);

            autoScrollBox.setText("Auto Scroll   ");
            autoScrollBox.setOpaque(false);
            autoScrollBox.setSelected(true);
            autoScrollBox.addActionListener(panel);

            scrollPane.setName("JScrollPane1");
            scrollPane.setAutoscrolls(true);
            scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBackground(Color.black);
            scrollPane.setViewportView(logPane);
            // Pressing and releasing on the vertical bar bracket a drag, and during it scrollToEnd
            // leaves the view alone.
            scrollPane.getVerticalScrollBar().addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent arg0)
                {
                    scrollDragging  = true;
                }

                public void mouseReleased(MouseEvent arg0)
                {
                    scrollDragging = false;
                }
            });

            logPane.setName("JTextPane1");
            logPane.setDisabledTextColor(java.awt.Color.red);
            logPane.setBackground(new java.awt.Color(0, 0, 0));
            logPane.setBounds(0, 0, 11, 337);
            // This 800-pixel starting width is what appendLog compares trimmed line widths against
            // when deciding whether to widen the pane.
            logPane.setSize(new java.awt.Dimension(800, 337));
            logPane.setForeground(java.awt.Color.white);
            logPane.setEditable(false);

            contentPanel.setName("JInternalFrameContentPane");
            contentPanel.setLayout(new java.awt.BorderLayout());
            contentPanel.setBackground(Color.black);
            contentPanel.setForeground(Color.white);

            contentPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
            // The panel starts hidden; restore and minimize make it visible.
            setVisible(false);
            setSize(800, 200);
            setPreferredSize(new java.awt.Dimension(800, 200));
            setMinimumSize(new java.awt.Dimension(800, 80));

            outerPanel.setLayout(new javax.swing.BoxLayout(outerPanel, javax.swing.BoxLayout.X_AXIS));
            outerPanel.add(contentPanel);

            setLayout(new java.awt.BorderLayout());
            add(outerPanel, java.awt.BorderLayout.CENTER);
            add(toolBar, java.awt.BorderLayout.NORTH);

            // Styles are registered before any appendLog call, since appendLog looks them up by
            // exit code.
            setupStyles(logPane, scrollPane);

            // The instance is published again only now that all components and styles exist.
            instance = this;

            AbstractAction helpAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    MainMenu.getInstance().loadWebPage("help/start/sysstat/logs/sys/rtlogsover.htm", "_blank");
                }
            };
            // Hook F1 and Ctrl-F1 to open help
            this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "openHelp");
            this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("control F1"), "openHelp");
            // The action name ties both key strokes to helpAction, which opens the help page
            // through MainMenu in a new target window.
            this.getActionMap().put("openHelp", helpAction);
        }
        catch (java.lang.Exception e)
        {
            // Any failure during setup is printed and swallowed. This leaves a partly built panel,
            // and getInstance returns null.
            e.printStackTrace();
        }
    }

    /**
     * Registers four named styles, "0" through "3", on the given pane; the names match the exit
     * codes appendLog passes to getStyle. Under Nimbus the pane and viewport turn white and style
     * 3 uses black text; otherwise they turn black and style 3 uses white text. Styles 2, 1 and 0
     * get the same yellow, orange and red tints in both cases.
     */
    public final static void setupStyles(final JTextPane logPane, final JScrollPane scrollPane)
    {
    	if ("Nimbus".equals(UIManager.getLookAndFeel().getName()))
		{
			logPane.setBackground(Color.white);

			scrollPane.setBackground(Color.white);
			scrollPane.getViewport().setBackground(Color.white);
			StyleContext sc = StyleContext.getDefaultStyleContext();
	        Style style;
	        Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
	        style = logPane.addStyle(Integer.toString(3), defaultStyle);
	        StyleConstants.setForeground(style, Color.black);
	        style = logPane.addStyle(Integer.toString(2), defaultStyle);
	        StyleConstants.setForeground(style, new Color(255, 230, 120));
	        style = logPane.addStyle(Integer.toString(1), defaultStyle);
	        StyleConstants.setForeground(style, new Color(255, 153, 102));
	        style = logPane.addStyle(Integer.toString(0), defaultStyle);
	        StyleConstants.setForeground(style, new Color(200, 0, 51));
		}
    	else
    	{
	        logPane.setBackground(Color.black);

	        scrollPane.setBackground(Color.black);
	        scrollPane.getViewport().setBackground(Color.black);
    		StyleContext sc = StyleContext.getDefaultStyleContext();
	        Style style;
	        Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
	        style = logPane.addStyle(Integer.toString(3), defaultStyle);
	        StyleConstants.setForeground(style, Color.white);
	        style = logPane.addStyle(Integer.toString(2), defaultStyle);
	        StyleConstants.setForeground(style, new Color(255, 230, 120));
	        style = logPane.addStyle(Integer.toString(1), defaultStyle);
	        StyleConstants.setForeground(style, new Color(255, 153, 102));
	        style = logPane.addStyle(Integer.toString(0), defaultStyle);
	        StyleConstants.setForeground(style, new Color(200, 0, 51));
    	}
    }

    /**
     * Acts only when minimized, as marked by the maximize icon on the toggle button; otherwise it
     * does nothing. It reloads settings and puts this panel and mainComponent back into splitPane,
     * with splitPane in parentPanel's center. It then clears the status buttons and the logs
     * button highlight and reapplies the saved divider location.
     */
    final void restore()
    {
        if (toggleButton.getIcon() == maximizeIcon)
        {
            refreshSettings();
            toggleButton.setIcon(iconifyIcon);
            toggleButton.setToolTipText("Minimize the Real-Time Logs panel");
            autoScrollBox.setEnabled(true);
            setMinimumSize(new java.awt.Dimension(800, 80));
            setMaximumSize(new java.awt.Dimension(80000, 10000));
            setBorder(null);

            this.setVisible(true);
            // Both components must leave parentPanel before the split pane adopts them, because a
            // Swing component has only one parent.
            parentPanel.remove(this);
            parentPanel.remove(mainComponent);
            splitPane.setRightComponent(this);
            splitPane.setLeftComponent(mainComponent);
            parentPanel.add(splitPane, java.awt.BorderLayout.CENTER);
            splitPane.validate();
            parentPanel.validate();
            splitPane.validate();
            warningButton.setVisible(false);
            errorButton.setVisible(false);
            logsButton.setOpaque(false);
            logsButton.setToolTipText("View Real-Time Logs (Ctrl-L)");
            logsButton.validate();
            logsButton.repaint();
            autoScrollBox.setEnabled(true);
            // The saved location is pulled back to 40 pixels below the maximum when it is 1 or
            // when adding 40 would pass the maximum. For example, with a maximum of 500, a saved
            // 480 gives 520 > 500, so the divider goes to 460; a saved 300 is kept.
            if (lastDividerLocation == 1 || (lastDividerLocation + 40) > splitPane.getMaximumDividerLocation())
            {
                lastDividerLocation = (splitPane.getMaximumDividerLocation() - 40);
            }
            splitPane.setDividerLocation(lastDividerLocation);
        }
    }
    
    /**
     * Acts only in the restored state, marked by the iconify icon. It saves the divider location
     * and takes this panel out of splitPane and splitPane out of parentPanel. The main component
     * then goes in the center and this panel at the bottom, fixed at toolbar height with a gray
     * border.
     */
    final void minimize()
    {
        if (toggleButton.getIcon() == iconifyIcon)
        {
            refreshSettings();
            lastDividerLocation = splitPane.getDividerLocation();
            // For example, a 600-pixel split pane with a 25-pixel toolbar gets its divider at 600
            // - 25 - 2 = 573 before the panel is moved out.
            splitPane.setDividerLocation(splitPane.getHeight() -  toolBar.getHeight() - 2);
            splitPane.remove(this);
            parentPanel.remove(splitPane);
            parentPanel.add(this, BorderLayout.SOUTH);
            parentPanel.add(mainComponent, BorderLayout.CENTER);
            toggleButton.setIcon(maximizeIcon);
            toggleButton.setToolTipText("Restore the Real-Time Logs panel");
            // Minimum, maximum and preferred heights all equal the toolbar height, so the layout
            // gives the panel room for the toolbar only.
            setMinimumSize(new java.awt.Dimension(800, toolBar.getHeight()));
            setMaximumSize(new java.awt.Dimension(800, toolBar.getHeight()));
            setPreferredSize(new java.awt.Dimension(800, toolBar.getHeight()));
            setBorder(new LineBorder(Color.gray));
            // Auto-scroll is locked while the panel is collapsed; restore enables it again.
            autoScrollBox.setEnabled(false);

            this.setVisible(true);
            parentPanel.validate();
            splitPane.validate();
        }
    }

    /**
     * Closing goes through minimize so the layout is the docked one, then hides the panel. If the
     * panel is already minimized, minimize does nothing and the panel is only hidden.
     */
    final void close()
    {
        refreshSettings();
        minimize();
        this.setVisible(false);
    }

    /**
     * Reloads the user prefix, the permission flag and the log cap from the application context
     * and client preferences. The notify preference can only switch notices off: no value, or any
     * value other than DataUtil.FALSE, leaves notifyEnabled as it was.
     */
    private final void refreshSettings()
    {
        userPrefix = AppContext.getInstance().getUserPrefix();
        showAllLogs = AppContext.getInstance().hasPermission(11);
        maxLogs = loadMaxLogs();
        ClientPreferences cp = ClientPreferences.getInstance();
        String note;
        if ((note = cp.getProperty("RTL.notify")) != null && DataUtil.FALSE.equals(note))
        {
            notifyEnabled = false;
        }
    }

    /**
     * Returns the array index of the first newline found from index 1 onward in the segment's
     * array, and appendLog uses it as the number of leading characters to drop. Index 0 is not
     * examined, and the loop's only exit is finding a newline, so one must be present.
     */
    private static int findLineEnd(Segment segment)
    {
        int i = 1;
        while (true)
        {
            if (segment.array[i] == '\n')
            {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Reads RTL.maxLogs through DataUtil.GetLong and falls back to 100 when that yields null. The
     * Long is then narrowed to int.
     */
    private static int loadMaxLogs()
    {
        Long l = DataUtil.GetLong(ClientPreferences.getInstance().getProperty("RTL.maxLogs"));
        if (l == null) l = 100L;
        return l.intValue();
    }

    /**
     * Dispatches by event source, since the panel is the shared listener for its buttons and the
     * auto-scroll box. The toggle button flips between minimize and restore according to its
     * current icon. The status buttons call toggleButton.doClick, which re-enters this method as a
     * toggle click; they are visible only while minimized, so this restores the panel.
     */
    public final void actionPerformed(ActionEvent e)
    {
        Object o = e.getSource();
        if (o == this.toggleButton)
        {
            if (toggleButton.getIcon() == iconifyIcon)
            {
                minimize();
            }
            else if (true)
            {
                restore();
            }
        }
        else if (o == warningButton)
        {
            toggleButton.doClick();
        }
        else if (o == errorButton)
        {
            toggleButton.doClick();
        }
        else if (o == autoScrollBox)
        {
            // Turning auto-scroll on jumps straight to the newest entry; turning it off makes
            // scrollToEnd do nothing.
            autoScroll = autoScrollBox.isSelected();
            scrollToEnd();
        }
        else if (o == searchButton)
        {
            // An existing search frame is reused: it is shown again, selected and de-iconified.
            // Otherwise a new frame is created and added through MainMenu.addInternalFrame. Vetoed
            // selection or de-iconify requests are ignored.
            LogSearchFrame logSearchFrame = LogSearchFrame.getInstance();
            if (logSearchFrame == null)
            {
                logSearchFrame = new LogSearchFrame();
                final MainMenu menu = MainMenu.getMainMenu();
                menu.addInternalFrame(logSearchFrame, null);
                try
                {
                    logSearchFrame.setSelected(true);
                }
                catch (PropertyVetoException f)
                {
                }
            }
            else
            {
                logSearchFrame.setVisible(true);
                try
                {
                    logSearchFrame.setSelected(true);
                }
                catch (PropertyVetoException f)
                {
                }
                try
                {
                    logSearchFrame.setIcon(false);
                }
                catch (PropertyVetoException f)
                {
                }
            }
        }
        else if (o == closeButton)
        {
            close();
        }
    }

    /**
     * Appends one log string in the style named by its exit code and trims the oldest line once
     * more than maxLogs entries have been added. While minimized with notices on, it flags
     * warnings (code 2) and errors (codes 1 and 0). A BadLocationException from the document ends
     * the call without scrolling.
     */
    public final void appendLog(int exitcode, String log)
    {
        final javax.swing.text.Document doc = logPane.getDocument();
        try
        {
            doc.insertString(doc.getLength(), log,logPane.getStyle(String.valueOf(exitcode)));
            logCount++;
            // For example, with maxLogs 100, the 101st append raises logCount to 101. It drops
            // back to 100 and the characters before the first newline are removed, which keeps the
            // pane at the cap.
            if (logCount > maxLogs)
            {
                logCount--;
                Segment segment = new javax.swing.text.Segment();
                doc.getText(0, doc.getLength(), segment);
                final int firstLineEnd = findLineEnd(segment);
                doc.remove(0, firstLineEnd);
                // The removed text's width in the monospaced metrics can widen logPane but never
                // narrows it.
                final int firstLineWidth = fontMetrics.stringWidth(new String(segment.array, 0, firstLineEnd));
                if (logPane.getWidth() < firstLineWidth )
                {
                    logPane.setSize(new Dimension(firstLineWidth + 1, logPane.getHeight()));
                }
            }
            // Notices are raised only while the pane is collapsed; in the restored state the user
            // sees the logs directly.
            if (toggleButton.getIcon() == maximizeIcon && notifyEnabled )
            {
                if (exitcode == 2)
                {
                    // A warning never replaces an error notice: once the error button is visible,
                    // later warnings leave it and the red logs button as they are.
                    if (!errorButton.isVisible() && (showAllLogs || log.startsWith(this.userPrefix)))
                    {
                        warningButton.setVisible(true);
                        logsButton.setOpaque(true);
                        logsButton.setBackground(Color.orange);
                        logsButton.setToolTipText("Warning(s) occurred, View Real-Time Logs (Ctrl-L)");
                        logsButton.validate();
                        logsButton.repaint();
                    }
                }
                else if (exitcode == 1 || exitcode == 0)
                {
                    // An error replaces any warning notice with the error button and turns the
                    // logs button red.
                    if (showAllLogs || log.startsWith(this.userPrefix))
                    {
                        errorButton.setVisible(true);
                        warningButton.setVisible(false);
                        logsButton.setOpaque(true);
                        logsButton.setBackground(Color.red);
                        logsButton.setToolTipText("Error(s) occurred, View Real-Time Logs (Ctrl-L)");
                        logsButton.validate();
                        logsButton.repaint();
                    }
                    // Code 0 also posts a message through the main menu, even when the prefix
                    // filter above skipped the visual notice.
                    if (exitcode == 0)
                    {
                        MainMenu.getMainMenu().showMessageLater("Severe error on TAS: " + log);
                    }
                }
            }
        }
        catch (javax.swing.text.BadLocationException e)
        {
            return;
        }
        // This runs after both the insert and any trim, so the caret lands at the final end of the
        // text.
        scrollToEnd();
    }

    /**
     * Moves the caret to the end of the text by placing an empty selection there, so the view
     * follows the newest entry. It is skipped while auto-scroll is off or the scroll bar is being
     * dragged.
     */
    private void scrollToEnd()
    {
        if (autoScroll && !scrollDragging)
        {
            int e = logPane.getText().length();
            // Setting the end before the start puts both on the same offset, so no text stays
            // selected.
            logPane.setSelectionEnd(e);
            logPane.setSelectionStart(e);
        }
    }
}
