package com.i2.explore.axapi;

/**
 * Registers a change-event alert: changes to objects of the associated class are passed to the
 * publication driver, which evaluates the alert of the same name.
 */
public interface AXExpressionItem extends AXItem, AXPersistableItem
{
	public void setName(String name) throws AXException;

	/**
	 * Sets the name of the class whose changes trigger the alert.
	 */
	public void setAssociatedClass(String className) throws AXException;

	public void setType(String type) throws AXException;

	/**
	 * Sets the Java class name of the publication driver.
	 */
	public void setPubDriver(String driver) throws AXException;

	public void setExpression(String expression) throws AXException;

	public void setTargetProperty(String property) throws AXException;

	public void setTargetPointer(String pointer) throws AXException;

	/**
	 * Tells whether the alert watches chosen items rather than the whole class.
	 */
	public boolean isItemLevel() throws AXException;
}
