/*
 * Type-safe enumeration of the two client types; the private constructor allows only these
 * instances, and toString returns each one's name.
 */
package com.i2.explore.xdapi;

/** Client an organizer item is meant for. */
public final class XDClientTypeENC
{
	public static final XDClientTypeENC XNET = new XDClientTypeENC("XNET");
	public static final XDClientTypeENC DESKTOP = new XDClientTypeENC("DESKTOP");

	private final String _name;

	private XDClientTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
