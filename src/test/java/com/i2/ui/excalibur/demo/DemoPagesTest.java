/*
 * Drives the demo pages through the embedded web app. Each test logs in as testuser with a new
 * WebApp, loads a page, and reads its STATE with state(). Later GETs and POSTs then send that
 * STATE, so the server continues the same page instance. In each POST to xslt, the fields page,
 * STATE, invokedComponent and EVENT route an event to one component. The tests assert on fragments
 * of the HTML or CSV that comes back.
 */
package com.i2.ui.excalibur.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The demo pages: the standard components with the demo event handlers and export model. */
public class DemoPagesTest
{
	/**
	 * Returns the digits of the first hidden STATE field. When the page has none, the assertion
	 * fails with the whole page as its message.
	 */
	private static String state(String page)
	{
		Matcher m = Pattern.compile("name=\"STATE\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/**
	 * Opens the category browser, selects Electrical, then pages the results. The label still
	 * showing afterwards proves that a ResultsComponent event keeps the browser's selection.
	 */
	@Test
	public void categoryBrowserListsTheClassesBesideIt() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("xslt?page=DemoCategoryBrowserPage&EVENT=init");
		assertTrue(page, page.contains("CLS_LABEL=Electrical\">Electrical</a>"));
		assertTrue(page, page.contains("<td>S_MAC_CLASS</td>"));
		String s = state(page);

		// paging the list leaves the browser where it is
		b.get("xslt?page=DemoCategoryBrowserPage&STATE=" + s + "&EVENT=selectclassintreeview&CLS_LABEL=Electrical");
		// This POST reuses the STATE taken before the select event, so it addresses the same page
		// instance that the select changed.
		page = b.post("xslt", "page", "DemoCategoryBrowserPage", "STATE", s, "invokedComponent", "ResultsComponent", "EVENT", "next");
		assertTrue(page, page.contains("Electrical (folder)"));
		assertTrue(page, page.contains("Items 16"));
	}

	@Test
	public void powerSearchShowsItsMatchesOnTheSamePage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("xslt?page=DemoPowerSearchPage&EVENT=load&CLS_NAME=S_MAC_CLASS");
		assertTrue(page, page.contains("MAC-4000"));
		String s = state(page);
		b.post("xslt", "page", "DemoPowerSearchPage", "STATE", s, "invokedComponent", "DemoPowerSearchComponent",
				"EVENT", "search", "s_S_MOT_ENCLOSURE", "TEFC");
		// The search answers with a redirect, not a page. The redirect goes back to the same page
		// with EVENT=refresh, the same STATE and ResultsComponent as the invoked component.
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith(
				"?page=DemoPowerSearchPage&EVENT=refresh&STATE=" + s + "&invokedComponent=ResultsComponent"));
		page = b.follow();
		assertTrue(page, page.contains("MAC-0750") && page.contains("MAC-2200"));
		assertFalse(page, page.contains("MAC-4000"));
	}

	@Test
	public void resultListsOfUsersClassesAndProperties() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String users = b.get("xslt?page=DemoResultsPage&EVENT=load");
		// All whitespace is removed first, so the cell sequence matches however the markup is
		// indented or wrapped.
		assertTrue(users, users.replaceAll("\\s+", "").contains("<td>1</td><td>admin</td><td>10</td>"));
		assertTrue(users, users.replaceAll("\\s+", "").contains("<td>2</td><td>testuser</td><td>12</td>"));
		// a search with fewer rows leaves no row of the earlier list in the quantities
		users = b.post("xslt", "page", "DemoResultsPage", "STATE", state(users), "invokedComponent",
				"DemoResultsPageComponent", "EVENT", "search", "s_S_USR_NAME", "testuser");
		// The endsWith check makes this the last row of the table. The two-row list has shrunk to
		// one row, with nothing left over from the earlier search.
		assertTrue(users, users.replaceAll("\\s+", "").endsWith("<td>1</td><td>testuser</td><td>10</td></tr></table></body></html>"));
		assertTrue(b.get("xslt?page=MyResultsPage&EVENT=load").contains("<td>S_MAC_CLASS</td>"));
		assertTrue(b.get("xslt?page=TestResultsPage&EVENT=load").contains("<td>S_MOT_PART_NUMBER</td>"));
	}

	@Test
	public void customExportNestsTheACMotorsAndWritesItsOwnFormat() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.get("xslt?page=MyResultsPage&EVENT=load");
		String s = state(page);
		// Both row_selection values go in one POST, as two checked boxes would. The redirect keeps
		// the STATE, so the export page reads the results model of this page.
		b.post("xslt", "page", "MyResultsPage", "STATE", s, "invokedComponent", "MyResultsComponent", "TARGET_PAGE", "MyResultsPage",
				"EVENT", "export", "row_selection", rowSelection(page, "Motors"), "row_selection", rowSelection(page, "Pumps"));
		assertTrue(b.location, b.location.contains("page=CustomExportPage&EVENT=load&STATE=" + s));
		page = b.follow();
		assertTrue(page, page.contains("<option value=\"pdf\">pdf</option>"));
		assertTrue(page, page.contains("<a href=\"xslt?page=MyResultsPage&amp;EVENT=noop&amp;STATE=" + s + "\">Back to the results</a>"));
		// The (?s) pattern matches the whole text and keeps only the count. If the paragraph is
		// missing, replaceAll returns the page unchanged and parseInt throws.
		int total = Integer.parseInt(page.replaceAll("(?s).*<p>(\\d+) item\\(s\\) in the list.*", "$1"));

		assertEquals("Custom export", b.post("xslt", "page", "CustomExportPage", "STATE", s, "EVENT", "export",
				"format", "pdf").trim());
		// each selected class, with the 7 "Motor, AC" items below it
		String csv = b.post("xslt", "page", "CustomExportPage", "STATE", s, "EVENT", "export", "format", "csv",
				"header", "none", "range", "selection", "columns", "S_CLS_NAME");
		String[] lines = csv.split("\n");
		// The expected count is 16 lines: 2 selected classes, each with 1 class line and 7 item
		// lines. That puts the class lines at index 0 and 8, with items at 1 to 7 and 9 to 15.
		assertEquals(csv, 16, lines.length);
		assertTrue(csv, lines[1].startsWith("=\"MAC-0750\",") && lines[7].startsWith("=\"MAC-0370\","));
		assertEquals("=\"S_MOT_CLASS\",", lines[0]);
		assertEquals("=\"S_PMP_CLASS\",", lines[8]);
		assertTrue(csv, lines[15].startsWith("=\"MAC-0370\","));

		// all classes, past the first page
		csv = b.post("xslt", "page", "CustomExportPage", "STATE", s, "EVENT", "export", "format", "csv",
				"header", "none", "range", "all", "columns", "S_CLS_NAME");
		lines = csv.split("\n");
		// Every class in the list adds 8 lines, so a total of 4 classes would give 32 lines. This
		// holds only when the export covers the items past the first page.
		assertEquals(csv, total * 8, lines.length);
		assertEquals("=\"S_ROT_CLASS\",", lines[0]);
		assertEquals("=\"S_ELE_CLASS\",", lines[8]);
	}

	/** The value of the selection box of the row labelled so. */
	private static String rowSelection(String page, String label)
	{
		// Matches a selection value of the form o_<digits>_<digits>, only when the next cell holds
		// exactly the label. The label goes into the pattern as regex text.
		Matcher m = Pattern.compile("value=\"(o_\\d+_\\d+)\"></td><td>" + label + "</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}
}
