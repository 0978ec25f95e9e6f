package com.i2.explore.xdapi;

/** A paged list of classes. */
public interface XDClassSet extends XDPageable
{
	public XDClass getXDClass(int row) throws XDException;
}
