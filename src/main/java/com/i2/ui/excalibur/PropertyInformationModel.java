package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDProperty;

/**
 * Model of the property information page: the property shown and the tab being viewed
 * (general, display, search or misc). The page that opens it stores it in the session as
 * PROPERTY_INFORMATION_MODEL.
 */
public class PropertyInformationModel extends ExcaliburComponentModel
{
	public static final String TAB_GENERAL = "general";
	public static final String TAB_DISPLAY = "display";
	public static final String TAB_SEARCH = "search";
	public static final String TAB_MISC = "misc";

	private XDProperty _xdProperty = null;
	private String _tab = TAB_GENERAL;

	/**
	 * @param prop the property to describe
	 * @param conn the user's connection
	 * @param stateId the state of the page that opened the information
	 * @param page the property information page
	 * @param returnHandler the component that opened it
	 */
	public PropertyInformationModel(XDProperty prop, XDConnection conn, String stateId, String page,
		String returnHandler)
	{
		super(conn, stateId, page);
		_xdProperty = prop;
		setReturnHandler(returnHandler);
	}

	public XDProperty getXDProperty()
	{
		return _xdProperty;
	}

	/**
	 * @return the tab being viewed, "general" at first
	 */
	public String getTab()
	{
		return _tab;
	}

	/**
	 * Shows the tab; a name other than general, display, search or misc is ignored.
	 */
	public void setTab(String tab)
	{
		if (TAB_GENERAL.equals(tab) || TAB_DISPLAY.equals(tab) || TAB_SEARCH.equals(tab) || TAB_MISC.equals(tab))
			_tab = tab;
	}
}
