package com.i2.explore.axapi;

/**
 * Kind of job a timer agent runs.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXTimerFileTypeENC
{
	public static final AXTimerFileTypeENC PYSCRIPT_FILE = new AXTimerFileTypeENC("PYSCRIPT_FILE");

	private AXTimerFileTypeENC(String name)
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
