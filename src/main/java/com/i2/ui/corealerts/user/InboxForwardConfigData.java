package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;

/**
 * Settings of the forward page (InboxForwardComponent.&lt;param&gt;): smtpHost (the mail server,
 * default 127.0.0.1), mailFrom (the sender when the user has no mail address; empty or
 * "notspecified" for none) and alertItemSelectorPage (the page that picks users, default
 * ItemSelectorPage).
 */
public class InboxForwardConfigData extends ExcaliburConfigData
{
	public static final String DEFAULT_SMTP_HOST = "127.0.0.1";
	public static final String DEFAULT_ITEM_SELECTOR_PAGE = "ItemSelectorPage";

	public InboxForwardConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public String getSMTPHost()
	{
		String host = getSetting("smtpHost");
		return host != null ? host : DEFAULT_SMTP_HOST;
	}

	/**
	 * @return the configured sender address, or null
	 */
	public String getMailFrom()
	{
		return getSetting("mailFrom");
	}

	public String getAlertItemSelectorPage()
	{
		String page = getSetting("alertItemSelectorPage");
		return page != null ? page : DEFAULT_ITEM_SELECTOR_PAGE;
	}

	/**
	 * @return the setting, or null when it is missing, empty or "notspecified"
	 */
	private String getSetting(String param)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0 || value.trim().equalsIgnoreCase(NOT_SPECIFIED))
			return null;
		return value.trim();
	}
}
