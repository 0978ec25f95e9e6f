package com.i2.ui.struts;

import com.i2.ui.servlet.PageServlet;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 The StrutsRequestHandler.class implements extension of the PageServlet.
 Currently, StrutsRequestHandler overrides getPageController() and getPageName()
 and adds a Struts variant of handleRequest().
 
 The controller returned by the getPageController is StrutsPageController.class. This
 controller is retrieved from the application servlet context. If it doesn't exists,
 this controller is initialized.
 
 The handleRequest function adds the mapping to the request attributes. This mapping
 is used in the StrutsPageController.class to find the page handlers and in
 getPageName() to find the stylesheet.
 */
public class StrutsRequestHandler extends PageServlet
{    
    
    public static String PAGE_REQUEST = "PAGE_REQUEST";
    
    /**
     * Creates the shared instance on first call and returns the same object afterwards.
     */
    public static synchronized StrutsRequestHandler getInstance ()
      throws ServletException
    {
      if( _instance != null )
      {
        return _instance;
      }
      else
      {
        _instance = new StrutsRequestHandler ();
        return _instance;
      }
    }
    
    protected static StrutsRequestHandler _instance = null;
    
    protected StrutsRequestHandler ()
    throws ServletException
    {
        // init() is called here because this object is built directly rather than by the servlet
        // container.
        init();
    }
    
    /**
     * Get Page Controller from application context. If it doesn't exist
     * create it and add it to application context.
     */
    public PageController getPageController (ServletContext application,
    ServletRequest request, ServletResponse response)
      throws ServletException, PageControllerException
    {
      // get the PageController if it already exists
      StrutsPageController pc = (StrutsPageController)application.getAttribute ( "struts.controller" );
      
      // One controller is shared by the whole application under the "struts.controller" attribute. Any
      // other object stored there makes the cast above throw ClassCastException.
      if( pc == null )
      {
          pc = new StrutsPageController();
          application.setAttribute ( "struts.controller", pc );
      }
      
      return pc;
    }
    
   public void handleRequest( ActionMapping mapping, ActionForm actionform, HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      ServletContext application = ((GenericServlet)this).getServletContext();
      ((ServletRequest)req).setAttribute(StrutsPageController.ACTION_FORM, mapping); 
           
      handleRequest(application, req, resp);

   }
   
   public String getPageName(HttpServletRequest request, HttpServletResponse response)
    throws ServletException
   {
      // A page parameter names the page, as on PageServlet (the redirects <Page>.do?page=LoginPage).
      if (request.getParameter(PARAM_PAGE) != null)
         return request.getParameter(PARAM_PAGE);
      // Only works for requests that passed through handleRequest(ActionMapping, ...). Without the
      // attribute, form is null and getStylesheet throws NullPointerException. The mapping must
      // also be a PageConfig.
      ActionMapping form = (ActionMapping)request.getAttribute( StrutsPageController.ACTION_FORM );
                                                                
      String stylesheet = ((PageConfig)form).getStylesheet();
      // a mapping without one (the wildcard) names its page by its parameter ({1}, the path's page)
      if (stylesheet == null)
         stylesheet = form.getParameter();
      
      System.out.println( ".................... 000000000000 getStylesheet() returns =" + stylesheet );

      return stylesheet;
   }    
}
