package com.minobex.sp.product.coast.comm.util;

import com.minobex.sp.product.coast.testcase.NVPair;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.text.JTextComponent;

/**
 * Fills the O-RAN editor widgets from the info classes' values: a value or, when it is null,
 * its default; combo boxes built from a choice array select the entry of the value.
 */
public class DecimalMath
{
    protected DecimalMath()
    {
    }

    public static double log10(double v)
    {
        return Math.log10(v);
    }

    /** The text (a CSV report of the TAS) with its line ends made this machine's. */
    public static String convert(String text)
    {
        return text == null ? null : text.replaceAll("\r?\n", System.lineSeparator());
    }

    /** Shows the value, or the default when the value is null (no default: an empty field, null where the field takes it). */
    public static void setFieldValue(JTextComponent field, Object value, Object dflt)
    {
        if (field == null)
        {
            return;
        }
        Object v = value != null ? value : dflt;
        if (v == null)
        {
            if (field instanceof JFormattedTextField)
            {
                try
                {
                    ((JFormattedTextField) field).setValue(null);
                }
                catch (RuntimeException notNullable)
                {
                    // such a field keeps no null value; it is only shown empty
                }
            }
            field.setText("");
        }
        else if (field instanceof JFormattedTextField)
        {
            ((JFormattedTextField) field).setValue(v);
        }
        else
        {
            field.setText(String.valueOf(v));
        }
    }

    public static void setFieldValue(JTextComponent field, Object value)
    {
        setFieldValue(field, value, null);
    }

    /** A combo box built from the choices: selects the value's entry (as select). */
    public static void setFieldValue(JComboBox<?> combo, Object[] choices, Object value)
    {
        select(combo, choices, value);
    }

    public static void setLong(JTextComponent field, Long value, Long dflt)
    {
        setFieldValue(field, value, dflt);
    }

    public static void setText(JTextComponent field, String value, String dflt)
    {
        setFieldValue(field, value, dflt);
    }

    /** values[0] is the value, values[1] its default. */
    public static void setValueOrDefault(JTextComponent field, Object[] values)
    {
        setFieldValue(field, values[0], values[1]);
    }

    public static void setLongOrDefault(JTextComponent field, Long[] values)
    {
        setValueOrDefault(field, values);
    }

    public static void setTextOrDefault(JTextComponent field, String[] values)
    {
        setValueOrDefault(field, values);
    }

    public static void setValue(JTextComponent field, Object[] values)
    {
        setValueOrDefault(field, values);
    }

    public static void setLongValue(JTextComponent field, Long[] values)
    {
        setValueOrDefault(field, values);
    }

    public static void setDoubleValue(JTextComponent field, Double[] values)
    {
        setValueOrDefault(field, values);
    }

    public static void setChecked(AbstractButton box, Boolean value)
    {
        box.setSelected(Boolean.TRUE.equals(value));
    }

    /** Selects the combo entry at the index of the value in the choices the combo was built from (NVPair choices by value). */
    public static void select(JComboBox<?> combo, Object[] choices, Object value)
    {
        if (combo == null || choices == null)
        {
            return;
        }
        for (int i = 0; i < choices.length && i < combo.getItemCount(); i++)
        {
            Object c = choices[i] instanceof NVPair ? ((NVPair) choices[i]).value : choices[i];
            if (c != null && value != null && c.toString().equals(value.toString()))
            {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }

    public static void selectByValue(JComboBox<?> combo, Object[] choices, Object value)
    {
        select(combo, choices, value);
    }

    public static void selectItem(JComboBox<?> combo, Object[] choices, Object value)
    {
        select(combo, choices, value);
    }

    public static void selectValue(JComboBox<?> combo, Object[] choices, Object value)
    {
        select(combo, choices, value);
    }

    public static void selectNVItem(JComboBox<?> combo, NVPair[] choices, Object value)
    {
        select(combo, choices, value);
    }

    public static void selectNvValue(JComboBox<?> combo, NVPair[] choices, Object value)
    {
        select(combo, choices, value);
    }
}
