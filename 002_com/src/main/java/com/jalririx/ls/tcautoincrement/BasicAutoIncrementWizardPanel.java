package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.StyleUtil;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard for an auto-incremented value: choose the kind the field allows (none, integers, random
 * integers, IP addresses), fill in its settings, and the value (e.g. "#(N5 0/2)") is built,
 * checked and previewed.
 */
public class BasicAutoIncrementWizardPanel extends JPanel
{
    /** What the wizard edits. */
    public static class Attr
    {
        public AutoIncrementAttr incrementerAttr;
    }

    /** Labels of the settings of each kind, in the order of the kind's Format call. */
    private static final String[][] LABELS = {
        { "Value" },
        { "Start", "Padding", "Repeats", "Increment" },
        { "Min", "Max", "Padding" },
        { "Address[/Prefix]", "Repeats", "Increment" } };

    final AutoIncrementAttr attr;
    private final PreviewerInterface previewer;
    final JComboBox<NVPair> typeCombo = new JComboBox<>();
    final JTextField[] fields = new JTextField[4];
    private final JLabel[] labels = new JLabel[4];
    final JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));

    public BasicAutoIncrementWizardPanel(PreviewerInterface previewer, Attr wizAttr, String value)
    {
        this.attr = wizAttr.incrementerAttr;
        this.previewer = previewer;
        if (attr.allowNone) typeCombo.addItem(AutoIncrementUtil.TYPE_NONE);
        if (attr.allowInteger) typeCombo.addItem(AutoIncrementUtil.TYPE_INTEGER);
        if (attr.allowRandom) typeCombo.addItem(AutoIncrementUtil.TYPE_RANDOM);
        if (attr.allowIpAddress) typeCombo.addItem(AutoIncrementUtil.TYPE_IP);
        StyleUtil.Apply(typeCombo);
        form.add(new JLabel("Type"));
        form.add(typeCombo);
        DocumentListener dl = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { updatePreview(); }
            public void removeUpdate(DocumentEvent e) { updatePreview(); }
            public void changedUpdate(DocumentEvent e) { updatePreview(); }
        };
        for (int i = 0; i < fields.length; i++)
        {
            labels[i] = new JLabel();
            fields[i] = new JTextField(12);
            StyleUtil.Apply(fields[i]);
            form.add(labels[i]);
            form.add(fields[i]);
        }
        add(form);
        load(value);
        for (JTextField f : fields) f.getDocument().addDocumentListener(dl);
        typeCombo.addActionListener(e -> { showKind(); updatePreview(); });
        showKind();
    }

    /** Selects the kind of the value and fills its settings; the filler for a pattern. */
    String load(String value)
    {
        AutoIncrementInfo info = new AutoIncrementInfo();
        info.raw = value == null ? "" : value;
        String[] s = { info.raw, "", "", "" };
        NVPair kind = AutoIncrementUtil.TYPE_NONE;
        if (AutoIncrementUtil.ParseAndValidate(attr, info) == null && info.type != null)
        {
            switch (info.type)
            {
                case NUMBER:
                    kind = AutoIncrementUtil.TYPE_INTEGER;
                    s = new String[] { info.integerInfo.hex ? "0x" + Long.toHexString(info.integerInfo.start).toUpperCase() : String.valueOf(info.integerInfo.start),
                        String.valueOf(info.integerInfo.padding), String.valueOf(info.integerInfo.duplicates), String.valueOf(info.integerInfo.increment) };
                    break;
                case RANDOM:
                    kind = AutoIncrementUtil.TYPE_RANDOM;
                    s = new String[] { String.valueOf(info.randomInfo.min), String.valueOf(info.randomInfo.max), String.valueOf(info.randomInfo.padding), "" };
                    break;
                case IP:
                    kind = AutoIncrementUtil.TYPE_IP;
                    s = new String[] { info.ipInfo.start, String.valueOf(info.ipInfo.duplicate), String.valueOf(info.ipInfo.increment), "" };
                    break;
                default:
                    break;
            }
        }
        typeCombo.setSelectedItem(kind);
        for (int i = 0; i < fields.length; i++) fields[i].setText(s[i]);
        return info.prefix + "\u0000" + info.suffix;
    }

    private int kind()
    {
        NVPair k = (NVPair) typeCombo.getSelectedItem();
        return k == AutoIncrementUtil.TYPE_INTEGER ? 1 : k == AutoIncrementUtil.TYPE_RANDOM ? 2 : k == AutoIncrementUtil.TYPE_IP ? 3 : 0;
    }

    private void showKind()
    {
        String[] l = LABELS[kind()];
        for (int i = 0; i < fields.length; i++)
        {
            labels[i].setText(i < l.length ? l[i] : "");
            labels[i].setVisible(i < l.length);
            fields[i].setVisible(i < l.length);
        }
        revalidate();
    }

    /** The value the settings give; NumberFormatException when a number setting is not one. */
    public String getValue()
    {
        String[] s = new String[fields.length];
        for (int i = 0; i < s.length; i++) s[i] = fields[i].getText().trim();
        switch (kind())
        {
            case 1:
                return AutoIncrementUtil.FormatInteger(s[0], Integer.parseInt(s[2]), Integer.parseInt(s[3]), Integer.parseInt(s[1]));
            case 2:
                return AutoIncrementUtil.FormatRandom(Long.parseLong(s[0]), Long.parseLong(s[1]), Integer.parseInt(s[2]));
            case 3:
                return AutoIncrementUtil.FormatIpAddress(s[0], Integer.parseInt(s[1]), Integer.parseInt(s[2]));
            default:
                return fields[0].getText();
        }
    }

    /** Null when the value is valid for the field, else the reason. */
    public String check()
    {
        try
        {
            AutoIncrementInfo info = new AutoIncrementInfo();
            info.raw = getValue();
            return AutoIncrementUtil.ParseAndValidate(attr, info);
        }
        catch (NumberFormatException e)
        {
            return "Settings must be whole numbers";
        }
    }

    /** Hands the first values of the current setting to the previewer. */
    void updatePreview()
    {
        String err = check();
        String value = err == null ? getValue() : null;
        previewer.updatePreview(attr.label, value, err == null ? PreviewTablePanel.Fill(attr, value, attr.previewCount)
            : new String[] { "<INVALID>", err });
    }

    /**
     * Shows the wizard until it is cancelled (null) or OK is pressed on a valid value (returned).
     */
    public static String ShowDialog(Component parent, PreviewerInterface previewer, Attr wizAttr, String value)
    {
        return ShowDialog(parent, new BasicAutoIncrementWizardPanel(previewer, wizAttr, value), "Auto-Increment Wizard");
    }

    static String ShowDialog(Component parent, BasicAutoIncrementWizardPanel panel, String title)
    {
        while (JOptionPane.showConfirmDialog(parent, panel, title + ": " + panel.attr.label,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            String err = panel.check();
            if (err == null) return panel.getValue();
            JOptionPane.showMessageDialog(parent, err, title, JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
}
