package com.i2.ui.struts;

import com.i2.rfc.xsl.XSLUtils;
import com.i2.ui.common.UIHandler;
import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageControllerException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.rightworks.rfc.formatting.RFCLocaleObj;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

/**
 The StrutsPageController.class implements extension of the PageController using Struts components.
 Currently, StrutsPageController overrides two function calls getPageStyleSheet() and handlePage().

 The getPageStyleSheet(String pageName, Locale locale, String orgName) function reads
 the localized stylesheet.
 */

public class StrutsPageController extends PageController
{
  /**
   * Request attribute key for the ActionMapping. StrutsRequestHandler.handleRequest stores it, and
   * handlePage and getPageName read it back.
   */
  public static String ACTION_FORM = "ACTION_FORM";

  public StrutsPageController()
  {

  }

  /**
   * Works in two passes. First every handler bean is found or created, so a bad class fails the
   * page before any output is written. Then each bean is invoked in configured order. Always
   * returns true, even when a handler failed.
   */
  public boolean handlePage(String requestedPageName,
    Hashtable targetBeans, PageRequest pageReq)
    throws PageControllerException
  {
    // mapping corresponds to a page description
    ActionMapping formBean = (ActionMapping)pageReq.getAttribute(ACTION_FORM);
    // A mapping that names no components (the wildcard of struts-config.xml), or a page other
    // than the mapping's own (<Page>.do?page=ErrorPage), serves the page of PageData.xml.
    if (!((PageConfig)formBean).getComponents().hasMoreElements()
      || !requestedPageName.equals(((PageConfig)formBean).getStylesheet()))
      return super.handlePage(requestedPageName, targetBeans, pageReq);
    PageInfoObject[] pageHandlers;

    try
    {
      pageHandlers = getHandlers(formBean);
    }
    catch (ClassNotFoundException cnfEx)
    {
      // A component class name that cannot be loaded fails the whole page here, before any handler
      // is created.
      throw new PageControllerException(cnfEx);
    }

    XMLData data = pageReq.getXMLData();
    //
    // build the array of UIBeanObjects, instantiating
    // new ones if necessary
    //

    for (int i = 0; i < pageHandlers.length; i++)
    {
      UIHandler bean = null;

      try
      {
        // Beans are cached in targetBeans under their full class name, so a later page that names
        // the same class reuses the same instance.
        bean = (UIHandler)targetBeans.get(pageHandlers[i].sourceClassName);
        if (bean == null)
        {
          // newInstance needs an accessible no-argument constructor. Otherwise
          // InstantiationException or IllegalAccessException is turned into a
          // PageControllerException.
          bean = (UIHandler)pageHandlers[i].sourceClass.newInstance();
          targetBeans.put(pageHandlers[i].sourceClassName, bean);
        }
      }
      catch (ClassCastException ex)
      {
        // only happens if sourceClassName is not a UIHandler
        throw new PageControllerException(
          "The bean " + pageHandlers[i].sourceClassName +
          " does not implement the UIBean interface.  It must implement the " +
          "UIBean interface to be used by the PageController");
      }
      catch (InstantiationException ex)
      {
        throw new PageControllerException("The bean " + pageHandlers[i].sourceClassName + " could not be instantiated: " + ex.getMessage());
      }
      catch (IllegalAccessException ex)
      {
        throw new PageControllerException("The bean " + pageHandlers[i].sourceClassName + " could not be instantiated: " + ex.getMessage());
      }
    }

    // loop through array of UIBeanObjects
    // and "upload / download" data.
    // If any error conditions occur, the exception is added to XMLData,
    // the client is redirected to the error page and the loop continues
    // with the next UIBeanObject.
    //
    for (int i = 0; i < pageHandlers.length; i++)
    {
      UIHandler bean = (UIHandler)targetBeans.get(pageHandlers[i].sourceClassName);
      // The tag name is the simple class name: "com.x.OrderHandler" gives "OrderHandler". With no
      // dot, lastIndexOf is -1 and substring(0) keeps the whole name.
      int lastPos = pageHandlers[i].sourceClassName.lastIndexOf(".");
      String className = pageHandlers[i].sourceClassName.substring(lastPos+1);
      boolean tagClosed = false;
      try
      {
        data.addStartTag(className);
        bean.invoke(pageReq);
      }

      catch (Exception ex)
      {
        // A failing handler does not stop the loop. The error is stored in the XML data and the
        // session, a redirect to the error page is sent, and the next handler still runs.
        ex.printStackTrace();

        // close the current tag
        data.addEndTag(className);
        tagClosed = true;
        // add the error tag to the current XML data
        // this would allow previous data to still be displayed
        // to the user
        data.addError( ex );
        // get the default error page
        String baseURL = getBaseURL(pageReq);
        String errorPageURL = baseURL + "?page=ErrorPage";
        Vector exceptions = new Vector();
        exceptions.addElement(ex);
        // Each failure stores a new one-element list, so after several failures only the last
        // exception is in the session.
        pageReq.setSessionAttribute("CURRENT_EXCEPTIONS", exceptions);

        HttpServletResponse httpResp = pageReq.getServletResponse();
        ((ServletRequest)pageReq.getServletRequest()).setAttribute("HANDLER_EXCEPTION", "HANDLER_EXCEPTION");
        try
        {
          // An IOException from the redirect is ignored, so the loop goes on as if it succeeded.
          httpResp.sendRedirect(errorPageURL);
        }
        catch (IOException ioe)
        {
        }
        catch (IllegalStateException ise)
        {
        }
      }
      finally
      {
        if (!tagClosed)
          data.addEndTag(className);
      }
    }

    return true;
  }

  /**
   * The mapping must be a PageConfig, or the cast throws ClassCastException. One PageInfoObject is
   * built per configured component name, in enumeration order. An empty component list yields an
   * empty array, and then handlePage does nothing.
   */
  protected PageInfoObject[] getHandlers(ActionMapping mapping)
    throws ClassNotFoundException
  {
      //====== First get all components ===
      Enumeration components = ((PageConfig)mapping).getComponents();
      ((PageConfig)mapping).getStylesheet();
      Vector temp = new Vector();

      while( components.hasMoreElements() ){
         String componentName = (String)components.nextElement();
         temp.addElement(componentName);
      }
    PageInfoObject[] objs = new PageInfoObject[ temp.size() ];

    for (int j = 0; j < temp.size(); j++)
    {
         objs[j] = new PageInfoObject( (String)temp.elementAt(j) );
    }

    return objs;
  }

  /**
   * Any failure in the lookup is printed and rethrown with only its localized message. The cause
   * is not kept.
   */
  public String getPageStyleSheet(String pageName, Locale locale, String orgName)
          throws PageControllerException
  {
        String localeObject = null;
        // a page of PageData.xml has its view there (LoginActionPage: LoginPage.xsl)
        if (getPageDefinition(pageName) != null)
          return super.getPageStyleSheet(pageName, locale, orgName);
        try
        {
           localeObject = XSLUtils.getLocalizedXSLFile(pageName, new RFCLocaleObj(locale, orgName), orgName);
         }
        catch(Exception ex){
          ex.printStackTrace();
          throw new PageControllerException(ex.getLocalizedMessage());
        }
        return localeObject;
  }
  private String getBaseURL(PageRequest pageReq)
  {
     HttpServletRequest httpServletRequest = pageReq.getServletRequest();
     String scheme = ((ServletRequest)httpServletRequest).getScheme();
     String baseURL = new StringBuffer().append(scheme).append("://").append(((ServletRequest)httpServletRequest).getServerName()).append(":")
                                        .append(((ServletRequest)httpServletRequest).getServerPort())
                                        .append(httpServletRequest.getContextPath())
                                        .append(httpServletRequest.getServletPath()).toString();
     return baseURL;
  }
}
