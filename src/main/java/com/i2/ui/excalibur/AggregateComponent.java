package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The aggregate page: sum, average, maximum and minimum of the numeric columns of a result list
 * (AggregateEventHandler).
 */
public class AggregateComponent extends DefaultExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new AggregateEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new AggregateConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException(getComponentName() + ": no result list to aggregate; the session has probably expired");
		try
		{
			return new AggregateXMLData(data, (AggregateConfigData) configData, (AggregateModel) model, currStateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * The model is made from the invoking results component's model by the event handler; there
	 * is none without a request.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
