package com.i2.explore.xdapi;

/** An item in a shopping cart. */
public interface XDShoppingCartItem extends XDItem
{
}
