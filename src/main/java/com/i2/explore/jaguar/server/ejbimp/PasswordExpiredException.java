package com.i2.explore.jaguar.server.ejbimp;

import com.i2.explore.xdapi.XDException;

/** The user's password has expired and must be changed before login. */
public class PasswordExpiredException extends XDException
{
	public PasswordExpiredException(String message)
	{
		super(message);
	}
}
