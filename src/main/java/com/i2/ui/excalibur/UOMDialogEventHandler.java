package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Implement component business logic. This class handles the events
 * triggered from the Excalibur UOM dialog component user interface.
 */
public class UOMDialogEventHandler extends ExcaliburEventHandler
{
    public UOMDialogEventHandler(ExcaliburComponent handler)
    {
        super(handler);
    }
    
    /**
     * Handles the dialog events. The "load" event creates a new model;
     * any other event restores the model from the session, creating it
     * if none exists yet.
     * 
     * @return an instance of {@link UOMDialogModel} to be used by the 
     * {@link ExcaliburComponent} control flow to display the UOM dialog.
     */
    public ExcaliburComponentModel handleEvent(String event, String curStateId, 
    	PageRequest request) throws ExcaliburException
    {
        try {
            // Events aimed at another component return whatever model is in the session, which may
            // be null.
            if (!eventTargetedForThisComponent(request))
                return ExcaliburUtil.getModel(_handler.getComponentName(), request);

            // A missing event is treated as a no-op, so the equals calls below cannot fail on null
            // and the model is restored.
            if (event == null) event = "noop";
            UOMDialogModel uomDialogModel = null;
            if (event.equals("load")) {
                uomDialogModel = (UOMDialogModel) doInitModel(curStateId, request);
            }
            else {
                uomDialogModel = (UOMDialogModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
                // If the session holds no model yet, one is built, so this path never returns
                // null.
                if (uomDialogModel == null) {
                    uomDialogModel = (UOMDialogModel) doInitModel(curStateId, request);
                }
            }
            return uomDialogModel;
        } catch (Exception e) {
        	// The stack trace is printed before wrapping, so the cause appears in the log even if
        	// the caller drops it.
        	e.printStackTrace();
            throw new ExcaliburException(e,"eXcalibur: "+ e.getMessage());
        }
    }
    
    /**
     * This component never redirects and always returns false.
     */
    public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception {
        if (!eventTargetedForThisComponent(request))
             return false;
        
        return false;
    }
	/**
	 * The property comes from the session under invokerComponent + "_PROP_FOR_UOM_DIALOG", so the
	 * invoking component must store it there first. The page is read from the raw "page" request
	 * parameter. The new model replaces any model in the session.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId,
	        PageRequest request) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		String destFormId = ExcaliburUtil.getParameter(request, _handler, "DEST_FORM_ID");
		String invokerComponent = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
        String selectedTextFieldName = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD");
        String selectedTextFieldValue = ExcaliburUtil.getParameter(request, _handler, "TEXT_FIELD_VALUE");
        String selectedUomFieldName = ExcaliburUtil.getParameter(request, _handler, "UOM_FIELD");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		XDFormProperty prop = (XDFormProperty)request.getSessionAttribute(invokerComponent+"_PROP_FOR_UOM_DIALOG");
		UOMDialogModel model = new UOMDialogModel(conn, curStateId, request.getParameter("page"), prop, invokerPage,
			invokerComponent, destFormId, selectedTextFieldName, selectedTextFieldValue, selectedUomFieldName);
        ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		return model;
	}
}
