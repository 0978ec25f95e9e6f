/*
 * Type-safe enumeration of the six edit operations an item can carry; the private constructor
 * allows only these instances, so an operation is tested with ==.
 */
package com.i2.explore.xdapi;

/** Edit operation pending on an item. */
public final class XDEditOperationENC
{
	public static final XDEditOperationENC NOOP = new XDEditOperationENC("NOOP");
	public static final XDEditOperationENC INSERT = new XDEditOperationENC("INSERT");
	public static final XDEditOperationENC MODIFY = new XDEditOperationENC("MODIFY");
	public static final XDEditOperationENC DELETE = new XDEditOperationENC("DELETE");
	public static final XDEditOperationENC INSERTORMODIFY = new XDEditOperationENC("INSERTORMODIFY");
	public static final XDEditOperationENC MOVE = new XDEditOperationENC("MOVE");

	/**
	 * The field name of the constant, returned by toString, e.g. "INSERTORMODIFY".
	 */
	private final String _name;

	private XDEditOperationENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
