package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Hands a result list to the spreadsheet view (OWCPage) through the session.
 */
public class OWCUtils
{
	/** Session attribute holding the ResultsModel to show. */
	public static final String RESULTS_MODEL = "Excalibur.OWCComponent.RESULTSMODEL";

	public static void setResultsModel(PageRequest request, ResultsModel model)
	{
		request.setSessionAttribute(RESULTS_MODEL, model);
	}

	/**
	 * @return the result list last handed over in this session, or null
	 */
	public static ResultsModel getResultsModel(PageRequest request)
	{
		return (ResultsModel) request.getSessionAttribute(RESULTS_MODEL);
	}
}
