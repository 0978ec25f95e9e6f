/*
 * Type-safe enumeration with two instances, CONTAINER and STANDALONE; the private constructor
 * allows no others, and toString returns the name.
 */
package com.i2.explore.xdapi;

/** Where the connection's observers run. */
public final class XDObserverModeENC
{
	public static final XDObserverModeENC CONTAINER = new XDObserverModeENC("CONTAINER");
	public static final XDObserverModeENC STANDALONE = new XDObserverModeENC("STANDALONE");

	private final String _name;

	private XDObserverModeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
