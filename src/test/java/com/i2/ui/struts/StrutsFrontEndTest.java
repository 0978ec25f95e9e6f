package com.i2.ui.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** The Struts front end: the pages of WEB-INF/struts-config.xml, served as <page>.do. */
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
	}

	@Test
	public void failingHandlerLeavesItsErrorForTheErrorPage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// an event before the browser was opened: its model is missing
		b.get("CategoryBrowserPage.do?EVENT=next");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("/CategoryBrowserPage.do?page=ErrorPage"));
		String error = b.get("xslt?page=ErrorPage");
		assertTrue(error, error.contains("CategoryBrowserModel - Model not initialized."));
	}
}
