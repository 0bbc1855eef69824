package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.StyleUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Wizard for a string with an auto-increment pattern in it: the text before and after the
 * pattern, and the pattern's kind and settings (e.g. "Row#(N1)x").
 */
public class StringPatternWizardPanel extends BasicAutoIncrementWizardPanel
{
    /** What the wizard edits. */
    public static class Attr extends BasicAutoIncrementWizardPanel.Attr
    {
    }

    final JTextField prefix = new JTextField(12);
    final JTextField suffix = new JTextField(12);

    public StringPatternWizardPanel(PreviewerInterface previewer, Attr wizAttr, String value)
    {
        super(previewer, wizAttr, value);
        String[] around = load(value).split("\u0000", -1);
        prefix.setText(around[0]);
        suffix.setText(around[1]);
        StyleUtil.Apply(prefix);
        StyleUtil.Apply(suffix);
        prefix.addActionListener(e -> updatePreview());
        suffix.addActionListener(e -> updatePreview());
        form.add(new JLabel("Text before"), 0);
        form.add(prefix, 1);
        form.add(new JLabel("Text after"));
        form.add(suffix);
    }

    @Override
    public String getValue()
    {
        String pattern = super.getValue();
        return typeCombo.getSelectedItem() == AutoIncrementUtil.TYPE_NONE ? pattern : prefix.getText() + pattern + suffix.getText();
    }

    public static String ShowDialog(Component parent, PreviewerInterface previewer, Attr wizAttr, String value)
    {
        return ShowDialog(parent, new StringPatternWizardPanel(previewer, wizAttr, value), "String Pattern Wizard");
    }
}
