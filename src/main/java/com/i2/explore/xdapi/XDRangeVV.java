package com.i2.explore.xdapi;

/** The range a property's values must lie in. */
public interface XDRangeVV
{
	public XDVVQueryTypeENC getVVQueryType() throws XDException;
	public String getMinimumStringValue() throws XDException;
	public String getMaximumStringValue() throws XDException;
	public void setXDUOM(XDUOM uom) throws XDException;
}
