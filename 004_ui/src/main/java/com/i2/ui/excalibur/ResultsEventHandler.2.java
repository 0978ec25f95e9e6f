package com.i2.ui.excalibur;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Action handlers for the results component. Each casts _handler to ResultsComponent, reads the
 * cached ResultsModel for the state, and returns the URL of the next page.
 */
public class ResultsEventHandler extends ExcaliburEventHandler {

    public String doLoadPowerSearch(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        nextPage = configData.getAdvancedSearchDestination();

        //Obtain the cached model object for the state
        ResultsModel model = getSavedModel(curStateId, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        XDForm xdform = xdItemSet.getXDForm();
        xdform.getBaseXDClass();

        //Get invoker page information
        String page = ExcaliburUtil.getParameter(request, _handler, "page");
        String stateId = curStateId;
        // A nested results model hands the root model's state to the search page, so it
        // initializes from the root results rather than the nested ones.
        if (!model.isRootResultsModel()) {
            ResultsModel rootModel = model.getRootResultsModel();
            String rootPageState = rootModel.getState();
            stateId = rootPageState;
        }
        
        // Switch to destination page
        String url = UIHelper.createPageURL(
        		request,
        		nextPage,
        		"initializefromresults",
        		"&STATE=" + stateId + "&invokerPage=" + page + "&invokerComponent=" + _handler.getComponentName());
        return url;
    }

    public String doLoadValidValues(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        //If in edit mode use the edit valid values destination page.
        String screenType = ExcaliburUtil.getParameter(request, _handler, "SCREEN_TYPE");
        // Only the exact, case-sensitive value "edit" selects the edit destination; null or any
        // other value uses the normal one.
        if (screenType != null && screenType.equals("edit"))
            nextPage = configData.getEditValidValuesDestination();
        else
            nextPage = configData.getValidValuesDestination();

        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        String selectedFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");

        //Set the current form data so that valid value list 
        //is filtered based on the chain values
        mergeFormInput(curStateId, model, request);

        // The property is looked up after mergeFormInput so the valid values model is built from
        // the form as just merged.
        XDProperty prop = model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);

        ExcaliburUtil.getParameter(request, _handler, "page");
        String returnHandler = getHandler().getComponentName();
        ValidValuesModel vvmodel = new ValidValuesModel(prop,
                model.getXDConnection(), curStateId, nextPage, returnHandler, selectedFieldName, destFormId);

        //If in edit mode mark the valid values model as coming from edit
        if (screenType != null && screenType.equals("edit"))
            vvmodel.setComingFromEdit(true);

        // The key is fixed, so each call in the session stores its model under the same name for
        // the valid values page.
        request.setSessionAttribute("VALID_VALUES_MODEL", vvmodel);

        String url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);

        return url;
    }
    
    public String doLoadPropertyInformation(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        nextPage = configData.getPropertyInformationDestination();

        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
 
        XDProperty prop = model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);

        ExcaliburUtil.getParameter(request, _handler, "page");
        String returnHandler = getHandler().getComponentName();
        PropertyInformationModel pimodel = new PropertyInformationModel(prop,
                model.getXDConnection(), curStateId, nextPage, returnHandler);
        

        // The key is fixed, so each call in the session stores its model under the same name for
        // the property information page.
        request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", pimodel);

        String url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);

        return url;
    }
    
    
    /**
     * The doLoadChart action takes the user to the chart page.
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadChart(String curStateId, PageRequest request)
            throws Exception {

        if (Output.Debug)
            Output.writeWithSessionId(request,"Start ResultsEventHandler->doLoadChart()",  5);

        // Start at ms is current time
        long starttime = System.currentTimeMillis();

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // A missing model means no cached state for curStateId, so the method stops here before
        // touching the selection.
        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        
        // Obtain selected objects
        
        ArrayList selectedItems = new ArrayList();
        // The values are the selected items; the list follows Hashtable key enumeration order, not
        // the order the user selected them in.
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        while(enumeration.hasMoreElements()){
        	selectedItems.add(items.get(enumeration.nextElement()));
        }
        // The current page's chart object gets the item set and selection before the URL is built,
        // so the chart page has them when it loads.
        ChartObject chartObject = ChartUtil.getCurrentPageChartObject(request);
        chartObject.getData().setChartData(xdItemSet, selectedItems);
       
        String nextPage = configData.getChartDestination();
        String invoker = ExcaliburUtil.getParameter(request, _handler, "TARGET_PAGE");
        
        String url = UIHelper.createPageURL(request, nextPage,
                "load",
                "STATE=" + curStateId +"&invokerPage=" + invoker);

        long endtime = System.currentTimeMillis();
        // The elapsed time is computed on every call but written to the log only when debug output
        // is on.
        long diff = endtime - starttime;
        if (Output.Debug)
            Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadChart(): Total Time: "
                                      + diff + " milliseconds",  5);

        return url;
    }
    
   /**
    * The doLoadOWC action takes the user to the OWC page.
    * @param curStateId -  the current state information.
    * @param request - the incoming request.
    * @return PageURL - the page URL for revealing the next page
    */
   public String doLoadOWC(String curStateId, PageRequest request)
           throws Exception {

       if (Output.Debug)
           Output.writeWithSessionId(request,"Start ResultsEventHandler->doLoadOWC()",  5);
       // Start at ms is current time
       long starttime = System.currentTimeMillis();

       ResultsConfigData configData =
           (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

       ResultsModel model = getSavedModel(curStateId, request);

       if (model == null)
           throw new ExcaliburException(
               "ResultsModel not available. Session has probably expired");

       // Store Selected Items in model
       storeSelectedObjIdsAndItems(model, request);

       model.getXDItemSet();
       
       // Obtain selected objects
       
       ArrayList selectedItems = new ArrayList();
       Hashtable items = model.getSelectedObjIdsAndItems();
       Enumeration enumeration = items.keys();
       while(enumeration.hasMoreElements()){
       	selectedItems.add(items.get(enumeration.nextElement()));
       }
       
       // The results model is handed over through OWCUtils, and the destination page name is fixed
       // rather than read from the config data.
       OWCUtils.setResultsModel(request, model);
       String nextPage = "OWCPage";
       String invoker = ExcaliburUtil.getParameter(request, _handler, "TARGET_PAGE");
       
       String url = UIHelper.createPageURL(request, nextPage,
               "load",
               "STATE=" + curStateId +"&invokerPage=" + invoker);

       long endtime = System.currentTimeMillis();
       long diff = endtime - starttime;
       if (Output.Debug)
           Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadOWC(): Total Time: "
                                     + diff + " milliseconds",  5);

       return url;
   }
   
    public String doLoadUomDialog(String curStateId, PageRequest request)
            throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
        String invokedComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");
        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        String selectedTextFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
        // Two steps: TEXT_FIELD holds the name of a request parameter, and that parameter holds
        // the field's current value.
        String selectedTextFieldValue = request.getParameter(selectedTextFieldName);
        String selectedUomFieldName = ExcaliburUtil.getParameter(request, _handler, "UOM_FIELD_NAME");
        XDFormProperty prop =
            model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);
        // The key is prefixed with the invoking component's name so several components can keep
        // separate properties; "results1" gives "results1_PROP_FOR_UOM_DIALOG".
        request.setSessionAttribute(invokedComponent + "_PROP_FOR_UOM_DIALOG", prop);

        nextPage = configData.getUOMDialogDestination();

        String page = ExcaliburUtil.getParameter(request, _handler, "page");

        String url = UIHelper.createPageURL(request, nextPage, "load", "STATE=" + curStateId +
                                                            "&invokerComponent=" + _handler.getComponentName() +
                                                            "&invokerPage=" + page +
                                                            "&DEST_FORM_ID=" + destFormId +
                                                            "&TEXT_FIELD=" + selectedTextFieldName +
                                                            "&TEXT_FIELD_VALUE=" + selectedTextFieldValue +
                                                            "&UOM_FIELD=" + selectedUomFieldName);

        return url;
    }

    
    /**
     * The doLoadEdit action takes the user to the single/group edit page as applicable.
     * If the user has selected no item and the query class is a bottom class, the edit
     * page is opened without an object id; otherwise an alert is set on the model.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadEdit(String curStateId, PageRequest request)
            throws Exception {
    	
        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        XDClass queryXDClass = (XDClass) xdItemSet.getXDForm().getQueryXDClass();
        String classDBName = queryXDClass.getDBName();
        String objIdstr = "";

        //Add delimeter '|' between the each of the obj_ids.
        String objid = null;
        // Keys are the selected object ids and must be Strings, since each is cast below. The
        // joined order follows Hashtable key enumeration, not selection order; for example ids
        // 101, 205 and 330 give "101|205|330".
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        int count = 0;
        while(enumeration.hasMoreElements()) {
            objid = (String) enumeration.nextElement();
            if ( count == 0)
                objIdstr = objIdstr + objid;
            else
                objIdstr = objIdstr + "|" + objid;
            count++;
        }
       
        
        String nextPage = null;
        // Only a selection of two or more items uses the group edit page; one item, or none for an
        // insert, uses the single edit page.
        if (items.size() > 1) {
               nextPage = configData.getGroupEditDestination();
            }
            else {
               nextPage = configData.getEditDestination();
            }
        String queryString = "CLS_DBNAME=" + classDBName +
                             "&STATE=" + curStateId  +
                             "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page");
        String url = null;
        
        // Four outcomes. More than one selected id goes out as OBJ_IDS, exactly one as OBJ_ID, and
        // none opens the edit page without an id to insert into a bottom class. Otherwise an alert
        // is set and the method returns null.
        if ( items.size() > 1) {
            queryString = queryString + "&OBJ_IDS=" + objIdstr;            
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else if (items.size() == 1) {
            queryString = queryString + "&OBJ_ID=" + objIdstr;
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else if ( queryXDClass.isBottomClass() ) {
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else {
        	model.setAlert("Can not Insert Item into this class. This is not a bottom class.");
        	model.setHasError(true);
        }
        return url;
    }

    /**
     * The doLoadBulkUpdate action takes the user to the bulk update page.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadBulkUpdate(String curStateId, PageRequest request)
            throws Exception {

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        XDClass queryXDClass = (XDClass) xdItemSet.getXDForm().getQueryXDClass();
        String classDBName = queryXDClass.getDBName();
        String objIdstr = "";

        //Add delimeter '|' between the each of the obj_ids.
        String objid = null;
        // Same joining as doLoadEdit. Here OBJ_IDS is always sent, so an empty selection yields
        // "OBJ_IDS=" with an empty value.
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        int count = 0;
        while(enumeration.hasMoreElements()) {
            objid = (String) enumeration.nextElement();
            if ( count == 0)
                objIdstr = objIdstr + objid;
            else
                objIdstr = objIdstr + "|" + objid;
            count++;
        }
       
        
        String nextPage = configData.getBulkUpdateDestination();
        String queryString = "CLS_DBNAME=" + classDBName +
                             "&STATE=" + curStateId  +
                             "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page");
       
        queryString = queryString + "&OBJ_IDS=" + objIdstr;            
        String url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        return url;
    }

    public String doLoadItemSelector(String curStateId, PageRequest request)
            throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        //At this point we need to merge the changes made to each of the 
        //modified rows
        Hashtable editedItems = model.getEditedItems();
        Enumeration enumeration = editedItems.keys();
        boolean retVal = true;
        while(enumeration.hasMoreElements()) {
            //get the selected row number
            boolean mergeRet = true;
            // The edited-items table is keyed by Integer row number and maps each row to its edit
            // operation.
            Integer selectedRow = (Integer) enumeration.nextElement();
            XDEditOperationENC op = (XDEditOperationENC) editedItems.get(selectedRow);

            // Rows marked NOOP or DELETE carry no form input to merge, so only rows with another
            // edit operation are merged back into the item set.
            if (op == XDEditOperationENC.NOOP || op == XDEditOperationENC.DELETE)
                continue;

            mergeRet = mergeFormInputIntoItemSet(model, request, selectedRow.intValue());
            // Latch on the first failure: once retVal is false it stays false, but the loop still
            // merges every remaining edited row, so each row is attempted and the failure is
            // reported once after the loop.
            if (retVal)
                retVal = mergeRet;
        }

        // If any row failed to merge, the alert is set and null is returned, so the pointer alias
        // and selected row below are not stored and no navigation URL is built.
        if (!retVal) {
            String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
            model.setAlert(errMsg);
            model.setHasError(true);
            return null;
        }

        String pointerAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
        model.setSelectedPointerAlias(pointerAlias);

        String selectedRowNum = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
        // SELECTED_ROWS is parsed as one integer; a value that is not a number throws
        // NumberFormatException.
        if (selectedRowNum != null)
            model.setSelectedItemSelectorRow(Integer.parseInt(selectedRowNum));

        String pointedClsName = ExcaliburUtil.getParameter(request, _handler, "POINTED_CLS_NAME");
        nextPage = configData.getItemSelectorDestination();

        String page = ExcaliburUtil.getParameter(request, _handler, "page");

        String url = UIHelper.createPageURL(request, nextPage, "init", "CLS_NAME=" + pointedClsName + "&STATE=" + curStateId + "&invokerPage=" + page);

        return url;
    }

    /**
     * The doDetail action happens for a multi row picker/update results page when the
     * Details action button is clicked. This evt handler: 
     * 1) gets the current results model, and checks if at least one item is selected.
     *    If not, it throws an exception.
     * 2) stores the first selected item (fetched through the detail form if so
     *    configured) as the "compare_itemdetails" state attribute.
     * 3) calls UIHelper.createPageURL to create and return the page URL. 
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doDetail(String curStateId, PageRequest request)
            throws Exception {

        if (Output.Debug)
            Output.writeWithSessionId(request,"Start ResultsEventHandler->doDetail()",  5);

        // Start at ms is current time
        long starttime = System.currentTimeMillis();

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // Get selected object
        XDItemSet xdItemSet = model.getXDItemSet();

        String selectedRowsStr = ExcaliburUtil.getParameter(
            request, _handler, "SELECTED_ROWS");

        Vector selectedRows = extractRows(selectedRowsStr);

        // Only the first selected row is used; any further selected rows are ignored.
        if (selectedRows.size() < 1)
            throw new ExcaliburException(
                "Atleast 1 row needs to be selected for Detail");

        model.getXDConnection();

        // The selected item is taken from the results item set before xdItemSet may be switched to
        // the detail form's item set below.
        XDItem selectedItem = xdItemSet.getXDItem(
            ((Integer) selectedRows.elementAt(0)).intValue());
        
        Vector items = new Vector();
        
        // With detail config, the detail form's item set is cleared to one row, which gets the
        // selected object and its fetched values. If no object is found for the row, row 0 is left
        // as a freshly inserted empty row.
        if ( configData.isUseDetailConfigForItemDetails() ) { 
        	XDObject selectedObject = xdItemSet.getXDObject(
        			((Integer) selectedRows.elementAt(0)).intValue());
        	XDForm xdForm = ((XDObject) selectedItem).getBottomXDClass().getDetailXDForm();
        	xdItemSet = xdForm.getXDItemSet();
        	xdItemSet.removeAllRows();
        	xdItemSet.insertRowAtBeginning();
        	
            if(selectedObject != null) {
            	xdItemSet.setXDObject(0, selectedObject);
            	xdItemSet.fetchValues(0);
            }
        	items.addElement( xdItemSet.getXDItem(0) );
        }
        else {
            items.addElement(selectedItem);
        }
        
        // Stored as a one-element Vector under "compare_itemdetails" for the item details page to
        // read from state.
        ExcaliburUtil.setStateAttribute(curStateId, request,
            "compare_itemdetails", items);

        String url = UIHelper.createPageURL(
            request, configData.getItemDetailsDestination(),
            null, "STATE=" + curStateId    
        );

        long endtime = System.currentTimeMillis();
        long diff = endtime - starttime;
        if (Output.Debug)
            Output.writeWithSessionId(request, "End ResultsEventHandler->doDetail(): Total Time: "
                                      + diff + " milliseconds",  5);

        return url;
    }
    
    public String doLoadSortSelection(String curStateId, PageRequest request)
            throws Exception {

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        Vector displayedProps = model.getDisplayedProperties(xdItemSet);
        
        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
        String invokedComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");
        
        Hashtable props = new Hashtable();
        
        int numProps = 0;
        
        // A null list of displayed properties is treated as empty, so an empty table is still
        // stored in the session.
        if ( displayedProps != null )
            numProps = displayedProps.size();
        
        XDFormProperty currProp = null;
        String alias = null;
        String label = null;
        XDSortDirectionENC sortDirection = null;
        int sortOrder = 0;
        
        for ( int i = 0; i < numProps; i++ ) {
            currProp = (XDFormProperty) displayedProps.elementAt(i);
            alias = currProp.getUniqueIdentificationString();
            label = currProp.getLabel();
            
            // Properties under a pointer get the pointer's label as a prefix, for example
            // "Supplier" and "Name" give "Supplier->Name".
            if ( ((XDProperty) currProp).isUnderPointer() ) {
                label = ((XDProperty) currProp).getPointerXDProperty().getLabel()
                + "->" + label;
            }
            
            sortDirection = currProp.getSortDirection();
            sortOrder = currProp.getSortOrder();

            Property prop = new Property(alias, label, sortDirection, sortOrder);
            // The table is keyed by alias, so a repeated alias keeps only the last property.
            props.put(alias, prop);
        }
        request.setSessionAttribute("SORT_PROPERTIES", props);
        
        String nextPage = "";
        nextPage = configData.getMultiColumnSortSetupDestination();
        String url = UIHelper.createPageURL(request, nextPage,
            "load",
            "STATE=" + curStateId +
            "&DEST_FORM_ID=" + destFormId +
            "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page") +
            "&invokerComponent=" + invokedComponent);
            
        return url;  
    }
    
    /**
     * The doLoadSubCaregoryBrowser action takes the user to the sub-category browser page.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadSubCaregoryBrowser(String curStateId, PageRequest request)
            throws Exception {

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // Name of the query class of the current item set
        XDItemSet xdItemSet = model.getXDItemSet();
        // The query class name is sent as START_CLASS and the selected item's bottom class name as
        // CLS_LABEL.
        String queryClassName = ((XDName)xdItemSet.getXDForm().getQueryXDClass()).getName();
        
        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.elements();

        // The last enumerated selected item is used
        XDItem item = null;
        // The loop leaves item holding the last element enumerated. Hashtable order is
        // unspecified, so with several selected items the chosen one is not tied to selection
        // order.
        while(enumeration.hasMoreElements()) 
        {
            item = (XDItem) enumeration.nextElement();
        }
        
        // At least one item must be selected, because item is still null here when the selection
        // is empty.
        String bottomClsName = ((XDName)((XDObject)item).getBottomXDClass()).getName();

        String url = UIHelper.createPageURL(request,
                    configData.getSubCategoryBrowserDestination(),
                    "init", "STATE=" + curStateId +
                    "&START_CLASS=" + queryClassName +  
                    "&CLS_LABEL=" + bottomClsName +  
                    "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page"));
        
        return url;
    }
}
