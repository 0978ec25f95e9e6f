package com.i2.explore.xdapi;

/** Names a form of a class without building it. */
public interface XDFormDescriptor
{
	public String getLabel() throws XDException;
	public String getName() throws XDException;
	public String getOwningXDClassDBName() throws XDException;
	public boolean isCompound() throws XDException;
}
