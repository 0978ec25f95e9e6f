package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	<code>ResultsEventHandler</code> is the event handler bean for the <code>ResultsComponent</code>.
*/
public class ResultsEventHandler extends ExcaliburEventHandler {


	/**
	 * Clear this property
	 *
	 * @param curStateId java.lang.String
	 * @param request com.i2.webdriver.rwadmin.pages.PageRequest
	 * @return com.i2.ui.excalibur.ResultsModel
	 * @throws java.lang.Exception
	 */
	public ResultsModel doClearColumnValue (String curStateId, PageRequest request) throws Exception {

		ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();

		String internalAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");

		// Without SELECTED_PROP, or when it names no property of the form, no value is cleared and
		// no query runs; the saved model comes back unchanged.
		if (internalAlias != null) {
			XDForm xdform = xdItemSet.getXDForm();
			XDFormProperty selectedProp = xdform.getXDFormPropertyByUniqueIdentificationString(internalAlias);

			if (selectedProp != null) {
				selectedProp.clearValue();
				// The query runs again at once so the results no longer apply the cleared value.
				executeQuery(model);
			}
		}
		return model;
	}

	/**
	 * Stores the total item count and the resulting page count in the saved model.
	 *
	 * @param prevStateId java.lang.String
	 * @param request com.i2.webdriver.rwadmin.pages.PageRequest
	 * @return com.i2.ui.excalibur.ResultsModel
	 * @throws java.lang.Exception
	 */
	public ResultsModel doCount (String prevStateId, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->doCount()", 5);

		// The start time is used only for the elapsed time in the debug log.
		long starttime = System.currentTimeMillis();

		ResultsModel model = getSavedModel(prevStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();

		int totalcount = xdItemSet.getTotalItemCount();

		// The total is stored before the page count is worked out from it and the model's batch
		// size.
		model.setCount(totalcount);

		int batchsize = model.getBatchSize();
		// Whole pages plus one for any remainder. With 45 items and a batch size of 20 this is 2
		// full pages plus 1 for the last 5 items, giving 3; 40 items give exactly 2 and 0 items
		// give 0.
		int numpages = totalcount / batchsize;
		int remainder = totalcount % batchsize;
		if (remainder > 0)
			++numpages;
		model.setPageCount(numpages);

		long diff = System.currentTimeMillis() - starttime;

		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->doCount(): Total Time: " + diff + " milliseconds", 5);

		return model;
	}

	/**
	 * Loads the results model for the relation path currently selected in the navigator tree.
	 *
	 * @param prevStateId java.lang.String
	 * @param request com.i2.webdriver.rwadmin.pages.PageRequest
	 * @return com.i2.ui.excalibur.ResultsModel
	 * @throws java.lang.Exception
	 */
	public ResultsModel doApplyNavigator (String prevStateId, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->doApplyNavigator()", 5);

		long starttime = System.currentTimeMillis();

		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		ResultsModel model = getSavedModel(prevStateId, request);
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		XDConnection conn = model.getXDConnection();

		//Retrieve the relation path from the current to the ancestor (root of the current or one of the ancestor ResultsModels) from the navigator state of the ResultsModel
		NavigatorTreeModel navModel = (NavigatorTreeModel)ExcaliburUtil.getModel("ResultsNavigatorTreeComponent", request);
		XDRelationPath relPathToAncestorFromCurrent = navModel.getCurrentNavigatorTreePad().getXDRelationPath();
		XDRelationPath relPathToRootFromCurrent = null;
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();

		// A null path on the ancestor form means the ancestor is the root, so the navigator's path
		// already leads from the root.
		if (relPathToRootFromAncestor == null)
			relPathToRootFromCurrent = relPathToAncestorFromCurrent;
		else
			relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);

		NavigatorTreePad navPad = navModel.getCurrentNavigatorTreePad();
		XDClass currentXDClass = navPad.getXDClass();
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;
		String curStateId = null;

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		// Child models are keyed by the string form of their path to the root, so returning to a
		// path already loaded reuses its model and state instead of creating another.
		ResultsModel currentResultsModel = ((ResultsModel)rootResultsModel).getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			curStateId = newSiblingState.getId();

			rootXDForm = ((ResultsModel)rootResultsModel).getXDItemSet().getXDForm();

			// The related-pointer option is set on the connection's form options before the
			// preferred form is built with them.
			boolean autoGenerateRelatedPointer = (configData).autoGenerateRelatedPointer();
			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

			XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);

			if (tmp.isCompound()) // compound view formats are not used on results models
				tmp = currentXDClass.getDefaultXDForm(formOptions);

			// The related form is looked up or inserted on the root form's helper form and then
			// again on the root form itself, so both carry a form for this path. currentXDForm
			// keeps only the root form's result from the next step.
			currentXDForm = rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);

			// A form is matched by the label of tmp and the path together; inserting only when
			// none is found keeps repeat calls from adding a second form for the same path.
			currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);

			//make a child ResultsModel
			currentResultsModel = createChildResultsModel(rootResultsModel, ancestorResultsModel, currentXDForm.getXDItemSet(), curStateId);
			//if visual selector is on, then populate Vector of Unique XDFormDescriptors
			if ( !(configData).isShowConfigsAsPage() ) {
				// View types are only gathered when configurations are not shown as a separate
				// page.
				Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDClass);
				if (currentViewTypes != null)
					currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
			}

			//get the page size from the root results model
			currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());

		} else  {

			// Use the current results model
			curStateId = currentResultsModel.getState();
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		setCascadeResultMode(request, currentResultsModel);

		executeQuery(currentResultsModel);

		long diff = System.currentTimeMillis() - starttime;

		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->doApplyNavigator(): Total Time: " + diff + " milliseconds", 5);

		return currentResultsModel;
	}

	/**
	 * Loads the related results model given by the pointer, direction and classes in the request.
	 *
	 * @param prevStateId
	 * @param request
	 */
	public ResultsModel doLoadRelated (String prevStateId, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadRelated()", 5);

		long starttime = System.currentTimeMillis();

		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		ResultsModel model = getSavedModel(prevStateId, request);
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		String curStateId = null;

		//Get the info about the relations to follow.
		String ptrDBName = ExcaliburUtil.getParameter(request, _handler, "PTR_NAME");
		String direction = ExcaliburUtil.getParameter(request, _handler, "DIRECTION");
		String subClassDBName = ExcaliburUtil.getParameter(request, _handler, "SUB_CLS_NAME");
		ExcaliburUtil.getParameter(request, _handler, "FROM_CLS_NAME");
		String toClassDBName = ExcaliburUtil.getParameter(request, _handler, "TO_CLS_NAME");

		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		XDConnection conn = model.getXDConnection();
		XDClass subXDClass = ((XDBaseConnection)conn).getXDClassByDBName(subClassDBName);
		XDClass toXDClass = ((XDBaseConnection)conn).getXDClassByDBName(toClassDBName);
		XDClass currentXDClass = subXDClass;

		//Retrieve the relation path from the ancestor to the root.
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();
		// When the ancestor form has no path of its own, the base class's initial path stands in
		// so there is always a path to extend.
		if (relPathToRootFromAncestor == null)
			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		// The subclass, not the target class, becomes the class of the new model's form.
		XDRelationPath relPathToRootFromCurrent = getRelationNode(relPathToRootFromAncestor, toXDClass, subXDClass, ptrDBName,  direction);

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		ResultsModel currentResultsModel = ((ResultsModel)rootResultsModel).getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			curStateId = newSiblingState.getId();

			rootXDForm = ((ResultsModel)rootResultsModel).getXDItemSet().getXDForm();

			boolean autoGenerateRelatedPointer = (configData).autoGenerateRelatedPointer();
			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

			XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);

			if (tmp.isCompound()) // compound view formats are not used on results models
				tmp = currentXDClass.getDefaultXDForm(formOptions);

			currentXDForm = rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);

			currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);

			//make a child ResultsModel
			currentResultsModel = createChildResultsModel(rootResultsModel, ancestorResultsModel, currentXDForm.getXDItemSet(), curStateId);

			//if visual selector is on, then populate Vector of Unique XDFormDescriptors
			if ( !(configData).isShowConfigsAsPage() ) {
				Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDClass);
				if (currentViewTypes != null)
					currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
			}

			//get the page size from the root results model
			currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());

		} else  {

			// Use the current results model
			curStateId = currentResultsModel.getState();
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		setCascadeResultMode(request, currentResultsModel);

		executeQuery(currentResultsModel);

		long diff = System.currentTimeMillis() - starttime;

		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadRelated(): Total Time: " + diff + " milliseconds", 5);

		return currentResultsModel;
	}

	/**
	 * Loads the results model for the class pointed at by the selected pointer property.
	 *
	 * @param prevStateId
	 * @param request
	 */
	public ResultsModel doLoadPointerClass (String prevStateId, PageRequest request) throws Exception {
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		ResultsModel model = getSavedModel(prevStateId, request);
		// Selections posted with this request are merged into the ancestor's item set first, so
		// the cascade step below can use them in the new query.
		mergeSelectedObjIds(prevStateId, model.getXDItemSet(), request);
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		String curStateId = null;

		String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
		XDFormProperty pointerprop = ancestorXDForm.getXDFormPropertyByUniqueIdentificationString(ptrAlias);
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		XDConnection conn = model.getXDConnection();
		// SELECTED_PROP must identify a pointer property of the ancestor form; the property is
		// cast to XDProperty and its pointed-at class becomes the class of the new model.
		XDClass currentXDClass = ((XDProperty)pointerprop).getPointedAtXDClass();
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();

		if (relPathToRootFromAncestor == null)
			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		// The path starts at the ancestor's base class and steps out through the selected pointer;
		// appending it to the ancestor's own path gives the path from the root to the pointed-at
		// class.
		XDRelationPath relPathToAncestorFromCurrent = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		relPathToAncestorFromCurrent = relPathToAncestorFromCurrent.getXDRelationPathOut(pointerprop);
		XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		ResultsModel currentResultsModel = ((ResultsModel)rootResultsModel).getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			curStateId = newSiblingState.getId();

			rootXDForm = ((ResultsModel)rootResultsModel).getXDItemSet().getXDForm();

			boolean autoGenerateRelatedPointer = (configData).autoGenerateRelatedPointer();
			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

			XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);

			if (tmp.isCompound()) // compound view formats are not used on results models
				tmp = currentXDClass.getDefaultXDForm(formOptions);

			currentXDForm = rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);

			currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);

			//make a child ResultsModel
			currentResultsModel = createChildResultsModel(rootResultsModel, ancestorResultsModel, currentXDForm.getXDItemSet(), curStateId);

			//if visual selector is on, then populate Vector of Unique XDFormDescriptors
			if ( !(configData).isShowConfigsAsPage() ) {
				Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDClass);
				if (currentViewTypes != null)
					currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
			}

			//get the page size from the root results model
			currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());

		} else  {

			// Use the current results model
			curStateId = currentResultsModel.getState();
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		setCascadeResultMode(request, currentResultsModel);

		executeQuery(currentResultsModel);

		return currentResultsModel;
	}

	/**
	 * Removes the saved ResultsModel from its root ResultsModel.
	 *
	 * @param curStateId
	 * @param request
	 * @return com.i2.ui.excalibur.ResultsModel
	 */
	protected ResultsModel doRemoveRelated (String curStateId, PageRequest request) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doRemoveRelated()", 5);

		ResultsModel model = getSavedModel(curStateId, request);
		ResultsModel rootResultsModel = model.getRootResultsModel();

		// The root model is returned so it is what shows once the child is gone.
		rootResultsModel.removeRelated(model);

		if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doRemoveRelated()", 5);
		return rootResultsModel;
	 }

	/**
	 * This removes all ResultsModels that are not the root ResultsModel.
	 *
	 * @param curStateId
	 * @param request
	 * @return com.i2.ui.excalibur.ResultsModel
	 */
	protected ResultsModel doRemoveAllRelated (String curStateId, PageRequest request)throws Exception {

		ResultsModel model = getSavedModel(curStateId, request);

		ResultsModel rootResultsModel = model.getRootResultsModel();

		Vector allmodels = rootResultsModel.getAllResultsModels();

		for (int i = 0; i < allmodels.size(); i++) {
			ResultsModel element = (ResultsModel)allmodels.elementAt(i);

			// The root model is never removed; it is the one returned.
			if (!element.isRootResultsModel())
				rootResultsModel.removeRelated(element);
		}

		return rootResultsModel;
	 }

	/**
	 * Runs the query of the results model for the requested next state.
	 *
	 * @param prevStateId
	 * @param request
	 * @throws java.lang.Exception
	 */
	protected ResultsModel doSearchRelated (String prevStateId, PageRequest request) throws Exception {

		if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doSearchRelated()", 5);

		long starttime = System.currentTimeMillis();

		ResultsModel prevResultsModel = getSavedModel(prevStateId, request);
		// Selections from the page just left are merged into its item set before the next model's
		// query runs.
		mergeSelectedObjIds(prevStateId, prevResultsModel.getXDItemSet(), request);
		String nextStateId = ExcaliburUtil.getParameter(request, _handler, "NEXT_STATE");
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		prevResultsModel.getXDConnection();

		ResultsModel currentResultsModel = prevResultsModel.getResultsModelGivenState(nextStateId);

		// A NEXT_STATE that names no model reachable from the previous one stops the request with
		// an XDException naming that state.
		if (currentResultsModel == null) {
			throw new XDException("ResultsModel not available for state::" + nextStateId);
		} else {
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}
		// The root model has no ancestor to cascade from, so only child models take the selection
		// into their query.
		if (!currentResultsModel.isRootResultsModel())
			setCascadeResultMode(request, currentResultsModel);

		executeQuery(currentResultsModel);
		long diff = System.currentTimeMillis() - starttime;

		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->doSearchRelated(): Total Time: " + diff + " milliseconds", 5);

		return currentResultsModel;
	}

	/**
	 * Use selected pointers in the UI determine if we need to set cascade results.
	 * @param request Use pagerequest to find a user selections.
	 * @param currentResultsModel This is the results to add cascade results to.
	 * @exception java.lang.Exception Throws exception.
	 */
	protected void setCascadeResultMode(PageRequest request, ResultsModel currentResultsModel) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->setCascadeResultMode()", 5);

		long starttime = System.currentTimeMillis();

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		XDConnection conn = currentResultsModel.getXDConnection();
		XDForm currentXDForm = currentResultsModel.getXDItemSet().getXDForm();

		//This is a rule for handling context sensitive
		//selection preference.
		ResultsModel nearestAncestorWithSelection = currentResultsModel.getNearestAncestorWithSelectedItems();

		// selectedObjIds stays null when nothing is selected, and null is passed on to the form.
		// Hashtable keys come back in no fixed order, so the array order is not the order of
		// selection.
		Hashtable items = nearestAncestorWithSelection.getSelectedObjIdsAndItems();
		XDObject[] selectedObjIds = null;
		if (items.size() != 0) {
			// The array is sized to the table, so count ends equal to items.size().
			selectedObjIds = new XDObject[items.size()];

			Enumeration enumeration = items.keys();
			int count = 0;
			XDObject xdObj = null;
			String objid = null;

			while (enumeration.hasMoreElements()) {
				objid = (String)enumeration.nextElement();
				// Each selected id is turned back into an object through the connection.
				xdObj = ((XDBaseConnection)conn).getXDObject(objid);
				selectedObjIds[count] = xdObj;
				++count;
			}
		}

		currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();

		//Modify query based on rule fetch mode selector.
		currentXDForm.setCascadeResultMode(selectedObjIds, nearestAncestorWithSelection.getXDItemSet().getXDForm());

		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug)
			Output.writeWithSessionId(request, "End ResultsEventHandler->setCascadeResultMode(): Total Time: " + diff + " milliseconds", 5);
	}

}
