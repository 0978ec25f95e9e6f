/*
 * Holds the framework version as one constant, exposed through a static getter.
 */
package com.i2.explore.batchimportexport.framework;

public class XDFrameworkVersion 
{

	public static final String VERSION = "9.1.9.RCJ";
	
	/**
	 * @return version
	 */
	public static String getVersion()
	{
		return VERSION;
	}

}
