/*
 * Swing formatted text field that holds an unsigned 64-bit value as text, either decimal or
 * 0x-prefixed hex. Values are stored as strings, and IsValidUINT64 decides both whether an edit is
 * valid and whether commitEdit keeps it or reverts the text.
 */
package com.minobex.sp.common;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class LongHexTextField extends JFormattedTextField {

    public LongHexTextField(int maxChars) {
        super(new JHexFilter(maxChars));
    }

    public LongHexTextField() {
        super(new JHexFilter(-1));
    }

    /**
     * Long values are stored as their decimal string and strings as given, while null and any
     * other type throw.
     */
    public void setValue(Object value) {
        if (value instanceof Long) {
            super.setValue(value.toString());
        } else if (value instanceof String) {
            super.setValue(value);
        } else {
            throw new RuntimeException("value is not a String");
        }
    }

    @Override
    public boolean isEditValid() {
        return IsValidUINT64(getText());
    }

    @Override
    public void commitEdit() throws ParseException {
        // Invalid text is replaced by the last committed value rather than raising ParseException.
        if (IsValidUINT64(getText())) {
            super.commitEdit();
        } else {
            // put back the original
            setText(getValue().toString());
        }
    }

    public static final boolean IsValidUINT64(String textLong) {
        if (textLong == null) return false;
        // The hex form needs 1 to 16 digits after a lowercase 0x; an uppercase 0X goes to the
        // decimal path and fails there.
        if (textLong.startsWith("0x")) {
            if (textLong.length() < 3 || textLong.length() > 18 || !textLong.substring(2).matches("[0-9a-fA-F]*"))
                return false;
        } else {
            if (textLong.length() < 1 || textLong.length() > 20) return false;
            // Twenty digits can exceed the unsigned maximum, so the two halves are compared
            // separately: 18446744073709551616 splits into 1844674407 and 3709551616, and the low
            // half is above 3709551615, so it is rejected.
            if (textLong.length() == 20) {
                // compare the upper and lower 10 digits against 18446744073709551615
                try {
                    long high = Long.parseLong(textLong.substring(0, 10));
                    long low = Long.parseLong(textLong.substring(10, 20));
                    if (!(high < 1844674407L || (high == 1844674407L && low <= 3709551615L))) {
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else {
                try {

                    // Shorter decimal text must parse as an unsigned long.
                    Long.parseUnsignedLong(textLong);
                } catch (Exception ex) {
                    return false;
                }
            }
        }
        return true;
    }
}
