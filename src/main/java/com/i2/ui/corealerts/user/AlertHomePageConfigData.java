package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;

/**
 * Settings of the alert home page (AlertHomePageComponent.&lt;param&gt;): showNotification (show
 * the notification message column of the inbox), showDetailIcon (show the detail column),
 * defaultView (inbox, definition or subscription).
 */
public class AlertHomePageConfigData extends ExcaliburConfigData
{
	public AlertHomePageConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public boolean isShowNotificationMsg()
	{
		return getBoolValue("showNotification");
	}

	public boolean isShowDetailIcon()
	{
		return getBoolValue("showDetailIcon");
	}

	/**
	 * @return the view shown first: "inbox" unless the setting names "definition" or
	 * "subscription"
	 */
	public String getDefaultView()
	{
		String view = getStringValue("defaultView");
		if (AlertHomePageModel.VIEW_DEFINITION.equals(view) || AlertHomePageModel.VIEW_SUBSCRIPTION.equals(view))
			return view;
		return AlertHomePageModel.VIEW_INBOX;
	}
}
