package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.dbdata.ViewInfo;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDShoppingCartItem;

/**
 * A row of a shopping cart group: the catalog item it refers to and the supplier chosen for it.
 */
public class XDShoppingCartItemImp extends XDItemImp implements XDShoppingCartItem
{
	private final XDShoppingCartImp _cart;
	private final XDShoppingCartGroupImp _group;
	/** The catalog item the row was made from. */
	XDItem _referenceItem;
	/** The supplier chosen for the row, or null to find it from the catalog item. */
	XDObject _supplierObj;

	XDShoppingCartItemImp(XDShoppingCartImp cart, XDShoppingCartGroupImp group, int numCols,
			XDShoppingCartItemSetImp itemSet, XDBaseConnectionImp connection, String objectID, ViewInfo viewInfo)
	{
		super(numCols, itemSet, connection, objectID);
		_cart = cart;
		_group = group;
	}

	XDShoppingCartImp getXDShoppingCart()
	{
		return _cart;
	}

	XDShoppingCartGroupImp getXDShoppingCartGroup()
	{
		return _group;
	}
}
