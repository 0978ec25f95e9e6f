package com.i2.explore.xdapi;

/** What an edit of several rows does when one row fails: abort all or go on with the rest. */
public final class XDEditFailureModeENC
{
	public static final XDEditFailureModeENC ABORT = new XDEditFailureModeENC("ABORT");
	public static final XDEditFailureModeENC CONTINUE = new XDEditFailureModeENC("CONTINUE");

	private final String _name;

	private XDEditFailureModeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
