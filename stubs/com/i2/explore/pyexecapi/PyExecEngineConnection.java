/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry).
 * The original sent a Python script and its variables to a script server; this stand-in hands
 * them on to Jython in the calling process: it binds the variables, runs the script and returns
 * the value of the variable retValue.
 */
package com.i2.explore.pyexecapi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PyExecEngineConnection
{
	static
	{
		// no site module (jython-slim ships no library) and no scan of the class path's jars
		Properties props = new Properties();
		props.setProperty("python.import.site", "false");
		props.setProperty("python.cachedir.skip", "true");
		PythonInterpreter.initialize(System.getProperties(), props, new String[0]);
	}

	/** Binds the variables (name to VariableValue), runs the script and returns retValue. */
	public VariableValue evaluate(Hashtable variables, String script) throws PyExecEngineException
	{
		PythonInterpreter py = new PythonInterpreter();
		try
		{
			for (Enumeration e = variables.keys(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				py.set(name, ((VariableValue) variables.get(name)).getValue());
			}
			py.exec(script);
			PyObject result = py.get("retValue");
			if (result == null)
				throw new PyExecEngineException("NameError: name 'retValue' is not defined");
			return new VariableValue(result.toString(), 'c');
		}
		catch (PyException e)
		{
			throw new PyExecEngineException(e.toString());
		}
		finally
		{
			py.close();
		}
	}
}
