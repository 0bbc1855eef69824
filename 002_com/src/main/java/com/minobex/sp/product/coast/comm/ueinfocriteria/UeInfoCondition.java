/*
 * Stores one criterion (source, field, operator, value) and tests it against a value string taken
 * from a UE or bearer. evaluate dispatches on the operator to string equality, numeric comparison,
 * regex matching, or subnet containment through subnetMatches. subnetMatches lazily computes the
 * subnet's [low, high] range into a shared cache that setAttribute discards. Each evaluate call
 * records an outcome text in evaluationError, which getEvaulationError returns. The criterion is
 * exposed to Tcl through get/setAttribute and written out by dumpTclConfig.
 */
package com.minobex.sp.product.coast.comm.ueinfocriteria;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.IpAddressUtil;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.math.BigInteger;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class UeInfoCondition extends TclAccessBase {

    /**
     * Labels are what getDescription prints, while enum names are what the Tcl attributes and
     * dumpTclConfig use.
     */
    public enum Source {
        UE_INDEX("UE"),
        BEARER_INDEX("Bearer"),
        FIELD("Field");

        public final String label;

        private Source(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }

        /**
         * Matches the display label, so "UE" gives UE_INDEX. ValueOfName below matches "UE_INDEX"
         * instead. Neither match ignores case.
         */
        public static Source ValueOf(String label) {
            for (int i = 0; i < Source.values().length; i++) {
                if (Source.values()[i].label.equals(label)) {
                    return Source.values()[i];
                }
            }
            throw new IllegalArgumentException("Invalid Type: " + label);
        }

        public static Source ValueOfName(String name) {
            for (int i = 0; i < Source.values().length; i++) {
                if (Source.values()[i].name().equals(name)) {
                    return Source.values()[i];
                }
            }
            throw new IllegalArgumentException("Invalid Type: " + name);
        }

    }

    /**
     * toString returns the symbol, so getDescription prints "GT" as ">".
     */
    public enum Op {
        EQ("=="),
        NEQ("!="),
        GT(">"),
        LT("<"),
        GTE(">="),
        LTE("<="),
        MATCHES("matches"),
        IN_SUBNET("in_subnet");
        public final String label;

        private Op(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }

        /**
         * Maps a compareTo-style result onto the comparison operators. For example, GTE with
         * result 0 gives true. MATCHES and IN_SUBNET have no integer meaning and throw.
         */
        public boolean evaluate(int result) {
            switch (this) {
                case GT:    return (result > 0);
                case GTE:   return (result >= 0);
                case LT:    return (result < 0);
                case LTE:   return (result <= 0);
                case EQ:    return (result == 0);
                case NEQ:   return (result != 0);
                default:
                    throw new IllegalArgumentException("Invalid Operator");
            }
        }

        /**
         * True for the four ordering operators. EQ and NEQ compare as strings in evaluate.
         */
        public boolean mustUseNumber() {
            return (this == GT || this == LT || this == LTE || this == GTE);
        }

        public boolean canTestUeBearers() {
            return (this != MATCHES && this != IN_SUBNET);
        }

        /**
         * Names the value type the operator expects: a string for MATCHES, EQ and NEQ, an address
         * with prefix for IN_SUBNET, and a float for the ordering operators.
         */
        public String getCritsValueType() {
            if (this == MATCHES || this == EQ || this == NEQ) {
                return "String";
            } else if (this == IN_SUBNET) {
                return "IP-Address/CIDR";
            } else {
                return "Float";
            }
        }


        /**
         * Matches the enum name ("GT"), not the label (">").
         */
        public static Op ValueOf(String nameIn) {
            for (int i = 0; i < Op.values().length; i++) {
                if (Op.values()[i].name().equals(nameIn)) {
                    return Op.values()[i];
                }
            }
            throw new IllegalArgumentException("Invalid Op: " + nameIn);
        }
    }

    /**
     * These are exactly the six operators for which canTestUeBearers is true and evaluate(int) is
     * defined.
     */
    public static final Op[] NON_FIELD_OPS = new Op[] {Op.EQ, Op.NEQ, Op.GT, Op.LT, Op.GTE, Op.LTE};

    private static final boolean DEBUG = false;

    public Source source = Source.FIELD;
    public String field = "";
    public Op operator = Op.EQ;
    public String value = "";
    public int intValue = 0;
    /**
     * A lazily computed [low, high] range for IN_SUBNET. Once it is set it is reused on every
     * later call, until setAttribute changes an attribute.
     */
    BigInteger[] subnet = new BigInteger[2];
    /**
     * Holds the result text of the latest evaluate call. It is null until the first call.
     */
    String evaluationError = null;

    public UeInfoCondition() {
        super("UeInfoCondition");
    }

    String getTclName() {
        return tclName;
    }

    /**
     * Copies only the four criterion fields. The clone starts with an empty subnet cache and no
     * error, so its first IN_SUBNET test recomputes the range.
     */
    @Override
    public UeInfoCondition clone() {
        UeInfoCondition rv = new UeInfoCondition();
        rv.source = source;
        rv.field = field;
        rv.operator = operator;
        rv.value = value;
        return rv;
    }

    /* Evaluate whether a criteria matches a given value (from a UE or Bearer) */
    public boolean evaluate(String valDict) {
        try {
            // The outcome is preset to OK, so any later setError in this call replaces it. The
            // stored text then reads like "Field.x == y: : OK".
            setError(valDict, ": OK");
            if (operator == Op.EQ) {
                return value.equals(valDict);
            } else if (operator == Op.NEQ) {
                return !value.equals(valDict);
            } else if (operator == Op.GT) {
                // Decimal comparison is used when either side contains a dot, and integer
                // comparison otherwise. With value "3.5" and input "4", GT gives 4.0 > 3.5, which
                // is true. With "10" and "9", the integers give false. A non-numeric input such as
                // "abc" throws, and the catch below handles it.
                if (valDict.contains(".") || value.contains(".")) {
                    return Double.parseDouble(valDict) > Double.parseDouble(value);
                } else {
                    return Integer.parseInt(valDict) > Integer.parseInt(value);
                }
            } else if (operator == Op.GTE) {
                if (valDict.contains(".") || value.contains(".")) {
                    return Double.parseDouble(valDict) >= Double.parseDouble(value);
                } else {
                    return Integer.parseInt(valDict) >= Integer.parseInt(value);
                }
            } else if (operator == Op.LT) {
                if (valDict.contains(".") || value.contains(".")) {
                    return Double.parseDouble(valDict) < Double.parseDouble(value);
                } else {
                    return Integer.parseInt(valDict) < Integer.parseInt(value);
                }
            } else if (operator == Op.LTE) {
                if (valDict.contains(".") || value.contains(".")) {
                    return Double.parseDouble(valDict) <= Double.parseDouble(value);
                } else {
                    return Integer.parseInt(valDict) <= Integer.parseInt(value);
                }
            } else if (operator == Op.MATCHES) {
                // String.matches needs the whole input to match the pattern in value.
                return valDict.matches(value);
            } else if (operator == Op.IN_SUBNET) {
                return subnetMatches(valDict, value);
            } else {
                throw new IllegalArgumentException("Invalid Operator: " + operator);
            }
        } catch (Exception e) {
            // Any parse or regex failure becomes a false result, and the exception text goes into
            // evaluationError.
            setError(valDict, ": " + e);
            return false;
        }
    }

    /**
     * Compares only operator, source, field and value. intValue, the cached subnet and the error
     * text are ignored.
     */
    public boolean equals(Object other) {
        if (other instanceof UeInfoCondition) {
            UeInfoCondition theOther = (UeInfoCondition) other;
            if (theOther.operator != operator || theOther.source != source || !theOther.field.equals(field) || !theOther.value.equals(value)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * For example, source FIELD with field "imsi", operator EQ and value "123" gives "Field.imsi
     * == 123". Other sources omit the field, as in "UE > 5".
     */
    public String getDescription() {
        if (source == Source.FIELD) {
            return source + "." + field + " " + operator + " " + value;
        } else {
            return source + " " + operator + " " + value;
        }
    }

    /**
     * The candidate is a one-address range, [ip, ip], so ContainedIn tests it against the subnet
     * range.
     */
    boolean subnetMatches(String ueBearerIpStr, String subnetStr) {
        BigInteger[] candidate = new BigInteger[2];
        candidate[0] = IpAddressUtil.ToInteger(ueBearerIpStr);
        if (candidate[0] == null) {
            setError(ueBearerIpStr, "Bad IP Address: " + IpAddressUtil.LastError);
            return false;
        } else {
            candidate[1] = candidate[0];
        }
        // Every error return below leaves subnet[0] null, so an invalid subnet is parsed again on
        // each call.
        if (subnet[0] == null) {
            int[] parts = new int[8];
            String[] ipCidr = IpAddressUtil.SplitIpAndCidr(subnetStr);
            String subnetStrIp = null;
            BigInteger cidrInt = BigInteger.ZERO;
            // An empty split means subnetStr could not be read as an address with an optional
            // prefix.
            if (ipCidr.length == 0) {
            	setError(ueBearerIpStr, "Invalid Subnet: " + subnetStr);
                return false;
            } else {
            	subnetStrIp = ipCidr[0];
            }
            if (false == IpAddressUtil.ConvertIP(subnetStrIp, parts)) {
    			setError(ueBearerIpStr, "Invalid Subnet IP: " + subnetStr);
                return false;
            } else if (IpAddressUtil.IsIPv4Address(ueBearerIpStr) != IpAddressUtil.IsIPv4Address(subnetStr)) {
                setError(ueBearerIpStr, "Invalid Subnet for Value, comparing V4 to V6");
                return false;
            }
            // The prefix length defaults to 128 bits and drops to 32 for an IPv4 subnet address.
            int maxMaskBits = 128;
            boolean isV4 = false;
            if (IpAddressUtil.IsIPv4Address(subnetStrIp)) {
                maxMaskBits = 32;
                isV4 = true;
            }
            // With no "/prefix", the subnet covers a single address, as /32 or /128 does.
            String cidr = ipCidr.length == 1 ? String.valueOf(maxMaskBits) : ipCidr[1];
            cidrInt = IpAddressUtil.GetBigNumHostsFromCIDR(cidr, maxMaskBits);
            // A host count below one marks an unusable prefix, and the cache stays empty.
            if (cidrInt.compareTo(BigInteger.ONE) < 0) {
            	setError(ueBearerIpStr, "Invalid Subnet CIDR: " + subnetStr + " #IPs: " + cidrInt + " ERR:" + IpAddressUtil.LastError);
            	return false;
            }
            BigInteger ipInt = IpAddressUtil.ToInteger(ipCidr[0]);
            BigInteger smask = IpAddressUtil.CidrToInteger(cidr, isV4);
            BigInteger netAddress = IpAddressUtil.GetNetworkAddressInteger(ipInt, smask);

            // BigInteger.divide throws ArithmeticException when netAddress is zero. evaluate
            // catches it and records it as the error.
            BigInteger lowerRangeSubnet = netAddress.multiply(ipInt.divide(netAddress));
            BigInteger lowerRangeCandidate = ipInt.mod(netAddress);

            subnet[0] = lowerRangeSubnet;
            // The upper bound is the network start plus the host count, minus one.
            subnet[1] = lowerRangeSubnet.add(cidrInt).subtract(BigInteger.ONE);
        }
        return IpAddressUtil.ContainedIn(subnet, candidate);
    }

    /**
     * Emits one "ls::config" line using enum names and escaped, quoted field and value. For
     * qualifier "c1" the output starts "\nls::config c1 -Source FIELD -Field ".
     */
    public void dumpTclConfig(String qualifier, StringBuilder buf) {
        String cmdStart = "\nls::config " + qualifier + " -";
        buf.append(cmdStart + "Source " + source.name());
        buf.append(" -Field \"" + XMLHandler.EscapeForTcl(field) + "\"");
        buf.append(" -Operator " + operator.name());
        buf.append(" -Value \"" + XMLHandler.EscapeForTcl(value) + "\"");
    }


    /**
     * Source and Operator are reported by enum name, such as "GT", not by symbol.
     */
    @Override
    public TclObject getAllAttributes() throws TclException {
        TclUtil A = new TclUtil();
        A.add("Class", tclName);
        A.add("Field", field);
        A.add("Operator", operator.name());
        A.add("Source", source.name());
        A.add("Value", value);
        return A.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef ref) throws TclException {
        // Lookups ignore case, so "VALUE" and "value" both match.
        String objName = ref.name.toLowerCase();

        if (objName.startsWith("children"))
            throw TclUtil.NoChildrenMsg(tclName);

        if (objName.equals("value"))
            return TclUtil.CreatePair("Value", this.value);

        if (objName.equals("operator"))
            return TclUtil.CreatePair("Operator", this.operator.name());

        if (objName.equals("field"))
            return TclUtil.CreatePair("Field", this.field);

        if (objName.equals("source"))
            return TclUtil.CreatePair("Source", this.source.name());

        throw TclUtil.UnknownAttribute(tclName, objName);
    }

    @Override
    public void setAttribute(TclJavaObjectRef ref, TclObject val) throws TclException {
        String objName = ref.name.toLowerCase();

        if (objName.startsWith("children"))
            throw TclUtil.NoChildrenMsg(tclName);

        // The cached subnet range is dropped before any branch runs, even for an unknown name that
        // then throws, so the next IN_SUBNET test rebuilds it from the current value.
        subnet = new BigInteger[2];

        if (objName.equals("value"))
            this.value = val.toString();
        else if (objName.equals("field"))
            this.field = val.toString();
        else if (objName.equals("source"))
            this.source = TclUtil.CheckEnum(Source.class, val);
        else if (objName.equals("value"))
            this.value = val.toString();
        else if (objName.equals("operator"))
            this.operator = TclUtil.CheckEnum(Op.class, val);
        else
            throw TclUtil.UnknownAttribute(tclName, objName);

    }

    /**
     * Returns the text from the latest evaluate call: the description followed by either ": OK" or
     * the failure reason.
     */
    public String getEvaulationError() {
        return evaluationError;
    }

    /**
     * The description is built at the moment of the call, so it reflects the criterion's current
     * source, field, operator and value.
     */
    private void setError(String valDict, String error) {
        evaluationError = getDescription() + ": " + error;
    }

}
