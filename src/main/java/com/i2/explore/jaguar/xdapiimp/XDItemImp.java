package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of an item set: an object's values in the item set's columns (as item strings, see
 * Values), the values as read, and the edit waiting for the row.
 */
public class XDItemImp implements XDItem
{
	private static long s_created = 0;

	/** Rises with each row made, so that rows can be edited in the order they were made. */
	final long _creation;
	String _objectID;
	final XDItemSetImp _itemSet;
	final XDBaseConnectionImp _connection;
	/** The object's (most specific) class; 0 if not known. */
	long _classID;
	String[] _cells;
	private String[] _fetched;
	private byte[] _cellModified;
	/** Whether the row came from a unique query, without object ID. */
	boolean _fixed;

	XDEditOperationENC _editOperation = XDEditOperationENC.NOOP;
	XDEditStatusENC _editStatus = XDEditStatusENC.UNSET;
	private XDException _editException;
	private String _editMessage;
	private XDClassImp _targetClass;
	private Map _virtualPointers;
	private XDVirtualPointerImp _virtualPointer;
	/** The object's row of its class's detail form, for values the item's own form lacks. */
	private XDItemImp _detailRow;

	XDItemImp(int numCols, XDItemSetImp itemSet, XDBaseConnectionImp connection, String objectID)
	{
		synchronized (XDItemImp.class)
		{
			_creation = ++s_created;
		}
		_itemSet = itemSet;
		_connection = connection;
		_objectID = objectID;
		_cells = new String[numCols];
		_fetched = new String[numCols];
		_cellModified = new byte[numCols];
	}

	/** Takes the cells as the values read from the database. */
	void keepAsFetched()
	{
		System.arraycopy(_cells, 0, _fetched, 0, _cells.length);
		for (int i = 0; i < _cellModified.length; i++)
			_cellModified[i] = 0;
	}

	/** Fills a new row with the default values; its edit operation is set by the caller. */
	void initializeNew() throws XDException
	{
		for (int j = 0; j < _cells.length; j++)
		{
			XDFormPropertyImp p = _itemSet._myFormProps[j];
			if (p._pointer == null && p._meta.defaultValue != null)
			{
				_cells[j] = p._meta.defaultValue;
				_cellModified[j] = 1;
			}
		}
		_editOperation = XDEditOperationENC.NOOP;
		_editStatus = XDEditStatusENC.UNSET;
	}

	XDLocaleInfo locale()
	{
		return _connection.getLocaleInfo();
	}

	int col(XDFormProperty prop) throws XDException
	{
		return _itemSet.existingColumnIndex(prop);
	}

	String getColAlias(int col) throws XDException
	{
		return _itemSet.columnProperty(col).getUniqueIdentificationString();
	}

	void setObjectID(String objectID)
	{
		_objectID = objectID;
	}

	void setEditStatus(XDEditStatusENC status)
	{
		_editStatus = status;
	}

	void setEditException(XDException e)
	{
		_editException = e;
		_editMessage = e == null ? null : e.getLocalizedMessage();
	}

	/** Sets the modified flag of every cell (0 = not modified). */
	void setAllCellModified(byte modified)
	{
		for (int i = 0; i < _cellModified.length; i++)
			_cellModified[i] = modified;
		if (modified == 0)
			System.arraycopy(_cells, 0, _fetched, 0, _cells.length);
	}

	boolean isCellModified(int col)
	{
		return _cellModified[col] != 0;
	}

	/** The value of column col as it was read. */
	String fetchedValue(int col)
	{
		return _fetched[col];
	}

	/** The pointer of column col that waits for its item to be stored, or null. */
	XDVirtualPointer virtualPointerAt(int col)
	{
		return _virtualPointers == null ? null : (XDVirtualPointer) _virtualPointers.get(new Integer(col));
	}

	/** Puts the object IDs of the stored items into the columns of the pointers that waited for them. */
	void resolveVirtualPointers() throws XDException
	{
		if (_virtualPointers == null)
			return;
		for (java.util.Iterator it = _virtualPointers.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			XDItem target = ((XDVirtualPointer) e.getValue()).getXDItem();
			if (target != null && target.getObjectID() != null)
			{
				_cells[((Integer) e.getKey()).intValue()] = target.getObjectID();
				it.remove();
			}
		}
	}

	/**
	 * The value of the property with this DB name: from the item's own columns if its form has
	 * the property, else from the object's row of its class's detail form. Null for a new item
	 * whose form lacks the property.
	 */
	String detailValue(String dbName) throws XDException
	{
		XDFormProperty p = _itemSet._form.getXDFormPropertyByDBName(dbName);
		if (p != null && _itemSet.columnIndex(p) != -1)
			return getStringValue(p);
		if (_objectID == null)
			return null;
		if (_detailRow == null || !_objectID.equals(_detailRow._objectID))
		{
			_detailRow = _connection.loadItem(((XDClassImp) getBottomXDClass())._meta, _objectID);
			if (_detailRow == null)
				throw new XDException("Object " + _objectID + " does not exist");
		}
		XDFormProperty dp = _detailRow._itemSet._form.getXDFormPropertyByDBName(dbName);
		return dp == null ? null : _detailRow.getStringValue(dp);
	}

	void markValueAsModified(int col, boolean modified)
	{
		_cellModified[col] = (byte) (modified ? 1 : 0);
	}

	void convertCell(int col, MetaUOM from, MetaUOM to) throws XDException
	{
		_cells[col] = convert(_cells[col], from, to);
		_fetched[col] = convert(_fetched[col], from, to);
	}

	private static String convert(String v, MetaUOM from, MetaUOM to) throws XDException
	{
		if (v == null || from == null || to == null || from == to)
			return v;
		try
		{
			return MetaUOM.format(from.convert(Double.parseDouble(v), to));
		}
		catch (NumberFormatException e)
		{
			throw new XDException("\"" + v + "\" is not a number");
		}
	}

	void revertAll()
	{
		System.arraycopy(_fetched, 0, _cells, 0, _cells.length);
		for (int i = 0; i < _cellModified.length; i++)
			_cellModified[i] = 0;
		_virtualPointers = null;
		_editOperation = XDEditOperationENC.NOOP;
	}

	XDClassImp getTargetClass()
	{
		return _targetClass;
	}

	/** The class the row is inserted into (a subclass of the query class) or moved to (any class). */
	void setTargetXDClass(XDClass cls) throws XDException
	{
		if (!(cls instanceof XDClassImp))
			throw new XDException(cls + " is not a class the form's items may be stored in");
		_targetClass = (XDClassImp) cls;
	}

	//
	// XDObject
	//

	public String getObjectID()
	{
		return _objectID;
	}

	public boolean isNullID()
	{
		return _objectID == null;
	}

	/** The object's most specific class. */
	public XDClass getBottomXDClass() throws XDException
	{
		if (_classID == 0 && _objectID != null)
		{
			MetaClass c = _connection.findClassOfObject(Long.parseLong(_objectID));
			if (c != null)
				_classID = c.id;
		}
		if (_classID != 0)
			return _connection.wrap(_connection.meta().getClass(_classID));
		return _targetClass != null ? _targetClass : _itemSet._form.getQueryXDClass();
	}

	public XDConnection getConnection()
	{
		return _connection;
	}

	public XDForm getXDForm()
	{
		return _itemSet._form;
	}

	/** The object's notes (rows of S_TXD_CLASS that name it), oldest first. */
	public XDNote[] getNotes() throws XDException
	{
		return Annotations.notes(_connection, _objectID);
	}

	/** The number of notes on the object (rows of S_TXD_CLASS that name it). */
	public int getNumberOfNotes() throws XDException
	{
		return countRefs("SELECT COUNT(*) FROM S_TXD_CLASS WHERE S_TXD_ENTITY_ID = ?");
	}

	/** The files attached to the object (rows of S_GPH_CLASS that name it), oldest first. */
	public XDAttachment[] getAttachments() throws XDException
	{
		return Annotations.attachments(_connection, _objectID);
	}

	/** As getAttachments(); they are read anew on every call. */
	public XDAttachment[] getAttachments(boolean refresh) throws XDException
	{
		return getAttachments();
	}

	/** The number of files attached to the object (rows of S_GPH_CLASS that name it). */
	public int getNumberOfAttachments() throws XDException
	{
		return countRefs("SELECT COUNT(*) FROM S_GPH_CLASS WHERE S_GPH_ENTITY_ID = ?");
	}

	private int countRefs(String sql) throws XDException
	{
		if (_objectID == null)
			return 0;
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement(sql);
			try
			{
				ps.setLong(1, Long.parseLong(_objectID));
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
			throw new XDException(e);
		}
	}

	/**
	 * The metamodel object the item stands for: the XDClass of a row of S_CLS_TABLE, the XDUOM
	 * of a row of S_UOM_TABLE, the XDLocaleInfo of a row of S_LOC_CLASS, the XDAttachment of a
	 * row of S_GPH_CLASS; else null.
	 */
	public Object getMetamodelXDObject() throws XDException
	{
		if (_objectID == null)
			return null;
		String cls = getBottomXDClass().getDBName();
		long id = Long.parseLong(_objectID);
		if (cls.equals("S_CLS_TABLE"))
			return _connection.wrap(_connection.meta().getClass(id));
		if (cls.equals("S_UOM_TABLE"))
			return _connection.wrap(_connection.meta().getUOM(id));
		if (cls.equals("S_LOC_CLASS"))
			return XDUserImp.loadLocale(_connection, id);
		if (cls.equals(Annotations.ATTACHMENT_CLASS))
			return this instanceof XDAttachmentImp ? this : _connection.getXDObject(_objectID);
		return null;
	}

	/** A handle on this item, for pointing at it from other items before it is stored. */
	public XDVirtualPointer getXDVirtualPointer()
	{
		if (_virtualPointer == null)
			_virtualPointer = new XDVirtualPointerImp(this);
		return _virtualPointer;
	}

	XDVirtualPointer[] getCascadeEditList()
	{
		return _virtualPointer == null ? new XDVirtualPointer[0] : _virtualPointer.getDependants();
	}

	//
	// XDItem: columns and values
	//

	public int getNumberOfColumns()
	{
		return _cells.length;
	}

	public XDFormProperty getXDFormProperty(int column) throws XDException
	{
		return _itemSet.columnProperty(column);
	}

	public String getColumnDBName(int column) throws XDException
	{
		return _itemSet.columnProperty(column).getDBName();
	}

	public String getColumnLabel(int column) throws XDException
	{
		return _itemSet.columnProperty(column).getCustomLabel();
	}

	public XDDataTypeENC getColumnType(int column) throws XDException
	{
		return _itemSet.columnProperty(column).getDataType();
	}

	/** The unit the column's values are in, or null. */
	public XDUOM getColumnXDUOM(XDFormProperty column) throws XDException
	{
		return _connection.wrap(_itemSet.columnUOM(col(column)));
	}

	public String getStringValue(int column) throws XDException
	{
		if (column < 0 || column >= _cells.length)
			throw new XDException("Column " + column + " is not in the item set");
		return _cells[column];
	}

	public String getStringValue(XDFormProperty column) throws XDException
	{
		return _cells[col(column)];
	}

	/** Sets the value, given as an item string in the column's unit; the value is checked now. */
	public void setStringValue(XDFormProperty column, String value) throws XDException
	{
		setCell(col(column), value, null);
	}

	/** Sets the value given in the unit uom; it is kept in the column's unit. */
	void setStringValue(XDFormProperty column, String value, XDUOM uom) throws XDException
	{
		setCell(col(column), value, uom instanceof XDUOMImp ? ((XDUOMImp) uom)._meta : null);
	}

	void setCell(int j, String value, MetaUOM given) throws XDException
	{
		XDFormPropertyImp p = _itemSet._myFormProps[j];
		String v = value == null || value.length() == 0 ? null : value;
		if (v != null)
		{
			MetaUOM shown = _itemSet.columnUOM(j);
			Object parsed = Values.parse(v, p._meta, given != null ? given : shown, locale());
			v = Values.toItemString(parsed, p._meta, shown, locale());
		}
		_cells[j] = v;
		_cellModified[j] = 1;
		if (_virtualPointers != null)
			_virtualPointers.remove(new Integer(j));
	}

	/** The value as shown to users: dates in their pattern, booleans in their words, numbers to the display precision. */
	public String getFormattedValue(XDFormProperty column) throws XDException
	{
		int j = col(column);
		String v = _cells[j];
		if (v == null)
			return null;
		MetaProperty p = _itemSet._myFormProps[j]._meta;
		if (p.isPointer())
			return v;
		if (p.dataType == XDDataTypeENC.BOOLEAN)
			return locale().getBooleanWord(Values.parseBoolean(v, locale(), p.label));
		if (p.dataType == XDDataTypeENC.FLOAT || (p.dataType == XDDataTypeENC.INTEGER && p.currency))
		{
			try
			{
				NumberFormat f = NumberFormat.getNumberInstance(locale().getLocale());
				f.setGroupingUsed(p.currency);
				if (p.precision > 0 || p.currency)
				{
					f.setMinimumFractionDigits(p.precision > 0 ? p.precision : 2);
					f.setMaximumFractionDigits(p.precision > 0 ? p.precision : 2);
				}
				else
					f.setMaximumFractionDigits(12);
				return f.format(Double.parseDouble(v));
			}
			catch (NumberFormatException e)
			{
				return v;
			}
		}
		return v;
	}

	/** The value with dates as yyyy-MM-dd[ HH:mm:ss]. */
	public String getCanonicalStringValue(XDFormProperty column) throws XDException
	{
		int j = col(column);
		return Values.canonical(_cells[j], _itemSet._myFormProps[j]._meta, locale());
	}

	public XDValue getXDValue(int column) throws XDException
	{
		if (column < 0 || column >= _cells.length)
			throw new XDException("Column " + column + " is not in the item set");
		return toXDValue(column);
	}

	public XDValue getXDValue(XDFormProperty column) throws XDException
	{
		return toXDValue(col(column));
	}

	private XDValue toXDValue(int j) throws XDException
	{
		String v = _cells[j];
		if (v == null)
			return new XDValue();
		MetaProperty p = _itemSet._myFormProps[j]._meta;
		if (!p.isPointer() && (p.dataType == XDDataTypeENC.DATE || p.dataType == XDDataTypeENC.TIMESTAMP))
			return new XDValue(Values.parseDate(v, locale()));
		if (!p.isPointer() && p.dataType == XDDataTypeENC.BOOLEAN)
			return new XDValue(Values.parseBoolean(v, locale(), p.label));
		return new XDValue(v, _connection.wrap(_itemSet.columnUOM(j)));
	}

	public void setXDValue(XDFormProperty column, XDValue value) throws XDException
	{
		int j = col(column);
		if (value == null || value.isNull())
		{
			setCell(j, null, null);
			return;
		}
		MetaProperty p = _itemSet._myFormProps[j]._meta;
		if (!p.isPointer() && (p.dataType == XDDataTypeENC.DATE || p.dataType == XDDataTypeENC.TIMESTAMP))
			setCell(j, Values.format(value.getDate(), p.dataType == XDDataTypeENC.TIMESTAMP, locale()), null);
		else if (!p.isPointer() && p.dataType == XDDataTypeENC.BOOLEAN)
			setCell(j, String.valueOf(value.getBoolean()), null);
		else
			setCell(j, value.getString(), value.getXDUOM() instanceof XDUOMImp ? ((XDUOMImp) value.getXDUOM())._meta : null);
	}

	/** The object a pointer column holds, or null. */
	public XDObject getPointerValue(XDFormProperty column) throws XDException
	{
		int j = col(column);
		if (!_itemSet._myFormProps[j]._meta.isPointer())
			throw new XDException(column.getLabel() + " is not a pointer");
		if (_virtualPointers != null && _virtualPointers.containsKey(new Integer(j)))
			return ((XDVirtualPointer) _virtualPointers.get(new Integer(j))).getXDItem();
		return _connection.getXDObject(_cells[j]);
	}

	/** Makes a pointer column point at the object; its pointed primary keys take the object's values. */
	public void setPointerValue(XDFormProperty column, XDObject object) throws XDException
	{
		int j = col(column);
		XDFormPropertyImp p = _itemSet._myFormProps[j];
		if (!p._meta.isPointer())
			throw new XDException(column.getLabel() + " is not a pointer");
		if (object != null && object.getObjectID() == null)
		{
			setVirtualPointerValue(column, object instanceof XDItem ? ((XDItem) object).getXDVirtualPointer() : null);
			return;
		}
		setCell(j, object == null ? null : object.getObjectID(), null);
		fillPointedKeys(p, object);
	}

	/** Copies the pointed object's primary-key values into the pointed primary-key columns. */
	private void fillPointedKeys(XDFormPropertyImp pointer, XDObject object) throws XDException
	{
		XDFormPropertyImp[] pks = pointer.pointedPKs();
		for (int i = 0; i < pks.length; i++)
		{
			int k = _itemSet.columnIndex(pks[i]);
			if (k == -1)
				continue;
			String v = null;
			if (object instanceof XDItemImp)
			{
				XDItemImp o = (XDItemImp) object;
				XDFormProperty op = o._itemSet._form.getXDFormPropertyByDBName(pks[i]._meta.dbName);
				if (op != null && o._itemSet.columnIndex(op) != -1)
					v = o.getStringValue(op);
			}
			_cells[k] = v;
			_cellModified[k] = 1;
		}
	}

	public boolean isVirtualPointer(XDFormProperty column) throws XDException
	{
		return _virtualPointers != null && _virtualPointers.containsKey(new Integer(col(column)));
	}

	XDVirtualPointer getVirtualPointerValue(XDFormProperty column) throws XDException
	{
		return _virtualPointers == null ? null : (XDVirtualPointer) _virtualPointers.get(new Integer(col(column)));
	}

	/** Makes a pointer column point at an item that may not be stored yet. */
	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		int j = col(column);
		if (!_itemSet._myFormProps[j]._meta.isPointer())
			throw new XDException(column.getLabel() + " is not a pointer");
		if (pointer == null)
		{
			setCell(j, null, null);
			return;
		}
		XDItem target = pointer.getXDItem();
		setCell(j, target == null ? null : target.getObjectID(), null);
		if (_virtualPointers == null)
			_virtualPointers = new HashMap();
		_virtualPointers.put(new Integer(j), pointer);
		if (pointer instanceof XDVirtualPointerImp)
			((XDVirtualPointerImp) pointer).addDependant(this);
	}

	/** The pointer values that wait for their item to be stored, by column. */
	Map getVirtualPointers()
	{
		return _virtualPointers == null ? new HashMap() : _virtualPointers;
	}

	/**
	 * Ties the row to the object: its ID and class. The values stay as they are (callers that
	 * want the object's values fetch them).
	 */
	public void setXDObject(XDObject object) throws XDException
	{
		_objectID = object == null ? null : object.getObjectID();
		_classID = object instanceof XDItemImp ? ((XDItemImp) object)._classID : 0;
	}

	public boolean isSecureValue(XDFormProperty column) throws XDException
	{
		return _itemSet._myFormProps[col(column)]._meta.secure;
	}

	public boolean isValueModified(XDFormProperty column) throws XDException
	{
		return _cellModified[col(column)] != 0;
	}

	public void revertValue(XDFormProperty column) throws XDException
	{
		int j = col(column);
		_cells[j] = _fetched[j];
		_cellModified[j] = 0;
		if (_virtualPointers != null)
			_virtualPointers.remove(new Integer(j));
	}

	/**
	 * Copies this item's values into the given item, in the columns both items have (matched by
	 * DB name path); there they count as modified.
	 */
	public void copyValues(XDItem item) throws XDException
	{
		if (!(item instanceof XDItemImp))
			throw new XDException("Not an item of this connection");
		XDItemImp o = (XDItemImp) item;
		for (int j = 0; j < o._cells.length; j++)
		{
			XDFormPropertyImp p = o._itemSet._myFormProps[j];
			for (int k = 0; k < _cells.length; k++)
			{
				XDFormPropertyImp q = _itemSet._myFormProps[k];
				if (q.path().equals(p.path()) && !p._meta.system)
				{
					o._cells[j] = convert(_cells[k], _itemSet.columnUOM(k), o._itemSet.columnUOM(j));
					o._cellModified[j] = 1;
				}
			}
		}
	}

	/** Puts the values of the pattern into the item's columns. */
	public void applyPattern(XDPatternDescriptor pattern) throws XDException
	{
		if (pattern == null)
			throw new XDException("No pattern given");
		XDClassImp cls = pattern.getXDForm() instanceof XDFormImp ? ((XDFormImp) pattern.getXDForm())._baseClass
				: _itemSet._form._baseClass;
		String values = Patterns.load(_connection, cls._meta, pattern.getName(), pattern.getType() == null
				? com.i2.explore.xdapi.XDPatternTypeENC.EDIT : pattern.getType());
		if (values == null)
			throw new XDException("Class " + cls.getLabel() + " has no pattern " + pattern.getName());
		Patterns.applyToItem(this, values);
	}

	/**
	 * Adds the catalogue item to the user's shopping cart (to the group of the item's class);
	 * an item already in the cart stays there once.
	 */
	public void addItemToXDShoppingCart(com.i2.explore.xdapi.XDShoppingCart cart) throws XDException
	{
		if (!(cart instanceof XDShoppingCartImp))
			throw new XDException("Not a shopping cart of this connection");
		((XDShoppingCartImp) cart).addXDItem(this);
	}

	/** Reads the values from the database again; false if the object is gone. */
	public boolean fetchValues() throws XDException
	{
		if (_objectID == null)
			return false;
		FormQuery q = _itemSet._form.buildQuery(_itemSet._myFormProps, _objectID);
		MetaUOM[] units = new MetaUOM[_cells.length];
		for (int j = 0; j < units.length; j++)
			units[j] = _itemSet.columnUOM(j);
		List rows = _itemSet.itemsOf(q.fetch(_connection, 0, 1, units));
		if (rows.isEmpty())
			return false;
		XDItemImp fresh = (XDItemImp) rows.get(0);
		System.arraycopy(fresh._cells, 0, _cells, 0, _cells.length);
		_classID = fresh._classID;
		keepAsFetched();
		return true;
	}

	public String getFetchStatus()
	{
		return _objectID == null ? "NEW" : "FETCHED";
	}

	/** A row of a unique query stands for several objects and cannot be edited. */
	public boolean isFixed()
	{
		return _fixed;
	}

	//
	// XDItem: edits
	//

	public XDEditOperationENC getEditOperation()
	{
		return _editOperation;
	}

	public void setEditOperation(XDEditOperationENC operation)
	{
		_editOperation = operation == null ? XDEditOperationENC.NOOP : operation;
	}

	/** Carries out the row's edit operation; false if it failed (see getEditXDException). */
	public boolean executeEdit() throws XDException
	{
		if (_editOperation == XDEditOperationENC.NOOP)
			return true;
		return _itemSet.doEdit(new XDItemImp[] { this }, false);
	}

	public XDEditStatusENC getEditStatus()
	{
		return _editStatus;
	}

	public String getEditMessage()
	{
		return _editMessage;
	}

	public XDException getEditXDException()
	{
		return _editException;
	}

	public String toString()
	{
		return "item " + _objectID + " of " + _itemSet._form;
	}
}
