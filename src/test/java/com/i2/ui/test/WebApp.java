package com.i2.ui.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: starts the real web app (src/main/webapp with its web.xml) in embedded
 * Jetty on a free port and talks to it over HTTP as a browser would, keeping the session cookie.
 * The data layer is pointed at a fresh in-memory database (system property catalogue.db.url,
 * unless it is set already), seeded with the users admin/admin and testuser/testuser.
 */
public class WebApp
{
	/** The system property that replaces the database URL of catalogue-db.properties. */
	public static final String DB_URL_PROPERTY = "catalogue.db.url";
	public static final String TEST_DB_URL = "jdbc:h2:mem:webtest;MODE=Oracle;DB_CLOSE_DELAY=-1";
	/** The system property that replaces the folder attachment files are stored below. */
	public static final String ATTACHMENTS_PROPERTY = "catalogue.attachments.dir";
	/** The database label of catalogue-db.properties. */
	public static final String DB_LABEL = "Catalogue";

	private static Server server;
	private static String base;

	public String cookie;
	public int status;
	public String location;

	public static synchronized String start() throws Exception
	{
		if (server == null)
		{
			if (System.getProperty(DB_URL_PROPERTY) == null)
				System.setProperty(DB_URL_PROPERTY, TEST_DB_URL);
			// uploaded attachments go to a folder of their own, not below the user's home
			if (System.getProperty(ATTACHMENTS_PROPERTY) == null)
				System.setProperty(ATTACHMENTS_PROPERTY, java.nio.file.Files.createTempDirectory("webtest-attachments").toString());
			Server s = new Server(0);
			WebAppContext ctx = new WebAppContext();
			ctx.setContextPath("/");
			ctx.setResourceBase(new File("src/main/webapp").getAbsolutePath());
			ctx.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
			ctx.setParentLoaderPriority(true);
			s.setHandler(ctx);
			s.start();
			server = s;
			base = "http://localhost:" + ((ServerConnector) s.getConnectors()[0]).getLocalPort() + "/";
		}
		return base;
	}

	public String get(String path) throws Exception
	{
		return send(path, null);
	}

	/** Requests the page that the last response redirected to. */
	public String follow() throws Exception
	{
		if (location == null)
			throw new IllegalStateException("The last response was no redirect (status " + status + ")");
		String path = location.startsWith(start()) ? location.substring(start().length()) : location;
		return get(path);
	}

	/**
	 * Logs in as a browser does: opens the login page (a new session), posts its form to
	 * LoginActionPage and does not follow the redirect.
	 * @param firstPage the page to land on (form field firstpage), or null for the one the form
	 * offers (the setting SRM.HOMEPAGE)
	 * @return where the browser is sent: the first page, or LoginPage with the message when refused
	 */
	public String submitLogin(String user, String password, String firstPage) throws Exception
	{
		String form = get("xslt?page=LoginPage");
		if (firstPage == null)
		{
			// the value the login form carries
			Matcher m = Pattern.compile("name=\"firstpage\" value=\"([^\"]*)\"").matcher(form);
			if (!m.find())
				throw new IllegalStateException("The login page has no firstpage field: " + form);
			firstPage = m.group(1);
		}
		post("xslt", "page", "LoginActionPage", "CheckEntry", "valid", "EVENT", "login",
				"dblabel", DB_LABEL, "USER", user, "PASSWORD", password, "firstpage", firstPage);
		return location;
	}

	/**
	 * Logs in and fails when the login is refused. The session then holds the user's connection.
	 * @return the URL of the first page (not requested yet; see follow())
	 */
	public String login(String user, String password, String firstPage) throws Exception
	{
		String target = submitLogin(user, password, firstPage);
		if (status != 302 || target == null || target.contains("page=LoginPage"))
			throw new IllegalStateException("Login of " + user + " refused: " + status + " " + target);
		return target;
	}

	/** Logs in to the first page of the setting SRM.HOMEPAGE. */
	public String login(String user, String password) throws Exception
	{
		return login(user, password, null);
	}

	/**
	 * Gets a result list as a user does: picks the class in the category browser and runs the
	 * quick search there (an empty text finds every item of the class).
	 * @return the STATE of the results page (xslt?page=ResultsPage&EVENT=noop&STATE=...)
	 */
	public String quickSearch(String classLabel, String searchFor) throws Exception
	{
		String browser = get("xslt?page=CategoryBrowserPage&EVENT=init");
		if (status == 302) // the first page after the login goes to the home page first
			browser = get("xslt?page=CategoryBrowserPage&EVENT=init");
		Matcher m = Pattern.compile("STATE=([0-9]+)").matcher(browser);
		if (!m.find())
			throw new IllegalStateException("The category browser has no STATE");
		String state = m.group(1);
		get("xslt?page=CategoryBrowserPage&STATE=" + state + "&EVENT=selectclassintreeview&CLS_LABEL="
				+ URLEncoder.encode(classLabel, "UTF-8"));
		get("xslt?page=CategoryBrowserPage&STATE=" + state + "&EVENT=doezsearch&invokedComponent=EZSearchComponent&SEARCH_FOR="
				+ URLEncoder.encode(searchFor, "UTF-8"));
		m = Pattern.compile("page=ResultsPage.*STATE=([^&]*)").matcher(location == null ? "" : location);
		if (!m.find())
			throw new IllegalStateException("The quick search did not lead to the results: " + status + " " + location);
		String results = follow();
		if (status != 200 || !results.contains("name=\"row_selection\""))
			throw new IllegalStateException("The results page shows no items: " + status + " " + location + " " + results);
		return m.group(1);
	}

	/** Posts name/value pairs (form encoded). */
	public String post(String path, String... nameValues) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
		{
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		return send(path, body.toString());
	}

	/**
	 * Posts a file upload form (multipart/form-data): name/value pairs and one file.
	 */
	public String upload(String path, String fileField, String fileName, byte[] content, String... nameValues)
		throws Exception
	{
		String boundary = "----webtest" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n"
				+ nameValues[i + 1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
			+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(path, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}

	private String send(String path, String body) throws Exception
	{
		return send(path, body == null ? null : body.getBytes("UTF-8"), "application/x-www-form-urlencoded");
	}

	private String send(String path, byte[] body, String contentType) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
				for (String v : h.getValue())
					if (v.startsWith("JSESSIONID"))
						cookie = v.split(";")[0];
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		if (in == null)
			return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
