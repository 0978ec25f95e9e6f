package com.i2.explore.axapi;

/**
 * Operators of an alert condition: arithmetic and comparison operators for a simple condition,
 * AND and OR for a compound one. The name is what the condition page posts as OPERATOR.
 * Typesafe enumeration: compare the constants by identity; toString gives the name.
 */
public final class AXOperatorTypeENC
{
	public static final AXOperatorTypeENC PLUS = new AXOperatorTypeENC("PLUS");
	public static final AXOperatorTypeENC MINUS = new AXOperatorTypeENC("MINUS");
	public static final AXOperatorTypeENC MULTIPLY = new AXOperatorTypeENC("MULTIPLY");
	public static final AXOperatorTypeENC DIVIDE = new AXOperatorTypeENC("DIVIDE");
	public static final AXOperatorTypeENC EQUAL = new AXOperatorTypeENC("EQUAL");
	public static final AXOperatorTypeENC NOTEQUAL = new AXOperatorTypeENC("NOTEQUAL");
	public static final AXOperatorTypeENC GREATER = new AXOperatorTypeENC("GREATER");
	public static final AXOperatorTypeENC GREATER_EQUAL = new AXOperatorTypeENC("GREATER_EQUAL");
	public static final AXOperatorTypeENC LESSER = new AXOperatorTypeENC("LESSER");
	public static final AXOperatorTypeENC LESSER_EQUAL = new AXOperatorTypeENC("LESSER_EQUAL");
	public static final AXOperatorTypeENC NOOP = new AXOperatorTypeENC("NOOP");
	public static final AXOperatorTypeENC AND = new AXOperatorTypeENC("AND");
	public static final AXOperatorTypeENC OR = new AXOperatorTypeENC("OR");

	private AXOperatorTypeENC(String name)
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
