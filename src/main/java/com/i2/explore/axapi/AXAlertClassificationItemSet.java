package com.i2.explore.axapi;

/**
 * A paged set of alert classifications.
 */
public interface AXAlertClassificationItemSet extends AXItemSet
{
	public AXAlertClassification getAlertClassificationItem(int row) throws AXException;
}
