/*
 * Type-safe enumeration of the two saved pattern kinds; only these instances exist, and toString
 * gives the name.
 */
package com.i2.explore.xdapi;

/** Kind of saved form pattern. */
public final class XDPatternTypeENC
{
	public static final XDPatternTypeENC SEARCHRESULT = new XDPatternTypeENC("SEARCHRESULT");
	public static final XDPatternTypeENC EDIT = new XDPatternTypeENC("EDIT");

	private final String _name;

	private XDPatternTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
