/*
 * Stand-in for the XSLT processor package com.jclark.rw.xsl.sax, which no package registry serves.
 * It hands the work on to JAXP (javax.xml.transform). Only what this program uses is here.
 */
package com.jclark.rw.xsl.sax;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.DTDHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * The processor, over JAXP: loadStylesheet compiles the stylesheet into Templates, and
 * parse(InputSource) transforms the document with the parameters set into the output handler's
 * destination. JAXP reads the document with its own parser; the parser given with setParser and
 * the SAX handlers are kept but not used.
 */
public class XSLProcessorImpl implements XSLProcessor, Parser, Cloneable
{
	private Templates _templates;
	private Map _parameters = new HashMap();
	private OutputMethodHandlerImpl _outputMethodHandler;
	private Parser _parser;
	private EntityResolver _entityResolver;
	private DTDHandler _dtdHandler;
	private DocumentHandler _documentHandler;
	private ErrorHandler _errorHandler;

	public XSLProcessorImpl()
	{
	}

	public void setParser(Parser parser)
	{
		_parser = parser;
	}

	public void loadStylesheet(InputSource stylesheet)
		throws SAXException, IOException
	{
		try
		{
			_templates = TransformerFactory.newInstance().newTemplates(new SAXSource(stylesheet));
		}
		catch (TransformerException e)
		{
			throw new SAXException(e.getMessageAndLocation(), e);
		}
	}

	public void setParameter(String name, Object value)
	{
		_parameters.put(name, value);
	}

	public void setOutputMethodHandler(OutputMethodHandlerImpl handler)
	{
		_outputMethodHandler = handler;
	}

	public Object clone()
	{
		try
		{
			XSLProcessorImpl copy = (XSLProcessorImpl) super.clone();
			copy._parameters = new HashMap(_parameters);
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Transforms the document into the output handler's destination.
	 */
	public void parse(InputSource source)
		throws SAXException, IOException
	{
		if (_templates == null)
			throw new SAXException("No stylesheet loaded");
		if (_outputMethodHandler == null || _outputMethodHandler.getDestination() == null)
			throw new SAXException("No destination set");
		Destination destination = _outputMethodHandler.getDestination();
		try
		{
			Transformer transformer = _templates.newTransformer();
			Iterator entries = _parameters.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry) entries.next();
				transformer.setParameter((String) entry.getKey(), entry.getValue());
			}
			if (destination.getEncoding() != null)
				transformer.setOutputProperty(OutputKeys.ENCODING, destination.getEncoding());
			OutputStream out = destination.getOutputStream();
			try
			{
				transformer.transform(new SAXSource(source), new StreamResult(out));
			}
			finally
			{
				destination.release(out);
			}
		}
		catch (TransformerException e)
		{
			throw new SAXException(e.getMessageAndLocation(), e);
		}
	}

	public void parse(String systemId)
		throws SAXException, IOException
	{
		parse(new InputSource(systemId));
	}

	public void setLocale(Locale locale)
	{
	}

	public void setEntityResolver(EntityResolver resolver)
	{
		_entityResolver = resolver;
	}

	public void setDTDHandler(DTDHandler handler)
	{
		_dtdHandler = handler;
	}

	public void setDocumentHandler(DocumentHandler handler)
	{
		_documentHandler = handler;
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		_errorHandler = handler;
	}
}
