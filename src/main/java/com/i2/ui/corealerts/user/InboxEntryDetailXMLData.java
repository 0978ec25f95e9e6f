/*
 * Renders an InboxEntryDetailModel as page XML. It writes session info with the invoker page, the
 * current page and the configured forward page, then hands pending model alerts to the request. It
 * then writes one InboxEntry element holding the message and either a structured detail or the raw
 * detail text. Attributes whose value is null are left out through put. An entry that was not
 * found therefore yields only log_id, if known, and found="false".
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXXMLAlertData;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the inbox entry detail page: &lt;InboxEntry log_id alertname status priority date
 * urgent found&gt; with the notification &lt;Message&gt; and the &lt;Detail alert class
 * objectid&gt; with one &lt;Property dbname label value/&gt; per value of the alerting item (or,
 * for a detail that is not alert data, &lt;DetailText&gt;).
 */
public class InboxEntryDetailXMLData extends ExcaliburXMLData
{
	public static final String T_INBOX_ENTRY = "InboxEntry";

	public InboxEntryDetailXMLData(XMLData data, InboxEntryDetailConfigData configData, InboxEntryDetailModel model,
								   String stateId, InboxEntryDetailComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getInvokerPage());
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		sessionInfo.put("forwardPage", _configData.getForwardPage());
		addSessionInfo(data, sessionInfo);

		// Alerts are handed on once and then reset, so a later render of the same model does not
		// show them again.
		if (_model.getAlerts().size() > 0 || _model.getExceptions().size() > 0)
		{
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
			_model.resetAlert();
		}

		Hashtable attributes = new Hashtable();
		put(attributes, "log_id", _model.getLogId());
		// String concatenation gives "true" or "false".
		attributes.put("found", (_model.getInboxItem() != null) + "");
		// The display label is preferred for alertname, and alertdefname always carries the
		// definition name.
		String name = _model.getDisplayLabel() != null ? _model.getDisplayLabel() : _model.getAlertName();
		put(attributes, "alertname", name);
		put(attributes, "alertdefname", _model.getAlertName());
		if (_model.getStatus() != null)
			attributes.put("status", _model.getStatus().toString());
		if (_model.getPriority() != null)
		{
			attributes.put("priority", _model.getPriority().toString());
			// urgent is added only when the priority's text is exactly "URGENT", and is otherwise
			// absent rather than "false".
			if (_model.getPriority().toString().equals("URGENT"))
				attributes.put("urgent", "true");
		}
		put(attributes, "date", _model.getTimeStamp());
		data.addStartTag(T_INBOX_ENTRY, attributes);

		// Message is always written, as empty text when there is no description.
		data.addString("Message", _model.getDescription() == null ? "" : _model.getDescription());

		AXXMLAlertData alertData = _model.getAlertData();
		if (alertData != null)
		{
			attributes = new Hashtable();
			put(attributes, "alert", alertData.getAlertName());
			put(attributes, "class", alertData.getClassName());
			put(attributes, "objectid", alertData.getObjectID());
			data.addStartTag("Detail", attributes);
			String[] names = alertData.getPropertyNames();
			for (int i = 0; i < names.length; i++)
			{
				attributes = new Hashtable();
				attributes.put("dbname", names[i]);
				String label = alertData.getPropertyLabel(names[i]);
				// A property without a label uses its database name as the label.
				attributes.put("label", label != null ? label : names[i]);
				put(attributes, "value", alertData.getPropertyValue(names[i]));
				data.addStartTag("Property", attributes);
				data.addEndTag("Property");
			}
			data.addEndTag("Detail");
		}
		else if (_model.getDetailXML() != null && _model.getDetailXML().length() > 0)
		{
			data.addString("DetailText", _model.getDetailXML());
		}
		data.addEndTag(T_INBOX_ENTRY);
	}

	/**
	 * Skips null values, which Hashtable cannot hold.
	 */
	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}

	private XMLData _data = null;
	private InboxEntryDetailConfigData _configData = null;
	private InboxEntryDetailModel _model = null;
	private String _stateId = null;
}
