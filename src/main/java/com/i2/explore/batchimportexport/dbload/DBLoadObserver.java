package com.i2.explore.batchimportexport.dbload;

/**
 * Told how a database-load export goes. This base observer ignores everything; a subclass
 * overrides what it wants to follow (for example to show progress).
 */
public class DBLoadObserver
{
	public DBLoadObserver()
	{
	}

	/**
	 * The export into fileName starts; total is the number of items, or -1 when not known.
	 */
	public void exportStarted(String fileName, int total)
	{
	}

	/**
	 * One more item was written; count items are written so far.
	 */
	public void itemExported(int count)
	{
	}

	/**
	 * The export ended after count items; cancelled tells whether it was stopped by close().
	 */
	public void exportFinished(int count, boolean cancelled)
	{
	}
}
