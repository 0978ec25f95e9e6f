package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;

/**
 * Model of the bulk note page: the items of the bulk update (state attribute notes_itemset) that
 * a new note is added to. It lists no notes of its own.
 */
public class BulkUpdateNotesModel extends NotesModel
{
	private XDItemSet _xdItemSet = null;

	public BulkUpdateNotesModel(XDConnection xdConn, String stateId, String pageId, XDItemSet itemSet)
		throws XDException
	{
		super(xdConn, stateId, pageId, (XDObject) null);
		_xdItemSet = itemSet;
	}

	/**
	 * @return the items the note goes to, or null when the bulk update page stored none
	 */
	public XDItemSet getXDItemSet()
	{
		return _xdItemSet;
	}

	/**
	 * @return no notes: a bulk note is only added
	 */
	public XDNote[] getNotes() throws XDException
	{
		return new XDNote[0];
	}
}
