/*
 * Type-safe enumeration of SEARCH, RESULT and EDIT; its EDIT is a different type from EDIT in
 * XDPatternTypeENC and cannot stand in for it.
 */
package com.i2.explore.xdapi;

/** Purpose a form is defined for. */
public final class XDFormTypeENC
{
	public static final XDFormTypeENC SEARCH = new XDFormTypeENC("SEARCH");
	public static final XDFormTypeENC RESULT = new XDFormTypeENC("RESULT");
	public static final XDFormTypeENC EDIT = new XDFormTypeENC("EDIT");

	private final String _name;

	private XDFormTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
