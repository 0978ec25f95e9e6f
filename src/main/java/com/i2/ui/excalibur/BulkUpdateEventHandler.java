/*
 * Handles the events of a bulk-update component that edits many objects of one class together
 * through a single XDItemSet. The form input is merged into row 0, which acts as the reference
 * item. On save, the values modified on row 0 are copied to the later rows, and one MODIFY edit
 * runs over the whole set. handleEvent covers the events that change the model and returns it for
 * rendering, while handlRedirectEvents covers the events that send the user to another page and
 * redirects there. The model lives as a state attribute named after the component, so "load"
 * (doInitModel) has to run before the other events can find it.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * "Bulk Update" functionality
 *
 */

public class BulkUpdateEventHandler extends BaseEditEventHandler {
    
    //###########################################################
    // Constructor
    //###########################################################

    public BulkUpdateEventHandler(ExcaliburComponent handler) {
        // Keeps the owning component as _handler; its name, model storage and BulkUpdateConfigData
        // are read from it throughout.
        super( handler );   
    }
    
    //###########################################################
    // Event handling
    //###########################################################

    public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) 
        throws ExcaliburException {
        
        // Sends a model-changing event to its do* method and returns the model to render. An event
        // aimed at another component returns the saved model untouched. Any exception is recorded
        // on the current model as an alert instead of being thrown, so the page can show it.
        ExcaliburComponentModel model = null;
          
        request.getXMLData();
        try {
            if ( !eventTargetedForThisComponent(request) ) { 
                model = getSavedModel(curStateId, request);  
                return model; 
            }
            // A missing event is treated as "noop", which no branch below matches, so it ends up
            // in doDefault.
            if ( event == null ) event = "noop";
            
            if ( event.equals("load") ) { 
                model = (BulkUpdateModel)doInitModel(curStateId, request);
            }
            else if ( event.equals("applyitemselector") ) {
                // Select a pointed object for pointer prop.
                curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
                model = doApplyItemSelection(curStateId, request);
            }
            else if ( event.equals("cancelitemselection") ) { 
                curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
                model = doCancelItemSelection(curStateId, request);
            }
            else if ( event.equals("nullifyproperty") ) {
                model = doNullifyProperty(curStateId, request);
            }
            else if ( event.equals("undonullifyproperty") ) { 
                model = doUndoNullifyProperty(curStateId, request);
            }
            else if ( event.equals("save") ) {    
                model = doSave(curStateId, request);  
            }
            else { 
                model = doDefault(curStateId, request); 
            }
        } 
        catch (Exception e) { 
            // The alert is set only once. If the model already has an error, its earlier alert and
            // exception are kept. An XDException gets its message localized with the connection's
            // locale when one is available; any other exception uses its own localized message.
            Output.write(e);
            e.printStackTrace();
            // turn on hasError boolean for model 
            try {
                model = getModel( curStateId, request );
                if ( model != null && !model.getHasError() ) {
                    XDConnection con = model.getXDConnection();
                    Locale locale = null;
                    if ( con != null ) {
                        locale = ((XDBaseConnection)con).getXDLocaleInfo().getLocale();
                    }
                    if ( locale != null && e instanceof com.i2.explore.xdapi.XDException ) {
                        model.setAlert(((XDException)e).getLocalizedMessage(locale));
                    }
                    else {
                        model.setAlert(e.getLocalizedMessage());
                    }
                    model.setException( e );
                    model.setHasError(true);
                }
            } 
            catch (Exception eignore) {}
            // The exception escapes, wrapped, only when no model could be found to carry it.
            if (model == null) throw new ExcaliburException (e);
        }
        
        return model;
    }
    
    /**
     * Returns true when the request was answered with a redirect. For an event aimed at another
     * component it returns true when this state has no saved model, or when reading that model
     * throws; otherwise false. An unrecognized event leaves eventHandled false, so handleEvent
     * gets the request instead. A failure becomes a request alert and also returns false.
     */
    public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) 
        throws Exception {
        
        if ( !eventTargetedForThisComponent(request) ) {  
            BulkUpdateModel model = null;
            try {
                model = (BulkUpdateModel)getSavedModel(curStateId, request);  
            }
            catch (Exception e) { 
                return true; // redirect
            }
            if (model == null) { return true; }  // redirect
            else { return false; } 
        }   
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        
        boolean eventHandled = false;
        String url = null;
        try {
            if ( event.equals("loaditemselector") ) { 
                url = doLoadItemSelector(curStateId, request);
                eventHandled = true;
            }
            else if ( event.equals("loadvalidvalues") ) {
                url = doLoadValidValues(curStateId, request);
                eventHandled = true;
            }
            else if ( event.equals("loadpropertyinfo") ) {
                // Stores a PropertyInformationModel for the SELECTED_PROP property in the session,
                // together with this component's name and state id, then redirects to
                // PropertyInfoPage.
                String nextPage = "PropertyInfoPage";
                BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
                String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
                XDFormProperty xdprop = (XDFormProperty)getXDPropertyGivenAlias(model, selectedAlias);
                String pageId = ExcaliburUtil.getParameter(request, _handler, "page");      
                String returnHandler  = _handler.getComponentName();
                
                PropertyInformationModel pimodel = new PropertyInformationModel(xdprop, model.getXDConnection(),
                    											curStateId, nextPage, returnHandler);
                request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", pimodel);
                eventHandled = true;
                url = UIHelper.createPageURL(request, nextPage, null, 
                        "STATE="+curStateId);               
            }
            else if ( event.equals("loadattachments") ) { 
                url = doAttachments(curStateId, request);
                eventHandled = true;
            }
            else if ( event.equals("loadnotes") ) {
                url = doNotes(curStateId, request);
                eventHandled = true;
            }
            // The redirect happens only after one of the branches above has produced a URL.
            if ( eventHandled ) UIHelper.redirect(request, url);
        } 
        catch (Exception e) { Output.write(e); UIHelper.addAlert(request, e.getMessage(), e); eventHandled = false; }
        return eventHandled;
    }
    
    /**
     * Builds a ValidValuesModel for the property named by SELECTED_PROP and stores it in the
     * session under VALID_VALUES_MODEL. TEXT_FIELD and DEST_FORM_ID are passed into the model
     * unchanged. The returned URL carries only the page and the state, with no event.
     */
    protected String doLoadValidValues(
	    String  curStateId,
	    PageRequest request) throws Exception {
	    
	    String nextPage = "EditValidValuesPage";
	    
	    BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
	    String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
	    String selectedFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
	    String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
	    XDProperty prop = getXDPropertyGivenAlias(model, selectedAlias);
	    XDUOM currentUom = null;
	    
	    // The unit comes from the form field "u_<alias>". For alias WEIGHT that is parameter
	    // "u_WEIGHT", matched by label against the property's units. An empty value counts as no
	    // unit. A label that matches no unit leaves currentUom null, so setCurrentXDUom is not
	    // called.
	    String duom = ExcaliburUtil.getParameter(request, _handler, "u_"+selectedAlias);
	    if ( duom != null && duom.equals("") ) duom = null;
	    XDUOM xdUom = null;
	    if ( duom != null ) {
	        XDUOM[] uoms = prop.getXDUOMs();
	        for (int i=0; i<uoms.length; i++) {
	            xdUom = uoms[i];
	            if (xdUom.getLabel().equals(duom) ) {
	                currentUom = xdUom;
	                break;
	            }
	        }
	    }
	    
	    String pageId = ExcaliburUtil.getParameter(request, _handler, "page");
	    String returnHandler  = _handler.getComponentName();
	    ValidValuesModel vvmodel = new ValidValuesModel(prop, model.getXDConnection(), 
								    curStateId, nextPage, 
	    									returnHandler, selectedFieldName, destFormId);  
	    if ( currentUom != null) vvmodel.setCurrentXDUom(currentUom);
	    vvmodel.setComingFromEdit(true);
	    request.setSessionAttribute("VALID_VALUES_MODEL", vvmodel);
	    // Built by hand rather than with createPageURL. For state s1 this gives
	    // "<base>?page=EditValidValuesPage&STATE=s1".
	    String url = UIHelper.getBaseURL(request) + "?page=" + nextPage + "&STATE=" + curStateId;
	    return url;
    }
    
    /**
     * Merges the current form input into the saved item set first, so values already typed are
     * kept while the user is on the selector page. It records which pointer alias the selection is
     * for; doApplyItemSelection reads that alias back. It then returns a URL, with event init, to
     * the configured item-selector page.
     */
    protected String doLoadItemSelector(String curStateId, PageRequest request) throws Exception {   
        BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
        mergeFormInputIntoItemSet(model, request);
        String pointerAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
        model.setSelectedPointerAlias(pointerAlias);
        XDClass xdClass = ExcaliburUtil.getXDClass(model.getXDConnection(), request, (_handler));
        String page = ExcaliburUtil.getParameter(request, _handler, "page"); 
        
        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        String targetPage = configData.getItemSelectorDestination();
        // For class DB name PERSON, state s1 and page BulkPage this gives
        // "CLS_NAME=PERSON&STATE=s1&invokerPage=BulkPage".
        String queryString = "CLS_NAME="+xdClass.getDBName() + "&STATE="+curStateId+
            "&invokerPage="+page;
        String event = "init";
        String url = UIHelper.createPageURL(request, targetPage, event, queryString);
    
        return url;
    }
    
    /**
     * Sets the pointer on row "0" to the chosen OBJ_ID, using the alias stored by
     * doLoadItemSelector. That event must therefore have been handled earlier for the same model.
     * The flag set here tells the model the request comes back from the selector.
     */
    protected BulkUpdateModel doApplyItemSelection(String curStateId, PageRequest request) throws Exception {
        BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
        XDItemSet xdItemSet = (XDItemSet)model.getXDItemSet();
        String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
        String pointerAlias = model.getSelectedPointerAlias();
        populatePointer(request, xdItemSet, "0", pointerAlias, selectedObjId);
        model.setState(curStateId);
        model.setIsComingFromItemSelector(true);
	    return model;
    }

    /**
     * Merges the form input, then sets row 0's value for SELECTED_PROP to null with no unit. A
     * false result from setXDItemSetValue is raised as an ExcaliburException carrying the model's
     * alert. Marking the property makes later merges skip it. Without the mark, the empty form
     * field would revert the null on the next merge.
     */
    protected BulkUpdateModel doNullifyProperty(String curStateId, PageRequest request) 
        throws com.i2.explore.xdapi.XDException, Exception {

        BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
        mergeFormInputIntoItemSet(model, request);
        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        XDItemSet itemSet = model.getXDItemSet();
        XDFormProperty prop = (XDFormProperty)getXDPropertyGivenAlias(model, selectedAlias);
        boolean retVal = setXDItemSetValue(model, 0, prop, null, null, false);
        if (!retVal) throw new ExcaliburException(model.getAlert());
        model.markPropForNull(prop);
        return model;
    }
    
    /**
     * Runs the merge while the property is still marked, so its form field is ignored. It then
     * reverts row 0's value and removes the mark, so later merges read the field again.
     */
    protected BulkUpdateModel doUndoNullifyProperty(String curStateId, PageRequest request) 
        throws com.i2.explore.xdapi.XDException, Exception {
        BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
        mergeFormInputIntoItemSet(model, request);
        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        XDFormProperty prop = (XDFormProperty)getXDPropertyGivenAlias(model, selectedAlias);
        XDItemSet itemSet = model.getXDItemSet();
        XDItem refItem = itemSet.getXDItem(0);
        refItem.revertValue(prop);
        model.demarkPropForNull(prop);
        return model;
    }

    /**
     * Reads the model with getModel, not getSavedModel, merges the form input, and puts the item
     * set into the state under "attachments_itemset". The URL targets the configured attachments
     * page with event "load" and a fixed CLS_NAME=S_GPH_CLASS.
     */
    protected String  doAttachments(String curStateId, PageRequest request) throws Exception {
        
        BulkUpdateModel model = (BulkUpdateModel)getModel(curStateId, request);
        mergeFormInputIntoItemSet(model, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        ExcaliburUtil.setStateAttribute(curStateId, request, "attachments_itemset", xdItemSet);
        String page = ExcaliburUtil.getParameter(request, _handler, "page"); 
      
        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        String nextPage = configData.getAttachmentsDestination();
        String url = UIHelper.createPageURL(request, nextPage, "load", "STATE="+curStateId+
                "&invokerPage="+page+"&CLS_NAME=S_GPH_CLASS");

        return url;
    }
    
    /**
     * Same pattern as doAttachments, using the state key "notes_itemset" and the configured notes
     * page, and adding no class parameter.
     */
    protected String  doNotes(String curStateId, PageRequest request) throws Exception  {
        
        BulkUpdateModel model = (BulkUpdateModel)getModel(curStateId, request);
        mergeFormInputIntoItemSet(model, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        ExcaliburUtil.setStateAttribute(curStateId, request, "notes_itemset", xdItemSet);
        String page = ExcaliburUtil.getParameter(request, _handler, "page");    
        
        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        String nextPage = configData.getNotesDestination();
        String url = UIHelper.createPageURL(request, nextPage, "load", "STATE="+curStateId
                +"&invokerPage="+page);
 
        return url;
    }

	/**
	 * Builds a new model for the state. It drops any existing one and resolves the class and form
	 * from the request. It rejects compound forms and works out where Cancel should lead from the
	 * HTTP history. It adds one row per id in OBJ_IDS, then stores the new model through the
	 * component. patternName stays null, so getXDItemSet always gets a null pattern.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) 
        throws Exception {

        ExcaliburComponentModel model = getModel(curStateId, request);
        // Removing the old attribute makes a reload start from a new item set instead of reusing
        // values merged earlier.
        if (model != null) { ExcaliburUtil.removeStateAttribute(curStateId, request, _handler.getComponentName()); }
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        
        // Get the parameters if any
        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        String clsDBName = null;
        String formName = null;
        String patternName = null;
       
        // First look for CLS_DBNAME then CLS_NAME
        clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_DBNAME");    
        // CLS_DBNAME wins when both parameters are given; CLS_NAME is read only when it is absent.
        if (clsDBName == null) {
            clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
        }
       
        formName = ExcaliburUtil.getParameter(request, _handler, "FORM_NAME");
        XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName(clsDBName);
        XDItemSet xdItemSet = getXDItemSet(xdClass, formName, patternName);
        XDForm xdform = xdItemSet.getXDForm();
        // Compound forms are rejected before any rows are added, with a localized alert as the
        // exception message.
        if (xdform.isCompound()) {
            String message = LocalizationHelper.getLocalizedAlertMessage(request, 
                "Excalibur.BulkUpdateComponent.COMPOUND_FORMS_NOT_ALLOWED");
            throw new ExcaliburException(message);
        }
        
        // Cancel to the most recently visited page
        String cancelPage =null;
        String cancelUrl = null;
        HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(
			request.getServletRequest().getSession());
	HttpHistory history = manager.getMostRecent();

	// The Cancel target is the most recently visited page. When that page equals this request's
	// "page" parameter, the next history entry is used instead, because the first element of the
	// enumeration is taken to be the most recent entry itself. With no earlier entry, history
	// stays the most recent one, so Cancel leads back to the current page.
	if (history != null) {
		cancelPage = history.getPageId();
                cancelUrl = history.getURL();
                // If the most recent is the current page, don't cancel to the
                // current page. Find something before
                if ( cancelPage.equals(ExcaliburUtil.getParameter(request, _handler, "page"))) {
                    Enumeration enumeration = manager.histories();
                    // First is itself
                    enumeration.nextElement();
                    if ( enumeration.hasMoreElements() ) {
                        history = (HttpHistory)enumeration.nextElement();
                    }
                    cancelPage = history.getPageId();
                    cancelUrl = history.getURL();
                }
                // Replace the noop event with refresh
                int index = cancelUrl.indexOf("EVENT=noop");
                if ( index > 0 ) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(cancelUrl.substring(0, cancelUrl.indexOf("EVENT=noop")));
                    buf.append("EVENT=refresh");
                    buf.append(cancelUrl.substring(cancelUrl.indexOf("EVENT=noop")+"EVENT=noop".length()));
                    cancelUrl = buf.toString();
                }
	}

        // OBJ_IDS is split on "|", and StringTokenizer drops empty tokens, so "11||12" yields two
        // ids. Each object is fetched and appended as a new last row. When xdClass is not a bottom
        // class, each row targets the object's own bottom class; otherwise every row targets
        // xdClass.
        String objIds = ExcaliburUtil.getParameter(request, _handler, "OBJ_IDS");
        if (objIds != null) {
            StringTokenizer tokenizer = new StringTokenizer(objIds, "|");
            XDClass targetClass = xdClass;
            while(tokenizer.hasMoreTokens()) {
                String objId = tokenizer.nextToken();
                XDObject obj = ((XDBaseConnection)conn).getXDObject(objId);
                if ( !xdClass.isBottomClass() ) targetClass = obj.getBottomXDClass();
                xdItemSet.insertRowAtEnd();
                int index = xdItemSet.getNumberOfRows()-1;
                xdItemSet.setXDObject(index, obj);
                xdItemSet.setTargetXDClass(index, targetClass);
            }
        }        
                                                    
        // The model keeps the cancel page and URL together with the invoking page. It is then
        // registered for this state so that getModel and getSavedModel can find it on later
        // requests.
        model = new BulkUpdateModel(conn, xdItemSet, cancelPage, cancelUrl, curStateId,
            ExcaliburUtil.getParameter(request, _handler, "page"));
        ((BulkUpdateModel)model).setCurrentXDFormName(formName); 
        _handler.setModel(curStateId, request, model); 
            
        return model;
    }
    
    /**
     * Saves the bulk edit. It merges the form into row 0 and stops with a DATA_NOT_MODIFIED alert
     * if nothing was changed. Otherwise it copies row 0's changes to every row and runs one MODIFY
     * edit. SAVE_OPTION "abort" selects ABORT; any other value selects CONTINUE. OCA validation is
     * switched on only when the configuration asks for it.
     */
    public BulkUpdateModel doSave(String curStateId, PageRequest request) 
        throws com.i2.explore.xdapi.XDException, Exception {
        BulkUpdateModel model = (BulkUpdateModel)getSavedModel(curStateId, request);
        String saveOption = ExcaliburUtil.getParameter(request, _handler, "SAVE_OPTION");
        XDItemSet xdItemSet = model.getXDItemSet();
        XDConnection conn = model.getXDConnection();
        mergeFormInputIntoItemSet(model, request);
        XDItemSet itemSet = model.getXDItemSet();
        // Checked after the merge, so it reflects this request's input and not only earlier
        // events.
        if ( !isItemModified(itemSet.getXDItem(0)) ) {
            String message = LocalizationHelper.getLocalizedAlertMessage(request, 
                "Excalibur.BulkUpdateComponent.DATA_NOT_MODIFIED");
            model.setAlert(message);
            model.setHasError(true);
            return model;
        }
        // Must come before executeEdit, since until then only row 0 holds the new values.
        copyValues(request, xdItemSet);
	    xdItemSet.setEditOperation(XDEditOperationENC.MODIFY);
        // abort the whole edit on the first failure
        if (saveOption.equals("abort")) { 
        xdItemSet.getXDForm().setEditFailureMode(XDEditFailureModeENC.ABORT);
	    }
	    else { // continue when encounter error
            xdItemSet.getXDForm().setEditFailureMode(XDEditFailureModeENC.CONTINUE);
	    }
       BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
       boolean isEnableOCAValidation = configData.isEnableOCAValidation();
      
       if (isEnableOCAValidation) {
           xdItemSet.getXDForm().enableOCA(true);
       }
	    // On failure, the first failed row sets the EDIT_FAILURE alert and hasError once. Each
	    // failed row's exception replaces the model's exception, so under CONTINUE, if rows 2 and
	    // 5 fail, the exception from row 5 is kept. Under "abort" the method returns at the first
	    // failed row.
	    if ( !xdItemSet.executeEdit() ) {
            boolean setFailureAlert = false;
            for (int i=0; i<xdItemSet.getNumberOfRows(); i++) {
                XDItem item  = xdItemSet.getXDItem(i);
                if ( item.getEditStatus() == XDEditStatusENC.FAILED) {
                    if (!setFailureAlert) {
                       String message = LocalizationHelper.getLocalizedAlertMessage(request, 
                           "Excalibur.BulkUpdateComponent.EDIT_FAILURE");
                        model.setAlert(message);
                        model.setHasError(true);
                        setFailureAlert = true;
                    }
		        com.i2.explore.xdapi.XDException ex = item.getEditXDException();
                model.setException(ex);
                if (saveOption.equals("abort")) return model;
                model.setException(ex);
                }
            }
        return model;
        }
        // Success sets only an informational alert; hasError is left unchanged.
        String message = LocalizationHelper.getLocalizedAlertMessage(request, 
            "Excalibur.BulkUpdateComponent.SUCCESS_INFO");
        model.setAlert(message);
        return model;
     }
   
    
    //###########################################################
    // protected methods
    //###########################################################
    
   protected void mergeFormInputIntoItemSet(BulkUpdateModel model, PageRequest req) 
        throws com.i2.explore.xdapi.XDException, Exception { 
        
        // Clears the old alert, then merges every column that is shown, is not a key, is not a
        // system column and is not derived externally. When useIsEditable is set, the column must
        // also be editable. Columns marked for null are skipped. Every column is merged even after
        // a failure, and a single ExcaliburException with the model's alert is thrown at the end.
        model.resetAlert();
        XDItemSet itemSet = model.getXDItemSet();
        XDForm xdform = itemSet.getXDForm();
        boolean retVal = true;
        boolean isValueModified = false;
        
        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        boolean useIsEditable = configData.useIsEditable();
        XDFormProperty[] columns = xdform.getXDFormProperties();
        for (int i=0; i<columns.length; i++) {
            XDFormProperty column = columns[i];
            if (column.isHidden() || column.isHiddenFromDisplay() || column.isPointedPseudoPrimaryKey() 
            	|| column.isPrimaryKey() 
    	    	|| column.isSystem() || column.isDerivedExternally()) continue; 
            if (useIsEditable && !column.isEditable() ) continue; 
            // First check if this property has been explicitly nullified by the user using the checkbox
            if ( model.isPropMarkedForNull(column) ) { continue; }
            boolean flag = mergeColumnValue(model, column, req, useIsEditable);  
            // retVal keeps its first false. Flags true, false, true leave it false.
            if(retVal) { retVal = flag; }
        }
        if (!retVal) { throw new ExcaliburException(model.getAlert()); }
    }
    
    protected boolean mergeColumnValue(BulkUpdateModel model, XDFormProperty column,
	    PageRequest req, boolean useIsEditable) throws com.i2.explore.xdapi.XDException, Exception {

        // Reads the value from "e_<alias>" and the unit from "u_<alias>". A missing or empty value
        // reverts row 0 for the column. A non-empty value is set on row 0 with the matched unit.
        // The return is false if any set, including a nested key merge, failed.
        XDItemSet itemSet = model.getXDItemSet();
        String alias = column.getUniqueIdentificationString();
        ((XDProperty)column).getDisplayType();
        String editField = "e_"+alias;
        String uomField = "u_"+alias;
        boolean retVal = true;
            String value = ExcaliburUtil.getParameter(req, _handler, editField);
            if (value == null) { value = ""; }
            if (value.equals("") ) {  
                // revert 
                XDItem refItem = model.getXDItemSet().getXDItem(0);
                // A pointer can be set by typing its key values, which arrive as separate form
                // fields. These are merged recursively first, and the pointer is reverted only
                // when none of the keys then holds a value.
                if (((XDProperty)column).isPointer()) {
                    // If it is a pointer then check the primary key values specified in the form
                    XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys();
                    if (pkeys != null && pkeys.length > 0) {
                        for ( int j=0; j<pkeys.length; j++) {
                            boolean flag = true;
                            XDFormProperty pkey = (XDFormProperty)pkeys[j];
                            if (pkey.isHidden() || pkey.isHiddenFromDisplay() || pkey.isPointedPseudoPrimaryKey()) continue;
                            flag = mergeColumnValue(model, pkey, req, useIsEditable);
                            if(retVal) { retVal = flag; }
                        }
                    }
                    if (!hasPrimaryKeyValues(column, refItem) ) {
                        // No primary key values, so revert
                        refItem.revertValue(column);
                    }
                }
                else {
                    refItem.revertValue(column);
                }
            } 
            else { 
                XDUOM xdUom = null;
                String duom = ExcaliburUtil.getParameter(req, _handler, uomField);
                if ( duom != null && duom.equals("") ) duom = null;
                if (Output.Debug) Output.write(column.getLabel()+" = "+value+" @"+duom, 1 );
                // A unit matched by label is also recorded on the model as the column's display
                // unit. An unmatched label passes a null unit to setXDItemSetValue.
                if ( duom != null ) {
                    XDUOM[] uoms = ((XDProperty)column).getXDUOMs();
                    for (int i=0; i<uoms.length; i++) {
                        if (uoms[i].getLabel().equals(duom) ) {
                            xdUom = uoms[i];
                            model.setDisplayUOM(column, xdUom);
                            break;
                        }
                    }
                }
                retVal = setXDItemSetValue(model, 0, column, value, xdUom, false); 
            }
        return retVal;
    }
    
    /**
     * Uses the same column filter as mergeFormInputIntoItemSet, and spreads each column's value
     * from row 0 across the whole set.
     */
    protected void copyValues(PageRequest req, XDItemSet itemSet) 
        throws com.i2.explore.xdapi.XDException, Exception {
                        
        int rows = itemSet.getNumberOfRows(); 
        XDForm xdform = itemSet.getXDForm();
        XDFormProperty[] columns = xdform.getXDFormProperties();
        
	    BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
	    boolean useIsEditable = configData.useIsEditable();

        XDItem fromItem = itemSet.getXDItem(0);
        
        for (int i=0; i<columns.length; i++) {
            XDFormProperty column = columns[i];
            if (column.isHidden() || column.isHiddenFromDisplay() || column.isPointedPseudoPrimaryKey() 
	            || column.isPrimaryKey() 
                || column.isSystem() || column.isDerivedExternally()) continue; 
	        if (useIsEditable && !column.isEditable() ) continue; 
            copyValueForAllItems(req, itemSet, column, fromItem);
        }
    }
    
    /**
     * If row 0's value was modified, its string value and display unit are copied to rows 1 to
     * rows-1; row 0 already holds them. Otherwise, for a pointer whose key values were typed, the
     * pointed object is resolved once and set on every row including row 0. With 4 rows, the copy
     * covers rows 1 to 3 and the pointer loop covers rows 0 to 3.
     */
    protected void copyValueForAllItems(PageRequest req, XDItemSet itemSet, XDFormProperty column,
        XDItem refItem) 
        throws com.i2.explore.xdapi.XDException, Exception   {
        
        int rows = itemSet.getNumberOfRows(); 
        
        // Value modified on the reference item: copy it to the other items
        if ( refItem.isValueModified(column)) {
            String value = refItem.getStringValue(column);
            XDUOM displayUOM = refItem.getColumnXDUOM(column);
            for(int i=1; i<rows; i++) {
                itemSet.setStringValue(i, column, value, displayUOM);
            }
        }
        else {
            // If user has input primary key values in the form, the object pointed to by
            // the item in itemset, for this pointer has to set for each of the items in the itemset
            if ( ((XDProperty)column).isPointer() && hasPrimaryKeyValues(column, refItem) ) {
                XDObject object = getPointedObject(req, column, refItem);
                for(int i=0; i<rows; i++) {
                    itemSet.setPointerValue(i, column, object);
                }
            }
        }
    }

    protected XDObject getPointedObject(PageRequest req, XDFormProperty column, XDItem item) 
            throws com.i2.explore.xdapi.XDException, Exception {
       
        // Fills the helper form of the pointed class's default form with the key values held on
        // the item. Nested pointer keys are resolved recursively first. It then queries the main
        // form's item set. When the pointer has no primary keys, no query runs and null is
        // returned.
        XDClass pointedClass = ((XDProperty)column).getPointedAtXDClass();
        XDForm mainform = pointedClass.getDefaultXDForm();
        XDForm helperform = mainform.getHelperXDForm();
        XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys();
        XDObject obj = null;
        if (pkeys != null && pkeys.length > 0) {
            for ( int j=0; j<pkeys.length; j++) {
                XDFormProperty pkey = (XDFormProperty)pkeys[j];
                // Ignore pseudo pointed primary keys
                if ( pkey.isPointedPseudoPrimaryKey() ) continue;
                if ( ((XDProperty)pkey).isPointer() ) {
                    // If it is a pointer then resolve the nested pointed object recursively
                    XDObject nestedObj = getPointedObject(req, pkey, item);
                    XDFormProperty prop = helperform.getXDFormPropertyByDBName(((XDProperty)pkey).getDBName());
                    prop.setPointerValue(nestedObj);
                } else {
                    String value = item.getStringValue(pkey);
                    XDUOM displayUOM = item.getColumnXDUOM(pkey);
                    XDFormProperty prop = helperform.getXDFormPropertyByDBName(((XDProperty)pkey).getDBName());
                    prop.setStringValue(value, displayUOM);
                }
            }
            XDItemSet itemSet = mainform.getXDItemSet();
            int rows = itemSet.executeQuery();
            // Zero matches and several matches are both rejected with the POINTED_OBJECT alert;
            // only a single match is used.
            if ( rows != 1) {
                String message = LocalizationHelper.getLocalizedAlertMessage(req, 
                    "Excalibur.BulkUpdateComponent.POINTED_OBJECT");
                throw new ExcaliburException(message);
            }
            else {
                obj = itemSet.getXDItem(0);
            } 
        }
        return obj;
    }
    
    protected boolean hasPrimaryKeyValues(XDFormProperty column, XDItem refItem) throws Exception {
        // Returns true at the first pointed primary key that has a non-empty string on the item,
        // looking down into pointer keys recursively. Pseudo keys are not skipped here. It returns
        // false when the pointer has no keys.
        XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys();
        if (pkeys != null && pkeys.length > 0) {
            for ( int j=0; j<pkeys.length; j++) {
                XDFormProperty pkey = (XDFormProperty)pkeys[j];
                String value = refItem.getStringValue(pkey);
                if (value != null && !value.equals("") ) {                
                    // Found a primary key property with a value
                    return true;
                }
                // If the primary key property is a pointer, check recursively
                else if ( ((XDProperty)pkey).isPointer() ) {
                    boolean has = hasPrimaryKeyValues(pkey, refItem);
                    if (has) { return true; }
                }
            }
        }
        return false;
    }
    
    // Checks if at least one property has been modified by user
    protected boolean isItemModified(XDItem refItem) throws Exception {

        // Uses the same filter as the merge, except that externally derived columns are not
        // skipped. A pointer column with typed key values counts as modified even when its own
        // value is unchanged.
        XDForm form = refItem.getXDForm();
        XDFormProperty[] columns = form.getXDFormProperties();

        BulkUpdateConfigData configData = (BulkUpdateConfigData)((BulkUpdateComponent)_handler).getConfigDataSource();
        boolean useIsEditable = configData.useIsEditable();

        for (int i=0; i<columns.length; i++) {
            XDFormProperty column = columns[i];

            if (column.isHidden() || column.isHiddenFromDisplay() || column.isPointedPseudoPrimaryKey()
                || column.isPrimaryKey() ||
                column.isSystem()) { continue; }
            if (useIsEditable && !column.isEditable() ) { continue; }

            if ( refItem.isValueModified(column)) {
                return true;
            }
            else {

                // If user has input primary key values in the form, the item
                // is considered modified
                if ( ((XDProperty)column).isPointer() && hasPrimaryKeyValues(column, refItem) ) {
                  return true;
                }
            }
        }
        return false;
    }
    
    public BaseEditModel getModel( String stateId, PageRequest request ) throws Exception {

        long start = System.currentTimeMillis();

        // Reads the model stored under this component's name in the state. doInitModel,
        // doAttachments, doNotes and the error path of handleEvent use this lookup instead of
        // getSavedModel.
        String handlerName = _handler.getComponentName();
        // Fetching the model from the state attribute of the component
        BulkUpdateModel model = (BulkUpdateModel) ExcaliburUtil.getStateAttribute(stateId, request, handlerName);

        return model;
    }

}
