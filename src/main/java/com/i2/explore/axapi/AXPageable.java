package com.i2.explore.axapi;

/**
 * A query result read one page at a time.
 */
public interface AXPageable
{
	/**
	 * Returns the number of rows in the current page.
	 */
	public int getNumberOfRows() throws AXException;

	/**
	 * Moves to the next page and returns the number of rows it holds.
	 */
	public int getNextPage() throws AXException;

	/**
	 * Moves to the previous page and returns the number of rows it holds.
	 */
	public int getPreviousPage() throws AXException;

	/**
	 * Moves to the page that starts at the given item (0-based) and returns the number of rows it holds.
	 */
	public int getPageStartingAtItem(int startItem) throws AXException;

	/**
	 * Returns the index, within the whole result, of the first row of the current page.
	 */
	public int getRelativeStartingItemIndex() throws AXException;

	/**
	 * Returns the number of items in the whole result.
	 */
	public int getTotalItemCount() throws AXException;
}
