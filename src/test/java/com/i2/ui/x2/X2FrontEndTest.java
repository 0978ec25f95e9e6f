/*
 * Drives the web application through WebApp, checking three paths through the x2/excalibur:<page>
 * URLs: a signed-in page render and the links it emits, a redirect to the login page when there is
 * no session, and a redirect to the X2 error page when a page handler fails. Each test starts from
 * a new WebApp. The first and third tests sign in before requesting a page; the second does not.
 */
package com.i2.ui.x2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * The X2 front end: pages rendered by X2PageController through the example of the engine's part
 * (X2ExampleServlet, x2/excalibur:<page>).
 */
public class X2FrontEndTest
{
	@Test
	public void categoryBrowserIsRenderedThroughX2() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("x2/excalibur:CategoryBrowserPage?EVENT=init");
		assertEquals(200, b.status);
		assertTrue(page, page.contains("<title>Categories</title>"));
		assertTrue(page, page.contains(">Electrical</a> (13)"));
		// its relative links (x2/xslt?page=...) lead to the web application's pages
		assertTrue(page, page.contains("href=\"xslt?page=CategoryBrowserPage&amp;STATE="));
		// Uses the same signed-in WebApp, so the xslt path is requested within the session opened
		// above.
		page = b.get("x2/xslt?page=PowerSearchPage&EVENT=load");
		assertTrue(page, page.contains("<title>Power search</title>"));
	}

	@Test
	public void visitorWithoutSessionEndsOnTheLoginPage() throws Exception
	{
		WebApp b = new WebApp();
		b.get("x2/excalibur:ResultsPage?EVENT=load&CLS_NAME=S_MOT_CLASS");
		assertTrue(b.location, b.location.contains("/x2?page=LoginPage"));
		String page = b.follow();
		assertTrue(page, page.contains("<title>Log in</title>"));
	}

	@Test
	public void failingHandlerSendsToTheX2ErrorPage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// Sending EVENT=next without an earlier EVENT=init is the failing case here: the page's
		// model was never initialized, which the error text checked at the end confirms.
		b.get("x2/excalibur:CategoryBrowserPage?EVENT=next");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("/x2/excalibur:ErrorPage?page=ErrorPage"));
		String error = b.follow();
		assertTrue(error, error.contains("<title>Error</title>"));
		assertTrue(error, error.contains("CategoryBrowserModel - Model not initialized."));
	}
}
