package com.i2.ui.excalibur;

import com.i2.ui.exception.LoginException;

import java.lang.reflect.Constructor;

/**
 * Gives the Login implementation that handles the login pages. The class is the setting
 * <code>LoginFactory.LoginClass</code> (AuthLogin when absent); when the setting
 * <code>LoginFactory.AuthType</code> is present and the class has a constructor taking a String,
 * the instance is made with that authentication type.
 */
public class LoginFactory
{
	public static final String DEFAULT_LOGIN_CLASS = "com.i2.ui.excalibur.AuthLogin";

	public static Login getLoginInstance() throws LoginException
	{
		String className = ExcaliburPropertyManager.getValue("LoginFactory.LoginClass");
		if (className == null || className.length() == 0)
			className = DEFAULT_LOGIN_CLASS;
		String authType = ExcaliburPropertyManager.getValue("LoginFactory.AuthType");
		try
		{
			Class loginClass = Class.forName(className);
			if (authType != null && authType.length() > 0)
			{
				try
				{
					Constructor constructor = loginClass.getConstructor(new Class[] { String.class });
					return (Login) constructor.newInstance(new Object[] { authType });
				}
				catch (NoSuchMethodException e)
				{
					// fall through to the no-argument constructor
				}
			}
			return (Login) loginClass.newInstance();
		}
		catch (Exception e)
		{
			throw new LoginException(e, "com.i2.ui.excalibur.LoginFactory.getLoginInstance() : " + className + " : " + e);
		}
	}
}
