package com.i2.ui.excalibur;

/**
 * One chart of a page: its data, its drawing parameters and its type (bar unless chosen).
 */
public class ChartObject
{
	private ChartData _data = new ChartData();
	private ChartParams _parameters = new ChartParams();
	private ChartTypeENC _selectedChartType = ChartTypeENC.BAR;

	public ChartData getData()
	{
		return _data;
	}

	public ChartParams getParameters()
	{
		return _parameters;
	}

	public ChartTypeENC getSelectedChartType()
	{
		return _selectedChartType;
	}

	/**
	 * null keeps the current type.
	 */
	public void setSelectedChartType(ChartTypeENC type)
	{
		if (type != null)
			_selectedChartType = type;
	}
}
