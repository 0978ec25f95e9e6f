/*
 * create builds a custom form and then wraps it in this item set, whose columns are that form's
 * column properties. For VALID the form reads S_VVL_TABLE, restricted to the property's list by a
 * literal on the helper form's S_VVL_CLP_ID. For the other types it is a unique, sorted form over
 * the one property in its own class. Descriptions of non-VALID sets come from a VALID set that is
 * run once and cached.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDVVQueryTypeENC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The enumerated valid values of a property, as an item set with a value column and a
 * description column. VALID reads the property's list in S_VVL_TABLE; EXISTING the different
 * values stored in the property's class; QUALIFIED those stored in the items that the other
 * query values of the property's form select.
 */
public class XDEnumeratedVVSetImp extends XDItemSetImp implements XDEnumeratedVVSet
{
	private final XDVVQueryTypeENC _type;
	private final XDFormPropertyImp _valueProp;
	private final XDFormPropertyImp _descriptionProp;
	private final MetaProperty _property;
	/**
	 * Value-to-description map for non-VALID sets; null until the first getVVDescription call
	 * fills it.
	 */
	private Map _descriptions;

	private XDEnumeratedVVSetImp(XDBaseConnectionImp connection, XDFormImp form, XDVVQueryTypeENC type,
			XDFormPropertyImp valueProp, XDFormPropertyImp descriptionProp, MetaProperty property) throws XDException
	{
		super(connection, form, form.getSequenceNumber(), columns(form));
		_type = type;
		_valueProp = valueProp;
		_descriptionProp = descriptionProp;
		_property = property;
	}

	/**
	 * Copies the form's column properties, in their order, into the Vector the item set's
	 * constructor takes.
	 */
	private static Vector columns(XDFormImp form)
	{
		Vector v = new Vector();
		XDFormPropertyImp[] all = form.columnProperties();
		for (int i = 0; i < all.length; i++)
			v.addElement(all[i]);
		return v;
	}

	static XDEnumeratedVVSetImp create(XDFormPropertyImp prop, XDVVQueryTypeENC type) throws XDException
	{
		XDBaseConnectionImp conn = prop.connection();
		Metamodel meta = conn.meta();
		if (type == XDVVQueryTypeENC.VALID)
		{
			MetaClass vvl = meta.getClassByDBName("S_VVL_TABLE");
			XDFormImp form = XDFormImp.custom(conn, conn.wrap(vvl), "VALID VALUES", new MetaProperty[] {
					vvl.getProperty("S_VVL_VALUE"), vvl.getProperty("S_VVL_DESCRIPTION"), vvl.getProperty("S_VVL_SEQUENCE") });
			((XDFormPropertyImp) form.getHelperXDForm().getXDFormPropertyByDBName("S_VVL_CLP_ID"))
					.setLiteralStringValue(Long.toString(prop._meta.id));
			XDFormPropertyImp seq = (XDFormPropertyImp) form.getXDFormPropertyByDBName("S_VVL_SEQUENCE");
			// Sequence is the first sort key and value the second, so the list keeps its stored
			// order and equal sequences fall back to value order.
			seq.setSort(1, XDSortDirectionENC.ASCENDING);
			XDFormPropertyImp value = (XDFormPropertyImp) form.getXDFormPropertyByDBName("S_VVL_VALUE");
			value.setSort(2, XDSortDirectionENC.ASCENDING);
			return new XDEnumeratedVVSetImp(conn, form, type, value,
					(XDFormPropertyImp) form.getXDFormPropertyByDBName("S_VVL_DESCRIPTION"), prop._meta);
		}
		XDClassImp cls = (XDClassImp) prop.getBaseXDClass();
		XDFormImp form = XDFormImp.custom(conn, cls, "VALUES", new MetaProperty[] { prop._meta });
		XDFormPropertyImp value = (XDFormPropertyImp) form.getXDFormPropertyByDBName(prop._meta.dbName);
		value.setSort(1, XDSortDirectionENC.ASCENDING);
		value.setQueryXDUOM(prop.getQueryXDUOM(), false);
		// Unique rows give each stored value once; without this EXISTING would repeat a value for
		// every item holding it.
		form.setUnique(true);
		// Only a QUALIFIED request whose property has no _pointer is narrowed here; otherwise the
		// set is built the same way as EXISTING.
		if (type == XDVVQueryTypeENC.QUALIFIED && prop._pointer == null)
		{
			form.setQueryXDClass(prop._form.getQueryXDClass());
			XDFormImp helper = (XDFormImp) form.getHelperXDForm();
			XDFormPropertyImp[] targets = helper.columnProperties();
			List valued = prop._form.allQueryProperties();
			for (int i = 0; i < valued.size(); i++)
			{
				XDFormPropertyImp p = (XDFormPropertyImp) valued.get(i);
				// Skips properties with no value and the requested property itself, so its own
				// query value does not restrict the list of its possible values.
				if (p._value == null || p.path().equals(prop.path()))
					continue;
				// Copies value, literal flag and unit onto the helper column with the same path; a
				// valued property with no matching path is dropped.
				for (int j = 0; j < targets.length; j++)
				{
					if (targets[j].path().equals(p.path()))
					{
						targets[j]._value = p._value;
						targets[j]._literal = p._literal;
						targets[j].setQueryXDUOM(p.getQueryXDUOM(), false);
						break;
					}
				}
			}
			String ids = prop._form.getObjectIDCriteria();
			if (ids != null)
				form.setObjectIDProperty(ids);
		}
		// Value and description are the same property here, so getVVDescription looks descriptions
		// up instead of reading this column.
		return new XDEnumeratedVVSetImp(conn, form, type, value, value, prop._meta);
	}

	public XDVVQueryTypeENC getVVQueryType()
	{
		return _type;
	}

	public XDFormProperty getValueXDFormProperty()
	{
		return _valueProp;
	}

	public XDFormProperty getVVDescriptionXDFormProperty()
	{
		return _descriptionProp;
	}

	public String getValue(int row) throws XDException
	{
		return getStringValue(row, _valueProp);
	}

	/** The description of the value in the property's list of valid values; null if it has none. */
	public String getVVDescription(int row) throws XDException
	{
		if (_type == XDVVQueryTypeENC.VALID)
			return getStringValue(row, _descriptionProp);
		if (_descriptions == null)
		{
			Map descriptions = new HashMap();
			XDFormPropertyImp owner = (XDFormPropertyImp) _form.getXDFormPropertyByDBName(_property.dbName);
			XDEnumeratedVVSetImp valid = create(owner, XDVVQueryTypeENC.VALID);
			valid.setBatchSize(-1);
			valid.executeQuery();
			for (int i = 0; i < valid.getNumberOfRows(); i++)
				descriptions.put(valid.getValue(i), valid.getVVDescription(i));
			_descriptions = descriptions;
		}
		// A value that is not in the property's valid-values list gives null.
		return (String) _descriptions.get(getValue(row));
	}
}
