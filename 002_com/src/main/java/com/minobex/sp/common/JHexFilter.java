package com.minobex.sp.common;

import java.awt.Container;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Formatter for hex or decimal text. Values are plain Strings in both directions, and edits are
 * checked by the nested DocumentFilter.
 */
class JHexFilter extends JFormattedTextField.AbstractFormatter
{
    private final HexFilter filter;

    public JHexFilter(int maxSize)
    {
        filter = new HexFilter(maxSize);
    }

    @Override
    protected DocumentFilter getDocumentFilter()
    {
        return filter;
    }

    @Override
    public Object stringToValue(String newText)
    {
        // No parsing is done: the value is the raw text, so callers get the string as typed.
        return newText;
    }

    @Override
    public String valueToString(Object dataVal)
    {
        // Normalizes for display. For example: null gives "0", "X" gives "0x0", a lone non-digit
        // such as "a" gives "0", "007" gives "07" because only one leading zero is removed, and
        // "ff" gives "0xff".
        if (dataVal == null) return "0";
        String retStr = dataVal.toString().replace('X', 'x');
        if (retStr.length() <= 1) 
        {
            if (retStr.equals("x"))
                retStr = "0x0";
            else if (!retStr.matches("[0-9]"))
                retStr = "0";
        }
        else if (retStr.length() > 1 && retStr.matches("[0][0-9]*"))
            retStr = retStr.substring(1);
        else if (retStr.matches(".*[a-fA-F].*") && !retStr.startsWith("0x"))
            retStr = "0x" + retStr;
        return retStr;
    }

    class HexFilter extends DocumentFilter
    {
        /**
         * A value of -1 means no length limit. Any other value caps the length of the normalized
         * text.
         */
        int maxSize;

        public HexFilter(int maxSize)
        {
            this.maxSize = maxSize;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
        {
            // Inserts go through replace so that both paths apply the same rules.
            this.replace(fb, offset, 0, string, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException
        {
            // ensure all characters are within this list 
            String s = string.replace('X', 'x');

            // Only hex digits and x are accepted, and an x later than index 1 of the inserted text
            // is rejected at once. The full result is checked again below.
            if (!s.matches("[x0-9a-fA-F]*") || (s.indexOf("x") > 1))
            {
                logEdit(s);
                invalidEdit();
                return;
            }

            int currLen = fb.getDocument().getLength();

            // Existing value before edit
            String currStr = fb.getDocument().getText(0, currLen);

            // Proposed new string after the edit
            StringBuilder strB = new StringBuilder();
            // Builds the text the field would hold after the edit, so validation sees the whole
            // value, not just the typed piece.
            strB.append(currStr.substring(0, offset));
            strB.append(s);
            strB.append(currStr.substring(offset + length, currLen));
            String newStr =  strB.toString();
            int newLen = newStr.length();

            boolean truncate = false; // Do we have a string with 0 followed by more digits?
            boolean prepend0x = false; // Do we have a string that starts with 'x' but no leading '0'?

            if (newLen > 1)
            {
                if (newStr.startsWith("0x")) // handle prefix value
                {
                    if (newLen > 2 && !newStr.substring(2).matches("[0-9a-fA-F]*"))
                    {
                        logEdit(s);
                        invalidEdit();
                        return;
                    }
                }
                else if (newStr.matches("[0][0-9]*"))
                {
                    truncate = true;
                    // The post-decrement uses the old length as the end index and then counts the
                    // dropped zero. For example, "05" becomes "5" with newLen 1.
                    newStr = newStr.substring(1, newLen--);
                }
                else if (newStr.matches("[x].*"))
                {
                    // Typing x ahead of digits, for example "x1f", is accepted as "0x1f". The "0"
                    // is inserted after the edit below.
                    prepend0x = true;
                    newStr = "0" + newStr;
                    newLen += 1;
                }
            }
            else if (newStr.equalsIgnoreCase("x"))
            {
                prepend0x = true;
                newStr = "0" + newStr;
                newLen += 1;
            }

            // Only plain decimal digits or a 0x-prefixed hex value may remain. Hex letters without
            // the prefix are refused here.
            if (!newStr.matches("[0-9]*") && !newStr.matches("[0][x][0-9a-fA-F]*"))
            {
                logEdit(s);
                invalidEdit();
                return;
            }

            // The limit is checked against the normalized length, so an added "0" counts toward it
            // and a removed leading zero does not.
            if ((maxSize != -1) && (newLen > maxSize))
            {
                logEdit(s);
                invalidEdit();
                return;
            }
            // The edit is applied as typed first. The leading zero is then removed, or a "0" is
            // inserted, so that the document matches newStr.
            super.replace(fb, offset, length, s, attr);

            if (truncate)
            {
                super.remove(fb, 0, 1);
            }
            else if (prepend0x)
            {
                super.replace(fb, 0, 0, "0", attr);
            }
        }

        /**
         * Note that most of this logic is identical to replace() since we really just looking at the 
         * resulting value after we remove x chars from offset
         */
        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException 
        {
            // On entry, get the total current length
            int changeLen = fb.getDocument().getLength();
            // This is the length after the removal, and it is used to read the final text once
            // super.remove has run.
            int origLen = changeLen - length;

            // Get the existing "current" string
            String currStr = fb.getDocument().getText(0, changeLen);
            StringBuilder strB = new StringBuilder();
            strB.append(currStr.substring(0, offset));
            strB.append(currStr.substring(offset + length));
            String newStr =  strB.toString();

            // Rejects removals that would leave an invalid value. For example, deleting the 0 of
            // "0x5" would leave "x5".
            if (!newStr.matches("[0-9]*") && !newStr.matches("[0][x][0-9a-fA-F]*"))
            {
                logEdit(newStr);
                changeLen = fb.getDocument().getLength();
                invalidEdit();
            }
            else
            {
                super.remove(fb, offset, length);
                
                // remember: the length of the original, before the remove, in changeLen
                // Get the final "current" string, after the remove which is basically the final "new" string
                String finalNewStr = fb.getDocument().getText(0, origLen);
                // Deleting the x from "0x5" leaves "05", which is then cut to "5" to keep one
                // canonical form.
                if (finalNewStr.matches("[0][0-9]*"))
                {
                    super.remove(fb, 0, 1);
                }
            }
        }

        /**
         * Reports a rejected edit with the field name and the named ancestor containers. Unnamed
         * containers are skipped.
         */
        void logEdit(String s)
        {
            // Stupid print just shows the offending char, not the whole string
            System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + s);

            // Logs the names of the field's parent containers
            Container c = getFormattedTextField().getParent();
            StringBuilder hier = new StringBuilder();
            hier.append("Hierarchy: ");
            while (c != null)
            {
                if (c.getName() != null)
                    hier.append(c.getName() + " - ");
                c = c.getParent();
            }

            System.out.println(hier.toString());
            SPLogger.Instance().logSS("Beep-For:" + getFormattedTextField().getName() + "=" + s);
            SPLogger.Instance().logSW(hier.toString());
            SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
        }
    }
}
