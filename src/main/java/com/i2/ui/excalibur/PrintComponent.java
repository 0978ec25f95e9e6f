package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The print page: the items a results, edit or group edit page left in the session attribute
 * Excalibur.PrintComponent.SELECTEDITEMS, one after the other (PrintEventHandler).
 */
public class PrintComponent extends DefaultExcaliburComponent
{
	/** Session attribute holding the Vector of XDItems to print. */
	public static final String SELECTEDITEMS = "Excalibur.PrintComponent.SELECTEDITEMS";

	public ExcaliburEventHandler getEventHandler()
	{
		return new PrintEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		return new PrintConfigData(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String currStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			return new PrintXMLData(data, (PrintConfigData) configData, (PrintModel) model, currStateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * A print model with nothing to print; the event handler fills it from the session.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return new PrintModel(null, xdConn, curStateId, page);
	}
}
