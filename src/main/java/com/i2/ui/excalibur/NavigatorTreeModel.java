package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;

import java.util.Hashtable;

/**
 * The navigator tree of a class: its relations and subclasses as a tree of NavigatorTreePad
 * nodes that opens on demand, and the node the user chose (the current pad). The caller (results,
 * search or edit page) reads the current pad when it gets EVENT=applynavigator.
 */
public class NavigatorTreeModel extends ExcaliburComponentModel
{
	protected NavigatorTreePad _root = null;
	protected NavigatorTreePad _current = null;
	/** Pad id to pad. */
	protected Hashtable _pads = new Hashtable();
	protected int _nextId = 0;
	protected String _invoker = null;
	protected String _applyURL = null;

	/**
	 * @param xdClass the class at the root of the tree
	 * @param invoker the name of the calling component
	 * @param applyURL the caller's page; EVENT=applynavigator is added to it
	 * @param cancelURL the caller's page without a choice
	 */
	public NavigatorTreeModel(XDConnection xdConn, XDClass xdClass, String invoker, String applyURL, String cancelURL,
		String stateId, String page) throws XDException
	{
		super(xdConn, stateId, page);
		if (xdClass == null)
			throw new XDException("The navigator needs a class (CLS_NAME)");
		_invoker = invoker;
		_applyURL = applyURL;
		setCancelURL(cancelURL);
		setReturnHandler(invoker);
		_root = createPad(NavigatorTreePad.Type.ROOT, xdClass, xdClass.getInitialXDRelationPath(), null);
		_root.loadChildren(this);
		_root.setExpanded(true);
		_current = _root;
	}

	NavigatorTreePad createPad(NavigatorTreePad.Type type, XDClass xdClass, XDRelationPath path, XDProperty pointer)
	{
		String id = "p" + (_nextId++);
		NavigatorTreePad pad = new NavigatorTreePad(id, type, xdClass, path, pointer);
		_pads.put(id, pad);
		return pad;
	}

	public NavigatorTreePad getRootPad()
	{
		return _root;
	}

	/**
	 * @return the node the user chose; the root until one is chosen
	 */
	public NavigatorTreePad getCurrentNavigatorTreePad()
	{
		return _current;
	}

	/**
	 * @return the node with the id, or null
	 */
	public NavigatorTreePad getPad(String id)
	{
		return id == null ? null : (NavigatorTreePad) _pads.get(id);
	}

	/**
	 * Opens the node, working out its children the first time.
	 */
	public void expand(String id) throws XDException
	{
		NavigatorTreePad pad = getPad(id);
		if (pad == null)
			return;
		pad.loadChildren(this);
		pad.setExpanded(true);
	}

	public void collapse(String id)
	{
		NavigatorTreePad pad = getPad(id);
		if (pad != null)
			pad.setExpanded(false);
	}

	/**
	 * Makes the node (a class node, not a folder) the chosen one.
	 * @return whether a node was chosen
	 */
	public boolean select(String id)
	{
		NavigatorTreePad pad = getPad(id);
		if (pad == null || pad.isFolder())
			return false;
		_current = pad;
		return true;
	}

	public String getInvoker()
	{
		return _invoker;
	}

	public String getApplyURL()
	{
		return _applyURL;
	}
}
