package com.i2.ui.excalibur;

/**
 * Error raised by an Excalibur component, handler or model. When it wraps another exception
 * that exception is kept as the cause.
 */
public class ExcaliburException extends Exception
{
	public ExcaliburException(String message)
	{
		super(message);
	}

	public ExcaliburException(Throwable e)
	{
		super(e == null ? null : e.getMessage(), e);
	}

	public ExcaliburException(Throwable e, String message)
	{
		super(message, e);
	}
}
