package com.minobex.sp.product.coast.client.csvcriteria;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Picks the CSV file a criterion reads; only its name is kept.
 */
final class CsvFileSelectorDiag
{
    private CsvFileSelectorDiag()
    {
    }

    /** Returns the chosen file's name, or null when cancelled. */
    static String Select(Component parent)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("CSV files", "csv"));
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getName() : null;
    }
}
