/*
 * Declares one organizer tree node: its ID, name and label, its type and action, the class it
 * refers to, its operation info, a URL and a window reuse flag.
 */
package com.i2.explore.xdapi;

/** A folder or an entry of the organizer tree. */
public interface XDOrganizerItem
{
	public String getObjectID() throws XDException;
	public String getName() throws XDException;
	public String getLabel() throws XDException;
	public XDOrganizerItemTypeENC getType() throws XDException;
	public XDOrganizerActionTypeENC getAction() throws XDException;
	/**
	 * getChildren takes the client type as an argument.
	 */
	public XDOrganizerItem[] getChildren(XDClientTypeENC clientType) throws XDException;
	public XDClass getReferencedXDClass() throws XDException;
	public XDOperationInfo getXDOperationInfo() throws XDException;
	public String getURL() throws XDException;
	public boolean isReuseWindows() throws XDException;
}
