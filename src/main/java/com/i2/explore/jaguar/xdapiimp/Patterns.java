package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDPatternTypeENC;
import com.i2.explore.xdapi.XDSortDirectionENC;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved patterns of the classes (rows of S_PAT_CLASS): a search pattern holds a form's query
 * values and sort, an edit pattern values to put into items. A pattern is known by its name,
 * type and class. Its values are kept as text, one line each, fields separated by tabs:
 * <br>V path literal value unit: a value of the property at the path (its unique identification string);
 * <br>S path order direction: the sort;
 * <br>O ids: the object ID criterion; U true|false: unique rows.
 */
final class Patterns
{
	private Patterns()
	{
	}

	/** The names of the class's patterns of the type, by name. */
	static String[] names(XDBaseConnectionImp conn, MetaClass cls, XDPatternTypeENC type) throws XDException
	{
		List out = new ArrayList();
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement(
					"SELECT S_PAT_NAME FROM S_PAT_CLASS WHERE S_PAT_CLS_ID = ? AND S_PAT_TYPE = ? ORDER BY S_PAT_NAME");
			try
			{
				ps.setLong(1, cls.id);
				ps.setString(2, type.toString());
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					out.add(rs.getString(1));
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
		return (String[]) out.toArray(new String[out.size()]);
	}

	/** The values of the pattern, or null if the class has no such pattern. */
	static String load(XDBaseConnectionImp conn, MetaClass cls, String name, XDPatternTypeENC type) throws XDException
	{
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("SELECT S_PAT_VALUES FROM S_PAT_CLASS "
					+ "WHERE S_PAT_CLS_ID = ? AND S_PAT_TYPE = ? AND S_PAT_NAME = ?");
			try
			{
				ps.setLong(1, cls.id);
				ps.setString(2, type.toString());
				ps.setString(3, name);
				ResultSet rs = ps.executeQuery();
				String v = null;
				if (rs.next())
				{
					v = rs.getString(1);
					if (v == null)
						v = "";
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

	/** Stores the pattern, replacing one of the same name, type and class. */
	static void save(XDBaseConnectionImp conn, MetaClass cls, String name, XDPatternTypeENC type, String formName,
			String values) throws XDException
	{
		if (values.length() > 4000)
			throw new XDException("The pattern " + name + " holds too many values to be saved");
		delete(conn, cls, name, type);
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("INSERT INTO S_PAT_CLASS (OBJ_ID, S_ROT_CREATE_USR_ID, "
					+ "S_ROT_CREATE_DATE, S_PAT_NAME, S_PAT_TYPE, S_PAT_CLS_ID, S_PAT_FORM_NAME, S_PAT_USR_ID, S_PAT_VALUES) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			try
			{
				long user = Long.parseLong(conn.getXDUser().getObjectID());
				ps.setLong(1, conn.nextObjectID());
				ps.setLong(2, user);
				ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				ps.setString(4, name);
				ps.setString(5, type.toString());
				ps.setLong(6, cls.id);
				ps.setString(7, formName);
				ps.setLong(8, user);
				ps.setString(9, values);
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

	/** Deletes the pattern; false if there was none. */
	static boolean delete(XDBaseConnectionImp conn, MetaClass cls, String name, XDPatternTypeENC type) throws XDException
	{
		try
		{
			PreparedStatement ps = conn.jdbc().prepareStatement(
					"DELETE FROM S_PAT_CLASS WHERE S_PAT_CLS_ID = ? AND S_PAT_TYPE = ? AND S_PAT_NAME = ?");
			try
			{
				ps.setLong(1, cls.id);
				ps.setString(2, type.toString());
				ps.setString(3, name);
				return ps.executeUpdate() > 0;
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

	/** The query values, sort, object IDs and unique flag of the form (and its helper form) as pattern text. */
	static String fromForm(XDFormImp form) throws XDException
	{
		XDFormImp main = form.mainForm();
		StringBuffer out = new StringBuffer();
		List props = main.allQueryProperties();
		for (int i = 0; i < props.size(); i++)
		{
			XDFormPropertyImp p = (XDFormPropertyImp) props.get(i);
			if (p._value != null)
				line(out, new String[] { "V", p.path(), p._literal ? "1" : "0", p._value, p.getQueryUOMID() });
			if (p.getSortOrder() > 0)
				line(out, new String[] { "S", p.path(), Integer.toString(p.getSortOrder()), p.getSortDirection().toString() });
		}
		if (main.getObjectIDCriteria() != null)
			line(out, new String[] { "O", main.getObjectIDCriteria() });
		if (main.isUnique())
			line(out, new String[] { "U", "true" });
		return out.toString();
	}

	/** Sets the pattern's query values, sort, object IDs and unique flag on the form; values of properties it lacks are left out. */
	static void applyToForm(XDFormImp form, String values) throws XDException
	{
		XDFormImp main = form.mainForm();
		// the properties of the form the pattern is applied to come first, so that its values show there
		List props = form.allQueryProperties();
		List lines = parse(values);
		for (int i = 0; i < lines.size(); i++)
		{
			String[] f = (String[]) lines.get(i);
			if (f[0].equals("O") && f.length > 1)
				main.setObjectIDProperty(f[1]);
			else if (f[0].equals("U"))
				main.setUnique(f.length > 1 && f[1].equals("true"));
			else if (f.length > 2)
			{
				XDFormPropertyImp p = find(props, f[1]);
				if (p == null)
					continue;
				if (f[0].equals("V") && f.length > 3)
				{
					if (f.length > 4 && f[4].length() > 0 && p.storageUOM() != null)
						p.setQueryXDUOM(p.connection().wrap(p.connection().getUOM(f[4])), false);
					if (f[2].equals("1"))
						p.setLiteralStringValue(f[3]);
					else
						p.setStringValue(f[3]);
				}
				else if (f[0].equals("S") && f.length > 3)
				{
					try
					{
						p.setSort(Integer.parseInt(f[2]), f[3].equals(XDSortDirectionENC.DESCENDING.toString())
								? XDSortDirectionENC.DESCENDING : XDSortDirectionENC.ASCENDING);
					}
					catch (NumberFormatException e)
					{
						// a damaged sort line is left out
					}
				}
			}
		}
	}

	/** Puts the pattern's values into the columns of the item that it has. */
	static void applyToItem(XDItemImp item, String values) throws XDException
	{
		List lines = parse(values);
		XDFormPropertyImp[] cols = item._itemSet._myFormProps;
		for (int i = 0; i < lines.size(); i++)
		{
			String[] f = (String[]) lines.get(i);
			if (!f[0].equals("V") || f.length < 4)
				continue;
			for (int j = 0; j < cols.length; j++)
			{
				if (cols[j].path().equals(f[1]) && cols[j].isBaseColumn())
				{
					MetaUOM u = f.length > 4 ? item._connection.getUOM(f[4]) : null;
					item.setCell(j, f[3], u);
					break;
				}
			}
		}
	}

	private static XDFormPropertyImp find(List props, String path)
	{
		for (int i = 0; i < props.size(); i++)
		{
			XDFormPropertyImp p = (XDFormPropertyImp) props.get(i);
			if (p.path().equals(path))
				return p;
		}
		return null;
	}

	private static void line(StringBuffer out, String[] fields)
	{
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				out.append('\t');
			String v = fields[i] == null ? "" : fields[i];
			for (int k = 0; k < v.length(); k++)
			{
				char c = v.charAt(k);
				if (c == '\\')
					out.append("\\\\");
				else if (c == '\t')
					out.append("\\t");
				else if (c == '\n')
					out.append("\\n");
				else if (c == '\r')
					out.append("\\r");
				else
					out.append(c);
			}
		}
		out.append('\n');
	}

	private static List parse(String values)
	{
		List out = new ArrayList();
		if (values == null)
			return out;
		String[] lines = values.split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].length() == 0)
				continue;
			String[] raw = lines[i].split("\t", -1);
			for (int k = 0; k < raw.length; k++)
				raw[k] = unescape(raw[k]);
			out.add(raw);
		}
		return out;
	}

	private static String unescape(String v)
	{
		if (v.indexOf('\\') == -1)
			return v;
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < v.length(); i++)
		{
			char c = v.charAt(i);
			if (c == '\\' && i + 1 < v.length())
			{
				char n = v.charAt(++i);
				out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
				out.append(c);
		}
		return out.toString();
	}
}
