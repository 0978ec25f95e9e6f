/*
 * Category browser component that supplies its own config data, model, event handler and XML data
 * source to the component framework. On exit it stores the invoked page in the servlet request.
 * When EZ search is enabled and a non-folder class is current, it also stores that class, a
 * placeholder config name and the class's preferred search-result form.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import javax.servlet.ServletRequest;

public class CategoryBrowserComponent extends DefaultExcaliburComponent
{

	/**
	 * Constructor for CategoryBrowserComponent.
	 */
	public CategoryBrowserComponent()
	{
		super();
	}

	/**
	 * The casts require category browser config and model instances; any failure during
	 * construction is wrapped in ExcaliburException.
	 */
	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model, 
				String stateId, PageRequest request) throws ExcaliburException
	{
		try {
			return new CategoryBrowserXMLData(data,(CategoryBrowserConfigData)configData,
					(CategoryBrowserModel)model,stateId,this,request);
		} catch (Exception e) {
			throw new ExcaliburException(e);
		}
	}

	public ExcaliburConfigData getConfigDataSource()
	{
		// Created on first call and cached in the inherited field, so later calls return the same
		// instance.
		if (_configData == null)
			_configData = new CategoryBrowserConfigData(this);
		return _configData;
	}

	public ExcaliburComponentModel createModel(XDConnection xdConnection, String stateId, String page)
										throws ExcaliburException
	{
		return new CategoryBrowserModel(xdConnection,stateId,page);
	}

	public ExcaliburEventHandler getEventHandler()
	{
		// Each call builds a new event handler.
		return new CategoryBrowserEventHandler(this);
	}

	public void onExit(PageRequest request) throws ExcaliburException
	{
		try
		{
			CategoryBrowserModel model = (CategoryBrowserModel)ExcaliburUtil.getModel(getComponentName(),request);
			CategoryBrowserConfigData configData = (CategoryBrowserConfigData)getConfigDataSource();
			if (configData.isShowEZSearch() && model.getCurrentXDClass() != null)
			{
				String classType = model.getCurrentXDClass().getType().toString();
				// The attributes are set only when the type's string form is neither "FOLDER" nor
				// the text "null".
				if (classType != null && !classType.equals("FOLDER") && !classType.equals("null"))
				{
					((ServletRequest)request.getServletRequest()).setAttribute("CurrentClass",model.getCurrentXDClass());
					((ServletRequest)request.getServletRequest()).setAttribute("CurrentConfig","confignotspecified");
					((ServletRequest)request.getServletRequest()).setAttribute("CurrentXDForm",
						model.getCurrentXDClass().getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT));
				}
			}

			// store the invoked page in the request
			String page = getInvokedPage(request);
			((ServletRequest)request.getServletRequest()).setAttribute("page",page);
		}
		catch(Exception e)
		{
			// Any failure here, including a failed cast of the model or request, is rethrown as
			// ExcaliburException.
			throw new ExcaliburException(e);
		}
	}

	public void invoke(PageRequest request) throws ExcaliburException
	{
		super.invoke(request);
	}
}
