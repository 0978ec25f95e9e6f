/*
 * Serves a property-information page from a model kept in the session. invoke first checks the
 * login, then loads the model and requires it to hold a property, makes sure a state id exists,
 * and runs the event handler's before, handle and after steps on the model. The resulting model is
 * handed, with fresh config data, to a PropertyInformationXMLData whose toXML writes the page XML
 * into the request's XMLData.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class PropertyInformationComponent extends ExcaliburComponent {

    public PropertyInformationXMLData getXMLDataSource(
        XMLData data, 
        PropertyInformationConfigData configData,
        PropertyInformationModel model,
        String stateId,
        PageRequest request)
        throws Exception {
        
        return new PropertyInformationXMLData(
            data,
            configData,
            model,
            stateId,
            this,
            request);
        }
    
    public PropertyInformationConfigData getConfigDataSource() throws Exception {
        return new PropertyInformationConfigData(this);
    }
        
    protected PropertyInformationEventHandler getEventHandler() {
        return new PropertyInformationEventHandler(this);
    }


    public void invoke(PageRequest request) throws ExcaliburException {
        PropertyInformationModel model = null;

        try {

            // Check if logged in.
            // If it returns false, we should stop processing by returning
            if ( ! UIHelper.checkLoggedIn(request) ) {
                // Returning without an exception means no XML is written for this request.
                return;
            }               
            
            // The model must already be in the session under this key; this component never
            // creates one.
            model = (PropertyInformationModel) request.getSessionAttribute("PROPERTY_INFORMATION_MODEL");
    
            if (model == null) {
                throw new ExcaliburException("PropertyInformationModel - Model not initialized.");
            }

            XDFormProperty prop = (XDFormProperty) model.getXDProperty();
            if (prop == null) {
                throw new ExcaliburException("PropertyInformationModel::getXDProperty - Model not initialized.");
            }

            String event = getEvent(request);
            String curStateId = getCurrentStateId(request);        
            // A request without a state id gets a new HttpState, so later steps always have an id
            // to pass along.
            if (curStateId == null) {
                HttpState newState = ExcaliburUtil.newState(request);
                curStateId = newState.getId();
            }

            PropertyInformationEventHandler eventHandler = getEventHandler();
            PropertyInformationConfigData configData = getConfigDataSource();                
            // The handler may replace the model, so each step's return value becomes the model
            // passed to the next step and to the XML source.
            eventHandler.beforeHandleEvent(event, curStateId, request, model);
            model = (PropertyInformationModel)eventHandler.handleEvent(event, curStateId, request);
            model = eventHandler.afterHandleEvent(event, curStateId, request, model, true);

            XMLData data = request.getXMLData();
    
            PropertyInformationXMLData propertyInformationXMLData = getXMLDataSource(data, configData, model, curStateId, request);
            propertyInformationXMLData.toXML();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Every exception from the steps above, including the ExcaliburExceptions thrown for a
            // missing model or property, is wrapped in a new ExcaliburException with an
            // "eXcalibur: " prefix.
            throw new ExcaliburException( e, "eXcalibur: " + e.getMessage());
        }
    }
}
