package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDNoteType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A note: a row of S_TXD_CLASS. It hangs on the object whose ID S_TXD_ENTITY_ID holds, a class
 * (a row of S_CLS_TABLE) or an item; a private note is seen by its author only.
 */
public class XDNoteImp extends XDItemImp implements XDNote
{
	XDNoteImp(int numCols, XDItemSetImp itemSet, XDBaseConnectionImp connection, String objectID)
	{
		super(numCols, itemSet, connection, objectID);
	}

	/** The title (S_TXD_NAME). */
	public String getLabel() throws XDException
	{
		return detailValue("S_TXD_NAME");
	}

	public String getText() throws XDException
	{
		return detailValue("S_TXD_TEXT");
	}

	/** The note's type (S_TXD_ITY_ID), or null. */
	public XDNoteType getXDNoteType() throws XDException
	{
		String id = detailValue("S_TXD_ITY_ID");
		if (id == null)
			return null;
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement("SELECT S_ITY_NAME FROM S_ITY_CLASS WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, Long.parseLong(id));
				ResultSet rs = ps.executeQuery();
				XDNoteType t = rs.next() ? new XDNoteTypeImp(rs.getString(1)) : null;
				rs.close();
				return t;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
	}

	public String getLanguageCode() throws XDException
	{
		return detailValue("S_TXD_LANGUAGE");
	}

	/** When the note was written (S_ROT_CREATE_DATE), in the user's date and time format. */
	public String getTextCreationTimestamp() throws XDException
	{
		return detailValue("S_ROT_CREATE_DATE");
	}

	public boolean isUrgent() throws XDException
	{
		return "true".equals(detailValue("S_TXD_IS_URGENT"));
	}

	/** Whether the note hangs on a class (its object is a row of S_CLS_TABLE). */
	public boolean isAttachedToClass() throws XDException
	{
		String e = detailValue("S_TXD_ENTITY_ID");
		return e != null && _connection.meta().getClass(Long.parseLong(e)) != null;
	}

	public boolean isAttachedToItem() throws XDException
	{
		return detailValue("S_TXD_ENTITY_ID") != null && !isAttachedToClass();
	}

	public boolean isPrivate() throws XDException
	{
		return "true".equals(detailValue("S_TXD_IS_PRIVATE"));
	}

	/** Whether the user of the connection may see the note: it is not private, or the user wrote it. */
	boolean isVisible() throws XDException
	{
		if (!isPrivate())
			return true;
		String author = detailValue("S_ROT_CREATE_USR_ID");
		return author != null && author.equals(_connection.getXDUser().getObjectID());
	}
}
