/*
 * Declares what each stored object answers: its ID and whether that ID is null, its bottom class,
 * connection and form, and its notes and attachments together with their counts.
 */
package com.i2.explore.xdapi;

/** A stored object, known by its object ID. */
public interface XDObject
{
	public String getObjectID() throws XDException;
	public boolean isNullID() throws XDException;
	public XDClass getBottomXDClass() throws XDException;
	public XDConnection getConnection() throws XDException;
	public XDForm getXDForm() throws XDException;
	public XDNote[] getNotes() throws XDException;
	public int getNumberOfNotes() throws XDException;
	public XDAttachment[] getAttachments() throws XDException;
	/**
	 * The boolean overload lets the caller ask for a refresh; the plain one takes no such flag.
	 */
	public XDAttachment[] getAttachments(boolean refresh) throws XDException;
	public int getNumberOfAttachments() throws XDException;
	/**
	 * Returns a plain Object, so callers must cast it.
	 */
	public Object getMetamodelXDObject() throws XDException;
	public XDVirtualPointer getXDVirtualPointer() throws XDException;
}
