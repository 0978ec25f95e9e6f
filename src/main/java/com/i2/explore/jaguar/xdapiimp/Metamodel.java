/*
 * Metamodel.load reads units, classes, forms, properties and pointers in that order through one
 * statement, because each later reader resolves IDs against maps the earlier ones filled: forms
 * and properties need classes, properties need units, and pointers need properties. Classes are
 * linked into a tree under one root, and each class's full property list is built only after every
 * property is read. Afterwards the model answers lookups by ID, DB name, label and dimension. Any
 * SQL failure or unresolved reference ends the load with an XDException.
 */
package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDVVTypeENC;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The classes, properties, pointers and units of a database, read from its metamodel tables
 * S_CLS_TABLE, S_CLP_TABLE, S_PCP_TABLE, S_PVC_TABLE, S_UOM_TABLE and S_FRM_TABLE.
 */
final class Metamodel
{
	private final Map _classesById = new HashMap();
	/**
	 * Keys are upper-cased DB names, which is why getClassByDBName upper-cases its argument; a
	 * later row with the same DB name replaces the earlier one here but both stay in _classes.
	 */
	private final Map _classesByDBName = new HashMap();
	private final List _classes = new ArrayList();
	private final Map _uomsById = new HashMap();
	/**
	 * Each list keeps the query's order, by dimension and then by ascending factor, which getUOMs
	 * relies on.
	 */
	private final Map _uomsByDimension = new HashMap();
	private final Map _propertiesById = new HashMap();
	/**
	 * Among classes with parent ID 0, the one that sorts first under DISPLAY_ORDER.
	 */
	private MetaClass _root;

	/**
	 * Orders classes by display order, then by label ignoring case; for example orders 2 and 1 put
	 * the second first, and equal orders put "Alpha" before "beta". Comparing with < rather than
	 * subtracting keeps extreme values from overflowing.
	 */
	private static final Comparator DISPLAY_ORDER = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			MetaClass x = (MetaClass) a;
			MetaClass y = (MetaClass) b;
			if (x.displayOrder != y.displayOrder)
				return x.displayOrder < y.displayOrder ? -1 : 1;
			return x.label.compareToIgnoreCase(y.label);
		}
	};

	/**
	 * Ties on display order fall back to the ID, so the order is total and sorting gives the same
	 * result on every load.
	 */
	private static final Comparator PROPERTY_ORDER = new Comparator()
	{
		public int compare(Object a, Object b)
		{
			MetaProperty x = (MetaProperty) a;
			MetaProperty y = (MetaProperty) b;
			if (x.displayOrder != y.displayOrder)
				return x.displayOrder < y.displayOrder ? -1 : 1;
			return x.id < y.id ? -1 : (x.id == y.id ? 0 : 1);
		}
	};

	private Metamodel()
	{
	}

	static Metamodel load(Connection jdbc) throws XDException
	{
		Metamodel m = new Metamodel();
		try
		{
			// A JDBC statement keeps only one open result set, so each reader closes its own
			// before the next query runs; the finally block closes the statement even when a
			// reader throws.
			Statement st = jdbc.createStatement();
			try
			{
				m.readUOMs(st);
				m.readClasses(st);
				m.readForms(st);
				m.readProperties(st);
				m.readPointers(st);
			}
			finally
			{
				st.close();
			}
		}
		catch (SQLException e)
		{
			throw new XDException(e);
		}
		return m;
	}

	private void readUOMs(Statement st) throws SQLException
	{
		ResultSet rs = st.executeQuery("SELECT OBJ_ID, S_UOM_NAME, S_UOM_LABEL, S_UOM_DESCRIPTION, S_UOM_DIMENSION, "
				+ "S_UOM_FACTOR, S_UOM_OFFSET FROM S_UOM_TABLE ORDER BY S_UOM_DIMENSION, S_UOM_FACTOR");
		while (rs.next())
		{
			// A unit without a label uses its name as label.
			MetaUOM u = new MetaUOM(rs.getLong(1), rs.getString(2), rs.getString(3) != null ? rs.getString(3) : rs.getString(2),
					rs.getString(4), rs.getString(5), rs.getDouble(6), rs.getDouble(7));
			_uomsById.put(new Long(u.id), u);
			List dim = (List) _uomsByDimension.get(u.dimension);
			if (dim == null)
			{
				dim = new ArrayList();
				_uomsByDimension.put(u.dimension, dim);
			}
			dim.add(u);
		}
		rs.close();
	}

	private void readForms(Statement st) throws SQLException, XDException
	{
		// Sorting by OBJ_ID fixes the insertion order of each class's LinkedHashMap of forms; a
		// repeated form name keeps its first position but takes the later base form.
		ResultSet rs = st.executeQuery("SELECT S_FRM_CLS_ID, S_FRM_NAME, S_FRM_BASE_FORM FROM S_FRM_TABLE ORDER BY OBJ_ID");
		while (rs.next())
		{
			MetaClass c = (MetaClass) _classesById.get(new Long(rs.getLong(1)));
			if (c == null)
				throw new XDException("Form " + rs.getString(2) + " names an unknown class " + rs.getLong(1));
			c.forms.put(rs.getString(2), rs.getString(3).toUpperCase());
		}
		rs.close();
	}

	private void readClasses(Statement st) throws SQLException, XDException
	{
		ResultSet rs = st.executeQuery("SELECT OBJ_ID, S_CLS_LABEL, S_CLS_NAME, S_CLS_PARENT_ID, S_CLS_TYPE, S_CLS_FAMILY, "
				+ "S_CLS_USAGE, S_CLS_DESCRIPTION, S_CLS_ALIAS, S_CLS_TAG, S_CLS_DISPLAY_ORDER, S_CLS_HELP_URL, "
				+ "S_CLS_IMAGE_URL, S_CLS_IS_EXCLUDED, S_CLS_IS_SYSTEM_SPECIFIC FROM S_CLS_TABLE");
		while (rs.next())
		{
			// DB names are upper-cased; a missing type becomes CLASS and a missing family
			// APPLICATION, while getInt and getBoolean give 0 and false for SQL NULL.
			MetaClass c = new MetaClass(rs.getLong(1), rs.getString(2), rs.getString(3).toUpperCase(), rs.getLong(4),
					rs.getString(5) == null ? "CLASS" : rs.getString(5), rs.getString(6) == null ? "APPLICATION" : rs.getString(6),
					rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getInt(11), rs.getString(12),
					rs.getString(13), rs.getBoolean(14), rs.getBoolean(15));
			_classesById.put(new Long(c.id), c);
			_classesByDBName.put(c.dbName, c);
			_classes.add(c);
		}
		rs.close();
		// Parents are linked in a second pass because a child's row may come before its parent's.
		for (int i = 0; i < _classes.size(); i++)
		{
			MetaClass c = (MetaClass) _classes.get(i);
			// getLong returns 0 for a NULL parent ID, so such a class also counts as a top-level
			// candidate for the root.
			if (c.parentId != 0)
			{
				c.parent = (MetaClass) _classesById.get(new Long(c.parentId));
				if (c.parent == null)
					throw new XDException("Class " + c.dbName + " names an unknown parent class " + c.parentId);
				c.parent.children.add(c);
			}
			else if (_root == null || DISPLAY_ORDER.compare(c, _root) < 0)
				_root = c;
		}
		if (_root == null)
			throw new XDException("The metamodel has no root class");
		// Sorting children here makes selfAndDescendants walk the tree in display order.
		for (int i = 0; i < _classes.size(); i++)
			Collections.sort(((MetaClass) _classes.get(i)).children, DISPLAY_ORDER);
	}

	private void readProperties(Statement st) throws SQLException, XDException
	{
		ResultSet rs = st.executeQuery("SELECT OBJ_ID, S_CLP_CLS_ID, S_CLP_NAME, S_CLP_LABEL, S_CLP_DESCRIPTION, "
				+ "S_CLP_DATA_TYPE, S_CLP_LENGTH, S_CLP_PRECISION, S_CLP_DISPLAY_LENGTH, S_CLP_DISPLAY_ORDER, S_CLP_IS_PK, "
				+ "S_CLP_IS_REQUIRED, S_CLP_IS_HIDDEN, S_CLP_IS_SYSTEM, S_CLP_IN_DEFAULT, S_CLP_IS_URL, S_CLP_IS_PICTURE, "
				+ "S_CLP_IS_CURRENCY, S_CLP_IS_SECURE, S_CLP_VV_TYPE, S_CLP_VV_MIN, S_CLP_VV_MAX, S_CLP_STORAGE_UOM_ID, "
				+ "S_CLP_DISPLAY_UOM_ID, S_CLP_DEFAULT_VALUE, S_CLP_HELP_URL, S_CLP_AUTO_SEQUENCE FROM S_CLP_TABLE");
		while (rs.next())
		{
			MetaClass owner = (MetaClass) _classesById.get(new Long(rs.getLong(2)));
			if (owner == null)
				throw new XDException("Property " + rs.getString(3) + " names an unknown class " + rs.getLong(2));
			// A unit ID of 0 (also a NULL column) gives no unit through getUOM, and MetaProperty
			// then uses the storage unit for display.
			MetaProperty p = new MetaProperty(rs.getLong(1), owner, rs.getString(3).toUpperCase(), rs.getString(4),
					rs.getString(5), dataType(rs.getString(6)), rs.getInt(7), rs.getInt(8), rs.getInt(9), rs.getInt(10),
					rs.getBoolean(11), rs.getBoolean(12), rs.getBoolean(13), rs.getBoolean(14), rs.getBoolean(15),
					rs.getBoolean(16), rs.getBoolean(17), rs.getBoolean(18), rs.getBoolean(19), vvType(rs.getString(20)),
					rs.getString(21), rs.getString(22), getUOM(rs.getLong(23)), getUOM(rs.getLong(24)), rs.getString(25),
					rs.getString(26));
			p.autoSequence = rs.getString(27);
			owner.ownProperties.add(p);
			_propertiesById.put(new Long(p.id), p);
		}
		rs.close();
		// Own properties are sorted before being combined, so each segment of a class's full list
		// is in display order.
		for (int i = 0; i < _classes.size(); i++)
			Collections.sort(((MetaClass) _classes.get(i)).ownProperties, PROPERTY_ORDER);
		for (int i = 0; i < _classes.size(); i++)
		{
			MetaClass c = (MetaClass) _classes.get(i);
			// the ancestors' properties from the top down, then the class's own; the root
			// class's (system) properties come last
			List all = new ArrayList();
			List chain = c.ancestors();
			chain.add(c);
			for (int j = 0; j < chain.size(); j++)
			{
				// The root is skipped in the chain so its properties appear exactly once, at the
				// end. For a chain root, A, B the list of B is A's own, B's own, then the root's;
				// for the root itself it is just its own.
				if (chain.get(j) != _root)
					all.addAll(((MetaClass) chain.get(j)).ownProperties);
			}
			all.addAll(_root.ownProperties);
			c.properties = all;
		}
	}

	private void readPointers(Statement st) throws SQLException, XDException
	{
		ResultSet rs = st.executeQuery("SELECT OBJ_ID, S_PCP_CLP_ID, S_PCP_CLS_ID FROM S_PCP_TABLE");
		// Keyed by the S_PCP_TABLE ID, since S_PVC_TABLE rows name that ID and not the property's.
		Map pointers = new HashMap();
		while (rs.next())
		{
			MetaProperty p = (MetaProperty) _propertiesById.get(new Long(rs.getLong(2)));
			MetaClass target = (MetaClass) _classesById.get(new Long(rs.getLong(3)));
			if (p == null || target == null)
				throw new XDException("Pointer property " + rs.getLong(1) + " names an unknown property or class");
			p.target = target;
			p.pointerId = rs.getLong(1);
			pointers.put(new Long(p.pointerId), p);
		}
		rs.close();
		rs = st.executeQuery("SELECT S_PVC_PCP_ID, S_PVC_VALID_CLS_ID FROM S_PVC_TABLE");
		while (rs.next())
		{
			MetaProperty p = (MetaProperty) pointers.get(new Long(rs.getLong(1)));
			MetaClass valid = (MetaClass) _classesById.get(new Long(rs.getLong(2)));
			// Unlike the other readers, rows naming an unknown pointer or class are skipped rather
			// than ending the load.
			if (p != null && valid != null)
				p.validClasses.add(valid);
		}
		rs.close();
		// A pointer with no valid-class rows may hold its target class only.
		for (Iterator it = pointers.values().iterator(); it.hasNext();)
		{
			MetaProperty p = (MetaProperty) it.next();
			if (p.validClasses.isEmpty())
				p.validClasses.add(p.target);
		}
	}

	private static XDDataTypeENC dataType(String name) throws XDException
	{
		// A missing type counts as STRING; an unknown name ends the load.
		if (name == null || name.equals("STRING"))
			return XDDataTypeENC.STRING;
		if (name.equals("INTEGER"))
			return XDDataTypeENC.INTEGER;
		if (name.equals("FLOAT"))
			return XDDataTypeENC.FLOAT;
		if (name.equals("DATE"))
			return XDDataTypeENC.DATE;
		if (name.equals("TIMESTAMP"))
			return XDDataTypeENC.TIMESTAMP;
		if (name.equals("BOOLEAN"))
			return XDDataTypeENC.BOOLEAN;
		throw new XDException("Unknown data type in the metamodel: " + name);
	}

	/**
	 * Unlike dataType, any unrecognised or missing name means no validation.
	 */
	private static XDVVTypeENC vvType(String name)
	{
		if ("ENUM".equals(name))
			return XDVVTypeENC.ENUM;
		if ("RANGE".equals(name))
			return XDVVTypeENC.RANGE;
		if ("PATTERN".equals(name))
			return XDVVTypeENC.PATTERN;
		return XDVVTypeENC.NONE;
	}

	MetaClass getRoot()
	{
		return _root;
	}

	/** All classes in the order of S_CLS_TABLE. */
	List getClasses()
	{
		return _classes;
	}

	MetaClass getClass(long id)
	{
		return (MetaClass) _classesById.get(new Long(id));
	}

	/** The class with this DB name, in any letter case, or null. */
	MetaClass getClassByDBName(String dbName)
	{
		// The argument is trimmed and upper-cased to match the map's keys, so " person " finds
		// PERSON.
		return dbName == null ? null : (MetaClass) _classesByDBName.get(dbName.trim().toUpperCase());
	}

	/** The class with this label: an exact match first, then one ignoring case; or null. */
	MetaClass getClassByLabel(String label)
	{
		// The exact pass runs over all classes before the case-insensitive one, so an exact match
		// wins even when a case-only match comes earlier; only the second pass trims the argument.
		if (label == null)
			return null;
		for (int i = 0; i < _classes.size(); i++)
		{
			MetaClass c = (MetaClass) _classes.get(i);
			if (c.label.equals(label))
				return c;
		}
		for (int i = 0; i < _classes.size(); i++)
		{
			MetaClass c = (MetaClass) _classes.get(i);
			if (c.label.equalsIgnoreCase(label.trim()))
				return c;
		}
		return null;
	}

	MetaProperty getProperty(long id)
	{
		return (MetaProperty) _propertiesById.get(new Long(id));
	}

	MetaUOM getUOM(long id)
	{
		// 0 stands for no unit, as read from a NULL unit column.
		return id == 0 ? null : (MetaUOM) _uomsById.get(new Long(id));
	}

	/** The units of a dimension, smallest factor first. */
	List getUOMs(String dimension)
	{
		List l = (List) _uomsByDimension.get(dimension);
		// An unknown dimension gets a new empty list; a known one returns the model's own list, so
		// changes to it change the model.
		return l == null ? new ArrayList() : l;
	}
}
