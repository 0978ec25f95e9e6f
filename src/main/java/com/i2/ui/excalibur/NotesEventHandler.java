package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * Handles the notes page of an item or a class. Events:
 * <br><b>load</b> lists the notes of the object stored as the state attribute NotesItem
 * (isReadOnly, invokerPage)
 * <br><b>view</b> shows the note NOTE_INDEX; <b>add</b> shows the form for a new note;
 * <b>cancel</b> goes back to the list
 * <br><b>popupOK</b> adds the note NOTE_TITLE, NOTE_TEXT of type NOTE_TYPE (a row of S_TXD_CLASS
 * annotating the object)
 * <br><b>delete</b> removes the note NOTE_INDEX
 */
public class NotesEventHandler extends ExcaliburEventHandler
{
	public NotesEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * An XD error is shown as the model's alert; any other failure is thrown.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request)
		throws ExcaliburException
	{
		NotesModel model = null;
		try
		{
			if (!eventTargetedForThisComponent(request))
				return (NotesModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
			if (event == null)
				event = "noop";
			if (event.equalsIgnoreCase("load"))
				return doInitModel(curStateId, request);

			model = getSavedModel(curStateId, request);
			if (event.equals("view"))
			{
				model.setSelectedNoteIndex(getNoteIndex(request));
				model.setAction(NotesModel.VIEW);
			}
			else if (event.equals("add"))
			{
				model.setSelectedNoteIndex(-1);
				model.setAction(NotesModel.ADD);
			}
			else if (event.equals("cancel"))
			{
				model.setSelectedNoteIndex(-1);
				model.setAction(NotesModel.VIEW);
			}
			else if (event.equals("popupOK"))
			{
				doAddNote(model, request);
			}
			else if (event.equals("delete"))
			{
				doDeleteNote(model, request);
			}
			return model;
		}
		catch (XDException e)
		{
			e.printStackTrace();
			if (model == null)
				throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
			model.setAlert(e.getLocalizedMessage(model.getLocale()));
			model.setException(e);
			model.setHasError(true);
			return model;
		}
		catch (ExcaliburException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * @return the model saved for the state
	 * @throws ExcaliburException when there is none (the session has probably expired)
	 */
	protected NotesModel getSavedModel(String curStateId, PageRequest request) throws ExcaliburException
	{
		NotesModel model = (NotesModel) ExcaliburUtil.getModel(curStateId, _handler.getComponentName(), request);
		if (model == null)
			throw new ExcaliburException("Model not available for : " + _handler.getComponentName()
				+ ".Session has probably expired");
		return model;
	}

	/**
	 * Builds the list of the notes of the object stored as the state attribute NotesItem (looked
	 * up in the state handed over and, failing that, in the request's STATE) and saves it.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{
		Object item = ExcaliburUtil.getStateAttribute(curStateId, request, "NotesItem");
		if (item == null)
			item = ExcaliburUtil.getStateAttribute(request.getParameter("STATE"), request, "NotesItem");
		if (item == null)
			throw new ExcaliburException("No item selected for notes. Session has probably expired");
		String page = ExcaliburUtil.getParameter(request, _handler, "page");
		NotesModel model = new NotesModel(UIHelper.getSavedXDConnection(request), curStateId, page, (XDObject) item);
		String isReadOnly = getQueryString(request, "isReadOnly");
		if (isReadOnly != null)
			model.setReadOnly(isReadOnly);
		model.setInvokerPage(ExcaliburUtil.getParameter(request, _handler, "invokerPage"));
		model.setPresentationName(NotesModel.PRESENTATION_LIST);
		model.setSelectedNoteIndex(-1);
		model.setAction(NotesModel.VIEW);
		ExcaliburUtil.setModel(curStateId, _handler.getComponentName(), request, model);
		return model;
	}

	private int getNoteIndex(PageRequest request)
	{
		String index = ExcaliburUtil.getParameter(request, _handler, "NOTE_INDEX");
		if (index == null || index.trim().length() == 0)
			return -1;
		return Integer.parseInt(index.trim());
	}

	/**
	 * Adds a note to the model's object.
	 */
	protected void doAddNote(NotesModel model, PageRequest request) throws Exception
	{
		String title = ExcaliburUtil.getParameter(request, _handler, "NOTE_TITLE");
		String text = ExcaliburUtil.getParameter(request, _handler, "NOTE_TEXT");
		String type = ExcaliburUtil.getParameter(request, _handler, "NOTE_TYPE");
		XDObject object = model.getXDObject();
		XDForm form = getNoteForm(model);
		XDItemSet notesSet = form.getXDItemSet();
		notesSet.removeAllRows();
		notesSet.insertRowAtBeginning();
		XDItem noteItem = notesSet.getXDItem(0);
		noteItem.setStringValue(form.getXDFormPropertyByDBName("S_TXD_NAME"), title);
		noteItem.setStringValue(form.getXDFormPropertyByDBName("S_TXD_TEXT"), text);
		XDFormProperty typePointer = form.getXDFormPropertyByDBName("S_TXD_ITY_ID");
		if (type != null && type.length() > 0)
			noteItem.setStringValue((XDFormProperty) ((XDProperty) typePointer).getPointedPrimaryKeyByDBName("S_ITY_NAME"),
				type);
		noteItem.setStringValue(form.getXDFormPropertyByDBName("S_TXD_ENTITY_ID"), object.getObjectID());
		noteItem.setEditOperation(XDEditOperationENC.INSERT);
		noteItem.executeEdit();
		if (noteItem.getEditStatus() == XDEditStatusENC.FAILED)
			throw noteItem.getEditXDException();
		model.resetAlert();
		model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.NotesComponent.SUCCESS_INFO"));
		model.setSelectedNoteIndex(-1);
		model.setAction(NotesModel.VIEW);
	}

	/**
	 * Removes the note NOTE_INDEX of the model's object: the note row with that title and text
	 * annotating the object.
	 */
	protected void doDeleteNote(NotesModel model, PageRequest request) throws Exception
	{
		int index = getNoteIndex(request);
		XDNote[] notes = model.getNotes();
		if (notes == null || index < 0 || index >= notes.length)
			return;
		XDNote note = notes[index];
		XDObject noteObject = findNoteObject(model, note);
		if (noteObject == null)
			throw new ExcaliburException("The note " + note.getLabel() + " was not found.");
		XDForm form = getNoteForm(model);
		XDItemSet itemSet = form.getXDItemSet();
		itemSet.removeAllRows();
		itemSet.insertRowAtBeginning();
		itemSet.setXDObject(0, noteObject);
		itemSet.setEditOperation(0, XDEditOperationENC.DELETE);
		if (!itemSet.executeEdit(0))
			throw itemSet.getEditXDException(0);
		model.resetAlert();
		model.setAlert(LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.NotesComponent.DELETE_INFO"));
		model.setSelectedNoteIndex(-1);
		model.setAction(NotesModel.VIEW);
	}

	private XDForm getNoteForm(NotesModel model) throws XDException
	{
		XDClass cls = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_TXD_CLASS");
		return cls.getDetailEditXDForm();
	}

	/**
	 * @return the stored note row of the note, found by the annotated object, title and text
	 */
	private XDObject findNoteObject(NotesModel model, XDNote note) throws XDException
	{
		if (note instanceof XDObject && ((XDObject) note).getObjectID() != null)
			return (XDObject) note;
		XDClass cls = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_TXD_CLASS");
		XDForm form = cls.getDefaultXDForm();
		XDForm helper = form.getHelperXDForm();
		helper.clearAllValues();
		helper.getXDFormPropertyByDBName("S_TXD_ENTITY_ID").setLiteralStringValue(model.getXDObject().getObjectID());
		XDItemSet itemSet = form.getXDItemSet();
		int rows;
		try
		{
			rows = itemSet.executeQuery();
		}
		finally
		{
			helper.clearAllValues();
		}
		XDFormProperty nameProp = form.getXDFormPropertyByDBName("S_TXD_NAME");
		XDFormProperty textProp = form.getXDFormPropertyByDBName("S_TXD_TEXT");
		for (int i = 0; i < rows; i++)
		{
			if (same(note.getLabel(), itemSet.getStringValue(i, nameProp))
				&& (textProp == null || same(note.getText(), itemSet.getStringValue(i, textProp))))
				return itemSet.getXDObject(i);
		}
		return null;
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
