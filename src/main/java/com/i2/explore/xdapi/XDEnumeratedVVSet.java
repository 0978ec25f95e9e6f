package com.i2.explore.xdapi;

/** The enumerated valid values of a property, one value and its description per row. */
public interface XDEnumeratedVVSet extends XDItemSet
{
	public XDVVQueryTypeENC getVVQueryType() throws XDException;
	public XDFormProperty getValueXDFormProperty() throws XDException;
	public XDFormProperty getVVDescriptionXDFormProperty() throws XDException;
	public String getValue(int row) throws XDException;
	public String getVVDescription(int row) throws XDException;
}
