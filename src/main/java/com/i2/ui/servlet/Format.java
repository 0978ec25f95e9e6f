package com.i2.ui.servlet;

import com.i2.ui.utils.HTMLCache;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.xml.sax.InputSource;

/**
 * Base of the output formats: the switches and caches they share (set by OutputFormatFactory
 * from UIProperties) and the request helpers they use.
 */
public abstract class Format implements OutputFormat
{
	/** Session attribute holding the user's chosen locale. */
	public static final String ATTR_LOCALE = "locale";
	public static final String PARAM_LANGUAGE = "isoLanguage";
	public static final String PARAM_COUNTRY = "isoCountry";
	public static final String PARAM_VARIANT = "isoVariant";
	public static final String PARAM_ORG = "ORG";

	/** Loaded stylesheets (processors or Templates), by getCacheKey. */
	public static Hashtable _xslCache = new Hashtable();
	public static boolean _useXSLCache = true;
	/** Transformed pages. */
	public static HTMLCache _htmlCache = new HTMLCache(50);
	public static boolean _useHtmlCache = false;
	/** "xt" (XTXSLFormat) or "xalan" (XalanXSLFormat). */
	public static String _xsltParser = "xt";
	public static boolean _xsltParser_XalanNodeSet = false;
	public static boolean _EnableClientXSLTransformation = false;
	public static boolean _enableForAllPages = false;
	/** Page name to TRUE for the pages transformed by the browser. */
	public static ResourceBundle _clientXSLPages = new EmptyBundle();
	/** The folder, inside the web application, for the browsers' stylesheets. */
	public static String _XSLLocalizedClientDirectory = "temp/clientxsl";
	/** The web application's context path. */
	public static String _context = "";

	public Format()
	{
	}

	/**
	 * The user's locale: from the parameters isoLanguage, isoCountry and isoVariant, which also
	 * store it in the session; else the one stored in the session; else null.
	 */
	public static Locale getLocale(HttpServletRequest request, HttpServletResponse response)
	{
		String language = request.getParameter(PARAM_LANGUAGE);
		HttpSession session = request.getSession(false);
		if (language != null && language.length() > 0)
		{
			String country = request.getParameter(PARAM_COUNTRY);
			String variant = request.getParameter(PARAM_VARIANT);
			Locale locale = new Locale(language, country == null ? "" : country, variant == null ? "" : variant);
			if (session != null)
				session.setAttribute(ATTR_LOCALE, locale);
			return locale;
		}
		if (session != null && session.getAttribute(ATTR_LOCALE) instanceof Locale)
			return (Locale) session.getAttribute(ATTR_LOCALE);
		return null;
	}

	/**
	 * The organization: parameter ORG, else session attribute ORG; may be null.
	 */
	public static String getOrgName(HttpServletRequest request)
	{
		String org = request.getParameter(PARAM_ORG);
		if (org == null)
		{
			HttpSession session = request.getSession(false);
			if (session != null)
				org = (String) session.getAttribute(PARAM_ORG);
		}
		return org;
	}

	/**
	 * The browser: the one recorded in the session (attribute User-Agent), else the request's
	 * header, which is then recorded.
	 */
	public static String getUserAgent(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		String userAgent = session == null ? null : (String) session.getAttribute("User-Agent");
		if (userAgent == null)
		{
			userAgent = request.getHeader("User-Agent");
			if (session != null && userAgent != null)
				session.setAttribute("User-Agent", userAgent);
		}
		return userAgent;
	}

	/**
	 * The request parameters (first value of each) as stylesheet parameters; page is the page
	 * served (request attribute page) when no parameter names it, as on <Page>.do.
	 */
	public HashMap getUserVarsForProcessor(HttpServletRequest request)
	{
		HashMap vars = new HashMap();
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String value = request.getParameter(name);
			if (value != null)
				vars.put(name, value);
		}
		if (!vars.containsKey(PageServlet.PARAM_PAGE) && request.getAttribute(PageServlet.PARAM_PAGE) != null)
			vars.put(PageServlet.PARAM_PAGE, request.getAttribute(PageServlet.PARAM_PAGE));
		return vars;
	}

	/**
	 * The transformed page with its per-request arguments filled in. The page XML of this
	 * program carries none, so the page is returned as it is.
	 */
	public String processVariableArgs(String html, XMLData xmlData)
	{
		return html;
	}

	/**
	 * The key of a page's stylesheet in _xslCache: page, locale and organization.
	 */
	public String getCacheKey(HttpServletRequest request, HttpServletResponse response, String pageName)
	{
		return pageName + "|" + getLocale(request, response) + "|" + getOrgName(request);
	}

	/**
	 * An input source reading the file, with the file's URL as system id so that relative
	 * imports resolve.
	 */
	public InputSource fileInputSource(File file)
	{
		return new InputSource(file.toURI().toString());
	}

	/**
	 * A bundle without keys.
	 */
	static class EmptyBundle extends ListResourceBundle
	{
		protected Object[][] getContents()
		{
			return new Object[0][];
		}
	}
}
