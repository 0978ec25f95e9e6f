package com.i2.ui.common;

import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * A page handler: the PageController calls invoke once per request of a page that names it,
 * and the handler writes its part of the page into the request's XMLData.
 */
public interface UIHandler
{
	public void invoke(PageRequest request) throws Exception;
}
