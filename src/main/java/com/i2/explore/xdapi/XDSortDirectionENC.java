/*
 * Type-safe enumeration of two sort directions; the private constructor keeps these constants the
 * only instances, so == compares them.
 */
package com.i2.explore.xdapi;

/** Sort direction of a column. */
public final class XDSortDirectionENC
{
	public static final XDSortDirectionENC ASCENDING = new XDSortDirectionENC("ASCENDING");
	public static final XDSortDirectionENC DESCENDING = new XDSortDirectionENC("DESCENDING");

	private final String _name;

	private XDSortDirectionENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
