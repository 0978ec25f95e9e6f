package com.i2.ui.utils;

/**
 * A page shown earlier: its page name and the URL that showed it.
 */
public class HttpHistory
{
	private String _pageId;
	private String _url;

	public HttpHistory(String pageId, String url)
	{
		_pageId = pageId;
		_url = url;
	}

	public String getPageId()
	{
		return _pageId;
	}

	public String getURL()
	{
		return _url;
	}
}
