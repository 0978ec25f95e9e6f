package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;

/**
 * Model of the bulk attachments page: the items of the bulk update (state attribute
 * attachments_itemset) that an uploaded file or existing attachments are attached to.
 */
public class BulkUpdateAttachmentsModel extends AttachmentsModel
{
	private XDItemSet _xdItemSet = null;
	private String _invokerComponent = null;

	public BulkUpdateAttachmentsModel(XDConnection con, String state, String page, XDItemSet itemSet)
		throws XDException
	{
		super(con, state, page, (XDObject) null);
		_xdItemSet = itemSet;
	}

	/**
	 * @return the items the attachments go to, or null when the bulk update page stored none
	 */
	public XDItemSet getXDItemSet()
	{
		return _xdItemSet;
	}

	public String getInvokerComponent()
	{
		return _invokerComponent;
	}

	public void setInvokerComponent(String invokerComponent)
	{
		_invokerComponent = invokerComponent;
	}
}
