package com.i2.explore.xdapi;

/** A group of users. */
public interface XDGroup extends XDObject
{
	public String getName() throws XDException;
	public String getLabel() throws XDException;
}
