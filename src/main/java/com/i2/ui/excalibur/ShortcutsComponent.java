package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The shortcuts page: the dashboard as a folder tree with the saved queries, whose folders are
 * opened one at a time and whose saved queries can be deleted.
 */
public class ShortcutsComponent extends DashBoardComponent
{
	public ShortcutsComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new ShortcutsEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
			String stateId, PageRequest request) throws ExcaliburException
	{
		try
		{
			return new ShortcutsXMLData(data, (DashBoardConfigData) configData, (DashBoardModel) model, stateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}
}
