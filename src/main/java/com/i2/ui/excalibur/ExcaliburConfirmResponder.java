package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDCFConfirmationRequest;
import com.i2.explore.xdapi.XDCFRequest;
import com.i2.explore.xdapi.XDException;

import javax.servlet.http.HttpSession;

/**
 * Asks the user to confirm or decline a server callback (XDCFConfirmationRequest) through the
 * browser. The answers yes, y, true, ok and 1 (any letter case) confirm; anything else, or no
 * answer, declines.
 */
public class ExcaliburConfirmResponder extends ExcaliburAlertResponder
{
	public ExcaliburConfirmResponder(HttpSession session)
	{
		super(session);
	}

	public void respond(XDCFRequest request) throws XDException
	{
		XDCFConfirmationRequest confirmation = (XDCFConfirmationRequest) request;
		String answer = ask("confirm", confirmation.getMessage(), null, null);
		boolean confirmed = false;
		if (answer != null)
		{
			answer = answer.trim();
			confirmed = answer.equalsIgnoreCase("yes") || answer.equalsIgnoreCase("y")
					|| answer.equalsIgnoreCase("true") || answer.equalsIgnoreCase("ok")
					|| answer.equals("1");
		}
		confirmation.setConfirmed(confirmed);
	}
}
