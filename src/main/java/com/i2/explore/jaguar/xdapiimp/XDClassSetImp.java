package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassSet;
import com.i2.explore.xdapi.XDException;

import java.util.List;

/**
 * A list of classes read one page at a time. Nothing is on the page until the first
 * getNextPage().
 */
public class XDClassSetImp implements XDClassSet
{
	private final List _classes;
	private int _batchSize;
	private int _start = -1;
	private int _rows = 0;

	XDClassSetImp(XDBaseConnectionImp connection, List classes)
	{
		_classes = classes;
		_batchSize = connection.getDefaultBatchSize();
	}

	public int getBatchSize()
	{
		return _batchSize;
	}

	/** Rows per page; 0 or less means all rows on one page. */
	public void setBatchSize(int batchSize)
	{
		_batchSize = batchSize;
	}

	public int getNumberOfRows()
	{
		return _rows;
	}

	/** The class on row row of the current page. */
	public XDClass getXDClass(int row) throws XDException
	{
		if (row < 0 || row >= _rows)
			throw new XDException("Row " + row + " is not on the page");
		return (XDClass) _classes.get(_start + row);
	}

	/** Moves to the next page; with no further rows the page stays and 0 is returned. */
	public int getNextPage()
	{
		int next = _start < 0 ? 0 : _start + pageSize();
		if (_start >= 0 && (_batchSize <= 0 || next >= _classes.size()))
			return 0;
		return load(next);
	}

	public int getPreviousPage()
	{
		if (_start <= 0)
			return 0;
		return load(Math.max(0, _start - pageSize()));
	}

	private int pageSize()
	{
		return _batchSize <= 0 ? _classes.size() : _batchSize;
	}

	private int load(int start)
	{
		_start = start;
		_rows = Math.max(0, Math.min(pageSize(), _classes.size() - start));
		return _rows;
	}
}
