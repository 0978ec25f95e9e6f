package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAttribute;
import com.i2.explore.axapi.AXAttributeValue;
import com.i2.explore.axapi.AXAttributeValueDataTypeENC;
import com.i2.explore.axapi.AXAttributeValueTypeENC;
import com.i2.explore.axapi.AXException;

/**
 * The right-hand side of a simple condition: another attribute, a constant of a data type, or a
 * variable (the value is its name) that a subscription fills in, with a default value.
 */
public class AXAttributeValueImp implements AXAttributeValue
{
	public AXAttributeValueImp(AXAttributeValueTypeENC type) throws AXException
	{
		if (type == null)
			throw new AXException.NullValueSpecifiedException();
		_type = type;
	}

	AXAttributeValueTypeENC getType()
	{
		return _type;
	}

	public void setAlertDefinition(AXAlertDefItem alert) throws AXException
	{
		_alert = alert;
	}

	public void setAttribute(AXAttribute attribute) throws AXException
	{
		_attribute = (AXAttributeImp) attribute;
	}

	AXAttributeImp getAttribute()
	{
		return _attribute;
	}

	public String getValue() throws AXException
	{
		return _value;
	}

	public void setValue(String value) throws AXException
	{
		_value = value;
	}

	public void setDefaultVariableValue(String value) throws AXException
	{
		_defaultValue = value;
	}

	String getDefaultVariableValue()
	{
		return _defaultValue;
	}

	public void setAttributeValueDataType(AXAttributeValueDataTypeENC type) throws AXException
	{
		_dataType = type;
	}

	AXAttributeValueDataTypeENC getAttributeValueDataType()
	{
		return _dataType;
	}

	/**
	 * The value in Python: the attribute's variable, the variable's name, or the constant as a
	 * literal of its data type (a date as a string).
	 */
	String getScriptValue() throws AXException
	{
		if (_type == AXAttributeValueTypeENC.ATTRIBUTE)
		{
			if (_attribute == null)
				throw new AXException("The condition compares with an attribute that is not set.");
			return _attribute.getVariable();
		}
		if (_value == null)
			throw new AXException("The condition compares with a value that is not set.");
		if (_type == AXAttributeValueTypeENC.VARIABLE)
			return _value;
		if (_dataType == AXAttributeValueDataTypeENC.NUMBER)
		{
			try
			{
				Double.parseDouble(_value.trim());
				return _value.trim();
			}
			catch (NumberFormatException e)
			{
				throw new AXException("\"" + _value + "\" is not a number.");
			}
		}
		if (_dataType == AXAttributeValueDataTypeENC.BOOLEAN)
		{
			String v = _value.trim();
			boolean b = v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y")
					|| v.equalsIgnoreCase("t") || v.equals("1");
			return b ? "True" : "False";
		}
		return AXUtils.pythonString(_value);
	}

	private AXAttributeValueTypeENC _type = null;
	private AXAlertDefItem _alert = null;
	private AXAttributeImp _attribute = null;
	private String _value = null;
	private String _defaultValue = null;
	private AXAttributeValueDataTypeENC _dataType = null;
}
