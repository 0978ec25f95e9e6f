/*
 * Serves subscription lookups and creation on one connection. The create methods only build
 * unsaved AXSubscriptionItemImp objects, and nothing is stored until their saveToDB runs. Lookups
 * go through AXSubscriptionItemImp.query or find, with XDException wrapped into AXException.
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.axapi.AXSubscriptionItemSet;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUser;

/**
 * Manages the subscriptions of users and user groups to alerts, on one connection.
 */
public class AXSubscriptionManagerImp implements AXSubscriptionManager
{
	public AXSubscriptionManagerImp(XDConnection connection)
	{
		_connection = connection;
	}

	/**
	 * Returns all subscriptions to the alert, in one page, or null if there are none.
	 */
	public AXSubscriptionItemSet getSubscriptionsByAlertName(String alertName) throws AXException
	{
		if (alertName == null)
			throw new AXException.NullValueSpecifiedException();
		try
		{
			// With both subscriber names null, user and group stay unrestricted, so every
			// subscriber of the alert matches.
			XDItemSet set = AXSubscriptionItemImp.query(_connection, alertName, null, null);
			set.setBatchSize(-1);
			// An empty result gives null, not an empty set.
			if (set.executeQuery() == 0)
				return null;
			return new AXSubscriptionItemSetImp(set);
		}
		catch (AXException ax)
		{
			// Passed on unchanged rather than wrapped a second time.
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public AXSubscriptionItem createAXSubscriptionByUserName(String alertName, String userName, boolean flag)
			throws AXException
	{
		// The group is null, so a later saveToDB looks up a stored row for this alert and user and
		// updates it instead of adding a second one.
		return new AXSubscriptionItemImp(_connection, alertName, userName, null, flag);
	}

	public AXSubscriptionItem createAXSubscriptionByGroupName(String alertName, String groupName, boolean flag)
			throws AXException
	{
		return new AXSubscriptionItemImp(_connection, alertName, null, groupName, flag);
	}

	/**
	 * Returns the connected user's own subscription to the alert, or null.
	 */
	public AXSubscriptionItem getSubscription(AXAlertDefItem alert) throws AXException
	{
		if (alert == null)
			throw new AXException.NullValueSpecifiedException();
		try
		{
			XDUser user = _connection.getXDUser();
			// With no user on the connection there is nothing to look up, so the result is null
			// rather than an error.
			if (user == null)
				return null;
			// The user's label is the name searched for and the group is null, so subscriptions
			// held only through the user's groups are not found.
			XDItem item = AXSubscriptionItemImp.find(_connection, alert.getName(), user.getLabel(), null);
			return item == null ? null : new AXSubscriptionItemImp(item);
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

	private XDConnection _connection = null;
}
