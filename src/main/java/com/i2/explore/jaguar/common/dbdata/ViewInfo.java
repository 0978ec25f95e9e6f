package com.i2.explore.jaguar.common.dbdata;

import java.io.Serializable;
import java.util.Vector;

/**
 * The columns of a server-side view, such as the view of one shopping cart group.
 */
public class ViewInfo implements Serializable
{
	private final Vector _columnInfos;

	/** @param columnInfos the view's columns, ColumnInfo objects in order */
	public ViewInfo(Vector columnInfos)
	{
		_columnInfos = new Vector(columnInfos);
	}

	/**
	 * A new vector of the view's columns, which the caller may change. The view keeps one list of
	 * columns, whatever the locale and the kind of use (e.g. 'R' for the returned columns).
	 */
	public Vector getColumnInfos(Object localeInfo, char kind)
	{
		return new Vector(_columnInfos);
	}
}
