package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Events of the navigator tree:
 * <ul>
 * <li>load: a new tree of CLS_NAME for the caller named by INVOKER on the page invokerPage;</li>
 * <li>expand / collapse / select: opens, closes or chooses the node PAD_ID;</li>
 * <li>apply (redirect): chooses the node PAD_ID (when given) and returns to the caller with
 * EVENT=applynavigator;</li>
 * <li>cancel (redirect): returns to the caller with EVENT=noop;</li>
 * <li>anything else: the tree as it is.</li>
 * </ul>
 */
public class NavigatorTreeEventHandler extends ExcaliburEventHandler
{
	public NavigatorTreeEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException
	{
		try
		{
			if (!eventTargetedForThisComponent(request))
				return getSavedModel(request);
			if ("load".equals(event))
				return doInitModel(curStateId, request);
			NavigatorTreeModel model = getSavedModel(request);
			if (model == null)
				throw new ExcaliburException("NavigatorTreeModel - Model not initialized.");
			String padId = ExcaliburUtil.getParameter(request, _handler, "PAD_ID");
			if ("expand".equals(event))
				model.expand(padId);
			else if ("collapse".equals(event))
				model.collapse(padId);
			else if ("select".equals(event))
				model.select(padId);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		if (!eventTargetedForThisComponent(request))
			return false;
		String url = null;
		if ("apply".equals(event) || "cancel".equals(event))
		{
			NavigatorTreeModel model = getSavedModel(request);
			if (model == null)
				throw new ExcaliburException("NavigatorTreeModel - Model not initialized.");
			if ("apply".equals(event))
			{
				String padId = ExcaliburUtil.getParameter(request, _handler, "PAD_ID");
				if (padId != null)
					model.select(padId);
				url = model.getApplyURL() + "&EVENT=applynavigator";
			}
			else
				url = model.getCancelURL();
		}
		if (url == null)
			return false;
		UIHelper.redirect(request, url);
		return true;
	}

	public NavigatorTreeModel getSavedModel(PageRequest request)
	{
		return (NavigatorTreeModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
	}

	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		String invoker = ExcaliburUtil.getParameter(request, _handler, "INVOKER");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDClass xdClass = ExcaliburUtil.getXDClass(conn, request, _handler);
		String base = UIHelper.getBaseURL(request) + "?page=" + invokerPage + "&STATE=" + curStateId;
		NavigatorTreeModel model = new NavigatorTreeModel(conn, xdClass, invoker, base, base + "&EVENT=noop", curStateId,
				ExcaliburUtil.getParameter(request, _handler, "page"));
		ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
		return model;
	}
}
