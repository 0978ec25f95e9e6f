package com.i2.explore.jaguar.common.dbdata;

import java.io.Serializable;

/**
 * One column of a view, query result or edit: its name (the column alias).
 */
public class ColumnInfo implements Serializable
{
	private final String _name;

	public ColumnInfo(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public String toString()
	{
		return _name;
	}
}
