/*
 * Handles the user events of a paged search-results component and turns each into an updated
 * ResultsModel or a redirect URL. handleEvent dispatches in-page events by name to do* methods
 * that fetch the saved model for a state id, change its XDItemSet, form or selection tables,
 * usually re-run the query, and return the model to render. handlRedirectEvents does the same for
 * events that lead to another page: the chosen method builds a URL, often after storing data in
 * state or session for that page, and the handler redirects to it. Models form a tree: a root
 * model owns the main form and child models for related forms reached by relation paths, each
 * under its own sibling state id, and getModel resolves any state through the root state's stored
 * model. Row selections posted as o_<row>_<objId> values are folded into per-model tables before
 * most actions read them. Paging arithmetic differs depending on whether the configuration enables
 * auto count.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDCommandInfo;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDValue;
import com.i2.srm.api.remotesearch.client.RXConfigEntry;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.ServletRequest;

/**
 * Event handler bound to a ResultsComponent; the methods below cast _handler to ResultsComponent
 * to reach its ResultsConfigData, so the component passed in must be of that type or those casts
 * fail at run time.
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
      // Debug tracing brackets each handler call and reports elapsed milliseconds at the end; the
      // timing uses wall-clock System.currentTimeMillis, so the figure includes any database time
      // spent inside the query calls.
      if( Output.Debug )
            Output.writeWithSessionId(request, "Start ResultsEventHandler->handleEvent()", 5);
      long starttime = System.currentTimeMillis();
      // Several components can share one page request; when the event is addressed to another one,
      // this component's model is returned as saved, with no merge of form input and no query.
      if (!eventTargetedForThisComponent(request)) {
        return getSavedModel(curStateId, request);
      }
      if( Output.Debug )
            Output.writeWithSessionId(request, "Handling Event:: " + event + " for State:: " + curStateId, 1);
      // A null event becomes noop, which matches no named branch, so it falls through to the final
      // curStateId branch that re-checks paging on the stored model.
      if (event == null) {
              event = "noop";
      }
    
      // Read once here but used only by the fallback branch below, which needs the auto-count and
      // show-configs-as-page settings.
      ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
      
      XDClass xdClass = null;
      XDForm xdForm = null;
      XDItemSet xdItemSet = null;
      ResultsModel resultsModel = null;
      
      // Events are matched by exact, case-sensitive string comparison, in order; the first match
      // decides the handler and the rest are skipped, so an event name must appear in exactly one
      // branch to reach its handler.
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
        // count and countpages are aliases; both compute the total item count and the page count
        // through doCount.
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
        resultsModel = (ResultsModel)getSavedModel(curStateId, request);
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
        // All four mark events go to doMarkForEdit, which uses the event name to pick the edit
        // operation recorded for the selected rows.
        resultsModel = doMarkForEdit(curStateId, request, event);
      } else if (event.equals("createnewitems")) {
        resultsModel = doCreateNewItems(curStateId, request);
      } else if( event.equals("editmarkeditems"))
      {
        resultsModel = doEditMarkedItems(curStateId, request);
      } else if( event.equals("applyitemselector"))
      {
        // The item selector page posts back under its own child state; the parent state id is
        // recovered so that the results model of the page that opened the selector is the one
        // updated.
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
        // Freezing the view column only flips a flag on the model; no query is run and the item
        // set is not touched.
        resultsModel = (ResultsModel)getSavedModel(curStateId, request);
        resultsModel.setFreezeViewColumn(true);
      } else if (event.equals("clearallselecteditems")) {
               // Both selection tables are emptied so that no selection kept from another page
               // survives.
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
          // The item set is refetched only when its batch size or relative start index differs
          // from the model's and the item set reports a start index other than -1. Example: model
          // batch 20 and start 40, item set batch 10 and start 40 gives a new batch size of 20 and
          // a refetch of the page starting at item 40.
          if (((itemSetCurrentBatchSize != resultsModel.getBatchSize()) || (itemSetCurrentStartingIndex != resultsModel.getRelativeStartingIndex())) && (itemSetCurrentStartingIndex != -1)) {
            // Reverting the form's query criteria before paging matches doNext, doPrevious and
            // doJumpToPage, which do the same before moving through the item set.
            xdItemSet.getXDForm().revertAllQueryCriteria();
            xdItemSet.setBatchSize(resultsModel.getBatchSize());
    
    
            try {
              xdItemSet.getPageStartingAtItem(resultsModel.getRelativeStartingIndex());
            } catch (com.i2.explore.xdapi.XDException e) {
    		// A failed refetch is reported in the connection's locale, the model is flagged as in
    		// error, and all rows are removed, so the page renders empty with the alert rather
    		// than with the stale page.
    		e.printStackTrace();
                    XDConnection con = resultsModel.getXDConnection();
            resultsModel.setAlert(e.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale()));
              resultsModel.setHasError(true);
              xdItemSet.removeAllRows();
            }
          }
        }
        // A root model that remembers a current tab hands over to that tab's model, so returning
        // to the page shows the tab the user last used.
        if (resultsModel.isRootResultsModel() && resultsModel.getCurrentTabStateId() != null) {
          resultsModel = resultsModel.getResultsModelGivenState(resultsModel.getCurrentTabStateId());
        }
        // When configurations are offered inline rather than on their own page, the view selector
        // needs the class's distinct result form descriptors; they are computed at most once and
        // cached on the model.
        if( !configData.isShowConfigsAsPage() )
        {
          if( resultsModel != null)
          {
            Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();
            if( currentViewTypes == null)
            {
              // The descriptors come from the form's query class; a null result (no class or no
              // result forms) leaves the cache empty, so the lookup is tried again on the next
              // request.
              currentViewTypes = getUniqueXDFormDescriptors( resultsModel.getXDItemSet().getXDForm().getQueryXDClass());
              
              if( currentViewTypes != null)
                resultsModel.setUniqueXDFormDescriptors(currentViewTypes);
            }
          }
        }
      }
    
      // Elapsed time covers the whole dispatch, including any query a handler ran.
      long diff = System.currentTimeMillis() - starttime;
      if( Output.Debug )
        Output.writeWithSessionId(request, "End ResultsEventHandler->handleEvent(): Total Time: " + diff + " milliseconds", 5);
    
      // Whatever model a handler returned becomes the root's current tab, which the
      // root-delegation step above and doRefresh use on later requests.
      resultsModel.getRootResultsModel().setCurrentTabStateId(resultsModel.getState());
    
      
      return resultsModel;
    }
    catch (Exception e) {
			// Every failure, including runtime exceptions from the casts and the XD API, is
			// wrapped so callers only have to deal with ExcaliburException; the message is
			// prefixed with the product tag.
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
        
        /**
         * Drops inline edits: rows that were inserted but never saved are removed, the current row
         * is reverted, the edit table and alert are cleared, and the query is re-run so the page
         * shows stored values again.
         */
        public ResultsModel doCancelInlineEdit(String curStateId, PageRequest request) throws Exception {
		ResultsModel resultsModel = (ResultsModel)getSavedModel(curStateId, request);

		XDItemSet xdItemSet = resultsModel.getXDItemSet();
		int numrows = xdItemSet.getNumberOfRows();
		// undo any row marked as insert.
		for (int i=numrows-1;i>=0;i--) {
			// A null object id marks a row that exists only in the item set and has no stored
			// object yet.
			if (xdItemSet.getXDObject(i).getObjectID() == null) {
				xdItemSet.removeRow(i);
			}
		}
                // After the inserted rows are gone, revertRow undoes pending value changes;
                // clearing the edited items afterwards keeps the row indexes in that table from
                // pointing at rows that no longer exist.
                xdItemSet.revertRow();
		resultsModel.clearEditedItems();
		resultsModel.resetAlert();
                // Re-running the query refills the page from the database so any reverted values
                // are shown as stored.
                executeQuery(resultsModel);
                
		return resultsModel;
	}
        
        /**
         * Re-runs the query for the tab the user is on, makes sure its view descriptors exist,
         * rebuilds missing related tabs for a compound root form, and clears every selection.
         */
        protected ResultsModel doRefresh(String curStateId, PageRequest request) throws Exception
	{
            ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
    		ResultsModel resultsModel = (ResultsModel)getSavedModel(curStateId, request);
		// A root model that has a current tab refreshes that tab's state instead of its own.
		if (resultsModel.isRootResultsModel() && resultsModel.getCurrentTabStateId() != null) {
			curStateId = resultsModel.getCurrentTabStateId();
		}    
        
                // The model is fetched again under the possibly changed state id, so the
                // descriptor cache is filled on the tab actually refreshed.
                if( !configData.isShowConfigsAsPage() )
                {
                  resultsModel = (ResultsModel)getSavedModel(curStateId, request);
                    Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();
                    if( currentViewTypes == null)
                    {
                      currentViewTypes = getUniqueXDFormDescriptors( resultsModel.getXDItemSet().getXDForm().getQueryXDClass());
                  }
                    if( currentViewTypes != null)
                      resultsModel.setUniqueXDFormDescriptors(currentViewTypes);
                }
    		// doLoadItemSet fetches the model by state again and, because the event is refresh,
    		// queries only when auto search is enabled by request or configuration.
    		resultsModel = doLoadItemSet(curStateId, request);
                resultsModel.setConfigData(configData);
                // For a compound root form the related forms are re-attached; addRelatedForms
                // skips relation paths that already have a model, so repeated refreshes do not add
                // duplicate tabs.
                if (resultsModel.isRootResultsModel()) {
                      // Load the related information
                      XDForm resultsXDForm = resultsModel.getXDItemSet().getXDForm();
                      if (resultsXDForm.isCompound()) {
                        addRelatedForms(resultsXDForm, curStateId, resultsModel, resultsModel, request);
                      }
                }    
                
                
		
		// clear selected items
		resultsModel.getSelectedObjIdsAndItems().clear();
		// Selections are dropped after the reload because row positions and objects may have
		// changed.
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
          // invokerComponent names the power search component whose model, saved under the same
          // state, holds the prepared item set; that item set and the power search's current
          // pattern seed a fresh results model.
          String invokerComponent = ExcaliburUtil.getParameter( request, _handler, "invokerComponent");
          
          PowerSearchModel powerSearchModel = (PowerSearchModel)ExcaliburUtil.getModel(curStateId, invokerComponent, request);

          XDItemSet xdItemSet = powerSearchModel.getXDItemSet();
          
          ResultsModel model = setupTheModel( curStateId, request, xdItemSet, powerSearchModel.getCurrentPattern());
          // An index of -1 means no remote search configuration was chosen; otherwise the entry is
          // kept on the model, and doNext, doPrevious and doJumpToPage then skip reverting query
          // criteria before paging.
          if (powerSearchModel.getSelectedRXConfigEntryIndex() != -1) {
        	  model.setRXConfigEntry(powerSearchModel.getSelectedRXConfigEntry());
          }
          return model;
        }
        
        
        /**
         * Undoes doHideColumn for one alias, or for every tracked alias when the alias is showall,
         * then resets the model's displayed property list so the change shows on the next render.
         */
        public ResultsModel doShowHiddenColumn(String curStateId, PageRequest request) throws Exception {
           ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
           XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          // hiddenColumns maps an alias to the property that was hidden; the hidden flag itself
          // lives on the property, and the table only remembers which properties to un-hide.
          Hashtable hiddenColumns = model.getHiddenColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
          {
            XDFormProperty prop = null;
            String key = null;
            // showall un-hides every tracked property and empties the table; any other alias is
            // un-hidden only if it is in the table, and an unknown alias leaves everything as it
            // is.
            if( selectedColumnAlias.equals("showall"))
            {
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
            // The displayed property list is reset even when nothing changed; no query is run,
            // since only the display changes.
            model.resetDisplayedProperties();
          }
          return model;
        
        }
        
        /**
         * Hides one column by alias: the property is flagged hidden from display, remembered in
         * hiddenColumns for doShowHiddenColumn, and the cached displayed property list is reset.
         */
        public ResultsModel doHideColumn(String curStateId, PageRequest request) throws Exception {
          ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
          XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable hiddenColumns = model.getHiddenColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          if( selectedColumnAlias != null)
          {  
            // An alias that is already hidden, or that matches no property on the form, is
            // ignored.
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
         * Removes the alias from the frozen-column table; an alias not in the table, or a missing
         * parameter, changes nothing.
         */
        public ResultsModel doUnfreezeColumn(String curStateId, PageRequest request) throws Exception {
          ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
          XDItemSet xdItemSet = model.getXDItemSet();
          XDForm xdForm = xdItemSet.getXDForm();
    
          Hashtable fixedColumns = model.getFixedColumns();
          String selectedColumnAlias = ExcaliburUtil.getParameter( request, _handler, "SELECTED_COLUMN_ALIAS");
          
          // No query is run; freezing only affects how the columns are laid out.
          if( selectedColumnAlias != null)
            if( fixedColumns.containsKey(selectedColumnAlias))
              fixedColumns.remove(selectedColumnAlias);
          return model;
        
        }
    
        /**
         * Adds the alias and its property to the frozen-column table, but only when the alias
         * resolves to a property on the current form and is not already frozen.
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
              // Storing the property, not just the alias, lets reInitializeFrozenProperties rebind
              // each entry to the matching property of a new form after the form changes.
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
		
		// A missing model is tolerated here; model simply stays null.
		try {
			model = (ResultsModel)getSavedModel(curStateId, request);
		} catch (Exception e) {}
		
        // When the action comes from a child tab, that tab becomes the root's current tab, so
        // coming back from the redirected page shows the same tab.
        if( model != null && !model.isRootResultsModel())
        {
        	model.getRootResultsModel().setCurrentTabStateId( model.getState() );
        }
    
		// For another component's event nothing is redirected; true reports that this component
		// has no model for the state, false that it has one and did nothing.
		if (!eventTargetedForThisComponent(request)) {
			try {
				model = (ResultsModel)getSavedModel(curStateId, request);
			} catch (Exception e) {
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
	
	// eventHandled becomes true only inside a matching branch; branches guarded by a null check
	// leave it false when their method set an alert and returned no URL, so the page is
	// re-rendered with the alert instead.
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
			// doAttachments returns null when no item is selected, having set an alert on the
			// model.
			url = doAttachments(curStateId, request);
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
		
		// The redirect is sent only for a handled event; the return value tells the caller whether
		// it happened.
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
      // Opens the navigator page for the base class of the results form, after folding the posted
      // row selections into the model.
      ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		ResultsModel model = (ResultsModel)getSavedModel(curStateId, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        /*This function takes the selectedObjectIds present in the table and merges it with selectedObjectIds which
          * are selected on all the  pages.
         */

        mergeSelectedObjIds(curStateId, model.getXDItemSet(), request);
		// The base class DB name, this state, the component name and the invoking page go in the
		// query string so the navigator can identify both the class and the component and page
		// that opened it.
		String clsName = xdItemSet.getXDForm().getBaseXDClass().getDBName();		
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




    public String doLoadPowerSearch(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        // The advanced search page is a configured destination.
        nextPage = configData.getAdvancedSearchDestination();

        //Obtain the cached model object for the state
        ResultsModel model = getSavedModel(curStateId, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        XDForm xdform = xdItemSet.getXDForm();
        xdform.getBaseXDClass();

        //Get invoker page information
        String page = ExcaliburUtil.getParameter(request, _handler, "page");
        String stateId = curStateId;
        // From a child tab the root model's state is sent instead of the tab's, so the power
        // search page is initialized from the root results.
        if (!model.isRootResultsModel()) {
            ResultsModel rootModel = model.getRootResultsModel();
            String rootPageState = rootModel.getState();
            stateId = rootPageState;
        }
        
        // Switch to destination page
        String url = UIHelper.createPageURL(
        		request,
        		nextPage,
        		"initializefromresults",
        		"&STATE=" + stateId + "&invokerPage=" + page + "&invokerComponent=" + _handler.getComponentName());
        return url;
    }

    /**
     * Opens the valid-values picker for one property of the results form and returns its URL; the
     * picker's model goes to the session.
     */
    public String doLoadValidValues(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        //If in edit mode use the edit valid values destination page.
        String screenType = ExcaliburUtil.getParameter(request, _handler, "SCREEN_TYPE");
        // An edit screen uses a separate destination and marks the picker model as coming from
        // edit.
        if (screenType != null && screenType.equals("edit"))
            nextPage = configData.getEditValidValuesDestination();
        else
            nextPage = configData.getValidValuesDestination();

        // SELECTED_PROP is the alias of the property whose values are listed; TEXT_FIELD and
        // DEST_FORM_ID name the page field that receives the chosen value.
        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        String selectedFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");

        //Set the current form data so that valid value list 
        //is filtered based on the chain values
        mergeFormInput(curStateId, model, request);

        // The property is looked up after the posted form input has been merged into the form, so
        // the other values on the form are already in place when the list is built.
        XDProperty prop = model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);

        ExcaliburUtil.getParameter(request, _handler, "page");
        String returnHandler = getHandler().getComponentName();
        // The picker model keeps the property object itself, the connection, this state, the
        // destination, the return component and the target field; doApplyValidValues later reads
        // it back from the session.
        ValidValuesModel vvmodel = new ValidValuesModel(prop,
                model.getXDConnection(), curStateId, nextPage, returnHandler, selectedFieldName, destFormId);

        //If in edit mode mark the valid values model as coming from edit
        if (screenType != null && screenType.equals("edit"))
            vvmodel.setComingFromEdit(true);

        // One session slot holds the picker model, so opening a second picker replaces the first.
        request.setSessionAttribute("VALID_VALUES_MODEL", vvmodel);

        String url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);

        return url;
    }
    
    /**
     * Opens the property information page for the property named by SELECTED_PROP; its model is
     * passed through the session under PROPERTY_INFORMATION_MODEL.
     */
    public String doLoadPropertyInformation(String curStateId, PageRequest request) throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // The destination page is configured; the page URL carries only the state.
        nextPage = configData.getPropertyInformationDestination();

        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
 
        // No form input is merged here, unlike doLoadValidValues; the property is read as the form
        // holds it.
        XDProperty prop = model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);

        ExcaliburUtil.getParameter(request, _handler, "page");
        String returnHandler = getHandler().getComponentName();
        // The model records this state and component name so the information page can return here.
        PropertyInformationModel pimodel = new PropertyInformationModel(prop,
                model.getXDConnection(), curStateId, nextPage, returnHandler);
        

        request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", pimodel);

        String url = UIHelper.createPageURL(request, nextPage, null, "STATE=" + curStateId);

        return url;
    }
    
    
    /**
     * The doLoadChart action takes the user to the chart page.
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadChart(String curStateId, PageRequest request)
            throws Exception {

        // Prepares chart data from the result set and the cross-page selection, then returns the
        // URL of the configured chart page.
        if (Output.Debug)
            Output.writeWithSessionId(request,"Start ResultsEventHandler->doLoadChart()",  5);

        // Start at ms is current time
        long starttime = System.currentTimeMillis();

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        // getSavedModel throws when the model is missing, so the following check is reached only
        // with a model in hand.
        ResultsModel model = getSavedModel(curStateId, request);

        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        
        // Obtain selected objects
        
        ArrayList selectedItems = new ArrayList();
        // Selections from every page are gathered into a list; Hashtable enumeration order is
        // unspecified, so the chart gets them in no particular order.
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        while(enumeration.hasMoreElements()){
        	selectedItems.add(items.get(enumeration.nextElement()));
        }
        // The chart object for the current page receives both the whole item set and the selected
        // items.
        ChartObject chartObject = ChartUtil.getCurrentPageChartObject(request);
        chartObject.getData().setChartData(xdItemSet, selectedItems);
       
        String nextPage = configData.getChartDestination();
        // TARGET_PAGE becomes the chart's invokerPage, the page it returns to.
        String invoker = ExcaliburUtil.getParameter(request, _handler, "TARGET_PAGE");
        
        String url = UIHelper.createPageURL(request, nextPage,
                "load",
                "STATE=" + curStateId +"&invokerPage=" + invoker);

        long endtime = System.currentTimeMillis();
        long diff = endtime - starttime;
        if (Output.Debug)
            Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadChart(): Total Time: "
                                      + diff + " milliseconds",  5);

        return url;
    }
    
   /**
    * The doLoadOWC action takes the user to the OWC page.
    * @param curStateId -  the current state information.
    * @param request - the incoming request.
    * @return PageURL - the page URL for revealing the next page
    */
   public String doLoadOWC(String curStateId, PageRequest request)
           throws Exception {

       // Same preparation as doLoadChart, but the whole results model is handed to the OWC page
       // through OWCUtils.
       if (Output.Debug)
           Output.writeWithSessionId(request,"Start ResultsEventHandler->doLoadOWC()",  5);
       // Start at ms is current time
       long starttime = System.currentTimeMillis();

       ResultsConfigData configData =
           (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

       // Selections are stored in the model first so the model handed over carries the rows
       // checked on this page.
       ResultsModel model = getSavedModel(curStateId, request);

       if (model == null)
           throw new ExcaliburException(
               "ResultsModel not available. Session has probably expired");

       // Store Selected Items in model
       storeSelectedObjIdsAndItems(model, request);

       model.getXDItemSet();
       
       // Obtain selected objects
       
       ArrayList selectedItems = new ArrayList();
       Hashtable items = model.getSelectedObjIdsAndItems();
       Enumeration enumeration = items.keys();
       while(enumeration.hasMoreElements()){
       	selectedItems.add(items.get(enumeration.nextElement()));
       }
       
       // The OWC page gets the model itself rather than URL parameters; its destination is the
       // fixed page name below, not a configured one.
       OWCUtils.setResultsModel(request, model);
       String nextPage = "OWCPage";
       String invoker = ExcaliburUtil.getParameter(request, _handler, "TARGET_PAGE");
       
       String url = UIHelper.createPageURL(request, nextPage,
               "load",
               "STATE=" + curStateId +"&invokerPage=" + invoker);

       long endtime = System.currentTimeMillis();
       long diff = endtime - starttime;
       if (Output.Debug)
           Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadOWC(): Total Time: "
                                     + diff + " milliseconds",  5);

       return url;
   }
   
    /**
     * Opens the unit-of-measure dialog for one property: the property goes to the session and the
     * field names and current text go in the URL so the dialog can write its result back into the
     * page.
     */
    public String doLoadUomDialog(String curStateId, PageRequest request)
            throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // DEST_FORM_ID, TEXT_FIELD and UOM_FIELD_NAME name the page form and fields that the
        // dialog fills when it closes.
        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
        String invokedComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");
        String selectedAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
        String selectedTextFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
        // TEXT_FIELD holds the name of another request parameter, and that parameter holds the
        // text the user typed.
        String selectedTextFieldValue = request.getParameter(selectedTextFieldName);
        String selectedUomFieldName = ExcaliburUtil.getParameter(request, _handler, "UOM_FIELD_NAME");
        XDFormProperty prop =
            model.getXDItemSet().getXDForm().getXDFormPropertyByUniqueIdentificationString(selectedAlias);
        // The session key is prefixed with the invoked component's name, so dialogs opened from
        // different components do not overwrite each other's property.
        request.setSessionAttribute(invokedComponent + "_PROP_FOR_UOM_DIALOG", prop);

        nextPage = configData.getUOMDialogDestination();

        String page = ExcaliburUtil.getParameter(request, _handler, "page");

        // The typed text is URL-encoded because it is free user input placed inside a query
        // string.
        String url = UIHelper.createPageURL(request, nextPage, "load", "STATE=" + curStateId +
                                                            "&invokerComponent=" + _handler.getComponentName() +
                                                            "&invokerPage=" + page +
                                                            "&DEST_FORM_ID=" + destFormId +
                                                            "&TEXT_FIELD=" + selectedTextFieldName +
                                                            "&TEXT_FIELD_VALUE=" + (selectedTextFieldValue != null ? UIHelper.encodeURL(selectedTextFieldValue) : selectedTextFieldValue) +
                                                            "&UOM_FIELD=" + selectedUomFieldName);

        return url;
    }

    
    /**
     * The doLoadEdit action takes the user to the single/group edit page as applicable.
     * If the user has selected no item and the query class is a bottom class, the edit
     * page is opened without an object id; otherwise an alert is set on the model.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadEdit(String curStateId, PageRequest request)
            throws Exception {
    	
        // Chooses between the single-item and group edit pages from the number of items selected
        // across all pages, or opens an empty edit page for a new item.
        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        // Selections are refreshed from the request before counting them, so the rows checked on
        // this page are included.
        ResultsModel model = getSavedModel(curStateId, request);

        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        // The query class, not the base class, is sent as CLS_DBNAME, so the edit page works on
        // the class the results were searched in.
        XDClass queryXDClass = (XDClass) xdItemSet.getXDForm().getQueryXDClass();
        String classDBName = queryXDClass.getDBName();
        String objIdstr = "";

        //Add delimeter '|' between the each of the obj_ids.
        String objid = null;
        // Object ids are joined with a vertical bar, and the count keeps a leading bar off; keys
        // A, B and C give A|B|C, in Hashtable enumeration order.
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        int count = 0;
        while(enumeration.hasMoreElements()) {
            objid = (String) enumeration.nextElement();
            if ( count == 0)
                objIdstr = objIdstr + objid;
            else
                objIdstr = objIdstr + "|" + objid;
            count++;
        }
       
        
        String nextPage = null;
        // More than one selection opens the group edit page; zero or one opens the single-item
        // edit page.
        if (items.size() > 1) {
               nextPage = configData.getGroupEditDestination();
            }
            else {
               nextPage = configData.getEditDestination();
            }
        // STATE and invokerPage let the edit page return to this results page.
        String queryString = "CLS_DBNAME=" + classDBName +
                             "&STATE=" + curStateId  +
                             "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page");
        String url = null;
        
        // Two or more selections pass OBJ_IDS, exactly one passes OBJ_ID, none on a bottom class
        // opens the edit page with no id; none on any other class sets an alert and returns a null
        // URL, so no redirect is sent.
        if ( items.size() > 1) {
            queryString = queryString + "&OBJ_IDS=" + objIdstr;            
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else if (items.size() == 1) {
            queryString = queryString + "&OBJ_ID=" + objIdstr;
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else if ( queryXDClass.isBottomClass() ) {
            url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        }
        else {
        	model.setAlert("Can not Insert Item into this class. This is not a bottom class.");
        	model.setHasError(true);
        }
        return url;
    }

    /**
     * The doLoadBulkUpdate action takes the user to the bulk update page.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadBulkUpdate(String curStateId, PageRequest request)
            throws Exception {

        // Sends every selected object id to the configured bulk update page, however many are
        // selected.
        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        if (model == null)
            throw new ExcaliburException(
                "ResultsModel not available. Session has probably expired");

        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        XDItemSet xdItemSet = model.getXDItemSet();
        XDClass queryXDClass = (XDClass) xdItemSet.getXDForm().getQueryXDClass();
        String classDBName = queryXDClass.getDBName();
        String objIdstr = "";

        //Add delimeter '|' between the each of the obj_ids.
        String objid = null;
        Hashtable items = model.getSelectedObjIdsAndItems();
        Enumeration enumeration = items.keys();
        int count = 0;
        while(enumeration.hasMoreElements()) {
            objid = (String) enumeration.nextElement();
            if ( count == 0)
                objIdstr = objIdstr + objid;
            else
                objIdstr = objIdstr + "|" + objid;
            count++;
        }
       
        
        // Unlike doLoadEdit there is no single-item branch; OBJ_IDS is always sent, and it is
        // empty when nothing is selected.
        String nextPage = configData.getBulkUpdateDestination();
        String queryString = "CLS_DBNAME=" + classDBName +
                             "&STATE=" + curStateId  +
                             "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page");
       
        // Ids use the same vertical-bar joining as doLoadEdit.
        queryString = queryString + "&OBJ_IDS=" + objIdstr;            
        String url = UIHelper.createPageURL(request, nextPage, "load", queryString);
        return url;
    }

    /**
     * Opens the item selector used to fill a pointer column during inline editing, after saving
     * the typed input of every row marked for modify or insert.
     */
    public String doLoadItemSelector(String curStateId, PageRequest request)
            throws Exception {
        String nextPage = "";

        // Get ResultsConfigData
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        //At this point we need to merge the changes made to each of the 
        //modified rows
        Hashtable editedItems = model.getEditedItems();
        // Leaving the page would lose the values typed into edited rows, so they are merged into
        // the item set first.
        Enumeration enumeration = editedItems.keys();
        boolean retVal = true;
        while(enumeration.hasMoreElements()) {
            //get the selected row number
            boolean mergeRet = true;
            // Keys of the edited-items table are row indexes, values are edit operations.
            Integer selectedRow = (Integer) enumeration.nextElement();
            XDEditOperationENC op = (XDEditOperationENC) editedItems.get(selectedRow);

            // Rows marked NOOP or DELETE have no input to keep.
            if (op == XDEditOperationENC.NOOP || op == XDEditOperationENC.DELETE)
                continue;

            mergeRet = mergeFormInputIntoItemSet(model, request, selectedRow.intValue());
            // retVal keeps the first failure, but later rows are still merged, so each failing row
            // gets its own row alert.
            if (retVal)
                retVal = mergeRet;
        }

        // A null URL tells handlRedirectEvents not to redirect; the page is shown again with the
        // alert.
        if (!retVal) {
            String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
            model.setAlert(errMsg);
            model.setHasError(true);
            return null;
        }

        // The pointer alias and row are stored on the model; doApplyItemSelection reads them back
        // when the selector returns the chosen OBJ_ID.
        String pointerAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
        model.setSelectedPointerAlias(pointerAlias);

        // SELECTED_ROWS must be a single integer here; a non-numeric value throws
        // NumberFormatException.
        String selectedRowNum = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
        if (selectedRowNum != null)
            model.setSelectedItemSelectorRow(Integer.parseInt(selectedRowNum));

        String pointedClsName = ExcaliburUtil.getParameter(request, _handler, "POINTED_CLS_NAME");
        nextPage = configData.getItemSelectorDestination();

        String page = ExcaliburUtil.getParameter(request, _handler, "page");

        // The selector is started with the init event on the pointed-at class.
        String url = UIHelper.createPageURL(request, nextPage, "init", "CLS_NAME=" + pointedClsName + "&STATE=" + curStateId + "&invokerPage=" + page);

        return url;
    }

    /**
     * The doDetail action happens for a multi row picker/update results page when the
     * Details action button is clicked. This evt handler: 
     * 1) gets the current results model, and checks if at least one item is selected.
     *    If not, it throws an exception.
     * 2) stores the first selected item (fetched through the detail form if so
     *    configured) as the "compare_itemdetails" state attribute.
     * 3) calls UIHelper.createPageURL to create and return the page URL. 
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doDetail(String curStateId, PageRequest request)
            throws Exception {

        // Stores the item of the first selected row for the configured item details page and
        // returns that page's URL.
        if (Output.Debug)
            Output.writeWithSessionId(request,"Start ResultsEventHandler->doDetail()",  5);

        // Start at ms is current time
        long starttime = System.currentTimeMillis();

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // Get selected object
        XDItemSet xdItemSet = model.getXDItemSet();

        // SELECTED_ROWS is a comma-separated list of current-page row indexes, not the cross-page
        // selection table.
        String selectedRowsStr = ExcaliburUtil.getParameter(
            request, _handler, "SELECTED_ROWS");

        // Non-numeric entries are dropped; "3,x,5" gives rows 3 and 5, and only row 3 is used
        // below.
        Vector selectedRows = extractRows(selectedRowsStr);

        if (selectedRows.size() < 1)
            throw new ExcaliburException(
                "Atleast 1 row needs to be selected for Detail");

        model.getXDConnection();

        XDItem selectedItem = xdItemSet.getXDItem(
            ((Integer) selectedRows.elementAt(0)).intValue());
        
        Vector items = new Vector();
        
        // With detail configuration the object is reloaded through its bottom class's detail form,
        // so the details page shows the detail form's columns rather than the results columns.
        if ( configData.isUseDetailConfigForItemDetails() ) { 
        	XDObject selectedObject = xdItemSet.getXDObject(
        			((Integer) selectedRows.elementAt(0)).intValue());
        	XDForm xdForm = ((XDObject) selectedItem).getBottomXDClass().getDetailXDForm();
        	xdItemSet = xdForm.getXDItemSet();
        	// Emptying the detail item set and inserting one row makes row 0 the only row, ready
        	// to receive the object.
        	xdItemSet.removeAllRows();
        	xdItemSet.insertRowAtBeginning();
        	
            // If the row has no object, the empty new row is stored as the item.
            if(selectedObject != null) {
            	xdItemSet.setXDObject(0, selectedObject);
            	xdItemSet.fetchValues(0);
            }
        	items.addElement( xdItemSet.getXDItem(0) );
        }
        else {
            items.addElement(selectedItem);
        }
        
        // A one-element vector under compare_itemdetails, the same attribute doCompare fills, so
        // the details and compare pages read the same structure.
        ExcaliburUtil.setStateAttribute(curStateId, request,
            "compare_itemdetails", items);

        String url = UIHelper.createPageURL(
            request, configData.getItemDetailsDestination(),
            null, "STATE=" + curStateId    
        );

        long endtime = System.currentTimeMillis();
        long diff = endtime - starttime;
        if (Output.Debug)
            Output.writeWithSessionId(request, "End ResultsEventHandler->doDetail(): Total Time: "
                                      + diff + " milliseconds",  5);

        return url;
    }
    
    /**
     * Builds the sortable column list for the multi-column sort page from the displayed properties
     * and returns that page's URL.
     */
    public String doLoadSortSelection(String curStateId, PageRequest request)
            throws Exception {

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);
        XDItemSet xdItemSet = model.getXDItemSet();
        // Only displayed properties are offered, so hidden columns cannot be chosen for sorting.
        Vector displayedProps = model.getDisplayedProperties(xdItemSet);
        
        String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
        String invokedComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");
        
        Hashtable props = new Hashtable();
        
        int numProps = 0;
        
        // A null displayed list leaves numProps at 0 and stores an empty table.
        if ( displayedProps != null )
            numProps = displayedProps.size();
        
        XDFormProperty currProp = null;
        String alias = null;
        String label = null;
        XDSortDirectionENC sortDirection = null;
        int sortOrder = 0;
        
        for ( int i = 0; i < numProps; i++ ) {
            currProp = (XDFormProperty) displayedProps.elementAt(i);
            alias = currProp.getUniqueIdentificationString();
            label = currProp.getLabel();
            
            // A property reached through a pointer is labelled with the pointer's label in front,
            // e.g. pointer Supplier and property Name give Supplier->Name.
            if ( ((XDProperty) currProp).isUnderPointer() ) {
                label = ((XDProperty) currProp).getPointerXDProperty().getLabel()
                + "->" + label;
            }
            
            // The current direction and order are carried over so the sort page opens showing the
            // sort already in force.
            sortDirection = currProp.getSortDirection();
            sortOrder = currProp.getSortOrder();

            // Entries are keyed by alias, the same key doApplySort looks up when the sort page
            // comes back.
            Property prop = new Property(alias, label, sortDirection, sortOrder);
            props.put(alias, prop);
        }
        // The table goes to the session under SORT_PROPERTIES; doApplySort reads it and then
        // removes it.
        request.setSessionAttribute("SORT_PROPERTIES", props);
        
        String nextPage = "";
        nextPage = configData.getMultiColumnSortSetupDestination();
        // DEST_FORM_ID and invokerComponent are passed through so the sort page can post back to
        // the right form and component.
        String url = UIHelper.createPageURL(request, nextPage,
            "load",
            "STATE=" + curStateId +
            "&DEST_FORM_ID=" + destFormId +
            "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page") +
            "&invokerComponent=" + invokedComponent);
            
        return url;  
    }
    
    /**
     * The doLoadSubCaregoryBrowser action takes the user to the sub-category browser page.
     *
     * @param curStateId -  the current state information.
     * @param request - the incoming request.
     * @return PageURL - the page URL for revealing the next page
     */
    public String doLoadSubCaregoryBrowser(String curStateId, PageRequest request)
            throws Exception {

        ResultsConfigData configData =
            (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

        ResultsModel model = getSavedModel(curStateId, request);

        // Name of the query class of the current item set
        XDItemSet xdItemSet = model.getXDItemSet();
        // The query class name becomes START_CLASS, where the category browser starts.
        String queryClassName = ((XDName)xdItemSet.getXDForm().getQueryXDClass()).getName();
        
        // Store Selected Items in model
        storeSelectedObjIdsAndItems(model, request);

        Hashtable items = model.getSelectedObjIdsAndItems();
        // Every selected item is walked and the last one enumerated is kept; with Hashtable order
        // unspecified, the choice among several selections is arbitrary.
        Enumeration enumeration = items.elements();

        // The last enumerated selected item is used
        XDItem item = null;
        while(enumeration.hasMoreElements()) 
        {
            item = (XDItem) enumeration.nextElement();
        }
        
        // The bottom class of the chosen object becomes CLS_LABEL.
        String bottomClsName = ((XDName)((XDObject)item).getBottomXDClass()).getName();

        String url = UIHelper.createPageURL(request,
                    configData.getSubCategoryBrowserDestination(),
                    "init", "STATE=" + curStateId +
                    "&START_CLASS=" + queryClassName +  
                    "&CLS_LABEL=" + bottomClsName +  
                    "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page"));
        
        return url;
    }

	/*
	 * Event handlers that respond to user actions on the results page (compare, export, print, notes,
	 * configuration, attachments, pointer selection and delete), together with the helpers they rely on
	 * for pointer handling.
	 */

  public String doCompare(String curStateId, PageRequest request) throws Exception {
    // Puts every selected item, from all pages, into state for the compare page and returns its
    // URL.
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doCompare()", 5);

    long starttime = System.currentTimeMillis();
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                        .getConfigDataSource();
    ResultsModel model = this.getSavedModel(curStateId, request);
    if (model == null) {
      throw new ExcaliburException("ResultsModel not available. Session has probably expired");
    }
    // Selections are refreshed from the request first, so the rows checked on this page are
    // compared along with those kept from other pages.
    storeSelectedObjIdsAndItems(model, request);
    model.getXDItemSet();
    // Set the selected items into the state
    Vector items = new Vector();
    // Values of the selection table are XDItems keyed by object id.
    Hashtable selectedItems = model.getSelectedObjIdsAndItems();
    String objId;
    for (Enumeration enumeration=selectedItems.keys();enumeration.hasMoreElements();) {
      objId = (String) enumeration.nextElement();
      items.addElement(selectedItems.get(objId));
    }

    // Stored under compare_itemdetails, the attribute the details and compare pages read.
    ExcaliburUtil.setStateAttribute(curStateId, request,
        "compare_itemdetails", items);
    String url =  UIHelper.createPageURL(request, configData.getCompareDestination(),
      "load", "STATE="+curStateId);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doCompare(): Total Time: "+diff+" milliseconds", 5);

    return url;
  }

  /**
   * Stores the current selections on the model and opens the configured aggregate page, passing
   * the component name so that page can find this model.
   */
  public String doLoadAggregatePage(String curStateId, PageRequest request) throws Exception {
     ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                       .getConfigDataSource();
    ResultsModel model = getSavedModel(curStateId, request);
     storeSelectedObjIdsAndItems(model, request);
 		String page = ExcaliburUtil.getParameter(request, _handler, "page");
    // STATE, invokerComponent and invokerPage let the aggregate page fetch this component's model
    // and return to this page.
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
    // Selections are refreshed from the request before they are copied.
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDForm resultForm = xdItemSet.getXDForm();
    // Query criteria are reverted on the form before the item set is stored, as the paging
    // handlers do before moving through it.
    resultForm.revertAllQueryCriteria();
    // Set the selected items into the state
    Vector selectedItem = new Vector();
    // The selected items are copied into a Vector so the export page gets a list instead of the
    // Hashtable.
    Hashtable items = model.getSelectedObjIdsAndItems();
    String objId;
    for (Enumeration enumeration=items.keys();enumeration.hasMoreElements();) {
      objId = (String) enumeration.nextElement();
      selectedItem.addElement(items.get(objId));
    }

    // The export page gets both the selected items and the whole item set from state.
    ExcaliburUtil.setStateAttribute(curStateId, request,
    "EXPORT_SELECTEDITEM", selectedItem);
    ExcaliburUtil.setStateAttribute(curStateId, request,
    "EXPORT_XDITEMSET", xdItemSet);

    // TARGET_PAGE becomes the export page's invokerPage.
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

    // Print uses only the current-page rows named in SELECTED_ROWS, not the cross-page selection
    // table.
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    Vector selectedRows = extractRows(selectedRowsStr);
    Vector selectedItems = new Vector();


    // Each index is taken as given from the current item set.
    for (int i=0;i<selectedRows.size(); i++) {
      selectedItems.addElement(xdItemSet.getXDItem(((Integer)selectedRows.elementAt(i)).intValue()));
    }
    // The items go to the session, not to state, so the print URL below carries no state id.
    request.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS", selectedItems);
    // The URL holds no parameters; the print page reads its items from the session.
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
    // Without SELECTED_ROWS, the last enumerated item of the cross-page selection is used; with
    // it, the value must be one row index, not a list.
    if(selectedRowsStr == null || selectedRowsStr.equals("")) {
      Hashtable items = model.getSelectedObjIdsAndItems();
      String objId;
      for (Enumeration enumeration=items.keys();enumeration.hasMoreElements();) {
        objId = (String) enumeration.nextElement();
        selectedItem = (XDItem) items.get(objId);
      }
    }else {
      xdItemSet.getXDObject(Integer.parseInt(selectedRowsStr));
      selectedItem     = xdItemSet.getXDItem(Integer.parseInt(selectedRowsStr));
    }

     String url = null;
     // No item means nothing to attach notes to, so an alert is set and a null URL returned;
     // handlRedirectEvents then does not redirect.
     if(selectedItem !=null ) {
        ExcaliburUtil.setStateAttribute(curStateId, request,
        "NotesItem", selectedItem);
        String nextPage = configData.getNotesDestination();
 		    String page = ExcaliburUtil.getParameter(request, _handler, "page");
        url =  UIHelper.createPageURL(request, nextPage, "load", "STATE="+curStateId+"&invokerPage="+page);
     }else {
      // The alert text is fixed English, not a localized message.
      model.setAlert("Please Select exactly one item");
       model.setHasError(true);
     }

     long diff = System.currentTimeMillis() - starttime;
     if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doNotes(): Total Time: "+diff+" milliseconds", 5);

     return url;
  }

  /**
   * Prepares a ConfigModel for choosing a different form or pattern and returns the URL of the
   * form selector page.
   */
  public String doLoadConfiguration(String curStateId, PageRequest request) throws Exception {
    if (Output.Debug) Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadConfiguration()", 5);

    long starttime = System.currentTimeMillis();
     ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler)
                                       .getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    // invokedComponent is passed to the apply URL so the apply event reaches the component that
    // opened the selector.
    String targetComponent = ExcaliburUtil.getParameter(request, _handler, "invokedComponent");

    XDItemSet xdItemSet = model.getXDItemSet();
    // A ConfigComponent is created only for its component name, which is the state attribute key;
    // doApplyConfig and doApplyConfigInRelatedTab read the ConfigModel back under the same key.
    String configHandlerName = new ConfigComponent().getComponentName();
    XDConnection conn = model.getXDConnection();
    String nextPage = configData.getFormSelectorDestination();

    String page =  ExcaliburUtil.getParameter(request, _handler, "page");
    // Cancel sends the noop event back to the invoking page, leaving the model as it was.
    String cancelURL = UIHelper.createPageURL(request, page, "noop", "STATE="+curStateId);
    // Apply sends applyconfig, which handleEvent routes to doApplyConfig.
    String applyURL = UIHelper.createPageURL(request, page, "applyconfig", "STATE="+curStateId+"&invokedComponent="+targetComponent);

    String returnHandler = this.getHandler().getComponentName();

    // The root's include-subclass setting is used even from a child tab, so the forms offered
    // match how the root was built.
    ConfigModel configModel = new ConfigModel(conn, curStateId,nextPage, xdItemSet.getXDForm(),
        returnHandler, applyURL, cancelURL, model.getRootResultsModel().isIncludeSubclassDEFAULTProperties());

    configModel.setSelectedForm(xdItemSet.getXDForm());
    configModel.setSelectedPattern(model.getSelectedPattern());
    // Compound forms are offered only from the root model; related tabs get single forms.
    configModel.setShowCompoundForms(model.isRootResultsModel());
    configModel.setShowPatterns(configData.isShowPatterns());
    // The ConfigModel is kept in state, not in the session, so each results state has its own.
    ExcaliburUtil.setStateAttribute(curStateId, request, configHandlerName, configModel);

    String url = UIHelper.createPageURL(request, nextPage, null, "STATE="+curStateId+"&invokerPage="+page);

    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doLoadConfiguration(): Total Time: "+diff+" milliseconds", 5);

    return url;
  }

  public String doViewAttachment(String curStateId, PageRequest request) throws Exception {
    // Stores the item of one row for the attachments page and redirects with the viewAttachment
    // event; unlike most handlers here, the trace lines are written without checking Output.Debug.
    Output.writeWithSessionId(request, "Start ResultsEventHandler->doViewAttachment()", 5);
    long starttime = System.currentTimeMillis();

    ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();

    ResultsModel model = this.getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // SELECTED_ROWS must be a single integer row index; anything else throws
    // NumberFormatException.
    XDItem selectedItem = xdItemSet.getXDItem(Integer.parseInt(selectedRowsStr));

    // The same attachment_item attribute doAttachments fills.
    ExcaliburUtil.setStateAttribute(curStateId, request, "attachment_item", selectedItem);
    String nextPage = configData.getAttachmentsDestination();
    String page = ExcaliburUtil.getParameter(request, _handler, "page");
    // The viewAttachment event opens the attachment directly instead of loading the attachment
    // list.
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
    // Selections are refreshed first so the fallback below can use them.
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDItem selectedItem = null;
    String selectedRowsStr = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
    // Without SELECTED_ROWS the last enumerated cross-page selection is used; with it, one row
    // index of the current item set.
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
    // No item sets an alert and returns null, so no redirect happens.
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

  /**
   * Completes a pointer choice made on the item selector page: the chosen object is written into
   * the pointer column of the row remembered by doLoadItemSelector.
   */
  public ResultsModel doApplyItemSelection(String curStateId, PageRequest request) throws Exception {

      ResultsModel model = this.getSavedModel(curStateId, request);
      XDItemSet xdItemSet = model.getXDItemSet();
      // OBJ_ID is the id chosen on the selector page.
      String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
      String pointerAlias = model.getSelectedPointerAlias();
      int row = model.getSelectedItemSelectorRow();

      // The row index was stored as an int and is passed as a string because populatePointer
      // parses it back.
      populatePointer(request,xdItemSet,""+row,pointerAlias,selectedObjId);

      // handleEvent has already replaced the state with the parent state, and the model is rebound
      // to it.
      model.setState(curStateId);

      return model;
  }

  /**
   * Abandons a pointer choice; the model only gets rebound to the parent state that handleEvent
   * recovered, and no values change.
   */
  public ResultsModel doCancelItemSelection(String curStateId, PageRequest request) throws Exception {
    ResultsModel model = this.getSavedModel(curStateId, request);
    model.getXDItemSet();
    model.setState(curStateId);
    return model;
  }

  /**
   * Writes the chosen object into a pointer column of one row and copies the pointed object's key
   * values into the row's key columns.
   */
  protected void populatePointer(PageRequest request,
                                 XDItemSet xdItemSet,
                                 String rowIndex,
                                 String pointerAlias,
                                 String selectedObjId) throws Exception {

    if (Output.Debug) Output.write("Populating Pointer alias:"+pointerAlias+" with value:"+selectedObjId);

    XDForm form = xdItemSet.getXDForm();
    // The local expanded properties are searched, so pointers nested in the form's expanded
    // columns can be found.
    XDFormProperty[] columns = form.getLocalExpandedXDFormProperties(true);

    XDFormProperty selectedPointer = null;
    // The first pointer property whose unique id equals the alias is used.
    for (int i=0;i<columns.length;i++) {
      XDFormProperty column = columns[i];
      if (((XDProperty) column).isPointer() &&
          column.getUniqueIdentificationString().equals(pointerAlias)) {
        selectedPointer = column;
        break;
      }
    }
    // An alias that matches no pointer is an error, not a silent no-op.
    if (selectedPointer == null) {
      throw new ExcaliburException("No Pointer found for alias:"+pointerAlias);
    }
    // The object is resolved by id through the session's connection.
    XDConnection conn = UIHelper.getSavedXDConnection(request);
    XDObject pointedItem = ((XDBaseConnection) conn).getXDObject(selectedObjId);

    int row = Integer.parseInt(rowIndex);
    // The pointer value is set before the key values are copied.
    xdItemSet.setPointerValue(row, selectedPointer, pointedItem);

    // Load the pointed object into its detail form so its key values can be copied across
    XDClass pointedClass = ((XDProperty) selectedPointer).getPointedAtXDClass();
    // Hidden properties are exposed on the form options so that key columns hidden on the detail
    // edit form still appear there and can be found by DB name.
    XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
    formOptions.setExposeHiddenProperties(true);
    XDForm pointedDetailForm = pointedClass.getDetailEditXDForm(formOptions);
    XDItemSet pointedItemSet = pointedDetailForm.getXDItemSet();
    // A one-row item set on the pointed class's detail edit form is filled with the pointed object
    // and fetched, giving the values to copy.
    pointedItemSet.insertRowAtBeginning();
    pointedItemSet.setXDObject(0, pointedItem);
    pointedItemSet.fetchValues(0);

    // Key values are copied from row 0 of that item set into the given row.
    copyPointerValues(xdItemSet, selectedPointer, pointedItemSet, row);

  }

  // Copy the pointer values from the pointed to item to the Results itemset
  protected void copyPointerValues(XDItemSet itemSet,
                                   XDFormProperty selectedPointer,
                                   XDItemSet pointedItemSet,
                                   int rowIndex) throws Exception {


    // For each primary key of the pointer, the matching property on the pointed form is found by
    // DB name. Example: a pointer keyed by PART_NO and REV copies the pointed object's PART_NO and
    // REV into the row.
    XDProperty[] pkeys = ((XDProperty) selectedPointer).getPrimaryKeys();
    XDForm pointedForm = pointedItemSet.getXDForm();
    // A pointer without primary keys copies nothing.
    if (pkeys != null) {
      for (int i=0;i<pkeys.length;i++) {
        XDFormProperty pkey = (XDFormProperty)pkeys[i];
        String pkeyDBName = ((XDProperty) pkey).getDBName();
        // A key with no counterpart on the pointed form yields null, which copyPointerValue writes
        // as a cleared value.
        XDFormProperty pointedPKey = pointedForm.getXDFormPropertyByDBName(pkeyDBName);
        copyPointerValue(itemSet, pointedItemSet, pkey, pointedPKey, rowIndex);
      }
    }
  }

  /**
   * Copies one key value into the row and, when that key is itself a pointer, its own keys
   * recursively, so composite keys made of pointers are filled all the way down.
   */
  protected void copyPointerValue(XDItemSet itemSet,
                                  XDItemSet pointedItemSet,
                                  XDFormProperty selectedPKey,
                                  XDFormProperty pointedPKey,
                                  int rowIndex) throws Exception {

    // Starts as null, so with no pointed key the row's key is cleared.
    String pointedPKeyValue = null;

    // Without a pointed key the selected key is cleared
    if (pointedPKey != null) {
      pointedPKeyValue = pointedItemSet.getStringValue(0, pointedPKey);
      if (Output.Debug) Output.write("Setting Pointer PKey "+pointedPKey.getLabel()+"="+pointedPKeyValue);
    }
    // The value is written as a string, whatever the key's type.
    itemSet.setStringValue(rowIndex, selectedPKey, pointedPKeyValue);

    // A key that is itself a pointer has keys of its own; each is resolved in the pointed key's
    // own keys by DB name and copied by recursion.
    if (((XDProperty) selectedPKey).isPointer()) {

      XDProperty[] pkeys = ((XDProperty) selectedPKey).getPrimaryKeys();
      if (pkeys != null) {
        for (int i=0;i<pkeys.length;i++) {
          XDFormProperty pkey = (XDFormProperty)pkeys[i];
          String pkeyDBName = ((XDProperty) pkey).getDBName();

          // Recursion happens only when the pointed key is also a pointer; otherwise the nested
          // keys are left alone.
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
    // Deletes every object selected across all pages, reports how many were deleted or why the
    // delete failed, and re-runs the query.
    storeSelectedObjIdsAndItems(model, request);
    XDItemSet xdItemSet = model.getXDItemSet();
    XDConnection con = model.getXDConnection();
    // mergeFormInput also merges search values and refreshes the selection tables again, so the
    // delete sees the latest checkboxes.
    mergeFormInput(curStateId, model, request);

    // Rebuild the itemset from the selected items before the delete operation
    Hashtable ht = model.getSelectedObjIdsAndItems();
    String objId;
    Enumeration enumeration;
    // The item set is emptied and rebuilt with one fetched row per selected object, so the delete
    // covers exactly the selection, not the rows of the current page.
    enumeration = ht.keys();
    xdItemSet.removeAllRows();
    while (enumeration.hasMoreElements()) {
       objId = (String) enumeration.nextElement();
       XDItem item = (XDItem) ht.get(objId);
       // Each row is appended and then filled with its object, its index being the last row.
       xdItemSet.insertRowAtEnd();
       int index = xdItemSet.getNumberOfRows()-1;
       xdItemSet.setXDObject(index, item);
       xdItemSet.fetchValues(index);
    }
    XDForm xdForm = xdItemSet.getXDForm();
    // Data return mode and the CONTINUE failure mode are set before the edit so per-row statuses
    // and exceptions can be read back below.
    xdForm.setDataReturnMode(true);
    xdForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
    // Delete from the database
    xdItemSet.setEditOperation(XDEditOperationENC.DELETE);
    // status is the edit's own result; failedstatus marks that the call threw, so the failure is
    // not reported twice.
    boolean status = false;
    boolean failedstatus = false;
    // A thrown XDException becomes a localized alert in the connection's locale.
    try {
     status = xdItemSet.executeEdit();
    } catch( XDException ex) {
      failedstatus = true;
      String msg = ex.getLocalizedMessage(((XDBaseConnection)con).getXDLocaleInfo().getLocale());
      model.setAlert(msg);
      model.setHasError(true);
    }
    // On success the rows whose status is DELETED are counted; three selections all deleted give
    // an alert of 3 followed by the localized success message.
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
    // Selections are cleared because the selected objects are gone or failed.
    ht.clear();
    // Fall back into no op
    xdItemSet.setEditOperation(XDEditOperationENC.NOOP);
    // The edit operation was reset to NOOP before this query so that a later edit does not repeat
    // the delete; the query then refills the page.
    executeQuery(model);
    long diff = System.currentTimeMillis() - starttime;
    if (Output.Debug) Output.writeWithSessionId(request, "End ResultsEventHandler->doDelete(): Total Time: "+diff+" milliseconds", 5);

    return model;
  }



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

		// Sorts on the column named by SELECTED_COLUMN_ALIAS in the direction given by the event
		// and re-runs the query.
		ResultsModel model = getSavedModel(curStateId, request);
		model.getXDItemSet();
		 
		// ascsort keeps ascending, dscsort switches to descending, nosort gives null, which
		// removes the sort from that column.
		XDSortDirectionENC sortDir = XDSortDirectionENC.ASCENDING;
		if (event.equals("dscsort"))
			sortDir = XDSortDirectionENC.DESCENDING;
		if (event.equals("nosort"))
			sortDir = null;

		// Posted search values and selections are merged in the same pass. With a direction, every
		// other visible displayed column loses its sort, so the result is sorted on one column;
		// with null only the chosen column is cleared.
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

		// Runs a search from the posted criteria, starting from a clean selection and no pattern.
		ResultsModel model = getSavedModel(curStateId, request);
		// clear any selected pattern in case one was selected
		model.setSelectedPattern(null);
		// clear selected items
		model.getSelectedObjIdsAndItems().clear();
		// Selections are cleared because they refer to the previous result rows.
		model.getSelectedRowIdsAndItems().clear();
		model.getXDItemSet();
		// If clearOnlyUserEnteredSearchCriteria is true, then restore only
		// those header criteria that were initially set.
		if (configData.isClearOnlyUserEnteredSearchCriteria())
			mergeInitialSearchCriteria(model);

		// Initial criteria are restored first and then overwritten by posted values; a displayed
		// column with an empty field is cleared, so restored criteria survive only where no
		// visible search field covers the property.
		mergeFormInput(curStateId, model, request);

		ResultsModel returnModel = null;
		// The query runs only after all merging is done.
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

		// Reads back the picker model stored by doLoadValidValues; a missing model or property
		// means the picker was not set up first.
		ValidValuesModel vvmodel = (ValidValuesModel) (request.getSessionAttribute("VALID_VALUES_MODEL"));
		if (vvmodel == null)
			throw new ExcaliburException("ValidValuesModel - Model not initialized.");
		XDFormProperty prop = (XDFormProperty) vvmodel.getXDProperty();
		if (prop == null)
			throw new ExcaliburException("ValidValuesModel::getXDProperty - Model not initialized.");
		// A range property is written as min and max joined by a colon, e.g. 10 and 20 give 10:20;
		// other properties take the posted SELECTED_VALUE.
		if (((XDProperty) prop).getValidValueType() == XDVVTypeENC.RANGE) {
			XDRangeVV range = vvmodel.getXDRangeVV();
			String min = range.getMinimumStringValue();
			String max = range.getMaximumStringValue();
			vvmodel.setSelectedValue(min + ":" + max);
		} else {
			String selectedValue = ExcaliburUtil.getParameter(request, _handler, "SELECTED_VALUE");
			vvmodel.setSelectedValue(selectedValue);
		}
		// The property object came from the results form in doLoadValidValues, so writing to it
		// changes that form's criterion directly; no query is run here.
		prop.setStringValue(vvmodel.getSelectedValue());
		// The state switches to the one that opened the picker, so the model returned is the one
		// whose form was changed.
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

		// Moves to the next page; without auto count the item set fetches the page and may
		// discover that the end has been reached.
		ResultsModel model = getSavedModel(curStateId, request);
		// Selections on the page being left are saved before the page changes.
		storeSelectedObjIdsAndItems(model, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		// Criteria are reverted only without a remote search configuration.
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		int startIndex = model.getRelativeStartingIndex();

		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("Prev startIndex=").append(startIndex).toString(), 5);
		if (!configData.enableAutoCount()) {
			// getNextPage returns the number of items fetched; 0 means there is no next page.
			int numItemReturned = xdItemSet.getNextPage();
			startIndex = xdItemSet.getRelativeStartingItemIndex();
			// At the end, the total is the current start plus the rows held. Example: start 40, 5
			// rows, batch 20 gives 45 items, 45 / 20 = 2 remainder 5, so 3 pages; the page number
			// is not advanced.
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
				// A page was fetched, so the page number advances.
				model.setCurrentPageNumber(model.getCurrentPageNumber() + 1);
			}
			model.setRelativeStartingIndex(startIndex);
		} else {
			// With auto count only the indexes move, e.g. start 20 with batch 20 becomes 40; no
			// fetch happens here.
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

		// Rebuilds the results on the starting form saved by setupTheModel, carrying the current
		// search criteria and settings over, and replaces the saved model.
		ResultsModel model = getSavedModel(curStateId, request);
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		// retrieve pointers to the starting XDClass, XDForm and XDItemSet from
		// the top-level model associated with the results form
		XDClass startXdClass = model.getStartingXDClass();
		// The starting class and form are those recorded when the model was first set up, not
		// those of any class jumped to since.
		XDForm StartXdForm = model.getStartingXDForm();
		// use the originating form
		XDItemSet newItemSet = StartXdForm.getXDItemSet();
		// merge the previous search criteria into the new item set
		newItemSet = mergePreviousSearchCriteria(model, model.getXDItemSet(), newItemSet);

		// The new model is created under the same state id and keeps the original starting class
		// and form, so later jumps still know where to return.
		ResultsModel currModel = createResultsModel(conn, newItemSet, curStateId, ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
		currModel.setBatchSize(model.getBatchSize());
		currModel.setSelectedPattern(model.getSelectedPattern());
		currModel.setReturnHandler(model.getReturnHandler());
		// keep the originating class and form at the top model
		currModel.setStartingXDClass(startXdClass);
		currModel.setStartingXDForm(StartXdForm);
		currModel.setInitialSearchValues(model.getInitialSearchValues());
		currModel.setUniqueXDFormDescriptors(model.getUniqueXDFormDescriptors());
		// The new model replaces the old one in state before doLoadItemSet, which fetches it by
		// state id.
		ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, currModel);
		doLoadItemSet(curStateId, request);

		// A compound starting form gets its related tabs back.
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
		// Rebuilds the results on the subclass named by CLS_NAME, using the subclass form with the
		// same label and owning class as the current form.
		String clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
		// The class is resolved by DB name through the session's connection.
		XDClass xdClass = ((XDBaseConnection) conn).getXDClassByDBName(clsDBName);

		XDForm xdForm = model.getXDItemSet().getXDForm();
		String formName = xdForm.getName();
		String owningClass = xdForm.getOwningXDClass().getDBName();

		// Get the current auto generation setting from the config
		boolean autoGenerateRelatedPointer = configData.autoGenerateRelatedPointer();

		// Get XDFormOptions and set the auto generation flag
		XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
		formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

		// Get XDForm.
		XDFormDescriptor formDescriptor = null;
		// When the subclass has no result form with that label and owning class, xdForm stays the
		// current form.
		formDescriptor = getFormDescriptor(xdClass, formName, owningClass);
		// create XDForm with form options
		if (formDescriptor != null)
			xdForm = xdClass.getXDForm(formDescriptor, model.isIncludeSubclassDEFAULTProperties(), formOptions);

		XDItemSet xdItemSet = null;
		// With a pattern selected the pattern is applied to the new form's helper and defines the
		// criteria; otherwise the previous criteria are merged in by label or by id.
		if (model.getSelectedPattern() != null) {
			xdForm.getHelperXDForm().applyPattern(model.getSelectedPattern());
			xdItemSet = xdForm.getXDItemSet();
		} else {
			xdItemSet = xdForm.getXDItemSet();
			xdItemSet = mergePreviousSearchCriteria(model, model.getXDItemSet(), xdItemSet);
		}

		// Batch size, pattern, return handler, starting class and form, initial values,
		// descriptors, frozen and hyperlink columns all carry over to the new model.
		ResultsModel currModel = createResultsModel(conn, xdItemSet, curStateId, ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
		currModel.setBatchSize(model.getBatchSize());
		currModel.setSelectedPattern(model.getSelectedPattern());
		currModel.setReturnHandler(model.getReturnHandler());
		currModel.setStartingXDClass(model.getStartingXDClass());
		currModel.setStartingXDForm(model.getStartingXDForm());
		currModel.setInitialSearchValues(model.getInitialSearchValues());
		currModel.setUniqueXDFormDescriptors(model.getUniqueXDFormDescriptors());
		// The flag records that the results now show a class different from the starting one.
		currModel.setIsClassChanged(true);
		currModel.setFixedColumns(model.getFixedColumns());
		currModel.setFreezeViewColumn(model.getIsFreezeViewColumn());
		currModel.setHyperLinkColumns(model.getHyperLinkColumns());
		// Stored before doLoadItemSet, which fetches the model by state id.
		ExcaliburUtil.setModel(curStateId, getHandler().getComponentName(), request, currModel);
		doLoadItemSet(curStateId, request);

		// Related tabs are added for a compound subclass form.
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
		// Jumps to the page number in DESTINATION_PAGE_NUMBER, clamped to the known page range.
		storeSelectedObjIdsAndItems(model, request);

		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		// Criteria are reverted only without a remote search configuration, as in doNext.
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		int startIndex = model.getRelativeStartingIndex();

		if (Output.Debug) Output.writeWithSessionId(request, "Prev startIndex=" + startIndex, 5);

		int batchsize = model.getBatchSize();
		int totpages = model.getPageCount();
		// page count not known yet
		if (totpages == -1) {
			// A page count of -1 means it is not known yet, so doCount computes it from the total
			// item count before clamping.
			doCount(curStateId, request);
		}
		totpages = model.getPageCount();
		int index = 0;
		int destPageNumber = 0;
		// A missing, empty or non-numeric parameter means page 1.
		String destPage = ExcaliburUtil.getParameter(request, _handler, "DESTINATION_PAGE_NUMBER");
		// A missing parameter leaves 0, which the clamp turns into page 1; a non-numeric one
		// becomes page 1 directly.
		if (destPage != null) {
			try {
				destPageNumber = Integer.parseInt(destPage);
			} catch (NumberFormatException e) {
				destPageNumber = 1;
			}
		}
		// Pages below 1 become 1 and pages past the end become the last page, at least 1. Example:
		// 5 pages and a request for 9 gives 5; 0 pages gives 1.
		if (destPageNumber < 1)
			destPageNumber = 1;
		else if (destPageNumber > totpages)
			destPageNumber = Math.max(totpages, 1);
		// The zero-based start item of the page, e.g. page 3 with batch 20 gives index 40.
		index = (destPageNumber - 1) * batchsize;
		// Without auto count the item set fetches the page and reports where it actually starts;
		// with auto count the computed index is used as is.
		if (!configData.enableAutoCount()) {
			xdItemSet.getPageStartingAtItem(index);
			startIndex = xdItemSet.getRelativeStartingItemIndex();
		} else
			startIndex = index;
		if (Output.Debug) Output.writeWithSessionId(request, new StringBuffer().append("Setting startIndex=").append(startIndex).toString(), 5);
		// The model records both the start index and the page number reached.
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

		// A non-numeric BATCH_SIZE throws NumberFormatException; values below 1 are rejected
		// because the page count divides by the batch size.
		int batchSize = Integer.parseInt(ExcaliburUtil.getParameter(request, _handler, "BATCH_SIZE"));
		if (batchSize < 1)
			throw new ExcaliburException("Batch size must be a positive number.");
		ResultsModel model = getSavedModel(curStateId, request);
		// change batch size in all result models
		Vector resultsModels = model.getRootResultsModel().getAllResultsModels();
		// Every model in the tree gets the new size so all tabs page the same way; only the
		// current model's query is re-run.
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
		// The distinct setting lives on the model; the query is re-run at once to apply it.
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
		// Selections on the page being left are saved before the page changes.
		storeSelectedObjIdsAndItems(model, request);
		int startIndex = model.getRelativeStartingIndex();
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdForm = xdItemSet.getXDForm();
		RXConfigEntry rxConfig = null;
		// without a remote search configuration, revert the query criteria
		// on the form before paging
		rxConfig = model.getRXConfigEntry();
		// Criteria are reverted only without a remote search configuration.
		if (rxConfig == null)
			xdForm.revertAllQueryCriteria();
		// Without auto count the item set moves back and reports its new start; with auto count
		// the start drops by one batch, e.g. 40 with batch 20 becomes 20.
		if (!configData.enableAutoCount()) {
			xdItemSet.getPreviousPage();
			startIndex = xdItemSet.getRelativeStartingItemIndex();
		} else {
			startIndex = startIndex - model.getBatchSize();
		}
		model.setRelativeStartingIndex(startIndex);
		// The page number goes down by one in both modes.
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
		// Selections are refreshed first so the item chosen below reflects the current checkboxes.
		storeSelectedObjIdsAndItems(model, request);
		Hashtable items = model.getSelectedObjIdsAndItems();
		Enumeration enumeration = items.elements();
		XDItem item = null;
		// use the last selected item
		while (enumeration.hasMoreElements()) {
			item = (XDItem) enumeration.nextElement();
		}
		// The last enumerated selected item supplies the values; initializeSearchValues copies
		// only properties flagged for use in initialize.
		initializeSearchValues(xdItemSet.getXDForm(), item);
		// The query runs with the copied values as criteria.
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
		// Clears the search values of the current form or of the related form it shows, clears
		// selections and the pattern, and optionally re-runs the query.
		model.getSelectedObjIdsAndItems().clear();
		model.getSelectedRowIdsAndItems().clear();
		model.setSelectedPattern(null);
		XDItemSet xdItemSet = model.getXDItemSet();
		XDForm xdform = xdItemSet.getXDForm();
		// For the root, all values on the form are cleared and, if configured, the initially set
		// criteria are restored.
		if (model.isRootResultsModel()) {
			xdform.clearAllValues(true);
			// If configData.isClearOnlyUserEnteredSearchCriteria() is true,
			// then restore only those header criteria that were initially
			// set.
			if (configData.isClearOnlyUserEnteredSearchCriteria())
				mergeInitialSearchCriteria(model);
		} else {
			// this is a related form
			String formName = xdform.getName();
			// A related tab's criteria live on the matching related form of the root's helper
			// form, found by form name and relation path.
			XDRelationPath relPath = xdform.getXDRelationPath();
			// Get the XDForm associated with the given relationship path from
			// the root XDForm.
			ResultsModel rootModel = model.getRootResultsModel();
			XDForm relform = rootModel.getXDItemSet().getXDForm().getHelperXDForm().getRelatedXDForm(formName, relPath);
			if (relform != null) {
				relform.clearAllValues(true);
				// When that form is found the root model takes over, so the query and the returned
				// model are the root's.
				model = rootModel;
			}
		}
		// the config data determines whether to automatically execute the
		// search criteria after the user clicks the clear button.
		if (configData.isExecuteSearchAfterClear())
			executeQuery(model);
		// clear EZ search value if present
		EZSearchModel currentEZSearchModel = (EZSearchModel) request.getSessionAttribute("EZ_SEARCH_MODEL");
		// Any quick-search text in the session is cleared as well.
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
		// Clears every related form of the root's helper form, then the helper form itself, clears
		// the pattern on every model and re-runs the root query, whatever the execute-after-clear
		// setting says.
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
		// Patterns are cleared on every model in the tree, not only the root.
		int numResultsModels = allmodels.size();
		for (int j = 0; j < numResultsModels; j++) {
			ResultsModel currentResultsModel = (ResultsModel) allmodels.elementAt(j);
			currentResultsModel.setSelectedPattern(null);
		}
		// clear EZ search value if present
		EZSearchModel currentEZSearchModel = (EZSearchModel) request.getSessionAttribute("EZ_SEARCH_MODEL");
		// The quick-search text is cleared as in doClearValues.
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
		// The root model is returned, so the root view is rendered after the clear.
		return rootModel;

	}


	/*
		<code>ResultsEventHandler</code> is the event handler bean for the <code>ResultsComponent</code>.
	*/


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

		// Clears the search value of the single property named by SELECTED_PROP and re-runs the
		// query.
		String internalAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");

		if (internalAlias != null) {
			XDForm xdform = xdItemSet.getXDForm();
			XDFormProperty selectedProp = xdform.getXDFormPropertyByUniqueIdentificationString(internalAlias);

			// An alias that matches no property leaves the form and results unchanged and skips
			// the query.
			if (selectedProp != null) {
				selectedProp.clearValue();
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

		long starttime = System.currentTimeMillis();

		// Computes the total item count and page count and stores both on the model.
		ResultsModel model = getSavedModel(prevStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();

		// The total comes from the item set, which may run a count query.
		int totalcount = xdItemSet.getTotalItemCount();

		model.setCount(totalcount);

		int batchsize = model.getBatchSize();
		// Pages are rounded up: 45 items with batch 20 give 2 remainder 5, so 3 pages; 0 items
		// give 0 pages. The batch size must be at least 1, which doChangeBatchSize enforces.
		int numpages = totalcount / batchsize;
		int remainder = totalcount % batchsize;
		if (remainder > 0)
			++numpages;
		// A page count of -1 is what doJumpToPage takes as not yet known; this stores the computed
		// value.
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
		// Opens or reuses the related tab for the class picked in the navigator tree and runs its
		// query with the selections of the nearest ancestor that has any.
		ResultsModel model = getSavedModel(prevStateId, request);
		// New tabs are created as siblings of the root state, so every tab's state hangs off the
		// same root.
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		XDConnection conn = model.getXDConnection();

		//Retrieve the relation path from the current to the ancestor (root of the current or one of the ancestor ResultsModels) from the navigator state of the ResultsModel
		NavigatorTreeModel navModel = (NavigatorTreeModel)ExcaliburUtil.getModel("ResultsNavigatorTreeComponent", request);
		// The navigator tree model is stored under a fixed component name; its current pad gives
		// the path from the ancestor form to the chosen class.
		XDRelationPath relPathToAncestorFromCurrent = navModel.getCurrentNavigatorTreePad().getXDRelationPath();
		XDRelationPath relPathToRootFromCurrent = null;
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		// A null path on the ancestor form means the ancestor is the root form itself.
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();

		// The full path from the root is the ancestor's path extended by the navigator's path,
		// e.g. root to A extended with A to B gives root to A to B; from the root the navigator
		// path is used alone.
		if (relPathToRootFromAncestor == null)
			relPathToRootFromCurrent = relPathToAncestorFromCurrent;
		else
			relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);

		NavigatorTreePad navPad = navModel.getCurrentNavigatorTreePad();
		// The pad also gives the class to show in the new tab.
		XDClass currentXDClass = navPad.getXDClass();
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;
		String curStateId = null;

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		// Models are found by the string form of their relation path, so a path already open is
		// reused rather than duplicated.
		ResultsModel currentResultsModel = rootResultsModel.getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			// A new tab gets a fresh state id, a sibling of the root state.
			curStateId = newSiblingState.getId();

			rootXDForm = rootResultsModel.getXDItemSet().getXDForm();

			boolean autoGenerateRelatedPointer = (configData).autoGenerateRelatedPointer();
			// The connection's form options receive the configured auto-generate-related-pointer
			// setting before the form is built.
			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

			// The preferred search-result form of the class is used, with the root's
			// include-subclass setting.
			XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);

			// A compound preferred form is swapped for the class's default form, because a results
			// tab shows a single form.
			if (tmp.isCompound()) // compound view formats are not used on results models
				tmp = currentXDClass.getDefaultXDForm(formOptions);

			// The related form is looked up and, when absent, inserted at position 0 into the
			// root's helper form and then into the root form itself.
			currentXDForm = rootXDForm.getHelperXDForm().getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.getHelperXDForm().insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);

			// The second lookup overwrites the first, so the related form of the root form, not of
			// the helper, backs the new child model.
			currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(), relPathToRootFromCurrent);

			if (currentXDForm == null)
				currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp, relPathToRootFromCurrent);
			if (Output.Debug)
				Output.writeWithSessionId(request, "After insertRelatedXDFormAt", 1);

			//make a child ResultsModel
			currentResultsModel = createChildResultsModel(rootResultsModel, ancestorResultsModel, currentXDForm.getXDItemSet(), curStateId);
			//if visual selector is on, then populate Vector of Unique XDFormDescriptors
			if ( !(configData).isShowConfigsAsPage() ) {
				// With inline configurations the new tab gets its own view descriptors.
				Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDClass);
				if (currentViewTypes != null)
					currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
			}

			//get the page size from the root results model
			currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());

		} else  {

			// Use the current results model
			curStateId = currentResultsModel.getState();
			// For an existing tab, its form and the root form are taken from the model tree.
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		setCascadeResultMode(request, currentResultsModel);

		// The query runs after the cascade mode has been set from the ancestor's selections.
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
		// Same flow as doApplyNavigator, but the path comes from matching the pointer name,
		// direction and classes in the request against the ancestor's outgoing relation paths.
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		String curStateId = null;

		//Get the info about the relations to follow.
		String ptrDBName = ExcaliburUtil.getParameter(request, _handler, "PTR_NAME");
		// DIRECTION is compared with the string form of each relation node's direction;
		// SUB_CLS_NAME is the class the new tab shows.
		String direction = ExcaliburUtil.getParameter(request, _handler, "DIRECTION");
		String subClassDBName = ExcaliburUtil.getParameter(request, _handler, "SUB_CLS_NAME");
		ExcaliburUtil.getParameter(request, _handler, "FROM_CLS_NAME");
		String toClassDBName = ExcaliburUtil.getParameter(request, _handler, "TO_CLS_NAME");

		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		XDConnection conn = model.getXDConnection();
		// Both class names are resolved by DB name through the model's connection.
		XDClass subXDClass = ((XDBaseConnection)conn).getXDClassByDBName(subClassDBName);
		XDClass toXDClass = ((XDBaseConnection)conn).getXDClassByDBName(toClassDBName);
		XDClass currentXDClass = subXDClass;

		//Retrieve the relation path from the ancestor to the root.
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		// Without a path of its own, the ancestor form starts from its base class's initial
		// relation path.
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();
		if (relPathToRootFromAncestor == null)
			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		// getRelationNode returns the first outgoing path whose last hop matches, narrowed to the
		// subclass when it differs from the target class.
		XDRelationPath relPathToRootFromCurrent = getRelationNode(relPathToRootFromAncestor, toXDClass, subXDClass, ptrDBName,  direction);

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		// An existing tab for that path is reused.
		ResultsModel currentResultsModel = rootResultsModel.getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			curStateId = newSiblingState.getId();

			rootXDForm = rootResultsModel.getXDItemSet().getXDForm();

			boolean autoGenerateRelatedPointer = (configData).autoGenerateRelatedPointer();
			XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);

			// The form is chosen for the subclass, not the target class.
			XDForm tmp = currentXDClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);

			if (tmp.isCompound()) // compound view formats are not used on results models
				tmp = currentXDClass.getDefaultXDForm(formOptions);

			// Related form lookup and insertion follow the same two steps as in doApplyNavigator;
			// the root form's copy is kept.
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
				// View descriptors are taken from the subclass.
				Vector currentViewTypes = getUniqueXDFormDescriptors(currentXDClass);
				if (currentViewTypes != null)
					currentResultsModel.setUniqueXDFormDescriptors(currentViewTypes);
			}

			//get the page size from the root results model
			currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());

		} else  {

			// Use the current results model
			curStateId = currentResultsModel.getState();
			// For an existing tab its form and the root form come from the model tree.
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}

		//Obtain information about the rule Result Mode.
		//This is the way that selected Ids can be used as
		//part of the query.
		setCascadeResultMode(request, currentResultsModel);

		// The query runs with the cascade mode set from the nearest ancestor with selections.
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
		// Opens or reuses the tab for the class a pointer column points at, following the pointer
		// out of the ancestor's base class.
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		ResultsModel model = getSavedModel(prevStateId, request);
		// Selections are merged first, so the cascade uses the rows checked on this page.
		mergeSelectedObjIds(prevStateId, model.getXDItemSet(), request);
		String startStateId = model.getRootResultsModel().getState();
		XDItemSet ancestorXDItemSet = model.getXDItemSet();
		XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
		boolean includeSubclassDEFAULTProperties = model.getRootResultsModel().isIncludeSubclassDEFAULTProperties();
		String curStateId = null;

		String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
		// SELECTED_PROP is the alias of the pointer column clicked.
		XDFormProperty pointerprop = ancestorXDForm.getXDFormPropertyByUniqueIdentificationString(ptrAlias);
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		XDConnection conn = model.getXDConnection();
		// The new tab shows the pointed-at class.
		XDClass currentXDClass = ((XDProperty)pointerprop).getPointedAtXDClass();
		XDRelationPath relPathToRootFromAncestor = ancestorXDForm.getXDRelationPath();

		if (relPathToRootFromAncestor == null)
			relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		// The hop is built from the ancestor's base class initial path, taken out through the
		// pointer, and then appended to the ancestor's path from the root.
		XDRelationPath relPathToAncestorFromCurrent = ancestorXDForm.getBaseXDClass().getInitialXDRelationPath();
		relPathToAncestorFromCurrent = relPathToAncestorFromCurrent.getXDRelationPathOut(pointerprop);
		XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor.extend(relPathToAncestorFromCurrent);

		if (Output.Debug)
			Output.writeWithSessionId(request, "relPathToRootFromCurrent=" + relPathToRootFromCurrent.toString(), 1);

		ResultsModel ancestorResultsModel = getSavedModel(prevStateId, request);

		ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
		// An existing tab for the same path is reused.
		ResultsModel currentResultsModel = rootResultsModel.getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString());

		if (currentResultsModel == null) {

			// Must create a new ResultsModel for relPathToCurrentFromRoot and add it to the root model
			HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
			curStateId = newSiblingState.getId();

			rootXDForm = rootResultsModel.getXDItemSet().getXDForm();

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

		// The query runs after the cascade mode is set.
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

		// Removes this tab's model from the root and returns the root for rendering.
		ResultsModel model = getSavedModel(curStateId, request);
		ResultsModel rootResultsModel = model.getRootResultsModel();

		// removeRelated is called on the root, which owns the list of tabs.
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

		// Every non-root model in the root's list is passed to removeRelated; the root is returned
		// so the root view is shown.
		Vector allmodels = rootResultsModel.getAllResultsModels();

		for (int i = 0; i < allmodels.size(); i++) {
			ResultsModel element = (ResultsModel)allmodels.elementAt(i);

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
		// Runs the query of the tab named by NEXT_STATE, after merging the current selections.
		mergeSelectedObjIds(prevStateId, prevResultsModel.getXDItemSet(), request);
		// NEXT_STATE is the state id of the tab to search, looked up through the tree of the
		// current model.
		String nextStateId = ExcaliburUtil.getParameter(request, _handler, "NEXT_STATE");
		XDForm currentXDForm = null;
		XDForm rootXDForm = null;

		prevResultsModel.getXDConnection();

		ResultsModel currentResultsModel = prevResultsModel.getResultsModelGivenState(nextStateId);

		// A state with no model in the tree fails with an XDException rather than creating a new
		// tab.
		if (currentResultsModel == null) {
			throw new XDException("ResultsModel not available for state::" + nextStateId);
		} else {
			currentXDForm = currentResultsModel.getXDItemSet().getXDForm();
			rootXDForm = currentResultsModel.getRootResultsModel().getXDItemSet().getXDForm();
		}
		// The root has no ancestor to cascade from, so only child tabs get a cascade mode.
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
		// Restricts a tab's query to what is related to the objects selected in the nearest
		// ancestor that has selections.
		XDForm currentXDForm = currentResultsModel.getXDItemSet().getXDForm();

		//This is a rule for handling context sensitive
		//selection preference.
		ResultsModel nearestAncestorWithSelection = currentResultsModel.getNearestAncestorWithSelectedItems();

		// The selected ids of that ancestor are resolved to objects through the connection and,
		// with the ancestor's form, passed to the current form's setCascadeResultMode; with no
		// selections the array stays null.
		Hashtable items = nearestAncestorWithSelection.getSelectedObjIdsAndItems();
		XDObject[] selectedObjIds = null;
		if (items.size() != 0) {
			selectedObjIds = new XDObject[items.size()];

			Enumeration enumeration = items.keys();
			int count = 0;
			XDObject xdObj = null;
			String objid = null;

			while (enumeration.hasMoreElements()) {
				objid = (String)enumeration.nextElement();
				// Objects fill the array in enumeration order; two selections give an array of
				// length 2.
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


	/**
	 * Compared case-insensitively with request flags, so true, TRUE or True all count as true and
	 * any other text as false.
	 */
	public static String TRUE = "true";

    /**
     * Finds, among the outgoing relation paths of the ancestor path, the one whose last hop lands
     * on the target class through the named pointer in the named direction.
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
    	// Each candidate path is one hop longer than the ancestor path; its last node describes
    	// that hop.
    	XDRelationPath[] relPaths = relPathToRootFromAncestor.getXDRelationPaths();
    	for(int i = 0; i < relPaths.length; i++)
    	{
    		XDRelationPath relPath = relPaths[i];
    		XDRelationNode[] relNodes  = relPath.getAllNodes();
    		// The last node index is length minus one.
    		int lastNode = relNodes.length - 1;
    		XDRelationNode relNode = relNodes[lastNode];
    		String curDir = relNode.getRelationDirection().toString();
    		XDClass curXDClass = relNode.getXDClass();
    		XDProperty curXDProp = relNode.getXDProperty();
    		if (Output.Debug)
			{
				Output.write(curXDClass.getDBName() + " ; " + curXDProp.getDBName() + "; " + curDir, 1);
			}			
    		// Class DB name, pointer DB name and direction string must all match; the first match
    		// is returned.
    		if (curXDClass.getDBName().equals(toClassDBName) && curXDProp.getDBName().equals(ptrDBName) && curDir.equals(direction))
    		{
    			// When the requested subclass differs from the target class, the path is narrowed
    			// to the subclass.
    			if (!subClassDBName.equals(toClassDBName))
    			{
    				relPath =  relPath.getXDRelationPathAtSubclass(subClass);
    			}
    			return relPath;
    		}
    	}
		// No match returns null.
		return null;
    }    
    
    /**
     * Builds a new results model from the class, form, owning class and pattern given by request
     * parameters, request attributes or configuration defaults, in that order.
     */
    public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
    {
        UITimer timer = new UITimer();
        if (Output.Debug)
        {
            Output.writeWithSessionId(request, "Start ResultsEventHandler->doInitModel()", 5);
        }       
        long starttime = System.currentTimeMillis();
        // The connection saved in the session is used for all lookups.
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        String clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
        String formName = null;
        String patternName = null;
        String owningClass = null;
        // Parameters win; otherwise servlet request attributes are used, and only when CLS_NAME is
        // missing from both do configuration defaults apply.
        if (clsDBName == null){
            clsDBName  = (String) ((ServletRequest)request.getServletRequest()).getAttribute("CLS_NAME");
            if (clsDBName != null){
                formName  = (String) ((ServletRequest) request.getServletRequest()).getAttribute("FORM_NAME");
                owningClass = (String) ((ServletRequest) request.getServletRequest()).getAttribute("FORM_OWNING_CLASS");
                patternName  = (String) ((ServletRequest)request.getServletRequest()).getAttribute("PATTERN_NAME");
            }
            else{
                // In the defaults, the word notspecified marks a setting left empty, so it is not
                // used as a name.
                clsDBName = configData.getDefaultClassDBName();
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
            // PATTERN is accepted as a fallback parameter name for PATTERN_NAME.
            if (patternName == null){
               patternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN");
            }
            owningClass = ExcaliburUtil.getParameter(request, _handler, "FORM_OWNING_CLASS");
        }
        // Empty strings are turned into null so the checks below treat them as absent.
        if (formName != null && formName.equals(""))
            formName = null;
        if (owningClass != null && owningClass.equals(""))
            owningClass = null;
        if (patternName != null && patternName.equals(""))
            patternName = null;
        // The class is resolved by DB name through the session's connection.
        XDClass xdClass = ((XDBaseConnection) conn).getXDClassByDBName(clsDBName);
        boolean includeSubclassDEFAULTProperties = false;
        // includeSubclassDEFAULTProperties follows the same order: parameter, then attribute, then
        // configuration; text is true only when it equals true ignoring case.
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
        // The connection's form options receive the configured auto-generate setting before any
        // form is built.
        XDFormOptions formOptions = ((XDBaseConnection)conn).getXDFormOptions();
        formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);
       
        // A named form is found by label and owning class among the class's result forms; if it
        // cannot be found a localized NO_FORM_AVAILABLE error is thrown.
        if (formName != null)
        {
            XDFormDescriptor formDescriptor = null;
            formDescriptor = getFormDescriptor(xdClass, formName, owningClass);
            if (formDescriptor != null)
            {
                xdForm = xdClass.getXDForm(formDescriptor, includeSubclassDEFAULTProperties, formOptions);
            }
            if (xdForm == null)
            {
                throw new ExcaliburException(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ResultsComponent.NO_FORM_AVAILABLE"));
            }
            helperForm = xdForm.getHelperXDForm();
            // A requested pattern is applied to the helper form, which holds the search criteria.
            if (patternName != null && helperForm != null)
            {
                helperForm.applyPattern(patternName);
            }
        }
        else
        {
            // Without a form name the class's preferred search-result form is used.
            xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT, includeSubclassDEFAULTProperties, formOptions);
            String message = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.ResultsComponent.NO_FORM_AVAILABLE");
            if (xdForm == null)
            {
                throw new ExcaliburException(message);
            }
        }
        // Without a requested pattern, the pattern last applied to the form is recorded as the
        // model's selected pattern.
        if (patternName == null)
        {
            patternName = xdForm.getLastAppliedPattern();
        }
        if (Output.Access)
        {
            Output.write(timer.getElapsedTime("ResultsEventHandler:getXDForm"), 10);
        }
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        // setupTheModel does the rest of the setup shared with the power search path.
        ResultsModel model = setupTheModel(curStateId, request, xdItemSet, patternName);
        return model;  
    }
    
    /**
     * Creates and stores the results model for an item set, settles its display options, loads the
     * first page, records the initial criteria and adds related tabs for a compound form.
     */
    public ResultsModel setupTheModel(String curStateId, PageRequest request, XDItemSet xdItemSet, String patternName)  throws Exception
    {
        
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        XDConnection conn = UIHelper.getSavedXDConnection(request);
        // A new state is created when none was given.
        if (curStateId == null)
        {
            HttpState state = ExcaliburUtil.newState(request);
                curStateId = state.getId();
        }
       
        XDForm xdForm = xdItemSet.getXDForm();      
        // invokerPage comes from the parameter or, failing that, a request attribute.
        String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
        if (invokerPage == null)
        {
            invokerPage = (String) request.getAttribute("invokerPage");
        }
        ResultsModel model = createResultsModel(conn, xdItemSet, curStateId, 
            ExcaliburUtil.getParameter(request, _handler, "page"), invokerPage, configData, true);
       
        boolean isDisplaySubordinates = false;
        // displaySubordinates follows the usual order: parameter, then servlet attribute, then
        // configuration.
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
        // The include-subclass flag is worked out here again because the power search path reaches
        // this method without doInitModel.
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
            
        // Inline configuration needs the view descriptors of the query class.
        if (!configData.isShowConfigsAsPage())
        {
                Vector currentViewTypes = this.getUniqueXDFormDescriptors(xdForm.getQueryXDClass());
                if (currentViewTypes != null)
                {
                    model.setUniqueXDFormDescriptors(currentViewTypes);
                }
        }
        // The starting class and form are saved so doJumpToOriginalClass can return to them.
        model.setStartingXDClass(xdForm.getQueryXDClass());
        model.setStartingXDForm(xdForm);
        model.setDisplaySubordinates(isDisplaySubordinates);
        model.setIncludeSubclassDEFAULTProperties(includeSubclassDEFAULTProperties);
        model.setSelectedPattern(patternName);
        // The batch size comes from configuration.
        model.setBatchSize(configData.batchSize());
        // The model must be stored before the next three calls, which all fetch it by state id.
        ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(), request, model);
        model = setSearchCriteria(curStateId, request);
        // The first page is loaded; for the load event auto search decides whether a query runs.
        this.doLoadItemSet(curStateId, request);
        // Initial criteria are recorded after loading, so clearOnlyUserEntered restores exactly
        // what the first search used.
        this.saveInitialSearchCriteria(model);
        // A compound form gets its related tabs last, once the root model exists.
        if (xdForm.isCompound())
        {
            addRelatedForms(xdForm, curStateId, model, model, request);
        }
        return model;
    }
    
    /**
     * Factory for root models; being protected, a subclass can return its own ResultsModel
     * subtype.
     */
    protected ResultsModel createResultsModel(XDConnection conn, XDItemSet xdItemSet, String curStateId,
            String page, String invokerPage, ResultsConfigData configData, boolean registerToDashboard) throws XDException
    {
        return new ResultsModel(conn, xdItemSet, curStateId, page, invokerPage,
                configData, registerToDashboard);
    }
    /**
     * Factory for child models tied to a root and an ancestor.
     */
    protected ResultsModel createChildResultsModel(ResultsModel rootResultsModel, ResultsModel ancestorResultsModel, XDItemSet itemSet, String state) throws XDException
    {
        return new ResultsModel(rootResultsModel, ancestorResultsModel, itemSet, state);
    }
       
    /**
     * Applies a form or pattern chosen in the configuration selector to a related tab by replacing
     * its model and related form.
     */
    public ResultsModel doApplyConfigInRelatedTab(String curStateId, PageRequest request) throws Exception
    {
        // The ConfigModel was stored by doLoadConfiguration under the ConfigComponent name.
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
        // The chosen form is given the tab's current query class, so the class shown does not
        // change.
        xdForm.setQueryXDClass(xdClass);
        ResultsModel currentResultsModel = null;
        
        // The new child is attached to the same ancestor as the old one.
        ResultsModel ancestorResultsModel = prevmodel.getAncestorResultsModel();
        ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();
        XDForm previousXDForm = previousItemSet.getXDForm();
        XDRelationPath relPathToRootFromCurrent = previousXDForm.getXDRelationPath();
        XDForm rootForm = rootResultsModel.getXDItemSet().getXDForm();
        
        // The old tab is removed before the new form is inserted at the same relation path.
        rootResultsModel.removeRelated(prevmodel);
        XDForm newXDForm = null;
        newXDForm = rootForm.getHelperXDForm();
        // As in the navigator handlers, the form goes into both the helper form and the root form,
        // and the root form's copy is used.
        newXDForm = newXDForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
        newXDForm = rootForm.insertRelatedXDFormAt(0, xdForm, relPathToRootFromCurrent);
        // The new child reuses the same state id, so the page keeps pointing at this tab.
        currentResultsModel =
            createChildResultsModel(rootResultsModel, ancestorResultsModel, newXDForm.getXDItemSet(), curStateId);
        currentResultsModel.setBatchSize(rootResultsModel.getBatchSize());
        currentResultsModel.setUniqueXDFormDescriptors(viewTypes);
        // The cascade mode is set before the query, as for any child tab.
        setCascadeResultMode(request, currentResultsModel);
        executeQuery(currentResultsModel);
        return currentResultsModel;
    }  
    
    /**
     * Routes the apply event to the root or related-tab version and then rebinds frozen and
     * hyperlink columns to the properties of the new form.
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
    	// The tables still hold the old form's properties; they are rebound by alias, and aliases
    	// missing from the new form are dropped.
    	reInitializeFrozenProperties(model);
    	reInitializeHyperLinkProperties(model);
    	return model;
    }
    /**
     * Applies a form or pattern chosen in the configuration selector to the root by building a new
     * model on the chosen form.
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
        // The pattern is recorded on the old model too, and the value is carried to the new one
        // below.
        ResultsModel prevmodel = getSavedModel(curStateId, request);
        prevmodel.setSelectedPattern(patternName);
        
        String returnURL = prevmodel.getReturnHandler();
        XDItemSet previousItemSet = prevmodel.getXDItemSet();
        
        XDClass xdClass = previousItemSet.getXDForm().getQueryXDClass();
        // The chosen form keeps the current query class.
        xdForm.setQueryXDClass(xdClass);
        
        XDItemSet xdItemSet = xdForm.getXDItemSet();
        int prevBatchSize = prevmodel.getBatchSize();
        
        Vector viewTypes = prevmodel.getUniqueXDFormDescriptors();
        // Criteria are copied from the old form when search values are cached.
        xdItemSet = this.mergePreviousSearchCriteria(prevmodel, previousItemSet, xdItemSet);
       
       
        // The new root model uses the ConfigModel's connection.
        ResultsModel model = createResultsModel(configModel.getXDConnection(), xdItemSet, curStateId,
            ExcaliburUtil.getParameter(request, _handler, "page"), null, configData, true);
        model.setBatchSize(prevBatchSize);
        model.setSelectedPattern(patternName);
        model.setReturnHandler(returnURL);
        model.setUniqueXDFormDescriptors(viewTypes);
        model.setStartingXDClass(prevmodel.getStartingXDClass());
        model.setStartingXDForm(prevmodel.getStartingXDForm());
        model.setInitialSearchValues(prevmodel.getInitialSearchValues());
        // The class-changed flag, frozen and hyperlink columns and other settings carry over.
        model.setIsClassChanged(prevmodel.isClassChanged());
        model.setFixedColumns(prevmodel.getFixedColumns());
        model.setFreezeViewColumn(prevmodel.getIsFreezeViewColumn());
        model.setHyperLinkColumns(prevmodel.getHyperLinkColumns());    
        // Stored before doLoadItemSet, which fetches the model by state.
        ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(), request, model);
        this.doLoadItemSet(curStateId, request);
        // Initial criteria are recorded again for the new form.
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
     * Creates child models for the visible related forms of a form that have no model yet,
     * recursing into each related form's own related forms.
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
        // Related forms come from the form passed in, so recursion walks one level of the relation
        // tree at a time.
        relatedForms = xdForm.getRelatedXDForms();
     
        int numrelatedForms = relatedForms.length;
        XDForm currForm = null;
        String newSiblingStateId = null;
        XDForm currentXDForm = null;
        ResultsModel currentResultsModel = null;
        
        // New children are siblings of the root state.
        String startStateId = rootModel.getState();
        for (int i = 0; i < numrelatedForms; i++)
        {
            currForm = relatedForms[i];
            // Forms hidden from display get no tab.
            if (!currForm.isDisplayHidden())
            {
                XDRelationPath relPathToRootFromCurrent = currForm.getXDRelationPath();
                currentResultsModel = null;
                // A relation path that already has a model is skipped, so repeated calls add
                // nothing twice.
                if (rootModel.getResultsModelGivenRelationPath(relPathToRootFromCurrent.toString()) == null)
                {
                    // The ancestor is worked out from the relation path and may be created first;
                    // the ancestorModel passed in is replaced.
                    ancestorModel = getTheImmediateAncestorModel(request, rootModel, xdForm, relatedForms, currForm);
                    currentResultsModel = null;
                    HttpState newSiblingState = ExcaliburUtil.newSiblingState(startStateId, request);
                    newSiblingStateId = newSiblingState.getId();
               
                    // The child takes the root's batch size and, with inline configuration, its
                    // own view descriptors.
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
                    // Recursion passes the new child as the ancestor for the next level.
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
        // The ancestor of a related form is the form whose path is one node shorter and from which
        // the form descends.
        ResultsConfigData configData = (ResultsConfigData) ((ResultsComponent) _handler).getConfigDataSource();
        XDRelationPath relPathToRootFromCurrent = currForm.getXDRelationPath();
        XDRelationNode[] relnodes = relPathToRootFromCurrent.getAllNodes();
        int numOfRelNodes = relnodes.length;
        XDForm ancestorForm = null;
        String startStateId = rootModel.getState();
        // A path of one node hangs directly off the root form.
        if (numOfRelNodes == 1)
        {
            ancestorForm = rootForm;
        }
        else if (numOfRelNodes > 1)
        {
            // For longer paths the related form that currForm descends from and whose path has
            // exactly one node fewer is chosen, e.g. 2 nodes for a path of 3.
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
            // A null path on the ancestor means it is the root form.
            XDRelationPath relPath = ancestorForm.getXDRelationPath();
            if (relPath == null)
                ancestorModel = rootModel;
            else
                ancestorModel = rootModel.getResultsModelGivenRelationPath(relPath.toString());
            // A visible ancestor without a model is created on the spot, its own ancestor being
            // the root for a one-node path or found by recursion for longer ones.
            if (!ancestorForm.isDisplayHidden() && ancestorModel ==  null)
            {
                ResultsModel ancestorToAncestorModel = null;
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
                // The created ancestor gets a new state id as a sibling of the root.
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
        // With no ancestor found, or a hidden one without a model, the root is used.
        if(ancestorModel == null)
        {
        	ancestorModel = rootModel;
        }
        return ancestorModel;
    }

	/**
	 * Sets the item set's batch size from the model and runs the query, except that load and
	 * refresh skip it when auto search is off.
	 */
	protected ResultsModel doLoadItemSet(String curStateId, PageRequest request) throws Exception {
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start ResultsEventHandler->doLoadItemSet()", 5);
		long starttime = System.currentTimeMillis();
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();
		((XDObject) xdItemSet.getXDForm()).getBottomXDClass();

		// The batch size has to be set on the item set before querying, since the model keeps its
		// own copy.
		int batchSize = model.getBatchSize();
		xdItemSet.setBatchSize(batchSize);

		//If UI is configured to disable autosearch AND, the current event is
		//load or refresh, do not perform a query to populate the result set
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
		boolean enableAutoSearch = true;
		// A non-empty AUTO_SEARCH parameter decides; Boolean.valueOf is true only for true in any
		// case, so any other text disables auto search. Without it, the configuration decides.
		String strEnableAutoSearch = ExcaliburUtil.getParameter(request, _handler, "AUTO_SEARCH");
		if(strEnableAutoSearch!=null && !strEnableAutoSearch.equals(""))
		{
			enableAutoSearch = (Boolean.valueOf(strEnableAutoSearch)).booleanValue();
		}
		else
		{
			enableAutoSearch = !configData.isDisableAutoSearch();
		}
		// The event is read from the component, so the same check applies whichever handler called
		// this method.
		String event = _handler.getEvent(request);
		// Only load and refresh respect the auto-search setting; every other caller always
		// queries.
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

	/**
	 * Applies the pattern named by PATTERN_NAME to the current form's helper form and reloads, or
	 * clears the pattern.
	 */
	public ResultsModel doChangePattern(String curStateId, PageRequest request) throws Exception
	{
		ResultsModel resultsModel = getSavedModel(curStateId, request);
  	String currentSelectedPatternName = ExcaliburUtil.getParameter(request, _handler, "PATTERN_NAME");

		// None is the value meaning restore the original criteria.
		String restoreOriginalCriteria = "None";

		// A missing or None pattern only clears the recorded pattern; no values are reverted and
		// no query is run.
		if (currentSelectedPatternName == null || currentSelectedPatternName.equals(restoreOriginalCriteria))
		{
			/* Remove pattern */
			resultsModel.setSelectedPattern(null);
		}
		else
		{
			/* Apply pattern */
			XDForm helperForm = resultsModel.getCurrentXDForm().getHelperXDForm();
			// Patterns are applied to the helper form, where the search criteria live.
			helperForm.applyPattern(currentSelectedPatternName);
			resultsModel.setSelectedPattern(currentSelectedPatternName);
			// The item set is reloaded so the pattern's criteria take effect.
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
		// SELECTED_ROWS is a comma-separated list of row indexes on the current page.
		Vector selectedRows = extractRows(selectedRowsStr);
		boolean retVal = true;
		// first store any data from the form for the rows that have been marked for edit

		Hashtable editedItems = model.getEditedItems();
		// Rows already marked modify or insert have their typed values merged first, so they are
		// kept when the page is rendered again.
		for(java.util.Enumeration enumeration = editedItems.keys(); enumeration.hasMoreElements();)
		{
			boolean flag = true;
			Integer selectedRow = (Integer)enumeration.nextElement();
			XDEditOperationENC op = (XDEditOperationENC)editedItems.get(selectedRow);

			// retVal is used to report an error via the alert bar on the model
			if(op != XDEditOperationENC.NOOP && op != XDEditOperationENC.DELETE)
			{
				// Failure is latched in retVal while every row still gets merged.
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
			// One localized edit-failure message covers all rows; per-row details are set by
			// setXDItemSetValue.
			String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");

			model.setAlert(errMsg);
			model.setHasError(true);
		}

		// now mark the selected rows for any edit that has been set by the user
		int k=0;
		// Each selected row is then marked with the operation the event names.
		while(k<selectedRows.size())
		{
			Integer selectedIndex = (Integer)selectedRows.elementAt(k);
			if(selectedIndex != null)
			{
				// modify, insert and delete add their operation for the row.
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

	/**
	 * Writes each visible local property's default value into a new row, errors ignored.
	 */
	protected void applyDefaultValues(ResultsModel model, int row) throws XDException
	{
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();

		// Local properties only, not expanded ones, so columns reached through pointers get no
		// defaults here.
		XDFormProperty[] columns = xdform.getLocalXDFormProperties();

		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = columns[i];
			// skip hidden properties
			if(((XDProperty)column).isHidden() || ((XDProperty)column).isHiddenFromDisplay())
				continue;

			XDUOM defaultUom = null;
			String value = null;
			// A property without a default writes null.
			XDValue defaultVal = ((XDProperty)column).getDefaultXDValue();

			if (defaultVal != null) {
				value = defaultVal.getString();
			}
			// Errors are ignored so that a default the property rejects does not flag the new row
			// as failed.
			boolean ignoreError = true;
			setXDItemSetValue(model, row, column, value, null, ignoreError);
		}

	}

	// store any temporary value from the front end
	protected boolean mergeFormInputIntoItemSet(ResultsModel model, PageRequest req, int selectedrow) throws XDException, Exception
	{

		// Copies the typed values of one row from the request into the item set and reports
		// whether every value was accepted.
		XDItemSet itemSet = model.getXDItemSet();
		XDForm xdform = itemSet.getXDForm();


		boolean retVal = true;

		// Retrieve the current ResultsModel's configdatasource(can be configdata or COnfig model)
		ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		// Expanded local properties are merged, so pointer key columns are included.
		XDFormProperty[] columns = xdform.getLocalExpandedXDFormProperties(true);


		// Is UseISEditable property set to true in the configdata object?
		boolean useIsEditable = configData.useIsEditable();


		for (int i = 0; i < columns.length; i++) {
			XDFormProperty column = columns[i];
			boolean flag = true;

			// Hidden, hidden-from-display and externally derived properties are never merged; with
			// useIsEditable, non-editable ones are skipped as well.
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
				// Failure is latched while all columns are still tried.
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
		// Merges one column's posted value for one row; a pointer also merges its primary key
		// columns.
		String alias = column.getUniqueIdentificationString();
		((XDProperty)column).getDisplayType();
		// Edit fields are named e_<row>_<alias>, e.g. row 2 of alias X reads e_2_X.
		String editField = "e_" + row + "_" + alias;

		boolean retVal = true;

		String value = ExcaliburUtil.getParameter(req, _handler, editField);
		// An empty field counts as no value.
		if(value != null && value.equals(""))
		{
			value = null;
		}

			// Pointer columns are posted from drop-downs: any value other than -1 or 0 is written;
			// 0 with no posted key values clears the pointer; otherwise the value is set to null
			// and marked unmodified, so it does not count as a change.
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


				// A pointer's key columns are then merged from their own fields, recursively, and
				// their failures are latched too.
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
					// A posted value is written.
					retVal = setXDItemSetValue(model, row, column, value, null);
				}


				// A blank field clears the value only when one is stored; a blank field over a
				// null value is left alone.
				if(value == null && (itemSet.getStringValue(row, column)) != null)
				{
					retVal = setXDItemSetValue(model, row, column, null, null);
				}
			}

			return retVal;
	}



	/**
	 * Reports whether any primary key field of a pointer column has a posted, non-empty value for
	 * the row, looking into pointer keys recursively.
	 */
	protected boolean hasPrimaryKeyValues( XDFormProperty column, PageRequest req, int currentRowIndex ) throws Exception {
		XDProperty pKeys[] = ((XDProperty)column).getPrimaryKeys();

		if ( pKeys != null && pKeys.length > 0 ) {
			for (int j = 0; j < pKeys.length; j ++) {
				XDFormProperty pKey = (XDFormProperty)pKeys[j];
				String alias = pKey.getUniqueIdentificationString();
				// Key fields use the same e_<row>_<alias> naming as mergeColumnValue.
				String editField = "e_" + currentRowIndex + "_" + alias;

				boolean retVal = true;
				String value = ExcaliburUtil.getParameter(req, _handler, editField);
				if(value != null && value.equals(""))
				{
					value = null;
				}

				// The first filled field returns true.
				if ( value != null ) {
					return true;
				}

				// if the primary key is also a pointer
				if ( ((XDProperty)pKey).isPointer() ) {
					// A key that is itself a pointer counts as filled when any of its own key
					// fields is filled.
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

		// No filled field among the keys returns false, as does a pointer without keys.
		return false;
	}


	/**
	 * Two-argument form that reports errors on the model.
	 */
	protected boolean setXDItemSetValue(ResultsModel model, int row, XDFormProperty prop, String value, XDUOM uom) throws XDException
	{
		// errors are reported on the model
		return setXDItemSetValue(model, row, prop, value, uom, false );
	}

	/**
	 * Writes one value into the item set and returns false on failure, recording a row alert, row
	 * error flag and exception on the model unless ignoreError is set.
	 */
	protected boolean setXDItemSetValue(ResultsModel model, int row, XDFormProperty prop, String value, XDUOM uom, boolean ignoreError) throws XDException
	{
		XDItemSet itemSet = model.getXDItemSet();
		XDConnection con = model.getXDConnection();
		prop.getLabel();
		// Messages are localized to the connection's user locale.
		Locale userLocale = ((XDBaseConnection)con).getXDLocaleInfo().getLocale();

		try
		{
			// The value is given as a string; the item set converts it to the property's type.
			itemSet.setStringValue(row, prop, value);
		}
		catch(XDException e)
		{
			// Row alerts and row error flags are keyed by the row index as a string.
			if(!ignoreError)
			{
				model.setRowAlert(row + "", e.getLocalizedMessage(userLocale));
				model.setHasRowError(row + "", true);
				model.setException(e);
			}

			return false;
		}
		catch(Exception e)
		{
			// Other exceptions use their plain message, since they have no localized form.
			if(!ignoreError)
			{
				model.setRowAlert(row + "", e.getMessage());
				model.setHasRowError(row + "", true);
				model.setException(e);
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
		// Inserts new blank rows at the top of the item set, marked for insert and filled with
		// default values, after keeping the typed values of rows already being edited.
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet xdItemSet = model.getXDItemSet();

		boolean retVal = true;

		// Rows already marked modify or insert keep their typed input, as in doMarkForEdit.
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
		// SELECTED_ROWS here is the number of rows to insert, not a row list; a non-numeric value
		// throws NumberFormatException.
		for(int i=0;i<numRowsToInsert;i++)
		{

			// Insert a new row at the beginning of the list
			int row = xdItemSet.insertRowAtBeginning();
			// we need to fix the editedRows from position to the end
			adjustEditedItems(model, row);

			// The edit table is shifted before the new row is recorded, so the new row is not
			// moved. Example: {0 MODIFY, 3 DELETE} with a row inserted at 0 becomes {1 MODIFY, 4
			// DELETE}, then 0 INSERT is added.
			model.addEditedItem(new Integer(row), XDEditOperationENC.INSERT);

			// Apply default values
			applyDefaultValues(model, row);
		}


		return model;
	}


	/**
	 * Shifts the row keys of the edit table after a row is inserted, so each operation still
	 * points at its row.
	 */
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
			// Keys at or after the inserted position move up by one; keys before it stay.
			if (intval >= row) intval++;
			newhashtable.put(new Integer(intval), operation);

		}
		model.clearEditedItems();
		model.setEditedItems(newhashtable);
		return model;
	}


  /**
   * Saves all rows marked for edit in one executeEdit call and, when it fails, keeps only the
   * failed rows marked, with their indexes adjusted for deleted rows.
   */
  public ResultsModel doEditMarkedItems(String curStateId, PageRequest request) throws Exception
  {
	ResultsModel model = getSavedModel(curStateId, request);
    XDItemSet xdItemSet = model.getXDItemSet();

    // Retrieve the current ResultsModel's configdatasource(can be configdata or COnfig model)
    ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

    // Pass returnData and error action codes on the XDForm
    XDForm form = (XDForm)xdItemSet.getXDForm();
    // Data return mode and CONTINUE failure mode are set so every row is tried and each status and
    // exception can be read back.
    form.setDataReturnMode(true);
    form.setEditFailureMode(XDEditFailureModeENC.CONTINUE);

	boolean retVal = true;

	// Typed values are merged first; a merge failure stops before anything is sent to the
	// database.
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

		// Returning here leaves the edit table and item set unchanged, so the user can correct the
		// values.
		return model;
	}

	// Each marked row gets its own edit operation on the item set.
	for(java.util.Enumeration keys = editedItems.keys(); keys.hasMoreElements();)
	{
		Integer row = (Integer)keys.nextElement();
		XDEditOperationENC operation = (XDEditOperationENC)editedItems.get(row);

		int rowindex = row.intValue();
		// Inserted rows have their externally derived values cleared before the edit.
		if(operation == XDEditOperationENC.INSERT)
		{
			clearExternallyDerivedProperties(xdItemSet, rowindex);
		}
		xdItemSet.setEditOperation(rowindex, operation);

	}

  // Is OCA enabled?
	boolean enableOCAValidation = configData.isEnableOCAValidation();

	// OCA validation is switched on only when configured.
	if(enableOCAValidation){
		form.enableOCA(true);
	}

	// executeEdit processes every row with an edit operation.
	boolean result = xdItemSet.executeEdit();
    if (!result) {


	    // failed items keep their edit operation and report their exception;
	    // items that passed are reset to NOOP and removed from the edited items
		int rows = xdItemSet.getNumberOfRows();
		// Counts DELETED rows passed so far, because removeDeletedRows below shifts the rows after
		// them up.
		int deletedBefore = 0;
		Hashtable remainingItems = new Hashtable();
		for(int i = 0; i<rows; i++)
	    {
    	  XDItem xdItem = (XDItem)xdItemSet.getXDItem(i);
	      XDEditStatusENC editStatus = xdItem.getEditStatus();
		  // A failed row keeps its operation, re-keyed at its index minus the deletions before it.
		  // Example: row 1 deleted and row 3 failed with MODIFY gives {2 MODIFY}.
		  if (editStatus == XDEditStatusENC.FAILED) {
		     XDException ex= xdItemSet.getEditXDException(i);
		     model.setException(ex);
		     // The model keeps the exception of the last failed row.
		     if (editedItems.get(new Integer(i)) != null)
		        remainingItems.put(new Integer(i - deletedBefore), editedItems.get(new Integer(i)));
		  } else {
		     // Rows that did not fail are reset to NOOP so a retry does not repeat their edit.
		     if (editStatus == XDEditStatusENC.DELETED)
		        deletedBefore++;
	 		 //clear the edit flag.
		     xdItemSet.setEditOperation(i,XDEditOperationENC.NOOP);
	    	 model.removeEditedItem(new Integer(i));

	      }
	    }
	    // remove the deleted rows
	    xdItemSet.removeDeletedRows();
	    // The table is replaced with the re-keyed failed rows, and no query runs, so the failed
	    // rows stay on screen with their input.
	    model.clearEditedItems();
	    model.setEditedItems(remainingItems);

	    String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_FAILURE");
		model.setAlert(errMsg);
		model.setHasError(true);

		return model;
    }

	// On success deleted rows are removed, all operations reset to NOOP, the query re-run and the
	// edit table cleared.
	xdItemSet.removeDeletedRows();

	// set the edit operation to NOOP on the itemset
	xdItemSet.setEditOperation(XDEditOperationENC.NOOP);

	// execute a new query
	executeQuery(model);

	// clear the edited rows
	model.clearEditedItems();

	// set some confirmation message

	String successMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.GroupEditComponent.EDIT_SUCCESS");
	// The localized success message is set as the alert.
	model.setAlert(successMsg);


	return model;
  }


	/**
	 * Sets visible externally derived properties of one row to null before an insert.
	 */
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

			// Only externally derived properties are cleared; hidden and hidden-from-display ones
			// are skipped.
			if (((XDProperty)column).isDerivedExternally())
			{

					itemSet.setStringValue(row, column, null);

			}



		}
	}



/**
 *
 *Handles Event (Action) fired by Results component when user had selected
 * a new result view (aka xd form) for the selected base class.
 *
 * @param	curStateId - Current State Id for which the action is being performed
 * @param	request - Request object encapsulating http request parameters
 * @return 	ResultsModel object with updated information.
 */
public ResultsModel doChangeForm(String curStateId, PageRequest request) throws Exception
{
	  // Switches the results to the view named by VIEW_NAME, replacing a child tab in the root or
	  // building a new root model.
	  ResultsConfigData configData=(ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

      String currentSelectedViewName = null;

	  //instantiate the model from the request object.
	  ResultsModel resultsModel = getSavedModel(curStateId,request);
      // VIEW_NAME is compared with each descriptor's name, while getFormDescriptor compares
      // labels.
      currentSelectedViewName = ExcaliburUtil.getParameter(request,_handler,"VIEW_NAME");
      Vector currentViewTypes = resultsModel.getUniqueXDFormDescriptors();

	  // Descriptors are computed from the base class when the model has none cached.
	  if ( currentViewTypes == null)
	  {
	  	currentViewTypes = this.getUniqueXDFormDescriptors(resultsModel.getCurrentXDForm().getBaseXDClass());
	  }

      // The auto-generate setting is put on the connection's form options before the form is
      // built.
      boolean autoGenerateRelatedPointer = configData.autoGenerateRelatedPointer();
      XDFormOptions formOptions = ((XDBaseConnection)resultsModel.getXDConnection()).getXDFormOptions();
      formOptions.setAutoGenerateRelatedPointer(autoGenerateRelatedPointer);


	  // The root's include-subclass setting applies to the new form.
	  boolean includeSubclassDEFAULTProperties = resultsModel.getRootResultsModel().isIncludeSubclassDEFAULTProperties();

      XDForm tmpXDForm = null;
	  //Use this one to specify which view to be used of the available views for the root XDClass
	  if (currentViewTypes != null)
	  {
		  for (int x=0;x<currentViewTypes.size();x++)
		  {
	        XDFormDescriptor viewtype = (XDFormDescriptor)(currentViewTypes.elementAt(x));
	        // All descriptors are checked, so if several share the name, the last one wins.
	        if (viewtype.getName().equals(currentSelectedViewName))
	        {
	          //Now access the baseclass and get the desired selected view(xdform)
	          tmpXDForm = resultsModel.getCurrentXDForm().getBaseXDClass().getXDForm(viewtype, includeSubclassDEFAULTProperties, formOptions);
	        }
		  }
	  }


      // A child tab is replaced in the root the same way doApplyConfigInRelatedTab does it.
      if (!resultsModel.isRootResultsModel())
      {
      	//NOTE - If it is a child model
      	ResultsModel ancestorResultsModel = resultsModel.getAncestorResultsModel();
	    ResultsModel rootResultsModel = ancestorResultsModel.getRootResultsModel();

        XDForm previousXDForm = resultsModel.getXDItemSet().getXDForm();

		XDRelationPath relPathToRootFromCurrent = previousXDForm.getXDRelationPath();

		XDForm rootForm = rootResultsModel.getXDItemSet().getXDForm();

		// The old tab is removed before the new form is inserted at the same relation path.
		rootResultsModel.removeRelated(resultsModel); //remove the relation
		//add the selected view as a related form of the root form

		XDForm newXDForm = null;
		// The form is inserted into both the helper form and the root form, and the root form's
		// copy backs the new child under the same state id.
		newXDForm = rootForm.getHelperXDForm().insertRelatedXDFormAt(0,tmpXDForm,relPathToRootFromCurrent);
		newXDForm = rootForm.insertRelatedXDFormAt(0,tmpXDForm,relPathToRootFromCurrent);

		// The new child takes the root's batch size and gets a cascade mode and a query.
		resultsModel = createChildResultsModel (rootResultsModel,ancestorResultsModel,newXDForm.getXDItemSet(),curStateId);
		if (currentViewTypes != null)
		{
		  resultsModel.setUniqueXDFormDescriptors(currentViewTypes);//to change the popup options to point to right view type
	    }
	    resultsModel.setBatchSize(rootResultsModel.getBatchSize());
		this.setCascadeResultMode(request,resultsModel);
		executeQuery(resultsModel);
        return resultsModel;
      }


      // For the root, previous criteria are merged into the new form's item set.
      XDItemSet xdItemSet = tmpXDForm.getXDItemSet();

      //Merge any search criteria that may have been specified in the previous results model
      xdItemSet = mergePreviousSearchCriteria(resultsModel, resultsModel.getXDItemSet(), xdItemSet);


	   XDConnection conn=UIHelper.getSavedXDConnection(request);

       // The new root model is created on the session's connection.
       ResultsModel newResultsModel  =this.createResultsModel(conn,xdItemSet,curStateId,ExcaliburUtil.getParameter(request,_handler,"page"), null, configData, true);

       //reset back the batch size
       newResultsModel.setBatchSize(resultsModel.getBatchSize());
       if (currentViewTypes != null)
       {
  	     newResultsModel.setUniqueXDFormDescriptors(resultsModel.getUniqueXDFormDescriptors());//to change the popup options to point to right view type
	   }
  	   newResultsModel.setStartingXDClass(resultsModel.getStartingXDClass());
  	   newResultsModel.setStartingXDForm(resultsModel.getStartingXDForm());
       newResultsModel.setInitialSearchValues(resultsModel.getInitialSearchValues());
  	   newResultsModel.setIsClassChanged(resultsModel.isClassChanged());
  	   newResultsModel.setFixedColumns(resultsModel.getFixedColumns());
  	   newResultsModel.setFreezeViewColumn(resultsModel.getIsFreezeViewColumn());
  	   newResultsModel.setHyperLinkColumns(resultsModel.getHyperLinkColumns());
  	   // Stored before doLoadItemSet, which fetches it by state.
  	   ExcaliburUtil.setModel(curStateId, this.getHandler().getComponentName(),request, newResultsModel);
  	   doLoadItemSet(curStateId, request);
       // A compound view gets its related tabs.
       if (tmpXDForm.isCompound())
       {
		   addRelatedForms(tmpXDForm,curStateId,newResultsModel,newResultsModel,request);
       }
	   // Frozen and hyperlink tables are rebound to the new form's properties.
	   this.reInitializeFrozenProperties(newResultsModel);
	   this.reInitializeHyperLinkProperties(newResultsModel);
       return newResultsModel;
  }

  /**
   * Rebinds each frozen alias to the matching property of the model's current form and drops
   * aliases that no longer exist.
   */
  private void reInitializeFrozenProperties(ResultsModel model) throws XDException
  {
      Hashtable ht = model.getFixedColumns();
      // An empty or null table needs no work.
      if (ht!=null && ht.size()!=0)
      {
       		   XDForm xdForm =  model.getXDItemSet().getXDForm();
       		   Enumeration enumeration = ht.keys();
       		   String key = null;
       		   XDFormProperty prop;
       		   while (enumeration.hasMoreElements())
       		   {
       		   	key = (String)enumeration.nextElement();
       		   	prop = xdForm.getXDFormPropertyByUniqueIdentificationString(key);
       		   	// A missing property removes the alias; otherwise the entry is replaced with the
       		   	// new form's property object.
       		   	if (prop == null) //property no longer on the form
       		   	{
       		   		ht.remove(key);
       		   	}else
       		   	{
         		   	ht.put(key,prop);
         		}
       		   }

 	  }
  }

  /**
   * Same rebinding as reInitializeFrozenProperties, applied to the hyperlink column table.
   */
  private void reInitializeHyperLinkProperties(ResultsModel model) throws XDException
  {
      Hashtable ht = model.getHyperLinkColumns();
      if (ht!=null && ht.size()!=0)
      {
       		   XDForm xdForm =  model.getXDItemSet().getXDForm();
       		   Enumeration enumeration = ht.keys();
       		   String key = null;
       		   XDFormProperty prop;
       		   while (enumeration.hasMoreElements())
       		   {
       		   	key = (String)enumeration.nextElement();
       		   	prop = xdForm.getXDFormPropertyByUniqueIdentificationString(key);
       		   	if (prop == null) //property no longer on the form
       		   	{
       		   		ht.remove(key);
       		   	}else
       		   	{
         		   	ht.put(key,prop);
         		}
       		   }

 	  }
  }

  /**
   * Returns the first result form descriptor of the class whose label equals the view name and
   * whose owning class matches, or null.
   */
  public XDFormDescriptor getFormDescriptor(XDClass queryClass, String viewName, String owningClassDBName) throws XDException
  {
	   XDFormDescriptor[] forms = queryClass.getXDFormDescriptors(XDFormTypeENC.RESULT);
	   XDFormDescriptor formdesc = null;
	   for (int i=0;i<forms.length;i++)
	   {
	    	// Labels are compared exactly and case-sensitively.
	    	if (forms[i].getLabel().equals(viewName))
	    	{
		   	   // A null owning class accepts a form from any owning class.
		   	   if (owningClassDBName == null || owningClassDBName.equals(forms[i].getOwningXDClassDBName()))
		   	   {
				   formdesc = forms[i];
				   break;
			   }
			}
	   }
	   return formdesc;
  }



  /**
   * Merge the all posted  form input to the XDItemset
   *
   * @param	model - ResultsModel object representing state information about the Results Component
   * @param	req 	current http servlet request
   */
  protected void mergeFormInput(String curStateId,ResultsModel model, PageRequest req) throws Exception
  {
	// Merges posted search values without changing any sort.
	mergeFormInput(curStateId,model,null,null,req);
  }


  /**
   * Merge the all posted  form input to the XDItemset
   *
   * @param	model - ResultsModel object representing state information about the Results Component
   * @param	req 	current http servlet request
   */
  protected void mergeFormInput(String curStateId,ResultsModel model, String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws Exception
  {
      UITimer timer = new UITimer();
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeFormInput()",5);

	  //Read the search array requests and select id and selected objects id schemes.
	  mergeSearchConditionsIntoItemSet(model,sortColumnAlias,sortDir,req);
	  // Search values go in first, then the selection tables are refreshed.
	  mergeSelectedObjIds(curStateId, model.getXDItemSet(),req);

      if (Output.Access) Output.write(timer.getElapsedTime("ResultsEventHandler:mergeFormInput"),10);
  }


 /**
  * Refreshes the current-request selection tables and then the cross-page selection tables of the
  * model for the state.
  */
 protected void mergeSelectedObjIds(String curStateId, XDItemSet itemSet, PageRequest req) throws Exception
 {
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeSelectedObjIds()",5);
      long starttime = System.currentTimeMillis();
      ResultsModel resultsModel = getSavedModel(curStateId,req);
	  // The first call records only this request's checkboxes; the second merges them into the
	  // tables kept across pages.
	  setSelectedObjIds(resultsModel, req);
	  storeSelectedObjIdsAndItems(resultsModel, req);
      long diff = System.currentTimeMillis() - starttime;
      if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->mergeSelectedObjIds(): Total Time: "+diff+" milliseconds" ,5);
 }


 /**
  * Rebuilds the model's selected row list and row-to-object-id table from this request's
  * row_selection values only.
  */
 protected void setSelectedObjIds(ResultsModel resultsModel, PageRequest req) throws XDException
 {
      if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->setSelectedObjIds()",5);

	  ((ServletRequest)req.getServletRequest()).getParameterNames();
	  String param,rowNumAndObjId,objId,rowNum;

	  int objIdStartIdx;
	  Hashtable ht = new Hashtable();
	  Vector vc = new Vector();

	  boolean atleastOneSelection = false;

    // Values have the form o_<row>_<objId>; o_3_ABC gives row 3 and object id ABC.
    String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
    if (rowsSelectedParamValues!=null)
    {
	     for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];
    	       if (Output.Debug) Output.writeWithSessionId(req,param,1);

    	       // Values without the o_ prefix are ignored.
    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			// The split is at the first underscore after the prefix, so object ids may
	  	  			// contain underscores.
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
		  	  		objId = rowNumAndObjId.substring(objIdStartIdx + 1, rowNumAndObjId.length());
	   	  			vc.addElement(rowNum);
	   	  			ht.put(rowNum, objId);
	   	  			atleastOneSelection = true;
	        	}
	    }
    }


	// Both tables are replaced, so they hold only this request's checkboxes.
	resultsModel.setSelectedRowNums(vc);
	resultsModel.setSelectedObjIds(ht);
    if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->setSelectedObjIds()",5);
 }



 /**
  * Keeps a table of selected items across pages: the current page's entries are dropped and
  * re-added from the checked rows of this request.
  */
 protected void storeSelectedObjIdsAndItems(ResultsModel resultsModel, PageRequest req) throws Exception
 {
	  ((ServletRequest)req.getServletRequest()).getParameterNames();

	  Hashtable ht = resultsModel.getSelectedObjIdsAndItems();
	  // IS_MULTIPLE_SELECTION set to false empties the table first, so only this request's
	  // selection remains.
	  String isMultipleSelection = ExcaliburUtil.getParameter(req,_handler,"IS_MULTIPLE_SELECTION");
	  if ((isMultipleSelection != null) && isMultipleSelection.equals("false"))
	  {
		ht.clear();
	  }
	  XDItemSet  currentItemset = resultsModel.getXDItemSet();
	  // Without auto count the rows 0 to the number held are scanned; with auto count the current
	  // page window from the start index.
	  int startIndex = this.getStartIndex(resultsModel);
	  int endIndex = this.getEndIndex(resultsModel);
	  XDItem item = null;
	  String objectid = null;
	  // drop the selections of the current page; they are re-added from the request below
	  for (int j = startIndex; j < endIndex; j++)
	  {
	  	 item = currentItemset.getXDItem (j);
	  	 objectid = ((XDObject)item).getObjectID();
	  	 // Objects on this page are removed first, so an unchecked box drops its object while
	  	 // selections on other pages stay.
	  	 if ((objectid != null) && ht.containsKey(objectid))
	  	 {
	  	 	ht.remove(objectid);
	  	 }
	  }


	  String param,rowNumAndObjId,objId,rowNum;
	  int objIdStartIdx;

      String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
      if (rowsSelectedParamValues!=null)
      {
	 	 for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];
    	       if (Output.Debug) Output.writeWithSessionId(req,param,1);

    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
		  	  		objId = rowNumAndObjId.substring(objIdStartIdx + 1, rowNumAndObjId.length());
	   	  		    // The posted row number indexes the item set directly.
	   	  		    item = currentItemset.getXDItem(Integer.parseInt(rowNum));

			        ht.put(objId,item);
				}
		  }
      }

     // The row-keyed table is updated the same way.
     this.storeSelectedRowIdsAndItems(resultsModel,req);
 }




 /**
  * Keeps a table of selected items keyed by page and row, updated like
  * storeSelectedObjIdsAndItems.
  */
 protected void storeSelectedRowIdsAndItems(ResultsModel resultsModel, PageRequest req) throws Exception
 {
	  ((ServletRequest)req.getServletRequest()).getParameterNames();

	  Hashtable ht = resultsModel.getSelectedRowIdsAndItems();
	  String isMultipleSelection = ExcaliburUtil.getParameter(req,_handler,"IS_MULTIPLE_SELECTION");
	  if ((isMultipleSelection != null) && isMultipleSelection.equals("false"))
	  {
		ht.clear();
	  }
	  XDItemSet  currentItemset = resultsModel.getXDItemSet();
	  int startIndex = this.getStartIndex(resultsModel);
	  int endIndex = this.getEndIndex(resultsModel);
	  XDItem item = null;
	  String itemid = null;
	  // Keys combine the current page number and the row, e.g. page 2 row 5 gives 2_5.
	  int currentPageNum = resultsModel.getCurrentPageNumber();
	  // row ids are keyed as "<page>_<row>"
	  for (int j = startIndex; j < endIndex; j++)
	  {
	  	 // Keys for this page's rows are removed first, so unchecked rows drop out.
	  	 itemid = currentPageNum+"_"+j;
	  	 if ((itemid != null) && ht.containsKey(itemid))
	  	 {
	  	 	ht.remove(itemid);
	  	 }
	  }


	  String param,rowNumAndObjId,rowNum;
	  int objIdStartIdx;
      String[] rowsSelectedParamValues = ExcaliburUtil.getParameterValues(req,_handler,"row_selection");
      if (rowsSelectedParamValues!=null)
      {
	 	 for (int i = 0; i < rowsSelectedParamValues.length; i++)
		 {
               param = rowsSelectedParamValues[i];

    	       if (param.indexOf("o_") == 0)
	  		   {
	  	  			rowNumAndObjId = param.substring(2, param.length());
	  	  			objIdStartIdx = rowNumAndObjId.indexOf("_");
	  	  			rowNum = rowNumAndObjId.substring(0, objIdStartIdx);
	   	  		    item = currentItemset.getXDItem(Integer.parseInt(rowNum));
			        // Checked rows are re-added under the same page and row key.
			        itemid = currentPageNum+"_"+rowNum;
			        ht.put(itemid,item);
				}
		  }
      }

 }





 /**
  * Returns the visible displayed property whose unique id equals the alias, or null.
  */
 protected XDProperty getXDPropertyGivenAlias(ResultsModel model, String selectedAlias) throws XDException
 {

   XDItemSet itemSet = model.getXDItemSet();
   itemSet.getXDForm();

   Vector columns = null;

   XDProperty selectedProp = null;

   columns = model.getDisplayedProperties(itemSet);

   XDFormProperty column;

   for (int i=0;i<columns.size();i++)
   {
	   column = (XDFormProperty)columns.elementAt(i);

	   // Properties hidden from display are skipped even when they are on the displayed list.
	   if(   ((XDProperty)column).isHiddenFromDisplay())
		 continue;
	   String alias = column.getUniqueIdentificationString();
	   if (selectedAlias.equals(alias))
	   {
		  selectedProp = column;
		  break;
	   }
   }
   return selectedProp;
 }



 /**
  * Set the search property values into the related form of the root helper form
  *
  * @param	model - ResultsModel object representing state information about the Results Component
  * @param	req	current http servlet request
  */
 protected void mergeSearchConditionsIntoHelperForm(ResultsModel model,String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws XDException
 {

   // Writes posted search values for a related tab into the matching related form of the root's
   // helper form.
   XDItemSet itemSet = model.getXDItemSet();
   XDForm xdform = itemSet.getXDForm();
   String formName = xdform.getName();
   XDRelationPath relPath = xdform.getXDRelationPath();
   ResultsModel rootModel = model.getRootResultsModel();
   // The related form is found by the tab form's name and relation path; without one nothing is
   // written.
   XDForm relform =    rootModel.getXDItemSet().getXDForm().getHelperXDForm().getRelatedXDForm(formName,relPath);
   if (relform != null)
   {
	   Vector columns = null;

	   columns = model.getDisplayedProperties(itemSet);

	   XDFormProperty prop ;

	   // Only visible displayed properties are read, and only when the related form has a property
	   // with the same unique id.
	   for (int i=0;i<columns.size();i++)
	   {
			prop = (XDFormProperty)columns.elementAt(i);

			if(   ((XDProperty)prop).isHiddenFromDisplay())
			continue;
			String alias = prop.getUniqueIdentificationString();

			XDFormProperty column = relform.getXDFormPropertyByUniqueIdentificationString(alias);

			if (column != null)
			{
				String value ;
				String key_value = "";

				// Boolean columns post b_<alias>, possibly several values; they are joined with a
				// vertical bar and None becomes @, e.g. Yes and None give Yes|@.
				if (((XDProperty)column).getDisplayType().toString().equals("BOOLEAN"))
				{
					if (ExcaliburUtil.getParameterValues(req,_handler,"b_"+alias) != null)
					{
						String retVal[] = ExcaliburUtil.getParameterValues(req,_handler,"b_"+alias);
						// several values are joined with "|", "None" is stored as "@"
						if (retVal.length>1)
						{
							String[] arr = retVal;
							for (int k=0;k<arr.length;k++)
							{
								if (arr[k].equals("None"))
								{
									key_value = key_value+"@";
								}
								else
								{
									key_value = key_value+arr[k];
								}
								if (k!=arr.length-1)
								{
									key_value = key_value+"|";
								}
							}
						}
						else if (retVal[0].equals("None"))
						{
							key_value = "@";
						}
						else
						{
							key_value = retVal[0];
						}
						value = key_value;
					}
					else
					{
						value = null;
					}
				}
				else
				{
					// Other columns post s_<alias>.
					value = ExcaliburUtil.getParameter(req,_handler,"s_"+alias);
				}

				// A non-empty value is written; an empty one clears the property.
				if ((value != null) && (!value.equals("")))
				{
					// The UOM of the property's current value is used, or its display UOM when the
					// value has none.
					XDUOM currentUom = column.getXDValue().getXDUOM();
					if (currentUom == null)
					{
						currentUom = ((XDProperty)column).getDisplayXDUOM();
					}
					if ((((XDProperty)column).getDisplayType()  == XDDataTypeENC.DATE) || (((XDProperty)column).getDisplayType()  == XDDataTypeENC.TIMESTAMP))
					{
						column.setStringValue(value,currentUom);
					}
					else
					{
						XDValue xdVal = new XDValue(value,currentUom);
						column.setXDValue(xdVal);
					}
				}
                else
				{
                   // Clearing keeps the property out of the query.
                   column.clearValue();
				}
			}
		}
   }

 }




 /**
  * Thin wrapper that brackets mergeSearchAndSortConditions with debug tracing.
  */
 protected void mergeSearchConditionsIntoItemSet(ResultsModel model, String sortColumnAlias, XDSortDirectionENC sortDir, PageRequest req) throws XDException
 {
     if (Output.Debug) Output.writeWithSessionId(req,"Start ResultsEventHandler->mergeSearchConditionsIntoItemSet()",5);
     mergeSearchAndSortConditions(model,sortColumnAlias,sortDir,req);
     if (Output.Debug) Output.writeWithSessionId(req,"End ResultsEventHandler->mergeSearchConditionsIntoItemSet()",5);
 }



	/*
	 * A specialized EventHandler class that handles processing for a results form.
	 * This is the generic handler for a results form.
	 * This class extends ExcaliburEventHandler.
	 * @see ExcaliburEventHandler
	 */
	

	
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
		// Writes posted search values and UOMs into the visible displayed properties and applies a
		// single-column sort when one is requested.
		columns = model.getDisplayedProperties(itemSet);
		for (int i = 0; i < columns.size(); ++i) {
		  XDFormProperty column = (XDFormProperty) columns.elementAt(i);
		  // Hidden-from-display properties keep their values and sort.
		  if(!( (XDProperty) column).isHiddenFromDisplay()){
			String alias = column.getUniqueIdentificationString();
			String key_value = "";
			String value = "";
			uom = "";
			//for boolean types
			if(((XDProperty)column).getDisplayType().toString().equals("BOOLEAN")){
				// Booleans use the same joining as the helper-form merge: several values joined
				// with a vertical bar, None as @.
				if(ExcaliburUtil.getParameterValues(req, _handler, "b_"+alias) != null){
					String[] retVal = ExcaliburUtil.getParameterValues(req, _handler, "b_"+alias);
					//handle multiple selection
					if(retVal.length > 1)	{
						// The bar goes between values only, e.g. Yes, No and None give Yes|No|@.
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
						// A single None becomes @, anything else is used as posted.
						if(retVal[0].equals("None"))
							key_value = "@";
						else
							key_value += retVal[0];
					}
					value = key_value;
				}
				else {
					value = null;
				}
				
			}
			//for others
			else{			
			   // Other columns post the value as s_<alias>.
			   value = ExcaliburUtil.getParameter(req, _handler, "s_" + alias);
			   // The UOM name, if chosen, is posted as s_u_<alias>.
			   uom = ExcaliburUtil.getParameter(req, _handler, "s_u_" + alias);	   
			}
			// A non-empty value is stored with the posted UOM when it is one of the property's
			// units, otherwise with the display UOM.
			if (value != null && !value.equals("")) {
				XDUOM currentUom = null;
				if (uom != null && !uom.equals("")) {
				  currentUom = getXDUOMGivenUOMName(column, uom);
				}
				if (currentUom == null) {
					currentUom = ((XDProperty)column).getDisplayXDUOM();
				}
				// Dates and timestamps are parsed from the string with the UOM; other types are
				// wrapped in an XDValue.
				if (((XDProperty)column).getDisplayType() != XDDataTypeENC.DATE && ((XDProperty)column).getDisplayType() != XDDataTypeENC.TIMESTAMP) {
					XDValue xdVal = new XDValue(value, currentUom);
					column.setXDValue(xdVal);
				} else {
					column.setStringValue(value, currentUom);
				}				
			} else {
				// With no value, a posted UOM still becomes the query UOM before the value is
				// cleared.
				if (uom != null && !uom.equals("")) {
					column.setQueryXDUOM(getXDUOMGivenUOMName(column, uom), true);
				}
				column.clearValue();
			}
			// Sorting changes only when a sort alias is given.
			if (sortColumnAlias != null) {
				if (sortColumnAlias.equals(alias)) {
					// The chosen column gets sort order 1 in the given direction, or loses its
					// sort when the direction is null.
					if (sortDir == null) {
						column.clearSort();
					}
					else {
					  column.setSort(1, sortDir);
					}
				}
				else {
				  // With a direction, every other visible displayed column loses its sort; with
				  // null they keep theirs.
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
			
		// Applies the sort chosen on the multi-column sort page to the visible displayed columns,
		// re-runs the query and removes the table from the session.
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet itemSet = model.getXDItemSet();
		itemSet.getXDForm();
		Vector columns = null;
		columns = model.getDisplayedProperties(itemSet);
		// The table is the one doLoadSortSelection stored, keyed by alias.
		Hashtable sortcolumns = 
		  (Hashtable)request.getSessionAttribute("SORT_PROPERTIES");
		Property sortcolumn = null;
		int sortorder = 0;
		XDSortDirectionENC sortdir = null;
		String alias = null;
		for (int i = 0; i < columns.size(); ++i) {
		  XDFormProperty column = (XDFormProperty) columns.elementAt(i);
		  // Hidden columns keep their sort.
		  if(!( (XDProperty) column).isHiddenFromDisplay()){
			alias = column.getUniqueIdentificationString();
			// A column with an entry gets its order and direction; a column without one loses its
			// sort.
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
		// The query runs before the table is removed.
		executeQuery(model);
		// Removing the table from the session means a second apply without a new sort selection
		// finds no table.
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
		  
	  // Every handler runs its query through this single method, so one override changes how all
	  // queries run.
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
		// Wraps getModel so callers get an XDException instead of a null model.
		ResultsModel model = getModel(curStateId, req);
		// A missing model usually means the state is gone from the session.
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
		
		// Models are stored under the component name.
		String handlerName = getHandler().getComponentName();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: "+handlerName+" for State:: "+stateId,1);
		// The root model is stored under the start state; a child tab's state is resolved through
		// it. Example: tab state S2 under root S1 reads the model at S1 and asks it for S2.
		String rootStateId = ExcaliburUtil.getStartStateId(stateId,request);
		if (Output.Debug)
			Output.writeWithSessionId(request, "Getting Model :: "+handlerName+" for State:: "+rootStateId,1);
		model =
		  (ResultsModel) ExcaliburUtil.getStateAttribute(
			rootStateId,
			request,
			handlerName);
		
		// Falls back to the model stored directly under the given state.
		if(model == null) {
			model =
			  (ResultsModel) ExcaliburUtil.getStateAttribute(
				stateId,
				request,
				handlerName);
		} 
		// The model found is then narrowed to the one for the given state within its tree.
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
		// Splits a comma-separated row list into Integers, skipping entries that are not numbers.
		Vector retVector = new Vector();
		if(selectedRowsStr == null){
			return retVector;
		}
		// Only commas separate entries, so 1, 2 with a space gives " 2", which Integer.valueOf
		// rejects and which is therefore skipped.
		StringTokenizer tokenizer = new StringTokenizer(selectedRowsStr,",");
		while(tokenizer.hasMoreElements()){
			String selectedRow = (String)tokenizer.nextElement();
			try{
				// Example: 1,x,3 gives 1 and 3; a null string gives an empty vector.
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
	
		// Runs the organizer tool named by SELECTEDTOOL on the current results, dispatching on the
		// tool's action.
		model = getSavedModel(curStateId,request);
 		// Get the selected tool item from the request and call the
		// handler for that item.
		mergeSelectedObjIds(curStateId, model.getXDItemSet(), request);
		XDItemSet xdItemSet = model.getXDItemSet();
		// The name is matched against the tool items cached on the model by getToolItems.
		String toolName = ExcaliburUtil.getParameter(request, _handler, "SELECTEDTOOL");
		Vector toolItems = model.getToolItems();
		XDOrganizerItem toolItem = null;
		for (int i=0; i<toolItems.size(); i++) {
			toolItem = (XDOrganizerItem) toolItems.elementAt(i);
			if (toolItem.getName().equals(toolName)) {
				break;
			}
		}
		// The model's selected object is passed to the tools that use one.
		XDObject selectedObject = model.getSelectedXDObject();

		XDForm xdForm = xdItemSet.getXDForm();
		xdForm.getBaseXDClass();
		XDOrganizerActionTypeENC toolAction = toolItem.getAction();
		if (Output.Debug)
			Output.writeWithSessionId(request, "Handling tool item:: "+toolAction,1);
		// Results, edit, export, run-tool and custom-extension actions each have a handler; any
		// other action returns the model unchanged.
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
		// Opens a tool whose command line is a web address in the browser, and otherwise exports.
		XDOperationInfo xdOperationInfo = toolItem.getXDOperationInfo();

		// Try to use the Windows URL address.
		if (xdOperationInfo != null) {
			// The Windows command line is tried first and the Unix one only when it is null.
			XDCommandInfo xdCommandInfo = xdOperationInfo.getWindowsXDCommandInfo();
			urlAddress = xdCommandInfo.getCommandLine();
			// If Windows URL address is not set, try UNIX.
			if (urlAddress == null) {
				xdCommandInfo = xdOperationInfo.getUnixXDCommandInfo();
				urlAddress = xdCommandInfo.getCommandLine();
			}
		}
		// The prefix check ignores case, so HTTP and https both count.
		if (urlAddress != null && urlAddress.toLowerCase().startsWith("http")) {
			UIHelper.redirect(request,urlAddress);
		}
		else {
			// Anything that is not a web address is handled as an export.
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
		// The helper launches the extension for this state; the model is returned unchanged.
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
		// The helper returns the model to render, which may differ from the one passed in.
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
		// The cross-page selections are copied into a Vector for the export helper.
		Vector selectedObjects = new Vector(model.getSelectedObjIdsAndItems().values());
		// The export goes to the fixed ExportPage.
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
		// Redirects to the fixed EditPage for the base class, with the selected object and the
		// tool's edit form when given.
		String formName = toolItem.getXDOperationInfo().getEditFormName();
		String patternName = null;
 
		// Without a selected object no OBJ_ID is sent.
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
		// The URL is built by hand from the base URL rather than through createPageURL.
		String url = UIHelper.getBaseURL(request)+"?page=" + nextPage +
			"&STATE=" + curStateId +
			"&EVENT=load"+
			"&CLS_NAME="+xdClass.getDBName()+
			"&invokerPage=" + page;

		if (objId != null) {
			url = url + "&OBJ_ID=" + objId;
		}		
		// The form name is URL-encoded because it may contain spaces or symbols.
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
		// Copies each column value of the item into the form property with the same unique id, if
		// that property is flagged for initialize.
		int numcols = item.getNumberOfColumns();
		for (int i = 0; i < numcols; ++i) {
		  item.getColumnLabel(i);
		  XDDataTypeENC type = item.getColumnType(i);
		  XDValue xdVal = item.getXDValue(i);
		  String strVal = item.getStringValue(i);
		  String id = item.getXDFormProperty(i).getUniqueIdentificationString();
		  prop = xdForm.getXDFormPropertyByUniqueIdentificationString(id);
		  // Properties not on the form, or not flagged, are skipped.
		  if (prop != null && prop.isUseInInitialize()) {
			// Strings are set literally, dates and timestamps from their string form, and other
			// types as XDValues.
			if(type == XDDataTypeENC.STRING) {
			  if (strVal != null)
			  	prop.setLiteralStringValue(strVal);
			}
			else if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP) {
			  if (strVal != null)
			  	prop.setStringValue(strVal);
			}
			else {
				// Null values never clear an existing criterion.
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

		// Result form descriptors are deduplicated by label, keeping the first; labels A, B, A
		// give A and B.
		viewTypes = xdClass.getXDFormDescriptors(XDFormTypeENC.RESULT);
		// If there no view types, exit.
		if (viewTypes == null)
			return null;

		// Remove view types with duplicate labels.

		for(int x=0; x<viewTypes.length; x++){
			existFlag = false;
			viewNameAtx = viewTypes[x].getLabel();
			// The nested scan compares against those already kept.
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

		// A class with no descriptors, or none left, returns null rather than an empty vector.
		if (currentViewTypes.size() <= 0)
			return null;

		return currentViewTypes;
	}
		
		
	/**
	 * Records every property of the result form and its helper form that holds search criteria, so
	 * clearOnlyUserEntered can restore them.
	 */
	protected void saveInitialSearchCriteria(ResultsModel model) 
		throws XDException {    
		  	XDForm xdForm = model.getXDItemSet().getXDForm();
		  	// Expanded properties are checked, so criteria on pointer keys are recorded too.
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
			// The helper form's criteria are recorded after the result form's.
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

			// The helper form is restored first, then the result form.
			mergeInitialSearchCriteriaForHelperForm(model);
		  	mergeInitialSearchCriteriaForResultForm(model);
	}
		  
	/**
	 * Restores recorded criteria and sort onto the result form's properties, and clears the sort
	 * of any property without a recorded one.
	 */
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
			sortDirection = null;
			// Only properties with recorded criteria get values; the sort step below applies to
			// all of them.
			if (ht.containsKey(id)) {
				initialValue = model.getInitialSearchCriteriaForAProperty(id);
				value = initialValue._value;
				xdUOM = initialValue._xdUOM;
				sortDirection = initialValue._sortDirection;
				sortOrder = initialValue._sortOrder;
				XDValue xdVal = null;				
				// An empty recorded value means only the UOM was set.
				if(!value.equals("")){	
					//for boolean item when None is selected
					if(value.equals("@")){
							XDValue xdValue = new XDValue();
							xdValue.setNull();
							// @ stands for a None boolean and becomes a null value; a date or
							// timestamp gets the text itself.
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
					// A recorded UOM alone becomes the query UOM.
					if (xdUOM != null) {
					  prop.setQueryXDUOM(xdUOM, true);
					}				
				}
			 }
			 // A property without a recorded sort direction loses any sort it has.
			 if (sortDirection != null) {
				  prop.setSort(sortOrder, sortDirection);
			 }
			  else {
				prop.clearSort();
			  }
		  }
		}

		
	}
	

	protected static int BATCH_SIZE = 15;
    /*
     * Convenience method used for populating values into helper form values
     * while preparing for a new search.
     */
    protected  void  mergeInitialSearchCriteriaForHelperForm(ResultsModel model) throws XDException
    {
        XDForm  xdForm = model.getXDItemSet().getXDForm();
        Hashtable ht = model.getInitialSearchValues();

        // Restores recorded criteria onto the helper form's properties, with the same @ and UOM
        // rules but without sort.
        XDFormProperty[] columns = xdForm.getHelperXDForm().getExpandedXDFormProperties(true);

        if(columns!=null)
        {
            int numprops = columns.length;
            XDFormProperty prop = null;
            String id = null;
            ResultsModel.InitialSearchCriteria initialValue = null;
            String value = null;
            XDUOM xdUOM = null;
            
            for(int i=0;i<numprops;i++)
            {
                prop = columns[i];
                id = prop.getUniqueIdentificationString();
                // Properties without recorded criteria are left as they are.
                if(ht.containsKey(id))
                {
                    initialValue = model.getInitialSearchCriteriaForAProperty(id);
                    value = initialValue._value;
                    xdUOM = initialValue._xdUOM;
                    XDValue xdVal = null;
                    if(!(value.equals(""))) //only if the form has some search criteria set
                    {
                        // @ denotes None and becomes a null value, or the text for dates and
                        // timestamps.
                        if(value.equals("@"))
                        {
                            XDValue xdValue = new XDValue();
                            xdValue.setNull();
                            if((((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE) ||(((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                                prop.setStringValue(value);
                            else
                                prop.setXDValue(xdValue);
                        }
                        else if((((XDProperty)prop).getDisplayType() == XDDataTypeENC.DATE) ||(((XDProperty)prop).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                        {
                            prop.setStringValue(value,xdUOM); 
                        }
                        else
                        {
                            xdVal = new XDValue(value,xdUOM);
                            prop.setXDValue(xdVal);
                        }
                    }
                    else if(xdUOM != null)
                        prop.setQueryXDUOM(xdUOM, true);
                }
            }
        }
    }

    private  boolean hasSearchCriteria(XDFormProperty prop) throws XDException
    {
        XDUOM displayUom=null;
        XDUOM queryUOM = null;
        boolean isUOMSet = false;
        //a query UOM that differs from the display UOM also counts as search criteria
        displayUom = ((XDProperty)prop).getDisplayXDUOM();
        queryUOM = prop.getQueryXDUOM();
        // A property counts as having criteria when a value is set or its query UOM differs by
        // name from its display UOM, e.g. display kg and query lb with no value.
        if((displayUom!=null) && (!displayUom.getName().equals(queryUOM.getName())))
            isUOMSet = true;

        // Without either, nothing is recorded for the property.
        if(!prop.isValueSet() && (!isUOMSet))
                return false;
        else return true;
    }

    /**
     * Copies the previous form's search values, and sort for result properties, onto the new item
     * set's form and helper form, when configured to cache search values.
     */
    protected XDItemSet  mergePreviousSearchCriteria(ResultsModel  prevmodel,XDItemSet previousItemSet,XDItemSet currentItemSet)throws Exception 
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        // With caching off, the new item set is returned unchanged.
        if(configData.isCacheSearchValues())
        {
            // Properties are matched by unique id or by label, as configured.
            boolean isCacheSearchValuesByPropertyId = configData.isCacheSearchValuesByPropertyId();

            // The previous form is read from prevmodel rather than from the previousItemSet
            // argument.
            XDForm prevForm = prevmodel.getXDItemSet().getXDForm();
            XDFormProperty[] prevColumns = prevForm.getLocalExpandedXDFormProperties(true);

            XDForm currentForm = currentItemSet.getXDForm();

            if(prevColumns!=null)
            {
                XDFormProperty previousProp = null;
                XDFormProperty currentProp = null;
                int numprops = prevColumns.length;
                for(int i=0;i<numprops;i++)
                {
                    previousProp = prevColumns[i];
                    if(isCacheSearchValuesByPropertyId)
                    {
                        currentProp = currentForm.getXDFormPropertyByUniqueIdentificationString(previousProp.getUniqueIdentificationString());
                    }
                    else
                    {
                        currentProp = currentForm.getXDFormPropertyByLabel(previousProp.getLabel());
                    }
                    // Only properties holding a value are copied.
                    if(currentProp!=null && previousProp.isValueSet())
                    {
                        XDUOM Uom = previousProp.getXDValue().getXDUOM();
                        String value = previousProp.getStringValue();

                        //fall back to the display UOM when the value has none
                        if(Uom==null)
                            Uom = ((XDProperty)previousProp).getDisplayXDUOM();

                        // Pointers take the plain string, dates and timestamps the string with its
                        // UOM, others an XDValue with the UOM.
                        if(((XDProperty)currentProp).isPointer())
                            currentProp.setStringValue(value);
                        else if((((XDProperty)currentProp).getDisplayType() == XDDataTypeENC.DATE) || (((XDProperty)currentProp).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                            currentProp.setStringValue(value,Uom);
                        else
                        {
                            XDValue xdVal = new XDValue(value,Uom);
                            currentProp.setXDValue(xdVal);
                        }

                        // The previous sort is carried over only when it has a direction.
                        int sortOrder = previousProp.getSortOrder();
                        XDSortDirectionENC sortDir = previousProp.getSortDirection();
                        if(sortDir!=null)
                            currentProp.setSort(sortOrder,sortDir);
                    }
                }
            }

            //merge the helper form
            XDForm prevHelperForm = prevForm.getHelperXDForm();
            // The helper form is copied the same way, minus sort.
            XDFormProperty[] prevHelperColumns = prevHelperForm.getLocalExpandedXDFormProperties(true);

            if(prevHelperColumns!=null)
            {
                XDFormProperty previousHelperProp = null;
                XDFormProperty currentHelperProp = null;
                int numhelperprops = prevHelperColumns.length;
                XDForm currentHelperForm = currentForm.getHelperXDForm();
                for(int j=0;j<numhelperprops;j++)
                {
                    previousHelperProp = prevHelperColumns[j];
                    if(isCacheSearchValuesByPropertyId)
                        currentHelperProp = currentHelperForm.getXDFormPropertyByUniqueIdentificationString(previousHelperProp.getUniqueIdentificationString());
                    else
                        currentHelperProp = currentHelperForm.getXDFormPropertyByLabel(previousHelperProp.getLabel());

                    if(currentHelperProp!=null && previousHelperProp.isValueSet())
                    {
                        XDUOM Uom = previousHelperProp.getXDValue().getXDUOM();
                        String value = previousHelperProp.getStringValue();

                        //fall back to the display UOM when the value has none
                        if(Uom==null)
                            Uom = ((XDProperty)previousHelperProp).getDisplayXDUOM();

                        if(((XDProperty)currentHelperProp).isPointer())
                            currentHelperProp.setStringValue(value);
                        else if((((XDProperty)currentHelperProp).getDisplayType() == XDDataTypeENC.DATE) || (((XDProperty)currentHelperProp).getDisplayType() == XDDataTypeENC.TIMESTAMP))
                            currentHelperProp.setStringValue(value,Uom);
                        else
                        {
                            XDValue xdVal = new XDValue(value,Uom);
                            currentHelperProp.setXDValue(xdVal);
                        }
                    }
                }
            }

        }
        // The same item set object passed in is returned, now holding the copied criteria.
        return currentItemSet;
    }
 
	protected Vector getAllItems(String curStateId,PageRequest request)
		throws Exception
	{
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

		/* Retrieve the saved ResultsModel */
		ResultsModel model = getSavedModel(curStateId,request);
		XDItemSet itemSet = model.getXDItemSet();
		// Returns every item of the result set; without auto count the whole set is fetched at
		// once and the count and page count are recomputed.
		int count = model.getCount();
        if(!configData.enableAutoCount())
        {
            itemSet.setBatchSize(-1);//fetch all the records found at one shot
            // The count comes from the query that fetched everything.
            count = itemSet.executeQuery();
            model.setCount(count);
            int batchsize = model.getBatchSize();
            // Pages are rounded up as in doCount, e.g. 45 items with batch 20 give 3.
            int numpages = count / batchsize;
            //adjust for non-integral number of pages
            int remainder = count % batchsize;
            if (remainder > 0) numpages++;
            model.setPageCount(numpages);
        }

		Vector items = new Vector();
		XDItem item = null;
		// With auto count the model's stored count sets how many items are read.
		for(int i=0;i<count;i++)
		{
			item = itemSet.getXDItem(i);
			items.addElement(item);
		}
		return items;
	}	
	
	protected Vector getAllObjIds(String curStateId,PageRequest request)
		throws Exception
	{
		ResultsModel model = getSavedModel(curStateId,request);
		XDItemSet itemSet = model.getXDItemSet();
		int count = model.getCount();

        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        if(!configData.enableAutoCount())
        {
            itemSet.setBatchSize(-1);//fetch all the records found at one shot
            count = itemSet.executeQuery();
            model.setCount(count);
            int batchsize = model.getBatchSize();
            int numpages = count / batchsize;
            //adjust for non-integral number of pages
            int remainder = count % batchsize;
            if (remainder > 0) numpages++;
            model.setPageCount(numpages);
        }

		Vector objIds = new Vector();
		String objId = null;
		// Same fetching as getAllItems, but collects object ids instead of items.
		for(int i=0;i<count;i++)
		{
			objId = ((XDObject)itemSet.getXDItem(i)).getObjectID();
			objIds.addElement(objId);
		}
		return objIds;
	}	
	
	
    protected int getEndIndex(ResultsModel model) throws Exception
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        boolean enableAutoCount = configData.enableAutoCount();
        int rowSize = model.getXDItemSet().getNumberOfRows();
        int endIndex = 0;
        // Without auto count the item set holds just the current page, so the end is its row
        // count.
        if(!enableAutoCount)
            endIndex = rowSize;
        else
        {
            int batchSize = model.getBatchSize(),count=model.getCount(),relStartIndex= model.getRelativeStartingIndex();
            // With auto count the end is start plus batch, capped at the count, e.g. start 40,
            // batch 20 and 45 items give 45.
            endIndex = relStartIndex+batchSize;
            if(endIndex > count) endIndex = count;
        }
        return endIndex;
    }
    
    /**
     * Without auto count rows start at 0; with auto count at the model's start index.
     */
    protected int getStartIndex(ResultsModel model) throws Exception
    {
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
        boolean enableAutoCount = configData.enableAutoCount();
        int startIndex = 0;
        if(!enableAutoCount)
            startIndex = 0;
        else
            startIndex = model.getRelativeStartingIndex();
        return startIndex;
    }
    
	public ResultsModel doSetupXDForm(String event,String curStateId,PageRequest request)
		throws Exception
	{
		ResultsModel model = getSavedModel(curStateId,request);
		// Configured hidden, read-only, frozen and hyperlink properties are applied only for the
		// load event, in that order, each fetching the model anew.
		if(event.equals("load"))
		{
            model = doSetHiddenProperties(event,curStateId,request);
            model = doSetReadOnlyProperties(event,curStateId,request);
            model = doSetFrozenProperties(event,curStateId,request);
            model = doSetHyperLinkProperties(event,curStateId,request);
		}
		return model;
	}
	
    /**
     * Returns the saved model unchanged; beforeToXML calls it for each render.
     */
    public ResultsModel doSetupEditRows(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        return model;
    }

    public ResultsModel doSetFrozenProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        // Configured names are matched by DB name or by label, and names matching no property are
        // ignored.
        boolean isSetFrozenPropertiesByDBName = configData.isSetFrozenPropertiesByDBName();
        Vector frozenprops = configData.getFrozenProperties();

        int numProps = frozenprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        String propId = null;
        Hashtable fixedcolumns= model.getFixedColumns();
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)frozenprops.elementAt(i);

            if(isSetFrozenPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);
            if(prop != null)
            {
                propId = prop.getUniqueIdentificationString();
                // Existing frozen entries are kept.
                if(!fixedcolumns.containsKey(propId))
                    fixedcolumns.put(propId,prop);
            }
        }
        return model;
    }

    /**
     * Adds the configured hyperlink properties to the model's hyperlink table, matched by DB name
     * or label and skipping existing entries.
     */
    public ResultsModel doSetHyperLinkProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetHyperLinkPropertiesByDBName = configData.isSetHyperLinkPropertiesByDBName();
        Vector hyperlinkprops = configData.getHyperLinkProperties();

        int numProps = hyperlinkprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        String propId = null;
        Hashtable hyperlinkcolumns = model.getHyperLinkColumns();
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)hyperlinkprops.elementAt(i);

            if(isSetHyperLinkPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);
            if(prop!= null)
            {
                propId = prop.getUniqueIdentificationString();
                if(!hyperlinkcolumns.containsKey(propId))
                    hyperlinkcolumns.put(propId,prop);
            }
        }
        return model;
    }

    public ResultsModel doSetHiddenProperties(String event,String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetHiddenPropertiesByDBName = configData.isSetHiddenPropertiesByDBName();
        Vector hiddenprops = configData.getHiddenProperties();

        int numProps = hiddenprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)hiddenprops.elementAt(i);

            if(isSetHiddenPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);

            // Properties are flagged hidden from display; doShowHiddenColumn does not undo these,
            // as they are not in its table.
            if(prop != null)
                ((XDProperty)prop).setHiddenFromDisplay(true);
        }
        // The displayed list is reset so the hiding shows.
        model.resetDisplayedProperties();
        return model;
    }
    
	public ResultsModel doSetReadOnlyProperties(String event,String curStateId,PageRequest request)
	    throws Exception
	{
	    ResultsModel model = getSavedModel(curStateId,request);
        XDForm xdForm = model.getXDItemSet().getXDForm();
        ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();

        boolean isSetReadOnlyPropertiesByDBName = configData.isSetReadOnlyPropertiesByDBName();
        Vector readonlyprops = configData.getReadOnlyProperties();

        int numProps = readonlyprops.size();
        XDFormProperty prop = null;
        String propstr = null;
        for(int i=0;i<numProps;i++)
        {
            propstr = (String)readonlyprops.elementAt(i);

            if(isSetReadOnlyPropertiesByDBName)
                prop = xdForm.getXDFormPropertyByDBName(propstr);
            else
                prop = xdForm.getXDFormPropertyByLabel(propstr);

            if(prop != null)
            {
                // Properties are made read-only on the form; the displayed list is reset
                // afterwards.
                prop.setEditable(false);
            }
        }
        model.resetDisplayedProperties();
        return model;
	}

    /**
     * Returns the saved model unchanged; setupTheModel calls it between storing the model and
     * loading the item set, where a subclass may override it.
     */
    public ResultsModel setSearchCriteria(String curStateId,PageRequest request)
        throws Exception
    {
        ResultsModel model = getSavedModel(curStateId,request);
        return model;     
    }
    
    /**
     * Narrows _handler to ResultsComponent for callers.
     */
    protected ResultsComponent getHandler()
    {
        return (ResultsComponent)_handler;
    }
    public ExcaliburComponentModel beforeToXML(String event,String curStateId,PageRequest request,ExcaliburComponentModel model)
        throws ExcaliburException
    {
    	try
        {
            // Before rendering, the form setup runs (only for load) and the model is fetched again
            // for the edit rows.
            ResultsModel rmodel = doSetupXDForm(event,curStateId,request);
            rmodel = doSetupEditRows(event,curStateId,request);

            ResultsConfigData configData = (ResultsConfigData)((ResultsComponent)_handler).getConfigDataSource();
            // Tool items are loaded once per model when configured.
            if (configData.showToolItems())
            {
            	getToolItems(request,rmodel);
            }
            
            // With quick search enabled, the class, form label and form are put on the request for
            // the page to read.
            if (configData.showEZSearch())
            {
	            XDItemSet xdItemSet = rmodel.getXDItemSet();
	   	        XDForm xdForm = xdItemSet.getXDForm();
	   	        XDClass xdClass = xdForm.getBaseXDClass();
	  			((ServletRequest)request.getServletRequest()).setAttribute("CurrentClass",xdClass);  	//class the form is built upon
	  			((ServletRequest)request.getServletRequest()).setAttribute("CurrentConfig",xdForm.getLabel()); //configuration name of the form
	  	    	((ServletRequest)request.getServletRequest()).setAttribute("CurrentXDForm",xdForm);
            }
            
        	((ServletRequest)request.getServletRequest()).setAttribute("STATE", curStateId); 
			// The STATE request attribute is set for every render, so the page always knows its
			// state.
			return rmodel;		            
        }
        catch(Exception e)
        {
            throw new ExcaliburException(e);
        }
    }
    
	public void getToolItems(PageRequest request,ResultsModel model)
		throws Exception
	{
		UITimer timer = new UITimer();
	
       	if (Output.Debug) 
       		Output.writeWithSessionId(request,"Start ResultsComponent->getToolItems()",5); 
				
	    XDClass xdClass = model.getXDItemSet().getXDForm().getQueryXDClass();
	    Vector toolItems = model.getToolItems();
	    // Tool items are fetched only when none are cached and the model still reports some as
	    // available.
	    if(toolItems==null && model.areToolItemsAvailable())
	    {
			// With a read-only license, tools whose action is edit are left out.
			String tempStr = (String)request.getSessionAttribute("ExploreJavaServer.IS_READONLY_LICENSE");
			boolean isReadOnlyLicense = tempStr.toLowerCase().equals("true");
			toolItems = new Vector();
			XDOrganizerItem[] orgItems = xdClass.getToolXDOrganizerItems(XDClientTypeENC.XNET);
			for(int i=0;i<orgItems.length;i++)
			{
                // Folders are flattened by recusiveAdd, so the list holds tools only.
                if(orgItems[i].getType() == XDOrganizerItemTypeENC.FOLDER)
                    recusiveAdd(toolItems,orgItems[i],isReadOnlyLicense);
				else if((!isReadOnlyLicense) || (orgItems[i].getAction() != XDOrganizerActionTypeENC.OA_EDIT))
				{
					toolItems.addElement(orgItems[i]);
				}
			}
	        if(Output.Debug)
	             Output.writeWithSessionId(request,timer.getElapsedTime("Fetching Tool Items from DB for class: "+xdClass.getLabel()),1);
			model.setToolItems(toolItems);
			// An empty list turns availability off, so the database is not asked again for this
			// model.
			if(toolItems==null||toolItems.size()==0)
                model.setAreToolItemsAvailable(false);
            else
            {
                if(Output.Debug)
                    Output.writeWithSessionId(request,"Found "+toolItems.size()+" Tool Items from DB",1);
            }

	    }
	    if(Output.Debug)
	         Output.writeWithSessionId(request,timer.getElapsedTime("End ResultsComponent->getToolItems()"),1);
	}
	public void recusiveAdd(Vector tools,XDOrganizerItem orgItem,boolean isReadOnlyLicense)
		throws XDException
	{
        XDOrganizerItem[] orgItems = orgItem.getChildren(XDClientTypeENC.XNET);
        for(int i=0;i<orgItems.length;i++)
        {
            // Walks folders depth first, adding tools with the same read-only filter as
            // getToolItems.
            if(orgItems[i].getType() == XDOrganizerItemTypeENC.FOLDER)
                recusiveAdd(tools,orgItems[i],isReadOnlyLicense);
            else if((!isReadOnlyLicense) || (orgItems[i].getAction() != XDOrganizerActionTypeENC.OA_EDIT))
            {
                tools.addElement(orgItems[i]);
            }
        }
    }
    public XDUOM getXDUOMGivenUOMName(XDFormProperty property,String uom)throws XDException
    {
        XDUOM[] xdUOM = ((XDProperty)property).getXDUOMs();
        if(xdUOM == null || uom == null)
            return null;
        else
        {
            for(int i=0;i<xdUOM.length;i++)
            {
                // Units are matched by exact name; no match, no units or a null name returns null.
                if(uom.equals(xdUOM[i].getName()))
                    return xdUOM[i];
            }
        }
        return null;
    }        
}
