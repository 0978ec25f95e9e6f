/*
 * Each test logs in, quick-searches Motor, AC and sends the returned state id with every later
 * request, so all the pages work on that one result list; the first test narrows pages to three
 * rows, picks two rows, then recomputes through change.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** Sum, average, maximum and minimum of the numeric columns of a result list. */
public class AggregateTest
{
	/**
	 * The one placeholder takes the search state, so the redirect can be checked against the state
	 * in use.
	 */
	private static final String AGGREGATE = "xslt?page=AggregatePage&EVENT=load&STATE=%s&invokerComponent=ResultsComponent&invokerPage=ResultsPage";

	@Test
	public void aggregatesOfSelectedItemsCurrentPageAndAllPages() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		// three rows a page, so that the current page (MAC-0750, MAC-1500, MAC-2200) is not all
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"EVENT", "changeBatchSize", "BATCH_SIZE", "3");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadaggregatepage",
				"row_selection", "o_0_10023", "row_selection", "o_2_10025");
		assertTrue(b.location, b.location.endsWith(String.format(AGGREGATE, s)));

		// the selected items: MAC-0750 and MAC-2200 (columns sum, average, maximum, minimum)
		String page = b.follow();
		// Worked check: 0.75 + 2.20 = 2.95, and 2.95 / 2 = 1.475, shown as 1.48.
		assertTrue(page, page.contains("<td>Power</td><td>2.95</td><td>1.48</td><td>2.20</td><td>0.75</td>"));
		assertTrue(page, page.contains("<td>List Price</td><td>501.00</td><td>250.50</td><td>312.00</td><td>189.00</td>"));
		assertTrue(page, page.contains("<td>Voltage</td><td>630</td><td>315</td><td>400</td><td>230</td>"));

		page = change(b, s, "currentpage");
		// The current page adds MAC-1500: 4.45 − 2.95 = 1.50 for its power, and 4.45 / 3 ≈ 1.483
		// still rounds to 1.48.
		assertTrue(page, page.contains("<td>Power</td><td>4.45</td><td>1.48</td><td>2.20</td><td>0.75</td>"));
		page = change(b, s, "allpages");
		// Seven items in all: 21.82 / 7 ≈ 3.117 gives 3.12, and 2,802.50 / 7 ≈ 400.357 gives
		// 400.36.
		assertTrue(page, page.contains("<td>Power</td><td>21.82</td><td>3.12</td><td>7.50</td><td>0.37</td>"));
		assertTrue(page, page.contains("<td>List Price</td><td>2,802.50</td><td>400.36</td><td>842.00</td><td>142.00</td>"));
	}

	@Test
	public void nothingSelectedGivesZeros() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadaggregatepage");
		String page = b.follow();
		assertTrue(page, page.contains("<td>Power</td><td>0.00</td><td>0.00</td><td>0.00</td><td>0.00</td>"));
	}

	/**
	 * Reposts to the aggregate page with a new range; ignorenullvalues is always sent as true.
	 */
	private static String change(WebApp b, String state, String type) throws Exception
	{
		return b.post("xslt", "page", "AggregatePage", "STATE", state, "EVENT", "change",
				"aggregatetype", type, "ignorenullvalues", "true");
	}
}
