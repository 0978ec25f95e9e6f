/*
 * Declares the four aggregate functions as constants. The constructor is private, so these are the
 * only instances and == comparison is enough. toString gives the SQL-style name.
 */
package com.i2.explore.xdapi;

/** Aggregate functions an item set computes over a column. */
public final class XDAggregateFunctionTypeENC
{
	public static final XDAggregateFunctionTypeENC SUM = new XDAggregateFunctionTypeENC("SUM");
	public static final XDAggregateFunctionTypeENC AVG = new XDAggregateFunctionTypeENC("AVG");
	public static final XDAggregateFunctionTypeENC MIN = new XDAggregateFunctionTypeENC("MIN");
	public static final XDAggregateFunctionTypeENC MAX = new XDAggregateFunctionTypeENC("MAX");

	private final String _name;

	private XDAggregateFunctionTypeENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
