package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDObject;

/**
 * An alert in a user's inbox: the log entry of the alert, with the user's status and priority.
 */
public interface AXInboxItem extends AXItem, AXPersistableItem
{
	/**
	 * Returns the object ID of the log entry.
	 */
	public String getLogId() throws AXException;

	public void setLogId(String logId) throws AXException;

	public String getAlertDefName() throws AXException;

	/**
	 * Returns the label to show instead of the alert name, or null.
	 */
	public String getAlertDisplayLabel() throws AXException;

	/**
	 * Returns the notification message of the log entry.
	 */
	public String getLogDescription() throws AXException;

	/**
	 * Returns the detail of the log entry, as XML that {@link AXXMLAlertData} reads.
	 */
	public String getDetailLogDescription() throws AXException;

	public String getLogTimeStamp() throws AXException;

	/**
	 * Returns the object that raised the alert, or null.
	 */
	public XDObject getItemObject() throws AXException;

	public AXAlertItemStatusENC getStatus() throws AXException;

	public void setStatus(AXAlertItemStatusENC status) throws AXException;

	public AXAlertPriorityENC getPriority() throws AXException;

	public void setPriority(AXAlertPriorityENC priority) throws AXException;

	/**
	 * Sets the name of the user whose inbox holds the item.
	 */
	public void setUser(String userName) throws AXException;

	/**
	 * Moves the item to the user's archive.
	 * @return <code>true</code> on success; on failure <code>false</code>, and the error is kept
	 * for {@link AXItem#getEditAXException()}.
	 */
	public boolean archive() throws AXException;
}
