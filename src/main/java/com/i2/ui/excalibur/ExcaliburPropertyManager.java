package com.i2.ui.excalibur;

import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIPropertyManager;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Reads the Excalibur settings bundle (ExcaliburProperties.properties on the class path). Component
 * parameters are stored as <code>&lt;component&gt;.&lt;param&gt;</code>, other settings under
 * their own names (for example <code>MOTDHandler.HomePage</code>).
 */
public class ExcaliburPropertyManager
{
	public static final String BUNDLE_NAME = "ExcaliburProperties";

	private static ResourceBundle _properties = null;
	private static int _generation = -1;

	/**
	 * @return the settings bundle, loaded on first use and again after the settings are reset
	 *         (xslt?cmd=reset); null when the bundle is not on the class path
	 */
	public static synchronized ResourceBundle getProperties()
	{
		if (_properties == null || _generation != UIPropertyManager.getGeneration())
		{
			_generation = UIPropertyManager.getGeneration();
			try
			{
				_properties = ResourceBundle.getBundle(BUNDLE_NAME);
			}
			catch (MissingResourceException e)
			{
				Output.write("com.i2.ui.excalibur.ExcaliburPropertyManager.getProperties()",
						"bundle " + BUNDLE_NAME + " not found", 3);
			}
		}
		return _properties;
	}

	/**
	 * @param key the setting name
	 * @return the trimmed value, or null when the setting is absent
	 */
	public static String getValue(String key)
	{
		ResourceBundle properties = getProperties();
		if (properties == null || key == null)
			return null;
		try
		{
			String value = properties.getString(key);
			return value == null ? null : value.trim();
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	/**
	 * @return the names of all settings
	 */
	public static Enumeration getKeys()
	{
		ResourceBundle properties = getProperties();
		if (properties == null)
			return new Vector().elements();
		return properties.getKeys();
	}
}
