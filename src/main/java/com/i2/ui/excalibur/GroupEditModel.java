package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Hashtable;

/**
 * Model of the group edit page: several items of one form in a grid. Per item (the row's XDItem)
 * it keeps the edit operation chosen for the next save, whether the row was edited, marked or
 * marked for delete, whether the item has notes or attachments, and the operation of a row whose
 * save failed; per row number (String) the message shown on the row.
 */
public class GroupEditModel extends BaseEditModel
{
	private Hashtable _editOperations = new Hashtable();
	private Hashtable _editStatus = new Hashtable();
	private Hashtable _markedItems = new Hashtable();
	private Hashtable _markedForDelete = new Hashtable();
	private Hashtable _notes = new Hashtable();
	private Hashtable _attachments = new Hashtable();
	private Hashtable _editOperationsForError = new Hashtable();
	private Hashtable _rowAlerts = new Hashtable();
	private Hashtable _rowErrors = new Hashtable();

	private String _rowIndex = null;
	private String _errorRowIndex = null;
	private boolean _formModified = false;
	private boolean _showNotesAndAttachments = false;
	private boolean _pushpin = false;
	private boolean _disablePushPin = false;

	public GroupEditModel(XDConnection conn, XDItemSet itemSet, String cancelPage, String cancelURL,
		String stateId, String page)
	{
		super(conn, itemSet, cancelPage, cancelURL, stateId, page);
	}

	/**
	 * Clears the alerts, and with them the row messages and row errors once they were shown.
	 */
	public void resetAlert()
	{
		super.resetAlert();
		_rowAlerts.clear();
		_rowErrors.clear();
	}

	/**
	 * @return the operation the next save runs on the item; NOOP when none was chosen
	 */
	public XDEditOperationENC getEditOperation(XDItem item)
	{
		XDEditOperationENC operation = item == null ? null : (XDEditOperationENC) _editOperations.get(item);
		return operation == null ? XDEditOperationENC.NOOP : operation;
	}

	public void setEditOperation(XDItem item, XDEditOperationENC operation)
	{
		if (item == null)
			return;
		if (operation == null)
			_editOperations.remove(item);
		else
			_editOperations.put(item, operation);
	}

	/**
	 * @return true when the row takes part in the next save
	 */
	public boolean getEditStatus(XDItem item)
	{
		return getFlag(_editStatus, item);
	}

	public void setEditStatus(XDItem item, boolean edited)
	{
		setFlag(_editStatus, item, edited);
	}

	public boolean isItemMarked(XDItem item)
	{
		return getFlag(_markedItems, item);
	}

	public void markItem(XDItem item, boolean marked)
	{
		setFlag(_markedItems, item, marked);
	}

	public boolean getMarkedForDelete(XDItem item)
	{
		return getFlag(_markedForDelete, item);
	}

	public void setMarkedForDelete(XDItem item, boolean marked)
	{
		setFlag(_markedForDelete, item, marked);
	}

	public boolean hasNotes(XDItem item)
	{
		return getFlag(_notes, item);
	}

	public void setNotes(XDItem item, boolean hasNotes)
	{
		setFlag(_notes, item, hasNotes);
	}

	public boolean hasAttachments(XDItem item)
	{
		return getFlag(_attachments, item);
	}

	public void setAttachments(XDItem item, boolean hasAttachments)
	{
		setFlag(_attachments, item, hasAttachments);
	}

	/**
	 * @return the operation of the row whose save failed (to be run again), or null
	 */
	public XDEditOperationENC getEditOperationForError(XDItem item)
	{
		if (item == null)
			return null;
		return (XDEditOperationENC) _editOperationsForError.get(item);
	}

	/**
	 * Keeps the operation of a row whose save failed; the one kept first stays until null forgets it.
	 */
	public void saveEditOperationForError(XDItem item, XDEditOperationENC operation)
	{
		if (item == null)
			return;
		if (operation == null)
			_editOperationsForError.remove(item);
		else if (!_editOperationsForError.containsKey(item))
			_editOperationsForError.put(item, operation);
	}

	public void clearEditOperationForError()
	{
		_editOperationsForError.clear();
	}

	/**
	 * @return the message of the row (its number as a string), or null
	 */
	public String getRowAlert(String rowIndex)
	{
		if (rowIndex == null)
			return null;
		return (String) _rowAlerts.get(rowIndex);
	}

	public void setRowAlert(String rowIndex, String alert)
	{
		if (rowIndex == null)
			return;
		if (alert == null)
			_rowAlerts.remove(rowIndex);
		else
			_rowAlerts.put(rowIndex, alert);
	}

	/**
	 * @return true when the row's message is an error
	 */
	public boolean getHasRowError(String rowIndex)
	{
		return rowIndex != null && Boolean.TRUE.equals(_rowErrors.get(rowIndex));
	}

	public void setHasRowError(String rowIndex, boolean hasError)
	{
		if (rowIndex == null)
			return;
		if (hasError)
			_rowErrors.put(rowIndex, Boolean.TRUE);
		else
			_rowErrors.remove(rowIndex);
	}

	/**
	 * @return the row(s) the last row event was for ("|"-separated row numbers), or null
	 */
	public String getRowIndex()
	{
		return _rowIndex;
	}

	public void setRowIndex(String rowIndex)
	{
		_rowIndex = rowIndex;
	}

	public String getErrorRowIndex()
	{
		return _errorRowIndex;
	}

	public void setErrorRowIndex(String rowIndex)
	{
		_errorRowIndex = rowIndex;
	}

	public boolean isFormModified()
	{
		return _formModified;
	}

	public void setFormModified(boolean modified)
	{
		_formModified = modified;
	}

	public boolean getShowNotesAndAttachments()
	{
		return _showNotesAndAttachments;
	}

	public void setShowNotesAndAttachments(boolean show)
	{
		_showNotesAndAttachments = show;
	}

	public boolean isPushpin()
	{
		return _pushpin;
	}

	public void setPushpin(boolean pushpin)
	{
		_pushpin = pushpin;
	}

	public boolean isDisablePushPin()
	{
		return _disablePushPin;
	}

	public void setDisablePushPin(boolean disable)
	{
		_disablePushPin = disable;
	}

	/**
	 * @return a copy of this model for a pinned page in the new state: the rows with their
	 * unsaved values in an item set of their own, with the row settings carried over
	 */
	public GroupEditModel cloneModel(String newStateId) throws XDException
	{
		XDItemSet copy = EditModel.copyItemSet(_xdItemSet);
		GroupEditModel clone = new GroupEditModel(getXDConnection(), copy, getCancelPage(), getCancelURL(),
			newStateId, getPage());
		copySettingsTo(clone);
		clone._formModified = _formModified;
		clone._showNotesAndAttachments = _showNotesAndAttachments;
		for (int i = 0; i < _xdItemSet.getNumberOfRows() && i < copy.getNumberOfRows(); i++)
		{
			XDItem from = _xdItemSet.getXDItem(i);
			XDItem to = copy.getXDItem(i);
			copyEntry(_editOperations, clone._editOperations, from, to);
			copyEntry(_editStatus, clone._editStatus, from, to);
			copyEntry(_markedItems, clone._markedItems, from, to);
			copyEntry(_markedForDelete, clone._markedForDelete, from, to);
			copyEntry(_notes, clone._notes, from, to);
			copyEntry(_attachments, clone._attachments, from, to);
		}
		return clone;
	}

	private static void copyEntry(Hashtable from, Hashtable to, XDItem fromItem, XDItem toItem)
	{
		Object value = from.get(fromItem);
		if (value != null)
			to.put(toItem, value);
	}

	private static boolean getFlag(Hashtable table, XDItem item)
	{
		return item != null && Boolean.TRUE.equals(table.get(item));
	}

	private static void setFlag(Hashtable table, XDItem item, boolean value)
	{
		if (item == null)
			return;
		if (value)
			table.put(item, Boolean.TRUE);
		else
			table.remove(item);
	}

}
