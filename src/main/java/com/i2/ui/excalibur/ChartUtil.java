package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Keeps one ChartObject per page in the session: the page that opens a chart (the results page)
 * fills the chart object of its own page, and the chart page reads the one of the page that
 * invoked it (parameter invokerPage).
 */
public class ChartUtil
{
	/** Session attribute prefix of a page's chart object; the page name follows. */
	public static final String CHART_OBJECT = "Excalibur.ChartObject.";

	/** Session attribute naming the page whose chart object was asked for last. */
	public static final String LAST_CHART_PAGE = "Excalibur.ChartObject.LastPage";

	private static final ChartTypeENC[] CHART_TYPES = { ChartTypeENC.BAR, ChartTypeENC.LINE, ChartTypeENC.PIE };

	/**
	 * @return the chart object of the requested page (parameter page), made when it has none
	 */
	public static ChartObject getCurrentPageChartObject(PageRequest request)
	{
		String page = request.getParameter("page");
		String key = CHART_OBJECT + page;
		ChartObject chartObject;
		synchronized (ChartUtil.class)
		{
			chartObject = (ChartObject) request.getSessionAttribute(key);
			if (chartObject == null)
			{
				chartObject = new ChartObject();
				request.setSessionAttribute(key, chartObject);
			}
		}
		request.setSessionAttribute(LAST_CHART_PAGE, page);
		return chartObject;
	}

	/**
	 * @return the chart object of the page named by the parameter invokerPage; when that page has
	 * none (or the parameter is missing), the one of the page that filled a chart object last;
	 * null when there is none
	 */
	public static ChartObject getInvokerPageChartObject(PageRequest request)
	{
		String invokerPage = request.getParameter("invokerPage");
		ChartObject chartObject = null;
		if (invokerPage != null && invokerPage.length() > 0)
			chartObject = (ChartObject) request.getSessionAttribute(CHART_OBJECT + invokerPage);
		if (chartObject == null)
		{
			String lastPage = (String) request.getSessionAttribute(LAST_CHART_PAGE);
			if (lastPage != null)
				chartObject = (ChartObject) request.getSessionAttribute(CHART_OBJECT + lastPage);
		}
		return chartObject;
	}

	/**
	 * @return bar, line and pie
	 */
	public static ChartTypeENC[] getAllChartTypes()
	{
		return CHART_TYPES.clone();
	}
}
