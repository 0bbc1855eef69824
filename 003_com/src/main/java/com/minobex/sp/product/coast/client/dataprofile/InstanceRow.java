package com.minobex.sp.product.coast.client.dataprofile;

import com.minobex.sp.product.coast.testcase.P_DMF;

/**
 * One row of the data profile's assignment table: a mainflow instance (pair is its mainflow) or
 * one of its subflows (a display pair of id -9999), with the settings row of that flow.
 */
final class InstanceRow
{
	P_DMF.Pair pair;
	P_DMF.AData instance;
	P_DMF.Row row;
}
