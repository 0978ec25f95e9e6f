package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDVirtualPointer;

/**
 * Base of the XDObjects other than items that stand for a stored row (a class, a property, a unit,
 * an organizer entry): the notes and attachments are those of the object ID, the metamodel object
 * is the object itself, and there is no virtual pointer.
 */
abstract class RowObject implements XDObject
{
	public boolean isNullID()
	{
		return false;
	}

	public XDNote[] getNotes() throws XDException
	{
		return Annotations.notes((XDBaseConnectionImp) getConnection(), getObjectID());
	}

	public int getNumberOfNotes() throws XDException
	{
		return getNotes().length;
	}

	public XDAttachment[] getAttachments() throws XDException
	{
		return Annotations.attachments((XDBaseConnectionImp) getConnection(), getObjectID());
	}

	public XDAttachment[] getAttachments(boolean refresh) throws XDException
	{
		return getAttachments();
	}

	public int getNumberOfAttachments() throws XDException
	{
		return getAttachments().length;
	}

	public Object getMetamodelXDObject()
	{
		return this;
	}

	/** Only items are pointed at before they are stored. */
	public XDVirtualPointer getXDVirtualPointer()
	{
		return null;
	}
}
