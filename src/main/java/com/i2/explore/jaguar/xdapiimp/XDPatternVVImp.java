package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDPatternVV;

/** A pattern a property's values must match, and what it means. */
public class XDPatternVVImp implements XDPatternVV
{
	private final String _value;
	private final String _comment;

	XDPatternVVImp(String value, String comment)
	{
		_value = value;
		_comment = comment;
	}

	public String getValue()
	{
		return _value;
	}

	public String getComment()
	{
		return _comment;
	}
}
