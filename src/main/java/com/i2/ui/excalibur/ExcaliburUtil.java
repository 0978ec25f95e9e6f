package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.HttpStateManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Conversation states, the models kept in them, and component-scoped request parameters.
 * <p>
 * States live in the session's HttpStateManager. A state started from another one (a child) keeps
 * that one as its parent. Sibling states (for example the related tabs of a result list) share the
 * parent and the start state of the state they were made beside; the start state holds the
 * models of the whole group. A component keeps its model for a state as the state attribute named
 * after the component. Besides that, the latest model of each component is kept for the whole
 * session, as the session attribute <code>&lt;component&gt;_MODEL</code>.
 * <p>
 * A component-scoped parameter P of component C is the request parameter <code>C_P</code> when
 * present, else <code>P</code>.
 */
public class ExcaliburUtil
{
	/** State attribute holding the id of the first state of a group of siblings. */
	private static final String ATTR_START_STATE = "Excalibur.StartStateId";

	/** Suffix of the session attribute holding a component's latest model (<component>_MODEL). */
	public static final String MODEL_SUFFIX = "_MODEL";

	public ExcaliburUtil()
	{
	}

	/*************************************************************************
	 * Models
	 *************************************************************************/

	/**
	 * @return the latest model of the component in this session (session attribute
	 * <code>&lt;component&gt;_MODEL</code>), or null
	 */
	public static ExcaliburComponentModel getModel(String componentName, PageRequest request)
	{
		if (componentName == null)
			return null;
		return asModel(request.getServletRequest().getSession().getAttribute(componentName + MODEL_SUFFIX));
	}

	/**
	 * Keeps the model as the component's latest model in this session; null removes it.
	 */
	public static void setModel(String componentName, PageRequest request, Object model)
	{
		if (componentName == null)
			return;
		request.getServletRequest().getSession().setAttribute(componentName + MODEL_SUFFIX, model);
	}

	/**
	 * @return the component's model for the state, or null
	 */
	public static ExcaliburComponentModel getModel(String stateId, String componentName, PageRequest request)
	{
		return asModel(getStateAttribute(stateId, request, componentName));
	}

	/**
	 * Keeps the component's model for the state; null removes it.
	 */
	public static void setModel(String stateId, String componentName, PageRequest request, Object model)
	{
		setStateAttribute(stateId, request, componentName, model);
	}

	private static ExcaliburComponentModel asModel(Object value)
	{
		return value instanceof ExcaliburComponentModel ? (ExcaliburComponentModel) value : null;
	}

	/*************************************************************************
	 * State attributes
	 *************************************************************************/

	/**
	 * @return the value stored under the name in the state, or null (also for an unknown state)
	 */
	public static Object getStateAttribute(String stateId, PageRequest request, String name)
	{
		HttpState state = getState(stateId, request);
		if (state == null || name == null)
			return null;
		return state.getAttribute(name);
	}

	/**
	 * Stores the value under the name in the state; null removes it. An unknown state is left
	 * alone.
	 */
	public static void setStateAttribute(String stateId, PageRequest request, String name, Object value)
	{
		HttpState state = getState(stateId, request);
		if (state == null || name == null)
			return;
		state.setAttribute(name, value);
	}

	public static void removeStateAttribute(String stateId, PageRequest request, String name)
	{
		HttpState state = getState(stateId, request);
		if (state != null && name != null)
			state.removeAttribute(name);
	}

	/*************************************************************************
	 * States
	 *************************************************************************/

	/**
	 * @return a new first state, started from no other state
	 */
	public static HttpState initState(PageRequest request)
	{
		return getStateManager(request).createState(null);
	}

	/**
	 * @return a new state, started from the state the request is in (parameter STATE) when the
	 * request names a known state; otherwise a first state
	 */
	public static HttpState newState(PageRequest request)
	{
		String currentId = request.getParameter("STATE");
		HttpStateManager manager = getStateManager(request);
		if (manager.getState(currentId) == null)
			currentId = null;
		return manager.createState(currentId);
	}

	/**
	 * @return a new state beside the given one: with the same parent and the same start state
	 */
	public static HttpState newSiblingState(String stateId, PageRequest request)
	{
		HttpStateManager manager = getStateManager(request);
		HttpState state = manager.getState(stateId);
		if (state == null)
			return manager.createState(null);
		HttpState sibling = manager.createState(state.getParentId());
		sibling.setAttribute(ATTR_START_STATE, getStartStateId(stateId, request));
		return sibling;
	}

	/**
	 * @return the state the given one was started from; a first state is its own parent. Null for
	 * an unknown state.
	 */
	public static String getParentStateId(String stateId, PageRequest request)
	{
		HttpState state = getState(stateId, request);
		if (state == null)
			return null;
		return state.getParentId() == null ? state.getId() : state.getParentId();
	}

	/**
	 * @return the first state of the group of siblings the state belongs to (the state itself
	 * when it was not made as a sibling); null for null
	 */
	public static String getStartStateId(String stateId, PageRequest request)
	{
		HttpState state = getState(stateId, request);
		if (state == null)
			return stateId;
		String startId = (String) state.getAttribute(ATTR_START_STATE);
		return startId == null ? state.getId() : startId;
	}

	/**
	 * @return true when the state was started from another state
	 */
	public static boolean isChildState(String stateId, PageRequest request)
	{
		HttpState state = getState(stateId, request);
		return state != null && state.getParentId() != null;
	}

	/**
	 * @return true when the session knows the state
	 */
	static boolean isKnownState(String stateId, PageRequest request)
	{
		return getState(stateId, request) != null;
	}

	private static HttpState getState(String stateId, PageRequest request)
	{
		if (stateId == null)
			return null;
		return getStateManager(request).getState(stateId);
	}

	private static HttpStateManager getStateManager(PageRequest request)
	{
		return HttpStateManager.getStateManager(request.getServletRequest().getSession());
	}

	/*************************************************************************
	 * Request parameters
	 *************************************************************************/

	/**
	 * @return the request parameter, or null
	 */
	public static String getParameter(PageRequest request, String name)
	{
		return request.getParameter(name);
	}

	/**
	 * @return the component's own parameter <code>&lt;component&gt;_&lt;name&gt;</code> when
	 * present, else the parameter <code>name</code>; null when there is neither
	 */
	public static String getParameter(PageRequest request, ExcaliburComponent component, String name)
	{
		if (component != null)
		{
			String value = request.getParameter(component.getComponentName() + "_" + name);
			if (value != null)
				return value;
		}
		return request.getParameter(name);
	}

	/**
	 * @return all values of the component's own parameter when present, else of the parameter
	 * <code>name</code>; null when there is neither
	 */
	public static String[] getParameterValues(PageRequest request, ExcaliburComponent component, String name)
	{
		if (component != null)
		{
			String[] values = request.getServletRequest().getParameterValues(component.getComponentName() + "_" + name);
			if (values != null)
				return values;
		}
		return request.getServletRequest().getParameterValues(name);
	}

	/*************************************************************************
	 * Classes
	 *************************************************************************/

	/**
	 * @return the class named by the request (parameter CLS_NAME, a class DB name, else the
	 * request attribute CLS_NAME); null when the request names none
	 */
	public static XDClass getXDClass(XDConnection conn, PageRequest request) throws XDException
	{
		return getXDClass(conn, request, null);
	}

	/**
	 * As getXDClass(conn, request), reading the component's own parameter first.
	 */
	public static XDClass getXDClass(XDConnection conn, PageRequest request, ExcaliburComponent component)
		throws XDException
	{
		String className = getParameter(request, component, "CLS_NAME");
		if (className == null || className.length() == 0)
		{
			Object attribute = request.getAttribute("CLS_NAME");
			className = attribute == null ? null : attribute.toString();
		}
		if (className == null || className.length() == 0 || conn == null)
			return null;
		return conn.getXDClassByDBName(className);
	}
}
