package com.minobex.sp.product.coast.testcase;

/** Holds the TasServices of the running program (set at login); null until set. */
public final class TasServicesFactory
{
    private static TasServices service;

    private TasServicesFactory()
    {
    }

    public static void SetService(TasServices s)
    {
        service = s;
    }

    public static TasServices Instance()
    {
        return service;
    }
}
