package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassFamilyENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;

/**
 * The related-classes navigator: the class whose relations are shown (or the subclass of it the
 * user moved to), the class families shown, and the relation the user opened (the class it starts
 * from, its pointer and direction, and a subclass of the related class opened below it). The
 * caller's page is left through the apply URL (with the chosen relation) or the cancel URL.
 */
public class NavigatorModel extends ExcaliburComponentModel
{
	protected XDClass _xdClass = null;
	protected String _invoker = null;
	protected String _applyURL = null;
	protected String _selectedSubClassName = null;
	protected XDClassFamilyENC[] _selectedClassFamilies = { XDClassFamilyENC.APPLICATION };
	protected String _expandedClassName = null;
	protected String _expandedPointerName = null;
	protected String _expandedPointerDir = null;
	protected XDClass _expandedSubClass = null;

	/**
	 * @param xdClass the class whose relations are shown
	 * @param invoker the name of the calling component
	 * @param cancelURL the caller's page without a choice
	 * @param applyURL the caller's page; the chosen relation is added to it
	 */
	public NavigatorModel(XDConnection xdConn, XDClass xdClass, String invoker, String cancelURL, String applyURL,
		String stateId, String page) throws XDException
	{
		super(xdConn, stateId, page);
		if (xdClass == null)
			throw new XDException("The navigator needs a class (CLS_NAME)");
		_xdClass = xdClass;
		_invoker = invoker;
		_applyURL = applyURL;
		_selectedSubClassName = xdClass.getDBName();
		setCancelURL(cancelURL);
		setReturnHandler(invoker);
	}

	/**
	 * @return the class the navigator was opened for
	 */
	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public String getInvoker()
	{
		return _invoker;
	}

	public String getApplyURL()
	{
		return _applyURL;
	}

	public void setSelectedSubClassName(String selectedSubClassName)
	{
		_selectedSubClassName = selectedSubClassName;
	}

	/**
	 * @return the class whose relations are shown
	 */
	public XDClass getSelectedSubClass() throws XDException
	{
		if (_selectedSubClassName == null || _selectedSubClassName.equals(_xdClass.getDBName()))
			return _xdClass;
		XDClass cls = getXDConnection().getXDClassByDBName(_selectedSubClassName);
		return cls == null ? _xdClass : cls;
	}

	public void setSelectedClassFamilies(XDClassFamilyENC[] families)
	{
		if (families != null && families.length > 0)
			_selectedClassFamilies = families;
	}

	/**
	 * @return whether classes of the family are shown
	 */
	public boolean isClassFamilySelected(XDClassFamilyENC family)
	{
		for (int i = 0; i < _selectedClassFamilies.length; i++)
		{
			if (_selectedClassFamilies[i] == family)
				return true;
		}
		return false;
	}

	/**
	 * @return the DB name of the class the opened relation starts from, or null
	 */
	public String getExpandedClassName()
	{
		return _expandedClassName;
	}

	public void setExpandedClassName(String expandedClassName)
	{
		_expandedClassName = expandedClassName;
	}

	/**
	 * @return the DB name of the pointer of the opened relation, or null
	 */
	public String getExpandedPointerName()
	{
		return _expandedPointerName;
	}

	public void setExpandedPointerName(String expandedPointerName)
	{
		_expandedPointerName = expandedPointerName;
	}

	/**
	 * @return the direction (OUTGOING or INCOMING) of the opened relation, or null
	 */
	public String getExpandedPointerDir()
	{
		return _expandedPointerDir;
	}

	public void setExpandedPointerDir(String expandedPointerDir)
	{
		_expandedPointerDir = expandedPointerDir;
	}

	/**
	 * @return the subclass of the related class opened below the opened relation, or null
	 */
	public XDClass getExpandedSubClass()
	{
		return _expandedSubClass;
	}

	public void setExpandedSubClass(XDClass expandedSubClass)
	{
		_expandedSubClass = expandedSubClass;
	}
}
