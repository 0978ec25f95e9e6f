package com.i2.explore.axapi;

/**
 * Manages the alert inbox of the connected user and the log entries behind it. Obtained from
 * {@link AXFramework#createAXInboxManager}.
 */
public interface AXInboxManager
{
	/**
	 * Returns the inbox items of the given alert.
	 */
	public AXInboxItemSet getInboxItems(AXAlertDefItem alert) throws AXException;

	/**
	 * Returns the inbox item of the given log entry, or null if there is none.
	 */
	public AXInboxItem getInboxItem(String logId) throws AXException;

	/**
	 * Returns the inbox items of the alerts of the given classification, or all inbox items if
	 * the type is null.
	 */
	public AXInboxItemSet getInboxItemsForAlertType(String type) throws AXException;

	public AXInboxItem createAXInboxItem() throws AXException;

	public AXAlertLogEntry createAXAlertLogEntry() throws AXException;
}
