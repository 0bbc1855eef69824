package com.minobex.sp.product.coast.comm.xml.apps.runscr;

import java.util.HashSet;
import java.util.Set;

public final class MTabFilter
{
    /**
     * Shows every tab: not showThese and no filters means isShown is always true.
     */
    public static final MTabFilter DEFAULT = new MTabFilter(false, new HashSet<>(0));

    public final boolean showThese;
    public final Set<String> filters;

    public MTabFilter(boolean showThese, Set<String> filters)
    {
        this.showThese = showThese;
        this.filters = filters;
    }

    public final boolean isDefault()
    {
        return (!showThese && filters.size() == 0);
    }

    public final boolean isShown(final String mtabName)
    {
        // if neither show nor hide any mtabs - show all
        // if not set and filters do not contain the tab - show it
        // if not set and contains the tab - hide it
        // if set and contains the tab - show it
        // if set and not contains the tab - hide it
        return ! (showThese ^ filters.contains(mtabName));
    }

	/**
	 * hashCode is not overridden, so equal filters may hash differently in hash-based collections.
	 */
	@Override
	public final boolean equals(Object other)
	{
		if(other == this)
        {
			return true;
        }

		if(other instanceof MTabFilter)
		{
			MTabFilter oTabFilter = (MTabFilter)other;
			if(showThese == oTabFilter.showThese && filters.equals(oTabFilter.filters))
            {
				return true;
            }
		}
		return false;
	}
}
