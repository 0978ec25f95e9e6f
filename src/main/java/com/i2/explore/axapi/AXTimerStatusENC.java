package com.i2.explore.axapi;

/**
 * Status of a timer agent. The name is what the housekeeping page posts as TIMER_STATUS.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXTimerStatusENC
{
	public static final AXTimerStatusENC ACTIVE = new AXTimerStatusENC("ACTIVE");
	public static final AXTimerStatusENC CREATED = new AXTimerStatusENC("CREATED");
	public static final AXTimerStatusENC DISABLED = new AXTimerStatusENC("DISABLED");

	private AXTimerStatusENC(String name)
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
