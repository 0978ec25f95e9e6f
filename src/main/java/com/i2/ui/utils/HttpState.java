package com.i2.ui.utils;

import java.util.Hashtable;

/**
 * One state of a session (a browser window's line of work): an id that pages carry as STATE,
 * the id of the state it was started from (null for a first state), and named values such as the
 * components' models.
 */
public class HttpState
{
	private String _id;
	private String _parentId;
	private Hashtable _attributes = new Hashtable();

	HttpState(String id, String parentId)
	{
		_id = id;
		_parentId = parentId;
	}

	public String getId()
	{
		return _id;
	}

	/**
	 * The id of the state this one was started from, or null.
	 */
	public String getParentId()
	{
		return _parentId;
	}

	public Object getAttribute(String name)
	{
		return _attributes.get(name);
	}

	/**
	 * Stores the value; null removes it.
	 */
	public void setAttribute(String name, Object value)
	{
		if (value == null)
			_attributes.remove(name);
		else
			_attributes.put(name, value);
	}

	public void removeAttribute(String name)
	{
		_attributes.remove(name);
	}
}
