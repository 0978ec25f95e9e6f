/*
 * Handles the sort-selection dialog's events, keeping an ordered list of chosen sort properties in
 * a SortSelectionModel that is stored in the session under the component name. The load event
 * builds the model from the property table saved under SORT_PROPERTIES. The add, remove,
 * ascending, descending, moveup and movedown events fetch that model and edit its selected
 * properties, and any other event just redisplays it. Each event aimed at this component ends by
 * writing the selected-property table back to SORT_PROPERTIES, so the next load starts from the
 * current choice. Across add, remove, moveup and movedown, each selected property's sort order
 * stays equal to its position in the alias vector plus one.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Hashtable;
import java.util.Vector;

public class SortSelectionEventHandler extends ExcaliburEventHandler {

    public SortSelectionEventHandler(ExcaliburComponent handler) {
        super(handler);
    }

    public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {
        try {
        	//If not the target form fire event, then return model from session
            if (!eventTargetedForThisComponent(request))
                return (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
            SortSelectionModel model = null;

            if (event.equals("load")) {
                model = (SortSelectionModel) doInitModel(curStateId, request);
            } else if (event.equals("add")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"AVALABLE_PROPERTY");
                // Adding clears the remembered checkbox state, unlike the direction and move
                // events, which keep the boxes that were just submitted.
                model.resetCheckedProperties();
                Property selectedProp = null;
                Property availableProp = null;
                String alias =  null;
                Hashtable availableProps = model.getAvailableProps();
                Vector selectedAliases = model.getSelectedAliases();
                
                // Tracks the current end of the list, so each new alias is appended after the ones
                // already chosen.
                int numselectedItems = model.getSelectedProps().size();
                int numavalProps = selectedProps == null ? 0 : selectedProps.length;
                for (int i = 0; i < numavalProps; i++) {
                    alias = (String) selectedProps[i];
                    availableProp = (Property)availableProps.get(alias);
                    // Each new property starts ascending and goes last: with two already selected,
                    // adding "x" then "y" gives x order 3 at index 2 and y order 4 at index 3.
                    selectedProp = new Property(alias, availableProp.getLabel(), XDSortDirectionENC.ASCENDING, numselectedItems +1);
                    // An alias that is already selected is skipped, so a duplicate leaves both the
                    // list and the count as they were, and the Property built above is discarded.
                    if(!selectedAliases.contains(alias)){
                    	model.addSelectedProp(alias,selectedProp);
                    	model.addSelectedAliasAt(numselectedItems, alias);
                    }
                    // Re-read after each pass so the next alias lands after the one just added.
                    numselectedItems = model.getSelectedProps().size();
                }

            } else if (event.equals("remove")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                model.resetCheckedProperties();
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"SELECTED_PROPERTY");
                String alias = null;
                Property prop = null;
                // A null array means no box was ticked, and then nothing is removed.
                for(int i=0; selectedProps != null && i< selectedProps.length; i++){
                	alias = (String) selectedProps[i];
                	prop = (Property)model.getSelectedProps().get(alias);
                	int sortorder = prop.getSortOrder();
                	//This is to shift all the aliases to left.
                	model.removeSelectedProperty(alias);
                	model.removeSelectedAlias(alias);
                }
                Vector selectedAliases = model.getSelectedAliases();
                
              //re-sequence the alias orders based on the selected properties shift
                int numSelectedAliases = selectedAliases.size();
                
                // Removal leaves gaps in the orders, so the survivors are renumbered by vector
                // position: removing b from [a, b, c] leaves [a, c], and c goes from order 3 to 2.
                for(int j = 0; j < numSelectedAliases; j++){
                	alias = (String) selectedAliases.elementAt(j);
                	((Property)model.getSelectedProps().get(alias)).setSortOrder(j+1);
                }
                
            } else if (event.equals("ascending")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"SELECTED_PROPERTY");
                //to retain the check box values on postback.
                model.setCheckedProperties(selectedProps);
            	String alias = null;
            	for(int i=0; selectedProps != null && i< selectedProps.length; i++){
            		alias = (String) selectedProps[i];
            		((Property)model.getSelectedProps().get(alias)).setSortDirection(XDSortDirectionENC.ASCENDING);
            	}
            } else if (event.equals("descending")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"SELECTED_PROPERTY");
              //to retain the check box values on postback.
                model.setCheckedProperties(selectedProps);
            	String alias = null;
            	for(int i=0; selectedProps != null && i< selectedProps.length; i++){
            		alias = (String) selectedProps[i];
            		((Property)model.getSelectedProps().get(alias)).setSortDirection(XDSortDirectionENC.DESCENDING);
            	}
            } else if (event.equals("moveup")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"SELECTED_PROPERTY");
              //to retain the check box values on postback.
                model.setCheckedProperties(selectedProps);
               
                String alias = null;
                Property prop = null;
                Property previousProperty = null;
                String previousalias = null;
                // With fewer than two selected properties there is nothing to swap, so moveup does
                // nothing.
                if(selectedProps != null && model.getSelectedProps().size() > 1)
                for(int i=0; i< selectedProps.length; i++){
                	alias = (String) selectedProps[i];
                	prop = (Property)model.getSelectedProps().get(alias);
                	int sortorder = prop.getSortOrder();
                	// The first property (order 1) cannot move up and is left in place.
                	if(sortorder > 1){
                		//to move the alias one up
                		prop.setSortOrder(sortorder-1);
                		
                		// Swaps with the alias just above, relying on order equal to index plus
                		// one: moving c up in [a, b, c] sets c to 2, reads b at index 1 and sets
                		// it to 3, then removes index 2 and inserts c at index 1, giving [a, c,
                		// b].
                		previousalias = (String)model.getSelectedAliases().elementAt(sortorder-2);
                		//to set the previous properties sort order one increase to one we have moved up
                		//this helps us to mantain the sort order on page load.
                		previousProperty = (Property)model.getSelectedProps().get(previousalias);
                		int previousPropertysortorder = previousProperty.getSortOrder();
                		previousProperty.setSortOrder(previousPropertysortorder+1);
                		
                		//re-sequence the vector
                		model.removeSelectedAliasAt(sortorder-1);
                		model.addSelectedAliasAt(sortorder-2,alias);
                	}
                }
            } else if (event.equals("movedown")) {
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                String[] selectedProps = ExcaliburUtil.getParameterValues(request, _handler,"SELECTED_PROPERTY");
              //to retain the check box values on postback.
                model.setCheckedProperties(selectedProps);

                String alias = null;
                Property prop = null;
                Property nextProperty = null;
                String nextalias = null;
                if(selectedProps != null && model.getSelectedProps().size() > 1)
                for(int i=selectedProps.length-1; i>=0; i--){
                	alias = (String) selectedProps[i];
                	prop = (Property)model.getSelectedProps().get(alias);
                	int sortorder = prop.getSortOrder();
                	//to move the alias one down
                	if(sortorder < model.getSelectedProps().size()){
                		prop.setSortOrder(sortorder+1);
                		// The alias just below sits at index sortorder: moving a down in [a, b, c]
                		// sets a to 2, reads b at index 1 and sets it to 1, then removes index 0
                		// and inserts a at index 1, giving [b, a, c].
                		nextalias = (String)model.getSelectedAliases().elementAt(sortorder);
                		//to set the next properties sort order one decrease to one we have moved down
                		//this helps us to mantain the sort order on page load.
                		nextProperty = (Property)model.getSelectedProps().get(nextalias);
                		int nextPropertysortorder = nextProperty.getSortOrder();
                		nextProperty.setSortOrder(nextPropertysortorder-1);
                		
                	    //re-sequence the vector
                		model.removeSelectedAliasAt(sortorder-1);
                		// After the removal the vector is one shorter, so an alias leaving the
                		// second-last slot has a new index equal to that size and is appended:
                		// moving b down in [a, b, c] leaves [a, c] with size 2, and b goes to the
                		// end as [a, c, b].
                		if(sortorder >= model.getSelectedAliases().size()){
                			model.addSelectedAlias(alias);
                		}
                		else{
                			model.addSelectedAliasAt(sortorder,alias);
                		}
                	}
                }	
            } 
            else { // this will redisplay the page
                // Unknown events reuse the session model unchanged so the page can be redrawn.
                model = (SortSelectionModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
            }
            // doInitModel reads this table back on the next load, which keeps the chosen sort
            // properties across dialog openings.
            request.setSessionAttribute("SORT_PROPERTIES", model.getSelectedProps());
            return model;
        } catch (Exception e) {
           // Any failure in the branches above reaches the caller wrapped in an ExcaliburException
           // whose message is prefixed with "eXcalibur: ".
           throw new ExcaliburException(e,"eXcalibur: "+ e.getMessage());
        }
    }
 
    
    /**
     * Returns false whether or not the request targets this component, so this handler never asks
     * for a redirect.
     */
    public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception {
        
        if (!eventTargetedForThisComponent(request))
             return false;
        
        return false;
    }
    

	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception {
		// The table is null until some event has written SORT_PROPERTIES, and it is handed to the
		// model as it is.
		Hashtable props = (Hashtable) request.getSessionAttribute("SORT_PROPERTIES");
		String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		String rpage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		SortSelectionModel model = new SortSelectionModel(conn, 
	 			props, curStateId, rpage, destFormId, invokerComponent);
		// The history is looked up per state id, so the return page comes from the same state as
		// the dialog.
		HttpHistoryManager manager = 
			HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession(), curStateId);
		HttpHistory history = manager.getMostRecent();
		// The return handler is set only when that state has a recorded page.
		if (history != null) {
			model.setReturnHandler(history.getPageId());
		}
		// Stored under the component name so the later add, remove, direction and move events find
		// this same model.
		ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		return model;
	}
}
