package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * Event handler that builds and rebuilds the results models. A root model holds the main form, and
 * one child model is kept per related form of a compound form.
 */
public class ResultsEventHandler extends ExcaliburEventHandler 
{
	public static String TRUE = "true";

    /**
     * Returns the child path of relPathToRootFromAncestor whose last node has toClass's DB name,
     * ptrDBName as its property DB name and the given direction, or null if none matches. Each
     * child path must have at least one node, because its last node is read without a length
     * check.
     */
    protected XDRelationPath getRelationNode(XDRelationPath relPathToRootFromAncestor, XDClass toClass, XDClass subClass, String ptrDBName, String direction) throws XDException
    {
    	String toClassDBName = toClass.getDBName();
    	String subClassDBName = subClass.getDBName();
    	
		if (Output.Debug)
		{
			Output.write("Matching to::" + toClassDBName + " ; " + subClassDBName + " ; " + ptrDBName + "; " + direction, 1);
		}		
		if (Output.Debug)
		{
			Output.write("relPathToRootFromAncestor= " + relPathToRootFromAncestor.toString(), 1);
		}
    	XDRelationPath[] relPaths = relPathToRootFromAncestor.getXDRelationPaths();
    	for(int i = 0; i < relPaths.length; i++)
    	{
    		XDRelationPath relPath = relPaths[i];
    		XDRelationNode[] relNodes  = relPath.getAllNodes();
    		int lastNode = relNodes.length - 1;
    		XDRelationNode relNode = relNodes[lastNode];
    		String curDir = relNode.getRelationDirection().toString();
    		XDClass curXDClass = relNode.getXDClass();
    		XDProperty curXDProp = relNode.getXDProperty();
    		if (Output.Debug)
			{
				Output.write(curXDClass.getDBName() + " ; " + curXDProp.getDBName() + "; " + curDir, 1);
			}			
    		if (curXDClass.getDBName().equals(toClassDBName) && curXDProp.getDBName().equals(ptrDBName) && curDir.equals(direction))
    		{
    			// When the caller asks for a subclass of the matched class, the path is narrowed
    			// to that subclass. Otherwise the matched path is returned as it is.
    			if (!subClassDBName.equals(toClassDBName))
    			{
    				relPath =  relPath.getXDRelationPathAtSubclass(subClass);
    			}
    			return relPath;
    		}
    	}
		return null;
    }    
    
    /**
     * Builds the root results model for the class, form and pattern named by the request, and
     * returns the model that setupTheModel produces.
     */
    public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
    {
        UITimer timer = new UITimer();
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "Start ResultsEventHandler->doInitModel()", 5);
        }       
        long starttime = System.currentTimeMillis();
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        String clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
        String formName = null;
        String patternName = null;
        String owningClass = null;
        // Sources are tried in order: request parameters, then servlet request attributes, then
        // the component configuration. Form, owner and pattern come from the same source that
        // supplied the class name.
        if (clsDBName == null){
            clsDBName  = (String) ((ServletRequest)request.getServletRequest()).getAttribute("CLS_NAME");
            if (clsDBName != null){
                formName  = (String) ((ServletRequest) request.getServletRequest()).getAttribute("FORM_NAME");
                owningClass = (String) ((ServletRequest) request.getServletRequest()).getAttribute("FORM_OWNING_CLASS");
                patternName  = (String) ((ServletRequest)request.getServletRequest()).getAttribute("PATTERN_NAME");
            }
            else{
                clsDBName = configData.getDefaultClassDBName();
                // In the configuration, the value "notspecified" (any case) means the same as no
                // value.
                if(!(configData.getDefaultFormName().equalsIgnoreCase("notspecified"))){
                    formName = configData.getDefaultFormName();
                }
                if(!(configData.getDefaultOwningClassDBNameForForm().equalsIgnoreCase("notspecified"))){
                    owningClass = configData.getDefaultOwningClassDBNameForForm();
                }
                if(!(configData.getDefaultPatternName().equalsIgnoreCase("notspecified"))){
                    patternName = configData.getDefaultPatternName();
                }
            }
        }
        else{
            formName = ExcaliburUtil.getParameter(request, _handler, "FORM_NAME");
            patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");
            if (patternName == null){
               // PATTERN is read as a second name for the pattern when PATTERN_NAME is absent.
               patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN");
            }
            owningClass = ExcaliburUtil.getParameter(request, _handler, "FORM_OWNING_CLASS");
        }
        // An empty string is treated as if the value were not given, so the later null checks
        // cover both cases.
        if (formName != null && formName.equals(""))
            formName = null;
        if (owningClass != null && owningClass.equals(""))
            owningClass = null;
        if (patternName != null && patternName.equals(""))
            patternName = null;
        XDClass xdClass = ((XDBaseConnection) conn).getXDClassByDBName(clsDBName);
        boolean includeSubclassDEFAULTProperties = false;
        // Uses the same precedence as the class name: parameter, then attribute, then
        // configuration. Any value other than "true" (any case) gives false.
        String includeSubclassProps = ExcaliburUtil.getParameter(request, _handler, "includeSubclassDEFAULTProperties");
        if (includeSubclassProps == null){
            includeSubclassProps = (String)((ServletRequest)request.getServletRequest()).getAttribute("includeSubclassDEFAULTProperties");
            if (includeSubclassProps != null){
                includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
            }
            else{
                includeSubclassDEFAULTProperties = configData.isIncludeSubclassDEFAULTProperties();
            }
        }
        else{
            includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
        }
        XDForm xdForm = null;
        XDForm helperForm = null;
       
        boolean autoGenerateRelatedPointer = configData.autoGenerateRelatedPointer();
        XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
        // The option is set before the form is built, so the form built below is created with it.
        formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);
       
        if (formName != null)
        {
            XDFormDescriptor formDescriptor = null;
            formDescriptor = getFormDescriptor(xdClass, formName, owningClass);
            if (formDescriptor != null)
            {
                xdForm = xdClass.getXDForm(formDescriptor, includeSubclassDEFAULTProperties, formOptions);
            }
            helperForm = xdForm.getHelperXDForm();
            if (patternName != null && helperForm != null)
            {
                helperForm.applyPattern(patternName);
            }
        }
        else
        {
            // Without a form name, the class's preferred search-result form is used. A class that
            // has no such form ends the request with a localized error.
            xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);
            String message = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ResultsComponent.NO_FORM_AVAILABLE");
            if (xdForm == null)
            {
                throw new ExcaliburException(message);
            }
        }
        // With no pattern requested, the model records the pattern the form already carries.
        if (patternName == null)
        {
            patternName = xdForm.getLastAppliedPattern();
        }
        if (Output.Access)
        {
            Output.write(timer.getElapsedTime("ResultsEventHandler:getXDForm"), 10);
        }
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        ResultsModel model = setupTheModel(curStateId, request, xdItemSet, patternName);
        return model;  
    }
    
    /**
     * Fills a new root model from the request and configuration, stores it under the state, and
     * loads its items. A null curStateId gets a fresh state.
     */
    public ResultsModel setupTheModel(String curStateId, PageRequest request, XDItemSet xdItemSet, String patternName)  throws Exception
    {
        
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        if (curStateId == null)
        {
            HttpState state = ExcaliburUtil.newState(request);
                curStateId = state.getId();
        }
       
        XDForm xdForm = xdItemSet.getXDForm();      
        String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
        if (invokerPage == null)
        {
            // A request parameter takes priority over a request attribute of the same name.
            invokerPage = (String) request.getAttribute("invokerPage");
        }
        ResultsModel model = createResultsModel(conn, xdItemSet, curStateId, 
            ExcaliburUtil.getParameter(request, _handler, "page"), invokerPage, configData, true);
       
        boolean isDisplaySubordinates = false;
        String displaysubordinates = ExcaliburUtil.getParameter(request, _handler, "displaySubordinates");
        if (displaysubordinates == null)
        {
            displaysubordinates = (String)((ServletRequest)request.getServletRequest()).getAttribute("displaySubordinates");
            if (displaysubordinates != null){
                isDisplaySubordinates = TRUE.equalsIgnoreCase(displaysubordinates);
            }
            else{
                isDisplaySubordinates = configData.isDisplaySubordinates();
            }
        }
        else{
            isDisplaySubordinates = TRUE.equalsIgnoreCase(displaysubordinates);
        }
        boolean includeSubclassDEFAULTProperties = false;
        String includeSubclassProps = ExcaliburUtil.getParameter(request, _handler, "includeSubclassDEFAULTProperties");
        if (includeSubclassProps == null){
            includeSubclassProps = (String)((ServletRequest)request.getServletRequest()).getAttribute("includeSubclassDEFAULTProperties");
            if (includeSubclassProps != null){
                includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
            }
            else{
                includeSubclassDEFAULTProperties = configData.isIncludeSubclassDEFAULTProperties();
            }
        }
        else{
            includeSubclassDEFAULTProperties = TRUE.equalsIgnoreCase(includeSubclassProps);
        }
            
        // The list of alternative views is filled here only when configurations are not shown as a
        // separate page.
        if (!configData.isShowConfigsAsPage())
        {
                Vector currentViewTypes = this.getUniqueXDFormDescriptors(xdForm.getQueryXDClass());
                if (currentViewTypes != null)
                {
                    model.setUniqueXDFormDescriptors(currentViewTypes);
                }
        }
        model.setStartingXDClass(xdForm.getQueryXDClass());
        model.setStartingXDForm(xdForm);
        model.setDisplaySubordinates(isDisplaySubordinates);
        model.setIncludeSubclassDEFAULTProperties(includeSubclassDEFAULTProperties);
        model.setSelectedPattern(patternName);
        model.setBatchSize(configData.batchSize());
        // The model is stored under the state before the next calls, because they receive only the
        // state id and the request, not the model. Whatever setSearchCriteria returns then
        // replaces the local model.
        ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(), request, model);
        model = setSearchCriteria(curStateId, request);
        this.doLoadItemSet(curStateId, request);
        this.saveInitialSearchCriteria(model);
        // Related forms are added only after the root model is stored and loaded, because they
        // take the root's state and batch size.
        if (xdForm.isCompound())
        {
            addRelatedForms(xdForm, curStateId, model, model, request);
        }
        return model;
    }
    
    /**
     * Subclasses may override this hook to supply their own ResultsModel type.
     */
    protected ResultsModel createResultsModel(XDConnection conn, XDItemSet xdItemSet, String curStateId,
            String page, String invokerPage, ResultsConfigData configData, boolean registerToDashboard) throws XDException
    {
        return new ResultsModel(conn, xdItemSet, curStateId, page, invokerPage,
                configData, registerToDashboard);
    }
    /**
     * Hook for child models, with the same purpose as createResultsModel.
     */
    protected ResultsModel createChildResultsModel(ResultsModel rootResultsModel, ResultsModel ancestorResultsModel, XDItemSet itemSet, String state) throws XDException
    {
        return new ResultsModel(rootResultsModel, ancestorResultsModel, itemSet, state);
    }
       
    /**
     * Replaces a related tab's form with the form chosen in the configuration. The tab keeps its
     * query class, relation path, view list and the root's batch size.
     */
    public ResultsModel doApplyConfigInRelatedTab(String curStateId, PageRequest request) throws Exception
    {
        ConfigModel configModel =
        (ConfigModel)
         ExcaliburUtil.getStateAttribute(curStateId, request, new ConfigComponent().getComponentName());
        XDForm xdForm = configModel.getSelectedForm();
        
        String patternName = configModel.getSelectedPattern();
        ResultsModel prevmodel = getSavedModel(curStateId, request);
        prevmodel.setSelectedPattern(patternName);
        XDItemSet previousItemSet = prevmodel.getXDItemSet();
        Vector viewTypes = prevmodel.getUniqueXDFormDescriptors();
        XDClass xdClass = previousItemSet.getXDForm().getQueryXDClass();
        xdForm.setQueryXDClass(xdClass);
        ResultsModel currentResultsModel = null;
        
        // Requires a model that is not the root, since its ancestor must exist. doApplyConfig
        // routes root models elsewhere.
        ResultsModel ancestorResultsModel = prevmodel.getAncestorResultsModel();
        ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
        XDForm previousXDForm = previousItemSet.getXDForm();
        XDRelationPath relPathToRootFromCurrent = previousXDForm.getXDRelationPath();
        XDForm rootForm = rootResultsModel.getXDItemSet().getXDForm();
        
        // The old tab is dropped from the root before the new form is inserted at index 0 along
        // the old tab's relation path.
        rootResultsModel.removeRelated(prevmodel);
        XDForm newXDForm = null;
        newXDForm = rootForm.getHelperXDForm();
        newXDForm = newXDForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
        newXDForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
        currentResultsModel =
            createChildResultsModel(rootResultsModel, ancestorResultsModel, newXDForm.getXDItemSet(), curStateId);
        currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());
        currentResultsModel.setUniqueXDFormDescriptors(viewTypes);
        setCascadeResultMode(request, currentResultsModel);
        executeQuery(currentResultsModel);
        return currentResultsModel;
    }  
    
    /**
     * Applies the configuration to either the root or a related tab. The frozen and hyperlink
     * column settings are then set up again for the model that results.
     */
    public ResultsModel doApplyConfig(String curStateId, PageRequest request) throws Exception
    {
    	ResultsModel model = this.getSavedModel(curStateId, request);
    	if(model.isRootResultsModel())
    	{
    		model = this.doApplyConfigInRoot(curStateId, request);
    	}
    	else
    	{
    		model = this.doApplyConfigInRelatedTab(curStateId, request);
    	}
    	reInitializeFrozenProperties(model);
    	reInitializeHyperLinkProperties(model);
    	return model;
    }
    /**
     * Rebuilds the root model with the chosen form and pattern. It keeps the previous query class,
     * search criteria, batch size, return handler, starting class and form, initial search values,
     * and column settings.
     */
    public ResultsModel doApplyConfigInRoot(String curStateId, PageRequest request) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "Start ResultsEventHandler->doApplyConfig()", 5);
        }       
        long starttime = System.currentTimeMillis();
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        ConfigModel configModel =
                (ConfigModel)
                 ExcaliburUtil.getStateAttribute(curStateId, request, new ConfigComponent().getComponentName());
        XDForm xdForm = configModel.getSelectedForm();
        String patternName = configModel.getSelectedPattern();
        ResultsModel prevmodel = getSavedModel(curStateId, request);
        prevmodel.setSelectedPattern(patternName);
        
        String returnURL = prevmodel.getReturnHandler();
        XDItemSet previousItemSet = prevmodel.getXDItemSet();
        
        XDClass xdClass = previousItemSet.getXDForm().getQueryXDClass();
        xdForm.setQueryXDClass(xdClass);
        
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        int prevBatchSize = prevmodel.getBatchSize();
        
        Vector viewTypes = prevmodel.getUniqueXDFormDescriptors();
        // The earlier search criteria are carried into the new item set, so changing the view
        // keeps the current search.
        xdItemSet = this.mergePreviousSearchCriteria(prevmodel, previousItemSet, xdItemSet);
       
       
        ResultsModel model = createResultsModel(configModel.getXDConnection(), xdItemSet, curStateId,
            ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
        model.setBatchSize(prevBatchSize);
        model.setSelectedPattern(patternName);
        model.setReturnHandler(returnURL);
        model.setUniqueXDFormDescriptors(viewTypes);
        model.setStartingXDClass(prevmodel.getStartingXDClass());
        model.setStartingXDForm(prevmodel.getStartingXDForm());
        model.setInitialSearchValues(prevmodel.getInitialSearchValues());
        model.setIsClassChanged(prevmodel.isClassChanged());
        model.setFixedColumns(prevmodel.getFixedColumns());
        model.setFreezeViewColumn(prevmodel.getIsFreezeViewColumn());
        model.setHyperLinkColumns(prevmodel.getHyperLinkColumns());    
        ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(), request, model);
        this.doLoadItemSet(curStateId, request);
        this.saveInitialSearchCriteria(model);
        if (xdForm.isCompound())
        {
            addRelatedForms(xdForm, curStateId, model, model, request);
        }
        
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "End ResultsEventHandler->doApplyConfig(): Total Time: " +  diff + " milliseconds", 5);
        }
        return model;
    }
    
    /**
     * Creates one child model per visible related form, recursing into each new form's own related
     * forms. Each child gets its own sibling state of the root state.
     */
    protected void addRelatedForms(XDForm xdForm, String curStateId, ResultsModel rootModel, ResultsModel ancestorModel, PageRequest request) throws Exception
    {
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "Start ResultsEventHandler->addRelatedForms()", 5);
        }       
        long starttime = System.currentTimeMillis();
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        
        XDForm relatedForms[] = null;      
        relatedForms = xdForm.getRelatedXDForms();
     
        int numrelatedForms = relatedForms.length;
        XDForm currForm = null;
        String newSiblingStateId = null;
        XDForm currentXDForm = null;
        ResultsModel currentResultsModel = null;
        
        String startStateId = rootModel.getState();
        for (int i = 0; i < numrelatedForms; i++)
        {
            currForm = relatedForms[i];
            if (!currForm.isDisplayHidden())
            {
                XDRelationPath relPathToRootFromCurrent = currForm.getXDRelationPath();
                currentResultsModel = null;
                // The relation path string acts as the key. A path that already has a model under
                // the root is skipped, which avoids building the same tab twice.
                if (rootModel.getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString()) == null)
                {
                    // The ancestor is worked out again for every form, so the ancestorModel passed
                    // in only affects forms whose ancestor lookup falls back.
                    ancestorModel = getTheImmediateAncestorModel(request, rootModel, xdForm, relatedForms, currForm);
                    currentResultsModel = null;
                    HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
                    newSiblingStateId = newSiblingState.getId();
               
                    currentResultsModel =
                        createChildResultsModel(rootModel, ancestorModel, currForm.getXDItemSet(), newSiblingStateId);
                    if (!configData.isShowConfigsAsPage())
                    {
                        Vector currentViewTypes = this.getUniqueXDFormDescriptors(currForm.getQueryXDClass());
                        if (currentViewTypes != null)
                        {
                            currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
                        }
                    }
                    currentResultsModel.setBatchSize(rootModel.getBatchSize());
                    addRelatedForms(currForm, newSiblingStateId, rootModel, currentResultsModel, request);
                }
            } 
        }
        long diff = System.currentTimeMillis() - starttime;
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "End ResultsEventHandler->addRelatedForms(): Total Time: " +  diff + " milliseconds", 5);
        }
    }
    
    
    /**
     * Finds the results model of the form one relation step closer to the root than currForm,
     * creating it (and its own ancestors) when it does not exist yet. Falls back to rootModel.
     */
    protected ResultsModel getTheImmediateAncestorModel(PageRequest request, ResultsModel rootModel, XDForm rootForm, XDForm relatedForms[], XDForm currForm)
        throws Exception
    {
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        XDRelationPath relPathToRootFromCurrent = currForm.getXDRelationPath();
        XDRelationNode[] relnodes = relPathToRootFromCurrent.getAllNodes();
        int numOfRelNodes = relnodes.length;
        XDForm ancestorForm = null;
        String startStateId = rootModel.getState();
        // A single-node path hangs directly off the root form.
        if (numOfRelNodes == 1)
        {
            ancestorForm = rootForm;
        }
        else if (numOfRelNodes > 1)
        {
            for (int j = 0; j < relatedForms.length; j++)
            {
                if (currForm.isDescendedFrom(relatedForms[j]))
                {
                    int numberOfRelatedNodesInTheCurrentRelationPath =
                        (relatedForms[j].getXDRelationPath().getAllNodes()).length;
                    if (numberOfRelatedNodesInTheCurrentRelationPath == (numOfRelNodes - 1))
                    {
                        ancestorForm = null;
                        ancestorForm = relatedForms[j];
                        break;
                    }
                }
            }
        }
        ResultsModel ancestorModel = null;
        
        if (ancestorForm != null)
        {
            XDRelationPath relPath = ancestorForm.getXDRelationPath();
            // An ancestor form without a relation path is the root form itself.
            if (relPath == null)
                ancestorModel = rootModel;
            else
                ancestorModel = rootModel.getResultsModelGivenRelationPath(relPath.toString());
            // A hidden ancestor never gets a model. Its descendants fall back to rootModel below.
            if (!ancestorForm.isDisplayHidden() && ancestorModel ==  null)
            {
                ResultsModel ancestorToAncestorModel = null;
                // An ancestor of depth 1 sits under the root. A deeper ancestor first needs its
                // own ancestor found or created through recursion.
                if ((numOfRelNodes - 1) == 1)
                {
                    ancestorToAncestorModel = rootModel;
                }
                else if ((numOfRelNodes - 1) > 1)
                {
                    ancestorToAncestorModel =
                        getTheImmediateAncestorModel(request, rootModel, rootForm, relatedForms, ancestorForm);
                }
                String newSiblingStateId = null;
                HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
                newSiblingStateId = newSiblingState.getId();
                ancestorModel =
                    createChildResultsModel(rootModel, ancestorToAncestorModel, ancestorForm.getXDItemSet(), newSiblingStateId);
                if (!configData.isShowConfigsAsPage())
                {
                    Vector currentViewTypes = this.getUniqueXDFormDescriptors(ancestorForm.getQueryXDClass());
                    if (currentViewTypes != null)
                    {
                        ancestorModel.setUniqueXDFormDescriptors(currentViewTypes);
                    }
                }
                ancestorModel.setBatchSize(rootModel.getBatchSize());
            }
        }
        // The lookup always returns a model. rootModel is returned when no ancestor form is found
        // or no model exists for it.
        if(ancestorModel == null)
        {
        	ancestorModel = rootModel;
        }
        return ancestorModel;
    }
}
