package com.i2.explore.xdapi;

/** Tells the version of the database schema. */
public interface XDDBVersionProvider
{
	public String getDBVersion() throws XDException;
}
