package com.i2.explore.xdapi;

/** What the server's licence allows. */
public interface XDLicenseInfo
{
	public boolean isReadOnly() throws XDException;
}
