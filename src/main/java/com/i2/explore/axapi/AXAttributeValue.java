package com.i2.explore.axapi;

/**
 * The value a condition compares with: another attribute, a constant, or a variable (the value
 * holds the variable's name).
 */
public interface AXAttributeValue
{
	public void setAlertDefinition(AXAlertDefItem alert) throws AXException;

	public void setAttribute(AXAttribute attribute) throws AXException;

	public String getValue() throws AXException;

	public void setValue(String value) throws AXException;

	public void setDefaultVariableValue(String value) throws AXException;

	public void setAttributeValueDataType(AXAttributeValueDataTypeENC type) throws AXException;
}
