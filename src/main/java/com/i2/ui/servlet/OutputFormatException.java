package com.i2.ui.servlet;

/**
 * A page could not be written in its output format.
 */
public class OutputFormatException extends Exception
{
	public OutputFormatException(String message)
	{
		super(message);
	}

	public OutputFormatException(Exception e)
	{
		super(e.getMessage() != null ? e.getMessage() : e.toString(), e);
	}
}
