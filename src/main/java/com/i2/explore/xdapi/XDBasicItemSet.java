package com.i2.explore.xdapi;

/** Rows of a raw statement, read by row and column index. */
public interface XDBasicItemSet
{
	public int executeQuery() throws XDException;
	public String getStringValue(int row, int column) throws XDException;
}
