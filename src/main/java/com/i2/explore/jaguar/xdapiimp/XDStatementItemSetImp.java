package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDStatementItemSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a raw SQL query, one page at a time; values are read by row and column index
 * (0 = the first column of the select list), as strings.
 */
public class XDStatementItemSetImp implements XDStatementItemSet
{
	private final XDBaseConnectionImp _connection;
	private final String _sql;
	private int _batchSize;
	private int _start = -1;
	private List _rows = new ArrayList();

	XDStatementItemSetImp(XDBaseConnectionImp connection, String sql)
	{
		_connection = connection;
		_sql = sql;
		_batchSize = connection.getDefaultBatchSize();
	}

	/** Runs the query and loads its first page; returns the number of rows on it. */
	public int executeQuery() throws XDException
	{
		return load(0);
	}

	private int load(int start) throws XDException
	{
		List rows = new ArrayList();
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement(_sql);
			try
			{
				ResultSet rs = ps.executeQuery();
				int cols = rs.getMetaData().getColumnCount();
				int n = 0;
				while (rs.next())
				{
					if (n++ < start)
						continue;
					if (_batchSize > 0 && rows.size() == _batchSize)
						break;
					String[] row = new String[cols];
					for (int c = 0; c < cols; c++)
						row[c] = rs.getString(c + 1);
					rows.add(row);
				}
				rs.close();
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			XDException x = new XDException(e);
			x.setDevMsg(e + "\n" + _sql);
			throw x;
		}
		if (start > 0 && rows.isEmpty())
			return 0;
		_rows = rows;
		_start = start;
		return rows.size();
	}

	public String getStringValue(int row, int column) throws XDException
	{
		if (row < 0 || row >= _rows.size())
			throw new XDException("Row " + row + " is not on the page");
		String[] r = (String[]) _rows.get(row);
		if (column < 0 || column >= r.length)
			throw new XDException("Column " + column + " is not in the query");
		return r[column];
	}

	public int getBatchSize()
	{
		return _batchSize;
	}

	public void setBatchSize(int batchSize)
	{
		_batchSize = batchSize;
	}

	public int getNumberOfRows()
	{
		return _rows.size();
	}

	/** The next page; with no further rows the page stays and 0 is returned. */
	public int getNextPage() throws XDException
	{
		if (_start < 0)
			return load(0);
		if (_batchSize <= 0)
			return 0;
		return load(_start + _batchSize);
	}

	public int getPreviousPage() throws XDException
	{
		if (_start <= 0 || _batchSize <= 0)
			return 0;
		return load(Math.max(0, _start - _batchSize));
	}
}
