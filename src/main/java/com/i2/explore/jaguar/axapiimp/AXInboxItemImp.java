package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;

/**
 * An alert in a user's inbox, a row of the inbox class: the user, the status, the priority and
 * the log entry, whose alert name, message, time, item and detail the inbox item gives.
 */
public class AXInboxItemImp extends AXItemImp implements AXInboxItem
{
	/**
	 * Creates a new, unsaved inbox item, with the default status and priority of the class.
	 */
	public AXInboxItemImp(XDConnection conn) throws AXException
	{
		super(conn, AXConstants.CLASS_ALERT_INBOX);
		_connection = conn;
	}

	/**
	 * Wraps a row of the inbox class.
	 */
	public AXInboxItemImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Takes the detail of the item's log entry from the description pieces of a page of inbox
	 * items, held in number order.
	 */
	void setDetailDescription(XDItemSet descSet) throws AXException
	{
		if (descSet == null)
			return;
		try
		{
			_detail = AXAlertLogEntryImp.detailOf(descSet, getLogId());
			_detailRead = true;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getLogId() throws AXException
	{
		return get(AXConstants.ALERT_INBOX_PTR_LOG_ENTRY);
	}

	/**
	 * Points the item at the log entry of the given object ID, and takes the entry's time.
	 */
	public void setLogId(String logId) throws AXException
	{
		try
		{
			XDFormProperty pointer = prop(AXConstants.ALERT_INBOX_PTR_LOG_ENTRY);
			if (logId == null)
			{
				_item.setPointerValue(pointer, null);
				_log = null;
				return;
			}
			XDItem log = findByID(_connection.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_ENTRY), logId);
			if (log == null)
				throw new AXException("There is no alert log entry " + logId + ".");
			_item.setPointerValue(pointer, log);
			_log = log;
			_detailRead = false;
			String time = logValue(AXConstants.ALERT_LOG_PROP_TIME_STAMP);
			setStringValue(prop(AXConstants.ALERT_INBOX_PROP_TIME_STAMP), time);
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

	public String getAlertDefName() throws AXException
	{
		return log(AXConstants.ALERT_LOG_PROP_ALERT_NAME);
	}

	public String getAlertDisplayLabel() throws AXException
	{
		return log(AXConstants.ALERT_LOG_PROP_DISPLAY_LABEL);
	}

	public String getLogDescription() throws AXException
	{
		return log(AXConstants.ALERT_LOG_PROP_DESCRIPTION);
	}

	public String getDetailLogDescription() throws AXException
	{
		if (!_detailRead)
		{
			try
			{
				_detail = AXAlertLogEntryImp.readDetail(_connection, getLogId());
				_detailRead = true;
			}
			catch (XDException xd)
			{
				throw new AXException(xd);
			}
		}
		return _detail;
	}

	public String getLogTimeStamp() throws AXException
	{
		return log(AXConstants.ALERT_LOG_PROP_TIME_STAMP);
	}

	/**
	 * Returns the object that raised the alert, or null if there is none or it is gone.
	 */
	public XDObject getItemObject() throws AXException
	{
		String id = log(AXConstants.ALERT_LOG_PROP_ITEM_ID);
		if (id == null)
			return null;
		try
		{
			return ((XDBaseConnection) _connection).getXDObject(id);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public AXAlertItemStatusENC getStatus() throws AXException
	{
		return AXUtils.toStatus(get(AXConstants.ALERT_INBOX_PROP_STATUS));
	}

	public void setStatus(AXAlertItemStatusENC status) throws AXException
	{
		set(AXConstants.ALERT_INBOX_PROP_STATUS, AXUtils.name(status));
	}

	public AXAlertPriorityENC getPriority() throws AXException
	{
		return AXUtils.toPriority(get(AXConstants.ALERT_INBOX_PROP_PRIORITY));
	}

	public void setPriority(AXAlertPriorityENC priority) throws AXException
	{
		set(AXConstants.ALERT_INBOX_PROP_PRIORITY, AXUtils.fromPriority(priority));
	}

	/**
	 * Returns the name of the user whose inbox holds the item.
	 */
	String getUser() throws AXException
	{
		try
		{
			return getStringValue(userKey());
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public void setUser(String userName) throws AXException
	{
		try
		{
			setStringValue(userKey(), userName);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	private XDFormProperty userKey() throws XDException
	{
		return (XDFormProperty) prop(AXConstants.ALERT_INBOX_PTR_USER).getPointedPrimaryKeyByDBName(
				AXConstants.USER_PROP_NAME);
	}

	/**
	 * Moves the item to its user's archive: an archived item is saved with the message and the
	 * detail of the log entry, then the inbox item is removed.
	 */
	public boolean archive() throws AXException
	{
		checkItem();
		AXArchivedItemImp archived = new AXArchivedItemImp(_connection);
		archived.setArchiveId(getLogId());
		archived.setDescription(getLogDescription());
		String detail = getDetailLogDescription();
		if (detail != null)
			archived.setDetailDescription(detail);
		archived.setUser(getUser());
		if (!archived.saveToDB())
		{
			setEditAXException(archived.getEditAXException());
			return false;
		}
		return removeFromDB();
	}

	/**
	 * A value of the log entry, read on first use.
	 */
	private String log(String dbName) throws AXException
	{
		try
		{
			return logValue(dbName);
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

	private String logValue(String dbName) throws XDException
	{
		if (_log == null)
		{
			String id = getLogId();
			if (id == null)
				return null;
			_log = findByID(_connection.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_ENTRY), id);
			if (_log == null)
				return null;
		}
		XDFormProperty p = _log.getXDForm().getXDFormPropertyByDBName(dbName);
		return p == null ? null : _log.getStringValue(p);
	}

	private XDConnection _connection = null;
	/** The row of the log entry, read on first use. */
	private XDItem _log = null;
	private String _detail = null;
	private boolean _detailRead = false;
}
