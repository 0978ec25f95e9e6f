package com.i2.ui.excalibur;

import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Handles the events of one component. The component calls, in this order,
 * beforeHandleEvent, handlRedirectEvents (true means the handler has redirected and nothing
 * more is done), handleEvent, afterHandleEvent and beforeToXML. This base class does nothing in
 * the hooks and answers handleEvent with the model saved for the state.
 */
public class ExcaliburEventHandler
{
	/** The component whose events are handled. */
	protected ExcaliburComponent _handler = null;

	public ExcaliburEventHandler(ExcaliburComponent handler)
	{
		_handler = handler;
	}

	public void beforeHandleEvent(String event, String curStateId, PageRequest request, ExcaliburComponentModel model)
		throws ExcaliburException
	{
	}

	/**
	 * @return true when the event was handled by redirecting the browser
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		return false;
	}

	/**
	 * @return the model to render: the one saved for this component under the state, else the
	 * component's latest one
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		String name = _handler.getComponentName();
		ExcaliburComponentModel model = ExcaliburUtil.getModel(curStateId, name, request);
		if (model == null)
			model = ExcaliburUtil.getModel(name, request);
		return model;
	}

	/**
	 * Builds the component's first model for the state. This base asks a DefaultExcaliburComponent
	 * to create it (with the user's connection and the page being built) and saves it under the
	 * state and as the component's latest model; for other components it returns null.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		if (!(_handler instanceof DefaultExcaliburComponent))
			return null;
		ExcaliburComponentModel model = ((DefaultExcaliburComponent) _handler).createModel(
				UIHelper.getSavedXDConnection(request), curStateId, _handler.getInvokedPage(request));
		if (model != null)
		{
			ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
			ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		}
		return model;
	}

	public ExcaliburComponentModel afterHandleEvent(String event, String curStateId, PageRequest request,
		ExcaliburComponentModel model, boolean isRedirected) throws ExcaliburException
	{
		return model;
	}

	public ExcaliburComponentModel beforeToXML(String event, String curStateId, PageRequest request,
		ExcaliburComponentModel model) throws ExcaliburException
	{
		return model;
	}

	/**
	 * An event is for this component when the request names no component (parameter
	 * invokedComponent), names this one, or carries this component's own
	 * <code>&lt;component&gt;_EVENT</code> parameter.
	 */
	public boolean eventTargetedForThisComponent(PageRequest request)
	{
		String name = _handler.getComponentName();
		if (request.getParameter(name + "_EVENT") != null)
			return true;
		String target = request.getParameter("invokedComponent");
		if (target == null || target.trim().length() == 0)
			return true;
		return target.trim().equals(name);
	}

	/**
	 * @return the value of a parameter of the URL's query string, else of the request parameter of
	 * that name; null when there is neither
	 */
	public String getQueryString(PageRequest request, String name)
	{
		HttpServletRequest servletRequest = request.getServletRequest();
		String query = servletRequest == null ? null : servletRequest.getQueryString();
		if (query != null && name != null)
		{
			StringTokenizer pairs = new StringTokenizer(query, "&");
			while (pairs.hasMoreTokens())
			{
				String pair = pairs.nextToken();
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				if (name.equals(key))
					return eq < 0 ? "" : decode(pair.substring(eq + 1));
			}
		}
		return request.getParameter(name);
	}

	private static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
		catch (IllegalArgumentException e)
		{
			return value;
		}
	}
}
