/*
 * Holds an operator type, fixed at construction, plus the data types of its left and right
 * operands, which start null and can be set to anything, null included. getScriptOperator turns
 * the type into the Python token used in script text: arithmetic signs, comparisons, or
 * "and"/"or".
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAttributeValueDataTypeENC;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXOperator;
import com.i2.explore.axapi.AXOperatorTypeENC;

/**
 * The operator of a condition, with the data types of its two sides.
 */
public class AXOperatorImp implements AXOperator
{
	public AXOperatorImp(AXOperatorTypeENC type) throws AXException
	{
		// Rejecting null here means getType and getScriptOperator can rely on a type being
		// present.
		if (type == null)
			throw new AXException.NullValueSpecifiedException();
		_type = type;
	}

	AXOperatorTypeENC getType()
	{
		return _type;
	}

	public void setLeftAttributeType(AXAttributeValueDataTypeENC type) throws AXException
	{
		_leftType = type;
	}

	AXAttributeValueDataTypeENC getLeftAttributeType()
	{
		return _leftType;
	}

	public void setRightAttributeType(AXAttributeValueDataTypeENC type) throws AXException
	{
		_rightType = type;
	}

	AXAttributeValueDataTypeENC getRightAttributeType()
	{
		return _rightType;
	}

	/**
	 * The operator in Python.
	 */
	String getScriptOperator()
	{
		if (_type == AXOperatorTypeENC.PLUS)
			return "+";
		if (_type == AXOperatorTypeENC.MINUS)
			return "-";
		if (_type == AXOperatorTypeENC.MULTIPLY)
			return "*";
		if (_type == AXOperatorTypeENC.DIVIDE)
			return "/";
		if (_type == AXOperatorTypeENC.EQUAL)
			return "==";
		if (_type == AXOperatorTypeENC.NOTEQUAL)
			return "!=";
		if (_type == AXOperatorTypeENC.GREATER)
			return ">";
		if (_type == AXOperatorTypeENC.GREATER_EQUAL)
			return ">=";
		if (_type == AXOperatorTypeENC.LESSER)
			return "<";
		if (_type == AXOperatorTypeENC.LESSER_EQUAL)
			return "<=";
		if (_type == AXOperatorTypeENC.AND)
			return "and";
		if (_type == AXOperatorTypeENC.OR)
			return "or";
		// Any other type, such as NOOP, has no token and yields null.
		return null;
	}

	private AXOperatorTypeENC _type = null;
	private AXAttributeValueDataTypeENC _leftType = null;
	private AXAttributeValueDataTypeENC _rightType = null;
}
