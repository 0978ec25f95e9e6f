/*
 * Declares a session's operations: finding a class by database name, reading or replacing the
 * locale info, the user, the default batch size, and closing.
 */
package com.i2.explore.xdapi;

/** A user's session with the catalogue database. */
public interface XDConnection
{
	public XDClass getXDClassByDBName(String dbName) throws XDException;
	public XDLocaleInfo getXDLocaleInfo() throws XDException;
	public void setXDLocaleInfo(XDLocaleInfo localeInfo) throws XDException;
	public XDUser getXDUser() throws XDException;
	public int getDefaultBatchSize() throws XDException;
	public void close() throws XDException;
}
