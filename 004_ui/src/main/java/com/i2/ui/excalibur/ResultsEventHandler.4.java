package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Event handlers for the results page. Each handler looks up the model saved under the state id,
 * changes it, and returns the model to display. Most handlers re-run the query through
 * executeQuery.
 */
public class ResultsEventHandler extends ExcaliburEventHandler {

	/**
	 * Handles the image and link for sorting ascending and descending
	 * 
	 * @param curStateId
	 * @param request
	 * @param event
	 *            Event to indicate how to handle sort
	 * @return Model associated with results
	 */
	public ResultsModel doSort(String curStateId, PageRequest request, String event) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doSort()", 5);
		long starttime = System.currentTimeMillis();

		ResultsModel model = getSavedModel(curStateId, request);
		model.getXDItemSet();
		 
		// Only "dscsort" and "nosort" are recognised; any other event sorts ascending. A null sort
		// direction means the column is merged with no sort. A null event throws
		// NullPointerException here.
		XDSortDirectionENC sortDir = XDSortDirectionENC.ASCENDING;
		if (event.equals("dscsort"))
			sortDir = XDSortDirectionENC.DESCENDING;
		if (event.equals("nosort"))
			sortDir = null;

		// The column to sort comes from the SELECTED_COLUMN_ALIAS request parameter. The query is
		// run again so the new order takes effect.
		mergeFormInput(curStateId, model, ExcaliburUtil.getParameter(request, _handler, "SELECTED_COLUMN_ALIAS"), sortDir, request);
		executeQuery(model);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doSort(): Total Time: ").append(diff).append(
				" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * This handles when the user hits the search button
	 * 
	 * @param curStateId
	 * @param request
	 * @return the current resultsModel based on the curStateId and search
	 *         values. This search will only search based off of the user's
	 *         criteria.
	 */
	public ResultsModel doSearch(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doSearch()", 5);
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		// Selections are cleared before the new query runs, so items chosen under the old results
		// do not carry over.
		ResultsModel model = getSavedModel(curStateId, request);
		// clear any selected pattern in case one was selected
		model.setSelectedPattern(null);
		// clear selected items
		model.getSelectedObjIdsAndItems().clear();
		model.getSelectedRowIdsAndItems().clear();
		model.getXDItemSet();
		// If clearOnlyUserEnteredSearchCriteria is true, then restore only
		// those header criteria that were initially set.
		if (configData.isClearOnlyUserEnteredSearchCriteria())
			mergeInitialSearchCriteria(model);

		// The initial header criteria are restored before this call, so values posted with this
		// request are merged on top of them.
		mergeFormInput(curStateId, model, request);

		ResultsModel returnModel = null;
		executeQuery(model);
		returnModel = model;

		if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doSearch(): Total Time: ", 5);
		return returnModel;
	}

	/**
	 * This method is called when the user is searching by a valid value list or
	 * range searches.
	 * 
	 * @param curStateId
	 * @param request
	 * @return a model based on the current curStateId
	 */
	public ResultsModel doApplyValidValues(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doApplyValidValues()", 5);
		long starttime = System.currentTimeMillis();

		// Throws if no valid-values model is in the session or it has no property, rather than
		// applying a value to nothing.
		ValidValuesModel vvmodel = (ValidValuesModel) (request.getSessionAttribute("VALID_VALUES_MODEL"));
		if (vvmodel == null)
			throw new ExcaliburException("ValidValuesModel - Model not initialized.");
		XDFormProperty prop = (XDFormProperty) vvmodel.getXDProperty();
		if (prop == null)
			throw new ExcaliburException("ValidValuesModel::getXDProperty - Model not initialized.");
		// A range is stored as one "min:max" string, for example minimum 10 and maximum 20 give
		// "10:20". Other value types take the SELECTED_VALUE parameter unchanged.
		if (((XDProperty) prop).getValidValueType() == XDVVTypeENC.RANGE) {
			XDRangeVV range = vvmodel.getXDRangeVV();
			String min = range.getMinimumStringValue();
			String max = range.getMaximumStringValue();
			vvmodel.setSelectedValue(min + ":" + max);
		} else {
			String selectedValue = ExcaliburUtil.getParameter(request, _handler, "SELECTED_VALUE");
			vvmodel.setSelectedValue(selectedValue);
		}
		prop.setStringValue(vvmodel.getSelectedValue());
		// The state id is replaced by the one recorded on the valid-values model. The model
		// returned is the one that opened the list, not the one for the caller's state id.
		curStateId = vvmodel.getState();
		ResultsModel model = getSavedModel(curStateId, request);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doApplyValidValues(): Total Time: ").append(diff)
				.append(" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * doNext - routine used to get the next display page of data pointed to by
	 * the itemSet inside the stored model.
	 * 
	 * @param curStateId
	 * @param request
	 * @return resultsModel retrieved based on the cur stateId for the next page
	 *         to process.
	 */
	public ResultsModel doNext(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doNext()", 5);
		long starttime = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		// Selections posted with this request are stored before the page changes, so they are kept
		// across pages.
		storeSelectedObjIdsAndItems(model, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		int startIndex = model.getRelativeStartingIndex();

		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("Prev startIndex=").append(startIndex).toString(), 5);
		// Without auto count, the item set fetches the next page itself, and the start index is
		// read back from it.
		if (!configData.enableAutoCount()) {
			int numItemReturned = xdItemSet.getNextPage();
			startIndex = xdItemSet.getRelativeStartingItemIndex();
			// No items returned means there is no further page, so the total is now known. For
			// example, start index 40 with 7 rows on screen and batch size 20 gives a count of 47.
			// That is 2 full pages plus a remainder of 7, so 3 pages. The batch size must not be 0
			// or the division throws ArithmeticException.
			if (numItemReturned == 0) {
				int currentNumRows = xdItemSet.getNumberOfRows();
				int totalcount = startIndex + currentNumRows;
				model.setCount(totalcount);
				int batchsize = model.getBatchSize();
				int numpages = totalcount / batchsize;
				int remainder = totalcount % batchsize;
				if (remainder > 0)
					numpages++;
				model.setPageCount(numpages);
			} else {
				// The page number only advances when a page actually came back.
				model.setCurrentPageNumber(model.getCurrentPageNumber() + 1);
			}
			model.setRelativeStartingIndex(startIndex);
		} else {
			// With auto count no page is fetched here. The start index simply moves forward by one
			// batch.
			startIndex = startIndex + model.getBatchSize();
			model.setRelativeStartingIndex(startIndex);
			model.setCurrentPageNumber(model.getCurrentPageNumber() + 1);
		}

		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("Setting startIndex=").append(startIndex).toString(), 5);
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doNext(): Total Time: ").append(diff).append(
				" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * Routine used for the Jump to Original Class Drop Down
	 * 
	 * @param curStateId
	 * @param request
	 * @return resultsModel Page displayed is based off the object of the
	 *         original form.
	 */
	public ResultsModel doJumpToOriginalClass(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLast()", 5);
		System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		// retrieve pointers to the starting XDClass, XDForm and XDItemSet from
		// the top-level model associated with the results form
		XDClass startXdClass = model.getStartingXDClass();
		XDForm StartXdForm = model.getStartingXDForm();
		// use the originating form
		XDItemSet newItemSet = StartXdForm.getXDItemSet();
		// merge the previous search criteria into the new item set
		newItemSet = mergePreviousSearchCriteria(model, model.getXDItemSet(), newItemSet);

		// createResultsModel builds a fresh model, so the batch size, pattern, return handler and
		// starting class and form are copied from the old model. Without this they would be lost
		// on the jump.
		ResultsModel currModel = createResultsModel(conn, newItemSet, curStateId, ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
		currModel.setBatchSize(model.getBatchSize());
		currModel.setSelectedPattern(model.getSelectedPattern());
		currModel.setReturnHandler(model.getReturnHandler());
		// keep the originating class and form at the top model
		currModel.setStartingXDClass(startXdClass);
		currModel.setStartingXDForm(StartXdForm);
		currModel.setInitialSearchValues(model.getInitialSearchValues());
		currModel.setUniqueXDFormDescriptors(model.getUniqueXDFormDescriptors());
		// The new model is stored under curStateId before doLoadItemSet runs, since that call
		// receives only the state id and the request.
		ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, currModel);
		doLoadItemSet(curStateId, request);

		// Compound forms also need their related forms attached to the new model.
		if (StartXdForm.isCompound())
			addRelatedForms(StartXdForm, curStateId, currModel, currModel, request);

		return currModel;
	}

	/**
	 * Retrieve the model associated with the current curState - this should be
	 * the model of the page displaying the sub jump drop down list
	 * 
	 * @param curStateId
	 * @param request
	 * @return resultsModel Page Results is based off the requested sub class.
	 */
	public ResultsModel doJumpToSubClass(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLast()", 5);
		System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		String clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
		XDClass xdClass = ((XDBaseConnection) conn).getXDClassByDBName(clsDBName);

		XDForm xdForm = model.getXDItemSet().getXDForm();
		String formName = xdForm.getName();
		String owningClass = xdForm.getOwningXDClass().getDBName();

		// Get the current auto generation setting from the config
		boolean autoGenerateRelatedPointer = configData.autoGenerateRelatedPointer();

		// Get XDFormOptions and set the auto generation flag
		XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
		// The flag is set on the connection's form options before the form is built, so the new
		// form is created with the configured setting.
		formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

		// Get XDForm.
		XDFormDescriptor formDescriptor = null;
		// If no matching descriptor exists for the subclass, xdForm stays the current form.
		formDescriptor = getFormDescriptor(xdClass, formName, owningClass);
		// create XDForm with form options
		if (formDescriptor != null)
			xdForm = xdClass.getXDForm(formDescriptor, model.isIncludeSubclassDEFAULTProperties(), formOptions);

		XDItemSet xdItemSet = null;
		// A selected pattern is applied in place of the previous search criteria, so the two are
		// never merged together.
		if (model.getSelectedPattern() != null) {
			xdForm.getHelperXDForm().applyPattern(model.getSelectedPattern());
			xdItemSet = xdForm.getXDItemSet();
		} else {
			xdItemSet = xdForm.getXDItemSet();
			xdItemSet = mergePreviousSearchCriteria(model, model.getXDItemSet(), xdItemSet);
		}

		ResultsModel currModel = createResultsModel(conn, xdItemSet, curStateId, ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
		currModel.setBatchSize(model.getBatchSize());
		currModel.setSelectedPattern(model.getSelectedPattern());
		currModel.setReturnHandler(model.getReturnHandler());
		currModel.setStartingXDClass(model.getStartingXDClass());
		currModel.setStartingXDForm(model.getStartingXDForm());
		currModel.setInitialSearchValues(model.getInitialSearchValues());
		currModel.setUniqueXDFormDescriptors(model.getUniqueXDFormDescriptors());
		// Marks the model as created by a class change. It also keeps the column layout of the
		// page being left.
		currModel.setIsClassChanged(true);
		currModel.setFixedColumns(model.getFixedColumns());
		currModel.setFreezeViewColumn(model.getIsFreezeViewColumn());
		currModel.setHyperLinkColumns(model.getHyperLinkColumns());
		ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, currModel);
		doLoadItemSet(curStateId, request);

		if (xdForm.isCompound())
			addRelatedForms(xdForm, curStateId, currModel, currModel, request);

		return currModel;
	}

	/**
	 * Goes to a specific page as indicated by the DESTINATION_PAGE_NUMBER
	 * parameter in the request.
	 * 
	 * @param curStateId
	 * @param request
	 * @return ResultsModel displaying the requested page.
	 */
	public ResultsModel doJumpToPage(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLast()", 5);
		long starttime = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		storeSelectedObjIdsAndItems(model, request);

		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		int startIndex = model.getRelativeStartingIndex();

		if (Output.Debug) Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);

		int batchsize = model.getBatchSize();
		// A page count of -1 means the total is not known yet. doCount runs first so the requested
		// page can be limited to it.
		int totpages = model.getPageCount();
		// page count not known yet
		if (totpages == -1) {
			doCount(curStateId, request);
		}
		totpages = model.getPageCount();
		int index = 0;
		int destPageNumber = 0;
		// A missing parameter means page 1. A non-numeric value throws NumberFormatException.
		String destPage = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_PAGE_NUMBER");
		if (destPage != null) {
			destPageNumber = Integer.parseInt(destPage);
		}
		// The page is limited to the range 1 to totpages. Page 3 with batch size 20 starts at item
		// index 40.
		if (destPageNumber < 1)
			destPageNumber = 1;
		else if (destPageNumber > totpages)
			destPageNumber = totpages;
		index = (destPageNumber - 1) * batchsize;
		// Without auto count the item set moves to that item and reports the actual start. With
		// auto count the computed index is used directly.
		if (!configData.enableAutoCount()) {
			xdItemSet.getPageStartingAtItem(index);
			startIndex = xdItemSet.getRelativeStartingItemIndex();
		} else
			startIndex = index;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("Setting startIndex=").append(startIndex).toString(), 5);
		model.setRelativeStartingIndex(startIndex);
		model.setCurrentPageNumber(destPageNumber);
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doLast(): Total Time: ").append(diff).append(
				" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * Changes the batch size of all results models and executes the query
	 * again.
	 * 
	 * @param curStateId
	 * @param request
	 * @return ResultsModel that is changed based off the cur state and change
	 */
	public ResultsModel doChangeBatchSize(String curStateId, PageRequest request) throws XDException, Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doChangeBatchSize()", 5);
		long starttime = System.currentTimeMillis();

		// A missing or non-numeric BATCH_SIZE throws NumberFormatException. Values below 1 are
		// rejected, which keeps page-count division away from zero.
		int batchSize = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE"));
		if (batchSize < 1)
			throw new ExcaliburException("Batch size must be a positive number.");
		ResultsModel model = getSavedModel(curStateId, request);
		// change batch size in all result models
		Vector resultsModels = model.getRootResultsModel().getAllResultsModels();
		int numModels = resultsModels.size();
		for (int i = 0; i < numModels; i++) {
			((ResultsModel) resultsModels.elementAt(i)).setBatchSize(batchSize);
		}

		executeQuery(model);

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doChangeBatchSize(): Total Time: ").append(diff)
				.append(" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * Toggles the distinct search.
	 * 
	 * @param curStateId
	 * @param request
	 * @return the model which was toggled based on the current state
	 */
	public ResultsModel doToggleDistinctSearch(String curStateId, PageRequest request) throws XDException, Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doToggleDistinctSearch()", 5);
		ResultsModel model = getSavedModel(curStateId, request);
		model.toggleDistinctSearch();
		executeQuery(model);
		if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doToggleDistinctSearch()", 5);
		return model;
	}

	/**
	 * doPrevious - routine used to get the preceding display page of data
	 * pointed to by the itemSet inside the stored model.
	 * 
	 * @param curStateId
	 * @param request
	 * @return resultsModel retrieved based on the cur stateId for the previous
	 *         page to process.
	 */
	public ResultsModel doPrevious(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doPrevious()", 5);
		long starttime = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		storeSelectedObjIdsAndItems(model, request);
		int startIndex = model.getRelativeStartingIndex();
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		if (!configData.enableAutoCount()) {
			xdItemSet.getPreviousPage();
			startIndex = xdItemSet.getRelativeStartingItemIndex();
		} else {
			// With auto count the start index moves back one batch without fetching. The page
			// number is decremented on both paths.
			startIndex = startIndex - model.getBatchSize();
		}
		model.setRelativeStartingIndex(startIndex);
		model.setCurrentPageNumber(model.getCurrentPageNumber() - 1);
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doPrevious(): Total Time: ").append(diff).append(
				" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * Initializes the search values of the form from the selected item and
	 * executes the query.
	 * 
	 * @param curStateId
	 * @param request
	 * @return resultsMode based on curStateId, and initializing the search
	 *         values to the appropriate criteria.
	 */
	public ResultsModel doInitialize(String curStateId, PageRequest request) throws Exception {
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		// Selections from this request are stored first, so they are included in the table read
		// below.
		storeSelectedObjIdsAndItems(model, request);
		Hashtable items = model.getSelectedObjIdsAndItems();
		Enumeration enumeration = items.elements();
		XDItem item = null;
		// use the last selected item
		while (enumeration.hasMoreElements()) {
			item = (XDItem) enumeration.nextElement();
		}
		initializeSearchValues(xdItemSet.getXDForm(), item);
		executeQuery(model);
		return model;
	}

	/**
	 * Method to clear out the values from any form
	 * 
	 * @param curStateId
	 * @param request
	 */
	public ResultsModel doClearValues(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doClearValues()", 5);
		long starttime = System.currentTimeMillis();
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

		ResultsModel model = getSavedModel(curStateId, request);
		model.getSelectedObjIdsAndItems().clear();
		model.getSelectedRowIdsAndItems().clear();
		model.setSelectedPattern(null);
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdform = xdItemSet.getXDForm();
		if (model.isRootResultsModel()) {
			// Restoring the initial criteria must come after the clear, or the clear would wipe
			// them too.
			xdform.clearAllValues(true);
			// If configData.isClearOnlyUserEnteredSearchCriteria() is true,
			// then restore only those header criteria that were initially
			// set.
			if (configData.isClearOnlyUserEnteredSearchCriteria())
				mergeInitialSearchCriteria(model);
		} else {
			// this is a related form
			String formName = xdform.getName();
			XDRelationPath relPath = xdform.getXDRelationPath();
			// Get the XDForm associated with the given relationship path from
			// the root XDForm.
			ResultsModel rootModel = model.getRootResultsModel();
			// The related form is cleared through the root form's helper, and the root model is
			// used from then on. The re-query and the returned model are then the root's. If no
			// related form is found, nothing is cleared and the current model is kept.
			XDForm relform = rootModel.getXDItemSet().getXDForm().getHelperXDForm().getRelatedXDForm(formName, relPath);
			if (relform != null) {
				relform.clearAllValues(true);
				model = rootModel;
			}
		}
		// the config data determines whether to automatically execute the
		// search criteria after the user clicks the clear button.
		if (configData.isExecuteSearchAfterClear())
			executeQuery(model);
		// clear EZ search value if present
		EZSearchModel currentEZSearchModel = (EZSearchModel) request.getSessionAttribute("EZ_SEARCH_MODEL");
		if (currentEZSearchModel != null)
			currentEZSearchModel.setSearchString(null);
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doClearValues(): Total Time: ").append(diff)
				.append(" milliseconds").toString(), 5);
		return model;
	}

	/**
	 * Clears the values of the root form and all of its related forms and
	 * executes the query again.
	 * 
	 * @param curStateId
	 * @param request
	 * @return the resultsModel after doing the clears
	 */
	public ResultsModel doClearAllTabsValues(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doClearAllTabsValues()", 5);
		long starttime = System.currentTimeMillis();

		ResultsModel model = getSavedModel(curStateId, request);
		ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
		// Get the form and all of its related forms, and clear them all.
		ResultsModel rootModel = model.getRootResultsModel();
		// Related forms are cleared first, then the root form. A null array means there are no
		// related forms.
		XDForm[] relForms = rootModel.getXDItemSet().getXDForm().getHelperXDForm().getRelatedXDForms();
		if (relForms != null) {
			int numRelForms = relForms.length;
			for (int i = 0; i < numRelForms; i++) {
				relForms[i].clearAllValues(true);
			}
		}

		// Now get the original Form and clear.
		rootModel.getXDItemSet().getXDForm().getHelperXDForm().clearAllValues(true);
		// clear any selected pattern in case one was selected
		Vector allmodels = rootModel.getAllResultsModels();
		int numResultsModels = allmodels.size();
		for (int j = 0; j < numResultsModels; j++) {
			ResultsModel currentResultsModel = (ResultsModel) allmodels.elementAt(j);
			currentResultsModel.setSelectedPattern(null);
		}
		// clear EZ search value if present
		EZSearchModel currentEZSearchModel = (EZSearchModel) request.getSessionAttribute("EZ_SEARCH_MODEL");
		if (currentEZSearchModel != null)
			currentEZSearchModel.setSearchString(null);
		// If configData.isClearOnlyUserEnteredSearchCriteria() is true, then
		// restore only those header criteria that were initially set.
		if (configData.isClearOnlyUserEnteredSearchCriteria())
			mergeInitialSearchCriteria(rootModel);
		// always execute the search criteria after clearing all tabs
		executeQuery(rootModel);
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("End ResultsEventHandler->doClearAllTabsValues(): Total Time: ").append(
				diff).append(" milliseconds").toString(), 5);
		// The root model is returned, even when the request came from a related tab.
		return rootModel;

	}

}
