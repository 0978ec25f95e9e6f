package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDForm;

/**
 * What a shopping cart group holds: items of a catalog class in one cart, and (if the group has
 * suppliers) the pointer to the supplier, named by its DB name and label and the label of the
 * class that holds it. The shopping cart service keeps rows per group and matches groups with
 * equals. The group also carries the form its items are shown with, which the service queries
 * the items' values with.
 */
public final class CartGroup
{
	private final String _cartLabel;
	private final String _catalogClass;
	private final String _pointerName;
	private final String _pointerLabel;
	private final String _pointerOwnerClassLabel;
	private XDForm _view;

	CartGroup(String cartLabel, String catalogClass, String pointerName, String pointerLabel, String pointerOwnerClassLabel)
	{
		_cartLabel = cartLabel;
		_catalogClass = catalogClass;
		_pointerName = pointerName;
		_pointerLabel = pointerLabel;
		_pointerOwnerClassLabel = pointerOwnerClassLabel;
	}

	/** The label of the cart the group belongs to. */
	public String getCartLabel()
	{
		return _cartLabel;
	}

	/** The DB name of the catalog class whose items the group holds. */
	public String getCatelogClass()
	{
		return _catalogClass;
	}

	public String getPointerName()
	{
		return _pointerName;
	}

	public String getPointerLabel()
	{
		return _pointerLabel;
	}

	public String getPointerOwnerClassLabel()
	{
		return _pointerOwnerClassLabel;
	}

	/** The form the group's items are shown with, or null. */
	public XDForm getView()
	{
		return _view;
	}

	void setView(XDForm view)
	{
		_view = view;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof CartGroup))
			return false;
		CartGroup g = (CartGroup) o;
		return same(_cartLabel, g._cartLabel) && same(_catalogClass, g._catalogClass) && same(_pointerName, g._pointerName)
				&& same(_pointerOwnerClassLabel, g._pointerOwnerClassLabel);
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode()
	{
		return (_catalogClass == null ? 0 : _catalogClass.hashCode()) * 31 + (_pointerName == null ? 0 : _pointerName.hashCode());
	}
}
