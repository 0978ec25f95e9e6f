package com.i2.explore.xdapi;

/** Asks the user to type a string; the input starts as the default value. */
public class XDCFInputRequest extends XDCFRequest
{
	private String _input;

	public XDCFInputRequest(String message, String defaultValue)
	{
		super(message);
		_input = defaultValue;
	}

	public static Class myClass()
	{
		return XDCFInputRequest.class;
	}

	public String getInput()
	{
		return _input;
	}

	public void setInput(String input)
	{
		_input = input;
	}
}
