package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertLogEntry;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUser;

/**
 * Manages the alert inbox of the connected user and the log entries behind it, on one
 * connection. Inbox items are found through their log entries, which name their alert.
 */
public class AXInboxManagerImp implements AXInboxManager
{
	public AXInboxManagerImp(XDConnection connection)
	{
		_connection = connection;
	}

	/**
	 * Returns the inbox items of all users for the alert, newest first.
	 */
	public AXInboxItemSet getInboxItems(AXAlertDefItem alert) throws AXException
	{
		if (alert == null)
			throw new AXException.NullValueSpecifiedException();
		try
		{
			return inbox(logIDs(new String[] { alert.getName() }), false);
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

	/**
	 * Returns the connected user's inbox item of the log entry, or null.
	 */
	public AXInboxItem getInboxItem(String logId) throws AXException
	{
		if (logId == null)
			return null;
		try
		{
			XDForm form = inboxForm(true);
			form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PTR_LOG_ENTRY).setLiteralStringValue(logId);
			XDItemSet set = form.getXDItemSet();
			set.setBatchSize(1);
			if (set.executeQuery() == 0)
				return null;
			return new AXInboxItemImp(set.getXDItem(0));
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

	/**
	 * Returns the connected user's inbox items of the alerts of the classification, or all of
	 * them if the type is null; newest first, in pages of the connection's batch size.
	 */
	public AXInboxItemSet getInboxItemsForAlertType(String type) throws AXException
	{
		try
		{
			if (type == null)
				return inbox(null, true);
			XDForm defs = _connection.getXDClassByDBName(AXConstants.ALERT_DEFNITION_CLASS).getDetailXDForm();
			XDFormProperty classif = (XDFormProperty) defs.getXDFormPropertyByDBName(
					AXConstants.ALERT_DEF_PTR_CLASSIFICATION).getPointedPrimaryKeyByDBName(AXConstants.ALERT_CLASSIF_NAME);
			classif.setLiteralStringValue(type);
			XDFormProperty name = defs.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_ALERT_NAME);
			XDItemSet set = defs.getXDItemSet();
			set.setBatchSize(-1);
			int rows = set.executeQuery();
			String[] names = new String[rows];
			for (int i = 0; i < rows; i++)
				names[i] = set.getXDItem(i).getStringValue(name);
			return inbox(logIDs(names), true);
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

	public AXInboxItem createAXInboxItem() throws AXException
	{
		return new AXInboxItemImp(_connection);
	}

	public AXAlertLogEntry createAXAlertLogEntry() throws AXException
	{
		return new AXAlertLogEntryImp(_connection);
	}

	/**
	 * The object IDs of the log entries of the alerts, joined by "|" (any of them); "@" (none) if
	 * there are none.
	 */
	private String logIDs(String[] alertNames) throws XDException
	{
		StringBuffer ids = new StringBuffer();
		for (int n = 0; n < alertNames.length; n++)
		{
			if (alertNames[n] == null)
				continue;
			XDForm form = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_ENTRY).getDetailXDForm();
			form.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_PROP_ALERT_NAME).setLiteralStringValue(alertNames[n]);
			XDItemSet set = form.getXDItemSet();
			set.setBatchSize(-1);
			int rows = set.executeQuery();
			for (int i = 0; i < rows; i++)
			{
				if (ids.length() > 0)
					ids.append('|');
				ids.append(set.getXDItem(i).getObjectID());
			}
		}
		return ids.length() == 0 ? "@" : ids.toString();
	}

	/**
	 * The inbox items of the log entries (all if null), of the connected user only if asked; the
	 * query runs, newest first.
	 */
	private AXInboxItemSet inbox(String logIDs, boolean ownOnly) throws XDException
	{
		XDForm form = inboxForm(ownOnly);
		if (logIDs != null)
			form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PTR_LOG_ENTRY).setStringValue(logIDs);
		form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PROP_TIME_STAMP).setSort(1, XDSortDirectionENC.DESCENDING);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(_connection.getDefaultBatchSize());
		set.executeQuery();
		return new AXInboxItemSetImp(set);
	}

	/**
	 * A detail form of the inbox class, limited to the connected user's items if asked.
	 */
	private XDForm inboxForm(boolean ownOnly) throws XDException
	{
		XDForm form = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_INBOX).getDetailXDForm();
		if (ownOnly)
		{
			XDUser user = _connection.getXDUser();
			XDFormProperty userName = (XDFormProperty) form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PTR_USER)
					.getPointedPrimaryKeyByDBName(AXConstants.USER_PROP_NAME);
			userName.setLiteralStringValue(user == null ? null : user.getLabel());
		}
		return form;
	}

	private XDConnection _connection = null;
}
