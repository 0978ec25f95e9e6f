package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.dbdata.ColumnInfo;
import com.i2.explore.jaguar.common.dbdata.ViewInfo;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDShoppingCart;
import com.i2.explore.xdapi.XDShoppingCartGroup;
import com.i2.explore.xdapi.XDShoppingCartItemSet;
import com.i2.explore.xdapi.XDUser;

import java.util.Vector;

/**
 * A user's shopping cart, known by its label. Its items are catalogue items, in one group per
 * catalog class; a group's items are shown with the DEFAULT form of its class. The shopping
 * cart service keeps which items are in the cart.
 */
public class XDShoppingCartImp implements XDShoppingCart
{
	private final String _label;
	private final XDUser _owner;
	private final XDBaseConnectionImp _connection;

	XDShoppingCartImp(String label, XDUser owner, XDBaseConnectionImp connection)
	{
		_label = label;
		_owner = owner;
		_connection = connection;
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

	/** The cart's label. */
	public String getName()
	{
		return _label;
	}

	/** The groups of the cart: one per catalog class of its items, by class DB name. */
	public XDShoppingCartGroup[] getXDShoppingCartGroups() throws XDException
	{
		Vector classes = _connection.getShoppingCartService().getGroupClasses(_label, Long.parseLong(_owner.getObjectID()));
		Vector out = new Vector();
		for (int i = 0; i < classes.size(); i++)
		{
			MetaClass c = _connection.meta().getClassByDBName((String) classes.elementAt(i));
			if (c != null)
				out.addElement(group(c));
		}
		return (XDShoppingCartGroup[]) out.toArray(new XDShoppingCartGroup[out.size()]);
	}

	private XDShoppingCartGroupImp group(MetaClass c)
	{
		return new XDShoppingCartGroupImp(new CartGroup(_label, c.dbName, null, null, null), null, _connection.wrap(c));
	}

	/** The items of one group of the cart, shown with the DEFAULT form of the group's class. */
	public XDShoppingCartItemSet getXDShoppingCartItemSet(XDShoppingCartGroup group) throws XDException
	{
		if (!(group instanceof XDShoppingCartGroupImp))
			throw new XDException("Not a shopping cart group of this connection");
		XDShoppingCartGroupImp g = (XDShoppingCartGroupImp) group;
		XDFormImp form = (XDFormImp) ((XDClassImp) g.getXDClass()).getDefaultXDForm();
		XDFormPropertyImp[] cols = form.columnProperties();
		Vector props = new Vector();
		Vector infos = new Vector();
		for (int i = 0; i < cols.length; i++)
		{
			props.addElement(cols[i]);
			infos.addElement(new ColumnInfo(cols[i].getUniqueIdentificationString()));
		}
		g.getGroup().setView(form);
		return new XDShoppingCartItemSetImp(_connection, form, props, this, g, new ViewInfo(infos));
	}

	/** Puts the catalogue item into the cart, in the group of its class. */
	void addXDItem(XDItemImp item) throws XDException
	{
		if (item.getObjectID() == null)
			throw new XDException("The item is not stored");
		XDShoppingCartGroupImp g = group(((XDClassImp) item.getBottomXDClass())._meta);
		XDShoppingCartItemSetImp set = (XDShoppingCartItemSetImp) getXDShoppingCartItemSet(g);
		int row = set.insertRowAtEnd();
		XDShoppingCartItemImp cartItem = (XDShoppingCartItemImp) set.getXDItem(row);
		cartItem.setXDObject(item);
		cartItem._referenceItem = item;
		cartItem.setEditOperation(XDEditOperationENC.INSERT);
		set.executeEdit(row);
		if (cartItem.getEditStatus() == XDEditStatusENC.FAILED)
			throw cartItem.getEditXDException() != null ? cartItem.getEditXDException()
					: new XDException("The item could not be put into the cart");
	}

	public String toString()
	{
		return _label;
	}
}
