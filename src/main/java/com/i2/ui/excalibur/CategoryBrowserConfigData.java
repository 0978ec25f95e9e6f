/*
 * Typed accessors over the category browser's configuration parameters. Flags are read through
 * getBoolValue. String settings are cast from entries in _configParams, so a non-string entry
 * fails with ClassCastException.
 */
package com.i2.ui.excalibur;

public class CategoryBrowserConfigData extends ExcaliburConfigData
{
	/**
	 * Create the config data instance for the category browser component.
	 */
	public CategoryBrowserConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public boolean isShowSearchLink()
	{
		return getBoolValue("showSearchLink");
	}

	public boolean  isShowEditLink()
	{
		return getBoolValue("showEditLink");
	}

	public String defaultLinkLabel()
	{
		// The label, JavaScript function and icon for the default link are returned as stored,
		// without any default applied here.
		return (String)_configParams.get("defaultLinkLabel");
	}

	public String defaultLinkJavascriptFunction()
	{
		return (String)_configParams.get("defaultLinkJavascriptFunction");
	}

	public String defaultLinkIcon()
	{
		return (String)_configParams.get("defaultLinkIcon");
	}

	public boolean isShowCategoryIndex()
	{
		return getBoolValue("showCategoryIndex");
	}

	public boolean isShowEZSearch()
	{
		return getBoolValue("showEZSearch");
	}

	public String startClass()
	{
		// The configured start class name, returned as stored.
		return (String)_configParams.get("startClass");
	}

	public boolean isShowDescriptionOption()
	{
		return getBoolValue("showDescriptionOption");
	}

	public boolean isShowSystemClassesOption()
	{
		return getBoolValue("showSystemClassesOption");
	}

	public boolean isShowCountOption()
	{
		return getBoolValue("showCountOption");
	}

	public boolean isShowDescription()
	{
		return getBoolValue("showDescription");
	}

	public boolean isShowSystemClasses()
	{
		return getBoolValue("showSystemClasses");
	}

	public boolean isShowCount()
	{
		return getBoolValue("showCount");
	}

	public boolean isShowPictureBrowser()
	{
		return getBoolValue("showPictureBrowser");
	}

	public boolean isShowCategoryBrowser()
	{
		return getBoolValue("showCategoryBrowser");
	}

	/**
	 * Named as a check, but it only returns the checkPermissions flag and performs no permission
	 * check itself.
	 */
	public boolean checkPermissions()
	{
		return getBoolValue("checkPermissions");
	}
}
