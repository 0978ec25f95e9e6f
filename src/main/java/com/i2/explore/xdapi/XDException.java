package com.i2.explore.xdapi;

import com.i2.explore.util.AspectException;

/**
 * The checked exception of the XD data API. getLocalizedMessage(Locale) gives the message for
 * users.
 */
public class XDException extends AspectException
{
	public XDException(String message)
	{
		super(message);
	}

	public XDException(Exception cause)
	{
		super(cause);
	}
}
