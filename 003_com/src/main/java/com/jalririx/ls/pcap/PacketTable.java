/*
 * Shows a list of PacketRecord entries in a five-column Swing table and gives the preview column a
 * word-wrapped HTML tooltip. setPackets points the inner model at the caller's list and fires a
 * full refresh. The model then reads record fields directly for each cell, and mouseMoved reads
 * the same list to build tooltips. Changes the caller makes to that list or its records appear
 * only after the next refresh.
 */
package com.jalririx.ls.pcap;

import com.minobex.sp.comm.xml.system.TextEncoder;
import com.minobex.sp.common.Strings;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public final class PacketTable extends JTable implements MouseMotionListener {
    /**
     * The order here must match the case numbers in getValueAt and the column indexes configured
     * in the constructor.
     */
    public final String[] columnNames = new String[] { "#", "Time", "Direction", "Size", "Preview" };
    private final PacketTableModel model = new PacketTableModel();
    private com.minobex.sp.client.widgets.BooleanCellRenderer directionRenderer = new com.minobex.sp.client.widgets.BooleanCellRenderer();

    PacketTable() {
        super();
        this.setModel(model);
        this.addMouseMotionListener(this);
        // Column 2 holds Direction, which getValueAt returns as a Boolean, so it gets the boolean
        // renderer. Its width is set further down.
        TableColumn c = this.getColumnModel().getColumn(2);
        c.setCellRenderer(directionRenderer);
        c = this.getColumnModel().getColumn(0);
        c.setMaxWidth(55);
        c.setCellRenderer(new com.minobex.sp.client.widgets.StyledCellRenderer());
        c = this.getColumnModel().getColumn(1);
        c.setMaxWidth(155);
        c.setPreferredWidth(120);
        c.setCellRenderer(new com.minobex.sp.client.widgets.StyledCellRenderer());
        c = this.getColumnModel().getColumn(2);
        c.setMaxWidth(65);
        c = this.getColumnModel().getColumn(3);
        c.setMaxWidth(65);
        c.setCellRenderer(new com.minobex.sp.client.widgets.StyledCellRenderer());
        c = this.getColumnModel().getColumn(4);
        c.setCellRenderer(new com.minobex.sp.client.widgets.StyledCellRenderer());
    }

    final void setPackets(List<PacketRecord> packets) {
        // Keeps the caller's list itself rather than a copy, so removals the caller makes later
        // show up after another fireTableDataChanged.
        model.rows = packets;
        model.fireTableDataChanged();
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // The wrap width scales with the table: an 800 px table gives 100, while a 300 px table
        // gives 37, which is raised to the floor of 55.
        int w = this.getWidth() / 8;
        if (w < 55) {
            w = 55;
        }
        String text = "";
        final Point p = e.getPoint();
        final int row = this.rowAtPoint(p);
        final int col = this.columnAtPoint(p);
        // With five columns, col > 3 means only the Preview column. rowAtPoint returns -1 below
        // the last row, which leaves the tooltip text empty.
        if (col > 3 && row != -1) {
            String string = "";
            PacketRecord inRpt = model.rows.get(row);
            if (inRpt == null) {
                return;
            }
            if (inRpt.preview != null) {
                // Previews of zero or one character produce no tooltip.
                if (inRpt.preview.length() > 1) {
                    string = TextEncoder.encode(inRpt.preview);
                    text = Strings.WordWrap(string, w, "<br>");
                }
            }
            // Wrapped text of one character or less clears the tooltip with null. Otherwise the
            // text is wrapped in html tags so the <br> breaks render.
            text = (text == null || text.length() <= 1) ? null : "<html>" + text + "</html>";
        }
        this.setToolTipText(text);
    }

    final class PacketTableModel extends AbstractTableModel {
        List<PacketRecord> rows = new ArrayList<PacketRecord>();
        private PacketTable owner;

        PacketTableModel() {
            super();
            this.owner = PacketTable.this;
        }

        @Override
        public final int getRowCount() {
            return rows.size();
        }

        @Override
        public final int getColumnCount() {
            return owner.columnNames.length;
        }

        @Override
        public final String getColumnName(int columnIndex) {
            return owner.columnNames[columnIndex];
        }

        @Override
        public final Object getValueAt(int rowIndex, int columnIndex) {
            final PacketRecord row = rows.get(rowIndex);
            switch (columnIndex) {
                case 0: // Num
                    return row.number;
                case 1: // Time
                    return row.time;
                case 2: // Direction
                    // Shows true only for Client; both Server and NotSet show false.
                    return (row.direction == PacketRecord.Direction.Client);
                case 3: // Size
                    return row.size;
                case 4: // Preview
                    return row.preview;
            }
            // Fallback for any column index outside 0 to 4.
            return "";
        }

    }

}
