package com.i2.explore.axapi;

/**
 * A paged set of alert objects.
 */
public interface AXItemSet extends AXPageable
{
	/**
	 * Returns the item at the given row of the current page.
	 * @throws AXException If the data layer fails.
	 */
	public AXItem getItem(int row) throws AXException;
}
