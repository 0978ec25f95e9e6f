/*
 * Writes the alert home page as XML for one request. It writes the session info with the invoked
 * page, then any pending model alerts, which are cleared after writing. Next comes an empty
 * AlertHome element that carries the view, the user name and the batch size. The data of the view
 * shown follows, and any view name other than definition or subscription is written as inbox.
 */
package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the alert home page: &lt;AlertHome view=".." user=".."/&gt;, the session info, the
 * model's alerts and the data of the view shown (inbox, definitions or subscriptions, written by
 * the Alert*XMLHelper classes). The display settings reach it through the model.
 */
public class AlertHomePageXMLData extends ExcaliburXMLData
{
	public static final String T_ALERT_HOME = "AlertHome";

	public AlertHomePageXMLData(XMLData data, AlertHomePageConfigData configData, AlertHomePageModel model,
								String stateId, AlertHomePageComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		// The session info carries the state id, the return handler and the invoked page name.
		SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getReturnHandler());
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		addSessionInfo(data, sessionInfo);

		if (_model.getAlerts().size() > 0 || _model.getExceptions().size() > 0)
		{
			// Pending alerts and exceptions are written once. resetAlert clears them so they do
			// not appear again when the page is next written.
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
			_model.resetAlert();
		}

		Hashtable attributes = new Hashtable();
		attributes.put("view", _model.getView());
		String user = _model.getUserName();
		// The user attribute is left out when getUserName returns null, which it does if reading
		// the user fails.
		if (user != null)
			attributes.put("user", user);
		// The batch size is written as a decimal string, for example "15".
		attributes.put("batchsize", _model.getBatchSize() + "");
		// The element carries only attributes, and the view data is written after it.
		data.addStartTag(T_ALERT_HOME, attributes);
		data.addEndTag(T_ALERT_HOME);

		String view = _model.getView();
		if (AlertHomePageModel.VIEW_DEFINITION.equals(view))
			new AlertDefinitionXMLHelper(_model).addDefinitionInfo(data);
		else if (AlertHomePageModel.VIEW_SUBSCRIPTION.equals(view))
			new AlertSubscriptionXMLHelper(_model).addSubscriptionInfo(data);
		else
			new AlertInboxXMLHelper(_model, _request).addInboxInfo(data);
	}

	private XMLData _data = null;
	private AlertHomePageModel _model = null;
	private String _stateId = null;
}
