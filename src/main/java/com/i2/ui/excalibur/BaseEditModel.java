package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;

import java.util.Hashtable;
import java.util.Vector;

/**
 * State shared by the edit pages (single edit, group edit, bulk update): the item set being
 * edited, where cancel leads to, the units the user picked per column, and the page settings
 * (form, pattern, pointer picked in the item selector, system fields shown).
 * <p>
 * Unlike the other component models, an edit model keeps one alert: setAlert replaces the alert
 * shown before, so the last message of an edit is the one the user sees.
 */
public class BaseEditModel extends ExcaliburComponentModel
{
	protected XDItemSet _xdItemSet = null;
	protected XDClass _xdClass = null;
	protected String _cancelPage = null;
	protected String _currentXDFormName = null;
	protected String _currentPattern = null;
	protected String _selectedPointerAlias = null;
	protected boolean _comingFromItemSelector = false;
	protected boolean _showSystemFields = false;
	protected Vector _uniqueXDFormDescriptors = null;
	protected ConfigModel _configModel = null;

	/** Column alias (String) to the unit the user picked for it (XDUOM). */
	protected Hashtable _displayUOMs = new Hashtable();

	public BaseEditModel(XDConnection conn, XDItemSet itemSet, String cancelPage, String cancelURL,
		String stateId, String page)
	{
		super(conn, stateId, page);
		_xdItemSet = itemSet;
		_cancelPage = cancelPage;
		setCancelURL(cancelURL);
	}

	public XDItemSet getXDItemSet()
	{
		return _xdItemSet;
	}

	public void setXDItemSet(XDItemSet itemSet)
	{
		_xdItemSet = itemSet;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public void setXDClass(XDClass xdClass)
	{
		_xdClass = xdClass;
	}

	public void setState(String stateId)
	{
		_state = stateId;
	}

	public String getCancelPage()
	{
		return _cancelPage;
	}

	/**
	 * Replaces the alert shown before; null clears it.
	 */
	public void setAlert(String alert)
	{
		_alerts = new Vector();
		super.setAlert(alert);
	}

	/**
	 * @return the unit the user picked for the column, or null when none was picked
	 */
	public XDUOM getDisplayUOM(XDFormProperty column) throws XDException
	{
		if (column == null)
			return null;
		return (XDUOM) _displayUOMs.get(column.getUniqueIdentificationString());
	}

	/**
	 * Records the unit the user picked for the column; null forgets it.
	 */
	public void setDisplayUOM(XDFormProperty column, XDUOM uom) throws XDException
	{
		if (column == null)
			return;
		String alias = column.getUniqueIdentificationString();
		if (uom == null)
			_displayUOMs.remove(alias);
		else
			_displayUOMs.put(alias, uom);
	}

	public String getCurrentXDFormName()
	{
		return _currentXDFormName;
	}

	public void setCurrentXDFormName(String formName)
	{
		_currentXDFormName = formName;
	}

	public String getCurrentPattern()
	{
		return _currentPattern;
	}

	public void setCurrentPattern(String patternName)
	{
		_currentPattern = patternName;
	}

	/**
	 * @return the alias of the pointer the item selector was opened for
	 */
	public String getSelectedPointerAlias()
	{
		return _selectedPointerAlias;
	}

	public void setSelectedPointerAlias(String alias)
	{
		_selectedPointerAlias = alias;
	}

	public boolean isComingFromItemSelector()
	{
		return _comingFromItemSelector;
	}

	public void setIsComingFromItemSelector(boolean comingFromItemSelector)
	{
		_comingFromItemSelector = comingFromItemSelector;
	}

	public boolean getShowSystemFields()
	{
		return _showSystemFields;
	}

	public void setShowSystemFields(boolean show)
	{
		_showSystemFields = show;
	}

	public void toggleShowSystemFields()
	{
		_showSystemFields = !_showSystemFields;
	}

	/**
	 * @return the edit forms offered for the class (XDFormDescriptor), or null
	 */
	public Vector getUniqueXDFormDescriptors()
	{
		return _uniqueXDFormDescriptors;
	}

	public void setUniqueXDFormDescriptors(Vector descriptors)
	{
		_uniqueXDFormDescriptors = descriptors;
	}

	/**
	 * @return the model of the form selection page opened from this page, or null
	 */
	public ConfigModel getConfigModel()
	{
		return _configModel;
	}

	public void setConfigModel(ConfigModel configModel)
	{
		_configModel = configModel;
	}

	/**
	 * Copies the page settings of this model into another one (used when a model is cloned).
	 */
	protected void copySettingsTo(BaseEditModel target)
	{
		target._xdClass = _xdClass;
		target._cancelPage = _cancelPage;
		target._cancelURL = _cancelURL;
		target._returnHandler = _returnHandler;
		target._currentXDFormName = _currentXDFormName;
		target._currentPattern = _currentPattern;
		target._selectedPointerAlias = _selectedPointerAlias;
		target._showSystemFields = _showSystemFields;
		target._uniqueXDFormDescriptors = _uniqueXDFormDescriptors;
		target._displayUOMs = new Hashtable(_displayUOMs);
	}
}
