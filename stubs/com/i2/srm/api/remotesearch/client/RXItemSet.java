/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). A read-only item set over the rows of a remote catalogue: executeQuery takes the
 * criteria and sort set on the local form (and its helper form), filters the catalogue's rows of
 * the form's query class and its subclasses, sorts them and pages through them.
 */
package com.i2.srm.api.remotesearch.client;

import com.i2.explore.xdapi.XDAggregateFunctionTypeENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RXItemSet implements XDItemSet
{
	static final String READ_ONLY = "The remote catalogue is read-only";

	private final RXConnection _connection;
	private final XDForm _form;
	/** The rows (Hashtable) that matched the last query, sorted. */
	private Vector _matched = new Vector();
	/** The items of the current page. */
	private Vector _page = new Vector();
	private int _start = 0;
	private int _batchSize = 25;

	RXItemSet(RXConnection connection, XDForm form)
	{
		_connection = connection;
		_form = form;
	}

	public RXConnection getRXConnection()
	{
		return _connection;
	}

	/**
	 * @return the column key of a property in the catalogue's rows
	 */
	static String columnKey(XDFormProperty column) throws XDException
	{
		XDProperty prop = (XDProperty) column;
		if (prop.isUnderPointer() && prop.getPointerXDProperty() != null)
			return prop.getPointerXDProperty().getDBName() + "." + prop.getDBName();
		return prop.getDBName();
	}

	// --- query and paging

	public int executeQuery() throws XDException
	{
		XDClass queryClass = _form.getQueryXDClass();
		if (queryClass == null)
			queryClass = _form.getBaseXDClass();
		Vector rows = _connection.getData().rowsOf(RXManager.getClassAndSubclassNames(queryClass));

		XDForm criteriaForm = _form.getHelperXDForm();
		if (criteriaForm == null)
			criteriaForm = _form;
		XDFormProperty[] props = criteriaForm.getExpandedXDFormProperties(true);
		Vector matched = new Vector();
		for (int r = 0; r < rows.size(); r++)
		{
			Hashtable row = (Hashtable) rows.elementAt(r);
			boolean ok = true;
			for (int i = 0; ok && props != null && i < props.length; i++)
			{
				if (((XDProperty) props[i]).isPointer() || !props[i].isValueSet())
					continue;
				String criterion = props[i].getStringValue();
				if (criterion == null || criterion.length() == 0)
					criterion = "@";
				ok = RXData.matches((String) row.get(columnKey(props[i])), criterion);
			}
			if (ok)
				matched.addElement(row);
		}
		sort(matched, criteriaForm);
		_matched = matched;
		_start = 0;
		return fillPage();
	}

	/**
	 * Sorts by the properties with a sort order, the lowest order first.
	 */
	private void sort(Vector rows, XDForm criteriaForm) throws XDException
	{
		final Vector keys = new Vector();
		final Vector descending = new Vector();
		Vector sorted = new Vector();
		addSortProperties(_form.getXDFormProperties(), sorted);
		addSortProperties(criteriaForm.getExpandedXDFormProperties(true), sorted);
		Collections.sort(sorted, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				try
				{
					return ((XDFormProperty) a).getSortOrder() - ((XDFormProperty) b).getSortOrder();
				}
				catch (XDException e)
				{
					return 0;
				}
			}
		});
		for (int i = 0; i < sorted.size(); i++)
		{
			XDFormProperty prop = (XDFormProperty) sorted.elementAt(i);
			String key = columnKey(prop);
			if (keys.contains(key))
				continue;
			keys.addElement(key);
			descending.addElement(Boolean.valueOf(prop.getSortDirection() == XDSortDirectionENC.DESCENDING));
		}
		if (keys.isEmpty())
			return;
		Collections.sort(rows, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				for (int i = 0; i < keys.size(); i++)
				{
					String va = (String) ((Hashtable) a).get(keys.elementAt(i));
					String vb = (String) ((Hashtable) b).get(keys.elementAt(i));
					int cmp = compareValues(va, vb);
					if (cmp != 0)
						return ((Boolean) descending.elementAt(i)).booleanValue() ? -cmp : cmp;
				}
				return 0;
			}
		});
	}

	private static void addSortProperties(XDFormProperty[] props, Vector sorted) throws XDException
	{
		for (int i = 0; props != null && i < props.length; i++)
		{
			if (props[i].getSortOrder() > 0 && props[i].getSortDirection() != null)
				sorted.addElement(props[i]);
		}
	}

	private static int compareValues(String a, String b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		try
		{
			return Double.valueOf(a).compareTo(Double.valueOf(b));
		}
		catch (NumberFormatException e)
		{
			return a.compareToIgnoreCase(b);
		}
	}

	/**
	 * Puts the rows of the page that starts at _start into _page.
	 * @return the number of rows on the page
	 */
	private int fillPage()
	{
		_page = new Vector();
		int end = _batchSize <= 0 ? _matched.size() : Math.min(_matched.size(), _start + _batchSize);
		for (int i = _start; i < end; i++)
			_page.addElement(new RXItem(this, (Hashtable) _matched.elementAt(i)));
		return _page.size();
	}

	public int getBatchSize()
	{
		return _batchSize;
	}

	public void setBatchSize(int batchSize)
	{
		_batchSize = batchSize;
	}

	public int getNumberOfRows()
	{
		return _page.size();
	}

	/**
	 * Moves to the next page when there is one.
	 * @return the number of rows on the next page, 0 when there is none (the page stays)
	 */
	public int getNextPage()
	{
		if (_batchSize <= 0 || _start + _batchSize >= _matched.size())
			return 0;
		_start += _batchSize;
		return fillPage();
	}

	/**
	 * Moves to the previous page when there is one.
	 * @return the number of rows on the previous page, 0 when there is none (the page stays)
	 */
	public int getPreviousPage()
	{
		if (_start == 0 || _batchSize <= 0)
			return 0;
		_start = Math.max(0, _start - _batchSize);
		return fillPage();
	}

	public int getTotalItemCount()
	{
		return _matched.size();
	}

	public int getRelativeStartingItemIndex()
	{
		return _start;
	}

	public int getPageStartingAtItem(int itemIndex)
	{
		_start = Math.max(0, Math.min(itemIndex, Math.max(0, _matched.size() - 1)));
		return fillPage();
	}

	public Enumeration allItems()
	{
		Vector items = new Vector();
		for (int i = 0; i < _matched.size(); i++)
			items.addElement(new RXItem(this, (Hashtable) _matched.elementAt(i)));
		return items.elements();
	}

	// --- rows and values

	public XDBaseConnection getConnection()
	{
		return null;
	}

	public XDForm getXDForm()
	{
		return _form;
	}

	private RXItem item(int row) throws XDException
	{
		if (row < 0 || row >= _page.size())
			throw new XDException("Row " + row + " is not on the page");
		return (RXItem) _page.elementAt(row);
	}

	public XDItem getXDItem(int row) throws XDException
	{
		return item(row);
	}

	public XDObject getXDObject(int row) throws XDException
	{
		return item(row);
	}

	public String getStringValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getStringValue(column);
	}

	public String getFormattedValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getFormattedValue(column);
	}

	public XDValue getXDValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getXDValue(column);
	}

	public XDObject getPointerValue(int row, XDFormProperty column)
	{
		return null;
	}

	public void fetchValues(int row)
	{
		// the rows are complete
	}

	public void setReturnNoteCountMode(boolean returnNoteCount)
	{
		// remote rows have no notes
	}

	public void setColumnXDUOM(XDFormProperty column, XDUOM uom)
	{
		// values are shown as the catalogue holds them
	}

	public boolean isValueModified(int row, XDFormProperty column)
	{
		return false;
	}

	public void markValueAsModified(int row, XDFormProperty column, boolean modified)
	{
	}

	public void revertValue(int row, XDFormProperty column)
	{
	}

	public void revertRow()
	{
	}

	public void removeRow(int row) throws XDException
	{
		item(row);
		_page.removeElementAt(row);
	}

	public void removeAllRows()
	{
		_page = new Vector();
		_matched = new Vector();
		_start = 0;
	}

	public void removeDeletedRows()
	{
	}

	public XDEditStatusENC getEditStatus(int row)
	{
		return XDEditStatusENC.NOEDIT;
	}

	public XDException getEditXDException(int row)
	{
		return null;
	}

	public boolean isVirtualPointer(int row, int column)
	{
		return false;
	}

	public boolean isVirtualPointer(int row, XDFormProperty column)
	{
		return false;
	}

	public XDVirtualPointer getVirtualPointerValue(int row, int column)
	{
		return null;
	}

	public XDVirtualPointer getVirtualPointerValue(int row, XDFormProperty column)
	{
		return null;
	}

	public XDVirtualPointer getXDVirtualPointer(int row)
	{
		return null;
	}

	public XDVirtualPointer[] getCascadeEditList(int row)
	{
		return new XDVirtualPointer[0];
	}

	// --- editing: the remote catalogue is read-only

	public void setXDObject(int row, XDObject object) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setStringValue(int row, XDFormProperty column, String value) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setStringValue(int row, XDFormProperty column, String value, XDUOM uom) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setPointerValue(int row, XDFormProperty column, XDObject object) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setTargetXDClass(int row, XDClass targetClass) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public int insertRow(int row) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public int insertRowAtBeginning() throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public int insertRowAtEnd() throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setEditOperation(XDEditOperationENC operation) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setEditOperation(int row, XDEditOperationENC operation) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public boolean executeEdit() throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public boolean executeEdit(int row) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void applyPattern(XDPatternDescriptor pattern) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void applyPattern(int row, XDPatternDescriptor pattern) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void applyPattern(int[] rows, XDPatternDescriptor pattern) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setVirtualPointerValue(int row, int column, XDVirtualPointer pointer) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setVirtualPointerValue(int row, XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	public void setVirtualPointerValue(int[] rows, XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		throw new XDException(READ_ONLY);
	}

	// --- aggregates are computed by the catalogue server, which a remote catalogue lacks

	public void computeAggregateValues(boolean currentPageOnly, boolean ignoreNullValues) throws XDException
	{
		throw new XDException("Aggregates are not available for the remote catalogue");
	}

	public void computeAggregateValues(XDObject[] objects, boolean ignoreNullValues) throws XDException
	{
		throw new XDException("Aggregates are not available for the remote catalogue");
	}

	public String getAggregateValue(XDFormProperty column, XDAggregateFunctionTypeENC function)
	{
		return null;
	}

	public void clearAggregateValues()
	{
	}
}
