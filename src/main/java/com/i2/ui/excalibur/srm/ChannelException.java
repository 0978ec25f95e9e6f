package com.i2.ui.excalibur.srm;

/**
 * A home page channel could not write its content.
 */
public class ChannelException extends Exception
{
	public ChannelException(String message)
	{
		super(message);
	}

	public ChannelException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
