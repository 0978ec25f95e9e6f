package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXSubscriptionItemSet;
import com.i2.explore.xdapi.XDItemSet;

/**
 * A paged set of subscriptions over the rows of the subscription class.
 */
public class AXSubscriptionItemSetImp extends AXItemSetImp implements AXSubscriptionItemSet
{
	public AXSubscriptionItemSetImp(XDItemSet itemSet) throws AXException
	{
		super(itemSet);
	}

	/**
	 * Returns the subscription at the row of the current page.
	 */
	public AXItem getItem(int row) throws AXException
	{
		return new AXSubscriptionItemImp(xdItem(row));
	}
}
