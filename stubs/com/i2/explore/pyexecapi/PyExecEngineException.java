/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry):
 * the error of a script that cannot be read or run.
 */
package com.i2.explore.pyexecapi;

public class PyExecEngineException extends Exception
{
	public PyExecEngineException(String message)
	{
		super(message);
	}
}
