package com.minobex.sp.product.coast.testcase;

import java.util.EventObject;

/** A SUT of the test case changed; the source is the changed SUT's widget. */
public class SutUpdateEvent extends EventObject
{
    public SutUpdateEvent(Object source)
    {
        super(source);
    }
}
