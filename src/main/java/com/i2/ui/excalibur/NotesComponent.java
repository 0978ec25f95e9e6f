package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Component of the notes page of an item or a class (the state attribute NotesItem set by the
 * page that opened it): it lists the notes, shows one, and adds or removes notes.
 */
public class NotesComponent extends DefaultExcaliburComponent
{
	public NotesComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new NotesEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new NotesConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData,
		ExcaliburComponentModel model, String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			return new ExcaliburXMLData(this, request);
		return new NotesXMLData(data, (NotesConfigData) configData, (NotesModel) model, stateId, this, request);
	}

	/**
	 * The model needs the item chosen by the invoking page; it is made by the load event.
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page)
		throws ExcaliburException
	{
		return null;
	}
}
