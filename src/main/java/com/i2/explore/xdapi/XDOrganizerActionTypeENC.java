/*
 * Type-safe enumeration of the actions an organizer item can run; the private constructor allows
 * only these six instances, so an action is tested with == and toString gives its name.
 */
package com.i2.explore.xdapi;

/** Action an organizer item runs when opened. */
public final class XDOrganizerActionTypeENC
{
	/**
	 * OA_NONE is one of the six instances, so "no action" is tested with == like any other action.
	 */
	public static final XDOrganizerActionTypeENC OA_NONE = new XDOrganizerActionTypeENC("OA_NONE");
	public static final XDOrganizerActionTypeENC OA_EDIT = new XDOrganizerActionTypeENC("OA_EDIT");
	public static final XDOrganizerActionTypeENC OA_EXPORT = new XDOrganizerActionTypeENC("OA_EXPORT");
	public static final XDOrganizerActionTypeENC OA_NS_RESULTS = new XDOrganizerActionTypeENC("OA_NS_RESULTS");
	public static final XDOrganizerActionTypeENC OA_RUN_TOOL = new XDOrganizerActionTypeENC("OA_RUN_TOOL");
	public static final XDOrganizerActionTypeENC OA_RUN_XNET_SCRIPT = new XDOrganizerActionTypeENC("OA_RUN_XNET_SCRIPT");

	private final String _name;

	private XDOrganizerActionTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
