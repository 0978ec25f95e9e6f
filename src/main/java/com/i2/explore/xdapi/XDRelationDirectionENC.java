package com.i2.explore.xdapi;

/** Direction a relation path follows a pointer: along it, or back from its target. */
public final class XDRelationDirectionENC
{
	public static final XDRelationDirectionENC OUTGOING = new XDRelationDirectionENC("OUTGOING");
	public static final XDRelationDirectionENC INCOMING = new XDRelationDirectionENC("INCOMING");

	private final String _name;

	private XDRelationDirectionENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
