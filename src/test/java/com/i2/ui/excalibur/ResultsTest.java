/*
 * Exercises the results page through the fields b and s: open() logs in and loads a class, and
 * results() posts events to ResultsComponent under the state s, so every test calls open() first.
 * rows() reduces a page to its part numbers in order, which lets sort and paging results be
 * compared as one string. Other pages opened from the results (sort selection, navigator, tools,
 * config) share the same state id and mostly answer with a redirect that follow() fetches. One
 * test writes a tool row straight into the database over JDBC and removes it afterwards.
 */
package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.CategoryBrowserTest.resultsState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/** The results page: paging, counting, sorting, columns, forms, and the pages it opens. */
public class ResultsTest
{
	/**
	 * Set by open() and read by results(); JUnit 4 makes a new instance for each test method, so
	 * no test sees another's session.
	 */
	private WebApp b;
	private String s;

	/**
	 * Each call logs in anew and replaces both b and s, so any state from an earlier open() in the
	 * same test is dropped.
	 */
	private String open(String clsName) throws Exception
	{
		b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.post("xslt", "page", "ResultsPage", "EVENT", "load", "CLS_NAME", clsName);
		// resultsState takes the state id out of the loaded page; all later events must carry it.
		s = resultsState(page);
		return page;
	}

	private String results(String event, String... nameValues) throws Exception
	{
		// The eight fixed entries are four name/value pairs; nameValues follows them and must hold
		// pairs too. For example, results("next") posts 8 strings and results("changeBatchSize",
		// "BATCH_SIZE", "4") posts 10.
		String[] all = new String[8 + nameValues.length];
		String[] fixed = { "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent", "EVENT", event };
		System.arraycopy(fixed, 0, all, 0, 8);
		System.arraycopy(nameValues, 0, all, 8, nameValues.length);
		return b.post("xslt", all);
	}

	/** The part numbers of the rows, in order. */
	private static String rows(String page)
	{
		StringBuilder out = new StringBuilder();
		// Only cells holding MAC- or MDC- followed by digits match, so every other column is
		// ignored.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>(M[AD]C-\\d+)</td>").matcher(page);
		while (m.find())
			out.append(out.length() > 0 ? " " : "").append(m.group(1));
		return out.toString();
	}

	@Test
	public void pageCountSortAndColumns() throws Exception
	{
		String page = open("S_MOT_CLASS");
		// All 10 items fit on one page at the default batch size of 15.
		assertTrue(page, page.contains("Items 1&ndash;10 of 10") && page.contains("<option value=\"15\" selected>15</option>"));

		page = results("changeBatchSize", "BATCH_SIZE", "4");
		assertEquals("MAC-0750 MAC-1500 MAC-2200 MAC-4000", rows(page));
		assertTrue(page, page.contains("value=\"next\"") && !page.contains("value=\"previous\""));
		page = results("next");
		assertTrue(page, page.contains("Items 5&ndash;8") && page.contains("value=\"previous\""));
		assertEquals("MAC-5500 MAC-7500 MAC-0370 MDC-0250", rows(page));
		page = results("countpages");
		// With 10 items in pages of 4 there are 3 pages, and counting them leaves the list on page
		// 2.
		assertTrue(page, page.contains("of 10") && page.contains("(page 2 of 3)"));
		// a page beyond the last shows the last one
		page = results("jumptopage", "DESTINATION_PAGE_NUMBER", "9");
		// A destination of 9 exceeds the 3 pages, so the last page shows items 9 and 10.
		assertTrue(page, page.contains("Items 9&ndash;10 of 10") && page.contains("(page 3 of 3)"));
		assertEquals("MDC-1100 MDC-3000", rows(page));
		// Go with the page field left empty shows the first page
		page = results("jumptopage", "DESTINATION_PAGE_NUMBER", "");
		assertTrue(page, page.contains("Items 1&ndash;4 of 10") && page.contains("(page 1 of 3)"));

		// The descending price sort starts again from the first page of 4 rows, most expensive
		// first.
		page = results("dscsort", "SELECTED_COLUMN_ALIAS", "S_MOT_PRICE");
		assertEquals("MAC-7500 MDC-3000 MAC-5500 MAC-4000", rows(page));
		assertTrue(page, page.contains("<th>List Price\u25bc</th>"));

		page = results("hidecolumn", "SELECTED_COLUMN_ALIAS", "S_MOT_PRICE");
		assertFalse(page, page.contains("<th>List Price"));
		// A hidden column moves into the Show list, where showhiddencolumn with "showall" brings
		// it back.
		assertTrue(page, page.contains("<option value=\"S_MOT_PRICE\">List Price</option></select><input type=\"submit\" value=\"Show\">"));
		page = results("showhiddencolumn", "SELECTED_COLUMN_ALIAS", "showall");
		assertTrue(page, page.contains("<th>List Price"));
		page = results("freezeviewcolumn");
		assertTrue(page, page.contains("value=\"unfreezeviewcolumn\""));

		// a search on the page, and a quick search box for the class
		page = results("search", "s_S_MOT_ENCLOSURE", "ODP");
		// The search on the page narrows the 10 motors to the 3 with enclosure ODP.
		assertTrue(page, page.contains("Items 1&ndash;3 of 3"));
		assertTrue(page, page.contains("Quick search in <b>Motors</b>"));

		// a long text (several rows) comes whole in ColumnValue as well: shown once
		page = open("S_CLS_TABLE");
		assertTrue(page, page.contains("<td>Electrical parts.</td>"));
	}

	@Test
	public void sortBySeveralColumns() throws Exception
	{
		open("S_MOT_CLASS");
		// The sort selection page is reached by redirect and shares the state s of the results.
		results("loadsortselection", "TARGET_PAGE", "ResultsPage", "DEST_FORM_ID", "results");
		assertTrue(b.location, b.location.contains("page=SortSelectionPage&EVENT=load&STATE=" + s));
		String page = b.follow();
		assertTrue(page, page.contains("name=\"AVALABLE_PROPERTY\" value=\"S_MOT_ENCLOSURE\">Enclosure"));

		// AVALABLE_PROPERTY is repeated, once per property, and the properties are added in the
		// order sent: price first, then enclosure.
		b.post("xslt", "page", "SortSelectionPage", "STATE", s, "EVENT", "add",
				"AVALABLE_PROPERTY", "S_MOT_PRICE", "AVALABLE_PROPERTY", "S_MOT_ENCLOSURE");
		page = b.post("xslt", "page", "SortSelectionPage", "STATE", s, "EVENT", "descending", "SELECTED_PROPERTY", "S_MOT_PRICE");
		assertTrue(page, page.contains("1. List Price (descending)") && page.contains("2. Enclosure (ascending)"));
		page = b.post("xslt", "page", "SortSelectionPage", "STATE", s, "EVENT", "moveup", "SELECTED_PROPERTY", "S_MOT_ENCLOSURE");
		assertTrue(page, page.contains("1. Enclosure (ascending)") && page.contains("2. List Price (descending)"));

		page = b.get("xslt?page=ResultsPage&EVENT=applysort&STATE=" + s);
		// All 10 rows, sorted by enclosure ascending and then by price descending.
		assertEquals("MAC-4000 MDC-1100 MAC-0370 MDC-3000 MAC-5500 MAC-2200 MAC-1500 MAC-0750 MAC-7500 MDC-0250", rows(page));
	}

	@Test
	public void moveTwoSortColumnsDown() throws Exception
	{
		open("S_MOT_CLASS");
		results("loadsortselection", "TARGET_PAGE", "ResultsPage", "DEST_FORM_ID", "results");
		b.follow();
		b.post("xslt", "page", "SortSelectionPage", "STATE", s, "EVENT", "add", "AVALABLE_PROPERTY", "S_MOT_PRICE",
				"AVALABLE_PROPERTY", "S_MOT_ENCLOSURE", "AVALABLE_PROPERTY", "S_MOT_POWER");
		// Both selected entries move down one place together: Price, Enclosure, Power becomes
		// Power, Price, Enclosure.
		String page = b.post("xslt", "page", "SortSelectionPage", "STATE", s, "EVENT", "movedown",
				"SELECTED_PROPERTY", "S_MOT_PRICE", "SELECTED_PROPERTY", "S_MOT_ENCLOSURE");
		assertTrue(page, page.contains("1. Power (ascending)") && page.contains("2. List Price (ascending)")
				&& page.contains("3. Enclosure (ascending)"));
	}

	@Test
	public void relatedClassesAsTabs() throws Exception
	{
		open("S_MOT_CLASS");
		// the dashboard refreshed meanwhile reads the classes anew
		b.get("xslt?page=DashBoardPage&EVENT=refresh");
		results("loadrelated", "TARGET_PAGE", "ResultsPage");
		assertTrue(b.location, b.location.contains("page=NavigatorPage&EVENT=load&CLS_NAME=S_MOT_CLASS&STATE=" + s));
		String page = b.follow();
		assertTrue(page, page.contains("No relations to classes of the families shown."));
		// Switching on these two families brings in the manufacturer pointer, which the default
		// families do not show.
		page = b.post("xslt", "page", "NavigatorPage", "STATE", s, "EVENT", "changefamily", "APPLICATION", "on", "SUPPLEMENTAL", "on");
		// The link is HTML-escaped, so &amp; is replaced by & before it is requested.
		String add = "xslt?page=ResultsPage&amp;STATE=" + s + "&amp;EVENT=applyloadrelated&amp;PTR_NAME=S_MOT_MFR_ID"
				+ "&amp;DIRECTION=OUTGOING&amp;SUB_CLS_NAME=S_MFR_CLASS&amp;FROM_CLS_NAME=S_MOT_CLASS&amp;TO_CLS_NAME=S_MFR_CLASS";
		assertTrue(page, page.contains("<td>Manufacturer (points to)</td>") && page.contains(add + "\">Add as tab</a>"));

		// the tab of the manufacturers limits the motors to those of the manufacturers it finds
		page = b.get(add.replace("&amp;", "&"));
		assertTrue(page, page.contains("<h1>Manufacturers &mdash; DEFAULT</h1>") && page.contains("Items 1&ndash;3 of 3"));
		assertTrue(page, page.contains("[Motors]</a> <b>[Manufacturers]</b>"));
		// The tab has its own state id, which differs from s; its search runs under that id.
		String tab = resultsState(page);
		b.post("xslt", "page", "ResultsPage", "STATE", tab, "invokedComponent", "ResultsComponent", "EVENT", "search",
				"s_S_MFR_COUNTRY", "Japan");
		// searchrelated carries the Japan filter of the tab over to the motors list named by
		// NEXT_STATE.
		page = b.post("xslt", "page", "ResultsPage", "STATE", tab, "invokedComponent", "ResultsComponent", "EVENT", "searchrelated",
				"NEXT_STATE", s);
		assertEquals("MAC-5500 MAC-7500 MDC-3000", rows(page));

		page = results("removeallrelated");
		assertFalse(page, page.contains("Tabs:"));
		assertTrue(page, page.contains("<h1>Motors &mdash; DEFAULT</h1>"));
	}

	@Test
	public void runToolOnSelection() throws Exception
	{
		String page = open("S_MAC_CLASS");
		// the seeded note of MAC-0750 (row 0) is linked from its row
		assertTrue(page, page.contains("EVENT=loadnotes&amp;SELECTED_ROWS=0\">notes</a>"));
		// editing tools are not offered with the read-only licence
		assertTrue(page, page.contains("<select name=\"SELECTEDTOOL\"><option value=\"Export\">Export</option></select>"));
		// Two rows are selected; the export page reports 2 of the 7 items in the list.
		results("loadToolItem", "SELECTEDTOOL", "Export", "row_selection", "o_0_10023", "row_selection", "o_2_10025");
		assertTrue(b.location, b.location.contains("page=ExportPage&EVENT=load&STATE="));
		page = b.follow();
		assertTrue(page, page.contains("7 item(s) in the list, 2 selected."));
	}

	@Test
	public void scriptToolOpensThePageItsScriptNames() throws Exception
	{
		open("S_MAC_CLASS"); // the seeded database, then a tool whose script names the page to open
		// Connects to the test database at the URL held in the system property named by
		// WebApp.DB_URL_PROPERTY.
		try (Connection c = DriverManager.getConnection(System.getProperty(WebApp.DB_URL_PROPERTY), "sa", ""))
		{
			// The tool's script builds the target URL from STATE and from the count of the
			// "|"-separated OBJ_IDS.
			c.createStatement().execute("INSERT INTO S_ORG_CLASS (OBJ_ID, S_ORG_NAME, S_ORG_TYPE, S_ORG_ACTION, S_ORG_PARENT_ID,"
					+ " S_ORG_CLS_ID, S_ORG_IS_TOOL, S_ORG_CLIENT_TYPE, S_ORG_WINDOWS_CMD) VALUES (99001, 'Script', 'ITEM',"
					+ " 'OA_RUN_XNET_SCRIPT', 10050, 102, TRUE, 'XNET', 'retValue = \"xslt?page=ExportPage&STATE=\" + str(STATE)"
					+ " + \"&n=\" + str(len(OBJ_IDS.split(\"|\")))')");
			try
			{
				// The list is opened again after the insert; the assertion below relies on the new
				// tool being offered to this new session.
				open("S_MAC_CLASS");
				results("loadToolItem", "SELECTEDTOOL", "Script", "row_selection", "o_0_10023", "row_selection", "o_2_10025");
				// Two selected items split on "|" give n=2, and the state in the URL is that of
				// the second open.
				assertTrue(b.location, b.location.endsWith("xslt?page=ExportPage&STATE=" + s + "&n=2"));
			}
			finally
			{
				// Deleting in finally removes the tool row even when the assertion fails.
				c.createStatement().execute("DELETE FROM S_ORG_CLASS WHERE OBJ_ID = 99001");
			}
		}
	}

	@Test
	public void chooseFormOnConfigPage() throws Exception
	{
		open("S_MAC_CLASS");
		results("loadconfiguration", "TARGET_PAGE", "ResultsPage");
		assertTrue(b.location, b.location.contains("page=ConfigPage&STATE=" + s));
		String page = b.follow();
		assertTrue(page, page.contains("Form and pattern of Motor, AC"));
		assertTrue(page, page.contains("<option value=\"DEFAULT\" selected>DEFAULT</option><option value=\"DETAIL\">DETAIL</option></select>"));

		b.post("xslt", "page", "ConfigPage", "STATE", s, "EVENT", "apply", "FORM_NAME", "DETAIL");
		// Applying a form redirects to the results page with applyconfig under the same state.
		assertTrue(b.location, b.location.contains("page=ResultsPage&EVENT=applyconfig&STATE=" + s));
		page = b.follow();
		assertTrue(page, page.contains("Motor, AC &mdash; DETAIL") && page.contains("<th>Speed [rpm]</th>"));

		// cancelling keeps the form; the form can also be changed on the results page itself
		results("loadconfiguration", "TARGET_PAGE", "ResultsPage");
		// Cancel leaves the DETAIL form that was applied before.
		b.get("xslt?page=ConfigPage&EVENT=cancel&STATE=" + s);
		assertTrue(b.follow().contains("Motor, AC &mdash; DETAIL"));
		page = results("changeForm", "VIEW_NAME", "DEFAULT");
		// The DEFAULT form has no Speed column, which tells the two forms apart.
		assertTrue(page, page.contains("Motor, AC &mdash; DEFAULT") && !page.contains("Speed"));
	}
}
