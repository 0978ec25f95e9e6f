package com.i2.explore.xdapi;

/** A set of rows read one page at a time. */
public interface XDPageable
{
	public int getBatchSize() throws XDException;
	public void setBatchSize(int batchSize) throws XDException;
	public int getNumberOfRows() throws XDException;
	public int getNextPage() throws XDException;
	public int getPreviousPage() throws XDException;
}
