package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDAttachment;
import com.i2.explore.xdapi.XDCacheableForm;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDNote;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPatternDescriptor;
import com.i2.explore.xdapi.XDPatternTypeENC;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDVirtualPointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A form of a class: its properties (DEFAULT: those the metamodel marks for it and the primary
 * keys; DETAIL: all that are not hidden; the helper form: all, hidden ones too), its query state
 * (the values set on the properties, the object IDs, unique rows, the sort) and its item set.
 * A form and its helper form share one query: the values set on either select the rows of both.
 * <p>
 * A form may have related forms: forms of classes reached along a relation path from its class.
 * A related form's rows are those related to its root form's rows (or, in cascade mode, to
 * given parent objects); the query values of a related form in turn limit the root form's rows
 * to those with matching related rows. An edit of the root form's rows carries out the waiting
 * edits of its related forms' rows with it. A form may also have union branches
 * (createXDFormForUnionQuery): copies whose query values give further rows of the same query.
 * <p>
 * A form is also an XDObject standing for its class: its notes and attachments are the class's.
 */
public class XDFormImp implements XDForm, XDCacheableForm, XDObject
{
	static final int KIND_DEFAULT = 0;
	static final int KIND_DETAIL = 1;
	static final int KIND_HELPER = 2;
	static final int KIND_CUSTOM = 3;

	final XDBaseConnectionImp _connection;
	final XDClassImp _baseClass;
	private XDClassImp _queryClass;
	private String _name;
	private final int _kind;
	private final XDFormTypeENC _type;
	private final boolean _includeSubclassProperties;
	final XDFormOptionsImp _options;
	private List _properties;
	private int _sequenceNumber = 1;

	private XDFormImp _helper;
	private XDFormImp _main;
	private XDItemSetImp _itemSet;
	/** The name of the kind of form it was made as (DEFAULT, DETAIL), kept when the form is renamed. */
	private String _kindName;

	/** For a related form: its root form and the path from the root's class to its class. */
	XDFormImp _root;
	XDRelationPathImp _relationPath;
	/** The related forms of a main form, in their order. */
	private final List _related = new ArrayList();
	/** Cascade mode of a related form: the parents' object IDs and the form they come from. */
	String[] _cascadeParents;
	XDFormImp _cascadeParentForm;
	/** The union branches of a main form; for a branch, the form it belongs to. */
	private final List _unionForms = new ArrayList();
	private XDFormImp _unionOwner;
	private String _lastAppliedPattern;

	private boolean _unique;
	private String _objectIDCriteria;
	private boolean _preferred;
	private boolean _allDataReturned = true;
	private boolean _permissionChecking = true;
	private boolean _overrideAutoSequence;
	private boolean _copyValuesByDBNameForMove;
	private boolean _oca;
	private XDEditFailureModeENC _failureMode = XDEditFailureModeENC.ABORT;

	/** The query values as they were when the query last ran, for revertAllQueryCriteria. */
	private List _lastCriteria;
	private String _lastObjectIDCriteria;

	XDFormImp(XDBaseConnectionImp connection, XDClassImp baseClass, String name, int kind, XDFormTypeENC type,
			boolean includeSubclassProperties, XDFormOptionsImp options)
	{
		_connection = connection;
		_baseClass = baseClass;
		_queryClass = baseClass;
		_name = name;
		_kind = kind;
		_type = type;
		_includeSubclassProperties = includeSubclassProperties;
		_options = options;
		_kindName = name;
		if (kind != KIND_CUSTOM)
			_properties = buildProperties();
		else
			_properties = new ArrayList();
	}

	/** A form of the class with just these properties, for the valid values of one of them. */
	static XDFormImp custom(XDBaseConnectionImp connection, XDClassImp cls, String name, MetaProperty[] props)
	{
		XDFormImp f = new XDFormImp(connection, cls, name, KIND_CUSTOM, XDFormTypeENC.RESULT, false,
				connection.getFormOptions().copy());
		for (int i = 0; i < props.length; i++)
			f._properties.add(new XDFormPropertyImp(f, props[i], null, false));
		return f;
	}

	private List buildProperties()
	{
		List metas = new ArrayList();
		addFiltered(metas, _baseClass._meta.properties);
		if (_includeSubclassProperties)
		{
			List below = _baseClass._meta.selfAndDescendants();
			for (int i = 1; i < below.size(); i++)
				addFiltered(metas, ((MetaClass) below.get(i)).ownProperties);
		}
		List out = new ArrayList();
		for (int i = 0; i < metas.size(); i++)
			out.add(new XDFormPropertyImp(this, (MetaProperty) metas.get(i), null, false));
		return out;
	}

	private void addFiltered(List out, List props)
	{
		for (int i = 0; i < props.size(); i++)
		{
			MetaProperty p = (MetaProperty) props.get(i);
			boolean hidden = p.hidden && !_options.isExposeHiddenProperties();
			if (_kind == KIND_HELPER || (_kind == KIND_DETAIL && !hidden)
					|| (_kind == KIND_DEFAULT && !hidden && (p.inDefault || p.primaryKey)))
				out.add(p);
		}
	}

	/** A copy of the form with the same properties, query values and sort, and a new item set. */
	XDFormImp copy()
	{
		if (_main != null)
			return (XDFormImp) _main.copy().getHelperXDForm();
		XDFormImp c = copyAlone();
		for (int i = 0; i < _related.size(); i++)
		{
			XDFormImp r = ((XDFormImp) _related.get(i)).copyAlone();
			XDFormImp from = (XDFormImp) _related.get(i);
			r._root = c;
			r._relationPath = from._relationPath;
			r._cascadeParents = from._cascadeParents;
			r._cascadeParentForm = from._cascadeParentForm == this ? c : from._cascadeParentForm;
			c._related.add(r);
		}
		for (int i = 0; i < _unionForms.size(); i++)
		{
			XDFormImp u = ((XDFormImp) _unionForms.get(i)).copyAlone();
			u._unionOwner = c;
			c._unionForms.add(u);
		}
		return c;
	}

	/** A copy of the form and its helper form, without related forms and union branches. */
	private XDFormImp copyAlone()
	{
		XDFormImp c = new XDFormImp(_connection, _baseClass, _name, KIND_CUSTOM, _type, _includeSubclassProperties,
				_options.copy());
		c._kindName = _kindName;
		copyStateTo(c);
		if (_helper != null)
		{
			XDFormImp h = new XDFormImp(_connection, _baseClass, _helper._name, KIND_CUSTOM, _type,
					_includeSubclassProperties, _options.copy());
			_helper.copyStateTo(h);
			h._main = c;
			c._helper = h;
		}
		return c;
	}

	private void copyStateTo(XDFormImp c)
	{
		c._queryClass = _queryClass;
		for (int i = 0; i < _properties.size(); i++)
			c._properties.add(((XDFormPropertyImp) _properties.get(i)).copyTo(c, null));
		c._unique = _unique;
		c._objectIDCriteria = _objectIDCriteria;
		c._preferred = _preferred;
		c._allDataReturned = _allDataReturned;
		c._permissionChecking = _permissionChecking;
		c._failureMode = _failureMode;
		c._lastAppliedPattern = _lastAppliedPattern;
	}

	/** The main form: this one, or the form this helper form belongs to. */
	XDFormImp mainForm()
	{
		return _main != null ? _main : this;
	}

	/** The name of the kind of form this one was made as (DEFAULT, DETAIL, ...). */
	String getKindName()
	{
		return mainForm()._kindName;
	}

	/** The forms whose query values give the rows of this main form: itself, then its union branches. */
	List queryBranches()
	{
		List out = new ArrayList();
		out.add(this);
		out.addAll(_unionForms);
		return out;
	}

	/** The related forms of the main form. */
	List relatedForms()
	{
		return mainForm()._related;
	}

	/** Whether a query value or object ID is set on the form or its helper form. */
	boolean hasCriteria()
	{
		if (getObjectIDCriteria() != null)
			return true;
		List props = allQueryProperties();
		for (int i = 0; i < props.size(); i++)
		{
			if (((XDFormPropertyImp) props.get(i))._value != null)
				return true;
		}
		return false;
	}

	/** The item set of the form if it has one, without making one. */
	XDItemSetImp existingItemSet()
	{
		return _itemSet;
	}

	/** Changes whenever the form's columns change. */
	int getSequenceNumber()
	{
		return _sequenceNumber;
	}

	/** Prefix of the unique identification strings of the form's properties. */
	String aliasPrefix()
	{
		return "";
	}

	/** The form that shares this form's query: the helper of a main form, the main form of a helper. */
	private XDFormImp partner()
	{
		return _main != null ? _main : _helper;
	}

	/** The columns of the form's item set: each property, a pointer followed by its pointed primary keys. */
	XDFormPropertyImp[] columnProperties()
	{
		List out = new ArrayList();
		for (int i = 0; i < _properties.size(); i++)
			((XDFormPropertyImp) _properties.get(i)).addTree(out, true);
		return (XDFormPropertyImp[]) out.toArray(new XDFormPropertyImp[out.size()]);
	}

	/** All properties whose values and sort make the query: this form's and its partner's, sub-properties too. */
	List allQueryProperties()
	{
		List out = new ArrayList();
		for (int i = 0; i < _properties.size(); i++)
			((XDFormPropertyImp) _properties.get(i)).addTree(out, true);
		XDFormImp other = partner();
		if (other != null)
		{
			for (int i = 0; i < other._properties.size(); i++)
				((XDFormPropertyImp) other._properties.get(i)).addTree(out, true);
		}
		return out;
	}

	String getObjectIDCriteria()
	{
		if (_objectIDCriteria != null)
			return _objectIDCriteria;
		XDFormImp other = partner();
		return other == null ? null : other._objectIDCriteria;
	}

	/** The query of the form as it stands, for the given columns. */
	FormQuery buildQuery(XDFormPropertyImp[] columns, String objectID) throws XDException
	{
		return FormQuery.build(this, columns, objectID);
	}

	/** Notes the query values as they are now, so that revertAllQueryCriteria can go back to them. */
	void saveCriteria()
	{
		List props = allQueryProperties();
		_lastCriteria = new ArrayList();
		for (int i = 0; i < props.size(); i++)
		{
			XDFormPropertyImp p = (XDFormPropertyImp) props.get(i);
			_lastCriteria.add(new Object[] { p, p._value, Boolean.valueOf(p._literal) });
		}
		_lastObjectIDCriteria = _objectIDCriteria;
	}

	//
	// XDForm: names and classes
	//

	public String getName()
	{
		return _name;
	}

	/**
	 * Forms are renamed for saved queries (XDCustomServiceImp.saveQuery), so the name is refused
	 * and trimmed as there.
	 */
	public void setName(String name) throws XDException
	{
		if (name == null || name.trim().length() == 0)
			throw new XDException("The query has no name");
		_name = name.trim();
	}

	/** The label of a form is its name. */
	public String getLabel()
	{
		return _name;
	}

	public String getTabLabel()
	{
		return mainForm()._queryClass.getLabel();
	}

	/** The form has no label of its own for its tab. */
	public String getCustomTabLabel()
	{
		return null;
	}

	public String getEmbeddedLabel()
	{
		return _baseClass.getLabel() + " - " + _name;
	}

	public String getObjectID()
	{
		return _baseClass.getObjectID() + "." + _name;
	}

	public XDFormTypeENC getType()
	{
		return _type;
	}

	public XDClass getBaseXDClass()
	{
		return _baseClass;
	}

	public XDClass getOwningXDClass()
	{
		return _baseClass;
	}

	public XDClass getQueryXDClass()
	{
		return _main != null ? _main._queryClass : _queryClass;
	}

	/** Limits the query to a subclass of the base class (or the base class itself). */
	public void setQueryXDClass(XDClass queryClass) throws XDException
	{
		if (!(queryClass instanceof XDClassImp) || !((XDClassImp) queryClass)._meta.isA(_baseClass._meta))
			throw new XDException(queryClass + " is not " + _baseClass.getLabel() + " or one of its subclasses");
		if (_main != null)
			_main.setQueryXDClass(queryClass);
		else
			_queryClass = (XDClassImp) queryClass;
	}

	public boolean isMainXDForm()
	{
		return _main == null;
	}

	public boolean isHelperXDForm()
	{
		return _main != null;
	}

	/** The form with all the class's properties, hidden ones and pointers' object IDs too. */
	public XDForm getHelperXDForm()
	{
		if (_main != null)
			return this;
		if (_helper == null)
		{
			_helper = new XDFormImp(_connection, _baseClass, "HELPER", KIND_HELPER, _type, true, _options.copy());
			_helper._main = this;
		}
		return _helper;
	}

	/** Whether the form has related forms. */
	public boolean isCompound()
	{
		return !mainForm()._related.isEmpty();
	}

	public boolean isPreferred()
	{
		return _preferred;
	}

	public void setPreferred(boolean preferred)
	{
		_preferred = preferred;
	}

	public boolean isPrivate()
	{
		return false;
	}

	public boolean isListEdit()
	{
		return false;
	}

	public boolean isSynchronized()
	{
		return true;
	}

	public boolean isDisplayHidden()
	{
		return _options.isExposeHiddenProperties();
	}

	//
	// XDForm: properties
	//

	public XDFormProperty[] getXDFormProperties()
	{
		return toArray(_properties);
	}

	/** With includeSubordinates the pointed primary keys follow their pointers. */
	public XDFormProperty[] getXDFormProperties(boolean includeSubordinates)
	{
		if (!includeSubordinates)
			return getXDFormProperties();
		return getLocalExpandedXDFormProperties(true);
	}

	public XDFormProperty[] getLocalXDFormProperties()
	{
		return getXDFormProperties();
	}

	public XDFormProperty[] getExpandedXDFormProperties(boolean includePointedPrimaryKeys)
	{
		return getLocalExpandedXDFormProperties(includePointedPrimaryKeys);
	}

	/**
	 * The properties, each pointer followed by its pointed primary keys (if asked for); nested
	 * pointed primary keys only with includeSubordinates.
	 */
	public XDFormProperty[] getExpandedXDFormProperties(boolean includePointedPrimaryKeys, boolean includeSubordinates)
	{
		if (!includePointedPrimaryKeys)
			return getXDFormProperties();
		List out = new ArrayList();
		for (int i = 0; i < _properties.size(); i++)
			((XDFormPropertyImp) _properties.get(i)).addTree(out, includeSubordinates);
		return toArray(out);
	}

	public XDFormProperty[] getLocalExpandedXDFormProperties(boolean includePointedPrimaryKeys)
	{
		return getExpandedXDFormProperties(includePointedPrimaryKeys, true);
	}

	private static XDFormProperty[] toArray(List l)
	{
		return (XDFormProperty[]) l.toArray(new XDFormProperty[l.size()]);
	}

	/** The property of the form (not a pointed primary key) with this DB name, or null. */
	public XDFormProperty getXDFormPropertyByDBName(String dbName)
	{
		for (int i = 0; i < _properties.size(); i++)
		{
			XDFormPropertyImp p = (XDFormPropertyImp) _properties.get(i);
			if (p._meta.dbName.equalsIgnoreCase(dbName))
				return p;
		}
		return null;
	}

	/** As getXDFormPropertyByDBName; with includeSubordinates pointed primary keys are searched too. */
	public XDFormProperty getXDFormPropertyByDBName(String dbName, boolean includeSubordinates)
	{
		XDFormProperty p = getXDFormPropertyByDBName(dbName);
		if (p != null || !includeSubordinates)
			return p;
		XDFormPropertyImp[] all = columnProperties();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i]._meta.dbName.equalsIgnoreCase(dbName))
				return all[i];
		}
		return null;
	}

	public XDFormProperty getXDFormPropertyByLabel(String label)
	{
		XDFormPropertyImp[] all = columnProperties();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i]._pointer == null && all[i]._meta.label.equals(label))
				return all[i];
		}
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getCustomLabel().equals(label) || all[i]._meta.label.equals(label))
				return all[i];
		}
		return null;
	}

	public XDFormProperty getXDFormPropertyByUniqueIdentificationString(String uniqueID)
	{
		if (uniqueID == null)
			return null;
		XDFormPropertyImp[] all = columnProperties();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getUniqueIdentificationString().equals(uniqueID))
				return all[i];
		}
		return null;
	}

	/**
	 * Adds a property at the index: a property of the form's class (path of one node), or of the
	 * class at the end of the path, read through the pointers of the path.
	 */
	public void insertXDFormPropertyAt(int index, XDFormProperty property, XDRelationPath path) throws XDException
	{
		if (!(property instanceof XDFormPropertyImp))
			throw new XDException("Not a form property of this connection");
		XDRelationPathImp rp = path instanceof XDRelationPathImp ? (XDRelationPathImp) path
				: (XDRelationPathImp) getXDRelationPath();
		MetaProperty meta = ((XDFormPropertyImp) property)._meta;
		XDRelationNodeImp[] nodes = rp.nodes();
		if (!nodes[0]._class._meta.isA(_baseClass._meta) && !_baseClass._meta.isA(nodes[0]._class._meta))
			throw new XDException("The path does not start at " + _baseClass.getLabel());
		XDFormPropertyImp p;
		if (nodes.length == 1)
		{
			if (!nodes[0]._class._meta.hasProperty(meta))
				throw new XDException(nodes[0]._class.getLabel() + " has no property " + meta.dbName);
			p = new XDFormPropertyImp(this, meta, null, false);
		}
		else
			p = XDFormPropertyImp.crossClass(this, meta, rp);
		_properties.add(Math.max(0, Math.min(index, _properties.size())), p);
		_sequenceNumber++;
	}

	//
	// XDForm: related forms
	//

	/** The path from the root form's class to this related form's class; for other forms, the path that starts at the form's class. */
	public XDRelationPath getXDRelationPath()
	{
		XDFormImp m = mainForm();
		if (m._relationPath != null)
			return m._relationPath;
		return ((XDClassImp) getQueryXDClass()).getInitialXDRelationPath();
	}

	public XDForm[] getRelatedXDForms()
	{
		List l = mainForm()._related;
		return (XDForm[]) l.toArray(new XDForm[l.size()]);
	}

	/** The related form with this label along this path, or null. */
	public XDForm getRelatedXDForm(String label, XDRelationPath path)
	{
		List l = mainForm()._related;
		for (int i = 0; i < l.size(); i++)
		{
			XDFormImp f = (XDFormImp) l.get(i);
			if (f.getLabel().equals(label) && (path == null || f._relationPath.toString().equals(path.toString())))
				return f;
		}
		return null;
	}

	/**
	 * Makes the form a related form of this one (of its main form) along the path, which starts
	 * at this form's class and ends at the form's class. A form that is already related to another
	 * form is copied first. Returns the related form.
	 */
	public XDForm insertRelatedXDFormAt(int index, XDForm form, XDRelationPath path) throws XDException
	{
		if (!(form instanceof XDFormImp) || !(path instanceof XDRelationPathImp))
			throw new XDException("Not a form or relation path of this connection");
		XDFormImp m = mainForm();
		XDRelationPathImp rp = (XDRelationPathImp) path;
		XDRelationNodeImp[] nodes = rp.nodes();
		if (nodes.length < 2)
			throw new XDException("The relation path leads to no other class");
		MetaClass start = nodes[0]._class._meta;
		if (!start.isA(m._baseClass._meta) && !m._baseClass._meta.isA(start))
			throw new XDException("The relation path does not start at " + m._baseClass.getLabel());
		XDFormImp f = ((XDFormImp) form).mainForm();
		MetaClass end = nodes[nodes.length - 1]._class._meta;
		if (!end.isA(f._baseClass._meta) && !f._baseClass._meta.isA(end))
			throw new XDException("The relation path does not end at " + f._baseClass.getLabel());
		if (f == m || (f._root != null && f._root != m) || m._related.contains(f))
			f = f.copyAlone();
		f._root = m;
		f._relationPath = rp;
		if (end.isA(f._queryClass._meta))
			f._queryClass = nodes[nodes.length - 1]._class;
		m._related.add(Math.max(0, Math.min(index, m._related.size())), f);
		return f;
	}

	/** Makes the class's form of this name a related form along the path. */
	public XDForm insertRelatedXDFormAt(int index, String formName, XDClass xdClass, XDRelationPath path)
			throws XDException
	{
		if (!(xdClass instanceof XDClassImp))
			throw new XDException("Not a class of this connection");
		return insertRelatedXDFormAt(index, xdClass.getXDForm(formName), path);
	}

	public void removeRelatedXDForm(XDForm form) throws XDException
	{
		XDFormImp f = form instanceof XDFormImp ? ((XDFormImp) form).mainForm() : null;
		// A form and its helper form share their related forms: one removed through the other is
		// related to no form any more, and removing it again changes nothing.
		if (f != null && f._root == null && !mainForm()._related.contains(f))
			return;
		if (f == null || !mainForm()._related.remove(f))
			throw new XDException("The form has no related form " + (form == null ? null : form.getLabel()));
		f._root = null;
		f._relationPath = null;
		f._cascadeParents = null;
		f._cascadeParentForm = null;
	}

	public void removeRelatedXDForm(String label, XDRelationPath path) throws XDException
	{
		XDForm f = getRelatedXDForm(label, path);
		if (f == null)
			throw new XDException("The form has no related form " + label);
		removeRelatedXDForm(f);
	}

	/**
	 * Whether this related form lies further along the relation path of the given form: the
	 * given form is its root form, or a related form whose path this form's path extends.
	 */
	public boolean isDescendedFrom(XDForm form)
	{
		if (!(form instanceof XDFormImp))
			return false;
		XDFormImp m = mainForm();
		XDFormImp f = ((XDFormImp) form).mainForm();
		if (m == f || m._root == null)
			return false;
		if (f == m._root)
			return true;
		return f._root == m._root && f._relationPath != null
				&& m._relationPath.nodes().length > f._relationPath.nodes().length && m._relationPath.startsWith(f._relationPath);
	}

	/**
	 * A copy of the form, without query values, whose query values give further rows of this
	 * form's query (the rows of all branches together).
	 */
	public XDForm createXDFormForUnionQuery()
	{
		XDFormImp m = mainForm();
		XDFormImp u = m.copyAlone();
		u.clearAllValues();
		u.clearSort();
		u._unionOwner = m;
		m._unionForms.add(u);
		return u;
	}

	public XDCacheableForm getXDCacheableForm()
	{
		return copy();
	}

	//
	// XDForm: query
	//

	/** The form's item set; the same one on every call. */
	public XDItemSet getXDItemSet() throws XDException
	{
		if (_itemSet == null)
		{
			Vector cols = new Vector();
			XDFormPropertyImp[] all = columnProperties();
			for (int i = 0; i < all.length; i++)
				cols.addElement(all[i]);
			_itemSet = new XDItemSetImp(_connection, this, getSequenceNumber(), cols);
		}
		return _itemSet;
	}

	/** Clears the query values of this form and its helper or main form. */
	public void clearAllValues()
	{
		clearAllValues(true);
	}

	/** Clears the query values; unless localOnly, those of the related forms too. */
	public void clearAllValues(boolean localOnly)
	{
		if (!localOnly)
		{
			List related = relatedForms();
			for (int i = 0; i < related.size(); i++)
				((XDFormImp) related.get(i)).clearAllValues(true);
		}
		List props = allQueryProperties();
		for (int i = 0; i < props.size(); i++)
			((XDFormPropertyImp) props.get(i)).clearValue();
		_objectIDCriteria = null;
		if (partner() != null)
			partner()._objectIDCriteria = null;
	}

	/** Sets the query values back to those of the query that ran last. */
	public void revertAllQueryCriteria()
	{
		XDFormImp owner = _lastCriteria == null && partner() != null ? partner() : this;
		if (owner._lastCriteria == null)
			return;
		List props = allQueryProperties();
		for (int i = 0; i < props.size(); i++)
			((XDFormPropertyImp) props.get(i)).clearValue();
		for (int i = 0; i < owner._lastCriteria.size(); i++)
		{
			Object[] saved = (Object[]) owner._lastCriteria.get(i);
			XDFormPropertyImp p = (XDFormPropertyImp) saved[0];
			p._value = (String) saved[1];
			p._literal = ((Boolean) saved[2]).booleanValue();
		}
		owner._objectIDCriteria = owner._lastObjectIDCriteria;
	}

	public void clearSort()
	{
		List props = allQueryProperties();
		for (int i = 0; i < props.size(); i++)
			((XDFormPropertyImp) props.get(i)).clearSort();
	}

	public boolean isSortEnabled()
	{
		return true;
	}

	public boolean isUnique()
	{
		return _main != null ? _main._unique : _unique;
	}

	/** With unique set, the query returns each different row once, without object IDs. */
	public void setUnique(boolean unique)
	{
		if (_main != null)
			_main._unique = unique;
		else
			_unique = unique;
	}

	/** Limits the query to object IDs: one ID, or IDs joined by | (any) and the other query operators. */
	public void setObjectIDProperty(String objectIDs)
	{
		_objectIDCriteria = objectIDs == null || objectIDs.trim().length() == 0 ? null : objectIDs.trim();
	}

	public void clearObjectIDProperty()
	{
		_objectIDCriteria = null;
		if (partner() != null)
			partner()._objectIDCriteria = null;
	}

	public int getObjectIDCacheMode()
	{
		return 0;
	}

	public boolean isReturnObjectIDMode()
	{
		return !isUnique();
	}

	public boolean isAllDataReturned()
	{
		return _allDataReturned;
	}

	public void setDataReturnMode(boolean allData)
	{
		_allDataReturned = allData;
	}

	public boolean isCascadeResult()
	{
		return mainForm()._cascadeParents != null;
	}

	/**
	 * Limits this related form's rows to those related to the parent objects, which are rows of
	 * the parent form (the root form or a related form whose path this one's extends). Null
	 * parents end cascade mode.
	 */
	public void setCascadeResultMode(XDObject[] parents, XDForm parentForm) throws XDException
	{
		XDFormImp m = mainForm();
		if (m._root == null)
			throw new XDException("Form " + m.getLabel() + " is not a related form");
		if (parents == null)
		{
			m._cascadeParents = null;
			m._cascadeParentForm = null;
			return;
		}
		String[] ids = new String[parents.length];
		for (int i = 0; i < parents.length; i++)
			ids[i] = parents[i] == null ? null : parents[i].getObjectID();
		m._cascadeParents = ids;
		m._cascadeParentForm = parentForm instanceof XDFormImp ? ((XDFormImp) parentForm).mainForm() : null;
	}

	public boolean isForceJoin()
	{
		return false;
	}

	public boolean isQueryReversionMode()
	{
		return _connection.isQueryReversionMode();
	}

	public boolean isEvaluateExpressionMode()
	{
		return false;
	}

	public boolean isPermissionChecking()
	{
		return _permissionChecking;
	}

	public void setPermissionCheckingMode(boolean check)
	{
		_permissionChecking = check;
	}

	public boolean isValueChecking()
	{
		return true;
	}

	public boolean isRequiredValueChecking()
	{
		return true;
	}

	public boolean isOverrideSystemProperties()
	{
		return false;
	}

	public boolean isOverrideAutoSequenceProperties()
	{
		return _overrideAutoSequence;
	}

	public void setOverrideAutoSequenceProperties(boolean override)
	{
		_overrideAutoSequence = override;
	}

	public void setCopyValuesByDBNameForMove(boolean byDBName)
	{
		_copyValuesByDBNameForMove = byDBName;
	}

	boolean isCopyValuesByDBNameForMove()
	{
		return _copyValuesByDBNameForMove;
	}

	public XDEditFailureModeENC getEditFailureMode()
	{
		return _failureMode;
	}

	public void setEditFailureMode(XDEditFailureModeENC mode)
	{
		_failureMode = mode == null ? XDEditFailureModeENC.ABORT : mode;
	}

	public void enableOCA(boolean enable)
	{
		_oca = enable;
	}

	boolean isOCA()
	{
		return _oca || _connection.isOCA();
	}

	//
	// XDForm: patterns
	//

	/** The patterns saved for the form's class, search patterns first. */
	public XDPatternDescriptor[] getXDPatternDescriptors() throws XDException
	{
		List out = new ArrayList();
		XDPatternTypeENC[] types = { XDPatternTypeENC.SEARCHRESULT, XDPatternTypeENC.EDIT };
		for (int t = 0; t < types.length; t++)
		{
			String[] names = Patterns.names(_connection, _baseClass._meta, types[t]);
			for (int i = 0; i < names.length; i++)
				out.add(new XDPatternDescriptor(names[i], names[i], types[t], this));
		}
		return (XDPatternDescriptor[]) out.toArray(new XDPatternDescriptor[out.size()]);
	}

	public String[] getPatternLabels(XDPatternTypeENC type) throws XDException
	{
		return Patterns.names(_connection, _baseClass._meta, type == null ? XDPatternTypeENC.SEARCHRESULT : type);
	}

	public String getLastAppliedPattern()
	{
		return mainForm()._lastAppliedPattern;
	}

	/** Sets the form's query values and sort to those of the saved search pattern (or edit pattern) of this name. */
	public void applyPattern(String patternName) throws XDException
	{
		String values = Patterns.load(_connection, _baseClass._meta, patternName, XDPatternTypeENC.SEARCHRESULT);
		if (values == null)
			values = Patterns.load(_connection, _baseClass._meta, patternName, XDPatternTypeENC.EDIT);
		if (values == null)
			throw new XDException("Class " + _baseClass.getLabel() + " has no pattern " + patternName);
		clearAllValues();
		clearSort();
		Patterns.applyToForm(this, values);
		mainForm()._lastAppliedPattern = patternName;
	}

	/** As applyPattern. */
	public void loadPattern(String patternName) throws XDException
	{
		applyPattern(patternName);
	}

	/** Saves the form's query values and sort as a pattern of the class; one of the same name and type is replaced. */
	public void saveXDFormAsPatternToDB(String patternName, XDPatternTypeENC type) throws XDException
	{
		if (patternName == null || patternName.trim().length() == 0)
			throw new XDException("The pattern has no name");
		Patterns.save(_connection, _baseClass._meta, patternName.trim(), type == null ? XDPatternTypeENC.SEARCHRESULT : type,
				getKindName(), Patterns.fromForm(this));
		mainForm()._lastAppliedPattern = patternName.trim();
	}

	public void deletePatternFromDB(String patternName, XDPatternTypeENC type) throws XDException
	{
		if (!Patterns.delete(_connection, _baseClass._meta, patternName, type == null ? XDPatternTypeENC.SEARCHRESULT : type))
			throw new XDException("Class " + _baseClass.getLabel() + " has no pattern " + patternName);
	}

	//
	// XDObject: the form stands for its class
	//

	public boolean isNullID()
	{
		return false;
	}

	public XDClass getBottomXDClass()
	{
		return getQueryXDClass();
	}

	public XDConnection getConnection()
	{
		return _connection;
	}

	public XDForm getXDForm()
	{
		return this;
	}

	/** The notes of the form's class. */
	public XDNote[] getNotes() throws XDException
	{
		return Annotations.notes(_connection, _baseClass.getObjectID());
	}

	public int getNumberOfNotes() throws XDException
	{
		return getNotes().length;
	}

	/** The attachments of the form's class. */
	public XDAttachment[] getAttachments() throws XDException
	{
		return Annotations.attachments(_connection, _baseClass.getObjectID());
	}

	public XDAttachment[] getAttachments(boolean refresh) throws XDException
	{
		return getAttachments();
	}

	public int getNumberOfAttachments() throws XDException
	{
		return getAttachments().length;
	}

	/** The form's class. */
	public Object getMetamodelXDObject()
	{
		return _baseClass;
	}

	/** A form is no item to point at. */
	public XDVirtualPointer getXDVirtualPointer()
	{
		return null;
	}

	public String toString()
	{
		return _baseClass.getDBName() + "." + _name;
	}
}
