package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;

import java.util.ArrayList;
import java.util.List;

/**
 * A path through the pointer graph: from a class, along pointers forward (to the class pointed
 * at) or backward (to a class whose pointer points at the class reached). Paths do not change;
 * each step gives a new path.
 */
public class XDRelationPathImp implements XDRelationPath
{
	private final List _nodes;

	private XDRelationPathImp(List nodes)
	{
		_nodes = nodes;
	}

	static XDRelationPathImp start(XDClassImp cls)
	{
		List nodes = new ArrayList();
		nodes.add(new XDRelationNodeImp(cls, null, null));
		return new XDRelationPathImp(nodes);
	}

	/** The nodes, the start class first. */
	XDRelationNodeImp[] nodes()
	{
		return (XDRelationNodeImp[]) _nodes.toArray(new XDRelationNodeImp[_nodes.size()]);
	}

	/** Whether this path begins with all the nodes of the other. */
	boolean startsWith(XDRelationPathImp other)
	{
		if (other._nodes.size() > _nodes.size())
			return false;
		for (int i = 0; i < other._nodes.size(); i++)
		{
			if (!_nodes.get(i).toString().equals(other._nodes.get(i).toString()))
				return false;
		}
		return true;
	}

	private XDRelationNodeImp terminal()
	{
		return (XDRelationNodeImp) _nodes.get(_nodes.size() - 1);
	}

	private XDRelationPathImp with(XDRelationNodeImp node)
	{
		List nodes = new ArrayList(_nodes);
		nodes.add(node);
		return new XDRelationPathImp(nodes);
	}

	public XDRelationNode getTerminalXDRelationNode()
	{
		return terminal();
	}

	public XDRelationNode[] getAllNodes()
	{
		return (XDRelationNode[]) _nodes.toArray(new XDRelationNode[_nodes.size()]);
	}

	/**
	 * The paths one step longer: along each pointer of the class reached, and back along each
	 * pointer of another class that points at it (the root class's pointers are left out of the
	 * latter, as every class has them).
	 */
	public XDRelationPath[] getXDRelationPaths()
	{
		XDClassImp t = terminal()._class;
		XDBaseConnectionImp conn = t._connection;
		List out = new ArrayList();
		List props = t._meta.properties;
		for (int i = 0; i < props.size(); i++)
		{
			MetaProperty p = (MetaProperty) props.get(i);
			if (p.isPointer())
				out.add(with(new XDRelationNodeImp(conn.wrap(p.target), p, XDRelationDirectionENC.OUTGOING)));
		}
		MetaClass root = conn.meta().getRoot();
		List classes = conn.meta().getClasses();
		for (int i = 0; i < classes.size(); i++)
		{
			MetaClass c = (MetaClass) classes.get(i);
			if (c == root)
				continue;
			for (int j = 0; j < c.ownProperties.size(); j++)
			{
				MetaProperty p = (MetaProperty) c.ownProperties.get(j);
				if (p.isPointer() && t._meta.isA(p.target))
					out.add(with(new XDRelationNodeImp(conn.wrap(c), p, XDRelationDirectionENC.INCOMING)));
			}
		}
		return (XDRelationPath[]) out.toArray(new XDRelationPath[out.size()]);
	}

	/** The path one step on, along the pointer of the class reached. */
	public XDRelationPath getXDRelationPathOut(XDFormProperty pointer) throws XDException
	{
		MetaProperty p = meta(pointer);
		XDClassImp t = terminal()._class;
		if (!t._meta.hasProperty(p))
			throw new XDException(t.getLabel() + " has no pointer " + p.dbName);
		return with(new XDRelationNodeImp(t._connection.wrap(p.target), p, XDRelationDirectionENC.OUTGOING));
	}

	/** The path one step on, back along a pointer that points at the class reached, to the class of the pointer's form. */
	public XDRelationPath getXDRelationPathIn(XDFormProperty pointer) throws XDException
	{
		MetaProperty p = meta(pointer);
		XDClassImp t = terminal()._class;
		if (!t._meta.isA(p.target) && !p.target.isA(t._meta))
			throw new XDException(p.dbName + " does not point at " + t.getLabel());
		XDClassImp holder = (XDClassImp) ((XDFormPropertyImp) pointer)._form.getQueryXDClass();
		if (!holder._meta.hasProperty(p))
			holder = t._connection.wrap(p.owner);
		return with(new XDRelationNodeImp(holder, p, XDRelationDirectionENC.INCOMING));
	}

	private static MetaProperty meta(XDFormProperty pointer) throws XDException
	{
		if (!(pointer instanceof XDFormPropertyImp) || !((XDFormPropertyImp) pointer)._meta.isPointer())
			throw new XDException((pointer == null ? "No property" : pointer.getLabel()) + " is not a pointer");
		return ((XDFormPropertyImp) pointer)._meta;
	}

	/** The same path, ending at a subclass of the class reached. */
	public XDRelationPath getXDRelationPathAtSubclass(XDClass subclass) throws XDException
	{
		XDRelationNodeImp t = terminal();
		if (!(subclass instanceof XDClassImp) || !((XDClassImp) subclass)._meta.isA(t._class._meta))
			throw new XDException(subclass + " is not a subclass of " + t._class.getLabel());
		List nodes = new ArrayList(_nodes);
		nodes.set(nodes.size() - 1, new XDRelationNodeImp((XDClassImp) subclass, t._pointer, t._direction));
		return new XDRelationPathImp(nodes);
	}

	/** This path followed by the steps of the other, which starts at the class this one reaches. */
	public XDRelationPath extend(XDRelationPath path) throws XDException
	{
		if (!(path instanceof XDRelationPathImp))
			throw new XDException("Not a relation path of this connection");
		List other = ((XDRelationPathImp) path)._nodes;
		List nodes = new ArrayList(_nodes);
		for (int i = 1; i < other.size(); i++)
			nodes.add(other.get(i));
		return new XDRelationPathImp(nodes);
	}

	public boolean equals(Object o)
	{
		return o instanceof XDRelationPathImp && toString().equals(o.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < _nodes.size(); i++)
			b.append(_nodes.get(i));
		return b.toString();
	}
}
