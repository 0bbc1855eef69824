/*
 * Displays a SIP call flow as a vertical sequence diagram inside a single-selection list: a top
 * ruler, one row per flow category, that category's message rows when it is expanded, and a bottom
 * ruler. setFlow wraps each category of the given P_SipFlow in a CategoryRow and keeps the
 * expanded and selection state of rows whose category object is unchanged. It then builds one
 * Lifeline per endpoint name and calls rebuildRows, which computes each row's arrows and refills
 * the list model. All row components share the panel's lifelines, margins and lastWidth, so the
 * first row to paint at a new width repositions every lifeline; arrows hold the lifelines'
 * coordinate arrays, so they move with them. Clicking a category's marker toggles expansion and
 * rebuilds the rows, and a toolbar button opens the paste-buffer editor for the current flow.
 */
package com.minobex.sp.product.coast.client.sipflow;

import com.minobex.sp.client.widgets.SSEJFrame;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;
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
import javax.swing.DefaultListModel;
import javax.swing.JButton;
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

public final class SipFlowPanel3 extends JPanel implements ActionListener
{
    /**
     * Master list of endpoint names in left-to-right order; buildLifelines creates one lifeline
     * per name that it keeps, in this order.
     */
    private static String[] endpointNames = new String[] { "A", "NET", "B" };

    /**
     * Names of the lifelines actually built, parallel to the lifelines array; replaced by
     * buildLifelines.
     */
    private String[] visibleEndpoints = endpointNames;

    /**
     * One-pixel stroke whose dash pattern is nine pixels on and nine off.
     */
    static final Stroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] { 9f }, 0f);

    static final Font smallFont = StyleUtil.SMALL_FONT;
    static final Color blueColor = Color.blue;
    static final Color netColor = Color.orange;
    static final Color endpointColor = Color.lightGray;
    static final Color arrowColor = Color.black;
    static final Color textColor = Color.black;
    static final Color highlightColor = Color.yellow;

    static
    {
        Color.cyan.brighter();
        Color.gray.brighter().brighter();
        NVPair[] viewChoices = new NVPair[]{
                new NVPair("Subscriber", P_SipFlow.CALLER_CHOICES[0]),
                new NVPair("Endpoint", P_SipFlow.CALLER_CHOICES[1])
        };
    }

    /**
     * Starts empty so that paint code looping over lifelines draws nothing until buildLifelines
     * has run.
     */
    Lifeline[] lifelines = new Lifeline[0];
    /**
     * Left and right x bounds of the diagram, set by layoutLifelines to 10% and 90% of the row
     * width; the selection highlight extends 20 pixels beyond each.
     */
    int leftMargin = 0;
    int rightMargin = 0;
    /**
     * Width used at the last lifeline layout; 0 forces the next painted row or ruler to lay the
     * lifelines out again.
     */
    int lastWidth = 0;

    /**
     * Flow being shown; set by setFlow, and it must be set before the paste-buffer button is used
     * and before any MessageRow is built, since both read it.
     */
    P_SipFlow flow;
    private boolean editable = true;

    private MouseHandler mouseHandler = new MouseHandler();
    /**
     * Lookup from endpoint name to lifeline, used by rebuildRows to resolve arrow ends; names with
     * no entry give null and produce no arrow.
     */
    final HashMap<String, Lifeline> lifelineByName = new HashMap<>();
    /**
     * Index 0 always holds a null placeholder once setFlow has run, so real category rows start at
     * index 1 and list positions line up with the top ruler in rowModel.
     */
    private final ArrayList<CategoryRow> categoryRows = new ArrayList<>();
    /**
     * Set while the list model is being cleared so the selection listener ignores the selection
     * events the clear fires and does not wipe the stored selection flags.
     */
    private boolean rebuilding = false;
    /**
     * Holds, in order, the top ruler, each category row followed by its message rows when
     * expanded, and the bottom ruler.
     */
    private final DefaultListModel rowModel = new DefaultListModel();
    private final TopRuler topRuler = new TopRuler();
    private final BottomRuler bottomRuler = new BottomRuler();

    private final JPanel footerPanel = new JPanel();
    private final JToolBar toolBar = new JToolBar();
    private final JLabel statusLabel = new JLabel();
    private final JScrollPane scrollPane = new JScrollPane();
    final JList rowList = new JList(rowModel);

    private JButton pasteBufferButton = new JButton("Paste Buffers");
    final JCheckBox useDefaultBox = new JCheckBox("Use Default");
    final JCheckBox userFieldsBox = new JCheckBox("User Fields");

    /**
     * The argument is not read; any failure while building the components is printed and leaves
     * the panel partly built.
     */
    public SipFlowPanel3(int ignore)
    {
        try {
            jbInit();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Lays out the toolbar, list and footer, wires the button and the selection listener, and
     * installs the custom renderer and mouse handler on the list.
     */
    private void jbInit() throws Throwable
    {
        this.setLayout(new BorderLayout());
        this.add(footerPanel, BorderLayout.SOUTH);
        this.add(toolBar, BorderLayout.NORTH);
        this.add(scrollPane, BorderLayout.CENTER);
        // The row components are shown through a JList, so the list's cell renderer returns the
        // row objects themselves.
        scrollPane.getViewport().add(rowList);

        toolBar.setLayout(new BoxLayout(toolBar, BoxLayout.X_AXIS));
        toolBar.setFloatable(false);

        toolBar.add(Box.createHorizontalStrut(5));
        toolBar.add(Box.createHorizontalGlue());

        StyleUtil.Apply(pasteBufferButton);
        pasteBufferButton.setToolTipText(Strings.InBoldHtml("Edit SIP flow paste buffers used in super-flow message headers and SDP bodies"));
        toolBar.add(pasteBufferButton);
        pasteBufferButton.addActionListener(this);

        toolBar.add(Box.createHorizontalStrut(5));
        StyleUtil.Apply(useDefaultBox);
        useDefaultBox.setOpaque(false);
        useDefaultBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable overriding any messages in the flow"));
        toolBar.add(useDefaultBox);
        StyleUtil.Apply(userFieldsBox);
        userFieldsBox.setOpaque(false);
        userFieldsBox.setToolTipText(Strings.InBoldHtml("Toggle to enable/disable user defined message header/body fields.<br/>If left unchecked any field (name:value or name=value) not using<br/>a Filler will only be included if the next built-in Field/Filler.<br/>See the Online Help for more details, click F1."));
        toolBar.add(userFieldsBox);

        toolBar.add(statusLabel);
        StyleUtil.Apply(statusLabel);
        statusLabel.setFont(StyleUtil.SMALL_FONT);

        rowList.setCellRenderer(new CellRenderer());
        rowList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowList.addMouseListener(mouseHandler);
        // Keeps the row flags in step with the list selection, so that rebuildRows can restore the
        // selection after the model is refilled.
        rowList.addListSelectionListener(new ListSelectionListener()
        {
            // Clears the selection flags of all rows, then marks the newly selected row
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent)
            {
                // Ignore events fired by rowModel.clear() during a rebuild; otherwise every stored
                // selected flag would be reset before rebuildRows reads it.
                if (rebuilding) {
                    return;
                }
                // Entries may be null because categoryRows keeps a null placeholder at index 0.
                for (CategoryRow row : categoryRows) {
                    if (row != null) {
                        row.selected = false;
                        row.highlighted = false;
                        for (MessageRow messageRow: row.messageRows) {
                            messageRow.selected = false;
                        }
                    }
                }
                Object value = rowList.getSelectedValue();
                if (value instanceof CategoryRow) {
                    CategoryRow row = (CategoryRow) value;
                    row.selected = true;
                    row.highlighted = true;
                    // The selected category's message rows are invalidated so they are laid out
                    // again with the new highlight state.
                    for (MessageRow messageRow: row.messageRows) {
                        messageRow.invalidate();
                    }
                    row.invalidate();
                }
                else if (value instanceof MessageRow) {
                    MessageRow messageRow = (MessageRow) value;
                    messageRow.selected = true;
                    // Selecting a message also highlights its owning category.
                    messageRow.categoryRow.highlighted = true;
                    messageRow.invalidate();
                }
                rowList.repaint();
            }
        });
    }


    public void actionPerformed(ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == pasteBufferButton) {
            // Opens the paste-buffer editor on the current flow's buffers; this needs flow to be
            // set, otherwise flow.pasteBuffers throws a NullPointerException.
            SipPasteBufferDiag.Edit(this, flow.pasteBuffers, editable);
        }
    }

    /**
     * Replaces the displayed flow and rebuilds the whole list. The flow field is assigned first
     * because each MessageRow constructor looks up its index in flow.messages.
     */
    final void setFlow(P_SipFlow flow)
    {
        this.flow = flow;

        ArrayList<CategoryRow> oldRows = new ArrayList<>();
        // Drop the null placeholder at index 0 before copying, so oldRows holds only real category
        // rows.
        if (categoryRows.size() > 0) {
            categoryRows.remove(0);
        }
        oldRows.addAll(categoryRows);
        // Clearing the model fires selection events; the flag makes the listener skip them so the
        // old rows keep their selected flags for the copy below.
        rebuilding = true;
        rowModel.clear();
        rebuilding = false;
        categoryRows.clear();
        // Put back the null placeholder, so category k of the flow sits at categoryRows index k +
        // 1.
        categoryRows.add(null);

        for (P_SipFlow.Category cat: flow.categories) {
            CategoryRow row = new CategoryRow(cat);

            // Preserve selection, expanded state
            for (CategoryRow oldRow: oldRows) {
                // Categories are matched by object identity, so state carries over only when the
                // new flow reuses the same Category instance; with duplicates, the last matching
                // old row wins.
                if (oldRow.category == cat) {
                    row.expanded = oldRow.expanded;
                    row.selected = oldRow.selected;
                    row.highlighted = oldRow.highlighted;
                }
            }
            categoryRows.add(row);
        }

        statusLabel.setText("");

        setToolTipText(flow.notes);

        if (flow != null) {
            // Lifelines must exist before rebuildRows, which resolves arrow ends through
            // lifelineByName.
            buildLifelines(flow);
        }
        // Also resets lastWidth, so the new lifelines are laid out at the next paint.
        rebuildRows();
    }


    /**
     * Follows the panel's enabled state: when enabled it enables the child components and shows a
     * white list; when disabled it greys the list and clears its selection.
     */
    final void updateEnabledState()
    {
        boolean editable = this.isEnabled();

        if (editable)
        {
            SSEJFrame.EnableComps(SipFlowPanel3.this, true);

            selectedCategoryIndex();
            selectedMessageRow();

            rowList.setBackground(Color.white);
            scrollPane.setBackground(Color.white);

            // When Use Default is checked, User Fields cannot be changed and is forced off; in
            // both branches a checked Use Default also unchecks User Fields.
            userFieldsBox.setEnabled(!useDefaultBox.isSelected());
            if (useDefaultBox.isSelected()) {
                userFieldsBox.setSelected(false);
            }
        }
        else {
            SSEJFrame.EnableComps(SipFlowPanel3.this, false);
            rowList.setBackground(Color.lightGray);
            scrollPane.setBackground(Color.lightGray);
            rowList.clearSelection();
            if (useDefaultBox.isSelected()) {
                userFieldsBox.setSelected(false);
            }
        }
    }


    /**
     * Returns the index into the flow's categories of the selected category, or of the category
     * owning the selected message, or -1 if nothing is selected or a ruler is selected.
     */
    private int selectedCategoryIndex()
    {
        int selectedIndex = rowList.getSelectedIndex();
        // Positions 0 and size - 1 are the top and bottom rulers, so only positions strictly
        // between them can hold rows.
        if (selectedIndex > 0 && selectedIndex < rowModel.getSize() - 1) {
            try {
                Object obj = rowModel.get(selectedIndex);
                if (obj instanceof CategoryRow) {
                    // Subtract 1 for the null placeholder: a category at categoryRows index 1
                    // gives 0.
                    return categoryRows.indexOf(obj) - 1;
                }
                else if (obj instanceof MessageRow) {
                    MessageRow row = (MessageRow) obj;
                    return categoryRows.indexOf(row.categoryRow) - 1;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the selected message's index in flow.messages, or -1 when no message row is
     * selected.
     */
    final int selectedMessageIndex() {
        MessageRow selectedRow = selectedMessageRow();
        return selectedRow != null ? selectedRow.messageIndex : -1;
    }

    /**
     * Returns the selected MessageRow, or null when the selection is empty, a ruler or a category
     * row.
     */
    private MessageRow selectedMessageRow()
    {
        int selectedIndex = rowList.getSelectedIndex();
        if (selectedIndex > 0 && selectedIndex < rowModel.getSize() - 1) {
            Object obj = rowModel.get(selectedIndex);
            if (obj instanceof CategoryRow) {
                return null;
            }
            else if (obj instanceof MessageRow) {
                return (MessageRow) obj;
            }
        }
        return null;
    }


    /**
     * Builds one Lifeline per endpoint name, fills lifelineByName and visibleEndpoints, and gives
     * each an initial position of 0, 5, 10, … until layoutLifelines places them by width.
     */
    private void buildLifelines(P_SipFlow flow)
    {
        flow.callerObjs.size();
        // Every endpoint name is added to the map, so the counting and building loops below keep
        // all names in endpointNames order.
        HashMap<String,String> lifelineMap = new HashMap<>();
        for(String name: endpointNames) {
            lifelineMap.put(name, name);
        }

        int visibleEndpointCount = 0;
        for(String name: endpointNames) {
            if (lifelineMap.containsKey(name)) {
                visibleEndpointCount++;
            }
        }
        // Both arrays are sized to the count first so the next loop can fill them by a shared
        // index.
        visibleEndpoints = new String[visibleEndpointCount];
        lifelines = new Lifeline[visibleEndpointCount];
        lifelineByName.clear();
        int i = 0;
        for(String name: endpointNames) {
            if (lifelineMap.containsKey(name)) {
                lifelines[i] = new Lifeline();
                lifelines[i].name = name;
                // Placeholder x positions; each row's paint calls layoutLifelines once lastWidth
                // differs from the row width, and that replaces them.
                lifelines[i].setPosition(i * 5);
                lifelineByName.put(name, lifelines[i]);
                visibleEndpoints[i] = name;
                i++;
            }
        }
    }

    /**
     * Refills rowModel from categoryRows, recomputing the arrows of each category row and of the
     * message rows of expanded categories, then restores the list selection from the rows'
     * selected flags.
     */
    final void rebuildRows()
    {
        // Forces the next painted row to lay out the lifelines again at its width.
        lastWidth = 0;
        int selectedRow = -1;
        rebuilding = true;
        rowModel.clear();
        rebuilding = false;
        // The top ruler always occupies position 0, which the selection and mouse code skip.
        rowModel.addElement(topRuler);

        // Starts at 1 to skip the null placeholder.
        for (int categoryIndex = 1; categoryIndex < categoryRows.size(); categoryIndex++)
        {
            CategoryRow categoryRow = categoryRows.get(categoryIndex);
            // Every category arrow is set to run from A to B, overwriting the values built in
            // CategoryRow.
            categoryRow.fromName = "A";
            categoryRow.toName = "B";
            // Arrows are rebuilt on every call, so old arrows never pile up.
            categoryRow.arrows.clear();
            Lifeline fromLifeline = lifelineByName.get(categoryRow.fromName);
            Lifeline toLifeline = lifelineByName.get(categoryRow.toName);

            // This branch runs only when endpointPair has more than four entries; it draws from
            // the from-lifeline to each listed caller and labels only the first arrow.
            if (categoryRow.endpointPair.length > 4)
            {
                boolean first = true;
                for(String caller: categoryRow.endpointPair) {
                    Lifeline callerLifeline = lifelineByName.get(caller);
                    for (Lifeline lifeline : lifelines) {
                        if ((lifeline == fromLifeline) && !"NET".equalsIgnoreCase(lifeline.name)) {
                            Arrow arrow = new Arrow();
                            CategoryRow.computeArrowEnds(arrow, lifeline, callerLifeline);
                            arrow.label = "";
                            if (first) {
                                arrow.label = categoryRow.category.name;
                            }
                            first = false;
                            categoryRow.arrows.add(arrow);
                        }
                    }
                }
            }
            else if ("Any".equalsIgnoreCase(categoryRow.fromName))
            {
                if (toLifeline != null)
                {
                    for (Lifeline lifeline: lifelines)
                    {
                        if (lifeline != fromLifeline && !"NET".equalsIgnoreCase(lifeline.name))
                        {
                            Arrow arrow = new Arrow();
                            CategoryRow.computeArrowEnds(arrow, lifeline, toLifeline);
                            arrow.label = categoryRow.category.name;
                            categoryRow.arrows.add(arrow);
                        }
                    }
                }
            }
            else if ("Any".equalsIgnoreCase(categoryRow.toName))
            {
                if (fromLifeline != null)
                {
                    for (Lifeline lifeline: lifelines)
                    {
                        if (lifeline != fromLifeline && !"NET".equalsIgnoreCase(lifeline.name))
                        {
                            Arrow arrow = new Arrow();
                            CategoryRow.computeArrowEnds(arrow, fromLifeline, lifeline);
                            arrow.label = categoryRow.category.name;
                            categoryRow.arrows.add(arrow);
                        }
                    }
                }
            }
            else if (fromLifeline != null && toLifeline != null)
            {
                Arrow arrow = new Arrow();
                CategoryRow.computeArrowEnds(arrow, fromLifeline, toLifeline);
                arrow.label = categoryRow.category.name;
                categoryRow.arrows.add(arrow);
            }

            if (categoryRow.selected) {
                // The row's position is the model size before it is added; for example, the first
                // category goes in after the top ruler, so it gets 1.
                selectedRow = rowModel.getSize();
            }
            rowModel.addElement(categoryRow);

            if (categoryRow.expanded)
            {
                for (MessageRow messageRow : categoryRow.messageRows) {
                    messageRow.fromName = messageRow.message.from;
                    messageRow.toName = messageRow.message.to;
                    messageRow.arrows.clear();

                    Lifeline fromLine = lifelineByName.get(messageRow.fromName);
                    Lifeline toLine = lifelineByName.get(messageRow.toName);
                    // Message arrows use the same rule as computeArrowEnds: an arrow pointing left
                    // ends at the target's right edge and starts at the source's centre, and an
                    // arrow pointing right ends at the target's centre and starts at the source's
                    // right edge. Message arrows are also drawn single.
                    if ("Any".equalsIgnoreCase(messageRow.fromName)) {
                        if (toLine != null) {
                            for (Lifeline lifeline : lifelines) {
                                if ((lifeline != fromLine) && !"NET".equalsIgnoreCase(lifeline.name)) {
                                    Arrow arrow = new Arrow();
                                    // The comparison is on leftX, so the arrow's direction follows
                                    // the lifelines' current left-to-right order.
                                    if (lifeline.leftX[0] > toLine.leftX[0]) {
                                        arrow.endX = toLine.rightX;
                                        arrow.startX = lifeline.centerX;
                                    } else {
                                        arrow.endX = toLine.centerX;
                                        arrow.startX = lifeline.rightX;
                                    }
                                    arrow.label = messageRow.message.name;
                                    arrow.doubled = false;
                                    messageRow.arrows.add(arrow);
                                }
                            }
                        }
                    }
                    else if ("Any".equalsIgnoreCase(messageRow.toName)) {
                        if (fromLine != null) {
                            for (Lifeline lifeline : lifelines) {
                                if (lifeline != fromLine && !"NET".equalsIgnoreCase(lifeline.name)) {
                                    Arrow arrow = new Arrow();
                                    if (fromLine.leftX[0] > lifeline.leftX[0]) {
                                        arrow.endX = lifeline.rightX;
                                        arrow.startX = fromLine.centerX;
                                    } else {
                                        arrow.endX = lifeline.centerX;
                                        arrow.startX = fromLine.rightX;
                                    }
                                    arrow.label = messageRow.message.name;
                                    arrow.doubled = false;
                                    messageRow.arrows.add(arrow);
                                }
                            }
                        }
                    }
                    else if (fromLine != null && toLine != null) {
                        Arrow arrow = new Arrow();
                        if (fromLine.leftX[0] > toLine.leftX[0]) {
                            arrow.endX = toLine.rightX;
                            arrow.startX = fromLine.centerX;
                        }
                        else {
                            arrow.endX = toLine.centerX;
                            arrow.startX = fromLine.rightX;
                        }
                        arrow.label = messageRow.message.name;
                        arrow.doubled = false;
                        messageRow.arrows.add(arrow);
                    }

                    if (messageRow.selected) {
                        // Record this message row's future model position so the selection can be
                        // restored after the rebuild.
                        selectedRow = rowModel.getSize();
                    }
                    rowModel.addElement(messageRow);
                }
            }
            else {
                // A collapsed category cannot show a selected message, so the selection moves to
                // the category row just added at size - 1 and the message flag is cleared.
                for (MessageRow messageRow: categoryRow.messageRows) {
                    if (messageRow.selected) {
                        messageRow.selected = false;
                        categoryRow.selected = true;
                        categoryRow.highlighted = true;
                        selectedRow = rowModel.getSize() - 1;
                    }
                }
            }
        }

        // The bottom ruler always ends up at the last position, which the selection helpers
        // exclude.
        rowModel.addElement(bottomRuler);
        if (selectedRow == -1) {
            rowList.clearSelection();
        }
        else {
            // The rebuilding flag is already false here, so this fires the selection listener,
            // which sets the flags again for the chosen row.
            rowList.setSelectedIndex(selectedRow);
        }
        rowList.validate();
    }
    

    /**
     * Spreads the lifelines evenly between 10% and 90% of width. For width 500: margins 50 and
     * 450, spacing 400 / 2 = 200 with three lifelines, so the positions are 50, 250 and 450.
     */
    private void layoutLifelines(int width)
    {
        leftMargin = (int) (width * 0.1f);
        rightMargin = width - (int) (width * 0.1f);
        int span = rightMargin - leftMargin;
        int x = leftMargin;

        // The divisor is one less than the lifeline count, so the first lifeline sits on the left
        // margin and the last on the right margin.
        int spacerWidth = span / (lifelines.length - 1);
        for (Lifeline lifeline: lifelines) {
            // setPosition writes into the lifeline's existing arrays, so every Arrow holding those
            // arrays follows the move without a rebuild.
            lifeline.setPosition(x);
            x += spacerWidth;
        }
    }

    /**
     * Returns the row components themselves as cell renderers and copies the list's selection
     * state into their flags before each paint.
     */
    final class CellRenderer implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value instanceof CategoryRow) {
                CategoryRow row = (CategoryRow) value;
                row.selected = isSelected;
                row.highlighted = isSelected;
                row.validate();
                return row;
            }
            else if (value instanceof MessageRow) {
                MessageRow messageRow = (MessageRow) value;
                messageRow.selected = isSelected;
                if (isSelected) {
                    // Selecting a message sets its category's highlight, but this never clears it;
                    // the selection listener does the clearing.
                    messageRow.categoryRow.highlighted = true;
                }
                messageRow.validate();
                return messageRow;
            }

            // Anything that is not a row, such as the two rulers, is stored as a Component and
            // returned unchanged.
            Component component = (Component) value;
            return component;
        }
    }

    /**
     * Fixed 40-pixel header that names each lifeline and draws the top stubs of the lifeline bars.
     */
    final class TopRuler extends JComponent
    {
        private SipFlowPanel3 owner = SipFlowPanel3.this;

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, getHeight());
        }

        /**
         * Height is fixed at 40 for the preferred size and all drawing, whatever the actual
         * bounds.
         */
        public int getHeight() { return 40; }

        public void paint(Graphics g)
        {
            // Any row or ruler whose width differs from the last layout lays the lifelines out
            // again, so the first one painted after a resize positions them for all the others.
            if (getWidth() != owner.lastWidth)
            {
                layoutLifelines(getWidth());
                owner.lastWidth = getWidth();
            }

            Graphics2D g2d = (Graphics2D) g;

            for (Lifeline lifeline: lifelines)
            {
                g2d.setColor(textColor);
                int centerX = lifeline.centerX[0];
                // The name starts just left of the bar, offset by its character count rather than
                // its pixel width.
                g2d.drawString(lifeline.name, centerX - lifeline.name.length(), 20);
            }
            g2d.setColor(blueColor);

            for (Lifeline lifeline: lifelines)
            {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2d.setColor(netColor);
                } else {
                    g2d.setColor(endpointColor);
                }
                // A 5-pixel-wide bar from y = 25 to the bottom at 40, in orange for NET and light
                // grey for the others.
                g2d.fillRect(lifeline.centerX[0], 25, 5, getHeight() - 25);
            }
        }
    }

    /**
     * Fixed 40-pixel footer that mirrors TopRuler: names at y = 30 and bar stubs from the top down
     * to y = 15.
     */
    final class BottomRuler extends JComponent
    {
        private SipFlowPanel3 owner = SipFlowPanel3.this;

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, getHeight());
        }

        public int getHeight() { return 40; }

        public void paint(Graphics g)
        {
            if (getWidth() != owner.lastWidth)
            {
                layoutLifelines(getWidth());
                owner.lastWidth = getWidth();
            }

            Graphics2D g2d = (Graphics2D) g;

            for (Lifeline lifeline: lifelines)
            {
                g2d.setColor(textColor);
                int centerX = lifeline.centerX[0];
                g2d.drawString(lifeline.name, centerX - lifeline.name.length(), 30);
            }
            g2d.setColor(blueColor);

            for (Lifeline lifeline: lifelines)
            {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2d.setColor(netColor);
                } else {
                    g2d.setColor(endpointColor);
                }
                g2d.fillRect(lifeline.centerX[0], 0, 5, getHeight() - 25);
            }
        }
    }



    /**
     * List row for one flow category: the lifelines, the category's arrows at y = 25, a yellow
     * highlight when selected, and a plus or minus marker when it has messages.
     */
    final class CategoryRow extends JComponent
    {
        final P_SipFlow.Category category;
        private int rowY = 25;
        boolean selected, highlighted, expanded;
        String fromName = "A";
        String toName = "B";
        /**
         * Built from the initial field values, so the pair is always {"A", "B"} and has length 2.
         */
        String[] endpointPair = { fromName, toName };
        final ArrayList<Arrow> arrows = new ArrayList<>();
        /**
         * One MessageRow per message of the category, in the category's order, created once in the
         * constructor and reused across rebuilds.
         */
        final MessageRow[] messageRows;

        /**
         * Requires the enclosing panel's flow to be set already, because each MessageRow looks up
         * its message in flow.messages.
         */
        CategoryRow(P_SipFlow.Category category)
        {
            this.category = category;
            int size = this.category.messages.size();
            messageRows = new MessageRow[size];
            int teller = 0;
            for (int i = 0; i < size; i++) {
                P_SipFlow.Msg msg = this.category.messages.get(teller);
                messageRows[i] = new MessageRow(this, msg);
                teller++;
            }
        }

        /**
         * Points the arrow's ends at the lifelines' shared coordinate arrays. For lifelines at 50
         * and 250, an arrow from the left one runs from its rightX 52 to the right one's centerX
         * 248; the other way it runs from centerX 248 to rightX 52.
         */
        static void computeArrowEnds(Arrow arrow, Lifeline fromLine, Lifeline toLine)
        {
            if (fromLine.leftX[0] > toLine.leftX[0])
            {
                arrow.endX = toLine.rightX;
                arrow.startX = fromLine.centerX;
            }
            else
            {
                arrow.endX = toLine.centerX;
                arrow.startX = fromLine.rightX;
            }
        }

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, getHeight());
        }

        public int getHeight() { return 40; }

        public void paint(Graphics g)
        {
            if (getWidth() != lastWidth)
            {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }

            Graphics2D g2d = (Graphics2D) g;
            if (selected) {
                g2d.setColor(highlightColor);
                // Highlight spans the diagram plus 20 pixels each side; for width 500 it covers x
                // from 30 to 470.
                g2d.fill3DRect(leftMargin - 20, 0, rightMargin - leftMargin + 40, getHeight(), true);
            }
            g2d.setColor(blueColor);

            for (Lifeline lifeline: lifelines)
            {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2d.setColor(netColor);
                } else {
                    g2d.setColor(endpointColor);
                }
                lifeline.drawLifeline(g2d, 0, getHeight());
            }
            for (Arrow arrow: arrows) {
                arrow.draw(g2d, rowY);
            }

            // expand/collapse marker: minus when expanded, plus when collapsed
            if (messageRows.length > 0) {
                // The horizontal stroke at x 16 to 24, y 23 is always drawn; the vertical stroke
                // is added when collapsed, turning the minus into a plus. MouseHandler toggles
                // expansion on clicks near this marker.
                g2d.drawLine(16, 23, 24, 23);
                if (!expanded) {
                    g2d.drawLine(20, 19, 20, 27);
                }
            }
        }
    }



    /**
     * List row for one message: the lifelines and the message's arrows at mid-height, with a
     * yellow highlight when selected.
     */
    final class MessageRow extends JComponent
    {
        final CategoryRow categoryRow;
        final P_SipFlow.Msg message;
        /**
         * Position of the message in the flow's overall message list, or -1 if it is not found
         * there; returned by selectedMessageIndex.
         */
        int messageIndex;
        private int textY;
        boolean selected;
        String fromName = "";
        String toName = "";
        final ArrayList<Arrow> arrows = new ArrayList<>();

        MessageRow(CategoryRow categoryRow, P_SipFlow.Msg message)
        {
            this.messageIndex = flow.messages.indexOf(message);
            this.categoryRow = categoryRow;
            this.message = message;
            // getHeight is overridden to 40, so the arrow line sits at y = 25.
            this.textY = getHeight() / 2 + 5;
        }

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            return new Dimension(size.width, getHeight());
        }

        public int getHeight() { return 40; }

        public void paint(Graphics g)
        {
            if (getWidth() != lastWidth)
            {
                layoutLifelines(getWidth());
                lastWidth = getWidth();
            }

            Graphics2D g2d = (Graphics2D) g;
            if (selected) {
                g2d.setColor(highlightColor);
                g2d.fill3DRect(leftMargin - 20, 0, rightMargin - leftMargin + 40, getHeight(), true);
            }
            g2d.setColor(blueColor);

            for (Lifeline lifeline: lifelines)
            {
                if ("NET".equalsIgnoreCase(lifeline.name)) {
                    g2d.setColor(netColor);
                } else {
                    g2d.setColor(endpointColor);
                }
                lifeline.drawLifeline(g2d, 0, getHeight());
            }
            for (Arrow arrow: arrows) {
                arrow.draw(g2d, textY);
            }
        }
    }



    /**
     * One vertical lifeline. Its x coordinates are single-element arrays so that arrows can hold
     * the same arrays and see every repositioning.
     */
    final class Lifeline
    {
        String name = "";
        int[] leftX = new int[] { 0 };
        int[] centerX = new int[] { leftX[0] + 2 };
        int[] rightX = new int[] { centerX[0] + 2 };
        private int[] edgeX = new int[] { rightX[0] + 4 };

        /**
         * All four coordinates are written in place, never replaced, which keeps the arrays shared
         * with arrows valid. For newX 50: left 46, centre 48, right 52, edge 54.
         */
        final void setPosition(int newX)
        {
            leftX[0] = newX - 4;
            centerX[0] = newX - 2;
            rightX[0] = newX + 2;
            edgeX[0] = newX + 4;
        }

        final void drawLifeline(Graphics2D g2d, int startY, int endY)
        {
            // Fills a 5-pixel-wide bar starting at centerX, from the top of the row down to endY.
            g2d.fillRect(centerX[0], 0, 5, endY);
        }
    }



    /**
     * Horizontal labelled arrow whose ends are references to lifeline coordinate arrays, read only
     * when it is drawn.
     */
    final class Arrow
    {
        String label;
        int[] startX;
        int[] endX;
        boolean doubled = true;
        private boolean hidden = false;

        final void draw(Graphics2D g2d, int y)
        {
            g2d.setColor(textColor);
            g2d.setFont(smallFont);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            FontMetrics fontMetrics = g2d.getFontMetrics(smallFont);
            // Label width is needed to right-align the label for arrows that point left.
            int labelWidth = fontMetrics.stringWidth(label);

            // Left-to-right labels start 2 pixels after the start point; right-to-left labels end
            // 2 pixels before it, so the text always sits near the tail, 8 pixels above the line.
            if (startX[0] < endX[0]) {
                g2d.drawString(label, startX[0] + 2, y - 8);
            } else {
                int temp = startX[0];
                int temp2 = endX[0];
                g2d.drawString(label, startX[0] - labelWidth - 2, y - 8);
            }

            int startX1 = startX[0];
            int endX1 = endX[0];
            int y1 = y;
            int y2 = y;
            int startX2 = startX1;
            int endX2 = endX1;

            Graphics2D g2d_local = g2d;
            Arrow arrow = this;
            // draw arrow from point "from" to point "to"
            Graphics2D g2 = (Graphics2D) g2d_local.create();
            // Both ends share the same y, so dy is 0 and theta is 0 for a rightward arrow or π for
            // a leftward one. For start 448 and end 252: dx -196, theta π, length 196.
            double dx = endX2 - startX2;
            double dy = y1 - y2;
            double theta = Math.atan2(dy, dx);
            int length = (int) Math.sqrt(dx*dx + dy*dy);

            // Translating to the start and rotating by theta lets the line and head be drawn along
            // the positive x axis whichever way the arrow points.
            AffineTransform at = AffineTransform.getTranslateInstance(startX2, y2);
            at.concatenate(AffineTransform.getRotateInstance(theta));
            g2.transform(at);
            g2.setColor(arrowColor);
            Stroke save = g2.getStroke();

            g2.drawLine(0, 0, length, 0);
            if (arrow.doubled)
            {
                // The extra lines stop 2 pixels short of the tip so they stay under the head.
                g2.drawLine(0, -1, length - 2, -1);   // doubled at 1 producing three lines
                g2.drawLine(0, 1, length - 2, 1);
            }
            g2.setStroke(save);

            // draw the arrow head
            int[] xpoints = { length, length - 7, length - 7, length };
            int[] ypoints = { 0, -7, 7, 0 };
            g2.fillPolygon(xpoints, ypoints, xpoints.length);
        }
    }

    /**
     * Toggles a category's expansion when its marker area is clicked, then rebuilds the list.
     */
    final class MouseHandler extends MouseAdapter
    {
        private SipFlowPanel3 owner = SipFlowPanel3.this;

        public void mousePressed(MouseEvent mouseEvent)
        {
            int index = owner.rowList.locationToIndex(mouseEvent.getPoint());
            // A result of -1 means no row, and 0 is the top ruler; neither can be toggled.
            if (index <= 0) {
                return;
            }
            Object obj = owner.rowModel.get(index);
            if (obj instanceof CategoryRow)
            {
                CategoryRow row = (CategoryRow) obj;
                // a click on the expand/collapse marker toggles the category
                if (!(mouseEvent.getX() > 30 || mouseEvent.getY() < 20))  {
                    row.expanded = !row.expanded;
                    // Rebuilding fills the model with or without the category's message rows; a
                    // selected message in a collapsed category passes its selection to the
                    // category.
                    owner.rebuildRows();
                    mouseEvent.consume();
                }
            }
        }
    }
}
