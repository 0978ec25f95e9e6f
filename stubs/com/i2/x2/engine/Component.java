/*
 * Stand-in for the component base of the X2 page engine (com.i2.x2, another page engine that no
 * registry serves). The engine runs the components of a page in order through execute.
 */
package com.i2.x2.engine;

import com.i2.x2.context.ExecutionContext;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a page. A component's parameter is its own setting, else the value of the same
 * name in the execution context.
 */
public abstract class Component
{
	private Map _parameters = new HashMap();

	/**
	 * Runs the step; true lets the engine go on with the next one.
	 */
	public abstract boolean execute(ExecutionContext context);

	public Object get(String name, ExecutionContext context)
	{
		Object value = _parameters.get(name);
		return value != null ? value : context.get(name);
	}

	public void set(String name, Object value)
	{
		_parameters.put(name, value);
	}
}
