package com.i2.explore.axapi;

/**
 * Kind of the right-hand value of a simple condition: another attribute, a constant, or a
 * variable that each subscription may fill in.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXAttributeValueTypeENC
{
	public static final AXAttributeValueTypeENC ATTRIBUTE = new AXAttributeValueTypeENC("ATTRIBUTE");
	public static final AXAttributeValueTypeENC CONSTANT = new AXAttributeValueTypeENC("CONSTANT");
	public static final AXAttributeValueTypeENC VARIABLE = new AXAttributeValueTypeENC("VARIABLE");

	private AXAttributeValueTypeENC(String name)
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
