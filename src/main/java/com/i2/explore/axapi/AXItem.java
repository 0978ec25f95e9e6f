package com.i2.explore.axapi;

/**
 * An alert object backed by one object of the catalogue data.
 */
public interface AXItem
{
	/**
	 * Returns the object ID of the stored object, or null while the item has not been saved.
	 * @throws AXException If the data layer fails.
	 */
	public String getObjectID() throws AXException;

	/**
	 * Returns the error of the last save or remove that returned false, or null if there was none.
	 */
	public AXException getEditAXException();
}
