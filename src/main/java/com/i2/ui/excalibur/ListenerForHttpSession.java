package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.Output;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Kept in the session next to the user's connection; closes that connection when the session
 * ends or the attribute is replaced.
 */
public class ListenerForHttpSession implements HttpSessionBindingListener, Serializable
{
	private transient XDConnection _conn;

	public ListenerForHttpSession(XDConnection conn)
	{
		_conn = conn;
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		if (_conn == null)
			return;
		try
		{
			_conn.close();
		}
		catch (Exception e)
		{
			Output.write("ListenerForHttpSession.valueUnbound()", e.getLocalizedMessage(), 2);
		}
		_conn = null;
	}
}
