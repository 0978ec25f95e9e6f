package com.i2.explore.jaguar.common.ejbintf;

import com.i2.explore.jaguar.common.dbdata.ColumnInfo;
import com.i2.explore.jaguar.common.dbdata.EditData;
import com.i2.explore.jaguar.common.dbdata.QueryResult;
import com.i2.explore.jaguar.common.dbdata.ViewInfo;
import com.i2.explore.jaguar.xdapiimp.CartGroup;
import com.i2.explore.util.ErrorInfo;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Vector;

/**
 * The server side of the shopping carts, for one user's session. A cart is named by its label
 * and belongs to a user; it holds catalogue items, kept per cart group (the catalog class of the
 * group descriptor the caller passes) as rows of the class S_SCI_CLASS (cart label, owner,
 * catalog class, item, supplier). A cart row is known by its catalogue item's object ID. The
 * values the cart shows are those of the items themselves, read through the group's form (or
 * the DEFAULT form of its class) with the item IDs as object ID criterion, in the form's order.
 */
public class ShoppingCartService
{
	private static final String CART_CLASS = "S_SCI_CLASS";

	private final XDBaseConnection _connection;
	private final long _userObjId;

	/**
	 * @param connection the session's connection
	 * @param userObjId object ID of the session's user, who owns the carts it edits
	 */
	public ShoppingCartService(XDBaseConnection connection, long userObjId)
	{
		_connection = connection;
		_userObjId = userObjId;
	}

	/** The DB names of the catalog classes of the items in the owner's cart, by name. */
	public Vector getGroupClasses(String cartLabel, long ownerObjId) throws XDException
	{
		XDItemSet rows = cartRows(cartLabel, ownerObjId, null, null);
		XDFormProperty cls = rows.getXDForm().getXDFormPropertyByDBName("S_SCI_CLS_NAME");
		Vector out = new Vector();
		for (int i = 0; i < rows.getNumberOfRows(); i++)
		{
			String c = rows.getStringValue(i, cls);
			if (c != null && !out.contains(c))
				out.addElement(c);
		}
		java.util.Collections.sort(out);
		return out;
	}

	/**
	 * The first batchSize rows (all rows if batchSize is not positive) of the owner's cart group,
	 * with one value per column of the view; isMoreRows tells whether the cart holds more.
	 */
	public QueryResult loadShoppingCart(String cartLabel, Object group, ViewInfo viewInfo, int batchSize, long ownerObjId)
			throws XDException
	{
		Vector columns = viewInfo.getColumnInfos(null, 'R');
		QueryResult result = new QueryResult(columns);
		XDForm form = itemForm(cartLabel, (CartGroup) group, ownerObjId);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(batchSize);
		int n = set.executeQuery();
		XDFormProperty[] props = new XDFormProperty[columns.size()];
		for (int c = 0; c < props.length; c++)
			props[c] = form.getXDFormPropertyByUniqueIdentificationString(((ColumnInfo) columns.elementAt(c)).getName());
		for (int i = 0; i < n; i++)
		{
			XDItem item = set.getXDItem(i);
			String[] values = new String[props.length];
			for (int c = 0; c < props.length; c++)
				values[c] = props[c] == null ? null : item.getStringValue(props[c]);
			result.addRow(item.getObjectID(), values);
		}
		result.setMoreRows(batchSize > 0 && set.getTotalItemCount() > n);
		return result;
	}

	/** The number of items in the owner's cart group (that still exist). */
	public int getCount(String cartLabel, Object group, ViewInfo viewInfo, long ownerObjId) throws XDException
	{
		return itemForm(cartLabel, (CartGroup) group, ownerObjId).getXDItemSet().getTotalItemCount();
	}

	/**
	 * The group's form (the DEFAULT form of its class if it has none) with the IDs of the items
	 * in the cart group as its object ID criterion.
	 */
	private XDForm itemForm(String cartLabel, CartGroup group, long ownerObjId) throws XDException
	{
		XDForm form = group.getView();
		if (form == null)
		{
			XDClass cls = _connection.getXDClassByDBName(group.getCatelogClass());
			if (cls == null)
				throw new XDException("Unknown catalog class " + group.getCatelogClass());
			form = cls.getDefaultXDForm();
		}
		XDItemSet rows = cartRows(cartLabel, ownerObjId, group.getCatelogClass(), null);
		XDFormProperty itemProp = rows.getXDForm().getXDFormPropertyByDBName("S_SCI_ITEM_ID");
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < rows.getNumberOfRows(); i++)
		{
			String id = rows.getStringValue(i, itemProp);
			if (id != null)
				ids.append(ids.length() == 0 ? "" : "|").append(id);
		}
		// no items: an object ID no object has
		form.setObjectIDProperty(ids.length() == 0 ? "0" : ids.toString());
		return form;
	}

	/** The cart rows of the owner's cart, of one catalog class and item if given. */
	private XDItemSet cartRows(String cartLabel, long ownerObjId, String catalogClass, String itemId) throws XDException
	{
		XDForm form = _connection.getXDClassByDBName(CART_CLASS).getDefaultXDForm();
		form.getXDFormPropertyByDBName("S_SCI_CART_LABEL").setLiteralStringValue(cartLabel);
		form.getXDFormPropertyByDBName("S_SCI_USR_ID").setLiteralStringValue(Long.toString(ownerObjId));
		if (catalogClass != null)
			form.getXDFormPropertyByDBName("S_SCI_CLS_NAME").setLiteralStringValue(catalogClass);
		if (itemId != null)
			form.getXDFormPropertyByDBName("S_SCI_ITEM_ID").setLiteralStringValue(itemId);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		set.executeQuery();
		return set;
	}

	/**
	 * Adds the catalog items to the user's cart group, each with the first supplier ID if any; an
	 * item already in the cart stays there once. The result has per item the status INSERTED and
	 * the item's object ID, or FAILED with an error.
	 */
	public EditData addItemsToCart(String cartLabel, Vector itemIds, Object group, Vector supplierIds) throws XDException
	{
		CartGroup g = (CartGroup) group;
		EditData result = new EditData(objIdColumns(), itemIds.size(), EditData.OP_INSERT, false);
		for (int i = 0; i < itemIds.size(); i++)
		{
			String id = (String) itemIds.elementAt(i);
			result.setObjectId(i, id);
			XDItemSet set = cartRows(cartLabel, _userObjId, g.getCatelogClass(), id);
			if (set.getNumberOfRows() == 0)
			{
				XDForm form = set.getXDForm();
				int row = set.insertRowAtEnd();
				XDItem item = set.getXDItem(row);
				item.setStringValue(form.getXDFormPropertyByDBName("S_SCI_CART_LABEL"), cartLabel);
				item.setStringValue(form.getXDFormPropertyByDBName("S_SCI_USR_ID"), Long.toString(_userObjId));
				item.setStringValue(form.getXDFormPropertyByDBName("S_SCI_CLS_NAME"), g.getCatelogClass());
				item.setStringValue(form.getXDFormPropertyByDBName("S_SCI_ITEM_ID"), id);
				XDFormProperty ptr = form.getXDFormPropertyByDBName("S_SCI_PTR_NAME");
				if (ptr != null)
					item.setStringValue(ptr, g.getPointerName());
				XDFormProperty supplier = form.getXDFormPropertyByDBName("S_SCI_SUPPLIER_ID");
				if (supplier != null && supplierIds != null && !supplierIds.isEmpty())
					item.setStringValue(supplier, (String) supplierIds.elementAt(0));
				item.setEditOperation(XDEditOperationENC.INSERT);
				if (!item.executeEdit() || item.getEditStatus() != XDEditStatusENC.INSERTED)
				{
					result.setStatus(i, EditData.STATUS_FAILED);
					result.setErrorInfo(i, error(item.getEditXDException(), "Item " + id + " could not be put into the cart"));
					continue;
				}
			}
			result.setStatus(i, EditData.STATUS_INSERTED);
		}
		return result;
	}

	/**
	 * The cart keeps only which items it holds; their values are the items' own. A modify only
	 * checks that each row (found by its object ID in the user's cart group) is in the cart: the
	 * result has per row the status MODIFIED, or FAILED with an error for a row that is not.
	 */
	public EditData updateItemsInCart(String cartLabel, EditData editData, Object group) throws XDException
	{
		CartGroup g = (CartGroup) group;
		Vector columns = editData.getColumnInfos();
		int numRows = editData.getNumberOfRows();
		EditData result = new EditData(columns, numRows, EditData.OP_MODIFY, false);
		for (int i = 0; i < numRows; i++)
		{
			String id = editData.getObjectId(i);
			result.setObjectId(i, id);
			if (cartRows(cartLabel, _userObjId, g.getCatelogClass(), id).getNumberOfRows() == 0)
			{
				result.setStatus(i, EditData.STATUS_FAILED);
				result.setErrorInfo(i, notInCart(id));
			}
			else
				result.setStatus(i, EditData.STATUS_MODIFIED);
		}
		return result;
	}

	/**
	 * Removes the items with these object IDs from the user's cart group. The result has per row
	 * the status DELETED, or FAILED with an error for an item not in the cart.
	 */
	public EditData deleteItems(Vector rowIds, Object group) throws XDException
	{
		CartGroup g = (CartGroup) group;
		EditData result = new EditData(objIdColumns(), rowIds.size(), EditData.OP_DELETE, false);
		for (int i = 0; i < rowIds.size(); i++)
		{
			String id = (String) rowIds.elementAt(i);
			result.setObjectId(i, id);
			XDItemSet set = cartRows(g.getCartLabel(), _userObjId, g.getCatelogClass(), id);
			if (set.getNumberOfRows() == 0)
			{
				result.setStatus(i, EditData.STATUS_FAILED);
				result.setErrorInfo(i, notInCart(id));
				continue;
			}
			set.setEditOperation(XDEditOperationENC.DELETE);
			if (!set.executeEdit())
			{
				result.setStatus(i, EditData.STATUS_FAILED);
				result.setErrorInfo(i, error(set.getEditXDException(0), "Item " + id + " could not be taken out of the cart"));
			}
			else
				result.setStatus(i, EditData.STATUS_DELETED);
		}
		return result;
	}

	private static Vector objIdColumns()
	{
		Vector columns = new Vector();
		columns.addElement(new ColumnInfo(EditData.OBJ_ID));
		return columns;
	}

	private static ErrorInfo notInCart(String id)
	{
		return new ErrorInfo(XDEditException.class.getName(), "Item " + id + " is not in this shopping cart");
	}

	private static ErrorInfo error(XDException e, String message)
	{
		if (e == null)
			return new ErrorInfo(XDEditException.class.getName(), message);
		return new ErrorInfo(e.getClass().getName(), e.getMessage());
	}
}
