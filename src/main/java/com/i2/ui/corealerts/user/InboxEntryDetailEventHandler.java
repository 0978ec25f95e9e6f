/*
 * Builds and caches the model of the inbox entry detail page. handleEvent routes each request:
 * "load" aimed at this component rebuilds the model through doInitModel, while other requests
 * reuse the session copy. doInitModel resolves the state, the connection, the log id and the
 * return page, fetches the entry and stores the new model in the session. It uses the same key
 * that getSavedModel reads. The before and after hooks change nothing.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Event handler of the inbox entry detail page. "load" reads the entry named by LOG_ID (else the
 * session's ALERT_ACTION_LOG_ID, set by the alerts channel) and marks a new entry as read; the
 * page returns to invokerPage (else ALERT_ACTION_INVOKER_PAGE). Other events show the stored
 * model. The model lives in the session under &lt;component name&gt;_MODEL.
 */
public class InboxEntryDetailEventHandler extends ExcaliburEventHandler
{
	public InboxEntryDetailEventHandler(InboxEntryDetailComponent handler)
	{
		super(handler);
	}

	public void beforeHandleEvent(String event, String curStateId, PageRequest request, InboxEntryDetailModel model)
		throws ExcaliburException
	{
	}

	public InboxEntryDetailModel afterHandleEvent(String event, String curStateId, PageRequest request,
												  InboxEntryDetailModel model, boolean isRedirected) throws ExcaliburException
	{
		return model;
	}

	/**
	 * The page makes no redirects.
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		return false;
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			if (Output.Debug)
				Output.writeWithSessionId(request, "Start InboxEntryDetailEventHandler->handleEvent()", 5);

			// A request meant for another component gets whatever is stored, which is null if this
			// page was never loaded.
			if (!eventTargetedForThisComponent(request))
				return getSavedModel(curStateId, request);

			if (event != null && event.equals("load"))
				return doInitModel(curStateId, request);

			// A non-load event with no stored model, such as a new session, builds one as on load.
			// doInitModel either returns a model or throws.
			InboxEntryDetailModel model = getSavedModel(curStateId, request);
			if (model == null)
				model = (InboxEntryDetailModel) doInitModel(curStateId, request);
			return model;
		}
		catch (Exception e)
		{
			// Every failure reaches the caller as an ExcaliburException whose message is prefixed
			// "eXcalibur: ".
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		// Without a state a new one is made, so the model always gets a state id.
		if (curStateId == null)
		{
			HttpState state = ExcaliburUtil.initState(request);
			curStateId = state.getId();
		}
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		String page = _handler.getInvokedPage(request);

		String logId = ExcaliburUtil.getParameter(request, _handler, "LOG_ID");
		if (logId == null || logId.trim().length() == 0)
			logId = (String) request.getSessionAttribute("ALERT_ACTION_LOG_ID");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		// The literal string "null" counts as missing. The return page falls back from the request
		// parameter to the session attribute, then to the configured inbox page, which defaults to
		// AlertHomePage.
		if (invokerPage == null || invokerPage.trim().length() == 0 || invokerPage.equals("null"))
			invokerPage = (String) request.getSessionAttribute("ALERT_ACTION_INVOKER_PAGE");
		if (invokerPage == null || invokerPage.trim().length() == 0 || invokerPage.equals("null"))
			invokerPage = new InboxEntryDetailConfigData(_handler).getInboxPage();

		AXInboxItem item = null;
		// A blank log id skips the lookup and leaves item null, which the model reports as an
		// entry not found.
		if (logId != null && logId.trim().length() > 0)
		{
			item = AXFramework.createAXInboxManager(conn).getInboxItem(logId.trim());
			// Opening a new entry reads it.
			if (item != null && item.getStatus() == AXAlertItemStatusENC.NEW)
			{
				// Only NEW entries are changed and saved, so reopening a READ entry writes nothing
				// to the database.
				item.setStatus(AXAlertItemStatusENC.READ);
				((AXPersistableItem) item).saveToDB();
			}
		}

		// The model keeps the log id untrimmed, while the lookup above uses the trimmed value.
		InboxEntryDetailModel model = new InboxEntryDetailModel(conn, curStateId, page, invokerPage, logId, item);
		// This key must match the one in getSavedModel, or later events would rebuild the model
		// each time.
		request.setSessionAttribute(_handler.getComponentName() + "_MODEL", model);
		return model;
	}

	/**
	 * @return the model stored in the session, or null
	 */
	public InboxEntryDetailModel getSavedModel(String curStateId, PageRequest request) throws Exception
	{
		return (InboxEntryDetailModel) request.getSessionAttribute(_handler.getComponentName() + "_MODEL");
	}
}
