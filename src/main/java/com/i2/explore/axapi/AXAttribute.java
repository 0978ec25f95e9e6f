package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDFormProperty;

/**
 * A property of the watched class used in a condition, either its new value or the value it had
 * before the edit.
 */
public interface AXAttribute
{
	public XDFormProperty getFormProperty() throws AXException;

	/**
	 * Chooses the value before the edit instead of the new value.
	 */
	public void setPreEditValue(boolean preEdit) throws AXException;
}
