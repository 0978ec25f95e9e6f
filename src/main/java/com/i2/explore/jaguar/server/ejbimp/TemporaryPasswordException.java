package com.i2.explore.jaguar.server.ejbimp;

import com.i2.explore.xdapi.XDException;

/** The user logged in with a temporary password, which must be changed first. */
public class TemporaryPasswordException extends XDException
{
	public TemporaryPasswordException(String message)
	{
		super(message);
	}
}
