package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the navigator tree. A class node (the root, a class reached through a relation, or a
 * subclass) holds its relation path from the root class; below it are up to three folders: the
 * classes it points to (OUTFOLDER), the classes that point to it (INFOLDER) and its subclasses
 * (SUBCLASSFOLDER). A folder has the class and path of the class node above it. Children are
 * worked out when a node is first opened.
 */
public class NavigatorTreePad extends DefaultMutableTreeNode
{
	/** The kinds of node. */
	public static final class Type
	{
		public static final Type ROOT = new Type("ROOT");
		public static final Type OUTFOLDER = new Type("OUTFOLDER");
		public static final Type INFOLDER = new Type("INFOLDER");
		public static final Type SUBCLASSFOLDER = new Type("SUBCLASSFOLDER");
		public static final Type OUTGOING = new Type("OUTGOING");
		public static final Type INCOMING = new Type("INCOMING");
		public static final Type SUBCLASS = new Type("SUBCLASS");

		private final String _name;

		private Type(String name)
		{
			_name = name;
		}

		public String toString()
		{
			return _name;
		}
	}

	protected String _id = null;
	protected Type _type = null;
	protected XDClass _xdClass = null;
	protected XDRelationPath _relationPath = null;
	/** The pointer of a relation node, else null. */
	protected XDProperty _pointer = null;
	protected boolean _loaded = false;
	protected boolean _expanded = false;

	public NavigatorTreePad(String id, Type type, XDClass xdClass, XDRelationPath relationPath, XDProperty pointer)
	{
		_id = id;
		_type = type;
		_xdClass = xdClass;
		_relationPath = relationPath;
		_pointer = pointer;
	}

	public String getId()
	{
		return _id;
	}

	public Type getType()
	{
		return _type;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	/**
	 * @return the relation path from the root class to this node's class
	 */
	public XDRelationPath getXDRelationPath()
	{
		return _relationPath;
	}

	/**
	 * @return the pointer of a relation node, else null
	 */
	public XDProperty getPointer()
	{
		return _pointer;
	}

	public boolean isFolder()
	{
		return _type == Type.OUTFOLDER || _type == Type.INFOLDER || _type == Type.SUBCLASSFOLDER;
	}

	public boolean isExpanded()
	{
		return _expanded;
	}

	public void setExpanded(boolean expanded)
	{
		_expanded = expanded;
	}

	/**
	 * Works out the children once: the folders of a class node, the classes of a folder.
	 * @param model gives the ids of the new nodes
	 */
	public void loadChildren(NavigatorTreeModel model) throws XDException
	{
		if (_loaded)
			return;
		_loaded = true;
		if (isFolder())
		{
			loadFolder(model);
			return;
		}
		Type[] folders = { Type.OUTFOLDER, Type.INFOLDER, Type.SUBCLASSFOLDER };
		for (int i = 0; i < folders.length; i++)
		{
			NavigatorTreePad folder = model.createPad(folders[i], _xdClass, _relationPath, null);
			folder.loadFolder(model);
			folder._loaded = true;
			if (folder.getChildCount() > 0)
				add(folder);
		}
	}

	private void loadFolder(NavigatorTreeModel model) throws XDException
	{
		if (_type == Type.SUBCLASSFOLDER)
		{
			XDClass[] children = _xdClass.getChildren();
			for (int i = 0; children != null && i < children.length; i++)
				add(model.createPad(Type.SUBCLASS, children[i], _relationPath.getXDRelationPathAtSubclass(children[i]), null));
			return;
		}
		XDRelationDirectionENC wanted = _type == Type.OUTFOLDER ? XDRelationDirectionENC.OUTGOING : XDRelationDirectionENC.INCOMING;
		XDRelationPath[] paths = _relationPath.getXDRelationPaths();
		Vector seen = new Vector();
		for (int i = 0; paths != null && i < paths.length; i++)
		{
			XDRelationNode node = paths[i].getTerminalXDRelationNode();
			if (node == null || node.getRelationDirection() != wanted || node.getXDClass() == null)
				continue;
			String key = node.getXDClass().getDBName() + "/" + (node.getXDProperty() == null ? "" : node.getXDProperty().getDBName());
			if (seen.contains(key))
				continue;
			seen.addElement(key);
			add(model.createPad(_type == Type.OUTFOLDER ? Type.OUTGOING : Type.INCOMING, node.getXDClass(), paths[i],
					node.getXDProperty()));
		}
	}
}
