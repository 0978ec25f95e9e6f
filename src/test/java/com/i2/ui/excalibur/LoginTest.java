/*
 * Drives login, a refused login and the session check through a WebApp client, one new client per
 * test so that no session or cookie carries over between tests. A login or a page without a
 * session answers with a redirect; the client keeps its status and location, and follow() fetches
 * that location. A good login runs from the login form through MOTDPage to HomePage. A refused or
 * empty login, or any page requested without a session or after logout, lands back on LoginPage
 * with a message.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** Logging in, a refused login and the session check, through the running web app. */
public class LoginTest
{
	@Test
	public void loginLandsOnTheFirstPage() throws Exception
	{
		WebApp b = new WebApp();
		String form = b.get("xslt?page=LoginPage");
		assertTrue(form, form.contains("<option value=\"Catalogue\">Catalogue</option>"));
		assertTrue(form, form.contains("name=\"USER\"") && form.contains("name=\"PASSWORD\""));

		// The form leads to the messages of the day (SRM.HOMEPAGE), which go on to the home page
		assertTrue(form, form.contains("name=\"firstpage\" value=\"MOTDPage\""));
		// login returns the redirect target instead of a page, so the page itself is only fetched
		// by follow() two lines down.
		String target = b.login("admin", "admin");
		// endsWith ignores the host part, but the locale parameters must match exactly, en and US
		// included.
		assertTrue(target, target.endsWith("/xslt?page=MOTDPage&isoVariant=&isoLanguage=en&isoCountry=US"));
		String page = b.follow();
		assertTrue(page, page.contains("<iframe src=\"motd/welcome.html?I2USERNAME=admin\""));
		// The next event answers with a redirect, so only b.location is checked here and follow()
		// fetches the home page.
		b.get("xslt?page=MOTDPage&EVENT=next");
		assertTrue(b.location, b.location.endsWith("xslt?page=HomePage"));
		page = b.follow();
		assertEquals(200, b.status);
		assertTrue(page, page.contains("<h1>Home</h1>") && page.contains("<h2>Alerts</h2>"));
	}

	@Test
	public void refusedLoginComesBackToTheLoginPage() throws Exception
	{
		WebApp b = new WebApp();
		// An unknown user gets a redirect to LoginPage that carries the message as a parameter,
		// not a session.
		String target = b.submitLogin("nosuchuser", "x", null);
		assertTrue(target, target.contains("?page=LoginPage&message="));
		String page = b.follow();
		assertTrue(page, page.contains("<p class=\"alert\">Unknown user nosuchuser</p>"));
		assertTrue(page, page.contains("value=\"LoginActionPage\""));

		// An empty user name gives its own alert, which differs from the unknown-user one.
		b.submitLogin("", "", null);
		assertTrue(b.follow().contains("<p class=\"alert\">Enter a user name.</p>"));
	}

	@Test
	public void redirectionCookieWithMoreFieldsStillShowsTheLoginPage() throws Exception
	{
		WebApp b = new WebApp();
		// The cookie has six "||"-separated fields; the page must still render with status 200 and
		// fill USER from the second field.
		b.cookie = "REDIRECTION_INFO=Catalogue||testuser||NO-OP||NO-OP||NO-OP||more";
		String form = b.get("xslt?page=LoginPage");
		assertEquals(200, b.status);
		assertTrue(form, form.contains("name=\"USER\" value=\"testuser\""));
	}

	@Test
	public void pageWithoutSessionGoesBackToLogin() throws Exception
	{
		WebApp b = new WebApp();
		b.get("xslt?page=HomePage");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.contains("?page=LoginPage&message=Your+session+has+expired"));
		String page = b.follow();
		assertTrue(page, page.contains("Your session has expired. Please log in again."));
		// The expiry notice is shown as plain text; no element with the error class may appear.
		assertFalse(page, page.contains("class=\"error\""));

		// after logging out (the home page's link), the same
		b.login("testuser", "testuser", "HomePage");
		assertTrue(b.follow().contains("<a href=\"xslt?page=LoginPage&amp;logout=true\">Log out</a>"));
		// After logout the same HomePage request is redirected to LoginPage, just as a request
		// that never had a session.
		assertTrue(b.get("xslt?page=LoginPage&logout=true").contains("You have logged out."));
		b.get("xslt?page=HomePage");
		assertTrue(b.location, b.location.contains("?page=LoginPage&message=Your+session+has+expired"));
	}
}
