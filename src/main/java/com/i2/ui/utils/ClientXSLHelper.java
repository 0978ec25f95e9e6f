package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes a page stylesheet usable by the browser (client-side transformation): writes, into the
 * client folder of the web application, a small stylesheet that imports the page's stylesheet by
 * a URL relative to it and fixes the request's parameters as top-level parameters. The page
 * stylesheet must lie inside the web application.
 */
public class ClientXSLHelper
{
	private String _clientFileName;

	/**
	 * @param styleSheet the page stylesheet (absolute path)
	 * @param localizedDirectory the folder of the localized stylesheets; a stylesheet below it is
	 *        named after its path there
	 * @param clientDirectory the client folder, relative to the web application
	 * @param contextRealPath the web application's folder
	 * @param context the web application's context path ("" or "/name")
	 * @param parameters parameter name to value
	 */
	public ClientXSLHelper(String styleSheet, String localizedDirectory, String clientDirectory,
		String contextRealPath, String context, Map parameters)
		throws Exception
	{
		File root = new File(contextRealPath).getCanonicalFile();
		File sheet = new File(styleSheet).getCanonicalFile();
		String sheetPath = relativePath(root, sheet);
		if (sheetPath == null)
			throw new UtilityException("Stylesheet is not inside the web application: " + sheet);

		String baseName = sheet.getName();
		if (localizedDirectory != null)
		{
			String localizedPath = relativePath(new File(localizedDirectory).isAbsolute()
				? new File(localizedDirectory).getCanonicalFile() : new File(root, localizedDirectory).getCanonicalFile(), sheet);
			if (localizedPath != null)
				baseName = localizedPath.replace('/', '_');
		}
		if (baseName.endsWith(".xsl"))
			baseName = baseName.substring(0, baseName.length() - 4);

		TreeMap sorted = new TreeMap(parameters);
		String fileName = baseName + "_" + Integer.toHexString(sorted.toString().hashCode()) + ".xsl";

		File clientDir = new File(root, clientDirectory).getCanonicalFile();
		clientDir.mkdirs();
		File clientFile = new File(clientDir, fileName);
		String clientPath = relativePath(root, clientDir);

		// the import goes from the client folder up to the web application, then down to the sheet
		StringBuffer href = new StringBuffer();
		if (clientPath != null && clientPath.length() > 0)
		{
			String[] levels = clientPath.split("/");
			for (int i = 0; i < levels.length; i++)
				href.append("../");
		}
		href.append(sheetPath);

		Writer out = new OutputStreamWriter(new FileOutputStream(clientFile), "UTF-8");
		try
		{
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			out.write("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n");
			out.write("<xsl:import href=\"" + XMLData.escape(href.toString()) + "\"/>\n");
			Iterator entries = sorted.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry) entries.next();
				out.write("<xsl:param name=\"" + XMLData.escape(String.valueOf(entry.getKey())) + "\">"
					+ XMLData.escape(String.valueOf(entry.getValue())) + "</xsl:param>\n");
			}
			out.write("</xsl:stylesheet>\n");
		}
		finally
		{
			out.close();
		}

		String prefix = context == null || context.length() == 0 || context.equals("/") ? "" : context + "/";
		_clientFileName = prefix + (clientPath == null || clientPath.length() == 0 ? "" : clientPath + "/") + fileName;
	}

	/**
	 * The URL of the client stylesheet: relative to the servlet, or from the context path if one
	 * was given.
	 */
	public String getClientFileName()
	{
		return _clientFileName;
	}

	/**
	 * The path of file below directory with "/" separators, or null if it is not below it.
	 */
	private static String relativePath(File directory, File file)
	{
		String dir = directory.getPath();
		String path = file.getPath();
		if (path.equals(dir))
			return "";
		if (!path.startsWith(dir + File.separator))
			return null;
		return path.substring(dir.length() + 1).replace(File.separatorChar, '/');
	}
}
