/*
 * Stand-in for org.apache.fop.apps.Driver, the XSL-FO to PDF API of FOP 0.20, which cannot share
 * a class path with Batik 1.17. It hands the work on to FOP 2.9
 * (org.apache.xmlgraphics:fop-core:2.9). Only what this program uses is here.
 */
package org.apache.fop.apps;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * Renders an XSL-FO document (setInputSource) as PDF into a stream (setOutputStream).
 */
public class Driver
{
	public static final int RENDER_PDF = 1;

	private OutputStream _out;
	private InputSource _source;
	private int _renderer = RENDER_PDF;

	public Driver()
	{
	}

	public void setOutputStream(OutputStream out)
	{
		_out = out;
	}

	public void setInputSource(InputSource source)
	{
		_source = source;
	}

	/**
	 * Only RENDER_PDF is supported.
	 */
	public void setRenderer(int renderer)
	{
		if (renderer != RENDER_PDF)
			throw new IllegalArgumentException("Only the PDF renderer is supported: " + renderer);
		_renderer = renderer;
	}

	/**
	 * Renders the document. Relative references in it (such as images) are taken from the
	 * working directory.
	 */
	public void run()
		throws IOException, FOPException
	{
		FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
		Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, _out);
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new SAXSource(_source), new SAXResult(fop.getDefaultHandler()));
		}
		catch (TransformerException e)
		{
			throw new FOPException(e);
		}
	}
}
