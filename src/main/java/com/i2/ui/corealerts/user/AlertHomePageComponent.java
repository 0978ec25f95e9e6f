/*
 * Serves an alert home page request. It checks the login, resolves the event (defaulting to
 * "noop") and the state id, and restores the session model. It then runs the event handler through
 * beforeHandleEvent, followed by either the redirect path or handleEvent, and then
 * afterHandleEvent, before rendering the resulting model to XML. The three factory methods build a
 * new collaborator on each call and are where a subclass can supply its own. Every exception
 * raised during the request is rethrown as an ExcaliburException.
 */
package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import javax.servlet.ServletRequest;

public class AlertHomePageComponent extends ExcaliburComponent 
{

public AlertHomePageXMLData getXMLDataSource(XMLData data, AlertHomePageConfigData configData, AlertHomePageModel model, String stateId, PageRequest request) throws Exception
{
	return new AlertHomePageXMLData(data, configData, model, stateId, this, request);
}

public AlertHomePageConfigData getConfigDataSource() throws Exception
{
	return new AlertHomePageConfigData(this);
}

protected AlertHomePageEventHandler getEventHandler()
{
	return new AlertHomePageEventHandler(this);
}

/**
    * Main method for the Excalibur handler to handle a request
    * @param request A reference to the page request
    * @throws ExcaliburException Error in handling the request or generating the XML page
    */

public void invoke(PageRequest request)
        throws ExcaliburException
   {
    try
    {
    	// The timer feeds only the access-log timings written when Output.Access is set.
    	UITimer timer = new UITimer();
    	long starttime = 0;
    	if(Output.Debug) 
        {
            Output.writeWithSessionId(request, "Start AlertHomePageHandler invoke()", 5);
            starttime = System.currentTimeMillis();
        }
    	// A request that is not logged in returns at once, with no event handling and no XML.
    	if (!UIHelper.checkLoggedIn(request))
    		return;
        String event = getEvent(request);

        if(event == null)
             event = "noop";
 
        String curStateId = getCurrentStateId(request);

        // Without a current state id, a new state is created and its id is used for this request.
        if(curStateId == null)
        {
            HttpState state = ExcaliburUtil.initState(request);
            curStateId = state.getId();
		}
        AlertHomePageModel model = null;
        AlertHomePageEventHandler eventHandler = getEventHandler();
        AlertHomePageConfigData configData = getConfigDataSource();
	// Any failure reading the saved model is treated as having no model. The event handler then
	// receives null.
	try
	{
            model = eventHandler.getSavedModel(curStateId, request);
	}
        catch(Exception eignore)
	{
            model = null;
	}
        eventHandler.beforeHandleEvent(event, curStateId, request, model);

	// On a redirect event, afterHandleEvent still runs, but no XML is generated and the STATE
	// attribute is not set.
	if(eventHandler.handlRedirectEvents(event, curStateId, request))
	{
            model = eventHandler.afterHandleEvent(event, curStateId, request, model, true);
    	    if (Output.Access)
    	    	Output.writeWithSessionId(request, timer.getElapsedTime("Alerts:RedirectEventHandling(XDApi)"), 10);	
            return;
	}
        model = (AlertHomePageModel)eventHandler.handleEvent(event, curStateId, request);
        model = eventHandler.afterHandleEvent(event, curStateId, request, model, true);
        // A null model after event handling ends the request without rendering.
        if (model == null)
            return;
        // From here on, the state id comes from the model, so the XML and the STATE request
        // attribute use the model's state, which may differ from the one resolved earlier.
        curStateId = model.getState();

        XMLData data = request.getXMLData();
        AlertHomePageXMLData xmlDataSource = getXMLDataSource(data, configData, model, curStateId, request);
        xmlDataSource.toXML();
	if (Output.Access)
		Output.writeWithSessionId(request, timer.getElapsedTime("AlertHomePage:XMLGeneration"), 10);
        ((ServletRequest)request.getServletRequest()).setAttribute("STATE", curStateId);

        if(Output.Debug) 
        {
            long diff = System.currentTimeMillis() - starttime;
            Output.writeWithSessionId(request, "End AlertHomePageHandler invoke(): Total Time: " + diff + " milliseconds", 5);
        }

        return;

    } catch(Exception e)
      {
        if(Output.Debug) 
        {
            Output.write("com.i2.ui.excalibur.AlertHomePageHandler.invoke()", e.getLocalizedMessage(), 3);
        }
    	// The stack trace is printed whether or not debugging is on, and the exception is then
    	// wrapped with its localized message.
    	e.printStackTrace();
        throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
      }
    

}

}
