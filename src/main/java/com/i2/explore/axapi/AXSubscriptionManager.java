package com.i2.explore.axapi;

/**
 * Manages the subscriptions of users and user groups to alerts. Obtained from
 * {@link AXFramework#createAXSubscriptionManager}.
 */
public interface AXSubscriptionManager
{
	/**
	 * Returns the subscriptions to the alert of the given name, or null if there are none.
	 */
	public AXSubscriptionItemSet getSubscriptionsByAlertName(String alertName) throws AXException;

	/**
	 * Creates an unsaved subscription of the given user to the given alert.
	 * @param flag - the alert wizard always passes false; the code does not show its meaning
	 */
	public AXSubscriptionItem createAXSubscriptionByUserName(String alertName, String userName, boolean flag) throws AXException;

	/**
	 * Creates an unsaved subscription of the given user group to the given alert.
	 * @param flag - as for createAXSubscriptionByUserName
	 */
	public AXSubscriptionItem createAXSubscriptionByGroupName(String alertName, String groupName, boolean flag) throws AXException;

	/**
	 * Returns the connected user's subscription to the given alert, or null if there is none.
	 */
	public AXSubscriptionItem getSubscription(AXAlertDefItem alert) throws AXException;
}
