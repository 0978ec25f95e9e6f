/*
 * Writes the subscription part of a page as XML. It first writes a CurrentSubscriptions element
 * with one Alert element per user and group subscription, then an AvailableSubscriptions element
 * with one Alert per subscribable alert. Each container gets a hasrows flag and, when paging
 * controls apply, hasprevious and hasnext flags. These flags come from the model's relative
 * starting index, batch size and known total count. When a short page shows that the end of a list
 * has been reached, the total is written back to the model, and later next-page checks depend on
 * it. Only the page each set already holds is read; nothing here moves it.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class AlertSubscriptionXMLHelper {

	public static final String T_CURRENT_SUBSCRIPTIONS = "CurrentSubscriptions";
	public static final String T_AVAILABLE_SUBSCRIPTIONS = "AvailableSubscriptions";
	public static final String T_ALERT = "Alert";

	/**
	 * Every later call reads, and sometimes updates, this one model.
	 */
	public AlertSubscriptionXMLHelper(AlertHomePageModel model) throws XDException {
		_model = model;
	}

	/**
	 * Adds the current subscriptions and the subscribable alerts to the given
	 * XML document.
	 * 
	 * @param data
	 *            the XMLData representing the XML document.
	 * @exception AXException
	 *                thrown if an exception occurs during processing.
	 */
	public void addSubscriptionInfo(XMLData data) throws AXException {
		try {

			AXAlertDefItemSet set = null;
			AXAlertDefItemSet groupset = null;
			Hashtable attributes = new Hashtable();

			set = _model.getSubscribedAlerts();
			groupset = _model.getSubscribedAlertsForGroups();
			attributes = new Hashtable();
			// Group subscriptions are added to the user's rows, so the paging flags for the
			// current list treat both as a single page.
			int rowSize = ((AXPageable) set).getNumberOfRows() + ((AXPageable) groupset).getNumberOfRows();

			if (set != null && rowSize > 0)
				attributes.put("hasrows", "true");
			else
				attributes.put("hasrows", "false");
			// A page shorter than the batch size is taken to be the last one, so the total is
			// start plus rows. For example, start 20 with 7 rows and batch 10 gives a count of 27.
			if (rowSize < _model.getBatchSize()) {
				int totalcount = _model.getCurrSubRelativeStartingIndex() + rowSize;
				_model.setCurrSubCount(totalcount);
			}

			boolean hasNext = false;
			boolean hasPrevious = false;
			// When no controls are needed, the hasprevious and hasnext attributes are left out
			// entirely rather than set to false.
			if (requiresPaginationControls(_model.getCurrSubRelativeStartingIndex(), rowSize)) {
				hasNext = hasCurrSubNext(_model, rowSize);
				hasPrevious = hasCurrSubPrevious(_model);
				attributes.put("hasprevious", hasPrevious + "");
				attributes.put("hasnext", hasNext + "");
			}

			data.addStartTag(T_CURRENT_SUBSCRIPTIONS, attributes);
			if (set != null) {
				// Group subscriptions are written after the user's own, inside the same element.
				addSubscribedAlerts(data, set, groupset);
			}
			data.addEndTag(T_CURRENT_SUBSCRIPTIONS);

			set = _model.getSubscribableAlerts();
			attributes = new Hashtable();

			// Unlike the current list, the available list counts only its own rows.
			rowSize = ((AXPageable) set).getNumberOfRows();
			if (set != null && rowSize > 0)
				attributes.put("hasrows", "true");
			else
				attributes.put("hasrows", "false");

			if (rowSize < _model.getBatchSize()) {
				int totalcount = _model.getAvailSubRelativeStartingIndex() + rowSize;
				_model.setAvailSubCount(totalcount);
			}

			hasNext = false;
			hasPrevious = false;
			if (requiresPaginationControls(_model.getAvailSubRelativeStartingIndex(), rowSize)) {
				hasNext = hasAvailSubNext(_model, rowSize);
				hasPrevious = hasAvailSubPrevious(_model);
				attributes.put("hasprevious", hasPrevious + "");
				attributes.put("hasnext", hasNext + "");
			}
			data.addStartTag(T_AVAILABLE_SUBSCRIPTIONS, attributes);
			if (set != null) {
				addSubscribableAlerts(data, set);
			}
			data.addEndTag(T_AVAILABLE_SUBSCRIPTIONS);

		} catch (XDException e) {
			// Model getters can throw XDException; it is rethrown as AXException carrying only its
			// text.
			throw new AXException(e.toString());
		}
	}

	/**
	 * Writes one empty Alert element per row, adding alertname and description only when they are
	 * non-null. Rows from groupset also get isgroupsub="true". When groupset is null, only the
	 * user rows are written.
	 */
	private void addSubscribedAlerts(XMLData data, AXAlertDefItemSet set, AXAlertDefItemSet groupset)
			throws AXException {
		XDConnection con = _model.getXDConnection();

		AXFramework.createAXSubscriptionManager(con);

		int rows = ((AXPageable) set).getNumberOfRows();
		for (int i = 0; i < rows; i++) {
			AXAlertDefItem item = set.getAlertDefItem(i);
			Hashtable attributes = new Hashtable();
			String alertname = item.getName();
			String description = item.getDescription();

			if (alertname != null) {
				attributes.put("alertname", alertname);
			}

			if (description != null) {
				attributes.put("description", description);
			}

			data.addStartTag(T_ALERT, attributes);
			data.addEndTag(T_ALERT);
		}

		if (groupset != null) {
			rows = ((AXPageable) groupset).getNumberOfRows();
			for (int i = 0; i < rows; i++) {
				AXAlertDefItem item = groupset.getAlertDefItem(i);
				Hashtable attributes = new Hashtable();
				String alertname = item.getName();
				String description = item.getDescription();

				if (alertname != null) {
					attributes.put("alertname", alertname);
				}

				if (description != null) {
					attributes.put("description", description);
				}
				attributes.put("isgroupsub", "true");
				data.addStartTag(T_ALERT, attributes);
				data.addEndTag(T_ALERT);

			}
		}
	}

	/**
	 * Adds the subscribable alerts for the user to the given XML document.
	 * 
	 * @param data
	 *            the XMLData representing the XML document.
	 * @exception AXException
	 *                thrown if an exception occurs during processing.
	 */
	private void addSubscribableAlerts(XMLData data, AXAlertDefItemSet set) throws AXException {

		for (int i = 0; i < ((AXPageable) set).getNumberOfRows(); i++) {
			AXAlertDefItem item = set.getAlertDefItem(i);
			Hashtable attributes = new Hashtable();
			String alertname = item.getName();
			String description = item.getDescription();

			if (alertname != null) {
				attributes.put("alertname", alertname);
			}

			if (description != null) {
				attributes.put("description", description);
			}

			data.addStartTag(T_ALERT, attributes);
			data.addEndTag(T_ALERT);

		}
	}

	/**
	 * Returns false only on a first page (index 0) that is shorter than the batch, meaning
	 * everything fits on one page. With batch 10, start 0 and 10 rows, it returns true, because a
	 * full page may have more after it.
	 */
	protected boolean requiresPaginationControls(int relStartIndex, int rowSize) throws XDException {
		boolean retVal = false;
		int batchSize = _model.getBatchSize();

		if (relStartIndex == 0 && (rowSize == 0 || rowSize < batchSize)) {
			retVal = false;
		} else
			retVal = true;

		return retVal;
	}

	/**
	 * A previous page exists once the start index is at least one batch in. For example, with
	 * batch 10, start 10 gives true and start 5 gives false.
	 */
	protected boolean hasAvailSubPrevious(AlertHomePageModel model) throws XDException {
		boolean hasPrevious = false;

		int relStartIndex = model.getAvailSubRelativeStartingIndex();
		int batchSize = model.getBatchSize();

		if (relStartIndex >= batchSize)
			hasPrevious = true;

		return hasPrevious;
	}

	/**
	 * A count of -1 means the total is not yet known, so a full page is assumed to have more after
	 * it. Otherwise, for example with count 27, start 10 and 10 rows gives true, while start 20
	 * and 7 rows gives false.
	 */
	protected boolean hasAvailSubNext(AlertHomePageModel model, int rowSize) throws XDException {
		boolean hasNext = false;

		int relStartIndex = model.getAvailSubRelativeStartingIndex();
		int count = model.getAvailSubCount();
		int batchSize = model.getBatchSize();

		if (count == -1) {
			if (rowSize >= batchSize) {
				hasNext = true;
			}
		} else if ((relStartIndex + rowSize) < count) {
			hasNext = true;
		}
		return hasNext;
	}

	/**
	 * Same rule as for available alerts, applied to the current-subscriptions start index.
	 */
	protected boolean hasCurrSubPrevious(AlertHomePageModel model) throws XDException {
		boolean hasPrevious = false;

		int relStartIndex = model.getCurrSubRelativeStartingIndex();
		int batchSize = model.getBatchSize();

		if (relStartIndex >= batchSize)
			hasPrevious = true;

		return hasPrevious;
	}

	/**
	 * Same rule as hasAvailSubNext, but using the current-subscriptions index and count, which the
	 * caller has just updated on a short page.
	 */
	protected boolean hasCurrSubNext(AlertHomePageModel model, int rowSize) throws XDException {
		boolean hasNext = false;

		int relStartIndex = model.getCurrSubRelativeStartingIndex();
		int count = model.getCurrSubCount();
		int batchSize = model.getBatchSize();

		if (count == -1) {
			if (rowSize >= batchSize) {
				hasNext = true;
			}
		} else if ((relStartIndex + rowSize) < count) {
			hasNext = true;
		}
		return hasNext;
	}

	/**
	 * Shared by all methods; addSubscriptionInfo writes count updates back into it.
	 */
	private AlertHomePageModel _model = null;

}
