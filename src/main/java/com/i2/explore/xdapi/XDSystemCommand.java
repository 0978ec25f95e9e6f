package com.i2.explore.xdapi;

/** A command the system runs to open a file type. */
public interface XDSystemCommand
{
	public String getLabel() throws XDException;
}
