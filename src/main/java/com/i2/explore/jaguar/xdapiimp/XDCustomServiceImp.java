package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDCustomService;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDPatternTypeENC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The server's services beyond the data: saved queries. A saved query is an organizer item of
 * the user in the folder "Save Query Folder" (below "Systems Folder") that shows the results of
 * a class's form, with the form's query values kept as a search pattern of the class under the
 * query's name.
 */
public class XDCustomServiceImp implements XDCustomService
{
	static final String SYSTEMS_FOLDER = "Systems Folder";
	static final String SAVED_QUERIES_FOLDER = "Save Query Folder";

	private final XDBaseConnectionImp _connection;

	XDCustomServiceImp(XDBaseConnectionImp connection)
	{
		_connection = connection;
	}

	/**
	 * Saves the query values of the form (the pattern's form, if it names one) as the user's
	 * saved query of this name; one of the same name is replaced.
	 */
	public void saveQuery(String name, XDForm form, XDPatternDescriptor pattern) throws XDException
	{
		if (name == null || name.trim().length() == 0)
			throw new XDException("The query has no name");
		String n = name.trim();
		XDForm source = pattern != null && pattern.getXDForm() != null ? pattern.getXDForm() : form;
		if (!(source instanceof XDFormImp))
			throw new XDException("Not a form of this connection");
		XDFormImp f = ((XDFormImp) source).mainForm();
		MetaClass cls = f._baseClass._meta;
		long folder = savedQueriesFolder();
		long user = Long.parseLong(_connection.getXDUser().getObjectID());
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement(
					"DELETE FROM S_ORG_CLASS WHERE S_ORG_PARENT_ID = ? AND S_ORG_NAME = ? AND S_ORG_USR_ID = ?");
			try
			{
				ps.setLong(1, folder);
				ps.setString(2, n);
				ps.setLong(3, user);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
			Patterns.save(_connection, cls, n, XDPatternTypeENC.SEARCHRESULT, f.getKindName(), Patterns.fromForm(f));
			ps = _connection.jdbc().prepareStatement("INSERT INTO S_ORG_CLASS (OBJ_ID, S_ROT_CREATE_USR_ID, S_ROT_CREATE_DATE, "
					+ "S_ORG_NAME, S_ORG_LABEL, S_ORG_TYPE, S_ORG_ACTION, S_ORG_PARENT_ID, S_ORG_CLS_ID, S_ORG_USR_ID, "
					+ "S_ORG_EDIT_FORM, S_ORG_SEQUENCE) VALUES (?, ?, ?, ?, ?, 'ITEM', 'OA_NS_RESULTS', ?, ?, ?, ?, "
					+ "(SELECT COALESCE(MAX(S_ORG_SEQUENCE), 0) + 1 FROM S_ORG_CLASS WHERE S_ORG_PARENT_ID = ?))");
			try
			{
				ps.setLong(1, _connection.nextObjectID());
				ps.setLong(2, user);
				ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				ps.setString(4, n);
				ps.setString(5, n);
				ps.setLong(6, folder);
				ps.setLong(7, cls.id);
				ps.setLong(8, user);
				ps.setString(9, f.getKindName());
				ps.setLong(10, folder);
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

	/**
	 * Deletes the organizer item (a saved query with its pattern); a folder only with
	 * deleteChildren, and then with all it holds. Users delete their own items only, super users
	 * any.
	 */
	public void deleteQuery(XDOrganizerItem item, boolean deleteChildren) throws XDException
	{
		if (!(item instanceof XDOrganizerItemImp))
			throw new XDException("Not an organizer item of this connection");
		XDOrganizerItemImp o = (XDOrganizerItemImp) item;
		XDUserImp user = (XDUserImp) _connection.getXDUser();
		if (o._ownerID != Long.parseLong(user.getObjectID()) && !user.isSuperUser())
			throw new XDException("You may not delete " + o.getLabel());
		XDOrganizerItem[] children = o.getChildren(null);
		if (children.length > 0 && !deleteChildren)
			throw new XDException(o.getLabel() + " is not empty");
		for (int i = 0; i < children.length; i++)
			deleteQuery(children[i], true);
		if (o.getReferencedXDClass() != null)
			Patterns.delete(_connection, ((XDClassImp) o.getReferencedXDClass())._meta, o.getName(), XDPatternTypeENC.SEARCHRESULT);
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement("DELETE FROM S_ORG_CLASS WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, Long.parseLong(o.getObjectID()));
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

	/** The object ID of the folder of saved queries. */
	private long savedQueriesFolder() throws XDException
	{
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement("SELECT F.OBJ_ID FROM S_ORG_CLASS F, S_ORG_CLASS S "
					+ "WHERE F.S_ORG_NAME = ? AND F.S_ORG_PARENT_ID = S.OBJ_ID AND S.S_ORG_NAME = ? ORDER BY F.OBJ_ID");
			try
			{
				ps.setString(1, SAVED_QUERIES_FOLDER);
				ps.setString(2, SYSTEMS_FOLDER);
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					throw new XDException("The organizer has no folder " + SAVED_QUERIES_FOLDER);
				return rs.getLong(1);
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
