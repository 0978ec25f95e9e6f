package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

/**
 * Handles the switch, remove, close and load events of the compare window. The model is saved as a
 * state attribute under the component name for each state ID.
 */
public class CompareEventHandler extends CompareDetailsEventHandler {
    public CompareEventHandler(String event, ExcaliburComponent handler){
        super(handler);
    }

    public void beforeHandleEvent(
        String event,
        String currentStateId,
        PageRequest request,
        AttachmentsModel model)
        throws ExcaliburException {
    }

    public CompareDetailsModel afterHandleEvent(
        String event,
        String currentStateId,
        PageRequest request,
        CompareDetailsModel model,
        boolean isRedirected)
        throws ExcaliburException
    {
    	return model;
    }

    /**
     * This method is responsible for handling events for this component
     */
	public ExcaliburComponentModel handleEvent(
		String event,
		String currentStateId,
		PageRequest request)
		throws ExcaliburException {

		CompareDetailsModel model = null;
		Vector items = null;
		XDItem item = null;
		String[] objectIds = null;
		String objectId = null;

        try {
            // Events for other components leave the saved model unchanged. The result is null if
            // none was saved.
            if (!eventTargetedForThisComponent(request)) {
                return getSavedModel(currentStateId, request);
            }
            // To select an item for detail display of compare window

            if (event != null && (event.compareToIgnoreCase("switch")==0)) {
                model = getSavedModel(currentStateId, request);

                // A missing parameter sets the selection to null.
                objectId =  ExcaliburUtil.getParameter(request, _handler, "compare_itemid");
                if (model != null) {
                    model.setObjectId(objectId);
                }

            }
            // To remove items from compare window
            else if (event != null && event.equals("remove")) {
                model = getSavedModel(currentStateId, request);
                
                objectIds =
				        ExcaliburUtil.getParameterValues(request, _handler, "compare_itemid");
				            
                // Matches are gathered first and removed afterwards, because removing during the
                // scan would shift indices against the fixed numItems. A repeated ID adds the same
                // item twice, and the second removeElement finds nothing.
                if (model != null && objectIds != null) {
                    items = model.getItems();
                    int numObjIds = objectIds.length;
                    int numItems = items.size();
                    Vector removeVector = new Vector();
        
                    for (int i=0; i<numObjIds; i++) {
                        objectId = objectIds[i];
        
                        for (int j=0; j<numItems; j++) {
                            item = (XDItem) items.elementAt(j);
                            
                            if (((XDObject) item).getObjectID().equals(objectId)) {
                                removeVector.addElement(item);
                            }
                        }
                    }
        
                    for (int k=0; k<removeVector.size(); k++) {
                        item = (XDItem) removeVector.elementAt(k);
                        items.removeElement(item);
                    }
                }
                
                // Selection is cleared on every remove, even when no IDs were sent.
                if (model != null) {
                    model.setObjectId(null);
                }
            } else if (event != null && event.equals("close")) {
                model = getSavedModel(currentStateId, request);
                // The saved model is dropped before the flag is set. The returned model still
                // reports the cancel in this response, but the next request finds no saved model.
                _handler.removeStateAttribute(currentStateId,request,_handler.getComponentName());
                model.setCompareCancelled(true);
            } else if (event != null && event.equals("load")) { 
                //In details mode every request is considered a fresh one
                String mode = ExcaliburUtil.getParameter(request, _handler, "mode");
                // Details mode always builds a new model and replaces the saved one.
                if (mode!= null && mode.equals("details")) {
                    model = doCreateNewModel(currentStateId, request);
					_handler.setStateAttribute(currentStateId, request, 
									_handler.getComponentName(), model); 
                    
                } else {          
                    model = getSavedModel(currentStateId, request);
                    
                    if(model != null) {
                        boolean isModelInDetailsMode = false;
                        
                        //Check for details mode
                        if (model!= null && model.getMode()!= null && 
                            		model.getMode().equals("details"))
                        {
							isModelInDetailsMode = true;
                        }                                     	
                        if(!isModelInDetailsMode){                       	
                            //We need to add additional Target to existing target only when we are sure that existing 
                            //is not of type details mode.                        	

                            items = (Vector) new ExcaliburUtil().getStateAttribute(
                            		currentStateId, request, "compare_itemdetails");
                            String modelclassname = model.getClassName();
                            String modelconfigname = model.getFormName();
                            item = (XDItem) items.elementAt(0);
                            String baseClass = item.getXDForm().getBaseXDClass().getLabel();
                            String baseForm = item.getXDForm().getLabel();
                            //We need to add additional Target to existing target only when we are sure that existing 
                            //and newly selected target are of same class and config. 
                            if(modelclassname.equals(baseClass) && modelconfigname.equals(baseForm)){
                                model.addItems(items);
                                model.setObjectId(null);
                            }else{
                            	//TODO We need to generate details for newly selected target in case of mixed targets that should be changed.   
                            	model = doCreateNewModel(currentStateId, request);
								_handler.setStateAttribute(currentStateId, request,
										_handler.getComponentName(), model);
                            }
                        }else{                     
                            //If existing mode is of details mode then we need to generate the model on the basis of
                            // the newly selected target.
                            model = doCreateNewModel(currentStateId, request);
							_handler.setStateAttribute(currentStateId, request,
										_handler.getComponentName(), model);
                        
                        }  
                    }else{ 
                        //If there is no previous compare model, or for first time or for details mode we need to generate model 
                        //and add it to state attribute to be referred during next request. This is equivalent to doing an explicit doInitModel().
                        model = doCreateNewModel(currentStateId, request);
						_handler.setStateAttribute(currentStateId, request, 
									_handler.getComponentName(), model);
                        
                    }
                }
            } else {
                model = getSavedModel(currentStateId, request);
            }
        } catch (Exception e) {
			// Any exception, runtime ones included, is wrapped with its message prefixed by
			// "eXcalibur: ".
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
    
        return model;
    }
    
    /**
     * This method is responsible for creating a new model for the details
     * component -- supporting both details and compare mode. Usually this is called when compare
     * mode as initiated for the first time. 
     * <br>
     * All parameters are passed in through the request.
     * 
     */
    public CompareDetailsModel doCreateNewModel(String stateId, PageRequest request)
		throws XDException, Exception
	{
		CompareDetailsModel model = null;
		String mode = ExcaliburUtil.getParameter(request, _handler, "mode");
		
		//Initialize the details of the selected target
		if (mode!= null && mode.equals("details"))
		{
			// Get the current connection
			XDConnection conn = UIHelper.getSavedXDConnection(request);
			
			String clsName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
			String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
			
			if(clsName != null && objId != null)
			{
				XDClass xdClass = ((XDBaseConnection)conn).getXDClassByDBName(clsName);
				
				XDItemSet xdItemSet = null;
				XDForm xdForm = null;
				
				//If compare details is not specified show details form 
				CompareDetailsConfig configData = ((CompareComponent)_handler).getConfigDataSource();
				// The SEARCHRESULT preferred form is used when configured. The detail form is the
				// fallback when there is none.
				if (configData.isShowPreferredForm())
				{
					xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,false);
					if (xdForm == null)
						xdForm = xdClass.getDetailXDForm();			
				}
				else
					xdForm = xdClass.getDetailXDForm();
				
				xdItemSet = xdForm.getXDItemSet();
				// The set is emptied and one blank row inserted, so row 0 is the only row filled
				// below.
				xdItemSet.removeAllRows();
				xdItemSet.insertRowAtBeginning();
			
				// Set the XDObject and fetch the details
				XDItem item = null;
				XDObject obj = ((XDBaseConnection)conn).getXDObject(objId);
				// For a class that is not a bottom class, the object's bottom class replaces it
				// and the form and item set are chosen again from it. The fetched row then uses
				// the most specific form.
				if(!xdClass.isBottomClass())
				{
					obj = ((XDBaseConnection)conn).getXDObject(objId);
					xdClass = obj.getBottomXDClass();
					
					//If compare details is not specified show details form 
					if (configData.isShowPreferredForm())
					{
						xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
						if(xdForm == null)
							xdForm = xdClass.getDetailXDForm();						
					}
					else
					{
						xdForm = xdClass.getDetailXDForm();
					}
					
					xdItemSet = xdForm.getXDItemSet();
					xdItemSet.removeAllRows();
					xdItemSet.insertRowAtBeginning();
				}
				
				xdItemSet.setXDObject(0, obj);	
				xdItemSet.fetchValues(0);	
				//Since it selected item has to show details we have added the item to compare details items.
				item = xdItemSet.getXDItem(0);
				Vector items = new Vector();	
				items.addElement(item);			
				//Add newly created items to state attribute
		        new ExcaliburUtil().setStateAttribute(stateId, request, "compare_itemdetails", items);
			}
		}
		
		//Create the model with new item details
		model = (CompareDetailsModel) doInitModel(stateId, request);
		// Without a mode parameter the model's mode is left untouched.
		if(mode!= null)
		{
			//Set the mode of the model 
			model.setMode(mode);
		}
		return model;
	}
	
	/**
	 * This returns the compare details model for future reference in the same state.
	 * <br>
	 * 
	 */
	public CompareDetailsModel getSavedModel(String currentStateId, PageRequest request)
	{
	    // Returns null when nothing is saved for this state and component.
	    CompareDetailsModel model = (CompareDetailsModel) _handler.getStateAttribute(
	        currentStateId,
	        request,
	        _handler.getComponentName());
	    return model;
	}
}
