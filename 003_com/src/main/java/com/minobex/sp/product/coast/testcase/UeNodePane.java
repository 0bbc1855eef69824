package com.minobex.sp.product.coast.testcase;

import java.util.List;

/** The UEs of a test server that a test case's UE node can use (TestCaseSystem.getUes). */
public final class UeNodePane
{
    public static final class Ue
    {
        public final String serialNum;
        public final String usbSlotId;
        public final String manufacturer;
        public final String product;
        public final String meid;
        public final List<Sim> sims;

        public Ue(String serialNum, String usbSlotId, String manufacturer, String product, String meid, List<Sim> sims)
        {
            this.serialNum = serialNum;
            this.usbSlotId = usbSlotId;
            this.manufacturer = manufacturer;
            this.product = product;
            this.meid = meid;
            this.sims = sims;
        }

        @Override
        public String toString()
        {
            return serialNum;
        }
    }

    public static final class Sim
    {
        public final boolean active;
        public final String name;
        public final String provider;
        public final String mdn;

        public Sim(boolean active, String name, String provider, String mdn)
        {
            this.active = active;
            this.name = name;
            this.provider = provider;
            this.mdn = mdn;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
