package com.i2.explore.xdapi;

/** Options that decide how forms are built. */
public interface XDFormOptions
{
	public void setAutoGenerateRelatedPointer(boolean autoGenerate) throws XDException;
	public void setHelperFormNestedPKLimit(int limit) throws XDException;
	public void setExposeHiddenProperties(boolean expose) throws XDException;
}
