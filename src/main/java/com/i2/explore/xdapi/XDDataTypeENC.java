/*
 * Type-safe enumeration of the six data types; the private constructor allows only these
 * instances, so comparing with == is enough.
 */
package com.i2.explore.xdapi;

/** Data types of properties and columns. */
public final class XDDataTypeENC
{
	public static final XDDataTypeENC STRING = new XDDataTypeENC("STRING");
	public static final XDDataTypeENC INTEGER = new XDDataTypeENC("INTEGER");
	public static final XDDataTypeENC FLOAT = new XDDataTypeENC("FLOAT");
	public static final XDDataTypeENC DATE = new XDDataTypeENC("DATE");
	public static final XDDataTypeENC TIMESTAMP = new XDDataTypeENC("TIMESTAMP");
	public static final XDDataTypeENC BOOLEAN = new XDDataTypeENC("BOOLEAN");

	/**
	 * The constant's name, equal to its field name, which toString returns.
	 */
	private final String _name;

	private XDDataTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
