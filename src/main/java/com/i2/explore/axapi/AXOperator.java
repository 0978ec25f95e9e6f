package com.i2.explore.axapi;

/**
 * The operator of a condition, with the data types of its two sides.
 */
public interface AXOperator
{
	public void setLeftAttributeType(AXAttributeValueDataTypeENC type) throws AXException;

	public void setRightAttributeType(AXAttributeValueDataTypeENC type) throws AXException;
}
