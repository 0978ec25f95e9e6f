package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The multi-column sort setup: the columns of the results page that can be sorted (available),
 * the columns chosen to sort by (selected) in their sort order, and the checked boxes of the
 * selected list. A selected Property's sort order is its 1-based position in the selected aliases.
 */
public class SortSelectionModel extends ExcaliburComponentModel
{
	/** Alias to Property of every column that can be sorted. */
	protected Hashtable _availableProps = new Hashtable();
	/** Alias to Property of the columns sorted by. */
	protected Hashtable _selectedProps = new Hashtable();
	/** The aliases of _selectedProps, first sort key first. */
	protected Vector _selectedAliases = new Vector();
	/** The checked aliases of the selected list, kept across a redisplay. */
	protected Vector _checkedProperties = new Vector();
	protected String _destFormId = null;
	protected String _invokerComponent = null;

	/**
	 * @param props alias to Property of the columns of the results page; the sorted ones
	 * (sort order above 0) start as the selection, in their sort order
	 * @param invokerPage the results page to return to
	 * @param destFormId the form of the results page that applies the sort
	 * @param invokerComponent the component of the results page
	 */
	public SortSelectionModel(XDConnection xdConn, Hashtable props, String stateId, String invokerPage,
		String destFormId, String invokerComponent)
	{
		super(xdConn, stateId, invokerPage);
		_destFormId = destFormId;
		_invokerComponent = invokerComponent;
		if (props == null)
			return;
		Vector sorted = new Vector();
		for (Enumeration e = props.keys(); e.hasMoreElements();)
		{
			String alias = (String) e.nextElement();
			Property prop = (Property) props.get(alias);
			_availableProps.put(alias, prop);
			if (prop.isSorted())
				sorted.addElement(prop);
		}
		Collections.sort(sorted, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((Property) a).getSortOrder() - ((Property) b).getSortOrder();
			}
		});
		for (int i = 0; i < sorted.size(); i++)
		{
			Property prop = (Property) sorted.elementAt(i);
			Property selected = new Property(prop.getAlias(), prop.getLabel(), prop.getSortDirection(), i + 1);
			_selectedProps.put(prop.getAlias(), selected);
			_selectedAliases.addElement(prop.getAlias());
		}
	}

	public Hashtable getAvailableProps()
	{
		return _availableProps;
	}

	/**
	 * @return the available columns ordered by label
	 */
	public Vector getAvailablePropsByLabel()
	{
		Vector props = new Vector(_availableProps.values());
		Collections.sort(props, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				String la = ((Property) a).getLabel();
				String lb = ((Property) b).getLabel();
				if (la == null)
					return lb == null ? 0 : -1;
				return lb == null ? 1 : la.compareToIgnoreCase(lb);
			}
		});
		return props;
	}

	public Hashtable getSelectedProps()
	{
		return _selectedProps;
	}

	public Vector getSelectedAliases()
	{
		return _selectedAliases;
	}

	public void addSelectedProp(String alias, Property prop)
	{
		_selectedProps.put(alias, prop);
	}

	public void removeSelectedProperty(String alias)
	{
		_selectedProps.remove(alias);
	}

	public void addSelectedAlias(String alias)
	{
		_selectedAliases.addElement(alias);
	}

	public void addSelectedAliasAt(int index, String alias)
	{
		_selectedAliases.insertElementAt(alias, index);
	}

	public void removeSelectedAlias(String alias)
	{
		_selectedAliases.removeElement(alias);
	}

	public void removeSelectedAliasAt(int index)
	{
		_selectedAliases.removeElementAt(index);
	}

	/**
	 * Keeps the checked aliases of the selected list; null checks none.
	 */
	public void setCheckedProperties(String[] aliases)
	{
		_checkedProperties = new Vector();
		for (int i = 0; aliases != null && i < aliases.length; i++)
			_checkedProperties.addElement(aliases[i]);
	}

	public void resetCheckedProperties()
	{
		_checkedProperties = new Vector();
	}

	public boolean isChecked(String alias)
	{
		return _checkedProperties.contains(alias);
	}

	public String getDestFormId()
	{
		return _destFormId;
	}

	public String getInvokerComponent()
	{
		return _invokerComponent;
	}
}
