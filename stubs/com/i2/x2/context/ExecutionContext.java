/*
 * Stand-in for the execution context of the X2 page engine (com.i2.x2, another page engine that
 * no registry serves). It holds the named values of one request.
 */
package com.i2.x2.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values of one request: the servlet request, response and context (see
 * WebAppComponentUtil) and the values the page's components read.
 */
public class ExecutionContext
{
	private Map _values = new HashMap();

	public ExecutionContext()
	{
	}

	/**
	 * The value, or null if none is set.
	 */
	public Object get(String name)
	{
		return _values.get(name);
	}

	public void set(String name, Object value)
	{
		_values.put(name, value);
	}
}
