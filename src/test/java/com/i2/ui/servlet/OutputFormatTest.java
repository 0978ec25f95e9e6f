/*
 * Checks the output formats the app picks from UIProperties.properties and the request. Before
 * each test, keepSettings starts the server and keeps the file's original bytes. changeSettings
 * rewrites keys from those bytes and calls xslt?cmd=reset so the app reloads them. After each
 * test, restoreSettings writes the original back and resets again. Browser, unlike WebApp, sends a
 * chosen User-Agent and records the response content type, which the format choice depends on.
 */
package com.i2.ui.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.ui.test.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The output formats that OutputFormatFactory chooses from the settings and the request. The
 * settings are changed as an administrator changes them: in the running app's
 * UIProperties.properties, then xslt?cmd=reset; each test puts the file back.
 */
public class OutputFormatTest
{
	/**
	 * User-Agent naming MSIE 6.0, which the tests expect to receive XML with a stylesheet
	 * instruction once client transformation is enabled.
	 */
	private static final String MSIE6 = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";

	private File settings;
	private byte[] original;

	@Before
	public void keepSettings() throws Exception
	{
		WebApp.start();
		// Resolves the settings file through the class loader and toURI. The resource must exist
		// and be a plain file, not a jar entry.
		settings = new File(getClass().getClassLoader().getResource("UIProperties.properties").toURI());
		// Kept before any change, so each changeSettings call starts from the unchanged text and
		// changes never accumulate across calls or tests.
		original = Files.readAllBytes(settings.toPath());
	}

	@After
	public void restoreSettings() throws Exception
	{
		// Writes the bytes back, then resets, so the next test's server runs on the original
		// settings even if this test failed.
		Files.write(settings.toPath(), original);
		new WebApp().get("xslt?cmd=reset");
	}

	private void changeSettings(String... keyValues) throws Exception
	{
		// ISO-8859-1 is the encoding of properties files, and it maps every byte to a char and
		// back unchanged.
		String text = new String(original, "ISO-8859-1");
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			text = text.replaceAll("(?m)^" + Pattern.quote(keyValues[i]) + "=.*$", keyValues[i] + "=" + keyValues[i + 1]);
		Files.write(settings.toPath(), text.getBytes("ISO-8859-1"));
		new WebApp().get("xslt?cmd=reset");
	}

	@Test
	public void svgPageIsSentAsAnImage() throws Exception
	{
		Browser b = new Browser(null);
		String svg = b.get("xslt?page=XMLFileReaderSVGPage");
		// Spaces are removed and case is lowered, so "image/svg+xml; charset=UTF-8" also matches.
		assertEquals("image/svg+xml;charset=utf-8", b.contentType.replace(" ", "").toLowerCase());
		assertTrue(svg, svg.contains("<svg") && svg.contains("Motor, AC, 1.5 kW"));
	}

	@Test
	public void xalanFormatRendersThePage() throws Exception
	{
		changeSettings("Format.XSLTParser", "xalan", "Format.XalanNodeSet", "true");
		String page = new Browser(null).get("xslt?page=XMLFileReaderPage");
		assertTrue(page, page.contains("<title>XML file</title>") && page.contains("Motor, AC, 1.5 kW"));
		// XalanXSLFormat keeps the compiled page stylesheet (XTXSLFormat keeps its processor)
		assertEquals(1, Format._xslCache.size());
		assertTrue(Format._xslCache.values().iterator().next() instanceof Templates);
	}

	@Test
	public void browserTransformsTheListedPagesItself() throws Exception
	{
		changeSettings("Format.EnableClientXSLTransformation", "true");
		Browser ie = new Browser(MSIE6);
		// from the first page of the session on
		String xml = ie.get("xslt?page=XMLFileReaderPage");
		assertTrue(ie.contentType, ie.contentType.startsWith("text/xml"));
		Matcher m = Pattern.compile("<\\?xml-stylesheet type=\"text/xsl\" href=\"([^\"]+)\"\\?>").matcher(xml);
		assertTrue(xml, m.find());
		// what the browser does with it
		StringWriter html = new StringWriter();
		// Resolves the stylesheet href against the server base and runs it with the JAXP
		// transformer, standing in for the browser.
		TransformerFactory.newInstance().newTemplates(new StreamSource(WebApp.start() + m.group(1))).newTransformer()
				.transform(new StreamSource(new StringReader(xml)), new StreamResult(html));
		assertTrue(html.toString(), html.toString().contains("Motor, AC, 1.5 kW"));

		// a page not listed in ClientXSLPages, and another browser, get HTML
		assertTrue(ie.get("xslt?page=ErrorPage").contains("<title>Error</title>"));
		Browser other = new Browser(null);
		// The first request only opens the session. The second, with the cookie, shows that this
		// browser gets HTML inside an established session too.
		other.get("xslt?page=XMLFileReaderPage");
		assertTrue(other.get("xslt?page=XMLFileReaderPage").contains("<title>XML file</title>"));
	}

	@Test
	public void strutsAndX2PagesAreChosenAsThroughXslt() throws Exception
	{
		changeSettings("Format.EnableClientXSLTransformation", "true");
		Browser ie = new Browser(MSIE6);
		// no page parameter: the page is the one the path serves
		String xml = ie.get("XMLFileReaderPage.do");
		assertTrue(ie.contentType, ie.contentType.startsWith("text/xml"));
		// The stylesheet href points below temp/clientxsl and starts with the page name taken from
		// the .do path.
		assertTrue(xml, xml.contains("href=\"temp/clientxsl/XMLFileReaderPage_"));
		assertTrue(ie.get("x2/excalibur:ErrorPage").contains("<title>Error</title>"));
	}

	/** A browser that names itself (User-Agent) and keeps its session cookie. */
	private static class Browser
	{
		String userAgent;
		String cookie;
		String contentType;

		Browser(String userAgent)
		{
			this.userAgent = userAgent;
		}

		/**
		 * Unlike WebApp, this client leaves HttpURLConnection's default redirect following on.
		 * getInputStream throws on an error status instead of returning the error body.
		 */
		String get(String path) throws Exception
		{
			HttpURLConnection c = (HttpURLConnection) new URL(WebApp.start() + path).openConnection();
			if (userAgent != null)
				c.setRequestProperty("User-Agent", userAgent);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			// Reading a header sends the request. Only the name=value part of the cookie is kept
			// for later requests.
			String setCookie = c.getHeaderField("Set-Cookie");
			if (setCookie != null)
				cookie = setCookie.split(";")[0];
			contentType = c.getContentType();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the content type names.
			return buf.toString("UTF-8");
		}
	}
}
