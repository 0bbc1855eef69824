/*
 * Renders table cells with alternating backgrounds: even rows get the base background and odd rows
 * a slightly darker stripe, while selected or focused cells keep their selection colours. The base
 * background and the font are read once, from the first cell rendered, and reused for every later
 * cell. Boolean values are drawn by an inner JCheckBox renderer that is created once and shared;
 * other values use the DefaultTableCellRenderer label.
 */
package com.minobex.sp.client.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// Renders table rows with alternating backgrounds and Boolean values as centered check boxes
public class StripedCellRenderer extends DefaultTableCellRenderer {
    /**
     * A null value marks that the one-time setup of colours and font has not run yet.
     */
    private Color background = null;
    private Color stripeBackground = null;
    private Font font = null;
    private int[] highlightedRows;
    private CheckBoxRenderer checkBoxRenderer = null;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        boolean isHighlightedRow = false;
        if (highlightedRows != null) {
            for (int i = 0; i < highlightedRows.length; i++) {
                if (highlightedRows[i] == row) {
                    isHighlightedRow = true;
                    break;
                }
            }
        }
        // A highlighted row is drawn with the selected colours, and it also skips the striping
        // below.
        if (isHighlightedRow)
            isSelected = true;
        if (background == null) {
            // Rendered as unselected and unfocused, so the colours read come from the plain
            // look-and-feel cell rather than from a selection.
            Component c = super.getTableCellRendererComponent(table, value, false, false, row, column);
            background = c.getBackground();
            if (background.getGreen() == 255 && background.getBlue() == 255 && background.getRed() == 255) {
            	background = Color.white;
            }
            font = c.getFont();
            float[] f = background.getRGBColorComponents(null);
            // The stripe is five percent darker in each channel, e.g. white (1.0, 1.0, 1.0)
            // becomes (0.95, 0.95, 0.95); a channel below 0.05 is held at zero, since the Color
            // constructor rejects negative values.
            stripeBackground = new Color(Math.max(0f, f[0] - 5f / 100f), Math.max(0f, f[1] - 5f / 100f), Math.max(0f, f[2] - 5f / 100f));
            Font boldFont;
            if (font.isBold()) {
                boldFont = new Font(font.getFontName(), Font.ITALIC, font.getSize());
            } else {
                boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
            }
        }

        Component component = null;
        if (value != null && (value instanceof Boolean)) {
            if (checkBoxRenderer == null) {
                checkBoxRenderer = new CheckBoxRenderer();
                // Made opaque so that the stripe or selection background set on the check box is
                // actually painted.
                checkBoxRenderer.setOpaque(true);
            }

            component = checkBoxRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else {
            component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        // Selected or focused cells keep the colours already chosen by super or by the check-box
        // renderer; others alternate by view row, so row 0 gets the base background, row 1 the
        // stripe, and so on.
        if (!isSelected && !hasFocus) {
            if (row % 2 == 1) {
                component.setBackground(stripeBackground);
            } else {
               	component.setBackground(background);
            }
        }

        // Every cell, check boxes included, gets the font captured on the first call.
        component.setFont(font);

        return component;
    }

    /**
     * A JCheckBox centred in its cell that shows the Boolean value; the outer renderer sets its
     * background for unselected rows after this method returns.
     */
    public final class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

        CheckBoxRenderer() {
            super();
            this.setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        	if (isSelected) {
        		setForeground(table.getSelectionForeground());
        		super.setBackground(table.getSelectionBackground());
        	}

            // A null value is shown unchecked.
            setSelected((value != null && ((Boolean) value).booleanValue()));
            return this;
        }
    }

}
