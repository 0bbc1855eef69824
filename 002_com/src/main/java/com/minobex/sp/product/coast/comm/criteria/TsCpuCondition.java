/*
 * Holds a CPU condition: a Ts number, a process index, a statistic name, a comparison operator, a
 * value string and a per-interval flag. It is exposed to Tcl through attribute reads and writes
 * and written out as ls::config commands. referencesTestCase lets callers find conditions tied to
 * a particular Ts and process. Tcl sets the numeric and boolean fields through TclUtil parsers and
 * stores name and value as plain strings.
 */
package com.minobex.sp.product.coast.comm.criteria;

import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.common.TclJavaObjectRef;
import com.minobex.sp.common.TclUtil;

import tcl.lang.TclException;
import tcl.lang.TclObject;

public class TsCpuCondition extends Condition
{
  public static final String[] NAMES = {"AVG", "Control AVG", "Non-Control AVG"};
  public static final String[] PROCESSES = new String[9];
  static
  {
    PROCESSES[0] = "@TS-Level";
    for (int p = 0; p < 8; ++p)
    {
      PROCESSES[p+1] = "p" + p;
    }
  }
  int ts;
  /**
   * Defaults to -1, so referencesTestCase matches a new condition only when the caller passes -1
   * as the process id.
   */
  int p = -1;
  boolean perInterval = true;
  String name = "";
  String value = "";
  Op operator     = Op.EQ;

  public TsCpuCondition()
  {
    this.tclName = "TsCpuCondition";
  }

  public int getTs()
  {
    return ts;
  }

  public void setTs(int ts)
  {
    this.ts = ts;
  }

  public int getProcess()
  {
    return p;
  }

  public void setProcess(int p)
  {
    this.p = p;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getValue()
  {
    return value;
  }

  public void setPerInterval(boolean perInterval)
  {
    this.perInterval = perInterval;
  }

  public boolean isPerInterval()
  {
    return perInterval;
  }

  public void setValue(String value)
  {
    this.value = value;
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
  public boolean referencesTestCase(int iTsId, int iProcId)
  {
    // Both numbers must match exactly. For example, ts 2 and p 0 match (2, 0) but not (2, -1).
    return (ts == iTsId && p == iProcId);
  }

  @Override
  public Condition clone()
  {
    TsCpuCondition c = new TsCpuCondition();
    c.description = this.description;
    c.ts = this.ts;
    c.p = this.p;
    c.name = this.name;
    c.operator = this.operator;
    c.value = this.value;
    // perInterval is copied here and compared in equals; Tcl sets it through setAttribute and can
    // read it only through getAllAttributes.
    c.perInterval = this.perInterval;
    return c;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof TsCpuCondition)
    {
      TsCpuCondition c = (TsCpuCondition)o;
      // description is ignored, and the other condition needs non-null name and value. Every other
      // field, including perInterval, must match.
      return (c.name != null && c.value != null && c.operator == this.operator && c.perInterval == this.perInterval &&
          c.ts == this.ts && c.p == this.p &&
          c.name.equals(this.name) && c.value.equals(this.value));
    }
    return false;
  }

  @Override
  public void dumpTclConfig(String objectId, StringBuilder sb)
  {
    // Writes three ls::config lines. For object c1 with EQ, value "5", ts 2, p -1 and a true flag,
    // these are "-Operator EQ -Value "5"", "-Ts 2 -Process -1 -PerInterval true" and "-Name ..."
    // followed by a newline.
    final String prefix = "\nls::config " + objectId + " -";
    sb.append(prefix + "Operator " + operator.name());
    sb.append(" -Value \"" + XMLHandler.EscapeForTcl(value) + "\"");
    sb.append(prefix + "Ts " + ts);
    sb.append(" -Process " + p);
    sb.append(" -PerInterval " + perInterval);
    sb.append(prefix + "Name \"" + XMLHandler.EscapeForTcl(name) + "\"" + "\n");
  }

  @Override
  public TclObject getAllAttributes() throws TclException
  {
    TclUtil u = new TclUtil();
    u.add("Class", this.tclName);
    u.add("Description", this.description);
    u.add("Name", name);
    u.add("Operator", operator.name());
    u.add("PerInterval", perInterval);
    u.add("Process", p);
    u.add("Ts", ts);
    u.add("Value", value);
    return u.getList();
  }

  @Override
  public TclObject getAttribute(TclJavaObjectRef ref) throws TclException
  {
    // Lowercasing makes attribute names case-insensitive. Names beginning with "children" are
    // refused because this condition has no children.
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
    else if (attribute.equals("name"))
    {
      return TclUtil.CreatePair("Name", this.name);
    }
    else if(attribute.equals("process"))
    {
      return TclUtil.CreatePair("Process", this.p);
    }
    else if(attribute.equals("ts"))
    {
      return TclUtil.CreatePair("Ts", this.ts);
    }
    else if (attribute.equals("value"))
    {
      return TclUtil.CreatePair("Value", this.value);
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
    // Process and ts go through TclUtil.ParseInt and perinterval through TclUtil.ParseBoolean.
    // Class and description cannot be written, so a write to them reaches the unknown-attribute
    // error.
    if (attribute.equals("process"))
    {
      p = TclUtil.ParseInt(value);
    }
    else if(attribute.equals("ts"))
    {
      ts = TclUtil.ParseInt(value);
    }
    else if (attribute.equals("perinterval"))
    {
      perInterval = TclUtil.ParseBoolean(value);
    }
    else if (attribute.equals("name"))
    {
      // The name is stored as given.
      name = value.toString();
    }
    else if (attribute.equals("value"))
    {
      // this.value names the field, because the parameter also called value is the incoming
      // TclObject.
      this.value = value.toString();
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
