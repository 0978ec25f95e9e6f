package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Implement a component that will render controls for users to
 * choose property values associated with a particular property.
 * <p>
 * This is an eXcalibur component, as such it implements a set of basic
 * operations needed by all eXcalibur components. The framework calls
 * <br><br>
 * <code>
 * component.invoke(PageRequest request)
 * </code>
 * <br><br>
 * to process the client UI form and render the corresponding XML
 * output.
 */
public class ValidValuesComponent extends ExcaliburComponent
	{
    /**
     * Create the object that renders the model of this component as XML.
     */
    public ValidValuesXMLData 
		getXMLDataSource(
				XMLData data, 
				ValidValuesConfigData configData, 
				ValidValuesModel model, 
				String stateId,
				PageRequest request) 
		throws Exception
        {
        return  new ValidValuesXMLData(data, configData, model, stateId, this, request);
        }
    
    /** 
     * Create the object that represents an instance of configuration 
     * data associated with this component.
     * @return The configuration data that this component utilizes. In
	 * the case of {@link ValidValuesComponent} an object of type
	 * {@link ValidValuesConfigData} is returned.
     * 
     */
    public ValidValuesConfigData
		getConfigDataSource() 
        throws Exception 
        {
        return new ValidValuesConfigData(this);
        }
    
	protected ValidValuesEventHandler getEventHandler()
		{
		return new ValidValuesEventHandler(this);
		}
	
    /**
     * Implement the multi step component operations:
     * <ul>
     * <li> Restore the model from the user session; it must already
     * be initialized with a property.
     * <li>call the eventHandler.beforeHandleEvent() method for
     * optional preprocessing.
     * <li>call the eventHandler.handleEvent() method which processes
     * the user event.
     * <li>call the eventHandler.afterHandleEvent() method for
     * optional postprocessing.
     * <li>Render the results through the ValidValuesXMLData object
     * returned by getXMLDataSource.
     * </ul>
     */
	public void invoke(PageRequest request) throws ExcaliburException
        {
		try 
			{
            // A request that is not logged in ends here and renders nothing.
            if (!UIHelper.checkLoggedIn(request)) return;
            
    		
    		// This component never creates its model. The caller must put a model that holds a
    		// property into the session under VALID_VALUES_MODEL, or the lines below throw.
    		ValidValuesModel model = (ValidValuesModel)request.getSessionAttribute("VALID_VALUES_MODEL");
    		
    		if (model == null) {
    		    throw new ExcaliburException("ValidValuesModel - Model not initialized.");
    		}
    		XDFormProperty prop = (XDFormProperty)model.getXDProperty();
    		if (prop == null) {
    		    throw new ExcaliburException("ValidValuesModel::getXDProperty - Model not initialized.");
    		}
            
			String event = getEvent(request);
			if (event == null) event = "noop";
	        String curStateId = getCurrentStateId(request);
	        
	        // If there is no current state, create a new one.
	        if (curStateId == null) {
	        	// A request without a state gets a new one, so handlers always receive a state id.
	        	HttpState newState = ExcaliburUtil.newState(request);
	        	curStateId = newState.getId();
	        }
	        
			ValidValuesEventHandler eventHandler = (ValidValuesEventHandler)getEventHandler();
			ValidValuesConfigData configData = (ValidValuesConfigData)getConfigDataSource();

			// The pre-processing step sees the session model. After that, the handler's return
			// value replaces it.
			eventHandler.beforeHandleEvent(event, curStateId, request, model);
			model = (ValidValuesModel)eventHandler.handleEvent(event, curStateId, request);
			// The redirect flag is always passed as true.
			model = (ValidValuesModel)eventHandler.afterHandleEvent(event, curStateId, request, model, true);
	
			XMLData data  = (XMLData)request.getXMLData();          
			ValidValuesXMLData ValidValuesXMLData = 
				getXMLDataSource(data, configData, model, curStateId, request);
			// Writes into the XMLData given to the constructor above.
			ValidValuesXMLData.toXML();
			}
        catch(Exception e)
            {
			// The trace is printed, then every failure, including the checks above, is rewrapped
			// with the "eXcalibur: " prefix.
			e.printStackTrace();
            throw new ExcaliburException(e,"eXcalibur: "+ e.getMessage());
            }    
        }
	}
