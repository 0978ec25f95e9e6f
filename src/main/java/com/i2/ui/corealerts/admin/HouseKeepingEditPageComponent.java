package com.i2.ui.corealerts.admin;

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

/**
 * Component of the housekeeping timer edit page (HouseKeepingEditPage). OBJ_ID names the timer
 * agent (S_TMA_CLASS object) to edit; the event "modify" saves the form. Opened without an agent,
 * the page only lists the agents to choose from.
 */
public class HouseKeepingEditPageComponent extends ExcaliburComponent
{
	protected HouseKeepingEditPageEventHandler getEventHandler()
	{
		return new HouseKeepingEditPageEventHandler(this);
	}

	public HouseKeepingEditPageXMLData getXMLDataSource(XMLData data, HouseKeepingEditPageModel model, String stateId,
														PageRequest request)
	{
		return new HouseKeepingEditPageXMLData(data, model, stateId, this, request);
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		try
		{
			UITimer timer = new UITimer();
			if (Output.Debug)
				Output.writeWithSessionId(request, "Start HouseKeepingEditPageComponent invoke()", 5);

			if (!UIHelper.checkLoggedIn(request))
				return;

			String event = getEvent(request);
			String curStateId = getCurrentStateId(request);
			if (curStateId == null)
			{
				HttpState state = ExcaliburUtil.initState(request);
				curStateId = state.getId();
			}

			HouseKeepingEditPageEventHandler eventHandler = getEventHandler();
			HouseKeepingEditPageModel model = null;
			try
			{
				model = eventHandler.getSavedModel(curStateId, request);
			}
			catch (Exception eignore)
			{
				model = null;
			}

			// Without an event the handler loads the agent named by OBJ_ID; with no agent named
			// there is nothing to load, and the page lists the agents.
			boolean load = event == null || event.equals("noop");
			if (load && ExcaliburUtil.getParameter(request, this, "OBJ_ID") == null)
			{
				model = null;
			}
			else
			{
				eventHandler.beforeHandleEvent(event, curStateId, request, model);
				if (eventHandler.handlRedirectEvents(event, curStateId, request))
				{
					eventHandler.afterHandleEvent(event, curStateId, request, model, true);
					return;
				}
				model = (HouseKeepingEditPageModel) eventHandler.handleEvent(event, curStateId, request);
				model = eventHandler.afterHandleEvent(event, curStateId, request, model, false);
				if (model != null && model.getState() != null)
					curStateId = model.getState();
			}

			XMLData data = request.getXMLData();
			getXMLDataSource(data, model, curStateId, request).toXML();
			((ServletRequest) request.getServletRequest()).setAttribute("STATE", curStateId);

			if (Output.Access)
				Output.writeWithSessionId(request, timer.getElapsedTime("HouseKeepingEditPage:XMLGeneration"), 10);
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
		}
	}
}
