package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDFormProperty;

/**
 * Builds the parts of alert conditions. Obtained from {@link AXFramework#createAXConditionManager}.
 */
public interface AXConditionManager
{
	/**
	 * Creates a new condition of the given alert.
	 */
	public AXCondition createAXCondition(AXAlertDefItem alert) throws AXException;

	/**
	 * Creates an attribute on the given property of the watched class.
	 */
	public AXAttribute createAXAttribute(XDFormProperty property) throws AXException;

	public AXAttributeValue createAXAttributeValue(AXAttributeValueTypeENC type) throws AXException;

	public AXOperator createAXOperator(AXOperatorTypeENC type) throws AXException;
}
