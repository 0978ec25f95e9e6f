/*
 * Type-safe enumeration of the two database vendors it names; only these constants exist, and
 * toString returns the vendor name.
 */
package com.i2.explore.xdapi;

/** Vendor of the database behind a connection. */
public final class XDDBVendorENC
{
	public static final XDDBVendorENC ORACLE = new XDDBVendorENC("ORACLE");
	public static final XDDBVendorENC DB2 = new XDDBVendorENC("DB2");

	private final String _name;

	private XDDBVendorENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
