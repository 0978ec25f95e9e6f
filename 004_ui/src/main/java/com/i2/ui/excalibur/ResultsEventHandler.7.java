package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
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
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ResultsEventHandler extends ExcaliburEventHandler {
	protected ResultsModel doLoadItemSet(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadItemSet()", 5);
		long starttime = System.currentTimeMillis();
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		((XDObject) xdItemSet.getXDForm()).getBottomXDClass();

		int batchSize = model.getBatchSize();
		xdItemSet.setBatchSize(batchSize);

		//If UI is configured to disable autosearch AND, the current event is
		//load or refresh, do not perform a query to populate the result set
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		boolean enableAutoSearch = true;
		String strEnableAutoSearch = ExcaliburUtil.getParameter(request, _handler, "AUTO_SEARCH");
		if(strEnableAutoSearch!=null && !strEnableAutoSearch.equals(""))
		{
			enableAutoSearch = (Boolean.valueOf(strEnableAutoSearch)).booleanValue();
		}
		else
		{
			enableAutoSearch = !configData.isDisableAutoSearch();
		}
		String event = _handler.getEvent(request);
		if (event.equals("load") || event.equals("refresh")) {
			if (enableAutoSearch)
				executeQuery(model);
		}
		else
		{
			executeQuery(model);
		}

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadItemSet(): Total Time: " + diff + " milliseconds", 5);

		return model;
	}

	public void doChangeConfig(String curStateId, PageRequest request) throws Exception
	{

	}

	public ResultsModel doChangePattern(String curStateId, PageRequest request) throws Exception
	{
		ResultsModel resultsModel = getSavedModel(curStateId, request);
  	String currentSelectedPatternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");

		String restoreOriginalCriteria = "None";

		if (currentSelectedPatternName == null || currentSelectedPatternName.equals(restoreOriginalCriteria))
		{
			/* Remove pattern */
			resultsModel.setSelectedPattern(null);
		}
		else
		{
			/* Apply pattern */
			XDForm helperForm = resultsModel.getCurrentXDForm().getHelperXDForm();
			helperForm.applyPattern(currentSelectedPatternName);
			resultsModel.setSelectedPattern(currentSelectedPatternName);
			doLoadItemSet(curStateId, request);
		}
		return resultsModel;
	}

	/**
	 * doMarkForEdit method
	 * stores the form input of the rows already marked for edit, then marks
	 * the selected rows with the edit operation given by the event.
	 *
	 * @param curStateId the current state Id
	 * @param request    the servlet request
	 * @param event      the mark event
	 * @exception Exception on any error
	 */
	public ResultsModel doMarkForEdit(String curStateId, PageRequest request, String event) throws Exception
	{
		// obtain the model
		ResultsModel model = getSavedModel(curStateId, request);
		model.getXDItemSet();

		// retrieve the selected rows from the UI
		String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
		Vector selectedRows = extractRows(selectedRowsStr);
		boolean retVal = true;
		// first store any data from the form for the rows that have been marked for edit

		Hashtable editedItems = model.getEditedItems();
		for(java.util.Enumeration enumeration = editedItems.keys(); enumeration.hasMoreElements();)
		{
			boolean flag = true;
			Integer selectedRow = (Integer)enumeration.nextElement();
			XDEditOperationENC op = (XDEditOperationENC)editedItems.get(selectedRow);

			// retVal is used to report an error via the alert bar on the model
			if(op != XDEditOperationENC.NOOP && op != XDEditOperationENC.DELETE)
			{
				flag = mergeFormInputIntoItemSet(model, request, selectedRow.intValue());
				if(retVal)
				{
					retVal = flag;
				}
			}
		}

		// report an error via the alert bar on the model
		if(!retVal)
		{
			String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");

			model.setAlert(errMsg);
			model.setHasError(true);
		}

		// now mark the selected rows for any edit that has been set by the user
		int k=0;
		while(k<selectedRows.size())
		{
			Integer selectedIndex = (Integer)selectedRows.elementAt(k);
			if(selectedIndex != null)
			{
				if(event.equals("markformodify") || event.equals("markfordelete") || event.equals("markforinsert"))
				{
					if(event.equals("markformodify"))
					{
						model.addEditedItem(selectedIndex, XDEditOperationENC.MODIFY);
					}
					else if(event.equals("markforinsert"))
					{
						model.addEditedItem(selectedIndex, XDEditOperationENC.INSERT);
					}
					else if(event.equals("markfordelete"))
					{
						model.addEditedItem(selectedIndex, XDEditOperationENC.DELETE);
					}
				}
				else if(event.equals("markfornoop"))
				{
					// first remove any old operation, then add the fresh op
					model.removeEditedItem(selectedIndex);
					model.addEditedItem(selectedIndex, XDEditOperationENC.NOOP);
				}
			}
			k++;
		}

		return model;
	}

	protected void applyDefaultValues(ResultsModel model, int row) throws XDException
	{
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();

		XDFormProperty[] columns = xdform.getLocalXDFormProperties();

		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = columns[i];
			// skip hidden properties
			if(((XDProperty)column).isHidden() || ((XDProperty)column).isHiddenFromDisplay())
				continue;

			XDUOM defaultUom = null;
			String value = null;
			XDValue defaultVal = ((XDProperty)column).getDefaultXDValue();

			if (defaultVal != null) {
				value = defaultVal.getString();
			}
			boolean ignoreError = true;
			setXDItemSetValue(model, row, column, value, null, ignoreError);
		}

	}

	// store any temporary value from the front end
	protected boolean mergeFormInputIntoItemSet(ResultsModel model, PageRequest req, int selectedrow) throws XDException, Exception
	{

		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();


		boolean retVal = true;

		// Retrieve the current ResultsModel's configdatasource(can be configdata or COnfig model)
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		XDFormProperty[] columns = xdform.getLocalExpandedXDFormProperties(true);


		// Is UseISEditable property set to true in the configdata object?
		boolean useIsEditable = configData.useIsEditable();


		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = columns[i];
			boolean flag = true;

			if(useIsEditable){
				if(((XDProperty)column).isHidden() ||
					((XDProperty)column).isHiddenFromDisplay() ||
					((XDProperty)column).isDerivedExternally() ||
			     (!column.isEditable()))
					continue;
			}else{
				if(((XDProperty)column).isHidden() ||
					((XDProperty)column).isHiddenFromDisplay() ||
					((XDProperty)column).isDerivedExternally())
					continue;
			}
				flag = mergeColumnValue(model, column, req, selectedrow);
				if(retVal)
				{
					retVal = flag;
				}
		}

		return retVal;
	}

	// store any temporary value from the front end
	protected boolean mergeColumnValue(ResultsModel model, XDFormProperty column, PageRequest req, int row) throws XDException, Exception
	{
		XDItemSet itemSet = model.getXDItemSet();
		String alias = column.getUniqueIdentificationString();
		((XDProperty)column).getDisplayType();
		String editField = "e_" + row + "_" + alias;

		boolean retVal = true;

		String value = ExcaliburUtil.getParameter(req, _handler, editField);
		if(value != null && value.equals(""))
		{
			value = null;
		}

			if ( ((XDProperty)column).isPointer() ) {
				// Handle the dropdown value be set to a ENC id


				if (value != null && !value.equals("-1") && !value.equals("0")) {
					// Set the value in the ItemSet
					retVal = setXDItemSetValue(model, row, column, value, null);
				} else if (value != null && (value.equals("0") || value.equals("")) && !hasPrimaryKeyValues( column, req, row )){
					// Set the value in the ItemSet to be null
					// so the existing ENC id in ItemSet is cleared
					retVal = setXDItemSetValue(model, row, column, null, null);
				} else {
					// Note that this includes -1
					// no value has been selected
					// we do not want to set anything here as any value set to a ENC id needs to be set
					// as part of the EDIT operation on the ENC first.
					itemSet.setStringValue(row, column, null);
					itemSet.markValueAsModified(row, column, false);
				}


				XDProperty pKeys[] = ((XDProperty)column).getPrimaryKeys();
				if (pKeys != null && pKeys.length > 0) {
					for (int j = 0; j < pKeys.length; j ++) {
				boolean flag = true;
					XDFormProperty pKey = (XDFormProperty)pKeys[j];
					flag = mergeColumnValue(model, pKey, req, row);
					if(retVal)
					{
						retVal = flag;
					}
					}
				}

			} else {
				// editable fields logic:
				// set the value of the item only if it has a change
				if(value != null)
				{
					retVal = setXDItemSetValue(model, row, column, value, null);
				}


				if(value == null && (itemSet.getStringValue(row, column)) != null)
				{
					retVal = setXDItemSetValue(model, row, column, null, null);
				}
			}

			return retVal;
	}



	protected boolean hasPrimaryKeyValues( XDFormProperty column, PageRequest req, int currentRowIndex ) throws Exception {
		XDProperty pKeys[] = ((XDProperty)column).getPrimaryKeys();

		if ( pKeys != null && pKeys.length > 0 ) {
			for (int j = 0; j < pKeys.length; j ++) {
				XDFormProperty pKey = (XDFormProperty)pKeys[j];
				String alias = pKey.getUniqueIdentificationString();
				String editField = "e_" + currentRowIndex + "_" + alias;

				boolean retVal = true;
				String value = ExcaliburUtil.getParameter(req, _handler, editField);
				if(value != null && value.equals(""))
				{
					value = null;
				}

				if ( value != null ) {
					return true;
				}

				// if the primary key is also a pointer
				if ( ((XDProperty)pKey).isPointer() ) {
					if ( hasPrimaryKeyValues( pKey, req, currentRowIndex )  ) {
						return true;
					}
				}
			}
		}
		else
		{
			// we don't have any primary keys
			return false;
		}

		return false;
	}


	protected boolean setXDItemSetValue(ResultsModel model, int row, XDFormProperty prop, String value, XDUOM uom) throws XDException
	{
		// errors are reported on the model
		return setXDItemSetValue(model, row, prop, value, uom, false );
	}

	protected boolean setXDItemSetValue(ResultsModel model, int row, XDFormProperty prop, String value, XDUOM uom, boolean ignoreError) throws XDException
	{
		XDItemSet itemSet = model.getXDItemSet();
		XDConnection con = model.getXDConnection();
		prop.getLabel();
		Locale userLocale = ((XDBaseConnection)con).getXDLocaleInfo().getLocale();

		try
		{
			itemSet.setStringValue(row, prop, value);
		}
		catch(XDException e)
		{
			if(!ignoreError)
			{
				model.setRowAlert(row + "", e.getLocalizedMessage(userLocale));
				model.setHasRowError(row + "", true);
				model.setException((XDException)e);
			}

			return false;
		}
		catch(Exception e)
		{
			if(!ignoreError)
			{
				model.setRowAlert(row + "", e.getMessage());
				model.setHasRowError(row + "", true);
				model.setException((Exception)e);
			}

			return false;
		}
		return true;
	}


	/**
	 * doCreateNewItems method
	 * creates new rows and inserts them at the beginning of the item set
	 *
	 * @param curStateId the current state Id
	 * @param request    the servlet request
	 * @exception Exception on any error
	 */
	public ResultsModel doCreateNewItems(String curStateId, PageRequest request) throws Exception
	{
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();

		boolean retVal = true;

		Hashtable editedItems = model.getEditedItems();
		for(java.util.Enumeration enumeration = editedItems.keys(); enumeration.hasMoreElements();)
		{
			boolean flag = true;
			Integer selectedRow = (Integer)enumeration.nextElement();
			XDEditOperationENC op = (XDEditOperationENC)editedItems.get(selectedRow);

			// retVal is used to report an error via the alert bar on the model
			if(op != XDEditOperationENC.NOOP && op != XDEditOperationENC.DELETE)
			{

					flag = mergeFormInputIntoItemSet(model, request, selectedRow.intValue());
					if(retVal)
					{
						retVal = flag;
					}
			}
		}

		// report an error via the alert bar on the model
		if(!retVal)
		{
			String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");

			model.setAlert(errMsg);
			model.setHasError(true);
		}


		// Insert new rows
		int numRowsToInsert = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS"));
		for(int i=0;i<numRowsToInsert;i++)
		{

			// Insert a new row at the beginning of the list
			int row = xdItemSet.insertRowAtBeginning();
			// we need to fix the editedRows from position to the end
			adjustEditedItems(model, row);

			model.addEditedItem(new Integer(row), XDEditOperationENC.INSERT);

			// Apply default values
			applyDefaultValues(model, row);
		}


		return model;
	}


	protected ResultsModel adjustEditedItems(ResultsModel model, int row) {

		Hashtable editedItems = model.getEditedItems();

		// get a new table where we make the adjustments

		Hashtable newhashtable = new Hashtable();
		Enumeration keys = editedItems.keys();
		while (keys.hasMoreElements()) {

			int intval = 0;
			Integer item = (Integer)keys.nextElement();
			XDEditOperationENC operation = (XDEditOperationENC)editedItems.get(item);
			intval = item.intValue();
			if (intval >= row) intval++;
			newhashtable.put(new Integer(intval), operation);

		}
		model.clearEditedItems();
		model.setEditedItems(newhashtable);
		return model;
	}


  public ResultsModel doEditMarkedItems(String curStateId, PageRequest request) throws Exception
  {
	ResultsModel model = getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();

    // Retrieve the current ResultsModel's configdatasource(can be configdata or COnfig model)
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

    // Pass returnData and error action codes on the XDForm
    XDForm form = (XDForm)xdItemSet.getXDForm();
    form.setDataReturnMode(true);
    form.setEditFailureMode(XDEditFailureModeENC.CONTINUE);

	boolean retVal = true;

	Hashtable editedItems = model.getEditedItems();
	for(java.util.Enumeration enumeration = editedItems.keys(); enumeration.hasMoreElements();)
	{
		boolean flag = true;
		Integer selectedRow = (Integer)enumeration.nextElement();
		XDEditOperationENC op = (XDEditOperationENC)editedItems.get(selectedRow);

		// retVal is used to report an error via the alert bar on the model
		if(op != XDEditOperationENC.NOOP && op != XDEditOperationENC.DELETE)
		{
			flag = mergeFormInputIntoItemSet(model, request, selectedRow.intValue());
			if(retVal)
			{
				retVal = flag;
			}
		}
	}

	// report an error via the alert bar on the model
	if(!retVal)
	{
		String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");

		model.setAlert(errMsg);
		model.setHasError(true);

		return model;
	}

	for(java.util.Enumeration keys = editedItems.keys(); keys.hasMoreElements();)
	{
		Integer row = (Integer)keys.nextElement();
		XDEditOperationENC operation = (XDEditOperationENC)editedItems.get(row);

		int rowindex = row.intValue();
		if(operation == XDEditOperationENC.INSERT)
		{
			clearExternallyDerivedProperties(xdItemSet, rowindex);
		}
		xdItemSet.setEditOperation(rowindex, operation);

	}

  // Is OCA enabled?
	boolean enableOCAValidation = configData.isEnableOCAValidation();

	if(enableOCAValidation){
		form.enableOCA(true);
	}

	boolean result = xdItemSet.executeEdit();
    if (!result) {


	    // failed items keep their edit operation and report their exception;
	    // items that passed are reset to NOOP and removed from the edited items
		int rows = xdItemSet.getNumberOfRows();
		for(int i = 0; i<rows; i++)
	    {
    	  XDItem xdItem = (XDItem)xdItemSet.getXDItem(i);
	      XDEditStatusENC editStatus = xdItem.getEditStatus();
		  if (editStatus == XDEditStatusENC.FAILED) {
		     XDException ex= xdItemSet.getEditXDException(i);
		     model.setException(ex);
		  } else {
	 		 //clear the edit flag.
		     xdItemSet.setEditOperation(i,XDEditOperationENC.NOOP);
	    	 model.removeEditedItem(new Integer(i));

	      }
	    }
	    // remove the deleted rows
	    xdItemSet.removeDeletedRows();

	    String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
		model.setAlert(errMsg);
		model.setHasError(true);

		return model;
    }

	xdItemSet.removeDeletedRows();

	// set the edit operation to NOOP on the itemset
	xdItemSet.setEditOperation(XDEditOperationENC.NOOP);

	// execute a new query
	executeQuery(model);

	// clear the edited rows
	model.clearEditedItems();

	// set some confirmation message

	String successMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_SUCCESS");
	model.setAlert(successMsg);


	return model;
  }


	protected void clearExternallyDerivedProperties(XDItemSet itemSet, int row) throws Exception
	{
	    XDForm xdform = itemSet.getXDForm();

	    boolean retVal = true;

	    XDFormProperty[] columns = xdform.getLocalExpandedXDFormProperties(true);
		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = columns[i];
		    if(((XDProperty)column).isHidden() || ((XDProperty)column).isHiddenFromDisplay())
    		{
        		continue;
      		}

			if (((XDProperty)column).isDerivedExternally())
			{

					itemSet.setStringValue(row, column, null);

			}



		}
	}

}
