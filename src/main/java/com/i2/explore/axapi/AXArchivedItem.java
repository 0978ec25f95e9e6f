package com.i2.explore.axapi;

/**
 * An alert that a user has moved to the archive.
 */
public interface AXArchivedItem extends AXItem, AXPersistableItem
{
	public String getDescription() throws AXException;

	public void setDescription(String description) throws AXException;

	public String getDetailDescription() throws AXException;

	public void setDetailDescription(String detail) throws AXException;

	public String getArchiveId() throws AXException;

	public void setArchiveId(String id) throws AXException;

	/**
	 * Returns the name of the user who owns the archived item.
	 */
	public String getUser() throws AXException;

	public void setUser(String userName) throws AXException;
}
