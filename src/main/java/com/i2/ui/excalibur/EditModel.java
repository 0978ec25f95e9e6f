package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Model of the edit page: one item (row 0 of the item set) and, for a compound form or related
 * classes opened from the page, one related model per related form. The models form a tree: the
 * root is the model the page was loaded with; every related model lives in a sibling state of the
 * root's state and is found through the root by its state or by its relation path from the root.
 */
public class EditModel extends BaseEditModel
{
	private EditModel _root = null;
	private EditModel _ancestor = null;
	private Vector _children = new Vector();

	/** On the root: all models of the tree, the root first. */
	private Vector _allEditModels = null;
	/** On the root: state id (String) to model. */
	private Hashtable _stateMapping = null;
	/** On the root: relation path from the root (String) to model. */
	private Hashtable _relationMapping = null;

	/** State of the related model (String) to the pointer linking it (XDProperty). */
	private Hashtable _editedPointers = new Hashtable();

	private boolean _modify = false;
	private boolean _move = false;
	private boolean _modified = false;
	private boolean _pushpin = false;
	private boolean _disablePushPin = false;

	/**
	 * A root model.
	 */
	public EditModel(XDConnection conn, XDItemSet itemSet, String cancelPage, String cancelURL,
		String stateId, String page) throws XDException
	{
		super(conn, itemSet, cancelPage, cancelURL, stateId, page);
		_root = this;
		_allEditModels = new Vector();
		_stateMapping = new Hashtable();
		_relationMapping = new Hashtable();
		_allEditModels.addElement(this);
		if (stateId != null)
			_stateMapping.put(stateId, this);
		String path = getRelationPathKey(itemSet);
		if (path != null)
			_relationMapping.put(path, this);
	}

	/**
	 * A related model below the ancestor, registered with the root.
	 */
	public EditModel(EditModel rootModel, EditModel ancestorModel, XDItemSet itemSet, String stateId)
		throws XDException
	{
		super(rootModel.getXDConnection(), itemSet, rootModel.getCancelPage(), rootModel.getCancelURL(),
			stateId, rootModel.getPage());
		_root = rootModel;
		_ancestor = ancestorModel;
		_showSystemFields = rootModel.getShowSystemFields();
		_xdClass = itemSet.getXDForm().getBaseXDClass();
		_currentXDFormName = itemSet.getXDForm().getLabel();
		XDObject obj = itemSet.getXDObject(0);
		_modify = obj != null && obj.getObjectID() != null;
		ancestorModel._children.addElement(this);
		rootModel._allEditModels.addElement(this);
		if (stateId != null)
			rootModel._stateMapping.put(stateId, this);
		String path = getRelationPathKey(itemSet);
		if (path != null)
			rootModel._relationMapping.put(path, this);
	}

	/**
	 * @return the relation path of the item set's form from the root, as a string; for the root
	 * form (which has none) the initial path of its base class
	 */
	private static String getRelationPathKey(XDItemSet itemSet) throws XDException
	{
		XDForm form = itemSet.getXDForm();
		XDRelationPath path = form.getXDRelationPath();
		if (path == null && form.getBaseXDClass() != null)
			path = form.getBaseXDClass().getInitialXDRelationPath();
		return path == null ? null : path.toString();
	}

	public EditModel getRootEditModel()
	{
		return _root;
	}

	public boolean isRootEditModel()
	{
		return _root == this;
	}

	/**
	 * @return the related models directly below this one (EditModel)
	 */
	public Vector getChildren()
	{
		return _children;
	}

	/**
	 * @return every model of the tree (EditModel), the root first
	 */
	public Vector getAllEditModels()
	{
		return _root._allEditModels;
	}

	/**
	 * @return the model of the tree that lives in the state, or null
	 */
	public EditModel getEditModelGivenState(String stateId)
	{
		if (stateId == null)
			return null;
		return (EditModel) _root._stateMapping.get(stateId);
	}

	/**
	 * @return the model of the tree for the relation path from the root, or null
	 */
	public EditModel getEditModelGivenRelationPath(String relationPath)
	{
		if (relationPath == null)
			return null;
		return (EditModel) _root._relationMapping.get(relationPath);
	}

	/**
	 * Removes a related model and the models below it from the tree. Their related forms are
	 * taken off the root form too (unless the root form is compound, whose related forms belong to
	 * the form itself), so that a commit no longer saves them. The root is never removed.
	 */
	public void removeRelated(EditModel model) throws XDException
	{
		if (model == null || model.isRootEditModel() || !getAllEditModels().contains(model))
			return;
		for (int i = model._children.size() - 1; i >= 0; i--)
		{
			removeRelated((EditModel) model._children.elementAt(i));
		}
		if (model._ancestor != null)
			model._ancestor._children.removeElement(model);
		EditModel root = _root;
		root._allEditModels.removeElement(model);
		removeValue(root._stateMapping, model);
		removeValue(root._relationMapping, model);
		for (int i = 0; i < root._allEditModels.size(); i++)
		{
			EditModel other = (EditModel) root._allEditModels.elementAt(i);
			if (model.getState() != null)
				other._editedPointers.remove(model.getState());
		}
		XDForm rootForm = root.getXDItemSet().getXDForm();
		if (!rootForm.isCompound())
		{
			try
			{
				rootForm.removeRelatedXDForm(model.getXDItemSet().getXDForm());
			}
			catch (XDException e)
			{
				// the form was not related to the root form
			}
		}
	}

	private static void removeValue(Hashtable table, Object value)
	{
		Vector keys = new Vector();
		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (table.get(key) == value)
				keys.addElement(key);
		}
		for (int i = 0; i < keys.size(); i++)
			table.remove(keys.elementAt(i));
	}

	/**
	 * Records that the pointer links this model with the related model (the pointer is held by
	 * this model's item for an outgoing relation, by the related item for an incoming one).
	 */
	public void putEditedPointerMapping(EditModel relatedModel, XDProperty pointer)
	{
		if (relatedModel == null || pointer == null || relatedModel.getState() == null)
			return;
		_editedPointers.put(relatedModel.getState(), pointer);
	}

	/**
	 * @return state of the related model (String) to the pointer (XDProperty) whose item is edited
	 * on a related tab
	 */
	public Hashtable getEditedPointers()
	{
		return _editedPointers;
	}

	/**
	 * @return a copy of this model for a pinned page in the new state: the same item with its
	 * unsaved values in an item set of its own, so that the original page can be refreshed from
	 * the database without touching the copy. The related models are not copied.
	 */
	public EditModel cloneModel(String newStateId) throws XDException
	{
		XDItemSet copy = copyItemSet(_xdItemSet);
		EditModel clone = new EditModel(getXDConnection(), copy, getCancelPage(), getCancelURL(), newStateId,
			getPage());
		copySettingsTo(clone);
		clone._modify = _modify;
		clone._move = _move;
		clone._modified = _modified;
		clone._disablePushPin = false;
		return clone;
	}

	/**
	 * @return a new item set of the same form holding the rows of the given one with their
	 * values; the given item set itself when the form cannot give a separate one
	 */
	static XDItemSet copyItemSet(XDItemSet itemSet) throws XDException
	{
		XDForm form = itemSet.getXDForm();
		XDClass xdClass = form.getBaseXDClass();
		XDItemSet copy = null;
		try
		{
			copy = xdClass.createXDItemSet(form.getName(), XDFormTypeENC.EDIT);
		}
		catch (XDException e)
		{
			copy = null;
		}
		if (copy == null || copy == itemSet)
			return itemSet;
		copy.removeAllRows();
		for (int i = 0; i < itemSet.getNumberOfRows(); i++)
		{
			int row = copy.insertRowAtEnd();
			XDItem source = itemSet.getXDItem(i);
			XDItem target = copy.getXDItem(row);
			XDObject obj = itemSet.getXDObject(i);
			if (obj != null && obj.getObjectID() != null)
				copy.setXDObject(row, obj);
			source.copyValues(target);
			if (source.getEditOperation() != null)
				target.setEditOperation(source.getEditOperation());
		}
		return copy;
	}

	/**
	 * @return true when the item exists in the database (it is changed, not added, on save)
	 */
	public boolean isModify()
	{
		return _modify;
	}

	public void setModify(boolean modify)
	{
		_modify = modify;
	}

	/**
	 * @return true after the item was moved to another class
	 */
	public boolean isMove()
	{
		return _move;
	}

	public void setMove(boolean move)
	{
		_move = move;
	}

	/**
	 * @return true when the item holds values not saved yet
	 */
	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	/**
	 * @return true on a pinned copy of the page
	 */
	public boolean isPushpin()
	{
		return _pushpin;
	}

	public void setPushpin(boolean pushpin)
	{
		_pushpin = pushpin;
	}

	/**
	 * @return true while the page is being pinned (the original page waits for its copy)
	 */
	public boolean isDisablePushPin()
	{
		return _disablePushPin;
	}

	public void setDisablePushPin(boolean disable)
	{
		_disablePushPin = disable;
	}
}
