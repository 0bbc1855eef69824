/*
 * A Swing formatted text field that accepts only whole numbers and holds its value as a Long. A
 * private formatter installs a document filter that rejects typed or pasted text with anything but
 * digits, or with a minus sign in a disallowed place, or that would exceed the chosen character
 * count. Each rejected edit is logged with the field's container hierarchy and triggers the
 * formatter's invalid-edit feedback. Committed text becomes a Long with commas stripped, and in
 * empty mode blank text becomes null. The range getters read the committed value, return focus to
 * the field and throw a ValidationException when the value is null or out of bounds.
 */
package com.minobex.sp.common;

import java.awt.Container;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class LongTextField extends JFormattedTextField
{
	/**
	 * 2^32 - 1 = 4294967295; the double from Math.pow is exact at this size, so the cast loses
	 * nothing.
	 */
	public final static long MAX_UINT32 = (long)(Math.pow(2, 32) - 1);

	/**
	 * Long.MAX_VALUE, 9223372036854775807, has 19 digits; the size-taking constructors reject
	 * anything larger.
	 */
	public final static int MAX_CHARACTERS = 19;
	
	public LongTextField(int maxSize, boolean allowNegative)
	{
		super(new LongFilter(maxSize, allowNegative));
		// The check can only run after super(...), which must come first; a size of 20 throws
		// here, using NumberFormatException as an unchecked argument error.
		if (maxSize > MAX_CHARACTERS) throw new NumberFormatException("too many characters requested " + maxSize + " > " + MAX_CHARACTERS);
	}	
	
	public LongTextField(int maxSize)
	{
		// Same as the two-argument form with negatives disallowed, so any '-' is rejected while
		// typing.
		super(new LongFilter(maxSize, false));
		if (maxSize > MAX_CHARACTERS) throw new NumberFormatException("too many characters requested " + maxSize + " > " + MAX_CHARACTERS);
	}
	
    public LongTextField()
	{
		// Default field: 19 characters, negatives allowed, and an empty value is not accepted.
		super(new LongFilter(MAX_CHARACTERS, true));
	}

    /** Full length, with negatives allowed; an optional field (allowEmpty) can be cleared, its value is then null. */
    public LongTextField(boolean allowEmpty)
	{
		super(new LongFilter(MAX_CHARACTERS, true, allowEmpty));
		// Kept on the field so setValue can accept null; the formatter holds its own copy for
		// turning blank text into null.
		this.allowEmpty = allowEmpty;
	}

    private boolean allowEmpty;
	
	public Long getLong()
	{
		// Returns the last committed value, a Long or null, not text still being edited.
		return (Long)getValue();
	}	
	
    /**
     * Long values are stored; null is stored only in empty mode and otherwise ignored, keeping the
     * previous value; any other type throws.
     */
    public void setValue(Object v)
    {
    	if (v instanceof Long)
    	{
    		super.setValue(v);
    	}
    	else if (v == null && allowEmpty)
    	{
    		super.setValue(null);
    	}
    	else if (v != null)
    	{
    		throw new RuntimeException("value is not a Long");
    	}
    }
    
    /**
     * Bounds are inclusive: with min 1 and max 10, a value of 0 or null throws after focusing the
     * field, while 10 is returned.
     */
    public Long getGTEandLTE(String fieldName, long min, long max) throws ValidationException
    {
        Long l = getLong();
        if ((l == null) || l < min || l > max)
        {
        	requestFocus();
        	throw new ValidationException(Strings.GTEandLTE(fieldName, String.valueOf(min), String.valueOf(max)));
        }
        return l;    	
    }

    /**
     * Only the upper bound is checked, inclusively; a null value also fails.
     */
    public Long getLTE(String fieldName, long max) throws ValidationException
    {
        Long l = getLong();
        if ((l == null) || l > max)
        {
        	requestFocus();
        	throw new ValidationException(Strings.LTE(fieldName, String.valueOf(max)));
        }
        return l;    	
    }

    /**
     * Only the lower bound is checked, inclusively; a null value also fails.
     */
    public Long getGTE(String fieldName, long min) throws ValidationException
    {
        Long l = getLong();
        if ((l == null) || l < min)
        {
        	requestFocus();
        	throw new ValidationException(Strings.GTE(fieldName, String.valueOf(min)));
        }
        return l;    	
    }
    
     

    /**
     * Pairs Long parsing and formatting with the document filter; the filter is an inner class so
     * it can reach isValid, logEdit and this formatter's invalidEdit.
     */
    private static class LongFilter extends JFormattedTextField.AbstractFormatter
    {
        private final boolean allowNegative;
        private final LongDocFilter  filter;

        public LongFilter(int maxSize, boolean allowNegative)
        {
        	this(maxSize, allowNegative, false);
        }

        LongFilter(int maxSize, boolean allowNegative, boolean allowEmpty)
        {
        	this.allowNegative = allowNegative;
        	this.allowEmpty = allowEmpty;
        	// One filter per formatter, handed out by getDocumentFilter; maxSize is enforced only
        	// in its replace method.
        	this.filter = new LongDocFilter(maxSize);
        }

        private final boolean allowEmpty;
        
         /*
         * Returns the DocumentFilter responsible for providing the logic of
         * filtering the input text. 
         */
        protected DocumentFilter getDocumentFilter() 
        {
           return filter;
        }

        /*
         * Converts the text to a Long, ignoring any "," grouping characters.
        */
        public Object stringToValue(String text) throws ParseException
        {
           // Whitespace-only text gives null only in empty mode; otherwise it reaches
           // Long.valueOf, fails and becomes a ParseException.
           if (allowEmpty && text.trim().isEmpty())
           {
             return null;
           }
           try
           {
             // Commas are removed anywhere, so "1,234" gives 1234; values outside the long range,
             // or "-" alone, throw ParseException at offset 0.
             return Long.valueOf(text.replaceAll(",", ""));
           }
           catch (Exception e)
           {
              throw new ParseException("Invalid Long", 0);
           } 
        }

        /*
         * Returns the text to be displayed for the Long value.
         */
        public String valueToString(Object value) 
        {
           // A null value shows as null text, which matches the null that an empty-mode field
           // stores.
           if(value == null) 
           {
                return null;
           }
           // The cast relies on setValue admitting only Long values.
           return ((Long)value).toString();
        } 
         
        /*
         * Determines whether the text contains only digits, plus "-" when
         * negative values are allowed.
         */
       private boolean isValid(String text)
       {
           // Checks characters only: a minus is accepted at any position here, and replace polices
           // where it may go; empty text passes.
           for (int i=0; i < text.length(); i++)
           {
               char tc = text.charAt(i);
               if (!(allowNegative && tc == '-') && !Character.isDigit(tc))
               {
                   // Stops at the first bad character, logging it and signalling the invalid edit
                   // once.
                   logEdit(text);
                   invalidEdit();
                   return false;
               }
           }
           return true;
       }

               
        public class LongDocFilter extends javax.swing.text.DocumentFilter 
        {
	    int maxSize;
            public LongDocFilter(int ml) 
            {
                super();
                this.maxSize = ml;
            }
             
            /*
             * Invoked prior to insertion of text into the specified Document. 
             * This implementation only permits the insertion of text
             * containing allowed characters (using the {@code isValid} method).
             */
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet at) throws BadLocationException 
            {
               // Only characters are checked here; length and minus placement are checked only in
               // replace.
               if(isValid(text)) 
               {
                   super.insertString(fb, offset, text, at);
               }
            } 
             
            /*
             * Invoked prior to replacing a region of text in the specified Document. 
             * This implementation only permits replacement that keeps a leading "-"
             * at most, stays within the maximum size and consists only of allowed
             * characters (using the {@code isValid} method).
             */
            @Override
            public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet at) 
                    throws BadLocationException 
            {
               // Length after the edit, e.g. a document "123" with one character replaced by "45"
               // gives 3 - 1 + 2 = 4.
               int newLength = fb.getDocument().getLength() - length + text.length();
               // Position of the first minus in the incoming text, or -1; the branches below
               // reject on the first rule it breaks.
               int idx = text.indexOf("-");
               
               if (!allowNegative && idx >= 0)
               {
                   logEdit(text);
                   invalidEdit();
               }
               else if (idx > 0)
               {
                   // A minus anywhere but the first position of the incoming text, such as "5-",
                   // is rejected.
                   logEdit(text);
                   invalidEdit();            	   
               }
               else if (text.startsWith("-") && fb.getDocument().getLength() > 0 && offset > 0)
               {
                   // A minus-led insert after the start of a non-empty document is rejected, e.g.
                   // "-" at offset 2 of "12"; "-5" at offset 0 of "12" passes.
                   logEdit(text);
                   invalidEdit();            	                  
               }
               else if(newLength <= maxSize) 
               {
                   // Within size the characters are still checked; with maxSize 3 and "12"
                   // present, typing "3" is accepted but a fourth digit goes to the branch below.
                   if (isValid(text))
                   {
                       super.replace(fb, offset, length, text, at);
                   }
               }
               else 
               {
                   logEdit(text);
                   invalidEdit();            	   
               }
            } 
         }
        
        
        /**
         * Prints the field name and rejected text, then walks up the parent containers collecting
         * names, skipping unnamed ones, e.g. "Hierarchy: panel - frame - ", and sends both lines
         * plus the current stack trace to SPLogger.
         */
        void logEdit(String text)
        {
        	System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + text);
        	Container n = getFormattedTextField().getParent();
        	StringBuilder sb = new StringBuilder();
        	sb.append("Hierarchy: ");
        	while (n != null)
        	{
        		if (n.getName() != null)
        		{
        			sb.append(n.getName() + " - ");
        		}
        		n = n.getParent();
        	}
        	System.out.println(sb.toString());
        	SPLogger.Instance().logSS("Beep-For:" + getFormattedTextField().getName() + "=" + text);
        	SPLogger.Instance().logSW(sb.toString());
        	SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
        }
    }
    
}
