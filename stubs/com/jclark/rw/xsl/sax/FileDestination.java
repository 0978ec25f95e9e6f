/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The result is written to a file, in the encoding the stylesheet's xsl:output names.
 */
public class FileDestination implements Destination
{
	private File _file;

	public FileDestination(File file)
	{
		_file = file;
	}

	public OutputStream getOutputStream()
		throws IOException
	{
		return new FileOutputStream(_file);
	}

	public void release(OutputStream out)
		throws IOException
	{
		out.close();
	}

	public String getEncoding()
	{
		return null;
	}
}
