package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

/**
 * The chart page's state: the chart object shown, the page that draws it, how many items it
 * reads and in which batches, whether the chart is drawn and the parameters shown, and where to
 * return.
 */
public class ChartModel extends ExcaliburComponentModel
{
	private ChartObject _chartObject;
	private String _chartDrawPage = null;
	private int _maxChartItems = 0;
	private int _dataBatchSize = 0;
	private boolean _drawChart = false;
	private boolean _showParameters = true;
	private String _returnURL = null;

	public ChartModel(XDConnection conn, String stateId, String page, ChartObject chartObject)
	{
		super(conn, stateId, page);
		_chartObject = chartObject;
	}

	public ChartObject getChartObject()
	{
		return _chartObject;
	}

	/**
	 * @return the page that renders the chart as SVG
	 */
	public String getChartDrawPage()
	{
		return _chartDrawPage;
	}

	public void setChartDrawPage(String chartDrawPage)
	{
		_chartDrawPage = chartDrawPage;
	}

	/**
	 * @return the most items drawn (0: no limit)
	 */
	public int getMaxChartItems()
	{
		return _maxChartItems;
	}

	public void setMaxChartItems(int maxChartItems)
	{
		_maxChartItems = maxChartItems;
	}

	/**
	 * @return the items read at a time from all pages of the result list (0: the list's own)
	 */
	public int getDataBatchSize()
	{
		return _dataBatchSize;
	}

	public void setDataBatchSize(int dataBatchSize)
	{
		_dataBatchSize = dataBatchSize;
	}

	public boolean isDrawChart()
	{
		return _drawChart;
	}

	public void setDrawChart(boolean drawChart)
	{
		_drawChart = drawChart;
	}

	public boolean isShowParameters()
	{
		return _showParameters;
	}

	public void setShowParameters(boolean showParameters)
	{
		_showParameters = showParameters;
	}

	public String getReturnURL()
	{
		return _returnURL;
	}

	public void setReturnURL(String returnURL)
	{
		_returnURL = returnURL;
	}
}
