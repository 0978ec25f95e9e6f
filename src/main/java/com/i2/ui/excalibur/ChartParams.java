package com.i2.ui.excalibur;

/**
 * How a chart is drawn: title, legend, zoom, SVG menu and size in pixels. The parameters count as
 * initialized once the chart page has applied its configured defaults.
 */
public class ChartParams
{
	private String _title = "";
	private boolean _showLegend = true;
	private boolean _enableZoom = false;
	private boolean _enableSVGMenu = false;
	private int _height = 0;
	private int _width = 0;
	private boolean _initialized = false;

	public String getTitle()
	{
		return _title;
	}

	/**
	 * null is taken as no title.
	 */
	public void setTitle(String title)
	{
		_title = title == null ? "" : title;
	}

	public void showLegend(boolean show)
	{
		_showLegend = show;
	}

	public boolean isShowLegend()
	{
		return _showLegend;
	}

	public void enableZoom(boolean enable)
	{
		_enableZoom = enable;
	}

	public boolean isZoomEnabled()
	{
		return _enableZoom;
	}

	public void enableSVGMenu(boolean enable)
	{
		_enableSVGMenu = enable;
	}

	public boolean isSVGMenuEnabled()
	{
		return _enableSVGMenu;
	}

	/**
	 * @return the height in pixels; 0 or less means the configured default
	 */
	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
	}

	/**
	 * @return the width in pixels; 0 or less means the configured default
	 */
	public int getWidth()
	{
		return _width;
	}

	public void setWidth(int width)
	{
		_width = width;
	}

	public void setInitialized()
	{
		_initialized = true;
	}

	public boolean isInitialized()
	{
		return _initialized;
	}
}
