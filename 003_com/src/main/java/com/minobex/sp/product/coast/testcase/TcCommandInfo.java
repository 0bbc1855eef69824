package com.minobex.sp.product.coast.testcase;

/**
 * An on-demand command of a running test case: the Tcl command line that the test case's
 * command handler runs (TestCaseSystem.executeTcCommand, the command sequence's OnDemandCommand).
 */
public class TcCommandInfo
{
    private final String command;

    public TcCommandInfo(String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }

    @Override
    public String toString()
    {
        return command;
    }
}
