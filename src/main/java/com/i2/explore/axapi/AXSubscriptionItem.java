package com.i2.explore.axapi;

/**
 * The subscription of a user or a user group to an alert.
 */
public interface AXSubscriptionItem extends AXItem, AXPersistableItem
{
	/**
	 * Returns the name of the subscribed user, or null for a group's subscription.
	 */
	public String getUserName() throws AXException;

	/**
	 * Returns the name of the subscribed user group, or null for a user's subscription.
	 */
	public String getGroupName() throws AXException;
}
