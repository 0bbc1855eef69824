/*
 * Provides a monospaced Swing text area whose document filter rejects edits that contain
 * characters outside a per-character regex, and rejects replacements that would exceed a maximum
 * length. The constructor installs the inner filter. On each rejection the filter calls back into
 * the enclosing area's logEdit and then beeps. logEdit records the rejected text with the chain of
 * named parent containers and the current stack trace.
 */
package com.minobex.sp.common;

import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 *
 * This text area class also restricts what characters may be entered based on a supplied regex
 * Multiple regex expressions may be supplies as: [abc][def][xyz].  Note if it has no ending *, it gets added automatically.
 *
 */
public class RegExTextArea extends JTextArea
{
    /**
     * A maxSize of 0 means no length limit. regEx must not be null, since the filter calls
     * endsWith on it.
     */
    public RegExTextArea(int maxSize, String regEx)
    {
        super();
        RegExSizeDocFilter filter = new RegExSizeDocFilter(maxSize, regEx);
        ((AbstractDocument)this.getDocument()).setDocumentFilter(filter);
        this.setFont(new Font("Monospaced",Font.PLAIN,12));
    }



    /**
     * Walks up the parent chain, appending only containers that have a name, and writes the result
     * to standard output and to SPLogger, followed by the current thread's stack trace.
     */
    void logEdit(String text){
        
        Container zparent = this.getParent();
        
        System.out.println("Beep-For: " + this.getName() + "=" + text);
        StringBuilder hber = new StringBuilder();
        hber.append("Hierarchy: ");
        while(zparent !=  null){
        	if(zparent.getName() != null){
        		hber.append(zparent.getName() + " - ");
        	}
        	zparent = zparent.getParent();
        }
        System.out.println(hber.toString());
        SPLogger.Instance().logSS("Beep-For:" + this.getName() + "=" + text);
        SPLogger.Instance().logSW(hber.toString());
        SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
        
    }




    // This document filter restricts what characters may be entered based on a supplied regex
    // Multiple regex expressions may be supplies as: [abc][def][xyz].  Note if it has no ending *, it gets added automatically.

    public class RegExSizeDocFilter extends DocumentFilter
    {
        final int maxSize;
        final String regEx;

        public RegExSizeDocFilter(int maxSize, String regEx)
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
            this.maxSize = maxSize;
        }

        /**
         * Inserts are checked only against the character regex; the length limit is applied in
         * replace.
         */
        public void insertString(FilterBypass fb, int offset, String val, AttributeSet attr) throws BadLocationException
        {

            if (isValid(val))
            {
                super.insertString(fb, offset, val, attr);
            }

        }

        public void replace(FilterBypass fb, int offset, int length, String val, AttributeSet attr) throws BadLocationException
        {
            // A null replacement is treated as empty, which makes the call a pure deletion of
            // length characters.
            if (val == null)
            {
                val = "";
            }
            if (maxSize == 0)
            {
                if (isValid(val))
                {
                    super.replace(fb, offset, length, val, attr);
                }

            }
            else if (fb.getDocument().getLength() - length + val.length() <= maxSize)
            {
                if (isValid(val))
                {
                    super.replace(fb, offset, length, val, attr);
                }
            }
            else
            {
                logEdit(val);
                Toolkit.getDefaultToolkit().beep();
            }

        }

        /**
         * Each character is matched alone against the starred regex, so "[a-z]" becomes "[a-z]*"
         * and "ab1" fails at '1', which rejects the whole string. An empty string passes.
         */
        private boolean isValid(String str)
        {
            for (int i = 0; i < str.length(); i++)
            {
                if (!String.valueOf(str.charAt(i)).matches(regEx))
                {
                    logEdit(str);
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
            }
            return true;
        }
    }
}
