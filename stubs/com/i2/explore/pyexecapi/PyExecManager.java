/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry).
 * The original reached a script server at the catalogue server's URL; this stand-in runs the
 * script in the calling process and does not use the URL.
 */
package com.i2.explore.pyexecapi;

public class PyExecManager
{
	public static PyExecEngineConnection createPyExecEngineConnection(String serverUrl, String j2eeServer)
		throws PyExecEngineException
	{
		return new PyExecEngineConnection();
	}
}
