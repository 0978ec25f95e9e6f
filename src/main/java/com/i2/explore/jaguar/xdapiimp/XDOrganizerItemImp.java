package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the organizer (a row of S_ORG_CLASS): a folder, or an item that acts on a class
 * (shows its results, edits, exports, runs a tool). Entries may be meant for one client type
 * only, and may belong to one user (saved queries); a user sees the entries of all and his own.
 * Folders flagged as dashboard folders make the dashboard; items flagged as tools are offered
 * on the results of their class and its subclasses. An entry is also an XDObject: a row of the
 * class S_ORG_CLASS.
 */
public class XDOrganizerItemImp extends RowObject implements XDOrganizerItem
{
	private static final String COLUMNS = "OBJ_ID, S_ORG_NAME, S_ORG_LABEL, S_ORG_TYPE, S_ORG_ACTION, S_ORG_CLS_ID, "
			+ "S_ORG_URL, S_ORG_REUSE_WINDOWS, S_ORG_EDIT_FORM, S_ORG_WINDOWS_CMD, S_ORG_UNIX_CMD, S_ORG_USR_ID, S_ORG_PARENT_ID";

	private final XDBaseConnectionImp _connection;
	private final String _objectID;
	private final String _name;
	private final String _label;
	private final String _type;
	private final String _action;
	private final long _classID;
	private final String _url;
	private final boolean _reuseWindows;
	private final String _editForm;
	private final String _windowsCommand;
	private final String _unixCommand;
	final long _ownerID;
	final long _parentID;

	private XDOrganizerItemImp(XDBaseConnectionImp connection, ResultSet rs) throws SQLException
	{
		_connection = connection;
		_objectID = rs.getString(1);
		_name = rs.getString(2);
		_label = rs.getString(3) != null ? rs.getString(3) : _name;
		_type = rs.getString(4);
		_action = rs.getString(5);
		_classID = rs.getLong(6);
		_url = rs.getString(7);
		_reuseWindows = rs.getBoolean(8);
		_editForm = rs.getString(9);
		_windowsCommand = rs.getString(10);
		_unixCommand = rs.getString(11);
		_ownerID = rs.getLong(12);
		_parentID = rs.getLong(13);
	}

	/**
	 * The entries that meet the condition (SQL on S_ORG_CLASS, with the parameters given) and
	 * that the user sees, for the client type (null: any), in their order.
	 */
	static XDOrganizerItemImp[] find(XDBaseConnectionImp conn, String condition, Object[] params, XDClientTypeENC client)
			throws XDException
	{
		List out = new ArrayList();
		StringBuffer sql = new StringBuffer("SELECT ").append(COLUMNS).append(" FROM S_ORG_CLASS WHERE ").append(condition)
				.append(" AND (S_ORG_USR_ID IS NULL OR S_ORG_USR_ID = ?)");
		List p = new ArrayList();
		for (int i = 0; i < params.length; i++)
			p.add(params[i]);
		p.add(new Long(Long.parseLong(conn.getXDUser().getObjectID())));
		if (client != null)
		{
			sql.append(" AND (S_ORG_CLIENT_TYPE IS NULL OR S_ORG_CLIENT_TYPE = ?)");
			p.add(client.toString());
		}
		sql.append(" ORDER BY S_ORG_SEQUENCE, S_ORG_NAME, OBJ_ID");
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement(sql.toString());
			try
			{
				FormQuery.bind(ps, p, 0);
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					out.add(new XDOrganizerItemImp(conn, rs));
				rs.close();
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
		return (XDOrganizerItemImp[]) out.toArray(new XDOrganizerItemImp[out.size()]);
	}

	public String getObjectID()
	{
		return _objectID;
	}

	public String getName()
	{
		return _name;
	}

	public String getLabel()
	{
		return _label;
	}

	public XDOrganizerItemTypeENC getType()
	{
		return "FOLDER".equals(_type) ? XDOrganizerItemTypeENC.FOLDER : XDOrganizerItemTypeENC.ITEM;
	}

	public XDOrganizerActionTypeENC getAction()
	{
		if ("OA_EDIT".equals(_action))
			return XDOrganizerActionTypeENC.OA_EDIT;
		if ("OA_EXPORT".equals(_action))
			return XDOrganizerActionTypeENC.OA_EXPORT;
		if ("OA_NS_RESULTS".equals(_action))
			return XDOrganizerActionTypeENC.OA_NS_RESULTS;
		if ("OA_RUN_TOOL".equals(_action))
			return XDOrganizerActionTypeENC.OA_RUN_TOOL;
		if ("OA_RUN_XNET_SCRIPT".equals(_action))
			return XDOrganizerActionTypeENC.OA_RUN_XNET_SCRIPT;
		return XDOrganizerActionTypeENC.OA_NONE;
	}

	/** The entries in this folder for the client type (null: any); none for an item. */
	public XDOrganizerItem[] getChildren(XDClientTypeENC clientType) throws XDException
	{
		if (getType() != XDOrganizerItemTypeENC.FOLDER)
			return new XDOrganizerItem[0];
		return find(_connection, "S_ORG_PARENT_ID = ?", new Object[] { new Long(Long.parseLong(_objectID)) }, clientType);
	}

	/** The class the item acts on, or null. */
	public XDClass getReferencedXDClass()
	{
		return _classID == 0 ? null : _connection.wrap(_connection.meta().getClass(_classID));
	}

	public XDOperationInfo getXDOperationInfo()
	{
		return new XDOperationInfoImp(_editForm, _windowsCommand, _unixCommand);
	}

	public String getURL()
	{
		return _url;
	}

	public boolean isReuseWindows()
	{
		return _reuseWindows;
	}

	public String toString()
	{
		return _name;
	}

	//
	// XDObject: the entry's row of S_ORG_CLASS
	//

	public boolean isNullID()
	{
		return _objectID == null;
	}

	public XDClass getBottomXDClass()
	{
		return _connection.getXDClassByDBName("S_ORG_CLASS");
	}

	public XDConnection getConnection()
	{
		return _connection;
	}

	public XDForm getXDForm() throws XDException
	{
		return getBottomXDClass().getDefaultXDForm();
	}
}
