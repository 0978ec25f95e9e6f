/*
 * Type-safe enumeration of class families: the private constructor allows only these three
 * instances, so callers compare them with == and toString gives each constant's name.
 */
package com.i2.explore.xdapi;

/** Family a class belongs to. */
public final class XDClassFamilyENC
{
	public static final XDClassFamilyENC APPLICATION = new XDClassFamilyENC("APPLICATION");
	public static final XDClassFamilyENC SYSTEM = new XDClassFamilyENC("SYSTEM");
	public static final XDClassFamilyENC SUPPLEMENTAL = new XDClassFamilyENC("SUPPLEMENTAL");

	private final String _name;

	private XDClassFamilyENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
