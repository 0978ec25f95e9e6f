/*
 * Turns request events from a multi-row edit page into changes on a GroupEditModel, which is saved
 * per state id and wraps an XDItemSet whose rows are objects of one class. handleEvent dispatches
 * in-page events such as add, remove, mark, commit and form or pattern switches.
 * handlRedirectEvents builds URLs for helper pages (config, valid values, item selector, notes,
 * attachments, print, property info) and redirects to them. The model keeps each row's intended
 * edit operation, marks and status apart from the item set, and doEdit copies them onto the items
 * before executeEdit. Posted fields named e_<alias>_<row> and u_<alias> reach the item set through
 * mergeFormInputIntoItemSet.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Works through _handler, which several methods cast to GroupEditComponent to read
 * GroupEditConfigData, and which stores and returns models by state id.
 */
public class GroupEditEventHandler extends BaseEditEventHandler
{   
  public GroupEditEventHandler(ExcaliburComponent handler) {
    super(handler);
  }

  /**
   * Returns the model to render for this request. When the event targets another component, the
   * stored model is returned unchanged; otherwise the event name picks one do-method, and unknown
   * names fall to doDefault. An XDException reloads the stored model and, unless it already
   * reports an error, sets the exception and a localized alert on it. Any other exception adds an
   * alert to the request unless the stored model already reports an error. Failures inside this
   * recovery are ignored, so the result can be null.
   */
  public ExcaliburComponentModel handleEvent(String event, String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws ExcaliburException {
    GroupEditModel model = null;
    try {
      if (!eventTargetedForThisComponent(request)) {
        // Several components can share a page; returning the saved model keeps this one's state as
        // it was.
        return getSavedModel(curStateId, request);
      }     
      if (event.equals("load")) {
        // Builds a fresh model from request parameters or config defaults and stores it under
        // curStateId.
        model = (GroupEditModel)doInitModel(curStateId, request);
      }          
      else if (event.equals("clearPointer")) {
        model = doClearPointer(curStateId, request);
      }
      else if (event.equals("togglesystemfields")) {
        model = doToggleSystemFields(curStateId, request);
      }          
      else if (event.equals("add")) {
        model = doAdd(curStateId, request);
      }                 
      else if (event.equals("remove")) {
        model = doRemove(curStateId, request);
      }          
      else if (event.equals("commit")) {
        model = doCommit(curStateId, request);

      }
      else if (event.equals("configsavechanges")) {
	boolean redirected = false;
	// Pending edits are saved first, and the config page is opened only when that save reported no
	// error, so a failed save keeps the user here with its row alerts.
	model = doEdit(curStateId, request);
	if(!model.getHasError())
	{
	handlRedirectEvents("config", curStateId, request);
	redirected = true;
	}
	redirected = true;
	if(redirected == false)
            return model;
      }
      else if (event.equals("applyitemselector")) {
        // The item selector runs under its own child state, but its result belongs to the parent
        // state that owns this model, so the id is swapped before the model is looked up.
        curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
        model = doApplyItemSelection(curStateId, request);
      }
      else if (event.equals("cancelitemselection")) {
        curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
        model = (GroupEditModel)doCancelItemSelection(curStateId, request);
      }
      else if (event.equals("applyconfig")) {
        model = doApplyConfig(curStateId, request);
      }
      else if (event.equals("applyvalidvalues")) {
        model = doApplyValidValues(curStateId, request);
      }
      else if (event.equals("changeForm")) {
        model = doChangeForm(curStateId, request);
      }
      else if (event.equals("saveformchanges")) {
        model = doSaveFormChanges(curStateId, request);
      }
      else if (event.equals("markformodify") 
          || event.equals("markforinsert")
          || event.equals("markfordelete") 
          || event.equals("markfornoop")) {
        // The four single-row mark events share one method, which reads the event name to choose
        // INSERT, MODIFY, DELETE or NOOP.
        model = doMarkForEdit(curStateId, request, event);
      }
       else if (event.equals("insertrowbefore") || event.equals("insertrowafter") ) {
         // Both insert events share one method; the event name decides whether the blank row goes
         // before or after ROW_INDEX.
         model = doCreateNewItem(curStateId, request, event);  
       }            
       else if (event.equals("removerow") ) {
         model = doRemoveItem(curStateId, request, event);  
       }
	else if (event.equals("disablepushpin")) {
      // Pushpin enable and disable only flip flags on the model; doLoadEditPageForPushPin instead
      // returns a clone stored under a new state.
      model = doDisablePushPin(curStateId, request);
      }
	else if (event.equals("loadEditPageForPushPin") ) {
       model = doLoadEditPageForPushPin(curStateId, request);  
      }   
	else if (event.equals("enablepushpin")) {
      model = doEnablePushPin(curStateId, request);
      }
	else if (event.equals("markselecteditemsforinsert")
          || event.equals("markselecteditemsformodify") 
	  || event.equals("markselecteditemsfordelete") ) {
      // Unlike the single-row mark events, these read a comma-separated SELECTED_ROWS list and
      // apply one operation to every listed row.
      model = doMarkSelectedItemsForEdit(curStateId, request, event);
	}
	else if (event.equals("changePattern")) {
        model = doPatternChange(curStateId, request);
      }
      else {
        model = (GroupEditModel)doDefault(curStateId, request);
      }                                          
    }     
    catch (XDException e) {
      Output.write(e);
      e.printStackTrace();
      try {
        // Reloads the stored model so the error is shown against the current page state instead of
        // a partly built result.
        model = (GroupEditModel)ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);        
        if (model == null) {
          UIHelper.addAlert(request, e.getLocalizedMessage(), e);
        } else {
          // An earlier step's alert wins: the exception message is set only when the model does
          // not already report an error.
          if (!model.getHasError()) {
            XDConnection con = model.getXDConnection();
            Locale locale = null;
            if (con != null) {
              // The connection's locale, when available, is used to localize the message.
              locale = ((XDBaseConnection) con).getXDLocaleInfo().getLocale();
            }
            if (locale != null) {
              model.setAlert(e.getLocalizedMessage(locale));
            } else {
              model.setAlert(e.getLocalizedMessage());
            }
            model.setException(e);
          }
        }
        model.setHasError(true);
      } catch (Exception eignore) { }
    }
    catch (Exception e) {
      // Non-XD failures add a request-level alert only when the stored model is missing or has not
      // flagged its own error, so no second alert is added for a model that already reports one.
      Output.write(e);
      try {
        model = (GroupEditModel)ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
      } catch (Exception eignore) { }
      if ((model == null) || (! model.getHasError())) {
        UIHelper.addAlert(request, e.getLocalizedMessage(), e);
      }
    }
    return model;
  }
  
  /**
   * Handles events that leave this page. Each recognized event builds a target URL,
   * UIHelper.redirect sends the browser there, and true is returned; unrecognized events and
   * events for other components return false without redirecting.
   */
  public boolean handlRedirectEvents(String event, String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    if (! eventTargetedForThisComponent(request)) {
      return false;
    }
  
    XDConnection conn = UIHelper.getSavedXDConnection(request);
    
    boolean eventHandled = false;
    String url = null;
    
    if (event.equals("config")) {
      // doConfig also stores a ConfigModel whose apply URL brings the user back to doApplyConfig
      // with the current rows' object ids.
      url = doConfig(conn, curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loadvalidvalues")) {
      url = doLoadValidValues(curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loaditemselector")) {
      url = doLoadItemSelector(curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loadnotes")) {
      url = doNotes(curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loadattachments")) {
      url = doAttachments(curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loadprint")) {
      url = doLoadPrint(curStateId, request);
      eventHandled = true;
    }
    else if (event.equals("loadpropertyinfo")) {
      String nextPage = "PropertyInfoPage";
      // The property named by the SELECTED_PROP alias is wrapped together with this state id and
      // component name, so the info page can return to this component.
      GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
      String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
      XDFormProperty xdprop = (XDFormProperty)getXDPropertyGivenAlias(model, selectedAlias);
      String page =  ExcaliburUtil.getParameter(request, _handler, "page");
      String returnHandler = _handler.getComponentName();
      PropertyInformationModel pimodel = new PropertyInformationModel(xdprop, model.getXDConnection(), curStateId, nextPage, returnHandler);
      // The info page finds its model under this fixed session key; a later call replaces the
      // earlier model under the same key.
      request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", pimodel);
      eventHandled = true;            
      url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);
    }
     
    if (eventHandled) {
      UIHelper.redirect(request, url);
    }

    return eventHandled;
  }
    
  /**
   * Creates the model for a first visit. The class comes from CLS_DBNAME, else CLS_NAME, else the
   * configured default; form and pattern come from FORM_NAME and PATTERN_NAME when a class was
   * passed, otherwise from config. Rows come from addItems blank rows followed by one row per id
   * in OBJ_IDS. The model is stored under curStateId, then its rows get edit operations, notes and
   * attachments flags, and permission-based operations.
   */
  public ExcaliburComponentModel doInitModel(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    XDConnection conn = UIHelper.getSavedXDConnection(request);  
    String clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_DBNAME");  
    GroupEditConfigData configData = (GroupEditConfigData) ((GroupEditComponent)_handler).getConfigDataSource();
    String formName = null;
    String patternName = null;    
    
    if (clsDBName == null) {
      clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");  
    }
    
    if (clsDBName == null) {
      clsDBName = configData.getDefaultClassDBName();
      // A configured value of notspecified, in any letter case, means no default and leaves the
      // name null for getXDItemSet to resolve.
      if (! configData.getDefaultFormName().equalsIgnoreCase("notspecified")) {
        formName = configData.getDefaultFormName();
      }
      if (! configData.getDefaultPatternName().equalsIgnoreCase("notspecified")) {
        patternName = configData.getDefaultPatternName();
      }
    }
    else {
      // When a class is passed explicitly, the config defaults for form and pattern are ignored,
      // even if the request omits these parameters.
      formName = ExcaliburUtil.getParameter(request, _handler, "FORM_NAME");
      patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");
    }      

    XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName(clsDBName);
    XDItemSet xdItemSet = getXDItemSet(xdClass, formName, patternName);
    String objIds = ExcaliburUtil.getParameter(request, _handler, "OBJ_IDS"); 
    String addItems = ExcaliburUtil.getParameter(request, _handler, "addItems");
    
    // Determine the "Cancel action" page: if during initialization the user has already
    // visited a page, use that one, else use the same edit page.    
    String cancelPage = null;
    String cancelUrl = null;
    HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
    // With no history at all, cancelPage and cancelUrl stay null and the model gets no cancel
    // target.
    HttpHistory history = manager.getMostRecent(); 
    if (history != null) {
      cancelPage = history.getPageId();
      cancelUrl = history.getURL();    
      // If the latest entry is this same page, the second entry of histories() is used; when there
      // is no second entry the latest one is kept, so cancel returns to this page.
      if (cancelPage.equals(ExcaliburUtil.getParameter(request, _handler, "page"))) {
        Enumeration enumeration = manager.histories();
        enumeration.nextElement();
        if (enumeration.hasMoreElements()) {
          history = (HttpHistory)(enumeration.nextElement());      
        }
        cancelPage = history.getPageId();
        cancelUrl = history.getURL();
      }
      
      // A cancel URL that would replay a noop event is rewritten to refresh, e.g.
      // Page?EVENT=noop&STATE=4 becomes Page?EVENT=refresh&STATE=4; a match at position 0 is left
      // as it is.
      int index = cancelUrl.indexOf("EVENT=noop");
      if (index > 0) {
        StringBuffer buf = new StringBuffer();
        buf.append(cancelUrl.substring(0, cancelUrl.indexOf("EVENT=noop")));
        buf.append("EVENT=refresh");
        buf.append(cancelUrl.substring(cancelUrl.indexOf("EVENT=noop") + "EVENT=noop".length()));
        cancelUrl = buf.toString();
      }
    }

    if (addItems != null) {
      // addItems is parsed on every pass, so a non-numeric value throws NumberFormatException; "3"
      // appends three blank rows ahead of any OBJ_IDS rows.
      for (int i = 0; i < (new Integer(addItems)).intValue(); i++) {
        xdItemSet.insertRowAtEnd();
      }
    }
    if (objIds != null) {
      // OBJ_IDS is a pipe-separated id list. StringTokenizer skips empty tokens, so A||B yields
      // two rows, each loaded by id and filled through fetchValues.
      StringTokenizer tokenizer = new StringTokenizer(objIds, "|");
      while (tokenizer.hasMoreTokens()) {
        String objId = (String) tokenizer.nextToken();
        XDObject obj = ((XDBaseConnection)conn).getXDObject(objId);        
        xdItemSet.insertRowAtEnd();
        int index = xdItemSet.getNumberOfRows()-1;
        xdItemSet.setXDObject(index, obj);
        xdItemSet.fetchValues(index);
        XDItem newItem = xdItemSet.getXDItem(index);              
      }
    }
    GroupEditModel model = new GroupEditModel(conn, xdItemSet, cancelPage, cancelUrl, curStateId, UIHelper.getInvokedPage(request));
    model.setXDClass(xdClass);
    String alert = ExcaliburUtil.getParameter(request, _handler, "alert");
    if (alert != null) {
      model.setAlert(alert);
    }            

    model.setShowSystemFields(configData.isshowSystemFields());
    model.setShowNotesAndAttachments(configData.isShowNotesAndAttachments());
    
    // When the item set's form label differs from the requested name, another form was used, so
    // the user is told and the model records the form actually in use.
    if (formName != null && !formName.equals(xdItemSet.getXDForm().getLabel())) {
      String message = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.FORM_NOT_FOUND_LOADING_PREFFERED");
      model.setAlert(message);        
    }
    
    formName = xdItemSet.getXDForm().getLabel();
    model.setCurrentXDFormName(formName);
    
    // Stored only when non-null; otherwise this call leaves the model's descriptor list unset.
    Vector currentViewTypes = getUniqueXDFormDescriptors(xdClass);
    if (currentViewTypes != null) {
      model.setUniqueXDFormDescriptors(currentViewTypes);
    }

    _handler.setModel(curStateId, request, model);
    
    // Rows holding an object id start as MODIFY. Rows without one are new: they start as INSERT,
    // marked, with edit status on, not marked for delete, and filled with default values.
    for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {  
      if (((XDObject)xdItemSet.getXDItem(i)).getObjectID() != null) {
        model.setEditOperation(xdItemSet.getXDItem(i), XDEditOperationENC.MODIFY);
      } 
      else {
        model.setEditOperation(xdItemSet.getXDItem(i), XDEditOperationENC.INSERT);
        model.setEditStatus(xdItemSet.getXDItem(i), true);
        model.markItem(xdItemSet.getXDItem(i), true);
	  model.setMarkedForDelete(xdItemSet.getXDItem(i), false);
	  applyDefaultValues(model, i);  
      }
	
	String objectId = ((XDObject)xdItemSet.getXDItem(i)).getObjectID();
	// Notes and attachments flags are looked up only for stored objects, and not when
	// isInRootlessClassHierarchy reports true for the set; doApplyConfig and doChangeForm carry
	// these flags over when rows are rebuilt.
	if(objectId != null && !isInRootlessClassHierarchy(xdItemSet)){
	//Notes
	XDNote[] notes = ((XDObject)xdItemSet.getXDItem(i)).getNotes();
	if(notes.length > 0) {
	model.setNotes(xdItemSet.getXDItem(i), true);
	}
	// Attachments
	XDAttachment[] attachments = ((XDObject)xdItemSet.getXDItem(i)).getAttachments();
	if(attachments.length > 0){
	model.setAttachments(xdItemSet.getXDItem(i), true);
	}
	}
     
   }    
    // Runs last. When permissions are checked, it can reset the operations chosen above to NOOP;
    // when they are not, it sets every row to MODIFY or INSERT.
    setEditOperationsForPermissions(model);
    return model;
  }  
  /**
   * Collects the rows listed in ROW_INDEX, a pipe-separated index list such as 0|2, into a session
   * Vector for the print page, and passes the current system-field setting in the URL. ROW_INDEX
   * must be present and numeric.
   */
  public String doLoadPrint(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRows = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");    
    Vector selectedItems = new Vector();
    StringTokenizer tokenizer = new StringTokenizer(selectedRows, "|");        
    while (tokenizer.hasMoreTokens()) {
      int index = Integer.parseInt(tokenizer.nextToken());
      selectedItems.addElement(xdItemSet.getXDItem(index));
    }    
    request.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS", selectedItems);
    String nextPage = "PrintPage";
    String url = UIHelper.createPageURL(request, nextPage, "load", "showSysProps=" + model.getShowSystemFields());
    return url;
  }
  
  /**
   * Prepares the config page: a ConfigModel holding the current form, the page to return to, and
   * apply and cancel URLs, saved both on this model and as state of the config component. The URLs
   * carry OBJ_IDS, each row's object id followed by |, so two rows with id 7 and no id give
   * 7|null|, which doApplyConfig turns back into one loaded row and one new row.
   */
  public String doConfig(XDConnection conn, String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws XDException, Exception {
    String nextPage = "ConfigPage";
    String page = UIHelper.getInvokedPage(request);
    String returnHandler = _handler.getComponentName();
    String url = UIHelper.createPageURL(request, nextPage, "load", "STATE=" + curStateId + "&invokerPage=" + page);        
    GroupEditModel model = (GroupEditModel)_handler.getModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDForm xdForm = xdItemSet.getXDForm();    
    String selectedObjId = "";
    int rows = xdItemSet.getNumberOfRows();
    for (int i = 0; i < rows; i++) {
      selectedObjId += xdItemSet.getXDObject(i).getObjectID() + "|";
    }    
    String configApply = UIHelper.createPageURL(request, page, "applyconfig", "STATE=" + curStateId);
    String configCancel = UIHelper.createPageURL(request, page, "cancelconfig", "STATE=" + curStateId);
    if (selectedObjId != null) {
      configApply += "&OBJ_IDS=" + selectedObjId;
      configCancel += "&OBJ_IDS=" + selectedObjId;      
    }
    ConfigModel configModel = new ConfigModel(conn, curStateId, nextPage, xdForm, returnHandler, configApply, configCancel);
    configModel.setShowCompoundForms(false);
    model.setConfigModel(configModel);  
    // The config component's registered name comes from a new instance, so the state attribute is
    // keyed by whatever name that component reports.
    String configHandlerName = (new ConfigComponent()).getComponentName();   
    ExcaliburUtil.setStateAttribute(curStateId, request, configHandlerName, configModel);
    
    return url;
  }
      
  /**
   * Rebuilds the rows in the form and pattern chosen on the config page. Notes and attachments
   * flags are first saved, keyed by old item; then the selected form's item set is emptied and
   * refilled from OBJ_IDS in order. Rows whose token names an id get MODIFY with edit status on,
   * and take the old flags by matching object id. A null token gives a new, marked INSERT row.
   */
  public GroupEditModel doApplyConfig(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws XDException, Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
    ConfigModel configModel = model.getConfigModel();
    XDItemSet oldItemSet = model.getXDItemSet();    
    Hashtable notes = new Hashtable();
    Hashtable attachments = new Hashtable();
    for (int i = 0; i < oldItemSet.getNumberOfRows(); i++) {
      XDItem xdItem = oldItemSet.getXDItem(i);
 	String objectId = ((XDObject)xdItem).getObjectID();  

      boolean hasNotes = model.hasNotes(xdItem);
	notes.put(xdItem, new Boolean(hasNotes));

    	boolean hasAttachments = model.hasAttachments(xdItem);
	attachments.put(xdItem, new Boolean(hasAttachments));
    
    } 
    XDItemSet xdItemSet = configModel.getSelectedForm().getXDItemSet();
	
    String patternName = configModel.getSelectedPattern();

    xdItemSet.removeAllRows();
    String objIds = ExcaliburUtil.getParameter(request, _handler, "OBJ_IDS");        
    if (objIds != null) {
      StringTokenizer tokenizer = new StringTokenizer(objIds, "|");
      XDConnection conn = model.getXDConnection();
      while (tokenizer.hasMoreTokens()) {
        xdItemSet.insertRowAtEnd();
        int index = xdItemSet.getNumberOfRows()-1;
        String objID = (String) tokenizer.nextToken();       
	  // doConfig writes the text null for rows without an id, so that token means a new row.
	  if (objID != null && !objID.equals("null")) {
          XDObject obj = ((XDBaseConnection)conn).getXDObject(objID);  
          // When the id does not load, the row stays empty but is still set to MODIFY below.
          if (obj != null) {
            xdItemSet.setXDObject(index, obj);
            xdItemSet.fetchValues(index);
		XDItem newItem = xdItemSet.getXDItem(index);
	      
	      // Each rebuilt row scans all saved old items and copies the flag of any item whose
	      // object id equals the token; old rows without an id never match.
	      Enumeration notesElements = notes.keys();
    	      while(notesElements.hasMoreElements()) 
      	      {
		  XDItem item = (XDItem)notesElements.nextElement();
 	 
        	  Boolean hasNotesObj = (Boolean)notes.get(item);
		  boolean hasNotesNew = hasNotesObj.booleanValue();

		  String objectId = ((XDObject)item).getObjectID();  
		  if(objID.equals(objectId)) 
		  {
		  model.setNotes(newItem, hasNotesNew);
		  }
	
       	  }  
		 
    	     Enumeration attachmentElements = attachments.keys();
    	     while(attachmentElements.hasMoreElements()) 
    	     {
		  XDItem item = (XDItem)attachmentElements.nextElement();

        	  Boolean hasAttachmentsObj = (Boolean)attachments.get(item);
		  boolean hasAttachmentsNew = hasAttachmentsObj.booleanValue();

		  String objectId = ((XDObject)item).getObjectID();  
		  if(objID.equals(objectId)) 
		  {
	         model.setAttachments(newItem, hasAttachmentsNew);
		  }
	
      	  }  
	       
          }          
         model.setEditOperation(xdItemSet.getXDItem(index), XDEditOperationENC.MODIFY);
	 xdItemSet.setEditOperation(index, XDEditOperationENC.MODIFY);
	 model.setEditStatus(xdItemSet.getXDItem(index), true);      	 
	}
	else {
	 model.setEditOperation(xdItemSet.getXDItem(index), XDEditOperationENC.INSERT);
	 model.setEditStatus(xdItemSet.getXDItem(index), true);
	 model.markItem(xdItemSet.getXDItem(index), true);
      }
     }     
    }    
   
    // The pattern chosen on the config page is applied to the rebuilt set before the model
    // switches to it.
    applyPattern(patternName, xdItemSet, true);

    model.setXDItemSet(xdItemSet);
    return model;     
  }
  
  /**
   * Switches the page to the edit form named VIEW_NAME, keeping row order. Nothing changes when
   * the name is missing or the class has no edit form of that name. Each old row with an object id
   * is reloaded into the new form as MODIFY with edit status on and its notes and attachments
   * flags; each row without one becomes a blank INSERT row at the same position.
   */
  public GroupEditModel doChangeForm(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws XDException, Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request); 
    String currentSelectedViewName = ExcaliburUtil.getParameter(request, _handler, "VIEW_NAME");
    if (currentSelectedViewName == null || 
      (model.getXDClass().getEditXDFormByName(currentSelectedViewName) == null)) {
      return model;
    }  
    XDItemSet xdItemSet = model.getXDClass().getEditXDFormByName(currentSelectedViewName).getXDItemSet();    
    XDItemSet oldItemSet = model.getXDItemSet();
 
    Hashtable notes = new Hashtable();
    Hashtable attachments = new Hashtable();
    Vector objIDs = new Vector();
    for (int i = 0; i < oldItemSet.getNumberOfRows(); i++) {
      XDItem xdItem = oldItemSet.getXDItem(i);
 	String objId = ((XDObject)xdItem).getObjectID();  
	objIDs.addElement(objId);    
	boolean hasNotes = model.hasNotes(xdItem);
	notes.put(xdItem, new Boolean(hasNotes));

    	boolean hasAttachments = model.hasAttachments(xdItem);
	attachments.put(xdItem, new Boolean(hasAttachments));

    }     
    // Rows are rebuilt only from the ids and flags saved above.
    xdItemSet.removeAllRows();
    for (int j = 0; j < objIDs.size(); j++) {
      String objId = (String)objIDs.elementAt(j);                 
      if (objId != null) {
      xdItemSet.insertRow(j);
      XDItem newItem = xdItemSet.getXDItem(j);
      XDConnection conn = model.getXDConnection();
      XDObject xdObj = ((XDBaseConnection) conn).getXDObject(objId);
      newItem.setXDObject(xdObj);
      xdItemSet.fetchValues(j);
      xdItemSet.setEditOperation(j, XDEditOperationENC.MODIFY);
      model.setEditOperation(newItem, XDEditOperationENC.MODIFY);
      model.setEditStatus(newItem, true);
	Enumeration notesElements = notes.keys();
    	while(notesElements.hasMoreElements()) 
      	{
		  XDItem item = (XDItem)notesElements.nextElement();	 
        	  Boolean hasNotesObj = (Boolean)notes.get(item);
		  boolean hasNotesNew = hasNotesObj.booleanValue();
		  String objectId = ((XDObject)item).getObjectID();  
		  if(objId.equals(objectId)) 
		  {
		  model.setNotes(newItem, hasNotesNew);
		  }
	
      	  }

    	  Enumeration attachmentElements = attachments.keys();
    	  while(attachmentElements.hasMoreElements()) 
    	  {
		  XDItem item = (XDItem)attachmentElements.nextElement();
        	  Boolean hasAttachmentsObj = (Boolean)attachments.get(item);
		  boolean hasAttachmentsNew = hasAttachmentsObj.booleanValue();
		  String objectId = ((XDObject)item).getObjectID();  

		  if(objId.equals(objectId)) 
		  {
		  model.setAttachments(newItem, hasAttachmentsNew);
		  }
      	  }  
      }
	else{
	xdItemSet.insertRow(j);
	model.setEditOperation(xdItemSet.getXDItem(j), XDEditOperationENC.INSERT);
	xdItemSet.setEditOperation(j, XDEditOperationENC.INSERT);
	}
    }
    model.setCurrentXDFormName(currentSelectedViewName);
    model.setXDItemSet(xdItemSet);
    return model;    
  }

  /**
   * Saves first and switches form only after a save with no error, so a failed save keeps the
   * current form with its alerts.
   */
  public GroupEditModel doSaveFormChanges(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    model = (GroupEditModel) doEdit(curStateId, request);
    if(!model.getHasError()) {
       model = (GroupEditModel) doChangeForm(curStateId, request);
    }
    return model;
  }

  
  /**
   * Before the item selector opens, typed input is merged so it survives the round trip, and
   * ROW_INDEX and POINTER_ALIAS are kept on the model for doApplyItemSelection. The selector opens
   * on the class resolved from the request and receives this state id.
   */
  public String doLoadItemSelector(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    mergeFormInputIntoItemSet(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRow = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    String pointerAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
    model.setSelectedPointerAlias(pointerAlias);
    XDClass xdClass = ExcaliburUtil.getXDClass(model.getXDConnection(), request, _handler);
    String page = ExcaliburUtil.getParameter(request, _handler,"page");
    String targetPage = "ItemSelectorPage";
    String queryString = "CLS_NAME="+xdClass.getDBName() + "&STATE="+curStateId +  "&invokerPage="+page;
    String event = "init";
    String url = UIHelper.createPageURL(request, targetPage, event, queryString);
    return url;
  }

  /**
   * Merges typed input, remembers the row, and hands the item at ROW_INDEX to the base class,
   * which builds the notes URL; ROW_INDEX must be a single numeric index.
   */
  protected String doNotes(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    mergeFormInputIntoItemSet(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRow = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");        
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(selectedRow));
    String url = super.doNotes(curStateId, request, selectedItem);
    return url;
  }    
  
  /**
   * Same flow as doNotes, for attachments.
   */
  protected String doAttachments(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    mergeFormInputIntoItemSet(model, request);
    String selectedRow  = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(selectedRow));
    String url = super.doAttachments(curStateId, request, selectedItem);
    return url;
  }
  
  /**
   * Opens a pushpinned copy of this page. A new state is created and a history branch is started
   * for it; a clone of the model, flagged as pushpin, is stored under the new state id and
   * returned.
   */
  protected GroupEditModel doLoadEditPageForPushPin(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    String nextPage = "GroupEditPushedPinPage";
    String page =  ExcaliburUtil.getParameter(request, _handler, "page");
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    HttpState newState = ExcaliburUtil.newState(request);
    String clonedStateId = newState.getId();
    HttpSession session = request.getServletRequest().getSession();
    HttpHistoryManager.startBranch(clonedStateId, session);
    GroupEditModel  clonedModel = (GroupEditModel)model.cloneModel(clonedStateId);
    String url = UIHelper.createPageURL(request, nextPage, "noop", "STATE="+clonedStateId+ "&invokerPage="+page);
    clonedModel.setPushpin(true);
    XDItemSet  itemSet = model.getXDItemSet();
    ExcaliburUtil.setModel(clonedStateId, this.getHandler().getComponentName(), request, clonedModel);

    return clonedModel;
  }

    /**
     * Clears both the disable flag and the pushpin flag on the current model.
     */
    protected GroupEditModel doEnablePushPin(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
   
   GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
   model.setDisablePushPin(false);
   model.setPushpin(false);
   return model;
  }

  /**
   * Applies one operation to every row in SELECTED_ROWS after merging typed input. Each listed row
   * is marked with edit status on; insert and modify clear the delete flag, and delete sets it. An
   * event name outside the three leaves rows as they were.
   */
  protected GroupEditModel doMarkSelectedItemsForEdit(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request, String event) throws Exception { 
  
   GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
   mergeFormInputIntoItemSet(model, request);
   XDItemSet xdItemSet = model.getXDItemSet();
   String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
   Vector selectedRows = extractRows(selectedRowsStr);
   for(int i=0; i < selectedRows.size(); i++) {
      Integer element = (Integer)selectedRows.elementAt(i);
	int selectedElement = element.intValue();
   	XDItem selectedItem = xdItemSet.getXDItem(selectedElement);
	if (event.equals("markselecteditemsforinsert")) {
        model.markItem(selectedItem, true);
        model.setEditStatus(selectedItem, true);
        model.setMarkedForDelete(selectedItem, false);

      model.setEditOperation(selectedItem, XDEditOperationENC.INSERT);
    }
    if (event.equals("markselecteditemsformodify") ) {
           model.markItem(selectedItem, true);
         model.setEditStatus(selectedItem, true);
         model.setMarkedForDelete(selectedItem, false);

      model.setEditOperation(selectedItem, XDEditOperationENC.MODIFY);
    }
    if (event.equals("markselecteditemsfordelete") ) {
      model.markItem(selectedItem, true);
        model.setEditStatus(selectedItem, true);
        model.setMarkedForDelete(selectedItem, true);
      model.setEditOperation(selectedItem, XDEditOperationENC.DELETE);
    }
   }
   return model;
  }

/**
 * Parses a comma-separated index list and drops tokens that are not integers; null gives an empty
 * list. For example 0,2,x,5 gives [0, 2, 5], and "1, 2" gives [1] because Integer.valueOf rejects
 * the leading space. Duplicates and order are kept.
 */
protected Vector extractRows(String selectedRowsStr) throws Exception {

Vector retVector = new Vector();

if(selectedRowsStr == null) 
	return retVector; 

StringTokenizer tokenizer = new StringTokenizer(selectedRowsStr,",");

while(tokenizer.hasMoreElements()) {

String selectedRow = (String)tokenizer.nextElement();
try { 
	retVector.addElement(Integer.valueOf(selectedRow));
	}
catch(NumberFormatException nfe) {
}

}
return retVector;
}

/**
 * Commit is a plain save through doEdit.
 */
public GroupEditModel doCommit(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)_handler.getModel(curStateId, request);
    return doEdit(curStateId, request);
  }
    
  /**
   * Throws ExcaliburException when no model is stored for the state id, rather than returning
   * null.
   */
  public BaseEditModel getModel(String stateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception { 
    GroupEditModel model = (GroupEditModel) _handler.getModel(stateId, request);
    if (model == null) {
     throw new ExcaliburException("GroupEditModel not available. Session has probably expired");
   }    
    return model;
  }
  
  /**
   * Appends one blank row set to INSERT; unlike rows inserted by doCreateNewItem, it gets no
   * defaults, mark or edit status here.
   */
  public GroupEditModel doAdd(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);    
    XDItemSet xdItemSet = model.getXDItemSet();
    int index = xdItemSet.insertRowAtEnd();
    model.setEditOperation(xdItemSet.getXDItem(index), XDEditOperationENC.INSERT);

    return model;
  }  

  /**
   * Writes the object picked in the item selector, OBJ_ID, into the pointer field and row that
   * doLoadItemSelector saved, marks that row as edited and clears the saved row index. The saved
   * row index must be numeric, or parseInt throws.
   */
  public GroupEditModel doApplyItemSelection(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);    
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");    
    String pointerAlias = model.getSelectedPointerAlias();    
    String rowIndex = model.getRowIndex();   
    int row = Integer.parseInt(rowIndex);
    XDItem item = xdItemSet.getXDItem(row);
    populatePointer(request, xdItemSet, rowIndex, pointerAlias, selectedObjId);
    model.markItem(item, true);
    model.setEditStatus(item, true);   
    
    // The model records the parent state id that handleEvent switched to.
    model.setState(curStateId);
    model.setRowIndex(null);                          
    
    return model;
  }  
  
  /**
   * Typed values are merged before toggling so the redrawn page keeps them.
   */
  GroupEditModel doToggleSystemFields(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);    
    mergeFormInputIntoItemSet(model, request);
    model.toggleShowSystemFields();
    return model;
  }
  
  /**
   * Merges typed input, empties the POINTER_ALIAS pointer on row ROW_INDEX through clearPointer,
   * and marks that row as edited.
   */
  public GroupEditModel doClearPointer(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);    
    XDItemSet xdItemSet = model.getXDItemSet();
    XDForm form = xdItemSet.getXDForm();
    mergeFormInputIntoItemSet(model, request);
    String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
    int rowIndex = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));    
    clearPointer(xdItemSet, ptrAlias, rowIndex);
    model.markItem(xdItemSet.getXDItem(rowIndex), true);
    model.setEditStatus(xdItemSet.getXDItem(rowIndex), true);
    return model;
  }    
 
  /**
   * Reports whether currentRow appears in a pipe-separated index list: 1|3 contains row 3 but not
   * row 2. selectedRows must not be null, and a non-numeric token throws NumberFormatException.
   */
  protected boolean isItemSelected(int currentRow, String selectedRows) {
    StringTokenizer tokenizer = new StringTokenizer(selectedRows, "|");
    while (tokenizer.hasMoreTokens()) {
      int index = Integer.parseInt(tokenizer.nextToken());
      if (index == currentRow) {
        return true;
      }
    }
    return false;    
  }
  
  /**
   * Saves the rows and turns the per-row results into model state and alerts. The model's edit
   * operations are copied onto the items; with ALLORSELECTED set to 0, only ROW_INDEX rows run,
   * and the others are parked as NOOP and restored afterwards. After executeEdit, successful rows
   * go back to MODIFY with marks cleared. Failed or cancelled rows, and rows whose input failed to
   * merge, keep their operation and set the error flag. On normal return the set has at least one
   * row.
   */
  public GroupEditModel doEdit(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
    // Makes mergeFormInputIntoItemSet record bad input per row and park those rows as NOOP instead
    // of throwing; reset in the finally block.
    _editInProgress = true;    
    try {
    
      XDItemSet xdItemSet = model.getXDItemSet();
    XDConnection con = model.getXDConnection();
    XDForm form = xdItemSet.getXDForm();    
    form.setDataReturnMode(true);    
    // CONTINUE lets the remaining rows run when one fails, which the per-row status handling below
    // relies on.
    form.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
    form.setOverrideAutoSequenceProperties(true);    
    
    // Merging runs before operations are copied, so rows parked as NOOP by a merge error stay NOOP
    // in the copy below.
    mergeFormInputIntoItemSet(model, request);
    
    String option = ExcaliburUtil.getParameter(request, _handler, "ALLORSELECTED");
    // A missing or empty ALLORSELECTED means all rows; only the exact value 0 limits the save to
    // ROW_INDEX.
    if (option == null  || option.equals("")) option = "1";
    GroupEditConfigData configData = (GroupEditConfigData)((GroupEditComponent)_handler).getConfigDataSource();
    // The model, not the item, holds the intended operation between requests, so every item is
    // reset from it before saving.
    for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
      XDItem item = xdItemSet.getXDItem(i);      
      XDEditOperationENC editOp = model.getEditOperation(item);
      item.setEditOperation(editOp);      
    }
    Hashtable unSelectedRows = new Hashtable();
    String selectedRows = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
    // Unselected rows keep their intended operation in unSelectedRows and are set to NOOP for this
    // save only; with ROW_INDEX 0|2 on four rows, rows 1 and 3 are skipped.
    if (option.equals("0"))
    {
      for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
    	  boolean isItemSelected = isItemSelected(i, selectedRows);
    	  if(!isItemSelected) { 
    	    unSelectedRows.put(xdItemSet.getXDItem(i), model.getEditOperation(xdItemSet.getXDItem(i))); 
    	    xdItemSet.getXDItem(i).setEditOperation(XDEditOperationENC.NOOP);
    	  }
      }
    }
    // OCA checks are switched on only when configured; nothing in this method switches them off.
    boolean enableOCAValidation = configData.isEnableOCAValidation();
    if(enableOCAValidation) {
      form.enableOCA(true);
    }
    boolean result = xdItemSet.executeEdit();
    
    // Rows deleted by the save are dropped before statuses are read, so the indexes below refer to
    // the remaining rows.
    xdItemSet.removeDeletedRows();
    if(option.equals("0"))
    {
       if(unSelectedRows != null) {
         Enumeration enumeration = unSelectedRows.keys();
         while(enumeration.hasMoreElements())
         {
            XDItem item = (XDItem)enumeration.nextElement();
            XDEditOperationENC oper = (XDEditOperationENC)unSelectedRows.get(item);
            item.setEditOperation(oper);
            model.setEditOperation(item, oper);
            }
       }
    }
    boolean itemsetHasError = false;
    // A true result can still hide rows whose input failed to merge; those carry a saved error
    // operation and suppress the success alert.
    if (result) {
    
      for (int p = 0; p < xdItemSet.getNumberOfRows(); p++) {
         XDItem item = xdItemSet.getXDItem(p);
         if (model.getEditOperationForError(item) != null) {

          itemsetHasError = true;
          break;
        }
        
      }
      // Each row whose status is not UNSET gets a row alert; with ALLORSELECTED 0, only selected
      // rows do.
      if(!itemsetHasError) {
        String successMsg = LocalizationHelper.getLocalizedAlertMessage (request, "Excalibur.GroupEditComponent.EDIT_SUCCESS");
        for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {    
          Integer iObj = new Integer(i);
          String iStr = iObj.toString();
          XDItem item = xdItemSet.getXDItem(i);
          XDEditStatusENC editStatus = item.getEditStatus();
          String editStatusStr = "";
          if (editStatus != null) {
            editStatusStr = editStatus.toString(); 
          }
          if (option.equals("0")) {        
            boolean isItemSelected = isItemSelected(i, selectedRows);
            if (isItemSelected && !editStatusStr.equals("UNSET")) {
              setRowAlert(model, iStr, editStatusStr, request);
            }        
          }
          else {
            if (!editStatusStr.equals("UNSET")) {
              setRowAlert(model, iStr, editStatusStr, request);
            }        
          } 
        }        
        model.setAlert(successMsg);
        // A clean save leaves no unsaved changes.
        model.setFormModified(false);
        
      }
          
    }    
    else {  
      // Overall failure: each failed row stores its exception on the model, which ends holding the
      // last one. Every other row in scope is reset to MODIFY with marks, status and delete flag
      // cleared.
      int rows = xdItemSet.getNumberOfRows();
      for (int i = 0; i < rows; i++) {
        XDItem item = xdItemSet.getXDItem(i);
        XDEditStatusENC editStatus = item.getEditStatus();
        String editStatusStr = "";
        if (editStatus != null) {
          editStatusStr = editStatus.toString(); 
        }
        if (editStatus == XDEditStatusENC.FAILED) {
          XDException ex = xdItemSet.getEditXDException(i);
          model.setException(ex);
        }                
        else {    
          Integer iObj = new Integer(i);
          String iStr = iObj.toString();
          if (option.equals("0")) {
            boolean isItemSelected = isItemSelected(i, selectedRows);
            if (isItemSelected) {
              xdItemSet.setEditOperation(i, XDEditOperationENC.MODIFY);
              model.setEditOperation(xdItemSet.getXDItem(i), XDEditOperationENC.MODIFY);                
              model.setMarkedForDelete(xdItemSet.getXDItem(i), false);
              model.setEditStatus(xdItemSet.getXDItem(i), false);
              model.markItem(xdItemSet.getXDItem(i), false);
              if (!editStatusStr.equals("UNSET")) {
                setRowAlert(model, iStr, editStatusStr, request);              
              }
            }          
          }              
          else {
            xdItemSet.setEditOperation(i, XDEditOperationENC.MODIFY);
              model.setEditOperation(xdItemSet.getXDItem(i), XDEditOperationENC.MODIFY);                
              model.setMarkedForDelete(xdItemSet.getXDItem(i), false);
              model.setEditStatus(xdItemSet.getXDItem(i), false);
              model.markItem(xdItemSet.getXDItem(i), false);
            if (!editStatusStr.equals("UNSET")) {
              setRowAlert(model, iStr, editStatusStr, request);
            }
          }          
        }        
      }
      // The failure alert and hasError are set once for the whole set.
      String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
      model.setAlert(errMsg); 
      model.setHasError(true);      
    }    
    boolean setError = false;
    // Final pass over every remaining row. Failed or cancelled rows without a saved error
    // operation get one; any row with a saved operation keeps it and flags the model. Other rows
    // in scope return to MODIFY with cleared marks and a row alert.
    for (int k = 0; k < xdItemSet.getNumberOfRows(); k++) {
        Integer kObj = new Integer(k);
          String kStr = kObj.toString();
          XDItem item = xdItemSet.getXDItem(k);
          XDEditStatusENC editStat = item.getEditStatus();
          String  editStatStr = editStat.toString();
           XDEditOperationENC editOperation = model.getEditOperationForError(item);
          if((editStat == XDEditStatusENC.FAILED || editStat == XDEditStatusENC.CANCELLED)
            && editOperation == null) {
            editOperation = item.getEditOperation();
            model.saveEditOperationForError(item, item.getEditOperation());
          }
          if (editOperation != null) {
            String editOpStr = editOperation.toString();
            model.setEditOperation(item, editOperation);
            model.setHasError(true);
            String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
            // When executeEdit returned false the failure alert is already set; otherwise the
            // first erroneous row sets it, once.
            if(result && !setError) {
              model.setAlert(errMsg);
              setError = true;
            }                
          }  
           else if (option.equals("0")) {
            boolean isItemSelected = isItemSelected(k, selectedRows);
            if (isItemSelected) {
              xdItemSet.setEditOperation(k, XDEditOperationENC.MODIFY);
              model.setEditOperation(xdItemSet.getXDItem(k), XDEditOperationENC.MODIFY);                
              model.setMarkedForDelete(xdItemSet.getXDItem(k), false);
              model.setEditStatus(xdItemSet.getXDItem(k), false);
              model.markItem(xdItemSet.getXDItem(k), false);
              if (!editStatStr.equals("UNSET")) {
                setRowAlert(model, kStr, editStatStr, request);              
              }
            }          
          }              
          else  {
            xdItemSet.setEditOperation(k, XDEditOperationENC.MODIFY);
              model.setEditOperation(xdItemSet.getXDItem(k), XDEditOperationENC.MODIFY);                
              model.setMarkedForDelete(xdItemSet.getXDItem(k), false);
              model.setEditStatus(xdItemSet.getXDItem(k), false);
            model.markItem(xdItemSet.getXDItem(k), false);
            if (!editStatStr.equals("UNSET")) {
              setRowAlert(model, kStr, editStatStr, request);              
            }
          }
      
    }
    
    xdItemSet.removeDeletedRows();
    // An empty set gets one blank INSERT row with defaults, marked and editable, so the page still
    // offers a row to fill in.
    if (xdItemSet.getNumberOfRows() == 0) {
      xdItemSet.insertRowAtBeginning();   
      model.setEditOperation(xdItemSet.getXDItem(0), XDEditOperationENC.INSERT);
      xdItemSet.setEditOperation(0, XDEditOperationENC.INSERT);
      applyDefaultValues(model, 0);
      model.markItem(xdItemSet.getXDItem(0), true);
      model.setEditStatus(xdItemSet.getXDItem(0), true);
    }    
    return model;
    } finally {
      // Runs even when the save throws, so later merges throw on bad input again and saved error
      // operations do not carry into the next request.
      _editInProgress = false;
      model.clearEditOperationForError();
    }
  }
  
  /**
   * Removes the rows listed in ROW_INDEX. Each removal shifts later rows up, so each index is
   * reduced by the number already removed, which needs ascending order: 1|3 removes original row
   * 1, then original row 3, now at index 2. An empty set gets one blank row with no edit operation
   * set here.
   */
  public GroupEditModel doRemove(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRows = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
    if (xdItemSet.getNumberOfRows() != 0) {
      StringTokenizer tokenizer = new StringTokenizer(selectedRows, "|");
      int rowsRemoved = 0;
      while (tokenizer.hasMoreTokens()) {
        int index = Integer.parseInt(tokenizer.nextToken());
		index = index - rowsRemoved;
        xdItemSet.removeRow(index);rowsRemoved++;
      }
    }
    if (xdItemSet.getNumberOfRows() == 0) {
      xdItemSet.insertRowAtBeginning();
    }    
    return model;
  }  
  
  /**
   * Applies the value picked on the valid values page. For non-range properties, SELECTED_VALUE
   * from the request replaces the model's selected value; range properties keep the value already
   * in the ValidValuesModel. The value is written into the property for each row in the
   * pipe-separated row index saved by doLoadValidValues; a null row index changes nothing.
   */
  public GroupEditModel doApplyValidValues(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {  
    ValidValuesModel vvmodel = (ValidValuesModel) request.getSessionAttribute("VALID_VALUES_MODEL");
    if (vvmodel == null) {
      throw new ExcaliburException("ValidValuesModel - Model not initialized.");
    }
    XDFormProperty prop = (XDFormProperty) vvmodel.getXDProperty();
    if (((XDProperty)prop).getValidValueType() != XDVVTypeENC.RANGE) {
      String selectedValue = ExcaliburUtil.getParameter(request, _handler, "SELECTED_VALUE");
      vvmodel.setSelectedValue(selectedValue);
    }
    // Returns to the state the valid values page was opened from, not the one in this request.
    curStateId = vvmodel.getState();
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);    
    XDItemSet itemSet = model.getXDItemSet();    
    String selectedRows = model.getRowIndex();
    if (selectedRows != null) {      
      StringTokenizer tokenizer = new StringTokenizer(selectedRows, "|");
      while (tokenizer.hasMoreTokens()) {
        String rowIndex = tokenizer.nextToken();       
        itemSet.setStringValue(Integer.parseInt(rowIndex), prop, vvmodel.getSelectedValue());        
      }
      return model;
    }
    return model;
  }
  
  /**
   * Opens the valid values page for the SELECTED_PROP property. The row index is saved for
   * doApplyValidValues, and the unit currently shown in u_<alias> is matched by label among the
   * property's units; an empty or unknown label leaves no current unit. The ValidValuesModel goes
   * into the session under VALID_VALUES_MODEL, where doApplyValidValues reads it.
   */
  protected String doLoadValidValues(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    String nextPage = "GroupEditValidValuesPage";
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
    String selectedFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
    String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
    XDProperty prop = getXDPropertyGivenAlias(model, selectedAlias);
    XDUOM currentUom = null;
    String duom = ExcaliburUtil.getParameter(request, _handler, "u_" + selectedAlias);   
    if (duom != null && duom.equals("")) duom = null;
    XDUOM xdUom = null;
    if (duom != null) {
      XDUOM[] uoms = prop.getXDUOMs();
      for (int i = 0; i < uoms.length; i++) {
        xdUom = (XDUOM)uoms[i];
        if (xdUom.getLabel().equals(duom)) {
          currentUom = xdUom;
          break;
        }
      }
    }
    String page = UIHelper.getInvokedPage(request);
    String returnHandler = _handler.getComponentName();
    ValidValuesModel vvmodel = new ValidValuesModel(prop, model.getXDConnection(), curStateId, nextPage,returnHandler, selectedFieldName, destFormId);
    if (currentUom != null) {
      vvmodel.setCurrentXDUom(currentUom);
    }
    vvmodel.setComingFromEdit(true);
    request.setSessionAttribute("VALID_VALUES_MODEL", vvmodel);
    String url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);
    return url;    
  }
  
  
  /**
   * Sets the operation of the single row in ROW_INDEX from the event name. Modify and insert mark
   * the row and clear the delete flag; delete marks it and sets the flag; noop unmarks it with
   * edit status off. The form counts as modified either way, and typed input is merged afterwards.
   */
  public GroupEditModel doMarkForEdit(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request, String event) throws Exception {
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);      
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRows = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");
    for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
      XDItem item = xdItemSet.getXDItem(i);
      boolean isItemSelected = isItemSelected(i, selectedRows);
    }
    
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));
    String selectedRow = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");    
    model.setFormModified(true);
    
    if (selectedRow != null) {   
      XDItem xdItem = xdItemSet.getXDItem(Integer.parseInt(selectedRow));
      if (event.equals("markformodify")) {
        model.setEditOperation(xdItem, XDEditOperationENC.MODIFY);
        model.setEditStatus(xdItem, true);
	  model.setMarkedForDelete(xdItem, false);
        model.markItem(xdItem, true);
      }
      else if (event.equals("markfordelete")) {
        model.setEditOperation(xdItem, XDEditOperationENC.DELETE);
        model.setEditStatus(xdItem, true);
	  model.setMarkedForDelete(xdItem, true);
	  model.markItem(xdItem, true);
      }
      else if (event.equals("markforinsert")) {
        model.setEditOperation(xdItem, XDEditOperationENC.INSERT);
        model.setEditStatus(xdItem, true);
	  model.setMarkedForDelete(xdItem, false);
        model.markItem(xdItem, true);
      }
      else if (event.equals("markfornoop")) {
        model.setEditOperation(xdItem, XDEditOperationENC.NOOP);
        model.setEditStatus(xdItem, false);
	  model.setMarkedForDelete(xdItem, false);
        model.markItem(xdItem, false);      
      }
    }
    mergeFormInputIntoItemSet(model, request);
    return model;
  }
  
  /**
   * Inserts a blank row next to ROW_INDEX, after merging typed input and setting each row's mark
   * from SELECTED_ROWS. The new row is INSERT, marked, editable and filled with defaults. The row
   * that was at ROW_INDEX keeps an INSERT, MODIFY or DELETE operation and otherwise gets NOOP.
   */
  public GroupEditModel doCreateNewItem(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request, String event) throws Exception {    
    GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);      
    XDItemSet xdItemSet = model.getXDItemSet();
    mergeFormInputIntoItemSet(model, request);
    int newRowID;
    XDItem newXDItem;
    String allSelectedRows = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    Vector selectedRowList = extractRows(allSelectedRows);
    for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
      XDItem xdItem = xdItemSet.getXDItem( i );
      // Boxed Integer equality makes contains work, so with SELECTED_ROWS 0,2 rows 0 and 2 are
      // marked and the rest unmarked.
      boolean isSelected = selectedRowList.contains(new Integer(i));
      if ( isSelected )
        model.markItem( xdItem, true );
      else 
        model.markItem( xdItem, false );   
    } 
         
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));   
    model.setFormModified(true);
    String selectedRow = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");    
    int selRow = Integer.parseInt(selectedRow);
      
    if (event.equals("insertrowbefore")) {
      newRowID = xdItemSet.insertRow(selRow);                
      newXDItem = xdItemSet.getXDItem(newRowID);
      model.setEditStatus( newXDItem, true );  
      model.markItem( newXDItem, true );
      model.setEditOperation(newXDItem, XDEditOperationENC.INSERT);
      applyDefaultValues(model, newRowID);
      // The original row is read at selRow+1, the position it takes once a row is inserted before
      // it.
      XDEditOperationENC editOperation = (xdItemSet.getXDItem(selRow+1)).getEditOperation();
      if (editOperation != XDEditOperationENC.INSERT && editOperation != XDEditOperationENC.MODIFY && editOperation != XDEditOperationENC.DELETE) {
	  xdItemSet.getXDItem(selRow+1).setEditOperation(XDEditOperationENC.NOOP);      
      }
      else{
 	
	  xdItemSet.getXDItem(selRow+1).setEditOperation(editOperation);      
      }

    }
    else {
      newRowID = xdItemSet.insertRow( selRow + 1 );
      newXDItem = xdItemSet.getXDItem( newRowID );
      model.setEditStatus( newXDItem, true );
      model.markItem( newXDItem, true );
      model.setEditOperation( newXDItem, XDEditOperationENC.INSERT );
      applyDefaultValues( model, newRowID );
      // Inserting after leaves the original row at selRow.
      XDEditOperationENC editOperation = (xdItemSet.getXDItem(selRow)).getEditOperation();
      if (editOperation != XDEditOperationENC.INSERT && editOperation != XDEditOperationENC.MODIFY && editOperation != XDEditOperationENC.DELETE) {
	  xdItemSet.getXDItem(selRow).setEditOperation(XDEditOperationENC.NOOP);      
      }
      else{
 	
	  xdItemSet.getXDItem(selRow).setEditOperation(editOperation);      
      }

    }
  
    model.setXDItemSet( xdItemSet );
    return model;
  }

  /**
   * Removes the single row at ROW_INDEX after merging typed input; if no rows remain, a blank
   * INSERT row with defaults takes its place.
   */
  public GroupEditModel doRemoveItem(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request, String event) throws Exception {
   GroupEditModel model = (GroupEditModel)getSavedModel(curStateId, request);      
   XDItemSet xdItemSet = model.getXDItemSet();   
   mergeFormInputIntoItemSet(model, request);   
   String selectedRows = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    
    model.setRowIndex(ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX"));   
    
    String selectedRow = ExcaliburUtil.getParameter(request, _handler, "ROW_INDEX");    
    int selRow = Integer.parseInt(selectedRow);
    xdItemSet.removeRow(selRow);
    if (xdItemSet.getNumberOfRows() == 0) {
      xdItemSet.insertRowAtBeginning();
      XDItem item = xdItemSet.getXDItem(0);
      applyDefaultValues( model, 0 );
      model.setEditOperation( item, XDEditOperationENC.INSERT );
    }
    model.setXDItemSet( xdItemSet );
    return model;
 }
  
  /**
   * Turns an edit status name into the row's alert. MODIFIED, INSERTED, MOVED, DELETED and
   * CANCELLED use localized messages; any other name, or a lookup that yields null or empty, shows
   * the raw name, so FAILED appears as FAILED.
   */
  protected void setRowAlert(GroupEditModel model, String iStr, String editStatusStr, com.i2.webdriver.rwadmin.pages.PageRequest req) throws XDException {
    String message = null;
    if (editStatusStr.equals("MODIFIED")) {
      message = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.MODIFIED");        
    }
    else if (editStatusStr.equals("INSERTED")) {
      message = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.INSERTED");        
    }
    else if (editStatusStr.equals("MOVED")) {
      message = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.MOVED");        
    }
    else if (editStatusStr.equals("DELETED")) {
      message = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.DELETED");        
    }
    else if (editStatusStr.equals("CANCELLED")) {
      message = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.CANCELLED");        
    } 
    if (message == null || message.equals("")) {
      model.setRowAlert(iStr, editStatusStr);
    }
    else {
      model.setRowAlert(iStr, message);
    }
  }
  
  /**
   * Sets the disable flag and merges typed input so the redrawn page keeps it.
   */
  protected GroupEditModel doDisablePushPin(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);

    model.setDisablePushPin(true);
    mergeFormInputIntoItemSet(model, request);
    return model;
  }  
  /**
   * Copies posted field values into the item set, one column at a time over every row. Columns
   * that are hidden, hidden from display or derived externally are skipped, as are non-editable
   * ones when useIsEditable is set. Per-cell failures become row alerts and row error flags
   * instead of stopping the loop. Outside doEdit, any failure then throws an ExcaliburException
   * with the INPUT_ERROR message; during doEdit, failing rows are parked as NOOP with their
   * operation saved. Any changed cell marks the form modified.
   */
  protected void mergeFormInputIntoItemSet(GroupEditModel model, com.i2.webdriver.rwadmin.pages.PageRequest req) throws Exception {
    boolean isValueModified = false;    
    XDItemSet itemSet = model.getXDItemSet();
    XDConnection con = model.getXDConnection();
    Locale locale = ((XDBaseConnection) con).getXDLocaleInfo().getLocale();
    XDForm xdform = itemSet.getXDForm();    
    XDFormProperty[] columns = null;
    GroupEditConfigData configData = (GroupEditConfigData)((GroupEditComponent)_handler).getConfigDataSource();
    boolean hadError = false;
    boolean useIsEditable = configData.useIsEditable();
    LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.REDO_EDIT_FAILURE");            

    // With subordinates shown, the form is asked for its properties including subordinate ones.
    if (configData.isShowSubordinates()) {
      columns = xdform.getXDFormProperties(true);
    }
    else {
      columns = xdform.getXDFormProperties();
    }

    for (int i=0; i < columns.length; i++) {

      XDFormProperty column = (XDFormProperty) columns[i];

      if (useIsEditable) {
        if (((XDProperty)column).isHidden() || ((XDProperty)column).isHiddenFromDisplay() || ((XDProperty)column).isDerivedExternally() || column.isEditable() == false)
          continue;
        }
      else {
        if (((XDProperty)column).isHidden() || ((XDProperty)column).isHiddenFromDisplay() || ((XDProperty)column).isDerivedExternally() )
          continue;
      }
  

      String alias = column.getUniqueIdentificationString();
      String uomField = "u_" + alias;
      // The unit field is per column, not per row, so its first posted value applies to every row
      // of the column.
      String[] uomFieldValues = ExcaliburUtil.getParameterValues(req, _handler, uomField);
      String duom = null;
      if (uomFieldValues != null ) {
        duom = (String)(uomFieldValues[0]);
      } else {
        duom = null;
      }

      for (int k = 0; k < itemSet.getNumberOfRows(); k++) {
        String index = Integer.toString(k);
        // Errors are caught per cell, so the other rows and columns still merge.
        try {
          mergeColumnValue(model, column, duom, req, index);
          boolean flag = itemSet.isValueModified(k, column);
          // Latches to true on the first changed cell; later unchanged cells cannot reset it.
          if (! isValueModified) {
            isValueModified = flag;
          }
        }
        catch (XDException e) {
          model.setRowAlert(index, e.getLocalizedMessage(locale));
          model.setHasRowError(index, true);
          model.setException(e);
          hadError = true;
          e.printStackTrace();
        }
        catch (Exception e) {
          model.setRowAlert(index, e.getMessage());
          model.setHasRowError(index, true);
          model.setException(e);
          hadError = true;
          e.printStackTrace();
        }
      }

      // hadError is not reset between columns, so once any cell fails, this pass runs again after
      // each later column and re-checks every row.
      if (_editInProgress) {
        if (hadError) {
          String selectedRows = ExcaliburUtil.getParameter(req, _handler, "ROW_INDEX");
          String option = ExcaliburUtil.getParameter(req, _handler, "ALLORSELECTED");
          boolean selectedRowsOnly = false;
          if("0".equals(option)) selectedRowsOnly = true;
          for (int j = 0; j < itemSet.getNumberOfRows(); j++) {
            String index = Integer.toString(j);
            if(selectedRowsOnly && isItemSelected(j, selectedRows)) {
              // Rows without an alert have their error flag cleared. Rows with one keep their
              // current operation saved for error and are set to NOOP, so executeEdit skips them
              // and doEdit later restores the saved operation.
              if (model.getRowAlert(index) == null) {
                model.setHasRowError(index, false);
              }
              else {
                XDItem item = itemSet.getXDItem(j);
                XDEditOperationENC editOperation = model.getEditOperation(itemSet.getXDItem(j));
                model.saveEditOperationForError(item, editOperation);
                model.setEditOperation(item, XDEditOperationENC.NOOP);
              }
            }
            else {
              if (model.getRowAlert(index) == null) {
                model.setHasRowError(index, false);
              }
              else {
                XDItem item = itemSet.getXDItem(j);
                XDEditOperationENC editOperation = model.getEditOperation(itemSet.getXDItem(j));
                model.saveEditOperationForError(item, editOperation);
                model.setEditOperation(item, XDEditOperationENC.NOOP);
              }
            }
          }
        }
        else {
          // With no failure so far, every row's saved error operation is cleared.
          String selectedRows = ExcaliburUtil.getParameter(req, _handler, "ROW_INDEX");
          String option = ExcaliburUtil.getParameter(req, _handler, "ALLORSELECTED");
          boolean selectedRowsOnly = false;
          if("0".equals(option)) selectedRowsOnly = true;
          for (int l = 0; l < itemSet.getNumberOfRows(); l++) {
            if(selectedRowsOnly && isItemSelected(l, selectedRows) ) {
              XDItem item = itemSet.getXDItem(l);
              model.saveEditOperationForError(item, null);
            }
            else {
              XDItem item = itemSet.getXDItem(l);
              model.saveEditOperationForError(item, null);
            } 
          }
        }
      }
    }
    // Outside a save, bad input aborts the event with a localized message.
    if (hadError) {
      String errMsg;
      if (! _editInProgress) {
        errMsg = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.INPUT_ERROR");            
        throw new ExcaliburException(errMsg);
      } else {
        errMsg = LocalizationHelper.getLocalizedAlertMessage(req, "Excalibur.GroupEditComponent.EDIT_FAILURE");            
      }
    }
    if (isValueModified) {
      model.setFormModified(true);
    }    
  }
    
  /**
   * Writes one cell, row rowIndex of column, from the request field e_<alias>_<row>, e.g. e_name_3
   * for alias name on row 3. For a non-pointer column, an absent field leaves the cell untouched,
   * a posted value is stored with the unit chosen by label from duom, and an empty value clears a
   * non-null cell. A pointer column first merges its pointed primary keys for the same row, then
   * reads its own field.
   */
  protected void mergeColumnValue(GroupEditModel model, XDFormProperty column, String duom, com.i2.webdriver.rwadmin.pages.PageRequest req, String rowIndex) throws Exception {
    XDItemSet itemSet = model.getXDItemSet();
    String alias = column.getUniqueIdentificationString();
    XDDataTypeENC type = ((XDProperty)column).getDisplayType();
    String editField = "e_" + alias + "_" + rowIndex;
    int index = Integer.parseInt(rowIndex);
    String editFieldValue = ExcaliburUtil.getParameter(req, _handler, editField);
    String[] editFieldValues = ExcaliburUtil.getParameterValues(req, _handler, editField);             
    String value = null;
    if (!((XDProperty)column).isPointer()) {
      if (editFieldValues == null) {
        return;
      }
      // Boolean fields read the first of the posted values; other types use the single-value
      // getter.
      if (type == XDDataTypeENC.BOOLEAN) {
        value = (String)(editFieldValues[0]);
      }
      else {
        value = editFieldValue;
      } 
     }
     // Empty strings count as no value and no unit.
     if (value != null && value.equals("")) value = null;      
     if (duom != null && duom.equals("")) duom = null;      
     if (Output.Debug) {
       Output.write(column.getLabel() + " = " + value + " @" + duom, 1);
     }      
     XDUOM xdUom = null;
     // A unit label that matches none of the column's units leaves xdUom null, so the value is
     // stored without a unit.
     if (duom != null) {
       XDUOM[] uoms = ((XDProperty)column).getXDUOMs();
       for (int i = 0; i < uoms.length; i++) {
         if (uoms[i].getLabel().equals(duom)) {
           xdUom = (XDUOM) uoms[i];
           model.setDisplayUOM(column, xdUom);
           break;
         }
       }       
     }
     // Pointer columns recurse through their pointed primary keys, which may themselves be
     // pointers.
     if (((XDProperty)column).isPointer()) {
       XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys();
       if (pkeys != null && pkeys.length > 0) {
         for (int j = 0; j < pkeys.length; j++) {
           XDFormProperty pkey = (XDFormProperty)pkeys[j];
           mergeColumnValue(model, pkey, duom, req, rowIndex);
         }
       }           
       if (editFieldValues == null) {
         return;
       }
       if (type == XDDataTypeENC.BOOLEAN) {
         value = (String)(editFieldValues[0]);
       }
       else {
         value = editFieldValue;
       }       
       // A value other than -1 and 0 is stored. 0 or empty clears the pointer when no primary key
       // field of this row was posted with a value; any other case, such as -1 or null, clears it
       // and marks the cell unmodified.
       if ((value != null) && !(value.equals("-1")) && !(value.equals("0"))) {
         itemSet.setStringValue(index, column, value);
       }  
       else if ((value != null) && (value.equals("0") || value.equals("")) && !hasPrimaryKeyValues(column, req, index)) {
         itemSet.setStringValue(index, column, null);
       }
       else {
         itemSet.setStringValue(index, column, null);
         itemSet.markValueAsModified(index, column, false);
       }
     }
     else {
      if ( value != null ) {
         itemSet.setStringValue(index, column, value, xdUom);
       }       
       // A missing value clears the cell only when the cell currently holds a value.
       if ((value == null) && !(itemSet.getStringValue(index, column) == null)) {
         itemSet.setStringValue(index, column, null);
       }
     }
  }
  
  /**
   * Returns true when any pointed primary key of column has a non-empty posted e_<alias>_<row>
   * field, searching nested pointer keys recursively; returns false when there are no keys or none
   * is filled.
   */
  protected boolean hasPrimaryKeyValues(XDFormProperty column, com.i2.webdriver.rwadmin.pages.PageRequest req, int row) throws Exception {
    XDProperty[] pkeys = ((XDProperty)column).getPointedPrimaryKeys();    
    if (pkeys != null && pkeys.length > 0) {
      for (int j = 0; j < pkeys.length; j++) {
        XDFormProperty pkey = (XDFormProperty)pkeys[j];
        String alias = pkey.getUniqueIdentificationString();
        String editField = "e_" + alias + "_" + row;
        boolean retVal = true;
        String value = ExcaliburUtil.getParameter(req, _handler, editField);
        if (value != null && value.equals("")) {
          value = null;
        }
        if (value != null) {
          return true;
        }
        else if (((XDProperty)pkey).isPointer()) {
          if (hasPrimaryKeyValues(pkey, req, row)) {
            return true;
          }
        }
      }
    }    
    return false;
  }
  
  
  protected GroupEditComponent getHandler() {
    return (GroupEditComponent)_handler;
  }

   /**
    * Applies the pattern named PATTERN_NAME by rebuilding the rows in order. Ids are collected as
    * id|null|..., the set is emptied, and each id is reloaded from stored values as a NOOP row,
    * while each null gives a new, marked INSERT row.
    */
   public GroupEditModel doPatternChange(String curStateId, com.i2.webdriver.rwadmin.pages.PageRequest request ) throws Exception {
    GroupEditModel model = (GroupEditModel) getSavedModel(curStateId, request);
    String patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");
    StringBuffer strBuff = new StringBuffer();
    XDItemSet xdItemSet = model.getXDItemSet();
    for (int i = 0; i < xdItemSet.getNumberOfRows(); i++) {
      XDItem xdItem = xdItemSet.getXDItem(i);
 	String objId = ((XDObject)xdItem).getObjectID();  
      if(objId == null) {
      strBuff.append("null");
      strBuff.append("|");
      }
      else {
      strBuff.append(objId);
      strBuff.append("|");
      }       
    }
    String objIds = strBuff.toString();
    
    xdItemSet.removeAllRows();
    
    if (objIds != null) {
      StringTokenizer tokenizer = new StringTokenizer(objIds, "|");
      XDConnection conn = model.getXDConnection();
      while (tokenizer.hasMoreTokens()) {
        xdItemSet.insertRowAtEnd();
        int index = xdItemSet.getNumberOfRows()-1;
        String objID = (String) tokenizer.nextToken();       
	if (objID != null && !objID.equals("null")) 
        {
        XDObject obj = ((XDBaseConnection)conn).getXDObject(objID);       
          if (obj != null) 
          {
            xdItemSet.setXDObject(index, obj);
            xdItemSet.fetchValues(index);          
          }
        // Reloaded rows start as NOOP here, unlike doApplyConfig and doChangeForm, which set
        // MODIFY.
        model.setEditOperation(xdItemSet.getXDItem(index), XDEditOperationENC.NOOP);
	  xdItemSet.setEditOperation(index, XDEditOperationENC.NOOP);
        }
        else {
	      model.setEditOperation(xdItemSet.getXDItem(index), XDEditOperationENC.INSERT);
            model.setEditStatus(xdItemSet.getXDItem(index), true);
            model.markItem(xdItemSet.getXDItem(index), true);
        
        }
      }     
    }
    
    // The pattern is applied after rebuilding and then recorded as the model's current pattern.
    applyPattern(patternName, xdItemSet, true);
    model.setCurrentPattern(patternName);
    return model;    
  }
  
  /**
   * Sets row operations from class permissions. With permission checks on, a stored row becomes
   * NOOP with edit status off when the class lacks update permission, and a new row does likewise
   * when it lacks create permission; rows with permission keep their operation. With checks off,
   * stored rows get MODIFY and new rows get INSERT with edit status on. An empty object id counts
   * as new.
   */
  public void setEditOperationsForPermissions(GroupEditModel model) throws Exception {
    XDItemSet itemSet = model.getXDItemSet();
    XDClass cls = model.getXDClass();
    GroupEditConfigData configData = (GroupEditConfigData)((GroupEditComponent)_handler).getConfigDataSource();
    boolean checkPermissions = configData.checkPermissions();
    for (int i = 0; i < itemSet.getNumberOfRows(); i++) {
      XDItem item = itemSet.getXDItem(i);
      String objId = ((XDObject)item).getObjectID();
      if (objId != null && !objId.equals("")) {
        if (checkPermissions) {
          if (!cls.hasUpdatePermissions()) {
            model.setEditOperation( item, XDEditOperationENC.NOOP );
            model.setEditStatus( item, false );         
         }      
        }
        else {
          model.setEditOperation( item, XDEditOperationENC.MODIFY );
        }
      }
      else {
        if (checkPermissions) {
          if (!cls.hasCreatePermissions()) {
            model.setEditOperation( item, XDEditOperationENC.NOOP );
            model.setEditStatus( item, false );         
          }      
        }
        else {
          model.setEditOperation( item, XDEditOperationENC.INSERT );
          model.setEditStatus(item, true);
        }
      }
    }
  }

  /**
   * True only while doEdit runs; mergeFormInputIntoItemSet reads it to park failing rows instead
   * of throwing.
   */
  protected boolean _editInProgress = false;
  protected Hashtable _editOperations = new Hashtable();

}
