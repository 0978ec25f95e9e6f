package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;

/**
 * Settings of the inbox entry detail page (InboxEntryDetailComponent.&lt;param&gt;): inboxPage,
 * the page to go back to when the request names no invoker page (default AlertHomePage), and
 * forwardPage, the page that forwards the entry (default InboxForwardPage).
 */
public class InboxEntryDetailConfigData extends ExcaliburConfigData
{
	public InboxEntryDetailConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public String getInboxPage()
	{
		return getPage("inboxPage", "AlertHomePage");
	}

	public String getForwardPage()
	{
		return getPage("forwardPage", "InboxForwardPage");
	}

	private String getPage(String param, String defaultPage)
	{
		String page = getStringValue(param);
		if (page == null || page.trim().length() == 0 || page.equalsIgnoreCase(NOT_SPECIFIED))
			return defaultPage;
		return page.trim();
	}
}
