package com.i2.explore.xdapi;

/** How a search string is split into words and the words matched. */
public final class XDTokenizeOptionENC
{
	public static final XDTokenizeOptionENC NONE = new XDTokenizeOptionENC("NONE");
	public static final XDTokenizeOptionENC ALL_WORDS = new XDTokenizeOptionENC("ALL_WORDS");
	public static final XDTokenizeOptionENC ANY_WORD = new XDTokenizeOptionENC("ANY_WORD");
	public static final XDTokenizeOptionENC PHRASE = new XDTokenizeOptionENC("PHRASE");

	private final String _name;

	private XDTokenizeOptionENC(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return _name;
	}
}
