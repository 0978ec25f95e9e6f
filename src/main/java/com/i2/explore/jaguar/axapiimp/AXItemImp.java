package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;

/**
 * Base of the alert items: one object of the catalogue data, held as the row <code>_item</code>
 * of an item set. A new alert object is a row inserted into the item set of a detail form; a stored
 * one is a row of a query. Saving writes the row and the rows the subclass staged on the related
 * forms of its form, in one edit.
 */
public class AXItemImp implements AXItem, AXPersistableItem
{
	/**
	 * Leaves the item unset; the subclass sets <code>_item</code>.
	 */
	public AXItemImp()
	{
	}

	/**
	 * Wraps the given row.
	 * 
	 * @param item
	 *            the row of a stored or new object
	 * @throws AXException
	 *             if the item is null
	 */
	public AXItemImp(XDItem item) throws AXException
	{
		if (item == null)
			throw new AXException.NullValueSpecifiedException();
		_item = item;
	}

	/**
	 * Wraps a new, unsaved row of the class.
	 */
	protected AXItemImp(XDConnection conn, String classDBName) throws AXException
	{
		try
		{
			_item = newItem(conn.getXDClassByDBName(classDBName));
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Returns the object ID of the stored object, or null while it has not been saved.
	 */
	public String getObjectID() throws AXException
	{
		try
		{
			return _item == null ? null : _item.getObjectID();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Returns the error of the last save or removal that returned false, or null.
	 */
	public AXException getEditAXException()
	{
		return _editException;
	}

	/**
	 * Keeps the error of a save or removal that is to return false.
	 */
	protected void setEditAXException(AXException error)
	{
		_editException = error;
	}

	/**
	 * Inserts the object, or modifies it if it has an object ID, together with the rows staged on
	 * the related forms of its form.
	 * 
	 * @return <code>true</code> on success; <code>false</code> on failure, the error kept for
	 *         getEditAXException()
	 * @throws AXException
	 *             if the item is not set
	 */
	public boolean saveToDB() throws AXException
	{
		checkItem();
		try
		{
			XDEditOperationENC operation = _item.getObjectID() == null ? XDEditOperationENC.INSERT
					: XDEditOperationENC.MODIFY;
			return runEdit(operation);
		}
		catch (XDException xd)
		{
			return failed(xd);
		}
	}

	/**
	 * Removes the stored object, with the rows staged for deletion on the related forms of its
	 * form. An object that was never saved has nothing to remove.
	 * 
	 * @return <code>true</code> on success; <code>false</code> on failure, the error kept for
	 *         getEditAXException()
	 * @throws AXException
	 *             if the item is not set
	 */
	public boolean removeFromDB() throws AXException
	{
		checkItem();
		try
		{
			if (_item.getObjectID() == null)
				return true;
			return runEdit(XDEditOperationENC.DELETE);
		}
		catch (XDException xd)
		{
			return failed(xd);
		}
	}

	/**
	 * Carries out the operation on the row; a failure is kept. The row waits for no edit afterwards,
	 * so that its item set may run queries again.
	 */
	private boolean runEdit(XDEditOperationENC operation) throws XDException
	{
		_editException = null;
		_item.setEditOperation(operation);
		boolean ok;
		try
		{
			ok = _item.executeEdit();
		}
		finally
		{
			_item.setEditOperation(XDEditOperationENC.NOOP);
		}
		if (!ok)
		{
			XDException error = _item.getEditXDException();
			if (error == null)
				error = new XDException("The " + operation + " of " + this + " failed.");
			return failed(error);
		}
		return true;
	}

	private boolean failed(XDException xd)
	{
		_editException = xd instanceof AXException ? (AXException) xd : new AXException(xd);
		return false;
	}

	/**
	 * Throws if the item is not set.
	 */
	protected void checkItem() throws AXException
	{
		if (_item == null)
			throw new AXException("The alert item holds no object.");
	}

	/**
	 * Returns the property of the item's form with the DB name.
	 * 
	 * @throws XDException
	 *             if the form has none
	 */
	protected XDFormProperty prop(String dbName) throws XDException
	{
		XDForm form = _item.getXDForm();
		XDFormProperty p = form.getXDFormPropertyByDBName(dbName);
		if (p == null)
			throw new XDException(form + " has no property " + dbName + ".");
		return p;
	}

	/**
	 * Returns the value of the property with the DB name, as getStringValue does.
	 */
	protected String value(String dbName) throws XDException
	{
		return getStringValue(prop(dbName));
	}

	/**
	 * Sets the value of the property with the DB name, as setStringValue does.
	 */
	protected void put(String dbName, String value) throws XDException
	{
		setStringValue(prop(dbName), value);
	}

	/**
	 * value(dbName), an error given as an AXException.
	 */
	protected String get(String dbName) throws AXException
	{
		try
		{
			return value(dbName);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * put(dbName, value), an error given as an AXException.
	 */
	protected void set(String dbName, String value) throws AXException
	{
		try
		{
			put(dbName, value);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * The error of a save that failed before its edit, naming the item.
	 */
	static AXException failedSaving(String itemStr)
	{
		AXException e = new AXException.FailedSavingToDBException(itemStr);
		e.setLocalizedErrorWithFormat("Error saving the item to Database '{0}'.", new String[] { itemStr });
		return e;
	}

	/**
	 * The error of a removal that failed before its edit, naming the item.
	 */
	static AXException failedRemoving(String itemStr)
	{
		AXException e = new AXException.FailedRemovingFromDBException(itemStr);
		e.setLocalizedErrorWithFormat("Error deleting the item from Database '{0}'.", new String[] { itemStr });
		return e;
	}

	/**
	 * Returns the value of the property (a pointed primary key too) in the item string form.
	 */
	protected String getStringValue(XDFormProperty prop) throws XDException
	{
		return _item.getStringValue(prop);
	}

	/**
	 * Returns the object the pointer property points at, or null.
	 */
	protected XDObject getPointerValue(XDFormProperty prop) throws XDException
	{
		return _item.getPointerValue(prop);
	}

	/**
	 * Sets the value of the property. For a pointed primary key, the pointer is set to the object
	 * of the pointed class that has the value as that key (cleared for null).
	 * 
	 * @throws XDException
	 *             if no object has the key
	 */
	protected void setStringValue(XDFormProperty prop, String value) throws XDException
	{
		if (!prop.isPointedPrimaryKey())
		{
			_item.setStringValue(prop, value);
			return;
		}
		XDFormProperty pointer = (XDFormProperty) prop.getPointerXDProperty();
		if (value == null || value.length() == 0)
		{
			_item.setPointerValue(pointer, null);
			return;
		}
		XDObject target = findByKey(pointer.getPointedAtXDClass(), prop.getDBName(), value);
		if (target == null)
			throw new XDException("There is no " + pointer.getPointedAtXDClass().getLabel() + " '" + value + "' for "
					+ pointer.getLabel() + ".");
		_item.setPointerValue(pointer, target);
	}

	/**
	 * Returns the first object of the class whose property has the value (matched as it is), or
	 * null.
	 */
	static XDItem findByKey(XDClass cls, String dbName, String value) throws XDException
	{
		XDForm form = cls.getDetailXDForm();
		XDFormProperty key = form.getXDFormPropertyByDBName(dbName);
		if (key == null)
			throw new XDException(cls.getLabel() + " has no property " + dbName + ".");
		key.setLiteralStringValue(value);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(1);
		if (set.executeQuery() == 0)
			return null;
		return set.getXDItem(0);
	}

	/**
	 * Returns the row of the object with the given ID on the detail form of the class, or null.
	 */
	static XDItem findByID(XDClass cls, String objectID) throws XDException
	{
		if (objectID == null)
			return null;
		XDForm form = cls.getDetailXDForm();
		form.setObjectIDProperty(objectID);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(1);
		if (set.executeQuery() == 0)
			return null;
		return set.getXDItem(0);
	}

	/**
	 * Returns a new row on the detail form of the class.
	 */
	static XDItem newItem(XDClass cls) throws XDException
	{
		XDItemSet set = cls.getDetailXDForm().getXDItemSet();
		set.insertRowAtBeginning();
		return set.getXDItem(0);
	}

	/**
	 * Carries out the edit operations of the rows of the set.
	 * 
	 * @throws XDException
	 *             the error of the first row that failed
	 */
	static void executeEdit(XDItemSet set) throws XDException
	{
		if (set.executeEdit())
			return;
		for (int i = 0; i < set.getNumberOfRows(); i++)
		{
			XDException error = set.getEditXDException(i);
			if (error != null)
				throw error;
		}
		throw new XDException("The edit of " + set.getXDForm() + " failed.");
	}

	/**
	 * Deletes the objects of the class whose pointer holds the object ID.
	 */
	static void deletePointing(XDConnection conn, String classDBName, String pointerDBName, String objectID)
			throws XDException
	{
		if (objectID == null)
			return;
		XDForm form = conn.getXDClassByDBName(classDBName).getDetailXDForm();
		form.getXDFormPropertyByDBName(pointerDBName).setLiteralStringValue(objectID);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		if (set.executeQuery() == 0)
			return;
		set.setEditOperation(XDEditOperationENC.DELETE);
		executeEdit(set);
	}

	public String toString()
	{
		String name = getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		try
		{
			return name + " " + (_item == null ? null : _item.getObjectID());
		}
		catch (XDException xd)
		{
			return name;
		}
	}

	/**
	 * The row of the object.
	 */
	protected XDItem _item = null;

	private AXException _editException = null;
}
