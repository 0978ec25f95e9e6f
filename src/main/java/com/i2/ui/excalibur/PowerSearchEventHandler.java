/*
 * Turns PowerSearch page events into changes on a tree of PowerSearchModel objects that live in
 * per-state session attributes, and runs the search those models describe. handleEvent serves
 * events that stay on the page and returns the model to render. handlRedirectEvents serves events
 * that lead to another page: it stores a helper model in the session or state, then redirects to a
 * URL built from the config data. A root model holds the main form; related searches become
 * sub-models whose forms sit inside the root's helper form, each under its own sibling state and
 * found through the root by state id or relation-path string. Most handlers read the saved model
 * first, then merge request input with mergeFormInput, and call setSearchCriteria before saving a
 * pattern or running the query.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDPatternTypeENC;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.srm.api.remotesearch.client.RXConnection;
import com.i2.srm.api.remotesearch.client.RXException;
import com.i2.srm.api.remotesearch.client.RXManager;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * This class handles events fired from the PowerSearch.
 *
 * This class extends ExcaliburEventHandler
 */

public class PowerSearchEventHandler extends ExcaliburEventHandler
{

	/**
	* Constructing PowerSearchEventHandler.
	*
	* @param	handler		Parent ExcaliburComponent
	* @see		../excalibur/PowerSearchModel
	* @see		../excalibur/PowerSearchComponent
	*/
	public PowerSearchEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	* This method handles events(navigation requests) fired from the PowerSearch Page.
	*
	* @param	event			Event
	* @param	curStateId		Current State id.
	* @param pr Page request
	* @return	ExcaliburComponentModel(PowerSearchModel)	which represents the result node
	* @exception ExcaliburException
	*/

	public ExcaliburComponentModel handleEvent(String event,String curStateId,PageRequest pr)
		throws ExcaliburException {
		// Every failure below, checked or not, is printed and rethrown as an ExcaliburException
		// whose message is prefixed with "eXcalibur: ", so the caller deals with one exception
		// type.
		try {
			// An event aimed at another component on the same page leaves this one untouched: its
			// saved model is returned as is, and getSavedModel throws if the session no longer
			// holds one.
			if ( !eventTargetedForThisComponent(pr)) {
				return getSavedModel(curStateId, pr);
			}

			// A null event falls into the "noop" branch, so the comparisons below never run on
			// null and the saved model is simply redisplayed.
			if (event==null)
				event="noop";

			// Only the "noop" branch reads this config; each do-method fetches the config again on
			// its own.
			PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
			PowerSearchModel model = null;
			XDForm xdForm = null;
			XDForm helperForm = null;
			// Only "load", "changeForm" and "changePattern" are compared ignoring case; every
			// other name must match exactly. For example "LOAD" initializes the model, while
			// "ApplyConfig" reaches the final else and just returns the saved model.
			if(event.equalsIgnoreCase("load")){
				model = (PowerSearchModel)doInitModel(curStateId, pr);
			}
			else if(event.equals("applyloadrelated")){
				model= doLoadRelated(curStateId, pr);
			}
			else if(event.equals("applynavigator")){
				model = doApplyNavigator(curStateId,pr);
			}
			else if(event.equalsIgnoreCase("changeForm")){
				model = doChangeForm(curStateId,pr);
			}
			else if(event.equalsIgnoreCase("changePattern")){
				// When PATTERN_NAME is absent the saved model comes back unchanged; a value of
				// "None" clears the helper form without loading a pattern (see doPatternChange).
				String cleanString = null;
				model = (PowerSearchModel)getSavedModel(curStateId,pr);
				cleanString = ExcaliburUtil.getParameter(pr,_handler,"PATTERN_NAME");
				if(cleanString!=null)
					model = doPatternChange(model,cleanString);
				}
			else if(event.equals("applyconfig")){
				model = doApplyConfig(curStateId,pr);
			}
			else if(event.equals("loadsearchrelated")){
				model = doLoadSearchRelated(curStateId,pr);
			}
			else if(event.equals("loadpointerclass")) {
				model = doLoadPointerClass(curStateId,pr);
			}
			else if(event.equals("clearvalues")){
				model= doClearValues(curStateId,pr);
			}
			else if(event.equals("clearalltabs")) {
				model = doClearAllTabs(curStateId,pr);
			}
			else if(event.equals("removerelated")) {
				model = doRemoveRelated(curStateId, pr);
			}
			else if(event.equals("removeallrelated")) {
				model = doRemoveAllRelated(curStateId, pr);
			}
			else if(event.equals("noop")){
				// The unique descriptors are computed at most once per model and cached on it;
				// when the class has no search forms the lookup returns null, nothing is cached,
				// and the lookup runs again on the next noop.
				model = getSavedModel(curStateId,pr);
				//Form Options drop down list displays the unique search forms of the class
				if(!configData.isShowConfigsAsPage()){
					Vector currentViewTypes = model.getUniqueXDFormDescriptors();
					if (currentViewTypes == null) {
					//Caching the Unique XDFormDescriptors for class so that it can be reused.
					currentViewTypes = getUniqueXDFormDescriptors(model.getXDClass(),model.getXDForm().getOwningXDClass().getDBName());
					if (currentViewTypes!=null){
						//Cache it !!
						model.setUniqueXDFormDescriptors(currentViewTypes);
					}
					}
				}
			}
			else if(event.equals("savepattern")){
				model = doSavePattern(curStateId,pr);
			}
			else if(event.equals("deletepattern")){
				model = doDeletePattern(curStateId,pr);
			}
			else if(event.equals("initializefromresults")){
				model = doInitModelFromResultsComponent(curStateId,pr);
			}
			else if(event.equals("saveasshortcut")){
				model = doSaveAsShortcut(curStateId,pr);
			}
			else if(event.equals("initializeforformspreview")){
				model = doInitModelForFormsPreview(curStateId,pr);
			}
			else
				model = getSavedModel(curStateId, pr);

			return model;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e,
					"eXcalibur: " + e.getMessage());
		}
	}

	/**
	* Saves the current form as shortcut
	*/
	public PowerSearchModel doSaveAsShortcut(String curStateId, PageRequest pr) throws Exception{

		// Saves the current form, with the user's current criteria, as a named query of type
		// SEARCHRESULT through the connection's custom service.
		XDConnection conn = UIHelper.getSavedXDConnection(pr);
		PowerSearchModel model = getSavedModel(curStateId,pr);
		// Request input is merged before the criteria are set, so the shortcut holds what the user
		// typed on this request and not only what was merged earlier.
		mergeFormInput(pr,model);
		// For the root model the criteria of every model in the tree are set, because related
		// forms live inside the root's helper form; a sub-model sets only its own criteria.
		if(model.isRootPowerSearchModel() == true){
				Vector models = model.getAllPowerSearchModels();
				PowerSearchModel currentModel = null;
				for (int i=0;i<models.size();i++) {
					currentModel = (PowerSearchModel)models.elementAt(i);
					currentModel.setSearchCriteria();
				}
		}
		else{
			model.setSearchCriteria();
		}
		String orgItemName = ExcaliburUtil.getParameter(pr,_handler, "SHORTCUT_NAME");
		XDForm xdForm = model.getXDForm();
		boolean hasError = false;
		try{
			// The model's own form is renamed and marked not preferred before saving; both changes
			// stay on the form held in the session after the call.
			xdForm.setName(orgItemName);
			xdForm.setPreferred(false);
			// A pattern descriptor named "DEFAULT" of type SEARCHRESULT, built on the same form,
			// is saved together with the query.
			XDPatternDescriptor pdes = new XDPatternDescriptor("DEFAULT", "DEFAULT",
                         XDPatternTypeENC.SEARCHRESULT, xdForm);
			((XDBaseConnection)conn).getXDCustomService().saveQuery(orgItemName,xdForm, pdes);
		}
		catch(XDException e){
			// Only an XDException becomes an alert, localized with the connection's locale; any
			// other exception passes up to handleEvent.
			model.setAlert(e.getLocalizedMessage(((XDBaseConnection)conn).getXDLocaleInfo().getLocale()));
			model.setHasError(true);
			hasError = true;
		}
		// On success the user sees the localized success message and the server cache is
		// invalidated so that later reads see the saved query.
		if(hasError == false){
			String msg = LocalizationHelper.getLocalizedAlertMessage(pr,"Excalibur.PowerSearchComponent.SAVE_AS_SHORTCUT_SUCCESS_MESSAGE");
			model.setAlert(msg);
			//Invalidate cache
			((XDBaseConnection)conn).invalidateServerCache();
		}
		return model;
	}

	/**
	* Initializes for the New Forms Development Wizard.
	*/
	public PowerSearchModel doInitModelForFormsPreview(String curStateId, PageRequest pr) throws Exception{

		ExcaliburUtil.getParameter(pr,_handler,"invokerComponent");
		// The form comes from the "PreviewForm" session attribute and no pattern is applied; the
		// attribute has to be set before this event, since setupTheModel reads the form's base
		// class at once.
		XDForm xdForm = (XDForm)pr.getSessionAttribute("PreviewForm");
		PowerSearchModel model = setupTheModel(curStateId, pr, xdForm,null);
		return model;

	}

	/**
	* Initializes this powersearch with the information from the Results Component.
	*/
	public PowerSearchModel doInitModelFromResultsComponent(String curStateId, PageRequest pr) throws Exception{
		String invokerComponent = ExcaliburUtil.getParameter(pr,_handler, "invokerComponent");

		// The results model is found under the current state and the invoker component's name; its
		// item set's form and selected pattern are reused, so the search screen reopens with the
		// criteria that produced those results.
		ResultsModel resultsModel = (ResultsModel)ExcaliburUtil.getModel(curStateId,invokerComponent,pr);
		XDItemSet xdItemSet = resultsModel.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		
		String currentpattern = resultsModel.getSelectedPattern();

		PowerSearchModel model = setupTheModel(curStateId, pr, xdForm,currentpattern);
		return model;
	}

	/**
	* Sets up the model for the powersearch with provided info.
	*
	* @param curStateId
	* @param pr Page Request
	* @param xdForm XDForm
	* @param patternName pattern to apply, may be null
	* @return PowerSearchModel
	*/
	public PowerSearchModel setupTheModel(String curStateId, PageRequest pr, XDForm xdForm,String patternName) throws Exception{
		// Builds a fresh root model for the given form, applies the pattern, caches form choices
		// and remote entries, snapshots the initial criteria, stores the model, and expands
		// compound forms into sub-models, in that order.
		String cancelPage = null;
		String cancelUrl = null;
		XDConnection conn = null;
		conn = UIHelper.getSavedXDConnection( pr);
		XDClass xdClass = xdForm.getBaseXDClass();
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		//Set cancel url
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(pr.getServletRequest().getSession(), curStateId);
		// Cancel page and cancel URL both come from the most recent history entry of this state;
		// with no history both stay null.
		HttpHistory history = manager.getMostRecent();
		if (history!= null){
			cancelPage = history.getURL();
			cancelUrl = history.getURL();
		}
		boolean isDisplaySubordinates = false;
		// Precedence is request parameter, then request attribute, then the config default. Only
		// "true" in any case counts as true, so "TRUE" turns the option on and "yes" turns it off.
		String displaysubordinates = ExcaliburUtil.getParameter(pr,_handler,"displaySubordinates");
		if (displaysubordinates==null)
		{
			displaysubordinates = (String)pr.getServletRequest().getAttribute("displaySubordinates");
			if (displaysubordinates!=null)
			{
				isDisplaySubordinates = TRUE.equalsIgnoreCase(displaysubordinates);
			}
			else
				isDisplaySubordinates = configData.isDisplaySubordinates();
		}
		else
			isDisplaySubordinates = TRUE.equalsIgnoreCase(displaysubordinates);

		//the user can select whether to see inherited default properties or not.
		boolean includeSubclassDEFAULTProperties = false;
		// The same parameter, attribute, config precedence and "true" test as for
		// displaySubordinates.
		String includeSubclassProps  = ExcaliburUtil.getParameter(pr,_handler,"includeSubclassDEFAULTProperties");
		if(includeSubclassProps == null){
			includeSubclassProps = (String)pr.getServletRequest().getAttribute("includeSubclassDEFAULTProperties");
			if(includeSubclassProps != null){
				includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
			}
			else
				includeSubclassDEFAULTProperties = configData.isIncludeSubclassDEFAULTProperties();
		}
		else
			includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);


		// The "page" request parameter is the page this component sits on; the root model has no
		// ancestor, hence the null argument.
		PowerSearchModel model = new PowerSearchModel(conn,curStateId,ExcaliburUtil.getParameter(pr,_handler,"page"),xdClass,null,cancelPage,cancelUrl);
		model.setDisplaySubordinates(isDisplaySubordinates);
		model.setIncludeSubclassDEFAULTProperties(includeSubclassDEFAULTProperties);
		// Search parameters are cleared before the form is set, so no values from an earlier model
		// leak into this one.
		model.clearSearchParams();

		model.setViewName(xdForm.getLabel());
		model.setSearchForm(xdForm);
		// With a pattern name the model is told about it with "@" as its null marker; with null
		// the helper form keeps whatever values it already holds.
		if(patternName!=null)
			model.onPatternChanged(xdForm.getHelperXDForm(),patternName,"@");


		// Form choices for the dropdown are needed only when configs are not shown as a separate
		// page; the model is new here, so the cached value is always null on this path.
		if(!configData.isShowConfigsAsPage()){

				//First check to see if the model is available
				Vector currentViewTypes = model.getUniqueXDFormDescriptors();

				if (currentViewTypes == null) {
					//Caching the Unique XDFormDescriptors for class so that it can be reused.
					currentViewTypes = getUniqueXDFormDescriptors(model.getXDClass(),model.getXDForm().getOwningXDClass().getDBName());
					if (currentViewTypes!=null){
						//Cache it !!
						model.setUniqueXDFormDescriptors(currentViewTypes);
					}
				}
			}
		// Remote databases are looked up only when remote search is on; an RXException is logged
		// and swallowed, leaving the model without entries so a local search still works.
		if (configData.isRemoteSearchEnabled()) {
			try {
				RXConfigEntry[] cfgs = RXManager.getRXConfigEntriesForClass(xdClass, conn);
				model.setRXConfigEntries(cfgs);
			}
			catch (RXException e) {
				e.printStackTrace();
			if (Output.Debug)
				Output.write("Error Setting up remote database entries ::",2);

			if (Output.Debug)
				Output.write(e.getMessage(),2);
			}
		}

		// The snapshot is taken after the pattern is applied, so a later clear with "clear only
		// user entered" restores the pattern's values as well as the form's defaults.
		saveInitialSearchCriteria(model);


		// The model is stored both under this state and component, and under the component name
		// alone; getModel reads the state-scoped copy.
		ExcaliburUtil.setModel(curStateId,_handler.getComponentName() ,pr,model);
		ExcaliburUtil.setModel(_handler.getComponentName() ,pr,model);


		// Only compound forms have related forms to turn into sub-models, and that happens after
		// the root model has been stored.
		if(xdForm.isCompound()) {
			addRelatedForms(xdForm, curStateId, model, model, pr);
		}
		return model;
	}

	public void saveInitialSearchCriteria(PowerSearchModel model) throws XDException {
		// Records, for each expanded helper-form property that carries criteria, its current value
		// and unit in the model; a null property array counts as none.
		XDForm xdForm = model.getXDForm();

		XDFormProperty[] searchcolumns = xdForm.getHelperXDForm().getExpandedXDFormProperties(true);

		int numprops = 0;
		if(searchcolumns != null)
			numprops = searchcolumns.length;
		XDFormProperty prop = null;
		for(int i=0;i<numprops;i++){
			prop = searchcolumns[i];
			if (hasSearchCriteria(prop)) {
				model.saveSearchCriteriaForProperty(prop);
			}
		}
	}

	private boolean hasSearchCriteria(XDFormProperty prop) throws XDException{
		// A property has criteria when a value is set or when its display unit differs by name
		// from its query unit. For example an unset property shown in "km" but queried in "m"
		// still counts; with no display unit only the value decides.
		boolean isUOMSet = false;
		XDUOM displayUom = ((XDProperty)prop).getDisplayXDUOM();
		XDUOM queryUOM = prop.getQueryXDUOM();

		// A non-null display unit requires a non-null query unit here, since its name is read
		// without a check.
		if (displayUom!=null && (!displayUom.getName().equals(queryUOM.getName())))
			isUOMSet = true;


		if(!prop.isValueSet() && isUOMSet== false)
			return false;
		else
			return true;
	}

	public void mergeInitialSearchCriteria(PowerSearchModel model) throws XDException {
		// Puts the snapshot from saveInitialSearchCriteria back into the helper form, matching
		// properties by unique identification string; properties without a saved entry are left as
		// they are.
		XDForm xdForm = model.getXDForm();
		Hashtable ht = model.getInitialSearchValues();
		XDFormProperty[] columns = xdForm.getHelperXDForm().getExpandedXDFormProperties(true);
		int numprops = 0;
		if(columns != null)
			numprops = columns.length;
		XDFormProperty prop = null;
		String id = null;
		PowerSearchModel.InitialSearchCriteria initialValue = null;
		String value = null;
		XDUOM xdUOM = null;

		for(int i=0;i<numprops;i++){
			prop = columns[i];
			id = prop.getUniqueIdentificationString();
			if(ht.containsKey(id)) {
				initialValue = model.getInitialSearchCriteriaForAProperty(id);
				value = initialValue._value;
				xdUOM = initialValue._xdUOM;
				XDValue xdVal = null;
				// An empty saved value means only a unit was recorded, so the else branch restores
				// the query unit alone.
				if (!value.equals("")) {
					//"@" stands for a null search value
					if (value.equals("@")) {
						XDValue xdValue = new XDValue();
					    xdValue.setNull();
					    if(((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE||
						((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP)
							prop.setStringValue(value);
					    else
							prop.setXDValue(xdValue);
					}
					else {
						// Dates and timestamps are restored as strings with their unit; other
						// types get a new XDValue built from the text and unit.
						if(((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE||
						((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP)
							prop.setStringValue(value,xdUOM);
						else {
						xdVal = new XDValue(value,xdUOM);
						prop.setXDValue(xdVal);
					}
					}
				}
				else {
					// The true flag is passed with the restored unit; with no saved unit the
					// property is left alone.
					if (xdUOM!=null) {
						prop.setQueryXDUOM(xdUOM , true);
					}
				}

			}
		}
	}

	/**
	* This method deletes a pattern
	*/
	public PowerSearchModel doDeletePattern(String curStateId, PageRequest pr)  throws Exception{
		// The pattern is deleted from the helper form of the form named by SELECTED_CONFIG_NAME on
		// the model's class, which need not be the form on screen. A missing form or helper form
		// means nothing is deleted, and the model itself is never changed.
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);
		String selPatternName = ExcaliburUtil.getParameter(pr,_handler, "SELECTED_PATTERN_NAME");
		String selConfigName = ExcaliburUtil.getParameter(pr,_handler, "SELECTED_CONFIG_NAME");
		XDForm xdform = null;
		XDForm helperform = null;
		xdform = model.getXDClass().getXDFormByName(selConfigName);
		if(xdform!=null) {
				helperform = xdform.getHelperXDForm();
				if(helperform!=null)
					helperform.deletePatternFromDB(selPatternName,XDPatternTypeENC.SEARCHRESULT);
			}
		return model;
	}

	/**
	* This method is used to save helper form as pattern
	*/
	public PowerSearchModel doSavePattern(String curStateId, PageRequest pr)  throws Exception{
		// Saves the helper form's current values as a SEARCHRESULT pattern under
		// SELECTED_PATTERN_NAME.
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);

		// Input is merged and criteria set, exactly as in doSaveAsShortcut, so the helper form
		// holds the user's latest values before it is saved.
		mergeFormInput(pr,model);

		if(model.isRootPowerSearchModel() == true){
				Vector models = model.getAllPowerSearchModels();
				PowerSearchModel currentModel = null;
				for (int i=0;i<models.size();i++) {
					currentModel = (PowerSearchModel)models.elementAt(i);
					currentModel.setSearchCriteria();
				}
		}
		else{
			model.setSearchCriteria();
		}
		String selePatternName = ExcaliburUtil.getParameter(pr,_handler,"SELECTED_PATTERN_NAME");
		XDForm xdform = model.getXDForm();
		XDForm helperform = xdform.getHelperXDForm();
		// An existing pattern with the same label (exact, case-sensitive match) is deleted first,
		// so saving under a used name overwrites it.
		if(isPatternAlreadyExists(helperform,selePatternName)==true)
			helperform.deletePatternFromDB(selePatternName,XDPatternTypeENC.SEARCHRESULT);
		helperform.saveXDFormAsPatternToDB(selePatternName,XDPatternTypeENC.SEARCHRESULT);
		return model;
	}

	/**
	* Clears all values from all Forms(Related Tabs).
	*/
	public PowerSearchModel doClearAllTabs(String curStateId, PageRequest pr) throws Exception{
		// Works from any tab: the loop walks the whole tree of the root model, whichever model the
		// event addressed.
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);
		PowerSearchModel rootModel = model.getRootPowerSearchModel();

		Vector allmodels = rootModel.getAllPowerSearchModels();
		PowerSearchModel currentModel = null;
		XDForm xdForm = null;
		XDForm helperForm = null;

		// Each model loses helper-form values, form values and search parameters, and is told its
		// pattern is now null, with "@" as null marker.
		for (int i=0;i<allmodels.size();i++) {
			currentModel = (PowerSearchModel)allmodels.elementAt(i);
			xdForm = currentModel.getXDForm();
			helperForm = xdForm.getHelperXDForm();
			helperForm.clearAllValues();
			xdForm.clearAllValues();
			currentModel.clearSearchParams();
			currentModel.onPatternChanged(helperForm, null, "@");
		}
		// When only user-entered criteria are to be cleared, the initial snapshot is restored
		// through the root model right after everything was wiped.
		if(configData.isClearOnlyUserEnteredSearchCriteria()) {
			mergeInitialSearchCriteria(rootModel);
		}
		// The addressed model is returned, not the root, so the user stays on the same tab.
		return model;
	}

	//Clears the search values for the current form in the search screen.
	public PowerSearchModel doClearValues(String curStateId, PageRequest pr) throws Exception{
		// Same clearing steps as doClearAllTabs, limited to the addressed model's own form.
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		model = (PowerSearchModel)getSavedModel(curStateId,pr);
		XDForm xdForm = model.getXDForm();
		XDForm helperForm = xdForm.getHelperXDForm();
		helperForm.clearAllValues();
		xdForm.clearAllValues();
		model.clearSearchParams();
		model.onPatternChanged(helperForm, null, "@");
		// The snapshot restored here is the one held by this model, so on a sub-model it is
		// whatever that model recorded.
		if(configData.isClearOnlyUserEnteredSearchCriteria()) {
			mergeInitialSearchCriteria(model);
		}
		return model;

	}

	/**
	* This method is used to change the xdform
	*/
	public PowerSearchModel doChangeForm(String curStateId, PageRequest pr)  throws Exception{
		// Input is merged before switching, so values typed on the old form stay in the model's
		// parameters.
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);
		mergeFormInput(pr,model);
		String viewName = ExcaliburUtil.getParameter(pr,_handler,"VIEW_NAME");

		XDForm newXDForm = null;
		// Without VIEW_NAME the model is returned unchanged. The descriptor is searched among the
		// forms of the model's class, and when none matches newXDForm is null and
		// doChangeFormInModel only reapplies a null pattern.
		if(viewName != null){
			newXDForm = doGetXDForm(model,viewName,model.getXDClass().getDBName());
			model = doChangeFormInModel(curStateId,pr,model,newXDForm,null);
		}
		return model;
	}

	/**
	* Checks if given pattern name is already there with helper form passed.
	*
	* @param xdForm XDForm
	* @param patternlabel String
	* @return boolean true/false
	*/
	public boolean isPatternAlreadyExists(XDForm xdForm,String patternlabel) throws Exception{
		// Compares labels exactly, case included, against the SEARCHRESULT patterns; a null or
		// empty list means the label is free.
		String[] patterns = xdForm.getPatternLabels(XDPatternTypeENC.SEARCHRESULT);
		if(patterns == null || patterns.length==0)
			return false;
		int numpatts = patterns.length;
		for(int i=0;i< numpatts;i++) {
			if(patterns[i].equals(patternlabel)) {
				return true;
			}
		}
		return false;
	}

	/**
	* This method is called from HiddenParamsData to load
	* Initial data in to model.
	*/
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest pr)  throws Exception{

		// Handles "load": chooses the class, form, owning class and pattern, loads the form and
		// its pattern, then builds the root model through setupTheModel.
		XDConnection conn = null;
		conn = UIHelper.getSavedXDConnection( pr);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		String clsDBName = null,currConfigName =null,patternName =null,owningClassDBName = null;

		// The class, form, owning class and pattern come from the request parameters,
		// else from the request attributes, else from the config settings.

		clsDBName = ExcaliburUtil.getParameter(pr, _handler, "CLS_NAME");
		// All four values come from one source: once CLS_NAME is found as a parameter, the others
		// are read only as parameters too, even if attributes are set.
		if(clsDBName == null){

			clsDBName = (String)pr.getServletRequest().getAttribute("CLS_NAME");
			if (clsDBName!=null)
			{
				//get others
				currConfigName =(String)pr.getServletRequest().getAttribute("FORM_NAME");
				owningClassDBName =(String)pr.getServletRequest().getAttribute("FORM_OWNING_CLASS");
				patternName =(String)pr.getServletRequest().getAttribute("PATTERN_NAME");
			}
			else
			{
				// "notspecified", in any case, in the config leaves the value null, so the
				// preferred form or last pattern is used instead.
				clsDBName=configData.getDefaultClassDBName();
				if(!configData.getDefaultFormName().equalsIgnoreCase("notspecified"))
				{
					currConfigName=configData.getDefaultFormName();
				}
				if(!configData.getDefaultOwningClassDBNameForForm().equalsIgnoreCase("notspecified"))
				{
					owningClassDBName=configData.getDefaultOwningClassDBNameForForm();
				}
				if(!configData.getDefaultPatternName().equalsIgnoreCase("notspecified"))
				{
					patternName=configData.getDefaultPatternName();
				}
			}
		}
		else
		{
			currConfigName= ExcaliburUtil.getParameter(pr,_handler,"FORM_NAME");
			patternName= ExcaliburUtil.getParameter(pr,_handler,"PATTERN_NAME");
			owningClassDBName= ExcaliburUtil.getParameter(pr,_handler,"FORM_OWNING_CLASS");
		}

		// Empty strings mean "not given"; for example FORM_NAME="" falls through to the preferred
		// SEARCHRESULT form below.
		if(currConfigName!=null && currConfigName.equals(""))
			currConfigName =null;
		if(owningClassDBName!=null && owningClassDBName.equals(""))
			owningClassDBName =null;
		if(patternName!=null && patternName.equals(""))
			patternName =null;

		// The class DB name has to resolve here; the form lookups below call methods on the
		// result.
		XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName(clsDBName);

		//the user can select whether to see inherited default properties or not.
		boolean includeSubclassDEFAULTProperties = false;
		String includeSubclassProps  = ExcaliburUtil.getParameter(pr,_handler,"includeSubclassDEFAULTProperties");
		if(includeSubclassProps == null){
			includeSubclassProps = (String)pr.getServletRequest().getAttribute("includeSubclassDEFAULTProperties");
			if(includeSubclassProps != null){
				includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
			}
			else
				includeSubclassDEFAULTProperties = configData.isIncludeSubclassDEFAULTProperties();
		}
		else
			includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);

		// The helper-form nested primary key limit is set to 1 on the connection's form options
		// before any form is fetched with them.
		XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
		//Limit the nested primary keys of the helper form
		formOptions.setHelperFormNestedPKLimit(1);
		XDForm xdForm = null;
		// A named form is looked up by label and, if given, owning class; no matching descriptor
		// or a null form raises NO_FORM_AVAILABLE.
		if(currConfigName!=null){
			XDFormDescriptor formDescriptor = getFormDescriptor(xdClass,currConfigName,owningClassDBName);
			if (formDescriptor != null)
			xdForm = xdClass.getXDForm(formDescriptor, includeSubclassDEFAULTProperties,formOptions);
			if(xdForm == null)
				throw new ExcaliburException(LocalizationHelper.getLocalizedAlertMessage(pr,"Excalibur.ResultsComponent.NO_FORM_AVAILABLE"));
		}
		else {
				// Without a form name the class's preferred SEARCHRESULT form is used, with the
				// same NO_FORM_AVAILABLE error when there is none.
				xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,includeSubclassDEFAULTProperties,formOptions);
				String message = LocalizationHelper.getLocalizedAlertMessage(pr,"Excalibur.ResultsComponent.NO_FORM_AVAILABLE");
				if(xdForm == null)
					throw new ExcaliburException(message);
		}

		// A pattern given by name replaces the helper form's values: "None" leaves it cleared, any
		// other name is loaded into it.
		if (patternName != null) {

	 		String nullValue = "@";
			String nonePattern = "None";

			XDForm helperForm = xdForm.getHelperXDForm();

			helperForm.clearAllValues();
			if(!patternName.equals(nonePattern))
				helperForm.loadPattern(patternName);

		}


		// With no pattern named, the form's last applied pattern is reported to setupTheModel; its
		// values are not loaded again here.
		if(patternName==null)
			patternName =	xdForm.getLastAppliedPattern();

		PowerSearchModel model = setupTheModel(curStateId, pr, xdForm,patternName);
		return model;
	}

	/**
	* This method is called from HiddenParamsData to
	* redirect the excalibur events to event handler methods.
	*/
	public boolean handlRedirectEvents(String event,String curStateId,PageRequest pr)  throws Exception{
		// Returns true when a redirect was sent. For an event aimed at another component it sends
		// nothing and returns true when no saved model exists here, false when one does.
		boolean eventHandled = false;
		String url = null;
		PowerSearchModel model = null;

		if ( !eventTargetedForThisComponent(pr)) {
			try {
				model = (PowerSearchModel) getSavedModel(curStateId, pr);
			}
			catch (Exception e) {
				return true;
			}

			if (model==null)
				return true;
			else
				return false;
		}


		((ServletRequest)pr.getServletRequest()).setAttribute("STATE",curStateId);
		// Unlike handleEvent, the event must not be null here; unknown events return false and
		// nothing is redirected.
		if(event.equals("loadvalidvalues")) {
			url = doLoadValidValues(curStateId,pr);
			eventHandled = true;
		}
		else if (event.equals("loadpropertyinfo")){
			url = doLoadPropertyInformation(curStateId,pr);
			eventHandled = true;
		}
		else if(event.equals("loadsavepatternsdialog")) {
			url = doLoadSavePatternDialog(curStateId,pr);
			eventHandled = true;
		}
		else if(event.equals("loaddeletepatternsdialog")) {
			url = doLoadDeletePatternDialog(curStateId,pr);
			eventHandled = true;
		}
		else if(event.equals("search")) {
			url = doSearch(curStateId,pr);
			eventHandled =true;
		}
		else if(event.equals("loadconfigs")) {
			url = doLoadConfiguration(curStateId,pr);
			eventHandled =true;
		}
		else if(event.equals("loadrelated")){
			url = doLoadNavigator(curStateId,pr);
			eventHandled =true;
		}
		// The redirect happens only after a handler has built its URL, so an exception in a
		// handler leaves the response untouched.
		if(eventHandled)
			UIHelper.redirect(pr, url);
		return eventHandled;
	}

	/**
	* Loads the Navigator Page.
	*/
	public String doLoadNavigator(String curStateId, PageRequest pr) throws Exception{
		// Input is merged first so it survives the trip to the navigator page; the URL passes
		// class, state, invoker component and invoker page.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		mergeFormInput(pr,model);
		String clsName = model.getXDClass().getDBName();
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String navigatorPage = configData.getNavigatorDestination();
		String url = UIHelper.createPageURL(pr, navigatorPage, "load", "CLS_NAME="+clsName+"&STATE="+curStateId+"&INVOKER="+
																						_handler.getComponentName()+"&invokerPage="+
																						ExcaliburUtil.getParameter(pr,_handler,"page"));
		return url;
	}

	/**
	* Loads the Delete Pattern Page.
	*/
	public String doLoadDeletePatternDialog(String curStateId,PageRequest pr) throws Exception{
		// The PatternsModel is handed to the dialog page through the PATTERNS_MODEL session
		// attribute, with "deletepattern" as its action and this component as return handler.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		String destFormId = ExcaliburUtil.getParameter(pr,_handler,"DEST_FORM_ID");
		XDForm xdForm = model.getXDForm();
		String page = ExcaliburUtil.getParameter(pr,_handler,"page");
		String returnHandler = _handler.getComponentName();
		PatternsModel patternsmodel = new PatternsModel(xdForm,model.getXDClass(),"deletepattern",model.getXDConnection(),curStateId
																							,page,returnHandler,destFormId);
		pr.setSessionAttribute("PATTERNS_MODEL",patternsmodel);
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String deletePatternPage = configData.getDeletePatternDestination();
		String url = UIHelper.createPageURL(pr, deletePatternPage, "load", "&STATE="+curStateId);
		return url;
	}

	/**
	* Loads the Save Pattern Page.
	*/
	public String doLoadSavePatternDialog(String curStateId, PageRequest pr) throws Exception{
		// Same as the delete dialog but with action "savepattern"; input is not merged here, which
		// happens later in doSavePattern.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		String destFormId = ExcaliburUtil.getParameter(pr,_handler,"DEST_FORM_ID");
		XDForm xdForm = model.getXDForm();
		xdForm.getHelperXDForm();

		String page = ExcaliburUtil.getParameter(pr,_handler,"page");
		String returnHandler = _handler.getComponentName();
		PatternsModel patternsmodel = new PatternsModel(xdForm,model.getXDClass(),"savepattern",model.getXDConnection(),curStateId
																							,page,returnHandler,destFormId);
		pr.setSessionAttribute("PATTERNS_MODEL",patternsmodel);
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String savePatternPage = configData.getSavePatternDestination();
		String url = UIHelper.createPageURL(pr, savePatternPage, "load", "&STATE="+curStateId);
		return url;
	}

	/**
	* Loads the Property Information Page.
	*/
	public String doLoadPropertyInformation(String curStateId, PageRequest pr) throws Exception{
		// The property is found by the alias in SELECTED_PROP; its model goes to the
		// PROPERTY_INFORMATION_MODEL session attribute and the URL carries no event.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		String selectedAlias = ExcaliburUtil.getParameter(pr,_handler,"SELECTED_PROP");
		XDFormProperty xdprop = (XDFormProperty)model.getXDProperty(selectedAlias);
		ExcaliburUtil.getParameter(pr,_handler,"page");
		String returnHandler = _handler.getComponentName();
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String propertyInfoPage = configData.getPropertyInformationDestination();
		PropertyInformationModel pimodel = new PropertyInformationModel(xdprop,model.getXDConnection(),curStateId
																						,propertyInfoPage,returnHandler);
		pr.setSessionAttribute("PROPERTY_INFORMATION_MODEL",pimodel);
		String url = UIHelper.createPageURL(pr, propertyInfoPage, null, "STATE="+curStateId);
		return url;
	}

	/**
	* Loads the Valid Values Page.
	*/
	public String doLoadValidValues(String curStateId, PageRequest pr) throws Exception{
		// Current input is merged and the criteria set before the property is fetched, so the
		// property handed to ValidValuesModel reflects what the user typed.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		String selectedAlias = ExcaliburUtil.getParameter(pr,_handler,"SELECTED_PROP");
		String selectedFieldName = ExcaliburUtil.getParameter(pr,_handler,"TEXT_FIELD");
		String destFormId = ExcaliburUtil.getParameter(pr,_handler,"DEST_FORM_ID");
		mergeFormInput(pr,model);//read current user input
		model.setSearchCriteria();
		XDFormProperty prop = (XDFormProperty)model.getXDProperty(selectedAlias);

		String page = ExcaliburUtil.getParameter(pr,_handler,"page");
		String returnHandler = _handler.getComponentName();
		ValidValuesModel vvmodel = new ValidValuesModel(prop,model.getXDConnection(),curStateId
																						,page,returnHandler,selectedFieldName,destFormId);
		// The valid-values page reads its model from the VALID_VALUES_MODEL session attribute; the
		// text field name and destination form id travel inside it.
		pr.setSessionAttribute("VALID_VALUES_MODEL",vvmodel);
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String validvaluesPage = configData.getValidValuesDestination();
		String url = UIHelper.createPageURL(pr, validvaluesPage, null, "&STATE="+curStateId);
		return url;
	}

	/**
	* This method is used to execute search
	*/
	public String doSearch(String curStateId, PageRequest pr) throws Exception{
		// Runs the search and sends the results page its item set by way of the root model.
		PowerSearchModel model = (PowerSearchModel)getSavedModel(curStateId,pr);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		// The chosen remote database index is stored before the query, since executeQuery decides
		// local or remote from it.
		handleDatabaseSearch(pr,model);

		//clear only user supplied values to go to result.
		if(configData.isClearOnlyUserEnteredSearchCriteria()) {
			mergeInitialSearchCriteria(model);
		}

		mergeFormInput(pr,model);

		XDItemSet xdItemSet = getTheItemSet(model);
		PowerSearchModel rootModel = model.getRootPowerSearchModel();

		// The item set is kept on the root model, whose state is the one passed to the results
		// page with the "initializefrompowersearch" event.
		rootModel.setXDItemSet(xdItemSet);

		String rootState = rootModel.getState();
		String resultPage = configData.getSearchDestination();
		String page = ExcaliburUtil.getParameter(pr,_handler,"page");
		String url = UIHelper.createPageURL(pr, resultPage, "initializefrompowersearch", "&STATE="+rootState+"&removeInvokerPageFromHistory=true"+"&invokerPage="+page+"&invokerComponent="+_handler.getComponentName());
		return url;
	}

	public XDForm doGetXDForm(PowerSearchModel model,String viewName,String owningClassDBName) throws Exception{
		// Returns the form whose descriptor name equals viewName among the class's unique search
		// descriptors, or null when none matches. Names are compared here, while the uniqueness
		// check itself compares labels.
		XDFormOptions formOptions = ((XDBaseConnection)model.getXDConnection()).getXDFormOptions();
		//Limit the nested primary keys of the helper form
		formOptions.setHelperFormNestedPKLimit(1);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		// Whether inherited default properties are shown is always taken from the root model, so
		// all tabs agree.
		boolean includeSubclassDEFAULTProperties = model.getRootPowerSearchModel().isIncludeSubclassDEFAULTProperties();


		Vector currentViewTypes = getUniqueXDFormDescriptors(model.getXDClass(),owningClassDBName);
		XDForm tmpXDForm = null;
		if (currentViewTypes != null) {
			for (int x = 0; x < currentViewTypes.size(); x++) {
				XDFormDescriptor viewtype = (XDFormDescriptor) currentViewTypes.elementAt(x);
				if (viewtype.getName().equals(viewName)) {
					//Found !!
					tmpXDForm = model.getXDClass().getXDForm(viewtype,includeSubclassDEFAULTProperties, formOptions);
					return tmpXDForm;
				}
			}
		}
		return tmpXDForm;
	}

	/*
	* This method is used to change form in model
	* but not in server side database.
	*/
	public PowerSearchModel doChangeFormInModel(String curStateId, PageRequest pr,PowerSearchModel model,XDForm xdForm,String patternName)  throws Exception{

		// A null form skips the swap and only the pattern step runs.
		if (xdForm != null)
		{
			// Units are cleared before any swap, so chosen units never carry over to a different
			// form.
			model.clearUOMs();
			// A root swap first removes every related sub-model, because their forms live inside
			// the old form's helper form.
			if(model.isRootPowerSearchModel()) {
					String formName = xdForm.getLabel();
					doRemoveAllRelated(curStateId, pr);
					model.setViewName(formName);
					model.setSearchForm(xdForm);
			}
			else{
				//Replace the form of a sub-model inside the root helper form
				XDForm previousXDForm = model.getXDForm();
				// A sub-model swap keeps its place: the old form is removed from the root helper
				// form and the new one inserted at index 0 under the same relation path.
				XDRelationPath relPathToRootFromCurrent = previousXDForm.getXDRelationPath();
				XDForm rootForm = model.getRootPowerSearchModel().getXDForm();
				rootForm.getHelperXDForm().removeRelatedXDForm(previousXDForm);
				XDForm newXDForm = rootForm.getHelperXDForm().insertRelatedXDFormAt(0,xdForm, relPathToRootFromCurrent);
				// The model points at the form returned by the insert, not at the form passed in.
				model.setViewName(newXDForm.getLabel());
				model.setSearchForm(newXDForm);
			}
		}

		// The pattern is applied after the swap so it reaches the new helper form.
		model = doPatternChange(model,patternName);

		// Only a root model with a compound form gets sub-models built; a sub-model's form never
		// expands.
		if(model.isRootPowerSearchModel() && xdForm != null && xdForm.isCompound()) {
			addRelatedForms(xdForm, curStateId, model, model, pr);
		}

		return model;
	}

	/**
	* This method is used to change the pattern
	* and set values to model.
	*/
	public PowerSearchModel doPatternChange(PowerSearchModel model,String patternName)  throws XDException{
		// A null pattern keeps the helper form's values and only tells the model; "None" clears
		// the values; any other name clears them and loads that pattern.
		String nullValue = "@";
		String nonePattern = "None";
		XDForm xdForm = model.getXDForm();
		XDForm helperForm = xdForm.getHelperXDForm();
		if(patternName!=null)
		{


			helperForm.clearAllValues();

			if(!patternName.equals(nonePattern))
				helperForm.loadPattern(patternName);
		}
		model.onPatternChanged(helperForm, patternName, nullValue);

		return model;
	}

	/**
	* Sets the search criteria of all models and runs the query from the root model.
	*/
	public XDItemSet getTheItemSet(PowerSearchModel model) throws XDException,Exception{
		// Every model returned by getAllPowerSearchModels gets its criteria set before the query
		// runs.
		Vector models = model.getAllPowerSearchModels();
		PowerSearchModel currmodel =null;
		for (int i = 0;i < models.size(); i++) {
			currmodel = (PowerSearchModel)models.elementAt(i);
			currmodel.setSearchCriteria();
		}
		if(model.isRootPowerSearchModel()){
			return executeQuery(model);

		}
		// A sub-model cannot run on its own: its remote database choice is copied to the root and
		// the query runs from the root, whose form holds the related forms.
		PowerSearchModel rootModel = model.getRootPowerSearchModel();
		rootModel.setSelectedRXConfigEntryIndex(model.getSelectedRXConfigEntryIndex());

		return executeQuery(rootModel);
	}

	/**
	* This method executes the query to get the itemset
	* needed by the resultscomponent.
	* Called from getTheItemSet only. hence not synchronized.
	*/
	public XDItemSet executeQuery(PowerSearchModel model) throws XDException,Exception{
		// Index -1 means a local query on the form; any other index opens a remote connection for
		// the selected entry in the connection's locale.
		XDForm xdForm = model.getXDForm();
		if (xdForm == null) {
			throw new Exception("_XDForm in Result is null. aborting executeQuery()");
		}
		XDItemSet xdItemSet = null;
		int selectedRXConfigEntryIndex = model.getSelectedRXConfigEntryIndex();
		if(selectedRXConfigEntryIndex == -1)
			xdItemSet = xdForm.getXDItemSet();
		else {
			RXConfigEntry rxconfig = model.getSelectedRXConfigEntry();
			RXConnection rxConn = RXManager.createRXConnection(rxconfig);
			rxConn.setLocale(((XDBaseConnection)model.getXDConnection()).getXDLocaleInfo().getLocale());
			xdItemSet = rxConn.getXDItemSet(xdForm);
		}
		return xdItemSet;
	}

	/**
	* This method extracts input from screen
	* and merges with parametric search values.
	*/
	public void mergeFormInput(PageRequest pr, PowerSearchModel model) throws XDException{
		// Reads each expanded helper-form property's field from the request and records it as a
		// parametric search value in the model.
		Vector names = new Vector();

		for (Enumeration e = ((ServletRequest)pr.getServletRequest()).getParameterNames();e.hasMoreElements();)
			names.addElement(e.nextElement());
		String name = "";
		String key_name = "";
		String currUOM = null;
		String key_value = "";
		String value = "";

		XDForm xdForm = model.getXDForm();
		XDForm currXDForm = xdForm.getHelperXDForm();
		// The display-subordinates flag decides which properties are expanded and so which fields
		// are read.
		XDFormProperty[] columns = currXDForm.getExpandedXDFormProperties(true,model.isDisplaySubordinates());

		int numProps = columns.length;
		XDFormProperty currProperty = null;

		for(int i=0;i<numProps;i++){
			currProperty = columns[i];
			// Fields are named by display type: "b_" plus the unique id for BOOLEAN properties and
			// "s_" plus the id for all others; the unit comes from "u_" plus the id.
			if(((XDProperty)currProperty).getDisplayType().toString().equals("BOOLEAN") == true)
				name = "b_" + currProperty.getUniqueIdentificationString();
			else
				name = "s_" + currProperty.getUniqueIdentificationString();
			key_value = "";
			if (name != null && (name.indexOf("s_") >= 0 || name.indexOf("b_") >= 0))
			{
				if (ExcaliburUtil.getParameter(pr,_handler,name) != null) {
					value = ExcaliburUtil.getParameter(pr,_handler,name);

				}
				else
					value = "";

				// Dropping the two-character prefix leaves the property's unique identification
				// string as the key.
				key_name = name.substring(2,name.length());
				currUOM= ExcaliburUtil.getParameter(pr,_handler,"u_" + key_name);

				if (!value.trim().equals("")){
					// Boolean fields may carry several values, which are joined with "|". For
					// example ["true","None"] becomes "true|@", and a single "None" becomes "@".
					if(name.indexOf("b_") >= 0){
						String[] retVal = ExcaliburUtil.getParameterValues(pr,_handler,name);

						//multiple values are joined with "|", "None" becomes the null marker "@"
						if (retVal.length > 1){
							String[] arr=retVal;
							for(int k=0; k<arr.length; k++){
								if(arr[k].equals("None"))
									key_value = key_value + "@";
								else
									key_value = key_value + arr[k];
								if(k != arr.length-1)
									key_value = key_value + "|";
							}
						}
						else {
							if(retVal[0].equals("None"))
								key_value = "@";
							else
								key_value = retVal[0];
						}
					}
					else
						key_value = value;

					// For example, with a date format of "dd/MM/yyyy" and the field still holding
					// "dd/MM/yyyy", key_value becomes "" before being recorded.
					XDLocaleInfo localeInfo = model.getLocaleInfo();

					//the date/time format hint is not a search value
					if(localeInfo.getDateFormat() != null && localeInfo.getTimeFormat() != null){
						if(localeInfo.getDateFormat().equals(key_value) || localeInfo.getTimeFormat().equals(key_value))
							key_value = "";
					}
					localeInfo = null;
					model.addParametricSearchValue(key_name, key_value, currUOM,null);
				}
				else{
						// Blank fields are still passed on, unchanged and with their unit, so
						// every expanded property is recorded on each merge.
						model.addParametricSearchValue(key_name, value, currUOM,null);
				}
			}
		}
	}

	/**
	* This method creates a Vector with the search XDFormDescriptors of the class passed,
	* skipping descriptors whose label was already added for the owning class.
	* @param xdClass	XDClass
	* @param owningClassDBName	owning class db name, null for any
	* @return  Vector of XDFormDescriptors if found. null otherwise
	*/
	public Vector getUniqueXDFormDescriptors(XDClass xdClass,String owningClassDBName) throws XDException {
		// Returns the class's SEARCH descriptors with duplicate labels removed, keeping the first
		// one met; null for a null class, no descriptors, or an empty result.
		XDFormDescriptor[] viewTypes = null;

		Vector currentViewTypes = new Vector();
		boolean existFlag = false;
		String viewNameAtx = null;


		if (xdClass == null)
			return null;

		viewTypes = xdClass.getXDFormDescriptors(XDFormTypeENC.SEARCH);

		if (viewTypes == null)
			return null;

		for(int x=0; x< viewTypes.length; x++){
			existFlag = false;
			viewNameAtx = viewTypes[x].getLabel();
			// With an owning class given, a later descriptor is dropped only if a kept one with
			// its label belongs to that class. For labels A(owner X) and A(owner Y): owner X drops
			// the second A, owner Y keeps both, null drops it.
			for(int y=0; y< currentViewTypes.size() ; y++){
				XDFormDescriptor xdFormDescriptor = (XDFormDescriptor)currentViewTypes.elementAt(y);
				if((xdFormDescriptor.getLabel()).equals(viewNameAtx)) {
					if(owningClassDBName == null || owningClassDBName.equals(xdFormDescriptor.getOwningXDClassDBName())) {
					existFlag = true;
					break;
				}
			}
			}
			if(!existFlag){
				currentViewTypes.addElement(viewTypes[x]);
			}
		}

		if(currentViewTypes.size() > 0)
			return currentViewTypes;
		else
			return null;
	}


	/**
	* This method is used to navigate
	* to configs folder
	*/
	public String doLoadConfiguration(String curStateId,PageRequest pr) throws Exception{
		// Timing is logged at level 5 around the whole method.
		Output.writeWithSessionId(pr, "Start PowerSearchEventHandler->doLoadConfiguration()", 5);
		long starttime = System.currentTimeMillis();
		PowerSearchModel model = getSavedModel(curStateId,pr);
		// Input is merged before leaving for the form selector, so it stays in the model when the
		// user cancels back with "noop".
		mergeFormInput(pr,model);

		XDForm currXdForm =  model.getXDForm();
		String targetComponent = ExcaliburUtil.getParameter(pr,_handler,"invokedComponent");
		PowerSearchConfigData configData = (PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		String configHandlerName = new ConfigComponent().getComponentName();

		XDConnection conn = model.getXDConnection();

		String nextPage =configData.getFormSelectorDestination();
		String page = ExcaliburUtil.getParameter(pr,_handler,"page");
		String cancelURL = UIHelper.createPageURL(pr,page,"noop","STATE="+curStateId);
		String applyURL = UIHelper.createPageURL(pr,page,"applyconfig","STATE="+curStateId+"&invokedComponent="+targetComponent);
		String returnHandler = _handler.getComponentName();
		//To allow inherited properties to be displayed.
		boolean includeSubclassDEFAULTProperties = model.getRootPowerSearchModel().isIncludeSubclassDEFAULTProperties();


		// The selector page gets the current form and pattern, and returns through applyURL, which
		// fires "applyconfig" on this page with the same state.
		ConfigModel configModel = new ConfigModel(conn,curStateId,nextPage,currXdForm,returnHandler,applyURL,cancelURL,includeSubclassDEFAULTProperties);
		configModel.setSelectedForm(currXdForm);
		configModel.setSelectedPattern(model.getCurrentPattern());
		// Compound forms are offered only on the root tab, matching doChangeFormInModel, where
		// only the root expands compound forms.
		configModel.setShowCompoundForms(model.isRootPowerSearchModel());
		configModel.setShowPatterns(configData.isShowSearchPatterns());

		configModel.setHidePropsInSearchForm(true);

		// Stored as a state attribute under ConfigComponent's name, which is where doApplyConfig
		// reads it back.
		ExcaliburUtil.setStateAttribute(curStateId,pr,configHandlerName,configModel);
		String url = UIHelper.createPageURL(pr, nextPage, null, "&STATE="+curStateId+"&invokerPage="+page);

		long diff = System.currentTimeMillis() - starttime;
		Output.writeWithSessionId(pr,"End PowerSearchEventHandler->doLoadConfiguration(): Total Time: " + diff + " milliseconds", 5);
		return url;
	}

	/**
	* This method is used to apply the selected config
	*/
	public PowerSearchModel doApplyConfig(String curStateId,PageRequest pr) throws Exception{
		Output.writeWithSessionId(pr, "Start PowerSearchEventHandler->doApplyConfig()", 5);
		long starttime = System.currentTimeMillis();

		// Has to follow doLoadConfiguration on the same state, since it reads the ConfigModel
		// stored there.
		PowerSearchModel  model = getSavedModel(curStateId,pr);

		ConfigModel configModel = (ConfigModel)ExcaliburUtil.getStateAttribute(curStateId,pr,new ConfigComponent().getComponentName());
		XDForm xdForm = configModel.getSelectedForm();
		String patternName = configModel.getSelectedPattern();
		configModel.getOwningClassDBName();

		// The selected form and pattern are applied to the model in memory only; nothing is
		// written to the database.
		model = doChangeFormInModel(curStateId,pr,model,xdForm,patternName);
		long diff = System.currentTimeMillis() - starttime;
		Output.writeWithSessionId(pr,"End PowerSearchEventHandler->doApplyConfig(): Total Time: " + diff + " milliseconds", 5);
		return model;
	}

	/**
	* This method is used to remove all related
	* forms from root form
	*/
	public PowerSearchModel doRemoveAllRelated(String curStateId,PageRequest pr) throws Exception{
		// Removes every non-root model from the root and returns the root, so the page shows the
		// root tab afterwards.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		PowerSearchModel rootPowerSearchModel = model.getRootPowerSearchModel();

		Vector allmodels = rootPowerSearchModel.getAllPowerSearchModels();
		for(int i=0;i<allmodels.size();i++){
			PowerSearchModel element = (PowerSearchModel)allmodels.elementAt(i);

			if(element.isRootPowerSearchModel()==false)
				rootPowerSearchModel.removeRelated(element);
		}
		return rootPowerSearchModel;
	}

	/**
	* This method is used to remove related
	* forms from root form
	*/
	public PowerSearchModel doRemoveRelated(String curStateId,PageRequest pr) throws Exception{
		// Removes the addressed model from its root and returns the root model for display.
		PowerSearchModel model = getSavedModel(curStateId,pr);
		model.getXDForm();

		PowerSearchModel rootPowerSearchModel = model.getRootPowerSearchModel();
		rootPowerSearchModel.removeRelated(model);
		if(Output.Debug)
			Output.writeWithSessionId(pr, "End ResultsEventHandler->doLoadRelated()", 5);
		return rootPowerSearchModel;
	}

	/**
	* Gets the values from request and sets up the remote database configuration to the model.
	*
	* @param pr Page Request
	* @param model PowerSearchModel
	*/
	public void handleDatabaseSearch(PageRequest pr, PowerSearchModel model) throws Exception {
		// A missing or empty REMOTE_DATABASE_INDEX gives -1, meaning local search; "2" selects
		// entry 2, and a non-numeric value throws NumberFormatException.
		String strRemoteDatabaseIndex = ExcaliburUtil.getParameter(pr, _handler, "REMOTE_DATABASE_INDEX");
		int remoteDatabaseIndex = -1;
		if ( strRemoteDatabaseIndex != null && !strRemoteDatabaseIndex.equals("") ) {
			remoteDatabaseIndex = Integer.parseInt(strRemoteDatabaseIndex);
		}

		model.setSelectedRXConfigEntryIndex(remoteDatabaseIndex);
	}
	/**
	* This method is used to add related forms of the helper form as models of the root model
	*
	*/
	public void addRelatedForms(XDForm xdForm, String curStateId, PowerSearchModel rootModel, PowerSearchModel ancestorModel, PageRequest pr) throws Exception{
		// Creates a sub-model, in a new sibling state of the root's state, for each related form
		// of the helper form that is visible and has no model yet at its relation path.
		if(Output.Debug)
			Output.writeWithSessionId(pr, "Start ResultsEventHandler->addRelatedForms()", 5);
		long starttime = System.currentTimeMillis();

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
		XDForm[] relatedForms = null;
		String startStateId = rootModel.getState();
		XDForm searchForm = (XDForm)xdForm.getHelperXDForm();
		if (searchForm!=null)
			relatedForms = searchForm.getRelatedXDForms();
		if(relatedForms!=null)
		{
			int numrelatedForms = relatedForms.length;
			String newSiblingStateId = null;
			PowerSearchModel currentPowerSearchModel = null;
			Vector currentViewTypes = null;
			for(int i =0; i<numrelatedForms;i++){

				//check if related form is a hidden form first
				if(!relatedForms[i].isDisplayHidden()){
			  		currentPowerSearchModel = null;
		  			XDRelationPath relPathToRootFromCurrent = relatedForms[i].getXDRelationPath();
            //look up by relation path, so that named cross-class pointers are told apart
            if(rootModel.getPowerSearchModelGivenRelationPath(relPathToRootFromCurrent.toString())==null)
            {
							// The ancestor is resolved per form, overwriting the parameter, and
							// may be created on the way when a visible ancestor has no model yet.
							ancestorModel = getTheImmediateAncestorModel(pr,rootModel,searchForm,relatedForms,relatedForms[i]);

							//Create a new state for the model.
			  			//This state should be sibling of initial starting state.
			  			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, pr);
			  			newSiblingStateId = newSiblingState.getId();


							currentPowerSearchModel = new PowerSearchModel(rootModel, ancestorModel, relatedForms[i].getBaseXDClass(), relatedForms[i], newSiblingStateId);
							// As at load time, the form choices are cached on the new model only
							// when configs are not shown as a page.
							if(!configData.isShowConfigsAsPage()) {
								//Caching the Unique XDFormDescriptors for class so that it can be reused.
								currentViewTypes = getUniqueXDFormDescriptors(
										relatedForms[i].getBaseXDClass(), relatedForms[i].getBaseXDClass().getDBName());
								if (currentViewTypes != null) {
									//Cache it !!
									currentPowerSearchModel.setUniqueXDFormDescriptors(currentViewTypes);
								}
							}
		  			}
		  		}
      		}
  		}


  		// Duration is logged only in debug mode.
  		long diff = System.currentTimeMillis() - starttime;
  		if(Output.Debug)
  			Output.writeWithSessionId(pr, "End ResultsEventHandler->addRelatedForms(): Total Time: " + diff + " milliseconds", 5);
	}

	/**
	Method to calculate the immediate ancestor model for a given form.
	Missing visible ancestor models are created on the way.
	*/
    public PowerSearchModel getTheImmediateAncestorModel( PageRequest pr, PowerSearchModel rootModel, XDForm rootForm,
											 XDForm[] relatedForms, XDForm currForm)  throws Exception
    {
		// Finds the model under which currForm's tab hangs: a one-node path hangs off the root
		// form, and a longer path hangs off the related form it descends from whose path is one
		// node shorter.
		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();
    	XDRelationPath relPathToRootFromCurrent = currForm.getXDRelationPath();
   		XDRelationNode[] relnodes =	relPathToRootFromCurrent.getAllNodes();
    	int		numOfRelNodes = relnodes.length;
    	XDForm ancestorXDForm=null;
    	String startStateId = rootModel.getState();
    	// For example, a three-node path looks for a descended-from related form with two nodes;
    	// with zero nodes no ancestor form is found and the root model is returned.
    	if (numOfRelNodes == 1)
		{
			ancestorXDForm =  rootForm;
		}

		else if (numOfRelNodes>1)
		{
			//the ancestor is the related form one relation node shorter
			for ( int j = 0; j< relatedForms.length; j++ )
			{
			    if( currForm.isDescendedFrom(relatedForms[j]) )
				{
			    	int numberOfRelatedNodesInTheCurrentRelationPath =
			    		relatedForms[j].getXDRelationPath().getAllNodes().length;
				    if (numberOfRelatedNodesInTheCurrentRelationPath == (numOfRelNodes - 1))
					{
				    	ancestorXDForm = null;
				        ancestorXDForm = relatedForms[j];
				        break;
					}
  				}

			}

		}

    	PowerSearchModel ancestorModel = null;

    	if (ancestorXDForm != null)
		{
		    // An ancestor form without a relation path is the root form, so the root model is its
		    // model.
		    XDRelationPath relPath = ancestorXDForm.getXDRelationPath();
		    if (relPath == null)
		    {
		        ancestorModel = rootModel;
		    }
		    else
		    {
		        ancestorModel = rootModel.getPowerSearchModelGivenRelationPath(relPath.toString());
		    }
			// A visible ancestor without a model is created first, its own ancestor found the same
			// way by recursion; a hidden ancestor gets no model and the root is used instead.
			if(!ancestorXDForm.isDisplayHidden() && ancestorModel == null)
			{
				// If the ancestor model is not there,
				// get its own ancestor model the same way and create it.

				PowerSearchModel ancestorToAncestorModel = null;
				if ((numOfRelNodes-1) == 1)
				{
					ancestorToAncestorModel =  rootModel;
				}

				else if ((numOfRelNodes-1)>1)
				{
					ancestorToAncestorModel = getTheImmediateAncestorModel(pr, rootModel, rootForm,relatedForms,ancestorXDForm);
				}

				String newSiblingStateId = null;
				HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, pr);
				newSiblingStateId = newSiblingState.getId();
				ancestorModel = new PowerSearchModel(rootModel, ancestorToAncestorModel, ancestorXDForm.getBaseXDClass(), ancestorXDForm, newSiblingStateId);
				if(!configData.isShowConfigsAsPage()) {
					Vector currentViewTypes = getUniqueXDFormDescriptors(
										ancestorXDForm.getBaseXDClass(), ancestorXDForm.getBaseXDClass().getDBName());
							if (currentViewTypes != null) {
								//Cache it !!
								ancestorModel.setUniqueXDFormDescriptors(currentViewTypes);
							}
			            }


			}
		}
    	// Any case where no ancestor model was found or created ends at the root model.
    	if(ancestorModel == null)
    		ancestorModel = rootModel;
    	return ancestorModel;
    }

	public PowerSearchModel doLoadSearchRelated(String prevStateId, PageRequest pr) throws Exception{

		// The remote database choice and input are saved into the model being left before
		// switching to the model for NEXT_STATE.
		PowerSearchModel prevModel = getSavedModel(prevStateId,pr);
		handleDatabaseSearch(pr,prevModel);

		mergeFormInput(pr,prevModel);
		String nextStateId = ExcaliburUtil.getParameter(pr,_handler,"NEXT_STATE");
		XDForm currentXDForm = null,rootXDForm = null;
		prevModel.getXDConnection();

		// The next model is found through the previous one by state id; a missing model raises
		// XDException with the state in the message.
		PowerSearchModel currentModel = prevModel.getPowerSearchModelGivenState(nextStateId);
		if(currentModel != null)
			return currentModel;
		else
			throw new XDException("PowerSearchModel not available for state::"+nextStateId);
	}

	/**
	* Get the Current Model.
	*
	* It does not create a new model. If it is not available
	* it gives XDException indicating session timeout.
	*
	* @param curStateId
	* @param pr
	* @return PowerSearchModel
	*/
	public PowerSearchModel getSavedModel(String curStateId,PageRequest pr)  throws Exception{

		// Unlike getModel this never returns null: a missing model is reported as an XDException
		// pointing to an expired session.
		if(Output.Debug)
			Output.writeWithSessionId(pr, "Start ResultsEventHandler->getSavedModel()", 5);

		PowerSearchModel model = (PowerSearchModel)getModel(curStateId,pr);
		if(model==null)
		    throw new XDException("PowerSearchModel not available. Session has probably expired");
		if(Output.Debug)
			Output.writeWithSessionId(pr, "End PowerSearchEventHandler->getSavedModel() ", 5);

		return model;
	}


	/**
	 * This method gets the model out of the state attribute.
	 *
	 * The model is looked up through the root state first,
	 * then directly in the given state.
	 * @param curStateId
	 * @param pr
	 * @return PowerSearchModel
	 */
	public PowerSearchModel getModel(String curStateId,PageRequest pr) throws ExcaliburException{

		if(Output.Debug)
			Output.writeWithSessionId(pr, "Start ResultsEventHandler->getModel()", 5);

		long starttime = System.currentTimeMillis();
		String handlerName = _handler.getComponentName();
		if(Output.Debug)
			Output.writeWithSessionId(pr, "Getting Model :: " + handlerName + " for State:: "+curStateId, 1);

		// Models are stored under the start state of the tree, so the root model is read there
		// first and the model for curStateId is taken from it.
		String rootStateId = ExcaliburUtil.getStartStateId(curStateId,pr);
		if(Output.Debug)
			Output.writeWithSessionId(pr, "Getting Model :: " + handlerName + " for State:: "+rootStateId, 1);

		PowerSearchModel model = (PowerSearchModel)ExcaliburUtil.getStateAttribute(rootStateId, pr, handlerName);
		// With nothing stored under the root state, the attribute of curStateId itself is read;
		// with a root model and null curStateId the root model is returned.
		if(model==null)
			model = (PowerSearchModel)ExcaliburUtil.getStateAttribute(curStateId,pr,handlerName);
		else if (curStateId!=null)
			model = model.getPowerSearchModelGivenState(curStateId);

		long diff = System.currentTimeMillis() - starttime;
		if(Output.Debug)
			Output.writeWithSessionId(pr, "End PowerSearchEventHandler->getModel(): Total Time: " + diff + " milliseconds", 5);
		return model;
	}

	/**
	 * This method is used to
	 * create a new model based on navigator tree selection.
	 *
	 * @param	prevStateId		Previous state Id.
	 * @param	pr		Page request
	 * @return	PowerSearchModel	reflecting the latest navigation data.
	 * @exception	Exception
	 */
	public PowerSearchModel doApplyNavigator(String prevStateId, PageRequest pr)  throws Exception{

		// Opens or reuses the tab for the class chosen in the navigator tree, relative to the
		// addressed model.
		PowerSearchModel model = getSavedModel(prevStateId,pr);
		String startStateId = model.getRootPowerSearchModel().getState();
		XDFormOptions formOptions = ((XDBaseConnection)model.getXDConnection()).getXDFormOptions();
		//Limit the nested primary keys of the helper form
		formOptions.setHelperFormNestedPKLimit(1);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		boolean includeSubclassDEFAULTProperties = model.getRootPowerSearchModel().isIncludeSubclassDEFAULTProperties();

		//Build the relation path from the root to the node selected in the navigator tree.
		NavigatorTreeModel navModel = (NavigatorTreeModel)(ExcaliburUtil.getModel("SearchNavigatorTreeComponent",pr));
		// The pad's path is relative to the addressed model; it is extended from that model's own
		// path, or used as is when the model is the root, whose form has no path.
		XDRelationPath relPathToAncestorFromCurrent = navModel.getCurrentNavigatorTreePad().getXDRelationPath();
		XDRelationPath relPathToRootFromCurrent = null;

		XDForm ancestorXDForm = model.getXDForm();
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();
		if(relPathToRootFromAncestor == null) {
			relPathToRootFromCurrent = relPathToAncestorFromCurrent;
		} else {
			relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);
		}

		NavigatorTreePad navPad = navModel.getCurrentNavigatorTreePad();
		XDClass currentXDClass = navPad.getXDClass();
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;
		String curStateId = null;
		if(Output.Debug)
			Output.writeWithSessionId(pr, "relPathToRootFromCurrent="+relPathToRootFromCurrent.toString(), 1);

		PowerSearchModel ancestorPowerSearchModel = (PowerSearchModel)getSavedModel(prevStateId,pr);
		PowerSearchModel rootPowerSearchModel = ancestorPowerSearchModel.getRootPowerSearchModel();

		// An existing model at the same path string is reused with its state; otherwise a new one
		// is built below.
		PowerSearchModel currentPowerSearchModel = rootPowerSearchModel.getPowerSearchModelGivenRelationPath(relPathToRootFromCurrent.toString());
		if(currentPowerSearchModel == null){

	  			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId,pr);
	  			curStateId = newSiblingState.getId();

				rootXDForm = rootPowerSearchModel.getXDForm();

				// A compound preferred form is replaced by the class's default form, so the new
				// tab holds a single form.
				XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,includeSubclassDEFAULTProperties,formOptions);
				if (tmp.isCompound()){
					tmp = currentXDClass.getDefaultXDForm(formOptions);
				}
		 		// A related form already in the root helper form with the same label and path is
		 		// reused; otherwise the form is inserted at index 0.
		 		currentXDForm = (XDForm)rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(),relPathToRootFromCurrent);
	  			if (currentXDForm==null)
		  			currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0,tmp, relPathToRootFromCurrent);
	  			if(Output.Debug)
	  				Output.writeWithSessionId(pr, "After insertRelatedXDFormAt", 1);
	  			// The addressed model becomes the ancestor of the new tab.
	  			currentPowerSearchModel = new PowerSearchModel(rootPowerSearchModel,ancestorPowerSearchModel, currentXDForm.getBaseXDClass(),currentXDForm,curStateId);
	  			if(!configData.isShowConfigsAsPage()) {
	  				//Caching the Unique XDFormDescriptors for class so that it can be reused.
					Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDForm.getBaseXDClass(),currentXDForm.getBaseXDClass().getDBName());
					if (currentViewTypes!=null){
						currentPowerSearchModel.setUniqueXDFormDescriptors(currentViewTypes);
					}
				}
  		}
  		else{
  			curStateId = currentPowerSearchModel.getState();
			currentXDForm = currentPowerSearchModel.getXDForm();
			rootXDForm = currentPowerSearchModel.getRootPowerSearchModel().getXDForm();
  		}
		return currentPowerSearchModel;
	}

	//Tree Of Forms:
	public PowerSearchModel doLoadRelated(String prevStateId, PageRequest pr) throws Exception{
		// Find the model for the selected relation in the root model;
		// if none exists, create it in a new sibling state.

		PowerSearchModel model = getSavedModel(prevStateId,pr);
		// Opens or reuses the tab for the relation chosen by pointer DB name, direction, target
		// class and subclass, following the same steps as doApplyNavigator.
		String startStateId = model.getRootPowerSearchModel().getState();
		XDFormOptions formOptions = ((XDBaseConnection)model.getXDConnection()).getXDFormOptions();
		//Limit the nested primary keys of the helper form
		formOptions.setHelperFormNestedPKLimit(1);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		boolean includeSubclassDEFAULTProperties = model.getRootPowerSearchModel().isIncludeSubclassDEFAULTProperties();

		String curStateId = null;

		String ptrDBName = ExcaliburUtil.getParameter(pr, _handler, "PTR_NAME");
		String direction = ExcaliburUtil.getParameter(pr, _handler, "DIRECTION");
		String subClassDBName = ExcaliburUtil.getParameter(pr, _handler, "SUB_CLS_NAME");

		//the fromclass parameter is redundant
		ExcaliburUtil.getParameter(pr, _handler, "FROM_CLS_NAME");
		String toClassDBName = ExcaliburUtil.getParameter(pr, _handler, "TO_CLS_NAME");

		XDForm currentXDForm = null;
		XDForm rootXDForm = null;
		XDConnection conn = model.getXDConnection();
		XDClass subXDClass = ((XDBaseConnection)conn).getXDClassByDBName(subClassDBName);
		XDClass toXDClass = ((XDBaseConnection)conn).getXDClassByDBName(toClassDBName);

		// The subclass chosen by the user, not the target class, supplies the preferred form for
		// the new tab.
		XDClass  currentXDClass = subXDClass;

  		XDForm ancestorXDForm = model.getXDForm();
  		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();

  		// A root form has no relation path, so the class's initial relation path serves as the
  		// starting point.
  		if(relPathToRootFromAncestor == null)
  			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();

  		// getRelationNode picks the path from the ancestor whose last node matches the request,
  		// narrowed to the subclass when it differs from the target class.
  		XDRelationPath relPathToRootFromCurrent =
  			getRelationNode(relPathToRootFromAncestor,toXDClass,subXDClass,ptrDBName,direction);

  		if(Output.Debug)
  			Output.writeWithSessionId(pr, "relPathToRootFromCurrent="+relPathToRootFromCurrent.toString(), 1);


  		PowerSearchModel ancestorPowerSearchModel = (PowerSearchModel)getSavedModel(prevStateId,pr);
		PowerSearchModel rootPowerSearchModel = ancestorPowerSearchModel.getRootPowerSearchModel();

		PowerSearchModel currentPowerSearchModel = rootPowerSearchModel.getPowerSearchModelGivenRelationPath(relPathToRootFromCurrent.toString());
		if(currentPowerSearchModel == null){

	  			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId,pr);
	  			curStateId = newSiblingState.getId();

				rootXDForm = rootPowerSearchModel.getXDForm();

				XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,includeSubclassDEFAULTProperties,formOptions);
				if (tmp.isCompound()){
					tmp = currentXDClass.getDefaultXDForm(formOptions);
				}
		 		currentXDForm = (XDForm)rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(),relPathToRootFromCurrent);

	  			if (currentXDForm==null){
		  			currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0,tmp, relPathToRootFromCurrent);
	  			}
	  			if(Output.Debug)
	  				Output.writeWithSessionId(pr, "After insertRelatedXDFormAt", 1);
	  			currentPowerSearchModel = new PowerSearchModel(rootPowerSearchModel,ancestorPowerSearchModel, currentXDForm.getBaseXDClass(),currentXDForm,curStateId);

				if(!configData.isShowConfigsAsPage()) {
					//Caching the Unique XDFormDescriptors for class so that it can be reused.
					Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDForm.getBaseXDClass(),currentXDForm.getBaseXDClass().getDBName());
					if (currentViewTypes != null) {
						//Cache it !!
						currentPowerSearchModel.setUniqueXDFormDescriptors(currentViewTypes);
			}
		}
  		}
  		else{
  			curStateId = currentPowerSearchModel.getState();
			currentXDForm = currentPowerSearchModel.getXDForm();
			rootXDForm = currentPowerSearchModel.getRootPowerSearchModel().getXDForm();
  		}

		return currentPowerSearchModel;
	}

	// Tree Of Forms
	public PowerSearchModel doLoadPointerClass(String prevStateId,PageRequest pr) throws Exception{

		// Opens or reuses a tab for the class a pointer property points at, after merging current
		// input; the tab-building steps match doApplyNavigator.
		PowerSearchModel model = getSavedModel(prevStateId,pr);
		mergeFormInput(pr,model);
		XDFormOptions formOptions = ((XDBaseConnection)model.getXDConnection()).getXDFormOptions();
		//Limit the nested primary keys of the helper form
		formOptions.setHelperFormNestedPKLimit(1);

		PowerSearchConfigData configData =(PowerSearchConfigData)((PowerSearchComponent)_handler).getConfigDataSource();

		boolean includeSubclassDEFAULTProperties = model.getRootPowerSearchModel().isIncludeSubclassDEFAULTProperties();

		String startStateId = model.getRootPowerSearchModel().getState();

		String curStateId = null;
		String ptrAlias = ExcaliburUtil.getParameter(pr,_handler,"SELECTED_PROP");
  		// The pointer property is found by the alias in SELECTED_PROP.
  		XDFormProperty pointerprop = (XDFormProperty)model.getXDProperty(ptrAlias);

		// The search on the pointed-at class is modelled as a related search:
		// the relation path to the pointer class is built and a related form is joined.
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		model.getXDConnection();
		XDClass  currentXDClass = null;
		XDRelationPath rp =null;
		// A cross-class property carries its own relation path and the class of its terminal node;
		// any other pointer uses its pointed-at class.
		if(pointerprop.isCrossClass()){
			rp = pointerprop.getXDRelationPath();
			 currentXDClass = rp.getTerminalXDRelationNode().getXDClass();
		}
		else
			currentXDClass = ((XDProperty)pointerprop).getPointedAtXDClass();

		XDForm ancestorXDForm = model.getXDForm();
  		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();
  		if(relPathToRootFromAncestor == null)
  			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();

  		XDRelationPath relPathToRootFromCurrent = null;
  		// The new path is the ancestor's path extended either by the cross-class path or by the
  		// path out through the pointer property from the class's initial path.
  		if (pointerprop.isCrossClass())
  			relPathToRootFromCurrent = relPathToRootFromAncestor.extend(rp);
  		else{
  			XDRelationPath relPathToAncestorFromCurrent = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
  			relPathToAncestorFromCurrent = relPathToAncestorFromCurrent.getXDRelationPathOut(pointerprop);
  			relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);
  		}

  		if(Output.Debug)
  			Output.writeWithSessionId(pr, "relPathToRootFromCurrent="+relPathToRootFromCurrent.toString(), 1);

  		PowerSearchModel ancestorPowerSearchModel = getSavedModel(prevStateId,pr);
		PowerSearchModel rootPowerSearchModel = ancestorPowerSearchModel.getRootPowerSearchModel();

		PowerSearchModel currentPowerSearchModel = rootPowerSearchModel.getPowerSearchModelGivenRelationPath(relPathToRootFromCurrent.toString());
		if(currentPowerSearchModel == null){
  			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId,pr);
  			curStateId = newSiblingState.getId();

				rootXDForm = rootPowerSearchModel.getXDForm();

				XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,includeSubclassDEFAULTProperties,formOptions);
				if (tmp.isCompound()){
					tmp = currentXDClass.getDefaultXDForm(formOptions);
				}
		 		currentXDForm = (XDForm)rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(),relPathToRootFromCurrent);


	  			if (currentXDForm==null){
		  			currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0,tmp, relPathToRootFromCurrent);
	  			}
	  			if(Output.Debug)
	  				Output.writeWithSessionId(pr, "After insertRelatedXDFormAt", 1);
	  			currentPowerSearchModel = new PowerSearchModel(rootPowerSearchModel,ancestorPowerSearchModel, currentXDForm.getBaseXDClass(),currentXDForm,curStateId);

				if(!configData.isShowConfigsAsPage()) {
					//Caching the Unique XDFormDescriptors for class so that it can be reused.
					Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDForm.getBaseXDClass(),currentXDForm.getBaseXDClass().getDBName());
					if (currentViewTypes != null) {
						//Cache it !!
						currentPowerSearchModel.setUniqueXDFormDescriptors(currentViewTypes);
					}
				}
  		}
  		else{
  			curStateId = currentPowerSearchModel.getState();
			currentXDForm = currentPowerSearchModel.getXDForm();
			rootXDForm = currentPowerSearchModel.getRootPowerSearchModel().getXDForm();
  		}

		return currentPowerSearchModel;
	}

	/*
	Finds the relation path below the ancestor path whose last node matches
	the target class, pointer and direction; null if none matches.
	*/
	public XDRelationPath getRelationNode(XDRelationPath relPathToRootFromAncestor, XDClass toClass, XDClass subClass
												,String ptrDBName, String direction) throws XDException
	{
		// Returns the first path from relPathToRootFromAncestor.getXDRelationPaths whose last node
		// has the target class DB name, pointer DB name and direction string; null when none
		// matches.
		String toClassDBName = toClass.getDBName();
		String subClassDBName = subClass.getDBName();

		if (Output.Debug) Output.write(("Matching to::" + toClassDBName + " ; " + subClassDBName + " ; "+ ptrDBName + "; "+direction),1);
		if (Output.Debug) Output.write(("relPathToRootFromAncestor= " + relPathToRootFromAncestor.toString()),1);
		XDRelationPath[] relPaths  = relPathToRootFromAncestor.getXDRelationPaths();
		for(int i=0; i<relPaths.length; i++)
		{
			XDRelationPath relPath = relPaths[i];

			XDRelationNode[] relNodes = relPath.getAllNodes();
			int lastNode = relNodes.length-1;
			XDRelationNode relNode = relNodes[lastNode];
			String curDir = relNode.getRelationDirection().toString();
			XDClass curXDClass = relNode.getXDClass();
			XDProperty curXDProp = relNode.getXDProperty();

			if (Output.Debug) Output.write((curXDClass.getDBName() + " ; " + curXDProp.getDBName() + "; "+ curDir),1);
			if (curXDClass.getDBName().equals(toClassDBName) && curXDProp.getDBName().equals(ptrDBName)
													&& curDir.equals(direction))
			{
				// When the user picked a subclass of the target class, the matched path is
				// narrowed to that subclass before it is returned.
				if (!subClassDBName.equals(toClassDBName))
				{
					relPath = relPath.getXDRelationPathAtSubclass(subClass);

				}
				return relPath ;
			}
		}
		return null;
	}

	/**
	 * Finds the search form descriptor with the given label and owning class.
	 */
	public XDFormDescriptor getFormDescriptor(XDClass xdClass, String viewName, String owningClassDBName) throws XDException {
		// Returns the first SEARCH descriptor whose label equals viewName and, when
		// owningClassDBName is given, whose owning class matches it; null when none does.
		XDFormDescriptor[] forms = xdClass.getXDFormDescriptors(XDFormTypeENC.SEARCH);
		XDFormDescriptor formdesc = null;
		for (int i=0; i<forms.length; i++) {
			if (forms[i].getLabel().equals(viewName)) {
				if ((owningClassDBName == null) || (owningClassDBName.equals(forms[i].getOwningXDClassDBName()))) {
					formdesc = forms[i];
					break;
				}
			}
		}

		return formdesc;
	}

	/** true */
	public static String TRUE = "true";
}
