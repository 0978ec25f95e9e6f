/*
 * Hands out new condition parts: conditions tied to an alert and to the connection given at
 * construction, and attributes, attribute values and operators built from just a form property or
 * a type code. Only conditions use the stored connection; the other factory methods share no
 * state.
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAttribute;
import com.i2.explore.axapi.AXAttributeValue;
import com.i2.explore.axapi.AXAttributeValueTypeENC;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXConditionManager;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXOperator;
import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormProperty;

/**
 * Builds the parts of alert conditions, on one connection.
 */
public class AXConditionManagerImp implements AXConditionManager
{
	public AXConditionManagerImp(XDConnection connection)
	{
		_connection = connection;
	}

	public AXCondition createAXCondition(AXAlertDefItem alert) throws AXException
	{
		return new AXConditionImp(_connection, alert);
	}

	public AXAttribute createAXAttribute(XDFormProperty property) throws AXException
	{
		return new AXAttributeImp(property);
	}

	public AXAttributeValue createAXAttributeValue(AXAttributeValueTypeENC type) throws AXException
	{
		return new AXAttributeValueImp(type);
	}

	public AXOperator createAXOperator(AXOperatorTypeENC type) throws AXException
	{
		return new AXOperatorImp(type);
	}

	/**
	 * Set once by the constructor and not checked for null here; AXDriverImp rejects a null
	 * connection before it creates this manager.
	 */
	private XDConnection _connection = null;
}
