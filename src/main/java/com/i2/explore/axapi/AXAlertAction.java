package com.i2.explore.axapi;

/**
 * An alert action: a name and the Java class that handles it.
 */
public interface AXAlertAction extends AXItem, AXPersistableItem
{
	public String getName() throws AXException;

	public void setName(String name) throws AXException;

	public String getHandler() throws AXException;

	public void setHandler(String handler) throws AXException;
}
