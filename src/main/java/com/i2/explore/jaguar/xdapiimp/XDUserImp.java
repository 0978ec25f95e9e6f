/*
 * Reads a user's properties from the row it was loaded with, and falls back to a separately loaded
 * S_USR_CLASS item when that row's form does not fetch a property. Each getter goes through
 * value(), so the same lookup serves names, contact fields, status, password warning days and the
 * preferred group. The locale and the group memberships are read with direct JDBC queries. A user
 * with no object ID gives null values and no groups.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A user: a row of S_USR_CLASS. Values the row's form lacks are read from the user's detail
 * row; the groups are those of S_UGM_CLASS.
 */
public class XDUserImp extends XDItemImp implements XDUser
{
	/**
	 * Holds the full S_USR_CLASS item, loaded on the first lookup that this row cannot answer and
	 * reused afterwards. It stays null while every requested property is on this row's form.
	 */
	private XDItemImp _detail;

	XDUserImp(int numCols, XDItemSetImp itemSet, XDBaseConnectionImp connection, String objectID)
	{
		super(numCols, itemSet, connection, objectID);
	}

	/** The value of the property with this DB name. */
	String value(String dbName) throws XDException
	{
		XDFormProperty p = _itemSet._form.getXDFormPropertyByDBName(dbName);
		// A column index of -1 means the form knows the property but this item set does not fetch
		// it, so the lookup goes on to the detail item.
		if (p != null && _itemSet.columnIndex(p) != -1)
			return getStringValue(p);
		// An unsaved user has no row to load, so a property missing from its form reads as null.
		if (_objectID == null)
			return null;
		if (_detail == null)
		{
			_detail = _connection.loadItem(_connection.meta().getClassByDBName("S_USR_CLASS"), _objectID);
			// _detail is still null at this point, so a later call tries the load again.
			if (_detail == null)
				throw new XDException("User " + _objectID + " does not exist");
		}
		XDFormProperty dp = _detail._itemSet._form.getXDFormPropertyByDBName(dbName);
		// A property that the detail form also lacks gives null, not an error.
		return dp == null ? null : _detail.getStringValue(dp);
	}

	/** The user's locale (S_USR_LOC_ID); English with ISO dates if the user has none. */
	XDLocaleInfo loadLocaleInfo() throws XDException
	{
		String loc = value("S_USR_LOC_ID");
		if (loc != null)
		{
			// The stored locale ID must parse as a long.
			XDLocaleInfo info = loadLocale(_connection, Long.parseLong(loc));
			if (info != null)
				return info;
		}
		// This fallback is used when the user has no locale ID or the ID matches no S_LOC_CLASS
		// row.
		return new XDLocaleInfoImp("en_US", "MM/dd/yyyy", "HH:mm:ss", "Yes", "No");
	}

	/** The locale of a row of S_LOC_CLASS, or null. */
	static XDLocaleInfo loadLocale(XDBaseConnectionImp connection, long id) throws XDException
	{
		try
		{
			PreparedStatement ps = connection.jdbc().prepareStatement("SELECT S_LOC_ID, S_LOC_DATE_FORMAT, S_LOC_TIME_FORMAT, "
					+ "S_LOC_TRUE_WORD, S_LOC_FALSE_WORD FROM S_LOC_CLASS WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, id);
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					return null;
				// The columns are taken in select order: locale ID, date format, time format, true
				// word, false word.
				return new XDLocaleInfoImp(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5));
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

	/** The user name. */
	public String getLabel() throws XDException
	{
		return value("S_USR_NAME");
	}

	public String getFirstName() throws XDException
	{
		return value("S_USR_FIRST_NAME");
	}

	public String getMiddleName() throws XDException
	{
		return value("S_USR_MIDDLE_NAME");
	}

	public String getLastName() throws XDException
	{
		return value("S_USR_LAST_NAME");
	}

	/** First, middle and last name, as far as given; the user name if none is. */
	public String getPrintableName() throws XDException
	{
		StringBuffer b = new StringBuffer();
		// For example, first "Ann", middle "" and last "Lee" give "Ann Lee". If all three are null
		// or empty, the user name is returned.
		String[] parts = { getFirstName(), getMiddleName(), getLastName() };
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null && parts[i].length() > 0)
			{
				if (b.length() > 0)
					b.append(' ');
				b.append(parts[i]);
			}
		}
		return b.length() > 0 ? b.toString() : getLabel();
	}

	public String getEmail() throws XDException
	{
		return value("S_USR_MAILADDR");
	}

	public String getFax() throws XDException
	{
		return value("S_USR_FAX");
	}

	public String getTelephoneNumber() throws XDException
	{
		return value("S_USR_PHONE");
	}

	/** The lines of the street address. */
	public String[] getStreetAddress() throws XDException
	{
		String s = value("S_USR_STREET");
		// "1 Main St\r\nSuite 2" gives two lines, and a null value gives an empty array.
		return s == null ? new String[0] : s.split("\r?\n");
	}

	public String getCity() throws XDException
	{
		return value("S_USR_CITY");
	}

	public String getState() throws XDException
	{
		return value("S_USR_STATE");
	}

	public String getZipCode() throws XDException
	{
		return value("S_USR_ZIP");
	}

	public String getCountry() throws XDException
	{
		return value("S_USR_COUNTRY");
	}

	public String getActiveStatus() throws XDException
	{
		return value("S_USR_ACTIVE_STATUS");
	}

	public int getPasswordWarningDays() throws XDException
	{
		String v = value("S_USR_PWD_WARNING_DAYS");
		// A missing value counts as 0.
		return v == null ? 0 : Integer.parseInt(v);
	}

	public boolean isSuperUser() throws XDException
	{
		// Only the exact string "true" counts. "TRUE", "1" and null all give false.
		return "true".equals(value("S_USR_IS_SUPER"));
	}

	/** The groups the user belongs to (S_UGM_CLASS), by name. */
	public XDGroup[] getXDGroups() throws XDException
	{
		List out = new ArrayList();
		if (_objectID != null)
		{
			try
			{
				// The join to S_PMG_CLASS exists only to order the memberships by group name.
				PreparedStatement ps = _connection.jdbc().prepareStatement("SELECT M.S_UGM_PMG_ID FROM S_UGM_CLASS M "
						+ "JOIN S_PMG_CLASS G ON G.OBJ_ID = M.S_UGM_PMG_ID WHERE M.S_UGM_USR_ID = ? ORDER BY G.S_PMG_NAME");
				List ids = new ArrayList();
				try
				{
					ps.setLong(1, Long.parseLong(_objectID));
					ResultSet rs = ps.executeQuery();
					while (rs.next())
						ids.add(rs.getString(1));
					rs.close();
				}
				finally
				{
					ps.close();
				}
				// The statement is already closed before each ID is resolved through the
				// connection.
				for (int i = 0; i < ids.size(); i++)
				{
					Object g = _connection.getXDObject((String) ids.get(i));
					// An ID that does not resolve to an XDGroup is skipped.
					if (g instanceof XDGroup)
						out.add(g);
				}
			}
			catch (SQLException e)
			{
				throw new XDException(e);
			}
		}
		// The result is an empty array, never null, when the user is unsaved or belongs to no
		// group.
		return (XDGroup[]) out.toArray(new XDGroup[out.size()]);
	}

	/** The group named by S_USR_PMG_ID, or null. */
	public XDGroup getPreferredGroup() throws XDException
	{
		String id = value("S_USR_PMG_ID");
		if (id == null)
			return null;
		Object g = _connection.getXDObject(id);
		return g instanceof XDGroup ? (XDGroup) g : null;
	}
}
