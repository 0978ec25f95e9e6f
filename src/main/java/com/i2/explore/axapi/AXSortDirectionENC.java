package com.i2.explore.axapi;

/**
 * Sort directions for the alert item sets. The names match those of XDSortDirectionENC, which
 * the item sets rely on when they hand a direction on to the data API.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXSortDirectionENC
{
	public static final AXSortDirectionENC ASCENDING = new AXSortDirectionENC("ASCENDING");
	public static final AXSortDirectionENC DESCENDING = new AXSortDirectionENC("DESCENDING");

	private AXSortDirectionENC(String name)
	{
		_name = name;
	}

	/**
	 * Returns the name of the constant.
	 */
	public String toString()
	{
		return _name;
	}

	private final String _name;
}
