package com.i2.explore.axapi;

/**
 * An alert object that can be written to and removed from the database.
 */
public interface AXPersistableItem
{
	/**
	 * Inserts the object, or modifies it if it is already stored.
	 * @return <code>true</code> on success; on failure <code>false</code>, and the error is kept
	 * for {@link AXItem#getEditAXException()}.
	 * @throws AXException If the save cannot be carried out.
	 */
	public boolean saveToDB() throws AXException;

	/**
	 * Removes the stored object.
	 * @return <code>true</code> on success; on failure <code>false</code>, and the error is kept
	 * for {@link AXItem#getEditAXException()}.
	 * @throws AXException If the removal cannot be carried out.
	 */
	public boolean removeFromDB() throws AXException;
}
