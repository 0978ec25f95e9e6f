package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Component of the units-of-measure dialog: it lists the units of a property with the value the
 * user typed converted into each of them, so that the invoking page can take a unit and value
 * back. The property comes from the session (&lt;invokerComponent&gt;_PROP_FOR_UOM_DIALOG).
 */
public class UOMDialogComponent extends DefaultExcaliburComponent
{
	public UOMDialogComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new UOMDialogEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new UOMDialogConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			return new ExcaliburXMLData(this, request);
		try
		{
			return new UOMDialogXMLData(data, (UOMDialogConfigData) configData, (UOMDialogModel) model, stateId,
				this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * The dialog's model needs the request (the invoking component and fields); it is made by the
	 * handler.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
