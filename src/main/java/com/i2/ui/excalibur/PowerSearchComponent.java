package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The power (advanced) search page: the search form of a class with its related tabs, patterns,
 * shortcuts and the remote catalogues. Events go to PowerSearchEventHandler, the XML comes from
 * PowerSearchXMLData and the settings are <code>PowerSearchComponent.&lt;param&gt;</code>.
 */
public class PowerSearchComponent extends DefaultExcaliburComponent
{
	public PowerSearchComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new PowerSearchEventHandler(this);
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new PowerSearchConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException("PowerSearchModel - Model not initialized.");
		try
		{
			return new PowerSearchXMLData(data, (PowerSearchModel) model, stateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * @return a search model over the preferred search-result form of the configured default
	 * class, else of the connection's starting class
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page) throws ExcaliburException
	{
		try
		{
			PowerSearchConfigData configData = (PowerSearchConfigData) getConfigDataSource();
			XDClass xdClass = null;
			String clsDBName = configData.getDefaultClassDBName();
			if (clsDBName != null && !clsDBName.equalsIgnoreCase("notspecified"))
				xdClass = xdConn.getXDClassByDBName(clsDBName);
			if (xdClass == null)
				xdClass = ((XDBaseConnection) xdConn).getStartingXDClass();
			XDForm xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,
					configData.isIncludeSubclassDEFAULTProperties());
			if (xdForm == null)
				throw new ExcaliburException("No search-result form for class " + xdClass.getLabel());
			PowerSearchModel model = new PowerSearchModel(xdConn, curStateId, page, xdClass, xdForm.getLabel());
			model.setSearchForm(xdForm);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}
}
