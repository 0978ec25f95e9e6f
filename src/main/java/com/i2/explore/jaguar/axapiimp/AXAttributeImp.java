package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAttribute;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;

/**
 * A property of the watched class in a condition, by the DB names of its class and of itself, with
 * the choice of its value before or after the edit.
 */
public class AXAttributeImp implements AXAttribute
{
	/**
	 * An attribute on the given property of a form of the watched class.
	 */
	public AXAttributeImp(XDFormProperty property) throws AXException
	{
		if (property == null)
			throw new AXException.NullValueSpecifiedException();
		try
		{
			_property = property;
			_dbName = property.getDBName();
			_classDBName = property.getXDForm().getBaseXDClass().getDBName();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * An attribute read back from a stored condition; the property is that of the detail form of
	 * its class, or null if the class or the property is gone.
	 */
	AXAttributeImp(String classDBName, String dbName, boolean preEdit, XDFormProperty property)
	{
		_classDBName = classDBName;
		_dbName = dbName;
		_preEdit = preEdit;
		_property = property;
	}

	public XDFormProperty getFormProperty() throws AXException
	{
		return _property;
	}

	public void setPreEditValue(boolean preEdit) throws AXException
	{
		_preEdit = preEdit;
	}

	boolean isPreEditValue()
	{
		return _preEdit;
	}

	String getDBName()
	{
		return _dbName;
	}

	String getClassDBName()
	{
		return _classDBName;
	}

	/**
	 * The script variable of the value: the DB name, with AXConstants.SCRIPT_PRE_EDIT_PREFIX for
	 * the value before the edit.
	 */
	String getVariable()
	{
		return _preEdit ? AXConstants.SCRIPT_PRE_EDIT_PREFIX + _dbName : _dbName;
	}

	private XDFormProperty _property = null;
	private String _dbName = null;
	private String _classDBName = null;
	private boolean _preEdit = false;
}
