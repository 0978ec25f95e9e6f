/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The result goes to a stream the caller owns; the stream is flushed, not closed.
 */
public class OutputStreamDestination implements Destination
{
	private OutputStream _out;
	private String _encoding;

	/**
	 * @param encoding the character encoding, or null for the platform's default (so that the
	 *        bytes read back with the default charset give the text; characters the encoding
	 *        cannot hold are written as character references)
	 */
	public OutputStreamDestination(OutputStream out, String encoding)
	{
		_out = out;
		_encoding = encoding;
	}

	public OutputStream getOutputStream()
	{
		return _out;
	}

	public void release(OutputStream out)
		throws IOException
	{
		out.flush();
	}

	public String getEncoding()
	{
		return _encoding != null ? _encoding : java.nio.charset.Charset.defaultCharset().name();
	}
}
