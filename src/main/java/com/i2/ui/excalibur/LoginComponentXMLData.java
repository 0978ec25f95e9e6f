package com.i2.ui.excalibur;

import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIPropertyManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Finishes the login page: made by LoadLoginHandler after the login information is written, it
 * adds what the login form posts besides the user's entries,
 * <code>&lt;LoginInfo firstpage="..."/&gt;</code>: the page to open after the login (parameter
 * firstpage, else the setting SRM.HOMEPAGE of UIProperties, else CategoryBrowserPage).
 */
public class LoginComponentXMLData extends ExcaliburXMLData
{
	public static final String T_LOGIN_INFO = "LoginInfo";
	public static final String DEFAULT_FIRST_PAGE = "CategoryBrowserPage";

	public LoginComponentXMLData(ExcaliburComponent handler, PageRequest request)
	{
		super(handler, request);
		toXML(request.getXMLData());
	}

	public void toXML(XMLData data)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("firstpage", getFirstPage());
		data.addStartTag(T_LOGIN_INFO, attributes);
		data.addEndTag(T_LOGIN_INFO);
	}

	private String getFirstPage()
	{
		String firstPage = _request.getParameter("firstpage");
		if (firstPage != null && firstPage.trim().length() > 0)
			return firstPage.trim();
		try
		{
			firstPage = UIPropertyManager.getProperties().getString("SRM.HOMEPAGE");
		}
		catch (Exception e)
		{
			Output.write("com.i2.ui.excalibur.LoginComponentXMLData", "SRM.HOMEPAGE not set: " + e.getMessage(), 5);
		}
		if (firstPage == null || firstPage.trim().length() == 0)
			return DEFAULT_FIRST_PAGE;
		return firstPage.trim();
	}
}
