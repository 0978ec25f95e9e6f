/*
 * Routes each event of the alert home page to code that edits the model kept in the session under
 * the component name plus "_MODEL". "load" always builds a new model, and every other event reads
 * the stored one, building it first if it is missing. The inbox, definition and subscription
 * helpers each handle their own group of events. handlRedirectEvents handles "forward" by
 * redirecting when inbox rows are selected. When it returns false for "forward", the forward
 * branch of handleEvent sets a no-selection alert instead.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Event handler of the alert home page. The model lives in the session under
 * &lt;component name&gt;_MODEL. Events:
 * <ul>
 * <li>load (a new model), changeview (VIEW=inbox|definition|subscription, read again), refresh</li>
 * <li>inbox: markasread, markasnew, save, archive, delete (the rows selected_row="o_&lt;row&gt;_&lt;logId&gt;"),
 * ascsort, dscsort, nosort (SELECTED_SORT_COLUMN=status|priority|date), applyalerttype
 * (SELECTED_ALERT_TYPE), forward (a redirect to InboxForwardPage with the selected rows)</li>
 * <li>inbox or definitions, by the view shown: next, previous, jumptopage (DESTINATION_PAGE_NUMBER), count</li>
 * <li>definitions: trydefdelete (keeps definitions that have inbox entries), defdelete (the rows
 * selected_row="&lt;row&gt;_&lt;name&gt;")</li>
 * <li>subscriptions: subscribe and unsubscribe (SELECTED_SUB="a|b"), availsubnext, availsubprevious,
 * currsubnext, currsubprevious</li>
 * </ul>
 */
public class AlertHomePageEventHandler extends ExcaliburEventHandler
{
	/**
	 * Page name given to UIHelper.createPageURL when selected inbox rows are forwarded.
	 */
	public static final String FORWARD_PAGE = "InboxForwardPage";

	/**
	 * The three helpers are built once and reused for every event this handler receives.
	 */
	public AlertHomePageEventHandler(AlertHomePageComponent handler)
	{
		super(handler);
		_inboxHelper = new AlertInboxEventHelper(handler);
		_definitionHelper = new AlertDefinitionEventHelper(handler);
		_subscriptionHelper = new AlertSubscriptionEventHelper(handler);
	}

	/**
	 * Its body is empty, so no step runs before an event is handled.
	 */
	public void beforeHandleEvent(String event, String curStateId, PageRequest request, AlertHomePageModel model)
		throws ExcaliburException
	{
	}

	/**
	 * Returns the model it was given, whether or not the request was redirected.
	 */
	public AlertHomePageModel afterHandleEvent(String event, String curStateId, PageRequest request,
											   AlertHomePageModel model, boolean isRedirected) throws ExcaliburException
	{
		return model;
	}

	/**
	 * Handles "forward": the selected inbox rows go to the forward page. Without a selection
	 * nothing is redirected, and handleEvent tells the user.
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		// Events for another component, or no event, never redirect.
		if (!eventTargetedForThisComponent(request) || event == null)
			return false;

		if (event.equals("forward"))
		{
			AlertHomePageModel model = getSavedModel(curStateId, request);
			if (model == null)
				return false;
			// Stores this request's checked rows in the model before the table is read, so rows
			// checked on the current page are included.
			_inboxHelper.storeSelectedObjIdsAndItems(model, request);
			Hashtable selected = model.getSelectedObjIdsAndItems();
			// With an empty selection there is no redirect and the result is false.
			if (selected.size() == 0)
				return false;

			StringBuffer logIds = new StringBuffer();
			StringBuffer alerts = new StringBuffer();
			// Log ids and alert names become two pipe-joined lists that line up by position. For
			// example, log ids 7 and 9 with names "A" and null give "7|9" and "A|". The order
			// follows Hashtable enumeration, not row order.
			Enumeration keys = selected.keys();
			while (keys.hasMoreElements())
			{
				String logId = (String) keys.nextElement();
				AXInboxItem item = (AXInboxItem) selected.get(logId);
				if (logIds.length() > 0)
				{
					logIds.append('|');
					alerts.append('|');
				}
				logIds.append(logId);
				String alertName = item.getAlertDefName();
				// A null name adds an empty entry, so the positions of the two lists still match.
				alerts.append(alertName == null ? "" : alertName);
			}
			String page = _handler.getInvokedPage(request);
			// Each value is URL-encoded on its own, so pipes, spaces or ampersands inside names
			// stay part of the value and do not split the query string.
			String url = UIHelper.createPageURL(request, FORWARD_PAGE, "load",
					"SELECTED_LOGID=" + UIHelper.encodeURL(logIds.toString())
					+ "&SELECTED_ALERTS=" + UIHelper.encodeURL(alerts.toString())
					+ "&invokerPage=" + UIHelper.encodeURL(page));
			UIHelper.redirect(request, url);
			// True tells the caller that the response is now a redirect.
			return true;
		}
		return false;
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			// The start time is used only for the debug timing written at the end.
			long starttime = System.currentTimeMillis();
			if (Output.Debug)
				Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->handleEvent()", 5);

			// Requests aimed at another component get the stored model back unchanged, which may
			// be null.
			if (!eventTargetedForThisComponent(request))
				return getSavedModel(curStateId, request);

			// "noop" matches no branch below, so the stored model is returned, and it is built
			// first if absent.
			if (event == null)
				event = "noop";

			AlertHomePageModel model = null;
			// "load" replaces the stored model, which drops the selections, the alert type filter
			// and the sort.
			if (event.equals("load"))
				return doInitModel(curStateId, request);

			// every other event works on the stored model, made first if there is none
			model = getSavedModel(curStateId, request);
			if (model == null)
				model = (AlertHomePageModel) doInitModel(curStateId, request);
			// Events read data through the connection held by the model.
			XDConnection conn = model.getXDConnection();

			// Both events read the data of the current view again, which resets that view's paging
			// to the first page. setView turns a missing or unknown VIEW into inbox.
			if (event.equals("changeview") || event.equals("refresh"))
			{
				if (event.equals("changeview"))
					model.setView(ExcaliburUtil.getParameter(request, _handler, "VIEW"));
				if (model.getView().equals(AlertHomePageModel.VIEW_DEFINITION))
					model.setDefinitionInfo(conn);
				else if (model.getView().equals(AlertHomePageModel.VIEW_SUBSCRIPTION))
					model.setSubscriptionInfo(conn);
				else
					model.setInboxInfo(conn);
			}
			// inbox
			else if (event.equals("markasread") || event.equals("markasnew") || event.equals("save")
					|| event.equals("archive") || event.equals("delete"))
				model = _inboxHelper.doEdit(curStateId, request, event);
			else if (event.equals("ascsort") || event.equals("dscsort") || event.equals("nosort"))
				model = _inboxHelper.doSort(curStateId, request, event);
			else if (event.equals("applyalerttype"))
				model = _inboxHelper.doApplyAlertType(curStateId, request);
			else if (event.equals("forward"))
			{
				// reached only when nothing was selected
				model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.INBOX.NOSELECTION"));
				// The error flag goes with the alert to UIHelper.addAlert when the page is
				// written.
				model.setHasError(true);
			}
			// paging of the view shown
			else if (event.equals("next"))
				model = isDefinitionView(model) ? _definitionHelper.doNext(curStateId, request)
						: _inboxHelper.doNext(curStateId, request);
			else if (event.equals("previous"))
				model = isDefinitionView(model) ? _definitionHelper.doPrevious(curStateId, request)
						: _inboxHelper.doPrevious(curStateId, request);
			else if (event.equals("jumptopage"))
				model = isDefinitionView(model) ? _definitionHelper.doJumpToPage(curStateId, request)
						: _inboxHelper.doJumpToPage(curStateId, request);
			else if (event.equals("count"))
				model = isDefinitionView(model) ? _definitionHelper.doCount(curStateId, request)
						: _inboxHelper.doCount(curStateId, request);
			// definitions
			else if (event.equals("trydefdelete") || event.equals("defdelete"))
				model = _definitionHelper.doEdit(curStateId, request, event);
			// subscriptions
			else if (event.equals("subscribe"))
				model = doSubscribe(curStateId, request);
			else if (event.equals("unsubscribe"))
				model = _subscriptionHelper.doUnSubscribe(curStateId, request);
			else if (event.equals("availsubnext"))
				model = _subscriptionHelper.doAvailSubNext(curStateId, request);
			else if (event.equals("availsubprevious"))
				model = _subscriptionHelper.doAvailSubPrevious(curStateId, request);
			else if (event.equals("currsubnext"))
				model = _subscriptionHelper.doCurrSubNext(curStateId, request);
			else if (event.equals("currsubprevious"))
				model = _subscriptionHelper.doCurrSubPrevious(curStateId, request);

			// Timing is logged only when Output.Debug is on.
			if (Output.Debug)
			{
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(request, "End AlertHomePageEventHandler->handleEvent(): Total Time: " + diff
						+ " milliseconds", 5);
			}
			// Event names that match no branch return the model unchanged.
			return model;
		}
		catch (ExcaliburException e)
		{
			// ExcaliburExceptions pass through as they are. Any other exception is printed and
			// wrapped with an "eXcalibur: " prefix.
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Builds a new model (view VIEW, else the configured default view) and stores it in the
	 * session.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		// With no state id yet, a new state is created and its id goes into the model.
		if (curStateId == null)
		{
			HttpState state = ExcaliburUtil.initState(request);
			curStateId = state.getId();
		}
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		// Display settings are read again on each load.
		AlertHomePageConfigData configData = new AlertHomePageConfigData(_handler);
		String page = _handler.getInvokedPage(request);

		AlertHomePageModel model = new AlertHomePageModel(conn, curStateId, page, configData.isShowNotificationMsg(),
				configData.isShowDetailIcon());
		// A VIEW parameter overrides the default view. For example, VIEW=foo is not null, so the
		// default is skipped, and setView("foo") gives inbox.
		String view = ExcaliburUtil.getParameter(request, _handler, "VIEW");
		model.setView(view != null ? view : configData.getDefaultView());

		// Uses the same key that getSavedModel reads.
		request.setSessionAttribute(_handler.getComponentName() + "_MODEL", model);
		return model;
	}

	/**
	 * Subscribes the connected user to the alerts named by SELECTED_SUB ("a|b").
	 */
	public AlertHomePageModel doSubscribe(String curStateId, PageRequest request) throws Exception
	{
		AlertHomePageModel model = getSavedModel(curStateId, request);
		String selectedSubs = ExcaliburUtil.getParameter(request, _handler, "SELECTED_SUB");
		// A missing or blank selection saves nothing and only sets the alert.
		if (selectedSubs == null || selectedSubs.trim().length() == 0)
		{
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.SUBSCRIPTION.NOSELECTION"));
			model.setHasError(true);
			return model;
		}

		XDConnection conn = model.getXDConnection();
		AXSubscriptionManager manager = AXFramework.createAXSubscriptionManager(conn);
		String userName = model.getUserName();
		// Collects each failed alert name with a leading space and quotes. For example, "a|b"
		// where b fails appends " 'b'" to the error text.
		String failed = "";
		StringTokenizer tokenizer = new StringTokenizer(selectedSubs, "|");
		while (tokenizer.hasMoreTokens())
		{
			String alertName = tokenizer.nextToken().trim();
			// Tokens made only of spaces, such as the middle one in "a| |b", are skipped.
			if (alertName.length() == 0)
				continue;
			AXSubscriptionItem subItem = manager.createAXSubscriptionByUserName(alertName, userName, false);
			if (!((AXPersistableItem) subItem).saveToDB())
				failed += " '" + alertName + "'";
		}
		// Subscriptions are read again even when some saves failed, so both lists show what was
		// stored. Subscription paging returns to the first pages.
		model.setSubscriptionInfo(conn);
		if (failed.length() > 0)
		{
			model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.SUBSCRIPTION.ERROR") + failed);
			model.setHasError(true);
		}
		return model;
	}

	/**
	 * @return the model stored in the session, or null
	 */
	public AlertHomePageModel getSavedModel(String curStateId, PageRequest request) throws Exception
	{
		// There is one model per component name per session.
		return (AlertHomePageModel) request.getSessionAttribute(_handler.getComponentName() + "_MODEL");
	}

	/**
	 * Paging events go to the definition helper only in the definition view. Any other view,
	 * subscription included, pages through the inbox helper.
	 */
	private boolean isDefinitionView(AlertHomePageModel model)
	{
		return AlertHomePageModel.VIEW_DEFINITION.equals(model.getView());
	}

	/**
	 * These fields are set in the constructor.
	 */
	private AlertInboxEventHelper _inboxHelper = null;
	private AlertDefinitionEventHelper _definitionHelper = null;
	private AlertSubscriptionEventHelper _subscriptionHelper = null;
}
