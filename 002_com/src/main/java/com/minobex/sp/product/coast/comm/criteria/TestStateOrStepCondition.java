/*
 * Holds a condition on a test state or step plus a comparison operator, and exposes it to Tcl
 * through attribute reads and writes and as ls::config commands. Writes made from Tcl go through
 * setAttribute. setAttribute matches a known state name without regard to case and stores it in
 * the spelling from PRE_STATES or POST_STATES. Any other input must be a step number, or a step
 * number followed by _DELAY or _WAITING. The plain setters store their argument without these
 * checks.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class TestStateOrStepCondition extends Condition
{
  /**
   * Starts empty, which no setAttribute path would accept; equals returns false when the other
   * condition's value is null.
   */
  String stateOrStep = "";
  Op     operator    = Op.EQ;

  /**
   * setAttribute searches PRE_STATES first and then POST_STATES; the array entry, not the caller's
   * spelling, becomes the stored value.
   */
  public static String[] PRE_STATES = { "INIT", "STARTING" };
  public static String[] POST_STATES = { "STARTED", "RUNNING", "STOPPING", "CLEANUP", "GEN_PER_SESSION",
    "WAIT_FOR_TRANSFERS", "FINAL", "COMPLETE", "COMPLETE_ERROR" };

  public TestStateOrStepCondition()
  {
    this.tclName = "TestStateOrStepCondition";
  }

  public String getStateOrStep()
  {
    return stateOrStep;
  }

  public void setStateOrStep(String stateOrStep)
  {
    this.stateOrStep = stateOrStep;
  }

  public Op getOperator()
  {
    return operator;
  }

  public void setOperator(Op operator)
  {
    this.operator = operator;
  }

  @Override
  public Condition clone()
  {
    // tclName is not copied because the constructor sets it.
    TestStateOrStepCondition c = new TestStateOrStepCondition();
    c.description = this.description;
    c.stateOrStep = this.stateOrStep;
    c.operator = this.operator;
    return c;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof TestStateOrStepCondition)
    {
      TestStateOrStepCondition c = (TestStateOrStepCondition)o;
      // description is ignored, so two conditions that differ only in description are equal.
      return (c.stateOrStep != null && c.operator == this.operator && c.stateOrStep.equals(this.stateOrStep));
    }
    return false;
  }

  @Override
  public void dumpTclConfig(String objectId, StringBuilder sb)
  {
    // Each append starts with the newline prefix, so objectId "c1", EQ and "3" produce the line
    // ls::config c1 -Operator EQ -StateOrStep "3", ending in a newline.
    final String prefix = "\nls::config " + objectId + " -";
    sb.append(prefix + "Operator " + operator.name());
    sb.append(" -StateOrStep \"" + XMLHandler.EscapeForTcl(stateOrStep) + "\"" + "\n");
  }

  @Override
  public TclObject getAllAttributes() throws TclException
  {
    TclUtil u = new TclUtil();
    u.add("Class", this.tclName);
    u.add("Description", this.description);
    u.add("Operator", operator.name());
    u.add("StateOrStep", stateOrStep);
    return u.getList();
  }

  @Override
  public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
  {
    // Attribute names are lowercased, so "StateOrStep" and "stateorstep" both match. Any name
    // beginning with "children" is rejected before the other checks.
    String attribute = ref.name.toLowerCase();
    if(attribute.startsWith("children"))
    {
      throw TclUtil.NoChildrenMsg(this.tclName);
    }
    if(attribute.equals("class"))
    {
      return TclUtil.CreatePair("Class", this.tclName);
    }
    else if(attribute.equals("description"))
    {
      return TclUtil.CreatePair("Description", this.description);
    }
    else if (attribute.equals("stateorstep"))
    {
      return TclUtil.CreatePair("StateOrStep", stateOrStep);
    }
    else if (attribute.equals("operator"))
    {
      return TclUtil.CreatePair("Operator", operator.name());
    }
    else
    {
      throw TclUtil.UnknownAttribute(this.tclName, attribute);
    }
  }

  @Override
  public void setAttribute(TclJavaObjectRef ref, TclObject value) throws TclException
  {
    String attribute = ref.name.toLowerCase();
    if(attribute.startsWith("children"))
    {
      throw TclUtil.NoChildrenMsg(this.tclName);
    }
    // Only stateorstep and operator can be written; class and description can be read, but a write
    // to them falls through to the unknown-attribute error.
    if (attribute.equals("stateorstep"))
    {
      final String sos = value.toString();
      for (int i= 0; i < PRE_STATES.length; ++i)
      {
        if (PRE_STATES[i].equalsIgnoreCase(sos))
        {
          stateOrStep = PRE_STATES[i];
          return;
        }
      }
      for (int i= 0; i < POST_STATES.length; ++i)
      {
        if (POST_STATES[i].equalsIgnoreCase(sos))
        {
          stateOrStep = POST_STATES[i];
          return;
        }
      }
      // Otherwise a plain step number, or <step>_DELAY / <step>_WAITING
      try
      {
        // "12_delay" splits into two parts and is stored as "12_DELAY", and "12_waiting" is stored
        // as "12_Waiting". "7" is a single part, checked by parseInt and stored as typed.
        // "1_2_DELAY" has three parts, so parseInt fails on the whole string.
        final String[] parts = sos.split("_");
        if (parts.length != 2)
        {
          // The parsed number is discarded; the call only rejects input that is not an integer.
          Integer.parseInt(sos);
          stateOrStep = sos;
        }
        else
        {
          // The number is rebuilt from the parsed int, so "007_DELAY" is stored as "7_DELAY",
          // while a plain "007" keeps its zeros.
          final int vId = Integer.parseInt(parts[0]);
          if (parts[1].equalsIgnoreCase("DELAY"))
          {
            stateOrStep = vId + "_DELAY";
          }
          else if (parts[1].equalsIgnoreCase("WAITING"))
          {
            stateOrStep = vId + "_Waiting";
          }
          else
          {
            throw TclUtil.GenericException("Invalid StateOrStep");
          }
        }
      }
      catch(NumberFormatException ex)
      {
        // Input that is not numeric gets the same Tcl error as an unknown suffix.
        throw TclUtil.GenericException("Invalid StateOrStep");
      }
    }
    else if (attribute.equals("operator"))
    {
      operator = TclUtil.CheckEnum(Op.class, value);
    }
    else
    {
      throw TclUtil.UnknownAttribute(this.tclName, attribute);
    }
  }
}
