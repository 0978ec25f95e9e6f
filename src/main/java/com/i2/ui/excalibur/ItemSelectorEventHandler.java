package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Handles the item selector: a result list of the class a pointer points to, from which the user
 * picks the object of the pointer. Besides the result list's events:
 * <br><b>init</b> (CLS_NAME, STATE of the invoking page, invokerPage) opens the list of the class
 * in a new state started from the invoking page's state
 * <br><b>selectitem</b> (OBJ_ID, or the row SELECTED_ROWS of the list) returns to the invoking
 * page with applyitemselector and the object as OBJ_ID and OBJ_IDS (the forward page reads the latter)
 * <br><b>cancel</b> returns to the invoking page with cancelitemselection
 * <p>
 * The invoking page is given this list's state and reads its own from the state's parent.
 */
public class ItemSelectorEventHandler extends ResultsEventHandler
{
	public ItemSelectorEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		if (!"init".equals(event) || !eventTargetedForThisComponent(request))
			return super.handleEvent(event, curStateId, request);
		try
		{
			HttpState state = ExcaliburUtil.newState(request);
			return doInitModel(state.getId(), request);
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
		if (!eventTargetedForThisComponent(request) || event == null)
			return false;
		if (event.equals("selectitem"))
		{
			String objId = getSelectedObjectId(curStateId, request);
			if (objId == null)
				return false;
			objId = UIHelper.encodeURL(objId);
			UIHelper.redirect(request, getReturnURL(curStateId, request, "applyitemselector",
				"&OBJ_ID=" + objId + "&OBJ_IDS=" + objId));
			return true;
		}
		if (event.equals("cancel"))
		{
			UIHelper.redirect(request, getReturnURL(curStateId, request, "cancelitemselection", ""));
			return true;
		}
		return super.handlRedirectEvents(event, curStateId, request);
	}

	/**
	 * @return OBJ_ID, else the object of the list's row SELECTED_ROWS; null when neither names one
	 */
	protected String getSelectedObjectId(String curStateId, PageRequest request) throws Exception
	{
		String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
		if (objId != null && objId.trim().length() > 0)
			return objId.trim();
		String row = ExcaliburUtil.getParameter(request, _handler, "SELECTED_ROWS");
		if (row == null || row.trim().length() == 0)
			return null;
		ResultsModel model = getSavedModel(curStateId, request);
		XDItemSet itemSet = model.getXDItemSet();
		XDObject obj = itemSet.getXDObject(Integer.parseInt(row.trim()));
		return obj == null ? null : obj.getObjectID();
	}

	/**
	 * @return the URL of the invoking page (the list's return handler) with the event, in this
	 * list's state
	 */
	protected String getReturnURL(String curStateId, PageRequest request, String event, String query)
		throws Exception
	{
		ResultsModel model = getModel(curStateId, request);
		String invokerPage = model == null ? null : model.getReturnHandler();
		if (invokerPage == null || invokerPage.length() == 0)
			invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		if (invokerPage == null || invokerPage.length() == 0)
			throw new ExcaliburException("The page that opened the item selector is not known.");
		return UIHelper.createPageURL(request, invokerPage, event, "STATE=" + curStateId + query);
	}
}
