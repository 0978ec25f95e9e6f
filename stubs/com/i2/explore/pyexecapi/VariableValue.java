/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry):
 * a value bound to a script variable, or returned by a script. Values are bound as strings.
 */
package com.i2.explore.pyexecapi;

public class VariableValue
{
	public VariableValue(String value, char typeCode)
	{
		_value = value;
	}

	public String getValue()
	{
		return _value;
	}

	private String _value;
}
