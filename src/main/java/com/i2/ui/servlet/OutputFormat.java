package com.i2.ui.servlet;

import com.i2.webdriver.rwadmin.pages.PageController;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Writes a handled page to the browser.
 */
public interface OutputFormat
{
	public boolean execute(String pageName, PageController controller, PageRequest pageRequest)
		throws OutputFormatException;
}
