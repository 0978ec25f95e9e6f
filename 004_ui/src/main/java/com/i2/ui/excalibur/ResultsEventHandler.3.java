package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Event handlers that respond to user actions on the results page (compare, export, print, notes,
 * configuration, attachments, pointer selection and delete), together with the helpers they rely on
 * for pointer handling.
 */
public class ResultsEventHandler extends ExcaliburEventHandler {

  public String doCompare(String curStateId, PageRequest request) throws Exception {
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doCompare()", 5);

    long starttime = System.currentTimeMillis();
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                        .getConfigDataSource();
    ResultsModel model = this.getSavedModel(curStateId, request);
    // A null model means the state has no saved results model. The handler throws instead of
    // building a URL.
    if (model == null) {
      throw new ExcaliburException("ResultsModel not available. Session has probably expired");
    }
    storeSelectedObjIdsAndItems(model, request);
    model.getXDItemSet();
    // Set the selected items into the state
    Vector items = new Vector();
    Hashtable selectedItems = model.getSelectedObjIdsAndItems();
    String objId;
    // The Vector follows Hashtable enumeration order, not the order of the rows on screen.
    for (Enumeration enumeration=selectedItems.keys();enumeration.hasMoreElements();) {
      objId = (String) enumeration.nextElement();
      items.addElement(selectedItems.get(objId));
    }

    ExcaliburUtil.setStateAttribute(curStateId, request,
        "compare_itemdetails", items);
    String url =  UIHelper.createPageURL(request, configData.getCompareDestination(),
      "load", "STATE="+curStateId);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doCompare(): Total Time: "+diff+" milliseconds", 5);

    return url;
  }

  public String doLoadAggregatePage(String curStateId, PageRequest request) throws Exception {
     ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                       .getConfigDataSource();
    ResultsModel model = getSavedModel(curStateId, request);
     storeSelectedObjIdsAndItems(model, request);
 		String page = ExcaliburUtil.getParameter(request, _handler, "page");
    // The invoker component and page are passed on so the aggregate page knows where it was opened
    // from.
    String url = UIHelper.createPageURL(request, configData.getAggregateDestination()
                                              , "load"
                                              , "STATE="+curStateId+
                                                "&invokerComponent="+_handler.getComponentName()+
                                                 "&invokerPage="+page);
    return url;
  }


  public String doExport(String curStateId, PageRequest request) throws Exception {
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doExport()", 5);

    long starttime = System.currentTimeMillis();
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                        .getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);

    if (model == null) {
      throw new ExcaliburException("ResultsModel not available. Session has probably expired");
    }
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDForm resultForm = xdItemSet.getXDForm();
    // The export page receives the item set with its form's query criteria reverted.
    resultForm.revertAllQueryCriteria();
    // Set the selected items into the state
    Vector selectedItem = new Vector();
    Hashtable items = model.getSelectedObjIdsAndItems();
    String objId;
    for (Enumeration enumeration=items.keys();enumeration.hasMoreElements();) {
      objId = (String) enumeration.nextElement();
      selectedItem.addElement(items.get(objId));
    }

    ExcaliburUtil.setStateAttribute(curStateId, request,
    "EXPORT_SELECTEDITEM", selectedItem);
    ExcaliburUtil.setStateAttribute(curStateId, request,
    "EXPORT_XDITEMSET", xdItemSet);

    String invoker = ExcaliburUtil.getParameter(request, _handler, "TARGET_PAGE");
    String url =  UIHelper.createPageURL(request, configData.getExportDestination(),
      "load", "STATE="+curStateId+"&invokerPage="+invoker);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doExport(): Total Time: "+diff+" milliseconds", 5);

    return url;
  }

  public String doLoadPrint(String curStateId, PageRequest request) throws Exception {
    // Set the selected items into the session
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                        .getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();

    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // extractRows yields Integer row indices. Each one is resolved against the current item set.
    Vector selectedRows = extractRows(selectedRowsStr);
    Vector selectedItems = new Vector();


    for (int i=0;i<selectedRows.size(); i++) {
      selectedItems.addElement(xdItemSet.getXDItem(((Integer)selectedRows.elementAt(i)).intValue()));
    }
    // The items go into the session rather than the state, so the print URL carries no STATE
    // parameter.
    request.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS", selectedItems);
    String url =  UIHelper.createPageURL(request, configData.getPrintDestination(),  "load", "");
    return url;
  }

   public String doNotes(String curStateId, PageRequest request) throws Exception {
     if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doNotes()", 5);

     long starttime = System.currentTimeMillis();
     ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                        .getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    model.getXDConnection();
    XDItem selectedItem = null;
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // A missing or empty SELECTED_ROWS falls back to the stored selection. The loop keeps the last
    // item the Hashtable enumerates, so with several selected items the one used is not
    // predictable. An empty selection leaves selectedItem null.
    if(selectedRowsStr == null || selectedRowsStr.equals("")) {
      Hashtable items = model.getSelectedObjIdsAndItems();
      String objId;
      for (Enumeration enumeration=items.keys();enumeration.hasMoreElements();) {
        objId = (String) enumeration.nextElement();
        selectedItem = (XDItem) items.get(objId);
      }
    }else {
      // A non-empty SELECTED_ROWS must be a single integer row index, otherwise parseInt throws.
      xdItemSet.getXDObject(Integer.parseInt(selectedRowsStr));
      selectedItem     = xdItemSet.getXDItem(Integer.parseInt(selectedRowsStr));
    }

     String url = null;
     if(selectedItem !=null ) {
        ExcaliburUtil.setStateAttribute(curStateId, request,
        "NotesItem", selectedItem);
        String nextPage = configData.getNotesDestination();
 		    String page = ExcaliburUtil.getParameter(request, _handler, "page");
        url =  UIHelper.createPageURL(request, nextPage, "load", "STATE="+curStateId+"&invokerPage="+page);
     }else {
      model.setAlert("Please Select exactly one item");
       model.setHasError(true);
     }

     long diff = System.currentTimeMillis() - starttime;
     if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doNotes(): Total Time: "+diff+" milliseconds", 5);

     return url;
  }

  public String doLoadConfiguration(String curStateId, PageRequest request) throws Exception {
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadConfiguration()", 5);

    long starttime = System.currentTimeMillis();
     ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                       .getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    String targetComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");

    XDItemSet xdItemSet = model.getXDItemSet();
    String configHandlerName = new ConfigComponent().getComponentName();
    XDConnection conn = model.getXDConnection();
    String nextPage = configData.getFormSelectorDestination();

    String page =  ExcaliburUtil.getParameter(request, _handler, "page");
    // Cancel returns to the invoking page with the noop event. Apply returns with applyconfig and
    // names the component the configuration is for.
    String cancelURL = UIHelper.createPageURL(request, page, "noop", "STATE="+curStateId);
    String applyURL = UIHelper.createPageURL(request, page, "applyconfig", "STATE="+curStateId+"&invokedComponent="+targetComponent);

    String returnHandler = this.getHandler().getComponentName();

    ConfigModel configModel = new ConfigModel(conn, curStateId,nextPage, xdItemSet.getXDForm(),
        returnHandler, applyURL, cancelURL, model.getRootResultsModel().isIncludeSubclassDEFAULTProperties());

    configModel.setSelectedForm(xdItemSet.getXDForm());
    configModel.setSelectedPattern(model.getSelectedPattern());
    configModel.setShowCompoundForms(model.isRootResultsModel());
    configModel.setShowPatterns(configData.isShowPatterns());
    // The config model is stored under the config component's name in this state.
    ExcaliburUtil.setStateAttribute(curStateId, request, configHandlerName, configModel);

    // No event is passed, so the form selector page is loaded with only the state and invoker
    // page.
    String url = UIHelper.createPageURL(request, nextPage, null, "STATE="+curStateId+"&invokerPage="+page);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadConfiguration(): Total Time: "+diff+" milliseconds", 5);

    return url;
  }

  public String doViewAttachment(String curStateId, PageRequest request) throws Exception {
    Output.writeWithSessionId(request, "Start ResultsEventHandler->doViewAttachment()", 5);
    long starttime = System.currentTimeMillis();

    ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // SELECTED_ROWS is required here, and a null, empty or non-numeric value makes parseInt throw.
    XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(selectedRowsStr));

    ExcaliburUtil.setStateAttribute(curStateId, request, "attachment_item", selectedItem);
    String nextPage = configData.getAttachmentsDestination();
    String page = ExcaliburUtil.getParameter(request, _handler, "page");
    String url = UIHelper.createPageURL(request, nextPage, "viewAttachment", "STATE=" + curStateId + "&invokerPage=" + page);

    long diff = System.currentTimeMillis() - starttime;
    Output.writeWithSessionId(request, "End ResultsEventHandler->doViewAttachment(): Total Time: "+diff+" milliseconds", 5);
    return url;
  }

  public String doAttachments(String curStateId, PageRequest request) throws Exception {
    Output.writeWithSessionId(request, "Start ResultsEventHandler->doAttachments()", 5);
    long starttime = System.currentTimeMillis();
    // Set the selected item into state
    ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDItem selectedItem = null;
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // Same rule as in doNotes: with no row parameter, the last enumerated stored item is used.
    if(selectedRowsStr == null || selectedRowsStr.equals("")) {
      Hashtable items = model.getSelectedObjIdsAndItems();
      String objId;
      for (Enumeration enumeration=items.keys();enumeration.hasMoreElements();) {
        objId = (String) enumeration.nextElement();
        selectedItem = (XDItem) items.get(objId);
      }
    } else {
      selectedItem = xdItemSet.getXDItem(Integer.parseInt(selectedRowsStr));
    }

    
    String url = null;
    if(selectedItem != null) {
        ExcaliburUtil.setStateAttribute(curStateId, request,
        "attachment_item", selectedItem);
        String page = ExcaliburUtil.getParameter(request, _handler, "page");
        String nextPage = configData.getAttachmentsDestination();
        url =  UIHelper.createPageURL(request, nextPage, "load", "STATE="+curStateId+"&invokerPage="+page);
    }else {
      model.setAlert("Please Select Excatly one item");
       model.setHasError(true);
    }

    long diff = System.currentTimeMillis() - starttime;
    Output.writeWithSessionId(request, "End ResultsEventHandler->doAttachments(): Total Time: "+diff+" milliseconds", 5);
    return url;
  }

  public ResultsModel doApplyItemSelection(String curStateId, PageRequest request) throws Exception {

      ResultsModel model = this.getSavedModel(curStateId, request);
      XDItemSet xdItemSet = model.getXDItemSet();
      String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
      String pointerAlias = model.getSelectedPointerAlias();
      // The target row and pointer alias come from the model. Only the chosen object id comes from
      // the request.
      int row = model.getSelectedItemSelectorRow();

      populatePointer(request,xdItemSet,""+row,pointerAlias,selectedObjId);

      model.setState(curStateId);

      return model;
  }

  public ResultsModel doCancelItemSelection(String curStateId, PageRequest request) throws Exception {
    ResultsModel model = this.getSavedModel(curStateId, request);
    model.getXDItemSet();
    model.setState(curStateId);
    return model;
  }

  protected void populatePointer(PageRequest request,
                                 XDItemSet xdItemSet,
                                 String rowIndex,
                                 String pointerAlias,
                                 String selectedObjId) throws Exception {

    if (Output.Debug) Output.write("Populating Pointer alias:"+pointerAlias+" with value:"+selectedObjId);

    XDForm form = xdItemSet.getXDForm();
    XDFormProperty[] columns = form.getLocalExpandedXDFormProperties(true);

    XDFormProperty selectedPointer = null;
    // The column must be a pointer and its unique identification string must equal the alias. The
    // first match wins, and no match throws.
    for (int i=0;i<columns.length;i++) {
      XDFormProperty column = columns[i];
      if (((XDProperty) column).isPointer() &&
          column.getUniqueIdentificationString().equals(pointerAlias)) {
        selectedPointer = column;
        break;
      }
    }
    if (selectedPointer == null) {
      throw new ExcaliburException("No Pointer found for alias:"+pointerAlias);
    }
    XDConnection conn = UIHelper.getSavedXDConnection(request);
    XDObject pointedItem = ((XDBaseConnection) conn).getXDObject(selectedObjId);

    // rowIndex must be a decimal integer, otherwise parseInt throws NumberFormatException.
    int row = Integer.parseInt(rowIndex);
    xdItemSet.setPointerValue(row, selectedPointer, pointedItem);

    // Load the pointed object into its detail form so its key values can be copied across
    XDClass pointedClass = ((XDProperty) selectedPointer).getPointedAtXDClass();
    XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
    // Hidden properties are exposed so that key properties missing from the visible detail form
    // can still be found by DB name.
    formOptions.setExposeHiddenProperties(true);
    XDForm pointedDetailForm = pointedClass.getDetailEditXDForm(formOptions);
    XDItemSet pointedItemSet = pointedDetailForm.getXDItemSet();
    // The pointed object occupies a single row at index 0, which is the row copyPointerValue reads
    // from.
    pointedItemSet.insertRowAtBeginning();
    pointedItemSet.setXDObject(0, pointedItem);
    pointedItemSet.fetchValues(0);

    copyPointerValues(xdItemSet, selectedPointer, pointedItemSet, row);

  }

  // Copy the pointer values from the pointed to item to the Results itemset
  protected void copyPointerValues(XDItemSet itemSet,
                                   XDFormProperty selectedPointer,
                                   XDItemSet pointedItemSet,
                                   int rowIndex) throws Exception {


    // Keys are matched to the pointed form by DB name. A null key array copies nothing, and a name
    // not found on the pointed form clears that key.
    XDProperty[] pkeys = ((XDProperty) selectedPointer).getPrimaryKeys();
    XDForm pointedForm = pointedItemSet.getXDForm();
    if (pkeys != null) {
      for (int i=0;i<pkeys.length;i++) {
        XDFormProperty pkey = (XDFormProperty)pkeys[i];
        String pkeyDBName = ((XDProperty) pkey).getDBName();
        XDFormProperty pointedPKey = pointedForm.getXDFormPropertyByDBName(pkeyDBName);
        copyPointerValue(itemSet, pointedItemSet, pkey, pointedPKey, rowIndex);
      }
    }
  }

  protected void copyPointerValue(XDItemSet itemSet,
                                  XDItemSet pointedItemSet,
                                  XDFormProperty selectedPKey,
                                  XDFormProperty pointedPKey,
                                  int rowIndex) throws Exception {

    String pointedPKeyValue = null;

    // Without a pointed key the selected key is cleared
    if (pointedPKey != null) {
      pointedPKeyValue = pointedItemSet.getStringValue(0, pointedPKey);
      if (Output.Debug) Output.write("Setting Pointer PKey "+pointedPKey.getLabel()+"="+pointedPKeyValue);
    }
    itemSet.setStringValue(rowIndex, selectedPKey, pointedPKeyValue);

    // A key that is itself a pointer has its own primary keys. Each one is copied by recursing
    // through the matching key on the pointed side, found by DB name. The recursion stops at keys
    // that are not pointers.
    if (((XDProperty) selectedPKey).isPointer()) {

      XDProperty[] pkeys = ((XDProperty) selectedPKey).getPrimaryKeys();
      if (pkeys != null) {
        for (int i=0;i<pkeys.length;i++) {
          XDFormProperty pkey = (XDFormProperty)pkeys[i];
          String pkeyDBName = ((XDProperty) pkey).getDBName();

          if (pointedPKey != null && ((XDProperty) pointedPKey).isPointer()) {
            XDFormProperty ptdPKey = (XDFormProperty)((XDProperty) pointedPKey).getPointedPrimaryKeyByDBName(pkeyDBName);

            copyPointerValue(itemSet, pointedItemSet,
                             pkey, ptdPKey, rowIndex);
          }
        }
      }
    }
  }

  public ResultsModel doDelete(String curStateId,
                           PageRequest request) throws Exception {
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doDelete()", 5);

    long starttime = System.currentTimeMillis();
    ResultsModel model = this.getSavedModel(curStateId, request);
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDConnection con = model.getXDConnection();
    mergeFormInput(curStateId, model, request);

    // Rebuild the itemset from the selected items before the delete operation
    Hashtable ht = model.getSelectedObjIdsAndItems();
    String objId;
    Enumeration enumeration;
    enumeration = ht.keys();
    // The rows on screen are dropped and the item set is rebuilt from the stored selection, so the
    // delete touches only the selected objects. The selection must therefore be stored before this
    // line.
    xdItemSet.removeAllRows();
    while (enumeration.hasMoreElements()) {
       objId = (String) enumeration.nextElement();
       XDItem item = (XDItem) ht.get(objId);
       xdItemSet.insertRowAtEnd();
       // After insertRowAtEnd the new row is the last one, so its index is the row count minus
       // one. For example, with 2 rows already added, the third lands at index 2.
       int index = xdItemSet.getNumberOfRows()-1;
       xdItemSet.setXDObject(index, item);
       xdItemSet.fetchValues(index);
    }
    XDForm xdForm = xdItemSet.getXDForm();
    xdForm.setDataReturnMode(true);
    // With CONTINUE, a row that fails does not stop the others, so executeEdit can delete some
    // rows and leave the rest with their own edit exceptions.
    xdForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
    // Delete from the database
    xdItemSet.setEditOperation(XDEditOperationENC.DELETE);
    boolean status = false;
    boolean failedstatus = false;
    try {
     status = xdItemSet.executeEdit();
    } catch( XDException ex) {
      failedstatus = true;
      String msg = ex.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale());
      model.setAlert(msg);
      model.setHasError(true);
    }
    // Only rows whose edit status is DELETED are counted, so the count can be below the selection
    // size. For example, 3 selected and 1 failing gives "2 " followed by the success text.
    if (status) {
      int numOfRowsInItemSet = xdItemSet.getNumberOfRows();
      int countDeleted = 0;
      for (int k=0; k<numOfRowsInItemSet; k++) {
        if(xdItemSet.getEditStatus(k) == XDEditStatusENC.DELETED) {
          countDeleted++;
        }
      }
      String message = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ResultsComponent.SUCCESS_INFO");
      model.setAlert(countDeleted + " " + message);
    } else if(!failedstatus) {
      XDException ex = null;
      int numOfRowsInItemSet=xdItemSet.getNumberOfRows();
      for(int k=0; k<numOfRowsInItemSet; k++) {
        ex = xdItemSet.getEditXDException(k);
        if(ex != null)
          break;
      }
      String errMsg = null;
      if(ex != null)
        errMsg = ex.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale());
      else
        errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ResultsComponent.DELETE_FAILED_INFO");
      model.setAlert(errMsg);
      model.setHasError(true);
    }
    // Remove all deleted rows
    xdItemSet.removeDeletedRows();
    // The selection is emptied so deleted objects are not offered as selected on the next request.
    ht.clear();
    // Fall back into no op
    xdItemSet.setEditOperation(XDEditOperationENC.NOOP);
    // The item set now holds only the leftover selected rows, so the query is run again to refresh
    // the results.
    executeQuery(model);
    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doDelete(): Total Time: "+diff+" milliseconds", 5);

    return model;
  }

}
