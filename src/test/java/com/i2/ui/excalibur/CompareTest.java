/*
 * Each test logs in, quick-searches Motor, AC and reuses the returned state id. The compare page
 * is reached by a redirect from the results page with rows chosen. After that, switch, remove and
 * close act on that same compare list by item id. Item details come either from a results-page
 * link or from loading the compare page in details mode. With no rows chosen, the redirects lead
 * on to the error page.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** Comparing items of a result list and the item details page, through the running web app. */
public class CompareTest
{
	@Test
	public void compareSelectedItemsThenSwitchRemoveAndClose() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadcompare",
				"row_selection", "o_0_10023", "row_selection", "o_2_10025", "row_selection", "o_4_10027");
		// loadcompare answers with a redirect to the compare page carrying the same state.
		assertTrue(b.location, b.location.endsWith("xslt?page=ComparePage&EVENT=load&STATE=" + s));
		String page = b.follow();
		assertTrue(page, page.contains("3 item(s)"));
		// Each value must fill a whole table cell, so a value inside a longer cell does not pass.
		for (String v : new String[] { "MAC-0750", "MAC-2200", "MAC-5500", "Kansai Electric Works", "5.50 kW", "598.00" })
			assertTrue(v, page.contains("<td>" + v + "</td>"));

		page = b.get("xslt?page=ComparePage&EVENT=switch&STATE=" + s + "&compare_itemid=10025");
		assertTrue(page, page.contains("10025</a> (selected)") && page.contains("<h2>Details of 10025</h2>"));

		page = b.post("xslt", "page", "ComparePage", "STATE", s, "EVENT", "remove", "compare_itemid", "10027");
		assertTrue(page, page.contains("2 item(s)") && page.contains("<td>MAC-2200</td>"));
		// After removing 10027, neither MAC-5500 nor any (selected) mark may remain, although it
		// was 10025 that was selected.
		assertFalse(page, page.contains("MAC-5500") || page.contains("(selected)"));

		page = b.get("xslt?page=ComparePage&EVENT=close&STATE=" + s);
		assertTrue(page, page.contains("The compare window is closed."));
	}

	@Test
	public void itemDetails() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		// the details link of row 1 of the results
		b.get("xslt?page=ResultsPage&STATE=" + s + "&EVENT=loaddetail&SELECTED_ROWS=1");
		String page = b.follow();
		assertTrue(page, page.contains("<h1>Item details</h1>") && page.contains("1 item(s)"));
		assertTrue(page, page.contains("<td>MAC-1500</td>") && page.contains("<td>264.50</td>"));

		// details mode: one item by class and object id; a class above the item's own gives the
		// detail form of the item's class (with its Speed)
		page = b.get("xslt?page=ComparePage&EVENT=load&mode=details&CLS_NAME=S_MOT_CLASS&OBJ_ID=10026&STATE=" + s);
		assertTrue(page, page.contains("1 item(s)") && page.contains("<td>MAC-4000</td>") && page.contains("<td>1450 rpm</td>"));
	}

	@Test
	public void compareWithNothingSelectedIsRefused() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadcompare");
		// The followed compare page redirects again, so its location must end with the error page
		// before that page is followed too.
		b.follow();
		assertTrue(b.location, b.location.endsWith("page=ErrorPage"));
		String page = b.follow();
		assertTrue(page, page.contains("No items selected for details or compare"));
	}
}
