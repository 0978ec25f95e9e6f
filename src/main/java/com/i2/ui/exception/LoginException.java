package com.i2.ui.exception;

import com.i2.ui.excalibur.ExcaliburException;

/**
 * A failure while logging a user in or out.
 */
public class LoginException extends ExcaliburException
{
	public LoginException(String message)
	{
		super(message);
	}

	public LoginException(Exception e)
	{
		super(e);
	}

	public LoginException(Exception e, String message)
	{
		super(e, message);
	}
}
