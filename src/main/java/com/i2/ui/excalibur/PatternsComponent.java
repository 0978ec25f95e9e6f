package com.i2.ui.excalibur;

import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The save-pattern and delete-pattern dialogs of the power search page. The power search puts a
 * PatternsModel in the session (PATTERNS_MODEL) and sends the user here; this component writes
 * the dialog (PatternsXMLData), whose form goes back to the search page with the model's action
 * (savepattern or deletepattern), SELECTED_PATTERN_NAME, SELECTED_CONFIG_NAME and STATE.
 */
public class PatternsComponent extends ExcaliburComponent
{
	public static final String PATTERNS_MODEL = "PATTERNS_MODEL";

	public PatternsComponent()
	{
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		try
		{
			if (!UIHelper.checkLoggedIn(request))
				return;
			PatternsModel model = (PatternsModel) request.getSessionAttribute(PATTERNS_MODEL);
			if (model == null)
				throw new ExcaliburException("PatternsModel - Model not initialized.");
			new PatternsXMLData(model, getCurrentStateId(request), this, request).toXML();
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			Output.write("com.i2.ui.excalibur.PatternsComponent.invoke()", e.getMessage(), 3);
			throw new ExcaliburException(e, getComponentName() + " : " + e.getMessage());
		}
	}
}
