/*
 * Declares a unit's name, label and description, and converting a string value into another unit.
 */
package com.i2.explore.xdapi;

/** A unit of measure. */
public interface XDUOM
{
	public String getName() throws XDException;
	public String getLabel() throws XDException;
	public String getDescription() throws XDException;
	public String convertValue(XDUOM toUOM, String value) throws XDException;
}
