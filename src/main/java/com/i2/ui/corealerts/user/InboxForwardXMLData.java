/*
 * Renders an InboxForwardModel as page XML and writes nothing when there is no model. It emits
 * session info, pending alerts, an InboxForward element with the form values, and the email header
 * text. After those come the entries to forward and the users to offer. Entries pair the
 * pipe-separated log ids and alert names by position. The user list is all known users plus any
 * selected users missing from it, each selected user marked.
 */
package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Writes the forward page: &lt;InboxForward logids replyaddr emailaddress emailsubject showdetail
 * haserror&gt; with the &lt;EmailHeader&gt; text, one &lt;Entry log_id alertname/&gt; per entry to
 * forward and one &lt;User name selected/&gt; per user.
 */
public class InboxForwardXMLData extends ExcaliburXMLData
{
	public static final String T_INBOX_FORWARD = "InboxForward";

	/**
	 * @param configData not used (the component passes null)
	 * @param stateId the state, or null to take the model's
	 */
	public InboxForwardXMLData(XMLData data, InboxForwardConfigData configData, InboxForwardModel model,
							   String stateId, InboxForwardComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		// A state given by the caller wins, otherwise the model's own state is used. With no model
		// the state stays null and toXML returns early.
		_stateId = stateId != null ? stateId : (model != null ? model.getState() : null);
	}

	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		if (_model == null)
			return;

		SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getInvokerPage());
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		sessionInfo.put("component", _handler.getComponentName());
		addSessionInfo(data, sessionInfo);

		// Read once, so the alert call and the haserror attribute use the same value.
		boolean hasError = _model.getHasError();
		if (_model.getAlerts().size() > 0 || _model.getExceptions().size() > 0)
		{
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), hasError);
			_model.resetAlert();
		}

		Hashtable attributes = new Hashtable();
		// getSelectedLogIDs returns "" when unset, so it is added without the null check.
		attributes.put("logids", _model.getSelectedLogIDs());
		put(attributes, "replyaddr", _model.getReplyAddr());
		put(attributes, "emailaddress", _model.getEmailAddress());
		put(attributes, "emailsubject", _model.getEmailSubject());
		attributes.put("showdetail", _model.isShowDetail() + "");
		attributes.put("haserror", hasError + "");
		data.addStartTag(T_INBOX_FORWARD, attributes);

		data.addString("EmailHeader", _model.getEmailHeader() == null ? "" : _model.getEmailHeader());

		// the entries: log ids and alert names, in the same order
		StringTokenizer logIds = new StringTokenizer(_model.getSelectedLogIDs(), "|");
		Vector alerts = new Vector();
		if (_model.getSelectedAlerts() != null)
		{
			String rest = _model.getSelectedAlerts();
			int bar;
			// This split keeps empty segments: "A||C" gives "A", "" and "C". StringTokenizer above
			// skips them, so log ids "1||2" give two entries.
			while ((bar = rest.indexOf('|')) >= 0)
			{
				alerts.addElement(rest.substring(0, bar));
				rest = rest.substring(bar + 1);
			}
			alerts.addElement(rest);
		}
		for (int i = 0; logIds.hasMoreTokens(); i++)
		{
			attributes = new Hashtable();
			attributes.put("log_id", logIds.nextToken());
			// Names are matched by position, so with log ids "1|2|3" and names "A|B" the third
			// entry has no alertname.
			if (i < alerts.size())
				attributes.put("alertname", alerts.elementAt(i));
			data.addStartTag("Entry", attributes);
			data.addEndTag("Entry");
		}

		// The copy lets selected users be appended without changing the model's list. A selected
		// user missing from it is added at the end.
		Vector users = new Vector(_model.getAllUsers());
		String[] selected = _model.getSelectedUsers();
		for (int i = 0; selected != null && i < selected.length; i++)
		{
			if (selected[i] != null && !users.contains(selected[i]))
				users.addElement(selected[i]);
		}
		for (int i = 0; i < users.size(); i++)
		{
			// The list must hold Strings, since each element is cast.
			String user = (String) users.elementAt(i);
			attributes = new Hashtable();
			attributes.put("name", user);
			// isSelectedUser compares with equals, so an added user and a listed one are marked
			// the same way.
			if (_model.isSelectedUser(user))
				attributes.put("selected", "true");
			data.addStartTag("User", attributes);
			data.addEndTag("User");
		}
		data.addEndTag(T_INBOX_FORWARD);
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}

	private XMLData _data = null;
	private InboxForwardModel _model = null;
	private String _stateId = null;
}
