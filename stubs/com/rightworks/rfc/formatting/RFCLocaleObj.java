/*
 * Stand-in for the locale object of an outside formatting library (com.rightworks.rfc, which no
 * registry serves): a user's locale together with the organization.
 */
package com.rightworks.rfc.formatting;

import java.util.Locale;

public class RFCLocaleObj
{
	private Locale _locale;
	private String _org;

	/**
	 * @param locale the user's locale; may be null
	 * @param org the organization; may be null
	 */
	public RFCLocaleObj(Locale locale, String org)
	{
		_locale = locale;
		_org = org;
	}

	public Locale getLocale()
	{
		return _locale;
	}

	public String getOrg()
	{
		return _org;
	}

	public String toString()
	{
		return String.valueOf(_locale) + "|" + _org;
	}
}
