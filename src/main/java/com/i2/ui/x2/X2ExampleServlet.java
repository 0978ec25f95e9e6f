package com.i2.ui.x2;

import com.i2.x2.context.ExecutionContext;
import com.i2.x2.util.WebAppComponentUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An example of the X2 engine's part, for trying the X2 front end: it serves
 * <servlet path>/<application>:<page> (for example x2/excalibur:CategoryBrowserPage, the form of
 * X2PageController's error page URL) as the engine runs a page whose last step is XSLTransform.
 *
 * The pages are the servlet's init parameters: <page>.stylesheet (the XSL view; a page without
 * it is not served) and <page>.handler1 .. <page>.handlerN (the handler classes, in order).
 * A path without "<application>:" is forwarded to the same path of the web application (x2/xslt
 * to xslt, x2/ to the welcome page), x2 itself to xslt.
 */
public class X2ExampleServlet extends HttpServlet
{
	public void init() throws ServletException
	{
		// The handler is made with new, not by the container: it gets this servlet's config, so
		// that the page request's servlet has a servlet context.
		RequestHandler handler = ExcaliburTransform.getInstance();
		synchronized (handler)
		{
			if (handler.getServletConfig() == null)
				handler.init(getServletConfig());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		String page = getPageName(request);
		if (page == null)
		{
			// not a page of the engine: the web application's own URL, where the relative links of
			// an X2 page (x2/xslt?page=HomePage) and its handlers' redirects (x2?page=LoginPage) lead
			String path = request.getPathInfo();
			if (path != null && path.replaceAll("/+", "/").matches("(?i)/(WEB|META)-INF(/.*)?"))
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			getServletContext().getRequestDispatcher(path == null ? "/xslt" : path).forward(request, response);
			return;
		}
		String stylesheet = getInitParameter(page + ".stylesheet");
		if (stylesheet == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown page");
			return;
		}

		ExecutionContext context = new ExecutionContext();
		context.set(WebAppComponentUtil.REQUEST, request);
		context.set(WebAppComponentUtil.RESPONSE, response);
		context.set(WebAppComponentUtil.SERVLET_CONTEXT, getServletContext());
		context.set("stylesheet", stylesheet);
		int count = 0;
		String handler;
		while ((handler = getInitParameter(page + ".handler" + (count + 1))) != null)
		{
			count++;
			context.set("handler" + count, handler);
		}
		context.set("handlerCount", String.valueOf(count));

		new XSLTransform().execute(context);
	}

	/**
	 * The page of the path info: the part after the last ':' (null without one).
	 */
	protected String getPageName(HttpServletRequest request)
	{
		String path = request.getPathInfo();
		if (path == null || path.indexOf(':') < 0)
			return null;
		return path.substring(path.lastIndexOf(':') + 1);
	}
}
