/*
 * Serves pages as HTML through a JAXP stylesheet transform, or defers to ClientXSLFormat when the
 * transform runs on the client. The constructor creates a TransformerFactory. Only when the parser
 * setting is xalan without node-set mode does it also compile common/my_i2uitaglib.xsl and create
 * a DocumentBuilder. On the server side, execute transforms only when _xsltParser_XalanNodeSet is
 * set: doXalanNodeSetTransform first checks the shared HTML cache, and otherwise gets a fresh
 * Transformer from getCachedTransformer, applies user variables, transforms into a string and
 * caches it. Compiled Templates are cached per page key, while a new Transformer is made for every
 * call.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.HTMLCache;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * This class does the actual transform of the RW data into HTML. It uses the
 * XALAN parser for the transform.
 */
public class XalanXSLFormat extends ClientXSLFormat {

	/**
	 * The factory compiles both the shared tag-library stylesheet and each page's Templates in
	 * getCachedTransformer.
	 */
	protected TransformerFactory _transformerFactory;
	/**
	 * This field and _i2uitaglibtemplate are set only in the constructor's xalan, non-node-set
	 * branch, and stay null otherwise.
	 */
	protected DocumentBuilder _docBuilder;
	protected Templates _i2uitaglibtemplate;

	public XalanXSLFormat() throws Exception {
		_transformerFactory = TransformerFactory.newInstance();
		
		Output.write(new StringBuffer().append(" got the TransformerFactory ").append(_transformerFactory.toString()).toString());

		if ((Format._xsltParser.equals("xalan")) && (!Format._xsltParser_XalanNodeSet)) {
			String filepath = UIPropertyManager.getProperties().getString("PageController.StylesheetPath");
			// The tag-library stylesheet is found under the PageController.StylesheetPath
			// property, e.g. "<path>/common/my_i2uitaglib.xsl".
			_i2uitaglibtemplate = _transformerFactory.newTemplates(new StreamSource(new File(new StringBuffer().append(filepath).append(File.separator).append("common").append(File.separator).append(
					"my_i2uitaglib.xsl").toString())));
			Output.write(" created the _i2uitaglibtemplate template", 5);

			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			Output.write(new StringBuffer().append(" got the DocumentBuilderFactory").append(dfactory.toString()).toString());
			_docBuilder = dfactory.newDocumentBuilder();
			if (Output.Debug) {
				Output.write(" created the transformer for i2uitaglib.xsl  and _docBuilder for intermediate holding of the data ..............   ", 1);
			}
		}
	}

	/**
	 * Load the XMLData into the XSL template. The stylesheet to use if
	 * determined using the PageController. Pass any user variables to the
	 * styleseet using the setParameter(String, Object) in Transformer.
	 */
	public boolean execute(String pageName, PageController controller, PageRequest pageRequest) throws OutputFormatException {
		HttpServletRequest request = pageRequest.getServletRequest();
		HttpServletResponse response = pageRequest.getServletResponse();

		if (isClientSideTransformation(pageRequest)) {
			super.execute(pageName, controller, pageRequest); // client-side transformation 
		} else {
			XMLData xmlData = pageRequest.getXMLData();
			
            try {
                // The server-side transform is reached only when the node-set flag is on.
                if (Format._xsltParser_XalanNodeSet) {
                    doXalanNodeSetTransform(pageName, request, response, xmlData, controller);
                }
            } catch (PageControllerException e) {
				throw new OutputFormatException(e);
			}
            catch (Exception e){
            	throw new OutputFormatException(e);
            }
		}
		return true;
	}


	/**
	 * Transform the XML data with the page templates and write the result,
	 * using the HTML cache when it is enabled.
	 */
	protected void doXalanNodeSetTransform(String pageName, HttpServletRequest request, HttpServletResponse response, XMLData xmlData, PageController controller) throws Exception {
		UITimer timer = new UITimer();
		String xmlDataStr = xmlData.toString();
		
		String useragent = getUserAgent(request);
		if (Output.Debug) {
			Output.write(new StringBuffer().append(" User-Agent in xalan is ").append(useragent).toString(), 1);
		}

		String outputhtml = null;

		try {
			String htmlCacheKey = null;
			if (Format._useHtmlCache) {
				// The key mixes page name, user agent, locale, organisation name and the full XML
				// text, so a cache hit needs identical data for the same kind of client.
				htmlCacheKey = HTMLCache.getHTMLCacheKey(pageName, useragent, Format.getLocale(request, response), getOrgName(request), xmlDataStr);
				outputhtml = Format._htmlCache.getCache(pageName, htmlCacheKey);
			}
			if (outputhtml == null) { // could not find the output html in the cache .. so we prepare it from the xml
				Transformer firsttransformer = getCachedTransformer(controller, request, response, pageName);
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("Get Transformer"), 1);
				}

				HashMap userVars = getUserVarsForProcessor(request);
				Iterator iterate = null;
				Map.Entry entry = null;

				iterate = userVars.entrySet().iterator();
				while (iterate.hasNext()) {
					entry = (Map.Entry) iterate.next();
					// Parameters go on a Transformer that was just created, so values from one
					// request do not carry over to the cached Templates or to other requests.
					firsttransformer.setParameter((String) entry.getKey(), (String) entry.getValue());
				}
				Output.write(" got the transformer .........................  ");

				// The XML declaration is left out because the result is written as HTML into the
				// response.
				firsttransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("Setup Transformer"), 1);
				}

				StringWriter strwriter = new StringWriter();
				firsttransformer.transform(new StreamSource(new StringReader(xmlDataStr)), new StreamResult(strwriter));
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("XSL Parse"), 1);
				}
				outputhtml = strwriter.toString();
				if (Format._useHtmlCache) { // adding the resulting html into the cache
					if (htmlCacheKey == null) {
						throw new Exception("HTML Cache Key is NULL");
					}

					Format._htmlCache.setCache(pageName, htmlCacheKey, outputhtml);
				}
			}

			// This runs on both cached and freshly built output. The cache stores the text from
			// before this step, so the substitution is applied again on every request.
			outputhtml = processVariableArgs(outputhtml, xmlData);
			response.getWriter().println(outputhtml);

		} catch (PageControllerException e) {
			throw new OutputFormatException(e);
		} catch (Exception e) {
			throw new OutputFormatException(e);
		}
	}

	protected Transformer getCachedTransformer(PageController controller, HttpServletRequest request, HttpServletResponse response, String pageName) throws Exception {
		Templates pagetemplates = null;
		String key = null;
		key = getCacheKey(request, response, pageName);

		// Templates are thread-safe compiled stylesheets, which is why they, and not Transformers,
		// are what the cache keeps under the page key.
		if (Format._useXSLCache) {
			pagetemplates = (Templates) Format._xslCache.get(key);
			if (Output.Debug) {
				Output.write(" In getCachedTransformer --> got the template for the page from the cache .........................  ");
			}
		}
		if (pagetemplates == null) {
			// The stylesheet is looked up and compiled only on a cache miss, or on every call when
			// the XSL cache is off.
			String styleSheetFileName = controller.getPageStyleSheet(pageName, Format.getLocale(request, response), getOrgName(request));
			pagetemplates = _transformerFactory.newTemplates(new StreamSource(new File(styleSheetFileName)));
			if (Format._useXSLCache) {
				Format._xslCache.put(key, pagetemplates);
				if (Output.Debug) {
					Output.write(" In getCachedTransformer --> adding the template for the page in to the cache .........................  ");
				}
			}
		}
		// A Transformer is not thread-safe, so each call gets its own from the shared Templates.
		return pagetemplates.newTransformer();
	}
}
