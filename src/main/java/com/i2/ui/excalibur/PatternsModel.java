package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDPatternTypeENC;

/**
 * The save-pattern and delete-pattern dialogs of the power search: the search form whose patterns
 * are saved or deleted, its class, the action the dialog returns with (savepattern or
 * deletepattern, with SELECTED_PATTERN_NAME and SELECTED_CONFIG_NAME) and the page to return to.
 * The power search keeps it in the session as PATTERNS_MODEL.
 */
public class PatternsModel extends ExcaliburComponentModel
{
	public static final String SAVE_PATTERN = "savepattern";
	public static final String DELETE_PATTERN = "deletepattern";

	protected XDForm _xdForm = null;
	protected XDClass _xdClass = null;
	protected String _action = null;
	protected String _destFormId = null;

	/**
	 * @param action savepattern or deletepattern: the event sent back to the search page
	 * @param page the search page to return to
	 * @param returnHandler the search component
	 * @param destFormId the HTML form of the search page that gets the result
	 */
	public PatternsModel(XDForm xdForm, XDClass xdClass, String action, XDConnection xdConn, String stateId, String page,
		String returnHandler, String destFormId)
	{
		super(xdConn, stateId, page);
		_xdForm = xdForm;
		_xdClass = xdClass;
		_action = action;
		_destFormId = destFormId;
		setReturnHandler(returnHandler);
	}

	public XDForm getXDForm()
	{
		return _xdForm;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public String getAction()
	{
		return _action;
	}

	public String getDestFormId()
	{
		return _destFormId;
	}

	/**
	 * @return the name of the form (configuration) the patterns belong to
	 */
	public String getConfigName() throws XDException
	{
		return _xdForm.getName();
	}

	/**
	 * @return the labels of the search patterns saved for the form
	 */
	public String[] getPatternLabels() throws XDException
	{
		XDForm helperForm = _xdForm.getHelperXDForm();
		String[] labels = (helperForm != null ? helperForm : _xdForm).getPatternLabels(XDPatternTypeENC.SEARCHRESULT);
		return labels == null ? new String[0] : labels;
	}
}
