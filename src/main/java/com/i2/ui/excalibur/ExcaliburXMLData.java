package com.i2.ui.excalibur;

import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Writes a component's model into the page XML. Subclasses write their part in toXML(XMLData),
 * or in toXML() into the request's XMLData, and end it with addSessionInfo.
 */
public class ExcaliburXMLData
{
	protected ExcaliburComponent _handler = null;
	protected PageRequest _request = null;

	public ExcaliburXMLData(ExcaliburComponent handler, PageRequest request)
	{
		_handler = handler;
		_request = request;
	}

	/**
	 * Writes the component's XML; this base writes nothing.
	 */
	public void toXML(XMLData data) throws Exception
	{
	}

	/**
	 * Writes the component's XML into the request's XMLData.
	 */
	public void toXML() throws Exception
	{
		toXML(_request.getXMLData());
	}

	/**
	 * Writes what the page must send back to stay in its state (&lt;SessionInfo STATE=...&gt;).
	 */
	public void addSessionInfo(XMLData data, SessionInfo sessionInfo)
	{
		if (data != null && sessionInfo != null)
			sessionInfo.toXML(data);
	}
}
