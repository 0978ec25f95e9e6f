/*
 * Type-safe enumeration of eight edit outcomes; the private constructor allows only these
 * instances, so a status is compared with == and toString gives its name.
 */
package com.i2.explore.xdapi;

/** Outcome of the last edit of an item. */
public final class XDEditStatusENC
{
	/**
	 * UNSET and NOEDIT are distinct instances, so a check for one never matches the other.
	 */
	public static final XDEditStatusENC UNSET = new XDEditStatusENC("UNSET");
	public static final XDEditStatusENC NOEDIT = new XDEditStatusENC("NOEDIT");
	public static final XDEditStatusENC INSERTED = new XDEditStatusENC("INSERTED");
	public static final XDEditStatusENC MODIFIED = new XDEditStatusENC("MODIFIED");
	public static final XDEditStatusENC DELETED = new XDEditStatusENC("DELETED");
	public static final XDEditStatusENC MOVED = new XDEditStatusENC("MOVED");
	public static final XDEditStatusENC FAILED = new XDEditStatusENC("FAILED");
	public static final XDEditStatusENC CANCELLED = new XDEditStatusENC("CANCELLED");

	private final String _name;

	private XDEditStatusENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
