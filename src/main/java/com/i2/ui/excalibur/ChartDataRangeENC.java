package com.i2.ui.excalibur;

/**
 * Which items a chart shows: the selected items, the current page of the result list, or all its
 * pages.
 */
public final class ChartDataRangeENC
{
	public static final ChartDataRangeENC SELECTED_ITEMS = new ChartDataRangeENC("selitems");
	public static final ChartDataRangeENC CURRENT_PAGE = new ChartDataRangeENC("currentpage");
	public static final ChartDataRangeENC ALL_PAGES = new ChartDataRangeENC("allpages");

	private final String _type;

	private ChartDataRangeENC(String type)
	{
		_type = type;
	}

	/**
	 * @return the name sent by the chart page's selectedRange parameter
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
