package com.minobex.sp.product.coast.client;

import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.product.coast.testcase.P_TestDataFile;
import com.minobex.sp.product.coast.testcase.TestDataFilePane;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Asks for a test data file of the repository: its TDF library and file name. */
public final class TestFileDiag
{
    /** The file shown first (id = library, name = file name); after the dialog the one chosen, null when cancelled. */
    public static final class Selection
    {
        public IdNamePair file;
    }

    private TestFileDiag()
    {
    }

    public static void ShowDialog(Selection selection, Component parent)
    {
        TestDataFilePane.Attr attr = new TestDataFilePane.Attr();
        attr.canBeBinary = true;
        attr.canBeText = true;
        attr.notCsv = true;
        TestDataFilePane pane = new TestDataFilePane(attr);
        if (selection.file != null && selection.file.getId() >= 0)
        {
            pane.set(new P_TestDataFile(selection.file.getId(), selection.file.getName()));
        }
        P_TestDataFile chosen = null;
        while (chosen == null)
        {
            if (JOptionPane.showConfirmDialog(parent, pane, "Select Test Data File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            {
                selection.file = null;
                return;
            }
            chosen = pane.validateInfo();
        }
        selection.file = new IdNamePair(chosen.library, chosen.filename);
    }
}
