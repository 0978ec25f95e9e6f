package com.i2.ui.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action of every page mapping (PageConfig): hands the request to StrutsRequestHandler, which
 * runs the page's handlers and writes the page. No forward follows.
 */
public class PageAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		StrutsRequestHandler handler = StrutsRequestHandler.getInstance();
		// The handler is made with new, not by the container: before its first request it gets
		// the ActionServlet's config, so that its getServletContext() works.
		synchronized (handler)
		{
			if (handler.getServletConfig() == null)
				handler.init(getServlet().getServletConfig());
		}
		handler.handleRequest(mapping, form, request, response);
		return null;
	}
}
