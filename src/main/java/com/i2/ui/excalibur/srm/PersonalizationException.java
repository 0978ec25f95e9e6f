package com.i2.ui.excalibur.srm;

/**
 * A personalizable entity or its data could not be found, built or saved.
 */
public class PersonalizationException extends Exception
{
	public PersonalizationException(String message)
	{
		super(message);
	}

	public PersonalizationException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
