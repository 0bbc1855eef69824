package com.minobex.sp.product.coast.comm.util;

/** The name MobilityDetailPanel gives DecimalMath. */
public class Util extends DecimalMath
{
}
