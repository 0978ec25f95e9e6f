package com.i2;

/**
 * Version information of a product component; each product (XJS, DBL) fills in its own labels.
 */
public abstract class CoreVersion
{
	public abstract String getProductName();

	public abstract String getServicePackVersion();

	public abstract String getBuildLabel();

	public abstract String getBuildDate();

	public abstract String getBuildNumber();
}
