/*
 * Extends the basic connection with the class registry (by name, label, root, starting class and
 * paged class sets). It also covers object lookup by ID, form options, organizer and dashboard
 * nodes, services, raw SQL statements, responder registration, and facts about the server and
 * database. Most of the remaining methods read or set connection-wide modes.
 */
package com.i2.explore.xdapi;

/** The full connection: class registry, objects, options and server facts. */
public interface XDBaseConnection extends XDConnection
{
	public XDClass getXDClassByName(String name) throws XDException;
	public XDClass getXDClassByLabel(String label) throws XDException;
	public XDClass getRootXDClass() throws XDException;
	public XDClass getStartingXDClass() throws XDException;
	/**
	 * These three return paged class sets that start from a given class. The later two narrow the
	 * set by a prefix or by a contained pattern.
	 */
	public XDClassSet getSortedPagedXDClasses(XDClass startClass) throws XDException;
	public XDClassSet getSortedPrefixedPagedXDClasses(XDClass startClass, String prefix) throws XDException;
	public XDClassSet getMatchingPagedXDClassesContaining(XDClass startClass, String pattern) throws XDException;
	public XDObject getXDObject(String objectID) throws XDException;
	public XDFormOptions getXDFormOptions() throws XDException;
	public void setXDFormOptions(XDFormOptions formOptions) throws XDException;
	/**
	 * Statement item sets copy the connection's default batch size once, when they are
	 * constructed, as their page size.
	 */
	public void setDefaultBatchSize(int batchSize) throws XDException;
	public XDOrganizerItem getOrganizerRootNode() throws XDException;
	public XDOrganizerItem[] getDashboardFolders(XDClientTypeENC clientType) throws XDException;
	public XDCustomService getXDCustomService() throws XDException;
	public XDNoteType[] getXDNoteTypes() throws XDException;
	public XDSystemAdmin getXDSystemAdmin() throws XDException;
	/**
	 * The statement runs its SQL as written, and its rows are paged through an XDStatementItemSet.
	 */
	public XDStatement createXDStatement() throws XDException;
	/**
	 * The XDCF request classes each offer a static myClass() that returns the Class to pass here.
	 */
	public void registerXDResponder(XDResponder responder, Class requestClass) throws XDException;
	public void invalidateServerCache() throws XDException;
	public boolean isConnected() throws XDException;
	public String getConnectionID() throws XDException;
	public String getDBLabel() throws XDException;
	public XDDBVendorENC getDBVendor() throws XDException;
	public String getAPIVersion() throws XDException;
	public String getServerVersion() throws XDException;
	public void enableOCA(boolean enable) throws XDException;
	public boolean isCustomFunctionReloading() throws XDException;
	public boolean isDefaultDataReturnMode() throws XDException;
	public boolean isDefaultReturnNoteCountMode() throws XDException;
	public boolean isForceJoin() throws XDException;
	public boolean isFullUOMCache() throws XDException;
	public boolean isMetamodelCaching() throws XDException;
	public boolean isQueryReversionMode() throws XDException;
	public void setQueryReversionMode(boolean queryReversion) throws XDException;
}
