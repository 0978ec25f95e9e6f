/*
 * Adds one text note to every item of a bulk-update selection. "load" builds a
 * BulkUpdateNotesModel from the state attribute "notes_itemset", stores it, and sets popup
 * presentation, the "add" action and no selected note. "popupOK" reads title, text, type and add
 * option from the request, fills a single S_TXD_CLASS row and executes it once per item with that
 * item's object ID, then sets a success alert. Other events return the stored model, and redirect
 * events are never taken.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class BulkUpdateNotesEventHandler extends ExcaliburEventHandler
{
	public BulkUpdateNotesEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}
	/**
	 * handleEvent
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId,
			PageRequest request) throws ExcaliburException
	{
		try
		{
			System.out.println("Handling Event:: " + event + " for State:: " + curStateId);
			// A null event becomes "noop" so the string comparisons below cannot fail on null; it
			// then falls through to returning the stored model.
			if(event == null)
			{
				event = "noop";
			}
			// Create a model
			BulkUpdateNotesModel notesModel = null;
			if( !eventTargetedForThisComponent(request) )
				return (BulkUpdateNotesModel) ExcaliburUtil.getModel(
					curStateId, _handler.getComponentName(), request);

			if( event.equalsIgnoreCase("load") )
				notesModel =
					(BulkUpdateNotesModel)doInitModel(curStateId, request);
			else if(event.equals("popupOK"))
				notesModel =
					(BulkUpdateNotesModel)handlePopupOK(request,
						 curStateId);
			else
				// Otherwise it's an internal state modification event we just
				// retrieve the model
				notesModel = (BulkUpdateNotesModel) ExcaliburUtil.getModel(
					curStateId, _handler.getComponentName(), request);

			return notesModel;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * handlRedirectEvents
	 * @param event
	 * @param curStateId
	 * @param request
	 * @return boolean
	 * @throws Exception
	 */
	public boolean handlRedirectEvents(String event, String curStateId,
			PageRequest request) throws Exception
	{
		// Both paths return false, so this component never asks for a redirect.
		if( !eventTargetedForThisComponent(request) )
			return false;
		return false;
	}
	/***
	 * doInitModel
	 * @param curStateId
	 * @param request
	 * @return ExcaliburComponentModel
	 * @throws Exception
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		//create an initialized model for this component based on the current state
		XDConnection con = UIHelper.getSavedXDConnection(request);
		String page = (String) ExcaliburUtil.getParameter(request, _handler, "page");
		new ExcaliburUtil( );
		XDItemSet itemSet = (XDItemSet) ExcaliburUtil.getStateAttribute(
				curStateId, request, "notes_itemset");

		BulkUpdateNotesModel model = new BulkUpdateNotesModel(con, curStateId, page, itemSet);

		// check if the notes component is in read-only mode
		String isReadOnly = getQueryString( request,
				"isReadOnly" );
		if( isReadOnly != null )
		{
			model.setReadOnly(isReadOnly);
		}

		// set up invoker page and sub page name
		String invokerPage = (String) ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		model.setInvokerPage(invokerPage);
		String presName = "popup";
		model.setPresentationName(presName);
		// -1 means no existing note is selected, which matches the "add" action.
		model.setSelectedNoteIndex(-1);
		model.setAction("add");
		ExcaliburUtil.setModel( curStateId, _handler.getComponentName(),
				request, model );
		return model;
	}
	/**
	 * handlePopupOK
	 * @param request
	 * @param curStateId
	 * @return ExcaliburComponentModel
	 * @throws Exception
	 */
	protected ExcaliburComponentModel handlePopupOK( PageRequest request, String curStateId)
			throws Exception
	{
		// Needs the model stored by doInitModel; its item set gives the targets.
		BulkUpdateNotesModel model =
			(BulkUpdateNotesModel) ExcaliburUtil.getModel(curStateId,
				_handler.getComponentName(), request);
		XDItemSet itemSet = model.getXDItemSet();
		// get note data from the request
		String label = (String) ExcaliburUtil.getParameter(request, _handler, "NOTE_TITLE");
		String text = (String) ExcaliburUtil.getParameter(request, _handler, "NOTE_TEXT");
		String type = (String) ExcaliburUtil.getParameter(request, _handler, "NOTE_TYPE");
		String option = (String) ExcaliburUtil.getParameter(request, _handler, "ADD_OPTION");
		int rows = itemSet.getNumberOfRows();
		XDClass cls = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName(
			"S_TXD_CLASS");
		XDForm frm = cls.getDetailEditXDForm();
		XDFormProperty propTitle = frm.getXDFormPropertyByDBName("S_TXD_NAME");
		XDFormProperty propText = frm.getXDFormPropertyByDBName("S_TXD_TEXT");
		XDFormProperty pointerType = frm.getXDFormPropertyByDBName("S_TXD_ITY_ID");
		XDFormProperty
			propType = (XDFormProperty)((XDProperty)pointerType).getPointedPrimaryKeyByDBName("S_ITY_NAME");
		XDFormProperty propEntityID = frm.getXDFormPropertyByDBName("S_TXD_ENTITY_ID");
		XDItemSet notesSet = frm.getXDItemSet();
		// One row is reused for every target; only the entity ID and edit operation change per
		// iteration.
		notesSet.insertRowAtBeginning();
		XDItem noteItem = notesSet.getXDItem(0);
		noteItem.setStringValue(propTitle, label);
		noteItem.setStringValue(propText, text);
		noteItem.setStringValue(propType, type);
		// attach the same note to every item in the set
		for (int i = 0; i < rows; i++)
		{
			XDItem item = (XDItem) itemSet.getXDItem(i);
			noteItem.setStringValue(propEntityID, ((XDObject)item).getObjectID());

			// "overwrite" uses INSERTORMODIFY; any other option uses INSERT.
			if (option.equals("overwrite"))
			{
				noteItem.setEditOperation(XDEditOperationENC.INSERTORMODIFY);
			}
			else
			{
				noteItem.setEditOperation(XDEditOperationENC.INSERT);
			}

			try
			{
				// An exception stops the loop; edits already executed for earlier items are not
				// undone here.
				noteItem.executeEdit();
			}
			catch (XDException ex)
			{
				String errMsg = ex.getLocalizedMessage(
					((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());

				model.setAlert(errMsg);
				model.setHasError(true);
				throw(ex);
			}
			// editstatus FAILED
			if (noteItem.getEditStatus() == XDEditStatusENC.FAILED && option.equals("overwrite"))
			{
				// A FAILED status raises only in overwrite mode; in add mode a failed insert for
				// one item is passed over and the loop goes on.
				XDException ex = noteItem.getEditXDException();

				String errMsg = ex.getLocalizedMessage(
					((XDBaseConnection) model.getXDConnection()).getXDLocaleInfo().getLocale());

				model.setAlert(errMsg);
				model.setHasError(true);
				throw(ex);
			}
		}

		//SUCCESS Message
		String message = LocalizationHelper.getLocalizedAlertMessage(request,
				"Excalibur.BulkUpdateNotesComponent.SUCCESS_INFO");
		// Resetting first clears any earlier alert before the success text is set.
		model.resetAlert();
		model.setAlert(message);

		String presName = "popup";
		model.setPresentationName(presName);
		return model;
	}
}
