package com.i2.ui.excalibur;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The configuration parameters of one component, read from ExcaliburPropertyManager. A parameter
 * P of component C is the setting <code>C.P</code>. Settings of the component's base classes
 * (for example <code>ExcaliburComponent.P</code>) act as defaults, and the component's own
 * name wins over them.
 */
public class ExcaliburConfigData
{
	/** Default session key that holds the user's XDConnection once logged in. */
	public static final String DEFAULT_SESSION_VALIDITY_KEY = "ExploreNet.XDConnection";

	/** Log-out page value meaning that no log-out page is configured. */
	public static final String NOT_SPECIFIED = "notspecified";

	/** Parameter name (String) to value (String). */
	protected Hashtable _configParams = new Hashtable();

	protected ExcaliburComponent _handler = null;

	public ExcaliburConfigData(ExcaliburComponent handler)
	{
		_handler = handler;
		loadConfigParams();
	}

	/**
	 * Loads the parameters of every name the component answers to, from the most general base
	 * class down to the component's own name, so that the more specific settings win.
	 */
	private void loadConfigParams()
	{
		if (_handler == null)
			return;
		Vector names = new Vector();
		names.addElement(_handler.getComponentName());
		for (Class cls = _handler.getClass(); cls != null && ExcaliburComponent.class.isAssignableFrom(cls); cls = cls.getSuperclass())
		{
			String name = cls.getSimpleName();
			if (!names.contains(name))
				names.addElement(name);
		}
		for (int i = names.size() - 1; i >= 0; i--)
		{
			String prefix = names.elementAt(i) + ".";
			Enumeration keys = ExcaliburPropertyManager.getKeys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				if (key.startsWith(prefix) && key.length() > prefix.length())
				{
					String value = ExcaliburPropertyManager.getValue(key);
					if (value != null)
						_configParams.put(key.substring(prefix.length()), value);
				}
			}
		}
	}

	/**
	 * @return true when the parameter is "true", "yes", "y" or "on" (any letter case)
	 */
	public boolean getBoolValue(String param)
	{
		String value = getStringValue(param);
		if (value == null)
			return false;
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("y") || value.equalsIgnoreCase("on");
	}

	/**
	 * @return the parameter as a number, 0 when it is absent or not a number
	 */
	public int getIntValue(String param)
	{
		String value = getStringValue(param);
		if (value == null)
			return 0;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * @return the parameter as configured, or null when it is absent
	 */
	public String getStringValue(String param)
	{
		if (param == null)
			return null;
		return (String) _configParams.get(param);
	}

	/**
	 * @return the session attribute whose presence means the session is logged in
	 */
	public String getSessionValidityKey()
	{
		String key = getStringValue("sessionValidityKey");
		if (key == null || key.length() == 0)
			return DEFAULT_SESSION_VALIDITY_KEY;
		return key;
	}

	/**
	 * @return whether a request without a logged-in session is sent to the log-out or login page
	 */
	public boolean enableLogoutRedirection()
	{
		return getBoolValue("enableLogoutRedirection");
	}

	/**
	 * @return the page shown after the session has ended, or "notspecified" for the login page
	 */
	public String getLogoutPage()
	{
		String page = getStringValue("logoutPage");
		if (page == null || page.length() == 0)
			return NOT_SPECIFIED;
		return page;
	}
}
