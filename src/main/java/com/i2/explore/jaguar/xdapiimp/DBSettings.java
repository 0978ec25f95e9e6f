package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The databases the catalogue offers, read from the settings file catalogue-db.properties in the
 * classpath root (or any file of the same format). The system property catalogue.db.url, when
 * set, replaces the URL of every database; catalogue.attachments.dir replaces the folder that
 * relative attachment paths lie below (setting attachmentsDir).
 */
final class DBSettings
{
	static final String SETTINGS_FILE = "catalogue-db.properties";
	static final String URL_PROPERTY = "catalogue.db.url";
	static final String ATTACHMENTS_PROPERTY = "catalogue.attachments.dir";

	/** One database: the label users pick and how to open it. */
	static final class Entry
	{
		final String label;
		final String url;
		final String user;
		final String password;

		Entry(String label, String url, String user, String password)
		{
			this.label = label;
			this.url = url;
			this.user = user;
			this.password = password;
		}
	}

	private final List _entries;
	private final int _defaultBatchSize;
	private final String _attachmentsDir;
	private final String _autologinKey;

	private DBSettings(List entries, int defaultBatchSize, String attachmentsDir, String autologinKey)
	{
		_entries = entries;
		_defaultBatchSize = defaultBatchSize;
		_attachmentsDir = attachmentsDir;
		_autologinKey = autologinKey;
	}

	/** The settings file of the program, from the classpath. */
	static DBSettings load() throws XDException
	{
		InputStream in = DBSettings.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
		if (in == null)
			throw new XDException("The settings file " + SETTINGS_FILE + " is not on the classpath");
		return load(in, SETTINGS_FILE);
	}

	static DBSettings load(InputStream in, String name) throws XDException
	{
		Properties props = new Properties();
		try
		{
			try
			{
				props.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new XDException(e);
		}

		String urlOverride = System.getProperty(URL_PROPERTY);
		if (urlOverride != null && urlOverride.trim().length() == 0)
			urlOverride = null;

		List entries = new ArrayList();
		for (int n = 1; props.getProperty("database." + n + ".label") != null; n++)
		{
			String prefix = "database." + n + ".";
			String url = urlOverride != null ? urlOverride : props.getProperty(prefix + "url");
			if (url == null)
				throw new XDException(name + ": " + prefix + "url is missing");
			entries.add(new Entry(props.getProperty(prefix + "label").trim(), expand(url.trim()),
					expand(props.getProperty(prefix + "user", "sa").trim()), expand(props.getProperty(prefix + "password", ""))));
		}
		if (entries.isEmpty())
			throw new XDException(name + " names no database (database.1.label)");

		int batch = 25;
		String batchText = props.getProperty("defaultBatchSize");
		if (batchText != null)
		{
			try
			{
				batch = Integer.parseInt(batchText.trim());
			}
			catch (NumberFormatException e)
			{
				throw new XDException(name + ": defaultBatchSize is not a number: " + batchText);
			}
		}
		String dir = System.getProperty(ATTACHMENTS_PROPERTY);
		if (dir == null || dir.trim().length() == 0)
			dir = expand(props.getProperty("attachmentsDir", "${user.home}/.catalogue").trim());
		return new DBSettings(entries, batch, dir, props.getProperty("autologinKey"));
	}

	/** Replaces each ${name} by the system property of that name (empty if unset). */
	static String expand(String text)
	{
		StringBuffer out = new StringBuffer();
		int pos = 0;
		int start;
		while ((start = text.indexOf("${", pos)) != -1)
		{
			int end = text.indexOf('}', start);
			if (end == -1)
				break;
			out.append(text.substring(pos, start));
			String value = System.getProperty(text.substring(start + 2, end));
			out.append(value == null ? "" : value.replace('\\', '/'));
			pos = end + 1;
		}
		out.append(text.substring(pos));
		return out.toString();
	}

	List getEntries()
	{
		return _entries;
	}

	int getDefaultBatchSize()
	{
		return _defaultBatchSize;
	}

	/** The folder that attachment files with a relative base path lie below. */
	String getAttachmentsDir()
	{
		return _attachmentsDir;
	}

	/** The key that a caller of an autologin must give, or null (no autologin). */
	String getAutologinKey()
	{
		return _autologinKey;
	}

	/** The database with this label (any letter case); a null label gives the first one. */
	Entry find(String label) throws XDException
	{
		if (label == null)
			return (Entry) _entries.get(0);
		for (int i = 0; i < _entries.size(); i++)
		{
			Entry e = (Entry) _entries.get(i);
			if (e.label.equalsIgnoreCase(label.trim()))
				return e;
		}
		throw new XDException("Unknown database: " + label);
	}
}
