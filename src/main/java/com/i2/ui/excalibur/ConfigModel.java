package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;

/**
 * What the configuration page (ConfigComponent) works on: the form of the calling component, the
 * form (configuration) and pattern the user chooses, and the URLs that take the user back to the
 * caller with the choice (apply) or without it (cancel). The caller stores it as the state
 * attribute named after ConfigComponent and reads the choice back when it gets its apply event.
 */
public class ConfigModel extends ExcaliburComponentModel
{
	protected XDForm _xdForm = null;
	protected XDForm _selectedForm = null;
	protected String _selectedPattern = null;
	protected String _owningClassDBName = null;
	protected String _applyURL = null;
	protected boolean _includeSubclassDEFAULTProperties = false;
	protected boolean _showCompoundForms = true;
	protected boolean _showPatterns = true;
	protected boolean _hidePropsInSearchForm = false;

	public ConfigModel(XDConnection conn, String stateId, String page, XDForm xdForm, String returnHandler,
		String applyURL, String cancelURL)
	{
		this(conn, stateId, page, xdForm, returnHandler, applyURL, cancelURL, false);
	}

	/**
	 * @param xdForm the caller's current form; its class and form type give the choices
	 * @param returnHandler the name of the calling component
	 * @param applyURL where to go with the choice made
	 * @param cancelURL where to go without a choice
	 * @param includeSubclassDEFAULTProperties whether a DEFAULT form is built with the properties of
	 * the subclasses
	 */
	public ConfigModel(XDConnection conn, String stateId, String page, XDForm xdForm, String returnHandler,
		String applyURL, String cancelURL, boolean includeSubclassDEFAULTProperties)
	{
		super(conn, stateId, page);
		_xdForm = xdForm;
		_selectedForm = xdForm;
		_applyURL = applyURL;
		_includeSubclassDEFAULTProperties = includeSubclassDEFAULTProperties;
		setReturnHandler(returnHandler);
		setCancelURL(cancelURL);
	}

	/**
	 * @return the caller's form
	 */
	public XDForm getXDForm()
	{
		return _xdForm;
	}

	public XDForm getSelectedForm()
	{
		return _selectedForm;
	}

	public void setSelectedForm(XDForm selectedForm)
	{
		_selectedForm = selectedForm;
	}

	public String getSelectedPattern()
	{
		return _selectedPattern;
	}

	public void setSelectedPattern(String selectedPattern)
	{
		_selectedPattern = selectedPattern;
	}

	/**
	 * @return the DB name of the class that owns the chosen form; without a recorded owner, the
	 * base class of the chosen form
	 */
	public String getOwningClassDBName()
	{
		if (_owningClassDBName == null && _selectedForm != null)
		{
			try
			{
				return _selectedForm.getBaseXDClass().getDBName();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return _owningClassDBName;
	}

	public void setOwningClassDBName(String owningClassDBName)
	{
		_owningClassDBName = owningClassDBName;
	}

	public String getApplyURL()
	{
		return _applyURL;
	}

	public boolean isIncludeSubclassDEFAULTProperties()
	{
		return _includeSubclassDEFAULTProperties;
	}

	public boolean isShowCompoundForms()
	{
		return _showCompoundForms;
	}

	public void setShowCompoundForms(boolean showCompoundForms)
	{
		_showCompoundForms = showCompoundForms;
	}

	public boolean isShowPatterns()
	{
		return _showPatterns;
	}

	public void setShowPatterns(boolean showPatterns)
	{
		_showPatterns = showPatterns;
	}

	public boolean isHidePropsInSearchForm()
	{
		return _hidePropsInSearchForm;
	}

	public void setHidePropsInSearchForm(boolean hidePropsInSearchForm)
	{
		_hidePropsInSearchForm = hidePropsInSearchForm;
	}
}
