/*
 * Stand-in for the login context of an outside sign-in service (not served by any registry).
 * It asks for a user name and a password through its callbacks, read from the request
 * parameters USER and PASSWORD, and accepts the name typed in: the catalogue's data layer then
 * refuses a user that it does not hold. It checks no password.
 */
package com.i2.cis.api.security.auth.login;

import com.i2.cis.api.security.auth.CISPrincipal;
import com.i2.cis.api.security.auth.callback.NameParameterCallback;
import com.i2.cis.api.security.auth.callback.PasswordParameterCallback;

import java.util.Locale;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CISLoginContext
{
	private final String appName;
	private final HttpServletRequest request;
	private Locale clientLocale;
	private Subject subject;

	public CISLoginContext(String appName, HttpServletRequest request, HttpServletResponse response)
	{
		this.appName = appName;
		this.request = request;
	}

	public void setClientLocale(Locale locale)
	{
		clientLocale = locale;
	}

	public Callback[] getAuthCallbacks()
	{
		return new Callback[] {
				new NameParameterCallback("User name", "USER"),
				new PasswordParameterCallback("Password", "PASSWORD") };
	}

	public void login() throws LoginException
	{
		String user = request.getParameter("USER");
		if (user == null || user.trim().length() == 0)
			throw new LoginException("Enter a user name.");
		Subject s = new Subject();
		s.getPrincipals().add(new CISPrincipal(user.trim()));
		subject = s;
	}

	public Subject getSubject()
	{
		return subject;
	}

	public void logout() throws LoginException
	{
		subject = null;
	}

	public String toString()
	{
		return "CISLoginContext[" + appName + (subject == null ? "" : ", " + subject.getPrincipals()) + "]";
	}
}
