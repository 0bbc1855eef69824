/*
 * Draws up to eight vertical bars with a 3D look, a scaled value axis and an elapsed-time caption,
 * and shows a popup with each active bar's label and value while the mouse button is held. Callers
 * fill fixed slots through the index-checked setters, and setTime, setMaxTicks or refresh request
 * a repaint. Each paintComponent pass recomputes the axis range, a power-of-1000 exponent and the
 * pixel scale into instance fields, then draws the axis, the time and the bars. DataBar.drawBar
 * reads those owner fields, so bars are placed from the range computed earlier in the same pass.
 * mousePressed builds the detail popup from the same bar array, and mouseReleased hides it.
 */
package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.common.Strings;
import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.client.graph.BasePanel;
import com.minobex.sp.product.coast.client.graph.GraphCanvas;
import com.minobex.sp.product.coast.client.graph.TextRenderer;
import com.minobex.sp.product.coast.comm.util.DecimalMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public final class ValueBarChart extends BasePanel implements MouseListener
{
    private static Font timeFont = new Font("Helvetica", Font.BOLD, 12);
    private static Font labelFont = new Font("Helvetica", Font.PLAIN, 12);
    public static final Font smallFont = new Font("Helvetica", Font.PLAIN, 10);
    /**
     * Prints at most three decimal places and drops trailing zeros, so 2.50 prints "2.5" and 3.0
     * prints "3".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.###");
    /**
     * Padded axis range, rewritten on every paint; it is not the raw data minimum and maximum.
     */
    private double minValue = 0.0;
    private double maxValue = 0.0;
    /**
     * Pixels per value unit over the plot height minus 100, set in paintComponent and read by each
     * DataBar.
     */
    private double pixelsPerUnit = 0.0;
    /**
     * Multiple of 3 from computeExponent; setValue formats with the value left by the most recent
     * paint.
     */
    private int exponent = 0;
    private double elapsedTime = 0.0;
    /**
     * Recounted on each paint; six or fewer active bars get wider bars.
     */
    private int activeCount = 0;
    /**
     * Fixed slots indexed 0 to 7; every setter ignores indices outside that range.
     */
    private final DataBar[] bars = new DataBar[8];
    private TextRenderer textRenderer = new TextRenderer();
    /**
     * Upper bound on labeled ticks on each side of zero.
     */
    private int maxTicks = 4;
    /**
     * Nothing in this class changes it, so the axis range is always stretched to include zero.
     */
    private boolean includeZero = true;
    /**
     * Non-null only between a mouse press and the following release.
     */
    private Popup popup;
    private final JPanel detailPanel = new JPanel();
    /**
     * One reusable name/value label pair per slot, refilled on each press.
     */
    private final JLabel[] nameLabels = new JLabel[8];
    private final JLabel[] valueLabels = new JLabel[8];
    
    public ValueBarChart()
    {
        this.setDoubleBuffered(true);
        this.markersVisible = true;
        this.showGuideLines = false;
        this.leftMargin = 10;
        this.bottomMargin = 10;
        this.topMargin = 20;
        this.rightMargin = 10;
        this.setPlotBackground(new Color(255, 255, 255));
        for (int i = 0; i < 8; ++i)
        {
            // Slot i takes its colour from BAR_COLORS[i], so that array needs at least eight
            // entries.
            this.bars[i] = new DataBar(GraphCanvas.BAR_COLORS[i]);
            this.nameLabels[i] = new JLabel();
            this.valueLabels[i] = new JLabel();
            this.nameLabels[i].setFont(StyleUtil.MAIN_FONT);
            this.valueLabels[i].setFont(StyleUtil.MAIN_FONT);
        }
        this.addMouseListener(this);
    }
    
    /**
     * Does not activate the slot or repaint; paintComponent reformats valueText for active bars
     * anyway.
     */
    public final void setValue(final int index, final double value) {
        if (index >= 0 && index < 8) {
            this.bars[index].value = value;
            this.bars[index].valueText = formatValue(value, this.exponent);
        }
    }
    
    /**
     * setValue and setLabeledValue do not repaint, so the repaint requested here picks up values
     * set before it.
     */
    public final void setTime(final double elapsedTime) {
        this.elapsedTime = elapsedTime;
        this.refresh();
    }
    
    public final synchronized void setColor(final int index, final Color color) {
        if (index >= 0 && index < 8) {
            this.bars[index].color = color;
        }
    }
    
    public final synchronized void setStriped(final int index, final boolean striped) {
        if (index >= 0 && index < 8) {
            this.bars[index].striped = striped;
        }
    }
    
    final void setMaxTicks(final int maxTicks) {
        this.maxTicks = maxTicks;
        this.refresh();
    }
    
    /**
     * Activates the slot but leaves valueText as it was; the next paint formats it.
     */
    public final synchronized void setLabeledValue(final int index, final double value, final String label) {
        if (index >= 0 && index < 8) {
            final DataBar dataBar = this.bars[index];
            dataBar.active = true;
            dataBar.value = value;
            dataBar.label = label;
        }
    }
    
    /**
     * Clears the bar slot instead of removing a child component, and keeps the slot's label and
     * colour for reuse.
     */
    @Override
    public final synchronized void remove(final int index) {
        if (index >= 0 && index < 8) {
            final DataBar dataBar = this.bars[index];
            dataBar.active = false;
            dataBar.striped = false;
            dataBar.value = 0.0;
            dataBar.valueText = "";
        }
    }
    
    @Override
    public final void paintComponent(final Graphics g) {
        // getBounds is in the parent's coordinates, so x and y are zeroed to draw in this
        // component's own space.
        final Rectangle bounds = this.getBounds();
        bounds.x = 0;
        bounds.y = 0;
        if (this.background == null) {
            this.background = this.getBackground();
        }
        if (this.fillColor == null) {
            this.fillColor = this.getBackground();
        }
        // Until the base panel's ready flag is set, nothing is drawn, not even the frame or
        // border.
        if (!this.ready) {
            return;
        }
        bounds.x += this.leftMargin;
        bounds.y += this.topMargin;
        bounds.width -= this.leftMargin + this.rightMargin;
        bounds.height -= this.bottomMargin + this.topMargin;
        // The fill uses g directly, while frame, axis and bars use this copy, which is disposed at
        // the end.
        final Graphics canvas = g.create();
        if (this.fillBackground) {
            final Color color = g.getColor();
            g.setColor(this.fillColor);
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(color);
        }
        this.drawFrame(canvas, bounds.x, bounds.y, bounds.width, bounds.height);
        // The plot area must exceed 150 by 110 pixels; for example, a 200 by 130 component leaves
        // 180 by 100 after margins, so only the message is drawn.
        if (bounds.height <= 110 || bounds.width <= 150) {
            g.setColor(Color.black);
            g.drawChars("Window size too small to display".toCharArray(), 0, 32, this.leftMargin + 10, this.topMargin + 15);
        }
        else {
            final int height = bounds.height;
            final ValueBarChart valueBarChart = this;
            final Graphics chartGraphics = canvas;
            final int width = bounds.width;
            final int chartHeight = bounds.height;
            valueBarChart.minValue = 0.0;
            valueBarChart.maxValue = 0.0;
            valueBarChart.activeCount = 0;
            // The first active bar seeds the minimum, and the maximum starts at no less than zero;
            // with no active bars both stay 0.
            boolean first = true;
            for (int i = 0; i < 8; ++i) {
                if (valueBarChart.bars[i].active) {
                    ++valueBarChart.activeCount;
                    if (first) {
                        valueBarChart.minValue = valueBarChart.bars[i].value;
                        valueBarChart.maxValue = Math.max(0.0, valueBarChart.bars[i].value);
                        first = false;
                    }
                    else {
                        valueBarChart.minValue = Math.min(valueBarChart.minValue, valueBarChart.bars[i].value);
                        valueBarChart.maxValue = Math.max(valueBarChart.maxValue, valueBarChart.bars[i].value);
                    }
                }
            }
            // For example, bars of 3 and 8 give min 0 and max 8.
            if (valueBarChart.minValue == valueBarChart.maxValue || valueBarChart.includeZero) {
                if (valueBarChart.maxValue < 0.0) {
                    valueBarChart.maxValue = 0.0;
                }
                if (valueBarChart.minValue > 0.0) {
                    valueBarChart.minValue = 0.0;
                }
            }
            // Adds 10% headroom and then widens the span to at least 10. Max 8 becomes 8.8 and
            // then 10.8; an all-negative min of -4 becomes -4.4, then -6.4, -8.4 and -10.4; an
            // empty chart grows max in steps of 2 from 0 to 10.
            if (valueBarChart.minValue < 0.0) {
                valueBarChart.minValue *= 1.1;
            }
            valueBarChart.maxValue *= 1.1;
            while (valueBarChart.maxValue - valueBarChart.minValue < 10.0) {
                if (valueBarChart.maxValue == 0.0 && valueBarChart.minValue < 0.0) {
                    valueBarChart.minValue -= 2.0;
                }
                else {
                    valueBarChart.maxValue += 2.0;
                }
            }
            valueBarChart.exponent = valueBarChart.computeExponent();
            if (valueBarChart.exponent > 0 && valueBarChart.minValue > 0.0) {
                // Snap the lower bound to a round value at its order of magnitude
                double minValue = valueBarChart.minValue;
                // The mantissa is rounded to a round value, so 1700 has mantissa 1.7, becomes 1
                // and is scaled back to 1000.
                final int magnitude = (int)Math.floor(DecimalMath.log10(minValue));
                if (magnitude < 0) {
                    for (int i = magnitude; i < 0; ++i) {
                        minValue *= 10.0;
                    }
                }
                else {
                    for (int i = 0; i < magnitude; ++i) {
                        minValue /= 10.0;
                    }
                }
                if (minValue >= 5.0) {
                    minValue = 5.0;
                }
                else if (minValue >= 2.0) {
                    minValue = 5.0;
                }
                else if (minValue >= 1.0) {
                    minValue = 1.0;
                }
                else {
                    minValue = 0.0;
                }
                if (magnitude < 0) {
                    for (int i = magnitude; i < 0; ++i) {
                        minValue /= 10.0;
                    }
                }
                else {
                    for (int i = 0; i < magnitude; ++i) {
                        minValue *= 10.0;
                    }
                }
                valueBarChart.minValue = minValue;
            }
            // Reformats with the new exponent, because values set before this paint used the
            // previous one.
            for (int i = 0; i < 8; ++i) {
                if (valueBarChart.bars[i].active) {
                    valueBarChart.bars[i].valueText = formatValue(valueBarChart.bars[i].value, valueBarChart.exponent);
                }
            }
            // height is an int, and 100 pixels are reserved for the bar tops and axis offsets; a
            // height of 300 with a span of 10.8 gives about 18.5 pixels per unit.
            valueBarChart.pixelsPerUnit = (height - 100) / (valueBarChart.maxValue - valueBarChart.minValue);
            final int tickLimit = this.maxTicks;
            final int axisHeight = chartHeight;
            final int axisWidth = width;
            final Graphics axisGraphics = chartGraphics;
            final ValueBarChart valueBarChart2 = this;
            axisGraphics.setColor(Color.black);
            // axisHeight minus 25 is the baseline for the range minimum; the axis line runs from y
            // 75 down to it at x 55.
            int tickY = axisHeight - 25;
            axisGraphics.drawLine(55, 75, 55, tickY);
            axisGraphics.setFont(ValueBarChart.labelFont);
            // Same value as exponent, so tick labels are divided by 10^axisExponent; 5000 with
            // exponent 3 is labeled "5".
            final int axisExponent = valueBarChart2.computeExponent();
            valueBarChart2.textRenderer.setText(null);
            if (axisExponent > 0) {
                final String exponentText = "x10^" + String.valueOf(axisExponent);
                exponentText.replaceAll("x", "% x !");
                valueBarChart2.textRenderer.setText(exponentText);
                valueBarChart2.textRenderer.draw(axisGraphics, 25, valueBarChart2.topMargin + 20, 1);
            }
            int tickCount = tickLimit;
            // The span is at least 10 after widening, so this cuts the count only when maxTicks
            // exceeds the span; maxTicks 20 with span 10.8 gives 10 ticks.
            if (valueBarChart2.maxValue - valueBarChart2.minValue < tickLimit) {
                tickCount = (int)(valueBarChart2.maxValue - valueBarChart2.minValue);
            }
            // Pick a 1-2-5 step for the axis ticks
            double step = (valueBarChart2.maxValue - valueBarChart2.minValue) / (tickCount - 1);
            // The raw step is normalized to a mantissa, rounded up to 1, 2, 5 or 10, and rescaled.
            // A span of 10.8 with 4 ticks gives 3.6, which becomes 5; a span of 1080 gives 360,
            // which becomes 500.
            final int stepMagnitude = (int)Math.floor(DecimalMath.log10(step));
            if (stepMagnitude < 0) {
                for (int j = stepMagnitude; j < 0; ++j) {
                	step *= 10.0;
                }
            }
            else {
                for (int j = 0; j < stepMagnitude; ++j) {
                	step /= 10.0;
                }
            }
            if (step > 5.0) {
            	step = 10.0;
            }
            else if (step > 2.0) {
            	step = 5.0;
            }
            else if (step > 1.0) {
            	step = 2.0;
            }
            else {
            	step = 1.0;
            }
            if (stepMagnitude < 0) {
                for (int j = stepMagnitude; j < 0; ++j) {
                	step /= 10.0;
                }
            }
            else {
                for (int j = 0; j < stepMagnitude; ++j) {
                	step *= 10.0;
                }
            }
            // Truncated to whole pixels, so about 18.5 times 5 gives 92; small rounding gaps add
            // up over several ticks.
            final int stepPixels = (int)(valueBarChart2.pixelsPerUnit * step);
            // When the range crosses zero, labeling starts at zero; otherwise it starts at the
            // range minimum.
            double tickValue = valueBarChart2.minValue < 0.0 ? 0.0 : valueBarChart2.minValue;
            if (valueBarChart2.minValue < 0.0) {
                // Zero sits above the baseline by the pixel height of the negative part. The loop
                // labels 0 and then steps down while tickValue is above the minimum.
                int negativeY = axisHeight - 25 - (int)(valueBarChart2.pixelsPerUnit * Math.abs(valueBarChart2.minValue));
                if (valueBarChart2.maxValue >= step / 2.0) {
                    drawMinorTick(axisGraphics, negativeY - stepPixels / 2);
                }
                for (int i = 0; i < tickCount && tickValue > valueBarChart2.minValue; ++i) {
                    valueBarChart2.drawTickLabel(axisGraphics, negativeY, axisWidth, String.valueOf(ValueBarChart.decimalFormat.format(tickValue / Math.pow(10.0, axisExponent))));
                    if (tickValue - step / 2.0 >= valueBarChart2.minValue) {
                        drawMinorTick(axisGraphics, negativeY + stepPixels / 2);
                    }
                    tickValue -= step;
                    negativeY += stepPixels;
                }
                // Restarts one step above zero with tickValue at step, so the upward loop does not
                // draw 0 again.
                tickY = axisHeight - 25 - (int)(valueBarChart2.pixelsPerUnit * Math.abs(valueBarChart2.minValue)) - stepPixels;
                tickValue = step;
            }
            // Labels upward while below maxValue, adding a halfway minor tick only where that
            // half-step still fits under the maximum.
            for (int i = 0; i < tickCount && tickValue < valueBarChart2.maxValue; ++i) {
                valueBarChart2.drawTickLabel(axisGraphics, tickY, axisWidth, String.valueOf(ValueBarChart.decimalFormat.format(tickValue / Math.pow(10.0, axisExponent))));
                if (tickValue + step / 2.0 <= valueBarChart2.maxValue) {
                    drawMinorTick(axisGraphics, tickY - stepPixels / 2);
                }
                tickValue += step;
                tickY -= stepPixels;
            }
            final int width2 = bounds.width;
            // The caption goes near the plot's bottom edge, roughly centered horizontally.
            final int timeY = bounds.height + bounds.y;
            final Graphics timeGraphics = chartGraphics;
            final ValueBarChart valueBarChart3 = this;
            timeGraphics.setColor(Color.black);
            timeGraphics.setFont(ValueBarChart.timeFont);
            final String timeText = formatTime(valueBarChart3.elapsedTime);
            timeGraphics.drawChars(timeText.toCharArray(), 0, timeText.length(), width2 / 2 - 8, timeY - 5);
            // The plot width minus 90 is split into nine bar widths, and the first bar starts half
            // a width after x 45. Six or fewer active bars are widened by 4/3, so 580 pixels gives
            // 54 and then 72.
            int barWidth = (bounds.width - 90) / 9;
            int barX = bounds.x + 45 + barWidth / 2;
            if (this.activeCount <= 6) {
                barWidth = (barWidth << 2) / 3;
            }
            // Equals the axis baseline, axisHeight minus 25, so bars stand on the axis minimum.
            final int baseY = bounds.height - 25;
            // Consecutive striped bars alternate their label row
            boolean offsetLabel = false;
            // Inactive slots are skipped, so active bars are packed left in slot order.
            for (int i = 0; i < 8; ++i) {
                if (this.bars[i].active) {
                    this.bars[i].drawBar(canvas, barX, baseY, barWidth, offsetLabel);
                    barX += barWidth;
                    // A plain bar resets the toggle. Striped, striped, plain, striped gives
                    // offsets false, true, false, false.
                    offsetLabel = (this.bars[i].striped ? !offsetLabel : false);
                }
            }
        }
        // Runs in both the too-small and normal cases.
        this.drawBorder(canvas, bounds);
        canvas.dispose();
    }
    
    /**
     * Draws the major tick from x 45 to 55 with the label at x 20, then a light gray diagonal 25
     * pixels up and right to the back plane, the same depth the bars use; guide lines are off by
     * default from the constructor.
     */
    private void drawTickLabel(final Graphics graphics, final int y, final int width, final String text) {
        graphics.setColor(Color.black);
        graphics.drawLine(45, y, 55, y);
        graphics.drawChars(text.toCharArray(), 0, text.length(), 20, y);
        graphics.setColor(Color.lightGray);
        graphics.drawLine(55, y, 80, y - 25);
        if (this.showGuideLines) {
            graphics.drawLine(80, y - 25, width - 20, y - 25);
        }
    }
    
    private static void drawMinorTick(final Graphics graphics, final int y) {
        graphics.setColor(Color.black);
        graphics.drawLine(50, y, 55, y);
    }
    
    /**
     * Magnitudes below 100000 print unscaled. Larger values are divided by 10^exponent and get a
     * suffix: 2500000 with exponent 6 gives "2.5x10^6", and 150000 with exponent 6 gives
     * "0.15x10^6".
     */
    private static String formatValue(final double value, final int exponent) {
        if (Math.abs(value) < 100000.0) {
            return String.valueOf(ValueBarChart.decimalFormat.format(value));
        }
        double scaled = value;
        for (int i = 0; i < exponent; ++i) {
            scaled /= 10.0;
        }
        return ValueBarChart.decimalFormat.format(scaled) + "x10^" + exponent;
    }
    
    /**
     * Rounds to whole seconds and splits them into hours, minutes and seconds; 3725.4 rounds to
     * 3725, giving 1, 2 and 5, each padded to width 2. Any exception yields "00:00:00".
     */
    private static String formatTime(final double time) {
        try {
            final long round = Math.round(time);
            final long hours = round / 3600L;
            final long minutes = round % 3600L / 60L;
            final long seconds = round % 60L;
            if (hours > 0L) {
                return Strings.PadDigits(hours, 2) + ":" + Strings.PadDigits(minutes, 2) + ":" + Strings.PadDigits(seconds, 2);
            }
            return Strings.PadDigits(hours, 2) + ":" + Strings.PadDigits(minutes, 2) + ":" + Strings.PadDigits(seconds, 2);
        }
        catch (Exception e) {
            return "00:00:00";
        }
    }
    
    public final synchronized void refresh() {
        // repaint only queues a paint, so the range and exponent fields update later, on the paint
        // pass.
        this.repaint();
    }
    
    /**
     * Takes the larger of |min| and |max| and floors its log10 down to a multiple of 3. Max 10.8
     * gives log10 about 1.03 and exponent 0; max 2400000 gives about 6.38 and exponent 6; min
     * -5000 with max 0 gives exponent 3.
     */
    private int computeExponent() {
        if (Math.abs(this.minValue) > Math.abs(this.maxValue)) {
            return (int)Math.floor(DecimalMath.log10(Math.abs(this.minValue)) / 3.0) * 3;
        }
        return (int)Math.floor(DecimalMath.log10(Math.abs(this.maxValue)) / 3.0) * 3;
    }
    
    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mousePressed(final MouseEvent mouseEvent) {
        // The panel is rebuilt on every press with a null layout, so each label is placed by
        // explicit bounds.
        this.detailPanel.removeAll();
        this.detailPanel.setLayout(null);
        final JLabel label = new JLabel("Data Details");
        label.setBounds(5, 0, 250, 20);
        this.detailPanel.add(label);
        // Each active bar adds 20 then 15 to rowY, so the first pair sits at 25 and 40 and the
        // second at 60 and 75. With two active bars the panel is 75 plus 25, 100 pixels tall.
        int rowY = 5;
        for (int i = 0; i < 8; ++i) {
            if (this.bars[i].active) {
                this.nameLabels[i].setText(this.bars[i].label);
                // Shows the raw double through string concatenation, not the exponent-formatted
                // valueText.
                this.valueLabels[i].setText("Value: " + this.bars[i].value);
                this.nameLabels[i].setForeground(this.bars[i].color);
                this.valueLabels[i].setForeground(this.bars[i].color);
                this.nameLabels[i].setBounds(2, rowY += 20, 250, 15);
                this.valueLabels[i].setBounds(10, rowY += 15, 250, 15);
                this.detailPanel.add(this.nameLabels[i]);
                this.detailPanel.add(this.valueLabels[i]);
            }
        }
        this.detailPanel.setMaximumSize(new Dimension(275, rowY + 25));
        this.detailPanel.setMinimumSize(new Dimension(275, rowY + 25));
        this.detailPanel.setPreferredSize(new Dimension(275, rowY + 25));
        this.detailPanel.setBackground(new Color(235, 255, 235));
        // Screen position of the component plus the press point gives the cursor's screen
        // position; the popup opens 20 pixels right of and below it.
        final double x = this.getLocationOnScreen().getX();
        final double y = this.getLocationOnScreen().getY();
        final double x2 = mouseEvent.getPoint().getX();
        final double y2 = mouseEvent.getPoint().getY();
        final int popupX = (int)Math.floor(x) + (int)Math.floor(x2);
        final int popupY = (int)Math.floor(y) + (int)Math.floor(y2);
        // Hides any earlier popup so only one is shown at a time.
        if (this.popup != null) {
            this.popup.hide();
        }
        (this.popup = PopupFactory.getSharedInstance().getPopup(this, this.detailPanel, popupX + 20, popupY + 20)).show();
    }
    
    @Override
    public final void mouseReleased(final MouseEvent mouseEvent) {
        // Hides and drops the popup, then repaints the chart under it.
        if (this.popup != null) {
            this.popup.hide();
            this.popup = null;
        }
        this.refresh();
    }
    
    @Override
    public final void mouseEntered(final MouseEvent mouseEvent) {
    }
    
    @Override
    public final void mouseExited(final MouseEvent mouseEvent) {
    }
    
    /**
     * Per-slot bar state; owner supplies the range and scale that paintComponent computed.
     */
    final class DataBar
    {
        public boolean active;
        public boolean striped;
        public Color color;
        public String label;
        public double value;
        public String valueText;
        private TextRenderer textRenderer;
        private ValueBarChart owner;
        
        DataBar(final Color c) {
            this.owner = ValueBarChart.this;
            this.active = false;
            this.striped = false;
            this.label = "";
            this.value = 0.0;
            this.valueText = "";
            this.textRenderer = new TextRenderer();
            this.color = c;
            this.textRenderer.setTextFont(ValueBarChart.smallFont);
        }

        public final void drawBar(final Graphics g, final int x, int baseY, final int width, final boolean offsetLabel) {
            // With a minimum of zero or below, the height is |value| times the scale; with a
            // positive minimum, the part below the minimum is left out.
            final int barHeight = (int)((Math.abs(this.value) - Math.abs(Math.max(0.0, this.owner.minValue))) * this.owner.pixelsPerUnit);
            int top = baseY - barHeight;
            // A negative bar's top sits on the zero line and extends down; a positive bar over a
            // negative range is lifted by the negative part. For example, min -10.4, scale 20 and
            // value -3 give height 60, with top at baseY minus 208.
            if (this.value < 0.0) {
                top = baseY - (int)(Math.abs(this.owner.minValue) * this.owner.pixelsPerUnit);
            }
            else if (this.owner.minValue < 0.0) {
                top -= (int)(Math.abs(this.owner.minValue) * this.owner.pixelsPerUnit);
            }
            g.setColor(this.color);
            g.fill3DRect(x, top, width, barHeight, true);
            // The top face is a parallelogram reaching 25 pixels up and right, and the darker
            // polygon is the side face; white lines then trace the top edges.
            g.fillPolygon(new int[] { x, x + width, x + width + 25, x + 25 }, new int[] { top, top, top - 25, top - 25 }, 4);
            g.setColor(this.color.darker());
            g.fillPolygon(new int[] { x + width, x + width, x + width + 25, x + width + 25 }, new int[] { top + barHeight, top, top - 25, top + barHeight - 25 }, 4);
            g.setColor(Color.white);
            g.drawLine(x, top, x + width, top);
            g.drawLine(x + width, top, x + width + 25, top - 25);
            // Black bars also get a white right front edge.
            if (this.color.equals(Color.black)) {
                g.drawLine(x + width, top, x + width, top + barHeight);
            }
            // White bands mark striped bars: four rows under the top edge when the bar is taller
            // than 10 pixels, and five columns at the right edge.
            if (this.striped) {
                if (barHeight > 10) {
                    g.drawLine(x, top + 1, x + width - 2, top + 1);
                    g.drawLine(x, top + 2, x + width - 2, top + 2);
                    g.drawLine(x, top + 3, x + width - 2, top + 3);
                    g.drawLine(x, top + 4, x + width - 2, top + 4);
                }
                g.drawLine(x + width - 1, top, x + width - 1, top + barHeight);
                g.drawLine(x + width - 2, top, x + width - 2, top + barHeight);
                g.drawLine(x + width - 3, top, x + width - 3, top + barHeight);
                g.drawLine(x + width - 4, top, x + width - 4, top + barHeight);
                g.drawLine(x + width - 5, top, x + width - 5, top + barHeight);
            }
            g.setFont(ValueBarChart.smallFont);
            g.setColor(Color.black);
            // Each "x" is replaced with the markup TextRenderer expects, and the text is drawn 10
            // pixels above the top face, centered over the bar plus its depth.
            this.textRenderer.setText(this.valueText.replaceAll("x", "% x !"));
            this.textRenderer.draw(g, x + (width + 25) / 2, top - 25 - 10, 0);
            // Only striped bars get a label, 11 or 24 pixels below the baseline, so adjacent
            // striped bars do not overlap.
            if (this.striped) {
                baseY = (offsetLabel ? (baseY + 24) : (baseY + 11));
                g.drawChars(this.label.toCharArray(), 0, this.label.length(), x, baseY);
            }
        }
    }
}
