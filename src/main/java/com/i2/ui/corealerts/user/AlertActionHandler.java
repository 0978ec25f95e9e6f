package com.i2.ui.corealerts.user;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The action of an alert classification. The alerts channel creates the class named by the
 * classification's action handler (a public no-argument constructor) when a user opens an inbox
 * entry of that classification. Before the call the session holds ALERT_ACTION_LOG_ID,
 * ALERT_ACTION_EVENT ("load"), ALERT_ACTION_INVOKER_PAGE and ALERT_ACTION_XML_ALERT_DATA (the
 * entry's detail as an AXXMLAlertData).
 */
public interface AlertActionHandler
{
	/**
	 * Runs the action.
	 *
	 * @param request the request of the channel
	 * @return the URL to send the browser to, or null to show the channel again
	 * @throws Exception if the action fails
	 */
	public String invoke(PageRequest request) throws Exception;
}
