package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Component of the single item edit page (EditPage, PushedPinEditPage). Its model is built by the handler's load event; without a model
 * (no load yet, or an expired session) the component writes only its alerts.
 */
public class EditComponent extends BaseEditComponent
{
	public EditComponent()
	{
		super();
	}

	/**
	 * A new handler is built on every call.
	 */
	public ExcaliburEventHandler getEventHandler()
	{
		return new EditEventHandler(this);
	}

	/**
	 * Created on first use and then reused by this component instance.
	 */
	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new EditConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			return new ExcaliburXMLData(this, request);
		final EditModel editModel = (EditModel) model;
		try
		{
			return new EditXMLData(data, editModel, stateId, this, request)
			{
				/** The alert is shown once, as GroupEditXMLData does. */
				public void toXML(XMLData xml) throws Exception
				{
					super.toXML(xml);
					editModel.resetAlert();
				}
			};
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * The model is made by the load event, which needs the request; there is none before it.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
