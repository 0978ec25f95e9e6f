package com.i2.explore.xdapi;

/** A group of items in a shopping cart. */
public interface XDShoppingCartGroup
{
}
