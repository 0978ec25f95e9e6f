package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

/**
 * Handles print component events. The model is stored under the component's name and is reused
 * across requests.
 */
public class PrintEventHandler extends ExcaliburEventHandler
{
  public PrintEventHandler(ExcaliburComponent handler)
  {
    super(handler);
  }

  public static final String TRUE = "true";
  
  /**
  * Hanlde Event.
  * <ul>
  * <li>Loads a new model or reuses the stored one;
  * <li>Wraps any exceptions in ExcaliburExceptions after logging them.
  * </ul>
  * @param     event the String representing the event being processed by this handler
  * @param     curStateId the String representing the current state of the component
  * @param     request the PageRequest object containing request information
  * @return     ExcaliburComponentModel the model
  */
 public ExcaliburComponentModel handleEvent(String event, String curStateId,
      PageRequest request)
      throws ExcaliburException
  {
    try
    {
      // For events aimed at another component, the stored model is returned as it is, whether or
      // not one exists.
      if (!eventTargetedForThisComponent(request))
      {
        return ExcaliburUtil.getModel(_handler.getComponentName(), request);
      }

      // A null event counts as "noop" and reuses the stored model. Only "load" always builds a
      // fresh one.
      if (event == null)
      {
        event = "noop";
      }

      PrintModel model=null;
      if (event.equals("load"))
      {
        model = (PrintModel)doInitModel(curStateId, request);      
      }
      else
      {      
        model = (PrintModel)ExcaliburUtil.getModel(_handler.getComponentName(), request);
        // When no model is stored yet, one is created as if on load.
        if (model == null)
        {
          model = (PrintModel)doInitModel(curStateId, request);      
        }
      }      

      return model;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Every failure is printed and then rethrown wrapped, with its message prefixed.
      throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
    }
  }

  /**
   * returns true if the implementation handled the redirect
   * @param event String
   * @param curStateId String
   * @param request PageRequest
   * @return boolean
   * @throws Exception
   */
  public boolean handlRedirectEvents(String event,String curStateId, PageRequest request) throws Exception
  {
    if (!eventTargetedForThisComponent(request))
    {
      return false;
    }

    return false;
  }
  /**
   * Creates a new Model and stores it for this component
   * @param curStateId String
   * @param request PageRequest
   * @return ExcaliburComponentModel
   * @throws Exception
   */
  public ExcaliburComponentModel doInitModel(String curStateId,PageRequest request)
      throws Exception
  {
    XDConnection conn = UIHelper.getSavedXDConnection(request);
    // The selected items come from the session and are passed on even if the attribute is absent.
    Vector selecteditems = (Vector)request.getSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS");
    PrintModel model = new PrintModel(selecteditems,conn,curStateId,request.getParameter("page"));

    String showSysProps = ExcaliburUtil.getParameter(request, _handler, "showSysProps");
    // The setting changes only when the parameter is present. Any value other than "true", in any
    // case, turns system properties off.
    if (showSysProps != null)
    {
      model.showSystemProperties(TRUE.equalsIgnoreCase(showSysProps));
    }

    ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
    return model;
  }
}
