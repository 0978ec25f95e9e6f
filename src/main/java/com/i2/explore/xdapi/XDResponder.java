package com.i2.explore.xdapi;

/** Answers the requests a server-side callback sends to the user. */
public interface XDResponder
{
	public void respond(XDCFRequest request) throws XDException;
}
