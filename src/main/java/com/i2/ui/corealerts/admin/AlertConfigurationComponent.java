/*
 * Handles one page request of the alert configuration wizard. It checks login, resolves the event
 * (noop when none is sent) and the wizard state id, creating state when none exists, loads the
 * saved model, lets the event handler process the event, and renders the resulting model as XML
 * into the page data. Redirect events end the request early without any XML, and exceptions other
 * than ExcaliburException leave wrapped in one.
 */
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
 * Component of the alert configuration wizard (page AlertConfigurationPage). A save that fails
 * on finish, or an event whose input cannot be used, shows the wizard again with the error
 * instead of leaving it.
 */
public class AlertConfigurationComponent extends ExcaliburComponent
{
	/**
	 * Protected factory, so a subclass can supply a different handler; a new handler is made for
	 * each request.
	 */
	protected AlertConfigurationEventHandler getEventHandler()
	{
		return new AlertConfigurationEventHandler(this);
	}

	public AlertConfigurationXMLData getXMLDataSource(XMLData data, AlertConfigurationModel model, String stateId,
													  PageRequest request)
	{
		return new AlertConfigurationXMLData(data, model, stateId, this, request);
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		try
		{
			UITimer timer = new UITimer();
			if (Output.Debug)
				Output.writeWithSessionId(request, "Start AlertConfigurationComponent invoke()", 5);

			if (!UIHelper.checkLoggedIn(request))
				return;

			String event = getEvent(request);
			if (event == null)
				event = "noop";

			String curStateId = getCurrentStateId(request);
			// A request without a state id gets a fresh HttpState, whose id then keys the saved
			// model and the rendered page.
			if (curStateId == null)
			{
				HttpState state = ExcaliburUtil.initState(request);
				curStateId = state.getId();
			}

			AlertConfigurationEventHandler eventHandler = getEventHandler();
			AlertConfigurationModel model = null;
			try
			{
				model = eventHandler.getSavedModel(curStateId, request);
			}
			catch (Exception eignore)
			{
				// A model that cannot be read counts as none; if it is still null after
				// afterHandleEvent, the wizard reports that it was never started.
				model = null;
			}

			eventHandler.beforeHandleEvent(event, curStateId, request, model);

			try
			{
				// A redirect event ends the request here: afterHandleEvent gets true and no XML is
				// written.
				if (eventHandler.handlRedirectEvents(event, curStateId, request))
				{
					eventHandler.afterHandleEvent(event, curStateId, request, model, true);
					if (Output.Access)
						Output.writeWithSessionId(request, timer.getElapsedTime("Alerts:RedirectEventHandling(XDApi)"), 10);
					return;
				}
				model = (AlertConfigurationModel) eventHandler.handleEvent(event, curStateId, request);
			}
			catch (Exception e)
			{
				// The wizard stays open with what it holds, and shows why the event failed.
				model = eventHandler.getSavedModel(curStateId, request);
				// Without a saved model there is nothing to show the error in, so the exception
				// goes on to the outer catch blocks.
				if (model == null)
					throw e;
				model.setAlert(getMessage(e));
				model.setException(e);
				model.setHasError(true);
			}
			// Runs after a success and after a caught failure alike, and its returned model
			// replaces the current one.
			model = eventHandler.afterHandleEvent(event, curStateId, request, model, false);
			if (model == null)
				throw new ExcaliburException("The alert configuration has not been started (event load).");
			// The model can move the wizard to another state id, and both the XML and the STATE
			// attribute then use it.
			if (model.getState() != null)
				curStateId = model.getState();

			XMLData data = request.getXMLData();
			getXMLDataSource(data, model, curStateId, request).toXML();
			((ServletRequest) request.getServletRequest()).setAttribute("STATE", curStateId);

			if (Output.Access)
				Output.writeWithSessionId(request, timer.getElapsedTime("AlertConfiguration:XMLGeneration"), 10);
		}
		catch (ExcaliburException e)
		{
			// Rethrown as is, so it is not wrapped a second time below.
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
		}
	}

	/**
	 * @return the message of the innermost cause that has one
	 */
	static String getMessage(Throwable e)
	{
		// Each cause with a non-empty message overwrites the result, so the innermost one wins:
		// RuntimeException("outer") caused by IOException("disk full") gives "disk full". If no
		// level has a message, e.toString() is kept.
		String message = e.toString();
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t.getMessage() != null && t.getMessage().length() > 0)
				message = t.getLocalizedMessage();
			// Stops the walk at a cause that returns itself, which would otherwise loop forever.
			if (t.getCause() == t)
				break;
		}
		return message;
	}
}
