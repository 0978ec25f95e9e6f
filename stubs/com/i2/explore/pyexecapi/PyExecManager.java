/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry).
 * The original reached a script server at the catalogue server's URL; this stand-in evaluates in
 * the calling process and does not use the URL.
 */
package com.i2.explore.pyexecapi;

public class PyExecManager
{
	/**
	 * @param serverUrl the script server's URL (not used by the in-process stand-in)
	 * @param j2eeServer the kind of application server (not used)
	 */
	public static PyExecEngineConnection createPyExecEngineConnection(String serverUrl, String j2eeServer)
		throws PyExecEngineException
	{
		return new PyExecEngineConnection(serverUrl);
	}
}
