/*
 * Runs the quick search for a page when its config enables it and the user is logged in. It
 * resolves the event and state id and passes them to an EZSearchEventHandler. Then it either stops
 * after a redirect or renders the resulting model as XML. Config data and handler are created new
 * on every invoke and not kept on the component.
 */
package com.i2.ui.excalibur;

import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class EZSearchComponent extends ExcaliburComponent 
{
	public EZSearchXMLData getXMLDataSource(XMLData XMLData, EZSearchConfigData configData, EZSearchModel model, String currStateId, PageRequest request) throws Exception{
		return new EZSearchXMLData(XMLData, configData, model, currStateId, this, request);
	}

	public EZSearchConfigData getConfigDataSource() throws Exception {			
		return new EZSearchConfigData(this);
	}

	protected EZSearchEventHandler getEventHandler(){
		return new EZSearchEventHandler(this);
	}

	public void invoke(PageRequest request) throws ExcaliburException {   
		try {
			// The cast is needed because invoke relies on isShowEZSearch, which the EZSearch
			// config type provides.
			EZSearchConfigData config = (EZSearchConfigData)this.getConfigDataSource();

			if(config.isShowEZSearch())
			{
				if(Output.Debug){Output.writeWithSessionId(request,"Strat:EZSearchHandler->invoke()", 1);}

				//timer instantiated to accesslog the event handling
				UITimer timer = new UITimer();

				// A request from someone not logged in ends quietly with no XML and no exception.
				if(!UIHelper.checkLoggedIn(request))
					return;			

				String eventName = getEvent(request);
				// A page opened without an event (xslt?page=CategoryBrowserPage) asks for no search.
				if (eventName == null)
					eventName = "";

				// When the component has no current state, a new state is created immediately.
				String currStateId = getCurrentStateId(request);
				//Create new state.
				if(currStateId == null)
				{
					HttpState httpState = ExcaliburUtil.newState(request);
					currStateId = httpState.getId();
				}
				EZSearchModel model = null;
				EZSearchEventHandler handler = (EZSearchEventHandler)getEventHandler(); 
				handler.beforeHandleEvent(eventName, currStateId, request, model);			
				// A doezsearch event is handled here by redirecting to the results page, so
				// nothing is rendered on this path.
				if(handler.handlRedirectEvents(eventName, currStateId, request)) {
					model = (EZSearchModel) handler.afterHandleEvent(eventName, currStateId, request, model, true);
					if(Output.Access)
						Output.writeWithSessionId(request,timer.getElapsedTime("EZSearch:Search(XDApi)"), 10);
					return;
				}
				model = (EZSearchModel) handler.handleEvent(eventName, currStateId, request);
				model = (EZSearchModel) handler.afterHandleEvent(eventName, currStateId, request, model, true);
				if(Output.Access)
					Output.writeWithSessionId(request,timer.getElapsedTime("EZSearch:handleEvent"), 10);
				// The model is null when no class is current, the class type is FOLDER, the event
				// is doezsearch, or model setup hit an XDException; in each case no XML is
				// written.
				if(model != null)
				{
					XMLData XMLData = request.getXMLData();
					EZSearchXMLData ezsearchXMLData = getXMLDataSource(XMLData, config, model, currStateId, request);	
					ezsearchXMLData.toXML();
					if(Output.Access)
						Output.writeWithSessionId(request,timer.getElapsedTime("EZSearch:toXML()"), 10);
				}
			}
		} catch (Exception e) {
			// Every failure is printed and rethrown wrapped in an ExcaliburException whose message
			// is prefixed with eXcalibur.
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: "+e.getMessage());
		}
	}

}
