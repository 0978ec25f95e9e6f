package com.i2.explore.xdapi;

/** How an organizer item's tool is run: its edit form and its command lines. */
public interface XDOperationInfo
{
	public String getEditFormName() throws XDException;
	public XDCommandInfo getWindowsXDCommandInfo() throws XDException;
	public XDCommandInfo getUnixXDCommandInfo() throws XDException;
}
