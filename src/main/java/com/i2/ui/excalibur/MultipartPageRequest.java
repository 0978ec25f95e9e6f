package com.i2.ui.excalibur;

import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;
import com.oreilly.servlet.MultipartRequest;

/**
 * A page request whose body was a file upload (multipart/form-data): the form fields of the
 * body, which the servlet request does not show, are read from the parsed MultipartRequest when
 * the URL does not carry the parameter. Everything else (XML, redirect, session) is the original
 * request's.
 */
public class MultipartPageRequest extends PageRequest
{
	private PageRequest _original = null;
	private MultipartRequest _multi = null;

	public MultipartPageRequest(PageRequest original, MultipartRequest multi)
	{
		super(original.getServletRequest(), original.getServletResponse(), original.getHttpServlet(),
			original.getLocale());
		_original = original;
		_multi = multi;
	}

	public String getParameter(String name)
	{
		String value = _original.getParameter(name);
		if (value == null && _multi != null)
			value = _multi.getParameter(name);
		return value;
	}

	public XMLData getXMLData()
	{
		return _original.getXMLData();
	}

	public boolean isRedirected()
	{
		return _original.isRedirected();
	}

	public void setIsRedirected(boolean redirected)
	{
		_original.setIsRedirected(redirected);
	}
}
