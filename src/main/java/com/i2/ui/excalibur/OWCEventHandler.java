package com.i2.ui.excalibur;

import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Handles the spreadsheet view: load takes the result list handed over by the results page
 * (OWCUtils); any other event shows the model kept for the state.
 */
public class OWCEventHandler extends ExcaliburEventHandler
{
	public OWCEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			OWCModel model = (OWCModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
			if (!eventTargetedForThisComponent(request))
				return model;
			if ("load".equals(event) || model == null)
				model = doInitModel(curStateId, request);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * @throws ExcaliburException when no result list was handed over
	 */
	public OWCModel doInitModel(String curStateId, PageRequest request)
		throws Exception
	{
		ResultsModel resultsModel = OWCUtils.getResultsModel(request);
		if (resultsModel == null)
			throw new ExcaliburException("ResultsModel not available for the spreadsheet view. Session has probably expired");
		OWCModel model = new OWCModel(UIHelper.getSavedXDConnection(request), curStateId,
			_handler.getInvokedPage(request), resultsModel);
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
		return model;
	}
}
