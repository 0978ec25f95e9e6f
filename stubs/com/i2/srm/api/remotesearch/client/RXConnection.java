/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). A connection to one remote catalogue: it runs the query of a local form against the
 * catalogue's rows and returns them as a read-only item set.
 */
package com.i2.srm.api.remotesearch.client;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Locale;

public class RXConnection
{
	private final RXConfigEntry _entry;
	private final RXData _data;
	private Locale _locale = Locale.getDefault();

	RXConnection(RXConfigEntry entry, RXData data)
	{
		_entry = entry;
		_data = data;
	}

	/**
	 * @return the label of the catalogue this connection searches
	 */
	public String getConfigLabel()
	{
		return _entry.getLabel();
	}

	public RXConfigEntry getRXConfigEntry()
	{
		return _entry;
	}

	public void setLocale(Locale locale)
	{
		if (locale != null)
			_locale = locale;
	}

	public Locale getLocale()
	{
		return _locale;
	}

	/**
	 * @return an item set over the catalogue's rows of the form's query class (and its
	 * subclasses) that match the criteria set on the form; it is filled by executeQuery
	 */
	public XDItemSet getXDItemSet(XDForm xdForm) throws XDException
	{
		if (xdForm == null)
			throw new XDException("No form to search the remote catalogue with");
		return new RXItemSet(this, xdForm);
	}

	RXData getData()
	{
		return _data;
	}
}
