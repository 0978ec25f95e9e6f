package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The export page (ExportPage): the options of an export of a result list, the export itself
 * (the file is the answer, ExportFinishHelper) and the download of the finished file
 * (ExportEventHandler, ExportXMLData).
 */
public class ExportComponent extends DefaultExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new ExportEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new ExportConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException(getComponentName() + ": no result list to export; the session has probably expired");
		return new ExportXMLData(data, (ExportConfigData) configData, (ExportModel) model, currStateId, this, request);
	}

	/**
	 * The model needs the list the caller left in the request's state, so the event handler
	 * builds it; there is none without a request.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
