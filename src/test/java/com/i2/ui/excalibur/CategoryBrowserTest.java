package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** Browsing the class tree in its three views, and picking a subclass of a results page. */
public class CategoryBrowserTest
{
	/** The state the page's links carry. */
	static String state(String page)
	{
		Matcher m = Pattern.compile("STATE(?:=|\" value=\")(\\d+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** The state of the results page's own form (its quick search box has a state of its own). */
	static String resultsState(String page)
	{
		Matcher m = Pattern.compile("name=\"STATE\" value=\"(\\d+)\"><input type=\"hidden\" name=\"invokedComponent\" value=\"ResultsComponent\"")
				.matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void browseTreeIndexAndPictureViews() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// as the home page's catalogue channel opens it (More), without an event
		String page = b.get("xslt?page=CategoryBrowserPage");
		assertTrue(page, page.contains("Starting at <b>Catalogue</b>"));
		assertTrue(page, page.contains("CLS_LABEL=Electrical\">Electrical</a> (13)"));
		assertFalse(page, page.contains("Users")); // system classes are hidden
		String s = state(page);

		// tree: open a folder, then a class of items
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "selectclassintreeview", "CLS_LABEL", "Electrical");
		assertTrue(page, page.contains("CLS_LABEL=Motors\">Motors</a> (10)"));
		assertTrue(page, page.contains("<h2>Electrical (folder)</h2>"));
		assertFalse(page, page.contains("doezsearch")); // no quick search in a folder
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "selectclassintreeview", "CLS_LABEL", "Motor, AC");
		assertTrue(page, page.contains("<h2>Motor, AC</h2>"));
		assertTrue(page, page.contains("Quick search in <b>Motor, AC</b>"));
		assertTrue(page, page.contains("page=ResultsPage&amp;EVENT=load&amp;CLS_NAME=S_MAC_CLASS"));

		// index: the classes starting with M; find a class by its label (any case), or none
		b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "changeviewmode", "BROWSER_MODE", "index");
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "changeprefix", "PREFIX", "M");
		assertTrue(page, page.contains(">Motor, DC</a> (3)") && page.contains(">Motors</a> (10)")
				&& page.contains(">Mechanical</b></a> (5)"));
		assertFalse(page, page.contains(">Electrical<"));
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "find", "FIND_PATTERN", "motor, dc");
		assertTrue(page, page.contains("<b>Motor, DC</b>") && page.contains("<h2>Motor, DC</h2>"));
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "find", "FIND_PATTERN", "gearbox");
		assertTrue(page, page.contains("No classes found."));
		assertFalse(page, page.contains("class=\"error\""));

		// picture: the classes beside the chosen one, and its parents
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "changeviewmode", "BROWSER_MODE", "picture");
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "selectclassinpictureview", "CLS_LABEL", "Mechanical");
		assertTrue(page, page.contains("CLS_LABEL=Pumps\">Pumps</a> (3)") && page.contains(">Bearings</a> (2)"));
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "selectclassinpictureview", "CLS_LABEL", "Pumps");
		assertTrue(page, page.contains("<b>Pumps</b></a> (3)") && page.contains("Quick search in <b>Pumps</b>"));
		assertTrue(page, page.contains("page=ResultsPage&amp;EVENT=load&amp;CLS_NAME=S_PMP_CLASS"));
		assertTrue(page, page.contains("CLS_LABEL=Catalogue\">Catalogue</a> &gt; <a"));

		// the counts and descriptions can be switched
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "showdescription");
		assertTrue(page, page.contains("<small>Centrifugal and positive-displacement pumps.</small>"));
		page = b.post("xslt", "page", "CategoryBrowserPage", "STATE", s, "EVENT", "hidecount");
		assertTrue(page, page.contains(">Pumps</b></a>") && !page.contains("(3)"));
	}

	@Test
	public void pickSubclassOfResults() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String page = b.post("xslt", "page", "ResultsPage", "EVENT", "load", "CLS_NAME", "S_MOT_CLASS");
		String s = resultsState(page);
		assertTrue(page, page.contains("Items 1&ndash;10 of 10"));

		// with the row of a DC motor selected, the subclass browser starts at Motors on Motor, DC
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"EVENT", "loadsubcategorybrowser", "row_selection", "o_8_10031");
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.contains("page=SubCategoryBrowserPage&EVENT=init&STATE=" + s
				+ "&START_CLASS=Motors&CLS_LABEL=Motor, DC"));
		b.location = b.location.replace(" ", "%20");
		page = b.follow();
		assertTrue(page, page.contains("<h1>Pick a subclass</h1>") && page.contains("Starting at <b>Motors</b>"));
		assertTrue(page, page.contains("<b>Motor, DC</b>"));

		page = b.get("xslt?page=ResultsPage&EVENT=jumptosubclass&CLS_NAME=S_MDC_CLASS&STATE=" + s);
		assertTrue(page, page.contains("<h1>Motor, DC &mdash; DEFAULT</h1>") && page.contains("Items 1&ndash;3 of 3"));
		assertTrue(page, page.contains("<td>MDC-1100</td>") && !page.contains("<td>MAC-0750</td>"));
		page = b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent", "EVENT", "jumptooriginalclass");
		assertTrue(page, page.contains("<h1>Motors &mdash; DEFAULT</h1>") && page.contains("Items 1&ndash;10 of 10"));
	}
}
