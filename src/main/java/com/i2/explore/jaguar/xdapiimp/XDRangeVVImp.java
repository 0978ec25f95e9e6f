package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;

/**
 * The range of a property's values: VALID the range of the metamodel (S_CLP_VV_MIN and
 * S_CLP_VV_MAX, in the storage unit); EXISTING and QUALIFIED the smallest and largest values
 * stored. The values are given in the property's query unit until setXDUOM changes it.
 */
public class XDRangeVVImp implements XDRangeVV
{
	private final XDVVQueryTypeENC _type;
	private String _min;
	private String _max;
	private MetaUOM _uom;

	private XDRangeVVImp(XDVVQueryTypeENC type, String min, String max, MetaUOM uom)
	{
		_type = type;
		_min = min;
		_max = max;
		_uom = uom;
	}

	static XDRangeVVImp create(XDFormPropertyImp prop, XDVVQueryTypeENC type) throws XDException
	{
		MetaUOM shown = prop.queryUOM();
		if (type == XDVVQueryTypeENC.VALID)
		{
			MetaProperty m = prop._meta;
			XDRangeVVImp r = new XDRangeVVImp(type, m.vvMin, m.vvMax, m.storageUOM);
			if (shown != null)
				r.convertTo(shown);
			return r;
		}
		XDEnumeratedVVSetImp values = XDEnumeratedVVSetImp.create(prop, type);
		values.setBatchSize(-1);
		values.executeQuery();
		int n = values.getNumberOfRows();
		String min = null;
		String max = null;
		for (int i = 0; i < n; i++)
		{
			String v = values.getValue(i);
			if (v != null)
			{
				if (min == null)
					min = v;
				max = v;
			}
		}
		return new XDRangeVVImp(type, min, max, shown);
	}

	private void convertTo(MetaUOM to) throws XDException
	{
		if (_uom == null || to == null || _uom == to)
			return;
		_min = convert(_min, to);
		_max = convert(_max, to);
		_uom = to;
	}

	private String convert(String v, MetaUOM to) throws XDException
	{
		if (v == null)
			return null;
		try
		{
			return MetaUOM.format(_uom.convert(Double.parseDouble(v), to));
		}
		catch (NumberFormatException e)
		{
			throw new XDException("The range bound \"" + v + "\" is not a number");
		}
	}

	public XDVVQueryTypeENC getVVQueryType()
	{
		return _type;
	}

	public String getMinimumStringValue()
	{
		return _min;
	}

	public String getMaximumStringValue()
	{
		return _max;
	}

	/** Gives the bounds in this unit from now on. */
	public void setXDUOM(XDUOM uom) throws XDException
	{
		if (uom == null)
			return;
		if (!(uom instanceof XDUOMImp))
			throw new XDException("Unknown unit " + uom.getName());
		if (_uom == null)
			throw new XDException("The range has no unit");
		convertTo(((XDUOMImp) uom)._meta);
	}
}
