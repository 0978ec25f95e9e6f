package com.i2.explore.xdapi;

/** A pattern a property's values must match. */
public interface XDPatternVV
{
	public String getValue() throws XDException;
	public String getComment() throws XDException;
}
