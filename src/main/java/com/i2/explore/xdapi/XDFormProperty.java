/*
 * Declares a form column's accessors in groups: its identity in the form and its relation path,
 * key and pointer flags, editing and search flags, alignment and tokenizing, the query value with
 * its unit of measure, and sorting. Because it extends XDProperty, a form column also answers the
 * property's own methods. Every method here can throw XDException.
 */
package com.i2.explore.xdapi;

/** A property as a column of a form, holding the form's query, sort and value for it. */
public interface XDFormProperty extends XDProperty
{
	public String getUniqueIdentificationString() throws XDException;
	public String getNameInXDForm() throws XDException;
	public String getCustomLabel() throws XDException;
	public XDForm getXDForm() throws XDException;
	public XDRelationPath getXDRelationPath() throws XDException;
	public boolean isCrossClass() throws XDException;
	public boolean isPrimaryKeyInOwningXDClass() throws XDException;
	public boolean isRelatedObjectPointer() throws XDException;
	public boolean isPointedPseudoPrimaryKey() throws XDException;
	public XDProperty getPrimaryKeyByDBName(String dbName) throws XDException;
	public boolean isEditable() throws XDException;
	/**
	 * isEditable has a setter, while isMandatory, isSearchable and isUseInInitialize below are
	 * declared as getters only.
	 */
	public void setEditable(boolean editable) throws XDException;
	public boolean isMandatory() throws XDException;
	public boolean isSearchable() throws XDException;
	public boolean isUseInInitialize() throws XDException;
	public XDTextAlignmentENC getTitleAlignment() throws XDException;
	public XDTextAlignmentENC getValueAlignment() throws XDException;
	public XDTokenizeOptionENC getTokenizeOption() throws XDException;
	public String getStringValue() throws XDException;
	public void setStringValue(String value) throws XDException;
	/**
	 * This overload also takes the unit the value is given in.
	 */
	public void setStringValue(String value, XDUOM uom) throws XDException;
	public void setLiteralStringValue(String value) throws XDException;
	public XDValue getXDValue() throws XDException;
	public void setXDValue(XDValue value) throws XDException;
	public void setPointerValue(XDObject object) throws XDException;
	public boolean isValueSet() throws XDException;
	public void clearValue() throws XDException;
	public XDUOM getQueryXDUOM() throws XDException;
	public void setQueryXDUOM(XDUOM uom, boolean convertValue) throws XDException;
	/**
	 * The sort is set as an int order together with a direction; getSortOrder and getSortDirection
	 * read the pair back, and clearSort removes it.
	 */
	public void setSort(int sortOrder, XDSortDirectionENC direction) throws XDException;
	public int getSortOrder() throws XDException;
	public XDSortDirectionENC getSortDirection() throws XDException;
	public void clearSort() throws XDException;
	/**
	 * The context sort order and direction have getters only; no setter for them is declared here.
	 */
	public int getContextSortOrder() throws XDException;
	public XDSortDirectionENC getContextSortDirection() throws XDException;
	public void markForAggregate(boolean mark) throws XDException;
}
