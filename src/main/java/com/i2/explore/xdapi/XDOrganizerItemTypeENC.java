package com.i2.explore.xdapi;

/** Kind of organizer item: a folder holding other items, or an item with an action. */
public final class XDOrganizerItemTypeENC
{
	public static final XDOrganizerItemTypeENC FOLDER = new XDOrganizerItemTypeENC("FOLDER");
	public static final XDOrganizerItemTypeENC ITEM = new XDOrganizerItemTypeENC("ITEM");

	private final String _name;

	private XDOrganizerItemTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
