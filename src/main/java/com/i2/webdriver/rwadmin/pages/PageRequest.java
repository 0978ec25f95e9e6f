package com.i2.webdriver.rwadmin.pages;

import com.i2.ui.utils.UIPropertyManager;

import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One page request: the servlet request and response, the servlet that took it (may be null),
 * the user's locale (may be null), the XML the page's handlers write, and whether a handler has
 * redirected the browser.
 */
public class PageRequest
{
	protected HttpServletRequest _request;
	protected HttpServletResponse _response;
	protected HttpServlet _servlet;
	protected Locale _locale;
	protected XMLData _xmlData = new XMLData();
	protected boolean _redirected = false;

	public PageRequest(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
	{
		this(request, response, servlet, null);
	}

	public PageRequest(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet, Locale locale)
	{
		_request = request;
		_response = response;
		_servlet = servlet;
		_locale = locale;
		// The web application's folder is known only from a request; settings that name no
		// folder of their own (SRM.ApplicationRoot) fall back to it.
		if (UIPropertyManager.getApplicationRealPath() == null && request.getServletContext() != null)
			UIPropertyManager.setApplicationRealPath(request.getServletContext().getRealPath("/"));
	}

	public Object getAttribute(String name)
	{
		return _request.getAttribute(name);
	}

	public HttpServlet getHttpServlet()
	{
		return _servlet;
	}

	public String getParameter(String name)
	{
		return _request.getParameter(name);
	}

	public HttpServletRequest getServletRequest()
	{
		return _request;
	}

	public HttpServletResponse getServletResponse()
	{
		return _response;
	}

	/**
	 * The user's locale, or null when none was chosen.
	 */
	public Locale getLocale()
	{
		return _locale;
	}

	public Object getSessionAttribute(String name)
	{
		HttpSession session = _request.getSession(false);
		if (session == null)
			return null;
		return session.getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value)
	{
		_request.getSession().setAttribute(name, value);
	}

	/**
	 * Stores the value; with overwrite false an existing value is kept.
	 */
	public void setSessionAttribute(String name, Object value, boolean overwrite)
	{
		HttpSession session = _request.getSession();
		if (!overwrite && session.getAttribute(name) != null)
			return;
		session.setAttribute(name, value);
	}

	public XMLData getXMLData()
	{
		return _xmlData;
	}

	public boolean isRedirected()
	{
		return _redirected;
	}

	public void setIsRedirected(boolean redirected)
	{
		_redirected = redirected;
	}
}
