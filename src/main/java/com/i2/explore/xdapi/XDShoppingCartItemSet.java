package com.i2.explore.xdapi;

/** The items of one group of a shopping cart. */
public interface XDShoppingCartItemSet extends XDItemSet
{
	public XDShoppingCartItem getXDShoppingCartItem(int row) throws XDException;
	public XDShoppingCart getXDShoppingCart() throws XDException;
	public XDShoppingCartGroup getXDShoppingCartGroup() throws XDException;
}
