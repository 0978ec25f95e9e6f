package com.i2.ui.struts;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.struts.action.ActionMapping;

/**
 * The action mapping of a page (struts-config.xml, action-mappings type): the page's XSL view and
 * its handler classes. Each handler is one set-property "component", in the order they run:
 *
 *   <set-property property="stylesheet" value="XMLFileReaderPage"/>
 *   <set-property property="component" value="com.i2.ui.excalibur.demo.XMLFileReaderComponent"/>
 */
public class PageConfig extends ActionMapping
{
	protected String stylesheet = null;
	protected Vector components = new Vector();

	/**
	 * The XSL view, a file name below PageController.StylesheetPath (".xsl" may be left off).
	 * StrutsRequestHandler uses it as the page name.
	 */
	public String getStylesheet()
	{
		return stylesheet;
	}

	public void setStylesheet(String stylesheet)
	{
		throwIfConfigured();
		this.stylesheet = stylesheet;
	}

	/**
	 * The handler class names, in the order they run.
	 */
	public Enumeration getComponents()
	{
		return components.elements();
	}

	/**
	 * Adds one handler class after those already given.
	 */
	public void setComponent(String className)
	{
		throwIfConfigured();
		components.addElement(className.trim());
	}
}
