/*
 * Stand-in for a callback of an outside sign-in service: a text prompt that also names the
 * request parameter which carries the answer.
 */
package com.i2.cis.api.security.auth.callback;

import javax.security.auth.callback.TextInputCallback;

public class TextInputParameterCallback extends TextInputCallback
{
	private final String parameterName;

	public TextInputParameterCallback(String prompt, String parameterName)
	{
		super(prompt);
		this.parameterName = parameterName;
	}

	public String getParameterName()
	{
		return parameterName;
	}
}
