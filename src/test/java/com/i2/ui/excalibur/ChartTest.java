/*
 * Each test logs in, quick-searches Motor, AC and reuses the returned state id, so the results,
 * chart, SVG and PDF pages all refer to one result list. Rows are chosen on the results page,
 * which redirects to the chart page. Update posts then set the chart type, range and axes, and the
 * page answers with the chart's data table. The third test also opens the chart page before any
 * results page has prepared it.
 */
package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import org.junit.Test;

/** The chart of a result list: the chart page, the chart as SVG and as PDF. */
public class ChartTest
{
	@Test
	public void chartOfSelectedItemsAsPageSvgAndPdf() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadchart",
				"row_selection", "o_0_10023", "row_selection", "o_1_10024");
		// loadchart answers with a redirect; only the end of its location is compared.
		assertTrue(b.location, b.location.endsWith("xslt?page=ChartPage&EVENT=load&STATE=" + s + "&invokerPage=ResultsPage"));
		String page = b.follow();
		// With rows chosen, the range list preselects Selected items.
		assertTrue(page, page.contains("<option value=\"selitems\" selected>Selected items</option>"));
		assertTrue(page, page.contains("Choose the axes and draw the chart."));

		page = b.post("xslt", "page", "ChartPage", "STATE", s, "EVENT", "update", "chartType", "bar",
				"selectedRange", "selitems", "selectedXAxis", "S_MOT_PART_NUMBER", "selectedYAxis", "S_MOT_PRICE",
				"title", "Prices", "width", "500", "height", "300", "showLegend", "on");
		// Values in the data table appear without trailing zeros, as 264.5 and 189.
		assertTrue(page, page.contains("<td>MAC-1500</td><td align=\"right\">264.5</td>"));
		assertTrue(page, page.contains("<td>MAC-0750</td><td align=\"right\">189</td>"));

		// the SVG: one bar a selected item, 264.5 and 189 on a scale to 300 of 190 pixels
		String svg = b.get("xslt?page=ChartDrawPage&EVENT=drawChart&STATE=" + s);
		assertTrue(svg, svg.startsWith("<?xml") && svg.contains("<title>Prices</title>"));
		assertTrue(svg, svg.contains(">MAC-1500</text>") && svg.contains(">MAC-0750</text>"));
		// Bar heights: 264.5 × 190 / 300 = 167.516…, written as 167.52, and 189 × 190 / 300 =
		// 119.7 exactly.
		assertTrue(svg, svg.contains("height=\"167.52\" fill=\"#3366cc\"") && svg.contains("height=\"119.7\" fill=\"#3366cc\""));

		// the PDF is written to a file that the browser is sent to
		b.get("xslt?page=ChartPDFPage&EVENT=drawChart&STATE=" + s);
		// The PDF page answers with a 302 rather than the file itself; the pattern lets any one
		// folder name stand between chart and the file name.
		assertEquals(302, b.status);
		assertTrue(b.location, b.location.matches(".*/temp/chart/[^/]+/ChartPDFPage\\.pdf"));
		String pdf = b.follow();
		assertEquals(200, b.status);
		// Only the PDF header is checked, not the drawing inside.
		assertTrue(pdf.startsWith("%PDF-"));
	}

	@Test
	public void chartWithNoValueAxisChosen() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadchart", "row_selection", "o_0_10023");
		b.follow();
		String page = b.post("xslt", "page", "ChartPage", "STATE", s, "EVENT", "update", "chartType", "bar",
				"selectedRange", "selitems", "selectedXAxis", "S_MOT_PART_NUMBER", "title", "Parts");
		// Without a selectedYAxis the update still answers 200 and lists the chosen row.
		assertEquals(page, 200, b.status);
		assertTrue(page, page.contains("<td>MAC-0750</td>"));
	}

	@Test
	public void withoutSelectionTheChartOffersNoSelectedItems() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		// a chart page that no results page prepared
		b.get("xslt?page=ChartPage&EVENT=load&invokerPage=ResultsPage");
		assertTrue(b.follow().contains("ChartData is not Initialized for the Invoker Client"));

		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "loadchart");
		String page = b.follow();
		// With no rows chosen, Selected items is not offered as a range at all.
		assertFalse(page, page.contains("value=\"selitems\""));
		// asked for anyway, the chart keeps its range: the current page, all seven
		page = b.post("xslt", "page", "ChartPage", "STATE", s, "EVENT", "update", "chartType", "line",
				"selectedRange", "selitems", "selectedXAxis", "S_MOT_PART_NUMBER", "selectedYAxis", "S_MOT_POWER");
		// split yields one piece more than there are matches, so 8 pieces mean seven MAC- cells,
		// one for each row of the range the chart kept.
		assertEquals(page, 8, page.split("<td>MAC-").length);
	}
}
