package com.i2.explore.xdapi;

/** One database a configuration entry can connect to. */
public interface XDDBInfoConfig
{
	public String getDataBaseLabel() throws XDException;
}
