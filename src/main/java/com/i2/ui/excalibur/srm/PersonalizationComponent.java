package com.i2.ui.excalibur.srm;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The personalization page: shows and saves the data of one personalizable entity.
 */
public class PersonalizationComponent extends DefaultExcaliburComponent
{
	public PersonalizationComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new PersonalizationEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new PersonalizationConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
			String stateId, PageRequest request) throws ExcaliburException
	{
		try
		{
			return new PersonalizationXMLData(data, (PersonalizationConfigData) configData,
					(PersonalizationModel) model, stateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
			throws ExcaliburException
	{
		return new PersonalizationModel(xdConn, curStateId, page);
	}

	/**
	 * Without an event the page loads the entity the request names (as "load"), or, when it
	 * names none, shows the saved one (as "noop"); the first visit always loads.
	 */
	public String getEvent(PageRequest request)
	{
		String event = super.getEvent(request);
		if (event != null)
			return event;
		if (ExcaliburUtil.getParameter(request, PZUtils.P_ENTITY_NAME) != null
				|| ExcaliburUtil.getModel(getComponentName(), request) == null)
			return "load";
		return "noop";
	}
}
