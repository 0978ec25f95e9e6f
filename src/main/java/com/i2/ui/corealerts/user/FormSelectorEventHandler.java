package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

/**
 * Event handler for the form selector. It builds the model on load and otherwise reuses the one
 * kept in the session.
 */
public class FormSelectorEventHandler extends ExcaliburEventHandler {

    public FormSelectorEventHandler(FormSelectorComponent handler)
	{
		super(handler);
    }

	/**
	 * Hook with no action by default.
	 */
	public void beforeHandleEvent(String event, String curStateId,
								   PageRequest request, FormSelectorModel model) throws ExcaliburException {

	}

	/**
	 * Hook that returns the model unchanged by default.
	 */
	public FormSelectorModel afterHandleEvent(String event, String curStateId,
											  PageRequest request, FormSelectorModel model, boolean isRedirected)
		   throws ExcaliburException
	{
		return model;
	}

	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
			Output.writeWithSessionId(request, "Start FormSelectorEventHandler->doInitModel()", 5);

        // Holds a vector of the predefined forms stored in the session
        Vector forms = (Vector)request.getSessionAttribute("PRE_DEFINED_FORMS");
		// The predefined forms must already be in the session; without them no model can be built.
		if (forms == null)
			throw new ExcaliburException("SubscriptionConfigurationModel - Display Forms not initialized.");
		
		String invokerForm = ExcaliburUtil.getParameter(request, _handler, "invokerForm");
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		FormSelectorModel model = new FormSelectorModel(conn, curStateId, page, forms, invokerForm);
		// Replaces any earlier model in the session under the key that getSavedModel reads.
		request.setSessionAttribute(_handler.getComponentName() + "_MODEL", model);
		
		if (Output.Debug)
			Output.writeWithSessionId(request, "End FormSelectorEventHandler->doInitModel()", 5);
			
		return model;
	}

	/**
	 * Method called for handling an ExcaliburNavigation event. This method can be overridden to
	 * add handler functionality.
	 *
	 * @param  event Event to handle
	 * @param  curStateId Current state Id
	 * @param  request Page request
	 * @throws ExcaliburException if handling the event fails
	 *
	 * @return ExcaliburComponentModel Saved model
	*/
	public ExcaliburComponentModel handleEvent(String event, String curStateId,
											   PageRequest request)
		throws ExcaliburException
	{
		try {
			FormSelectorModel model = null;
			long starttime = 0;

			if(Output.Debug) {
				Output.writeWithSessionId(request, "Start FormSelectorEventHandler->handleEvent()", 5);
				starttime = System.currentTimeMillis();
			}

			// check if event is targeted for this component. If not, get the saved model
			if(eventTargetedForThisComponent(request)) {

				// A targeted request without an event is treated as a load.
				if (event == null) {
					event = "load";
				}

				if ( Output.Debug ) {
					Output.write("Event to be Handled ::: " + event, 1);
				}

				// A blank event or "load" always builds a fresh model.
				if (event.trim().length() == 0 || event.equals("load")) {
					model = (FormSelectorModel) doInitModel(curStateId, request);
				}
				else {
					// Any other event reuses the saved model and only builds one when none is
					// stored. The early return skips the end-of-handling debug log.
					model = getSavedModel(curStateId, request);
					if (model == null) {
						model = (FormSelectorModel) doInitModel(curStateId, request);
					}
					return model;
				}
			}
			else {
				// Events for other components get the saved model, which is null if none was ever
				// stored.
				return getSavedModel(curStateId, request);
			}

			if (Output.Debug) {
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(request, "End ExcaliburNavigationEventHandler->handleEvent(): Total Time: " + diff + " milliseconds", 5);
			}

			return model;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}
	
	/**
    * Determines if the normal event handling should be short circuited. This component
    * never redirects.
	*/
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		// Returns false on both paths, so invoke never takes the redirect branch.
		if(!eventTargetedForThisComponent(request)) {
			return false;
		}
		return false;
	}

	/**
	 * Get the previously saved model from the user's session.
	 *
	 *  @param request PageRequest object containing data about this request
	 *  @exception Exception when exception in retriving saved model
	 *  @return Saved model, or null if none is stored
	*/
	protected FormSelectorModel getSavedModel(String curStateId, PageRequest request) throws Exception {
		FormSelectorModel model = (FormSelectorModel)request.getSessionAttribute(_handler.getComponentName() + "_MODEL");
		return model;
	}

}
