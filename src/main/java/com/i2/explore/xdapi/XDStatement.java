package com.i2.explore.xdapi;

/** A raw SQL statement run on the connection's database. */
public interface XDStatement
{
	public void setSQL(String sql) throws XDException;
	public XDStatementItemSet getXDStatementItemSet() throws XDException;
}
