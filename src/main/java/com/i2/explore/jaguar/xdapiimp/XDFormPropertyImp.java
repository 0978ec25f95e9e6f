package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDAutoSequence;
import com.i2.explore.xdapi.XDCaseStyleENC;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDColumnIndexTypeENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternVV;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDTextAlignmentENC;
import com.i2.explore.xdapi.XDTokenizeOptionENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A property as a column of a form. It holds the form's query value for the column (query by
 * example, see Criteria), the unit that value is in, and the sort. A pointer has as
 * sub-properties the primary keys of the class it points at (the pointed primary keys), nested
 * as deep as the form options allow; a class without primary keys lends its first default-form
 * property as a pseudo primary key. A property of a related class added to a form
 * (insertXDFormPropertyAt) is read through the pointers of its relation path, held as _via.
 */
public class XDFormPropertyImp extends RowObject implements XDFormProperty
{
	final XDFormImp _form;
	final MetaProperty _meta;
	final XDFormPropertyImp _pointer;
	/** For a property of a related class: the last pointer of the path it is read through. */
	final XDFormPropertyImp _via;
	/** For a property of a related class: the path from the form's class to its class. */
	XDRelationPathImp _crossPath;
	final boolean _pseudoPK;
	final int _depth;
	private XDFormPropertyImp[] _pointedPKs;

	String _value;
	boolean _literal;
	private MetaUOM _queryUOM;
	private int _sortOrder;
	private XDSortDirectionENC _sortDirection;
	private boolean _hiddenFromDisplay;
	private Boolean _editable;
	private boolean _aggregate;

	XDFormPropertyImp(XDFormImp form, MetaProperty meta, XDFormPropertyImp pointer, boolean pseudoPK)
	{
		this(form, meta, pointer, null, pseudoPK);
	}

	XDFormPropertyImp(XDFormImp form, MetaProperty meta, XDFormPropertyImp pointer, XDFormPropertyImp via, boolean pseudoPK)
	{
		_form = form;
		_meta = meta;
		_pointer = pointer;
		_via = via;
		_pseudoPK = pseudoPK;
		_depth = pointer == null ? 0 : pointer._depth + 1;
	}

	/**
	 * A property of the class at the end of the path, read through the path's pointers (each
	 * followed from the class that holds it to the class it points at).
	 */
	static XDFormPropertyImp crossClass(XDFormImp form, MetaProperty meta, XDRelationPathImp path) throws XDException
	{
		XDRelationNodeImp[] nodes = path.nodes();
		XDFormPropertyImp via = null;
		for (int i = 1; i < nodes.length; i++)
		{
			if (nodes[i]._direction != com.i2.explore.xdapi.XDRelationDirectionENC.OUTGOING)
				throw new XDException(meta.label + " can only be added along pointers to the class that holds it");
			via = new XDFormPropertyImp(form, nodes[i]._pointer, via, false);
		}
		if (via == null)
			throw new XDException("The path leads to no other class");
		if (!nodes[nodes.length - 1]._class._meta.hasProperty(meta))
			throw new XDException(nodes[nodes.length - 1]._class.getLabel() + " has no property " + meta.dbName);
		XDFormPropertyImp p = new XDFormPropertyImp(form, meta, null, via, false);
		p._crossPath = path;
		return p;
	}

	/** A copy for another form, with the same value, unit and sort; sub-properties are copied as needed. */
	XDFormPropertyImp copyTo(XDFormImp form, XDFormPropertyImp pointer)
	{
		XDFormPropertyImp c = new XDFormPropertyImp(form, _meta, pointer, _via == null ? null : _via.copyChain(form), _pseudoPK);
		c._crossPath = _crossPath;
		c._value = _value;
		c._literal = _literal;
		c._queryUOM = _queryUOM;
		c._sortOrder = _sortOrder;
		c._sortDirection = _sortDirection;
		c._hiddenFromDisplay = _hiddenFromDisplay;
		c._editable = _editable;
		c._aggregate = _aggregate;
		if (_pointedPKs != null)
		{
			c._pointedPKs = new XDFormPropertyImp[_pointedPKs.length];
			for (int i = 0; i < _pointedPKs.length; i++)
				c._pointedPKs[i] = _pointedPKs[i].copyTo(form, c);
		}
		return c;
	}

	/** A copy of this pointer and the pointers it is read through, for another form. */
	private XDFormPropertyImp copyChain(XDFormImp form)
	{
		return new XDFormPropertyImp(form, _meta, _pointer == null ? null : _pointer.copyChain(form), null, false);
	}

	XDBaseConnectionImp connection()
	{
		return _form._connection;
	}

	/** The pointed primary keys, built on first use; empty beyond the nesting limit. */
	XDFormPropertyImp[] pointedPKs()
	{
		if (_pointedPKs == null)
		{
			List out = new ArrayList();
			if (_meta.isPointer() && _depth < _form._options.getHelperFormNestedPKLimit())
			{
				List pks = _meta.target.primaryKeys();
				boolean pseudo = false;
				if (pks.isEmpty())
				{
					pseudo = true;
					for (int i = 0; i < _meta.target.properties.size() && pks.isEmpty(); i++)
					{
						MetaProperty p = (MetaProperty) _meta.target.properties.get(i);
						if (p.inDefault && !p.isPointer())
							pks.add(p);
					}
				}
				for (int i = 0; i < pks.size(); i++)
					out.add(new XDFormPropertyImp(_form, (MetaProperty) pks.get(i), this, pseudo));
			}
			_pointedPKs = (XDFormPropertyImp[]) out.toArray(new XDFormPropertyImp[out.size()]);
		}
		return _pointedPKs;
	}

	/** This property and all its sub-properties, depth first. */
	void addTree(List out, boolean includeSubordinates)
	{
		out.add(this);
		if (_meta.isPointer())
		{
			XDFormPropertyImp[] pks = pointedPKs();
			for (int i = 0; i < pks.length; i++)
			{
				if (includeSubordinates || pks[i]._depth <= 1)
					pks[i].addTree(out, includeSubordinates);
			}
		}
	}

	/** The property's path of DB names from the form's class, e.g. S_MOT_MFR_ID__S_MFR_NAME. */
	String path()
	{
		if (_via != null)
			return "X_" + _via.path() + "__" + _meta.dbName;
		return _pointer == null ? _meta.dbName : _pointer.path() + "__" + _meta.dbName;
	}

	/** The property whose join this property's column is read from: its pointer, or the pointer of its path; null for the form's own columns. */
	XDFormPropertyImp joinParent()
	{
		return _pointer != null ? _pointer : _via;
	}

	/** Whether the property is a column of the rows of the form's class itself. */
	boolean isBaseColumn()
	{
		return _pointer == null && _via == null;
	}

	/** The unit of the property's values as stored, or null. */
	MetaUOM storageUOM()
	{
		return _meta.storageUOM;
	}

	/** The unit query values and result columns are given in. */
	MetaUOM queryUOM()
	{
		return _queryUOM != null ? _queryUOM : _meta.displayUOM;
	}

	String getStorageUOMID()
	{
		return _meta.storageUOM == null ? null : Long.toString(_meta.storageUOM.id);
	}

	String getQueryUOMID()
	{
		MetaUOM u = queryUOM();
		return u == null ? null : Long.toString(u.id);
	}

	boolean isMarkedForAggregate()
	{
		return _aggregate;
	}

	private XDFormPropertyImp top()
	{
		XDFormPropertyImp p = this;
		while (p._pointer != null)
			p = p._pointer;
		return p;
	}

	//
	// XDFormProperty
	//

	public String getUniqueIdentificationString()
	{
		return _form.aliasPrefix() + path();
	}

	public String getNameInXDForm()
	{
		return path();
	}

	/** The label to show: a pointed primary key is named after its pointer. */
	public String getCustomLabel()
	{
		if (_pointer == null)
			return _meta.label;
		if (_pointer.pointedPKs().length == 1)
			return _pointer.getCustomLabel();
		return _pointer.getCustomLabel() + " " + _meta.label;
	}

	public XDForm getXDForm()
	{
		return _form;
	}

	public XDRelationPath getXDRelationPath() throws XDException
	{
		if (_crossPath != null)
			return _crossPath;
		return _form.getXDRelationPath();
	}

	/** Whether the property belongs to a related class (added with insertXDFormPropertyAt). */
	public boolean isCrossClass()
	{
		return _via != null || (_pointer != null && _pointer.isCrossClass());
	}

	public boolean isPrimaryKeyInOwningXDClass()
	{
		return _meta.primaryKey;
	}

	public boolean isRelatedObjectPointer()
	{
		return false;
	}

	public boolean isPointedPseudoPrimaryKey()
	{
		return _pseudoPK;
	}

	/** For a pointer: the pointed primary key with this DB name; else null. */
	public XDProperty getPrimaryKeyByDBName(String dbName)
	{
		return getPointedPrimaryKeyByDBName(dbName);
	}

	/** System properties and those of the root class are not edited by users. */
	public boolean isEditable()
	{
		if (_editable != null)
			return _editable.booleanValue();
		return !_meta.system && !isCrossClass();
	}

	public void setEditable(boolean editable)
	{
		_editable = Boolean.valueOf(editable);
	}

	public boolean isMandatory()
	{
		return _meta.required;
	}

	public boolean isSearchable()
	{
		return !_meta.secure;
	}

	/** Whether new rows start with the property's default value. */
	public boolean isUseInInitialize()
	{
		return _meta.defaultValue != null;
	}

	public XDTextAlignmentENC getTitleAlignment()
	{
		return XDTextAlignmentENC.LEFT;
	}

	public XDTextAlignmentENC getValueAlignment()
	{
		XDDataTypeENC t = _meta.dataType;
		if (!_meta.isPointer() && (t == XDDataTypeENC.INTEGER || t == XDDataTypeENC.FLOAT))
			return XDTextAlignmentENC.RIGHT;
		return XDTextAlignmentENC.LEFT;
	}

	public XDTokenizeOptionENC getTokenizeOption()
	{
		return XDTokenizeOptionENC.NONE;
	}

	/** The query value, in the query unit. */
	public String getStringValue()
	{
		return _value;
	}

	public void setStringValue(String value)
	{
		_value = value == null || value.length() == 0 ? null : value;
		_literal = false;
	}

	/** Sets the query value given in the unit uom, which becomes the query unit. */
	public void setStringValue(String value, XDUOM uom) throws XDException
	{
		if (uom != null)
			_queryUOM = toMetaUOM(uom);
		setStringValue(value);
	}

	/** Sets a query value that is matched as it is, without operators and wildcards. */
	public void setLiteralStringValue(String value)
	{
		_value = value;
		_literal = value != null;
	}

	public XDValue getXDValue() throws XDException
	{
		if (_value == null)
			return new XDValue();
		if (!_meta.isPointer() && !_literal && (_meta.dataType == XDDataTypeENC.DATE || _meta.dataType == XDDataTypeENC.TIMESTAMP))
		{
			try
			{
				return new XDValue(Values.parseDate(_value, connection().getLocaleInfo()));
			}
			catch (XDException e)
			{
				// an expression rather than one date: kept as text
			}
		}
		return new XDValue(_value, getQueryXDUOM());
	}

	/**
	 * Sets the query value from an XDValue: a null value queries for items without a value; a
	 * date or boolean is matched as it is; text is read as a query value in the value's unit.
	 */
	public void setXDValue(XDValue value) throws XDException
	{
		if (value == null)
		{
			clearValue();
			return;
		}
		if (value.isNull())
		{
			setStringValue("@");
			return;
		}
		XDDataTypeENC t = _meta.dataType;
		if (!_meta.isPointer() && (t == XDDataTypeENC.DATE || t == XDDataTypeENC.TIMESTAMP || t == XDDataTypeENC.BOOLEAN))
		{
			try
			{
				if (t == XDDataTypeENC.BOOLEAN)
					setLiteralStringValue(String.valueOf(value.getBoolean()));
				else
					setStringValue(Values.format(value.getDate(), t == XDDataTypeENC.TIMESTAMP, connection().getLocaleInfo()));
				return;
			}
			catch (XDException e)
			{
				// not one date or boolean: read as a query value below
			}
		}
		setStringValue(value.getString(), value.getXDUOM());
	}

	/** Queries for the given object: only pointers take one. */
	public void setPointerValue(XDObject object) throws XDException
	{
		if (!_meta.isPointer())
			throw new XDException(_meta.label + " is not a pointer");
		setLiteralStringValue(object == null ? null : object.getObjectID());
	}

	public boolean isValueSet()
	{
		return _value != null;
	}

	public void clearValue()
	{
		_value = null;
		_literal = false;
	}

	public XDUOM getQueryXDUOM()
	{
		return connection().wrap(queryUOM());
	}

	/** Sets the query unit; with convertValue a plain number already set is converted to it. */
	public void setQueryXDUOM(XDUOM uom, boolean convertValue) throws XDException
	{
		MetaUOM to = toMetaUOM(uom);
		MetaUOM from = queryUOM();
		if (convertValue && _value != null && from != null && to != null && !_literal)
		{
			try
			{
				_value = MetaUOM.format(from.convert(Double.parseDouble(_value.trim()), to));
			}
			catch (NumberFormatException e)
			{
				// an expression rather than one number stays as it is
			}
		}
		_queryUOM = to;
	}

	private MetaUOM toMetaUOM(XDUOM uom) throws XDException
	{
		if (uom == null)
			return null;
		if (!(uom instanceof XDUOMImp))
			throw new XDException("Unknown unit " + uom.getName());
		MetaUOM u = ((XDUOMImp) uom)._meta;
		if (_meta.storageUOM == null || !u.dimension.equals(_meta.storageUOM.dimension))
			throw new XDException(_meta.label + " is not measured in " + u.name);
		return u;
	}

	/** Sorts by this property: order 1 first; direction ascending or descending. */
	public void setSort(int sortOrder, XDSortDirectionENC direction)
	{
		_sortOrder = sortOrder;
		_sortDirection = direction == null ? XDSortDirectionENC.ASCENDING : direction;
	}

	public int getSortOrder()
	{
		return _sortOrder;
	}

	public XDSortDirectionENC getSortDirection()
	{
		return _sortOrder > 0 ? _sortDirection : null;
	}

	public void clearSort()
	{
		_sortOrder = 0;
		_sortDirection = null;
	}

	public int getContextSortOrder()
	{
		return getSortOrder();
	}

	public XDSortDirectionENC getContextSortDirection()
	{
		return getSortDirection();
	}

	public void markForAggregate(boolean mark)
	{
		_aggregate = mark;
	}

	//
	// XDProperty
	//

	public String getDBName()
	{
		return _meta.dbName;
	}

	public String getLabel()
	{
		return _meta.label;
	}

	public String getPropertyLabel()
	{
		return _meta.label;
	}

	public String getDescription()
	{
		return _meta.description;
	}

	public String getHelpURL()
	{
		return _meta.helpURL;
	}

	public String getObjectID()
	{
		return Long.toString(_meta.id);
	}

	public XDClass getOwningXDClass()
	{
		return connection().wrap(_meta.owner);
	}

	/** The class the property's values are read from: the form's query class, or the pointed-at class. */
	public XDClass getBaseXDClass() throws XDException
	{
		if (_pointer != null)
			return connection().wrap(_pointer._meta.target);
		if (_via != null)
			return connection().wrap(_via._meta.target);
		return _form.getQueryXDClass();
	}

	public XDDataTypeENC getDataType()
	{
		return _meta.isPointer() ? XDDataTypeENC.INTEGER : _meta.dataType;
	}

	public XDDataTypeENC getDisplayType()
	{
		return getDataType();
	}

	public int getDisplayLength()
	{
		if (_meta.displayLength > 0)
			return _meta.displayLength;
		XDDataTypeENC t = getDataType();
		if (t == XDDataTypeENC.DATE)
			return 10;
		if (t == XDDataTypeENC.TIMESTAMP)
			return 19;
		if (t == XDDataTypeENC.BOOLEAN)
			return 5;
		if (t == XDDataTypeENC.STRING)
			return Math.min(_meta.length > 0 ? _meta.length : 20, 40);
		return 12;
	}

	public int getDisplayPrecision()
	{
		return _meta.precision;
	}

	public int getDisplayOrder()
	{
		return _meta.displayOrder;
	}

	/** Long texts get a box of several rows. */
	public int getSuggestedVisibleRows()
	{
		return _meta.dataType == XDDataTypeENC.STRING && _meta.length > 400 ? 5 : 1;
	}

	public XDDataTypeENC getStorageType()
	{
		return getDataType();
	}

	public int getStorageLength()
	{
		return _meta.length;
	}

	public int getStoragePrecision()
	{
		return _meta.precision;
	}

	public String getStorageLogicalTypeName()
	{
		return _meta.sqlType();
	}

	public String getUnitDisplayPosition()
	{
		return _meta.storageUOM == null ? "NONE" : "RIGHT";
	}

	public XDCaseStyleENC getXDCaseStyle()
	{
		return XDCaseStyleENC.NONE;
	}

	public XDColumnIndexTypeENC getXDColumnIndexType()
	{
		return _meta.primaryKey ? XDColumnIndexTypeENC.UNIQUE : XDColumnIndexTypeENC.NONE;
	}

	public String getDefaultValue()
	{
		return _meta.defaultValue;
	}

	public String getDefaultStringValue()
	{
		return _meta.defaultValue;
	}

	public XDValue getDefaultXDValue()
	{
		if (_meta.defaultValue == null)
			return new XDValue();
		return new XDValue(_meta.defaultValue, connection().wrap(_meta.displayUOM));
	}

	/** The sequence that fills the property of new objects, or null. */
	public XDAutoSequence getAutoSequence()
	{
		if (_meta.autoSequence == null)
			return null;
		final String name = _meta.autoSequence;
		return new XDAutoSequence()
		{
			public String getLabel()
			{
				return name;
			}
		};
	}

	public boolean isHidden()
	{
		return _meta.hidden;
	}

	public boolean isHiddenFromDisplay()
	{
		return _hiddenFromDisplay;
	}

	public void setHiddenFromDisplay(boolean hidden)
	{
		_hiddenFromDisplay = hidden;
	}

	public boolean isSystem()
	{
		return _meta.system;
	}

	public boolean isRequired()
	{
		return _meta.required;
	}

	public boolean isRecommended()
	{
		return false;
	}

	public boolean isPrefilled()
	{
		return _meta.defaultValue != null;
	}

	public boolean isPicture()
	{
		return _meta.picture;
	}

	public boolean isURL()
	{
		return _meta.url;
	}

	public boolean isCurrency()
	{
		return _meta.currency;
	}

	public boolean isCommaDisplayed()
	{
		return _meta.currency;
	}

	public boolean isScientificNotation()
	{
		return false;
	}

	public boolean isSecureRead()
	{
		return _meta.secure;
	}

	public boolean isIndexed()
	{
		return _meta.primaryKey;
	}

	public boolean isContextSearchable()
	{
		return _meta.dataType == XDDataTypeENC.STRING && !_meta.isPointer() && !_meta.hidden && !_meta.secure;
	}

	public boolean isAutoWildCard()
	{
		return false;
	}

	public boolean isOriginalAutoWildCard()
	{
		return false;
	}

	public boolean isDerivedExternally()
	{
		return false;
	}

	public boolean isPrimaryKey()
	{
		return _meta.primaryKey;
	}

	/** For a pointer its pointed primary keys; null for other properties. */
	public XDProperty[] getPrimaryKeys()
	{
		if (!_meta.isPointer())
			return null;
		return getPointedPrimaryKeys();
	}

	public boolean isPointer()
	{
		return _meta.isPointer();
	}

	public XDClass getPointedAtXDClass()
	{
		return _meta.isPointer() ? connection().wrap(_meta.target) : null;
	}

	public XDProperty[] getPointedPrimaryKeys()
	{
		if (!_meta.isPointer())
			return new XDProperty[0];
		XDFormPropertyImp[] pks = pointedPKs();
		XDProperty[] out = new XDProperty[pks.length];
		System.arraycopy(pks, 0, out, 0, pks.length);
		return out;
	}

	/** The pointed primary key with this DB name, also among nested ones; null if none. */
	public XDProperty getPointedPrimaryKeyByDBName(String dbName)
	{
		if (!_meta.isPointer())
			return null;
		XDFormPropertyImp[] pks = pointedPKs();
		for (int i = 0; i < pks.length; i++)
		{
			if (pks[i]._meta.dbName.equalsIgnoreCase(dbName))
				return pks[i];
		}
		for (int i = 0; i < pks.length; i++)
		{
			XDProperty p = pks[i].getPointedPrimaryKeyByDBName(dbName);
			if (p != null)
				return p;
		}
		return null;
	}

	public boolean isPointedPrimaryKey()
	{
		return _pointer != null;
	}

	public boolean isUnderPointer()
	{
		return _pointer != null;
	}

	public XDProperty getPointerXDProperty()
	{
		return _pointer;
	}

	public XDProperty getTopPointerXDProperty()
	{
		return _pointer == null ? null : top();
	}

	/** The units of the property's dimension. */
	public XDUOM[] getXDUOMs()
	{
		if (_meta.storageUOM == null)
			return new XDUOM[0];
		List l = connection().meta().getUOMs(_meta.storageUOM.dimension);
		XDUOM[] out = new XDUOM[l.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = connection().wrap((MetaUOM) l.get(i));
		return out;
	}

	public XDUOM getDisplayXDUOM()
	{
		return connection().wrap(_meta.displayUOM);
	}

	public XDUOM getStorageXDUOM()
	{
		return connection().wrap(_meta.storageUOM);
	}

	public XDVVTypeENC getValidValueType()
	{
		return _meta.vvType;
	}

	public boolean isAutoManageValidValues()
	{
		return false;
	}

	/**
	 * VALID: the property's list of valid values; EXISTING: the values stored in its class;
	 * QUALIFIED: the values stored in the items the form's other query values select.
	 */
	public XDEnumeratedVVSet getEnumeratedValidValues(XDVVQueryTypeENC queryType, boolean withDescriptions, boolean unique)
			throws XDException
	{
		return XDEnumeratedVVSetImp.create(this, queryType == null ? XDVVQueryTypeENC.VALID : queryType);
	}

	/** VALID: the property's range; EXISTING and QUALIFIED: the smallest and largest values stored. */
	public XDRangeVV getRangeValidValues(XDVVQueryTypeENC queryType) throws XDException
	{
		return XDRangeVVImp.create(this, queryType == null ? XDVVQueryTypeENC.VALID : queryType);
	}

	/** The patterns of a property whose valid values are patterns: value and comment of each. */
	public XDPatternVV[] getPatternValidValues() throws XDException
	{
		if (_meta.vvType != XDVVTypeENC.PATTERN)
			return new XDPatternVV[0];
		XDEnumeratedVVSet set = XDEnumeratedVVSetImp.create(this, XDVVQueryTypeENC.VALID);
		set.setBatchSize(-1);
		set.executeQuery();
		XDPatternVV[] out = new XDPatternVV[set.getNumberOfRows()];
		for (int i = 0; i < out.length; i++)
			out[i] = new XDPatternVVImp(set.getValue(i), set.getVVDescription(i));
		return out;
	}

	//
	// XDObject: a property stands for its row of S_CLP_TABLE
	//

	/** The metamodel class S_CLP_TABLE. */
	public XDClass getBottomXDClass()
	{
		return connection().wrap(connection().meta().getClassByDBName("S_CLP_TABLE"));
	}

	public XDConnection getConnection()
	{
		return connection();
	}

	public String toString()
	{
		return getUniqueIdentificationString();
	}
}
