package com.i2.ui.servlet;

import com.i2.ui.utils.HTMLCache;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.jclark.rw.xsl.sax.Destination;
import com.jclark.rw.xsl.sax.OutputMethodHandlerImpl;
import com.jclark.rw.xsl.sax.OutputStreamDestination;
import com.jclark.rw.xsl.sax.XSLProcessor;
import com.jclark.rw.xsl.sax.XSLProcessorImpl;
import com.jclark.xml.sax.CommentDriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * This class does the actual transform of the RW data into HTML. It uses the
 * XT parser for the transform.
 */
public class XTXSLFormat extends ClientXSLFormat {

	/**
	 * Load the XMLData into the XSL template. The stylesheet to use if
	 * determined using the PageController. Pass any user variables to the
	 * styleseet using the setParameter(String, String) in XSLProcessorImpl.
	 */
	public boolean execute(String pageName, PageController controller, PageRequest pageRequest) throws OutputFormatException {
		HttpServletRequest request = pageRequest.getServletRequest();
		HttpServletResponse response = pageRequest.getServletResponse();

		// The client-side result is ignored; this method always returns true or throws.
		if (isClientSideTransformation(pageRequest)) {
			super.execute(pageName, controller, pageRequest); // client-side transformation 
		} else {
            XMLData xmlData = pageRequest.getXMLData();
            try {
            	doTransform(pageName, request, response, xmlData, controller);
			} 
            catch (PageControllerException e) {
				throw new OutputFormatException(e);
			}
            catch (Exception e) {
				throw new OutputFormatException(e);
			}
		}
		return true;
	}

	/**
	 * Transform the XML data with the page stylesheet and write the result,
	 * using the HTML cache when it is enabled.
	 */
	protected void doTransform(String pageName, HttpServletRequest request, HttpServletResponse response, XMLData xmlData, PageController controller) throws Exception {
		UITimer timer = new UITimer();
		String xmlDataStr = xmlData.toString();
		
		String useragent = getUserAgent(request);
		String styleSheetFileName = null;
		if (Output.Debug) {
			Output.write(new StringBuffer().append(" User-Agent is ").append(useragent).toString(), 1);
		}
		
		String outputhtml = null;
		try {
			String htmlCacheKey = null;
			if (Format._useHtmlCache) {
				// The key covers page name, user agent, locale, org name and the whole XML text,
				// so cached HTML is reused only for identical data.
				htmlCacheKey = HTMLCache.getHTMLCacheKey(pageName, useragent, Format.getLocale(request, response), getOrgName(request), xmlDataStr);
				outputhtml = Format._htmlCache.getCache(pageName, htmlCacheKey);
			}

			if (outputhtml == null) { // could not find the output html in the cache .. so we prepare it from the xml
				try {
					// Get the stylesheet
					styleSheetFileName = controller.getPageStyleSheet(pageName, Format.getLocale(request, response), getOrgName(request));
				} catch (PageControllerException e) {
					throw new OutputFormatException(e);
				}
				XSLProcessor xsl = getCachedXSLProcesser(request, response, styleSheetFileName, pageName);
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("Get XSLProcessor"), 1);
				}

				// create destination
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				Destination dest = new OutputStreamDestination(bout, null);
				OutputMethodHandlerImpl outputMethodHandler = new OutputMethodHandlerImpl(xsl);

				// Set da XSL Processor's Outmethod handler
				xsl.setOutputMethodHandler(outputMethodHandler);

				// set the destination
				outputMethodHandler.setDestination(dest);

				// get the user variables into the processor
				HashMap userVars = getUserVarsForProcessor(request);
				Iterator iterate = null;
				Map.Entry entry = null;

				iterate = userVars.entrySet().iterator();
				while (iterate.hasNext()) {
					entry = (Map.Entry) iterate.next();
					xsl.setParameter((String) entry.getKey(), (String) entry.getValue());
				}
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("Setup Parser"), 1);
				}

				((Parser)xsl).parse(new InputSource(new StringReader(xmlDataStr)));
				if (Output.Debug) {
					Output.write(timer.getElapsedTime("XSL Parse"), 1);
				}
				String bstr = bout.toString();
				outputhtml = bstr;
				if (Format._useHtmlCache) { // adding the resulting html into the cache
					// The key is built only if caching was on at lookup time. This check catches
					// the flag being switched on in between.
					if (htmlCacheKey == null) {
						throw new Exception("HTML Cache Key is NULL");
					}
					Format._htmlCache.setCache(pageName, htmlCacheKey, outputhtml);
				}
			}

			// Substitution runs after caching, so the cache holds the output before the
			// per-request variable arguments are applied.
			outputhtml = processVariableArgs(outputhtml, xmlData);

			// println adds a line separator after the page.
			response.getWriter().println(outputhtml);

		} catch (PageControllerException e) {
			throw new OutputFormatException(e);
		} catch (Exception e) {
			throw new OutputFormatException(e);
		}
	}

	protected XSLProcessor getCachedXSLProcesser(HttpServletRequest request, HttpServletResponse response, String styleSheetFileName, String pageName) throws OutputFormatException,
			IOException, SAXException {

		XSLProcessor retVal = null;
		String key = null;
		// The key comes from the request and the page name only. styleSheetFileName is used only
		// when loading on a miss.
		key = getCacheKey(request, response, pageName);

		if (Format._useXSLCache) {
			retVal = (com.jclark.rw.xsl.sax.XSLProcessor) Format._xslCache.get(key);
			if (Output.Debug) {
				Output.write(" In getCachedXSLProcesser--> got the xslprocessor for the page from the cache .........................  ");
			}
		}

		// Two requests that miss at the same time each load the stylesheet, and the later put
		// replaces the earlier entry.
		if (retVal == null) {
			CommentDriver commentDriver = new CommentDriver();

			// create XSL Processor and set its parser to the commentDriver
			retVal = new XSLProcessorImpl();
			retVal.setParser(commentDriver);
			retVal.loadStylesheet(fileInputSource(new File(styleSheetFileName)));

			if (Format._useXSLCache) {
				Format._xslCache.put(key, retVal);
				if (Output.Debug) {
					Output.write(" In getCachedXSLProcesser--> adding the xslprocessor for the page in to the cache .........................  ");
				}
			}
		}

		// work on a copy so the cached processor is not shared
		retVal = (XSLProcessor) retVal.clone();
		// Each returned clone gets a new CommentDriver, so no parser instance is reused between
		// calls. This holds even when caching is off.
		CommentDriver commentDriver = new CommentDriver();
		retVal.setParser(commentDriver);
		return retVal;

	}
}
