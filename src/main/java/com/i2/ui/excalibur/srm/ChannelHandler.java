package com.i2.ui.excalibur.srm;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The content of one home page channel. The home page creates the handler named by the channel's
 * "channelhandler" data (a class with a public no-argument constructor), hands it the channel and
 * calls invoke, which writes the channel's content into the request's XMLData (or redirects).
 */
public abstract class ChannelHandler
{
	private ChannelData m_oChannelData;

	public ChannelHandler()
	{
	}

	/**
	 * Writes the channel's content into request.getXMLData(), or handles a channel event
	 * (request parameter EVENT) by redirecting.
	 */
	public abstract void invoke(PageRequest request) throws ChannelException;

	public ChannelData getChannelData()
	{
		return m_oChannelData;
	}

	public void setChannelData(ChannelData channelData)
	{
		m_oChannelData = channelData;
	}
}
