/*
 * Builds the XML for the login page or, when the EVENT parameter is "changePassword", for the
 * change-password page. invoke first fills the five instance fields from a REDIRECTION_INFO
 * cookie. It then has the Login instance tear down the old session and stores a
 * REDIRECT_URL_COOKIE built from those fields. Next it adds username and database-label elements,
 * and finally either the change-password data or the Login's own login-page XML. The fields are
 * written by getRedirctedInfoFromInsedexJSP and read later in invoke, so that call must run first.
 */
package com.i2.ui.excalibur;

import com.i2.ui.common.UIHandler;
import com.i2.ui.exception.LoginException;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UITimer;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

public class LoadLoginHandler extends ExcaliburComponent implements UIHandler
{

	/**
	 * Set from the first token of the REDIRECTION_INFO cookie; a token of "NO-OP" or a missing
	 * token gives null.
	 */
	String dblabel = null;

	/**
	 * Third cookie token; a non-null value is what makes invoke write REDIRECT_URL_COOKIE.
	 */
	String redirectURL = null;

	String userName = null;

	/**
	 * Fourth cookie token, appended after REFRESH_FRAMES= in the stored redirect URL.
	 */
	String refershFrames = null;

	/**
	 * Fifth cookie token, appended to the redirect URL as is, with no separator added.
	 */
	String otherParams = null;

	/**
	 * @see com.i2.ui.common.UIHandler#invoke(PageRequest)
	 */
	@Override
    public void invoke(PageRequest request) throws LoginException
	{

		UITimer timer = new UITimer();

		String event;

		UIHelper.getBaseURL(request);

		request.getXMLData();

		// Must run before the redirect and XML steps below, which read the fields this call fills.
		getRedirctedInfoFromInsedexJSP(request);

		/** The IN parameter EVENT is assigned to event */
		event = request.getParameter( "EVENT" );


		try
		{
			String pswdExpDblabel = null;
			String pswdExpUser = null;
			String pswdExpOrg = null;
			boolean isPasswordExpired = false;
			boolean isPasswordTemp = false;

			// The password-change values are read only for this event; for any other event they
			// stay null and false, and doChangePasswordInfo is never reached.
			if( event != null && event.equals( "changePassword" ))
			{
				pswdExpDblabel = request.getParameter( "PWDEXPDBLABEL" );
				pswdExpUser = request.getParameter( "PWDEXPUSER" );
				pswdExpOrg = request.getParameter( "PWDEXPORG" );

				if(request.getParameter("ISPWDEXPIRED") != null)
				{
					// Boolean(String) gives true only for "true" in any letter case; any other
					// text gives false.
					isPasswordExpired = new Boolean(request.getParameter("ISPWDEXPIRED")).booleanValue();
				}

				if(request.getParameter("ISPWDTEMP") != null)
				{
					isPasswordTemp = new Boolean(request.getParameter("ISPWDTEMP")).booleanValue();
				}
			}

			// cleanUp closes the session's XD connection and invalidates the session, so the rest
			// of this request starts without the old session state.
			Login login = LoginFactory.getLoginInstance();

			// Clean up all existing objects from the session.
			login.cleanUp( request );

            // Store the redirect target in a cookie
           
            if( redirectURL != null )
			{
                // Example: redirectURL "a?x=1", dblabel "DB1", refershFrames "y" and otherParams
                // "&p=2" give "a?x=1&DBLABEL=DB1&REFRESH_FRAMES=y&p=2". The DBLABEL part is left
                // out when dblabel is null.
                String redirectToURL = null;
                if( dblabel!=null ){
				if( otherParams != null )
                 {
                	 redirectToURL = redirectURL + "&DBLABEL=" + dblabel + "&REFRESH_FRAMES=" + refershFrames 
		                	       + otherParams;		
                 }
                else
                 {
                	 redirectToURL = redirectURL + "&DBLABEL=" + dblabel+"&REFRESH_FRAMES=" +	refershFrames;	
                 }
                }               
                else
                {
                	 if( otherParams != null )
                     {
                    	 redirectToURL = redirectURL + "&REFRESH_FRAMES=" + refershFrames 
		                	       + otherParams;		
                     }
                    else
                     {
                    	 redirectToURL = redirectURL + "&REFRESH_FRAMES=" +	refershFrames;	
                     }
                }
               
                // Added to the servlet response, so the browser receives it with this page.
                Cookie redirectURLCookie=new Cookie("REDIRECT_URL_COOKIE",redirectToURL);
                request.getServletResponse().addCookie(redirectURLCookie);
			}

			if( userName != null )
			{
				addXMLInfoForLoginUserName( request, userName );
			}

			if( dblabel != null )
			{
				addXMLInfoForDBLabel( request, dblabel );
			}

			if( event != null && event.equals( "changePassword" ))
			{
				doChangePasswordInfo( request, pswdExpDblabel, pswdExpUser, pswdExpOrg, isPasswordExpired, isPasswordTemp  );
			}
			else
			{
				// Generate the XML for the Login Page.
				login.loadLoginInfo( request );

				if( Output.Access )
				{
					Output.writeWithSessionId(request,
						timer.getElapsedTime( "LoadLoginHandler:Generate the XML for login Page(XDApi)" ),
						10);
				}
			}

			new LoginComponentXMLData( this, request );

		}
		catch( Exception e )
		{
			// Every failure, including a LoginException from the helpers, is rewrapped with this
			// method's name prefixed to the message.
			throw new LoginException(e, "com.i2.ui.excalibur.LoadLoginHandler.invoke() : " +
			e.getLocalizedMessage());
		}
	}

	/**
	 * @param request the request object
	 * @param userName
	 */
	private void addXMLInfoForLoginUserName(PageRequest request, String userName)
	{
		// Emits an empty LOGINUSERNAME element whose username attribute carries the name, e.g.
		// "u1" gives LOGINUSERNAME with username="u1".
		XMLData data = request.getXMLData();
		Hashtable ht = new Hashtable();
		ht.put( "username", userName );
		data.addStartTag("LOGINUSERNAME", ht);
		data.addEndTag("LOGINUSERNAME");
	}

	/**
	 * @param dblabel
	 */
	private void addXMLInfoForDBLabel(PageRequest request, String dblabel)
	{
		XMLData data = request.getXMLData();
		Hashtable ht = new Hashtable();
		ht.put( "dblabel", dblabel );
		data.addStartTag("DBLABEL", ht);
		data.addEndTag("DBLABEL");
	}

	/**
	 * @param request
	 */
	private void getRedirctedInfoFromInsedexJSP(PageRequest request)
	{
		// getCookies returns null when the request has no cookies, hence the null check below.
		Cookie[] redirectInfo = request.getServletRequest().getCookies();

		Cookie info = null ;
		String redirectInfoStr = null;
		String[] token = new String[5];

		if( redirectInfo != null )
		{

			for(int i=0;i<redirectInfo.length;i++)
			{
				info = (Cookie) redirectInfo[i];
				if(info.getName().equals("REDIRECTION_INFO") && !info.getValue().equals(""))
				{
					redirectInfoStr = info.getValue().trim();
					// StringTokenizer treats "|" and "#" each as a delimiter and skips empty
					// tokens, so "DB1||u1||NO-OP" yields DB1, u1 and NO-OP, and NO-OP becomes
					// null.
					StringTokenizer stokens = new StringTokenizer(redirectInfoStr, "||#");
					int j=0;
					// At most five tokens are read; extra tokens are ignored, and missing ones
					// leave the array slots null.
					while(stokens.hasMoreTokens() && j < token.length)
					{
						String str = stokens.nextToken();
						if(str.equals( "NO-OP" ))
						{
							str = null;
						}
						token[j] = str;
						j++;
					}

					dblabel = token[0];
					userName = token[1];
					redirectURL = token[2];
					refershFrames = token[3];
					otherParams = token[4];
					// The cookie is sent back with an empty value, which the check above skips, so
					// the same info is not picked up again from it.
					info.setValue("");
					request.getServletResponse().addCookie(info);

					// Only the first matching non-empty cookie is used.
					break;
				}
			}
		}
	}

	private void doChangePasswordInfo(PageRequest request, String pswdExpDblabel, String pswdExpUser, String pswdExpOrg, boolean isPasswordExpired, boolean isPasswordTemp)
		throws LoginException
	{
		try
		{
			// Each value falls back to the plain login parameters dblabel, USER and ORG when the
			// matching PWDEXP* parameter was absent.
			if( pswdExpDblabel == null )
			{
				pswdExpDblabel = request.getParameter("dblabel");
			}

			if( pswdExpUser == null)
			{
				pswdExpUser = request.getParameter("USER");
			}

			if( pswdExpOrg == null )
			{
				pswdExpOrg = request.getParameter("ORG");
			}

			String alert = request.getServletRequest().getParameter( "message" );
			XMLData data = request.getXMLData();

			if( alert != null )
			{
				UIHelper.addAlert(request, alert);
			}

			if( isPasswordExpired  )
			{
				data.addStartTag("PASSWORDEXPIRED");
				data.addEndTag("PASSWORDEXPIRED");
			}
			if( isPasswordTemp )
			{
				data.addStartTag("PASSWORDTEMP");
				data.addEndTag("PASSWORDTEMP");
			}

			// Hashtable rejects null values, so a null label or user throws NullPointerException
			// here, which the catch turns into LoginException; ORG alone is guarded.
			Hashtable ht = new Hashtable();
			ht.put("DBLABEL",pswdExpDblabel );
			ht.put("USERNAME",pswdExpUser);
			if( pswdExpOrg != null )
			{
				ht.put("ORG",pswdExpOrg);
			}
			data.addStartTag("ChangePassword", ht);
			data.addEndTag("ChangePassword");

			Hashtable attributes = new Hashtable();
			// Status "y" here, where Login.addXMLForDBLabels writes "n".
			attributes.put("status", "y");
			data.addStartTag( "loggedin", attributes );
			data.addEndTag( "loggedin" );
		}
		catch ( Exception e )
		{
			if( Output.Debug )
			{
				Output.write("com.i2.ui.srm.SRMLoadLoginHandler.doChangePasswordInfo()",e.getLocalizedMessage(), 3);
			}
			throw new LoginException( e, e.getLocalizedMessage() );
		}
	}
}
