/*
 * Declares a paged row set bound to one form and one connection. executeQuery runs the form's
 * query and returns an int. Rows are then addressed by an int row index, and allItems enumerates
 * the items. The same set is also an edit buffer: rows are inserted or removed, values are set per
 * row and column, and edit operations are set for one row or without a row and carried out by
 * executeEdit, with status read per row. Aggregates, patterns and virtual pointers complete it.
 */
package com.i2.explore.xdapi;

import java.util.Enumeration;

/** The rows a form's query returns, one page at a time, with an edit buffer. */
public interface XDItemSet extends XDPageable
{
	/**
	 * This returns XDBaseConnection, not the XDConnection type that XDObject.getConnection
	 * returns.
	 */
	public XDBaseConnection getConnection() throws XDException;
	public XDForm getXDForm() throws XDException;
	public int executeQuery() throws XDException;
	public int getTotalItemCount() throws XDException;
	public int getRelativeStartingItemIndex() throws XDException;
	public int getPageStartingAtItem(int itemIndex) throws XDException;
	/**
	 * allItems returns a raw Enumeration, so callers cast each element they read from it.
	 */
	public Enumeration allItems() throws XDException;
	public void setReturnNoteCountMode(boolean returnNoteCount) throws XDException;
	public XDItem getXDItem(int row) throws XDException;
	public XDObject getXDObject(int row) throws XDException;
	public void setXDObject(int row, XDObject object) throws XDException;
	public void fetchValues(int row) throws XDException;
	public String getStringValue(int row, XDFormProperty column) throws XDException;
	public void setStringValue(int row, XDFormProperty column, String value) throws XDException;
	/**
	 * This overload adds the unit the value is given in.
	 */
	public void setStringValue(int row, XDFormProperty column, String value, XDUOM uom) throws XDException;
	public String getFormattedValue(int row, XDFormProperty column) throws XDException;
	public XDValue getXDValue(int row, XDFormProperty column) throws XDException;
	public XDObject getPointerValue(int row, XDFormProperty column) throws XDException;
	public void setPointerValue(int row, XDFormProperty column, XDObject object) throws XDException;
	/**
	 * The unit is set for a column across the whole set, with no row argument.
	 */
	public void setColumnXDUOM(XDFormProperty column, XDUOM uom) throws XDException;
	public boolean isValueModified(int row, XDFormProperty column) throws XDException;
	/**
	 * The flag is passed as a boolean, so this call can both set and clear the modified mark.
	 */
	public void markValueAsModified(int row, XDFormProperty column, boolean modified) throws XDException;
	public void revertValue(int row, XDFormProperty column) throws XDException;
	/**
	 * revertRow takes no row argument, unlike revertValue above.
	 */
	public void revertRow() throws XDException;
	public void setTargetXDClass(int row, XDClass targetClass) throws XDException;
	/**
	 * Rows are added at a given index, at the beginning or at the end; each of these returns an
	 * int.
	 */
	public int insertRow(int row) throws XDException;
	public int insertRowAtBeginning() throws XDException;
	public int insertRowAtEnd() throws XDException;
	public void removeRow(int row) throws XDException;
	public void removeAllRows() throws XDException;
	public void removeDeletedRows() throws XDException;
	/**
	 * One overload sets the operation without a row argument, the other for a single row.
	 */
	public void setEditOperation(XDEditOperationENC operation) throws XDException;
	public void setEditOperation(int row, XDEditOperationENC operation) throws XDException;
	/**
	 * executeEdit exists for the whole set and for one row; per-row results are read with
	 * getEditStatus and getEditXDException.
	 */
	public boolean executeEdit() throws XDException;
	public boolean executeEdit(int row) throws XDException;
	public XDEditStatusENC getEditStatus(int row) throws XDException;
	public XDException getEditXDException(int row) throws XDException;
	/**
	 * Aggregates are computed either with the currentPageOnly flag choosing the rows, or over a
	 * given array of objects. getAggregateValue then reads one column's value for a function, and
	 * clearAggregateValues drops them.
	 */
	public void computeAggregateValues(boolean currentPageOnly, boolean ignoreNullValues) throws XDException;
	public void computeAggregateValues(XDObject[] objects, boolean ignoreNullValues) throws XDException;
	public String getAggregateValue(XDFormProperty column, XDAggregateFunctionTypeENC function) throws XDException;
	public void clearAggregateValues() throws XDException;
	/**
	 * applyPattern is declared for the set without a row, for one row and for an array of rows.
	 */
	public void applyPattern(XDPatternDescriptor pattern) throws XDException;
	public void applyPattern(int row, XDPatternDescriptor pattern) throws XDException;
	public void applyPattern(int[] rows, XDPatternDescriptor pattern) throws XDException;
	/**
	 * Virtual pointers are addressed by row and then by column, given as an int position or as an
	 * XDFormProperty; setVirtualPointerValue also has forms with no row and with an array of rows.
	 */
	public boolean isVirtualPointer(int row, int column) throws XDException;
	public boolean isVirtualPointer(int row, XDFormProperty column) throws XDException;
	public XDVirtualPointer getVirtualPointerValue(int row, int column) throws XDException;
	public XDVirtualPointer getVirtualPointerValue(int row, XDFormProperty column) throws XDException;
	public void setVirtualPointerValue(int row, int column, XDVirtualPointer pointer) throws XDException;
	public void setVirtualPointerValue(int row, XDFormProperty column, XDVirtualPointer pointer) throws XDException;
	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException;
	public void setVirtualPointerValue(int[] rows, XDFormProperty column, XDVirtualPointer pointer) throws XDException;
	public XDVirtualPointer getXDVirtualPointer(int row) throws XDException;
	/**
	 * Returns an array of virtual pointers for one row.
	 */
	public XDVirtualPointer[] getCascadeEditList(int row) throws XDException;
}
