package com.minobex.sp.product.coast.comm.csv;

import java.util.regex.Pattern;

/**
 * One condition of a CSV criterion: a field (column) or the row number, an operator and a value.
 */
public class CsvCondition
{
    public enum Kind
    {
        FIELD, ROW;

        /** A condition made in the editor tests a field. */
        public static final Kind DEFAULT = FIELD;
    }

    public enum Operator
    {
        EQ("=="), NEQ("!="), GT(">"), LT("<"), GTE(">="), LTE("<="), REGEX("regex");

        public final String label;

        private Operator(String label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }

        /** The ordering operators compare numbers; the others compare text. */
        public boolean isNumeric()
        {
            return this == GT || this == LT || this == GTE || this == LTE;
        }
    }

    public Kind kind = Kind.DEFAULT;
    public String fieldName = "";
    public Operator operator = Operator.EQ;
    public String value = "";

    public CsvCondition()
    {
    }

    public CsvCondition(CsvCondition other)
    {
        kind = other.kind;
        fieldName = other.fieldName;
        operator = other.operator;
        value = other.value;
    }

    /** Tests a field's text; a numeric operator on text that is no number does not match. */
    public boolean matches(String text)
    {
        switch (operator)
        {
            case EQ: return value.equals(text);
            case NEQ: return !value.equals(text);
            case REGEX: return Pattern.compile(value).matcher(text).matches();
            default:
                try
                {
                    int c = Double.compare(Double.parseDouble(text), Double.parseDouble(value));
                    return operator == Operator.GT ? c > 0 : operator == Operator.LT ? c < 0 : operator == Operator.GTE ? c >= 0 : c <= 0;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
        }
    }

    /** Tests a (1-based) row number. */
    public boolean matches(int row)
    {
        return matches(String.valueOf(row));
    }

    public String getDescription()
    {
        return (kind == Kind.ROW ? "row" : fieldName) + " " + operator + " " + value;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CsvCondition)) return false;
        CsvCondition c = (CsvCondition) o;
        return kind == c.kind && operator == c.operator && fieldName.equals(c.fieldName) && value.equals(c.value);
    }

    @Override
    public int hashCode()
    {
        return fieldName.hashCode() * 31 + value.hashCode();
    }
}
