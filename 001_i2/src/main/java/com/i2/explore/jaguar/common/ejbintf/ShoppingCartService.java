package com.i2.explore.jaguar.common.ejbintf;

import com.i2.explore.jaguar.common.dbdata.ColumnInfo;
import com.i2.explore.jaguar.common.dbdata.EditData;
import com.i2.explore.jaguar.common.dbdata.QueryResult;
import com.i2.explore.jaguar.common.dbdata.ViewInfo;
import com.i2.explore.util.ErrorInfo;
import com.i2.explore.xdapi.XDEditException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The server side of the shopping carts, for one user's session. A cart is named by its label
 * and belongs to a user; its rows are kept per cart group (the group descriptor the caller
 * passes, matched with equals). Each row refers to a catalog item and may carry supplier IDs
 * and column values.
 * <p>
 * The carts are held in memory, shared by all sessions of this server, and not stored in the
 * database. Their rows' object IDs are negative numbers, so they never clash with the IDs of
 * stored objects.
 */
public class ShoppingCartService
{
	private static final Object LOCK = new Object();
	/** All cart rows of the server, in the order they were added. */
	private static final List ROWS = new ArrayList();
	private static long _lastRowId = 0;

	private final long _userObjId;

	/** @param userObjId object ID of the session's user, who owns the carts it edits */
	public ShoppingCartService(long userObjId)
	{
		_userObjId = userObjId;
	}

	/**
	 * The first batchSize rows (all rows if batchSize is not positive) of the owner's cart group,
	 * with one value per column of the view; isMoreRows tells whether the cart holds more.
	 */
	public QueryResult loadShoppingCart(String cartLabel, Object group, ViewInfo viewInfo, int batchSize, long ownerObjId)
	{
		Vector columns = viewInfo.getColumnInfos(null, 'R');
		QueryResult result = new QueryResult(columns);
		synchronized (LOCK)
		{
			List rows = findRows(ownerObjId, cartLabel, group);
			for (int i = 0; i < rows.size(); i++)
			{
				if (batchSize > 0 && i == batchSize)
				{
					result.setMoreRows(true);
					break;
				}
				CartRow row = (CartRow) rows.get(i);
				String[] values = new String[columns.size()];
				for (int col = 0; col < values.length; col++)
					values[col] = (String) row.values.get(((ColumnInfo) columns.elementAt(col)).getName());
				result.addRow(row.id, values);
			}
		}
		return result;
	}

	/** The number of rows in the owner's cart group. */
	public int getCount(String cartLabel, Object group, ViewInfo viewInfo, long ownerObjId)
	{
		synchronized (LOCK)
		{
			return findRows(ownerObjId, cartLabel, group).size();
		}
	}

	/**
	 * Adds one row per catalog item ID to the user's cart group, each with the given supplier IDs.
	 * The result has per item the status INSERTED and the new row's object ID.
	 */
	public EditData addItemsToCart(String cartLabel, Vector itemIds, Object group, Vector supplierIds)
	{
		EditData result = new EditData(objIdColumns(), itemIds.size(), EditData.OP_INSERT, false);
		synchronized (LOCK)
		{
			for (int i = 0; i < itemIds.size(); i++)
			{
				CartRow row = new CartRow();
				row.id = String.valueOf(--_lastRowId);
				row.ownerObjId = _userObjId;
				row.cartLabel = cartLabel;
				row.group = group;
				row.itemId = (String) itemIds.elementAt(i);
				row.supplierIds = new Vector(supplierIds);
				ROWS.add(row);

				result.setObjectId(i, row.id);
				result.setStatus(i, EditData.STATUS_INSERTED);
			}
		}
		return result;
	}

	/**
	 * Stores the specified values of each row (found by its object ID in the user's cart group).
	 * The result has per row the status MODIFIED, or FAILED with an error for a row that is not in
	 * the cart, and the row's values if the edit asks for them.
	 */
	public EditData updateItemsInCart(String cartLabel, EditData editData, Object group)
	{
		Vector columns = editData.getColumnInfos();
		int numRows = editData.getNumberOfRows();
		EditData result = new EditData(columns, numRows, EditData.OP_MODIFY, editData.isReturnValues());
		synchronized (LOCK)
		{
			for (int i = 0; i < numRows; i++)
			{
				String id = editData.getObjectId(i);
				result.setObjectId(i, id);
				CartRow row = findRow(id, cartLabel, group);
				if (row == null)
				{
					result.setStatus(i, EditData.STATUS_FAILED);
					result.setErrorInfo(i, notInCart(id));
					continue;
				}
				for (int col = 0; col < columns.size(); col++)
				{
					String alias = ((ColumnInfo) columns.elementAt(col)).getName();
					if (!alias.equals(EditData.OBJ_ID) && editData.isValueSpecified(i, alias))
						row.values.put(alias, editData.getValue(i, alias));
				}
				if (editData.isReturnValues())
				{
					for (int col = 0; col < columns.size(); col++)
					{
						String alias = ((ColumnInfo) columns.elementAt(col)).getName();
						if (!alias.equals(EditData.OBJ_ID))
							result.setValue(i, alias, (String) row.values.get(alias));
					}
				}
				result.setStatus(i, EditData.STATUS_MODIFIED);
			}
		}
		return result;
	}

	/**
	 * Removes the rows with these object IDs from the user's cart group. The result has per row
	 * the status DELETED, or FAILED with an error for a row that is not in the cart.
	 */
	public EditData deleteItems(Vector rowIds, Object group)
	{
		EditData result = new EditData(objIdColumns(), rowIds.size(), EditData.OP_DELETE, false);
		synchronized (LOCK)
		{
			for (int i = 0; i < rowIds.size(); i++)
			{
				String id = (String) rowIds.elementAt(i);
				result.setObjectId(i, id);
				CartRow row = findRow(id, null, group);
				if (row == null)
				{
					result.setStatus(i, EditData.STATUS_FAILED);
					result.setErrorInfo(i, notInCart(id));
				}
				else
				{
					ROWS.remove(row);
					result.setStatus(i, EditData.STATUS_DELETED);
				}
			}
		}
		return result;
	}

	private static List findRows(long ownerObjId, String cartLabel, Object group)
	{
		List found = new ArrayList();
		for (Iterator it = ROWS.iterator(); it.hasNext();)
		{
			CartRow row = (CartRow) it.next();
			if (row.ownerObjId == ownerObjId && same(row.cartLabel, cartLabel) && same(row.group, group))
				found.add(row);
		}
		return found;
	}

	/** The user's row with this ID in the group, and in the named cart unless cartLabel is null. */
	private CartRow findRow(String id, String cartLabel, Object group)
	{
		for (Iterator it = ROWS.iterator(); it.hasNext();)
		{
			CartRow row = (CartRow) it.next();
			if (row.id.equals(id) && row.ownerObjId == _userObjId && same(row.group, group)
					&& (cartLabel == null || same(row.cartLabel, cartLabel)))
				return row;
		}
		return null;
	}

	private static boolean same(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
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

	/** One row of a cart. */
	private static class CartRow
	{
		String id;
		long ownerObjId;
		String cartLabel;
		Object group;
		String itemId;
		Vector supplierIds;
		Map values = new HashMap();
	}
}
