package com.i2.ui.excalibur.srm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The home page (channels, views, preferences) and the personalization page, through the running
 * web app. Seed: the channels alerts, catalogue and shortcuts; the group USERS shows the
 * catalogue channel on the left; testuser (group USERS) has one alert in the inbox, admin is in
 * the groups ADMINISTRATORS (preferred) and USERS.
 */
public class HomePageTest
{
	@Test
	public void channelsViewsAndChannelSettings() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser", "HomePage");
		String page = b.follow();
		assertEquals(200, b.status);
		assertTrue(page, page.contains("<h2>Alerts</h2>") && page.contains("<h2>Catalogue</h2>")
				&& page.contains("<h2>Shortcuts</h2>"));
		assertTrue(page, page.contains("AC motor price changed") && page.contains("03/01/2024 10:15:00"));
		assertFalse(page, page.contains("Your password expires soon"));
		String state = state(page);
		String home = "xslt?page=HomePage&STATE=" + state;

		page = b.get(home + "&EVENT=changeview&VIEW=PROFILE");
		assertTrue(page, page.contains("<td>Terry J User</td>") && page.contains("<td>testuser@localhost</td>"));
		assertFalse(page, page.contains("ChangePasswordPage"));
		page = b.get(home + "&EVENT=changeview&VIEW=HOMEPAGE");
		assertTrue(page, page.contains("name=\"alerts_batchsize\" value=\"5\""));

		// alerts to the right, after shortcuts; a batch size that is no number shows the default 10
		String xml = b.post("xslt", "page", "HomePage", "STATE", state, "EVENT", "save", "VIEW", "HOMEPAGE",
				"alerts_position", "RIGHT", "alerts_order", "3", "alerts_batchsize", "ten", "shortcuts_position", "RIGHT",
				"shortcuts_order", "1", "dump", "1");
		assertEquals("shortcuts,alerts", channels(xml, "RightChannels"));
		assertTrue(xml, attribute(xml, "Channel", "alerts", "batchSize").equals("10"));

		// stored for the user: a new session reads them, in the order of the settings
		WebApp again = new WebApp();
		again.login("testuser", "testuser");
		xml = again.get("xslt?page=HomePage&dump=1");
		assertEquals("shortcuts,alerts", channels(xml, "RightChannels"));

		// the language changes the connection's formats: the alert's date in German
		b.post("xslt", "page", "HomePage", "STATE", state, "EVENT", "save", "VIEW", "GENERAL", "LOCALE_ID", "de_DE");
		page = b.get(home + "&EVENT=noop");
		assertTrue(page, page.contains("<td>01.03.2024 10:15:00</td>"));
	}

	@Test
	public void preferencesGroupAndLocale() throws Exception
	{
		WebApp b = new WebApp();
		b.login("admin", "admin", "HomePage");
		String state = state(b.follow());

		// a group the user is not in and an unknown locale change nothing
		String xml = b.post("xslt", "page", "HomePage", "STATE", state, "EVENT", "save", "VIEW", "GENERAL",
				"USER_GROUPS", "NOSUCH", "LOCALE_ID", "xx_XX", "dump", "1");
		assertTrue(xml, xml.contains("<UserGroups current=\"ADMINISTRATORS\">") && xml.contains("<Locales current=\"en_US\">"));
		assertEquals("false", attribute(xml, "Preferences", null, "userGroupModified"));

		b.post("xslt", "page", "HomePage", "STATE", state, "EVENT", "save", "VIEW", "GENERAL", "USER_GROUPS", "USERS",
				"LOCALE_ID", "de_DE", "IS_CLOSE_NAVIGATION", "true");
		String page = b.get("xslt?page=HomePage&STATE=" + state + "&EVENT=changeview&VIEW=GENERAL");
		assertTrue(page, page.contains("<option value=\"USERS\" selected>Catalogue Users</option>"));
		assertTrue(page, page.contains("<option value=\"de_DE\" selected>Deutsch (Deutschland)</option>"));
		assertTrue(page, page.contains("name=\"IS_CLOSE_NAVIGATION\" value=\"true\" checked"));
		assertTrue(page, b.get("xslt?page=HomePage&STATE=" + state + "&EVENT=changeview&VIEW=PROFILE")
				.contains("<td>Current group</td><td>USERS</td>"));
	}

	@Test
	public void personalizationForUserAndGroup() throws Exception
	{
		// testuser takes the catalogue's position from the group USERS, admin the default
		WebApp user = new WebApp();
		user.login("testuser", "testuser");
		String xml = user.get("xslt?page=PersonalizationPage&EVENT=load&PE_NAME=catalogue&PE_TYPE=CH&dump=1");
		assertEquals("LEFT", attribute(xml, "PersonalizationData", "position", "Value"));

		WebApp b = new WebApp();
		b.login("admin", "admin", "HomePage");
		b.follow();
		String page = b.get("xslt?page=PersonalizationPage&EVENT=load&PE_NAME=catalogue&PE_TYPE=CH");
		assertTrue(page, page.contains("<option value=\"RIGHT\" selected>RIGHT</option>"));
		assertTrue(page, page.contains("<a href=\"xslt?page=HomePage\">Back</a>"));
		String state = state(page);
		xml = b.get("xslt?page=PersonalizationPage&STATE=" + state + "&EVENT=changeview&VIEW=ADMIN&dump=1");
		assertTrue(xml, xml.contains("<Admin view=\"ADMIN\">") && !xml.contains("<Default"));
		xml = b.get("xslt?page=PersonalizationPage&STATE=" + state + "&EVENT=changeview&dump=1");
		assertTrue(xml, xml.contains("<Default view=\"DEFAULT\">"));

		xml = b.post("xslt", "page", "PersonalizationPage", "STATE", state, "EVENT", "save", "catalogue_position", "LEFT",
				"catalogue_order", "5", "dump", "1");
		assertEquals("5", attribute(xml, "PersonalizationData", "order", "Value"));
		// admin's next session shows the catalogue on the left, last
		WebApp again = new WebApp();
		again.login("admin", "admin");
		assertEquals("catalogue", last(channels(again.get("xslt?page=HomePage&dump=1"), "LeftChannels")));
		// the other user's setting is untouched
		xml = user.get("xslt?page=PersonalizationPage&EVENT=load&PE_NAME=catalogue&PE_TYPE=CH&dump=1");
		assertEquals("1", attribute(xml, "PersonalizationData", "order", "Value"));

		// an entity that does not exist
		b.get("xslt?page=PersonalizationPage&EVENT=load&PE_NAME=nosuch&PE_TYPE=CH");
		assertTrue(b.location, b.location.endsWith("page=ErrorPage"));
		page = b.follow();
		assertTrue(page, page.contains("Missing Personalizable Entity : 'nosuch' of the type : 'CH'"));
	}

	private static String state(String page)
	{
		Matcher m = Pattern.compile("name=\"STATE\" value=\"([0-9]+)\"|STATE=([0-9]+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	/** The names of the channels in the column (LeftChannels or RightChannels), in order. */
	private static String channels(String xml, String column)
	{
		Matcher m = Pattern.compile("<" + column + ">(.*?)</" + column + ">", Pattern.DOTALL).matcher(xml);
		assertTrue(xml, m.find());
		StringBuffer names = new StringBuffer();
		Matcher c = Pattern.compile("<Channel [^>]*\\bname=\"([^\"]*)\"").matcher(m.group(1));
		while (c.find())
			names.append(names.length() > 0 ? "," : "").append(c.group(1));
		return names.toString();
	}

	private static String last(String list)
	{
		return list.substring(list.lastIndexOf(',') + 1);
	}

	/** An attribute of the first element of the tag whose name (name or Name) is given (null: any). */
	private static String attribute(String xml, String tag, String name, String attribute)
	{
		Matcher m = Pattern.compile("<" + tag + " [^>]*>").matcher(xml);
		while (m.find())
		{
			String element = m.group();
			if (name == null || element.matches(".*\\b[nN]ame=\"" + Pattern.quote(name) + "\".*"))
			{
				Matcher a = Pattern.compile("\\b" + attribute + "=\"([^\"]*)\"").matcher(element);
				assertTrue(element, a.find());
				return a.group(1);
			}
		}
		throw new AssertionError("No " + tag + " " + name + " in " + xml);
	}
}
