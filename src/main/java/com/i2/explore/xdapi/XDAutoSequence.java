package com.i2.explore.xdapi;

/** A sequence that fills a property's value automatically. */
public interface XDAutoSequence
{
	public String getLabel() throws XDException;
}
