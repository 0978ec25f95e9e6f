package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.Vector;

/**
 * Model of a user's subscription to one alert: the alert, its expression item (which tells
 * whether the alert watches single items) and the watched items (XDObject) the user chose.
 * The session holds it under "SubscriptionConfigurationComponent_MODEL".
 */
public class SubscriptionConfigurationModel extends ExcaliburComponentModel
{
	/**
	 * @throws AXException if the alert's expression item cannot be read
	 */
	public SubscriptionConfigurationModel(XDConnection conn, String stateId, String page, String alertName)
		throws AXException
	{
		super(conn, stateId, page);
		_alertName = alertName;
		if (alertName != null)
			_expressionItem = AXFramework.createAXAlertDefManager(conn).getAXExpressionItem(alertName);
	}

	public String getAlertName()
	{
		return _alertName;
	}

	/**
	 * @return the expression item of the alert, or null for an alert without one (timer or
	 * external alerts)
	 */
	public AXExpressionItem getAXExpressionItem()
	{
		return _expressionItem;
	}

	/**
	 * @return the items (XDObject) the subscription watches
	 */
	public Vector getExpressionItems()
	{
		return _expressionItems;
	}

	private String _alertName = null;
	private AXExpressionItem _expressionItem = null;
	private Vector _expressionItems = new Vector();
}
