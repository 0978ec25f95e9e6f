package com.i2.ui.excalibur.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The alerts channel of the home page, through the running web app: testuser's inbox (the seed
 * alert, log id 90017), its link to the alert home page, and its detail and action links.
 */
public class AlertsChannelTest
{
	@Test
	public void channelShowsTheInboxAndLeadsToTheDetail() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String home = b.get("xslt?page=HomePage");
		assertEquals(200, b.status);
		assertTrue(home, home.contains("<h2>Alerts</h2>"));
		assertTrue(home, home.contains("<td>Price of MAC-1500 changed to 264.5</td>"));
		assertTrue(home, home.contains("<a href=\"xslt?page=AlertHomePage\">More</a>"));
		Matcher m = Pattern.compile("STATE=([0-9]+)&amp;LOG_ID=90017").matcher(home);
		assertTrue(home, m.find());
		String links = "xslt?page=HomePage&STATE=" + m.group(1) + "&LOG_ID=90017&INVOKER_PAGE=HomePage&invokerChannel=alerts";

		b.get(links + "&EVENT=detail");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("xslt?page=InboxEntryDetailPage&EVENT=load&LOG_ID=90017&invokerPage=HomePage"));
		String detail = b.follow();
		assertTrue(detail, detail.contains("<h1>Alert AC motor price changed</h1>"));

		// The alert's classification names no action handler class: the action shows the detail.
		b.get(links + "&EVENT=action");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.contains("page=InboxEntryDetailPage&EVENT=load&LOG_ID=90017"));
	}
}
