package com.i2.explore.xdapi;

/** A type of note. */
public interface XDNoteType
{
	public String getLabel() throws XDException;
}
