/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * An XSLT processor: load a stylesheet once, then set parameters and an output handler on a
 * clone and transform a document by parsing it (the processor is also an org.xml.sax.Parser).
 */
public interface XSLProcessor
{
	void setParser(Parser parser);

	void loadStylesheet(InputSource stylesheet) throws SAXException, IOException;

	void setParameter(String name, Object value);

	void setOutputMethodHandler(OutputMethodHandlerImpl handler);

	/**
	 * A copy sharing the loaded stylesheet, with its own parameters and output handler.
	 */
	Object clone();
}
