package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDShoppingCartGroup;

/** A group of a shopping cart: the items of one catalog class, with their supplier pointer if any. */
public class XDShoppingCartGroupImp implements XDShoppingCartGroup
{
	private final CartGroup _group;
	private final XDProperty _supplierProperty;

	XDShoppingCartGroupImp(CartGroup group, XDProperty supplierProperty)
	{
		_group = group;
		_supplierProperty = supplierProperty;
	}

	CartGroup getGroup()
	{
		return _group;
	}

	/** The pointer to the supplier of the group's items, or null if the group has no suppliers. */
	XDProperty getSupplierXDProperty()
	{
		return _supplierProperty;
	}
}
