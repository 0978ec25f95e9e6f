package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXXMLAlertData;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

/**
 * Model of the inbox entry detail page: one inbox entry of the connected user, read when the
 * page is loaded. The detail is the alert data XML of the entry's log entry.
 */
public class InboxEntryDetailModel extends ExcaliburComponentModel
{
	/**
	 * @param item the entry, or null when the log id names none (the page then says so)
	 */
	public InboxEntryDetailModel(XDConnection conn, String stateId, String page, String invokerPage, String logId,
								 AXInboxItem item) throws AXException
	{
		super(conn, stateId, page);
		_invokerPage = invokerPage;
		_logId = logId;
		_item = item;
		if (invokerPage != null)
			setReturnHandler(invokerPage);
		if (item == null)
			return;

		_alertName = item.getAlertDefName();
		_displayLabel = item.getAlertDisplayLabel();
		_status = item.getStatus();
		_priority = item.getPriority();
		_timeStamp = item.getLogTimeStamp();
		_description = item.getLogDescription();
		_detailXML = item.getDetailLogDescription();
		if (_detailXML != null && _detailXML.trim().length() > 0)
		{
			try
			{
				_alertData = new AXXMLAlertData(_detailXML);
			}
			catch (AXException e)
			{
				// a detail that is not alert data XML is shown as text
				_alertData = null;
			}
		}
	}

	public AXInboxItem getInboxItem()
	{
		return _item;
	}

	public String getLogId()
	{
		return _logId;
	}

	public String getInvokerPage()
	{
		return _invokerPage;
	}

	public String getAlertName()
	{
		return _alertName;
	}

	public String getDisplayLabel()
	{
		return _displayLabel;
	}

	public AXAlertItemStatusENC getStatus()
	{
		return _status;
	}

	public AXAlertPriorityENC getPriority()
	{
		return _priority;
	}

	public String getTimeStamp()
	{
		return _timeStamp;
	}

	/**
	 * @return the notification message of the entry
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * @return the detail as stored
	 */
	public String getDetailXML()
	{
		return _detailXML;
	}

	/**
	 * @return the detail read as alert data, or null when it is empty or not alert data XML
	 */
	public AXXMLAlertData getAlertData()
	{
		return _alertData;
	}

	private AXInboxItem _item = null;
	private String _logId = null;
	private String _invokerPage = null;
	private String _alertName = null;
	private String _displayLabel = null;
	private AXAlertItemStatusENC _status = null;
	private AXAlertPriorityENC _priority = null;
	private String _timeStamp = null;
	private String _description = null;
	private String _detailXML = null;
	private AXXMLAlertData _alertData = null;
}
