package com.i2.explore.axapi;

/**
 * The condition of an alert. A simple condition compares an attribute with a value through an
 * operator; a compound condition joins a left and a right condition with AND or OR.
 */
public interface AXCondition extends AXItem, AXPersistableItem
{
	public AXAttribute getAttribute() throws AXException;

	public void setAttribute(AXAttribute attribute) throws AXException;

	public void setAttributeValue(AXAttributeValue value) throws AXException;

	public void setOperator(AXOperator operator) throws AXException;

	public void setCompounded(boolean compounded) throws AXException;

	public void setLeftCondition(AXCondition condition) throws AXException;

	public void setRightCondition(AXCondition condition) throws AXException;

	/**
	 * Sets the id of the condition; "@" marks a condition that is part of a compound one.
	 */
	public void setId(String id) throws AXException;

	/**
	 * Forgets the object ID, so that the next save stores the condition as a new object.
	 */
	public void setNullObjectID() throws AXException;

	/**
	 * Returns the script that evaluates the condition.
	 */
	public String generateScript() throws AXException;
}
