/*
 * Checks the spreadsheet view of a results list. After a quick search and a batch size of 3, the
 * loadowc event redirects to OWCPage with the same state, and that page shows only the rows of the
 * current page. Opened with no results list, OWCPage shows an error text instead.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** The spreadsheet view of a result list. */
public class OWCTest
{
	@Test
	public void spreadsheetOfTheCurrentPage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"EVENT", "changeBatchSize", "BATCH_SIZE", "3");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadowc");
		assertTrue(b.location, b.location.endsWith("xslt?page=OWCPage&EVENT=load&STATE=" + s + "&invokerPage=ResultsPage"));
		String page = b.follow();
		assertTrue(page, page.contains("<th>Part Number</th>") && page.contains("<th>List Price</th>"));
		assertTrue(page, page.contains("<td>MAC-2200</td>") && page.contains("<td align=\"right\">264.5</td>"));
		assertTrue(page, page.contains("3 row(s)"));
		// split yields one more piece than there are matches, so 4 pieces means exactly three MAC-
		// cells.
		assertEquals(page, 4, page.split("<td>MAC-").length);
	}

	@Test
	public void spreadsheetWithoutResultList() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		b.get("xslt?page=OWCPage&EVENT=load");
		assertTrue(b.follow().contains("ResultsModel not available for the spreadsheet view"));
	}
}
