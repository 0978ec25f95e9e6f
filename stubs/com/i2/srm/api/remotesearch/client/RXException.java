/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). This exception reports that the remote search settings or data could not be read.
 */
package com.i2.srm.api.remotesearch.client;

public class RXException extends Exception
{
	public RXException(String message)
	{
		super(message);
	}

	public RXException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
