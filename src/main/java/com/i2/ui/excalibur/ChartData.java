package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The data of a chart: the result list and the items selected in it (set by the results page),
 * the property whose values label the X axis, the numeric properties drawn as series (Y axis),
 * and which items are drawn (the selected ones, the current page or all pages). Properties are
 * named by their unique identification string (alias).
 */
public class ChartData
{
	private XDItemSet _itemSet = null;
	private ArrayList _selectedItems = new ArrayList();
	private boolean _initialized = false;
	private String _selectedXAxis = null;
	private ArrayList _selectedYAxis = new ArrayList();
	private ChartDataRangeENC _selectedRange = ChartDataRangeENC.CURRENT_PAGE;

	/**
	 * One point of the chart: the X label of an item and the values of the Y series (null where
	 * the item has no number).
	 */
	public static class Point
	{
		private String _label;
		private Double[] _values;

		public Point(String label, Double[] values)
		{
			_label = label;
			_values = values;
		}

		public String getLabel()
		{
			return _label;
		}

		public Double[] getValues()
		{
			return _values;
		}
	}

	/**
	 * Takes the result list to chart. Axes that the list's form does not have are replaced by the
	 * defaults: the first displayed text property (else the first property) for X, the first
	 * numeric property for Y. The range becomes the selected items when there are any, else the
	 * current page.
	 *
	 * @param selectedItems the selected XDItems (may be null)
	 */
	public void setChartData(XDItemSet itemSet, ArrayList selectedItems)
		throws XDException
	{
		_itemSet = itemSet;
		_selectedItems = selectedItems == null ? new ArrayList() : selectedItems;
		_initialized = itemSet != null;
		if (itemSet == null)
			return;

		Vector properties = getAxisProperties();
		if (_selectedXAxis == null || getProperty(_selectedXAxis) == null)
		{
			_selectedXAxis = null;
			for (int i = 0; i < properties.size() && _selectedXAxis == null; i++)
			{
				XDFormProperty property = (XDFormProperty) properties.elementAt(i);
				if (!isNumeric(property))
					_selectedXAxis = property.getUniqueIdentificationString();
			}
			if (_selectedXAxis == null && properties.size() > 0)
				_selectedXAxis = ((XDFormProperty) properties.elementAt(0)).getUniqueIdentificationString();
		}

		ArrayList yAxis = new ArrayList();
		for (int i = 0; i < _selectedYAxis.size(); i++)
		{
			XDFormProperty property = getProperty((String) _selectedYAxis.get(i));
			if (property != null && isNumeric(property))
				yAxis.add(_selectedYAxis.get(i));
		}
		for (int i = 0; i < properties.size() && yAxis.isEmpty(); i++)
		{
			XDFormProperty property = (XDFormProperty) properties.elementAt(i);
			if (isNumeric(property))
				yAxis.add(property.getUniqueIdentificationString());
		}
		_selectedYAxis = yAxis;

		_selectedRange = _selectedItems.isEmpty() ? ChartDataRangeENC.CURRENT_PAGE : ChartDataRangeENC.SELECTED_ITEMS;
	}

	/**
	 * @return whether a result list has been given
	 */
	public boolean isInitialized()
	{
		return _initialized;
	}

	public XDItemSet getXDItemSet()
	{
		return _itemSet;
	}

	public ArrayList getSelectedItems()
	{
		return _selectedItems;
	}

	/**
	 * @return the ranges that can be drawn: the selected items (only when there are any), the
	 * current page and all pages
	 */
	public ChartDataRangeENC[] getAvailableRanges()
	{
		if (_selectedItems.isEmpty())
			return new ChartDataRangeENC[] { ChartDataRangeENC.CURRENT_PAGE, ChartDataRangeENC.ALL_PAGES };
		return new ChartDataRangeENC[] { ChartDataRangeENC.SELECTED_ITEMS, ChartDataRangeENC.CURRENT_PAGE, ChartDataRangeENC.ALL_PAGES };
	}

	public ChartDataRangeENC getSelectedRange()
	{
		return _selectedRange;
	}

	public void setSelectedRange(ChartDataRangeENC range)
	{
		if (range != null)
			_selectedRange = range;
	}

	/**
	 * @return the alias of the property labelling the X axis (null: items are numbered)
	 */
	public String getSelectedXAxis()
	{
		return _selectedXAxis;
	}

	public void setSelectedXAxis(String alias)
	{
		_selectedXAxis = alias;
	}

	/**
	 * @return the aliases (String) of the properties drawn as series
	 */
	public ArrayList getSelectedYAxis()
	{
		return _selectedYAxis;
	}

	public void setSelectedYAxis(ArrayList aliases)
	{
		_selectedYAxis = aliases == null ? new ArrayList() : aliases;
	}

	/**
	 * @return the properties that can be put on an axis: the visible columns of the result list,
	 * pointed keys included and pointers themselves left out
	 */
	public Vector getAxisProperties()
		throws XDException
	{
		Vector properties = new Vector();
		if (_itemSet == null)
			return properties;
		XDFormProperty[] columns = _itemSet.getXDForm().getExpandedXDFormProperties(true);
		for (int i = 0; i < columns.length; i++)
		{
			XDFormProperty column = columns[i];
			if (column.isPointer() && column.getPrimaryKeys() != null)
				continue;
			if (column.isHidden() || column.isHiddenFromDisplay())
				continue;
			if (column.isPointedPrimaryKey())
			{
				XDFormProperty parent = (XDFormProperty) column.getTopPointerXDProperty();
				if (parent != null && (parent.isHidden() || parent.isHiddenFromDisplay()))
					continue;
			}
			properties.addElement(column);
		}
		return properties;
	}

	/**
	 * @return the property of the result list's form with this alias, or null
	 */
	public XDFormProperty getProperty(String alias)
		throws XDException
	{
		if (_itemSet == null || alias == null)
			return null;
		XDForm form = _itemSet.getXDForm();
		return form.getXDFormPropertyByUniqueIdentificationString(alias);
	}

	/**
	 * @return whether the property's values are numbers (display type INTEGER or FLOAT)
	 */
	public static boolean isNumeric(XDFormProperty property)
		throws XDException
	{
		XDDataTypeENC type = property.getDisplayType();
		return type == XDDataTypeENC.INTEGER || type == XDDataTypeENC.FLOAT;
	}

	/**
	 * Reads the points of the selected range: at most maxItems items; all pages are read
	 * batchSize items at a time, and the result list is left at the page it was on.
	 *
	 * @param maxItems the most items read (0 or less: no limit)
	 * @param batchSize items per page while reading all pages (0 or less: the list's own)
	 * @return the points (Point) in item order
	 */
	public ArrayList getPoints(int maxItems, int batchSize)
		throws XDException
	{
		ArrayList points = new ArrayList();
		if (_itemSet == null)
			return points;
		XDFormProperty xAxis = getProperty(_selectedXAxis);
		XDFormProperty[] yAxis = getYAxisProperties();
		int limit = maxItems > 0 ? maxItems : Integer.MAX_VALUE;

		if (_selectedRange == ChartDataRangeENC.SELECTED_ITEMS)
		{
			for (int i = 0; i < _selectedItems.size() && points.size() < limit; i++)
			{
				points.add(readPoint((XDItem) _selectedItems.get(i), xAxis, yAxis, points.size()));
			}
		}
		else if (_selectedRange == ChartDataRangeENC.ALL_PAGES)
		{
			int origIdx = _itemSet.getRelativeStartingItemIndex();
			int origBatchSize = _itemSet.getBatchSize();
			try
			{
				if (batchSize > 0)
					_itemSet.setBatchSize(batchSize);
				int numItems = _itemSet.getPageStartingAtItem(0);
				while (numItems > 0 && points.size() < limit)
				{
					for (int i = 0; i < numItems && points.size() < limit; i++)
					{
						points.add(readPoint(_itemSet.getXDItem(i), xAxis, yAxis, points.size()));
					}
					if (points.size() < limit)
						numItems = _itemSet.getNextPage();
				}
			}
			finally
			{
				if (_itemSet.getBatchSize() != origBatchSize)
					_itemSet.setBatchSize(origBatchSize);
				_itemSet.getPageStartingAtItem(origIdx);
			}
		}
		else
		{
			int numRows = _itemSet.getNumberOfRows();
			for (int i = 0; i < numRows && points.size() < limit; i++)
			{
				points.add(readPoint(_itemSet.getXDItem(i), xAxis, yAxis, points.size()));
			}
		}
		return points;
	}

	/**
	 * @return the properties of the selected Y aliases that the form has, in the selected order
	 */
	public XDFormProperty[] getYAxisProperties()
		throws XDException
	{
		ArrayList properties = new ArrayList();
		for (int i = 0; i < _selectedYAxis.size(); i++)
		{
			XDFormProperty property = getProperty((String) _selectedYAxis.get(i));
			if (property != null)
				properties.add(property);
		}
		return (XDFormProperty[]) properties.toArray(new XDFormProperty[properties.size()]);
	}

	private Point readPoint(XDItem item, XDFormProperty xAxis, XDFormProperty[] yAxis, int index)
		throws XDException
	{
		String label = null;
		if (xAxis != null)
			label = item.getStringValue(xAxis);
		if (label == null || label.length() == 0)
			label = String.valueOf(index + 1);
		Double[] values = new Double[yAxis.length];
		for (int i = 0; i < yAxis.length; i++)
		{
			values[i] = toNumber(item.getStringValue(yAxis[i]));
		}
		return new Point(label, values);
	}

	/**
	 * @return the number, or null for an empty or unreadable value; grouping commas are ignored
	 */
	static Double toNumber(String value)
	{
		if (value == null)
			return null;
		String text = value.trim();
		if (text.length() == 0)
			return null;
		try
		{
			return new Double(Double.parseDouble(text));
		}
		catch (NumberFormatException e)
		{
			try
			{
				return new Double(Double.parseDouble(text.replaceAll(",", "")));
			}
			catch (NumberFormatException e2)
			{
				return null;
			}
		}
	}
}
