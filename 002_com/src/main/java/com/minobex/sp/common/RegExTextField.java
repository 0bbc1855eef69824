package com.minobex.sp.common;

import java.awt.Container;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A JFormattedTextField class that restricts what characters may be entered with an optional max length.
 *
 */
public class RegExTextField extends JFormattedTextField
{
    // Commonly used regular expressions
    @Deprecated
    public static final String FILENAMES   = "[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]";

    /**
     * 
     * @param regEx   A regular expression to match each allowable character in a String.
     *                If it does not have a * at the end, it is added for you.  
     *                For example: IDs may be only alpha-numerics [a-zA-Z0-9]
     * @param maxSize The maximum length of the String allowed (0 means no limit)
     */
    public RegExTextField(String regEx, int maxSize)
    {
        // The formatter supplies the document filter that enforces both the regex and maxSize.
        super(new RegExSizeFilter(regEx, maxSize));
    }
    /**
     * 
     * @param regEx   A regular expression to match each allowable character in a String.
     *                If it does not have a * at the end, it is added for you.  
     *                For example: IDs may be only alpha-numerics [a-zA-Z0-9]
     */
    public RegExTextField(String regEx)
    {
        super(new RegExSizeFilter(regEx, 0));
    }

    public RegExTextField()
    {
        // "." becomes ".*", which accepts any character except line terminators.
        super(new RegExSizeFilter(".", 0));
    }


    /**
     * The cast holds because setValue only accepts Strings and stringToValue returns the text
     * unchanged.
     */
    public String getString()
    {
        return (String) this.getValue();
    }


    /**
     * Rejects null as well, since null is not an instance of String.
     */
    public void setValue(Object value)
    {
        if (!(value instanceof String))
        {
            throw new RuntimeException("value is not a String");
        }
        super.setValue(value);
    }

    // This formatter also restricts what characters may be entered based on a supplied regex
    // Multiple regex expressions may be supplies as: [abc][def][xyz].  Note if it has no ending *, it gets added automatically.

    private static class RegExSizeFilter extends AbstractFormatter
    {
        final String regEx;

        private RegExSizeFilter(String regEx, int maxSize)
        {
            super();
            if (regEx.endsWith("*"))
            {
                this.regEx = regEx;
            }
            else
            {
                this.regEx = regEx + "*";
            }
            this.filter = new RegExSizeDocFilter(maxSize);
        }

        private final RegExSizeDocFilter filter;

        protected DocumentFilter getDocumentFilter()
        {
            return filter;
        }

        /**
         * Never throws ParseException, so any text the filter allowed commits as-is.
         */
        public Object stringToValue(String text)
        {
            return text;
        }

        public String valueToString(Object value) throws ParseException
        {
            // A null value displays as null rather than throwing.
            if (value == null)
            {
                return null;
            }
            return value.toString();
        }


        /**
         * Any single bad character rejects the whole string and triggers invalidEdit feedback; an
         * empty string passes.
         */
        private boolean isValid(String str)
        {
            for (int i = 0; i < str.length(); i++)
            {
                if (!String.valueOf(str.charAt(i)).matches(regEx))
                {
                    logEdit(str);
                    invalidEdit();
                    return false;
                }
            }
            return true;
        }


        /**
         * Goes through getFormattedTextField, so it runs only once the formatter is installed on a
         * field.
         */
        void logEdit(String text){
            Container zparent = getFormattedTextField().getParent();
            System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + text);
            StringBuilder hber = new StringBuilder();
            hber.append("Hierarchy: ");
            while(zparent !=  null){
            	if(zparent.getName() != null){
            		hber.append(zparent.getName() + " - ");
            	}
            	zparent = zparent.getParent();
            }
            System.out.println(hber.toString());
            SPLogger.Instance().logSS("Beep-For:" + getFormattedTextField().getName() + "=" + text);
            SPLogger.Instance().logSW(hber.toString());
            SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
            
        }

     


            public class RegExSizeDocFilter extends DocumentFilter
            {
                int maxSize;

                public RegExSizeDocFilter(int maxSize)
                {
                    super();
                    this.maxSize = maxSize;
                }

                /**
                 * Inserts are checked for characters only; the length limit applies in replace.
                 */
                public void insertString(FilterBypass fb, int offset, String val, AttributeSet attr) throws BadLocationException
                {
                    if (!isValid(val))
                        return;

                    super.insertString(fb, offset, val, attr);
                }

                public void replace(FilterBypass fb, int offset, int length, String val, AttributeSet attr) throws BadLocationException
                {
                    if (maxSize == 0) // unlimited
                    {
                        if (!isValid(val))
                        {
                            return;
                        }
                    }
                    else if ((fb.getDocument().getLength() - length + val.length()) > maxSize)
                    {
                        logEdit(val);
                        invalidEdit();
                        return;
                    }

                    if (!isValid(val))
                        return;

                    super.replace(fb, offset, length, val, attr);
                }
            }
    }
}
