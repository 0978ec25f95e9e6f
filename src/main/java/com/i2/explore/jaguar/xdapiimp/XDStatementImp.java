package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDStatement;
import com.i2.explore.xdapi.XDStatementItemSet;

/** A raw SQL query run on the connection's database as it is written. */
public class XDStatementImp implements XDStatement
{
	private final XDBaseConnectionImp _connection;
	private String _sql;

	XDStatementImp(XDBaseConnectionImp connection)
	{
		_connection = connection;
	}

	public void setSQL(String sql)
	{
		_sql = sql;
	}

	public XDStatementItemSet getXDStatementItemSet() throws XDException
	{
		if (_sql == null)
			throw new XDException("The statement has no SQL");
		return new XDStatementItemSetImp(_connection, _sql);
	}
}
