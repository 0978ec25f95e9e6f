package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDUOM;

/** A unit of measure of a connection (a row of S_UOM_TABLE); one instance per unit and connection. */
public class XDUOMImp extends RowObject implements XDUOM
{
	final MetaUOM _meta;
	private final XDBaseConnectionImp _connection;

	XDUOMImp(XDBaseConnectionImp connection, MetaUOM meta)
	{
		_connection = connection;
		_meta = meta;
	}

	/** The unit's row of S_UOM_TABLE. */
	public String getObjectID()
	{
		return Long.toString(_meta.id);
	}

	/** Units have no form of their own. */
	public com.i2.explore.xdapi.XDForm getXDForm()
	{
		return null;
	}

	public String getName()
	{
		return _meta.name;
	}

	public String getLabel()
	{
		return _meta.label;
	}

	public String getDescription()
	{
		return _meta.description;
	}

	/**
	 * The value, a number in this unit, in the unit toUOM. Null or empty stays as it is; units of
	 * different dimensions cannot be converted.
	 */
	public String convertValue(XDUOM toUOM, String value) throws XDException
	{
		if (value == null || value.trim().length() == 0 || toUOM == null || toUOM == this)
			return value;
		if (!(toUOM instanceof XDUOMImp))
			throw new XDException("Unknown unit " + toUOM.getName());
		MetaUOM to = ((XDUOMImp) toUOM)._meta;
		if (!to.dimension.equals(_meta.dimension))
			throw new XDException("Cannot convert " + _meta.name + " to " + to.name);
		try
		{
			return MetaUOM.format(_meta.convert(Double.parseDouble(value.trim()), to));
		}
		catch (NumberFormatException e)
		{
			throw new XDException("\"" + value + "\" is not a number");
		}
	}

	public String toString()
	{
		return _meta.name;
	}

	//
	// XDObject: a unit stands for its row of S_UOM_TABLE
	//

	/** The metamodel class S_UOM_TABLE. */
	public XDClass getBottomXDClass()
	{
		return _connection.wrap(_connection.meta().getClassByDBName("S_UOM_TABLE"));
	}

	public XDConnection getConnection()
	{
		return _connection;
	}
}
