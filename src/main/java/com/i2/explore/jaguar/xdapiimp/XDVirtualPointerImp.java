package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.ArrayList;
import java.util.List;

/** A handle on an item, which other items may point at before the item is stored. */
public class XDVirtualPointerImp implements XDVirtualPointer
{
	private final XDItemImp _item;
	private final List _dependants = new ArrayList();

	XDVirtualPointerImp(XDItemImp item)
	{
		_item = item;
	}

	public XDItem getXDItem()
	{
		return _item;
	}

	void addDependant(XDItemImp item)
	{
		if (!_dependants.contains(item))
			_dependants.add(item);
	}

	/** Handles on the items that point at this item through it. */
	XDVirtualPointer[] getDependants()
	{
		XDVirtualPointer[] out = new XDVirtualPointer[_dependants.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = ((XDItemImp) _dependants.get(i)).getXDVirtualPointer();
		return out;
	}
}
