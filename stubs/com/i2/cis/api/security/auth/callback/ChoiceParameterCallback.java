/*
 * Stand-in for a callback of an outside sign-in service: a choice prompt that also names the
 * request parameter which carries the answer.
 */
package com.i2.cis.api.security.auth.callback;

import javax.security.auth.callback.ChoiceCallback;

public class ChoiceParameterCallback extends ChoiceCallback
{
	private final String parameterName;

	public ChoiceParameterCallback(String prompt, String[] choices, int defaultChoice,
			boolean multipleSelectionsAllowed, String parameterName)
	{
		super(prompt, choices, defaultChoice, multipleSelectionsAllowed);
		this.parameterName = parameterName;
	}

	public String getParameterName()
	{
		return parameterName;
	}
}
