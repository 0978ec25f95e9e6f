/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). It finds its remote catalogues in a setting: the properties file named by the
 * system property remotesearch.config, else the class path resource
 * remotesearch/RemoteSearch.properties, with one entry per catalogue:
 *   entry.<n>.label  the catalogue's label (n = 1, 2, ...)
 *   entry.<n>.data   its data file, a CSV class path resource or file (see RXData)
 */
package com.i2.srm.api.remotesearch.client;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RXManager
{
	public static final String CONFIG_PROPERTY = "remotesearch.config";
	public static final String CONFIG_RESOURCE = "remotesearch/RemoteSearch.properties";

	/** Data file name to its parsed rows. */
	private static final Hashtable DATA = new Hashtable();

	private RXManager()
	{
	}

	/**
	 * @return every configured catalogue that holds rows of the class or of one of its
	 * subclasses; an empty array when there is none
	 */
	public static RXConfigEntry[] getRXConfigEntriesForClass(XDClass xdClass, XDConnection conn) throws RXException
	{
		RXConfigEntry[] all = getRXConfigEntries();
		Vector matching = new Vector();
		try
		{
			Vector classNames = getClassAndSubclassNames(xdClass);
			for (int i = 0; i < all.length; i++)
			{
				if (getData(all[i]).hasRowsOf(classNames))
					matching.addElement(all[i]);
			}
		}
		catch (XDException e)
		{
			throw new RXException(e.getMessage(), e);
		}
		RXConfigEntry[] entries = new RXConfigEntry[matching.size()];
		matching.copyInto(entries);
		return entries;
	}

	/**
	 * @return every configured catalogue, in the order of the setting
	 */
	public static RXConfigEntry[] getRXConfigEntries() throws RXException
	{
		Properties settings = readSettings();
		Vector entries = new Vector();
		for (int n = 1; ; n++)
		{
			String label = settings.getProperty("entry." + n + ".label");
			if (label == null)
				break;
			String data = settings.getProperty("entry." + n + ".data");
			if (data == null || data.trim().length() == 0)
				throw new RXException("Remote search setting entry." + n + ".data is missing");
			entries.addElement(new RXConfigEntry(label.trim(), data.trim()));
		}
		RXConfigEntry[] result = new RXConfigEntry[entries.size()];
		entries.copyInto(result);
		return result;
	}

	public static RXConnection createRXConnection(RXConfigEntry entry) throws RXException
	{
		if (entry == null)
			throw new RXException("No remote catalogue selected");
		return new RXConnection(entry, getData(entry));
	}

	/**
	 * @return the DB names of the class and all its subclasses
	 */
	static Vector getClassAndSubclassNames(XDClass xdClass) throws XDException
	{
		Vector names = new Vector();
		addClassNames(xdClass, names);
		return names;
	}

	private static void addClassNames(XDClass xdClass, Vector names) throws XDException
	{
		if (xdClass == null || names.contains(xdClass.getDBName()))
			return;
		names.addElement(xdClass.getDBName());
		XDClass[] children = xdClass.getChildren();
		for (int i = 0; children != null && i < children.length; i++)
			addClassNames(children[i], names);
	}

	static synchronized RXData getData(RXConfigEntry entry) throws RXException
	{
		RXData data = (RXData) DATA.get(entry.getDataFile());
		if (data == null)
		{
			InputStream in = open(entry.getDataFile());
			try
			{
				data = RXData.read(in);
			}
			catch (IOException e)
			{
				throw new RXException("Cannot read remote catalogue " + entry.getDataFile() + ": " + e.getMessage(), e);
			}
			finally
			{
				close(in);
			}
			DATA.put(entry.getDataFile(), data);
		}
		return data;
	}

	private static Properties readSettings() throws RXException
	{
		String name = System.getProperty(CONFIG_PROPERTY);
		InputStream in = open(name != null && name.trim().length() > 0 ? name.trim() : CONFIG_RESOURCE);
		Properties settings = new Properties();
		try
		{
			settings.load(in);
		}
		catch (IOException e)
		{
			throw new RXException("Cannot read the remote search setting: " + e.getMessage(), e);
		}
		finally
		{
			close(in);
		}
		return settings;
	}

	/**
	 * Opens a file, else a class path resource of that name.
	 */
	private static InputStream open(String name) throws RXException
	{
		try
		{
			File file = new File(name);
			if (file.isFile())
				return new FileInputStream(file);
		}
		catch (IOException e)
		{
			throw new RXException("Cannot open " + name + ": " + e.getMessage(), e);
		}
		InputStream in = RXManager.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new RXException("Remote search file not found: " + name);
		return in;
	}

	private static void close(InputStream in)
	{
		try
		{
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
			// nothing to do
		}
	}
}
