package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;

/**
 * The expression item of a change-event alert, a row of the expression class named after the
 * alert. The values set are written on save; a new item whose name is already stored replaces the
 * stored values, as there is one expression item per alert.
 */
public class AXExpressionItemImp extends AXItemImp implements AXExpressionItem
{
	/**
	 * Creates a new, unsaved expression item.
	 */
	public AXExpressionItemImp(XDConnection conn) throws AXException
	{
		_connection = conn;
	}

	/**
	 * Wraps a row of the expression class.
	 */
	public AXExpressionItemImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
			_name = value(AXConstants.EXPRESSION_PROP_NAME);
			_associatedClass = value(AXConstants.EXPRESSION_PROP_ASSOCIATED_CLASS);
			_type = value(AXConstants.EXPRESSION_PROP_TYPE);
			_pubDriver = value(AXConstants.EXPRESSION_PROP_PUB_DRIVER);
			_expression = value(AXConstants.EXPRESSION_PROP_EXPRESSION);
			_targetProperty = value(AXConstants.EXPRESSION_PROP_TARGET_PROPERTY);
			_targetPointer = value(AXConstants.EXPRESSION_PROP_TARGET_POINTER);
			_itemLevel = "true".equalsIgnoreCase(value(AXConstants.EXPRESSION_PROP_IS_ITEM_LEVEL));
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name) throws AXException
	{
		_name = name;
	}

	public void setAssociatedClass(String className) throws AXException
	{
		_associatedClass = className;
	}

	public void setType(String type) throws AXException
	{
		_type = type;
	}

	public void setPubDriver(String driver) throws AXException
	{
		_pubDriver = driver;
	}

	public void setExpression(String expression) throws AXException
	{
		_expression = expression;
	}

	public void setTargetProperty(String property) throws AXException
	{
		_targetProperty = property;
	}

	public void setTargetPointer(String pointer) throws AXException
	{
		_targetPointer = pointer;
	}

	public boolean isItemLevel() throws AXException
	{
		return _itemLevel;
	}

	/**
	 * Writes the values; a new item takes the stored row of the same name, if there is one.
	 */
	public boolean saveToDB() throws AXException
	{
		try
		{
			if (_item == null || _item.getObjectID() == null)
			{
				XDItem stored = _name == null ? null : findByKey(_connection.getXDClassByDBName(
						AXConstants.EXPRESSION_CLASS), AXConstants.EXPRESSION_PROP_NAME, _name);
				if (stored != null)
					_item = stored;
				else if (_item == null)
					_item = newItem(_connection.getXDClassByDBName(AXConstants.EXPRESSION_CLASS));
			}
			put(AXConstants.EXPRESSION_PROP_NAME, _name);
			put(AXConstants.EXPRESSION_PROP_ASSOCIATED_CLASS, _associatedClass);
			put(AXConstants.EXPRESSION_PROP_TYPE, _type);
			put(AXConstants.EXPRESSION_PROP_PUB_DRIVER, _pubDriver);
			put(AXConstants.EXPRESSION_PROP_EXPRESSION, _expression);
			put(AXConstants.EXPRESSION_PROP_TARGET_PROPERTY, _targetProperty);
			put(AXConstants.EXPRESSION_PROP_TARGET_POINTER, _targetPointer);
			put(AXConstants.EXPRESSION_PROP_IS_ITEM_LEVEL, String.valueOf(_itemLevel));
		}
		catch (XDException xd)
		{
			throw failedSaving(toString());
		}
		return super.saveToDB();
	}

	/**
	 * Removes the stored expression item; true if it was never stored.
	 */
	public boolean removeFromDB() throws AXException
	{
		if (_item == null)
			return true;
		return super.removeFromDB();
	}

	public String toString()
	{
		return super.toString() + " " + _name;
	}

	private XDConnection _connection = null;
	private String _name = null;
	private String _associatedClass = null;
	private String _type = null;
	private String _pubDriver = null;
	private String _expression = null;
	private String _targetProperty = null;
	private String _targetPointer = null;
	private boolean _itemLevel = false;
}
