package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/**
 * The messages of the day (MOTDPage), read by MOTDModel's Oracle SQL: testuser's two messages,
 * welcome (shown once; also the daily message of the group USERS) and catalogue (shown every time).
 */
public class MOTDTest
{
	@Test
	public void messagesOfTheDay() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("xslt?page=MOTDPage");
		assertTrue(page, page.contains("<iframe src=\"motd/welcome.html?I2USERNAME=testuser\""));
		assertTrue(page, page.contains("EVENT=next\">Next message</a>"));
		String xml = b.get("xslt?page=MOTDPage&EVENT=next&dump=1");
		assertTrue(xml, xml.contains("url=\"motd/catalogue.html?I2USERNAME=testuser\"") && xml.contains("hasNext=\"false\""));
		b.get("xslt?page=MOTDPage&EVENT=next");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("xslt?page=HomePage"));

		// next time the message shown once is left out
		WebApp again = new WebApp();
		again.login("testuser", "testuser");
		xml = again.get("xslt?page=MOTDPage&dump=1");
		assertTrue(xml, xml.contains("url=\"motd/catalogue.html?I2USERNAME=testuser\"") && xml.contains("hasNext=\"false\""));
		assertFalse(xml, xml.contains("welcome.html"));
		again.get("xslt?page=MOTDPage&EVENT=close");
		assertTrue(again.location, again.location.endsWith("xslt?page=HomePage"));
		// a "next" with no messages under way starts them again
		xml = again.get("xslt?page=MOTDPage&EVENT=next&dump=1");
		assertTrue(xml, xml.contains("url=\"motd/catalogue.html?I2USERNAME=testuser\""));
	}
}
