package com.minobex.sp.product.coast.comm.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * One CSV criterion of a test case: the result (pass, fail or log) given when a row of the named CSV
 * file meets all of its conditions.
 */
public class CsvCriterion
{
    public static final int MAX_CONDITIONS = 4;

    public enum ResultType
    {
        PASS, FAIL, LOG
    }

    public enum Status
    {
        NONE, ACTIVE
    }

    private String fileName = "";
    private ResultType resultType = ResultType.PASS;
    private final List<CsvCondition> conditions = new ArrayList<>();
    private Status status = Status.NONE;

    public CsvCriterion()
    {
    }

    public CsvCriterion(CsvCriterion other)
    {
        this();
        copyFrom(other);
    }

    /** Copies file name, result type and conditions; the run-time status stays. */
    public void copyFrom(CsvCriterion other)
    {
        fileName = other.fileName;
        resultType = other.resultType;
        conditions.clear();
        for (CsvCondition c : other.conditions)
        {
            conditions.add(new CsvCondition(c));
        }
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName == null ? "" : fileName;
    }

    public ResultType getResultType()
    {
        return resultType;
    }

    public void setResultType(ResultType resultType)
    {
        this.resultType = resultType;
    }

    public List<CsvCondition> getConditions()
    {
        return conditions;
    }

    public void addCondition(CsvCondition condition)
    {
        conditions.add(condition);
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    /** Returns null when the criterion can be used, else the first error. */
    public String validate()
    {
        if (fileName.trim().length() == 0) return "Invalid CSV File Name";
        if (conditions.isEmpty()) return "No Conditions Defined";
        if (conditions.size() > MAX_CONDITIONS) return "Too many Conditions, only allow up to " + MAX_CONDITIONS;
        return null;
    }

    /** The text shown for the criterion, e.g. "PASS if a.csv: IMSI == 1". */
    public String getTitle()
    {
        StringBuilder sb = new StringBuilder(resultType + " if " + fileName + ":");
        for (int i = 0; i < conditions.size(); i++)
        {
            sb.append(i == 0 ? " " : " and ").append(conditions.get(i).getDescription());
        }
        return sb.toString();
    }

    /** Equal when file, result type and conditions (in order) are equal; status is ignored. */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CsvCriterion)) return false;
        CsvCriterion c = (CsvCriterion) o;
        return resultType == c.resultType && fileName.equals(c.fileName) && conditions.equals(c.conditions);
    }

    @Override
    public int hashCode()
    {
        return fileName.hashCode() * 31 + conditions.hashCode();
    }
}
