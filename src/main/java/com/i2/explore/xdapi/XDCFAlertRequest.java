package com.i2.explore.xdapi;

/** Shows the user a message; no answer is expected. */
public class XDCFAlertRequest extends XDCFRequest
{
	public XDCFAlertRequest(String message)
	{
		super(message);
	}

	public static Class myClass()
	{
		return XDCFAlertRequest.class;
	}
}
