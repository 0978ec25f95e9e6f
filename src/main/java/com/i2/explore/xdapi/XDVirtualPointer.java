package com.i2.explore.xdapi;

/** A handle on an item that may not be stored yet, for pointing at it before it is. */
public interface XDVirtualPointer
{
	public XDItem getXDItem() throws XDException;
}
