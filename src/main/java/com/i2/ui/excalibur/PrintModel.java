package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

import java.util.Vector;

/**
 * The items to print (XDItems, each with its own form) and whether system properties are printed
 * (off by default).
 */
public class PrintModel extends ExcaliburComponentModel
{
	private Vector _selectedItems;
	private boolean _showSystemProperties = false;

	/**
	 * @param selectedItems the XDItems to print (may be null: nothing to print)
	 */
	public PrintModel(Vector selectedItems, XDConnection conn, String stateId, String page)
	{
		super(conn, stateId, page);
		_selectedItems = selectedItems;
	}

	public Vector getSelectedItems()
	{
		return _selectedItems;
	}

	public boolean isShowSystemProperties()
	{
		return _showSystemProperties;
	}

	public void showSystemProperties(boolean show)
	{
		_showSystemProperties = show;
	}
}
