/*
 * Stand-in for the XML parser package com.jclark.xml.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.parsers). Only what this program uses is here.
 */
package com.jclark.xml.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * A SAX1 parser (org.xml.sax.Parser) over the JAXP parser.
 */
public class CommentDriver extends XMLReaderAdapter
{
	public CommentDriver()
		throws SAXException
	{
		super(newReader());
	}

	private static XMLReader newReader()
		throws SAXException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newSAXParser().getXMLReader();
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}
}
