package com.i2.explore.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Base of the application's checked exceptions. Besides the plain message it can carry a
 * localizable message pattern with arguments ({0}, {1} ... as in MessageFormat), and a
 * developer message with the technical detail, such as the exception it wraps.
 */
public class AspectException extends Exception
{
	private String _devMsg;
	private String _localizedPattern;
	private String[] _localizedArgs;

	public AspectException(String message)
	{
		super(message);
	}

	/**
	 * Wraps another exception: its message becomes this one's, its class and message the
	 * developer message.
	 */
	public AspectException(Exception cause)
	{
		super(cause == null ? null : (cause.getMessage() != null ? cause.getMessage() : cause.toString()), cause);
		if (cause != null)
			_devMsg = cause.toString();
	}

	/**
	 * Sets the message shown to users as a pattern whose {0}, {1} ... are replaced by the
	 * arguments (as in MessageFormat, but a single quote is a plain character); it is formatted
	 * for the locale asked for in getLocalizedMessage(Locale).
	 */
	public void setLocalizedErrorWithFormat(String pattern, String[] args)
	{
		_localizedPattern = pattern;
		_localizedArgs = args;
	}

	public String getLocalizedMessage()
	{
		return getLocalizedMessage(Locale.getDefault());
	}

	/**
	 * The user message for the given locale: the localized pattern if one is set, else the
	 * message of a wrapped AspectException, else the plain message.
	 */
	public String getLocalizedMessage(Locale locale)
	{
		if (_localizedPattern != null)
		{
			MessageFormat format = new MessageFormat(_localizedPattern.replace("'", "''"),
					locale == null ? Locale.getDefault() : locale);
			return format.format(_localizedArgs == null ? new Object[0] : _localizedArgs);
		}
		if (getCause() instanceof AspectException)
			return ((AspectException) getCause()).getLocalizedMessage(locale);
		return getMessage();
	}

	public void setDevMsg(String devMsg)
	{
		_devMsg = devMsg;
	}

	/** The technical detail alone, or null if there is none. */
	public String getDevMsg()
	{
		return _devMsg;
	}

	/** The message for developers: the class and message, followed by the technical detail. */
	public String getDeveloperMessage()
	{
		String msg = getClass().getName() + ": " + getMessage();
		if (_devMsg != null)
			msg += " [" + _devMsg + "]";
		return msg;
	}

	public String getStackTraceString()
	{
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		printStackTrace(writer);
		writer.flush();
		return out.toString();
	}
}
