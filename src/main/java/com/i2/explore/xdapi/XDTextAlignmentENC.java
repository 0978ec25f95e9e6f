/*
 * Type-safe enumeration of three alignments; the class is final and its constructor private, so
 * LEFT, CENTER and RIGHT are the only instances and compare by identity.
 */
package com.i2.explore.xdapi;

/** Alignment of a property's title or value. */
public final class XDTextAlignmentENC
{
	public static final XDTextAlignmentENC LEFT = new XDTextAlignmentENC("LEFT");
	public static final XDTextAlignmentENC CENTER = new XDTextAlignmentENC("CENTER");
	public static final XDTextAlignmentENC RIGHT = new XDTextAlignmentENC("RIGHT");

	private final String _name;

	private XDTextAlignmentENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
