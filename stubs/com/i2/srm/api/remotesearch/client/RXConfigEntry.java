/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). A configuration entry names one remote catalogue: the label shown to the user and
 * the data file (a CSV resource on the class path, or a file) that the stand-in searches.
 */
package com.i2.srm.api.remotesearch.client;

import java.io.Serializable;

public class RXConfigEntry implements Serializable
{
	private final String _label;
	private final String _dataFile;

	public RXConfigEntry(String label, String dataFile)
	{
		_label = label;
		_dataFile = dataFile;
	}

	/**
	 * @return the label of the remote catalogue, as shown on the search and results pages
	 */
	public String getLabel()
	{
		return _label;
	}

	/**
	 * @return the class path resource or file that holds the remote catalogue's rows
	 */
	public String getDataFile()
	{
		return _dataFile;
	}

	public String toString()
	{
		return _label;
	}
}
