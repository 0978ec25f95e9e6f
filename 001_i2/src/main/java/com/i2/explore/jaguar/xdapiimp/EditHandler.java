package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.util.ErrorInfo;
import com.i2.explore.xdapi.XDException;

import java.lang.reflect.Constructor;

/**
 * Carries out the edits of item sets, and turns the errors the server reports for edited rows
 * back into exceptions.
 */
public final class EditHandler
{
	private EditHandler()
	{
	}

	/**
	 * The exception an error report stands for: an instance of the reported class if it is an
	 * XDException with a constructor taking the message, else a plain XDException.
	 */
	public static XDException getRethrowError(ErrorInfo error)
	{
		if (error == null)
			return null;
		try
		{
			Class c = Class.forName(error.getExceptionClassName());
			if (XDException.class.isAssignableFrom(c))
			{
				Constructor k = c.getConstructor(new Class[] { String.class });
				return (XDException) k.newInstance(new Object[] { error.getMessage() });
			}
		}
		catch (Exception e)
		{
			// an unknown or unusable class: reported as a plain XDException below
		}
		XDException x = new XDException(error.getMessage());
		x.setDevMsg(error.toString());
		return x;
	}

	/** Carries out the edit operations of the rows; true if none failed. */
	static boolean execute(XDItemSetImp set, XDItemImp[] items) throws XDException
	{
		throw new XDException("Editing is not available in this catalogue yet");
	}
}
