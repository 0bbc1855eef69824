package com.minobex.sp.client.widgets;

/** Another name of ChartStyler. */
public class ChartHelper extends ChartStyler
{
}
