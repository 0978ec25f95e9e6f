/*
 * Stand-in for a callback of an outside sign-in service: a password prompt that also names the
 * request parameter which carries the answer.
 */
package com.i2.cis.api.security.auth.callback;

import javax.security.auth.callback.PasswordCallback;

public class PasswordParameterCallback extends PasswordCallback
{
	private final String parameterName;

	public PasswordParameterCallback(String prompt, String parameterName)
	{
		super(prompt, false);
		this.parameterName = parameterName;
	}

	public String getParameterName()
	{
		return parameterName;
	}
}
