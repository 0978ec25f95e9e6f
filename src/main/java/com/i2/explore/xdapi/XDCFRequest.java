package com.i2.explore.xdapi;

/** A request that a server-side callback sends to the user through the registered XDResponder. */
public abstract class XDCFRequest
{
	private final String _message;

	protected XDCFRequest(String message)
	{
		_message = message;
	}

	public String getMessage()
	{
		return _message;
	}
}
