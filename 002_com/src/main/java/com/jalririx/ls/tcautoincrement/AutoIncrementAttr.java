package com.jalririx.ls.tcautoincrement;

/**
 * Settings that describe which auto-increment forms a field accepts and how it is validated and
 * previewed; public mutable fields, copied field by field by copyFrom.
 */
public class AutoIncrementAttr
{

    /**
     * The id of the attribute for control identification
     */
    @Deprecated public String  id                              = "";
    
    /**
     * The label to show by form parameter
     */
    public String  label                           = "";
    

    /**
     * Key under which the field's value is read from and written to the parameter map.
     */
    public String  varName                         = "";

    /** 
     * Specifies the number of rows that will be displayed in the preview by default
     */
    public int     previewCount                    = 100;
    /** 
     * Specifies the maximum number of rows that can be requested for a preview
     */
    public int     maxCount                        = MAX_PREVIEW;
    /**
     * allow using the legacy syntax within the auto-increment string
     */
    public boolean supportsLegacySyntax            = true;

    /**
     * true if strings with formatting patterns are allowed (ex. "Row#(N:1:1000) of row#(N:1:1000)".
     * If false then integer, random and ip address fields are allowed, but plain strings are not.
     */
    public boolean isFormattedString;
    /**
     * An optional constraint for the base text after auto-increment has been parsed out
     * Use this to constrain the text to specific valid characters
     */
    public String  regex                           = null;
    /**
     * Appended to the error message when regex does not match; when null a generic "invalid base
     * string characters" text is used.
     */
    public String  regexDescription                = null;
    /**
     * Override the automatically generated help text
     */
    public String  customToolTip                   = null;
    /**
     * An optional maximum number of characters.
     */
    public int     maxCharacters                   = 0;

    /**
     * The label that is displayed for number of increments (multiplier)
     */
    public String  multiplierLabel                 = "Rows";

    /**
     * The default value to set the field to if it is null or invalid
     */
    public String  defaultValue                    = null;

    /**
     * Copied by copyFrom along with allowNone; neither is read by the validating or preview code
     * in this package.
     */
    public boolean allowRepeats                    = true;
    public boolean allowNone                       = true;

    /**
     * Which auto-increment kinds are accepted; the check widget takes its value range from
     * integerAttr first, then randomAttr, so with both enabled the integer range wins.
     */
    public boolean allowInteger;
    public IntegerAttr integerAttr=new IntegerAttr();
    public boolean allowRandom;
    public RandomAttr  randomAttr=new RandomAttr();
    public boolean allowIpAddress;
    public IpAttr  ipAttr=new IpAttr();

    

    /**
     * IP address increment limits; v4 and v6 are independent, and with neither set the tooltip
     * reads "includes  Addresses".
     */
    public static final class IpAttr
    {
        public boolean v4                    = true;
        public boolean v6                    = false;
        public boolean allowMask             = true;
        /**
         * Defaults to the shared limits declared at the bottom of the class; these static
         * constants are initialized before any instance field, so the defaults are always in
         * place.
         */
        public int     maxRepeats            = MAX_REPEATS;
        public int     minIncrement          = MIN_INCREMENT;
        public int     maxIncrement          = MAX_INCREMENT;

        /**
         * Copies into this existing instance instead of replacing the reference, so a holder keeps
         * its own nested object.
         */
        void copyFrom(IpAttr o)
        {
            this.v4 = o.v4;
            this.v6 = o.v6;
            this.allowMask = o.allowMask;
            this.maxRepeats = o.maxRepeats;
            this.minIncrement = o.minIncrement;
            this.maxIncrement = o.maxIncrement;
        }
    }

    /**
     * Range and padding for random values; min and max are long but default to the int range.
     */
    public static final class RandomAttr
    {
        /**
         * long so ranges can be written without overflow checks, yet setStart only ever stores int
         * values here.
         */
        public long     min         = Integer.MIN_VALUE;
        public long     max         = Integer.MAX_VALUE;
        /** whether padding with zeros is supported */
        public boolean includePadding = true;
        public int  maxPad      = MAX_PAD;

        void copyFrom(RandomAttr o)
        {
            this.min   = o.min;
            this.max   = o.max;
            this.includePadding = o.includePadding;
            this.maxPad = o.maxPad;
        }
    }

    
    /**
     * Range, step limits and formatting options for incrementing integers.
     */
    public static final class IntegerAttr
    {
        public long     min         = Integer.MIN_VALUE;
        public long     max         = Integer.MAX_VALUE;
        public int     maxRepeats            = MAX_REPEATS;
        public int     minIncrement          = MIN_INCREMENT;
        public int     maxIncrement          = MAX_INCREMENT;
        /** whether padding with zeros is supported */
        public boolean includePadding = true;
        public int  maxPad      = MAX_PAD;
        public boolean allowHex = false;
        public boolean allowDecimal = true;

        void copyFrom(IntegerAttr o)
        {
            this.min   = o.min;
            this.max   = o.max;
            this.maxRepeats = o.maxRepeats;
            this.minIncrement = o.minIncrement;
            this.maxIncrement = o.maxIncrement;
            this.includePadding = o.includePadding;
            this.maxPad = o.maxPad;
            this.allowHex = o.allowHex;
            this.allowDecimal = o.allowDecimal;
        }
    }

    

    // Constructors
    public AutoIncrementAttr()
    {        
    }

    /**
     * Copy constructor; the nested attribute objects stay distinct from other's, so later edits to
     * one do not affect the other.
     */
    public AutoIncrementAttr(AutoIncrementAttr other)
    {
        copyFrom(other);
    }

    /**
     * Copies every setting except regexDescription and customToolTip, which keep this object's
     * values. Any new field must be added here by hand or clones will silently drop it.
     */
    public void copyFrom(AutoIncrementAttr other)
    {
        this.id= other.id;
        this.label          = other.label;
        this.regex          = other.regex;
        this.varName        = other.varName;
        this.supportsLegacySyntax   = other.supportsLegacySyntax;
        this.maxCharacters  = other.maxCharacters;
        this.maxCount       = other.maxCount;
        this.multiplierLabel= other.multiplierLabel;
        this.previewCount   = other.previewCount;
        this.isFormattedString = other.isFormattedString;
        this.defaultValue = other.defaultValue;
        this.allowNone = other.allowNone;
        this.allowRepeats = other.allowRepeats;
        
        this.allowInteger = other.allowInteger;
        this.allowRandom = other.allowRandom;
        this.allowIpAddress = other.allowIpAddress;

        // Nested objects are copied member by member, so other's instances are never shared with
        // this one.
        this.integerAttr.copyFrom(other.integerAttr);
        this.randomAttr.copyFrom(other.randomAttr);
        this.ipAttr.copyFrom(other.ipAttr);
    }
    
    /**
     * Full copy with a new id; the id field is deprecated but still set here.
     */
    public AutoIncrementAttr clone(String newId)
    {
        AutoIncrementAttr c = new AutoIncrementAttr(this);
        c.id = newId;
        return c;
    }
    
    

    
    /**
     * Largest allowed increment
     */
    public static final int MAX_INCREMENT = 65535; 
    /**
     * Smallest allowed increment
     */
    public static final int MIN_INCREMENT = -MAX_INCREMENT;
    
    /**
     * Maximum number of repeats
     */
    public static final int MAX_REPEATS = 65535; 

    /**
     * Maximum amount that can be used as a padding size
     */
    public static final int MAX_PAD = 50; 

    /**
     * Maximum # of values in a preview
     */    
    public static int MAX_PREVIEW = 2000;

    /**
     * For validation.  Contains list of accepted characters for an auto-incrementable field.
     * If field is integer-only based, only digits, 'N', 'R', '#', '(', ':', ')', ' ', '-', '/' will be accepted.
     * Otherwise 'x' and any hex characters (case insensitive) are accepted as well.
     */
    public static String AUTO_INCREMENT_REGEX_ALL = "[#()NR:x\\- /0-9a-fA-F]";
    /**
     * Same set without 'x' and the hex letters, for integer-only fields.
     */
    public static String AUTO_INCREMENT_REGEX_INT = "[#()NR:\\- /0-9]";
}
