package com.i2.ui.excalibur.srm;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;

/**
 * Settings of the home page: where its channels come from.
 */
public class HomePageConfigData extends ExcaliburConfigData
{
	/** Channel file read when no other is configured, below &lt;application root&gt;/xml/. */
	public static final String DEFAULT_XML_FILE = "homepage.xml";

	public HomePageConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return true when the channels are always read from the home page file, even when the
	 * personalization classes are in the database (parameter useXMLFile)
	 */
	public boolean useXMLFile()
	{
		return getBoolValue("useXMLFile");
	}

	/**
	 * @return the channel file, relative to &lt;application root&gt;/xml/ (parameter
	 * xmlFileName, default homepage.xml)
	 */
	public String getXMLFileName()
	{
		String fileName = getStringValue("xmlFileName");
		if (fileName == null || fileName.trim().length() == 0 || fileName.equalsIgnoreCase(NOT_SPECIFIED))
			return DEFAULT_XML_FILE;
		return fileName.trim();
	}
}
