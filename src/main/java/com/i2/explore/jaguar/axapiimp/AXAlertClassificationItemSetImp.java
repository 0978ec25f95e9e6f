package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDItemSet;

/**
 * A paged set of alert classifications over the rows of the classification class.
 */
public class AXAlertClassificationItemSetImp extends AXItemSetImp implements AXAlertClassificationItemSet
{
	public AXAlertClassificationItemSetImp(XDItemSet itemSet) throws AXException
	{
		super(itemSet);
	}

	/**
	 * Returns the classification at the row of the current page, with the name and handler of its
	 * action.
	 */
	public AXAlertClassification getAlertClassificationItem(int row) throws AXException
	{
		return new AXAlertClassificationImp(xdItem(row));
	}
}
