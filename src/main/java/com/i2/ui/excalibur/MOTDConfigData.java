package com.i2.ui.excalibur;

public class MOTDConfigData
{

	ExcaliburPropertyManager propertyManager = null;

	public MOTDConfigData()
	{
	}

	/**
	 * @return the configured MOTD home page
	 */
	public String getHomePage()
	{
		// Read through the static property lookup on every call.
		return ExcaliburPropertyManager.getValue("MOTDHandler.HomePage");

	}
}
