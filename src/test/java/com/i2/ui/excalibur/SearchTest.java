/*
 * Covers the quick search of the category page and the power search, both through a WebApp client
 * logged in as testuser. state(), from CategoryBrowserTest, takes the state id from the first
 * page, and every later post carries it. A search event answers with a redirect to ResultsPage,
 * which follow() fetches. REMOTE_DATABASE_INDEX chooses between the local catalogue and the
 * partner catalogue. Further tests check the Back link, saving a shortcut, and saving, applying
 * and deleting patterns.
 */
package com.i2.ui.excalibur;

import static com.i2.ui.excalibur.CategoryBrowserTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** The quick search of the category page and the power search, over the catalogue and the remote one. */
public class SearchTest
{
	@Test
	public void quickSearchOpensTheResults() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// init creates the state; the class chosen next sets the class that the quick search runs
		// in.
		String s = state(b.post("xslt", "page", "CategoryBrowserPage", "EVENT", "init"));
		b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "selectclassintreeview", "CLS_LABEL", "Motors");

		// invokedComponent sends the event to the page's EZSearchComponent, not to the page
		// itself.
		b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "invokedComponent", "EZSearchComponent",
				"EVENT", "doezsearch", "SEARCH_FOR", "ODP");
		assertEquals(302, b.status);
		// The redirect keeps the state s, so the results page reads the search that was just set
		// up.
		assertTrue(b.location, b.location.endsWith("/xslt?page=ResultsPage&EVENT=ezsearch&STATE=" + s));
		String page = b.follow();
		assertTrue(page, page.contains("<h1>Motors &mdash; DEFAULT</h1>") && page.contains("Items 1&ndash;3 of 3"));
		assertTrue(page, page.contains("<td>MAC-4000</td>") && page.contains("<td>MAC-0370</td>")
				&& page.contains("<td>MDC-1100</td>"));
		// The search text is shown again in the search box of the results.
		assertTrue(page, page.contains("name=\"SEARCH_FOR\" value=\"ODP\""));

		// an empty search finds every item of the class; a word found nowhere, none
		b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "invokedComponent", "EZSearchComponent",
				"EVENT", "doezsearch", "SEARCH_FOR", "");
		// An empty search finds all 10 motors of the class.
		assertTrue(b.follow().contains("Items 1&ndash;10 of 10"));
		b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "invokedComponent", "EZSearchComponent",
				"EVENT", "doezsearch", "SEARCH_FOR", "gearbox");
		page = b.follow();
		assertTrue(page, page.contains("No items found."));
	}

	@Test
	public void powerSearch() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.post("xslt", "page", "PowerSearchPage", "EVENT", "load", "CLS_NAME", "S_MAC_CLASS");
		assertTrue(page, page.contains("Search Motor, AC &mdash; DEFAULT"));
		// Power is searched in kW, the unit selected by default.
		assertTrue(page, page.contains("name=\"s_S_MOT_POWER\"") && page.contains("<option value=\"kW\" selected>kW</option>"));
		String s = state(page);

		// criteria on two properties
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_POWER", ">2", "u_S_MOT_POWER", "kW", "s_S_MOT_ENCLOSURE", "TEFC",
				"REMOTE_DATABASE_INDEX", "");
		// ">2" kW together with enclosure TEFC leaves 2 items.
		assertTrue(b.location, b.location.contains("page=ResultsPage&EVENT=initializefrompowersearch"));
		page = b.follow();
		assertTrue(page, page.contains("Items 1&ndash;2 of 2"));
		assertTrue(page, page.contains("<td>MAC-2200</td>") && page.contains("<td>MAC-5500</td>"));

		// the same in the remote catalogue
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_ENCLOSURE", "TEFC", "REMOTE_DATABASE_INDEX", "0");
		// Index 0 selects the partner catalogue, so only its items are listed and no MAC- row
		// appears.
		page = b.follow();
		assertTrue(page, page.contains("remote catalogue: <b>Partner catalogue</b>"));
		assertTrue(page, page.contains("Items 1&ndash;3 of 3") && page.contains("<td>PX-AC-11000</td>"));
		assertFalse(page, page.contains("<td>MAC-"));

		// another form; the criteria are cleared
		page = b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "changeForm", "VIEW_NAME", "DETAIL");
		// The DETAIL form adds a speed field, which DEFAULT lacks.
		assertTrue(page, page.contains("Search Motor, AC &mdash; DETAIL") && page.contains("name=\"s_S_MOT_SPEED\""));
		page = b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "clearvalues");
		// After clearvalues the enclosure field is present but empty.
		assertTrue(page, page.contains("name=\"s_S_MOT_ENCLOSURE\" value=\"\""));

		// a value that is no number is refused with an alert on the results page
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_POWER", "strong", "REMOTE_DATABASE_INDEX", "");
		page = b.follow();
		assertTrue(page, page.contains("<p class=\"error\">\"strong\" is not a number (Power)</p>"));
		// A refused value gives an empty list, which is shown as items 1 to 0 of 0.
		assertTrue(page, page.contains("Items 1&ndash;0 of 0"));
	}

	@Test
	public void backFromTheResultsReturnsToTheSearch() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = state(b.post("xslt", "page", "PowerSearchPage", "EVENT", "load", "CLS_NAME", "S_MAC_CLASS"));
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_DESCRIPTION", "AC*", "REMOTE_DATABASE_INDEX", "");
		String page = b.follow();
		String back = "xslt?page=PowerSearchPage&amp;EVENT=noop&amp;STATE=" + s;
		assertTrue(page, page.contains("<a href=\"" + back + "\">Back</a>"));
		page = b.get(back.replace("&amp;", "&"));
		assertEquals(200, b.status);
		// The criterion entered before the search is still in the form after going back.
		assertTrue(page, page.contains("name=\"s_S_MOT_DESCRIPTION\" value=\"AC*\""));
	}

	@Test
	public void resultsAfterSavingAShortcut() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = state(b.post("xslt", "page", "PowerSearchPage", "EVENT", "load"));
		String page = b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "saveasshortcut", "s_S_MOT_DESCRIPTION", "AC*", "SHORTCUT_NAME", "");
		// A shortcut without a name is refused, and the form stays DEFAULT.
		assertTrue(page, page.contains("The query has no name") && page.contains("Search Motors &mdash; DEFAULT"));
		page = b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "saveasshortcut", "s_S_MOT_DESCRIPTION", "AC*", "SHORTCUT_NAME", "AC motors");
		// Once named, the shortcut becomes the form shown on the search page.
		assertTrue(page, page.contains("Search Motors &mdash; AC motors"));
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_DESCRIPTION", "AC*", "REMOTE_DATABASE_INDEX", "");
		assertTrue(b.follow().contains("Items 1&ndash;7 of 7"));

		// the next results page finds the search's form, now the shortcut, among the forms of its class
		page = b.get("xslt?page=ResultsPage&EVENT=noop&STATE=" + s);
		// The shortcut form is shown, and the 7 items of the search are still there.
		assertTrue(page, page.contains("<h1>Motors &mdash; AC motors</h1>") && page.contains("Items 1&ndash;7 of 7"));
	}

	@Test
	public void searchPatterns() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// Runs on the DC motor class, whose items are the MDC- rows.
		String s = state(b.post("xslt", "page", "PowerSearchPage", "EVENT", "load", "CLS_NAME", "S_MDC_CLASS"));

		// save the criteria as a pattern, clear them, and get them back from the pattern
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "savepattern", "SELECTED_PATTERN_NAME", "Big DC", "s_S_MOT_POWER", ">=1");
		// Clearing after the save shows that the value comes back from the pattern and not from
		// the form.
		String page = b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent", "EVENT", "clearvalues");
		assertTrue(page, page.contains("name=\"s_S_MOT_POWER\" value=\"\""));
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent", "EVENT", "loadconfigs");
		// The location holds "&&" as the app builds it, and the test matches it exactly as it
		// stands.
		assertTrue(b.location, b.location.contains("page=ConfigPage&&STATE=" + s));
		page = b.follow();
		assertTrue(page, page.contains("<option value=\"Big DC\">Big DC</option>"));
		// Applying DEFAULT with the pattern Big DC puts ">=1" back into the power field.
		b.post("xslt", "page", "ConfigPage", "STATE", s, "EVENT", "apply", "FORM_NAME", "DEFAULT", "PATTERN_NAME", "Big DC");
		page = b.follow();
		assertTrue(page, page.contains("DEFAULT (pattern Big DC)") && page.contains("name=\"s_S_MOT_POWER\" value=\">=1\""));
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent",
				"EVENT", "search", "s_S_MOT_POWER", ">=1", "REMOTE_DATABASE_INDEX", "");
		page = b.follow();
		// ">=1" kW leaves 2 DC motors and leaves out MDC-0250.
		assertTrue(page, page.contains("Items 1&ndash;2 of 2") && !page.contains("<td>MDC-0250</td>"));

		// delete it in the dialog; the dialog then has none left
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "invokedComponent", "PowerSearchComponent", "EVENT", "loaddeletepatternsdialog");
		page = b.follow();
		assertTrue(page, page.contains("Delete a pattern of Motor, DC") && page.contains("<option value=\"Big DC\">Big DC</option>"));
		// The delete is posted to PowerSearchPage and names both the form and the pattern.
		b.post("xslt", "page", "PowerSearchPage", "STATE", s, "EVENT", "deletepattern", "SELECTED_CONFIG_NAME", "DEFAULT",
				"SELECTED_PATTERN_NAME", "Big DC");
		// Loading the delete dialog again shows that the form has no patterns left.
		page = b.get("xslt?page=DeletePatternPage&EVENT=load&STATE=" + s);
		assertTrue(page, page.contains("The form has no saved patterns."));
	}
}
