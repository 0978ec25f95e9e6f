package com.i2.ui.utils;

/**
 * Measures time from its creation (total) and from the last lap (elapsed).
 */
public class UITimer
{
	private long _start;
	private long _lap;

	public UITimer()
	{
		_start = System.currentTimeMillis();
		_lap = _start;
	}

	/**
	 * The time since the last lap (or the start), as "label: N ms"; starts a new lap.
	 */
	public String getElapsedTime(String label)
	{
		long now = System.currentTimeMillis();
		long elapsed = now - _lap;
		_lap = now;
		return label + ": " + elapsed + " ms";
	}

	/**
	 * The time since the start, as "label: N ms".
	 */
	public String getTotalTime(String label)
	{
		return label + ": " + getTotalTime() + " ms";
	}

	/**
	 * The time since the start in milliseconds.
	 */
	public long getTotalTime()
	{
		return System.currentTimeMillis() - _start;
	}
}
