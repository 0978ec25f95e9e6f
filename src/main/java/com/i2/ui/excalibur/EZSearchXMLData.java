package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the quick (EZ) search box:
 * <code>&lt;EZSearch STATE page className classLabel viewName [searchString]/&gt;</code>.
 * The box posts EVENT=doezsearch with SEARCH_FOR, STATE and page (and
 * invokedComponent=EZSearchComponent so that the other components of the page leave it alone).
 */
public class EZSearchXMLData extends ExcaliburXMLData
{
	public static final String T_EZSEARCH = "EZSearch";

	protected XMLData _data = null;
	protected EZSearchConfigData _configData = null;
	protected EZSearchModel _model = null;
	protected String _stateId = null;

	public EZSearchXMLData(XMLData data, EZSearchConfigData configData, EZSearchModel model, String stateId,
		EZSearchComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	/**
	 * Writes into the XML data the object was made with.
	 */
	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		Hashtable attributes = new Hashtable();
		attributes.put("STATE", _stateId);
		attributes.put("component", _handler.getComponentName());
		String page = _handler.getInvokedPage(_request);
		if (page != null)
			attributes.put("page", page);
		XDClass xdClass = _model.getXDClass();
		if (xdClass != null)
		{
			attributes.put("className", xdClass.getDBName());
			attributes.put("classLabel", xdClass.getLabel());
		}
		if (_model.getViewName() != null)
			attributes.put("viewName", _model.getViewName());
		if (_model.getSearchString() != null)
			attributes.put("searchString", _model.getSearchString());
		data.addStartTag(T_EZSEARCH, attributes);
		data.addEndTag(T_EZSEARCH);
	}
}
