package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Helper class that produces the XML required by the Alert Inbox page
 */
public class AlertInboxXMLHelper {

    /**
     * The model is kept for the whole call and supplies paging state, selection, sort and display
     * flags.
     */
    private AlertHomePageModel _model = null;
    private PageRequest _request = null;
    private AXInboxItemSet _itemset = null;
    public static final String T_ALERTTYPES = "AlertTypes";
    public static final String T_TYPE = "Type";
    public static final String T_INBOXENTRIES = "InboxEntries";

    public static final String T_INBOXHEADER = "InboxHeader";
    public static final String T_HEADER = "Header";
    public static final String T_ENTRY = "Entry";
    public static final String T_COL = "Col";
    public static final String T_NUMBER_OF_ITEMS = "NumberOfItems";
    public static final String T_NUMBER_OF_PAGES = "NumberOfPages";

    /**
     * The item set is read from the model once, here. Changes the model makes to its inbox set
     * later are not seen by this helper.
     */
    public AlertInboxXMLHelper(AlertHomePageModel model, PageRequest request) throws XDException {
        _model = model;
        _request = request;
        _itemset = model.getAXInboxSet();
    }

    /**
     * Adds information relating to the user's alert inbox.
     *
     * @param data the data object that will receive the inbox information
     */
    public void addInboxInfo(XMLData data) throws AXException {

        // The elements are written in a fixed order: AlertTypes, InboxHeader, InboxEntries,
        // NumberOfItems, NumberOfPages. Any XDException is rethrown as an AXException that carries
        // only its text.
        try {
            // Add in the available alert classification types
            addClassificationTypeInfo(data, _request);
            addHeaderInfo(data, _request);

            // Contains details to advise the client on how much information
            // has been retrieved and whether to offer paging controls etc.
            Hashtable attributes = new Hashtable();
            // This stays 0 when there is no item set, and the pagination check further down still
            // uses it.
            int totalrows = 0;            
            if (_itemset != null) {
                int rowSize = ((AXPageable) _itemset).getNumberOfRows();
                attributes.put("rows", rowSize + "");

                _model.getCount();
                int startIndex = 0;
                int endIndex = rowSize;
                int batchSize = _model.getBatchSize();
                totalrows = ((AXPageable) _itemset).getTotalItemCount();

                // This batch is the last one if it holds fewer rows than a full batch, or if it
                // holds every item. Only then is the full count known, and it is stored in the
                // model.
                if (rowSize < batchSize || (rowSize == totalrows)) {
                    // we have reached the end of the items.
                    int totalcount = _model.getRelativeStartingIndex() + rowSize;
                    _model.setCount(totalcount);

                    // The batch size is a divisor here, so it must be greater than zero. For
                    // example, start 40, 7 rows and batch 20 give count 47 and 3 pages, since 47 /
                    // 20 = 2 with remainder 7.
                    int numpages = totalcount / batchSize;
                    int remainder = totalcount % batchSize;
                    if (remainder > 0) {
                        numpages++;
                    }
                    _model.setPageCount(numpages);
                }
                
                boolean hasNext = false;
                boolean hasPrevious = false;
                
                // Work out whether pagination controls are in order...
                if (requiresPaginationControls(_itemset, rowSize, totalrows)) {
                    hasNext = hasNext(_model, rowSize);
                    hasPrevious = hasPrevious(_model);
                    
                    attributes.put("hasprevious", hasPrevious + "");
                    attributes.put("hasnext", hasNext + "");
                    
                }

                // work out what the display start and end indices are for
                // the UI label that tells users what they are presently viewing
                int displaystartindex = _model.getRelativeStartingIndex() + 1;
                int displayendindex = displaystartindex + rowSize - 1;

                attributes.put("startindex", displaystartindex + "");
                attributes.put("endindex", displayendindex + "");

                //Find out how many items that are currently selected are in other pages.
                int numofselectedrowsincurrentpage = 0;
                int numofselecteditemsinotherpages = 0;
                String logid = null;
                
                Hashtable selectedItems = _model.getSelectedObjIdsAndItems();

                
                // Compare the selected items in the model versus the selected items on the current page.
                // If they are in the current page, then exclude them from the selected items in other pages
                for (int i = startIndex; i < endIndex; i++ ) {
                    // Only items with a log id can match a selection, so rows without one are
                    // never counted as selected.
                    logid = _itemset.getInboxItem(i).getLogId();
                    if(logid != null) {
                        if (selectedItems.containsKey(logid)) {
                            numofselectedrowsincurrentpage++;
                        }
                    }
                }
                
                // For example, 5 selected items with 2 of them on this page gives 3 in other
                // pages.
                numofselecteditemsinotherpages = selectedItems.size() - numofselectedrowsincurrentpage;
                attributes.put("numofselecteditemsinotherpages", numofselecteditemsinotherpages + "");      
                
                attributes.put("showNotification", _model.isShowNotificationMsg() + "");
                // The attributes travel in the start tag, so every attribute has to be set before
                // this call.
                data.addStartTag(T_INBOXENTRIES, attributes);
                // Adds a list of inbox items to the data
                addItems(data, _itemset);
            }
            else {
                // With no item set, the element is written empty and without attributes.
                data.addStartTag(T_INBOXENTRIES, attributes);
            }

            data.addEndTag(T_INBOXENTRIES);

            // Add the number of items
            data.addStartTag(T_NUMBER_OF_ITEMS);

            int count = _model.getCount();

            int numOfRows = 0;
            if (_itemset != null) {
                numOfRows = ((AXPageable) _itemset).getNumberOfRows();
                ((AXPageable) _itemset).getRelativeStartingItemIndex();
            }

            // Without paging controls, the reported count is the number of rows on this page, not
            // the model's count.
            if (!requiresPaginationControls(_itemset, numOfRows,  totalrows)) {
                count = numOfRows;
            }

            data.addString(Integer.toString(count));
            data.addEndTag(T_NUMBER_OF_ITEMS);

            // Add the number of pages info
            Hashtable pageatts = new Hashtable();
            pageatts.put("currentpagenumber", _model.getCurrentPageNumber()+ "");
            pageatts.put("totalpages", _model.getPageCount() +"");
            data.addStartTag(T_NUMBER_OF_PAGES, pageatts);
            data.addEndTag(T_NUMBER_OF_PAGES);

        }
        catch (XDException e) {
            throw new AXException(e.toString());
        }
    }

    /**
     * Adds the alert classification types to the XML. The types are referred to
     * in the docs as simply classifications.
     * @param data only changed by this method
     * @param request used for localisation
     */
    private void addClassificationTypeInfo(XMLData data, PageRequest request)
                                             throws AXException {

        String type = _model.getAlertType();

        Hashtable attributes = new Hashtable();

        attributes = new Hashtable();
        // Hashtable rejects null values, so a null alert type causes a NullPointerException here.
        attributes.put("selectedtype", type);
        // Each classification name becomes its own Type element, in set order.
        data.addStartTag(T_ALERTTYPES, attributes);

        // Now add the available classification types
        AXAlertClassificationItemSet set = _model.getAXClassificationSet();
        int rows = ((AXPageable) set).getNumberOfRows();
        if (rows > 0) {
            for (int i = 0; i < rows; i++) {
                AXAlertClassification alerttype = set.getAlertClassificationItem(i);

                data.addStartTag(T_TYPE);
                data.addString(alerttype.getName());
                data.addEndTag(T_TYPE);
            }
        }
        data.addEndTag(T_ALERTTYPES);
    }

    /**
     * Adds the column header information to the XML to identify the different columns
     * in the Inbox. The values that will appear in the column are localised.
     * @param data only changed by this method
     * @param request used for localisation
     */
    private void addHeaderInfo(XMLData data, PageRequest request)
                                                    throws AXException {

        // The headers are written in the same order as the Col elements in each entry: detail,
        // status, alertname, priority, date, then notificationmsg. The "label" value is the key
        // that pairs a header with its columns.
        data.addStartTag(T_INBOXHEADER);

        String sortCol = _model.getSortColumn();
        String sortdir = _model.getSortDirection();

        Hashtable attributes = new Hashtable();

        String label = null;
        
        // The detail header is only written when the model asks for the detail icon.
        if (_model.isShowDetailIcon()) {
            attributes = new Hashtable();
            label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.VIEW");
            attributes.put("label", "detail");
            attributes.put("value", label);
    
            data.addStartTag(T_HEADER, attributes);
            data.addEndTag(T_HEADER);
        }

        // Add in the 'Status' column
        attributes = new Hashtable();
        label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.STATUS");
        attributes.put("label", "status");
        attributes.put("value", label);
        // Only status, priority and date carry a sort direction. The current sort column gets the
        // model's direction and the others get "nosort". Hashtable rejects a null direction.
        if (sortCol != null && sortCol.equals("status")) {
            attributes.put("sortdir", sortdir);
        }
        else {
            attributes.put("sortdir", "nosort");
        }

        data.addStartTag(T_HEADER, attributes);
        data.addEndTag(T_HEADER);

        // Add in the 'Alert Name' column
        attributes = new Hashtable();
        // The alert name header never carries a sortdir attribute.
        label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.ALERTNAME");
        attributes.put("label", "alertname");
        attributes.put("value", label);

        data.addStartTag(T_HEADER, attributes);
        data.addEndTag(T_HEADER);

        // Add in the 'Priority' column
        attributes = new Hashtable();
        label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.PRIORITY");
        attributes.put("label", "priority");
        if (sortCol != null && sortCol.equals("priority")) {
            attributes.put("sortdir", sortdir);
        }
        else {
            attributes.put("sortdir", "nosort");
        }
        attributes.put("value", label);
        data.addStartTag(T_HEADER, attributes);
        data.addEndTag(T_HEADER);

        // Add in the 'Date' column
        attributes = new Hashtable();
        label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.DATE");
        attributes.put("label", "date");
        if (sortCol != null && sortCol.equals("date")) {
            attributes.put("sortdir", sortdir);
        }
        else {
            attributes.put("sortdir", "nosort");
        }
        attributes.put("value", label);
        data.addStartTag(T_HEADER, attributes);
        data.addEndTag(T_HEADER);

        // Add in the 'Notification Message' column if Notification messages
        // are configured for viewing
        if (_model.isShowNotificationMsg()) {
            attributes = new Hashtable();
            label = LocalizationHelper.getLocalizedAlertMessage(request,
                                    "SRM.ALERT.LABEL.NOTIFICATIONMESSAGE");
            attributes.put("label", "notificationmsg");
            attributes.put("value", label);

            data.addStartTag(T_HEADER, attributes);
            data.addEndTag(T_HEADER);
        }

        data.addEndTag(T_INBOXHEADER);

    }

    /**
     * Iterates over the set of alerts from the current user inbox and creates a row
     * of data for each alert.
     * @param data the data object to add the information to
     * @param set the set of InboxItems to iterate over
     */
    private void addItems(XMLData data, AXInboxItemSet set)
                                                    throws AXException {

        // One Entry is written per row in the current batch. Any XDException is rethrown as an
        // AXException that carries only its text.
        try {
            int rows = ((AXPageable) set).getNumberOfRows();

            for (int i = 0; i < rows; i++) {
                AXInboxItem item = set.getInboxItem(i);

                String logId = item.getLogId();

                Hashtable attributes = new Hashtable();
                // row_id is the index within this page, not within the whole inbox.
                attributes.put("row_id", i + "");
                // Both "selected" and "log_id" are only added when the item has a log id.
                // Hashtable would reject a null value.
                if(logId != null) {
                    if(_model.getSelectedObjIdsAndItems().containsKey(logId)) {
                        if(Output.Debug) {
                            Output.writeWithSessionId(_request, logId + " Selected", 1);
                        }
                        attributes.put("selected", "true");
                    }
                    attributes.put("log_id", logId);  
                }
                

                data.addStartTag(T_ENTRY, attributes);

                AXAlertItemStatusENC status = item.getStatus();

                AXAlertPriorityENC priority = item.getPriority();
                
                String displayLabel = item.getAlertDisplayLabel();
                
                String alertName;
                
                // Prefer the alert display label when one is set
                if(displayLabel != null) {
                    alertName = displayLabel;
                }
                else {
                    alertName = item.getAlertDefName();
                }
                
                String date = item.getLogTimeStamp();

                // The detail column is written as an empty element for every row.
                attributes = new Hashtable();
                attributes.put("label", "detail");

                data.addStartTag(T_COL, attributes);
                data.addEndTag(T_COL);

                attributes = new Hashtable();
                attributes.put("label", "status");

                data.addStartTag(T_COL, attributes);

                // Null status, alert name, priority, date and message are all written as empty
                // strings.
                if (status == null) {
                    data.addString("");
                }
                else {
                    data.addString(status.toString());
                }
                data.addEndTag(T_COL);

                attributes = new Hashtable();
                attributes.put("label", "alertname");

                data.addStartTag(T_COL, attributes);
                if (alertName == null) {
                    alertName = "";
                }
                data.addString(alertName);
                data.addEndTag(T_COL);


                attributes = new Hashtable();
                attributes.put("label", "priority");

                // The urgent flag depends on the priority's text form being exactly "URGENT".
                if (priority != null && priority.toString().equals("URGENT")) {
                    attributes.put("urgent", "true");
                }

                data.addStartTag(T_COL, attributes);
                if (priority == null) {
                    data.addString("");
                } else {
                    data.addString(priority.toString());
                }
                data.addEndTag(T_COL);


                attributes = new Hashtable();
                attributes.put("label", "date");

                data.addStartTag(T_COL, attributes);
                if (date == null) {
                    date = "";
                }
                data.addString(date);
                data.addEndTag(T_COL);

                // Only add the notification message in if the notification messages are
                // configured for viewing
                if (_model.isShowNotificationMsg()) {
                    String notificationMsg = item.getLogDescription();

                    attributes = new Hashtable();
                    attributes.put("label", "notificationmsg");

                    data.addStartTag(T_COL, attributes);
                    if (notificationMsg == null) {
                        notificationMsg = "";
                    }
                    data.addString(notificationMsg);
                    data.addEndTag(T_COL);
                }


                // Close the Entry tag
                data.addEndTag(T_ENTRY);
            }
        }
        catch (XDException e) {
            throw new AXException(e.toString());
        }
    }

    /**
     * Determines whether pagination controls are required for the current request
     * based on the contents of the item set
     * @param itemSet AXInboxItemSet containing the current batch of items
     *        requested by the user
     * @return boolean value identifying whether pagination controls are required
     */
    protected boolean requiresPaginationControls(AXInboxItemSet itemSet, int rowSize,  int totalrows) throws XDException {

        boolean retVal = false;

        int relStartIndex = _model.getRelativeStartingIndex();
        int batchSize = _model.getBatchSize();

        // Controls are left out only on the first page when everything fits there: no rows, a
        // short batch, or all items. Any later page always gets controls.
        if (relStartIndex == 0 &&
             (rowSize == 0 || rowSize < batchSize || rowSize == totalrows)
             ) {
            retVal = false;
        }
        else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Determines whether pagination controls should contain a 'Previous' button based on
     * the request.
     * @param model AlertHomePageModel
     * @return boolean value identifying whether pagination controls should contain a
     * previous button.
     */
    protected boolean hasPrevious(AlertHomePageModel model) throws XDException {

        boolean hasPrevious = false;

        int relStartIndex = model.getRelativeStartingIndex();
        int batchSize = model.getBatchSize();

        // For example, with batch 20, start 0 gives no Previous button and start 20 gives one.
        if (relStartIndex >= batchSize) {
            hasPrevious = true;
        }

        return hasPrevious;
     }


     /**
      * Determines whether pagination controls should contain a 'Next' button based on
      * the request.
      * @param model AlertHomePageModel
      * @param rowSize int representing the number of rows showing in this page
      * @return boolean value identifying whether pagination controls should contain a
      * 'next' button.
      */
     protected boolean hasNext(AlertHomePageModel model, int rowSize) throws XDException {

         boolean hasNext = false;
         int relStartIndex = model.getRelativeStartingIndex();
         int count = model.getCount();
         int batchSize = model.getBatchSize();

         // A count of -1 means the total is not known yet. In that case a full batch is taken as a
         // sign that more items may follow.
         if (count == -1) {
             // still unknown if 'Next' button should be offered.
             if (rowSize >= batchSize) {
                 hasNext = true;
             }
         }
         else {
             // For example, start 40 with 7 rows and count 47 reaches the end, so no Next button
             // is offered.
             if ((relStartIndex + rowSize) < count) {
                 hasNext = true;
             }
         }

         return hasNext;
     }
}
