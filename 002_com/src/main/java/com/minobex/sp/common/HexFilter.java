package com.minobex.sp.common;

import java.awt.Container;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Implements a JFormattedTextField.AbstractFormatter that accepts only hex and limited x strings. 
 *
 */
class HexFilter extends JFormattedTextField.AbstractFormatter
{
  /**
   * Filter that enforces the hex rules as the user edits; the formatter itself only converts
   * values.
   */
  private final HexDocFilter filter;
  private final boolean includes0x;
  
  /**
   * Implements a JFormattedTextField.AbstractFormatter.
   * Displays hex only values. Access as String type only.
   * @param maxSize only allow up to this size. If you want unlimited specify as -1
   * @param includes0x does the string contain the 0x, if true, insure the 0x is at the front of the string.
   */
  public HexFilter(int maxSize, boolean includes0x) {
    filter = new HexDocFilter(maxSize, includes0x);
    this.includes0x = includes0x;
  }

  @Override
  protected DocumentFilter getDocumentFilter() {
    return filter;
  }

  /**
   * @param str as a string of hex numbers we will return this string
   */
  @Override
  public Object stringToValue(String str) {
    return str;
  }
  
  /**
   * @param value as Object value
   * @return The Object as a String
   */
  @Override
  public String valueToString(Object value) {
    if (value == null) {
      // A null value shows as a bare prefix even when includes0x is false.
      return "0x"; 
    }
    String sv = value.toString();
    if (includes0x && !sv.startsWith("0x")) {
      sv = "0x" + sv;
    }
    return sv;
  }
  
  /**
   * Loop thru the chars in the string and call beep if not a valid hex digit
   * @param str The string to parse for hex chars
   */
  private boolean isValidHex(String str) {
    // An empty string passes, so a pure deletion or empty insert is always accepted.
    for (int i=0; i<str.length(); i++) {
      int n = Character.digit(str.charAt(i), 16);
      if (n == -1) {
        // Beep if it is a non hex digit
        logEdit(str);
        invalidEdit();
        return false;
      }
    }
    return true;
  }
  
  /**
   * Logs the textfield component requesting an edit. If you encounter invalid constraints to your input for this component,
   * call this function to log and add a beep.
   * @param edit the string edit
   */
  void logEdit(String edit) {
    System.out.println("Beep-For: " + getFormattedTextField().getName() + "="+edit);
    Container c = getFormattedTextField().getParent();
    StringBuilder sb = new StringBuilder();
    sb.append("Hierarchy: ");
    while (c != null) {
      if (c.getName() != null) {
        sb.append(c.getName() + " - ");
      }
      c = c.getParent();
    }
    System.out.println(sb.toString());
    SPLogger.Instance().logSS("Beep-For:" + getFormattedTextField().getName()+"="+edit);
    SPLogger.Instance().logSW(sb.toString());
    SPLogger.Instance().logSW(SPLogger.ConvertStackTrace(Thread.currentThread().getStackTrace()));
  }

  public class HexDocFilter extends DocumentFilter
  {  
    final int maxSize;
    final boolean include0x;
    
    public HexDocFilter(int maxSize, boolean includes0x) {
      this.maxSize = maxSize;
      this.include0x = includes0x;
    }
    
    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
      replace(fb, offset, 0, string, attr);
    }
    
    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
      if (!include0x) {
        // Length the document would have after the edit: current length minus the replaced span
        // plus the new text.
        int maxLen = (fb.getDocument().getLength() - length) + text.length();
        // just a hex field
        if (maxSize == -1) {
          if (isValidHex(text)) {
            super.replace(fb, offset, length, text, attrs);
          }
        } else if (maxLen <= maxSize) {
          // make sure new string is valid chars, if so, replace it
          if (isValidHex(text)) {
            super.replace(fb, offset, length, text, attrs);
          }
        } else {
          logEdit(text);
          invalidEdit();
        }
      } else {
        // Standardize x, X to x only
        String newText = text.replace('X', 'x');
        // An x is only allowed at index 0 or 1 of the inserted text; the checks after the merge
        // apply the rules to the whole string.
        if (!newText.matches("[x0-9a-fA-F]*") || newText.indexOf("x") > 1) {
          // invalid string
          logEdit(newText);
          invalidEdit();
          return;
        }
        // compute the new string for life after the replace, does it contain exactly a number or a 0x hex string, starts with zero
        String curStr = fb.getDocument().getText(0, fb.getDocument().getLength());
        String pre = curStr.substring(0, offset);
        String ia1 = pre + newText;
        ia1 = ia1 + curStr.substring(offset+length, curStr.length()); // ia1 is new string resulting from the insert/replace
        // Length before any prefix is added, so maxSize counts the user's own characters, "0x"
        // included when it was typed.
        int newLen = ia1.length(); // length before any prefix is added

        int zProp = 0; // 0=none, 1=1st char was a x and we added a zero, 2=we added 0x to string
        // A result shorter than two characters is rejected, so the field can never be emptied by
        // an insert.
        if (newLen < 2) {
          // invalid string since it must be 0x at least
          logEdit(newText);
          invalidEdit();
          return;
        } else if (ia1.startsWith("x")) {
          // prefix 0 
          ia1 = "0" + ia1;
          zProp = 1;
        } else if (!ia1.startsWith("0x")) {
          // prefix 0x
          ia1 = "0x" + ia1;
          zProp = 2;
        }
        // Example: "0x1g" fails here because "1g" is not all hex digits.
        if (newLen > 2 && !ia1.substring(2).matches("[0-9a-fA-F]*")) {
          // contains something other than hex following the "0x"
          logEdit(newText);
          invalidEdit();
          return;
        } else if (!(ia1.matches("[0-9]*") || ia1.matches("[0][x][0-9a-fA-F]*"))) {
          // it is not a number, doesn't start with 0x, but some combination that is not valid
          logEdit(newText);
          invalidEdit();
          return;
        } else if (maxSize != -1 && newLen > maxSize) {
          // it is too large, beep on edit
          logEdit(newText);
          invalidEdit();
          return;
        } else {
          // it passed all the criteria, allow ergo do the replace
          super.replace(fb, offset, length, newText, attrs);
          // now if we added to a zero as the leading digit, do so
          if (zProp == 1) {
            super.replace(fb, 0, 0, "0", attrs);
          } else if (zProp == 2) {
            super.replace(fb, 0, 0, "0x", attrs);
          }
          return;
        }
      }
    }
    
    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
      if (include0x) {
        // Deleting inside the "0x" is clipped to start at index 2. If the whole span lies before
        // index 2, length turns zero or negative.
        if (offset < 2) {
          // they are trying to go before the 0x with a delete. Trim the delete if going after the 0x
          int shift = 2 - offset;
          offset += shift;
          length -= shift;
        }
      }
      super.remove(fb, offset, length);
    }
    
  }
}
