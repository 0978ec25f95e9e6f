/*
 * Type-safe enumeration of column index kinds, with NONE for a column without an index; the
 * private constructor allows only these three instances, compared with ==.
 */
package com.i2.explore.xdapi;

/** Index on a property's column. */
public final class XDColumnIndexTypeENC
{
	public static final XDColumnIndexTypeENC NONE = new XDColumnIndexTypeENC("NONE");
	public static final XDColumnIndexTypeENC UNIQUE = new XDColumnIndexTypeENC("UNIQUE");
	public static final XDColumnIndexTypeENC NON_UNIQUE = new XDColumnIndexTypeENC("NON_UNIQUE");

	/**
	 * Each constant passes its own field name, so toString of UNIQUE gives "UNIQUE".
	 */
	private final String _name;

	private XDColumnIndexTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
