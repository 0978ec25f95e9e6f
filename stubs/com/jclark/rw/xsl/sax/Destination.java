/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where a transformation's result goes.
 */
public interface Destination
{
	/**
	 * Opens the stream to write the result to.
	 */
	OutputStream getOutputStream() throws IOException;

	/**
	 * Ends the writing: flushes, and closes what getOutputStream opened itself.
	 */
	void release(OutputStream out) throws IOException;

	/**
	 * The character encoding asked for, or null for the default.
	 */
	String getEncoding();
}
