package com.jalririx.ls.tdfutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minobex.sp.product.coast.client.ToolWindows;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The TDF CSV editor opens a CSV, fills a column with the Column Fill Wizard and saves it back. */
public class TdfCsvEditorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static JComboBox<?> comboWith(Container c, String item)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JComboBox)
            {
                JComboBox<?> combo = (JComboBox<?>) child;
                for (int i = 0; i < combo.getItemCount(); i++)
                {
                    if (item.equals(String.valueOf(combo.getItemAt(i))))
                    {
                        return combo;
                    }
                }
            }
            if (child instanceof Container)
            {
                JComboBox<?> found = comboWith((Container) child, item);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fillsAColumnWithTheWizardAndSavesTheCsv() throws Exception
    {
        File csv = tmp.newFile("subscribers.csv");
        Files.write(csv.toPath(), "Name,IPv6 Address\nA,\nB,\n".getBytes(StandardCharsets.US_ASCII));
        CsvTablePanel[] table = new CsvTablePanel[1];
        SwingUtilities.invokeAndWait(() ->
        {
            CsvTableToolbarPanel toolbar = new CsvTableToolbarPanel();
            table[0] = new CsvTablePanel(toolbar, null, null, false);
            ColumnFillWizardPanel wizard = new ColumnFillWizardPanel(new String[] {"COL1"}, 0);
            wizard.bindTable(table[0].tableModel, table[0].table);
            toolbar.setContext(table[0], wizard, null, e -> { });
            OpenFileAction open = new OpenFileAction(table[0], wizard, new JMenuItem());
            open.actionPerformed(new ActionEvent(csv, 0, "recentFile"));
            wizard.setColumnNames(new String[] {"Name", "IPv6 Address"}, 1);
            comboWith(wizard, "Incremented IPv6 Address").setSelectedIndex(5);
            wizard.fillCsvColumn();
            new SaveFileAction(table[0], open).actionPerformed(new ActionEvent(table[0], 0, "save"));
            wizard.cleanup();
        });
        assertEquals("Name,IPv6 Address\nA,2002:0:0:0:0:0:1:fff0\nB,2002:0:0:0:0:0:1:fff1\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.US_ASCII));

        // the file is written unquoted, so a value with a comma is refused before saving
        table[0].tableModel.setValueAt("x,y", 1, 0);
        String refusal = table[0].tableModel.validateFormat();
        assertTrue(refusal, refusal.startsWith("Row 2, column 'Name'"));
    }

    @Test
    public void asksBeforeOpenReplacesTheTable() throws Exception
    {
        File csv = tmp.newFile("nodes.csv");
        Files.write(csv.toPath(), "Name,Port\nA,1\nB,2\n".getBytes(StandardCharsets.US_ASCII));
        File other = tmp.newFile("other.csv");
        Files.write(other.toPath(), "Other\nC\n".getBytes(StandardCharsets.US_ASCII));
        CsvTablePanel[] table = new CsvTablePanel[1];
        OpenFileAction[] open = new OpenFileAction[1];
        ColumnFillWizardPanel[] wizard = new ColumnFillWizardPanel[1];
        SwingUtilities.invokeAndWait(() ->
        {
            CsvTableToolbarPanel toolbar = new CsvTableToolbarPanel();
            table[0] = new CsvTablePanel(toolbar, null, null, false);
            wizard[0] = new ColumnFillWizardPanel(new String[] {"COL1"}, 0);
            wizard[0].bindTable(table[0].tableModel, table[0].table);
            toolbar.setContext(table[0], wizard[0], null, e -> { });
            open[0] = new OpenFileAction(table[0], wizard[0], new JMenuItem());
            open[0].actionPerformed(new ActionEvent(csv, 0, "recentFile"));
        });
        SwingUtilities.invokeLater(() -> open[0].actionPerformed(new ActionEvent(other, 0, "recentFile")));
        JDialog question = ToolWindows.dialog("This will replace your currently viewed table!"); // asserts it is asked
        SwingUtilities.invokeAndWait(question::dispose);
        SwingUtilities.invokeAndWait(wizard[0]::cleanup);
        assertEquals("[Name, Port] A", table[0].tableModel.columnNames + " " + table[0].tableModel.getValueAt(0, 0));
    }
}
