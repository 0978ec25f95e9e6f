/*
 * Picks the OutputFormat that writes a page and loads UIProperties settings into the static
 * switches of Format and Output. getInstance builds one factory lazily under the class lock. Its
 * constructor runs configure first, so the XSLT parser setting is already in place when the XSL
 * format is chosen. getOutputFormatter then maps a page's declared format to one of three format
 * objects, each built once and shared by all requests. reset drops the instance, so the next
 * getInstance reads the settings again and replaces the caches.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.HTMLCache;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Chooses the output format of a page: the one its page definition names (format="svg" or
 * "pdf"), else the XSL format, XTXSLFormat or, with Format.XSLTParser=xalan, XalanXSLFormat.
 * Creating the factory sets the shared switches of Format (and of Output) from UIProperties and
 * empties the caches.
 */
public class OutputFormatFactory
{
	public static final String FORMAT_SVG = "svg";
	public static final String FORMAT_PDF = "pdf";

	private static OutputFormatFactory _instance = null;

	private OutputFormat _xslFormat;
	private OutputFormat _svgFormat;
	private OutputFormat _pdfFormat;

	public static synchronized OutputFormatFactory getInstance()
		throws Exception
	{
		if (_instance == null)
			_instance = new OutputFormatFactory();
		return _instance;
	}

	/**
	 * Drops the factory, so the next getInstance reads the settings again.
	 */
	public static synchronized void reset()
	{
		_instance = null;
	}

	private OutputFormatFactory()
		throws Exception
	{
		configure(UIPropertyManager.getProperties());
		// Format._xsltParser was just set by configure; any value other than "xalan" (case
		// ignored) selects XTXSLFormat.
		if ("xalan".equalsIgnoreCase(Format._xsltParser))
			_xslFormat = new XalanXSLFormat();
		else
			_xslFormat = new XTXSLFormat();
		_svgFormat = new SVGFormat();
		_pdfFormat = new SVGPDFFormat();
		if (Output.Debug)
			Output.write("OutputFormatFactory: XSL format is " + _xslFormat.getClass().getName(), 1);
	}

	public OutputFormat getOutputFormatter(String pageName, PageController controller, PageRequest pageRequest)
		throws PageControllerException
	{
		// the browser, recorded in the session before ClientXSLFormat reads it there
		Format.getUserAgent(pageRequest.getServletRequest());
		// The match ignores case, and a null or other value such as "html" falls through to the
		// XSL format.
		String format = controller.getPageFormat(pageName);
		if (FORMAT_SVG.equalsIgnoreCase(format))
			return _svgFormat;
		if (FORMAT_PDF.equalsIgnoreCase(format))
			return _pdfFormat;
		return _xslFormat;
	}

	private static void configure(ResourceBundle settings)
	{
		Output.Debug = getBoolean(settings, "Output.Debug");
		Output.Access = getBoolean(settings, "Output.Access");
		Format._useXSLCache = getBoolean(settings, "Format.UseXSLCache");
		Format._useHtmlCache = getBoolean(settings, "Format.UseHTMLCache");
		// getString throws MissingResourceException for an absent key, so every key read here must
		// exist or the factory cannot be built.
		Format._xsltParser = settings.getString("Format.XSLTParser").trim();
		Format._xsltParser_XalanNodeSet = getBoolean(settings, "Format.XalanNodeSet");
		Format._EnableClientXSLTransformation = getBoolean(settings, "Format.EnableClientXSLTransformation");
		Format._enableForAllPages = getBoolean(settings, "Format.ClientXSLTransformationForAllPages");
		Format._XSLLocalizedClientDirectory = settings.getString("Format.XSLLocalizedClientDirectory").trim();
		Format._context = settings.getString("Format.Context").trim();
		// Fresh tables replace any earlier caches, so a reset followed by getInstance starts with
		// empty caches.
		Format._xslCache = new Hashtable();
		// The size must be an integer; "ten" makes parseInt throw and the factory is not built.
		Format._htmlCache = new HTMLCache(Integer.parseInt(settings.getString("Format.HTMLCacheSizePerPage").trim()));
		// The empty bundle stays if client transformation is off, the key is blank, or the named
		// bundle is missing.
		Format._clientXSLPages = new Format.EmptyBundle();
		String clientPages = settings.getString("Format.ClientXSLPages").trim();
		if (Format._EnableClientXSLTransformation && clientPages.length() > 0)
		{
			try
			{
				Format._clientXSLPages = ResourceBundle.getBundle(clientPages);
			}
			catch (MissingResourceException e)
			{
				Output.write("OutputFormatFactory: no bundle " + clientPages, 3);
			}
		}
	}

	private static boolean getBoolean(ResourceBundle settings, String key)
	{
		// Only "true" in any case, ignoring surrounding spaces, counts; "yes" or "1" give false.
		return "true".equalsIgnoreCase(settings.getString(key).trim());
	}
}
