package com.minobex.sp.product.coast.client.apps.runscr;

import com.minobex.sp.client.widgets.FileChooserFactory;
import com.minobex.sp.client.widgets.SSEJInternalFrame;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.ReportRequestInfo;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Save Reports of a run: the format (XLS or CSV), the scope (the summary, or the summary and one
 * report per test case), per interval or not, then the base file name; the extension is added by
 * the caller.
 */
final class ReportSaveDialog
{
    private static final String[] FORMATS = {"XLS", "CSV"};
    private static final String[] SCOPES = {"Summary", "Summary and each Test Case"};

    private ReportSaveDialog()
    {
    }

    /** Fills type in; the chosen base file without extension, or null when cancelled. */
    static File show(ReportRequestInfo type, RunScriptModel model, SSEJInternalFrame parent)
    {
        JComboBox<String> format = new JComboBox<>(FORMATS);
        format.setSelectedIndex(type.format == ReportRequestInfo.FORMAT_CSV ? 1 : 0);
        JComboBox<String> scope = new JComboBox<>(SCOPES);
        JCheckBox perInterval = new JCheckBox("Per Interval", type.perInterval);
        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.add(new JLabel("Format"));
        panel.add(format);
        panel.add(new JLabel("Reports"));
        panel.add(scope);
        panel.add(perInterval);
        if (JOptionPane.showConfirmDialog(parent, panel, "Save Reports", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return null;
        }
        type.format = format.getSelectedIndex() == 1 ? ReportRequestInfo.FORMAT_CSV : ReportRequestInfo.FORMAT_XLS;
        type.ts = scope.getSelectedIndex() == 1 ? ReportRequestInfo.ALL : ReportRequestInfo.SUMMARY;
        type.tc = type.ts;
        type.perInterval = perInterval.isSelected();
        JFileChooser chooser = FileChooserFactory.create(parent, "RLM", null);
        if (chooser.showDialog(parent, "Save") != JFileChooser.APPROVE_OPTION)
        {
            return null;
        }
        File base = chooser.getSelectedFile();
        String name = base.getName();
        if (name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".csv"))
        {
            base = new File(base.getParentFile(), name.substring(0, name.length() - 4));
        }
        return base;
    }
}
