/*
 * Requests pages of PageData.xml through Struts .do paths, mostly after logging in as testuser.
 * The tests check that the mapping renders the page and that handler redirects keep the .do path
 * while naming the next page in a page parameter. They also check that a request without a login
 * goes to LoginPage, and that a failing handler shows its message on ErrorPage.
 */
package com.i2.ui.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** The Struts front end: the pages of PageData.xml, served as <page>.do (WEB-INF/struts-config.xml). */
public class StrutsFrontEndTest
{
	@Test
	public void categoryBrowserIsServedThroughItsMapping() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("CategoryBrowserPage.do?EVENT=init");
		assertEquals(200, b.status);
		assertTrue(page, page.contains("<title>Categories</title>"));
		assertTrue(page, page.contains(">Electrical</a> (13)"));
		// the page served reaches the view: its links name it
		assertTrue(page, page.contains("href=\"xslt?page=CategoryBrowserPage&amp;STATE="));
	}

	@Test
	public void everyPageIsServedAndRedirectsNameTheirPage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("ResultsPage.do?EVENT=load&CLS_NAME=S_MOT_CLASS");
		assertTrue(page, page.contains("<title>Results</title>"));
		// The STATE comes from the page's loaddetail link and addresses this results page instance
		// in the next request.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("STATE=(\\d+)&amp;EVENT=loaddetail").matcher(page);
		assertTrue(page, m.find());
		String s = m.group(1);
		// a handler's redirect: <servlet path>?page=ItemDetailsPage, a page whose view is ComparePage.xsl
		b.get("ResultsPage.do?STATE=" + s + "&EVENT=loaddetail&SELECTED_ROWS=0");
		// The redirect keeps the ResultsPage.do servlet path and selects the next page through the
		// page parameter, not a new .do path.
		assertTrue(b.location, b.location.endsWith("/ResultsPage.do?page=ItemDetailsPage&STATE=" + s));
		page = b.follow();
		assertTrue(page, page.contains("<title>Item details</title>"));
	}

	@Test
	public void visitorWithoutSessionEndsOnTheLoginPage() throws Exception
	{
		WebApp b = new WebApp();
		// A new WebApp has no session, so the mapped page redirects to LoginPage instead of
		// serving the browser.
		b.get("CategoryBrowserPage.do?EVENT=init");
		assertTrue(b.location, b.location.contains("/CategoryBrowserPage.do?page=LoginPage"));
		String page = b.follow();
		assertEquals(200, b.status);
		assertTrue(page, page.contains("<title>Log in</title>"));
	}

	@Test
	public void failingHandlerEndsOnTheErrorPageShowingIt() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// an event before the browser was opened: its model is missing
		b.get("CategoryBrowserPage.do?EVENT=next");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("/CategoryBrowserPage.do?page=ErrorPage"));
		String error = b.follow();
		assertEquals(200, b.status);
		assertTrue(error, error.contains("<title>Error</title>"));
		assertTrue(error, error.contains("CategoryBrowserModel - Model not initialized."));
	}
}
