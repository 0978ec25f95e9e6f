package com.i2.explore.axapi;

/**
 * Data type of a value in an alert condition.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXAttributeValueDataTypeENC
{
	public static final AXAttributeValueDataTypeENC BOOLEAN = new AXAttributeValueDataTypeENC("BOOLEAN");
	public static final AXAttributeValueDataTypeENC DATE = new AXAttributeValueDataTypeENC("DATE");
	public static final AXAttributeValueDataTypeENC NUMBER = new AXAttributeValueDataTypeENC("NUMBER");
	public static final AXAttributeValueDataTypeENC STRING = new AXAttributeValueDataTypeENC("STRING");

	private AXAttributeValueDataTypeENC(String name)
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
