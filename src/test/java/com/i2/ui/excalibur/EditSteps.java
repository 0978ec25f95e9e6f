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
		b.login("admin", "admin", "HomePage");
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

	/**
	 * Posts the form of the page as a browser does: every text and hidden field, checked radio
	 * button and box and selected option with the value the page shows, except the fields given
	 * (name, value pairs; they replace the page's), and the event.
	 */
	static String submit(WebApp b, String html, String event, String... changes) throws Exception
	{
		java.util.List<String> pairs = new java.util.ArrayList<String>();
		Matcher m = Pattern.compile("<input ([^>]*)>|<select name=\"([^\"]*)\">(.*?)</select>").matcher(html);
		while (m.find())
		{
			if (m.group(1) != null)
			{
				String input = m.group(1);
				String name = find(input, "name=\"([^\"]*)\"");
				String type = find(input, "type=\"([^\"]*)\"");
				if (name == null || name.equals("EVENT") || "submit".equals(type)
					|| (("radio".equals(type) || "checkbox".equals(type)) && !input.contains("checked")))
					continue;
				String value = find(input, "value=\"([^\"]*)\"");
				pairs.add(name);
				pairs.add(value == null ? "" : value.replace("&quot;", "\"").replace("&lt;", "<")
					.replace("&gt;", ">").replace("&amp;", "&"));
			}
			else
			{
				String selected = find(m.group(3), "<option value=\"([^\"]*)\" selected>");
				if (selected != null)
				{
					pairs.add(m.group(2));
					pairs.add(selected);
				}
			}
		}
		for (int i = 0; i + 1 < changes.length; i += 2)
		{
			int at = -1;
			for (int j = 0; j < pairs.size() && at < 0; j += 2)
				if (pairs.get(j).equals(changes[i]))
					at = j;
			if (at < 0)
			{
				pairs.add(changes[i]);
				pairs.add(changes[i + 1]);
			}
			else
				pairs.set(at + 1, changes[i + 1]);
		}
		pairs.add("EVENT");
		pairs.add(event);
		return b.post("xslt", pairs.toArray(new String[pairs.size()]));
	}

	/** Adds bearings with the part numbers on the group edit page; returns their object ids. */
	static String[] addBearings(WebApp b, String... partNumbers) throws Exception
	{
		String page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&addItems=" + partNumbers.length);
		String[] values = new String[partNumbers.length * 4];
		for (int i = 0; i < partNumbers.length; i++)
		{
			values[4 * i] = "e_S_BRG_PART_NUMBER_" + i;
			values[4 * i + 1] = partNumbers[i];
			values[4 * i + 2] = "e_S_BRG_TYPE_" + i;
			values[4 * i + 3] = "BALL";
		}
		page = submit(b, page, "commit", values);
		assertTrue(page, page.contains("The changes were saved."));
		String[] ids = new String[partNumbers.length];
		Matcher m = Pattern.compile("\\(id ([0-9]+)\\)").matcher(page);
		for (int i = 0; i < ids.length; i++)
		{
			assertTrue(page, m.find());
			ids[i] = m.group(1);
		}
		return ids;
	}

	/** Deletes the bearings on the group edit page. */
	static void deleteBearings(WebApp b, String... ids) throws Exception
	{
		String page = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_BRG_CLASS&OBJ_IDS=" + String.join("|", ids));
		String state = field(page, "STATE");
		for (int i = 0; i < ids.length; i++)
			b.get("xslt?page=GroupEditPage&STATE=" + state + "&EVENT=markfordelete&ROW_INDEX=" + i);
		page = b.get("xslt?page=GroupEditPage&STATE=" + state + "&EVENT=commit&ALLORSELECTED=1");
		assertTrue(page, page.contains("The changes were saved."));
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
