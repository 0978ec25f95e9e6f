package com.i2.ui.utils;

/**
 * A failure in a helper of this package.
 */
public class UtilityException extends Exception
{
	public UtilityException(String message)
	{
		super(message);
	}

	public UtilityException(Exception e)
	{
		super(e);
	}
}
