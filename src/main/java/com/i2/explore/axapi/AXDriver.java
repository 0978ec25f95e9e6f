package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDConnection;

/**
 * The implementation of the alert API that {@link AXFramework} loads by class name. It creates
 * the managers, each bound to the given connection.
 */
public interface AXDriver
{
	public AXAlertDefManager createAXAlertDefManager(XDConnection connection) throws AXException;

	public AXInboxManager createAXInboxManager(XDConnection connection) throws AXException;

	public AXSubscriptionManager createAXSubscriptionManager(XDConnection connection) throws AXException;

	public AXConditionManager createAXConditionManager(XDConnection connection) throws AXException;
}
