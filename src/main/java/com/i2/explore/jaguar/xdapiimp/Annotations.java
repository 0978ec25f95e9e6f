package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDSortDirectionENC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes (rows of S_TXD_CLASS) and attachments (rows of S_GPH_CLASS) of an object: those whose
 * S_TXD_ENTITY_ID or S_GPH_ENTITY_ID holds its object ID. An object may be an item or a class
 * (a row of S_CLS_TABLE). The counts S_ROT_NOTE_COUNT and S_ROT_ATT_COUNT of the object follow
 * the edits of its notes and attachments.
 */
final class Annotations
{
	static final String NOTE_CLASS = "S_TXD_CLASS";
	static final String NOTE_ENTITY = "S_TXD_ENTITY_ID";
	static final String ATTACHMENT_CLASS = "S_GPH_CLASS";
	static final String ATTACHMENT_ENTITY = "S_GPH_ENTITY_ID";

	private Annotations()
	{
	}

	/** The object's notes, oldest first; the private notes of other users are left out. */
	static XDNote[] notes(XDBaseConnectionImp conn, String objectID) throws XDException
	{
		List rows = rowsOf(conn, NOTE_CLASS, NOTE_ENTITY, objectID);
		List out = new ArrayList();
		for (int i = 0; i < rows.size(); i++)
		{
			XDNoteImp n = (XDNoteImp) rows.get(i);
			if (n.isVisible())
				out.add(n);
		}
		return (XDNote[]) out.toArray(new XDNote[out.size()]);
	}

	/** The files attached to the object, oldest first. */
	static XDAttachment[] attachments(XDBaseConnectionImp conn, String objectID) throws XDException
	{
		List rows = rowsOf(conn, ATTACHMENT_CLASS, ATTACHMENT_ENTITY, objectID);
		return (XDAttachment[]) rows.toArray(new XDAttachment[rows.size()]);
	}

	private static List rowsOf(XDBaseConnectionImp conn, String classDBName, String entityProperty, String objectID)
			throws XDException
	{
		List out = new ArrayList();
		MetaClass c = conn.meta().getClassByDBName(classDBName);
		if (objectID == null || c == null)
			return out;
		XDFormImp form = (XDFormImp) conn.wrap(c).getDetailXDForm();
		XDFormImp helper = (XDFormImp) form.getHelperXDForm();
		((XDFormPropertyImp) helper.getXDFormPropertyByDBName(entityProperty)).setLiteralStringValue(objectID);
		((XDFormPropertyImp) helper.getXDFormPropertyByDBName("S_ROT_CREATE_DATE")).setSort(1, XDSortDirectionENC.ASCENDING);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		int n = set.executeQuery();
		for (int i = 0; i < n; i++)
			out.add(set.getXDItem(i));
		return out;
	}

	/** The object ID held in the entity column of a note or attachment row, or null. */
	static Long entityOf(XDBaseConnectionImp conn, MetaClass cls, long id) throws XDException
	{
		String column = entityColumn(cls);
		if (column == null)
			return null;
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("SELECT " + column + " FROM " + cls.dbName + " WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, id);
				ResultSet rs = ps.executeQuery();
				Long v = null;
				if (rs.next())
				{
					long e = rs.getLong(1);
					v = rs.wasNull() ? null : new Long(e);
				}
				rs.close();
				return v;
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

	/** The entity column of the note and attachment classes; null for other classes. */
	static String entityColumn(MetaClass cls)
	{
		if (cls.dbName.equals(NOTE_CLASS))
			return NOTE_ENTITY;
		if (cls.dbName.equals(ATTACHMENT_CLASS))
			return ATTACHMENT_ENTITY;
		return null;
	}

	/** Counts the object's notes and attachments again into its S_ROT_NOTE_COUNT and S_ROT_ATT_COUNT. */
	static void recount(XDBaseConnectionImp conn, Long objectID) throws XDException
	{
		if (objectID == null)
			return;
		MetaClass c = conn.findClassOfObject(objectID.longValue());
		if (c == null)
			return;
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("UPDATE " + c.dbName + " SET S_ROT_NOTE_COUNT = "
					+ "(SELECT COUNT(*) FROM S_TXD_CLASS WHERE S_TXD_ENTITY_ID = ?), S_ROT_ATT_COUNT = "
					+ "(SELECT COUNT(*) FROM S_GPH_CLASS WHERE S_GPH_ENTITY_ID = ?) WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, objectID.longValue());
				ps.setLong(2, objectID.longValue());
				ps.setLong(3, objectID.longValue());
				ps.executeUpdate();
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

	/** Deletes the notes of a deleted object and detaches its attachments. */
	static void dropFor(XDBaseConnectionImp conn, long objectID) throws XDException
	{
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("DELETE FROM S_TXD_CLASS WHERE S_TXD_ENTITY_ID = ?");
			try
			{
				ps.setLong(1, objectID);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
			ps = conn.jdbc().prepareStatement("UPDATE S_GPH_CLASS SET S_GPH_ENTITY_ID = NULL WHERE S_GPH_ENTITY_ID = ?");
			try
			{
				ps.setLong(1, objectID);
				ps.executeUpdate();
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
}
