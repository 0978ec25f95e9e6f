package com.i2.webdriver.rwadmin.pages;

/**
 * Raised by the PageController when a page cannot be handled: a handler class that cannot be
 * loaded or created, a page definitions file that cannot be read, or a missing stylesheet.
 */
public class PageControllerException extends Exception
{
	public PageControllerException(String message)
	{
		super(message);
	}

	public PageControllerException(Throwable cause)
	{
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
