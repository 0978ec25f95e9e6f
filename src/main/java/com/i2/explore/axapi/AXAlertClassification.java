package com.i2.explore.axapi;

/**
 * An alert classification (alert type), with the action that handles its alerts.
 */
public interface AXAlertClassification extends AXItem, AXPersistableItem
{
	public String getName() throws AXException;

	public void setName(String name) throws AXException;

	public String getActionName() throws AXException;

	public void setActionName(String action) throws AXException;

	/**
	 * Returns the Java class name of the action handler, or null.
	 */
	public String getActionHandler() throws AXException;

	public void setActionHandler(String handler) throws AXException;
}
