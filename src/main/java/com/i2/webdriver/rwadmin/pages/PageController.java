package com.i2.webdriver.rwadmin.pages;

import com.i2.ui.common.UIHandler;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UIPropertyManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the pages defined in the page definitions file named by the UIProperties key
 * PageController.PageDataFile (a file path, or a resource on the class path): for each page the
 * handler classes, run in order, and the XSL view, a file below PageController.StylesheetPath.
 * The file's format is described in a comment at its top.
 */
public class PageController
{
	public static final String KEY_PAGE_DATA_FILE = "PageController.PageDataFile";
	public static final String KEY_STYLESHEET_PATH = "PageController.StylesheetPath";
	public static final String KEY_ERROR_PAGE = "PageController.ErrorPage";

	/** Session attribute: the exceptions of the last failed page, shown by the next page. */
	public static final String ATTR_CURRENT_EXCEPTIONS = "CURRENT_EXCEPTIONS";
	/** Request attribute set when a handler failed. */
	public static final String ATTR_HANDLER_EXCEPTION = "HANDLER_EXCEPTION";

	private Hashtable _pages = null;
	private int _loadedGeneration = -1;

	public PageController()
	{
	}

	/**
	 * Runs the handlers of the page in order. Each handler bean is taken from beans (the
	 * session's cache, keyed by class name) or created there; its output is wrapped in an element
	 * named after its simple class name. A failing handler leaves an Error element, the next
	 * handlers still run, and the browser is sent to the error page, which shows the errors.
	 *
	 * @return false if the page is not defined
	 */
	public boolean handlePage(String pageName, Hashtable beans, PageRequest pageRequest)
		throws PageControllerException
	{
		PageDefinition page = getPageDefinition(pageName);
		if (page == null)
			return false;

		PageInfoObject[] handlers = getHandlers(page);
		XMLData data = pageRequest.getXMLData();
		addPendingErrors(pageRequest, data);

		// create every bean first, so a bad page fails before anything runs
		Object[] instances = new Object[handlers.length];
		for (int i = 0; i < handlers.length; i++)
		{
			instances[i] = getBean(handlers[i], beans);
		}

		for (int i = 0; i < handlers.length; i++)
		{
			String className = handlers[i].sourceClassName;
			String tag = className.substring(className.lastIndexOf('.') + 1);
			data.addStartTag(tag);
			try
			{
				invokeHandler(instances[i], pageRequest);
			}
			catch (Exception e)
			{
				handleException(pageName, pageRequest, e);
			}
			finally
			{
				data.addEndTag(tag);
			}
		}

		if (!pageRequest.isRedirected() && !pageName.equals(getErrorPage()))
			recordHistory(pageName, pageRequest);
		return true;
	}

	/**
	 * The absolute path of the page's XSL view. With a locale, a copy in a folder named after
	 * the locale (en_US, then en) below the stylesheet folder is preferred.
	 */
	public String getPageStyleSheet(String pageName, Locale locale, String orgName)
		throws PageControllerException
	{
		PageDefinition page = getPageDefinition(pageName);
		if (page == null)
			throw new PageControllerException("Page '" + pageName + "' not found in PageController.PageDataFile");
		if (page.stylesheet == null)
			throw new PageControllerException("Page '" + pageName + "' has no stylesheet");

		File dir = getStylesheetDirectory();
		if (locale != null)
		{
			File localized = new File(new File(dir, locale.toString()), page.stylesheet);
			if (localized.isFile())
				return localized.getAbsolutePath();
			localized = new File(new File(dir, locale.getLanguage()), page.stylesheet);
			if (localized.isFile())
				return localized.getAbsolutePath();
		}
		File file = new File(dir, page.stylesheet);
		if (!file.isFile())
			throw new PageControllerException("Stylesheet of page '" + pageName + "' not found: " + file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	/**
	 * The output format the page asks for (for example "svg" or "pdf"), or null for the default.
	 */
	public String getPageFormat(String pageName)
		throws PageControllerException
	{
		PageDefinition page = getPageDefinition(pageName);
		return page == null ? null : page.format;
	}

	protected PageInfoObject[] getHandlers(PageDefinition page)
		throws PageControllerException
	{
		PageInfoObject[] objs = new PageInfoObject[page.handlers.size()];
		for (int i = 0; i < objs.length; i++)
		{
			try
			{
				objs[i] = new PageInfoObject((String) page.handlers.elementAt(i));
			}
			catch (ClassNotFoundException e)
			{
				throw new PageControllerException(e);
			}
		}
		return objs;
	}

	protected Object getBean(PageInfoObject handler, Hashtable beans)
		throws PageControllerException
	{
		Object bean = beans.get(handler.sourceClassName);
		if (bean != null)
			return bean;
		try
		{
			bean = handler.sourceClass.newInstance();
		}
		catch (Exception e)
		{
			throw new PageControllerException("The bean " + handler.sourceClassName + " could not be instantiated: " + e);
		}
		if (!(bean instanceof UIHandler) && getInvokeMethod(bean) == null)
			throw new PageControllerException("The bean " + handler.sourceClassName + " has no method invoke(PageRequest)");
		beans.put(handler.sourceClassName, bean);
		return bean;
	}

	/**
	 * Calls invoke(PageRequest): directly on a UIHandler, by reflection on any other bean.
	 */
	protected void invokeHandler(Object bean, PageRequest pageRequest)
		throws Exception
	{
		if (bean instanceof UIHandler)
		{
			((UIHandler) bean).invoke(pageRequest);
			return;
		}
		try
		{
			getInvokeMethod(bean).invoke(bean, new Object[] { pageRequest });
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getTargetException();
			if (cause instanceof Exception)
				throw (Exception) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw e;
		}
	}

	private static Method getInvokeMethod(Object bean)
	{
		try
		{
			return bean.getClass().getMethod("invoke", new Class[] { PageRequest.class });
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/**
	 * Records the handler's failure in the XML and the session, and sends the browser to the
	 * error page (once per request, and not from the error page itself).
	 */
	protected void handleException(String pageName, PageRequest pageRequest, Exception e)
	{
		e.printStackTrace();
		Output.write("PageController.handlePage(" + pageName + ")", e.toString(), 3);
		pageRequest.getXMLData().addError(e);

		HttpServletRequest request = pageRequest.getServletRequest();
		Vector exceptions = null;
		if (request.getAttribute(ATTR_HANDLER_EXCEPTION) != null)
			exceptions = (Vector) pageRequest.getSessionAttribute(ATTR_CURRENT_EXCEPTIONS);
		if (exceptions == null)
			exceptions = new Vector();
		exceptions.addElement(e);
		pageRequest.setSessionAttribute(ATTR_CURRENT_EXCEPTIONS, exceptions);
		request.setAttribute(ATTR_HANDLER_EXCEPTION, ATTR_HANDLER_EXCEPTION);

		String errorPage = getErrorPage();
		if (!pageRequest.isRedirected() && !pageName.equals(errorPage)
			&& !pageRequest.getServletResponse().isCommitted())
		{
			try
			{
				UIHelper.redirect(pageRequest, UIHelper.createPageURL(pageRequest, errorPage, null, null));
			}
			catch (Exception redirectFailure)
			{
				Output.write(redirectFailure);
			}
		}
	}

	/**
	 * Writes the errors that an earlier page left for this one, and forgets them.
	 */
	protected void addPendingErrors(PageRequest pageRequest, XMLData data)
	{
		if (pageRequest.getAttribute(ATTR_HANDLER_EXCEPTION) != null)
			return;
		Vector exceptions = (Vector) pageRequest.getSessionAttribute(ATTR_CURRENT_EXCEPTIONS);
		if (exceptions == null)
			return;
		for (int i = 0; i < exceptions.size(); i++)
		{
			data.addError((Exception) exceptions.elementAt(i));
		}
		pageRequest.getServletRequest().getSession().removeAttribute(ATTR_CURRENT_EXCEPTIONS);
	}

	/**
	 * Adds the page to the navigation history of the request's state (parameter STATE).
	 */
	protected void recordHistory(String pageName, PageRequest pageRequest)
	{
		HttpServletRequest request = pageRequest.getServletRequest();
		String query = request.getQueryString();
		if (query == null)
		{
			// a posted page comes back as it was, with its state and no event (noop)
			query = "page=" + UIHelper.encodeURL(pageName);
			if (request.getParameter("STATE") != null)
				query += "&STATE=" + UIHelper.encodeURL(request.getParameter("STATE")) + "&EVENT=noop";
		}
		String url = UIHelper.getBaseURL(pageRequest) + "?" + query;
		HttpHistoryManager.getHttpHistoryManager(request.getSession(), request.getParameter("STATE"))
			.addHistory(pageName, url);
	}

	protected String getErrorPage()
	{
		return UIPropertyManager.getProperties().getString(KEY_ERROR_PAGE);
	}

	protected File getStylesheetDirectory()
	{
		return resolve(UIPropertyManager.getProperties().getString(KEY_STYLESHEET_PATH));
	}

	/**
	 * A relative path is taken from the web application's folder.
	 */
	private static File resolve(String path)
	{
		File file = new File(path);
		if (!file.isAbsolute() && UIPropertyManager.getApplicationRealPath() != null)
			file = new File(UIPropertyManager.getApplicationRealPath(), path);
		return file;
	}

	protected PageDefinition getPageDefinition(String pageName)
		throws PageControllerException
	{
		return (PageDefinition) getPages().get(pageName);
	}

	/**
	 * The page definitions, read again after UIPropertyManager.reset().
	 */
	protected synchronized Hashtable getPages()
		throws PageControllerException
	{
		if (_pages == null || _loadedGeneration != UIPropertyManager.getGeneration())
		{
			_loadedGeneration = UIPropertyManager.getGeneration();
			_pages = loadPages(UIPropertyManager.getProperties().getString(KEY_PAGE_DATA_FILE));
		}
		return _pages;
	}

	private Hashtable loadPages(String fileName)
		throws PageControllerException
	{
		Hashtable pages = new Hashtable();
		try
		{
			InputStream in = null;
			File file = new File(fileName);
			if (file.isAbsolute() && file.isFile())
			{
				in = new java.io.FileInputStream(file);
			}
			else
			{
				URL url = PageController.class.getClassLoader().getResource(fileName);
				if (url != null)
				{
					in = url.openStream();
				}
				else
				{
					file = resolve(fileName);
					if (!file.isFile())
						throw new PageControllerException("Page definitions file not found: " + fileName);
					in = new java.io.FileInputStream(file);
				}
			}

			Document document;
			try
			{
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			finally
			{
				in.close();
			}

			NodeList pageElements = document.getDocumentElement().getElementsByTagName("page");
			for (int i = 0; i < pageElements.getLength(); i++)
			{
				Element pageElement = (Element) pageElements.item(i);
				PageDefinition page = new PageDefinition();
				page.name = pageElement.getAttribute("name");
				page.stylesheet = attribute(pageElement, "stylesheet");
				page.format = attribute(pageElement, "format");
				NodeList handlerElements = pageElement.getElementsByTagName("handler");
				for (int j = 0; j < handlerElements.getLength(); j++)
				{
					page.handlers.addElement(((Element) handlerElements.item(j)).getAttribute("class").trim());
				}
				pages.put(page.name, page);
			}
			if (Output.Debug)
				Output.write("PageController loaded " + pages.size() + " pages from " + fileName, 1);
			return pages;
		}
		catch (PageControllerException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new PageControllerException(e);
		}
	}

	private static String attribute(Element element, String name)
	{
		String value = element.getAttribute(name).trim();
		return value.length() == 0 ? null : value;
	}

	/**
	 * One page of the page definitions file.
	 */
	protected static class PageDefinition
	{
		public String name;
		public String stylesheet;
		public String format;
		public Vector handlers = new Vector();
	}

	/**
	 * A handler class of a page, loaded by name.
	 */
	protected static class PageInfoObject
	{
		public String sourceClassName;
		public Class sourceClass;

		public PageInfoObject(String className)
			throws ClassNotFoundException
		{
			sourceClassName = className.trim();
			sourceClass = Class.forName(sourceClassName);
		}
	}
}
