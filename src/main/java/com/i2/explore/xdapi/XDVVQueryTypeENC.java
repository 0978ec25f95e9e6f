package com.i2.explore.xdapi;

/** Which valid values to list: the valid ones, those already stored, or those that qualify under the other criteria. */
public final class XDVVQueryTypeENC
{
	public static final XDVVQueryTypeENC VALID = new XDVVQueryTypeENC("VALID");
	public static final XDVVQueryTypeENC EXISTING = new XDVVQueryTypeENC("EXISTING");
	public static final XDVVQueryTypeENC QUALIFIED = new XDVVQueryTypeENC("QUALIFIED");

	private final String _name;

	private XDVVQueryTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
