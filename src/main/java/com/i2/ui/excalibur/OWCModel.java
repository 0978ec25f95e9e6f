package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

/**
 * The spreadsheet view of a result list: the results model whose rows and displayed columns it
 * shows.
 */
public class OWCModel extends ExcaliburComponentModel
{
	private ResultsModel _resultsModel;

	public OWCModel(XDConnection conn, String stateId, String page, ResultsModel resultsModel)
	{
		super(conn, stateId, page);
		_resultsModel = resultsModel;
	}

	public ResultsModel getResultsModel()
	{
		return _resultsModel;
	}
}
