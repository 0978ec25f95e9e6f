package com.i2.ui.excalibur;

import com.i2.ui.common.UIHandler;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * A component of a page: it reads its event and conversation state from the request, keeps its
 * models per state in the session (through ExcaliburUtil) and writes its part of the page XML in
 * invoke. The component name, which keys the models, the scoped request parameters
 * (<code>&lt;name&gt;_&lt;param&gt;</code>) and the configuration
 * (<code>&lt;name&gt;.&lt;param&gt;</code>), is the simple class name.
 */
public abstract class ExcaliburComponent implements UIHandler
{
	public abstract void invoke(PageRequest request) throws ExcaliburException;

	public String getComponentName()
	{
		return getClass().getSimpleName();
	}

	/**
	 * @return the state named by the request (parameter STATE), or null when there is none or the
	 * session does not know it (a state of an ended session)
	 */
	public String getCurrentStateId(PageRequest request)
	{
		String stateId = nonEmpty(ExcaliburUtil.getParameter(request, this, "STATE"));
		if (stateId != null && !ExcaliburUtil.isKnownState(stateId, request))
			return null;
		return stateId;
	}

	/**
	 * @return the event: this component's own parameter <code>&lt;name&gt;_EVENT</code>, else
	 * parameter EVENT; null when there is none
	 */
	public String getEvent(PageRequest request)
	{
		return nonEmpty(ExcaliburUtil.getParameter(request, this, "EVENT"));
	}

	/**
	 * @return the page being built (parameter page, else the request attribute page)
	 */
	public String getInvokedPage(PageRequest request)
	{
		String page = nonEmpty(request.getParameter("page"));
		if (page == null)
		{
			Object attribute = request.getAttribute("page");
			if (attribute != null)
				page = nonEmpty(attribute.toString());
		}
		return page;
	}

	/**
	 * @return this component's model saved under the state, or null
	 */
	public ExcaliburComponentModel getModel(String stateId, PageRequest request)
	{
		return ExcaliburUtil.getModel(stateId, getComponentName(), request);
	}

	/**
	 * Saves this component's model under the state.
	 */
	public void setModel(String stateId, PageRequest request, Object model)
	{
		ExcaliburUtil.setModel(stateId, getComponentName(), request, model);
	}

	public Object getStateAttribute(String stateId, PageRequest request, String name)
	{
		return ExcaliburUtil.getStateAttribute(stateId, request, name);
	}

	public void setStateAttribute(String stateId, PageRequest request, String name, Object value)
	{
		ExcaliburUtil.setStateAttribute(stateId, request, name, value);
	}

	public void removeStateAttribute(String stateId, PageRequest request, String name)
	{
		ExcaliburUtil.removeStateAttribute(stateId, request, name);
	}

	private static String nonEmpty(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		return value.trim();
	}
}
