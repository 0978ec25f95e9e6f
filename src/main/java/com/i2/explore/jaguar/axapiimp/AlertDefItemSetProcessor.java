package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;

/**
 * Prepares an item set of alert definitions for AXAlertDefItemSetImp and pages it. With a
 * reference set, the definitions are limited to those on the reference set's current page, and
 * the query runs again.
 */
class AlertDefItemSetProcessor
{
	/**
	 * @param itemSet
	 *            the item set of definitions, whose query has run
	 * @param refItemSet
	 *            the set whose current page limits the definitions, or null
	 */
	AlertDefItemSetProcessor(XDItemSet itemSet, AXAlertDefItemSet refItemSet) throws XDException
	{
		_itemSet = itemSet;
		if (refItemSet == null)
			return;
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < refItemSet.getNumberOfRows(); i++)
		{
			String id = refItemSet.getAlertDefItem(i).getObjectID();
			if (id == null)
				continue;
			if (ids.length() > 0)
				ids.append('|');
			ids.append(id);
		}
		// An empty reference page leaves no definition.
		_itemSet.getXDForm().setObjectIDProperty(ids.length() == 0 ? "0" : ids.toString());
		_itemSet.executeQuery();
	}

	/**
	 * Returns the processed item set.
	 */
	XDItemSet getProcessedItemSet()
	{
		return _itemSet;
	}

	/**
	 * Moves to the next page; returns the number of rows on it.
	 */
	int next() throws XDException
	{
		return _itemSet.getNextPage();
	}

	/**
	 * Moves to the previous page; returns the number of rows on it.
	 */
	int previous() throws XDException
	{
		return _itemSet.getPreviousPage();
	}

	private XDItemSet _itemSet = null;
}
