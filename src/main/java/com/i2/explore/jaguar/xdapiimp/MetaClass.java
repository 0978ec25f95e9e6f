package com.i2.explore.jaguar.xdapiimp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One class as the metamodel describes it (a row of S_CLS_TABLE). Its table, named by its DB
 * name, holds the columns of all its properties: the inherited ones, then its own.
 */
final class MetaClass
{
	final long id;
	final String label;
	final String dbName;
	final long parentId;
	final String type;
	final String family;
	final String usage;
	final String description;
	final String alias;
	final String tag;
	final int displayOrder;
	final String helpURL;
	final String imageURL;
	final boolean excluded;
	final boolean systemSpecific;

	MetaClass parent;
	final List children = new ArrayList();
	/** Properties defined by this class itself. */
	final List ownProperties = new ArrayList();
	/** All properties: those of the ancestors from the top down, the own ones, then the root class's. */
	List properties;
	/** Forms besides DEFAULT and DETAIL (S_FRM_TABLE): name -> the form (DEFAULT or DETAIL) it shows. */
	final Map forms = new LinkedHashMap();

	MetaClass(long id, String label, String dbName, long parentId, String type, String family, String usage,
			String description, String alias, String tag, int displayOrder, String helpURL, String imageURL,
			boolean excluded, boolean systemSpecific)
	{
		this.id = id;
		this.label = label;
		this.dbName = dbName;
		this.parentId = parentId;
		this.type = type;
		this.family = family;
		this.usage = usage;
		this.description = description;
		this.alias = alias;
		this.tag = tag;
		this.displayOrder = displayOrder;
		this.helpURL = helpURL;
		this.imageURL = imageURL;
		this.excluded = excluded;
		this.systemSpecific = systemSpecific;
	}

	/** This class and all classes below it, this one first. */
	List selfAndDescendants()
	{
		List out = new ArrayList();
		addTree(out);
		return out;
	}

	private void addTree(List out)
	{
		out.add(this);
		for (int i = 0; i < children.size(); i++)
			((MetaClass) children.get(i)).addTree(out);
	}

	/** Whether this class is the given one or lies below it; classes are known by ID, also across a refresh. */
	boolean isA(MetaClass other)
	{
		for (MetaClass c = this; c != null; c = c.parent)
		{
			if (other != null && c.id == other.id)
				return true;
		}
		return false;
	}

	/** The ancestors from the root down to the parent. */
	List ancestors()
	{
		List out = new ArrayList();
		for (MetaClass c = parent; c != null; c = c.parent)
			out.add(c);
		Collections.reverse(out);
		return out;
	}

	MetaProperty getProperty(String dbName)
	{
		for (int i = 0; i < properties.size(); i++)
		{
			MetaProperty p = (MetaProperty) properties.get(i);
			if (p.dbName.equalsIgnoreCase(dbName))
				return p;
		}
		return null;
	}

	boolean hasProperty(MetaProperty p)
	{
		return properties.contains(p);
	}

	/** The primary-key properties, in display order. */
	List primaryKeys()
	{
		List out = new ArrayList();
		for (int i = 0; i < properties.size(); i++)
		{
			MetaProperty p = (MetaProperty) properties.get(i);
			if (p.primaryKey)
				out.add(p);
		}
		return out;
	}

	boolean isFolder()
	{
		return "FOLDER".equals(type);
	}

	/** Whether rows may be stored in this class's own table. */
	boolean holdsOwnRows()
	{
		return !isFolder() && (usage == null || usage.endsWith("_WITH_ROOT_ENTRIES"));
	}

	public String toString()
	{
		return dbName;
	}
}
