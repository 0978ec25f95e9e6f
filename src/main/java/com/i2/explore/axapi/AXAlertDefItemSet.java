/*
 * Adds typed row access and name or description sorting to a paged item set.
 */
package com.i2.explore.axapi;

/**
 * A paged set of alert definitions.
 */
public interface AXAlertDefItemSet extends AXItemSet
{
	/**
	 * The row counts within the current page, as in getItem.
	 */
	public AXAlertDefItem getAlertDefItem(int row) throws AXException;

	public void sortByName(AXSortDirectionENC direction) throws AXException;

	public void sortByDescription(AXSortDirectionENC direction) throws AXException;
}
