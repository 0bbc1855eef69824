package com.jalririx.ls.tcautoincrement;

import com.jalririx.ls.tdfutil.TdfCsvAttr;
import com.minobex.sp.common.StyleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table of the first count values that each auto-increment setting generates, one column a
 * setting (values.get(i) is the setting of attrs.get(i)).
 */
public class PreviewTablePanel extends JPanel
{
    private final String[] columnNames;
    private final String[][] rows;

    public PreviewTablePanel(List<AutoIncrementAttr> attrs, List<String> values, int count)
    {
        super(new BorderLayout());
        columnNames = new String[attrs.size()];
        rows = new String[count][attrs.size()];
        for (int col = 0; col < columnNames.length; col++)
        {
            AutoIncrementAttr attr = attrs.get(col);
            columnNames[col] = attr.label;
            String[] filled = Fill(attr, col < values.size() ? values.get(col) : attr.defaultValue, count);
            for (int row = 0; row < count; row++) rows[row][col] = filled[row];
        }
        JTable table = new JTable(rows, columnNames);
        table.setEnabled(false);
        StyleUtil.Apply(table);
        JScrollPane sp = new JScrollPane(table);
        sp.setPreferredSize(new Dimension(Math.max(300, 150 * columnNames.length), 400));
        add(sp, BorderLayout.CENTER);
    }

    /**
     * The first count values of the setting: a plain value repeats, an invalid one gives
     * "<INVALID>" and the reason.
     */
    static String[] Fill(AutoIncrementAttr attr, String value, int count)
    {
        String[] filled = new String[count];
        AutoIncrementInfo info = new AutoIncrementInfo();
        info.raw = value == null ? "" : value;
        String err = AutoIncrementUtil.ParseAndValidate(attr, info);
        if (err == null && info.type == AutoIncrementInfo.Type.NONE)
        {
            java.util.Arrays.fill(filled, info.raw);
        }
        else if (err == null)
        {
            err = AutoIncrementUtil.ValidateAndFill(attr, info, filled);
        }
        if (err != null)
        {
            java.util.Arrays.fill(filled, "");
            filled[0] = "<INVALID>";
            if (count > 1) filled[1] = err;
        }
        return filled;
    }

    /**
     * The table as TDF-CSV text: the file's column names (the settings' labels when it names
     * none), then the rows.
     */
    public String generate(TdfCsvAttr csvAttr)
    {
        List<String> names = csvAttr.getColumnNames();
        StringBuilder sb = new StringBuilder(String.join(",", names.isEmpty() ? List.of(columnNames) : names)).append('\n');
        for (String[] row : rows) sb.append(String.join(",", row)).append('\n');
        return sb.toString();
    }
}
