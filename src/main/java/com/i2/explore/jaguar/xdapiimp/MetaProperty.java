package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;

import java.util.ArrayList;
import java.util.List;

/**
 * One property as the metamodel describes it (a row of S_CLP_TABLE, with its S_PCP_TABLE and
 * S_PVC_TABLE rows if it is a pointer). Its column has its DB name.
 */
final class MetaProperty
{
	final long id;
	final MetaClass owner;
	final String dbName;
	final String label;
	final String description;
	final XDDataTypeENC dataType;
	final int length;
	final int precision;
	final int displayLength;
	final int displayOrder;
	final boolean primaryKey;
	final boolean required;
	final boolean hidden;
	final boolean system;
	final boolean inDefault;
	final boolean url;
	final boolean picture;
	final boolean currency;
	final boolean secure;
	final XDVVTypeENC vvType;
	final String vvMin;
	final String vvMax;
	final MetaUOM storageUOM;
	final MetaUOM displayUOM;
	final String defaultValue;
	final String helpURL;

	/**
	 * The sequence that fills the property of a new object (S_CLP_AUTO_SEQUENCE), or null: the
	 * value is the new object's ID, which rises in the order objects are stored.
	 */
	String autoSequence;

	/** For a pointer: the class it points at, its S_PCP_TABLE row and the classes it may hold. */
	MetaClass target;
	long pointerId;
	final List validClasses = new ArrayList();

	MetaProperty(long id, MetaClass owner, String dbName, String label, String description, XDDataTypeENC dataType,
			int length, int precision, int displayLength, int displayOrder, boolean primaryKey, boolean required,
			boolean hidden, boolean system, boolean inDefault, boolean url, boolean picture, boolean currency,
			boolean secure, XDVVTypeENC vvType, String vvMin, String vvMax, MetaUOM storageUOM, MetaUOM displayUOM,
			String defaultValue, String helpURL)
	{
		this.id = id;
		this.owner = owner;
		this.dbName = dbName;
		this.label = label;
		this.description = description;
		this.dataType = dataType;
		this.length = length;
		this.precision = precision;
		this.displayLength = displayLength;
		this.displayOrder = displayOrder;
		this.primaryKey = primaryKey;
		this.required = required;
		this.hidden = hidden;
		this.system = system;
		this.inDefault = inDefault;
		this.url = url;
		this.picture = picture;
		this.currency = currency;
		this.secure = secure;
		this.vvType = vvType;
		this.vvMin = vvMin;
		this.vvMax = vvMax;
		this.storageUOM = storageUOM;
		this.displayUOM = displayUOM != null ? displayUOM : storageUOM;
		this.defaultValue = defaultValue;
		this.helpURL = helpURL;
	}

	boolean isPointer()
	{
		return target != null;
	}

	/** The SQL type of the column, for typed NULLs in unions. */
	String sqlType()
	{
		if (isPointer() || dataType == XDDataTypeENC.INTEGER)
			return "NUMBER(19)";
		if (dataType == XDDataTypeENC.FLOAT)
			return "DOUBLE PRECISION";
		if (dataType == XDDataTypeENC.DATE)
			return "DATE";
		if (dataType == XDDataTypeENC.TIMESTAMP)
			return "TIMESTAMP";
		if (dataType == XDDataTypeENC.BOOLEAN)
			return "BOOLEAN";
		return "VARCHAR2(" + (length > 0 ? length : 4000) + ")";
	}

	public String toString()
	{
		return owner.dbName + "." + dbName;
	}
}
