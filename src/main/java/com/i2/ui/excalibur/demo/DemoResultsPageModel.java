package com.i2.ui.excalibur.demo;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

import java.util.Hashtable;

/**
 * Results model of the demo results page: a results model that also holds a quantity (text) for
 * each row of the page shown.
 */
public class DemoResultsPageModel extends ResultsModel
{
	/** Row number (Integer) to quantity. */
	protected Hashtable _quantities = new Hashtable();

	public DemoResultsPageModel(XDConnection xdConnection, XDItemSet xdItemSet, String state, String page)
		throws XDException
	{
		super(xdConnection, xdItemSet, state, page);
	}

	public void setQuantity(int row, String quantity)
	{
		if (quantity == null)
			_quantities.remove(new Integer(row));
		else
			_quantities.put(new Integer(row), quantity);
	}

	/**
	 * @return the quantity of the row, or null
	 */
	public String getQuantity(int row)
	{
		return (String) _quantities.get(new Integer(row));
	}
}
