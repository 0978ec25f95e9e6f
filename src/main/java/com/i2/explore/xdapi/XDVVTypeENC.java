/*
 * Type-safe enumeration of the four valid-value restriction kinds; the private constructor makes
 * these the only instances, so == compares them, and toString gives the name.
 */
package com.i2.explore.xdapi;

/** Kind of valid-value restriction on a property. */
public final class XDVVTypeENC
{
	public static final XDVVTypeENC NONE = new XDVVTypeENC("NONE");
	public static final XDVVTypeENC ENUM = new XDVVTypeENC("ENUM");
	public static final XDVVTypeENC RANGE = new XDVVTypeENC("RANGE");
	public static final XDVVTypeENC PATTERN = new XDVVTypeENC("PATTERN");

	private final String _name;

	private XDVVTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
