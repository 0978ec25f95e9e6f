package com.i2.ui.excalibur;

/**
 * The kinds of chart: bar (the default), line and pie.
 */
public final class ChartTypeENC
{
	public static final ChartTypeENC BAR = new ChartTypeENC("bar");
	public static final ChartTypeENC LINE = new ChartTypeENC("line");
	public static final ChartTypeENC PIE = new ChartTypeENC("pie");

	private final String _type;

	private ChartTypeENC(String type)
	{
		_type = type;
	}

	/**
	 * @return the name sent by the chart page's chartType parameter
	 */
	public String getType()
	{
		return _type;
	}

	public String toString()
	{
		return _type;
	}
}
