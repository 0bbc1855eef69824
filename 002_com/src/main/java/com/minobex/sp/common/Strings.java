package com.minobex.sp.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

public class Strings 
{
    /**
     * Each pattern matches a single character. Callers append "*" or "+" to test a whole string,
     * as IsValidFilename and ValidateUrl do.
     */
    public static final String REG_EX_US_CHARS = "[a-zA-Z0-9_\\-+=@#%^\\[\\],.~ ]"; // US names including spaces
    public static final String REG_EX_NUM_LET_SP = "[a-zA-Z0-9 ]"; // Alphanumeric and spaces
    public static final String REG_EX_NUM_LET = "[a-zA-Z0-9]"; // Alphanumeric
    public static final String REG_EX_ALL_ASCII = "[\\x20-\\x7E]"; // All printable ASCII chars 
    public static final String REG_EX_CHARS_UNDER = "[a-zA-Z0-9_]"; // US names including underscore
    public static final String REG_EX_HEX = "[a-fA-F0-9]"; // Hexidecimal digits
    public static final String REG_EX_FILENAME = "[a-zA-Z0-9.;',\\-~`!@#$%^=+|&(){}\\[\\] _]";
    public static final String REG_EX_MAC_ADDRESS = "[0-9a-fA-F:\\-]";
    public static final String REG_EX_HOSTNAME = "[a-zA-Z0-9.\\-]";
    public static final String REG_EX_IPV4 = "[0-9.]";
    public static final String REG_EX_IPV4_CIDR = "[0-9./]";
    public static final String REG_EX_IPV6 = "[0-9a-fA-F:.]";
    public static final String REG_EX_IPV6_CIDR = "[0-9a-fA-F:./]";
    /**
     * Six hex pairs, with ':' or '-' allowed between each pair independently, so mixed separators
     * still match.
     */
    public static final String REG_EX_MAC_ADDRESS_FULL = "([0-9a-fA-F][0-9a-fA-F][:\\-]){5}([0-9a-fA-F][0-9a-fA-F])";
    /**
     * Anchored and case-sensitive, so only "http:" or "https:" matches.
     */
    public static final String REG_EX_URL_PROTOCOL = "^https?:$";
    
	/**
	 * WordWrap ignores break characters closer than this to the line start. It also starts its
	 * backward search this many characters before width.
	 */
	public static final int WORD_WRAP_ZONE = 5;
    public static final String REG_EX_DIGIT = "[0-9]";

    public static final String GTEandLTE(String fieldName, String lowerLimit, String upperLimit)
    {
    	return fieldName + " must be greater than or equal to " + lowerLimit + " and less than or equal to " + upperLimit;
    }
    public static final String GTE(String fieldName, String lowerLimit)
    {
    	return fieldName + " must be greater than or equal to " + lowerLimit;
    }
    public static final String LTE(String fieldName, String upperLimit)
    {
    	return fieldName + " must be less than or equal to " + upperLimit;
    }
    public static final String GT(String fieldName, String lowerLimit)
    {
    	return fieldName + " must be greater than " + lowerLimit;
    }
    public static final String LT(String fieldName, String lowerLimit)
    {
    	return fieldName + " must be less than " + lowerLimit;
    }
    public static final String Between(String fieldName, String lowerLimit, String higherLimit)
    {
    	return fieldName + " must be between " + lowerLimit + " and  " + higherLimit;
    }
    
    /**
     * Return whether the license value is a 'true' value ("ON" or a positive number)
     * 
     * @param licenseValue
     * @return
     */
    public static final boolean IsLicensed(String licenseValue)
    {
    	// A null value fails both tests and gives false. "0", negative numbers and non-numeric
    	// text also give false.
    	if ("ON".equalsIgnoreCase(licenseValue)) return true;
        try 
        {
        	int value = Integer.parseInt(licenseValue);
        	return (value > 0);
        } 
        catch (Exception e) 
        {
        	return false;
        }
    }

    /**
     * Truncate string to a max length
     */
    public static String ShortenTo(String data, int length)
    {
        // Null is returned unchanged.
        if (data != null && data.length() > length)
        {
            data = data.substring(0, length);
        }
        return data;
    }

    /**
     * Remove the given number of characters from the end of the string,
     * or return an empty string if nothing would remain.
     * @param original
     * @param itemsOnRight
     * @return
     */
    public static String TrimEnd(String original, int itemsOnRight)
    {
        // Unlike ShortenTo, null gives "" rather than null.
        if (original == null || original.length() <= itemsOnRight)
        {
            return "";
        }
        else
        {
            return original.substring(0, original.length() - itemsOnRight);
        }
    }

    /**
     * Join a collection of strings basically converting a Collection to a single multiple line string
     */
    public static String Flatten(Collection<String> data, String sep)
    {
        StringBuilder sb = new StringBuilder();
        // The flag becomes true after the first item, so the separator only goes between items.
        // For example, [a, b] with ", " gives "a, b". An empty collection gives "".
        boolean first = false;
        for (String item: data)
        {
            if (first)
            {
                sb.append(sep);
            }
            else
            {
                first = true;
            }
            sb.append(item);
        }
        return sb.toString();
    }
    
    /**
     * Word wrap a string in order for it to be 'width' or less characters in length, using 'newline' chars
     * to separate 'lines'.
     * @param d
     * @param width
     * @param newline
     * @return
     */
    public static String WordWrap(String d, int width, String newline)
    {
    	StringBuilder st = new StringBuilder();
    	
    	try
    	{
    	
    		int i;    	
    		while (d.length() > 0)
    		{
    			if (d.length() <= width)
    			{
    				st.append(d);
    				return st.toString();
    			}
    			
    			// The break is searched for from width - 5 backwards. With width 20, the search
    			// first looks for a space at index 5..15, then a comma, then a period, and
    			// otherwise cuts hard at 20.
    			i = d.lastIndexOf(' ', width - WORD_WRAP_ZONE);
    			if (i < WORD_WRAP_ZONE || i > width + WORD_WRAP_ZONE)
    			{
    				i = d.lastIndexOf(',', width - WORD_WRAP_ZONE);
        			if (i < WORD_WRAP_ZONE || i > width + WORD_WRAP_ZONE)
        			{
        				i = d.lastIndexOf('.', width - WORD_WRAP_ZONE);
            			if (i < WORD_WRAP_ZONE || i > width + WORD_WRAP_ZONE)
            			{    				
            				i = width;
            			}
        			}
    			}
    	
    			st.append(d.subSequence(0, i));    		
    			// A found break character is dropped from the output, while a hard cut keeps every
    			// character.
    			if (i != width)    		
    				d = d.substring(i + 1);
    			else
    				d = d.substring(i);
    			st.append(newline);
    		}
    		
    		return st.toString();
    	}	
    	catch (Exception e)
    	{
    		// On any failure the text wrapped so far is returned, followed by the unwrapped rest.
    		e.printStackTrace();
			return st.toString() + d;
    	}
    }
    
	/**
	 * Create a string for value padded with leading zeros to at least 'digits' digits
	 * Example: PadDigits(10001, 4) => "10001"
	 * Example: PadDigits(9999, 4) => "9999"
	 * Example: PadDigits(-99, 4) => "-0099"
	 * Example: PadDigits(276, 4) => "0276"
	 * @param value The value of the number
	 * @param digits The number of digits
	 * @return The padded number string
	 */
	public static String PadDigits(long value, int digits)
	{
		// The accepted range is 1 to 7 inclusive.
		if (digits < 1 || digits > 7)
			throw new IllegalArgumentException("digits must be > 0 && < 7");
		int m = (int)Math.pow(10, digits); // Maximum number of digits plus 1
		long v = Math.abs(value);
		for (int i = 10; i < m; i *= 10)
		{
			if (v < i)
			{
				if (value < 0)
				{
					// For 276 with 4 digits, m = 10000, and the first i above 276 is 1000. That
					// gives "10".substring(1) = "0", producing "0276". With 1 digit the loop never
					// runs.
					return "-" + String.valueOf(m/i).substring(1) + v;
				}
				else
				{
					return String.valueOf(m/i).substring(1) + v;
				}
			}
		}
		return value + ""; // Value already has enough digits
	}
	
	/**
	 * Return true if the given string array contains the given string value, else false
	 * @param data
	 * @param value
	 * @return
	 */
	public static boolean Contains(String[] data, String value)
	{
		for (int i = 0; i < data.length; i++)
		{
			// Null elements throw. A null value never matches.
			if (data[i].equals(value))
			{
				return true;
			}
		}
		
		return false;
	}

	/** Return true if the given array holds a value equal to the given one (O-RAN number choices), else false */
	public static boolean Contains(Object[] data, Object value)
	{
		return java.util.Arrays.asList(data).contains(value);
	}

	/** The message for a field whose value is not one of the given choices */
	public static String OneOf(String fieldName, Object[] values)
	{
		StringBuilder sb = new StringBuilder(fieldName).append(" must be one of ");
		for (int i = 0; i < values.length; i++)
		{
			// For example, ("mode", {1, 2}) gives "mode must be one of 1, 2".
			sb.append(i == 0 ? "" : ", ").append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Return true if the given string Collection contains the given string value, else false
	 * @param data
	 * @param value
	 * @return
	 */
	public static boolean Contains(Collection data, String value)
	{
		for (Object o: data)
		{
			// Compares each element's toString, so an Integer 5 matches "5". Null elements are
			// skipped.
			if (o != null && o.toString().equals(value))
			{
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Return the index of the value in the given string array (-1 if not found)
	 * @param data
	 * @param value
	 * @return
	 */
	public static int IndexOf(String[] data, String value)
	{
		if (value == null)
			return -1;
		
		for (int i = 0; i < data.length; i++)
		{
			if (data[i].equals(value))
			{
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Return the index of the value in the given string list (-1 if not found)
	 * @param data
	 * @param value
	 * @return
	 */
	public static int IndexOf(List data, String value)
	{
		if (value == null)
			return -1;
		
		for (int i = 0; i < data.size(); i++)
		{
			// Calling equals on the value lets the list hold nulls. Only elements equal to the
			// String match.
			if (value.equals(data.get(i)))
			{
				return i;
			}
		}		
		return -1;
	}
	
	public static boolean IsValidFilename(String filename)
	{
		// Slash and backslash are not in the class, so a value with a directory part is rejected.
		return filename != null && filename.length() > 0 && filename.matches(Strings.REG_EX_FILENAME + "*");
	}
    /**
     * 
     * @param name
     * @param value
     * @param minLength
     * @param maxLength
     * @param allowSpaces whether to allow spaces
     * @param mustContainLetterAndDigit whether the string must contain at least one alpha and one numeric character
     * @param filenameRules
     * @param protectHtml whether to reject quote, backslash, angle bracket and ampersand characters
     * @return
     */
    public static String ValidateTextField(String name, String value, int minLength, int maxLength, boolean allowSpaces, boolean mustContainLetterAndDigit, boolean filenameRules, boolean protectHtml)
    {
        // Returns null when the value passes, otherwise the message for the first rule broken. A
        // null value throws.
        String ret = null;
 
        if ((value.length() > maxLength) || (value.length() < minLength))
        {
            ret = "The length of the " + name + " must be between " + minLength + " and " + maxLength + " characters";
        }
        else
        {
        	boolean hasdig = false;
        	boolean hasalph = false;
        	char[] vary = value.toCharArray();
        	// Character.isLetter and isDigit also accept non-ASCII letters and digits.
        	for (int i = 0; i < vary.length; i++)
        	{
        		if (Character.isSpaceChar(vary[i]))
        		{
        			// Filename rules reject spaces even when allowSpaces is true.
        			if (allowSpaces == false || filenameRules)
        			{
            			// A blank space exists           			
               			ret = "The " + name + " must not contain a blank space";
            			break;
        			}        			
        		}
        		else if (Character.isLetter(vary[i]))
        		{
        			hasalph = true;
        		}
        		else if (Character.isDigit(vary[i]))
        		{
        			hasdig = true;
        		}
        		else
        		{
        			// Under filename rules, any character that is not a letter, digit or space
        			// fails, so protectHtml only matters without them.
        			if (filenameRules)
        			{
                		ret = "The " + name + " must contain letters and numbers only";
                		break;
        			}        			
                    if (vary[i] == '\'' ||  vary[i] == '"' || vary[i] == '\\' || vary[i] == '<' || vary[i] == '>' || vary[i] == '&')
                    {
                    	if (protectHtml)
                    	{
                    		ret = "The " + name + " contains invalid punctuation characters";
                    		break;
                    	}
                    }
        		}     		
        	}

        	if (ret == null)
        	{
        		// Checked only when no earlier rule failed.
        		if (mustContainLetterAndDigit && (!hasdig || !hasalph))
        		{
        			ret = "The " + name + " must contain a letter and a digit";
        		}
        	}   
        }
        return ret;
    }
    
    public static String ValidateUserName(String userName)
    {
    	String error = ValidateTextField("username", userName, 1, SystemConstants.MAX_USER_NAME_LENGTH, false, false, true, true);
    	
    	if (error == null)
    	{
    		// The comparison is case-sensitive, so "Login" is allowed.
    		if ("login".equals(userName))
    			error = "The username cannot be 'login'";
    	}
    	
    	return error;
    }
        
    /** The user name rule, with the characters other than blanks and the HTML ones allowed too (such as '.'). */
    public static String ValidateUserNameAllowSpecial(String userName)
    {
    	String error = ValidateTextField("username", userName, 1, SystemConstants.MAX_USER_NAME_LENGTH, false, false, false, true);
    	return error == null && "login".equals(userName) ? "The username cannot be 'login'" : error;
    }

    public static String ValidatePassword(String password)
    {
        // 6 to 10 characters, no spaces, at least one letter and one digit, and none of the HTML
        // characters.
        return ValidateTextField("password", password, SystemConstants.MIN_PASSWORD_CHAR, SystemConstants.MAX_PASSWORD_CHAR, false, true, false, true);
    }   
    
    public static boolean ValidateUrl(String url)
    {
    	if (url == null || url.length() == 0 || url.matches(REG_EX_ALL_ASCII + "*") == false)
    		return false;
    	// Split the url upto 3 parts: <protocol>,"","hostname"...
    	String[] urlParts = url.split("/");
    	if (urlParts.length < 3)
    		return false;
    	// The first part should be http: or https:
    	if (urlParts[0].matches(REG_EX_URL_PROTOCOL) == false)
    		return false;
    	// The second part should be an empty string because there are 2 slashes in the front
    	if (urlParts[1].length() != 0)
    		return false;
    	// The third part should be there and should contain the host
    	if (urlParts[2].length() == 0)
    		return false;
    	return true;
    }
    
    
    /**
     * Create a unique name based on 'name' which is based on an available number under 'namedArray'
     * @param name
     * @param namedArray
     * @return
     */
    public static String CreateUniqueName(String name, List namedArray)
    {
    	return CreateUniqueName(name, namedArray, 64);
    }
    public static String CreateUniqueName(String name, List namedArray, int maxLength)
    {
    	return CreateUniqueName(name, namedArray, maxLength, 1);
    }
    public static String CreateUniqueName(String name, List namedArray, int maxLength, int startNumber)
    {
        // A name at or over maxLength is cut to maxLength - 5 characters before the "_" is
        // appended.
        String newName = (maxLength > name.length() ? name : name.substring(0, maxLength - 5)) + "_";
    	int i = startNumber;
    	String tryName;
    	do
    	{
    		// For "port" with "port_0001" already listed, this tries "port_0001" and then returns
    		// "port_0002". The list is searched with equals, so it must hold Strings to match.
    		tryName = newName + Strings.PadDigits(i, 4);
    		if (tryName.length() >= maxLength)
    		{
    			// Remove some chars since the name must be shorter than maxLength
    			newName = newName.substring(0, newName.length() - 5) + "_";
    		}
    		else
    		{
    			i++;
    		}
    	}
    	while (tryName.length() >= maxLength || namedArray.contains(tryName));
    	return tryName;
    }
    
	public static DateFormat GetLongDateFormat()
	{
		// SimpleDateFormat is not thread-safe, so each call gets its own instance.
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
	}

    public static DateFormat GetDateTimeFormat()
    {
    	return new SimpleDateFormat("MM/dd HH:mm:ss");
    }
       
    /**
     * Set the tool tip of the component to show the allowed range of values in bold.
     * @param c the component
     * @param round1 the lowest allowed value
     * @param round2 the highest allowed value
     */
    public static void SetToolTipRange(JComponent c, long round1, long round2)
    {
    	// "<" is written as an entity so that Swing's HTML rendering does not read it as a tag.
    	c.setToolTipText("<html><b>" + round1 + " &lt= VALUE &lt= " + round2 + "</b></html>");
    }
    
    /**
     * Set the tool tip of the component to show the lowest allowed value in bold.
     * @param c the component
     * @param lowNum the lowest allowed value
     */
    public static void SetToolTipRange(JComponent c, long lowNum)
    {
    	c.setToolTipText("<html><b>" + lowNum + " &lt= VALUE</b></html>");
    }

    /**
     * Append to the beginning and end of a string the 'html bold' tags.
     * @param s the String to add bold tags to
     * @return the decorated String
     */
    public static String InBoldHtml(String s)
    {
    	return "<html><b>" + s + "</b></html>";
    }
    
    /**
     * Append to the beginning and end of a string the 'html' tags.
     * @param str the String to add tags to
     * @return the decorated String
     */
    public static String InHtml(String str)
    {
    	// Swing renders component text starting with "<html>" as HTML.
    	return "<html>" + str + "</html>";
    }
    
    public static String[] Copy(String[] array)
    {
    	// Strings are immutable, so this shallow copy is independent of the original. A null array
    	// throws.
    	String[] copy = new String[array.length];
    	System.arraycopy(array, 0, copy, 0, array.length);
    	return copy;
    }
    
    public static String RemoveNewLines(String src)
    {
    	if (src != null)
    	{
    		// Only CR and LF are removed. Null passes through.
    		src = src.replaceAll("[\r\n]","");
    	}
    	
    	return src;
    }
}
