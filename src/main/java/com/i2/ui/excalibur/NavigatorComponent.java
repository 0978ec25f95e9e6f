package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The related-classes navigator page, opened by a results, search or edit page (loadrelated) with
 * EVENT=load, CLS_NAME, STATE, INVOKER and invokerPage. It lists the relations of the class by
 * class family; the user opens a relation and its subclasses, and the chosen one goes back to the
 * caller as EVENT=applyloadrelated with PTR_NAME, DIRECTION, SUB_CLS_NAME, FROM_CLS_NAME and
 * TO_CLS_NAME. The model (NavigatorModel) is kept in the session under the component name.
 */
public class NavigatorComponent extends DefaultExcaliburComponent
{
	public NavigatorComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new NavigatorEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new ExcaliburConfigData(this);
		return _configData;
	}

	/**
	 * An event the navigator does not know gives no model; the model of the session is shown then.
	 */
	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			model = (ExcaliburComponentModel) request.getSessionAttribute(getComponentName());
		if (model == null)
			throw new ExcaliburException("NavigatorModel - Model not initialized.");
		return new NavigatorXMLData(data, (NavigatorModel) model, stateId, this, request);
	}

	/**
	 * @return a navigator over the connection's starting class
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page) throws ExcaliburException
	{
		try
		{
			return new NavigatorModel(xdConn, ((XDBaseConnection) xdConn).getStartingXDClass(), null, null, null,
					curStateId, page);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}
}
