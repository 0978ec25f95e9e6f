package com.i2.explore.xdapi;

/** One step of a relation path: a class, and the pointer that leads to it. */
public interface XDRelationNode
{
	public XDClass getXDClass() throws XDException;
	public XDProperty getXDProperty() throws XDException;
	public XDRelationDirectionENC getRelationDirection() throws XDException;
}
