package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;

/**
 * One step of a relation path: the class reached, and the pointer that leads there (followed
 * forward, OUTGOING, or backward from the class that holds it, INCOMING). The first node of a
 * path has no pointer.
 */
public class XDRelationNodeImp implements XDRelationNode
{
	final XDClassImp _class;
	final MetaProperty _pointer;
	final XDRelationDirectionENC _direction;

	XDRelationNodeImp(XDClassImp cls, MetaProperty pointer, XDRelationDirectionENC direction)
	{
		_class = cls;
		_pointer = pointer;
		_direction = direction;
	}

	public XDClass getXDClass()
	{
		return _class;
	}

	/** The pointer, as a property of the class that holds it; null on the first node. */
	public XDProperty getXDProperty() throws XDException
	{
		if (_pointer == null)
			return null;
		XDClassImp holder = _direction == XDRelationDirectionENC.INCOMING ? _class : _class._connection.wrap(_pointer.owner);
		return holder.getClassProperty(_pointer);
	}

	public XDRelationDirectionENC getRelationDirection()
	{
		return _direction;
	}

	public String toString()
	{
		if (_pointer == null)
			return _class.getDBName();
		return (_direction == XDRelationDirectionENC.INCOMING ? "<" : ">") + _pointer.dbName + ":" + _class.getDBName();
	}
}
