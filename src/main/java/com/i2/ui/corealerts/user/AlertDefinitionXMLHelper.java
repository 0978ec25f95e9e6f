/*
 * Writes the alert definition list into the page XML. It produces an AlertDefinitions element
 * carrying paging attributes, with one Alert child per loaded row, followed by NumberOfItems and
 * NumberOfPages elements. addDefinitionInfo reads the model's current page of the item set. When
 * that page is evidently the last one, it derives the total item and page counts from the start
 * index plus the row count and writes them back into the model before anything is emitted.
 * requiresPaginationControls, hasNext and hasPrevious derive the navigation flags from the model's
 * start index, batch size and count.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.xdapi.XDException;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Builds the XML for the alert definitions page, including pagination data.
 */
public class AlertDefinitionXMLHelper
   {
//Constants
   public static final String T_ALERT_DEFINITIONS      = "AlertDefinitions";
   /**
    * Element names used in the generated XML.
    */
   public static final String T_ALERT                  = "Alert";
   public static final String T_NUMBER_OF_ITEMS        = "NumberOfItems";
   public static final String T_NUMBER_OF_PAGES        = "NumberOfPages";

   public AlertDefinitionXMLHelper(AlertHomePageModel model
							) throws XDException
      {
       _model = model;
      }

//Generate XML code for alert defs, counts etc.
   public void addDefinitionInfo(XMLData data)
                   throws AXException
      {

       try
         {
          AXAlertDefItemSet set =  _model.getAllAlerts();
          Hashtable attributes = new Hashtable();
          int startIndex = 0, endIndex=0, totalrows = 0;

          if(set != null)
             {
              // Rows loaded on the current page, not the total number of definitions.
              int rowSize = ((AXPageable)set).getNumberOfRows();
              attributes.put("rows", rowSize + "");
              int count = 0;

              count = _model.getDefCount();	
              startIndex = 0;  	
              endIndex = rowSize;   

              int batchSize = _model.getBatchSize();
              totalrows = ((AXPageable)set).getTotalItemCount();
              // A short page, or a page holding every item, means the end of the list is reached,
              // so the total is start plus rows. For example, start 40, 7 rows and batch 20 give
              // 47 items and 2 remainder 7, so 3 pages.
              if(rowSize < (batchSize) || rowSize == totalrows)
           	 {
	            int totalcount = _model.getDefRelativeStartingIndex() + rowSize;
	            _model.setDefCount(totalcount);
        	    int numpages = (totalcount / batchSize);
	            int remainder = totalcount % batchSize;
        	    if(remainder > 0)
	        	  numpages++;
	            _model.setDefPageCount(numpages);
         	 }
         
              boolean hasNext = false;
              boolean hasPrevious = false;
              // The hasprevious and hasnext attributes are written only when controls are needed,
              // so a single-page list carries neither.
              if(requiresPaginationControls(set, rowSize, totalrows))
                 {
                  hasNext = hasNext(_model, rowSize);
                  hasPrevious = hasPrevious(_model);
                  attributes.put("hasprevious", hasPrevious + "");
                  attributes.put("hasnext", hasNext + "");
                 }

              // Display positions are one-based and inclusive: start 40 with 7 rows shows 41 to
              // 47. An empty first page gives 1 to 0.
              int displaystartindex = _model.getDefRelativeStartingIndex() + 1;
              int displayendindex = displaystartindex + rowSize - 1;

              attributes.put("startindex", displaystartindex + "");
              attributes.put("endindex", displayendindex + "");

              int numofselectedrowsincurrentpage = 0, numofselecteditemsinotherpages = 0;
              String alertname = null;
              Hashtable selectedItems = _model.getSelectedDefs();
              for(int i = startIndex; i < endIndex; i++)
                 {
                  alertname = set.getAlertDefItem(i).getName();
                  if(alertname != null && selectedItems.containsKey(alertname))
                     numofselectedrowsincurrentpage++;

                 }

              // This works because the selection table is keyed by name. Selected names not found
              // on this page are counted as being on other pages: 5 selected with 2 on this page
              // gives 3.
              numofselecteditemsinotherpages = selectedItems.size() - numofselectedrowsincurrentpage;
              attributes.put("numofselecteditemsinotherpages", numofselecteditemsinotherpages + "");

              data.addStartTag(T_ALERT_DEFINITIONS, attributes);
              addDefinitions(data, set);
             }
          else
             {
              data.addStartTag(T_ALERT_DEFINITIONS, attributes);
             }	
          data.addEndTag(T_ALERT_DEFINITIONS);

          data.addStartTag(T_NUMBER_OF_ITEMS);
          int count = _model.getDefCount();
          int numOfRows = (set != null) ? ((AXPageable)set).getNumberOfRows() : 0;
          int relStartIndex = (set != null) ? ((AXPageable)set).getRelativeStartingItemIndex() : 0;
          // Without pagination controls, the count shown is the rows on this page, not the model's
          // stored count.
          if(!requiresPaginationControls(set, numOfRows, totalrows))
             count = numOfRows;
          data.addString(Integer.toString(count));
          data.addEndTag(T_NUMBER_OF_ITEMS);

          Hashtable pageatts = new Hashtable();
          pageatts.put("currentpagenumber", _model.getDefCurrentPageNumber() + "");
          pageatts.put("totalpages", _model.getDefPageCount() + "");
          data.addStartTag(T_NUMBER_OF_PAGES, pageatts);
          data.addEndTag(T_NUMBER_OF_PAGES);
         }
      catch(XDException e)
         {
          // XDException from the item set or model is rethrown as AXException carrying only its
          // text.
          throw new AXException(e.toString());
         }

      }


/**
 * Writes one empty Alert element per loaded row. A null name or description is left out as an
 * attribute.
 */
private void addDefinitions(XMLData data, AXAlertDefItemSet set)
                   throws AXException
   {
    _model.getXDConnection();
    AXAlertDefItem item = null;
    int rows = ((AXPageable)set).getNumberOfRows();
    for(int i = 0; i < rows; i++)
       {
        item = set.getAlertDefItem(i);
        Hashtable attributes = new Hashtable();
        String alertname = item.getName();
        String description = item.getDescription();
		// row_id is the item's index within the current page, the same index getAlertDefItem
		// takes.
		attributes.put("row_id", i + "");
        if(alertname != null)
           {
            attributes.put("alertname", alertname);
           }
        if(description != null)
           {
            attributes.put("description", description);
           }
        data.addStartTag(T_ALERT, attributes);
        data.addEndTag(T_ALERT);
       }
   }




/**
 * Controls are omitted only on the first page (start 0) when that page is empty, shorter than a
 * batch, or holds every item. With batch 20, start 0 and 12 rows gives false. Any start other than
 * 0 gives true.
 */
protected boolean requiresPaginationControls(AXAlertDefItemSet itemSet, int rowSize, int totalrows) throws XDException
   {
	boolean retVal = false;
	int relStartIndex = _model.getDefRelativeStartingIndex();
	int batchSize = _model.getBatchSize();
	if(relStartIndex==0 && (rowSize == 0 || rowSize < batchSize || rowSize == totalrows))
	   retVal = false;
	else
	   retVal = true;
    return retVal;
   }

/**
 * A previous page exists once the start is at least one batch in: start 20 with batch 20 gives
 * true, start 0 gives false.
 */
protected boolean hasPrevious(AlertHomePageModel model) throws XDException
   {
	boolean hasPrevious = false;

	int relStartIndex = model.getDefRelativeStartingIndex();
	int batchSize = model.getBatchSize();
	if(relStartIndex >= batchSize)
	   hasPrevious = true;
    return hasPrevious;
   }


protected boolean hasNext(AlertHomePageModel model, int rowSize) throws XDException
   {
    boolean hasNext = false;

    int relStartIndex = model.getDefRelativeStartingIndex();
    int count = model.getDefCount();
    int batchSize = model.getBatchSize();

    // An unknown count (-1) treats a full page as a sign of more items, so 20 rows with batch 20
    // gives true even if none remain. With a known count, start 20 plus 20 rows against 47 items
    // gives true.
    if(count == -1)
       {
        if(rowSize >= batchSize)
           hasNext = true;
       }
    else
       {
        if((relStartIndex + rowSize) < count)
           hasNext = true;
       }
    return hasNext;
   }

   private AlertHomePageModel _model = null;
}
