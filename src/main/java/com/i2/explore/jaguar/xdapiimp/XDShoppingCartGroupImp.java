package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDShoppingCartGroup;

/** A group of a shopping cart: the items of one catalog class, with their supplier pointer if any. */
public class XDShoppingCartGroupImp implements XDShoppingCartGroup
{
	private final CartGroup _group;
	private final XDProperty _supplierProperty;
	private final XDClassImp _class;

	XDShoppingCartGroupImp(CartGroup group, XDProperty supplierProperty, XDClassImp cls)
	{
		_group = group;
		_supplierProperty = supplierProperty;
		_class = cls;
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

	/** The catalog class of the group's items. */
	public XDClass getXDClass()
	{
		return _class;
	}

	/** The label of the group's catalog class. */
	public String getLabel() throws XDException
	{
		return _class.getLabel();
	}
}
