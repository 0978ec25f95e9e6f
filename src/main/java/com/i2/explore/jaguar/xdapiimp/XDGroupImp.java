/*
 * Reads a group's name and label, taking each from the group item's own columns when its item set
 * has that property's column, and otherwise from the group's S_PMG_CLASS row loaded by object ID.
 * The label falls back to the name.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDGroup;

/** A group of users: a row of S_PMG_CLASS. */
public class XDGroupImp extends XDItemImp implements XDGroup
{
	XDGroupImp(int numCols, XDItemSetImp itemSet, XDBaseConnectionImp connection, String objectID)
	{
		super(numCols, itemSet, connection, objectID);
	}

	private String value(String dbName) throws XDException
	{
		XDFormProperty p = _itemSet._form.getXDFormPropertyByDBName(dbName);
		// The form may hold the property while the item set lacks its column (index -1), so both
		// are checked before reading the cell.
		if (p != null && _itemSet.columnIndex(p) != -1)
			return getStringValue(p);
		// A new group without object ID has no stored row to load.
		if (_objectID == null)
			return null;
		// Each call loads the row anew; nothing is kept between calls.
		XDItemImp detail = _connection.loadItem(_connection.meta().getClassByDBName("S_PMG_CLASS"), _objectID);
		if (detail == null)
			throw new XDException("Group " + _objectID + " does not exist");
		return detail.getStringValue(detail._itemSet._form.getXDFormPropertyByDBName(dbName));
	}

	/** The group's name (S_PMG_NAME). */
	public String getName() throws XDException
	{
		return value("S_PMG_NAME");
	}

	/** The group's label (S_PMG_LABEL); its name if it has none. */
	public String getLabel() throws XDException
	{
		String l = value("S_PMG_LABEL");
		// An empty label gives the name instead, which is also null for a new group whose form
		// lacks S_PMG_NAME.
		return l != null ? l : getName();
	}
}
