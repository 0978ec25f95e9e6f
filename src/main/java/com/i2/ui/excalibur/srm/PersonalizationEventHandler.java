/*
 * Handles the personalization component's web events. handleEvent dispatches load, noop,
 * changeview and save to methods that create or fetch the PersonalizationModel stored per
 * component through ExcaliburUtil. Those methods switch the model's view, or merge form input into
 * the personalizable entity and save it. A load must come first, since the other events read the
 * saved model and otherwise get null. Events aimed at another component just return the saved
 * model.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;

/**
 * PersonalizationEventHandler Class  
 *
 */

public class PersonalizationEventHandler extends ExcaliburEventHandler {
    public PersonalizationEventHandler(ExcaliburComponent eh) {
        super(eh);
    }

    /**
     * handlRedirectEvents  
     *
     * @param eventName String
     * @param stateName String
     * @param request PageRequest
     * @throws Exception -  
     * @return boolean
     */
     public boolean handlRedirectEvents(String eventName, String stateName, PageRequest request) throws Exception {

        // For events aimed at another component, returns true when fetching the saved model fails
        // or finds none, and false when one exists. For events aimed here, bRedirectHandled stays
        // false, so no redirect happens and false is returned.
        boolean bRedirectHandled = false;
        String sRedirectURL = null;
        PersonalizationModel model =  null;
        
        boolean isEventHandledByThisModel = eventTargetedForThisComponent(request);
        
        if (!isEventHandledByThisModel) {
           try {
              model =(PersonalizationModel) getSavedModel(request);
           } catch (Exception e) {
              return true;
           }
            if (model == null) {
               return true;
            }
            else{
               return false;
            }
        }

        if ( bRedirectHandled ){
           UIHelper.redirect(request, sRedirectURL);
        }
        return bRedirectHandled;
     }
    

    /**
     * handleEvent  
     *
     * @param eventName String
     * @param stateName String
     * @param request PageRequest
     * @throws ExcaliburException -  
     * @return ExcaliburComponentModel
     */
    public ExcaliburComponentModel handleEvent(String eventName, String stateName, PageRequest request)
            throws ExcaliburException {

        // Any exception, including a ClassCastException from the model casts, is printed and
        // rethrown wrapped in ExcaliburException; an event name not listed below returns null.
        try {
            boolean isEventHandledByThisModel = eventTargetedForThisComponent(request);
            if (!isEventHandledByThisModel) {
                return getSavedModel(request);
            }

            PersonalizationModel model =  null;

            // handle the init model event
            if (eventName.equalsIgnoreCase("load")) {
               model = (PersonalizationModel)doInitModel(stateName, request);
           } else if (eventName.equalsIgnoreCase("noop")) {
                //No event, this is to handle redirect effectively
                model = getSavedModel(request);
                // A noop resets the view to DEFAULT when a model exists, and otherwise returns
                // null.
                if (model != null) {
                    model.setView(PersonalizationModel.View.DEFAULT);
                }
           } else if (eventName.equalsIgnoreCase("changeview")) {
                model =(PersonalizationModel) doChangeView(stateName, request);
           } else if (eventName.equalsIgnoreCase("save")){
                model  =(PersonalizationModel)  doSave(stateName, request);
           }
            return model;
        } catch (Exception e) { // for any other unhandled exceptions
            e.printStackTrace();
            throw new ExcaliburException(e, e.getMessage());
        }

    }
    
    /**
     * doInitModel  
     *
     * @param stateName String
     * @param request PageRequest
     * @throws Exception - 
     * @return ExcaliburComponentModel
     */
    public ExcaliburComponentModel doInitModel(String stateName, PageRequest request) throws Exception {

        XDConnection xdConn = UIHelper.getSavedXDConnection(request);

        // Builds a fresh model from the session's saved XD connection and the invoked page;
        // storing it below replaces any model saved earlier for this component.
        PersonalizationModel model =(PersonalizationModel) ((PersonalizationComponent)_handler).createModel(xdConn,stateName,_handler.getInvokedPage(request));

        HttpHistoryManager cHM = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
        HttpHistory hist = cHM.getMostRecent();
        // The most recent history entry's page becomes the model's return handler, which later
        // goes into the session info written with the page XML.
        if ( hist != null ){
           String sCancelPage = hist.getPageId();
           if ( sCancelPage !=  null )
              model.setReturnHandler(sCancelPage);
        }
        
        model.setPersonalizableEntity(PZUtils.getPersonalizableEntity(request));
        ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
        return model;
    }
    
    /**
     * doChangeView  
     *
     * @param stateName String
     * @param request PageRequest
     * @throws Exception - 
     * @return ExcaliburComponentModel
     */
    public ExcaliburComponentModel doChangeView(
        String stateName, PageRequest request) throws Exception {
        PersonalizationModel model = (PersonalizationModel) getSavedModel(request);
        // A missing VIEW parameter resets the view to DEFAULT, "ADMIN" in any letter case switches
        // to ADMIN, and any other value leaves the current view. A null saved model makes this
        // throw.
        String sViewString = ExcaliburUtil.getParameter(request, _handler, "VIEW");
        if ( sViewString == null ){
           model.setView(PersonalizationModel.View.DEFAULT);
           return model;
        }
        if ( sViewString.equalsIgnoreCase(PersonalizationModel.View.ADMIN.toString())){
              model.setView(PersonalizationModel.View.ADMIN); 
        }
        
        return model;
    }

    public ExcaliburComponentModel doSave(String stateName, PageRequest request) throws Exception{
        PersonalizationModel model = (PersonalizationModel) getSavedModel(request);
        PersonalizableEntity PE =   model.getPersonalizableEntity();
        // Form input is merged into the entity before save so that the submitted values are what
        // gets stored; without an entity nothing is saved.
        if ( PE != null ) {
           PE.mergeFormInput(request);
           PE.save();
        }
        return model;
    }

    /**
     * getSavedModel()  
     *
     * @param request PageRequest
     * @throws Exception - 
     * @return PersonalizationModel
     */
    public PersonalizationModel getSavedModel(PageRequest request) throws Exception {
        PersonalizationModel model = (PersonalizationModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
        return model;
    }
    
    /**
     * Filters the entity class on S_PZE_TYPE equal to the CHANNEL type string, then steps through
     * every matching item.
     */
    public void doInitFromDatabase(PersonalizationModel model, PersonalizationConfigData configData)throws Exception{
       // Query the personalizable entities of type CHANNEL
    
        XDClass xdClass_PE = ((XDBaseConnection)model.getXDConnection()).getXDClassByDBName("S_PZE_CLASS");
        XDForm xdForm_PE = xdClass_PE.getDefaultXDForm();
        XDFormProperty xdFormProperty = xdForm_PE.getXDFormPropertyByDBName("S_PZE_TYPE");
        xdFormProperty.setStringValue(PersonalizableEntity.Type.CHANNEL.toString());

        XDItemSet xdItemSet_PE = xdForm_PE.getXDItemSet();
        Enumeration enum_PE =xdItemSet_PE.allItems();
        while (enum_PE.hasMoreElements()){
           enum_PE.nextElement();
        }
	}

}
