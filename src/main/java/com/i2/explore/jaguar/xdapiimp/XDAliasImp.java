package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDName;

/** A system alias (a row of S_ALS_CLASS): a name standing for a host or a path. */
public class XDAliasImp implements XDName
{
	private final String _name;
	private final String _value;

	XDAliasImp(String name, String value)
	{
		_name = name;
		_value = value;
	}

	/** The alias's name, e.g. DEF_HOST; null for no alias. */
	public String getName()
	{
		return _name;
	}

	/** What the alias stands for. */
	String getValue()
	{
		return _value;
	}

	public String toString()
	{
		return _name;
	}
}
