package com.i2.ui.excalibur.srm;

import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The page request as one channel sees it: the same servlet request, response and redirect
 * state, but an XMLData of its own, so that a channel that fails half-way leaves no broken XML
 * in the page.
 */
class ChannelRequest extends PageRequest
{
	private PageRequest m_oPageRequest;

	ChannelRequest(PageRequest pageRequest)
	{
		super(pageRequest.getServletRequest(), pageRequest.getServletResponse(), pageRequest.getHttpServlet(),
				pageRequest.getLocale());
		m_oPageRequest = pageRequest;
		_xmlData = new XMLData(false);
	}

	public boolean isRedirected()
	{
		return m_oPageRequest.isRedirected();
	}

	public void setIsRedirected(boolean redirected)
	{
		m_oPageRequest.setIsRedirected(redirected);
	}
}
