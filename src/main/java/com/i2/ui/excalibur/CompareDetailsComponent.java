package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The item details window: shows the items of the state side by side (CompareDetailsXMLData).
 */
public class CompareDetailsComponent extends DefaultExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new CompareDetailsEventHandler(this);
	}

	public CompareDetailsConfig getConfigDataSource()
	{
		return new CompareDetailsConfig(this);
	}

	/**
	 * CompareDetailsXMLData writes in toXML(); the returned XML data calls it and then adds the
	 * SessionInfo (STATE) the window's forms send back.
	 */
	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException(getComponentName() + ": no items to show; the session has probably expired");
		final String stateId = currStateId;
		final CompareDetailsXMLData xmlData = new CompareDetailsXMLData(data, (CompareDetailsConfig) configData,
			(CompareDetailsModel) model, currStateId, this, request);
		return new ExcaliburXMLData(this, request)
		{
			public void toXML(XMLData xml) throws Exception
			{
				xmlData.toXML();
				addSessionInfo(xml, new SessionInfo(stateId, null));
			}
		};
	}

	/**
	 * The model needs the items of the request's state, so the event handler builds it; there is
	 * none without a request.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
