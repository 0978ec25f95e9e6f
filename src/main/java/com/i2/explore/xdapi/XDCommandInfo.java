package com.i2.explore.xdapi;

/** A command line that runs a tool on one platform. */
public interface XDCommandInfo
{
	public String getCommandLine() throws XDException;
}
