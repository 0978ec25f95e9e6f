/*
 * Handles the alert definition list's events: deleting the selected definitions and moving between
 * pages of them. Each handler reads the page model kept in the session and first calls
 * storeSelectedDefs, which merges the rows ticked on the current page into the model's name-keyed
 * selection table. The handler then works on the model's alert definition item set and records the
 * paging state that the XML helper later reads. storeSelectedDefs has to run before the item set
 * moves to another page, because the posted row numbers refer to the rows currently loaded.
 * doJumpToPage calls doCount when the page count is still -1.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only the component whose name keys the session model and whose request parameters are
 * read.
 */
public class AlertDefinitionEventHelper
{
public AlertDefinitionEventHelper(ExcaliburComponent handler) 
{
        _handler = handler;
}

protected AlertHomePageModel getSavedModel(String curStateId,PageRequest request) throws Exception
{
	// curStateId is not used. The model is found only by the component name plus "_MODEL", so
	// every state of this component shares one session model.
	AlertHomePageModel model = (AlertHomePageModel)request.getSessionAttribute(_handler.getComponentName() + "_MODEL");
	return model;
	
}

//Deletes the selected alert definitions
public AlertHomePageModel doEdit(String curStateId, PageRequest request,String event) throws Exception
{
    if(Output.Debug)
        Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doEdit()", 5);
    AlertHomePageModel model = getSavedModel(curStateId,request);
    
	//Let's collect and save the already stored selectedDefs, if any, in the model
	storeSelectedDefs(model,request);
	// After storeSelectedDefs this table holds the selections from every page, keyed by definition
	// name, with the item as the value.
	Hashtable ht = model.getSelectedDefs();
	Enumeration enumeration = ht.keys();
	String name = null;
	
    AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
    AXInboxManager manager = AXFramework.createAXInboxManager(model.getXDConnection());
	String errmsg ="";
	boolean error = false;
	// For the "trydefdelete" event, a definition that still has inbox items (alert instances) is
	// skipped and its name is collected. For any other event value, every selected definition is
	// deleted whether or not it has instances.
	while(enumeration.hasMoreElements())
	{
		name = (String)enumeration.nextElement();
		AXAlertDefItem selectedItem = (AXAlertDefItem)ht.get(name);
		AXInboxItemSet inboxItemSet = manager.getInboxItems(selectedItem);
		//Checks the number of alert instances associated with alert definition; definitions with instances are skipped
		if(event.equals("trydefdelete"))
		{
			int numrowsreturned = ((AXPageable)inboxItemSet).getNumberOfRows();
			
			if(numrowsreturned > 0){
				error = true;
				// Each skipped name is appended as a quoted, space-led token. Skipping A and B
				// gives " 'A' 'B'", which is later added after the localized message.
				errmsg += " '"+name+"'";
				continue;
			}			
		}
	    // Dependent records are removed before the definition itself: the expression item and
	    // timer agent are looked up by the definition's name, and the condition comes from the
	    // item. A missing one is simply not removed.
	    AXExpressionItem expItem = defManager.getAXExpressionItem(selectedItem.getName());
	    if(expItem!=null)
	    	((AXPersistableItem)expItem).removeFromDB();
	    AXTimerAgent timerAgent = defManager.getTimerAgent(selectedItem.getName());
	    if(timerAgent!=null)
	    	((AXPersistableItem)timerAgent).removeFromDB();
        AXCondition cond = selectedItem.getAlertCondition();
        if(cond!=null)
        	((AXPersistableItem)cond).removeFromDB();
		((AXPersistableItem)selectedItem).removeFromDB();
	}
	// The whole selection is cleared, including definitions skipped above, so nothing stays ticked
	// after the action.
	ht.clear();
	// Reloads the definition info from the same connection so the page reflects the deletions.
	model.setDefinitionInfo(model.getXDConnection());
	// show the list of Alert Definitions which were not deleted because they are associated with one or more alert instances.      	
	if(error)
	{
		String message = LocalizationHelper.getLocalizedAlertMessage(request,"Excalibur.AlertDefinitionComponent.TRY.DELETE.ALERTDEFINTION.ERRMSG");
		 UIHelper.addAlert(request,message+errmsg,true);
	}
     
    if (Output.Debug)
        Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doEdit()", 5);
    return model;
}

//Called when an action is to be performed on pagination
public AlertHomePageModel doNext(String curStateId, PageRequest request) throws Exception
{
    if(Output.Debug)
        Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doNext()", 5);

    // The elapsed time is written only to the debug output.
    long starttime = System.currentTimeMillis();
    AlertHomePageModel model = getSavedModel(curStateId,request);  

    //Let's collect and save the already stored selectedDefs, if any, in the model
    storeSelectedDefs(model,request);
	
    AXAlertDefItemSet defSet = model.getAllAlerts();

    int startIndex = model.getDefRelativeStartingIndex();
    if(Output.Debug)
        Output.writeWithSessionId(request,"Prev startIndex=" + startIndex, 5);

    ((AXPageable)defSet).getNextPage();
   
    // The start index is read back from the item set after it moves, so the model follows what the
    // set actually loaded rather than a computed value.
    startIndex=((AXPageable)defSet).getRelativeStartingItemIndex();

    if(Output.Debug)
        Output.writeWithSessionId(request,"Setting startIndex=" + startIndex, 5);
    model.setDefRelativeStartingIndex(startIndex);

    // The page number is tracked separately from the start index and moves by exactly one per
    // call.
    model.setDefCurrentPageNumber(model.getDefCurrentPageNumber() + 1);

    long diff = System.currentTimeMillis() - starttime;
    if(Output.Debug)
        Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doNext(): Total Time: " + diff + " milliseconds", 5);
    return model;
}

//Called when an action is to be performed on pagination
public AlertHomePageModel doPrevious(String curStateId, PageRequest request) throws Exception
{
    if(Output.Debug)
        Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doPrevious()", 5);

    long starttime = System.currentTimeMillis();
    AlertHomePageModel model = getSavedModel(curStateId,request);
	
    //Let's collect and save the already stored selectedDefs, if any, in the model
    storeSelectedDefs(model,request);

    int startIndex = model.getDefRelativeStartingIndex();
    AXAlertDefItemSet defSet = model.getAllAlerts();
    
    ((AXPageable)defSet).getPreviousPage();
    
    // As in doNext, the set's own start index is copied into the model after moving back one page.
    startIndex = ((AXPageable)defSet).getRelativeStartingItemIndex();
    model.setDefRelativeStartingIndex(startIndex);

    model.setDefCurrentPageNumber(model.getDefCurrentPageNumber() - 1);

    long diff = System.currentTimeMillis() - starttime;
    if(Output.Debug)
        Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doPrevious(): Total Time: " + diff + " milliseconds", 5);
    return model;
}


//Called when an action is to be performed on pagination
public AlertHomePageModel doJumpToPage(String curStateId, PageRequest request) throws Exception
{
    if(Output.Debug)
        Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doJumpToPage()", 5);

    long starttime = System.currentTimeMillis();
    AlertHomePageModel model = getSavedModel(curStateId,request);
	
    //Let's collect and save the already stored selectedDefs, if any, in the model
    storeSelectedDefs(model,request);

    AXAlertDefItemSet defSet = model.getAllAlerts();
    

    int startIndex = model.getDefRelativeStartingIndex();
    if(Output.Debug)
        Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);

    int batchsize = model.getBatchSize();

    int totpages = model.getDefPageCount();
    // -1 means the definitions have not been counted yet. doCount writes the page count into the
    // same session model, which is why it is read again on the next line.
    if(totpages == -1)
        doCount(curStateId, request);

    totpages = model.getDefPageCount();

    int index = 0;
    int destPageNumber = 0;

    // A missing parameter leaves destPageNumber at 0, and a non-numeric one sets it to 1. Either
    // way the clamping below yields page 1.
    String destPage = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_PAGE_NUMBER");

    if(destPage != null)
    {
        try
        {
            destPageNumber = Integer.parseInt(destPage);
        }
        catch(NumberFormatException e)
        {
            destPageNumber = 1;
        }
    }

    // Clamps to the range 1 to totpages, with the lower bound applied last. With 5 pages, a
    // request for 9 becomes 5. With 0 pages, the result is still 1.
    if(destPageNumber > totpages)
        destPageNumber = totpages;
    if(destPageNumber < 1)
        destPageNumber = 1;

    // Zero-based index of the first item on the target page. Page 3 with a batch size of 20 gives
    // 40.
    index = (destPageNumber - 1) * batchsize; 

    ((AXPageable)defSet).getPageStartingAtItem(index);
    
    startIndex = ((AXPageable)defSet).getRelativeStartingItemIndex();
    if(Output.Debug)
        Output.writeWithSessionId(request, "Setting startIndex=" + startIndex, 5);
    model.setDefRelativeStartingIndex(startIndex);

    model.setDefCurrentPageNumber(destPageNumber);

    long diff = System.currentTimeMillis() - starttime;
    if(Output.Debug)
        Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doJumpToPage(): Total Time: " + diff + " milliseconds", 5);
    return model;
}


//Called when an action is to be performed on pagination
public AlertHomePageModel doCount(String curStateId, PageRequest request) throws Exception
{
    if(Output.Debug)
        Output.writeWithSessionId(request, "Start AlertHomePageEventHandler->doCount()", 5);

    long starttime = System.currentTimeMillis();
    AlertHomePageModel model = getSavedModel(curStateId,request);
    AXAlertDefItemSet defSet = model.getAllAlerts();
    
    int totalcount = ((AXPageable)defSet).getTotalItemCount();
    model.setDefCount(totalcount);

    //evaluate the actual page count as well
    int batchsize = model.getBatchSize();
    // Ceiling division of items by batch size. For a batch of 20, 45 items give 2 remainder 5, so
    // 3 pages; 40 items give exactly 2; 0 items give 0 pages.
    int numpages = totalcount / batchsize;
    int remainder = totalcount % batchsize;
    if(remainder > 0)
        numpages++;
    model.setDefPageCount(numpages);


    long diff = System.currentTimeMillis() - starttime;
    if(Output.Debug)
        Output.writeWithSessionId(request, "End AlertHomePageEventHandler->doCount(): Total Time: " + diff + " milliseconds", 5);
    return model;
}


/**
 * The posted "selected_row" values cover only the page being shown. So every name on the current
 * page is first dropped from the table, and then the posted ones are added back, while selections
 * from other pages are kept. With a table {A, X}, a page showing A and B, and a posted "1_B", the
 * table becomes {X, B}.
 */
public void storeSelectedDefs(AlertHomePageModel alertsModel, PageRequest request) throws Exception
{
    Hashtable ht = alertsModel.getSelectedDefs();
    AXAlertDefItemSet currentItemset = alertsModel.getAllAlerts();
    int startIndex=0;
    // Rows actually loaded for the current page, which may be fewer than the batch size on the
    // last page.
    int endIndex = ((AXPageable)currentItemset).getNumberOfRows();
    AXAlertDefItem item = null;
    String alertName = null;
    
    if(ht.size()>0)
    {
	    for(int j = startIndex ; j < endIndex; j++)
	    {
            item = currentItemset.getAlertDefItem(j);
            alertName = item.getName();
	        if(alertName != null && ht.containsKey(alertName))
                ht.remove(alertName);
        }	
    }
    
    //get all selected rows for this page
    String rowsSelectedParamValues[] = ExcaliburUtil.getParameterValues(request, _handler, "selected_row");
    if(rowsSelectedParamValues != null)
    {
        int nameStartIdx; 
        String rowNum;
        String rowNumAndName;
        for(int i = 0; i < rowsSelectedParamValues.length; i++)
        {
            rowNumAndName = rowsSelectedParamValues[i];
            // Each value has the form "<row>_<name>" and is split at the first underscore, so a
            // name may itself contain underscores: "3_my_alert" gives row 3 and name "my_alert". A
            // value with no underscore makes substring throw StringIndexOutOfBoundsException.
            nameStartIdx = rowNumAndName.indexOf("_");
            rowNum = rowNumAndName.substring(0,nameStartIdx);
            alertName = rowNumAndName.substring(nameStartIdx + 1,rowNumAndName.length());
            // The row number indexes the currently loaded page of the item set, not the whole
            // list.
            item = currentItemset.getAlertDefItem(Integer.parseInt(rowNum));
            ht.put(alertName, item); 
        }
    }
}

//Instance variables
private ExcaliburComponent _handler = null;

}
