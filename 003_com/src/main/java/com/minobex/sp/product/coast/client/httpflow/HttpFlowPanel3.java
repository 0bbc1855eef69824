/*
 * Shows an HTTP message flow as a vertical list of diagram rows. The list holds a top ruler naming
 * the host columns, one row per category of the flow with an arrow between two columns, that
 * category's messages beneath it when expanded, and a bottom ruler. setFlow stores the flow,
 * carries expand and selection state over from the previous rows, sets up the host columns and
 * calls rebuildRows, which refills the list model and creates each row's arrows. Every row
 * component is itself the list cell, and whichever row is painted first at a new width re-runs
 * layoutHosts for all rows through the shared lastWidth. Arrows hold the host columns' one-element
 * position arrays, so moving a column moves every arrow that points to it, while the selection
 * listener and the renderer keep the rows' selection flags in step with the list.
 */
package com.minobex.sp.product.coast.client.httpflow;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
import com.minobex.sp.product.coast.testcase.P_HttpFlow;
import com.minobex.sp.product.coast.testcase.P_SipFlow;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps list index 0 for the top ruler and the last index for the bottom ruler, with category and
 * message rows between. categoryRows, by contrast, keeps a null at index 0, so a category's
 * position there is one more than its position in the flow.
 */
public final class HttpFlowPanel3 extends JPanel implements ActionListener
{
    /**
     * Places the toolbar above, the scrolling list in the middle and an empty bottom panel below,
     * and wires the renderer, click handler and selection listener. Any Throwable thrown while
     * doing so is printed, and the panel is left as far as it got.
     */
    public HttpFlowPanel3(int mode)
    {
        try
        {
            setLayout(new BorderLayout());
            
            add(bottomPanel, BorderLayout.SOUTH);
            add(toolBar, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
            // The list becomes the scroll pane's view, so rows scroll under the fixed toolbar.
            scrollPane.getViewport().add(list);

            toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
            toolBar.setFloatable(false);
            toolBar.add(Box.createHorizontalStrut(5));
            // The glue between the two struts pushes the check box and status label added next to
            // the right end of the toolbar.
            toolBar.add(Box.createHorizontalGlue());
            toolBar.add(Box.createHorizontalStrut(5));
            
            StyleUtil.Apply(useDefaultBox);
            useDefaultBox.setOpaque(false);
            
            useDefaultBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable overriding any messages in the flow"));
            toolBar.add(useDefaultBox);
            
            toolBar.add(statusLabel);  // status label added at end 
            StyleUtil.Apply(statusLabel);
            statusLabel.setFont(StyleUtil.SMALL_FONT);
           
            list.setCellRenderer(new RowRenderer());
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Presses are handled by RowClickHandler for expanding and collapsing, and selection
            // changes by the listener below.
            list.addMouseListener(clickHandler);
            list.addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // listModel.clear fires selection events while rows are being replaced.
                    // Skipping them keeps the row flags that setFlow and rebuildRows carry over.
                    if (HttpFlowPanel3.this.rebuilding)
                    {
                        return;
                    }
                    // Clears every flag first so only the newly selected row ends up marked. Index
                    // 0 of categoryRows is the null placeholder, hence the null check.
                    for (CategoryRow r : HttpFlowPanel3.this.categoryRows)
                    {
                        if (r != null)
                        {
                            r.selected = false;
                            r.highlighted = false;
                            for (MessageRow m : r.messageRows)
                            {
                                m.selected = false;
                            }
                        }
                    }
                    Object o = HttpFlowPanel3.this.list.getSelectedValue();
                    // A category selection selects and highlights it and invalidates its message
                    // rows. A message selection marks the message and highlights its parent
                    // category without selecting it. Rulers match neither branch, so they leave
                    // all flags cleared.
                    if (o instanceof CategoryRow)
                    {
                        CategoryRow r = (CategoryRow) o;
                        r.selected = true;
                        r.highlighted = true;
                        for (MessageRow m : r.messageRows)
                        {
                            m.invalidate();
                        }
                        r.invalidate();
                    }
                    else if (o instanceof MessageRow)
                    {
                        MessageRow mr = (MessageRow) o;
                        mr.selected = true;
                        mr.categoryRow.highlighted = true;
                        mr.invalidate();
                    }
                    // Rows are painted as renderer stamps, so the whole list is repainted for the
                    // new flags to show.
                    HttpFlowPanel3.this.list.repaint();
                }
            });
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {

    }
    
    /**
     * Toggles a category between expanded and collapsed when the press falls near its marker.
     */
    final class RowClickHandler extends MouseAdapter
    {
        private HttpFlowPanel3 owner = HttpFlowPanel3.this;

        @Override
        public void mousePressed(MouseEvent e)
        {
            int index = owner.list.locationToIndex(e.getPoint());
            // index > 0 skips the top ruler, and the -1 that locationToIndex returns for an empty
            // list fails the same test. The bottom ruler is filtered out by the instanceof check.
            if (index > 0 && owner.listModel.get(index) instanceof CategoryRow)
            {
                CategoryRow categoryRow = (CategoryRow) owner.listModel.get(index);
                // a click on the expand/collapse marker toggles the category
                if (e.getX() <= 30 && e.getY() >= 20)
                {
                    categoryRow.expanded = !categoryRow.expanded;
                    // Rebuilding re-creates the list model, adding or dropping this category's
                    // message rows, and restores the selection from the rows' flags.
                    owner.rebuildRows();
                    e.consume();
                }
            }
        }
    }
    
    private final RowClickHandler clickHandler = new RowClickHandler();
    
    /**
     * Replaced by initHosts with the names that actually get a column.
     */
    private String[] hostNames = defaultHostNames;
    
    /**
     * The columns that flow arrows will stretch between.
     */
    HostColumn[] hostColumns = new HostColumn[0];

    /**
     * Both are set by layoutHosts at 10% and 90% of the row width, and they bound the selection
     * band, which reaches 20 px beyond each.
     */
    int leftX = 0;   // left most X value
    int rightX = 0;  // right most X value
    /**
     * Width used for the last host layout, shared by all rows and both rulers. Any painter that
     * sees a different width lays the columns out again, and rebuildRows resets it to 0 to force
     * that.
     */
    int lastWidth = 0;
    
    /**
     * Maps a host name to its column. rebuildRows looks up arrow ends here, and a name with no
     * column gets no arrow.
     */
    final HashMap<String, HttpFlowPanel3.HostColumn> hostColumnByName = new HashMap<String, HttpFlowPanel3.HostColumn>();

    /**
     * Holds a column's positions in one-element arrays so that an ArrowLine can keep the array
     * itself and see every later setPosition without being rebuilt.
     */
    final class HostColumn
    {
        String host = "";
        
        // positions around the column's middle x
        int[] left = { 0 };
        int[] x = { 2 };       // where the bar is drawn
        int[] right = { 4 };
        private int[] rightEdge = {right[0] + 4};

        /**
         * Writes all four positions in place rather than replacing the arrays, which keeps arrows
         * that share them up to date. For midXPos 100 this gives left 96, x 98, right 102 and
         * rightEdge 104.
         */
        final void setPosition(int midXPos)
        {
            left[0] = midXPos - 4;
            x[0] = midXPos - 2;
            right[0] = midXPos + 2;
            rightEdge[0] = midXPos + 4;
        }
        
        /**
         * Fills a 5 px wide bar from y 0 down to height, starting at x. Because x is two left of
         * the middle, the bar spans mid-2 to mid+2.
         */
        final void drawBar(Graphics2D g, int top, int height)
        {
            g.fillRect(x[0], 0, 5, height);
        }
    }

    /**
     * A labelled horizontal arrow between two column positions. fromX and toX are the columns' own
     * arrays, so the arrow follows layout changes.
     */
    final class ArrowLine
    {
        final void draw(Graphics2D g, int y)
        {
            g.setColor(labelColor);
            g.setFont(smallFont);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            
            FontMetrics fm = g.getFontMetrics(smallFont);
            // The label width is needed only for leftward arrows, where the text must end at the
            // arrow's start.
            int pixelLength = fm.stringWidth(label);

            // Labels sit 8 px above the line and start at the arrow's tail, so the text lies over
            // the shaft. Rightward arrows start the text 2 px right of fromX, and leftward ones
            // end it 2 px left of fromX.
            if (fromX[0] < toX[0])
            {
                g.drawString(label, fromX[0] + 2, y - 8);
            }
            else
            {
            	int from = fromX[0];
            	int to = toX[0];
            	g.drawString(label, fromX[0] - pixelLength - 2, y - 8);
            }
     
            drawArrow(g, fromX[0], y, toX[0], y);
        }

        /**
         * Draws the shaft and a filled head at (x2, y2) by translating to the start and rotating a
         * copy of the Graphics, so the shaft is always drawn along the local x axis from 0 to len.
         * Callers pass equal y values, so dy is 0 and the angle is 0 for a rightward arrow or π
         * for a leftward one. For x1 100 and x2 40, the angle is π, len is 60, and the head ends
         * at x 40.
         */
        void drawArrow(Graphics g, int x1, int y1, int x2, int y2)
        {
            // Working on a copy keeps the transform and colour from carrying over to the row's own
            // graphics, which later bars and arrows use.
            Graphics2D g2 = (Graphics2D) g.create();

            double dx = x2 - x1;
            double dy = y1 - y2;
            
            // Get angle for direction of line
            // Get distance between (x1, y1) and (x2, y2)
            double angle = Math.atan2(dy, dx);
            int len = (int) Math.sqrt(dx * dx + dy * dy);
            
            AffineTransform at = AffineTransform.getTranslateInstance(x1, y2);
            at.concatenate(AffineTransform.getRotateInstance(angle));
            g2.transform(at);

            // Draw arrow
            g2.setColor(arrowColor);
            Stroke s = g2.getStroke();
            g2.drawLine(0, 0, len, 0);
            // Thick arrows add a line one pixel above and one below, each stopping 2 px short so
            // it stays inside the head.
            if (thick)
            {
                g2.drawLine(0, -1, len - 2, -1);
                g2.drawLine(0, 1, len - 2, 1);
            }
            g2.setStroke(s);
            // The head is a triangle 7 px long and 14 px wide at its base, with its tip at len.
            g2.fillPolygon(new int[]
            { len, len - 7, len - 7, len }, new int[]
            { 0, -7, 7, 0 }, 4);
        }

        String label;
        int[] fromX;
        int[] toX;
        /**
         * Category arrows keep this default, and rebuildRows clears it for message arrows.
         */
        boolean thick = true;
        private boolean highlighted = false;
    }

    /**
     * Left-to-right order of the columns, which initHosts keeps.
     */
    static private String[] defaultHostNames = { "UE", "WebRTC_GW" };
    /**
     * Holds the top ruler, the visible category and message rows, and the bottom ruler, in that
     * order.
     */
    private final DefaultListModel listModel = new DefaultListModel();
    
    /**
     * Header row for one flow category, drawn as one arrow between its fromHost and toHost
     * columns. It owns a MessageRow for each message of the category, whether or not those rows
     * are shown.
     */
    @SuppressWarnings("deprecation")
    final class CategoryRow extends JComponent
    {
        final P_HttpFlow.Category category;
        private int headerY;
        boolean selected;
        boolean highlighted;
        boolean expanded;
        String fromHost = defaultHostNames[0];
        String toHost = defaultHostNames[1];
        final ArrayList<ArrowLine> arrows = new ArrayList<ArrowLine>();
        final MessageRow[] messageRows;

        /**
         * Message rows are made here once per setFlow. Each MessageRow therefore looks up its flat
         * index while flow already refers to the new flow.
         */
        CategoryRow(P_HttpFlow.Category category)
        {
            this.category = category;

            int messageCount = this.category.messages.size();
            messageRows = new MessageRow[messageCount];
            // MsgRowTop puts the category arrow 25 px down the 40 px row, with its label at 17.
            headerY = MsgRowTop;
            int ix = 0;
            for (int i = 0; i < messageCount; i++)
            {
                final P_HttpFlow.Msg message = this.category.messages.get(ix);
                this.messageRows[i] = new MessageRow(this, message);
                ix++;
            }
            
        }
        
        /**
         * Keeps the width the layout offers but fixes the height at the 40 px that getHeight
         * reports, so every cell in the list has the same height.
         */
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        /**
         * Returns a fixed 40, so paint and the preferred size use that height whatever the real
         * bounds are.
         */
        public int getHeight()
        {
            return 40;
        }
        
        /**
         * Whichever row is painted first at a new width lays out the columns for every row and
         * ruler, since leftX, rightX, lastWidth and the columns are shared.
         */
        public void paint(Graphics g)
        {
            if (getWidth() != lastWidth)
            {
                layoutHosts(getWidth());
                lastWidth = getWidth();
            }
            
            Graphics2D g2 = (Graphics2D) g;
            
            if (selected)
            {
                g2.setColor(selectionColor);
                // The band runs from 20 px left of the first column to 20 px right of the last.
                g2.fill3DRect(leftX - 20, 0, (rightX - leftX + 40), getHeight(), true);
            }
            
            g2.setColor(lineColor);
            for (HostColumn c : hostColumns)
            {
                g2.setColor(barColor);
                c.drawBar(g2, 0, getHeight());
            }
            
            for (ArrowLine l : arrows)
            {
                l.draw(g2, headerY);
            }
            
            // expand/collapse marker: minus when expanded, plus when collapsed
            if (messageRows.length > 0)
            {
                g2.drawLine(16, 23, 24, 23);
                if (!expanded)
                {
                    g2.drawLine(20, 19, 20, 27);
                }
            }
       }
    }

    /**
     * One message of a category, listed only while its category is expanded, with a thin arrow
     * between the message's from and to hosts.
     */
    final class MessageRow extends JComponent
    {
        final HttpFlowPanel3.CategoryRow categoryRow;
        final P_HttpFlow.Msg message;
        private int labelY;
        String fromHost = "";
        String toHost = "";
        final ArrayList<ArrowLine> arrows = new ArrayList<ArrowLine>();
        boolean selected;
        /**
         * Position of the message in the flow's flat message list, not within its category; -1 if
         * the message is not in that list.
         */
        int messageIndex;
        
        MessageRow(HttpFlowPanel3.CategoryRow categoryRow, P_HttpFlow.Msg message)
        {
        	// Reads the outer flow, so flow must be assigned before rows are built; setFlow does
        	// this first.
        	this.messageIndex = HttpFlowPanel3.this.flow.messages.indexOf(message);
            this.categoryRow = categoryRow;
            this.message = message;
            // getHeight returns 40, so labelY is 25, the same line a category arrow uses.
            labelY = getHeight() / 2 + 5;
        }
        
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        public int getHeight()
        {
            return 40;
        }
        
        /**
         * Same width check, selection band, bars and arrows as CategoryRow, but without a marker.
         */
        public void paint(Graphics g)
        {
            if (getWidth() != lastWidth)
            {
                layoutHosts(getWidth());
                lastWidth = getWidth();
            }
           
            Graphics2D g2 = (Graphics2D) g;
            
            if (selected)
            {
                g2.setColor(selectionColor);
                g2.fill3DRect(leftX - 20, 0, rightX - leftX + 40, getHeight(), true);
            }
            
            g2.setColor(lineColor);
            for (HostColumn c : hostColumns)
            {
                g2.setColor(barColor);
                c.drawBar(g2, 0, getHeight());
            }
            
            for (ArrowLine l : arrows)
            {
                l.draw(g2, labelY);
            }
        }
    }
    
    /**
     * First list row. It names each column above its bar, then draws the bars from y 25 to the
     * bottom so they join the row below.
     */
    @SuppressWarnings("deprecation")
    final class TopRuler extends JComponent
    {
        private HttpFlowPanel3 owner = HttpFlowPanel3.this;

        TopRuler()
        {
        }
        
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        public int getHeight()
        {
            return 40;
        }
        
        public void paint(Graphics g)
        {
            if (getWidth() != owner.lastWidth)
            {
                layoutHosts(getWidth());
                owner.lastWidth = getWidth();
            }
            
            Graphics2D g2 = (Graphics2D) g;
            
            // Draw column headers
            for (final HostColumn c : owner.hostColumns)
            {
                g2.setColor(labelColor);
                if ("WebRTC_GW".equals(c.host))
                {
                    // The gateway name is shown with a space and moved 45 px further left to fit
                    // the longer text. Both offsets subtract the name's character count, not its
                    // pixel width, so for UE at x 48 the text starts at 46.
                    g2.drawString("WebRTC GW", c.x[0] - c.host.length() - 45, 20);
                }
                else
                {
                    g2.drawString(c.host, c.x[0] - c.host.length(), 20);
                }
            }
            g2.setColor(lineColor);
            int top = RulerBottom;

            for (final HostColumn c : owner.hostColumns)
            {
                g2.setColor(barColor);
                g2.fillRect(c.x[0], top, 5, getHeight() - top);
            }
        }
    }

    /**
     * Last list row. The bars close the columns at the top, and the names are written below them
     * at y 30.
     */
    @SuppressWarnings("deprecation")
    final class BottomRuler extends JComponent
    {
        private HttpFlowPanel3 owner = HttpFlowPanel3.this;

        BottomRuler()
        {
        }
        
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            return new Dimension(d.width, getHeight());
        }
        
        public int getHeight()
        {
            return 40;
        }
        
        public void paint(Graphics g)
        {
            if (getWidth() != owner.lastWidth)
            {
                layoutHosts(getWidth());
                owner.lastWidth = getWidth();
            }
            
            Graphics2D g2 = (Graphics2D) g;
            
            // Draw column headers
            for (final HostColumn c : owner.hostColumns)
            {
                g2.setColor(labelColor);
                if ("WebRTC_GW".equals(c.host))
                {
                    g2.drawString("WebRTC GW", c.x[0] - c.host.length() - 45, 30); 
                }
                else
                {
                    g2.drawString(c.host, c.x[0] - c.host.length(), 30);
                }
            }
            g2.setColor(lineColor);

            for (final HostColumn c : owner.hostColumns)
            {
                g2.setColor(barColor);
                // getHeight() - 25 makes these bars 15 px tall.
                c.drawBar(g2, 0, getHeight() - 25);
            }
        }
    }
    
    /**
     * Returns the row objects themselves as cell components after copying the list's selection
     * into their flags. Rulers pass through as plain components.
     */
    final class RowRenderer implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object row,
                int index, boolean isSelected, boolean cellHasFocus)
        {
            if (row instanceof CategoryRow)
            {
                ((CategoryRow) row).selected = isSelected;
                ((CategoryRow) row).highlighted = isSelected;
                ((CategoryRow) row).validate();
                return (CategoryRow) row;
            }
            else if (row instanceof MessageRow)
            {
                ((MessageRow) row).selected = isSelected;
                // A selected message highlights its category, but nothing here clears that
                // highlight; the selection listener resets it on the next change.
                if (isSelected)
                {
                    ((MessageRow) row).categoryRow.highlighted = true;
                }
                ((MessageRow) row).validate();
                return (MessageRow) row;
            }
            else
            {
                return (Component)row;
            }
        }
    }

    
    /**
     * A single-entry dash array repeats for both phases, giving 9 px drawn and 9 px skipped.
     */
    static final Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]
            { 9 }, 0.0f);
    static final Font smallFont = StyleUtil.SMALL_FONT;
    
    
    /**
     * MsgRowTop is the y of a category arrow, and RulerBottom is where the top ruler's bars begin.
     */
    private static final int MsgRowTop = 25; 
    private static final int RulerBottom = 25;
    
    static final Color lineColor = Color.blue;
    static final Color barColor;
    static final Color arrowColor;
    static final Color labelColor;
    static final Color selectionColor;
    
    static
    {
        // Use these colors:
        Color medBlue = Color.orange;

        barColor = Color.lightGray;
        arrowColor = Color.black; 
        labelColor = Color.black; 
        selectionColor = Color.yellow;

        Color lightBlue = Color.cyan.brighter();
        Color veryLightBlue = Color.gray.brighter().brighter();
    }

    /**
     * Pairs the display names Subscriber and Endpoint with the first two entries of
     * P_SipFlow.CALLER_CHOICES.
     */
    static final NVPair[] callerChoices = new NVPair[]
    {
        new NVPair("Subscriber", P_SipFlow.CALLER_CHOICES[0]),
        new NVPair("Endpoint", P_SipFlow.CALLER_CHOICES[1])
    };

    final HashMap<String, HostColumn> flowHosts = new HashMap<String, HostColumn>();

    /**
     * Set by setFlow. MessageRow reads its messages to find each message's flat index.
     */
    P_HttpFlow flow;

    /**
     * Index 0 always holds null after setFlow, and real categories follow in flow order, so loops
     * either start at 1 or skip null.
     */
    private final ArrayList<CategoryRow> categoryRows = new ArrayList<CategoryRow>();
    /**
     * True only around listModel.clear, so the selection listener ignores the events that clearing
     * fires.
     */
    private boolean rebuilding = false;
    private final DefaultComboBoxModel hostsModel = new DefaultComboBoxModel();

    private final TopRuler topRuler = new TopRuler();
    private final BottomRuler bottomRuler = new BottomRuler();

    private final JPanel bottomPanel = new JPanel();
    private final JToolBar toolBar = new JToolBar();
    private final JLabel statusLabel = new JLabel();
    private final JScrollPane scrollPane = new JScrollPane();
    final JList list = new JList(listModel);
    
    final JCheckBox useDefaultBox = new JCheckBox("Use Default");

    /**
     * Replaces the flow on show, but a category keeps its expanded, selected and highlighted flags
     * when the new flow holds the very same Category object, compared by identity rather than by
     * name. For example, setting a flow again with its categories unchanged keeps expanded
     * categories open, and rebuildRows reselects the selected row.
     */
    final void setFlow(P_HttpFlow flow)
    {
        this.flow = flow;
        ArrayList<CategoryRow> oldCatRows = new ArrayList<CategoryRow>();
        // Drops the null placeholder so that only real rows are compared below.
        if (categoryRows.size() > 0)
        {
            categoryRows.remove(0);
        }
        oldCatRows.addAll(categoryRows);
        // Clearing fires selection events, and the flag makes the listener ignore them so the old
        // rows' flags survive until they are copied.
        rebuilding = true;
        listModel.clear();
        rebuilding = false;
        categoryRows.clear();
        // Restores the placeholder so that indexes in categoryRows stay one above the flow's
        // category indexes.
        categoryRows.add(null);
        for (P_HttpFlow.Category c : this.flow.categories)
        {
            CategoryRow r = new CategoryRow(c);
            for (CategoryRow old : oldCatRows)
            {
                if (old.category == c)
                {
                    // Logs only when a carried-over flag differs from the new row's defaults, that
                    // is, when some state is actually restored.
                    if (r.expanded != old.expanded || r.selected != old.selected || r.highlighted != old.highlighted)
                    {
                        ClientLog.log("HSFCP.setFlow updating category : " + c.name);
                    }
                    r.expanded = old.expanded;
                    r.selected = old.selected;
                    r.highlighted = old.highlighted;
                }
            }
            categoryRows.add(r);
        }
        
        statusLabel.setText("");
        setToolTipText(this.flow.notes);

        // initHosts has to run before rebuildRows, which looks up arrow ends in hostColumnByName.
        if (this.flow != null)
        {
            initHosts();
        }
        rebuildRows();
    }
    
    /**
     * Builds one column per default host name that is also in the included set, keeping the
     * default order. With both names included this gives two columns, UE then WebRTC_GW.
     */
    private void initHosts()
    {
        HashMap<String, String> includedHostsRaw = new HashMap<String, String>();
        includedHostsRaw.put("UE", "UE");
        includedHostsRaw.put("WebRTC_GW", "WebRTC_GW");
        
        int numHosts = 0;
        for (String n : defaultHostNames)
        {
            if (includedHostsRaw.containsKey(n))
            {
                numHosts++;
            }
        }
        
        hostNames = new String[numHosts];
        hostColumns = new HostColumn[numHosts];
        hostColumnByName.clear();
        
        int ix = 0;
        for (String n : defaultHostNames)
        {
            if (includedHostsRaw.containsKey(n))
            {
                hostColumns[ix] = new HostColumn();
                hostColumns[ix].host = n;
                // Provisional middles of 0 and 5 hold until the first paint calls layoutHosts,
                // which rebuildRows forces by setting lastWidth to 0.
                hostColumns[ix].setPosition(ix * 5);
                hostColumnByName.put(n, hostColumns[ix]);
                hostNames[ix] = n;
                ix++;
            }
        }        
    }
    
    /**
     * Refills the list model from categoryRows: the top ruler, each category followed by its
     * message rows when expanded, then the bottom ruler. It recreates every arrow and reselects
     * the last row found with its selected flag set.
     */
    @SuppressWarnings("deprecation")
    final void rebuildRows()
    {
        // Forces the next painted row to lay out the columns again, so the arrows created below,
        // which share the column arrays, get real positions.
        lastWidth = 0;
        int selectMe = -1;

        rebuilding = true;
        listModel.clear();
        rebuilding = false;
        listModel.addElement(topRuler);
        for (int i = 1; i < categoryRows.size(); ++i)
        {
            final CategoryRow cr = categoryRows.get(i);
            cr.arrows.clear();
            HostColumn fromHost = hostColumnByName.get(cr.fromHost);
            HostColumn toHost = hostColumnByName.get(cr.toHost);
            if (fromHost != null && toHost != null)
            {
                ArrowLine al = new ArrowLine();
                // An arrow from a column further right starts at that column's bar x and ends at
                // the right side of the target; otherwise it starts at the source's right side and
                // ends at the target's x. With UE at 100 and WebRTC_GW at 300, a rightward arrow
                // runs from 102 to 298 and a leftward one from 298 to 102.
                if (fromHost.left[0] > toHost.left[0])
                {
                    al.toX = toHost.right;
                    al.fromX = fromHost.x;
                }
                else
                {
                    al.toX = toHost.x;
                    al.fromX = fromHost.right;
                }

                al.label = cr.category.name;
                cr.arrows.add(al);
            }

            // The size before adding is the index this row is about to take.
            if (cr.selected)
            {
                selectMe = listModel.getSize();
            }
            
            listModel.addElement(cr);
            if (cr.expanded)
            {
                for (MessageRow mr : cr.messageRows)
                {
                    // Message rows take their end hosts from the message on every rebuild, and a
                    // host with no column leaves the row without an arrow.
                    mr.fromHost = mr.message.from;
                    mr.toHost = mr.message.to;
                    
                    mr.arrows.clear();
                    HostColumn from = hostColumnByName.get(mr.fromHost);
                    HostColumn to = hostColumnByName.get(mr.toHost);
                    
                    if (from != null && to != null)
                    {
                        ArrowLine al = new ArrowLine();
                        if (from.left[0] > to.left[0])
                        {
                            al.toX = to.right;
                            al.fromX = from.x;
                        }
                        else
                        {
                            al.toX = to.x;
                            al.fromX = from.right;
                        }

                        al.label = mr.message.name;
                        al.thick = false;
                        mr.arrows.add(al);
                    }

                    if (mr.selected)
                    {
                        selectMe = listModel.getSize();
                    }
                    listModel.addElement(mr);
                }
            }
            else
            {
                // a selected message in a collapsed category moves the selection to the category
                for (MessageRow mr : cr.messageRows)
                {
                    
                    if (mr.selected)
                    {
                        mr.selected = false;
                        cr.selected = true;
                        cr.highlighted = true;
                        // The category was just added and its messages were not, so size minus one
                        // is the category's index.
                        selectMe = listModel.getSize() - 1;
                    }
                }
            }
        }
        
        listModel.addElement(bottomRuler);

        // Setting the index fires the selection listener, which re-derives every flag from this
        // one row.
        if (selectMe == -1)
        {
            list.clearSelection();
        }
        else
        {
            list.setSelectedIndex(selectMe);
        }
        list.validate();
    }

    /**
     * Returns the position in flow.categories, counting from 0, of the selected category or of the
     * selected message's category. Rulers and an empty selection give -1. For example, the first
     * category sits at categoryRows index 1, so it returns 0.
     */
    private int selectedCategoryIndex()
    {
        int row = list.getSelectedIndex();
        if (row > 0 && row < listModel.getSize() - 1)
        {
            try
            {
                Object o = listModel.get(row);
                if (o instanceof CategoryRow)
                {
                    return categoryRows.indexOf(o) - 1;
                }
                else if (o instanceof MessageRow)
                {
                    MessageRow r = (MessageRow) o;
                    return categoryRows.indexOf(r.categoryRow) - 1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the selected message's index in the flat flow message list, or -1 for a category, a
     * ruler or no selection.
     */
    final int selectedMessageIndex()
    {
        MessageRow r = selectedMessage();
        return r != null ? r.messageIndex : -1;
    }
    
    private MessageRow selectedMessage()
    {
        int row = list.getSelectedIndex();

        // Excludes index 0, the top ruler, and the last index, the bottom ruler.
        if (row > 0 && row < listModel.getSize() - 1)
        {
            Object o = listModel.get(row);
            if (o instanceof CategoryRow)
            {
                return null;
            }
            else if (o instanceof MessageRow)
            {
                return (MessageRow) o;
            }
        }
        return null;
    }
        
    /**
     * Applies the panel's own enabled flag to its children through SSEJFrame.EnableComps, with
     * white backgrounds when enabled and light grey when disabled. Disabling also clears the
     * selection, which clears every row flag through the listener.
     */
    final void updateEnabledState()
    {
        boolean enabled = this.isEnabled();
        if (enabled)
        {
            SSEJFrame.EnableComps(this, true);
            
            selectedCategoryIndex();
            selectedMessage();
            list.setBackground(Color.WHITE);
            scrollPane.setBackground(Color.WHITE);
        }
        else
        {
            SSEJFrame.EnableComps(this, false);
            list.setBackground(Color.LIGHT_GRAY);
            scrollPane.setBackground(Color.LIGHT_GRAY);
            
            list.clearSelection();
        }
    }

    /**
     * Spreads the columns evenly between 10% and 90% of the width. For width 500 with two columns,
     * leftX is 50, rightX is 450 and delta is 400, so the middles are 50 and 450 and the bars span
     * 48 to 52 and 448 to 452. Before initHosts runs there are no columns, and the loop does
     * nothing.
     */
    private void layoutHosts(int width)
    {
        leftX = (int) (width * 0.1f);
        rightX = width - (int) (width * 0.1f);
        int w = rightX - leftX;
        int left = leftX;
        int delta = w / (hostColumns.length - 1);

        for (HostColumn c : hostColumns)
        {
            c.setPosition(left);
            left += delta;
        }
    }
}
