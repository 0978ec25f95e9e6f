package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertPermission;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * The permission of a user group to see an alert: a row of the permission class that points at
 * the definition and the group. The alert and the group are given by name; one row is kept per
 * alert and group.
 */
public class AXAlertPermissionImp extends AXItemImp implements AXAlertPermission
{
	/**
	 * Creates a new, unsaved permission.
	 */
	public AXAlertPermissionImp(XDConnection conn) throws AXException
	{
		_connection = conn;
	}

	/**
	 * Wraps a row of the permission class.
	 */
	public AXAlertPermissionImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
			XDForm form = item.getXDForm();
			_alertDefName = getStringValue(key(form, AXConstants.ALERT_PERM_PTR_DEFINITION,
					AXConstants.ALERT_DEF_PROP_ALERT_NAME));
			_userGroup = getStringValue(key(form, AXConstants.ALERT_PERM_PTR_GROUP, AXConstants.GROUP_PROP_NAME));
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getAlertDefName()
	{
		return _alertDefName;
	}

	public void setAlertDefName(String alertDefName)
	{
		_alertDefName = alertDefName;
	}

	public void setUserGroup(String userGroup)
	{
		_userGroup = userGroup;
	}

	/**
	 * Stores the permission; if the group already has one for the alert, that one is kept.
	 */
	public boolean saveToDB() throws AXException
	{
		try
		{
			if (_item == null || _item.getObjectID() == null)
			{
				_item = find();
				if (_item != null)
					return true;
				_item = newItem(_connection.getXDClassByDBName(AXConstants.ALERT_PERMISSION_CLASS));
			}
			XDForm form = _item.getXDForm();
			setStringValue(key(form, AXConstants.ALERT_PERM_PTR_DEFINITION, AXConstants.ALERT_DEF_PROP_ALERT_NAME),
					_alertDefName);
			setStringValue(key(form, AXConstants.ALERT_PERM_PTR_GROUP, AXConstants.GROUP_PROP_NAME), _userGroup);
		}
		catch (XDException xd)
		{
			throw failedSaving(toString());
		}
		return super.saveToDB();
	}

	/**
	 * Removes the permission of the group for the alert; true if there is none.
	 */
	public boolean removeFromDB() throws AXException
	{
		try
		{
			if (_item == null || _item.getObjectID() == null)
				_item = find();
			if (_item == null)
				return true;
		}
		catch (XDException xd)
		{
			throw failedRemoving(toString());
		}
		return super.removeFromDB();
	}

	/**
	 * The stored permission of the group for the alert, or null.
	 */
	private XDItem find() throws XDException
	{
		if (_alertDefName == null || _userGroup == null)
			return null;
		XDForm form = _connection.getXDClassByDBName(AXConstants.ALERT_PERMISSION_CLASS).getDetailXDForm();
		key(form, AXConstants.ALERT_PERM_PTR_DEFINITION, AXConstants.ALERT_DEF_PROP_ALERT_NAME).setLiteralStringValue(
				_alertDefName);
		key(form, AXConstants.ALERT_PERM_PTR_GROUP, AXConstants.GROUP_PROP_NAME).setLiteralStringValue(_userGroup);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(1);
		return set.executeQuery() == 0 ? null : set.getXDItem(0);
	}

	static XDFormProperty key(XDForm form, String pointer, String key) throws XDException
	{
		return (XDFormProperty) form.getXDFormPropertyByDBName(pointer).getPointedPrimaryKeyByDBName(key);
	}

	public String toString()
	{
		return super.toString() + " " + _alertDefName + "/" + _userGroup;
	}

	private XDConnection _connection = null;
	private String _alertDefName = null;
	private String _userGroup = null;
}
