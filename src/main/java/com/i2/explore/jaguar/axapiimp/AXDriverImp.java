/*
 * Creates the inbox, subscription, condition and alert-definition managers, each bound to the
 * caller's connection after check has rejected null. The alert-definition manager is built with no
 * connection and gets it through setConnection afterwards; the others take it in their
 * constructors. The driver has no fields, so one instance can serve many connections.
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXConditionManager;
import com.i2.explore.axapi.AXDriver;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConnection;

/**
 * The implementation of the alert API that AXFramework loads by name: it creates the managers of
 * this package, each bound to the given connection.
 */
public class AXDriverImp implements AXDriver
{
	public AXDriverImp()
	{
	}

	public AXAlertDefManager createAXAlertDefManager(XDConnection connection) throws AXException
	{
		check(connection);
		AXAlertDefManagerImp manager = new AXAlertDefManagerImp();
		// Runs before the manager is returned, because the no-argument constructor leaves it
		// without a connection.
		manager.setConnection(connection);
		return manager;
	}

	public AXInboxManager createAXInboxManager(XDConnection connection) throws AXException
	{
		check(connection);
		return new AXInboxManagerImp(connection);
	}

	public AXSubscriptionManager createAXSubscriptionManager(XDConnection connection) throws AXException
	{
		check(connection);
		return new AXSubscriptionManagerImp(connection);
	}

	public AXConditionManager createAXConditionManager(XDConnection connection) throws AXException
	{
		check(connection);
		return new AXConditionManagerImp(connection);
	}

	private static void check(XDConnection connection) throws AXException
	{
		if (connection == null)
			throw new AXException.NullValueSpecifiedException();
	}
}
