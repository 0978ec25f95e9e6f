/*
 * Declares access to one row. A column is reached either by its int position or by its
 * XDFormProperty. Values come as plain, formatted or canonical strings, as XDValue or as pointer
 * objects. A pending edit is set with setEditOperation and carried out with executeEdit;
 * getEditStatus, getEditMessage and getEditXDException then report its outcome.
 */
package com.i2.explore.xdapi;

/** One row of an item set: an object's values in the columns of a form, with its pending edit. */
public interface XDItem extends XDObject
{
	public int getNumberOfColumns() throws XDException;
	/**
	 * Positions are int indexes; getNumberOfColumns gives how many columns there are.
	 */
	public XDFormProperty getXDFormProperty(int column) throws XDException;
	public String getColumnDBName(int column) throws XDException;
	public String getColumnLabel(int column) throws XDException;
	public XDDataTypeENC getColumnType(int column) throws XDException;
	public XDUOM getColumnXDUOM(XDFormProperty column) throws XDException;
	public String getStringValue(int column) throws XDException;
	public String getStringValue(XDFormProperty column) throws XDException;
	public void setStringValue(XDFormProperty column, String value) throws XDException;
	public String getFormattedValue(XDFormProperty column) throws XDException;
	public String getCanonicalStringValue(XDFormProperty column) throws XDException;
	public XDValue getXDValue(int column) throws XDException;
	public XDValue getXDValue(XDFormProperty column) throws XDException;
	public void setXDValue(XDFormProperty column, XDValue value) throws XDException;
	public XDObject getPointerValue(XDFormProperty column) throws XDException;
	public void setPointerValue(XDFormProperty column, XDObject object) throws XDException;
	public boolean isVirtualPointer(XDFormProperty column) throws XDException;
	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException;
	public void setXDObject(XDObject object) throws XDException;
	public boolean isSecureValue(XDFormProperty column) throws XDException;
	/**
	 * isValueModified and revertValue work column by column, while copyValues takes all values
	 * from another item.
	 */
	public boolean isValueModified(XDFormProperty column) throws XDException;
	public void revertValue(XDFormProperty column) throws XDException;
	public void copyValues(XDItem item) throws XDException;
	public void applyPattern(XDPatternDescriptor pattern) throws XDException;
	/**
	 * fetchValues reports its result as a boolean; getFetchStatus gives the status as text.
	 */
	public boolean fetchValues() throws XDException;
	public String getFetchStatus() throws XDException;
	public boolean isFixed() throws XDException;
	public XDEditOperationENC getEditOperation() throws XDException;
	public void setEditOperation(XDEditOperationENC operation) throws XDException;
	/**
	 * executeEdit returns only a boolean; the details of the outcome are read afterwards from the
	 * three edit getters below.
	 */
	public boolean executeEdit() throws XDException;
	public XDEditStatusENC getEditStatus() throws XDException;
	public String getEditMessage() throws XDException;
	public XDException getEditXDException() throws XDException;
}
