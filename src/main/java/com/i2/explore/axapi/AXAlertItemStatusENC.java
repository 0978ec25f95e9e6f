package com.i2.explore.axapi;

/**
 * Status of an alert in a user's inbox. The name is what the inbox stores and shows.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXAlertItemStatusENC
{
	public static final AXAlertItemStatusENC NEW = new AXAlertItemStatusENC("NEW");
	public static final AXAlertItemStatusENC READ = new AXAlertItemStatusENC("READ");
	public static final AXAlertItemStatusENC SAVED = new AXAlertItemStatusENC("SAVED");
	public static final AXAlertItemStatusENC ARCHIVED = new AXAlertItemStatusENC("ARCHIVED");

	private AXAlertItemStatusENC(String name)
	{
		_name = name;
	}

	/**
	 * Returns the name of the constant.
	 */
	public String toString()
	{
		return _name;
	}

	private final String _name;
}
