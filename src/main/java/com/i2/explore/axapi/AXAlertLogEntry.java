package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDObject;

/**
 * One firing of an alert, which inbox items point to.
 */
public interface AXAlertLogEntry extends AXItem, AXPersistableItem
{
	/**
	 * Returns the object ID of the stored log entry, or null before it is saved.
	 */
	public String getId() throws AXException;

	public void setAlertName(String alertName) throws AXException;

	/**
	 * Sets the notification message.
	 */
	public void setDescription(String description) throws AXException;

	/**
	 * Sets the detail, as XML that {@link AXXMLAlertData} reads.
	 */
	public void setDetailDescription(String detail) throws AXException;

	public void setTimeStamp(String timeStamp) throws AXException;

	/**
	 * Sets the object that raised the alert.
	 */
	public void setItemObject(XDObject object) throws AXException;
}
