/*
 * Wires the dashboard's event handler, settings, XML writer and model to the page framework. The
 * settings object is made once and shared by createModel and later calls. The model is built from
 * the connection's dashboard folders, and each XML writer is given the settings and model cast to
 * their dashboard types. Any failure while building either is rethrown as ExcaliburException.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The dashboard: the organizer folders and their items, each launching a page.
 */
public class DashBoardComponent extends DefaultExcaliburComponent
{
	public DashBoardComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		// A new handler is built on each call, bound to this component.
		return new DashBoardEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		// Made on the first call and then reused, so the model and the XML writer see the same
		// settings.
		if (_configData == null)
			_configData = new DashBoardConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
			String stateId, PageRequest request) throws ExcaliburException
	{
		try
		{
			// A config or model that is not the dashboard's own type fails the cast, and that
			// ClassCastException is caught and wrapped below.
			return new DashBoardXMLData(data, (DashBoardConfigData) configData, (DashBoardModel) model, stateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * A model over the dashboard folders of the connection.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
			throws ExcaliburException
	{
		try
		{
			// The connection must be an XDBaseConnection. Folders are fetched for the XNET client
			// type.
			return new DashBoardModel((DashBoardConfigData) getConfigDataSource(), xdConn, curStateId, page,
					((XDBaseConnection) xdConn).getDashboardFolders(XDClientTypeENC.XNET));
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * A request without an event shows the dashboard, as "noop" does.
	 */
	public String getEvent(PageRequest request)
	{
		String event = super.getEvent(request);
		if (event == null)
			return "noop";
		return event;
	}
}
