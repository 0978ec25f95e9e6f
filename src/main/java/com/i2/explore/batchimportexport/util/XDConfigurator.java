package com.i2.explore.batchimportexport.util;

import java.util.Properties;

/**
 * Settings of a batch import or export run: named string values, with defaults given by the
 * reader. A run without a configurator uses the defaults alone.
 */
public class XDConfigurator
{
	private Properties _settings;

	public XDConfigurator()
	{
		this(null);
	}

	public XDConfigurator(Properties settings)
	{
		_settings = new Properties();
		if (settings != null)
			_settings.putAll(settings);
	}

	/**
	 * @return the setting, or defaultValue when it is not set
	 */
	public String getProperty(String name, String defaultValue)
	{
		String value = _settings.getProperty(name);
		return value == null ? defaultValue : value;
	}

	public void setProperty(String name, String value)
	{
		if (value == null)
			_settings.remove(name);
		else
			_settings.setProperty(name, value);
	}

	/**
	 * @return a copy of all settings
	 */
	public Properties getProperties()
	{
		Properties copy = new Properties();
		copy.putAll(_settings);
		return copy;
	}
}
