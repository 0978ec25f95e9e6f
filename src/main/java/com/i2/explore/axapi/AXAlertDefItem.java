package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDForm;

/**
 * An alert definition: its name, description, classification, notification message, condition
 * and, for a timer-based alert, the name of its timer agent.
 */
public interface AXAlertDefItem extends AXItem, AXPersistableItem
{
	public String getName() throws AXException;

	public void setName(String name) throws AXException;

	public String getDescription() throws AXException;

	/**
	 * Sets the notification message, as a Python expression that yields the text.
	 */
	public void setNotificationMessage(String message) throws AXException;

	/**
	 * Returns the stored notification message (the Python expression), or null.
	 */
	public String getNotificationMessage() throws AXException;

	/**
	 * Returns the stored condition of the alert, or null if it has none.
	 */
	public AXCondition getAlertCondition() throws AXException;

	public void setAlertCondition(AXCondition condition) throws AXException;

	/**
	 * Sets the script generated from the condition.
	 */
	public void setScript(String script) throws AXException;

	/**
	 * Returns the name of the classification (alert type), or null if it has none.
	 */
	public String getClassificationName() throws AXException;

	public void setClassificationName(String classification) throws AXException;

	/**
	 * Returns the name of the timer agent of a timer-based alert, or null.
	 */
	public String getTimerAgent() throws AXException;

	public void setTimerAgent(String agentName) throws AXException;

	/**
	 * Returns the form of the class the alert watches, or null if it has none.
	 */
	public XDForm getForm() throws AXException;

	/**
	 * Tells whether the connected user may see the alert.
	 */
	public boolean hasPermission() throws AXException;

	public boolean hasPermissionForUser(String userName, boolean checkPermission) throws AXException;

	public boolean hasPermissionForGroup(String groupName, boolean checkPermission) throws AXException;
}
