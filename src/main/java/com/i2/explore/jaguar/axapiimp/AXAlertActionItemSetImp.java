package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertActionItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * A paged set of alert actions over the rows of the action class.
 */
public class AXAlertActionItemSetImp extends AXItemSetImp implements AXAlertActionItemSet
{
	public AXAlertActionItemSetImp(XDItemSet itemSet) throws AXException
	{
		super(itemSet);
	}

	/**
	 * Returns the action at the row of the current page.
	 */
	public AXItem getItem(int row) throws AXException
	{
		return new AXAlertActionImp(xdItem(row));
	}
}
