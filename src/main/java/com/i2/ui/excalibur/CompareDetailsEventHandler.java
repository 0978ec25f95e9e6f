package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

/**
 * Handles the item details window: every request for this component builds the model from the
 * items the caller left in the state attribute compare_itemdetails (the results page's detail and
 * compare actions) and keeps it as the state attribute named after the component.
 */
public class CompareDetailsEventHandler extends ExcaliburEventHandler
{
	/** State attribute holding the Vector of XDItems to show. */
	public static final String ITEM_DETAILS = "compare_itemdetails";

	public CompareDetailsEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * Events for other components keep the saved model; any event for this one shows the items
	 * now in the state.
	 */
	public ExcaliburComponentModel handleEvent(String event, String currentStateId, PageRequest request)
		throws ExcaliburException
	{
		try
		{
			if (!eventTargetedForThisComponent(request))
				return (ExcaliburComponentModel) _handler.getStateAttribute(currentStateId, request, _handler.getComponentName());
			ExcaliburComponentModel model = doInitModel(currentStateId, request);
			_handler.setStateAttribute(currentStateId, request, _handler.getComponentName(), model);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Builds a CompareDetailsModel over the items of the state attribute compare_itemdetails. The
	 * model keeps that Vector, so items added to the model are in the state too.
	 *
	 * @throws ExcaliburException when the state holds no items
	 */
	public ExcaliburComponentModel doInitModel(String stateId, PageRequest request)
		throws Exception
	{
		Vector items = (Vector) _handler.getStateAttribute(stateId, request, ITEM_DETAILS);
		if (items == null || items.isEmpty())
			throw new ExcaliburException("No items selected for details or compare (state attribute " + ITEM_DETAILS + " is empty)");
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		return new CompareDetailsModel(conn, stateId, _handler.getInvokedPage(request), items);
	}
}
