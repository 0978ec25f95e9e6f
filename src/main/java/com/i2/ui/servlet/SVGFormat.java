package com.i2.ui.servlet;

import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Output format that writes the transformed page XML as SVG content
 */
public class SVGFormat extends XTXSLFormat
{
	/**
	 * Constructor
	 */
	public SVGFormat()
	 	throws Exception
    {
    }

	/**
	 * Transforms the page XML and writes the result as SVG.
	 */
	public boolean execute(String pageName,
						   PageController pageController,
						   PageRequest pageRequest)
								throws OutputFormatException
	{
		try
		{
			if(Output.Debug)
				Output.write(" In SVGFormat Receiver : ",1);
			
			javax.servlet.http.HttpServletRequest request = pageRequest.getServletRequest();
			javax.servlet.http.HttpServletResponse response = pageRequest.getServletResponse();
			XMLData xmlData = pageRequest.getXMLData();

			// Set the output type
			response.setContentType("image/svg+xml; charset=UTF-8");

			// Page transform
			doTransform( pageName, request, response, xmlData, pageController);
			
			if(Output.Debug)
				Output.write(" after doTransform In SVGFormat Receiver : ",1);
			
			return true;
		}
        catch( PageControllerException e ) {
			throw new OutputFormatException(e);
		}
		catch(Exception e)
		{
			throw new OutputFormatException(e);
		}
	}
}
