package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * The subscription of a user or a user group to an alert, a row of the subscription class that
 * points at the definition and at the user or the group. One row is kept per alert and subscriber.
 */
public class AXSubscriptionItemImp extends AXItemImp implements AXSubscriptionItem
{
	/**
	 * Creates a new, unsaved subscription of the user or the group (the other is null) to the alert.
	 */
	public AXSubscriptionItemImp(XDConnection conn, String alertName, String userName, String groupName, boolean flag)
			throws AXException
	{
		_connection = conn;
		_alertName = alertName;
		_userName = userName;
		_groupName = groupName;
		_flag = flag;
	}

	/**
	 * Wraps a row of the subscription class.
	 */
	public AXSubscriptionItemImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
			XDForm form = item.getXDForm();
			_alertName = getStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_DEFINITION,
					AXConstants.ALERT_DEF_PROP_ALERT_NAME));
			_userName = getStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_USER,
					AXConstants.USER_PROP_NAME));
			_groupName = getStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_GROUP,
					AXConstants.GROUP_PROP_NAME));
			_flag = "true".equalsIgnoreCase(getStringValue(form.getXDFormPropertyByDBName(AXConstants.SUBSCRIPTION_PROP_FLAG)));
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Stores the subscription; a stored one of the same alert and subscriber is updated instead.
	 * 
	 * @return false when it cannot be stored (e.g. the alert or the subscriber is gone), the error
	 *         kept for getEditAXException()
	 */
	public boolean saveToDB() throws AXException
	{
		try
		{
			if (_item == null || _item.getObjectID() == null)
			{
				XDItem stored = find(_connection, _alertName, _userName, _groupName);
				if (stored != null)
					_item = stored;
				else if (_item == null)
					_item = newItem(_connection.getXDClassByDBName(AXConstants.CLASS_SUBSCRIPTION));
			}
			XDForm form = _item.getXDForm();
			setStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_DEFINITION,
					AXConstants.ALERT_DEF_PROP_ALERT_NAME), _alertName);
			setStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_USER, AXConstants.USER_PROP_NAME),
					_userName);
			setStringValue(AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_GROUP, AXConstants.GROUP_PROP_NAME),
					_groupName);
			setStringValue(form.getXDFormPropertyByDBName(AXConstants.SUBSCRIPTION_PROP_FLAG), String.valueOf(_flag));
		}
		catch (XDException xd)
		{
			setEditAXException(failedSaving(toString()));
			return false;
		}
		return super.saveToDB();
	}

	/**
	 * Removes the stored subscription; true if there is none.
	 */
	public boolean removeFromDB() throws AXException
	{
		try
		{
			if (_item == null || _item.getObjectID() == null)
				_item = find(_connection, _alertName, _userName, _groupName);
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
	 * The stored subscription of the user or the group to the alert, or null.
	 */
	static XDItem find(XDConnection conn, String alertName, String userName, String groupName) throws XDException
	{
		if (alertName == null || (userName == null && groupName == null))
			return null;
		XDItemSet set = query(conn, alertName, userName, groupName);
		set.setBatchSize(1);
		return set.executeQuery() == 0 ? null : set.getXDItem(0);
	}

	/**
	 * The item set of the subscriptions to the alert, of the user or the group if given (of any
	 * user or group if both are null); its query has not run.
	 */
	static XDItemSet query(XDConnection conn, String alertName, String userName, String groupName) throws XDException
	{
		XDForm form = conn.getXDClassByDBName(AXConstants.CLASS_SUBSCRIPTION).getDetailXDForm();
		AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_DEFINITION, AXConstants.ALERT_DEF_PROP_ALERT_NAME)
				.setLiteralStringValue(alertName);
		XDFormProperty user = AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_USER, AXConstants.USER_PROP_NAME);
		XDFormProperty group = AXAlertPermissionImp.key(form, AXConstants.SUBSCRIPTION_PTR_GROUP,
				AXConstants.GROUP_PROP_NAME);
		if (userName != null)
			user.setLiteralStringValue(userName);
		else if (groupName != null)
			form.getXDFormPropertyByDBName(AXConstants.SUBSCRIPTION_PTR_USER).setStringValue("@");
		if (groupName != null)
			group.setLiteralStringValue(groupName);
		else if (userName != null)
			form.getXDFormPropertyByDBName(AXConstants.SUBSCRIPTION_PTR_GROUP).setStringValue("@");
		return form.getXDItemSet();
	}

	public String getUserName() throws AXException
	{
		return _userName;
	}

	public String getGroupName() throws AXException
	{
		return _groupName;
	}

	public String toString()
	{
		return super.toString() + " " + _alertName + "/" + (_userName != null ? _userName : _groupName);
	}

	private XDConnection _connection = null;
	private String _alertName = null;
	private String _userName = null;
	private String _groupName = null;
	private boolean _flag = false;
}
