package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.dbdata.ColumnInfo;
import com.i2.explore.jaguar.common.dbdata.QueryResult;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDVVTypeENC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The SQL of a form's query, as it stood when the query was run: the rows of the query class and
 * its subclasses (one table each, joined by UNION ALL), with the pointed-at classes joined for
 * the pointed primary keys, filtered by the query values of the form and its helper form, and
 * sorted by their sort. The item set keeps it for paging and counting.
 */
final class FormQuery
{
	/** QueryResult column that carries each row's class. */
	static final String CLASS_COLUMN = "OBJ_CLS_ID";

	private final XDFormPropertyImp[] _columns;
	private final String _select;
	private final String _from;
	private final String _order;
	private final List _params;
	private final boolean _unique;

	private FormQuery(XDFormPropertyImp[] columns, String select, String from, String order, List params, boolean unique)
	{
		_columns = columns;
		_select = select;
		_from = from;
		_order = order;
		_params = params;
		_unique = unique;
	}

	XDFormPropertyImp[] getColumns()
	{
		return _columns;
	}

	/**
	 * Builds the query of the form for these columns; objectID, if not null, limits it to that
	 * object.
	 */
	static FormQuery build(XDFormImp form, XDFormPropertyImp[] columns, String objectID) throws XDException
	{
		return new Builder(form, columns, true).build(objectID);
	}

	/**
	 * The SQL that selects the object IDs of the form's rows; its parameters are added to params.
	 * Without relations, only the form's own query values count (not those of its related forms
	 * or the relation to its root form).
	 */
	static String idQuery(XDFormImp form, boolean withRelations, List params) throws XDException
	{
		FormQuery q = new Builder(form, new XDFormPropertyImp[0], withRelations).build(null);
		params.addAll(q._params);
		return "SELECT B.OBJ_ID" + q._from;
	}

	private static final class Builder
	{
		private final XDFormImp _form;
		private final XDFormPropertyImp[] _columns;
		private final boolean _withRelations;
		private final XDLocaleInfo _loc;
		private final StringBuffer _joins = new StringBuffer();
		private final Map _joinAliases = new HashMap();
		private final List _params = new ArrayList();
		private MetaClass _queryClass;

		Builder(XDFormImp form, XDFormPropertyImp[] columns, boolean withRelations)
		{
			_form = form;
			_columns = columns;
			_withRelations = withRelations;
			_loc = form._connection.getLocaleInfo();
		}

		FormQuery build(String objectID) throws XDException
		{
			XDFormImp main = _form.mainForm();
			MetaClass q = ((XDClassImp) _form.getQueryXDClass())._meta;
			_queryClass = q;
			List branches = main.queryBranches();
			List all = main.allQueryProperties();

			Set baseProps = new LinkedHashSet(q.properties);
			for (int b = 0; b < branches.size(); b++)
			{
				List props = ((XDFormImp) branches.get(b)).allQueryProperties();
				for (int i = 0; i < props.size(); i++)
				{
					XDFormPropertyImp p = (XDFormPropertyImp) props.get(i);
					if (p.isBaseColumn())
						baseProps.add(p._meta);
				}
			}
			for (int i = 0; i < _columns.length; i++)
			{
				if (_columns[i].isBaseColumn())
					baseProps.add(_columns[i]._meta);
			}

			// select list
			boolean unique = _form.isUnique();
			StringBuffer select = new StringBuffer("SELECT ");
			if (unique)
				select.append("DISTINCT CAST(NULL AS NUMBER(19)) OBJ_ID, CAST(NULL AS NUMBER(19)) CLS__");
			else
				select.append("B.OBJ_ID, B.CLS__");
			for (int i = 0; i < _columns.length; i++)
				select.append(", ").append(expr(_columns[i])).append(" C").append(i + 1);

			// conditions: those of the form, or of any of its union branches; one object is read
			// whatever the query values
			StringBuffer where = new StringBuffer();
			if (objectID != null)
			{
				// no conditions
			}
			else if (branches.size() == 1)
				appendConditions(where, main);
			else
			{
				where.append('(');
				for (int b = 0; b < branches.size(); b++)
				{
					StringBuffer cond = new StringBuffer();
					appendConditions(cond, (XDFormImp) branches.get(b));
					where.append(b == 0 ? "(" : " OR (").append(cond.length() == 0 ? "1 = 1" : cond.toString()).append(')');
				}
				where.append(')');
			}
			if (objectID != null)
			{
				and(where).append("B.OBJ_ID = ?");
				try
				{
					_params.add(new Long(Long.parseLong(objectID)));
				}
				catch (NumberFormatException e)
				{
					throw new XDException("Not an object ID: " + objectID);
				}
			}
			if (_withRelations && objectID == null)
			{
				// a related form: only the rows related to its root form's rows (or to the parents it cascades from)
				if (main._root != null)
					and(where).append("B.OBJ_ID IN (").append(relatedIDs(main)).append(')');
				// query values of related forms restrict the rows to those with matching related rows
				List related = main.relatedForms();
				for (int i = 0; i < related.size(); i++)
				{
					XDFormImp r = (XDFormImp) related.get(i);
					if (r.hasCriteria() && !r.isCascadeResult())
						and(where).append("B.OBJ_ID IN (").append(rootIDs(r)).append(')');
				}
			}
			if (where.length() > 0)
				where.insert(0, " WHERE ");

			// sort
			List sorted = new ArrayList();
			for (int i = 0; i < all.size(); i++)
			{
				XDFormPropertyImp p = (XDFormPropertyImp) all.get(i);
				if (p.getSortOrder() > 0)
					sorted.add(p);
			}
			Collections.sort(sorted, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					return ((XDFormPropertyImp) a).getSortOrder() - ((XDFormPropertyImp) b).getSortOrder();
				}
			});
			StringBuffer order = new StringBuffer();
			boolean[] sortedCols = new boolean[_columns.length];
			for (int i = 0; i < sorted.size(); i++)
			{
				XDFormPropertyImp p = (XDFormPropertyImp) sorted.get(i);
				String key;
				if (unique)
				{
					int col = columnOf(p);
					if (col == -1)
						continue;
					key = Integer.toString(col + 3);
					sortedCols[col] = true;
				}
				else
					key = expr(p);
				order.append(order.length() == 0 ? " ORDER BY " : ", ").append(key)
						.append(p.getSortDirection() == XDSortDirectionENC.DESCENDING ? " DESC NULLS LAST" : " ASC NULLS LAST");
			}
			if (unique)
			{
				for (int i = 0; i < _columns.length; i++)
				{
					if (!sortedCols[i])
						order.append(order.length() == 0 ? " ORDER BY " : ", ").append(i + 3);
				}
			}
			else
				order.append(order.length() == 0 ? " ORDER BY " : ", ").append("B.OBJ_ID");

			String from = " FROM (" + union(q, new ArrayList(baseProps), true) + ") B" + _joins + where;
			return new FormQuery(_columns, select.toString(), from, order.toString(), _params, unique);
		}

		private static StringBuffer and(StringBuffer where)
		{
			if (where.length() > 0)
				where.append(" AND ");
			return where;
		}

		/** The conditions of the query values of a form (and its helper or main form), joined by AND. */
		private void appendConditions(StringBuffer cond, XDFormImp form) throws XDException
		{
			List props = form.allQueryProperties();
			for (int i = 0; i < props.size(); i++)
			{
				XDFormPropertyImp p = (XDFormPropertyImp) props.get(i);
				if (p._value == null)
					continue;
				String e = expr(p);
				and(cond);
				Criteria.append(cond, _params, e, p._value, p._literal, p._meta, p.queryUOM(), _loc);
			}
			String ids = form.getObjectIDCriteria();
			if (ids != null)
			{
				and(cond);
				Criteria.append(cond, _params, "B.OBJ_ID", ids, false, objectIDProperty(_queryClass), null, _loc);
			}
		}

		/**
		 * The IDs of the objects of a related form's class that are related to the rows of its
		 * root form, or, in cascade mode, to the parent objects.
		 */
		private String relatedIDs(XDFormImp related) throws XDException
		{
			XDRelationNodeImp[] nodes = related._relationPath.nodes();
			String set;
			int first = 1;
			if (related.isCascadeResult())
			{
				String[] parents = related._cascadeParents;
				StringBuffer list = new StringBuffer();
				for (int i = 0; i < parents.length; i++)
				{
					if (parents[i] == null)
						continue;
					list.append(list.length() == 0 ? "?" : ", ?");
					try
					{
						_params.add(new Long(Long.parseLong(parents[i])));
					}
					catch (NumberFormatException e)
					{
						throw new XDException("Not an object ID: " + parents[i]);
					}
				}
				set = list.length() == 0 ? "NULL" : list.toString();
				XDFormImp parentForm = related._cascadeParentForm;
				if (parentForm != null && parentForm._root != null && parentForm._relationPath != null
						&& related._relationPath.startsWith(parentForm._relationPath))
					first = parentForm._relationPath.nodes().length;
			}
			else
				set = idQuery(related._root, false, _params);
			return chain(nodes, first, set);
		}

		/** The IDs of the root form's objects that some row of the related form's own query is related to. */
		private String rootIDs(XDFormImp related) throws XDException
		{
			XDRelationNodeImp[] nodes = related._relationPath.nodes();
			String cur = idQuery(related, false, _params);
			for (int i = nodes.length - 1; i >= 1; i--)
			{
				XDRelationNodeImp n = nodes[i];
				MetaProperty p = n._pointer;
				if (n._direction == XDRelationDirectionENC.OUTGOING)
					cur = "SELECT Z.OBJ_ID FROM (" + union(nodes[i - 1]._class._meta, single(p), false) + ") Z WHERE Z."
							+ p.dbName + " IN (" + cur + ")";
				else
					cur = "SELECT Z." + p.dbName + " FROM (" + union(n._class._meta, single(p), false)
							+ ") Z WHERE Z.OBJ_ID IN (" + cur + ")";
			}
			return cur;
		}

		/** The IDs reached from the IDs of set (a list or a query) along nodes[first..]. */
		private String chain(XDRelationNodeImp[] nodes, int first, String set)
		{
			String cur = set;
			for (int i = first; i < nodes.length; i++)
			{
				XDRelationNodeImp n = nodes[i];
				MetaProperty p = n._pointer;
				if (n._direction == XDRelationDirectionENC.OUTGOING)
					cur = "SELECT Z." + p.dbName + " FROM (" + union(nodes[i - 1]._class._meta, single(p), false)
							+ ") Z WHERE Z.OBJ_ID IN (" + cur + ")";
				else
					cur = "SELECT Z.OBJ_ID FROM (" + union(n._class._meta, single(p), false) + ") Z WHERE Z." + p.dbName
							+ " IN (" + cur + ")";
			}
			return cur;
		}

		private static List single(MetaProperty p)
		{
			List l = new ArrayList();
			l.add(p);
			return l;
		}

		private int columnOf(XDFormPropertyImp p)
		{
			String path = p.path();
			for (int i = 0; i < _columns.length; i++)
			{
				if (_columns[i].path().equals(path))
					return i;
			}
			return -1;
		}

		/** The SQL expression of a property's column. */
		String expr(XDFormPropertyImp p)
		{
			XDFormPropertyImp parent = p.joinParent();
			if (parent == null)
				return "B." + p._meta.dbName;
			return join(parent) + "." + p._meta.dbName;
		}

		/** The alias of the pointed-at class joined for the pointer, joined on first use. */
		private String join(XDFormPropertyImp pointer)
		{
			String key = pointer.path();
			String alias = (String) _joinAliases.get(key);
			if (alias == null)
			{
				String on = expr(pointer);
				alias = "J" + (_joinAliases.size() + 1);
				_joinAliases.put(key, alias);
				MetaClass target = pointer._meta.target;
				_joins.append(" LEFT JOIN (").append(union(target, target.properties, false)).append(") ").append(alias)
						.append(" ON ").append(alias).append(".OBJ_ID = ").append(on);
			}
			return alias;
		}
	}

	/** A stand-in property for conditions on object IDs. */
	private static MetaProperty objectIDProperty(MetaClass q)
	{
		return new MetaProperty(0, q, "OBJ_ID", "Object ID", null, XDDataTypeENC.INTEGER, 0, 0, 0, 0, false, false,
				false, true, false, false, false, false, false, XDVVTypeENC.NONE, null, null, null, null, null, null);
	}

	/**
	 * The rows of the class and its subclasses: OBJ_ID, the class (as CLS__ if withClass) and the
	 * columns of the properties; a table without one of them gives NULL.
	 */
	static String union(MetaClass top, List props, boolean withClass)
	{
		List classes = top.selfAndDescendants();
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < classes.size(); i++)
		{
			MetaClass c = (MetaClass) classes.get(i);
			if (i > 0)
				sql.append(" UNION ALL ");
			sql.append("SELECT OBJ_ID");
			if (withClass)
				sql.append(", ").append(c.id).append(" CLS__");
			// Two classes of the tree may each have a property of the same name (one column).
			java.util.Set names = new java.util.HashSet();
			for (int j = 0; j < props.size(); j++)
			{
				MetaProperty p = (MetaProperty) props.get(j);
				if (!names.add(p.dbName))
					continue;
				sql.append(", ");
				if (hasColumn(c, p.dbName, props))
					sql.append(p.dbName);
				else
					sql.append("CAST(NULL AS ").append(p.sqlType()).append(") ").append(p.dbName);
			}
			sql.append(" FROM ").append(c.dbName);
		}
		return sql.toString();
	}

	private static boolean hasColumn(MetaClass c, String dbName, List props)
	{
		for (int j = 0; j < props.size(); j++)
		{
			MetaProperty p = (MetaProperty) props.get(j);
			if (p.dbName.equals(dbName) && c.hasProperty(p))
				return true;
		}
		return false;
	}

	private String selectSQL(boolean ordered)
	{
		return _select + _from + (ordered ? _order : "");
	}

	/** The number of rows the query finds. */
	int count(Connection jdbc) throws XDException
	{
		try
		{
			PreparedStatement ps = jdbc.prepareStatement("SELECT COUNT(*) FROM (" + selectSQL(false) + ") X");
			try
			{
				bind(ps, _params, 0);
				ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getInt(1);
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw error(e);
		}
	}

	/**
	 * Up to count rows (all if count &lt;= 0) from row start (0 first), with each column in the given
	 * unit (null: the query unit of the column's property). moreRows tells whether rows follow.
	 */
	QueryResult fetch(XDBaseConnectionImp connection, int start, int count, MetaUOM[] units) throws XDException
	{
		Vector infos = new Vector();
		for (int i = 0; i < _columns.length; i++)
			infos.addElement(new ColumnInfo(_columns[i].getUniqueIdentificationString()));
		infos.addElement(new ColumnInfo(CLASS_COLUMN));
		QueryResult qr = new QueryResult(infos);
		StringBuffer sql = new StringBuffer(selectSQL(true));
		List params = new ArrayList(_params);
		sql.append(" OFFSET ? ROWS");
		params.add(new Integer(Math.max(0, start)));
		if (count > 0)
		{
			sql.append(" FETCH NEXT ? ROWS ONLY");
			params.add(new Integer(count + 1));
		}
		XDLocaleInfo loc = connection.getLocaleInfo();
		try
		{
			PreparedStatement ps = connection.jdbc().prepareStatement(sql.toString());
			try
			{
				bind(ps, params, 0);
				ResultSet rs = ps.executeQuery();
				int n = 0;
				while (rs.next())
				{
					if (count > 0 && n == count)
					{
						qr.setMoreRows(true);
						break;
					}
					String[] values = new String[_columns.length + 1];
					for (int i = 0; i < _columns.length; i++)
					{
						MetaUOM u = units != null && units[i] != null ? units[i] : _columns[i].queryUOM();
						values[i] = Values.read(rs, i + 3, _columns[i]._meta, u, loc);
					}
					long cls = rs.getLong(2);
					values[_columns.length] = rs.wasNull() ? null : Long.toString(cls);
					long id = rs.getLong(1);
					qr.addRow(rs.wasNull() ? null : Long.toString(id), values);
					n++;
				}
				rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw error(e);
		}
		return qr;
	}

	boolean isUnique()
	{
		return _unique;
	}

	static void bind(PreparedStatement ps, List params, int offset) throws SQLException
	{
		for (int i = 0; i < params.size(); i++)
		{
			Object v = params.get(i);
			int pos = offset + i + 1;
			if (v instanceof Timestamp)
				ps.setTimestamp(pos, (Timestamp) v);
			else if (v instanceof Boolean)
				ps.setBoolean(pos, ((Boolean) v).booleanValue());
			else if (v instanceof Long)
				ps.setLong(pos, ((Long) v).longValue());
			else if (v instanceof Integer)
				ps.setInt(pos, ((Integer) v).intValue());
			else if (v instanceof Double)
				ps.setDouble(pos, ((Double) v).doubleValue());
			else if (v == null)
				ps.setNull(pos, java.sql.Types.VARCHAR);
			else
				ps.setString(pos, v.toString());
		}
	}

	private XDException error(SQLException e)
	{
		XDException x = new XDException(e);
		x.setDevMsg(e + "\n" + selectSQL(true));
		return x;
	}
}
