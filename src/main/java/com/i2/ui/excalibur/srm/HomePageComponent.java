/*
 * Plugs the home page into the component framework: it hands out the event handler, one config
 * data kept on the component, a new HomePageModel per state, and the HomePageXMLData that writes
 * that model. getXMLDataSource relies on the framework passing it the config and model made here,
 * and getEvent turns a request without an event into "noop".
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The home page: the user's channels and preferences.
 */
public class HomePageComponent extends DefaultExcaliburComponent
{
	public HomePageComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new HomePageEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		// Created on first use and then kept in _configData, so every later call returns the same
		// object.
		if (_configData == null)
			_configData = new HomePageConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
			String stateId, PageRequest request) throws ExcaliburException
	{
		// The casts throw ClassCastException unless the config and model came from
		// getConfigDataSource and createModel.
		return new HomePageXMLData(data, (HomePageConfigData) configData, (HomePageModel) model, stateId, this, request);
	}

	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
			throws ExcaliburException
	{
		return new HomePageModel(xdConn, curStateId, page);
	}

	/**
	 * A request without an event (the first visit, or the redirect after login) shows the
	 * channels, as "noop" does.
	 */
	public String getEvent(PageRequest request)
	{
		String event = super.getEvent(request);
		if (event == null)
			return "noop";
		return event;
	}
}
