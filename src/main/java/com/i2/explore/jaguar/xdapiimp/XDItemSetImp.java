package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.jaguar.common.dbdata.QueryResult;
import com.i2.explore.xdapi.XDAggregateFunctionTypeENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The rows of a form's query, one page (batch) at a time, and the rows being edited. Each row
 * is an XDItemImp whose cells hold the item strings of the columns (see Values). Subclasses
 * load rows from elsewhere through extractFromQueryResult and create their own rows through
 * createItem.
 */
public class XDItemSetImp implements XDItemSet
{
	protected XDBaseConnectionImp _connection;
	protected XDFormImp _form;
	/** The form's sequence number when the columns were taken from it. */
	protected int _formSequence;
	protected int _batchSize;
	/** Column alias to column index; built again when null. */
	protected Hashtable _columnMap;
	/** Whether rows have been loaded. */
	protected boolean _active;
	protected int _numCols;
	protected XDFormPropertyImp[] _myFormProps;
	/** Object IDs of the storage units and of the units the columns are shown in, per column. */
	protected String[] _storageUOMIDs;
	protected String[] _columnUOMIDs;
	/** Per column, a formula that derives the shown value from the stored one; null: plain unit conversion. */
	protected String[] _directionFormulas;
	/** The visible window of the loaded page, and the number of rows loaded. */
	protected int _topIndex;
	protected int _bottomIndex = -1;
	protected int _pageRows;

	/** The rows: those of the page, then those inserted. */
	protected final Vector _rows = new Vector();
	/** Index of the page's first row among all rows of the query; -1 before a page is loaded. */
	protected int _pageStart = -1;
	protected FormQuery _query;
	protected boolean _fixed;
	private Map _aggregates;

	XDItemSetImp(XDBaseConnectionImp connection, XDFormImp form, int seq, Vector props) throws XDException
	{
		_connection = connection;
		_form = form;
		_formSequence = seq;
		_batchSize = connection.getDefaultBatchSize();
		setColumns(props);
	}

	/** Takes these form properties as the columns. */
	protected void setColumns(Vector props)
	{
		_numCols = props.size();
		_myFormProps = new XDFormPropertyImp[_numCols];
		props.copyInto(_myFormProps);
		_storageUOMIDs = new String[_numCols];
		_columnUOMIDs = new String[_numCols];
		_directionFormulas = new String[_numCols];
		for (int j = 0; j < _numCols; j++)
		{
			_storageUOMIDs[j] = _myFormProps[j].getStorageUOMID();
			_columnUOMIDs[j] = _myFormProps[j].getQueryUOMID();
		}
		_columnMap = null;
	}

	//
	// hooks for subclasses
	//

	/** Refuses a query on a set whose rows are fixed. */
	void checkFixed() throws XDException
	{
		if (_fixed)
			throw new XDException("The rows of this item set are fixed");
	}

	/**
	 * Takes the columns again if the form's columns changed since they were taken; the query is
	 * built anew from the form's values on its next use, and paging starts again.
	 */
	void checkFormEdited() throws XDException
	{
		_query = null;
		_pageStart = -1;
		if (_formSequence != _form.getSequenceNumber())
		{
			Vector cols = new Vector();
			XDFormPropertyImp[] all = _form.columnProperties();
			for (int i = 0; i < all.length; i++)
				cols.addElement(all[i]);
			setColumns(cols);
			_formSequence = _form.getSequenceNumber();
			_rows.clear();
		}
	}

	/** Refuses a query while rows wait for their edit. */
	void checkEditPending() throws XDException
	{
		for (int i = 0; i < _rows.size(); i++)
		{
			XDItemImp item = (XDItemImp) _rows.elementAt(i);
			if (item._editOperation != XDEditOperationENC.NOOP)
				throw new XDException("Rows of the item set wait for their edit; run or cancel the edit first");
		}
	}

	/** A new row; subclasses make their own kind. */
	XDItemImp createItem(int numCols, XDItemSetImp itemSet, XDBaseConnectionImp connection, String objectID)
			throws XDException
	{
		String cls = _form._baseClass._meta.dbName;
		if (cls.equals("S_USR_CLASS"))
			return new XDUserImp(numCols, itemSet, connection, objectID);
		if (cls.equals("S_PMG_CLASS"))
			return new XDGroupImp(numCols, itemSet, connection, objectID);
		if (cls.equals(Annotations.NOTE_CLASS))
			return new XDNoteImp(numCols, itemSet, connection, objectID);
		if (cls.equals(Annotations.ATTACHMENT_CLASS))
			return new XDAttachmentImp(numCols, itemSet, connection, objectID);
		return new XDItemImp(numCols, itemSet, connection, objectID);
	}

	/** Carries out the edits of these rows; see EditHandler. */
	boolean doEdit(XDItemImp[] items, boolean compoundEdit) throws XDException
	{
		return EditHandler.execute(this, items);
	}

	/** Replaces the rows by those of the result; columns are matched by alias. */
	void extractFromQueryResult(QueryResult qr) throws XDException
	{
		if (_columnMap == null)
		{
			_columnMap = new Hashtable();
			for (int j = 0; j < _numCols; j++)
				_columnMap.put(_myFormProps[j].getUniqueIdentificationString(), new Integer(j));
		}
		int n = qr.getNumberOfColumns();
		int[] target = new int[n];
		int classColumn = -1;
		for (int c = 0; c < n; c++)
		{
			String name = qr.getColumnName(c);
			Integer j = (Integer) _columnMap.get(name);
			target[c] = j == null ? -1 : j.intValue();
			if (name.equals(FormQuery.CLASS_COLUMN))
				classColumn = c;
		}
		_rows.clear();
		for (int r = 0; r < qr.getNumberOfRows(); r++)
		{
			XDItemImp item = createItem(_numCols, this, _connection, qr.getObjectId(r));
			item._fixed = qr.getObjectId(r) == null;
			for (int c = 0; c < n; c++)
			{
				if (target[c] != -1)
					item._cells[target[c]] = qr.getValue(r, c);
			}
			if (classColumn != -1 && qr.getValue(r, classColumn) != null)
				item._classID = Long.parseLong(qr.getValue(r, classColumn));
			item.keepAsFetched();
			_rows.addElement(item);
		}
		_pageRows = qr.getNumberOfRows();
	}

	//
	// columns
	//

	public int getNumberOfColumns()
	{
		return _numCols;
	}

	/** The index of the column of this property (matched by its alias), or -1. */
	int columnIndex(XDFormProperty prop) throws XDException
	{
		if (_columnMap == null)
		{
			_columnMap = new Hashtable();
			for (int j = 0; j < _numCols; j++)
				_columnMap.put(_myFormProps[j].getUniqueIdentificationString(), new Integer(j));
		}
		if (prop == null)
			return -1;
		Integer j = (Integer) _columnMap.get(prop.getUniqueIdentificationString());
		return j == null ? -1 : j.intValue();
	}

	int existingColumnIndex(XDFormProperty prop) throws XDException
	{
		int j = columnIndex(prop);
		if (j == -1)
			throw new XDException((prop == null ? "No property" : prop.getLabel()) + " is not a column of form " + _form);
		return j;
	}

	XDFormPropertyImp columnProperty(int col) throws XDException
	{
		if (col < 0 || col >= _numCols)
			throw new XDException("Column " + col + " is not in the item set");
		return _myFormProps[col];
	}

	/** The unit column col is shown in, or null. */
	MetaUOM columnUOM(int col)
	{
		return _connection.getUOM(_columnUOMIDs[col]);
	}

	private MetaUOM[] columnUOMs()
	{
		MetaUOM[] out = new MetaUOM[_numCols];
		for (int j = 0; j < _numCols; j++)
			out[j] = columnUOM(j);
		return out;
	}

	//
	// XDItemSet: query and pages
	//

	public XDBaseConnection getConnection()
	{
		return _connection;
	}

	public XDForm getXDForm()
	{
		return _form;
	}

	/** Runs the form's query and loads its first page; returns the number of rows on it. */
	public int executeQuery() throws XDException
	{
		checkFixed();
		checkEditPending();
		checkFormEdited();
		for (int j = 0; j < _numCols; j++)
		{
			_columnUOMIDs[j] = _myFormProps[j].getQueryUOMID();
			_directionFormulas[j] = null;
		}
		_query = _form.buildQuery(_myFormProps, null);
		_form.saveCriteria();
		_aggregates = null;
		return loadPage(0);
	}

	private FormQuery query() throws XDException
	{
		if (_query == null)
		{
			_query = _form.buildQuery(_myFormProps, null);
			_form.saveCriteria();
		}
		return _query;
	}

	/** Loads the page starting at row start of the query; returns the number of rows on it. */
	protected int loadPage(int start) throws XDException
	{
		QueryResult qr = query().fetch(_connection, start, _batchSize, columnUOMs());
		extractFromQueryResult(qr);
		_pageStart = start;
		_active = true;
		_topIndex = 0;
		_bottomIndex = _pageRows - 1;
		return _pageRows;
	}

	public int getTotalItemCount() throws XDException
	{
		return query().count(_connection.jdbc());
	}

	public int getRelativeStartingItemIndex()
	{
		return _pageStart;
	}

	public int getPageStartingAtItem(int itemIndex) throws XDException
	{
		checkEditPending();
		return loadPage(Math.max(0, itemIndex));
	}

	/** Rows per page; 0 or less means all rows. */
	public int getBatchSize()
	{
		return _batchSize;
	}

	public void setBatchSize(int batchSize)
	{
		_batchSize = batchSize;
	}

	/** The rows held: those of the page and those inserted. */
	public int getNumberOfRows()
	{
		return _rows.size();
	}

	/**
	 * Loads the page after the current one (the first if none is loaded): it starts after the
	 * rows of the current page, even when the batch size changed since. With no further rows
	 * the current page stays and 0 is returned.
	 */
	public int getNextPage() throws XDException
	{
		if (_pageStart < 0)
		{
			if (!_active)
				return loadPage(0);
			// rows a subclass loaded from elsewhere are the first page
			_pageStart = 0;
		}
		if (_batchSize <= 0)
			return 0;
		int next = _pageStart + _pageRows;
		QueryResult qr = query().fetch(_connection, next, _batchSize, columnUOMs());
		if (qr.getNumberOfRows() == 0)
			return 0;
		checkEditPending();
		extractFromQueryResult(qr);
		_pageStart = next;
		_topIndex = 0;
		_bottomIndex = _pageRows - 1;
		return _pageRows;
	}

	/** Loads the page before the current one; on the first page nothing changes and 0 is returned. */
	public int getPreviousPage() throws XDException
	{
		if (_pageStart <= 0 || _batchSize <= 0)
			return 0;
		checkEditPending();
		return loadPage(Math.max(0, _pageStart - _batchSize));
	}

	/** All items of the query, read page by page as the enumeration goes; the current page stays. */
	public Enumeration allItems() throws XDException
	{
		final FormQuery q = query();
		final MetaUOM[] units = columnUOMs();
		final int chunk = 100;
		return new Enumeration()
		{
			private final List _buffer = new ArrayList();
			private int _next = 0;
			private boolean _done = false;

			public boolean hasMoreElements()
			{
				fill();
				return !_buffer.isEmpty();
			}

			public Object nextElement()
			{
				fill();
				if (_buffer.isEmpty())
					throw new java.util.NoSuchElementException();
				return _buffer.remove(0);
			}

			private void fill()
			{
				if (!_buffer.isEmpty() || _done)
					return;
				try
				{
					QueryResult qr = q.fetch(_connection, _next, chunk, units);
					_next += qr.getNumberOfRows();
					_done = !qr.isMoreRows();
					_buffer.addAll(itemsOf(qr));
				}
				catch (XDException e)
				{
					throw new IllegalStateException(e.getMessage());
				}
			}
		};
	}

	/** Items for the rows of a result, without touching the set's rows. */
	List itemsOf(QueryResult qr) throws XDException
	{
		Vector saved = new Vector(_rows);
		int savedRows = _pageRows;
		try
		{
			extractFromQueryResult(qr);
			return new ArrayList(_rows);
		}
		finally
		{
			_rows.clear();
			_rows.addAll(saved);
			_pageRows = savedRows;
		}
	}

	/** Nothing to switch on: the note and attachment counts come with every row (S_ROT_NOTE_COUNT, S_ROT_ATT_COUNT). */
	public void setReturnNoteCountMode(boolean returnNoteCount)
	{
	}

	//
	// XDItemSet: rows
	//

	public XDItem getXDItem(int row) throws XDException
	{
		if (row < 0 || row >= _rows.size())
			throw new XDException("Row " + row + " is not in the item set (" + _rows.size() + " rows)");
		return (XDItem) _rows.elementAt(row);
	}

	XDItemImp item(int row) throws XDException
	{
		return (XDItemImp) getXDItem(row);
	}

	public XDObject getXDObject(int row) throws XDException
	{
		return getXDItem(row);
	}

	/** Makes the row stand for the object: its ID, and its values as far as the columns have them. */
	public void setXDObject(int row, XDObject object) throws XDException
	{
		item(row).setXDObject(object);
	}

	/** Reads the row's values from the database again. */
	public void fetchValues(int row) throws XDException
	{
		item(row).fetchValues();
	}

	public String getStringValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getStringValue(column);
	}

	public void setStringValue(int row, XDFormProperty column, String value) throws XDException
	{
		item(row).setStringValue(column, value);
	}

	/** Sets the row's value given in the unit uom. */
	public void setStringValue(int row, XDFormProperty column, String value, XDUOM uom) throws XDException
	{
		item(row).setStringValue(column, value, uom);
	}

	public String getFormattedValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getFormattedValue(column);
	}

	public XDValue getXDValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getXDValue(column);
	}

	public XDObject getPointerValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getPointerValue(column);
	}

	public void setPointerValue(int row, XDFormProperty column, XDObject object) throws XDException
	{
		item(row).setPointerValue(column, object);
	}

	/** Shows the column in another unit of its dimension; the values held are converted. */
	public void setColumnXDUOM(XDFormProperty column, XDUOM uom) throws XDException
	{
		int j = existingColumnIndex(column);
		if (uom == null)
			return;
		if (!(uom instanceof XDUOMImp))
			throw new XDException("Unknown unit " + uom.getName());
		MetaUOM to = ((XDUOMImp) uom)._meta;
		MetaUOM from = columnUOM(j);
		MetaProperty p = _myFormProps[j]._meta;
		if (p.storageUOM == null || !to.dimension.equals(p.storageUOM.dimension))
			throw new XDException(p.label + " is not measured in " + to.name);
		for (int i = 0; i < _rows.size(); i++)
		{
			XDItemImp item = (XDItemImp) _rows.elementAt(i);
			item.convertCell(j, from, to);
		}
		_columnUOMIDs[j] = Long.toString(to.id);
	}

	public boolean isValueModified(int row, XDFormProperty column) throws XDException
	{
		return item(row).isValueModified(column);
	}

	public void markValueAsModified(int row, XDFormProperty column, boolean modified) throws XDException
	{
		item(row).markValueAsModified(existingColumnIndex(column), modified);
	}

	public void revertValue(int row, XDFormProperty column) throws XDException
	{
		item(row).revertValue(column);
	}

	/** Takes back the changes of every row. */
	public void revertRow() throws XDException
	{
		for (int i = 0; i < _rows.size(); i++)
			((XDItemImp) _rows.elementAt(i)).revertAll();
	}

	/** The class a new row is to be stored in. */
	public void setTargetXDClass(int row, XDClass targetClass) throws XDException
	{
		item(row).setTargetXDClass(targetClass);
	}

	/** Inserts an empty row, with the default values, at index row; returns its index. */
	public int insertRow(int row) throws XDException
	{
		if (row < 0 || row > _rows.size())
			throw new XDException("Row " + row + " is not in the item set");
		XDItemImp item = createItem(_numCols, this, _connection, null);
		item.initializeNew();
		_rows.insertElementAt(item, row);
		return row;
	}

	public int insertRowAtBeginning() throws XDException
	{
		return insertRow(0);
	}

	public int insertRowAtEnd() throws XDException
	{
		return insertRow(_rows.size());
	}

	public void removeRow(int row) throws XDException
	{
		item(row);
		_rows.removeElementAt(row);
	}

	public void removeAllRows()
	{
		_rows.clear();
	}

	/** Removes the rows whose deletion was carried out. */
	public void removeDeletedRows()
	{
		for (int i = _rows.size() - 1; i >= 0; i--)
		{
			if (((XDItemImp) _rows.elementAt(i))._editStatus == XDEditStatusENC.DELETED)
				_rows.removeElementAt(i);
		}
	}

	public void setEditOperation(XDEditOperationENC operation) throws XDException
	{
		for (int i = 0; i < _rows.size(); i++)
			((XDItemImp) _rows.elementAt(i)).setEditOperation(operation);
	}

	public void setEditOperation(int row, XDEditOperationENC operation) throws XDException
	{
		item(row).setEditOperation(operation);
	}

	/** Carries out the edit operations of all rows; true if none failed. A row without one is left UNSET. */
	public boolean executeEdit() throws XDException
	{
		List pending = new ArrayList();
		for (int i = 0; i < _rows.size(); i++)
		{
			XDItemImp item = (XDItemImp) _rows.elementAt(i);
			if (item._editOperation != XDEditOperationENC.NOOP)
				pending.add(item);
			else
				item.setEditStatus(XDEditStatusENC.UNSET);
		}
		if (pending.isEmpty())
			return true;
		return doEdit((XDItemImp[]) pending.toArray(new XDItemImp[pending.size()]), false);
	}

	public boolean executeEdit(int row) throws XDException
	{
		XDItemImp item = item(row);
		if (item._editOperation == XDEditOperationENC.NOOP)
			return true;
		return doEdit(new XDItemImp[] { item }, false);
	}

	public XDEditStatusENC getEditStatus(int row) throws XDException
	{
		return item(row).getEditStatus();
	}

	public XDException getEditXDException(int row) throws XDException
	{
		return item(row).getEditXDException();
	}

	//
	// XDItemSet: aggregates
	//

	/** Computes the aggregates of the numeric columns over the page's rows, or all rows of the query. */
	public void computeAggregateValues(boolean currentPageOnly, boolean ignoreNullValues) throws XDException
	{
		List items = new ArrayList();
		if (!currentPageOnly)
		{
			for (Enumeration e = allItems(); e.hasMoreElements();)
				items.add(e.nextElement());
		}
		else
			items.addAll(_rows);
		computeAggregates(items, ignoreNullValues);
	}

	/** Computes the aggregates over the rows of these objects. */
	public void computeAggregateValues(XDObject[] objects, boolean ignoreNullValues) throws XDException
	{
		List items = new ArrayList();
		for (int i = 0; objects != null && i < objects.length; i++)
		{
			if (objects[i] instanceof XDItemImp && ((XDItemImp) objects[i])._itemSet == this)
				items.add(objects[i]);
			else if (objects[i] != null)
			{
				for (int r = 0; r < _rows.size(); r++)
				{
					XDItemImp it = (XDItemImp) _rows.elementAt(r);
					if (objects[i].getObjectID() != null && objects[i].getObjectID().equals(it._objectID))
						items.add(it);
				}
			}
		}
		computeAggregates(items, ignoreNullValues);
	}

	private void computeAggregates(List items, boolean ignoreNullValues)
	{
		_aggregates = new HashMap();
		boolean anyMarked = false;
		for (int j = 0; j < _numCols; j++)
			anyMarked |= _myFormProps[j].isMarkedForAggregate();
		for (int j = 0; j < _numCols; j++)
		{
			XDFormPropertyImp p = _myFormProps[j];
			XDDataTypeENC t = p._meta.dataType;
			if (p._meta.isPointer() || (t != XDDataTypeENC.INTEGER && t != XDDataTypeENC.FLOAT) || (anyMarked && !p.isMarkedForAggregate()))
				continue;
			double sum = 0;
			double min = Double.NaN;
			double max = Double.NaN;
			int n = 0;
			for (int i = 0; i < items.size(); i++)
			{
				String v = ((XDItemImp) items.get(i))._cells[j];
				if (v == null)
				{
					if (!ignoreNullValues)
						n++;
					continue;
				}
				double d;
				try
				{
					d = Double.parseDouble(v);
				}
				catch (NumberFormatException e)
				{
					continue;
				}
				sum += d;
				min = Double.isNaN(min) ? d : Math.min(min, d);
				max = Double.isNaN(max) ? d : Math.max(max, d);
				n++;
			}
			String alias = p.getUniqueIdentificationString();
			_aggregates.put(alias + "|" + XDAggregateFunctionTypeENC.SUM, MetaUOM.format(sum));
			_aggregates.put(alias + "|" + XDAggregateFunctionTypeENC.AVG, n == 0 ? null : MetaUOM.format(sum / n));
			_aggregates.put(alias + "|" + XDAggregateFunctionTypeENC.MIN, Double.isNaN(min) ? null : MetaUOM.format(min));
			_aggregates.put(alias + "|" + XDAggregateFunctionTypeENC.MAX, Double.isNaN(max) ? null : MetaUOM.format(max));
		}
	}

	/** An aggregate computed last, in the column's unit; null if not computed. */
	public String getAggregateValue(XDFormProperty column, XDAggregateFunctionTypeENC function) throws XDException
	{
		if (_aggregates == null)
			throw new XDException("No aggregates have been computed");
		return (String) _aggregates.get(column.getUniqueIdentificationString() + "|" + function);
	}

	/** Clears the aggregates: every value is null until they are computed again. */
	public void clearAggregateValues()
	{
		_aggregates = new HashMap();
	}

	//
	// XDItemSet: patterns and virtual pointers
	//

	/** Puts the values of the pattern into every row. */
	public void applyPattern(XDPatternDescriptor pattern) throws XDException
	{
		for (int i = 0; i < _rows.size(); i++)
			applyPattern(i, pattern);
	}

	public void applyPattern(int row, XDPatternDescriptor pattern) throws XDException
	{
		item(row).applyPattern(pattern);
	}

	public void applyPattern(int[] rows, XDPatternDescriptor pattern) throws XDException
	{
		for (int i = 0; i < rows.length; i++)
			applyPattern(rows[i], pattern);
	}

	public boolean isVirtualPointer(int row, int column) throws XDException
	{
		return item(row).isVirtualPointer(columnProperty(column));
	}

	public boolean isVirtualPointer(int row, XDFormProperty column) throws XDException
	{
		return item(row).isVirtualPointer(column);
	}

	public XDVirtualPointer getVirtualPointerValue(int row, int column) throws XDException
	{
		return item(row).getVirtualPointerValue(columnProperty(column));
	}

	public XDVirtualPointer getVirtualPointerValue(int row, XDFormProperty column) throws XDException
	{
		return item(row).getVirtualPointerValue(column);
	}

	public void setVirtualPointerValue(int row, int column, XDVirtualPointer pointer) throws XDException
	{
		item(row).setVirtualPointerValue(columnProperty(column), pointer);
	}

	public void setVirtualPointerValue(int row, XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		item(row).setVirtualPointerValue(column, pointer);
	}

	/** Sets the pointer of every row. */
	public void setVirtualPointerValue(XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		for (int i = 0; i < _rows.size(); i++)
			item(i).setVirtualPointerValue(column, pointer);
	}

	public void setVirtualPointerValue(int[] rows, XDFormProperty column, XDVirtualPointer pointer) throws XDException
	{
		for (int i = 0; i < rows.length; i++)
			item(rows[i]).setVirtualPointerValue(column, pointer);
	}

	public XDVirtualPointer getXDVirtualPointer(int row) throws XDException
	{
		return item(row).getXDVirtualPointer();
	}

	/** The items whose edit waits for this row's (those that point at it before it is stored). */
	public XDVirtualPointer[] getCascadeEditList(int row) throws XDException
	{
		return item(row).getCascadeEditList();
	}

	public String toString()
	{
		return "item set of " + _form;
	}
}
