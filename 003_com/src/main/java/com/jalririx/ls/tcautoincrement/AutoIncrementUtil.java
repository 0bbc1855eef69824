/*
 * Parses, validates and expands auto-increment fillers. A filler is a "#(...)" marker inside a
 * value; its inner text starts with a type letter (I, P, N or R), or uses a legacy form with no
 * letter, and says how a series of values changes. FindFiller splits the raw text into inner text,
 * prefix and suffix. ParseAndValidate checks the inner text against the allow flags and limits in
 * AutoIncrementAttr and records the settings in AutoIncrementInfo; ValidateAndFill re-parses it
 * and writes one generated value, wrapped in prefix and suffix, into each slot of a caller's
 * array. Parse and fill methods return null on success, else an error message.
 */
package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.IpCheckWidget;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Has only static members and keeps no state between calls; results go into the AutoIncrementInfo
 * or the array the caller passes in.
 */
public class AutoIncrementUtil
{
  public static final NVPair TYPE_NONE = new NVPair("None (Don't Increment)", "");
  public static final NVPair TYPE_RANDOM = new NVPair("Random Integers", "R");
  public static final NVPair TYPE_INTEGER = new NVPair("Incremented Integers", "N");
  public static final NVPair TYPE_IP = new NVPair("IP Addresses", "I");
  public static final NVPair TYPE_IP_PREFIX = new NVPair("Prefix/Subnet", "P");

  /**
   * Fifty '0' characters that FormatAndPad slices to left-pad values, so at most 50 zeros can be
   * added to one value.
   */
  private static final String ZERO_STRING;
  static {
    char[] zeros = new char[50];
    Arrays.fill(zeros, '0');
    ZERO_STRING = String.valueOf(zeros);
  }
  /**
   * ONE and TWO are the amounts GetIpValues adds to step past a subnet's network and broadcast
   * addresses.
   */
  private static final BigInteger ONE = BigInteger.valueOf(1);
  private static final BigInteger TWO = BigInteger.valueOf(2);

  // FFFF 0000 0000 0000 0000 0000 0000 0000
  public static final BigInteger V6_WORD7 = new BigInteger("FFFF0000000000000000000000000000", 16);
  public static final BigInteger V6_WORD6 = new BigInteger("FFFF000000000000000000000000", 16);
  public static final BigInteger V6_WORD5 = new BigInteger("FFFF00000000000000000000", 16);
  public static final BigInteger V6_WORD4 = new BigInteger("FFFF0000000000000000", 16);
  public static final BigInteger V6_WORD3 = new BigInteger("FFFF000000000000", 16);
  public static final BigInteger V6_WORD2 = new BigInteger("FFFF00000000", 16);
  public static final BigInteger V6_WORD1 = new BigInteger("FFFF0000", 16);
  public static final BigInteger V6_WORD0 = new BigInteger("FFFF", 16);
  /**
   * One mask per 16-bit IPv6 group, ordered from the most significant group (bits 112-127) down to
   * the least (bits 0-15).
   */
  public static final BigInteger[] V6_MASKS = {V6_WORD7, V6_WORD6, V6_WORD5, V6_WORD4, V6_WORD3, V6_WORD2, V6_WORD1, V6_WORD0};
  /**
   * All 128 address bits set; the leading hex 0 does not change the value.
   */
  public static final BigInteger V6_ALL_SET = new BigInteger("0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);

  public static final BigInteger V4_BYTE3 = new BigInteger("FF000000", 16);
  public static final BigInteger V4_BYTE2 = new BigInteger("FF0000", 16);
  public static final BigInteger V4_BYTE1 = new BigInteger("FF00", 16);
  public static final BigInteger V4_BYTE0 = new BigInteger("FF", 16);
  /**
   * One mask per IPv4 octet, from the first octet (bits 24-31) down to the last (bits 0-7).
   */
  public static final BigInteger[] V4_MASKS = {V4_BYTE3, V4_BYTE2, V4_BYTE1, V4_BYTE0};
  /**
   * All 32 IPv4 bits set, held as a positive BigInteger.
   */
  public static final BigInteger V4_ALL_SET = new BigInteger("0FFFFFFFF", 16);

  /**
   * Finds the first unescaped "#(" and returns {inner text, text before "#(", text after the
   * closing ')'}, or null if there is none. Example: "ab#(N5)cd" yields {"N5", "ab", "cd"}. The
   * escaping backslashes are not removed and stay in the returned prefix.
   */
  public static final String[] FindFiller(String str) {
    int length = str.length();
    int pos = -1;
    int count;
    int i, p;
    for (i = 0; i < length; i ++) {
      // The i + 3 < length bound needs at least two characters after "#(", so a bare "#()" at the
      // end of the text is not taken as a filler.
      if ((i + 3 < length) && (str.charAt(i) == '#') && (str.charAt(i + 1) == '(')) {
        count = 0;
        // Counts the backslashes directly before the '#'. The loop stops above index 0, so a
        // backslash at index 0 is not counted. Example: "a\#(N1)" has one backslash and is skipped
        // as escaped, while "a\\#(N1)" has two and is a filler.
        for (p = i-1; p > 0; p--) {
          if (str.charAt(p) == '\\') {
            count++;
            continue;
          }
          else break;
        }
        if ((count % 2) != 1) { // found a filler unless escaped by an odd number of backslashes
          pos = i;
          break;
        }
      }
    }

    if (pos >= 0) {
      String[] filler = new String[3];
      int start = str.indexOf(')', pos);
      // With no closing ')', the last index stands in for it. The inner text then ends before the
      // final character and the suffix is empty.
      if (start < 0) start = str.length() - 1;
      filler[0] = str.substring(pos + 2, start);
      filler[1] = str.substring(0, pos);
      filler[2] = str.substring(start + 1, str.length());
      return filler;
    }
    return null;
  }

  /**
   * Fills info from info.raw and returns null if the value is acceptable under attributes, else an
   * error message. With a filler, the prefix and suffix are kept and the matching parse method
   * sets info.type and its settings. Without a filler, the whole raw text is handled as a fixed
   * value.
   */
  public static final String ParseAndValidate(AutoIncrementAttr attributes, AutoIncrementInfo info) {
    String[] filler;
	
    if ((filler = FindFiller(info.raw)) != null) {
      info.pattern = filler[0];
      info.prefix = filler[1];
      info.suffix = filler[2];
	  
      // Prefix or suffix text is allowed only for formatted strings. A plain value must be the
      // filler alone, e.g. "#(N5)" but not "x#(N5)".
      if (!attributes.isFormattedString && (info.prefix.length() > 0 || info.suffix.length() > 0)) {
        return "Invalid value, regular string pattern not allowed must be raw";
	  }

      // An empty inner text has no type letter and falls to the default branch.
      switch (filler[0].isEmpty() ? '\0' : filler[0].charAt(0))
      {
        case 'I': // ipaddress
          info.pattern = info.pattern.substring(1);
          return parseIpAddress(attributes, info);

        case 'P': // IP Address prefix/subnet increment
          info.pattern = info.pattern.substring(1);
          return parseIpPrefix(attributes, info);

        case 'N': // integer
          info.pattern = info.pattern.substring(1);
          return parseInteger(attributes, info);

        case 'R': // random
          info.pattern = info.pattern.substring(1);
          return parseRandom(attributes, info);

        default:
          if (attributes.supportsLegacySyntax) {
            return parseLegacy(attributes, info);
        }
      }
      return "Invalid Auto-Increment Syntax";
    }

    // No filler: the raw text is itself the value and is checked only by ValidateFixedValue.
    info.type = AutoIncrementInfo.Type.NONE;
    info.pattern = info.raw;
    info.setStart(info.raw);
    return ValidateFixedValue(attributes, info);
  }
 
  /**
   * Reads legacy inner text that has no type letter. Text containing '.' or ':' is taken as a
   * start IP with an optional /mask; anything else is taken as a start integer. Both get the fixed
   * defaults of repeats 0 and increment 1, and an integer also gets padding 1.
   */
  private static String parseLegacy(final AutoIncrementAttr attributes, final AutoIncrementInfo info) {
    if (info.pattern.contains(".") || info.pattern.contains(":")) {
      if (!attributes.allowIpAddress) {
        return "IP Address is not allowed, and also using deprecated format, new format #(I[IP_ADDRESS])";
      }
      try {
        String startIp = "";
        int temp = 0;
        // Only hex digits, ':', '.' and '/' may appear. The split then separates an optional
        // "/mask", and InetAddress.getByName must accept the address part.
        if (info.pattern.matches("[0-9a-fA-F:./]*")) {
          startIp = info.pattern;
          String[] temp2 = IpCheckWidget.SplitIpAndCidr(info.pattern);
          if (temp2.length > 1) {
            try {
              startIp = temp2[0];
              temp = Integer.parseInt(temp2[1]);
            } catch (Exception e) {
              // Each failure is raised as an IllegalArgumentException, so the RuntimeException
              // handler below turns all of them into one message.
              throw new IllegalArgumentException("ip/mask invalid");
            }
          }
          try {
            InetAddress.getByName(startIp);
          } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Invalid IP Address: " + startIp);
          }
        } else {
          throw new IllegalArgumentException("Invalid IP Address");
        }
        info.type = AutoIncrementInfo.Type.IP;
        info.ip.start = startIp;
        info.ip.mask = temp;
        info.ip.repeats = 0;
        info.ip.increment = 1;
        return null;
      }
      catch (RuntimeException exc) {
        return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
      }
    } 
    else {
      if (!attributes.allowInteger) {
        return "Integer incrementer is not allowed";
      }
      info.type = AutoIncrementInfo.Type.NUMBER;
      int startValue;
      try {
        // Parsed as an int, so a legacy start outside the int range is rejected.
        startValue = Integer.parseInt(info.pattern);
        info.integer.start = (long)startValue;
        info.integer.repeats = 0;
        info.integer.increment = 1;
        info.integer.padding = 1;
      }
      catch (RuntimeException ex) {
        return "Invalid start value in #(N[START]) filler, start value must be integer";
      }
    }
    return null;
  }
 
  /**
   * Parses N inner text of the form START[:PADDING] [REPEATS/INCREMENT], e.g. "12:2 2/-2". START
   * is decimal, or 0x-prefixed hex when integerAttr.allowHex is set, and must lie within
   * integerAttr min..max. The optional parts are range checked and stored in info.integer; omitted
   * parts default to padding 1, repeats 0 and increment 1.
   */
  private static String parseInteger(final AutoIncrementAttr attributes, final AutoIncrementInfo info) {
    if (!attributes.allowInteger) {
      return "Integer incrementer is not allowed";
    }
    info.type = AutoIncrementInfo.Type.NUMBER;
    // Hex is recognised only when allowHex is set; otherwise "0x10" goes to the decimal parse and
    // fails there.
    info.integer.hex = attributes.integerAttr.allowHex && (info.pattern.startsWith("0x") || info.pattern.startsWith("0X"));

    int startInt = -1;
    String format = null;
    String startStr = info.pattern;
    // startInt marks where START ends: at the ':' when a padding is given, else at the space
    // before REPEATS/INCREMENT. Each format names only the arguments after that point, leaving
    // argument 0 for START. Example: "364 1/2" has no ':' but has a '/', so startInt is the space
    // at index 3, START is "364", and "1/2" fills arguments 2 and 3.
    if ((startInt = info.pattern.indexOf(':')) > 0) {
      if (info.pattern.indexOf('/') > 0) {
        format = "{1,number,integer} {2,number,integer}/{3,number,integer}";
      }
      else {
        format = "{1,number,integer}";
      }
    }
    else if (info.pattern.indexOf('/') > 0) {
      // With a '/' but no space, startInt is -1 and the whole text, e.g. "1/2", is taken as START.
      // That fails to parse and returns the start value error.
      startInt = info.pattern.indexOf(' ');
      format = "{2,number,integer}/{3,number,integer}";
    }
    if (startInt > 0) {
      startStr = info.pattern.substring(0, startInt);
    }

    try {
      if (info.integer.hex) {
        // substring(2) drops the 0x before the base-16 parse, so "0x1F" gives 31.
        info.integer.start = Long.parseLong(startStr.substring(2), 16);
      }
      else {
        info.integer.start = Long.parseLong(startStr);
      }
      // The range check applies to START alone, whether or not a padding or repeats part follows.
      if (info.integer.start < attributes.integerAttr.min || 
          info.integer.start > attributes.integerAttr.max) {
        return Strings.GTEandLTE("Starting Value", String.valueOf(attributes.integerAttr.min), String.valueOf(attributes.integerAttr.max));
      }
    }
    catch (RuntimeException e) {
      return "Invalid start value in #(N[START]) filler, start value must be integer" +
             (attributes.integerAttr.allowHex ? " or hex if prefixed with 0x" : "");
    }

    try {
      if (format == null) {
        info.integer.repeats = 0;
        info.integer.increment = 1;
        info.integer.padding = 1;
      }
      else {
        // The slots are START, PADDING, REPEATS and INCREMENT, preset to the defaults that a
        // format may leave out.
        int[] values = {0, 1, 0, 1};
        MessageFormat mf = new MessageFormat(format);
        if (startInt > 0) {
          startStr = info.pattern.substring(startInt + 1);
        }
        Object[] tmp;
        // MessageFormat.parse returns an array sized to the highest argument index plus one,
        // holding null for arguments the format does not name. START is put in slot 0, and only
        // Long entries overwrite the defaults.
        if ((tmp = mf.parse(startStr)) != null) {
          tmp[0] = (Long)info.integer.start;
          for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] instanceof Long) values[i] = ((Long)tmp[i]).intValue();
          }
          // The format is compared by reference with the same string literals assigned above; Java
          // interns literals, so this identifies which branch chose it. Padding is checked only
          // when the text supplied one.
          if (format != "{2,number,integer}/{3,number,integer}" &&
              (values[1] <= 0 || values[1] > attributes.integerAttr.maxPad)) {
            return Strings.GTEandLTE("Invalid Padding #(N[START]:[PADDING]...)", "1", "" + attributes.integerAttr.maxPad);
          }
          // Repeats and increment are checked only when the text supplied them, that is, unless
          // the padding-only format was chosen.
          if (format != "{1,number,integer}" &&
              (values[2] < 0 || values[2] > attributes.integerAttr.maxRepeats)) {
            return Strings.GTEandLTE("Invalid number of Repeats #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>)", "0", "" + attributes.integerAttr.maxRepeats);
          }
          if (format != "{1,number,integer}" &&
              (values[3] < attributes.integerAttr.minIncrement || values[3] > attributes.integerAttr.maxIncrement)) {
        	return Strings.GTEandLTE("Invalid Increment #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>)", 
		                         "" + attributes.integerAttr.minIncrement, "" + attributes.integerAttr.maxIncrement);
          }
          // These settings are written only after every check passes, so a rejected trailing part
          // leaves repeats, increment and padding as they were.
          info.integer.start = values[0];
          info.integer.repeats = values[2];
          info.integer.increment = values[3];
          info.integer.padding = values[1];
        }
      }
    }
    catch (Exception ex) {
      // The exception is printed and reduced to a usage message; the caller sees only the text.
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid auto-increment format, must be #(N[S]:[P] [C]/[I]),\n e.g. #(N200), #(N2:2), #(364 1/2), #(N12:2 2/-2)";
    }
    return null;
  }
 
  /**
   * Parses R inner text MIN/MAX[:PADDING], e.g. "100/500:4", into info.random. MIN may not be
   * above MAX, and both must lie within randomAttr's bounds. PADDING defaults to 1.
   */
  private static String parseRandom(final AutoIncrementAttr attributes, final AutoIncrementInfo info) {
    if (!attributes.allowRandom) {
      return "Random incrementer is not allowed";
    }
    info.type = AutoIncrementInfo.Type.RANDOM;
    String format;
    if (info.pattern.indexOf(':') > 0) {
      format = "{0,number,integer}/{1,number,integer}:{2,number,integer}";
    }
    else {
      format = "{0,number,integer}/{1,number,integer}";
    }
    try {
      Object[] tmp;
      // The slots are MIN, MAX and PADDING; the defaults stay in any slot the format does not
      // reach.
      int[] values = {0, 1, 1 };
      MessageFormat mf = new MessageFormat(format);
      if ((tmp = mf.parse(info.pattern)) != null) {
        for (int i = 0; i < tmp.length; ++i) {
          if (tmp[i] instanceof Long) {
            values[i] = ((Long)tmp[i]).intValue();
          }
        }
        // Equal bounds pass this check, but GetRandomValues rejects them later when values are
        // filled.
        if (values[0] > values[1]) {
          return "Invalid Min/Max #(N[MIN]/[MAX]<:[PADDING]>), Min must be < Max";
        }
        if (format != "{0,number,integer}/{1,number,integer}:{2,number,integer}" &&
            (values[2] <= 0 || values[2] > attributes.randomAttr.maxPad)) {
          return Strings.GTEandLTE("Invalid Padding #(N[MIN]/[MAX]<:[PADDING]>)", "1", "" + attributes.integerAttr.maxPad);
        }
        if (values[0] < attributes.randomAttr.min) {
          return Strings.GTE("Invalid Min #(N[MIN]/[MAX]<:[PADDING]>)", "" + attributes.randomAttr.min);
        }
        if (values[1] > attributes.randomAttr.max) {
          return Strings.LTE("Invalid Max #(N[MIN]/[MAX]<:[PADDING]>)", "" + attributes.randomAttr.max);
        }
        info.random.min = values[0];
        info.random.max = values[1];
        info.random.padding = values[2];
      }
    }
    catch (Exception ex) {
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid format, must be #(R[min]/[max]<:[pad]>), e.g. #(R100/500)";
    }
    return null;
  }
 
  private static String parseIpAddress(final AutoIncrementAttr attributes, final AutoIncrementInfo info) {
    if (!attributes.allowIpAddress) {
      return "IP Address incrementer is not allowed";
    }
    info.type = AutoIncrementInfo.Type.IP;
    String format = null;
    // The repeats/increment form requires a space followed by "digits/digits". The regex admits
    // an optional minus sign on the increment, so a negative increment reaches the format parse.
    if (info.pattern.matches(".* [0-9]*[/]-?[0-9]*")) {
      format = "{0} {1,number,integer}/{2,number,integer}";
    }
    try {
      String startStr = null;
      int temp = 0;
      // Arguments 1 and 2 go into the first two slots, which hold REPEATS and INCREMENT.
      Long[] values = { 0L, 1L, 1L };
      if (format != null) {
        MessageFormat mf = new MessageFormat(format);
        Object[] tmp;
        if ((tmp = mf.parse(info.pattern)) != null) {
          if (tmp[0] instanceof String) {
            startStr = (String)tmp[0];
          }
          for (int i = 1; i < tmp.length; i++) {
            if (tmp[i] instanceof Long) {
              values[i - 1] = (Long)tmp[i];
            }
          }
          if (startStr == null) {
            return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          try {
            // An address containing ':' is taken as IPv6 and needs ipAttr.v6; any other address
            // needs ipAttr.v4. The mask is split off before InetAddress.getByName checks the
            // address part.
            if (startStr.matches("[0-9a-fA-F:./]*")) {
              if (startStr.contains(":")) {
                if (!attributes.ipAttr.v6) {
                  return "Invalid Starting IPv4 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
              }
              else if (!attributes.ipAttr.v4 ) {
                return "Invalid Starting IPv6 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
              }
              String[] temp1 = IpCheckWidget.SplitIpAndCidr(startStr);
              if (temp1.length > 1) {
                try {
                  startStr = temp1[0];
                  temp = Integer.parseInt(temp1[1]);
                } catch (Exception e) {
                  throw new IllegalArgumentException("ip/mask invalid");
                }
              }
              InetAddress.getByName(startStr);
            }
            else {
              throw new IllegalArgumentException("Invalid IP Address");
            }
          }
          catch (Exception e) {
            // Any failure in the block above, including a mask that is not a number, ends in this
            // one message.
            return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          if (format != "{1,number,integer}" &&
              (values[0] == null || values[0] < 0 || values[0] > 99)) {
            return "Invalid number of Repeats #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
          }
          if (format != "{1,number,integer}" &&
              (values[1] == null || values[1] < (long)-99 || values[1] > 99)) {
            return "Invalid Increment #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
          }
          info.ip.start = startStr;
          info.ip.mask = temp;
          info.ip.repeats = values[0].intValue();
          info.ip.increment = values[1].intValue();
        }
      }
      else {
        // The plain form validates through IpAddressUtil instead of InetAddress: ToInteger must
        // return non-null for the address part before the version checks run.
        try {
          if (info.pattern.matches("[0-9a-fA-F:./]*")) {
            startStr = info.pattern;
            String[] temp2 = IpAddressUtil.SplitIpAndCidr(info.pattern);
            if (temp2.length > 1) {
              try {
                startStr = temp2[0];
                temp = Integer.parseInt(temp2[1]);
              } catch (Exception e) {
                throw new IllegalArgumentException("ip/mask invalid");
              }
            }
            if (null != IpAddressUtil.ToInteger(startStr)) {
              if (startStr.contains(":")) {
                if (!attributes.ipAttr.v6) {
                  return "Invalid Starting IPv4 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
              }
              else if (!attributes.ipAttr.v4 ) {
                return "Invalid Starting IPv6 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
              }
              info.ip.start = startStr;
              info.ip.mask = temp;
              info.ip.repeats = 0;
              info.ip.increment = 1;
            }
            else {
              throw new IllegalArgumentException("ip/mask invalid");
            }
          }
          else {
            throw new IllegalArgumentException("Invalid IP Address");
          }
        }
        catch (RuntimeException exc) {
          return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
        }
      }
    }
    catch (Exception ex) {
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid format, must be #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1)";
    }
    return null;
  }
  
  private static String parseIpPrefix(final AutoIncrementAttr attributes, final AutoIncrementInfo info) {
    if (!attributes.allowIpAddressPrefix) {
      return "IP Address Prefix incrementer is not allowed";
    }
    info.type = AutoIncrementInfo.Type.PREFIX;
    String format = null;
    if (info.pattern.matches(".* [0-9]*[/][0-9]*")) {
      format = "{0} {1,number,integer}/{2,number,integer}";
    }
    try {
      String startStr = null;
      int temp = 0;
      Long[] values = { 0L, 1L, 1L };
      if (format != null) {
        MessageFormat mf = new MessageFormat(format);
        Object[] tmp;
        if ((tmp = mf.parse(info.pattern)) != null) {
          if (tmp[0] instanceof String) {
            startStr = (String)tmp[0];
          }
          for (int i = 1; i < tmp.length; i++) {
            if (tmp[i] instanceof Long) {
              values[i - 1] = (Long)tmp[i];
            }
          }
          if (startStr == null) {
            return "Invalid Starting IP Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          try {
            if (startStr.matches("[0-9a-fA-F:./]*")) {
              if (startStr.contains(":")) {
                if (!attributes.ipAttr.v6) {
                  return "Invalid Starting IPv4 Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
              }
              else if (!attributes.ipAttr.v4 ) {
                return "Invalid Starting IPv6 Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
              }
              String[] temp1 = IpCheckWidget.SplitIpAndCidr(startStr);
              if (temp1.length > 1) {
                try {
                  startStr = temp1[0];
                  temp = Integer.parseInt(temp1[1]);
                } catch (Exception e) {
                  throw new IllegalArgumentException("ip/mask invalid");
                }
              }
              InetAddress.getByName(startStr);
            }
            else {
              throw new IllegalArgumentException("Invalid IP Address");
            }
          }
          catch (Exception e) {
            return "Invalid Starting IP Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          if (format != "{1,number,integer}" &&
              (values[0] == null || values[0] < 0 || values[0] > 99)) {
            return "Invalid number of Repeats #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
          }
          if (format != "{1,number,integer}" &&
              (values[1] == null || values[1] < (long)-99 || values[1] > 99)) {
            return "Invalid Increment #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
          }
          info.ipPrefix.start = startStr;
          info.ipPrefix.mask = temp;
          info.ipPrefix.repeats = values[0].intValue();
          info.ipPrefix.increment = values[1].intValue();
        }
      }
      else {
        try {
          if (info.pattern.matches("[0-9a-fA-F:./]*")) {
            startStr = info.pattern;
            String[] temp2 = IpAddressUtil.SplitIpAndCidr(info.pattern);
            if (temp2.length > 1) {
              try {
                startStr = temp2[0];
                temp = Integer.parseInt(temp2[1]);
              } catch (Exception e) {
                throw new IllegalArgumentException("ip/mask invalid");
              }
              // The mask is required here: validation and storage sit inside the branch that found
              // a /MASK.
              if (null != IpAddressUtil.ToInteger(startStr)) {
                if (startStr.contains(":")) {
                  if (!attributes.ipAttr.v6) {
                    return "Invalid Starting IPv4 Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                  }
                }
                else if (!attributes.ipAttr.v4 ) {
                  return "Invalid Starting IPv6 Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
                info.ipPrefix.start = startStr;
                info.ipPrefix.mask = temp;
                info.ipPrefix.repeats = 0;
                info.ipPrefix.increment = 1;
              }
              else {
                throw new IllegalArgumentException("ip/mask invalid");
              }
            }
            else {
              throw new IllegalArgumentException("ip/mask invalid: mask missing");
            }
          }
          else {
            throw new IllegalArgumentException("Invalid IP Address");
          }
        }
        catch (RuntimeException exc) {
          return "Invalid starting ip address, must be #(P[STARTING_IP]>, e.g. #(P192.168.0.1/16)";
        }
      }
    }
    catch (Exception ex) {
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid format, must be #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1/16)";
    }
    return null;
  }

  /**
   * Checks a value that holds no filler. Non-incrementing values must be allowed, and formatted
   * strings are then accepted as they are. A plain value must be an int within the widest range
   * that the enabled integer and random incrementers allow, or, if IP addresses are allowed, a
   * valid address of a permitted version.
   */
  public static final String ValidateFixedValue(AutoIncrementAttr attributes, AutoIncrementInfo info) {
	if (!attributes.allowNone) {
      return "A valid incrementer #(...) must be specified, non-incrementing values not allowed";
    }
    if (!attributes.isFormattedString) {
      // The range starts as the full int range, narrows to integerAttr when integers are allowed,
      // then widens to cover randomAttr when random values are allowed. Example: integer 0..100
      // and random -5..50 give -5..100.
      long min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;
      if (attributes.allowInteger) {
        min = attributes.integerAttr.min;
        max = attributes.integerAttr.max;
      }
      if (attributes.allowRandom) {
        if (attributes.randomAttr.min < min) min = attributes.randomAttr.min;
        if (attributes.randomAttr.max > max) max = attributes.randomAttr.max;
      }
      int fixedValue;
	    try {
        // Integer.parseInt also rejects numbers outside the int range; those go down the
        // NumberFormatException path.
        if ((fixedValue = Integer.parseInt(info.raw)) < min || fixedValue > max) {
          return Strings.GTEandLTE("", (String.valueOf(min)), (String.valueOf(max)));
        }
      }
      catch (final NumberFormatException numEx) {
	      if (attributes.allowIpAddress) {
          String errMsg;
	    		// A null result from IpCheckWidget.Validate means the address is accepted; a
	    		// non-null result is returned as the error.
	    		if ((errMsg = IpCheckWidget.Validate(info.raw)) == null) {
              if (!attributes.ipAttr.v4 && IpCheckWidget.IsIPv4Address(info.raw)) {
                return "Invalid IP Address, V4 addresses not allowed";
              }
              // Anything that passed Validate and is not IPv4 counts as IPv6 for this check.
              if (!attributes.ipAttr.v6 && !IpCheckWidget.IsIPv4Address(info.raw)) {
                return "Invalid IP Address, V6 addresses not allowed";
              }
            return null;
          }
	    		return errMsg;
        }
        else {
          return Strings.GTEandLTE("", (String.valueOf(min)), (String.valueOf(max)));
        }
      }
    }
    return null;
  }
  
  /**
   * Parses fillData.raw again and fills values in place, one generated entry per slot, each
   * wrapped in the filler's prefix and suffix. The array length sets how many values are made.
   * Unlike ParseAndValidate, it does not consult the allow flags and writes only pattern, prefix
   * and suffix into fillData. Only fillInteger receives attributes, for its limits.
   */
  public static final String ValidateAndFill(AutoIncrementAttr attributes, AutoIncrementInfo fillData, String[] values) {
    String[] filler;
    if ((filler = FindFiller(fillData.raw)) != null) {
      fillData.pattern = filler[0];
      fillData.prefix = filler[1];
      fillData.suffix = filler[2];

      if (!attributes.isFormattedString && (fillData.prefix.length() > 0 || fillData.suffix.length() > 0)) {
         return "Invalid value, regular string pattern not allowed must be raw"; 
      }
      switch (filler[0].isEmpty() ? '\0' : filler[0].charAt(0))
      {
        case 'I': // ipaddress
        {
          // The type letter is cut off only in the argument; filler[0] keeps it and appears in
          // fill error messages.
          return fillIpAddress(filler[0].substring(1), filler, values);
    	  }

        case 'P': // IP Address Prefix/Subnet
        {
          return fillIpPrefix(filler[0].substring(1), filler, values);
        }

        case 'N': // integer
        {
          return fillInteger(filler[0].substring(1), filler, values, attributes.integerAttr);
    	  }

        case 'R': // random
        {
          return fillRandom(filler[0].substring(1), filler, values);
    	  }

        default:
        {
          if (attributes.supportsLegacySyntax) {
            // Legacy text is passed whole because it carries no type letter.
            return fillLegacy(filler[0], filler, values);
          }
        }
      }
      return "Invalid Auto-Increment Syntax";
    }
    return "No Auto-Incrementer found";
  }

  /**
   * Fills values for legacy inner text. It rebuilds the filler and classifies it through
   * ParseAndValidate, using a fresh AutoIncrementAttr that allows formatted strings, integers and
   * IP addresses. It then hands the inner text to the fill method for the detected type. For a
   * NONE result, every slot gets the same pattern text without prefix or suffix.
   */
  private static String fillLegacy(String legacy, String[] filler, String[] values) {
	  {
	  	final AutoIncrementAttr legacyAttr = new AutoIncrementAttr();
	  	legacyAttr.isFormattedString = true;
	  	legacyAttr.allowInteger = true;
	  	legacyAttr.allowIpAddress = true;
      AutoIncrementInfo legacyInfo = new AutoIncrementInfo();
	  	// The rebuilt raw text keeps the prefix and suffix, so the formatted-string check sees the
	  	// same shape as the caller's value.
	  	legacyInfo.raw = filler[1] + "#(" + legacy + ")" + filler[2];
	  	String errorStr;
	  	if ((errorStr = ParseAndValidate(legacyAttr, legacyInfo)) != null) {
	  		return errorStr;
	  	}
      if (legacyInfo.type == AutoIncrementInfo.Type.NONE) {
        Arrays.fill(values, legacyInfo.pattern);
        return null;
      }
      else if (legacyInfo.type == AutoIncrementInfo.Type.NUMBER) {
        // The integer limits come from the fresh attribute object, not from the caller's
        // attributes.
        return fillInteger(legacyInfo.pattern, filler, values, legacyAttr.integerAttr);
      }
      else if (legacyInfo.type == AutoIncrementInfo.Type.IP) {
        return fillIpAddress(legacyInfo.pattern, filler, values);
      }
      else if (legacyInfo.type == AutoIncrementInfo.Type.PREFIX) {
        return fillIpPrefix(legacyInfo.pattern, filler, values);
      }
	  	return "Unsupported Auto-Increment format";
	  }
  }
  
  /**
   * Splits str the way parseInteger does, generates values with GetIntValues and pads them with
   * FormatAndPad. Hex values (allowHex set and a 0x prefix) use radix 16 and wrap at 0 from below;
   * decimal values wrap within attributes.min..max. Example: "5:3 1/2" with four slots and a max
   * of at least 7 gives 005, 005, 007, 007.
   */
  private static String fillInteger(String str, String[] filler, String[] values, AutoIncrementAttr.IntegerAttr attributes) {
    int isHex = attributes.allowHex && (str.startsWith("0x") || str.startsWith("0X")) ? 1 : 0;
    int radix = isHex != 0 ? 16 : 10;
    {
      Long startValue;
      Long min = isHex != 0 ? (Long)0L : attributes.min;
      int startInt = -1;
      String format = null;
      String startStr = str;
      if ((startInt = str.indexOf(':')) > 0) {
        if (str.indexOf('/') > 0) {
          format = "{1,number,integer} {2,number,integer}/{3,number,integer}";
        } 
        else {
          format = "{1,number,integer}";
        }
      } 
      else if (str.indexOf('/') > 0) {
        startInt = str.indexOf(' ');
        format = "{2,number,integer}/{3,number,integer}";
      }
      if (startInt > 0) {
        startStr = str.substring(0, startInt);
      }
      try {
        startValue = isHex != 0 ? Long.parseLong(startStr.substring(2), 16) : Long.parseLong(startStr);
      }
      catch (RuntimeException e) {
        return "Invalid start value in #(N[START]) filler, start value must be integer" +
               (attributes.allowHex ? " or hex if prefixed with 0x" : "");
      }
      try {
        if (format != null) {
        	// The slots are START, PADDING, REPEATS and INCREMENT, as in parseInteger, but held as
        	// long.
        	long[] tmp_values = {0, 1, 0, 1};
          MessageFormat mf = new MessageFormat(format);
          if (startInt > 0) {
            startStr = str.substring(startInt + 1);
          }
          Object[] tmp;
          if ((tmp = mf.parse(startStr)) != null) {
            tmp[0] = (Long)startValue;
          	for (int i = 0; i < tmp.length; i++) {
              if (tmp[i] instanceof Long) tmp_values[i] = ((Long)tmp[i]).longValue();
            }
			
			// A negative START is refused only on this path; the plain form passes it straight to
			// GetIntValues.
			if (tmp_values[0] < 0) {
              return "Invalid Value";
            }
            else if (format != "{2,number,integer}/{3,number,integer}" &&
                (tmp_values[1] < 1 || tmp_values[1] > attributes.maxPad)) {
              return "Invalid Padding #(N[START]:[PADDING]...), must be 1-" + attributes.maxPad;
            }
            else if (format != "{1,number,integer}" &&
                (tmp_values[2] < 0 || tmp_values[2] > attributes.maxRepeats)) {
              return "Invalid number of Repeats #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>), must be 0-" + attributes.maxRepeats;
            }
            else if (format != "{1,number,integer}" &&
                (tmp_values[3] < attributes.minIncrement || tmp_values[3] > attributes.maxIncrement)) {
              return "Invalid Increment #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>), must be " + attributes.minIncrement + " to " + attributes.maxIncrement;
            }
            // An empty values array still gets the syntax checks, but nothing is generated.
            if (values.length > 0) {
              try {
                // REPEATS and INCREMENT are narrowed to int only after the range checks above.
                GetIntValues(radix, tmp_values[0], (int)tmp_values[2], (int)tmp_values[3], min, attributes.max, values);
                FormatAndPad(filler, values, (int)tmp_values[1]);
              }
              catch (Exception ex) {
                ex.printStackTrace();
                return "Error filling values for " + filler[0] + " : " + ex.getMessage();
              }
            }
          }
          else {
            return null;
          }
        }
        else {
          try {
            // The plain START form steps by 1 with no repeats and no padding, wrapping within
            // min..max.
            GetIntValues(radix, startValue, 0, 1, min, attributes.max, values);
            FormatAndPad(filler, values, 1);
          }
          catch (RuntimeException e) {
            return "Invalid start value in #(N[START]) filler, start value must be integer" +
                   (attributes.allowHex ? " or hex if prefixed with 0x" : "");
          }
        }
      } 
      catch (Exception ex) {
        System.out.println((Object)ex);
        ex.printStackTrace();
        return "Invalid format, must be #(N C/I), e.g. #(364 1/2)";
      }
    }
	
    return null;
  }
  
  /**
   * Parses MIN/MAX[:PADDING] like parseRandom, but uses a fixed padding limit of 99 and no
   * randomAttr bounds. It then fills values with independent random integers from MIN to MAX and
   * pads them.
   */
  private static String fillRandom(String str, String[] filler, String[] values) {
    String format;
    if (str.indexOf(':') > 0) {
      format = "{0,number,integer}/{1,number,integer}:{2,number,integer}";
    }
    else {
      format = "{0,number,integer}/{1,number,integer}";
    }
    try {
      Object[] tmp;
      long[] tmp_values = {0, 1, 1 };
      MessageFormat mf = new MessageFormat(format);
      if ((tmp = mf.parse(str)) != null) {
        for (int i = 0; i < tmp.length; i++) {
          if (tmp[i] instanceof Long) tmp_values[i] = ((Long)tmp[i]).longValue();
        }
        if (tmp_values[0] > tmp_values[1]) {
          return "Invalid Min/Max #(N[MIN]/[MAX]<:[PADDING]>), Min must be < Max";
        }
        else if (format != "{0,number,integer}/{1,number,integer}:{2,number,integer}" &&
            (tmp_values[2] < 1 || tmp_values[2] > 99)) {
          return "Invalid Padding #(N[MIN]/[MAX]<:[PADDING]>), must be 1-99";
        }
        else if (values.length > 0) {
          try {
            GetRandomValues(tmp_values[0], tmp_values[1], values);
            FormatAndPad(filler, values, (int)tmp_values[2]);
          }
          catch (Exception ex) {
            ex.printStackTrace();
            return "Error filling values for " + filler[0] + " : " + ex.getMessage();
          }
        }
      }

    } catch (Exception ex) {
      System.out.println(ex);
      ex.printStackTrace();
      return "Invalid format, must be #(R[min]/[max]<:[pad]>), e.g. #(R100/500)";
    }
    return null;
  }
  
  /**
   * Parses START[/MASK] [REPEATS/INCREMENT] like parseIpAddress, without the version checks, and
   * fills values through GetIpValues. A padding of 1 leaves each non-empty address unchanged apart
   * from the added prefix and suffix.
   */
  private static String fillIpAddress(String str, String[] filler, String[] values) {
    String format = null;

    if (str.matches(".* [0-9]*[/]-?[0-9]*")) {
      format = "{0} {1,number,integer}/{2,number,integer}";
    }
    try {
      String startStr = null;
      int temp = 0;
      if (format != null ) {
        Object[] tmp;
        // Both slots preset to 1 here, while parseIpAddress presets repeats to 0. The preset
        // matters only if an argument does not come back as a Long.
        Long[] tmp_values = {(Long)1L, (Long)1L};
        MessageFormat mf = new MessageFormat(format);
        if ((tmp = mf.parse(str)) != null) {
          if (tmp[0] instanceof String) {
            startStr = (String)tmp[0];
          }
          for (int i = 1; i < tmp.length; i++) {
            if (tmp[i] instanceof Long) tmp_values[i-1] = (Long)tmp[i];
          }
          if (startStr == null) {
            return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          try {
            if (startStr.matches("[0-9a-fA-F:./]*")) {
              String[] temp1 = IpCheckWidget.SplitIpAndCidr(startStr);
              if (temp1.length > 1) {
                try {
                  startStr = temp1[0];
                  temp = Integer.parseInt(temp1[1]);
                } catch (Exception e) {
                  throw new IllegalArgumentException("ip/mask invalid");
                }
              }
              InetAddress.getByName(startStr);
            }
            else {
              throw new IllegalArgumentException("Invalid IP Address");
            }
          }
          catch (Exception e) {
            return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          if (format != "{1,number,integer}" &&
              (tmp_values[0] == null || tmp_values[0] < 0 || tmp_values[0] > 99)) {
            return "Invalid number of Repeats #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
          }
          else if (format != "{1,number,integer}" &&
              (tmp_values[1] == null || tmp_values[1] < (long)-99 || tmp_values[1] > 99)) {
            return "Invalid Increment #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
          }
          else if (values.length > 0) {
            try {
              GetIpValues(startStr, temp, tmp_values[0].intValue(), tmp_values[1].intValue(), values);
              FormatAndPad(filler, values, 1);
            }
            catch (Exception ex) {
              ex.printStackTrace();
              return "Error filling values for " + filler[0] + " : " + ex.getMessage();
            }
          }
        }

      }
      else {
        try {
          if (str.matches("[0-9a-fA-F:./]*")) {
            startStr = str;
            String[] temp1 = IpCheckWidget.SplitIpAndCidr(str);
            if (temp1.length > 1) {
              try {
                startStr = temp1[0];
                temp = Integer.parseInt(temp1[1]);
              } catch (Exception e) {
                throw new IllegalArgumentException("ip/mask invalid");
              }
            }
            InetAddress.getByName(startStr);
            // In the plain form, a mask outside GetIpValues' range raises an
            // IllegalArgumentException and so ends in the message below.
            GetIpValues(startStr, temp, 0, 1, values);
            FormatAndPad(filler, values, 1);
          }
          else {
            throw new IllegalArgumentException("Invalid IP Address");
          }
        }
        catch (RuntimeException exc) {
          return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
        }
      }

    }
    catch (Exception ex) {
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid format, must be #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1)";
    }
    return null;
  }
  
  /**
   * Fills values with whole-prefix steps through GetIpPrefixValues. Unlike fillIpAddress, both the
   * plain form and the REPEATS/INCREMENT form need a /MASK, whose length sets the step size.
   */
  private static String fillIpPrefix(String str, String[] filler, String[] values) {
    String format = null;

    if (str.matches(".* [0-9]*[/][0-9]*")) {
      format = "{0} {1,number,integer}/{2,number,integer}";
    }
    try {
      String startStr = null;
      int temp = 0;
      if (format != null ) {
        Object[] tmp;
        Long[] tmp_values = {(Long)1L, (Long)1L};
        MessageFormat mf = new MessageFormat(format);
        if ((tmp = mf.parse(str)) != null) {
          if (tmp[0] instanceof String) {
            startStr = (String)tmp[0];
          }
          for (int i = 1; i < tmp.length; i++) {
            if (tmp[i] instanceof Long) tmp_values[i-1] = (Long)tmp[i];
          }
          if (startStr == null) {
            return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          try {
            if (startStr.matches("[0-9a-fA-F:./]*")) {
              String[] temp1 = IpCheckWidget.SplitIpAndCidr(startStr);
              if (temp1.length > 1) {
                try {
                  startStr = temp1[0];
                  temp = Integer.parseInt(temp1[1]);
                } catch (Exception e) {
                  throw new IllegalArgumentException("ip/mask invalid");
                }
              }
              else {
                throw new IllegalArgumentException("mask required");
              }
              InetAddress.getByName(startStr);
            }
            else {
              throw new IllegalArgumentException("Invalid IP Address");
            }
          }
          catch (Exception e) {
            return "Invalid Starting IP Address #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
          }
          if (format != "{1,number,integer}" &&
              (tmp_values[0] == null || tmp_values[0] < 0 || tmp_values[0] > 99)) {
            return "Invalid number of Repeats #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
          }
          else if (format != "{1,number,integer}" &&
              (tmp_values[1] == null || tmp_values[1] < (long)-99 || tmp_values[1] > 99)) {
            return "Invalid Increment #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
          }
          else if (values.length > 0) {
            try {
              GetIpPrefixValues(startStr, temp, tmp_values[0].intValue(), tmp_values[1].intValue(), values);
              FormatAndPad(filler, values, 1);
            }
            catch (Exception ex) {
              ex.printStackTrace();
              return "Error filling values for " + filler[0] + " : " + ex.getMessage();
            }
          }
        }

      }
      else {
        try {
          if (str.matches("[0-9a-fA-F:./]*")) {
            startStr = str;
            String[] temp1 = IpCheckWidget.SplitIpAndCidr(str);
            if (temp1.length > 1) {
              try {
                startStr = temp1[0];
                temp = Integer.parseInt(temp1[1]);
              } catch (Exception e) {
                throw new IllegalArgumentException("ip/mask invalid");
              }
            }
            else {
              // As in parseIpPrefix, the plain P form requires a "/mask".
              throw new IllegalArgumentException("ip/mask invalid: mask missing");
            }
            InetAddress.getByName(startStr);
            GetIpPrefixValues(startStr, temp, 0, 1, values);
            FormatAndPad(filler, values, 1);
          }
          else {
            throw new IllegalArgumentException("Invalid IP Address");
          }
        }
        catch (RuntimeException exc) {
          return "Invalid starting ip address, must be #(P[STARTING_IP]>, e.g. #(P192.168.0.1/16)";
        }
      }

    }
    catch (Exception ex) {
      System.out.println((Object)ex);
      ex.printStackTrace();
      return "Invalid format, must be #(P[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1)";
    }
    return null;
  }

  /**
   * Builds N filler text from settings and leaves out parts at their defaults: padding appears
   * only above 1, and the REPEATS/INCREMENT pair only when repeats is above 0 or increment is not
   * 1. Example: ("12", 2, -2, 2) gives "#(N12:2 2/-2)" and ("5", 0, 1, 1) gives "#(N5)". Both
   * split the same way again in parseInteger.
   */
  public static final String FormatInteger(final String start, int repeats, int increment, int padding) {
    StringBuilder sb = new StringBuilder();
    sb.append("#(N");
    sb.append(start);
    if (padding > 1) {
      sb.append(":");
      sb.append(padding);
    }
    if (repeats > 0 || increment != 1) {
	  sb.append(" ");
	  sb.append(repeats);
	  sb.append("/");
	  sb.append(increment);
    }
    sb.append(")");
    return sb.toString();
  }
 
  /**
   * Builds R filler text; e.g. (100, 500, 4) gives "#(R100/500:4)", and a padding of 1 or less is
   * left out.
   */
  public static final String FormatRandom(final long min, final long max, int padding) {
    StringBuilder sb = new StringBuilder();
    sb.append("#(R");
    sb.append(min);
    sb.append("/");
    sb.append(max);
    if (padding > 1) {
      sb.append(":");
      sb.append(padding);
    }
    sb.append(")");
    return sb.toString();
  }
 
  public static final String FormatIpAddress(final String start, int repeats, int increment) {
    StringBuilder sb = new StringBuilder();
    sb.append("#(I");
    sb.append(start);
    if (repeats > 0 || increment != 1) {
	  sb.append(" ");
      sb.append(repeats);
      sb.append("/");
      sb.append(increment);
    }
    sb.append(")");
    return sb.toString();
  }
   
  public static final String FormatIpAddressPrefix(final String start, int repeats, int increment) {
    StringBuilder sb = new StringBuilder();
    sb.append("#(P");
    sb.append(start);
    if (repeats > 0 || increment != 1) {
  	  sb.append(" ");
      sb.append(repeats);
      sb.append("/");
      sb.append(increment);
    }
    sb.append(")");
    return sb.toString();
  }


  /**
   * Writes numbers.length values starting at start. Each value is used repeat + 1 times before
   * increment is added, and a value that leaves min..max wraps around to the other end. Hex output
   * is uppercase without a 0x prefix. Example: start 5, repeat 1, increment 2 gives 5, 5, 7, 7, 9.
   */
  public static final void GetIntValues(int radix, long start, int repeat, int increment, long min, long max, String[] numbers) {
    // A zero increment would never change the value, so every slot gets start directly.
    if (increment == 0) {
      for (int i = 0; i < numbers.length; i++) {
        if (radix == 16) {
          numbers[i] = Long.toHexString(start).toUpperCase();
        }
        else {
          numbers[i] = String.valueOf(start);
        }
      }
      return;
    }
    int r = 0, i;
    long iteration = start;
    for (i = 0; i < numbers.length; i++) {
	  if (radix == 16) {
        numbers[i] = Long.toHexString(iteration).toUpperCase();
      }
      else {
        numbers[i] = String.valueOf(iteration);
      }
      // r counts the uses of the current value; once r exceeds repeat, the value advances.
      if (++r > repeat) {
        r = 0;
        iteration += (long)increment;
        // This wraps modulo the range size max - min + 1. Example with min 0 and max 10: 9 plus 3
        // is 12, which becomes 1; 1 minus 3 is -2, which becomes 9. Only one correction is made
        // per step.
        if (iteration > max) { // iteration = min + (iteration - max) - 1
          iteration = min - (max - iteration) -1L;
        } 
        else if (iteration < min) { // iteration = max - (min - iteration) + 1
          iteration = max - (min - iteration) + 1L;
        }
      }
    }
    return;
  }

  /**
   * Fills every slot with a random integer from min to max inclusive; min must be below max.
   * Math.rint rounds the scaled value, so each end gets half the chance of an inner value.
   * Example: min 100 and max 500 scale Math.random() by 400 and yield 100..500.
   */
  public static final void GetRandomValues(long min, long max, String[] numbers) {
    if (min >= max) throw new IllegalArgumentException("min_value >= max_value");
    int i; 
    long range = max - min;
    for ( i = 0; i < numbers.length; i++) {
      numbers[i] = String.valueOf((int)(min + Math.rint(Math.random() * range)));
    }
  }


  /**
   * Writes values.length address strings starting at ip_str. Each address is used repeat + 1 times
   * before increment is added to it as a number. For IPv4 with a mask of 1 to 30, a step that
   * lands on the subnet's all-zeros or all-ones host part is moved forward to the next usable
   * address.
   */
  public static final void GetIpValues(final String ip_str, int mask, int repeat, int increment, String[] values) {
    int r, i;
    int[] tmp = new int[8]; // room for the 8 16bit entries of an ipv6 address
    // ConvertIP must accept the address; the eight-slot array serves only as its output buffer
    // here.
    if (!IpCheckWidget.ConvertIP(ip_str, tmp)) {
      throw new IllegalArgumentException("ip invalid");
    }
    if (repeat < 0 || repeat > 99) throw new IllegalArgumentException("repeats < 0 || repeats > 99");
    boolean v4 = true, hasdot = false;
    BigInteger bi;
    if (IpCheckWidget.IsIPv4Address(ip_str)) {
      bi = IpCheckWidget.V4ToInteger(ip_str);
      // IPv4 masks are limited to 0..30, which leaves at least two host bits for the skip logic
      // below.
      if (mask < 0 || mask > 30) throw new IllegalArgumentException("ip/mask invalid, must be 0 - 30");
    }
    else {
      bi = IpCheckWidget.V6ToInteger(ip_str);
      hasdot = ip_str.contains(".");
      v4 = false;
      if (mask < 0 || mask > 128) throw new IllegalArgumentException("ip/mask invalid, must be 0 - 128");
    }

    // Builds an int with the top mask bits set; Integer.MIN_VALUE >> r sets the top r + 1 bits by
    // sign extension. Example: mask 24 gives 0xFFFFFF00, so hostMask is 0xFF. Only 32 bits are
    // built, and only the IPv4 skip logic reads the result.
    for (i = r = 0; r < mask && r < 32; ++r) {
      i |= Integer.MIN_VALUE >> r;
    }

    int hostMask = ~i; // host part mask, apply after adding step

    // For masks 1..31, hostMask is positive, so widening to long keeps just the host bits, e.g.
    // 255 for /24.
    BigInteger hh = BigInteger.valueOf((long)hostMask);
	  
    BigInteger incr = BigInteger.valueOf((long)increment);
    r = 0;
    for (i = 0; i < values.length; i++) {
      values[i] = IpAddressUtil.ToString(bi, v4, hasdot);

      // if there are two or more continuous all-zero groups, replace the first run with double colons
      if (values[i].contains(":0:")) {
        int x;
        if ((x = values[i].indexOf(":0:")) > 0) {
          // The run must cover at least two zero groups, so "1:0:2" is left alone. In
          // "2001:0:0:0:0:0:0:1" the run ":0:0:0:0:0:0:" becomes "::", giving "2001::1".
          values[i] = values[i].replaceFirst("(^|:)(0+(:|$)){2,8}", "::");
        }
      }
      if (++r > repeat) {
        r = 0;
        bi = bi.add(incr);
        if (v4) {
          // skip the broadcast and network addresses of the subnet
          if (mask > 0 && mask < 32 && hostMask > 0) {
            BigInteger h = bi.and(hh);
            if (h.equals(hh)) {
              bi = bi.add(TWO);
            } 
            else if (0 == h.intValue()) {
              bi = bi.add(ONE);
            }
          } 
        }
      }
    }
  }


  public static final void GetIpPrefixValues(final String ip_str, int mask, int repeat, int increment, String[] values) {
    int r;
    int[] tmp = new int[8]; // room for the 8 16bit entries of an ipv6 address
    if (!IpCheckWidget.ConvertIP(ip_str, tmp)) {
      throw new IllegalArgumentException("ip invalid");
    }
    if (repeat < 0 || repeat > 99) throw new IllegalArgumentException("repeats < 0 || repeats > 99");
    boolean v4 = true, hasdot = false;
	int cidr, i;
    BigInteger bi;
    if (IpCheckWidget.IsIPv4Address(ip_str)) {
      // cidr is the number of host bits: 32 minus the mask for IPv4, or 128 minus it for IPv6.
      cidr = 32 - mask;
      bi = IpCheckWidget.V4ToInteger(ip_str);
      if (mask < 0 || mask > 32) throw new IllegalArgumentException("ip/mask invalid, must be 0 - 32");
    }
    else {
      cidr = 128 - mask;
      bi = IpCheckWidget.V6ToInteger(ip_str);
      hasdot = ip_str.contains(".");
      v4 = false;
      if (mask < 0 || mask > 128) throw new IllegalArgumentException("ip/mask invalid, must be 0 - 128");
    }

    for (i = r = 0; r < mask && r < 32; ++r) {
      i |= Integer.MIN_VALUE >> r;
    }

    i = ~i; // host part mask

    BigInteger hh = BigInteger.valueOf((long)i);
	  
    // step by whole prefixes: shift the increment above the host bits
    BigInteger incr = BigInteger.valueOf((long)increment).shiftLeft(cidr);
    r = 0;
    for (i = 0; i < values.length; i++) {
      values[i] = IpAddressUtil.ToString(bi, v4, hasdot);

      // if there are two or more continuous all-zero groups, replace the first run with double colons
      if (values[i].contains(":0:")) {
        int x;
        if ((x = values[i].indexOf(":0:")) > 0) {
          values[i] = values[i].replaceFirst("(^|:)(0+(:|$)){2,8}", "::");
        }
      }
      // Unlike GetIpValues, steps are added with no network or broadcast skipping.
      if (++r > repeat) {
        r = 0;
        bi = bi.add(incr);
      }
    }
  }
	
  /**
   * Left-pads each value with zeros to a width of pad characters, counting a leading '-' in that
   * width, then wraps it in filler[1] and filler[2]. Examples with pad 3: "5" becomes "005", "-5"
   * becomes "-05", and "-123" is left as is. pad minus a value's length may not exceed the 50
   * zeros in ZERO_STRING.
   */
  public static final void FormatAndPad(String[] filler, String[] values, int pad) {
    if (filler.length != 3) {
      throw new IllegalArgumentException("filler.length != 3");
    }
    if (pad <= 0) {
      throw new IllegalArgumentException("pad < 0");
    }
    for (int i = 0; i < values.length; i++) {
      if (values[i].startsWith("-")) {
        if (values[i].length() - 1 < pad) {
          // The zeros go between the sign and the digits. Their count is pad minus the full length
          // including the sign, so "-5" with pad 4 gets two zeros.
          values[i] = "-" + ZERO_STRING.substring(0, pad - values[i].length()) + values[i].substring(1);
        }
      }
      else {
        if (values[i].length() < pad) {
          values[i] = ZERO_STRING.substring(0, pad - values[i].length()) + values[i];
        }
      }
      // Each slot is replaced in place, so values ends up holding the finished strings.
      values[i] = filler[1] + values[i] + filler[2];
    }
  }
}
