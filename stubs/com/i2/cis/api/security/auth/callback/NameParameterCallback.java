/*
 * Stand-in for a callback of an outside sign-in service: a name prompt that also names the
 * request parameter which carries the answer.
 */
package com.i2.cis.api.security.auth.callback;

import javax.security.auth.callback.NameCallback;

public class NameParameterCallback extends NameCallback
{
	private final String parameterName;

	public NameParameterCallback(String prompt, String parameterName)
	{
		super(prompt);
		this.parameterName = parameterName;
	}

	public String getParameterName()
	{
		return parameterName;
	}
}
