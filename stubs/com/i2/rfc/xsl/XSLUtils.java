/*
 * Stand-in for the stylesheet helpers of an outside library (com.i2.rfc, which no registry
 * serves). It finds a page's XSL file in the web application's XSL folder the way
 * com.i2.webdriver.rwadmin.pages.PageController.getPageStyleSheet does.
 */
package com.i2.rfc.xsl;

import com.i2.ui.utils.UIPropertyManager;
import com.rightworks.rfc.formatting.RFCLocaleObj;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class XSLUtils
{
	public static final String KEY_STYLESHEET_PATH = "PageController.StylesheetPath";

	/**
	 * The absolute path of the stylesheet page (a file name below the folder
	 * PageController.StylesheetPath; ".xsl" is added when missing). A copy in a folder named
	 * after the locale (en_US, then en) below it is preferred.
	 */
	public static String getLocalizedXSLFile(String page, RFCLocaleObj localeObj, String org)
		throws Exception
	{
		if (page == null)
			throw new FileNotFoundException("No stylesheet given");
		String fileName = page.endsWith(".xsl") ? page : page + ".xsl";
		File dir = getStylesheetDirectory();
		Locale locale = localeObj == null ? null : localeObj.getLocale();
		if (locale != null)
		{
			File localized = new File(new File(dir, locale.toString()), fileName);
			if (localized.isFile())
				return localized.getAbsolutePath();
			localized = new File(new File(dir, locale.getLanguage()), fileName);
			if (localized.isFile())
				return localized.getAbsolutePath();
		}
		File file = new File(dir, fileName);
		if (!file.isFile())
			throw new FileNotFoundException("Stylesheet '" + page + "' not found: " + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * The XSL folder; a relative path is taken from the web application's folder.
	 */
	private static File getStylesheetDirectory()
	{
		File dir = new File(UIPropertyManager.getProperties().getString(KEY_STYLESHEET_PATH).trim());
		if (!dir.isAbsolute() && UIPropertyManager.getApplicationRealPath() != null)
			dir = new File(UIPropertyManager.getApplicationRealPath(), dir.getPath());
		return dir;
	}
}
