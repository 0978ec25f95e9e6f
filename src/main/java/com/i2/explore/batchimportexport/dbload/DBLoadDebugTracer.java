package com.i2.explore.batchimportexport.dbload;

import java.io.PrintStream;

/**
 * Writes the trace lines of a database-load run, each prefixed with "DBLoad: ", to a stream
 * (standard error unless given).
 */
public class DBLoadDebugTracer
{
	private PrintStream _out;

	public DBLoadDebugTracer()
	{
		this(System.err);
	}

	public DBLoadDebugTracer(PrintStream out)
	{
		_out = out;
	}

	public void trace(String message)
	{
		if (_out != null)
		{
			_out.println("DBLoad: " + message);
			_out.flush();
		}
	}
}
