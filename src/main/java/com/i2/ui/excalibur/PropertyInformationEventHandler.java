package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Handles the events of the property information page. The model comes from the session
 * (PROPERTY_INFORMATION_MODEL, stored by the page that opened the information). The event
 * "changetab" with parameter TAB (general, display, search or misc) switches the tab shown; every
 * other event shows the model as it is.
 */
public class PropertyInformationEventHandler extends ExcaliburEventHandler
{
	public static final String EVENT_CHANGE_TAB = "changetab";

	public PropertyInformationEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		PropertyInformationModel model =
			(PropertyInformationModel) request.getSessionAttribute("PROPERTY_INFORMATION_MODEL");
		if (model == null)
			throw new ExcaliburException("PropertyInformationModel - Model not initialized.");
		if (EVENT_CHANGE_TAB.equals(event) && eventTargetedForThisComponent(request))
		{
			String tab = ExcaliburUtil.getParameter(request, _handler, "TAB");
			if (tab != null)
				model.setTab(tab.trim().toLowerCase());
		}
		return model;
	}

	public PropertyInformationModel afterHandleEvent(String event, String curStateId, PageRequest request,
		ExcaliburComponentModel model, boolean isRedirected) throws ExcaliburException
	{
		return (PropertyInformationModel) model;
	}
}
