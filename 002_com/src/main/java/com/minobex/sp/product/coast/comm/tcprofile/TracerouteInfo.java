/*
 * Holds the settings for one traceroute run: maximum TTL, wait time, query count, protocol and
 * destination port. Each setting is a Property that carries its Tcl attribute name, a short code,
 * a display label, a validator and a value. Tcl scripts read the settings through getAttribute and
 * getAllAttributes and change them through setAttribute, which range-checks input before storing
 * it. validateInfo and dumpTclConfig both treat the destination port as relevant only when the
 * protocol is UDP.
 */
package com.minobex.sp.product.coast.comm.tcprofile;

import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The Tcl object name passed to the base class is "TracerouteInfo", and both constructors use it.
 */
public class TracerouteInfo extends TclAccessBase {

    public final static String TAG_EL = "traceroute";

    public static final String ICMP = "ICMP";
    public static final String UDP = "UDP";
    /**
     * This list is the only set of protocol values that the validator and setAttribute accept.
     */
    public static final List<String> PROTOCOLS = Arrays.asList(ICMP, UDP);

    /**
     * Curried: the (min, max) pair gives a per-property check that returns null when the value is
     * in range, or an error text otherwise. For example, with bounds 1 and 255 a value of 30 gives
     * null, and a value of 0 gives Strings.GTEandLTE("Max TTL", "1", "255").
     */
    public static final BiFunction<Integer, Integer, Function<Property<Integer>, String>> RANGE_VALIDATOR =
            (min, max) -> property -> (property.get() >= min && property.get() <= max) ? null
                    : Strings.GTEandLTE(property.lbl, String.valueOf(min), String.valueOf(max));

    /**
     * Returns null when the value is in the list. For PROTOCOLS, the value "TCP" gives "Protocol
     * can only be one of ICMP and UDP".
     */
    public static final Function<List<String>, Function<Property<String>, String>> OPTIONS_VALIDATOR =
            list -> property -> !list.contains(property.get()) ? property.lbl + " can only be one of " + String.join(" and ", list) : null;

    /**
     * The double cast through the raw Function adapts the typed validator to the constructor's raw
     * Property parameter. The defaults are TTL 30, wait 5, queries 3, protocol ICMP and port 53.
     */
    public Property<Integer> maxTtl = new Property<Integer>("TracerouteMaxTTL", "trmt", "Max TTL",
            (Function<Property, String>) (Function) RANGE_VALIDATOR.apply(1, 255), 30);
    public Property<Integer> waitTime = new Property<Integer>("TracerouteWaitTime", "trwt", "Wait Time (s)",
            (Function<Property, String>) (Function) RANGE_VALIDATOR.apply(1, 10), 5);
    public Property<Integer> nQueries = new Property<Integer>("TracerouteNQueries", "trnq", "N Queries",
            (Function<Property, String>) (Function) RANGE_VALIDATOR.apply(1, 10), 3);
    public Property<String> protocal = new Property<String>("TracerouteProtocol", "trp", "Protocol",
            (Function<Property, String>) (Function) OPTIONS_VALIDATOR.apply(PROTOCOLS), ICMP);
    public Property<Integer> destPort = new Property<Integer>("TracerouteDestPort", "trdp", "Destination Port",
            (Function<Property, String>) (Function) RANGE_VALIDATOR.apply(1, 65535), 53);



    public TracerouteInfo() {
        super("TracerouteInfo");
    }

    /**
     * Starts from the field defaults, then copyFrom overwrites all five values with those of od.
     */
    public TracerouteInfo(TracerouteInfo od) {
        super("TracerouteInfo");
        copyFrom(od);
    }

    /**
     * Only the values are copied. Names, labels and validators stay this object's own.
     */
    public void copyFrom(TracerouteInfo o) {
        maxTtl.set(o.maxTtl.get());
        waitTime.set(o.waitTime.get());
        nQueries.set(o.nQueries.get());
        protocal.set(o.protocal.get());
        destPort.set(o.destPort.get());
    }

    /**
     * Any exception raised while comparing, such as one from a null property value, is printed and
     * treated as not equal.
     */
    @Override
    public boolean equals(Object other) {
        try {
            if (!(other instanceof TracerouteInfo)) {
                return false;
            }
            return _equals((TracerouteInfo) other);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Arrays.deepEquals pairs the five properties by position and calls Property.equals on each
     * pair. Label and validator are not compared.
     */
    public boolean _equals(TracerouteInfo other) {

        Property[] ours = {
                maxTtl,
                waitTime,
                nQueries,
                protocal,
                destPort
        };

        Property[] theirs = {
                other.maxTtl,
                other.waitTime,
                other.nQueries,
                other.protocal,
                other.destPort
        };

        if (!Arrays.deepEquals(ours, theirs)) {
            return false;
        }
        return true;
    }

    @Override
    public TclObject getAllAttributes() throws TclException {
        // The returned list holds attribute-name/value pairs, with integer properties unboxed to
        // int.
        TclUtil A = new TclUtil();
        A.add(maxTtl.name, maxTtl.get().intValue());
        A.add(waitTime.name, waitTime.get().intValue());
        A.add(nQueries.name, nQueries.get().intValue());
        A.add(protocal.name, protocal.get());
        A.add(destPort.name, destPort.get().intValue());
        return A.getList();
    }

    @Override
    public TclObject getAttribute(TclJavaObjectRef objectRef) throws TclException {
        // The name is lowercased here, and assertName lowercases the property name too, so
        // "TRACEROUTEMAXTTL" matches maxTtl. Only the full name is matched, never the
        // abbreviation.
        String name = objectRef.name.toLowerCase();
        // Any name starting with "children" is rejected because this object has no child objects.
        if (name.startsWith("children")) {
            throw TclUtil.NoChildrenMsg(tclName);
        } else if (maxTtl.assertName(name)) {
            return TclUtil.CreatePair(maxTtl.name, maxTtl.get().intValue());
        } else if (waitTime.assertName(name)) {
            return TclUtil.CreatePair(waitTime.name, waitTime.get().intValue());
        } else if (nQueries.assertName(name)) {
            return TclUtil.CreatePair(nQueries.name, nQueries.get().intValue());
        } else if (protocal.assertName(name)) {
            return TclUtil.CreatePair(protocal.name, protocal.get());
        } else if (destPort.assertName(name)) {
            return TclUtil.CreatePair(destPort.name, destPort.get().intValue());
        } else {
            throw TclUtil.UnknownAttribute("TracerouteInfo", name);
        }
    }

    /**
     * Each entry is cmd followed directly by "-Name value" with no separator added, so cmd must
     * supply any line break or spacing.
     */
    public void dumpTclConfig(String cmd, StringBuilder buf) {
        buf.append("\n\n### Traceroute Info\n");

        // destPort is left out here and appended below only for UDP.
        Property[] ours = {
                maxTtl,
                waitTime,
                nQueries,
                protocal,
        };

        for (Property prop : ours) {
            prop.dump(buf, cmd);
        }

        // The destination port only applies to UDP traceroute
        if (UDP.equals(protocal.get()))
            destPort.dump(buf, cmd);
    }

    /**
     * A named, labelled value with a validator. The validator receives the whole Property, so it
     * can use lbl in its message.
     */
    public static class Property<Value> {
        public final String name;
        public final String abbr;
        public final String lbl;
        private final Function<Property, String> validator;
        private Value v;

        public Property(String name, String abbr, String lbl, Function<Property, String> validator, Value initialValue) {
            this.name = name;
            this.abbr = abbr;
            this.validator = validator;
            this.lbl = lbl;
            v = initialValue;
        }

        /**
         * Produces a Tcl "variable" line for the property's name and current value, with
         * tgtPrevWidget appended unchanged.
         */
        public String preview(String tgtPrevWidget) {
            return "   variable " + name + " " + v + tgtPrevWidget;
        }

        public void set(Value val) {
            v = val;
        }

        public Value get() {
            return v;
        }

        /**
         * Returns null for a valid value and an error text otherwise, as the validators above do.
         */
        public String validate() {
            return this.validator.apply(this);
        }

        public void dump(StringBuilder buf, String prefix) {
            buf.append(prefix + "-" + name + " " + v);
        }

        public boolean assertName(String name) {
            return name.equals(this.name.toLowerCase());
        }

        /**
         * Stores the value even when it fails validation. The caller gets the error text, but the
         * invalid value stays set.
         */
        public String setAndValidate(Value v) {
            set(v);
            return validate();
        }

        @Override
        public boolean equals(Object other) {
            try {
                if (!(other instanceof Property)) {
                    return false;
                }
                return _equals((Property<Value>) other);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Throws NullPointerException when this value is null. equals catches that and returns
         * false.
         */
        private boolean _equals(Property<Value> other) {
            if (!this.v.equals(other.v) || !this.name.equals(other.name) || !this.abbr.equals(other.abbr)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public void setAttribute(TclJavaObjectRef objectRef, TclObject newValue) throws TclException {
        // Lowercasing matches the case-insensitive lookup in getAttribute.
        String name = objectRef.name.toLowerCase();

        if (maxTtl.assertName(name)) {
            // Each numeric branch parses the value, then range-checks it, then stores it. The
            // value changes only after CheckRange returns, and the bounds match the
            // RANGE_VALIDATOR bounds on the field.
            int maxTTLVal = TclUtil.ParseInt(newValue);
            TclUtil.CheckRange(maxTtl.name, maxTTLVal, Long.valueOf(1L), Long.valueOf(255L));
            maxTtl.set(maxTTLVal);
        } else if (waitTime.assertName(name)) {
            int waitTimeVal = TclUtil.ParseInt(newValue);
            TclUtil.CheckRange(waitTime.name, waitTimeVal, Long.valueOf(1L), Long.valueOf(10L));
            waitTime.set(waitTimeVal);
        } else if (nQueries.assertName(name)) {
            int nQueriesVal = TclUtil.ParseInt(newValue);
            TclUtil.CheckRange(nQueries.name, nQueriesVal, Long.valueOf(1L), Long.valueOf(10L));
            nQueries.set(nQueriesVal);
        } else if (protocal.assertName(name)) {
            // CheckRange is given the allowed protocol names and returns the value that gets
            // stored.
            String protocalVal = TclUtil.CheckRange(protocal.name, newValue.toString(),
                    PROTOCOLS.toArray(new String[PROTOCOLS.size()]));
            protocal.set(protocalVal);
        } else if (destPort.assertName(name)) {
            int destPortVal = TclUtil.ParseInt(newValue);
            TclUtil.CheckRange(destPort.name, destPortVal, Long.valueOf(1L), Long.valueOf(65535L));
            destPort.set(destPortVal);
        } else {
            throw TclUtil.UnknownAttribute("UlpInfo", name);
        }
    }

    /**
     * Checks the properties in declaration order and returns the first error text, or null when
     * all pass.
     */
    public final String validateInfo() {
        String validationError;

        validationError = maxTtl.validate();
        if (validationError != null) {
            return validationError;
        }

        validationError = waitTime.validate();
        if (validationError != null) {
            return validationError;
        }

        validationError = nQueries.validate();
        if (validationError != null) {
            return validationError;
        }

        validationError = protocal.validate();
        if (validationError != null) {
            return validationError;
        }

        // With ICMP, an out-of-range destPort such as 0 is not reported, matching dumpTclConfig,
        // which omits the port.
        if (UDP.equals(protocal.get())) {
            validationError = destPort.validate();
            if (validationError != null) {
                return validationError;
            }
        }

        return null;
    }
}
