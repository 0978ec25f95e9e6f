package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The chart of a result list: the chart page with its parameters, and the pages drawing the chart
 * as SVG and PDF (ChartEventHandler, ChartXMLData). The results page fills the chart data through
 * ChartUtil before opening the chart page.
 */
public class ChartComponent extends DefaultExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new ChartEventHandler(this);
	}

	public ChartConfigData getConfigDataSource()
	{
		return new ChartConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException(getComponentName() + ": ChartModel not available. Session has probably expired");
		return new ChartXMLData(data, (ChartConfigData) configData, (ChartModel) model, currStateId, this, request);
	}

	/**
	 * The model shows the chart object of the page that invoked the chart, so the event handler
	 * builds it; there is none without a request.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
