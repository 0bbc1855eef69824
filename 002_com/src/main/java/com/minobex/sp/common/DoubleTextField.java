/*
 * A Swing text field whose value is a Double. A formatter parses the typed text into a Double and
 * formats values back to text. Its document filter rejects edits with characters other than
 * digits, '.', 'E' and '-', or with a second decimal point, and for each rejection it beeps and
 * logs where the edit came from. Callers read the value through getDouble or one of the
 * range-checking getters, which move focus to the field and throw ValidationException when the
 * value is null or out of range. Only the boolean constructor lets the field be cleared to null.
 */
package com.minobex.sp.common;

import java.awt.Container;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

public class DoubleTextField extends JFormattedTextField {

    /**
     * With the pattern "#" neither format groups digits, and the static block sets their fraction
     * limits: THREE_FRACTION_DIGITS shows up to three, so 2.34567 becomes "2.346", and
     * SIX_FRACTION_DIGITS shows one to six, so 2 becomes "2.0".
     */
    public static DecimalFormat THREE_FRACTION_DIGITS = new DecimalFormat("#");
    public static DecimalFormat SIX_FRACTION_DIGITS = new DecimalFormat("#");
    static
    {
        THREE_FRACTION_DIGITS.setMaximumFractionDigits(3);
        SIX_FRACTION_DIGITS.setMinimumFractionDigits(1);
        SIX_FRACTION_DIGITS.setMaximumFractionDigits(6);
    }

    public DoubleTextField()
    {
        // No DecimalFormat is given, so display falls back to Double.toString, e.g. 1.0E7 for ten
        // million, which the filter accepts because 'E' is allowed.
        super(new DoubleFilter(null));
    }
    
    public DoubleTextField(DecimalFormat format)
    {
        // The factory hands back the same DoubleFilter for every request, so the given format is
        // used while editing and while displaying.
        super(new DoubleFilterFactory(new DoubleFilter(format)));
    }

    /** An optional field (allowEmpty) can be cleared: its value is then null. */
    public DoubleTextField(boolean allowEmpty)
    {
        super(new DoubleFilter(null, allowEmpty));
        // Kept here as well as in the filter because setValue needs it; the other constructors
        // leave it false.
        this.allowEmpty = allowEmpty;
    }

    private boolean allowEmpty;
    
    public Double getDouble()
    {
        // Returns null before any value is set or after an optional field is cleared.
        return (Double) getValue();
    }
    
    public void setValue(Object val)
    {
        // A null on a field without allowEmpty falls to the next branch, where val.toString()
        // throws and the caught failure becomes a RuntimeException; other types go through their
        // text, so Integer 5 becomes 5.0 and the String "abc" throws.
        if (val == null && allowEmpty)
        {
            super.setValue(null);
        }
        else if (!(val instanceof Double))
        {
            try {
                super.setValue(Double.valueOf(val.toString()));
            } catch (Exception e) {
                System.out.println("DoubleTextField value is not a Double: " + val);
                throw new RuntimeException("DoubleTextField value is not a Double: " + val);
            }
        }
        else
        {
            super.setValue(val);
        }
    }
    
    // LTE = Less than or equal.    And           GTE = Greater than or equal.
    public Double getGTEandLTE(String name, double gte, double lte) throws ValidationException
    {
        Double ret = getDouble();
        // Both bounds are inclusive: with gte 0 and lte 100, 100.0 is returned, while 100.5 or a
        // null value throws.
        if ((ret == null) || (ret < gte) || (ret > lte))
        {
            // Focus moves before the throw, so the field in question is active when the caller
            // shows the message.
            requestFocus();
            throw new ValidationException(Strings.GTEandLTE(name, String.valueOf(gte), String.valueOf(lte)));
        }
        return ret;
    }

    public Double getLTE(String name, double lte) throws ValidationException
    {
        Double ret = getDouble();
        if ((ret == null) || (ret > lte))
        {
            requestFocus();
            throw new ValidationException(Strings.LTE(name, String.valueOf(lte)));
        }
        return ret;
    }

    public Double getGTE(String name, double gte) throws ValidationException
    {
        Double ret = getDouble();
        if ((ret == null) || (ret < gte))
        {
            requestFocus();
            throw new ValidationException(Strings.GTE(name, String.valueOf(gte)));
        }
        return ret;
    }

    private static class DoubleFilter extends AbstractFormatter {
        /**
         * When this is null, valueToString falls back to Double.toString.
         */
        DecimalFormat formatter = null;
        private final DoubleDocFilter filter;

        private DoubleFilter(DecimalFormat df) {
            this(df, false);
        }

        private DoubleFilter(DecimalFormat df, boolean allowEmpty) {
            super();
            this.formatter = df;
            this.allowEmpty = allowEmpty;
            this.filter = new DoubleDocFilter();
        }

        private final boolean allowEmpty;
        
        protected DocumentFilter getDocumentFilter() {
            return filter;
        }
        
        public Object stringToValue(String text) throws ParseException {
            // Commas are dropped before parsing, so "1,234.5" gives 1234.5; blank text gives null
            // only when allowEmpty is set, and otherwise parseDouble fails and a ParseException
            // marks the edit invalid.
            text = text.replaceAll(",",""); // replace all , in the text with an empty string
            if (allowEmpty && text.trim().isEmpty()) {
                return null;
            }
            try {
                return new Double(Double.parseDouble(text));
            } catch (Exception e) {
                throw new ParseException("Invalid Double", 0);
            }
        }

        public String valueToString(Object value) throws ParseException {
            if (value == null) return null;
            if (formatter != null) {
                return formatter.format(value);
            } else {
                return ((Double) value).toString();
            }
        }
        
        private boolean isValid(String text)
        {
            // Digits, '.', 'E' and '-' pass in any order and count, so "1-." passes here and is
            // left to stringToValue; the first other char, such as ',' or 'e', logs, beeps and
            // rejects the whole text. Empty text passes.
            for (int i = 0; i < text.length(); ++i)
            {
                char ch = text.charAt(i);
                if ((ch == '.') || (ch == 'E') || (ch == '-') || Character.isDigit(ch)) continue;
                
                logEdit(text);
                invalidEdit();
                return false;
            }
            return true;
        }
        
        void logEdit(String text)
        {
            // Prints the field name and the names of its named ancestor containers, then logs both
            // along with the current stack trace so a rejected edit can be traced to its screen.
            System.out.println("Beep-For: " + this.getFormattedTextField().getName() + "=" + text);
            Container parent = getFormattedTextField().getParent();
            StringBuilder sb = new StringBuilder();
            sb.append("Hierarchy: ");
            while (parent != null)
            {
                if (parent.getName() != null) 
                {
                    sb.append(parent.getName() + " - ");
                }
                parent = parent.getParent();
            }
            System.out.println(sb.toString());
            SPLogger.Instance().logSS("Beep-For:" + this.getFormattedTextField().getName() + "=" + text);
            SPLogger.Instance().logSW(sb.toString());
            SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
        }

        public class DoubleDocFilter extends DocumentFilter {

            /**
             * Recomputed on every replace call; it tells whether a '.' already in the document
             * survives the replacement.
             */
            boolean containsDec = false;

            public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {

                // Only the characters are checked here, not how many dots there are; typed and
                // pasted text arrives through replace below.
                if (isValid(text)) {
                    super.insertString(fb, offset, text, attr);
                }

            }

            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                DocumentFilter.FilterBypass bypass = fb;

                Document doc = bypass.getDocument();
                String regex = doc.getText(0, doc.getLength());

                int decIndex = regex.indexOf('.');

                // The existing dot counts as kept when it lies outside the replaced range, or
                // whenever at most one char is replaced; e.g. in "12.5", an insert at offset 4
                // with length 0 keeps it, while selecting "2.5" (offset 1, length 3) removes it.
                if (decIndex != -1 && (length <= 1 || (decIndex < offset) || (decIndex >= (offset + length)))) {
                    containsDec = true;
                } else {
                    containsDec = false;
                }

                // A lone '.' goes in only when no dot is kept: in the first example above it
                // beeps, and in the second the field becomes "1.".
                if (text.equals(".")) {
                    if (!containsDec) {
                        super.replace(fb, offset, length, text, attrs);
                    } else {
                        logEdit(text);
                        invalidEdit();
                        //Beep (the .)
                    }
                    return;
                }

                // Rejects inserted text holding two or more dots, or any dot while the document
                // keeps one, before the per-character check runs.
                if (text.indexOf(".") != text.lastIndexOf(".") || (containsDec && text.indexOf(".")!=-1)) {
                    logEdit(text);
                    invalidEdit();
                    //Beep...
                    return;
                }

                if (isValid(text)) {
                    super.replace(fb, offset, length, text, attrs);
                }

            }

        }
    }
    
    private static class DoubleFilterFactory extends AbstractFormatterFactory {
        /**
         * The formatter this field uses; getFormatter returns it whichever field asks.
         */
        DoubleFilter formatter = null;
        DoubleFilterFactory(DoubleFilter formatter) {
            this.formatter=formatter;
        }
        
        public AbstractFormatter getFormatter(JFormattedTextField ftf) {
            return formatter;
        }
    }

}
