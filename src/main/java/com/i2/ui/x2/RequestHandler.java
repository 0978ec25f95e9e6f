package com.i2.ui.x2;

import com.i2.ui.servlet.Format;
import com.i2.ui.servlet.PageServlet;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.x2.context.ExecutionContext;
import com.i2.x2.engine.Component;
import com.i2.x2.util.WebAppComponentUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Bridges the X2 engine to PageServlet. The execution context and the component travel as request
 * attributes so the page controller can read them back.
 */
public class RequestHandler extends PageServlet 
{
    /**
     * Returns one shared instance, created on the first call. The constructor runs init(), so the
     * first call can throw ServletException.
     */
    public static synchronized RequestHandler getInstance() throws javax.servlet.ServletException
    {
        if( _instance != null )
            return _instance;

        _instance = new RequestHandler();

        return _instance;
    }

    protected static RequestHandler _instance = null;

    protected RequestHandler() throws javax.servlet.ServletException
    {
        super();
        // The instance is built with new rather than by a container, so init() is called here.
        init();
    }

    @Override
    public PageController getPageController(javax.servlet.ServletContext application, 
                                            javax.servlet.ServletRequest request, 
                                            javax.servlet.ServletResponse response) 
    throws javax.servlet.ServletException, com.i2.webdriver.rwadmin.pages.PageControllerException 
    	{
    		// One X2PageController is cached in the servlet context under "x2.controller" and shared
    		// by every request in the application.
    		X2PageController pc = (X2PageController) application.getAttribute("x2.controller");
    		if (pc == null) {
    			pc = new X2PageController();
    			application.setAttribute("x2.controller", pc);
    		}
    		return pc;
    	}

    public static String PAGE_REQUEST = "PAGE_REQUEST";
    /**
     * Builds at most one PageRequest per execution context. Later calls return the stored object,
     * so the locale is fixed by the first call.
     */
    public static PageRequest getPageRequest(ExecutionContext context) {
        // First, see if there is already a page request object in the execution context. If
        // there is, return that page request.
        PageRequest pageRequest = null;

        pageRequest = (PageRequest) context.get(PAGE_REQUEST);
        if (pageRequest != null)
            return pageRequest;

        // Otherwise, create one and store it in the execution context...
        HttpServletRequest request = WebAppComponentUtil.getRequest(context);
        HttpServletResponse response = WebAppComponentUtil.getResponse(context);

        // Build the request with the locale, if one can be determined.
        java.util.Locale locale = Format.getLocale(request, response);

        // With no locale, the constructor without a locale argument is used.
        if (locale == null)
            pageRequest = new PageRequest(request, response, null);
        else
            pageRequest = new PageRequest(request, response, null, locale);

        context.set(PAGE_REQUEST, pageRequest);
        return pageRequest;
    }

    /**
     * This method simply takes the execution context and turns it into a request object
     * and then makes a call to the PageServlet.handleRequest() method.
     */
    public void handleRequest( ExecutionContext context, Component component ) 
    throws javax.servlet.ServletException, java.io.IOException 
    {
        javax.servlet.ServletContext application = WebAppComponentUtil.getServletContext(context);
        javax.servlet.http.HttpServletRequest request 
                = WebAppComponentUtil.getRequest(context);
        javax.servlet.http.HttpServletResponse response 
                = WebAppComponentUtil.getResponse(context);

        // These must be set before handleRequest below, because X2PageController.handlePage reads
        // both attributes back from the request.
        request.setAttribute(X2PageController.EXCECUTION_CONTEXT, context);
        request.setAttribute(X2PageController.COMPONENT, component);

        // getPageName returns this value, so the stylesheet name from the context becomes the page
        // name.
        request.setAttribute("stylesheet", context.get("stylesheet"));

        handleRequest(application, request, response);
    }
    
    /**
     * Returns null when the context held no stylesheet.
     */
    public String getPageName(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) 
            throws javax.servlet.ServletException 
            {
                return (String)(request.getAttribute("stylesheet"));
            }

}
