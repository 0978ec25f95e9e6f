/*
 * Reports this product's fixed name and build details by overriding CoreVersion accessors with
 * constant strings.
 */
package com.i2;

public class DBLVersion extends CoreVersion 
{

	@Override
	public String getProductName() 
	{
		return "DBL";
	}

	@Override
	public String getServicePackVersion() 
	{
		return "";
	}
	
	@Override
	public String getBuildLabel()
	{
	    return "XJS_919_RCJ";
	}
	  
	@Override
	public String getBuildDate()
	{
	    return "Mon, Dec 26, 2005 3:30:10 PM";
	}
	  
	@Override
	public String getBuildNumber()
	{
	    // Same value as the build label's suffix.
	    return "RCJ";
	}
	
}
