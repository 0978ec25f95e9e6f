package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What a page must send back to stay in its state: the state id (STATE), where to return
 * (returnHandler: a page name or URL; may be null) and further named values.
 * toXML writes &lt;SessionInfo STATE="..." returnHandler="..." name="value" .../&gt;.
 */
public class SessionInfo
{
	public static final String T_SESSION_INFO = "SessionInfo";
	public static final String STATE = "STATE";
	public static final String RETURN_HANDLER = "returnHandler";

	private Hashtable _values = new Hashtable();

	public SessionInfo(String stateId, String returnHandler)
	{
		put(STATE, stateId);
		put(RETURN_HANDLER, returnHandler);
	}

	/**
	 * Adds a value; null values are left out.
	 */
	public void put(String name, String value)
	{
		if (name != null && value != null)
			_values.put(name, value);
	}

	public String get(String name)
	{
		return (String) _values.get(name);
	}

	public String getReturnHandler()
	{
		return get(RETURN_HANDLER);
	}

	public Enumeration names()
	{
		return _values.keys();
	}

	public void toXML(XMLData data)
	{
		data.addStartTag(T_SESSION_INFO, _values);
		data.addEndTag(T_SESSION_INFO);
	}
}
