package com.i2.explore.jaguar.common.dbdata;

import java.io.Serializable;
import java.util.Vector;

/**
 * The rows a query returns: the columns, and for each row its object ID and one string value
 * per column. moreRows tells whether the query found rows beyond those returned.
 */
public class QueryResult implements Serializable
{
	private final Vector _columnInfos;
	private final Vector _objectIds = new Vector();
	private final Vector _rows = new Vector();
	private boolean _moreRows;

	/** @param columnInfos the result's columns, ColumnInfo objects in order */
	public QueryResult(Vector columnInfos)
	{
		_columnInfos = new Vector(columnInfos);
	}

	/** Appends a row; values holds one value per column, in column order. */
	public void addRow(String objectId, String[] values)
	{
		if (values.length != _columnInfos.size())
			throw new IllegalArgumentException("Row has " + values.length + " values for " + _columnInfos.size() + " columns");
		_objectIds.addElement(objectId);
		_rows.addElement(values.clone());
	}

	public Vector getColumnInfos()
	{
		return new Vector(_columnInfos);
	}

	public int getNumberOfColumns()
	{
		return _columnInfos.size();
	}

	public String getColumnName(int col)
	{
		return ((ColumnInfo) _columnInfos.elementAt(col)).getName();
	}

	/** Index of the column with this name, or -1. */
	public int getColumnIndex(String name)
	{
		for (int i = 0; i < _columnInfos.size(); i++)
		{
			if (((ColumnInfo) _columnInfos.elementAt(i)).getName().equals(name))
				return i;
		}
		return -1;
	}

	public int getNumberOfRows()
	{
		return _rows.size();
	}

	public String getObjectId(int row)
	{
		return (String) _objectIds.elementAt(row);
	}

	public String getValue(int row, int col)
	{
		return ((String[]) _rows.elementAt(row))[col];
	}

	public boolean isMoreRows()
	{
		return _moreRows;
	}

	public void setMoreRows(boolean moreRows)
	{
		_moreRows = moreRows;
	}
}
