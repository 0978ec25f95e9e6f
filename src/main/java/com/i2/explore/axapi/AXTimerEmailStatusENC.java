package com.i2.explore.axapi;

/**
 * When a timer agent mails the result of its run: always, on failure, never or on success.
 * The name is what the housekeeping page posts as TIMER_EMAILSTATUS.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXTimerEmailStatusENC
{
	public static final AXTimerEmailStatusENC ALWAYS = new AXTimerEmailStatusENC("ALWAYS");
	public static final AXTimerEmailStatusENC FAILURE = new AXTimerEmailStatusENC("FAILURE");
	public static final AXTimerEmailStatusENC NEVER = new AXTimerEmailStatusENC("NEVER");
	public static final AXTimerEmailStatusENC SUCCESS = new AXTimerEmailStatusENC("SUCCESS");

	private AXTimerEmailStatusENC(String name)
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
