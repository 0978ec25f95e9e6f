package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDSortDirectionENC;

/**
 * A column of the results page as the multi-column sort setup sees it: its alias (unique
 * identification string), its label, and its sort direction and order (1 sorts first, 0 means
 * not sorted).
 */
public class Property
{
	protected String _alias = null;
	protected String _label = null;
	protected XDSortDirectionENC _sortDirection = null;
	protected int _sortOrder = 0;

	public Property(String alias, String label, XDSortDirectionENC sortDirection, int sortOrder)
	{
		_alias = alias;
		_label = label;
		_sortDirection = sortDirection;
		_sortOrder = sortOrder;
	}

	public String getAlias()
	{
		return _alias;
	}

	public String getLabel()
	{
		return _label;
	}

	public XDSortDirectionENC getSortDirection()
	{
		return _sortDirection;
	}

	public void setSortDirection(XDSortDirectionENC sortDirection)
	{
		_sortDirection = sortDirection;
	}

	public int getSortOrder()
	{
		return _sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		_sortOrder = sortOrder;
	}

	/**
	 * @return whether the column is sorted
	 */
	public boolean isSorted()
	{
		return _sortOrder > 0 && _sortDirection != null;
	}
}
