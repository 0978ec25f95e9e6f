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

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: starts the real web app (004_ui/src/main/webapp with its web.xml) in embedded
 * Jetty on a free port and talks to it over HTTP as a browser would, keeping the session cookie.
 */
public class WebApp
{
	private static Server server;
	private static String base;

	public String cookie;
	public int status;
	public String location;

	public static synchronized String start() throws Exception
	{
		if (server == null)
		{
			Server s = new Server(0);
			WebAppContext ctx = new WebAppContext();
			ctx.setContextPath("/");
			ctx.setResourceBase(new File("004_ui/src/main/webapp").getAbsolutePath());
			ctx.setDescriptor(new File("004_ui/src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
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

	private String send(String path, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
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
