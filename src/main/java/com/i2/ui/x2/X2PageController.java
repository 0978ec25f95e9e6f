package com.i2.ui.x2;

import com.i2.rfc.xsl.XSLUtils;
import com.i2.ui.common.UIHandler;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.i2.x2.context.ExecutionContext;
import com.i2.x2.engine.Component;
import com.i2.x2.expression.EvaluationException;
import com.rightworks.rfc.formatting.RFCLocaleObj;

import java.util.Vector;

/**
 * Runs the UI handlers listed in the execution context for a page. On a handler failure it
 * redirects to the error page, but it always lets the page render.
 */
public class X2PageController extends PageController 
{
    /**
     * RequestHandler stores the context under this same constant, so both sides must use it as it
     * stands.
     */
    public static String EXCECUTION_CONTEXT = "EXCECUTION_CONTEXT";
    public static String COMPONENT = "COMPONENT";
    
    public boolean handlePage( java.lang.String currentPage, 
                               java.util.Hashtable targetBeans, 
                               PageRequest request) 
    throws PageControllerException
    {
        ExecutionContext context 
                = (ExecutionContext) request.getAttribute(EXCECUTION_CONTEXT);
        Component component = (Component) request.getAttribute(COMPONENT);
        PageInfoObject[] pageHandlers;
        try {
            pageHandlers = getHandlers( context, component );
        } catch (EvaluationException e) {
            throw new PageControllerException(e);
        } catch (ClassNotFoundException e) {
            throw new PageControllerException(e);
        }

        // It's OK to just instantiate the necessary handlers and add them into the
        // handler list - the task of invoking them will occur after all the
        // handlers are loaded and added into the list...
        XMLData data = request.getXMLData();
        // the errors that a failed page left for this one (the error page)
        addPendingErrors(request, data);

        // First pass: every handler is created and cached in targetBeans before any handler is
        // invoked. Beans are keyed by class name, so a class listed twice shares one instance, and
        // beans already in the table are reused.
        for( int i = 0; i < pageHandlers.length; ++i )
        {
            // Get the bean from the hashtable.  If it was not added yet, then add it
            // to the hashtable.
            UIHandler bean = null;
            try {
                // This cast raises ClassCastException when the class does not implement UIHandler.
                bean = (UIHandler)targetBeans.get( pageHandlers[i].sourceClassName );
                if( bean == null )
                {
                    // Try to instantiate it and add it to the bean hashtable.
                    bean = (UIHandler) pageHandlers[i].sourceClass.newInstance();
                    targetBeans.put( pageHandlers[i].sourceClassName, bean );
                }

            } catch (ClassCastException e) {
                e.printStackTrace();
                throw new PageControllerException( "The bean " 
                        + pageHandlers[i].sourceClassName 
                        + " does not implement the UIHandler interface.  It must" 
                        + " implement the UIHandler interface to be used by the" 
                        + " PageController" );
            } catch (java.lang.InstantiationException e) {
                throw new PageControllerException( "The bean " 
                        + pageHandlers[i].sourceClassName 
                        + " could not be instantiated: " + e.getMessage() );
            } catch (java.lang.IllegalAccessException e) {
                throw new PageControllerException( "The bean " 
                        + pageHandlers[i].sourceClassName 
                        + " could not be instantiated: " + e.getMessage() );
            }
        }

        // Now we will simply iterate through the handlers and invoke them...
        for( int i = 0; i < pageHandlers.length; ++i )
        {
            UIHandler bean = (UIHandler)targetBeans.get( pageHandlers[i].sourceClassName );

            // Extract the class name from the fully qualified package name.
            int lastPos = pageHandlers[i].sourceClassName.lastIndexOf(".");
            // For example, "com.a.FooHandler" becomes "FooHandler". With no dot, lastIndexOf gives
            // -1 and the whole name is kept.
            String className = pageHandlers[i].sourceClassName.substring(lastPos + 1);

            try {
                // The output of each handler is wrapped in an element named after its simple class
                // name.
                data.addStartTag( className );
                bean.invoke(request);
            } catch (Exception e) 
            {
                e.printStackTrace();
                data.addError( e );

                // On failure, the exception is added to the XML data and saved in the session
                // under CURRENT_EXCEPTIONS for the error page. The request is flagged with
                // HANDLER_EXCEPTION and a redirect is sent. The loop then goes on with the
                // remaining handlers.
                String baseUrl = this.getBaseURL(request);
                // If the handler threw some exception, we catch it here and
                // redirect to the error page for info to be displayed...
                String url = baseUrl + "/excalibur:ErrorPage?page=ErrorPage";
                
                // Save the exception for use by the error page.
                Vector exceptions = new Vector();
                exceptions.addElement( e );

                request.setSessionAttribute( "CURRENT_EXCEPTIONS", exceptions );
                
                javax.servlet.http.HttpServletResponse response 
                    = request.getServletResponse();

                // Set the flag to indicate that there was an error executing a 
                // handler.
                javax.servlet.http.HttpServletRequest httpReq = 
                    (javax.servlet.http.HttpServletRequest)request.getServletRequest();
                httpReq.setAttribute( "HANDLER_EXCEPTION", "HANDLER_EXCEPTION" );
                
                try {
                    if( !response.isCommitted() )
                        response.sendRedirect( url );
                } catch( java.io.IOException ioe ) { }
            } finally {
                data.addEndTag( className );
            }
        }

        // Returns true even after a handler has failed.
        return true; // always render the page
    }


    /**
     * Reads "handlerCount" and then the entries "handler1" to "handlerN", counting from 1. A count
     * of 2 reads handler1 and handler2, and a count of 0 gives an empty array. A missing or
     * non-numeric count throws NumberFormatException, and a missing entry throws
     * EvaluationException.
     */
    protected PageInfoObject[] getHandlers(ExecutionContext context, Component component ) 
    throws EvaluationException, ClassNotFoundException 
    {
        int count = new Integer( (String)context.get( "handlerCount" ) ).intValue();
        String stylesheet = (String)context.get("stylesheet");
        
        PageInfoObject[] pageObjects = new PageInfoObject[count];
        String buffer;
        
        for(int i = 0; i < count; i++) 
        {                
            buffer = (String)context.get( "handler" + (i + 1) );
            if( buffer == null )
                throw new EvaluationException( "Can not find entry for handler" 
                        + (i + 1) );
            pageObjects[i] = new PageInfoObject(buffer);
        }
        
        return pageObjects;
    }

	/**
	 * Any failure is rethrown as a PageControllerException that carries only the localized
	 * message.
	 */
	public String getPageStyleSheet( 
        java.lang.String pageName, 
        java.util.Locale locale,
        java.lang.String userId
        ) throws PageControllerException {
		
		try {
			return XSLUtils.getLocalizedXSLFile(pageName, new RFCLocaleObj( locale, userId ), userId );
		} catch (Exception e) {
			e.printStackTrace();
			throw new PageControllerException(e.getLocalizedMessage());
		}
	}
	
	private String getBaseURL(PageRequest request)
	{
		String baseURL;
		javax.servlet.http.HttpServletRequest httpReq 
				= request.getServletRequest();

		String scheme = httpReq.getScheme();
		
		baseURL 
			= scheme + "://" + httpReq.getServerName() 
			+ ":" + httpReq.getServerPort()
			+ httpReq.getContextPath() + httpReq.getServletPath();
				
		return baseURL;
	}	
}
