/*
 * Serves a page as raw XML that the browser transforms itself, instead of transforming it on the
 * server. execute first asks doGetClientSideXSL for the client copy of the page's localized
 * stylesheet. It then writes an XML declaration, a stylesheet processing instruction that points
 * at that file, and the page's XML data. isClientSideTransformation decides for each request
 * whether this path applies, based on the session's User-Agent and the Format settings.
 */
package com.i2.ui.servlet;

import com.i2.ui.utils.ClientXSLHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.MissingResourceException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientXSLFormat extends Format
{
	/**
	 * Returns true whenever output is written. Both catch branches wrap the cause in
	 * OutputFormatException, including the ServletException that doGetClientSideXSL raises.
	 */
	public boolean execute(String pageName, PageController controller,
			PageRequest pageRequest) throws OutputFormatException
	{
		try
        {
			HttpServletRequest request = pageRequest.getServletRequest();
			HttpServletResponse response = pageRequest.getServletResponse();
			XMLData xmlData = pageRequest.getXMLData();
			String xmlDataStr = xmlData.toString();
			// Used twice: written as the first line, and its length is used to strip the same
			// declaration from the data string.
			String xmlStartStr = "<?xml version=\"1.0\"?>";

			if(Output.Debug)
				Output.write("Client Side XSL Transformation is enabled", 1);

			// Resolved before getWriter, so a failed lookup throws before anything is written to
			// the response.
			String clientSideXSL = doGetClientSideXSL(pageName, request, response, pageRequest, controller);

			if(Output.Debug)
				Output.write(" Sending pure xml to browser with the stylesheet reference", 1);
			response.setContentType("text/xml; charset=UTF-8");
			PrintWriter out = response.getWriter();
			out.println(xmlStartStr);
			out.println("<?xml-stylesheet type=\"text/xsl\" href=\"" + clientSideXSL + "\"?>");
			// Drops the first 21 characters, the length of xmlStartStr. The data string is
			// expected to begin with that same declaration, which has already been written above
			// the stylesheet instruction.
			out.println(xmlDataStr.substring(xmlStartStr.length(), xmlDataStr.length()));
			return true;
        }
        catch (PageControllerException e)
        {
            throw new OutputFormatException(e);
        }
        catch (Exception e)
        {
            throw new OutputFormatException(e);
        }
    }


	/**
	 * Compute localized XSL file, and copy to client side XSL directory
	 *   - For client site XSL transformation enabled pages
	 * @param pageName
	 * @param request
	 * @param response
	 * @param pageRequest
	 * @param controller
	 * @return String
	 * @throws Exception
	 */
	protected String doGetClientSideXSL(
			String pageName,
			HttpServletRequest request,
			HttpServletResponse response,
			PageRequest pageRequest,
			PageController controller) throws Exception
	{
		if(Output.Debug)
			Output.write("Start PageServlet=>doGetClientSideXSL", 1);

		// Started before the stylesheet lookup, so the logged time covers both the lookup and the
		// helper construction.
		UITimer timer  = new UITimer();

		//get the stylesheet filename for this page
		String styleSheetFileName = null;
		try
		{
			// The stylesheet name depends on the page, the request locale and the organization
			// name.
			styleSheetFileName = controller.getPageStyleSheet(pageName, getLocale(request, response), getOrgName(request));
		}
		catch (PageControllerException e)
		{
			throw new ServletException(e);
		}

		//get the xmldata object
		pageRequest.getXMLData();

        if(Output.Debug)
		    Output.write("Localized StyleSheet Name is :: " + styleSheetFileName, 1);

		String xslLocalizedDirectory = UIPropertyManager.getProperties().getString("PageController.LocalizedStylesheetPath");

        if(Output.Debug)
		    Output.write("XSL Localized Directory is :: " + xslLocalizedDirectory , 1);

        if(Output.Debug)
		    Output.write("XSL Localized Client Directory is :: " + _XSLLocalizedClientDirectory , 1);

		String contextPath = ((GenericServlet)pageRequest.getHttpServlet()).getServletContext().getRealPath("/");

        if(Output.Debug)
		    Output.write("ContextPath is  :: " + _context , 1);

        if(Output.Debug)
		    Output.write("context is  :: " + contextPath , 1);
		//get vars and add all needed parameters
		HashMap attrs = getUserVarsForProcessor(request);
		// Added to the request's user variables, which are passed together with the directory
		// paths to ClientXSLHelper. The helper's getClientFileName is what the stylesheet
		// instruction in execute references.
		attrs.put("ClientSideXSLT", "true");

		//run helper
		ClientXSLHelper clientXSLHelper = new ClientXSLHelper(styleSheetFileName, xslLocalizedDirectory, Format._XSLLocalizedClientDirectory, contextPath, _context, attrs);

        if(Output.Debug)
		    Output.write(timer.getElapsedTime("XSL Localized Client Generation"), 1);

        if(Output.Debug)
		    Output.write("End PageServlet=>doGetClientSideXSL", 1);

		//return filename
		return clientXSLHelper.getClientFileName();
	}


	/**
	 * Decide client side XSL transformation is enabled or not
	 * @param pageRequest
	 * @return boolean
	 */
	protected boolean isClientSideTransformation(PageRequest pageRequest)
	{
		// Stays false when the session has no User-Agent, when the global switch is off, or when
		// the browser string lacks "MSIE 6.0".
		boolean isEnabled = false;
		String userAgent = (String) pageRequest.getSessionAttribute("User-Agent");
		if (null == userAgent)
		{
			return isEnabled;
		}

		//determine if client-side transformation should be used or not
		if (Format._EnableClientXSLTransformation && userAgent.indexOf("MSIE 6.0") != -1)
		{
			// In per-page mode, the page name read from the request attributes is looked up in the
			// _clientXSLPages settings.
			if (!Format._enableForAllPages)
			{
				// the page served, also on .do and x2, whose requests carry no page parameter
				String pageName = (String) pageRequest.getAttribute(PageServlet.PARAM_PAGE);
				try
				{
					// Only a value equal to TRUE, ignoring case, enables the page: "true" gives
					// true and "yes" gives false. A missing key throws MissingResourceException,
					// which is handled below.
					isEnabled = "TRUE".equalsIgnoreCase(Format._clientXSLPages.getString(pageName));
				}
				catch (MissingResourceException e)
				{
					isEnabled = false;
				}
			}
			else
			{
				isEnabled = true;
			}
		}

		return isEnabled;
	}

}
