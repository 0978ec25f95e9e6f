package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDNoteType;

/** A type of note (a row of S_ITY_CLASS), known by its name. */
public class XDNoteTypeImp implements XDNoteType
{
	private final String _label;

	XDNoteTypeImp(String label)
	{
		_label = label;
	}

	public String getLabel()
	{
		return _label;
	}

	public String toString()
	{
		return _label;
	}
}
