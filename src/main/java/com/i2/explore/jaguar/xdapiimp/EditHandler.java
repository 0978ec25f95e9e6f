package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.util.ErrorInfo;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries out the edits of item sets, and turns the errors the server reports for edited rows
 * back into exceptions.
 * <p>
 * An edit takes the rows given, the waiting rows of the related forms of their form, and the
 * waiting rows their virtual pointers point at. It runs them in the order they were made, except
 * that a row comes after the rows it points at through virtual pointers, and a deleted row
 * before the deleted rows it points at; all in one transaction. A row that fails gets the status
 * FAILED and its exception: with the failure mode ABORT the whole edit is rolled back and the
 * other rows are CANCELLED; with CONTINUE the other rows are carried out.
 * <p>
 * Each row's values are those of the form's own columns. A pointer takes the object ID in its
 * column, or the item its virtual pointer names, or, if only its pointed primary keys were set,
 * the object those keys name. The class's required properties must have values, list values
 * must be valid values and range values within their range; primary keys must not be used by
 * another object of the class (PKeyUsedException). INSERTORMODIFY modifies the object with the
 * row's primary keys if there is one, else inserts. An object still pointed at cannot be
 * deleted; its notes go with it and its attachments are detached.
 */
public final class EditHandler
{
	private EditHandler()
	{
	}

	/**
	 * The exception an error report stands for: an instance of the reported class if it is an
	 * XDException with a constructor taking the message, else a plain XDException.
	 */
	public static XDException getRethrowError(ErrorInfo error)
	{
		if (error == null)
			return null;
		try
		{
			Class c = Class.forName(error.getExceptionClassName());
			if (XDException.class.isAssignableFrom(c))
			{
				Constructor k = c.getConstructor(new Class[] { String.class });
				return (XDException) k.newInstance(new Object[] { error.getMessage() });
			}
		}
		catch (Exception e)
		{
			// an unknown or unusable class: reported as a plain XDException below
		}
		XDException x = new XDException(error.getMessage());
		x.setDevMsg(error.toString());
		return x;
	}

	/** A row carried out, with its status and its object ID from before. */
	private static final class Done
	{
		final XDItemImp item;
		final XDEditStatusENC status;
		final String idBefore;
		final long classBefore;

		Done(XDItemImp item, XDEditStatusENC status, String idBefore, long classBefore)
		{
			this.item = item;
			this.status = status;
			this.idBefore = idBefore;
			this.classBefore = classBefore;
		}
	}

	/** Carries out the edit operations of the rows (and of the rows that go with them); true if none failed. */
	static boolean execute(XDItemSetImp set, XDItemImp[] items) throws XDException
	{
		XDBaseConnectionImp conn = set._connection;
		List batch = order(collect(set, items));
		boolean abort = set._form.getEditFailureMode() != XDEditFailureModeENC.CONTINUE;
		Connection jdbc = conn.jdbc();
		List done = new ArrayList();
		boolean ok = true;
		boolean auto;
		try
		{
			auto = jdbc.getAutoCommit();
			jdbc.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
		try
		{
			for (int i = 0; i < batch.size(); i++)
			{
				XDItemImp item = (XDItemImp) batch.get(i);
				String idBefore = item._objectID;
				long classBefore = item._classID;
				Savepoint sp = abort ? null : jdbc.setSavepoint();
				XDException failure = null;
				try
				{
					done.add(new Done(item, apply(conn, item), idBefore, classBefore));
				}
				catch (XDException e)
				{
					failure = e;
				}
				catch (SQLException e)
				{
					failure = sqlFailure(e);
				}
				catch (RuntimeException e)
				{
					failure = new XDException(e);
				}
				if (failure == null)
					continue;
				ok = false;
				item._objectID = idBefore;
				item._classID = classBefore;
				item.setEditStatus(XDEditStatusENC.FAILED);
				item.setEditException(failure);
				if (sp != null)
				{
					jdbc.rollback(sp);
					continue;
				}
				// ABORT: nothing of the edit stays
				jdbc.rollback();
				for (int k = 0; k < done.size(); k++)
				{
					Done d = (Done) done.get(k);
					d.item._objectID = d.idBefore;
					d.item._classID = d.classBefore;
					cancel(d.item, item);
				}
				for (int k = i + 1; k < batch.size(); k++)
					cancel((XDItemImp) batch.get(k), item);
				return false;
			}
			jdbc.commit();
		}
		catch (SQLException e)
		{
			try
			{
				jdbc.rollback();
			}
			catch (SQLException e2)
			{
				// the first error is the one to report
			}
			XDException x = new XDException(e);
			for (int k = 0; k < done.size(); k++)
			{
				Done d = (Done) done.get(k);
				d.item._objectID = d.idBefore;
				d.item._classID = d.classBefore;
				d.item.setEditStatus(XDEditStatusENC.FAILED);
				d.item.setEditException(x);
			}
			throw x;
		}
		finally
		{
			try
			{
				jdbc.setAutoCommit(auto);
			}
			catch (SQLException e)
			{
				// the connection keeps its mode
			}
		}
		for (int i = 0; i < done.size(); i++)
			finish(conn, (Done) done.get(i));
		return ok;
	}

	private static void cancel(XDItemImp item, XDItemImp failed) throws XDException
	{
		item.setEditStatus(XDEditStatusENC.CANCELLED);
		item.setEditException(new XDEditException.EditCancelledException("The edit was cancelled because another row ("
				+ failed + ") failed"));
	}

	private static XDException sqlFailure(SQLException e)
	{
		XDEditException x = new XDEditException(e.getMessage());
		x.setDevMsg(e.toString());
		return x;
	}

	/** Marks a row carried out: its status, no waiting operation, and its values as stored. */
	private static void finish(XDBaseConnectionImp conn, Done d) throws XDException
	{
		XDItemImp item = d.item;
		item.setEditException(null);
		item.setEditStatus(d.status);
		item._editOperation = XDEditOperationENC.NOOP;
		if (item._objectID != null)
			conn.forgetObject(item._objectID);
		if (d.status == XDEditStatusENC.DELETED)
			return;
		item.resolveVirtualPointers();
		if (!item._itemSet._form.isAllDataReturned() || !item.fetchValues())
			item.setAllCellModified((byte) 0);
	}

	//
	// which rows, in which order
	//

	/** The rows given, the waiting rows of the related forms, and the waiting rows pointed at through virtual pointers. */
	private static List collect(XDItemSetImp set, XDItemImp[] items) throws XDException
	{
		Set out = new LinkedHashSet();
		for (int i = 0; i < items.length; i++)
			out.add(items[i]);
		List related = set._form.relatedForms();
		for (int i = 0; i < related.size(); i++)
		{
			XDFormImp r = (XDFormImp) related.get(i);
			addPending(out, r.existingItemSet());
			XDFormImp h = (XDFormImp) r.getHelperXDForm();
			addPending(out, h.existingItemSet());
		}
		List list = new ArrayList(out);
		for (int i = 0; i < list.size(); i++)
		{
			XDItemImp item = (XDItemImp) list.get(i);
			for (Iterator it = item.getVirtualPointers().values().iterator(); it.hasNext();)
			{
				XDItem t = ((XDVirtualPointer) it.next()).getXDItem();
				if (t instanceof XDItemImp && ((XDItemImp) t)._editOperation != XDEditOperationENC.NOOP && !out.contains(t))
				{
					out.add(t);
					list.add(t);
				}
			}
		}
		return list;
	}

	private static void addPending(Set out, XDItemSetImp set)
	{
		if (set == null)
			return;
		for (int i = 0; i < set._rows.size(); i++)
		{
			XDItemImp item = (XDItemImp) set._rows.elementAt(i);
			if (item._editOperation != XDEditOperationENC.NOOP)
				out.add(item);
		}
	}

	/**
	 * The rows in the order they were made, but each after the rows it points at through virtual
	 * pointers, and each deleted row before the deleted rows it points at.
	 */
	private static List order(List rows) throws XDException
	{
		List byCreation = new ArrayList(rows);
		Collections.sort(byCreation, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				long x = ((XDItemImp) a)._creation;
				long y = ((XDItemImp) b)._creation;
				return x < y ? -1 : (x == y ? 0 : 1);
			}
		});
		Map before = new HashMap();
		Map deletedById = new HashMap();
		for (int i = 0; i < byCreation.size(); i++)
		{
			XDItemImp item = (XDItemImp) byCreation.get(i);
			before.put(item, new HashSet());
			if (item._editOperation == XDEditOperationENC.DELETE && item._objectID != null)
				deletedById.put(item._objectID, item);
		}
		for (int i = 0; i < byCreation.size(); i++)
		{
			XDItemImp x = (XDItemImp) byCreation.get(i);
			boolean xDeletes = x._editOperation == XDEditOperationENC.DELETE;
			for (Iterator it = x.getVirtualPointers().values().iterator(); it.hasNext();)
			{
				Object y = ((XDVirtualPointer) it.next()).getXDItem();
				if (y == x || !before.containsKey(y))
					continue;
				if (((XDItemImp) y)._editOperation != XDEditOperationENC.DELETE)
					((Set) before.get(x)).add(y);
				else if (xDeletes)
					((Set) before.get(y)).add(x);
			}
			if (xDeletes)
			{
				XDFormPropertyImp[] cols = x._itemSet._myFormProps;
				for (int j = 0; j < cols.length && j < x._cells.length; j++)
				{
					if (cols[j].isBaseColumn() && cols[j]._meta.isPointer() && x._cells[j] != null)
					{
						Object y = deletedById.get(x._cells[j]);
						if (y != null && y != x)
							((Set) before.get(y)).add(x);
					}
				}
			}
		}
		List out = new ArrayList();
		Set placed = new HashSet();
		while (out.size() < byCreation.size())
		{
			XDItemImp next = null;
			for (int i = 0; i < byCreation.size() && next == null; i++)
			{
				XDItemImp c = (XDItemImp) byCreation.get(i);
				if (placed.contains(c))
					continue;
				Set need = new HashSet((Set) before.get(c));
				need.removeAll(placed);
				if (need.isEmpty())
					next = c;
			}
			if (next == null)
			{
				// rows that point at each other: the first of them in the order they were made
				for (int i = 0; i < byCreation.size() && next == null; i++)
				{
					if (!placed.contains(byCreation.get(i)))
						next = (XDItemImp) byCreation.get(i);
				}
			}
			out.add(next);
			placed.add(next);
		}
		return out;
	}

	//
	// one row
	//

	/** Carries out the row's operation in the open transaction; returns its new status. */
	private static XDEditStatusENC apply(XDBaseConnectionImp conn, XDItemImp item) throws XDException, SQLException
	{
		XDEditOperationENC op = item._editOperation;
		if (item._fixed)
			throw new XDEditException("A row of a query for unique values stands for several items and cannot be edited");
		if (op == XDEditOperationENC.DELETE)
			return delete(conn, item);
		if (op == XDEditOperationENC.MOVE)
			return move(conn, item);
		Row row = new Row(conn, item);
		MetaClass target;
		if (op == XDEditOperationENC.INSERTORMODIFY)
		{
			if (item._objectID != null)
				op = XDEditOperationENC.MODIFY;
			else
			{
				target = insertClass(item);
				String existing = findByKeys(conn, target, row);
				if (existing != null)
				{
					item._objectID = existing;
					op = XDEditOperationENC.MODIFY;
				}
				else
					op = XDEditOperationENC.INSERT;
			}
		}
		if (op == XDEditOperationENC.INSERT)
		{
			target = insertClass(item);
			checkPermission(item, target, "create");
			return insert(conn, item, target, row);
		}
		if (op == XDEditOperationENC.MODIFY)
		{
			target = storedClass(conn, item);
			checkPermission(item, target, "update");
			return modify(conn, item, target, row);
		}
		throw new XDEditException("Unknown edit operation " + op);
	}

	/** The class a new row goes into: the one set for it, else the form's query class. */
	private static MetaClass insertClass(XDItemImp item) throws XDException
	{
		XDClassImp c = item.getTargetClass();
		XDClassImp q = (XDClassImp) item._itemSet._form.getQueryXDClass();
		if (c == null)
			c = q;
		if (!c._meta.isA(q._meta))
			throw new XDEditException(c + " is not a class the form's items may be stored in");
		if (!c._meta.holdsOwnRows())
			throw new XDEditException("Items of " + c.getLabel() + " are kept in its subclasses; choose one of them");
		return c._meta;
	}

	/** The class of the row's stored object. */
	private static MetaClass storedClass(XDBaseConnectionImp conn, XDItemImp item) throws XDException
	{
		if (item._objectID == null)
			throw new XDEditException("The row is not stored yet; insert it");
		MetaClass c = conn.findClassOfObject(Long.parseLong(item._objectID));
		if (c == null)
			throw new XDEditException("Object " + item._objectID + " no longer exists");
		return c;
	}

	private static void checkPermission(XDItemImp item, MetaClass cls, String what) throws XDException
	{
		if (!item._itemSet._form.isPermissionChecking())
			return;
		XDClassImp c = item._connection.wrap(cls);
		boolean may = what.equals("create") ? c.hasCreatePermissions() : what.equals("update") ? c.hasUpdatePermissions()
				: c.hasDeletePermissions();
		if (!may)
			throw new XDEditException("You may not " + what + " items of " + c.getLabel());
	}

	/** The values of a row by property: those of the form's own columns, with pointers resolved. */
	private static final class Row
	{
		final Map values = new LinkedHashMap();
		final Set modified = new HashSet();

		Row(XDBaseConnectionImp conn, XDItemImp item) throws XDException, SQLException
		{
			XDItemSetImp set = item._itemSet;
			XDFormPropertyImp[] cols = set._myFormProps;
			XDLocaleInfo loc = conn.getLocaleInfo();
			for (int j = 0; j < cols.length; j++)
			{
				XDFormPropertyImp c = cols[j];
				MetaProperty p = c._meta;
				if (!c.isBaseColumn() || p.system || values.containsKey(p))
					continue;
				Object v;
				boolean mod = item.isCellModified(j);
				if (p.isPointer())
				{
					XDVirtualPointer vp = item.virtualPointerAt(j);
					if (vp != null)
					{
						XDItem t = vp.getXDItem();
						if (t == null || t.getObjectID() == null)
							throw new XDEditException(c.getCustomLabel() + " points at an item that is not stored");
						v = new Long(Long.parseLong(t.getObjectID()));
						mod = true;
					}
					else if (!mod && keysModified(item, c))
					{
						v = resolveByKeys(conn, item, c);
						mod = true;
					}
					else
						v = Values.parse(item._cells[j], p, null, loc);
				}
				else
					v = Values.parse(item._cells[j], p, set.columnUOM(j), loc);
				values.put(p, v);
				if (mod)
					modified.add(p);
			}
		}
	}

	/** Whether a pointed primary key of the pointer (at any depth) was set. */
	private static boolean keysModified(XDItemImp item, XDFormPropertyImp pointer) throws XDException
	{
		XDFormPropertyImp[] pks = pointer.pointedPKs();
		for (int i = 0; i < pks.length; i++)
		{
			int k = item._itemSet.columnIndex(pks[i]);
			if (k != -1 && (item.isCellModified(k) || item.virtualPointerAt(k) != null))
				return true;
			if (pks[i]._meta.isPointer() && keysModified(item, pks[i]))
				return true;
		}
		return false;
	}

	/** The object of the pointed-at class that the pointed primary keys set on the row name; null if none is set. */
	private static Long resolveByKeys(XDBaseConnectionImp conn, XDItemImp item, XDFormPropertyImp pointer)
			throws XDException, SQLException
	{
		XDItemSetImp set = item._itemSet;
		XDFormPropertyImp[] pks = pointer.pointedPKs();
		List metas = new ArrayList();
		List vals = new ArrayList();
		StringBuffer described = new StringBuffer();
		for (int i = 0; i < pks.length; i++)
		{
			int k = set.columnIndex(pks[i]);
			Object v = null;
			boolean given;
			MetaProperty p = pks[i]._meta;
			if (p.isPointer())
			{
				XDVirtualPointer vp = k == -1 ? null : item.virtualPointerAt(k);
				if (vp != null && vp.getXDItem() != null && vp.getXDItem().getObjectID() != null)
					v = new Long(Long.parseLong(vp.getXDItem().getObjectID()));
				else if ((k == -1 || !item.isCellModified(k)) && keysModified(item, pks[i]))
					v = resolveByKeys(conn, item, pks[i]);
				else if (k != -1)
					v = Values.parse(item._cells[k], p, null, conn.getLocaleInfo());
				given = v != null || (k != -1 && item.isCellModified(k)) || keysModified(item, pks[i]);
			}
			else
			{
				if (k != -1)
					v = Values.parse(item._cells[k], p, set.columnUOM(k), conn.getLocaleInfo());
				given = v != null || (k != -1 && item.isCellModified(k));
			}
			if (!given)
				continue;
			metas.add(p);
			vals.add(v);
			described.append(described.length() == 0 ? "" : ", ").append(p.label).append(" = ").append(v);
		}
		if (metas.isEmpty() || allNull(vals))
			return null;
		MetaClass target = pointer._meta.target;
		List ids = idsWith(conn, target, metas, vals, null);
		if (ids.isEmpty())
			throw new XDEditException("There is no " + target.label + " with " + described + " (" + pointer.getCustomLabel() + ")");
		if (ids.size() > 1)
			throw new XDEditException("More than one " + target.label + " has " + described + " (" + pointer.getCustomLabel() + ")");
		return (Long) ids.get(0);
	}

	private static boolean allNull(List l)
	{
		for (int i = 0; i < l.size(); i++)
		{
			if (l.get(i) != null)
				return false;
		}
		return true;
	}

	/** The object IDs of the class's (and its subclasses') objects whose properties have these values (null matching no value). */
	private static List idsWith(XDBaseConnectionImp conn, MetaClass cls, List metas, List vals, Long except)
			throws XDException, SQLException
	{
		StringBuffer sql = new StringBuffer("SELECT Z.OBJ_ID FROM (").append(FormQuery.union(cls, metas, false)).append(") Z WHERE 1 = 1");
		List params = new ArrayList();
		for (int i = 0; i < metas.size(); i++)
		{
			MetaProperty p = (MetaProperty) metas.get(i);
			if (vals.get(i) == null)
				sql.append(" AND Z.").append(p.dbName).append(" IS NULL");
			else
			{
				sql.append(" AND Z.").append(p.dbName).append(" = ?");
				params.add(vals.get(i));
			}
		}
		if (except != null)
		{
			sql.append(" AND Z.OBJ_ID <> ?");
			params.add(except);
		}
		List out = new ArrayList();
		PreparedStatement ps = conn.jdbc().prepareStatement(sql.toString());
		try
		{
			FormQuery.bind(ps, params, 0);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				out.add(new Long(rs.getLong(1)));
			rs.close();
		}
		finally
		{
			ps.close();
		}
		return out;
	}

	/** The class whose objects share the primary keys of cls: the highest class that defines one of them. */
	private static MetaClass keyFamily(MetaClass cls, List pks)
	{
		MetaClass family = cls;
		for (int i = 0; i < pks.size(); i++)
		{
			MetaClass owner = ((MetaProperty) pks.get(i)).owner;
			if (family.isA(owner))
				family = owner;
		}
		return family;
	}

	/** For INSERTORMODIFY: the object of the class's key family with the row's primary keys, or null. */
	private static String findByKeys(XDBaseConnectionImp conn, MetaClass cls, Row row) throws XDException, SQLException
	{
		List pks = cls.primaryKeys();
		if (pks.isEmpty())
			return null;
		List vals = new ArrayList();
		for (int i = 0; i < pks.size(); i++)
			vals.add(row.values.get(pks.get(i)));
		if (allNull(vals))
			return null;
		List ids = idsWith(conn, keyFamily(cls, pks), pks, vals, null);
		if (ids.size() > 1)
			throw new XDEditException("More than one " + cls.label + " has these primary keys");
		return ids.isEmpty() ? null : ids.get(0).toString();
	}

	/** Refuses the row if another object of the key family has the same primary keys. */
	private static void checkKeysUnused(XDBaseConnectionImp conn, MetaClass cls, long id) throws XDException, SQLException
	{
		List pks = cls.primaryKeys();
		if (pks.isEmpty())
			return;
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < pks.size(); i++)
			sql.append(i == 0 ? "" : ", ").append(((MetaProperty) pks.get(i)).dbName);
		sql.append(" FROM ").append(cls.dbName).append(" WHERE OBJ_ID = ?");
		List vals = new ArrayList();
		PreparedStatement ps = conn.jdbc().prepareStatement(sql.toString());
		try
		{
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return;
			for (int i = 0; i < pks.size(); i++)
				vals.add(dbValue(rs, i + 1, (MetaProperty) pks.get(i)));
			rs.close();
		}
		finally
		{
			ps.close();
		}
		if (allNull(vals))
			return;
		if (!idsWith(conn, keyFamily(cls, pks), pks, vals, new Long(id)).isEmpty())
		{
			StringBuffer d = new StringBuffer();
			for (int i = 0; i < pks.size(); i++)
				d.append(i == 0 ? "" : ", ").append(((MetaProperty) pks.get(i)).label).append(" = ").append(vals.get(i));
			throw new XDEditException.PKeyUsedException("Another " + cls.label + " already has " + d);
		}
	}

	private static Object dbValue(ResultSet rs, int col, MetaProperty p) throws SQLException
	{
		Object v;
		if (p.isPointer() || p.dataType == XDDataTypeENC.INTEGER)
			v = new Long(rs.getLong(col));
		else if (p.dataType == XDDataTypeENC.FLOAT)
			v = new Double(rs.getDouble(col));
		else if (p.dataType == XDDataTypeENC.DATE || p.dataType == XDDataTypeENC.TIMESTAMP)
			v = rs.getTimestamp(col);
		else if (p.dataType == XDDataTypeENC.BOOLEAN)
			v = Boolean.valueOf(rs.getBoolean(col));
		else
			v = rs.getString(col);
		return rs.wasNull() ? null : v;
	}

	/** Checks a value against its property's required flag, list of valid values and range. */
	private static void checkValue(XDBaseConnectionImp conn, MetaProperty p, Object v) throws XDException, SQLException
	{
		if (v == null)
		{
			if (p.required && !p.system)
				throw new XDEditException(p.label + " needs a value");
			return;
		}
		if (p.vvType == XDVVTypeENC.ENUM && !p.isPointer())
		{
			PreparedStatement ps = conn.jdbc().prepareStatement("SELECT S_VVL_VALUE FROM S_VVL_TABLE WHERE S_VVL_CLP_ID = ?");
			boolean found = false;
			boolean any = false;
			try
			{
				ps.setLong(1, p.id);
				ResultSet rs = ps.executeQuery();
				while (rs.next() && !found)
				{
					any = true;
					Object valid = Values.parse(rs.getString(1), p, null, null);
					found = v.equals(valid);
				}
				rs.close();
			}
			finally
			{
				ps.close();
			}
			if (any && !found)
				throw new XDEditException.EnumValueException(v + " is not a valid value of " + p.label);
		}
		if (p.vvType == XDVVTypeENC.RANGE && v instanceof Number)
		{
			double d = ((Number) v).doubleValue();
			try
			{
				if (p.vvMin != null && d < Double.parseDouble(p.vvMin))
					throw new XDEditException(p.label + " must be at least " + p.vvMin);
				if (p.vvMax != null && d > Double.parseDouble(p.vvMax))
					throw new XDEditException(p.label + " must be at most " + p.vvMax);
			}
			catch (NumberFormatException e)
			{
				// a range that is no number is not checked
			}
		}
	}

	private static XDEditStatusENC insert(XDBaseConnectionImp conn, XDItemImp item, MetaClass cls, Row row)
			throws XDException, SQLException
	{
		long id = conn.nextObjectID();
		Map values = new LinkedHashMap();
		for (int i = 0; i < cls.properties.size(); i++)
		{
			MetaProperty p = (MetaProperty) cls.properties.get(i);
			if (p.system)
				continue;
			Object v = row.values.get(p);
			if (!row.values.containsKey(p) && p.defaultValue != null)
				v = Values.parse(p.defaultValue, p, null, null);
			if (p.autoSequence != null && (v == null || !item._itemSet._form.isOverrideAutoSequenceProperties()))
				v = new Long(id);
			if (item._itemSet._form.isRequiredValueChecking() || v != null)
				checkValue(conn, p, v);
			if (v != null)
				values.put(p, v);
		}
		StringBuffer cols = new StringBuffer("OBJ_ID, S_ROT_CREATE_USR_ID, S_ROT_CREATE_DATE");
		StringBuffer marks = new StringBuffer("?, ?, ?");
		List params = new ArrayList();
		params.add(new Long(id));
		params.add(new Long(Long.parseLong(conn.getXDUser().getObjectID())));
		params.add(new Timestamp(System.currentTimeMillis()));
		for (Iterator it = values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			cols.append(", ").append(((MetaProperty) e.getKey()).dbName);
			marks.append(", ?");
			params.add(e.getValue());
		}
		update(conn, "INSERT INTO " + cls.dbName + " (" + cols + ") VALUES (" + marks + ")", params);
		item._objectID = Long.toString(id);
		item._classID = cls.id;
		checkKeysUnused(conn, cls, id);
		if (Annotations.entityColumn(cls) != null)
			Annotations.recount(conn, Annotations.entityOf(conn, cls, id));
		return XDEditStatusENC.INSERTED;
	}

	private static XDEditStatusENC modify(XDBaseConnectionImp conn, XDItemImp item, MetaClass cls, Row row)
			throws XDException, SQLException
	{
		long id = Long.parseLong(item._objectID);
		Long entityBefore = Annotations.entityColumn(cls) == null ? null : Annotations.entityOf(conn, cls, id);
		StringBuffer set = new StringBuffer("S_ROT_UPDATE_USR_ID = ?, S_ROT_UPDATE_DATE = ?");
		List params = new ArrayList();
		params.add(new Long(Long.parseLong(conn.getXDUser().getObjectID())));
		params.add(new Timestamp(System.currentTimeMillis()));
		for (Iterator it = row.values.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			MetaProperty p = (MetaProperty) e.getKey();
			if (!row.modified.contains(p) || !cls.hasProperty(p))
				continue;
			if (p.autoSequence != null && !item._itemSet._form.isOverrideAutoSequenceProperties())
				continue;
			checkValue(conn, p, e.getValue());
			set.append(", ").append(p.dbName).append(" = ?");
			params.add(e.getValue());
		}
		if (item._itemSet._form.isOCA())
			checkUnchanged(conn, item, cls, id);
		params.add(new Long(id));
		if (update(conn, "UPDATE " + cls.dbName + " SET " + set + " WHERE OBJ_ID = ?", params) == 0)
			throw new XDEditException("Object " + id + " no longer exists");
		item._classID = cls.id;
		checkKeysUnused(conn, cls, id);
		if (Annotations.entityColumn(cls) != null)
		{
			Long after = Annotations.entityOf(conn, cls, id);
			Annotations.recount(conn, after);
			if (entityBefore != null && !entityBefore.equals(after))
				Annotations.recount(conn, entityBefore);
		}
		return XDEditStatusENC.MODIFIED;
	}

	/** With optimistic concurrency: refuses the row if a value it changes was changed by someone else since it was read. */
	private static void checkUnchanged(XDBaseConnectionImp conn, XDItemImp item, MetaClass cls, long id)
			throws XDException, SQLException
	{
		XDFormPropertyImp[] cols = item._itemSet._myFormProps;
		for (int j = 0; j < cols.length; j++)
		{
			MetaProperty p = cols[j]._meta;
			if (!cols[j].isBaseColumn() || p.system || !item.isCellModified(j) || !cls.hasProperty(p))
				continue;
			Object read = Values.parse(item.fetchedValue(j), p, p.isPointer() ? null : item._itemSet.columnUOM(j), conn.getLocaleInfo());
			PreparedStatement ps = conn.jdbc().prepareStatement("SELECT " + p.dbName + " FROM " + cls.dbName + " WHERE OBJ_ID = ?");
			try
			{
				ps.setLong(1, id);
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					return;
				Object now = dbValue(rs, 1, p);
				if (now instanceof Double && read instanceof Double)
				{
					if (Math.abs(((Double) now).doubleValue() - ((Double) read).doubleValue()) < 1e-9 * Math.max(1, Math.abs(((Double) now).doubleValue())))
						continue;
				}
				else if (now instanceof Timestamp && read instanceof Timestamp)
				{
					if (((Timestamp) now).getTime() / 1000 == ((Timestamp) read).getTime() / 1000)
						continue;
				}
				else if (now == null ? read == null : now.equals(read))
					continue;
				throw new XDEditException(p.label + " of object " + id + " was changed by someone else since it was read");
			}
			finally
			{
				ps.close();
			}
		}
	}

	private static XDEditStatusENC delete(XDBaseConnectionImp conn, XDItemImp item) throws XDException, SQLException
	{
		MetaClass cls = storedClass(conn, item);
		checkPermission(item, cls, "delete");
		long id = Long.parseLong(item._objectID);
		checkNotPointedAt(conn, cls, id);
		Long entity = Annotations.entityColumn(cls) == null ? null : Annotations.entityOf(conn, cls, id);
		List params = new ArrayList();
		params.add(new Long(id));
		if (update(conn, "DELETE FROM " + cls.dbName + " WHERE OBJ_ID = ?", params) == 0)
			throw new XDEditException("Object " + id + " no longer exists");
		Annotations.dropFor(conn, id);
		if (entity != null)
			Annotations.recount(conn, entity);
		return XDEditStatusENC.DELETED;
	}

	/** Refuses to delete an object that a pointer of another object (other than the root class's) still holds. */
	private static void checkNotPointedAt(XDBaseConnectionImp conn, MetaClass cls, long id) throws XDException, SQLException
	{
		MetaClass root = conn.meta().getRoot();
		List classes = conn.meta().getClasses();
		for (int i = 0; i < classes.size(); i++)
		{
			MetaClass owner = (MetaClass) classes.get(i);
			if (owner == root)
				continue;
			for (int j = 0; j < owner.ownProperties.size(); j++)
			{
				MetaProperty p = (MetaProperty) owner.ownProperties.get(j);
				if (!p.isPointer() || p.system || !cls.isA(p.target))
					continue;
				List holders = owner.selfAndDescendants();
				for (int k = 0; k < holders.size(); k++)
				{
					MetaClass h = (MetaClass) holders.get(k);
					PreparedStatement ps = conn.jdbc().prepareStatement("SELECT COUNT(*) FROM " + h.dbName + " WHERE " + p.dbName
							+ " = ? AND OBJ_ID <> ?");
					try
					{
						ps.setLong(1, id);
						ps.setLong(2, id);
						ResultSet rs = ps.executeQuery();
						rs.next();
						if (rs.getInt(1) > 0)
							throw new XDEditException("Object " + id + " cannot be deleted: " + h.label + " (" + p.label
									+ ") still points at it");
					}
					finally
					{
						ps.close();
					}
				}
			}
		}
	}

	/**
	 * Moves the object into the class set as the row's target class: the values of the
	 * properties the target class has (matched as the same property, or by DB name if the form
	 * says so) go with it, and it keeps its object ID.
	 */
	private static XDEditStatusENC move(XDBaseConnectionImp conn, XDItemImp item) throws XDException, SQLException
	{
		MetaClass from = storedClass(conn, item);
		XDClassImp t = item.getTargetClass();
		if (t == null)
			throw new XDEditException("No class to move the item to");
		MetaClass to = t._meta;
		if (to == from)
			return XDEditStatusENC.MOVED;
		if (!to.holdsOwnRows())
			throw new XDEditException("Items of " + to.label + " are kept in its subclasses; choose one of them");
		checkPermission(item, to, "create");
		checkPermission(item, from, "delete");
		boolean byName = item._itemSet._form.isCopyValuesByDBNameForMove();
		StringBuffer cols = new StringBuffer("OBJ_ID");
		for (int i = 0; i < to.properties.size(); i++)
		{
			MetaProperty p = (MetaProperty) to.properties.get(i);
			boolean has = from.hasProperty(p) || (byName && from.getProperty(p.dbName) != null);
			if (has)
				cols.append(", ").append(p.dbName);
		}
		List params = new ArrayList();
		long id = Long.parseLong(item._objectID);
		params.add(new Long(id));
		update(conn, "INSERT INTO " + to.dbName + " (" + cols + ") SELECT " + cols + " FROM " + from.dbName
				+ " WHERE OBJ_ID = ?", params);
		update(conn, "DELETE FROM " + from.dbName + " WHERE OBJ_ID = ?", params);
		params.clear();
		params.add(new Long(Long.parseLong(conn.getXDUser().getObjectID())));
		params.add(new Timestamp(System.currentTimeMillis()));
		params.add(new Long(id));
		update(conn, "UPDATE " + to.dbName + " SET S_ROT_UPDATE_USR_ID = ?, S_ROT_UPDATE_DATE = ? WHERE OBJ_ID = ?", params);
		for (int i = 0; i < to.properties.size(); i++)
		{
			MetaProperty p = (MetaProperty) to.properties.get(i);
			if (p.required && !p.system && !from.hasProperty(p) && !(byName && from.getProperty(p.dbName) != null))
				throw new XDEditException(p.label + " needs a value in " + to.label);
		}
		checkKeysUnused(conn, to, id);
		item._classID = to.id;
		conn.forgetObject(item._objectID);
		return XDEditStatusENC.MOVED;
	}

	private static int update(XDBaseConnectionImp conn, String sql, List params) throws XDException, SQLException
	{
		PreparedStatement ps = conn.jdbc().prepareStatement(sql);
		try
		{
			FormQuery.bind(ps, params, 0);
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}
}
