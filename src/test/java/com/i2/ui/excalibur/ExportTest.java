package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * Export of a result list to a file: the export page, the file, the progress servlet, the
 * download of the finished file, and cancelling a running export.
 */
public class ExportTest
{
	private static final String ALL_MOTORS = "Part Number,List Price\n" + "=\"MAC-0750\",189,\n" + "=\"MAC-1500\",264.5,\n"
			+ "=\"MAC-2200\",312,\n" + "=\"MAC-4000\",455,\n" + "=\"MAC-5500\",598,\n" + "=\"MAC-7500\",842,\n" + "=\"MAC-0370\",142,\n";

	@Test
	public void exportAllPagesThenDownload() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = openExportPage(b);
		String page = b.follow();
		assertTrue(page, page.contains("7 item(s) in the list, 2 selected."));
		assertTrue(page, page.contains("name=\"columns\" value=\"S_MOT_PRICE\" checked"));

		// all items, over the pages of three rows of the results page
		String file = export(b, s, "range", "all", "filename", "motors");
		assertTrue(b.location == null);
		assertEquals(ALL_MOTORS, file);
		assertEquals("done", b.get("progress"));
		assertEquals("error", b.get("progress"));

		page = b.get("xslt?page=ExportPage&EVENT=finish&STATE=" + s);
		assertTrue(page, page.contains("Exported: motors.csv") && page.contains("href=\"download?filename=motors.csv\""));
		assertEquals(ALL_MOTORS, b.get("download?filename=motors.csv"));

		assertEquals("Part Number,List Price\n=\"MAC-1500\",264.5,\n", export(b, s, "range", "items", "fromitem", "2", "toitem", "2"));
	}

	@Test
	public void rangeOutsideTheListAndCancel() throws Exception
	{
		WebApp b = new WebApp();
		b.login("testuser", "testuser");
		String s = openExportPage(b);
		b.follow();
		assertEquals("Part Number,List Price\n", export(b, s, "range", "items", "fromitem", "20", "toitem", "30", "filename", "none"));
		String page = b.get("xslt?page=ExportPage&EVENT=finish&STATE=" + s);
		assertTrue(page, page.contains("The range is outside the result. Number of items: 7"));
		assertFalse(page, page.contains("href=\"download"));

		// An export runs while the database is held (exclusive mode of another connection): it
		// waits for its first rows with progress 2. Any page asked for then cancels it, and the
		// file ends after its header.
		Connection hold = DriverManager.getConnection(System.getProperty(WebApp.DB_URL_PROPERTY), "sa", "");
		final String[] result = new String[1];
		Thread exporting;
		try
		{
			Statement st = hold.createStatement();
			st.execute("SET EXCLUSIVE 1");
			final WebApp same = b;
			exporting = new Thread(() -> {
				try
				{
					result[0] = export(same, s, "range", "all");
				}
				catch (Exception e)
				{
					result[0] = e.toString();
				}
			});
			exporting.start();
			WebApp other = new WebApp();
			other.cookie = b.cookie;
			String progress = "";
			for (int i = 0; i < 100 && !progress.equals("2"); i++)
			{
				Thread.sleep(50);
				progress = other.get("progress");
			}
			assertEquals("2", progress);
			other.get("xslt?page=ErrorPage");
			st.execute("SET EXCLUSIVE 0");
		}
		finally
		{
			hold.close();
		}
		exporting.join(20000);
		assertEquals("Part Number,List Price\n", result[0]);
		// reported as cancelled, with no file to download
		assertEquals("error", b.get("progress"));
		page = b.get("xslt?page=ExportPage&EVENT=finish&STATE=" + s);
		assertTrue(page, page.contains("The export was cancelled"));
		assertFalse(page, page.contains("href=\"download"));
	}

	/** The results of all AC motors, three a page, two selected; the export button. */
	private static String openExportPage(WebApp b) throws Exception
	{
		String s = b.quickSearch("Motor, AC", "");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"EVENT", "changeBatchSize", "BATCH_SIZE", "3");
		b.post("xslt", "page", "ResultsPage", "STATE", s, "invokedComponent", "ResultsComponent",
				"TARGET_PAGE", "ResultsPage", "EVENT", "export", "row_selection", "o_0_10023", "row_selection", "o_1_10024");
		assertTrue(b.location, b.location.endsWith("xslt?page=ExportPage&EVENT=load&STATE=" + s + "&invokerPage=ResultsPage"));
		return s;
	}

	/** Exports part number and price as CSV with the given options; the answer is the file. */
	private static String export(WebApp b, String state, String... options) throws Exception
	{
		String[] fields = { "page", "ExportPage", "STATE", state, "EVENT", "export", "format", "csv", "header", "csv",
				"fielddelimiter", "comma", "recorddelimiter", "lf", "columns", "S_MOT_PART_NUMBER", "columns", "S_MOT_PRICE" };
		String[] all = new String[fields.length + options.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(options, 0, all, fields.length, options.length);
		return b.post("xslt", all);
	}
}
