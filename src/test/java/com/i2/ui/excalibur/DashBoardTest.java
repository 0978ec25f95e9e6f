/*
 * Drives the running web app through a logged-in WebApp session to check that organizer launches
 * on the dashboard and shortcuts pages act on rows selected in the latest result list, and that
 * saved queries can be run and deleted. Each test takes a STATE number from a search or a page and
 * sends it back on later requests, so events apply to that state. Redirects are checked through
 * status and location before follow requests the target. The element and value helpers pull one
 * tag or one captured group out of the returned markup and fail the test when nothing matches.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The dashboard (the organizer's dashboard folder "Catalogue" of the seed) and the shortcuts page
 * (saved queries), through the running web app.
 */
public class DashBoardTest
{
	/**
	 * The dump is read first for the organizer structure, then the page is fetched again after a
	 * search so that its launch forms can carry the STATE of that result list.
	 */
	@Test
	public void dashboardLaunchesOnTheSelectedRows() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String xml = b.get("xslt?page=DashBoardPage&dump=1");
		// The (?s) flag lets the dot match newlines, so the Catalogue folder is found however the
		// dump breaks its lines.
		assertTrue(xml, xml.matches("(?s).*<Folder [^>]*Label=\"Catalogue\".*</Folder>.*"));
		// element fails unless an Item with exactly that label exists, so this also checks that
		// the item is present before its Event attribute is read.
		assertTrue(xml, element(xml, "AC Motors").contains("Event=\"OA_NS_RESULTS\""));
		assertTrue(xml, element(xml, "Edit Motors").contains("Event=\"OA_EDIT\""));
		String page = b.get("xslt?page=DashBoardPage");
		// Before any search there are no rows to act on, so the launch appears only as a hint and
		// not as a form.
		assertTrue(page, page.contains("Edit Motors (works on the rows of a result list: search first)"));

		// the launches work on the rows selected on the latest results, sent with their STATE
		String state = b.quickSearch("Motor, AC", "");
		page = b.get("xslt?page=DashBoardPage");
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"STATE\" value=\"" + state + "\">"));
		assertTrue(page, page.contains("<input type=\"submit\" value=\"Edit Motors\">"));
		// the shortcuts page offers them alike
		page = b.get("xslt?page=ShortcutsPage");
		// The STATE digits in the Catalogue link differ per session, hence the pattern; &amp; is
		// turned back into & so that the href can be requested as a URL.
		page = b.get(value(page, "href=\"(xslt\\?page=ShortcutsPage&amp;STATE=[0-9]+&amp;EVENT=openfolder[^\"]*)\">Catalogue").replace("&amp;", "&"));
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"STATE\" value=\"" + state + "\">"));
		assertTrue(page, page.contains("<input type=\"submit\" value=\"Edit Motors\">"));
		String dashboard = "xslt?page=DashBoardPage&STATE=" + state;
		// SELECTED_ROWS=0,1 picks the first two rows, so the redirect must carry two object ids
		// and the group edit page must show fields suffixed _0 and _1.
		b.get(dashboard + "&EVENT=OA_EDIT&OBJ_ID=10054&SELECTED_ROWS=0,1");
		assertEquals(302, b.status);
		// The escaped bar matches the literal separator between the two ids; invokerPage only has
		// to be letters.
		assertTrue(b.location, b.location.matches(".*page=GroupEditPage&EVENT=load&CLS_DBNAME=S_MAC_CLASS&STATE=" + state
				+ "&FORM_NAME=DETAIL&invokerPage=[A-Za-z]+&OBJ_IDS=[0-9]+\\|[0-9]+"));
		page = b.follow();
		assertTrue(page, page.contains("name=\"e_S_MOT_PART_NUMBER_0\"") && page.contains("name=\"e_S_MOT_PART_NUMBER_1\""));

		// the pumps for the selected motor: no relation leads there, so all pumps
		b.get(dashboard + "&EVENT=OA_NS_RESULTS&OBJ_ID=10053&targetSourceComponent=ResultsComponent&SELECTED_ROWS=0");
		// The launch redirects to the results page with a noop event instead of loading a new
		// search itself.
		assertTrue(b.location, b.location.contains("page=ResultsPage&EVENT=noop&STATE="));
		assertTrue(b.follow().contains("<h1>Pumps"));

		// an item action without a selected row
		b.get(dashboard + "&EVENT=IA_EDIT&OBJ_ID=10054");
		// IA_EDIT without SELECTED_ROWS must end on the error page rather than an editor.
		assertTrue(b.location, b.location.endsWith("page=ErrorPage"));
		assertTrue(b.follow().contains("Please select at least one item"));
	}

	/**
	 * Even with a result list in STATE, an OA_EDIT launch with no SELECTED_ROWS at all must
	 * redirect to the error page.
	 */
	@Test
	public void editLaunchWithoutASelectedRow() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String state = b.quickSearch("Motor, AC", "");
		b.get("xslt?page=DashBoardPage&STATE=" + state + "&EVENT=OA_EDIT&OBJ_ID=10054");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.endsWith("page=ErrorPage"));
		assertTrue(b.follow().contains("Please select at least one item"));
	}

	/**
	 * With three rows a page, the row posted together with next is selected on the first page; the
	 * launch from the second page sends an empty SELECTED_ROWS and must still edit only object
	 * 10023, so selections made on earlier pages are kept.
	 */
	@Test
	public void dashboardLaunchesOnRowsSelectedOnAnotherPage() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String state = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", state, "invokedComponent", "ResultsComponent",
				"EVENT", "changeBatchSize", "BATCH_SIZE", "3");
		// MAC-0750 selected on the first page, no row on the second
		b.post("xslt", "page", "ResultsPage", "STATE", state, "invokedComponent", "ResultsComponent",
				"EVENT", "next", "row_selection", "o_0_10023");
		b.get("xslt?page=DashBoardPage&STATE=" + state + "&EVENT=OA_EDIT&OBJ_ID=10054&SELECTED_ROWS=");
		// String.valueOf keeps a missing redirect from throwing, so a failure shows the status and
		// location in the message instead.
		assertTrue(b.status + " " + b.location, String.valueOf(b.location).matches(".*page=GroupEditPage&.*&OBJ_IDS=10023"));
	}

	/**
	 * Admin saves the same power search twice under two names, then opens, runs and deletes those
	 * saved queries from the shortcuts page.
	 */
	@Test
	public void shortcutsOpenRunAndDelete() throws Exception
	{
		WebApp b = new WebApp();
		b.login("admin", "admin");
		String search = b.get("xslt?page=PowerSearchPage&EVENT=load&CLS_NAME=S_MAC_CLASS");
		// The STATE of the power search page is what the two save posts refer to.
		String state = value(search, "name=\"STATE\" value=\"([0-9]+)\"");
		b.post("xslt", "page", "PowerSearchPage", "STATE", state, "EVENT", "saveasshortcut", "SHORTCUT_NAME", "AC motors one");
		b.post("xslt", "page", "PowerSearchPage", "STATE", state, "EVENT", "saveasshortcut", "SHORTCUT_NAME", "AC motors two");

		String page = b.get("xslt?page=ShortcutsPage");
		// Back: the power search as it was
		String back = value(page, "href=\"[^\"]*(xslt\\?page=PowerSearchPage[^\"]*)\">Back</a>").replace("&amp;", "&");
		assertTrue(back, b.get(back).contains("Search Motor, AC &mdash; AC motors two"));
		// The shortcuts page has its own STATE, taken from its links and reused for every later
		// request here.
		String shortcuts = "xslt?page=ShortcutsPage&STATE=" + value(page, "ShortcutsPage&amp;STATE=([0-9]+)");
		page = b.get(shortcuts + "&EVENT=refresh");
		// The Saved Queries link carries the folder's item id and menu level, both matched as
		// digits because they vary.
		String open = value(page, "(EVENT=openfolder&amp;SELECTED_ORG_ITEM=[0-9]+&amp;SELECTED_ORG_ITEM_LEVEL=menu1_1_[0-9]+)\">Saved Queries");
		String xml = b.get(shortcuts + "&" + open.replace("&amp;", "&") + "&dump=1");
		assertTrue(xml, xml.contains("<SelectedOrganizerItem menuLevel=\"1\" name=\"Save Query Folder\">"));
		// The Objectid of each saved query is what the run and delete requests below send.
		String one = value(element(xml, "AC motors one"), "Objectid=\"([0-9]+)\"");
		String two = value(element(xml, "AC motors two"), "Objectid=\"([0-9]+)\"");
		assertTrue(xml, element(xml, "AC motors one").contains("Event=\"OA_SR\""));

		// run one: the results of its class with its search pattern
		b.get(shortcuts + "&EVENT=OA_SR&OBJ_ID=" + one);
		// The pattern name comes back URL-encoded, with spaces as plus signs.
		assertTrue(b.location, b.location.contains("page=ResultsPage&EVENT=load&CLS_NAME=S_MAC_CLASS&FORM_NAME=DEFAULT"
				+ "&PATTERN_NAME=AC+motors+one"));
		assertTrue(b.follow().contains("name=\"row_selection\""));

		// deleting none does nothing; deleting both; deleting one again is refused
		page = b.post("xslt", "page", "ShortcutsPage", "STATE", value(shortcuts, "STATE=([0-9]+)"), "EVENT", "deletesavedqueries");
		assertFalse(page, page.contains("class=\"alerts\""));
		// Repeating the parameter name sends both ids in one request.
		page = b.post("xslt", "page", "ShortcutsPage", "STATE", value(shortcuts, "STATE=([0-9]+)"), "EVENT",
				"deletesavedqueries", "savedqueries_selection", one, "savedqueries_selection", two);
		assertTrue(page, page.contains("<p class=\"alert\">The shortcut was deleted.</p>"));
		assertFalse(page, page.contains("AC motors one") || page.contains("AC motors two"));
		page = b.post("xslt", "page", "ShortcutsPage", "STATE", value(shortcuts, "STATE=([0-9]+)"), "EVENT",
				"deletesavedqueries", "savedqueries_selection", one);
		// The first query was already deleted, so its id no longer belongs to this connection.
		assertTrue(page, page.contains("<p class=\"error\">Not an organizer item of this connection</p>"));
	}

	/** The Item element of this label. */
	private static String element(String xml, String label)
	{
		// Pattern.quote makes every character of the label literal, and [^>]* keeps the match
		// inside one tag, so the result is just that Item's start tag.
		Matcher m = Pattern.compile("<Item [^>]*Label=\"" + Pattern.quote(label) + "\"[^>]*>").matcher(xml);
		// Only the first match counts; with none, the assertion fails with the whole XML in its
		// message.
		assertTrue(label + " in " + xml, m.find());
		return m.group();
	}

	/**
	 * Returns the first captured group of the first match, so every regex passed in needs at least
	 * one group; no match fails the test with the text in its message.
	 */
	private static String value(String text, String regex)
	{
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}
}
