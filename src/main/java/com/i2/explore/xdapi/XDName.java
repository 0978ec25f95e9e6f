package com.i2.explore.xdapi;

/** Anything known by a name. */
public interface XDName
{
	public String getName() throws XDException;
}
