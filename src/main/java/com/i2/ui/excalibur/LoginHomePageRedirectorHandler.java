/*
 * After a login, sends the browser to a page named by a one-time redirect cookie or the
 * "firstpage" parameter, or back to the login page with the stored abort reason. invoke checks the
 * abort state left in the session by the login step and builds locale query parameters from the
 * saved connection's locale. getRediretedURLCookie consumes the cookie by blanking it in the
 * response. The "Abort" session flag is reset to false in the finally block whether the redirect
 * succeeds or throws.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.ui.common.UIHandler;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

/**
 * Redirects the user to the first page after login, or back to the login page
 * if the login was aborted.
 */
public class LoginHomePageRedirectorHandler extends ExcaliburComponent implements UIHandler
{
	/**
	 * Redirects to the login home page
	 * @param request  Instance of the PageRequest object
	 */
	public void invoke(PageRequest request) throws ExcaliburException
	{
		String baseURL =UIHelper.getBaseURL(request);
		request.getXMLData();
		try
		{
			if(!UIHelper.abortLogin(request))
			{
				HttpSession session  = request.getServletRequest().getSession(false);
				if(Output.Debug)
					Output.write(" Login successful, new session ::"+session.getId(),1);
					
				XDConnection conn = UIHelper.getSavedXDConnection(request);
				XDLocaleInfo localeInfo = ((XDBaseConnection)conn).getXDLocaleInfo();
				Locale locale = localeInfo.getLocale();
				
				// For a locale with language "en", country "US" and an empty variant this gives
				// "isoVariant=&isoLanguage=en&isoCountry=US".
				String localeStr = "isoVariant="+locale.getVariant()+"&isoLanguage="+locale.getLanguage()+"&isoCountry="+locale.getCountry();
				String firstPage = request.getServletRequest().getParameter("firstpage");
				if(firstPage == null)
				{
					firstPage = "CategoryBrowserPage";
				}
				String redirectToURL = null;
				// A cookie target, when present, takes precedence over firstPage, which defaults
				// to "CategoryBrowserPage" when the parameter is absent.
				redirectToURL = getRediretedURLCookie(request);
				if(redirectToURL != null)
				{
					String finalRedirectURL = baseURL+UIHelper.createRelativePageURL(request, redirectToURL, null, localeStr);
					UIHelper.redirect(request, finalRedirectURL);
				}
				else
				{
					String redirectURL = baseURL+UIHelper.createRelativePageURL(request, firstPage, null, localeStr);
					UIHelper.redirect(request, redirectURL);
				}
				
			}
			else
			{
				String alertMsg = (String)request.getSessionAttribute("Abort_Reason");
				UIHelper.redirectToLogin(request,alertMsg);
			}
		}
		catch(Exception e)
		{
			if(Output.Debug)
				Output.write("com.i2.ui.srm.LoginHomePageRedirectorHandler.invoke()",e.getLocalizedMessage(),4);
			
			// Any failure, such as a missing connection or a failed redirect, is wrapped with the
			// method name prefixed to its message.
			throw new ExcaliburException(e, "com.i2.ui.srm.LoginHomePageRedirectorHandler.invoke() : "+e.getLocalizedMessage());
		}
		finally
		{
			request.setSessionAttribute("Abort",new Boolean(false));
		}
	}

	
	
	
	private String getRediretedURLCookie(PageRequest request)
	{
		Cookie[] redirectInfo = request.getServletRequest().getCookies();		
		Cookie info = null;
		String redirectURLInfo = null;
		
		if(redirectInfo != null)
		{
			for(int i = 0; i<redirectInfo.length; i++)
			{
				info = (Cookie) redirectInfo[i];
				// Cookies with this name but an empty value are skipped, so a cookie blanked by an
				// earlier call yields null and the firstPage branch is taken.
				if(info.getName().equals("REDIRECT_URL_COOKIE") && !info.getValue().equals(""))
				{
					redirectURLInfo = info.getValue().trim();
					
					// clear the cookie so the redirect is used only once
					info.setValue("");
					request.getServletResponse().addCookie(info);
					break;
				}
			}
		}
		return redirectURLInfo;
	}

}
