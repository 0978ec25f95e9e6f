package com.i2.explore.xdapi;

/** Kind of class in the class tree: a folder that only groups classes, or a class that holds items. */
public final class XDClassTypeENC
{
	public static final XDClassTypeENC FOLDER = new XDClassTypeENC("FOLDER");
	public static final XDClassTypeENC CLASS = new XDClassTypeENC("CLASS");

	private final String _name;

	private XDClassTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
