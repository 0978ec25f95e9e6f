package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The spreadsheet view (OWCPage) of a result list: a header row of column labels and one row per
 * item of the current page (OWCXMLData).
 */
public class OWCComponent extends DefaultExcaliburComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new OWCEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new OWCConfigData(this);
	}

	/**
	 * The rows are followed by the SessionInfo (STATE, and the results page to return to).
	 */
	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException(getComponentName() + ": no result list to show; the session has probably expired");
		try
		{
			final OWCXMLData xmlData = new OWCXMLData(data, (OWCConfigData) configData, (OWCModel) model, currStateId, this, request);
			final SessionInfo sessionInfo = new SessionInfo(currStateId, request.getParameter("invokerPage"));
			return new ExcaliburXMLData(this, request)
			{
				public void toXML(XMLData xml) throws Exception
				{
					xml.addStartTag(OWCXMLData.T_OWC);
					xmlData.toXML(xml);
					xml.addEndTag(OWCXMLData.T_OWC);
					addSessionInfo(xml, sessionInfo);
				}
			};
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * The model needs the result list handed over in the session, so the event handler builds
	 * it; there is none without a request.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
