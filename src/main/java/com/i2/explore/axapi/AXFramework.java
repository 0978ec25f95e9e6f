package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDConnection;

/**
 * Entry point of the alert API. It hands out the alert managers for a data connection. The
 * implementation is the driver class {@link #DRIVER_CLASS}, loaded by name on first use, so this
 * package does not depend on it at compile time.
 */
public final class AXFramework
{
	/**
	 * Class name of the driver that implements the alert API.
	 */
	public static final String DRIVER_CLASS = "com.i2.explore.jaguar.axapiimp.AXDriverImp";

	private AXFramework()
	{
	}

	/**
	 * Creates a manager of alert definitions, classifications, actions, permissions, expressions
	 * and timer agents, working on the given connection.
	 * @throws AXException If the driver cannot be loaded or the manager cannot be created.
	 */
	public static AXAlertDefManager createAXAlertDefManager(XDConnection connection) throws AXException
	{
		return getDriver().createAXAlertDefManager(connection);
	}

	/**
	 * Creates a manager of the inbox, log entries and archive, working on the given connection.
	 * @throws AXException If the driver cannot be loaded or the manager cannot be created.
	 */
	public static AXInboxManager createAXInboxManager(XDConnection connection) throws AXException
	{
		return getDriver().createAXInboxManager(connection);
	}

	/**
	 * Creates a manager of alert subscriptions, working on the given connection.
	 * @throws AXException If the driver cannot be loaded or the manager cannot be created.
	 */
	public static AXSubscriptionManager createAXSubscriptionManager(XDConnection connection) throws AXException
	{
		return getDriver().createAXSubscriptionManager(connection);
	}

	/**
	 * Creates a manager that builds alert conditions, working on the given connection.
	 * @throws AXException If the driver cannot be loaded or the manager cannot be created.
	 */
	public static AXConditionManager createAXConditionManager(XDConnection connection) throws AXException
	{
		return getDriver().createAXConditionManager(connection);
	}

	/**
	 * Loads the driver on the first call and keeps it. A failed load is tried again on the next call.
	 */
	private static synchronized AXDriver getDriver() throws AXException
	{
		if (_driver == null)
		{
			Object driver = null;
			try
			{
				driver = Class.forName(DRIVER_CLASS).newInstance();
			}
			catch (ClassNotFoundException e)
			{
				throw new AXException("The alert driver class " + DRIVER_CLASS + " was not found.");
			}
			catch (InstantiationException e)
			{
				throw new AXException("The alert driver " + DRIVER_CLASS + " cannot be created: " + e);
			}
			catch (IllegalAccessException e)
			{
				throw new AXException("The alert driver " + DRIVER_CLASS + " cannot be created: " + e);
			}

			if (!(driver instanceof AXDriver))
			{
				throw new AXException("The class " + DRIVER_CLASS + " does not implement " + AXDriver.class.getName() + ".");
			}
			_driver = (AXDriver) driver;
		}
		return _driver;
	}

	private static AXDriver _driver = null;
}
