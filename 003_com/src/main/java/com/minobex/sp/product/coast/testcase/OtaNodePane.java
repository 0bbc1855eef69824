package com.minobex.sp.product.coast.testcase;

/** The WWAN radios of a test server that a test case's over-the-air node can use (TestCaseSystem.getWwans). */
public final class OtaNodePane
{
    public static final class Wwan
    {
        public final String name;
        public final String technology;
        public final String driverVersion;
        public final String simAdapter;
        public final int port;

        public Wwan(String name, String technology, String driverVersion, String simAdapter, int port)
        {
            this.name = name;
            this.technology = technology;
            this.driverVersion = driverVersion;
            this.simAdapter = simAdapter;
            this.port = port;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
