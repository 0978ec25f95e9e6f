/*
 * Type-safe enumeration with SEARCHRESULT and EDIT; being another type, these constants cannot
 * stand in for XDPatternTypeENC's constants of the same names.
 */
package com.i2.explore.xdapi;

/** Use a class's preferred form is asked for. */
public final class XDPreferredFormTypeENC
{
	public static final XDPreferredFormTypeENC SEARCHRESULT = new XDPreferredFormTypeENC("SEARCHRESULT");
	public static final XDPreferredFormTypeENC EDIT = new XDPreferredFormTypeENC("EDIT");

	private final String _name;

	private XDPreferredFormTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
