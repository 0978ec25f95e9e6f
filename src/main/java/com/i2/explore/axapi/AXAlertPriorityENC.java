package com.i2.explore.axapi;

/**
 * Priority of an alert in a user's inbox. The name is what the inbox stores and shows; the
 * inbox marks an alert whose priority prints as "URGENT".
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXAlertPriorityENC
{
	public static final AXAlertPriorityENC LOW = new AXAlertPriorityENC("LOW");
	public static final AXAlertPriorityENC NORMAL = new AXAlertPriorityENC("NORMAL");
	public static final AXAlertPriorityENC HIGH = new AXAlertPriorityENC("HIGH");
	public static final AXAlertPriorityENC URGENT = new AXAlertPriorityENC("URGENT");

	private AXAlertPriorityENC(String name)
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
