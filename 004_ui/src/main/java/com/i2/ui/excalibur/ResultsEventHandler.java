package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Event handler for the results component. handleEvent returns the model to render, and
 * handlRedirectEvents sends a redirect for events that open another page.
 */
public class ResultsEventHandler extends ExcaliburEventHandler {

	/**
	 * @param handler
	 *            the component this handler works for
	 */
	public ResultsEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	 * Dispatches an event to the matching handler method and returns the resulting model.
	 * 
	 * @return the results model for the current state
	 * 
	 * @param event
	 *            java.lang.String
	 * @param curStateId
	 *            java.lang.String
	 * @param request
	 *            com.i2.webdriver.rwadmin.pages.PageRequest
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {
  
    try
    {
      if( Output.Debug )
            Output.writeWithSessionId(request, "Start ResultsEventHandler->handleEvent()", 5);
      long starttime = System.currentTimeMillis();
      // Events meant for another component leave this component's state untouched, so the saved
      // model is returned as it is.
      if (!eventTargetedForThisComponent(request)) {
        return getSavedModel(curStateId, request);
      }
      if( Output.Debug )
            Output.writeWithSessionId(request, "Handling Event:: " + event + " for State:: " + curStateId, 1);
      // "noop" matches none of the named events, so a null event falls through to the final
      // branch, which reloads the model for curStateId.
      if (event == null) {
              event = "noop";
      }
    
      ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
      
      XDClass xdClass = null;
      XDForm xdForm = null;
      XDItemSet xdItemSet = null;
      ResultsModel resultsModel = null;
      
      if (event.equals("load")) {
        resultsModel = (ResultsModel)doInitModel( curStateId,  request);
      } else if( event.equals("applyloadrelated"))
      {
        resultsModel = doLoadRelated(curStateId, request);
      } else if( event.equals("applynavigator"))
      {
        resultsModel = doApplyNavigator(curStateId, request);
      } else if( event.equals("searchrelated"))
      {
        resultsModel = doSearchRelated(curStateId, request);
      } else if( event.equals("loadpointerclass"))
      {
        resultsModel = doLoadPointerClass(curStateId, request);
      } else if( event.equals("removerelated"))
      {
        resultsModel = doRemoveRelated(curStateId, request);
      } else if( event.equals("removeallrelated"))
      {
        resultsModel = doRemoveAllRelated(curStateId, request);
      } else if ((event.equals("count")) || (event.equals("countpages"))) {
        resultsModel = doCount(curStateId, request);
      } else if (event.equals("delete")) {
              resultsModel = doDelete(curStateId, request);
      } else if (event.equals("search")) {
              resultsModel = doSearch(curStateId, request);
      } else if (event.equals("next")) {
              resultsModel = doNext(curStateId, request);
      } else if (event.equals("previous")) {
      	resultsModel = doPrevious(curStateId, request);
      } else if (event.equals("clear")) {
      	resultsModel = doClearValues(curStateId, request);
      } else if (event.equals("initialize")) {
        resultsModel = doInitialize(curStateId, request);
	} else if (event.equals("clearalltabssearchcriteria")) {
      	resultsModel = doClearAllTabsValues(curStateId, request);
      } else if (event.equals("clearcolumn")) {
      	resultsModel = doClearColumnValue(curStateId, request);
      } else if (event.equals("jumptosubclass")) {
        resultsModel = doJumpToSubClass(curStateId, request);
      } else if (event.equals("jumptooriginalclass")) {
        resultsModel = doJumpToOriginalClass(curStateId, request);
      } else if (event.equals("jumptopage")) {
        resultsModel = doJumpToPage(curStateId, request);
      } else if (event.equals("cancelinlineediting")) {
     	 resultsModel = doCancelInlineEdit(curStateId, request);
      } else if (event.equals("refresh")) {
     	 resultsModel = doRefresh(curStateId, request);
      } else if (event.equals("initializefrompowersearch")) {
        resultsModel = doInitModelFromPowerSearchComponent( curStateId,  request);
      } else if (event.equals("applysort")) {
        resultsModel = doApplySort(curStateId, request);
      } else if (event.equals("toggledistinctsearch")) {
        resultsModel = doToggleDistinctSearch(curStateId, request);
      } else if (event.equals("changeBatchSize")) {
	  	resultsModel = doChangeBatchSize(curStateId, request);
      } else if ((event.equals("dscsort")) || (event.equals("ascsort")) || (event.equals("nosort"))) {
        resultsModel = doSort(curStateId, request, event);
      } else if (event.equals("changeconfig")) {
        doChangeConfig(curStateId, request);
      } else if (event.equals("loadToolItem")) {
        resultsModel = doLoadToolItem(curStateId, request);
      } else if (event.equals("applyconfig")) {
        resultsModel = doApplyConfig(curStateId, request);
      } else if (event.equals("applyvalidvalues")) {
        resultsModel = doApplyValidValues(curStateId, request);
      } else if (event.equals("changeForm")) {
        resultsModel = doChangeForm(curStateId, request);
      } else if (event.equals("changePattern")) {
        resultsModel = doChangePattern(curStateId, request);
      } else if ((event.equals("markformodify")) || (event.equals("markforinsert")) || (event.equals("markfordelete")) || (event.equals("markfornoop"))) {
        resultsModel = doMarkForEdit(curStateId, request, event);
      } else if (event.equals("createnewitems")) {
        resultsModel = doCreateNewItems(curStateId, request);
      } else if( event.equals("editmarkeditems"))
      {
        resultsModel = doEditMarkedItems(curStateId, request);
      } else if( event.equals("applyitemselector"))
      {
        // The item selector runs in its own child state, so the selection is applied to, or
        // cancelled on, the parent state's model.
        curStateId = ExcaliburUtil.getParentStateId( curStateId, request);
      	resultsModel = doApplyItemSelection(curStateId, request);
      } else if( event.equals("cancelitemselection"))
      {
        curStateId = ExcaliburUtil.getParentStateId( curStateId, request);
        resultsModel = doCancelItemSelection(curStateId, request);
      } else if( event.equals("freezecolumn"))
      {
        resultsModel = doFreezeColumn(curStateId, request);
      } else if( event.equals("unfreezecolumn"))
      {
        resultsModel = doUnfreezeColumn(curStateId, request);
      } else if( event.equals("freezeviewcolumn"))
      {
        resultsModel = (ResultsModel)getSavedModel(curStateId, request);
        resultsModel.setFreezeViewColumn(true);
      } else if (event.equals("clearallselecteditems")) {
               resultsModel = (ResultsModel)getSavedModel(curStateId, request);
               resultsModel.getSelectedObjIdsAndItems().clear();
               resultsModel.getSelectedRowIdsAndItems().clear();
      } else if( event.equals("unfreezeviewcolumn"))
      {
        resultsModel = (ResultsModel)getSavedModel(curStateId, request);
        resultsModel.setFreezeViewColumn(false);
      } else if( event.equals("hidecolumn"))
      {
        resultsModel = doHideColumn(curStateId, request);
      } else if( event.equals("showhiddencolumn"))
      {
        resultsModel = doShowHiddenColumn(curStateId, request);
      } else if (curStateId != null) {
        resultsModel = (ResultsModel)getModel(curStateId, request);
    
        // the page size hasn't been set yet, or the page size has changed, then test and set it
        // this is important for when the user is jumping from a result set with 20 items to a result set
        // that has 11 items [11 - 20 in batch size].
        if (!configData.enableAutoCount()) {
          xdItemSet = resultsModel.getXDItemSet();
          int itemSetCurrentBatchSize = xdItemSet.getBatchSize();
          int itemSetCurrentStartingIndex = xdItemSet.getRelativeStartingItemIndex();
          // The page is fetched again only when the model's batch size or starting index differs
          // from the item set's, and never when the item set reports -1. For example, with a model
          // batch size of 20 and an item set batch size of 11, the item set is set to 20 and the
          // page is fetched again from the model's starting index.
          if (((itemSetCurrentBatchSize != resultsModel.getBatchSize()) || (itemSetCurrentStartingIndex != resultsModel.getRelativeStartingIndex())) && (itemSetCurrentStartingIndex != -1)) {
            // Pending query criteria are reverted before the page is fetched again.
            xdItemSet.getXDForm().revertAllQueryCriteria();
            xdItemSet.setBatchSize(resultsModel.getBatchSize());
    
    
            try {
              xdItemSet.getPageStartingAtItem(resultsModel.getRelativeStartingIndex());
            } catch (com.i2.explore.xdapi.XDException e) {
    		e.printStackTrace();
                    XDConnection con = resultsModel.getXDConnection();
            resultsModel.setAlert(e.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale()));
              resultsModel.setHasError(true);
              xdItemSet.removeAllRows();
            }
          }
        }
        // A root model that has a current tab stands for that tab, so the tab's model is the one
        // returned.
        if (resultsModel.isRootResultsModel() && resultsModel.getCurrentTabStateId() != null) {
          resultsModel = resultsModel.getResultsModelGivenState(resultsModel.getCurrentTabStateId());
        }
        if( !configData.isShowConfigsAsPage() )
        {
          if( resultsModel != null)
          {
            Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();
            // Descriptors are worked out once and cached on the model. A null result is not
            // cached, so it is worked out again on the next event.
            if( currentViewTypes == null)
            {
              currentViewTypes = getUniqueXDFormDescriptors( resultsModel.getXDItemSet().getXDForm().getQueryXDClass());
              
              if( currentViewTypes != null)
                resultsModel.setUniqueXDFormDescriptors(currentViewTypes);
            }
          }
        }
      }
    
      long diff = System.currentTimeMillis() - starttime;
      if( Output.Debug )
        Output.writeWithSessionId(request, "End ResultsEventHandler->handleEvent(): Total Time: " + diff + " milliseconds", 5);
    
      // Every branch reaches here, so resultsModel must be non-null. The root model records which
      // tab's state was shown last.
      resultsModel.getRootResultsModel().setCurrentTabStateId(resultsModel.getState());
    
      
      return resultsModel;
    }
    catch (Exception e) {
			// Every exception, runtime ones included, reaches the caller as an ExcaliburException.
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
        
        /**
         * Cancels inline editing. It drops inserted rows, reverts the remaining edits, clears the
         * edit tracking and runs the query again.
         */
        public ResultsModel doCancelInlineEdit(String curStateId, PageRequest request) throws Exception {
		ResultsModel resultsModel = (ResultsModel)getSavedModel(curStateId, request);

		XDItemSet xdItemSet = resultsModel.getXDItemSet();
		int numrows = xdItemSet.getNumberOfRows();
		// undo any row marked as insert.
		for (int i=numrows-1;i>=0;i--) {
			// A row with no object ID has not been saved yet, so it is an inserted row.
			if (xdItemSet.getXDObject(i).getObjectID() == null) {
				xdItemSet.removeRow(i);
			}
		}
                xdItemSet.revertRow();
		resultsModel.clearEditedItems();
		resultsModel.resetAlert();
                executeQuery(resultsModel);
                
		return resultsModel;
	}
        
        /**
         * Reloads the item set for the current tab. For a compound root form it reloads the
         * related forms too, and it always clears the selections.
         */
        protected ResultsModel doRefresh(String curStateId, PageRequest request) throws Exception
	{
            ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
    		ResultsModel resultsModel = (ResultsModel)getSavedModel(curStateId, request);
		// A root model with a current tab refreshes that tab's state rather than its own.
		if (resultsModel.isRootResultsModel() && resultsModel.getCurrentTabStateId() != null) {
			curStateId = resultsModel.getCurrentTabStateId();
		}    
        
                if( !configData.isShowConfigsAsPage() )
                {
                  // The model is loaded again because curStateId may now name the tab's state.
                  resultsModel = (ResultsModel)getSavedModel(curStateId, request);
                    Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();
                    if( currentViewTypes == null)
                    {
                      currentViewTypes = getUniqueXDFormDescriptors( resultsModel.getXDItemSet().getXDForm().getQueryXDClass());
                  }
                    if( currentViewTypes != null)
                      resultsModel.setUniqueXDFormDescriptors(currentViewTypes);
                }
    		resultsModel = doLoadItemSet(curStateId, request);
                resultsModel.setConfigData(configData);
                if (resultsModel.isRootResultsModel()) {
                      // Load the related information
                      XDForm resultsXDForm = resultsModel.getXDItemSet().getXDForm();
                      if (resultsXDForm.isCompound()) {
                        // Related forms are added only for a root model whose form is compound.
                        addRelatedForms(resultsXDForm, curStateId, resultsModel, resultsModel, request);
                      }
                }    
                
                
		
		// clear selected items
		resultsModel.getSelectedObjIdsAndItems().clear();
		resultsModel.getSelectedRowIdsAndItems().clear();		
		return resultsModel;

	}
        
        /**
         * Sets up the results model from the item set of the invoking power search component.
         * 
         * @return the results model
         * 
         * @param curStateId
         *            String
         * @param request
         *            com.i2.webdriver.rwadmin.pages.PageRequest
         */
        public ResultsModel doInitModelFromPowerSearchComponent( String curStateId,  PageRequest request) throws Exception
        {
          // The "invokerComponent" parameter names the power search component whose model, item
          // set and pattern are reused here.
          String invokerComponent = ExcaliburUtil.getParameter( request, _handler, "invokerComponent");
          
          PowerSearchModel powerSearchModel = (PowerSearchModel)ExcaliburUtil.getModel(curStateId, invokerComponent, request);

          XDItemSet xdItemSet = powerSearchModel.getXDItemSet();
          
          ResultsModel model = setupTheModel( curStateId, request, xdItemSet, powerSearchModel.getCurrentPattern());
          // -1 means no RX config entry is selected, so the model keeps its own.
          if (powerSearchModel.getSelectedRXConfigEntryIndex() != -1) {
        	  model.setRXConfigEntry(powerSearchModel.getSelectedRXConfigEntry());
          }
          return model;
        }
        
        
        /**
         * Shows hidden columns again. "showall" restores every hidden column; any other alias
         * restores only that column, and only if it is hidden.
         */
        public ResultsModel doShowHiddenColumn(String curStateId, PageRequest request) throws Exception {
           ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
           XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable hiddenColumns = model.getHiddenColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
          {
            XDFormProperty prop = null;
            String key = null;
            if( selectedColumnAlias.equals("showall"))
            {
              // The hidden-column map is cleared only after the loop, so the enumeration runs over
              // a map that is not being changed.
              Enumeration keys = hiddenColumns.keys();
              while(keys.hasMoreElements()){
                key = (String)keys.nextElement();
                prop = (XDFormProperty)hiddenColumns.get(key);
                ((XDProperty)prop).setHiddenFromDisplay(false);
              }
              hiddenColumns.clear();
            }
            else if( hiddenColumns.containsKey(selectedColumnAlias))
            {
              prop = (XDFormProperty)hiddenColumns.get(selectedColumnAlias);
              ((XDProperty)prop).setHiddenFromDisplay(false);
              hiddenColumns.remove(selectedColumnAlias);            
            }
            // Displayed properties are reset for any non-null alias, even one that was not hidden.
            model.resetDisplayedProperties();
          }
          return model;
        
        }
        
        /**
         * Hides one column. The property is stored under its alias so that doShowHiddenColumn can
         * restore it. An alias that is already hidden, or that does not resolve to a property,
         * changes nothing.
         */
        public ResultsModel doHideColumn(String curStateId, PageRequest request) throws Exception {
          ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
          XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable hiddenColumns = model.getHiddenColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
          {  
            if( !hiddenColumns.containsKey(selectedColumnAlias))
            {
              XDFormProperty prop = xdForm.getXDFormPropertyByUniqueIdentificationString(selectedColumnAlias);
              if( prop != null)
              {
                ((XDProperty)prop).setHiddenFromDisplay(true);
                hiddenColumns.put( selectedColumnAlias, prop);
                model.resetDisplayedProperties();
              }
            }
          }
          return model;
        }
    
        /**
         * Unfreezes a column by removing its alias from the fixed columns. A null alias or one
         * that is not fixed changes nothing.
         */
        public ResultsModel doUnfreezeColumn(String curStateId, PageRequest request) throws Exception {
          ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
          XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable fixedColumns = model.getFixedColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
            if( fixedColumns.containsKey(selectedColumnAlias))
              fixedColumns.remove(selectedColumnAlias);
          return model;
        
        }
    
        /**
         * Freezes a column by adding its property under its alias. This happens only if the alias
         * resolves to a property and is not fixed already.
         */
        public ResultsModel doFreezeColumn(String curStateId, PageRequest request) throws Exception {
          ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
          XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable fixedColumns = model.getFixedColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
          {  
            if( !fixedColumns.containsKey(selectedColumnAlias))
            {
              XDFormProperty prop = xdForm.getXDFormPropertyByUniqueIdentificationString(selectedColumnAlias);
              if( prop != null)
                fixedColumns.put( selectedColumnAlias, prop);
            }
          }
          return model;
        }		
		
		
	/**
	 * @param event
	 * @param curStateId
	 * @param request
	 * 
	 * handles the redirect events.  Returns true if an event was handled and a redirect was sent,
	 * or if the event is for another component and no saved model exists for this state.
	 * Otherwise it returns false. 
	 */		
	public boolean handlRedirectEvents(String event, String curStateId,  PageRequest request) throws Exception {
          if( Output.Debug )
              Output.writeWithSessionId(request, "Start ResultsEventHandler->handlRedirectEvents()", 5);
          long starttime = System.currentTimeMillis();
		ResultsModel model = null;
		
		try {
			// A failed lookup is ignored and leaves model null, so the tab recording below is
			// skipped.
			model = (ResultsModel)getSavedModel(curStateId, request);
		} catch (Exception e) {}
		
        // This runs before the targeting check, so the root model records the active tab even for
        // events meant for other components.
        if( model != null && !model.isRootResultsModel())
        {
        	model.getRootResultsModel().setCurrentTabStateId( model.getState() );
        }
    
		if (!eventTargetedForThisComponent(request)) {
			try {
				model = (ResultsModel)getSavedModel(curStateId, request);
			} catch (Exception e) {
				// A missing saved model, or one that cannot be loaded, gives true, so nothing
				// further is done for this state.
				return true;
			}
			if (model == null) {
				return true;
			}
			
			return false;
		}

      ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        
        if( Output.Debug )
          Output.writeWithSessionId(request, "Handling Event:: " + event + " for State:: " + curStateId, 1);
	
	boolean eventHandled = false;
	String url = null;    
        
		if (event.equals("loadrelated")) {
			url = doLoadNavigator(curStateId, request);
			eventHandled = true;
		} else if (event.equals("loadpowersearch")) {
			url = doLoadPowerSearch(curStateId, request);
			eventHandled = true;
		} else if (event.equals("export")) {
			url = doExport(curStateId, request);
			eventHandled = true;
		} else if (event.equals("loadattachments")) {
			url = doAttachments(curStateId, request);
			// These handlers may return a null URL. Then no redirect is sent and false is
			// returned, leaving the event to handleEvent.
			if( url != null)
                            eventHandled = true;
		} else if (event.equals("loadedit")) {
			url = doLoadEdit(curStateId, request);
			if( url != null)
                            eventHandled = true;
                      
		} else if (event.equals("loadbulkupdate")) {
			url = doLoadBulkUpdate(curStateId, request);
			if( url != null)
                            eventHandled = true;			
		} else if (event.equals("loadcompare")) {
			url = doCompare(curStateId, request);
			eventHandled = true;
		} else if (event.equals("loadaggregatepage")) {
			url = doLoadAggregatePage(curStateId, request);
			eventHandled = true;
		} else if (event.equals("loaddetail")) {
			url = doDetail(curStateId, request);
			eventHandled = true;
		} else if(event.equals("loadnotes")){
                    url = doNotes(curStateId, request);
                    if( url != null)
                        eventHandled = true;
		} else if (event.equals("viewAttachment")) {        
              url = doViewAttachment( curStateId, request);
              eventHandled = true;
        } else if (event.equals("loadconfiguration")) {
              url = doLoadConfiguration(curStateId, request);
              eventHandled = true;
        }	else if (event.equals("loadvalidvalues")) {
                url = doLoadValidValues(curStateId, request);
                eventHandled = true;
        } else if (event.equals("loadsortselection")) {
                url = doLoadSortSelection(curStateId, request);
                eventHandled = true;
        } else if (event.equals("loadsubcategorybrowser")) {
                url = doLoadSubCaregoryBrowser(curStateId, request);
                eventHandled = true;
        } else if (event.equals("loadpropertyinfo")) {
                url = doLoadPropertyInformation(curStateId, request);
                eventHandled = true;
        } else if( event.equals("loaduomdialog"))
          {
            url = doLoadUomDialog(curStateId, request);
              eventHandled = true;
          }
        else if (event.equals("loadprint")) {
    		url = doLoadPrint(curStateId, request);
    		eventHandled = true;    
          }		
		else if(event.equals("loaditemselector")) {
			url = doLoadItemSelector(curStateId, request);        	
                        if( url != null)
                            eventHandled = true;
		} else if(event.equals("loadchart")){
          url = doLoadChart( curStateId, request);
          eventHandled = true;
        } else if(event.equals("loadowc")){
          url = doLoadOWC( curStateId, request);
          eventHandled = true;
        } 
		
		// Only handled events redirect. Unknown events return false without a redirect.
		if (eventHandled) {
			UIHelper.redirect( request, url);
		}
          long diff = System.currentTimeMillis() - starttime;
          if( Output.Debug )
              Output.writeWithSessionId(request, "End ResultsEventHandler->handlRedirectEvents(): Total Time: " + diff + " milliseconds", 5);
		return eventHandled;
	}
	
	/**
	 * @param curStateId
	 * @param request
	 * @return the URL of the navigator page
	 */
	public String doLoadNavigator(String curStateId, PageRequest request) throws Exception {
      ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        /*This function takes the selectedObjectIds present in the table and merges it with selectedObjectIds which
          * are selected on all the  pages.
         */

        mergeSelectedObjIds(curStateId, model.getXDItemSet(), request);
		// The base class is used, not the query class.
		String clsName = xdItemSet.getXDForm().getBaseXDClass().getDBName();		
		// The parameters read, for example, CLS_NAME=X&STATE=s1&INVOKER=comp&invokerPage=p1.
		String url = UIHelper.createPageURL(request, 
                                        configData.getNavigatorDestination(), 
                                        "load", 
                                        new StringBuffer().append("CLS_NAME=")
                                            .append(clsName).append("&STATE=")
                                            .append(curStateId).append("&INVOKER=")
                                            .append(getHandler().getComponentName()).append("&invokerPage=").
                                            append(ExcaliburUtil.getParameter(request, _handler, "page")).toString()
		);
		return url;
	}


}
