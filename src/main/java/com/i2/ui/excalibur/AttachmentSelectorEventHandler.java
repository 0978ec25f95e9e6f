package com.i2.ui.excalibur;

import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Handles the page listing the existing attachments (a result list of S_GPH_CLASS) from which
 * attachments are attached to the item of an attachments page. Besides the result list's events:
 * <br><b>attachtoitem</b> attaches the attachments OBJ_IDS (several values) to the item of the
 * attachments page open in the state, then returns to that page (invokerPage) with refresh
 * <br><b>cancel</b> returns to that page without attaching
 */
public class AttachmentSelectorEventHandler extends ResultsEventHandler
{
	public AttachmentSelectorEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		if (!eventTargetedForThisComponent(request) || event == null)
			return false;
		if (event.equals("attachtoitem"))
		{
			doAttachToItem(curStateId, request);
			UIHelper.redirect(request, getReturnURL(curStateId, request));
			return true;
		}
		if (event.equals("cancel"))
		{
			UIHelper.redirect(request, getReturnURL(curStateId, request));
			return true;
		}
		return super.handlRedirectEvents(event, curStateId, request);
	}

	/**
	 * @return the URL of the attachments page this list was opened from, refreshed
	 */
	protected String getReturnURL(String curStateId, PageRequest request) throws Exception
	{
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		if (invokerPage == null || invokerPage.length() == 0)
		{
			ResultsModel model = getModel(curStateId, request);
			if (model != null)
				invokerPage = model.getReturnHandler();
		}
		if (invokerPage == null || invokerPage.length() == 0)
			invokerPage = "AttachmentsPage";
		return UIHelper.createPageURL(request, invokerPage, "refresh", "STATE=" + curStateId);
	}

	/**
	 * Attaches the chosen attachments to the item of the attachments page's model in this state
	 * and puts the outcome on that model, which the attachments page shows next.
	 */
	protected void doAttachToItem(String curStateId, PageRequest request) throws Exception
	{
		String[] objIds = ExcaliburUtil.getParameterValues(request, _handler, "OBJ_IDS");
		if (objIds == null || objIds.length == 0)
			return;
		AttachmentsModel attachments = findAttachmentsModel(curStateId, request);
		if (attachments == null)
			throw new ExcaliburException("AttachmentsModel not available. Session has probably expired");
		attachments.resetAlert();
		try
		{
			attachments.attachExisting(objIds);
			attachments.refresh();
			attachments.setAlert(LocalizationHelper.getLocalizedAlertMessage(request,
				"Excalibur.AttachmentsComponent.SUCCESS_INFO"));
		}
		catch (com.i2.explore.xdapi.XDException e)
		{
			attachments.setAlert(e.getLocalizedMessage(attachments.getLocale()));
			attachments.setException(e);
			attachments.setHasError(true);
		}
	}

	/**
	 * @return the attachments model kept in the state (or in its parent state) by the component
	 * of the attachments page
	 */
	private AttachmentsModel findAttachmentsModel(String curStateId, PageRequest request)
	{
		String component = ExcaliburUtil.getParameter(request, _handler, "invokerComponent");
		if (component == null || component.length() == 0)
			component = "AttachmentsComponent";
		Object model = ExcaliburUtil.getModel(curStateId, component, request);
		if (model == null)
			model = ExcaliburUtil.getModel(ExcaliburUtil.getParentStateId(curStateId, request), component, request);
		return model instanceof AttachmentsModel ? (AttachmentsModel) model : null;
	}
}
