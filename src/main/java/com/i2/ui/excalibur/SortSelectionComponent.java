package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The multi-column sort setup page, opened from the results page (loadsortselection) with
 * EVENT=load. The user adds columns, orders them and sets their directions
 * (SortSelectionEventHandler); the chosen sort is kept in the session (SORT_PROPERTIES) and the
 * results page applies it with EVENT=applysort.
 */
public class SortSelectionComponent extends DefaultExcaliburComponent
{
	public SortSelectionComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new SortSelectionEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new ExcaliburConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException("SortSelectionModel - Model not initialized.");
		return new SortSelectionXMLData(data, (SortSelectionModel) model, stateId, this, request);
	}

	/**
	 * @return a sort setup with no columns
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
	{
		return new SortSelectionModel(xdConn, null, curStateId, page, null, null);
	}
}
