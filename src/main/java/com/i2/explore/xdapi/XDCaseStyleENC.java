/*
 * Lists the three case styles for a string property's stored values as fixed constants. The
 * private constructor keeps these the only instances, and toString gives the name.
 */
package com.i2.explore.xdapi;

/** Case a string property's values are stored in. */
public final class XDCaseStyleENC
{
	public static final XDCaseStyleENC NONE = new XDCaseStyleENC("NONE");
	public static final XDCaseStyleENC UPPER = new XDCaseStyleENC("UPPER");
	public static final XDCaseStyleENC LOWER = new XDCaseStyleENC("LOWER");

	private final String _name;

	private XDCaseStyleENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
