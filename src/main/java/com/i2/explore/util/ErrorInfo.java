package com.i2.explore.util;

import java.io.Serializable;

/**
 * An error as the server reports it for one row of an edit: the name of the exception class
 * to raise again on the client, and its message.
 */
public class ErrorInfo implements Serializable
{
	private final String _exceptionClassName;
	private final String _message;

	public ErrorInfo(String exceptionClassName, String message)
	{
		_exceptionClassName = exceptionClassName;
		_message = message;
	}

	/** Fully qualified name of the exception class, e.g. com.i2.explore.xdapi.XDEditException. */
	public String getExceptionClassName()
	{
		return _exceptionClassName;
	}

	public String getMessage()
	{
		return _message;
	}

	public String toString()
	{
		return _exceptionClassName + ": " + _message;
	}
}
