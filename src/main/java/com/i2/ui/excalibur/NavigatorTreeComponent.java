package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The navigator tree page: the relations and subclasses of a class as a tree
 * (NavigatorTreeModel). It is loaded with EVENT=load, CLS_NAME, STATE, INVOKER and invokerPage;
 * expand, collapse and select take PAD_ID, and apply (PAD_ID) chooses a node and returns to the
 * caller with EVENT=applynavigator. The caller finds the tree as the latest model of the
 * component's name, so each caller has a component of its own name (ResultsNavigatorTreeComponent,
 * SearchNavigatorTreeComponent, EditNavigatorTreeComponent).
 */
public class NavigatorTreeComponent extends DefaultExcaliburComponent
{
	public NavigatorTreeComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new NavigatorTreeEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new ExcaliburConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException("NavigatorTreeModel - Model not initialized.");
		return new NavigatorTreeXMLData(data, (NavigatorTreeModel) model, stateId, this, request);
	}

	/**
	 * @return a tree of the connection's starting class
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page) throws ExcaliburException
	{
		try
		{
			return new NavigatorTreeModel(xdConn, ((XDBaseConnection) xdConn).getStartingXDClass(), null, null, null,
					curStateId, page);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}
}
