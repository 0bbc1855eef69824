/*
 * Swing formatted text field holding a Long: a formatter converts between text and Long and
 * supplies a document filter that rejects disallowed characters, misplaced minus signs and
 * over-long input as they are typed, logging and signalling each rejection. The range getters read
 * the committed value and, on failure, move focus to the field and throw ValidationException with
 * a message built by Strings.
 */
package com.minobex.sp.common;

import java.awt.Container;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LongTextField extends JFormattedTextField {

    /**
     * Number of digits in Long.MAX_VALUE (2^63-1)
     */
    public static final int MAX_CHARACTERS = String.valueOf(Long.MAX_VALUE).length();

    /**
     * The max value of a 32-bit unsigned integer = 2^32 - 1
     */
    public static final long MAX_UINT32 = (long) Math.pow(2, 32) - 1;

    /**
     * The super call must come first, so the formatter is built before maxLength is checked; a
     * length over 19, the digit count of Long.MAX_VALUE, then throws.
     */
    public LongTextField(int maxLength, boolean allowNeg) {
        super(new LongFilter(maxLength, allowNeg));
        if (maxLength > MAX_CHARACTERS)
            throw new NumberFormatException("too many characters requested " + maxLength + " > " + MAX_CHARACTERS);
    }

    public LongTextField(int maxLength) {
        super(new LongFilter(maxLength, false));
        if (maxLength > MAX_CHARACTERS)
            throw new NumberFormatException("too many characters requested " + maxLength + " > " + MAX_CHARACTERS);
    }

    public LongTextField() {
        super(new LongFilter(MAX_CHARACTERS, true));
    }

    public Long getLong() {
        return (Long) getValue();
    }

    @Override
    public void setValue(Object value) {
        // Null is ignored, leaving the current value in place, while any non-Long object throws.
        if (value instanceof Long) {
            super.setValue(value);
        } else if (value != null) {
            throw new RuntimeException("value is not a Long");
        }
    }

    public Long getGTEandLTE(String what, long low, long high) throws ValidationException {
        Long v = getLong();
        // An empty field gives null, which counts as out of range; for example with low 1 and high
        // 10, a value of 0 or null throws and 5 is returned.
        if (v == null || !(v >= low && v <= high)) {
            requestFocus();
            throw new ValidationException(Strings.GTEandLTE(what, String.valueOf(low), String.valueOf(high)));
        } else return v;
    }

    public Long getLTE(String what, long high) throws ValidationException {
        Long v = getLong();
        if (v == null || !(v <= high)) {
            requestFocus();
            throw new ValidationException(Strings.LTE(what, String.valueOf(high)));
        } else return v;
    }

    public Long getGTE(String what, long low) throws ValidationException {
        Long v = getLong();
        if (v == null || !(v >= low)) {
            requestFocus();
            throw new ValidationException(Strings.GTE(what, String.valueOf(low)));
        } else return v;
    }

    // Used to filter keystrokes on numeric fields so that it only accepts valid numbers.
    private static class LongFilter extends JFormattedTextField.AbstractFormatter {

        private final boolean allowNegative;
        private final LongDocFilter filter;

        public LongFilter(int maxSize, boolean allowNeg) {
            this.allowNegative = allowNeg;
            filter = new LongDocFilter(maxSize);
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            return filter;
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            try {
                // Commas are stripped first, so 1,234 parses to 1234; empty text or a number
                // beyond the long range fails and becomes a ParseException at offset 0.
                text = text.replaceAll(",", ""); // remove the comma separator
                long l = Long.parseLong(text);
                return new Long(l);
            } catch (Exception ex) {
                throw new ParseException("Invalid Long", 0);
            }
        }

        @Override
        public String valueToString(Object value) {
            if (value == null) return null;
            return ((Long) value).toString();
        }

        private boolean isValid(String text) {
            // Accept only digits, and '-' when negatives are allowed
            char c;
            // Checks characters only: a minus is accepted at any position here, and replace
            // decides where it may go. Empty text passes.
            for (int i = 0; i < text.length(); i++) {
                c = text.charAt(i);
                if (allowNegative && c == '-') {// accept negative
                } else if (Character.isDigit(c)) {// accept number
                } else {        // reject anything else
                    logEdit(text);
                    invalidEdit();
                    return false;
                }
            }
            return true;
        }

        /**
         * Reports a rejected edit by printing and logging the field name with the text, the names
         * of its named ancestor containers, and the current stack trace.
         */
        void logEdit(String text) {
        	System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + text);
            Container parent = getFormattedTextField().getParent();
            StringBuilder sb = new StringBuilder();
            sb.append("Hierarchy: ");
            for (; parent != null; parent = parent.getParent()) {
                if (parent.getName() != null) sb.append(parent.getName() + " - ");
            }
            System.out.println(sb.toString());
            SPLogger.Instance().logSS("Beep-For:" + getFormattedTextField().getName() + "=" + text);
            SPLogger.Instance().logSW(sb.toString());
            SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
        }

        /**
         * Inner class so it can use the enclosing formatter's allowNegative, isValid and logEdit.
         * Removal is not overridden, so deletions are never filtered.
         */
        public class LongDocFilter extends DocumentFilter {

            int maxSize;

            public LongDocFilter(int maxLen) {
                maxSize = maxLen;
            }

            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                // Inserts are checked for characters only, not against maxSize.
                if (isValid(text))
                    super.insertString(fb, offset, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
                    throws BadLocationException {
                // first make sure new length won't exceed max
                final int newLength = fb.getDocument().getLength() - length + text.length();
                // if they are entering a misplaced '-', just say no
                final int idx = text.indexOf("-");
                // Rejections in order: any minus when negatives are off, a minus after the first
                // inserted character, and inserted text starting with a minus placed after offset
                // 0 of a non-empty document; otherwise the length limit and then the characters
                // are checked.
                if (!allowNegative && idx >= 0) {
                    logEdit(text);
                    invalidEdit();
                } else if (idx > 0) {
                    logEdit(text);
                    invalidEdit();
                } else if (text.startsWith("-") && (fb.getDocument().getLength() > 0 && offset > 0)) {
                    logEdit(text);
                    invalidEdit();
                } else if (newLength <= maxSize) {
                    // Reached only when newLength fits: with 123 in the field, replacing one
                    // character by 45 gives 3 - 1 + 2 = 4, accepted when maxSize is at least 4.
                    if (isValid(text)) {
                        super.replace(fb, offset, length, text, attrs);
                    }
                } else {
                    logEdit(text);
                    invalidEdit();
                }
            }
        }
    }
}
