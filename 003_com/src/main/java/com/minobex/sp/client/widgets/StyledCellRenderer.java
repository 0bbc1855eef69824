package com.minobex.sp.client.widgets;

/** The 003 screens' name for the striped table cell renderer. */
public class StyledCellRenderer extends StripedCellRenderer
{
}
