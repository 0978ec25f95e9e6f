/*
 * Handles the "attachtoitems" event of the bulk update attachment selector. Each attachment id in
 * OBJ_IDS is attached to every row of the item set stored in the state under
 * "attachments_itemset". The bulk update page is then refreshed, showing a success alert from the
 * BulkUpdateComponent model. handleEvent passes the other events to the superclass and turns their
 * failures into alerts on the model or the request.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.IOException;
import java.util.Locale;

public class BulkUpdateAttachmentSelectorEventHandler extends
		AttachmentSelectorEventHandler {
	public BulkUpdateAttachmentSelectorEventHandler(ExcaliburComponent handler) {
		super(handler);
	}

	/**
	 * Any exception from attaching or redirecting makes this return false rather than propagate.
	 */
	public boolean handlRedirectEvents(String event, String curStateId,
			PageRequest request) throws Exception {
		if (!this.eventTargetedForThisComponent(request))
			return false;

		XDConnection con = UIHelper.getSavedXDConnection(request);
		boolean eventHandled = false;
		String url = null;
		try {
			if (event.equals("attachtoitems")) {
				{
					boolean success = doAttachToItems(curStateId, request);
					String invokerPage = "BulkUpdatePage";
					url = UIHelper.createPageURL(request, invokerPage,
							"refresh", "STATE=" + curStateId);
					// doAttachToItems returns true on every path that does not throw, so a
					// completed attach always leads to the redirect.
					if (success) {
						eventHandled = true;
					}
				}
			}
			if (eventHandled) {
				UIHelper.redirect(request, url);
			}
		} catch (Exception e) {
			eventHandled = false;
		}
		return eventHandled;

	}

	/**
	 * Events for other components get the saved model back untouched; a null event returns a null
	 * model.
	 */
	public ExcaliburComponentModel handleEvent(String event,
			String curStateId, PageRequest request) throws ExcaliburException {
		ExcaliburComponentModel model = null;
		request.getXMLData();
		try {
			if (!this.eventTargetedForThisComponent(request))
				return getSavedModel(curStateId, request);
			if (event == null) {
				event = "noop";
			} else {
				model = super.handleEvent(event, curStateId, request);
			}
		} catch (XDException e) {
			Output.write(e);
			e.printStackTrace();
			// XD errors are put on the model unless it already holds one, so the first error is
			// kept; when there is no model, the alert goes on the request.
			try {
				model = getModel(curStateId, request);
				if (model != null) {
					// don't overwrite a prior error
					if (!model.getHasError()) {
						XDConnection con = model.getXDConnection();
						Locale locale = null;
						if (con != null)
							locale = ((XDBaseConnection) con).getXDLocaleInfo()
									.getLocale();
						if (locale != null)
							model.setAlert(e.getLocalizedMessage(locale));
						else
							model.setAlert(e.getLocalizedMessage());
						model.setException(e);
						model.setHasError(true);
					}
				} else {
					UIHelper.addAlert(request, e.getLocalizedMessage(), e);
				}
			} catch (Exception eignore) {
				// eat the exception, even reporting back to model did not work
			}
		} catch (Exception e) { // non-XD errors gets reported via addAlert
			Output.write(e);
			try {
				model = getModel(curStateId, request);
			} catch (Exception eignore) {
				// eat the exception, we got a error report, it's ok if didn't
				// work
			}
			// Non-XD errors are added to the request only when the model has not already recorded
			// its own error.
			if (model == null || !model.getHasError())
				UIHelper.addAlert(request, e.getMessage(), e);
		}
		return model;
	}

	
	/**
	 * Attaches every selected attachment to every row, e.g. 2 ids and 3 rows give 6 attach calls.
	 * A PKeyUsedException is skipped so the rest continue; any other XD error sets this model's
	 * alert and is rethrown.
	 */
	protected boolean doAttachToItems(String curStateID, PageRequest request)
			throws XDException, IOException, Exception {
		ResultsModel model = getModel(curStateID, request);
		String[] objIds = ExcaliburUtil.getParameterValues(request, _handler,
				"OBJ_IDS");
		ExcaliburUtil eu = new ExcaliburUtil();
		XDItemSet itemSet = (XDItemSet) eu.getStateAttribute(curStateID,
				request, "attachments_itemset");
		if (objIds != null) {
			for (int i = 0; i < objIds.length; i++) {
				XDObject xdObject = ((XDBaseConnection) model.getXDConnection()).getXDObject(objIds[i]);
				XDAttachment att = (XDAttachment) xdObject.getMetamodelXDObject();
				for (int j = 0; j < itemSet.getNumberOfRows(); j++) {
					XDItem item = itemSet.getXDItem(j);
					try {
						// att is replaced by each call's result, so the next row is attached using
						// the returned attachment.
						att = att.attachToXDObject(item);
					} catch (XDException ex){
						String errMsg = ex.getLocalizedMessage(((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());
						if (ex instanceof XDEditException.PKeyUsedException){
							continue;
						}
						else {							
							model.setAlert(errMsg);
							model.setHasError(true);
							throw ex;
						}
					}
				}
			}

			String invokerComponent = "BulkUpdateComponent";
			ExcaliburComponentModel invokerModel = ExcaliburUtil.getModel(
					curStateID, invokerComponent, request);
			// The success message replaces any earlier alert on the invoking component's model.
			invokerModel.resetAlert();
			String message = LocalizationHelper
					.getLocalizedAlertMessage(request,
							"Excalibur.BulkUpdateAttachmentComponent.SUCCESS_INFO");

			invokerModel.setAlert(message);
			return true;
		}
		return true;
	}

}
