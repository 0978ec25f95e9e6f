/*
 * Declares a path of relation nodes, with getters for its terminal node and all its nodes, and
 * methods that return new paths by following a pointer out or in, narrowing to a subclass, or
 * appending another path.
 */
package com.i2.explore.xdapi;

/** A path from a class along pointers to a related class. */
public interface XDRelationPath
{
	public XDRelationNode getTerminalXDRelationNode() throws XDException;
	public XDRelationNode[] getAllNodes() throws XDException;
	public XDRelationPath[] getXDRelationPaths() throws XDException;
	public XDRelationPath getXDRelationPathOut(XDFormProperty pointer) throws XDException;
	public XDRelationPath getXDRelationPathIn(XDFormProperty pointer) throws XDException;
	public XDRelationPath getXDRelationPathAtSubclass(XDClass subclass) throws XDException;
	public XDRelationPath extend(XDRelationPath path) throws XDException;
}
