package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;

/**
 * Turns exceptions raised by the server side into those the client sees. The server runs in
 * the same process, so an XDException that only wraps another XDException gives the wrapped one.
 */
public final class ExceptionFactory
{
	private ExceptionFactory()
	{
	}

	public static XDException convertRemoteException(XDException e)
	{
		XDException x = e;
		while (x != null && x.getClass() == XDException.class && x.getCause() instanceof XDException)
			x = (XDException) x.getCause();
		return x;
	}
}
