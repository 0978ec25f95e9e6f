package com.i2.ui.excalibur;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommandInfo;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A specialized EventHandler class that handles processing for a results form.
 * This is the generic handler for a results form.
 * This class extends ExcaliburEventHandler.
 * @see ExcaliburEventHandler
 */
public class ResultsEventHandler extends ExcaliburEventHandler {
	

	
	/**
	 * Merge in the search and sort conditions from the UI to the XForm.
	 *  
	 */
	private void mergeSearchAndSortConditions(ResultsModel model, 
			String sortColumnAlias, 
			XDSortDirectionENC sortDir,
			PageRequest req) throws XDException {

		XDItemSet itemSet = model.getXDItemSet();
		itemSet.getXDForm();
		String uom = null;
		Vector columns = null;
		columns = model.getDisplayedProperties(itemSet);
		for (int i = 0; i < columns.size(); ++i) {
		  XDFormProperty column = (XDFormProperty) columns.elementAt(i);
		  // Hidden columns are skipped entirely, so their search values and sort stay as they
		  // were.
		  if(!( (XDProperty) column).isHiddenFromDisplay()){
			String alias = column.getUniqueIdentificationString();
			String key_value = "";
			String value = "";
			uom = "";
			//for boolean types
			if(((XDProperty)column).getDisplayType().toString().equals("BOOLEAN")){
				if(ExcaliburUtil.getParameterValues(req, _handler, "b_"+alias) != null){
					String[] retVal = ExcaliburUtil.getParameterValues(req, _handler, "b_"+alias);
					//handle multiple selection
					if(retVal.length > 1)	{
						for(int k = 0; k < retVal.length; k++) {
							if(retVal[k].equals("None"))	{
								key_value += "@";
							}
							else{
								key_value += retVal[k];
							}
							//append the pipe symbol 
							if(k != retVal.length-1)
								key_value+="|";
						}
					}
					else{ //single selection
						// A single "None" becomes "@". mergeInitialSearchCriteriaForResultForm
						// turns "@" back into a null value.
						if(retVal[0].equals("None"))
							key_value = "@";
						else
							key_value += retVal[0];
					}
					value = key_value;
				}
				else {
					// No boolean parameter at all means no criterion, so the value is cleared
					// below.
					value = null;
				}
				
			}
			//for others
			else{			
			   // Non-boolean columns read the value from "s_" plus the alias and the unit name
			   // from "s_u_" plus the alias.
			   value = ExcaliburUtil.getParameter(req, _handler, "s_" + alias);
			   uom = ExcaliburUtil.getParameter(req, _handler, "s_u_" + alias);	   
			}
			if (value != null && !value.equals("")) {
				XDUOM currentUom = null;
				if (uom != null && !uom.equals("")) {
				  currentUom = getXDUOMGivenUOMName(column, uom);
				}
				// Falls back to the column's display unit when no unit was sent or the name did
				// not resolve.
				if (currentUom == null) {
					currentUom = ((XDProperty)column).getDisplayXDUOM();
				}
				// Dates and timestamps are set from their string form. Every other type is wrapped
				// in an XDValue with the unit.
				if (((XDProperty)column).getDisplayType() != XDDataTypeENC.DATE && ((XDProperty)column).getDisplayType() != XDDataTypeENC.TIMESTAMP) {
					XDValue xdVal = new XDValue(value, currentUom);
					column.setXDValue(xdVal);
				} else {
					column.setStringValue(value, currentUom);
				}				
			} else {
				// An empty value still keeps a chosen unit as the query unit before the value is
				// cleared.
				if (uom != null && !uom.equals("")) {
					column.setQueryXDUOM(getXDUOMGivenUOMName(column, uom), true);
				}
				column.clearValue();
			}
			// With no sort alias, sorting is left untouched. The matching column gets primary sort
			// order 1, or loses its sort when no direction is given. Other columns lose their sort
			// only when a direction is given, so a new sort replaces the old one.
			if (sortColumnAlias != null) {
				if (sortColumnAlias.equals(alias)) {
					if (sortDir == null) {
						column.clearSort();
					}
					else {
					  column.setSort(1, sortDir);
					}
				}
				else {
				  if (sortDir != null) {
					  column.clearSort();
				  }
				}
			}
		  }
		}
		
	}
	
	/**
	 * Process a sort request.
	 * @param curStateId 	State under which action is performed.
	 * @param request   	The page request.
	 * @return The model having the state of the pages.
	 * @exception Exception	An exception has occurred.
	 */
	protected ResultsModel doApplySort(String curStateId, PageRequest request)
		throws Exception {
			
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet itemSet = model.getXDItemSet();
		itemSet.getXDForm();
		Vector columns = null;
		columns = model.getDisplayedProperties(itemSet);
		// The session map is keyed by column alias. Visible columns missing from it have their
		// sort cleared, so the map replaces the whole sort.
		Hashtable sortcolumns = 
		  (Hashtable)request.getSessionAttribute("SORT_PROPERTIES");
		Property sortcolumn = null;
		int sortorder = 0;
		XDSortDirectionENC sortdir = null;
		String alias = null;
		for (int i = 0; i < columns.size(); ++i) {
		  XDFormProperty column = (XDFormProperty) columns.elementAt(i);
		  if(!( (XDProperty) column).isHiddenFromDisplay()){
			alias = column.getUniqueIdentificationString();
			sortcolumn = (Property) sortcolumns.get(alias);
			if (sortcolumn != null) {
				sortdir = sortcolumn.getSortDirection();
				sortorder = sortcolumn.getSortOrder();
				column.setSort(sortorder,sortdir);
			}
			else {
			  column.clearSort();
			}
		  }
		}
		executeQuery(model);
		// The attribute is removed only after the query runs. If executeQuery throws, it stays in
		// the session.
		request.getServletRequest().getSession().removeAttribute(
		  "SORT_PROPERTIES");			
		return model;
	}
	
	/**
	 * Execute the search criteria.
	 * @param model The model having the search criteria.
	 * @throws Exception An exception has occurred.
	 */
	public void executeQuery(ResultsModel model) throws Exception {
		  
	  model.executeQuery();
	}
	
	  
	/**
	 * Get the saved results model, failing if it is not available.
	 * @param curStateId	State under which action is performed.
	 * @param req			The PageRequest object.
	 * @return The model having the results.
	 * @exception Exception An exception has occurred.
	 */
	public ResultsModel getSavedModel(String curStateId, PageRequest req) throws Exception {
		if (Output.Debug) Output.writeWithSessionId(req, "Start ResultsEventHandler->getSavedModel()",5);
		ResultsModel model = getModel(curStateId, req);
		// A missing model is reported as an XDException rather than returned as null.
		if (model == null) {
		  throw (new XDException("ResultsModel not available. Session has probably expired"));
		}
		if (Output.Debug) Output.writeWithSessionId(req, "End ResultsEventHandler->getSavedModel() ",5);
		return model;
	}
	
	/**
	 * Get the results model given the state Id.
	 * @param stateId	State under which action is performed.
	 * @param request	The PageRequest object.
	 * @return The model having the results.
	 * @exception ExcaliburException An exception has occurred.
	 */
	public ResultsModel getModel(String stateId, PageRequest request) 
		throws ExcaliburException {
		ResultsModel model;
		if( Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->getModel()",
				5);
		long starttime = System.currentTimeMillis();
		
		String handlerName = getHandler().getComponentName();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: "+handlerName+" for State:: "+stateId,1);
		// The model is looked up under the root state first, then under the given state. A model
		// found either way is narrowed to the given state, unless stateId is null.
		String rootStateId = ExcaliburUtil.getStartStateId(stateId,(PageRequest)request);
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: "+handlerName+" for State:: "+rootStateId,1);
		model =
		  (ResultsModel) ExcaliburUtil.getStateAttribute(
			rootStateId,
			request,
			handlerName);
		
		if(model == null) {
			model =
			  (ResultsModel) ExcaliburUtil.getStateAttribute(
				stateId,
				request,
				handlerName);
		} 
		if(stateId != null && model != null) {
		  model = model.getResultsModelGivenState(stateId);
		}
		long diff = System.currentTimeMillis() - starttime;
		if( Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->getModel(): "+
								"Total Time: " + diff + " milliseconds",5);
		return (model);
	}
	
	/**
	 * Breaks the rows to select into a vector.
	 * @param selectedRowsStr a comma separated list of row numbers
	 * @return a vector with the selected rows
	 * @exception Exception An exception has occurred.
	 */
	protected Vector extractRows(String selectedRowsStr) throws Exception{
		Vector retVector = new Vector();
		// Null input gives an empty vector, not null.
		if(selectedRowsStr == null){
			return retVector;
		}
		// StringTokenizer drops empty tokens, and tokens that do not parse are skipped. For
		// example, "3,,x,5" gives [3, 5] and " 4" is skipped because of its space.
		StringTokenizer tokenizer = new StringTokenizer(selectedRowsStr,",");
		while(tokenizer.hasMoreElements()){
			String selectedRow = (String)tokenizer.nextElement();
			try{
				retVector.addElement(Integer.valueOf(selectedRow));
			}catch(NumberFormatException nfe){
				// non-numeric entries are skipped
			}
		}
		return retVector;
	}
	
	  
	/**
	 * Handle processing for the tool items.
	 * @param curStateId	State under which action is performed.
	 * @param request		The PageRequest object.
	 * @return The model having the tool items.
	 * @exception Exception An exception has occurred.
	 */
	public ResultsModel doLoadToolItem(String curStateId,
                                       PageRequest request)
		throws Exception {
		ResultsModel model;
		if(Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadToolItem()",
							5);
		long starttime = System.currentTimeMillis();
	
		model = getSavedModel(curStateId,request);
 		// Get the selected tool item from the request and call the
		// handler for that item.
		mergeSelectedObjIds(curStateId, model.getXDItemSet(), request);
		XDItemSet xdItemSet = model.getXDItemSet();
		String toolName = ExcaliburUtil.getParameter(request, _handler, "SELECTEDTOOL");
		Vector toolItems = model.getToolItems();
		XDOrganizerItem toolItem = null;
		// The tool is found by name, and the first match wins.
		for (int i=0; i<toolItems.size(); i++) {
			toolItem = (XDOrganizerItem) toolItems.elementAt(i);
			if (toolItem.getName().equals(toolName)) {
				break;
			}
		}
		XDObject selectedObject = model.getSelectedXDObject();

		XDForm xdForm = xdItemSet.getXDForm();
		xdForm.getBaseXDClass();
		XDOrganizerActionTypeENC toolAction = toolItem.getAction();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Handling tool item:: "+toolAction,1);
		// Action types not listed here leave the model unchanged.
		if (toolAction == XDOrganizerActionTypeENC.OA_NS_RESULTS) {
			model = doToolOANSResults(curStateId,request, model, toolItem, selectedObject);
		} else if (toolAction == XDOrganizerActionTypeENC.OA_EDIT) {
			model = doToolOAEdit(curStateId,request, model, toolItem);
		} else if (toolAction == XDOrganizerActionTypeENC.OA_EXPORT) {
			model = doToolOAExport(curStateId,request, model, toolItem);
		} else if (toolAction == XDOrganizerActionTypeENC.OA_RUN_TOOL) {
			model = doToolOARunTool(curStateId,request, model, toolItem);
		}
		else if(toolAction == XDOrganizerActionTypeENC.OA_RUN_XNET_SCRIPT){
			model = doToolOARunCustomExtension(curStateId, request,model,toolItem);
		}
		long diff = System.currentTimeMillis() - starttime;
		if( Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadToolItem(): "+
								"Total Time: " + diff + " milliseconds",5);
		return model;
	}


	/**
	 * Handle processing of a results model tool.
	 * @param curStateId State under which action is performed.
	 * @param request The PageRequest object.
	 * @param model The model of the place.
	 * @param toolItem The tool to execute.
	 * @return The model after the tool is executed.
	 * @exception Exception An exception has occurred.
	 */
	protected ResultsModel doToolOARunTool(String curStateId, PageRequest request, 
								 ResultsModel model, XDOrganizerItem toolItem) 
		throws Exception {
		if( Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doToolOARunTool()",
						5);
		System.currentTimeMillis();
		String urlAddress = null;
		XDOperationInfo xdOperationInfo = toolItem.getXDOperationInfo();

		// Try to use the Windows URL address.
		if (xdOperationInfo != null) {
			// The Windows command line is preferred. The Unix one is read only when the Windows
			// one is null.
			XDCommandInfo xdCommandInfo = xdOperationInfo.getWindowsXDCommandInfo();
			urlAddress = xdCommandInfo.getCommandLine();
			// If Windows URL address is not set, try UNIX.
			if (urlAddress == null) {
				xdCommandInfo = xdOperationInfo.getUnixXDCommandInfo();
				urlAddress = xdCommandInfo.getCommandLine();
			}
		}
		// The prefix test ignores case and also matches "https". Anything else is handled as an
		// export.
		if (urlAddress != null && urlAddress.toLowerCase().startsWith("http")) {
			UIHelper.redirect(request,urlAddress);
		}
		else {
			model = doToolOAExport(curStateId, request, model, toolItem);
		}
		return model;
	}

	/**
	 * Launch a custom extension tool.
	 * @param curStateId State under which action is performed.
	 * @param request The PageRequest object.
	 * @param model The model of the place.
	 * @param toolItem The tool to execute.
	 * @return The model after the tool is executed.
	 */
	protected ResultsModel doToolOARunCustomExtension(String curStateId,
			                                          PageRequest request,
			                                          ResultsModel model, 
			                                          XDOrganizerItem toolItem)throws Exception {
		if(Output.Debug)Output.writeWithSessionId(request, "Start ResultsEventHandler->doToolOARunCustomExtension()",5);
		long starttime = System.currentTimeMillis();
		OrganizerItemHelper helper = new OrganizerItemHelper();
		helper.launchCustomExtension(toolItem, curStateId, request);
		long diff = System.currentTimeMillis() - starttime;
		if(Output.Debug)Output.writeWithSessionId(request, "End ResultsEventHandler->doToolOARunCustomExtension(): Total Time: " + diff + " milliseconds",5);
		return model;
	}
	  
	/**
	 * Handle processing of a results model tool.
	 * @param curStateId State under which action is performed.
	 * @param request The PageRequest object.
	 * @param model The model of the place.
	 * @param toolItem The tool to execute.
	 * @param selectedObject The selected object.
	 * @return The model after the tool is executed.
	 * @exception Exception An exception has occurred.
	 */
	protected ResultsModel doToolOANSResults(String curStateId, PageRequest request,
								   ResultsModel model, XDOrganizerItem toolItem,
								   XDObject selectedObject) throws Exception {
		OrganizerItemHelper helper = new OrganizerItemHelper();	
		model = (ResultsModel) helper.launchOANSResults(request, model, toolItem, selectedObject);
		return model;
	}


	/**
	 * Handle processing of a results model tool.
	 * @param curStateId State under which action is performed.
	 * @param request PageRequest object.
	 * @param model The model of the place.
	 * @param toolItem The tool to execute.
	 * @return The model after the tool is executed.
	 * @exception Exception An exception has occurred.
	 */
	protected ResultsModel doToolOAExport(String curStateId, PageRequest request,
								ResultsModel model, XDOrganizerItem toolItem) 
		throws Exception {
		if(Output.Debug)Output.writeWithSessionId(request, "Start ResultsEventHandler->doToolOAExport()",5);
		long starttime = System.currentTimeMillis();
		OrganizerItemHelper helper = new OrganizerItemHelper();	
		model.getSelectedObjIdsAndItems();
		// The exported objects are the values of the model's selected id map.
		Vector selectedObjects = new Vector(model.getSelectedObjIdsAndItems().values());
		helper.launchExport("ExportPage", toolItem, model.getXDItemSet(),selectedObjects ,curStateId,request, true);
		long diff = System.currentTimeMillis() - starttime;
		if(Output.Debug)Output.writeWithSessionId(request, "End ResultsEventHandler->doToolOAExport(): Total Time: " + diff + " milliseconds",5);
		return model;
	}


	/**
	 * Handle processing of a results model tool.
	 * @param curStateId State under which action is performed.
	 * @param request The PageRequest object.
	 * @param model The model of the place.
	 * @param toolItem The tool to execute.
	 * @return The model after the tool is executed.
	 * @exception Exception An exception has occurred.
	 */
	protected ResultsModel doToolOAEdit(String curStateId, PageRequest request,
								ResultsModel model, XDOrganizerItem toolItem) 
		throws Exception {
		if(Output.Debug)Output.writeWithSessionId(request, "Start ResultsEventHandler->doToolOAEdit()",5);
		long starttime = System.currentTimeMillis();
		// The tool must carry operation info here.
		String formName = toolItem.getXDOperationInfo().getEditFormName();
		String patternName = null;
 
		XDObject selectedObj = model.getSelectedXDObject();
		String objId = null;
		if (selectedObj != null) {
		  objId = selectedObj.getObjectID();
		}
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		XDClass xdClass = xdForm.getBaseXDClass();
		String nextPage = "EditPage";
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		// The edit page is opened with the current state and the invoking page, so it can return
		// here.
		String url = UIHelper.getBaseURL(request)+"?page=" + nextPage +
			"&STATE=" + curStateId +
			"&EVENT=load"+
			"&CLS_NAME="+xdClass.getDBName()+
			"&invokerPage=" + page;

		// OBJ_ID is added only when an object is selected. Otherwise the edit page gets only the
		// class name.
		if (objId != null) {
			url = url + "&OBJ_ID=" + objId;
		}		
		if (formName != null) {
			url = url + "&FORM_NAME=" + UIHelper.encodeURL(formName);
		}		
		if (patternName != null) {
			url = url + "&PATTERN_NAME=" + UIHelper.encodeURL(patternName);
		}		
		UIHelper.redirect(request,url);

		long diff = System.currentTimeMillis() - starttime;
		if(Output.Debug)Output.writeWithSessionId(request, "End ResultsEventHandler->doToolOAEdit(): Total Time: " + diff + " milliseconds",5);
		return model;
	}



	  
	/**
	 * Copy the values of the given item into the matching properties of the form.
	 * @param xdForm The form to initialize.
	 * @param item The item holding the values.
	 * @throws Exception An exception has occurred.
	 */
	protected void initializeSearchValues(XDForm xdForm, XDItem item) throws Exception {
		XDFormProperty prop = null;
		int numcols = item.getNumberOfColumns();
		for (int i = 0; i < numcols; ++i) {
		  item.getColumnLabel(i);
		  XDDataTypeENC type = item.getColumnType(i);
		  XDValue xdVal = item.getXDValue(i);
		  String strVal = item.getStringValue(i);
		  String id = item.getXDFormProperty(i).getUniqueIdentificationString();
		  prop = xdForm.getXDFormPropertyByUniqueIdentificationString(id);
		  // Only form properties matching the column's unique id and marked for use in
		  // initialization are set.
		  if (prop != null && prop.isUseInInitialize()) {
			if(type == XDDataTypeENC.STRING) {
			  // Strings are set as literal string values. A null string leaves the property as it
			  // was.
			  if (strVal != null)
			  	prop.setLiteralStringValue(strVal);
			}
			else if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP) {
			  if (strVal != null)
			  	prop.setStringValue(strVal);
			}
			else {
				// Other types are set only from a present, non-null XDValue.
				if(xdVal != null && !xdVal.isNull()){ // only set a value that is present
					prop.setXDValue(xdVal);
				}
			}
		  }
		}
	}

	/**
	 * This function returns the current XDFormDescriptor types that are
	 * associated with the given XDClass, without duplicate labels. This
	 * function returns null if the class is null or there are no Form
	 * Description types for the class.
	 * @param xdClass The class whose result form descriptors are wanted.
	 * @return The Vector object containing the XDFormDescriptor types.
	 */
	protected Vector getUniqueXDFormDescriptors(XDClass xdClass) throws XDException{

		XDFormDescriptor[] viewTypes = null;
		Vector currentViewTypes = new Vector();
		boolean existFlag = false;
		String viewNameAtx = null;

		// If the class doesn't exist, exit!
		if (xdClass == null)
			return null;

		// Only result form descriptors are considered.
		viewTypes = xdClass.getXDFormDescriptors(XDFormTypeENC.RESULT);
		// If there no view types, exit.
		if (viewTypes == null)
			return null;

		// Remove view types with duplicate labels.

		for(int x=0; x<viewTypes.length; x++){
			// The first descriptor with a given label is kept and later ones are dropped. For
			// example, labels A, B, A give [A, B].
			existFlag = false;
			viewNameAtx = viewTypes[x].getLabel();
			for(int y=0; y<currentViewTypes.size(); y++){
				XDFormDescriptor xdFormDescriptor = (XDFormDescriptor) currentViewTypes.elementAt(y);
				if(xdFormDescriptor.getLabel().equals(viewNameAtx)){
					existFlag = true;
					break;
				}
			}
			if(existFlag == false)
				currentViewTypes.addElement(viewTypes[x]);
		}

		// An empty result is returned as null, the same as a null class or null descriptors.
		if (currentViewTypes.size() <= 0)
			return null;

		return currentViewTypes;
	}
		
		
	protected void saveInitialSearchCriteria(ResultsModel model) 
		throws XDException {    
		  	XDForm xdForm = model.getXDItemSet().getXDForm();
		  	// Criteria are saved from both the result form and its helper form. Only properties
		  	// that have search criteria are saved.
		  	XDFormProperty[] resultcolumns = xdForm.getExpandedXDFormProperties(true);
		  	if (resultcolumns != null) {
			    int numprops = resultcolumns.length;
			    XDFormProperty prop = null;
			    for (int i = 0; i < numprops; i++) 
				{
			      prop = resultcolumns[i];
				  if (hasSearchCriteria(prop)) {
					  model.saveSearchCriteriaForProperty(prop);
				  }
			    }
		  	}
			XDFormProperty[] searchcolumns = xdForm.getHelperXDForm().getExpandedXDFormProperties(true);
			if (searchcolumns != null) {
				int numprops = searchcolumns.length;
				XDFormProperty prop = null;
				for (int i = 0; i < numprops; i++) 
				{
				  prop = searchcolumns[i];
				  if (hasSearchCriteria(prop)) {
					  model.saveSearchCriteriaForProperty(prop);
				  }
				}
			}
	}

	protected void mergeInitialSearchCriteria(ResultsModel model) 
		throws XDException {

			// The helper form is merged before the result form.
			mergeInitialSearchCriteriaForHelperForm(model);
		  	mergeInitialSearchCriteriaForResultForm(model);
	}
		  
	protected void mergeInitialSearchCriteriaForResultForm(ResultsModel model) throws XDException {

		XDForm xdForm = model.getXDItemSet().getXDForm();
		Hashtable ht = model.getInitialSearchValues();
		XDFormProperty[] columns = xdForm.getExpandedXDFormProperties(true);
		if (columns != null) {
		  int numprops = columns.length;
		  XDFormProperty prop = null;
		  String id = null;
		  ResultsModel.InitialSearchCriteria initialValue = null;
		  String value = null;
		  XDUOM xdUOM = null;
		  XDSortDirectionENC sortDirection = null;
		  int sortOrder = 1;
		  for (int i = 0; i < numprops; i++) 
		  {
			prop = columns[i];
			id = prop.getUniqueIdentificationString();
			// The direction is reset for every property, so a sort order left from an earlier
			// property is never applied.
			sortDirection = null;
			if (ht.containsKey(id)) {
				initialValue = model.getInitialSearchCriteriaForAProperty(id);
				value = initialValue._value;
				xdUOM = initialValue._xdUOM;
				sortDirection = initialValue._sortDirection;
				sortOrder = initialValue._sortOrder;
				XDValue xdVal = null;				
				// An empty saved value restores only the unit.
				if(!value.equals("")){	
					//for boolean item when None is selected
					if(value.equals("@")){
							XDValue xdValue = new XDValue();
							xdValue.setNull();
							if ( ((XDProperty)prop).getDisplayType() != XDDataTypeENC.DATE && ((XDProperty)prop).getDisplayType() != XDDataTypeENC.TIMESTAMP) {
					  			prop.setXDValue(xdValue);
							} else {
					  			prop.setStringValue(value);
							}					
					}
					else if ( ((XDProperty)prop).getDisplayType() != XDDataTypeENC.DATE && ((XDProperty)prop).getDisplayType() != XDDataTypeENC.TIMESTAMP) {
					  xdVal = new XDValue(value, xdUOM);
					  prop.setXDValue(xdVal);
					} else {
					  prop.setStringValue(value, xdUOM);
					}
				}
				else {
					if (xdUOM != null) {
					  prop.setQueryXDUOM(xdUOM, true);
					}				
				}
			 }
			 // Properties with no saved criteria or no saved direction have their sort cleared, so
			 // the saved sort replaces the current one.
			 if (sortDirection != null) {
				  prop.setSort(sortOrder, sortDirection);
			 }
			  else {
				prop.clearSort();
			  }
		  }
		}

		
	}
	
}
