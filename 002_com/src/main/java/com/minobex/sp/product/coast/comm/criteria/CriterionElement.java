/*
 * Converts collections of Criterion objects to and from a compact XML form: one criteria element
 * holds criterion elements, and format writes at most one condition child in each. The format
 * methods append text to a shared StringBuilder; the String-returning overloads only wrap a fresh
 * builder. The criterion writer picks a private writer for each condition kind from the
 * condition's runtime type. The parse methods walk DOM children in document order: parse handles
 * the list, parseCriterion reads the criterion attributes, and parseCondition picks a per-kind
 * parser that checks attributes and gives the criterion a new condition. Parsing reports failure
 * as a returned message, not an exception, and null means success.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.XMLHandler;

import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Element representing a criteria list
 */
public class CriterionElement
{
    /**
     * Root element name: parse rejects any other top-level node, and inside it only elements named
     * E_TOP are accepted.
     */
    public static final String E_LIST = "criteria";
    public static final String E_TOP = "criterion";
    
    //ATTRIBUTES OF THE CRITERION ELEMENT
    private static final String A_RESULT_TYPE = "r";
    private static final String A_STATUS = "s";
    private static final String A_START_CRIT = "cs";
    private static final String A_STOP_CRIT = "ce";
    private static final String A_COMPLETE_CRIT = "cc";
    private static final String A_RESET_CRIT = "cr";
    /**
     * Each NOT variant carries the same integer as its plain counterpart. Using it instead of the
     * plain name sets the matching logical-not flag on the criterion.
     */
    private static final String A_START_CRIT_NOT = "csn";
    private static final String A_STOP_CRIT_NOT = "cen";
    private static final String A_COMPLETE_CRIT_NOT = "ccn";
    private static final String A_RESET_CRIT_NOT = "crn";

    //SUB-ELEMENT TYPES (CONDITION TYPES)
    private static final String E_TEST_COND = "test_c";  //TEST STEP OR STATE
    private static final String E_TC_COND = "tc_c";      //TC STATE
    private static final String E_MEAS_COND = "meas_c";  //MEASUREMENT VALUE
    private static final String E_MEAS2_COND = "meas2_c"; //TWO MEASUREMENT VALUES
    private static final String E_CPU_COND = "cpu_c";    //TS CPU
    private static final String E_LOG_COND = "log_c";    //RUN LOG STRING

    //ATTRIBUTES FOR SUB-ELEMENTS
    private static final String A_DESCRIPTION = "d";
    private static final String A_OPERATOR = "op";
    private static final String A_STATE = "st";
    private static final String A_TS = "ts";
    private static final String A_TC = "tc";
    private static final String A_TAB = "tab";
    private static final String A_PER_INTERVAL = "pi";
    /**
     * A_NAME is shared by the criterion element itself and by the measurement and CPU condition
     * elements.
     */
    private static final String A_NAME = "n";
    /**
     * Holds the comparison value for measurement and CPU conditions and the message text for run
     * log conditions.
     */
    private static final String A_VALUE = "v";
    private static final String A_TS2 = "ts2";
    private static final String A_TC2 = "tc2";  //used for both secondary measurement and log levels
    private static final String A_TAB2 = "tab2";
    private static final String A_NAME2 = "n2";

    /**
     * Format the collection of criteria.
     *
     * @param criteria
     *     The criteria to format.
     *
     * @return The formatted criteria.
     */
    public final String format(Collection<Criterion> criteria)
    {
        // Builds a fresh buffer and delegates to the StringBuilder overload, so the text is
        // identical to what that overload appends.
        StringBuilder sb = new StringBuilder();
        format(sb, criteria);
        return sb.toString();
    }

    /**
     * Format the collection of criteria onto a StringBuilder.
     *
     * @param sb
     *     The StringBuilder to add formatted criteria.
     * @param criteria
     *     The criteria to format.
     */
    public final void format(StringBuilder sb, Collection<Criterion> criteria)
    {
        // The criteria wrapper is always written, so an empty collection yields only the opening
        // and closing tags on two lines. Criteria appear in the collection's iteration order.
        sb.append("<" + E_LIST + ">\n");
        for (Criterion crit : criteria)
        {
        	format(sb, crit);
        }
        sb.append("</" + E_LIST + ">\n");
    }
    
    /**
     * Format a criterion.
     *
     * @param crit The criterion to format.
     *
     * @return The formatted criterion.
     */
    public final String format(Criterion crit)
    {
        StringBuilder sb = new StringBuilder();
        format(sb, crit);
        return sb.toString();
    }

    /**
     * Format a criterion onto a StringBuilder.
     *
     * @param sb
     *     The StringBuilder the formatted criterion is added to.
     * @param crit
     *     The criterion to format.
     */
    public final void format(StringBuilder sb, Criterion crit)
    {
        // Every criterion gets the result-type attribute. The attributes below are written only
        // when they differ from fixed skip values, which keeps the output short.
        sb.append("  <" + E_TOP + " ");
        XMLHandler.FormatAttribute(sb, A_RESULT_TYPE, crit.getTypeStr());
        // The name is XML-encoded and written only when non-empty, so an empty name produces no n
        // attribute at all.
        if (crit.name.length() > 0) {
            XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(crit.name));
        }
        // A status of NA writes nothing, and parseCriterion then leaves crit.status at whatever a
        // new Criterion holds.
        if (crit.getStatus() != Criterion.Status.NA)
        {
            XMLHandler.FormatAttribute(sb, A_STATUS, crit.getStatusString());
        }
        // Each of the four criterion references has its own skip value: -1 for start, -2 for stop,
        // -4 for expire and -3 for reset. The logical-not flag picks the attribute name, not the
        // number. For example, startCriterion 3 with startLogicalNot true writes csn with 3, which
        // parseCriterion reads back as startCriterion 3 with startLogicalNot true.
        if (crit.startCriterion != -1)
        {
            if (crit.startLogicalNot) {
                XMLHandler.FormatAttribute(sb, A_START_CRIT_NOT, crit.startCriterion);
            } else {
                XMLHandler.FormatAttribute(sb, A_START_CRIT, crit.startCriterion);
            }
        }
        if (crit.stopCriterion != -2)
        {
            if (crit.stopLogicalNot) {
                XMLHandler.FormatAttribute(sb, A_STOP_CRIT_NOT, crit.stopCriterion);
            } else {
                XMLHandler.FormatAttribute(sb, A_STOP_CRIT, crit.stopCriterion);
            }
        }
        // expireCriterion is written under the complete-criterion names cc and ccn, which
        // parseCriterion maps back to expireCriterion.
        if (crit.expireCriterion != -4)
        {
            if (crit.expireLogicalNot) {
                XMLHandler.FormatAttribute(sb, A_COMPLETE_CRIT_NOT, crit.expireCriterion);
            } else {
                XMLHandler.FormatAttribute(sb, A_COMPLETE_CRIT, crit.expireCriterion);
            }

        }
        if (crit.resetCriterion != -3)
        {
            if (crit.resetLogicalNot) {
                XMLHandler.FormatAttribute(sb, A_RESET_CRIT_NOT, crit.resetCriterion);
            } else {
                XMLHandler.FormatAttribute(sb, A_RESET_CRIT, crit.resetCriterion);
            }
        }
        sb.append(">\n");

        // instanceof is tested in this order and the first match wins, so MeasurementsCondition is
        // tried before MeasurementCondition. A condition of none of these types leaves the
        // criterion element with no child.
        Condition cond = crit.getCondition();

        if (cond instanceof TestStateOrStepCondition)
        {
            format(sb, (TestStateOrStepCondition) cond);

        } else if (cond instanceof MeasurementsCondition) {
            format(sb, (MeasurementsCondition) cond);
        } else if (cond instanceof MeasurementCondition) {
        	format(sb, (MeasurementCondition) cond);
        } else if (cond instanceof TcStateCondition) {
            format(sb, (TcStateCondition) cond);
        } else if (cond instanceof TsCpuCondition) {
            format(sb, (TsCpuCondition) cond);
        } else if (cond instanceof RunLogCondition) {
            format(sb, (RunLogCondition) cond);
        }

        // The closing tag is written whether or not a condition child was, so each criterion
        // element is closed.
        sb.append("  </" + E_TOP + ">\n");
    }

    /**
     * Condition children are appended without the two-space indent used for the criterion tags.
     * The operator is written by its enum constant name, which parsing looks up with
     * Condition.Op.ValueOf.
     */
    private final void format(StringBuilder sb, TestStateOrStepCondition cond)
    {
        sb.append("<" + E_TEST_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_STATE, XMLHandler.encodeXMLString(cond.stateOrStep));
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());
        sb.append("/>\n");
    }

    /**
     * Writes what parseTcStateCondition reads back: description, state and operator are required
     * there, and ts and tc must be -1 or more.
     */
    private final void format(StringBuilder sb, TcStateCondition cond)
    {
        sb.append("<" + E_TC_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_TS, cond.ts);
        XMLHandler.FormatAttribute(sb, A_TC, cond.tc);
        XMLHandler.FormatAttribute(sb, A_STATE, cond.state);
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());
        sb.append("/>\n");
    }

    /**
     * Writes the seven attributes that parseMeasurementCondition requires. The value is written as
     * held, while parsing trims it, so surrounding spaces do not survive a round trip.
     */
    private final void format(StringBuilder sb, MeasurementCondition cond)
    {
        sb.append("<" + E_MEAS_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_TS, cond.ts);
        XMLHandler.FormatAttribute(sb, A_TC, cond.tc);
        XMLHandler.FormatAttribute(sb, A_TAB, XMLHandler.encodeXMLString(cond.tab));
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(cond.name));
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());
        XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(cond.value));
        sb.append("/>\n");
    }
    
    /**
     * Matches the single measurement form plus a second ts, tc, tab and name set under the
     * 2-suffixed names. There is no value attribute, and parseMeasurementsCondition reads none.
     */
    private final void format(StringBuilder sb, MeasurementsCondition cond)
    {
        sb.append("<" + E_MEAS2_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_TS, cond.ts);
        XMLHandler.FormatAttribute(sb, A_TC, cond.tc);
        XMLHandler.FormatAttribute(sb, A_TAB, XMLHandler.encodeXMLString(cond.tab));
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(cond.name));
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());        
        XMLHandler.FormatAttribute(sb, A_TS2, cond.ts2);
        XMLHandler.FormatAttribute(sb, A_TC2, cond.tc2);
        XMLHandler.FormatAttribute(sb, A_TAB2, XMLHandler.encodeXMLString(cond.tab2));
        XMLHandler.FormatAttribute(sb, A_NAME2, XMLHandler.encodeXMLString(cond.name2));
        sb.append("/>\n");
    }
    
    /**
     * The p field is written under the tc attribute name, and parseTsCpuCondition reads tc back
     * into p, so the pair round-trips through that name.
     */
    private final void format(StringBuilder sb, TsCpuCondition cond)
    {
        sb.append("<" + E_CPU_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_TS, cond.ts);
        XMLHandler.FormatAttribute(sb, A_TC, cond.p);
        XMLHandler.FormatAttribute(sb, A_PER_INTERVAL, cond.perInterval);
        XMLHandler.FormatAttribute(sb, A_NAME, XMLHandler.encodeXMLString(cond.name));
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());        
        XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(cond.value));
        sb.append("/>\n");
    }
    
    /**
     * levelMask is written under tc2, which defaults to 7 on parse when absent. The operator is a
     * RunLogCondition.Comparison name, and parsing upper-cases it before the lookup.
     */
    private final void format(StringBuilder sb, RunLogCondition cond)
    {
        sb.append("<" + E_LOG_COND);
        XMLHandler.FormatAttribute(sb, A_DESCRIPTION, XMLHandler.encodeXMLString(cond.description));
        XMLHandler.FormatAttribute(sb, A_TS, cond.ts);
        XMLHandler.FormatAttribute(sb, A_TC, cond.tc);
        XMLHandler.FormatAttribute(sb, A_TC2, cond.levelMask);
        XMLHandler.FormatAttribute(sb, A_OPERATOR, cond.operator.name());
        XMLHandler.FormatAttribute(sb, A_VALUE, XMLHandler.encodeXMLString(cond.message));
        sb.append("/>\n");
    }

    /**
     * Parses the criteria and their conditions in the passed XML node and adds them to the passed collection.
     *
     * @param el
     *     The XML node to parse.
     * @param criteria
     *     Collection that needs the parsed criteria added to it.
     *
     * @return message in case there is an error, otherwise null
     */
    public final String parse(Node el, Collection<Criterion> criteria)
    {
        // err carries the first failure out of the loop and stays null when every criterion child
        // parses.
        String err = null;

        if (el == null)
        {
            return "null Criteria Element node";
        }

        // A non-element node, such as text or a comment, is rejected here before its name is
        // checked.
        if (Node.ELEMENT_NODE != el.getNodeType())
        {
            return "Do not recognize criterion element: " + el;
        }

        if (el.getNodeName().equals(E_LIST))
        {
            Node child = el.getFirstChild();

            // Children are visited in document order, and text or other non-element nodes between
            // criterion elements are skipped without error.
            while (child != null)
            {
                if (Node.ELEMENT_NODE == child.getNodeType())
                {
                    String elemName = child.getNodeName();

                    if (elemName.equals(E_TOP))
                    {
                        // Each criterion element gets its own new Criterion, added only if it
                        // parses completely, so a failing element never reaches the collection.
                        Criterion crit = new Criterion();
                        // parseCriterion fills crit in place and returns null on success.
                        err = parseCriterion(child, crit);
                        if (err == null)
                        {
                            criteria.add(crit);
                        }
                    }
                    else
                    {
                        err = "Unrecognized parameter type: " + elemName;
                    }
                } //end if element node

                // The first error ends parsing. Criteria added before it stay in the caller's
                // collection, later siblings are not read, and the message is printed to standard
                // output as well as returned. Example: with three criterion children where the
                // second lacks r, only the first is added and the missing-attributes message is
                // returned.
                if (err != null)
                {
                    System.out.println(err);
                    break;
                }

                child = child.getNextSibling();               
            }
        } //end if parameter list
        else
        {
            System.out.println("invalid element");
            err = "Invalid element: " + el.getNodeName() + " Expected: " + E_LIST;
        }

        return err;
    }

    /**
     * Parse values of the passed criterion XML node into the passed criterion object.
     *
     * @param el
     *     The XML node to parse.
     * @param crit
     *     The criterion object to populate.
     *
     * @return error message. null means success
     */
    public final String parseCriterion(Node el, Criterion crit)
    {
        // Attributes are read in whatever order the DOM map gives, and names not listed below are
        // ignored. Each numeric attribute goes through Integer.parseInt, so a non-integer such as
        // an empty string or a decimal fails the whole criterion with a message naming the
        // attribute.
        NamedNodeMap attList = el.getAttributes();
        Criterion.ResultType resultType = null;

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            // The result type is held in a local and copied to crit only after the loop. r is the
            // one required attribute, and this is how its absence is detected.
            if (attName.equals(A_RESULT_TYPE))
            {
                try
                {
                    // Any RuntimeException from the lookup, not only an unknown name, is reported
                    // as an invalid result type after the stack trace is printed.
                    resultType = Criterion.ResultType.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                	e.printStackTrace();
                    return "Invalid Criterion Result Type: " + attValue;
                }
            }
            else if (attName.equals(A_STATUS))
            {
                try
                {
                    // Status is written straight to crit. On a bad value the method returns at
                    // once, leaving crit with whatever attributes were already applied.
                    crit.status = Criterion.Status.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                    return "Invalid Criterion Status";
                }
            }
            else if (attName.equals(A_START_CRIT))
            {
                try
                {
                    crit.startCriterion = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                	nfe.printStackTrace();
                    return "Invalid Integer Value: " + attValue + " for " + attName;
                }
            }
            else if (attName.equals(A_START_CRIT_NOT))
            {
            	// The NOT form sets the same number as cs and also sets startLogicalNot. The flag
            	// is only ever set true here, so if an element carries both cs and csn, the number
            	// comes from whichever the map lists later while the flag stays true.
            	try
            	{
            		crit.startCriterion = Integer.parseInt(attValue);
            		crit.startLogicalNot = true;
            	}
            	catch (NumberFormatException nfe)
            	{
        		nfe.printStackTrace();
        		return "Invalid Integer Value: " + attValue + " for " + attName;
            	}
            }
            else if (attName.equals(A_STOP_CRIT))
            {
                try
                {
                    crit.stopCriterion = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                	nfe.printStackTrace();
                    return "Invalid Integer Value: " + attValue + " for " + attName;
                }
            }
            else if (attName.equals(A_STOP_CRIT_NOT))
            {
            	try
            	{
            		crit.stopCriterion = Integer.parseInt(attValue);
            		crit.stopLogicalNot = true;
            	}
            	catch (NumberFormatException nfe)
            	{
            		nfe.printStackTrace();
            		return "Invalid Integer Value: " + attValue + " for " + attName;
            	}
            }
            else if (attName.equals(A_COMPLETE_CRIT))
            {
                try
                {
                    crit.expireCriterion = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                	nfe.printStackTrace();
                    return "Invalid Integer Value: " + attValue + " for " + attName;
                }
            }
            else if (attName.equals(A_COMPLETE_CRIT_NOT))
            {
            	try
            	{
            		crit.expireCriterion = Integer.parseInt(attValue);
            		crit.expireLogicalNot = true;
            	}
            	catch (NumberFormatException nfe)
            	{
            		nfe.printStackTrace();
            		return "Invalid Integer Value: " + attValue + " for " + attName;
            	}
            }
            else if (attName.equals(A_RESET_CRIT))
            {
                try
                {
                    crit.resetCriterion = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                	nfe.printStackTrace();
                    return "Invalid Integer Value: " + attValue + " for " + attName;
                }
            }
            else if (attName.equals(A_RESET_CRIT_NOT))
            {
            	try
            	{
            		crit.resetCriterion = Integer.parseInt(attValue);
            		crit.resetLogicalNot = true;
            	}
            	catch (NumberFormatException nfe)
            	{
            		nfe.printStackTrace();
            		return "Invalid Integer Value: " + attValue + " for " + attName;
            	}
            }
            else if (attName.equals(A_NAME))
            {
                // The name is taken as given, with no trimming, and only when the attribute
                // exists.
                crit.name = attValue;
            }
        } //end for num attributes

        // A missing r fails the criterion even if every other attribute was valid.
        if (resultType == null) //must have a result type
        {
            return "Missing required Criterion attributes";
        }

        crit.resultType = resultType;

        // The criterion's result comes from parseCondition, so a criterion is accepted only when
        // each of its child condition elements also parses.
        return parseCondition(el, crit);

    }

  private String parseCondition(Node el, Criterion crit)
  {
      // Rejects a non-element node before scanning its children.
      if (Node.ELEMENT_NODE != el.getNodeType())
      {
          return "Do not recognize condition element: " + el;
      }

      String err = null;

      Node cond = el.getFirstChild();

      // Each recognized child element parses into a new condition and passes it to
      // crit.setCondition, so several condition children mean several setCondition calls in
      // document order. A criterion with no condition child returns null and is accepted. An
      // unknown element name, or the first child that fails, stops the scan, and its message is
      // returned.
      while (cond != null)
      {
          if (Node.ELEMENT_NODE == cond.getNodeType())
          {
              String condType = cond.getNodeName();

              if (condType.equals(E_MEAS_COND))
              {
                  err = parseMeasurementCondition(cond, crit);
              }
              else if (condType.equals(E_MEAS2_COND))
              {
                  err = parseMeasurementsCondition(cond, crit);
              }
              else if (condType.equals(E_TEST_COND))
              {
                  err = parseTestStateOrStepCondition(cond, crit);
              }
              else if (condType.equals(E_TC_COND))
              {
                  err = parseTcStateCondition(cond, crit);
              }
              else if (condType.equals(E_CPU_COND))
              {
                  err = parseTsCpuCondition(cond, crit);
              }
              else if (condType.equals(E_LOG_COND))
              {
                  err = parseRunLogCondition(cond, crit);
              }
              else
              {
                  err = "Unrecognized condition type: " + condType;
              }

              if (err != null)
              {
                  break;
              }

          } //end if element node

          cond = cond.getNextSibling();
      }

      return err;
  }

    private String parseMeasurementCondition(Node el, Criterion crit)
    {
    	String d = null;
        // ts and tc start at -2 so that a missing or non-numeric value stays below -1 and fails
        // the check after the loop, which is why the NumberFormatException is swallowed. Example:
        // ts="abc" leaves ts at -2 and returns the missing-attributes message, while ts="-1" is
        // accepted.
        int ts = -2;
        int tc = -2;
        String tab = null;
        String n = null;
        Condition.Op op = null;
        String v = null;

        NamedNodeMap attList = el.getAttributes();

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            if (attName.equals(A_DESCRIPTION))
            {
                d = attValue;
            }
            else if (attName.equals(A_TS))
            {
                try
                {
                    ts = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_TC))
            {
                try
                {
                    tc = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_TAB))
            {
            	tab = attValue;
            }
            else if (attName.equals(A_NAME))
            {
                n = attValue;
            }
            else if (attName.equals(A_OPERATOR))
            {
                // An operator that Condition.Op.ValueOf rejects returns at once with its own
                // message, before the required-attribute check.
                try
                {
                    op = Condition.Op.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                    return "Invalid Condition Operator";
                }
            }
            else if (attName.equals(A_VALUE))
            {
                v = attValue;
            }
        } //end for num attributes

        // All seven attributes are required, and ts and tc must be -1 or greater.
        if (ts < -1 || tc < -1 || tab == null || n == null || d == null || op == null ||
            v == null)
        {
            return "Missing required Measurement Condition attributes";
        }

        MeasurementCondition mc = new MeasurementCondition();
        mc.description = d;
        mc.ts = ts;
        mc.tc = tc;
        mc.tab = tab;
        mc.name = n;
        mc.operator = op;
        // Only the value is trimmed; description, tab and name keep any surrounding spaces.
        mc.value = v.trim();
        crit.setCondition(mc);

        return null;
    }

    private String parseMeasurementsCondition(Node el, Criterion crit)
    {
    	String d = null;
    	// The same -2 starting values as the single measurement form, here for both ts and tc
    	// pairs, so each of the four numbers must be present, numeric and at least -1.
    	int ts = -2;
    	int tc = -2;
    	String tab = null;
    	String n = null;
    	Condition.Op op = null;
    	
    	int ts2 = -2;
    	int tc2 = -2;
    	String tab2 = null;
    	String n2 = null;

    	NamedNodeMap attList = el.getAttributes();

    	for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
    	{
    		Node att = attList.item(attCnt);
    		String attName = att.getNodeName();
    		String attValue = att.getNodeValue();

    		if (attName.equals(A_DESCRIPTION))
    		{
    			d = attValue;
    		}
    		else if (attName.equals(A_TS))
    		{
    			try
    			{
    				ts = Integer.parseInt(attValue);
    			}
    			catch (NumberFormatException nfe)
    			{
    			}
    		}
    		else if (attName.equals(A_TC))
    		{
    			try
    			{
    				tc = Integer.parseInt(attValue);
    			}
    			catch (NumberFormatException nfe)
    			{
    			}
    		}
    		else if (attName.equals(A_TAB))
    		{
    			tab = attValue;
    		}
    		else if (attName.equals(A_NAME))
    		{
    			n = attValue;
    		}
    		else if (attName.equals(A_OPERATOR))
    		{
    			try
    			{
    				op = Condition.Op.ValueOf(attValue);
    			}
    			catch (RuntimeException e)
    			{
    				return "Invalid Condition Operator";
    			}
    		}
    		else if (attName.equals(A_TS2))
    		{
    			try
    			{
    				ts2 = Integer.parseInt(attValue);
    			}
    			catch (NumberFormatException nfe)
    			{
    			}
    		}
    		else if (attName.equals(A_TC2))
    		{
    			try
    			{
    				tc2 = Integer.parseInt(attValue);
    			}
    			catch (NumberFormatException nfe)
    			{
    			}
    		}
    		else if (attName.equals(A_TAB2))
    		{
    			tab2 = attValue;
    		}
    		else if (attName.equals(A_NAME2))
    		{
    			n2 = attValue;
    		}
    	} //end for num attributes

    	// Ten attributes are required, covering both measurement references; this form takes no
    	// value.
    	if (ts < -1 || tc < -1 || tab == null || n == null || d == null || op == null
    			 || ts2 < -1 || tc2 < -1 || tab2 == null || n2 == null)
    	{
    		return "Missing required Measurements Condition attributes";
    	}

    	MeasurementsCondition mc = new MeasurementsCondition();
    	mc.description = d;
    	mc.ts = ts;
    	mc.tc = tc;
    	mc.tab = tab;
    	mc.name = n;
    	mc.operator = op;
    	
    	mc.ts2 = ts2;
    	mc.tc2 = tc2;
    	mc.tab2 = tab2;
    	mc.name2 = n2;
    	
    	crit.setCondition(mc);

    	return null;
    }
    
    
    private String parseTestStateOrStepCondition(Node el, Criterion crit)
    {
        String d = null;
        String s = null;
        Condition.Op op = null;

        NamedNodeMap attList = el.getAttributes();

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            if (attName.equals(A_DESCRIPTION))
            {
                d = attValue;
            }
            else if (attName.equals(A_STATE))
            {
                s = attValue;
            }
            else if (attName.equals(A_OPERATOR))
            {
                try
                {
                    op = Condition.Op.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                    return "Invalid Condition Operator";
                }
            }
        } //end for num attributes

        // Description, state and operator are required. The state is then trimmed, but the
        // description is not.
        if (s == null || d == null || op == null)
        {
            return "Missing required TestStateOrStep Condition attributes";
        }

        TestStateOrStepCondition tc = new TestStateOrStepCondition();
        tc.description = d;
        tc.stateOrStep = s.trim();
        tc.operator = op;
        crit.setCondition(tc);

        return null;

    }

    private String parseTcStateCondition(Node el, Criterion crit)
    {
        String d = null;
        int ts = -2;
        int tc = -2;
        String st = null;
        Condition.Op op = null;

        NamedNodeMap attList = el.getAttributes();

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            if (attName.equals(A_DESCRIPTION))
            {
                d = attValue;
            }
            else if (attName.equals(A_TS))
            {
                try
                {
                    ts = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_TC))
            {
                try
                {
                    tc = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_STATE))
            {
                st = attValue;
            }
            else if (attName.equals(A_OPERATOR))
            {
                try
                {
                    op = Condition.Op.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                    return "Invalid TcState Condition Operator";
                }
            }
        } //end for num attributes

        // Same rule as the measurement form: ts and tc must both parse to -1 or more.
        if (ts < -1 || tc < -1 || st == null || d == null || op == null)
        {
            return "Missing required TcState Condition attributes";
        }

        TcStateCondition tcCond = new TcStateCondition();
        tcCond.description = d;
        tcCond.ts = ts;
        tcCond.tc = tc;
        tcCond.state = st.trim();
        tcCond.operator = op;
        crit.setCondition(tcCond);

        return null;
    }

    private String parseTsCpuCondition(Node el, Criterion crit)
    {
        String d = null;
        // tc keeps -2 when missing and is not checked below, so a CPU condition without tc is
        // accepted with p set to -2. The name defaults to an empty string, not null, and is not
        // required.
        int ts = -2;
        int tc = -2;
        boolean pi = false;
        String n = "";
        String v = null;
        Condition.Op op = null;

        NamedNodeMap attList = el.getAttributes();

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            if (attName.equals(A_DESCRIPTION))
            {
                d = attValue;
            }
            else if (attName.equals(A_TS))
            {
                try
                {
                    ts = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_TC))
            {
                try
                {
                    tc = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_PER_INTERVAL))
            {
                // The per-interval flag is set by the attribute's mere presence and its value is
                // never read, so pi="false" still yields true.
                pi = true;
            }
            else if (attName.equals(A_NAME))
            {
                n = attValue;
            }
            else if (attName.equals(A_VALUE))
            {
                v = attValue;
            }
            else if (attName.equals(A_OPERATOR))
            {
                try
                {
                    op = Condition.Op.ValueOf(attValue);
                }
                catch (RuntimeException e)
                {
                    return "Invalid TsCpu Condition Operator";
                }
            }
        } //end for num attributes

        // Only value, ts, description and operator are required, with ts at -1 or more. The value
        // is stored untrimmed.
        if (v == null || ts < -1 || d == null || op == null)
        {
            return "Missing required TsCpu Condition attributes";
        }

        TsCpuCondition tsCpuCond = new TsCpuCondition();
        tsCpuCond.description = d;
        tsCpuCond.ts = ts;
        tsCpuCond.p = tc;
        tsCpuCond.perInterval = pi;
        tsCpuCond.name = n;
        tsCpuCond.operator = op;
        tsCpuCond.value = v;
        crit.setCondition(tsCpuCond);

        return null;
    }

    private String parseRunLogCondition(Node el, Criterion crit)
    {
        String d = null;
        // ts and tc start at -2, and the check below rejects only values under -2. Unlike the
        // other conditions, a run log condition may omit ts and tc, or give non-numeric ones, and
        // still be accepted with -2.
        int ts = -2;
        int tc = -2;
        int tc2 = 7;    // bitmask of log levels
        String msg = null;
        RunLogCondition.Comparison op = null;

        NamedNodeMap attList = el.getAttributes();

        for (int attCnt = 0; attCnt < attList.getLength(); attCnt++)
        {
            Node att = attList.item(attCnt);
            String attName = att.getNodeName();
            String attValue = att.getNodeValue();

            if (attName.equals(A_DESCRIPTION))
            {
                d = attValue;
            }
            else if (attName.equals(A_TS))
            {
                try
                {
                    ts = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_TC))
            {
                try
                {
                    tc = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_VALUE))
            {
                msg = attValue;
            }
            else if (attName.equals(A_TC2))
            {
                // A missing or non-numeric tc2 keeps the starting mask of 7.
                try
                {
                    tc2 = Integer.parseInt(attValue);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else if (attName.equals(A_OPERATOR))
            {
                try
                {
                    // The operator text is upper-cased before lookup, so any casing in the XML
                    // maps to the same Comparison name.
                    op = RunLogCondition.Comparison.ValueOf(attValue.toUpperCase());
                }
                catch (RuntimeException e)
                {
                    return "Invalid RunLog Condition Operator";
                }
            }
        } //end for num attributes

        // Message, description and operator are required, and the message is stored untrimmed.
        if (msg == null || ts < -2 || tc < -2 || d == null || op == null)
        {
            return "Missing required RunLog Condition attributes";
        }

        RunLogCondition runLogCond = new RunLogCondition();
        runLogCond.description = d;
        runLogCond.ts = ts;
        runLogCond.tc = tc;
        runLogCond.message = msg;
        runLogCond.operator = op;
        runLogCond.levelMask = tc2;
        crit.setCondition(runLogCond);

        return null;
    }
}
