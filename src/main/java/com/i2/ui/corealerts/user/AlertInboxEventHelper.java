/*
 * Carries out inbox actions for an alerts page: marking, archiving, saving or deleting selected
 * alerts, paging, jumping to a page, counting, sorting and filtering by alert type. Each action
 * reads the page model from the session under the handler's component name plus "_MODEL", works on
 * that model's inbox item set and returns the same model. storeSelectedObjIdsAndItems keeps the
 * model's selection table in step with the rows on screen, so edits and page moves call it before
 * they act. doJumpToPage calls doCount when the model's page count is still -1.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSortDirectionENC;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for handling the Inbox specific events for
 * {@link AlertHomePageEventHandler} class.
 */
public class AlertInboxEventHelper
{
    /**
     * curStateId plays no part in the lookup; the key depends only on the handler's component
     * name, so every state of one component shares one stored model.
     */
    protected AlertHomePageModel getSavedModel(String curStateId, PageRequest request) 
    	throws Exception
    {
        AlertHomePageModel model = null;
        // Retrieve the model from the session
		String attrName = _handler.getComponentName() + "_MODEL";
		model = (AlertHomePageModel)request.getSessionAttribute(attrName);
        return model;
    }
    
    /**
     * The selection is refreshed from this request first, then the event is applied to each
     * selected item. Read, new and save events change the status and call saveToDB; an event
     * matching none of the names still reaches saveToDB with the status unchanged.
     */
    public AlertHomePageModel doEdit(String curStateId, PageRequest request, String event) 
    	throws Exception
    {	
    	AlertHomePageModel model = getSavedModel(curStateId, request);
    	
    	// get applicable alert items
    	storeSelectedObjIdsAndItems(model, request);
    	Hashtable ht = model.getSelectedObjIdsAndItems();
    	
		// loop through and set new properties
		Enumeration  enumeration = ht.keys();
		while (enumeration.hasMoreElements())
		{
			String logId = (String) enumeration.nextElement();
			AXInboxItem selectedItem = (AXInboxItem) ht.get(logId);

			// checks whether alerts are selected for different marking options
            // and accordingly set the status 
			if (event.equals("markasread"))
				selectedItem.setStatus(AXAlertItemStatusENC.READ);
			else if (event.equals("markasnew"))
				selectedItem.setStatus(AXAlertItemStatusENC.NEW);
			else if (event.equals("archive"))
			{
				selectedItem.setStatus(AXAlertItemStatusENC.ARCHIVED);
				selectedItem.archive();
				// The continue skips the saveToDB call below, so archived items go only through
				// setStatus and archive().
				continue;
			}
			else if (event.equals("save"))
				selectedItem.setStatus(AXAlertItemStatusENC.SAVED);
			else if (event.equals("delete"))
			{
				((AXPersistableItem) selectedItem).removeFromDB();
				// Deleted items are removed and never saved back.
				continue;
			}
			((AXPersistableItem) selectedItem).saveToDB();
		}

		// The selection is emptied once acted on, and the inbox info is then reset from the
		// model's connection.
		ht.clear();
		model.setInboxInfo(model.getXDConnection());
		return model;
	}

	/**
	 * The current page's checkboxes are stored before moving, because storeSelectedObjIdsAndItems
	 * only reads rows of the page in view.
	 */
	public AlertHomePageModel doNext(String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doNext()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		storeSelectedObjIdsAndItems(model, request);
		AXInboxItemSet axItemSet = model.getAXInboxSet();
		// The index read here is used only for the debug trace; it is replaced by the item set's
		// index after the move.
		int startIndex = model.getRelativeStartingIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);
		((AXPageable) axItemSet).getNextPage();
		startIndex = ((AXPageable) axItemSet).getRelativeStartingItemIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Setting startIndex=" + startIndex, 5);
		model.setRelativeStartingIndex(startIndex);
		// The page number is kept by the model and moved by exactly one, not read back from the
		// item set, and no bound is checked here.
		model.setCurrentPageNumber(model.getCurrentPageNumber() + 1);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doNext(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	public AlertHomePageModel doApplyAlertType(String curStateId, PageRequest request) 
		throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doApplyAlertType()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		String alertType = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ALERT_TYPE");
		// A missing or empty alert type parameter means "ALL".
		if (alertType != null && !alertType.equals(""))
			model.setAlertType(alertType);
		else
			model.setAlertType("ALL");
		model.setInboxInfo(model.getXDConnection());

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doApplyAlertType(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	/**
	 * Mirrors doNext: stores the selection, asks the item set for the previous page, copies its
	 * start index and lowers the page number by one.
	 */
	public AlertHomePageModel doPrevious(String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doPrevious()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		storeSelectedObjIdsAndItems(model, request);
		int startIndex = model.getRelativeStartingIndex();
		// call getPreviousPage for the AXInboxItemSet.
		AXInboxItemSet itemSet = model.getAXInboxSet();
		((AXPageable) itemSet).getPreviousPage();
		startIndex = ((AXPageable) itemSet).getRelativeStartingItemIndex();
		model.setRelativeStartingIndex(startIndex);
		model.setCurrentPageNumber(model.getCurrentPageNumber() - 1);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doPrevious(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	public AlertHomePageModel doJumpToPage(String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doJumpToPage()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		storeSelectedObjIdsAndItems(model, request);
		AXInboxItemSet itemSet = model.getAXInboxSet();
		int startIndex = model.getRelativeStartingIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);
		int batchsize = model.getBatchSize();

		int totpages = model.getPageCount();
		// -1 means no count has been made yet. doCount sets the page count on the model it reads
		// from the session, so the count is read again on the next line.
		if (totpages == -1)
		{
			doCount(curStateId, request);
		}
		totpages = model.getPageCount();
		int index = 0;
		int destPageNumber = 0;
		String destPage = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_PAGE_NUMBER");
		if (destPage != null && !destPage.equals(""))
		{
			try
			{
				// A value that is not a number falls back to page 1; a missing or empty parameter
				// leaves 0, which the next check also turns into 1.
				destPageNumber = (Integer.parseInt(destPage));
			}
			catch (NumberFormatException e)
			{
				destPageNumber = 1;
			}
		}
		// get page based on given number
		if (destPageNumber < 1)
		{
			destPageNumber = 1;
		}
		else if (destPageNumber > totpages)
		{
			// Requests past the end go to the last page; Math.max keeps page 1 when there are no
			// pages. Example with batch size 20 and 5 pages: "7" gives page 5 and index 80, "-3"
			// gives page 1 and index 0.
			destPageNumber = Math.max(totpages, 1);
		}
		// The item index is the first item of the page, counted from zero: page 3 with batch size
		// 20 starts at item 40.
		index = (destPageNumber - 1) * batchsize;
		((AXPageable) itemSet).getPageStartingAtItem(index);
		startIndex = ((AXPageable) itemSet).getRelativeStartingItemIndex();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Setting startIndex=" + startIndex, 5);
		model.setRelativeStartingIndex(startIndex);
		model.setCurrentPageNumber(destPageNumber);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doJumpToPage(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	public AlertHomePageModel doCount(String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doCount()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		AXInboxItemSet itemSet = model.getAXInboxSet();
		int totalcount = ((AXPageable) itemSet).getTotalItemCount();
		model.setCount(totalcount);
		int batchsize = model.getBatchSize();
		// Ceiling division: 45 items in batches of 20 gives 2 full pages plus a remainder of 5, so
		// 3 pages; 40 items gives exactly 2; 0 items gives 0 pages.
		int numpages = totalcount / batchsize;
		int remainder = totalcount % batchsize;
		if (remainder > 0)
			numpages++;
		model.setPageCount(numpages);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doCount(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	public AlertHomePageModel doSort(String curStateId, PageRequest request, String event) 
		throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doSort()", 5);
		long starttime = System.currentTimeMillis();

		AlertHomePageModel model = getSavedModel(curStateId, request);
		AXInboxItemSet axitemset = model.getAXInboxSet();
		// Ascending is the default for any event other than "dscsort" and "nosort"; "nosort"
		// passes a null direction to the sort call.
		AXSortDirectionENC sortDir = AXSortDirectionENC.ASCENDING;
		if (event.equals("dscsort"))
		{
			sortDir = AXSortDirectionENC.DESCENDING;
		}
		if (event.equals("nosort"))
			sortDir = null;

		// The raw event string is stored as the sort direction, not the enum value.
		model.setSortDirection(event);
		// checks which column header click as sort by that column also 
		// set the column for that model
		String collabel = ExcaliburUtil.getParameter(request, _handler, "SELECTED_SORT_COLUMN");
		// A missing or unknown column applies no sort and leaves the model's sort column as it
		// was, though the direction above is already stored.
		if (collabel != null)
		{
			if (collabel.equals("status"))
			{
				axitemset.sortByStatus(sortDir);
				model.setSortColumn("status");
			}
			if (collabel.equals("priority"))
			{
				axitemset.sortByPriority(sortDir);
				model.setSortColumn("priority");
			}
			if (collabel.equals("date"))
			{
				axitemset.sortByTimeStamp(sortDir);
				model.setSortColumn("date");
			}
		}

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doSort(): Total Time: "+diff+" milliseconds", 5);
		return model;
	}

	public void storeSelectedObjIdsAndItems(AlertHomePageModel alertsModel, PageRequest request)
	throws Exception
	{
		// Two passes. The first drops every alert on the visible rows from the table, so a row
		// unchecked on this page is deselected while selections made on other pages stay.
		Hashtable ht = alertsModel.getSelectedObjIdsAndItems();
		AXInboxItemSet currentItemset = alertsModel.getAXInboxSet();

		// loop through all visible rows
		int startIndex = 0;
		int endIndex = ((AXPageable) currentItemset).getNumberOfRows();
		AXInboxItem item = null;
		String logId = null;
		// For all physical row's remove it from list of selected alerts
		for (int j = startIndex; j < endIndex; j++)
		{
			item = currentItemset.getInboxItem(j);
			logId = item.getLogId();
			// If item is selected previously make sure we remove it from
			// the list i.e. user has unselected it.
			if(logId != null && ht.containsKey(logId))
			{
				ht.remove(logId);
			}
		}

		String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(request, _handler, "selected_row");
		if (rowsSelectedParamValues != null)
		{
			for (int i = 0; i < rowsSelectedParamValues.length; i++)
			{
				String param = rowsSelectedParamValues[i];
				// If row is selected get objid and rownum from selected row otherwise continue
				if(param.indexOf("o_") == 0)
				{
				    String rowNumAndObjId = param.substring(2, param.length());
				    // get applicable row object id from selected rowNum using rowNumber and objid
				    int objIdStartIdx = rowNumAndObjId.indexOf("_");
				    String rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
				    logId = rowNumAndObjId.substring(objIdStartIdx + 1, rowNumAndObjId.length());
				    int rowIndex = Integer.parseInt(rowNum);
				    // A row outside 0 to getNumberOfRows() - 1 cannot belong to the page in view
				    // and is ignored.
				    if (rowIndex < startIndex || rowIndex >= endIndex)
				    {
				        continue;
				    }
				    item = currentItemset.getInboxItem(rowIndex);
				    // only accept the row if it holds the alert named in the parameter
				    if (item == null || !logId.equals(item.getLogId()))
				    {
				        continue;
				    }
				    // The table is keyed by log id, so the same alert checked twice is stored
				    // once.
				    ht.put(logId, item);
				}
			}
		}
	}

	// reference to the handler object
	private ExcaliburComponent _handler = null;
    /**
     * The handler builds the session key in getSavedModel and is passed to every ExcaliburUtil
     * parameter lookup here.
     */
    public AlertInboxEventHelper (ExcaliburComponent handler)
    {
        _handler = handler;
    }
} //AlertInboxEventHelper
