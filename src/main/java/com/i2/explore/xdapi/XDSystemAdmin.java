package com.i2.explore.xdapi;

/** System settings of the server, such as its aliases. */
public interface XDSystemAdmin
{
	public String getSystemAlias(String name) throws XDException;
}
