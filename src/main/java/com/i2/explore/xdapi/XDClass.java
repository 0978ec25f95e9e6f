/*
 * Declares a catalogue class: its names and display facts, its type, family and usage, and create,
 * update and delete permissions. It also covers its place in the class tree (parent, parent path,
 * children as an array or a paged set), object count, and forms. Forms come in overloads that add
 * a form-options argument or a flag for including subclass properties. Item sets are made from a
 * form name and a form type.
 */
package com.i2.explore.xdapi;

/** A class of the catalogue: its place in the class tree, its forms and its permissions. */
public interface XDClass extends XDName
{
	public String getDBName() throws XDException;
	public String getLabel() throws XDException;
	public String getDescription() throws XDException;
	public String getAliasName() throws XDException;
	public String getTag() throws XDException;
	public String getHelpURL() throws XDException;
	public String getImageURL() throws XDException;
	public String getObjectID() throws XDException;
	public int getDisplayOrder() throws XDException;
	public XDClassTypeENC getType() throws XDException;
	public XDClassFamilyENC getFamily() throws XDException;
	public XDClassUsageENC getUsage() throws XDException;
	public boolean isBottomClass() throws XDException;
	public boolean isExcluded() throws XDException;
	public boolean isSystemSpecific() throws XDException;
	public boolean hasCreatePermissions() throws XDException;
	public boolean hasUpdatePermissions() throws XDException;
	public boolean hasDeletePermissions() throws XDException;
	/**
	 * getParentPath returns an array of classes, while getParent returns a single one.
	 */
	public XDClass getParent() throws XDException;
	public XDClass[] getParentPath() throws XDException;
	public XDClass[] getChildren() throws XDException;
	public int getChildCount() throws XDException;
	/**
	 * This is the paged counterpart of getChildren, returned as an XDClassSet instead of an array.
	 */
	public XDClassSet getPagedChildren() throws XDException;
	public int getObjectCount() throws XDException;
	public XDRelationPath getInitialXDRelationPath() throws XDException;
	public XDForm getDefaultXDForm() throws XDException;
	public XDForm getDefaultXDForm(XDFormOptions formOptions) throws XDException;
	public XDForm getDetailXDForm() throws XDException;
	public XDForm getDetailEditXDForm() throws XDException;
	public XDForm getDetailEditXDForm(XDFormOptions formOptions) throws XDException;
	/**
	 * Each overload adds one argument: first the subclass-property flag, then the form options.
	 */
	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type) throws XDException;
	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type, boolean includeSubclassProperties) throws XDException;
	public XDForm getPreferredXDForm(XDPreferredFormTypeENC type, boolean includeSubclassProperties, XDFormOptions formOptions) throws XDException;
	public XDForm getXDForm(String formName) throws XDException;
	/**
	 * A descriptor, as returned by getXDFormDescriptors, selects the form here instead of a name.
	 */
	public XDForm getXDForm(XDFormDescriptor descriptor, boolean includeSubclassProperties) throws XDException;
	public XDForm getXDForm(XDFormDescriptor descriptor, boolean includeSubclassProperties, XDFormOptions formOptions) throws XDException;
	public XDForm getXDFormByName(String formName) throws XDException;
	public XDForm getEditXDForm(String formName) throws XDException;
	public XDForm getEditXDFormByName(String formName) throws XDException;
	public XDFormDescriptor[] getXDFormDescriptors() throws XDException;
	public XDFormDescriptor[] getXDFormDescriptors(XDFormTypeENC type) throws XDException;
	/**
	 * The item set is built from a form name together with a form type.
	 */
	public XDItemSet createXDItemSet(String formName, XDFormTypeENC type) throws XDException;
	public XDOrganizerItem[] getToolXDOrganizerItems(XDClientTypeENC clientType) throws XDException;
}
