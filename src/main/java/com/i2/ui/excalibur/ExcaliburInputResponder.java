package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDCFInputRequest;
import com.i2.explore.xdapi.XDCFRequest;
import com.i2.explore.xdapi.XDException;

import javax.servlet.http.HttpSession;

/**
 * Asks the user to type a value for a server callback (XDCFInputRequest) through the browser. The
 * preset value is offered as the default; with no answer the input keeps it.
 */
public class ExcaliburInputResponder extends ExcaliburAlertResponder
{
	public ExcaliburInputResponder(HttpSession session)
	{
		super(session);
	}

	public void respond(XDCFRequest request) throws XDException
	{
		XDCFInputRequest inputRequest = (XDCFInputRequest) request;
		String answer = ask("input", inputRequest.getMessage(), null, inputRequest.getInput());
		if (answer != null)
			inputRequest.setInput(answer);
	}
}
