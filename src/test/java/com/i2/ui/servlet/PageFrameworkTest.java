/*
 * Exercises the page servlet's commands (missing or unknown page, dump, reset, start and save
 * recording), the file checks of XMLFileReaderPage, and the download and progress servlets,
 * through WebApp. The tests also read and write files under src/main/webapp directly, the folder
 * the embedded server serves.
 */
package com.i2.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;
import com.i2.ui.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The page servlet's commands and the framework's own pages, through the running web app. */
public class PageFrameworkTest
{
	/**
	 * Relative to the working directory, so the tests must run from the project root for files to
	 * be shared with the app.
	 */
	private static final File WEBAPP = new File("src/main/webapp");

	@Test
	public void commandsOfThePageServlet() throws Exception
	{
		WebApp b = new WebApp();
		assertTrue(b.get("xslt").contains("Could not find page name parameter: page"));
		assertTrue(b.get("xslt?page=NoSuchPage").contains("'NoSuchPage' not found in PageController.PageDataFile"));

		// With dump=1 the servlet returns the page's XML model, not the rendered HTML.
		String xml = b.get("xslt?page=XMLFileReaderPage&dump=1");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"?>"));
		assertTrue(xml, xml.contains("<XMLFileReaderComponent><catalogue"));

		b.get("xslt?cmd=reset");
		assertEquals(200, b.status);
		assertTrue(b.get("xslt?page=XMLFileReaderPage").contains("Motor, AC, 1.5 kW"));
	}

	@Test
	public void recordedScenarioIsListed() throws Exception
	{
		WebApp b = new WebApp();
		// Before login, recording is refused. After the admin logs in, the same session may start
		// it.
		assertTrue(b.get("xslt?cmd=startrecording").contains("Recording is open to a logged-in administrator only."));
		b.login("admin", "admin");
		assertTrue(b.get("xslt?cmd=startrecording").contains("Recording Started"));
		// another client from the same address is not recorded
		new WebApp().get("xslt?page=XMLFileReaderPage&File=test.xml&client=other");
		b.get("xslt?page=XMLFileReaderPage&File=test.xml");
		String saved = b.get("xslt?cmd=saverecording");
		assertTrue(saved, saved.contains("Recording Saved to file :: Scenario"));
		// The first save ends the recording, so a second save finds none in progress.
		assertTrue(b.get("xslt?cmd=saverecording").contains("No recording in progress."));
		// Keeps the text from "Scenario" through the first ".xml". For example,
		// "Scenario<x>.xml</p>" gives "Scenario<x>.xml".
		String name = saved.substring(saved.indexOf("Scenario")).replaceAll("(?s)\\.xml.*", ".xml");
		assertTrue(new File(WEBAPP, "temp/unittest/" + name).isFile());

		String page = b.get("xslt?page=UnitTestPage");
		assertTrue(page, page.contains(name));
		assertTrue(page, page.contains("XMLFileReaderPage"));
		String recorded = new String(java.nio.file.Files.readAllBytes(new File(WEBAPP, "temp/unittest/" + name).toPath()), "UTF-8");
		assertFalse(recorded, recorded.contains("client"));
	}

	@Test
	public void xmlFileIsShownOnlyFromItsFolder() throws Exception
	{
		WebApp b = new WebApp();
		String page = b.get("xslt?page=XMLFileReaderPage");
		assertTrue(page, page.contains("Sample catalogue"));

		// A name that climbs out of the folder must not return web.xml, which contains
		// "PageServlet". Instead the request redirects to the error page, whose message says the
		// name is invalid.
		String refused = b.get("xslt?page=XMLFileReaderPage&File=../WEB-INF/web.xml");
		assertFalse(refused, refused.contains("PageServlet"));
		assertTrue(b.location, b.location.contains("page=ErrorPage"));
		assertTrue(b.get("xslt?page=ErrorPage").contains("Invalid file name"));
	}

	@Test
	public void downloadSendsOnlyTheSessionsExportFiles() throws Exception
	{
		WebApp b = new WebApp();
		b.get("xslt?page=XMLFileReaderPage");
		// Takes the cookie value after '=' and drops everything from the first dot. For example,
		// "JSESSIONID=abc.x" gives "abc".
		String sessionId = b.cookie.substring(b.cookie.indexOf('=') + 1).replaceAll("\\..*", "");
		File dir = new File(WEBAPP, "temp/export/" + FileHelper.encodeFileName(sessionId));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "rows.txt"));
		out.write("M-100\tMotor, AC".getBytes("UTF-8"));
		out.close();

		assertEquals("M-100\tMotor, AC", b.get("download?filename=rows.txt"));
		// The same file reached through "../" with its folder name still answers empty. Another
		// session, with no cookie, gets nothing either.
		assertEquals("", b.get("download?filename=../" + dir.getName() + "/rows.txt"));
		assertEquals("", new WebApp().get("download?filename=rows.txt"));
	}

	@Test
	public void progressWithoutAValueAnswersError() throws Exception
	{
		WebApp b = new WebApp();
		// Without a value the servlet answers "error", both before and after a session exists.
		assertEquals("error", b.get("progress"));
		b.get("xslt?page=XMLFileReaderPage");
		assertEquals("error", b.get("progress"));
	}
}
