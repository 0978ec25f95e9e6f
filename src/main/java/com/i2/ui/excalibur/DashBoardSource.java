package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

/**
 * A model whose items the dashboard's launches work on (the latest results): its item set and
 * the items the user has selected in it.
 */
public interface DashBoardSource
{
	/**
	 * @return the item set shown
	 */
	public XDItemSet getXDItemSet() throws XDException;

	/**
	 * @return the selected XDItems (the request carries the selection of the page)
	 */
	public Vector getAllSelectedXDItems(PageRequest request) throws XDException, Exception;
}
