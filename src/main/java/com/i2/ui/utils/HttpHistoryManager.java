package com.i2.ui.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The pages a session has shown, newest first (the PageController adds each page it shows).
 * A session has one main history; startBranch gives a state (and the states started from it) a
 * history of its own, such as a second window opened with a copy of the current work.
 * Kept in the session under "HttpHistoryManager".
 */
public class HttpHistoryManager
{
	public static final String ATTR_HISTORY_MANAGERS = "HttpHistoryManager";
	/** The most pages a history keeps. */
	public static final int MAX_HISTORY = 50;

	private static final String MAIN = "";

	private Vector _histories = new Vector();

	/**
	 * The session's main history, created on first use.
	 */
	public static HttpHistoryManager getHttpHistoryManager(HttpSession session)
	{
		return getHttpHistoryManager(session, null);
	}

	/**
	 * The history of the state's branch: that of the nearest state, from the given one back
	 * through the states it was started from, that has a branch; else the main history.
	 */
	public static HttpHistoryManager getHttpHistoryManager(HttpSession session, String stateId)
	{
		Hashtable managers = getManagers(session);
		HttpStateManager states = HttpStateManager.getStateManager(session);
		String id = stateId;
		while (id != null)
		{
			HttpHistoryManager manager = (HttpHistoryManager) managers.get(id);
			if (manager != null)
				return manager;
			HttpState state = states.getState(id);
			id = state == null ? null : state.getParentId();
		}
		return (HttpHistoryManager) managers.get(MAIN);
	}

	/**
	 * Gives the state a history of its own, starting empty.
	 */
	public static void startBranch(String stateId, HttpSession session)
	{
		if (stateId != null)
			getManagers(session).put(stateId, new HttpHistoryManager());
	}

	private static Hashtable getManagers(HttpSession session)
	{
		synchronized (HttpHistoryManager.class)
		{
			Hashtable managers = (Hashtable) session.getAttribute(ATTR_HISTORY_MANAGERS);
			if (managers == null)
			{
				managers = new Hashtable();
				managers.put(MAIN, new HttpHistoryManager());
				session.setAttribute(ATTR_HISTORY_MANAGERS, managers);
			}
			return managers;
		}
	}

	/**
	 * Adds a page as the most recent; a page shown again in a row replaces its last entry.
	 */
	public synchronized void addHistory(String pageId, String url)
	{
		if (!_histories.isEmpty() && ((HttpHistory) _histories.firstElement()).getPageId().equals(pageId))
			_histories.removeElementAt(0);
		_histories.insertElementAt(new HttpHistory(pageId, url), 0);
		if (_histories.size() > MAX_HISTORY)
			_histories.setSize(MAX_HISTORY);
	}

	/**
	 * The most recent page, or null.
	 */
	public synchronized HttpHistory getMostRecent()
	{
		return _histories.isEmpty() ? null : (HttpHistory) _histories.firstElement();
	}

	/**
	 * The pages, newest first (a copy).
	 */
	public synchronized Enumeration histories()
	{
		return ((Vector) _histories.clone()).elements();
	}
}
