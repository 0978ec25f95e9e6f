/*
 * Handles the paging and unsubscribe events for a user's alert subscriptions, working on an
 * AlertHomePageModel kept in the session under the component name plus "_MODEL". Each handler
 * fetches that model, moves one of its paged alert sets forward or back (or deletes the selected
 * subscriptions), stores the new relative starting index on the model, and returns the same model
 * object. Each handler uses the model straight away, so it must already be in the session. Entry,
 * exit and elapsed-time messages are written only when Output.Debug is set.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;

public class AlertSubscriptionEventHelper {

	public AlertSubscriptionEventHelper(ExcaliburComponent handler) {
		_handler = handler;
	}

	protected AlertHomePageModel getSavedModel(String curStateId, PageRequest request) throws Exception {

		AlertHomePageModel model = null;
		// The session key depends only on the handler's component name, so curStateId plays no
		// part in the lookup and the result is null if nothing was stored under that key.
		model = (AlertHomePageModel) request.getSessionAttribute(_handler.getComponentName() + "_MODEL");

		return model;
	}

	public AlertHomePageModel doAvailSubNext(String curStateId, PageRequest request) throws Exception {

		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doAvailSubNext()", 5);

		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		AXAlertDefItemSet defItemSet = model.getSubscribableAlerts();
		int startIndex = model.getAvailSubRelativeStartingIndex();
		// The row count is read before paging, so it is the size of the page being left; that size
		// is what gets added to the index.
		int rows = ((AXPageable) defItemSet).getNumberOfRows();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);

		// The index moves forward only when the new page has rows. For example, start 20 with 10
		// rows gives 30 if getNextPage returns 4, but stays 20 if it returns 0.
		int nextpagerows = ((AXPageable) defItemSet).getNextPage();

		if (nextpagerows > 0)
			startIndex += rows;

		if (Output.Debug)
			Output.writeWithSessionId(request, "Setting startIndex=" + startIndex, 5);

		model.setAvailSubRelativeStartingIndex(startIndex);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doAvailSubNext(): Total Time: " + diff
					+ " milliseconds", 5);

		return model;
	}

	public AlertHomePageModel doAvailSubPrevious(String curStateId, PageRequest request) throws Exception {

		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doAvailSubPrevious()", 5);

		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		int startIndex = model.getAvailSubRelativeStartingIndex();

		AXAlertDefItemSet defItemSet = model.getSubscribableAlerts();
		((AXPageable) defItemSet).getPreviousPage();

		int batchSize = model.getBatchSize();
		// Going back subtracts the batch size, not the size of the current page, and clamps at
		// zero. For example, 25 with batch 10 gives 15, and 5 gives 0.
		startIndex -= batchSize;

		if (startIndex < 0)
			startIndex = 0;

		model.setAvailSubRelativeStartingIndex(startIndex);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doAvailSubPrevious(): Total Time: "
					+ diff + " milliseconds", 5);

		return model;

	}

	public AlertHomePageModel doCurrSubNext(String curStateId, PageRequest request) throws Exception {

		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doCurrSubNext()", 5);

		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		AXAlertDefItemSet defItemSet = model.getSubscribedAlerts();
		int startIndex = model.getCurrSubRelativeStartingIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);

		((AXPageable) defItemSet).getNextPage();
		// For the current-subscriptions list, the index is read back from the paged set after the
		// move rather than computed here as it is for available alerts.
		startIndex = ((AXPageable) defItemSet).getRelativeStartingItemIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Setting startIndex=" + startIndex, 5);

		model.setCurrSubRelativeStartingIndex(startIndex);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doCurrSubNext(): Total Time: " + diff
					+ " milliseconds", 5);

		return model;
	}

	public AlertHomePageModel doCurrSubPrevious(String curStateId, PageRequest request) throws Exception {

		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doCurrSubPrevious()", 5);

		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		int startIndex = model.getCurrSubRelativeStartingIndex();

		AXAlertDefItemSet defItemSet = model.getSubscribedAlerts();
		((AXPageable) defItemSet).getPreviousPage();
		// As for the next page, the index comes from the set's own position, so no clamping is
		// needed here.
		startIndex = ((AXPageable) defItemSet).getRelativeStartingItemIndex();

		model.setCurrSubRelativeStartingIndex(startIndex);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doCurrSubPrevious(): Total Time: "
					+ diff + " milliseconds", 5);
		return model;
	}

	public AlertHomePageModel doUnSubscribe(String curStateId, PageRequest request) throws Exception {

		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doUnSubscribe()", 5);

		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);

		// SELECTED_SUB holds alert names separated by "|". When the parameter is absent, nothing
		// is removed and the model is returned unchanged.
		String selectedSubs = ExcaliburUtil.getParameter(request, _handler, "SELECTED_SUB");
		if (selectedSubs != null) {
			StringTokenizer tokenizer = new StringTokenizer(selectedSubs, "|");

			AXAlertDefItemSet set = model.getSubscribedAlerts();
			XDConnection con = model.getXDConnection();
			AXSubscriptionManager manager = AXFramework.createAXSubscriptionManager(con);
			AXFramework.createAXAlertDefManager(con);

			while (tokenizer.hasMoreTokens()) {
				String alertname = tokenizer.nextToken();
				boolean exitFlag = false;
				// For each name, the search restarts at item 0 so it covers the whole set. It then
				// walks page by page until the name is found or a page comes back with no rows.
				int rows = ((AXPageable) set).getPageStartingAtItem(0);
				while (rows > 0) {
					for (int i = 0; i < rows; i++) {

						// The index i is relative to the page the set currently holds.
						AXAlertDefItem defItem = set.getAlertDefItem(i);
						if (defItem.getName().equals(alertname)) {
							// Only the first alert with a matching name is removed per token.
							// exitFlag then stops both the row loop and the page loop.
							AXSubscriptionItem subItem = manager.getSubscription(defItem);
							((AXPersistableItem) subItem).removeFromDB();
							exitFlag = true;
							break;
						}
					}
					if (exitFlag)
						break;
					rows = ((AXPageable) set).getNextPage();
				}
			}
			// Called once, after every selected name has been handled, with the same connection
			// the removals used.
			model.setSubscriptionInfo(con);
		}

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doUnSubscribe(): Total Time: " + diff
					+ " milliseconds", 5);

		return model;
	}

	/**
	 * Supplies the component name for the session key and the scope for request parameter lookup.
	 */
	private ExcaliburComponent _handler = null;
}
