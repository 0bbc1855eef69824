package com.minobex.sp.common;

import javax.swing.JFormattedTextField;

/**
 * User defined extension of JFormattedTextField
 * Accepts only hex strings.
 */
public class HexTextField extends JFormattedTextField
{
  public HexTextField(int maxSize) {
    // Plain hex field without a prefix, limited to maxSize characters.
    super(new HexFilter(maxSize, false));
  }
  
  public HexTextField() {
    // -1 means the length is unlimited.
    super(new HexFilter(-1, false));
  }
  
  /**
   * Provides the same as the default constructor with the additional constraint of 0x prefix (MUST have).
   * @param include0x Is the hex string prefixed with 0x. It is always included in the returned text string 
   * @param MaxLength Only allow max length constraints in the hex size
   */
  public HexTextField(boolean include0x, int MaxLength) {
    super(new HexFilter(MaxLength, include0x));
  }
  
  /**
   * Same as the default constructor with the additional constraint of 0x prefix (MUST have)
   * @param include0x Is the hex string prefixed with 0x. It is always included in the returned string 
   */
  public HexTextField(boolean include0x) {
    super(new HexFilter(-1, include0x));
  }

  public String getString() {
    // The cast is safe because setValue only ever stores Strings or null.
    return (String) getValue();
  }
  
  @Override
  public void setValue(Object val) {
    if (val instanceof String) {
      super.setValue(val);
    } else if (val != null) {
      // A null value is ignored silently and leaves the current value unchanged.
      throw new RuntimeException("value is not a String");
    }
  }
}
