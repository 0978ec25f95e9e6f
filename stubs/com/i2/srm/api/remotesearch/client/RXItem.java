/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). One read-only row of a remote catalogue, shown in the columns of the local form
 * that searched it.
 */
package com.i2.srm.api.remotesearch.client;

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
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.Enumeration;
import java.util.Hashtable;

public class RXItem implements XDItem
{
	private final RXItemSet _itemSet;
	private final Hashtable _row;

	RXItem(RXItemSet itemSet, Hashtable row)
	{
		_itemSet = itemSet;
		_row = row;
	}

	public RXConnection getRXConnection()
	{
		return _itemSet.getRXConnection();
	}

	private XDFormProperty[] columns() throws XDException
	{
		XDFormProperty[] columns = _itemSet.getXDForm().getXDFormProperties();
		return columns == null ? new XDFormProperty[0] : columns;
	}

	private XDFormProperty column(int column) throws XDException
	{
		XDFormProperty[] columns = columns();
		if (column < 0 || column >= columns.length)
			throw new XDException("No column " + column);
		return columns[column];
	}

	// --- XDObject

	/**
	 * @return the row's ID in the remote catalogue
	 */
	public String getObjectID()
	{
		return (String) _row.get(RXData.OBJ_ID);
	}

	public boolean isNullID()
	{
		return getObjectID() == null;
	}

	/**
	 * @return the local class of the row's class name, found below the form's query class
	 */
	public XDClass getBottomXDClass() throws XDException
	{
		XDForm form = _itemSet.getXDForm();
		XDClass start = form.getQueryXDClass() != null ? form.getQueryXDClass() : form.getBaseXDClass();
		XDClass found = find(start, (String) _row.get(RXData.CLASS));
		return found != null ? found : start;
	}

	private static XDClass find(XDClass cls, String dbName) throws XDException
	{
		if (cls == null)
			return null;
		if (cls.getDBName().equals(dbName))
			return cls;
		XDClass[] children = cls.getChildren();
		for (int i = 0; children != null && i < children.length; i++)
		{
			XDClass found = find(children[i], dbName);
			if (found != null)
				return found;
		}
		return null;
	}

	public XDConnection getConnection()
	{
		return null;
	}

	public XDForm getXDForm()
	{
		return _itemSet.getXDForm();
	}

	public XDNote[] getNotes()
	{
		return new XDNote[0];
	}

	public int getNumberOfNotes()
	{
		return 0;
	}

	public XDAttachment[] getAttachments()
	{
		return new XDAttachment[0];
	}

	public XDAttachment[] getAttachments(boolean refresh)
	{
		return new XDAttachment[0];
	}

	public int getNumberOfAttachments()
	{
		return 0;
	}

	public Object getMetamodelXDObject()
	{
		return null;
	}

	public XDVirtualPointer getXDVirtualPointer()
	{
		return null;
	}

	// --- values

	public int getNumberOfColumns() throws XDException
	{
		return columns().length;
	}

	public XDFormProperty getXDFormProperty(int column) throws XDException
	{
		return column(column);
	}

	public String getColumnDBName(int column) throws XDException
	{
		return ((XDProperty) column(column)).getDBName();
	}

	public String getColumnLabel(int column) throws XDException
	{
		return ((XDProperty) column(column)).getLabel();
	}

	public XDDataTypeENC getColumnType(int column) throws XDException
	{
		return ((XDProperty) column(column)).getDisplayType();
	}

	public XDUOM getColumnXDUOM(XDFormProperty column) throws XDException
	{
		return ((XDProperty) column).getDisplayXDUOM();
	}

	public String getStringValue(int column) throws XDException
	{
		return getStringValue(column(column));
	}

	public String getStringValue(XDFormProperty column) throws XDException
	{
		if (((XDProperty) column).isPointer())
		{
			// a pointer shows the first value the row holds under it (<pointer>.<property>)
			String prefix = ((XDProperty) column).getDBName() + ".";
			for (Enumeration keys = _row.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				if (key.startsWith(prefix))
					return (String) _row.get(key);
			}
			return null;
		}
		return (String) _row.get(RXItemSet.columnKey(column));
	}

	public String getFormattedValue(XDFormProperty column) throws XDException
	{
		String value = getStringValue(column);
		return value == null ? "" : value;
	}

	public String getCanonicalStringValue(XDFormProperty column) throws XDException
	{
		return getStringValue(column);
	}

	public XDValue getXDValue(int column) throws XDException
	{
		return getXDValue(column(column));
	}

	public XDValue getXDValue(XDFormProperty column) throws XDException
	{
		String value = getStringValue(column);
		if (value == null)
			return new XDValue();
		return new XDValue(value, ((XDProperty) column).getDisplayXDUOM());
	}

	public XDObject getPointerValue(XDFormProperty column)
	{
		return null;
	}

	public boolean isVirtualPointer(XDFormProperty column)
	{
		return false;
	}

	public boolean isSecureValue(XDFormProperty column)
	{
		return false;
	}

	public boolean isValueModified(XDFormProperty column)
	{
		return false;
	}

	public void revertValue(XDFormProperty column)
	{
	}

	public boolean fetchValues()
	{
		return true;
	}

	public String getFetchStatus()
	{
		return "FETCHED";
	}

	public boolean isFixed()
	{
		return true;
	}

	public XDEditOperationENC getEditOperation()
	{
		return XDEditOperationENC.NOOP;
	}

	public XDEditStatusENC getEditStatus()
	{
		return XDEditStatusENC.NOEDIT;
	}

	public String getEditMessage()
	{
		return null;
	}

	public XDException getEditXDException()
	{
		return null;
	}

	// --- editing: the remote catalogue is read-only

	public void setStringValue(XDFormProperty column, String value) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void setXDValue(XDFormProperty column, XDValue value) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void setPointerValue(XDFormProperty column, XDObject object) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void setXDObject(XDObject object) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void copyValues(XDItem item) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void applyPattern(XDPatternDescriptor pattern) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public void setEditOperation(XDEditOperationENC operation) throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}

	public boolean executeEdit() throws XDException
	{
		throw new XDException(RXItemSet.READ_ONLY);
	}
}
