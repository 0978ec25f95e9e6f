package com.i2.ui.utils;

import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Messages and labels in the user's language, from the bundle UILocalization
 * (UILocalization.properties, with UILocalization_&lt;locale&gt;.properties beside it for other
 * languages). The user's locale is the one chosen with the isoLanguage/isoCountry/isoVariant
 * parameters (session attribute "locale"); without one the base file is used.
 */
public class LocalizationHelper
{
	public static final String BUNDLE_NAME = "UILocalization";

	/**
	 * The message for the key; a key without a message gives the key itself.
	 */
	public static String getLocalizedAlertMessage(PageRequest request, String key)
	{
		Locale locale = request.getLocale();
		if (locale == null)
			locale = getSessionLocale(request.getServletRequest());
		String message = lookup(locale, key);
		return message != null ? message : key;
	}

	/**
	 * The label for the key, or null if there is none.
	 */
	public static String getLocalizedlabel(HttpServletRequest request, String key)
	{
		return lookup(getSessionLocale(request), key);
	}

	private static Locale getSessionLocale(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		if (session == null)
			return null;
		Object locale = session.getAttribute("locale");
		return locale instanceof Locale ? (Locale) locale : null;
	}

	private static String lookup(Locale locale, String key)
	{
		try
		{
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.ROOT : locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
}
