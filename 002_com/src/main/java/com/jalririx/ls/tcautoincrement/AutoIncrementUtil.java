/*
 * Parses, validates and expands auto-increment fillers: a '#(' ... ')' segment inside a value,
 * where the first letter of the segment picks incremented integers (N), random integers (R) or IP
 * addresses (I). FindFiller splits a raw string into inner text, prefix and suffix.
 * ParseAndValidate uses that split to check the filler against an AutoIncrementAttr and to record
 * the parsed settings in an AutoIncrementInfo. ValidateAndFill takes the same split and writes
 * generated values into an array supplied by the caller, one per slot. The Get*Values methods
 * produce bare values, and FormatAndPad must run after them to zero-pad each value and wrap it in
 * the prefix and suffix. Errors come back as message strings, with null meaning success.
 */
package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.product.coast.testcase.NVPair;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Arrays;

public class AutoIncrementUtil
{
    /**
     * Each entry pairs a label with the letter that follows '#(' for that kind of filler; the
     * no-increment entry has an empty letter.
     */
    public static final NVPair TYPE_NONE = new NVPair("None (Don't Increment)", "");
    public static final NVPair TYPE_RANDOM = new NVPair("Random Integers", "R");
    public static final NVPair TYPE_INTEGER = new NVPair("Incremented Integers", "N");
    public static final NVPair TYPE_IP = new NVPair("IP Addresses", "I");
    
    /** {2,number,integer}/{3,number,integer}  */
    static final String INT_1 = "{2,number,integer}/{3,number,integer}";
    /**
     * In the integer patterns, MessageFormat slot 1 is the padding, slot 2 the repeats and slot 3
     * the increment. Slot 0 is left for the start, which is parsed separately and placed into the
     * parse result afterward. The _STR strings spell out the same syntax for people: square
     * brackets name fields and angle brackets mark optional parts.
     */
    static final String INT_1_STR = "#(N[START] <[REPEATS]/[INCREMENT]>)";
    /** {1,number,integer} */
    static final String INT_2 = "{1,number,integer}";
    static final String INT_2_STR = "#(N[START]<:[PADDING]>)";
    /**  {1,number,integer} {2,number,integer}/{3,number,integer} */
    static final String INT_3 = "{1,number,integer} {2,number,integer}/{3,number,integer}";
    static final String INT_3_STR = "#(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>)";
    
    /** {0,number,integer}/{1,number,integer} */
    static final String RANDOM_1 = "{0,number,integer}/{1,number,integer}";
    /** {0,number,integer}/{1,number,integer}:{2,number,integer} */
    static final String RANDOM_2 = "{0,number,integer}/{1,number,integer}:{2,number,integer}";
    
    /** {0} {1,number,integer}/{2,number,integer} */
    static final String IP = "{0} {1,number,integer}/{2,number,integer}";
    
    /**
     * Fifty zeros. FormatAndPad takes its leading zeros from a prefix of this string, so a value
     * can gain at most 50 of them.
     */
    private static final String PAD;
    static {
        char[] c = new char[50];
        Arrays.fill(c, '0');
        PAD = String.valueOf(c);
    }
    /**
     * Characters that an address with an optional '/prefix' may contain: hex digits, colons, dots
     * and the slash.
     */
    private static final String IP_CIDR_REGEX = "[0-9a-fA-F:./]*";
    /**
     * Step sizes that GetIpValues adds to move past a subnet's broadcast or network address.
     */
    private static final BigInteger ONE = BigInteger.valueOf(1L);
    private static final BigInteger TWO = BigInteger.valueOf(2L);
    /**
     * Masks that select each 16-bit group of a 128-bit IPv6 value, numbered from the least
     * significant group (WORD0) upward. V6_MASKS lists them from the most significant group down.
     */
    public static final BigInteger V6_WORD7 = new BigInteger("FFFF0000000000000000000000000000", 16);
    public static final BigInteger V6_WORD6 = new BigInteger("FFFF000000000000000000000000", 16);
    public static final BigInteger V6_WORD5 = new BigInteger("FFFF00000000000000000000", 16);
    public static final BigInteger V6_WORD4 = new BigInteger("FFFF0000000000000000", 16);
    public static final BigInteger V6_WORD3 = new BigInteger("FFFF000000000000", 16);
    public static final BigInteger V6_WORD2 = new BigInteger("FFFF00000000", 16);
    public static final BigInteger V6_WORD1 = new BigInteger("FFFF0000", 16);
    public static final BigInteger V6_WORD0 = new BigInteger("FFFF", 16);
    public static final BigInteger[] V6_MASKS = new BigInteger[] { V6_WORD7, V6_WORD6, V6_WORD5, V6_WORD4, V6_WORD3, V6_WORD2, V6_WORD1, V6_WORD0 };
    /**
     * All 128 bits set, the largest IPv6 value.
     */
    public static final BigInteger V6_ALL_SET = new BigInteger("0FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);
    /**
     * IPv4 counterparts: one mask per 8-bit byte, with V4_MASKS ordered from the high byte down
     * and V4_ALL_SET having all 32 bits set.
     */
    public static final BigInteger V4_BYTE3 = new BigInteger("FF000000", 16);
    public static final BigInteger V4_BYTE2 = new BigInteger("FF0000", 16);
    public static final BigInteger V4_BYTE1 = new BigInteger("FF00", 16);
    public static final BigInteger V4_BYTE0 = new BigInteger("FF", 16);
    public static final BigInteger[] V4_MASKS = new BigInteger[] { V4_BYTE3, V4_BYTE2, V4_BYTE1, V4_BYTE0 };
    public static final BigInteger V4_ALL_SET = new BigInteger("0FFFFFFFF", 16);

    /**
     * Returns {inner text, prefix, suffix} for the first unescaped '#(', or null if there is none.
     * For 'host-#(N1:3)a' the result is {'N1:3', 'host-', 'a'}. Any backslashes before the '#('
     * stay in the prefix.
     */
    static public final String [] FindFiller(String s) {
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            // The i + 3 bound needs at least two more characters after '#(' somewhere in the
            // string, so a string that is only '#()' has no filler.
            if ((i + 3 < len) && s.charAt(i) == '#' && s.charAt(i + 1) == '(') {
                int count = 0;
                for (int m = i - 1; m > 0 && s.charAt(m) == '\\'; --m) {
                    ++count;
                }
                // An odd run of backslashes means the last backslash escapes the '#'. An even run
                // is made of escaped backslash pairs, so the filler still counts.
                if (count % 2 == 1) {
                    continue;
                }
                String[] sp = new String[3];
                int j = s.indexOf(')', i);
                // Without a closing parenthesis, the last character is treated as the closer. The
                // inner text then stops one character before the end and the suffix is empty.
                if (j < 0) {
                    j = s.length() - 1;
                }
                sp[0] = s.substring(i + 2, j);
                sp[1] = s.substring(0, i);
                sp[2] = s.substring(j + 1, s.length());
                return sp;
            }
        }
        return      null;
    }
    /**
     * Fills info from info.raw and returns null when the value is valid, otherwise an error
     * message. With a filler, the prefix and suffix are recorded and the type letter is stripped
     * before the type-specific parser sees the rest; for example, '#(N5:3)' hands '5:3' to
     * ParseAndValidateInteger. Without a filler, the whole raw text becomes a fixed value of type
     * NONE and is checked by ValidateFixedValue.
     */
    static public final String ParseAndValidate(AutoIncrementAttr attr, AutoIncrementInfo info) {
        String[] sp = FindFiller(info.raw);
        if (sp != null) {
            info.value = sp[0];
            info.prefix = sp[1];
            info.suffix = sp[2];
            // A non-formatted attribute must consist of the filler alone, so any text around the
            // filler is refused.
            if (!attr.isFormattedString && (info.prefix.length() > 0 || info.suffix.length() > 0)) {
                return "Invalid value, regular string pattern not allowed must be raw";
            }
            // An empty inner text has no type letter and falls to the default branch.
            switch(sp[0].isEmpty() ? '\0' : sp[0].charAt(0)) {
                case 'I':
                    info.value = info.value.substring(1);
                    return ParseAndValidateIpAddress(attr, info);
                case 'N':
                    info.value = info.value.substring(1);
                    return ParseAndValidateInteger(attr, info);
                case 'R':
                    info.value = info.value.substring(1);
                    return ParseAndValidateRandom(attr, info);
                // Inner text without a type letter is read with the older syntax only when the
                // attribute allows it.
                default:
                    if (attr.supportsLegacySyntax) {
                        return ParseAndValidateOldIncrementer(attr, info);
                    }
                    return "Invalid Auto-Increment Syntax";
            }
        } else {
            info.type = AutoIncrementInfo.Type.NONE;
            info.value = info.raw;
            info.setStart(info.raw);
            return ValidateFixedValue(attr, info);
        }
    }
    static final String ParseAndValidateOldIncrementer(AutoIncrementAttr attr, AutoIncrementInfo info) {
        if (info.value.contains(".") || info.value.contains(":")) {
            if (!(attr.allowIpAddress)) {
                return "IP Address is not allowed, and also using deprecated format, new format #(I[IP_ADDRESS])";
            }
            // The parse failures and UnknownHostException are rethrown as
            // IllegalArgumentException, so the one RuntimeException handler below turns every
            // address failure into a single message.
            try {
                String ip_mask = null;
                if (info.value.matches("[0-9a-fA-F:./]*")) {
                    int cidr = 0;
                    ip_mask = info.value;
                    String[] arr = IpAddressUtil.SplitIpAndCidr(info.value);
                    if (arr.length > 1) {
                        try {
                            ip_mask = arr[0];
                            cidr = Integer.parseInt(arr[1]);
                        } catch (Exception e1) {
                            throw new IllegalArgumentException("ip/mask invalid");
                        }
                    }
                    try {
                        InetAddress.getByName(ip_mask);
                        info.ipInfo.cidr = cidr;
                        info.ipInfo.start = ip_mask;
                        info.ipInfo.duplicate = 0;
                        info.ipInfo.increment = 1;
                        info.type = AutoIncrementInfo.Type.IP;
                        return null;
                    } catch (UnknownHostException e) {
                        throw new IllegalArgumentException("Invalid IP Address: " + ip_mask);
                    }
                } else {
                    throw new IllegalArgumentException("Invalid IP Address");
                }
            } catch (RuntimeException re) {
                return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
            }
        } else {
            if (!(attr.allowInteger)) {
                return "Integer incrementer is not allowed";
            }
            info.type = AutoIncrementInfo.Type.NUMBER;
            try {
                // parseInt accepts no repeats/increment part, so a value such as '7 1/2' fails
                // here.
                info.integerInfo.start = Integer.parseInt(info.value);
            } catch (RuntimeException re) {
                return "Invalid start value in #(N[START]) filler, start value must be integer";
            }
            info.integerInfo.duplicates = 0;
            info.integerInfo.increment = 1;
            info.integerInfo.padding = 1;
        }
        return null;
    }
    /**
     * Parses 'START[:PADDING][ REPEATS/INCREMENT]' into info.integerInfo. The start is parsed on
     * its own so that it can be hex, and the rest goes through the MessageFormat pattern that the
     * separators select. For example, '12:2 2/-2' has a colon at index 2 and a slash, which
     * selects INT_3. The start is 12, and '2 2/-2' parses to padding 2, repeats 2 and increment
     * -2.
     */
    static final String ParseAndValidateInteger(AutoIncrementAttr attr, AutoIncrementInfo info) {
        if (!(attr.allowInteger)) {
            return "Integer incrementer is not allowed";
        }
        info.type = AutoIncrementInfo.Type.NUMBER;
        // Hex is recognised only when allowed. The '0x' is dropped before parsing in base 16, so
        // '0x1F' gives 31.
        info.integerInfo.hex = attr.integerAttr.allowHex && (info.value.startsWith("0x") || info.value.startsWith("0X"));
        int idx = -1;
        String pattern = null;
        String num0 = info.value;
        // A colon together with a slash selects INT_3, a colon alone selects INT_2, and a slash
        // alone selects INT_1, where the start ends at the first space. idx then marks where the
        // start text ends.
        if ((idx = info.value.indexOf(':')) > 0) {
            if (info.value.indexOf('/') > 0) {
                pattern = INT_3;
            } else {
                pattern = INT_2;
            }
        } else if (info.value.indexOf('/') > 0) {
            idx = info.value.indexOf(' ');
            pattern = INT_1;
        }
        // When no separator was found, idx is not positive and the whole value is parsed as the
        // start.
        if (idx > 0) {
            num0 = info.value.substring(0, idx);
        }
        try {
            if (info.integerInfo.hex) {
                info.integerInfo.start = Long.parseLong(num0.substring(2), 16);
            } else {
                info.integerInfo.start = Long.parseLong(num0);
            }
            // The start is range-checked before the optional parts are parsed, so a bad start is
            // reported first.
            if (info.integerInfo.start < attr.integerAttr.min || info.integerInfo.start > attr.integerAttr.max) {
                return Strings.GTEandLTE("Starting Value", String.valueOf(attr.integerAttr.min), String.valueOf(attr.integerAttr.max));
            }
        } catch (RuntimeException re) {
            return "Invalid start value in #(N[START]) filler, start value must be integer"
                    + (attr.integerAttr.allowHex ? " or hex if prefixed with 0x" : "");
        }
        try {
            if (pattern != null) {
                // Defaults in slot order are start 0, padding 1, repeats 0 and increment 1. A slot
                // that the pattern lacks keeps its default.
                int[] values = new int[] { 0, 1, 0, 1 };
                MessageFormat fmt = new MessageFormat(pattern);
                if (idx > 0) {
                    num0 = info.value.substring(idx + 1);
                }
                // peg has one entry per slot up to the pattern's highest index, with null in any
                // slot the pattern does not name. Slot 0 is then set to the start that was already
                // parsed.
                Object[] peg = fmt.parse(num0);
                peg[0] = info.integerInfo.start;
                for (int i = 0; i < peg.length; ++i) {
                    if (peg[i] instanceof Long) {
                        values[i] = ((Long)(peg[i])).intValue();
                    }
                }

                // pattern always holds one of the constants, so comparing references tells the
                // forms apart. INT_1 carries no padding to check, and INT_2 carries no repeats or
                // increment.
                if ((pattern != INT_1) && (values[1] < 1 || values[1] > attr.integerAttr.maxPad)) {
                    return Strings.GTEandLTE("Invalid Padding #(N[START]:[PADDING]...)", "1", String.valueOf(attr.integerAttr.maxPad));
                }
                if ((pattern != INT_2) && (values[2] < 0 || values[2] > attr.integerAttr.maxRepeats)) {
                    return Strings.GTEandLTE("Invalid number of Repeats #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>)", "0", String.valueOf(attr.integerAttr.maxRepeats));
                }
                if ((pattern != INT_2) && (values[3] < attr.integerAttr.minIncrement || values[3] > attr.integerAttr.maxIncrement)) {
                    return Strings.GTEandLTE("Invalid Increment #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>)", String.valueOf(attr.integerAttr.minIncrement), String.valueOf(attr.integerAttr.maxIncrement));
                }
                info.integerInfo.start = values[0];
                info.integerInfo.duplicates = values[2];
                info.integerInfo.increment = values[3];
                info.integerInfo.padding = values[1];
            } else {
                // A bare start means each value appears once, steps by 1 and gets no padding.
                info.integerInfo.duplicates = 0;
                info.integerInfo.increment = 1;
                info.integerInfo.padding = 1;
            }
        } catch (Exception ex) {
            // A ParseException from MessageFormat, or any other failure in the optional part, ends
            // here with the usage message.
            System.out.println(ex);
            ex.printStackTrace();
            return "Invalid auto-increment format, must be #(N[S]:[P] [C]/[I]),\n e.g. #(N200), #(N2:2), #(364 1/2), #(N12:2 2/-2)";
        }
        return null;
    }
    
    /**
     * Parses 'MIN/MAX[:PADDING]' into info.randomInfo; for example, '100/500:4' gives min 100, max
     * 500 and padding 4. Min may equal max here, and the padding defaults to 1 when there is no
     * colon. Both bounds must fall within the attribute's random min and max, and the padding is
     * checked only when a colon selected RANDOM_2.
     */
    static final String ParseAndValidateRandom(AutoIncrementAttr attr, AutoIncrementInfo info) {
        if (!(attr.allowRandom)) {
            return "Random incrementer is not allowed";
        }
        info.type = AutoIncrementInfo.Type.RANDOM;
        String pattern = null;
        // A colon after the first character selects the padded pattern.
        if (info.value.indexOf(':') > 0) {
            pattern = RANDOM_2;
        } else {
            pattern = RANDOM_1;
        }
        try {
            int[] values = new int[] { 0, 1, 1 };
            MessageFormat fmt = new MessageFormat(pattern);
            Object[] peg = fmt.parse(info.value);
            for (int i = 0; i < peg.length; ++i) {
                if (peg[i] instanceof Long) {
                    values[i] = ((Long)(peg[i])).intValue();
                }
            }
            if (values[0] > values[1]) {
                return "Invalid Min/Max #(N[MIN]/[MAX]<:[PADDING]>), Min must be < Max";
            }
            if ((pattern == RANDOM_2) && (values[2] < 1 || values[2] > attr.randomAttr.maxPad)) {
                return Strings.GTEandLTE("Invalid Padding #(N[MIN]/[MAX]<:[PADDING]>)", "1", String.valueOf(attr.randomAttr.maxPad));
            }
            if (values[0] < attr.randomAttr.min) {
                return Strings.GTE("Invalid Min #(N[MIN]/[MAX]<:[PADDING]>)", String.valueOf(attr.randomAttr.min));
            }
            if (values[1] > attr.randomAttr.max) {
                return Strings.LTE("Invalid Max #(N[MIN]/[MAX]<:[PADDING]>)", String.valueOf(attr.randomAttr.max));
            }
            info.randomInfo.min = values[0];
            info.randomInfo.max = values[1];
            info.randomInfo.padding = values[2];
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return "Invalid format, must be #(R[min]/[max]<:[pad]>), e.g. #(R100/500)";
        }
        return null;
    }

    static final String ParseAndValidateIpAddress(AutoIncrementAttr attr, AutoIncrementInfo info) {
        if (!(attr.allowIpAddress)) {
            return "IP Address incrementer is not allowed";
        }
        info.type = AutoIncrementInfo.Type.IP;
        String pattern = null;
        // The repeats/increment form is recognised by a space followed by digits, a slash and
        // digits. The increment may carry a leading minus sign.
        if (info.value.matches(".* [0-9]*[/]-?[0-9]*")) {
            pattern = IP;
        }
        try {
            String ip = null;
            int cidr = 0;
            if (pattern != null) {
                // values[0] receives the repeats and values[1] the increment, from MessageFormat
                // slots 1 and 2.
                Long[] values = new Long[] { 0L, 1L, 1L };
                MessageFormat fmt = new MessageFormat(pattern);
                Object[] peg = fmt.parse(info.value);
                // MessageFormat does not validate the address itself, so it is checked separately
                if (peg[0] instanceof String) {
                    ip = (String) peg[0];
                }
                for (int i = 1; i < peg.length; ++i) {
                    if (peg[i] instanceof Long) {
                        values[i - 1] = (Long) (peg[i]);
                    }
                }
                // ip stays null when MessageFormat produced no string for slot 0.
                if (ip == null) {
                    return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
                try {
                    if (ip.matches("[0-9a-fA-F:./]*")) {
                        // The family check looks only at whether a colon is present, and runs
                        // before the prefix is split off.
                        if (ip.contains(":")) {
                            if (!attr.ipAttr.v6) {
                                return "Invalid Starting IPv4 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                            }
                        } else {
                            if (!attr.ipAttr.v4) {
                                return "Invalid Starting IPv6 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                            }
                        }
                        String[] arr = IpAddressUtil.SplitIpAndCidr(ip);
                        if (arr.length > 1) {
                            try {
                                ip = arr[0];
                                cidr = Integer.parseInt(arr[1]);
                            } catch (Exception e1) {
                                throw new IllegalArgumentException("ip/mask invalid");
                            }
                        }
                        // getByName confirms that the text forms an address. Any failure in this
                        // block gives the same starting-address message.
                        InetAddress.getByName(ip);
                    } else {
                        throw new IllegalArgumentException("Invalid IP Address");
                    }
                } catch (Exception e) {
                    return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
                // The repeats must be 0-99 and the increment -99 to 99, the same bounds that
                // FillIpAddress applies.
                if ((pattern != INT_2) && (values[0] == null || values[0] < 0 || values[0] > 99)) {
                    return "Invalid number of Repeats #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
                }
                if ((pattern != INT_2) && (values[1] == null || values[1] < -99 || values[1] > 99)) {
                    return "Invalid Increment #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
                }
                info.ipInfo.start = ip;
                info.ipInfo.cidr = cidr;
                info.ipInfo.duplicate = values[0].intValue();
                info.ipInfo.increment = values[1].intValue();
            } else {
                // Without the repeats part, the whole value is the address with an optional
                // '/prefix', and it steps by 1 with no repeats.
                try {
                    if (info.value.matches("[0-9a-fA-F:./]*")) {
                        ip = info.value;
                        String[] arr = IpAddressUtil.SplitIpAndCidr(info.value);
                        if (arr.length > 1) {
                            try {
                                ip = arr[0];
                                cidr = Integer.parseInt(arr[1]);
                            } catch (Exception e1) {
                                throw new IllegalArgumentException("ip/mask invalid");
                            }
                        }
                        // On this path the address is accepted when IpAddressUtil.ToInteger
                        // returns a non-null value, instead of by getByName.
                        if (null == IpAddressUtil.ToInteger(ip)) {
                            throw new IllegalArgumentException("ip/mask invalid");
                        }
                        if (ip.contains(":")) {
                            if (!attr.ipAttr.v6) {
                                return "Invalid Starting IPv4 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                            }
                        } else {
                            if (!attr.ipAttr.v4) {
                                return "Invalid Starting IPv6 Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                            }
                        }
                        info.ipInfo.start = ip;
                        info.ipInfo.cidr = cidr;
                        info.ipInfo.duplicate = 0;
                        info.ipInfo.increment = 1;
                    } else {
                        throw new IllegalArgumentException("Invalid IP Address");
                    }
                } catch (RuntimeException re) {
                    return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return "Invalid format, must be #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1)";
        }
        return null;
    }
    
    /**
     * Checks a value that has no filler. Formatted-string attributes accept any fixed text.
     * Otherwise the text must be an int inside a range built from the enabled kinds, or an address
     * of an enabled family when IP addresses are allowed. The range starts as the full int range,
     * is replaced by the integer bounds when integers are allowed, and is widened by the random
     * bounds when random values are allowed. For example, integer bounds 0..100 with random bounds
     * -5..50 give -5..100.
     */
    static final public String ValidateFixedValue(AutoIncrementAttr attr, AutoIncrementInfo info) {
        if (attr.allowNone) {
            if (!attr.isFormattedString) {
                long min = Integer.MIN_VALUE;
                long max = Integer.MAX_VALUE;
                if (attr.allowInteger) {
                    min = attr.integerAttr.min;
                    max = attr.integerAttr.max;
                }
                if (attr.allowRandom) {
                    if (attr.randomAttr.min < min) {
                        min = attr.randomAttr.min;
                    }
                    if (attr.randomAttr.max > max) {
                        max = attr.randomAttr.max;
                    }
                }
                try {
                    int ii = Integer.parseInt(info.raw);
                    if (ii < min || ii > max) {
                        return Strings.GTEandLTE("", String.valueOf(min), String.valueOf(max));
                    }
                } catch (NumberFormatException nfe) {
                    // Non-numeric text goes to the IP check, or is reported against the numeric
                    // range when IP addresses are not allowed.
                    if (attr.allowIpAddress) {
                        String ipError = IpAddressUtil.Validate(info.raw);
                        if (ipError == null) {
                            // IsIPv4Address decides the family, so any valid address that is not
                            // IPv4 is treated as IPv6.
                            if (!attr.ipAttr.v4 && IpAddressUtil.IsIPv4Address(info.raw)) {
                                return "Invalid IP Address, V4 addresses not allowed";
                            }
                            if (!attr.ipAttr.v6 && !IpAddressUtil.IsIPv4Address(info.raw)) {
                                return "Invalid IP Address, V6 addresses not allowed";
                            }
                        } else {
                            return ipError;
                        }
                    } else {
                        return Strings.GTEandLTE("", String.valueOf(min), String.valueOf(max));
                    }
                }
            }
            return null;
        } else {
            return "A valid incrementer #(...) must be specified, non-incrementing values not allowed";
        }
    }
    /**
     * Splits info.raw the same way as ParseAndValidate, but writes one generated value into each
     * element of filler instead of recording settings. Each value is wrapped in the filler's
     * prefix and suffix. The caller sizes the array, since the number of values equals
     * filler.length. Returns null on success or an error message; here a string with no filler is
     * an error rather than a fixed value.
     */
    static public final String ValidateAndFill(AutoIncrementAttr attr, AutoIncrementInfo info, String[] filler) {
        String[] sp = FindFiller(info.raw);
        if (sp != null) {
            info.value = sp[0];
            info.prefix = sp[1];
            info.suffix = sp[2];
            if (!attr.isFormattedString && (info.prefix.length() > 0 || info.suffix.length() > 0)) {
                return "Invalid value, regular string pattern not allowed must be raw";
            }
            // The type letter is stripped before the fill method sees the text, while legacy text
            // is passed whole.
            switch(sp[0].isEmpty() ? '\0' : sp[0].charAt(0)) {
                case 'I':
                    return FillIpAddress(sp[0].substring(1), sp, filler);
                case 'N':
                    return FillInteger(sp[0].substring(1), sp, filler, attr.integerAttr);
                case 'R':
                    return FillRandom(sp[0].substring(1), sp, filler);
                default:
                    if (attr.supportsLegacySyntax) {
                        return FillOldIncrementer(sp[0], sp, filler);
                    }
                    return "Invalid Auto-Increment Syntax";
            }
        } else {
            return "No Auto-Incrementer found";
        }
    }
    /**
     * Parses the integer syntax the same way as ParseAndValidateInteger, then generates values
     * with GetIntValues and pads them with FormatAndPad. Values wrap within min..attr.max, where
     * min is 0 in hex mode and attr.min otherwise. Hex output is uppercase with no '0x', so '0xfe'
     * with increment 1 gives 'FE', 'FF', '100'.
     */
    static final String FillInteger(String value, String[] sp, String[] filler, AutoIncrementAttr.IntegerAttr attr) {
        int form = 10;
        Long min = null;
        boolean hex = attr.allowHex && (value.startsWith("0x") || value.startsWith("0X"));
        if (hex) {
            form = 16;
            min = 0L;
        } else {
            min = attr.min;
        }
        int idx = -1;
        String pattern = null;
        String num0 = value;
        if ((idx = value.indexOf(':')) > 0) {
            if (value.indexOf('/') > 0) {
                pattern = INT_3;
            } else {
                pattern = INT_2;
            }
        } else if (value.indexOf('/') > 0) {
            idx = value.indexOf(' ');
            pattern = INT_1;
        }
        if (idx > 0) {
            num0 = value.substring(0, idx);
        }
        Long num = null;
        try {
            if (hex) {
                num = Long.parseLong(num0.substring(2), 16);
            } else {
                num = Long.parseLong(num0);
            }
        } catch (RuntimeException re) {
            return "Invalid start value in #(N[START]) filler, start value must be integer"
                    + (attr.allowHex ? " or hex if prefixed with 0x" : "");
        }
        try {
            long start = 0;
            long duplicates = 0;
            long increment = 1;
            long padding = 1;
            if (pattern != null) {
                // Slots follow the integer patterns: start, padding, repeats and increment,
                // defaulting to 0, 1, 0 and 1.
                long[] value2 = new long[] { 0, 1, 0, 1 };
                MessageFormat fmt = new MessageFormat(pattern);
                if (idx > 0) {
                    num0 = value.substring(idx + 1);
                }
                Object[] peg = fmt.parse(num0);
                peg[0] = num;
                for (int i = 0; i < peg.length; ++i) {
                    if (peg[i] instanceof Long) {
                        value2[i] = (Long) (peg[i]);
                    }
                }

                start = value2[0];
                padding = value2[1];
                duplicates = value2[2];
                increment = value2[3];
                // A negative start is refused on this path.
                if (start < 0) {
                    return "Invalid Value";
                }
                if ((pattern != INT_1) && (padding < 1 || padding > attr.maxPad)) {
                    return "Invalid Padding #(N[START]:[PADDING]...), must be 1-" + attr.maxPad;
                }
                if ((pattern != INT_2) && (duplicates < 0 || duplicates > attr.maxRepeats)) {
                    return "Invalid number of Repeats #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>), must be 0-" + attr.maxRepeats;
                }
                if ((pattern != INT_2) && (increment < attr.minIncrement || increment > attr.maxIncrement)) {
                    return "Invalid Increment #(N[START]<:[PADDING]> <[REPEATS]/[INCREMENT]>), must be " + attr.minIncrement + " to " + attr.maxIncrement;
                }
                // With an empty filler array, only the syntax is checked.
                if (filler.length > 0) {
                    try {
                        // Exceptions from generating or padding are reported together with the
                        // inner text, instead of the usage message.
                        GetIntValues(form, start, (int) duplicates, (int) increment, min, attr.max, filler);
                        FormatAndPad(sp, filler, (int) padding);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return "Error filling values for " + sp[0] + " : " + ex.getMessage();
                    }
                }
            } else {
                // A bare start steps by 1 with no repeats or padding, and any failure here is
                // reported as a bad start value.
                try {
                    GetIntValues(form, num, 0, 1, min, attr.max, filler);
                    FormatAndPad(sp, filler, 1);
                } catch (RuntimeException re) {
                    return "Invalid start value in #(N[START]) filler, start value must be integer"
                            + (attr.allowHex ? " or hex if prefixed with 0x" : "");
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return "Invalid format, must be #(N C/I), e.g. #(364 1/2)";
        }
        return null;
    }
    /**
     * Parses 'MIN/MAX[:PADDING]' and fills each slot with an independent random value from
     * GetRandomValues, padded to the given width. The padding must be 1-99 here, a fixed bound
     * rather than the attribute's maxPad. Min equal to max passes the check below, but
     * GetRandomValues refuses it, and that comes back as a fill error.
     */
    static final String FillRandom(String value, String[] sp, String[] filler) {
        String pattern = null;
        if (value.indexOf(':') > 0) {
            pattern = RANDOM_2;
        } else {
            pattern = RANDOM_1;
        }
        try {
            long[] value2 = new long[] { 0, 1, 1 };
            MessageFormat fmt = new MessageFormat(pattern);
            Object[] peg = fmt.parse(value);
            for (int i = 0; i < peg.length; ++i) {
                if (peg[i] instanceof Long) {
                    value2[i] = (Long) (peg[i]);
                }
            }
            if (value2[0] > value2[1]) {
                return "Invalid Min/Max #(N[MIN]/[MAX]<:[PADDING]>), Min must be < Max";
            }
            if ((pattern == RANDOM_2) && (value2[2] < 1 || value2[2] > 99)) {
                return "Invalid Padding #(N[MIN]/[MAX]<:[PADDING]>), must be 1-99";
            }
            if (filler.length > 0) {
                try {
                    GetRandomValues(value2[0], value2[1], filler);
                    FormatAndPad(sp, filler, (int) value2[2]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "Error filling values for " + sp[0] + " : " + ex.getMessage();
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
     * Parses the address syntax the same way as ParseAndValidateIpAddress, but without the
     * IPv4/IPv6 permission checks. The slots are filled through GetIpValues with padding 1, so
     * addresses are only wrapped in the prefix and suffix. In the repeats form, fill errors are
     * reported with the inner text. In the bare form, every failure, including GetIpValues
     * rejecting the prefix length, gives the starting-address message.
     */
    static final String FillIpAddress(String value, String[] sp, String[] filler) {
        String pattern = null;
        if (value.matches(".* [0-9]*[/]-?[0-9]*")) {
            pattern = IP;
        }
        try {
            String ip = null;
            int cidr = 0;
            if (pattern != null) {
                // values[0] is the repeats and values[1] the increment, each defaulting to 1 when
                // MessageFormat leaves its slot empty.
                Long[] values = new Long[] { 1L, 1L };
                MessageFormat fmt = new MessageFormat(pattern);
                Object[] peg = fmt.parse(value);
                if (peg[0] instanceof String) {
                    ip = (String) peg[0];
                }
                for (int i = 1; i < peg.length; ++i) {
                    if (peg[i] instanceof Long) {
                        values[i - 1] = (Long) (peg[i]);
                    }
                }
                if (ip == null) {
                    return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
                try {
                    if (ip.matches("[0-9a-fA-F:./]*")) {
                        String[] arr = IpAddressUtil.SplitIpAndCidr(ip);
                        if (arr.length > 1) {
                            try {
                                ip = arr[0];
                                cidr = Integer.parseInt(arr[1]);
                            } catch (Exception e1) {
                                throw new IllegalArgumentException("ip/mask invalid");
                            }
                        }
                        InetAddress.getByName(ip);
                    } else {
                        throw new IllegalArgumentException("Invalid IP Address");
                    }
                } catch (Exception e) {
                    return "Invalid Starting IP Address #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>)";
                }
                if ((pattern != INT_2) && (values[0] == null || values[0] < 0 || values[0] > 99)) {
                    return "Invalid number of Repeats #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be 0-99";
                }
                if ((pattern != INT_2) && (values[1] == null || values[1] < -99 || values[1] > 99)) {
                    return "Invalid Increment #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>), must be -99 to 99";
                }
                if (filler.length > 0) {
                    try {
                        GetIpValues(ip, cidr, values[0].intValue(), values[1].intValue(), filler);
                        FormatAndPad(sp, filler, 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return "Error filling values for " + sp[0] + " : " + ex.getMessage();
                    }
                }
            } else {
                try {
                    if (value.matches("[0-9a-fA-F:./]*")) {
                        ip = value;
                        String[] arr = IpAddressUtil.SplitIpAndCidr(value);
                        if (arr.length > 1) {
                            try {
                                ip = arr[0];
                                cidr = Integer.parseInt(arr[1]);
                            } catch (Exception e1) {
                                throw new IllegalArgumentException("ip/mask invalid");
                            }
                        }
                        InetAddress.getByName(ip);
                        // The bare form fills even when the array is empty, in which case the
                        // loops do nothing.
                        GetIpValues(ip, cidr, 0, 1, filler);
                        FormatAndPad(sp, filler, 1);
                    } else {
                        throw new IllegalArgumentException("Invalid IP Address");
                    }
                } catch (RuntimeException re) {
                    return "Invalid starting ip address, must be #(I[STARTING_IP]>, e.g. #(I192.168.0.1)";
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return "Invalid format, must be #(I[STARTING_IP] <[REPEATS]/[INCREMENT]>, e.g. #(I192.168.0.1)";
        }
        return null;
    }
    
    /**
     * Handles inner text without a type letter by rebuilding the raw string and running
     * ParseAndValidate with formatted strings, integers and IP addresses enabled. Any other flags
     * keep AutoIncrementAttr's defaults. The parsed type then picks the fill. For NUMBER and IP,
     * the inner text goes to FillInteger or FillIpAddress, which both expect text without a
     * letter. For NONE, the value is copied to every slot.
     */
    static final String FillOldIncrementer(String value, String[] sp, String[] values) {
        AutoIncrementAttr attr = new AutoIncrementAttr();
        attr.isFormattedString = true;
        attr.allowInteger = true;
        attr.allowIpAddress = true;
        AutoIncrementInfo info = new AutoIncrementInfo();
        // The prefix and suffix are put back around the inner text so that ParseAndValidate sees
        // the string in its original shape.
        info.raw = sp[1] + "#(" + value + ")" + sp[2];
        String error = ParseAndValidate(attr, info);
        if (error != null) {
            return error;
        }
        if (info.type == AutoIncrementInfo.Type.NONE) {
            Arrays.fill(values, info.value);
        } else if (info.type == AutoIncrementInfo.Type.NUMBER) {
            return FillInteger(info.value, sp, values, attr.integerAttr);
        } else if (info.type == AutoIncrementInfo.Type.IP) {
            return FillIpAddress(info.value, sp, values);
        } else {
            return "Unsupported Auto-Increment format";
        }
        return null;
    }
    
    /**
     * Builds integer filler text that ParseAndValidateInteger reads back. Padding of 1 or less is
     * left out, and so is the repeats/increment part when its values are 0 and 1. ('12', 2, -2, 2)
     * gives '#(N12:2 2/-2)', and ('5', 0, 1, 1) gives '#(N5)'. start is copied as given, so a '0x'
     * prefix survives.
     */
    static public final String FormatInteger(String start, int duplicates, int increment, int padding) {
        StringBuilder sb = new StringBuilder();
        sb.append("#(N");
        sb.append(start);
        if (padding > 1) {
            sb.append(":");
            sb.append(padding);
        }
        if (duplicates > 0 || increment != 1) {
            sb.append(" ");
            sb.append(duplicates);
            sb.append("/");
            sb.append(increment);
        }
        sb.append(")");
        return sb.toString();
    }
    /**
     * Builds '#(RMIN/MAX[:PADDING])', adding the padding only when it is above 1; (100, 500, 4)
     * gives '#(R100/500:4)'.
     */
    static public final String FormatRandom(long min, long max, int padding) {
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
    static public final String FormatIpAddress(String ip, int duplicate, int increment) {
        StringBuilder sb = new StringBuilder();
        sb.append("#(I");
        sb.append(ip);
        if (duplicate > 0 || increment != 1) {
            sb.append(" ");
            sb.append(duplicate);
            sb.append("/");
            sb.append(increment);
        }
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Writes values.length numbers starting at start, in hex (uppercase, no prefix) when form is
     * 16 and in decimal otherwise. Each number is written duplicate + 1 times before the increment
     * is added. A result above max wraps to min + (value - max - 1), and one below min wraps to
     * max - (min - value) + 1. With min 1, max 10, start 9, increment 2 and duplicate 0, the
     * output is 9, 1, 3; with duplicate 1 and increment 5 from 0, it is 0, 0, 5, 5.
     */
    public static final void GetIntValues(int form, long start, int duplicate, int increment, long min, long max, String[] values) {
        long value = start;
        // An increment of 0 writes start into every slot and skips the wrap checks.
        if (increment == 0) {
            for (int i = 0; i < values.length; ++i) {
                if (form == 16) {
                    values[i] = Long.toHexString(value).toUpperCase();
                } else {
                    values[i] = String.valueOf(value);
                }
            }
        } else {
            int loop = 0;
            for (int i = 0; i < values.length; ++i) {
                if (form == 16) {
                    values[i] = Long.toHexString(value).toUpperCase();
                } else {
                    values[i] = String.valueOf(value);
                }
                loop += 1;
                // loop counts the writes of the current value, so duplicate 0 advances after every
                // write.
                if (loop > duplicate) {
                    loop = 0;
                    value += increment;
                    if (value > max) {
                        value -= max;
                        value += min - 1;
                    } else if (value < min) {
                        value = min - value;
                        value = max - value + 1;
                    }
                }
            }
        }
    }

    /**
     * Fills each slot with min plus the rounded product of Math.random() and (max - min), so the
     * results run from min to max inclusive; min 100 and max 500 give values in 100..500. The sum
     * is narrowed to int before formatting. Equal or reversed bounds throw
     * IllegalArgumentException.
     */
    public static final void GetRandomValues(long min, long max, String[] values) {
        if (min >= max) {
            throw new IllegalArgumentException("min_value >= max_value");
        }
        long multiplier = max - min;
        for (int i = 0; i < values.length; ++i) {
            values[i] = String.valueOf( (int) (Math.rint(Math.random() * multiplier) + min));
        }
    }
    
    public static final void GetIpValues(String ip, int cidr, int duplicate, int increment, String[] values) {
        {
            // ConvertIP serves only as a validity check here, and the parsed groups are discarded.
            int[] pegs = new int[2 * 4];
            if (!IpAddressUtil.ConvertIP(ip, pegs)) {
                throw new IllegalArgumentException("ip invalid");
            }
        }
        if (duplicate < 0 || duplicate > 99) {
            throw new IllegalArgumentException("repeats < 0 || repeats > 99");
        }
        BigInteger ip_index = null;
        boolean isV4 = true;
        boolean isV6Dotted = false;
        if (IpAddressUtil.IsIPv4Address(ip)) {
            ip_index = IpAddressUtil.V4ToInteger(ip);
            // IPv4 prefix lengths of 31 and 32 are refused.
            if (cidr < 0 || cidr > 30) {
                throw new IllegalArgumentException("ip/mask invalid, must be 0 - 30");
            }
        } else {
            ip_index = IpAddressUtil.V6ToInteger(ip);
            // An IPv6 address written with a dotted tail is printed back in the same form.
            isV6Dotted = ip.contains(".");
            isV4 = false;
            if (cidr < 0 || cidr > 128) {
                throw new IllegalArgumentException("ip/mask invalid, must be 0 - 128");
            }
        }
        // compute the subnet mask
        int cidr_mask = 0;
        // Sets the top cidr bits of 32, stopping at 32 so that an IPv6 prefix cannot shift
        // further; /24 gives 0xFFFFFF00.
        for (int i = 0; i < cidr && i < 32; ++i) {
            cidr_mask |= 0x80000000 >> i;
        }
        // vmask keeps the host bits, 0xFF for /24. With prefix 0 vmask is -1, which the skip test
        // below excludes.
        int vmask = ~cidr_mask;
        BigInteger mask = BigInteger.valueOf(vmask);
        BigInteger bigIncrement = BigInteger.valueOf(increment);
        int loop = 0;
        for (int i = 0; i < values.length; ++i) {
            values[i] = IpAddressUtil.ToString(ip_index, isV4, isV6Dotted);
            // compress the first run of zero groups to "::"
            if (values[i].contains(":0:") && values[i].indexOf(":0:") > 0) {
                // The pattern needs two or more zero groups, so '2001:db8:0:0:0:0:0:1' becomes
                // '2001:db8::1', while a single ':0:' group is left as it is.
                String re = "(^|:)(0+(:|$)){2,8}";
                values[i] = values[i].replaceFirst(re, "::");
            }
            loop += 1;
            // The address advances only after duplicate + 1 writes.
            if (loop > duplicate) {
                loop = 0;
                ip_index = ip_index.add(bigIncrement);
                if (isV4 && cidr > 0 && cidr < 32 && vmask > 0 && vmask > 0) {
                    // A host part of all ones is the broadcast address, and adding 2 steps past
                    // both it and the following network address.
                    if (ip_index.and(mask).equals(mask)) {
                        ip_index = ip_index.add(TWO);
                    } else if (0 == ip_index.and(mask).intValue()) {
                        ip_index = ip_index.add(ONE);
                    }
                }
            }
        }
        return;
    }
    /**
     * Left-pads each value with zeros to the padding width and wraps it in sp[1] and sp[2],
     * replacing the array entries in place. A leading minus stays in front and counts toward the
     * width, so '7' with padding 3 becomes '007' and '-7' becomes '-07'. sp must be the three-part
     * result of FindFiller and padding must be at least 1, or IllegalArgumentException is thrown.
     */
    static public final void FormatAndPad(String[] sp, String[] values, int padding) {
        if (sp.length != 3) {
            throw new IllegalArgumentException("filler.length != 3");
        }
        if (padding < 1) {
            throw new IllegalArgumentException("pad < 0");
        }
        for (int i = 0; i < values.length; ++i) {
            if (values[i].startsWith("-")) {
                if ((values[i].length() - 1) < padding) {
                    values[i] = "-" + PAD.substring(0, padding - values[i].length())
                            + values[i].substring(1);
                }
            } else if (values[i].length() < padding) {
                values[i] = PAD.substring(0, padding - values[i].length())
                        + values[i];
            }
            values[i] = sp[1] + values[i] + sp[2];
        }
    }
}
