package com.i2.explore.xdapi;

/** A user's shopping cart. */
public interface XDShoppingCart
{
}
