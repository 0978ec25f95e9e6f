package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsComponent;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * The demo result list of the users (S_USR_CLASS), made by DemoResultsPageEventHandler, with a
 * quantity per row (DemoResultsPageModel). Settings as ResultsComponent's, unless
 * DemoResultsPageComponent.&lt;param&gt; is given.
 */
public class DemoResultsPageComponent extends ResultsComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new DemoResultsPageEventHandler(this);
	}

	/**
	 * The XML of the result list, followed by the rows' quantities:
	 * &lt;Quantities&gt;&lt;Quantity row="0"&gt;10&lt;/Quantity&gt;...&lt;/Quantities&gt;.
	 */
	public ExcaliburXMLData getXMLDataSource(XMLData data, ExcaliburConfigData configData, ExcaliburComponentModel model,
		String stateId, PageRequest request) throws ExcaliburException
	{
		final ExcaliburXMLData results = super.getXMLDataSource(data, configData, model, stateId, request);
		if (!(model instanceof DemoResultsPageModel))
			return results;
		final DemoResultsPageModel demoModel = (DemoResultsPageModel) model;
		return new ExcaliburXMLData(this, request)
		{
			public void toXML(XMLData xml) throws Exception
			{
				results.toXML(xml);
				xml.addStartTag("Quantities");
				// the rows of the list shown now, which may be fewer than when the quantities were set
				int rows = demoModel.getXDItemSet().getNumberOfRows();
				for (int row = 0; row < rows; row++)
				{
					if (demoModel.getQuantity(row) == null)
						continue;
					Hashtable attributes = new Hashtable();
					attributes.put("row", String.valueOf(row));
					xml.addString("Quantity", demoModel.getQuantity(row), attributes);
				}
				xml.addEndTag("Quantities");
			}
		};
	}
}
