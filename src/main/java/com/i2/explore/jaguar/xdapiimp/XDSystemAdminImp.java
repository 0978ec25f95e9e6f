package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDSystemAdmin;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The server's system settings: the aliases of S_ALS_CLASS. */
public class XDSystemAdminImp implements XDSystemAdmin
{
	private final XDBaseConnectionImp _connection;

	XDSystemAdminImp(XDBaseConnectionImp connection)
	{
		_connection = connection;
	}

	/** The value of the alias with this name, or null if there is none. */
	public String getSystemAlias(String name) throws XDException
	{
		try
		{
			PreparedStatement ps = _connection.jdbc().prepareStatement("SELECT S_ALS_VALUE FROM S_ALS_CLASS WHERE S_ALS_NAME = ?");
			try
			{
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				String value = rs.next() ? rs.getString(1) : null;
				rs.close();
				return value;
			}
			finally
			{
				ps.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
	}
}
