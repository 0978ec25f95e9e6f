package com.i2.ui.utils;

import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * The program's settings: the resource bundle UIProperties (UIProperties.properties on the class
 * path), read once and kept until reset().
 *
 * An empty SRM.ApplicationRoot stands for the web application's own folder, which is learnt from
 * the first page request (see PageRequest).
 */
public class UIPropertyManager
{
	public static final String BUNDLE_NAME = "UIProperties";
	public static final String KEY_APPLICATION_ROOT = "SRM.ApplicationRoot";
	public static final String KEY_MAX_FILE_SIZE = "SRM.MaxFileSizeInMegaBytes";

	private static ResourceBundle _properties = null;
	private static int _generation = 0;
	private static volatile String _applicationRealPath = null;

	public static synchronized ResourceBundle getProperties()
	{
		if (_properties == null)
			_properties = new Settings(ResourceBundle.getBundle(BUNDLE_NAME));
		return _properties;
	}

	/**
	 * The largest upload, in megabytes (SRM.MaxFileSizeInMegaBytes).
	 */
	public static int maxFileSizeInMegaBytes()
	{
		return Integer.parseInt(getProperties().getString(KEY_MAX_FILE_SIZE).trim());
	}

	/**
	 * Forgets the settings and every other bundle read through this class loader (the
	 * localization bundle among them), so they are read again on next use.
	 */
	public static synchronized void reset()
	{
		ResourceBundle.clearCache(UIPropertyManager.class.getClassLoader());
		_properties = null;
		_generation++;
	}

	/**
	 * Counts the resets, so that readers of other settings files know when to read them again.
	 */
	public static synchronized int getGeneration()
	{
		return _generation;
	}

	/**
	 * The web application's folder on disk, or null before the first page request.
	 */
	public static String getApplicationRealPath()
	{
		return _applicationRealPath;
	}

	public static void setApplicationRealPath(String path)
	{
		_applicationRealPath = path;
	}

	/**
	 * The settings as read, with an empty SRM.ApplicationRoot answered by the web application's
	 * folder (and missing while that is not known yet).
	 */
	private static class Settings extends ResourceBundle
	{
		private ResourceBundle _bundle;

		Settings(ResourceBundle bundle)
		{
			_bundle = bundle;
		}

		protected Object handleGetObject(String key)
		{
			if (!_bundle.containsKey(key))
				return null;
			Object value = _bundle.getObject(key);
			if (KEY_APPLICATION_ROOT.equals(key) && value.toString().trim().length() == 0)
				return _applicationRealPath;
			return value;
		}

		public Enumeration getKeys()
		{
			return _bundle.getKeys();
		}
	}
}
