/*
 * Type-safe enumeration of the four ways a keyword search can match; the private constructor
 * allows no other instances, so a value is tested with == against these constants, and toString
 * yields its name.
 */
package com.i2.explore.xdapi;

/** How a keyword search matches the context-searchable properties. */
public final class XDContextSearchTypeENC
{
	public static final XDContextSearchTypeENC BASIC = new XDContextSearchTypeENC("BASIC");
	public static final XDContextSearchTypeENC EXACT = new XDContextSearchTypeENC("EXACT");
	public static final XDContextSearchTypeENC STARTS_WITH = new XDContextSearchTypeENC("STARTS_WITH");
	public static final XDContextSearchTypeENC CONTAINS = new XDContextSearchTypeENC("CONTAINS");

	private final String _name;

	private XDContextSearchTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
