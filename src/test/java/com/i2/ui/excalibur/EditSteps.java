package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.i2.ui.test.WebApp;

/** Steps the editing tests share: logging in, opening the edit page of an item, reading a page. */
class EditSteps
{
	/** Logs in as admin and lands on the home page. */
	static WebApp admin() throws Exception
	{
		WebApp b = new WebApp();
		b.login("admin", "admin");
		b.follow();
		return b;
	}

	/** Opens the edit page of the item (or of a new item with objId null); returns the page. */
	static String openEdit(WebApp b, String cls, String objId) throws Exception
	{
		String page = b.get("xslt?page=EditPage&EVENT=load&CLS_NAME=" + cls + (objId == null ? "" : "&OBJ_ID=" + objId));
		assertEquals(page, 200, b.status);
		return page;
	}

	/** The value of the form field (input) named name, or null. */
	static String field(String html, String name)
	{
		return find(html, "name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"");
	}

	/** The first group of the first match of the regular expression, or null. */
	static String find(String html, String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(html);
		return m.find() ? m.group(1) : null;
	}

	/** Asserts that the last response redirected to the page and requests it. */
	static String follow(WebApp b, String page) throws Exception
	{
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.contains("page=" + page));
		String html = b.follow();
		assertEquals(html, 200, b.status);
		return html;
	}
}
