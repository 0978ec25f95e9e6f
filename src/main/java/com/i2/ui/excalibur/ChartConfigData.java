package com.i2.ui.excalibur;

/**
 * Configuration of the chart page, with defaults for what is not set: legend on, zoom and SVG
 * menu off, 500 x 300 pixels, at most 100 items read 50 at a time, drawn by ChartDrawPage (SVG)
 * and ChartPDFPage (PDF).
 */
public class ChartConfigData extends ExcaliburConfigData
{
	public ChartConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return parameter showLegends (default true)
	 */
	public boolean showLegends()
	{
		return getBool("showLegends", true);
	}

	/**
	 * @return parameter showZooming (default false)
	 */
	public boolean showZooming()
	{
		return getBool("showZooming", false);
	}

	/**
	 * @return parameter showSVGMenu (default false)
	 */
	public boolean showSVGMenu()
	{
		return getBool("showSVGMenu", false);
	}

	/**
	 * @return parameter height in pixels (default 300)
	 */
	public int getHeight()
	{
		return getInt("height", 300);
	}

	/**
	 * @return parameter width in pixels (default 500)
	 */
	public int getWidth()
	{
		return getInt("width", 500);
	}

	/**
	 * @return parameter maxChartItems (default 100)
	 */
	public int getMaxChartItems()
	{
		return getInt("maxChartItems", 100);
	}

	/**
	 * @return parameter dataBatchSize (default 50)
	 */
	public int getDataBatchSize()
	{
		return getInt("dataBatchSize", 50);
	}

	/**
	 * @return parameter chartDrawPage, the page drawing the chart as SVG (default ChartDrawPage)
	 */
	public String getChartDrawPage()
	{
		return getString("chartDrawPage", "ChartDrawPage");
	}

	/**
	 * @return parameter chartPDFPage, the page giving the chart as PDF (default ChartPDFPage)
	 */
	public String getChartPDFPage()
	{
		return getString("chartPDFPage", "ChartPDFPage");
	}

	private boolean getBool(String param, boolean defaultValue)
	{
		if (getString(param, null) == null)
			return defaultValue;
		return getBoolValue(param);
	}

	private int getInt(String param, int defaultValue)
	{
		int value = getIntValue(param);
		return value > 0 ? value : defaultValue;
	}

	private String getString(String param, String defaultValue)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase(NOT_SPECIFIED))
			return defaultValue;
		return value.trim();
	}
}
