package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAttribute;
import com.i2.explore.axapi.AXAttributeValue;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXOperator;
import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;

/**
 * The condition of an alert, one row of the condition class per node, each pointing at the
 * alert: a simple condition holds its attribute, operator and value; a compound one points at its
 * left and right conditions (marked with the id "@"), which are saved and removed with it. The
 * parts are kept in the object and written on save.
 */
public class AXConditionImp extends AXItemImp implements AXCondition
{
	/**
	 * Creates a new, unsaved condition of the alert.
	 */
	public AXConditionImp(XDConnection conn, AXAlertDefItem alert) throws AXException
	{
		_connection = conn;
		_alert = alert;
		newRow();
	}

	/**
	 * Reads a stored condition, with its parts, from its row.
	 */
	public AXConditionImp(XDItem item, AXAlertDefItem alert) throws AXException
	{
		super(item);
		_alert = alert;
		try
		{
			_connection = item.getConnection();
			_id = value(AXConstants.CONDITION_PROP_ID);
			_compounded = "true".equalsIgnoreCase(value(AXConstants.CONDITION_PROP_IS_COMPOUND));
			AXOperatorTypeENC type = AXUtils.toOperatorType(value(AXConstants.CONDITION_PROP_OPERATOR));
			if (type != null)
			{
				_operator = new AXOperatorImp(type);
				_operator.setLeftAttributeType(AXUtils.toDataType(value(AXConstants.CONDITION_PROP_LEFT_TYPE)));
				_operator.setRightAttributeType(AXUtils.toDataType(value(AXConstants.CONDITION_PROP_RIGHT_TYPE)));
			}
			if (_compounded)
			{
				_left = part(AXConstants.CONDITION_PTR_LEFT);
				_right = part(AXConstants.CONDITION_PTR_RIGHT);
				return;
			}
			_attribute = attribute(value(AXConstants.CONDITION_PROP_ATTR_CLASS), value(AXConstants.CONDITION_PROP_ATTRIBUTE),
					value(AXConstants.CONDITION_PROP_ATTR_PRE_EDIT));
			String valueType = value(AXConstants.CONDITION_PROP_VALUE_TYPE);
			if (valueType != null)
			{
				_value = new AXAttributeValueImp(AXUtils.toValueType(valueType));
				_value.setAlertDefinition(alert);
				_value.setValue(value(AXConstants.CONDITION_PROP_VALUE));
				_value.setDefaultVariableValue(value(AXConstants.CONDITION_PROP_DEFAULT_VALUE));
				_value.setAttributeValueDataType(AXUtils.toDataType(value(AXConstants.CONDITION_PROP_VALUE_DATA_TYPE)));
				_value.setAttribute(attribute(value(AXConstants.CONDITION_PROP_VALUE_ATTR_CLASS),
						value(AXConstants.CONDITION_PROP_VALUE_ATTRIBUTE), value(AXConstants.CONDITION_PROP_VALUE_PRE_EDIT)));
			}
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public AXAttribute getAttribute() throws AXException
	{
		return _attribute;
	}

	public void setAttribute(AXAttribute attribute) throws AXException
	{
		_attribute = (AXAttributeImp) attribute;
	}

	public void setAttributeValue(AXAttributeValue value) throws AXException
	{
		_value = (AXAttributeValueImp) value;
	}

	public void setOperator(AXOperator operator) throws AXException
	{
		_operator = (AXOperatorImp) operator;
	}

	public void setCompounded(boolean compounded) throws AXException
	{
		_compounded = compounded;
	}

	public void setLeftCondition(AXCondition condition) throws AXException
	{
		_left = (AXConditionImp) condition;
	}

	public void setRightCondition(AXCondition condition) throws AXException
	{
		_right = (AXConditionImp) condition;
	}

	/**
	 * Makes the condition and its parts the given alert's.
	 */
	void setAlert(AXAlertDefItem alert)
	{
		_alert = alert;
		if (_left != null)
			_left.setAlert(alert);
		if (_right != null)
			_right.setAlert(alert);
	}

	/**
	 * Sets the id; "@" marks a condition that is part of a compound one.
	 */
	public void setId(String id) throws AXException
	{
		_id = id;
	}

	/**
	 * Forgets the object IDs of the condition and its parts, so that the next save stores them as
	 * new objects.
	 */
	public void setNullObjectID() throws AXException
	{
		newRow();
		if (_left != null)
			_left.setNullObjectID();
		if (_right != null)
			_right.setNullObjectID();
	}

	private void newRow() throws AXException
	{
		try
		{
			_item = newItem(_connection.getXDClassByDBName(AXConstants.CLASS_CONDITION));
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Returns the script that sets retValue to the condition's value. A property's value after the
	 * edit is the variable of its DB name, its value before the edit the variable with
	 * AXConstants.SCRIPT_PRE_EDIT_PREFIX; a compound condition joins its parts with and / or.
	 */
	public String generateScript() throws AXException
	{
		return AXConstants.SCRIPT_RESULT + " = " + expression();
	}

	private String expression() throws AXException
	{
		if (_compounded)
		{
			if (_left == null || _right == null)
				throw new AXException("The compound condition lacks one of its parts.");
			String op = _operator == null ? null : _operator.getScriptOperator();
			if (!"and".equals(op) && !"or".equals(op))
				throw new AXException("The compound condition has neither AND nor OR as its operator.");
			return "(" + _left.expression() + ") " + op + " (" + _right.expression() + ")";
		}
		if (_attribute == null)
			throw new AXException("The condition has no attribute.");
		if (_operator == null)
			throw new AXException("The condition has no operator.");
		if (_operator.getType() == AXOperatorTypeENC.NOOP)
			return _attribute.getVariable();
		String op = _operator.getScriptOperator();
		if (op == null || "and".equals(op) || "or".equals(op))
			throw new AXException("The operator " + _operator.getType() + " cannot compare an attribute.");
		if (_value == null)
			throw new AXException("The condition has no value to compare with.");
		return _attribute.getVariable() + " " + op + " " + _value.getScriptValue();
	}

	/**
	 * Saves the condition; a compound one saves its parts first.
	 */
	public boolean saveToDB() throws AXException
	{
		if (_compounded)
		{
			if (_left != null && !_left.saveToDB())
			{
				setEditAXException(_left.getEditAXException());
				return false;
			}
			if (_right != null && !_right.saveToDB())
			{
				setEditAXException(_right.getEditAXException());
				return false;
			}
		}
		try
		{
			// the alert is pointed at once it is stored
			if (_alert instanceof AXItemImp && ((AXItemImp) _alert)._item != null
					&& ((AXItemImp) _alert)._item.getObjectID() != null)
				_item.setPointerValue(prop(AXConstants.CONDITION_PTR_DEFINITION), ((AXItemImp) _alert)._item);
			put(AXConstants.CONDITION_PROP_ID, _id);
			put(AXConstants.CONDITION_PROP_IS_COMPOUND, String.valueOf(_compounded));
			put(AXConstants.CONDITION_PROP_OPERATOR, _operator == null ? null : AXUtils.name(_operator.getType()));
			put(AXConstants.CONDITION_PROP_LEFT_TYPE, _operator == null ? null : AXUtils.name(_operator
					.getLeftAttributeType()));
			put(AXConstants.CONDITION_PROP_RIGHT_TYPE, _operator == null ? null : AXUtils.name(_operator
					.getRightAttributeType()));
			putAttribute(_compounded ? null : _attribute, AXConstants.CONDITION_PROP_ATTR_CLASS,
					AXConstants.CONDITION_PROP_ATTRIBUTE, AXConstants.CONDITION_PROP_ATTR_PRE_EDIT);
			AXAttributeValueImp value = _compounded ? null : _value;
			put(AXConstants.CONDITION_PROP_VALUE_TYPE, value == null ? null : AXUtils.name(value.getType()));
			put(AXConstants.CONDITION_PROP_VALUE, value == null ? null : value.getValue());
			put(AXConstants.CONDITION_PROP_DEFAULT_VALUE, value == null ? null : value.getDefaultVariableValue());
			put(AXConstants.CONDITION_PROP_VALUE_DATA_TYPE, value == null ? null : AXUtils.name(value
					.getAttributeValueDataType()));
			putAttribute(value == null ? null : value.getAttribute(), AXConstants.CONDITION_PROP_VALUE_ATTR_CLASS,
					AXConstants.CONDITION_PROP_VALUE_ATTRIBUTE, AXConstants.CONDITION_PROP_VALUE_PRE_EDIT);
			_item.setPointerValue(prop(AXConstants.CONDITION_PTR_LEFT), _compounded && _left != null ? _left._item : null);
			_item.setPointerValue(prop(AXConstants.CONDITION_PTR_RIGHT), _compounded && _right != null ? _right._item
					: null);
		}
		catch (XDException xd)
		{
			throw failedSaving(toString());
		}
		return super.saveToDB();
	}

	/**
	 * Removes the stored condition and its stored parts; afterwards they count as unsaved.
	 */
	public boolean removeFromDB() throws AXException
	{
		if (!super.removeFromDB())
			return false;
		if (_compounded)
		{
			if (_left != null && !_left.removeFromDB())
			{
				setEditAXException(_left.getEditAXException());
				return false;
			}
			if (_right != null && !_right.removeFromDB())
			{
				setEditAXException(_right.getEditAXException());
				return false;
			}
		}
		newRow();
		return true;
	}

	private void putAttribute(AXAttributeImp attribute, String classProp, String nameProp, String preEditProp)
			throws XDException
	{
		put(classProp, attribute == null ? null : attribute.getClassDBName());
		put(nameProp, attribute == null ? null : attribute.getDBName());
		put(preEditProp, String.valueOf(attribute != null && attribute.isPreEditValue()));
	}

	/**
	 * The stored part the pointer points at, or null.
	 */
	private AXConditionImp part(String pointer) throws XDException
	{
		XDItem item = findByID(_connection.getXDClassByDBName(AXConstants.CLASS_CONDITION), value(pointer));
		return item == null ? null : new AXConditionImp(item, _alert);
	}

	/**
	 * An attribute read back: the property of the detail form of its class, if both still exist.
	 */
	private AXAttributeImp attribute(String classDBName, String dbName, String preEdit) throws XDException
	{
		if (dbName == null)
			return null;
		XDFormProperty property = null;
		XDClass cls = classDBName == null ? null : _connection.getXDClassByDBName(classDBName);
		if (cls != null)
			property = cls.getDetailXDForm().getXDFormPropertyByDBName(dbName);
		return new AXAttributeImp(classDBName, dbName, "true".equalsIgnoreCase(preEdit), property);
	}

	private XDConnection _connection = null;
	private AXAlertDefItem _alert = null;
	private String _id = null;
	private boolean _compounded = false;
	private AXAttributeImp _attribute = null;
	private AXAttributeValueImp _value = null;
	private AXOperatorImp _operator = null;
	private AXConditionImp _left = null;
	private AXConditionImp _right = null;
}
