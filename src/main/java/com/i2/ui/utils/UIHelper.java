package com.i2.ui.utils;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Page helpers: URLs of pages, redirects, alerts in the page XML, the session's connection and
 * login state, and the server settings of UIProperties.
 *
 * XML written here: Alerts (attribute error="true|false") holding Alert and Exception
 * (attribute class) elements; loggedin (attribute status); SkinsInfo; HelpInfo; LocaleInfo.
 */
public class UIHelper
{
	public static final String LOGIN_PAGE = "LoginPage";
	/** Session attribute holding the user's connection (stored by Login). */
	public static final String ATTR_XDCONNECTION = "ExploreNet.XDConnection";
	public static final String ATTR_ABORT = "Abort";
	public static final String ATTR_ABORT_REASON = "Abort_Reason";

	public static final String T_ALERTS = "Alerts";
	public static final String T_ALERT = "Alert";
	public static final String T_EXCEPTION = "Exception";

	/*************************************************************************
	 * URLs and redirects
	 *************************************************************************/

	/**
	 * The URL of the servlet that took the request: scheme://host:port/context/servlet.
	 */
	public static String getBaseURL(PageRequest request)
	{
		HttpServletRequest req = request.getServletRequest();
		return new StringBuffer().append(req.getScheme()).append("://").append(req.getServerName())
			.append(":").append(req.getServerPort()).append(req.getContextPath())
			.append(req.getServletPath()).toString();
	}

	/**
	 * getBaseURL followed by createRelativePageURL.
	 */
	public static String createPageURL(PageRequest request, String page, String event, String query)
	{
		return getBaseURL(request) + createRelativePageURL(request, page, event, query);
	}

	/**
	 * "?page=P", then "&EVENT=E" and "&Q" when given. The page may carry more parameters
	 * ("P&X=Y"); nothing is encoded here.
	 */
	public static String createRelativePageURL(PageRequest request, String page, String event, String query)
	{
		StringBuffer url = new StringBuffer("?page=").append(page);
		if (event != null)
			url.append("&EVENT=").append(event);
		if (query != null && query.length() > 0)
			url.append('&').append(query);
		return url.toString();
	}

	/**
	 * Encodes a value for a URL query (UTF-8).
	 */
	public static String encodeURL(String value)
	{
		if (value == null)
			return "";
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Sends the browser to the URL and marks the request as redirected. Only the first redirect
	 * of a request is sent. A failure to send is thrown as UncheckedIOException.
	 */
	public static void redirect(PageRequest request, String url)
	{
		if (request.isRedirected())
			return;
		try
		{
			request.getServletResponse().sendRedirect(url);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		request.setIsRedirected(true);
	}

	/**
	 * Sends the browser to the login page, which shows the message.
	 */
	public static void redirectToLogin(PageRequest request, String message)
	{
		String query = message == null ? null : "message=" + encodeURL(message);
		redirect(request, createPageURL(request, LOGIN_PAGE, null, query));
	}

	/**
	 * The page being shown: parameter page, or request attribute page.
	 */
	public static String getInvokedPage(PageRequest request)
	{
		String page = request.getParameter("page");
		if (page == null)
			page = (String) request.getAttribute("page");
		return page;
	}

	/*************************************************************************
	 * Login state
	 *************************************************************************/

	/**
	 * The connection of the logged-in user, or null.
	 */
	public static XDConnection getSavedXDConnection(PageRequest request)
	{
		return (XDConnection) request.getSessionAttribute(ATTR_XDCONNECTION);
	}

	/**
	 * True if the session has a connection; otherwise adds &lt;loggedin status="n"/&gt;.
	 */
	public static boolean checkLoggedIn(PageRequest request)
	{
		if (getSavedXDConnection(request) != null)
			return true;
		Hashtable attributes = new Hashtable();
		attributes.put("status", "n");
		request.getXMLData().addStartTag("loggedin", attributes);
		request.getXMLData().addEndTag("loggedin");
		return false;
	}

	/**
	 * True if the login of this session was aborted (see setAbortLogin).
	 */
	public static boolean abortLogin(PageRequest request)
	{
		Object abort = request.getSessionAttribute(ATTR_ABORT);
		return abort instanceof Boolean && ((Boolean) abort).booleanValue();
	}

	/**
	 * Marks the login as aborted, with the reason.
	 */
	public static void setAbortLogin(PageRequest request, String reason)
	{
		request.setSessionAttribute(ATTR_ABORT, Boolean.TRUE);
		request.setSessionAttribute(ATTR_ABORT_REASON, reason);
	}

	/*************************************************************************
	 * Alerts and other page XML
	 *************************************************************************/

	public static void addAlert(PageRequest request, String alert)
	{
		addAlert(request, alert, false);
	}

	public static void addAlert(PageRequest request, String alert, boolean isError)
	{
		Vector alerts = new Vector();
		alerts.addElement(alert);
		addAlert(request, alerts, null, isError);
	}

	public static void addAlert(PageRequest request, String alert, Exception e)
	{
		Vector alerts = new Vector();
		alerts.addElement(alert);
		Vector exceptions = new Vector();
		exceptions.addElement(e);
		addAlert(request, alerts, exceptions, true);
	}

	/**
	 * Adds &lt;Alerts error="..."&gt; with one Alert per text and one Exception per exception.
	 */
	public static void addAlert(PageRequest request, Vector alerts, Vector exceptions, boolean isError)
	{
		XMLData data = request.getXMLData();
		Hashtable attributes = new Hashtable();
		attributes.put("error", String.valueOf(isError));
		data.addStartTag(T_ALERTS, attributes);
		if (alerts != null)
		{
			for (int i = 0; i < alerts.size(); i++)
			{
				data.addString(T_ALERT, String.valueOf(alerts.elementAt(i)));
			}
		}
		if (exceptions != null)
		{
			for (int i = 0; i < exceptions.size(); i++)
			{
				Object e = exceptions.elementAt(i);
				if (e == null)
					continue;
				Hashtable exceptionAttributes = new Hashtable();
				exceptionAttributes.put("class", e.getClass().getName());
				String message = e instanceof Throwable ? ((Throwable) e).getMessage() : null;
				data.addString(T_EXCEPTION, message != null ? message : e.toString(), exceptionAttributes);
			}
		}
		data.addEndTag(T_ALERTS);
	}

	/**
	 * Adds &lt;SkinsInfo skin="..."/&gt; (UIProperties SRM.Skin).
	 */
	public static void addSkinsInfo(XMLData data)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("skin", getSetting("SRM.Skin"));
		data.addStartTag("SkinsInfo", attributes);
		data.addEndTag("SkinsInfo");
	}

	/**
	 * Adds &lt;HelpInfo page="..." url="..."/&gt;, the help URL being UIProperties SRM.HelpURL.
	 */
	public static void addHelpInfo(PageRequest request)
	{
		Hashtable attributes = new Hashtable();
		String page = getInvokedPage(request);
		attributes.put("page", page == null ? "" : page);
		attributes.put("url", getSetting("SRM.HelpURL"));
		request.getXMLData().addStartTag("HelpInfo", attributes);
		request.getXMLData().addEndTag("HelpInfo");
	}

	/**
	 * Adds &lt;LocaleInfo&gt; with the connection's locale and its date, time and boolean words.
	 */
	public static void addLocaleInfo(XMLData data, XDLocaleInfo localeInfo)
		throws XDException
	{
		if (localeInfo == null)
			return;
		Hashtable attributes = new Hashtable();
		Locale locale = localeInfo.getLocale();
		if (locale != null)
		{
			attributes.put("locale", locale.toString());
			attributes.put("isoLanguage", locale.getLanguage());
			attributes.put("isoCountry", locale.getCountry());
			attributes.put("isoVariant", locale.getVariant());
		}
		putIfSet(attributes, "dateFormat", localeInfo.getDateFormat());
		putIfSet(attributes, "timeFormat", localeInfo.getTimeFormat());
		putIfSet(attributes, "javaDateFormat", localeInfo.getJavaDateFormat());
		putIfSet(attributes, "javaTimestampFormat", localeInfo.getJavaTimestampFormat());
		putIfSet(attributes, "trueWord", localeInfo.getBooleanWord(true));
		putIfSet(attributes, "falseWord", localeInfo.getBooleanWord(false));
		data.addStartTag("LocaleInfo", attributes);
		data.addEndTag("LocaleInfo");
	}

	private static void putIfSet(Hashtable attributes, String name, Object value)
	{
		if (value != null)
			attributes.put(name, value.toString());
	}

	/*************************************************************************
	 * Strings
	 *************************************************************************/

	/**
	 * A picture value: a relative picture file is taken from the image server (SRM.ImageServerURL)
	 * when one is set; absolute URLs and paths are kept.
	 */
	public static String parse(PageRequest request, String value)
	{
		if (value == null || value.length() == 0 || value.indexOf("://") != -1 || value.startsWith("/"))
			return value;
		String imageServer = getImageServerURL();
		if (imageServer == null || imageServer.length() == 0)
			return value;
		return imageServer.endsWith("/") ? imageServer + value : imageServer + "/" + value;
	}

	/**
	 * The text fit for a JavaScript string literal: backslash, quotes and line breaks escaped; null
	 * gives "".
	 */
	public static String getLiteralStringValue(String value)
	{
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes single quotes with a backslash, for JavaScript strings in single quotes.
	 */
	public static String escapeSingleQt(String value)
	{
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\'')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	/*************************************************************************
	 * Server settings (UIProperties)
	 *************************************************************************/

	/** SRM.ServerURL: the catalogue server's URL; empty means protocol://host:port. */
	public static String getServerURL()
	{
		return getSetting("SRM.ServerURL");
	}

	public static String getServerHostName()
	{
		return getSetting("SRM.ServerHostName");
	}

	public static String getServerPort()
	{
		return getSetting("SRM.ServerPort");
	}

	public static String getProtocol()
	{
		return getSetting("SRM.Protocol");
	}

	/** SRM.J2EEServer: the kind of application server. */
	public static String getJ2EEServer()
	{
		return getSetting("SRM.J2EEServer");
	}

	/** SRM.ImageServerURL: the image server's URL; empty means protocol://host:port. */
	public static String getImageServerURL()
	{
		return getSetting("SRM.ImageServerURL");
	}

	public static String getImageServerHostName()
	{
		return getSetting("SRM.ImageServerHostName");
	}

	public static String getImageServerPort()
	{
		return getSetting("SRM.ImageServerPort");
	}

	public static String getImageProtocol()
	{
		return getSetting("SRM.ImageProtocol");
	}

	private static String getSetting(String key)
	{
		return UIPropertyManager.getProperties().getString(key).trim();
	}
}
