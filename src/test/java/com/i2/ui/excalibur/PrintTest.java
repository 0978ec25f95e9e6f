package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The print view of result rows, of the item of an edit page and of rows of a group edit. */
public class PrintTest
{
	@Test
	public void printResultsEditPageAndGroupEdit() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.get("xslt?page=ResultsPage&STATE=" + s + "&EVENT=loadprint&SELECTED_ROWS=0,2");
		assertTrue(b.location, b.location.endsWith("xslt?page=PrintPage&EVENT=load"));
		String page = b.follow();
		assertTrue(page, page.contains("<h2>Item 10023</h2>") && page.contains("<h2>Item 10025</h2>"));
		assertTrue(page, page.contains("<th align=\"left\">Power</th><td>2.20 kW</td>"));
		assertEquals(2, page.split("<h2>").length - 1);

		// the edit page (opened directly: the read-only licence hides its tool), with its system
		// properties on request
		String edit = b.get("xslt?page=EditPage&EVENT=load&CLS_NAME=S_MAC_CLASS&OBJ_ID=10026");
		b.post("xslt", "page", "EditPage", "STATE", state(edit), "EVENT", "loadprint");
		page = b.follow();
		assertTrue(page, page.contains("<h2>Item 10026</h2>") && page.contains("<th align=\"left\">Speed</th><td>1450 rpm</td>"));
		assertFalse(page, page.contains("Created On"));
		page = b.get("xslt?page=PrintPage&EVENT=load&showSysProps=true");
		assertTrue(page, page.contains("<th align=\"left\">Created On</th><td>01/15/2024 09:00:00</td>"));

		// rows 0 and 1 of a group edit, not the item printed before
		String group = b.get("xslt?page=GroupEditPage&EVENT=load&CLS_NAME=S_MAC_CLASS&OBJ_IDS=10023|10028");
		b.post("xslt?page=GroupEditPage&STATE=" + state(group) + "&EVENT=loadprint", "ROW_INDEX", "0|1");
		page = b.follow();
		assertTrue(page, page.contains("<h2>Item 10023</h2>") && page.contains("<h2>Item 10028</h2>"));
		assertFalse(page, page.contains("Item 10026"));
	}

	@Test
	public void printWithoutRowsShowsNoItems() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.get("xslt?page=ResultsPage&STATE=" + s + "&EVENT=loadprint&SELECTED_ROWS=x");
		assertTrue(b.follow().contains("No items to print."));
	}

	private static String state(String page)
	{
		Matcher m = Pattern.compile("name=\"STATE\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}
}
