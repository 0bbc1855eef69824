/*
 * Binds one Swing text field to an auto-increment parameter that is stored in a map under
 * attr.varName. The constructor fixes the numeric range from the attribute and builds the error
 * message and HTML tooltip. set copies a map value into the field, and falls back to the default
 * or an empty string when the value fails to parse. validate checks the field text and writes it
 * back to the map only when it passes. The static Validate runs the same parse, regex and length
 * checks on map data with no field and reports into a StringBuffer. In both paths, a
 * formatted-string pattern has its regex and length tested against the first generated value, not
 * the raw pattern.
 */
package com.jalririx.ls.tcautoincrement;

import com.minobex.sp.product.coast.testcase.DataUtil;
import com.minobex.sp.product.coast.testcase.ModelWidgetInterface;

import java.awt.Container;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

public class AutoIncrementCheckWidget implements ModelWidgetInterface
{
    /**
     * Used for the range when neither integer nor random values are allowed (the IP-only case);
     * these match the default min and max in IntegerAttr and RandomAttr.
     */
    public static final Long DEFAULT_MIN = new Long(Integer.MIN_VALUE);
    public static final Long DEFAULT_MAX = new Long(Integer.MAX_VALUE); 

    public final JTextField field;
    public final AutoIncrementAttr attr;
    public final Long lowValue;
    public final Long highValue;
    /**
     * Returned as is when commit or the null check fails in validate, and used as the prefix of
     * regex failure messages.
     */
    final String errorMessage;
    
    public AutoIncrementCheckWidget(JTextField field, AutoIncrementAttr attr)
    {
        this.field = field;
        this.attr = attr;
        
        // Integer wins over random: when both are allowed, the integer range bounds the value.
        if (this.attr.allowInteger)
        {
            this.lowValue = new Long(this.attr.integerAttr.min);
            this.highValue = new Long(this.attr.integerAttr.max);
        }
        else if (this.attr.allowRandom)
        {
            this.lowValue = new Long(this.attr.randomAttr.min);
            this.highValue = new Long(this.attr.randomAttr.max);
        }
        else
        {
            lowValue = DEFAULT_MIN;
            highValue = DEFAULT_MAX;
        }

        // Builds the shared tooltip fragment. With integer and IP allowed and only v4 on, it
        // becomes " (NI), includes IPv4 Addresses, ".
        final StringBuilder sb = new StringBuilder();
        sb.append(" (");
        if (this.attr.allowInteger) sb.append("N");
        if (this.attr.allowRandom) sb.append("R");
        if (this.attr.allowIpAddress) sb.append("I");
        sb.append("), ");
        if (attr.allowIpAddress && this.attr.ipAttr != null)
        {
            sb.append("includes ");
            
            if (this.attr.ipAttr.v4)
            {
                sb.append("IPv4");
                // The slash is added only when both versions are on, giving "IPv4/IPv6".
                if(this.attr.ipAttr.v6) sb.append("/");
            }
            if (this.attr.ipAttr.v6)
            {
                sb.append("IPv6");
            }
            sb.append(" Addresses, ");
        }
        // A custom tooltip is added after the flag text rather than replacing it.
        if (this.attr.customToolTip != null)
        {
            sb.append(this.attr.customToolTip);
        }
        
        // Branch order matters: a formatted string wins, then the IP-only case, then the range.
        // For example, label "Port" with integer range 0..10 gives "Port must be greater than or
        // equal to 0 and less than or equal 10".
        if (this.attr.isFormattedString)
        {
            this.errorMessage = this.attr.label + " is invalid";
            this.field.setToolTipText("<html><b>String value with auto-increment field " + sb.toString() + " allowed</b></html>");
        }
        else if (!(this.attr.allowInteger || this.attr.allowRandom))
        {
            this.errorMessage = this.attr.label + " must be valid IP Address";
            this.field.setToolTipText("<html><b>Auto-Incrementable" + sb.toString() + "</b></html>");
        }
        else if (this.lowValue != null && this.highValue != null)
        {
            this.errorMessage = this.attr.label + " must be greater than or equal to " + this.lowValue + " and less than or equal " + this.highValue;
            // "&lt" keeps the less-than sign from being read as a tag in the HTML tooltip.
            this.field.setToolTipText("<html><b>Auto-Incrementable" + sb.toString() + this.lowValue + " &lt= VALUE &lt= " + this.highValue + "</b></html>");
        }
        else if (this.highValue != null)
        {
            this.errorMessage = this.attr.label + " must be less than or equal to " + this.highValue;
            this.field.setToolTipText("<html><b>Auto-Incrementable" + sb.toString() + " VALUE &lt= " + this.highValue + "</b></html>");
        }
        else if (this.lowValue != null)
        {
            this.errorMessage = this.attr.label + " must be greater than or equal to " + this.lowValue;
            this.field.setToolTipText("<html><b>Auto-Incrementable" + sb.toString() + this.lowValue + " &lt= VALUE</b></html>");
        }
        else
        {
            this.errorMessage = this.attr.label + " is invalid";
            this.field.setToolTipText("<html><b>String value with auto-increment field allowed</b></html>");
        }
    }
    
    /**
     * The parse error text is thrown away; only whether parsing failed matters. Any exception
     * thrown by the parse counts as a failure, so the field shows the raw map value only when it
     * parses.
     */
    public void set(Map m)
    {
        final String s = DataUtil.GetString(m.get(this.attr.varName));
        final AutoIncrementInfo dataInfo = new AutoIncrementInfo();
        dataInfo.raw = s;
        String err = null;
        try
        {
            err = AutoIncrementUtil.ParseAndValidate(attr, dataInfo); 
        }
        catch (Exception ex)
        {
            err = "Invalid or Null value";
        }

        if (err != null)
        {
            if (this.attr.defaultValue != null)
            {
                this.field.setText(this.attr.defaultValue);
            }
            else
            {
                this.field.setText("");
            }
        }
        else
        {
            this.field.setText(s);
        }
    }

    /**
     * Returns null on success and an error message otherwise. A disabled field skips all checks
     * and leaves the map unchanged.
     */
    public String validate(Map m)
    {
        if (!this.field.isEnabled())
        {
            return null;
        }

        try
        {
            // Committing turns the typed text into the formatted field's value. A ParseException
            // returns errorMessage at once, without moving focus.
            if (this.field instanceof JFormattedTextField)
            {
                // make sure it's committed in, it's value will be null if the value isn't a valid # 
                ((JFormattedTextField)this.field).commitEdit();
            }
        }
        catch (Exception e)
        {
            // invalid number probably entered in
            return this.errorMessage;
        }
        

        
        final String s = this.field.getText();
        if (s == null)
        {
            scrollToAndFocusField();
            return this.errorMessage;
        }
        
        final AutoIncrementInfo dataInfo = new AutoIncrementInfo();
        dataInfo.raw = s;
        String baseString = s;
        // Parsing fills dataInfo's type, prefix, suffix and start values, which getFirstValue
        // reads below.
        String err = AutoIncrementUtil.ParseAndValidate(attr, dataInfo);
        
        if (err == null)
        {
            // For a formatted pattern, the checks see prefix + start + suffix. If parsing yields
            // prefix "Row", start 1 and an empty suffix, the base string is "Row1". Plain strings
            // and non-formatted attributes are checked as typed.
            if (dataInfo.type != AutoIncrementInfo.Type.NONE && attr.isFormattedString) {
                // value with # or N, check regex on the string with the first increment in place
                baseString = dataInfo.getFirstValue();    // same as first increment if no prefix or  suffix
            }
            
            // String.matches needs the whole base string to match the regex, not just a part of
            // it.
            if (attr.regex != null && !baseString.matches(attr.regex))
            {
                scrollToAndFocusField();
                if (attr.regexDescription != null) {
                    return this.errorMessage + ": " + attr.regexDescription;
                } else {
                    return this.errorMessage + ", invalid base string characters";
                }
            }
            
            // A maxCharacters of zero or less turns off the length limit.
            if (attr.maxCharacters > 0 && baseString.length() > attr.maxCharacters)
            {
                scrollToAndFocusField();
                return attr.label + " cannot exceed " + attr.maxCharacters + " characters";
            }
            
            // The field's full text, not the expanded base string, is stored, and only once every
            // check has passed.
            m.put(this.attr.varName, this.field.getText());
            return null;
        }
        else
        {
            scrollToAndFocusField();
            return attr.label + " invalid auto-increment syntax:\n" + err;
        }
    }

    /**
     * The field's bounds are in its parent's coordinates, which is what scrollRectToVisible on the
     * parent expects. Focus is requested even when the parent is not a JComponent.
     */
    private void scrollToAndFocusField()
    {
        Container c = this.field.getParent();
        if (c instanceof JComponent)
        {
            ((JComponent)c).scrollRectToVisible(this.field.getBounds());
        }
        this.field.requestFocus();        
    }

    /**
     * Returns true when the stored value is invalid and stays so. Returns false when it is valid
     * or when a null value was replaced by the default, which is written into the map with a note
     * in sb.
     */
    public static final boolean Validate(AutoIncrementAttr attr, Map m, String testPlanError, StringBuffer sb)
    {
        boolean changed = false;
        
        // For example, testPlanError "Plan:", label "Port" and varName "port" give "Plan: Port
        // [port] ".
        final String errorBase = testPlanError + " " + attr.label + " [" + attr.varName + "] ";
        final String s = DataUtil.GetString(m.get(attr.varName));
        if (s == null)
        {
            // Handle NULL
            if (attr.defaultValue != null)
            {
                m.put(attr.varName, attr.defaultValue);
                sb.append(errorBase + "set to default value");
                return false;
            }
            else
            {
                sb.append(errorBase + "is invalid");
                return true; 
            }
        }
        
        String baseString = s;
        
        final AutoIncrementInfo dataInfo = new AutoIncrementInfo();
        dataInfo.raw = s;
        // A syntax error sets the result to true but does not stop the checks. The regex and
        // length checks then run on the raw string and may add more messages to sb.
        String err = AutoIncrementUtil.ParseAndValidate(attr, dataInfo);
        if (err != null)
        {
            changed = true;
            sb.append(errorBase + "invalid auto-increment syntax: " + err);
        }
        else
        {
            if (dataInfo.type != AutoIncrementInfo.Type.NONE && attr.isFormattedString) {
                // value with # or N, check regex on the string with the first increment in place
                baseString = dataInfo.getFirstValue();    // same as first increment if no prefix or  suffix
            }
        }
        
        if (attr.regex != null && !baseString.matches(attr.regex)) {
            if (attr.regexDescription != null) {
                sb.append(errorBase + attr.regexDescription);
            }
            else {
                sb.append(errorBase + "invalid base string characters");
            }
            return true;
        }
        
        if (attr.maxCharacters > 0 && baseString.length() > attr.maxCharacters)
        {
            sb.append(errorBase + "cannot exceed " + attr.maxCharacters + " characters");
            return true;
        }

        
        return changed;
        
    }


}
