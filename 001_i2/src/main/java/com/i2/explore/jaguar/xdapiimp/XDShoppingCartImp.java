package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDShoppingCart;
import com.i2.explore.xdapi.XDUser;

/** A user's shopping cart, known by its label. */
public class XDShoppingCartImp implements XDShoppingCart
{
	private final String _label;
	private final XDUser _owner;

	XDShoppingCartImp(String label, XDUser owner)
	{
		_label = label;
		_owner = owner;
	}

	String getLabel()
	{
		return _label;
	}

	/** The label as the shopping cart service keys the cart's rows: the label itself. */
	String getEncodedLabel()
	{
		return _label;
	}

	XDUser getOwningXDUser()
	{
		return _owner;
	}
}
