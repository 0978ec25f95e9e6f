package com.i2.explore.xdapi;

/** How a class holds its items, as facts or not, with or without entries in the root class. */
public final class XDClassUsageENC
{
	public static final XDClassUsageENC FACT_WITH_ROOT_ENTRIES = new XDClassUsageENC("FACT_WITH_ROOT_ENTRIES");
	public static final XDClassUsageENC FACT_WITHOUT_ROOT_ENTRIES = new XDClassUsageENC("FACT_WITHOUT_ROOT_ENTRIES");
	public static final XDClassUsageENC NON_FACT_WITH_ROOT_ENTRIES = new XDClassUsageENC("NON_FACT_WITH_ROOT_ENTRIES");
	public static final XDClassUsageENC NON_FACT_WITHOUT_ROOT_ENTRIES = new XDClassUsageENC("NON_FACT_WITHOUT_ROOT_ENTRIES");

	private final String _name;

	private XDClassUsageENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
