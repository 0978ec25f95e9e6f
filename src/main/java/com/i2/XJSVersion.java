/*
 * Reports fixed build details by overriding the CoreVersion accessors: product name, build label,
 * build number and build date.
 */
package com.i2;

public class XJSVersion extends CoreVersion 
{
	
	public String getProductName() 
	{
		return "XJS";
	}
	
	public String getServicePackVersion() 
	{
		return "";
	}
	
	public String getBuildLabel() 
	{
		return "XJS_919_RCJ";
	}
	
	public String getBuildDate() 
	{
		return "Mon, Dec 26, 2005 3:30:10 PM";
	}
	
	public String getBuildNumber() 
	{
		return "RCJ";
	}

}
