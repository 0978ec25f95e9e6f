/*
 * Carries a message and a confirmed flag that starts false. myClass() gives the class to use when
 * registering a responder.
 */
package com.i2.explore.xdapi;

/** Asks the user to confirm or decline. */
public class XDCFConfirmationRequest extends XDCFRequest
{
	private boolean _confirmed = false;

	public XDCFConfirmationRequest(String message)
	{
		super(message);
	}

	public static Class myClass()
	{
		return XDCFConfirmationRequest.class;
	}

	public void setConfirmed(boolean confirmed)
	{
		_confirmed = confirmed;
	}
}
