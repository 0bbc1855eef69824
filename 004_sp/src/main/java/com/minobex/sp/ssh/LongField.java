/*
 * Provides a Swing text field holding a Long, where typed or pasted text is filtered so only
 * digits reach the document and is parsed with commas stripped. LongField installs a LongFormatter
 * whose LongDocumentFilter vets each insert or replace through isValidInput plus length and
 * minus-sign rules; on rejection, beep logs the field name, its named ancestors and a stack trace
 * before invalidEdit is called. checkRange is the read path for callers: it returns the committed
 * value or moves focus to the field and throws AppException.
 */
package com.minobex.sp.ssh;

public final class LongField extends javax.swing.JFormattedTextField {
    private boolean allowNegative = false;

    static {
        Math.pow(2, 32);
    }

    /**
     * Both constructors build the formatter with minus signs and empty text disallowed; 19 is the
     * number of digits in Long.MAX_VALUE (9223372036854775807), and the check runs only after the
     * formatter has been built.
     */
    public LongField(int maxDigits, boolean allowNegatives) {
        super(new LongFormatter(maxDigits, false, false));
        if (maxDigits > 19) {
            throw new NumberFormatException("too many characters requested " + maxDigits + " > " + 19);
        }
    }

    public LongField() {
        super(new LongFormatter(19, false, false));
    }

    public void setValue(Object value) {
        // An identical object is a no-op; a Long is stored as is, an Integer is widened first,
        // null leaves the current value in place, and any other type throws.
        if (value == getValue()) {
            return;
        } else if (value instanceof Long) {
            super.setValue(value);
        } else if (value instanceof Integer) {
            Long v2 = ((Integer) value).longValue();
            if (v2 != getValue()) {
                super.setValue(v2);
            }
        } else if (value == null) {
            // null is ignored
        } else {
            throw new RuntimeException("value is not a Long");
        }
    }

    /**
     * Bounds are inclusive: with min 1 and max 65535, 65535 is returned while 70000 or an empty
     * value throws, after focus is moved to this field.
     */
    public Long checkRange(final String msg, final long min, final long max) throws AppException {
        Long n = (Long) getValue();
        if (n == null || n < min || n > max) {
            requestFocus();
            throw new AppException(MessageUtils.rangeMessage(msg, String.valueOf(min), String.valueOf(max)));
        }
        return n;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // LongFormatter
    /////////////////////////////////////////////////////////////////////////////////////

    private static final class LongFormatter extends javax.swing.JFormattedTextField.AbstractFormatter {
        private final boolean allowNegative;
        private final boolean allowEmpty;
        private final LongDocumentFilter documentFilter;

        public LongFormatter(final int maxLength, final boolean allowNegative, final boolean allowEmpty) {
            this.allowNegative = allowNegative;
            this.allowEmpty = false;
            documentFilter = new LongDocumentFilter(maxLength);
        }

        protected javax.swing.text.DocumentFilter getDocumentFilter() {
            return documentFilter;
        }


        public Object stringToValue(String text) throws java.text.ParseException {
            try {
                // With allowEmpty false, blank text falls through to Long.valueOf, which rejects
                // it, and the catch turns that into a ParseException at offset 0.
                if (allowEmpty && (text == null || text.trim().length() == 0)) {
                    return null;
                }
                // Grouping commas are dropped before parsing, so "1,234,567" yields 1234567; a
                // value beyond the long range also ends in the ParseException below.
                text = text.replaceAll(",", "");
                return Long.valueOf(text);
            } catch (Exception ex) {
                // Create our own ParseException
                throw new java.text.ParseException("Invalid Long", 0);
            }
        }

        public String valueToString(Object value) {
            if (value == null) {
                return "";
            }
            // Values are written without grouping, so 1234567 shows as "1234567" even if it was
            // typed with commas.
            return ((Long) value).toString();
        }


        private boolean isValidInput(String t) {
            if (allowEmpty && (t == null || t.length() == 0)) {
                return true;
            }
            // The first character that is neither a digit nor an allowed minus sign fails the
            // whole token, so pasting "12a" inserts nothing.
            for (int i = 0; i < t.length(); i++) {
                final char c = t.charAt(i);
                if (allowNegative && c == '-') {
                    // OK
                } else if (!Character.isDigit(c)) {
                    beep(t);
                    invalidEdit();
                    return false;
                }
            }
            return true;
        }

        void beep(final String text) {
            // The same report goes both to standard output and to DebugLogger.
            System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + text);
            java.awt.Container parent = getFormattedTextField().getParent();
            StringBuilder b = new StringBuilder();
            b.append("Hierarchy: ");
            // Walks from the field's parent up to the top-level container, listing only ancestors
            // that have a name, e.g. "Hierarchy: settingsPanel - mainFrame - ".
            while (parent != null) {
                if (parent.getName() != null) {
                    b.append(parent.getName() + " - ");
                }
                parent = parent.getParent();
            }
            System.out.println(b.toString());
            DebugLogger.getInstance().severe("Beep-For:" + getFormattedTextField().getName() + "=" + text);
            DebugLogger.getInstance().warning(b.toString());
            DebugLogger.getInstance().warning(DebugLogger.formatStackTrace(Thread.currentThread().getStackTrace()));
        }

        /////////////////////////////////////////////////////////////////////////
        // LongDocumentFilter - this is where we remove illegal characters
        /////////////////////////////////////////////////////////////////////////

        public final class LongDocumentFilter extends javax.swing.text.DocumentFilter {
            private int maxLength;

            public LongDocumentFilter(int maxLength) {
                this.maxLength = maxLength;
            }

            public void insertString(FilterBypass fb, int offset, String token, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
                // An insert goes through only if every character is allowed; a rejected token
                // leaves the document untouched.
                if (isValidInput(token)) {
                    super.insertString(fb, offset, token, attr);
                }
            }

            public void replace(FilterBypass fb, int offset, int length, String token, javax.swing.text.AttributeSet attr) throws javax.swing.text.BadLocationException {
                // Length after the edit: with "123" in the document, selecting one character and
                // typing "45" gives 3 - 1 + 2 = 4, which must not exceed maxLength.
                int newLength = fb.getDocument().getLength() - length + token.length();
                final int pos = token.indexOf("-");

                // allow a "-" only at the start, and only when negatives are allowed
                if (!allowNegative && pos >= 0) {
                    // Because both LongField constructors pass allowNegative as false, any token
                    // containing a minus sign is rejected here.
                    beep(token);
                    invalidEdit();
                } else if (pos > 0) {
                    // A minus sign anywhere but the first character of the token is rejected.
                    beep(token);
                    invalidEdit();
                } else if (token.startsWith("-") && fb.getDocument().getLength() > 0 && offset > 0) {
                    // a leading "-" is rejected unless it goes to position 0 or the document is empty
                    beep(token);
                    invalidEdit();
                } else if (newLength <= maxLength) {
                    // A token within the length limit must still pass the per-character check, so
                    // a short but non-numeric paste is refused there.
                    if (isValidInput(token)) {
                        super.replace(fb, offset, length, token, attr);
                    }
                } else {
                    beep(token);
                    invalidEdit();
                }
            }
        }
    }
}
