package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;

import java.util.Hashtable;

/**
 * Model of the bulk update page: the items to update, one row each. Row 0 also holds the values
 * the user enters, which a save copies to every row. Properties the user chose to set to null on
 * all items are marked.
 */
public class BulkUpdateModel extends BaseEditModel
{
	/** Key of a property marked for null (String) to the property (XDProperty). */
	private Hashtable _propsMarkedForNull = new Hashtable();

	public BulkUpdateModel(XDConnection conn, XDItemSet itemSet, String cancelPage, String cancelURL,
		String stateId, String page)
	{
		super(conn, itemSet, cancelPage, cancelURL, stateId, page);
	}

	/**
	 * @return the number of items the update applies to
	 */
	public int getItemCount() throws XDException
	{
		return _xdItemSet == null ? 0 : _xdItemSet.getNumberOfRows();
	}

	/**
	 * Marks the property to be set to null on all items.
	 */
	public void markPropForNull(XDProperty prop) throws XDException
	{
		if (prop != null)
			_propsMarkedForNull.put(getKey(prop), prop);
	}

	public void demarkPropForNull(XDProperty prop) throws XDException
	{
		if (prop != null)
			_propsMarkedForNull.remove(getKey(prop));
	}

	public boolean isPropMarkedForNull(XDProperty prop) throws XDException
	{
		return prop != null && _propsMarkedForNull.containsKey(getKey(prop));
	}

	/**
	 * A form column is known by its alias, another property by its DB name.
	 */
	private static String getKey(XDProperty prop) throws XDException
	{
		if (prop instanceof XDFormProperty)
			return ((XDFormProperty) prop).getUniqueIdentificationString();
		return prop.getDBName();
	}
}
