package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The results page: the items a search found, a page at a time, with paging, counting, sorting,
 * column, form and pattern choices, related tabs and the links to the pages that work on the
 * selected items. Events go to ResultsEventHandler, the XML comes from ResultsXMLData and the
 * settings are <code>ResultsComponent.&lt;param&gt;</code> (ResultsConfigData).
 */
public class ResultsComponent extends DefaultExcaliburComponent
{
	public ResultsComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new ResultsEventHandler(this);
	}

	/**
	 * Created on first use and then reused by this component instance.
	 */
	public ExcaliburConfigData getConfigDataSource()
	{
		if (_configData == null)
			_configData = new ResultsConfigData(this);
		return _configData;
	}

	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		if (model == null)
			throw new ExcaliburException("ResultsModel - Model not initialized.");
		try
		{
			return new ResultsXMLData(data, (ResultsConfigData) configData, (ResultsModel) model, stateId, this, request);
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e);
		}
	}

	/**
	 * @return a results model over the preferred search-result form of the configured default
	 * class, else of the connection's starting class; the query is not run
	 */
	public ExcaliburComponentModel createModel(XDConnection xdConn, String curStateId, String page) throws ExcaliburException
	{
		try
		{
			ResultsConfigData configData = (ResultsConfigData) getConfigDataSource();
			XDClass xdClass = null;
			String clsDBName = configData.getDefaultClassDBName();
			if (!clsDBName.equalsIgnoreCase(ResultsConfigData.NOT_SPECIFIED))
				xdClass = xdConn.getXDClassByDBName(clsDBName);
			if (xdClass == null)
				xdClass = ((XDBaseConnection) xdConn).getStartingXDClass();
			XDForm xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,
					configData.isIncludeSubclassDEFAULTProperties());
			if (xdForm == null)
				throw new ExcaliburException("No search-result form for class " + xdClass.getLabel());
			ResultsModel model = new ResultsModel(xdConn, xdForm.getXDItemSet(), curStateId, page, null, configData, false);
			model.setBatchSize(configData.batchSize());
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
