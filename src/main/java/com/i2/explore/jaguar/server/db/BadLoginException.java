package com.i2.explore.jaguar.server.db;

import com.i2.explore.xdapi.XDException;

/** The user name or password given at login is not valid. */
public class BadLoginException extends XDException
{
	public BadLoginException(String message)
	{
		super(message);
	}
}
