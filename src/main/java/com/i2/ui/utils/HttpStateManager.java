package com.i2.ui.utils;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * The states of one session, by id. Kept in the session under "HttpStateManager".
 */
public class HttpStateManager
{
	public static final String ATTR_STATE_MANAGER = "HttpStateManager";

	private Hashtable _states = new Hashtable();
	private int _lastId = 0;

	/**
	 * The session's state manager, created on first use.
	 */
	public static HttpStateManager getStateManager(HttpSession session)
	{
		synchronized (HttpStateManager.class)
		{
			HttpStateManager manager = (HttpStateManager) session.getAttribute(ATTR_STATE_MANAGER);
			if (manager == null)
			{
				manager = new HttpStateManager();
				session.setAttribute(ATTR_STATE_MANAGER, manager);
			}
			return manager;
		}
	}

	/**
	 * Creates a state with a new id, started from the given state (null for a first state).
	 */
	public synchronized HttpState createState(String parentId)
	{
		_lastId++;
		HttpState state = new HttpState(String.valueOf(_lastId), parentId);
		_states.put(state.getId(), state);
		return state;
	}

	/**
	 * The state with the id, or null.
	 */
	public HttpState getState(String id)
	{
		if (id == null)
			return null;
		return (HttpState) _states.get(id);
	}
}
