/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry):
 * a value bound to a script variable, or returned by a script. The type code tells what the text
 * holds: 'c' a string, 'i' or 'l' a whole number, 'd' or 'f' a decimal number, 'b' a boolean.
 */
package com.i2.explore.pyexecapi;

import java.io.Serializable;

public class VariableValue implements Serializable
{
	public VariableValue(String value, char typeCode)
	{
		_value = value;
		_typeCode = typeCode;
	}

	public String getValue()
	{
		return _value;
	}

	public char getTypeCode()
	{
		return _typeCode;
	}

	public String toString()
	{
		return _value;
	}

	private String _value;
	private char _typeCode;
}
